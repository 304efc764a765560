/*
 * Plays the car-crash scene through doit, checkKey and checkMouse with times set by hand. play
 * runs one frame and presses space to start play, and attach and type come from the shared base.
 */
package unnamed;

import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.Point;

import org.junit.Test;

public class CCAppTest extends Scenes {

    static long play(CCApp cc, long t) {
        cc.doit(g, t);
        cc.checkKey(VK_SPACE, true);
        assertEquals(CCApp.PLAYSTEP, cc.step);
        return t;
    }

    @Test
    public void thirtyThreeAnswersWreckTheCarThenEndLeaves() throws Exception {
        CCApp cc = new CCApp();
        Frame f = attach(cc);
        long t = play(cc, 1000);
        // Each pass types the whole kana of the current question, and 33 answers are expected to
        // end play.
        for (int i = 0; i < 33; i++) {
            cc.doit(g, t += 50);
            type(cc, cc.question.getQuestionKANA());
        }
        assertEquals(CCApp.RESULTWAITSTEP, cc.step);
        assertTrue(cc.answerNum >= 33);
        for (int i = 0; i < 50 && cc.step != CCApp.RESULTSTEP; i++) cc.doit(g, t += 100);
        assertEquals(CCApp.RESULTSTEP, cc.step);
        t = frames(cc, t, 20, 2, 0);
        // After two 20 ms result frames, the private tempMin is read by reflection and should be
        // 20.
        assertEquals(20, ((Integer) get(cc, "tempMin")).intValue());
        t = frames(cc, t, 1000, 20, 0);
        // A right-arrow press and release set the end choice to END, and ENTER then leaves with
        // 101.
        cc.checkKey(VK_RIGHT, true);
        cc.checkKey(VK_RIGHT, false);
        assertEquals(CCApp.END, cc.isEnd);
        cc.checkKey(VK_ENTER, true);
        assertEquals(101, next());
        f.dispose();
    }

    @Test
    public void timeUpWrongKeysRetryAndEscape() throws Exception {
        CCApp cc = new CCApp();
        Frame f = attach(cc);
        long t = play(cc, 1000);
        cc.doit(g, t += 50);
        cc.checkKey(VK_0, true);
        cc.checkKey(VK_0, false);
        assertEquals(1, cc.wrongNum);
        // Play lasts 61000 ms from beginTime: at one ms less it is still running.
        cc.doit(g, cc.beginTime + 60999);
        assertEquals(CCApp.PLAYSTEP, cc.step);
        t = cc.beginTime + 61000;
        cc.doit(g, t);
        assertEquals(CCApp.RESULTWAITSTEP, cc.step);
        t = frames(cc, t, 1000, 20, 0);
        assertEquals(CCApp.RESULTSTEP, cc.step);
        // A press two pixels inside the first result button returns to the init step, and the next
        // frame clears wrongNum.
        Point retry = new Point(CCApp.resultButtonArea[0].x + 2, CCApp.resultButtonArea[0].y + 2);
        cc.checkMouse(retry, true);
        assertEquals(CCApp.GAMEINITSTEP, cc.step);
        cc.doit(g, t += 50);
        assertEquals(0, cc.wrongNum);
        // Escape leaves only on its release; the press alone keeps the scene.
        cc.checkKey(VK_ESCAPE, true);
        assertFalse(exited());
        cc.checkKey(VK_ESCAPE, false);
        assertEquals(101, next());
        f.dispose();
    }
}
