/*
 * Holds one replaceable root GroupField. getRootAsList wraps the root in a new one-element list on
 * every call, and that list still holds a null entry when the root is null.
 */
package t3.utils.document;

import java.util.ArrayList;
import java.util.List;

public class RootHolder
{
    private GroupField rootField;


    public RootHolder(GroupField a_rootField)
    {
        rootField = a_rootField;
    }


    public GroupField getRootField()
    {
        return rootField;
    }


    public void setRootField(GroupField a_rootField)
    {
        rootField = a_rootField;
    }


    public List getRootAsList()
    {
        ArrayList list = new ArrayList();
        list.add(rootField);

        return list;
    }
}
