/*
 * Drives the ranking scene through the shared Scenes helpers. Each case writes a save file with a
 * score, an average and a ranking flag, builds a fresh RKApp from it, then feeds frames, keys or
 * clicks. It then checks the scene code that was left behind and the saved ranking table. Building
 * the scene clears the saved flag, and typed names come back upper-cased.
 */
package unnamed;

import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import java.awt.Point;

import org.junit.Test;

import util.GameData;

public class RKAppTest extends Scenes {

    /**
     * RKApp takes no arguments, so the score and flag reach it only through the saved file,
     * written before construction.
     */
    static RKApp ranking(int score, int rankin) {
        GameData data = saved();
        data.setGameScore(score);
        data.setGameAvr(50);
        data.setRankin(rankin);
        data.saveGameData();
        return new RKApp();
    }

    @Test
    public void newHighScoreIsInsertedAndNamed() {
        RKApp rk = ranking(480000, 1);
        assertEquals(0, saved().getRankin());
        rk.doit(g, 1000);
        // type presses and releases each letter, while C and D are only pressed; this whole
        // sequence, with the backspace, is expected to end as the name ABZ.
        type(rk, "ab");
        rk.checkKey('C', true);
        rk.checkKey('D', true);
        rk.checkKey(VK_BACK_SPACE, true);
        rk.checkKey('Z', true);
        rk.checkKey(VK_ENTER, true);
        assertEquals(100, next());
        GameData data = saved();
        // 480000 lies between the default 500000 and the old row 1, so it takes row 1 and the rows
        // below shift down: REY moves to row 2 and 350000 reaches row 4.
        assertEquals(480000, data.getEntryScore()[1]);
        assertEquals("ABZ", data.getEntryName()[1]);
        assertEquals(50, data.getEntryAvr()[1]);
        assertFalse(data.getEntryRank()[1]);
        assertEquals(450000, data.getEntryScore()[2]);
        assertEquals("REY", data.getEntryName()[2]);
        assertEquals(350000, data.getEntryScore()[4]);
        assertEquals("ABZ", data.getUserName());
    }

    @Test
    public void exitsByKeyTimeoutClickAndAfterTheEnding() {
        RKApp rk = ranking(100, 1);
        rk.doit(g, 1000);
        // The first frame is at 1000, the scene is still open at 21000 and leaves at 21001, so the
        // limit is 20000 ms from that frame.
        rk.doit(g, 21000);
        assertFalse(exited());
        rk.doit(g, 21001);
        assertEquals(100, next());

        rk = ranking(600000, 1);
        // Releases do nothing; only the ESC press leaves, with code 101, and the new top row is
        // saved under TF2 with no name typed.
        rk.checkKey(VK_ENTER, false);
        rk.checkKey(VK_ESCAPE, false);
        assertFalse(exited());
        rk.checkKey(VK_ESCAPE, true);
        assertEquals(101, next());
        assertEquals("TF2", saved().getEntryName()[0]);

        rk = ranking(650000, 1);
        type(rk, "xy");
        // A click ends entry and keeps the typed letters, upper-cased to XY.
        rk.checkMouse(new Point(5, 5), true);
        assertEquals(100, next());
        assertEquals("XY", saved().getEntryName()[0]);

        ranking(0, 0).checkMouse(new Point(5, 5), true);
        assertEquals(100, next());

        // Flag 2 takes another path: SPACE leads to code 108 and clears the new-game mark.
        ranking(700000, 2).checkKey(VK_SPACE, true);
        assertEquals(108, next());
        assertFalse(saved().getNewGame());
    }
}
