/*
 * Collects a result tab's title, kind and placeholder flag through chained setters that each
 * return this builder, then hands them to a new ResultSpec in build.
 */
package t3.dataman.aggregation;

public class ResultSpecBuilder {

    private String title;
    /**
     * Stays QUERY_RESULTS, a kind with many closable tabs, unless kind is called.
     */
    private ResultKind kind = ResultKind.QUERY_RESULTS;
    private boolean placeholder;

    ResultSpecBuilder title(final String title) {
        this.title = title;
        return this;
    }

    ResultSpecBuilder kind(final ResultKind kind) {
        this.kind = kind;
        return this;
    }

    ResultSpecBuilder placeholder(final boolean placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    ResultSpec build() {
        return new ResultSpec(title, kind, placeholder);
    }

} // ResultSpecBuilder
