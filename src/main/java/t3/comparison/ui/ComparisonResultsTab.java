/*
 * Runs one collection comparison in the background and then shows its outcome. The constructor
 * builds a loading page with status text, a progress bar and a Cancel button. It then builds the
 * result tabs and submits the job to an executor, and a StackLayout keeps the loading page on top
 * meanwhile. When the job returns, its result is wrapped in a model and analyzed on that thread,
 * and populateResults posts to the UI thread to fill the overview table and the differences and
 * multiple-matches tabs, then switches the stack to the results. Disposing the tab while the
 * loading page is still on top cancels the job.
 */
package t3.comparison.ui;

import java.time.Duration;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.pmw.tinylog.Logger;

import t3.comparison.ComparisonRunner;
import t3.comparison.DialogComparisonRunner;
import t3.comparison.core.CollectionSpec;
import t3.comparison.core.ComparisonConfig;
import t3.comparison.core.ComparisonResult;
import t3.comparison.core.MatchCounts;
import t3.comparison.ui.model.PropertyRow;
import t3.comparison.ui.result.ComparisonResultModel;
import t3.comparison.ui.views.DifferencesView;
import t3.comparison.ui.views.MultipleMatchesView;
import app.utils.Platform;
import t3.utils.connman.MongoConnection;
import app.utils.gui.Resettable;
import app.utils.gui.TabArea;
import t3.utils.settings.AppSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import t3.utils.swt.TabFolderPanel;
import app.utils.gui.WidgetFactory;
import t3.utils.swt.tab.BaseTab;
import t3.utils.tabs.TabHandler;
import t3.utils.time.DateFormats;
import t3.utils.time.DurationFormat;

public final class ComparisonResultsTab extends BaseTab implements Resettable
{
    private final ExecutorProvider executorProvider;
    /**
     * Switches the whole tab between the loading folder and the results folder; only topControl is
     * changed, and both folders stay alive.
     */
    private StackLayout pageStack;
    private TabFolderPanel loadingTabs;
    Label statusLabel;
    ProgressBar progressBar;
    Button cancelButton;

    private TabFolderPanel resultTabs;
    private Composite overviewComposite;
    private TableViewer overviewViewer;
    private Table propertyTable;
    private DifferencesView differencesTab;
    private MultipleMatchesView multipleMatchesTab;

    /**
     * Stays null until the background job finishes; it is assigned on the executor thread.
     */
    private ComparisonResultModel comparisonResult = null;
    /**
     * Holds the result of config.copy() taken in the constructor; this object is what the job runs
     * with and what getComparisonConfig returns.
     */
    final ComparisonConfig comparisonConfig;
    final String comparisonName;

    final MongoConnection sourceConnection;
    final MongoConnection targetConnection;

    Label sourceCollectionLabel;
    Label sourceServerLabel;

    Label sourceFilterLabel;
    Label targetCollectionLabel;
    Label targetServerLabel;
    Label targetFilterLabel;

    Label leftHeaderLabel;
    Label rightHeaderLabel;
    Label matchFieldsLabel;
    Label compareFieldsLabel;
    Label configNameLabel;

    /**
     * Created in startComparison. The dispose listener cancels it if the tab closes while the
     * loading page is showing.
     */
    ComparisonRunner comparisonJob;

    /**
     * Tab level that isDirty and isValid act on; reset puts it back to TOP_LEVEL_TAB.
     */
    TabArea currentTabLevel = TabArea.TOP_LEVEL_TAB;
    private static final String TAB_NAME = "CompareResultsTab";

    public ComparisonResultsTab( Composite parent, ComparisonConfig config, String name,
                                 MongoConnection sourceConnection,
                                 MongoConnection targetConnection,
                                 ExecutorProvider executorProvider)
    {
        super( parent, SWT.NONE );

        this.executorProvider = executorProvider;
        // The job and getComparisonConfig use this copy, not the caller's config object.
        this.comparisonConfig = config.copy();
        this.comparisonName = name;
        this.sourceConnection = sourceConnection;
        this.targetConnection = targetConnection;

        this.pageStack = new StackLayout();
        this.setLayout( pageStack );

        // Order matters: buildConfigPanel creates loadingTabs, statusLabel and progressBar, which
        // startComparison and the dispose listener below both use.
        buildConfigPanel();
        startComparison();

        addDisposeListener( evt ->
        {
            // True only until populateResults moves topControl to the results folder, so a
            // finished comparison is never cancelled. comparisonJob is already set because
            // startComparison ran earlier in the constructor.
            if (pageStack.topControl == loadingTabs.getFolder())
            {
                Logger.debug( "Cancelling comparison" );
                comparisonJob.cancel();
            }
        } );
    }

    /**
     * Builds the loading page. It has a two-column grid of caption and value labels for the
     * configuration, then a strip with two header labels, status text, a progress bar and a Cancel
     * button, and finally an empty composite that grabs the leftover space.
     */
    private void buildConfigPanel()
    {
        loadingTabs = new TabFolderPanel( this );

        Composite loadingMainComposite = new Composite( loadingTabs.getFolder(), SWT.NONE );
        loadingMainComposite.setLayout( GridLayoutFactory.fillDefaults().create() );

        Composite infoComposite = new Composite( loadingMainComposite, SWT.NONE );
        infoComposite.setLayoutData( GridDataFactory.fillDefaults().grab( true, true ).create() );
        infoComposite.setLayout( GridLayoutFactory.swtDefaults().numColumns( 2 ).equalWidth( false ).create() );

        Label label = new Label( infoComposite, SWT.NONE );
        label.setText( "Configuration:" );

        configNameLabel = new Label( infoComposite, SWT.NONE );
        configNameLabel.setLayoutData( GridDataFactory.fillDefaults().grab( true, false ).create() );

        label = new Label( infoComposite, SWT.NONE );
        label.setText( "Source server:" );

        sourceServerLabel = new Label( infoComposite, SWT.NONE );
        sourceServerLabel.setLayoutData( GridDataFactory.fillDefaults().grab( true, false ).create() );

        label = new Label( infoComposite, SWT.NONE );
        label.setText( "Source collection:" );

        sourceCollectionLabel = new Label( infoComposite, SWT.NONE );
        sourceCollectionLabel.setLayoutData( GridDataFactory.fillDefaults().grab( true, false ).create() );

        label = new Label( infoComposite, SWT.NONE );
        label.setText( "Source filter query:" );

        sourceFilterLabel = new Label( infoComposite, SWT.NONE );
        sourceFilterLabel.setLayoutData( GridDataFactory.fillDefaults().grab( true, false ).create() );

        label = new Label( infoComposite, SWT.NONE );
        label.setText( "Target server:" );

        targetServerLabel = new Label( infoComposite, SWT.NONE );
        targetServerLabel.setLayoutData( GridDataFactory.fillDefaults().grab( true, false ).create() );

        label = new Label( infoComposite, SWT.NONE );
        label.setText( "Target collection:" );

        targetCollectionLabel = new Label( infoComposite, SWT.NONE );
        targetCollectionLabel.setLayoutData( GridDataFactory.fillDefaults().grab( true, false ).create() );

        label = new Label( infoComposite, SWT.NONE );
        label.setText( "Target filter query:" );

        targetFilterLabel = new Label( infoComposite, SWT.NONE );
        targetFilterLabel.setLayoutData( GridDataFactory.fillDefaults().grab( true, false ).create() );

        label = new Label( infoComposite, SWT.NONE );
        label.setText( "Match fields:" );

        matchFieldsLabel = new Label( infoComposite, SWT.NONE );
        matchFieldsLabel.setLayoutData( GridDataFactory.fillDefaults().grab( true, false ).create() );

        label = new Label( infoComposite, SWT.NONE );
        label.setText( "Compare fields:" );

        compareFieldsLabel = new Label( infoComposite, SWT.NONE );
        compareFieldsLabel.setLayoutData( GridDataFactory.fillDefaults().grab( true, false ).create() );

        Composite buttonComposite = new Composite( loadingMainComposite, SWT.NONE );
        buttonComposite.setLayoutData( GridDataFactory.fillDefaults().align( SWT.FILL, SWT.CENTER ).grab( true, false ).create() );
        buttonComposite.setLayout( GridLayoutFactory.fillDefaults().margins( 5, 5 ).create() );

        leftHeaderLabel = new Label( buttonComposite, SWT.NONE );
        leftHeaderLabel.setLayoutData( GridDataFactory.fillDefaults().grab( true, false ).align( SWT.FILL, SWT.CENTER ).create() );
        leftHeaderLabel.setAlignment( SWT.CENTER );

        rightHeaderLabel = new Label( buttonComposite, SWT.NONE );
        rightHeaderLabel.setLayoutData( GridDataFactory.fillDefaults().grab( true, false ).align( SWT.FILL, SWT.CENTER ).create() );
        rightHeaderLabel.setAlignment( SWT.CENTER );

        statusLabel = new Label( buttonComposite, SWT.NONE );
        statusLabel.setLayoutData( GridDataFactory.fillDefaults().grab( true, false ).align( SWT.FILL, SWT.CENTER ).create() );
        statusLabel.setText( "Comparing collections" );
        statusLabel.setAlignment( SWT.CENTER );

        progressBar = new ProgressBar( buttonComposite, SWT.HORIZONTAL | SWT.SMOOTH );
        progressBar.setLayoutData( GridDataFactory.fillDefaults().grab( true, false ).create() );
        // Only the minimum is set here; startComparison sets the maximum just before the job is
        // created.
        progressBar.setMinimum( 0 );

        cancelButton = new Button( buttonComposite, SWT.PUSH );
        cancelButton.setLayoutData( GridDataFactory.fillDefaults().grab( false, false ).align( SWT.CENTER, SWT.CENTER ).create() );
        cancelButton.setText( "Cancel" );
        // Cancel handling is delegated to CancelButtonListener, which gets this tab.
        cancelButton.addSelectionListener( new CancelButtonListener( this ) );

        Composite rightEmptyComposite = new Composite( loadingMainComposite, SWT.NONE );
        rightEmptyComposite.setLayoutData( GridDataFactory.fillDefaults().grab( true, true ).create() );

        loadingTabs.addTab( "Working", loadingMainComposite );
    }

    /**
     * Builds all three result tabs up front while they are still hidden, puts the loading page on
     * top, and submits the comparison to an executor thread so the UI thread is not blocked.
     */
    private void startComparison()
    {
        resultTabs = new TabFolderPanel( this );
        resultTabs.addTab( "Overview", createOverviewTab( resultTabs.getFolder() ) );

        resultTabs.addTab( "Differences", createDifferencesTab( resultTabs.getFolder() ) );

        resultTabs.addTab( "Multiple Matches (n:m)", createMultipleMatchesTab( resultTabs.getFolder() ) );

        // On Windows only, the three result pages get the system widget background colour
        // explicitly.
        if (Platform.isWindows())
        {
            this.overviewComposite.setBackground( Display.getDefault().getSystemColor( SWT.COLOR_WIDGET_BACKGROUND ) );
            this.multipleMatchesTab.setBackground( Display.getDefault().getSystemColor( SWT.COLOR_WIDGET_BACKGROUND ) );
            this.differencesTab.setBackground( Display.getDefault().getSystemColor( SWT.COLOR_WIDGET_BACKGROUND ) );
        }
        resultTabs.addSelectionListener( new ResultTabSelectionListener( this ) );

        resultTabs.getFolder().layout();

        // The bar's range becomes 0 to 5120 before the job can report any progress.
        progressBar.setMaximum( 5120 );

        comparisonJob = new DialogComparisonRunner( getShell() );
        // The progress listener is attached before the job is submitted, so it is in place from
        // the job's very first report.
        comparisonJob.addProgressListener( new ComparisonProgressListener( this ) );
        pageStack.topControl = loadingTabs.getFolder();
        pack();

        // Runs on the executor thread: the job runs, and its result is wrapped and analyzed here.
        // Only populateResults touches widgets, and it goes through asyncExec to do so.
        executorProvider.getExecutor().execute( () ->
        {
            ComparisonResult comparatorResult = comparisonJob.run( comparisonConfig, sourceConnection.getClient(), targetConnection.getClient() );

            comparisonResult = new ComparisonResultModel( comparatorResult );

            comparisonResult.analyze();

            populateResults( comparisonResult );
        } );

        // Runs on the UI thread right after submission and selects the single "Working" tab of the
        // loading folder.
        statusLabel.setText( "Waiting to run..." );
        loadingTabs.setSelection( 0 );
    }

    /**
     * Builds a two-column Property/Value table fed a list of PropertyRow objects through
     * ArrayContentProvider. The Value column has weight 2 against 1 for Property, so it gets two
     * thirds of the width.
     */
    private Composite createOverviewTab( Composite parent )
    {
        overviewComposite = new Composite( parent, SWT.NONE );

        propertyTable = (Table) WidgetFactory.TABLE.create( overviewComposite );

        propertyTable.addFocusListener( new PropertyTableFocusListener( this ) );

        TableColumn propertyColumn = new TableColumn( this.propertyTable, SWT.NONE );
        propertyColumn.setText( "Property" );

        TableColumn valueColumn = new TableColumn( this.propertyTable, SWT.NONE );
        valueColumn.setText( "Value" );

        TableColumnLayout layout = new TableColumnLayout();
        layout.setColumnData( propertyColumn, new ColumnWeightData( 1 ) );
        layout.setColumnData( valueColumn, new ColumnWeightData( 2 ) );

        // A TableColumnLayout only takes effect on the composite that holds the table, which is
        // why the table sits in its own overviewComposite.
        overviewComposite.setLayout( layout );

        overviewViewer = new TableViewer( this.propertyTable );
        TableViewerColumn propertyViewerColumn = new TableViewerColumn( overviewViewer, propertyColumn );
        propertyViewerColumn.setLabelProvider( new PropertyLabelProvider( this ) );

        TableViewerColumn valueViewerColumn = new TableViewerColumn( overviewViewer, valueColumn );
        valueViewerColumn.setLabelProvider( new ValueLabelProvider( this ) );

        overviewViewer.setContentProvider( ArrayContentProvider.getInstance() );

        return overviewComposite;
    }

    private Composite createDifferencesTab( Composite parent )
    {
        // Stored in a DifferencesView field, so the rest of the class uses only that type's
        // methods.
        differencesTab = new DifferencesTab( this, parent, true );
        differencesTab.setSourceConnection( sourceConnection );
        differencesTab.setTargetConnection( targetConnection );

        // Loads page 0 with the configured page size before any results exist; populateResults
        // loads page 0 again once rows arrive.
        differencesTab.loadPage( 0, AppSettings.getInstance().getResultPageSize() );

        return differencesTab;
    }

    private Composite createMultipleMatchesTab( Composite parent )
    {
        // This tab is passed twice, once as the owner and once after the parent composite.
        multipleMatchesTab = new MultipleMatchesTab( this, sourceConnection, targetConnection, parent, this );

        return multipleMatchesTab;
    }


    @Override
    public void dispose()
    {
        Logger.debug("disposing comparison result tab");

        // The differences tab is disposed explicitly before the rest of this tab's children.
        differencesTab.dispose();

        super.dispose();
    }

    /**
     * The isDisposed check runs twice: once on the calling thread, and again inside the posted
     * runnable, because the tab may be closed between posting and running.
     */
    private void populateResults( final ComparisonResultModel result )
    {
        if (isDisposed())
            return;
        getDisplay().asyncExec( () ->
        {
            if (isDisposed())
                return;
            ComparisonResult dbComparatorResult = result.getResult();

            List<PropertyRow> properties = new ArrayList<>();

            properties.add( new PropertyRow( "Comparison", comparisonName ) );
            // Instants are shown in the system default zone using the shared date-time format.
            properties.add( new PropertyRow( "Comparison started", DateFormats.dateTime().format( dbComparatorResult.getStartTime().atZone( ZoneOffset.systemDefault() ) ) ) );

            // When the end time is null, neither the finished/cancelled row nor Duration is added.
            // Otherwise the caption depends on isCancelled.
            if (dbComparatorResult.getEndTime() != null)
            {
                properties.add( new PropertyRow( dbComparatorResult.isCancelled() ? "Comparison cancelled at" : "Comparison finished", DateFormats.dateTime().format( dbComparatorResult.getEndTime().atZone( ZoneOffset.systemDefault() ) ) ) );
                // Example: a start of 10:00:00 and an end of 10:02:30 give a Duration of 150
                // seconds, which DurationFormat then renders.
                properties.add( new PropertyRow( "Duration", DurationFormat.format( Duration.between( dbComparatorResult.getStartTime(), dbComparatorResult.getEndTime() ) ) ) );
            }
            properties.add( new PropertyRow( "# Source documents analyzed", "" + dbComparatorResult.getSourceDocumentCount() ) );
            properties.add( new PropertyRow( "# Target documents analyzed", "" + dbComparatorResult.getTargetDocumentCount() ) );
            // A row with empty property and value shows as a blank separator line in the table.
            properties.add( new PropertyRow( "", "" ) );

            properties.add( new PropertyRow( "# Identical documents", "" + dbComparatorResult.getIdenticalCount() ) );
            properties.add( new PropertyRow( "# Differing documents", "" + result.getDifferences().size() ) );
            properties.add( new PropertyRow( "# Documents with no target match", "" + result.getMissingInTarget().size() ) );
            // MatchCounts.count returns a pair. Its first element is shown as source documents
            // with multiple target matches, and its second as target documents with multiple
            // source matches.
            Pair<?, ?> pair = MatchCounts.count( dbComparatorResult.getMultipleMatches() );
            properties.add( new PropertyRow( "# Source documents with multiple target matches", "" + pair.getFirst() ) );
            properties.add( new PropertyRow( "# Source documents with missing match fields", "" + dbComparatorResult.getSourceMissingMatchFieldsCount() ) );
            properties.add( new PropertyRow( "# Documents with no source match", "" + result.getMissingInSource().size() ) );
            properties.add( new PropertyRow( "# Target documents with multiple source matches", "" + pair.getSecond() ) );
            properties.add( new PropertyRow( "# Target documents with missing match fields", "" + dbComparatorResult.getTargetMissingMatchFieldsCount() ) );
            properties.add( new PropertyRow( "", "" ) );

            ComparisonConfig cfg = dbComparatorResult.getConfig();

            CollectionSpec sourceCollection = cfg.getSource();
            CollectionSpec targetCollection = cfg.getTarget();

            // Shown as database.collection; for example, database "shop" and collection "orders"
            // give "shop.orders".
            String sourceCollectionName = dbComparatorResult.getConfig().getSource().getDatabaseName() + "." + dbComparatorResult.getConfig().getSource().getCollectionName();

            properties.add( new PropertyRow( "Source connection", sourceConnection.getConnectionInfo().getName() ) );
            properties.add( new PropertyRow( "Source server", sourceConnection.getConnectionInfo().toShortString() ) );
            properties.add( new PropertyRow( "Source collection", sourceCollectionName ) );

            String sourceFilter = dbComparatorResult.getConfig().getSource().getFilterQuery();
            // Line breaks are removed and tabs become spaces so that a multi-line query fits on
            // one table row. For example, "{\n\t\"a\": 1\n}" is shown as "{ \"a\": 1}".
            properties.add( new PropertyRow( "Source filter query", sourceFilter.replace( "\n", "" ).replace( "\r", "" ).replace( "\t", " " ) ) );

            String sourceProjection = dbComparatorResult.getConfig().getSource().getProjection();
            properties.add( new PropertyRow( "Source projection", sourceProjection.replace( "\n", "" ).replace( "\r", "" ).replace( "\t", " " ) ) );

            String targetCollectionName = dbComparatorResult.getConfig().getTarget().getDatabaseName() + "." + dbComparatorResult.getConfig().getTarget().getCollectionName();

            properties.add( new PropertyRow( "", "" ) );
            properties.add( new PropertyRow( "Target connection", targetConnection.getConnectionInfo().getName() ) );
            properties.add( new PropertyRow( "Target server", targetConnection.getConnectionInfo().toShortString() ) );
            properties.add( new PropertyRow( "Target collection", targetCollectionName ) );

            String targetFilter = dbComparatorResult.getConfig().getTarget().getFilterQuery();
            properties.add( new PropertyRow( "Target filter query", targetFilter.replace( "\n", "" ).replace( "\r", "" ).replace( "\t", " " ) ) );

            String targetProjection = dbComparatorResult.getConfig().getTarget().getProjection();
            properties.add( new PropertyRow( "Target Projection", targetProjection.replace( "\n", "" ).replace( "\r", "" ).replace( "\t", " " ) ) );


            properties.add( new PropertyRow( "", "" ) );
            properties.add( new PropertyRow( "Match fields", cfg.getMatchFields() ) );
            properties.add( new PropertyRow( "Compare fields", cfg.getCompareFields() ) );

            // Collections, config and headers are set on the differences tab before its rows; page
            // 0 is then reloaded to show the new rows.
            differencesTab.setCollections( sourceCollection, targetCollection );
            differencesTab.setConfig( cfg );
            differencesTab.setHeaders( dbComparatorResult.getHeaders() );

            overviewViewer.setInput( properties );

            differencesTab.setDifferences( result.getDifferenceRows() );
            differencesTab.loadPage( 0, AppSettings.getInstance().getResultPageSize() );

            multipleMatchesTab.setMultipleMatches( dbComparatorResult.getMultipleMatches() );

            // Moving topControl brings the results folder forward, and from then on the dispose
            // listener no longer cancels the job.
            pageStack.topControl = resultTabs.getFolder();
            // On Linux the folder is packed, its parent is redrawn, and a recursive layout of the
            // parent is posted to run later. Other platforms just lay out this tab.
            if (Platform.isLinux())
            {
                resultTabs.getFolder().pack();

                resultTabs.getFolder().getParent().redraw();
                resultTabs.getFolder().getDisplay().asyncExec( () -> resultTabs.getFolder().getParent().layout( true, true ) );
            } else
                layout();
        } );
    }

    public MongoConnection getSourceConnection() { return sourceConnection; }

    public MongoConnection getTargetConnection()
    {
        return targetConnection;
    }

    public ComparisonConfig getComparisonConfig()
    {
        return comparisonConfig;
    }




    /**
     * Returns to top level, where both isDirty and isValid return false until currentTabLevel
     * changes.
     */
    @Override
    public void reset()
    {
        currentTabLevel = TabArea.TOP_LEVEL_TAB;
    }

    /**
     * At RESULTS_TAB level, calling this also pages the results folder forward. It returns false
     * when the tab is disposed or at top level, and true in every other case.
     */
    @Override
    public boolean isDirty()
    {
        if (isDisposed())
            return false;
        if (currentTabLevel == TabArea.TOP_LEVEL_TAB)
            return false;
        if (currentTabLevel == TabArea.RESULTS_TAB)
            resultTabs.traverse( SWT.TRAVERSE_PAGE_NEXT );
        return true;
    }

    /**
     * At RESULTS_TAB level, calling this also pages the results folder backward. It returns false
     * when the tab is disposed or at top level, and true in every other case.
     */
    @Override
    public boolean isValid()
    {
        if (isDisposed())
            return false;
        if (currentTabLevel == TabArea.TOP_LEVEL_TAB)
            return false;
        if (currentTabLevel == TabArea.RESULTS_TAB)
            resultTabs.traverse( SWT.TRAVERSE_PAGE_PREVIOUS );
        return true;
    }

    /**
     * Each call creates a new ResultsTabHandler bound to this tab.
     */
    @Override
    public final TabHandler getTabHandler()
    { return new ResultsTabHandler (this); }
}
