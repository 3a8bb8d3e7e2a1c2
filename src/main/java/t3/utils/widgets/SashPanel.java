package t3.utils.widgets;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

/** A sash form whose own layout cannot be replaced (callers may set a grid layout on it). */
public class SashPanel extends SashForm {

    public SashPanel(final Composite parent, final int style) {
        super(parent, style);
    }

    @Override
    public void setLayout(final Layout layout) {
        if (getLayout() == null) {
            super.setLayout(layout);
        }
    }

}
