/*
 * Tracks focus on the collection field. Gaining focus marks the top-level tab area as current, and
 * losing focus calls refreshPipelineState.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.TabArea;

class CollectionTextFocusListener extends FocusAdapter {

    final AggregationComposite ac;

    CollectionTextFocusListener(final AggregationComposite ac) {
        this.ac = ac;
    }

    @Override
    public void focusGained(final FocusEvent e) {
        ac.tabSection = TabArea.TOP_LEVEL_TAB;
    }

    @Override
    public void focusLost(final FocusEvent e) {
        ac.refreshPipelineState();
    }

} // CollectionTextFocusListener
