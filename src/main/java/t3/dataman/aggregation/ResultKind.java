package t3.dataman.aggregation;

/** Kinds of result tabs, in the order their tabs are placed. */
enum ResultKind {

    QUERY_RESULTS(false), EXPLAIN_RESULTS(true), QUERY_CODE_RESULTS(true);

    private final boolean singleton;

    ResultKind(final boolean singleton) {
        this.singleton = singleton;
    }

    /** Singleton kinds have one tab, without a close button, that is always reused. */
    boolean isSingleton() {
        return singleton;
    }

} // ResultKind
