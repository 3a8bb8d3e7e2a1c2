package t3.utils.connman;

import java.util.UUID;

/**
 * A recently used connection as the welcome page sees it: a {@link ConnectionEntry}.
 */
public interface RecentConnection {

    UUID getId();

    String getDescription();

    ColorSettings getAppearance();
}
