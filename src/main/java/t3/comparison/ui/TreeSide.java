package t3.comparison.ui;

/**
 * The two connection trees of the comparison panel.
 */
enum TreeSide {
    SourceTree, TargetTree
}
