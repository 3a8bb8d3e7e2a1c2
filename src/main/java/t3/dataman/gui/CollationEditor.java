/*
 * Edits a collation as one combo per field, with the locale combo editable and the rest limited to
 * their listed choices. Each combo change rebuilds the collation document from all combo texts and
 * stores it. It then tells the change listeners, but not while setCollation is filling the combos.
 * An empty locale leaves no document at all. toCollation turns such a document into the driver's
 * Collation.
 */
package t3.dataman.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import com.mongodb.BasicDBObject;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CollationAlternate;
import com.mongodb.client.model.CollationCaseFirst;
import com.mongodb.client.model.CollationMaxVariable;
import com.mongodb.client.model.CollationStrength;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;

/**
 * Edits a collation: a locale and the optional collation settings. An empty locale means no
 * collation. The value is kept as a document, so it can be read off the UI thread.
 */
public class CollationEditor extends Composite {

    /**
     * FIELDS and CHOICES are parallel: index i names the field edited by combos[i] and lists its
     * choices. Code elsewhere depends on index 0 being the locale and index 1 the strength.
     */
    static final String[] FIELDS = { "locale", "strength", "caseLevel", "caseFirst", "numericOrdering", "alternate", "maxVariable", "backwards", "normalization" };
    /**
     * Every list starts with "", which stands for the field being unset and so left out of the
     * document.
     */
    static final String[][] CHOICES = {
        { "", "simple", "en", "en_US", "de", "fr", "es", "it", "ja", "zh" },
        { "", "1", "2", "3", "4", "5" },
        { "", "true", "false" },
        { "", "upper", "lower", "off" },
        { "", "true", "false" },
        { "", "non-ignorable", "shifted" },
        { "", "punct", "space" },
        { "", "true", "false" },
        { "", "true", "false" } };

    private final Combo[] combos = new Combo[FIELDS.length];
    private final List<Consumer<Optional<BasicDBObject>>> listeners = new ArrayList<>();
    /**
     * Written on the UI thread by changed and read through getCollation. volatile lets another
     * thread see the latest document.
     */
    private volatile BasicDBObject collation;
    /**
     * True only while setCollation writes the combos, so those changes rebuild the value without
     * telling listeners.
     */
    private boolean updating;

    CollationEditor(final Composite parent, final int style) {
        super(parent, style);
        setLayout(GridLayoutFactory.fillDefaults().numColumns(2).spacing(10, 5).create());
        setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        final Label title = new Label(this, SWT.NONE);
        title.setText("Collation (leave the locale empty for none)");
        title.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).create());
        for (int i = 0; i < FIELDS.length; ++i) {
            new Label(this, SWT.NONE).setText(FIELDS[i]);
            // Only the locale accepts typed text; READ_ONLY combos accept only the listed choices.
            combos[i] = new Combo(this, i == 0 ? SWT.DROP_DOWN : SWT.DROP_DOWN | SWT.READ_ONLY);
            combos[i].setItems(CHOICES[i]);
            // Fires changed before any listener is registered, so the editor starts with no
            // collation.
            combos[i].setText("");
            combos[i].setLayoutData(GridDataFactory.fillDefaults().hint(160, SWT.DEFAULT).create());
            // Each combo change rebuilds the whole document from all combos, not just the changed
            // field.
            combos[i].addModifyListener(e -> changed());
        }
    }

    /**
     * Builds the editor and loads the given document; a null document gives empty combos and no
     * collation.
     */
    public static CollationEditor create(final Composite parent, final int style, final BasicDBObject initial) {
        final CollationEditor editor = new CollationEditor(parent, style);
        editor.setCollation(initial);
        return editor;
    }

    public void addChangeListener(final Consumer<Optional<BasicDBObject>> listener) {
        listeners.add(listener);
    }

    public Optional<BasicDBObject> getCollation() {
        return Optional.ofNullable(collation);
    }

    /**
     * Each setText below already runs changed with notifying off. The final call after the loop
     * then notifies listeners once with the finished value.
     */
    public void setCollation(final BasicDBObject value) {
        updating = true;
        for (int i = 0; i < FIELDS.length; ++i) {
            final Object v = value == null ? null : value.get(FIELDS[i]);
            // Numbers are shown as integers so they match the strength choices, e.g. a stored 2.0
            // becomes "2"; fields missing from the document are cleared.
            combos[i].setText(v == null ? "" : String.valueOf(v instanceof Number ? ((Number) v).intValue() : v));
        }
        updating = false;
        changed();
    }

    private void changed() {
        BasicDBObject value = null;
        // Only a non-blank locale makes a collation; without one, any other settings are dropped
        // and the value is null.
        if (!combos[0].getText().trim().isEmpty()) {
            value = new BasicDBObject();
            for (int i = 0; i < FIELDS.length; ++i) {
                final String text = combos[i].getText().trim();
                if (!text.isEmpty()) {
                    // Strength becomes an Integer, "true" and "false" become Booleans, and other
                    // text stays a string. For example, "fr", "2" and "true" in the first three
                    // combos give {locale: "fr", strength: 2, caseLevel: true}.
                    value.put(FIELDS[i], i == 1 ? (Object) Integer.valueOf(text) : "true".equals(text) || "false".equals(text) ? (Object) Boolean.valueOf(text) : text);
                }
            }
        }
        collation = value;
        if (!updating) {
            // Each listener gets the new value; Optional.empty means no collation.
            listeners.forEach(l -> l.accept(getCollation()));
        }
    }

    /** The driver's collation for a collation document. */
    public static Collation toCollation(final BasicDBObject value) {
        // The document must hold a locale, as changed guarantees. Each other setting is passed to
        // the builder only when its field is present.
        final Collation.Builder builder = Collation.builder().locale(value.getString("locale"));
        if (value.get("strength") != null) {
            // Strength is read as any Number and narrowed to int before the driver maps it to a
            // strength level.
            builder.collationStrength(CollationStrength.fromInt(((Number) value.get("strength")).intValue()));
        }
        if (value.get("caseLevel") != null) {
            builder.caseLevel(value.getBoolean("caseLevel"));
        }
        if (value.get("caseFirst") != null) {
            builder.collationCaseFirst(CollationCaseFirst.fromString(value.getString("caseFirst")));
        }
        if (value.get("numericOrdering") != null) {
            builder.numericOrdering(value.getBoolean("numericOrdering"));
        }
        if (value.get("alternate") != null) {
            builder.collationAlternate(CollationAlternate.fromString(value.getString("alternate")));
        }
        if (value.get("maxVariable") != null) {
            builder.collationMaxVariable(CollationMaxVariable.fromString(value.getString("maxVariable")));
        }
        if (value.get("backwards") != null) {
            builder.backwards(value.getBoolean("backwards"));
        }
        if (value.get("normalization") != null) {
            builder.normalization(value.getBoolean("normalization"));
        }
        return builder.build();
    }

} // CollationEditor
