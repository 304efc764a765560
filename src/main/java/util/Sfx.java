/*
 * Wraps one QuickTime Movie opened from a sound file and offers play, stop, pause and resume on
 * it. If the file cannot be opened the movie stays null, and every method then does nothing and
 * returns 0 or true. Looping depends on task being called repeatedly: it restarts a finished movie
 * when isLoop is set, then gives the movie processing time.
 */
package util;

import java.io.File;

import quicktime.io.OpenMovieFile;
import quicktime.io.QTFile;
import quicktime.std.StdQTConstants;
import quicktime.std.movies.Movie;

public class Sfx implements StdQTConstants {
    Movie theMovie;
    String sndName;    
    public boolean isLoop;
    public Sfx(String sndName) {this(sndName, false, false);}
    /**
     * Forwards its boolean as the loop flag with auto-play off; SoundList.getSound passes each
     * sound's loop setting through here.
     */
    public Sfx(String sndName, boolean autoPlay) {this(sndName, autoPlay, false);}
    public Sfx(String sndName, boolean isLoop, boolean autoPlay) {
        this.sndName = sndName;
        try {
            // The path is made absolute before QuickTime opens it; any failure is printed and
            // leaves theMovie null.
            theMovie = Movie.fromFile(OpenMovieFile.asRead(new QTFile(new File(sndName).getAbsolutePath())));
        } 
        catch(Exception e) { e.printStackTrace(System.out);}
        this.isLoop = isLoop;
        if (autoPlay) play();
    }
    public void play() {
        if (theMovie == null) return;
        try {
            // Stopping first also rewinds, so play starts from the beginning, unlike resume.
            stop();
            theMovie.start();
        } catch(Exception e) { e.printStackTrace(System.out); }
    }
    public void stop() {
        if (theMovie == null) return;
        try {
            theMovie.stop();
            theMovie.goToBeginning();
        } catch(Exception e) { e.printStackTrace(System.out); }        
    }
    public void pause() {
        if (theMovie == null) return;
        try {
            // Stops without rewinding, so resume continues from the same point.
            theMovie.stop();
        } catch(Exception e) { e.printStackTrace(System.out); }
    }    
    public void resume() {
        if (theMovie == null) return;
        try {
            theMovie.start();
        } catch(Exception e) { e.printStackTrace(System.out); }        
    }    
    public int getDuration() {
        if (theMovie == null) return 0;
        try {
            return theMovie.getDuration();
        } catch(Exception e) { e.printStackTrace(System.out); }
        return 0;
    }    

    public void loadIntoRam() {
        if (theMovie == null) return;
        try {
            theMovie.loadIntoRam(0, theMovie.getDuration(), 1);
        } catch(Exception e) { e.printStackTrace(System.out); }        
    }    
    public void task() { task(100); }
    public void task( int time) {
        if (theMovie == null) return;
        try {
            // A looping sound that has finished is replayed before the movie gets its time slice.
            if (isLoop)
                if (theMovie.isDone()) play();
            theMovie.task(time);
        } catch(Exception e) { e.printStackTrace(System.out); }    
    }
    public boolean isDone() {
        // A sound that failed to load counts as finished.
        if (theMovie == null) return true;
        try {
            return theMovie.isDone();
        } catch(Exception e) { e.printStackTrace(System.out); }         
        return true;
    }
    public void setLoop(boolean isLoop) { this.isLoop = isLoop; }
    public boolean getLoop() { return isLoop; }
}
