/*
 * Export target meaning the clipboard, printed as "clipboard".
 */
package app.utils.export;

public class ClipboardTarget implements ExportTarget {

	@Override
	public String toString() {
		return "clipboard";
	}
}
