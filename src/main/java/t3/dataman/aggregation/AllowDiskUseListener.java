/*
 * Keeps the editor's allowDiskUse flag in step with its check box.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AllowDiskUseListener extends SelectionAdapter {

    final AggregationComposite ac;

    AllowDiskUseListener(final AggregationComposite ac) {
        this.ac = ac;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // The flag is copied before refreshPipelineState runs, so the refresh sees the new value.
        ac.allowDiskUse = ac.allowDiskUseCheck.getSelection();
        ac.refreshPipelineState();
    }

} // AllowDiskUseListener
