/*
 * Writes text to a UTF-8 file, resolving a relative path against the working directory. The file
 * and its missing parent folders are created on the first write, so constructing the writer
 * touches nothing on disk.
 */
package t3.utils.transfer.pipeline.output.writer;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Writes the text to a UTF-8 file, creating missing folders; the file is opened at the first write.
 */
public class FileOutputWriter implements OutputWriter {

    private final String path;
    private Writer writer;

    public FileOutputWriter(String path) {
        this.path = path;
    }

    @Override
    public void write(String text) throws IOException {
        // The first write opens the file with the default options, which create it or truncate
        // existing content.
        if (writer == null) {
            Path file = Paths.get(path).toAbsolutePath();
            Files.createDirectories(file.getParent());
            writer = new BufferedWriter(Files.newBufferedWriter(file, StandardCharsets.UTF_8));
        }
        writer.write(text);
    }

    @Override
    public void close() throws IOException {
        // If nothing was ever written, close still creates an empty file before closing it.
        if (writer == null) {
            write("");
        }
        writer.close();
    }
}
