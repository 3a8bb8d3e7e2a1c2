package t3.utils.roles.tree;

/**
 * An action of a privilege in the privileges tree.
 */
public class ActionNode {

    private final String name;


    public ActionNode(String name) {
        this.name = name;
    }


    public String getName() {
        return name;
    }

}
