package anim;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/***************************************************************************************/

public class EffectCmdData implements Serializable {

/***************************************************************************************/

    // テキストファイル設定
    private static final String EFFECTTXTFILE = "DATA/DAT05/date.dat";

    // オブジェクトファイル設定
    private static final String EFFECTOBJFILE = "e.000";

    private static final char COMMENTCHAR = '#';
    private static final int  IDLEN = 3;

    /**
     * Maps a lower-cased ID (first IDLEN characters of a line) to a Vector of EffectCommand in
     * file order.
     */
    private Hashtable effectTable = new Hashtable();

    public  EffectCmdData() throws IOException {
        loadEffect();
    }

    /**
     * A missing file leaves the table empty. A line that does not parse is reported and skipped.
     */
    public void loadEffect() throws IOException {
        try {
            // テキストファイルからテーブルを読み込む
            if(loadEffectSource()) return;
        } catch(FileNotFoundException e) {
            // ファイルが無いだけなのでそのまま
        } catch(Exception e) {
            // 読み込みエラーは無視する
        }
    }

    private void saveEffectObject() throws Exception {
    }

    private boolean loadEffectObject() throws Exception {
        return true;
    }

    /**
     * Groups consecutive lines by ID and stores a group when the ID changes.
     */
    private boolean loadEffectSource() throws IOException {
        BufferedReader in = new BufferedReader(new FileReader(EFFECTTXTFILE));    // ファイルOpen
        String line, id = "";
        Vector ary = new Vector();
        while((line = in.readLine()) != null) {
            if(line.length() == 0) continue;
            if(line.charAt(0) == COMMENTCHAR) continue;

            // 解析できない行は報告して飛ばす (a line shorter than IDLEN cannot parse either)
            EffectCommand command;
            try {
                command = new EffectCommand(line);
            } catch(RuntimeException e) {
                System.err.println("EffectCmdData: " + e + ": " + line);
                continue;
            }

            // ID の比較は小文字で行う
            String lowerLine = line.toLowerCase();

            // IDが同じエフェクトを1つにまとめる
            if(!id.equals(lowerLine.substring(0, IDLEN))) {
                effectTable.put(id, ary);           // Table に登録
                id = lowerLine.substring(0, IDLEN);  // New ID
                ary = new Vector();
            }

            // Table(ary)に登録
            ary.addElement(command);
        }
        effectTable.put(id, ary);       // Table に登録
        in.close();                     // ファイルClose
        return true;
    }

    // Hashtableからエフェクトコマンドの参照を取り出す
    public Vector getEffect(String s) {
        // s must be non-null; an ID not in the file yields null.
        return (Vector)effectTable.get(s.toLowerCase());
    }
}

/***************************************************************************************/
