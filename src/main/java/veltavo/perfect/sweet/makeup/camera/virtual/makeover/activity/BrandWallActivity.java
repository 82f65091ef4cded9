/*
 * Hosts a web shop page together with a camera panel that moves between a picture-in-picture
 * position and fullscreen, and routes incoming links and redirects. Each new intent in onNewIntent
 * becomes an IntentUnit (redirect, deep link or default), which acts at once and again on the next
 * onResume before being dropped. handleDeepLink sends supported schemes and hosts on to other
 * activities or to in-page actions. Lifecycle callbacks are forwarded to a shared support object,
 * and the camera panel control is built either in initControllers or lazily on first use.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;

import app.appinfo.PfCommons;
import app.content.DataSource2;
import deeplink.DeepLinkParser;
import app.editflow.Session;
import app.editflow.WindowController;
import app.ids.ActivityHost;
import app.util.ViewThrottler;
import app.util.HangupListeners;
import app.util.StringUtils2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.pip.CameraPanelUIControl;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.activity.BaseWebShopActivity;
import com.torletro.beautycircle.service.notification.OnGoingLiveNotificationService;
import com.torletro.beautycircle.view.LauncherCameraView;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own camera-panel transition listener, so onPipModeChanged is called by the panel
 * control built in initCameraPanelControl.
 */
public class BrandWallActivity extends BaseWebShopActivity implements CameraPanelUIControl.CameraPanelTransition.TransitionListener, DataSource2 {

    public CameraPanelUIControl cameraPanelControl;
    public View liveNotificationView;
    public LauncherCameraView launcherCameraView;

    /**
     * Receives the lifecycle calls below; onCreate initializes it from saved state before the base
     * class's onCreate runs.
     */
    public final BaseFragmentActivity.Support support = new BaseFragmentActivity.Support(this);

    /**
     * Given to every CameraPanelUIControl this activity creates; onDown returns true so the
     * detector keeps getting the rest of each gesture, and confirmed single taps are consumed.
     */
    public final GestureDetector gestureDetector = new GestureDetector(PfCommons.getAppContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }
    });

    /**
     * Holds the activity only weakly, so subclasses must check the reference for null before using
     * it.
     */
    public abstract static class IntentUnit {
        public final WeakReference<BrandWallActivity> activityRef;

        public IntentUnit(BrandWallActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        public abstract void actionOnNewIntent();
        public abstract void actionOnResume();

        /**
         * A TabPage extra always selects the default unit; otherwise RedirectUrl wins over a data
         * URI. For example, an intent with both RedirectUrl and data but no TabPage gives a
         * RedirectIntentUnit, and one with neither gives a DefaultIntentUnit.
         */
        public static IntentUnit createIntentUnit(BrandWallActivity activity, Intent intent) {
            if (intent.getSerializableExtra("TabPage") == null) {
                if (intent.getStringExtra("RedirectUrl") != null) {
                    return new RedirectIntentUnit(activity);
                }
                if (intent.getData() != null) {
                    return new DeeplinkIntentUnit(activity);
                }
            }
            return new DefaultIntentUnit(activity);
        }
    }

    public static class DefaultIntentUnit extends IntentUnit {
        public DefaultIntentUnit(BrandWallActivity activity) {
            super(activity);
        }

        @Override
        public void actionOnNewIntent() {
            Log.debug("BrandWallActivity", " [DefaultIntentUnit] actionOnNewIntent");
        }

        @Override
        public void actionOnResume() {
            Log.debug("BrandWallActivity", " [DefaultIntentUnit] actionOnResume");
        }
    }

    public static class DeeplinkIntentUnit extends IntentUnit {
        @Nullable public final Uri deepLinkUri;

        public DeeplinkIntentUnit(BrandWallActivity activity) {
            super(activity);
            // Reads from the activity's current intent, which onNewIntent has already replaced
            // with the incoming one.
            deepLinkUri = activity.getIntent().getData();
        }

        @Override
        public void actionOnNewIntent() {
            Log.debug("BrandWallActivity", " [DeeplinkIntentUnit] actionOnNewIntent");
            // A deep link is handled as soon as the intent arrives rather than waiting for
            // onResume.
            final BrandWallActivity activity = activityRef.get();
            if (activity != null)
                activity.handleDeepLink(deepLinkUri);
        }

        @Override
        public void actionOnResume() {
            Log.debug("BrandWallActivity", " [DeeplinkIntentUnit] actionOnResume");
        }
    }

    public static class RedirectIntentUnit extends IntentUnit {
        @Nullable public final String redirectUrl;

        public RedirectIntentUnit(BrandWallActivity activity) {
            super(activity);
            // Captured at construction because the activity's intent may change again before
            // onResume loads it.
            redirectUrl = activity.getIntent().getStringExtra("RedirectUrl");
        }

        @Override
        public void actionOnNewIntent() {
            Log.debug("BrandWallActivity", " [RedirectIntentUnit] actionOnNewIntent");
            final BrandWallActivity activity = activityRef.get();
        }

        @Override
        public void actionOnResume() {
            Log.debug("BrandWallActivity", " [RedirectIntentUnit] actionOnResume");
            final BrandWallActivity activity = activityRef.get();
            // The redirect is loaded only when the liveness check reports the activity alive, and
            // it is started with no source id.
            boolean isNotHangedUp = HangupListeners.activityAlive(activity).isAlive();
            if (isNotHangedUp) {
                startRedirect(activity, redirectUrl, null);
            }
        }
    }

    /**
     * Set in onNewIntent and cleared in onResume after its actionOnResume runs, so each new intent
     * gets at most one resume action.
     */
    public IntentUnit pendingIntentUnit;

    /**
     * When set, onClose closes this session instead of hiding the busy indicator.
     */
    public Session pendingDialog;

    @Override
    public boolean handleDeepLink(Uri uri) {
        Log.debug("BrandWallActivity", " handleDeepLink:" + uri);
        String scheme = uri.getScheme();
        if (StringUtils2.isEqual(Globals.getInstance().getString(R.string.appscheme), scheme) ||
                StringUtils2.isEqual(Globals.getInstance().getString(R.string.bc_scheme), scheme) ||
                StringUtils2.isEqual("ycsbc", scheme) ||
                StringUtils2.isEqual(Globals.getInstance().getString(R.string.bc_scheme_ybc), scheme)) {
            DeepLinkParser.DeepLink deepLinkItem = DeepLinkParser.parse(uri);
            // App-scheme links are always forwarded to this app's DeepLinkActivity. The
            // back-finishes extra is added for the makeupcam and trymakeupcamlooks hosts, or for
            // the action host when the action is trymakeupcamlooks or trysku.
            if (StringUtils2.isEqual(Globals.getInstance().getString(R.string.appscheme), scheme)) {
                Intent intent = new Intent().setClass(this, DeepLinkActivity.class).setData(uri);
                if ((!TextUtils.isEmpty(deepLinkItem.host) && deepLinkItem.host.equals(getString(R.string.host_makeupcam)))
                        || deepLinkItem.host.equals(getString(R.string.host_trymakeupcamlooks))
                        || (deepLinkItem.host.equals(getString(R.string.action))
                            && !TextUtils.isEmpty(deepLinkItem.action)
                            && (deepLinkItem.action.equals(getString(R.string.a_trymakeupcamlooks))
                                || deepLinkItem.action.equals(getString(R.string.a_trysku))))) {
                    intent.putExtra(getResources().getString(R.string.BACK_TARGET_FINISH), true);
                }
                startActivity(intent);
                return true;
            }

            // For the remaining schemes, the action, makeupcam, trymakeupcamlooks and layout hosts
            // are consumed without doing anything.
            if (!deepLinkItem.host.equals(getString(R.string.action)) &&
                !deepLinkItem.host.equals(getString(R.string.host_makeupcam)) &&
                !deepLinkItem.host.equals(getString(R.string.host_trymakeupcamlooks)) &&
                !deepLinkItem.host.equals(Globals.getInstance().getString(R.string.bc_host_layout))) {
                if (deepLinkItem.host.equals(Globals.getInstance().getString(R.string.bc_host_action_back))) {
                    handleBack();
                }
                else if (deepLinkItem.host.equals(Globals.getInstance().getString(R.string.bc_host_post))) {
                    String postGuid = deepLinkItem.id;
                    openPost(postGuid, "");
                }
                else if (deepLinkItem.host.equals(getString(R.string.host_redirect))) {
                    Intent intent;
                    // The app scheme has already returned, so this branch is reached only by the
                    // ycsbc scheme, which goes to this app's DeepLinkActivity; bc and ybc links go
                    // to the beautycircle DeepLinkActivity.
                    if (!StringUtils2.isEqual(Globals.getInstance().getString(R.string.bc_scheme), scheme) &&
                        !StringUtils2.isEqual(Globals.getInstance().getString(R.string.bc_scheme_ybc), scheme))
                        // not bc or ybc scheme
                        intent = new Intent().setClass(this, DeepLinkActivity.class);
                    else
                        intent = new Intent().setClass(this, com.torletro.beautycircle.controller.activity.DeepLinkActivity.class);
                    intent.setData(uri);
                    startActivity(intent);
                }
                else if (deepLinkItem.host.equals(getString(R.string.bc_host_live))) {
                    String liveChannelName = deepLinkItem.id;
                    String AIO_SourceId = uri.getQueryParameter("SourceType");
                    // A missing or empty SourceType query parameter falls back to "DeepLink", so a
                    // live link without one opens with source "DeepLink".
                    if (TextUtils.isEmpty(AIO_SourceId)) {
                        AIO_SourceId = "DeepLink";
                    }
                    Intents.openLive(this, liveChannelName, AIO_SourceId);
                }
                else if (deepLinkItem.host.equals(getString(R.string.bc_host_profile))) {
                    Intent intent = new Intent().setClass(this, com.torletro.beautycircle.controller.activity.DeepLinkActivity.class);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean canHandleUri(Uri uri) {
        // Accepts only URIs the camera panel recognizes as makeup looks.
        return CameraPanelUIControl.isMakeupLookUri(uri);
    }

    public CameraPanelUIControl getCameraPanelControl () {
        // Creates the control on first use if initControllers has not yet done so.
        return cameraPanelControl == null ? initCameraPanelControl() : cameraPanelControl;
    }

    public final CameraPanelUIControl initCameraPanelControl () {
        // Always builds a new control and replaces the field, so calling it again drops the
        // previous control and its transition listener registration.
        cameraPanelControl = new CameraPanelUIControl(this, gestureDetector);
        cameraPanelControl.setTransitionListener(this);
        return cameraPanelControl;
    }

    @Override
    public void initViews() {
        super.initViews();
        View productInfoTarget = findViewById(R.id.product_info_container);
        View fullscreenTarget = findViewById(R.id.item_focus_area_full_screen_camera);
        launcherCameraView = findViewById(R.id.pip_camera_reference_view);
        // The launcher view starts with the fullscreen area as its touch reference and uses a
        // fresh transition from the panel control.
        launcherCameraView.setup(fullscreenTarget, getCameraPanelControl().newTransition(), productInfoTarget);
        liveNotificationView = launcherCameraView.findViewById(R.id.ycs_live_notification);
    }

    @Override
    public void onPipModeChanged(boolean up) {
        // Moving up makes the dragged panel view the touch target and dismisses the overlay.
        // Moving down restores the fullscreen target, queues work for the ongoing-live
        // notification service, and refreshes the top and bottom areas.
        if (up) {
            final View upperTarget = getCameraPanelControl().getDraggablePanel().getDraggedView();
            launcherCameraView.setTouchReferenceView(upperTarget);
            getOverlayHelper().dismiss();
        }
        else {
            final View fullscreenTarget = findViewById(R.id.item_focus_area_full_screen_camera);
            launcherCameraView.setTouchReferenceView(fullscreenTarget);
            // JobIntentService needs the same job id for every enqueue of the same service class.
            JobIntentService.enqueueWork(
                    getApplicationContext(),
                    OnGoingLiveNotificationService.class,
                    1002,
                    OnGoingLiveNotificationService.createIntent(PfCommons.getAppContext(), 0));
            refreshTopArea();
            refreshBottomArea();
        }
        if (liveNotificationView != null) {
            // The live notification is shown only while the panel is down.
            liveNotificationView.setVisibility(up ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onClose(String state) {
        if (pendingDialog != null) {
            pendingDialog.close();
            pendingDialog = null;
        } else {
            support.hideBusyIndicator();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        support.initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingIntentUnit != null) {
            pendingIntentUnit.actionOnResume();
            pendingIntentUnit = null;
        }
    }

    @Override
    public boolean handleBack() {
        // When tryThrottle returns false, the base class handles back; when it returns true, the
        // result comes from the support guard instead. Back deep links also pass through here.
        if (!support.getThrottler().tryThrottle(ViewThrottler.DEFAULT_DELAY_MS, TimeUnit.MILLISECONDS, null))
            return super.handleBack();
        return support.tryAcquireGuard();
    }

    @Override
    public void onPause() {
        // Support handles the pause before the base class, and the camera is paused last.
        support.handlePause();
        super.onPause();
        getCameraPanelControl().pauseCamera();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics start after the base class starts and stop before it stops, so the two calls
        // mirror each other.
        support.startAnalytics();
    }

    @Override
    public void onStop() {
        support.stopAnalytics();
        super.onStop();
    }


    @Override
    public void onDestroy() {
        support.cleanup();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Must come first so that units built below read the new intent from getIntent().
        setIntent(intent);
        Intents.processIntent(intent);
        pendingIntentUnit = IntentUnit.createIntentUnit(this, intent);
        // The unit runs its new-intent action now and stays pending until the next onResume.
        pendingIntentUnit.actionOnNewIntent();
    }

    @Override
    public void handleRedirectIntent(Intent intent) {
        // A null intent is ignored; otherwise the RedirectUrl and SourceType extras are passed on.
        if (intent != null) {
            String redirectUrl = intent.getStringExtra("RedirectUrl");
            String aioSourceId = intent.getStringExtra("SourceType");

            openRedirectUrl(redirectUrl, aioSourceId);
        }
    }

    public final void openRedirectUrl(String url, String sourceId) {
        // A null or empty URL does nothing. Without a network, a network error is shown; otherwise
        // the window controller is enabled before the URL loads.
        if (!TextUtils.isEmpty(url)) {
            if (NetworkUtils.isNetworkAvailable()) {
                ((WindowController) support.getWindowController()).setEnabled(true);

                loadRedirectUrl(url, sourceId);
            }
            else
                showNetworkError(true);
        }
    }

    @Override
    public void initControllers() {
        super.initControllers();

        initCameraPanelControl();
    }

    /**
     * Static entry point that lets RedirectIntentUnit load a URL on an activity taken from its
     * weak reference.
     */
    public static void startRedirect(BrandWallActivity activity, String url, String sourceId) {
        activity.openRedirectUrl(url, sourceId);
    }

    @Nullable
    @Override
    public ActivityHost getData2() {
        // Exposes the support object as this activity's ActivityHost.
        return support;
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // After state is restored, a fresh camera-panel transition is run.
        getCameraPanelControl().newTransition().execute();
    }

}
