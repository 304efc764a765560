/*
 * Checks the timing of the animation classes: Animator steps by the static Animator.thisTime,
 * while Fighter and Effect step by the time passed to doit. Fragment is expected to end once the
 * effects of its pattern have. Each test feeds times by hand with a fresh SoundManager, so no
 * frame loop or window runs.
 */
package anim;

import static org.junit.Assert.*;

import java.awt.Canvas;
import java.awt.Point;
import java.util.Vector;

import org.junit.Test;

import util.SoundList;
import util.SoundManager;

public class AnimTimingTest {

    /**
     * Builds n identical command strings: the id, time and dx go into the first, third and sixth
     * of seven comma-separated fields, and the rest are zero.
     */
    private static Vector commands(String id, int n, int time, int dx) {
        Vector v = new Vector();
        for (int i = 0; i < n; i++) {
            v.addElement(new AnimCommand(id + ",0," + time + ",0,0," + dx + ",0"));
        }
        return v;
    }

    @Test
    public void animatorStepsByTimeMovesAndEnds() throws Exception {
        SoundManager sounds = new SoundManager(new SoundList());
        Animator a = new Animator(new Canvas(), "chast", commands("chast", 4, 100, 10), sounds);
        Point pos = new Point(0, 0);
        // At the first call the first command has only begun, so the counter is 0 and nothing has
        // moved.
        Animator.thisTime = 1000;
        a.doit(pos);
        assertEquals(0, a.cmdCounter);
        assertEquals(0, pos.x);
        Animator.thisTime = 1050;
        a.doit(pos);
        assertEquals(0, a.cmdCounter);
        // 250 ms after the start, with 100 ms commands, two commands are expected to have passed,
        // each moving 10, so x is 20.
        Animator.thisTime = 1250;
        a.doit(pos);
        assertEquals(2, a.cmdCounter);
        assertEquals(20, pos.x);
        // At 400 ms the fourth and last command runs and the animation has not ended; at 600 ms it
        // is past the end and doit returns ANIMFINISH.
        Animator.thisTime = 1400;
        a.doit(pos);
        assertEquals(3, a.cmdCounter);
        assertFalse(a.isEnd);
        Animator.thisTime = 1600;
        assertEquals(Animator.ANIMFINISH, a.doit(pos));
        assertTrue(a.isEnd);
    }

    @Test
    public void loopingAnimatorReturnsToItsRange() throws Exception {
        Animator a = new Animator(new Canvas(), "cxa01", commands("cxa01", 6, 100, 0),
                new SoundManager(new SoundList()));
        // setLoop(0, 1) keeps the counter on commands 0 and 1 through a second of 100 ms steps,
        // which would otherwise carry six commands to their end.
        a.setLoop(0, 1);
        Point pos = new Point();
        for (int t = 0; t <= 1000; t += 100) {
            Animator.thisTime = 5000 + t;
            a.doit(pos);
            assertTrue(a.cmdCounter <= 1);
        }
        assertFalse(a.isEnd);
    }

    /** The knockout hands a slowed time to the fighters; their motions must follow it. */
    @Test
    public void fighterAnimatesOnTheTimeHandedIn() throws Exception {
        SoundManager sounds = new SoundManager(new SoundList());
        Fighter f = new Fighter(new Canvas(), sounds, new AnimMotionData(), "chb", false);
        // The motion is started at thisTime 10000, and thisTime then jumps to 20000. The motion
        // should still be on its first command at 10050 and back to STAYANIM by 10700, which holds
        // only if the times handed to doit are used.
        Animator.thisTime = 10000;
        f.changeAnim(Fighter.SPECIALANIM);
        Animator.thisTime = 20000;
        f.doit(10050);
        assertEquals(Fighter.SPECIALANIM, f.getMotionNo());
        assertEquals(0, f.getMotion().cmdCounter);
        assertTrue(f.hasHitRect());
        f.doit(10500);
        f.doit(10600);
        f.doit(10700);
        assertEquals(Fighter.STAYANIM, f.getMotionNo());
    }

    @Test
    public void effectRunsItsFramesThenEndsOrRepeats() throws Exception {
        SoundManager sounds = new SoundManager(new SoundList());
        EffectCmdData data = new EffectCmdData();
        // Effect 130 is stepped 101 ms apart: one step moves the counter to 1, and the next ends
        // it.
        Effect once = new Effect(sounds, data.getEffect("130"), false, "data/dat11", 0, 0);
        once.doit(1000);
        assertEquals(0, once.cmdCounter);
        once.doit(1101);
        assertEquals(1, once.cmdCounter);
        assertFalse(once.isDone());
        once.doit(1202);
        assertTrue(once.isDone());

        Effect again = new Effect(sounds, data.getEffect("101"), false, "data/dat50", 0, 0);
        // repeatON keeps effect 101 from finishing over about two seconds of steps.
        again.repeatON();
        for (long t = 0; t < 2000; t += 101) {
            again.doit(t);
        }
        assertFalse(again.isDone());

        Effect countdown = new Effect(sounds, data.getEffect("100"), false, "data/dat50", 0, 0);
        long t = 0;
        // The 20000 cap ends the loop even if the countdown never finishes; the assertion then
        // expects it to have finished between 9 and 12 seconds.
        while (!countdown.isDone() && t < 20000) {
            countdown.doit(t += 100);
        }
        assertTrue(t >= 9000 && t <= 12000);
    }

    @Test
    public void fragmentEndsWhenEveryEffectOfItsRowHas() throws Exception {
        Fragment fragment = new Fragment(new SoundManager(new SoundList()), new EffectCmdData(), false);
        // A new Fragment counts as ended before any pattern is chosen.
        assertTrue(fragment.isEnd());
        fragment.changeAnim(Fragment.PATTERN4);
        fragment.doit(100);
        assertFalse(fragment.isEnd());
        fragment.doit(300);
        fragment.doit(500);
        assertTrue(fragment.isEnd());
    }
}
