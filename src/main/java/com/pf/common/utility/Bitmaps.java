/*
 * Creates bitmaps and moves them to and from streams and files. BitmapCodec is the common base:
 * its final helpers open and close files and streams around the abstract encode and decode. Its
 * constants select concrete codecs: platform compress profiles, a native JPEG path, and a raw
 * header-plus-pixels format that can sit under a stream codec such as GZIP. Raw transfer reaches
 * pixel memory through native lockPixels, and every lock is matched by unlockPixels in a finally
 * block. The create helpers turn a null from Bitmap.createBitmap into BitmapCreateError.
 */
package com.pf.common.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.common.io.GZIPStreamCodec;
import com.pf.common.io.IO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

import app.appinfo.PfCommons;
import app.appinfo.NativeEngine;
import app.util.Exceptions;

public final class Bitmaps {

    /**
     * The minimal encode and decode pair; CodecWrapper adapts any implementation into a
     * BitmapCodec so it gains the file and stream helpers.
     */
    public interface Codec {
        void encode(Bitmap bitmap, OutputStream outputStream);
        Bitmap decode(InputStream inputStream, @Nullable Options options);
   }

    public static class CodecWrapper extends BitmapCodec {
        public final Codec codec;

        public CodecWrapper(Codec codec) {
            super();
            // A null codec fails at construction rather than at the first encode or decode.
            if (codec == null) {
                throw new NullPointerException("codec == null");
            }
            this.codec = codec;
        }

        @Override
        public void encode(final Bitmap bitmap, final OutputStream outputStream) {
            codec.encode(bitmap, outputStream);
        }

        @Override
        public Bitmap decode(final InputStream inputStream, final Options options) {
            return codec.decode(inputStream, options);
        }
    }

    /**
     * Places a codec.StreamCodec between the wrapped codec and the caller's bytes: encode writes
     * through the stream codec's output wrapper, and decode reads through its input wrapper.
     */
    public static class StreamCodecWrapper extends CodecWrapper {
        public final codec.StreamCodec streamCodec;

        public StreamCodecWrapper(codec.StreamCodec streamCodec, Codec codec) {
            super(codec);
            if (streamCodec == null) {
                throw new NullPointerException("streamCodec == null");
            }
            this.streamCodec = streamCodec;
        }

        @Override
        public void encode(final Bitmap bitmap, final OutputStream outputStream) {
            final OutputStream stream = streamCodec.wrapOutput(new codec.OutputStreamWrapper(outputStream));
            try {
                super.encode(bitmap, stream);
            } finally {
                // Closed in finally, so the stream codec's stream is ended on every path,
                // including an encode that throws.
                IO.close(stream);
            }
        }

        @Override
        public Bitmap decode(final InputStream inputStream, final Options options) {
            // The stream returned by wrapInput is not closed here; BitmapCodec.decodeStream closes
            // only the original stream, and only when asked.
            return super.decode(streamCodec.wrapInput(inputStream), options);
        }

        @Override
        public String toString() {
            return "StreamCodecWrapper [mStreamCodec=" + streamCodec + "]";
        }
    }

    /**
     * Pairs a preset stream codec with the raw format, so RAW_FAST, RAW_DEFAULT and RAW_BEST
     * differ only in the preset.
     */
    public static class StreamCodecBitmapCodec extends StreamCodecWrapper {
        public StreamCodecBitmapCodec(codec.PresetStreamCodec streamCodec) {
            super(streamCodec, RAW);
        }
    }

    public static class GzipBitmapCodec extends StreamCodecWrapper {
        /**
         * A shared instance; BitmapCodec.GZIP builds its own, so the two behave alike but are
         * different objects.
         */
        public static final GzipBitmapCodec instance = new GzipBitmapCodec();

        public GzipBitmapCodec() {
            super(GZIPStreamCodec.INSTANCE, RAW);
        }
    }

    /**
     * The raw format is a BitmapHeader followed by the bitmap's pixel bytes exactly as they sit in
     * memory, with no compression.
     */
    public static final class AndroidRawCodecs {

        public static class AndroidBitmapRawCodec extends BitmapCodec {
            public AndroidBitmapRawCodec() {}

            @Override
            public void encode(Bitmap bitmap, OutputStream outputStream) {
                AndroidRawCodecs.encodeStream(bitmap, outputStream, false);
            }

            @Override
            public Bitmap decode(final InputStream inputStream, final Options options) {
                // Options are ignored, because the bitmap is built from the stored header.
                return AndroidRawCodecs.decodeStream(inputStream, false);
            }

            @Override
            public String toString() {
                return "AndroidBitmapRawCodec";
            }

        }

        /**
         * The cast holds because BitmapCodec.RAW is constructed as an AndroidBitmapRawCodec;
         * reading this field runs BitmapCodec's static initialization.
         */
        public static final AndroidRawCodecs.AndroidBitmapRawCodec codec = (AndroidRawCodecs.AndroidBitmapRawCodec) BitmapCodec.RAW;

        /**
         * With closeStream false, the caller's stream stays open. With true, encodeChannel closes
         * the channel and the finally block closes the stream as well.
         */
        public static void encodeStream(Bitmap bitmap, OutputStream outputStream, boolean closeStream) {
            try {
                encodeChannel(bitmap, IO.toWritableChannel(outputStream), closeStream);
            } finally {
                if (closeStream) IO.close(outputStream);
            }
        }

        public static void encodeChannel(Bitmap bitmap, WritableByteChannel oci, boolean closeChannel) {
            try {
                // The header comes first so decodeChannel can create a bitmap of the right shape
                // before it reads any pixels.
                IO.write(oci, new BitmapHeader(bitmap).toByteBuffer());
                // The locked buffer is written as-is, and unlockPixels in finally releases it even
                // when the write fails.
                final ByteBuffer px = Bitmaps.lockPixels(bitmap);
                try {
                    IO.write(oci, px);
                } finally {
                    Bitmaps.unlockPixels(bitmap);
                }
            } catch (Throwable t) {
                // Failures are rethrown through Exceptions.propagate, so this method declares no
                // checked exceptions.
                throw Exceptions.propagate(t);
            } finally {
                if (closeChannel) IO.close(oci);
            }
        }

        public static Bitmap decodeStream(InputStream inputStream, boolean closeStream) {
            try {
                return decodeChannel(IO.toReadableChannel(inputStream), closeStream);
            } finally {
                if (closeStream) IO.close(inputStream);
            }
        }

        public static Bitmap decodeChannel(ReadableByteChannel ic, boolean closeChannel) {
            Bitmap bitmap;
            try {
                bitmap = BitmapHeader.readFrom(ic).createBitmap();
                // Pixels are read straight into the new bitmap's locked memory, with no
                // intermediate copy.
                final ByteBuffer px = Bitmaps.lockPixels(bitmap);
                try {
                    IO.read(ic, px);
                } finally {
                    Bitmaps.unlockPixels(bitmap);
                }
            } catch (Throwable t) {
                throw Exceptions.propagate(t);
            } finally {
                if (closeChannel) IO.close(ic);
            }
            return bitmap;
        }
    }

    /**
     * Platform codec that encodes with Bitmap.compress at a fixed format and quality and decodes
     * with BitmapFactory; subclasses replace only encode.
     */
    public static class BitmapCompressProfile extends BitmapCodec {
        public final CompressFormat format;
        public final int quality;

        public static class NativeJpegCompressProfile extends BitmapCompressProfile {
            public final BitmapEncoder.Format encoderFormat;
            public NativeJpegCompressProfile(CompressFormat format, BitmapEncoder.Format encoderFormat, int quality) {
                super(format, quality);
                this.encoderFormat = encoderFormat;
            }

            @Override
            public void encode(final Bitmap bitmap, final OutputStream outputStream) {
                // Uses the native encoder without metadata; decode is still inherited from
                // BitmapFactory.
                BitmapEncoder.encodeToStream(bitmap, encoderFormat, quality, outputStream, null);
            }
        }

        /**
         * Adds no behavior; it only marks a PNG profile by its type.
         */
        public static class PngCompressProfile extends BitmapCompressProfile {
            public PngCompressProfile(CompressFormat format, int quality) {
                super(format, quality);
            }
        }

        /**
         * PNG gets PngCompressProfile. JPEG with quality 0 or more gets the native encoder when
         * BitmapEncoder.Format.JPEG.isSupported(), otherwise the platform profile. Any other
         * format gets the plain platform profile.
         */
        public static BitmapCompressProfile forFormat(CompressFormat format, int quality) {
            switch (format) {
                case PNG:
                    return new Bitmaps.BitmapCompressProfile.PngCompressProfile(format, quality);

                case JPEG:
                    // A negative JPEG quality forces the platform compressor at its absolute
                    // value: -90 yields BitmapCompressProfile(JPEG, 90) and never the native
                    // encoder.
                    if (quality < 0) {
                        quality = -quality;
                    } else {
                        final BitmapEncoder.Format encodeFormat = BitmapEncoder.Format.JPEG;
                        if (encodeFormat.isSupported()) {
                            return new BitmapCompressProfile.NativeJpegCompressProfile(
                                    format,
                                    encodeFormat,
                                    quality);
                        }
                    }
                    // Reached when the quality was negative or native JPEG is unsupported; both
                    // fall through to the platform profile below.
                    break;
    
                default:
                    break;
            }
            return new BitmapCompressProfile(format, quality);
        }

        public BitmapCompressProfile(CompressFormat format, int quality) {
            super();
            this.format = format;
            this.quality = quality;
        }

        @Override
        public void encode(Bitmap bitmap, OutputStream outputStream) {
            bitmap.compress(format, quality, outputStream);
        }

        @Override
        public Bitmap decode(InputStream inputStream, final Options options) {
            return BitmapFactory.decodeStream(inputStream, null, options);
        }

        @Override
        public String toString() {
            return "BitmapCompressProfile [format=" + format + ", quality=" + quality + "]";
        }
    }

    /**
     * Base of every codec here. Subclasses supply encode and decode, and the final helpers handle
     * files and closing.
     */
    public static abstract class BitmapCodec implements Codec {

        /**
         * These constants are built during class initialization, so whether each JPEG constant
         * uses the native encoder is fixed at that moment.
         */
        public static final BitmapCodec PNG = BitmapCompressProfile.forFormat(CompressFormat.PNG, 100);
        public static final BitmapCodec JPEG_90 = BitmapCompressProfile.forFormat(CompressFormat.JPEG, 90);
        public static final BitmapCodec JPEG_80 = BitmapCompressProfile.forFormat(CompressFormat.JPEG, 80);
        public static final BitmapCodec JPEG_50 = BitmapCompressProfile.forFormat(CompressFormat.JPEG, 50);
        public static final BitmapCodec RAW = new AndroidRawCodecs.AndroidBitmapRawCodec();
        public static final BitmapCodec RAW_FAST = new StreamCodecBitmapCodec(codec.PresetStreamCodec.FAST);
        public static final BitmapCodec RAW_DEFAULT = new StreamCodecBitmapCodec(codec.PresetStreamCodec.DEFAULT);
        public static final BitmapCodec RAW_BEST = new StreamCodecBitmapCodec(codec.PresetStreamCodec.BEST);
        public static final BitmapCodec GZIP = new GzipBitmapCodec();

        /**
         * DEFAULT is the same instance as PNG.
         */
        public static final BitmapCodec DEFAULT = PNG;

        /**
         * compressToFile under the name some callers use.
         */
        public final void save(final Bitmap bitmap, final File file) {
            compressToFile(bitmap, file);
        }

        public final void compressToFile(final Bitmap bitmap, final File file) {
            try {
                // The stream is passed with closeStream true, so it is closed after encode whether
                // or not encoding succeeds. A file that cannot be opened surfaces as a propagated
                // FileNotFoundException.
                compressToStream(bitmap, new FileOutputStream(file), true);
            } catch (FileNotFoundException e) {
                throw Exceptions.propagate(e);
            }
        }

        public final void compressToStream(Bitmap bitmap, OutputStream outputStream, boolean closeStream) {
            try {
                encode(bitmap, outputStream);
            } finally {
                if (closeStream) IO.close(outputStream);
            }
        }

        public final Bitmap decodeFile(final File file, final BitmapFactory.Options options) {
            try {
                // The FileInputStream is closed after decode on every path; an unopenable file is
                // rethrown through Exceptions.propagate.
                return decodeStream(new FileInputStream(file), options, true);
            } catch (FileNotFoundException e) {
                throw Exceptions.propagate(e);
            }
        }

        public final Bitmap decodeStream(final InputStream inputStream, final Options options, boolean closeStream) {
            try {
                return decode(inputStream, options);
            } finally {
                if (closeStream) IO.close(inputStream);
            }
        }

    }

    /**
     * Because this extends OutOfMemoryError, handlers that catch OutOfMemoryError also catch a
     * null result from Bitmap.createBitmap.
     */
    public static class BitmapCreateError extends OutOfMemoryError {
        public BitmapCreateError(final String desc) {
            super(desc);
        }
    }
    
    /**
     * A deferred bitmap source; implementations may return null when decoding fails.
     */
    public interface Decoder {
        @Nullable
        Bitmap decode(@Nullable Rect outPadding, @Nullable BitmapFactory.Options opts);
    }

    /**
     * A single shared Options instance, ARGB_8888 and mutable; any change to its fields is seen by
     * every caller that passes it.
     */
    public static final BitmapFactory.Options decodeOptions;

    static {
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        decodeOptions.inMutable = true;
        // Only logs a warning; lockPixels, unlockPixels and the native JPEG path still need the
        // library when they are called.
        if (!NativeEngine.isLoaded()) Log.warn("Bitmaps", "Could not load native libraries.");
    }

    @NonNull
    public static Bitmap createBitmap(final int width, final int height, Bitmap.Config config) {
        // The description records the request, for example 640x480 ARGB_8888, for the error
        // message.
        return requireBitmap(Bitmap.createBitmap(width, height, config), width + "x" + height + " " + config);
    }

    @NonNull
    public static Bitmap copyBitmap(final Bitmap src) {
        return requireBitmap(Bitmap.createBitmap(src), "src:" + describeBitmap(src));
    }

    @NonNull
    public static Bitmap cropBitmap(final Bitmap src,
                                    int x, int y, int width, int height) {
        // The description uses the form width x height + x + y; a 100x50 crop at (10, 20) reads
        // 100x50+10+20.
        return requireBitmap(Bitmap.createBitmap(src, x, y, width, height), width + "x" + height + "+" + x + "+" + y);
    }

    @NonNull
    public static Bitmap cropBitmapWithMatrix(final Bitmap src,
                                              int x, int y, int width, int height, Matrix m, boolean filter) {
        return requireBitmap(Bitmap.createBitmap(src, x, y, width, height, m, filter),
                    width + "x" + height + "+" + x + "+" + y + " matrix:" + m + " filter:" + filter);
    }

    /**
     * Returns true only when the canonical path starts with none of the app-private roots. Those
     * roots are files, cache, external files, external cache and the parent of the external files
     * directory. An IOException is logged and gives false.
     */
    public static boolean isSharedStorage(String path) {
        boolean shared = false;
        try {
            Context ctx = PfCommons.getAppContext();
            // Canonical paths resolve symlinks and .. segments before the prefix comparison.
            String workSpacePath = new File(path).getCanonicalPath();
            String corePath = ctx.getFilesDir().getCanonicalPath();
            String cachePath = ctx.getCacheDir().getCanonicalPath();
            String scopedPath = null;
            File scopedStorage = ctx.getExternalFilesDir(null);

            if (scopedStorage != null) {
                scopedPath = scopedStorage.getCanonicalPath();
            }

            String appStoragePath = null;
            File appStorage = ctx.getExternalCacheDir();
            if (appStorage != null) {
                appStoragePath = appStorage.getCanonicalPath();
            }

            String tmpPath = null;
            if (scopedStorage != null) {
                tmpPath = scopedStorage.getParent();
            }

            // Shared only when the path lies outside every app-private directory
            if (!(workSpacePath.startsWith(corePath) || workSpacePath.startsWith(cachePath) ||
                    scopedPath != null && workSpacePath.startsWith(scopedPath) ||
                    appStoragePath != null && workSpacePath.startsWith(appStoragePath) ||
                    tmpPath != null && workSpacePath.startsWith(tmpPath))) {

                shared = true;
            }
        } catch (IOException e) {
            Log.errorThrowable("Bitmaps", "isSharedStorage: ", e);
        }

        return shared;
    }

    @NonNull
    public static String describeBitmap(@Nullable final Bitmap bitmap) {
        if (bitmap != null) {
            return bitmap +
                    " [" + bitmap.getWidth() + "x" + bitmap.getHeight() +
                    ", config=" + bitmap.getConfig() +
                    ", hasAlpha=" + bitmap.hasAlpha() +
                    ", isRecycled=" + bitmap.isRecycled() +
                    ", isMutable=" + bitmap.isMutable() +
                    "]";
        }
        return "null";
    }

    @NonNull
    public static Bitmap requireBitmap(@Nullable Bitmap bitmap, String desc) {
        // Turning null into BitmapCreateError keeps each create helper's @NonNull promise.
        if (bitmap == null) {
            throw new BitmapCreateError("Bitmap.createBitmap() returns null: " + desc);
        }
        return bitmap;
    }

    public static final void writeBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int compressQuality, OutputStream outputStream) {
        // Always closes outputStream after encoding. compressQuality follows forFormat's rules, so
        // a negative JPEG quality skips the native encoder.
        BitmapCompressProfile.forFormat(format, compressQuality).compressToStream(bitmap, outputStream, true);
    }

    /**
     * Exposes pixel memory as a ByteBuffer; each call must be paired with unlockPixels, as the raw
     * codecs do in finally blocks.
     */
    public static native ByteBuffer lockPixels(Bitmap bitmap);

    public static native void unlockPixels(Bitmap bitmap);

    public static boolean isValid(@Nullable Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    public static Bitmaps.Decoder newFileDecoder(final String pathName) {
        return new Bitmaps.Decoder() {

            @Nullable
            @Override
            public Bitmap decode(@Nullable Rect outPadding, BitmapFactory.Options opts) {
                // Paths that PfCommons.canDecodeBitmap accepts are opened through the
                // ContentResolver via UriUtils.toContentUri, and any failure becomes null. Other
                // paths go to BitmapFactory.decodeFile. Neither path uses outPadding.
                if (PfCommons.canDecodeBitmap(pathName)) {
                    ContentResolver cr = PfCommons.getAppContext().getContentResolver();
                    try (InputStream is = cr.openInputStream(UriUtils.toContentUri(Uri.fromFile(new File(pathName))))) {
                        return BitmapFactory.decodeStream(is, null, opts);
                    } catch (Throwable th) {
                        return null;
                    }
                } else {
                    return BitmapFactory.decodeFile(pathName, opts);
                }
            }

            @Override
            public String toString() {
                return "Bitmaps.Decoder.FilePath [pathName=" + pathName + "]";
            }
        };
    }

}
