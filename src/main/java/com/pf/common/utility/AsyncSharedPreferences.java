/*
 * Wraps an Android SharedPreferences so that committed edits are visible to readers at once, while
 * the disk write runs later on a background executor. Each editor gathers changes in its own
 * buffer. Committing moves them, under the write lock, into the shared pendingValues overlay and
 * queues a CommitCallable that replays the same changes onto the base preferences. Reads take the
 * read lock and check the overlay before the base store: REMOVED marks a deleted key, and the
 * cleared flag hides every base value. Nothing here removes overlay entries after the background
 * write finishes, so later reads keep being answered from the overlay.
 */
package com.pf.common.utility;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.appinfo.PfCommons;
import checks.Preconditions2;
import app.futures.FutureCallbacks;
import app.threading.ThreadFactories;
import app.threading.PfThreadPoolExecutor;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Asynchronous Android shared preferences.
 */
public final class AsyncSharedPreferences implements ExtendedSharedPreferences {
    /**
     * One wrapper per base preferences object, so every caller that reaches the same base object
     * shares a single overlay and lock.
     */
    public static final LoadingCache<SharedPreferences, AsyncSharedPreferences> CACHE = CacheBuilder.newBuilder()
            .build(new CacheLoader<SharedPreferences, AsyncSharedPreferences>() {
                @Override
                public AsyncSharedPreferences load(@NonNull SharedPreferences basePreferences) {
                    return new AsyncSharedPreferences(basePreferences);
                }
            });
    /**
     * Every wrapper queues its disk writes on this one executor.
     */
    public static final Executor EXECUTOR = PfThreadPoolExecutor.newSingleThreadExecutor(ThreadFactories.named("AsyncSharedPreferences"));
    // Marks a key that is removed by a pending change
    public static final Object REMOVED = new Object();
    /**
     * Getters share the read lock, and commitAsync takes the write lock, so a reader sees either
     * all of a commit's changes or none of them.
     */
    public final ReadWriteLock lock = new ReentrantReadWriteLock(true);
    public final Lock readLock = lock.readLock();
    public final Lock writeLock = lock.writeLock();
    public final SharedPreferences basePreferences;
    @GuardedBy("lock")
    public final Map<String, Object> pendingValues = new HashMap<>();
    @GuardedBy("lock")
    public boolean cleared;

    public static ExtendedSharedPreferences open(Context context, String name, int mode) {
        SharedPreferences basePreferences = context.getSharedPreferences(name, mode);
        // Context.getSharedPreferences returns the same object for the same name, so repeated
        // opens get the same cached wrapper.
        return CACHE.getUnchecked(basePreferences);
    }

    public AsyncSharedPreferences(@NonNull SharedPreferences basePreferences) {
        // Calling this directly bypasses CACHE and gives a wrapper with its own separate overlay.
        this.basePreferences = Preconditions2.checkNotNull(basePreferences, "basePreferences can't be null");
    }

    @Override
    public ExtendedSharedPreferences.PreferencesEditor edit() {
        // Each call returns a fresh editor whose changes stay invisible to readers until apply or
        // commit.
        return new PendingEditor();
    }

    @Override
    public boolean contains(String key) {
        readLock.lock();
        try {
            // After a clear, only overlay keys that are not marked removed exist.
            if (cleared) {
                return pendingValues.containsKey(key) && pendingValues.get(key) != REMOVED;
            } else {
                // An overlay entry, value or removal, wins over whatever the base store holds.
                if (pendingValues.containsKey(key)) {
                    return pendingValues.get(key) != REMOVED;
                }
                return basePreferences.contains(key);
            }
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public Map<String, ?> getAll() {
        readLock.lock();
        try {
            Map<String, Object> result;
            if (cleared) {
                // Copies the overlay and strips removal markers, for example {a:1, b:REMOVED}
                // becomes {a:1}.
                result = new HashMap<>(pendingValues);
                result.values().removeAll(ImmutableSet.of(REMOVED));
            } else {
                // Layers the overlay on a base snapshot, for example base {a:1, b:2} with overlay
                // {b:REMOVED, c:3} gives {a:1, c:3}.
                result = new HashMap<>(basePreferences.getAll());
                for (Map.Entry<String, Object> change : pendingValues.entrySet()) {
                    String key = change.getKey();
                    Object value = change.getValue();
                    if (value == REMOVED) {
                        result.remove(key);
                    } else {
                        result.put(key, value);
                    }
                }
            }
            // The map is a new copy, so changing it does not touch stored state.
            return result;
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public boolean getBoolean(String key, boolean def) {
        readLock.lock();
        try {
            // Lookup order: after a clear, a key absent from the overlay yields the default;
            // otherwise the overlay entry decides, and only then the base store. A value stored
            // under another type makes the cast throw ClassCastException.
            if (cleared && !pendingValues.containsKey(key)) {
                return def;
            } else if (pendingValues.containsKey(key)) {
                Object value = pendingValues.get(key);
                return value != REMOVED ? (Boolean) value : def;
            } else {
                return basePreferences.getBoolean(key, def);
            }
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public float getFloat(String key, float def) {
        readLock.lock();
        try {
            // Same lookup order as getBoolean.
            if (cleared && !pendingValues.containsKey(key)) {
                return def;
            } else if (pendingValues.containsKey(key)) {
                Object value = pendingValues.get(key);
                return value != REMOVED ? (Float) value : def;
            } else {
                return basePreferences.getFloat(key, def);
            }
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public int getInt(String key, int def) {
        readLock.lock();
        try {
            // Same lookup order as getBoolean; putInt boxes to Integer, which matches this cast.
            if (cleared && !pendingValues.containsKey(key)) {
                return def;
            } else if (pendingValues.containsKey(key)) {
                Object value = pendingValues.get(key);
                return value != REMOVED ? (Integer) value : def;
            } else {
                return basePreferences.getInt(key, def);
            }
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public long getLong(String key, long def) {
        readLock.lock();
        try {
            // Same lookup order as getBoolean.
            if (cleared && !pendingValues.containsKey(key)) {
                return def;
            } else if (pendingValues.containsKey(key)) {
                Object value = pendingValues.get(key);
                return value != REMOVED ? (Long) value : def;
            } else {
                return basePreferences.getLong(key, def);
            }
        } finally {
            readLock.unlock();
        }
    }

    @Nullable
    @Override
    public String getString(String key, @Nullable String def) {
        readLock.lock();
        try {
            // Same lookup order as getBoolean; putString(key, null) was stored as a removal, so it
            // yields def here.
            if (cleared && !pendingValues.containsKey(key)) {
                return def;
            } else if (pendingValues.containsKey(key)) {
                Object value = pendingValues.get(key);
                return value != REMOVED ? (String) value : def;
            } else {
                return basePreferences.getString(key, def);
            }
        } finally {
            readLock.unlock();
        }
    }

    @Nullable
    @Override
    public Set<String> getStringSet(String key, @Nullable Set<String> def) {
        readLock.lock();
        try {
            // Sets coming from the overlay are the immutable copies made by putStringSet.
            if (cleared && !pendingValues.containsKey(key)) {
                return def;
            } else if (pendingValues.containsKey(key)) {
                Object value = pendingValues.get(key);
                return value != REMOVED ? (Set<String>) value : def;
            } else {
                return basePreferences.getStringSet(key, def);
            }
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Change listeners are not supported; registering one always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        throw new UnsupportedOperationException();
    }

    /**
     * Opens the named preferences with the application context.
     */
    public static ExtendedSharedPreferences openDefault(String name, int mode) {
        return open(PfCommons.getAppContext(), name, mode);
    }

    /**
     * Update preferences in a separate thread.
     */
    public static final class CommitCallable implements Callable<Boolean> {
        /**
         * Snapshot of a single commit, taken in commitAsync after the overlay was updated.
         */
        public final SharedPreferences basePreferences;
        public final boolean clearBeforeWrite;
        public final Map<String, Object> changes;

        public CommitCallable(
                SharedPreferences basePreferences,
                boolean clearBeforeWrite,
                Map<String, Object> changes
        ) {
            this.basePreferences = basePreferences;
            this.clearBeforeWrite = clearBeforeWrite;
            this.changes = changes;
        }

        @Override
        public Boolean call() {
            // Any failure is logged and turned into false, so the future completes with false
            // rather than failing.
            try {
                return commitChanges();
            } catch (Throwable e) {
                Log.errorThrowable("AsyncSharedPreferences", "CommitCallable#call()", e);
                return false;
            }
        }

        /**
         * Clear and puts share one base editor, and the Android editor applies clear before the
         * puts, so a commit with clear and puts leaves only the puts. commit writes synchronously
         * on the executor thread.
         */
        public final boolean commitChanges() {
            SharedPreferences.Editor baseEditor = basePreferences.edit();
            if (clearBeforeWrite) {
                baseEditor.clear();
            }
            for (Map.Entry<String, Object> change : changes.entrySet()) {
                applyEntry(baseEditor, change);
            }
            return baseEditor.commit();
        }

        /**
         * REMOVED is tested first by identity; each other value goes to the put method for its
         * boxed type.
         */
        public static void applyEntry(SharedPreferences.Editor baseEditor, Map.Entry<String, ?> entry) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value == REMOVED) {
                baseEditor.remove(key);
            } else if (value instanceof String) {
                baseEditor.putString(key, (String) value);
            } else if (value instanceof Set<?>) {
                baseEditor.putStringSet(key, (Set<String>) value);
            } else if (value instanceof Integer) {
                baseEditor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                baseEditor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                baseEditor.putFloat(key, (Float) value);
            } else if (value instanceof Boolean) {
                baseEditor.putBoolean(key, (Boolean) value);
            } else {
                // The editor never stores other types; if one appears, the AssertionError is
                // caught by call() and reported as false.
                throw new AssertionError();
            }
        }
    }

    /**
     * [ThreadSafe]
     */
    public final class PendingEditor implements ExtendedSharedPreferences.PreferencesEditor {
        /**
         * Guards only this editor's buffer. commitAsync takes the outer write lock before this
         * monitor, while the put methods take only this monitor.
         */
        public final Object lock = new Object();  // For synchronizing pending values only
        @GuardedBy("lock")
        public final Map<String, Object> pendingValues = new HashMap<>();
        @GuardedBy("lock")
        public boolean clearRequested;

        @Override
        public PreferencesEditor putString(String key, @Nullable String value) {
            synchronized (lock) {
                // A null string is recorded as a removal.
                pendingValues.put(key, value != null ? value : REMOVED);
                return this;
            }
        }

        @Override
        public PreferencesEditor putStringSet(String key, @Nullable Set<String> values) {
            synchronized (lock) {
                // Copies the set so later changes to the caller's set do not reach the overlay; a
                // null set means removal.
                pendingValues.put(key, values != null ? ImmutableSet.copyOf(values) : REMOVED);
                return this;
            }
        }

        @Override
        public PreferencesEditor putInt(String key, int value) {
            synchronized (lock) {
                pendingValues.put(key, value);
                return this;
            }
        }

        @Override
        public PreferencesEditor putLong(String key, long value) {
            synchronized (lock) {
                pendingValues.put(key, value);
                return this;
            }
        }

        @Override
        public PreferencesEditor putFloat(String key, float value) {
            synchronized (lock) {
                pendingValues.put(key, value);
                return this;
            }
        }

        @Override
        public PreferencesEditor putBoolean(String key, boolean value) {
            synchronized (lock) {
                pendingValues.put(key, value);
                return this;
            }
        }

        @Override
        public PreferencesEditor remove(String key) {
            synchronized (lock) {
                // Records a removal that overrides any earlier put of the same key in this editor.
                pendingValues.put(key, REMOVED);
                return this;
            }
        }

        @Override
        public PreferencesEditor clear() {
            synchronized (lock) {
                // Only sets a flag; the clear is applied at commit, before this editor's puts. For
                // example, clear().putInt("a", 1) leaves an overlay of {a:1} with cleared true.
                clearRequested = true;
                return this;
            }
        }

        @Override
        public void apply() {
            // Returns without waiting, but the overlay is already updated, so reads see the
            // changes at once.
            commitAsync();
        }

        @WorkerThread
        @Override
        public boolean commit() {
            // Blocks until the background write ends and returns its result, which is false if
            // writing failed.
            return FutureCallbacks.getUninterruptiblyOrThrow(commitAsync());
        }

        public final ListenableFuture<Boolean> commitAsync() {
            ImmutableMap<String, Object> changes;
            boolean clearBeforeWrite;
            writeLock.lock();
            try {
                synchronized (lock) {
                    // A clear also discards overlay entries left by earlier commits from any
                    // editor.
                    clearBeforeWrite = clearRequested;
                    if (clearBeforeWrite) {
                        AsyncSharedPreferences.this.pendingValues.clear();
                        cleared = true;
                        clearRequested = false;
                    }
                    // Snapshot shared by the overlay and the background task; null never reaches
                    // the copy because the puts replace null with REMOVED.
                    changes = ImmutableMap.copyOf(pendingValues);
                    AsyncSharedPreferences.this.pendingValues.putAll(changes);
                    // Empties the buffer so the editor can be reused; the next commit carries only
                    // newer changes.
                    pendingValues.clear();
                }
            } finally {
                writeLock.unlock();
            }
            // The task is queued after both locks are released.
            ListenableFutureTask<Boolean> task = ListenableFutureTask.create(
                    new CommitCallable(basePreferences, clearBeforeWrite, changes)
            );
            EXECUTOR.execute(task);
            return task;
        }
    }
}
