/*
 * Checks two links between scenes and shared code: question lists built for each scene class, and
 * the key highlighted in a timed lesson.
 */
package unnamed;

import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import org.junit.Test;

import util.CreateQuestion;

/** The joins: each fails without its mend (the third is in anim.AnimTimingTest). */
public class JoinsTest extends Scenes {

    @Test
    public void questionListsFollowTheSceneClass() throws Exception {
        TLApp tl = new TLApp();
        // A question list built for TLApp is expected to hold all of CreateQuestion.AllKeys;
        // car-crash questions have one-character kanji, and fight questions have non-empty kana.
        assertEquals(CreateQuestion.AllKeys.length, new CreateQuestion(tl, tl.gameData).getQuestionCount());
        CCApp cc = new CCApp();
        assertNotNull(cc.question.nextQuestion());
        assertEquals(1, cc.question.getQuestionKANJI().length());
        TFApp tf = new TFApp();
        assertNotNull(tf.question.nextQuestion());
        assertTrue(tf.question.getQuestionKANA().length() > 0);
    }

    @Test
    public void timedLessonHighlightsLetterKeys() throws Exception {
        TLApp tl = new TLApp();
        // Two escape releases and a space press start a timed lesson; pressing Q should then set
        // the private pressKey, read by reflection, to 11.
        tl.checkKey(VK_ESCAPE, false);
        tl.checkKey(VK_ESCAPE, false);
        tl.checkKey(VK_SPACE, true);
        tl.checkKey(VK_Q, true);
        assertEquals(11, ((Integer) get(tl, "pressKey")).intValue());
    }
}
