package t3.utils.properties;

import java.util.Properties;

/** Another name of Resources. */
public class ControlNamer extends Resources {

    public ControlNamer(Properties store, String prefix) {
        super(store, prefix);
    }
}
