/*
 * Lets the user pick, add and delete saved connections in a modal JFace dialog backed by a
 * ConnectionManager. createDialogArea builds a single-selection list with New and Delete buttons
 * beside it. fillList reloads the list from the manager after each change, so the rows and the
 * entries field stay index-aligned. OK, or a default selection on a row (double-click or Enter),
 * records the selected entry before the dialog closes, and the caller reads it with
 * getSelectedEntry once open returns.
 */
package t3.utils.connman;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The connection manager: the saved connections, with buttons to add and delete them; OK picks
 * the selected one (to connect to, or to hand to the caller).
 */
class ConnectionManagerDialog extends Dialog {

    private final ConnectionManager manager;
    private final String okLabel;
    private org.eclipse.swt.widgets.List list;
    /**
     * Snapshot of the manager's saved connections, taken by fillList; row i of the list widget
     * shows entries.get(i), which is how a selection index maps back to an entry.
     */
    private List<ConnectionEntry> entries;
    /**
     * Stays null when the dialog is cancelled or OK is pressed with no row selected.
     */
    private ConnectionEntry selectedEntry;

    ConnectionManagerDialog(Shell parent, ConnectionManager manager, String okLabel) {
        super(parent);
        this.manager = manager;
        this.okLabel = okLabel;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Connection Manager");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        list = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        // Spans one column and three rows so the two buttons stack in the second column; 350 and
        // 200 are only size hints, and grabbing both directions gives the list any extra space
        // when the dialog grows.
        final GridData listData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 3);
        listData.widthHint = 350;
        listData.heightHint = 200;
        list.setLayoutData(listData);
        // A default selection closes the dialog through the same path as the OK button, so the row
        // under it becomes the result.
        list.addListener(SWT.DefaultSelection, e -> okPressed());

        final Button newButton = new Button(area, SWT.PUSH);
        newButton.setText("New...");
        newButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        newButton.addListener(SWT.Selection, e -> addEntry());
        final Button deleteButton = new Button(area, SWT.PUSH);
        deleteButton.setText("Delete");
        deleteButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        deleteButton.addListener(SWT.Selection, e -> deleteEntry());
        // Runs after the list widget exists; the first row is preselected when there are entries.
        fillList();
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, okLabel, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    private void fillList() {
        // Replacing entries together with the rows keeps the two aligned; an empty result leaves
        // an empty list with nothing selected.
        entries = manager.getSavedConnections();
        list.removeAll();
        for (ConnectionEntry entry : entries) {
            list.add(entry.getDisplayName(true));
        }
        if (!entries.isEmpty()) {
            list.select(0);
        }
    }

    private void addEntry() {
        final ConnectionEntryDialog dialog = new ConnectionEntryDialog(getShell());
        // On Cancel nothing is added and the list and its selection stay as they were.
        if (dialog.open() == Window.OK) {
            manager.addConnection(dialog.getEntry());
            fillList();
            list.select(entries.size() - 1);
        }
    }

    private void deleteEntry() {
        // A selection index of -1 means no row is selected, so nothing is removed; after a removal
        // fillList selects the first row again.
        if (list.getSelectionIndex() >= 0) {
            manager.removeConnection(entries.get(list.getSelectionIndex()));
            fillList();
        }
    }

    @Override
    protected void okPressed() {
        // With no selected row, selectedEntry stays null and OK still closes the dialog.
        if (list.getSelectionIndex() >= 0) {
            selectedEntry = entries.get(list.getSelectionIndex());
        }
        super.okPressed();
    }

    ConnectionEntry getSelectedEntry() {
        return selectedEntry;
    }
}
