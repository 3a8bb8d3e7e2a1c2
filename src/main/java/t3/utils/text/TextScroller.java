package t3.utils.text;

import org.eclipse.swt.widgets.Text;

public final class TextScroller
{
    private TextScroller()
    {
    }

    /**
     * Moves the caret of a single-line text to the offset, which scrolls it into view.
     */
    public static void scrollTo(Text a_text, int a_offset)
    {
        if (!a_text.isDisposed())
        {
            a_text.setSelection(a_offset);
        }
    }
}
