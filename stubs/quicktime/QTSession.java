/*
 * Stand-in for Apple's QuickTime for Java (served by no registry): only the members this game
 * calls. Sound is played with the JDK's javax.sound.sampled, which needs no session.
 */
package quicktime;

public class QTSession {
    public static void open() {
    }

    public static void close() {
    }
}
