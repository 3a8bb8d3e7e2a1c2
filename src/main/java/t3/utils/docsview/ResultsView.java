package t3.utils.docsview;

/** A view that shows query results in a result tab. */
public interface ResultsView {
}
