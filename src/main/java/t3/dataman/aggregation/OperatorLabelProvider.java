/*
 * Labels the operator column: a Stage shows its operator, and any other element is cast to
 * StageLine and gets an empty label.
 */
package t3.dataman.aggregation;

class OperatorLabelProvider extends StageLabelProvider {

    OperatorLabelProvider(final AggregationComposite ac) {
        super(ac);
    }

    @Override
    public String getText(final Object element) {
        if (element instanceof Stage) {
            final Stage stage = (Stage) element;
            return stage.getOperator();
        }
        final StageLine line = (StageLine) element;
        return "";
    }

} // OperatorLabelProvider
