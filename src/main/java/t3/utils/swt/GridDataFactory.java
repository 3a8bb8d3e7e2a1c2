package t3.utils.swt;

/** Another name of t3.utils.widgets.GridDataFactory2. */
public class GridDataFactory extends t3.utils.widgets.GridDataFactory2 {
}
