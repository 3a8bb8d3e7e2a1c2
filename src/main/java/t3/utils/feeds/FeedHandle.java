package t3.utils.feeds;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/**
 * One feed of the welcome page: where it is read from, what its items are, the last items read
 * and the listeners told when they change.
 */
public final class FeedHandle {
    final Supplier<String> address;
    final Type itemsType;
    final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    volatile List<?> items;
    boolean started;

    FeedHandle(Supplier<String> address, Type itemsType) {
        this.address = address;
        this.itemsType = itemsType;
    }
}
