package app.utils;

/** Web pages the program links to. */
public final class Links {

    /** Named in the footer of saved aggregation scripts; a reserved name that leads nowhere. */
    public static final String STUDIO_3T_OVERVIEW = "https://querybench.invalid/";

    public static final String AGGREGATION_TUTORIAL = "https://www.mongodb.com/docs/manual/aggregation/";

    /** The reference page of a stage operator is this followed by the operator's name without "$". */
    public static final String AGGREGATION_STAGES = "https://www.mongodb.com/docs/manual/reference/operator/aggregation/";

    /** The operator quick reference: all pipeline stages. */
    public static final String AGGREGATION_PIPELINE_REFERENCE = "https://www.mongodb.com/docs/manual/reference/operator/aggregation-pipeline/";

    private Links() {
    }

}
