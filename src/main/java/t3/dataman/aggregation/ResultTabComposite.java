/*
 * Builds the body of one result tab as a one-column grid: the content control on top, grabbing all
 * spare room, and a dark red status label under it. The label is created first and excluded from
 * layout, and setControl later moves the content above it. StatusBar keeps one text per
 * ResultStatus and shows all of them together on one line. The line takes space only while at
 * least one status is set.
 */
package t3.dataman.aggregation;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.dataman.gui.results.ResultStatus;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;

/** The body of a result tab: its content and, below it, a status line shown while a status is set. */
class ResultTabComposite extends Composite {

    /** The status line of a result tab. */
    final class StatusBar {

        final Label label;
        /**
         * Keyed by status, so showing a status again replaces its text instead of adding a second
         * one. An EnumMap joins the texts in the enum's declaration order, not in the order they
         * were shown.
         */
        final Map<ResultStatus, String> statuses = new EnumMap<>(ResultStatus.class);

        StatusBar() {
            label = new Label(ResultTabComposite.this, SWT.NONE);
            label.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_RED));
            // Starts excluded as well as hidden; a GridLayout still reserves room for an invisible
            // control unless it is excluded.
            label.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).exclude(true).create());
            label.setVisible(false);
        }

        void showStatus(final ResultStatus status, final String text) {
            statuses.put(status, text);
            update();
        }

        void clearStatus(final ResultStatus status) {
            statuses.remove(status);
            update();
        }

        private void update() {
            // Visibility and exclusion are set together from whether any status remains. For
            // example, clearing the last status hides the label and gives its row back to the
            // content.
            final boolean shown = !statuses.isEmpty();
            label.setText(shown ? String.join("  ", statuses.values()) : "");
            label.setVisible(shown);
            ((GridData) label.getLayoutData()).exclude = !shown;
            // Lays the composite out again so the label's new size or exclusion takes effect at
            // once.
            layout(true);
        }
    }

    private final StatusBar statusBar;
    private Control control;

    ResultTabComposite(final Composite parent) {
        super(parent, SWT.NONE);
        // No margins, so the content fills the tab; the vertical gap of 2 only shows while the
        // status line is in the layout.
        setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 2).create());
        statusBar = new StatusBar();
    }

    /** Sets the content, a child of this composite, above the status line. */
    void setControl(final Control control) {
        this.control = control;
        control.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        // Content created after the constructor comes after the label in child order, which a
        // GridLayout follows. Moving it above the label keeps the status line at the bottom.
        control.moveAbove(statusBar.label);
        layout(true);
    }

    Control getControl() {
        return control;
    }

    StatusBar getStatusBar() {
        return statusBar;
    }

} // ResultTabComposite
