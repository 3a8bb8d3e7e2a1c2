/*
 * Joins an SQL format and a writer into a WriterDestination that can also be passed wherever a
 * TargetSpec is expected.
 */
package t3.utils.jobs.export.target;

import t3.utils.jobs.export.target.format.SqlTargetFormat;
import t3.utils.jobs.export.target.writer.TargetWriter;
import t3.utils.transfer.pipeline.output.WriterDestination;

/** Another name of WriterDestination. */
public class FormattedTargetSpec extends WriterDestination implements TargetSpec {

    public FormattedTargetSpec(SqlTargetFormat format, TargetWriter writer) {
        super(format, writer);
    }
}
