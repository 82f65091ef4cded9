/*
 * Hands out at most maxSize objects built by a ResourceFactory, tracking them in an in-use list
 * and an idle list with no locking of its own. acquire reuses the oldest idle object before it
 * creates a new one. release takes back only objects that are in the in-use list, calls reset and
 * then onRecycle on them, and parks them as idle.
 */
package app.launcher;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ResourcePool<T extends ResourcePool.Poolable> {

    private final List<T> inUse = new ArrayList<>();
    private final List<T> idle = new ArrayList<>();
    private final ResourceFactory<T> factory;
    private final int maxSize;

    public ResourcePool(@NonNull ResourceFactory<T> factory, @IntRange(from = 1) int maxSize) {
        this.factory = Objects.requireNonNull(factory);
        Preconditions.checkArgument(maxSize > 0);
        this.maxSize = maxSize;
    }

    /**
     * Acquires a resource.
     * @return absent : if a resource is unavailable
     *         other : a resource
     */
    public Optional<T> acquire() {
        if (inUse.size() + idle.size() > maxSize) {
            throw new IllegalStateException("Invalid pool size");
        }

        if (!idle.isEmpty()) {
            T obj = idle.remove(0);
            inUse.add(obj);
            return Optional.of(obj);
        }

        // Example with maxSize 2: two acquires create A and B, and a third returns absent. After
        // release(A), the next acquire returns A from the idle list without calling the factory.
        if (inUse.size() == maxSize) {
            return Optional.absent();
        } else {
            T obj = factory.create();
            inUse.add(obj);
            return Optional.of(obj);
        }
    }

    /**
     * Releases the resource acquired evidenced by the input.
     * @param resource an acquired resource evidence.
     */
    public void release(T resource) {
        if (!inUse.remove(resource)) {
            throw new IllegalArgumentException("The resource is not acquired from this pool.");
        }
        // This check runs after the removal, so the + 1 counts the resource that is about to
        // become idle.
        if (inUse.size() + idle.size() + 1 > maxSize) {
            throw new IllegalStateException("Invalid pool size");
        }
        resource.reset();
        resource.onRecycle();
        idle.add(resource);
    }

    public int getMaxSize() {
        return maxSize;
    }

    @FunctionalInterface
    public interface ResourceFactory<T> {
        T create();
    }

    public interface Poolable {
        void reset();
        void onRecycle();
    }
}
