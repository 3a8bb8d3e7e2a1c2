/*
 * Wraps a JFace TreeViewer over a single- or multi-select tree whose elements are TreeEntryNode
 * wrappers around TreeEntry items. setInput wraps the root item, while the listeners and
 * getSelectedItems unwrap the selection back to TreeEntry items through toItems. toggleExpanded
 * finds a node by building a fresh wrapper for it. A loaded future is exposed to callers and is
 * replaced on every setInput.
 */
package app.utils.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import app.utils.gui.WidgetFactory;

public class ItemTreeComposite extends Composite {

    private final TreeViewer treeViewer;

    CompletableFuture loaded = new CompletableFuture<>();

    public ItemTreeComposite(Composite parent, int style, boolean multiSelect) {
        super(parent, style);
        this.setLayout(GridLayoutFactory.swtDefaults().create());
        Tree tree;
        if (multiSelect) {
            tree = (Tree) WidgetFactory.MULTI_SELECT_TREE.create(this);
        } else {
            tree = (Tree) WidgetFactory.SINGLE_SELECT_TREE.create(this);
        }
        tree.setLinesVisible(false);
        this.treeViewer = new TreeViewer(tree);
        // Hash lookup makes the viewer find elements through equals and hashCode; toggleExpanded
        // passes a new TreeEntryNode, so finding the shown node depends on this lookup.
        this.treeViewer.setUseHashlookup(true);
        this.treeViewer.setLabelProvider(new TreeEntryLabelProvider());
        this.treeViewer.setContentProvider(new TreeEntryContentProvider(this));
        this.treeViewer.getTree().setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
    }

    public void onSelectionChanged(Consumer consumer) {
        this.treeViewer.addSelectionChangedListener(
            event -> consumer.accept(toItems(event.getStructuredSelection()))
        );
    }

    public void onDoubleClick(Consumer consumer) {
        this.treeViewer.addDoubleClickListener(
            event -> consumer.accept(toItems((IStructuredSelection) event.getSelection()))
        );
    }

    public List getSelectedItems() {
        return toItems(this.treeViewer.getStructuredSelection());
    }

    private List toItems(IStructuredSelection selection) {
        List items = new ArrayList<>();
        for (Object object : selection.toList()) {
            // Selected elements that are not TreeEntryNode are skipped, and an empty selection
            // gives an empty list.
            if (object instanceof TreeEntryNode) {
                items.add(((TreeEntryNode) object).entry);
            }
        }
        return items;
    }

    public void toggleExpanded(TreeEntry item) {
        Object node = new TreeEntryNode(item, null);
        if (this.treeViewer.getExpandedState(node)) {
            // A level of -1 collapses every level below the node, while expanding opens only its
            // direct children.
            this.treeViewer.collapseToLevel(node, -1);
        } else {
            this.treeViewer.expandToLevel(node, 1);
        }
    }

    public void setInput(TreeEntry input) {
        this.treeViewer.setInput(new TreeEntryNode(input, null));
        // The fresh future is created after the input is set, so a future obtained earlier from
        // getLoaded is not the one for this input.
        this.loaded = new CompletableFuture<>();
    }

    public TreeViewer getTreeViewer() {
        return this.treeViewer;
    }

    public CompletableFuture getLoaded() {
        return this.loaded;
    }

}
