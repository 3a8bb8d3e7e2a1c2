package t3.comparison.core;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import com.mongodb.DBObject;

/**
 * The outcome of a comparison run: counts, the documents that differ or have no match, and the n:m matches. A failed
 * or cancelled run keeps what it had and says so.
 */
public class ComparisonResult {

    /** Documents of both sides that share one match key, when either side has several. */
    public static class MultipleMatch {

        public final String key;

        public final List<DBObject> sourceDocuments = new ArrayList<>();

        public final List<DBObject> targetDocuments = new ArrayList<>();


        public MultipleMatch(String key) {
            this.key = key;
        }
    }

    final ComparisonConfig config;

    Instant startTime;

    Instant endTime;

    boolean cancelled;

    int sourceDocumentCount;

    int targetDocumentCount;

    int identicalCount;

    int sourceMissingMatchFieldsCount;

    int targetMissingMatchFieldsCount;

    /** Matched pairs that differ in a compared field: { source, target }. */
    final List<DBObject[]> differing = new ArrayList<>();

    final List<DBObject> sourceOnly = new ArrayList<>();

    final List<DBObject> targetOnly = new ArrayList<>();

    final List<MultipleMatch> multipleMatches = new ArrayList<>();


    public ComparisonResult(ComparisonConfig config) {
        this.config = config;
        this.startTime = Instant.now();
    }


    public void setSourceDocumentCount(int count) {
        sourceDocumentCount = count;
    }


    public void setTargetDocumentCount(int count) {
        targetDocumentCount = count;
    }


    public void addIdentical() {
        identicalCount++;
    }


    public void addMissingMatchField(boolean sourceSide) {
        if (sourceSide) {
            sourceMissingMatchFieldsCount++;
        }
        else {
            targetMissingMatchFieldsCount++;
        }
    }


    /** Ends the run: sets the end time and whether it was cancelled. */
    public void finish(boolean cancelled) {
        this.endTime = Instant.now();
        this.cancelled = cancelled;
    }


    public ComparisonConfig getConfig() {
        return config;
    }


    public Instant getStartTime() {
        return startTime;
    }


    public Instant getEndTime() {
        return endTime;
    }


    public boolean isCancelled() {
        return cancelled;
    }


    public int getSourceDocumentCount() {
        return sourceDocumentCount;
    }


    public int getTargetDocumentCount() {
        return targetDocumentCount;
    }


    public int getIdenticalCount() {
        return identicalCount;
    }


    public int getSourceMissingMatchFieldsCount() {
        return sourceMissingMatchFieldsCount;
    }


    public int getTargetMissingMatchFieldsCount() {
        return targetMissingMatchFieldsCount;
    }


    public List<DBObject[]> getDiffering() {
        return differing;
    }


    public List<DBObject> getSourceOnly() {
        return sourceOnly;
    }


    public List<DBObject> getTargetOnly() {
        return targetOnly;
    }


    public List<MultipleMatch> getMultipleMatches() {
        return multipleMatches;
    }


    /** The columns of the differences list: the match fields. */
    public List<String> getHeaders() {
        return ComparisonConfig.fields(config.getMatchFields());
    }

}
