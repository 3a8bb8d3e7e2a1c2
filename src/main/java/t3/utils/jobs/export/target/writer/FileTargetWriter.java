/*
 * A FileOutputWriter for the given path, also typed as TargetWriter.
 */
package t3.utils.jobs.export.target.writer;

import t3.utils.transfer.pipeline.output.writer.FileOutputWriter;

/** Another name of FileOutputWriter. */
public class FileTargetWriter extends FileOutputWriter implements TargetWriter {

    public FileTargetWriter(String path) {
        super(path);
    }
}
