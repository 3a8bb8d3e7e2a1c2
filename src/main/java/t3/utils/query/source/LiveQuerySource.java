package t3.utils.query.source;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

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

    private Supplier<List> selection = Collections::emptyList;

    /** Where an export finds the documents selected in the tab. */
    public void setSelectionSupplier(Supplier<List> a_selection)
    {
        selection = a_selection;
    }

    public List getSelection()
    {
        return selection.get();
    }

    public String getNamespace()
    {
        return getDatabase() + "." + getCollection();
    }
}
