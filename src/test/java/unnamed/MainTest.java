/*
 * Runs Main.runScenes on its own thread and plays it with a Robot that sends real key presses, so
 * the scenes' windows, focus and execGame loops all take part.
 */
package unnamed;

import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Robot;

import org.junit.Test;

/** Job 1: the start runs the stored scene, then the one it leaves for, until Exit. */
public class MainTest extends Scenes {

    static Robot robot;

    /**
     * Polls up to 200 times, 50 ms apart, for a shown frame whose first component is an instance
     * of the scene and has focus. It then moves the pointer to 630, 470 inside it and waits 300 ms
     * before returning.
     */
    static void waitFor(Class scene) throws Exception {
        for (int i = 0; i < 200; i++) {
            Frame[] frames = Frame.getFrames();
            for (int f = 0; f < frames.length; f++) {
                if (frames[f].isShowing() && frames[f].getComponentCount() > 0) {
                    Component c = frames[f].getComponent(0);
                    if (scene.isInstance(c) && c.hasFocus()) {
                        robot.mouseMove(c.getLocationOnScreen().x + 630, c.getLocationOnScreen().y + 470);
                        Thread.sleep(300);
                        return;
                    }
                }
            }
            Thread.sleep(50);
        }
        fail(scene.getName() + " is not shown");
    }

    /**
     * Each key is pressed and released, with 150 ms between keys.
     */
    static void keys(int[] codes) throws Exception {
        for (int i = 0; i < codes.length; i++) {
            robot.keyPress(codes[i]);
            robot.keyRelease(codes[i]);
            Thread.sleep(150);
        }
    }

    @Test(timeout = 60000)
    public void startRunsScenesInTurnUntilExit() throws Exception {
        robot = new Robot();
        Thread start = new Thread(() -> Main.runScenes(new String[0]));
        start.start();
        waitFor(GSApp.class);
        // Right and enter open GCApp, and escape returns to GSApp; right, down and enter then end
        // runScenes, which must return within ten seconds.
        keys(new int[] { VK_RIGHT, VK_ENTER });
        waitFor(GCApp.class);
        keys(new int[] { VK_ESCAPE });
        waitFor(GSApp.class);
        keys(new int[] { VK_RIGHT, VK_DOWN, VK_ENTER });
        start.join(10000);
        assertFalse(start.isAlive());
        assertFalse(exited());
    }
}
