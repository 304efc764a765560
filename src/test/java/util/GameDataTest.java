/*
 * Tests the save data object and the next-scene hand-off. Each test starts with no save file and
 * no next.dat. new GameData() loads the save file, and writes defaults when the file is missing or
 * its version is old; the tests that never save use the false form. The cases cover settings that
 * survive a save and load, score and average limits, password strings, the enemy list, clone
 * independence, and the next scene being read once.
 */
package util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import org.junit.Before;
import org.junit.Test;

public class GameDataTest {

    @Before
    public void clean() {
        // Removing both files before each test makes every case start from defaults and an unset
        // next scene.
        new File("DATA/DAT05/tf2.dat").delete();
        new File("next.dat").delete();
    }

    @Test
    public void settingsProgressAndRankingSurviveSaveAndLoad() {
        GameData data = new GameData();
        data.setWindowPosition(GameData.WINPOSI_LOWER);
        data.setQuestionTrend(GameData.QTREND_RIGHT);
        // Frequency number 6 reads back through getActFrequency as 2, so the stored number is not
        // what the getter returns.
        data.setActFrequencyNO(6);
        data.setCharacter(3);
        data.setStage(4);
        data.setEnemy(5);
        data.setUnSelectableChar(2);
        data.setModeSelect(GmConstants.CONTINUEGAME);
        data.setGameScore(123400);
        data.setNewGame(true);
        data.getEntryName()[1] = "ABC";
        data.kanaConverter.ChangeModeKey(1);
        // With mode 1 and つ customised, しつ is spelled shitu, and both settings must survive the
        // round trip.
        data.kanaConverter.CustomizeKey("つ");
        data.saveGameData();

        GameData loaded = new GameData();
        assertEquals(GameData.WINPOSI_LOWER, loaded.getWindowPosition());
        assertEquals(GameData.QTREND_RIGHT, loaded.getQuestionTrend());
        assertEquals(2, loaded.getActFrequency());
        assertEquals(3, loaded.getCharacter());
        assertEquals(4, loaded.getStage());
        assertEquals(5, loaded.getEnemy());
        assertFalse(loaded.isSelectableChar(2));
        assertEquals(GmConstants.CONTINUEGAME, loaded.getModeSelect());
        assertEquals(123400, loaded.getGameScore());
        assertTrue(loaded.getNewGame());
        assertEquals("ABC", loaded.getEntryName()[1]);
        assertEquals(1, loaded.getKanaConverter().mainMode);
        assertEquals("shitu", loaded.getKanaConverter().convert("しつ"));
        assertFalse(loaded.getKanaConverter().IsDefaultKey("つ"));
    }

    @Test
    public void missingOrOldFileResetsToDefaults() throws Exception {
        GameData fresh = new GameData();
        assertEquals(GmConstants.GAMESTART, fresh.getModeSelect());
        assertEquals(500000, fresh.getEntryScore()[0]);
        assertEquals("TON", fresh.getEntryName()[4]);
        assertEquals(GameData.SELECT_CHAR_ALL, fresh.getSelectableChar());
        // Constructing with no file on disk writes the default save file.
        assertTrue(new File("DATA/DAT05/tf2.dat").exists());

        fresh.setStage(7);
        fresh.saveGameData();
        // A file holding only a version number one below SAVEVERSION counts as old, so loading
        // resets to defaults, and a second load gives stage 0 again.
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream("DATA/DAT05/tf2.dat"));
        out.writeInt(GameData.SAVEVERSION - 1);
        out.close();
        assertEquals(0, new GameData().getStage());
        assertEquals(0, new GameData().getStage());
    }

    @Test
    public void scoreRules() {
        GameData data = new GameData(false);
        // scoreAdd rounds down to hundreds, so 1234 adds 1200; scoreInc adds one to 1200 but
        // leaves 99 unchanged.
        data.scoreAdd(1234);
        assertEquals(1200, data.getGameScore());
        data.scoreInc();
        assertEquals(1201, data.getGameScore());
        data.setGameScore(99);
        data.scoreInc();
        assertEquals(99, data.getGameScore());
        data.setGameScore(9999937);
        // Adding 500 to 9999937 leaves the score as it was, and a large subtraction stops at 0.
        data.scoreAdd(500);
        assertEquals(9999937, data.getGameScore());
        data.scoreAdd(-20000000);
        assertEquals(0, data.getGameScore());

        // The first value is taken as it is, each later call averages with the current value, so
        // 80 then 60 gives 70, and 5000 is capped at 999.
        data.scoreAvr(80);
        assertEquals(80, data.getGameAvr());
        data.scoreAvr(60);
        assertEquals(70, data.getGameAvr());
        data.scoreAvr(5000);
        assertEquals(999, data.getGameAvr());
    }

    @Test
    public void passwordsEncodeScoreAverageStageAndCharacter() {
        GameData data = new GameData(false);
        data.setGameScore(1296);
        data.setGameAvr(0);
        // 1296 is 36 squared, a one followed by two zeros in base 36.
        assertEquals("0010100000", data.scorePassword());
        data.setGameAvr(37);
        data.setStage(3);
        data.setCharacter(2);
        // 37 = 1,1 in base 36; check digit (1+1+1+3+2) % 10
        assertEquals("1113802000", data.scorePassword());
        data.getEntryScore()[0] = 35;
        data.getEntryAvr()[0] = 0;
        // The row form encodes row 0's score and average and is three characters longer.
        assertEquals("0003002Z00MOM", data.scorePassword(0));

        // the platform's offset goes into the character and the check digit
        String os = System.getProperty("os.name");
        System.setProperty("os.name", "Windows NT");
        try {
            // Character 2 shows as E, that is 14 in base 36, and the check digit becomes
            // (1+1+1+3+14) % 10 = 0.
            assertEquals("111300E000", data.scorePassword());
            assertEquals("000320EZ00MOM", data.scorePassword(0));
        } finally {
            // Restoring os.name in finally keeps the fake platform out of other tests.
            System.setProperty("os.name", os);
        }
    }

    @Test
    public void enemiesAreTheOtherSelectableFightersThenOneBoss() {
        GameData data = new GameData(false);
        data.setCharacter(1);
        // The enemy list holds seven entries and leaves out the player's own character 1.
        assertEquals(7, data.getEnemyList().size());
        assertFalse(data.getEnemyList().contains(new Integer(1)));
        for (int i = 0; i < GameData.NORMALMAXCHAR; i++) {
            data.setUnSelectableChar(i);
        }
        data.setUnSelectableChar(8);
        // With every normal character and 8 made unselectable, only 9 remains.
        assertEquals(1, data.getEnemyList().size());
        assertEquals(new Integer(9), data.getEnemyList().elementAt(0));
        data.initSelectableChar();
        // initSelectableChar makes every character selectable again.
        assertTrue(data.isSelectableChar(8));
    }

    @Test
    public void cloneIsIndependent() {
        GameData data = new GameData(false);
        GameData copy = (GameData) data.clone();
        // The copy's ranking array and converter are its own, so the original keeps 500000 and
        // mode 0.
        copy.getEntryScore()[0] = 1;
        copy.kanaConverter.ChangeModeKey(1);
        assertEquals(500000, data.getEntryScore()[0]);
        assertEquals(0, data.kanaConverter.mainMode);
    }

    @Test
    public void nextSceneIsReadOnce() {
        // With next.dat removed the read gives OPENINGDEMO; of two sets the later wins, and it is
        // returned once before reads fall back to OPENINGDEMO.
        assertEquals(GmConstants.OPENINGDEMO, NextScene.getNextScene());
        NextScene.setNextScene(GmConstants.RANKING);
        NextScene.setNextScene(GmConstants.CARCRUSH);
        assertEquals(GmConstants.CARCRUSH, NextScene.getNextScene());
        assertEquals(GmConstants.OPENINGDEMO, NextScene.getNextScene());
    }
}
