package app.utils;

import java.util.Map;

/** Read access to a map of saved values. */
public class StateMap {

    private final Map map;

    public StateMap(final Map map) {
        this.map = map;
    }

    public Object get(final String key) {
        return map.get(key);
    }

}
