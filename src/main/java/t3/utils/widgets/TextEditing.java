/*
 * Holds static commands for text widgets. toggleLineComment rewrites all touched lines with a
 * single replaceTextRange call and then selects the rewritten block.
 */
package t3.utils.widgets;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;

/** Editing commands for text widgets. */
public final class TextEditing {

    private TextEditing() {
    }

    /**
     * Comments the lines the selection touches with prefix, or uncomments them when all of them
     * already start (after indentation) with it.
     */
    public static void toggleLineComment(final StyledText text, final String prefix) {
        final Point selection = text.getSelection();
        final int first = text.getLineAtOffset(selection.x);
        // A selection that ends exactly at a line start leaves that line out, because y-1 falls on
        // the previous line. An empty selection toggles only the caret's line.
        final int last = text.getLineAtOffset(Math.max(selection.x, selection.y - (selection.y > selection.x ? 1 : 0)));
        boolean commented = true;
        for (int i = first; i <= last; ++i) {
            // Lines are uncommented only when every one starts with the prefix after trimming, so
            // one blank line makes the whole block be commented.
            commented &= text.getLine(i).trim().startsWith(prefix);
        }
        final StringBuilder sb = new StringBuilder();
        for (int i = first; i <= last; ++i) {
            final String line = text.getLine(i);
            if (commented) {
                // indexOf finds the prefix after the indentation, so indentation is kept and only
                // the first occurrence is removed.
                final int at = line.indexOf(prefix);
                sb.append(line, 0, at).append(line.substring(at + prefix.length()));
            } else {
                sb.append(prefix).append(line);
            }
            if (i < last) {
                sb.append(text.getLineDelimiter());
            }
        }
        final int start = text.getOffsetAtLine(first);
        // The range stops before the last line's delimiter, or at the text end on the final line,
        // so neighbouring lines are untouched.
        final int end = last + 1 < text.getLineCount() ? text.getOffsetAtLine(last + 1) - text.getLineDelimiter().length() : text.getCharCount();
        text.replaceTextRange(start, end - start, sb.toString());
        text.setSelection(start, start + sb.length());
    }

}
