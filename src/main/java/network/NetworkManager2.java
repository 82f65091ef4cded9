/*
 * Provides one process-wide instance that, on creation, registers a callback on the task manager's
 * resolveKey future; when that init request succeeds, its response is spread into badge state,
 * quick-launch preferences, app and service configuration, and a server time sync. On failure only
 * the time sync runs, using the receive time last stored in QuickLaunchPreferenceHelper. The
 * instance also keeps a list of change listeners guarded by its own monitor, and lazily creates
 * the badge state under a separate static lock. File and cache directory paths come from the
 * application context.
 */
package network;

import android.os.Environment;

import app.appinfo.PfCommons;
import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import app.response.InitResponse;
import app.tracing.TraceSections;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;

import com.torletro.beautycircle.utility.ActionRunner;
import com.torletro.youcammakeup.kernelctrl.BaseConfigHelper;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKInitDomainHandler;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.state.NewBadgeState;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import app.config.AppConfig;

import app.service.ServiceConfig;
import app.service.ServiceConfigurator;

public final class NetworkManager2 {
    public static final String REGID_FILE_PATH = BaseConfigHelper.BASE_PATH + "regid.txt";
    public static final String BAIDU_ID_FILE_PATH = BaseConfigHelper.BASE_PATH + "BaiduID.txt";
    public static final Object LOCK = new Object();
    public final List<NetworkListener> listeners;

    /**
     * Server times in year/month/day hour:minute:second form are read in UTC; the zone is set in
     * the constructor.
     */
    public final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    public NewBadgeState newBadgeState;

    public FutureCallback<String> initCallback;

    public interface NetworkListener {
        void onChanged();
    }

    /**
     * Holder idiom: the class loader creates INSTANCE on the first getInstance call, and class
     * initialization makes that happen once even across threads.
     */
    public static final class InstanceHolder {
        public static final NetworkManager2 INSTANCE = new NetworkManager2();
    }

    public static NetworkManager2 getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Constructing the single instance also starts init, so the first getInstance call is what
     * registers the init callback; the trace sections only time these steps.
     */
    public NetworkManager2() {

        // Set before startInit so that the callback's date parses use UTC.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        TraceSections.TraceSection traceSection = TraceSections.beginSection("NetworkManager", " - construct NetworkManager");
        NetworkTaskManager.setTestMode(TestConfigHelper.getInstance().isPrintNetworkRequest());
        listeners = new ArrayList<>();
        TraceSections.TraceSection traceSection2 = TraceSections.beginSection("NetworkManager", " - init (background thread)");
        startInit();
        traceSection2.close();
        traceSection.close();
    }

    /**
     * Each call replaces initCallback and registers one more callback; the constructor calls it
     * once.
     */
    public final void startInit() {
        initCallback = new DefaultFutureCallback<String>() {
            public InitResponse mInitResponse;

            @Override
            public void onSuccess(final String result) {
                // Order: badge state, quick-launch config, the country and ad hours init gave, app and
                // service config, then the server time sync.
                mInitResponse = YMKInitDomainHandler.getInitResponse();

                // This section is opened and closed at once, so it records a marker with no work
                // inside.
                TraceSections.beginSection("NetworkManager", " - init - InitTask - onSuccess - SettingHelper.setDefaultCountryForNewUser").close();

                TraceSections.TraceSection traceSection2 = TraceSections.beginSection("NetworkManager", " - init - InitTask - onSuccess - mNewBadgeState.updateServerValue");
                // getNewBadgeState creates the badge state if this is its first use.
                getNewBadgeState().updateServerValue(mInitResponse);
                traceSection2.close();

                QuickLaunchPreferenceHelper.setQuickLaunchConfig(mInitResponse.getQuickLaunchConfig());
                QuickLaunchPreferenceHelper.setInitResponseCountryCode(mInitResponse.getCountryCode());
                QuickLaunchPreferenceHelper.setInitResponseAdHours(mInitResponse.adHours);

                applyAppConfig();
                applyServiceConfig();

                try {
                    // receiveTime is parsed and stored before the current zone time, so a bad
                    // current zone time still leaves the new receive time saved for the fallback
                    // below.
                    long init_receive_time = dateFormat.parse(mInitResponse.getMeta().receiveTime).getTime();
                    QuickLaunchPreferenceHelper.setInitReceiveTime(init_receive_time);
                    long current_zone_time = dateFormat.parse(mInitResponse.getCurrentZoneTime()).getTime();
                    ConsultationModeUnit.syncServerTime(System.currentTimeMillis(), current_zone_time, init_receive_time);
                } catch (Throwable e) {
                    Log.error("NetworkManager", e + "");
                    // Any failure in the block above, such as a null or malformed time, leads to a
                    // sync with 0 as zone time and the last stored receive time.
                    ConsultationModeUnit.syncServerTime(System.currentTimeMillis(), 0, QuickLaunchPreferenceHelper.getInitReceiveTime());
                }
            }

            @Override
            public void onFailure(final Throwable t) {
                mInitResponse = null;

                // Without a response the sync gets 0 in place of the server zone time.
                ConsultationModeUnit.syncServerTime(System.currentTimeMillis(), 0, QuickLaunchPreferenceHelper.getInitReceiveTime());
            }

            // Exceptions are logged rather than thrown, so a failure here does not stop
            // applyServiceConfig or the time sync that follow it.
            public void applyAppConfig() {
                try {
                    ActionRunner.applyConfig(new AppConfig.Builder()
                            .setDownloadPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath())
                            .setApiDomain(YMKNetworkAPI.getApiDomain())
                            .setCountryCode(mInitResponse.getCountryCode())
                            .setApiVersion("1.0")
                            .setAppVersion("62.0")
                            .setVersionCode(String.valueOf(4.0F))
                            .setPlatform(Value.getPlatform())
                            .setOsVersion(String.valueOf(9.0F))
                            .setLookTypeSwitcherHidden(mInitResponse.isLookTypeSwitcherHidden())
                            .build());
                } catch (final Exception e) {
                    Log.wtfThrowable("NetworkManager", e);
                }
            }

            // Carries the same values as the app config, without the download path and the
            // look-type switcher flag.
            public void applyServiceConfig() {
                try {
                    ServiceConfigurator.apply(new ServiceConfig.Builder()
                            .setApiDomain(YMKNetworkAPI.getApiDomain())
                            .setCountryCode(mInitResponse.getCountryCode())
                            .setApiVersion("1.0")
                            .setAppVersion("62.0")
                            .setVersionCode(String.valueOf(4.0F))
                            .setPlatform(Value.getPlatform())
                            .setOsVersion(String.valueOf(9.0F))
                            .build());
                } catch (final Exception e) {
                    Log.wtfThrowable("NetworkManager", e);
                }
            }
        };
        // onSuccess or onFailure above runs once the resolveKey future completes.
        FutureCallbacks.addCallback(NetworkTaskProvider.getTaskManager().resolveKey(), initCallback);
    }

    public static String getFilesDirPath() {
        return PfCommons.getAppContext().getFilesDir().getAbsolutePath();
    }

    public static String getCacheDirPath() {
        return PfCommons.getAppContext().getCacheDir().getAbsolutePath();
    }

    /**
     * Duplicates are ignored, so a listener is called at most once per notifyListeners call.
     */
    public synchronized void addListener(NetworkListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(NetworkListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Listeners run while this monitor is held. Iteration is over a copy, so an onChanged that
     * adds or removes a listener does not disturb it.
     */
    public synchronized void notifyListeners() {
        for (NetworkListener listener : new ArrayList<>(listeners)) {
            listener.onChanged();
        }
    }

    /**
     * Guarded by the static LOCK rather than this instance's monitor, so it does not wait on
     * listener calls; the first caller creates the state bound to this manager.
     */
    public NewBadgeState getNewBadgeState() {
        synchronized (LOCK) {
            if (newBadgeState == null) {
                newBadgeState = new NewBadgeState(this);
            }
            return newBadgeState;
        }
    }
}
