/*
 * Stand-in for Apple's QuickTime for Java (served by no registry): a sound file played with
 * javax.sound.sampled. Times are in milliseconds. The position follows the clock, so a machine
 * without an audio line gives the same results, only silently.
 */
package quicktime.std.movies;

import java.io.File;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

import quicktime.io.OpenMovieFile;

public class Movie {
    private Clip clip;
    private int duration;
    private long position;
    private long startedAt;
    private boolean playing;

    private Movie(File file) throws Exception {
        AudioInputStream in = AudioSystem.getAudioInputStream(file);
        AudioFormat format = in.getFormat();
        duration = (int) (in.getFrameLength() * 1000 / format.getFrameRate());
        try {
            clip = AudioSystem.getClip();
            clip.open(in);
        } catch (Exception e) {
            clip = null;
        } catch (LinkageError e) {
            clip = null;
        }
        in.close();
    }

    /** Throws when the file is missing or not a sound. */
    public static Movie fromFile(OpenMovieFile file) throws Exception {
        return new Movie(file.getFile());
    }

    private long getPosition() {
        if (!playing) return position;
        return Math.min(duration, System.currentTimeMillis() - startedAt);
    }

    /** Plays on from the current position. */
    public void start() {
        if (playing) return;
        startedAt = System.currentTimeMillis() - position;
        playing = true;
        if (clip != null) {
            clip.setMicrosecondPosition(position * 1000);
            clip.start();
        }
    }

    /** Halts at the current position. */
    public void stop() {
        position = getPosition();
        playing = false;
        if (clip != null) clip.stop();
    }

    public void goToBeginning() {
        position = 0;
        startedAt = System.currentTimeMillis();
        if (clip != null) clip.setFramePosition(0);
    }

    public int getDuration() {
        return duration;
    }

    public void loadIntoRam(int time, int duration, int flags) {
        // the whole sound is read into memory when opened
    }

    /** Playback runs on its own; nothing to do per call. */
    public void task(int maxMilliSecs) {
    }

    /** True once the position has reached the end. */
    public boolean isDone() {
        return getPosition() >= duration;
    }
}
