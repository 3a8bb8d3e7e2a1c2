/*
 * Keyboard handler for the comparison list: Delete removes the selection, and Enter or keypad
 * Enter configures it.
 */
package t3.comparison.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class ComparisonKeyListener extends KeyAdapter
{
    final ComparisonPanel panel;

    ComparisonKeyListener( ComparisonPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void keyPressed(KeyEvent event)
    {
        // Delete removes the selection; Enter or keypad Enter opens its configuration
        if (event.keyCode == SWT.DEL)
        {
            // Clearing doit stops SWT from running the key's default behaviour once the panel has
            // handled the key.
            event.doit = false;
            panel.removeSelected();
        }
        else
            if ( (event.keyCode == SWT.CR) || (event.keyCode == SWT.KEYPAD_CR) )
            {
                event.doit = false;
                panel.configureSelected();
            }
    }
}
