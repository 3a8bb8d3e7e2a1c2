package app.utils.export;

import java.util.Map;

/**
 * File-name rules of a folder export: the prefix for OS-reserved names and the replacement of each
 * reserved character.
 */
public class FileNameOptions {

	private final String reservedNamePrefix;
	private final Map<String, String> reservedCharsReplacement;

	public FileNameOptions(final String prefix, final Map<String, String> replacements) {
		this.reservedNamePrefix = prefix;
		this.reservedCharsReplacement = replacements;
	}

	public String getReservedNamePrefix() {
		return reservedNamePrefix;
	}

	public Map getReservedCharsReplacement() {
		return reservedCharsReplacement;
	}

	/** Applies the replacements to a collection name, and the prefix to a reserved Windows name. */
	public String toFileName(final String name) {
		String result = name;
		for (final Map.Entry<String, String> e : reservedCharsReplacement.entrySet()) {
			result = result.replace(e.getKey(), e.getValue());
		}
		if (result.toUpperCase().matches("CON|PRN|AUX|NUL|COM[1-9]|LPT[1-9]")) {
			result = reservedNamePrefix + result;
		}
		return result;
	}
}
