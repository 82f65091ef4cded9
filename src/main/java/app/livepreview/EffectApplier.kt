/*
 * Applies the first color effect of a look to the live preview camera as one step of a future
 * chain, and hands its input feature on unchanged. It scans the look's effects and loads the
 * setting of the first COLOR_EFFECT unit. Depending on the template format, it either applies that
 * setting directly or builds a pack task whose subscription is kept in the fragment's disposables.
 * When nothing is applied, it calls applyEffect with a null effect instead.
 */
package app.livepreview

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.EffectsPanel
import com.google.common.base.Function
import com.pf.makeupcam.camera.ApplyEffectCtrl
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKPrimitiveData
import io.reactivex.internal.functions.Functions
import rx.ErrorConsumers

class EffectApplier(private val lookData: YMKPrimitiveData.LookData?, private val fragment: LivePreviewWebViewFragment) : Function<ApplyEffectCtrl.EffectFeature?, ApplyEffectCtrl.EffectFeature?> {
    override fun apply(input: ApplyEffectCtrl.EffectFeature?) : ApplyEffectCtrl.EffectFeature? {
        // Only the first color effect of the look is considered.
        for (overlayUnit in lookData?.effects!!) {
            if (overlayUnit.beautyMode == BeautyMode.COLOR_EFFECT) {
                val effectInfo = EffectsPanel.loadEffectSetting(overlayUnit)
                if (effectInfo != null) {
                    // Format 1 is applied at once, and format 2 goes through an asynchronous pack
                    // task; any other format falls to the break below.
                    when (effectInfo.item.templateFormat) {
                        1 -> {
                            EffectsPanel.applyEffect(effectInfo, fragment.livePreviewCameraCtrl, true)
                            return input
                        }
                        2 -> {
                            val disposables = fragment.getDisposables()
                            val effectPackInfo = effectInfo.pack
                            val itemInfo = effectInfo.item
                            val cameraCtrlStatic = fragment.livePreviewCameraCtrl
                            val effectAlpha = effectInfo.intensity
                            // An intensity of 0 is sent as 100, while any other value passes as
                            // is, so 0 becomes 100 and 40 stays 40.
                            val applyTask = EffectsPanel.buildPackTask(effectPackInfo, itemInfo, cameraCtrlStatic, true, if (effectAlpha == 0) 100 else effectAlpha)
                            val onComplete = Functions.EMPTY_ACTION

                            // The function does not wait for the task; errors from the task go to
                            // the error logger, and disposing the fragment's disposables ends the
                            // subscription.
                            disposables.add(applyTask.subscribe(onComplete, ErrorConsumers.errorLogger))
                            return input
                        }
                        else -> Unit
                    }
                }
                // Only the first color effect is tried, so a missing setting or an unhandled
                // format stops the scan here.
                break
            }

        }
        // Reached when the look has no color effect, its setting failed to load, or its format was
        // neither 1 nor 2.
        EffectsPanel.applyEffect(null, fragment.livePreviewCameraCtrl, false)
        return input
    }
}
