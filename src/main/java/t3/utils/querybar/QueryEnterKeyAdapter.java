/*
 * On Enter or keypad Enter in the query text, scrolls that text back to position 0 and then
 * executes the panel's query action with 0. All other keys are ignored.
 */
package t3.utils.querybar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

import t3.utils.text.TextScroller;

class QueryEnterKeyAdapter extends KeyAdapter
{
    final QueryPanel panel;

    QueryEnterKeyAdapter(QueryPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void keyPressed(KeyEvent a_keyEvent)
    {
        if (a_keyEvent.keyCode == SWT.CR || a_keyEvent.keyCode == SWT.KEYPAD_CR)
        {
            TextScroller.scrollTo(panel.queryText, 0);
            panel.execute(panel.queryAction, 0);
        }
    }
}
