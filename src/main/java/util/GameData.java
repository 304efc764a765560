/*
 * Holds the game's settings, the current run's progress and a five-entry ranking, and persists
 * them to one file through Java object streams. The no-argument constructor loads that file; on
 * any failure, a version mismatch included, it resets every value to defaults and writes a fresh
 * file. Load and save handle the fields one by one in a single fixed order that both methods must
 * share, with SAVEVERSION written first to tell layouts apart. Score helpers treat the
 * hundreds-and-up part and the last two digits as separate counters, and the password methods
 * encode a score, an average value, the stage and the character into ten base-36 characters.
 */
package util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

/**
 * Implements Serializable and Cloneable, but persistence goes through saveGameData and
 * loadGameData field by field, and clone copies fields by hand.
 */
public class GameData implements Serializable,Cloneable {
	// ファイル名先頭
    private static final  String GAMEDATAFILE = "DATA/DAT05/tf2.dat";
    // ファイルバージョン
    public static final  int SAVEVERSION     = 5;
    
    // ステージ数（ ノーマルモード ）
    private static final  int NORMALMAXSTAGE   = 6;

    // キャラクター数
    public static final  int    MAXCHAR          =   12;
    /**
     * Indexes 0..7 form the ordinary opponent pool in getEnemyList; indexes 8 up to MAXCHAR - 1
     * are only used there as a fallback.
     */
    public static final  int    NORMALMAXCHAR    =    8;
    // キャラクター定義
    public static final  int    SELECT_RYU       =    1;
    public static final  int    SELECT_HONDA     =    2;
    public static final  int    SELECT_BLANKA    =    4;
    public static final  int    SELECT_GUILE     =    8;
    public static final  int    SELECT_KEN       =   16;
    public static final  int    SELECT_CHUNLI    =   32;
    public static final  int    SELECT_ZANGIEF   =   64;
    public static final  int    SELECT_DHALSIM   =  128;
    public static final  int    SELECT_BISON     =  256;
    public static final  int    SELECT_BARLOG    =  512;
    public static final  int    SELECT_SAGAT     = 1024;
    public static final  int    SELECT_VEGA      = 2048;
    /**
     * 4095 sets the low twelve bits, one per character; each SELECT_ constant above is the bit 1
     * << index that isSelectableChar tests, e.g. SELECT_GUILE = 8 = 1 << 3.
     */
    public static final  int    SELECT_CHAR_ALL  = 4095;
    public static final  int    SELECT_CHAR_NONE =    0; 
    
    // コンフィグ定義
    public  static final  int    WINPOSI_UPPER  = 0;
    public  static final  int    WINPOSI_CENTER = 1;
    public  static final  int    WINPOSI_LOWER  = 2;
    public  static final  int    QTREND_LEFT    = 0;
    public  static final  int    QTREND_NORMAL  = 1;
    public  static final  int    QTREND_RIGHT   = 2;
    public  static final  int    ACTFREQ_NORMAL = 3;
    /**
     * Indexed by actFrequencyNO, so valid numbers are 0..6: ACTFREQ_NORMAL (3) maps to 4 and index
     * 0 maps to Integer.MAX_VALUE; any other index throws ArrayIndexOutOfBoundsException in
     * setActFrequencyNO and during load.
     */
    public  static final  int[]  ACTFREQ_DAT    = { Integer.MAX_VALUE, 7, 6, 5, 4, 3, 2 };

	/**
	 * Ceiling that scoreAdd applies to the hundreds part; the last two digits counted by scoreInc
	 * can still carry the total up to 9999999.
	 */
	public static final int MAX_SCORE = 9999900;

    //   変換テーブル
    public  ChangeString  kanaConverter  = new ChangeString();
    
    //   ゲーム設定
    private int    windowPosition;
    private int    questionTrend;
    private int    actFrequencyNO;
    /**
     * Derived, never saved: recomputed from ACTFREQ_DAT whenever actFrequencyNO is loaded or set.
     */
    private int    actFrequency;
    
    //   ゲーム進行状態
    private int			character;
    /**
     * The password methods use stage directly as an index into passString, so there it must stay
     * within 0..35.
     */
    private int			stage;
    private int     	enemy;    
    private int			lastEnemy;    
    /**
     * Bit set of characters still available; setUnSelectableChar clears one bit and
     * initSelectableChar restores all twelve.
     */
    private int     	selectableChar;
    
    //   ランキング
    private int[]	 	entScore   = new int[5];
    /**
     * entScore, entName, entRank and entAvr are parallel: index i in each describes the same
     * ranking entry, and clone and the file layout assume five entries.
     */
    private String[]	entName    = new String[5];
    private boolean[]	entRank    = new boolean[5];
    private int[]		entAvr     = new int[5];
    
    //   ゲーム進行状態
    private int     	modeSelect;    // Continue / NextStage
    private int         ranker;
    private boolean     newGame;
    private int         gameScore;
    /**
     * A negative value means no average yet; scoreAvr stores the first value as it is and blends
     * later ones in.
     */
    private int         gameAvr;
    private String      uName;
    
    //   パスワード用
    private static final String  passString =
    "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Number base of the password digits, equal to the length of passString.
     */
    private static final int  	 PASSCHARTYPE = 36;

    /**
     * Any Throwable from loading, such as a missing file, a version mismatch, a stored
     * actFrequencyNO outside 0..6 or a failed cast, leads to defaults that are then written back
     * with saveGameData.
     */
    public  GameData() {
        try {
            loadGameData();
            
        } catch (Throwable e) {
            //   data 読み込み失敗時
            //   リセット開始
            initGameData();

            //  リセットデータ書き出し
            saveGameData();
        }
    }
      
    /**
     * With true nothing is assigned, so numbers stay 0, strings null and array elements at their
     * defaults; with false initGameData fills in the defaults. Neither branch touches the file.
     */
    public  GameData( boolean initialize ) {
        if ( initialize ) {
        } else {
			initGameData();
        }
    }

    /**
     * Builds the copy with GameData(false), which allocates its own ranking arrays, so copying
     * element by element leaves the clone's arrays separate from this object's; kanaConverter goes
     * through its own clone method.
     */
    public  Object clone() {
		GameData	data;

        data = new GameData( false );
		data.kanaConverter  = (ChangeString)this.kanaConverter.clone();

		data.windowPosition  = this.windowPosition ;
		data.questionTrend   = this.questionTrend  ;
		data.actFrequencyNO  = this.actFrequencyNO ;
		data.actFrequency    = this.actFrequency    ;
	
		data.character       = this. character      ;
		data.stage           = this. stage          ;
		data.enemy           = this. enemy          ;   
		data.lastEnemy       = this. lastEnemy      ;
		data.selectableChar  = this. selectableChar ;
	
		data.modeSelect      = this. modeSelect ;
		data.gameScore       = this. gameScore  ;
		data.gameAvr         = this. gameAvr    ;
		data.ranker          = this. ranker     ;
		data.newGame         = this. newGame    ;
		data.uName           = this. uName      ;
	
		for ( int i = 0 ; i < 5 ; i ++ ) {
			data.entScore[i]    = this.entScore[i] ;
			data.entName[i]     = this.entName[i]  ;
			data.entRank[i]     = this.entRank[i]  ;
			data.entAvr[i]      = this.entAvr[i]   ;
		}
		
        return  data;
    }

    //   リセット開始：　初期値入力処理
    private void  initGameData() {

        //   ゲーム設定
        windowPosition    = WINPOSI_UPPER;
        questionTrend     = QTREND_NORMAL;
        actFrequencyNO    = ACTFREQ_NORMAL;
        // Kept in step with actFrequencyNO: ACTFREQ_DAT[3] gives 4.
        actFrequency      = ACTFREQ_DAT[ACTFREQ_NORMAL];

        //   ゲーム進行状態
        modeSelect        = GmConstants.GAMESTART;
        character         = 0;
        stage             = 0;
       	selectableChar	  = SELECT_CHAR_ALL;
 
        //   ランキング関係
        gameScore         = 0;
        gameAvr      	  = -1;
        ranker      	  = 0;
        // enemy, lastEnemy and uName are not assigned in this method and keep whatever values they
        // already had.
        newGame           = false;
        
        // Seeds descending default scores: 500000 for entry 0 down to 300000 for entry 4, in steps
        // of 50000.
        for  ( int i=0; i< entScore.length; i++ ) {
            entScore[i]      	= 500000 - 50000 * i;
            entRank[i]       	= true;
            entAvr[i]        	= 0;
        }
		entName[0] = "MOM";
		entName[1] = "REY";
		entName[2] = "QUW";
		entName[3] = "IMA";
		entName[4] = "TON";

    } // initGameData()

    /**
     * Reads the fields in exactly the order saveGameData writes them, so any change to one
     * method's sequence must be mirrored in the other. Fields assigned before a failure keep what
     * was read, and the constructor's reset then overwrites them.
     */
    public  void  loadGameData() throws Throwable {
        ObjectInputStream  in;
        int                vercheck;

        in  = new ObjectInputStream( new FileInputStream( GAMEDATAFILE ) );
        try {
        vercheck = in.readInt();  // バージョンチェックの代わり
        if ( vercheck != SAVEVERSION ) {
            // The exception only signals the mismatch to the caller; the finally block still
            // closes the stream.
            throw new InterruptedException();
        }
        
        windowPosition  = in.readInt();
        questionTrend   = in.readInt();
        actFrequencyNO  = in.readInt();
        // actFrequency is not in the file and is rebuilt here, so an out-of-range stored number
        // fails the whole load.
        actFrequency    = ACTFREQ_DAT[actFrequencyNO];

        character       = in.readInt();
        stage           = in.readInt();
        enemy           = in.readInt();
        lastEnemy       = in.readInt();
        selectableChar  = in.readInt();
 
        modeSelect      = in.readInt();
        gameScore       = in.readInt();
        gameAvr         = in.readInt();
        ranker          = in.readInt();
        newGame         = in.readBoolean();
        uName           = (String)in.readObject();
 
        for ( int i=0; i< entScore.length; i++ ) {
            entScore[i]      	= in.readInt();
            entName[i]       	= (String)in.readObject();
            entRank[i]       	= in.readBoolean(); 
            entAvr[i]        	= in.readInt();
        }
        
        // kanaConverter is the last object in the stream, after the five ranking entries.
        kanaConverter     = (ChangeString)in.readObject();
        
        } finally {
            in.close();
        }

    } // loadGameData()
    
    //   ゲームデータ書き出し
    public  void  saveGameData() {
        ObjectOutputStream  out;

        // IOExceptions are printed and swallowed, so callers such as the constructor cannot tell
        // whether the file was written.
        try {
            out = new ObjectOutputStream( new FileOutputStream( GAMEDATAFILE ) );
            try {
            // The version goes first so that loadGameData can reject another layout before reading
            // anything else.
            out.writeInt( SAVEVERSION );
            out.writeInt( windowPosition );
            out.writeInt( questionTrend );
            // Only the index is stored; actFrequency is derived again on load.
            out.writeInt( actFrequencyNO );

            out.writeInt( character      );
            out.writeInt( stage          );
            out.writeInt( enemy          );
            out.writeInt( lastEnemy      );
            out.writeInt( selectableChar );

			out.writeInt( modeSelect )   ;
			out.writeInt( gameScore  )   ;
			out.writeInt( gameAvr    )   ;
			out.writeInt( ranker     )   ;
			out.writeBoolean(newGame )   ;
			out.writeObject(uName)       ;

            for ( int i=0; i< entScore.length; i++ ) {
                out.writeInt(entScore[i]);
                out.writeObject(entName[i]);
    			out.writeBoolean(entRank[i]);
				out.writeInt( entAvr[i] )   ;
            }

            out.writeObject(kanaConverter);

            } finally {
                out.close();
            }
            
        } catch(IOException e) {
            System.out.println( e );
        }

    } // saveGameData()

    //    各種データ出力
    //
    public  ChangeString  getKanaConverter()  { return  kanaConverter; }
    public  int  getWindowPosition()          { return  windowPosition; }
    public  int  getQuestionTrend()           { return  questionTrend ; }
    public  int  getActFrequencyNO()          { return  actFrequencyNO; }
    public  int  getActFrequency()            { return  actFrequency; }

    public  int    getCharacter()             { return  character; }
    public  int    getStage()                 { return  stage; }
    public  int    getEnemy()                 { return  enemy; }
    /**
     * Returns the live array, not a copy, so a caller that changes it changes this object's
     * ranking.
     */
    public  int[]  getEntryScore()            { return  entScore ; }
    public  String[]   getEntryName()         { return  entName  ; }
    public  boolean[]  getEntryRank()         { return  entRank  ; }
	public  int[]  getEntryAvr()               { return  entAvr  ; }
    public  int    getLastEnemy()             { return  lastEnemy; }

    public  int    getModeSelect()            { return  modeSelect; }
    public  int    getGameScore()             { return  gameScore; }
    public  int    getGameAvr()               { return  gameAvr; }
    public  int    getRankin()                { return  ranker; }
    public  boolean getNewGame()              { return  newGame; }
    public  String getUserName()              { return  uName; }
    
	/**
	 * Collects possible opponents as Integer indexes: every selectable character 0..7 except the
	 * player's own. Only when that list is empty does it add one more, the lowest selectable index
	 * in 8..11, and the result can still be empty. Example: character 0 with selectableChar 0x300
	 * (bits 8 and 9) gives [8].
	 */
	public  Vector 	getEnemyList() {
		Vector	v;

		v = new Vector();
		// 自分以外の選択可能のキャラクター登録
		for ( int i = 0 ; i < NORMALMAXCHAR ; i ++ ) {
			// The player's own index is skipped even when its bit is set.
			if ( i == character )  continue;	// 自分は除外
			if ( isSelectableChar(i) ) {v.addElement( new Integer(i) );}
		}
		
		// 敵キャラクター一人もいない場合、４人キャラクターも選択
		if (  v.size() == 0 ) {
			for ( int i = NORMALMAXCHAR ; i < MAXCHAR ; i ++ ) {
				if ( isSelectableChar(i) ) {
					v.addElement( new  Integer(i) );
					break;
				}
			}
		}
		return  v;
	}

    /**
     * Tests bit id of selectableChar; for id 2 the mask is 4, which is SELECT_BLANKA.
     */
    public  boolean 	isSelectableChar( int id ){
    	int mask = 0x01 << id;
    	
    	if ( ( selectableChar & mask ) == 0 ) {
    		return false;
    	} else {
    		return true;
    	}
    }
    
    public  int     getSelectableChar() { return selectableChar; } 

//
//   各種データ設定
//
    public  void  setWindowPosition( int n )        { windowPosition = n; }
    public  void  setQuestionTrend( int n )         { questionTrend  = n; }
    public  void  setActFrequencyNO( int n )        { 
        // Looks the value up right after storing the index, so a number outside 0..6 throws after
        // actFrequencyNO has already changed.
        actFrequencyNO  = n; 
        actFrequency    = ACTFREQ_DAT[actFrequencyNO];
    }
    public  void  setCharacter( int n )             { character      = n; }
    public  void  setStage( int n )                 { stage          = n; }
    public  void  incStage()                        { stage  ++; }
    /**
     * Keeps a reference to the caller's array instead of copying it; the other three entry setters
     * do the same.
     */
    public  void  setEntryScore( int[] n )          { entScore       = n; }
    public  void  setEntryName( String[]  n )       { entName        = n; }
    public  void  setEntryRank( boolean[] b )       { entRank        = b; }
    public  void  setEntryAvr( int[] n )            { entAvr         = n; }

    public  void  setModeSelect( int n )            { modeSelect     = n; }
    public  void  setGameScore( int n )             { gameScore      = n; } 
    public  void  setGameAvr( int n )               { gameAvr        = n; } 
    public  void  setRankin( int n )                { ranker         = n; } 
    public  void  setNewGame( boolean b )           { newGame        = b; }
    public  void  setUserName( String  n )          { uName          = n; }
    
    //
    //   スコア計算
    //
    public  void  scoreAdd( int  work  ) {
		// Integer division truncates toward zero, so only whole hundreds are added: 1234 adds 1200
		// and -150 subtracts 100, leaving the last two digits untouched.
		gameScore += work / 100 * 100 ;
		// Caps the hundreds part while keeping scoreInc's two low digits: 9999950 plus 200 gives
		// 10000150, which becomes 9999900 + 50 = 9999950.
		if ( gameScore > MAX_SCORE ) {gameScore = MAX_SCORE + gameScore % 100; }
		// A large negative work can push the total below zero; it is then set to 0, which also
		// drops the low digits.
		if ( gameScore < 0 )  			gameScore = 0;
		
	}
	
   	public void  scoreAvr ( int	 avr ) {
   		// The starting value -1 marks no earlier average, so the first call just stores avr.
   		if ( gameAvr < 0 ) {
   			gameAvr = avr;
   		} else {
   			if ( avr == 0 && gameAvr == 0 ) {
   				gameAvr = 0;
   			} else {
   				// Running pairwise mean with integer division, which gives the newest value half
   				// the weight: 80 followed by 91 gives 85.
   				gameAvr = ( gameAvr + avr ) / 2;
   			}
   		}   		
   		// The cap of 999 fits in the two base-36 password digits, which hold up to 1295.
   		if ( gameAvr > 999 )  gameAvr = 999;
   	}
    	    
    public void  scoreInc() {
        // Counts the last two digits only and stops at 99, so it never carries into the hundreds
        // that scoreAdd manages: 12398 becomes 12399, and 12399 stays.
        if ( gameScore % 100 < 99 )  gameScore ++;
    }
    
    
    //
    //   パスワード変換・比較・取得
    //
    public  String  scorePassword() {
        String     pass = "";
        int[]      w    = new int[5];
        int[]      wa   = new int[2];
        int        cksum;
        int        tmp;
        int        ch;
        String     os; 
        

        // スコアの出力
        tmp  = gameScore;
		cksum = 0;
        // Splits gameScore into five base-36 digits, least significant first; five digits reach
        // 60466175, above MAX_SCORE. The digit sum feeds the check digit.
        for ( int i= 0; i<5; i++ ) {
            w[i]    = tmp % PASSCHARTYPE;
            tmp    /= PASSCHARTYPE;
            cksum  += w[i];
        }
        
        // 命中率出力
        tmp  = gameAvr;
        // Two base-36 digits for gameAvr; each must index passString, so gameAvr has to be between
        // 0 and 1295 here.
        for ( int i= 0; i<2; i++ ) {
            wa[i]   = tmp % PASSCHARTYPE;
            tmp    /= PASSCHARTYPE;
            cksum  += wa[i];
        }
        
        // os.name is compared whole after lowercasing, so only the exact names "mac" and "windows
        // nt" shift ch by 24 or 12, and ch must stay below 36 to index passString.
        os = System.getProperty("os.name").toLowerCase();
        
        // キャラクター別ソルト
        if ( os.equals( "mac" ) )          ch = 24 + character;
        else if ( os.equals( "windows nt" ) )  ch = 12 + character;
        else                        ch = character;
        
        // Check digit: the seven digits plus stage and ch, taken modulo 10, so it is 0..9.
        cksum  += (stage + ch);
        cksum  %= 10;
        
        // Ten characters in a fixed scrambled order: both average digits, score digit 2, stage,
        // check digit, score digit 1, ch, then score digits 0, 3 and 4. Example: score 100 (digits
        // 28, 2, 0, 0, 0), average 50 (14, 1), stage 1 and ch 0 give check (28+2+14+1+1+0) % 10 =
        // 6 and "E101620S00".
        pass = new StringBuffer( "" )
        .append( passString.substring( wa[0]  , wa[0]   + 1 ) )
        .append( passString.substring( wa[1]  , wa[1]   + 1 ) )
        .append( passString.substring( w[2]   , w[2]    + 1 ) )
        .append( passString.substring( stage  , stage   + 1 ) )
        .append( passString.substring( cksum  , cksum   + 1 ) )
        .append( passString.substring( w[1]   , w[1]    + 1 ) )
        .append( passString.substring( ch     , ch      + 1 ) )
        .append( passString.substring( w[0]   , w[0]    + 1 ) )
        .append( passString.substring( w[3]   , w[3]    + 1 ) )
        .append( passString.substring( w[4]   , w[4]    + 1 ) )
        .toString();
        
        return  pass;
    }

    //
    //   ランキングのパスワード変換
    //
    public String scorePassword( int  entry ) {
        // Same layout as scorePassword() but for ranking entry (0..4), followed by that
        // entry's name. stage and ch come from the current game, not the entry.
        String     pass = "";
        int[]      w    = new int[5];
        int[]      wa   = new int[2];
        int        cksum;
        int        tmp;
        int        ch;
        String     os;

        // スコアの出力
        tmp = entScore[entry] ;
        cksum = 0 ;
        for ( int i=0; i<5; i++ ) {
            w[i]      = tmp % PASSCHARTYPE;
            tmp      /= PASSCHARTYPE;
            cksum    += w[i];
        }
        
        // 命中率出力
        tmp  = entAvr[entry];
        for ( int i= 0; i<2; i++ ) {
            wa[i]   = tmp % PASSCHARTYPE;
            tmp    /= PASSCHARTYPE;
            cksum  += wa[i];
        }

        os = System.getProperty("os.name").toLowerCase();
        // キャラクター別ソルト
        if ( os.equals( "mac" ) )          ch = 24 + character;
        else if ( os.equals( "windows nt" ) )  ch = 12 + character;
        else                        ch = character;
        
        cksum   += (stage + ch);
        cksum   %= 10;
        
        pass = new StringBuffer( "" )
        .append( passString.substring( wa[0]   , wa[0]    + 1 ) )
        .append( passString.substring( wa[1]   , wa[1]    + 1 ) )
        .append( passString.substring( w[2]    , w[2]     + 1 ) )
        .append( passString.substring( stage   , stage    + 1 ) )
        .append( passString.substring( cksum   , cksum    + 1 ) )
        .append( passString.substring( w[1]    , w[1]     + 1 ) )
        .append( passString.substring( ch      , ch       + 1 ) )
        .append( passString.substring( w[0]    , w[0]     + 1 ) )
        .append( passString.substring( w[3]    , w[3]     + 1 ) )
        .append( passString.substring( w[4]    , w[4]     + 1 ) )
        .toString();
        
        // The name follows the ten code characters unchanged; a null name appends the text "null".
        return  ( pass + entName[entry] ); 
    }
    
    //   ステージ状態設定
    public   void  setEnemy( int id ) {
        // The previous opponent moves into lastEnemy before the new id is stored, so lastEnemy
        // holds the one before the current enemy.
        lastEnemy = enemy;  enemy = id;
    }

	//   選択キャラクタ設定
	public  void  setUnSelectableChar( int id ) {
		int		mask;

        // ANDs with the complement of bit id, clearing only that character: id 3 clears 8
        // (SELECT_GUILE) and leaves every other bit alone; clearing a bit that is already clear
        // changes nothing.
        mask = 0x01 << id;
        mask = ~mask;
        this.selectableChar &= mask;
	}
	
  	public  void  initSelectableChar() {
  		// Makes all twelve characters selectable again.
  		this.selectableChar = SELECT_CHAR_ALL;
  	}
}
