package unnamed;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;

import util.GameData;
import util.NextScene;

/** Shared set-up of the scene tests: a fresh save file, a frame to draw on, private state. */
abstract class Scenes {

    static final Graphics g = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB).getGraphics();

    @Before
    @After
    public void removeRunFiles() {
        new File("DATA/DAT05/tf2.dat").delete();
        new File("next.dat").delete();
    }

    /** The saved data a scene starts from. */
    static GameData saved() {
        return new GameData();
    }

    static int next() {
        return NextScene.getNextScene();
    }

    static boolean exited() {
        return new File("next.dat").exists();
    }

    /** Gives the scene a window peer without showing it, as getGraphics needs. */
    static Frame attach(AppCanvas scene) {
        Frame f = new Frame();
        f.add(scene);
        f.pack();
        return f;
    }

    static Object get(Object o, String name) throws Exception {
        Class c = o instanceof Class ? (Class) o : o.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o instanceof Class ? null : o);
    }

    static void type(AppCanvas scene, String keys) {
        for (int i = 0; i < keys.length(); i++) {
            scene.checkKey(Character.toUpperCase(keys.charAt(i)), true);
            scene.checkKey(Character.toUpperCase(keys.charAt(i)), false);
        }
    }

    /** Frames with a clock advancing by step, sleeping so the sounds' real time passes too. */
    static long frames(AppCanvas scene, long time, long step, int count, long sleep) throws Exception {
        for (int i = 0; i < count && !exited(); i++) {
            scene.doit(g, time += step);
            scene.soundManager.task();
            if (sleep > 0) Thread.sleep(sleep);
        }
        return time;
    }
}
