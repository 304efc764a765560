/*
 * Runs a keyboard typing lesson on an AppCanvas: a scripted tutorial, a guided practice that walks
 * a fixed list of key ids, and a 60-second timed test that ends in a results screen. A single step
 * field drives everything: checkKey and checkMouse change it in response to input, and doit draws
 * one frame for the current step, sometimes advancing it itself. Key ids are indexes into keyChar,
 * laid out 11 per row, and the same id picks the button image and the screen position. checkKey
 * hands the pressed key to doit through pressKey, which doit consumes and clears each frame.
 * lastTime is shared between message scrolling and answer timing.
 */
package unnamed;

import anim.Effect;
import anim.EffectCmdData;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import util.CreateQuestion;
import util.GameData;

public class TLApp extends AppCanvas {
  // 初めは操作説明
  public final static int INFOSTEP1 = 0;
  /**
   * The values must stay consecutive because checkKey moves to the next page with step++.
   * INFOSTEP5 + 1 is INFOSTEP6, INFOSTEP6 + 1 is HITSTEP, INFOSTEP7 + 1 is INFOSTEP8, and
   * INFOSTEP8 + 1 is PLAYSTEP2.
   */
  public final static int INFOSTEP2 = 1;
  public final static int INFOSTEP3 = 2;
  public final static int INFOSTEP4 = 3;
  public final static int INFOSTEP5 = 4;
  public final static int INFOSTEP6 = 5;

  // 練習開始
  public final static int PLAYSTEP1 = 6;
  /**
   * Transient step: doit handles it for one frame, placing the hit effect, then switches to
   * PLAYSTEP1 and falls through into it.
   */
  public final static int HITSTEP = 7;

  // 結果の表示や注意を促す説明
  public final static int INFOSTEP7 = 8;
  public final static int INFOSTEP8 = 9;

  // 本番開始
  public final static int PLAYSTEP2 = 10;
  /**
   * Transient like HITSTEP: doit queues a new letter, places the hit effect on the pressed key,
   * and falls through into PLAYSTEP2.
   */
  public final static int RIGHTSTEP = 11;

  /**
   * Set only by countDownTime when the remaining time reaches zero.
   */
  public final static int FINALINFO = 12;

  // 終了ボタンの領域
  static final Rectangle endButtonArea = new Rectangle(14, 441, 77, 30);
  // キーボードの各キーの文字(1行11キー)
  private static final char[] keyChar = {
    '1','2','3','4','5','6','7','8','9','0','-',
    'q','w','e','r','t','y','u','i','o','p','\0',
    'a','s','d','f','g','h','j','k','l',';','\0',
    'z','x','c','v','b','n','m',',','.','/','\0'
  };

  /**
   * Ids index keyChar: id / KEYSPERLINE gives the row and id % KEYSPERLINE the column, with '\0'
   * filling the unused ends of rows 1 to 3. These eight ids are a s d f j k l ;.
   */
  private static final int[] homeKey =
    { 22, 23, 24, 25, 28, 29, 30, 31 };
  /**
   * Ordered column by column, each column as home row, letter row, digit row, bottom row. For
   * example, column 0 gives 22 'a', 11 'q', 0 '1', 33 'z'. Column 10 contributes only 10 '-', for
   * 41 ids in all.
   */
  private static final int[] lessonKey =
    { 22, 11,  0, 33, 23, 12,  1, 34, 24, 13,  2, 35, 25, 14,  3,
      36, 26, 15,  4, 37, 27, 16,  5, 38, 28, 17,  6, 39, 29,
      18,  7, 40, 30, 19,  8, 41, 31, 20,  9, 42, 10 };
  /**
   * Columns 0 to 4 of lessonKey, 20 ids.
   */
  private static final int[] leftLesson =
    { 22, 11,  0, 33, 23, 12,  1, 34, 24, 13,  2, 35, 25, 14,  3,
      36, 26, 15,  4, 37 };
  /**
   * Columns 5 to 10 of lessonKey, 21 ids.
   */
  private static final int[] rightLesson =
    { 27, 16,  5, 38, 28, 17,  6, 39, 29, 18,  7, 40, 30, 19,  8,
      41, 31, 20,  9, 42, 10 };
  /**
   * Chosen by init from the question trend; PLAYSTEP1 walks it with nextKey as the cursor.
   */
  private int[] handLesson;

  /**
   * Top-left of column 0 for each keyboard row; each row starts 14 px further right. A key's x
   * adds keyWidth per column, so id 24 'd' (row 2, col 2) lands at (92 + 94, 269) = (186, 269).
   */
  private static final Point[] keyPosition = {
    new Point(64, 171), new Point( 78, 220), new Point( 92,269), new Point(106,318)
  };

  // 手の動き(指の位置)
  private static final int[][] yubiLight1 = {
    {  4, 100, 286 }, {  1, 144, 280 }, {  3, 190, 279 }, {  2, 236, 282 },
    {  2, 236, 282 }, {  2, 375, 282 }, {  2, 375, 282 }, {  3, 421, 279 },
    {  1, 468, 279 }, {  4, 511, 287 }, {  4, 511, 287 }
  };
  // 指のハイライト(手の画像,x,y,指)
  private static final int[][] yubiLight2 =
  { { 4, 118, 376, 0 }, { 1, 161, 368, 1}, {3, 209, 368, 2}, {2, 254, 372, 3},
    { 2, 254, 372, 3 }, { 2, 393, 372, 4}, {2, 393, 372, 4}, {3, 440, 368, 5},
    { 1, 485, 368, 6},  { 4, 529, 376, 7}, {4, 529, 376, 7}
  };

  /**
   * init and doit write these start and lowered positions as literal numbers (and 358 for the
   * lowered right hand), so a change here must be repeated there.
   */
  static final int LHANDPOSX = 100;
  static final int RHANDPOSX = 340;
  static final int HANDPOSY = 275;
  static final int LHANDLOWPOSX = 118;
  static final int HANDLOWPOSY = 365;
  /**
   * drawHands uses these as the source size when it mirrors the hand image for the right hand.
   */
  static final int HANDWIDTH = 213;
  static final int HANDHEIGHT = 238;
  public final static int KEYSPERLINE = 11;
  //英数キーボードのキーのハイライトの位置
  static final int[] highLightPositionX = { 116, 162, 208, 252, 252, 394, 394, 440, 486, 532,532};
  static final int highLightPositionY = 364;

  //ハイライトするキーの行を表すパターン  
  static final int[] highLightPattern = {0,1,2,3,3,3,3,2,1,0,0};
  // 終了ボタンの座標
  final static Point endButtonPos = new Point(3,428);
  static final int INFOMESSAGENUM = 3;
  // メッセージウェイトの長さ
  static final int MESSAGEWAITTIME = 0;
  static final int LINELENGTH = 18; // 文章の1行あたりの文字数
  // 本番の制限時間。秒
  public final static int GAMETIMEMAX = 60;
  // 表示フォント
  private final static Font dispFont = new Font("Courier", Font.BOLD, 24);

  // 効果音の名前
  private final static String SND_LESSON = "CHF00000";
  private final static String SND_RIGHT = "ssf00025";
  private final static String SND_PATH = "ssf00028";
  private final static String NEXTST = "sse00001"; 		// 次へ
  private final static String FINALSE = "srk00000";		// 終了
  private final static String SELECTS = "sse00002";		// 選択(終了) 
  private final static String SPECIALRIGHT = "ssc00001";// クルッってなるの
  private final static String SPECIALPATH = "ssg00012";// がシャってなるの
  private final static String imageDir = "data/dat11";
  private final static int CLOCKX = 36;
  private final static int CLOCKY = 103;
  private final static String CLOCKEFFECTID = "140";
  private final static int MESPOSX = 210;
  private final static int MESPOSY = 13;
  private final static int MESWIDTH = 260;
  private final static int MESHEIGHT = 105;
  /**
   * Together with NEXTREAD, the message window scrolls 4 px each time at least 300 ms have passed
   * since lastTime.
   */
  private final static int SLEEPTIME = 300;
  private final static int NEXTREAD = 4;
  /**
   * Full bar width at GAMETIMEMAX seconds; the bar shrinks in proportion to gameTime.
   */
  private final static int TIMEBAR_W = 515; // タイムバーの幅
  // キーの絵のボトンの位置  
  private final static int BUTTONPOSX = 248;
  private final static int BUTTONPOSY = 60;
  /**
   * The head key is drawn at BUTTONPOSX - BUTTONSABUN = 238. The preview keys sit 42 px apart and
   * are scaled to 37 px squares.
   */
  private final static int BUTTONWIDTH = 47;
  private final static int BUTTONHEIGHT = 47;
  private final static int BUTTONSABUN = 10;
  private final static int BUTTONSPACE = 5;
  // 次の問題の位置 
  private final static int UTTENEX = 253;
  private final static int UTTENEY = 30;


  Image bgImage;
  // 絵
  Image endButton;
  Image[] hand; // 手と指[5]
  Image[] button;
  Image[] message;
  /**
   * Filled from "DAC1" to "DAC12", so index 0 holds DAC1. drawClock shows it only when no time
   * remains.
   */
  Image[] clock; // 12
  Image mouse;
  Image[] level; // 5
  Image[] finger; // 8

  // 出題するキーのID表
  private int[] typeLetter;

  // 現在押しているキー
  private int pressKey;

  // リストの何番目まで見たかを表す
  private int nextKey;
  // 現在打った英数の数
  private int answerNum;
  // 現在打ち間違った英数の数
  private int wrongNum;
  // コンボの数
  private int comboNum;
  // 最後に英字を出してからの時間
  private long lastTime;
  // 1問を解くのにかかった時間の和(ミリ秒ベース)
  private long totalTime;
  /// 本番のスタート時間
  public long beginTime;
  /// 残りのゲーム時間
  public long gameTime;
  /**
   * Last whole-second value seen by countDownTime, so a redraw is requested only when the second
   * changes.
   */
  public long lastGameTime;
  /// 左手の位置
  Point lHandPos;
  /// 右手の位置
  Point rHandPos;

  // ミスしたかどうか
  private boolean missKey = false;
  /**
   * True after a practice run that had a mistake; INFOSTEP6 then shows message[2] instead of
   * scrolling text.
   */
  private boolean retry = false;
  public int rightCount;
  private String minString;
  private String ansString;
  private String wrongString;
  private String rateString;
  // 以下結果のメインの文字列  
  private String[] resultString;
  // 「終了」ボタンが選択されているかどうか
  public boolean isEndSelect;
  // 現在の状態
  private int step;
  // 一度描画すればいいこととするかどうか
  private boolean isOnceDraw = true;
  // 結果において一度描画すればいいこととするかどうか。
  private boolean isEndOnceDraw = false;
  // つねに描画すべきものは全部描画するかどうか。
  private boolean isEveryDraw = false;
  /**
   * Toggled by Space during the test to pick which pair of right/wrong sounds plays.
   */
  private boolean special = false;
  private int keyWidth = BUTTONWIDTH;
  private int keyHeight = BUTTONHEIGHT;
  private int lightW = 177;
  private int lightH = 49;
  private int clockW = 48;
  private int clockH = 55;
  /**
   * Scroll offset within the current message section; reset to 0 on every page change so the next
   * section starts at its top.
   */
  private int mesPosY;
  /**
   * Scratch row/column shared by keyLight, drawQuestKey and drawNextKey; each overwrites them
   * before use.
   */
  private int line;
  private int col;
  private CreateQuestion question;

  /**
   * One effect instance is reused for every hit: drawHitM restarts it and moves it, and the play
   * steps advance and draw it until isDone.
   */
  private Effect effects;
  private EffectCmdData effectData;

  private static TLApp tl; 

  /**
   * init must run before the CreateQuestion is built and the first frame is drawn, because it sets
   * handLesson and allocates the typeLetter queue. The lesson sound starts at once.
   */
  public TLApp () {
    // ゲームを始めるときの初期化
    init();
    loadImage(); 
    // サウンド読み込み
    soundManager.getSound(NEXTST);
    soundManager.getSound(SND_RIGHT);
    soundManager.getSound(SND_PATH);
    soundManager.getSound(FINALSE);
    soundManager.getSound(SPECIALRIGHT);
    soundManager.getSound(SPECIALPATH);
    soundManager.getSound(SELECTS);
    soundManager.play(SND_LESSON);
    step = INFOSTEP1;

    // Supplies the characters getLetter turns into key ids during the timed test.
    question = new CreateQuestion(this,gameData);

    try {
      effectData = new EffectCmdData();
    } catch (Exception e) {
      System.err.println(e);
      // The effect data is required, so a failure to load it ends the process.
      System.exit(-1);
    }
    // Built from the command data entry "185", with images read from imageDir.
    effects = new Effect(soundManager, 
			 effectData.getEffect("185"), 
			 false, imageDir, 0, 0);

    effects.init();
    
  }

  /**
   * 画像の読み込み。
   */
  private void loadImage() {
    // 手
    hand = new Image[5];
    // キー
    button = new Image[44];
    // メッセージ
    message = new Image[5];
    // Array sizes fix the number of images loaded. The name suffixes start at 0 for hands, keys,
    // messages and fingers, and at 1 for clock and level images.
    clock =  new Image[12];
    level = new Image[5];
    finger = new Image[8];

    bgImage = bitmapManager.getImage("bgimage.TypingLesson");
    endButton = bitmapManager.getImage("typinglesson.endbutton0");
    mouse = bitmapManager.getImage("typinglesson.mos0");

    // 手
    for(int i = 0; i < hand.length; i++){
      hand[i] = 
	bitmapManager.getImage("typinglesson.hand" + String.valueOf(i));
    }
    // キー
    for(int i = 0; i < button.length; i++){
      button[i] = 
	bitmapManager.getImage("typinglesson.key" + (String.valueOf(i)));
    }
    // メッセージ
    for(int i = 0; i < message.length; i++){
      message[i] = 
	bitmapManager.getImage("typinglesson.mes" + (String.valueOf(i)));
    }

    for(int i = 0; i < clock.length; i++){
      clock[i] = 
	bitmapManager.getImage("DAC" + (String.valueOf(i + 1)));

    }

    // ５つのイメージ
    for(int i = 0; i < level.length; i++){
      level[i] = 
	bitmapManager.getImage("typinglesson.lv" + (String.valueOf(i + 1)));

    }
    // ８本の指
    for(int i = 0; i < finger.length; i++){
      finger[i] = 
	bitmapManager.getImage("typinglesson.fng" + String.valueOf(i));
    }
  }


  // ゲームの初期化
  private void init(){
  
    // 変数を初期化する
    comboNum = 0;
    // -1 means no key; getKeyPosition returns null for it, so nothing is highlighted.
    pressKey = -1;
    nextKey = 0;
    missKey = false;
    retry = false;
    // まだ何も描画していないはずなので
    isOnceDraw = true;

    isEveryDraw = false;

    lHandPos = new Point(100, 275);
    rHandPos = new Point(340, 275);
    // Slot 0 is the key to type now and slots 1 to 4 are the preview; INFOSTEP8 fills all five
    // before the test starts.
    typeLetter = new int[5];
    mesPosY = 0;
    // A practice restart through FINALINFO calls init again, so a changed trend takes effect
    // there.
    switch(gameData.getQuestionTrend()){
    case GameData.QTREND_LEFT:
      handLesson = leftLesson;
      break;
    case GameData.QTREND_NORMAL:
      handLesson = lessonKey;
      break;
    case GameData.QTREND_RIGHT:
      handLesson = rightLesson;
      break;
    }
  }


  // make offscreen image
  void doit(Graphics g,long time){

    // Copying and clearing pressKey makes a key pressed in PLAYSTEP2 highlight for exactly one
    // frame and feed RIGHTSTEP once.
    int tmpPressKey = pressKey;
    pressKey = -1;

    g.drawImage(bgImage, 0, 0, this);
    if(isEndSelect){
      g.drawImage(endButton, endButtonPos.x, endButtonPos.y, this);
    }
 
    switch(step){
    case INFOSTEP1:
    case INFOSTEP2:
    case INFOSTEP3:
    case INFOSTEP4:
    case INFOSTEP5:
      // メッセージ画像の中での表示開始位置と終了位置
      int offset;
      int end;
      switch(step){
      // Each page is a vertical band of message[0]. For INFOSTEP2 the window moves from 245 to
      // 545, which is 300 px or 75 steps of 4 px, at least 22.5 s before the press-space prompt
      // blinks.
      case INFOSTEP1: offset = 0; end = 185; break;
      case INFOSTEP2: offset = 245; end = 545; break;
      case INFOSTEP3: offset = 585; end = 810; break;
      case INFOSTEP4: offset = 890; end = 1150; break;
      case INFOSTEP5: offset = 1240; end = 1475; break;
      default: offset = 0; end = 0; break;
      }
      scrollMes(g,offset);
      if(mesPosY + offset >= end){
	// スペース後の表示
	pressSpace(g,time);
      }
      else{
	// 下へスクロールするとき
        if((time - lastTime) >= SLEEPTIME){
          lastTime = time;
          mesPosY = mesPosY + NEXTREAD;
        }
	mouseOpenClose(g,time);
      }
      // The home-key lighting and hands are shown on the last two tutorial pages only, with
      // blinking finger highlights added on INFOSTEP5.
      if((step == INFOSTEP4) || (step == INFOSTEP5)){
	keyLight(g);
	drawHands(g);
      }
      if(step == INFOSTEP5){
	handLight(g,time);
      }
      break;

    case INFOSTEP6:
      // A retry shows a fixed message and skips the scroll and the hand animation.
      if(retry){
	g.drawImage(message[2], 199, 13, this);
	break;
      }
      scrollMes(g,1555);
      // Unlike the tutorial pages, this page shows no blinking prompt when the scroll ends.
      if(mesPosY + 1555 < 1775){
        if((time - lastTime) >= SLEEPTIME){
          lastTime = time;
          mesPosY = mesPosY + NEXTREAD;
        }
	mouseOpenClose(g,time);
      }
      // 両手をホームポジションまで下ろす
      if(lHandPos.y < 365){
	lHandPos.y += 10;
	rHandPos.y += 10;
	lHandPos.x += 2;
	rHandPos.x += 2;
      }
      else{
	lHandPos.x = 118;
	rHandPos.x = 358;
	lHandPos.y = rHandPos.y = 365;
      }
      drawHands(g);
      break;

    // Advancing nextKey before drawing means the effect is placed on the key just typed,
    // handLesson[nextKey - 1]; this step is also entered directly from INFOSTEP6 by step++.
    case HITSTEP:
      nextKey++;
      drawHitM(g,handLesson[nextKey - 1]);
      step = PLAYSTEP1;
    // Hands are pinned to the lowered home position on every frame of practice.
    case PLAYSTEP1:
      lHandPos.x = 118;
      rHandPos.x = 358;
      lHandPos.y = rHandPos.y = 365;

      // 両手をスクリーンに
      drawHands(g);
      // 指定のキーをスクリーンに描画
      drawNextKey(g);

      // The effect keeps playing over the following frames until it reports done.
      if(!effects.isDone()) { 
	effects.doit(time);
	effects.showit(g,this,soundManager);
      }

      break;

    case INFOSTEP7:
      // offset is declared in the first case group and, by Java switch scoping, is visible here,
      // so it must be assigned before use.
      scrollMes(g,offset=1875);
      if(mesPosY + offset >= 2255){
	pressSpace(g,time);
      }
      else{
	if((time - lastTime) >= SLEEPTIME){
	  lastTime = time;
	  mesPosY = mesPosY + NEXTREAD;
	}
	mouseOpenClose(g,time);
      }
      break;

    case INFOSTEP8:
      // Called on every frame of this page, so the 60-second clock and all counters start fresh at
      // the moment Space leaves it.
      initTime(g);
      scrollMes(g,offset=2300);
      if((mesPosY + offset) < 2560){
        if((time - lastTime) >= SLEEPTIME){
          lastTime = time;
          mesPosY = mesPosY + NEXTREAD;
        }
	mouseOpenClose(g,time);
      }
      break;

    case RIGHTSTEP:
      // Shifts the queue and appends a fresh letter before the frame is drawn, so the new head key
      // appears immediately.
      getLetter(4);
      drawHitM(g,tmpPressKey);
      step = PLAYSTEP2;
    case PLAYSTEP2:
      lHandPos.x = 118;
      rHandPos.x = 358;
      lHandPos.y = rHandPos.y = 365;

      // 両手をスクリーンに描画
      drawHands(g);

      // 出題するキーをかく
      drawQuestKey(g);

      // タイマー
      countDownTime();
      //時間を表すバーのリセット
      g.setColor(Color.yellow);
      // Width is 515 * gameTime / 60, e.g. 30 s left gives 257 px.
      g.fillRect(96, 132, 
		 (TIMEBAR_W * (int) gameTime) / GAMETIMEMAX,
		 20);

      drawClock(g);

      // 押しているキーの表示
      drawNowKey(g,tmpPressKey);

      if(!effects.isDone()) { 
	effects.doit(time);
	effects.showit(g,this,soundManager);
      }
      break;

    case FINALINFO:
      if(isEndOnceDraw){
	g.drawImage(message[1], 199, 13, this);
	getResult(g);
      }
      break;

    default:
      break;
    }

    changeOffScreen();
  }

  private void scrollMes(Graphics g, int pixel){
    // Source and destination are both 260 x 105, so the band is copied 1:1 into the message area.
    g.drawImage(message[0], 210, 13,
		470, 118,
		0, pixel + mesPosY,
		MESWIDTH, pixel + mesPosY + MESHEIGHT, this);
  }

  // ホームポジションのキーを光らせる
  private void keyLight(Graphics g){
    for(int i = 0; i < homeKey.length; i++){
      // Same id-to-position mapping as getKeyPosition, applied to the eight home keys.
      line = homeKey[i] / KEYSPERLINE;
      col = homeKey[i] % KEYSPERLINE;
      g.drawImage(button[homeKey[i]],
		  (keyPosition[line].x + (keyWidth * col)),
		  (keyPosition[line].y),
		  this);
    }
  }

  // タイムバー
  private void timeBar(Graphics g){
    g.setColor(Color.yellow);
    // Same bar computation as the one drawn inline in PLAYSTEP2.
    g.fillRect(96, 132, 
	       (TIMEBAR_W * ((int) gameTime)) / GAMETIMEMAX,
	       20);
  }

  private void drawClock(Graphics g){
    int clockNow = 0;
    // The last k with gameTime > 5k wins. 60 s and 52 s give index 1, 50 s gives 2, 3 s gives 11,
    // and 0 s leaves index 0.
    for(int k = 0; k < 11; k++){
      if(gameTime > (5 * k)){
	clockNow = 11 - k;
      }
    }
    g.drawImage(clock[clockNow], CLOCKX, CLOCKY + 0, this);
  }

  // 出題するキー１つと次のキー４つを同時にかく
  private void drawQuestKey(Graphics g){
    g.drawImage(message[3], UTTENEX , UTTENEY ,this);

    // 最初のタイピングキーをスクリーンに描画
    g.drawImage(button[typeLetter[0]], BUTTONPOSX - BUTTONSABUN,
		BUTTONPOSY, this);
    
    // 次のキーは縮小してかく
    for(int i = 1; i < typeLetter.length; i++){
      // Each preview key is scaled from 47 px to 37 px; for i = 1 it spans x 290 to 327 and y 67
      // to 104.
      g.drawImage(button[typeLetter[i]],
		  BUTTONPOSX + (i * (BUTTONWIDTH - BUTTONSPACE)),
		  67,
		  (BUTTONPOSX + (i * (BUTTONWIDTH - BUTTONSPACE)) 
		   + BUTTONWIDTH - BUTTONSABUN),
		  104,
		  0,0,BUTTONWIDTH,BUTTONHEIGHT,
		  this);
    }
    // Uses yubiLight2 by column to show which hand image belongs to the head key.
    col = (typeLetter[0] % KEYSPERLINE);
    g.drawImage(hand[yubiLight2[col][0]], yubiLight2[col][1], yubiLight2[col][2], this);
  }

  // 現在突いているキーにだけハイライトがつく
  private void drawNowKey(Graphics g,int pressKey){
    Point keyPos;
    keyPos = getKeyPosition(pressKey);
    if(keyPos != null){
      // Only a valid key id reaches here, so button[pressKey] is in range for ids from keyChar.
      g.drawImage(button[pressKey],
		  keyPos.x,
		  keyPos.y,
		  this); 
      isOnceDraw = true;
    }
  }

  // マウスを開け閉めする
  private void mouseOpenClose(Graphics g,long time){
    // Shows the mouth image for 200 ms out of every 500 ms.
    if(time % 500L >= 300L){
      g.drawImage(mouse, 502, 66, this);
    }
  }

  // スペースメッセージで点滅させる
  private void pressSpace(Graphics g,long time){
    // The prompt is visible for the second half of each second.
    if(time % (1000) >= 500){
      g.drawImage(message[4],MESPOSX + 121,94, this);
    }
  }

  private void drawHitM(Graphics g,int tmpPressKey){
    Point keyPos;
    keyPos = getKeyPosition(tmpPressKey);
    if(keyPos != null){
      
      // Restarts the shared effect and anchors it 30 px below the key's top-left corner; invalid
      // ids leave the effect untouched.
      effects.init();
      effects.setBasePos(keyPos.x,keyPos.y + 30);

    }
  }

  /**
   * Returns null for negative ids and for the '\0' filler cells, which lets callers treat "no key"
   * and "no such key" alike.
   */
  private Point getKeyPosition(int num){
    // キーボードを示す整数に対して有効なのか。
    if((num < 0) || (keyChar[num] == '\0')){
      return null;
    }
    int line = num / KEYSPERLINE;
    int col = num % KEYSPERLINE;
    Point pos = new Point(keyPosition[line].x + keyWidth * col,
			  keyPosition[line].y);
    return pos;
  }

  // 両方の手をかく
  private void drawHands(Graphics g){
    g.drawImage(hand[0], lHandPos.x, lHandPos.y, this);
    // The source rectangle runs from HANDWIDTH down to 0, which draws the left-hand image mirrored
    // horizontally as the right hand.
    g.drawImage(hand[0], rHandPos.x, rHandPos.y,
		rHandPos.x + HANDWIDTH, rHandPos.y + HANDHEIGHT,
		HANDWIDTH, 0, 0, HANDHEIGHT, this);
  }

  // 指のハイライトを点滅させる
  private void handLight(Graphics g,long time){
    // 300ミリ秒ごとに切り替える
    if((time / 300L) % 2 == 1){
      // Draws every finger highlight on odd 300 ms slots, so they blink in 300 ms steps.
      for(int i = 0; i < yubiLight1.length; i++){
	g.drawImage(hand[yubiLight1[i][0]],
		    yubiLight1[i][1], yubiLight1[i][2], this);
      }
    }
  }

  // どのくらいまで問題を読んだか
private void nextQuestion(){
    nextKey++;
 }

  // 次に打つキーと指を描画する
  private void drawNextKey(Graphics g){
    // The lesson ends when the cursor passes the last id. Any miss in the run sends it back to
    // INFOSTEP6 as a retry from the start; a clean run moves on to INFOSTEP7.
    if(handLesson.length == nextKey){
      if(missKey){
	step = INFOSTEP6;
	retry = true;
	missKey = false;
	nextKey = 0;
	isEveryDraw = true;
      }
      else{
	retry = false;
	step = INFOSTEP7;
	isEveryDraw = true;
      }
    }
    else{
      line = (handLesson[nextKey] / KEYSPERLINE);
      col = (handLesson[nextKey] % KEYSPERLINE);
      // キーボードに描画する
      g.drawImage(button[handLesson[nextKey]],
		  (keyPosition[line].x + (keyWidth * col)),
		  (keyPosition[line].y),
		  this);
      // yubiLight2 is indexed by column: [hand image, x, y, finger picture]. Columns 3 and 4 share
      // one finger, as do 5 and 6 and 9 and 10.
      g.drawImage(hand[yubiLight2[col][0]], 
		  yubiLight2[col][1], 
		  yubiLight2[col][2], 
		  this);
      isOnceDraw = true;
      // The matching finger picture is drawn in the top area next to the message.
      g.drawImage(finger[yubiLight2[col][3]], 243, 48, this);
    }
  }

  // 終了処理
  private void exitTypingLesson(){
    // Used by the end button; Esc in the later steps calls exitScene directly.
    exitScene(GAMESELECT);
  }

  public void getLetter(int index){
    questionchange();
    char tmp;
    // Only the first character of the question is used. If it matches no keyChar entry, the slot
    // falls back to id 0 ('1').
    tmp = question.nextQuestion().charAt(0);
    typeLetter[index] = 0;
    for(int k = 0; k < keyChar.length;k++){
      if(keyChar[k] == tmp){
	typeLetter[index] = k;
	break;
      }
    }
    // Every call resets lastTime. Because RIGHTSTEP calls this right after each correct key, the
    // next answer's time in totalTime runs roughly from the previous correct answer.
    lastTime = System.currentTimeMillis();
  }

  private void questionchange(){
    // Moves slots 1 to 4 down to 0 to 3; slot 4 keeps its old value until getLetter overwrites it.
    for(int i = 0;i < typeLetter.length - 1;i++){
      typeLetter[i] = typeLetter[i + 1];
    }
  }


  public void initTime(Graphics g){
    // ラストを合わせる
    lastGameTime = GAMETIMEMAX;
    // ゲームタイムマックスを
    gameTime = GAMETIMEMAX;
    beginTime = System.currentTimeMillis();
    comboNum = 0;
    wrongNum = 0;
    answerNum = 0;
    special = false;
    // 再描画
    g.setColor(Color.yellow);
    // Draws the full-width bar, TIMEBAR_W wide, while the test explanation is showing.
    g.fillRect(96, 132, 515, 20);
  }
  
  public void countDownTime(){
    ///現在の時刻と開始時刻の差から残り時間を求める
    gameTime = GAMETIMEMAX - ((System.currentTimeMillis() - beginTime) / 1000);
    if(gameTime != lastGameTime){
      lastGameTime = gameTime;
      isOnceDraw = true;
    }
    // 時間切れの場合 (after 60 s, the minute that getResult divides by)
    if(gameTime <= 0){
      gameTime = 0;
      // 終了処理（スコア表示）
      step = FINALINFO;
      soundManager.play(FINALSE);
      isEndOnceDraw = true;
    }
  }

  // リザルトを計算する
  private void getResult(Graphics g){
    // Rates are per minute: answerNum * 60 / (60 - gameTime), which equals answerNum when time ran
    // out. The level image picks level[4] from 140, level[3] from 120, level[2] from 100, level[1]
    // from 80, else level[0]; for example, 110 correct answers shows level[2].
    if(gameTime == GAMETIMEMAX)
      minString = String.valueOf(0);
    else
      minString = String.valueOf((answerNum * 60) / (GAMETIMEMAX-  gameTime));
    ansString = String.valueOf(answerNum);
    wrongString = String.valueOf(wrongNum);
    // Accuracy as a whole percent, e.g. 90 right and 10 wrong gives 90.
    if(answerNum + wrongNum == 0)
      rateString = String.valueOf(0);
    else
      rateString = String.valueOf((answerNum * 100) / (answerNum + wrongNum));
    
// Each number is right-aligned by subtracting its rendered width from x 370.
g.setColor(Color.black);
    g.setFont(dispFont);
    g.drawString(minString,
		 370 - getFontMetrics(dispFont).stringWidth(minString) ,52);
    g.drawString(ansString,
		 370 - getFontMetrics(dispFont).stringWidth(ansString) ,72);
    g.drawString(wrongString,
		 370 - getFontMetrics(dispFont).stringWidth(wrongString) ,92);
    // Only the number is drawn, but its width is measured with "%" appended, so its right edge
    // stops one '%' width short of 370.
    g.drawString(rateString,
		 370 - getFontMetrics(dispFont).
		 stringWidth(String.valueOf(rateString) + "%")
		 ,112);
    // 1分あたりの打鍵数でタイピングレベルを描画
    if(answerNum * 60 / (GAMETIMEMAX-  gameTime) >= 140)
      g.drawImage(level[4], 199, 15, this);
    else if(answerNum * 60 / (GAMETIMEMAX-  gameTime) >= 120)
      g.drawImage(level[3], 199, 15, this);
    else if(answerNum * 60 / (GAMETIMEMAX-  gameTime) >= 100)
      g.drawImage(level[2], 199, 15, this);
    else if(answerNum * 60 / (GAMETIMEMAX-  gameTime) >= 80)
      g.drawImage(level[1], 199, 15, this);
    else
      g.drawImage(level[0], 199, 15, this);
    isOnceDraw = true;
  }

  /**
   * pressed distinguishes key-down from key-up. Page advance and answers happen on key-down; Esc
   * acts on key-up.
   */
  public void checkKey(int keyCode,boolean pressed){

    switch(step){
    case INFOSTEP1:
      // Space on key-down goes to the next tutorial page; Esc on key-up skips the rest of the
      // tutorial to INFOSTEP6.
      if(pressed){
	if(keyCode == KeyEvent.VK_SPACE){
	// 次のページへ
	  mesPosY = 0;
	  step++;
	  isOnceDraw = true;
	  soundManager.play(NEXTST);
	}
      }
      else{
	// msg:NOのとこ
	if(keyCode == KeyEvent.VK_ESCAPE){
	  // 少しやってみようと思う
	  mesPosY = 0;
	  step = INFOSTEP6;
	}
      }
      break;
      
    case INFOSTEP2:
      if(pressed){
	if(keyCode == KeyEvent.VK_SPACE){
	// 次のページへ
	  mesPosY = 0;
	  step++;
	  isOnceDraw = true;
	  soundManager.play(NEXTST);
	}
      }
      else{
	// msg:NOのとこ
	if(keyCode == KeyEvent.VK_ESCAPE){
	  // 少しやってみようと思う
	  mesPosY = 0;
	  step = INFOSTEP6;
	}
      }
      break;
      
    case INFOSTEP3:
      if(pressed){
	if(keyCode == KeyEvent.VK_SPACE){
	// 次のページへ
	  mesPosY = 0;
	  step++;
	  isOnceDraw = true;
	  soundManager.play(NEXTST);
	}
      }
      else{
	// msg:NOのとこ
	if(keyCode == KeyEvent.VK_ESCAPE){
	  // 少しやってみようと思う
	  mesPosY = 0;
	  step = INFOSTEP6;
	}
      }
      break;
			     
    case INFOSTEP4:
      if(pressed){
	if(keyCode == KeyEvent.VK_SPACE){
	// 次のページへ
	  mesPosY = 0;
	  step++;
	  isOnceDraw = true;
	  soundManager.play(NEXTST);
	}
      }
      else{
	// msg:NOのとこ
	if(keyCode == KeyEvent.VK_ESCAPE){
	  // 少しやってみようと思う
	  mesPosY = 0;
	  step = INFOSTEP6;
	}
      }
      break;
      
    case INFOSTEP5:
      if(pressed){
	if(keyCode == KeyEvent.VK_SPACE){
	// 次のページへ
	  mesPosY = 0;
	  step++;
	  isOnceDraw = true;
	  soundManager.play(NEXTST);
        }
      }
      else{
         // msg:NOのとこ
	if(keyCode == KeyEvent.VK_ESCAPE){
	  mesPosY = 0;
	  step = INFOSTEP6;
        }
      }
      break; 
      
    // Space starts practice through HITSTEP; Esc skips practice and goes to the test explanation.
    case INFOSTEP6:
      if(pressed){
	if(keyCode == KeyEvent.VK_SPACE){
	// 次のページへ
	  mesPosY = 0;
	  step++;
	  isOnceDraw = true;
	  soundManager.play(NEXTST);
        }
      }
      else{
	if(keyCode == KeyEvent.VK_ESCAPE){
	  mesPosY = 0;
	  step = INFOSTEP8;
	}
	isEveryDraw = true;
	isOnceDraw = true;
      }
      break;
      
      // ★playStep1
    case PLAYSTEP1:
      if(pressed){
	// Works when keyCode is a KeyEvent virtual key code: letter codes equal uppercase ASCII,
	// lowered here, and the digit, ';', ',', '-', '.' and '/' codes equal their own characters.
	if(Character.toLowerCase((char) keyCode) ==
	   keyChar[handLesson[nextKey]]){
	  soundManager.play(SND_RIGHT);
	  rightCount = 0;
	  isOnceDraw = true;
	  // HITSTEP advances the cursor on the next frame, not here, so repeated presses before that
	  // frame are checked against the same key.
	  step = HITSTEP;
	}
	else{
	  // A miss does not advance; it only marks the run so drawNextKey forces a retry at the end.
	  missKey = true;
	  soundManager.play(SND_PATH); 
	}
      }
      else{
	if(keyCode == KeyEvent.VK_ESCAPE){
	  mesPosY = 0;
	  step = INFOSTEP8;
	}
	isEveryDraw = true;
	isOnceDraw = true;
      }
      break;
      
      // ★infostep7
    case INFOSTEP7:
      if(pressed){
	if(keyCode == KeyEvent.VK_SPACE){
	// 次のページへ
	  mesPosY = 0;
	  step++;
	  isOnceDraw = true;
	  soundManager.play(NEXTST);
        }
      }
      else{
	if(keyCode == KeyEvent.VK_ESCAPE){
	  mesPosY = 0;
	  step = INFOSTEP8;
	}
	isEveryDraw = true;
	isOnceDraw = true;
      }
      break;

    case INFOSTEP8:
      if(pressed){
	if(keyCode == KeyEvent.VK_SPACE){
	  mesPosY = 0;
	  step++;
	  isOnceDraw = true;
	  soundManager.play(NEXTST);
	  // Five calls shift the queue five times, so every slot holds a fresh question when the test
	  // begins.
	  for(int i = 0;i < 5;i++){
	    getLetter(4);				
	  }
	}
      }
      else{
	if(keyCode == KeyEvent.VK_ESCAPE){
	  exitScene(GAMESELECT);
	}
      }
      break;
      
      // ★playStep2
    case PLAYSTEP2:
      if(pressed){
	// Cleared first so a key that is not in keyChar leaves nothing highlighted.
	pressKey = -1;

	switch(keyCode){
	case KeyEvent.VK_SPACE:
	  // Space only switches the sound set, and counts neither right nor wrong. While special
	  // is false the SPECIAL sounds play.
	  special = special ? false : true;
	  return;
	}

	if(pressed){
	  // The search stops before the last entry, a '\0' filler, and takes the first match.
	  for(int i = 0;i < keyChar.length - 1;i++){
	    if (Character.toLowerCase((char) keyCode) == keyChar[i]){
              pressKey = i;
	      break;
	    }
	  }
	}

	// Compared against the head of the queue only; the preview slots do not count.
	if(Character.toLowerCase((char) keyCode) ==
	   keyChar[typeLetter[0]]){
	  // Adds the time since lastTime to the running total.
	  totalTime = totalTime + (System.currentTimeMillis() - lastTime);
	  if(special == false)
	    soundManager.play(SPECIALRIGHT);
	  else
	    soundManager.play(SND_RIGHT);
	  answerNum++;
	  rightCount = 0;
	  isOnceDraw = true;
	  step = RIGHTSTEP;
	}
	else{
	  if(special == false)
	    soundManager.play(SPECIALPATH); 
	  else
	    soundManager.play(SND_PATH); 
	  wrongNum++;
	}
      }
      else{
	if(keyCode == KeyEvent.VK_ESCAPE){
	  exitScene(GAMESELECT);
	}
      }
      break;
      
    case FINALINFO:
      if(pressed){
	if(keyCode == KeyEvent.VK_SPACE){
	  // 初期化して本番の説明から。
	  init();
	  isEveryDraw = true;
	  step = INFOSTEP8;
	  soundManager.play(NEXTST);
	}
      }
      else{
	if(keyCode == KeyEvent.VK_ESCAPE){
	// おわり
	  exitScene(GAMESELECT);
	}
      }
      break;
      
    default:
      break;
    }
  }

  public void checkMouse(Point mousePos,boolean pressed){
    
    // Hover toggles the highlighted end button, changing state only on entry and exit; a press
    // inside the area leaves the lesson from any step.
    if(endButtonArea.contains(mousePos)){
      if(!isEndSelect){
	isEndSelect = true;
	isOnceDraw = true;
      }
      if(pressed){
	/// 効果音
	soundManager.playWait(SELECTS);
	exitTypingLesson();
      }
    }
    else{
      if(isEndSelect){
	isEndSelect = false;
	isOnceDraw = true;
      }
    }
  }

  /**
   * Stored in the static tl field, then the AppCanvas game loop runs it.
   */
  public static void main(String[] args){
    tl = new TLApp();
    tl.execGame();
  }
}


/* Local Variables: */
/* mode: java       */
/* End:             */
