package t3.utils.docsview;

/**
 * What of a selected field may be edited.
 */
public enum FieldEditMode
{
    NONE,
    VALUE,
    NAME_AND_VALUE
}
