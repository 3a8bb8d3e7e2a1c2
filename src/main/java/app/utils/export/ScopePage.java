/*
 * First wizard page: a radio choice of export scope, with one option for each entry of the
 * wizard's scopes and the wizard's default scope preselected. Next always leads to the wizard's
 * format page, and there is no page before it.
 */
package app.utils.export;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;

import app.utils.gui.RadioOption;
import t3.utils.gui.wizard.RadioSelectionPage;

/**
 * First page: what to export.
 */
class ScopePage extends RadioSelectionPage {

	final ExportWizard wizard;

	ScopePage(final ExportWizard wizard) {
		super("Select Export Scope", wizard.getControlIdentifier(), options(wizard), 70, 10);
		this.wizard = wizard;
	}

	private static List<RadioOption> options(final ExportWizard wizard) {
		final List<RadioOption> options = new ArrayList<>();
		// Options keep the order of wizard.scopes.
		wizard.scopes.forEach(scope -> options.add(new RadioOption(scope, scope.label, scope.description)));
		return options;
	}

	@Override
	protected Object getDefaultSelection() {
		return wizard.defaultScope;
	}

	@Override
	public IWizardPage getNextPage() {
		return wizard.formatPage;
	}

	@Override
	public IWizardPage getPreviousPage() {
		return null;
	}
}
