/*
 * Wraps the file a unit is written to; toString gives its path for the summary.
 */
package app.utils.export;

import java.io.File;

public class FileTarget implements ExportTarget {

	private final File file;

	public FileTarget(final File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	@Override
	public String toString() {
		return file.toString();
	}
}
