package com.pf.common.glide.module;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;

import e4.a_2;

import java.io.File;

import s3.e_2;

/**
 * Registered through Glide's annotation processing. Every build of the disk cache gets the one
 * wrapper held in diskCache, created here.
 */
@GlideModule
public class CustomDiskCacheGlideModule extends a_2 {
    public s3.a_2 diskCache;

    @Override
    public void a(final Context context, GlideBuilder builder) {
        diskCache = new s3.a_2() {
            // Files go in a subdirectory of the app cache directory, with a size of 100 × 1024 ×
            // 1024 = 104,857,600 bytes.
            public s3.a_2 delegate = e_2.d(new File(context.getCacheDir(), "image_manager_disk_cache"), 100L * 1024L * 1024L);

            @Override
            public File a(final n3.b_2 key) {
                return delegate.a(key);
            }

            @Override
            public void b(final n3.b_2 key, final s3.a_2.b_2 writer) {
                delegate.b(key, writer);
            }

            @Override
            public void clear() {
                delegate.clear();
            }
        };
        // The factory returns the same instance on every call rather than building a new one.
        builder.b(new s3.a_2.a_3() {
            @Override
            public s3.a_2 build() {
                return diskCache;
            }
        });
    }

    @Override
    public void b(Context context, Glide glide, Registry registry) {

    }
}
