package t3.utils.swt;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;

/**
 * The tab folder panel under the name the MongoDB tools settings use; its root is the folder.
 */
public class TabHost extends TabFolderPanel {

    public TabHost(Composite parent) {
        super(parent);
    }

    public CTabFolder getRoot() {
        return getFolder();
    }
}
