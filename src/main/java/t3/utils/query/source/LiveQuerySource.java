package t3.utils.query.source;

import app.utils.QuerySource;

/**
 * The query a documents tab currently shows.
 */
public class LiveQuerySource extends QuerySource
{
    public LiveQuerySource(QuerySpec a_query)
    {
        super(a_query);
    }

    public void setSkipAndLimit(int a_skip, int a_limit)
    {
        getQuery().withSkip(a_skip).withLimit(a_limit);
    }

    private java.util.function.Supplier<java.util.List> selection = java.util.Collections::emptyList;

    /** Where an export finds the documents selected in the tab. */
    public void setSelectionSupplier(java.util.function.Supplier<java.util.List> a_selection)
    {
        selection = a_selection;
    }

    public java.util.List getSelection()
    {
        return selection.get();
    }

    public String getNamespace()
    {
        return getDatabase() + "." + getCollection();
    }
}
