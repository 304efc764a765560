/*
 * Stand-in for Apple's QuickTime for Java (served by no registry): a movie file opened for
 * reading.
 */
package quicktime.io;

import java.io.FileNotFoundException;

public class OpenMovieFile {
    private QTFile file;

    private OpenMovieFile(QTFile file) {
        this.file = file;
    }

    public static OpenMovieFile asRead(QTFile file) throws FileNotFoundException {
        if (!file.isFile()) throw new FileNotFoundException(file.getPath());
        return new OpenMovieFile(file);
    }

    public QTFile getFile() {
        return file;
    }
}
