/*
 * Serves preferences from an old shared store until copyIfNeeded moves a fixed set of keys into a
 * dedicated new store. The copy is recorded as a boolean in a third store. delegate picks the new
 * or old store from isCopied, which reads that flag once and caches it. A ReentrantReadWriteLock
 * orders this: copyIfNeeded holds the write lock, and subclasses wrap their reads in lockRead and
 * unlockRead so a copy can't switch stores while a read is in progress.
 */
package app.preferences;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import app.util.PreferencesUtils;
import app.util.PreferencesWrapper;
import app.util.PrefsHelper;

import com.google.common.base.Predicates;

import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CopyOncePreferences extends PrefsHelper.Impl {
    private static final String PREFERENCES_COPIED = "PREFERENCES_COPIED";

    public final PreferencesWrapper oldPreferences;
    public final PreferencesWrapper newPreferences;
    public final PreferencesWrapper copyFlagPreferences;
    public final Set<String> keysToCopy;

    public final ReadWriteLock lock = new ReentrantReadWriteLock();
    public final Lock readLock = lock.readLock();
    public final Lock writeLock = lock.writeLock();
    /**
     * These cache the persisted flag. copyChecked turns true after the first read in isCopied, and
     * copied is also set directly by copyIfNeeded.
     */
    public boolean copyChecked;
    public boolean copied;

    public CopyOncePreferences(PreferencesBuilder builder) {
        // Checked again here because the builder's setters are optional. A builder with any setter
        // never called fails here with NullPointerException.
        oldPreferences = com.google.common.base.Preconditions.checkNotNull(builder.oldPreferences, "oldPreferences can't be null");
        newPreferences = com.google.common.base.Preconditions.checkNotNull(builder.newPreferences, "newPreferences can't be null");
        copyFlagPreferences = com.google.common.base.Preconditions.checkNotNull(builder.copyOnceFlagPreferences, "copyOnceFlagPreferences can't be null");
        keysToCopy = com.google.common.base.Preconditions.checkNotNull(builder.keysForCopying, "keysForCopying can't be null");
    }

    public final void copyIfNeeded() {
        writeLock.lock();
        try {
            // Calling isCopied, which takes the read lock, is allowed while holding the write
            // lock, because the lock is reentrant and a writer may also acquire read.
            if (isCopied()) {
                return;
            }
            // Order matters: keys are copied, then the flag is persisted, then the old keys are
            // removed. A stop before the flag is written means the next call copies again. A stop
            // after it leaves stale old keys that are no longer read.
            PreferencesUtils.copyKeys(oldPreferences, newPreferences, Predicates.in(keysToCopy));
            copyFlagPreferences.setBoolean(PREFERENCES_COPIED, true);
            copied = true;
            oldPreferences.removeAll(keysToCopy);
        } finally {
            writeLock.unlock();
        }
    }

    public final boolean isCopied() {
        readLock.lock();
        try {
            // Only the first call touches copyFlagPreferences; later calls return the cached
            // value.
            if (!copyChecked) {
                copied = copyFlagPreferences.getBoolean(PREFERENCES_COPIED, false);
                copyChecked = true;
            }
            return copied;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Callers must pair this with unlockRead in a finally block. Nested calls such as isCopied
     * under it are fine because the lock is reentrant.
     */
    public final void lockRead() {
        readLock.lock();
    }

    public final void unlockRead() {
        readLock.unlock();
    }

    @Override
    public SharedPreferences getDelegate() {
        return delegate();
    }

    @Override
    public final PreferencesWrapper delegate() {
        // Before the copy, reads and writes go to the old store; after it, they go to the new one.
        return isCopied() ? newPreferences : oldPreferences;
    }

    /**
     * All four setters must be called before the builder reaches the constructor, or construction
     * throws.
     */
    public static final class PreferencesBuilder {
        private PreferencesWrapper oldPreferences;
        private PreferencesWrapper newPreferences;
        private PreferencesWrapper copyOnceFlagPreferences;
        private Set<String> keysForCopying;

        public PreferencesBuilder() {
        }

        public PreferencesBuilder setOldPreferences(@NonNull PreferencesWrapper oldPreferences) {
            this.oldPreferences = com.google.common.base.Preconditions.checkNotNull(oldPreferences, "oldPreferences can't be null");
            return this;
        }

        public PreferencesBuilder setNewPreferences(@NonNull PreferencesWrapper newPreferences) {
            this.newPreferences = com.google.common.base.Preconditions.checkNotNull(newPreferences, "newPreferences can't be null");
            return this;
        }

        public PreferencesBuilder setCopyOnceFlagPreferences(@NonNull PreferencesWrapper copyOnceFlagPreferences) {
            this.copyOnceFlagPreferences = com.google.common.base.Preconditions.checkNotNull(copyOnceFlagPreferences, "copyOnceFlagPreferences can't be null");
            return this;
        }

        public PreferencesBuilder setKeysForCopying(@NonNull Set<String> keysForCopying) {
            this.keysForCopying = com.google.common.base.Preconditions.checkNotNull(keysForCopying, "keysForCopying can't be null");
            return this;
        }
    }
}
