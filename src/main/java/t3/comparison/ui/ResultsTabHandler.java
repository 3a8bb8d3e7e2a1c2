package t3.comparison.ui;

import t3.utils.tabs.TabHandler;

/**
 * The main window's handle to a comparison results tab.
 */
class ResultsTabHandler implements TabHandler {

    final ComparisonResultsTab tab;


    ResultsTabHandler(ComparisonResultsTab tab) {
        this.tab = tab;
    }


    @Override
    public String getTitle() {
        return "Compare " + tab.comparisonName;
    }

}
