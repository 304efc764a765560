/*
 * Checks the question generator in the three forms picked by its second argument: 2 for fight
 * words sized by stage, 1 for single kana and 0 for lesson keys. share gives the percentage of a
 * key string's characters found in a hand's key set. That percentage measures how well each
 * question keeps to the chosen hand.
 */
package util;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Hashtable;

import org.junit.Test;

public class CreateQuestionTest {

    static int share(String keys, char[] hand) {
        int n = 0;
        for (int i = 0; i < keys.length(); i++) {
            if (new String(hand).indexOf(keys.charAt(i)) >= 0) n++;
        }
        // Integer division rounds down: 7 of 10 keys gives 70, and 7 of 11 gives 63. keys must not
        // be empty, since its length is the divisor.
        return n * 100 / keys.length();
    }

    @Test
    public void fightQuestionsKeepToTheStageLengthAndTheHand() throws Exception {
        Hashtable kana = new Hashtable();
        BufferedReader in = new BufferedReader(new FileReader("data/dat05/dat05.dat"));
        String line;
        while ((line = in.readLine()) != null) kana.put(line.split(",")[0], line.split(",")[1]);
        in.close();
        // Each row is a stage and the reading lengths allowed there: stage 0 allows 1 to 4 kana,
        // stage 3 allows 7 to 12 and stage 10 allows 12 to 50.
        int[][] bands = { { 0, 1, 4 }, { 3, 7, 12 }, { 10, 12, 50 } };
        for (int trend = 0; trend < 3; trend++) {
            for (int b = 0; b < bands.length; b++) {
                GameData data = new GameData(false);
                data.setQuestionTrend(trend);
                data.setStage(bands[b][0]);
                CreateQuestion q = new CreateQuestion(data, 2);
                assertTrue(q.getQuestionCount() > 0);
                // Drawing three times the question count makes the checks run past the first pass
                // through the pool.
                for (int i = 0; i < 3 * q.getQuestionCount(); i++) {
                    q.nextQuestion();
                    int length = ((String) kana.get(q.getQuestionKANJI())).length();
                    assertTrue(length >= bands[b][1] && length <= bands[b][2]);
                    // Trend 0 keeps at least 70 percent of the keys on the left-only set, and
                    // trend 2 on the right-only set.
                    if (trend == 0) assertTrue(share(q.getQuestionKANA(), CreateQuestion.LeftOnlyKeys) >= 70);
                    if (trend == 2) assertTrue(share(q.getQuestionKANA(), CreateQuestion.RightOnlyKeys) >= 70);
                }
            }
        }
    }

    @Test
    public void carCrushAsksSingleKanaOfTheHand() {
        GameData data = new GameData(false);
        data.setQuestionTrend(GameData.QTREND_RIGHT);
        CreateQuestion q = new CreateQuestion(data, 1);
        // Between 11 and 70 single kana suit the right hand, so fewer than all 71 base kana are
        // used.
        assertTrue(q.getQuestionCount() > 10 && q.getQuestionCount() < 71);
        q.nextQuestion();
        assertEquals(1, q.getQuestionKANJI().length());
        // The key string is exactly the converter's spelling of that one kana.
        assertEquals(data.kanaConverter.GetHash(q.getQuestionKANJI()), q.getQuestionKANA());
        assertTrue(share(q.getQuestionKANA(), CreateQuestion.RightOnlyKeys) >= 70);
    }

    @Test
    public void lessonKeysComeEvenly() {
        GameData data = new GameData(false);
        data.setQuestionTrend(GameData.QTREND_LEFT);
        CreateQuestion q = new CreateQuestion(data, 0);
        // Lesson mode asks each left key exactly once per pass, so no key repeats within the
        // count.
        assertEquals(CreateQuestion.LeftKeys.length, q.getQuestionCount());
        String seen = "";
        for (int i = 0; i < CreateQuestion.LeftKeys.length; i++) {
            String key = q.nextQuestion();
            assertEquals(-1, seen.indexOf(key));
            seen += key;
        }
    }
}
