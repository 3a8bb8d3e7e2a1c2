package t3.dataman.aggregation;

/** A stage operator offered in the operator combo, with the specification a new stage starts with. */
class OperatorTemplate {

    final AggregationComposite ac;
    final String name;
    final String defaultValue;
    final int minMajorVersion;
    final int minMinorVersion;

    OperatorTemplate(final AggregationComposite ac, final String name, final String defaultValue) {
        this(ac, name, defaultValue, 0, 0);
    }

    OperatorTemplate(final AggregationComposite ac, final String name, final String defaultValue, final int minMajorVersion, final int minMinorVersion) {
        this.ac = ac;
        this.name = name;
        this.defaultValue = defaultValue;
        this.minMajorVersion = minMajorVersion;
        this.minMinorVersion = minMinorVersion;
    }

    boolean isSelectable() {
        return true;
    }

} // OperatorTemplate
