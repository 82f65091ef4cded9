package metrics.analytics;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * One analytics id for the install, kept in several stores so that it outlives the loss of one
 * (the app's preferences are cleared with its data; the account's data is not).
 */
public final class AnalyticsIdManager {
    public interface IdStorage {
        void set(String id);

        @Nullable
        String get();
    }

    private final List<IdStorage> storages;
    @Nullable
    private volatile String id;

    public AnalyticsIdManager(IdStorage... storages) {
        this.storages = Arrays.asList(storages);
    }

    /**
     * The first id a store holds, written back to the stores that lack it; a new random id when
     * none holds one.
     */
    public synchronized String getId() {
        if (id != null) {
            return id;
        }
        String found = null;
        for (IdStorage storage : storages) {
            String stored = storage.get();
            if (!TextUtils.isEmpty(stored)) {
                found = stored;
                break;
            }
        }
        if (found == null) {
            found = UUID.randomUUID().toString();
        }
        for (IdStorage storage : storages) {
            if (!found.equals(storage.get())) {
                storage.set(found);
            }
        }
        id = found;
        return found;
    }
}
