/*
 * Plays screen effects in groups. Each of twelve patterns is a row of effect IDs, and every ID
 * becomes an Effect built from the command list EffectCmdData returns for it, anchored at that
 * row's base point. changeAnim selects a row and restarts all its effects together. doit then
 * advances and showit draws each effect of that row, and isEnd reports when all of them have
 * finished. A nowMotion of -1, set by init, means no row is playing; doit and showit then do
 * nothing and isEnd reports true.
 */
package anim;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Point;
import java.io.Serializable;

import util.SoundManager;

public class Fragment implements Serializable {
    /**
     * Pattern numbers are row indices into effectPattern and basePoint, passed to changeAnim.
     */
    public static final int PATTERN0 = 0;
    public static final int PATTERN1 = 1;
    public static final int PATTERN2 = 2;
    public static final int PATTERN3 = 3;
    public static final int PATTERN4 = 4;
    public static final int PATTERN5 = 5;
    public static final int PATTERN6 = 6;
    public static final int PATTERN7 = 7;
    public static final int PATTERN8 = 8;
    public static final int PATTERN9 = 9;
    public static final int PATTERN10 = 10;
    public static final int PATTERN11 = 11;

    // エフェクトコマンド名
    // 各パターン毎の配列の行番号が対応する
    public static final String[][] effectPattern = {
        { "001", "002", "003", "004", "043" },
        { "005", "044", "045", "046", "047" },
        { "006", "048" },
        { "011", "012", "013", "054", "055" },
        { "023", "025", "026", "024", "012", "013", "071", "072", "073", "055",
          "056", "057", "063", "064", "065", "066", "067" },
        { "055", "056", "057", "063", "064", "065", "066", "067" },
        { "041", "042", "054", "061", "062", "004", "021", "022" },
        { "051", "052", "053" },
        { "051", "052", "053", "061", "062" },
        { "053", "061", "062" },
        { "051", "061", "062", "054", "021" },
        { "081", "082", "075", "076", "077", "051", "052", "031", "032" }
    };

    /**
     * Image directory handed to every Effect. Each basePoint row must hold at least as many points
     * as the matching effectPattern row; row 10 has one extra.
     */
    static final String imageDir = "data/dat11";

    // 各演出用ベースポイント
    static final Point basePoint[][] = {
        { new Point(120, 480), new Point(120, 480), new Point(120, 480), new Point(120, 480), new Point(120, 480) },
        { new Point(0, 480),   new Point(0, 480),   new Point(0, 480),   new Point(0, 480),   new Point(0, 480) },
        { new Point(0, 480),   new Point(0, 480) },
        { new Point(0, 480),   new Point(0, 480),   new Point(0, 480),   new Point(0, 480),   new Point(0, 480) },
        { new Point(0, 480),   new Point(0, 480),   new Point(0, 480),   new Point(0, 480),   new Point(0, 480),
          new Point(0, 480),   new Point(0, 480),   new Point(0, 480),   new Point(0, 480),   new Point(0, 480),
          new Point(0, 480),   new Point(0, 480),   new Point(0, 480),   new Point(0, 480),   new Point(0, 480),
          new Point(0, 480),   new Point(0, 480) },
        { new Point(0, 480),   new Point(0, 480),   new Point(0, 480),   new Point(0, 480),   new Point(0, 480),
          new Point(0, 480),   new Point(0, 480),   new Point(0, 480) },
        { new Point(100, 480), new Point(100, 480), new Point(100, 480), new Point(100, 480), new Point(100, 480),
          new Point(100, 480), new Point(100, 480), new Point(100, 480) },
        { new Point(0, 480),   new Point(0, 480),   new Point(0, 480) },
        { new Point(0, 480),   new Point(0, 480),   new Point(0, 480),   new Point(0, 480),   new Point(0, 480) },
        { new Point(0, 480),   new Point(0, 480),   new Point(0, 480) },
        { new Point(0, 480),   new Point(0, 480),   new Point(0, 480),   new Point(0, 480),   new Point(0, 480),
          new Point(0, 480) },
        { new Point(0, 480),   new Point(0, 480),   new Point(0, 500),   new Point(0, 500),   new Point(0, 480),
          new Point(0, 480),   new Point(0, 480),   new Point(0, 480),   new Point(0, 480) }
    };

    /**
     * Return codes for doit and showit; every path here returns CONTINUE.
     */
    private static final int CONTINUE = 0;
    private static final int FINISH = 1;

    // Bitmap & Motion
    protected int ANIMBASEPOSX;
    protected int ANIMBASEPOSY;
    /**
     * effects[i][j] plays ID effectPattern[i][j]. The rows are ragged, and their lengths follow
     * effectPattern.
     */
    private Effect effects[][];
    protected int nowMotion;

    /**
     * All effects are built up front, so every EffectCmdData lookup happens here, and the fragment
     * starts idle until changeAnim.
     */
    public Fragment(SoundManager soundManager, EffectCmdData eff, boolean reverse) {
        loadEffects(soundManager, eff);
        init();
    }

    private void loadEffects(SoundManager soundManager, EffectCmdData eff) {
        // Effect Loading
        effects = new Effect[effectPattern.length][];
        for (int i = 0; i < effectPattern.length; i++) {
            effects[i]
                = new Effect[effectPattern[i].length];
            for (int j = 0; j < effectPattern[i].length; j++) {
                // getEffect lowercases the ID and returns whatever the table holds for it, null
                // when the data had no such group. That value goes straight to Effect.
                effects[i][j]
                    = new Effect(soundManager, eff.getEffect(effectPattern[i][j]),
                                false, imageDir,
                            basePoint[i][j].x, basePoint[i][j].y);
            }
        }
    }

    /**
     * Marks the fragment idle. Effects keep their state until the next changeAnim restarts a row.
     */
    public void init() {
        nowMotion = -1;
    }

    public void changeAnim(int anim) {
        changeAnim(anim, 0);
    }

    /**
     * Restarts every effect in the row at the same command index and re-applies its base point
     * from the table, so the whole group begins in step.
     */
    public void changeAnim(int anim, int cmdCtr) {
        nowMotion = anim;
        for (int i = 0; i < effects[nowMotion].length; i++) {
            effects[nowMotion][i].init();
            effects[nowMotion][i].cmdCounter = cmdCtr;
            effects[nowMotion][i].setBasePos(basePoint[nowMotion][i].x, basePoint[nowMotion][i].y);
        }
    }

    /**
     * An idle fragment counts as ended. Otherwise it has ended only when no effect in the row is
     * still running, so the longest effect decides.
     */
    public boolean isEnd() {
        if (nowMotion < 0) {
            return true;
        }
        boolean ret = true;
        for (int i = 0; i < effects[nowMotion].length; i++) {
            if (!effects[nowMotion][i].isEnd) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Does nothing while idle; otherwise timeCount goes to each effect unchanged.
     */
    public int doit(long timeCount) {
        if (nowMotion < 0) {
            return CONTINUE;
        }

        for (int i = 0; i < effects[nowMotion].length; i++) {
            effects[nowMotion][i].doit(timeCount);
        }

        return CONTINUE;
    }

    /**
     * Draws each effect of the current row in table order, so later entries are painted over
     * earlier ones.
     */
    public int showit(Graphics g, Canvas canvas, SoundManager soundManager) {
        if (nowMotion < 0) {
            return CONTINUE;
        }

        for (int i = 0; i < effects[nowMotion].length; i++) {
            effects[nowMotion][i].showit(g, canvas, soundManager);
        }

        return CONTINUE;
    }

    /**
     * Clears every Effect slot and then the array before calling the superclass finalizer.
     */
    protected void finalize() throws Throwable {
        if (effects != null) {
            for (int i = 0; i < effects.length; i++) {
                if (effects[i] != null) {
                    for (int j = 0; j < effects[i].length; j++) {
                        if (effects[i][j] != null) {
                            effects[i][j] = null;
                        }
                    }
                }
            }
        }
        effects = null;
        super.finalize();
    }
}
