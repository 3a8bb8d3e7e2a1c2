package t3.dataman.aggregation;

/** What a result tab shows: its title, kind, and whether it only holds the place of a result. */
class ResultSpec {

    final String title;
    final ResultKind kind;
    final boolean placeholder;

    ResultSpec(final String title, final ResultKind kind, final boolean placeholder) {
        this.title = title;
        this.kind = kind;
        this.placeholder = placeholder;
    }

    static ResultSpecBuilder builder() {
        return new ResultSpecBuilder();
    }

    String getTitle() {
        return title;
    }

    ResultKind getKind() {
        return kind;
    }

    boolean isPlaceholder() {
        return placeholder;
    }

} // ResultSpec
