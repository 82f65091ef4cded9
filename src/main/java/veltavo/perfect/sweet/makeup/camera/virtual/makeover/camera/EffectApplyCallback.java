/*
 * Receives the outcome of an effect-apply future for one BeautyOptionListener: success is passed
 * back through notifyEffectApplied, and failure does nothing.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera;

import com.google.common.util.concurrent.FutureCallback;
import com.pf.makeupcam.camera.ApplyEffectCtrl;

public class EffectApplyCallback implements FutureCallback<ApplyEffectCtrl.EffectFeature> {
    public final BeautyOptionListener listener;

    public EffectApplyCallback(BeautyOptionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(ApplyEffectCtrl.EffectFeature result) {
        BeautyOptionListener.notifyEffectApplied(this.listener);
    }

    @Override
    public void onFailure(Throwable t) {
    }
}
