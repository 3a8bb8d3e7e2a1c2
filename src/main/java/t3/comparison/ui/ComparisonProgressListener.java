/*
 * Feeds a results tab's Working page: the constructor copies the run's configuration into the
 * page's labels, and each progress call moves the bar and replaces the status text.
 */
package t3.comparison.ui;

import t3.comparison.ProgressListener;
import t3.comparison.core.CollectionSpec;
import t3.utils.widgets.WidgetUtils;

/**
 * Shows the progress of the run on the Working page. Created on the UI thread, it first fills the page's value labels
 * (which nothing else gives text); the progress itself arrives on the worker thread.
 */
class ComparisonProgressListener implements ProgressListener {

    final ComparisonResultsTab tab;


    /**
     * Runs on the UI thread because it sets widget text directly; it must be built after the tab's
     * labels and connections exist.
     */
    ComparisonProgressListener(ComparisonResultsTab tab) {
        this.tab = tab;
        CollectionSpec source = tab.comparisonConfig.getSource();
        CollectionSpec target = tab.comparisonConfig.getTarget();
        tab.configNameLabel.setText(tab.comparisonName);
        tab.sourceServerLabel.setText(tab.sourceConnection.getConnectionInfo().toShortString());
        tab.sourceCollectionLabel.setText(source.getDatabaseName() + "." + source.getCollectionName());
        tab.sourceFilterLabel.setText(source.getFilterQuery());
        tab.targetServerLabel.setText(tab.targetConnection.getConnectionInfo().toShortString());
        tab.targetCollectionLabel.setText(target.getDatabaseName() + "." + target.getCollectionName());
        tab.targetFilterLabel.setText(target.getFilterQuery());
        tab.matchFieldsLabel.setText(tab.comparisonConfig.getMatchFields());
        // Empty compare fields are shown as (all).
        tab.compareFieldsLabel.setText(tab.comparisonConfig.getCompareFields().isEmpty() ? "(all)" : tab.comparisonConfig.getCompareFields());
        tab.leftHeaderLabel.setText("Source: " + tab.sourceConnection.getConnectionInfo().getName());
        tab.rightHeaderLabel.setText("Target: " + tab.targetConnection.getConnectionInfo().getName());
    }


    @Override
    public void progress(double done, String status) {
        // Progress comes from the worker thread, so the widget updates are queued on the UI
        // thread.
        WidgetUtils.asyncExec(tab.progressBar, () -> {
            // done is a fraction from 0 to 1: 0.5 with a maximum of 100 selects 50, and the cast
            // truncates, so 0.999 gives 99.
            tab.progressBar.setSelection((int) (done * tab.progressBar.getMaximum()));
            tab.statusLabel.setText(status);
        });
    }

}
