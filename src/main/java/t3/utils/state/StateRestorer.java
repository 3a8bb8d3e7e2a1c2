package t3.utils.state;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.pmw.tinylog.Logger;

/**
 * Rebuilds objects from saved state through the factories registered for their class, and tab
 * descriptors through the factories registered for their type.
 */
public final class StateRestorer
{
    private static final Map<Class, BiFunction<State, RestoreContext, Object>> factories = new HashMap<>();

    private static final Map<String, Function<Map, TabDescriptor>> tabTypes = new HashMap<>();

    private StateRestorer()
    {
    }

    public static void register(Class a_type, BiFunction<State, RestoreContext, Object> a_factory)
    {
        factories.put(a_type, a_factory);
    }

    public static void registerTab(String a_type, Function<Map, TabDescriptor> a_factory)
    {
        tabTypes.put(a_type, a_factory);
    }

    /**
     * @return The restored object, or null when there is no state, no factory, or it fails.
     */
    public static Object restore(Class a_type, State a_state, RestoreContext a_context)
    {
        BiFunction<State, RestoreContext, Object> factory = factories.get(a_type);
        if (a_state == null || factory == null)
        {
            return null;
        }
        try
        {
            return factory.apply(a_state, a_context);
        }
        catch (RuntimeException ex)
        {
            Logger.error(ex, "Cannot restore " + a_type.getSimpleName());
            return null;
        }
    }

    /**
     * @return The descriptor of a saved tab, or null when its type is unknown.
     */
    public static TabDescriptor toDescriptor(Map a_values)
    {
        Function<Map, TabDescriptor> factory = tabTypes.get(a_values.get("type"));
        return factory == null ? null : factory.apply(a_values);
    }
}
