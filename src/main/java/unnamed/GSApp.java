/*
 * Runs the game-select menu: a cursor over two columns of items (four in the first, two in the
 * second) is moved by arrow keys or the mouse, and Enter, Space or a click on the selected item
 * leaves for the matching scene. The cursor is a column/row pair, and row + column × 4 gives one
 * index that is used for the highlight image, the click area and nextScenes. doit paints only
 * after a change and also tracks idle time: any handled input sets isAnyKey, which resets
 * lastTime, and once more than TIMEOUTCOUNT time units pass without input the scene switches to
 * RANKING.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

public class GSApp extends AppCanvas {

	private boolean isOnceDraw = true;

	/** この値を超える時間、入力が無い場合、タイムアウトする */
	static final int TIMEOUTCOUNT = 20000;

	/**
	 * Indices 0-5 match cursor positions; entry 6 is an extra area drawn with items 2 and 3, and
	 * clicking it counts as item 2.
	 */
	static final Rectangle[] buttonArea =
	{
			//ケース０描画範囲
			new Rectangle (164,217,286,77),
			//ケース１描画範囲
			new Rectangle (207,302,286,77),
			//ケース２描画範囲
			new Rectangle (544,402,82,21),
			//ケース３描画範囲
			new Rectangle (544,424,82,21),
			//ケース４描画範囲
			new Rectangle (527,216,68,38),
			//ケース５描画範囲
			new Rectangle (527,267,68,38),
			//ケース６描画範囲
			new Rectangle (248,387,286,77)
	};

	/**
	 * @label BGM名
	 */
	static final String SNAME_GAMESELECT = "sbb00000";

	static final String SND_SELECT = "sse00001";

	static final String SND_DECISION = "sse00002";

	private static final String selectID = "gameselect.sp";

	/**
	 * Scene for each cursor index 0-5; items 2 and 3 both go to player selection and differ only
	 * in the state doCommand sets.
	 */
	private static final int[] nextScenes =
	{
			TYPINGLESSON,
			CARCRUSH,
			PLAYERSELECT,
			PLAYERSELECT,
			GAMECONFIG,
			EXITGAME
	};

	/**
	 * コマンドボタンの最大範囲
	 */
	private static final int COMMAND_MAX = 5;

	/**
	 * モード番号
	 */
	private static final int STORYMODEID = 6;

	/**
	 * Time of the last input, compared against the time doit receives; -1 means not yet set.
	 */
	public long lastTime;

	/**
	 * cursorXPos is 0 or 1 and cursorYPos 0-3 in column 0 but only 0-1 in column 1.
	 */
	public int cursorXPos = 0;
	public int cursorYPos = 0;

	/**
	 * Set by input handlers and consumed by doit to reset the idle timer.
	 */
	public boolean isAnyKey = false;

	Image bgImage;
	Image[] selectImage;

	public GSApp() {

		lastTime = -1;
		loadImage();
		soundManager.getSound(SND_SELECT);
		soundManager.getSound(SND_DECISION);
		soundManager.play(SNAME_GAMESELECT);

	}

	private void loadImage() {

		// Seven images, named selectID plus 0 to 6, one for each entry of buttonArea.
		selectImage = new Image[STORYMODEID + 1];
		bgImage = bitmapManager.getImage("bgimage.GameSelect");
		for (int i = 0; i < selectImage.length; i++) {
			selectImage[i] = bitmapManager.getImage(selectID + i);
		}
	}

	void doit(Graphics g, long time) {

		//初回は基準時刻を設定する
		if (lastTime == -1) {
			lastTime = time;
		}

		//キー入力を行い、操作時間に時間を設定し直す
		if (isAnyKey) {
			isAnyKey = false;
			lastTime = time;
		}
		if (isOnceDraw) {
			isOnceDraw = false;
			//ここに描画処理
			drawGameSelect(g);

			changeOffScreen();
		}

		//時間超過の場合、シーン遷移する
		if (time - lastTime > TIMEOUTCOUNT) {
			// A timeout can fire on any frame, even one with no redraw.
			exitScene(RANKING);
		}

	}

	private void drawGameSelect(Graphics g) {

		g.drawImage(bgImage, 0, 0, this);

		int cu = cursorYPos + cursorXPos * 4;

		g.drawImage(selectImage[cu], buttonArea[cu].x, buttonArea[cu].y, this);
		// Items 2 and 3 also light up the extra area 6.
		if (cu == 2 || cu == 3) {
			g.drawImage(selectImage[STORYMODEID], buttonArea[STORYMODEID].x, buttonArea[STORYMODEID].y, this);
		}

	}

	protected void checkKey(int code, boolean pressed) {

		// Only key releases count; unhandled keys return early so they neither reset the timer nor
		// redraw.
		if (pressed)
			return;

		switch (code) {
		case KeyEvent.VK_ENTER:
		case KeyEvent.VK_SPACE: {
			doCommand();
			break;
		}
		case KeyEvent.VK_LEFT:
		case KeyEvent.VK_RIGHT: {
			soundManager.play(SND_SELECT);
			// Toggles the column; entering column 1 from row 2 or 3 clamps to row 1, so index 3
			// becomes 5.
			cursorXPos ^= 1;
			if (cursorXPos == 1 && cursorYPos > 1)
				cursorYPos = 1;
			break;
		}
		case (KeyEvent.VK_UP): {
			soundManager.play(SND_SELECT);
			// Steps up with wraparound; in column 1 any row other than 0 becomes 1, so 0 goes to 3
			// and then to 1.
			cursorYPos = (cursorYPos + 4 - 1) % 4;
			if (cursorXPos == 1 && cursorYPos != 0)
				cursorYPos = 1;
			break;
		}
		case (KeyEvent.VK_DOWN): {
			soundManager.play(SND_SELECT);
			// Steps down with wraparound; in column 1, row 2 wraps back to 0.
			cursorYPos = ++cursorYPos % 4;
			if (cursorXPos == 1 && cursorYPos > 1)
				cursorYPos = 0;
			break;
		}
		default:
			return;
		}

		isAnyKey = true;
		isOnceDraw = true;

	}

	protected void checkMouse(Point crntMsPnt, boolean pressed) {

		//コマンドボタンがクリックされたか否か判定し、コマンド処理実行
		int i;
		for (i = 0; i < buttonArea.length; i++) {
			if (buttonArea[i].contains(crntMsPnt)) {
				break;
			}
		}
		if (i == buttonArea.length)
			return;

		if (i == buttonArea.length - 1)
			i = 2;

		//選択は変わったか
		if (i == cursorYPos + cursorXPos * 4) {
			// A press on the already selected item runs it; an event on another item only moves
			// the selection and redraws.
			if (pressed) {
				doCommand();
			}
		}
		else {
			//選択
			soundManager.play(SND_SELECT);

			isOnceDraw = true;

		}
		isAnyKey = true;

		//選択位置初期化
		cursorXPos = i / 4;
		// The cursor is set after any command runs; for example, i = 5 gives column 1, row 1.
		cursorYPos = i % 4;
	}

	public void doCommand() {

		int c = cursorYPos + cursorXPos * 4;
		// Ignores indices beyond the six entries of nextScenes.
		if (c > 5) return;
		soundManager.playWait(SND_DECISION);
		// A new game sets GAMESTART, zeroes the score and average, clears the name and saves
		// before leaving.
		if (c == 2) {
			//新規ゲーム設定
			setPlayerSelectState(GAMESTART);
			gameData.setGameScore(0);
			gameData.setGameAvr(0);
			gameData.setUserName("");
			gameData.saveGameData();
		}
		else if (c == 3) {

			// The start state depends on getNewGame; the score is then incremented, the name
			// cleared and the data saved.
			if (!gameData.getNewGame()) {
				setPlayerSelectState(GAMESTART);
			}
			else {
				setPlayerSelectState(CONTINUEGAME);
			}

			//スコアをインクリメントする
			gameData.scoreInc();

			gameData.setUserName("");

			gameData.saveGameData();
		}
		exitScene(nextScenes[c]);
		return;
	}

	private void setPlayerSelectState(int StartState) {

		gameData.setModeSelect(StartState);

	}

	private static GSApp instance;

	/**
	 * @param args
	 * @label ゲームエントリポイント
	 */
	public static void main(String[] args) {
		instance = new GSApp();
		instance.execGame();
	}

}
