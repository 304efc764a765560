/*
 * Turns a kana string into the romaji a player types, using keyTable, which maps each kana or
 * two-kana sound to its current spelling. The constructor fills keyTable from fixedKana, whose
 * kana have a single spelling, and fills the other groups through ChangeModeKey. ChangeModeKey
 * resets a whole group to one column, CustomizeKey flips one kana between its two columns, and
 * IsDefaultKey compares the stored spelling with the column of the current mode. convert walks the
 * string through next, which prefers two-kana entries, and spells っ and ん by looking at the
 * spelling of the kana after them.
 */
package util;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Converts kana to the romaji keys a player types. Kana with two usual spellings follow the main
 * mode (0 roman, else Hepburn) or the small mode (2 with x, else with l), and each can be switched
 * to its other spelling on its own.
 */
public class ChangeString implements Serializable, Cloneable {

    /**
     * The last value below 2 given to ChangeModeKey; IsDefaultKey treats 0 as the first spelling
     * column and anything else as the second.
     */
    public  int  mainMode;
    /**
     * The last value of 2 or more given to ChangeModeKey; IsDefaultKey treats 2 as the first
     * spelling column and anything else as the second.
     */
    public  int  smallMode;

    // 変換テーブル（かな → 現在のつづり）
    private  Hashtable  keyTable = new Hashtable();

    // 一通りのつづりのかな
    private static final String[][] fixedKana = {
        {"あ","a"},  {"い","i"},  {"う","u"},  {"え","e"},  {"お","o"},
        {"か","ka"}, {"き","ki"}, {"く","ku"}, {"け","ke"}, {"こ","ko"},
        {"さ","sa"},              {"す","su"}, {"せ","se"}, {"そ","so"},
        {"た","ta"},                           {"て","te"}, {"と","to"},
        {"な","na"}, {"に","ni"}, {"ぬ","nu"}, {"ね","ne"}, {"の","no"},
        {"は","ha"}, {"ひ","hi"},              {"へ","he"}, {"ほ","ho"},
        {"ま","ma"}, {"み","mi"}, {"む","mu"}, {"め","me"}, {"も","mo"},
        {"や","ya"},              {"ゆ","yu"},              {"よ","yo"},
        {"ら","ra"}, {"り","ri"}, {"る","ru"}, {"れ","re"}, {"ろ","ro"},
        {"わ","wa"}, {"を","wo"}, {"ん","n"},
        {"が","ga"}, {"ぎ","gi"}, {"ぐ","gu"}, {"げ","ge"}, {"ご","go"},
        {"ざ","za"},              {"ず","zu"}, {"ぜ","ze"}, {"ぞ","zo"},
        {"だ","da"}, {"ぢ","di"}, {"づ","du"}, {"で","de"}, {"ど","do"},
        {"ば","ba"}, {"び","bi"}, {"ぶ","bu"}, {"べ","be"}, {"ぼ","bo"},
        {"ぱ","pa"}, {"ぴ","pi"}, {"ぷ","pu"}, {"ぺ","pe"}, {"ぽ","po"},
        {"きゃ","kya"}, {"きゅ","kyu"}, {"きょ","kyo"},
        {"にゃ","nya"}, {"にゅ","nyu"}, {"にょ","nyo"},
        {"ひゃ","hya"}, {"ひゅ","hyu"}, {"ひょ","hyo"},
        {"ふぁ","fa"},  {"ふぃ","fi"},  {"ふぇ","fe"},  {"ふぉ","fo"},
        {"みゃ","mya"}, {"みゅ","myu"}, {"みょ","myo"},
        {"りゃ","rya"}, {"りゅ","ryu"}, {"りょ","ryo"},
        {"ぎゃ","gya"}, {"ぎゅ","gyu"}, {"ぎょ","gyo"},
        {"びゃ","bya"}, {"びゅ","byu"}, {"びょ","byo"},
        {"ぴゃ","pya"}, {"ぴゅ","pyu"}, {"ぴょ","pyo"},
        {"ー","-"}
    };

    // 子音・拗音（ローマ字式, ヘボン式）
    private static final String[][] mainKana = {
        {"し","si","shi"}, {"ち","ti","chi"}, {"つ","tu","tsu"}, {"ふ","hu","fu"}, {"じ","zi","ji"},
        {"しゃ","sya","sha"}, {"しゅ","syu","shu"}, {"しぇ","sye","she"}, {"しょ","syo","sho"},
        {"ちゃ","tya","cha"}, {"ちゅ","tyu","chu"}, {"ちぇ","tye","che"}, {"ちょ","tyo","cho"},
        {"じゃ","zya","ja"},  {"じゅ","zyu","ju"},  {"じぇ","zye","je"},  {"じょ","zyo","jo"}
    };

    // 小文字（x, l）
    private static final String[][] smallKana = {
        {"ぁ","xa","la"}, {"ぃ","xi","li"}, {"ぅ","xu","lu"}, {"ぇ","xe","le"}, {"ぉ","xo","lo"},
        {"ゃ","xya","lya"}, {"ゅ","xyu","lyu"}, {"ょ","xyo","lyo"}, {"っ","xtu","ltu"}
    };

    /**
     * Fixed spellings go in first, then modes 0 and 2, so a new converter types し as si and ぁ as
     * xa.
     */
    public  ChangeString() {
        for ( int i = 0; i < fixedKana.length; i++ ) {
            keyTable.put( fixedKana[i][0], fixedKana[i][1] );
        }
        ChangeModeKey( 0 );
        ChangeModeKey( 2 );
    }

    /**
     * 0 roman, 1 Hepburn, 2 small kana with x, 3 with l. Every kana of that group takes the mode's
     * spelling, dropping its own customisation.
     */
    public  void  ChangeModeKey( int mode ) {
        // Any value below 2 picks a main mode and anything else a small mode. The column is the
        // mode for mainKana and the mode minus 2 for smallKana; for example, mode 3 gives column
        // 1, which reads index 2, the l spelling.
        if ( mode < 2 ) {
            mainMode = mode;
            setSpelling( mainKana, mode );
        } else {
            smallMode = mode;
            setSpelling( smallKana, mode - 2 );
        }
    }

    /**
     * Overwrites only the kana of the given table, leaving fixedKana and the other group as they
     * are; column 0 reads index 1 and column 1 reads index 2.
     */
    private  void  setSpelling( String[][] table, int column ) {
        for ( int i = 0; i < table.length; i++ ) {
            keyTable.put( table[i][0], table[i][1 + column] );
        }
    }

    // 1文字分のつづりを切り替える
    public  void  CustomizeKey( String kana ) {
        // mainKana is searched before smallKana; a kana in neither, such as any fixedKana entry,
        // is left unchanged.
        String[] entry = find( mainKana, kana );
        if ( entry == null ) entry = find( smallKana, kana );
        if ( entry == null ) return;
        // The flip compares with the first column only: a kana holding it gets the second, and
        // anything else gets the first, so し goes from si to shi and from shi back to si.
        keyTable.put( kana, entry[1].equals( keyTable.get( kana ) ) ? entry[2] : entry[1] );
    }

    /**
     * A kana in neither table has one spelling and counts as default. After ChangeModeKey(1) and
     * CustomizeKey("し"), し holds si while column 2 is shi, so the result is false.
     */
    public  boolean  IsDefaultKey( String kana ) {
        String[] entry = find( mainKana, kana );
        if ( entry != null ) return entry[mainMode == 0 ? 1 : 2].equals( keyTable.get( kana ) );
        entry = find( smallKana, kana );
        if ( entry != null ) return entry[smallMode == 2 ? 1 : 2].equals( keyTable.get( kana ) );
        return true;
    }

    /**
     * Linear search by exact string; it returns the row itself, whose columns the callers read, or
     * null.
     */
    private  static  String[]  find( String[][] table, String kana ) {
        for ( int i = 0; i < table.length; i++ ) {
            if ( table[i][0].equals( kana ) ) return table[i];
        }
        return null;
    }

    /**
     * Two-kana sounds are matched before single kana. っ doubles the next consonant and ん is
     * typed nn before a vowel, y, n or at the end. A kana with no spelling appends "null".
     */
    public  String  convert( String kana ) {
        // Reads the current keyTable, so the result changes with every ChangeModeKey and
        // CustomizeKey call.
        StringBuffer  buf = new StringBuffer();
        int  i = 0;
        while ( i < kana.length() ) {
            String  ch = kana.substring( i, i + 1 );
            String  key;
            // len is 2 when the two characters from i form a key in keyTable, as in しゃ, so both
            // are consumed together.
            int  len = next( kana, i );
            if ( ch.equals( "っ" ) || ch.equals( "ん" ) ) {
                // following is the spelling of the next kana, found with the same two-kana rule;
                // it is null at the end or when that kana has no spelling, and in either case c is
                // a space.
                String  following = ( i + 1 < kana.length() )
                        ? (String)keyTable.get( kana.substring( i + 1, i + 1 + next( kana, i + 1 ) ) ) : null;
                char  c = ( following == null ) ? ' ' : following.charAt( 0 );
                if ( ch.equals( "っ" ) ) {
                    // A lowercase consonant is doubled: before か (ka) it gives k, so っか becomes
                    // kka. Before a vowel, n, a dash or the end, っ keeps its own spelling, such as
                    // xtu.
                    key = ( c >= 'a' && c <= 'z' && "aiueon".indexOf( c ) < 0 )
                            ? String.valueOf( c ) : (String)keyTable.get( ch );
                } else {
                    // Before a consonant ん is a single n, as in んか → nka. Before a vowel, y, n or
                    // the end (whose c is a space) it is nn, so んや → nnya.
                    key = ( "aiueoyn ".indexOf( c ) < 0 ) ? "n" : "nn";
                }
            } else {
                key = (String)keyTable.get( kana.substring( i, i + len ) );
            }
            buf.append( key );
            i += len;
        }
        return buf.toString();
    }

    // 次のかなの文字数（拗音は 2）
    private  int  next( String kana, int i ) {
        // A pair counts only when keyTable holds it, so きゃ gives 2 while きか gives 1.
        if ( i + 2 <= kana.length() && keyTable.get( kana.substring( i, i + 2 ) ) != null ) return 2;
        return 1;
    }

    // 問題のキー文字列
    public  String  GetHash( String kana ) {
        return convert( kana );
    }

    // カークラッシュの問題（清音・濁音・半濁音の1文字）
    public  String[]  GetBaseKana() {
        // Collects the single-character fixedKana entries except the dash, in table order, and
        // then the kana of the first five mainKana rows, し, ち, つ, ふ and じ.
        Vector  base = new Vector();
        for ( int i = 0; i < fixedKana.length; i++ ) {
            if ( fixedKana[i][0].length() == 1 && !fixedKana[i][1].equals( "-" ) ) {
                base.addElement( fixedKana[i][0] );
            }
        }
        // The 5 relies on the single kana being the first five rows of mainKana; the rows after
        // them are two-kana sounds.
        for ( int i = 0; i < 5; i++ ) {
            base.addElement( mainKana[i][0] );
        }
        String[]  kana = new String[base.size()];
        base.copyInto( kana );
        return kana;
    }

    public  Object  clone() {
        try {
            // super.clone copies the mode fields but shares keyTable, so the table is cloned too;
            // its keys and values are Strings, so the shallow Hashtable copy is enough for the two
            // converters to change apart.
            ChangeString  copy = (ChangeString)super.clone();
            copy.keyTable = (Hashtable)keyTable.clone();
            return copy;
        } catch ( CloneNotSupportedException e ) {
            // Cannot occur because the class implements Cloneable; the checked exception becomes
            // an error so clone need not declare it.
            throw new InternalError( e.toString() );
        }
    }
}
