/*
 * Compares the documents of two MongoDB collections. run reads the source and then the target into
 * one shared map of groups keyed by the JSON of each document's match-field values, then sorts
 * each group into source-only, target-only, multiple matches, identical or differing. Progress
 * goes to the listeners: reading the source covers 0 to 0.4, the target 0.4 to 0.8, and comparing
 * the rest. The volatile cancelled flag lets cancel from another thread stop the read loop or the
 * group loop early, leaving a partial result. An exception is logged, reported as progress and
 * passed to failed, and then the result is finished and returned.
 */
package t3.comparison;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.pmw.tinylog.Logger;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;

import t3.comparison.core.CollectionSpec;
import t3.comparison.core.ComparisonConfig;
import t3.comparison.core.ComparisonResult;
import t3.comparison.core.ComparisonResult.MultipleMatch;

/**
 * Compares two collections: reads both sides (with their filter and projection), matches documents on the match
 * fields and compares the compare fields (all fields when none are given). A run always returns a result; a failure
 * is passed to {@link #failed(Throwable)}. {@link #cancel()} may be called from any thread.
 */
public class ComparisonRunner {

    private final List<ProgressListener> listeners = new ArrayList<>();

    private volatile boolean cancelled;


    public void addProgressListener(ProgressListener listener) {
        listeners.add(listener);
    }


    public void cancel() {
        cancelled = true;
    }


    void progress(double done, String status) {
        for (ProgressListener listener : listeners) {
            listener.progress(done, status);
        }
    }


    /** Called with the error of a failed run, on the thread that runs it. */
    protected void failed(Throwable error) {
    }


    public ComparisonResult run(ComparisonConfig config, MongoClient source, MongoClient target) {
        ComparisonResult result = new ComparisonResult(config);
        try {
            List<String> matchFields = ComparisonConfig.fields(config.getMatchFields());
            // A blank match-field setting falls back to matching on _id.
            if (matchFields.isEmpty()) {
                matchFields.add("_id");
            }
            // An empty list here makes differingFields compare every top-level field of both
            // documents.
            List<String> compareFields = ComparisonConfig.fields(config.getCompareFields());
            // Insertion order is kept, so groups are visited in the order their keys were first
            // read: source keys first, then keys seen only in the target.
            Map<String, MultipleMatch> groups = new LinkedHashMap<>();
            result.setSourceDocumentCount(read(source, config.getSource(), matchFields, groups, true, result));
            result.setTargetDocumentCount(read(target, config.getTarget(), matchFields, groups, false, result));
            progress(0.8, "Comparing documents");
            for (MultipleMatch group : groups.values()) {
                if (cancelled) {
                    break;
                }
                int sources = group.sourceDocuments.size();
                int targets = group.targetDocuments.size();
                // The order of checks matters: a group with no target goes to source-only even
                // with several sources, so multiple matches only hold groups with documents on
                // both sides. Example: 2 source and 0 target gives two source-only documents; 2
                // source and 1 target gives one multiple match.
                if (targets == 0) {
                    result.getSourceOnly().addAll(group.sourceDocuments);
                }
                else if (sources == 0) {
                    result.getTargetOnly().addAll(group.targetDocuments);
                }
                else if (sources > 1 || targets > 1) {
                    result.getMultipleMatches().add(group);
                }
                else if (differingFields(group.sourceDocuments.get(0), group.targetDocuments.get(0), compareFields).isEmpty()) {
                    result.addIdentical();
                }
                else {
                    result.getDiffering().add(new DBObject[] { group.sourceDocuments.get(0), group.targetDocuments.get(0) });
                }
            }
            progress(1, cancelled ? "Cancelled" : "Done");
        }
        catch (Exception e) {
            Logger.warn(e, "Comparison failed");
            progress(1, "Failed: " + e.getMessage());
            failed(e);
        }
        // The flag is read again here, so a cancel that arrives after the loop has ended still
        // marks the result cancelled.
        result.finish(cancelled);
        return result;
    }


    /** Reads one side into the groups by match key; returns the number of documents read. */
    private int read(MongoClient client, CollectionSpec spec, List<String> matchFields, Map<String, MultipleMatch> groups,
                     boolean sourceSide, ComparisonResult result) {
        DBCollection collection = client.getDB(spec.getDatabaseName()).getCollection(spec.getCollectionName());
        // A blank filter matches every document; a blank projection becomes null so find returns
        // whole documents.
        DBObject filter = spec.getFilterQuery().trim().isEmpty() ? new BasicDBObject() : BasicDBObject.parse(spec.getFilterQuery());
        DBObject projection = spec.getProjection().trim().isEmpty() ? null : BasicDBObject.parse(spec.getProjection());
        // At least 1 so the progress share never divides by zero when the filter matches nothing.
        long total = Math.max(1, collection.count(filter));
        int count = 0;
        try (DBCursor cursor = collection.find(filter, projection)) {
            while (cursor.hasNext() && !cancelled) {
                DBObject document = cursor.next();
                // The post-increment reports at counts 1, 1001, 2001 and so on. Example: on the
                // target side, count 1001 of total 2000 gives 0.4 + 0.4 * 1001 / 2000, about 0.60.
                if (count++ % 1000 == 0) {
                    progress((sourceSide ? 0 : 0.4) + 0.4 * count / total,
                        "Reading " + (sourceSide ? "source" : "target") + " documents: " + count + " of " + total);
                }
                BasicDBObject key = new BasicDBObject();
                for (String field : matchFields) {
                    Object value = value(document, field);
                    // A match field that is missing or null gives the document no key, so it is
                    // only counted as missing and takes no part in matching.
                    if (value == null) {
                        key = null;
                        break;
                    }
                    key.append(field, value);
                }
                if (key == null) {
                    result.addMissingMatchField(sourceSide);
                    continue;
                }
                // Equal key JSON means equal match values, so source and target documents with the
                // same values share a group.
                MultipleMatch group = groups.computeIfAbsent(key.toJson(), MultipleMatch::new);
                (sourceSide ? group.sourceDocuments : group.targetDocuments).add(document);
            }
        }
        // Includes documents skipped for a missing match field.
        return count;
    }


    /** The value of a field, following dots into embedded documents; null when missing. */
    public static Object value(DBObject document, String field) {
        Object value = document;
        // Example: field a.b on {a: {b: 1}} gives 1; on {a: 5} the second step finds no DBObject
        // and gives null.
        for (String part : field.split("\\.")) {
            if (!(value instanceof DBObject) || !((DBObject) value).containsField(part)) {
                return null;
            }
            value = ((DBObject) value).get(part);
        }
        return value;
    }


    /** The compared fields whose values differ; every top-level field of both when none are given. */
    public static List<String> differingFields(DBObject source, DBObject target, List<String> compareFields) {
        // Duplicate names are dropped and order is kept; with none given, the union of both
        // documents' keys is used, so a field present on one side only counts as differing.
        Set<String> fields = new LinkedHashSet<>(compareFields);
        if (fields.isEmpty()) {
            fields.addAll(source.keySet());
            fields.addAll(target.keySet());
        }
        List<String> differing = new ArrayList<>();
        for (String field : fields) {
            // A missing field and a field holding null both read as null, so they count as equal.
            if (!Objects.equals(value(source, field), value(target, field))) {
                differing.add(field);
            }
        }
        return differing;
    }


}
