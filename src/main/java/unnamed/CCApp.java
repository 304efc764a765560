/*
 * A timed typing game: the player types the kana reading of each shown question, every correct
 * character makes one of two fighters attack a car, and every completed answer damages the car.
 * The per-frame callback doit moves and draws the fighters, car and fragment effect, then runs the
 * current step: init, a zooming round banner, play, waiting for the fragment effect to end, and an
 * animated result tally. The input callbacks checkKey and checkMouse change the same fields that
 * doit reads: step, the answer string index, the right and wrong counts, and the selected result
 * button. The game ends when the 60-second clock runs out or the car's damage level passes 10. On
 * the result screen the player either retries, which goes back to the init step, or leaves the
 * scene.
 */
package unnamed;

import anim.AnimMotionData;
import anim.Animator;
import anim.Car;
import anim.Effect;
import anim.EffectCmdData;
import anim.Fighter;
import anim.Fragment;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import quicktime.QTSession;

import util.CreateQuestion;

/**
 * All game state lives in instance fields shared by doit and the input callbacks; soundManager,
 * bitmapManager, gameData, SCREENWIDTH and the scene helpers are inherited from AppCanvas.
 */
public class CCApp extends AppCanvas {

    // 基本動作のステップ
	public final static int GAMEINITSTEP = 0; // ゲーム初期化ステップ
	public final static int READYSTEP = 1; // READY表示ステップ
	public final static int PLAYSTEP = 2; // プレイ・ステップ
	public final static int RESULTWAITSTEP = 3; // リザルト待機ステップ
	public final static int RESULTSTEP = 4; // リザルト表示ステップ
    public final static int EXITSTEP = 5; // 終了ステップ
    
    // ゲーム定数
    public final static int GAMETIMEMAX = 60;

    // サウンドの定数
    public final static String SND_CARCRUSH = "sbe00000";
    public final static String SND_SELECT = "sse00001";
    public final static String SND_DECISION = "sse00002";
    public final static String SND_BREAK = "ssd00001";
    public final static String SND_FIGHT = "ssf00004";
    public final static String SND_RIGHT = "ssf00021";
    public final static String SND_WRONG = "ssf00022";
    
    // 入力文字のあたるライン（ＭＡＸ６ライン）
    public final static int LT1 = 0; // 左上隅
    public final static int LT2 = 1;
    public final static int LT3 = 2;
    public final static int RT1 = 3; // 右上隅
    public final static int RT2 = 4;
    public final static int RT3 = 5;

    // キーとライン台の対応表（０〜５）
    private final static int[] keyHtTbl = {
        '1','2','3','4','5','6','7','8','9','0','-',
        'q','w','e','r','t','y','u','i','o','p','-',
        'a','s','d','f','g','h','j','k','l',';','-',
        'z','x','c','v','b','n','m',',','.','/','-'
    };
    // ３人の攻撃モーション定数の対応表
    public final static int[] attackTbl = {
        Fighter.HEAVYKICKANIM, Fighter.HEAVYLOWPUNCHANIM, Fighter.LIGHTLOWKICKANIM,
        Fighter.HEAVYPUNCHANIM, Fighter.LIGHTKICKANIM, Fighter.HEAVYLOWKICKANIM
    };
    // 3人の攻撃SE定数の対応表
    public final static int[] seTbl = {
        -1,-1,-1,-1,-1,-1,4,3,4,3,-1,-1,-1,-1,-1,-1,-1,-1,-1
    };

    /**
     * Matches the 44 entries of keyTbl and keyHtTbl: four keyboard rows of 11 keys. loadImage
     * loads one key image per entry.
     */
    private final static int KEYNUM = 44;           // キーの数

    // Answerの正、誤の定数
    public final static int RIGHT = 0;          // 解答文を最後まで入力した
    /**
     * Return codes of checkTypeKey. RIGHT means this character completed the answer, RIGHTONE
     * means any other correct character, and WRONG means a mismatch or no character left to type.
     */
    public final static int RIGHTONE = 1;       // 一文字正しく入力された
    public final static int WRONG = 2;          // まちがいをした

    // フォントの定数
    private static final Font questionFont = new Font("Dialog",Font.PLAIN,24);
    private static final Font answerFont = new Font("Dialog",Font.PLAIN,20);

    // ラウンドディスプレイの表示的な定数
    private final static int ROUNDDISPX = 320;         // Round表示の位置
    private final static int ROUNDDISPY = 120;
    /**
     * Sub-steps of roundDisp, advanced by one each time a timed phase ends.
     */
    private final static int ROUNDDISP_INIT = 0;
    private final static int ROUNDDISP_ENLARGE = 1;
    private final static int ROUNDDISP_WAIT2 = 2;
    private final static int ROUNDDISP_LAST = 3;       // Round表示ステップの最終ステップ
    /**
     * Scale 256 means full image size; drawRoundDisp divides by this value.
     */
    private final static int ROUNDDISPSCALEMAX = 256;  // Round表示拡大最大値
    private final static int ROUNDDISPSCALETIME = 256; // Round表示のかかる時間
    /**
     * Compared against half the elapsed milliseconds, so the banner is held for about 600 ms.
     */
    private final static int ROUNDDISPWAIT1 = 300;     // Round表示での待ち時間

    // question表示ウィンドｗの表示的定数
    private final static int CONTINUE = 0;             // 判定結果定数
    private final static int FINISH = 1;
    /**
     * The question window's y position is 72 plus gameData's window position times 140; for
     * example, position 1 gives y = 212.
     */
    private final static int QWINPOSYORG = 72;         // 上ウィンドｗの標準位置
    private final static int QWINPOSYDY = 140;         // ウィンドｗの表示間隔
    private final static int QSTRINGDY = 22;           // 問題文字列Ｙ座標位置
    private final static int ASTRINGDY = 48;           // 平仮名文字列Ｙ座標位置
    private final static int PSTRINGY = 60;            // 漢字文字列Ｙ座標位置

    // リザルト表示関係の定数
    private final static int RESULTDISP_INIT = 0;
    /**
     * Result tally phases in the order countResult walks them; secSelNo only ever increments
     * through them.
     */
    private final static int MINCOUNT = 1;
    private final static int ANSWERCOUNT = 2;
    private final static int WRONGCOUNT = 3;
    private final static int RATECOUNT = 4;
    private final static int WAITADD = 5;
    private final static int MINADD = 6;
    private final static int ANSWERADD = 7;
    private final static int RATEADD = 8;
    private final static int COUNTLAST = 9;
    private final static int RESULTX = 123;     // リザルト画面座標
    private final static int RESULTY = 125;
    private final static int RETRYX = 439;      // リトライ画面座標
    private final static int RETRYY = 439;
    /**
     * These double as indexes into resultButtonArea and as the frame column of retryImage chosen
     * by isEnd.
     */
    public final static int RETRY = 0;          // リザルト制御定数
    public final static int END = 1;
    /**
     * Pause in ms between the end of the rate count and the count-down phases.
     */
    private final static long WAITADDTIME = 500;        // 規定時間を超えた時間のたし込み
    private final static long WAITTIME = 2000;          // 待ち時間

    // ウェーブの定数
    private final static int TIMEX = 258;       // 時間表示のベースとなる座標
    private final static int TIMEY = 20;

    /**
     * Same layout as keyHtTbl; the index of a character here is also its key image number in
     * keyImage.
     */
    private final static int[] keyTbl = {		//COMMON
        '1','2','3','4','5','6','7','8','9','0','-',
        'q','w','e','r','t','y','u','i','o','p','-',
        'a','s','d','f','g','h','j','k','l',';','-',
        'z','x','c','v','b','n','m',',','.','/','-'
    };
    /**
     * Maps a key's column (index % 11) to one of the eight x slots in keyPosX. For example, 'g' is
     * index 26, column 4, slot 3, so it is drawn at x = 221.
     */
    public final static int[] keyPosTbl = {//COMMON
        0,1,2,3,3,4,4,5,6,7,7
    };
    final static int[] keyPosX = {//COMMON
        77,125,173,221,372,420,468,516
    };
    final static int keyPosY  = 12;
    /**
     * Two 93x35 buttons side by side, 103 px apart; index 0 is RETRY and index 1 is END.
     */
    final static Rectangle resultButtonArea[] = new Rectangle[] {//COMMON
        new Rectangle(RETRYX,RETRYY,93,35),
        new Rectangle(RETRYX + 103,RETRYY,93,35)
    };

    /**
     * Resting x of both fighters; adjustPlayerPos walks an idle fighter back toward this x.
     */
    private final static int CARCRUSHBASEX = 20;      // CarCrushのベース座標

    public int step;				    // ステップ
    /**
     * Counts correct characters typed, not completed answers; checkTypeKey increments it once per
     * matching key.
     */
    public int answerNum;               // Round回答数
    public int wrongNum;                // Round誤答数
    /**
     * Seconds remaining, counted down from GAMETIMEMAX by countDownTime and drawn every frame.
     */
    public long gameTime;               // ゲーム時間
    /**
     * Frame time, in ms, at which the play step started; countDownTime measures from it.
     */
    public long beginTime;             // ゲーム開始時間
    private final static int DAMAGEUPCNT = 3;          // ダメージレベルアップカウント
    /**
     * One is added per completed answer; damageLevel = damageCnt / 3, and a level above 10 ends
     * the round.
     */
    private int damageCnt;                          // ダメージカウント
    private int damageLevel;                        // 屋台ダメージレベル
    public CreateQuestion question;	                // 問題作成クラス
    private Car car;
    private Fighter player1;
    private Fighter player2;
    private Fragment fragment;
    private Image bgImage;
    private Image keyImage[];
    private Image qwinImage;                 // ゲームウインドウイメージ      UI
    private Image numImage;                  // 数字表示イメージ              UI
    private Image resultImage;               // リザルトイメージ              UI
    private Image retryImage;                // リトライイメージ              UI
    private Image fightImage;

    private String qString;             // 漢字の問題文
    private String aString;             // 平仮名の解答文
    private int qStringX;                 // 問題文のＸ座標
    private int aStringX;                 // 平仮名文字列のＸ座標
    /**
     * Index of the next kana to type. When it equals aString's length the answer is done, and the
     * next setQAString call fetches a new question.
     */
    public int aStringIndex;                  // 平仮名意の文字取り込み用カウンタ

    private int roundDispStep;            // ラウンドディスプレイ表示用ステップ
    private int roundDispScale;              // 文字の表示サイズ変化用＝０−２５６
    /**
     * Reused as a timing base by roundDisp and countResult; the value -1 tells countResult that
     * the result step has just started.
     */
    private long lastTime;                 // スレッドの最終時間

    /**
     * Selected result button (RETRY or END); arrow keys flip it with XOR 1.
     */
    public int isEnd;                           // リザルト判定カウンタ
    private int replayW;                      // リトライの幅
    private int replayH;                      // リトライの高さ

    private int numW;                         // 数字の幅
    private int numH;                         // 数字の高さ

    /**
     * Current tally phase for countResult, from RESULTDISP_INIT up to COUNTLAST.
     */
    private int secSelNo;                  // リザルト表示順列カウンタ
    /**
     * Displayed values that grow by the elapsed ms each frame until they reach their targets.
     */
    private int tempMin;                         // 結果経過テンポラリ変数
    private int tempAns;
    private int tempWron;
    private int tempRate;

    /**
     * Copies of the tallied values that are counted back down to zero in the MINADD to RATEADD
     * phases.
     */
    private int tempMin2;
    private int tempAns2;
    private int tempRate2;

    public AnimMotionData animData;
    public EffectCmdData effectData;

    /**
     * Command position that player2's projectile animation jumps to when it hits the car.
     */
    static final int FIRESTOP = 13;
    private static CCApp cc;

	/**
	 * Motion and effect data must load first because every actor is built from them; if loading
	 * fails, the QuickTime session is closed and the process exits with -1.
	 */
	public CCApp()
	{
		try {
            // get animation data
            animData = new AnimMotionData();
            effectData = new EffectCmdData();
		} catch (Exception e)	{
            QTSession.close();
			System.err.println(e);
			System.exit(-1);
		}
        // init GUI parts
        loadImage();

        // create objects
        car = new Car(this, soundManager, animData,"ch1", false);     // create Car object (屋台)
        player1 = new Fighter(this, soundManager, animData,"che", false, 20); // create Che object
        player2 = new Fighter(this, soundManager, animData,"cha", true, 20);  // create Charles object
        fragment = new Fragment(soundManager, effectData, false);

        step = GAMEINITSTEP;    // 初期ステップ
        aString = "";

        // check sounds
        soundManager.getSound(SND_SELECT);
        soundManager.getSound(SND_DECISION);
        soundManager.getSound(SND_BREAK);
        soundManager.getSound(SND_FIGHT);
        soundManager.getSound(SND_RIGHT);
        soundManager.getSound(SND_WRONG);

        question = new CreateQuestion(this, gameData);
        soundManager.play(SND_CARCRUSH);
	}

	/**
	 * Key images are named carcrush.key0 to carcrush.key43, which lines up with the indexes of
	 * keyTbl.
	 */
	private void loadImage()
	{
        bgImage = bitmapManager.getImage("bgimage.CarCrush");       // get background image
        fightImage = bitmapManager.getImage("carcrush.num1");
        qwinImage = bitmapManager.getImage("carcrush.qwin0");    // get question window image
        resultImage = bitmapManager.getImage("carcrush.result0"); // get result image
        retryImage = bitmapManager.getImage("carcrush.result1");  // get retry image
        numImage = bitmapManager.getImage("carcrush.result2");    // get num image
        keyImage = new Image[KEYNUM];
        for (int i = 0; i < KEYNUM; i++) {
            // get key image
            keyImage[i] = bitmapManager.getImage("carcrush.key" + i);
        }
	}// loadImage()

    /**
     * Animator.thisTime is set first because getThisTime reads it for input handling between
     * frames. All actors move before any are drawn, so each frame draws updated positions. Step
     * overlays go on top of the actors, and the clock and the off-screen flip come last.
     */
    void doit(Graphics g, long time)
    {
        Animator.thisTime = time;       // set GameSequencer time
        Effect.thisTime = time;
        g.drawImage(bgImage,0,0,this);  // draw background image

        // move objects
        player1.doit(time);
        player2.doit(time);
        car.doit(time);
        fragment.doit(time);

        // show objects
        car.showit(g, this);
        player1.showit(g, this);
        player2.showit(g, this);
        fragment.showit(g, this, soundManager);

        // control state of game
        switch (step) {
            // Resetting roundDispStep here makes each retry replay the banner zoom from scale 1.
            case GAMEINITSTEP:      // init game
                initGame(time);
                step = READYSTEP;
                roundDispStep = ROUNDDISP_INIT;
                break;
            case READYSTEP:         // display "round"
                if (roundDisp(g, time) == CONTINUE)
                    break;
                setPlayStep(time);
                break;
            // setQAString must run before dispKey and drawQuestion so that aString and qString
            // hold the current question; countDownTime runs last and may switch to RESULTWAITSTEP.
            case PLAYSTEP:
                setQAString();
                dispKey(g, time);
                drawQuestion(g);
                judge();
                countDownTime(time);
                break;
            // Fighters keep being pushed off the car until the fragment effect finishes. Then a
            // destroyed car (level above 10) gives the win animation and a timeout gives the lose
            // animation, replacing the animation set by countDownTime.
            case RESULTWAITSTEP:
                judge();
                if (fragment.isEnd()) {
                    secSelNo = RESULTDISP_INIT;
                    step = RESULTSTEP;
                    this.lastTime = -1;     // counting starts from the first result frame
                    if (damageLevel > 10) {
                        player1.changeAnim(Fighter.WINANIM);
                        player2.changeAnim(Fighter.WINANIM);
                    } else {
                        player1.changeAnim(Fighter.TIMEOUTLOSEANIM);
                        player2.changeAnim(Fighter.TIMEOUTLOSEANIM);
                    }
                }
                break;
            case RESULTSTEP:
                countResult(g, time);
                break;
            default:
                break;
        }//switch(step)
        // Drawn in every step, so the result screen still shows the remaining seconds.
        drawNum(g, (int)gameTime, TIMEX, TIMEY);       // draw time
        changeOffScreen();                          // draw off screen
    }

    /**
     * Prepares a round: full clock, zero counts, idle fighters moved to the base x, and an
     * undamaged car.
     */
    public void initGame(long time)
    {
        gameTime = GAMETIMEMAX;
        wrongNum = answerNum = 0;
        player1.changeAnim(Fighter.STAYANIM);
        player2.changeAnim(Fighter.STAYANIM);
        player1.getMotion().setBasePos(CARCRUSHBASEX,-1);
        player2.getMotion().setBasePos(CARCRUSHBASEX,-1);
        car.changeAnim(Car.DAMAGE0);
        damageLevel = damageCnt = 0;
    }//initGame()

    private void drawBg(Graphics g)
    {
        g.drawImage(bgImage,0,0,this);
    }

    /**
     * Returns FINISH once the banner has grown to full size and been held, and CONTINUE otherwise.
     * For example, 300 ms after the start the scale is 150/256. Full size is reached after 512 ms,
     * which plays the fight sound and restarts the timer; play begins once a further 600 ms have
     * passed. In the INIT case dateTemp is computed from an old lastTime but is not used.
     */
    private int roundDisp(Graphics g, long time)
    {
        int dateTemp = (int)(time-this.lastTime) / 2;
        switch (roundDispStep) {
        case ROUNDDISP_INIT:
            this.lastTime = time;
            roundDispScale = 1;
            roundDispStep++;
            break;
        case ROUNDDISP_ENLARGE:
            roundDispScale = dateTemp;
            if (roundDispScale >= ROUNDDISPSCALEMAX) {
                roundDispScale = ROUNDDISPSCALEMAX;
                soundManager.play(SND_FIGHT);
                this.lastTime = time;
                roundDispStep++;
            }
            break;
        case ROUNDDISP_WAIT2:
            if (dateTemp >= ROUNDDISPWAIT1) {
                setPlayStep(time);
                roundDispStep = ROUNDDISP_INIT;
                drawRoundDisp(g);
                return(FINISH);
            }
            break;
        }
        drawRoundDisp(g);
        return(CONTINUE);
    }

    /**
     * Scales fightImage around (320,120). For example, a 128x64 image at scale 128 is drawn 64x32,
     * from (288,104) to (352,136).
     */
    private void drawRoundDisp(Graphics g)
    {
        Image img = fightImage;
        int w = img.getWidth(this);
        int h = img.getHeight(this);
        int w2 = w * roundDispScale / ROUNDDISPSCALEMAX;
        int h2 = h * roundDispScale / ROUNDDISPSCALEMAX;
        g.drawImage(img,
                ROUNDDISPX - w2/2,ROUNDDISPY - h2/2,
                ROUNDDISPX + w2/2,ROUNDDISPY + h2/2,
                0,0,w,h,this);
    }//drawRoundDisp()

	/**
	 * The window is centred horizontally. The question baseline is 22 px and the kana baseline 48
	 * px below the window top; the x positions were computed by setQAString.
	 */
	private void drawQuestion(Graphics g)
	{
		int posX = (SCREENWIDTH - qwinImage.getWidth(this)) / 2;
		int posY = QWINPOSYORG + gameData.getWindowPosition() * QWINPOSYDY;
		int spdY0 = posY + QSTRINGDY;
		int spdY1 = posY + ASTRINGDY;
		g.drawImage(qwinImage,posX,posY,this);    // draw question window
		g.setColor(Color.white);
		g.setFont(questionFont);
		g.drawString(qString,qStringX,spdY0);  // draw question string
		g.setFont(answerFont);
		g.drawString(aString,aStringX,spdY1); // draw answer string
	}//drawQuestion()

    /**
     * The first result frame only records lastTime and draws nothing. Each counter then grows by
     * the elapsed ms per frame, so a target of N takes about N ms to reach. RESULTDISP_INIT has no
     * break and falls straight into MINCOUNT.
     */
    private void countResult(Graphics g, long time)
    {
        long tempTime = gameTime;
        int tempAnswer = answerNum;
        int tempWrong = wrongNum;
        int elapsed;
        if (this.lastTime == -1) {
            this.lastTime = time;
            return;
        }
        elapsed = (int)(time - this.lastTime);
        switch (secSelNo) {
        case RESULTDISP_INIT:
            tempMin = tempAns = tempWron = tempRate = 0;
            tempMin2 = tempAns2 = tempRate2 = 0;
            secSelNo = MINCOUNT;
        // Characters per minute = answerNum * 60 / seconds used; for example, 90 characters with
        // 15 s left gives 90*60/45 = 120. The gameTime == 60 case avoids dividing by zero.
        case MINCOUNT:				//分速計算
            tempMin += elapsed;
            this.lastTime = time;
            soundManager.play(SND_SELECT);
            if (tempTime == GAMETIMEMAX) {        // パーフェクトの場合
                tempMin = 0;
                secSelNo++;
            } else if (tempMin >= ((tempAnswer * GAMETIMEMAX / (GAMETIMEMAX - tempTime)))) {
                tempMin = (int)(tempAnswer * GAMETIMEMAX / (GAMETIMEMAX - tempTime));
                secSelNo++;
            }
            break;
        case ANSWERCOUNT:				//正答数計算
            tempAns += elapsed;
            this.lastTime = time;
            soundManager.play(SND_SELECT);
            if (tempAns >= tempAnswer) {
                tempAns = tempAnswer;
                secSelNo++;
            }
            break;
        case WRONGCOUNT:
            tempWron += elapsed;
            this.lastTime = time;
            soundManager.play(SND_SELECT);
            if (tempWron >= tempWrong) {
                tempWron = tempWrong;
                secSelNo++;
            }
            break;
        // Percentage of correct keystrokes; for example, 120 right and 30 wrong gives 80. Zero
        // input is handled first to avoid dividing by zero.
        case RATECOUNT:				//正答率計算
            tempRate += elapsed;
            this.lastTime = time;
            soundManager.play(SND_SELECT);
            if ((tempAnswer + tempWrong) == 0) {
                tempRate = 0;       // 入力なし
                secSelNo++;
                break;
            }
            if (tempRate >= (tempAnswer * 100 / (tempAnswer + tempWrong))) {
                tempRate = (tempAnswer * 100 / (tempAnswer + tempWrong));
                secSelNo++;
            }
            break;
        // lastTime is not updated here, so elapsed measures the time since the rate count
        // finished.
        case WAITADD:				//各記録の表示待時間
            if (elapsed > WAITADDTIME) {
                secSelNo++;
                tempMin2 = tempMin;
                tempAns2 = tempAns;
                tempRate2 = tempRate;
            }
            break;
        case MINADD:				//分速タシ込み
            tempMin2 -= elapsed;
            this.lastTime = time;
            if (tempMin2 <= 0) {
                tempMin2 = 0;
                secSelNo++;
            }
            break;
        case ANSWERADD:				//正答数タシ込み
            tempAns2 -= elapsed;
            this.lastTime = time;
            if (tempAns2 <= 0) {
                tempAns2 = 0;
                secSelNo++;
            }
            break;
        case RATEADD:                         // 正答率の足し込み
            tempRate2 -= elapsed;
            this.lastTime = time;
            if (tempRate2 <= 0) {
                tempRate2 = 0;
                secSelNo++;
            }
            break;
        case COUNTLAST:				//最後最大値表示
            break;
        default:
            break;
        }// switch(secSelNo)
        drawResult(g);
    }// countResult()

    /**
     * retryImage holds two frames side by side, and isEnd picks which half is drawn. Values are
     * right-aligned at x 422 on rows 0, 50, 93 and 137 px below RESULTY, with the rate 32 px
     * further left.
     */
    private void drawResult(Graphics g)
    {
        long tempTime = gameTime;
        int tempAnswer = answerNum;
        int tempWrong = wrongNum;
        int retryW = retryImage.getWidth(this) / 2;
        int retryH = retryImage.getHeight(this);
        g.drawImage(resultImage,RESULTX,RESULTY,this);
        g.drawImage(retryImage,RETRYX,RETRYY,RETRYX + retryW - 1,RETRYY + retryH - 1,
                    retryW * isEnd,0,retryW * (isEnd + 1) - 1,retryH - 1,
                    this);
        if (tempTime == GAMETIMEMAX) {    // パーフェクトの場合
            drawNum(g, 0, 422, RESULTY);
        } else {
            drawNum(g, tempMin, 422, RESULTY);
        }
        drawNum(g, tempAns, 422, RESULTY + 50);
        drawNum(g, tempWron, 422, RESULTY + 93);
        if ((tempWrong + tempAnswer) == 0) {
            drawNum(g, 0, 422 - 32,RESULTY + 137);
            return;
        }
        drawNum(g, tempRate, 422 - 32,RESULTY + 137);
    }// drawResult()

    /**
     * numImage is a strip of ten digit glyphs. Digits are drawn from right to left, starting at
     * drawX+64 and stepping 32 px left. The do-while draws a single 0 for n = 0. For example, 120
     * draws 0 at drawX+64, 2 at drawX+32 and 1 at drawX.
     */
    private void drawNum(Graphics g, int n, int drawX, int drawY)
    {
        int w = numImage.getWidth(this) / 10;
        int h = numImage.getHeight(this);
        drawX += 64;
        do {
            int num = n % 10;
            g.drawImage(numImage,drawX,drawY,drawX + w - 1,drawY + h - 1,
                   w * num,0,w * (num + 1) - 1, h - 1,this);
            n = n / 10;
            drawX -= 32;
        } while (n > 0);
    }//drawNum()

	/**
	 * Shows the key for the next expected character. A character not found in keyTbl falls back to
	 * index 0. For example, 'k' is index 29, column 7, slot 5, so it is drawn at x = 468.
	 */
	private void dispKey(Graphics g, long time)
	{
        if (aStringIndex >= aString.length())   // 文字列の長さと文字位置をチェック
            return;
        char key = aString.charAt(aStringIndex);
        int keyNum;
        for (keyNum = 0; keyNum < keyTbl.length; keyNum++) {
            if (keyTbl[keyNum] == key) break;
        }
        if (keyNum == keyTbl.length) keyNum = 0;
        int drawCnt = keyNum;
        int pos = keyPosX[keyPosTbl[drawCnt % 11]];
        g.drawImage(keyImage[drawCnt],pos,keyPosY,this);
	}//dispKey()

    /**
     * Does nothing while an answer is partly typed; it fetches a new question only when aString is
     * empty or fully typed. It measures both strings with a temporary Graphics to centre them on
     * the screen.
     */
    public void setQAString()
    {
        if (aString.length() > 0 && aStringIndex < aString.length())
            return;
        question.nextQuestion();            // get qustion data
        qString = question.getQuestionKANJI();
        aString = question.getQuestionKANA();
        aStringIndex = 0;

        // calculate the top position of the moji
        Graphics g = this.getGraphics();
        qStringX = (SCREENWIDTH - getStringFontLength(g, qString, questionFont))/2;
        aStringX = (SCREENWIDTH - getStringFontLength(g, aString, answerFont))/2;
        g.dispose();
    }//setQAString()

    private int getStringFontLength(Graphics g, String s, Font f)
    {
        return g.getFontMetrics(f).stringWidth(s);
    }

    public void setPlayStep(long time)
    {
        step = PLAYSTEP;
        beginTime = time;
    }

    /**
     * Whole seconds only; for example, 12,345 ms into play gives 60 - 12 = 48. Because 0 is a
     * valid value, the switch to RESULTWAITSTEP happens only after 61 s, when the value first goes
     * negative.
     */
    public void countDownTime(long time)
    {
        gameTime = GAMETIMEMAX - ((time - beginTime) / 1000);
        if (gameTime < 0) {
            gameTime = 0;
            if(player1 != null) player1.changeAnim(Fighter.WINANIM);
            if(player2 != null) player2.changeAnim(Fighter.WINANIM);
            step = RESULTWAITSTEP;
        }
    }//countDownTime()

    private void judge()
    {
        adjustPlayerPos(player1, car);
        adjustPlayerPos(player2, car);
        hadoukenCheck();
    }//judge()

    /**
     * Rectangle.intersection gives a non-positive width when the boxes don't overlap, so a
     * positive width means contact and the fighter is pushed left by exactly the overlap. An idle
     * fighter right of the base x steps 5 px left per frame and starts walking. A final clamp
     * keeps the drawn left edge (pos.x + ofsX) from going below 0.
     */
    private void adjustPlayerPos(Fighter f, Car c)
    {
        Animator a = f.getMotion();
        // player1とcarとの重なりチェック
        Rectangle hit1 = new Rectangle();
        Rectangle hit2 = new Rectangle();
        f.setHitRect(hit1);
        c.setHitRect(hit2);
        Rectangle rect = (hit1.intersection(hit2));
        if (rect.width > 0) {   // player1とcarが重なっているか
            f.pos.x -= rect.width;
        } else if (f.getMotionNo() == Fighter.STAYANIM && f.pos.x > CARCRUSHBASEX) {
            f.pos.x -= 5;
            f.changeAnim(Fighter.WALKANIM);
        }
        if ((f.pos.x + a.ofsX) < 0) {    // 画面から外に出ないようにチェック
            f.pos.x = -a.ofsX;
        }
    }

    /**
     * Only player2 fires. On a hit, the projectile's command counter jumps forward to FIRESTOP,
     * unless it is already past it, and looping is turned off so the animation runs out.
     */
    private void hadoukenCheck()
    {
        if (!player2.fireShow)
            return;
        Animator hadouken = player2.getFireMotion();
        Rectangle rect = player2.isFireHit(car);
        if (rect == null)
            return;
        if (hadouken.cmdCounter < FIRESTOP) {
            hadouken.cmdCounter = FIRESTOP;
            if (hadouken.loop)
                hadouken.unsetLoop();
        }
    }//hadoukenCheck()

	/**
	 * The key's index in keyHtTbl gives row = index / 11, with the fourth row folded into row 2;
	 * columns 5 and above add 3 and go to player2. For example, 'a' (index 22) gives multi 2, so
	 * player1 uses LIGHTLOWKICKANIM. 'j' (index 28) gives multi 5, so player2 uses
	 * HEAVYLOWKICKANIM. With 10% chance the special animation plays instead, and a special already
	 * running is not interrupted.
	 */
	private void setAction(int keycode)
	{
        int rkeyNum;
        for(rkeyNum = 0; rkeyNum < keyHtTbl.length; rkeyNum++) {
            if (keyHtTbl[rkeyNum] == keycode) break;
        }
        if (rkeyNum == keyHtTbl.length) rkeyNum = 0;
        int multi = rkeyNum / 11;
        if (multi >= 3) multi = 2;          // 0-2のマルチ
        if ((rkeyNum % 11) >= 5) multi = multi + 3;
        if (multi < RT1) {                 // プレイヤー１の処理
            if (player1.getMotionNo() == Fighter.SPECIALANIM) return;
            if (Math.random() < 0.1) {            // １０％の確率で槍をふりまわす
                player1.changeAnim(Fighter.SPECIALANIM);
                return;
            }
            player1.changeAnim(attackTbl[multi]);
            return;
        }
        if (player2.getMotionNo() == Fighter.SPECIALANIM) return;// プレイヤー２の処理
        if (Math.random() < 0.1) {              // １０％の確率で槍をふりまわす
            player2.changeAnim(Fighter.SPECIALANIM);
            return;
        }
        player2.changeAnim(attackTbl[multi]);
    }//setAction()

	/**
	 * Called once per completed answer. For example, the 7th answer gives damageCnt 7, level 2,
	 * car animation 3 and fragment animation 2. The 33rd answer gives level 11, which starts the
	 * special animations and ends the round.
	 */
	private void setCarDamage()
	{
        damageCnt++;
        damageLevel = damageCnt / DAMAGEUPCNT;      // ダメージカウントレベル計算
        if (damageLevel > 10) {           // ダメージが１１以上になったらゲーム終了
            player1.changeAnim(Fighter.SPECIALANIM);
            player2.changeAnim(Fighter.SPECIALANIM);
            step = RESULTWAITSTEP;
        }
        car.changeAnim(damageLevel + 1);
        fragment.changeAnim(damageLevel);
	}//setCarDamage()

    /**
     * Active only after the tally reaches COUNTLAST. Hovering selects a button and plays the
     * select sound only when the selection changes; a trigger then retries or exits.
     */
    public void checkMouse(Point p, boolean trigger)
    {
        if(step != RESULTSTEP || secSelNo != COUNTLAST)
            return;

        for(int i = 0; i < resultButtonArea.length; i++) {
            if(resultButtonArea[i].contains(p)) {
                if(isEnd != i)
                    soundManager.play(SND_SELECT);
                isEnd = i;
                if(trigger) {
                    if(isEnd == RETRY) {
                        step = GAMEINITSTEP;
                    } else {
                        exitCarCrush();
                    }
                }
            }
        }
    }

	public void checkKey(int keyCode, boolean keyPress)
	{
        // Escape on key release leaves the scene from any step.
        if(!keyPress && keyCode == KeyEvent.VK_ESCAPE) {
            exitCarCrush();
            return;
        }

        switch (step) {
        case READYSTEP:
            if (keyCode == KeyEvent.VK_SPACE) {
                // Space skips the remaining banner animation and starts play at the current frame
                // time.
                setPlayStep(getThisTime());
            }
            break;
        case PLAYSTEP:
            if(!keyPress) break;
            checkTypeKey(keyCode);
            break;
        case RESULTSTEP:
            // Arrow keys toggle the selection, and only Space or Enter confirm it.
            if (!keyPress || secSelNo != COUNTLAST) break;
            if (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_RIGHT) {
                isEnd = isEnd ^ 1;
                soundManager.play(SND_SELECT);
                break;
            }
            if (keyCode != KeyEvent.VK_SPACE && keyCode != KeyEvent.VK_ENTER) break;
            if (isEnd == RETRY) {
                step = GAMEINITSTEP;
                break;
            }
            exitCarCrush();
            break;
        }// switch(step)
  	}//checkKey()

	/**
	 * The key is lowercased before comparing, so Shift-typed letters still match. A completed
	 * answer damages the car first; the attack is then skipped if the car is destroyed, so the
	 * special animation from setCarDamage is kept. The next question is loaded on the next frame
	 * by setQAString.
	 */
	private int checkTypeKey(int keyCode)
    {
        if (aStringIndex >= aString.length()) return(WRONG);
        if (aString.charAt(aStringIndex) != Character.toLowerCase((char)keyCode)) {
            soundManager.play(SND_WRONG);
            wrongNum++;
            return(WRONG);
        }// if
        answerNum++;
        aStringIndex++;
        soundManager.play(SND_RIGHT);
        if (aStringIndex == aString.length()) {
            setCarDamage();                         // ダメージを屋台に与える
            if (damageLevel <= 10) {      // ダメージレベルが１０を超えていないかをチェック
                setAction(Character.toLowerCase((char)keyCode));
            }
            return(RIGHT);
        }// if
        setAction(Character.toLowerCase((char)keyCode));        // PRAYERのリザクションポイント
        return(RIGHTONE);
    }//checkTypeKey()

	/**
	 * Applies the selected result button: RETRY restarts at GAMEINITSTEP, anything else leaves the
	 * scene.
	 */
	private void doCommand()
	{
		//COMMON
		if (isEnd == RETRY) {
            step = GAMEINITSTEP;
            return;
		}
        exitCarCrush();
	}// doCommand()

	/**
	 * Returns the time of the last frame that doit processed, not the wall clock.
	 */
	private long getThisTime()
	{
		return Animator.thisTime;
	}

    /**
     * Returns to the game-select scene through the inherited exitScene.
     */
    public void exitCarCrush()
    {
        exitScene(GAMESELECT);
    }


/**
 * Builds the game, whose constructor loads all assets, then hands control to the inherited
 * execGame loop.
 */
public static void main (String args[]) {
			cc = new CCApp();
			cc.execGame();
		}


}// CarCrush
