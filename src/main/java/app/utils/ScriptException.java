package app.utils;

/** A failure while handling a script, carrying the script text. */
public class ScriptException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String script;

    public ScriptException(final String message, final String script, final Throwable cause) {
        super(message, cause);
        this.script = script;
    }

    public String getScript() {
        return script;
    }

}
