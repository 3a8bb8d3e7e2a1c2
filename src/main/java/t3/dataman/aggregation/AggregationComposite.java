/*
 * Edits a MongoDB aggregation pipeline in SWT: a toolbar and connection bar sit above a stages
 * folder (Pipeline table, one tab per stage, Options) and a results folder. The stages list drives
 * everything: each Stage has a tree row and a tab at its number, and each edit renumbers, resets
 * the viewer input and calls refreshPipelineState, which reparses every spec to regenerate Query
 * Code and flag other result tabs out of date. Runs build a query from a prefix of the stages,
 * aggregate on a worker thread and post the cursor back via asyncExec, checked against runCounter.
 * buildScript, parseScript and saveState turn the stages into script or state and back.
 */
package t3.dataman.aggregation;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.mongodb.AggregationOptions;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;
import com.mongodb.Cursor;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.ExplainVerbosity;
import com.mongodb.client.model.Collation;

import java.io.File;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import t3.dataman.ui.AppWindow;
import t3.dataman.gui.CollationEditor;
import t3.dataman.gui.querycode.QueryCodeComposite;
import t3.dataman.gui.results.ResultStatus;
import t3.dataman.mongodb.editor.assist.JsonAssistProcessor;
import app.utils.CollectionContext;
import app.utils.ErrorMessages;
import app.utils.JsonWriteMode;
import app.utils.Links;
import app.utils.NamedThread;
import app.utils.Platform;
import app.utils.TextUtils;
import app.utils.Refreshable;
import app.utils.ScriptException;
import app.utils.ScriptFileEditor;
import app.utils.ScriptType;
import app.utils.StateMap;
import app.utils.StringEscaper;
import app.utils.TreeItems;
import t3.utils.analytics.AnalyticsLogger;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.ViewDefinition;
import t3.utils.docsview.Exportable;
import t3.utils.docsview.KeyBindingMap;
import t3.utils.docsview.ResultsView;
import t3.utils.docsview.results.DocumentsView;
import t3.utils.editor.code.CodeEditor;
import t3.utils.explain.view.ExplainView;
import app.utils.export.ExportScope;
import app.utils.gui.ActionMenuItem;
import app.utils.gui.Icons;
import app.utils.gui.Resettable;
import app.utils.gui.TabArea;
import app.utils.gui.TabNavigable;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.json.assist.JsonContentAssist;
import t3.utils.json.assist.schema.CollectionSchemaProvider;
import t3.utils.json.shell.parser.ShellJsonParser;
import t3.utils.json.shell.writer.ShellJsonWriter;
import t3.utils.parse.JsonParseException;
import t3.utils.query.aggregation.AggregationQuery;
import t3.utils.settings.AppSettings;
import t3.utils.state.RestoreContext;
import t3.utils.state.State;
import t3.utils.state.StateRestorer;
import t3.utils.state.StateStore;
import t3.utils.tasks.TaskUi;
import t3.utils.widgets.WidgetUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import t3.utils.widgets.SashPanel;
import t3.utils.widgets.TextEditing;
import app.utils.gui.WidgetFactory;
import t3.utils.widgets.editor.EditorArea;
import t3.utils.widgets.editor.EditorComposite;
import t3.utils.widgets.editor.EditorTabItem;

public final class AggregationComposite extends EditorComposite implements CollectionContext, Refreshable, ScriptFileEditor, Exportable, TabNavigable, Resettable
{	
	/**
	 * Which area was last activated: the stages folder sets STAGES, the results folder sets
	 * RESULTS_TAB and resets to TOP_LEVEL_TAB on deactivation. getResultsTabFolder, isDirty and
	 * isValid branch on this value.
	 */
	TabArea tabSection = TabArea.TOP_LEVEL_TAB;

	/**
	 * Keyed by operator name and kept in insertion order, so the operator combo in each stage tab
	 * lists operators in the order initOperatorTemplates registers them; defaultSpec looks
	 * templates up here.
	 */
	private final Map<String, OperatorTemplate>	operatorTemplates	= new LinkedHashMap<String, OperatorTemplate>();
	/**
	 * Position i always holds the stage numbered i + 1. insertStage, removeStage and swapStages
	 * keep list positions, stage numbers and stage-tab indexes in step, and getSelectedStage and
	 * moveStageUp/Down depend on that.
	 */
	List<Stage>						stages						= new ArrayList<Stage>();
	final String					database;
	/**
	 * Read by buildAggregation, runResultQuery and buildScript at the moment they run; the
	 * collectionText modify listener, applyParsedScript and setCollectionName change it.
	 */
	String						collectionName;
	private String					viewName;
	private final KeyBindingMap		keyBindings					= createKeyBindings();
	/**
	 * Static and taken from QueryHistory.getInstance each time a connection bar is built, so all
	 * editors record into the same history; executePipeline adds an entry per run.
	 */
	static QueryHistory				queryHistory;
	AppWindow 						appWindow;

	private Label 					connectionLabel;
	private CTabItem				tabItem;
	/**
	 * Stays empty unless the server is 3.4 or later, where createCollationEditor fills it; every
	 * collation read goes through this Optional, so older servers never see a collation option.
	 */
	private Optional<CollationEditor>	collationOptions		= Optional.empty();
	private Composite				optionsComposite;
	private CollationEditor			collationEditor;

	/**
	 * Tab order is Pipeline at index 0, then the stage tabs at indexes equal to their stage
	 * numbers, then Options, which is pushed to the end as stage tabs are inserted before it.
	 */
	final CTabFolder				stagesFolder;
    private CTabItem				pipelineTab;
	ToolItem						addStageItem;
	private ToolItem				moveUpItem;
	private ToolItem				moveDownItem;
	private ToolItem				deleteStageItem;
    private ToolItem				editStageItem;
	private ToolItem				duplicateStageItem;
	ToolItem						retainTabsItem;
	/**
	 * Maps each Stage by identity to its "Include in pipeline" checkbox so setStageEnabled can
	 * keep the checkbox in step; an entry leaves the map when its checkbox is disposed.
	 */
	private final IdentityHashMap	stageButtons				= new IdentityHashMap();

	/**
	 * True for view editors: the toolbar shows a Create/Update View button in place of Open and
	 * Save, and the script parser is told which mode it parses for.
	 */
	private final boolean			viewEditor;
	/**
	 * While true, saveAsView asks for a name and creates a new view; after a successful create it
	 * is set false, so later saves drop and recreate the named view.
	 */
	private boolean					creatingView;
	private Text					collectionText;
	TreeViewer						pipelineViewer;
	Button							allowDiskUseCheck;
	private ToolItem 	createViewItem;
	/**
	 * Mirrors allowDiskUseCheck; buildAggregationOptions and buildScript read this field, not the
	 * checkbox, so syncAllowDiskUse must push changes back to the checkbox.
	 */
	boolean						allowDiskUse;
	/**
	 * When true, openResultTab opens a fresh tab for each run of a non-singleton kind instead of
	 * reusing the existing tab of that kind.
	 */
	boolean						retainPreviousTabs			= AppSettings.getInstance().isRetainResultTabs();
	private String					fileName 					= null;
	private boolean 				saved 						= false;
	/**
	 * needsSave reports true while this is set; setModified(true) is called after every stage,
	 * operator, option or collection edit.
	 */
	private boolean 				modified 					= false;


	/**
	 * Set true when runResultQuery starts and false on completion, failure, cancel or when the
	 * result tab was closed meanwhile.
	 */
	private final AtomicBoolean		running						= new AtomicBoolean();
	private ToolItem				executeItem;
	private ToolItem				showInputItem;
	private ToolItem				showOutputItem;
	private ToolItem				explainItem;

	CTabFolder						resultsFolder;
	private ResultTabComposite		queryCodeTab;
	/**
	 * The last query that built without parse errors; the Query Code tab is regenerated from it.
	 */
	private AggregationQuery		pendingQuery;
	/**
	 * Holds the ResultSpec each live result tab was last bound to; bindResultTab removes the entry
	 * when the tab is disposed, so lookups here only see live tabs.
	 */
	private Map<CTabItem, ResultSpec>	resultTabs				= new HashMap<>();
	/**
	 * Set true once explainPipeline has shown a plan and set false again by setModified(true).
	 */
	volatile boolean				explainStale;
	private ExplainView				explainViewer;
	private volatile int			runCounter					= -1;	// Incremented for each request; results of a request are used only while it still matches.

	/**
	 * Held as fields so the toolbar items and any other caller share one listener instance per
	 * action.
	 */
	final SelectionAdapter			executeListener				= new ExecutePipelineListener(this);
	final SelectionAdapter			explainListener				= new ExplainPipelineListener(this);
	/**
	 * Query Code is the only kind regenerated in place. flaggedKinds covers every other kind,
	 * whose tabs can only be flagged out of date.
	 */
	private static final EnumSet regeneratedKinds = EnumSet.of(ResultKind.QUERY_CODE_RESULTS);
	private static final EnumSet flaggedKinds = EnumSet.complementOf(regeneratedKinds);
	private static final String COMPOSITE_NAME = "AggregationComposite";

	/**
	 * Plain editor on a collection: not a view editor, not creating a view, and no initial stages.
	 */
	public static AggregationComposite create(Composite parent, int style, ServerConnection connection, String database, String collectionOrView, AppWindow appWindow)
	{
		return new AggregationComposite(parent, style, false, connection, database, collectionOrView, false, appWindow);
	}

	/**
	 * View editor in create mode: both the view-editor and creating-view flags are true, so the
	 * toolbar shows "Create View".
	 */
	public static AggregationComposite createView(Composite parent, int style, ServerConnection connection, String database, String collectionOrView, AppWindow appWindow)
	{
		return new AggregationComposite(parent, style, true, connection, database, collectionOrView, true, appWindow);
	}

	/**
	 * Editor for an existing view; the private view constructor loads the view's pipeline as its
	 * stages.
	 */
	public static AggregationComposite create(Composite parent, int style, ServerConnection connection, String database, ViewDefinition view, AppWindow appWindow)
	{
		return new AggregationComposite(parent, style, connection, database, view, appWindow);
	}
	
	/**
	 * The creatingView flag sets both the view-editor and creating-view flags; initializeEditor
	 * from EditorComposite runs once construction is done.
	 */
	public static AggregationComposite createInitialized(Composite parent, int style, ServerConnection connection, String database, String collectionOrView, boolean creatingView, AppWindow appWindow)
	{
		final AggregationComposite	ac	= new AggregationComposite(parent, style, creatingView, connection, database, collectionOrView, creatingView, appWindow);
		ac.initializeEditor();
		return ac;
	}

	/**
	 * Same as the view-definition create method, followed by initializeEditor.
	 */
	public static AggregationComposite createFromViewShown(Composite parent, int style, ServerConnection connection, String database, ViewDefinition view, AppWindow appWindow)
	{
		final AggregationComposite	ac	= new AggregationComposite(parent, style, connection, database, view, appWindow);
		ac.initializeEditor();
		return ac;
	}

	/**
	 * Opens an existing view for update: view editor on, creating off, and the view's source
	 * collection becomes the collection name.
	 */
	private AggregationComposite(Composite parent, int style, ServerConnection connection, String database, ViewDefinition view, AppWindow appWindow)
	{
		this(parent, style, true, connection, database, view.viewOn, false, appWindow);
		viewName = view.name;
		final StringBuilder sb = new StringBuilder();
		// The view pipeline is written as shell JSON and wrapped in a collection call so it goes
		// through the same parser used for script files, which builds the stages.
		ShellJsonWriter.getInstance().write(view.pipeline, sb, JsonWriteMode.FIELD_VALUE_ONLY);
		final String script = collectionCall(view.viewOn) + ".aggregate(" + sb.toString() + ");";
		try
		{
			applyParsedScript(parseScript(script));
		}
		catch (final Exception e)
		{
			// A pipeline that fails to parse is only logged; the editor then opens with no stages.
			Logger.error(e, "Unable to parse default aggregate script.");
		}
		// applyParsedScript marks the editor modified via stage and collection-text changes, so
		// the freshly loaded view is reset to unmodified.
		setModified(false);
	}

	private AggregationComposite(Composite parent, int style, boolean viewEditor, ServerConnection connection, String database, String collectionName, boolean creatingView, AppWindow appWindow)
	{
		// Field initializers, including createKeyBindings, run after this super call and before
		// the assignments below.
		super(parent, style, connection);
		this.viewEditor = viewEditor;
		this.creatingView = creatingView;
		this.database = database;
		this.collectionName = collectionName;
		this.appWindow = appWindow;

		// Must follow the collectionName assignment, because the $graphLookup template embeds the
		// collection name, and needs the connection for its server-version checks.
		initOperatorTemplates();
		setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).create());
		// The connection bar is built first, so it sits above the toolbar in the one-column grid.
		createConnectionBar(this);
		createToolbar(this);

		// Content and tools
		final Composite content = new Composite(this, SWT.NONE);
		content.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		content.setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).create());

		// Level 0
		final SashPanel sash = new SashPanel(content, SWT.VERTICAL | SWT.SMOOTH);
		sash.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		sash.setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).create());
		// The sash background is forced to the system white color.
		final Color backgroundColor = getDisplay().getSystemColor(SWT.COLOR_WHITE);
		sash.setBackground(backgroundColor);

		// Pipeline tabs
		stagesFolder = new CTabFolder(sash, SWT.BORDER);
		
		stagesFolder.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		stagesFolder.setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).create());

		// Pipeline tab
		pipelineTab = createPipelineTab(stagesFolder);

		// Options tab
		createOptionsTab(stagesFolder);

		// Options was created last, so the Pipeline tab is selected explicitly.
		stagesFolder.setSelection(pipelineTab);

		// Result tabs
		createResultsFolder(sash);

		// Equal weights split the sash evenly between the stages folder and the results folder.
		sash.setWeights(new int[] { 3, 3 });

		// Must come after createResultsFolder, because refreshPipelineState writes into
		// queryCodeTab.
		refreshPipelineState();

		// Initial keyboard focus goes to the pipeline tree only on Windows and Mac.
		if (Platform.isWindows() || Platform.isMac())
		{
			pipelineViewer.getTree().setFocus();
		}

		// Stage tab selection changes are handed to StagesFolderSelectionListener.
		stagesFolder.addSelectionListener(new StagesFolderSelectionListener(this));

		// Activation of the stages folder records STAGES so tab navigation acts on this folder.
		stagesFolder.addListener(SWT.Activate, e -> {
			if (e.type == SWT.Activate)
				tabSection = TabArea.STAGES;
		});

	}

	/**
	 * Rebuilds an editor from saved state. The connection argument is null here; restoreConnection
	 * supplies it later through the callback. Control states are restored before allowDiskUse is
	 * copied from the checkbox, and stages are restored before the saved tab index is selected in
	 * the callback.
	 */
	AggregationComposite(AggregationState state, RestoreContext context)
	{
		this(
				(Composite) context.get("parent"),
				(Integer) state.get("style"),
				(Boolean) state.get("isViewEditor"),
				null,
				(String) state.get("database"),
				(String) state.get("collectionOrView"),
				(Boolean) state.get("creatingView"),
				(AppWindow) context.get("appWindow")
			 );
		// viewName is only written when it was saved, matching saveState, which stores it only
		// when non-null.
		if (state.get("viewName") != null)
		{
			viewName=(String) state.get("viewName");
		}
		
		this.setTabItem((CTabItem) context.get("tabItem"));
		// The assignment inside the call updates both the field and the toolbar check item.
		retainTabsItem.setSelection(retainPreviousTabs = (Boolean) state.get("retainResultTabs"));
		prepareRestoredEditor();
		// Restores the collection text and the allow-disk-use checkbox registered via
		// registerStateControl; the collection text's modify listener updates collectionName.
		restoreControlStates(state);
		// The checkbox was just restored, so the field is read back from it rather than from
		// state.
		allowDiskUse = allowDiskUseCheck.getSelection();
		if (collationEditor != null) collationEditor.setCollation(state.getCollation());
		restoreStages(state);
		refreshPipelineState();
		// Runs once the saved connection is available: shows its name and only then selects the
		// saved stages-folder tab, when all stage tabs exist.
		restoreConnection(state, connection -> {
			connectionLabel.setText(connection.getDisplayName());
			connectionLabel.getParent().layout();
			stagesFolder.setSelection(((Integer) state.get("selectedTabIndex")).intValue());
			getParent().redraw();
		});
	}

	@Override
	public boolean setFocus ()
	{
		// The && short-circuits, so the tree is focused only when the composite itself took focus;
		// true only if both succeed.
		return super.setFocus() && pipelineViewer.getTree().setFocus();
	}

	/**
	 * Called for a stages-folder tab. Stage-related toolbar items are enabled only on a stage tab
	 * or the Pipeline tab, so the Options tab disables them.
	 */
	void updateToolbarState(CTabItem stageTab)
	{
		tabSection = TabArea.STAGES;
		// Stage tabs carry a Stage as data; stageOf also accepts StageLine, used by tree rows.
		final boolean isStageTab = (stageOf(stageTab.getData()) != null);
		if (isStageTab)
		{
			// Focuses the code editor in whichever stages-folder tab is selected, not necessarily
			// stageTab.
			focusResultEditor(stagesFolder.getSelection());
		}		
		final boolean isPipelineTab = (stageTab == pipelineTab);
		final boolean isStageOrPipelineTab = isStageTab || isPipelineTab;
		addStageItem.setEnabled(isStageOrPipelineTab);
		moveUpItem.setEnabled(isStageOrPipelineTab);
		moveDownItem.setEnabled(isStageOrPipelineTab);
		deleteStageItem.setEnabled(isStageOrPipelineTab);
		showInputItem.setEnabled(isStageOrPipelineTab);
		showOutputItem.setEnabled(isStageOrPipelineTab);
		editStageItem.setEnabled(isStageOrPipelineTab);
		duplicateStageItem.setEnabled(isStageOrPipelineTab);
		updateTabState();
	}

	/**
	 * Registers each operator's starting specification. Where two numbers are given, they become
	 * the template's minimum server major and minor version, which createStageTab checks before
	 * listing the operator.
	 */
	private void initOperatorTemplates()
	{
		OperatorTemplate operatorTemplate;

		// A later put with the same name would replace the earlier template in the map.
		operatorTemplate = new OperatorTemplate(this, "$addFields", "{\n    \"newField\": <expression>\n}",3, 4);
		operatorTemplates.put(operatorTemplate.name, operatorTemplate);

		operatorTemplate = new OperatorTemplate(this, "$bucket", "{\n    groupBy: <expression>, // usually \"$path.to.field\"\n    boundaries: [ <lowerbound1>, <lowerbound2>, ... ],\n    default: \"Unknown\", // optional\n    output: { count: { $sum: 1 } } // optional\n}",3, 4);
		operatorTemplates.put(operatorTemplate.name, operatorTemplate);

		operatorTemplate = new OperatorTemplate(this, "$bucketAuto", "{\n    groupBy: <expression>, // usually \"$path.to.field\"\n    buckets: 5, // number of buckets\n    output: { count: { $sum: 1 } }, // optional\n    granularity: \"\" // optional, supported: \"R5\", \"R10\", \"R20\", \"R40\", \"R80\", \"1-2-5\", \"E6\", \"E12\", \"E24\", \"E48\", \"E96\", \"E192\", \"POWERSOF2\" \n}", 3, 4);
		operatorTemplates.put(operatorTemplate.name, operatorTemplate);

		operatorTemplate = new OperatorTemplate(this, "$collStats", "{\n    latencyStats: { histograms: <boolean> }, // optional - Adds latency statistics to the return document.\n    storageStats: { }, // optional - Adds storage statistics to the return document.\n    count: { } // optional - Adds the total number of documents in the collection to the return document.\n}", 3,4);
		operatorTemplates.put(operatorTemplate.name, operatorTemplate);

		operatorTemplate = new OperatorTemplate(this, "$count", "\"count\"",3, 4);
		operatorTemplates.put(operatorTemplate.name, operatorTemplate);

		operatorTemplate = new OperatorTemplate(this, "$facet", "{\n    facetName1: [ /* add stages */ ],\n    facetName2: [ /* add stages */ ],\n    // add more facets\n}", 3, 4);
		operatorTemplates.put(operatorTemplate.name, operatorTemplate);

		operatorTemplate = new OperatorTemplate(this, "$geoNear", "{\n    // geoNear options\n}");
		operatorTemplates.put(operatorTemplate.name, operatorTemplate);

		// The current collection name is baked into the template text once, at construction; later
		// collection changes do not alter it.
		operatorTemplate = new OperatorTemplate(this, "$graphLookup", "{\n    from: \""+collectionName+"\",\n    startWith: \"\", // connectToField value(s) that recursive search starts with\n    connectFromField: \"field in document from 'from'\",\n    connectToField: \"field in document from 'from'\",\n    as: \"name of field in output document\",\n    maxDepth: 10, // optional\n    depthField: \"depthField\" // optional - name of field in output documents\n}",3, 4);
		operatorTemplates.put(operatorTemplate.name, operatorTemplate);

		operatorTemplate = new OperatorTemplate(this, "$group", "{\n\n}");
		operatorTemplates.put(operatorTemplate.name, operatorTemplate);

		operatorTemplate = new OperatorTemplate(this, "$indexStats", "{\n    // should remain empty\n}", 3, 2);
		operatorTemplates.put(operatorTemplate.name, operatorTemplate);

		operatorTemplate = new OperatorTemplate(this, "$limit", " // positive integer");
		operatorTemplates.put(operatorTemplate.name, operatorTemplate);

		// $listSessions uses its own template subclass; createStageTab also asks each template
		// isSelectable before listing it.
		operatorTemplate = new ListSessionsOperatorTemplate(this, "$listSessions", "// Note: \n// =====\n// You need to set the cursor option on the Options tab with this operator.\n\n// Return all sessions for the currently authenticated user\n{ }\n\n// Return all sessions for the specified users\n// { users: [ { user: <user>, db: <db> }, ... ] }\n\n// Return all sessions for all users\n// { allUsers: true }", 3, 6);
		operatorTemplates.put(operatorTemplate.name, operatorTemplate);

		operatorTemplate =new OperatorTemplate(this,  "$lookup", "// Equality Match\n{\n    from: \"<collection to join>\",\n    localField: \"<field from the input documents>\",\n    foreignField: \"<field from the documents of the 'from' collection>\",\n    as: \"<output array field>\"\n}\n\n// Uncorrelated Subqueries\n// (supported as of MongoDB 3.6)\n// {\n//    from: \"<collection to join>\",\n//    let: { <var_1>: <expression>, \u2026, <var_n>: <expression> },\n//    pipeline: [ <pipeline to execute on the collection to join> ],\n//    as: \"<output array field>\"\n// }\n", 3, 2);
		operatorTemplates.put(operatorTemplate.name, operatorTemplate);

		operatorTemplate = new OperatorTemplate(this, "$match", "{\n    // enter query here\n}");
		operatorTemplates.put(operatorTemplate.name, operatorTemplate);

		operatorTemplate = new OperatorTemplate(this, "$out", "\"<output-collection>\"");
		operatorTemplates.put(operatorTemplate.name, operatorTemplate);

		operatorTemplate = new OperatorTemplate(this, "$project", "{\n    // specifications\n}");
		operatorTemplates.put(operatorTemplate.name, operatorTemplate);

		operatorTemplate = new OperatorTemplate(this, "$redact", "{\n    // expression\n}", 2,6);
		operatorTemplates.put(operatorTemplate.name, operatorTemplate);

		operatorTemplate = new OperatorTemplate(this, "$replaceRoot", "{\n    newRoot: <replacementDocument>\n}",3, 4);
		operatorTemplates.put(operatorTemplate.name, operatorTemplate);

		operatorTemplate = new OperatorTemplate(this, "$sample", "{\n    size: 1\n}",3, 2);
		operatorTemplates.put(operatorTemplate.name, operatorTemplate);

		operatorTemplate = new OperatorTemplate(this, "$skip", "// positive integer");
		operatorTemplates.put(operatorTemplate.name, operatorTemplate);

		operatorTemplate = new OperatorTemplate(this, "$sort", "{\n\n}");
		operatorTemplates.put(operatorTemplate.name, operatorTemplate);

		operatorTemplate = new OperatorTemplate(this, "$sortByCount", "\"$path_to_field\"",3, 4);
		operatorTemplates.put(operatorTemplate.name, operatorTemplate);

		// On 3.2+ servers $unwind defaults to the document form with optional fields; on older
		// servers it defaults to the plain path string.
		if (isServerVersionAtLeast(3, 2))
		{
			operatorTemplate = new OperatorTemplate(this, "$unwind",
					"{\n    path : \"$path_to_an_array_field\",\n    includeArrayIndex : \"arrayIndex\", // optional\n    preserveNullAndEmptyArrays : false // optional\n}",
					3, 2);
		}
		else
		{
			operatorTemplate = new OperatorTemplate(this, "$unwind", ("\"$path_to_an_array_field\""));
		}
		operatorTemplates.put(operatorTemplate.name, operatorTemplate);


	}

	public boolean isViewEditor ()
	{
		return viewEditor;
	}

	/**
	 * Only the last path component becomes the tab title, for example "/tmp/q.js" gives "q.js".
	 */
	public void setFileTitle(String fileName) {
		File file = new File(fileName);
		setTabTitle(file.getName());
		
	}

	

	/**
	 * When the tab is an EditorTabItem, its editor area also refreshes its titles after the text
	 * changes.
	 */
	private void setTabTitle(String title)
	{
		final CTabItem tabItem = WidgetUtils.getTabItem(this);
		if (tabItem != null)
		{
			tabItem.setText(title);
		}
		if(tabItem instanceof EditorTabItem) {
			EditorTabItem tab= (EditorTabItem) tabItem;					
			tab.getEditorFolder().getEditorArea().updateTitles();
		}
	}

	private String getTabTitle()
	{
		// Null when this composite is not inside a tab item.
		final CTabItem tabItem = WidgetUtils.getTabItem(this);
		return tabItem==null ? null : tabItem.getText();
	}

	@Override
	public String getDatabase ()
	{
		return database;
	}

	@Override
	public String getCollectionName ()
	{
		return collectionName;
	}
	
	/**
	 * setText fires collectionText's modify listener, which reassigns collectionName, may retitle
	 * the tab and marks the editor modified.
	 */
	public void setCollectionName(String collectionName) {
		this.collectionName=collectionName;
		collectionText.setText(collectionName);
		
	}

	public String getViewName ()
	{
		return viewName;
	}

	/**
	 * Updates only the field; the tab title and view button are not touched.
	 */
	public void setViewNameValue (String viewName)
	{
		this.viewName = viewName;
	}

	/**
	 * Focuses the first CodeEditor found under the tab's control; tabs without one are left alone.
	 */
	private void focusResultEditor(CTabItem item) {
		CodeEditor editorPart = WidgetUtils.findChild(item.getControl(), CodeEditor.class);
		
		if(editorPart!=null) {
			
			editorPart.setFocus();
			
		}
		
	}

	public void setTabItem (CTabItem tabItem)
	{
		this.tabItem = tabItem;
	}
	
	/**
	 * Returns null unless the results folder is live and the selected tab holds a
	 * ResultTabComposite whose inner control is a ResultsView.
	 */
	public ResultsView getSelectedResultsView ()
	{
		ResultsView resultsView = null;

		if (resultsFolder != null && !resultsFolder.isDisposed())
		{
			final CTabItem selectedTabItem = resultsFolder.getSelection();
			if (selectedTabItem != null && selectedTabItem.getControl() instanceof ResultTabComposite)
			{
				final ResultTabComposite resultTabComposite = (ResultTabComposite) selectedTabItem.getControl();
				if (resultTabComposite.getControl() instanceof ResultsView)
				{
					resultsView = (ResultsView) resultTabComposite.getControl();
				}
			}
		}

		return resultsView;
	}

	/**
	 * Warns the user when the selected result is not exportable, then returns false.
	 */
	@Override
	public boolean canExport ()
	{
		final ResultsView resultsView = getSelectedResultsView();

		if (resultsView instanceof Exportable)
		{
			return ((Exportable) resultsView).canExport();
		}
		else
		{
			ErrorDialogs.openWarning(getShell(), "Export", "No exportable results");
			return false;
		}
	}

	/**
	 * Nothing is exported when the selected view is not Exportable, but the export actions are
	 * refreshed in every case.
	 */
	@Override
	public void export (ExportScope exportScope)
	{
		final ResultsView resultsView = getSelectedResultsView();

		if (resultsView instanceof Exportable)
		{
			((Exportable) resultsView).export(exportScope);
		}
		
		appWindow.updateExportActions();
	}

	/**
	 * Builds the Pipeline tab: a tree of stages with four columns, mouse, focus, key and menu
	 * listeners, and a content provider over the stages.
	 */
	private CTabItem createPipelineTab (CTabFolder stagesFolder)
	{
		final CTabItem pipelineTabItem = WidgetUtils.createTabItem(stagesFolder, SWT.NONE);
		pipelineTabItem.setText("Pipeline");
		pipelineTabItem.setShowClose(false);

		final Composite pipelineComposite = new Composite(stagesFolder, SWT.NONE);
		pipelineComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		
		// table
		final Tree tree = (Tree) WidgetFactory.TREE.create(pipelineComposite);
		// The tree comes from WidgetFactory and is wrapped in a JFace TreeViewer that drives rows
		// from stage objects.
		pipelineViewer = new TreeViewer(tree);		  
		pipelineViewer.getTree().setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		
		pipelineViewer.getTree().addMouseListener(new PipelineTreeMouseListener(this,stagesFolder));
		pipelineViewer.getTree().addFocusListener(new PipelineTreeFocusListener(this));

		final Menu menu = new Menu(pipelineViewer.getTree());
		pipelineViewer.getTree().setMenu(menu);

	    
		//column 0
		 final TreeViewerColumn col0 = new TreeViewerColumn(pipelineViewer, SWT.NONE);
		  col0.getColumn().setText("Stage #");
		  col0.getColumn().setResizable(true);
		  col0.setLabelProvider(new StageNumberLabelProvider(this));
	
		  
		// columns
		  final TreeViewerColumn col1 = new TreeViewerColumn(pipelineViewer, SWT.NONE);
		  col1.getColumn().setText("Operator");
		  col1.getColumn().setResizable(true);
		  col1.setLabelProvider(new OperatorLabelProvider(this));
		  
		  final TreeViewerColumn col2 = new TreeViewerColumn(pipelineViewer, SWT.NONE);
		  col2.getColumn().setText("Specification");
		  col2.getColumn().setResizable(true);
		  col2.setLabelProvider(new SpecificationLabelProvider(this));
		  
		  pipelineViewer.getTree().addTreeListener(new PipelineTreeListener(this));
		  
		  final TreeViewerColumn col3 = new TreeViewerColumn(pipelineViewer, SWT.NONE);
		  col3.getColumn().setResizable(true);
		  col3.setLabelProvider(new StageActionsLabelProvider(this));
		  
		  final TreeColumnLayout treeLayout = new TreeColumnLayout();
		  
		  // TreeColumnLayout shares width by weight 1:2:9:4 out of 16; on an 800-pixel tree the
		  // Specification column gets about 9/16, roughly 450 pixels.
		  treeLayout.setColumnData(col0.getColumn(), new ColumnWeightData(1, true));		   
		  treeLayout.setColumnData(col1.getColumn(), new ColumnWeightData(2, true));
		  treeLayout.setColumnData(col2.getColumn(), new ColumnWeightData(9, true));
		  treeLayout.setColumnData(col3.getColumn(), new ColumnWeightData(4, true));
		 
		  pipelineComposite.setLayout(treeLayout);
		  
		  
		  pipelineViewer.setContentProvider(new StageContentProvider());
		  // The first input is the live stages list; later updates pass stages.toArray()
		  // snapshots, so each change must reset the input.
		  pipelineViewer.setInput(stages);
		  
		  // The context menu is filled by PipelineMenuListener each time it is about to show.
		  menu.addMenuListener(new PipelineMenuListener(this,menu,stagesFolder));

			pipelineViewer.getTree().addKeyListener(new PipelineTreeKeyListener(this));
			// Pipeline-tab selection handling is registered on the stages folder alongside
			// StagesFolderSelectionListener.
			stagesFolder.addSelectionListener(new PipelineTabSelectionListener(this,pipelineTabItem));

		pipelineTabItem.setControl(pipelineComposite);		

		return pipelineTabItem;
	}

	/**
	 * Creates the results folder, tracks when it is active for tab navigation and sets up the
	 * fixed Query Code and Explain tabs.
	 */
	private void createResultsFolder (Composite containerComposite)
	{
		resultsFolder = WidgetUtils.createTabFolder(containerComposite);

		resultsFolder.addFocusListener(new ResultsFolderFocusListener(this));
		resultsFolder.addListener(SWT.Activate, e -> {
			if (e.type == SWT.Activate)
				tabSection = TabArea.RESULTS_TAB;
		});
		resultsFolder.addListener(SWT.Deactivate, e -> {
			if (e.type == SWT.Deactivate)
				tabSection = TabArea.TOP_LEVEL_TAB;
		});

		initQueryCodeTab();
	}

	private void initQueryCodeTab ()
	{
		// Starts from an empty map so openResultTab cannot find stale tabs of the same kind.
		resultTabs.clear();
		// Query Code is not a placeholder, so later openResultTab calls bind to this same tab.
		CTabItem queryCodeTabItem = openResultTab(queryCodeTitle("Query Code").placeholder(false).build());
		queryCodeTab = createQueryCodeTab();
		queryCodeTabItem.setControl(queryCodeTab);
		queryCodeTabItem.setToolTipText("The equivalent query code in the selected language.");

		// The Explain tab starts as a placeholder with an empty view; the first explain run reuses
		// it through openResultTab.
		final CTabItem explainTabItem = openResultTab(explainTitle("Explain").placeholder(true).build());
		explainTabItem.setControl(createExplainTab());
		explainTabItem.getParent().addSelectionListener(new ExplainTabSelectionListener(this, explainTabItem));

		// Query Code is shown first because it is populated by refreshPipelineState immediately.
		selectResultTab(queryCodeTabItem);
	}

	/**
	 * Builds the bar showing user, server, database and an editable collection name, plus history,
	 * copy and paste buttons.
	 */
	private void createConnectionBar(Composite parent)
	{
		final Composite connectionBarComposite = new Composite(parent, SWT.NONE);
		// Eleven columns hold the icons, labels, collection text and history toolbar side by side.
		connectionBarComposite.setLayout(GridLayoutFactory.swtDefaults().numColumns(11).margins(2, 5).create());
		connectionBarComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).indent(0, -3).create());

		// User icon
		final Label connectionIconLabel = new Label(connectionBarComposite, SWT.NONE);
		connectionIconLabel.setImage(Icons.getImage("/t3/utils/fc/connection/16x16/user.png"));
		connectionIconLabel.setLayoutData(GridDataFactory.fillDefaults().exclude(true).create());

		// User Label
		final Label userLabel = new Label(connectionBarComposite, SWT.NONE);
		userLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).indent(0, 1).span(1, 1).grab(false, false).exclude(true).create());
		final String userName = getUserName();
		// The user icon and label are excluded from layout unless a user name is present, so
		// anonymous connections show no gap.
		if (!Strings.isNullOrEmpty(userName))
		{
			userLabel.setText(userName);
			((GridData) connectionIconLabel.getLayoutData()).exclude = false;
			((GridData) userLabel.getLayoutData()).exclude = false;
		}
		WidgetUtils.makeCopyable(userLabel);

		// Server icon
		final Label serverLabelIcon = new Label(connectionBarComposite, SWT.NONE);
		serverLabelIcon.setImage(Icons.getImage("/t3/utils/fc/connection/16x16/database_server.png"));
		serverLabelIcon.setLayoutData(GridDataFactory.fillDefaults().indent(0, 1).create());

		// Server label
		final int maxConnectionLength = 22;
		final int maxDatabaseLength = 22;
		connectionLabel = new Label(connectionBarComposite, SWT.NONE);
		connectionLabel.setLayoutData(GridDataFactory.fillDefaults().indent(0, 5).create());

		// With no connection the label is empty; the full name goes in the tooltip and a
		// 22-character abbreviation is displayed.
		String connectionString = getConnection() != null ? getConnection().getDisplayName() : "";
		connectionLabel.setToolTipText(connectionString);
		connectionString = TextUtils.abbreviate(connectionString, maxConnectionLength);
		connectionLabel.setText(connectionString);
		WidgetUtils.makeCopyable(connectionLabel);

		// Database Icon
		final Label databaseLabelIcon = new Label(connectionBarComposite, SWT.NONE);
		databaseLabelIcon.setImage(Icons.getImage("/t3/utils/fc/connection/16x16/database.png"));

		// Database label
		final Label databaseLabel = new Label(connectionBarComposite, SWT.NONE);
		databaseLabel.setLayoutData(GridDataFactory.fillDefaults().indent(0, 5).create());
		databaseLabel.setToolTipText(database);
		// Same pattern as the server label: tooltip holds the full database name, the label an
		// abbreviation.
		final String databaseString = TextUtils.abbreviate(database, maxDatabaseLength);
		databaseLabel.setText(databaseString);
		WidgetUtils.makeCopyable(databaseLabel);

		// Collection Icon
		final Label collectionLabelIcon = new Label(connectionBarComposite, SWT.NONE);
		collectionLabelIcon.setImage(Icons.getImage("/t3/utils/fc/connection/16x16/collection.png"));

		// Collection Text
		collectionText = (Text) WidgetFactory.TEXT.create(connectionBarComposite);
		collectionText.setLayoutData(GridDataFactory.fillDefaults().grab(true,false).indent(4, 2).create());
		collectionText.setText(collectionName);
		// Each edit of the collection text updates collectionName, retitles an unsaved, tabbed,
		// non-view editor as "Aggregation: <name>", marks it modified and refreshes tab state.
		collectionText.addModifyListener(event -> {
			collectionName = collectionText.getText();
			if(!isSaved() && tabItem != null && !viewEditor) {
				setTabTitle("Aggregation: " + collectionName);
			}
			setModified(true);
			updateTabState();
		});
		collectionText.addFocusListener(new CollectionTextFocusListener(this));
		// Registered under "collection" so saveControlStates and restoreControlStates carry the
		// text across sessions.
		registerStateControl(collectionText, "collection");

		// History tool bar item
		final ToolBar toolBar = new ToolBar(connectionBarComposite, SWT.FLAT | SWT.RIGHT | SWT.HORIZONTAL);
		toolBar.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(0, 2).create());
		// A 16-pixel spacer separates the collection text from the history drop-down.
		WidgetUtils.addSpacer(toolBar, 16);
		createHistoryMenu(toolBar);

		// Copy tool bar item
		final ToolItem toolItem = new ToolItem(toolBar, SWT.PUSH);
		toolItem.setImage(Icons.getImage("/t3/utils/fc/16x16/copy.png"));
		toolItem.setToolTipText("Copies the current aggregate query to the clipboard");
		// Copy and paste act on the whole aggregate query script.
		toolItem.addSelectionListener(new CopyQueryListener(this));

		// Paste tool bar item
		final ToolItem toolItemPaste = new ToolItem(toolBar, SWT.PUSH);
		toolItemPaste.setImage(Icons.getImage("/t3/utils/fc/16x16/paste.png"));
		toolItemPaste.setToolTipText("Pastes an aggregate query from the clipboard");
		toolItemPaste.addSelectionListener(new PasteQueryListener(this));
	}

	/**
	 * Builds the toolbar: file or view buttons depending on viewEditor, run and explain buttons,
	 * result-tab controls, stage editing buttons and the help links.
	 */
	private void createToolbar(Composite parent)
	{
		// Composite for toolbar and connection status bar
		final Composite bannerComposite = new Composite(parent, SWT.NONE);
		bannerComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		bannerComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(5).margins(0, 0).extendedMargins(0, 0, 0, 3).create());

		// Tool bar
		final ToolBar toolBar = new ToolBar(bannerComposite, SWT.FLAT | SWT.RIGHT | SWT.HORIZONTAL);
		toolBar.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(0, Platform.isMac() ? 4 : 2).create());
		if (Platform.isMac())
		{
			toolBar.setForeground(getParent().getForeground());
		}

		// Plain editors get Open and a Save drop-down; view editors get a single Create/Update
		// View button instead.
		if (!viewEditor)
		{
		// File open
		final ToolItem toolItemOpen = new ToolItem(toolBar, SWT.PUSH);
		toolItemOpen.setImage(Icons.getImage("/t3/utils/fc/16x16/open.png"));
		toolItemOpen.setToolTipText("&Open an aggregate query");
		toolItemOpen.addSelectionListener(new OpenQueryListener(this));

		// Save menu and menu entries
		final Menu fileMenu = new Menu(getShell(), SWT.POP_UP);
		// The menu is parented to the shell, which outlives this composite, so it is disposed with
		// the composite.
		addDisposeListener(event -> fileMenu.dispose());

		// Save
		final ActionMenuItem saveMenu = new ActionMenuItem(fileMenu, SWT.PUSH);
		saveMenu.setText("Save the current aggregate query");
		saveMenu.addSelectionListener(new SaveQueryListener(this));

		// Save As
		final ActionMenuItem saveAsMenu = new ActionMenuItem(fileMenu, SWT.PUSH);
		saveAsMenu.setText("Save the current aggregate query as...");
		saveAsMenu.addSelectionListener(new SaveQueryAsListener(this));

		// File save
		final ToolItem toolItemSave = new ToolItem(toolBar, SWT.DROP_DOWN);
		toolItemSave.setImage(Icons.getImage("/t3/utils/fc/16x16/save.png"));
		toolItemSave.setToolTipText("Save the current aggregate query");
		toolItemSave.addSelectionListener(new SaveDropDownListener(this,toolItemSave,toolBar,fileMenu));
		WidgetUtils.addSpacer(toolBar, 16);
		}
		else
		{
			createViewItem = new ToolItem(toolBar, SWT.PUSH);
			createViewItem.setImage(Icons.getImage("/t3/utils/fc/connection/16x16/add_view_tz.png"));

			// In create mode the button says "Create View"; otherwise updateViewButtonText sets
			// the update text and the edit icon replaces the add icon.
			if (creatingView)
			{	createViewItem.setText("Create View");
			createViewItem.setToolTipText("Creates a read-only view based on the current aggregate query");
			createViewItem.setImage(Icons.getImage("/t3/utils/fc/connection/16x16/add_view_tz.png"));
			}
			else
			{
				updateViewButtonText();
				createViewItem.setImage(Icons.getImage("/t3/utils/fc/connection/16x16/edit_view_tz.png"));
			}
			createViewItem.addSelectionListener(new SaveViewListener(this));

			WidgetUtils.addSpacer(toolBar, 16);
		}
		
		// Execute pipeline
		executeItem = new ToolItem(toolBar, SWT.PUSH);
		executeItem.setImage(Icons.getImage("/t3/utils/fc/16x16/execute.png"));
		executeItem.setToolTipText("Execute the entire pipeline (F5)");
		executeItem.addSelectionListener(executeListener);

		// Show input
		showInputItem = new ToolItem(toolBar, SWT.PUSH);
		showInputItem.setImage(Icons.getImage("/t3/utils/fc/16x16/show_input_tn.png"));
		showInputItem.setToolTipText("Show the input to the selected stage (F6)");
		showInputItem.addSelectionListener(new ShowStageInputListener(this));

		// Show output
		showOutputItem = new ToolItem(toolBar, SWT.PUSH);
		showOutputItem.setImage(Icons.getImage("/t3/utils/fc/16x16/show_output_tn.png"));
		showOutputItem.setToolTipText("Show the output from the selected stage (F7)");
		showOutputItem.addSelectionListener(new ShowStageOutputListener(this));

		// Explain pipeline
		explainItem = new ToolItem(toolBar, SWT.PUSH);
		explainItem.setImage(Icons.getImage("/t3/utils/fc/16x16/explain.png"));
		explainItem.setToolTipText("Explain the entire pipeline (F8)");
		explainItem.addSelectionListener(explainListener);

		// Clear all result tabs
		final ToolItem clearResultsItem = new ToolItem(toolBar, SWT.PUSH);
		clearResultsItem.setImage(Icons.getImage("/t3/utils/fc/16x16/clear_result_tabs_gt.png"));
		clearResultsItem.setToolTipText("Clear the result tabs");
		clearResultsItem.addSelectionListener(new ClearResultTabsListener(this));

		// Retain result tabs
		retainTabsItem = new ToolItem(toolBar, SWT.CHECK);
		// Only the Mac dark-mode case with retain enabled gets the active image; the other two
		// branches set the same image.
		if(Platform.isMac() && ThemeManager.INSTANCE.isDarkMode() && retainPreviousTabs)
		{
			retainTabsItem.setImage(Icons.getImage("/t3/utils/fc/16x16/retain_previous_tabs_DMActive.png"));
		}
		else if(Platform.isMac() && ThemeManager.INSTANCE.isDarkMode())
		{
			retainTabsItem.setImage(Icons.getImage("/t3/utils/fc/16x16/retain_previous_tabs_gt.png"));
		}
		else
		{
			retainTabsItem.setImage(Icons.getImage("/t3/utils/fc/16x16/retain_previous_tabs_gt.png"));
		}
		// The tooltip shows the platform-formatted accelerator for this toggle.
		retainTabsItem.setToolTipText("Retain previous result tabs (" + WidgetUtils.formatAccelerator(SWT.MOD3 + SWT.SHIFT + 'P') + ")");
		retainTabsItem.addSelectionListener(new RetainTabsListener(this));
		retainTabsItem.setSelection(retainPreviousTabs);
		WidgetUtils.addSpacer(toolBar, 16);

		// Stage menu and menu entries
		final Menu stageMenu = new Menu(getShell(), SWT.POP_UP);
		// As with the file menu, the shell-parented stage menu is disposed with this composite.
		addDisposeListener(event -> stageMenu.dispose());

		// Add new stage menu item
		final ActionMenuItem addStageMenu = new ActionMenuItem(stageMenu, SWT.PUSH);
		addStageMenu.setText("&Add New Stage");
		// These menu accelerators mirror the ALT key bindings set up in createKeyBindings.
		addStageMenu.setAccelerator(SWT.ALT | 'J');
		addStageMenu.addSelectionListener(new AddStageListener(this));

		// Add new stage before
		final ActionMenuItem addStageBeforeMenu = new ActionMenuItem(stageMenu, SWT.PUSH);
		addStageBeforeMenu.setText("Add New Stage &Before Selected Stage");
		addStageBeforeMenu.setAccelerator(SWT.ALT | 'U');
		addStageBeforeMenu.addSelectionListener(new AddStageBeforeListener(this));

		// Add new stage after
		final ActionMenuItem addStageAfterMenu = new ActionMenuItem(stageMenu, SWT.PUSH);
		addStageAfterMenu.setText("Add New Stage A&fter Selected Stage");
		addStageAfterMenu.setAccelerator(SWT.ALT | 'N');
		addStageAfterMenu.addSelectionListener(new AddStageAfterListener(this));

		// Add stage
		addStageItem = new ToolItem(toolBar, SWT.DROP_DOWN);
		addStageItem.setImage(Icons.getImage("/t3/utils/fc/16x16/add_gt.png"));
		addStageItem.setToolTipText("Add a new stage to the pipeline");
		addStageItem.addSelectionListener(new AddStageDropDownListener(this,toolBar,stageMenu));

		// Duplicate stage
		duplicateStageItem = new ToolItem(toolBar, SWT.PUSH);
		duplicateStageItem.setImage(Icons.getImage("/t3/utils/fc/16x16/duplicate_stage.png"));
		duplicateStageItem.setToolTipText("Duplicate the selected stage (" + WidgetUtils.formatAccelerator(SWT.ALT | 'K') + ")");
		duplicateStageItem.addSelectionListener(new DuplicateStageListener(this));

		// Edit selected stage
		editStageItem = new ToolItem(toolBar, SWT.PUSH);
		editStageItem.setImage(Icons.getImage("/t3/utils/fc/16x16/edit_gt.png"));
		editStageItem.setToolTipText("Edit the selected stage");
		editStageItem.addSelectionListener(new EditStageListener(this));

		// Move stage up
		moveUpItem = new ToolItem(toolBar, SWT.PUSH);
		moveUpItem.setImage(Icons.getImage("/t3/utils/fc/16x16/arrow_up.png"));
		moveUpItem.setToolTipText("Move the selected stage up to earlier in the pipeline");
		moveUpItem.addSelectionListener(new MoveStageUpListener(this));

		// Move stage down
		moveDownItem = new ToolItem(toolBar, SWT.PUSH);
		moveDownItem.setImage(Icons.getImage("/t3/utils/fc/16x16/arrow_down.png"));
		moveDownItem.setToolTipText("Move the selected stage down to later in the pipeline");
		moveDownItem.addSelectionListener(new MoveStageDownListener(this));

		// Delete stage
		deleteStageItem = new ToolItem(toolBar, SWT.PUSH);
		deleteStageItem.setImage(Icons.getImage("/t3/utils/fc/16x16/delete_gt.png"));
		deleteStageItem.setToolTipText("Delete the selected stage from the pipeline");
		deleteStageItem.addSelectionListener(new DeleteStageListener(this));

		// The help link
		WidgetUtils.addSpacer(toolBar, 16);
 	    Link defaultHelp=new Link(bannerComposite, SWT.NONE);
		// The link's left indent is the scaled 16-pixel spacer plus one, and its vertical offset
		// is 4 on Mac and 2 elsewhere, matching the toolbar indent.
		int margin=WidgetUtils.scale(16)+1;
 		int fudgeFactor=Platform.isMac()?4:2;
 		defaultHelp.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(margin,fudgeFactor).create());
 		defaultHelp.setText("<a>Operator Quick Reference</a>");
 		defaultHelp.addSelectionListener(new OperatorReferenceLinkListener(this));

		final Link documentationLink = new Link(bannerComposite, SWT.NONE);
		documentationLink.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(Platform.isMac() ? 0 : 6, Platform.isMac() ? 4 : 2).create());
		documentationLink.setText("<a>Aggregation Tutorial</a>");
		documentationLink.addSelectionListener(new TutorialLinkListener(this));

	}

	final void showOperatorHelp(String operatorName)
	{
		// The help lookup runs as a task through TaskUi under this editor's shell.
		TaskUi.run(getShell(), new OperatorHelpTask(this, this,TextUtils.asString(operatorName)));	
	}

	private void createHistoryMenu(ToolBar toolBar)
	{
		// Rebinds the shared static history to the singleton each time a connection bar is built.
		queryHistory = QueryHistory.getInstance();

		final Menu historyMenu = new Menu(getShell(), SWT.POP_UP);
		addDisposeListener(event -> historyMenu.dispose());

		final MenuItem searchFileMenuItem = new MenuItem(historyMenu, SWT.NONE);
		searchFileMenuItem.setText("Search Query History...");
		searchFileMenuItem.addSelectionListener(new SearchHistoryListener(this));

		final MenuItem clearFileMenu = new MenuItem(historyMenu, SWT.NONE);
		clearFileMenu.setText("Clear Query History");
		clearFileMenu.addSelectionListener(new ClearHistoryListener(this));
		
		final ToolItem historyItem = new ToolItem(toolBar, SWT.DROP_DOWN);
		historyItem.setImage(Icons.getImage("/t3/utils/fc/docsview/16x16/history.png"));
		historyItem.setToolTipText("Search query history");
		historyItem.addSelectionListener(new HistoryDropDownListener(this,historyItem,toolBar,historyMenu));
	}

	private void updateViewButtonText()
	{
		// Plain editors never create the view button, so this returns early for them.
		if(WidgetUtils.isNullOrDisposed(createViewItem))
		{
			return;
		}
		else
		{
			createViewItem.setText("Update View");
			createViewItem.setToolTipText("Updates the read-only view to use the current aggregate query");
		}
	}

	void selectStage(int stageNo)
	{
		// Stage numbers are 1-based; an out-of-range number, a missing stage or a missing tree row
		// leaves the selection unchanged, e.g. selectStage(3) with two stages does nothing.
		if (stageNo < 1 || stageNo > stages.size()) return;
		final Stage stage = stages.get(stageNo - 1);
		if (stage == null) return;
		final TreeItem tableItem = TreeItems.find(pipelineViewer.getTree().getItems(), stage);
		if (tableItem == null) return;

		pipelineViewer.getTree().setSelection(tableItem);
		
	}

	boolean isPipelineTabSelected ()
	{
		// The Pipeline tab is always created first, so it is index 0.
		return stagesFolder.getSelectionIndex() == 0;
	}

	final boolean isStageTabSelected ()
	{
		final int selectedTabIndex = stagesFolder.getSelectionIndex();
		// Stage tabs occupy indexes 1 to stages.size(); with three stages, Options sits at index 4
		// and is excluded.
		return selectedTabIndex > 0 && selectedTabIndex <= stages.size();
	}

	/**
	 * Returns null when nothing is selected or the Options tab is shown.
	 */
	final Stage getSelectedStage()
	{
		// Return the stage for the tab or pipeline table selection (depending on selected tab)
		if (isPipelineTabSelected())
		{
			Stage stage = null;
			final ISelection selection = pipelineViewer.getSelection();
			if (selection instanceof TreeSelection)
			{
				TreeSelection convertedSelection=(TreeSelection) selection;
				final TreePath[]				paths	= convertedSelection.getPaths();
				if (paths != null && paths.length > 0)
				{
					// Uses the first segment of the first selected path, and only when it is a
					// Stage.
					Object o=paths[0].getFirstSegment();
					if(o instanceof Stage)
					{
						stage = (Stage)o;
					}
					
				}
			}
			return stage;
		}
		else if (isStageTabSelected())
		{
			final int selectedTabIndex = stagesFolder.getSelectionIndex();
			// The tab at index i belongs to stage i, which is stages.get(i - 1).
			return stages.get(selectedTabIndex - 1);
		}
		else
		{
			return null;
		}
	}

	void moveStageDown (Stage stage)
	{
		// Numbers are 1-based, so stages.get(number) is the following stage: stage 2 of 3 swaps
		// with stages.get(2), stage 3; the last stage does nothing.
		if (stage.getNumber() < stages.size())
		{
			swapStages(stage, stages.get(stage.getNumber())); 
			setModified(true);
			updateTabState();
		}
	}

	void moveStageUp (Stage stage)
	{
		if (stage.getNumber() > 1)
		{
			// stages.get(number - 2) is the preceding stage, so stage 1 cannot move up.
			swapStages(stage, stages.get(stage.getNumber() - 2));
			setModified(true);
			updateTabState();
		}
	}

	final void resetResultsTab ()
	{
		// Only tabs with a close button are closed; singleton kinds such as Query Code are created
		// without one and stay.
		WidgetUtils.closeClosableTabs(resultsFolder);
	}

	/**
	 * Stores the query and regenerates the Query Code tab from it.
	 */
	private void setWorkingQuery (AggregationQuery query)
	{
		pendingQuery = query;
		refreshQueryCode();
	}

	final void executePipeline()
	{
		// Logs the run with stage count, retain setting, view mode and whether this is a view
		// editor.
		AnalyticsLogger.INSTANCE.logExecutedEntirePipelineInAggregationScreen(
				stages.size(), 
				retainPreviousTabs, 
				AppSettings.getInstance().getResultViewMode().toString(),
				viewEditor || creatingView);
	
		// Builds from every stage with error dialogs on; a parse error returns null and nothing
		// runs or enters history.
		final AggregationQuery query = buildAggregation(stages.size(), false, false);
		if (query == null) return;

		// Query Code is updated to the exact query being run.
		setWorkingQuery(query);

		final ResultSpecBuilder title = fullPipelineTitle("Full Pipeline");
		runResultQuery(query, title.build());
		
		// The history entry is the full script, recorded as soon as the run starts, before its
		// result is known.
		queryHistory.add(new QueryHistoryEntry(buildScript(), Instant.now()));
		
	}

	final void explainPipeline()
	{
		// Same build as executePipeline; a parse error stops here.
		final AggregationQuery query = buildAggregation(stages.size(), false, false);
		if (query == null) return;

		final ResultSpecBuilder title = explainTitle("Explain");
		showExplainResult(query, title.build());

		// Records that a plan has been shown; the next setModified(true) clears it.
		explainStale = true;
	}


	private void runStageInputQuery (String headline, int stageNo)
	{
		// Callers pass stage number minus one, so only earlier stages run: the input of stage 3
		// builds from stages 1 and 2 and skips disabled ones.
		final AggregationQuery query = buildAggregation(stageNo, false, false);
		if (query == null) return;

		final ResultSpecBuilder title = stageInputTitle(headline);
		runResultQuery(query, title.build());
	}

	private void runStageOutputQuery (String headline, int stageNo)
	{
		// The count equals the stage number and the last stage is forced in: output of stage 3
		// runs stages 1 to 3 even when stage 3 is disabled.
		final AggregationQuery query = buildAggregation(stageNo + 1, true, false);
		if (query == null) return;

		final ResultSpecBuilder title = stageOutputTitle(headline);
		runResultQuery(query, title.build());
	}

	/**
	 * Full pipeline, stage input and stage output runs share the QUERY_RESULTS kind, so they reuse
	 * one tab unless retainPreviousTabs is on.
	 */
	public ResultSpecBuilder fullPipelineTitle(String label) {
				
		return ResultSpec.builder()
		 	.title(label)
		 	.kind(ResultKind.QUERY_RESULTS);		
	}

	public ResultSpecBuilder stageInputTitle(String label) {
		
		return ResultSpec.builder()
			 	.title(label)
			 	.kind(ResultKind.QUERY_RESULTS);
		
	}

	public ResultSpecBuilder stageOutputTitle(String label) {
		
				return ResultSpec.builder()
					 	.title(label)
					 	.kind(ResultKind.QUERY_RESULTS);
	}

	/**
	 * Explain results have their own kind and so their own tab.
	 */
	public ResultSpecBuilder explainTitle(String label) {

		return ResultSpec.builder()
				.title(label)
				.kind(ResultKind.EXPLAIN_RESULTS);
		
	}
	/**
	 * Query Code tabs are the only kind regenerated in place.
	 */
	public ResultSpecBuilder queryCodeTitle(String label) 
	{
		return ResultSpec.builder()
				.title(label)
				.kind(ResultKind.QUERY_CODE_RESULTS);
	}

	/**
	 * Wraps a DocumentsView over the cursor in a result tab.
	 */
	private ResultTabComposite createResultView(Cursor cursor, Supplier querier, Duration executionTime, AggregationQuery query, String headline)
	{
		final ResultTabComposite resultComposite = new ResultTabComposite(resultsFolder);
		
		final DocumentsView resultView = new AggregationDocumentsView(this, resultComposite, cursor, appWindow.getDocumentsViewContext(), AppSettings.getInstance().getResultViewMode());
		// A null cursor marks the view as having no cursor to read from.
		resultView.setCursorAvailable(cursor != null);
		// The supplier lets the view rerun the same aggregate with the same pipeline and options.
		resultView.setQuerySupplier(querier);
		resultView.setTitle(headline);
		resultView.setExecutionTime(executionTime);
		resultView.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		// Gives the view the connection and query it came from.
		resultView.setQuerySource(new AggregationQuerySource(getConnection(), query));
		resultComposite.setControl(resultView);
		
		return resultComposite;
	}	

	private ResultTabComposite createExplainTab ()
	{
		return createExplainComposite(null);
	}

	/**
	 * Each call replaces explainViewer with a new ExplainView; with a null query the view stays
	 * empty, otherwise it explains at QUERY_PLANNER verbosity.
	 */
	private ResultTabComposite createExplainComposite(AggregationQuery query)
	{
		final ResultTabComposite explainComposite = new ResultTabComposite(resultsFolder);

		explainViewer = new ExplainView(explainComposite);
		explainComposite.setControl(explainViewer);
		if (query != null)
		{
			explainViewer.explain(query, ExplainVerbosity.QUERY_PLANNER);
		}
		return explainComposite;
	}

	private ResultTabComposite createQueryCodeTab()
	{
		final ResultTabComposite queryCodeComposite = new ResultTabComposite(resultsFolder);

		final QueryCodeComposite queryCodeViewer = new QueryCodeComposite(queryCodeComposite, SWT.NONE);

		queryCodeViewer.setLayout(
				GridLayoutFactory.swtDefaults().numColumns(1).equalWidth(false).margins(0,0).spacing(0,0).extendedMargins(0, 0, 0, 0).create());
		
		queryCodeViewer.setLayoutData(
				GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).create());
		
		queryCodeViewer.setEditorLayoutData(
				GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).create());
		
		// This later layout data replaces the GridData set a few lines above.
		queryCodeViewer.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		// Controls are created after the layouts are set.
		queryCodeViewer.createControls();
		queryCodeComposite.setControl(queryCodeViewer);		

		return queryCodeComposite;
	}

	/**
	 * Called after every stage, option or collation change. All tabs other than Query Code are
	 * flagged out of date first; the query is built with error dialogs suppressed.
	 */
	final void refreshPipelineState ()
	{
		markResultsOutOfDate(AggregationComposite.flaggedKinds);
		final AggregationQuery query = buildAggregation(stages.size(), false, true);
		if (query != null)
		{			
			// On success the Query Code tab is regenerated, which also clears its out-of-date
			// flag.
			setWorkingQuery(query);
		}
		else
		{
			// On a parse error Query Code keeps its last code and is flagged out of date as well.
			markResultsOutOfDate(regeneratedKinds);
		}
		((QueryCodeComposite) queryCodeTab.getControl()).updateView();
		
	}

	private void refreshQueryCode ()
	{
		updateQueryCode();
	}

	private void updateQueryCode ()
	{
		((QueryCodeComposite) queryCodeTab.getControl()).setQuery(pendingQuery, true);
		((QueryCodeComposite) queryCodeTab.getControl()).regenerateCode();
		((QueryCodeComposite) queryCodeTab.getControl()).updateView();
		// Fresh code means the out-of-date banner from an earlier failed build no longer applies.
		queryCodeTab.getStatusBar().clearStatus(ResultStatus.RESULTS_OUT_OF_DATE);
	}

	/**
	 * Runs a query into a result tab. Run controls are disabled, a wait panel with Cancel replaces
	 * the tab content, and a worker thread aggregates and posts the cursor back to the UI thread.
	 */
	private void runResultQuery(AggregationQuery query, ResultSpec resultSpec)
	{

		try
		{
			disableRunControls();
			running.set(true);

			// Reuses or creates the tab per openResultTab's rules for the spec's kind.
			final CTabItem resultTabItem = openResultTab(resultSpec);

			final Composite waitComposite = WidgetUtils.createWaitComposite(resultsFolder, true, () -> {
				// Cancel asks for confirmation, then moves runCounter past this run's ticket,
				// restores the controls and closes the tab.
				if (!WidgetUtils.confirmCancelQuery(getShell())) return;
				++runCounter;
				enableRunControls();
				running.set(false);
				resultTabItem.dispose();
			});
			// A reused tab's earlier result view is disposed once the wait composite replaces it.
			final Control previousControl = resultTabItem.getControl();
			resultTabItem.setControl(waitComposite);
			if (previousControl != null) previousControl.dispose();
			selectResultTab(resultTabItem);

			final Display disp = getDisplay();

			// This run's ticket; a later run or a cancel increments runCounter so this run's
			// result is discarded.
			final int local = ++runCounter;

			final Runnable runnable = () -> {
				try
				{
					// A composite disposed before the worker starts means no query is sent.
					if (isDisposed()) return;

					final DBCollection collection = getConnection().getDB(database).getCollection(collectionName);
					final Instant time = Instant.now();
					// The pipeline is copied so the default stage added below does not change the
					// query object.
					final List pipelineObjects = new LinkedList<>(query.getPipeline());
					// A pipeline with no enabled stages runs as a single empty $match, which
					// returns every document.
					if(pipelineObjects.isEmpty())
					{
						pipelineObjects.add(new BasicDBObject("$match", new BasicDBObject()));
					}
					final AggregationOptions options = query.getOptions();
					
					Supplier querier;
					// The supplier both runs the aggregate now and is handed to the result view so
					// it can rerun it later.
					Cursor results = (Cursor) (querier = new Supplier(){
						@Override
						public Cursor get() {
							return collection.aggregate(pipelineObjects, options);
						}						
					}).get();
					// Measures only the time until the aggregate call returns its cursor, not
					// reading the documents.
					final Duration elapsed = Duration.between(time, Instant.now());

					// Cursor and timing are handed to the UI thread, since widgets may only be
					// touched there.
					disp.asyncExec(() -> {
						if (isDisposed()) return;
						// ignore results of an outdated request; its cursor is closed
						if (local != runCounter)
						{
							// The cursor is closed because no view will ever read it.
							results.close();
							return;
						}
						// The result tab was closed while the query was waiting. The run controls
						// come back, and the cursor is closed, not shown.
						if (resultTabItem.isDisposed())
						{
							results.close();
							enableRunControls();
							running.set(false);
							return;
						}
						waitComposite.dispose();
						// The tab shows the result view built with the spec's title as the view
						// headline.
						resultTabItem.setControl(createResultView(results, querier, elapsed, query, resultSpec.title));						
						selectResultTab(resultTabItem);
						enableRunControls();
						running.set(false);
					});
				}
				catch (Exception e)
				{
					disp.asyncExec(() -> {
						if (isDisposed()) return;
						// ignore errors of an outdated request
						if (local != runCounter) return;
						// Only the latest run reports errors; the wait panel and its tab are then
						// removed.
						ErrorDialogs.openError(getShell(), "Unable to execute aggregate", "The following error occurred while attempting to execute the aggregate query", e);
						waitComposite.dispose();
						enableRunControls();
						running.set(false);
						resultTabItem.dispose();
					});
				}
			};
			// The query runs on its own named thread so the UI stays responsive.
			new NamedThread(runnable, "AggregationComposite::showResults").start();
		}
		catch (Throwable e)
		{
			// Failures while setting up the run are logged and shown in an error dialog.
			Logger.warn(e);
			ErrorDialogs.openError(getShell(), "Unable to execute query", "Unable to execute query", e);
		}
	}
	


	/**
	 * Opens or reuses the Explain tab, swaps in a new explain view for the query and disposes the
	 * previous one.
	 */
	private void showExplainResult(AggregationQuery query, ResultSpec explainSpec)
	{
		final CTabItem explainTabItem = openResultTab(explainSpec);
		final ResultTabComposite explainComposite = createExplainComposite(query);
		final Control previousControl = explainTabItem.getControl();
		explainTabItem.setControl(explainComposite);
		if (previousControl != null) previousControl.dispose();
		selectResultTab(explainTabItem);
	}

	private void selectResultTab(final CTabItem tabItem)
	{
		// Selects within the tab's own parent folder, skipping a disposed folder.
		final CTabFolder resultsFolder = tabItem.getParent();
		if (!WidgetUtils.isNullOrDisposed(resultsFolder))
		{
			resultsFolder.setSelection(tabItem);
		}
	}

	/**
	 * Parses a whole script and returns a list with exactly one parsed aggregation. The parser
	 * fills errors and aggrs; checks run in order: syntax errors, then aggregation errors, then
	 * the count of aggregations.
	 */
	private List parseScript(String script) throws Exception
	{
		final List aggrs = new ArrayList<>();
		final List errors = new ArrayList<>();
		// The parser is told whether this is a view editor.
		final AggregationScriptParser parser = new PipelineScriptParser(this, script, viewEditor,errors, aggrs);

		parser.parse();

		Logger.debug("Aggregate script parsing finished:\nSyntax errors: {0}\nAggr errors: {1}\nAggrs: {2}", parser.getSyntaxErrors(), errors, aggrs);

		if (parser.getSyntaxErrors().size() > 0)
		{
			throw new Exception("Syntax errors on script:\n" + String.join("\n", parser.getSyntaxErrors()));
		}
		else if (errors.size() > 0)
		{
			// A single error is rethrown as is, keeping its own type and message.
			if (errors.size() == 1)
			{
				throw (AggregationScriptException) errors.get(0);
			}
			else
			{
				// Several errors are joined into one message, with the first as the cause.
				final String msg = String.join("\n", (List<String>) errors.stream().map(error -> ((Throwable) error).getMessage()).collect(Collectors.toList()));
				throw new Exception("Multiple errors:\n" + msg, (Throwable) errors.get(0));
			}
		}
		else if (aggrs.size() < 1)
		{
			// Zero aggregations and more than one are both rejected.
			throw new IllegalStateException("Script does not contain a valid aggregation query");
		}
		else if (aggrs.size() > 1)
		{
			throw new IllegalStateException("Script should contain only one aggregation query");
		}

		return aggrs;
	}

	/**
	 * Loads a parsed aggregation into the editor: options, collation, stages, collection name and
	 * allow-disk-use, in that order.
	 */
	private void applyParsedScript (List aggrs)
	{
		final ParsedAggregation aggr = (ParsedAggregation) aggrs.get(0);
		final Map options = aggr.options;

		if (options.containsKey("cursor"))
		{
			final Object value = options.get("cursor");
			if (value instanceof Map)
			{
				final Map map = (Map) value;
				if (map.containsKey("batchSize"))
				{
				}
			}
		}

		boolean allowDisk = false;
		if (options.containsKey("allowDiskUse"))
		{
			// The value goes through its string form, so Boolean true or the text "true" in any
			// case gives true and anything else gives false.
			allowDisk = Boolean.parseBoolean(TextUtils.asString(options.get("allowDiskUse")));
		}

		
		collationOptions.ifPresent((editor) -> {
			if (options.containsKey("collation")) {
				// The parsed collation map is turned into JSON with Gson and parsed back into a
				// BasicDBObject for the editor; a script without collation clears it, and servers
				// without the editor ignore it.
				final String json = new Gson().toJson(options.get("collation"));
				
				editor.setCollation(BasicDBObject.parse(json));
			} else {
				editor.setCollation(null);
			}
		});
		
		// Replaces all stages, their tabs and the tree, then refreshes the query.
		setStages(aggr.stages);

		collectionName = aggr.collectionName;
		// setText fires the collection text's modify listener, which marks the editor modified.
		collectionText.setText(collectionName);
		allowDiskUse = allowDisk;
		// Copies the parsed value onto the checkbox so the Options tab matches.
		syncAllowDiskUse();
	}
	
	/**
	 * Creates or updates a MongoDB view from the current pipeline. The name comes from the editor
	 * or a dialog, the server work runs on a worker thread, and the UI is updated through
	 * asyncExec afterwards.
	 */
	final void saveAsView(boolean close)
	{
		final String viewOn = collectionText.getText().trim();
		String name;

		// Updating an existing view reuses its stored name; otherwise the user is asked, with
		// "<collection>_view" offered, and Cancel aborts.
		if (viewEditor && !creatingView)
		{
			name = getViewName();
		}
		else
		{
			final InputDialog nameDialog = new InputDialog(appWindow.getShell(), "Create View", "Enter view name:", viewOn + "_view", null);
			if (nameDialog.open() != Window.OK) return;
			name = nameDialog.getValue();
		}

		final Display display = getDisplay();
		final Shell finalShell = getShell();
		final String finalName = name;
		
		// Takes a ticket so error dialogs from an older request are dropped.
		final int local = ++runCounter;
		
		// Parse errors show their dialog and abort before any server call.
		final AggregationQuery query = buildAggregation(stages.size(), false, false);
		if(query == null)
		{
			return;
		}
		// The pipeline is copied into a BasicDBList for both the create command and the
		// ViewDefinition passed to the app window.
		final BasicDBList pipeline = new BasicDBList();
		pipeline.addAll(query.getPipeline());		
		final ViewDefinition view = new ViewDefinition();
		view.name = name;
		view.viewOn = viewOn;
		view.pipeline = pipeline;

		final Runnable runnable = () ->
		{
			try
			{
				final CommandResult result;
				if (!getConnection().isVersionAtLeast(3, 4))
				{
					
				}
				
				// For an update, the existing definition is read first so it can be put back if
				// the new one is refused.
				final DB db = getConnection().getDB(database);
				// An existing view is updated by dropping it and then creating a view with the
				// same name and the new pipeline. Its old definition is created again when the
				// server refuses the new one.
				final BasicDBObject previous = creatingView ? null : getConnection().getClient().getDatabase(database)
						.listCollections(BasicDBObject.class).filter(new BasicDBObject("name", finalName)).first();
				if (!creatingView)
					db.getCollection(finalName).drop();
				// The create command with viewOn and pipeline defines the view; a collation is
				// added only when one is set in the editor.
				BasicDBObject options = new BasicDBObject();
				options.put("create", finalName);
				options.put("viewOn", viewOn);
				options.put("pipeline", pipeline);
				collationOptions.ifPresent((editor) -> {
					editor.getCollation().ifPresent((collation) -> {
						options.put("collation", collation);
					});
				});				
				// command returns the server's reply; ok() false means the view was not created.
				result = db.command(options);
				if (!result.ok())
				{
					if (previous != null)
					{
						// The old definition is recreated from its saved options under the same
						// name before the error is reported.
						final BasicDBObject restore = new BasicDBObject("create", finalName);
						restore.putAll((Map) previous.get("options"));
						db.command(restore);
					}
					throw new Exception(result.getErrorMessage());
				}
			}
			catch (final Exception e)
			{
				// Errors are shown only if the display, editor and shell are still live and no
				// newer request has started.
				if (display.isDisposed()) return;
				display.asyncExec(() -> {
					if (isDisposed()) return;
					if (finalShell.isDisposed()) return;
					if (local != runCounter) return;
					 ErrorDialogs.openInformation(finalShell, creatingView ? "Create View" : "Update View", "Could not " + (creatingView ? "create" : "update") + " view:\n\n" + e.getMessage());
				});
				return;
			}
			if (display.isDisposed()) return;
			display.asyncExec(() -> {
				if(creatingView)
				{
					// The app window is told about the new or updated view first; the remaining
					// updates are skipped if this editor has been disposed by then.
					appWindow.openCreatedView(EditorArea.forShell(finalShell), getConnection(), database, view);
				}
				else
				{
					appWindow.openUpdatedView(EditorArea.forShell(finalShell), getConnection(), database, view, close);
				}
				if (isDisposed()) return;
				setViewNameValue(finalName);
				updateViewButtonText();
				final CTabItem aggregationTabItem = WidgetUtils.getTabItem(this);
				if (aggregationTabItem != null)
				{
					aggregationTabItem.setText("View: " + finalName);
				}				
				// From now on saves update this view instead of asking for a name.
				creatingView = false;
			});
		};
		// The server calls run on a named worker thread.
		new NamedThread(runnable, "AggregationComposite:executePipelineWorker").start();
	}

	final void addStageAtEnd ()
	{
		// Position stages.size() + 1 appends after the last stage.
		addStageAt(stages.size() + 1);
	}

	void addStageAt (int index)
	{
		// A null template makes insertStage add a default $match stage at this 1-based position.
		insertStage(index, null);
	}

	public void insertStageAfter(Stage stage)
	{
		// Inserts a copy of the stage directly after it.
		insertStage(stage.getNumber() + 1, stage);
	}

	/**
	 * Inserts a new or duplicated stage at a 1-based position, renumbers the stages after it,
	 * creates its tab and selects it in whichever view is showing.
	 */
	private void insertStage (int index, Stage duplicate)
	{
		// Insert
		index = Math.max(index - 1, 0);
		// The position is clamped to a valid list index: with two stages, addStageAt(0) inserts at
		// 0 and addStageAt(9) appends at 2.
		index = Math.min(index, stages.size());
		final Stage newStage;
		if (duplicate != null)
		{
			// A duplicate copies operator, specification and enabled flag but gets the new
			// position's number.
			newStage = Stage.create(index + 1, duplicate.getOperator(), duplicate.getSpecification(), duplicate.isEnabled(), false);
		}
		else
		{
			newStage = Stage.create(index + 1, "$match", "{\n\n}", true, false);
		}
		// The new stage is a default $match with an empty document, enabled.
		stages.add(index, newStage);

		// Update stage numbers after insertion point
		for (int i = index + 1, n = stages.size(); i < n; ++i)
		{
			// Every later stage moves down one number, and its tab title is refreshed to match.
			final Stage stage = stages.get(i);
			stage.setNumber(stage.getNumber() + 1);
			refreshStageTab(stage);
		}

		// Update and sync table, stage tab and script
		pipelineViewer.setInput(stages.toArray());
		// The tab is inserted at index newStage.getNumber(), which is right because later stages
		// were renumbered first.
		createStageTab(newStage);
		setModified(true);
		refreshPipelineState();

		// Select
		if (isPipelineTabSelected())
		{
			// With the Pipeline tab showing, the new row is selected; with a stage tab showing,
			// the new stage's tab is.
			selectStage(newStage.getNumber());
		}
		else if (isStageTabSelected())
		{
			stagesFolder.setSelection(newStage.getNumber());
		}
		updateTabState();
	}

	/**
	 * Replaces all stages. Incoming stages are added in list order and their numbers are not
	 * recomputed, so they must already equal their 1-based positions.
	 */
	public void setStages (List newStages)
	{
		// Create new set
		clearStages();
		for (final Object ns : newStages)
		{
			final Stage newStage = (Stage) ns;
			stages.add(newStage);
			createStageTab(newStage);
		}

		// Update and sync table, stage tab and script
		pipelineViewer.setInput(stages.toArray());
		refreshPipelineState();
	}

	/**
	 * Swaps two stages in the list and exchanges their numbers. For [A, B, C], swapping B and C
	 * gives [A, C, B] with C numbered 2 and B numbered 3; both tabs are recreated at their new
	 * indexes.
	 */
	public void swapStages (Stage stage1, Stage stage2)
	{
		// Swap, "rebind" stage numbers
		stages.set(stage1.getNumber() - 1, stage2);
		// Both slots are read from the stages' old numbers, so the numbers are exchanged only
		// after both sets.
		stages.set(stage2.getNumber() - 1, stage1);
		final int stageNo1 = stage1.getNumber();
		stage1.setNumber(stage2.getNumber());
		stage2.setNumber(stageNo1);

		// Update tabs
		disposeStageTab(stage1);
		// A stage tab's index comes from its stage number at creation, so each moved stage's tab
		// is disposed and rebuilt from the stage's stored specification.
		createStageTab(stage1);
		disposeStageTab(stage2);
		createStageTab(stage2);

		// Update and sync table and script
		pipelineViewer.setInput(stages.toArray());
		refreshPipelineState();
	}

	/**
	 * A null stage yields a disabled "Disable Stage" item with the gray icon.
	 */
	void addToggleMenuItem (Stage stage, Menu contextMenu)
	{
		final ActionMenuItem menuItem = new ActionMenuItem(contextMenu, SWT.NONE);
		menuItem.setImage(
				Icons.getImage(stage == null || stage.isEnabled() ? "/t3/utils/fc/16x16/light_circle_gray.png" : "/t3/utils/fc/16x16/light_circle_green.png"));
		menuItem.setText(stage == null || stage.isEnabled() ? "Disable Stage" : "Enable Stage");
		menuItem.setEnabled(stage != null);
		menuItem.addSelectionListener(new ToggleStageListener(this,stage));
		
	}

	void toggleStageEnabled (Stage stage)
	{
		setStageEnabled(stage, !stage.isEnabled());
	}

	/**
	 * Does nothing when the flag already matches. Otherwise syncs the checkbox, the tab title and
	 * the tree rows of the stage and its lines, then marks the editor modified and rebuilds the
	 * query.
	 */
	void setStageEnabled (Stage stage, boolean enabled)
	{
		if (stage.isEnabled() != enabled)
		{
			stage.setEnabled(enabled);

			final Button button = (Button) stageButtons.get(stage);
			if (button != null)
			{
				button.setSelection(enabled);
			}
			refreshStageTab(stage);

			final List stageElements = Lists.newArrayList(stage.getLines());
			stageElements.add(stage);
			pipelineViewer.update(stageElements.toArray(), null);

			setModified(true);
			refreshPipelineState();
			updateTabState();
		}
	}

	public void confirmDeleteStage (final Stage stage)
	{
		// The number is read before removal, so the dialog names the stage being deleted.
		final int stageNo = stage.getNumber();
		final boolean confirmed = ErrorDialogs.openQuestion(getShell(), 
				"Delete Stage " + stageNo + "?", 
				"This will delete Stage " + stageNo + ".\n\nDo you wish to proceed?");
		if (confirmed)
		{
			removeStage(stage);
			updateTabState();
		}
	}

	/**
	 * Removes a stage and its tab, then renumbers the rest: deleting stage 2 of 4 leaves [1, 3,
	 * 4], and the loop turns 3 into 2 and 4 into 3.
	 */
	private void removeStage (Stage stage)
	{
		// Remove
		stages.remove(stage.getNumber() - 1);
		disposeStageTab(stage);

		// Update stage numbers after deletion point
		for (int i = stage.getNumber() - 1, n = stages.size(); i < n; ++i)
		{
			// After removal, list index number - 1 now holds the stage that followed the deleted
			// one.
			final Stage laterStage = stages.get(i);
			laterStage.setNumber(laterStage.getNumber() - 1);
			refreshStageTab(laterStage);
		}

		// Update and sync table and script
		pipelineViewer.setInput(stages.toArray());		
		setModified(true);
		refreshPipelineState();
	}

	private void clearStages()
	{
		// Each stage's tab is disposed, which also releases its content assist.
		stages.forEach(this::disposeStageTab);
		stages.clear();
		pipelineViewer.setInput(stages.toArray());		
		refreshPipelineState();
	}

	/**
	 * Finds the tab whose data is this exact stage object and disposes it; a stage without a tab
	 * is ignored.
	 */
	public void disposeStageTab (Stage stage)
	{
		for (final CTabItem stageTab : stagesFolder.getItems())
		{
			if (stage == stageTab.getData())
			{
				stageTab.dispose();
				break;
			}
		}
	}

	/**
	 * Updates the title of the tab whose data is this stage, e.g. after renumbering or enabling.
	 */
	public void refreshStageTab (Stage stage)
	{
		for (final CTabItem stageTab : stagesFolder.getItems())
		{
			if (stage == stageTab.getData())
			{
				stageTab.setText(stage.getTitle(true));
				break;
			}
		}
	}

	/**
	 * Builds a stage tab at index stage.getNumber(): an operator combo, an include checkbox, a
	 * code editor with JSON content assist, and a fallback page when the stage failed to restore.
	 * Edits flow back into the Stage and then into refreshPipelineState.
	 */
	public CTabItem createStageTab (final Stage stage)
	{
		final CTabItem stageTab = WidgetUtils.createTabItem(stagesFolder, SWT.NONE, stage.getNumber());
		stageTab.setData(stage);
		stageTab.setText(stage.getTitle(true));
		stageTab.setShowClose(false);

		final Composite stackComposite = new Composite(stagesFolder, SWT.NONE);
		final StackLayout stackLayout = new StackLayout();
		stackComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		stackComposite.setLayout(stackLayout);
		// Top Composite which will contain the widgets below
		final Composite specificationTopComposite = new Composite(stackComposite, SWT.NONE);
		specificationTopComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		specificationTopComposite.setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).create());

		final Composite controlComposite = new Composite(specificationTopComposite, SWT.NONE);
		controlComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		controlComposite.setLayout(GridLayoutFactory.fillDefaults().extendedMargins(0, 0, 0, Platform.isMac() ? 1 : 3).margins(0, 0).numColumns(3).create());

		final Combo operatorCombo = (Combo) WidgetFactory.COMBO.create(controlComposite);
		operatorCombo.setLayoutData(GridDataFactory.fillDefaults().indent(Platform.isMac() ? 4 : 5, 3).create());
		// Only operators whose minimum server version is met and whose template is selectable are
		// offered.
		for (final OperatorTemplate ot : operatorTemplates.values())
		{
			if(isServerVersionAtLeast(ot.minMajorVersion, ot.minMinorVersion) && ot.isSelectable())
			{
				operatorCombo.add(ot.name);
			}
		}
		// Set before the combo's modify listener is added, so creating the tab does not overwrite
		// the stored specification.
		operatorCombo.setText(stage.getOperator());
		// While this flag is false, picking another operator replaces the specification with that
		// operator's template; the first user edit sets it true and keeps the text.
		operatorCombo.setData("specificationHasBeenModified", Boolean.valueOf(false));
		new Label(controlComposite, SWT.NONE).setText("  ");
		// Include in pipeline checkbox
		final Button enabledCheckButton = new Button(controlComposite, SWT.CHECK);
		enabledCheckButton.setText("Include in pipeline");
		enabledCheckButton.setSelection(stage.isEnabled());
		enabledCheckButton.addSelectionListener(new IncludeStageListener(this,stage,enabledCheckButton)); 
		// Registered so setStageEnabled can update this checkbox; removed when the checkbox is
		// disposed.
		stageButtons.put(stage, enabledCheckButton);
		enabledCheckButton.addDisposeListener(event -> {
			stageButtons.remove(stage);
		});

		final CollectionSchemaProvider scp = new CollectionSchemaProvider(getConnection(),database);

		 // The assist asks for the current collection name and for the selected stage's list index
		 // with all stages: selected tab index minus one, so tab 3 maps to index 2, stage 3.
		 final JsonContentAssist jsonContentAssist=new JsonContentAssist(scp, database, ()->{return collectionName;}, ()->{return new Pair(Integer.valueOf(stagesFolder.getSelectionIndex()-1),stages);});
		 final JsonAssistProcessor assistStrategy = new JsonAssistProcessor(jsonContentAssist,()->{ return true;});

		 
		// The content assist is released when its stage tab is disposed, which the editor's
		// disposal does too.
		stageTab.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e)
			{
				if(jsonContentAssist != null)
				{
					jsonContentAssist.release();
				}
			}
		});
		 
		// The editor is built with 25 passed to the CodeEditor constructor and the JSON assist
		// processor.
		final CodeEditor specificationEditor = new CodeEditor(specificationTopComposite, SWT.BORDER, 25, assistStrategy);
		specificationEditor.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		// Loaded before the text listener is attached, so the initial text neither marks the
		// editor modified nor sets the flag.
		specificationEditor.getSourceViewer().getTextWidget().setText(stage.getSpecification());
		// Every change copies the whole text into the stage, marks the editor modified and
		// rebuilds the query and row.
		specificationEditor.getSourceViewer().addTextListener(event -> {
			operatorCombo.setData("specificationHasBeenModified", true);			
			stage.setSpecification(specificationEditor.getSourceViewer().getTextWidget().getText()); 
			setModified(true);
			updateStage(stage);
		});

		operatorCombo.addModifyListener(event -> {
			if (event.getSource() instanceof Combo)
			{
				final Combo combo = (Combo) event.getSource();
				stage.setOperator(combo.getText());
				setModified(true);
				// Only while the user has not edited the text does a new operator bring in its
				// template.
				if(!((Boolean)operatorCombo.getData("specificationHasBeenModified")))
				{
					stage.setSpecification(defaultSpec(stage.getOperator()));
					specificationEditor.getSourceViewer().getTextWidget().setText(stage.getSpecification());
					// The setText above fires the text listener, which sets the flag true; it is
					// reset here so template swapping continues until the user really edits.
					operatorCombo.setData("specificationHasBeenModified",false);
				}
				updateStage(stage);
			}
		});

		// The editor page is shown by default; showRestoreFallback may replace it below.
		stackLayout.topControl = specificationTopComposite;
		stackComposite.layout();

		// Stages that failed to restore show the fallback page over the editor.
		if (stage.isRestoreFailed())
		{
			showRestoreFallback(stackComposite, stackLayout, stage, specificationTopComposite, specificationEditor, operatorCombo);
		}

		stageTab.setControl(stackComposite);

		final Menu contextMenu=specificationEditor.getContextMenu();
		contextMenu.addMenuListener(new SpecificationMenuListener(this,contextMenu,specificationEditor,stage));

		// Key bindings are checked on every key in the editor; a handled key is consumed, and
		// focus returns to the editor afterwards.
		specificationEditor.getSourceViewer().getTextWidget().addVerifyKeyListener(event -> {
			handleKeyEvent(event);
			specificationEditor.setFocus();
		});	
		specificationEditor.addEditorListener(new SpecificationEditorListener(this));
		// Refreshes toolbar enablement for the new tab, which is a stage tab.
		updateToolbarState(stageTab);
		return stageTab;
	}

	/**
	 * Adds a second page to the stack with a message and a button that swaps in a default stage,
	 * and makes it the visible page.
	 */
	private void showRestoreFallback (Composite stackComposite, StackLayout stackLayout, Stage stage, Composite specificationTopComposite, CodeEditor specificationEditor, Combo operatorCombo)
	{
		final Composite fallbackTopComposite = new Composite(stackComposite, SWT.NONE);
		fallbackTopComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		fallbackTopComposite.setLayout(GridLayoutFactory.fillDefaults().spacing(5, 5).create());

		final Composite fallbackComposite = new Composite(fallbackTopComposite, SWT.NONE);
		fallbackComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).create());
		fallbackComposite.setLayout(GridLayoutFactory.fillDefaults().spacing(5, 5).create());

		final Label infoLabel = new Label(fallbackComposite, SWT.NONE);
		infoLabel.setText("This Stage tab could not be restored from its previous state.");
		infoLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).create());

		final Button replaceButton = new Button(fallbackComposite, SWT.NONE);
		replaceButton.setText("Replace with default stage");
		replaceButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).create());
		replaceButton.addSelectionListener(new RestoreDefaultStageListener(this,stage,specificationEditor,operatorCombo,stackLayout,specificationTopComposite,stackComposite));

		new Label(fallbackComposite, SWT.NONE);
		new Label(fallbackComposite, SWT.NONE);

		stackLayout.topControl = fallbackTopComposite;
	}

	/**
	 * An operator without a template, such as a typed-in name, gets an empty specification.
	 */
	private String defaultSpec (String operatorName)
	{
		final OperatorTemplate operatorTemplate = operatorTemplates.get(operatorName);

		return operatorTemplate == null ? "" : operatorTemplate.defaultValue;
	}

	void handleKeyEvent (KeyEvent event)
	{
		// A handled key sets doit to false so the editor does not also process it.
		if (keyBindings.handle(event.keyCode, event.stateMask))
		{
			event.doit = false;
		}
	}

	/**
	 * Runs from a field initializer during construction; the bindings are method references and
	 * lambdas that touch the editor's state only when a key is pressed.
	 */
	private KeyBindingMap createKeyBindings()
	{
		final KeyBindingMap keyBindings = new KeyBindingMap();

		// Control-Enter, keypad Enter and F5 all run the whole pipeline; F6 and F7 show input and
		// output of the selected stage, F8 explains.
		keyBindings.bind(SWT.MOD1, SWT.CR).to(this::executePipeline);
		keyBindings.bind(SWT.MOD1, SWT.KEYPAD_CR).to(this::executePipeline);
		keyBindings.bindKey(SWT.F5).to(this::executePipeline);
		keyBindings.bindKey(SWT.F6).to(() -> {
			final Stage stage = getSelectedStage();
			if (stage != null)
			{
				runStageInput(stage);
			}
		});
		keyBindings.bindKey(SWT.F7).to(() -> {
			final Stage stage = getSelectedStage();
			if (stage != null)
			{
				runStageOutput(stage);
			}
		});
		keyBindings.bindKey(SWT.F8).to(this::explainPipeline);
		// Two modifier combinations toggle line comments in the current stage editor.
		keyBindings.bind(SWT.MOD1, 47).to(this::commentSelection);
		keyBindings.bind(SWT.MOD1 | SWT.SHIFT, 55).to(this::commentSelection);
		// These ALT bindings add a stage at the end, before the selected stage and after it; the
		// MOD3 binding below inserts a copy after the selected stage.
		keyBindings.bind(SWT.ALT, 106).to(this::addStageAtEnd);
		keyBindings.bind(SWT.ALT, 117).to(() -> {
			final Stage stage = getSelectedStage();
			if (stage != null)
			{
				addStageAt(stage.getNumber());
			}
		});
		keyBindings.bind(SWT.ALT, 110).to(() -> {
			final Stage stage = getSelectedStage();
			if (stage != null)
			{
				addStageAt(stage.getNumber() + 1);
			}
		});
		keyBindings.bind(SWT.MOD3, 107).to(() -> {
			final Stage stage = getSelectedStage();
			if (stage != null)
			{
				insertStageAfter(stage);
			}
		});
		return keyBindings;
	}

	/**
	 * Toggles "//" line comments in the selected stages-folder tab's editor; the Pipeline and
	 * Options tabs have none, so nothing happens there.
	 */
	void commentSelection ()
	{
		final CodeEditor specificationEditor = WidgetUtils.findChild(stagesFolder.getSelection().getControl(), CodeEditor.class);
		if (specificationEditor != null)
		{
			TextEditing.toggleLineComment(specificationEditor.getSourceViewer().getTextWidget(), "//");
		}
	}

	final void runStageInput (Stage stage)
	{
		AnalyticsLogger.INSTANCE.logExecutedInputToStageInAggregationScreen(
				stage.getNumber(), 
				stages.size(), 
				retainPreviousTabs, 
				AppSettings.getInstance().getResultViewMode().toString(), 
				viewEditor || creatingView);
		
		// The stage number minus one is passed, matching runStageInputQuery's count of preceding
		// stages.
		runStageInputQuery("Stage " + stage.getNumber() + " input", stage.getNumber() - 1);
	}

	final void runStageOutput (Stage stage)
	{	
		AnalyticsLogger.INSTANCE.logExecutedOutputFromStageInAggregationScreen(
				stage.getNumber(), 
				stages.size(), 
				retainPreviousTabs, 
				AppSettings.getInstance().getResultViewMode().toString(), 
				viewEditor || creatingView);
	
		// Also number minus one; runStageOutputQuery adds one back to include the stage itself.
		runStageOutputQuery("Stage " + stage.getNumber() + " output", stage.getNumber() - 1);
	}

	/**
	 * Refreshes the stage's tree row and child lines, then rebuilds the query.
	 */
	public void updateStage (Stage stage)
	{
		refreshStageRow(stage);
		refreshPipelineState();
	}

	private void refreshStageRow (Stage stage)
	{
		pipelineViewer.refresh(stage, true);
	}
	
	public void syncAllowDiskUse ()
	{
		// Pushes the field to the checkbox; the reverse direction is handled by the checkbox's
		// listener.
		allowDiskUseCheck.setSelection(allowDiskUse);
	}

	/**
	 * Writes the editor as a shell script. Disabled stages come first as an array assigned to a
	 * variable outside the aggregate call; enabled stages form the pipeline argument, and options
	 * follow only when disk use or a collation is set.
	 */
	public String buildScript()
	{
		final String indent0 = "\t";
		final String indent1 = indent0 + indent0;
		final String indent2 = indent1 + indent0;

		final StringBuilder script = new StringBuilder();

		final List<Stage> excludedStages = stages.stream().filter((stage) -> {
			return !stage.isEnabled();
		}).collect(Collectors.toList());
		if (!excludedStages.isEmpty())
		{
			// Each excluded stage keeps its number and its operator and specification under a
			// source field.
			script.append("// Stages that have been excluded from the aggregation pipeline query\n");
			script.append("__3tsoftwarelabs_disabled_aggregation_stages");
			script.append(" = [");
			excludedStages.forEach((stage) -> {
				script.append("\n\n").append(indent0).append("{").append("\n");
				script.append(indent1).append("// Stage ").append(stage.getNumber()).append(" - excluded").append("\n");
				script.append(indent1).append("stage").append(": ").append(stage.getNumber()).append(",  ").append("source").append(": {").append("\n");
				script.append(indent2).append(stage.getOperator()).append(": ");
				appendStageSpec(script, stage, indent2);
				script.append(indent1).append("}").append("\n");
				script.append(indent0).append("},");
			});
			script.append("\n]").append("\n").append("\n");
		}

		final List<Stage> includedStages = stages.stream().filter((stage) -> {
			return stage.isEnabled();
		}).collect(Collectors.toList());
		final boolean noIncludedStages = includedStages.isEmpty();

		// With one enabled $match stage and no options the result reads:
		// db.getCollection("c").aggregate(, a "// Pipeline" comment, [ with a "// Stage 1" block,
		// ], the footer comment, then ); on its own line.
		script.append(collectionCall(collectionName)).append(".aggregate(").append("\n").append("\n");
		// When no stage is enabled, no pipeline array is opened here.
		script.append(noIncludedStages ? "" : indent0 + "// Pipeline\n" + indent0 + "[");
		includedStages.forEach((stage) -> {
			script.append("\n");
			script.append(indent1).append("// Stage ").append(stage.getNumber()).append("\n");
			script.append(indent1).append("{").append("\n");
			script.append(indent2).append(stage.getOperator()).append(": ");
			appendStageSpec(script, stage, indent2);
			script.append(indent1).append("},").append("\n");
		});
		final String footer = "// Created with Querybench, the IDE for MongoDB - " + Links.STUDIO_3T_OVERVIEW;
		// Null when there is no collation editor or no collation set.
		final BasicDBObject collationObject = collationOptions.map((editor)->editor.getCollation().orElse(null) ).orElse(null); 
		if (allowDiskUse || collationObject!=null)
		{
			script.append(indent0);
			// With options but no enabled stages, "[ ]" is written so the options are still the
			// second argument.
			if (noIncludedStages)
			{
				script.append("[ ");
			}
			script.append("]").append("," + "\n" + "\n");
			script.append(indent0).append("// Options").append("\n");
			script.append(indent0).append("{").append("\n");
			final List<String> optionLines = new ArrayList<>();
			if (allowDiskUse)
			{
				// Option lines are joined with a comma and blank line between them.
				optionLines.add(indent1 + "allowDiskUse: true");
			}
			
			collationOptions.ifPresent((editor)->{
				editor.getCollation().ifPresent((options)->{
					
					final Collation collation = CollationEditor.toCollation(options);
					final StringBuilder collationOut= new StringBuilder();
					// Each collation field is written only when set, one per line, each ending
					// with a comma.
					java.util.Optional.ofNullable(collation.getLocale()).ifPresent((s)->collationOut.append("\n\t\t\tlocale: \"" + s+"\","));
					java.util.Optional.ofNullable(collation.getStrength()).ifPresent((s)->collationOut.append("\n\t\t\tstrength: " + s.getIntRepresentation()+","));	
					java.util.Optional.ofNullable(collation.getCaseLevel()).ifPresent((s)->collationOut.append("\n\t\t\tcaseLevel: " + s +","));
					java.util.Optional.ofNullable(collation.getCaseFirst()).ifPresent((s)->collationOut.append("\n\t\t\tcaseFirst: \"" + s.getValue() +"\","));
					java.util.Optional.ofNullable(collation.getNumericOrdering()).ifPresent((s)->collationOut.append("\n\t\t\tnumericOrdering: " + s +","));
					java.util.Optional.ofNullable(collation.getAlternate()).ifPresent((s)->collationOut.append("\n\t\t\talternate: \"" + s.getValue() +"\","));
					java.util.Optional.ofNullable(collation.getMaxVariable()).ifPresent((s)->collationOut.append("\n\t\t\tmaxVariable: \"" + s.getValue() +"\","));
					java.util.Optional.ofNullable(collation.getBackwards()).ifPresent((s)->collationOut.append("\n\t\t\tbackwards: "+ s+","));
					java.util.Optional.ofNullable(collation.getNormalization()).ifPresent((s)->collationOut.append("\n\t\t\tnormalization: "+ s+","));
					optionLines.add(indent1 + "collation: {\n" + indent2 + collationOut.toString()+"\n\t\t}"); 
					
				});
				
			});
			script.append(Joiner.on(",\n\n").join(optionLines));
			script.append("\n").append(indent0).append("}").append("\n").append("\n");
			script.append(indent0).append(footer);
		}
		else
		{
			// Without options, the pipeline array is closed only if one was opened; with no
			// enabled stages the call holds just the footer comment.
			if (!noIncludedStages)
			{
				script.append("\n").append(indent0);
			}
			script.append(noIncludedStages ? indent0 : "]\n\n" + indent0).append(footer);
		}

		// Closes the aggregate call on its own line.
		script.append("\n").append("\n").append(");").append("\n");

		return script.toString();
	}

	/**
	 * Each line gets a newline and lines are joined with the indent, so every line after the first
	 * is indented: lines "{", "x: 1", "}" become "{\n\t\t\tx: 1\n\t\t\t}\n".
	 */
	private void appendStageSpec (StringBuilder script, Stage stage, String indent2)
	{
		final List<String> lines = new ArrayList<>();
		lines.addAll((stage).getLines().stream().map((line) -> {
			return line.text+"\n";
		}).collect(Collectors.toList()));
		script.append(String.join(indent2, lines)); 
	}

	/**
	 * The name is escaped so characters such as quotes cannot break the string literal in the
	 * generated script.
	 */
	private static String collectionCall (String collectionName)
	{
		return "db.getCollection(\"" + StringEscaper.escape(collectionName) + "\")";
	}

	/**
	 * Explain is not among the run controls and stays enabled during runs.
	 */
	private void enableRunControls () 
	{
		executeItem.setEnabled(true);
		showInputItem.setEnabled(true);
		showOutputItem.setEnabled(true);
	}

	private void disableRunControls () 
	{
		executeItem.setEnabled(false);
		showInputItem.setEnabled(false);
		showOutputItem.setEnabled(false);
	}

	/**
	 * Builds a query from the first stageCount stages, skipping disabled ones; when
	 * inputStageScript is true the last considered stage is included even if disabled. Returns
	 * null at the first specification that fails to parse.
	 */
	private AggregationQuery buildAggregation (int stageCount, boolean inputStageScript, boolean suppressErrorDialog)
	{
		final AggregationQuery query = AggregationQuery.create(getDatabase(), getCollectionName());
		query.setName("Aggregation Pipeline");
		query.setConnection(getConnection());
		// Options are taken from the current collation and disk-use settings at build time.
		query.setOptions(buildAggregationOptions());

		final ShellJsonParser parser = new ShellJsonParser();
		for (int stageNo = 0; stageNo < stageCount; ++stageNo)
		{
			final Stage stage = stages.get(stageNo);
			// && binds tighter than ||, so the force-include applies only to index stageCount - 1
			// when inputStageScript is set.
			if (stage.isEnabled() || inputStageScript && stageNo >= stageCount - 1)
			{
				try
				{
					// Wrapping in {spec: ...} lets any JSON value parse as a field, whether
					// document, string or number; the wrapper adds one line, so error lines are
					// reported as line - 1.
					final DBObject spec = parser.parse("{spec:\n" + stage.getSpecification() + "\n}");
					query.addStage(stage.getOperator(), spec.get("spec"));
				}
				catch (JsonParseException se)
				{
					if (!suppressErrorDialog)
					{
						// The dialog runs asynchronously on the UI thread, so the null return
						// reaches the caller first.
						getDisplay().asyncExec(() -> {
							
						final int	answer	=ErrorDialogs.open(getShell(), 
								"Stage " + stage.getNumber() + " specification contains errors", 
								"The specification of Stage " + stage.getNumber() + " contains invalid JSON:\n" + se.getMessage() + " at line " + (se.getLine() - 1) + ", col " + se.getColumn(),
								MessageDialog.ERROR, 
								new String[] { "Go To &Error", "&Cancel" },
								0);
						
						if (answer==0)
						{
							// "Go To Error" selects the stage tab and moves the caret to the
							// reported position.
							showStageError(stage.getNumber(), se.getLine() - 1, se.getColumn());
						}
						});
					}
					return null;
				}
			}
		}
		return query;
		
	}

	private AggregationOptions buildAggregationOptions ()
	{
		final AggregationOptions.Builder builder = AggregationOptions.builder();
		// Results are always requested as a cursor, matching runResultQuery's cast to Cursor.
		builder.outputMode(AggregationOptions.OutputMode.CURSOR);
		collationOptions.ifPresent((editor)->{
			editor.getCollation().ifPresent((options)->builder.collation(CollationEditor.toCollation(options)));
		});
		// allowDiskUse is applied only when a connection exists.
		if (getConnection() != null)
		{
			
			builder.allowDiskUse(allowDiskUse);
		}
		return builder.build();
	}

	public void showStageError (int stageNo, int line, int col)
	{		
		// Stage numbers equal stage-tab indexes, so this selects the stage's tab directly.
		stagesFolder.setSelection(stageNo);
		
		final CodeEditor specificationEditor = WidgetUtils.findChild(stagesFolder.getSelection().getControl(), CodeEditor.class);
		if (specificationEditor != null)
		{
			specificationEditor.setFocus();
			WidgetUtils.moveCaret(line, col, specificationEditor.getSourceViewer().getTextWidget());
		}
	}

	/**
	 * Builds the Options tab: an allow-disk-use checkbox with a description, and a collation
	 * editor on 3.4+ servers, inside a vertically scrolling composite.
	 */
	private CTabItem createOptionsTab (CTabFolder stagesFolder)
	{
		final CTabItem optionsTabItem = WidgetUtils.createTabItem(stagesFolder, SWT.NONE);
	
		optionsTabItem.setText("Options");
		optionsTabItem.setShowClose(false);
		
		final ScrolledComposite scrolledComposite = new ScrolledComposite(stagesFolder, SWT.V_SCROLL);
		scrolledComposite.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).create());
		optionsComposite = new Composite(scrolledComposite, SWT.NONE);
		
		optionsComposite.setLayout(GridLayoutFactory.fillDefaults().spacing(10,10).margins(10, 5)
				.create());
		
		optionsComposite.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

		final FocusListener tabModifiedFocusListener = new OptionFocusListener(this);
		final SelectionListener tabModifiedSelectionListener = new OptionSelectionListener(this);

		// Enable disk
		allowDiskUseCheck = WidgetUtils.createCheckbox(optionsComposite);		
		allowDiskUseCheck.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).indent(0, 7).create());
		allowDiskUseCheck.setText("Allow disk use");
		// AllowDiskUseListener updates the field; the focus and selection listeners shared with
		// other options handle modified state.
		allowDiskUseCheck.addSelectionListener(new AllowDiskUseListener(this));
		allowDiskUseCheck.addFocusListener(tabModifiedFocusListener);
		allowDiskUseCheck.addSelectionListener(tabModifiedSelectionListener);
		// Saved and restored under "allowDiskUse" by the control-state mechanism.
		registerStateControl(allowDiskUseCheck, "allowDiskUse");
		final Label allowDiskUseInfo = new Label(optionsComposite, SWT.WRAP);
		allowDiskUseInfo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		allowDiskUseInfo.setText("Enables writing to temporary files. When selected, aggregation operations can write data to the _tmp subdirectory in the dbPath directory. ");
		new Label(optionsComposite, SWT.NONE);
		
		// Collation handling
		if(isServerVersionAtLeast(3, 4)) {
			// Collation needs server 3.4 or later; on older servers collationOptions stays empty.
			createCollationEditor();
		}
		scrolledComposite.setContent(optionsComposite); 
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		// The minimum size is the content's preferred size, so a scroll bar appears once the tab
		// is shorter than that.
		scrolledComposite.setMinSize(optionsComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		
		optionsTabItem.setControl(scrolledComposite);
		return optionsTabItem;
		
	}

	private void createCollationEditor ()
	{
		collationEditor = CollationEditor.create(optionsComposite, SWT.NONE,null);
		// Any collation change rebuilds the query so Query Code reflects it.
		collationEditor.addChangeListener((newOptions) -> {
			refreshPipelineState();
		});

		collationOptions = Optional.of(collationEditor);
	}

	private String getUserName()
	{	
		// Empty when there is no connection or no user, which hides the user icon and label in the
		// connection bar.
		String userName="";
		
		if(getConnection()!=null && getConnection().getUser()!=null)
		{
			userName = getConnection().getUser().getName();
		}

		return userName;
	}
	
	@Override
	public void refresh() {
		// Refreshing reruns the whole pipeline into the results area.
		executePipeline();
		
	}

	/**
	 * Tab data is a Stage; tree rows may hold StageLine children, which point back to their stage.
	 */
	private Stage stageOf(Object data)
	{
		if (data instanceof Stage)
		{
			return (Stage) data;
		}
		else if(data instanceof StageLine)
		{
			return ((StageLine) data).stage;
		}
		else
		{
			return null;
		}
	}
	
	@Override
	public boolean canClose()
	{
		// The app window decides whether this editor may close.
		return appWindow.confirmClose(this);
	}

	@Override
	public ScriptType getScriptType()
	{
		return ScriptType.AGGREGATION;
	}

	@Override
	public String getFileName()
	{
		return fileName;
	}
	
	@Override
	public void setFileName(String fileName)
	{
		this.fileName = fileName;
		// syncExec lets this be called from any thread; on the UI thread SWT runs the runnable at
		// once.
		getDisplay().syncExec(this::updateTabState); 
	}

	@Override
	public boolean isSaved()
	{
		return saved;
	}

	@Override
	public void setSaved(boolean saved)
	{
		this.saved = saved;
		getDisplay().syncExec(this::updateTabState);
	}

	@Override
	public boolean needsSave()
	{
		// && binds first: the editor needs saving when modified, or when it was saved once but its
		// file no longer exists.
		return modified || saved && !new File(fileName).exists();
	}

	@Override
	public void setModified(boolean modified)
	{
		this.modified = modified;
		// Any edit resets explainStale.
		if (modified)
		{
			explainStale = false;
		}
		getDisplay().syncExec(this::updateTabState); 
	}
	
	@Override
	public void handleScriptError(String action, Exception e)
	{
		// Errors are always logged; the dialog is shown only while the editor is live, with the
		// offending script when the error carries one.
		Logger.error(e, action);
		if (isDisposed()) return;
		final String script = e instanceof ScriptException ? ((ScriptException) e).getScript() : null;
		getDisplay().asyncExec(() -> {
			new ScriptErrorDialog(getShell(), "Aggregation Query Script Error", ErrorMessages.describe(action, e), script).open();
		});
	}
	
	/**
	 * Checks every stage, enabled or not, unlike buildAggregation. Stops at the first invalid
	 * specification, shows its dialog asynchronously and returns false.
	 */
	@Override
	public boolean validateForSave() 
	{
		if (isDisposed()) return false;
		final ShellJsonParser parser = new ShellJsonParser();
		for (final Stage stage : stages)
		{
			try
			{
				parser.parse("{spec:\n" + stage.getSpecification() + "\n}");
			}
			catch (JsonParseException se)
			{
				getDisplay().asyncExec(() -> {
					if (isDisposed()) return;
					// The dialog path also puts the run controls back and clears the running flag.
					enableRunControls();
					running.set(false);
					final int answer = ErrorDialogs.open(
							getShell(), 
							"Stage " + stage.getNumber() + " specification contains errors",
							"The aggregation query cannot be saved as the specification of Stage " + stage.getNumber() + " contains invalid JSON:\n" + se.getMessage() + " at line " + (se.getLine() - 1) + ", col " + se.getColumn() + "\n\nPlease correct any errors and then try saving again.", 
							MessageDialog.ERROR, 
							new String[] { "Go To &Error", "&Cancel" }, 
							0);
					if (answer == 0)
					{
						showStageError(stage.getNumber(), se.getLine() - 1, se.getColumn());
					}
				});
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean loadScript(String fileName, String textRead) throws Exception
	{
		// Parsing happens on the calling thread, so a bad script throws before any UI state
		// changes.
		if (isDisposed()) return false;
		final List aggrs = parseScript(TextUtils.normalizeScript(textRead));
		// Applying the result touches widgets, so it runs on the UI thread and completes before
		// this method returns.
		getDisplay().syncExec(() -> {
			applyParsedScript(aggrs);
			// A file load titles the tab from the file name; a script without a file is reset to
			// unsaved with an "Aggregation:" title.
			if (fileName != null)
			{
				setFileTitle(fileName);
			}
			else
			{
				// a pipeline from the history or the clipboard has no file yet, so Save asks for one
				this.fileName = null;
				saved = false;
				setTabTitle("Aggregation: " + Strings.nullToEmpty(collectionName));
			}
		});
		return true;
	}

	@Override
	public String getScriptText() throws Exception
	{
		if (isDisposed()) return null;
		return buildScript();
	}

	@Override
	public boolean saveScript(String fileName, String textToSave) throws Exception
	{
		// Writes the file first, then retitles the tab on the UI thread.
		if (isDisposed()) return false;
		TextUtils.writeFile(fileName, textToSave);
		getDisplay().syncExec(() -> setFileTitle(fileName));
		return true;
	}

	@Override
	public void logFileOpened(String fileName)
	{
		AnalyticsLogger.INSTANCE.logOpenedFileInAggregationScreen(fileName);
	}

	/**
	 * Returns the results folder only when it was the last active area and has at least one tab;
	 * otherwise null.
	 */
	@Override
	public CTabFolder getResultsTabFolder() 
	{
		if (tabSection == TabArea.RESULTS_TAB)
		{
			if (resultsFolder.getItemCount() == 0) 
			{
				return null;
			}
			else
			{
				return resultsFolder;
			}
		}
		else
		{
			return null;
		}
	}
	
	@Override
	public void reset() 
	{
		// Drops back to the top level so navigation no longer targets either folder.
		tabSection = TabArea.TOP_LEVEL_TAB;
	}

	/**
	 * Moves focus to the previous tab in the last active folder and returns true; returns false
	 * when disposed, at top level or when the results folder is empty.
	 */
	@Override
	public boolean isDirty() 
	{
		if (isDisposed())
		{
			return false;
		}
		if (tabSection == TabArea.TOP_LEVEL_TAB) 
		{
			return false;
		}
		else if (tabSection == TabArea.RESULTS_TAB)
		{
			if (resultsFolder.getItemCount() == 0) 
			{
				return false;
			}
			else
			{
				resultsFolder.traverse(SWT.TRAVERSE_TAB_PREVIOUS);
			}
		}
		else if (tabSection == TabArea.STAGES)
		{
			stagesFolder.traverse(SWT.TRAVERSE_TAB_PREVIOUS);
		}
		return true;
	}
	
	/**
	 * Like isDirty but moves to the next tab.
	 */
	@Override
	public boolean isValid() 
	{
		if (isDisposed())
		{
			return false;
		}
		if (tabSection == TabArea.TOP_LEVEL_TAB) 
		{
			return false;
		}
		else if (tabSection == TabArea.RESULTS_TAB)
		{
			if (resultsFolder.getItemCount() == 0) 
			{
				return false;
			}
			else
			{
				resultsFolder.traverse(SWT.TRAVERSE_TAB_NEXT);
			}
		}
		else if (tabSection == TabArea.STAGES)
		{
			stagesFolder.traverse(SWT.TRAVERSE_TAB_NEXT);
		}
		return true;
	}

	private ResultSpec resultOf (CTabItem tabItem)
	{
		return resultTabs.get(tabItem);
	}

	/**
	 * Returns the last tab, in folder order, whose spec has the same kind, or null.
	 */
	private CTabItem findResultTab(ResultSpec resultSpec)
	{
		CTabItem resultTab = null;
		for (final CTabItem tabItem : resultsFolder.getItems())
		{
			final ResultSpec spec = resultOf(tabItem);
			if (spec != null && spec.getKind() == resultSpec.getKind())
			{
				resultTab = tabItem;
			}
		}
		return resultTab;
	}

	/**
	 * Returns the last tab whose kind's ordinal is at or below the new kind's, so new tabs group
	 * by enum order: with kinds of ordinals 0, 1, 2 open in that order, a new kind-1 tab lands
	 * after the kind-1 tab.
	 */
	private CTabItem findResultTabAtOrBefore (ResultSpec resultSpec)
	{
		CTabItem tabAtOrBefore = null;
		for (final CTabItem tabItem : resultsFolder.getItems())
		{
			final ResultSpec spec = resultOf(tabItem);
			if (spec != null && spec.getKind().ordinal() <= resultSpec.getKind().ordinal())
			{
				tabAtOrBefore = tabItem;
			}
		}
		return tabAtOrBefore;
	}

	/**
	 * Rebinding replaces the tab's spec and title; the dispose listener keeps the map free of
	 * disposed tabs.
	 */
	private void bindResultTab (CTabItem tabItem, ResultSpec resultSpec)
	{
		tabItem.setText(resultSpec.getTitle());
		resultTabs.put(tabItem, resultSpec);

		tabItem.addDisposeListener(event -> {
			resultTabs.remove(tabItem);
		});
	}

	private CTabItem createResultTab (ResultSpec resultSpec, int index)
	{
		int flags = SWT.NONE;
		// Singleton kinds get no close button, so resetResultsTab leaves them open.
		if (!resultSpec.getKind().isSingleton())
		{
			flags = SWT.CLOSE;
		}
		final CTabItem tabItem = WidgetUtils.createTabItem(resultsFolder, flags, index);
		bindResultTab(tabItem, resultSpec);

		// Lets the folder recompute its tab layout after the insertion.
		WidgetUtils.refreshTabs(resultsFolder);

		return tabItem;
	}

	/**
	 * Reuses the existing tab of the same kind when it is a placeholder, when retain is off or
	 * when the kind is singleton. Otherwise a new tab goes after the last tab of the same or an
	 * earlier kind, or first when none exists; with retain on, a second Full Pipeline run gets its
	 * own tab after the first.
	 */
	private CTabItem openResultTab (ResultSpec resultSpec)
	{
		CTabItem tabItem = findResultTab(resultSpec);
		if (tabItem != null)
		{
			final ResultSpec spec = resultOf(tabItem);
			if (spec != null && spec.isPlaceholder())
			{
				bindResultTab(tabItem, resultSpec);
				return tabItem;
			}
			else if (!retainPreviousTabs || resultSpec.getKind().isSingleton())
			{
				bindResultTab(tabItem, resultSpec);
				return tabItem;
			}
		}

		int index = 0;
		final CTabItem before = findResultTabAtOrBefore(resultSpec);
		if (before != null)
		{
			final CTabFolder parent = before.getParent();
			index = parent.indexOf(before) + 1;
		}

		tabItem = createResultTab(resultSpec, index);
		return tabItem;
	}

	/**
	 * Flags tabs of the given kinds with an out-of-date banner, skipping disposed tabs,
	 * placeholders and tabs whose control is not a ResultTabComposite, such as one still showing
	 * the wait panel.
	 */
	private void markResultsOutOfDate (EnumSet types)
	{
		for (final Map.Entry<CTabItem, ResultSpec> entry : resultTabs.entrySet())
		{
			final CTabItem tabItem = entry.getKey();
			if (tabItem.isDisposed()) continue;

			final ResultSpec spec = entry.getValue();
			if (types.contains(spec.getKind()) && !spec.isPlaceholder())
			{
				final Control control = tabItem.getControl();
				if (control instanceof ResultTabComposite)
				{
					((ResultTabComposite) control).getStatusBar().showStatus(
							ResultStatus.RESULTS_OUT_OF_DATE, 
							"Results may be out of date due to subsequent query changes");
				}
			}
		}
	}
	
	/**
	 * Keys written here are the ones the restore constructor reads back; viewName is written only
	 * when set.
	 */
	@Override
	public State saveState() 
	{
		final AggregationState state = new AggregationState();
		saveEditorState(state);
		if (collationEditor != null)
		{
			state.saveCollation(collationEditor);
		}
		state.set("creatingView",creatingView);
		state.set("isViewEditor",viewEditor);
		state.set("database",getDatabase());
		state.set("collectionOrView",getCollectionName());		
		state.set("style",getStyle());
		state.set("retainResultTabs",retainPreviousTabs);
		state.set("selectedTabIndex", stagesFolder.getSelectionIndex());
		if (viewName!=null)
		state.set("viewName",viewName);
		
		// Each stage is saved through its own state map under "stages".
		saveStages(state);
		saveControlStates(state);
		saveConnectionState(state);
		return state;
	}
	
	private void saveStages(AggregationState state) {
		
		final List<Map> stageStates = new ArrayList<Map>();
		for(Stage stage : stages) {
			// Alongside the stage's own state, its tab title and number are stored; restoreStage
			// reads "id", "text" and "index" from the same map.
			Map stageState = stage.saveState(state);
			stageState.put("text",stage.getTitle(true));
			stageState.put("index",stage.getNumber());
			stageStates.add(stageState);
		}
		state.set("stages",stageStates);
		
	}

	private void restoreStages(AggregationState state) {
		final List<Map> stageStates = (List) state.get("stages");
		// Stages are restored in saved order, so each is appended where its number expects it.
		for(Map stageMap : stageStates) {	
			restoreStage(new StateMap(stageMap));
		}		
	}
	private void restoreStage(StateMap stageState) {
		
		// Loads the stage's state from StateStore by its saved id.
		State state = StateStore.INSTANCE.load((String) stageState.get("id"));		
		RestoreContext context = new RestoreContext();				
		
		Stage stage = (Stage) StateRestorer.restore(Stage.class, state, context);
		
		if(stage==null) {
			// A stage that cannot be restored becomes a disabled "Error" placeholder at its saved
			// index, and createStageTab shows the fallback page for it.
			stage = Stage.create((int) stageState.get("index"), "Error", "Failed to restore from state", false, true);
		}
		
		// The tab is created from the stage's number before the stage is appended to the list.
		CTabItem stageTab = createStageTab(stage);
		stages.add(stage);
		// The saved tab title replaces the computed one.
		stageTab.setText((String) stageState.get("text"));
		// The viewer is reset and refreshed after each stage, so the tree matches the list as it
		// grows.
		pipelineViewer.setInput(stages.toArray());
		pipelineViewer.refresh();
	}
	
	

}
