/*
 * Runs the settings screen: it draws a background, a three-way mode switch, a swappable panel,
 * slider knobs and key labels, and turns mouse and key events into changes on gameData and its
 * kana converter. Drawing happens only when isOnceDraw is set. It starts set, so the first frame
 * paints, and checkMouse sets it again whenever a handler reports a change. The handlers only
 * change state (dispMode, mainMode, smallMode, isConfirm, slider values), and the next doit call
 * paints the result. The Confirm button saves the game data before exitScene returns to
 * GAMESELECT; Escape and Cancel leave without calling saveGameData.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

public class GCApp extends AppCanvas {

	private boolean isOnceDraw = true;
	/**
	 * These constants index commandButtonArea, commandButtonPos and selectImage together, so each
	 * value 0 to 8 names one button. PANEL and SLIDER are used only as selectImage indices.
	 */
	public static final int CONFIRM = 0;
	public static final int CANCEL = 1;
	public static final int MODESETTING = 2;
	public static final int MODEVIEW1 = 3;
	public static final int MODEVIEW2 = 4;
	public static final int ROMAN = 5;
	public static final int HEBBON = 6;
	public static final int SMALLX = 7;
	public static final int SMALLL = 8;
	public static final int PANEL = 9;
	public static final int SLIDER = 10;

	//ボタンの描画範囲等
	private static final Rectangle[] commandButtonArea = { new Rectangle(551, 398, 76, 28), new Rectangle(551, 438, 76, 28),
			new Rectangle(177, 207, 68, 24), new Rectangle(252, 207, 68, 24), new Rectangle(327, 207, 68, 24),
			new Rectangle(41, 246, 68, 24), new Rectangle(125, 246, 68, 24), new Rectangle(209, 246, 68, 24),
			new Rectangle(293, 246, 68, 24) };

	/**
	 * Top-left corner where each command button image is drawn, in the same order as
	 * commandButtonArea, whose rectangles are used for hit testing.
	 */
	static final Point[] commandButtonPos = { new Point(541, 385), new Point(541, 427), new Point(169, 198), new Point(245, 198),
			new Point(320, 198), new Point(30, 235), new Point(109, 235), new Point(193, 235), new Point(277, 235) };
	/**
	 * The 26 key buttons of the setting panel; entry i is paired with customizeKana[i] both for
	 * drawing its label and for customizing on click, so the two arrays must keep the same length
	 * and order.
	 */
	public static final Rectangle[] buttonArea = { new Rectangle(40, 296, 48, 48), new Rectangle(89, 296, 48, 48),
			new Rectangle(138, 296, 48, 48), new Rectangle(187, 296, 48, 48), new Rectangle(239, 296, 48, 48),
			new Rectangle(291, 296, 48, 48), new Rectangle(340, 296, 48, 48), new Rectangle(389, 296, 48, 48),
			new Rectangle(438, 296, 48, 48), new Rectangle(40, 349, 48, 48), new Rectangle(89, 349, 48, 48),
			new Rectangle(138, 349, 48, 48), new Rectangle(187, 349, 48, 48), new Rectangle(291, 349, 48, 48),
			new Rectangle(340, 349, 48, 48), new Rectangle(389, 349, 48, 48), new Rectangle(438, 349, 48, 48),
			new Rectangle(40, 402, 48, 48), new Rectangle(89, 402, 48, 48), new Rectangle(138, 402, 48, 48),
			new Rectangle(187, 402, 48, 48), new Rectangle(236, 402, 48, 48), new Rectangle(291, 402, 48, 48),
			new Rectangle(340, 402, 48, 48), new Rectangle(389, 402, 48, 48), new Rectangle(438, 402, 48, 48) };
	/**
	 * Click areas for the three sliders: entries 0-2 set the question trend, 3-9 set the action
	 * frequency (0-6), and 10-12 set the window position (0-2).
	 */
	public static final Rectangle[] sliderArea = { new Rectangle(268, 98, 43, 29), new Rectangle(319, 98, 73, 29),
			new Rectangle(400, 98, 43, 29), new Rectangle(223, 156, 20, 29), new Rectangle(244, 156, 27, 29),
			new Rectangle(270, 156, 27, 29), new Rectangle(297, 156, 27, 29), new Rectangle(324, 156, 27, 29),
			new Rectangle(351, 156, 27, 29), new Rectangle(378, 156, 20, 29), new Rectangle(315, 40, 43, 29),
			new Rectangle(366, 40, 73, 29), new Rectangle(447, 40, 43, 29) };
	/**
	 * Knob rectangles with the same indexing as sliderArea; doit adds the same offsets (0, 3, 10)
	 * to the stored values to pick where each knob is drawn.
	 */
	private static final Rectangle[] sliderAreaDisp = { new Rectangle(268, 98, 13, 29), new Rectangle(349, 98, 13, 29),
			new Rectangle(430, 98, 13, 29), new Rectangle(223, 156, 13, 29), new Rectangle(251, 156, 13, 29),
			new Rectangle(277, 156, 13, 29), new Rectangle(304, 156, 13, 29), new Rectangle(331, 156, 13, 29),
			new Rectangle(358, 156, 13, 29), new Rectangle(385, 156, 13, 29), new Rectangle(315, 40, 13, 29),
			new Rectangle(396, 40, 13, 29), new Rectangle(477, 40, 13, 29) };
	/** ローマ字入力 パネル 行毎の文字数 */
	static final int[] letterNumTable = { 5, 5, 5, 5, 5, 5, 5, 3, 5, 3, 5, 5, 5, 5, 5, 5, 3, 1, 3, 4, 4, 3, 3, 4, 3, 3, 3, 4, 3, 3 };

	/** ローマ字入力 パネル 行毎のボタンの文字表示 */
	static String[] inputLetter = { "あ", "い", "う", "え", "お", "か", "き", "く", "け", "こ", "さ", "し", "す", "せ", "そ", "た",
			"ち", "つ", "て", "と", "な", "に", "ぬ", "ね", "の", "は", "ひ", "ふ", "へ", "ほ", "ま", "み", "む", "め", "も", "や", "ゆ",
			"よ", "", "", "ら", "り", "る", "れ", "ろ", "わ", "を", "ん", "", "", "が", "ぎ", "ぐ", "げ", "ご", "ざ", "じ", "ず", "ぜ",
			"ぞ", "だ", "ぢ", "づ", "で", "ど", "ば", "び", "ぶ", "べ", "ぼ", "ぱ", "ぴ", "ぷ", "ぺ", "ぽ", "ぁ", "ぃ", "ぅ", "ぇ", "ぉ",
			"ゃ", "ゅ", "ょ", "", "", "っ", "", "", "", "", "きゃ", "きゅ", "きょ", "", "", "しゃ", "しゅ", "しぇ", "しょ", "", "ちゃ",
			"ちゅ", "ちぇ", "ちょ", "", "にゃ", "にゅ", "にょ", "", "", "ひゃ", "ひゅ", "ひょ", "", "", "ふぁ", "ふぃ", "ふぇ", "ふぉ",
			"", "みゃ", "みゅ", "みょ", "", "", "りゃ", "りゅ", "りょ", "", "", "ぎゃ", "ぎゅ", "ぎょ", "", "", "じゃ", "じゅ", "じぇ",
			"じょ", "", "びゃ", "びゅ", "びょ", "", "", "ぴゃ", "ぴゅ", "ぴょ", "", "" };

	/** 機能変更用 ボタンに割り当てるカナ文字列 */
	public static final String[] customizeKana = {
	// 子音変更用
			"し", "ち", "つ", "ふ", "じ",
			// 拗音変更用
			"しゃ", "しゅ", "しぇ", "しょ", "ちゃ", "ちゅ", "ちぇ", "ちょ", "じゃ",
			"じゅ", "じぇ", "じょ",
			// 小文字変更用
			"ぁ", "ぃ", "ぅ", "ぇ", "ぉ", "ゃ", "ゅ", "ょ", "っ" };

	final static int PANELNUM = 3;

	static final Point basePanelPos = new Point(40, 243);

	static final Font letterFont = new Font("Dialog", Font.BOLD, 14);

	static final Font smallLetterFont = new Font("Dialog", Font.PLAIN, 10);

	static final Color letterColor = Color.blue;

	static final Color smallLetterColor = Color.white;

	static final Color changedColor = Color.red;

	static final int view1LeftLetterPosX = 60;
	static final int view1RightLetterPosX = 240;
	static final int view1LetterPosY = 252;
	/**
	 * Horizontal spacing between letters in a view-panel row, indexed by that row's letter count
	 * from letterNumTable: 3 letters are 74 apart, 4 are 49 apart, 5 are 37 apart, and a single
	 * letter gets 0.
	 */
	static final int view1LetterPosDx[] = { 0, 0, 0, 74, 49, 37 };
	static final int view1LetterPosDy = 27;
	/**
	 * Size of one panel; selectImage[PANEL] holds the panels side by side, each this wide.
	 */
	static final int panelWidth = 448;
	static final int panelHeight = 218;

	/**
	 * Which of Confirm/Cancel is highlighted: true draws the Confirm image, false the Cancel
	 * image.
	 */
	public boolean isConfirm = false;

	/**
	 * @label BGM名
	 */
	static final String SNAME_GAMESELECT = "SBB00000";

	static final String SND_SELECT = "SSE00001";

	static final String SND_DECISION = "SSE00002";

	private static final String selectID = "gameconfig.button";
	/**
	 * Current panel, one of MODESETTING, MODEVIEW1 or MODEVIEW2; it also picks the highlighted
	 * mode button and, minus 2, the panel slice.
	 */
	public int dispMode = MODESETTING;
	public int mainMode;
	public int smallMode;

	Image bgImage;
	Image[] selectImage;

	/**
	 * Reads the converter's modes first so the first draw shows the right buttons, then loads
	 * images, preloads the two effect sounds and starts the background music.
	 */
	public GCApp() {

		getKanaMode();

		this.loadImage();
		soundManager.getSound(SND_SELECT);
		soundManager.getSound(SND_DECISION);
		soundManager.play(SNAME_GAMESELECT);

	}

	/**
	 * Maps the converter's numeric modes onto button constants: main mode 0 becomes ROMAN and any
	 * other value HEBBON; small mode 2 becomes SMALLX and any other value SMALLL.
	 */
	private void getKanaMode() {

		switch (gameData.getKanaConverter().mainMode) {
		case 0: {
			mainMode = ROMAN;
			break;
		}
		default: {
			mainMode = HEBBON;
		}
		}

		switch (gameData.getKanaConverter().smallMode) {
		case 2: {
			smallMode = SMALLX;
			break;
		}
		default: {
			smallMode = SMALLL;
		}
		}

	}

	/**
	 * Loads 11 button images named selectID plus 0 to 10, so selectImage[k] matches the constant
	 * with value k.
	 */
	private void loadImage() {

		selectImage = new Image[11];
		bgImage = bitmapManager.getImage("bgimage.GameConfig");
		for (int i = 0; i < selectImage.length; i++) {
			selectImage[i] = bitmapManager.getImage(selectID + i);
		}
	}

	void doit(Graphics g, long time) {

		// Skips the whole frame unless a state change asked for a redraw.
		if (!isOnceDraw)
			return;
		isOnceDraw = false;

		//背景描画
		g.drawImage(bgImage, 0, 0, this);

		//確定・取消ボタン描画
		if (isConfirm != true) {
			g.drawImage(selectImage[CANCEL], commandButtonPos[CANCEL].x, commandButtonPos[CANCEL].y, this);
		}
		else {
			g.drawImage(selectImage[CONFIRM], commandButtonPos[CONFIRM].x, commandButtonPos[CONFIRM].y, this);
		}

		// 設定バー
		g.drawImage(selectImage[SLIDER], sliderAreaDisp[gameData.getWindowPosition() + 10].x,
				sliderAreaDisp[gameData.getWindowPosition() + 10].y, this);
		// Each knob position comes from the stored value plus its group offset; for example, an
		// action frequency of 2 draws at sliderAreaDisp[5].
		g.drawImage(selectImage[SLIDER], sliderAreaDisp[gameData.getQuestionTrend()].x,
				sliderAreaDisp[gameData.getQuestionTrend()].y, this);
		g.drawImage(selectImage[SLIDER], sliderAreaDisp[gameData.getActFrequencyNO() + 3].x,
				sliderAreaDisp[gameData.getActFrequencyNO() + 3].y, this);

		//モード描画
		g.drawImage(selectImage[dispMode], commandButtonPos[dispMode].x, commandButtonPos[dispMode].y, this);

		//パネル描画
		int panelNo = dispMode - 2;
		// Copies one 448×218 slice of the panel strip to the panel position; panelNo is 0, 1 or 2,
		// so MODEVIEW1 (panelNo 1) takes source x 448 to 895.
		g.drawImage(selectImage[PANEL], basePanelPos.x, basePanelPos.y, basePanelPos.x + panelWidth - 1, basePanelPos.y
				+ panelHeight - 1, panelWidth * panelNo, 0, panelWidth * (panelNo + 1) - 1, panelHeight - 1, this);

		// The Roman/small-letter mode buttons belong to the setting panel only, so they are drawn
		// only there.
		if (dispMode == MODESETTING) {
			//モード描画
			g.drawImage(selectImage[mainMode], commandButtonPos[mainMode].x, commandButtonPos[mainMode].y, this);
			g.drawImage(selectImage[smallMode], commandButtonPos[smallMode].x, commandButtonPos[smallMode].y, this);
		}

		//キー描画
		drawKeyAssign(g);

		// Presents the finished off-screen frame after every element has been drawn.
		changeOffScreen();

	}

	/**
	 * ボタン描画処理
	 * 
	 * @param id
	 */
	private void drawCmdButton(Graphics g, int id) {

		// Draws the image of command id at its fixed position.
		g.drawImage(selectImage[id], commandButtonPos[id].x, commandButtonPos[id].y, this);

	}

	private void drawKeyAssign(Graphics g) {

		String letter;

		switch (dispMode) {
		case MODESETTING: {
			// キー変更モード介入

			g.setFont(letterFont);

			// Labels are colored blue when the converter still holds the default key for that kana
			// and red once it has been customized.
			for (int row = 0; row < buttonArea.length; row++) {

				if (gameData.getKanaConverter().IsDefaultKey(customizeKana[row])) {
					g.setColor(letterColor);
				}
				else {
					g.setColor(changedColor);
				}
				// The label shows the key sequence the converter currently produces for the kana,
				// in upper case.
				letter = gameData.getKanaConverter().convert(customizeKana[row]).toUpperCase();
				Point letterPos = getStringPosition(g, buttonArea[row], letter);
				g.drawString(letter, letterPos.x, letterPos.y);
			}

			break;
		}
		case MODEVIEW1: {

			//小文字表示
			g.setFont(smallLetterFont);

			drawKeyAssignSub(g, 0);

			break;
		}
		case MODEVIEW2: {
			//小文字表示
			g.setFont(smallLetterFont);

			drawKeyAssignSub(g, 15);

			break;
		}
		}

	}

	/**
	 * Draws one view panel of 15 table rows starting at rowOffset (0 or 15), skipping empty cells.
	 */
	private void drawKeyAssignSub(Graphics g, int rowOffset) {

		for (int row = 0; row < 15; row++) {
			for (int col = 0; col < 5; col++) {
				String letter = inputLetter[(row + rowOffset) * 5 + col];
				if (letter.length() != 0) {
					if (gameData.getKanaConverter().IsDefaultKey(letter)) {
						g.setColor(smallLetterColor);
					}
					else {
						g.setColor(changedColor);
					}
					letter = gameData.getKanaConverter().convert(letter).toUpperCase();
					// Rows 0-7 form the left column and rows 8-14 the right column, 180 pixels
					// further right. For example, row 9, column 2 (3 letters per row, spacing 74)
					// gives x = 60 + 148 + 180 = 388 and y = 252 + 27 × 1 = 279.
					Point letterPos = getStringPosition(g, view1LeftLetterPosX + view1LetterPosDx[letterNumTable[row + rowOffset]]
							* col + (view1RightLetterPosX - view1LeftLetterPosX) * (row / 8), view1LetterPosY + view1LetterPosDy
							* (row % 8), letter);
					g.drawString(letter, letterPos.x, letterPos.y);
				}
			}
		}

	}

	/**
	 * Centers the text horizontally in the button and places its baseline a little below the
	 * vertical middle, always measuring with letterFont.
	 */
	private Point getStringPosition(Graphics g, Rectangle area, String letter) {

		Point pos = new Point();
		FontMetrics fm = g.getFontMetrics(letterFont);

		pos.x = area.x + (area.width - fm.stringWidth(letter)) / 2;
		pos.y = area.y + area.height / 2 + fm.getMaxAscent() - 2;

		return pos;

	}

	/**
	 * Centers the text horizontally on x and places its top edge near y, measured with
	 * smallLetterFont.
	 */
	private Point getStringPosition(Graphics g, int x, int y, String letter) {

		Point pos = new Point();
		FontMetrics fm = g.getFontMetrics(smallLetterFont);

		pos.x = x - fm.stringWidth(letter) / 2;
		pos.y = y + fm.getMaxAscent();

		return pos;

	}

	protected void checkKey(int code, boolean pressed) {

		// Acts only on key release.
		if (pressed)
			return;

		switch (code) {
		case KeyEvent.VK_ESCAPE: {
			// Escape returns to the game-select scene without calling saveGameData.
			exitScene(GAMESELECT);
			return;
		}
		default:
			return;
		}

	}

	/**
	 * Handlers are tried in a fixed order (key buttons, command buttons, sliders), and only the
	 * first one that reports a change requests a redraw.
	 */
	protected void checkMouse(Point crntMsPnt, boolean pressed) {

		if (checkLetterButton(crntMsPnt, pressed)) {
			isOnceDraw = true;
		}
		else if (checkCommandButton(crntMsPnt, pressed)) {
			isOnceDraw = true;
		}
		else if (checkSlider(crntMsPnt, pressed)) {
			isOnceDraw = true;
		}

	}

	public boolean checkLetterButton(Point crntMsPnt, boolean pressed) {

		// Key buttons exist only on the setting panel and react only to presses.
		if (dispMode != MODESETTING)
			return false;

		if (!pressed)
			return false;

		int i;
		for (i = 0; i < buttonArea.length; i++) {
			if (buttonArea[i].contains(crntMsPnt))
				break;
		}
		if (i == buttonArea.length) {
			return false;
		}
		soundManager.play(SND_SELECT);

		// Hands the clicked kana to the converter to customize its key; the new assignment appears
		// in red on the next redraw.
		gameData.getKanaConverter().CustomizeKey(customizeKana[i]);

		return true;

	}

	public boolean checkCommandButton(Point crntMsPnt, boolean pressed) {

		int i;
		for (i = 0; i < commandButtonArea.length; i++) {

			// Outside the setting panel, the search stops once it passes MODEVIEW2, so the mode
			// buttons ROMAN to SMALLL, which are drawn only on that panel, cannot be hit.
			if (dispMode != MODESETTING && i > MODEVIEW2) {
				return false;
			}

			if (commandButtonArea[i].contains(crntMsPnt)) {
				break;
			}
		}
		if (i == commandButtonArea.length)
			return false;

		// A press runs the command. A non-press over Confirm or Cancel moves the highlight between
		// them, and it plays a sound and reports a change only if the highlight actually moves.
		if (pressed) {
			return doCommand(i);
		}
		else {
			if ((i == CONFIRM) && (isConfirm != true)) {
				soundManager.play(SND_SELECT);
				isConfirm = true;
			}
			else if ((i == CANCEL) && (isConfirm == true)) {
				soundManager.play(SND_SELECT);
				isConfirm = false;
			}
			else {
				return false;
			}
		}

		return true;

	}

	/**
	 * Slider clicks are handled on any panel. For example, a press in sliderArea[11] stores window
	 * position 1.
	 */
	public boolean checkSlider(Point crntMsPnt, boolean pressed) {

		if (!pressed)
			return false;

		int i;
		for (i = 0; i < sliderArea.length; i++) {
			if (sliderArea[i].contains(crntMsPnt))
				break;
		}
		if (i == sliderArea.length) {
			return false;
		}
		soundManager.play(SND_SELECT);
		if (i < 3) {
			gameData.setQuestionTrend(i);
		}
		else if (i < 10) {
			gameData.setActFrequencyNO(i - 3);
		}
		else {
			gameData.setWindowPosition(i - 10);
		}

		return true;

	}

	/**
	 * 画面遷移基本処理
	 * 
	 * @param command
	 */
	private boolean doCommand(int command) {

		// Panel switches still play the select sound but return false when that panel is already
		// shown, so no redraw is requested.
		switch (command) {
		case MODESETTING: {

			soundManager.play(SND_SELECT);
			if (dispMode == command) {
				return false;
			}
			dispMode = command;
			break;

		}
		case MODEVIEW1: {

			soundManager.play(SND_SELECT);
			if (dispMode == command) {
				return false;
			}
			dispMode = command;
			break;

		}
		case MODEVIEW2: {
			soundManager.play(SND_SELECT);
			if (dispMode == command) {
				return false;
			}
			dispMode = command;
			break;

		}
		case ROMAN: {

			soundManager.play(SND_SELECT);
			// The converter receives codes 0 to 3 for ROMAN, HEBBON, SMALLX and SMALLL; the local
			// field is updated so the button highlight follows.
			gameData.getKanaConverter().ChangeModeKey(0);
			mainMode = ROMAN;

			break;

		}
		case HEBBON: {

			soundManager.play(SND_SELECT);
			gameData.getKanaConverter().ChangeModeKey(1);
			mainMode = HEBBON;

			break;

		}
		case SMALLX: {

			soundManager.play(SND_SELECT);
			gameData.getKanaConverter().ChangeModeKey(2);
			smallMode = SMALLX;

			break;

		}
		case SMALLL: {

			soundManager.play(SND_SELECT);
			gameData.getKanaConverter().ChangeModeKey(3);
			smallMode = SMALLL;

			break;

		}
		// playWait is used before leaving the scene, while every other command uses play.
		case CANCEL: {

			soundManager.playWait(SND_DECISION);
			exitScene(GAMESELECT);

			break;

		}
		// Confirm persists all settings before returning to the game-select scene.
		case CONFIRM: {

			gameData.saveGameData();
			soundManager.playWait(SND_DECISION);
			exitScene(GAMESELECT);

			break;

		}
		default: {
			return false;
		}
		}

		if (command == CONFIRM) {
			gameData.saveGameData();
		}

		return true;

	}

	private static GCApp instance;

	/**
	 * @param args
	 * @label ゲームエントリポイント
	 */
	public static void main(String[] args) {
		// Entry point: builds the scene and hands control to execGame.
		instance = new GCApp();
		instance.execGame();
	}

}
