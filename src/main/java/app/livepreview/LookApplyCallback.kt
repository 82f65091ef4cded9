/*
 * Handles the outcome of applying a look to the live preview. On success with a feature, it
 * records the applied look and UTM source on the camera control and reports the preview as
 * applied. On failure, it logs the error and reports the preview as not applied. Both paths close
 * whatever session the shared reference holds. Success then builds makeup settings from the look
 * on a background scheduler and sets the camera's background options on the main thread.
 */
package app.livepreview

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings
import com.google.common.util.concurrent.FutureCallback
import com.pf.common.utility.Log
import com.pf.makeupcam.camera.ApplyEffectCtrl
import com.pf.ymk.model.YMKPrimitiveData
import app.editflow.Session
import kotlin.jvm.internal.Ref
import io.reactivex.Single
import executor.AppSchedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import rx.ErrorConsumers

class LookApplyCallback(private val fragment: LivePreviewWebViewFragment, private val utmSourceValue: String, private val item: IAPStruct.DownloadPreviewItem?, private val sessionRef: Ref.ObjectRef<Session?>, private val look: YMKPrimitiveData.LookData?, private val disableBackground: Ref.BooleanRef) : FutureCallback<ApplyEffectCtrl.EffectFeature> {
    override fun onSuccess(result: ApplyEffectCtrl.EffectFeature?) {
        // A null result skips the recording and reporting, but the session is still closed and the
        // background options are still updated.
        if (result != null) {
            fragment.livePreviewCameraCtrl.setCurrentLook(PanelDataCenter.getLookByGuid(result.lookGuid))
            fragment.livePreviewCameraCtrl.setUtmSource(utmSourceValue)
            item?.let { IAPWebStoreHelper.onPreviewApplied(it, true) }
        }
        sessionRef.element?.close()
        // disableBackground was set earlier in the chain by createApplyFuture through the same
        // shared reference, so its value here reflects that decision.
        getBaseSupport(fragment).addDisposable(Single.fromCallable { toEditData(look) }.subscribeOn(AppSchedulers.background).observeOn(AndroidSchedulers.mainThread()).subscribe({ settings -> updateBackgroundOptions(fragment, disableBackground, settings) }, ErrorConsumers.errorLogger))
    }

    override fun onFailure(t: Throwable) {
        Log.errorThrowable("LivePreviewWebViewFragment", "apply look failed", t)
        item?.let { IAPWebStoreHelper.onPreviewApplied(it, false) }
        sessionRef.element?.close()
    }

    companion object {
        fun toEditData(look: YMKPrimitiveData.LookData?): MakeupLookSettings = MakeupLookSettings.fromLook(look, MakeupLookSettings())

        fun updateBackgroundOptions(fragment: LivePreviewWebViewFragment, disableBackground: Ref.BooleanRef, editData: MakeupLookSettings) {
            // The first flag tells whether the look has a background, and the second is the
            // negated disable flag. For example, a look with a background and disable false gives
            // (true, true).
            fragment.livePreviewCameraCtrl.setBackgroundOptions(editData.background != null, !disableBackground.element)
        }
    }

}
