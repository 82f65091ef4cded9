/*
 * Runs the app's one-time startup sequence in its constructor, which the eagerly created static
 * instance triggers when the class is first initialized. The steps run in a fixed order on the
 * initializing thread, each inside its own trace section within an outer one. They cover analytics
 * setup, version and OS history, first-launch time, device workarounds, SDK configuration,
 * consultation state, locale detection, funnel logging, cloud settings and an NFT entry sync. Only
 * the network manager is created on AsyncTask's thread pool, so it overlaps the later steps.
 */
package app.ids;

import android.os.AsyncTask;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudSettingUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.NftUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VersionUtils;

import app.about.ProductInfo;

import analytics.AnalyticsHelper;

import app.appinfo.PfCommons;

import app.content.LocaleHelper;
import app.content.SkuDownloader;

import app.funnel.FunnelLogger;

import app.tracing.TraceSections;

import com.torletro.beautycircle.utility.FacebookHelper;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

import network.NetworkManager2;

import rx.CompletableObservers;

public final class YmkGlobals {
    public static final YmkGlobals instance = new YmkGlobals();

    /**
     * The constructor is public, so each extra instance reruns every step; getInstance returns the
     * single static one.
     */
    public YmkGlobals() {
        final TraceSections.TraceSection tsLazyInit = TraceSections.beginSection("YMKGlobals", " - construct LazyInitOnce");
        {
            final TraceSections.TraceSection t = TraceSections.beginSection("YMKGlobals", " - QuickLaunchPreferenceHelper.initFirebaseAnalytics");
            AnalyticsHelper.init(Globals.getInstance());
            t.close();
        }
        // This call has no trace section of its own, so its time counts only toward the outer
        // section.
        VersionUtils.loadStoredVersion();
        {
            final TraceSections.TraceSection t = TraceSections.beginSection("YMKGlobals", " - QuickLaunchPreferenceHelper.addVersionHistory");
            QuickLaunchPreferenceHelper.checkAndRecordVersionUpgrade(ProductInfo.getVersionName() + "(" + ProductInfo.getVersionCode() + ")");
            t.close();
        }
        {
            final TraceSections.TraceSection t = TraceSections.beginSection("YMKGlobals", " - QuickLaunchPreferenceHelper.addOSVersionHistory");
            QuickLaunchPreferenceHelper.recordOsVersion();
            t.close();
        }
        {
            final TraceSections.TraceSection t = TraceSections.beginSection("YMKGlobals", " - PreferenceHelper.updateAppFirstLaunchTime");
            PreferenceHelper.recordAppFirstLaunchTime();
            t.close();
        }
        {
            final TraceSections.TraceSection t =
                    TraceSections.beginSection("YMKGlobals", " - Workarounds.ofSamsungS3miniBug");
            // Workarounds.applyDeviceWorkarounds only calls NativeEngine.checkLoaded.
            Workarounds.applyDeviceWorkarounds();
            t.close();
        }
        {
            final TraceSections.TraceSection t =
                    TraceSections.beginSection("YMKGlobals", " - FacebookSdk.setIsDebugEnabled");
            // FacebookHelper debug logging is switched on exactly when the app is debuggable.
            FacebookHelper.setDebugEnabled(PfCommons.isDebuggable());
            t.close();
        }
        {
            final TraceSections.TraceSection t =
                    TraceSections.beginSection("YMKGlobals", " - FacebookSdk.setExecutor(Workarounds.createFacebookExecutor())");
            // Each run builds a new single-thread executor through Workarounds and hands it to
            // FacebookHelper.
            FacebookHelper.setExecutor(Workarounds.createFacebookExecutor());
            t.close();
        }

        // Queued on the shared AsyncTask pool and not awaited, so network manager creation may
        // finish before or after the remaining steps, and its trace section is opened on the pool
        // thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(YmkGlobals::initNetworkManager);

        {
            final TraceSections.TraceSection t =
                    TraceSections.beginSection("YMKGlobals", " - SkuDownloader.PreviewMode.leavePreviewMode");
            SkuDownloader.updateConsultationState();
            t.close();
        }
        {
            final TraceSections.TraceSection t =
                    TraceSections.beginSection("YMKGlobals", " - SettingHelper.setDefaultCountryForNewUser");
            LocaleHelper.autoDetectLocale();
            t.close();
        }
        {
            final TraceSections.TraceSection t =
                    TraceSections.beginSection("YMKGlobals", " - FirebaseFunnel.sendAiFaceTrackingEventPerDayAsync");
            FunnelLogger.logAiFaceTrackingAsync();
            t.close();
        }
        {
            final TraceSections.TraceSection t =
                    TraceSections.beginSection("YMKGlobals", " - CloudSettingUtils.INSTANCE.getCloudSettings");
            CloudSettingUtils.INSTANCE.fetchCloudSettings();
            t.close();
        }
        {
            final TraceSections.TraceSection t =
                    TraceSections.beginSection("YMKGlobals", " - NftUtils.INSTANCE.syncNftEntryStatusPerOneDay");
            // Subscribing is what starts the sync; completion goes to
            // CompletableObservers.empty(), and nothing here waits for it.
            NftUtils.instance.checkAndSyncNftEntry().subscribe(CompletableObservers.empty());
            t.close();
        }
        tsLazyInit.close();
    }

    /**
     * Creates or fetches the NetworkManager2 instance inside its own trace section and discards
     * the returned reference.
     */
    public static void initNetworkManager() {
        final TraceSections.TraceSection t =
                TraceSections.beginSection("YMKGlobals", " - NetworkManager.getInstance");
        NetworkManager2.getInstance();
        t.close();
    }

    public static YmkGlobals getInstance() {
        return instance;
    }
}
