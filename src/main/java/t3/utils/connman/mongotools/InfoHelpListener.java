/*
 * Shows a help popup about the bundled-tools version setting when the info button on the tools
 * version panel is pressed.
 */
package t3.utils.connman.mongotools;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

import app.utils.gui.WidgetFactory;

class InfoHelpListener extends SelectionAdapter {

    final ToolBar toolBar;
    final ToolsVersionPanel owner;

    InfoHelpListener(ToolsVersionPanel owner, ToolBar toolBar) {
        super();
        this.owner = owner;
        this.toolBar = toolBar;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        // The popup is parented to the panel's shell, sized 400 by 200 and handed the toolbar. It
        // is made visible and focused right after it is created.
        final Shell popup = WidgetFactory.createHelpPopup(
                owner.getShell(),
                "This setting defines what version of the MongoDB tools\n(mongo, mongorestore and mongodump) will be used by DocuDesk.",
                400,
                200,
                toolBar);
        popup.setVisible(true);
        popup.setFocus();
    }
}
