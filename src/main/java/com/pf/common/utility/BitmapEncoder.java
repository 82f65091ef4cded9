/*
 * Drives a native JPEG encoder. Format maps to the number the native side expects. encodeToStream
 * turns an OutputStream into a channel and calls encodeToChannel, which checks its arguments
 * before nCompress. The static initializer runs NativeEngine.checkLoaded on first use.
 * Bitmaps.BitmapCompressProfile.forFormat calls Format.isSupported before choosing this encoder.
 */
package com.pf.common.utility;

import android.graphics.Bitmap;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

import com.pf.common.io.IO;

import java.io.OutputStream;
import java.nio.channels.WritableByteChannel;
import java.util.Map;

import app.appinfo.NativeEngine;
import checks.Preconditions2;

/**
 * Encodes a {@link Bitmap} with native code.
 */
final class BitmapEncoder {

    public enum Format {
        /**
         * The native side is given Bitmap.CompressFormat.JPEG's ordinal as its format number.
         */
        JPEG(Bitmap.CompressFormat.JPEG.ordinal());

        private final int nativeInt;

        private Format(int nativeInt) {
            this.nativeInt = nativeInt;
        }

        public static int getNativeInt(Format format) {
            return format.nativeInt;
        }

        /**
         * Checks whether this file format is supported on the current platform.
         */
        public boolean isSupported() {
            // Calling supportsFormat initializes BitmapEncoder. Any Throwable, whether from that
            // initialization or from the native call, counts as unsupported instead of failing.
            try {
                return supportsFormat(nativeInt);
            } catch (final Throwable ignored) {
                return false;
            }
        }
    }

    /**
     * Encodes {@code bitmap} into {@code outputChannel}.
     */
    public static void encodeToChannel(
            Bitmap bitmap,
            BitmapEncoder.Format format,
            @IntRange int quality,
            WritableByteChannel outputChannel,
            @Nullable Map<String, ?> metadata) {
        // Quality is checked before the null checks; 0 and 100 pass, while -1 or 101 throw
        // IllegalArgumentException.
        if(quality < 0 || quality > 100) {
            throw new IllegalArgumentException("quality must be in [0, 100], but is was " + quality);
        }

        nCompress(
                Preconditions2.checkNotNull(bitmap, "bitmap == null"),
                BitmapEncoder.Format.getNativeInt(format),
                quality,
                Preconditions2.checkNotNull(outputChannel, "outputChannel == null"),
                metadata);
    }

    /**
     * Encodes {@code bitmap} into {@code outputStream}.
     */
    public static void encodeToStream(
            Bitmap bitmap,
            Format format,
            @IntRange int quality,
            OutputStream outputStream,
            @Nullable Map<String, ?> metadata) {
        // The stream is adapted by IO.toWritableChannel and not closed here; closing stays with
        // the caller.
        encodeToChannel(
                bitmap,
                format,
                quality,
                IO.toWritableChannel(outputStream),
                metadata);
    }

    public static boolean supportsFormat(int androidBitmapCompressFormat) {
        return isFormatSupported(androidBitmapCompressFormat);
    }

    private static native void nCompress(
            Bitmap bitmap,
            int format,
            @IntRange int quality,
            WritableByteChannel oc,
            @Nullable Map<String, ?> metadata);

    private static native boolean isFormatSupported(int androidBitmapCompressFormat);

    static {
        NativeEngine.checkLoaded();
    }
}
