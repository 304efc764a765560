/*
 * Runs the ranking screen. It loads the top-five scores, names, flags and averages from gameData.
 * If the last game asked for a ranking check, it inserts the new score and lets the player type a
 * name of up to three letters or digits. Each doit frame draws the background, the five rows with
 * the new row blinking, and a password; with no new entry, the screen also ends after a timeout.
 * Enter, Space, Escape or a click reach setDataExit, which stores a new entry, saves, and picks
 * the next scene.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.io.Serializable;

public class RKApp extends AppCanvas implements Serializable, Cloneable {	
	//  定数定義
	final private static String RESNAME = "bgimage.SRK";
	private static final String SNAME_RANK = "SRK00000";

	// ランキング用の文字列群
	private static final int RANKING = 0;
	private static final String[]Rank= {"1st","2nd","3rd","4th","5th","6th","7th","8th","9th","10th"};

	// 座標定数
	private static final int RANKPOSX    =400;
	private static final int SCOREPOSX   =520;
	private static final int NAMEPOSX    =595;
	private static final int PASSWORDX   =381;
	private static final int PASSWORDY   =436;
	private static final int MESSAGEPOSY =124;
	private static final int NEXTPLUSY= 36;

	//  フォント設定
	private static final Font dispFont =
	  new Font("Courier", Font.BOLD, 22);

	// 画面表示時間
	static final int    TIMEOUTCOUNT =20000;

	//  インスタンス変数
	private Image bgImage;
	private boolean isOnceDraw;
	private int[] score;
	private String[] pName;
	private boolean[] dRank;
	private int[] pAvr;
	/**
	 * Pixel width of "APC" in dispFont; names are drawn this far left of NAMEPOSX, the same offset
	 * drawMessage computes.
	 */
	private int entNamePosx;
	/**
	 * Set when the typed name changes; doit clears it after drawNameEnt.
	 */
	private boolean dataIn;
	/**
	 * Row 0 to 4 taken by the new score, or -1 when there is no new entry.
	 */
	private int rankIn;
	/**
	 * Name typed so far, at most three characters.
	 */
	private String dStr;
	private int userScore;
	private String userName;
	private int userAvr;
	private long lastTime;
	/**
	 * Set by checkKey and consumed by doit to restart the timeout.
	 */
	private boolean isAnyKey;
	private boolean checkGameEnd;  //  エンディング後のランキング表示フラッグ
	private boolean escflag = false;
	private boolean endingFlag;  //  エンディング関連追加
	private static RKApp rc;

	public RKApp() {
		isOnceDraw = true;
	    // These arrays are replaced by gameData's arrays in init.
	    score  = new int[5];
    	pName  = new String[5];
		dRank  = new boolean[5];
		pAvr   = new int[5];
		isAnyKey = false;
		
		// init must run before loadImage, since it sets checkGameEnd, which picks the background.
		init();
		loadImage();
		soundManager.play(SNAME_RANK);
	}

	/**
	 * Background 0 after a game with a ranking check, background 1 otherwise.
	 */
	private void loadImage() {
		//  リソース初期化
		if (checkGameEnd)
		  bgImage = bitmapManager.getImage(RESNAME + 0);
		else
		  bgImage = bitmapManager.getImage(RESNAME + 1);
	}
	
	// paint API
	protected void doit (Graphics g, long time) {
			// The first frame starts the timeout clock.
			if (lastTime == -1)
				lastTime = time;
			
			// キー入力があればタイムアウトを延長
			if (isAnyKey) {
				isAnyKey = false;
				lastTime = time;
			}
			// The timeout ends the screen only when there is no new entry; while a name is
			// pending, the player must press a key or click to leave.
			if ((time - lastTime) > TIMEOUTCOUNT && rankIn == -1) {
				setDataExit();
			}
			// Without a ranking check, searchRank then shows the password of the first rank not
			// yet flagged.
			g.drawImage (bgImage, 0, 0, this);
			// パスワード読み出し（次利用可能なランクへのアクセス）
			if (!checkGameEnd)
			  searchRank(g);
	
			// パスワード表示
			if ((rankIn != -1) && (rankIn < 5)) {
				drawPassword(g);
			}
			// 各種データの表示
			drawMessage(g, time);
			// 画面更新
			changeOffScreen();
		// drawNameEnt also copies the typed name into pName, so later frames draw it through
		// drawMessage.
		if (dataIn) {
			dataIn = false;
			drawNameEnt(g);
		}
	}
	
	private void init() {
    	score  = gameData.getEntryScore();
    	pName  = gameData.getEntryName();
		dRank  = gameData.getEntryRank();
	    pAvr   = gameData.getEntryAvr();
	    userAvr = gameData.getGameAvr();
		entNamePosx = getFontMetrics(dispFont).stringWidth("APC");
        userName = "";  dStr = "";
		lastTime = -1;
		endingFlag = false;
		// Values 1 and 2 both insert the score, and 2 also leads to the ending movie on exit. The
		// value is reset to 0 and saved at once, so the insertion happens only for this screen.
		if (gameData.getRankin() == 1) {
			checkGameEnd = true;
			rankIn = checkScore();
		} else if (gameData.getRankin() == 2) {  //  エンディング用（ランキング行く前にエンディングがある）
			checkGameEnd = true;
			endingFlag = true;
			rankIn = checkScore();
		} else {
			checkGameEnd = false;
			rankIn = -1;
		}
		gameData.setRankin(0);
		gameData.saveGameData();
}
// 未登録の最初のランクのパスワードを表示
private void searchRank(Graphics g) {
	// The first rank whose flag is false gives the password; nothing is drawn when all five are
	// flagged.
	for(int i=0; i<dRank.length;i++){
		if (!dRank[i]) {
			g.drawString(gameData.scorePassword(i).toUpperCase(), PASSWORDX, PASSWORDY);
			return;
		}
	}
}
private int checkScore() {
	userScore = gameData.getGameScore();
	// Scores are expected in descending order. A strictly greater score takes the first slot it
	// beats, so a tie stays below the existing entry, and -1 means it beat none.
	for (int i = 0; i < score.length; i++) {
		if (userScore > score[i]) {
			rankChange(userScore, i);
			return i;
		}
	}
	return -1;
}
private void rankChange(int nScore, int ind) {
    int prevScore = nScore;  String  prevName = "";  boolean prevRank = false;
    int prevAvr = userAvr;
    // Each row from ind down takes the values of the row above, and the last row falls off. With
    // 900,700,500,300,100 and a new 600, ind is 2 and the scores become 900,700,600,500,300, with
    // the new row given an empty name and a false flag.
    for (int i = ind; i < score.length; i++) {
    	int oldScore = score[ i ];    	score[ i ] = prevScore;    	prevScore = oldScore;
    	String oldName = pName[ i ]; pName[ i ] = prevName;    	prevName = oldName;
		boolean oldRank = dRank[ i ];dRank[ i ] = prevRank;    	prevRank = oldRank;
		int oldAvr = pAvr[ i ]; pAvr[ i ] = prevAvr;   prevAvr = oldAvr;
   	}
   	score[ ind ] = nScore;
   	pName[ ind ] = "";
   	dRank[ ind ] = false;
   	pAvr[ ind  ] = userAvr;
}
// 本体
private void drawMessage(Graphics g, long time) {
	for (int i = 0; i < 5 ; i++) {
		g.setColor(Color.yellow);
		g.setFont(dispFont);
		if (i == rankIn) {
			// The new row shows red for 200 of every 500 time units and white for the rest.
			if (time % 500 >= 300) {
				g.setColor(Color.red);
			} else {
				g.setColor(Color.white);
			}
		}
		// Rank labels and scores are right-aligned by subtracting their text width from RANKPOSX
		// and SCOREPOSX; rows are 36 apart, starting at 124.
		g.drawString(Rank[ i  ],				//タイトル
		  RANKPOSX  - getFontMetrics(dispFont).stringWidth(Rank[ i ]),
		  MESSAGEPOSY + i * NEXTPLUSY);
		g.drawString(String.valueOf(score[ i  ]),	//スコア
		  SCOREPOSX - getFontMetrics(dispFont).stringWidth(String.valueOf(score[ i ])),
		  MESSAGEPOSY + i * NEXTPLUSY);
		g.drawString(pName[ i ].toUpperCase(),//名前
		  NAMEPOSX  - getFontMetrics(dispFont).stringWidth("APC"),
		  MESSAGEPOSY + i * NEXTPLUSY);
		g.setColor(Color.yellow);
	}
}

private void drawNameEnt(Graphics g) {
	pName[rankIn] = dStr;
	g.drawString(dStr.toUpperCase(),
			NAMEPOSX-entNamePosx, MESSAGEPOSY+rankIn*NEXTPLUSY);
}
// パスワード表示
private void drawPassword(Graphics g) {
	// With no name typed, the password ends in "TF2", the same default name that Enter stores.
	if (dStr.length() == 0) {  //  名前未記入時のメッセージ
		g.drawString(
		  gameData.scorePassword() + "TF2",
		  PASSWORDX , PASSWORDY);
	}
    else {
    	g.drawString(
          gameData.scorePassword() + dStr.toUpperCase(),
    	  PASSWORDX , PASSWORDY);
    }
}
//ゲームに戻る処理
private void setDataExit() {
	// Only a new entry is written back: pName takes userName, set by checkKey, before all arrays
	// go to gameData and are saved.
	if (rankIn != -1) {
		pName[rankIn] = userName;
		gameData.setEntryScore(score);
		gameData.setEntryName(pName);
		gameData.setUserName(userName);
		gameData.setEntryRank(dRank);
	    gameData.setEntryAvr(pAvr);
		gameData.saveGameData();
	}
	// endingFlag takes priority over escflag; Escape leads to game select, and any other exit
	// leads to the opening demo.
	if (endingFlag) {
		gameData.setNewGame(false);
		exitScene(ENDINGMOVIE);
	}
	else if (escflag == true) {
		escflag = false;
		exitScene(GAMESELECT);
	}else
		exitScene(OPENINGDEMO);
	}
// キー入力の処理
protected void checkKey(int vkey, boolean viPress) {
	switch (vkey) {
	case KeyEvent.VK_BACK_SPACE:
		// Backspace returns early, so it does not set isAnyKey.
		if (dStr.length() > 0 && viPress) {
			dStr = dStr.substring(0, dStr.length() - 1);
			dataIn = true;
			isOnceDraw = true;
		}
		return;
	// The fall-through is deliberate: escflag makes setDataExit call exitScene(GAMESELECT) unless
	// endingFlag takes priority.
	case KeyEvent.VK_ESCAPE:
		if (viPress)
		  escflag = true;
		//  以下エンターと同じ処理へ
	case KeyEvent.VK_ENTER:
	case KeyEvent.VK_SPACE:
		// A release skips the save, but break still reaches isAnyKey below.
		if (!viPress)  //  離した時は何もしない
		  break;
		userName = dStr;  //  （自動）名前未記入時の対応
		if (userName.length() == 0)
		  userName = "TF2";
		setDataExit();  //  とりあえずエンター/共通で扱う
		break;
	default:
		// With a new entry, other keys only edit the name and return. Without one, they leave the
		// switch and restart the timeout.
		if (rankIn != -1) {
			//  文字入力
			if (dStr.length() < 3 && viPress == true) {
				// VK_0 to VK_9 and VK_A to VK_Z share their codes with the ASCII characters, so
				// only digits and capital letters are accepted.
				if ((vkey >= '0' && vkey <= '9') ||
				  (vkey >= 'A' && vkey <= 'Z')) {
					dStr += (char)vkey;
					dataIn = true;
					isOnceDraw = true;
				}
			}
			return;
		}
	}
isAnyKey = true;
}
// マウスの処理
protected void checkMouse(Point mPos, boolean buttonOn) {
	// A click saves the typed name, as Enter does.
	if (buttonOn) {
		checkKey(KeyEvent.VK_ENTER, true);
	}
}

// スコア読み込み メインメソッド　テスト
public static void main(String args[]) {
	rc =new RKApp();
	rc.execGame();
	}
}
