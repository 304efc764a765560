/*
 * Runs the character select scene: each frame, doit draws according to the current step, while
 * checkKey and checkMouse move the player-one cursor and confirm a choice. The constructor picks
 * the first step from the game mode stored in gameData. A new game starts at player select, a next
 * stage or an accepted continue starts at enemy select, and an asked continue starts at the
 * continue prompt. The helper objects share this instance and change its public step, cursorPos
 * and redraw flags: PSPlane moves on to the versus step, and PSContinue moves to enemy select or
 * exit.
 */
package unnamed;

import anim.Effect;
import anim.EffectCmdData;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Vector;

public class PSApp extends AppCanvas
{
    public static final int INITSTEP = 0;
    public static final int PLAYERSELECTSTEP = 1;
    public static final int ENEMYSELECTSTEP = 2;
    public static final int AIRPLANESTEP = 3;
    public static final int FLAGONSTEP = 4;
    public static final int BLACKOUTSTEP = 5;
    public static final int VSCHARSTEP = 6;
    public static final int CONTINUESTEP = 7;
    public static final int CONTWAITSTEP = 8;
    public static final int EXITSTEP = 9;

    public static final int PLAYER1 = 0;
    public static final int PLAYER2 = 1;
    public static final int PLAYERNUM = 2;

    public static final int STARTGAME = 0;
    public static final int LOADGAME = 1;
    public static final int NEXTSTAGE = 2;
    public static final int CONTGAME = 3;

    static final String SND_PLAYERSELECT = "sbb00000";
    static final String SND_SELECT = "sse00001";
    static final String SND_DECISION = "sse00002";

    /**
     * Hit boxes of the eight character faces, in two rows of four, indexed as column plus row
     * times four like cursorPos; e.g. index 6 is column 2, row 1, the box at (322,379).
     */
    public static final Rectangle[] characterArea = {
        new Rectangle(215,311,50,64),
        new Rectangle(268,311,50,64),
        new Rectangle(322,311,50,64),
        new Rectangle(375,311,50,64),
        new Rectangle(215,379,50,64),
        new Rectangle(268,379,50,64),
        new Rectangle(322,379,50,64),
        new Rectangle(375,379,50,64)
    };

    Image bgImage;

    public EffectCmdData effectData; 

    /**
     * When true, the versus steps flip the off-screen buffer once and then clear it; PSContinue
     * sets it again on every frame.
     */
    public boolean isOnceDraw = true;
    /**
     * Set by a cursor move or a choice so the select and enemy-select steps redraw on the next
     * frame; those steps draw nothing while it is false.
     */
    public boolean isReDraw = true;

    public PSCursor psCursor;
    public PSPlane psPlane;
    public PSVersus psVersus;
    public PSContinue psContinue ;
    /**
     * Cell index 0..7 per player, or -1 to hide the cursor, face and lit flag in PSCursor; only
     * PLAYER1 is moved by input.
     */
    public int[] cursorPos;
    /**
     * One of the STEP constants; PSPlane and PSContinue also change it.
     */
    public int step;

    private static PSApp ps;

    public PSApp () {
        super();

        cursorPos = new int[PLAYERNUM];

        // 静的画像のロード、セット
        bgImage = bitmapManager.getImage("bgimage.playerselect");

        // サウンドのロード
        soundManager.getSound(SND_SELECT); // カーソルの移動音
        soundManager.getSound(SND_DECISION); // 決定音

        // データのロード
        try{
            // エフェクトのデータ
            effectData = new EffectCmdData() ;
        } catch (Exception e) {
            // If the effect data cannot be built, the process ends with status -1, because
            // PSContinue reads its effects from it.
            System.err.println(e) ;
            System.exit(-1) ;
        }

        // クラスのインスタンス化
        psCursor = new PSCursor(this);
        psPlane =  new PSPlane(this);
        psVersus =  new PSVersus(this);
        psContinue =  new PSContinue(this);

        // A mode that matches no case leaves step at 0 (INITSTEP), which draws like player select
        // but takes no cursor input.
        switch(gameData.getModeSelect()){
        case GAMESTART :
            gameData.setStage(0) ;
            cursorPos[PLAYER1] = 0; // 初期設定
			cursorPos[PLAYER2] = 4; // 初期設定
            gameData.initSelectableChar();
            step = PLAYERSELECTSTEP;
			soundManager.play(SND_PLAYERSELECT); 
            break;
        case NEXTSTAGESELECT :
        case CONTINUEGAME :
			// -1 hides the cursor, face and lit flag, since the character is already chosen.
			cursorPos[PLAYER1] = -1; // 初期設定
			cursorPos[PLAYER2] = -1; // 初期設定
            step = ENEMYSELECTSTEP;
            break;
        case ASKCONT :
            step = CONTINUESTEP;
            psContinue.startplay();
           cursorPos[PLAYER1] = -1; // カーソルは非表示
           cursorPos[PLAYER2] = -1; // カーソルは非表示
            break;
        }
    }

    private void loadImage(){        
        // 静的画像のロード
        bgImage = bitmapManager.getImage("bgimage.playerselect");
    }

    // 現在ゲームがどのモードでスタートしているか返す
    public int getGameType(){
        return gameData.getModeSelect();
    }

	private void decision()
	{ // キャラクター決定
        // 効果音
        soundManager.play(SND_DECISION);
		
		// ScoreDataに保存
		gameData.setCharacter(cursorPos[PLAYER1]);
		// The enemy slot also gets the chosen character. In every mode but CONTINUEGAME, getNewEnemy
		// replaces it on the next frame.
		gameData.setEnemy(cursorPos[PLAYER1]);
        // Enemy select draws once and starts the flight on the next doit.
        step = ENEMYSELECTSTEP;
		isReDraw = true;
		// BGMを止める
		soundManager.stop(SND_PLAYERSELECT);
	}

	// 敵をランダムで選択
    public void getNewEnemy() {
		Vector enemyList = gameData.getEnemyList() ;
		int enemy;
		// Math.random() lies in [0,1), so the index is 0..size-1; e.g. size 3 and 0.7 give 2. The
		// list must not be empty, or elementAt(0) throws.
		enemy = ((Integer)enemyList.elementAt((int)(Math.random() * (enemyList.size()) ))).intValue() ;

		// ScoreDataに保存
		gameData.setEnemy(enemy);
		gameData.setNewGame(true);
		gameData.saveGameData();
    }

    void doit(Graphics g, long time) {
        // 新フレームに置けるタイマーの初期化
        Effect.thisTime = time;

        switch (step) {
        // キャラクターの絵を書いている段階
        case PLAYERSELECTSTEP:
			// player1だけ選択可能
        case INITSTEP:
            // Redraws only after a cursor move or a choice, so an idle screen is not repainted.
            if (isReDraw ) {
                isReDraw = false;
                drawBg(g) ;
                psCursor.doit(g, time) ;
                changeOffScreen();
            }
            break;

        // 敵を選択
        case ENEMYSELECTSTEP:
            if (isReDraw ) {
                isReDraw = false;
                drawBg(g) ;

				// In mode CONTINUEGAME the enemy already stored is kept and no new one is drawn.
				if(getGameType() != CONTINUEGAME){
					getNewEnemy();
				}

                // Starts the flight, then switches to AIRPLANESTEP, so this branch runs for a
                // single frame.
                psPlane.moveStart(time);
                step = AIRPLANESTEP;                
                psCursor.doit(g, time) ;
                changeOffScreen();
            }
            break;
        case AIRPLANESTEP:
        case FLAGONSTEP:
			// These steps repaint every frame because the plane moves and the flag blinks.
			g.drawImage(bgImage,0,0,this);
            psCursor.doit(g, time) ;
			psPlane.doit(g, time) ;
            changeOffScreen();
            break;


        case BLACKOUTSTEP:
        case VSCHARSTEP:
            psVersus.doit(g, time);
            // psVersus draws every frame, but the buffer is flipped only once until isOnceDraw is
            // set again.
            if (isOnceDraw) {
                isOnceDraw = false;
                changeOffScreen();
            }
            break;

        // Both continue steps are drawn by PSContinue, which decides the next step.
        case CONTWAITSTEP:
        case CONTINUESTEP:
            psContinue.doit(g, time);
            changeOffScreen();
            break;

        case EXITSTEP:
            exitScene(TYPINGFIGHT);
            break;

		default:
        }
    }

    private void drawBg(Graphics g) {
        g.drawImage(bgImage,0,0,this);
    }

	public void checkKey(int keycode, boolean isPressed)
	{
		// リリース時は制御しない
		if(isPressed){
			return;
		}

		// 中断はESCキー
		if(keycode == KeyEvent.VK_ESCAPE){
            // Escape leaves for game select from any step.
            exitScene(GAMESELECT);
            return;
        }

        // Space accepts the continue. The mode becomes CONTINUEGAME so that enemy select keeps the stored
        // enemy. The step is no longer PLAYERSELECTSTEP afterwards, so the cursor code below is
        // skipped.
        if(step == CONTINUESTEP && keycode==KeyEvent.VK_SPACE){
			step = CONTWAITSTEP;
			gameData.scoreInc();
			gameData.setModeSelect(CONTINUEGAME);
			gameData.saveGameData();
        }

		int x, y;
		if (step == PLAYERSELECTSTEP) {
			// Splits the index into a column 0..3 and a row 0..1.
			x = cursorPos[PLAYER1] % 4;
			y = cursorPos[PLAYER1] / 4;
			switch(keycode){
			case KeyEvent.VK_LEFT:
				soundManager.play(SND_SELECT);
				// Adding 3 and then taking mod 4 moves one column left with wrap: column 0 goes to
				// 3, and column 2 goes to 1.
				x += 3;
				break;
			case KeyEvent.VK_RIGHT:
				soundManager.play(SND_SELECT);
				x ++;
				break;
			case KeyEvent.VK_UP:
			case KeyEvent.VK_DOWN:
				soundManager.play(SND_SELECT);
				// With only two rows, either arrow flips the row once the mod 2 below is applied.
				y ++;
				break;
			case KeyEvent.VK_ENTER:
			case KeyEvent.VK_SPACE:
				decision();
				return;
			default:
				// Any other key changes nothing and plays no sound.
				return;
			}
			x %= 4;
			y %= 2;
			cursorPos[PLAYER1] = x + y * 4;
			isReDraw = true;
		}
    }

	/**
     * マウスが移動された場合の処理。
     * @param pos マウスのポジション
     * @param isPressed マウスのボタンが押されいる場合は true。
     */
    public void checkMouse( Point pos, boolean isPressed){
        if (step == PLAYERSELECTSTEP){
			int i;
            // Linear search for the first box that holds the point; i equals the length when none
            // does, and the event is then ignored.
            for (i = 0; i < characterArea.length && !characterArea[i].contains(pos); i++) ;
			if(i == characterArea.length) return;
			if(isPressed){ // クリックされた場合
				cursorPos[PLAYER1] = i;
				decision();
				return;
		    }
			// A hover plays the sound and redraws only when the pointer enters a different box.
			if(cursorPos[PLAYER1] != i){
				// SE
				soundManager.play(SND_SELECT);
			    cursorPos[PLAYER1] = i ;
				isReDraw = true;
		    }
        }
    }

	public static void main(String[] args)
	{
		ps = new PSApp();
		ps.execGame();
	}
}
