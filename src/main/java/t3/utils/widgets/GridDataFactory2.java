package t3.utils.widgets;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.layout.GridData;

/**
 * Mutable GridData builder over JFace GridDataFactory: every builder method changes this
 * factory and returns it. The other factory names of the tree (fill, defaults, builder...) are
 * aliases of fillDefaults or swtDefaults.
 */
public class GridDataFactory2 {

    private final GridDataFactory factory;

    protected GridDataFactory2() {
        this(GridDataFactory.fillDefaults());
    }

    private GridDataFactory2(GridDataFactory factory) {
        this.factory = factory;
    }

    /** FILL/FILL, no grab, span 1x1. */
    public static GridDataFactory2 fillDefaults() {
        return new GridDataFactory2(GridDataFactory.fillDefaults());
    }

    /** The values of new GridData(): BEGINNING/CENTER. */
    public static GridDataFactory2 swtDefaults() {
        return new GridDataFactory2(GridDataFactory.swtDefaults());
    }

    public static GridDataFactory2 fill() {
        return fillDefaults();
    }

    public static GridDataFactory2 fillBuilder() {
        return fillDefaults();
    }

    public static GridDataFactory2 defaults() {
        return swtDefaults();
    }

    public static GridDataFactory2 builder() {
        return swtDefaults();
    }

    public static GridDataFactory2 separatorDefaults() {
        return fillDefaults();
    }

    public static GridDataFactory2 toolBarDefaults() {
        return fillDefaults();
    }

    public GridDataFactory2 align(int horizontal, int vertical) {
        factory.align(horizontal, vertical);
        return this;
    }

    public GridDataFactory2 grab(boolean horizontal, boolean vertical) {
        factory.grab(horizontal, vertical);
        return this;
    }

    public GridDataFactory2 span(int horizontal, int vertical) {
        factory.span(horizontal, vertical);
        return this;
    }

    public GridDataFactory2 hint(int width, int height) {
        factory.hint(width, height);
        return this;
    }

    public GridDataFactory2 indent(int horizontal, int vertical) {
        factory.indent(horizontal, vertical);
        return this;
    }

    public GridDataFactory2 minSize(int width, int height) {
        factory.minSize(width, height);
        return this;
    }

    public GridDataFactory2 exclude(boolean exclude) {
        factory.exclude(exclude);
        return this;
    }

    public GridData create() {
        return factory.create();
    }
}
