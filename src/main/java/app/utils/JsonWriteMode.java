package app.utils;

/**
 * How ShellJsonWriter lays out a value: FIELD_VALUE_ONLY writes the value alone over several
 * lines indented by four spaces; SINGLE_LINE writes it on one line.
 */
public enum JsonWriteMode
{
    FIELD_VALUE_ONLY,
    SINGLE_LINE
}
