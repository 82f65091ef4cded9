package veltavo.perfect.sweet.makeup.camera.virtual.makeover;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DeviceInfo;

import com.facebook.device.yearclass.YearClass;
import androidx.annotation.Nullable;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.pf.common.push.PushRegistry;
import com.pf.heartbeat.PfWorkManager;
import com.torletro.beautycircle.model.network.NetworkFeedback;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import app.editflow.InAppUpdateLifecycleCallbacks;
import app.editflow.SessionMonitor;
import app.heartbeat.tasks.FlushTask;
import app.heartbeat.tasks.LiveTask;
import app.heartbeat.tasks.NotificationTask;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.heartbeat.YMKTorterraProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.push.PushListener;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.StorageMonitor;
import com.torletro.uma.ServiceConfig;
import com.torletro.uma.UMA;
import com.google.common.eventbus.EventBus;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import session.SessionTracker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The application: the one instance every part reaches through {@link #getInstance()}, the
 * main-thread handler that the static post methods use, the open activities, the storage folders,
 * and the state the screens share (the name of the paused view, the last saved image).
 */
public class Globals extends Application {

    /** The kinds of screens other parts look up with {@link #getActivity(ActivityType)}. */
    public enum ActivityType {
        Launcher("LauncherActivity"),
        EditView("EditViewActivity"),
        WebViewer("WebViewerActivity", "WebViewerExActivity"),
        SINGLE_TOP_WEB_VIEWER("SingleTopWebViewerExActivity"),
        BeautyTipOneFilm("BeautyTipCategoryActivity"),
        ExtraDownloadCategory("ExtraDownloadCategoryActivity");

        private final String[] classNames;

        ActivityType(String... classNames) {
            this.classNames = classNames;
        }

        /** The activity's own class decides first, then its superclasses (a subclass of the web viewer is a web viewer). */
        public boolean matches(Activity activity) {
            for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
                for (ActivityType type : values()) {
                    for (String name : type.classNames) {
                        if (name.equals(c.getSimpleName())) {
                            return type == this;
                        }
                    }
                }
            }
            return false;
        }
    }

    /** One formatter a thread: SimpleDateFormat is not thread-safe. */
    public static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        }
    };

    /** The device's year class, worked out once off the main thread. */
    public static final Single<Integer> deviceYearClass = Single.fromCallable(Globals::getDeviceYearClass)
            .subscribeOn(Schedulers.io())
            .cache();

    private static Globals sInstance;
    private static Integer sYearClass;
    private Handler mainHandler;

    /** Open activities, oldest first. */
    private static final List<WeakReference<Activity>> activities = new ArrayList<>();
    /** Run by {@link #finishAllActivities()}: each finishes one screen. */
    private static final Set<Runnable> finishCallbacks = new CopyOnWriteArraySet<>();

    public final EventBus eventBus = new EventBus("Globals");

    private volatile String viewName;
    private volatile long lastImageId = -1;
    private volatile long currentImageId = -1;
    private volatile String lastSavedPath;
    private volatile boolean fromBcHowTo;
    private Object taskListener;
    private Object pendingTask;
    private Object pendingResult;
    private Object pendingRecord;
    private Object pendingPickerData;
    /** The look series being unlocked, for the unlock dialog; EMPTY when none. */
    private volatile MakeupItemMetadata makeupItemMetadata = MakeupItemMetadata.EMPTY;
    private Bitmap featurePointBitmap;
    private Bitmap bluePointBitmap;
    private Bitmap touchedPointBitmap;
    private Bitmap touchedBluePointBitmap;
    /** The photo a hair-dye mask is painted over (MaskHelper); null when none is kept. */
    private Bitmap baseBitmap;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        initAnalytics();
        SessionTracker.addListener(new SessionMonitor());
        registerActivityLifecycleCallbacks(new InAppUpdateLifecycleCallbacks());
        StorageMonitor.getInstance().register();
        initPush();
        if (!QuickLaunchPreferenceHelper.isHeartbeatPaused()) {
            startHeartbeat();
        }
    }

    /** Push messages go to the app's handler; without a Firebase app (no project set up) no token is fetched. */
    private void initPush() {
        try {
            PushRegistry.setupProviders(this, new PushListener());
        } catch (IllegalStateException e) {
            com.pf.common.utility.Log.warn("Globals", "push token not fetched: " + e.getMessage());
        }
    }

    /** The background work (PfWorkManager): checked at start and every 24 hours. */
    public static void startHeartbeat() {
        if (!WorkManager.isInitialized()) {
            // The library's start-up provider is not in this manifest, so the app sets it up itself.
            WorkManager.initialize(getAppContext(), new Configuration.Builder().build());
        }
        final PfWorkManager manager = PfWorkManager.getInstance();
        manager.addTask(new FlushTask());
        manager.addTask(new NotificationTask());
        manager.addTask(new LiveTask());
        manager.addProvider(new YMKTorterraProvider());
        manager.initialize(getAppContext(), true);
    }

    public static void stopHeartbeat() {
        PfWorkManager.getInstance().stop();
    }

    /** Analytics events are kept from now on and sent to this path of the app's server. */
    private void initAnalytics() {
        ServiceConfig.ServiceConfigBuilder config = new ServiceConfig.ServiceConfigBuilder();
        config.url = "uma/events";
        config.appName = "YMK";
        UMA.init(this, config.build());
    }

    public static Globals getInstance() {
        return sInstance;
    }

    public static Globals getApp() {
        return sInstance;
    }

    public static Globals getApplication() {
        return sInstance;
    }

    public static Context getAppContext() {
        return sInstance.getApplicationContext();
    }

    public static Context getContext() {
        return getAppContext();
    }

    // ---- main thread ----

    /** Runs r at once on the main thread, or posts it there from any other thread. */
    public static void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            post(r);
        }
    }

    public static void runOnUIThread(Runnable r) {
        runOnUiThread(r);
    }

    public static void runOnMainThread(Runnable r) {
        runOnUiThread(r);
    }

    public static boolean post(Runnable r) {
        return sInstance.mainHandler.post(r);
    }

    public static boolean postOnUi(Runnable r) {
        return post(r);
    }

    public static boolean postOnUiThread(Runnable r) {
        return post(r);
    }

    public static boolean postDelayed(Runnable r, long delayMillis) {
        return sInstance.mainHandler.postDelayed(r, delayMillis);
    }

    public static boolean postOnUiThread(Runnable r, long delayMillis) {
        return postDelayed(r, delayMillis);
    }

    public static boolean postOnUiThreadDelayed(Runnable r, long delayMillis) {
        return postDelayed(r, delayMillis);
    }

    public static boolean runOnUiThreadDelayed(Runnable r, long delayMillis) {
        return postDelayed(r, delayMillis);
    }

    public static boolean runOnMainThreadDelayed(Runnable r, long delayMillis) {
        return postDelayed(r, delayMillis);
    }

    public static void removeCallbacks(Runnable r) {
        sInstance.mainHandler.removeCallbacks(r);
    }

    public static void removeRunnable(Runnable r) {
        removeCallbacks(r);
    }

    public static void removeUiCallbacks(Runnable r) {
        removeCallbacks(r);
    }

    public static void runInBackground(Runnable r) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(r);
    }

    // ---- open activities ----

    public static void registerActivity(Activity activity) {
        synchronized (activities) {
            activities.add(new WeakReference<>(activity));
        }
    }

    public static void unregisterActivity(Activity activity) {
        synchronized (activities) {
            for (Iterator<WeakReference<Activity>> it = activities.iterator(); it.hasNext(); ) {
                final Activity a = it.next().get();
                if (a == null || a == activity) {
                    it.remove();
                }
            }
        }
    }

    private static List<Activity> openActivities() {
        final List<Activity> open = new ArrayList<>();
        synchronized (activities) {
            for (WeakReference<Activity> ref : activities) {
                final Activity a = ref.get();
                if (a != null && !a.isFinishing() && !a.isDestroyed()) {
                    open.add(a);
                }
            }
        }
        return open;
    }

    /** Registered, and neither finishing nor destroyed. */
    public static boolean isActivityAlive(Activity activity) {
        return openActivities().contains(activity);
    }

    /** True when no other screen is open under or above this one. */
    public static boolean isLastActivity(Activity activity) {
        for (Activity a : openActivities()) {
            if (a != activity) {
                return false;
            }
        }
        return true;
    }

    /** The newest open screen, or null when none is open. */
    public static Activity getTopActivity() {
        final List<Activity> open = openActivities();
        return open.isEmpty() ? null : open.get(open.size() - 1);
    }

    /** The newest open screen of that kind, or null. */
    public Activity getActivity(ActivityType type) {
        final List<Activity> open = openActivities();
        for (int i = open.size() - 1; i >= 0; i--) {
            if (type.matches(open.get(i))) {
                return open.get(i);
            }
        }
        return null;
    }

    public LauncherActivity getLauncherActivity() {
        return (LauncherActivity) getActivity(ActivityType.Launcher);
    }

    /** The open photo editor, or null; typed by the caller (the editor class is built with the screens). */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T getEditViewActivity() {
        return (T) getActivity(ActivityType.EditView);
    }

    /** A task that finishes one screen; it runs when every screen is closed at once. */
    public static void scheduleTask(Runnable finishTask) {
        finishCallbacks.add(finishTask);
    }

    /** Drops a finish task, and the same runnable if it was posted to run later. */
    public static void cancelTask(Runnable task) {
        finishCallbacks.remove(task);
        removeCallbacks(task);
    }

    public static void addFinishCallback(Runnable callback) {
        scheduleTask(callback);
    }

    public static void removeFinishCallback(Runnable callback) {
        finishCallbacks.remove(callback);
    }

    /** Closes every open screen: their finish tasks first, then whatever is registered. */
    public static void finishAllActivities() {
        for (Runnable callback : finishCallbacks) {
            callback.run();
        }
        for (Activity a : openActivities()) {
            a.finish();
        }
    }

    // ---- the paused view ----

    /** The name of the view the app left when it was paused; null while a view is in front. */
    public String getViewName() {
        return viewName;
    }

    public void setViewName(String name) {
        viewName = name;
    }

    public void setPausedPage(String name) {
        setViewName(name);
    }

    public void setPreviousPage(String name) {
        setViewName(name);
    }

    public void setPausedView(String name) {
        setViewName(name);
    }

    public void setPausedViewName(String name) {
        setViewName(name);
    }

    public void setPausedScreenName(String name) {
        setViewName(name);
    }

    public void setPausedPageTag(String name) {
        setViewName(name);
    }

    public void setPausedActivity(String name) {
        setViewName(name);
    }

    public void setPausedActivityName(String name) {
        setViewName(name);
    }

    public void setPausedActivityTag(String name) {
        setViewName(name);
    }

    public void setCurrentPage(String name) {
        setViewName(name);
    }

    public void setCurrentView(String name) {
        setViewName(name);
    }

    public void setActivePage(String name) {
        setViewName(name);
    }

    public void setActiveActivity(String name) {
        setViewName(name);
    }

    public void setLastPage(String name) {
        setViewName(name);
    }

    public void onActivityPaused(String name) {
        setViewName(name);
    }

    public void onViewPause(String name) {
        setViewName(name);
    }

    // ---- shared state ----

    public long getLastImageId() {
        return lastImageId;
    }

    public void setLastImageId(long imageId) {
        lastImageId = imageId;
    }

    public long getCurrentImageId() {
        return currentImageId;
    }

    public void setCurrentImageId(long imageId) {
        currentImageId = imageId;
    }

    public void setLastSavedPath(String path) {
        lastSavedPath = path;
    }

    public boolean isFromBcHowTo() {
        return fromBcHowTo;
    }

    public void setFromBcHowTo(boolean fromBcHowTo) {
        this.fromBcHowTo = fromBcHowTo;
    }

    public void setTaskListener(Object listener) {
        taskListener = listener;
    }

    public void setPendingTask(Object task) {
        pendingTask = task;
    }

    public void setPendingResult(Object result) {
        pendingResult = result;
    }

    public void setPendingRecord(Object record) {
        pendingRecord = record;
    }

    public void setPendingPickerData(Object data) {
        pendingPickerData = data;
    }

    public MakeupItemMetadata getMakeupItemMetadata() {
        return makeupItemMetadata;
    }

    public void setMakeupItemMetadata(@Nullable MakeupItemMetadata metadata) {
        makeupItemMetadata = metadata != null ? metadata : MakeupItemMetadata.EMPTY;
    }

    /** Forgets what the screens left here: the paused view, image ids, pending work. */
    public static void clearState() {
        final Globals g = sInstance;
        g.viewName = null;
        g.lastImageId = -1;
        g.currentImageId = -1;
        g.lastSavedPath = null;
        g.fromBcHowTo = false;
        g.taskListener = null;
        g.pendingTask = null;
        g.pendingResult = null;
        g.pendingRecord = null;
        g.pendingPickerData = null;
    }

    public static void resetState() {
        clearState();
    }

    /** Frees the bitmaps kept for the whole process; they are made again on next use. */
    public static void releaseResources() {
        final Globals g = sInstance;
        synchronized (g) {
            g.featurePointBitmap = null;
            g.bluePointBitmap = null;
            g.touchedPointBitmap = null;
            g.touchedBluePointBitmap = null;
        }
    }

    public static void releaseAll() {
        releaseResources();
        clearState();
    }

    public static void resetAll() {
        releaseAll();
    }

    /** The user agreed to the data terms (alt-store builds ask before start-up): it begins from a clean state. */
    public void onConsentGranted() {
        resetState();
    }

    /** Before the process is killed: nothing held is kept. */
    public static void prepareExit() {
        releaseAll();
    }

    public synchronized Bitmap getBaseBitmap() {
        return baseBitmap;
    }

    /** Drops the photo kept for the mask view. */
    public synchronized void clearViewCache() {
        baseBitmap = null;
    }

    // ---- face feature point markers (GL textures) ----

    public synchronized Bitmap getFeaturePointBitmap() {
        if (featurePointBitmap == null) {
            featurePointBitmap = createPointBitmap(8, Color.WHITE);
        }
        return featurePointBitmap;
    }

    public synchronized Bitmap getBluePointBitmap() {
        if (bluePointBitmap == null) {
            bluePointBitmap = createPointBitmap(8, Color.rgb(0x30, 0x8c, 0xff));
        }
        return bluePointBitmap;
    }

    public synchronized Bitmap getTouchedPointBitmap() {
        if (touchedPointBitmap == null) {
            touchedPointBitmap = createPointBitmap(12, Color.rgb(0xff, 0x5a, 0x8c));
        }
        return touchedPointBitmap;
    }

    public synchronized Bitmap getTouchedBluePointBitmap() {
        if (touchedBluePointBitmap == null) {
            touchedBluePointBitmap = createPointBitmap(12, Color.rgb(0x00, 0x50, 0xd0));
        }
        return touchedBluePointBitmap;
    }

    /** A filled dot with a dark ring, radius in dp. */
    private Bitmap createPointBitmap(int radiusDp, int color) {
        final float density = getResources().getDisplayMetrics().density;
        final int size = Math.max(2, Math.round(2 * radiusDp * density));
        final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final float r = size / 2f;
        paint.setColor(Color.argb(0xb0, 0, 0, 0));
        canvas.drawCircle(r, r, r, paint);
        paint.setColor(color);
        canvas.drawCircle(r, r, r * 0.75f, paint);
        return bitmap;
    }

    // ---- storage ----

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && sInstance.getExternalFilesDir(null) != null;
    }

    /** The app's folder on shared storage, or its private files folder when there is none. */
    public static String getRootFolder() {
        final File external = isExternalStorageAvailable() ? sInstance.getExternalFilesDir(null) : null;
        return ensureFolder(external != null ? external : sInstance.getFilesDir());
    }

    public static String getAlternateRootFolder() {
        return ensureFolder(sInstance.getFilesDir());
    }

    /** Data the app needs to keep (models, downloads it checks): always private storage. */
    public static String getDataRootFolder() {
        return ensureFolder(sInstance.getFilesDir());
    }

    public static String getAlternateDataRootFolder() {
        return ensureFolder(sInstance.getNoBackupFilesDir());
    }

    public static String getStoragePath() {
        return getRootFolder();
    }

    public static String getCachePath() {
        return ensureFolder(sInstance.getCacheDir());
    }

    public static String getCacheFolderPath() {
        return getRootFolder() + "/cache";
    }

    public static String getTempFolderPath() {
        return getRootFolder() + "/temp";
    }

    public static String getDownloadFolderPath() {
        return getRootFolder() + "/download";
    }

    public static String getWorkFolderPath() {
        return getRootFolder() + "/work";
    }

    private static String ensureFolder(File folder) {
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /** Makes the storage folders again after the storage changed, off the main thread. */
    public static Completable refreshStorage(long delayMillis) {
        return Completable.fromAction(() -> {
                    new File(getCacheFolderPath()).mkdirs();
                    new File(getTempFolderPath()).mkdirs();
                    new File(getDownloadFolderPath()).mkdirs();
                    new File(getWorkFolderPath()).mkdirs();
                })
                .delaySubscription(delayMillis, java.util.concurrent.TimeUnit.MILLISECONDS, Schedulers.io());
    }

    /**
     * True when the file must be read through the content resolver: with scoped storage (Android
     * 10 and later) a file on shared storage outside the app's own folders can't be opened by path.
     */
    public static boolean canDecodeBitmap(String path) {
        if (path == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        final File external = sInstance.getExternalFilesDir(null);
        final boolean ownFile = path.startsWith(sInstance.getFilesDir().getParent())
                || (external != null && path.startsWith(external.getParentFile().getAbsolutePath()));
        return !ownFile;
    }

    // ---- the build and the device ----

    private static PackageInfo packageInfo() {
        try {
            return sInstance.getPackageManager().getPackageInfo(sInstance.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** versionName, for example "5.93.0"; "" when the package cannot be read. */
    /**
     * Makes the engine ready before an activity uses it. This build has no native libraries
     * (the engine classes are stand-ins), so it only notes that; nothing is thrown.
     */
    public static void loadNativeLibrary() {
        app.appinfo.NativeEngine.checkLoaded();
    }

    public static String getAppVersion() {
        final PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String appVersion() {
        return getAppVersion();
    }

    /** versionCode, or null when the package cannot be read. */
    public static Integer getVersionCode() {
        final PackageInfo info = packageInfo();
        return info == null ? null : info.versionCode;
    }

    public static boolean isDebuggable() {
        return (sInstance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Debuggable builds show the extra export options meant for testing. */
    public static boolean isExtendedFeatureEnabled() {
        return isDebuggable();
    }

    /** Prefix for preference keys kept per application package. */
    public static String getKeyPrefix() {
        return sInstance.getPackageName();
    }

    /** The engine runs here, but reduced: an old or low-memory device (the splash tells the user). */
    public static boolean isUnsupportedDevice() {
        return DeviceInfo.isLowEnd();
    }

    public static int getDeviceYearClass() {
        if (sYearClass == null) {
            sYearClass = YearClass.get(getAppContext());
        }
        return sYearClass;
    }

    /** Writes the pair's picture to a new JPEG in the cache folder (for uploading); the file is the result. */
    public static final class ImageSaver {
        public final io.reactivex.functions.Function<android.util.Pair<android.graphics.Bitmap, ?>, File> saveFunction = pair -> {
            File file = File.createTempFile("upload_", ".jpg", getInstance().getCacheDir());
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                if (!pair.first.compress(android.graphics.Bitmap.CompressFormat.JPEG, 95, out)) {
                    throw new java.io.IOException("JPEG encoding failed");
                }
            }
            return file;
        };
    }

    /** The faces last found on a photo (StatusManager.setFaces): the photo's id, its faces and the selected one. */
    public volatile long faceImageId = -1L;
    public volatile List<face.FaceData> faceList = new ArrayList<>();
    public volatile int selectedFaceIndex = -2;

    public final ImageSaver imageSaver = new ImageSaver();

    public ImageSaver getImageSaver() {
        return imageSaver;
    }

    /**
     * Where feedback is sent (the app's server) and what it tells about the app. A new config each
     * call: callers change its attachments before they hand it on.
     */
    public static NetworkFeedback.FeedbackConfig getFeedbackConfig() {
        final NetworkFeedback.FeedbackConfig config = new NetworkFeedback.FeedbackConfig();
        config.apiUri = YMKNetworkAPI.serviceUrl("sendFeedback");
        config.product = "YMK";
        config.appName = "YMK";
        config.build = getAppVersion();
        return config;
    }

    private Exporter exporter;

    /** The one exporter that saves the app's pictures. */
    public synchronized Exporter getExporter() {
        if (exporter == null) {
            exporter = new Exporter();
        }
        return exporter;
    }
}
