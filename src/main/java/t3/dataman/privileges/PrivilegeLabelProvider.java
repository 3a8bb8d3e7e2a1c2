/*
 * Gives the privilege tree viewer a label and a 16x16 icon for each row. A privilege node shows
 * its privilege's short string, and an action node shows its name. Each icon is loaded by its
 * classpath path, and the two node types use different icons.
 */
package t3.dataman.privileges;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import app.utils.gui.Icons;
import t3.utils.roles.tree.ActionNode;
import t3.utils.roles.tree.PrivilegeNode;

/**
 * Defines the labels for the tree viewer.
 */
public class PrivilegeLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        if (element instanceof PrivilegeNode) {
            PrivilegeNode node = (PrivilegeNode) element;
            return (node.getPrivilege().toShortString());
        }

        if (element instanceof ActionNode) {
            ActionNode node = (ActionNode) element;
            return node.getName();
        }

        // Any other element uses the inherited column label provider text, and getImage falls back
        // the same way.
        return super.getText(element);
    }


    @Override
    public Image getImage(Object element) {
        if (element instanceof PrivilegeNode) {
            return Icons.getImage("/t3/utils/fc/roles/16x16/set_security_question.png");
        }

        if (element instanceof ActionNode) {
            return Icons.getImage("/t3/utils/fc/roles/16x16/bullet_lightning_3t.png");
        }

        return super.getImage(element);
    }

}
