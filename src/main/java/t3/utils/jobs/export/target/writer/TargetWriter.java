package t3.utils.jobs.export.target.writer;

import t3.utils.transfer.pipeline.output.writer.OutputWriter;

/** Another name of OutputWriter. */
public interface TargetWriter extends OutputWriter {
}
