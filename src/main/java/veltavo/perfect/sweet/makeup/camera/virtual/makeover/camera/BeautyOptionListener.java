/*
 * Turns changes from the camera's more-options dialog into camera state updates. Eye-enlarge and
 * face-reshape levels become effect tasks submitted through the camera's effect applier, skin
 * smoothing goes straight to the skin beautifier, and timer changes update the timer settings and
 * view. Every submitted task's future gets the one shared EffectApplyCallback, whose success path
 * comes back through notifyEffectApplied.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera;

import app.makeup.background.OffIntensity;
import app.futures.FutureCallbacks;

import com.google.common.util.concurrent.FutureCallback;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.BeautyMode;

public class BeautyOptionListener implements CameraMoreOptionDialog.OptionChangeListener {
    public final CameraCtrl cameraCtrl;
    public final FutureCallback<ApplyEffectCtrl.EffectFeature> successCallback;

    public BeautyOptionListener(CameraCtrl cameraCtrl) {
        this.cameraCtrl = cameraCtrl;
        // A single callback instance is built here and reused for every effect this listener
        // applies.
        this.successCallback = new EffectApplyCallback(this);
    }

    // Nothing further is done once an effect has been applied.
    public final void onEffectApplied() {
    }

    public static void notifyEffectApplied(BeautyOptionListener listener) {
        listener.onEffectApplied();
    }

    @Override
    public void onEyeEnlargeChanged(int level) {
        OffIntensity.OffIntensityDefault offIntensity = new OffIntensity.OffIntensityDefault();
        offIntensity.setIntensity(level);
        applyEffect(BeautyMode.EYE_SIZE, offIntensity);
    }

    @Override
    public void onTimerStatusChanged(CameraMoreOptionDialog.TimerStatus timerStatus, boolean isAnimated) {
        // Seconds are stored only when the change is animated; otherwise the earlier seconds stay,
        // though the enabled flag below is still recomputed.
        if (isAnimated) {
            CameraCtrl.setTimerSeconds(this.cameraCtrl, timerStatus.seconds);
        }
        // The timer counts as enabled for every status except OFF.
        CameraCtrl.setTimerEnabled(this.cameraCtrl, timerStatus != CameraMoreOptionDialog.TimerStatus.OFF);
        // The view is refreshed after both timer fields are set, so it shows the new state.
        CameraCtrl.getTimerView(this.cameraCtrl).update(CameraCtrl.getTimerState(this.cameraCtrl));
    }

    @Override
    public void onSkinSmoothChanged(int level) {
        this.cameraCtrl.getEffectHolder().getSkinBeautifier().setSmoothLevel(level);
        // Smoothing is enabled only for positive levels, so level 0 stores the level and switches
        // smoothing off.
        this.cameraCtrl.getEffectHolder().getSkinBeautifier().setSmoothEnabled(level > 0);
    }

    @Override
    public void onFaceReshapeChanged(int level) {
        OffIntensity.OffIntensityDefault offIntensity = new OffIntensity.OffIntensityDefault();
        offIntensity.setIntensity(level);
        applyEffect(BeautyMode.FACE_RESHAPE, offIntensity);
    }

    /**
     * Builds a configuration for the given mode with the same payload on every target, submits it
     * to the camera's effect applier, and hands the returned future and successCallback to
     * FutureCallbacks.addCallback.
     */
    public final void applyEffect(BeautyMode mode, OffIntensity effect) {
        ApplyEffectCtrl.EffectFeature task = this.cameraCtrl.getEffectHolder().getApplyEffectCtrl().newConfiguration(mode)
                .setPayloadForAll(effect).build();
        FutureCallbacks.addCallback(CameraCtrl.getEffectApplier(cameraCtrl).apply(task), successCallback);
    }

}
