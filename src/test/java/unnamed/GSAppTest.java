/*
 * Tests the game-select scene through checkKey, checkMouse and doit, reading the stored next scene
 * and the saved game data after each choice. Keys are mostly sent as releases, and the first test
 * shows that a press alone does not leave.
 */
package unnamed;

import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import java.awt.Point;

import org.junit.Test;

import util.GameData;

public class GSAppTest extends Scenes {

    @Test
    public void newGameClearsTheScoreAndGoesToPlayerSelect() {
        GameData data = saved();
        data.setGameScore(5000);
        data.setModeSelect(20003);
        data.saveGameData();
        GSApp gs = new GSApp();
        gs.checkKey(VK_DOWN, false);
        gs.checkKey(VK_DOWN, false);
        gs.checkKey(VK_ENTER, true);
        assertFalse(exited());
        gs.checkKey(VK_ENTER, false);
        assertEquals(107, next());
        assertEquals(20000, saved().getModeSelect());
        assertEquals(0, saved().getGameScore());
    }

    @Test
    public void arrowsAndMouseChooseEachItem() {
        // Each row of moves from the starting item pairs with the id a space release should store:
        // none gives 103, down gives 104, up gives 107, and so on.
        int[][] moves = { {}, { VK_DOWN }, { VK_UP }, { VK_RIGHT }, { VK_RIGHT, VK_DOWN },
            { VK_RIGHT, VK_DOWN, VK_DOWN, VK_LEFT } };
        int[] scenes = { 103, 104, 107, 106, 110, 103 };
        for (int i = 0; i < moves.length; i++) {
            GSApp gs = new GSApp();
            for (int k = 0; k < moves[i].length; k++) gs.checkKey(moves[i][k], false);
            gs.checkKey(VK_SPACE, false);
            assertEquals(scenes[i], next());
        }
        GSApp gs = new GSApp();
        Point car = new Point(GSApp.buttonArea[1].x + 5, GSApp.buttonArea[1].y + 5);
        // A hover over buttonArea[1] does not leave, and a press there stores 104.
        gs.checkMouse(car, false);
        assertFalse(exited());
        gs.checkMouse(car, true);
        assertEquals(104, next());
        gs = new GSApp();
        Point story = new Point(GSApp.buttonArea[6].x + 5, GSApp.buttonArea[6].y + 5);
        // After two presses on buttonArea[6], the scene stores 107 and clears the saved score.
        gs.checkMouse(story, true);
        gs.checkMouse(story, true);
        assertEquals(107, next());
        assertEquals(0, saved().getGameScore());
    }

    @Test
    public void continueKeepsTheScoreAndResumesAStartedGame() {
        GameData data = saved();
        data.setGameScore(4200);
        data.setNewGame(true);
        data.saveGameData();
        GSApp gs = new GSApp();
        // With a started game, up and enter continue: mode 20002 is saved and the score of 4200
        // becomes 4201.
        gs.checkKey(VK_UP, false);
        gs.checkKey(VK_ENTER, false);
        assertEquals(107, next());
        assertEquals(20002, saved().getModeSelect());
        assertEquals(4201, saved().getGameScore());
    }

    @Test
    public void twentyIdleSecondsGoToTheRanking() {
        GSApp gs = new GSApp();
        // The down key resets the idle start to the next frame, 21001; 41001 is exactly 20000 ms
        // later and stays, while 41002 is past it and goes to 102.
        gs.doit(g, 1000);
        gs.doit(g, 15000);
        gs.checkKey(VK_DOWN, false);
        gs.doit(g, 21001);
        gs.doit(g, 41001);
        assertFalse(exited());
        gs.doit(g, 41002);
        assertEquals(102, next());
    }
}
