/*
 * A ClipboardOutputWriter for the given shell, also typed as TargetWriter for the export classes.
 */
package t3.utils.jobs.export.target.writer;

import org.eclipse.swt.widgets.Shell;

import t3.utils.transfer.pipeline.output.writer.ClipboardOutputWriter;

/** Another name of ClipboardOutputWriter. */
public class ClipboardTargetWriter extends ClipboardOutputWriter implements TargetWriter {

    public ClipboardTargetWriter(Shell shell) {
        super(shell);
    }
}
