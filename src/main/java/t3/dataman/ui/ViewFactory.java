package t3.dataman.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A one-line strip naming where documents come from: server, database, user and collection, or,
 * made for a panel type, only the kind and name of the tab's collection or view.
 */
public class ViewFactory extends Composite
{
    private final PanelType type;
    private final Label label;
    private String host;
    private String database;
    private String user;
    private String collection;

    ViewFactory(Composite a_parent, PanelType a_type)
    {
        super(a_parent, SWT.NONE);
        type = a_type;
        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 0;
        setLayout(layout);
        label = new Label(this, SWT.NONE);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    /**
     * @return The connection strip of a query bar.
     */
    public static ViewFactory create(Composite a_parent)
    {
        return new ViewFactory(a_parent, null);
    }

    /**
     * @return The strip naming a tab's collection or view.
     */
    public static ViewFactory create(Composite a_parent, PanelType a_type)
    {
        return new ViewFactory(a_parent, a_type);
    }

    public void setHost(String a_host)
    {
        host = a_host;
        showText();
    }

    public void setDatabase(String a_database)
    {
        database = a_database;
        showText();
    }

    public void setUser(String a_user)
    {
        user = a_user;
        showText();
    }

    public void setCollection(String a_collection)
    {
        collection = a_collection;
        showText();
    }

    private void showText()
    {
        StringBuilder text = new StringBuilder();
        if (type != null)
        {
            text.append(type == PanelType.View ? "View (read-only): " : "Collection: ").append(collection == null ? "" : collection);
        }
        else
        {
            append(text, "Server", host);
            append(text, "Database", database);
            append(text, "User", user);
            append(text, "Collection", collection);
        }
        label.setText(text.toString());
    }

    private static void append(StringBuilder a_text, String a_name, String a_value)
    {
        if (a_value != null && !a_value.isEmpty())
        {
            a_text.append(a_text.length() > 0 ? "     " : "").append(a_name).append(": ").append(a_value);
        }
    }
}
