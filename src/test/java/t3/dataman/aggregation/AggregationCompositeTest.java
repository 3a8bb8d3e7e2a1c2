/*
 * Exercises the aggregation editor against a local server holding three orders, two with status A
 * (amounts 5 and 7) and one with status B (amount 3). Tests run a whole pipeline and a single
 * stage, create and then update a view through its toolbar item while a timer answers each dialog,
 * save a pipeline as script and load it into another editor, and restore an editor from its saved
 * state. They read results through the selected result tab's documents view. A pipeline script
 * parser is also run directly on shell forms and on two syntax errors.
 */
package t3.dataman.aggregation;

import static app.utils.ExportControllerTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static t3.dataman.ui.ViewTabTest.waitFor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;

import stubs.StandInServer;
import t3.dataman.gui.CollationEditor;
import t3.dataman.ui.AppWindow;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionSource;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.ShellConnectionCallback;
import t3.utils.state.RestoreContext;
import t3.utils.widgets.WidgetUtils;

class AggregationCompositeTest {

    /**
     * Static so start can point user.home at it before the server and window exist.
     */
    @TempDir
    static Path dir;
    static StandInServer server;
    static ServerConnection connection;
    static AppWindow window;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("user.home", dir.toString());
        server = StandInServer.start();
        connection = ConnectionManager.getInstance().connect(new ConnectionEntry("test", "127.0.0.1", server.getPort()),
                new ShellConnectionCallback(null), ConnectionSource.CONNECTION_MANAGER).get();
        for (final String order : Arrays.asList("{status: 'A', amount: 5}", "{status: 'A', amount: 7}", "{status: 'B', amount: 3}")) {
            connection.getDB("shop").getCollection("orders").insert(BasicDBObject.parse(order));
        }
        window = AppWindow.start(Display.getDefault());
    }

    @AfterAll
    static void stop() {
        window.getShell().dispose();
        connection.close();
        server.close();
    }

    static AggregationComposite open() {
        // Opens a fresh editor on shop.orders in the window's tab folder, with false for the flag
        // the view test sets to true.
        return AggregationComposite.createInitialized(window.getTabFolder(), SWT.NONE, connection, "shop", "orders", false, window);
    }

    /** The documents the selected result tab shows, or null while it shows none. */
    static List<DBObject> results(final AggregationComposite ac) {
        // Walks from the selected result tab to its ResultTabComposite and then to an
        // AggregationDocumentsView; any other shape gives null, which the waits below poll on.
        final CTabItem tab = ac.resultsFolder.getSelection();
        return tab != null && tab.getControl() instanceof ResultTabComposite
                && ((ResultTabComposite) tab.getControl()).getControl() instanceof AggregationDocumentsView
                ? ((AggregationDocumentsView) ((ResultTabComposite) tab.getControl()).getControl()).getDocuments() : null;
    }

    @Test
    void pipelineAndStageOutputRunAgainstTheServer() throws Exception {
        final AggregationComposite ac = open();
        // The specification keeps a line comment, so the run must accept commented stage text.
        final Stage match = Stage.create(1, "$match", "{\n    status: \"A\" // open orders\n}", true, false);
        // Matching status A keeps amounts 5 and 7, and grouping by status gives one document with
        // total 5 + 7 = 12.
        ac.setStages(Arrays.asList(match, Stage.create(2, "$group", "{ _id: \"$status\", total: { $sum: \"$amount\" } }", true, false)));

        ac.executePipeline();
        waitFor(() -> results(ac) != null);
        final List<DBObject> grouped = results(ac);
        assertEquals(1, grouped.size());
        assertEquals(12, ((Number) grouped.get(0).get("total")).intValue());

        // Output of the match stage alone: the two A orders, before grouping.
        ac.runStageOutput(match);
        waitFor(() -> results(ac) != null);
        assertEquals(2, results(ac).size());

        // run again into the same tab: the earlier result view goes
        final int controls = ac.resultsFolder.getChildren().length;
        ac.runStageOutput(match);
        waitFor(() -> results(ac) != null);
        assertEquals(controls, ac.resultsFolder.getChildren().length);
        ac.dispose();
    }

    @Test
    void viewIsCreatedFromThePipelineThenUpdated() throws Exception {
        // Created with the flag set to true, which this test needs for the Create View item it
        // looks up below.
        final AggregationComposite ac = AggregationComposite.createInitialized(window.getTabFolder(), SWT.NONE, connection, "shop", "orders", true, window);
        ac.setStages(Arrays.asList(Stage.create(1, "$match", "{ status: 'A' }", true, false)));
        // Finds the toolbar by its item's label and then that item.
        final ToolBar bar = find(ac, c -> c instanceof ToolBar && Arrays.stream(((ToolBar) c).getItems()).anyMatch(i -> "Create View".equals(i.getText())));
        final ToolItem save = Arrays.stream(bar.getItems()).filter(i -> "Create View".equals(i.getText())).findFirst().get();
        // OK to each dialog while the editor is open: the name dialog keeps its default, orders_view; an error closes
        final AtomicInteger answered = new AtomicInteger();
        // Every 100 ms presses the OK button of each shell that has a parent and counts the
        // presses, until the editor is disposed; this answers the name dialog and any error
        // dialog.
        Display.getDefault().timerExec(100, new Runnable() {
            public void run() {
                Arrays.stream(Display.getDefault().getShells()).filter(s -> s.getParent() != null)
                        .map(s -> (Control) find(s, c -> Integer.valueOf(IDialogConstants.OK_ID).equals(c.getData())))
                        .filter(Objects::nonNull).forEach(ok -> {
                            answered.incrementAndGet();
                            ok.notifyListeners(SWT.Selection, null);
                        });
                if (!ac.isDisposed()) {
                    Display.getDefault().timerExec(100, this);
                }
            }
        });
        // The item's label turning to Update View shows the view was created; it holds the two
        // status A orders.
        save.notifyListeners(SWT.Selection, null);
        waitFor(() -> "Update View".equals(save.getText()));
        final DBCollection view = connection.getDB("shop").getCollection("orders_view");
        assertEquals(2, view.count());

        // Now only the B order matches, so the updated view holds one document with amount 3.
        ac.setStages(Arrays.asList(Stage.create(1, "$match", "{ status: 'B' }", true, false)));
        final int tabs = window.getTabFolder().getItemCount();
        save.notifyListeners(SWT.Selection, null);
        waitFor(() -> window.getTabFolder().getItemCount() > tabs); // the updated view opens
        assertEquals(1, view.count());
        assertEquals(3, view.findOne().get("amount"));

        // a pipeline the server refuses leaves the view as it was
        ac.setStages(Arrays.asList(Stage.create(1, "$mach", "{ status: 'A' }", true, false)));
        final int errors = answered.get();
        save.notifyListeners(SWT.Selection, null);
        // The error dialog's OK press is what ends the wait; the view still holds the single B
        // order afterwards.
        waitFor(() -> answered.get() > errors);
        assertEquals(1, view.count());
        ac.dispose();
    }

    @Test
    void savedScriptLoadsBackToTheSameEditor() throws Exception {
        final AggregationComposite ac = open();
        // The stages mix comments, a trailing comma, disabled stages, a nested field name and a
        // tab character, so the saved script must round-trip all of them.
        ac.setStages(Arrays.asList(
                Stage.create(1, "$match", "{\n    // only open ones\n    status: 'A', /* trailing comma */\n}", true, false),
                Stage.create(2, "$limit", "10", false, false),
                Stage.create(3, "$sort", "{ amount: -1 }", true, false),
                Stage.create(4, "$project", "{\n\t\"a.b\": 1\n}", false, false)));
        ac.allowDiskUse = true;
        // Disk use and collation are set so the script also has to carry the options.
        WidgetUtils.findChild(ac, CollationEditor.class).setCollation(new BasicDBObject("locale", "en").append("strength", 2));
        final String script = ac.buildScript();

        final AggregationComposite loaded = open();
        // Gives the editor a file first, so the loadScript below has a name it must clear.
        OpenQueryListener.open(loaded, Files.writeString(dir.resolve("saved.js"), "db.orders.aggregate([]);").toString());
        loaded.loadScript(null, script); // as from the history or the clipboard: no file, so Save asks for one
        assertNull(loaded.getFileName());
        // Stages must come back with the same operator, specification and enabled flag, renumbered
        // 1, 2, 3, 4 in order.
        assertEquals(ac.stages.size(), loaded.stages.size());
        for (int i = 0; i < ac.stages.size(); ++i) {
            assertEquals(ac.stages.get(i).getOperator(), loaded.stages.get(i).getOperator());
            assertEquals(ac.stages.get(i).getSpecification(), loaded.stages.get(i).getSpecification());
            assertEquals(ac.stages.get(i).isEnabled(), loaded.stages.get(i).isEnabled());
            assertEquals(i + 1, loaded.stages.get(i).getNumber());
        }
        assertTrue(loaded.allowDiskUse);
        // Building the script again from the loaded editor must give the same text.
        assertEquals(script, loaded.buildScript());
        ac.dispose();
        loaded.dispose();
    }

    @Test
    void restoredEditorShowsItsPipelineAsQueryCode() {
        final AggregationComposite ac = open();
        ac.setStages(Arrays.asList(Stage.create(1, "$match", "{ status: 'A' }", true, false)));
        // The context carries the tab folder, the window and a new closable tab item for the
        // restored editor to use.
        final RestoreContext context = new RestoreContext().put("parent", window.getTabFolder()).put("appWindow", window)
                .put("tabItem", new CTabItem(window.getTabFolder(), SWT.CLOSE));
        // saveState returns an AggregationState here, and createEditor builds the restored editor
        // from it.
        final AggregationComposite restored = ((AggregationState) ac.saveState()).createEditor(context);
        final StyledText code = find(restored, c -> c instanceof StyledText && ((StyledText) c).getText().contains("aggregate("));
        // The stage was written as { status: 'A' } yet the code shows status: "A", so the code
        // view re-renders the pipeline rather than copying its text.
        assertTrue(code.getText().contains("status: \"A\""), code.getText());
        ac.dispose();
        restored.dispose();
    }

    /**
     * Returns the parser after parse so callers can read its syntax errors; found aggregations are
     * added to aggrs, and errors and aggrs keep what earlier calls added.
     */
    static PipelineScriptParser parse(final String script, final List errors, final List aggrs) {
        final PipelineScriptParser parser = new PipelineScriptParser(null, script, false, errors, aggrs);
        parser.parse();
        return parser;
    }

    @Test
    void shellFormsAndErrorsAreRead() {
        final List errors = new ArrayList<>();
        final List aggrs = new ArrayList<>();
        // Covers use, a regex holding an escaped slash, trailing commas in stage and array, an
        // options document and a trailing toArray call, none of which may give a syntax error.
        assertTrue(parse("use shop\ndb.orders.aggregate([{\"$match\": {a: /x\\//i}}, {$limit: 5,},], {allowDiskUse: true}).toArray();",
                errors, aggrs).getSyntaxErrors().isEmpty());
        final ParsedAggregation aggr = (ParsedAggregation) aggrs.get(0);
        assertEquals("orders", aggr.collectionName);
        // The stage text is kept as written, regex literal included.
        assertEquals("{a: /x\\//i}", aggr.stages.get(0).getSpecification());
        assertEquals("5", aggr.stages.get(1).getSpecification());
        assertEquals(Boolean.TRUE, aggr.options.get("allowDiskUse"));

        // a stage with two fields, and a missing comma on line 4
        assertEquals("[Line 2, col 23: A stage must be a document with exactly one field]",
                parse("db.getCollection(\"o\").aggregate([\n  { $match: { a: 1 }, $sort: { a: 1 } }\n]);", errors, aggrs).getSyntaxErrors().toString());
        // Columns count from 1: in the previous case column 23 of the second script line is where
        // $sort starts, and here the four spaces on the fourth script line put the stray brace at
        // column 5.
        assertEquals("[Line 4, col 5: Expected ',' but found '{']",
                parse("db.o.aggregate([\n  { $match: { a: 1 } }\n  \n    { $sort: {} }\n]);", errors, aggrs).getSyntaxErrors().toString());
    }

}
