package app.utils;

import java.io.File;
import java.io.IOException;

public final class FilePermissions {

    private FilePermissions() {
    }

    /**
     * True if the path is writable, or if it is missing and a file can be created in its nearest
     * existing folder (tried with a temporary file, since access bits do not stop every user).
     */
    public static boolean canWrite(File file) {
        File f = file.getAbsoluteFile();
        if (f.exists()) {
            return f.canWrite();
        }
        while (f != null && !f.exists()) {
            f = f.getParentFile();
        }
        if (f == null || !f.isDirectory()) {
            return false;
        }
        try {
            return File.createTempFile("write", ".probe", f).delete();
        } catch (IOException e) {
            return false;
        }
    }
}
