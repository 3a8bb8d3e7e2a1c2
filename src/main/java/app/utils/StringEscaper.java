package app.utils;

/**
 * Escapes text for a JavaScript string literal: backslashes, line breaks, tabs and quotes.
 * The static escape methods are also reached through INSTANCE.
 */
public class StringEscaper {

    public static final StringEscaper INSTANCE = new StringEscaper();

    protected StringEscaper() {
    }

    /** Escapes for a single- or double-quoted JavaScript literal. */
    public static String escape(String text) {
        return escape(text, true, true);
    }

    /** Escapes backslashes and control characters, and single and/or double quotes. */
    public static String escape(String text, boolean singleQuotes, boolean doubleQuotes) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length() + 8);
        for (char c : text.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\'': sb.append(singleQuotes ? "\\'" : "'"); break;
                case '"': sb.append(doubleQuotes ? "\\\"" : "\""); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
