package t3.utils.connman;

import java.util.UUID;

/**
 * A saved connection as the import tab sees it: the {@link ConnectionEntry} by its id.
 */
public interface ConnectionConfig {

    UUID getId();
}
