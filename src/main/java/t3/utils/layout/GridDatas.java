package t3.utils.layout;

import t3.utils.widgets.GridDataFactory2;

/** Another name of t3.utils.widgets.GridDataFactory2. */
public class GridDatas extends GridDataFactory2 {
}
