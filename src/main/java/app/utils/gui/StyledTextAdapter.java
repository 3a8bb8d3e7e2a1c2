/*
 * Adapts an SWT StyledText to TextSurface by passing each call straight through, so TextIndenter
 * can work on a real editor.
 */
package app.utils.gui;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;

class StyledTextAdapter implements TextSurface {

    private final StyledText text;

    public StyledTextAdapter(StyledText wrapped) {
        this.text = wrapped;
    }

    @Override
    public String getText(int start, int end) {
        return text.getText(start, end);
    }

    @Override
    public String getText() {
        return text.getText();
    }

    @Override
    public void replaceTextRange(int start, int length, String newText) {
        text.replaceTextRange(start, length, newText);
    }

    @Override
    public Pair getSelectionRange() {
        // StyledText reports the selection as a Point of start and end offsets, which becomes a
        // Pair in that order; TextIndenter reads the second value as the end.
        Point point = text.getSelection();
        return new Pair<>(point.x, point.y);
    }

    @Override
    public void setSelectionRange(int start, int length) {
        text.setSelectionRange(start, length);
    }

    @Override
    public int getCaretOffset() {
        return text.getCaretOffset();
    }

}
