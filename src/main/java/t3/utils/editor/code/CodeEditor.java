/*
 * Wraps a JFace SourceViewer for code input with a line-number ruler and optional content assist.
 * A key listener on the text widget takes over Tab, Shift+Tab and Ctrl+Space before the widget
 * handles them, and the context menu items run the viewer's own text operations. Callers reach the
 * viewer and menu through getters, and focus goes straight to the inner text widget.
 */
package t3.utils.editor.code;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.TextIndenter;

/**
 * A text editor for code: a source viewer with line numbers, content assist (Ctrl+Space, or
 * typing '$') from the given processor, Tab / Shift+Tab indenting and a context menu.
 */
public class CodeEditor extends Composite {

    /**
     * Owns the document and the text widget, and receives all text operations.
     */
    private final SourceViewer sourceViewer;
    /**
     * Attached to the text widget; its items are added in the constructor and it is exposed so
     * callers can add more.
     */
    private final Menu contextMenu;

    /**
     * @param rulerWidth width in pixels of the line number column
     * @param processor the content assist processor, or null for none
     */
    public CodeEditor(final Composite parent, final int style, final int rulerWidth, final IContentAssistProcessor processor) {
        // The given style goes to the source viewer below, not to this composite.
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        final CompositeRuler ruler = new CompositeRuler();
        final LineNumberRulerColumn lineNumbers = new LineNumberRulerColumn();
        // The line number column is the only ruler column, at index 0.
        ruler.addDecorator(0, lineNumbers);
        sourceViewer = new SourceViewer(this, ruler, null, false, style | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        sourceViewer.configure(new SourceViewerConfiguration() {
            @Override
            public IContentAssistant getContentAssistant(final ISourceViewer viewer) {
                // Without a processor no assistant is configured, so CONTENTASSIST_PROPOSALS has
                // nothing to show.
                if (processor == null) {
                    return null;
                }
                final ContentAssistant assistant = new ContentAssistant();
                assistant.setContentAssistProcessor(processor, IDocument.DEFAULT_CONTENT_TYPE);
                // Proposals also open on their own 300 ms after a trigger character defined by the
                // processor.
                assistant.enableAutoActivation(true);
                assistant.setAutoActivationDelay(300);
                return assistant;
            }
        });
        sourceViewer.setDocument(new Document());
        final StyledText text = sourceViewer.getTextWidget();
        text.setFont(JFaceResources.getTextFont());
        lineNumbers.setFont(JFaceResources.getTextFont());
        text.setTabs(4);
        // Binds Ctrl+A (Cmd+A on macOS) to select all in the styled text.
        text.setKeyBinding(SWT.MOD1 | 'A', ST.SELECT_ALL);
        text.addVerifyKeyListener(event -> {
            if (event.keyCode == SWT.TAB) {
                // Cancelling the event keeps the widget from inserting a tab character itself.
                event.doit = false;
                if ((event.stateMask & SWT.SHIFT) != 0) {
                    TextIndenter.unindentLines(text);
                } else if (text.getSelectionText().contains("\n")) {
                    TextIndenter.indentLines(text);
                } else {
                    TextIndenter.insertIndent(text);
                }
            } else if (event.character == ' ' && (event.stateMask & SWT.MOD1) != 0) {
                event.doit = false;
                sourceViewer.doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
            }
        });

        contextMenu = new Menu(text);
        // The accelerators label the menu items; the keys themselves are handled by the text
        // widget's bindings.
        addItem("Cu&t", SWT.MOD1 | 'X', SourceViewer.CUT);
        addItem("&Copy", SWT.MOD1 | 'C', SourceViewer.COPY);
        addItem("&Paste", SWT.MOD1 | 'V', SourceViewer.PASTE);
        addItem("Select &All", SWT.MOD1 | 'A', SourceViewer.SELECT_ALL);
        text.setMenu(contextMenu);
    }

    private void addItem(final String label, final int accelerator, final int operation) {
        final MenuItem item = new MenuItem(contextMenu, SWT.PUSH);
        item.setText(label);
        item.setAccelerator(accelerator);
        // Each item runs its operation on the viewer, so it acts on the current selection and
        // caret.
        item.addListener(SWT.Selection, e -> sourceViewer.doOperation(operation));
    }

    public SourceViewer getSourceViewer() {
        return sourceViewer;
    }

    public Menu getContextMenu() {
        return contextMenu;
    }

    /** Follows the editor's focus. */
    public void addEditorListener(final FocusListener listener) {
        // Focus events come from the inner text widget, not from this composite.
        sourceViewer.getTextWidget().addFocusListener(listener);
    }

    @Override
    public boolean setFocus() {
        // Passes focus to the text widget so typing goes straight into the editor.
        return sourceViewer.getTextWidget().setFocus();
    }

} // CodeEditor
