/*
 * Holds per-dialect SQL fragments for the SQL export: identifier quote characters, the
 * auto-increment key type, a DROP TABLE template and the column types for text, integers, doubles,
 * booleans and dates. Callers read the public fields directly and wrap names through quote.
 */
package t3.sqlnosql;

/**
 * SQL dialects of the SQL export: how identifiers are quoted and which column types are used.
 */
public enum SqlFormat {

    MYSQL("MySQL", '`', '`', "INT AUTO_INCREMENT", "DROP TABLE IF EXISTS %s;", "TEXT", "BIGINT", "DOUBLE", "BOOLEAN", "DATETIME"),
    POSTGRESQL("PostgreSQL", '"', '"', "SERIAL", "DROP TABLE IF EXISTS %s;", "TEXT", "BIGINT", "DOUBLE PRECISION", "BOOLEAN", "TIMESTAMP"),
    /**
     * This template uses %1$s twice, so a single format argument fills both the existence check
     * and the drop.
     */
    SQL_SERVER("SQL Server", '[', ']', "INT IDENTITY(1,1)", "IF OBJECT_ID('%1$s', 'U') IS NOT NULL DROP TABLE %1$s;", "NVARCHAR(MAX)", "BIGINT", "FLOAT", "BIT", "DATETIME2"),
    ORACLE("Oracle", '"', '"', "NUMBER GENERATED ALWAYS AS IDENTITY", "DROP TABLE %s;", "CLOB", "NUMBER(19)", "BINARY_DOUBLE", "NUMBER(1)", "TIMESTAMP");

    private final String displayName;
    /**
     * The two quotes differ only for SQL Server, which brackets names.
     */
    public final char openQuote, closeQuote;
    public final String autoKeyType, dropTable, textType, integerType, doubleType, booleanType, dateType;

    SqlFormat(String displayName, char openQuote, char closeQuote, String autoKeyType, String dropTable,
              String textType, String integerType, String doubleType, String booleanType, String dateType) {
        this.displayName = displayName;
        this.openQuote = openQuote;
        this.closeQuote = closeQuote;
        this.autoKeyType = autoKeyType;
        this.dropTable = dropTable;
        this.textType = textType;
        this.integerType = integerType;
        this.doubleType = doubleType;
        this.booleanType = booleanType;
        this.dateType = dateType;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Quotes an identifier, doubling the closing quote inside it. */
    public String quote(String name) {
        // Only the closing quote is doubled: SQL Server turns a]b into [a]]b], and MySQL turns a`b
        // into `a``b`.
        return openQuote + name.replace(String.valueOf(closeQuote), "" + closeQuote + closeQuote) + closeQuote;
    }
}
