/*
 * Static helpers that create, copy, convert, transform and release Android bitmaps. Most methods
 * make a new bitmap and draw into it through a Canvas. blurBitmap and flipPixels instead rewrite
 * the caller's bitmap or pixel array in place, and yuvToRgb turns a raw YUV byte buffer into an
 * ARGB bitmap. Each RenderScript method creates its own RenderScript context and destroys it
 * before returning, so nothing is shared between calls. isUsable screens out null or recycled
 * bitmaps, and recycleSafely releases them.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.ScriptIntrinsicYuvToRGB;

import androidx.annotation.Nullable;

import app.appinfo.PfCommons;

import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * The flag is handed to copyBitmap as ensureEven, so a true value pads odd sizes to even ones.
     */
    public static Bitmap copyAsRgb565(final Bitmap b, final boolean force558) {
        return copyBitmap(b, Config.RGB_565, force558);
    }

    /**
     * The whole source is drawn stretched into the copy, so with padding it is scaled up by one
     * pixel rather than bordered; for example, a 101x75 source becomes a 102x76 copy.
     */
    public static Bitmap copyBitmap(final Bitmap source, final Config config, final boolean ensureEven) {
        int w = source.getWidth();
        int h = source.getHeight();
        // Each odd dimension grows by exactly one; even sizes are left unchanged.
        if (ensureEven) {
            if (w % 2 == 1) {
                w++;
            }
            if (h % 2 == 1) {
                h++;
            }
        }
        Bitmap copy = Bitmaps.createBitmap(w, h, config);
        final Canvas canvas = new Canvas(copy);
        final Rect sourceRect = new Rect(0, 0, source.getWidth(), source.getHeight());
        final Rect dest = new Rect(0, 0, copy.getWidth(), copy.getHeight());
        // Mapping the full source rect onto the full copy rect lets the Canvas do any pixel-format
        // conversion, and also the stretch when padding was added; the filtering paint smooths
        // that stretch.
        canvas.drawBitmap(source, sourceRect, dest, defaultPaint());
        return copy;
    }

    public static boolean isValid(final Bitmap bmp) {
        return isUsable(bmp);
    }

    /**
     * Synchronized on the class, so concurrent callers of isUsable and isValid are serialized.
     */
    public static synchronized boolean isUsable(final Bitmap bmp) {
        return bmp != null && !bmp.isRecycled();
    }

    public static Paint defaultPaint() {
        // FILTER_BITMAP_FLAG gives bilinear sampling when a bitmap is drawn scaled; the text flags
        // only matter if the paint is later used for text.
        return new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    }

    public static Bitmap toBitmap(final Drawable drawable) {
        // A BitmapDrawable yields its own backing bitmap, so the caller gets the bitmap the
        // drawable still uses, not a fresh one.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Any other drawable is rendered at its intrinsic size onto a new ARGB_8888 bitmap after
        // its bounds are set to fill that bitmap.
        final Bitmap bitmap = Bitmaps.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static void dumpBitmap(
            final Bitmap preview,
            final Bitmap.CompressFormat format,
            final String pathname) {
        final File file = new File(pathname);
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(file);
            // Quality 100 is the highest setting; lossless formats such as PNG ignore it.
            preview.compress(format, 100, fout);
        } catch (final Exception e) {
            // Failures are only logged, so the caller gets no signal that the file is missing or
            // partial.
            Log.errorThrowable("ImageUtils", "dumpBitmap", e);
        } finally {
            if (fout != null) {
                try {
                    fout.flush();
                    fout.close();
                } catch (final IOException e) {
                    Log.debug("dumpBitmap", e.getMessage());
                }
            }
        }
    }

    public static Bitmap flipHorizontal(final Bitmap src) {
        final Matrix matrix = new Matrix();
        // A -1 x scale mirrors left to right; passing the full width and height keeps the result
        // the same size as the source.
        matrix.preScale(-1.0f, 1.0f);
        return Bitmaps.cropBitmapWithMatrix(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Copies the w x h region at (x, y) out of pixels, using offset and stride, into a temporary
     * bitmap, mirrors it, and writes the result back. The result is tightly packed from index 0
     * with a stride of w, whatever offset and stride were given.
     */
    public static void flipPixels(
            final int[] pixels, final int w, final int h, final Bitmap.Config config,
            final int offset, final int stride, final int x, final int y) {
        final Bitmap src = Bitmaps.createBitmap(w, h, config);
        src.setPixels(pixels, offset, stride, x, y, w, h);
        final Bitmap bmp = BitmapUtils.flipHorizontal(src);
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        // Only the flipped copy is recycled here.
        recycleSafely(bmp);
    }

    /**
     * Blurs the bitmap in place. The U8_4 element expects four bytes per pixel, as in ARGB_8888.
     * The blur intrinsic accepts radii above 0 and up to 25.
     */
    public static void blurBitmap(final Bitmap bitmap, final float radius) {
        final RenderScript rs = RenderScript.create(PfCommons.getAppContext());
        final ScriptIntrinsicBlur overlayScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        // Nested try/finally blocks destroy the output allocation, the input allocation, the
        // script and then the context in reverse order of creation, even if a step throws partway.
        try {
            final Allocation overlayInAllocation = Allocation.createFromBitmap(rs, bitmap);
            try {
                final Allocation overlayOutAllocation = Allocation.createTyped(rs, overlayInAllocation.getType());
                try {
                    overlayScript.setRadius(radius);
                    overlayScript.setInput(overlayInAllocation);
                    overlayScript.forEach(overlayOutAllocation);
                    // The blur is written to a separate allocation and then copied back over the
                    // source bitmap.
                    overlayOutAllocation.copyTo(bitmap);
                } finally {
                    overlayOutAllocation.destroy();
                }
            } finally {
                overlayInAllocation.destroy();
            }
        } finally {
            overlayScript.destroy();
            rs.destroy();
        }
    }

    /**
     * Returns null when target or conf is null; otherwise it returns a new conf.width x
     * conf.height ARGB_8888 bitmap.
     */
    public static Bitmap createRoundedBitmap(final Bitmap target, final EyebrowConfig conf) {
        Bitmap roundedBmp = null;
        if (target != null && conf != null) {
            final int h = target.getHeight();
            final int w = target.getWidth();

            // These factors stretch the whole target to the output size; for example, a 50x20
            // target with conf 100x40 scales by 2 on each axis.
            final float scaleWidth = conf.width * 1.0f / w;
            final float scaleHeight = conf.height * 1.0f / h;
            final Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(scaleWidth, scaleHeight);
            roundedBmp = Bitmap.createBitmap(conf.width, conf.height, Config.ARGB_8888);

            final Canvas canvas = new Canvas(roundedBmp);

            // The shadow is drawn only for a positive offset, and it is drawn first so the image
            // covers all of it except the offset strip on the right and bottom.
            if (conf.shadowOffsetX > 0 || conf.shadowOffsetY > 0) {
                final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

                final int[] shadowColors = new int[]{Color.TRANSPARENT, conf.shadowColor};
                final float[] shadowColorsPos = new float[]{0.0f, 1.0f};
                // The diagonal gradient runs from transparent at the top-left corner to
                // shadowColor at the bottom-right, so the shadow darkens toward the lower right.
                final Shader shader = new LinearGradient(0, 0, conf.width, conf.height, shadowColors, shadowColorsPos, Shader.TileMode.CLAMP);
                shadowPaint.setShader(shader);

                final RectF shadowRect = new RectF(conf.shadowOffsetX, conf.shadowOffsetY, conf.width, conf.height);
                canvas.drawRoundRect(shadowRect, conf.cornerRadius, conf.cornerRadius, shadowPaint);
            }

            final Paint targetBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // CLAMP repeats edge pixels outside the scaled image, and the local matrix makes
            // shader coordinates match the full output size.
            final Shader shader = new BitmapShader(target, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(scaleMatrix);
            targetBitmapPaint.setShader(shader);

            // The image rect is inset by borderWidth on every side and shortened by the shadow
            // offsets on the right and bottom; for example, with width 100, border 4 and
            // shadowOffsetX 6, it spans x from 4 to 90.
            final RectF bgRect = new RectF(conf.borderWidth, conf.borderWidth,
                    conf.width - conf.borderWidth - conf.shadowOffsetX,
                    conf.height - conf.borderWidth - conf.shadowOffsetY);
            canvas.drawRoundRect(bgRect, conf.cornerRadius, conf.cornerRadius, targetBitmapPaint);

            // The white stroke is centred on the image rect's edge, so half the border width
            // overlaps the image.
            if (conf.borderWidth > 0) {
                final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                ringPaint.setColor(Color.WHITE);
                ringPaint.setStyle(Paint.Style.STROKE);
                ringPaint.setStrokeWidth(conf.borderWidth);
                canvas.drawRoundRect(bgRect, conf.cornerRadius, conf.cornerRadius, ringPaint);
            }
        }
        return roundedBmp;
    }

    public static Bitmap decodeResourceSafely(final Resources resources, final int resId) {
        Bitmap bitmap = null;
        try {
            // decodeResource returns null when it cannot decode. Only Exception subclasses trigger
            // the single retry, while Errors propagate, and a second failure leaves null.
            bitmap = BitmapFactory.decodeResource(resources, resId);
        } catch (final Exception e) {
            try {
                // retry once before giving up
                bitmap = BitmapFactory.decodeResource(resources, resId);
            } catch (final Exception ignore) {
            }
        }
        return bitmap;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Bitmap yuvToRgb(
            final Context ctx,
            final byte[] data,
            final int width,
            final int height) {
        // The ARGB_8888 output is made at the full frame size before any conversion starts.
        final Bitmap rgbBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        final RenderScript rs = RenderScript.create(ctx);
        // Only the context is destroyed in the finally block; the script and allocations are
        // destroyed at the end of the normal path.
        try {
            final ScriptIntrinsicYuvToRGB yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs));
            // Width times height times 3/2 is the size of a 4:2:0 frame, with a full-size luma
            // plane followed by quarter-size chroma planes; for example, 640x480 gives 460800
            // bytes.
            final int capacity = width * height * 3 / 2;
            final Allocation yuvIn = Allocation.createSized(rs, Element.U8(rs), capacity);
            // The copy is unchecked and covers data.length bytes, so data must not be longer than
            // capacity.
            yuvIn.copy1DRangeFromUnchecked(0, data.length, data);
            final Allocation rgbOut = Allocation.createFromBitmap(rs, rgbBmp);
            yuvToRgbIntrinsic.setInput(yuvIn);
            yuvToRgbIntrinsic.forEach(rgbOut);
            rgbOut.copyTo(rgbBmp);

            yuvToRgbIntrinsic.destroy();
            yuvIn.destroy();
            rgbOut.destroy();
        } finally {
            rs.destroy();
        }

        return rgbBmp;
    }

    /**
     * Null or already recycled bitmaps are skipped, and any exception from recycle is swallowed.
     */
    public static final void recycleSafely(@Nullable final Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            try {
                bitmap.recycle();
            } catch (final Exception ignore) {
            }
        }
    }
}
