/*
 * Supplies the pipeline table's actions column text: an excluded stage shows "excluded from the
 * pipeline", while enabled stages and all line rows show nothing.
 */
package t3.dataman.aggregation;

class StageActionsLabelProvider extends StageLabelProvider {

    StageActionsLabelProvider(final AggregationComposite ac) {
        super(ac);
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

} // StageActionsLabelProvider
