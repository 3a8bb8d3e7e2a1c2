/*
 * Collection-picker page for exporting into another collection, using the wizard's connection
 * manager. Validation rejects choosing the source collection as the target. On Next the selected
 * collection becomes the wizard's targetLocation and wizard.applyCollectionTarget() is called.
 * Forward leads to the summary page and back to the format page.
 */
package app.utils.export;

import com.google.common.base.Strings;

import java.util.Objects;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * Wizard page for exporting to another collection.
 */
class TargetCollectionPage extends CollectionPageBase {

	final ExportWizard wizard;

	public TargetCollectionPage(final ExportWizard wizard) {

		super("Choose Target Collection", wizard.connectionManager, false, wizard.getControlIdentifier());
		this.wizard = wizard;

	}

	@Override
	public IWizardPage getNextPage() {
		wizard.summaryPage.setTimeoutOptionVisible(!wizard.getExportFormat().isBson);
		wizard.summaryPage.setProgressOptionVisible(!wizard.getExportFormat().isBson);
		return wizard.summaryPage;
	}

	@Override
	public IWizardPage getPreviousPage() {
		return wizard.formatPage;
	}

	@Override
	public boolean onNextPressed() {
		final boolean success = super.onNextPressed();
		if (success) {
			wizard.targetLocation = getSelectedCollection();
			wizard.applyCollectionTarget();
		}
		return success;
	}

	@Override
	public String validatePage() {

		final String baseError = super.validatePage();
		if (!Strings.isNullOrEmpty(baseError)) {
			return baseError;
		}

		// Both sides are built through CollectionTarget.toNamespace with the wizard's connection,
		// so exporting shop.orders onto shop.orders is refused; only the first source namespace is
		// compared.
		if (!wizard.selectedNamespaces.isEmpty()
				&& Objects.equals(getTargetNamespace(), CollectionTarget.toNamespace(wizard.connection,
						wizard.selectedNamespaces.get(0).getFirst(), wizard.selectedNamespaces.get(0).getSecond()))) {
			return "Cannot export a collection/view to itself.\n\nPlease choose another target collection.";
		}

		return "";

	}

}
