/*
 * Runs the app's launch screen: it checks free storage, device support, consent and location
 * permission, starts a set of parallel start-up jobs, and then forwards to the right next screen.
 * Each job reports to completeTask with one Task value, and the shared TaskTracker counts distinct
 * values. Once every value is in, completeTask records the finished version and posts
 * startNextRunnable to the main thread. Work runs on RxJava io schedulers, AsyncTask's thread pool
 * and future callbacks, and most subscriptions go into one CompositeDisposable that onDestroy
 * disposes. gotoNextActivity then tries, in order, a deep link, a restart target, activities
 * already in the task, and finally the tutorial, promotion or launcher screen.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.abtest.ABTestController;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationShareImageUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.VenusPhotoHolder;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.DatabaseOpenHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.debug.MemoryDumper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.PhotoQuality;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.DalveTroHolder;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DeviceInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LauncherUtil;
import app.ids.YmkGlobals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ModifiedDateCacheUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PermissionHint;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VersionUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.BannerUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.interstitial.InterstitialHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.interstitial.Usage;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.CacheProviders;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BcLib;
import com.torletro.beautycircle.model.network.FeatureFlags;
import com.torletro.beautycircle.utility.GdprCallbacks;
import com.torletro.beautycircle.utility.doserver.DoNetworkManager;
import com.torletro.beautycircle.utility.doserver.Logger;
import com.torletro.clrtc.util.DeviceCapability;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.IdSystemDataHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuCacheHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.android.PackageUtils;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.restart.RestartService;
import com.pf.common.utility.CapacityUnit;
import com.pf.common.utility.Log;
import com.pf.makeupcam.utility.CameraIdUtils;

import app.about.ProductInfo;
import app.beauty2.LeaveConfirmDialog;
import app.analytics.cj.CjEventHelper;
import app.appinfo.PfCommons;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import app.content.CacheConfig;
import app.content.DeviceTierHelper;
import app.content.LocationPermissions;
import app.content.RatingHelper;
import app.content.SkuDownloader;
import app.content.ToastUtils;
import io.reactivex.functions.Action;
import app.productdb.SkuUpdateDao;
import app.ids.YmkDatabase;
import app.dynamiclink.DynamicLinkHandler;
import app.editflow.CloudBenchmark;
import app.editflow.SpaceLimit;
import io.reactivex.internal.functions.Functions;
import events.UnsupportedDeviceEvent;
import app.share.CameraFeatureFlags;
import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import app.imagecache.PeltaRelCache;
import perf.StartupTimer;
import permissions.PermissionRequest;
import app.preferences.BrandCampaignPreferences;
import app.preferences.CopyOncePreferences;
import app.preferences.SubscriptionPrefs;
import app.dialogs.DownloadProgressDialog;
import rx.CompletableObservers;
import rx.ErrorConsumers;
import app.sku.LanguageFilter;
import app.sku.SkuIdList;
import app.tracing.TraceSections;
import app.ui.AnimationDisabler;
import app.ui.GdprManager;
import uma.UmaFileCleaner;
import app.util.ActivityUtils;
import app.util.ConsultationLabels;
import app.util.HangupListeners;
import app.util.LocaleUtils2;
import app.util.StringUtils2;
import io.reactivex.schedulers.Schedulers;
import checks.Preconditions2;
import w.dialogs.AlertDialog;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class SplashActivity extends FragmentActivity {
    /**
     * Static, so it outlives this activity. It becomes true once the built-in templates task is
     * done, either after consultation data downloads or at once when no consultation is pending;
     * createConsultationFlow passes its negation to prepareBrandSetting.
     */
    public static boolean splashFlagSet;
    /**
     * Preference sets that must be copied once: hasPendingPreferenceUpdate checks them and
     * UpdatePreferencesTask copies them. The list is immutable and holds one entry.
     */
    public static final List<? extends CopyOncePreferences> preferenceUpdaters = ImmutableList.of(BrandCampaignPreferences.getInstance());
    /**
     * Set by waitForVenusModule when the native module fails to load. While it is true, onCreate
     * shows the stored error and skips all start-up, and onResume does nothing extra. Being
     * static, it lasts for the life of the process.
     */
    public static boolean initFailed;
    /**
     * String resource of the message that onCreate shows when initFailed is set.
     */
    @StringRes
    public static int errorMessageRes;
    /**
     * True once start-up has been triggered, so onResume does not trigger it again.
     */
    public boolean initialized;
    /**
     * Result of the 50 MB check in dataSpaceCheckRunnable. It stays false until that check runs,
     * which keeps onResume from starting init earlier, for example while the GDPR dialog defers
     * onCreateInternal.
     */
    public boolean dataSpaceEnough;

    /**
     * Shows the location permission hint in requestLocationPermission.
     */
    public final PermissionHint permissionHint = new PermissionHint();

    /**
     * Every start-up job that must finish before the splash can leave. completeTask compares the
     * number completed with the number of values here, so a new value needs a code path that
     * completes it, or navigation never happens.
     */
    public enum Task {
        BUILTIN_TEMPLATES_COMPLETE,
        VIEW_ENGINE_COMPLETE,
        CAMERA_INFO_COLLECTED,
        UPDATE_PREFERENCES_COMPLETE,
        CLEAR_PREFERENCES_COMPLETE,
        UPDATE_SKU_DATA_COMPLETE,
        CAMERA_BENCHMARK_INFO_COMPLETE,
        CLEAN_UMA_OLD_FILES_COMPLETE,
        CLEAN_CHANNEL_HISTORY_DATA,
        REQUEST_IAP_PAGE_AB_TESTING,
        SETUP_VIDEO_CONSULTATION
    }

    /**
     * Per-launch record of completed jobs. A fresh one is created in onCreateInternal before any
     * job starts.
     */
    public static class TaskTracker {
        /**
         * An EnumSet, so completing the same task twice counts only once.
         */
        public final Set<Task> completedTasks = EnumSet.noneOf(Task.class);
        /**
         * Set when all tasks are in. completeTask then ignores further calls, so navigation is
         * posted only once.
         */
        public boolean started;

        /**
         * @return true if all tasks are completed
         */
        public boolean markComplete(@NonNull Task task) {
            completedTasks.add(task);
            Log.debug("SplashActivity", "complete task:" + task.name() + " , total count:" + completedTasks.size());
            // Example: with 10 distinct tasks recorded, adding the 11th makes the size 11, which
            // equals Task.values().length, so the method returns true. Re-adding a task already
            // recorded leaves the size unchanged.
            return completedTasks.size() == Task.values().length;
        }
    }

    /**
     * Shows the updating text with an animated dot suffix while SKU or other start-up data is
     * refreshed. The views come from the splash layout, so findViews must run after
     * setContentView.
     */
    public static class LoadingDotsAnimator {
        public final Handler handler;
        public final Activity activity;

        public View container;
        public TextView dotText;

        public LoadingDotsAnimator(@NonNull Activity activity, @NonNull Handler handler) {
            this.activity = Preconditions2.checkNotNull(activity);
            this.handler = Preconditions2.checkNotNull(handler);
        }

        // Cycles the text through one, two and three dots every second.
        public final Runnable dotsRunnable = new Runnable() {
            // Number of dots now shown. The text is built by appending to the TextView's current
            // text, so the starting text comes from the layout. Trace: at 1 it appends and moves
            // to 2; at 2 it appends and moves to 3; at 3 it resets to one dot and moves to 1.
            int dotCount = 1;

            @Override
            public void run() {
                String text = ".";
                if (dotCount < 3) {
                    text = dotText.getText() + ".";
                    dotCount++;
                } else {
                    dotCount = 1;
                }
                dotText.setText(text);
                // Reschedules itself, so the loop continues until hide() removes it.
                handler.postDelayed(this, 1000);
            }
        };

        /**
         * Both lookups use the splash layout, so this must run after setContentView; the saved
         * state argument is not read.
         */
        public void findViews(Bundle savedInstanceState) {
            container = activity.findViewById(R.id.updatingTextContainer);
            dotText = (TextView) activity.findViewById(R.id.updatingDotText);
        }

        public void show() {
            container.setVisibility(View.VISIBLE);
            // Each call posts another chain of the runnable, so repeated show() calls queue extra
            // ticks; hide() removes every pending post of it.
            handler.postDelayed(dotsRunnable, 1000);
        }

        public void hide() {
            container.setVisibility(View.GONE);
            handler.removeCallbacks(dotsRunnable);
        }
    }

    /**
     * Created on the thread that constructs the activity, which is the main thread, so runnables
     * posted here run on the UI thread.
     */
    public final Handler handler = new Handler();
    public final LoadingDotsAnimator updatingAnimator = new LoadingDotsAnimator(this, handler);
    /**
     * Holds most Rx subscriptions started here. onDestroy disposes them so their callbacks stop
     * once the activity goes away.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * True only on the first launch after install that has not yet handled the CJ install event.
     * handleActionUri uses it to also send that event.
     */
    public boolean logActionUrl;
    /**
     * Deep link that gotoNextActivity checks first; handleActionUri ignores it while it is null.
     */
    public Uri pendingUri;
    /**
     * Set by gotoTutorialOrLauncher when it picks the promotion screen, so the next screen opens
     * through an interstitial.
     */
    public boolean promoteInterstitial;

    public final Runnable startNextRunnable = new Runnable() {
        @Override
        public void run() {
            // Navigation is abandoned while an expiry web page or dialog is showing. completeTask
            // has already set started, so completeTask does not post this again.
            if (BaseFragmentActivity.Support.isExpiredWebOpened() || BaseFragmentActivity.Support.isExpiredDialogShown()) {
                return;
            }

            final TraceSections.TraceSection tracer = TraceSections.beginSection("SplashActivity", "startNextActivity");
            gotoNextActivity();
            tracer.close();
        }
    };

    public final Runnable dataSpaceCheckRunnable = new Runnable() {
        @Override
        public void run() {
            final TraceSections.TraceSection tracer = TraceSections.beginSection("SplashActivity", "SpaceLimitUnit.isDataSpaceEnough");
            // Needs at least 50 MB free, as measured by SpaceLimit.
            dataSpaceEnough = SpaceLimit.hasSpaceFor(50L, CapacityUnit.MBS);
            tracer.close();
            // Three outcomes: too little space shows a dialog whose OK finishes the activity; a
            // stored consultation brand or the 4b platform asks for location permission first, and
            // that request starts init itself; otherwise init starts now and initialized stops
            // onResume from repeating it.
            if (!dataSpaceEnough && HangupListeners.activityAlive(SplashActivity.this).isAlive()) {
                showNotEnoughSpaceDialog();
            } else if (isFirstLaunchNeededNow()) {
                requestLocationPermission();
            } else {
                init();
                initialized = true;
            }
        }
    };

    @Override
    public void onDestroy() {
        // Stops pending subscriptions before the activity is torn down; the splash interstitial
        // preloaded in onCreateInternal is shown afterwards.
        disposables.dispose();
        super.onDestroy();
        InterstitialHelper.show(Usage.PRELOAD_INTERSTITIAL_SPLASH);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // A module load failed earlier in this process: release the globals and show the stored
        // message instead of starting up. That dialog cannot be dismissed.
        if (initFailed) {
            super.onCreate(savedInstanceState);
            Globals.releaseResources();
            showErrorDialog(this, errorMessageRes);
            return;
        }
        super.onCreate(savedInstanceState);
        // On the Ymk platform's alt-store build, start-up waits behind the GDPR dialog. The same
        // starter goes both into the GDPR callbacks and into the final argument, so the deferred
        // start-up runs whichever path GdprManager takes.
        if (PackageUtils.isYmkPlatform() && PackageUtils.isAltStoreBuild()) {
            final Runnable starter = () -> onCreateDeferred(savedInstanceState);
            GdprManager.show(this, GdprCallbacks.create(this, starter), starter::run);
        } else {
            onCreateInternal(savedInstanceState);
        }
    }

    private void onCreateDeferred(final Bundle savedInstanceState) {
        // Applies the granted consent to Globals before the deferred start-up runs.
        resetGlobals();
        onCreateInternal(savedInstanceState);
    }

    public final void onCreateInternal(final Bundle savedInstanceState) {
        final TraceSections.TraceSection tracer = TraceSections.beginSection("SplashActivity", "onCreate");
        // Billing is marked not ready before initIapUtils fetches subscription info again.
        IAPUtils.setIabReady(false);
        StartupTimer.mark("iapUtilsInitialize");

        initIapUtils();

        // Raised only on a launch with no recorded first-launch version, and only once ever.
        // Example: a fresh install sets both flags, so logActionUrl becomes true and the need flag
        // is cleared at once; the next launch finds hasSet true and need false, so logActionUrl
        // stays false.
        if (StringUtils2.isNullOrEmpty(QuickLaunchPreferenceHelper.getAppVersionFirstLaunch())
                && !IAPPrefHelper.isCjHasSetHandleInstall()) {
            IAPPrefHelper.setCjNeedHandleInstall(true);
            IAPPrefHelper.setCjHasSetHandleInstall(true);
        }
        logActionUrl = IAPPrefHelper.isCjNeedHandleInstall();
        if (logActionUrl) {
            IAPPrefHelper.setCjNeedHandleInstall(false);
        }

        final Intent intent = getIntent();
        // logActionUrl is computed above because onDeepLink reads it when the link handler
        // delivers a URI.
        DynamicLinkHandler.handleIntent(intent, this::onDeepLink);
        // A launch from RestartService carries its restart extra. Shared resources are released so
        // that start-up builds them again.
        final boolean restarted = RestartService.getRestartExtra(intent) != null;
        if (restarted) {
            Globals.releaseResources();
        }

        setContentView(R.layout.splash);
        updatingAnimator.findViews(savedInstanceState);

        // Must exist before any job can call completeTask.
        taskTracker = new TaskTracker();

        // The force-launcher extra clears any pending BC view URL and sets the view name to
        // launcher. Unless this is a restart, the launch then takes the already-open branch below.
        if (intent.getBooleanExtra(getResources().getString(R.string.extra_key_force_launcher), false)) {
            BaseActivity.setBcViewUrl("");
            Globals.getInstance().setViewName("launcher");
        }

        final boolean leaveSpecialMode = intent.getBooleanExtra("LEAVE_SPECIAL_MODE", false);
        InterstitialHelper.preload(Usage.PRELOAD_INTERSTITIAL_SPLASH);
        final String viewName = Globals.getInstance().getViewName();
        // Three paths. Leaving special mode clears stale consultation data on io and then
        // navigates on main. A live session (view name set, or not the task root), other than the
        // library view or edit mode of SplashActivityForResult, navigates at once without start-up
        // jobs. Anything else, including every restart, runs the space check that leads to init.
        // Example: a task-root launch with a null view name goes to the space check.
        if (leaveSpecialMode) {
            clearStaleDataAsync().observeOn(AndroidSchedulers.mainThread()).subscribe(CompletableObservers.forAction(this::gotoNextActivity));
        } else if (!restarted &&
                (viewName != null || !isTaskRoot()) && !"libraryView".equals(viewName) && !isEditViewMode()) {
            //already open
            gotoNextActivity();
        } else {
            dataSpaceCheckRunnable.run();
        }
        tracer.close();
        AnimationDisabler.disableWindowAnimations(this);
    }

    private void onDeepLink(Uri uri) {
        // Handles a dynamic link as soon as the handler delivers it, sending the CJ install event
        // when logActionUrl is set.
        handleActionUri(uri, logActionUrl);
    }

    @Override
    public void onResume() {
        if (initFailed) {
            super.onResume();
            return;
        }
        super.onResume();

        // Runs only when the space check has passed and nothing has yet marked initialized, which
        // is the case after the permission path in dataSpaceCheckRunnable. initialized is set on
        // every resume, so this block runs at most once.
        if (!initialized && dataSpaceEnough) {
            if (isFirstLaunchNeededNow()) {
                requestLocationPermission();
            } else {
                init();
            }
        }
        initialized = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the activity on the stored consultation language after a configuration change.
        LocaleUtils2.applyLocale(this, QuickLaunchPreferenceHelper.ConsultationPrefs.getRawLanguage(), false);
    }

    @NonNull
    private Collection<SkuMetadata> showUpdatingIfNeeded(@NonNull Collection<SkuMetadata> metadataList) throws Exception {
        if (!metadataList.isEmpty()) {
            updatingAnimator.show();
        }
        return metadataList;
    }

    public static boolean isSkuReadyToUpdate(SkuMetadata item) throws Exception {
        // Decides per SKU, using the current consultation label and network region.
        boolean result = SkuManager2.isJustUpdate(item, ConsultationLabels.getLabel(), NetworkTaskHelper.getRegion());
        Log.debug("SplashActivity", item.getSkuGuid() + " is " + (result ? "" : "not ") + "ready to update");
        return result;
    }

    /**
     * Skips the manager call for an empty list. Returns the updated GUIDs as a Lists.transform
     * view of the input list.
     */
    public static List<String> updateSkus(List<SkuMetadata> skuList) throws Exception {
        Log.debug("SplashActivity", skuList.size() + " skus should be updated");
        if (!skuList.isEmpty()) {
            SkuManager2.getInstance().updateSkus(skuList, ConsultationLabels.getLabel(), NetworkTaskHelper.getRegion());
        }
        return Lists.transform(skuList, SkuMetadata::getSkuGuid);
    }

    private void onSkuUpdateComplete() throws Exception {
        // Runs from doFinally, so the dots hide and the task completes whether the update
        // succeeded or failed.
        updatingAnimator.hide();
        completeTask(Task.UPDATE_SKU_DATA_COMPLETE);
    }

    public static void logUpdatedSkus(List<String> skuGuidList) throws Exception {
        // Example: an empty list only logs. A list of two GUIDs is joined with commas into one
        // toast and one debug log.
        if (skuGuidList.isEmpty()) {
            Log.debug("SplashActivity", "no sku need to update");
        } else {
            String msg = "The sku " + Joiner.on(",").join(skuGuidList) + " have been updated";
            ToastUtils.createBuilder().withAppContext().withDefaultDuration().message(msg).show();
            Log.debug("SplashActivity", msg);
        }
    }

    public static Completable clearStaleDataAsync() {
        // Runs when subscribed, on the io scheduler; callers choose where to observe completion.
        return Completable.fromAction(() -> clearStaleData()).subscribeOn(Schedulers.io());
    }

    public static boolean isFirstRunSetup() {
        // Has a side effect: a changed version is saved at once, so a second call in the same
        // launch sees no change. Returns false on the 4b platform; otherwise true when the opening
        // tutorial was never shown or the version changed.
        final boolean versionChanged = isAppVersionChanged();
        saveVersionIfChanged(versionChanged);
        return !PackageUtils.isYmk4bPlatform() && (!QuickLaunchPreferenceHelper.isHadShownOpeningTutorialV615() || versionChanged);
    }

    public static boolean needsCacheCleanup() {
        // True while either cache's old-key cleanup has not been marked done; ClearPreferencesTask
        // does both cleanups and marks them.
        return !CacheConfig.isOldKeysRemoved() || !ModifiedDateCacheUtils.areOldKeysRemoved();
    }

    public static boolean needsDataUpdate() {
        // True when any start-up data step will do work: a database rebuild, pending preference
        // copies, old cache keys, stored live-camera look GUIDs or SKUs, or a template update.
        // Used only to decide whether to show the updating dots.
        return DatabaseOpenHelper.needsRebuild() || hasPendingPreferenceUpdate() || needsCacheCleanup() || !QuickLaunchPreferenceHelper.getLiveCameraLookGuidList().isEmpty() || !QuickLaunchPreferenceHelper.getLiveCameraLookSkuList().isEmpty() || TemplateUtils.needsTemplateUpdate();
    }

    public static boolean hasPendingPreferenceUpdate() {
        // True as soon as one updater has not copied yet; false when none are pending, including
        // for an empty list.
        for (CopyOncePreferences preferenceUpdater : preferenceUpdaters) {
            if (!preferenceUpdater.isCopied()) {
                return true;
            }
        }
        return false;
    }

    public static void showKernelFailDialog(@NonNull final Activity act) {
        // Shown only for a live activity. Leaving finishes the activity and ends the process; OK
        // first opens the store page for the Ymk package, then does the same.
        if (HangupListeners.isActivityAlive(act)) {
            new AlertDialog.StyledBuilder(act).setNoTitle().setNegativeButtonRes(R.string.confirm_leave, (dialog, which) -> exitApp(act, dialog, which)).setPositiveButtonRes(R.string.dialog_Ok, (dialogInterface, i) -> redownloadAndExit(act, dialogInterface, i)).setMessageRes(R.string.common_load_kernel_fail_ask_reinstall).show10();
        }
    }

    public static boolean isAppVersionChanged() {
        VersionUtils.Version tutorial = VersionUtils.parseVersion(QuickLaunchPreferenceHelper.getAppVersionOpeningTutorial());
        VersionUtils.Version app = VersionUtils.parseVersion(ProductInfo.getVersionName());

        // Only major, minor and patch are compared. Example: a tutorial version parsed as 5.2.0
        // against an app version of 5.3.0 differs in minor, so the result is true.
        return tutorial.major != app.major || tutorial.minor != app.minor || tutorial.patch != app.patch;
    }

    public static void initNetworkTasks() {
        // Initializes only when the helper reports it is not initialized for this argument, so
        // repeated calls do not initialize it again.
        if (!NetworkTaskHelper.isInitialized(65571)) {
            NetworkTaskHelper.init();
        }
    }

    public static void saveVersionIfChanged(boolean versionChanged) {
        // Stores the current version as the tutorial version, which makes isAppVersionChanged
        // false until the version changes again.
        if (versionChanged) {
            QuickLaunchPreferenceHelper.setAppVersionOpeningTutorial(ProductInfo.getVersionName());
        }
    }

    public static void restartIfNotInitialized(Activity activity) {
        // Restarts the whole app with the same intent when splash start-up has not finished under
        // the current version; saveLastLaunchVersion runs only after every task is done.
        if (!isInitializedByThisVersion()) {
            RestartService.restartApp(activity, null, activity.getIntent());
        }
    }

    private void initFullyAndClearCaches() {
        final TraceSections.TraceSection tracer = TraceSections.beginSection("SplashActivity", "Globals.initFully");
        // A test setting can force the failure dialog even when loading succeeds.
        boolean initialFail = TestConfigHelper.getInstance().isForceShowEngineLoadFailDialog();
        try {
            YmkGlobals.getInstance(); // the full start-up runs once, in YmkGlobals' constructor
        } catch (UnsatisfiedLinkError | NoClassDefFoundError e) {
            // Only link and class-definition errors are caught here, which is how a native library
            // or class that cannot load shows up; other throwables leave the Completable as
            // errors.
            Log.errorThrowable("SplashActivity", "Globals.initFully fail", e);
            initialFail = true;
        }
        if (initialFail) {
            // This runs on the io thread, so the dialog is posted to the UI thread; the cache
            // clearing below still continues.
            PfCommons.runOnUiThread(this::showKernelFailDialogOnResume);
        }
        tracer.close();
        // A forced GPU benchmark clears the stored flag, so startBackgroundTasks takes the cloud
        // benchmark path again.
        if (TestConfigHelper.getInstance().isForceGpuBenchmark()) {
            QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.setHadRunGpuBenchmark(false);
        }

        // Each step below clears one cache inside its own trace section, so their costs show
        // separately.
        final TraceSections.TraceSection tracer1 = TraceSections.beginSection("SplashActivity", "StatusManager.removeSessionCacheFile");
        StatusManager.clearSessionFiles();
        tracer1.close();

        final TraceSections.TraceSection tracer2 = TraceSections.beginSection("SplashActivity", "BeautifierEditCenter.getInstance().clearCacheFiles");
        BeautifierEditCenter.getInstance().clearCacheFiles();
        tracer2.close();

        final TraceSections.TraceSection tracer3 = TraceSections.beginSection("SplashActivity", "Stylist.getInstance().clearGlobalCacheFiles");
        Stylist.getInstance().clearGlobalCacheFiles();
        tracer3.close();

        final TraceSections.TraceSection tracerWig = TraceSections.beginSection("SplashActivity", "Stylist.clearWigThumbCacheFile");
        Stylist.clearWigThumbCacheFile();
        tracerWig.close();

        final TraceSections.TraceSection tracer4 = TraceSections.beginSection("SplashActivity", "PeltaRelCacheHelper.clearAllCacheFile");
        PeltaRelCache.resetCaches();
        tracer4.close();
    }

    public final Completable createInitCompletable() {
        // Full initialization and cache cleanup run on io, followed by the stale consultation data
        // cleanup; init observes the result on the main thread.
        return Completable.fromRunnable(this::initFullyAndClearCaches)
                .subscribeOn(Schedulers.io())
                .andThen(clearStaleDataAsync())
                ;
    }

    @WorkerThread
    public static Completable initNetworkAsync() {
        // cache() makes the action run once and replays its result to later subscribers of this
        // same Completable; each call of this method builds a new one.
        return Completable.fromAction(SplashActivity::initNetworkAndDevice).cache();
    }

    private void cleanupIfNeeded() throws Exception {
        // needsCleanup stays true until onUmaCleanupDone records the deletion, so old files are
        // deleted on each launch until one attempt succeeds.
        if (needsCleanup()) {
            UmaFileCleaner.deleteOldFiles();
        }
    }

    private void onUmaCleanupDone() throws Exception {
        // The flag is saved only on success. Failure still completes the task through
        // onUmaCleanupFailed, and the next launch tries again.
        QuickLaunchPreferenceHelper.setUmaFileDeleted(true);
        completeTask(Task.CLEAN_UMA_OLD_FILES_COMPLETE);
    }

    public static void showErrorDialog(@NonNull Activity act, @StringRes int errorMsgRes) {
        // The dialog has no buttons and cannot be cancelled; its message is read through Globals
        // rather than through the activity.
        if (!HangupListeners.activityAlive(act).isAlive()) {
            return;
        }

        final String errorMsg = Globals.getInstance().getString(errorMsgRes);
        new AlertDialog.StyledBuilder(act)
                .setNoTitle()
                .setMessage(errorMsg)
                .show10()
                .setCancelable(false);
    }

    /**
     * Removes the SKU from the manager for each language in the SKU cache's filter, then returns
     * the GUID so the subscriber can drop it from the pending list.
     */
    public static String registerSkuWithProviders(@NonNull String guid) throws Exception {
        final LanguageFilter filter = SkuCacheHelper.getLanguageFilter();
        final SkuMetadata sku = SkuManager2.getSkuDao().getSkuMetadata(guid, true);
        for (String lang : filter.getLanguages()) {
            SkuManager2.getInstance().removeSku(sku, lang);
        }
        return guid;
    }

    public static void removeFromList(final List<String> list, final String item) throws Exception {
        // Removes only the first equal entry.
        list.remove(item);
    }

    public static void ignoreError(Throwable ex) throws Exception {
        // Do nothing
    }

    public static void saveSkuList(final List<String> list) throws Exception {
        QuickLaunchPreferenceHelper.setLiveCameraLookSkuList(list);
    }

    public final void initSkusAndPanels() {
        // Both calls start background streams and return at once. Neither completes a Task, so
        // navigation does not wait for them.
        updateLiveCameraLookGuids();
        updateLiveCameraLookSkus();
    }

    public final void updateLiveCameraLookGuids() {
        // Each stored look GUID is updated on io, and each one that updates is removed from
        // remaining.
        List<String> guids = QuickLaunchPreferenceHelper.getLiveCameraLookGuidList();
        // Guids still left here after processing are stored back for the next launch.
        List<String> remaining = new ArrayList<>();
        remaining.addAll(guids);
        // If one update throws, the stream stops and the empty error handler swallows the error.
        // The completion action then never runs, so the stored list stays as it was.
        addDisposable(Observable.fromIterable(guids).map(guid -> {
            PanelDataCenter.updateLiveLooks(Collections.singletonList(guid));
            return guid;
        }).subscribeOn(Schedulers.io()).subscribe(guid -> remaining.remove(guid), throwable -> {
        }, () -> QuickLaunchPreferenceHelper.setLiveCameraLookGuidList(remaining)));
    }

    public final void updateLiveCameraLookSkus() {
        // Same pattern as updateLiveCameraLookGuids, for look SKUs: successes leave remaining, and
        // the list is stored only once every item has gone through; an error leaves the stored
        // list unchanged.
        List<String> skuGuids = QuickLaunchPreferenceHelper.getLiveCameraLookSkuList();
        List<String> remaining = new ArrayList<>();
        remaining.addAll(skuGuids);
        addDisposable(Observable.fromIterable(skuGuids).map(SplashActivity::registerSkuWithProviders).subscribeOn(Schedulers.io())
                .subscribe(guid -> removeFromList(remaining, guid), SplashActivity::ignoreError, () -> saveSkuList(remaining)));
    }

    public static boolean shouldSuspendInit() {
        // Either condition alone suspends start-up: this version has not finished splash start-up,
        // or leave-special-mode is active.
        final boolean hasInitializedByThisVersion = isInitializedByThisVersion();
        final boolean abortForLeavingSpecialMode = BaseFragmentActivity.Support.isLeaveModeActive();

        Log.debug("SplashActivity", "suspendInitialization hasInitializedByThisVersion=" + hasInitializedByThisVersion + ", abortForLeavingSpecialMode=" + abortForLeavingSpecialMode);
        return !hasInitializedByThisVersion || abortForLeavingSpecialMode;
    }

    public static void updateLocationSetting() {
        // Turns off the camera GPS setting when location permission is missing, so the setting
        // never stays on without the permission.
        if (!LocationPermissions.hasLocationPermission() && QuickLaunchPreferenceHelper.isCameraSettingGps()) {
            QuickLaunchPreferenceHelper.setCameraSettingGps(false);
        }
    }

    @MainThread
    public static boolean waitForVenusModule(Activity act) {
        try {
            VenusHelper.getInstance().waitForModuleLoaded();
            return true;
        } catch (Throwable ex) {
            Log.errorThrowable("SplashActivity", "waitForVenusModuleLoaded", ex);
            initFailed = true;
            errorMessageRes = R.string.common_error_reinstall_app;
            showErrorDialog(act, R.string.common_error_reinstall_app);
            return false;
        }
    }

    private void setupConsultationLocale() {
        ConsultationModeUnit.logInfo("Test_Log", "finish enter consultation mode, set locale before download");
        // Applies the saved brand's language before the download steps that follow it in
        // initConsultation.
        LocaleUtils2.applyLocale(this, ConsultationModeUnit.getSavedBrandId2(), false);
        ConsultationModeUnit.logInfo("Test_Log", "finish enter consultation mode, finish set locale before download");
    }

    public static void clearStaleData() throws Exception {
        // Only when consultation is active: resets the console and series SKU configuration, then
        // refreshes the consultation state.
        if (SkuDownloader.isConsultationActive()) {
            SkuDownloader.ConsoleSkuDownloader.resetConsoleConfig();
            SkuDownloader.SeriesSkuDownloader.resetSeriesConfig();
            SkuDownloader.updateConsultationState();
        }
    }

    public static void exitApp(final Activity act, final DialogInterface dialogInterface, final int i) {
        // Ends this activity and then the whole process.
        act.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void redownloadAndExit(final Activity act, final DialogInterface dialogInterface, final int i) {
        // Opens the store page for the app package, then exits the same way exitApp does.
        RatingHelper.openStorePage(act, PackageUtils.getYmkPackage(), "ymk", "redownload");
        act.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void exitOnConsultationCancel(final DialogInterface dialogInterface, final int i) {
        // Confirm on the network error dialog: release the globals, finish, and end the process.
        Globals.releaseResources();
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void retryConsultation(final DownloadProgressDialog progressDialog, final DialogInterface dialogInterface, final int i) {
        // Retry closes the old progress dialog and runs startInitConsultation again, which builds
        // a new dialog and a new subscription.
        progressDialog.dismiss();
        startInitConsultation();
    }

    private CompletableSource downloadSkuData(final DownloadProgressDialog progressDialog) throws Exception {
        // Limits the SKU manager to the consultation SKU ids before downloading consultation data.
        SkuManager2.getInstance().setLanguageSetting(new SkuIdList(ConsultationModeUnit.getSkuIds()));
        return ConsultationModeUnit.downloadConsultationData(this, progressDialog, false);
    }

    private CompletableSource initConsultationFlow(final DownloadProgressDialog progressDialog) throws Exception {
        return initConsultation(progressDialog);
    }

    public static void dismissAndSetupSkuInput(final DownloadProgressDialog progressDialog) throws Exception {
        // Runs after success or failure. The trace section is opened and closed at once as a
        // marker.
        progressDialog.dismiss();
        TraceSections.beginSection("SplashActivity", "setupInputSkuIdAfterDbInitialized").close();
    }

    private void onConsultationDownloaded() throws Exception {
        // Success path: completes the built-in templates task and sets splashFlagSet for later
        // consultation flows in this process.
        ConsultationModeUnit.logInfo("Test_Log", "enter consultation and download finished, start set splash flag");
        completeTask(Task.BUILTIN_TEMPLATES_COMPLETE);
        splashFlagSet = true;
        ConsultationModeUnit.logInfo("Test_Log", "enter consultation and download finished, complete set splash flag");
    }

    public static void onConsultationFailed(AlertDialog progressAlertDialog, Throwable ex) throws Exception {
        ConsultationModeUnit.logWarning("Test_Log", "enter consultation and download failed", ex);
        Log.errorThrowable("SplashActivity", "ConsultationModeUnit.downloadSkuAndCustomerLogos", ex);
        // When the expiry dialog is already showing, the leave or retry dialog is not shown.
        if (BaseFragmentActivity.Support.isExpiredDialogShown()) {
            return;
        }
        // The templates task is not completed on failure, so the splash waits until a retry
        // succeeds or the user exits.
        progressAlertDialog.show();
    }

    /**
     * Finds the largest picture size either camera supports and stores it. It runs on the thread
     * pool only when camera permission is granted and the info has not been collected yet.
     */
    public class CollectCameraInfoTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... voids) {
            Log.debug("SplashActivity", "do CollectCameraInfoTask");
            final TraceSections.TraceSection tracer = TraceSections.beginSection("SplashActivity", "CollectCameraInfoTask");
            // The default applies to any camera whose parameters or sizes cannot be read.
            final int defaultSizeFrontCamera = PhotoQuality.MemoryCriteria.current().high;
            int maxSizeFrontCamera = defaultSizeFrontCamera;

            final int defaultSizeBackCamera = PhotoQuality.MemoryCriteria.current().high;
            int maxSizeBackCamera = defaultSizeBackCamera;

            Camera.Parameters frontParameters = null;
            Camera.Parameters backParameters = null;

            final TraceSections.TraceSection tracerFront = TraceSections.beginSection("SplashActivity", " - CollectCameraInfoTask - background process - getCameraParameter CAMERA_FACING_FRONT");
            frontParameters = getCameraParameters(Camera.CameraInfo.CAMERA_FACING_FRONT);
            tracerFront.close();

            final TraceSections.TraceSection tracerFrontFindMaxSize = TraceSections.beginSection("SplashActivity", " - CollectCameraInfoTask - background process - find max picture size for front camera");
            if (frontParameters != null) {
                try {
                    List<Camera.Size> sizes = frontParameters.getSupportedPictureSizes();
                    if (sizes != null && !sizes.isEmpty()) {
                        // After sorting with the descending comparator, the first entry is taken
                        // as the largest size, and its longer side becomes the front maximum.
                        // Example: 4000x3000 gives 4000.
                        Collections.sort(sizes, CameraIdUtils.PICTURE_SIZE_DESC);
                        int size = sizes.get(0).width;
                        int size1 = sizes.get(0).height;
                        int max = size > size1 ? size : size1;
                        maxSizeFrontCamera = max;
                    }
                } catch (Throwable e) {
                    // flatten() writes the whole parameter set into the log to help diagnose the
                    // failure.
                    Log.wtf("SplashActivity", "get camera parameter(front) supported picture sizes fail. flatten:" + frontParameters.flatten(), e);
                }
            }
            tracerFrontFindMaxSize.close();

            final TraceSections.TraceSection tracerBack = TraceSections.beginSection("SplashActivity", " - CollectCameraInfoTask - background process - getCameraParameter CAMERA_FACING_BACK");
            backParameters = getCameraParameters(Camera.CameraInfo.CAMERA_FACING_BACK);
            tracerBack.close();

            final TraceSections.TraceSection tracerBackFindMaxSize = TraceSections.beginSection("SplashActivity", " - CollectCameraInfoTask - background process - find max picture size for back camera");
            if (backParameters != null) {
                try {
                    List<Camera.Size> sizes2 = backParameters.getSupportedPictureSizes();
                    if (sizes2 != null && !sizes2.isEmpty()) {
                        Collections.sort(sizes2, CameraIdUtils.PICTURE_SIZE_DESC);
                        int size2 = sizes2.get(0).width;
                        int size3 = sizes2.get(0).height;
                        // Keeps the longer side, as for the front camera: 3000x4000 gives 4000.
                        if (size2 <= size3) {
                            size2 = size3;
                        }
                        maxSizeBackCamera = size2;
                    }
                } catch (Throwable e) {
                    Log.wtf("SplashActivity", "get camera parameter(back) supported picture sizes fail. flatten:" + backParameters.flatten(), e);
                }
            }
            tracerBackFindMaxSize.close();

            // Marked collected even when both cameras failed, so this task does not run again. The
            // larger of the two maxima is stored; for example, front 4000 and back 3264 store
            // 4000.
            QuickLaunchPreferenceHelper.setCameraInfoCollectedV2(true);
            QuickLaunchPreferenceHelper.setCameraMaxSize(maxSizeFrontCamera > maxSizeBackCamera ? maxSizeFrontCamera : maxSizeBackCamera);

            tracer.close();
            return null;
        }

        public final Camera.Parameters getCameraParameters(final int cameraFacing) {
            // Returns null when the resolved id has a different facing, such as when there is no
            // front camera, or when opening fails. A camera that was opened is released in finally
            // so it is not held.
            Camera camera = null;
            Camera.Parameters params = null;
            try {
                int cameraId = CameraIdUtils.getCameraId(cameraFacing);
                if (CameraIdUtils.getFacing(cameraId) == cameraFacing) {
                    camera = Camera.open(cameraId);
                    params = camera.getParameters();
                }
            } catch (Exception e) {
                Log.errorThrowable("SplashActivity", "getCameraParameter() fail.", e);
            } finally {
                if (camera != null) {
                    camera.release();
                }
            }
            return params;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // Runs on the main thread after the background work.
            completeTask(Task.CAMERA_INFO_COLLECTED);
        }
    }


    /**
     * Removes old preference cache keys and modified-date keys. Each removal is guarded by its own
     * done flag, so each runs once.
     */
    public final class ClearPreferencesTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... voids) {
            final TraceSections.TraceSection tracer = TraceSections.beginSection("SplashActivity", "ClearPreferencesTask");
            clearPreferenceCache();
            clearModifiedDateCache();

            tracer.close();
            return null;
        }


        @Override
        public void onPostExecute(Void aVoid) {
            completeTask(Task.CLEAR_PREFERENCES_COMPLETE);
        }

        public final void clearPreferenceCache() {
            if (!CacheConfig.isOldKeysRemoved()) {
                CacheConfig.CacheKeyCleaner.clearCacheKeys();
                CacheConfig.markOldKeysRemoved();
            }
        }

        public final void clearModifiedDateCache() {
            if (!ModifiedDateCacheUtils.areOldKeysRemoved()) {
                ModifiedDateCacheUtils.PreferenceKeys.clearPreferenceKeys();
                ModifiedDateCacheUtils.markOldKeysRemoved();
            }
        }
    }

    public final class ViewEngineTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... voids) {
            final TraceSections.TraceSection tracer0 = TraceSections.beginSection("SplashActivity", " - ViewEngine.getInstance");
            // Creating the singleton is the work here; it happens on the pool so the main thread
            // stays free.
            ViewEngine.getInstance();
            tracer0.close();
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            completeTask(Task.VIEW_ENGINE_COMPLETE);
        }
    }

    public final class UpdatePreferencesTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... voids) {
            final TraceSections.TraceSection tracer = TraceSections.beginSection("SplashActivity", "UpdatePreferencesTask");
            // Each updater copies only if it has not done so already.
            for (CopyOncePreferences preferenceUpdater : preferenceUpdaters) {
                preferenceUpdater.copyIfNeeded();
            }
            tracer.close();
            return null;
        }


        @Override
        public void onPostExecute(Void aVoid) {
            completeTask(Task.UPDATE_PREFERENCES_COMPLETE);
        }
    }

    /**
     * Created in onCreateInternal; completeTask must not be called before that.
     */
    public TaskTracker taskTracker;

    /**
     * Synchronized because jobs report from different threads. The last distinct task posts
     * navigation, and every later call returns early.
     */
    public final synchronized void completeTask(@NonNull Task task) {
        if (taskTracker.started) {
            // The tasks have been completed before.
            return;
        }
        if (taskTracker.markComplete(task)) {
            taskTracker.started = true;
            // isInitializedByThisVersion later checks the version recorded here.
            saveLastLaunchVersion();
            // Navigation runs on the UI thread whatever thread the last task reported from.
            runOnUiThread(startNextRunnable);
        }
    }

    public final boolean gotoBcActivityIfNeeded() {
        // Example: with a non-empty BC view URL, or an empty view name, and this activity not at
        // the task root, the splash finishes and the activity beneath it shows.
        String viewName = Globals.getInstance().getViewName();
        if (viewName != null
                && (!TextUtils.isEmpty(BaseActivity.getBcViewUrl()) || viewName.isEmpty())
                && !isTaskRoot()) {
            finish();
            return true;
        }
        return false;
    }

    public final boolean gotoPausedActivityIfNeeded() {
        // When this is not the task root, other activities sit below it, and finishing returns to
        // them.
        if (!isTaskRoot()) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * @return true if need jump to the restarted activity.
     **/
    public final boolean gotoRestartedActivity() {
        final TraceSections.TraceSection tracer = TraceSections
                .beginSection("SplashActivity", " - gotoRestartedActivity - RestartService.getNextActivity");
        Intent intent = getIntent();
        Intent nextActivity = RestartService.getNextActivity(intent);
        tracer.close();
        if (nextActivity != null) {
            Log.debug("SplashActivity", "Next activity: " + nextActivity);
            // Only targets that resolve within this app are started, carrying the restart reason.
            // If starting one throws, it falls back to the tutorial or launcher. Either way the
            // splash finishes and the method returns true.
            if (ActivityUtils.resolvesToAny(nextActivity, "veltavo.perfect.sweet.makeup.camera.virtual.makeover",
                    "veltavo.perfect.sweet.makeup.camera.virtual.makeover")) {
                nextActivity.putExtra("RestartService.reason", RestartService.getReason(intent));
                try {
                    startActivity(nextActivity);
                } catch (RuntimeException e) {
                    Log.debug("SplashActivity", "gotoRestartedActivity has exception: " + e.getMessage() + " goto launcher instead.");
                    gotoTutorialOrLauncher();
                }
                finish();
                return true;
            }
        }
        return false;
    }

    public final void gotoTutorialOrLauncher() {
        Intent intent;
        boolean isHandledChurnUser = false;
        // A pending subscription refresh or free-trial cancel dialog marks a churn user. That
        // blocks the promotion screen and is passed on as an extra.
        if (IAPPrefHelper.needsSubscriptionRefresh() || IAPPrefHelper.needsCancelFreeTrialDialog()) {
            isHandledChurnUser = true;
        }

        // Any test setting other than DEFAULT opens the tutorial.
        if (TestConfigHelper.getInstance().getOpeningTutorial() != TestConfigHelper.OpeningTutorial.DEFAULT) {
            intent = createTutorialIntent();
        } else {
            // Tutorial when memory dumping is off, this is a first run or a version change, and no
            // consultation brand is set. isFirstRunSetup also saves the version, and it is only
            // reached when memory dumping is off.
            if (!MemoryDumper.instance.isEnabled() && isFirstRunSetup() && !QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
                intent = createTutorialIntent();
            } else if (BannerUtils.isBannerEnabled() && !isHandledChurnUser) {
                intent = new Intent(Globals.getInstance().getApplicationContext(), PromoteSubscribeActivity.class);
                promoteInterstitial = true;
            } else {
                intent = new Intent(getApplicationContext(), LauncherActivity.class);
            }

        }
        intent.putExtra("is_from_splash", true);
        intent.putExtra("skip_promote_subscription_for_churn_user", isHandledChurnUser);
        // The promotion screen opens through the interstitial helper and the others start
        // directly; in both cases the splash then finishes with the fade transition.
        if (promoteInterstitial) {
            InterstitialHelper.showWithIntent(this, intent, Usage.SHOW_INTERSTITIAL_PAGE);
        } else {
            startActivity(intent);
        }
        overridePendingTransition(R.anim.fade_in_faster, R.anim.fade_out_faster);
        finish();
    }

    @NonNull
    public final Intent createTutorialIntent() {
        Intent intent = new Intent(getApplicationContext(), OpeningTutorialActivity.class);
        // The skip flag applies only when no version has been stored yet. It is cleared right
        // after it is read, so it affects one tutorial launch.
        intent.putExtra("skip_promote_subscription_for_new_user",
                !VersionUtils.hasStoredVersion() && SubscriptionPrefs.isSkipPromoteSubscribeForNewUser());
        SubscriptionPrefs.setSkipPromoteSubscribeForNewUser(false);
        return intent;
    }

    public final void initAfterDeviceCheck() {
        final TraceSections.TraceSection tracer2 = TraceSections.beginSection("SplashActivity", "isDeviceSupported");
        // For a blocked device, checkDeviceSupported schedules the finish and nothing else starts.
        boolean isSupported = checkDeviceSupported();
        tracer2.close();
        if (!isSupported) {
            return;
        }

        final TraceSections.TraceSection tracerLoc = TraceSections.beginSection("SplashActivity", "updateLocationSetting");
        updateLocationSetting();
        tracerLoc.close();

        final TraceSections.TraceSection tracer5 = TraceSections.beginSection("SplashActivity", "Stylist.getInstance().initModelCacheMap()");
        Stylist.getInstance().initModelCacheMap();
        tracer5.close();

        final TraceSections.TraceSection tracer6 = TraceSections.beginSection("SplashActivity", "beautycircle.model.network.NetworkManager.init(");
        FeatureFlags.initTask();
        tracer6.close();

        // Starts every job that reports through completeTask.
        startBackgroundTasks();
    }

    /**
     * Launches the jobs in parallel. Each path below either starts a job that later calls
     * completeTask, or completes its Task at once when there is no work, so that all Task values
     * can arrive.
     */
    public final void startBackgroundTasks() {
        new ViewEngineTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Without a stored benchmark it waits for the cloud benchmark; with one it uses the stored
        // CPU fps.
        if (!QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.hasRunGpuBenchmark()) {
            final TraceSections.TraceSection tracerCB = TraceSections.beginSection("SplashActivity", "CloudBenchmarkUnit.initData");
            ListenableFuture<CloudBenchmark.BenchmarkResult> benchmarkResultListenableFuture = CloudBenchmark.getFuture();
            tracerCB.close();

            DefaultFutureCallback<CloudBenchmark.BenchmarkResult> checkBenchmark = new DefaultFutureCallback<CloudBenchmark.BenchmarkResult>() {
                private CloudBenchmark.BenchmarkResult result;

                private void completeBenchmark() throws Exception {
                    completeTask(Task.CAMERA_BENCHMARK_INFO_COMPLETE);
                }

                @Override
                public void onSuccess(CloudBenchmark.BenchmarkResult result) {
                    this.result = result;
                }

                @Override
                public void cleanup() {
                    // With a result, the device-tier check runs on its CPU fps and completes the
                    // task when it ends; without one, the task completes at once.
                    if (result != null) {
                        runBenchmarkTask(result.model.cpu_fps, this::completeBenchmark);
                    } else {
                        completeTask(Task.CAMERA_BENCHMARK_INFO_COMPLETE);
                    }
                }
            };
            FutureCallbacks.addCallback(benchmarkResultListenableFuture, checkBenchmark);
        } else {
            runBenchmarkTask(QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getCpuFps(), this::onBenchmarkComplete);
        }

        // Shows the dots early when some data step will run; onSuccess below hides them.
        if (needsDataUpdate()) {
            updatingAnimator.show();
        }
        final TraceSections.TraceSection tracerDb = TraceSections.beginSection("SplashActivity", "YMKDatabase.initData");
        ListenableFuture<SQLiteDatabase> initDataFuture = YmkDatabase.initData();
        tracerDb.close();
        // This callback runs on the main thread. The templates, SKU data and channel history tasks
        // start only here. On failure only diagnostics are logged, and those three tasks stay
        // incomplete.
        FutureCallbacks.addCallbackOn(initDataFuture, new DefaultFutureCallback<SQLiteDatabase>() {
            @Override
            public void onSuccess(SQLiteDatabase result) {
                initSkusAndPanels();
                startInitConsultation();
                updateSkuData();
                startNetworkManagerInit();
                // Hidden right after the jobs start; updateSkuData may show the dots again while
                // it works.
                updatingAnimator.hide();
            }

            @Override
            public void onFailure(Throwable t) {
                YmkDatabase.logDiagnostics();
                Log.wtf("SplashActivity", "YMKDatabase.initData()", t);
            }
        }, CallingThread.MAIN);

        subscribeCloudInit();

        // Camera info is collected once, and only with camera permission; otherwise the task
        // completes at once.
        if (!QuickLaunchPreferenceHelper.isCameraInfoCollectedV2() && hasCameraPermission()) {
            new CollectCameraInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else
            completeTask(Task.CAMERA_INFO_COLLECTED);

        if (hasPendingPreferenceUpdate()) {
            new UpdatePreferencesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            completeTask(Task.UPDATE_PREFERENCES_COMPLETE);
        }
        if (needsCacheCleanup()) {
            new ClearPreferencesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            completeTask(Task.CLEAR_PREFERENCES_COMPLETE);
        }

        // Copying models is not a tracked task, so navigation does not wait for it; failures are
        // only logged.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    VenusPhotoHolder.getInstance().copyModels();
                } catch (Throwable ex) {
                    Log.errorThrowable("SplashActivity", "BaseVenusPhoto copy models failed.", ex);
                }
            }
        });

        scheduleCacheCleanup();

        startCleanupUmaFiles();

        requestIapAbTest();
    }

    public final CompletableSource createConsultationFlow(DownloadProgressDialog progressDialog) {
        // When a photo upload is needed, brand setup is merged with a no-op. mergeDelayError waits
        // for both and reports an error only after both have ended.
        if (ConsultationModeUnit.needsPhotoUpload()) {
            return Completable.mergeDelayError(
                    ImmutableList.of(ConsultationModeUnit.prepareBrandSetting(this, progressDialog, !splashFlagSet), ConsultationModeUnit
                            .buildNoopCompletable()));
        } else {
            return ConsultationModeUnit.prepareBrandSetting(this, progressDialog, !splashFlagSet);
        }
    }

    public final void scheduleCacheCleanup() {
        // Skipped unless VersionUtils.isNewerThanStored(minVersion) holds. It runs on io, ignores
        // errors, and is not a tracked task.
        if (!VersionUtils.isNewerThanStored(VersionUtils.minVersion)) {
            return;
        }
        addDisposable(Completable.fromRunnable(new Runnable() {
            @Override
            public void run() {
                CacheProviders.clearTreeCaches();
            }
        }).subscribeOn(Schedulers.io()).subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer()));
    }

    public final void startNetworkManagerInit() {
        // doOnTerminate comes after observeOn, so the channel-history task completes on main
        // whether initialization succeeded or failed.
        Completable.fromRunnable(SplashActivity::initNetworkTasks)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(this::onCleanChannelHistory)
                .subscribe(CompletableObservers.empty());
    }

    private void onCleanChannelHistory() throws Exception {

        completeTask(Task.CLEAN_CHANNEL_HISTORY_DATA);
    }

    public final void subscribeCloudInit() {
        // Success and error both complete the video consultation task, so a failed network setup
        // does not block navigation.
        addDisposable(initNetworkAsync()
                .subscribeOn(Schedulers.io())
                .subscribe(this::onVideoConsultationSetup, this::onVideoConsultationFailed));
    }

    private void onVideoConsultationSetup() throws Exception {
        completeTask(Task.SETUP_VIDEO_CONSULTATION);
    }

    private void onVideoConsultationFailed(Throwable throwable) throws Exception {
        completeTask(Task.SETUP_VIDEO_CONSULTATION);
    }

    public final void startCleanupUmaFiles() {
        // Deletion runs on io. Both outcomes complete the task, but only success records the
        // deletion.
        addDisposable(Completable.fromAction(this::cleanupIfNeeded)
                .subscribeOn(Schedulers.io())
                .subscribe(this::onUmaCleanupDone, this::onUmaCleanupFailed)
        );
    }

    private void onUmaCleanupFailed(Throwable ex) throws Exception {
        completeTask(Task.CLEAN_UMA_OLD_FILES_COMPLETE);
    }

    public final void requestIapAbTest() {
        // The task completes right after the request call returns.
        LauncherUtil.requestABResultIfNeeded();
        completeTask(Task.REQUEST_IAP_PAGE_AB_TESTING);
    }

    public final void startInitConsultation() {
        ConsultationModeUnit.logInfo("Test_Log", "startInitConsultation");
        final TraceSections.TraceSection tracerConsultation = TraceSections.beginSection("SplashActivity", "ConsultationModeUnit.downloadSkuAndCustomerLogos");
        Completable initConsultation = null;
        // A stored brand id means consultation mode: the first step is already complete, and the
        // download chain below still runs.
        if (((QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()))) {
            Log.debug("Test_Log", "already in Consultation mode");
            initConsultation = Completable.complete();
        } else if (!TextUtils.isEmpty("")) {
            initConsultation = ConsultationModeUnit.enterConsultationModeWithBuildInBrandID(this);
        }
        if (initConsultation != null) {
            Log.debug("Test_Log", "before show progress");
            final DownloadProgressDialog progressDialog = new DownloadProgressDialog(this, true, R.layout.consultation_download_progress_dialog);
            // Once the progress dialog has been shown before, it uses the updating message.
            boolean isShownProgress = QuickLaunchPreferenceHelper.ConsultationPrefs.hasShownProgressOnce();
            if (isShownProgress) {
                progressDialog.setMessageResId(R.string.splash_updating);
            }
            if (HangupListeners.activityAlive(this).isAlive()) {
                progressDialog.show();
            }
            final AlertDialog progressAlertDialog = new LeaveConfirmDialog(this, ConsultationModeUnit.getNetworkErrorMessage())
                    .setConfirmListener(this::exitOnConsultationCancel)
                    .setRetryListener((dialog1, which) -> retryConsultation(progressDialog, dialog1, which))
                    .build();
            Log.debug("Test_Log", "before call initConsultation");

            // Each step is wrapped in defer so it is built only after the previous one completes;
            // for example, the SKU language setting is applied before consultation data is
            // prepared. The progress dialog is dismissed on either outcome.
            addDisposable(initConsultation.subscribeOn(Schedulers.io())
                    .andThen(Completable.defer(() -> downloadSkuData(progressDialog)))
                    .andThen(Completable.defer(SplashActivity::loadInitialConsultation))
                    .andThen(Completable.defer(() -> initConsultationFlow(progressDialog)))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doAfterTerminate(() -> dismissAndSetupSkuInput(progressDialog))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onConsultationDownloaded, ex -> onConsultationFailed(progressAlertDialog, ex))
            );
            Log.debug("Test_Log", "after call initConsultation");
            ConsultationShareImageUnit.registerReceiver();
            Log.debug("Test_Log", "after call startMonitorNetworkCondition");
        } else {
            // No consultation: the templates task completes right away.
            completeTask(Task.BUILTIN_TEMPLATES_COMPLETE);
            splashFlagSet = true;
        }
        tracerConsultation.close();
        Log.debug("Test_Log", "after tracer close");
    }

    public final void initIapUtils() {
        // For ymk
        if (!PackageUtils.isYmkPlatform() || StoreProvider.CURRENT.isChina()) {
            return;
        }

        // Skips the fetch when the purchase check reports true and the free trial has ended.
        if ((IAPInfo.getInstance().checkPurchaseState() && IAPPrefHelper.isFreeTrialEnded())) {
            return;
        }

        IAPUtils iapUtils = new IAPUtils();
        // The helper is released in doFinally after success or failure; the results are only
        // logged.
        addDisposable(iapUtils.fetchSubscriptionInfo(true).doFinally(iapUtils::release).subscribe(SplashActivity::onIapSuccess, SplashActivity::onIapFailed));
    }

    public static void onIapSuccess() throws Exception {
        Log.debug("SplashActivity", "iapUtils.getSubscriptionInfoAndQueryPurchaseHistoryAsync success.");
    }

    public static void onIapFailed(Throwable ex) throws Exception {
        Log.errorThrowable("SplashActivity", "iapUtils.getSubscriptionInfoAndQueryPurchaseHistoryAsync failed", ex);
    }

    public final void init() {
        // The device check and background jobs run on main after initialization and cache cleanup.
        // On error the failure is only logged and no jobs start, so no task completes.
        addDisposable(createInitCompletable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::initAfterDeviceCheck, ErrorConsumers.errorLogger));
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Both animation ids pass through AnimationDisabler before they reach the platform.
        super.overridePendingTransition(AnimationDisabler.resolveAnimationRes(enterAnim), AnimationDisabler.resolveAnimationRes(exitAnim));
    }

    public static void saveLastLaunchVersion() {
        // Called from completeTask once every task is done; isInitializedByThisVersion compares
        // against this value.
        QuickLaunchPreferenceHelper.setAppVersionSplashInitDone(ProductInfo.getVersionName());
    }

    public static boolean isInitializedByThisVersion() {
        return ProductInfo.getVersionName().equals(QuickLaunchPreferenceHelper.getAppVersionSplashInitDone());
    }

    public static void initNetworkAndDevice() throws Exception {
        // Nothing runs unless the app is eligible for the Google store. The logger is set only
        // when the one-to-one log test is enabled.
        if (!CameraFeatureFlags.isGoogleStoreEligible()) {
            return;
        }
        if (ABTestController.getOneToOneLog() == ABTestController.OneToOneLog.ENABLE)
            DoNetworkManager.setLogger(Logger.create(PfCommons.getAppContext(), 0));
        DoNetworkManager.setEnabled(true);
        // Device capability data is read from the bundled devices_list raw resource.
        DeviceCapability.init(PfCommons.getAppContext(), R.raw.devices_list);
        BcLib.enableFeatures(1);
    }

    public final void showNotEnoughSpaceDialog() {
        // Can be closed only through OK, which finishes the activity.
        new AlertDialog.StyledBuilder(this).setNoTitle()
                .setMessageRes(R.string.common_error_not_enough_space)
                .setDismissOnButtonClick(true)
                .setPositiveButtonRes(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show10().setCancelable(false);
    }

    public final boolean checkDeviceSupported() {
        String logMessage = null;
        boolean shouldExit = false;
        // Outcomes: a blocked device that is not overridden logs code 001 and exits; otherwise a
        // device flagged as unsupported logs code 002 and continues; a fully supported device logs
        // nothing.
        if (!DeviceInfo.Compatibility.fullySupported) {
            if (DeviceInfo.Compatibility.blocked && !DeviceInfo.Compatibility.overridden) {
                shouldExit = true;
                logMessage = getString(R.string.Message_Dialog_Unsupport_Device_001) + " [001]";
            } else if (Globals.isUnsupportedDevice()) {
                logMessage = getString(R.string.Message_Dialog_Unsupport_Device_002) + " [002]";
            }
        }
        if (logMessage != null) {
            new UnsupportedDeviceEvent(logMessage, DeviceInfo.Compatibility.blocked, DeviceInfo.Compatibility.overridden).send();
        }
        if (logMessage != null && shouldExit) {
            final android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this);
            alertDialog.setTitle(getString(R.string.app_name));
            alertDialog.setMessage(logMessage);
            final android.app.AlertDialog dialog = alertDialog.create();
            dialog.show();

            // Close the message and the activity after three seconds.
            handler.postDelayed(HangupListeners.filterRunnable(HangupListeners.activityAlive(this), new Runnable() {
                @Override
                public void run() {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    finish();
                }
            }), 3000);
            // Returning false stops initAfterDeviceCheck before any job starts.
            return false;
        }
        return true;
    }

    public final boolean handleActionUri(Uri uri, boolean logActionUrl) {
        if (uri != null) {
            try {
                if (logActionUrl) {
                    // The CJ install event is sent only on the first launch flagged in
                    // onCreateInternal.
                    CjEventHelper.parseCjParameter(uri.toString(), true);
                    CjEventHelper.sendCjInstallEvent();
                }
                ActionUrlHelper.startActivityByActionUrl(uri.toString(), this, getIntent(), true);
                return true;
            } catch (Throwable ex) {
                // Any failure goes to the deeplink error handler and the method returns false, so
                // gotoNextActivity carries on with its other routes.
                ActionUrlHelper.handleDeeplinkError(this, ex, null);
            }
        }
        return false;
    }

    private void showKernelFailDialogOnResume() {
        showKernelFailDialog(this);
    }

    public final void requestLocationPermission() {
        // The consultation language is applied first so the hint appears in it.
        LocaleUtils2.applyLocale(this, QuickLaunchPreferenceHelper.ConsultationPrefs.getRawLanguage(), false);
        final Runnable proceed = this::initStartupOnce;
        // The same proceed runnable is passed for both callbacks, so start-up runs whether or not
        // location is granted.
        permissionHint.requestPermissionsIfNeeded(this, PermissionHint.Type.CONSULTATION_SPLASH_LOCATION, Collections.emptyList(),
                LocationPermissions.getRequiredPermissions(), proceed, proceed);
    }

    private void initStartupOnce() {
        init();
        // Clears the consultation pending flag and marks initialized so that onResume does not
        // start up again.
        ConsultationModeUnit.setInitPending(false);
        initialized = true;
    }

    public final boolean needsCleanup() {
        return !QuickLaunchPreferenceHelper.isUmaFileDeleted();
    }

    public final boolean hasCameraPermission() {
        return PermissionRequest.hasAllPermissions(this, "android.permission.CAMERA");
    }

    public final void resetGlobals() {
        Globals.getInstance().onConsentGranted();
    }

    public final boolean isFirstLaunchNeededNow() {
        // True when a consultation brand id is stored or on the 4b platform; these launches ask
        // for location permission before init.
        return QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()
                || (!TextUtils.isEmpty("") && !QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId())
                || PackageUtils.isYmk4bPlatform();
    }

    public final void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public final boolean isEditViewMode() {
        String viewName = Globals.getInstance().getViewName();
        // Only SplashActivityForResult counts; a plain SplashActivity with an edit view name is
        // not in edit mode.
        return ("editView".equals(viewName) || "editViewForIntent".equals(viewName)) && this instanceof SplashActivityForResult;
    }

    public static CompletableSource loadInitialConsultation() throws Exception {
        return ConsultationModeUnit.prepareData();
    }

    public void gotoNextActivity() {
        // Routes are tried in order, and the first one that handles the launch stops the rest: the
        // pending deep link, a restart target, a BC view, an existing activity below, then the
        // tutorial, promotion or launcher.
        TraceSections.beginSection("SplashActivity", "check and go to aborting activity");
        if (handleActionUri(pendingUri, logActionUrl)) {
            StartupTimer.mark("isHandleDynamicLink");
            return;
        }

        final TraceSections.TraceSection tracerRestart = TraceSections.beginSection("SplashActivity", "gotoRestartedActivity");
        boolean continueGo = !gotoRestartedActivity();
        tracerRestart.close();
        if (!continueGo)
            return;

        final TraceSections.TraceSection tracerBC = TraceSections.beginSection("SplashActivity", "gotoBCActivity");
        continueGo = !gotoBcActivityIfNeeded();
        tracerBC.close();
        if (!continueGo)
            return;

        final TraceSections.TraceSection tracerUnpaused = TraceSections.beginSection("SplashActivity", "gotoPausedActivity");
        continueGo = !gotoPausedActivityIfNeeded();
        tracerUnpaused.close();
        if (!continueGo)
            return;

        final TraceSections.TraceSection tracerLauncher = TraceSections
                .beginSection("SplashActivity", "gotoTutorialOrPromoteOrLauncherActivity");
        gotoTutorialOrLauncher();
        tracerLauncher.close();
    }

    private void onBenchmarkComplete() throws Exception {
        completeTask(Task.CAMERA_BENCHMARK_INFO_COMPLETE);
    }

    public final void runBenchmarkTask(float fps, Action onFinish) {
        // doFinally calls onFinish after success, error or disposal, so the benchmark task
        // completes in each case.
        addDisposable(DeviceTierHelper.scheduleHighEndCheck(fps)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(onFinish)
                .subscribe(SplashActivity::onPeltaRelFlagInit, SplashActivity::onPeltaRelFlagError)
        );
    }

    public static void onPeltaRelFlagInit() throws Exception {
        Log.debug("SplashActivity", "initSupportedLivePeltaRelFlag completed.");
    }

    public static void onPeltaRelFlagError(Throwable ex) throws Exception {
        Log.errorThrowable("SplashActivity", "initSupportedLivePeltaRelFlag error: ", ex);
    }

    public final void updateSkuData() {
        // Consultation mode skips SKU updates and completes the task at once.
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            completeTask(Task.UPDATE_SKU_DATA_COMPLETE);
            return;
        }

        // Flow: load metadata on io; show the dots on main if any was loaded; filter for ready
        // SKUs and update them on io; then on main hide the dots, complete the task and toast the
        // updated GUIDs. Example: three loaded with one ready gives a toast naming one GUID.
        addDisposable(Observable.fromCallable(SplashActivity::loadSkuMetadata)
                .subscribeOn(Schedulers.io()) // Database access and update on io thread.
                .observeOn(AndroidSchedulers.mainThread())
                .map(this::showUpdatingIfNeeded)
                .observeOn(Schedulers.io())
                .flatMap(Observable::fromIterable)
                .filter(SplashActivity::isSkuReadyToUpdate)
                .toList()
                .map(SplashActivity::updateSkus)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::onSkuUpdateComplete)
                .subscribe(SplashActivity::logUpdatedSkus, ErrorConsumers.errorLogger)
        );
    }

    public static Collection<SkuMetadata> loadSkuMetadata() throws Exception {
        // Looks up the SKUs that match the current consultation label.
        final SQLiteDatabase db = YmkDatabase.getReadableDatabase();
        final String preferredLabel = ConsultationLabels.getLabel();
        return SkuUpdateDao.findSkusByLanguage(db, preferredLabel);
    }

    public final Completable initConsultation(DownloadProgressDialog progressDialog) {
        ConsultationModeUnit.logInfo("Test_Log", "initConsultation begin create consultation completable");
        // Only a stored brand id that has not expired builds the flow; otherwise this step
        // completes at once. Example: an expired brand completes immediately, so the download
        // chain still reaches its success handler.
        if (!((QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) && !ConsultationModeUnit.isExpired())) {
            ConsultationModeUnit.logInfo("Test_Log", "consultation not enable, just complete init consultation flow");
            return Completable.complete();
        }
        final Completable initConsultationFlow;
        // The andThen arguments are built when this method runs, not when it is subscribed. Any
        // exception while building them, such as reading the brand settings, therefore becomes an
        // error Completable instead of being thrown.
        try {
            initConsultationFlow =
                    Completable.fromRunnable(this::setupConsultationLocale)
                            .andThen(DalveTroHolder.initialize())
                            .andThen(IdSystemDataHelper.getDownloadIDSystemSingle(ConsultationModeUnit.getCurrentBrandSetting().getDownloadComponents(), NetworkTaskManager.TaskPriority.NORMAL).ignoreElement())
                            .andThen(createConsultationFlow(progressDialog))
                            .andThen(ConsultationModeUnit.scheduleBrandActivation())
                            .andThen(ConsultationModeUnit.activateBrandAtLaunch(this))
                            .andThen(ConsultationModeUnit.runActivationSteps());
        } catch (Throwable ex) {
            ConsultationModeUnit.logWarning("Test_Log", "create init consultation completable failed", ex);
            return Completable.error(ex);
        }
        return initConsultationFlow;
    }

    @Override
    public Object getSystemService(String name) {
        // The connectivity service comes from the application context rather than from this
        // activity; other services use the normal lookup.
        if ("connectivity".equals(name)) {
            return getApplicationContext().getSystemService(name);
        }
        return super.getSystemService(name);
    }
}
