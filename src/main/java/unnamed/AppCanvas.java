/*
 * Runs one scene of the game in its own window. execGame puts the canvas in a frame and then
 * loops: each pass calls the subclass's doit on one offscreen Graphics, lets the sound manager run
 * its task, and sleeps FRAMETIME milliseconds. Key, mouse and window-close events arrive on the
 * AWT event thread and reach checkKey, checkMouse or exitScene while holding frameLock, the same
 * lock each frame holds, so input is never handled in the middle of a frame. After exitScene
 * clears isRunning, the loop leaves, closes the QuickTime session and disposes the frame.
 */
package unnamed;

import java.awt.Canvas;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.BitSet;

import quicktime.QTSession;

import util.GameData;
import util.GmConstants;
import util.ImageList;
import util.NextScene;
import util.SoundList;
import util.SoundManager;

/**
 * Base of every scene: a 640x480 canvas drawn through an offscreen image. execGame runs doit each
 * frame until the scene calls exitScene.
 */
public abstract class AppCanvas extends Canvas implements GmConstants {

    /**
     * Milliseconds slept after each frame, so the real period of a frame is this plus the time
     * doit and task take.
     */
    private static final int FRAMETIME = 20;

    public GameData gameData = new GameData();
    public SoundManager soundManager;
    public ImageList bitmapManager;

    private Image offScreen;
    /**
     * Written under frameLock and read both under it and by the loop; once it is false, neither
     * input handlers nor further frames reach the scene.
     */
    private volatile boolean isRunning = true;
    /**
     * Shared by the frame loop, the key and mouse handlers and window closing, so scene state is
     * changed by one thread at a time.
     */
    private final Object frameLock = new Object();
    /**
     * Holds the codes whose press reached this scene; a key held down when the scene opened and
     * released later finds no bit set here.
     */
    private final BitSet pressedKeys = new BitSet();

    /**
     * The QuickTime session is opened before the sound list loads; if loading throws IOException,
     * the error is printed and both managers stay null.
     */
    public AppCanvas() {
        QTSession.open();
        try {
            soundManager = new SoundManager(new SoundList());
            bitmapManager = new ImageList();
        } catch (IOException e) {
            System.err.println(e);
        }
        setSize(SCREENWIDTH, SCREENHEIGHT);
        // input is handed on between frames, and not at all once the scene has ended;
        // a release only when its press reached this scene
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) { key(e.getKeyCode(), true); }
            public void keyReleased(KeyEvent e) { key(e.getKeyCode(), false); }
        });
        MouseAdapter mouse = new MouseAdapter() {
            public void mousePressed(MouseEvent e) { mouse(e.getPoint(), true); }
            public void mouseMoved(MouseEvent e) { mouse(e.getPoint(), false); }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    /**
     * A press sets the key's bit and is always handed on, so repeated presses are handed on too; a
     * release is handed on only if it clears a bit that was set.
     */
    private void key(int keyCode, boolean pressed) {
        synchronized (frameLock) {
            if (!isRunning) return;
            if (pressed) pressedKeys.set(keyCode);
            else if (pressedKeys.get(keyCode)) pressedKeys.clear(keyCode);
            else return;
            checkKey(keyCode, pressed);
        }
    }

    /**
     * A press comes with pressed true and a movement with false; both are dropped after the scene
     * has ended.
     */
    private void mouse(Point p, boolean pressed) {
        synchronized (frameLock) {
            if (isRunning) checkMouse(p, pressed);
        }
    }

    abstract void doit(Graphics g, long time);

    protected abstract void checkKey(int keyCode, boolean pressed);

    protected abstract void checkMouse(Point p, boolean pressed);

    /** Shows the offscreen picture in the window. */
    public void changeOffScreen() {
        // getGraphics returns null while the canvas is not displayable, and then nothing is drawn.
        Graphics g = getGraphics();
        if (g == null) return;
        paint(g);
        g.dispose();
        // sync flushes the drawing to the screen on platforms that buffer graphics.
        Toolkit.getDefaultToolkit().sync();
    }

    /**
     * Before execGame creates offScreen, paint draws nothing.
     */
    public void paint(Graphics g) {
        if (offScreen != null) g.drawImage(offScreen, 0, 0, this);
    }

    /**
     * Without this override, AWT's default update would clear the canvas before each paint;
     * calling paint directly keeps the old picture until the new one covers it.
     */
    public void update(Graphics g) {
        paint(g);
    }

    /** Stores the next scene and ends this one after the current frame. */
    public void exitScene(int scene) {
        // Every caller shown holds frameLock: doit runs in the loop, checkKey and checkMouse run
        // in the handlers, and window closing takes the lock. So the flag changes between frames
        // and the loop stops at its next check.
        NextScene.setNextScene(scene);
        soundManager.stopAll();
        isRunning = false;
    }

    /**
     * Blocks the calling thread until the scene ends, so a caller such as Main.runScenes runs
     * scenes one after another.
     */
    public void execGame() {
        final Frame frame = new Frame();
        frame.setResizable(false);
        frame.add(this);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Closing the window counts as leaving the game: EXITGAME is stored as the next
                // scene.
                synchronized (frameLock) { exitScene(EXITGAME); }
            }
        });
        frame.pack();
        frame.setVisible(true);
        // Focus is requested here so key events reach the canvas's listeners without a click
        // first.
        requestFocus();
        // createImage returns null for a component that is not displayable, so the image is made
        // only after pack and setVisible.
        offScreen = createImage(SCREENWIDTH, SCREENHEIGHT);
        Graphics g = offScreen.getGraphics();
        while (true) {
            synchronized (frameLock) {
                // The flag is tested inside the lock, so a scene that input ended during the sleep
                // gets no further doit call.
                if (!isRunning) break;
                // Each frame passes the wall-clock time, and scenes measure their own timing from
                // it.
                doit(g, System.currentTimeMillis());
                soundManager.task();
            }
            try {
                Thread.sleep(FRAMETIME);
            } catch (InterruptedException e) {
            }
        }
        g.dispose();
        QTSession.close();
        frame.dispose();
    }
}
