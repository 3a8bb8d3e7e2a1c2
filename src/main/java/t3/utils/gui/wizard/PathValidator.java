package t3.utils.gui.wizard;

import java.io.File;

import app.utils.FilePermissions;

public final class PathValidator {

    private PathValidator() {
    }

    /**
     * Checks a target path: "" when it can be used, else the reason.
     *
     * @param isFile    whether the path names a file (else a folder)
     * @param mustExist whether the path must exist already
     */
    public static String validate(String path, boolean isFile, boolean mustExist) {
        if (path == null || path.trim().isEmpty()) {
            return isFile ? "Please select a file" : "Please select a directory";
        }
        File file = new File(path).getAbsoluteFile();
        if (mustExist && !file.exists()) {
            return "'" + file + "' does not exist.";
        }
        if (isFile && file.isDirectory()) {
            return "'" + file + "' is a directory.";
        }
        if (!FilePermissions.canWrite(file)) {
            return "You don't have write/create permission for '" + file + "'.";
        }
        return "";
    }
}
