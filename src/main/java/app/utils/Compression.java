package app.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

public final class Compression {

    private Compression() {
    }

    /** True if the file starts with the gzip magic bytes 1f 8b; false if it cannot be read. */
    public static boolean isCompressed(Path file) {
        try (InputStream in = Files.newInputStream(file)) {
            return in.read() == 0x1f && in.read() == 0x8b;
        } catch (IOException e) {
            return false;
        }
    }
}
