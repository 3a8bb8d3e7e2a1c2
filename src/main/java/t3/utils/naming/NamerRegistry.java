package t3.utils.naming;

import java.util.HashMap;
import java.util.Map;

/** Hands out one ControlNamer per name prefix. */
public final class NamerRegistry {

    private static final NamerRegistry INSTANCE = new NamerRegistry();

    private final Map<String, ControlNamer> namers = new HashMap<>();

    private NamerRegistry() {
    }

    public static NamerRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized ControlNamer getNamer(String prefix) {
        return namers.computeIfAbsent(prefix, ControlNamer::new);
    }
}
