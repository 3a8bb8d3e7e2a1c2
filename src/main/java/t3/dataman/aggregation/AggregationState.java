package t3.dataman.aggregation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.custom.CTabItem;

import com.mongodb.BasicDBObject;

import t3.dataman.gui.CollationEditor;
import t3.utils.state.RestoreContext;
import t3.utils.state.State;
import t3.utils.state.StateRestorer;
import t3.utils.state.StateStore;
import t3.utils.state.StatefulTab;
import t3.utils.state.TabDescriptor;
import t3.utils.state.TabParameters;

/**
 * Saved state of an aggregation editor, a tab the window restores; its stages are stored as
 * states of their own.
 */
public class AggregationState extends TabDescriptor {

    public static final String TYPE = "AggregationComposite";

    static {
        StateRestorer.register(Stage.class, (state, context) -> Stage.create(((Number) state.get("number")).intValue(), (String) state.get("operator"),
                (String) state.get("specification"), (Boolean) state.get("enabled"), false));
    }

    public AggregationState() {
        super();
    }

    /** The saved file gives whole numbers back as doubles: the editor reads them as integers. */
    public AggregationState(final Map values) {
        super(values);
        for (final String key : new String[] { "style", "selectedTabIndex" }) {
            if (get(key) instanceof Number) {
                set(key, ((Number) get(key)).intValue());
            }
        }
        if (get("stages") instanceof List) {
            for (final Object stage : (List) get("stages")) {
                ((Map) stage).put("index", ((Number) ((Map) stage).get("index")).intValue());
            }
        }
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public StatefulTab createTab(final TabParameters params) {
        ((CTabItem) params.get("tabItem")).setText(get("viewName") != null ? "View: " + get("viewName") : "Aggregation: " + get("collectionOrView"));
        return createEditor(params);
    }

    void saveCollation(final CollationEditor editor) {
        editor.getCollation().ifPresent(collation -> set("collation", new HashMap<>(collation.toMap())));
    }

    BasicDBObject getCollation() {
        final Object collation = get("collation");
        return collation instanceof Map ? new BasicDBObject((Map) collation) : null;
    }

    /** Stores stage in the state store and gives a map with its "id" there. */
    Map saveStage(final Stage stage) {
        final State state = new State();
        state.set("number", stage.getNumber());
        state.set("operator", stage.getOperator());
        state.set("specification", stage.getSpecification());
        state.set("enabled", stage.isEnabled());
        final Map map = new HashMap();
        map.put("id", StateStore.INSTANCE.save(state));
        return map;
    }

    /** Builds the editor again; the context holds "parent", "appWindow" and "tabItem". */
    public AggregationComposite createEditor(final RestoreContext context) {
        return new AggregationComposite(this, context);
    }

} // AggregationState
