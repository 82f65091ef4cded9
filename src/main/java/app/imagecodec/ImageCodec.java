/*
 * Moves images between files, Android Bitmaps and native CImageBuffer objects, and turns failures
 * into UIImageCodecErrorCode values. Decoding builds mutable, unscaled ARGB_8888 options and may
 * register them with a CancellableDecodeOptions. It then decodes, converts the bitmap config if
 * needed and copies the pixels into the buffer, which must end up as 32bpp BGRA. Saving turns a
 * buffer into a bitmap and writes it through a caller's stream provider or this instance's stream
 * factory. Size and metadata reads use bounds-only decoding, and toErrorCode and toException
 * translate between throwables and codes.
 */
package app.imagecodec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.ImageBufferBridge;

import com.torletro.youcammakeup.jniproxy.CImageBuffer;
import com.torletro.youcammakeup.jniproxy.ObsoleteImageCodec;
import com.torletro.youcammakeup.jniproxy.PixelFormat;
import com.torletro.youcammakeup.jniproxy.UIDecodeParamRef;
import com.torletro.youcammakeup.jniproxy.UIImageCodecErrorCode;
import com.torletro.youcammakeup.jniproxy.UIImageDimension;
import com.torletro.youcammakeup.jniproxy.UIImageFormat;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youcammakeup.jniproxy.UIInterpolation;
import com.torletro.youcammakeup.jniproxy.UIThumbnailProperty;
import com.google.common.base.Optional;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.Log;
import com.pf.common.utility.UriUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.concurrent.Callable;

import app.appinfo.PfCommons;
import checks.Preconditions2;
import app.storage.OutputStreamProvider;
import app.util.BitmapUtils;
import app.util.StringUtils2;

public final class ImageCodec
{
    /**
     * Opens a FileOutputStream on the path, which creates the file or truncates an existing one.
     */
    public static final OutputStreamFactory DEFAULT_STREAM_FACTORY = new OutputStreamFactory() {
        @Override
        public OutputStream openOutputStream(final String path) throws FileNotFoundException {
            return new FileOutputStream(path);
        }
    };
    /**
     * Lets callers redirect where saveBitmap writes; it is used only when the call passes no
     * OutputStreamProvider.
     */
    public interface OutputStreamFactory {
        OutputStream openOutputStream(final String path) throws FileNotFoundException;
    }
    /**
     * Starts as DEFAULT_STREAM_FACTORY; setOutputStreamFactory never replaces it with null.
     */
    public OutputStreamFactory streamFactory;
    public ObsoleteImageCodec codec;
    
    public ImageCodec() {
        this.streamFactory = ImageCodec.DEFAULT_STREAM_FACTORY;
        this.codec = new ObsoleteImageCodec();
    }
    
    /**
     * The deprecated buffer operations pass straight to the native codec and return its success
     * flag.
     */
    @Deprecated
    public boolean rotateBuffer(final CImageBuffer src, final CImageBuffer dst, final UIImageOrientation orientation) {
        return this.codec.rotate(src, dst, orientation);
    }
    
    @Deprecated
    public boolean convertBuffer(final CImageBuffer src, final CImageBuffer dst) {
        return this.codec.convert(src, dst);
    }
    
    @Deprecated
    public boolean scaleBuffer(final CImageBuffer src, final CImageBuffer dst, final UIInterpolation interpolation) {
        return this.codec.scale(src, dst, interpolation);
    }
    
    /**
     * imageFormat is not used. The result is true only when a bounds decode gives a positive width
     * and height, and those values are also written into uiImageDimension.
     */
    public boolean hasDimensions(final String path, final UIImageFormat imageFormat, final long sampleSize, final UIImageDimension uiImageDimension) {
        return readImageSize(Bitmaps.newFileDecoder(path), sampleSize, uiImageDimension) != null;
    }
    
    public void setOutputStreamFactory(final OutputStreamFactory streamFactory) {
        // Passing null keeps the current factory.
        if (streamFactory == null) {
            return;
        }
        this.streamFactory = streamFactory;
    }
    
    public UIImageCodecErrorCode decodeFile(final String path, final CImageBuffer cImageBuffer, @Nullable final UIDecodeParamRef uiDecodeParamRef, @Nullable final CancellableDecodeOptions cancellableDecodeOptions) {
        return decodeToBuffer(Bitmaps.newFileDecoder(path), cImageBuffer, uiDecodeParamRef, cancellableDecodeOptions);
    }
    
    /**
     * The caller owns cImageBuffer and receives the pixels; the decoded Bitmap is always recycled
     * before returning, on success and on failure.
     */
    public static UIImageCodecErrorCode decodeToBuffer(final Bitmaps.Decoder decoder, final CImageBuffer cImageBuffer, @Nullable final UIDecodeParamRef uiDecodeParamRef, @Nullable final CancellableDecodeOptions cancellableDecodeOptions) {
        // Fails before any decoding when there is no target buffer.
        Preconditions2.checkNotNull(cImageBuffer, "outImageBuffer == null");
        final BitmapFactory.Options decodeOptions = newDecodeOptions();
        if (uiDecodeParamRef != null) {
            // The long sample size is cast to int; for example, 2 decodes at half width and half
            // height. A value above Integer.MAX_VALUE wraps in the cast.
            decodeOptions.inSampleSize = (int)uiDecodeParamRef.getSampleSize();
        }
        if (cancellableDecodeOptions != null) {
            // Registered before the decode starts, so a cancel() from another thread during
            // decoding reaches these options.
            cancellableDecodeOptions.setOptions(decodeOptions);
        }
        Bitmap bitmap = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 onward, decoded pixels are requested in sRGB.
                decodeOptions.inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.SRGB);
            }
            bitmap = decoder.decode(null, decodeOptions);
            // A null result becomes a RuntimeException, which toErrorCode maps to
            // UIIMGCODEC_DECODE_ERROR.
            if (bitmap == null) {
                throw new RuntimeException("BitmapFactory.decode*() returns null.");
            }
            // The decoder may return a config other than the requested ARGB_8888. An ARGB_8888
            // copy replaces the bitmap, and the original is recycled at once.
            if (bitmap.getConfig() != decodeOptions.inPreferredConfig) {
                final Bitmap copyBitmap = BitmapUtils.copyBitmap(bitmap, decodeOptions.inPreferredConfig, false);
                bitmap.recycle();
                bitmap = copyBitmap;
            }
            ImageBufferBridge.copyBitmapToBuffer(bitmap, cImageBuffer);
            // The AssertionError is caught below like any Throwable and maps to
            // UIIMGCODEC_DECODE_ERROR.
            if (cImageBuffer.getPixelFormat() != PixelFormat.Format32bppBGRA) {
                throw new AssertionError();
            }
        }
        catch (Throwable t) {
            // The bitmap is logged and recycled in finally, and the error code is computed with
            // decoding set to true.
            try {
                Log.errorThrowable("ImageCodec", "", t);
                return toErrorCode(t, true);
            }
            finally {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }
        // On success the pixels already live in cImageBuffer, so the bitmap is released.
        if (bitmap != null) {
            bitmap.recycle();
        }
        return UIImageCodecErrorCode.UIIMGCODEC_NOERROR;
    }
    
    public UIImageCodecErrorCode saveBitmapToFile(final String path, final Bitmap bitmap, final EncodeParams encodeParams, @Nullable final OutputStreamProvider streamProvider) {
        return saveBitmap(path, bitmap, encodeParams, streamProvider);
    }
    
    /**
     * A null bitmap from the bridge is treated as OutOfMemoryError, so it maps to
     * UIIMGCODEC_OUT_OF_MEMORY. The temporary bitmap is recycled in finally, after saveBitmap has
     * returned.
     */
    public UIImageCodecErrorCode saveBuffer(final String path, final CImageBuffer cImageBuffer, final EncodeParams encodeParams, @Nullable final OutputStreamProvider streamProvider) {
        Bitmap bitmap = null;
        try {
            bitmap = ImageBufferBridge.toBitmap(cImageBuffer);
            if (bitmap == null) {
                throw new OutOfMemoryError("bitmap == null");
            }
            return this.saveBitmap(path, bitmap, encodeParams, streamProvider);
        }
        catch (Throwable t) {
            Log.errorThrowable("ImageCodec", "", t);
            return toErrorCode(t, false);
        }
        finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }
    
    /**
     * toCompressFormat runs before the try, so an unsupported format throws to the caller instead
     * of becoming an error code. Inside the try, the provider takes precedence over streamFactory.
     * A FileNotFoundException gives FILE_NOT_FOUND, another IOException gives DISK_FULL, and
     * anything else gives ENCODE_ERROR.
     */
    public final UIImageCodecErrorCode saveBitmap(final String path, final Bitmap bitmap, final EncodeParams encodeParams, @Nullable final OutputStreamProvider streamProvider) {
        final Bitmap.CompressFormat compressFormat = toCompressFormat(encodeParams.getFormat());
        try {
            OutputStream outputStream;
            if (streamProvider != null) {
                outputStream = streamProvider.openOutputStream(path);
            }
            else {
                outputStream = this.streamFactory.openOutputStream(path);
            }
            Bitmaps.writeBitmap(bitmap, compressFormat, encodeParams.getQuality(), outputStream);
            return UIImageCodecErrorCode.UIIMGCODEC_NOERROR;
        }
        catch (Throwable t) {
            Log.errorThrowable("ImageCodec", "", t);
            return toErrorCode(t, false);
        }
    }
    
    /**
     * Only JPEG and PNG are supported; any other constant throws IllegalArgumentException.
     */
    public static Bitmap.CompressFormat toCompressFormat(final UIImageFormat format) {
        switch (format) {
            case FORMAT_JPEG: {
                return Bitmap.CompressFormat.JPEG;
            }
            case FORMAT_PNG: {
                return Bitmap.CompressFormat.PNG;
            }
            default: {
                throw new IllegalArgumentException("Unsupported format " + format);
            }
        }
    }
    
    /**
     * With inJustDecodeBounds set, no pixels are allocated; only outWidth, outHeight and
     * outMimeType are filled. null is returned only when the decoder throws. A failure that does
     * not throw leaves non-positive sizes, which readImageSize rejects.
     */
    public static BitmapFactory.Options decodeBounds(final Bitmaps.Decoder decoder, final long n) {
        final BitmapFactory.Options decodeOptions = newDecodeOptions();
        decodeOptions.inJustDecodeBounds = true;
        decodeOptions.inSampleSize = (int)n;
        try {
            decoder.decode(null, decodeOptions);
            return decodeOptions;
        }
        catch (Throwable t) {
            Log.errorThrowable("ImageCodec", "", t);
            return null;
        }
    }
    
    /**
     * Returns null unless both sizes are positive. It writes the width and then the height into
     * the sink, and returns the options so callers can read outMimeType.
     */
    public static BitmapFactory.Options readImageSize(final Bitmaps.Decoder decoder, final long n, final ImageSizeSink imageSizeSink) {
        final BitmapFactory.Options decodeBounds = decodeBounds(decoder, n);
        if (decodeBounds == null || decodeBounds.outWidth <= 0 || decodeBounds.outHeight <= 0) {
            return null;
        }
        imageSizeSink.setWidth(decodeBounds.outWidth);
        imageSizeSink.setHeight(decodeBounds.outHeight);
        return decodeBounds;
    }
    
    /**
     * Matching ignores case, because the text is lower-cased with Locale.US. For example,
     * "IMAGE/PNG" gives FORMAT_PNG, while "image/webp" and null give FORMAT_UNKNOWN.
     */
    public static UIImageFormat toImageFormat(final String mimeType) {
        if (mimeType == null) {
            return UIImageFormat.FORMAT_UNKNOWN;
        }
        final String lowerCase = mimeType.toLowerCase(Locale.US);
        if (!lowerCase.equals("image/jpeg")) {
            if (!lowerCase.equals("image/png")) {
                return UIImageFormat.FORMAT_UNKNOWN;
            }
            return UIImageFormat.FORMAT_PNG;
        }
        return UIImageFormat.FORMAT_JPEG;
    }
    
    /**
     * inScaled is false, so density scaling never changes the decoded size. inMutable is set so
     * the bitmap can be modified after decoding.
     */
    public static BitmapFactory.Options newDecodeOptions() {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inMutable = true;
        options.inScaled = false;
        options.inPreferQualityOverSpeed = true;
        return options;
    }
    
    /**
     * Always returns false without reading the file; readThumbnailProperty behaves the same way.
     */
    @Deprecated
    public boolean readThumbnail(final String path, final CImageBuffer cImageBuffer) {
        return false;
    }
    
    /**
     * Size and format come from a bounds decode. The orientation comes from the EXIF "Orientation"
     * tag, read by the callable that parseImageMeta2 invokes after the size read succeeds.
     */
    @Deprecated
    public boolean readOrientation(final String filePath, final ImageMetaHolder imageMetaHolder) {
        return parseImageMeta2(Bitmaps.newFileDecoder(filePath), new Callable<Integer>() {
            final String path = filePath;
            
            @Override
            public Integer call() throws Exception {
                ExifInterface exifInterface;
                // When PfCommons.canDecodeBitmap accepts the path, EXIF is read through a
                // content-resolver descriptor for the path's content URI; otherwise ExifInterface
                // opens the path directly.
                if (PfCommons.canDecodeBitmap(this.path)) {
                    final ParcelFileDescriptor parcelFileDescriptor = PfCommons.getAppContext().getContentResolver().openFileDescriptor(UriUtils.toContentUri(Uri.fromFile(new File(this.path))), "r");
                    try {
                        final FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                        exifInterface = new ExifInterface(fileDescriptor);
                    }
                    finally {
                        // The descriptor is closed even if ExifInterface construction throws.
                        parcelFileDescriptor.close();
                    }
                }
                else {
                    exifInterface = new ExifInterface(this.path);
                }
                final String orientation = exifInterface.getAttribute("Orientation");
                // A missing or empty tag gives null, so the meta keeps its current orientation. A
                // non-numeric tag throws NumberFormatException, which parseImageMeta2 logs.
                return StringUtils2.isEmpty(orientation) ? null : Integer.parseInt(orientation);
            }
        }, imageMetaHolder);
    }
    
    @Deprecated
    public boolean readThumbnailProperty(final String path, final UIThumbnailProperty uiThumbnailProperty) {
        return false;
    }
    
    /**
     * Width and height are written into the holder's meta through readImageSize at sample size 1,
     * and false is returned if that fails. The format and orientation are filled in afterwards.
     */
    public static boolean parseImageMeta2(final Bitmaps.Decoder decoder, final Callable<Integer> callable, final ImageMetaHolder imageMetaHolder) {
        final ImageMeta meta = imageMetaHolder.getMeta();
        final BitmapFactory.Options imageSize = readImageSize(decoder, 1L, meta);
        if (imageSize == null) {
            return false;
        }
        meta.format = toImageFormat(imageSize.outMimeType);
        try {
            final Integer orientation = callable.call();
            if (orientation != null) {
                // The integer is used as an index into the declaration order of
                // UIImageOrientation, so 0 selects the first constant. An out-of-range value
                // throws inside the try and is only logged.
                meta.orientation = UIImageOrientation.values()[orientation];
            }
        }
        catch (Throwable t) {
            Log.errorThrowable("ImageCodec", "parseImageMeta()", t);
        }
        // Returns true once the size is read, even if reading the orientation failed.
        return true;
    }
    
    /**
     * Rethrows so that catch order does the mapping. FileNotFoundException must come before
     * IOException, because it is a subclass. Other IOExceptions map to DISK_FULL. The flag decoding
     * selects decode or encode error for anything else.
     */
    public static UIImageCodecErrorCode toErrorCode(final Throwable t, final boolean decoding) {
        try {
            throw t;
        }
        catch (OutOfMemoryError outOfMemoryError) {
            return UIImageCodecErrorCode.UIIMGCODEC_OUT_OF_MEMORY;
        }
        catch (FileNotFoundException ex) {
            return UIImageCodecErrorCode.UIIMGCODEC_FILE_NOT_FOUND;
        }
        catch (IOException ex2) {
            return UIImageCodecErrorCode.UIIMGCODEC_DISK_FULL;
        }
        catch (Throwable t2) {
            // OutOfMemoryError is caught first, so other Errors, such as the AssertionError in
            // decodeToBuffer, land here.
            return decoding ? UIImageCodecErrorCode.UIIMGCODEC_DECODE_ERROR : UIImageCodecErrorCode.UIIMGCODEC_ENCODE_ERROR;
        }
    }
    
    /**
     * Reverses toErrorCode, but not exactly. For example, DECODE_ERROR becomes an IOException, and
     * passing that back to toErrorCode gives DISK_FULL. NOERROR gives an absent Optional.
     */
    public static Optional<? extends Throwable> toException(final UIImageCodecErrorCode uiImageCodecErrorCode) {
        switch (uiImageCodecErrorCode) {
            case UIIMGCODEC_NOERROR: {
                return (Optional<? extends Throwable>)Optional.<Throwable>absent();
            }
            case UIIMGCODEC_OUT_OF_MEMORY: {
                return Optional.of(new OutOfMemoryError());
            }
            case UIIMGCODEC_ENCODE_ERROR: {
                return Optional.of(new IOException("Encode error"));
            }
            case UIIMGCODEC_DECODE_ERROR: {
                return Optional.of(new IOException("Decode error"));
            }
            case UIIMGCODEC_DISK_FULL: {
                return Optional.of(new IOException("Disk full"));
            }
            case UIIMGCODEC_FILE_NOT_FOUND: {
                return Optional.of(new FileNotFoundException());
            }
            default: {
                // Any other code becomes a RuntimeException whose message is the code's string
                // form.
                return Optional.of(new RuntimeException("" + uiImageCodecErrorCode));
            }
        }
    }
}
