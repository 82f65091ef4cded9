/*
 * Sets up Glide's disk cache. applyOptions builds a DiskCache that forwards each call to a
 * DiskLruCacheWrapper in the app cache directory, capped at 100 MiB, and keeps it in the public
 * diskCache field. It then gives Glide a factory that returns that same instance.
 * registerComponents adds nothing.
 */
package com.pf.common.glide.module;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.module.AppGlideModule;

import java.io.File;


@GlideModule
public class CustomDiskCacheGlideModule extends AppGlideModule {
    /**
     * Null until applyOptions runs; after that it holds the exact cache object Glide uses, so
     * outside code can reach the same cache.
     */
    public DiskCache diskCache;

    @Override
    public void applyOptions(final Context context, GlideBuilder builder) {
        diskCache = new DiskCache() {
            // The size is computed in long arithmetic: 100 × 1024 × 1024 = 104,857,600 bytes.
            public DiskCache delegate = DiskLruCacheWrapper.create(new File(context.getCacheDir(), "image_manager_disk_cache"), 100L * 1024L * 1024L);

            @Override
            public File get(final Key key) {
                return delegate.get(key);
            }

            @Override
            public void put(final Key key, final DiskCache.Writer writer) {
                delegate.put(key, writer);
            }

            @Override
            public void delete(final Key key) {
                delegate.delete(key);
            }

            @Override
            public void clear() {
                delegate.clear();
            }
        };
        // The factory returns the stored field instead of building a new cache, so every build()
        // call yields the one instance kept in diskCache.
        builder.setDiskCache(new DiskCache.Factory() {
            @Override
            public DiskCache build() {
                return diskCache;
            }
        });
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {

    }
}
