package t3.utils.gui.dialogs.settings;

/**
 * The MongoDB tools that have a tab on the tools settings page.
 */
public enum ToolKind {
    INTELLISHELL, MONGORESTORE, MONGODUMP
}
