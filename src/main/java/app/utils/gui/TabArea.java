/*
 * Lists three tab areas: the top level tab, the stages and the results tab.
 */
package app.utils.gui;

public enum TabArea {
    TOP_LEVEL_TAB, STAGES, RESULTS_TAB
}
