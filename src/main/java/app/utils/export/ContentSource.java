/*
 * Abstracts a source of text content together with its reported size.
 */
package app.utils.export;

import java.io.IOException;
import java.io.Reader;

public interface ContentSource {
    Reader getReader() throws IOException;

    long getSize();
}
