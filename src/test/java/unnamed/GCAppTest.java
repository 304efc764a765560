/*
 * Works the configuration scene by pressing at the centre of its sliders and buttons through
 * checkMouse, then checks what confirm saves and what cancel or escape throws away. button reads
 * the private commandButtonArea through the base's reflective get.
 */
package unnamed;

import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.Rectangle;

import org.junit.Test;

import util.GameData;

public class GCAppTest extends Scenes {

    static Point in(Rectangle r) {
        return new Point(r.x + r.width / 2, r.y + r.height / 2);
    }

    static Rectangle button(int id) throws Exception {
        return ((Rectangle[]) get(GCApp.class, "commandButtonArea"))[id];
    }

    @Test
    public void confirmSavesSlidersModesAndCustomKeys() throws Exception {
        GCApp gc = new GCApp();
        // Sliders 0, 9 and 12 are expected to give the left question trend, frequency 6 and the
        // lower window position; HEBBON and SMALLL give modes 1 and 3.
        gc.checkMouse(in(GCApp.sliderArea[0]), true);
        gc.checkMouse(in(GCApp.sliderArea[9]), true);
        gc.checkMouse(in(GCApp.sliderArea[12]), true);
        gc.checkMouse(in(button(GCApp.HEBBON)), true);
        gc.checkMouse(in(button(GCApp.SMALLL)), true);
        gc.checkMouse(in(GCApp.buttonArea[0]), true);
        // A frame runs between the clicks and the hover; checkMouse with false only hovers,
        // setting isConfirm without saving.
        gc.doit(g, 1000);
        gc.checkMouse(in(button(GCApp.CONFIRM)), false);
        assertTrue(gc.isConfirm);
        gc.checkMouse(in(button(GCApp.CONFIRM)), true);
        assertEquals(101, next());
        GameData data = saved();
        assertEquals(GameData.QTREND_LEFT, data.getQuestionTrend());
        assertEquals(6, data.getActFrequencyNO());
        assertEquals(GameData.WINPOSI_LOWER, data.getWindowPosition());
        assertEquals(1, data.getKanaConverter().mainMode);
        assertEquals(3, data.getKanaConverter().smallMode);
        // Hepburn mode spells し as shi, and the press on buttonArea[0] flipped it to si, so it is
        // no longer the default.
        assertEquals("si", data.getKanaConverter().convert("し"));
        assertFalse(data.getKanaConverter().IsDefaultKey("し"));
    }

    @Test
    public void keyListViewsChangeNoKeys() throws Exception {
        GCApp gc = new GCApp();
        // In a key-list view, the same press on buttonArea[0] should leave し at its default.
        gc.checkMouse(in(button(GCApp.MODEVIEW1)), true);
        assertEquals(GCApp.MODEVIEW1, gc.dispMode);
        gc.doit(g, 1000);
        gc.checkMouse(in(GCApp.buttonArea[0]), true);
        gc.checkMouse(in(button(GCApp.MODEVIEW2)), true);
        gc.doit(g, 2000);
        assertEquals(GCApp.MODEVIEW2, gc.dispMode);
        assertTrue(gc.gameData.getKanaConverter().IsDefaultKey("し"));
    }

    @Test
    public void cancelAndEscapeDiscard() throws Exception {
        GCApp gc = new GCApp();
        // Cancel leaves with 101 and drops the slider change, so the saved trend stays normal.
        gc.checkMouse(in(GCApp.sliderArea[2]), true);
        gc.checkMouse(in(button(GCApp.CANCEL)), true);
        assertEquals(101, next());
        assertEquals(GameData.QTREND_NORMAL, saved().getQuestionTrend());
        gc = new GCApp();
        gc.checkMouse(in(GCApp.sliderArea[10 + 1]), true);
        // The escape press alone stays in the scene; on release it leaves, and the changed window
        // position is not saved, so upper remains.
        gc.checkKey(VK_ESCAPE, true);
        assertFalse(exited());
        gc.checkKey(VK_ESCAPE, false);
        assertEquals(101, next());
        assertEquals(GameData.WINPOSI_UPPER, saved().getWindowPosition());
    }
}
