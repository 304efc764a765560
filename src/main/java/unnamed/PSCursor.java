/*
 * Draws the select screen's overlays from nine sprite sheets. These show which characters can
 * still be picked, a dark flag per character and cross marks on the rest, and for the cursor a lit
 * flag, face, name and cursor frame. Each sheet is a row of equal cells: getDimension divides a
 * sheet's width by its cell count, and drawCell copies one cell to a screen spot. Indexes 0..7
 * form the selectable grid, while 8..11 are extra entries drawn only when no other character is
 * selectable. PSApp calls doit while drawing, and PSPlane calls drawFlagSub and getFlagNo for the
 * enemy's flag.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;

import util.GameData;
import util.GmConstants;

public class PSCursor {
    private static final String RESNAME = "playerselect.cursor";
    private static final int CURSOR = 0;
    private static final int FLAGS = 1;
    private static final int DFLAGS = 2;
    private static final int FACES = 3;
    private static final int NAMES = 4;
    private static final int XP = 5;
    private static final int BATU = 6;
    private static final int SELCHAR = 7;
    private static final int SITEN = 8;

    private static final int BATUSABUNX = 1;
    private static final int BATUSABUNY = -15;
    private static final int FACEBASEX = 213;
    private static final int FACEBASEY = 309;
    private static final int CURSORBASEX = FACEBASEX;
    private static final int CURSORBASEY = FACEBASEY;
    private static final int CURSORYOFFSET = -9 ;
    private static final int CHARACTERNAMEX = 1;
    private static final int CHARACTERNAMEY = 243;
    private static final int CHARACTERBASEX = -10;
    private static final int CHARACTERBASEY = 274;
    private static final int CHARACTERNAME2X = GmConstants.SCREENWIDTH-158-1;
    private static final int CHARACTERNAME2Y = 243;
    private static final int CHARACTERBASE2X = GmConstants.SCREENWIDTH-158-64-16+14;
    private static final int CHARACTERBASE2Y = 274;
    private static final int CHARA1PX = 61;
    private static final int CHARA1PY = 209;
    private static final int CHARA2PX = 538;
    private static final int CHARA2PY = 209;

    private static final int JAPAN = 0;
    private static final int USA = 1;
    private static final int CHINA = 2;
    private static final int BRAZIL = 3;
    private static final int INDIA = 4;
    private static final int USSR = 5;
    private static final int SPAIN = 6;
    private static final int THAILAND = 7;

    // フラグ変換テーブル
    private final int [] FLAGCONVTBL = {
        JAPAN    , // KOUKOU  0
        JAPAN    , // BRUCE   1
        BRAZIL   , // LUKE    2
        USA      , // TEAT    3
        USA      , // BURUN   4
        CHINA    , // TOM     5
        USSR     , // IVAN    6
        INDIA    , // SIM     7
        USA      , // GEN     8
        SPAIN    , // LULU    9
        THAILAND , // MAI     10
        THAILAND   // BOSS    11
    };

    // キャラクター変換テーブル0
    private final int [] FACECONVTBL = {
        0 , // KOUKOU  0
        4 , // BRUCE   1
        7 , // LUKE    2
        3 , // TEAT    3
        1 , // BURUN   4
        2 , // TOM     5
        6 , // IVAN    6
        5 , // SIM     7
        8 , // GEN     8
        9 , // LULU    9
        10, // MAI     10
        11  // BOSS    11
    };

    // 国旗の座標の設定
    private final Point [] FLAGPOSITION = {
        new Point(307,161),   // KOUKOU  0
        new Point(334,84),    // BRUCE   1
        new Point(440,204),   // LUKE    2
        new Point(463,54),    // TEAT    3
        new Point(470,126),   // BURUN   4
        new Point(260,75),    // TOM     5
        new Point(170,75),    // IVAN    6
        new Point(183,153),   // SIM     7
        new Point(413,92),    // GEN     8
        new Point(106,102),   // LULU    9
        new Point(248,159),   // MAI     10
        new Point(249,160)    // BOSS    11
    };

    /**
     * The nine sheets, indexed by the constants CURSOR to SITEN.
     */
    Image [] cursor;
    private PSApp owner;

    private Dimension cursorDim,
        flagDim,
        darkFlagDim,
        faceDim,
        nameDim,
        xpDim,
		batuDim,
        selcharDim,
        sitenDim;

    private Graphics g;

    public PSCursor(PSApp owner) {
        this.owner = owner;
        loadImage();
        // The second argument is the number of cells in that sheet, e.g. 12 faces; the height is
        // always the full sheet height.
        cursorDim = getDimension(CURSOR,4);
        flagDim = getDimension(FLAGS,8);
        darkFlagDim = getDimension(DFLAGS,8);
        faceDim = getDimension(FACES,12);
        nameDim = getDimension(NAMES,12);
        xpDim = getDimension(XP,2);
        batuDim = getDimension(BATU,1);
		selcharDim = getDimension(SELCHAR,8);
 		sitenDim = getDimension(SITEN,4);
   }

    private void loadImage() {
        cursor = new Image[9];
        for(int i=0;i<cursor.length;i++)
        {
            // Resource names are RESNAME followed by a digit 0..8.
            cursor[i] = owner.bitmapManager.getImage(RESNAME+i);
        }
    }

    /**
     * Cell width is the sheet width divided by div, truncated; e.g. a sheet 400 wide with 8 cells
     * gives 50.
     */
    private Dimension getDimension(int num,int div) {
        return new Dimension(cursor[num].getWidth(owner)/div,cursor[num].getHeight(owner));
    }

    public void doit(Graphics g, long time) {
        drawFlag(g);

        // -1 means there is no cursor, so only the flags are drawn.
        if (owner.cursorPos[PSApp.PLAYER1] != -1) {
            drawFace(g);
            drawCursor(g);
        }
    }


    private void drawCursor(Graphics g){
        // Column 0..3 and row 0..1 of the cursor index.
        int x = owner.cursorPos[PSApp.PLAYER1] % 4;
        int y = owner.cursorPos[PSApp.PLAYER1] / 4;
        // Rows are spaced by the cell height plus CURSORYOFFSET, so with -9 the two rows overlap
        // by 9 pixels and the first row's top is 309-9=300; the source is always the sheet's first
        // cell.
        g.drawImage(cursor[CURSOR],
                    CURSORBASEX+cursorDim.width*x,
                    CURSORBASEY+CURSORYOFFSET+(cursorDim.height + CURSORYOFFSET)*y,
                    CURSORBASEX+cursorDim.width*(x+1)-1,
                    CURSORBASEY+CURSORYOFFSET+(cursorDim.height + CURSORYOFFSET)*y+cursorDim.height-1,
                    cursorDim.width*0*2,
                    0,
                    cursorDim.width-1,
                    cursorDim.height-1,
                    owner);
    }

	// キャラクター顔の表示
	// 8キャラを一つの絵で持っているものを切断する
	private void drawFlag(Graphics g){
        GameData gData = owner.gameData;
        int gn = 0;
		int x, y;
		boolean allSelectable = true;
        // カーソルで選択可能なキャラの塗りつぶしとカーソル表示位置
		for (gn=0;gn<8;gn++) {
			x = gn % 4;
			y = gn / 4;
			if(gData.isSelectableChar(gn)){
                g.drawImage(cursor[SELCHAR],
                            CURSORBASEX+selcharDim.width*x,
                            CURSORBASEY+selcharDim.height*y-1,
                            CURSORBASEX+selcharDim.width*(x+1)-1,
                            CURSORBASEY+selcharDim.height*(y+1)-1,
                            selcharDim.width*gn,0,
                            selcharDim.width*(gn+1)-1,selcharDim.height,owner);
            }
		}

		// 国旗の表示
		for(int i = 0; i < 8; i++){
			// allSelectable stays true only if no character other than the player's own is still
			// selectable.
			if((gData.getCharacter() != i)
					&& (gData.isSelectableChar(i))){
				allSelectable = false;
			}
			// Every flag is drawn dark first; the cursor's flag is redrawn lit at the end.
			drawFlagSub(g, i, false);
		}
		// 残った4つはボスキャラの分
		if(allSelectable){
			// Adds the flags of the four extra entries 8..11.
			for(int i = 0; i < 4 ; i++){
				drawFlagSub(g,i+8, false);
			}
		}

		// 選択できないキャラに×印を表示
		for(int i = 0; i < FLAGPOSITION.length ; i++){
			// Crosses out every entry, extras included, that is not selectable and is not the
			// player's character.
			if(!gData.isSelectableChar(i) && gData.getCharacter() != i){
				g.drawImage(cursor[BATU],
							FLAGPOSITION[i].x+BATUSABUNX,
							FLAGPOSITION[i].y+BATUSABUNY,
							FLAGPOSITION[i].x+BATUSABUNX+batuDim.width,
							FLAGPOSITION[i].y+BATUSABUNY+batuDim.height,
							0,0,batuDim.width, batuDim.height, owner);
			}
		}

		if(allSelectable){ // ボスキャラを選んだとき
			// Here the enemy must be 8..11, because the SITEN sheet has four cells and i-8 picks
			// one; e.g. enemy 9 uses cell 1.
			int i = gData.getEnemy();
			g.drawImage(cursor[SITEN],
						FLAGPOSITION[i].x,
						FLAGPOSITION[i].y,
						FLAGPOSITION[i].x+sitenDim.width,
						FLAGPOSITION[i].y+sitenDim.height,
						sitenDim.width *(i-8),0,sitenDim.width *(i+1-8),
						sitenDim.height,
						owner);
		}

		// もしカーソルがあっているものがあれば表示しておく
		if (owner.cursorPos[PSApp.PLAYER1] != -1) {
			// Drawn after the dark flags so the lit flag covers its dark copy.
			drawFlagSub(g, owner.cursorPos[PSApp.PLAYER1], true) ;
		}
	}

	public void drawFlagSub(Graphics g, int cPos, boolean isLight ){
		// e.g. cPos 2 gives flag cell 3, drawn at (440,204).
		int flagno = getFlagNo(cPos) ; // 国旗の判断
		// 国旗の座標の設定
		int flagx = FLAGPOSITION[cPos].x ;
		int flagy = FLAGPOSITION[cPos].y ;

		// Lit flags come from the FLAGS sheet and dark ones from DFLAGS.
		drawCell(g,
				 isLight ? FLAGS:DFLAGS,
				 flagx,
				 flagy,
				 flagno,
				 flagDim.width,
				 flagDim.height);
	}

    private void drawFace(Graphics g){
        int facePos = owner.cursorPos[PSApp.PLAYER1];
        // The face cell also picks the name cell, since both sheets share one order.
        int faceIdx = getFaceNo(facePos);

        // キャラ画像
        drawCell(g,FACES,CHARACTERBASEX,CHARACTERBASEY,faceIdx,faceDim.width,faceDim.height);
        // キャラの名前
        drawCell(g,NAMES,CHARACTERNAMEX,CHARACTERNAMEY,faceIdx,nameDim.width,nameDim.height);
        // おなじみのXP通知
        drawCell(g,XP,CHARA1PX,CHARA1PY,0,xpDim.width,xpDim.height);
    }


    private void drawCell(Graphics g,int num,int x,int y,int idx,int width,int height) {
        // Copies source cell idx, whose x runs from width*idx to width*(idx+1)-1, to a width by
        // height box at (x,y); e.g. idx 3 of 50-wide cells reads x 150..199.
        g.drawImage(cursor[num],x,y,x+width-1,y+height-1,
                    width*idx,0,
                    width*(idx+1)-1,height-1,owner);
    }


	// 国旗の座標の設定
    private Point getFlagPosition( int code ){
		return FLAGPOSITION[code] ;
    }

	// キャラクターコードから国旗を判断する
	public int getFlagNo(int chara){
		return FLAGCONVTBL[chara];
	}

	// キャラクターコードから顔を判断する
    private int getFaceNo(int chara){
		return FACECONVTBL[chara];
    }

}
