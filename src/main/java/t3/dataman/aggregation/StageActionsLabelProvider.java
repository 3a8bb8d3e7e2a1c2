package t3.dataman.aggregation;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

class StageActionsLabelProvider extends ColumnLabelProvider {

    final AggregationComposite ac;

    StageActionsLabelProvider(final AggregationComposite ac) {
        this.ac = ac;
    }

    @Override
    public String getText(final Object element) {
        if (element instanceof Stage) {
            final Stage stage = (Stage) element;
            return stage.isEnabled() ? "" : "excluded from the pipeline";
        }
        final StageLine line = (StageLine) element;
        return "";
    }

    @Override
    public Color getForeground(final Object element) {
        final Stage stage = element instanceof Stage ? (Stage) element : ((StageLine) element).stage;
        // Stages left out of the pipeline are greyed.
        return stage.isEnabled() ? null : ac.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
    }

} // StageActionsLabelProvider
