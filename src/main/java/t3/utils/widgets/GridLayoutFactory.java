package t3.utils.widgets;

import org.eclipse.swt.layout.GridLayout;

/**
 * Mutable GridLayout builder with JFace GridLayoutFactory semantics: every builder method
 * changes this factory and returns it. builder, simpleBuilder and defaults are aliases of
 * swtDefaults; columns is numColumns.
 */
public class GridLayoutFactory {

    private final org.eclipse.jface.layout.GridLayoutFactory factory;

    protected GridLayoutFactory() {
        this(org.eclipse.jface.layout.GridLayoutFactory.fillDefaults());
    }

    private GridLayoutFactory(org.eclipse.jface.layout.GridLayoutFactory factory) {
        this.factory = factory;
    }

    /** No margins, default spacing, one column. */
    public static GridLayoutFactory fillDefaults() {
        return new GridLayoutFactory(org.eclipse.jface.layout.GridLayoutFactory.fillDefaults());
    }

    /** The values of new GridLayout(). */
    public static GridLayoutFactory swtDefaults() {
        return new GridLayoutFactory(org.eclipse.jface.layout.GridLayoutFactory.swtDefaults());
    }

    public static GridLayoutFactory defaults() {
        return swtDefaults();
    }

    public static GridLayoutFactory builder() {
        return swtDefaults();
    }

    public static GridLayoutFactory simpleBuilder() {
        return swtDefaults();
    }

    public GridLayoutFactory numColumns(int columns) {
        factory.numColumns(columns);
        return this;
    }

    public GridLayoutFactory columns(int columns) {
        return numColumns(columns);
    }

    public GridLayoutFactory equalWidth(boolean equal) {
        factory.equalWidth(equal);
        return this;
    }

    public GridLayoutFactory margins(int width, int height) {
        factory.margins(width, height);
        return this;
    }

    /** All four margins; marginWidth and marginHeight become 0. */
    public GridLayoutFactory margins(int left, int right, int top, int bottom) {
        factory.margins(0, 0).extendedMargins(left, right, top, bottom);
        return this;
    }

    public GridLayoutFactory extendedMargins(int left, int right, int top, int bottom) {
        factory.extendedMargins(left, right, top, bottom);
        return this;
    }

    /** A negative value keeps that spacing as it is. */
    public GridLayoutFactory spacing(int horizontal, int vertical) {
        GridLayout current = factory.create();
        factory.spacing(horizontal < 0 ? current.horizontalSpacing : horizontal,
                vertical < 0 ? current.verticalSpacing : vertical);
        return this;
    }

    public GridLayout create() {
        return factory.create();
    }
}
