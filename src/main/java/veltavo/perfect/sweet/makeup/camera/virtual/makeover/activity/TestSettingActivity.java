/*
 * Builds a debug screen that shows the current test configuration as rows and lets the user stage
 * edits, run maintenance actions, and restart the process so the changes take effect. onCreate
 * runs updateUiStatus, which fills the info, clean, hot and IAP sections and then calls
 * buildSettingsList for the editable rows; bindButtons then wires the close, Apply and delete-file
 * buttons. Changing a row calls markPreferenceChanged, which enables Apply, and the enabled state
 * of Apply is the screen's record of unsaved edits. Apply runs ApplyClickListener's future, which
 * may clean SKU caches and then resets caches, after which saveAllSettings copies every row into
 * TestConfigHelper on an IO thread; reloadAfterSave then rebuilds the rows and offers a relaunch.
 * Switching server, env or deleting the config file saves or resets first, then kills the process
 * or asks the user to relaunch.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.about.ProductInfo;
import ad.unit.AdUnitPayload;
import app.appinfo.PfCommons;
import app.imagecodec.ArchitectureInfo;
import app.preferences.SubscriptionPrefs;
import checks.Preconditions2;
import app.dialogs.SubscriptionChurnRecoveryDialog;
import app.ids.BaseDialogFragment;
import app.ids.YmkDatabase;
import app.util.CollectionUtils;
import app.util.FileUtils2;
import app.util.HangupListeners;
import app.util.StringUtils2;
import app.content.CacheConfig;
import app.content.CleanHelper;
import app.content.SampleImageHelper;
import app.content.ToastUtils;
import com.pf.common.network.NetworkResponse;
import permissions.PermissionRequest;
import prefs.PreferenceFiles;
import app.editflow.Session;
import app.response.EnvListResponse;
import app.response.ResultResponse;
import rx.ErrorConsumers;
import app.sku2.SkuTestHelper;
import app.ui.ToastHelper;
import app.heartbeat.tasks.WorkManagerTestHelper;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKChurnRecoveryEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.moreview.DownloadItemUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.moreview.ExtrasCategoryDownloadHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PermissionHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.SubscriptionChurnRecoveryData;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import com.google.gson.GsonBuilder;

import com.torletro.beautycircle.BcLib;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.activity.PreviewFeedbackActivity;
import com.torletro.beautycircle.model.network.NetworkFeedback;
import com.torletro.beautycircle.model.network.NetworkFile;
import com.torletro.beautycircle.utility.LiveIntentUtils;
import com.torletro.youcammakeup.kernelctrl.BaseConfigHelper;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.renvivel.billing.IabConfig;
import com.pf.common.debug.CrashMaker;
import com.pf.common.io.IO;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.CacheRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetTask;
import com.pf.pfcamera.PfCameraFactory;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import w.PreferenceView;
import w.dialogs.AlertDialog;

import io.reactivex.Single;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdController;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.BannerUtils;
import com.google.common.util.concurrent.Futures;
import com.pf.common.concurrent.CallingThread;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.CacheProviders;
import app.futures.ChainedFuture;
import android.graphics.Point;
import com.google.common.base.Predicates;
import com.pf.makeupcam.utility.CameraIdUtils;
import com.pf.makeupcam.utility.LiveMakeupBenchmark;
import java.util.Collection;
import app.futures.DefaultFutureCallback;

public class TestSettingActivity extends BaseFragmentActivity {
    /**
     * bcServerPref, advertisingIdPref and downloadMoreMakeupPref are set once in updateUiStatus;
     * the other row fields are reassigned by each buildSettingsList run, which removes the old
     * views first, so after a rebuild these fields point at the new rows.
     */
    public PreferenceView bcServerPref;
    public PreferenceView advertisingIdPref;
    public PreferenceView cameraLibraryPref;
    public PreferenceView faceDetectionOrientationPref;
    public PreferenceView cameraConfigPref;
    public PreferenceView cameraMirrorPref;
    public PreferenceView isTestServerPref;
    public PreferenceView countryPref;
    public PreferenceView forceIpCountryPref;
    public PreferenceView skuBypassDateCheckPref;
    public PreferenceView testUpgradeFailedPref;
    public PreferenceView testDbIntegrityPref;
    public PreferenceView debugLiveFpsPref;
    public PreferenceView consultationFastPassPref;
    public PreferenceView forceSendConsultationCountlyEventPref;
    public PreferenceView enableMemoryToastPref;
    public PreferenceView bannerAdUnitItemIdPref;
    public PreferenceView checkingIntervalPref;
    public PreferenceView idleTimePref;
    public PreferenceView enableRetrieveSkincarePref;
    public PreferenceView skinCareScoreInputDialogPref;
    public PreferenceView forceOpeningTutorialPref;
    public PreferenceView showSkuDownloadToastPref;
    public PreferenceView showSkuDebugInfoToastPref;
    public PreferenceView enableGcButtonPref;
    public PreferenceView videoConsultationFreeButtonPref;
    public PreferenceView priraLinFrameDumperPref;
    public PreferenceView priraLinFrameDumperDecodePref;
    public PreferenceView adaptiveCameraFpsByQviPref;
    public PreferenceView iapFakeProPref;
    public PreferenceView iapFakeSubscribePref;
    public PreferenceView iapTestModePref;
    public PreferenceView webContentDebugPref;
    public PreferenceView makeupCamSaveOriginalPhotoPref;
    public PreferenceView acneSaveOriginalPhotoPref;
    public PreferenceView priraLinRequestHdPref;
    public PreferenceView priraLinProvideHdPref;
    public PreferenceView priraLinForceCbrPref;
    public PreferenceView downloadMoreMakeupPref;
    public PreferenceView filterLayoutPref;
    public PreferenceView forceGpuBenchmarkPref;
    public PreferenceView printNetworkRequestPref;
    public PreferenceView liveAlmeZaIntensityPref;
    public PreferenceView faceLightingDebugToastPref;
    public PreferenceView facemeBoundingBoxPref;
    public PreferenceView disableAnimationPref;
    public PreferenceView badLightingThresholdPref;
    public PreferenceView badLightingBackLightPref;
    public PreferenceView badLightingTooLightPref;
    public PreferenceView badLightingTooDarkPref;
    public PreferenceView badLightingUnevenPref;
    public PreferenceView forceShowEngineLoadFailDialogPref;
    public PreferenceView enableChangePromoteBannerOnResumePref;
    public PreferenceView liveApplyHairAndMakeupPref;
    public PreferenceView enableForceAiTrackingPref;
    public PreferenceView showPromoteNoticeDialogPref;
    public PreferenceView forceServerAbTestDownloadCasePref;
    public PreferenceView forceShowUpgradeDialogPref;
    public PreferenceView launcherFragmentPref;
    public PreferenceView exportLargePhotoTypePref;
    public PreferenceView vellezoAiSaveDetectImagePref;
    public PreferenceView vellezoAiEyeShapePref;
    public PreferenceView useFlutterInterstitialPref;
    public PreferenceView purchaseAllNftLooksPref;
    public PreferenceView hideNftEntryPref;
    public PreferenceView dumpThreadsPref;

    /**
     * Set to true when the user confirms the country or IP-country input dialog, including with an
     * empty value; ApplyClickListener reads both flags to decide whether
     * CountryPickerActivity.cleanSkuAndCaches must finish before the caches are reset.
     */
    public boolean countryOverridden;
    public boolean ipCountryOverridden;
    /**
     * Both buttons are assigned in bindButtons; refreshTestUiState enables deleteFileButton only
     * while a config file exists, and applyButton's enabled state marks pending edits for
     * handleBackPress and is cleared after Apply and by clearAllData.
     */
    public View deleteFileButton;
    public View applyButton;
    /**
     * Holds the subscription started by loadIapInfo; it is set back to null by showIapInfo and by
     * doFinally, so onDestroy only disposes a load that is still running.
     */
    public io.reactivex.disposables.Disposable iapInfoDisposable;

    /**
     * Shared by most toggle rows; it only flags the row and enables Apply, because the checked
     * state itself is read later from the view by saveAllSettings.
     */
    public final CompoundButton.OnCheckedChangeListener checkedChangeListener = (buttonView, isChecked) -> markPreferenceChanged(PreferenceView.fromView(buttonView));
    /**
     * Display names follow enum declaration order. A chosen name is mapped back with
     * parse, so display names must be distinct.
     */
    public final List<String> launcherTestingNames = FluentIterable.from(TestConfigHelper.LauncherABTesting.values()).transform(TestSettingActivity::launcherTestingDisplayName).toList();

    public final View.OnClickListener launcherFragmentClick = view -> showLauncherFragmentDialog(view);

    public final View.OnClickListener promoteBannerResetClick = view -> resetPromoteBannerTime(view);

    public final CompoundButton.OnCheckedChangeListener iapFakeProCheckChanged = (buttonView, isChecked) -> onIapFakeProChanged(buttonView, isChecked);

    public final View.OnClickListener closeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TestSettingActivity.this.onBackPressed();
        }
    };

    /**
     * One ApplyClickListener instance holds this activity, so its static helpers can reach the
     * override flags and the Apply button through it.
     */
    public final View.OnClickListener applyClick = new ApplyClickListener(this);

    /**
     * Asks for confirmation first; only the OK button goes on to clearAllData, which resets the
     * test config and reloads the rows.
     */
    public final View.OnClickListener deleteFileClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TestSettingActivity.confirmDeleteFileStatic(TestSettingActivity.this);
        }
    };

    /**
     * Unlike the delete-file action there is no confirmation: the sample image config is removed
     * first, then CleanHelper clears the application's user data.
     */
    public final View.OnClickListener clearDataClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SampleImageHelper.deleteConfig();
            CleanHelper.clearApplicationUserData();
        }
    };

    public final View.OnClickListener dumpLauncherBannerClick = view -> showCacheDump(view);

    /**
     * Builds the same feedback data the feedback preview uses, with default options, and copies
     * its attachment files into a new folder under ROOT_PATH named from the current time in the
     * pattern yyyy-MM-dd_HH-mm-ss with Locale.US.
     */
    public final View.OnClickListener exportFeedbackClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                NetworkFeedback.FeedbackConfig config = Globals.getFeedbackConfig();
                NetworkFeedback.FeedbackData feedbackData = PreviewFeedbackActivity.createFeedbackData(
                        new PreviewFeedbackActivity.FeedbackOptions.Builder().build(), config);
                // Null data or an empty attachment list counts as a failure and returns before any
                // folder is created.
                if (feedbackData == null || CollectionUtils.isEmpty(feedbackData.attachments)) {
                    ToastHelper.showText("Export error!");
                    return;
                }

                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
                File feedbackFolder = new File(BaseConfigHelper.ROOT_PATH, dateFormat.format(new Date()));
                // mkdirs also creates missing parent folders; the folder is reused when a second
                // export happens within the same second.
                if (!feedbackFolder.exists()) {
                    feedbackFolder.mkdirs();
                }
                for (NetworkFile.AttachmentFile f : feedbackData.attachments) {
                    // Null entries, empty paths and files that no longer exist are skipped, so
                    // only attachments present on disk are copied, each under its own file name.
                    if (f == null || TextUtils.isEmpty(f.filePath)) {
                        continue;
                    }
                    File attachment = new File(f.filePath);
                    if (!attachment.exists()) {
                        continue;
                    }
                    FileUtils2.copy(attachment, new File(feedbackFolder, attachment.getName()));
                }
                ToastHelper.showText("Export successful, " + feedbackFolder);
            } catch (Throwable ignore) {
                ToastHelper.showText("Export error!");
            }
        }
    };

    public final View.OnClickListener exportDatabaseClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            YmkDatabase.exportData();
            // The toast is shown as soon as exportData returns.
            ToastUtils.show("Database exported!");
        }
    };

    public final View.OnClickListener javaCrashClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Deliberately throws a crash in the Java layer; the C variant below does the same
            // from native code.
            CrashMaker.JAVA.crash();
        }
    };

    public final View.OnClickListener cCrashClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CrashMaker.C.crash();
        }
    };

    public final View.OnClickListener clearInternalDataClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The progress session stays open until cleanAll completes, and it is closed
            // before the restart prompt appears.
            final Session session = TestSettingActivity.this.createEmptyAction();
            // cleanAll runs on the IO scheduler and the result is handled on the main thread;
            // errors go to an empty consumer, so a failed clean shows no message.
            TestSettingActivity.this.addDisposable(CleanHelper.cleanAll().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Action() {
                @Override
                public void run() throws Exception {
                    session.close();
                    new AlertDialog.StyledBuilder(TestSettingActivity.this)
                            .setMessageRes(R.string.test_setting_restart_app)
                            .setPositiveButtonRes(R.string.dialog_Ok, null)
                            .show10();
                }
            }, io.reactivex.internal.functions.Functions.emptyConsumer()));
        }
    };

    /**
     * The click is passed through HangupListeners.filterViewClick with the activity-alive check
     * before openApplyEffectTest runs, and updateUiStatus wraps it again in clickGuard.
     */
    public final View.OnClickListener applyEffectTestClick = HangupListeners.filterViewClick(HangupListeners.activityAlive(this), view -> openApplyEffectTest(view));

    /**
     * These IAP test actions forward to methods below; the first four only change cached purchase
     * state and show a toast, the churn and payment ones open dialogs.
     */
    public final View.OnClickListener deleteIapCacheClick = view -> deleteIapCache(view);
    public final View.OnClickListener consumeIapProClick = view -> consumeIapProPurchase(view);
    public final View.OnClickListener addFreeTrialClick = view -> addFreeTrialPeriod(view);
    public final View.OnClickListener resetChurnClick = view -> resetChurnRecoveryTime(view);
    public final View.OnClickListener cancelFreeTrialChurnClick = view -> showCancelFreeTrialChurnDialog(view);
    public final View.OnClickListener cancelledSubscriberChurnClick = view -> showCancelledSubscriberChurnDialog(view);
    public final View.OnClickListener paymentUnsuccessfulClick = view -> showPaymentUnsuccessful(view);
    public final View.OnClickListener paymentSuccessfulClick = view -> showPaymentSuccessful(view);

    /**
     * Position i of the first four options stands for i * 90 degrees, and position 4, "Auto", is
     * stored as -1; buildSettingsList maps back the other way, so 270 gives position 3.
     */
    public final List<String> orientationOptions = ImmutableList.of("0", "90", "180", "270", "Auto");
    /**
     * Position = (front ? 0 : 4) + orientation / 90, so "Rear, 180°" is 4 + 2 = 6; the last
     * option, position 8, stands for a null camera config.
     */
    public final List<String> cameraConfigOptions = ImmutableList.of("Front, 0\u00b0", "Front, 90\u00b0", "Front, 180\u00b0", "Front, 270\u00b0",
            "Rear, 0\u00b0", "Rear, 90\u00b0", "Rear, 180\u00b0", "Rear, 270\u00b0", "Use CameraInfo");
    /**
     * The stored mirror setting is the list position itself, written by setCameraMirror(which) and
     * read back as an index in buildSettingsList.
     */
    public final List<String> cameraMirrorOptions = ImmutableList.of("Use Brand Setting", "No flip", "Flip portrait", "Flip landscape");

    public final View.OnClickListener countryClick = view -> showCountryDialog(view);
    public final View.OnClickListener forceIpCountryClick = view -> showForceIpCountryDialog(view);

    /**
     * Prefills the input with the saved ID from TestConfigHelper, not with the row's pending
     * value; confirming clears the banner caches at once, before Apply, and stages the new ID in
     * the row.
     */
    public final View.OnClickListener bannerAdUnitClick = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            new AlertDialog.StyledBuilder(TestSettingActivity.this)
                    .setInputText()
                    .setMessage("Input Test Banner AD Unit Item ID:")
                    .setInputText(TestConfigHelper.getInstance().getBannerAdUnitItemId())
                    .setNegativeButtonRes(R.string.dialog_Cancel, null)
                    .setPositiveButtonRes(R.string.dialog_Ok, new AlertDialog.InputTextOnClickListener() {
                        @Override
                        public void onInput(DialogInterface dialog, int which, final String value) {
                            applyButton.setEnabled(true);
                            TestSettingActivity.clearCaches();
                            bannerAdUnitItemIdPref.setValue(value);
                            if (view instanceof PreferenceView) {
                                ((PreferenceView) view).setAlert(true);
                            }
                        }
                    })
                    .show10();
        }
    };

    /**
     * The input starts from the saved interval, so a value staged earlier but not applied is not
     * shown again; the text is kept as a string and stored unparsed by saveAllSettings.
     */
    public final View.OnClickListener checkingIntervalClick = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            new AlertDialog.StyledBuilder(TestSettingActivity.this)
                    .setInputText()
                    .setMessageRes(R.string.test_setting_set_device_status_checking_interval)
                    .setInputText(TestConfigHelper.getInstance().getDeviceStatusCheckingInterval())
                    .setNegativeButtonRes(R.string.dialog_Cancel, null)
                    .setPositiveButtonRes(R.string.dialog_Ok, new AlertDialog.InputTextOnClickListener() {
                        @Override
                        public void onInput(DialogInterface dialog, int which, String value) {
                            applyButton.setEnabled(true);
                            checkingIntervalPref.setValue(value);
                            ((PreferenceView) view).setAlert(true);
                        }
                    })
                    .show10();
        }
    };

    /**
     * Works like the interval dialog above: the saved idle time prefills the input and OK stages
     * the string in idleTimePref and enables Apply.
     */
    public final View.OnClickListener idleTimeClick = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            new AlertDialog.StyledBuilder(TestSettingActivity.this)
                    .setInputText()
                    .setMessageRes(R.string.test_setting_set_device_status_changing_dialog_idle_time)
                    .setInputText(TestConfigHelper.getInstance().getDeviceStatusChangingDialogIdleTime())
                    .setNegativeButtonRes(R.string.dialog_Cancel, null)
                    .setPositiveButtonRes(R.string.dialog_Ok, new AlertDialog.InputTextOnClickListener() {
                        @Override
                        public void onInput(DialogInterface dialog, int which, String value) {
                            applyButton.setEnabled(true);
                            idleTimePref.setValue(value);
                            ((PreferenceView) view).setAlert(true);
                        }
                    })
                    .show10();
        }
    };

    /**
     * Input is limited to three characters, so values such as 100 fit but 1000 cannot be typed;
     * the text is staged as entered.
     */
    public final View.OnClickListener badLightingThresholdClick = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            new AlertDialog.StyledBuilder(TestSettingActivity.this)
                    .setInputText()
                    .setInputMaxLength(3)
                    .setMessageRes(R.string.test_setting_bad_lighting_threshold)
                    .setInputText(TestConfigHelper.getInstance().getBadLightingThreshold())
                    .setNegativeButtonRes(R.string.dialog_Cancel, null)
                    .setPositiveButtonRes(R.string.dialog_Ok, new AlertDialog.InputTextOnClickListener() {
                        @Override
                        public void onInput(DialogInterface dialog, int which, String value) {
                            applyButton.setEnabled(true);
                            badLightingThresholdPref.setValue(value);
                            ((PreferenceView) view).setAlert(true);
                        }
                    })
                    .show10();
        }
    };

    /**
     * Waits for the device year class before opening the device info screen; see showDeviceInfo.
     */
    public final View.OnClickListener deviceInfoClick = view -> showDeviceInfo(view);

    public final View.OnClickListener bcExpertClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intents.openBcExpert(TestSettingActivity.this);
        }
    };

    /**
     * Reads the live test-server state when clicked and offers the opposite; OK goes through
     * switchTestServer, which saves only that flag and restarts the process.
     */
    public final View.OnClickListener serverUrlClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final boolean useTestServer = YMKNetworkAPI.isTestServer();
            new AlertDialog.StyledBuilder(TestSettingActivity.this)
                    .setTitleRes(useTestServer ? R.string.test_setting_switch_to_production_title : R.string.test_setting_switch_to_testing_title)
                    .setMessageRes(useTestServer ? R.string.test_setting_switch_to_production : R.string.test_setting_switch_to_testing)
                    .setPositiveButtonRes(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switchTestServer(TestSettingActivity.this, !useTestServer);
                        }
                    })
                    .setNegativeButtonRes(R.string.dialog_Cancel, null)
                    .show10();
        }
    };

    /**
     * The picker receives refreshBcServerRunnable so the BC server row can show the new mode after
     * a choice.
     */
    public final View.OnClickListener bcServerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TestSettingActivity activity = TestSettingActivity.this;
            BcLib.showServerPicker(activity, activity.refreshBcServerRunnable);
        }
    };

    /**
     * Calls updateBcServerValue, which skips the update while bcServerPref is still null.
     */
    public Runnable refreshBcServerRunnable = new Runnable() {
        @Override
        public void run() {
            refreshBcServer(TestSettingActivity.this);
        }
    };

    /**
     * Opens the preference reader on a fixed list of three shared preference file names.
     */
    public final View.OnClickListener preferenceReaderClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final ArrayList<String> prefNames = new ArrayList<>();

            prefNames.add("YOUCAMMAKEUP_ANDROID_SETTING");
            prefNames.add("YOUCAMMAKEUP_ANDROID_QUICK_LAUNCH_SETTING");
            prefNames.add("BeautyCircle");

            Intents.openPreferenceReader(TestSettingActivity.this, prefNames);
        }
    };

    /**
     * The list is raw so cached NetTask requests and the live server list can share it; the server
     * list is added only when it is non-empty.
     */
    public final View.OnClickListener networkHistoryClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ArrayList reqList = new ArrayList<>();
            reqList.addAll(NetTask.getCache().values());
            ArrayList<CacheRequest> serverList = LiveIntentUtils.getServerList();
            if (!CollectionUtils.isEmpty(serverList)) {
                reqList.addAll(serverList);
            }

            Intents.openNetworkHistory(TestSettingActivity.this, reqList);
        }
    };

    /**
     * Clears the launcher and consultation banner caches and the seen banner IDs through
     * clearAllCaches, then confirms with a toast.
     */
    public final View.OnClickListener clearLauncherBannerClick = view -> clearLauncherBannerCache(view);

    public final View.OnClickListener dumpPreferencesClick = new View.OnClickListener() {

        // Computed once when the listener is created, as the shared_prefs folder under ROOT_PATH.
        public final File sharedPrefsDir = new File(IO.withSeparator(BaseConfigHelper.ROOT_PATH) + "shared_prefs");

        @Override
        public void onClick(View view) {
            // A null file list leaves any earlier dump untouched; otherwise the old dump folder is
            // deleted first so removed preference files do not linger, and a failed copy is logged
            // while the rest continue.
            File[] prefs = PreferenceFiles.listFiles();
            if (prefs != null) {
                FileUtils2.deleteRecursively(sharedPrefsDir);
                sharedPrefsDir.mkdirs();
                for (File pref : prefs) {
                    File targetPref = new File(sharedPrefsDir, pref.getName());
                    try {
                        Files.copy(pref, targetPref);
                    } catch (Throwable e) {
                        Log.errorThrowable("TestSettingActivity", "onDumpPreferencesButtonClick", e);
                    }
                }
            }
        }
    };

    public final View.OnClickListener skuTestingClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the SKU testing dialog.
            new SkuTestHelper.SkuTestDialog(TestSettingActivity.this).show();
        }
    };

    public final View.OnClickListener pfWorkManagerTestClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the WorkManager test dialog.
            WorkManagerTestHelper.showTestDialog(TestSettingActivity.this);
        }
    };

    /**
     * One listener instance serves the preview-size row for the activity's life; its options and
     * selected index are rebuilt on each click.
     */
    public final View.OnClickListener cameraPreviewSizeListener = new CameraPreviewSizeClickListener(this);

    public final View.OnClickListener photoOutputSizeClick = view -> openPhotoOutputSizeInfo(view);
    public final View.OnClickListener advertisementInfoClick = view -> openAdvertisementInfo(view);
    public final View.OnClickListener abTestingInfoClick = view -> openAbTestingInfo(view);
    public final View.OnClickListener contentVersionInfoClick = view -> openContentVersionInfo(view);
    public final View.OnClickListener showAllCameraInfoClick = view -> openShowAllCameraInfo(view);
    /**
     * Shows the category picker whose positive button starts downloadMoreMakeup.
     */
    public final View.OnClickListener downloadMoreMakeupClick = view -> showDownloadMoreMakeupDialog(view);
    /**
     * Display names follow DBIntegrity declaration order; the chosen name is mapped back with
     * parse, so the names must be distinct.
     */
    public final List<String> dbIntegrityOptions = FluentIterable.from(TestConfigHelper.DBIntegrity.values()).transform(TestSettingActivity::dbIntegrityDisplayName).toList();
    public final View.OnClickListener dbIntegrityClick = view -> showDbIntegrityDialog(view);
    /**
     * Positions must match toCameraLibraryOrdinal: 0 is Camera1, 1 is Camera2, 2 is
     * CameraVideoSource; buildSettingsList also uses the stored library value directly as a
     * position in this list.
     */
    public final List<String> cameraLibraryOptions = ImmutableList.of("Camera1", "Camera2", "CameraVideoSource");
    /**
     * Guarded by the same activity-alive filter as the apply-effect action before
     * openShadeGroupFinder runs.
     */
    public final View.OnClickListener shadeGroupFinderClick = HangupListeners.filterViewClick(HangupListeners.activityAlive(this), view -> openShadeGroupFinder(view));
    /**
     * Display names in HairAndMakeup order; a selected name is mapped back with
     * HairAndMakeup.parse.
     */
    public final List<String> hairAndMakeupOptions = FluentIterable.from(TestConfigHelper.HairAndMakeup.values()).transform(TestSettingActivity::getHairAndMakeupDisplayName).toList();
    public final View.OnClickListener liveHairAndMakeupClick = view -> showHairAndMakeupDialog(view);
    /**
     * Built from VellezoAIEyeShape.getDisplayName in declaration order; a chosen entry goes back
     * through VellezoAIEyeShape.parse.
     */
    public final List<String> vellezoEyeShapeOptions = FluentIterable.from(TestConfigHelper.VellezoAIEyeShape.values()).transform(TestConfigHelper.VellezoAIEyeShape::getDisplayName).toList();
    public final View.OnClickListener vellezoEyeShapeClick = view -> showVellezoEyeShapeDialog(view);
    /**
     * Display names in OpeningTutorial order, mapped back with OpeningTutorial.parse when chosen.
     */
    public final List<String> openingTutorialOptions = FluentIterable.from(TestConfigHelper.OpeningTutorial.values()).transform(TestSettingActivity::openingTutorialDisplayName).toList();
    public final View.OnClickListener openingTutorialClick = view -> showOpeningTutorialDialog(view);
    /**
     * The three option strings are what saveAllSettings stores as the export type; if the row
     * holds some other text, indexOf gives -1 and no option starts selected.
     */
    public final View.OnClickListener exportLargePhotoTypeClick = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final List<String> options = new ArrayList<>();
            options.add("AUTO");
            options.add("MAIN_PROCESS");
            options.add("SECOND_PROCESS");

            final int sel = options.indexOf(exportLargePhotoTypePref.getValue().toString());
            new AlertDialog.StyledBuilder(TestSettingActivity.this)
                    .setRadioGroup(options, sel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Unlike the enum pickers, this one only stages the value in the row;
                            // TestConfigHelper gets it when Apply saves.
                            final String value = options.get(which);
                            if (!StringUtils2.isEmpty(value)) {
                                exportLargePhotoTypePref.setValue(value);
                            }
                            markPreferenceChanged(view);
                            dialog.dismiss();
                        }
                    })
                    .setTitleRes(R.string.test_setting_export_large_photo_type)
                    .show10();
        }
    };
    /**
     * Fetches the env list from the server first, then shows the env picker.
     */
    @SuppressLint("CheckResult")
    public final View.OnClickListener serverEnvClick = view -> showServerEnvSwitch(view);
    /**
     * Display names in HideNftEntry order; a chosen name is mapped back with HideNftEntry.parse.
     */
    public final List<String> hideNftEntryOptions = FluentIterable.from(TestConfigHelper.HideNftEntry.values()).transform(TestSettingActivity::hideNftDisplayName).toList();
    public final View.OnClickListener hideNftEntryClick = view -> showHideNftDialog(view);

    /**
     * Copies the state of every row into TestConfigHelper, saves it, then clears caches and
     * preferences. Every pref field read here must be non-null, so buildSettingsList must have
     * run. Enum-backed rows are mapped back through parse, so their values must be exact
     * display names of those enums.
     */
    private void saveAllSettings() {
        TestConfigHelper testConfig = TestConfigHelper.getInstance();

        // The row was filled from YMKNetworkAPI.isTestServer, so unchanged it writes back the live
        // setting.
        testConfig.setUseTestServer(isTestServerPref.isChecked());
        // Country and IP-country are stored exactly as typed, up to five characters, and may be
        // empty.
        testConfig.setCountry(countryPref.getValue().toString());
        testConfig.setForceIpCountry(forceIpCountryPref.getValue().toString());
        testConfig.setSkuBypassDateCheck(skuBypassDateCheckPref.isChecked());
        testConfig.setTestUpgradeFailed(testUpgradeFailedPref.isChecked());
        // Parse takes the display name shown in the row, so the row text must still be one of
        // dbIntegrityOptions.
        testConfig.setTestDbIntegrity(TestConfigHelper.DBIntegrity.parse(testDbIntegrityPref.getValue().toString()));
        testConfig.setGoogleAdvertisingId(advertisingIdPref.getValue().toString());
        testConfig.setDebugLiveFps(debugLiveFpsPref.isChecked());
        testConfig.setPassConsultationLimitation(consultationFastPassPref.isChecked());
        testConfig.setForceSendConsultationCountlyEvent(forceSendConsultationCountlyEventPref.isChecked());
        testConfig.setEnableMemoryWatcher(enableMemoryToastPref.isChecked());
        testConfig.setEnableRetrieveSkincare(enableRetrieveSkincarePref.isChecked());
        testConfig.setEnableSkinCareScoreInputDialog(skinCareScoreInputDialogPref.isChecked());
        testConfig.setBannerAdUnitItemId(bannerAdUnitItemIdPref.getValue().toString());
        testConfig.setOpeningTutorial(TestConfigHelper.OpeningTutorial.parse(forceOpeningTutorialPref.getValue().toString()));
        testConfig.setLauncherABTesting(TestConfigHelper.LauncherABTesting.parse(launcherFragmentPref.getValue().toString()));
        testConfig.setShowSkuDownloadToast(showSkuDownloadToastPref.isChecked());
        testConfig.setShowSkuDebugInfo(showSkuDebugInfoToastPref.isChecked());
        testConfig.setEnableGcButton(enableGcButtonPref.isChecked());
        testConfig.setVideoConsultationIsFreeMode(videoConsultationFreeButtonPref.isChecked());
        testConfig.setEnablePriraLinFrameDumper(priraLinFrameDumperPref.isChecked());
        testConfig.setEnablePriraLinFrameDumperDecode(priraLinFrameDumperDecodePref.isChecked());
        testConfig.setEnableAdaptiveCameraFpsByQvi(adaptiveCameraFpsByQviPref.isChecked());
        testConfig.setEnableIapFakePro(iapFakeProPref.isChecked());
        testConfig.setEnableIapFakeSubscribe(iapFakeSubscribePref.isChecked());
        testConfig.setEnableIapTestMode(iapTestModePref.isChecked());
        testConfig.setWebContentDebug(webContentDebugPref.isChecked());
        testConfig.setMakeupCamSaveOriginalPhoto(makeupCamSaveOriginalPhotoPref.isChecked());
        testConfig.setAcneSaveOriginalPhoto(acneSaveOriginalPhotoPref.isChecked());
        testConfig.setPriraLinProvideHd(priraLinProvideHdPref.isChecked());
        testConfig.setPriraLinRequestHd(priraLinRequestHdPref.isChecked());
        testConfig.setPriraLinForceCbr(priraLinForceCbrPref.isChecked());
        // The interval, idle time and, below, the bad-lighting threshold are stored as the strings
        // typed in their dialogs.
        testConfig.setDeviceStatusCheckingInterval(checkingIntervalPref.getValue().toString());
        testConfig.setDeviceStatusChangingDialogIdleTime(idleTimePref.getValue().toString());
        testConfig.setFilterLayoutByConsole(filterLayoutPref.isChecked());
        testConfig.setForceGpuBenchmark(forceGpuBenchmarkPref.isChecked());
        testConfig.setPrintNetworkRequest(printNetworkRequestPref.isChecked());
        testConfig.setLiveAlmeZaIntensity(liveAlmeZaIntensityPref.isChecked());
        testConfig.setFaceLightingDebugToast(faceLightingDebugToastPref.isChecked());
        testConfig.setFacemeBoundingBox(facemeBoundingBoxPref.isChecked());
        testConfig.setDisableAnimation(disableAnimationPref.isChecked());
        testConfig.setBadLightingThreshold(badLightingThresholdPref.getValue().toString());
        testConfig.setForceBadLightingBackLight(badLightingBackLightPref.isChecked());
        testConfig.setForceBadLightingTooLight(badLightingTooLightPref.isChecked());
        testConfig.setForceBadLightingTooDark(badLightingTooDarkPref.isChecked());
        testConfig.setForceBadLightingUnevenLight(badLightingUnevenPref.isChecked());
        testConfig.setForceShowEngineLoadFailDialog(forceShowEngineLoadFailDialogPref.isChecked());
        testConfig.setEnableChangePromoteBannerOnResume(enableChangePromoteBannerOnResumePref.isChecked());
        testConfig.setLiveApplyHairAndMakeup(TestConfigHelper.HairAndMakeup.parse(liveApplyHairAndMakeupPref.getValue().toString()));
        testConfig.setEnableForceAiTracking(enableForceAiTrackingPref.isChecked());
        testConfig.setShowPromoteNoticeDialog(showPromoteNoticeDialogPref.isChecked());
        testConfig.setForceServerAbTestDownloadCase(forceServerAbTestDownloadCasePref.isChecked());
        testConfig.setForceShowUpgradeDialog(forceShowUpgradeDialogPref.isChecked());
        testConfig.setExportLargePhotoType(exportLargePhotoTypePref.getValue().toString());
        testConfig.setVellezoAiSaveDetectImage(vellezoAiSaveDetectImagePref.isChecked());
        testConfig.setVellezoAIEyeShape(TestConfigHelper.VellezoAIEyeShape.parse(vellezoAiEyeShapePref.getValue().toString()));
        testConfig.setUseFlutterInterstitial(useFlutterInterstitialPref.isChecked());
        testConfig.setPurchaseAllNftLooks(purchaseAllNftLooksPref.isChecked());
        testConfig.setHideNftEntry(TestConfigHelper.HideNftEntry.parse(hideNftEntryPref.getValue().toString()));
        testConfig.setDumpThreads(dumpThreadsPref.isChecked());

        // The config is written first; only then are preferences and caches cleared, on the same
        // IO thread that runs saveSettingsAsync.
        testConfig.save();
        CleanHelper.cleanPreferencesAndCaches();
    }

    /**
     * Preselects the row's current value; picking an entry updates the row and calls the
     * HideNftEntry setter right away.
     */
    private void showHideNftDialog(View view) {
        int sel = hideNftEntryOptions.indexOf(hideNftEntryPref.getValue().toString());
        new AlertDialog.StyledBuilder(this)
                .setRadioGroup(hideNftEntryOptions, sel, (dialog, which) -> onHideNftEntrySelected(view, dialog, which))
                .setTitleRes(R.string.test_setting_hide_nft_entry)
                .create()
                .show();
    }

    /**
     * Success step of reloadAfterChange on the main thread: shows the done toast, releases the
     * globals, finishes the activity and kills this process.
     */
    private void restartProcess() throws Exception {
        ToastUtils.createBuilder().setMessage(PfCommons.getAppContext().getResources().getText(R.string.common_done)).show();
        Globals.getInstance();
        Globals.releaseAll();
        finish();

        android.os.Process.killProcess(android.os.Process.myPid());
        // Wait here until the process is killed.
        try {
            Thread.sleep(30000L);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so later code can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Copies the text as plain clip data with a null label and echoes the whole text in a toast.
     */
    private void copyRawToClipboard(final String rawText, DialogInterface dialog, int which) {
        ClipboardManager cm = Preconditions2.checkNotNull((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE));
        ClipData clipData = ClipData.newPlainText(null, rawText);
        cm.setPrimaryClip(clipData);
        ToastUtils.show(rawText);
    }

    /**
     * Runs on an IO thread from clearAllData: resets TestConfigHelper, then clears preferences and
     * caches.
     */
    public static void resetTestConfig() {
        TestConfigHelper.getInstance().reset();
        CleanHelper.cleanPreferencesAndCaches();
    }

    /**
     * Shows a readable summary of the banner caches plus the raw JSON, which the Copy Raw button
     * puts on the clipboard.
     */
    private void showCacheDump(View view) {
        com.google.gson.Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();
        StringBuilder builder = new StringBuilder();

        builder
                .append("LauncherBannerLastSeenId=" + PreferenceHelper.getLauncherBannerSeenIds() + "\n")
                .append("isRacingMode=" + PreferenceHelper.isLauncherBannerRacingMode() + "\n")
                .append("\n");

        // The consultation banner cache is read when a brand ID exists, otherwise the launcher
        // banner cache; either is reported as Current Cache.
        String currentCache = (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()
                ? CacheConfig.consultationBanner : CacheConfig.launcherBanner).getContent();

        if (!TextUtils.isEmpty(currentCache)) {
            // The cached JSON is parsed as a ResultResponse and its first result is treated as the
            // ad unit payload to describe.
            AdUnitPayload launcherBannerData = (AdUnitPayload) gson
                    .fromJson(currentCache, ResultResponse.class)
                    .getResult().get(0);
            builder.append("Current Cache\n");
            appendAdUnitInfo(launcherBannerData, builder);
            builder.append("\n");
        }

        // The next cache always comes from launcherBannerNext, whichever current cache was chosen
        // above.
        final String nextCache = CacheConfig.launcherBannerNext.getContent();
        if (!TextUtils.isEmpty(nextCache)) {
            AdUnitPayload launcherBannerData = (AdUnitPayload) gson
                    .fromJson(nextCache, ResultResponse.class)
                    .getResult().get(0);
            builder.append("Next Cache\n");
            appendAdUnitInfo(launcherBannerData, builder);
            builder.append("\n");
        }

        // Empty caches are skipped in the summary but still appear here; a null content turns into
        // the text null.
        final String cacheRaw = "Current Cache\n" + currentCache + "\n" +
                "Next Cache\n" + nextCache + "\n";

        // A no-title scrollable layout is used so long dumps can be read in full.
        new AlertDialog.StyledBuilder(this)
                .setMessage(builder.toString())
                .setPositiveButton("Copy Raw", (dialog, which) -> copyRawToClipboard(cacheRaw, dialog, which))
                .setTheme(R.layout.pf_alert_dialog_android_style_no_title_scrollable)
                .show10();
    }

    /**
     * Success step of clearAllData on the main thread: rows are rebuilt from the reset config, the
     * delete button is refreshed, and the relaunch prompt follows.
     */
    private void reloadAndPromptRelaunch() throws Exception {
        buildSettingsList();
        refreshTestUiState();
        ToastUtils.createBuilder().setMessage(PfCommons.getAppContext().getResources().getText(R.string.common_done)).show();

        showRelaunchRequest();
    }

    /**
     * Stages the choice in the row and sets it on TestConfigHelper at once, mapping the display
     * name back with parse.
     */
    private void onLauncherFragmentSelected(View view, DialogInterface dialog, int which) {
        markPreferenceChanged(view);
        String selectedValue = launcherTestingNames.get(which);
        launcherFragmentPref.setValue(selectedValue);
        TestConfigHelper.getInstance().setLauncherABTesting(TestConfigHelper.LauncherABTesting.parse(selectedValue));
        dialog.dismiss();
    }

    /**
     * Blocks until subscription IDs are loaded, so it must run off the main thread; loadIapInfo
     * calls it on the computation scheduler.
     */
    public static String buildIapStatusText() throws Exception {
        IAPUtils.loadSubscriptionIds().blockingAwait();
        List<IAPStruct.IapStateItem> iapStates = IAPUtils.copyStateItems();

        // With no state items the fixed message is returned and is what the IAP row then shows.
        if (iapStates.isEmpty()) {
            return "Data is not ready";
        }

        String yearlyId = "Unknown";
        String monthlyId = "Unknown";
        String yearlyIdByAb = "Unknown";
        String monthlyIdByAb = "Unknown";
        // Each item's first purchase ID fills the slot whose package name matches; an item with no
        // purchase IDs sets its slot to null, printed as null, and a later match for the same type
        // replaces an earlier one.
        for (IAPStruct.IapStateItem iapStateItem : iapStates) {
            String pid = null;
            if (!iapStateItem.purchaseIds.isEmpty()) {
                IAPStruct.PurchaseId purchaseId = iapStateItem.purchaseIds.get(0);
                // For example, an ID of monthly_x with canTrial true becomes monthly_x(can trial :
                // true).
                pid = purchaseId.id + "(can trial : " + purchaseId.canTrial + ")";
            }
            if (IAPUtils.purchaseIdType.ONE_MONTH.pidName.equals(iapStateItem.packageName)) {
                monthlyId = pid;
            } else if (IAPUtils.purchaseIdType.TWELVE_MONTH.pidName.equals(iapStateItem.packageName)) {
                yearlyId = pid;
            } else if (IAPUtils.purchaseIdType.AB_ONE_MONTH.pidName.equals(iapStateItem.packageName)) {
                monthlyIdByAb = pid;
            } else if (IAPUtils.purchaseIdType.AB_TWELVE_MONTH.pidName.equals(iapStateItem.packageName)) {
                yearlyIdByAb = pid;
            }
        }

        // Cached purchase SKUs are joined with commas, or shown as Unknown when none are cached.
        List<String> purchaseHistoryList = IAPPrefHelper.getCachedPurchaseSkus();
        String purchaseHistory = "Unknown";
        if (!purchaseHistoryList.isEmpty()) {
            purchaseHistory = TextUtils.join(",", purchaseHistoryList);
        }

        // The text is HTML with blue bold values; showIapInfo renders it through
        // StringUtils2.fromHtml.
        String iapStatusText = "";
        iapStatusText += "Pro user :  <font color=\"#0000ff\"><b>" + IAPInfo.getInstance().isProUser() + "</b></font>";
        iapStatusText += "<br>Yearly : <font color=\"#0000ff\"><b>" + yearlyId + "</b></font>";
        iapStatusText += "<br>Monthly : <font color=\"#0000ff\"><b>" + monthlyId + "</b></font>";
        iapStatusText += "<br>Yearly For A/B: <font color=\"#0000ff\"><b>" + yearlyIdByAb + "</b></font>";
        iapStatusText += "<br>Monthly For A/B: <font color=\"#0000ff\"><b>" + monthlyIdByAb + "</b></font>";
        iapStatusText += "<br>Subscription History : <font color=\"#0000ff\"><b>" + purchaseHistory + "</b></font>";

        return iapStatusText;
    }

    /**
     * Deletes the cached IAP file so that purchases can be tested again.
     */
    public static void deleteIapCache(View view) {
        IabConfig.deleteCachedFile();
        ToastUtils.show("Delete complete!");
    }

    /**
     * The IAP row stays hidden until this runs; it is then shown with the rendered status.
     */
    private void showIapInfo(PreferenceView iapInfoPref, String iapStatus) throws Exception {
        iapInfoDisposable = null;
        iapInfoPref.setVisibility(View.VISIBLE);
        iapInfoPref.setValue(StringUtils2.fromHtml(iapStatus));
    }

    /**
     * Consumes the pro purchase so that it can be tested again.
     */
    public static void consumeIapProPurchase(View view) {
        new IAPUtils().consumePendingPurchase();
        ToastUtils.show("Consume pro purchase complete!");
    }

    /**
     * Success step of reloadSettingsInBackground: rows are rebuilt because buildSettingsList
     * reloads the saved config and recreates the row views, then the relaunch prompt is shown.
     */
    private void reloadAfterSave() throws Exception {
        buildSettingsList();
        refreshTestUiState();
        ToastUtils.createBuilder().setMessage(PfCommons.getAppContext().getResources().getText(R.string.common_done)).show();
        showRelaunchRequest();
    }

    /**
     * Adds a free trial period of 7 days.
     */
    public static void addFreeTrialPeriod(View view) {
        // The purchase time is marked first, then the trial length of 7 days is stored.
        IAPPrefHelper.markFreeTrialPurchaseTime();
        IAPPrefHelper.setFreeTrialDurationInDay(7L);
        ToastHelper.showText("Add Free Trail 7 Days");
    }

    /**
     * Resets the last time the churn recovery dialog was shown.
     */
    public static void resetChurnRecoveryTime(View view) {
        IAPPrefHelper.setLastShowCancelledSubscriberTime(0L);
        IAPPrefHelper.setCancelFreeTrialShownTime(0L);
        ToastHelper.showText("Reset last time for show churn recovery dialog");
    }

    /**
     * Preselects the entry matching the row's current display name, or none when indexOf gives -1.
     */
    private void showLauncherFragmentDialog(View view) {
        int sel = launcherTestingNames.indexOf(launcherFragmentPref.getValue().toString());
        new AlertDialog.StyledBuilder(this)
                .setRadioGroup(launcherTestingNames, sel, (dialog, which) -> onLauncherFragmentSelected(view, dialog, which))
                .setTitleRes(R.string.enable_new_launcher_fragment)
                .show10();
    }

    /**
     * Shows the churn recovery dialog for a user who cancelled the free trial.
     */
    private void showCancelFreeTrialChurnDialog(View view) {
        Map<String, String> purchaseIds = IAPUtils.purchaseIdMap;
        // The ID comes from the server-filled purchase ID map; while it is missing, only a toast
        // is shown.
        String purchaseId = purchaseIds.get(IAPUtils.purchaseIdType.CANCEL_FREE_TRIAL.pidName);
        if (purchaseId == null) {
            ToastHelper.showText("Get purchase id from server not yet");
            return;
        }

        // The sample data uses fixed prices; the two churn dialogs differ only in user type and
        // discount, 30 here and 65 for cancelled subscribers.
        SubscriptionChurnRecoveryData data = new SubscriptionChurnRecoveryData();
        data.userStatus = YMKChurnRecoveryEvent.UserType.cancel_free_trial;
        data.purchaseId = purchaseId;
        data.price = "$24.99";
        data.priceValue = 24.99;
        data.introductionPrice = "$3.49";
        data.introductionPriceValue = 3.49;
        data.oneMonthPrice = "$4.99";
        data.oneMonthPriceValue = 4.99;
        data.discount = "30";

        SubscriptionChurnRecoveryDialog dialog = SubscriptionChurnRecoveryDialog.newInstance(data);
        // Not cancelable, so back press and outside touches do not dismiss it.
        dialog.setCancelable(false);
        // The shared tag lets showChurnDialog remove an earlier copy of either churn dialog before
        // showing this one.
        showChurnDialog(dialog, "subscriptionChurnRecoveryDialog");
    }

    /**
     * Shows the churn recovery dialog for a user who cancelled the subscription.
     */
    private void showCancelledSubscriberChurnDialog(View view) {
        Map<String, String> purchaseIds = IAPUtils.purchaseIdMap;
        // Same flow as the free-trial case, keyed by the cancelled-subscriber purchase type.
        String purchaseId = purchaseIds.get(IAPUtils.purchaseIdType.CANCELLED_SUBSCRIBER.pidName);
        if (purchaseId == null) {
            ToastHelper.showText("Get purchase id from server not yet");
            return;
        }

        SubscriptionChurnRecoveryData data = new SubscriptionChurnRecoveryData();
        data.userStatus = YMKChurnRecoveryEvent.UserType.cancel_subscribe;
        data.purchaseId = purchaseId;
        data.price = "$24.99";
        data.priceValue = 24.99;
        data.introductionPrice = "$3.49";
        data.introductionPriceValue = 3.49;
        data.oneMonthPrice = "$4.99";
        data.oneMonthPriceValue = 4.99;
        data.discount = "65";

        SubscriptionChurnRecoveryDialog dialog = SubscriptionChurnRecoveryDialog.newInstance(data);
        dialog.setCancelable(false);
        showChurnDialog(dialog, "subscriptionChurnRecoveryDialog");
    }

    /**
     * Prefills with the row's pending value, limited to five characters; OK stages the text and
     * sets countryOverridden so Apply cleans SKUs and caches first.
     */
    private void showCountryDialog(final View view) {
        new AlertDialog.StyledBuilder(this)
                .setInputText()
                .setMessage("Hard Code Country Code")
                .setInputText(countryPref.getValue().toString())
                .setInputMaxLength(5)
                .setNegativeButtonRes(R.string.dialog_Cancel, null)
                .setPositiveButtonRes(R.string.dialog_Ok, new AlertDialog.InputTextOnClickListener() {
                    @Override
                    public void onInput(DialogInterface dialog, int which, String value) {
                        applyButton.setEnabled(true);
                        countryPref.setValue(value);
                        countryOverridden = true;
                        ((PreferenceView) view).setAlert(true);
                    }
                })
                .show10();
    }

    /**
     * Same as the country dialog, but for the forced IP country, setting ipCountryOverridden.
     */
    private void showForceIpCountryDialog(final View view) {
        new AlertDialog.StyledBuilder(this)
                .setInputText()
                .setMessageRes(R.string.test_setting_force_ip_country)
                .setInputText(forceIpCountryPref.getValue().toString())
                .setInputMaxLength(5)
                .setNegativeButtonRes(R.string.dialog_Cancel, null)
                .setPositiveButtonRes(R.string.dialog_Ok, new AlertDialog.InputTextOnClickListener() {
                    @Override
                    public void onInput(DialogInterface dialog, int which, String value) {
                        applyButton.setEnabled(true);
                        forceIpCountryPref.setValue(value);
                        ipCountryOverridden = true;
                        ((PreferenceView) view).setAlert(true);
                    }
                })
                .show10();
    }

    /**
     * Passes the CPU fps stored with the GPU benchmark prefs along with the year class.
     */
    private void openDeviceInfo(Integer yearClass) throws Exception {
        Log.debug("TestSettingActivity", "get device year class: " + yearClass);
        Intents.openDeviceInfo(this, QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getCpuFps(), yearClass);
    }

    /**
     * Observes deviceYearClass on the main thread; an error is only logged and no screen opens.
     */
    private void showDeviceInfo(View view) {
        addDisposable(Globals.deviceYearClass
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(yearClass -> openDeviceInfo(yearClass),
                        e -> logDeviceYearError(e)));
    }

    public static void clearLauncherBannerCache(View view) {
        clearAllCaches();
        ToastUtils.show("Clear YMK_LAUNCHER_BANNER cache!");
    }

    public static void resetPromoteBannerTime(View view) {
        SubscriptionPrefs.resetPromoteBannerDisplayTime();
        ToastHelper.showText("Promote banner previous display time be reset.");
    }

    private void openPhotoOutputSizeInfo(View view) {
        Intent intent = new Intent(this, PhotoOutputSizeInfoActivity.class);
        startActivity(intent);
    }

    private void openAdvertisementInfo(View view) {
        Intent intent = new Intent(this, AdvertisementActivity.class);
        startActivity(intent);
    }

    private void openAbTestingInfo(View view) {
        Intent intent = new Intent(this, ABTestingInfoActivity.class);
        startActivity(intent);
    }

    private void openContentVersionInfo(View view) {
        Intent intent = new Intent(this, ContentVersionInfoActivity.class);
        startActivity(intent);
    }

    /**
     * Runs only while the activity is alive; the camera screen opens after the permission is
     * granted, and a denied request shows a no-permission toast.
     */
    private void openShowAllCameraInfo(View view) {
        if (HangupListeners.isActivityAlive(this)) {

            Log.debug("TestSettingActivity", "createCameraPermissions");
            PermissionRequest permissionRequest = createCameraPermissions(this);
            Log.debug("TestSettingActivity", "RuntimePermissions#requestPermissions");
            addDisposable(permissionRequest
                    .ensureObservable()
                    .subscribe(new PermissionRequest.ResultCallback(permissionRequest) {
                        @Override
                        public void onGranted() {
                            Intent intent = new Intent(TestSettingActivity.this, ShowAllCameraInfoActivity.class);
                            TestSettingActivity.this.startActivity(intent);
                        }

                        @Override
                        public void retryRequest() {
                            Toast.makeText(TestSettingActivity.this, R.string.no_permission, Toast.LENGTH_SHORT).show();
                        }
                    }, ErrorConsumers.errorLogger));
        }
    }

    /**
     * Reads the category name from the row; LOOKS and EFFECTS are refused with a toast, other
     * categories start a download whose errors and completions are logged by GUID, and the dialog
     * is dismissed in each case.
     */
    private void downloadMoreMakeup(DialogInterface dialog, int which) {
        // valueOf throws if the row text is not an exact CategoryType name.
        CategoryType categoryType = CategoryType.valueOf(downloadMoreMakeupPref.getValue().toString());
        switch (categoryType) {
            case LOOKS:
            case EFFECTS:
                ToastUtils.show("Please select another item to download!");
                break;
            default:
                ExtrasCategoryDownloadHelper helper = new ExtrasCategoryDownloadHelper(this, categoryType, new DownloadItemUtility.DownloadCallback() {
                    @Override
                    public void onProgress(@NonNull MakeupItemMetadata item, double progress) {

                    }

                    @Override
                    public void onError(@NonNull MakeupItemMetadata item, Throwable e) {
                        Log.debugThrowable("TestSettingActivity", "downloadMoreMakeup error " + item.getGuid(), e);
                    }

                    @Override
                    public void onComplete(@NonNull MakeupItemMetadata item) {
                        Log.debug("TestSettingActivity", "downloadMoreMakeup completes " + item.getGuid());
                    }
                });
                helper.startDownload();
                break;
        }
        dialog.dismiss();
    }

    /**
     * Names come from toString, and valueOf maps them back, so the two must match for each
     * category.
     */
    private void showDownloadMoreMakeupDialog(View view) {
        int sel = Lists.newArrayList(CategoryType.values()).indexOf(CategoryType.valueOf(downloadMoreMakeupPref.getValue().toString()));
        final List<String> names = new ArrayList<>();
        for (CategoryType type : CategoryType.values()) {
            names.add(type.toString());
        }

        new AlertDialog.StyledBuilder(this)
                .setRadioGroup(names, sel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A radio tap stores the category and updates the row without closing the
                        // dialog or enabling Apply; the Download button then works on that row
                        // value.
                        TestConfigHelper.getInstance().setStoreDownloadCategory(names.get(which));
                        downloadMoreMakeupPref.setValue(names.get(which));
                    }
                })
                .setPositiveButtonRes(R.string.common_download, (dialog, which) -> downloadMoreMakeup(dialog, which))
                .setTitleRes(R.string.test_setting_download_more_makeup)
                .show10();
    }

    /**
     * Same pattern as the other enum pickers: row and TestConfigHelper are updated together from
     * the chosen display name.
     */
    private void onDbIntegritySelected(View view, DialogInterface dialog, int which) {
        markPreferenceChanged(view);
        String selectedValue = dbIntegrityOptions.get(which);
        testDbIntegrityPref.setValue(selectedValue);
        TestConfigHelper.getInstance().setTestDbIntegrity(TestConfigHelper.DBIntegrity.parse(selectedValue));
        dialog.dismiss();
    }

    private void showDbIntegrityDialog(View view) {
        int sel = dbIntegrityOptions.indexOf(testDbIntegrityPref.getValue().toString());
        new AlertDialog.StyledBuilder(this)
                .setRadioGroup(dbIntegrityOptions, sel, (dialog, which) -> onDbIntegritySelected(view, dialog, which))
                .setTitleRes(R.string.test_setting_test_db_integrity)
                .create()
                .show();
    }

    /**
     * Turning fake pro off clears the purchase state and subscribed ID at once; turning it on only
     * stages the change until Apply.
     */
    private void onIapFakeProChanged(CompoundButton buttonView, boolean isChecked) {
        markPreferenceChanged(PreferenceView.fromView(buttonView));

        if (!isChecked) {
            IAPInfo.getInstance().updatePurchase(null, null);
            IAPPrefHelper.setPurchaseSubscribedId(null);
        }
    }

    private void openShadeGroupFinder(View view) {
        Intent intent = new Intent(this, ShadeGroupFinderActivity.class);
        startActivity(intent);
    }

    /**
     * The chosen hair-and-makeup mode is set on both the row and TestConfigHelper through
     * HairAndMakeup.parse.
     */
    private void onHairAndMakeupSelected(View view, DialogInterface dialog, int which) {
        markPreferenceChanged(view);
        String selectedValue = hairAndMakeupOptions.get(which);
        liveApplyHairAndMakeupPref.setValue(selectedValue);
        TestConfigHelper.getInstance().setLiveApplyHairAndMakeup(TestConfigHelper.HairAndMakeup.parse(selectedValue));
        dialog.dismiss();
    }

    private void showHairAndMakeupDialog(View view) {
        int sel = hairAndMakeupOptions.indexOf(liveApplyHairAndMakeupPref.getValue().toString());
        new AlertDialog.StyledBuilder(this)
                .setRadioGroup(hairAndMakeupOptions, sel, (dialog, which) -> onHairAndMakeupSelected(view, dialog, which))
                .setTitleRes(R.string.test_setting_live_apply_hair_and_makeup)
                .show10();
    }

    /**
     * The chosen eye shape is written to the row and to TestConfigHelper via
     * VellezoAIEyeShape.parse.
     */
    private void onVellezoEyeShapeSelected(View view, DialogInterface dialog, int which) {
        markPreferenceChanged(view);
        String selectedEyeShape = vellezoEyeShapeOptions.get(which);
        vellezoAiEyeShapePref.setValue(selectedEyeShape);
        TestConfigHelper.getInstance().setVellezoAIEyeShape(TestConfigHelper.VellezoAIEyeShape.parse(selectedEyeShape));
        dialog.dismiss();
    }

    private void showVellezoEyeShapeDialog(View view) {
        int sel = vellezoEyeShapeOptions.indexOf(vellezoAiEyeShapePref.getValue().toString());
        new AlertDialog.StyledBuilder(this)
                .setRadioGroup(vellezoEyeShapeOptions, sel, (dialog, which) -> onVellezoEyeShapeSelected(view, dialog, which))
                .setTitleRes(R.string.test_setting_vellezo_ai_eye_shape)
                .show10();
    }

    /**
     * The chosen tutorial mode goes to the row and to TestConfigHelper via OpeningTutorial.parse.
     */
    private void onOpeningTutorialSelected(View view, DialogInterface dialog, int which) {
        markPreferenceChanged(view);
        String selectedValue = openingTutorialOptions.get(which);
        forceOpeningTutorialPref.setValue(selectedValue);
        TestConfigHelper.getInstance().setOpeningTutorial(TestConfigHelper.OpeningTutorial.parse(selectedValue));
        dialog.dismiss();
    }

    private void showOpeningTutorialDialog(View view) {
        int sel = openingTutorialOptions.indexOf(forceOpeningTutorialPref.getValue().toString());
        new AlertDialog.StyledBuilder(this)
                .setRadioGroup(openingTutorialOptions, sel, (dialog, which) -> onOpeningTutorialSelected(view, dialog, which))
                .setTitleRes(R.string.test_setting_force_enable_opening_tutorial)
                .show10();
    }

    public static String envDisplayName(EnvListResponse.Env env) {
        // A null env fails here at once instead of later inside getName.
        Preconditions2.checkNotNull(env);
        return env.getName();
    }

    /**
     * Clears the current, next and consultation banner caches and then the stored seen banner IDs.
     */
    public static void clearAllCaches() {
        CacheConfig.launcherBanner.clear();
        CacheConfig.launcherBannerNext.clear();
        CacheConfig.consultationBanner.clear();
        PreferenceHelper.clearLauncherBannerSeenIds();
    }

    /**
     * A null env, from Disable or no matching name, clears the env name, env info and BC test
     * environment; otherwise the env name and the whole env list as JSON are stored.
     */
    private void switchServerEnv(EnvListResponse.Env newEnv, com.google.gson.Gson gson, List<EnvListResponse.Env> envs, DialogInterface dialog, int which) {
        if (newEnv == null) {
            TestConfigHelper.getInstance().setEnvName("");
            TestConfigHelper.getInstance().setEnvInfo("");
            BcLib.clearTestEnvironment();
        } else {
            TestConfigHelper.getInstance().setEnvName(newEnv.getName());
            TestConfigHelper.getInstance().setEnvInfo(gson.toJson(envs));

            // Only a service named bc changes the BC server, switching it to TEST_ENV with that
            // service's domain; an env without one leaves the BC setting as it was.
            EnvListResponse.Service2 bcService = (EnvListResponse.Service2) Iterables.tryFind(newEnv.getServices(), service -> isBcEnv(service)).orNull();
            if (bcService != null) {
                BcLib.clearTestEnvironment();
                BcLib.saveServerMode("TEST_ENV");
                BcLib.setTestEnvironmentDomain(bcService.getDomain());
            }
        }

        // The config is saved before reloadAfterChange clears caches and kills the process.
        TestConfigHelper.getInstance().save();
        reloadAfterChange();
    }

    /**
     * Writes one block for the ad unit and one indented block per banner, numbered from 0, for
     * example ----[0] followed by its fields; the same builder is returned for chaining.
     */
    public static final StringBuilder appendAdUnitInfo(final AdUnitPayload adUnitInfo, StringBuilder stringBuilder) {
        stringBuilder.append("--AdUnit" + "\n");
        AdUnitPayload.AdUnitInfo adUnit = adUnitInfo.getAdUnit();
        stringBuilder.append("----adUnitID=" + adUnit.getAdUnitID() + "\n");
        stringBuilder.append("----rotationPeriod=" + adUnit.getRotationPeriod() + "\n");
        stringBuilder.append("----adUnitVersion=" + adUnit.getAdUnitVersion() + "\n");
        stringBuilder.append("----maxDisplayCount=" + adUnit.getMaxDisplayCount() + "\n");

        stringBuilder.append("--Banners" + "\n");
        List<AdUnitPayload.BannerItem> bannerItemList = adUnitInfo.getBanners();
        for (int i = 0; i < bannerItemList.size(); i++) {
            AdUnitPayload.BannerItem item = bannerItemList.get(i);
            stringBuilder.append("----[" + i + "]" + "\n");
            stringBuilder.append("------adUnitItemID=" + item.getAdUnitItemID() + "\n");
            stringBuilder.append("------endDate=" + item.getEndDate() + "\n");
            stringBuilder.append("------rotationMS=" + item.getRotationMS() + "\n");
            stringBuilder.append("------adImageURL=" + item.getAdImageURL() + "\n");
            stringBuilder.append("------lastModified=" + item.getLastModified() + "\n");
            stringBuilder.append("------type=" + item.getType() + "\n");
            stringBuilder.append("------actionURL=" + item.getActionURL() + "\n");
            stringBuilder.append("------maxAppVersion=" + item.getMaxAppVersion() + "\n");
            stringBuilder.append("------minAppVersion=" + item.getMinAppVersion() + "\n");
        }

        return stringBuilder;
    }

    /**
     * Finds the env whose name equals the chosen entry; Disable at position 0 has no match unless
     * an env carries that name, so it leads to the clear path in switchServerEnv.
     */
    private void onServerEnvSelected(List<String> envNames, final List<EnvListResponse.Env> serverEnvs, com.google.gson.Gson gson, DialogInterface dialog, int which) {
        String envSelectedName = envNames.get(which);
        final EnvListResponse.Env newEnv = (EnvListResponse.Env) Iterables.tryFind(serverEnvs, env -> isSameEnvName(envSelectedName, env)).orNull();

        // The confirmation shows the chosen env as JSON; the picker is dismissed right after this
        // dialog is shown.
        new AlertDialog.StyledBuilder(this)
                .setTitle("Switch to: " + envSelectedName)
                .setMessage("Do you want to switch server env and close app?\n" + gson.toJson(newEnv))
                .setPositiveButtonRes(R.string.dialog_Ok, (dialog1, which1) -> switchServerEnv(newEnv, gson, serverEnvs, dialog1, which1))
                .setNegativeButtonRes(R.string.dialog_Cancel, null)
                .show10();

        dialog.dismiss();
    }

    /**
     * Position 0 is Disable and envs follow in server order, so the env at list index k appears at
     * position k + 1.
     */
    private void showServerEnvDialog(final List<EnvListResponse.Env> serverEnvs) throws Exception {
        final List<String> envNames = new ArrayList<>();
        envNames.add("Disable");
        envNames.addAll(new ArrayList<>(Lists.transform(serverEnvs, env -> envDisplayName(env))));

        String currentEnvName = TestConfigHelper.getInstance().getEnvName();
        int currentEnvIndex = 0;
        // With no stored env name Disable is preselected; a stored name missing from the list
        // gives -1 and nothing is preselected.
        if (!TextUtils.isEmpty(currentEnvName)) {
            currentEnvIndex = envNames.indexOf(currentEnvName);
        }

        // HTML escaping is off so characters such as < or = in the env JSON are shown as written.
        final com.google.gson.Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();
        new AlertDialog.StyledBuilder(this)
                .setRadioGroup(envNames, currentEnvIndex, (dialog, which) -> onServerEnvSelected(envNames, serverEnvs, gson, dialog, which))
                .setTitle("Change server env to ")
                .show10();
    }

    /**
     * Errors never reach this subscriber, since fetchServerEnvList turns them into an empty list;
     * the picker then offers only Disable.
     */
    private void showServerEnvSwitch(View view) {
        fetchServerEnvList()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(serverEnvs -> showServerEnvDialog(serverEnvs), ErrorConsumers.errorLogger);
    }

    /**
     * The chosen entry updates the row and TestConfigHelper through HideNftEntry.parse.
     */
    private void onHideNftEntrySelected(View view, DialogInterface dialog, int which) {
        markPreferenceChanged(view);
        String selectedValue = hideNftEntryOptions.get(which);
        hideNftEntryPref.setValue(selectedValue);
        TestConfigHelper.getInstance().setHideNftEntry(TestConfigHelper.HideNftEntry.parse(selectedValue));
        dialog.dismiss();
    }

    /**
     * An enabled Apply button means staged edits were not saved; they are dropped with a warning
     * toast and the activity finishes.
     */
    @Override
    public void handleBackPress() {
        if (applyButton.isEnabled()) {
            ToastUtils.show("Did not write file, change discard !!!");
        }

        finish();
        super.handleBackPress();
    }

    /**
     * Deletion only starts after the user confirms.
     */
    public final void confirmDeleteFile() {
        new AlertDialog.StyledBuilder(this)
                .setMessageRes(R.string.test_setting_delete_file_warning)
                .setPositiveButtonRes(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TestSettingActivity.runClearAllData(TestSettingActivity.this);
                    }
                })
                .setNegativeButtonRes(R.string.dialog_Cancel, null)
                .show10();
    }

    /**
     * Only the test-server flag is copied in and saved; values waiting in other rows are not, and
     * reloadAfterChange then kills the process.
     */
    public final void saveTestServerFlag(boolean useTestServer) {
        TestConfigHelper testConfig = TestConfigHelper.getInstance();
        testConfig.setUseTestServer(useTestServer);

        testConfig.save();
        reloadAfterChange();
    }

    /**
     * OK releases globals, finishes and kills the process; Cancel keeps the app running with the
     * saved config.
     */
    public void showRelaunchRequest() {
        new AlertDialog.StyledBuilder(this)
                .setMessageRes(R.string.test_setting_relaunch_request)
                .setPositiveButtonRes(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Globals.getInstance();
                        Globals.releaseAll();
                        TestSettingActivity.this.finish();

                        android.os.Process.killProcess(android.os.Process.myPid());
                        try {
                            Thread.sleep(30000L);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }

                        // Reached only if the process survived the kill and the sleep.
                        throw new AssertionError("Must not be here because the above should kill this process!");
                    }
                })
                .setNegativeButtonRes(R.string.dialog_Cancel, null)
                .show10();
    }

    /**
     * Loads the env list on IO and unwraps it; on failure a toast is shown and an empty list is
     * emitted, so subscribers see no error.
     */
    public final Single<List<EnvListResponse.Env>> fetchServerEnvList() {
        return new Factory.ServerEnvLoader(NetworkTaskHelper.getInstance())
                .load()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(networkResponse -> unwrapEnvList(networkResponse))
                .doOnError(throwable -> showEnvListError(throwable))
                .onErrorResumeNext(Single.just(Collections.<EnvListResponse.Env>emptyList()));
    }

    /**
     * Views that are not PreferenceView rows only enable Apply.
     */
    public final void markPreferenceChanged(View view) {
        applyButton.setEnabled(true);
        if (view instanceof PreferenceView) {
            ((PreferenceView) view).setAlert(true);
        }
    }

    /**
     * Runs only while the activity is alive and its fragment manager exists and is not destroyed.
     */
    public final void showChurnDialog(BaseDialogFragment dialog, String tag) {
        if (HangupListeners.activityAlive(this).isAlive()) {
            FragmentManager fm = getSupportFragmentManager();
            if (null != fm && !fm.isDestroyed()) {
                FragmentTransaction ft = fm.beginTransaction();
                Fragment prev = fm.findFragmentByTag(tag);
                // The earlier copy is removed in the same transaction that shows the new dialog.
                if (prev != null) {
                    ft.remove(prev);
                }
                // Only show the dialog while the fragment state is not yet saved.
                if (!fm.isStateSaved()) {
                    // When state is already saved the transaction is left uncommitted, so the
                    // earlier copy stays as well.
                    ft.addToBackStack(null);
                    dialog.show(ft, tag);
                }
            }
        }
    }

    /**
     * Errors go to an empty consumer, so the IAP row stays hidden when the status cannot be built.
     */
    public final void loadIapInfo(final PreferenceView iapInfoPref) {
        iapInfoDisposable = Single.fromCallable(() -> buildIapStatusText())
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(() -> clearIapInfoDisposable())
                .subscribe(iapStatus -> showIapInfo(iapInfoPref, iapStatus), io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    public final void updateBcServerValue() {
        // The null check covers calls made before updateUiStatus has created the row.
        if (bcServerPref != null) {
            bcServerPref.setValue(BcLib.getServerModeValue());
        }
    }

    /**
     * Reloads the config from storage, shows the current advertising ID, and enables deletion only
     * while a config file exists; it needs deleteFileButton from bindButtons.
     */
    public final void refreshTestUiState() {
        TestConfigHelper.getInstance().reload();
        advertisingIdPref.setValue(QuickLaunchPreferenceHelper.getAdvertisingId());

        boolean hasConfigFile = TestConfigHelper.getInstance().hasConfigFile();
        deleteFileButton.setEnabled(hasConfigFile);
    }

    /**
     * Saves on an IO thread, then rebuilds the rows on the main thread; errors are only logged.
     */
    public final void reloadSettingsInBackground() {
        addDisposable(saveSettingsAsync()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> reloadAfterSave(), ErrorConsumers.errorLogger));
    }

    /**
     * updateUiStatus runs before bindButtons; neither it nor buildSettingsList touches the
     * buttons, while onResume's refreshTestUiState needs deleteFileButton set.
     */
    @Override
    public void onCreate(Bundle bundle) {
        Log.debug("TEST_SETTING", "onCreate");
        super.onCreate(bundle);
        setContentView(R.layout.activity_test_setting);
        updateUiStatus();
        bindButtons();
    }

    /**
     * Stops a pending IAP status load so showIapInfo cannot run on a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        io.reactivex.disposables.Disposable disposable = iapInfoDisposable;
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * The active page is set to testSettingPage while paused and cleared to null on resume.
     */
    @Override
    public void onPause() {
        Globals.getInstance().setActivePage("testSettingPage");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Globals.getInstance().setActivePage(null);
        Log.debug("TEST_SETTING", "onResume");
        refreshTestUiState();
        updateBcServerValue();
    }

    /**
     * saveAllSettings runs on the IO scheduler; the Completable finishes after the save and the
     * cache clean-up.
     */
    public final io.reactivex.Completable saveSettingsAsync() {
        return io.reactivex.Completable.fromRunnable(() -> saveAllSettings()).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Clears preferences and caches on IO, then restartProcess kills the process on the main
     * thread; if the clean-up fails the error is logged and no restart happens.
     */
    @SuppressLint("CheckResult")
    public final void reloadAfterChange() {
        io.reactivex.Completable.fromRunnable(CleanHelper::cleanPreferencesAndCaches)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> restartProcess(), ErrorConsumers.errorLogger);
    }

    /**
     * The request asks for the camera permissions and uses the camera-failure text for its
     * permission dialog.
     */
    public final PermissionRequest createCameraPermissions(@NonNull Activity activity) {
        Preconditions2.checkNotNull(activity);
        return PermissionHelper.buildPermissionDialog(activity, R.string.permission_camera_fail)
                .permissions(CameraCtrl.getPermissions())
                .build();
    }

    /**
     * Apply is disabled because staged edits are discarded by the reset; the progress session is
     * closed on success or error by doFinally.
     */
    public final void clearAllData() {
        applyButton.setEnabled(false);
        final Session session = showProgressSession();

        io.reactivex.Completable.fromRunnable(() -> resetTestConfig())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(session::close)
                .subscribe(() -> reloadAndPromptRelaunch(), ErrorConsumers.errorLogger);
    }

    /**
     * Rebuilds the editable rows in a fixed order from freshly reloaded config, replacing any rows
     * from an earlier run.
     */
    public final void buildSettingsList() {
        ViewGroup settingContainer;
        TestConfigHelper testConfig = TestConfigHelper.getInstance();
        testConfig.reload();
        settingContainer = (LinearLayout) findViewById(R.id.setting_file_list);
        settingContainer.removeAllViews();

        // The stored library value is used directly as a position in cameraLibraryOptions, so it
        // must be 0, 1 or 2.
        int sel = TestConfigHelper.getInstance().getCameraLibrary();
        cameraLibraryPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_camera_library).setOnClickListener2(new CameraLibraryListener()).setRightText(cameraLibraryOptions.get(sel)).build();
        settingContainer.addView(cameraLibraryPref);

        sel = TestConfigHelper.getInstance().getFaceDetectionOrientation();
        // A negative value means Auto at position 4; otherwise degrees are divided by 90, so 180
        // gives position 2.
        sel = sel < 0 ? 4 : (sel / 90);
        faceDetectionOrientationPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_face_detection_orientation).setOnClickListener2(new OrientationListener()).setRightText(String.valueOf(orientationOptions.get(sel))).build();
        settingContainer.addView(faceDetectionOrientationPref);

        // See cameraConfigIndex; a null config maps to Use CameraInfo.
        sel = cameraConfigIndex(TestConfigHelper.getInstance().getCameraConfig());
        cameraConfigPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_camera_config).setOnClickListener2(new CameraConfigListener()).setRightText(String.valueOf(cameraConfigOptions.get(sel))).build();
        settingContainer.addView(cameraConfigPref);

        cameraMirrorPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_camera_mirror).setOnClickListener2(new CameraMirrorListener()).setRightText(cameraMirrorOptions.get(TestConfigHelper.getInstance().getCameraMirror())).build();
        settingContainer.addView(cameraMirrorPref);

        // This row has no value text; the selected size lives in TestConfigHelper and in the
        // listener's dialog.
        PreferenceView cameraPreviewSizePref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_camera_preview_size).setOnClickListener2(cameraPreviewSizeListener).build();
        settingContainer.addView(cameraPreviewSizePref);

        countryPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_country).setOnClickListener2(countryClick).setRightText(testConfig.getCountry()).build();
        settingContainer.addView(countryPref);

        forceIpCountryPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_force_ip_country).setOnClickListener2(forceIpCountryClick).setRightText(testConfig.getForceIpCountry()).build();
        settingContainer.addView(forceIpCountryPref);

        bannerAdUnitItemIdPref = new PreferenceItem(this)
                .setLeftTextRes(R.string.test_setting_banner_ad_unit_item_id)
                .setOnClickListener2(bannerAdUnitClick)
                .setRightText(testConfig.getBannerAdUnitItemId())
                .build();
        settingContainer.addView(bannerAdUnitItemIdPref);

        checkingIntervalPref = new PreferenceItem(this)
                .setLeftTextRes(R.string.test_setting_set_device_status_checking_interval)
                .setOnClickListener2(checkingIntervalClick)
                .setRightText(testConfig.getDeviceStatusCheckingInterval())
                .build();
        settingContainer.addView(checkingIntervalPref);

        idleTimePref = new PreferenceItem(this)
                .setLeftTextRes(R.string.test_setting_set_device_status_changing_dialog_idle_time)
                .setOnClickListener2(idleTimeClick)
                .setRightText(testConfig.getDeviceStatusChangingDialogIdleTime())
                .build();
        settingContainer.addView(idleTimePref);

        // The state comes from YMKNetworkAPI rather than testConfig, so the row shows the server
        // in use now.
        isTestServerPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_is_test_server).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(YMKNetworkAPI.isTestServer()).build();
        settingContainer.addView(isTestServerPref);

        skuBypassDateCheckPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_sku_bypass_date_check).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isSkuBypassDateCheck()).build();
        settingContainer.addView(skuBypassDateCheckPref);

        testUpgradeFailedPref = new PreferenceItem(this)
                .setLeftTextRes(R.string.test_setting_test_upgrade_failed)
                .setOnCheckedChangeListener(checkedChangeListener)
                .setCheckedValue(testConfig.isTestUpgradeFailed())
                .build();
        settingContainer.addView(testUpgradeFailedPref);

        testDbIntegrityPref = new PreferenceItem(this)
                .setLeftTextRes(R.string.test_setting_test_db_integrity)
                .setOnClickListener2(dbIntegrityClick)
                .setRightText(testConfig.getTestDbIntegrity().displayName)
                .build();
        settingContainer.addView(testDbIntegrityPref);

        debugLiveFpsPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_debug_live_fps).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isDebugLiveFps()).build();
        settingContainer.addView(debugLiveFpsPref);

        consultationFastPassPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_consultation_fast_pass).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isPassConsultationLimitation()).build();
        settingContainer.addView(consultationFastPassPref);

        forceSendConsultationCountlyEventPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_force_send_consultation_countly_event).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isForceSendConsultationCountlyEvent()).build();
        settingContainer.addView(forceSendConsultationCountlyEventPref);

        enableMemoryToastPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_enable_memory_toast).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isEnableMemoryWatcher()).build();
        settingContainer.addView(enableMemoryToastPref);

        enableRetrieveSkincarePref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_enable_retrieve_skin_record).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isEnableRetrieveSkincare()).build();
        settingContainer.addView(enableRetrieveSkincarePref);

        skinCareScoreInputDialogPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_enable_skin_care_score_input_dialog).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isEnableSkinCareScoreInputDialog()).build();
        settingContainer.addView(skinCareScoreInputDialogPref);

        forceOpeningTutorialPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_force_enable_opening_tutorial).setOnClickListener2(openingTutorialClick).setRightText(testConfig.getOpeningTutorial().displayName).build();
        settingContainer.addView(forceOpeningTutorialPref);

        showSkuDownloadToastPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_show_sku_download_toast).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isShowSkuDownloadToast()).build();
        settingContainer.addView(showSkuDownloadToastPref);

        showSkuDebugInfoToastPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_show_sku_debug_info_toast).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isShowSkuDebugInfo()).build();
        settingContainer.addView(showSkuDebugInfoToastPref);

        enableGcButtonPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_enable_gc_button).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isEnableGcButton()).build();
        settingContainer.addView(enableGcButtonPref);

        videoConsultationFreeButtonPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_is_video_consultation_free_button).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isVideoConsultationIsFreeMode()).build();
        settingContainer.addView(videoConsultationFreeButtonPref);

        priraLinFrameDumperPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_enable_video_consult_frame_dumper).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isEnablePriraLinFrameDumper()).build();
        settingContainer.addView(priraLinFrameDumperPref);

        priraLinFrameDumperDecodePref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_enable_video_consult_frame_dumper_decode).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isEnablePriraLinFrameDumperDecode()).build();
        settingContainer.addView(priraLinFrameDumperDecodePref);

        adaptiveCameraFpsByQviPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_enable_adaptive_camera_fps_by_qvi).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isEnableAdaptiveCameraFpsByQvi()).build();
        settingContainer.addView(adaptiveCameraFpsByQviPref);

        // This toggle uses iapFakeProCheckChanged, which also clears purchase state when it is
        // turned off.
        iapFakeProPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_enable_iap_fake_pro).setOnCheckedChangeListener(iapFakeProCheckChanged).setCheckedValue(testConfig.isEnableIapFakePro()).build();
        settingContainer.addView(iapFakeProPref);

        iapFakeSubscribePref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_enable_iap_fake_subscribe).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isEnableIapFakeSubscribe()).build();
        settingContainer.addView(iapFakeSubscribePref);

        iapTestModePref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_enable_iap_test_mode).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isEnableIapTestMode()).build();
        settingContainer.addView(iapTestModePref);

        webContentDebugPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_web_content_debug).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isWebContentDebug()).build();
        settingContainer.addView(webContentDebugPref);

        makeupCamSaveOriginalPhotoPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_enable_makeup_cam_save_original_photo).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isMakeupCamSaveOriginalPhoto()).build();
        settingContainer.addView(makeupCamSaveOriginalPhotoPref);

        acneSaveOriginalPhotoPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_acne_save_original_photo).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isAcneSaveOriginalPhoto()).build();
        settingContainer.addView(acneSaveOriginalPhotoPref);

        priraLinProvideHdPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_video_consult_provide_hd).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isPriraLinProvideHd()).build();
        settingContainer.addView(priraLinProvideHdPref);

        priraLinRequestHdPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_video_consult_request_hd).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isPriraLinRequestHd()).build();
        settingContainer.addView(priraLinRequestHdPref);

        priraLinForceCbrPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_video_consult_force_cbr).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isPriraLinForceCbr()).build();
        settingContainer.addView(priraLinForceCbrPref);

        filterLayoutPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_filter_layout).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isFilterLayoutByConsole()).build();
        settingContainer.addView(filterLayoutPref);

        forceGpuBenchmarkPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_force_gpu_benchmark).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isForceGpuBenchmark()).build();
        settingContainer.addView(forceGpuBenchmarkPref);

        // Print-network-request state is read from NetworkTaskManager, not from testConfig.
        printNetworkRequestPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_print_network_request).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(NetworkTaskManager.isPrintNetworkRequest()).build();
        settingContainer.addView(printNetworkRequestPref);

        liveAlmeZaIntensityPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_enable_live_eye_contact_intensity).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isLiveAlmeZaIntensity()).build();
        settingContainer.addView(liveAlmeZaIntensityPref);

        faceLightingDebugToastPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_enable_face_lighting_debug_toast).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isFaceLightingDebugToast()).build();
        settingContainer.addView(faceLightingDebugToastPref);

        facemeBoundingBoxPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_faceme_bounding_box).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isFacemeBoundingBox()).build();
        settingContainer.addView(facemeBoundingBoxPref);

        disableAnimationPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_disable_animation).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isDisableAnimation()).build();
        settingContainer.addView(disableAnimationPref);

        badLightingThresholdPref = new PreferenceItem(this)
                .setLeftTextRes(R.string.test_setting_bad_lighting_threshold)
                .setOnClickListener2(badLightingThresholdClick)
                .setRightText(testConfig.getBadLightingThreshold())
                .build();
        settingContainer.addView(badLightingThresholdPref);

        badLightingBackLightPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_bad_lighting_back_light).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isForceBadLightingBackLight()).build();
        settingContainer.addView(badLightingBackLightPref);

        badLightingTooLightPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_bad_lighting_too_light).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isForceBadLightingTooLight()).build();
        settingContainer.addView(badLightingTooLightPref);

        badLightingTooDarkPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_bad_lighting_too_dark).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isForceBadLightingTooDark()).build();
        settingContainer.addView(badLightingTooDarkPref);

        badLightingUnevenPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_bad_lighting_uneven).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isForceBadLightingUnevenLight()).build();
        settingContainer.addView(badLightingUnevenPref);

        forceShowEngineLoadFailDialogPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_force_show_engine_load_fail_dialog).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isForceShowEngineLoadFailDialog()).build();
        settingContainer.addView(forceShowEngineLoadFailDialogPref);

        enableChangePromoteBannerOnResumePref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_enable_change_promote_banner_on_resume).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isEnableChangePromoteBannerOnResume()).build();
        settingContainer.addView(enableChangePromoteBannerOnResumePref);

        // An action row, not kept in a field, that resets the promote banner display time.
        settingContainer.addView(new PreferenceItem(this)
                .setLeftTextRes(R.string.test_setting_clear_promote_banner_previous_display_time)
                .setOnClickListener2(promoteBannerResetClick)
                .build());

        liveApplyHairAndMakeupPref = new PreferenceItem(this)
                .setLeftTextRes(R.string.test_setting_live_apply_hair_and_makeup)
                .setOnClickListener2(liveHairAndMakeupClick)
                .setRightText(testConfig.getLiveApplyHairAndMakeup().displayName)
                .build();
        settingContainer.addView(liveApplyHairAndMakeupPref);

        enableForceAiTrackingPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_enable_force_ai_tracking).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isEnableForceAiTracking()).build();
        settingContainer.addView(enableForceAiTrackingPref);

        showPromoteNoticeDialogPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_show_promote_notice_dialog).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isShowPromoteNoticeDialog()).build();
        settingContainer.addView(showPromoteNoticeDialogPref);

        forceServerAbTestDownloadCasePref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_force_server_ab_test_download_case).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isForceServerAbTestDownloadCase()).build();
        settingContainer.addView(forceServerAbTestDownloadCasePref);

        forceShowUpgradeDialogPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_force_show_upgrade_dialog).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isForceShowUpgradeDialog()).build();
        settingContainer.addView(forceShowUpgradeDialogPref);

        launcherFragmentPref = new PreferenceItem(this)
                .setLeftTextRes(R.string.enable_new_launcher_fragment)
                .setOnClickListener2(launcherFragmentClick)
                .setRightText(testConfig.getLauncherABTesting().displayName)
                .build();
        settingContainer.addView(launcherFragmentPref);

        exportLargePhotoTypePref = new PreferenceItem(this)
                .setLeftTextRes(R.string.test_setting_export_large_photo_type)
                .setOnClickListener2(exportLargePhotoTypeClick)
                .setRightText(testConfig.getExportLargePhotoType())
                .build();
        settingContainer.addView(exportLargePhotoTypePref);

        vellezoAiSaveDetectImagePref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_vellezo_ai_save_detect_image).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isVellezoAiSaveDetectImage()).build();
        settingContainer.addView(vellezoAiSaveDetectImagePref);

        vellezoAiEyeShapePref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_vellezo_ai_eye_shape).setOnClickListener2(vellezoEyeShapeClick).setRightText(testConfig.getVellezoAIEyeShape().getDisplayName()).build();
        settingContainer.addView(vellezoAiEyeShapePref);

        useFlutterInterstitialPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_use_flutter_interstitial).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isUseFlutterInterstitial()).build();
        settingContainer.addView(useFlutterInterstitialPref);

        purchaseAllNftLooksPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_purchase_all_nft_looks).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isPurchaseAllNftLooks()).build();
        settingContainer.addView(purchaseAllNftLooksPref);

        hideNftEntryPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_hide_nft_entry).setOnClickListener2(hideNftEntryClick).setRightText(testConfig.getHideNftEntry().displayName).build();
        settingContainer.addView(hideNftEntryPref);

        dumpThreadsPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_dump_threads).setOnCheckedChangeListener(checkedChangeListener).setCheckedValue(testConfig.isDumpThreads()).build();
        settingContainer.addView(dumpThreadsPref);
    }

    /**
     * For example, a rear config at 90 degrees gives 4 + 1 = 5; a null config gives size - 1,
     * which is 8.
     */
    public final int cameraConfigIndex(@Nullable TestConfigHelper.CameraConfig cameraConfig) {
        if (cameraConfig != null) {
            return (cameraConfig.isFront ? 0 : 4) + cameraConfig.orientation / 90;
        }

        return cameraConfigOptions.size() - 1;
    }

    /**
     * Apply starts disabled because nothing is staged yet.
     */
    public final void bindButtons() {
        findViewById(R.id.closeTestSettingBtn).setOnClickListener(closeClick);

        applyButton = findViewById(R.id.testSettingApplyBtn);
        applyButton.setOnClickListener(applyClick);
        applyButton.setEnabled(false);

        deleteFileButton = findViewById(R.id.deleteFileBtn);
        deleteFileButton.setOnClickListener(deleteFileClick);
    }

    /**
     * Rows are appended with addView and never removed here, so this must run once per activity;
     * buildSettingsList is called last and replaces only its own container.
     */
    public final void updateUiStatus() {
        Log.debug("TEST_SETTING", "updateUiStatus");
        TestConfigHelper.getInstance().reload();

        // The clear-data and export-database buttons share their listeners with the matching rows
        // in the clean list.
        findViewById(R.id.clearDataBtn).setOnClickListener(clearDataClick);
        findViewById(R.id.exportDatabaseBtn).setOnClickListener(exportDatabaseClick);
        findViewById(R.id.deviceInfoBtn).setOnClickListener(deviceInfoClick);
        findViewById(R.id.networkHistoryBtn).setOnClickListener(networkHistoryClick);

        ViewGroup statusPref = (LinearLayout) findViewById(R.id.info_list);
        statusPref.addView(new PreferenceItem(this).setLeftTextRes(R.string.test_setting_build_version).setRightText(ProductInfo.getBuildNumber() + " (" + ProductInfo.getVersionCode() + ")").build());
        // The server URL row is flagged with an alert from the start.
        statusPref.addView(new PreferenceItem(this).setLeftTextRes(R.string.test_setting_server_url).setOnClickListener2(serverUrlClick).setAlert(true).setRightText(YMKNetworkAPI.getServerUrl()).build());
        bcServerPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_bc_server).setOnClickListener2(bcServerClick).setRightText(BcLib.getServerModeValue()).build();
        statusPref.addView(bcServerPref);
        statusPref.addView(new PreferenceItem(this).setLeftTextRes(R.string.test_setting_bc_expert).setOnClickListener2(bcExpertClick).build());
        statusPref.addView(new PreferenceItem(this).setLeftTextRes(R.string.test_setting_preference_reader).setOnClickListener2(preferenceReaderClick).build());
        advertisingIdPref = new PreferenceItem(this).setLeftTextRes(R.string.test_setting_advertising_id).build();
        statusPref.addView(advertisingIdPref);
        statusPref.addView(new PreferenceItem(this).setLeftTextRes(R.string.test_setting_title_skincare_intro).setRightText(PreferenceHelper.getAbTestSkinCareIntro().getValue()).build());
        statusPref.addView(new PreferenceItem(this).setLeftTextRes(R.string.test_setting_title_photo_output_size).setOnClickListener2(photoOutputSizeClick).build());
        statusPref.addView(new PreferenceItem(this).setLeftTextRes(R.string.test_setting_advertisement_info).setOnClickListener2(advertisementInfoClick).build());
        statusPref.addView(new PreferenceItem(this).setLeftTextRes(R.string.test_setting_ab_testing_info).setOnClickListener2(abTestingInfoClick).build());
        statusPref.addView(new PreferenceItem(this).setLeftTextRes(R.string.test_setting_content_version_info).setOnClickListener2(contentVersionInfoClick).build());
        statusPref.addView(new PreferenceItem(this).setLeftTextRes(R.string.test_setting_show_all_camera_info).setOnClickListener2(showAllCameraInfoClick).build());
        statusPref.addView(new PreferenceItem(this).setLeftTextRes(R.string.test_setting_native_pointer_size).setRightText(ArchitectureInfo.is64Bit() ? "64" : "32").build());
        // Wrapped by clickGuard on top of the activity-alive filter.
        statusPref.addView(new PreferenceItem(this).setLeftTextRes(R.string.test_setting_shade_group_finder).setOnClickListener2(clickGuard().wrap(shadeGroupFinderClick)).build());
        // Shows the stored env name, empty when no env is chosen.
        statusPref.addView(new PreferenceItem(this).setLeftTextRes(R.string.test_setting_choose_env).setRightText(TestConfigHelper.getInstance().getEnvName()).setOnClickListener2(serverEnvClick).build());

        ViewGroup cleanContainer = (LinearLayout) findViewById(R.id.clean_list);
        cleanContainer.addView(new PreferenceItem(this).setLeftTextRes(R.string.test_setting_clear_data).setOnClickListener2(clearDataClick).build());
        cleanContainer.addView(new PreferenceItem(this).setLeftTextRes(R.string.test_setting_clear_internal_data).setOnClickListener2(HangupListeners.filterViewClick(HangupListeners.activityAlive(this), clearInternalDataClick)).build());
        cleanContainer.addView(new PreferenceItem(this).setLeftTextRes(R.string.test_setting_clear_launcher_banner_cache).setOnClickListener2(clearLauncherBannerClick).build());
        cleanContainer.addView(new PreferenceItem(this).setLeftTextRes(R.string.test_setting_export_db).setOnClickListener2(exportDatabaseClick).build());
        cleanContainer.addView(new PreferenceItem(this).setLeftTextRes(R.string.test_setting_dump_preferences).setOnClickListener2(dumpPreferencesClick).build());
        cleanContainer.addView(new PreferenceItem(this).setLeftTextRes(R.string.test_setting_export_feedback).setOnClickListener2(exportFeedbackClick).build());
        cleanContainer.addView(new PreferenceItem(this).setLeftTextRes(R.string.test_setting_dump_launcher_banner).setOnClickListener2(dumpLauncherBannerClick).build());

        ViewGroup hotContainer = (LinearLayout) findViewById(R.id.hot_list);
        hotContainer.addView(new PreferenceItem(this).setLeftTextRes(R.string.test_setting_make_java_crash).setOnClickListener2(javaCrashClick).build());
        hotContainer.addView(new PreferenceItem(this).setLeftTextRes(R.string.test_setting_make_c_crash).setOnClickListener2(cCrashClick).build());
        hotContainer.addView(new PreferenceItem(this).setLeftTextRes(R.string.test_setting_sku_testing).setOnClickListener2(skuTestingClick).build());
        hotContainer.addView(new PreferenceItem(this)
                .setLeftTextRes(R.string.test_setting_allocate_memory)
                .setOnClickListener2(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(TestSettingActivity.this.getApplicationContext(), TestAllocateMemoryActivity.class);
                        TestSettingActivity.this.startActivity(i);
                    }
                })
                .build());

        // Probing opens the camera once while the screen is built; the zoom row is added only when
        // zoom ratios were found.
        CameraZoomListener cameraZoomListener = new CameraZoomListener();
        if (cameraZoomListener.isZoomSupported()) {
            hotContainer.addView(new PreferenceItem(this)
                    .setLeftTextRes(R.string.test_setting_camera_zoom_level)
                    .setOnClickListener2(cameraZoomListener)
                    .build());
        }

        hotContainer.addView(new PreferenceItem(this).setLeftTextRes(R.string.test_setting_pfworkmanager_test).setOnClickListener2(pfWorkManagerTestClick).build());
        downloadMoreMakeupPref = new PreferenceItem(this)
                .setLeftTextRes(R.string.test_setting_download_more_makeup)
                .setOnClickListener2(downloadMoreMakeupClick)
                .setRightText(CategoryType.valueOf(TestConfigHelper.getInstance().getStoreDownloadCategory()).toString())
                .build();
        hotContainer.addView(downloadMoreMakeupPref);
        hotContainer.addView(new PreferenceItem(this)
                .setLeftTextRes(R.string.test_setting_apply_effect_test)
                .setOnClickListener2(clickGuard().wrap(applyEffectTestClick))
                .build());

        ViewGroup iapContainer = (LinearLayout) findViewById(R.id.iap_list);
        iapContainer.addView(new PreferenceView.PreferenceViewBuilder(this)
                .setLeftTextRes(R.string.test_setting_delete_iap_cached_file)
                .setOnClickListener2(deleteIapCacheClick)
                .build());
        iapContainer.addView(new PreferenceView.PreferenceViewBuilder(this)
                .setLeftTextRes(R.string.test_setting_consume_iap_pro_purchase)
                .setOnClickListener2(consumeIapProClick)
                .build());
        iapContainer.addView(new PreferenceView.PreferenceViewBuilder(this)
                .setLeftTextRes(R.string.test_setting_add_free_trial_period)
                .setOnClickListener2(addFreeTrialClick)
                .build());
        iapContainer.addView(new PreferenceView.PreferenceViewBuilder(this)
                .setLeftTextRes(R.string.test_setting_reset_last_time_for_show_churn_recovery_dialog)
                .setOnClickListener2(resetChurnClick)
                .build());
        iapContainer.addView(new PreferenceView.PreferenceViewBuilder(this)
                .setLeftTextRes(R.string.test_setting_show_churn_recovery_dialog_for_cancel_free_trial)
                .setOnClickListener2(cancelFreeTrialChurnClick)
                .build());
        iapContainer.addView(new PreferenceView.PreferenceViewBuilder(this)
                .setLeftTextRes(R.string.test_setting_show_churn_recovery_dialog_for_cancelled_subscriber)
                .setOnClickListener2(cancelledSubscriberChurnClick)
                .build());
        iapContainer.addView(new PreferenceView.PreferenceViewBuilder(this)
                .setLeftTextRes(R.string.test_setting_payment_unsuccessful_dialog)
                .setOnClickListener2(paymentUnsuccessfulClick)
                .build());
        iapContainer.addView(new PreferenceView.PreferenceViewBuilder(this)
                .setLeftTextRes(R.string.test_setting_payment_successful_dialog)
                .setOnClickListener2(paymentSuccessfulClick)
                .build());
        // The IAP row starts hidden with unlimited lines and is revealed by showIapInfo once the
        // async load finishes.
        PreferenceView iapInfoPref = new PreferenceView.PreferenceViewBuilder(this)
                .setLeftTextRes(R.string.test_setting_display_iap_info)
                .setLayoutRes(R.layout.pf_preference_long_view)
                .build();
        iapContainer.addView(iapInfoPref);
        iapInfoPref.setVisibility(View.GONE);
        iapInfoPref.setValueMaxLines(Integer.MAX_VALUE);
        loadIapInfo(iapInfoPref);

        buildSettingsList();
    }

    /**
     * The env list is wrapped as an unmodifiable view of the response's list.
     */
    public static List<EnvListResponse.Env> unwrapEnvList(NetworkResponse networkResponse) throws Exception {
        return Collections.unmodifiableList(((EnvListResponse) networkResponse.getData()).getEnvs());
    }

    public static String launcherTestingDisplayName(TestConfigHelper.LauncherABTesting testing) {
        return testing.displayName;
    }

    /**
     * The throwable is not logged here; only the toast is shown.
     */
    public static void showEnvListError(Throwable e) throws Exception {
        ToastHelper.showText("Unable to retrieve env list from server!");
    }

    private void openApplyEffectTest(View view) {
        Intent intent = new Intent(this, ApplyEffectTestActivity.class);
        startActivity(intent);
    }

    /**
     * Runs from doFinally after success or error, so a finished load is no longer disposed in
     * onDestroy.
     */
    private void clearIapInfoDisposable() throws Exception {
        iapInfoDisposable = null;
    }

    /**
     * These static bridges let the nested listener classes reach activity members through an
     * explicit instance.
     */
    public static void notifyPreferenceChanged(TestSettingActivity activity, View view) {
        activity.markPreferenceChanged(view);
    }

    private void showPaymentUnsuccessful(View view) {
        BaseFragmentActivity.PurchaseCheckHelper.showAccountHoldDialog(this, null, true);
    }

    public static View getApplyButton(TestSettingActivity activity) {
        return activity.applyButton;
    }

    private void showPaymentSuccessful(View view) {
        BaseFragmentActivity.PurchaseCheckHelper.showPaymentSuccessDialog(this, true);
    }

    public static void clearCaches() {
        clearAllCaches();
    }

    public static void confirmDeleteFileStatic(TestSettingActivity activity) {
        activity.confirmDeleteFile();
    }

    public static void runClearAllData(TestSettingActivity activity) {
        activity.clearAllData();
    }

    public static PreferenceView getFaceDetectionOrientationPref(TestSettingActivity activity) {
        return activity.faceDetectionOrientationPref;
    }

    public static void logDeviceYearError(Throwable e) throws Exception {
        Log.errorThrowable("TestSettingActivity", "get device year class error: ", e);
    }

    public static List getOrientationOptions(TestSettingActivity activity) {
        return activity.orientationOptions;
    }

    public static PreferenceView getCameraConfigPref(TestSettingActivity activity) {
        return activity.cameraConfigPref;
    }

    public static List getCameraConfigOptions(TestSettingActivity activity) {
        return activity.cameraConfigOptions;
    }

    public static PreferenceView getCameraMirrorPref(TestSettingActivity activity) {
        return activity.cameraMirrorPref;
    }

    public static List getCameraMirrorOptions(TestSettingActivity activity) {
        return activity.cameraMirrorOptions;
    }

    public static PreferenceView getBannerAdUnitItemIdPref(TestSettingActivity activity) {
        return activity.bannerAdUnitItemIdPref;
    }

    public static PreferenceView getCheckingIntervalPref(TestSettingActivity activity) {
        return activity.checkingIntervalPref;
    }

    public static PreferenceView getIdleTimePref(TestSettingActivity activity) {
        return activity.idleTimePref;
    }

    public static PreferenceView getBadLightingThresholdPref(TestSettingActivity activity) {
        return activity.badLightingThresholdPref;
    }

    public static void switchTestServer(TestSettingActivity activity, boolean useTestServer) {
        activity.saveTestServerFlag(useTestServer);
    }

    public static void refreshBcServer(TestSettingActivity activity) {
        activity.updateBcServerValue();
    }

    public static String dbIntegrityDisplayName(TestConfigHelper.DBIntegrity integrity) {
        return integrity.displayName;
    }

    public static PreferenceView getCameraLibraryPref(TestSettingActivity activity) {
        return activity.cameraLibraryPref;
    }

    public static List getCameraLibraryOptions(TestSettingActivity activity) {
        return activity.cameraLibraryOptions;
    }

    public static PreferenceView getExportLargePhotoTypePref(TestSettingActivity activity) {
        return activity.exportLargePhotoTypePref;
    }

    public static PreferenceView getDownloadMoreMakeupPref(TestSettingActivity activity) {
        return activity.downloadMoreMakeupPref;
    }

    public static PreferenceView getForceIpCountryPref(TestSettingActivity activity) {
        return activity.forceIpCountryPref;
    }

    public static String getHairAndMakeupDisplayName(TestConfigHelper.HairAndMakeup hairAndMakeup) {
        return hairAndMakeup.displayName;
    }

    public static PreferenceView getCountryPref(TestSettingActivity activity) {
        return activity.countryPref;
    }

    public static boolean isCountryOverridden(TestSettingActivity activity) {
        return activity.countryOverridden;
    }

    /**
     * Returns the value it stored.
     */
    public static boolean setCountryOverridden(TestSettingActivity activity, boolean overridden) {
        activity.countryOverridden = overridden;
        return overridden;
    }

    public static boolean isIpCountryOverridden(TestSettingActivity activity) {
        return activity.ipCountryOverridden;
    }

    public static boolean setIpCountryOverridden(TestSettingActivity activity, boolean overridden) {
        activity.ipCountryOverridden = overridden;
        return overridden;
    }

    public static String openingTutorialDisplayName(TestConfigHelper.OpeningTutorial tutorial) {
        return tutorial.displayName;
    }

    public static void saveSettings(TestSettingActivity activity) {
        activity.reloadSettingsInBackground();
    }

    /**
     * Exact, case-sensitive comparison with the env's name.
     */
    public static boolean isSameEnvName(String envName, EnvListResponse.Env env) {
        return envName.equals(env.getName());
    }

    public static boolean isBcEnv(EnvListResponse.Service2 service) {
        // The literal comes first, so a service with a null name gives false.
        return "bc".equals(service.getName());
    }

    public static String hideNftDisplayName(TestConfigHelper.HideNftEntry entry) {
        return entry.displayName;
    }

    /**
     * Shows the camera library picker and stores the choice as a camera library ordinal.
     */
    public class CameraLibraryListener implements View.OnClickListener {
        public CameraLibraryListener() {}

        /**
         * Stages the chosen name in the row and stores the matching ordinal at once.
         */
        private void onLibrarySelected(View view, DialogInterface dialog, int which) {
            TestSettingActivity.notifyPreferenceChanged(TestSettingActivity.this, view);
            String selectedValue = (String) TestSettingActivity.getCameraLibraryOptions(TestSettingActivity.this).get(which);
            TestSettingActivity.getCameraLibraryPref(TestSettingActivity.this).setValue(selectedValue);
            TestConfigHelper.getInstance().setCameraLibrary(toCameraLibraryOrdinal(which));
            dialog.dismiss();
        }

        // Maps the list position to the ordinal of the camera library.
        public final int toCameraLibraryOrdinal(int which) {
            // Trace: 0 gives CAMERA_1, 1 gives CAMERA_2, 2 gives CAMERA_VIDEO_SOURCE, and any
            // other value falls back to CAMERA_1.
            if (which != 0) {
                if (which != 1) {
                    if (which != 2) {
                        return PfCameraFactory.CameraLibrary.CAMERA_1.ordinal();
                    }
                    return PfCameraFactory.CameraLibrary.CAMERA_VIDEO_SOURCE.ordinal();
                }
                return PfCameraFactory.CameraLibrary.CAMERA_2.ordinal();
            }
            return PfCameraFactory.CameraLibrary.CAMERA_1.ordinal();
        }

        @Override
        public void onClick(View view) {
            // Preselects the option whose text equals the row's current value.
            int sel = TestSettingActivity.getCameraLibraryOptions(TestSettingActivity.this)
                    .indexOf(TestSettingActivity.getCameraLibraryPref(TestSettingActivity.this).getValue().toString());
            new AlertDialog.StyledBuilder(TestSettingActivity.this)
                    .setRadioGroup(TestSettingActivity.getCameraLibraryOptions(TestSettingActivity.this), sel, (dialog, which) -> onLibrarySelected(view, dialog, which))
                    .setTheme(R.layout.set_camera_config_dialog)
                    .setTitleRes(R.string.test_setting_camera_library)
                    .setNegativeButtonRes(R.string.dialog_Cancel, null)
                    .create()
                    .show();
        }
    }

    /**
     * Stores the chosen list position directly as the mirror setting and updates the row.
     */
    public class CameraMirrorListener implements View.OnClickListener {
        public CameraMirrorListener() {}

        @Override
        public void onClick(final View view) {
            int sel = TestSettingActivity.getCameraMirrorOptions(TestSettingActivity.this)
                    .indexOf(TestSettingActivity.getCameraMirrorPref(TestSettingActivity.this).getValue());
            new AlertDialog.StyledBuilder(TestSettingActivity.this)
                    .setRadioGroup(TestSettingActivity.getCameraMirrorOptions(TestSettingActivity.this), sel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    TestSettingActivity.notifyPreferenceChanged(TestSettingActivity.this, view);
                                    TestConfigHelper.getInstance().setCameraMirror(which);
                                    TestSettingActivity.getCameraMirrorPref(TestSettingActivity.this)
                                            .setValue((CharSequence) TestSettingActivity.getCameraMirrorOptions(TestSettingActivity.this).get(which));
                                    dialog.dismiss();
                                }
                            })
                    .setTitleRes(R.string.test_setting_camera_mirror)
                    .show10();
        }
    }

    /**
     * Picks a fixed camera facing and orientation, or Use CameraInfo; the Delete button resets the
     * config.
     */
    public class CameraConfigListener implements View.OnClickListener {
        public CameraConfigListener() {}

        private void onConfigSelected(View view, DialogInterface dialog, int which) {
            TestSettingActivity.notifyPreferenceChanged(TestSettingActivity.this, view);
            TestSettingActivity.getCameraConfigPref(TestSettingActivity.this)
                    .setValue((CharSequence) TestSettingActivity.getCameraConfigOptions(TestSettingActivity.this).get(which));
            int size = TestSettingActivity.getCameraConfigOptions(TestSettingActivity.this).size();
            // The last option means "Use CameraInfo".
            if (which < size - 1) {
                // For example which = 6 gives 6 / 4 = 1, so not front, and 6 % 4 * 90 = 180, the
                // Rear, 180° entry.
                TestConfigHelper.getInstance().setCameraConfig(which / 4 == 0, which % 4 * 90);
            } else {
                TestConfigHelper.getInstance().resetCameraConfig();
            }
            dialog.dismiss();
        }

        /**
         * Resets the config and shows Use CameraInfo, without marking the row or enabling Apply.
         */
        private void onConfigDeleted(DialogInterface dialog, int which) {
            TestConfigHelper.getInstance().resetCameraConfig();
            TestSettingActivity.getCameraConfigPref(TestSettingActivity.this)
                    .setValue(String.valueOf(TestSettingActivity.getCameraConfigOptions(TestSettingActivity.this)
                            .get(TestSettingActivity.getCameraConfigOptions(TestSettingActivity.this).size() - 1)));
        }

        @Override
        public void onClick(View view) {
            int sel = TestSettingActivity.getCameraConfigOptions(TestSettingActivity.this)
                    .indexOf(TestSettingActivity.getCameraConfigPref(TestSettingActivity.this).getValue().toString());
            new AlertDialog.StyledBuilder(TestSettingActivity.this)
                    .setRadioGroup(TestSettingActivity.getCameraConfigOptions(TestSettingActivity.this), sel, (dialog, which) -> onConfigSelected(view, dialog, which))
                    .setTheme(R.layout.set_camera_config_dialog)
                    .setTitleRes(R.string.test_setting_camera_config)
                    .setNeutralButtonRes(R.string.dialog_Delete, (dialog, which) -> onConfigDeleted(dialog, which))
                    .setNegativeButtonRes(R.string.dialog_Cancel, null)
                    .create()
                    .show();
        }
    }

    /**
     * Shows the face detection orientation picker and stores degrees for the choice.
     */
    public class OrientationListener implements View.OnClickListener {
        public OrientationListener() {}

        @Override
        public void onClick(final View view) {
            int sel = TestSettingActivity.getOrientationOptions(TestSettingActivity.this)
                    .indexOf(TestSettingActivity.getFaceDetectionOrientationPref(TestSettingActivity.this).getValue());
            new AlertDialog.StyledBuilder(TestSettingActivity.this)
                    .setRadioGroup(TestSettingActivity.getOrientationOptions(TestSettingActivity.this), sel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The first four choices store which * 90, e.g. position 3
                                    // stores 270.
                                    TestSettingActivity.notifyPreferenceChanged(TestSettingActivity.this, view);
                                    // The fifth option ("Auto") is stored as -1.
                                    TestConfigHelper.getInstance().setFaceDetectionOrientation(which != 4 ? which * 90 : -1);
                                    TestSettingActivity.getFaceDetectionOrientationPref(TestSettingActivity.this)
                                            .setValue((CharSequence) TestSettingActivity.getOrientationOptions(TestSettingActivity.this).get(which));
                                    dialog.dismiss();
                                }
                            })
                    .setTitleRes(R.string.test_setting_face_detection_orientation)
                    .show10();
        }
    }

    /**
     * Lists the zoom ratios of one camera for viewing; choosing one only closes the dialog and
     * saves nothing.
     */
    public class CameraZoomListener implements View.OnClickListener {
        /**
         * Null until the first probe; after that an empty list means zoom is not supported or the
         * probe failed.
         */
        public List<String> zoomLevels;

        public CameraZoomListener() {}

        public boolean isZoomSupported() {
            List<String> levels = zoomLevels;
            // A cached result avoids opening the camera again.
            if (levels != null) {
                return !levels.isEmpty();
            }
            zoomLevels = new ArrayList<>();
            // The camera ID comes from CameraIdUtils.getCameraId(0), unlike the preview-size
            // probe, which uses 1.
            int cameraId = CameraIdUtils.getCameraId(0);
            Camera camera = null;
            try {
                camera = Camera.open(cameraId);
                Camera.Parameters parameters = camera.getParameters();
                if (parameters.isZoomSupported()) {
                    for (Integer ratio : parameters.getZoomRatios()) {
                        int intValue = ratio;
                        // Camera.Parameters reports ratios as the zoom factor times 100, so 1x is
                        // listed as 100.
                        zoomLevels.add(String.format(Locale.US, "%d", Integer.valueOf(intValue)));
                    }
                }
            } catch (Exception e) {
                Log.errorThrowable("Camera", "getCameraZoomLevel", e);
            } finally {
                // The camera is released whether or not reading the parameters succeeded.
                if (camera != null) {
                    try {
                        camera.release();
                    } catch (Exception e) {
                        Log.errorThrowable("TestSettingActivity", "isZoomSupported", e);
                    }
                }
            }
            return !zoomLevels.isEmpty();
        }

        @Override
        public void onClick(View view) {
            if (!isZoomSupported()) {
                return;
            }
            new AlertDialog.StyledBuilder(TestSettingActivity.this)
                    .setRadioGroup(zoomLevels, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setTitleRes(R.string.test_setting_camera_zoom_level)
                    .show10();
        }
    }

    /**
     * Builder for the rows of this screen, with nothing added to PreferenceView.PreferenceViewBuilder.
     */
    public static class PreferenceItem extends PreferenceView.PreferenceViewBuilder {
        public PreferenceItem(Context context) {
            super(context);
        }
    }

    /**
     * On click, runs an optional SKU clean and the cache resets as a future, then saves the rows
     * and disables Apply from the callback.
     */
    public static class ApplyClickListener implements View.OnClickListener
    {
        public final TestSettingActivity activity;

        public ApplyClickListener(TestSettingActivity activity)
        {
            this.activity = activity;
        }

        /**
         * The incoming result is ignored; ad, launcher banner, banner and provider caches are
         * cleared and null is passed on.
         */
        public static Object resetCaches(Object result)
        {
            AdController.clearCache();
            TestSettingActivity.clearCaches();
            BannerUtils.resetBannerCache();
            CacheProviders.clearAll();
            return null;
        }

        public final ChainedFuture<?> buildApplyFuture()
        {
            // When either country override flag is set the chain waits for cleanSkuAndCaches;
            // otherwise it starts from an already completed future, and CallingThread.ANY lets
            // resetCaches run on whichever thread completes it.
            ChainedFuture<?> actionOnApply = ChainedFuture.wrap(TestSettingActivity.isCountryOverridden(activity) || TestSettingActivity.isIpCountryOverridden(activity) ? CountryPickerActivity.cleanSkuAndCaches() : Futures.immediateFuture(null))
                    .transformOn(result -> resetCaches(result), CallingThread.ANY);
            return actionOnApply;
        }

        /**
         * Apply is disabled right after the save is started, before the background save finishes.
         */
        public final void applyAndDisable()
        {
            TestSettingActivity.saveSettings(activity);
            TestSettingActivity.getApplyButton(activity).setEnabled(false);
        }

        public static void runApply(ApplyClickListener listener)
        {
            listener.applyAndDisable();
        }

        @Override
        public void onClick(View v)
        {
            // ApplyCallback overrides only cleanup, so the save is tied to that hook of
            // DefaultFutureCallback rather than to onSuccess.
            buildApplyFuture().addCallback(new ApplyClickListener.ApplyCallback(this));
        }

    /**
     * Holds the listener so the cleanup hook can start the save.
     */
    public static class ApplyCallback extends DefaultFutureCallback<Object>
    {
        public final ApplyClickListener listener;

        public ApplyCallback(ApplyClickListener listener)
        {
            this.listener = listener;
        }

        @Override
        public void cleanup()
        {
            ApplyClickListener.runApply(listener);
        }
    }
    }

    /**
     * Offers the camera preview sizes that match an encoding profile, plus Disabled at the top.
     */
    public static class CameraPreviewSizeClickListener implements View.OnClickListener {
        /**
         * Position in options of the stored size, 0 meaning Disabled; -1 before options are
         * loaded.
         */
        public int selectedIndex;
        public List<String> options;
        public final TestSettingActivity activity;

        public CameraPreviewSizeClickListener(TestSettingActivity activity) {
            this.activity = activity;
            selectedIndex = -1;
        }

        @Override
        public void onClick(View v) {
            // Options are reloaded on each click, so the camera is opened again each time.
            loadOptions();
            new AlertDialog.StyledBuilder(activity)
                    .setRadioGroup(options, selectedIndex, new CameraPreviewSizeClickListener.SizeSelectedListener(this, v))
                    .setTitleRes(R.string.test_setting_camera_preview_size)
                    .show10();
        }

        /**
         * For example, if the filtered sizes are 1280x720 and 640x480 and 640x480 is stored,
         * selectedIndex becomes 1 and then 2 after Disabled is inserted at 0; with no match it
         * becomes -1 + 1 = 0, Disabled.
         */
        public final void loadOptions() {
            selectedIndex = -1;
            options = new ArrayList<>();

            List<Point> previewSizes = filterSupportedPoints(loadCameraPreviewSizes());
            for (int i = 0; i < previewSizes.size(); i++) {
                Point point = previewSizes.get(i);
                options.add(String.format(Locale.US, "%dx%d", point.x, point.y));
                if (point.x == TestConfigHelper.getInstance().getCameraPreviewWidth() && point.y == TestConfigHelper.getInstance().getCameraPreviewHeight()) {
                    selectedIndex = i;
                }
            }
            selectedIndex += 1; // add disable option
            options.add(0, "Disabled");
        }

        public final Iterable<Camera.Size> loadCameraPreviewSizes() {
            // The camera ID comes from CameraIdUtils.getCameraId(1).
            int i = CameraIdUtils.getCameraId(1);
            Camera camera = null;
            try {
                camera = Camera.open(i);
                // The size list is read before the finally block releases the camera.
                return camera.getParameters().getSupportedPreviewSizes();
            } catch (Throwable ex) {
                Log.errorThrowable("TestSettingActivity", "onCameraPreviewSizeClick", ex);
            } finally {
                try {
                    if (camera != null) {
                        camera.release();
                    }
                } catch (Exception e) {
                    Log.errorThrowable("TestSettingActivity", "onCameraPreviewSizeClick::release", e);
                }
            }
            // Reached after an error, leaving only Disabled in the options.
            return Collections.emptyList();
        }

        public static Point toPoint(Camera.Size size) {
            Preconditions2.checkNotNull(size);
            return new Point(size.width, size.height);
        }

        public static Point profileToPoint(LiveMakeupBenchmark.EncodingProfile p) {
            Preconditions2.checkNotNull(p);
            return new Point(p.width, p.height);
        }

        // keep only the sizes that match an encoding profile
        public final List<Point> filterSupportedPoints(Iterable<Camera.Size> sizes) {
            // Camera order is kept; android.graphics.Point compares x and y, so sizes are matched
            // by value against the profile set.
            return FluentIterable.from(sizes)
                    .transform(size -> toPoint(size))
                    .filter(Predicates.in(supportedProfilePoints()))
                    .toList();
        }

        /**
         * Duplicate profile sizes collapse in the set; filterSupportedPoints builds it once per
         * call.
         */
        public final Collection<Point> supportedProfilePoints() {
            return FluentIterable.from(LiveMakeupBenchmark.EncodingProfile.values())
                    .transform(p -> profileToPoint(p))
                    .toSet();
        }

        public static int getSelectedIndex(CameraPreviewSizeClickListener listener) {
            return listener.selectedIndex;
        }

        public static int setSelectedIndex(CameraPreviewSizeClickListener listener, int selectedIndex) {
            listener.selectedIndex = selectedIndex;
            return selectedIndex;
        }

    /**
     * Stores the chosen preview size: position 0 stores 0 by 0 for Disabled, and a later position
     * is parsed, so 1280x720 stores 1280 and 720.
     */
    public static class SizeSelectedListener implements DialogInterface.OnClickListener {
        public final CameraPreviewSizeClickListener listener;
        public final View view;

        public SizeSelectedListener(CameraPreviewSizeClickListener listener, View view) {
            this.listener = listener;
            this.view = view;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // notifyPreferenceChanged already enables Apply and flags the row.
            TestSettingActivity.notifyPreferenceChanged(listener.activity, view);
            TestSettingActivity.getApplyButton(listener.activity).setEnabled(true);

            if (which == 0) {
                TestConfigHelper.getInstance().setCameraPreviewSize(0, 0);
            } else if (which > 0) {
                String selected = listener.options.get(which);
                String[] wh = selected.split("x");
                TestConfigHelper.getInstance().setCameraPreviewSize(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]));
            }
            // A negative which keeps the previous index; otherwise the chosen position is
            // remembered.
            CameraPreviewSizeClickListener.setSelectedIndex(listener,
                    which < 0 ? CameraPreviewSizeClickListener.getSelectedIndex(listener) : which);
            // The hint toast is shown after the size is stored, before the dialog closes.
            ToastUtils.showRes(R.string.test_setting_camera_preview_size_hint);

            dialog.dismiss();
        }
    }
    }
}
