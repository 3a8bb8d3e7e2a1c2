/*
 * Shows one table row per CSV column, where the user renames the field, picks its conversion type
 * and ticks whether to import it. The constructor wires two editable columns through
 * HandlerEditingSupport, plus a checkbox column driven by SkipFieldCheckProvider, and all three
 * share one RowUpdater that redraws a single row. showHeaders needs options.csvHeaders set first.
 * It then resets the options' overwriteHeaders, conversionTypes and skipFields to match, and
 * rebuilds the rows from an ImportRowModel built over those arrays. The helper classes write edits
 * back through onHeaderChanged and applySkipFields.
 */
package t3.utils.export.importui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import app.utils.export.ConversionType;
import app.utils.gui.CellEditorActivationStrategy;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.viewers.CellEditingHandler;
import t3.utils.viewers.CheckStateHandler;
import t3.utils.viewers.RowUpdater;

/**
 * The field mapping of a CSV import: one row per column with the field name it gets, its
 * conversion type and a tick for importing it. Edits go into the CsvOptions' overwriteHeaders,
 * conversionTypes and skipFields.
 */
public class FieldMappingPanel extends Composite {

    /**
     * Replaced by a new list on every showHeaders call, and passed to the viewer as its input.
     */
    List rows = new ArrayList<>();
    /**
     * A display-owned system colour, so the panel must not dispose it.
     */
    Color disabledColor;
    private final CsvOptions options;
    private final CheckboxTableViewer viewer;

    public FieldMappingPanel(Composite parent, CsvOptions options) {
        super(parent, SWT.NONE);
        this.options = options;
        setLayout(new FillLayout());
        disabledColor = getDisplay().getSystemColor(SWT.COLOR_GRAY);

        viewer = CheckboxTableViewer.newCheckList(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLinesVisible(true);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        // A null property list makes viewer.update refresh every label of just that row, not the
        // whole table.
        RowUpdater rowUpdater = row -> viewer.update(row, null);

        TableViewerColumn headerColumn = new TableViewerColumn(viewer, SWT.NONE);
        headerColumn.getColumn().setText("Import as field");
        headerColumn.getColumn().setWidth(220);
        headerColumn.setLabelProvider(new HeaderLabelProvider(this));
        headerColumn.setEditingSupport(new HandlerEditingSupport(viewer, new HeaderEditingSupport(this, rowUpdater)));

        TableViewerColumn typeColumn = new TableViewerColumn(viewer, SWT.NONE);
        typeColumn.getColumn().setText("Type");
        typeColumn.getColumn().setWidth(120);
        typeColumn.setLabelProvider(new TypeColumnLabelProvider(this));
        typeColumn.setEditingSupport(new HandlerEditingSupport(viewer, new ConversionTypeEditingSupport(this, rowUpdater)));

        CheckStateHandler checks = new SkipFieldCheckProvider(this, rowUpdater);
        // The checkbox state is read from the handler on each refresh; isGrayed is always false,
        // so no cell shows the mixed state.
        viewer.setCheckStateProvider(new ICheckStateProvider() {
            @Override
            public boolean isChecked(Object element) {
                return checks.isChecked(element);
            }

            @Override
            public boolean isGrayed(Object element) {
                return false;
            }
        });
        // A click on a checkbox is forwarded to the same handler that answers isChecked, so the
        // tick and the stored skip flag stay in step.
        viewer.addCheckStateListener(event -> checks.setChecked(event.getElement(), event.getChecked()));

        // Enables cell-by-cell focus, Tab moving across the editable columns and starting an
        // editor from the keyboard; when an editor opens is left to CellEditorActivationStrategy.
        TableViewerEditor.create(viewer, new TableViewerFocusCellManager(viewer, new FocusCellOwnerDrawHighlighter(viewer)),
                new CellEditorActivationStrategy(viewer), ColumnViewerEditor.TABBING_HORIZONTAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);
    }

    /** Shows one row per entry of the options' csvHeaders, each imported as itself with automatic conversion. */
    void showHeaders() {
        // With three headers, for example, this makes three new rows: each keeps its header name,
        // is set to AUTO and is not skipped. Any earlier renames, types and skips are discarded.
        int count = options.csvHeaders.size();
        // A copy, so renaming a row changes overwriteHeaders but never the headers read from the
        // file.
        options.overwriteHeaders = new ArrayList<>(options.csvHeaders);
        options.conversionTypes = new ConversionType[count];
        Arrays.fill(options.conversionTypes, ConversionType.AUTO);
        options.skipFields = new Boolean[count];
        Arrays.fill(options.skipFields, false);

        // The model gets its own copy of the header list but the very conversionTypes and
        // skipFields arrays now held by options, not copies.
        ImportRowModel model = new ImportRowModel(new ArrayList<>(options.csvHeaders), options.conversionTypes, options.skipFields);
        rows = new ArrayList<>();
        for (int i = 0; i < count; i++) rows.add(model.rowAt(i));
        refreshTable(rows);
    }

    /**
     * List.set throws IndexOutOfBoundsException if rowIndex is not below the number of headers
     * from the last showHeaders.
     */
    void onHeaderChanged(int rowIndex, String header) {
        options.overwriteHeaders.set(rowIndex, header);
    }

    /**
     * Swaps the array reference held by options; nothing is copied into the old array.
     */
    void applySkipFields(Boolean[] skipFields) {
        options.skipFields = skipFields;
    }

    void refreshTable(List rows) {
        viewer.setInput(rows);
    }

    /** Edits reach the options at once, so there is nothing left to do. */
    void markDirty() {
    }

    /** A JFace EditingSupport that asks a CellEditingHandler; the handler's editor is made once. */
    private static final class HandlerEditingSupport extends EditingSupport {
        private final CellEditingHandler handler;
        /**
         * Made lazily on the first getCellEditor call and then reused for every row of the column,
         * with the viewer's table as parent.
         */
        private CellEditor editor;

        HandlerEditingSupport(ColumnViewer viewer, CellEditingHandler handler) {
            super(viewer);
            this.handler = handler;
        }

        @Override
        protected CellEditor getCellEditor(Object element) {
            // The element of the first edit is the one passed to createCellEditor; editors are not
            // rebuilt for later rows.
            if (editor == null) editor = handler.createCellEditor(element, (Composite) getViewer().getControl());
            return editor;
        }

        @Override
        protected boolean canEdit(Object element) {
            return handler.canEdit(element);
        }

        @Override
        protected Object getValue(Object element) {
            return handler.getValue(element);
        }

        @Override
        protected void setValue(Object element, Object value) {
            handler.setValue(element, value);
        }
    }
}
