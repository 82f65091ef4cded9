/*
 * Declares an empty final class with no fields or methods.
 */
package com.torletro.beautycircle.controller.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BcLib;
import com.torletro.beautycircle.model.NotificationNew;
import com.torletro.beautycircle.model.network.FeatureFlags;
import com.torletro.beautycircle.model.network.Key;
import com.torletro.beautycircle.model.network.NotificationApi;
import com.torletro.beautycircle.utility.AccountManager;
import app.ui.ToastHelper;
import com.torletro.you.chat.ChatManager;
import com.google.common.collect.ImmutableList;
import com.renvivel.model.network.account.UserInfo;
import app.permission.PermissionHelper2;
import com.pf.common.android.DeviceUtils;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import app.appinfo.PfCommons;
import app.resources.AppPreferences;
import app.resources.DimenIds;
import app.resources.LayoutRes2;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.util.FileUtils2;
import app.util.LocaleUtils2;
import app.util.ResourceUtils;
import io.reactivex.functions.Consumer;
import metrics.analytics.UmaIdHelper;
import permissions.PermissionRequest;
import push.ExternalPushHandler;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import w.PreferenceView;

public class SystemInfoActivity extends BaseActivity {
    /**
     * Each map is created as a LinkedHashMap in loadInfo, so the order of the put calls there is
     * the order the rows appear on screen.
     */
    public Map<String, String> userInfoMap;
    public Map<String, String> deviceInfoMap;
    public Map<String, String> serverInfoMap;
    public Map<String, String> adInfoMap;
    /**
     * Section containers found by id in init; they stay null until init runs, and addAllItems and
     * the notification callback need them set.
     */
    public LinearLayout userInfoLayout;
    public LinearLayout deviceInfoLayout;
    public LinearLayout serverInfoLayout;
    public LinearLayout adInfoLayout;
    /**
     * Set in init before addAllItems, because addInfoItem calls inflate on it.
     */
    public LayoutInflater inflater;
    /**
     * Filled by readSerialAndInit before init. When init is reached through reloadInfo it is never
     * assigned, so the "Build.SERIAL" entry gets a null value.
     */
    public String serialNumber;

    /**
     * Shared by every row that addInfoItem builds. Views that are not PreferenceView, or that have
     * a null value, are ignored.
     */
    public final View.OnClickListener copyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof PreferenceView) {
                PreferenceView preferenceView = (PreferenceView) v;
                CharSequence sequence = preferenceView.getValue();
                if (sequence != null) {
                    ClipboardManager cm = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
                    if (cm != null) {
                        String content = sequence.toString();
                        // The clip gets a null label and plain text, and the toast echoes exactly
                        // what was copied.
                        cm.setPrimaryClip(ClipData.newPlainText(null, content));
                        ToastHelper.show(content);
                    }
                }
            }
        }
    };

    /**
     * Static and uses the application-wide context from PfCommons, so it can run without an
     * activity instance.
     */
    public static String getUiModeName() {
        UiModeManager uiModeManager = (UiModeManager) PfCommons.getContext().getSystemService(UI_MODE_SERVICE);
        if (uiModeManager == null) {
            return "UiModeManager is null";
        }

        switch (uiModeManager.getCurrentModeType()) {
            case Configuration.UI_MODE_TYPE_UNDEFINED:
                return "UNDEFINED";
            case Configuration.UI_MODE_TYPE_NORMAL:
                return "NORMAL";
            case Configuration.UI_MODE_TYPE_DESK:
                return "DESK";
            case Configuration.UI_MODE_TYPE_CAR:
                return "CAR";
            case Configuration.UI_MODE_TYPE_TELEVISION:
                return "TELEVISION";
            case Configuration.UI_MODE_TYPE_APPLIANCE:
                return "APPLIANCE";
            case Configuration.UI_MODE_TYPE_WATCH:
                return "WATCH";
            case Configuration.UI_MODE_TYPE_VR_HEADSET:
                return "VR_HEADSET";
            default:
                // unknown UI mode type, showing its value
                return String.format("0x%x", uiModeManager.getCurrentModeType());
        }
    }

    /**
     * Returns the largest EGL_MAX_PBUFFER_WIDTH found across all EGL configs of the default
     * display, or 0 when there are none. loadInfo shows it as a square, for example "4096 x 4096".
     */
    public static int getMaxEglValue() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] version = new int[2];
        egl.eglInitialize(display, version);

        int totalConfigCount[] = new int[1];
        // First pass with a null array only reports how many configs exist, so the array below can
        // be sized exactly.
        egl.eglGetConfigs(display, null, 0, totalConfigCount);

        EGLConfig configs[] = new EGLConfig[totalConfigCount[0]];
        // Second pass fills the array and writes the count again into the same slot.
        egl.eglGetConfigs(display, configs, totalConfigCount[0], totalConfigCount);

        int configAttrs []= new int[1];
        int maxSize = 0;
        for (int i = 0; i < totalConfigCount[0]; ++i) {
            egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_MAX_PBUFFER_WIDTH, configAttrs);
            if (maxSize < configAttrs[0]) {
                maxSize = configAttrs[0];
            }
        }
        // Releases the display that eglInitialize opened, since the method only reads attributes.
        egl.eglTerminate(display);
        return maxSize;
    }

    public static String getNightModeName() {
        UiModeManager uiModeManager = (UiModeManager) PfCommons.getContext().getSystemService(UI_MODE_SERVICE);
        if (uiModeManager == null) {
            return "UiModeManager is null";
        }

        switch (uiModeManager.getNightMode()) {
            case UiModeManager.MODE_NIGHT_AUTO:
                return "AUTO";
            case UiModeManager.MODE_NIGHT_NO:
                return "NO";
            case UiModeManager.MODE_NIGHT_YES:
                return "YES";
            default:
                // Same hex fallback as getUiModeName for night-mode values outside the three known
                // constants.
                return String.format("0x%x", uiModeManager.getNightMode());
        }
    }

    public View addInfoItem(String key, String value, LinearLayout parent) {
        View infoItem = inflater.inflate(LayoutRes2.bc_system_info_item, parent, false);
        // The added row is a PreferenceView built with the key on the left and the value on the
        // right, wired to copyClickListener so that tapping copies the value.
        parent.addView(
                new InfoItemBuilder(this)
                .setLeftText(key)
                .setRightText(value)
                .setOnClickListener2(copyClickListener)
                .build()
        );

        return infoItem;
    }

    /**
     * Section order here sets the on-screen fill order. Nothing is cleared first, so each call
     * appends a full new set of rows.
     */
    public void addAllItems() {
        for (Map.Entry<String, String> entry : deviceInfoMap.entrySet()) {
            addInfoItem(entry.getKey(), entry.getValue(), deviceInfoLayout);
        }

        for (Map.Entry<String, String> entry : serverInfoMap.entrySet()) {
            addInfoItem(entry.getKey(), entry.getValue(), serverInfoLayout);
        }

        for (Map.Entry<String, String> entry : userInfoMap.entrySet()) {
            addInfoItem(entry.getKey(), entry.getValue(), userInfoLayout);
        }
        for (Map.Entry<String, String> entry : adInfoMap.entrySet()) {
            addInfoItem(entry.getKey(), entry.getValue(), adInfoLayout);
        }

        // Started only after the static rows exist, so the asynchronous counts land below the user
        // rows already added.
        loadNotifications();
    }

    /**
     * Recreates all four maps on each call, replacing earlier contents. The activity is passed in
     * to read the window metrics, the resources and the launch intent.
     */
    public void loadInfo(final Activity context) {
        userInfoMap = new LinkedHashMap();
        deviceInfoMap = new LinkedHashMap();
        serverInfoMap = new LinkedHashMap();
        adInfoMap = new LinkedHashMap<>();

        String token = AccountManager.getAccountToken();
        UserInfo info = AccountManager.getUserInfo();
        String loginSource = String.valueOf(AccountManager.getAccountSource());

        // When logged out, only "Login" = "logout" is recorded. Each nullable field shows "[null]"
        // instead of throwing.
        if (info != null) {
            userInfoMap.put("Login", String.format(Locale.US, "%d", info.id));
            userInfoMap.put("Name", String.format(Locale.US, "%s", info.displayName != null ? info.displayName : "[null]"));
            userInfoMap.put("Region", String.format(Locale.US, "%s", info.region != null ? info.region : "[null]"));
            userInfoMap.put("Source", String.format(Locale.US, "%s", loginSource));
            userInfoMap.put("Avatar Url", String.format(Locale.US, "%s", info.avatarUrl != null ? info.avatarUrl.toString() : "[null]"));
            userInfoMap.put("Gender", String.format(Locale.US, "%s", info.gender != null ? info.gender : "[null]"));
            userInfoMap.put("Follower Count", String.format(Locale.US, "%s", info.followerCount != null ? info.followerCount.toString() : "[null]"));
            userInfoMap.put("Following Count", String.format(Locale.US, "%s", info.followingCount != null ? info.followingCount.toString() : "[null]"));
            userInfoMap.put("Email", String.format(Locale.US, "%s", info.email != null ? info.email : "[null]"));
            // The four subscription rows appear only when subscribeMail is present; each one is
            // itself null-checked.
            if (info.subscribeMail != null) {
                userInfoMap.put("Email-isValid", String.format(Locale.US, "%s", info.subscribeMail.isValid != null ? info.subscribeMail.isValid.toString() : "[null]"));
                userInfoMap.put("Email-isEmailVerified", String.format(Locale.US, "%s", info.subscribeMail.isEmailVerified != null ? info.subscribeMail.isEmailVerified.toString() : "[null]"));
                userInfoMap.put("Email-isPromote", String.format(Locale.US, "%s", info.subscribeMail.isPromote != null ? info.subscribeMail.isPromote.toString() : "[null]"));
                userInfoMap.put("Email-isNewsLetter", String.format(Locale.US, "%s", info.subscribeMail.isNewsLetter != null ? info.subscribeMail.isNewsLetter.toString() : "[null]"));
            }
        } else {
            userInfoMap.put("Login", "logout");
        }

        deviceInfoMap.put("UMA ID", String.format(Locale.US, "%s", UmaIdHelper.getUmaId(PfCommons.getContext())));
        deviceInfoMap.put("Apns Token", String.format(Locale.US, "%s", ExternalPushHandler.getToken()));
        deviceInfoMap.put("Android", String.format(Locale.US, "%s (SDK %d)", Build.VERSION.RELEASE,  Build.VERSION.SDK_INT));
        deviceInfoMap.put("Model", String.format(Locale.US, "%s", Build.MODEL));
        deviceInfoMap.put("Vendor", String.format(Locale.US, "%s", Build.MANUFACTURER));
        deviceInfoMap.put("Product", String.format(Locale.US, "%s", Build.PRODUCT));
        deviceInfoMap.put("CPU", String.format(Locale.US, "%s", Build.CPU_ABI));
        // Each ABI array is shown in list form, for example "[armeabi-v7a, armeabi]", and an empty
        // array shows "[]".
        deviceInfoMap.put("32bit Support", Arrays.asList(Build.SUPPORTED_32_BIT_ABIS).toString());
        deviceInfoMap.put("64bit Support", Arrays.asList(Build.SUPPORTED_64_BIT_ABIS).toString());
        int maxOpenGL = getMaxEglValue();
        deviceInfoMap.put("OpenGL", String.format(Locale.US, "%d x %d", maxOpenGL, maxOpenGL));
        Integer memSize = DeviceUtils.getTotalRam();
        // Divides by 1024 before labelling the value as MB, so 4,194,304 becomes "4,096 MB". A
        // null result shows "0 MB".
        deviceInfoMap.put("TotalRAM", String.format(Locale.US, "%,d MB", memSize != null ? (memSize / 1024) : 0));
        // Dividing by 1073741824 (2^30) turns bytes into GiB, shown as available/total with two
        // decimals; 12884901888 available bytes prints as "12.00".
        deviceInfoMap.put("SD Storage", String.format(Locale.US, "%.2f", FileUtils2.getSdAvailableBytes() / 1073741824.0) + "/" + String.format(Locale.US, "%.2f", FileUtils2.getSdTotalBytes() / 1073741824.0) );
        deviceInfoMap.put("External Storage", String.format(Locale.US, "%.2f", FileUtils2.getExternalAvailableBytes() / 1073741824.0) + "/" + String.format(Locale.US, "%.2f", FileUtils2.getExternalTotalBytes() / 1073741824.0));
        deviceInfoMap.put("Internal Storage", String.format(Locale.US, "%.2f", FileUtils2.getInternalAvailableBytes() / 1073741824.0) + "/" + String.format(Locale.US, "%.2f", FileUtils2.getInternalTotalBytes() / 1073741824.0));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Written height first, then width, so a 1080-wide, 2340-tall display prints "2340x1080".
        deviceInfoMap.put("ScreenRes", String.format(Locale.US, "%dx%d", displayMetrics.heightPixels, displayMetrics.widthPixels));
        float density = context.getResources().getDisplayMetrics().density;
        deviceInfoMap.put("ScreenDensity", String.format(Locale.US, "%.2f", density));
        deviceInfoMap.put("ScreenDpi", String.format(Locale.US, "%s", ResourceUtils.getScreenDpi(context)));
        // Pixel width converted to dp and truncated by the int cast: 1080 px at density 2.75 is
        // 392.7, which prints "w392dp".
        deviceInfoMap.put("LogicalWidth", String.format(Locale.US, "w%ddp", (int) (displayMetrics.widthPixels / density)));
        // Converts the pixel size of the f360dp dimension back to dp using the current density,
        // showing the width the resources actually resolve to; 1080 px at density 3.0 gives
        // "w360dp".
        deviceInfoMap.put("UsingWidth", String.format(Locale.US, "w%ddp", (int) (ResourceUtils.getDimensionPixels(DimenIds.f360dp) / density)));
        deviceInfoMap.put("SystemCountry", String.format(Locale.US, "%s", Locale.getDefault().getCountry()));
        deviceInfoMap.put("Play Service", String.format(Locale.US, "%s", PackageUtils.getPlayServiceVersion()));
        deviceInfoMap.put("Play Store Installed", Boolean.toString(PackageUtils.isPackageInstalled(PfCommons.getContext(), "com.android.vending")));
        deviceInfoMap.put("WebView Version", String.format(Locale.US, "%s", PackageUtils.getWebViewVersion()));
        deviceInfoMap.put("UI Mode", String.format(Locale.US, "%s", getUiModeName()));
        deviceInfoMap.put("Night Mode", String.format(Locale.US, "%s", getNightModeName()));
        deviceInfoMap.put("Build.DISPLAY", Build.DISPLAY);
        deviceInfoMap.put("Build.PRODUCT", Build.PRODUCT);
        deviceInfoMap.put("Build.DEVICE", Build.DEVICE);
        deviceInfoMap.put("Build.SERIAL", serialNumber);

        Intent bcActivityIntent = context.getIntent();

        {
            // -1 is the default for a missing extra, and only values of 0 or more are shown.
            float benchmarkCpuFps = -1;
            if (bcActivityIntent != null)
                benchmarkCpuFps = bcActivityIntent.getFloatExtra("benchmarkCpuFps", -1);
            if (benchmarkCpuFps >= 0)
                deviceInfoMap.put("Device Benchmark CPU FPS", String.valueOf(benchmarkCpuFps));
        }

        {
            // -2 marks a missing extra and hides the row, while -1 is shown as "UNKNOWN"; for
            // example, an extra of 2016 shows "2016".
            Integer year_class = -2;
            if (bcActivityIntent != null)
                year_class = bcActivityIntent.getIntExtra("deviceYearClass", -2);
            if (year_class != -2)
                deviceInfoMap.put("Device Year Class", year_class != -1 ? String.valueOf(year_class) : "UNKNOWN");
        }

        adInfoMap.put("ABTest TestId", String.format(Locale.US, "%s", "null"));
        adInfoMap.put("ABTest GroupId", String.format(Locale.US, "%s", "null"));
        // Preference values default to 0 when never stored, so a fresh install shows "0" for both
        // upgrade rows.
        Long times = AppPreferences.getInstance().getLong("UPGRADE_DIALOG_TIMES", 0L);
        adInfoMap.put("Upgrade Times", String.format(Locale.US, "%s", times));
        Long timestamp = AppPreferences.getInstance().getLong("UPGRADE_DIALOG_TIMESTAMP", 0L);
        adInfoMap.put("Upgrade Timestamp", String.format(Locale.US, "%s", timestamp));
        // A missing init response gives a single "Init.misc" = "null" row instead of the ad rows.
        if (FeatureFlags.response == null) {
            adInfoMap.put("Init.misc", "null");
        } else {
            // Only non-null ad configs are put into tmp, in waterfall-then-notification order, and
            // each one becomes "adOffset, adLimit", for example "3, 10".
            Map<String, Key.Init.Response.FbAd> tmp = new LinkedHashMap();
            if (FeatureFlags.response.misc.fbAd != null) {
                tmp.put("Waterfall FbAd", FeatureFlags.response.misc.fbAd);
            }
            if (FeatureFlags.response.misc.fbAd_01 != null) {
                tmp.put("Notification FbAd", FeatureFlags.response.misc.fbAd_01);
            }
            for (Map.Entry<String, Key.Init.Response.FbAd> entry : tmp.entrySet()) {
                if (entry.getValue() == null) {
                    adInfoMap.put(entry.getKey(), "null");
                } else {
                    adInfoMap.put(entry.getKey(), String.format(Locale.US, "%d, %d", entry.getValue().adOffset, entry.getValue().adLimit));
                }
            }
        }

        serverInfoMap.put("ServerType", String.format(Locale.US, "%s", BcLib.serverMode));
        serverInfoMap.put("ServerUrl", String.format(Locale.US, "%s", FeatureFlags.getServerUrl()));
        serverInfoMap.put("Token", String.format(Locale.US, "%s", (token != null ? token : "[null]")));
        // Directory sizes are divided by 1048576 (2^20) and shown in MB with two decimals, so
        // 5242880 bytes reads "5.00MB".
        String cache = String.format(Locale.US, "%.2fMB", FileUtils2.getDirectorySize(PfCommons.getContext().getCacheDir()) / 1048576.0d);
        serverInfoMap.put("Internal Cache", String.format(Locale.US, "%s", cache));

        // Measures the "image_manager_disk_cache" subfolder inside the app cache directory, which
        // is the folder this screen labels as the Glide cache.
        cache = String.format(Locale.US, "%.2fMB", FileUtils2.getDirectorySize(new File(PfCommons.getContext().getCacheDir(), "image_manager_disk_cache"))/ 1048576.0d);
        serverInfoMap.put("Glide Cache", String.format(Locale.US, "%s", cache));

        cache = String.format(Locale.US, "%.2fMB", FileUtils2.getDirectorySize(WebViewerActivity.getWebCacheDir(PfCommons.getContext())) / 1048576.0d);
        serverInfoMap.put("Web Cache", String.format(Locale.US, "%s", cache));

        cache = String.format(Locale.US, "%.2fMB", FileUtils2.getDirectorySize(PfCommons.getContext().getExternalCacheDir()) / 1048576.0d);
        serverInfoMap.put("External Cache", String.format(Locale.US, "%s", cache));
    }

    /**
     * Runs the request through PromisedTask, and the chained result task adds three count rows to
     * userInfoLayout. Nothing is added when the user is logged out, has an empty token, or the
     * request throws, because doWork returns null in all of those cases.
     */
    public final void loadNotifications() {
        new PromisedTask<Void, Void, NotificationNew>() {
            @Override
            public NotificationNew doWork(Void param) {
                String token = AccountManager.getAccountToken();
                UserInfo info = AccountManager.getUserInfo();
                if (TextUtils.isEmpty(token) || info == null) {
                    return null;
                }
                try {
                    // Exceptions are logged and swallowed, so a network failure only means the
                    // notification rows never appear.
                    return NotificationApi.checkNew(info.id, true, false, false).get2();
                } catch (Exception e) {
                    Log.errorThrowable("SystemInfoActivity", "insertNotifyItems", e);
                }
                return null;
            }
        }.execute2(null)
        .chainTo(new PromisedTask.ResultTask<NotificationNew>() {
            @Override
            public void onResult(NotificationNew result) {
                if (result == null) return;

                Map<String, String> notifyMap = new LinkedHashMap<>();
                int notifyChatCount = 0;
                // Chat count stays 0 when chat is disabled, so the row is always present but reads
                // "0".
                if (FeatureFlags.isChatEnabled()) {
                    notifyChatCount = ChatManager.getInstance().getNotifyCount();
                }

                notifyMap.put("People Notify Count", Long.toString(result.countFriend));
                notifyMap.put("You Notify Count", Long.toString(result.countYou));
                notifyMap.put("Chat Notify Count", Integer.toString(notifyChatCount));

                for (Map.Entry<String, String> entry : notifyMap.entrySet()) {
                    addInfoItem(entry.getKey(), entry.getValue(), userInfoLayout);
                }
            }
        });
    }

    /**
     * On P and later with the permission granted, Build.getSerial() is used; in every other case
     * the static Build.SERIAL field is read. init always follows.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public final void readSerialAndInit() {
        serialNumber = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && hasPhoneStatePermission()) ? Build.getSerial() : Build.SERIAL;
        init();
    }

    /**
     * Below P, or when the permission is already held, it goes straight to readSerialAndInit.
     * Otherwise the screen stays empty until the permission request calls back.
     */
    @SuppressLint("CheckResult")
    public final void checkPermissionThenLoad() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!hasPhoneStatePermission()) {
                // request READ_PHONE_STATE for API level 28 and above
                PermissionRequest request = PermissionHelper2.buildPermissionDialog(this, StringResources.bc_developer_permission_storage_fail)
                        .permissions(ImmutableList.of("android.permission.READ_PHONE_STATE"))
                        .build();
                // A grant routes to readSerialAndInit, while an error emitted by the observable
                // routes to reloadInfo, which builds the screen without reading the serial.
                request.ensureObservable().subscribe(new PermissionRequest.LimitedDeniedCallback(request, 1) {
                    @Override
                    public void onGranted() {
                        onPermissionGranted(SystemInfoActivity.this);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        onPermissionDenied(SystemInfoActivity.this);
                    }
                });
            } else {
                readSerialAndInit();
            }
        } else {
            readSerialAndInit();
        }
    }

    /**
     * Static entry points that take the activity explicitly and forward to the matching instance
     * method.
     */
    public static void onPermissionGranted(SystemInfoActivity activity) {
        activity.readSerialAndInit();
    }

    public static void onPermissionDenied(SystemInfoActivity activity) {
        activity.reloadInfo();
    }

    public final boolean hasPhoneStatePermission() {
        return PermissionRequest.hasAllPermissions(this, "android.permission.READ_PHONE_STATE");
    }

    /**
     * Calls init without touching serialNumber, so the serial entry keeps whatever value it
     * already had.
     */
    public final void reloadInfo() {
        init();
    }

    /**
     * Order matters: loadInfo fills the maps, the layouts and the inflater are resolved next, and
     * only then can addAllItems inflate rows. Each call appends rows without clearing existing
     * ones.
     */
    public final void init() {
        loadInfo(this);

        deviceInfoLayout = (LinearLayout) findViewById(ViewIds.list_device_info);
        serverInfoLayout = (LinearLayout) findViewById(ViewIds.list_server_info);
        userInfoLayout = (LinearLayout) findViewById(ViewIds.list_user_info);
        adInfoLayout = (LinearLayout) findViewById(ViewIds.list_ad_info);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        addAllItems();


        initTopBar(getString(StringResources.bc_developer_system_info));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turned off before setContentView; the title bar is set up later by init through
        // initTopBar.
        this.enableAutoSetup = false;
        setContentView(LayoutRes2.bc_activity_system_info);
        checkPermissionThenLoad();
    }

    /**
     * Adds nothing to PreferenceViewBuilder. addInfoItem creates one per row with this activity as
     * its context.
     */
    public static class InfoItemBuilder extends PreferenceView.PreferenceViewBuilder {

        public InfoItemBuilder(Context context) {
            super(context);
        }
    }
}
