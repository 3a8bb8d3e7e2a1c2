package t3.dataman.aggregation;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

/** The pipeline tree: stages (input is a List or an array of them) with their specification lines as children. */
class StageContentProvider implements ITreeContentProvider {

    @Override
    public Object[] getElements(final Object input) {
        return input instanceof List ? ((List) input).toArray() : (Object[]) input;
    }

    @Override
    public Object[] getChildren(final Object element) {
        return element instanceof Stage ? ((Stage) element).getLines().toArray() : new Object[0];
    }

    @Override
    public Object getParent(final Object element) {
        return element instanceof StageLine ? ((StageLine) element).stage : null;
    }

    @Override
    public boolean hasChildren(final Object element) {
        return element instanceof Stage;
    }

} // StageContentProvider
