/*
 * Tracks in-progress SKU downloaders and their result Observables in groups keyed by string, with
 * every access in both the manager and its inner groups going through one fair
 * ReentrantReadWriteLock. Callers get a group through getOrCreateGroup or createGroups, then
 * register downloaders and callbacks on it under string keys. Cancelling works by key set
 * (cancelDownloads, cancelForMetadata) or by whole group (cancelAll, clear). clearAll cancels
 * every downloader and drops every group. Because the lock is reentrant, a method holding the
 * write lock can call others that lock it again on the same thread.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;

import com.google.common.collect.ImmutableList;

import app.sku.Result2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * {@link SkuDownloadManager} keeps {@link SkuDownloader}s grouped by key, all guarded by one fair read-write lock.
 */

public final class SkuDownloadManager {

    /**
     * HashMap is not thread-safe by itself, so every access below goes through readLock or
     * writeLock.
     */
    public final Map<String, SkuDownloadGroup> groups = new HashMap<>();

    public final ReadWriteLock lock = new ReentrantReadWriteLock(true);
    public final Lock readLock = lock.readLock();
    public final Lock writeLock = lock.writeLock();

    /**
     * Only keys not yet present get a new group; existing groups are kept, and a key repeated in
     * the input creates one group.
     */
    public void createGroups(@NonNull Iterable<String> sessionHashes) {
        writeLock.lock();
        try {
            for (String sessionHash : sessionHashes) {

                if (groups.containsKey(sessionHash) == false) {
                    groups.put(sessionHash, new SkuDownloadGroup(sessionHash));
                }
            }
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Every key is looked up in every group, so a key registered in several groups has each of its
     * downloaders cancelled, and keys with no downloader are skipped. The maps are only read here,
     * so the read lock is enough.
     */
    public void cancelDownloads(Iterable<String> resourceGuids) {
        readLock.lock();
        try {
            for (SkuDownloadGroup group : groups.values()) {
                for (String resourceGuid : resourceGuids) {
                    SkuDownloader downloader = group.downloaders.get(resourceGuid);
                    if (downloader != null) {
                        downloader.cancel();
                    }
                }

            }
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Each group's clear() re-acquires the write lock, which the reentrant lock allows on this
     * thread, before the group map itself is emptied.
     */
    public void clearAll() {
        writeLock.lock();
        try {
            for (SkuDownloadGroup group : groups.values()) {
                group.clear();
            }
            groups.clear();
        } finally {
            writeLock.unlock();
        }
    }

    @NonNull
    public SkuDownloadGroup getOrCreateGroup(@NonNull String sessionHash) {
        writeLock.lock();
        try {
            // The nested write lock inside createGroups succeeds because the lock is reentrant.
            // Holding it across the check, insert and get means no other thread can remove the
            // group in between, so requireNonNull does not throw here.
            if (!groups.containsKey(sessionHash)) {
                createGroups(Collections.singleton(sessionHash));
            }
            SkuDownloadGroup group = groups.get(sessionHash);
            return Objects.requireNonNull(group);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * This is a non-static inner class, so each group locks the enclosing manager's lock, and a
     * write by one group blocks the whole manager.
     */
    public final class SkuDownloadGroup {
        public final Map<String, SkuDownloader> downloaders = new HashMap<>();
        public final Map<String, io.reactivex.Observable<Result2<SkuMetadata>>> callbacks = new HashMap<>();

        public final String guid;
        public SkuDownloadGroup(String guid) {
            Objects.requireNonNull(guid);

            this.guid = guid;
        }

        public void putDownloader(@NonNull String sessionHash, @NonNull SkuDownloader downloader) {
            writeLock.lock();
            try {
                this.downloaders.put(sessionHash, downloader);
            } finally {
                writeLock.unlock();
            }
        }

        public void putCallback(@NonNull String sessionHash, @NonNull io.reactivex.Observable<Result2<SkuMetadata>> callback) {
            writeLock.lock();
            try {
                this.callbacks.put(sessionHash, callback);
            } finally {
                writeLock.unlock();
            }
        }

        public void cancelAll() {
            readLock.lock();
            try {
                // Cancels over a snapshot of the values, so the loop walks a fixed list; only the
                // read lock is held, so other readers may run at the same time.
                for (SkuDownloader downloader : ImmutableList.copyOf(this.downloaders.values())) {
                    downloader.cancel();
                }
            } finally {
                readLock.unlock();
            }
        }

        public SkuDownloader getDownloader(String filename) {
            readLock.lock();
            try {
                return this.downloaders.get(filename);
            } finally {
                readLock.unlock();
            }
        }

        public io.reactivex.Observable<Result2<SkuMetadata>> getCallback(@NonNull String sessionHash) {
            readLock.lock();
            try {
                return this.callbacks.get(sessionHash);
            } finally {
                readLock.unlock();
            }
        }

        public void removeDownloader(@NonNull String sessionHash) {
            writeLock.lock();
            try {
                this.downloaders.remove(sessionHash);
            } finally {
                writeLock.unlock();
            }
        }

        public void removeCallback(@NonNull String sessionHash) {
            writeLock.lock();
            try {
                this.callbacks.remove(sessionHash);
            } finally {
                writeLock.unlock();
            }
        }

        public void cancelForMetadata(@NonNull List<SkuMetadata> list, boolean pruneFiles) {
            writeLock.lock();
            try {
                for (SkuMetadata skuMetadata : list) {
                    // Downloaders are looked up by each metadata's SKU guid and stay in the map
                    // after cancel.
                    SkuDownloader downloader = this.downloaders.get(skuMetadata.getSkuGuid());
                    if (downloader != null) {
                        downloader.cancel();
                    }
                }
            } finally {
                writeLock.unlock();
            }
        }

        public void clear() {
            writeLock.lock();
            try {
                // Copies the values so the cancel loop does not walk the live map, then empties
                // both maps; the group object stays usable.
                List<SkuDownloader> downloaders = new ArrayList<>(this.downloaders.values());
                for (SkuDownloader downloader : downloaders) {
                    downloader.cancel();
                }
                this.downloaders.clear();
                this.callbacks.clear();
            } finally {
                writeLock.unlock();
            }
        }
    }
}
