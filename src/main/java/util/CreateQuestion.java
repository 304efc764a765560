/*
 * Builds typing-game questions for three modes and hands them out one at a time, spreading repeats
 * evenly. A constructor picks the mode from either the runtime class name of the Canvas or a
 * numeric code. Lesson mode keeps a fixed array of single keys. The other two modes fill parallel
 * vectors of question pairs and use counts, from a comma-separated file or the converter's base
 * kana, filtered by hand trend and, for the file, by kana length per stage. nextQuestion draws a
 * random start, walks to an entry used no more than average, updates the shared counters, and the
 * getters expose the last pair drawn. The single-argument constructor only prints each file line
 * with its converted string and error tags.
 */
package util;

import java.awt.Canvas;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class CreateQuestion {
	// TypingLesson 全キー問題用キーボードの配列文字列
	public static final char [] AllKeys = 
		{'1','2','3','4','5','6','7','8','9','0','-','q','w','e','r','t','y',
			'u','i','o','p','a','s','d','f','g','h','j','k','l',';','z','x','c','v','b','n','m',',','.','/'};
	// TypingLesson 左右問題用キーボードの配列文字列
	public static final char [] LeftKeys = 
		{'1','2','3','4','5','q','w','e','r','t','a','s','d','f','g','z','x','c','v','b'};
	public static final char [] RightKeys = 
		{'6','7','8','9','0','-','y','u','i','o','p','h','j','k','l',';','n','m',',','.','/'};
	// CarCrush & TypingFight 左右問題用キーボードの配列文字列
	public static final char [] LeftOnlyKeys = 
		{'1','2','3','4','5','q','w','r','t','s','d','f','g','z','x','c','v','b','a','i','u','e','o'};
	/**
	 * Both this list and LeftOnlyKeys end with the vowel keys a, i, u, e, o, so vowel characters
	 * count toward either hand in the trend tests.
	 */
	public static final char [] RightOnlyKeys = 
		{'6','7','8','9','0','-','y','p','h','j','k','l',';','n','m',',','.','/','a','i','u','e','o'};
	// TypingFight 問題ファイル
	final String questionFile = "data/dat05/dat05.dat";
	// 問題の累計出題数と出題済み設定用配列
	private int qtTotalCount = 0;
	/**
	 * Non-null only in lesson mode; getQuestionCount and nextQuestion use that to choose between
	 * the key array and the question vectors.
	 */
	private char [] keyStrings;
	/**
	 * Index-aligned with keyStrings, holding how often each key has been drawn.
	 */
	private int [] keyCounts;
	private Vector questionList;	// String[]: KANJI, HASH
	/**
	 * Holds Integer values index-aligned with questionList.
	 */
	private Vector questionCount;	// 出題回数
	// 問題作成用
	private String qtKANJI;
	private String qtKANA;
	
	// TypingLesson, CarCrush, TypingFight 用コンストラクタ (Canvas のクラス名で判定)
	public CreateQuestion(Canvas appCanvas, GameData appData) {
		// The match is on the fully qualified runtime class name, so a canvas of any other class
		// takes no branch and leaves every question field null.
		if (appCanvas.getClass().getName().equals("unnamed.TLApp")) {
			// TypingLesson (0:左, 1:全キー, 2:右)
			switch (appData.getQuestionTrend()) {
				case GameData.QTREND_LEFT:
				keyStrings = LeftKeys;
				break;
				case GameData.QTREND_NORMAL:
				keyStrings = AllKeys;
				break;
				case GameData.QTREND_RIGHT:
				keyStrings = RightKeys;
				break;
			}
			// keyStrings is set only for the three trend values above, and the count array is
			// sized from it.
			keyCounts = new int[keyStrings.length];
			for (int i = 0; i < keyStrings.length; i++) {
				keyCounts[i] = 0;
			}
		} else if (appCanvas.getClass().getName().equals("unnamed.CCApp")) {
			// CarCrush
			initCarCrush(appData);
		} else if (appCanvas.getClass().getName().equals("unnamed.TFApp")) {
			// TypingFight
			initTypingFight(appData);
		}
	}
	
	// アプリコード (0:TypingLesson, 1:CarCrush, 2:TypingFight) 指定のコンストラクタ
	public CreateQuestion(GameData appData, int appCode) {
		// Same selection as the Canvas constructor but keyed by an integer; any other code leaves
		// the object unconfigured.
		if (appCode == 0) {
			// TypingLesson (0:左, 1:全キー, 2:右)
			switch (appData.getQuestionTrend()) {
				case GameData.QTREND_LEFT:
				keyStrings = LeftKeys;
				break;
				case GameData.QTREND_NORMAL:
				keyStrings = AllKeys;
				break;
				case GameData.QTREND_RIGHT:
				keyStrings = RightKeys;
				break;
			}
			keyCounts = new int[keyStrings.length];
			for (int i = 0; i < keyStrings.length; i++) {
				keyCounts[i] = 0;
			}
		} else if (appCode == 1) {
			// CarCrush
			initCarCrush(appData);
		} else if (appCode == 2) {
			// TypingFight
			initTypingFight(appData);
		}
	}

	// KANA文字をHASH文字列に変換し出力
	public CreateQuestion(GameData appData) {
		// Nothing is stored here: each line with at least two fields is printed tab-separated as
		// kanji, kana, converted string and error tags.
		try {
			BufferedReader reader = new BufferedReader(new FileReader(questionFile));
			try {
			String line;
			while ((line = reader.readLine()) != null) {
				StringTokenizer st = new StringTokenizer(line, ",");
				String questionKANA = null;
				String keyMACRO = null, questionKANJI = null;
				if (st.hasMoreTokens())
					questionKANJI = st.nextToken();
				if (st.hasMoreTokens()) {
					questionKANA = st.nextToken();
					keyMACRO = appData.kanaConverter.GetHash(questionKANA);
				}
				// Lines with fewer than two fields are skipped, as the game skips them.
				if (keyMACRO == null) {
					continue;
				}
        
                String retString = "";
                // A converted string containing the text null is treated as a failed conversion.
                if (keyMACRO.indexOf("null") != -1) {
                   retString += "[Convert Error !!!]";
                }
                // Each check appends its own tag, so a 20-character kanji whose conversion has 40
                // characters gets both length tags.
                if (questionKANJI.length() > 17) {
                   retString += "[Kanji Length Error !!!]";
                }
                if (keyMACRO.length() > 34) {
                   retString += "[Convert Length Error !!!]";
                }
                System.out.println(questionKANJI + "\t" + questionKANA + "\t" + keyMACRO + "\t" + retString);
			}
			} finally {
				// Closing in finally releases the file even when reading a line throws.
				reader.close();
			}
		} catch (IOException e) {
			System.out.println("Questions file read error !!");
			return;
		}
	}
	
	// 問題数
	public int getQuestionCount() {
		int questionCount = 0;
		if (keyStrings != null) {
			questionCount = keyStrings.length;
		} else {
			questionCount = questionList.size();
		}
		return questionCount;
	}

	/**
	 * Each kept pair is stored as kanji plus converted string and starts with a use count of 0.
	 */
	private void initTypingFight(GameData appData) {
		try {
			questionList = new Vector();
			questionCount = new Vector();
			BufferedReader reader = new BufferedReader(new FileReader(questionFile));

         	String line;
         	while ((line = reader.readLine()) != null) {
         		// CSVデータを順次読み込んでいく
            	StringTokenizer st = new StringTokenizer(line, ",");
            	String questionKANA = null;
            	String questionHash = null, questionKANJI = null;
            	if (st.hasMoreTokens())
               		questionKANJI = st.nextToken();
            	if (st.hasMoreTokens()) {
               		questionKANA = st.nextToken();
               		// KANA文字をHASH文字列に変換
               		questionHash = appData.kanaConverter.GetHash(questionKANA);
            	}
            	// A one-field line leaves questionKANA null and is dropped here.
            	if (questionKANJI == null || questionKANA == null) {
            		continue;
            	}
				// 問題選択
				/* 左右キーの重み付け */
				boolean selected = true;
				// Only the left and right trends filter; any other trend keeps selected true.
				switch (appData.getQuestionTrend()) {
					case GameData.QTREND_LEFT:
					selected = isLeftTrend(questionHash);
					break;
					case GameData.QTREND_RIGHT:
					selected = isRightTrend(questionHash);
					break;
				}
				/* ステージに基づく問題キャラ数 */
    			int qtMinCount = 0;
				int qtMaxCount = 60;
				switch (appData.getStage()) {
					case -1:
		    		qtMinCount = 0;
		    		qtMaxCount = 1;
		    		break;
				case 0:
		    		qtMinCount = 1;
		    		qtMaxCount = 4;
		    		break;
		    	case 1:
		    		qtMinCount = 3;
		    		qtMaxCount = 8;
		    		break;
		    	case 2:
		    		qtMinCount = 5;
		    		qtMaxCount = 10;
		    		break;
		    	case 3:
		    		qtMinCount = 7;
		    		qtMaxCount = 12;
		    		break;
		    	case 4:
		    		qtMinCount = 8;
		    		qtMaxCount = 13;
		    		break;
		    	case 5:
		    		qtMinCount = 9;
		    		qtMaxCount = 14;
		    		break;
		    	case 6:
		    		qtMinCount = 10;
		    		qtMaxCount = 15;
		    		break;
		    	case 7:
		    		qtMinCount = 11;
		    		qtMaxCount = 20;
		    		break;
		    	case 8:
		    		qtMinCount = 12;
		    		qtMaxCount = 30;
		    		break;
		    	case 9:
		    		qtMinCount = 12;
		    		qtMaxCount = 40;
		    		break;
		    	case 10:
		    		qtMinCount = 12;
		    		qtMaxCount = 50;
		    		break;
		    	case 11:
		    		qtMinCount = 12;
		    		qtMaxCount = 60;
		    		break;
        		}
        		if (questionKANA.length() < qtMinCount || questionKANA.length() > qtMaxCount)
           			selected = false;
           		// 問題登録
            	if (selected) {
					String[] questions = new String[2];
					questions[0] = questionKANJI;
					questions[1] = questionHash;
					questionList.addElement(questions);
					questionCount.addElement(new Integer(0));
            	}
			}
			reader.close();
		} catch (IOException e) {
			System.out.println("Questions file read error !!");
			return;
		}
	}
	
	/**
	 * Questions are the converter's base kana themselves, paired with their converted strings and
	 * filtered only by hand trend, with no length window.
	 */
	private void initCarCrush(GameData appData) {
		String[] keyKANA = appData.kanaConverter.GetBaseKana();
		// 問題の読み込み
		questionList = new Vector();
		questionCount = new Vector();
		for (int i = 0; i < keyKANA.length; i++) {
			String keyHASH = appData.kanaConverter.GetHash(keyKANA[i]);
			boolean selected = true;
			switch (appData.getQuestionTrend()) {
				case GameData.QTREND_LEFT:
				selected = isLeftTrend(keyHASH);
				break;
				case GameData.QTREND_RIGHT:
				selected = isRightTrend(keyHASH);
				break;
			}
			if (selected) {
				String[] questions = new String[2];
				questions[0] = keyKANA[i];
				questions[1] = keyHASH;
				questionList.addElement(questions);
				questionCount.addElement(new Integer(0));
			}
		}
	}
	
	// 左手キーが 70% 以上を占めるか
	private boolean isLeftTrend(String keyString) {
		int keyCount = 0, leftKeyCount = 0;
		for (int j = 0; j < keyString.length(); j++) {
			keyCount++;
			char key = keyString.charAt(j);
			for (int k = 0; k < LeftOnlyKeys.length; k++) {
				if (key == LeftOnlyKeys[k])
					leftKeyCount++;
			}
		}
		// Integer division truncates the percentage: 7 of 10 gives 70 and passes, 2 of 3 gives 66
		// and fails.
		if (leftKeyCount * 100 / keyCount >= 70)
			return true;
		else
		return false;
	}
	
	// 右手キーが 70% 以上を占めるか
	private boolean isRightTrend(String keyString) {
		int keyCount = 0, rightKeyCount = 0;
		for (int j = 0; j < keyString.length(); j++) {
			keyCount++;
			char key = keyString.charAt(j);
			for (int k = 0; k < RightOnlyKeys.length; k++) {
				if (key == RightOnlyKeys[k])
					rightKeyCount++;
			}
		}
		// Because the vowels sit in both key lists, a string of only vowels passes this test and
		// isLeftTrend alike.
		if (rightKeyCount * 100 / keyCount >= 70)
			return true;
		else
		return false;
	}
	
	// 問題文字
	public String nextQuestion() {
		String qtString;
		int tmpQuestion;
		// 次の問題
		if (keyStrings != null) {
			tmpQuestion = (int) (Math.random() * keyStrings.length);
			// 出現回数が均等になるように問題を選択する
			while (keyCounts[tmpQuestion] > (qtTotalCount / keyStrings.length) ) {
				tmpQuestion++;
				if (tmpQuestion >= keyStrings.length) 
					tmpQuestion = 0;
			}
			// Lesson mode returns one key character and leaves qtKANJI and qtKANA unchanged.
			qtString = String.valueOf(keyStrings[tmpQuestion]);
			keyCounts[tmpQuestion]++;
			qtTotalCount++;
		} else {
			tmpQuestion = (int) (Math.random() * questionList.size());
			// 出現回数が均等になるように問題を選択する
			while (((Integer)questionCount.elementAt(tmpQuestion)).intValue() > 
				(qtTotalCount / questionList.size()) ) {
				tmpQuestion++;
				if (tmpQuestion >= questionList.size()) 
					tmpQuestion = 0;
			}
			String[] questions = (String[]) questionList.elementAt(tmpQuestion);
			qtKANJI = questions[0];
			// qtKANA receives the converted string stored at index 1, not the kana read from the
			// file.
			qtKANA = questions[1];
			int count = ((Integer)questionCount.elementAt(tmpQuestion)).intValue();
			// The count is bumped by storing a new Integer at the same index.
			questionCount.setElementAt(new Integer(count+1), tmpQuestion);
			qtTotalCount++;
			qtString = qtKANJI;
		}
		return qtString;
	}

	// Getter
	public String getQuestionKANJI() {
		// Both getters return null until nextQuestion has run in a vector-backed mode.
		return qtKANJI;
	}	
	public String getQuestionKANA() {
		return qtKANA;
	}
}
