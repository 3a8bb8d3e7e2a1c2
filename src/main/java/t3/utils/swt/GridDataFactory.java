package t3.utils.swt;

import t3.utils.widgets.GridDataFactory2;

/** Another name of t3.utils.widgets.GridDataFactory2. */
public class GridDataFactory extends GridDataFactory2 {
}
