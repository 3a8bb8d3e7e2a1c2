package t3.utils.json.assist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;

import t3.utils.json.assist.schema.CollectionSchemaProvider;

/**
 * The names offered while editing a stage: operators, and the field names (also as "$field"
 * paths) sampled from the stage's collection.
 */
public class JsonContentAssist {

    static final List<String> OPERATORS = Arrays.asList(
            "$match", "$group", "$project", "$sort", "$limit", "$skip", "$unwind", "$lookup", "$addFields", "$count", "$facet",
            "$bucket", "$replaceRoot", "$sample", "$sortByCount", "$out",
            "$eq", "$ne", "$gt", "$gte", "$lt", "$lte", "$in", "$nin", "$and", "$or", "$not", "$nor", "$exists", "$type", "$regex",
            "$elemMatch", "$size", "$all", "$expr",
            "$sum", "$avg", "$min", "$max", "$first", "$last", "$push", "$addToSet",
            "$concat", "$substr", "$toLower", "$toUpper", "$cond", "$ifNull", "$add", "$subtract", "$multiply", "$divide", "$mod",
            "$year", "$month", "$dayOfMonth", "$dateToString", "$arrayElemAt", "$filter", "$map");

    private final CollectionSchemaProvider schemaProvider;
    private final Supplier<String> collection;
    private final Supplier<? extends Pair<Integer, ? extends List<?>>> stageContext;

    /**
     * @param stageContext the 0-based index of the edited stage and the list of stages
     */
    public JsonContentAssist(final CollectionSchemaProvider schemaProvider, final String database, final Supplier<String> collection,
            final Supplier<? extends Pair<Integer, ? extends List<?>>> stageContext) {
        this.schemaProvider = schemaProvider;
        this.collection = collection;
        this.stageContext = stageContext;
    }

    public static boolean isNameChar(final char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '.';
    }

    /** The known names starting with prefix; field names only for the first stage, whose input is the collection. */
    public List<String> getProposals(final String prefix) {
        final List<String> names = new ArrayList<>();
        if (stageContext.get().getFirst() <= 0) {
            for (final String field : schemaProvider.getFieldNames(collection.get())) {
                names.add(field);
                names.add("$" + field);
            }
        }
        names.addAll(OPERATORS);
        final List<String> result = new ArrayList<>();
        for (final String name : names) {
            if (name.startsWith(prefix) && !name.equals(prefix) && !result.contains(name)) {
                result.add(name);
            }
        }
        return result;
    }

    /** Drops the sampled field names. */
    public void release() {
        schemaProvider.clear();
    }

} // JsonContentAssist
