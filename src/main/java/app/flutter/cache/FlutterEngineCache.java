/*
 * Keeps Flutter engines in a shared map keyed by string ID. getInstance creates the shared
 * instance on its first call, and putEngine either stores an engine or, when given null, removes
 * the entry; removeEngine uses that null path.
 */
package app.flutter.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.util.HashMap;
import java.util.Map;

public class FlutterEngineCache {
    public static FlutterEngineCache instance;
    @VisibleForTesting
    public FlutterEngineCache() {
    }

    @NonNull
    public static FlutterEngineCache getInstance() {
        if (instance == null) {
            instance = new FlutterEngineCache();
        }
        return instance;
    }

    public final Map<String, io.flutter.embedding.engine.FlutterEngine> engines = new HashMap<>();

    /**
     * Storing under an existing ID replaces the previous engine. Because a null engine is never
     * stored, hasEngine returns true only while a non-null engine is present.
     */
    public void putEngine(@NonNull String engineId, @Nullable io.flutter.embedding.engine.FlutterEngine flutterEngine) {
        if (flutterEngine != null) {
            engines.put(engineId, flutterEngine);
        } else {
            engines.remove(engineId);
        }
    }

    public boolean hasEngine(@NonNull String engineId) {
        return engines.containsKey(engineId);
    }

    @Nullable
    public io.flutter.embedding.engine.FlutterEngine getEngine(@NonNull String engineId) {
        return engines.get(engineId);
    }

    public void removeEngine(@NonNull String engineId) {
        putEngine(engineId, null);
    }
}
