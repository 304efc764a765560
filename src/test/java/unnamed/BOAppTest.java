/*
 * Plays the bonus scene by calling doit and the key handlers directly with chosen times. bonus
 * saves character 0, stage 2 and an unselectable character 1 before building the scene, and ready
 * runs 100 ms frames until the play step.
 */
package unnamed;

import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import org.junit.Test;

import util.GameData;

public class BOAppTest extends Scenes {

    static BOApp bonus() {
        GameData data = saved();
        data.setCharacter(0);
        data.setStage(2);
        data.setUnSelectableChar(1);
        data.saveGameData();
        return new BOApp();
    }

    static long ready(BOApp bo) {
        long t = 1000;
        while (bo.step != BOApp.PLAYSTEP) bo.doit(g, t += 100);
        return t;
    }

    @Test
    public void fastDigitsReachTheGoalAndScore() throws Exception {
        BOApp bo = bonus();
        int enemy = saved().getEnemy();
        // The stored enemy should be neither 0 nor 1, the chosen character and the one marked
        // unselectable.
        assertTrue(enemy != 0 && enemy != 1);
        long t = ready(bo);
        // Twelve right digits given at one time t are expected to bring at least 10000 points and,
        // one frame later, the wait step.
        for (int i = 0; i < 12; i++) {
            assertEquals(BOApp.RIGHTONE, bo.checkTypeKey(bo.getNextChar(), t));
        }
        assertTrue(bo.getPlayerPoint() >= 10000);
        bo.doit(g, t += 20);
        assertEquals(BOApp.PLAYWAITSTEP, bo.step);
        frames(bo, t, 100, 300, 10);
        assertEquals(107, next());
        assertEquals(20002, saved().getModeSelect());
        assertTrue(saved().getGameScore() >= 50000);
    }

    @Test
    public void wrongDigitsCostPointsAndTimeEndsTheStage() throws Exception {
        BOApp bo = bonus();
        long t = ready(bo);
        int wrong = bo.getNextChar() == '0' ? VK_1 : VK_0;
        bo.checkKey(wrong, true);
        assertEquals(1, bo.wrongNum);
        // One wrong key gives -1200, but 21 give -8000 rather than 21 × -1200, so the points are
        // expected to stop there.
        assertEquals(-1200, bo.getPlayerPoint());
        for (int i = 0; i < 20; i++) bo.checkKey(wrong, true);
        assertEquals(-8000, bo.getPlayerPoint());
        // The stage lasts 31000 ms from beginTime: at 30999 play goes on, and at 31000 it moves to
        // the result.
        bo.doit(g, bo.beginTime + 30999);
        assertEquals(BOApp.PLAYSTEP, bo.step);
        bo.doit(g, bo.beginTime + 31000);
        assertEquals(BOApp.RESULTSTEP, bo.step);
        frames(bo, bo.beginTime + 31000, 1000, 60, 0);
        assertEquals(107, next());
        // The negative points are expected to leave the saved score at 0.
        assertEquals(0, saved().getGameScore());
    }
}
