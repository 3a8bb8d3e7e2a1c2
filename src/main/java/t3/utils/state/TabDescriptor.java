package t3.utils.state;

import java.util.Map;

/**
 * Saved state of a tab: its values, its type, and the way to build the tab again.
 */
public abstract class TabDescriptor extends State
{
    public TabDescriptor()
    {
        super();
    }

    public TabDescriptor(Map a_values)
    {
        super(a_values);
    }

    public int getKind()
    {
        return 0;
    }

    public abstract String getType();

    /**
     * Builds the tab from this state. The caller initializes it.
     */
    public abstract StatefulTab createTab(TabParameters a_params);
}
