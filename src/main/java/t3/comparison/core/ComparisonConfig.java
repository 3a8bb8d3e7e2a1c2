package t3.comparison.core;

import java.util.ArrayList;
import java.util.List;

/**
 * What to compare: a source and a target collection, the fields documents are matched on and the fields compared
 * (comma separated; no compare fields means every field).
 */
public class ComparisonConfig {

    private final CollectionSpec source;

    private final CollectionSpec target;

    private String matchFields = "_id";

    private String compareFields = "";


    public ComparisonConfig(CollectionSpec source, CollectionSpec target) {
        this.source = source;
        this.target = target;
    }


    public ComparisonConfig copy() {
        ComparisonConfig copy = new ComparisonConfig(source.copy(), target.copy());
        copy.matchFields = matchFields;
        copy.compareFields = compareFields;
        return copy;
    }


    public CollectionSpec getSource() {
        return source;
    }


    public CollectionSpec getTarget() {
        return target;
    }


    public String getMatchFields() {
        return matchFields;
    }


    public void setMatchFields(String matchFields) {
        this.matchFields = matchFields;
    }


    public String getCompareFields() {
        return compareFields;
    }


    public void setCompareFields(String compareFields) {
        this.compareFields = compareFields;
    }


    /** Splits a comma-separated field list. */
    public static List<String> fields(String list) {
        List<String> fields = new ArrayList<>();
        for (String field : list.split(",")) {
            if (!field.trim().isEmpty()) {
                fields.add(field.trim());
            }
        }
        return fields;
    }

}
