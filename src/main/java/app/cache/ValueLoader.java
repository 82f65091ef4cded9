package app.cache;

import androidx.annotation.Nullable;

import com.pf.common.utility.Log;

/**
 * A value made once, on first get(), by load(); later calls return the same value. A load that
 * fails is logged and gives null, and the next get() tries again.
 */
public abstract class ValueLoader<T> {
    private boolean loaded;
    private T value;

    protected abstract T load() throws Throwable;

    @Nullable
    public final synchronized T get() {
        if (!loaded) {
            try {
                value = load();
                loaded = true;
            } catch (Throwable t) {
                Log.errorThrowable("ValueLoader", "load failed", t);
                return null;
            }
        }
        return value;
    }
}
