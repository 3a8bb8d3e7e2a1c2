package app.utils;

/** An editor whose content is a script that can be opened from and saved to a file. */
public interface ScriptFileEditor {

    ScriptType getScriptType();

    String getFileName();

    void setFileName(String fileName);

    boolean isSaved();

    void setSaved(boolean saved);

    /** True when there are unsaved changes or the saved file is gone. */
    boolean needsSave();

    void setModified(boolean modified);

    void handleScriptError(String action, Exception e);

    boolean validateForSave();

    boolean loadScript(String fileName, String text) throws Exception;

    String getScriptText() throws Exception;

    boolean saveScript(String fileName, String text) throws Exception;

    void logFileOpened(String fileName);

}
