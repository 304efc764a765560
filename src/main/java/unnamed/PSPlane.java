/*
 * Animates the flight to the newly drawn enemy and hands over to the versus screen. moveStart must
 * run first: it fixes the route from the last enemy's point to the new enemy's point, picks one of
 * eight sprite directions and resets the timer. Each doit then moves the plane and, once it has
 * landed and the plane sound has ended, blinks the enemy's flag while the country voice plays.
 * When both the blink time and the voice are done, doit sets PSApp's step to VSCHARSTEP.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;

public class PSPlane {

    private static final String RESNAME = "playerselect.plane0";
    private static final int PLANE = 0;
    private static final int SKIPPLANE = 300;
    private static final int PLANEBASEW = 32;
    private static final int PLANEBASEH = 32;
    private static final int MOVEMIN = 10;
    private static final int MOVEMAX = 30;

    /**
     * Landing points indexed by character, 0..11.
     */
    private static final Point chkPoint [] = {
        new Point(307,161),
		new Point(334,84),
		new Point(440,204),
		new Point(463,54),
		new Point(470,126),
		new Point(260,75),
		new Point(170,75),
		new Point(183,153),
		new Point(413,92),
		new Point(106,102),
		new Point(248,159),
		new Point(258,149) // boss
    };

	// 国ごとの音声の設定
	private static final String COUNTRYVOICE[] = {
		"SSE00004",
		"SSE00005",
		"SSE00007",
		"SSE00008",
		"SSE00009",
		"SSE00006",
		"SSE00010",
		"SSE00011"
	};

    private static final String SND_PLANE = "SSE00003";

	private static final int planeX = PLANEBASEW ; // 飛行機の横幅
	private static final int planeY = PLANEBASEH ; // 飛行機の縦幅

    private Image plane;
    private PSApp owner;
    private Dimension planeDim;
    private Point fromPt;
    private Point toPt;
	private int flagCount;
    private long lastTime;

    private double moveRatioX,
        moveRatioY;

    private int moveWay;
    private double tempMovex,
        tempMovey;

    private Graphics g;

	private static final int FLYTIME = 2000 ; // 飛行時間(ミリ秒)
	private static final int BLINKTIME = 2000 ; // 点滅時間
	private long planeLastTime ;

	// 飛ぶための設定
	private int movedx ;
	private int movedy ;

	private int moveStep ;

	// デモがおわったか
	private boolean moveDone ;

	// 位置を記憶しておくところ
	private int p_X ;
	private int p_Y ;

	private int flagno ;

    public PSPlane(PSApp owner) {
        this.owner = owner;
        tempMovex = 0;
        tempMovey = 0;
        moveRatioX = moveRatioY = 0;
        moveWay = 0;
		flagCount = -1;
        plane = owner.bitmapManager.getImage(RESNAME);
    }

    private void loadImage() {
        plane =owner.bitmapManager.getImage(RESNAME);
    }


    public void doit(Graphics g, long time) {
        moveRoute(time);

        // 点滅
        if (owner.gameData.getEnemy() < 8) {
			boolean d = true;
			if(moveStep == 1){
				d = flagCount/2 % 2 == 0;
			}
			owner.psCursor.drawFlagSub(g, owner.gameData.getEnemy(), d);
        }
        drawRoute(g, p_X, p_Y, moveWay);

		// PSApp calls this doit only in the plane steps, so this fires in the frame in which
		// moveRoute sets VSCHARSTEP.
		if(owner.step == PSApp.VSCHARSTEP){
			// VSいまからいきますの表示を始める
			owner.psVersus.startplay();
		}
    }

    public void moveStart(long pLTime) {
        this.planeLastTime = pLTime;
        owner.soundManager.play(SND_PLANE);
        fromPt = chkPoint[owner.gameData.getLastEnemy()];
        toPt   = chkPoint[owner.gameData.getEnemy()];
        setRouteSub(pLTime);
    }

    private void setRouteSub(long time) {

		// 飛行機が飛んでいく方向を修正
		movedx = toPt.x - fromPt.x ;
		movedy = toPt.y - fromPt.y ;

		// 位置の初期化
		p_X = fromPt.x ;
		p_Y = fromPt.y ;

		moveStep = 0 ; // ステップも0 flag点滅
		lastTime = time ;

		// とびさってく方向を決める
		double ft = Math.atan2(movedx, - movedy);

		int d =(int) (ft / Math.PI * 180);

		if (d < 0) {
			d += 360;
		}

		// 8 方向のとぶアニメーションを設定
		int way = ((d + 22) % 360) / 45;
		moveWay = way;
    }

    private void moveRoute(long time) {

		long totalTime = time - lastTime ;

		switch(moveStep){
		case 0:
			if (totalTime > FLYTIME) { // フラグ点滅はじめ
				// Clamping keeps the plane on the target once 2 s have passed.
				totalTime = FLYTIME ;
			}

			// Linear over FLYTIME; e.g. movedx 200 after 500 ms gives 200*500/2000 = 50.
			int dx = (int)(movedx * totalTime / FLYTIME) ;
			int dy = (int)(movedy * totalTime / FLYTIME) ;

			p_X = fromPt.x + dx ;
			p_Y = fromPt.y + dy ;

			if(totalTime >= FLYTIME){
				// The plane waits at the target until its sound has ended; the enemy's country
				// voice then starts the blink phase with a fresh timer.
				if(owner.soundManager.isDone(SND_PLANE)){
					flagno = owner.psCursor.getFlagNo(owner.gameData.getEnemy());
					owner.soundManager.play(COUNTRYVOICE[flagno]);
					moveStep++ ;
					flagCount = 0 ;
					lastTime = time ;
				}
			}
			break;

        // フラグが点滅している
		case 1:
			// Counts frames, not time, so the blink speed follows the frame rate.
			flagCount ++;
			// 2秒点滅したらつぎのステップへ
			if(totalTime > BLINKTIME){
				totalTime = BLINKTIME;
				// The step moves on only when 2 s of blinking have passed and the voice has ended.
				if(owner.soundManager.isDone(COUNTRYVOICE[flagno])){
					// 次のステップへ
					owner.step = PSApp.VSCHARSTEP;
				}
			}

			break;
		}
	}

	// アニメーションを描く
	private void drawRoute(Graphics g,int x, int y, int type)	{
		// Source cell type is one 32-pixel-wide frame of the plane sheet.
		g.drawImage(plane,
					x,
					y,
					x+planeX,
					y+planeY,
					PLANEBASEW * type,
					0,
					PLANEBASEW * (type + 1),
					PLANEBASEH,
					owner);
	}

}
