package looks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Looks saved during one-on-one consultations.
 */
public final class SavedLooks {
    private SavedLooks() {
    }

    /** The look last saved in a call with each beauty advisor: advisor id to look id. */
    public static final Map<Long, String> BaLooks = new ConcurrentHashMap<>();
}
