package t3.utils.ui;

/**
 * Layout values the wizard pages share: the number of columns of a page's grid.
 */
public class LayoutHelper {

    public final int columns;

    public LayoutHelper(int columns) {
        this.columns = columns;
    }
}
