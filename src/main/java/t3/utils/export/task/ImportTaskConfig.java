package t3.utils.export.task;

/**
 * What a collection import copies: from a source collection into a target collection.
 */
public class ImportTaskConfig {

    private final ImportTarget target;
    private final ImportSource source;

    public ImportTaskConfig(ImportTarget target, ImportSource source) {
        this.target = target;
        this.source = source;
    }

    public ImportTarget getTarget() {
        return target;
    }

    public ImportSource getSource() {
        return source;
    }
}
