/*
 * Keeps library-wide state in static fields and in AppPreferences, and hands out a lazily created
 * singleton that carries per-instance hooks. The server mode is held in two places: serverMode in
 * memory, read by getServerModeValue and getCurrentServerDomain, and a saved copy under
 * SERVER_MODE_DATA_ID. changeServer sets the memory value, setServerModeAsync copies it into
 * preferences, and switchServerAndRefresh then clears account data and shows a toast. Sign-out,
 * the token check and session updates run on background tasks or schedulers. Most other members
 * read or write single preference keys, and a default is returned when a key is absent.
 */
package com.torletro.beautycircle;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.beautycircle.controller.activity.MainActivity;
import com.torletro.beautycircle.controller.activity.PfSearchActivity;
import com.torletro.beautycircle.controller.fragment.PfPageSearchFragment;
import com.torletro.beautycircle.controller.fragment.DiscoverFragment;
import com.torletro.beautycircle.controller.fragment.DebugPanelFragment;
import com.torletro.beautycircle.controller.fragment.PfPageNotificationsFragment;
import com.torletro.beautycircle.controller.fragment.ShopCameraFragment;
import com.torletro.beautycircle.controller.fragment.BasePagingFragment;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.model.network.FeatureFlags;
import com.torletro.beautycircle.service.CloudAlbumService;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.ApiInitializer;
import com.torletro.beautycircle.utility.BipaDialogHelper;
import com.torletro.beautycircle.utility.ToastHelper;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.NetworkUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

import bce.Bce;

import app.util.ResourceUtils;
import app.util.StringUtils2;

import app.resources.AppPreferences;
import app.resources.StringResources;

import app.db.AppContext;

import io.reactivex.functions.Action;

import io.reactivex.schedulers.Schedulers;

import w.dialogs.AlertDialog;

import io.reactivex.Completable;
import io.reactivex.Single;

// Starting point of BeautyCircle lib. This initializes a BcLib instance and keeps lib-wide state
// and shared resources by using static variables.
public class BcLib {
    private static final String TAG = "BcLib";

    /**
     * Read by getSavedServerMode: its first call runs clearServerState and sets this false, so
     * later calls skip that step.
     */
    public static boolean needsServerInit = true;

    /**
     * Features that can be enabled/disabled
     */
    public @interface Feature {
    }

    /**
     * Starting value of serverMode and the fallback when no mode has been saved;
     * clearTestEnvironment also resets the saved mode to it.
     */
    public static String defaultServerMode = "PRODUCTION";
    /**
     * In-memory mode, changed by setServerMode; setServerModeAsync copies it to preferences, so
     * until that task runs it can differ from getSavedServerMode.
     */
    public static String serverMode = defaultServerMode;
    /**
     * Returns the in-memory mode string itself, the same value as getServerModeValue.
     */
    public static String getCurrentServerDomain() {
        return getServerModeValue();
    }

    /**
     * Handed out by getMainActivityClass; setMainActivityClass replaces it for every caller in the
     * process.
     */
    public static Class mainActivityClass = MainActivity.class;

    /**
     * Lock for creation in getInstance, so two threads that both find no instance still build only
     * one.
     */
    public static final Object instanceLock = new Object();
    /**
     * Assigned at the start of initialize, before the rest of setup has run; instanceReady shows
     * whether setup has finished.
     */
    public static volatile BcLib instance;
    /**
     * Set true only as the last step of initialize.
     */
    private static volatile boolean instanceReady;

    public ActivityHandler getActivityHandler() {
        return activityHandler;
    }

    public interface ActivityHandler {
        boolean isActive();
        void onActivityReady(Activity activity);
        void onServerSwitched(Runnable onChanged);
        void destroy();
    }
    public ActivityHandler activityHandler = null;

    public interface LinkGate {
        boolean shouldOpenExternally();
    }
    /**
     * While this is null, handleDeepLink returns false for every link.
     */
    public LinkGate linkGate = null;

    public final CloudAlbumService.AlbumServiceState albumService = new CloudAlbumService.AlbumServiceState();

    public CloudAlbumService.AlbumServiceState getAlbumService() {
        return albumService;
    }

    /**
     * Shared by all instances; enabling the same feature twice leaves a single entry.
     */
    public static final HashSet<Integer> enabledFeatures = new HashSet<>();

    public static String versionName;

    /**
     * Returned by getRetryLimit; it is public and mutable, so a change made anywhere applies to
     * every caller.
     */
    public static int retryLimit = 3;

    /**
     * Keeps the latest save task so a new call can cancel one that is still pending before it
     * starts another.
     */
    public static PromisedTask<?, ?, Boolean> pendingServerSwitch = null;
    public static PromisedTask<?, ?, Boolean> setServerModeAsync() {
        if (pendingServerSwitch != null) {
            pendingServerSwitch.cancelTask(true);
            pendingServerSwitch = null;
        }
        pendingServerSwitch = new PromisedTask<Void, Void, Boolean>() {
            @Override
            public Boolean doWork(Void input) {
                boolean success;
                try {
                    // Saves whatever setServerMode last put in memory, e.g. after setServerMode(m)
                    // the stored value becomes m; any exception is logged and the task yields
                    // false instead of failing.
                    String currServerMode = getServerModeValue();
                    AppPreferences.getInstance().setString(SERVER_MODE_DATA_ID, currServerMode);
                    success = true;
                } catch (Exception e) {
                    Log.errorThrowable(TAG, "setServerMode", e);
                    success = false;
                }
                return success;
            }
        }.execute2(null);
        return pendingServerSwitch;
    }

    public static boolean hasUnsafeChars(String userInput) {
        // Detect unsafe characters (<, >, ', ", /, |) and string layout (%)
        Pattern compile = Pattern.compile("[<>'\"/\\|%]");
        // find matches anywhere in the input, so one such character is enough: "a/b" returns true,
        // while "abc" returns false.
        return compile.matcher(userInput).find();
    }

    public static int getRetryLimit() {
        return retryLimit;
    }

    /**
     * Enables the given features.
     *
     * @param features features to enable
     */
    public static void enableFeatures(@Feature int... features) {
        for (@Feature int feature : features) {
            enabledFeatures.add(feature);
        }
    }

    private static final String APP_COUNTRY_CODE_ID = "PREF_APP_COUNTRY_CODE";

    public static String getAppCountryCode() {
        return AppPreferences.getInstance().getString(APP_COUNTRY_CODE_ID, "");
    }

    /**
     * Blank input is ignored. Only a changed code is stored: if the old and new codes are both
     * "US", the method logs and stops; with a new code of "JP", it saves and reruns flag init if
     * the flags were initialized.
     */
    public static void setAppCountryCode(String appCountryCode) {
        if (!TextUtils.isEmpty(appCountryCode)) {
            String oldCountryCode = getAppCountryCode();
            Log.info(TAG, "setAppCountryCode: " + appCountryCode + ", old: " + oldCountryCode);
            if (!oldCountryCode.equals(appCountryCode)) {

                AppPreferences.getInstance().setString(APP_COUNTRY_CODE_ID, appCountryCode);

                // Country code is used during BCM init, so these settings will not take effect until BCM is re-inited
                if (FeatureFlags.isInitialized()) {
                    Log.info(TAG, "re-init BCM");
                    FeatureFlags.initTask(true);
                } else {
                    Log.info(TAG, "BCM did not init, skip re-init");
                }
            }
        }
    }

    private static final String TEST_ENVIRONMENT_DOMAIN_ID = "PREF_KEY_TEST_ENVIRONMENT_DOMAIN";

    public static String getTestEnvironmentDomain() {
        return AppPreferences.getInstance().getString(TEST_ENVIRONMENT_DOMAIN_ID, "");
    }

    /**
     * Null or empty input leaves the saved domain as it was; clearTestEnvironment is the way to
     * remove it.
     */
    public static void setTestEnvironmentDomain(@Nullable String testDomain) {
        if (!TextUtils.isEmpty(testDomain)) {
            AppPreferences.getInstance().setString(TEST_ENVIRONMENT_DOMAIN_ID, testDomain);
        }
    }

    private static final String SERVER_MODE_DATA_ID = "BC_Server_Mode";

    /** Leaves a test environment: its domain is forgotten and a saved TEST_ENV mode goes back to the default. */
    public static void clearTestEnvironment() {
        AppPreferences.getInstance().edit().remove(TEST_ENVIRONMENT_DOMAIN_ID).apply();
        // Only the saved mode is reset; the in-memory serverMode is not touched here.
        if ("TEST_ENV".equals(AppPreferences.getInstance().getString(SERVER_MODE_DATA_ID, defaultServerMode))) {
            saveServerMode(defaultServerMode);
        }
    }

    public static String getSavedServerMode() {
        if (needsServerInit) {
            clearServerState();
            needsServerInit = false;
        }
        // Returns defaultServerMode when nothing has been saved.
        return AppPreferences.getInstance().getString(SERVER_MODE_DATA_ID, defaultServerMode);
    }

    /**
     * Writes preferences only; the in-memory serverMode stays as it was.
     */
    public static void saveServerMode(String newServerMode) {
        AppPreferences.getInstance().setString(SERVER_MODE_DATA_ID, newServerMode);
    }

    public static String getServerModeValue() {
        return serverMode;
    }

    /**
     * Memory only; nothing is saved until setServerModeAsync runs.
     */
    public static void setServerMode(String newServerMode) {
        serverMode = newServerMode;
    }

    public static void clearPreferences() {
        // Clears the whole preference store, including server mode, country code, counters and
        // first-run flags, so each getter here falls back to its default.
        AppPreferences.getInstance().edit().clear().apply();
    }

    public static void clearServerState() {
    }

    private static final String SHOP_DEBUG_FLAG_ID = "PREF_KEY_SHOP_DEBUG_PANEL";

    public static boolean isShopDebugPanelEnabled() {
        return AppPreferences.getInstance().getBoolean(SHOP_DEBUG_FLAG_ID, false);
    }

    private static final String ADMOB_MEDIATION_SOURCE_KEY = "PREF_KEY_ADMOB_MEDIATION_SOURCE";

    public static String getAdMobMediationSource() {
        return AppPreferences.getInstance().getString(ADMOB_MEDIATION_SOURCE_KEY, "Auto");
    }

    // Initialization
    public final void initialize() {
        Log.info(TAG, "initBcLib Start");
        // Init preference
        AppPreferences.getInstance();
        // Published before the remaining setup, so a getInstance call made during setup finds an
        // instance and does not start a second initialize.
        BcLib.instance = this;

        app.resources.AppInitializer.init();

        initStorage();

        // Runs on the computation scheduler, and initialize does not wait for it; onErrorComplete
        // drops any failure, so it never reaches the caller.
        Completable.fromAction(new Action() {
            @Override
            public void run() {
                Bce.init();
                // The account token is fetched only when the package is not restricted.
                if (!PackageUtils.isRestricted()) {
                    AccountManager.getAccountToken();
                }
            }
        }).onErrorComplete().subscribeOn(Schedulers.computation()).subscribe();

        BipaDialogHelper.INSTANCE.showBipaDialog();

        // Set last, so getInstance treats the instance as ready only after each step above has
        // run; the background work started above may still be in progress.
        instanceReady = true;
        Log.info(TAG, "initBcLib Done");
    }

    public static void initStorage() {
        ApiInitializer.ensureInitialized();
    }

    /** The user's answer to the community's data consent (asked on the home screen); false until accepted. */
    public volatile boolean consentAccepted;

    public void setConsentAccepted(boolean accepted) {
        consentAccepted = accepted;
    }

    /**
     * Once the instance is ready, this returns it without locking. Otherwise it takes the lock and
     * creates an instance only if none exists. An instance that exists but is not yet ready is
     * returned as it is.
     */
    public static BcLib getInstance() {
        if (instance == null || !instanceReady) {
            synchronized (instanceLock) {
                if (instance == null) {
                    new BcLib().initialize();
                }
            }
        }

        return instance;
    }

    public static Class getSearchActivityClass() {
        return PfSearchActivity.class;
    }

    public static String getShortVersionName() {
        try {
            // The full name is also stored in versionName for getVersionName; this is the only
            // assignment to it in this class.
            versionName = Globals.getContext().getPackageManager().getPackageInfo(Globals.getContext().getPackageName(), 0)
                    .versionName;
            // With a limit of 4 pieces, "1.2.3.4.5" splits into 1, 2, 3 and "4.5" and gives
            // "1.2.3". "1.2" has only two pieces and gives an empty string.
            String[] decom = versionName.split("\\.", 4);
            return (decom.length >= 3) ? String.format("%s.%s.%s", decom[0], decom[1], decom[2]) : "";
        } catch (PackageManager.NameNotFoundException e) {
            Log.debugArgs("Could not get versionName name: " + e);
            return "";
        }
    }

    public static String getVersionName() {
        return versionName;
    }

    public static PromisedTask<?, ?, Void> signOutAsync() {
        // The local flag is cleared before the server call, so the app counts as signed out even
        // if that call fails.
        NetworkUser.setSignedIn(false);
        return NetworkUser.signOut(AccountManager.getAccountToken())
                .setNext(new PromisedTask<Void, Void, Void>() {
                    @Override
                    public Void doWork(Void input) {
                        try {
                            AccountManager.clearAccount(
                                    true, false, BcLib.getSavedServerMode()).get();
                        } catch (Exception e) {
                            Log.warnThrowable(TAG, "signOut doInBackground", e);
                        }
                        return null;
                    }

                    @Override
                    public void onErrorCode(int errorCode) {
                        try {
                            AccountManager.clearAccount(
                                    true, false, BcLib.getSavedServerMode()).get();
                        } catch (Exception e) {
                            Log.warnThrowable(TAG, "signOut onError", e);
                        }
                    }
                });
    }

    public boolean handleDeepLink(@NonNull Activity activity, @Nullable String deepLink) {
        // Returns true only when the link is non-empty, a gate is set and the gate declines
        // external opening; in every other case it returns false and opens nothing.
        if (!TextUtils.isEmpty(deepLink) && linkGate != null && !linkGate.shouldOpenExternally()) {
            Intents.openUri(activity, Uri.parse(deepLink));
            return true;
        }
        return false;
    }

    public void setLinkGate(@NonNull LinkGate linkGate) {
        this.linkGate = linkGate;
    }

    public void updateAccountSession(final boolean isAdmin) {
        // Fire-and-forget on the io scheduler; onErrorComplete drops any failure, and the caller
        // gets no result.
        Completable.fromAction(new Action() {
            @Override
            public void run() {
                AccountManager.updateSession(isAdmin);
            }
        })
        .subscribeOn(Schedulers.io())
        .onErrorComplete().subscribe();
    }

    public static void changeServer(String newServerMode, final Runnable onServerSwitched) {
        // The memory value is set first because setServerModeAsync saves whatever is in memory.
        // The callback runs in onResult without checking the Boolean, so it runs for either
        // result.
        setServerMode(newServerMode);
        switchServerAndRefresh()
                .chainTo(new PromisedTask.ResultTask<Boolean>() {
                     @Override
                     public void onResult(Boolean result) {
                         if (onServerSwitched != null) {
                            onServerSwitched.run();
                         }
                     }
                });
    }

    public static void showServerPicker(Activity activity, final Runnable onServerSwitched) {
        final List<String> servers = FeatureFlags.ServerModeList.modes;
        // indexOf gives -1 when the saved mode is not in the list; every choice then differs from
        // -1, so picking any entry switches the server.
        final int currentServerModeIndex = servers.indexOf(getSavedServerMode());
        new AlertDialog.StyledBuilder(activity)
                .setRadioGroup(servers, currentServerModeIndex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking the mode that is already current only closes the dialog.
                        if (which != currentServerModeIndex) {
                            changeServer(servers.get(which), onServerSwitched);
                        }
                        dialog.dismiss();
                    }
                })
                .setTitle("Change BeautyCircle Server")
                .show10();
    }

    public static PromisedTask<?, ?, Boolean> switchServerAndRefresh() {
        return setServerModeAsync().setNext(new PromisedTask<Boolean, Void, Boolean>() {
            @Override
            public Boolean doWork(Boolean isSaved) {
                // The account is cleared only after a successful save, using the saved mode, which
                // now matches the new one.
                if (Boolean.TRUE.equals(isSaved)) {
                    try {
                        AccountManager.clearAccount(
                                false, true, BcLib.getSavedServerMode()).get();
                    } catch (Exception e) {
                        Log.warnThrowable(TAG, "", e);
                    }
                }

                // This step and the toast run whatever isSaved is; only the account clearing
                // depends on a successful save.
                AppContext.getInstance().setValue("");
                // Both messages are formatted with the in-memory mode, so a failed save still
                // reports the mode that was requested.
                String msg = Boolean.TRUE.equals(isSaved) ?
                        String.format(Locale.US, ResourceUtils.getString(StringResources.bc_user_profile_change_webserver_success), BcLib.getCurrentServerDomain()) :
                        String.format(Locale.US, ResourceUtils.getString(StringResources.bc_user_profile_change_webserver_fail), BcLib.getCurrentServerDomain());
                ToastHelper.showText(msg);

                return isSaved;
            }
        });
    }

    public static boolean hasBCMessage() {
        return AppPreferences.getInstance().getBoolean(BC_MESSAGE_ID, false);
    }

    public static void setHasBCMessage(boolean hasBCMessage) {
        AppPreferences.getInstance().setBoolean(BC_MESSAGE_ID, hasBCMessage);
    }

    public Single<Boolean> isSignedInAsync() {
        // Nothing runs until subscription; AccountManager.isSignedIn is then called on the io
        // scheduler.
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AccountManager.isSignedIn();
            }
        }).subscribeOn(Schedulers.io());
    }

    public enum TokenStatus {
        NotExist,
        Valid,
        Invalid,
        NetworkDisconnected
    }

    public Single<TokenStatus> checkTokenStatus(final boolean loadProfile) {
        return Single.fromCallable(new Callable<TokenStatus>() {
            @Override
            public TokenStatus call() {
                String token = AccountManager.getAccountToken();
                // An empty token returns NotExist without any network call.
                if (StringUtils2.isEmpty(token)) {
                    return TokenStatus.NotExist;
                }
                try {
                    // Any failure of the query is swallowed; the outcome is read afterwards from
                    // connectivity and from the token.
                    NetworkUser.queryUserInfo(0L, 0L, token, loadProfile).get2();
                } catch (Throwable ignore) {}
                if (!NetworkUtils.isConnected()) {
                    return TokenStatus.NotExist;
                }
                // The token is read again after the query; if it is now empty the result is
                // Invalid, otherwise Valid.
                if (StringUtils2.isEmpty(AccountManager.getAccountToken())) {
                    return TokenStatus.Invalid;
                }
                return TokenStatus.Valid;
            }
        })
        .subscribeOn(Schedulers.io());
    }

    public static boolean isFeatureEnabled(@Feature int feature) {
        return enabledFeatures.contains(feature);
    }

    private static final String FIRST_TIME_ID = "IsFirstTime";

    public static void markFirstTimeDone() {
        // Stores false; because an unset key reads as true, a fresh install reports first time
        // until this runs.
        AppPreferences.getInstance().setBoolean(FIRST_TIME_ID, false);
    }

    public static boolean isFirstTime() {
        return AppPreferences.getInstance().getBoolean(FIRST_TIME_ID, true);
    }

    private static final String BC_MESSAGE_ID = "HasBCMessage";
    private static final String FIRST_POST_ID = "IsFirstPost";

    public static boolean isFirstPost() {
        // An unset key reads as true; setFirstPost stores the given value as it is.
        return AppPreferences.getInstance().getBoolean(FIRST_POST_ID, true);
    }

    public static void setFirstPost(boolean isFirstPost) {
        AppPreferences.getInstance().setBoolean(FIRST_POST_ID, isFirstPost);
    }

    private static final String FIRST_WALL_FALL_ID = "IsFirstWallFall";

    public static boolean isFirstWallFall() {
        // An unset key reads as true, as with the other first-run flags.
        return AppPreferences.getInstance().getBoolean(FIRST_WALL_FALL_ID, true);
    }

    public static void setFirstWallFall(boolean isFirstWallFall) {
        AppPreferences.getInstance().setBoolean(FIRST_WALL_FALL_ID, isFirstWallFall);
    }

    private static final String START_COUNT_ID = "NumOfLaunch";

    public static int getLaunchCount() {
        // An unset key reads as 1, not 0, so the count starts at one launch.
        return AppPreferences.getInstance().getInt(START_COUNT_ID, 1);
    }

    public static void setLaunchCount(int startCount) {
        AppPreferences.getInstance().setInt(START_COUNT_ID, startCount);
    }

    private static final String TRY_LOOK_COUNT_ID = "NumOfTryLook";

    public static long getTryLookCount() {
        try {
            // Returns 0 when unset. A stored value of another type also returns 0, and its key is
            // removed so later reads get the default.
            return AppPreferences.getInstance().getLong(TRY_LOOK_COUNT_ID, 0);
        } catch (ClassCastException e) {
            // Stored value has an unexpected type, so drop it
            AppPreferences.getInstance().removeKey(TRY_LOOK_COUNT_ID);
        }
        return 0L;
    }

    public static void setTryLookCount(long tryLookCount) {
        // Stores a long, the type getTryLookCount reads back without a cast failure.
        AppPreferences.getInstance().setLong(TRY_LOOK_COUNT_ID, tryLookCount);
    }

    public static void setMainActivityClass(Class mainActivityClass) {
        BcLib.mainActivityClass = mainActivityClass;
    }

    public static Class getMainActivityClass() {
        return mainActivityClass;
    }

    public static Class<? extends BasePagingFragment> getHomeFragmentClass() {
        // Each of these getters returns a fixed fragment class and reads no configuration or
        // preference.
        return PfPageNotificationsFragment.class;
    }

    public static Class<? extends BasePagingFragment> getFeedFragmentClass() {
        return ShopCameraFragment.class;
    }

    public static Class<? extends BasePagingFragment> getAccountFragmentClass() {
        return DiscoverFragment.class;
    }

    public static Class<? extends BasePagingFragment> getSearchFragmentClass() {
        return PfPageSearchFragment.class;
    }

    public static Class<? extends BasePagingFragment> getDebugFragmentClass() {
        return DebugPanelFragment.class;
    }
}
