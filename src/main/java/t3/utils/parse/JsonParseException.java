package t3.utils.parse;

/**
 * A syntax error in JSON text. The message carries no position; line and column are 1-based.
 */
public class JsonParseException extends Exception
{
    private final int line;
    private final int column;

    public JsonParseException(String a_message, int a_line, int a_column)
    {
        super(a_message);
        line = a_line;
        column = a_column;
    }

    public int getLine()
    {
        return line;
    }

    public int getColumn()
    {
        return column;
    }
}
