/*
 * Models one launcher banner: its identity and timing from a payload item, its cached image,
 * static image and video files, and how they are shown in views. Files come through three separate
 * pipelines (primary, static and video), each with its own task, SettableFuture and in-progress
 * flag, which the pipeline's finally step clears. Downloads land in the banner's folder, or in a
 * sibling "_temp" folder when replacing, and applyPendingUpdate swaps that folder in once no
 * pipeline runs. Click and show calls send YMKLauncherBannerEvent records, adding a status only
 * when the banner reports one.
 */
package app.banner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ad.unit.AdUnitPayload;

import app.content.DisplayAspectUtils;
import intents.ActivityLauncher;
import app.live.banner.BannerFragmentFactory;
import app.util.FileUtils2;
import app.util.HangupListeners;
import app.util.ResourceUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLauncherBannerEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LauncherUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdConfig;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdController;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdEventListener;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.BannerUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.launcher.Type;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.AsyncTextureVideoView;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.network.DownloadTask;
import com.pf.common.network.DownloadUnits;
import com.pf.common.network.TypedPair;
import com.pf.common.utility.Log;

import app.futures.DefaultFutureCallback;

import network.NetworkTaskProvider;
import network.RetryConfig;

import schedulers.SchedulerProvider;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class LauncherBanner {
    private static final String TAG = "LauncherBanner";
    /**
     * Shared ad slot banner that downloads nothing and hands its container to the AdController
     * instead. It keeps the activity, image view and listener from the latest bind. As one static
     * instance, these fields and isNextAdInit are shared by every launcher that shows it.
     */
    public static final LauncherBanner AD_BANNER = new LauncherBanner(Type.AD_BANNER, "ad") {

        private Activity activity;
        private ImageView imageView;
        private AdEventListener adListener;
        private ViewGroup container;
        // Set the first time a ready ad view is shown, so next-ad loading is initialised at most
        // once for this shared instance.
        boolean isNextAdInit;

        @Override
        public boolean bindToView(Activity activity, ImageView imageView, View view) {
            this.activity = activity;
            this.imageView = imageView;
            // The bound layout must contain background_native_ad_container, because adjustAdMargin
            // reads that view's layout params.
            container = view.findViewById(R.id.background_native_ad_container);
            if (LauncherUtility.hasStatusBarInset(activity.getWindow().getDecorView())) {
                adjustAdMargin();
            }
            showAd(container);
            return true;
        }

        private void showAd(ViewGroup container) {
            AdController adController = AdController.getControllerFor(activity);
            // Any missing piece (no controller, no current ad view, or a view that is not ready)
            // falls back to the default image, so the slot is never left blank.
            if (adController == null || adController.getCurrentAdView() == null || !adController.getCurrentAdView().isReady()) {
                LauncherBanner.setDefaultImage2(activity, imageView);
            } else {
                adController.setAdContainer(container, R.id.native_ad_media_container);
                adController.showAdView(adListener);

                if (!isNextAdInit) {
                    isNextAdInit = true;
                    Log.debug(TAG, "init next banner ad");
                    // The server callback loads the next ad, so another ad is prepared while this
                    // one shows.
                    adController.initNextAdUtils(new AdConfig.ServerCallback() {
                        @Override
                        public void onServerCallback() {
                            adController.loadNextAd();
                        }
                    }, AdConfig.createLauncherBannerParams(), activity);
                }
            }

        }

        private void adjustAdMargin() {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
            // A top margin already above the t40dp size plus 5 px counts as adjusted, so repeated
            // binds do not keep adding the status bar height. Example: with t40dp at 120 px and a
            // 72 px status bar, a margin of 120 becomes 192; the next bind sees 192 > 125 and
            // returns.
            if (layoutParams.topMargin > ResourceUtils.getDimensionPx(R.dimen.t40dp) + 5) {
                return;
            }
            int topMargin = LauncherUtility.getStatusBarHeight() + ResourceUtils.getDimensionPx(R.dimen.t40dp);
            layoutParams.topMargin = topMargin;
            container.setLayoutParams(layoutParams);
        }

        @Override
        public long getDisplayDuration() {
            // Ad banners stay up for a fixed 5000 ms instead of a payload rotation time.
            return 5000;
        }

        @Override
        public void onBannerShow() {
            // Settings are looked up by a fixed key so the SHOW event carries that ad unit's id
            // next to the banner id.
            AdConfig.AdSettings adSettings = AdController.getAdConfig("ymk_android_launcher_banner_ad4");
            new YMKLauncherBannerEvent.Builder(YMKLauncherBannerEvent.Operation.SHOW)
                    .withAdId(adSettings.id)
                    .withBannerId(bannerId)
                    .withSequence(this)
                    .send();
        }

        @Override
        public void setAdListener(AdEventListener adListener) {
            this.adListener = adListener;
        }

        @Override
        public boolean isEmptyBanner() {
            // Always true for the ad slot, whatever the state of the ad.
            return true;
        }
    };
    /**
     * Placeholder with empty download and click URLs; its cache folder is still derived from the
     * "feature_model_1" id.
     */
    public static final LauncherBanner EMPTY = new EmptyBanner("", "", Type.MODEL, "feature_model_1");

    /**
     * folder is the cache directory path for this banner id. Downloads finish into it, or into its
     * "_temp" sibling when replacing.
     */
    final String bannerId, folder, downloadUrl, clickUrl;
    final Type type;
    /**
     * For item banners, timeout holds the item's last-modified value, displayDuration its rotation
     * time in ms, and duration its end date. The other constructors set all three to zero.
     */
    final long timeout, displayDuration, duration;
    private int width, height;

    private final boolean placeholder;

    /**
     * Weak references, so a banner does not keep a destroyed activity's views alive. get() may
     * return null at any time.
     */
    private WeakReference<AsyncTextureVideoView> videoViewRef = new WeakReference<>(null);
    private WeakReference<ImageView> imageViewRef = new WeakReference<>(null);
    /**
     * Each pipeline's task and future are non-null only while its download runs. The finally step
     * nulls them, and cancelDownloads cancels whichever are set.
     */
    private DownloadTask primaryCall;
    private SettableFuture<File> primaryFuture;
    private DownloadTask staticCall;
    private SettableFuture<File> staticFuture;
    private boolean staticDownloading;
    private DownloadTask videoCall;
    private SettableFuture<File> videoFuture;
    private LauncherBannerController videoController;
    /**
     * True for the banner in front. Video callbacks and resumeVideo use it to choose between
     * playing and pausing.
     */
    private boolean primary;
    boolean hasVideo;
    private boolean primaryDownloading;
    private boolean videoDownloading;
    /**
     * Per-aspect-ratio image sets from the payload, from which getArKey, getStaticArKey and
     * getVideoArKey pick. It stays null for the two non-item constructors.
     */
    private List<AdUnitPayload.BannerItem.BannerImageSet> sizeConfigs;
    private String videoUrl = "";
    private String staticUrl = "";

    /**
     * Used for the ad slot: no URLs, zero timings and not a placeholder, while the cache folder is
     * still derived from the id.
     */
    public LauncherBanner(Type type, String bid) {
        bannerId = bid;
        downloadUrl = "";
        clickUrl = "";
        folder = DownloadFolderHelper.getItemFolder(LauncherBannerRequest.createCacheRequest(bid));
        this.type = type;
        timeout = 0;
        placeholder = false;
        displayDuration = 0;
        duration = 0;
    }

    /**
     * Used by EmptyBanner, and the only constructor that marks the banner as a placeholder.
     */
    protected LauncherBanner(String bUrl, String cUrl, Type type, String id) {
        bannerId = id;
        downloadUrl = bUrl;
        clickUrl = cUrl;
        folder = DownloadFolderHelper.getItemFolder(LauncherBannerRequest.createCacheRequest(id));
        this.type = type;
        timeout = 0;
        placeholder = true;
        displayDuration = 0;
        duration = 0;
    }

    /**
     * Type.valueOf throws IllegalArgumentException when the item's type string matches no
     * constant. The cache folder is keyed by the item id, so items sharing an id share one folder.
     */
    protected LauncherBanner(AdUnitPayload.BannerItem item) {
        this.bannerId = item.getAdUnitItemID();
        this.downloadUrl = item.getAdImageURL();
        this.clickUrl = item.getActionURL();
        this.folder = DownloadFolderHelper.getItemFolder(LauncherBannerRequest.createCacheRequest(item.getAdUnitItemID()));
        this.type = Type.valueOf(item.getType());
        this.timeout = item.getLastModified();
        this.placeholder = false;
        this.displayDuration = item.getRotationMS();
        this.duration = item.getEndDate();
        this.hasVideo = item.isVideoBanner();
        this.sizeConfigs = item.getBannerImageList();
        this.videoUrl = item.getStartColor();
        this.staticUrl = item.getTag();
    }

    public static LauncherBanner create(AdUnitPayload.BannerItem item) {
        Type type = Type.valueOf(item.getType());
        // Live banners get FragmentBanner, which shows a fragment and routes clicks to live
        // content. All other types get the plain image banner.
        switch (type) {
            case LIVE_BANNER:
                return new FragmentBanner(item);
            default:
                return new LauncherBanner(item);
        }
    }

    public static void setDefaultImage2(Activity activity, ImageView imageView) {
        // Outside the China store the listener is set to null, which also clears any listener left
        // from an earlier bind.
        imageView.setOnClickListener(StoreProvider.CURRENT.isChina() ? view -> openStore(activity, view) : null);
        try {
            // Any failure, in the cache lookup or in sizing, is logged and leaves the view with no
            // drawable.
            Bitmap defaultBmp = LauncherBannerRequest.bannerBitmapCache.get("DEFAULT_IMAGE");
            setBannerHeight(imageView, LauncherUtility.getBannerHeight(activity.getWindow().getDecorView(), activity.getWindowManager().getDefaultDisplay(), LauncherUtility.getBannerRatio()));
            imageView.setImageBitmap(defaultBmp);
        } catch (Throwable e) {
            Log.errorThrowable(TAG, "setDefaultImage(): error!", e);
            imageView.setImageDrawable(null);
        }
    }

    public static void openStore(Activity activity, View view) {
        ActivityLauncher.startCameraFromIntent(activity);
    }

    public static void setBannerHeight(ImageView imageView, int height) {
        // The cast requires RelativeLayout params; a view in any other parent throws
        // ClassCastException.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        lp.height = height;
        imageView.setLayoutParams(lp);
    }

    /**
     * Starts one primary image download and returns its future. The file goes first to the
     * banner's temp item folder, and finishImageDownload then renames it into folder. On success,
     * the future is set, then completionCallback.onStart runs, then the optional callback.
     */
    @SuppressLint("CheckResult")
    public final ListenableFuture<File> downloadPrimary(@Nullable final DefaultFutureCallback<File> defaultFutureCallback, final LauncherBannerRequest.CompletionCallback completionCallback, final File folder, String downloadUrl) {
        primaryFuture = SettableFuture.create();
        File downloadFile = DownloadFolderHelper.tryCreateFileIn(DownloadFolderHelper.getTempItemFolder(LauncherBannerRequest.createCacheRequest(bannerId)), URI.create(downloadUrl));
        if (downloadFile == null) {
            // When no temp file can be made, the download never starts and the caller gets an
            // already failed future.
            return Futures.immediateFailedFuture(new IOException("Create download file failed"));
        }
        if (!folder.exists()) {
            // mkdirs creates the target folder and its parents so the later rename has somewhere
            // to go.
            folder.mkdirs();
        }
        Log.debug(TAG, "[Banner] [DownloadTask] start download image: " + downloadUrl);
        primaryCall = new DownloadUnits.DownloadUnitBuilder()
                .setUri(URI.create(downloadUrl))
                .setFile(downloadFile)
                .setMaxParallel(RetryConfig.getRetryCount())
                .build(NetworkTaskProvider.getTaskManager());
        // The rename runs in map, and the handlers run on the io scheduler. doFinally resets the
        // flag, future and task once the download ends, on success or failure, so a new fetch can
        // start.
        primaryCall.observeDefault()
                .map(pair -> finishImageDownload(folder, downloadUrl, pair))
                .observeOn(SchedulerProvider.io())
                .doFinally(() -> resetPrimaryDownload(defaultFutureCallback))
                .subscribe(file -> onPrimarySuccess(completionCallback, defaultFutureCallback, file),
                        throwable -> onPrimaryFailure(defaultFutureCallback, throwable));
        // The flag makes fetchBanner refuse a second image download and makes applyPendingUpdate
        // skip the folder swap while this runs.
        primaryDownloading = true;
        return primaryFuture;
    }

    public static File finishImageDownload(File folder, String url, TypedPair.FilePair filePair) throws Exception {
        // The target name is the URL's last path segment: a URL ending in "/img/b.jpg" gives
        // folder/b.jpg. The rename result is only logged, and the same path is returned either
        // way.
        File curFile = new File(folder + "/" + FilenameUtils.getName(url));
        boolean success = filePair.getFile().renameTo(curFile);
        Log.debug(TAG, "[Banner] finish download image: " + curFile.getAbsolutePath() + " , success:" + success);
        return curFile;
    }

    /**
     * Final step of a primary download. The optional callback's cleanup runs before the state is
     * cleared.
     */
    private void resetPrimaryDownload(DefaultFutureCallback<File> defaultFutureCallback) throws Exception {
        if (defaultFutureCallback != null) {
            defaultFutureCallback.cleanup();
        }
        primaryDownloading = false;
        primaryFuture = null;
        primaryCall = null;
    }

    /**
     * The future is completed first, so anyone waiting on it sees the file before
     * completionCallback and the optional callback run.
     */
    private void onPrimarySuccess(LauncherBannerRequest.CompletionCallback completionCallback, DefaultFutureCallback<File> defaultFutureCallback, File file) throws Exception {
        primaryFuture.set(file);
        completionCallback.onStart();
        if (defaultFutureCallback != null) {
            defaultFutureCallback.onSuccess(file);
        }
    }

    private void onPrimaryFailure(DefaultFutureCallback<File> defaultFutureCallback, Throwable throwable) throws Exception {
        primaryFuture.setException(throwable);
        if (defaultFutureCallback != null) {
            defaultFutureCallback.onFailure(throwable);
        }
    }

    /**
     * Checks the cache for getFileName in the folder and refuses while a primary download runs.
     * Otherwise it downloads with the banner folder as the temp dir and reports that folder as the
     * result.
     */
    public void fetchPrimary(@Nullable final DefaultFutureCallback<File> defaultFutureCallback, final LauncherBannerRequest.CompletionCallback completionCallback) {
        // A cache hit reports success with the expected file and returns without touching any
        // download state.
        if (hasCachedFiles()) {
            if (null != defaultFutureCallback) {
                defaultFutureCallback.onSuccess(new File(getFolder(), getFileName()));
            }
            return;
        }
        if (primaryDownloading) {
            if (null != defaultFutureCallback) {
                defaultFutureCallback.onFailure(new Throwable("this banner is downloading"));
            }
            return;
        }
        // This file is only the download target. If it cannot be created, the failure goes to the
        // callback and nothing starts.
        File downloadFile = DownloadFolderHelper.tryCreateDownloadFile(URI.create(downloadUrl));
        if (downloadFile == null) {
            if (null != defaultFutureCallback) {
                defaultFutureCallback.onFailure(new Throwable("create download file failed"));
            }
            return;
        }
        // The banner folder serves both as the download's temp dir and as the value reported on
        // success.
        final File tempFile = getFolderFile();
        primaryDownloading = true;
        primaryFuture = SettableFuture.create();
        primaryCall = new DownloadUnits.DownloadUnitBuilder()
                .setUri(URI.create(downloadUrl))
                .setFile(downloadFile)
                .setTempDir(getFolderFile())
                .setMaxParallel(RetryConfig.getRetryCount())
                .build(NetworkTaskProvider.getTaskManager());
        // Unlike downloadPrimary, completionCallback.onStart is called from the finally step, so
        // it runs after failures too.
        primaryCall.observeDefault()
                .map(file -> finishFolderDownload(tempFile, file))
                .observeOn(SchedulerProvider.io())
                .doFinally(() -> finishPrimaryFetch(completionCallback, defaultFutureCallback))
                .subscribe(file -> onPrimaryFetched(defaultFutureCallback, file),
                        throwable -> onPrimaryFetchFailed(defaultFutureCallback, throwable));
    }

    /**
     * Ignores the downloaded pair and returns the folder passed in, so success callbacks receive
     * the banner folder and not the image file.
     */
    private File finishFolderDownload(File tempFile, TypedPair.FilePair filePair) throws Exception {
        Log.debug(TAG, "[Banner] finish download image: " + downloadUrl);
        return tempFile;
    }

    private void finishPrimaryFetch(LauncherBannerRequest.CompletionCallback completionCallback, DefaultFutureCallback<File> defaultFutureCallback) throws Exception {
        completionCallback.onStart();
        if (defaultFutureCallback != null) {
            defaultFutureCallback.cleanup();
        }
        primaryDownloading = false;
        primaryFuture = null;
        primaryCall = null;
    }

    private void onPrimaryFetched(DefaultFutureCallback<File> defaultFutureCallback, File file) throws Exception {
        primaryFuture.set(file);
        if (null != defaultFutureCallback) {
            defaultFutureCallback.onSuccess(file);
        }
    }

    private void onPrimaryFetchFailed(DefaultFutureCallback<File> defaultFutureCallback, Throwable throwable) throws Exception {
        primaryFuture.setException(throwable);
        if (null != defaultFutureCallback) {
            defaultFutureCallback.onFailure(throwable);
        }
    }

    /**
     * Entry point for image and video downloads. A cached banner without isReplace succeeds at
     * once with folder/urlName. A running download of the same kind gives a failure callback and a
     * cancelled future. Replacement downloads go to the temp folder, so the files on screen stay
     * until applyPendingUpdate swaps them in.
     */
    public ListenableFuture<File> fetchBanner(@Nullable final DefaultFutureCallback<File> defaultFutureCallback, final LauncherBannerRequest.CompletionCallback completionCallback, boolean isReplace, String url, boolean isVideo) {
        if (hasCachedFiles() && !isReplace) {
            if (null != defaultFutureCallback) {
                defaultFutureCallback.onSuccess(new File(getFolder(), FilenameUtils.getName(url)));
            }
            Log.verbose(TAG, "[Banner] " + getId() + " exist, return");
            return Futures.immediateFuture(new File(getFolder(), FilenameUtils.getName(url)));
        }
        // Images and videos have separate flags, so an image and a video of the same banner can
        // download at the same time.
        if ((primaryDownloading && !isVideo) || (videoDownloading && isVideo)) {
            if (null != defaultFutureCallback) {
                defaultFutureCallback.onFailure(new Throwable("this banner is downloading"));
            }
            Log.verbose(TAG, "[Banner]" + getId() + " is download, return");
            return Futures.immediateCancelledFuture();
        }
        if (isReplace) {
            File folder = getTempFolder();
            return isVideo ? downloadVideo(defaultFutureCallback, completionCallback, folder, url) : downloadPrimary(defaultFutureCallback, completionCallback, folder, url);
        } else {
            File folder = getFolderFile();
            return isVideo ? downloadVideo(defaultFutureCallback, completionCallback, folder, url) : downloadPrimary(defaultFutureCallback, completionCallback, folder, url);
        }
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Same steps as fetchBanner for the static image: the cache check uses hasStaticFile, the busy
     * check uses staticDownloading, and isReplace picks the temp folder.
     */
    public ListenableFuture<File> fetchStatic(@Nullable final DefaultFutureCallback<File> defaultFutureCallback, final LauncherBannerRequest.CompletionCallback completionCallback, boolean isReplace, String url, boolean isVideo) {
        if ((hasStaticFile()) && !isReplace) {
            if (null != defaultFutureCallback) {
                defaultFutureCallback.onSuccess(new File(getFolder(), FilenameUtils.getName(url)));
            }
            Log.verbose(TAG, "[Banner] " + getId() + " exist, return");
            return Futures.immediateFuture(new File(getFolder(), FilenameUtils.getName(url)));
        }
        if (staticDownloading) {
            if (null != defaultFutureCallback) {
                defaultFutureCallback.onFailure(new Throwable("this banner is downloading"));
            }
            Log.verbose(TAG, "[Banner]" + getId() + " is download, return");
            return Futures.immediateCancelledFuture();
        }
        if (isReplace) {
            File folder = getTempFolder();
            return downloadStatic(defaultFutureCallback, completionCallback, folder, url);
        } else {
            File folder = getFolderFile();
            return downloadStatic(defaultFutureCallback, completionCallback, folder, url);
        }
    }

    /**
     * Static-image counterpart of downloadPrimary, with its own task, future and flag, so it can
     * run next to the primary and video downloads.
     */
    @SuppressLint("CheckResult")
    public final ListenableFuture<File> downloadStatic(@Nullable final DefaultFutureCallback<File> defaultFutureCallback, final LauncherBannerRequest.CompletionCallback completionCallback, final File folder, String downloadUrl) {
        staticFuture = SettableFuture.create();
        File downloadFile = DownloadFolderHelper.tryCreateFileIn(DownloadFolderHelper.getTempItemFolder(LauncherBannerRequest.createCacheRequest(bannerId)), URI.create(downloadUrl));
        if (downloadFile == null) {
            return Futures.immediateFailedFuture(new IOException("Create download file failed"));
        }
        if (!folder.exists()) {
            folder.mkdirs();
        }
        Log.debug(TAG, "[Banner] [DownloadTask] start download image: " + downloadUrl);
        staticCall = new DownloadUnits.DownloadUnitBuilder()
                .setUri(URI.create(downloadUrl))
                .setFile(downloadFile)
                .setMaxParallel(RetryConfig.getRetryCount())
                .build(NetworkTaskProvider.getTaskManager());
        staticCall.observeDefault()
                .map(pair -> finishStaticDownload(folder, downloadUrl, pair))
                .observeOn(SchedulerProvider.io())
                .doFinally(() -> resetStaticDownload(defaultFutureCallback))
                .subscribe(file -> onStaticSuccess(completionCallback, defaultFutureCallback, file),
                        throwable -> onStaticFailure(defaultFutureCallback, throwable));
        staticDownloading = true;
        return staticFuture;
    }

    /**
     * Uses the same naming rule as finishImageDownload: folder plus the URL's last path segment,
     * returned whether or not the rename worked.
     */
    public static File finishStaticDownload(File folder, String url, TypedPair.FilePair filePair) throws Exception {
        File curFile = new File(folder + "/" + FilenameUtils.getName(url));
        boolean success = filePair.getFile().renameTo(curFile);
        Log.debug(TAG, "[Banner] finish download static image: " + curFile.getAbsolutePath() + " , success:" + success);
        return curFile;
    }

    private void resetStaticDownload(DefaultFutureCallback<File> defaultFutureCallback) throws Exception {
        if (defaultFutureCallback != null) {
            defaultFutureCallback.cleanup();
        }
        staticDownloading = false;
        staticFuture = null;
        staticCall = null;
    }

    /**
     * Same order as the primary pipeline: the future first, then completionCallback.onStart, then
     * the optional callback.
     */
    private void onStaticSuccess(LauncherBannerRequest.CompletionCallback completionCallback, DefaultFutureCallback<File> defaultFutureCallback, File file) throws Exception {
        staticFuture.set(file);
        completionCallback.onStart();
        if (defaultFutureCallback != null) {
            defaultFutureCallback.onSuccess(file);
        }
    }

    private void onStaticFailure(DefaultFutureCallback<File> defaultFutureCallback, Throwable throwable) throws Exception {
        staticFuture.setException(throwable);
        if (defaultFutureCallback != null) {
            defaultFutureCallback.onFailure(throwable);
        }
    }

    /**
     * Returns false only when the cached files are missing, after showing the default image.
     * Otherwise it returns true even if loading fails, because the catch shows the default image.
     * The click listener is set before loading, so it remains in that fallback case.
     */
    public boolean bindToView(Activity activity, final ImageView imageView, View bannerImgLayout) {
        if (!hasCachedFiles()) {
            setDefaultImage2(activity, imageView);
            return false;
        }
        imageView.setOnClickListener(getClickListener(activity));
        try {
            // Bitmaps are cached by the full path of the ratio-specific file, for example
            // folder/b.jpg.
            Bitmap bm = LauncherBannerRequest.bannerBitmapCache.get(new File(getFolder(), getFileName()).getPath());
            setBannerHeight(imageView, LauncherUtility.getBannerHeight(activity.getWindow().getDecorView(), activity.getWindowManager().getDefaultDisplay(), LauncherUtility.getBannerRatio()));
            imageView.setImageBitmap(bm);
        } catch (Throwable throwable) {
            setDefaultImage2(activity, imageView);
        }
        return true;
    }

    /**
     * Keeps the image view weakly so the video listener can hide it once the player reports info.
     * It does not check that the file exists; a load failure is only logged, and the bitmap is
     * left unset.
     */
    public boolean setupStaticImage2(Activity activity, ImageView imageView, View bannerImgLayout) {
        imageViewRef = new WeakReference<>(imageView);
        imageView.setOnClickListener(getClickListener(activity));
        try {
            Bitmap bitmap = LauncherBannerRequest.bannerBitmapCache.get(new File(getFolder(), getStaticFileName()).getPath());
            setBannerHeight(imageView, LauncherUtility.getBannerHeight(activity.getWindow().getDecorView(), activity.getWindowManager().getDefaultDisplay(), LauncherUtility.getBannerRatio()));
            imageView.setImageBitmap(bitmap);
        } catch (Throwable throwable) {
            Log.errorThrowable(TAG, "setupStaticImage() error!", throwable);
        }
        return true;
    }

    /**
     * Nothing is bound until setVideoController has supplied a controller.
     */
    public void bindVideoView(Activity activity, AsyncTextureVideoView videoView) {
        if (videoController == null) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        lp.height = LauncherUtility.getBannerHeight(activity.getWindow().getDecorView(), activity.getWindowManager().getDefaultDisplay(), LauncherUtility.getBannerRatio());
        AsyncTextureVideoView existView = videoViewRef.get();
        // Copies the play-after-prepare flag from the previously bound view, so moving to a new
        // view keeps whether playback should start once prepared.
        if (existView != null) {
            videoView.setPlayVideoAfterPrepare(existView.isPlayVideoAfterPrepare());
        }
        videoViewRef = new WeakReference<>(videoView);
        // Pending controller work is cancelled before the listener is installed; the listener
        // later resumes the controller or restarts its scroll task.
        videoController.cancelScheduled();
        setupVideoListener(activity);
    }

    public View.OnClickListener getClickListener(Activity activity) {
        // With no click URL there is no listener, so a tap does nothing and no click event is
        // logged.
        if (TextUtils.isEmpty(clickUrl)) {
            return null;
        }
        return new BannerClickListener(this, activity);
    }

    /**
     * Needs a video view stored by bindVideoView and returns quietly if it has been collected. The
     * listener drives the rotation through videoController, and the data source is the cached
     * video file in the banner folder.
     */
    public final void setupVideoListener(final Activity activity) {
        AsyncTextureVideoView videoView = videoViewRef.get();
        final ImageView imageView = imageViewRef.get();
        if (videoView == null) {
            return;
        }
        videoView.setListener(new AsyncTextureVideoView.PlaybackListener() {
            @Override
            public void onStart() {
                Log.verbose(TAG, "onVideoPrepared, id: " + bannerId);
                // Banners that are not in front rewind to the first frame so they start there when
                // brought forward.
                if (!primary) {
                    videoView.seekTo(0);
                }
                videoView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompletion() {
                Log.verbose(TAG, "onVideoEnd, id: " + bannerId + " isPrimaryBanner " + primary);
                // Only the front banner resumes the controller when its video ends; background
                // banners finish silently.
                if (primary) {
                    videoController.resume();
                }
            }

            @Override
            public void onInfo() {
                // The still image covers the video until the player reports info, then it is
                // hidden to show the video.
                if (imageView != null) {
                    imageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPlayVideoAfterPrepareChanged(boolean isPlayAfterPrepare) {
                videoViewRef.get().setPlayVideoAfterPrepare(isPlayAfterPrepare);
            }

            @Override
            public void onVideoSizeChanged(float videoWidth, float videoHeight) {
                float viewWidth = videoView.getWidth();
                float viewHeight = videoView.getHeight();
                float xScale;
                float yScale;
                // The per-axis ratios are chosen by which sides of the video exceed the view, then
                // normalised below. Example: for a 1080x600 view and a 1920x1080 video, both sides
                // are larger, so xScale = 1.778 and yScale = 1.8. Since xScale is smaller, scaleX
                // = 1 and scaleY = 1.8 / 1.778 ≈ 1.012.
                if (videoWidth >= viewWidth && videoHeight >= viewHeight) {
                    xScale = videoWidth / viewWidth;
                    yScale = videoHeight / viewHeight;
                } else if (videoWidth < viewWidth && videoHeight < viewHeight) {
                    yScale = viewWidth / videoWidth;
                    xScale = viewHeight / videoHeight;
                } else if (viewWidth > videoWidth) {
                    yScale = (viewWidth / videoWidth) / (viewHeight / videoHeight);
                    xScale = 1;
                } else {
                    xScale = (viewHeight / videoHeight) / (viewWidth / videoWidth);
                    yScale = 1;
                }

                // Normalize so that the smaller factor becomes 1
                float scaleX = 1;
                float scaleY;
                if (xScale > yScale) {
                    scaleY = 1;
                    scaleX = xScale / yScale;
                } else {
                    scaleY = yScale / xScale;
                }
                // The scale is pivoted at the horizontal centre and the top edge, so the frame
                // grows downward and equally to both sides.
                int pivot = (int) (viewWidth / 2f);

                Matrix matrix = new Matrix();
                matrix.setScale(scaleX, scaleY, pivot, 0);

                // The frame is shifted up by t24dp only on 16:9 screens with no status bar inset,
                // and only while the activity is alive.
                if (HangupListeners.activityAlive(activity).isAlive() && DisplayAspectUtils.isRatio16by9()
                        && !LauncherUtility.hasStatusBarInset(activity.getWindow().getDecorView())) {
                    matrix.postTranslate(0, -ResourceUtils.getDimensionPx(R.dimen.t24dp));
                }
                //apply
                videoView.setTransform(matrix);
                videoView.requestLayout();
                videoView.invalidate();
            }

            @Override
            public void onError() {
                Log.error(TAG, "onVideoError, id: " + bannerId);
                // A video error hands control back to the controller's scroll task, so the
                // rotation moves on past this banner.
                videoController.startScrollTask();
            }
        });
        // The video is read from the banner folder under the ratio-specific video file name.
        videoView.setDataSource(activity, Uri.parse(new File(getFolder(), getVideoFileName()).getPath()));
        videoView.setBannerId(bannerId);
    }

    public final boolean hasStaticFile() {
        return new File(getFolder(), getStaticFileName()).exists();
    }

    /**
     * Video banners count as cached only when both the image and the video file exist; others need
     * only the image. Both names depend on the current screen ratio, so 16:9 and 4:3 devices look
     * for different files.
     */
    public final boolean hasCachedFiles() {
        File staticFile = new File(getFolder(), getFileName());
        if (hasVideo) {
            File videoFile = new File(getFolder(), getVideoFileName());
            return videoFile.exists() && staticFile.exists();
        }
        return staticFile.exists();
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    /**
     * Does nothing for regular banners; only the ad slot keeps the listener.
     */
    public void setAdListener(AdEventListener adListener) {

    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getStaticFileName() {
        return FilenameUtils.getName(getStaticArKey());
    }

    /**
     * Chooses the 16:9 or 4:3 set from the current display and takes its static URL.
     * getStaticFileName keeps only the last path segment.
     */
    public String getStaticArKey() {
        BannerUtils.BannerARTypes type = DisplayAspectUtils.isRatio16by9() ? BannerUtils.BannerARTypes.banner_16to9 : BannerUtils.BannerARTypes.banner_4to3;
        return BannerUtils.selectStaticUrl(type, sizeConfigs);
    }

    /**
     * Banner for the LIVE_BANNER type. It holds a fragment instead of binding an image, and its
     * clicks go to FragmentClickListener.
     */
    public static class FragmentBanner extends LauncherBanner {

        /**
         * Set by getOrCreateFragment and cleared by clearFragment. getStatus and
         * FragmentClickListener read it.
         */
        Fragment fragment;

        public FragmentBanner(AdUnitPayload.BannerItem item) {
            super(item);
        }

        @Override
        public Fragment createFragment() {
            // Built from the cached image file with a true flag. When the factory returns null,
            // the plain BannerFragment is used instead.
            Fragment f = BannerFragmentFactory.createLauncherBanner(Uri.fromFile(new File(getFolder(), getFileName())), getClickUrl(), true);
            if (f != null) {
                return f;
            }
            return super.createFragment();
        }

        @Override
        public YMKLauncherBannerEvent.BannerStatus getStatus() {
            if (fragment == null) {
                return YMKLauncherBannerEvent.BannerStatus.IMAGE;
            }
            // Reports VIDEO once the factory says the preview cover is hidden, and IMAGE
            // otherwise, including when no fragment exists.
            return BannerFragmentFactory.isPreviewCoverHidden(fragment) ? YMKLauncherBannerEvent.BannerStatus.VIDEO : YMKLauncherBannerEvent.BannerStatus.IMAGE;
        }

        public Fragment getOrCreateFragment() {
            if (fragment != null) {
                return fragment;
            }
            // The kept fragment is made with no image and a false flag. If the factory returns
            // null, the field stays null, and each call builds a new BannerFragment that is not
            // kept.
            fragment = BannerFragmentFactory.createLauncherBanner(null, getClickUrl(), false);
            return fragment != null ? fragment : super.createFragment();
        }

        public void clearFragment() {
            fragment = null;
        }

        @Override
        public View.OnClickListener getClickListener(Activity activity) {
            // Always installs a listener, even with an empty click URL, because taps go to live
            // content.
            return new FragmentClickListener(this, activity);
        }
    }

    public void setVideoController(LauncherBannerController videoController) {
        this.videoController = videoController;
    }

    public final String getClickUrl() {
        return clickUrl;
    }

    /**
     * Base banners report NOT_LIVE, which onBannerClick and onBannerShow treat as having no
     * status.
     */
    public YMKLauncherBannerEvent.BannerStatus getStatus() {
        return YMKLauncherBannerEvent.BannerStatus.NOT_LIVE;
    }

    public  void onBannerClick() {
        YMKLauncherBannerEvent.Builder builder = new YMKLauncherBannerEvent.Builder(YMKLauncherBannerEvent.Operation.CLICK)
                .withBannerId(bannerId);
        YMKLauncherBannerEvent.BannerStatus status = getStatus();
        // The status is attached only when the banner reports one; for example, a FragmentBanner
        // whose cover is hidden sends VIDEO.
        if (status != YMKLauncherBannerEvent.BannerStatus.NOT_LIVE) {
            builder.withStatus(status);
        }
        builder.withSequence(LauncherBanner.this).send();
    }

    /**
     * The front banner plays and others pause; both then seek to 0, so the next play starts from
     * the beginning.
     */
    public void resumeVideo() {
        AsyncTextureVideoView videoView = videoViewRef.get();
        if (videoView != null) {
            if (primary) {
                videoView.play2();
            } else {
                videoView.postPause();
            }
            videoView.seekTo(0);
        }
    }

    /**
     * Video counterpart of downloadPrimary. finishVideoDownload renames the file into folder, and
     * videoDownloading makes fetchBanner refuse a second video download.
     */
    @SuppressLint("CheckResult")
    public final ListenableFuture<File> downloadVideo(@Nullable final DefaultFutureCallback<File> defaultFutureCallback, final LauncherBannerRequest.CompletionCallback completionCallback, final File folder, String downloadUrl) {
        videoFuture = SettableFuture.create();
        File downloadFile = DownloadFolderHelper.tryCreateFileIn(DownloadFolderHelper.getTempItemFolder(LauncherBannerRequest.createCacheRequest(bannerId)), URI.create(downloadUrl));
        if (downloadFile == null) {
            return Futures.immediateFailedFuture(new IOException("Create download file failed"));
        }
        if (!folder.exists()) {
            folder.mkdirs();
        }
        Log.debug(TAG, "[Banner] [DownloadTask] start download image: " + downloadUrl);
        videoCall = new DownloadUnits.DownloadUnitBuilder()
                .setUri(URI.create(downloadUrl))
                .setFile(downloadFile)
                .setMaxParallel(RetryConfig.getRetryCount())
                .build(NetworkTaskProvider.getTaskManager());
        videoCall.observeDefault()
                .map(pair -> finishVideoDownload(folder, downloadUrl, pair))
                .observeOn(SchedulerProvider.io())
                .doFinally(() -> resetVideoDownload(defaultFutureCallback))
                .subscribe(file -> onVideoSuccess(completionCallback, defaultFutureCallback, file),
                        throwable -> onVideoFailure(defaultFutureCallback, throwable));
        videoDownloading = true;
        return videoFuture;
    }

    /**
     * For all three pipelines, cancels the futures without interrupting and then the download
     * tasks. It then deletes both the current and the temp folder, so a cancelled banner also
     * loses its cached files. A cancelled SettableFuture ignores a later set or setException.
     */
    public void cancelDownloads() {
        if (primaryFuture != null) {
            primaryFuture.cancel(false);
        }
        if (primaryCall != null) {
            primaryCall.cancel();
        }
        if (videoFuture != null) {
            videoFuture.cancel(false);
        }
        if (videoCall != null) {
            videoCall.cancel();
        }
        if (staticFuture != null) {
            staticFuture.cancel(false);
        }
        if (staticCall != null) {
            staticCall.cancel();
        }
        deleteFiles();
    }

    public void pauseVideo() {
        AsyncTextureVideoView videoView = videoViewRef.get();
        if (videoView != null) {
            videoView.pause2();
        }
    }

    /**
     * Both deletions share one try, so if removing the current folder throws, the temp folder is
     * left in place. Commons IO deleteDirectory returns quietly when the folder does not exist.
     */
    public final void deleteFiles() {
        try {
            FileUtils.deleteDirectory(getFolderFile());
            FileUtils.deleteDirectory(getTempFolder());
        } catch (IOException e) {
            Log.errorThrowable(TAG, "deleteDirectory", e);
        }
    }

    /**
     * Same naming rule as finishImageDownload: folder plus the URL's last path segment.
     */
    public static File finishVideoDownload(File folder, String url, TypedPair.FilePair filePair) throws Exception {
        File curFile = new File(folder + "/" + FilenameUtils.getName(url));
        boolean success = filePair.getFile().renameTo(curFile);
        Log.debug(TAG, "[Banner] finish download image: " + curFile.getAbsolutePath() + " , success:" + success);
        return curFile;
    }

    private void resetVideoDownload(DefaultFutureCallback<File> defaultFutureCallback) throws Exception {
        if (defaultFutureCallback != null) {
            defaultFutureCallback.cleanup();
        }
        videoDownloading = false;
        videoFuture = null;
        videoCall = null;
    }

    private void onVideoSuccess(LauncherBannerRequest.CompletionCallback completionCallback, DefaultFutureCallback<File> defaultFutureCallback, File file) throws Exception {
        videoFuture.set(file);
        completionCallback.onStart();
        if (defaultFutureCallback != null) {
            defaultFutureCallback.onSuccess(file);
        }
    }

    private void onVideoFailure(DefaultFutureCallback<File> defaultFutureCallback, Throwable throwable) throws Exception {
        videoFuture.setException(throwable);
        if (defaultFutureCallback != null) {
            defaultFutureCallback.onFailure(throwable);
        }
    }

    /**
     * Mirrors onBannerClick with SHOW instead of CLICK, attaching a status only when it is not
     * NOT_LIVE.
     */
    public void onBannerShow() {
        YMKLauncherBannerEvent.Builder builder = new YMKLauncherBannerEvent.Builder(YMKLauncherBannerEvent.Operation.SHOW)
                .withBannerId(bannerId);
        YMKLauncherBannerEvent.BannerStatus status = getStatus();
        if (status != YMKLauncherBannerEvent.BannerStatus.NOT_LIVE) {
            builder.withStatus(status);
        }
        builder.withSequence(LauncherBanner.this).send();
    }

    public long getDisplayDuration() {
        return displayDuration;
    }

    public String getFolder() {
        return folder;
    }

    /**
     * Returns duration, which item banners take from the item's end date.
     */
    public long getDelay() {
        return duration;
    }

    public String getFileName() {
        return FilenameUtils.getName(getArKey());
    }

    /**
     * Chooses the image URL for the current screen ratio from sizeConfigs. getFileName keeps only
     * its last path segment, for example "b.jpg".
     */
    public String getArKey() {
        BannerUtils.BannerARTypes type = DisplayAspectUtils.isRatio16by9() ? BannerUtils.BannerARTypes.banner_16to9 : BannerUtils.BannerARTypes.banner_4to3;
        return BannerUtils.selectBannerUrl(type, sizeConfigs);
    }

    public String getId() {
        return bannerId;
    }

    public long getTimeout() {
        return timeout;
    }

    public Type getType() {
        return type;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    public Fragment createFragment() {
        return BannerFragment.newInstance(getId());
    }

    /**
     * Swaps the temp folder in for the current one. It is skipped while any download runs, and
     * while the current folder lacks its files.
     */
    public void applyPendingUpdate() {
        if (primaryDownloading || videoDownloading || staticDownloading) {
            return;
        }
        if (!hasCachedFiles()) {
            return;
        }
        File tempFile = getTempFolder();
        File curFile = getFolderFile();
        if (tempFile.exists() && tempFile.isDirectory()) {
            try {
                Log.verbose(TAG, "[Banner] doPendingUpdate:" + getId());
                // The current folder is removed before the move so moveDirectory has a free
                // destination, and the final delete clears whatever is left of the temp folder. An
                // IOException is only logged.
                FileUtils2.delete(curFile);
                FileUtils2.moveDirectory(tempFile, curFile);
                FileUtils2.delete(tempFile);
            } catch (IOException e) {
                Log.debug(TAG, "" + e);
            }
        }
    }

    public final File getTempFolder() {
        // Sibling path with "_temp" appended: ".../b1" becomes ".../b1_temp". Replacement
        // downloads land here.
        return new File(folder + "_temp");
    }

    public final File getFolderFile() {
        return new File(folder);
    }

    public String getVideoFileName() {
        return FilenameUtils.getName(getVideoArKey());
    }


    public String getVideoArKey() {
        BannerUtils.BannerARTypes type = DisplayAspectUtils.isRatio16by9() ? BannerUtils.BannerARTypes.banner_16to9 : BannerUtils.BannerARTypes.banner_4to3;
        return BannerUtils.selectVideoUrl(type, sizeConfigs);
    }

    public boolean isEmptyBanner() {
        return hasCachedFiles();
    }

    /**
     * An inner class, so each listener belongs to one banner, and subclasses are built with
     * banner.super(). Overrides must call super so the click event is still sent.
     */
    public class BaseClickListener implements View.OnClickListener {

        @CallSuper
        @Override
        public void onClick(View v) {
            onBannerClick();
        }
    }
}
