/*
 * Indents or unindents by four spaces every line touched by a selection in a TextSurface, then
 * restores a selection over the same text with the caret on the side it was on. indentLines and
 * unindentLines find the enclosing line range, build the new text and pass it to replaceTrimmed,
 * which replaces only the middle part that differs. unindentLines records each removed indent so
 * that mapOffset can move the selection ends. The StyledText overloads wrap the widget in a
 * StyledTextAdapter and log exceptions through tinylog instead of throwing them.
 */
package app.utils.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.custom.StyledText;
import org.pmw.tinylog.Logger;

public class TextIndenter {

    private static final int INDENT_WIDTH = 4;

    private static final String INDENT = StringUtils.repeat(" ", INDENT_WIDTH);

    /**
     * Example: in "ab\ncd" with selection 1 to 4, the line start is 0, "ab\nc" becomes "    ab\n
     * c", and the new selection starts at 5 with length 3 + 4 = 7, covering "b\n    c".
     */
    public static void indentLines(TextSurface text) {
        Pair selectionRange = text.getSelectionRange();
        int selectionStart = (int) selectionRange.getFirst();
        int selectionLength = (int) selectionRange.getSecond() - selectionStart;
        int caretOffset = text.getCaretOffset();
        boolean atSelectionStart = (caretOffset == selectionStart);

        // End offsets here are inclusive, so this reads all text before the selection; its last
        // newline marks where the first selected line begins, or offset 0 if there is none.
        String textBefore = selectionStart > 0 ? text.getText(0, selectionStart - 1) : "";
        int lineStartOffset = textBefore.lastIndexOf('\n');
        lineStartOffset = (lineStartOffset == -1) ? 0 : lineStartOffset + 1;
        int selectionEndOffset = selectionStart + selectionLength;
        String originalText = text.getText(lineStartOffset, selectionEndOffset - 1);
        String indentedText = INDENT + originalText.replace("\n", "\n" + INDENT);
        replaceTrimmed(text, lineStartOffset, selectionEndOffset - lineStartOffset, indentedText);
        // Only the indents added after newlines lengthen the selection, because the first indent
        // shifts the start instead.
        selectionLength = selectionLength + (indentedText.length() - originalText.length() - INDENT.length());
        // When the caret was at the start, the range is given from its end with a negative length,
        // so the caret stays at the start.
        if (!atSelectionStart) {
            text.setSelectionRange(selectionStart + INDENT.length(), selectionLength);
        } else {
            text.setSelectionRange(selectionStart + INDENT.length() + selectionLength, -selectionLength);
        }
    }

    public static void unindentLines(TextSurface text) {
        Pair selectionRange = text.getSelectionRange();
        int selectionStart = (int) selectionRange.getFirst();
        int selectionEnd = (int) selectionRange.getSecond();
        int caretOffset = text.getCaretOffset();
        boolean atSelectionStart = (caretOffset == selectionStart);

        String wholeText = text.getText();
        // Searching back from selectionStart - 1 gives -1 at offset 0, which becomes line start 0.
        int lineStartOffset = wholeText.lastIndexOf('\n', selectionStart - 1);
        int lineEndOffset = wholeText.indexOf('\n', selectionEnd);
        lineStartOffset = (lineStartOffset == -1) ? 0 : lineStartOffset + 1;
        // The end includes the newline after the last selected line, or runs to the end of the
        // text.
        lineEndOffset = (lineEndOffset == -1) ? wholeText.length() : lineEndOffset + 1;
        // Stops when no characters lie in the range, as in empty text or with a caret after a
        // final newline.
        if (lineEndOffset <= lineStartOffset) {
            return;
        }
        String originalText = text.getText(lineStartOffset, lineEndOffset - 1);

        // The lookbehind split keeps each newline at the end of its line, so joining the pieces
        // rebuilds the text exactly.
        List<String> lines = new ArrayList<>(Arrays.asList(originalText.split("(?<=\n)")));
        List<String> unindentedLines = new ArrayList<>();
        List<Pair<Integer, Integer>> unindentedPositions = new ArrayList<>();
        int offset = lineStartOffset;
        for (String line : lines) {
            String unindentedLine = stripIndent(line);
            int originalLineStart = offset;
            // Each pair records, in original offsets, the removed indent as running from the
            // line's start to where its remaining text begins.
            int strippedLineStart = offset + line.length() - unindentedLine.length();
            offset += line.length();

            unindentedLines.add(unindentedLine);
            unindentedPositions.add(new Pair<>(originalLineStart, strippedLineStart));
        }
        String unindentedText = String.join("", unindentedLines);

        replaceTrimmed(text, lineStartOffset, lineEndOffset - lineStartOffset, unindentedText);

        // Example: for "    ab\n  cd" with selection 5 to 10, the pairs are (0,4) and (7,9); 5
        // maps to 1 and 10 maps to 4, selecting "b\nc" in "ab\ncd".
        selectionStart = mapOffset(selectionStart, unindentedPositions);
        selectionEnd = mapOffset(selectionEnd, unindentedPositions);
        int selectionLength = selectionEnd - selectionStart;
        if (!atSelectionStart) {
            text.setSelectionRange(selectionStart, selectionLength);
        } else {
            text.setSelectionRange(selectionEnd, -selectionLength);
        }
    }

    // Replaces the range, leaving out the prefix and suffix that already match the new text.
    private static void replaceTrimmed(TextSurface editor, int pos, int length, String newText) {
        String commonPrefix = commonPrefix(newText, (length == 0) ? "" : editor.getText(pos, pos + length - 1));
        if (!commonPrefix.isEmpty()) {
            pos += commonPrefix.length();
            length -= commonPrefix.length();
            newText = newText.substring(commonPrefix.length());
        }
        // Example: replacing "ab\nc" with "    ab\n    c" shares the trailing "c", so only 3
        // characters are replaced, by "    ab\n    ".
        String commonSuffix = commonSuffix(newText, (length == 0) ? "" : editor.getText(pos, pos + length - 1));
        if (!commonSuffix.isEmpty()) {
            length -= commonSuffix.length();
            newText = newText.substring(0, newText.length() - commonSuffix.length());
        }
        editor.replaceTextRange(pos, length, newText);
    }

    private static String commonPrefix(String s1, String s2) {
        return StringUtils.getCommonPrefix(new String[] { s1, s2 });
    }

    private static String commonSuffix(String s1, String s2) {
        return StringUtils.reverse(StringUtils.getCommonPrefix(new String[] { StringUtils.reverse(s1), StringUtils.reverse(s2) }));
    }

    // Removes one level of indentation: up to three spaces and a tab, or up to four spaces.
    private static String stripIndent(String s) {
        // The second alternative can match nothing, so a line without leading spaces or a tab
        // comes back unchanged; four spaces before a tab lose only the spaces.
        return s.replaceAll(String.format("^(( ){0,%d}\t|( ){0,%d})", INDENT_WIDTH - 1, INDENT_WIDTH), "");
    }

    // Maps an offset in the original text to the text after the given ranges were removed.
    private static int mapOffset(int offset, List<Pair<Integer, Integer>> offsetList) {
        int lastRemovedEndOffset = 0;
        for (Pair<Integer, Integer> removedOffsets : offsetList) {
            // Validate throws IllegalArgumentException unless the ranges are in order, do not
            // overlap and each ends at or after its start.
            Validate.isTrue(removedOffsets.getFirst() >= lastRemovedEndOffset);
            Validate.isTrue(removedOffsets.getSecond() >= removedOffsets.getFirst());
            lastRemovedEndOffset = removedOffsets.getSecond();
        }

        List<Pair<Integer, Integer>> offsetsBefore = new ArrayList<>();
        List<Pair<Integer, Integer>> offsetsAfter = new ArrayList<>();
        for (Pair<Integer, Integer> pair : offsetList) {
            if (pair.getSecond() <= offset) {
                offsetsBefore.add(pair);
            } else {
                offsetsAfter.add(pair);
            }
        }
        // An offset inside the first range that ends after it, such as 2 in (0,4), moves to that
        // range's start before the earlier ranges shift it.
        if (!offsetsAfter.isEmpty()) {
            Pair<Integer, Integer> pair = offsetsAfter.get(0);
            if (pair.getFirst() <= offset) {
                offset = pair.getFirst();
            }
        }
        for (Pair<Integer, Integer> removedOffsets : offsetsBefore) {
            offset -= removedOffsets.getSecond() - removedOffsets.getFirst();
        }
        return offset;
    }

    public static void unindentSelection(TextSurface editor) {
        unindentLines(editor);
    }

    /**
     * Inserts four spaces at the caret, leaving any selected text in place, and puts an empty
     * selection after them.
     */
    public static void insertIndent(TextSurface editor) {
        int caretOffset = editor.getCaretOffset();
        editor.replaceTextRange(caretOffset, 0, INDENT);
        editor.setSelectionRange(caretOffset + INDENT.length(), 0);
    }

    public static void indentLines(StyledText wrapped) {
        try {
            TextIndenter.indentLines(new StyledTextAdapter(wrapped));
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public static void unindentLines(StyledText wrapped) {
        try {
            TextIndenter.unindentLines(new StyledTextAdapter(wrapped));
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public static void unindentSelection(StyledText wrapped) {
        try {
            TextIndenter.unindentSelection(new StyledTextAdapter(wrapped));
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public static void insertIndent(StyledText wrapped) {
        try {
            TextIndenter.insertIndent(new StyledTextAdapter(wrapped));
        } catch (Exception e) {
            Logger.error(e);
        }
    }

}
