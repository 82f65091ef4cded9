/*
 * Adapter for the look list on the edit screen. Given a look id, it fetches the matching look,
 * downloads its effects and builds a setting at default intensity, then hands it to the Stylist to
 * apply. The fetch runs as an Rx Single on an I/O thread, followed by a chain of futures. Before
 * applying, the chain rechecks the adapter's current selection, so a look the user has tapped away
 * from is cancelled. A successful apply stores the look id through AiBaUtils and notifies the
 * hosting EditViewActivity.
 */
package app.ai.panel

import android.app.Activity
import app.content.AiBaUtils
import app.content.LookApplyHelper
import rx.ErrorConsumers
import app.futures.ChainedFuture
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.AiBaTryLookAdapter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.pf.common.utility.Log

/**
 * <code>AiBaTryLookEditAdapter</code>
 */
class AiBaTryLookEditAdapter(
    activity: Activity,
    items: List<AiBaTryLookAdapter.LookItem>)
    : AiBaTryLookAdapter(activity, items)
{
    companion object {
        private const val TAG = "AiBaTryLookEditAdapter"
    }

    fun applyLook(activity: Activity, lookId: String) {
        // The incoming id is mapped to the id used to fetch the stored look. The unmapped lookId
        // is still the one compared against the selection and saved on success.
        val downloadedLookId = AiBaUtils.getLookIdForResponse(lookId)
        Log.debug(TAG, "apply look with downloadedLookId: $downloadedLookId")

        // Activities of any other type get no look applied.
        if (activity is BaseFragmentActivity) {
            // The session is closed in doFinally, so it ends whether the fetch succeeds, fails or
            // is disposed.
            val session = activity.createEmptyAction()
            activity.addDisposable(
            Single.fromObservable(PanelDataCenter.getLookAsync(downloadedLookId))
                .subscribeOn(Schedulers.io())
                .doFinally(session::close)
                .subscribe({
                    ChainedFuture.wrap(DownloadMakeupHelper.downloadEffects(it))
                        .transformAsync { LookApplyHelper.prepareOriginalLookSettingAsync(it?.id) }
                        .transformAsync {
                            // If the current look has been changed,
                            // cancel the apply action.
                            val currentItem = selectedItem as AiBaTryLookAdapter.LookItem
                            // When the selection has moved to another look, the cancelled future
                            // below reaches onFailure as a cancellation and is logged instead of
                            // applied.
                            if (currentItem.lookId == lookId) {
                                LookApplyHelper.generateNewSetting(
                                    it, LookApplyHelper.getDefaultIntensity(
                                        LookApplyHelper.LookConfig.createDefault()))
                                        .run {
                                            val style = Stylist.LookStyle.Builder(
                                                this,
                                                BeautifierTaskInfo.builder()
                                                    .withDefaults()
                                                    .setLookId(lookId)
                                                    .setApplyMode()
                                                    .build()
                                            ).build()
                                            Stylist.getInstance().applyLook(style)
                                        }
                            }
                            else {
                                Futures.immediateCancelledFuture<BeautifierTaskInfo>()
                            }
                        }
                        .addCallback(object: FutureCallback<BeautifierTaskInfo> {
                            override fun onSuccess(info: BeautifierTaskInfo?) {
                                // A null result leaves both the stored look id and the activity
                                // unchanged.
                                if (info != null) {
                                    AiBaUtils.setLookId(lookId)
                                    editActivity.onLookApplied(info)
                                }
                            }

                            override fun onFailure(t: Throwable) {
                                Log.errorThrowable(TAG, "apply look failed", t)
                            }
                        })
                }, ErrorConsumers.errorLogger)
            )
        }
    }

    /**
     * Casts on every access and throws ClassCastException if the adapter's activity is not an
     * EditViewActivity.
     */
    val editActivity: EditViewActivity
        get() = activity as EditViewActivity
}
