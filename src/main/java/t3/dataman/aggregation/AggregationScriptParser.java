package t3.dataman.aggregation;

import java.util.ArrayList;
import java.util.List;

/** Reads aggregation scripts; syntax errors are collected, with their line and column, instead of thrown. */
abstract class AggregationScriptParser {

    final List<String> syntaxErrors = new ArrayList<>();

    abstract void parse();

    List<String> getSyntaxErrors() {
        return syntaxErrors;
    }

} // AggregationScriptParser
