package t3.dataman.ui;

/**
 * What a documents tab shows: a collection, or a view (read-only).
 */
public enum PanelType
{
    Collection,
    View
}
