package t3.dataman.aggregation;

import org.eclipse.swt.widgets.Composite;

import com.mongodb.Cursor;

import t3.dataman.ui.AppWindow;
import t3.utils.docsview.results.DocumentsView;
import t3.utils.settings.AppSettings;

/** The documents an aggregation returned; the cursor is closed once its first page is read. */
class AggregationDocumentsView extends DocumentsView {

    final AggregationComposite ac;

    AggregationDocumentsView(final AggregationComposite ac, final Composite parent, final Cursor cursor, final AppWindow context,
            final AppSettings.ResultViewMode mode) {
        super(parent, cursor);
        this.ac = ac;
        if (cursor != null) {
            cursor.close();
        }
    }

} // AggregationDocumentsView
