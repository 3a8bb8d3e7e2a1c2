/*
 * Labels ConversionType values in a JFace viewer by their name field, falling back to the default
 * LabelProvider text for any other element.
 */
package t3.utils.export.importui;

import org.eclipse.jface.viewers.LabelProvider;

import app.utils.export.ConversionType;

class ConversionLabelProvider extends LabelProvider {
    ConversionLabelProvider(ConversionTypeEditingSupport owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof ConversionType) {
            return ((ConversionType) element).name;
        }
        return super.getText(element);
    }

    final ConversionTypeEditingSupport owner;
}
