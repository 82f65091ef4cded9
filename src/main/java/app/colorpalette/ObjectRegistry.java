/*
 * Keeps DalveTroSupportedPattern objects in a process-wide map keyed by getDalveTroId, and runs
 * reads and writes through one lock. addEntry and getEntry pass lambdas to callLocked, which holds
 * the lock for the length of the call and rethrows any failure through Exceptions.propagate.
 * runLocked fits a Runnable into that Callable path by way of runTask.
 */
package app.colorpalette;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import app.dalvetro.DalveTroSupportedPattern;
import app.util.Exceptions;

/**
 * Registry of DalveTroSupportedPattern objects keyed by sku set id. The first object stored for an
 * id is the one kept.
 */
public final class ObjectRegistry {

    private final Map<String, Object> entries = new ConcurrentHashMap<>();
    private final Lock lock = new ReentrantLock();

    public ObjectRegistry() {
    }

    public static ObjectRegistry getInstance() {
        return InstanceHolder.get();
    }

    @Nullable
    public DalveTroSupportedPattern getEntry(String key) {
        return ObjectRegistry.callLocked(this.lock, () -> this.findEntry(key));
    }

    private DalveTroSupportedPattern findEntry(String key) throws Exception {
        // Returns null both for an absent key and for a stored value that is not a
        // DalveTroSupportedPattern.
        return this.entries.containsKey(key) && this.entries.get(key) instanceof DalveTroSupportedPattern ? (DalveTroSupportedPattern) this.entries.get(key) : null;
    }

    public void addEntry(@NonNull DalveTroSupportedPattern object) {
        ObjectRegistry.runLocked(this.lock, () -> this.putEntry(object));
    }

    private void putEntry(DalveTroSupportedPattern object) {
        // The containsKey check and the put both run under the lock that addEntry takes, and this
        // is the only put into the map, so two callers cannot both store a value for one id.
        if (!this.entries.containsKey(object.getDalveTroId())) {
            new DalveTroSupportedPattern.DalveTroSupportedPatternBuilder(object).build();
            this.entries.put(object.getDalveTroId(), object);
        }
    }

    public static Void runTask(Runnable function) throws Exception {
        function.run();
        return null;
    }

    public static void runLocked(Lock lock, final Runnable function) {
        callLocked(lock, () -> runTask(function));
    }

    /**
     * The finally block releases the lock whether call returns or throws. Since this method
     * declares no checked exceptions, whatever Exceptions.propagate returns is unchecked, so
     * callers need no throws clause.
     */
    public static <T> T callLocked(final Lock lock, final Callable<T> callable) {
        T result;

        try {
            lock.lock();
            result = callable.call();
        } catch (Throwable t) {
            throw Exceptions.propagate(t);
        } finally {
            lock.unlock();
        }

        return result;
    }

    public static final class InstanceHolder {
        public static final ObjectRegistry INSTANCE = new ObjectRegistry();

        public static ObjectRegistry get() {
            return INSTANCE;
        }
    }
}
