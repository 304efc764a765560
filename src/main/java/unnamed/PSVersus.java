/*
 * Shows the versus screen before a typing fight: a black screen with the player's and the
 * opponent's faces and names cut from cell strips, with the opponent's face mirrored, and a VS
 * image. The picture is drawn once and then kept until setShow(false) clears isShow. Meanwhile
 * each doit call polls the sound manager, and once the sound started by startplay reports done, it
 * hands the owner the TYPINGFIGHT scene.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import util.BmpLoader;
import util.GmConstants;

public class PSVersus {
	//  定数
	private static final String RESNAME = "playerselect.versus";
	/**
	 * Slots in versus: slot 0 is read from a BMP file, and slots 1 and 2 come from the bitmap
	 * manager under RESNAME plus the slot number.
	 */
	private static final int FACES = 0;
	private static final int NAMES = 1;
	private static final int VS = 2;     //  各リソース内での番号
	private static final int PLAYER1X = 0;
	private static final int PLAYER1Y = 57;
	private static final int PLAYER2X = 414;
	private static final int PLAYER2Y = 57;
	private static final int VSX = 180;
	private static final int VSY = 310;
	private static final int PLAYER1NAMEX = 47;  //  名前座標
	private static final int PLAYER1NAMEY = 328;
	private static final int PLAYER2NAMEX = 429;
	private static final int PLAYER2NAMEY = 328;
	//  キャラ番号->顔番号
	private final int[] FACECONVTBL = {
	  0, 4, 7, 3, 1, 2, 6, 5, 8, 9, 10, 11
	};
	//  サウンド名
	private static final String SND_VS = "SBG00000";
    
	//  変数
	private Image[] versus;  //  各パーツ画像
	private PSApp owner;
	private Dimension faceDim;
	private Dimension nameDim;
	private boolean isShow;
	private Graphics g;

	//  constructor
	public PSVersus(PSApp owner) {
		this.owner = owner;
		
		isShow = false;
		loadImage();
		// Both strips hold 12 equal cells side by side, so a cell is a twelfth of the strip width
		// and the full strip height; a 1200-pixel-wide strip gives 100-pixel cells. The 12 matches
		// the 12 entries of FACECONVTBL.
		faceDim = getDimension(FACES, 12);
		nameDim = getDimension(NAMES, 12);
	}

	//  private //////////////////////////////////////////////////////
	//  リソース読み込みメソッド
	private void loadImage() {
		//  各画像読み込み
		versus = new Image[3 + 1];  //  なぜか+1
		versus[0] = BmpLoader.getBmpImage("data/dat31/ps000005.dat");
		for (int i = 1; i < 3; i++)
			versus[i] = owner.bitmapManager.getImage(RESNAME + i);
	}

	//  サイズ獲得メソッド
	private Dimension getDimension(int no, int mag) {
		return
		  new Dimension(versus[no].getWidth(owner) / mag,
			            versus[no].getHeight(owner));
	}   
	
	//  実行メソッド
	public void doit(Graphics g, long time) {
		//  VS画面描画
		if (!isShow) {
			// isShow limits drawing to one pass; later frames leave the picture untouched until
			// setShow(false).
			drawVersus(g);
		}

		// Checked on every call, whether or not this call drew anything.
		if (owner.soundManager.isDone(SND_VS)) {
			owner.exitScene(GmConstants.TYPINGFIGHT);  //  次の処理へ
		}
	}

	// Ｖｓメッセージの演奏（この後次の処理（プレイ開始）へ）
	public void startplay() {
		owner.soundManager.play(SND_VS);
	}

    private void drawVersus(Graphics g) {
		//  全体を塗りつぶし
		g.setColor(Color.black);
		g.fillRect(0, 0, GmConstants.SCREENWIDTH, GmConstants.SCREENHEIGHT);

		//  顔
		int myno =
		  getFaceNo(owner.gameData.getCharacter());
		int enemyno =
		  getFaceNo(owner.gameData.getEnemy());
		drawCell(g, FACES,
		  PLAYER1X, PLAYER1Y, myno, faceDim.width, faceDim.height, false);
		// The opponent's face uses the same kind of cell with mirror true, so it is flipped left
		// to right.
		drawCell(g, FACES,
		  PLAYER2X, PLAYER2Y, enemyno, faceDim.width, faceDim.height, true);

		//  名前
		drawCell(g, NAMES, PLAYER1NAMEX, PLAYER1NAMEY,
		  myno, nameDim.width, nameDim.height, false);
		drawCell(g, NAMES, PLAYER2NAMEX, PLAYER2NAMEY,
		  enemyno, nameDim.width, nameDim.height, false);

		//  ＶＳ
		g.drawImage(versus[VS], VSX, VSY, owner);
		
		isShow = true;
	}

	//  メッセージセル描画メソッド
	private void drawCell(Graphics g, int resno,
	  int x, int y, int celno, int w, int h, boolean mirror) {
		//  横に等幅で並んだセルから celno 番目を切り出して描画（mirror 時は左右反転）
		if (!mirror) {
			// Source x runs from w*celno to w*(celno+1)-1; with w 100 and celno 3 that is 300 to
			// 399.
			g.drawImage(versus[resno],
			  x, y, x + w - 1, y + h - 1,
			  w * celno, 0, w * (celno + 1) - 1, h - 1,
			  owner);
		}
		else {
			// Giving the source x corners in reverse order (399 down to 300 in the same example)
			// makes drawImage flip the cell horizontally.
			g.drawImage(versus[resno],
			  x, y, x + w - 1, y + h - 1,
			  w * (celno + 1) - 1, 0, w * celno, h - 1,
			  owner);
		}
   	}

	//  キャラ->顔番号変換
	private int getFaceNo(int charano) {
		// charano must be 0 to 11; any other value throws ArrayIndexOutOfBoundsException.
		return FACECONVTBL[charano];
	}

	//  getters
	public boolean getShow() {
		return isShow;
	}

	//  setters
	public void setShow(boolean show) {
		this.isShow = show;
	}
}
