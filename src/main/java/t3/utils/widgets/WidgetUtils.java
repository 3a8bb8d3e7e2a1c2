package t3.utils.widgets;

import org.eclipse.jface.layout.GridLayoutFactory;

import org.eclipse.jface.layout.GridDataFactory;

import java.io.File;

import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Static helpers for controls: tab folders and items, disposal tests, UI-thread runs, DPI
 * scaling, accelerator text and help marks.
 */
public final class WidgetUtils {

    private WidgetUtils() {
    }

    /** True if widget is null or disposed. */
    public static boolean isDisposed(Widget widget) {
        return widget == null || widget.isDisposed();
    }

    public static boolean isNullOrDisposed(Widget widget) {
        return isDisposed(widget);
    }

    /** px scaled from 96 dpi to the screen's dpi. */
    public static int scale(int px) {
        return Math.round(px * Display.getDefault().getDPI().x / 96f);
    }

    /** The accelerator as text, e.g. "Ctrl+Shift+G" (the Mac form on a Mac). */
    public static String formatKeystroke(int accelerator) {
        return SWTKeySupport.convertAcceleratorToKeyStroke(accelerator).format();
    }

    public static String formatAccelerator(int accelerator) {
        return formatKeystroke(accelerator);
    }

    public static void asyncExec(Runnable runnable) {
        Display.getDefault().asyncExec(runnable);
    }

    /** Runs on the UI thread later, unless control is disposed by then. */
    public static void asyncExec(Control control, Runnable runnable) {
        if (isDisposed(control)) {
            return;
        }
        control.getDisplay().asyncExec(() -> {
            if (!isDisposed(control)) {
                runnable.run();
            }
        });
    }

    public static void runAsync(Control control, Runnable runnable) {
        asyncExec(control, runnable);
    }

    /** Asks whether the running query should be cancelled; true means cancel. */
    public static boolean askToCancel(Shell shell) {
        return MessageDialog.openQuestion(shell, "Cancel", "Do you want to cancel the running operation?");
    }

    public static boolean confirmCancelQuery(Shell shell) {
        return askToCancel(shell);
    }

    /** Opens the dialog at path: a directory, or a file's directory with the file name set. */
    public static void setDialogPath(FileDialog dialog, String path) {
        File file = new File(path);
        if (file.isDirectory()) {
            dialog.setFilterPath(file.getPath());
        } else {
            if (file.getParent() != null) {
                dialog.setFilterPath(file.getParent());
            }
            dialog.setFileName(file.getName());
        }
    }

    /** Adds a help mark whose tooltip names the help topic helpKey; nothing for no key. */
    public static void setHelpKey(Composite parent, String helpKey) {
        if (helpKey != null && !helpKey.isEmpty()) {
            addHint(parent, helpKey);
        }
    }

    /** Adds a help mark that shows text as its tooltip. */
    public static void addHelp(Composite parent, String text, int width) {
        addHint(parent, text);
    }

    /** Adds a small "?" mark that shows text as its tooltip (a tool item on a tool bar). */
    public static void addHint(Composite parent, String text) {
        if (parent instanceof ToolBar) {
            ToolItem item = new ToolItem((ToolBar) parent, SWT.PUSH);
            item.setText("?");
            item.setToolTipText(text);
        } else {
            Label label = new Label(parent, SWT.NONE);
            label.setText("?");
            label.setToolTipText(text);
        }
    }

    /** An empty separator of the given width. */
    public static void addSpacer(ToolBar toolBar, int width) {
        ToolItem spacer = new ToolItem(toolBar, SWT.SEPARATOR);
        spacer.setWidth(width);
    }

    /** Gives the label a "Copy" context menu that copies its text. */
    public static void makeCopyable(Label label) {
        Menu menu = new Menu(label);
        MenuItem copy = new MenuItem(menu, SWT.PUSH);
        copy.setText("Copy");
        copy.addListener(SWT.Selection, e -> {
            Clipboard clipboard = new Clipboard(label.getDisplay());
            if (!label.getText().isEmpty()) {
                clipboard.setContents(new Object[] {label.getText()}, new Transfer[] {TextTransfer.getInstance()});
            }
            clipboard.dispose();
        });
        label.setMenu(menu);
    }

    public static CTabFolder createTabFolder(Composite parent) {
        CTabFolder folder = new CTabFolder(parent, SWT.BORDER | SWT.FLAT);
        folder.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        return folder;
    }

    public static CTabItem createTabItem(CTabFolder folder, int style) {
        return new CTabItem(folder, style);
    }

    public static CTabItem createTabItem(CTabFolder folder, int style, int index) {
        return new CTabItem(folder, style, Math.min(index, folder.getItemCount()));
    }

    /** The tab item whose control is or contains control, or null. */
    public static CTabItem getTabItem(Control control) {
        for (Control c = control; c != null; c = c.getParent()) {
            if (c.getParent() instanceof CTabFolder) {
                for (CTabItem item : ((CTabFolder) c.getParent()).getItems()) {
                    if (item.getControl() == c) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /** Disposes every tab that has a close button. */
    public static void closeClosableTabs(CTabFolder folder) {
        for (CTabItem item : folder.getItems()) {
            if (item.getShowClose()) {
                item.dispose();
            }
        }
    }

    /** Lays out and redraws the tab row after tabs were added or removed. */
    public static void refreshTabs(CTabFolder folder) {
        folder.layout(true);
        folder.redraw();
    }

    public static Button createCheckbox(Composite parent) {
        return new Button(parent, SWT.CHECK);
    }

    /** A "Please wait..." page for a tab of folder, with a Cancel button that runs onCancel. */
    public static Composite createWaitComposite(CTabFolder folder, boolean cancellable, Runnable onCancel) {
        Composite composite = new Composite(folder, SWT.NONE);
        composite.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());
        Label label = new Label(composite, SWT.NONE);
        label.setText("Please wait...");
        label.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).create());
        if (cancellable) {
            Button cancel = new Button(composite, SWT.PUSH);
            cancel.setText("Cancel");
            cancel.addListener(SWT.Selection, e -> onCancel.run());
        }
        return composite;
    }

    /** The first control of type found depth-first from root (root included), or null. */
    public static <T> T findChild(Control root, Class<T> type) {
        if (root == null) {
            return null;
        }
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof Composite) {
            for (Control child : ((Composite) root).getChildren()) {
                T found = findChild(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Puts the caret at the 1-based line and column, within the text, and shows it. */
    public static void moveCaret(int line, int col, StyledText text) {
        int lineIndex = Math.max(0, Math.min(line - 1, text.getLineCount() - 1));
        int lineStart = text.getOffsetAtLine(lineIndex);
        int lineLength = text.getLine(lineIndex).length();
        text.setCaretOffset(lineStart + Math.max(0, Math.min(col - 1, lineLength)));
        text.showSelection();
    }
}
