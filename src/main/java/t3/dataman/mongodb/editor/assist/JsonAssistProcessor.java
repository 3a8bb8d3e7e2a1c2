/*
 * Offers content-assist completions in a JSON editor. When enabled, it takes the run of name
 * characters just before the caret as a prefix and asks JsonContentAssist for matching names. Each
 * name becomes a proposal that replaces that prefix. Typing '$' opens the proposals automatically,
 * and no context information is offered.
 */
package t3.dataman.mongodb.editor.assist;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

import t3.utils.json.assist.JsonContentAssist;

/** Content assist for JSON in a code editor: completes the word before the caret with the names JsonContentAssist knows. */
public class JsonAssistProcessor implements IContentAssistProcessor {

    private final JsonContentAssist assist;
    /**
     * Read on every request, so switching assist off takes effect without rebuilding the
     * processor.
     */
    private final Supplier<Boolean> enabled;

    public JsonAssistProcessor(final JsonContentAssist assist, final Supplier<Boolean> enabled) {
        this.assist = assist;
        this.enabled = enabled;
    }

    @Override
    public ICompletionProposal[] computeCompletionProposals(final ITextViewer viewer, final int offset) {
        final List<ICompletionProposal> proposals = new ArrayList<>();
        if (!enabled.get()) {
            return new ICompletionProposal[0];
        }
        final IDocument document = viewer.getDocument();
        int start = offset;
        try {
            // Walks back from the caret while the preceding character is a name character.
            // Example: with the caret at 10, and name characters at 8 and 9 but not at 7, start
            // becomes 8 and the prefix is two characters long.
            while (start > 0 && JsonContentAssist.isNameChar(document.getChar(start - 1))) {
                --start;
            }
            final String prefix = document.get(start, offset - start);
            for (final String name : assist.getProposals(prefix)) {
                // Each proposal replaces the prefix from start and leaves the caret at the end of
                // the inserted name.
                proposals.add(new CompletionProposal(name, start, prefix.length(), name.length()));
            }
        } catch (final BadLocationException e) {
            // the caret moved: no proposals
        }
        return proposals.toArray(new ICompletionProposal[0]);
    }

    @Override
    public IContextInformation[] computeContextInformation(final ITextViewer viewer, final int offset) {
        return null;
    }

    @Override
    public char[] getCompletionProposalAutoActivationCharacters() {
        return new char[] { '$' };
    }

    @Override
    public char[] getContextInformationAutoActivationCharacters() {
        return null;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public IContextInformationValidator getContextInformationValidator() {
        return null;
    }

} // JsonAssistProcessor
