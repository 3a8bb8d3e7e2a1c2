/*
 * Keeps the open query panels in the order they were added; duplicates are allowed, and
 * removePanel drops only the first equal entry.
 */
package t3.utils.querybar;

import java.util.ArrayList;
import java.util.List;

/**
 * The query panels that are open.
 */
public class QueryPanelManager
{
    private final List<QueryPanelBase> panels = new ArrayList<>();

    public void addPanel(QueryPanelBase a_panel)
    {
        panels.add(a_panel);
    }

    public void removePanel(QueryPanelBase a_panel)
    {
        panels.remove(a_panel);
    }
}
