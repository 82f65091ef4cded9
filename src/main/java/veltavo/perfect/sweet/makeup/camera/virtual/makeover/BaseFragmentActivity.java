/*
 * Gives every app page one base activity whose lifecycle callbacks each hand their work to a
 * per-activity Support object, created here as LifecycleSupport. Support registers the page with
 * Globals, applies the stored consultation language, checks external storage and consultation
 * expiry on resume, and can redirect or end the process. It also keeps a reference-counted busy
 * indicator, a queue of back-press guard tasks, and a stream that emits once the page is both
 * resumed and focused. PurchaseCheckHelper uses Support's busy indicators to drive the
 * account-hold dialog and the inventory query. Support's pause and resume work must stay paired,
 * since a pause disposes the subscription that a resume creates.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;

import ad.dialog.BackPressListener;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.ExpiredWebViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LibraryPickerActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.SplashActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.SplashActivityForLeave;
import ycl.daltarex.clflurry.CLFlurryAgentHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.SessionSubscriberEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationWebPages;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DeviceInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.StorageMonitor;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.AccountHoldInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPUtils;

import app.ids.ActivityHost;
import app.ids.UpgradePromptActivity;

import inapp.billing.InventoryListener;

import app.editflow.ActionFactory;
import app.editflow.Session;
import app.editflow.WindowController;

import checks.Preconditions2;

import com.android.vending.billing.util.Inventory;
import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.utility.PointTaskHelper;
import com.torletro.uma.UMA;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import app.cpu.DebugFlags;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.Runnables;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.Log;

import app.content.SkuDownloader;
import app.content.ToastUtils;

import rx.ErrorConsumers;

import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import app.beauty2.StatusMonitor;

import app.store.AccountHoldUtils;

import app.download.cache.IapSubscriptionManager;

import com.torletro.youcammakeup.kernelctrl.panzoomviewer.EditRoomGPUImageRenderer;

import app.appinfo.PfCommons;

import perf.StartupTimer;

import util.ActivityResultRouter;
import app.util.HangupListeners;
import app.util.IdleHelper;
import app.util.LocaleUtils2;
import app.util.RunnableQueue;
import app.util.StringUtils2;
import app.util.ViewThrottler;
import app.ui.WindowUtils;

import w.dialogs.AlertDialog;
import w.dialogs.BusyIndicatorDialog;

import io.reactivex.Observable;

/**
 * Base activity whose public methods forward to support. Subclasses override handleBack,
 * finishPage and openParentPage to change where back leads, and handleBackPress to change what a
 * press does.
 */
public class BaseFragmentActivity extends UpgradePromptActivity implements ActivityHost {

    /**
     * Built together with the activity, so the Support constructor's native library load runs at
     * activity construction. LifecycleSupport also reports foreground state and user interaction
     * to IdleHelper.
     */
    public final Support support = new LifecycleSupport(this);
    /**
     * Supplies the helper's ActionFactory methods by delegating to support, so purchase checks use
     * this activity's shared busy indicator and count.
     */
    public final PurchaseCheckHelper purchaseHelper = new PurchaseCheckHelper(this) {
        @Override
        public Session createAction(long timeOutMillis, @StringRes int loadingRes) {
            return BaseFragmentActivity.this.support.createAction(timeOutMillis, loadingRes);
        }

        @Override
        public Session createEmptyAction() {
            return BaseFragmentActivity.this.support.createEmptyAction();
        }
    };

    // For back press throttler
    @Override
    public final void onBackPressed() {
        // The press reaches handleBackPress only when tryThrottle returns false; when it returns
        // true, the press is dropped.
        final boolean timeout = getThrottler().tryThrottle(ViewThrottler.DEFAULT_DELAY_MS, TimeUnit.MILLISECONDS, null);
        if (!timeout)
            handleBackPress();
    }

        /**
         * When at least one guard task is registered, the press goes to busyGuard.runLast and the
         * system back handling is skipped. Only with an empty guard queue does the activity's
         * default back run.
         */
        public void handleBackPress() {
            if (!support.tryAcquireGuard()) {
                super.onBackPressed();
            }
        }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ActivityResultRouter gets the first look; when it reports the result as handled, the
        // superclass never sees it.
        if (support.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs after the framework has applied the new configuration, then applies the stored
        // consultation language to the activity again.
        support.handleConfigChange(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialize can show the kernel-failure dialog or start SplashActivityForLeave and finish
        // this activity, so subclasses must allow for being finished right after this call.
        support.initialize(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Support's cleanup runs first: the activity is unregistered, the activity stream
        // completes, tracked disposables are disposed and any busy dialog is dismissed before the
        // superclass is destroyed.
        support.cleanup();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        support.handleNewIntent(intent);
    }

    @Override
    public void onPause() {
        // Support's pause work runs first. The account-hold callback is then taken off
        // AccountHoldUtils, so it cannot fire while paused; it is added back only by a later
        // startPurchaseCheck.
        support.handlePause();
        purchaseHelper.removeCompleteListener();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume work runs after the superclass, so queued runnables and the resume checks see a
        // resumed activity.
        support.handleResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current image id and sets stateSaved, which the next handleResume clears.
        support.saveState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Opens the analytics session; onStop closes it, so each start is matched by one stop.
        support.startAnalytics();
    }

    @Override
    public void onStop() {
        support.stopAnalytics();
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Feeds focus changes into the resume-and-focus tracking behind activityStream.
        support.handleWindowFocus(hasFocus);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // All three setContentView overloads do the same extra work after the content is set: they
        // add the optional GC button to the decor view and set the status bar color.
        support.applyStatusBar(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        support.applyStatusBarView(view);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        support.applyStatusBarLayout(view, params);
    }

    /**
     * Leaves this page. When nothing is under it in the task (it was opened from a link or a
     * notification), its parent page is opened first. Pages override this to go elsewhere.
     */
    public boolean handleBack() {
        // A task root has no page under it, so openParentPage is asked to open one first. The base
        // openParentPage returns false and opens nothing, so here the page only finishes.
        if (isTaskRoot()) {
            openParentPage();
        }
        return finishPage();
    }

    /**
     * Closes this page; pages override it to set a result first.
     */
    public boolean finishPage() {
        // Returns true so that handleBack reports the page as left.
        finish();
        return true;
    }

    /**
     * Opens the page above this one. False when the page has none.
     */
    public boolean openParentPage() {
        // Subclasses that have a parent page override this to start it and return true.
        return false;
    }

    public boolean checkActivityState() {
        // True while Globals still counts the activity as alive.
        return support.isActivityAlive();
    }

    @Deprecated
    public void hideBusyIndicator() {
        // Drops one count from the shared busy indicator; the dialog closes only when the count
        // reaches zero.
        support.hideBusyIndicator();
    }

    /**
     * Returns the id busyGuard assigns, which isGuardHeld takes to check whether that task is
     * still queued.
     */
    public final int registerGuardTask(Runnable task) {
        return support.registerGuardTask(task);
    }

    /**
     * Returns true when a guard task was run, which is how handleBackPress decides to skip the
     * default back.
     */
    public final boolean tryAcquireGuard() {
        return support.tryAcquireGuard();
    }

    public final boolean isGuardHeld(int guardId) {
        return support.isGuardHeld(guardId);
    }

    @Override
    public Session createEmptyAction() {
        // Shows the busy indicator with a 1500 ms show delay and no text: createEmptyAction calls
        // createAction(1500, 0), which calls showBusyIndicator(1500, 0, 0).
        return support.createEmptyAction();
    }

    /** A busy indicator (shown after the default delay) until the returned session is closed. */
    public Session openSession() {
        return createEmptyAction();
    }

    /**
     * createDefaultAction, createSession, startSession and getSession all return the same kind of
     * empty-action session as openSession.
     */
    public Session createDefaultAction() {
        return createEmptyAction();
    }

    public Session createSession() {
        return createEmptyAction();
    }

    public Session startSession() {
        return createEmptyAction();
    }

    /** Asks the user for the permission; the listener hears the answer (PermissionHelper2). */
    public void requestPermission(app.permission.Permission permission, app.permission.GestureListener listener) {
        // Delegates to the permission object with this activity as host.
        permission.request(this, listener);
    }

    public Session getSession() {
        return createEmptyAction();
    }

    /** A busy indicator shown after delayMillis, with the loading text (0 for none). */
    public Session showBusyIndicator(long delayMillis, @StringRes int loadingRes) {
        // The delay goes through createAction to Support.showBusyIndicator, with a minimum visible
        // time of zero.
        return createAction(delayMillis, loadingRes);
    }

    /**
     * A busy indicator shown at once. With a cancel listener, back cancels it: the indicator
     * closes (whatever its count) and the listener is told; without one it stays until
     * hideBusyIndicator.
     */
    public Session showBusyIndicator(@androidx.annotation.Nullable DialogInterface.OnCancelListener onCancel) {
        // Shows at once, with no text and no minimum time. When an indicator is already up, this
        // only raises the count.
        final Session session = support.showBusyIndicator(0L, 0, 0L);
        // Read after the show, so this is the dialog that was just built, or the one that was
        // already showing. It is null when the activity was not alive and no dialog existed.
        final BusyIndicatorDialog dialog = support.busyDialog;
        if (onCancel != null && dialog != null) {
            dialog.setCancelable(true);
            dialog.setOnCancelListener(d -> {
                // Resets state only when the cancelled dialog is still the current one, so a newer
                // indicator is left alone. With busyDialog null, close on any outstanding handle
                // finds nothing to hide and only marks that handle closed.
                if (support.busyDialog == dialog) {
                    support.busyDialog = null;
                    support.busyCount = 0;
                }
                onCancel.onCancel(d);
            });
        }
        return session;
    }

    /** The activity's click throttler (the one back presses go through). */
    public ViewThrottler getClickThrottler() {
        // getClickThrottler, clickGuard, getClickGuard and getViewThrottler all return support's
        // single backPressHandler, the same throttler that onBackPressed uses.
        return getThrottler();
    }

    /** The click throttler under the name the developer screens wrap their row clicks with. */
    public ViewThrottler clickGuard() {
        return getThrottler();
    }

    /** A busy indicator shown at once, without a loading text. */
    public Session showProgressSession() {
        // Same as showBusyIndicator(0, 0): no delay and no loading text.
        return showBusyIndicator(0, 0);
    }

    public ViewThrottler getClickGuard() {
        return getThrottler();
    }

    public ViewThrottler getViewThrottler() {
        return getThrottler();
    }

    @Override
    public Session createAction(long timeOutMillis, @StringRes int loadingRes) {
        // The first argument is used as the indicator's show delay, not as a time limit.
        return support.createAction(timeOutMillis, loadingRes);
    }

    @Override
    @UiThread
    public final boolean postToUiThread(Runnable runnable) {
        // A false result means the runnable was deferred, not dropped; it runs during the next
        // handleResume.
        return support.postToUiThread(runnable);
    }

    @Deprecated
    public boolean isPaused() {
        // Reflects Support.paused, which is set in handlePause and cleared in handleResume.
        return support.isPaused();
    }

    public void showToast(String message) {
        // Posted with runOnUiThread, so it can be called from any thread; the toast is shown
        // centered.
        support.showToast(message);
    }

    @Override
    public void onUserInteraction() {
        // The superclass is not called. In LifecycleSupport each interaction is reported to
        // IdleHelper.
        support.handleUserInteraction();
    }

    @Override
    public ViewThrottler getThrottler() {
        // The same throttler instance for the life of the activity.
        return support.getThrottler();
    }

    /**
     * Registers a disposable which is disposed together with the activity.
     */
    @Override
    public void addDisposable(io.reactivex.disposables.Disposable d) {
        support.addDisposable(d);
    }

    /**
     * Removes a disposable from tracking.
     */
    @Override
    public void removeDisposable(io.reactivex.disposables.Disposable d) {
        // CompositeDisposable.delete only stops tracking the disposable; it does not dispose it.
        support.removeDisposable(d);
    }

    /**
     * Return an observable which emits the activity when the support has moved to the resumed
     * state and the activity has gained input focus.
     */
    @Override
    public Observable<Activity> activityStream() {
        // After each emission both conditions are reset, so the next emission needs a new resume
        // and a new focus gain. The stream completes in onDestroy.
        return support.activityStream();
    }

    public Support getSupport() {
        return support;
    }

    /**
     * Drives the account-hold flow. checkPurchase either shows the account-hold dialog (right
     * away, or when AccountHoldUtils later calls back) or, once the user has been sent to the
     * subscription page, queries the held purchase. Subclasses must provide createAction and
     * createEmptyAction.
     */
    public static abstract class PurchaseCheckHelper implements ActionFactory {

        /**
         * setAfterPurchase may store null; runAfterPurchase checks for it.
         */
        public Runnable afterPurchase = Runnables.doNothing();
        /**
         * While false, the complete callback neither shows the dialog nor runs afterPurchase.
         */
        public boolean active = true;
        /**
         * Set by paymentCallback. The code here only ever sets it to true, so from then on
         * checkPurchase goes straight to queryPurchases.
         */
        public boolean checkPending;

        public final Activity activity;

        public PurchaseCheckHelper(Activity activity) {
            this.activity = activity;
        }

        /**
         * Passed to the account-hold dialog, which runs it after starting the subscription page.
         */
        public Runnable paymentCallback = new Runnable() {
            @Override
            public void run() {
                checkPending = true;
            }
        };

        /**
         * Both steps check isActive separately. The dialog is shown only while the stored display
         * flag is set; afterPurchase runs whenever the helper is active.
         */
        public AccountHoldUtils.AccountHoldCallback completeListener = new AccountHoldUtils.AccountHoldCallback() {
            @Override
            public void onComplete() {
                if (IAPPrefHelper.isDisplayAccountHoldDialog() && isActive()) {
                    showAccountHoldDialog(activity, paymentCallback, false);
                }
                if (isActive()) {
                    runAfterPurchase();
                }
            }
        };

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        /**
         * Called from onPause, so a check started before the pause gets no completion while the
         * page is paused.
         */
        public void removeCompleteListener() {
            AccountHoldUtils.INSTANCE.removeCallback(completeListener);
        }

        public void setAfterPurchase(Runnable afterPurchase) {
            this.afterPurchase = afterPurchase;
        }

        public void runAfterPurchase() {
            if (afterPurchase != null)
                afterPurchase.run();
        }

        /**
         * With the display flag already set, the dialog is shown now and no callback is
         * registered. Otherwise the helper waits for AccountHoldUtils to report completion.
         */
        public void startPurchaseCheck() {
            if (IAPPrefHelper.isDisplayAccountHoldDialog()) {
                showAccountHoldDialog(activity, paymentCallback, false);
            } else {
                AccountHoldUtils.INSTANCE.addCallback(completeListener);
            }
        }

        /**
         * Before the user has reached the subscription page, this starts or waits for the dialog
         * and the listener is not called.
         */
        public void checkPurchase(InventoryListener listener) {
            if (checkPending) {
                queryPurchases(listener);
            } else {
                startPurchaseCheck();
            }
        }

        /**
         * Does nothing when no AccountHoldInfo is stored; in that case the listener is never
         * called.
         */
        public void queryPurchases(InventoryListener listener) {
            final ArrayList<String> oldPurchaseIdwithAccountHold = new ArrayList<>();
            final AccountHoldInfo accountHoldInfo = IAPPrefHelper.getAccountHoldInfo();
            if (accountHoldInfo != null) {
                oldPurchaseIdwithAccountHold.add(accountHoldInfo.getPurchaseId());

                // A new IAPUtils is used for each query and is disposed in both outcomes.
                final IAPUtils iapUtils = new IAPUtils();
                // The busy indicator appears only if the query takes longer than 500 ms, and it
                // closes in both outcomes.
                final Session session = createAction(500, 0);
                iapUtils.queryInventory(oldPurchaseIdwithAccountHold, new InventoryListener() {
                    @Override
                    public void onFailure(int errorCode) {
                        iapUtils.dispose();
                        Log.debug("BaseFragmentActivity", "checkPurchase onError :" + errorCode);
                        closeSession();
                        if (listener != null) {
                            listener.onFailure(errorCode);
                        }
                    }

                    @Override
                    public void onInventory(Inventory inventory) {
                        iapUtils.dispose();
                        // Updates the subscription account with the stored subscribed state and
                        // sends a "launch" subscriber event before closing the indicator and
                        // telling the listener.
                        IapSubscriptionManager.INSTANCE.updateIapAccount(IAPPrefHelper.hasPurchaseSubscribedId());
                        new SessionSubscriberEvent.Builder("launch").send();

                        Log.debug("BaseFragmentActivity", "checkPurchase onCompleted");
                        closeSession();
                        if (listener != null) {
                            listener.onInventory(inventory);
                        }
                    }

                    // The close is posted with PfCommons.runOnUiThread, so the session is closed
                    // on the UI thread whichever thread delivers the callback.
                    public final void closeSession() {
                        PfCommons.runOnUiThread(session::close);
                    }
                });
            }
        }

        /**
         * Shown only when a subscribed purchase id is stored, or when debugMode forces it. The
         * dialog is built on the UI thread.
         */
        public static void showPaymentSuccessDialog(final Activity activity, boolean debugMode) {
            if (IAPPrefHelper.hasPurchaseSubscribedId() || debugMode) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.StyledBuilder(activity)
                                .setTitleRes(R.string.payment_success_title)
                                .setTitleTextColor(Color.RED)
                                .setPositiveButtonRes(R.string.dialog_Ok, null)
                                .setMessageRes(R.string.payment_success_description)
                                .show10();
                    }
                });
            }
        }

        /**
         * Shown only when no subscribed purchase id is stored, or when debugMode forces it. The
         * display flag is cleared and the request time stored before the dialog appears, so even a
         * "Later" tap leaves the flag cleared.
         */
        public static void showAccountHoldDialog(final Activity activity, final Runnable afterAction, boolean debugMode) {
            if (!IAPPrefHelper.hasPurchaseSubscribedId() || debugMode) {
                IAPPrefHelper.setDisplayAccountHoldDialog(false);
                IAPPrefHelper.setAccountHoldRequestTime(System.currentTimeMillis());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.StyledBuilder(activity)
                                .setTitleRes(R.string.account_hold_dialog_title)
                                .setTitleTextColor(Color.RED)
                                .setNegativeButtonRes(R.string.dialog_Later, null)
                                .setPositiveButtonRes(R.string.update_payment_details, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        try {
                                            // Starts from the store's subscription page. The
                                            // package and sku parameters are added only when a
                                            // stored purchase id is non-empty.
                                            Uri.Builder subscriptionCenterURLBuilder = Uri.parse("https://play.google.com/store/account/subscriptions").buildUpon();
                                            AccountHoldInfo accountHoldInfo = IAPPrefHelper.getAccountHoldInfo();
                                            if (accountHoldInfo != null && !StringUtils2.isEmpty(accountHoldInfo.getPurchaseId())) {
                                                subscriptionCenterURLBuilder.appendQueryParameter("package", PackageUtils.getOwnPackageName());
                                                subscriptionCenterURLBuilder.appendQueryParameter("sku", accountHoldInfo.getPurchaseId());
                                            }
                                            Intent subscriptionIntent = new Intent(Intent.ACTION_VIEW, subscriptionCenterURLBuilder.build());
                                            // afterAction runs only when startActivity succeeds;
                                            // any exception is logged and afterAction is skipped.
                                            activity.startActivity(subscriptionIntent);
                                            if (afterAction != null) {
                                                afterAction.run();
                                            }
                                        } catch (Exception e) {
                                            Log.errorThrowable("BaseFragmentActivity", "update payment detail error.", e);
                                        }
                                    }
                                })
                                .setMessageRes(R.string.account_hold_dialog_description)
                                .show10();
                    }
                });
            }
        }
    }

    /**
     * Holds the per-activity state behind the base activity: busy dialog and count, guard queue,
     * paused flag, deferred runnables, show-state tracking and disposables. The
     * consultation-expiry flags are static, so they are shared across all activities in the
     * process.
     */
    @SuppressWarnings("Convert2MethodRef")
    public static class Support implements ActivityHost, StorageMonitor.OnEjectListener {
        /**
         * The two conditions that must both be seen, in either order, before the activity stream
         * emits.
         */
        public enum OnShowState {
            RESUME,
            WINDOW_FOCUS_GAIN,
        }

        /**
         * Passed as false to applyLocale when the current device matches this single entry.
         */
        public static final Set<DeviceInfo.DeviceModel> blockedDevices =
                ImmutableSet.of(new DeviceInfo.DeviceModel("LGE", "LG-H870DS"));
        /**
         * Process-wide, one-way flags: once set, the expired web page and the expired dialog are
         * not shown again until the process restarts.
         */
        public static boolean expiredWebOpened = false;
        public static boolean expiredDialogShown = false;

        public final PublishSubject<Activity> activitySubject = PublishSubject.create();
        /**
         * Exposed through hide, so subscribers cannot push activities into the subject.
         */
        public final Observable<Activity> activityObservable = activitySubject.hide();
        /**
         * Also used as the click throttler; showBusyIndicator calls markGestureEnd on it when a
         * new dialog is built.
         */
        public final ViewThrottler backPressHandler = new ViewThrottler();

        /**
         * Guard tasks that a back press consumes in place of the default back handling.
         */
        public final RunnableQueue busyGuard = new RunnableQueue();
        /**
         * A concurrent queue, so runnables can be added from any thread. It fills while paused and
         * is emptied by handleResume.
         */
        public final Queue<Runnable> pendingRunnables = new ConcurrentLinkedQueue<>();
        public final Set<OnShowState> showStates = EnumSet.noneOf(OnShowState.class);
        /**
         * Posted when resume follows focus gain. handlePause removes it, so a pending emission is
         * dropped if the page pauses before it runs.
         */
        public final Runnable busyTask = new Runnable() {
            @Override
            public void run() {
                activitySubject.onNext(activity);
            }
        };

        public final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

        public final Activity activity;
        /**
         * Non-null exactly while the indicator is considered shown; busyCount counts the open
         * shows. Both are reset together when the dialog is dismissed, in hideBusyIndicator,
         * cleanup or a cancel.
         */
        public BusyIndicatorDialog busyDialog;
        public int busyCount;
        /**
         * Starts from the test config, and is forced to true when the native library fails to load
         * in the constructor.
         */
        public boolean splashRequired = TestConfigHelper.getInstance().isForceServerAbTestDownloadCase();
        public boolean stateSaved;
        public boolean paused;
        /**
         * When true, each new busy dialog's window gets the lock flags from WindowUtils before it
         * is shown.
         */
        public boolean lightStatusBar;
        /**
         * Set on each resume and disposed on pause, so at most one status subscription exists at a
         * time.
         */
        private io.reactivex.disposables.Disposable statusDisposable;
        @Deprecated
        public Runnable finishTask;

        public Support(@NonNull Activity activity) {
            // A link or class-definition failure is caught here and does not stop the activity; it
            // only makes initialize show the kernel-failure dialog.
            this.activity = Preconditions2.checkNotNull(activity);
            Log.debug("ActivityLifecycle", "Support.<init> " + activity);
            try {
                Globals.loadNativeLibrary();
            } catch (UnsatisfiedLinkError | NoClassDefFoundError err) {
                splashRequired = true;
            }
        }

        public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
            Log.debug("ActivityLifecycle", "Support.onActivityResult " + this);
            // Returns whatever the router reports; true stops the activity from passing the result
            // on.
            return ActivityResultRouter.route(requestCode, resultCode, data);
        }

        /**
         * The order matters: the failure dialog comes first, then registration and IAP setup.
         * scheduleFinish always returns its new task, which Globals schedules and cleanup cancels.
         * The special-mode redirect comes last, after the language has been applied.
         */
        public void initialize(Bundle savedInstanceState) {
            if (splashRequired) {
                SplashActivity.showKernelFailDialog(activity);
            }
            Globals.registerActivity(activity);
            IAPUtils.startInitialize(false);
            StartupTimer.mark("iapUtilsInitialize");
            // Schedule the finish task
            Runnable delayTask = scheduleFinish();
            if (delayTask != null) {
                Globals.scheduleTask(delayTask);
            }
            // Tell FlurryEvent the intent
            FlurryEvent.applyCrossIntent(activity.getIntent());
            LocaleUtils2.applyLocale(activity, QuickLaunchPreferenceHelper.ConsultationPrefs.getRawLanguage(), isNotBlockedDevice());

            redirectIfSpecialMode();
        }

        /**
         * False only for the devices listed in blockedDevices.
         */
        public final boolean isNotBlockedDevice() {
            return !blockedDevices.contains(DeviceInfo.DeviceModel.CURRENT);
        }

        /**
         * While the special mode is active, sends the activity through SplashActivityForLeave,
         * except for the library picker and the edit view.
         */
        public final void redirectIfSpecialMode() {
            // Returns early when special mode is off, or when this page is the library picker or
            // the edit view.
            if (!isLeaveModeActive())
                return;
            if (activity instanceof LibraryPickerActivity)
                return;
            if (activity instanceof EditViewActivity)
                return;

            // The original intent travels as an extra, and this activity finishes once the
            // redirect has started.
            Intent redirectIntent = new Intent(activity.getApplicationContext(), SplashActivityForLeave.class)
                    .putExtra("LEAVE_SPECIAL_MODE_BACK_INTENT", activity.getIntent())
                    .putExtra("LEAVE_SPECIAL_MODE", true);
            activity.startActivity(redirectIntent);
            activity.finish();
        }

        /**
         * The stream completes before the disposables are disposed, so subscribers see onComplete.
         * The dialog is dismissed inside a catch, and the count reset, so a failing dismiss still
         * leaves no indicator recorded.
         */
        public void cleanup() {
            Globals.unregisterActivity(activity);
            if (finishTask != null) {
                Globals.cancelTask(finishTask);
                finishTask = null;
            }

            activitySubject.onComplete();
            Log.verbose("BaseFragmentActivity", "disposables size:" + disposables.size());
            disposables.dispose();

            if (isBusyIndicatorShowing()) {
                busyCount = 0;
                try {
                    busyDialog.dismiss();
                } catch (Throwable thr) {
                    Log.errorThrowable("BaseFragmentActivity", "onDestroy", thr);
                }
                busyDialog = null;
            }
        }

        /**
         * Drops the storage listener, marks the page paused, cancels a pending stream emission,
         * clears the RESUME condition, and ends the status subscription.
         */
        public void handlePause() {
            StorageMonitor.getInstance().clearListener(this);
            setPaused(true);
            PfCommons.removeCallbacks(busyTask);
            showStates.remove(OnShowState.RESUME);
            if (statusDisposable != null) {
                // Removed first, because delete does not dispose; dispose is then called on the
                // subscription itself.
                removeDisposable(statusDisposable);
                statusDisposable.dispose();
                statusDisposable = null;
            }
        }

        /**
         * stateSaved is cleared and paused set to false before the deferred runnables run. A
         * runnable that calls postToUiThread therefore runs at once instead of being queued again.
         */
        public void handleResume() {
            stateSaved = false;
            StorageMonitor.getInstance().setListener(this);
            setPaused(false);

            EditRoomGPUImageRenderer.runAll(pendingRunnables);

            // A non-empty result means storage is unavailable. The fatal dialog is shown, and the
            // rest of the resume work still runs.
            final String externalStorageError = getExternalStorageError();
            if (!externalStorageError.isEmpty()) {
                showFatalErrorAndKill(externalStorageError);
            }

            // May finish this activity and open the expired web page, or show a dialog that ends
            // the process.
            checkConsultationExpired(activity);

            // Open-app points are granted only for activities that do not extend the beautycircle
            // BaseActivity.
            if (!(activity instanceof BaseActivity)) {
                PointTaskHelper.grantOpenAppPoints();
            }

            // When focus arrived before resume, both conditions are now met. The emission is
            // posted rather than sent inline, and handlePause can still cancel it.
            showStates.add(OnShowState.RESUME);
            if (showStates.contains(OnShowState.WINDOW_FOCUS_GAIN)) {
                showStates.clear();
                PfCommons.post(busyTask);
            }

            if (ConsultationModeUnit.shouldLogLaunch()) {
                ConsultationModeUnit.logLaunch(activity);
            }

            // Each resume adds a subscription to disposables, which handlePause disposes again.
            statusDisposable = StatusMonitor.statusSubject
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(this::onSessionChecked, ErrorConsumers.errorLogger);
            addDisposable(statusDisposable);
        }

        /**
         * The reselect-store prompt appears only when the monitor emits false.
         */
        private void onSessionChecked(Boolean notValid) throws Exception {
            if (!notValid) {
                StatusMonitor.showReselectStorePrompt(activity);
            }
        }

        public void saveState(Bundle outState) {
            // The key is fixed, and the id comes from the default StatusManager.
            outState.putLong("StatusManager:image.id", StatusManager.getDefault().getImageId());
            stateSaved = true;
        }

        /**
         * A null Uri or a null path is ignored. The process is ended only when there is no
         * external storage directory or when the ejected path equals it, ignoring case.
         */
        @Override
        public void onMediaEject(Uri sdCard) {
            if (sdCard == null)
                return;
            String pathEject = sdCard.getPath();
            if (pathEject == null) {
                return;
            }
            File external = Environment.getExternalStorageDirectory();
            if (external == null ||
                    pathEject.equalsIgnoreCase(external.getAbsolutePath())) {
                Log.warn("BaseFragmentActivity", "ExternalStorage: " + pathEject + " unavailable!");
                showFatalErrorAndKill(activity.getString(R.string.common_error_no_external_storage));
            }
        }

        /**
         * Runs the runnable right away, or queues it until the next resume while paused.
         */
        @Override
        @UiThread
        public boolean postToUiThread(Runnable runnable) {
            // Returns false when the runnable was queued; it then runs during the next
            // handleResume.
            if (isPaused()) {
                pendingRunnables.add(runnable);
                return false;
            }
            runnable.run();
            return true;
        }

        @Deprecated
        public boolean isPaused() {
            return paused;
        }

        public final void setPaused(boolean paused) {
            this.paused = paused;
        }

        public void handleUserInteraction() {
        }

        public void handleConfigChange(Configuration newConfig) {
            LocaleUtils2.applyLocale(activity, QuickLaunchPreferenceHelper.ConsultationPrefs.getRawLanguage(), isNotBlockedDevice());
        }

        public void handleNewIntent(Intent intent) {
            Log.debug("ActivityLifecycle", "Support.onNewIntent " + activity);
        }

        /**
         * Example of the order: resume gives {RESUME}; focus then gives both, so the set is
         * cleared and the activity is emitted at once. Losing focus removes only the focus
         * condition.
         */
        public void handleWindowFocus(boolean focus) {
            if (focus) {
                showStates.add(OnShowState.WINDOW_FOCUS_GAIN);
                if (showStates.contains(OnShowState.RESUME)) {
                    showStates.clear();
                    activitySubject.onNext(activity);
                }
            } else {
                showStates.remove(OnShowState.WINDOW_FOCUS_GAIN);
            }
        }

        public final boolean tryAcquireGuard() {
            // With an empty queue, false tells the caller to fall back to normal back handling.
            if (busyGuard.isEmpty())
                return false;
            busyGuard.runLast();
            return true;
        }

        public final boolean isGuardHeld(int guardId) {
            return busyGuard.contains(guardId);
        }

        public final int registerGuardTask(Runnable task) {
            return busyGuard.enqueue(task);
        }

        @Override
        public ViewThrottler getThrottler() {
            return backPressHandler;
        }

        @Override
        public Observable<Activity> activityStream() {
            return activityObservable;
        }

        /**
         * The layout id is not used; the status bar takes the shared common color.
         */
        public void applyStatusBar(@LayoutRes int layoutResID) {
            addDebugButton();
            WindowUtils.setStatusBarColor(activity.getWindow(), R.color.pfcommon_status_bar);
        }

        public void applyStatusBarView(View child) {
            addDebugButton();
            WindowUtils.setStatusBarColor(activity.getWindow(), R.color.pfcommon_status_bar);
        }

        public void applyStatusBarLayout(View child, android.view.ViewGroup.LayoutParams params) {
            addDebugButton();
            WindowUtils.setStatusBarColor(activity.getWindow(), R.color.pfcommon_status_bar);
        }

        public void startAnalytics() {
            CLFlurryAgentHelper.onStartSession(activity);
        }

        public void stopAnalytics() {
            CLFlurryAgentHelper.onEndSession(activity);
        }

        /**
         * Answered by Globals, which the activity joined in initialize and leaves in cleanup.
         */
        public boolean isActivityAlive() {
            return Globals.isActivityAlive(activity);
        }

        /** showBusyIndicator with no minimum visible time. */
        public Session showBusyIndicator(long delayMillis, @StringRes int loadingRes) {
            return showBusyIndicator(delayMillis, loadingRes, 0L);
        }

        /**
         * A dead activity gets WindowController.NONE2 and the count is not raised. Otherwise the
         * count rises even when the show fails, so every handle's close stays balanced. Example:
         * two shows raise the count to 2; the first close leaves 1 and the dialog stays; the
         * second close reaches 0 and dismisses it.
         */
        public Session showBusyIndicator(long delayMillis, @StringRes int loadingRes, long minVisibleMillis) {
            logIndicatorEvent("showBusyIndicator");
            final boolean isAlive = HangupListeners.activityAlive(activity).check();
            if (!isAlive)
                return WindowController.NONE2;
            if (!isBusyIndicatorShowing()) {
                // Runs only when a new dialog is built, not when an existing indicator just gains
                // a count.
                getThrottler().markGestureEnd();
                busyDialog = new BusyIndicatorDialog.Builder(activity)
                        .setShowDelayMillis(delayMillis)
                        .setMinVisibleMillis(minVisibleMillis).build();
                try {
                    if (lightStatusBar) {
                        WindowUtils.addLockFlags(busyDialog.getWindow());
                    }
                    busyDialog.show();
                } catch (WindowManager.BadTokenException e) {
                    // Show the dialog again once the activity is shown
                    scheduleBusyIndicator();
                } catch (Throwable e) {
                    Log.wtf("BaseFragmentActivity", "showBusyIndicator error.", e);
                }
            }
            busyCount++;
            return new BusyIndicatorHandle();
        }

        /**
         * Each stream emission re-shows the dialog if one is recorded but not showing. Errors are
         * ignored, and the subscription lives until cleanup.
         */
        public final void scheduleBusyIndicator() {
            addDisposable(activityStream()
                    .subscribe(this::showBusyIndicatorIfNeeded, io.reactivex.internal.functions.Functions.emptyConsumer()));
        }

        private void showBusyIndicatorIfNeeded(Activity activity) throws Exception {
            if (isBusyIndicatorShowing() && !busyDialog.isShowing()) {
                busyDialog.show();
            }
        }

        /**
         * The button goes on the window's decor view, so it sits above every layout set with
         * setContentView.
         */
        public void addDebugButton() {
            ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
            addGcButton(root);
        }

        public final void addGcButton(ViewGroup group) {
            // Added only when the test config enables the GC button.
            if (!TestConfigHelper.getInstance().isEnableGcButton())
                return;
            TextView button = (TextView) LayoutInflater.from(activity).inflate(R.layout.unit_gc_button, group, false);
            button.setOnClickListener(v -> runGarbageCollection(v));
            group.addView(button);
        }

        public static void runGarbageCollection(View button) {
            // Requests a garbage collection and then runs pending finalizers.
            Runtime.getRuntime().gc();
            Runtime.getRuntime().runFinalization();
        }

        public void showToast(final CharSequence text) {
            activity.runOnUiThread(() -> showToastMessage(text));
        }

        @Override
        public Session createAction(long timeOutMillis, @StringRes int loadingRes) {
            // timeOutMillis is used as the indicator's show delay, with no minimum visible time.
            return showBusyIndicator(timeOutMillis, loadingRes, 0L);
        }

        @Override
        public Session createEmptyAction() {
            // 1500 ms show delay and no text, so quick work finishes before any indicator appears.
            return createAction(1500L, 0);
        }

        /**
         * getSession, getWindowController, createSession and openSession are aliases for
         * createEmptyAction and createAction.
         */
        public Session getSession() {
            return createEmptyAction();
        }

        public Session getWindowController() {
            return createEmptyAction();
        }

        public Session createSession(long timeOutMillis, @StringRes int loadingRes) {
            return createAction(timeOutMillis, loadingRes);
        }

        public Session openSession(long timeOutMillis, @StringRes int loadingRes) {
            return createAction(timeOutMillis, loadingRes);
        }

        /** onStart's work: the analytics session starts (stopAnalytics ends it in onStop). */
        public void handleStart() {
            startAnalytics();
        }

        @Override
        public void addDisposable(io.reactivex.disposables.Disposable d) {
            disposables.add(d);
        }

        @Override
        public void removeDisposable(io.reactivex.disposables.Disposable d) {
            disposables.delete(d);
        }

        public final void logIndicatorEvent(String event) {
        }

        @Deprecated
        public final Runnable scheduleFinish() {
            return finishTask = () -> finishIfNotFinishing();
        }

        private void finishIfNotFinishing() {
            // Skips finish when the activity is already finishing.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }

        /**
         * The dialog's OK button ends the process. If the dialog cannot be built or shown, the
         * process ends at once.
         */
        public final void showFatalErrorAndKill(final String message) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        new AlertDialog.StyledBuilder(activity)
                                .setNoTitle()
                                .setMessage(message)
                                .setPositiveButtonRes(R.string.dialog_Ok, (dialog, which) -> onFatalDialogDismissed(dialog, which))
                                .show10();
                    } catch (Throwable e) {
                        Log.errorThrowable("BaseFragmentActivity", "showDlgAndKillProcessDueToFatalError", e);
                        killProcessSafely();
                    }
                }

                @SuppressWarnings("UnusedParameters")
                private void onFatalDialogDismissed(DialogInterface dialog, int which) {
                    killProcessSafely();
                }

                // Order: Globals exit preparation, finish, fatal log with the message, then the
                // kill of the app's own process id.
                public final void killProcessSafely() {
                    Globals.prepareExit();
                    activity.finish();
                    UMA.logFatal("fatal:" + message);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        }

        /**
         * Returns the storage error message when storage is unavailable. Otherwise it returns an
         * empty result, which handleResume treats as no error.
         */
        public final String getExternalStorageError() {
            if (!Globals.isExternalStorageAvailable()) {
                return activity.getString(R.string.common_error_no_external_storage);
            }
            return "";
        }

        @Deprecated
        public void hideBusyIndicator() {
            logIndicatorEvent("hideBusyIndicator");
            // With no dialog recorded this does nothing, so extra hides cannot drive the count
            // below zero.
            if (!isBusyIndicatorShowing()) {
                return;
            }
            // The count drops by one per call; at zero or below, the dialog is dismissed and
            // cleared.
            if (--busyCount <= 0) {
                try {
                    busyDialog.dismiss();
                } catch (Throwable thr) {
                    Log.errorThrowable("BaseFragmentActivity", "hideBusyIndicator", thr);
                }
                busyDialog = null;
            }
        }

        public final boolean isBusyIndicatorShowing() {
            return busyDialog != null;
        }

        /**
         * Marks the expired dialog as shown only once it has actually appeared.
         */
        public static void onExpiredDialogShown(DialogInterface dialog) {
            markExpiredDialogShown();
        }

        public static void showToastMessage(CharSequence text) {
            ToastUtils.showCentered(text);
        }

        public static void checkConsultationExpired(Activity activity) {
            // The expiry check is skipped when there is no brand id, when the test config bypasses
            // it in a debug or beta build, or when online outside consultation mode.
            if (!QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() ||
                    ((DebugFlags.isEnabled() || TestConfigHelper.getInstance().isBetaBuild()) && TestConfigHelper.getInstance().isPassConsultationLimitation())
                    || (YMKNetworkAPI.isOnline() && !ConsultationModeUnit.isConsultationMode()))
                return;
            // Runs only when an expiry date is stored (non-zero) and the current time is past it.
            if (QuickLaunchPreferenceHelper.ConsultationPrefs.getExpiredDate() != 0
                    && System.currentTimeMillis() > QuickLaunchPreferenceHelper.ConsultationPrefs.getExpiredDate()) {
                // The web page is opened at most once per process; later checks return here.
                if (isExpiredWebOpened())
                    return;
                // The consultation language is applied with the blocked-device check disabled.
                LocaleUtils2.applyLocale(activity, QuickLaunchPreferenceHelper.ConsultationPrefs.getRawLanguage(), false);
                // In consultation mode with a non-empty expired-brand page, that page opens full
                // screen without pull-to-refresh, this activity finishes, and no dialog is shown.
                if (ConsultationModeUnit.isConsultationMode() && !TextUtils.isEmpty(ConsultationWebPages.getExpiredBrandPageUrl())) {
                    markExpiredWebOpened();
                    Intent intent = new Intent(activity, ExpiredWebViewActivity.class);
                    intent.putExtra("RedirectUrl", ConsultationWebPages.getExpiredBrandPageUrl());
                    intent.putExtra("PULL_TO_REFRESH", false);
                    intent.putExtra("HideTopBar", true);
                    activity.startActivity(intent);
                    activity.finish();
                    return;
                }

                // Otherwise the dialog is shown at most once per process. Its text depends on
                // network access, and the date is formatted as yyyy/MM/dd.
                if (isExpiredDialogShown())
                    return;
                final String formatString = activity.getString(YMKNetworkAPI.hasNetwork() ?
                        R.string.consultation_expired : R.string.consultation_expired_no_network);
                final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", LocaleUtils2.getDefaultLocale());
                final String date = dateFormat.format(QuickLaunchPreferenceHelper.ConsultationPrefs.getExpiredDate());
                final String message = String.format(formatString, date);
                final AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(message).setPositiveButtonRes(R.string.dialog_Ok, (dlg, btn) -> finishAndKill(activity, dlg, btn)).create();
                // It cannot be cancelled, so OK, which ends the process, is the only way out.
                dialog.setCancelable(false);
                dialog.setOnShowListener(dialog1 -> onExpiredDialogShown(dialog1));
                dialog.show();
            }
        }

        /**
         * Used by the expiry dialog's OK button; the process ends right after the activity
         * finishes.
         */
        public static void finishAndKill(Activity activity, DialogInterface dialog, int which) {
            Globals.prepareExit();
            activity.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        public static boolean isExpiredDialogShown() {
            return expiredDialogShown;
        }

        public static void markExpiredDialogShown() {
            expiredDialogShown = true;
        }

        public static boolean isLeaveModeActive() {
            // Special mode follows SkuDownloader's consultation state.
            return SkuDownloader.isConsultationActive();
        }

        public static boolean isExpiredWebOpened() {
            return expiredWebOpened;
        }

        public static void markExpiredWebOpened() {
            expiredWebOpened = true;
        }

        public void setLightStatusBar(boolean light) {
            lightStatusBar = light;
        }

        /**
         * A new handle is returned for each show. close calls hideBusyIndicator at most once,
         * because of the closed flag. A handle acts on whichever dialog is current, not on the one
         * that existed when it was created.
         */
        public class BusyIndicatorHandle implements WindowController {
            public boolean closed;

            @Override
            public void setEnabled(boolean enabled) {
                // Changes cancelability only while the handle is open and a dialog exists.
                if (!closed && getBusyDialog(Support.this) != null) {
                    getBusyDialog(Support.this).setCancelable(enabled);
                }
            }

            @Override
            public void setLayoutRes(@LayoutRes int res) {
                if (!closed) {
                    getBusyDialog(Support.this).setCustomLayout(res);
                }
            }

            @Override
            public void setView(View view) {
                if (!closed) {
                    getBusyDialog(Support.this).setCustomView(view);
                }
            }

            @Override
            public void setWindowCallback(@NonNull Window.Callback callback) {
                // Unlike the layout and view setters, this and setConfig check only that a dialog
                // exists, not the closed flag.
                if (getBusyDialog(Support.this) != null) {
                    getBusyDialog(Support.this).setTouchEventCallback(callback);
                }
            }

            @Override
            public void setViews(Iterable<View> views) {
                if (!closed) {
                    getBusyDialog(Support.this).setTouchableViews(views);
                }
            }

            @Override
            public void setConfig(BackPressListener config) {
                if (getBusyDialog(Support.this) != null) {
                    getBusyDialog(Support.this).setOnBackPressedListener(config);
                }
            }

            @Override
            public void close() {
                if (!closed) {
                    hideBusyIndicator();
                    closed = true;
                }
            }
        }

        /**
         * Static accessors for code that holds a Support and needs its subject or its current
         * dialog.
         */
        public static PublishSubject getActivitySubject(Support support) {
            return support.activitySubject;
        }

        public static BusyIndicatorDialog getBusyDialog(Support support) {
            return support.busyDialog;
        }
    }

    /**
     * Adds IdleHelper tracking to Support: foreground state follows pause and resume, and every
     * user interaction is reported.
     */
    public static class LifecycleSupport extends Support {
        public LifecycleSupport(@NonNull Activity activity) {
            super(activity);
        }

        @Override
        public void handlePause() {
            super.handlePause();
            IdleHelper.setForeground(activity, false);
        }

        @Override
        public void handleResume() {
            super.handleResume();
            IdleHelper.setForeground(activity, true);
            // Each resume also counts as a user interaction for IdleHelper.
            handleUserInteraction();
        }

        @Override
        public void handleUserInteraction() {
            IdleHelper.onUserInteraction(activity);
        }
    }
}
