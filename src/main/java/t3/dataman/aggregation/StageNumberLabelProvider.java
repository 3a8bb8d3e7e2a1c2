/*
 * Supplies the pipeline table's number column text: each stage row shows its number, e.g. "2", and
 * its line rows stay blank.
 */
package t3.dataman.aggregation;

class StageNumberLabelProvider extends StageLabelProvider {

    StageNumberLabelProvider(final AggregationComposite ac) {
        super(ac);
    }

    @Override
    public String getText(final Object element) {
        if (element instanceof Stage) {
            final Stage stage = (Stage) element;
            return String.valueOf(stage.getNumber());
        }
        final StageLine line = (StageLine) element;
        return "";
    }

} // StageNumberLabelProvider
