package app.utils.gui;

import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;

import org.eclipse.jface.layout.GridDataFactory;

/**
 * Creates controls in the program's usual styles. The constants create one kind of control
 * each (the caller casts the result); the static methods make layouts and popup shells. The
 * t3.utils.widgets and t3.utils.swt names of this class point here.
 */
public class WidgetFactory {

    public static final WidgetFactory TEXT = new WidgetFactory(p -> new Text(p, SWT.BORDER | SWT.SINGLE));
    public static final WidgetFactory COMBO = new WidgetFactory(p -> new Combo(p, SWT.BORDER | SWT.DROP_DOWN));
    public static final WidgetFactory TREE = new WidgetFactory(p -> new Tree(p, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL));
    public static final WidgetFactory TABLE = new WidgetFactory(p -> new Table(p, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL));
    public static final WidgetFactory MULTI_SELECT_TREE = new WidgetFactory(p -> new Tree(p, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL));
    public static final WidgetFactory SINGLE_SELECT_TREE = TREE;

    private final Function<Composite, Control> creator;

    private WidgetFactory(Function<Composite, Control> creator) {
        this.creator = creator;
    }

    public Control create(Composite parent) {
        return creator.apply(parent);
    }

    /** A GridLayout of cols columns without margins. */
    public static GridLayout gridLayout(int cols) {
        GridLayout layout = new GridLayout(cols, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        return layout;
    }

    public static GridLayout createGridLayout(int cols) {
        return gridLayout(cols);
    }

    /**
     * A tooltip-like shell (info colours, one-column GridLayout) of width x height at location.
     * With trim it gets a title and a border; with takeFocus it is not a no-focus tool shell.
     */
    public static Shell createPopupShell(Shell parent, String title, int width, int height, boolean trim, Point location, boolean takeFocus) {
        int style = (trim ? SWT.TITLE | SWT.CLOSE | SWT.BORDER : SWT.NO_TRIM) | SWT.ON_TOP | SWT.TOOL
                | (takeFocus ? SWT.NONE : SWT.NO_FOCUS);
        Shell shell = new Shell(parent, style);
        shell.setText(title);
        shell.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 4;
        layout.marginHeight = 4;
        shell.setLayout(layout);
        shell.setBounds(location.x, location.y, width, height);
        return shell;
    }

    /** A wrapping label in the info colours that fills its grid cell. */
    public static Label createLabel(Composite parent) {
        Label label = new Label(parent, SWT.WRAP);
        label.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        label.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
        label.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        return label;
    }

    /** Moves shell to anchor + (dx, dy), kept inside the monitor that holds the anchor. */
    public static void placeShell(Shell shell, Point anchor, int dx, int dy) {
        Rectangle area = shell.getDisplay().getPrimaryMonitor().getClientArea();
        for (Monitor monitor : shell.getDisplay().getMonitors()) {
            if (monitor.getBounds().contains(anchor)) {
                area = monitor.getClientArea();
            }
        }
        Point size = shell.getSize();
        int x = Math.max(area.x, Math.min(anchor.x + dx, area.x + area.width - size.x));
        int y = Math.max(area.y, Math.min(anchor.y + dy, area.y + area.height - size.y));
        shell.setLocation(x, y);
    }

    /**
     * A popup with text, below anchor, that closes when it loses focus. It is returned hidden:
     * the caller shows and focuses it.
     */
    public static Shell createHelpPopup(Shell parent, String text, int width, int height, ToolBar anchor) {
        Point location = anchor.toDisplay(0, anchor.getSize().y);
        Shell shell = createPopupShell(parent, "", width, height, false, location, true);
        Label label = createLabel(shell);
        label.setText(text);
        Point size = shell.computeSize(width, SWT.DEFAULT);
        shell.setSize(width, Math.min(size.y, height));
        placeShell(shell, location, 0, 0);
        shell.addListener(SWT.Deactivate, e -> shell.dispose());
        label.addListener(SWT.MouseDown, e -> shell.dispose());
        return shell;
    }
}
