/*
 * Stand-in for Apple's QuickTime for Java (served by no registry). The game implements it but
 * uses none of its constants.
 */
package quicktime.std;

public interface StdQTConstants {
}
