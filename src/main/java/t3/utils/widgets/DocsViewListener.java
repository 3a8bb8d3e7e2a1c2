/*
 * Callback interface for user actions in a documents view. One method reports a field selection
 * with its path, selection count, server version, type, value and edit mode. Two methods report
 * edits to a field's text or typed value. The rest are commands for document actions, refresh and
 * validation, and expand and collapse take an a_fromRoot flag.
 */
package t3.utils.widgets;

import java.util.List;

import t3.utils.docsview.FieldEditMode;
import t3.utils.document.DocumentField;
import t3.utils.document.FieldType;

/**
 * Hears what the user does in a docs view.
 */
public interface DocsViewListener
{
    void onFieldSelected(DocumentField a_field, List a_path, int a_selectedCount, String a_serverVersion,
                         FieldType a_type, Object a_value, FieldEditMode a_mode);

    void onFieldTextChanged(DocumentField a_field, String a_text);

    void onFieldValueChanged(DocumentField a_field, FieldType a_type, Object a_value);

    void onInsertDocument();

    void onEditDocument();

    void onDeleteDocuments();

    void onCloneDocument();

    void onCopyDocuments();

    void onPasteDocuments();

    void onExportDocuments();

    void onImportDocuments();

    void onAddField();

    void onRemoveField();

    void onRefreshRequested();

    void onValidateDocuments();

    void onExpandAll(boolean a_fromRoot);

    void onCollapseAll(boolean a_fromRoot);
}
