package tracking;

import java.util.UUID;

/**
 * Ids of editing sessions (a photo opened in the editor or a camera capture).
 */
public final class SessionIds {
    private SessionIds() {
    }

    public static UUID newId() {
        return UUID.randomUUID();
    }
}
