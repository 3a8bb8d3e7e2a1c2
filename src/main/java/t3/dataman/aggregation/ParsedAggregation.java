/*
 * Holds one aggregate call read from a script: its collection name, its stages in pipeline order,
 * and its options with their keys in script order.
 */
package t3.dataman.aggregation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One aggregate call found in a script. */
class ParsedAggregation {

    String collectionName;
    final List<Stage> stages = new ArrayList<>();
    final Map<String, Object> options = new LinkedHashMap<>();

    @Override
    public String toString() {
        return collectionName + " " + stages.size() + " stages " + options;
    }

} // ParsedAggregation
