/*
 * Turns an aggregation query into mongo shell text and shows it in a read-only, scrollable
 * StyledText. The layout data must be set before createControls builds the widget. setQuery stores
 * the query and can rebuild the text at once. regenerateCode and updateView are separate steps, so
 * the cached code string can be built without the widget and reaches it only through updateView.
 */
package t3.dataman.gui.querycode;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

import com.mongodb.AggregationOptions;
import com.mongodb.BasicDBObject;

import app.utils.JsonWriteMode;
import app.utils.StringEscaper;
import t3.utils.json.shell.writer.ShellJsonWriter;
import t3.utils.query.aggregation.AggregationQuery;

/** The Query Code tab: the current aggregation written as mongo shell code, read-only and copyable. */
public class QueryCodeComposite extends Composite {

    /**
     * Applied to the code widget in createControls, so it has to be set before that call.
     */
    private GridData editorLayoutData;
    private StyledText codeText;
    private AggregationQuery query;
    /**
     * The last generated shell text; it is empty until a query is set and regenerated, and empty
     * again after regenerating with no query.
     */
    private String code = "";

    public QueryCodeComposite(final Composite parent, final int style) {
        super(parent, style);
    }

    public void setEditorLayoutData(final GridData layoutData) {
        editorLayoutData = layoutData;
    }

    public void createControls() {
        codeText = new StyledText(this, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        codeText.setFont(JFaceResources.getTextFont());
        codeText.setLayoutData(editorLayoutData);
    }

    /** @param regenerate whether the code is rebuilt at once */
    public void setQuery(final AggregationQuery query, final boolean regenerate) {
        this.query = query;
        if (regenerate) {
            regenerateCode();
        }
    }

    public void regenerateCode() {
        if (query == null) {
            code = "";
            return;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("db.getCollection(\"").append(StringEscaper.escape(query.getCollection())).append("\").aggregate(\n");
        ShellJsonWriter.getInstance().write(query.getPipeline(), sb, JsonWriteMode.FIELD_VALUE_ONLY);
        final BasicDBObject options = new BasicDBObject();
        final AggregationOptions aggregationOptions = query.getOptions();
        // allowDiskUse is written only when it is exactly TRUE; null and false both leave it out.
        if (aggregationOptions != null && Boolean.TRUE.equals(aggregationOptions.getAllowDiskUse())) {
            options.put("allowDiskUse", true);
        }
        if (aggregationOptions != null && aggregationOptions.getCollation() != null) {
            // The collation is turned into JSON and parsed back into a BasicDBObject so the shell
            // writer can print it the same way as the pipeline.
            options.put("collation", BasicDBObject.parse(aggregationOptions.getCollation().asDocument().toJson()));
        }
        // With neither option set, aggregate gets only the pipeline argument; otherwise the
        // options document follows it as a second argument after a comma and newline.
        if (!options.isEmpty()) {
            sb.append(",\n");
            ShellJsonWriter.getInstance().write(options, sb, JsonWriteMode.FIELD_VALUE_ONLY);
        }
        sb.append("\n);\n");
        code = sb.toString();
    }

    /** Shows the code last generated. */
    public void updateView() {
        // Skips setText when the widget already holds this text, so a repeated call keeps the
        // current caret and selection; a widget not yet created or already disposed is left alone.
        if (codeText != null && !codeText.isDisposed() && !codeText.getText().equals(code)) {
            codeText.setText(code);
        }
    }

} // QueryCodeComposite
