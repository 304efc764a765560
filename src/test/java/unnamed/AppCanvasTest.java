/*
 * Drives scenes through the listeners AppCanvas installs rather than through checkKey or
 * checkMouse, so the press and release filter, the mouse routing and the way execGame ends are all
 * covered. The helpers build events from a key code, or at two pixels inside a rectangle's corner.
 */
package unnamed;

import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import org.junit.Test;

import util.GameData;

public class AppCanvasTest extends Scenes {

    static KeyEvent key(AppCanvas c, int id, int code) {
        return new KeyEvent(c, id, 0, 0, code, KeyEvent.CHAR_UNDEFINED);
    }

    static MouseEvent mouse(AppCanvas c, int id, Rectangle r) {
        return new MouseEvent(c, id, 0, 0, r.x + 2, r.y + 2, 1, false);
    }

    @Test
    public void keysAreHandedOnPressedAndReleasedUntilTheSceneExits() {
        GSApp gs = new GSApp();
        KeyListener keys = gs.getKeyListeners()[0];
        // a release held over from the scene before is not handed on
        keys.keyReleased(key(gs, KEY_RELEASED, VK_ENTER));
        assertFalse(exited());
        keys.keyPressed(key(gs, KEY_PRESSED, VK_ENTER));
        assertFalse(exited());
        // The DOWN release and the second ENTER release have no press on record and are dropped,
        // so the id stored is 103, the one reached without moving down.
        keys.keyReleased(key(gs, KEY_RELEASED, VK_ENTER));
        keys.keyReleased(key(gs, KEY_RELEASED, VK_DOWN));
        keys.keyReleased(key(gs, KEY_RELEASED, VK_ENTER));
        assertEquals(103, next());
        assertFalse(exited());
    }

    @Test
    public void mouseMovesHoverAndPressesClick() throws Exception {
        GCApp gc = new GCApp();
        Rectangle confirm = GCAppTest.button(GCApp.CONFIRM);
        // A move over the confirm button only sets isConfirm; the press on it leaves with 101.
        gc.getMouseMotionListeners()[0].mouseMoved(mouse(gc, MouseEvent.MOUSE_MOVED, confirm));
        assertTrue(gc.isConfirm);
        assertFalse(exited());
        gc.getMouseListeners()[0].mousePressed(mouse(gc, MouseEvent.MOUSE_PRESSED, confirm));
        assertEquals(101, next());
    }

    /** The continue countdown ends with EXITSTEP set; one more frame would leave for the fight. */
    @Test(timeout = 60000)
    public void noFrameRunsAfterTheSceneExitsAndTheWindowCloses() throws Exception {
        // Mode 20003 starts PSApp at its continue countdown, which runs out without input, so
        // execGame returns on its own. The join then shows that the loop ended and that the frame
        // was disposed.
        GameData data = saved();
        data.setModeSelect(20003);
        data.saveGameData();
        PSApp ps = new PSApp();
        Thread game = new Thread(() -> ps.execGame());
        game.start();
        Thread.sleep(1000);
        assertTrue(ps.isShowing());
        game.join();
        assertEquals(101, next());
        assertFalse(ps.isDisplayable());
    }
}
