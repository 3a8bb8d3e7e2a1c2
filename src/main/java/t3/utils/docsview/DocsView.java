/*
 * Displays MongoDB documents in a three-column tree (key, value, type) and searches them through a
 * FindBar it hosts. setDocuments turns each DBObject into a GroupField root in roots, kept in the
 * same order as documents, and getSelection uses that shared index to map a selected field back to
 * its document. The find bar calls back into countMatches and selectMatch, which walk the visible
 * fields and keep the hits in matches between calls. Selection changes go out to
 * DocsViewListeners; the enable flags are only stored here, and a few can be read back.
 */
package t3.utils.docsview;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeColumn;

import com.mongodb.DBObject;

import app.utils.gui.FindBar;
import app.utils.gui.FindBarHost;
import t3.utils.connman.ServerConnection;
import t3.utils.document.DocumentField;
import t3.utils.document.GroupField;
import t3.utils.json.shell.writer.ShellJsonWriter;
import t3.utils.widgets.DocsViewListener;

/**
 * Shows documents as a tree of fields with their values and types, with a find bar below.
 */
public class DocsView extends Composite implements FindBarHost
{
    /**
     * Looked up by the ordinal of a field's type in FieldLabelProvider, so the entries follow the
     * order of that enum's constants; an ordinal past the last entry throws.
     */
    private static final String[] TYPE_NAMES = {"Object", "Array", "String", "Int32", "Int64", "Double", "Decimal128",
            "Boolean", "Date", "ObjectId", "Regex", "Timestamp", "Binary", "Null", "MinKey", "MaxKey", "Other"};

    /**
     * Where the documents came from, as set by setSource; the view's own methods only store and
     * return it.
     */
    private ServerConnection connection;
    private String database;
    private String collectionName;

    private final TreeViewer treeViewer;
    private final FindBar findBar;
    private final List<DocsViewListener> listeners = new ArrayList<>();

    /**
     * Copy of the list given to setDocuments; roots.get(i) is the field tree built from
     * documents.get(i).
     */
    private List<DBObject> documents = new ArrayList<>();
    private final List<GroupField> roots = new ArrayList<>();
    /**
     * Filled by countMatches in depth-first order (document by document, each field before its
     * children) and read by selectMatch with indexes the find bar supplies.
     */
    private final List<DocumentField> matches = new ArrayList<>();
    private boolean noMatchState;

    private boolean cutFieldEnabled = true;
    private boolean cutValueEnabled = true;
    private boolean deleteFieldEnabled = true;
    private boolean deleteValueEnabled = true;
    private boolean editValueEnabled = true;
    private boolean convertFieldToNumberEnabled = true;
    private boolean convertToInt32Enabled = true;
    private boolean convertToInt64Enabled = true;
    private boolean deleteArrayElementEnabled = true;
    private boolean convertToObjectIdEnabled = true;
    private boolean convertToRegexEnabled = true;
    private boolean deleteKeyEnabled = true;
    private boolean newEmptyDocumentEnabled = true;
    private boolean newDocumentCopyEnabled = true;
    private boolean addFieldEnabled = true;

    public DocsView(Composite a_parent, int a_style)
    {
        super(a_parent, a_style);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);

        treeViewer = new TreeViewer(this, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        treeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        treeViewer.getTree().setHeaderVisible(true);
        treeViewer.getTree().setLinesVisible(true);
        String[] titles = {"Key", "Value", "Type"};
        int[] widths = {260, 420, 110};
        for (int i = 0; i < titles.length; i++)
        {
            TreeColumn column = new TreeColumn(treeViewer.getTree(), SWT.LEFT);
            column.setText(titles[i]);
            column.setWidth(widths[i]);
        }
        treeViewer.setContentProvider(new FieldContentProvider());
        treeViewer.setLabelProvider(new FieldLabelProvider());
        // The viewer keeps a reference to this same roots list, so setDocuments refills it in
        // place and calls refresh instead of setting new input.
        treeViewer.setInput(roots);
        treeViewer.addSelectionChangedListener(e -> fireFieldSelected());

        // Created after the tree, so the one-column grid places the find bar below it.
        findBar = new FindBar(this, SWT.NONE, this);
    }

    public void setSource(ServerConnection a_connection, String a_database, String a_collectionName)
    {
        connection = a_connection;
        database = a_database;
        collectionName = a_collectionName;
    }

    public ServerConnection getConnection()
    {
        return connection;
    }

    public String getDatabase()
    {
        return database;
    }

    public String getCollectionName()
    {
        return collectionName;
    }

    /**
     * Shows the documents; each one becomes a GroupField tree named by its position and _id.
     */
    public void setDocuments(List<DBObject> a_documents)
    {
        // Copies the caller's list so later changes to it cannot break the index match with roots.
        documents = new ArrayList<>(a_documents);
        roots.clear();
        int index = 0;
        for (DBObject document : documents)
        {
            // Each document is built under an empty name, which the next lines replace with its
            // position and _id.
            GroupField root = (GroupField) DocumentField.create("", document);
            Object id = document.get("_id");
            // Numbering starts at 1, so the third document is named "(3)" followed by a space and
            // its _id in shell JSON, or just "(3)" when it has no _id.
            root.setName("(" + (++index) + ")" + (id == null ? "" : " " + ShellJsonWriter.getInstance().write(id)));
            roots.add(root);
        }
        treeViewer.refresh();
        // Skipped while the bar is hidden, so loading documents does not open it.
        if (findBar.isBarShown())
        {
            // counts the matches in the new documents
            findBar.setOpen(true, false);
        }
    }

    public List<DBObject> getDocuments()
    {
        return documents;
    }

    public TreeViewer getViewer()
    {
        return treeViewer;
    }

    public void addListener(DocsViewListener a_listener)
    {
        listeners.add(a_listener);
    }

    /**
     * @return The documents that hold a selected field.
     */
    public DocumentSelection getSelection()
    {
        // A LinkedHashSet keeps the order in which documents are first reached and drops repeats,
        // so two selected fields of one document yield that document once.
        Set<DBObject> selected = new LinkedHashSet<>();
        for (Object element : ((IStructuredSelection) treeViewer.getSelection()).toList())
        {
            DocumentField field = (DocumentField) element;
            // Climbs to the top-level GroupField, whose position in roots is the document's index.
            while (field.getParent() != null)
            {
                field = field.getParent();
            }
            int index = roots.indexOf(field);
            // A top field not found in roots (index -1) contributes nothing.
            if (index >= 0)
            {
                selected.add(documents.get(index));
            }
        }
        return new DocumentSelection(new ArrayList<>(selected));
    }

    public boolean hasSelectedDocument()
    {
        // True only when exactly one document holds selected fields, as DocumentSelection.canView
        // requires.
        return getSelection().canView();
    }

    public DBObject getSelectedDocument()
    {
        List<DBObject> selected = getSelection().getDocuments();
        // Null with no selection; when several documents hold selected fields, the first one
        // reached is returned.
        return selected.isEmpty() ? null : selected.get(0);
    }

    public void expandAll()
    {
        treeViewer.expandAll();
    }

    public void collapseAll()
    {
        treeViewer.collapseAll();
    }

    private void fireFieldSelected()
    {
        IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();
        // Null when the selection is empty, in which case listeners get a null type and value.
        DocumentField field = (DocumentField) selection.getFirstElement();
        for (DocsViewListener listener : listeners)
        {
            // selection.size counts selected fields, not documents.
            listener.onFieldSelected(field, selection.toList(), selection.size(), null,
                                     field == null ? null : field.getType(), field == null ? null : field.getValue(),
                                     FieldEditMode.NONE);
        }
    }

    /**
     * Passes a key to the find bar. @return true when it was used.
     */
    public boolean handleKey(int a_keyCode, int a_stateMask)
    {
        return findBar.handleKey(a_keyCode, a_stateMask);
    }

    // FindBarHost

    @Override
    public void setOpen(boolean a_open, boolean a_find)
    {
        findBar.setOpen(a_open, a_find);
    }

    @Override
    public int countMatches(String a_searchTerm, boolean a_caseSensitive)
    {
        matches.clear();
        // The term is lower-cased once here, and collectMatches lower-cases each field's text, so
        // a case-insensitive search compares both in lower case.
        String term = a_caseSensitive ? a_searchTerm : a_searchTerm.toLowerCase();
        for (GroupField root : roots)
        {
            collectMatches(root, term, a_caseSensitive);
        }
        return matches.size();
    }

    private void collectMatches(DocumentField a_field, String a_term, boolean a_caseSensitive)
    {
        // Searches the name plus, for leaf fields only, the value text, joined by a newline so a
        // term cannot match across the join: name "a" with value "bc" gives "a\nbc", which "ab"
        // does not match.
        String text = a_field.getName() + "\n" + (a_field.hasChildren() ? "" : a_field.getValueText());
        if ((a_caseSensitive ? text : text.toLowerCase()).contains(a_term))
        {
            matches.add(a_field);
        }
        if (a_field instanceof GroupField)
        {
            for (Object child : ((GroupField) a_field).getFields())
            {
                // Hidden fields and everything under them are never searched, the same fields
                // FieldContentProvider leaves out of the tree.
                if (!((DocumentField) child).isHidden())
                {
                    collectMatches((DocumentField) child, a_term, a_caseSensitive);
                }
            }
        }
    }

    @Override
    public boolean selectMatch(int a_matchIndex)
    {
        // An index past the last match gives false; with three matches, index 3 is refused.
        if (a_matchIndex >= matches.size())
        {
            return false;
        }
        // Passing true makes the viewer reveal the match, expanding its parents and scrolling it
        // into view.
        treeViewer.setSelection(new StructuredSelection(matches.get(a_matchIndex)), true);
        return true;
    }

    @Override
    public void deselect()
    {
        treeViewer.setSelection(StructuredSelection.EMPTY);
    }

    @Override
    public boolean isEditable()
    {
        // The tree is never edited through the find bar.
        return false;
    }

    @Override
    public void findNext()
    {
        findBar.findNext();
    }

    @Override
    public void findPrevious()
    {
        findBar.findPrevious();
    }

    @Override
    public boolean isSearchActive()
    {
        return findBar.isSearchActive();
    }

    @Override
    public void setNoMatchState(boolean a_noMatch)
    {
        noMatchState = a_noMatch;
    }

    @Override
    public boolean isBarShown()
    {
        return findBar.isBarShown();
    }

    // actions that change documents; a read-only tab switches them off

    public void setCutFieldEnabled(boolean a_enabled) { cutFieldEnabled = a_enabled; }
    public void setCutValueEnabled(boolean a_enabled) { cutValueEnabled = a_enabled; }
    public void setDeleteFieldEnabled(boolean a_enabled) { deleteFieldEnabled = a_enabled; }
    public void setDeleteValueEnabled(boolean a_enabled) { deleteValueEnabled = a_enabled; }
    public void setEditValueEnabled(boolean a_enabled) { editValueEnabled = a_enabled; }
    public void setConvertFieldToNumberEnabled(boolean a_enabled) { convertFieldToNumberEnabled = a_enabled; }
    public void setConvertToInt32Enabled(boolean a_enabled) { convertToInt32Enabled = a_enabled; }
    public void setConvertToInt64Enabled(boolean a_enabled) { convertToInt64Enabled = a_enabled; }
    public void setDeleteArrayElementEnabled(boolean a_enabled) { deleteArrayElementEnabled = a_enabled; }
    public void setConvertToObjectIdEnabled(boolean a_enabled) { convertToObjectIdEnabled = a_enabled; }
    public void setConvertToRegexEnabled(boolean a_enabled) { convertToRegexEnabled = a_enabled; }
    public void setDeleteKeyEnabled(boolean a_enabled) { deleteKeyEnabled = a_enabled; }
    public void setNewEmptyDocumentEnabled(boolean a_enabled) { newEmptyDocumentEnabled = a_enabled; }
    public void setNewDocumentCopyEnabled(boolean a_enabled) { newDocumentCopyEnabled = a_enabled; }
    public void setAddFieldEnabled(boolean a_enabled) { addFieldEnabled = a_enabled; }

    public boolean isEditValueEnabled() { return editValueEnabled; }
    public boolean isDeleteKeyEnabled() { return deleteKeyEnabled; }
    public boolean isNewEmptyDocumentEnabled() { return newEmptyDocumentEnabled; }
    public boolean isNewDocumentCopyEnabled() { return newDocumentCopyEnabled; }

    private static class FieldContentProvider implements ITreeContentProvider
    {
        @Override
        public Object[] getElements(Object a_input)
        {
            // The input is the roots list set in the constructor, so its elements are the document
            // roots.
            return ((List) a_input).toArray();
        }

        @Override
        public Object[] getChildren(Object a_parent)
        {
            // Hidden fields are left out, so they never appear in the tree.
            List<Object> children = new ArrayList<>();
            if (a_parent instanceof GroupField)
            {
                for (Object child : ((GroupField) a_parent).getFields())
                {
                    if (!((DocumentField) child).isHidden())
                    {
                        children.add(child);
                    }
                }
            }
            return children.toArray();
        }

        @Override
        public Object getParent(Object a_element)
        {
            return ((DocumentField) a_element).getParent();
        }

        @Override
        public boolean hasChildren(Object a_element)
        {
            return ((DocumentField) a_element).hasChildren();
        }
    }

    private static class FieldLabelProvider extends LabelProvider implements ITableLabelProvider
    {
        @Override
        public Image getColumnImage(Object a_element, int a_column)
        {
            return null;
        }

        @Override
        public String getColumnText(Object a_element, int a_column)
        {
            DocumentField field = (DocumentField) a_element;
            switch (a_column)
            {
                case 0: return field.getName();
                case 1: return field.getValueText();
                // Column 2, or any higher index, shows the type name found by the ordinal in
                // TYPE_NAMES.
                default: return TYPE_NAMES[field.getType().ordinal()];
            }
        }
    }
}
