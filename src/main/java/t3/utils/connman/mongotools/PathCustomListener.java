/*
 * Enables the custom path field and browse button of its ToolPathPanel whenever the custom radio
 * raises a selection event.
 */
package t3.utils.connman.mongotools;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PathCustomListener extends SelectionAdapter {
    final ToolPathPanel owner;

    PathCustomListener(ToolPathPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        owner.setCustomEnabled(true);
    }
}
