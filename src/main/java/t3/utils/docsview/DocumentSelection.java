package t3.utils.docsview;

import java.util.List;

import com.mongodb.DBObject;

/**
 * The documents selected in a docs view.
 */
public class DocumentSelection
{
    private final List<DBObject> documents;

    public DocumentSelection(List<DBObject> a_documents)
    {
        documents = a_documents;
    }

    public List<DBObject> getDocuments()
    {
        return documents;
    }

    /** Exactly one document can be edited at a time. */
    public boolean canEdit()
    {
        return documents.size() == 1;
    }

    public boolean canView()
    {
        return documents.size() == 1;
    }
}
