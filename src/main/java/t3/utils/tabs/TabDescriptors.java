package t3.utils.tabs;

import java.util.HashMap;
import java.util.Map;

/**
 * The registry of tab descriptors by type.
 */
public final class TabDescriptors {

    public static final TabDescriptors INSTANCE = new TabDescriptors();

    private final Map<String, TabDescriptor> descriptors = new HashMap<>();

    public void register(final TabDescriptor descriptor) {
        descriptors.put(descriptor.getType(), descriptor);
    }

    /**
     * @return The descriptor registered for the type, or null.
     */
    public TabDescriptor find(final String type) {
        return descriptors.get(type);
    }

}
