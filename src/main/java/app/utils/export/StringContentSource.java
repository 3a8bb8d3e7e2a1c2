/*
 * Serves an in-memory string as content: each getReader call starts a fresh reader, and getSize
 * counts UTF-16 chars rather than encoded bytes.
 */
package app.utils.export;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

public class StringContentSource implements ContentSource {
    private final String content;

    public StringContentSource(String content) {
        this.content = content;
    }

    @Override
    public Reader getReader() throws IOException {
        return new StringReader(content);
    }

    @Override
    public long getSize() {
        return content.length();
    }
}
