package app.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Control;

import t3.utils.connectiontree.TreeNode;

/**
 * Takes connection tree nodes dropped on a control. The drag carries only the nodes' names as
 * text, so the nodes themselves are the ones {@link #dragFrom} saw selected when the drag began.
 */
public class TreeNodeDropListener extends DropTargetAdapter {

    private static List<TreeNode> dragged = Collections.emptyList();

    private final Consumer<List> handler;

    public TreeNodeDropListener(Control control, Consumer<List> handler) {
        this.handler = handler;
    }

    @Override
    public void dragEnter(DropTargetEvent event) {
        if (event.detail == DND.DROP_DEFAULT || event.detail == DND.DROP_MOVE) event.detail = DND.DROP_COPY;
    }

    @Override
    public void drop(DropTargetEvent event) {
        handler.accept(new ArrayList<>(dragged));
    }

    /** Lets the connection tree nodes selected in the viewer be dragged. */
    public static void dragFrom(StructuredViewer viewer) {
        DragSource source = new DragSource(viewer.getControl(), DND.DROP_COPY | DND.DROP_MOVE);
        source.setTransfer(TextTransfer.getInstance());
        source.addDragListener(new DragSourceAdapter() {
            @Override
            public void dragStart(DragSourceEvent event) {
                dragged = new ArrayList<>(viewer.getStructuredSelection().toList());
                event.doit = !dragged.isEmpty();
            }

            @Override
            public void dragSetData(DragSourceEvent event) {
                event.data = dragged.stream().map(TreeNode::getName).collect(Collectors.joining("\n"));
            }
        });
    }
}
