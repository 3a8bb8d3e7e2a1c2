package t3.dataman.gui.results;

/** States a result tab can show in its status line. */
public enum ResultStatus {
    RESULTS_OUT_OF_DATE
}
