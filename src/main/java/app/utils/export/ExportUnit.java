/*
 * Holds one export as a fixed record. Scope, format and options are read through the wizard's
 * getters when the unit is built; paging, query, selection and progress values are read straight
 * from its fields. Database, collection and target come from the caller, so a folder export can
 * build one unit per namespace.
 */
package app.utils.export;

import java.util.List;

/**
 * One export as the wizard configured it: what to read and where and how to write it.
 */
public class ExportUnit {

	final ExportScope scope;
	final ExportFormat format;
	final ExportOptions options;
	final ExportTarget target;
	final int skip, limit;
	final String database, collection, queryString;
	final List selectedDocuments;
	final boolean disableCursorTimeout, simplifiedProgress;

	/**
	 * Scope and format are fixed when the unit is built. Options and selectedDocuments are the
	 * wizard's own objects, assigned without copying.
	 */
	ExportUnit(final ExportWizard wizard, final String database, final String collection, final ExportTarget target) {
		this.scope = wizard.getExportScope();
		this.format = wizard.getExportFormat();
		this.options = wizard.getExportOptions();
		this.target = target;
		this.skip = wizard.skip;
		this.limit = wizard.limit;
		this.database = database;
		this.collection = collection;
		this.queryString = wizard.queryString;
		this.selectedDocuments = wizard.selectedDocuments;
		this.disableCursorTimeout = wizard.disableCursorTimeout;
		this.simplifiedProgress = wizard.simplifiedProgress;
	}

	public ExportScope getScope() {
		return scope;
	}

	public int getSkip() {
		return skip;
	}

	public int getLimit() {
		return limit;
	}

	public ExportOptions getOptions() {
		return options;
	}

	/** A unit reads every matching document, not a sample. */
	public boolean isSampleOnly() {
		return false;
	}

	/**
	 * Ids are always included; no choice in the wizard changes this.
	 */
	public boolean isIncludeIds() {
		return true;
	}

	public ExportFormat getExportFormat() {
		return format;
	}

	public ExportTarget getTarget() {
		return target;
	}

	public String getQueryString() {
		return queryString;
	}

	public List getSelectedDocuments() {
		return selectedDocuments;
	}

	public String getDatabase() {
		return database;
	}

	public String getCollection() {
		return collection;
	}

	public boolean isDisableCursorTimeout() {
		return disableCursorTimeout;
	}

	public boolean isSimplifiedProgress() {
		return simplifiedProgress;
	}
}
