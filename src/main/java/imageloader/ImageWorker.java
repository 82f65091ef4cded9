package imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads bitmaps off the main thread into {@link ImageView}s, through an optional {@link ImageCache}.
 * Subclasses decode the data in {@link #processBitmap(Object, boolean)}. The extra value of
 * {@link #loadImage(Object, ImageView, Object)} is either a Boolean (thumbnail wanted) or a
 * {@link BitmapProcessor} applied to the decoded bitmap before it is shown.
 */
public abstract class ImageWorker {

    /** Post-processing of a decoded bitmap (a null result keeps the view empty). */
    public interface BitmapProcessor {
        Bitmap process(Bitmap bitmap);
    }

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final Context context;
    @Nullable private ImageCache imageCache;

    protected ImageWorker(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Sets up the memory cache (the fragment manager is where the sample kept it across rotations). */
    public void initCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams params) {
        imageCache = new ImageCache(params);
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams params) {
        initCache(fragmentManager, params);
    }

    @Nullable
    public ImageCache getImageCache() {
        return imageCache;
    }

    public void loadImage(final Object data, final ImageView imageView, final Object extra) {
        if (data == null || imageView == null) {
            return;
        }
        final String key = String.valueOf(data) + (extra instanceof Boolean && (Boolean) extra ? "#thumb" : "");
        final boolean cacheable = !(extra instanceof BitmapProcessor);
        Bitmap cached = cacheable && imageCache != null ? imageCache.getBitmapFromMemCache(key) : null;
        if (cached != null) {
            imageView.setTag(key);
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setTag(key);
        final WeakReference<ImageView> viewRef = new WeakReference<>(imageView);
        EXECUTOR.execute(() -> {
            Bitmap bitmap = processBitmap(data, extra instanceof Boolean && (Boolean) extra);
            if (bitmap != null && extra instanceof BitmapProcessor) {
                bitmap = ((BitmapProcessor) extra).process(bitmap);
            }
            if (bitmap != null && cacheable && imageCache != null) {
                imageCache.addBitmapToCache(key, bitmap);
            }
            final Bitmap result = bitmap;
            MAIN.post(() -> {
                ImageView view = viewRef.get();
                if (view != null && key.equals(view.getTag())) {
                    view.setImageBitmap(result);
                }
            });
        });
    }

    /** Decodes the data to a bitmap on a worker thread; null when it can't. */
    protected abstract Bitmap processBitmap(Object data, boolean isThumb);
}
