/*
 * Key handler for the projection field. Enter or keypad Enter executes the query action without
 * scrolling, and Down arrow opens the recent-queries list, passing the current projection text.
 */
package t3.utils.querybar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class ProjectionFieldKeyAdapter extends KeyAdapter
{
    final QueryPanel panel;

    ProjectionFieldKeyAdapter(QueryPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void keyPressed(KeyEvent a_keyEvent)
    {
        if (a_keyEvent.keyCode == SWT.CR || a_keyEvent.keyCode == SWT.KEYPAD_CR)
        {
            panel.execute(panel.queryAction, 0);
        }
        else if (a_keyEvent.keyCode == SWT.ARROW_DOWN)
        {
            panel.showRecentQueries(panel.projectionText.getText());
        }
    }
}
