/*
 * Parses one comma-separated effect line into public fields: ID, frame, start time, file name, X
 * and Y offsets, then an optional sound file name. A missing required field throws
 * NoSuchElementException and a non-numeric one throws NumberFormatException, which the loader
 * catches so it can skip the line.
 */
package anim;

import java.io.Serializable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/*
    エフェクトコマンドレコードクラス
*/

/***************************************************************************************/

public class EffectCommand implements Serializable {
    public String id;   // エフェクトID
    public short frame; // アニメフレーム
    public short time;  // 開始時間
    public String name; // ファイル名
    public short ofsx;  // X座標補正値
    public short ofsy;  // Y座標補正値
    public String sfxName;  // エフェクトサウンドファイル名
    public short sfxFlag;   // エフェクトサウンド戻しフラグ

    public EffectCommand(String s) {
        // 文字列解析
        StringTokenizer st = new StringTokenizer(s, ",");
        id    = st.nextToken();
        frame = Short.parseShort(st.nextToken());
        time  = Short.parseShort(st.nextToken());
        name  = st.nextToken();
        ofsx  = Short.parseShort(st.nextToken());
        ofsy  = Short.parseShort(st.nextToken());
        sfxName = null;
        sfxFlag = 0;
        // Only the seventh token is optional: when it is absent sfxName stays null. sfxFlag is
        // left at 0 in every case.
        try {
            sfxName = st.nextToken(); // SFX ファイル名
        } catch(NoSuchElementException e) {
            // サウンドが無いだけなのでそのまま
        }
    }
}

/***************************************************************************************/
