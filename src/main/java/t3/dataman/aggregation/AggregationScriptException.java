package t3.dataman.aggregation;

/** A script that parses but does not describe a valid aggregation (e.g. a stage that is not a one-field document). */
class AggregationScriptException extends Exception {

    private static final long serialVersionUID = 1L;

    AggregationScriptException(final String message) {
        super(message);
    }

} // AggregationScriptException
