package t3.comparison.ui.model;

import t3.comparison.core.CollectionSpec;
import t3.comparison.core.ComparisonConfig;

/**
 * An entry of the comparison list: a source collection paired with a target collection, and its configuration.
 */
public class ComparisonEntry {

    private final ComparisonConfig config;


    public ComparisonEntry(CollectionSpec source, CollectionSpec target) {
        this.config = new ComparisonConfig(source, target);
    }


    public ComparisonConfig getConfig() {
        return config;
    }


    public CollectionSpec getSource() {
        return config.getSource();
    }


    public CollectionSpec getTarget() {
        return config.getTarget();
    }


    /** An entry can be configured once it names a target collection. */
    public boolean isConfigurable() {
        return !getTarget().getCollectionName().isEmpty();
    }


    public String getName() {
        return getSource().getDatabaseName() + "." + getSource().getCollectionName() + " \u2192 "
            + getTarget().getDatabaseName() + "." + getTarget().getCollectionName();
    }

}
