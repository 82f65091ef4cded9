/*
 * Keeps one effect's background state (a background info, a mask path and a cached bitmap) behind
 * one lock, and composites background masks into native image buffers. Methods snapshot the fields
 * under the lock and do the bitmap and native work outside it. applyMaskBlending pairs each
 * sticker with a frame provider by position, fits the loaded frame to the mask size with
 * centerCrop or scaleBitmap, scales the canvas bitmap to the same size and passes both to
 * CImageBuffer.blendWithMask.
 */
package effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.annotation.CheckResult;
import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.torletro.clgpuimage.GPUImageBackgroundFilter;
import com.torletro.clgpuimage.util.TextureAlignmentUtil;
import com.torletro.youcammakeup.jniproxy.CImageBuffer;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.utility.Log;

import java.util.List;
import java.util.Objects;

import app.util.BitmapUtils;

import background.BackgroundInfo;
import background.FrameProvider;

import app.makeup.background.BackgroundConfig.BackgroundSticker;

@Gsonlizable
public class BackgroundMask {

    private final Object lock = new Object();

    @GuardedBy("lock")
    private String maskPath;

    @GuardedBy("lock")
    @Nullable
    private BackgroundInfo backgroundInfo;

    /**
     * Transient, so Java serialization and Gson's default rules skip it; a deserialized instance
     * starts with it null.
     */
    @GuardedBy("lock")
    public transient Bitmap cachedBitmap;

    public BackgroundMask() {}

    /**
     * Takes the source's lock so all three fields come from one consistent state; the new instance
     * shares the same BackgroundInfo and Bitmap objects rather than copying them.
     */
    public BackgroundMask(@NonNull BackgroundMask other) {
        synchronized (other.lock) {
            this.backgroundInfo = other.backgroundInfo;
            this.cachedBitmap = other.cachedBitmap;
            this.maskPath = other.maskPath;
        }
    }

    /**
     * Resize the bitmap to target width and height, cropping the centre to keep the aspect ratio.
     * The source bitmap is recycled.
     */
    public static Bitmap centerCrop(Bitmap the, int targetWidth, int targetHeight) {
        // For a 1000x1000 source and a 1080x1920 target, the target ratio 0.5625 is below the
        // source ratio 1.0, so the else branch keeps height 1000, takes width
        // round(1000*0.5625)=563 and x=(1000-563)/2=218.
        float deviceAspectRatio = (float) targetWidth / targetHeight;
        float bitmapAspectRatio = (float) the.getWidth() / the.getHeight();
        int x, y, w, h;
        // The source is narrower than the target, so full width is kept and top and bottom are cut
        // equally; a 1000x2000 source into 1080x1920 gives h=round(1000/0.5625)=1778 and y=111.
        if (bitmapAspectRatio < deviceAspectRatio) {
            x = 0;
            w = the.getWidth();
            h = Math.round(the.getWidth() / deviceAspectRatio);
            y = (the.getHeight() - h) / 2;
        } else {
            y = 0;
            h = the.getHeight();
            w = Math.round(the.getHeight() * deviceAspectRatio);
            x = (the.getWidth() - w) / 2;
        }
        Bitmap ret = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(ret);
        Rect src = new Rect(x, y, x + w, y + h);
        Rect des = new Rect(0, 0, targetWidth, targetHeight);
        Paint paint = BitmapUtils.defaultPaint();
        canvas.drawBitmap(the, src, des, paint);
        the.recycle();
        return ret;
    }

    /**
     * Stretch the bitmap to target width and height. The aspect ratio is not kept.
     */
    public static Bitmap scaleBitmap(Bitmap the, int targetWidth, int targetHeight) {
        Bitmap ret = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        // Each axis has its own factor; a 500x250 source into 1000x1000 gives 2 and 4, so the
        // aspect ratio changes. Unlike centerCrop, the source is not recycled.
        float scaleX = ((float) targetWidth) / the.getWidth();
        float scaleY = ((float) targetHeight) / the.getHeight();
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, 0, 0);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setDither(false);
        paint.setAntiAlias(false);
        Canvas canvas = new Canvas(ret);
        canvas.setMatrix(matrix);
        canvas.drawBitmap(the, 0, 0, paint);
        return ret;
    }

    @CheckResult
    @Nullable
    @WorkerThread
    public GPUImageBackgroundFilter getBackgroundFilter() {
        BackgroundInfo info;
        synchronized (lock) {
            info = backgroundInfo;
        }
        if (info != null) {
            GPUImageBackgroundFilter bgFilter = createFilter();
            return bgFilter;
        }
        return null;
    }

    @WorkerThread
    public void applyMaskBlending(CImageBuffer src, CImageBuffer dst, int maskWidth, int maskHeight) {
        applyMaskBlending(src, dst, null, maskWidth, maskHeight);
    }

    /**
     * Blend the background masks with the input image buffer into the output buffer.
     * When no canvas is given, the cached bitmap is used.
     */
    @WorkerThread
    public void applyMaskBlending(CImageBuffer src, final CImageBuffer dst, final Bitmap targetCanvas, int maskWidth, int maskHeight) {
        BackgroundInfo info;
        Bitmap canvas;

        // Snapshot under the lock so loading, scaling and native blending below run without
        // holding it; field changes made meanwhile do not affect a blend already in progress.
        synchronized (lock) {
            info = backgroundInfo;
            if (targetCanvas == null) {
                canvas = cachedBitmap;
            } else {
                canvas = targetCanvas;
            }
        }
        if (info != null) {
            Log.debug("EffectPipelineSetting", "start mask blending");
            int index = 0;
            List<BackgroundSticker> stickers = info.getBackgroundStickers();
            // index ties the i-th sticker to the i-th frame provider, and every sticker blends
            // from the same src into the same dst.
            for (BackgroundSticker sticker : stickers) {
                final List<FrameProvider> frameProviders = info.getBackgroundFrameProviders();
                final FrameProvider frameProvider = frameProviders.get(index);
                final Bitmap maskBitmap = frameProvider.loadBitmap();
                if (maskBitmap == null) {
                    Log.error("EffectPipelineSetting", "Cannot get background bitmap");
                    // keep the next sticker paired with its own frame provider
                    index++;
                    continue;
                }

                TextureAlignmentUtil.AlignMode alignMode = TextureAlignmentUtil.AlignMode.fromValue(sticker.alignMode);
                final Bitmap resizedBitmap;
                // Centre alignment crops to keep the frame's aspect ratio and recycles maskBitmap;
                // any other align mode stretches it and leaves maskBitmap alive.
                if (alignMode == TextureAlignmentUtil.AlignMode.ALIGN_CENTER) {
                    resizedBitmap = centerCrop(maskBitmap, maskWidth, maskHeight);
                } else {
                    resizedBitmap = scaleBitmap(maskBitmap, maskWidth, maskHeight);
                }
                final ImageBufferWrapper mask = new ImageBufferWrapper(resizedBitmap);
                CImageBuffer cMask = mask.getImageBuffer();

                // Work on a scaled copy of the canvas bitmap.
                final Bitmap copied = canvas.copy(Bitmap.Config.ARGB_8888, false);
                // canvas is replaced by the scaled copy, so from the second sticker on the copy is
                // taken from the bitmap already scaled to maskWidth x maskHeight rather than the
                // original canvas.
                canvas = scaleBitmap(copied, maskWidth, maskHeight);
                final ImageBufferWrapper canvasBuffer = new ImageBufferWrapper(canvas);
                CImageBuffer alphaBuffer = canvasBuffer.getImageBuffer();
                // The scaled canvas goes in as the third buffer; the returned string is only
                // logged.
                String ret = CImageBuffer.blendWithMask(src,
                        cMask,
                        alphaBuffer,
                        true,
                        dst);
                Log.debug("EffectPipelineSetting", "end mask blending: " + ret);
                index++;
            }
        }
    }

    @NonNull
    public static GPUImageBackgroundFilter createFilter() {
        // Each call builds a new filter with the fixed flags false and true; nothing from this
        // instance is used.
        final GPUImageBackgroundFilter bgFilter = new GPUImageBackgroundFilter(false, true);
        return bgFilter;
    }

    /**
     * Clear the background info, cached bitmap and mask path.
     */
    public void clear() {
        // All three fields are reset in one critical section, so a reader holding the lock sees
        // either the old state or the fully cleared one.
        synchronized (lock) {
            backgroundInfo = null;
            cachedBitmap = null;
            maskPath = null;
        }
    }

    public BackgroundInfo getBackgroundInfo() {
        synchronized (lock) {
            return backgroundInfo;
        }
    }

    public boolean hasBackgroundInfo() {
        synchronized (lock) {
            return (backgroundInfo != null);
        }
    }

    public String getMaskPath() {
        synchronized (lock) {
            return maskPath;
        }
    }

    /**
     * The setters reject null with NullPointerException; clear is the way to reset these fields.
     */
    public void setBackgroundInfo(@NonNull BackgroundInfo backgroundInfo) {
        synchronized (lock) {
            this.backgroundInfo = Objects.requireNonNull(backgroundInfo);
        }
    }

    public void setCachedBitmap(@NonNull Bitmap cachedBitmap) {
        synchronized (lock) {
            this.cachedBitmap = Objects.requireNonNull(cachedBitmap);
        }
    }

    public void setMaskPath(@NonNull String maskPath) {
        synchronized (lock) {
            this.maskPath = Objects.requireNonNull(maskPath);
        }
    }
}
