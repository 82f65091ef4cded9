/*
 * Decides whether to show an upgrade dialog, and shows it. Static state is shared across the
 * process: upgradeInfo, set through setUpgradeInfo, supplies the upgrade flags and texts, and
 * initialized records whether this process has already counted a launcher entry. promptIfNeeded
 * waits for YMKNetworkAPI to be ready, asks shouldPrompt, counts the launch, and shows the dialog
 * if the activity is still alive, consulting PlayUpdateHelper first when isGooglePlayAvailable
 * reports true. showUpgradeDialog counts each showing in preferences and sends a
 * YMKUpgradeNoticeEvent on show, upgrade and cancel.
 */
package app.editflow;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKUpgradeNoticeEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VersionUtils;

import app.content.AppGuard;
import app.content.RatingHelper;
import app.futures.FutureCallbacks;
import app.response.InitResponse;
import app.util.HangupListeners;
import app.util.PlayUpdateHelper;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.android.PackageUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import w.dialogs.AlertDialog;

public final class UpgradePromotion {

    /**
     * showUpgradeDialog reads this without a null check, so it must be set before a dialog is
     * shown, while shouldPrompt treats null as no upgrade.
     */
    public static InitResponse.UpgradeInfo upgradeInfo;
    public static boolean initialized = false;
    // Launcher entry counts at which the upgrade prompt may be shown.
    public static final ImmutableSet<Integer> promptLaunchTimes = ImmutableSet.of(1, 3, 6);

    public static void promptIfNeeded(Activity activity) {
        Log.d("UpgradePromotion", "promptIfNeeded");
        // Nothing happens at all when StoreProvider.CURRENT.isChina() is true or VersionUtils
        // reports that upgrades are disabled.
        if (!StoreProvider.CURRENT.isChina() && !VersionUtils.isUpgradeDisabled()) {
            // Only a weak reference crosses into the callback, so a pending network wait does not
            // keep the activity alive. It is checked through HangupListeners below before use.
            Reference<Activity> activityRef = new WeakReference<>(activity);
            FutureCallbacks.addCallback(YMKNetworkAPI.getReady(), new FutureCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.d("UpgradePromotion", "YMKNetworkAPI.getReady onSuccess");
                    // This must run before initialize(). The first callback sees initialized as
                    // false, and every later one in the process sees true and never prompts.
                    // initialize() also counts this launch, which shouldPrompt has
                    // already read by then.
                    boolean shouldPrompt = UpgradePromotion.canPrompt(UpgradePromotion.isInitialized());
                    UpgradePromotion.initialize();
                    Activity currentActivity = activityRef.get();
                    // By this point the launch has already been counted, even if the activity is
                    // gone and no dialog appears.
                    if (!HangupListeners.activityAlive(currentActivity).isValid()) {
                        return;
                    }
                    if (shouldPrompt) {
                        Log.d("UpgradePromotion", "promptIfNeeded shouldPrompt");
                        if (AppGuard.isGooglePlayAvailable()) {
                            // The update check only decides the positive button's action: the
                            // in-app update flow when an update is available, the store page
                            // otherwise.
                            PlayUpdateHelper.INSTANCE.checkUpdate(new PlayUpdateHelper.UpdateCallback() {
                                @Override
                                public void onUpdateAvailable() {
                                    UpgradePromotion.showUpgradeDialog(currentActivity, true, null, null);
                                }

                                @Override
                                public void onUpdateUnavailable() {
                                    UpgradePromotion.showUpgradeDialog(currentActivity, false, null, null);
                                }
                            });
                        } else {
                            UpgradePromotion.showUpgradeDialog(currentActivity, false, null, null);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // A failed readiness future is only logged, with no prompt and no launch
                    // count.
                    Log.e("UpgradePromotion", "YMKNetworkAPI.getReady onFailure", t);
                }
            });
        }
    }

    /**
     * Safe to call repeatedly: the launcher entry count is increased only on the first call.
     */
    public static void markInitialized() {
        if (!initialized) {
            initialized = true;
            // This count feeds the launch-number rule in shouldPrompt.
            PreferenceHelper.increaseLauncherEnterCount();
        }
    }

    /**
     * The rules run in order. An earlier launch in this process, a non-YMK platform, or missing or
     * no-upgrade info each give false. A forced upgrade then gives true before any count limit is
     * checked.
     */
    public static boolean shouldPrompt(boolean everLaunched) {
        if (everLaunched) {
            Log.d("UpgradePromotion", "shouldPrompt isEverLaunchAndEnterLauncher = true");
            return false;
        } else if (PackageUtils.isYmkPlatform()) {
            if (upgradeInfo != null && upgradeInfo.hasUpgrade()) {
                if (upgradeInfo.forceUpgrade) {
                    Log.d("UpgradePromotion", "force upgrade");
                    return true;
                } else if (PreferenceHelper.getShowUpgradePromotionCount() > promptLaunchTimes.size()) {
                    Log.d("UpgradePromotion", "ShowUpgradePromotionDialogCount : " + PreferenceHelper.getShowUpgradePromotionCount());
                    return false;
                } else if (!promptLaunchTimes.contains(PreferenceHelper.getLauncherEnterCount() + 1)) {
                    Log.d("UpgradePromotion", "Times of enter launcher: " + (PreferenceHelper.getLauncherEnterCount() + 1));
                    return false;
                } else {
                    return true;
                }
            } else {
                Log.d("UpgradePromotion", "shouldPrompt not YMK or no upgrade info");
                return false;
            }
        } else {
            Log.d("UpgradePromotion", "shouldPrompt not YMK or no upgrade info");
            return false;
        }
    }

    /**
     * useDialogFlow picks what the positive button does. onDismiss runs on any dismissal, and
     * onCancel runs only from the negative button, which forced upgrades lack.
     */
    public static AlertDialog showUpgradeDialog(
            final Activity activity,
            final boolean useDialogFlow,
            final Runnable onDismiss,
            final Runnable onCancel) {

        Log.d("UpgradePromotion", "showUpgradePromotionDialog");

        final InitResponse.UpgradeInfo info = UpgradePromotion.upgradeInfo;
        PreferenceHelper.increaseShowUpgradePromotionCount();
        // Events tell apart prompts shown over LauncherActivity (home) from those shown over any
        // other activity.
        final YMKUpgradeNoticeEvent.Page page = activity instanceof LauncherActivity ? YMKUpgradeNoticeEvent.Page.home : YMKUpgradeNoticeEvent.Page.others;
        // Read after the increase above, so every event carries the count including this showing.
        final String promptCount = Long.toString(PreferenceHelper.getShowUpgradePromotionCount());

        // Each server text falls back to a string resource when it is null or empty.
        String title = TextUtils.isEmpty(info.title) ?
                activity.getString(R.string.dialog_update_title) :
                info.title;
        String message = TextUtils.isEmpty(info.message) ?
                activity.getString(R.string.dialog_update_build_hint) :
                info.message;
        String btnLabel = TextUtils.isEmpty(info.buttonText) ?
                activity.getString(R.string.dialog_update_btn) :
                info.buttonText;

        AlertDialog.Builder builder = new AlertDialog.StyledBuilder(activity);

        builder.setTheme(R.layout.upgrade_promotion_dialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(btnLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new YMKUpgradeNoticeEvent(page, YMKUpgradeNoticeEvent.Operation.upgrade, promptCount).send();

                        if (useDialogFlow) {
                            PlayUpdateHelper.INSTANCE.startUpdate(activity);
                        } else {
                            RatingHelper.openStorePage(activity);
                        }
                    }
                });

        // Only an optional upgrade gets the negative button. A forced one also tells the builder
        // not to dismiss on button clicks, so the dialog stays up after the positive button.
        if (!info.forceUpgrade) {
            builder.setNegativeButtonRes(
                    R.string.star_dialog_negative,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new YMKUpgradeNoticeEvent(page, YMKUpgradeNoticeEvent.Operation.cancel, promptCount).send();
                            if (onCancel != null) {
                                onCancel.run();
                            }
                        }
                    });
        } else {
            builder.setDismissOnButtonClick(false);
        }

        AlertDialog dialog = builder.create();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onDismiss != null) {
                    onDismiss.run();
                }
            }
        });
        // Cancelling with the back key is allowed only for optional upgrades.
        dialog.setCancelable(!info.forceUpgrade);
        dialog.show();
        // The show event goes out after show() returns and carries the count read above.
        new YMKUpgradeNoticeEvent(page, YMKUpgradeNoticeEvent.Operation.show, promptCount).send();
        return dialog;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * This passes straight through to shouldPrompt, and promptIfNeeded calls it with
     * isInitialized() as the everLaunched flag.
     */
    public static boolean canPrompt(boolean everLaunched) {
        return shouldPrompt(everLaunched);
    }

    /**
     * This delegates to markInitialized, so only the first call in the process counts a launcher
     * entry.
     */
    public static void initialize() {
        markInitialized();
    }

    public static void setUpgradeInfo(InitResponse.UpgradeInfo info) {
        upgradeInfo = info;
    }
}
