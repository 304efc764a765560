/*
 * Runs a timed number-typing bonus stage on the AppCanvas it extends. doit is called once per
 * frame with the current time: it draws the background animations and moves a step machine through
 * a short wait, the scaled FIGHT intro, thirty seconds of play, a result screen whose numbers
 * count up, and a final pause before exitBonusStage hands control back. During play, checkKey
 * passes key presses to checkTypeKey, which compares each key with the next digit of a random
 * string, counts right and wrong answers and changes a point total that also drains by one per
 * elapsed millisecond. Play ends when the points reach QUALIFY or the clock runs out, and
 * countResult then turns the counts and remaining time into score through gameData. Timing is
 * shared through lastTime, beginTime and the static Effect.thisTime, which doit sets first on
 * every frame.
 */
package unnamed;

import anim.AnimMotionData;
import anim.Effect;
import anim.EffectCmdData;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.util.Vector;

import quicktime.QTSession;

/**
* ボーナスステージアプリケーションクラス
*/
public class BOApp extends AppCanvas {

	/** 初期状態 */
	public static final int INITSTEP		= 0;
	/** ゲーム開始 */
	public static final int GAMEINITSTEP	= 1;
	/**レディ状態 */
	public static final int READYSTEP		= 2;
	/** ゲーム進行中*/
	public static final int PLAYSTEP		= 3;
	/** ゲーム進行終了待ち */
	public static final int PLAYWAITSTEP	= 4;
	/** リザルト画面表示*/
	public static final int RESULTSTEP		= 5;
	/** リザルト画面表示*/
	public static final int RESULTWAITSTEP	= 6;

	/** ゲーム時間の初期値 */
 	public static final int	GAMETIMEMAX		= 30;

	// 効果音ID
	/** FIGHT!音 */
	public static final String SND_FIGHT  = "ssf00004";
	/** 決定音 */
	public static final String  SND_SELECT = "SSE00001";
	/** インド音 */
	public static final String  SND_INDIA  = "CHH00000";
	/** 正解音１ */
	public static final String  SND_HITP2  = "ssf00025";
	/** 不正解音 */
	public static final String  SND_NOHIT2 = "ssf00029";
	/** YOGA音 */
	public static final String  SND_YOGA	= "ssg00009";
	// YOU音（共用）
	public static final String  SND_YOU		= "ssf00003";
	/** WIN 音（共用） */
	public static final String  SND_WIN	= "ssf00001";
	/** LOSE音（共用） */
	public static final String  SND_LOSE	= "ssf00002";

	// アニメーションID
	/** ゴール */
	private static final String  BONUSGOAL			= "150";
	/** ゾウ */
	private static final String  BONUSELEPHANT		= "151";
	/** インド人１ */
	private static final String  BONUSDHALSIM		= "152";
	/** インド人２　（影） */
	private static final String  BONUSDHALSIMSHADE	= "153";
	/** 時計 */
	private static final String  CLOCKEFFECTID		= "190";

	// アニメーション 位置
	private static final int	GOALX			= 36;
	private static final int	GOALY			= 250;
	private static final int	ELEPHANTX		= 176;
	private static final int	ELEPHANTY		= 338;
	private static final int	CLOCKX			= 38;
	private static final int	CLOCKY			= 62;
	private static final int	DHALSIMX		= 160;
	private static final int	DHALSIMY		= 350;
	private static final int	DHALSIMBASEY	= 450;
	private static final int	DHALSIMSHADEX	= 170;
	private static final int	DHALSIMSHADEY	= 450;

	// FIGHT!表示
    private static final int    FIGHTDISPX      = 240;
    private static final int    FIGHTDISPY      = 120;
    /**
     * Phases of doFight, held in roundDispStep: INIT starts the timer, ENLARGE grows the scale and
     * WAIT2 holds the full-size image before the intro is reported finished.
     */
    private static final int    FIGHTDISP_INIT   = 0;
    private static final int    FIGHTDISP_ENLARGE= 1;
    private static final int    FIGHTDISP_WAIT2  = 2;
    private static final int    FIGHTDISP_LAST   = 3;
    /**
     * Scale denominator for drawFight: a roundDispScale of 512 draws the image at full size and
     * 256 at half size. ENLARGE sets the scale to the elapsed milliseconds, so full size is
     * reached about 512 ms after the intro starts.
     */
    private static final int    FIGHTDISPSCALEMAX = 512;
    private static final int    FIGHTDISPSCALETIME =256; //時間で拡大
    /**
     * Milliseconds the full-size FIGHT image stays up after the FIGHT sound before doFight returns
     * true.
     */
    private static final int    FIGHTDISPWAIT1   = 300;

    // 時間バー
	private static final int TIMEBAR_X = 97;
	private static final int TIMEBAR_Y = 36;
	/**
	 * Full width in pixels of the remaining-time bar when gameTime equals GAMETIMEMAX; drawTimeBar
	 * shrinks it in proportion.
	 */
	private static final int TIMEBAR_W = 515;


	// イメージファイルID
	/**背景イメージファイル */
	private static final String  BGIMG			= "BONUSBG";
	/** タックタクタイピング*/
	private static final String  FIGHTIMG	    = "typingfight.life18";
	/** QWIN */
	private static final String  WINIMG		    = "BONUSQWIN0";
	/** RESULT*/
	private static final String  RESULTIMG		= "BONUSRESULT";
	/** NUM0 */
	private static final String  NUMIMG			= "carcrush.num0";

	// キートップアニメーション
	private static final int	TKEY_00			= 0;
	private static final int	TKEY_01			= 1;
	private static final int	TKEY_02			= 2;
	private static final int	TKEY_03			= 3;
	private static final int	TKEY_04			= 4;
	private static final int	TKEY_05			= 5;
	private static final int	TKEY_06			= 6;
	private static final int	TKEY_07			= 7;
	private static final int	TKEY_08			= 8;
	private static final int	TKEY_09			= 9;
	private static final int	TKEY_SP			= 10;
	private static final int	TKEY_NM			= 11;
	/**
	 * Effect IDs for the key-top animations are this value plus the index 0 to 10, turned into
	 * strings in the constructor.
	 */
	private static final int	TKEYID			= 154;

	/**
	 * Milliseconds doit waits in GAMEINITSTEP before the FIGHT intro (WAITTIME1) and in
	 * RESULTWAITSTEP before leaving the stage (WAITTIME2).
	 */
	private static final int	WAITTIME1		= 500;
	private static final int	WAITTIME2		= 2000;

	/**
	 * Pixel positions of the eleven key-top animations, indexed like efTenKey. Entries 0 to 9
	 * belong to the digits 0 to 9 through setKeyImage and are laid out as a keypad, with 0 at the
	 * bottom and 7 to 9 on the top row.
	 */
	static final Point[] keyPoint = {
		new Point(468, 455),
		new Point(468, 408),
		new Point(515, 408),
		new Point(562, 408),
		new Point(468, 361),
		new Point(515, 361),
		new Point(562, 361),
		new Point(468, 314),
		new Point(515, 314),
		new Point(562, 314),
		new Point(515, 455),
	};

	/**
	 * Marker for no lit key: setKeyImage stores it in activeKey, and doit then draws no key-top
	 * animation.
	 */
	private static int			NOIMAGE			= -1;

	// 結果表示
	private static final int	RESULTDISP_INIT	= 0;
	/**
	 * Stages of countResult, held in secSelNo and run in this order, except that MINADD jumps
	 * straight to COUNTLAST when no time is left.
	 */
	private static final int	MINCOUNT		= 1;
	private static final int	ANSWERCOUNT		= 2;
	private static final int	WRONGCOUNT		= 3;
	private static final int	RATECOUNT		= 4;
	private static final int	WAITADD			= 5;
	private static final int	MINADD			= 6;
	private static final int	ANSWERADD		= 7;
	private static final int	RATEADD			= 8;
	private static final int	TIMEADD			= 9;
	private static final int	COUNTLAST		= 10;
	private static final long	WAITADDTIME		= 500;
	private static final long	WAITTIME		= 2000;

	/// リザルト画面の位置
	private static final int	RESULTX=  123;
	/**
	 * Top-left corner of the result image; drawResult places the number rows at fixed offsets
	 * below RESULTY.
	 */
	private static final int	RESULTY=  125;
	/// リトライボタンの位置
	private static final int	RETRYX=  439;
	private static final int	RETRYY=  439;

	// フォント定義
	/** 問題フォント */
	private static final Font	questionFont= new Font("Dialog", Font.PLAIN, 30);
	/** 解答フォント */
	private static final Font	answerFont	= new Font("Dialog", Font.PLAIN, 24);
	private static final Font	playerFont	= new Font("Dialog", Font.PLAIN, 16);
	/** 強調フォント */
	private static final Font	strongFont	= new Font("Dialog", Font.PLAIN, 36);

	// 問題表示ウィンドウ
    /** 問題ウィンドウのY座標の基準となる原点 */
    private static final int	QWINPOSYORG	= 72;
    /** 問題ウィンドウのY座標の基準となる原点からのY座標毎の差 */
    private static final int	QWINPOSYDY	= 140;
    /**
     * Vertical offset from the top of the question window to the baseline of the digits that
     * drawQuestion draws.
     */
    private static final int	QSTRINGDY	= 40;
	private static final int	ASTRINGDY	= 48;

	/**
	 * Number of random digits setQAString appends on each call.
	 */
	private static final int	QLENGTH		= 100;

	/**
	 * Results of checkTypeKey: RIGHT when the key was correct and the digit string was refilled,
	 * RIGHTONE for an ordinary correct key, WRONG otherwise.
	 */
	public static final int		RIGHT		= 0;
	public static final int		RIGHTONE	= 1;
	public static final int		WRONG		= 2;

	// スコア
    /** ゲームの基本ポイント*/
    private static final int	GAMEPOINTBASE	= 1200;
	private static final int	PLAYERPOINTINIT	= 0;
	/** 達成ポイント */
	private static final int	QUALIFY			= 10000;
	/**
	 * Score amounts passed to gameData.scoreAdd during the result count: ROUNDCLEARBONUS once when
	 * TIMEADD uses up the remaining time, TIMEBONUS per remaining second, and SPEEDBONUS per
	 * counted unit of the answers-per-minute figure.
	 */
	private static final int	ROUNDCLEARBONUS	= 50000;
	private static final int	TIMEBONUS		= 200;
	private static final int	SPEEDBONUS		= 100;

	// 各フィールド変数
    /** ステップ変数 */
    public int step;
    /**
     * Counts of correct and wrong key presses in the current play; checkTypeKey raises them and
     * the result screen shows them. In this class comboNum is only reset, in initTime.
     */
    public int answerNum;
	public int wrongNum;
    public int comboNum;

	/** 残ゲーム時間 */
	public long gameTime;
	/** 開始時刻;[ミリ秒] */
	public long beginTime;
	/** 直前の残時間 */
    public long lastGameTime;

    // 演出用ステップ
    private int roundDispStep;
    // 演出用スケール
    private int roundDispScale;

	/**
	 * Start of the current timed wait. doit, doFight and countResult each measure stepTime from it
	 * and reset it when they move on; setResultStep sets it to -1 so that countResult's first call
	 * starts from that frame.
	 */
	private long lastTime;
	private long nowTime;
	private long lastAnswerTime;
    /** 前回のポイント消費時刻;[ミリ秒] */
    private long playerLastTime;
    /** 直前のポイント減少時刻;[ミリ秒] */
    private long playerDecLastTime;
	/**
	 * Point total that decides whether the stage is cleared: it starts at 0, addPlayerPoint holds
	 * it at or above -8000, and play ends when it reaches QUALIFY.
	 */
	private int playerPoint;


	private int secSelNo;		  		// 結果画面 表示のDXステップ
	/**
	 * Counters that drawResult shows while they climb toward the real answers per minute, correct
	 * count, wrong count and accuracy percent; tempMin2 counts back down from tempMin while the
	 * speed bonus is paid.
	 */
	private int tempMin; 				// 数字表示用
	private int tempAns;
	private int tempWron;
	private int tempRate;
	private int tempMin2;
	private int tempAns2;
	private int tempRate2;


	/**
	 * Digits the player must type, stored as characters '0' to '9'; aStringIndex marks the next
	 * one, and setQAString keeps extending the string.
	 */
	private String  qString;		// 文字列
	/**
	 * Slot 0 holds the next digit and slot 1 the seven after it, with their x positions in
	 * aStringXTF; divideString fills both each frame and slot 2 is not written.
	 */
	private String[] aStringTF;		// 正解文字表示用
	private int[]	aStringXTF;
    private int qStringX;			// 表示開始X座標
	private int aStringIndex;		// 表示開始位置
	/**
	 * Character code of the digit expected next, compared directly with the key code in
	 * checkTypeKey.
	 */
	private int aNextChar;			// 次に表示される文字
	/**
	 * Index into efTenKey of the lit key, or NOIMAGE.
	 */
	private int activeKey;			// キートップの表示状態

	//イメージ
	private Image bgImage;
	private Image fightImage;
	private Image resultImage;
	private Image qwinImage;
	private Image numImage;
	private int   stageType;	/* ステージ種別 BOSSSTAGE等*/

	// アニメーションオブジェクト
	private Effect efGoal;
	private Effect efElephant;
	private Effect efClock;
	private Effect efDhalsim;
	private Effect efDhalsimShade;
	private Effect[] efTenKey;
	/// アニメーションデータ
	public  AnimMotionData animData;		// アニメーションコマンドデータ
	/// エフェクトデータ
	public  EffectCmdData effectData;		// エフェクト用アニメーションデータ

	/**
	 * Set by main so the running stage is held in a static field.
	 */
	private static BOApp instance;

    /**
    * 唯一のコンストラクタ
    */
    public BOApp () {
		// 敵出現
		getNewEnemy();

        // Every Effect built below needs the animation and effect tables. If loading them fails,
        // the QTSession is closed and the process ends with status -1 instead of continuing.
        try {
			animData = new AnimMotionData();
			effectData = new EffectCmdData();
			}
        catch( Exception e ) {
            QTSession.close();
            System.err.println(e);
            System.exit(-1);
			}
        loadImage();
		efGoal = new Effect(soundManager, bitmapManager, effectData.getEffect(BONUSGOAL),
								false, GOALX, GOALY);
		efElephant = new Effect(soundManager, bitmapManager,
									effectData.getEffect(BONUSELEPHANT),
									false, ELEPHANTX, ELEPHANTY);
		efDhalsim = new Effect(soundManager, bitmapManager, effectData.getEffect(BONUSDHALSIM),
								false, DHALSIMX, DHALSIMY);
		efDhalsimShade = new Effect(soundManager, bitmapManager,
									effectData.getEffect(BONUSDHALSIMSHADE),
									false, DHALSIMSHADEX, DHALSIMSHADEY);

		efClock = new Effect(soundManager, bitmapManager, effectData.getEffect(CLOCKEFFECTID),
								false, CLOCKX, CLOCKY);
		// repeatON is set on the four background animations but not on efClock, which initTime
		// restarts with init() each round.
		efGoal.repeatON();
		efElephant.repeatON();
		efDhalsim.repeatON();
		efDhalsimShade.repeatON();

		// One looping animation for each entry of keyPoint, using effect IDs 154 to 164; doit
		// advances and draws only the one indexed by activeKey.
		efTenKey = new Effect[11];
		// アニメーションオブジェクト生成
		for ( int i = 0; i <11; i++ ) {
			efTenKey[i] = new Effect(soundManager, bitmapManager,
								effectData.getEffect(String.valueOf(TKEYID+i)),
								false, keyPoint[i].x, keyPoint[i].y);
			efTenKey[i].repeatON();
			}
		// Starting at INITSTEP makes the first doit call run initTime with that frame's time.
		step = INITSTEP;
		// 文字表示配列生成
		aStringTF = new String[3];
		aStringXTF = new int[3];
		//サウンドキャッシュ
		soundManager.getSound(SND_FIGHT);
		soundManager.getSound(SND_SELECT);
		// SND_INDIA starts playing as soon as the stage is built, before the first frame is drawn.
		soundManager.play(SND_INDIA);
    }

	/*------------------------------------------------------------------------



		private void loadImage()
		Summary  :イメージ読み込み

		Arguments:

		Returns  : なし
		Note	:
------------------------------------------------------------------------*/
	private void loadImage() {
        // Images are fetched once here; drawFight, drawResult, drawNum and drawQuestion read their
        // widths and heights from them on each frame.
        bgImage		= bitmapManager.getImage(BGIMG);
        fightImage	= bitmapManager.getImage(FIGHTIMG);
        qwinImage	= bitmapManager.getImage(WINIMG);
        resultImage	= bitmapManager.getImage(RESULTIMG);
        numImage	= bitmapManager.getImage(NUMIMG);
	}

	/*------------------------------------------------------------------------



		public void setKeyImage(int keyCode)
		Summary  :キーテーブルの表示状態設定

		Arguments: Keycode

		Returns  : なし


		Note	:
------------------------------------------------------------------------*/
	public void setKeyImage(int keyCode) {
		// Callers pass either NOIMAGE or a digit character from qString, and subtracting '0' turns
		// the character code into an efTenKey index; for example '7', code 55, gives 7.
		if (keyCode == NOIMAGE) {
			activeKey = NOIMAGE;
			return;
		}
		activeKey = keyCode - '0';
	}

	/*------------------------------------------------------------------------



		public void doit(Graphics g, long nowTime)
		Summary  :ゲーム表示

		Arguments: Graphics g	Graphics
				   long nowTime	現在時刻

		Returns  : なし
		Note	:
------------------------------------------------------------------------*/
	public void doit(Graphics g, long nowTime) {		// スレッドの描画処理
		boolean flg;

		// Effect.thisTime is set before anything else so that the effects, and checkKey, which
		// reads it between frames, see this frame's time.
		Effect.thisTime = nowTime;

		// The background and the four looping animations are drawn in this order on every frame,
		// underneath whatever the current step draws.
		drawBg(g);		// 背景表示
		//アニメーション
		efElephant.doit(nowTime);
		efElephant.showit(g, this, soundManager);
		efDhalsimShade.doit(nowTime);
		efDhalsimShade.showit(g, this, soundManager);
		efGoal.doit(nowTime);
		efGoal.showit(g, this, soundManager);
		efDhalsim.doit(nowTime);
		efDhalsim.showit(g, this, soundManager);


		// stepTime is the number of milliseconds since lastTime, used by the waiting steps below.
		int		stepTime;
		stepTime = (int)(nowTime - lastTime);
		switch ( step ) {
			// INITSTEP runs once. It resets the round with initTime and falls through into
			// GAMEINITSTEP with stepTime 0, so the 500 ms wait starts from this frame.
			case INITSTEP:
				lastTime=nowTime;
				stepTime = 0;
				initTime(nowTime);
				step++;
			case GAMEINITSTEP:
				if (stepTime <= WAITTIME1) break;
				// The result display counters are cleared before the intro so that drawResult
				// starts from zero.
				tempMin = 0;
				tempAns = 0;
				tempWron = 0;
				tempRate = 0;
				tempMin2 = 0;
				tempAns2 = 0;
				tempRate2 = 0;
				step++;
				break;
			// doFight returns true on the frame its intro ends. Play then starts, and beginTime
			// (from which countDownTime measures the 30 seconds) and both point clocks are taken
			// from this frame, so neither the intro nor the wait drains points.
			case READYSTEP:				//演出中
					flg=doFight(g, nowTime);
				if (flg) {
					step++;
					setKeyImage(getNextChar());	// １文字目表示
					lastTime=nowTime;
					beginTime = nowTime;
					playerLastTime = playerDecLastTime = nowTime;	// 得点の時計もここから
					}
				break;
			case PLAYSTEP:                                  // プレイ中
					// Order matters here: the question and clock are drawn first, then
					// countDownTime may switch to RESULTSTEP, which also clears activeKey, so no
					// key is drawn on that frame.
					drawQuestion(g);                // 問題文表示
					efClock.doit(nowTime);
					efClock.showit(g, this, soundManager);
					countDownTime(g, nowTime);	// 残り時間の計算

					if (activeKey != NOIMAGE) {
						efTenKey[activeKey].doit(nowTime);
						efTenKey[activeKey].showit(g, this, soundManager);
						}
					// Points drain by the milliseconds since the previous frame, then the
					// character is raised one pixel per 80 points; for example 4000 points lift it
					// 50 pixels, and the floor of -8000 lowers it 100.
					this.decPlayerPoint(nowTime);
					int yPoint1 = this.getPlayerPoint() / 80;
					efDhalsim.setBasePos(DHALSIMX, DHALSIMY - yPoint1);
					// Reaching QUALIFY ends play at once; PLAYWAITSTEP then waits until the YOGA
					// sound has finished before the result count begins.
					if ( this.getPlayerPoint() >= QUALIFY) {
						soundManager.play(SND_YOGA);
						step = PLAYWAITSTEP;
						}
					break;
			case PLAYWAITSTEP:
					if (soundManager.isDone(SND_YOGA)) {
						setResultStep();
						}
					break;
			// countResult draws and advances the count on every frame until its final pause ends;
			// lastTime is then reset for the 2000 ms wait of RESULTWAITSTEP.
			case RESULTSTEP:
					// スコア計算
					flg = countResult(g, nowTime);
					if (flg) {
						step++;
						lastTime=nowTime;
						}
					break;
			// The final result stays on screen for just over 2 seconds, after which exitBonusStage
			// leaves this scene.
			case RESULTWAITSTEP:
					drawResult(g);
					if (stepTime > WAITTIME2) {
						exitBonusStage();
						}
					break;
			}
		// changeOffScreen is called after all drawing for the frame, whatever the step.
		changeOffScreen();
	}

	/*------------------------------------------------------------------------



		public void initGame()
		Summary  :ゲームDXパラメータ初期化
		Arguments:
		Returns  :
		Note	:
------------------------------------------------------------------------*/

	public void initGame() {
		// Resets only the points and jumps to READYSTEP without calling initTime, so the question
		// string, counters and timers keep the values initTime last gave them.
		this.setPlayerPoint(PLAYERPOINTINIT);
		step = READYSTEP;
	}

	/*------------------------------------------------------------------------



		public void initTime(long nowtime)
		Summary  :ゲームシーン初期化
		Arguments: long nowtime
		Returns  :
		Note	:
------------------------------------------------------------------------*/

	public void initTime(long nowTime) {

		// データ初期化
		lastGameTime = GAMETIMEMAX;
		// gameTime counts the seconds left. 30 is both its start value and the divisor used for
		// the time bar and the answers-per-minute figure.
		gameTime = GAMETIMEMAX;
		this.lastTime = nowTime;
		this.beginTime = nowTime;
		// qString is emptied before setQAString so that a new round starts with exactly 100 fresh
		// digits and aStringIndex 0.
		qString = "";
		setQAString();

		activeKey = NOIMAGE;

		// 変数初期化
		this.comboNum = 0;
        this.wrongNum = this.answerNum = 0;
        this.setPlayerPoint(PLAYERPOINTINIT);

		secSelNo = 0;						// 結果画面 表示のDXステップ

		roundDispStep = 0;				//round Disp Step
		//アニメーション
		if (efClock != null) {
			efClock.init();
		}
	}

	/*------------------------------------------------------------------------



		private void drawBg(Graphics g)
		Summary  : 背景表示

		Arguments: Graphics g	Graphics
		Returns  : なし
		Note	:
------------------------------------------------------------------------*/
	private void drawBg(Graphics g) {		// 背景表示
		g.drawImage(bgImage, 0,0, this);
	}

	/*------------------------------------------------------------------------



		public boolean doFight(Graphics g, long nowTime)
		Summary  : FIGHT表示
		Arguments: g	Graphics
		Returns  : boolean true 演出終了
		Note	:
------------------------------------------------------------------------*/
	public boolean doFight(Graphics g, long nowTime) {
		int		stepTime;
		boolean ret = false;

		// Called once per frame during READYSTEP, with roundDispStep kept between calls. ENLARGE
		// sets the scale to the milliseconds since INIT and caps it at 512 while playing the FIGHT
		// sound. WAIT2 returns true once 300 ms have passed and resets roundDispStep, so a later
		// intro starts over. For example, 128 ms into ENLARGE the image is drawn at a quarter of
		// its size.
		stepTime = (int)(nowTime - lastTime);
		switch ( roundDispStep ) {
			case FIGHTDISP_INIT:
				lastTime = nowTime;
				roundDispScale = 0;
				roundDispStep ++;
				break;
			case FIGHTDISP_ENLARGE:
				// 時間で拡大
				roundDispScale = (int)(stepTime);
				if ( roundDispScale >= FIGHTDISPSCALEMAX ) {
					roundDispScale = FIGHTDISPSCALEMAX;
					soundManager.play(SND_FIGHT);
					lastTime = nowTime;
					roundDispStep++;
					}
				break;
			case FIGHTDISP_WAIT2:
				if ( stepTime >= FIGHTDISPWAIT1 ) {
					roundDispStep = FIGHTDISP_INIT;
					drawFight(g);
					ret = true;
					}
				break;
			}

		drawFight(g);
		return(ret);
	}

/*------------------------------------------------------------------------



		private void drawFight(Graphics g)
		Summary  : FIGHT表示
		Arguments: g	Graphics
		Returns  : なし
		Note	:
------------------------------------------------------------------------*/
	private void drawFight(Graphics g) {
		Image   drawImage;
		int 	x1, y1, x2, y2;

		// The image is scaled by roundDispScale/512 around the fixed centre (240, 120). For a 200
		// by 100 image at scale 256, dw is 100 and dh is 50, so it covers x 190 to 290 and y 95 to
		// 145; at scale 0 the destination rectangle has no size.
		drawImage = fightImage;
		int w = drawImage.getWidth(this);
		int h = drawImage.getHeight(this);

		int dw = w * roundDispScale / FIGHTDISPSCALEMAX;
		int dh = h * roundDispScale / FIGHTDISPSCALEMAX;
		x1 = FIGHTDISPX - (dw / 2);
		x2 = FIGHTDISPX + (dw / 2);
		y1 = FIGHTDISPY - (dh / 2);
		y2 = FIGHTDISPY + (dh / 2);


		// 描画
		g.drawImage(drawImage, x1, y1, x2, y2, 0, 0, w, h, this);
	}

	/*------------------------------------------------------------------------



		public int getPlayerPoint()
		Summary  :プレイヤーポイントを取得
		Arguments:
		Returns  :int
		Note	:
------------------------------------------------------------------------*/
	public int getPlayerPoint() {
		return playerPoint;
	}

	/*------------------------------------------------------------------------



		public void setPlayerPoint()
		Summary  :プレイヤーポイントを設定
		Arguments:
		Returns  :
		Note	:
------------------------------------------------------------------------*/
	public void setPlayerPoint(int point) {
		this.playerPoint = point;
	}

	/*------------------------------------------------------------------------



		public void addPlayerPoint(int addPoint)
		Summary  :プレイヤーポイントを加算
		Arguments:int addPoint 加算するポイント，
		Returns  :
		Note	:
------------------------------------------------------------------------*/
	public void addPlayerPoint (int addPoint) {
		// Points have a floor of -QUALIFY*8/10, which is -8000, but no ceiling. For example, 500
		// minus 1200 gives -700, while -7500 minus 1200 stops at -8000.
		this.playerPoint += addPoint;
		if (this.playerPoint < -QUALIFY *8/10) {
			this.playerPoint = -QUALIFY *8/10 ;
			}
	}

	/*------------------------------------------------------------------------



		public void decPlayerPoint(long nowTime)
		Summary  :経過時間分プレイヤーポイントを減算
		Arguments:long nowTime 現在時刻
		Returns  :
		Note	:前回の減算時刻からの経過ミリ秒を引く
------------------------------------------------------------------------*/
	public void decPlayerPoint (long nowTime) {
		// Subtracts one point per millisecond since the last call and moves the clock to nowTime,
		// so calling it every frame drains 1000 points per second.
		int decPoint = (int)(nowTime - playerDecLastTime);
		this.addPlayerPoint(-decPoint);
		playerDecLastTime = nowTime;
	}

	/*------------------------------------------------------------------------



		public void exitBonusStage()
		Summary  :ボーナスステージ終了
		Arguments:
		Returns  :
		Note	:
------------------------------------------------------------------------*/
	public void exitBonusStage() {
		// 	メインループへ処理変更
		gameData.setModeSelect(CONTINUEGAME);
		// The mode is set and the game data saved, in that order, before exitScene hands over to
		// the player select scene.
		gameData.saveGameData();
		exitScene(PLAYERSELECT);
	}

	/*------------------------------------------------------------------------



		public void getNewEnemy()
		Summary  :次の敵をセット
		Arguments:
		Returns  :
		Note	:ボスリストから倒したボスを除いた 残ボスから次の敵をセット
------------------------------------------------------------------------*/
	public void getNewEnemy() {
		// Picks a uniformly random index from 0 to size-1 of gameData's enemy list, stores that ID
		// as the enemy and saves. An empty list makes elementAt throw, and the elements must be
		// Integer objects for the cast.
		Vector	enemyList;
		int enemy_id;
		// 倒したボスIDリストの取得
		enemyList = gameData.getEnemyList();
		// 新しく倒すボス決定
		int loop = (int)(Math.random() * enemyList.size());
		enemy_id = ((Integer) enemyList.elementAt(loop)).intValue();
		gameData.setEnemy(enemy_id);
		gameData.saveGameData();
	}

	/*------------------------------------------------------------------------



		private boolean countResult(Graphics g, long nowTime)
		Summary  :リザルトをカウント
		Arguments: g	Graphics
		Returns  : boolean true カウント終了
		Note	:
------------------------------------------------------------------------*/

	private boolean countResult(Graphics g, long nowTime) {

		// Called once per frame in RESULTSTEP, with secSelNo carrying the stage across calls.
		// stepTime is half the milliseconds since lastTime, so each counter climbs by one per 2 ms
		// of frame time.
		int stepTime;
		// Local copies take a snapshot of the fields; TIMEADD later lowers this.gameTime, while
		// MINCOUNT keeps using the snapshot.
		long gameTime = this.gameTime;
		int answer = answerNum;
		int wrong = wrongNum;

		// A lastTime of -1, left by setResultStep, makes the first call count from zero.
		if (this.lastTime == -1) this.lastTime = nowTime;
		stepTime = (int)(nowTime - this.lastTime) / 2;
		// くるくる変わるスコア表示の描画は毎回この
		// countResult()の中で行っている

		switch ( secSelNo ) {
			// Falls through into MINCOUNT so that counting starts on the same frame.
			case RESULTDISP_INIT:
				// 表示用カウンタリセット
				tempMin = 0;
				tempAns = 0;
				tempWron = 0;
				tempRate = 0;
				tempMin2 = 0;
				tempAns2 = 0;
				tempRate2 = 0;
				secSelNo ++;

			case MINCOUNT:
				// 実績値まで累積する
				tempMin += stepTime;
				this.lastTime = nowTime;
				soundManager.play(SND_SELECT);
				// The target is answers per minute, answer*60 divided by the seconds played; for
				// example 45 answers with 0 seconds left give 45*60/30 = 90. When no second has
				// elapsed the divisor would be zero, so the figure is fixed at 0.
				if ( gameTime == GAMETIMEMAX ) {	//経過時間0のときは0にリセット
					tempMin = 0;
					secSelNo++;
				} else if ( tempMin >= ((answer * 60) / (GAMETIMEMAX - gameTime)) ) {
					tempMin = (answer * 60) / (GAMETIMEMAX - (int)gameTime );
					secSelNo++;
				}
				break;

			// Counts up to the number of correct keys, and in the next stage to the wrong ones,
			// playing the select sound on every frame.
			case ANSWERCOUNT:
				// 実績値まで累積する
				tempAns += stepTime;
				this.lastTime = nowTime;
				soundManager.play(SND_SELECT);
				if ( tempAns >= answer ) {
					tempAns = answer;
					secSelNo++;
				}
				break;
			case WRONGCOUNT:
				// 実績値まで累積する
				tempWron += stepTime;
				this.lastTime = nowTime;
				soundManager.play(SND_SELECT);
				if ( tempWron >= wrong ) {
					tempWron = wrong;
					secSelNo++;
				}
				break;

			case RATECOUNT:
				// 実績値まで累積する
				tempRate += stepTime;
				this.lastTime = nowTime;
				// Accuracy is the integer percent of correct presses; for example 45 right and 5
				// wrong give 4500/50 = 90. With no presses at all it is shown as 0 so that no
				// division by zero happens.
				if (( answer+wrong) == 0 ) {
					soundManager.play(SND_SELECT);
					tempRate = 0;
					secSelNo++;
					this.lastTime = nowTime;
				} else {
					if ( tempRate >= ((answer * 100)/(answer + wrong)) ) {
						soundManager.play(SND_SELECT);
						tempRate = (answer * 100)/(answer + wrong);
						secSelNo++;
						this.lastTime = nowTime;
					}
				}
				break;

			// A one-frame pause that copies the finished per-minute figure into tempMin2 for the
			// paying-out stage.
			case WAITADD:
				secSelNo++;
				this.lastTime = nowTime;
				tempMin2 = tempMin;
				break;

			case MINADD:
				// スコア加算用数値表示
				soundManager.play(SND_SELECT);
				// tempMin2 counts down by stepTime, and each counted unit pays SPEEDBONUS. On the
				// frame it goes below zero, the overshoot is taken off stepTime2, so the total
				// paid is exactly 100 times tempMin; for example, with 10 left and a step of 14,
				// 10 units pay 1000 and the count stops at 0.
				tempMin2 -= stepTime;
				int stepTime2 = stepTime;
				this.lastTime = nowTime;
				if ( tempMin2 <= 0 ) {
					// 0を下回る＝減算終了の処理
					stepTime2 = stepTime2 + tempMin2;
					tempMin2 = 0;
					gameData.scoreAdd(SPEEDBONUS*stepTime2);

					// With no time left the count goes straight to COUNTLAST and no time or clear
					// bonus is paid; otherwise TIMEADD converts the remaining seconds.
					if ( this.gameTime <= 0 ) {
						//リザルト描画
						drawResult(g);
						if ( this.getPlayerPoint() < QUALIFY ) {
							//未達成処理
							secSelNo = COUNTLAST ;
						} else {
							//達成時処理
							secSelNo = COUNTLAST ;
						}
					} else {
						secSelNo = TIMEADD;
					}
				} else {
					gameData.scoreAdd(SPEEDBONUS*stepTime2);
				}
				break;

			case TIMEADD:
				// Converts the remaining seconds into score one frame at a time: ten seconds for
				// 2000 points while at least ten remain, then single seconds for 200 each, then
				// ROUNDCLEARBONUS once the time reaches 0. For example, 23 seconds pay 2000, 2000,
				// then 200 three times, then 50000.
				soundManager.play(SND_SELECT);
				// 残り時間をスコアに加算
				if ( this.gameTime < 10 ) {
					if ( this.gameTime < 1 ) {
						// 数字スコア加算
						gameData.scoreAdd(ROUNDCLEARBONUS);
						this.gameTime = 0;
						this.lastTime = nowTime ;
						secSelNo = COUNTLAST ;
					} else {
						this.gameTime --;
						gameData.scoreAdd(TIMEBONUS);
					}
				} else {
					this.gameTime -= 10;
					gameData.scoreAdd(TIMEBONUS*10);
				}
			break;

			case COUNTLAST:
				// Waits until stepTime exceeds 2000, which is more than 4000 ms of real time
				// because stepTime is halved, then returns true to doit.
				if ( stepTime > 2000 ) {
					drawResult(g);
					return(true);
				}
				break;

			}

		// The result is redrawn on every frame so the counters are seen changing as they climb.
		drawResult(g);
		return(false);
	}

	/*------------------------------------------------------------------------



		private void drawResult(Graphics g)
		Summary  :リザルト表示
		Arguments: g	Graphics
		Returns  :
		Note	:
------------------------------------------------------------------------*/

	private void drawResult(Graphics g) {
		// Draws the result image and five right-aligned numbers: answers per minute, correct
		// count, wrong count, accuracy, and the total score from gameData. The per-minute and
		// accuracy rows show 0 under the same zero-divisor conditions that countResult uses.
		long gameTime = this.gameTime;
		int answer = answerNum;
		int wrong = wrongNum;

		// リザルトイメージの位置設定
		int resultLeft = RESULTX;
		int resultTop  = RESULTY;
		//画像表示
		g.drawImage(resultImage, resultLeft, resultTop, this);

		// 数字の位置設定
		if (gameTime == GAMETIMEMAX) {
			drawNum(g, 0, 422, RESULTY +  0);
			} else {
			drawNum(g, this.tempMin, 422, RESULTY + 0);
			}
		drawNum(g, this.tempAns, 422, RESULTY + 50);
		drawNum(g, this.tempWron, 422, RESULTY + 93);
		if ((answer + wrong) == 0) {
			drawNum(g, 0, 390, RESULTY + 137);
			} else {
			drawNum(g, this.tempRate, 390, RESULTY + 137);
			}
		drawNum(g, gameData.getGameScore(), 422, RESULTY + 180);

	}

	/*------------------------------------------------------------------------



		private void drawNum(Graphics g, int number, int numX, int numY)
		Summary  :数値表示
		Arguments: g	Graphics
					number	表示数値
					numX	数値表示位置x
					numY	数値表示位置y

		Returns  :
		Note	:
------------------------------------------------------------------------*/
	//数値表示
	private void drawNum(Graphics g, int number, int numX, int numY) {

		int	w;
		int h;
		int wOrg;
		int sX;
		int sY;
		int eX;
		int eY;
		int timeWork;

		// numImage holds the ten digit glyphs side by side, so each glyph is one tenth of its
		// width and digit d is cut from x = w*d. Digits are drawn right to left, starting 64
		// pixels right of numX and stepping 32 left; for 90, the 0 lands at numX+64 and the 9 at
		// numX+32. The do-while draws a single 0 for zero.
		wOrg = this.numImage.getWidth(this) / 10;
		w = wOrg;
		h = this.numImage.getHeight(this);

		timeWork = number;
		// 右揃えの位置から表示する位置の起動に補正
		numX +=    64;
		do {
		int digit = timeWork % 10 ;
			sX = w * digit;
			sY = 0;
			eX = w * (digit + 1) - 1;
			eY = h - 1;
			g.drawImage(this.numImage, numX,			 numY,		numX+w-1, numY+h-1,
						sX,	sY,	eX, eY, this);
			timeWork /= 10;
			numX -= 32;
		} while (timeWork > 0);
	}

	/*------------------------------------------------------------------------



		public void setQAString()
		Summary  :問題文をセット
		Arguments:
		Returns  :
		Note: String qString;		// 文字列
------------------------------------------------------------------------*/
	public void setQAString() {
		// Appends 100 random digits to whatever qString holds and resets aStringIndex to 0, so
		// callers must first trim the string to the part still to be typed. It also moves both
		// point clocks to Effect.thisTime, the current frame's time.
		aStringIndex = 0;
		for (int i = 0; i < QLENGTH; i++) {
			int digit = (int)(Math.random() * 10);
			qString = qString + digit;
		}
		aNextChar = getNextChar();

		playerLastTime = Effect.thisTime;
		playerDecLastTime = Effect.thisTime;
	}

	/*------------------------------------------------------------------------



		public int getNextChar()
		Summary  :次の文字を返す
		Arguments:
		Returns  : int 次の文字
		Note:	qString aStringIndexから次にタイピングすべき文字を返す
------------------------------------------------------------------------*/
	public int getNextChar() {
		// Returns the character code, not the digit value; for example '5' gives 53.
		return qString.charAt(aStringIndex);
	}

	/*------------------------------------------------------------------------



		private int getStringFontLength(Graphics g, String str, Font f)
		Summary  :文字列フォントの描画用サイズを返す
		Arguments: g	Graphics
					str	文字列
					f	フォント
		Returns  : int 文字列フォントの描画用サイズ
		Note:
------------------------------------------------------------------------*/
	private int getStringFontLength(Graphics g, String str, Font f) {
		// Width in pixels of str when drawn in font f with this graphics context.
		FontMetrics fm = g.getFontMetrics(f);
		return fm.stringWidth(str);
	}

	/*------------------------------------------------------------------------



		private void drawQuestion(Graphics g)
		Summary  :問題表示
		Arguments: g	Graphics
		Returns  :
		Note:
------------------------------------------------------------------------*/
	private void drawQuestion(Graphics g) {
		if ( step != PLAYSTEP ) return;	// プレイ中以外は表示しない

		int windowX,	 windowY;
		int askWindowX,  askWindowY;
		int answerPosY;

		// The window is centred on x = 240 and moved down in rows of 140 pixels by gameData's
		// window position; for example position 2 gives y = 72 + 280 = 352.
		windowX = 240 - qwinImage.getWidth(this)/2;
		windowY = QWINPOSYORG + (gameData.getWindowPosition()) * QWINPOSYDY;

		askWindowX	= windowX;
		askWindowY	= windowY ;
		answerPosY	= askWindowY + QSTRINGDY;

		// 5文字分の幅で中央揃え
		String qSub = qString.substring(aStringIndex, aStringIndex + 5);
		// Centring uses the width of the next five digits in questionFont. checkTypeKey always
		// leaves more than ten digits after aStringIndex, so the substring calls here and in
		// divideString stay in range.
		int qlength = getStringFontLength(g, qSub, questionFont);
		qStringX = 240 - qlength/2;
		divideString(g, qStringX);

		// QWIN表示
		g.drawImage(qwinImage,
					askWindowX,					// 原点X
					askWindowY,					// 原点Y
					this);

		// 次入力文字表示
		g.setColor(Color.yellow);
		g.setFont(strongFont);
		// The next digit is drawn larger in yellow, then the following seven in white just to its
		// right.
		if (aStringTF[0] != null)
			g.drawString(aStringTF[0], aStringXTF[0] , answerPosY);
		g.setColor(Color.white);
		g.setFont(answerFont);
		if (aStringTF[1] != null)
			g.drawString(aStringTF[1], aStringXTF[1] , answerPosY);

	}

	/**
	 * Splits the visible text into the next digit and the seven after it, and places the second
	 * part right after the first, measured in strongFont, the font the first part is drawn in.
	 */
	private void divideString(Graphics g, int startX) {
		aStringTF[0] = qString.substring(aStringIndex, aStringIndex+1);
		aStringTF[1] = qString.substring(aStringIndex+1, aStringIndex+8);
		aStringXTF[0] = startX;
		aStringXTF[1] = aStringXTF[0] + getStringFontLength(g, aStringTF[0], strongFont);
	}

	/*------------------------------------------------------------------------



		public void countDownTime(Graphics g, long nowTime)
		Summary  :残り時間の計算
		Arguments: Graphics 以外、演出用フィールド
		Returns  :
		Note:
------------------------------------------------------------------------*/

	public void countDownTime(Graphics g, long nowTime) {
		// Seconds left are 30 minus the whole seconds since beginTime, so the value drops at each
		// full second. It first goes negative 31 seconds in, where it is clamped to 0 and the
		// result step starts.
		gameTime = GAMETIMEMAX
					- (int)((nowTime - this.beginTime) /1000) ;
		if ( gameTime != lastGameTime ) {
			lastGameTime = gameTime;
			}
		if ( gameTime < 0 ) {
			gameTime = 0;
			setResultStep();
			}
		// 表示
		drawTimeBar(g);
	}

	/*------------------------------------------------------------------------



		private void drawTimeBar(Graphics g)
		Summary  :時間バー表示
		Notes	:ゲームアクション中専用
------------------------------------------------------------------------*/

	private void drawTimeBar(Graphics g) {
		// 時間バー：色を変えて1本しか書かない

		g.setColor(Color.yellow);
		// Bar width is proportional to the whole seconds left; for example 15 seconds give
		// 515*15/30 = 257 pixels, and 0 gives an empty bar.
		g.fillRect(TIMEBAR_X,
				   TIMEBAR_Y,
				   TIMEBAR_W * (int)gameTime/GAMETIMEMAX,
				   20);
		}


	// ゲームリザルト&リトライの画面に変更
	private void setResultStep() {
		// A lastTime of -1 tells countResult to start timing on its first frame; clearing the lit
		// key and secSelNo prepares the result count from its first stage.
		lastTime = -1;					// カウンタリセット
		setKeyImage(NOIMAGE);
		secSelNo = 0;
		step = RESULTSTEP;
	}

	/*------------------------------------------------------------------------



		public void checkMouse(Point point, boolean press)
		Summary  :マウスイベント
		Arguments: Point point, boolean press
		Returns  :
		Note	:
------------------------------------------------------------------------*/

	public void checkMouse(Point point, boolean press) {
		// マウスイベント
	}

	/*------------------------------------------------------------------------



		public void checkKey(int code, boolean press)
		Summary  :キーボードイベント
		Arguments: int code, boolean press
		Returns  :
		Note	:
------------------------------------------------------------------------*/

	public void checkKey(int code, boolean press) {
		// Releases are ignored except Escape, which leaves the stage at any step. Presses count
		// only during PLAYSTEP, where every press, including Escape or a non-digit key, goes to
		// checkTypeKey and is scored, using Effect.thisTime, the time of the last drawn frame.
		if (press == false) { // キーを離したときはESCのみ処理
			if(code == KeyEvent.VK_ESCAPE)
				exitBonusStage();
			return;
			}

	// 	ゲーム中の入力はkeyONのみ
		//　ユーザーイベント

		long thisTime = Effect.thisTime;

		switch ( step ) {
			case PLAYSTEP:
			checkTypeKey(code, thisTime);
			break;
			}
	}

	/*------------------------------------------------------------------------



		public int checkTypeKey(int key, long nowTime)
		Summary  :ハードキーがタイピングされた場合
		Arguments: int key, long nowTime
		Returns  :int 判定結果 RIGHT, RIGHTONE, WRONG
		Note: qString StringIndexで示される文字列を判別しaStringIndexをインクリメントする
------------------------------------------------------------------------*/

	public int checkTypeKey (int key, long nowTime) {
		// A mismatch costs 1200 points, subject to the -8000 floor, and adds a wrong answer.
		// aStringIndex does not move, so the same digit is asked again. The comparison uses the
		// raw key code, which equals '0' to '9' for the main keyboard digit keys.
		if (qString == null) {
			return WRONG;
			}
		if (aNextChar != key) {
			this.addPlayerPoint(-GAMEPOINTBASE);
			soundManager.play(SND_NOHIT2);
			wrongNum += 1;
			return WRONG;
			}
		soundManager.play(SND_HITP2);
		// Called before the cursor advances, so it lights the key after the one just typed.
		setKeyImage(qString.charAt(aStringIndex + 1));
		answerNum += 1;
	// ポイント加算
		int addPoint = GAMEPOINTBASE ;
		// A correct key earns 1200 minus the milliseconds since the previous correct key, never
		// below 0, while decPlayerPoint drains one point per millisecond, so the net gain per key
		// is about 1200 - 2t. A key every 400 ms nets about 400, and keys more than 600 ms apart
		// lose ground.
		int tikuPoint = (int)(nowTime - playerLastTime);
		addPoint -= tikuPoint;
		if (addPoint < 0) addPoint = 0;
		this.addPlayerPoint(addPoint);
		playerLastTime = nowTime;

		aStringIndex++;
		// When only ten digits remain after aStringIndex, that untyped tail is kept, moved to
		// index 0 and extended by 100 new digits; for example, in a 100-digit string this happens
		// at index 90 and leaves 110 digits.
		if (aStringIndex == qString.length()-10) {
			qString = qString.substring(aStringIndex);
			aStringIndex = 0;
			setQAString();
			return RIGHT;
			}
		aNextChar = getNextChar();
		return RIGHTONE;
	}

	private long getThisTime() {
		return (long)(Effect.thisTime);
	}

	/*------------------------------------------------------------------------



		public static void main(String args[])
		Summary  :mainメソッド
		Arguments: String[] args

		Returns  :
		Note	:
------------------------------------------------------------------------*/
	public static void main(String args[]) {
		// 型定義、オブジェクト生成
		BOApp bApp;

		// 各ゲームコントローラ定義
		bApp = new BOApp();
		// The constructor has already picked the enemy, loaded the images and effects and started
		// the opening sound before execGame runs on the stored instance.
		instance = bApp;
		instance.execGame();

	}

}
