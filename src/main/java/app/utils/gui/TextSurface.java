/*
 * Text editing operations that TextIndenter needs, so its indentation logic can run on
 * StyledTextAdapter or on any other implementation.
 */
package app.utils.gui;

import org.apache.commons.math3.util.Pair;

public interface TextSurface {

    public String getText(int start, int end);

    public String getText();

    public void replaceTextRange(int start, int length, String newText);

    public Pair getSelectionRange();

    public void setSelectionRange(int start, int length);

    public int getCaretOffset();

}
