/*
 * Stand-in for Apple's QuickTime for Java (served by no registry): a file to open as a movie.
 */
package quicktime.io;

import java.io.File;

public class QTFile extends File {
    public QTFile(String path) {
        super(path);
    }
}
