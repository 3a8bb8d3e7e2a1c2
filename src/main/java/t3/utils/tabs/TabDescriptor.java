package t3.utils.tabs;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes a kind of tab and builds tabs of that kind.
 */
public abstract class TabDescriptor {

    protected final Map attributes;

    protected TabDescriptor() {
        this(new HashMap());
    }

    protected TabDescriptor(final Map attributes) {
        this.attributes = attributes;
    }

    public abstract int getOrder();

    public abstract String getType();

    public abstract Tab create(TabParameters parameters);

}
