/*
 * Tests a SoundManager built over a SoundList: sounds queued serially, when a sound counts as
 * done, blocking playback and looping music. The tests advance playback by calling task()
 * repeatedly with short sleeps between calls.
 */
package util;

import static org.junit.Assert.*;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

import org.junit.Test;

public class SoundManagerTest {

    private static void runUntilSerialEnds(SoundManager sounds) throws Exception {
        // Capping the loop at 200 rounds of 20 ms limits the wait to about 4 seconds, so a queue
        // that never empties fails the assertions instead of hanging the test.
        for (int i = 0; i < 200 && sounds.isSerialPlay(); i++) {
            sounds.task();
            Thread.sleep(20);
        }
    }

    @Test
    public void serialSoundsPlayOneAfterAnother() throws Exception {
        SoundManager sounds = new SoundManager(new SoundList());
        sounds.play("ssf00005");
        sounds.playSerial("ssf00005");
        sounds.playSerial("ssf00008");
        assertTrue(sounds.isSerialPlay());
        // The second queued sound must not count as done before its turn comes.
        assertFalse(sounds.isDone("ssf00008"));
        long start = System.currentTimeMillis();
        runUntilSerialEnds(sounds);
        assertFalse(sounds.isSerialPlay());
        assertTrue(sounds.isDone("ssf00005"));
        assertTrue(sounds.isDone("ssf00008"));
        assertTrue(System.currentTimeMillis() - start >= 900);
        assertTrue(sounds.canSerialPlay());
    }

    @Test
    public void soundsAreDoneOnlyOncePlayedToTheEnd() throws Exception {
        SoundManager sounds = new SoundManager(new SoundList());
        assertFalse(sounds.isDone("sse00001"));
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        long cpu = threads.getCurrentThreadCpuTime();
        long start = System.currentTimeMillis();
        sounds.playWait("sse00001");
        assertTrue(System.currentTimeMillis() - start >= 450);
        // the wait sleeps rather than spins
        assertTrue(threads.getCurrentThreadCpuTime() - cpu < 200000000L);
        assertTrue(sounds.isDone("sse00001"));
        sounds.stop("sse00001");
        assertFalse(sounds.isDone("sse00001"));
    }

    @Test
    public void musicLoopsUntilStopped() throws Exception {
        SoundManager sounds = new SoundManager(new SoundList());
        Sfx music = sounds.getSound("sbb00000");
        sounds.play("sbb00000");
        for (int i = 0; i < 40; i++) {
            sounds.task();
            Thread.sleep(20);
        }
        // After 40 ticks of about 20 ms each, looping music has still not finished.
        assertFalse(music.isDone());
        sounds.stopAll();
        Thread.sleep(600);
        sounds.task();
        assertFalse(music.isDone());
        // After stopAll and a later tick, getSound returns a different Sfx object from the one
        // taken before.
        assertNotSame(music, sounds.getSound("sbb00000"));
    }
}
