package t3.comparison.ui.model;

import java.util.List;

import com.mongodb.DBObject;

import t3.utils.document.DiffState;

/**
 * A row of the differences list: a document that differs (with its differing fields) or that has no match on the
 * other side. The missing side's document is null.
 */
public class DifferenceRow {

    public final DiffState state;

    public final DBObject source;

    public final DBObject target;

    public final List<String> fields;


    public DifferenceRow(DiffState state, DBObject source, DBObject target, List<String> fields) {
        this.state = state;
        this.source = source;
        this.target = target;
        this.fields = fields;
    }


    public DBObject getDocument() {
        return source != null ? source : target;
    }


    public String getStateText() {
        return state == DiffState.DIFFERING ? "Differing" : state == DiffState.SOURCE_ONLY ? "No target match" : "No source match";
    }

}
