/*
 * Holds an immutable, null-checked key and value, with two typed forms that pair a download key
 * with either a progress value or the finished file.
 */
package com.pf.common.network;

import androidx.annotation.NonNull;

import com.pf.common.network.DownloadTask2.DownloadTaskKey;

import java.io.File;

import com.google.common.base.Preconditions;

public class TypedPair<K, V> {
    public final K key;
    public final V value;

    public TypedPair(@NonNull K key, @NonNull V value) {
        // Both parts are checked, so a null key or value throws NullPointerException at
        // construction.
        this.key = Preconditions.checkNotNull(key);
        this.value = Preconditions.checkNotNull(value);
    }

    public final K getKey() {
        return key;
    }

    public final V getValue() {
        return value;
    }

    public static class ProgressPair extends TypedPair<DownloadTaskKey, Double> {
        public ProgressPair(@NonNull DownloadTaskKey key, @NonNull Double value) {
            super(key, value);
        }

        public double getProgress() {
            // Unboxes the stored Double; the constructor has already rejected null.
            return getValue();
        }
    }

    public static class FilePair extends TypedPair<DownloadTaskKey, File> {
        public FilePair(@NonNull DownloadTaskKey key, @NonNull File value) {
            super(key, value);
        }

        public File getFile() {
            return getValue();
        }
    }
}
