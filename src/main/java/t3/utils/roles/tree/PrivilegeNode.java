package t3.utils.roles.tree;

import java.util.ArrayList;
import java.util.List;

import t3.utils.roles.Privilege;

/**
 * A privilege in the privileges tree, with one child per action. The role it belongs to is kept so it can be changed.
 */
public class PrivilegeNode {

    private final Privilege privilege;

    private final String role;

    private final List<ActionNode> children = new ArrayList<>();


    public PrivilegeNode(Privilege privilege, String role) {
        this.privilege = privilege;
        this.role = role;
        for (String action : privilege.actions) {
            children.add(new ActionNode(action));
        }
    }


    public Privilege getPrivilege() {
        return privilege;
    }


    public String getRole() {
        return role;
    }


    public List<ActionNode> getChildren() {
        return children;
    }

}
