/*
 * Disables the custom path field and browse button of its ToolPathPanel when the
 * bundled-executable radio raises a selection event.
 */
package t3.utils.connman.mongotools;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PathDefaultListener extends SelectionAdapter {
    final ToolPathPanel owner;

    PathDefaultListener(ToolPathPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        owner.setCustomEnabled(false);
    }
}
