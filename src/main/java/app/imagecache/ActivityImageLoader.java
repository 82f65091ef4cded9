package app.imagecache;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.pf.common.utility.AssetUtils;

import checks.Preconditions2;
import imageloader.ImageCache;
import imageloader.ImageWorker;

import java.util.Map;

import app.collect.WeakIdentityMap;

/**
 * An {@link ImageWorker} that is attached to an {@link Activity} instance.
 *
 * <p>Create an instance with
 * {@link #getForActivity(Activity)} and
 * load an image with {@link #loadImage(String, ImageView)}.
 *
 * <p>Get an {@link ActivityImageLoader} for the {@link Activity} containing
 * an {@link android.view.View} with {@link #getForView(View)}.
 */
public class ActivityImageLoader extends ImageWorker {

    /**
     * A Map from {@link Activity} to an {@link ActivityImageLoader} for that
     * {@link Activity} instance.
     */
    public static final Map<Activity, ActivityImageLoader> activityLoaders = new WeakIdentityMap<Activity, ActivityImageLoader>();

    public ActivityImageLoader(final Activity activity) {
        super(activity);
    }

    /**
     * Create an {@link ActivityImageLoader} for the given
     * {@link Activity}.
     *
     * @param activity The activity whose {@link android.view.View}s are to be managed.
     * @return A new {@link ActivityImageLoader}.
     */
    public static ActivityImageLoader createForActivity(@NonNull final Activity activity) {
        // Creates a loader but does not register it in activityLoaders, so each call returns a
        // separate instance. Use getForActivity to share one. The cast requires a
        // FragmentActivity; any other Activity throws ClassCastException.
        final boolean RECYCLE_BITMAPS = false;

        final ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(activity, null);
        cacheParams.recycleBitmaps = RECYCLE_BITMAPS;
        cacheParams.setMemCacheSizePercent(0.15f);

        final ActivityImageLoader imageLoader = new ActivityImageLoader(activity);
        imageLoader.initCache(((FragmentActivity)activity).getSupportFragmentManager(), cacheParams);

        return imageLoader;
    }

    /**
     * A null activity fails the precondition check before the lookup. Only the map entry is
     * removed; the loader itself is not cleared or closed here.
     */
    public static void removeForActivity(@NonNull final Activity activity) {
        if (activityLoaders.get(Preconditions2.checkNotNull(activity)) != null) {
            activityLoaders.remove(Preconditions2.checkNotNull(activity));
        }
    }

    /**
     * Get an {@link ActivityImageLoader} for a given {@link Activity} instance,
     * creating and retaining one if there is none yet.
     *
     * @param activity An {@link Activity}.
     * @return An {@link ActivityImageLoader}.
     */
    public static ActivityImageLoader getForActivity(@NonNull final Activity activity) {
        // The first call for an activity creates and stores a loader. Later calls for the same
        // activity return that same instance.
        ActivityImageLoader imageLoader = activityLoaders.get(Preconditions2.checkNotNull(activity));
        if (imageLoader == null) {
            imageLoader = createForActivity(activity);
            activityLoaders.put(activity, imageLoader);
        }
        return imageLoader;
    }

    /**
     * Get an {@link ActivityImageLoader} for the {@link Activity} to which this
     * {@link View} instance belongs.
     * @param view A {@link View} of the desired {@link Activity}.
     * @return An {@link ActivityImageLoader} for the {@link Activity}
     *         to which the {@link View} belongs.
     */
    public static ActivityImageLoader getForView(@NonNull final View view) {
        // The view's context must be the Activity itself. A wrapped context, such as a themed
        // ContextWrapper, fails this cast with ClassCastException.
        return getForActivity(((Activity)view.getContext()));
    }

    /**
     * Get an {@link ActivityImageLoader} for the {@link Activity} to which this
     * {@link View} instance belongs, then load an image into that {@link View}.
     * @param url A URL of the desired image asset.
     * @param view An {@link ImageView} into which to load the image.
     */
    public static void loadImageFor(final ImageView view, final String url) {
        final ActivityImageLoader loader = getForView(view);
        loader.loadImage(url, view);
    }

    public void loadImage(final String url, final ImageView imageView) {
        // Routes to the three-argument overload with Boolean.FALSE as the extra value.
        this.loadImage(url, imageView, Boolean.FALSE);
    }

    public void loadImageWithCallback(final String url, final ImageView imageView, final BitmapProcessor callback) {
        super.loadImage(url, imageView, callback);
    }

    @Deprecated
    @Override
    public void loadImage(final Object data, final ImageView imageView, final Object extra1) {
        super.loadImage(data, imageView, extra1);
    }

    /**
     * data goes through String.valueOf, so null becomes the asset name "null". isThumb is ignored.
     */
    @Override
    public Bitmap processBitmap(final Object data, final boolean isThumb) {
        // Load asset images as <code>Bitmap</code>.
        return AssetUtils.decodeAppAsset(String.valueOf(data));
    }
}
