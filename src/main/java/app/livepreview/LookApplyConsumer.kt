/*
 * Starts the chain that downloads a look and applies it to the live preview whenever a look is
 * delivered. The download result feeds createApplyFuture, which decides whether backgrounds are
 * disabled and applies the look through the pipeline's filter control. The resulting feature is
 * submitted to the pipeline and the look's template is loaded. After that, EffectApplier applies
 * the color effect and LookApplyCallback handles the result on the main thread. The
 * disableBackground reference is written in the apply stage and read by the callback, so it relies
 * on the stages running in this order.
 */
package app.livepreview

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.PagingPanel
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct
import com.google.common.util.concurrent.ListenableFuture
import com.pf.common.concurrent.CallingThread
import com.pf.makeupcam.camera.ApplyEffectCtrl
import com.pf.ymk.model.YMKPrimitiveData
import com.pf.ymk.template.FunStickerTemplate
import io.reactivex.functions.Consumer
import app.editflow.Session
import kotlin.jvm.internal.Ref
import app.content.LookApplyHelper
import app.content.DeviceTierHelper
import app.futures.ChainedFuture
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper

class LookApplyConsumer(private val disableBackground: Ref.BooleanRef, private val fragment: LivePreviewWebViewFragment, private val utmSourceValue: String, private val item: IAPStruct.DownloadPreviewItem?, private val sessionRef: Ref.ObjectRef<Session?>) : Consumer<YMKPrimitiveData.LookData> {
    override fun accept(look: YMKPrimitiveData.LookData?) {
        // Each stage is built from the previous stage's result, and the final callback is
        // registered to run on the main thread.
        ChainedFuture.wrap(DownloadMakeupHelper.download(look)).transformAsync{ downloaded ->
            createApplyFuture(disableBackground, fragment, look, downloaded )
        }.transformAsync{ applied ->
            applyLookEffects(fragment, look, applied)
        }.transform(
            EffectApplier(look, fragment)).addCallbackOn(LookApplyCallback(fragment, utmSourceValue, item, sessionRef, look, disableBackground), CallingThread.MAIN)
    }

    companion object {
        fun createApplyFuture(disableBackground: Ref.BooleanRef, fragment: LivePreviewWebViewFragment, look: YMKPrimitiveData.LookData?, downloaded: YMKPrimitiveData.LookData?): ListenableFuture<ApplyEffectCtrl.EffectFeature> {
            // The background stays enabled only when the camera or, failing that, the device supports it.
            var disable = true
            // For example, a closed camera on a device tier with background support gives disable
            // = false, while an open camera without support gives true even if the device tier
            // supports it.
            if (fragment.livePreviewCameraCtrl.isCameraOpened()) {
                if (fragment.livePreviewCameraCtrl.supportsBackground()) {
                    disable = false
                }
            } else if (DeviceTierHelper.supportsBackground()) {
                disable = false
            }
            // Written into the shared reference so that LookApplyCallback can read the same
            // decision later.
            disableBackground.element = disable
            val config = LookApplyHelper.LookConfig.newBuilder().setCategory(fragment.livePreviewCameraCtrl.currentCategory?.internalName).build()
            // Runs on the pipeline's executor; the category name is null when no current category
            // is set.
            return PagingPanel.applyLook(fragment.livePreviewCameraCtrl.pipeline.filterCtrl, look, false, disableBackground.element, config, fragment.livePreviewCameraCtrl.pipeline.executor)
        }


        /**
         * Submits the feature to the pipeline and then loads the look's template, yielding the
         * original feature rather than the template so the next stage receives the feature.
         */
        fun applyLookEffects(fragment: LivePreviewWebViewFragment, look: YMKPrimitiveData.LookData?, effects: ApplyEffectCtrl.EffectFeature?) =
            ChainedFuture.wrap(
            fragment.livePreviewCameraCtrl.pipeline.submit(effects!!)).transformAsync{ submitted ->
                    loadLookFuture(fragment, look, submitted)
            }.transform{ template ->
                passThrough(effects, template)
            }

        fun loadLookFuture(fragment: LivePreviewWebViewFragment, look: YMKPrimitiveData.LookData?, effects: ApplyEffectCtrl.EffectFeature?): ListenableFuture<FunStickerTemplate> {
            // Looks up the template by the look's id through loadLookTemplateStatic.
            return loadLookTemplateStatic(fragment, look!!.id)

        }

        /**
         * The template is dropped here, and only the feature moves on.
         */
        fun passThrough(effects: ApplyEffectCtrl.EffectFeature?, template: FunStickerTemplate?) = effects
    }

}
