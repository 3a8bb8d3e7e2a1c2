package t3.comparison.core;

import java.util.List;

import org.apache.commons.math3.util.Pair;

/**
 * Counts the documents in n:m matches.
 */
public final class MatchCounts {

    private MatchCounts() {
    }


    /**
     * First: source documents with several target matches; second: target documents with several source matches.
     */
    public static Pair<Integer, Integer> count(List<ComparisonResult.MultipleMatch> matches) {
        int sources = 0;
        int targets = 0;
        for (ComparisonResult.MultipleMatch match : matches) {
            if (match.targetDocuments.size() > 1) {
                sources += match.sourceDocuments.size();
            }
            if (match.sourceDocuments.size() > 1) {
                targets += match.targetDocuments.size();
            }
        }
        return new Pair<>(sources, targets);
    }

}
