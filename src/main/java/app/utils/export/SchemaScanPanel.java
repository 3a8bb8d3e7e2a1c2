/*
 * Shows a toolbar that starts a full schema scan and, below it, a two-page stack. One page shows
 * progress with a stop button and the other shows the scanned count. RunScanListener and
 * StopScanListener switch between the pages on the UI thread through showProgress and showStatus,
 * and toggle runScanItem and stopScanItem. setRunEnabled and onScanComplete hand their work to the
 * UI thread with syncExec and skip it once the relevant item is disposed.
 */
package app.utils.export;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Platform;
import app.utils.gui.Images;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.WidgetUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import t3.utils.settings.AppSettings;

public class SchemaScanPanel extends Composite {

    private ProgressBar progressBar;
    private final StackLayout stackLayout = new StackLayout();
    private Composite stackComposite;
    private Label statusLabel;
    private Composite progressPanel;
    private Composite statusPanel;

    /**
     * Package-visible so the run and stop listeners can flip their enabled state; after either
     * listener runs, exactly one of the two items is enabled.
     */
    ToolItem runScanItem;
    ToolItem stopScanItem;

    /**
     * Read once at construction, so the unit in the status text does not follow later preference
     * changes.
     */
    private String scanUnit = AppSettings.getInstance().getSchemaSampleUnit().toString();

    public SchemaScanPanel(ScanHandler scanHandler, Composite parent, int style) {
        super(parent, style);
        // Spans two columns of the parent's grid and takes the spare width.
        setLayoutData(GridDataFactory.swtDefaults()
                .grab(true, false)
                .span(2, 1)
                .create());
        setLayout(GridLayoutFactory.swtDefaults()
                .numColumns(4)
                .extendedMargins(0, 0, 8, 5)
                .margins(0, 0)
                .spacing(5, 3)
                .create());

        Composite toolbar = new Composite(this, SWT.NONE);
        toolbar.setLayoutData(GridDataFactory.swtDefaults()
                .grab(true, false)
                .span(4, 1)
                .create());
        toolbar.setLayout(GridLayoutFactory.swtDefaults()
                .numColumns(2)
                .extendedMargins(0, 0, 0, 0)
                .margins(0, 0)
                .create());

        ToolBar tb = new ToolBar(toolbar, SWT.RIGHT | SWT.FLAT);
        tb.setLayoutData(GridDataFactory.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .create());
        // On Mac the toolbar foreground comes from Theme.getColor for "text", with system black
        // passed as the second argument.
        if (Platform.isMac()) {
            tb.setForeground(Theme.getColor("text", Display.getDefault().getSystemColor(SWT.COLOR_BLACK)));
        }

        runScanItem = new ToolItem(tb, SWT.PUSH);
        runScanItem.setImage(Images.getImage("/t3/utils/fc/16x16/execute.png"));
        runScanItem.setText("Run full schema scan");
        // The run item starts enabled exactly when scanHandler.fullScanEnabled is true.
        runScanItem.setEnabled(scanHandler.fullScanEnabled);
        runScanItem.addSelectionListener(new RunScanListener(this, scanHandler));

        // The hint text is built once, from the sample size and unit settings current at
        // construction.
        WidgetUtils.addHint(toolbar, "The Discovered Fields list is being fetched by a preliminary scan to the " + AppSettings.getInstance().getSchemaSampleSize() + " " + AppSettings.getInstance().getSchemaSampleUnit().toString().toLowerCase() + " (changeable in Preferences) at opening.\n\nDue to this there may be fields missing. Running a full schema scan will progressively scan the whole document set adding the missing fields to the list as they are found.");

        stackComposite = new Composite(this, SWT.NONE);
        stackComposite.setLayoutData(GridDataFactory.swtDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true, false)
                .create());
        // StackLayout shows only its topControl; showProgress and showStatus choose which page
        // that is.
        stackComposite.setLayout(stackLayout);

        progressPanel = new Composite(stackComposite, SWT.NONE);
        progressPanel.setLayout(GridLayoutFactory.swtDefaults()
                .numColumns(2)
                .create());

        ToolBar tb2 = new ToolBar(progressPanel, SWT.FLAT);
        tb2.setLayoutData(GridDataFactory.swtDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .create());

        stopScanItem = new ToolItem(tb2, SWT.PUSH);
        stopScanItem.setImage(Images.getImage("/t3/utils/fc/16x16/cancel.png"));
        stopScanItem.setToolTipText("Stop full schema scan");
        stopScanItem.addSelectionListener(new StopScanListener(this, scanHandler));
        stopScanItem.setEnabled(scanHandler.fullScanEnabled);

        // Indeterminate style: the bar animates without showing a percentage.
        progressBar = new ProgressBar(progressPanel, SWT.HORIZONTAL | SWT.INDETERMINATE);
        progressBar.setLayoutData(GridDataFactory.swtDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true, false)
                .create());

        statusPanel = new Composite(stackComposite, SWT.NONE);
        statusPanel.setLayout(GridLayoutFactory.swtDefaults()
                .numColumns(1)
                .margins(5, 0)
                .create());
        statusPanel.setLayoutData(GridDataFactory.swtDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .create());

        statusLabel = new Label(statusPanel, SWT.NONE);
        statusLabel.setLayoutData(GridDataFactory.swtDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true, false)
                .create());

        // Starts on the status page with the preliminary sample size as the count, e.g. a sample
        // size of 1000 shows "Scan status: 1000 <unit> scanned" with the unit in lower case.
        showStatus(AppSettings.getInstance().getSchemaSampleSize());

        // This invisible push button still takes a cell of the four-column grid, because it has no
        // layout data that excludes it.
        new Button(this, SWT.PUSH).setVisible(false);
    }

    /**
     * Must run on the UI thread; laying out stackComposite is what makes the new topControl
     * appear.
     */
    final void showProgress() {
        stackLayout.topControl = progressPanel;
        progressPanel.layout();
        stackComposite.layout();
    }

    final void showStatus(int count) {
        stackLayout.topControl = statusPanel;
        statusLabel.setText("Scan status: " + count + " " + scanUnit.toLowerCase() + " scanned");
        statusPanel.layout();
        stackComposite.layout();
    }

    private void showCompleteStatus() {
        stackLayout.topControl = statusPanel;
        statusLabel.setText("Scan status: All documents of the set scanned");
        statusPanel.layout();
        stackComposite.layout();
    }

    public void setRunEnabled(boolean v) {
        // syncExec blocks the caller until the UI thread has run the block, so a scan thread can
        // call this; the disposal check covers a panel that has been closed in the meantime.
        Display.getDefault().syncExec(() -> {
            if (!runScanItem.isDisposed()) {
                runScanItem.setEnabled(v);
            }
        });
    }

    public void onScanComplete() {
        // Switches to the all-scanned status text and disables the stop item; the run item is left
        // as it is.
        Display.getDefault().syncExec(() -> {
            if (!stopScanItem.isDisposed()) {
                showCompleteStatus();
                stopScanItem.setEnabled(false);
            }
        });
    }
}
