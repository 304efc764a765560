/*
 * Walks the typing lesson scene through its steps with keys, frames and clicks. The tests read its
 * private step, lesson and queue fields by reflection. practise presses, upper-cased, each key the
 * lesson lists, optionally after one wrong slash, and a final frame then moves the step on. The
 * cases cover the info pages, practice, the timed test and its result strings, ESC skipping, the
 * end button, and the lesson built for question trend 2.
 */
package unnamed;

import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import java.awt.Point;

import org.junit.Test;

public class TLAppTest extends Scenes {

    static int step(TLApp tl) throws Exception {
        return ((Integer) get(tl, "step")).intValue();
    }

    static void practise(TLApp tl, boolean miss) throws Exception {
        // handLesson holds indexes into the static keyChar table, which is read from the class
        // since it belongs to no instance.
        int[] lesson = (int[]) get(tl, "handLesson");
        char[] keys = (char[]) get(TLApp.class, "keyChar");
        // One wrong key first sends the scene back to INFOSTEP6, while a clean run goes on to
        // INFOSTEP7.
        if (miss) tl.checkKey(VK_SLASH, true);
        for (int i = 0; i < lesson.length; i++) {
            tl.checkKey(Character.toUpperCase(keys[lesson[i]]), true);
            tl.doit(g, 1000 + i);
        }
        tl.doit(g, 2000);
    }

    @Test
    public void lessonPractiseTimedTestAndResult() throws Exception {
        TLApp tl = new TLApp();
        // Six SPACE presses pass through consecutive info steps from INFOSTEP1 and end at
        // PLAYSTEP1.
        for (int i = 0; i < 6; i++) {
            assertEquals(TLApp.INFOSTEP1 + i, step(tl));
            tl.checkKey(VK_SPACE, true);
        }
        assertEquals(TLApp.PLAYSTEP1, step(tl));
        practise(tl, true);
        assertEquals(TLApp.INFOSTEP6, step(tl));
        tl.checkKey(VK_SPACE, true);
        practise(tl, false);
        assertEquals(TLApp.INFOSTEP7, step(tl));
        tl.checkKey(VK_SPACE, true);
        tl.doit(g, 3000);
        tl.checkKey(VK_SPACE, true);
        assertEquals(TLApp.PLAYSTEP2, step(tl));

        char[] keys = (char[]) get(TLApp.class, "keyChar");
        int[] queue = (int[]) get(tl, "typeLetter");
        // The first SPACE starts the timed test; the first queued key then gives RIGHTSTEP until
        // the next frame returns to PLAYSTEP2.
        tl.checkKey(VK_SPACE, true);
        tl.checkKey(Character.toUpperCase(keys[queue[0]]), true);
        assertEquals(TLApp.RIGHTSTEP, step(tl));
        tl.doit(g, 4000);
        assertEquals(TLApp.PLAYSTEP2, step(tl));
        // Choosing 2 when the queued key is 1, and 1 otherwise, makes this key wrong whatever was
        // queued.
        tl.checkKey(keys[queue[0]] == '1' ? VK_2 : VK_1, true);
        // Moving beginTime back 60000 ms lets a full minute pass by the next frame, which ends the
        // test.
        tl.beginTime -= 60000;
        tl.doit(g, 5000);
        assertEquals(TLApp.FINALINFO, step(tl));
        tl.doit(g, 6000);
        // One right and one wrong key in one minute give 1 per minute, 1 answer, 1 wrong and a
        // rate of 1 of 2, that is 50.
        assertEquals("1", get(tl, "minString"));
        assertEquals("1", get(tl, "ansString"));
        assertEquals("1", get(tl, "wrongString"));
        assertEquals("50", get(tl, "rateString"));

        tl.checkKey(VK_SPACE, true);
        assertEquals(TLApp.INFOSTEP8, step(tl));
        tl.checkKey(VK_ESCAPE, false);
        assertEquals(101, next());
    }

    @Test
    public void escapeSkipsAndTheEndButtonLeaves() throws Exception {
        TLApp tl = new TLApp();
        // Each ESC release skips ahead, first to INFOSTEP6, then to INFOSTEP8.
        tl.checkKey(VK_ESCAPE, false);
        assertEquals(TLApp.INFOSTEP6, step(tl));
        tl.checkKey(VK_ESCAPE, false);
        assertEquals(TLApp.INFOSTEP8, step(tl));
        Point end = new Point(TLApp.endButtonArea.x + 2, TLApp.endButtonArea.y + 2);
        // Moving over the end button only selects it; only the click leaves.
        tl.checkMouse(end, false);
        assertTrue(tl.isEndSelect);
        assertFalse(exited());
        tl.checkMouse(end, true);
        assertEquals(101, next());
    }

    @Test
    public void handOfTheTrendIsPractised() throws Exception {
        util.GameData data = saved();
        data.setQuestionTrend(2);
        data.saveGameData();
        TLApp tl = new TLApp();
        // Trend 2 builds a 21-key lesson, and every queued letter must be one of the 21 right-side
        // keys listed below.
        assertEquals(21, ((int[]) get(tl, "handLesson")).length);
        tl.checkKey(VK_ESCAPE, false);
        tl.checkKey(VK_ESCAPE, false);
        tl.checkKey(VK_SPACE, true);
        char[] keys = (char[]) get(TLApp.class, "keyChar");
        int[] queue = (int[]) get(tl, "typeLetter");
        for (int i = 0; i < queue.length; i++) {
            assertTrue(String.valueOf(keys[queue[i]]), "67890-yuiophjkl;nm,./".indexOf(keys[queue[i]]) >= 0);
        }
    }
}
