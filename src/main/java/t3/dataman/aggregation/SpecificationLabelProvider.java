/*
 * Supplies the specification column's text: a stage row shows its specification, and each line row
 * shows its own text.
 */
package t3.dataman.aggregation;

class SpecificationLabelProvider extends StageLabelProvider {

    SpecificationLabelProvider(final AggregationComposite ac) {
        super(ac);
    }

    @Override
    public String getText(final Object element) {
        if (element instanceof Stage) {
            final Stage stage = (Stage) element;
            // A multi-line stage shows only its first line, trimmed, plus " ..."; e.g. "  {\n a:
            // 1\n}" gives "{ ...".
            return stage.getLines().size() == 1 ? stage.getSpecification() : stage.getLines().get(0).text.trim() + " ...";
        }
        final StageLine line = (StageLine) element;
        return line.text;
    }

} // SpecificationLabelProvider
