/*
 * Runs the player-select scene from game data saved by mode, which stores the mode, character,
 * enemy and score before each PSApp is built. The tests cover choosing by keys and mouse, the
 * direct path to the enemy for a next stage or a continued game, and the continue countdown.
 */
package unnamed;

import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import java.awt.Point;

import org.junit.Test;

import util.GameData;

public class PSAppTest extends Scenes {

    static void mode(int mode, int character, int enemy, int score) {
        GameData data = saved();
        data.setModeSelect(mode);
        data.setCharacter(character);
        data.setEnemy(enemy);
        data.setGameScore(score);
        data.saveGameData();
    }

    @Test
    public void chosenFighterMeetsARandomEnemyThenTheFightStarts() throws Exception {
        mode(20000, 0, 0, 0);
        PSApp ps = new PSApp();
        assertEquals(PSApp.PLAYERSELECTSTEP, ps.step);
        // From the start, left and down are expected to land on cell 7; the ENTER press then
        // changes nothing, and its release moves on to enemy select.
        ps.checkKey(VK_LEFT, false);
        ps.checkKey(VK_DOWN, false);
        assertEquals(7, ps.cursorPos[PSApp.PLAYER1]);
        ps.checkKey(VK_RIGHT, false);
        ps.checkKey(VK_ENTER, true);
        assertEquals(PSApp.PLAYERSELECTSTEP, ps.step);
        ps.checkKey(VK_ENTER, false);
        assertEquals(PSApp.ENEMYSELECTSTEP, ps.step);
        // One frame saves the character and the new-game flag, picks an enemy other than the
        // chosen fighter, and moves to the airplane step.
        ps.doit(g, 1000);
        assertEquals(PSApp.AIRPLANESTEP, ps.step);
        assertEquals(4, saved().getCharacter());
        assertTrue(saved().getNewGame());
        assertTrue(saved().getEnemy() != 4);
        frames(ps, 1000, 100, 400, 10);
        assertEquals(105, next());
    }

    @Test
    public void mouseHoverMovesAndClickDecides() {
        mode(20000, 0, 0, 0);
        PSApp ps = new PSApp();
        // A hover over cell 5 moves the cursor there, and the arrow keys still move it; a press on
        // the cell decides that cell even though the cursor has moved to 6.
        Point cell = new Point(PSApp.characterArea[5].x + 3, PSApp.characterArea[5].y + 3);
        ps.checkMouse(cell, false);
        assertEquals(5, ps.cursorPos[PSApp.PLAYER1]);
        ps.checkKey(VK_RIGHT, false);
        assertEquals(6, ps.cursorPos[PSApp.PLAYER1]);
        ps.checkMouse(cell, true);
        assertEquals(PSApp.ENEMYSELECTSTEP, ps.step);
        ps.doit(g, 1000);
        assertEquals(5, saved().getCharacter());
    }

    @Test
    public void nextStageAndContinuedGameGoStraightToTheEnemy() {
        // Mode 20002 keeps the saved enemy 6, while mode 20001 picks an enemy other than character
        // 2.
        mode(20002, 2, 6, 0);
        PSApp ps = new PSApp();
        assertEquals(PSApp.ENEMYSELECTSTEP, ps.step);
        ps.doit(g, 1000);
        assertEquals(6, saved().getEnemy());
        mode(20001, 2, 6, 0);
        ps = new PSApp();
        ps.doit(g, 1000);
        assertTrue(saved().getEnemy() != 2);
        ps.checkKey(VK_ESCAPE, false);
        assertEquals(101, next());
    }

    @Test
    public void continueWithSpaceFightsTheSameEnemyAgain() throws Exception {
        mode(20003, 1, 3, 700);
        PSApp ps = new PSApp();
        assertEquals(PSApp.CONTINUESTEP, ps.step);
        // Space during the countdown continues: mode 20002 is saved, the score rises by one, and
        // the enemy stays 3.
        long t = frames(ps, 1000, 100, 20, 0);
        ps.checkKey(VK_SPACE, false);
        assertEquals(20002, saved().getModeSelect());
        assertEquals(701, saved().getGameScore());
        for (int i = 0; i < 50 && ps.step != PSApp.AIRPLANESTEP; i++) ps.doit(g, t += 100);
        assertEquals(PSApp.AIRPLANESTEP, ps.step);
        assertEquals(3, saved().getEnemy());
    }

    @Test
    public void countdownRunsOutToRankingOrGameSelect() throws Exception {
        mode(20003, 1, 3, 700);
        // 200 frames of 100 ms let the countdown run out: a score of 700 stores 101, and 600000
        // stores 102 with a rankin of 1.
        frames(new PSApp(), 1000, 100, 200, 0);
        assertEquals(101, next());
        mode(20003, 1, 3, 600000);
        frames(new PSApp(), 1000, 100, 200, 0);
        assertEquals(102, next());
        assertEquals(1, saved().getRankin());
    }
}
