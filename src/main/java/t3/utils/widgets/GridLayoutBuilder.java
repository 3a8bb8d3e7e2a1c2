package t3.utils.widgets;

/** Another name of GridLayoutFactory. */
public class GridLayoutBuilder extends GridLayoutFactory {
}
