/*
 * Serves a named file as text: each getReader call opens a new stream that the caller must close,
 * and getSize reports the file's length in bytes.
 */
package app.utils.export;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Reader;

import app.utils.Readers;

public class FileContentSource implements ContentSource {
    private final String filename;

    public FileContentSource(String filename) {
        this.filename = filename;
    }

    @Override
    public Reader getReader() throws IOException {
        return Readers.newReader(new FileInputStream(filename), false);
    }

    @Override
    public long getSize() {
        return new File(filename).length();
    }
}
