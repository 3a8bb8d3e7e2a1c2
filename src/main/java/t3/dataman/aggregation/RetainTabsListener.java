/*
 * Copies the state of the retain-tabs toggle item into the composite's retainPreviousTabs flag
 * each time the item is selected. It then sets the item's icon to match that state.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.Platform;
import app.utils.gui.Icons;
import t3.utils.gui.theming.ThemeManager;

class RetainTabsListener extends SelectionAdapter {

    final AggregationComposite ac;

    RetainTabsListener(final AggregationComposite ac) {
        this.ac = ac;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        ac.retainPreviousTabs = ac.retainTabsItem.getSelection();
        // The active dark-mode icon is used only on a Mac in dark mode while retaining is on;
        // every other case gets the standard icon.
        ac.retainTabsItem.setImage(Icons.getImage(Platform.isMac() && ThemeManager.INSTANCE.isDarkMode() && ac.retainPreviousTabs
                ? "/t3/utils/fc/16x16/retain_previous_tabs_DMActive.png" : "/t3/utils/fc/16x16/retain_previous_tabs_gt.png"));
    }

} // RetainTabsListener
