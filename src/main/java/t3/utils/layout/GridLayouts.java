package t3.utils.layout;

import t3.utils.widgets.GridLayoutFactory;

/** Another name of t3.utils.widgets.GridLayoutFactory. */
public class GridLayouts extends GridLayoutFactory {
}
