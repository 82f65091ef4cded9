/*
 * Bitmap helpers for copying, scaling and creating bitmaps, decoding files, resources and app
 * assets, applying EXIF orientation, building blurred alpha masks and loading images into views
 * with Glide. The creation helpers rethrow OutOfMemoryError with a message from
 * buildOutOfMemoryMessage. decodeSampled chains the pieces: it reads bounds, decodes subsampled,
 * converts the config, shrinks with scaleDown and rotates with applyExifOrientation. scaleDown and
 * applyExifOrientation recycle their input when they return a different bitmap, so callers must
 * use only the returned one.
 */
package app.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import app.appinfo.PfCommons;
import app.util.HangupListeners;
import app.util.StringUtils2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.pf.common.utility.AssetUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.UriUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import me.ImageDecoder;

public class ImageUtils2 {

    /**
     * Draws the whole source stretched into a new bitmap of the given config, leaving the source
     * intact. With doWidthEven an odd width or height is rounded up by one, e.g. 101x75 becomes
     * 102x76.
     */
    public static Bitmap copyBitmap(Bitmap bitmap, Bitmap.Config config, boolean doWidthEven) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (doWidthEven) {
            if (width % 2 == 1) { width++; }
            if (height % 2 == 1) { height++; }
        }
        Bitmap result = createBitmapSafe(width, height, config);
        Canvas canvasOut = new Canvas(result);
        Rect dest = new Rect(0, 0, result.getWidth(), result.getHeight());
        canvasOut.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), dest, createPaint());
        return result;
    }

    /**
     * Rethrows an allocation failure as a new OutOfMemoryError whose message records the requested
     * size and heap state.
     */
    public static Bitmap createBitmapSafe(final int width, final int height, final Bitmap.Config config) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryError(buildOutOfMemoryMessage(width, height, config));
        }
    }

    public static Bitmap createBitmapRegion(Bitmap source, int x, int y, int width, int height, Matrix matrix, boolean filter) {
        try {
            return Bitmap.createBitmap(source, x, y, width, height, matrix, filter);
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryError(buildOutOfMemoryMessage(width - x, height - y, source.getConfig()));
        }
    }

    public static Bitmap scaleBitmapSafe(Bitmap source, int width, int height, boolean filter) {
        try {
            return Bitmap.createScaledBitmap(source, width, height, filter);
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryError(buildOutOfMemoryMessage(width, height, source.getConfig()));
        }
    }

    /**
     * Returns an ALPHA_8 mask of width x height: bitmapBase's alpha is fitted, centered, into the
     * area reduced by the offsets, shifted by them, and drawn with a NORMAL blur of blurRadius.
     * Only alpha is stored, so outerColor's alpha sets the mask strength. Example: a 100x100 base
     * into 120x120 with offsets 10 is scaled by 1.1 and covers 10 to 120 on each axis.
     */
    public static Bitmap createBlurMask(Bitmap bitmapBase, int width, int height, float blurRadius, float offsetX, float offsetY, int outerColor) {
        Bitmap bitmapMask = createBitmapSafe(width, height, Bitmap.Config.ALPHA_8);

        Matrix matrixMask = new Matrix();
        matrixMask.setRectToRect(new RectF(0, 0, bitmapBase.getWidth(), bitmapBase.getHeight()), new RectF(0, 0, width - offsetX, height - offsetY), Matrix.ScaleToFit.CENTER);
        Matrix matrixMask2 = new Matrix(matrixMask);
        matrixMask2.postTranslate(offsetX, offsetY);

        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
        Paint paintMask = new Paint(
                                     Paint.ANTI_ALIAS_FLAG |
                                     Paint.FILTER_BITMAP_FLAG |
                                     Paint.LINEAR_TEXT_FLAG |
                                     Paint.SUBPIXEL_TEXT_FLAG);
        paintMask.setColor(outerColor);
        paintMask.setMaskFilter(blurMaskFilter);

        Bitmap bitmapAlpha = bitmapBase.extractAlpha();
        Canvas canvasMask = new Canvas(bitmapMask);
        canvasMask.drawBitmap(bitmapAlpha, matrixMask2, paintMask);

        // Only the temporary alpha copy is recycled; bitmapBase is left intact.
        bitmapAlpha.recycle();
        return bitmapMask;
    }

    /**
     * Builds the matrix for each EXIF orientation, composing rotation and mirror where needed,
     * e.g. TRANSPOSE is a 90 degree rotation followed by a horizontal mirror. Undefined, normal
     * and any unlisted value give the identity matrix.
     */
    public static Matrix getExifRotationMatrix(int orientation) {
        Matrix m = new Matrix();

        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                m.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                m.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                m.setRotate(180);
                m.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                m.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                m.setRotate(90);
                m.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                m.setRotate(-90);
                m.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                m.setRotate(-90);
                break;
            case ExifInterface.ORIENTATION_UNDEFINED:
            case ExifInterface.ORIENTATION_NORMAL:
                break;
        }
        return m;
    }

    public static Paint createPaint() {
        return new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    }

    public static boolean isUsable(final Bitmap bitmap) {
        // Checks that the bitmap is non-null and not recycled.
        return bitmap != null && !bitmap.isRecycled();
    }

    // Decoding is retried once if the first attempt throws.
    public static Bitmap decodeResource(Resources res, int id) {
        Bitmap rv = null;

        try {
            rv = BitmapFactory.decodeResource(res, id);
        } catch (Exception e1) {
            try {
                rv = BitmapFactory.decodeResource(res, id);
            } catch (Exception e2) {
            }
        }
        // Null when both attempts throw or the decoder returns null.
        return rv;
    }

    public static Bitmap decodeBitmap(@Nullable String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return null;
        }

        if (filePath.startsWith("assets://")) {
            return AssetUtils.decodeAppAsset(filePath);
        }

        return ImageDecoder.decode(filePath, null);
    }

    @Nullable
    public static Bitmap decodeSampled(String filePath, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        try (InputStream in = AssetUtils.openAppAsset(filePath)) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            Log.debug("ImageUtils",
                          "imagePath:" + filePath + ", decodeWithLimit failed, inJustDecodeBounds: true,"
                          + " e:" + e);
            return null;
        }

        try (InputStream in = AssetUtils.openAppAsset(filePath)) {
            options.inJustDecodeBounds = false;

            // calculate inSampleSize
            options.inSampleSize = 1;

            if (maxSize > 0) {
                // Halves the reported size and doubles the sample size until both sides fit, e.g.
                // 4000x3000 with maxSize 1000 goes to 2000x1500, then 1000x750, ending at
                // inSampleSize 4.
                while (options.outWidth > maxSize
                     || options.outHeight > maxSize) {
                    options.outWidth /= 2;
                    options.outHeight /= 2;
                    options.inSampleSize *= 2;
                }
            }

            // Backs off one step so the decode is up to twice maxSize, here 2000x1500 at sample
            // size 2, and scaleDown does the final filtered reduction; without a limit 1 / 2 is 0,
            // so max keeps 1.
            options.inSampleSize = Math.max(1, options.inSampleSize / 2);

            Bitmap loadedBitmap = BitmapFactory.decodeStream(in, null, options);

            if (loadedBitmap == null) {
                // decode failed
                return null;
            } else {
                Bitmap.Config loadedConfig = loadedBitmap.getConfig();
                // inPreferredConfig is never set here, so it holds the BitmapFactory default
                // ARGB_8888; a decode in another config is copied into it and the original
                // recycled.
                Bitmap.Config desiredConfig = options.inPreferredConfig;
                if (loadedConfig != desiredConfig) {
                    Bitmap targetBitmap = copyBitmap(loadedBitmap, desiredConfig, false);
                    loadedBitmap.recycle();
                    loadedBitmap = targetBitmap;
                }
            }

            float scaleRatio = (float) loadedBitmap.getWidth() / (float) loadedBitmap.getHeight();
            loadedBitmap = scaleDown(loadedBitmap, maxSize > 0 ? maxSize : Integer.MAX_VALUE, scaleRatio, true);

            return applyExifOrientation(loadedBitmap, filePath);
        } catch (IOException e) {
            Log.debug("ImageUtils",
                          "imagePath:" + filePath + ", decodeWithLimit failed, inJustDecodeBounds: false,"
                          + " e:" + e);
            return null;
        }
    }

    public static String buildOutOfMemoryMessage(final int width,
                                                 final int height,
                                                 final Bitmap.Config config) {
        // Counts 2 bytes per pixel for RGB_565, 4 for ARGB_4444 and ARGB_8888, and 1 for any other
        // config, e.g. 1000x1000 ARGB_8888 gives 4000000; the long product avoids int overflow.
        // Heap figures follow as free/total/max.
        long memNeeded = (long) width * height;
        if (config == Bitmap.Config.RGB_565) {
            memNeeded = memNeeded * 2;
        } else if (config == Bitmap.Config.ARGB_4444 || config == Bitmap.Config.ARGB_8888) {
            memNeeded = memNeeded * 4;
        }

        Runtime rt = Runtime.getRuntime();
        final String message = "[createBitmap][OutOfMemoryError] width(" + width + ")"
                + ", height(" + height + ")"
                + ", config(" + config.name() + ")"
                + ", memNeeded(" + memNeeded + ")" // in byte
                + ", mem("
                + rt.freeMemory() + "/"
                + rt.totalMemory() + "/"
                + rt.maxMemory() + ")";
        Log.debug("ImageUtils", message);
        return message;
    }

    /**
     * Recycles a bitmap safely. No effect on a recycled bitmap.
     *
     * @param bitmap a bitmap to be recycled. Nullable.
     */
    static public void recycleSafely(final Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            try {
                bitmap.recycle();
            } catch (Exception ignore) {
            }
        }
    }

    @SuppressLint("CheckResult")
    public static void loadInto(final String url,
                                final ImageView imageView,
                                final @DrawableRes int errorImageRes,
                                boolean cropCircle) {
        // Null or empty URLs load nothing, and a view hosted by an activity no longer alive is
        // skipped, since Glide.with throws for a destroyed activity.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        final Context context = imageView.getContext();
        if(context instanceof Activity){
            Activity activity = (Activity) context;
            if(!HangupListeners.isActivityAlive(activity)){
                Log.error("ImageUtils", "Activity is destroyed");
                return;
            }
        }
        final ImageRequest request = new ImageRequest(url);
        RequestBuilder<?> rb = Glide
                .with(context)
                .load(request.resolvedPath);
        if (cropCircle) {
            // The return value of circleCrop is not kept; the CheckResult suppression on this
            // method covers that.
            rb.circleCrop();
        }
        rb.error(errorImageRes)
            .apply(request.requestBuilder)
            .into(imageView);
    }

    public static class ImageRequest {
        public String resolvedPath;
        /**
         * Holds request options, not a builder; loadInto applies them to the Glide request.
         */
        public BaseRequestOptions<?> requestBuilder;

        public ImageRequest(final String uri) {
            final boolean isNetwork;
            if (URLUtil.isHttpUrl(uri) || URLUtil.isHttpsUrl(uri)) {
                resolvedPath = uri;
                isNetwork = true;
            } else {
                if (uri.startsWith("assets://")) {
                    resolvedPath = AssetUtils.toAndroidAssetUri(uri);
                    isNetwork = false;
                } else if (uri.startsWith("file:///android_asset/")) {
                    resolvedPath = uri;
                    isNetwork = false;
                } else {
                    if (PfCommons.canDecodeBitmap(uri)) {
                        Uri uri2 = Uri.fromFile(new File(uri));
                        resolvedPath = UriUtils.convertUri(uri2).toString();
                        isNetwork = false;
                    } else {
                        resolvedPath = uri;
                        isNetwork = false;
                    }
                }
            }

            RequestOptions requestOptions = new RequestOptions()
                    .dontAnimate()
                    .diskCacheStrategy(isNetwork ? DiskCacheStrategy.DATA : DiskCacheStrategy.NONE)
                    ;
            this.requestBuilder = requestOptions.priority(Priority.IMMEDIATE);
        }
    }

    /**
     * Applies the file's EXIF orientation tag. When a new bitmap is made the input is recycled; a
     * missing tag, an identity matrix or any exception returns the input unchanged.
     */
    public static Bitmap applyExifOrientation(@NonNull Bitmap bitmap, @NonNull String filePath) {
        try {
            ExifInterface exif = ImageDecoder.readExif(filePath);
            String strOrientation = (exif != null) ?
                exif.getAttribute(ExifInterface.TAG_ORIENTATION) : null;
            if (!StringUtils2.isEmpty(strOrientation)) {
                int orientation = Integer.parseInt(strOrientation);
                Matrix matrix = getExifRotationMatrix(orientation);
                if (!matrix.isIdentity()) {
                    Bitmap result =
                        createBitmapRegion(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

                    // createBitmap can hand back the source object itself, which must not be
                    // recycled.
                    if (result != bitmap) {
                        bitmap.recycle();
                        bitmap = result;
                    }
                }
            }
        } catch (Exception ignore) {
        }
        return bitmap;
    }

    /**
     * Shrinks the longer side to maxSize and derives the other from scaleRatio, inverted when
     * above 1 so it is at most 1. A bitmap within maxSize is still rescaled when its width is odd,
     * and the new width is rounded up to even while height may stay odd, e.g. 999x500 becomes
     * 1000x500.
     */
    public static Bitmap scaleDown(Bitmap bitmap, int maxSize, float scaleRatio, boolean filter) {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        boolean isOverSize = width > maxSize || height > maxSize;
        boolean needFixWidth = width % 2 == 0 ? false : true; // 奇数

        if (!isOverSize && !needFixWidth) {
            return bitmap;
        }

        if (scaleRatio > 1) {
            scaleRatio = 1 / scaleRatio;
        }

        if (width > height) {
            width = Math.min(maxSize, width);
            height = Math.round(width * scaleRatio);
        } else {
            height = Math.min(maxSize, height);
            width = Math.round(height * scaleRatio);
        }

        boolean needFixWidthNew = width % 2 == 0 ? false : true; // 奇数
        if (needFixWidthNew) {
            width++;
        }

        Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, width, height, filter);
        // createScaledBitmap can return the source when the size is unchanged, so only a different
        // object is recycled.
        if (bitmap != bitmapResized) {
            bitmap.recycle();
        }

        return bitmapResized;
    }
}
