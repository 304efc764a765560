/*
 * Plays the typing fight scene from saved set-ups. fight writes character 0, enemy 1, a stage and
 * mode 20000 to the save file, then builds TFApp, which reads it. run advances the clock frame by
 * frame and pumps the sound manager. When typing, it also reads the private answer string by
 * reflection and types the part not yet reached. The tests then read the scene code and the saved
 * progress.
 */
package unnamed;

import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import org.junit.Test;

import util.GameData;

public class TFAppTest extends Scenes {

    static TFApp fight(int stage) {
        GameData data = saved();
        data.setCharacter(0);
        data.setEnemy(1);
        data.setStage(stage);
        data.setModeSelect(20000);
        data.saveGameData();
        return new TFApp();
    }

    /** Frames until the fight leaves; when typing, every answer is typed as soon as it shows. */
    static void run(TFApp tf, long step, boolean typing) throws Exception {
        // The 20000-frame cap ends the loop even if the fight never leaves.
        long t = 1000;
        for (int i = 0; i < 20000 && !exited(); i++) {
            tf.doit(g, t += step);
            tf.soundManager.task();
            // Sleeping only in READYSTEP lets real time pass for the sounds there without slowing
            // the rest of the fight.
            if (tf.step == TFApp.READYSTEP) Thread.sleep(5);
            String answer = (String) get(tf, "aString");
            if (typing && tf.step == TFApp.PLAYSTEP && answer != null) {
                // stringIndex[0] is taken as the count already typed, so only the rest is sent;
                // Math.min keeps substring in range if the index passes the end.
                type(tf, answer.substring(Math.min(answer.length(), tf.stringIndex[0])));
            }
        }
    }

    @Test
    public void winningTwoRoundsGoesToTheNextStage() throws Exception {
        TFApp tf = fight(0);
        // Typing every answer wins: stage goes from 0 to 1, mode from 20000 to 20001, and enemy 1
        // is no longer selectable.
        run(tf, 50, true);
        assertEquals(107, next());
        GameData data = saved();
        assertEquals(1, data.getStage());
        assertEquals(20001, data.getModeSelect());
        assertFalse(data.isSelectableChar(1));
        assertTrue(data.getGameScore() > 0);
        assertTrue(data.getGameAvr() > 0);
    }

    @Test
    public void losingTwoRoundsAsksToContinue() throws Exception {
        // With no typing and a 500 ms step the player loses, so the mode becomes 20003 and the
        // stage stays 0.
        run(fight(0), 500, false);
        assertEquals(107, next());
        assertEquals(20003, saved().getModeSelect());
        assertEquals(0, saved().getStage());
    }

    @Test
    public void typedKeysAttackOrCostTheGauge() throws Exception {
        TFApp tf = fight(0);
        long t = 1000;
        while (tf.step != TFApp.PLAYSTEP) {
            tf.doit(g, t += 50);
            tf.soundManager.task();
            Thread.sleep(5);
        }
        tf.doit(g, t += 50);
        String answer = (String) get(tf, "aString");
        // An extra frame shows the answer; its first letter scores RIGHTONE, and a semicolon
        // scores WRONG and raises wrongNum to 1.
        assertEquals(TFApp.RIGHTONE, tf.checkTypeKey(Character.toUpperCase(answer.charAt(0))));
        assertEquals(TFApp.WRONG, tf.checkTypeKey(VK_SEMICOLON));
        assertEquals(1, tf.wrongNum);
        assertEquals(1, tf.stringIndex[1]);
        // ESC leaves on release, not on press, with code 101.
        tf.checkKey(VK_ESCAPE, true);
        assertFalse(exited());
        tf.checkKey(VK_ESCAPE, false);
        assertEquals(101, next());
    }

    @Test
    public void stagesLeadToBonusSelectRankingOrEnding() {
        // Each pair is a stage and the code expected after NEXTSTAGE with the default score.
        int[][] cases = { { 1, 109 }, { 2, 107 }, { 3, 109 }, { 6, 109 }, { 7, 107 }, { 10, 108 } };
        for (int i = 0; i < cases.length; i++) {
            fight(cases[i][0]).exitTypingFight(TFApp.NEXTSTAGE);
            assertEquals("stage " + cases[i][0], cases[i][1], next());
        }
        TFApp tf = fight(10);
        // A score of 9000000 makes stage 10 go to 102 instead and saves ranking flag 2.
        tf.gameData.setGameScore(9000000);
        tf.exitTypingFight(TFApp.NEXTSTAGE);
        assertEquals(102, next());
        assertEquals(2, saved().getRankin());
    }
}
