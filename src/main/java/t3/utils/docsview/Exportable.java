package t3.utils.docsview;

import app.utils.export.ExportScope;

/** A tab or view whose documents can be exported. */
public interface Exportable {

    boolean canExport();

    void export(ExportScope scope);

}
