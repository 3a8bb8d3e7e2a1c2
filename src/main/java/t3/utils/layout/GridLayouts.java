package t3.utils.layout;

/** Another name of t3.utils.widgets.GridLayoutFactory. */
public class GridLayouts extends t3.utils.widgets.GridLayoutFactory {
}
