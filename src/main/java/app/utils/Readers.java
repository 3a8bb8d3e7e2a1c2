package app.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

public final class Readers {

    private Readers() {
    }

    /** A UTF-8 reader of the stream, unzipped first when gzipped is true. */
    public static Reader newReader(InputStream in, boolean gzipped) throws IOException {
        return new InputStreamReader(gzipped ? new GZIPInputStream(in) : in, StandardCharsets.UTF_8);
    }
}
