/*
 * Shows the server's explain output for an aggregation pipeline as indented shell JSON in a
 * read-only text widget. Each call to explain shows a placeholder, runs the command on a new
 * thread, and then hands the text back to the UI thread with asyncExec.
 */
package t3.utils.explain.view;

import java.util.LinkedList;
import java.util.List;

import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;
import com.mongodb.DBObject;
import com.mongodb.ExplainVerbosity;

import app.utils.NamedThread;
import t3.utils.query.aggregation.AggregationQuery;

/** Runs explain for an aggregation on a worker thread and shows the server's plan as indented JSON. */
public class ExplainView extends Composite {

    /**
     * Shell output mode with indentation, used to print the plan.
     */
    static final JsonWriterSettings PRETTY = JsonWriterSettings.builder().outputMode(JsonMode.SHELL).indent(true).build();

    private final StyledText text;

    public ExplainView(final Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        text = new StyledText(this, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        text.setFont(JFaceResources.getTextFont());
        text.setText("Select this tab or press F8 to explain the pipeline.");
    }

    /** The legacy driver explains with the query planner; verbosity is shown in the heading only. */
    public void explain(final AggregationQuery query, final ExplainVerbosity verbosity) {
        // Shown at once on the UI thread while the worker runs.
        text.setText("Explaining...");
        new NamedThread(() -> {
            String result;
            try {
                // Works on a copy, so the added stage does not change the query's own pipeline.
                final List<DBObject> pipeline = new LinkedList<>(query.getPipeline());
                // An empty pipeline is explained as a $match with an empty filter, which matches
                // every document.
                if (pipeline.isEmpty()) {
                    pipeline.add(new BasicDBObject("$match", new BasicDBObject()));
                }
                final CommandResult plan = query.getConnection().getDB(query.getDatabase()).getCollection(query.getCollection())
                        .explainAggregate(pipeline, query.getOptions());
                // For example, QUERY_PLANNER on shop.orders gives the heading "// explain
                // (query_planner) of shop.orders" above the plan.
                result = "// explain (" + verbosity.name().toLowerCase() + ") of " + query.getDatabase() + "." + query.getCollection() + "\n"
                        + new BasicDBObject(plan.toMap()).toJson(PRETTY);
            } catch (final RuntimeException e) {
                // Only runtime exceptions are caught; their message is shown in place of the plan.
                result = "Unable to explain the pipeline:\n" + e.getMessage();
            }
            final String shown = result;
            // getDisplay on a disposed widget throws, so the view is checked first.
            if (!isDisposed()) {
                getDisplay().asyncExec(() -> {
                    // Checked again on the UI thread because the widget may be disposed before the
                    // queued task runs.
                    if (!text.isDisposed()) {
                        text.setText(shown);
                    }
                });
            }
        }, "ExplainView::explain").start();
    }

} // ExplainView
