package t3.utils.errors;

/**
 * A query that cannot be run, e.g. because its JSON is invalid.
 */
public class QueryException extends Exception
{
    public QueryException(String a_message, Throwable a_cause)
    {
        super(a_message, a_cause);
    }
}
