package t3.dataman.aggregation;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

/** Base of the pipeline table's column providers: stages left out of the pipeline are greyed. */
abstract class StageLabelProvider extends ColumnLabelProvider {

    final AggregationComposite ac;

    StageLabelProvider(final AggregationComposite ac) {
        this.ac = ac;
    }

    @Override
    public Color getForeground(final Object element) {
        final Stage stage = element instanceof Stage ? (Stage) element : ((StageLine) element).stage;
        return stage.isEnabled() ? null : ac.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
    }

}
