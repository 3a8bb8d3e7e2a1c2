package t3.utils.layout;

/** Another name of t3.utils.widgets.GridDataFactory2. */
public class GridDatas extends t3.utils.widgets.GridDataFactory2 {
}
