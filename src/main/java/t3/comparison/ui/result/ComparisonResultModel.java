/*
 * Holds one run's result and flattens it into difference rows: differing pairs first, then
 * source-only and then target-only documents, the order in which the differences list shows them.
 */
package t3.comparison.ui.result;

import java.util.ArrayList;
import java.util.List;

import com.mongodb.DBObject;

import t3.comparison.ComparisonRunner;
import t3.comparison.core.ComparisonConfig;
import t3.comparison.core.ComparisonResult;
import t3.comparison.ui.model.DifferenceRow;
import t3.utils.document.DiffState;

/**
 * The result of a run as the results tab shows it: {@link #analyze()} turns the differing and unmatched documents into
 * the rows of the differences list.
 */
public class ComparisonResultModel {

    private final ComparisonResult result;

    private final List<DifferenceRow> rows = new ArrayList<>();


    public ComparisonResultModel(ComparisonResult result) {
        this.result = result;
    }


    /**
     * Each call appends to rows without clearing them, so it is meant to run once per model; until
     * it runs, getDifferenceRows is empty.
     */
    public void analyze() {
        List<String> compareFields = ComparisonConfig.fields(result.getConfig().getCompareFields());
        for (DBObject[] pair : result.getDiffering()) {
            // pair[0] is the source document and pair[1] the target; only these rows list
            // differing fields.
            rows.add(new DifferenceRow(DiffState.DIFFERING, pair[0], pair[1], ComparisonRunner.differingFields(pair[0], pair[1], compareFields)));
        }
        for (DBObject document : result.getSourceOnly()) {
            // Unmatched documents get an empty field list, so their Differing fields column stays
            // blank.
            rows.add(new DifferenceRow(DiffState.SOURCE_ONLY, document, null, new ArrayList<>()));
        }
        for (DBObject document : result.getTargetOnly()) {
            rows.add(new DifferenceRow(DiffState.TARGET_ONLY, null, document, new ArrayList<>()));
        }
    }


    public ComparisonResult getResult() {
        return result;
    }


    public List<DBObject[]> getDifferences() {
        return result.getDiffering();
    }


    public List<DBObject> getMissingInTarget() {
        return result.getSourceOnly();
    }


    public List<DBObject> getMissingInSource() {
        return result.getTargetOnly();
    }


    /**
     * Returns the live list, not a copy.
     */
    public List<DifferenceRow> getDifferenceRows() {
        return rows;
    }

}
