/*
 * Leave-app confirmation dialog that hosts an ad and logs popup events through YMKAdPopupEvent.
 * The constructor builds an AdController from the leave-app ad params. onCreate resets the event
 * counters, creates a main-looper handler, wires the leave and cancel buttons, and waits for the
 * first layout pass. That pass queues message 300 to attach and show the ad, then 301 to log SHOW
 * and start timing. onStart creates a BaseAnimatedDialog helper and onStop releases it; onStop
 * also tears down the ad and drops any queued messages.
 */
package ad.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKAdPopupEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdConfig;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdController;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdEventListener;

import com.pf.common.utility.Log;
import com.lanroRel.PFADInitParam;

import app.cpu.BaseAnimatedDialog;

/**
 * Include Ad Logic.
 */
public class LeaveAdPresentDialog extends BaseDialog implements View.OnClickListener, AdEventListener {

    public final View.OnClickListener leaveClickListener = this::onLeaveClick;

    public BaseAnimatedDialog backKeyHelper;
    public Handler handler;
    public View adContainerPanel;
    public ViewGroup adContainer;
    public AdController adController;
    /**
     * Set by the first ad click and never cleared in this class; it keeps CLICK logged only once
     * and suppresses the CANCEL event afterwards.
     */
    public boolean clicked;

    public LeaveAdPresentDialog(Activity activity) {
        super(activity, R.layout.dialog_leave_ad_present);
        // initAd sets FADE_IN and the next line replaces it, so the controller ends up with NONE.
        initAd(AdConfig.createLeaveAppAdParams());
        this.setAnimationType(AdController.AnimationType.NONE);
    }

    /**
     * Leave button handler: adds the elapsed time, logs END synchronously, then finishes the host
     * activity.
     */
    private void onLeaveClick(View view) {
        YMKAdPopupEvent.accumulateTime();
        new YMKAdPopupEvent(YMKAdPopupEvent.Operation.END).logSync();
        getActivity2().finish();
    }

    /**
     * Does nothing until initAd has created the controller.
     */
    public final void setAnimationType(AdController.AnimationType type) {
        if (this.adController != null) {
            this.adController.setAnimationType(type);
        }
    }

    @Override
    public void onAdImpression() {

    }

    @Override
    public void onAdClick(int ad) {
        // Only the first click adds the running time to the total, restarts timing and logs CLICK.
        if (!clicked) {
            YMKAdPopupEvent.accumulateTime();
            YMKAdPopupEvent.startTiming();
            new YMKAdPopupEvent(YMKAdPopupEvent.Operation.CLICK).logSync();
        }
        clicked = true;
    }

    /**
     * Destroys the ad utilities for the host activity and releases the controller's views; called
     * from onStop.
     */
    public void pauseAd() {
        this.adController.destroyAdUtils(this.getActivity2());
        this.adController.releaseViews();
    }

    @Override
    public void onRejectLoad(int ad) {

    }

    @Override
    public void onAdLoaded(int ad) {

    }

    @Override
    public void onAdLoadFailed(int ad) {
    }

    @Override
    public void onAdExpired(int ad) {
    }

    @Override
    public void onAdShow(int ad) {
        // Marks that an ad appeared and starts its timer; onCreate resets the flag to false.
        YMKAdPopupEvent.setHasAd(true);
        YMKAdPopupEvent.startAdTimer();
    }

    public final void initViews() {
        YMKAdPopupEvent.setIsI2w(false);
        adContainer = (ViewGroup) findViewById(R.id.ad_container);
        adContainerPanel = findViewById(R.id.ad_container_panel);
        // One-shot listener: it unregisters itself on the first layout pass, so the ad messages
        // are queued only once, after the content has been laid out.
        getContentView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getContentView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                sendMessages(300, 301);
            }
        });
    }

    @Override
    public void onServerCallback() {
        // Loads the primary ad when the server callback arrives.
        this.adController.loadPrimaryAd();
    }

    public final void initAd(PFADInitParam param) {
        this.adController = new AdController();
        Log.debug("LeaveAdPresentDialog", "init back key ad");
        this.adController.initAdUtils(this.getActivity2(), this, param, false);
        this.adController.setAdListener(this);
        setAnimationType(AdController.AnimationType.FADE_IN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Counters are reset before the handler and views are set up, so the SHOW logged from
        // message 301 starts from clean totals.
        YMKAdPopupEvent.setHasAd(false);
        YMKAdPopupEvent.resetTimes();
        // The handler must exist before initViews, because the layout listener registered there
        // posts messages through it.
        initHandler();
        setupButtons();
        initViews();
        this.setCancelable(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        initBackKeyHelper();
    }

    @Override
    public void onStop() {
        releaseBackKeyHelper();
        super.onStop();
        this.pauseAd();
        // Drops ad messages that are still queued, so they cannot run after the ad views have been
        // released.
        handler.removeMessages(300);
        handler.removeMessages(301);
        handler.removeCallbacks(getActivity2().getMainLooper().getThread());
    }

    public final void setupButtons() {
        findViewById(R.id.ad_container_leave_activity).setOnClickListener(leaveClickListener);
        findViewById(R.id.ad_container_cancel_leave_activity).setOnClickListener(this);
        // Each ad view is changed only when its field is already non-null.
        if (null != adContainer) {
            adContainer.setBackgroundResource(R.drawable.bg_ad_egg_dialog_with_bottom_panel);
        }
        if (null != adContainerPanel) {
            adContainerPanel.setVisibility(View.VISIBLE);
        }
        if (null != adContainer) {
            adContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empty override: Back neither cancels nor dismisses the dialog, unlike Dialog's default
     * behaviour.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Always adds the elapsed time, but changes the window animation only while the dialog is
     * showing; called from the helper's onPause.
     */
    public final void disableWindowAnimation() {
        YMKAdPopupEvent.accumulateTime();
        if (!isShowing()) {
            return;
        }
        if (getWindow() != null)
            getWindow().setWindowAnimations(R.style.WindowNoAnimation);
    }

    /**
     * While the dialog is showing, restarts timing, calls stopAdPlayback and sets a fast fade-out
     * window animation for the next time the window hides. It does not call dismiss itself. Called
     * from the helper's onResume.
     */
    public final void fadeOutAndDismiss() {
        if (!isShowing()) {
            return;
        }
        YMKAdPopupEvent.startTiming();
        stopAdPlayback();
        if (getWindow() != null)
            getWindow().setWindowAnimations(R.style.WindowFadeOutAnimationFast);
    }

    @Override
    public void onClick(View v) {
        cancelWithEvent();
    }

    /**
     * Cancels first, then adds the elapsed time. CANCEL is logged only if no ad was clicked,
     * because a click has already produced its own event.
     */
    public final void cancelWithEvent() {
        cancel();
        YMKAdPopupEvent.accumulateTime();
        if (!clicked) {
            new YMKAdPopupEvent(YMKAdPopupEvent.Operation.CANCEL).logSync();
        }
    }

    /**
     * Forwards to adController.onResumed only while the dialog is showing.
     */
    public final void stopAdPlayback() {
        if (!isShowing()) {
            return;
        }
        this.adController.onResumed();
    }

    /**
     * Sends one empty message per code, in argument order. Because all messages go through one
     * looper, 300 is handled before 301.
     */
    public final void sendMessages(int... what) {
        Message message;
        for (int i : what) {
            message = handler.obtainMessage();
            message.what = i;
            handler.sendMessage(message);
        }
    }

    public final void initHandler() {
        handler = new Handler(getActivity2().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 300 binds the container and panel to the controller and shows the ad; 301 logs
                // SHOW, starts timing and calls stopAdPlayback.
                switch (msg.what) {
                    case 300:
                        adController.setAdContainerWithView(adContainer, adContainerPanel, R.id.ad_container_panel);
                        adController.showAdView(LeaveAdPresentDialog.this);
                        break;
                    case 301:
                        new YMKAdPopupEvent(YMKAdPopupEvent.Operation.SHOW).logSync();
                        YMKAdPopupEvent.startTiming();
                        stopAdPlayback();
                        break;
                }
            }
        };
    }

    public final void initBackKeyHelper() {
        // A new helper is made on each onStart and released in onStop; its pause and resume hooks
        // call disableWindowAnimation and fadeOutAndDismiss.
        backKeyHelper = new BaseAnimatedDialog(getActivity2()) {
            @Override
            public void onPause() {
                LeaveAdPresentDialog.this.disableWindowAnimation();
            }

            @Override
            public void onResume() {
                LeaveAdPresentDialog.this.fadeOutAndDismiss();
            }
        };
    }

    public final void releaseBackKeyHelper() {
        backKeyHelper.release();
    }
}
