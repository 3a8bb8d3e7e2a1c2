package app.utils;

/** The kinds of script files the editors open and save. */
public enum ScriptType {
    AGGREGATION
}
