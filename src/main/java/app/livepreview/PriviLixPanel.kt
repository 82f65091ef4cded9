/*
 * Drives live preview through an attached PriviLixFragment. A camera reset becomes a state reset,
 * which hides the try-before-buy layout and refreshes preview info. Reapplying only notifies the
 * fragment's current page when the camera is available.
 */
package app.livepreview

import android.text.TextUtils
import android.view.View
import app.ids.PriviLixFragment
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo

class PriviLixPanel : LivePreviewWebViewFragment2() {
    /**
     * Must be set through setPriviLixFragment before any preview method runs, or access throws.
     */
    private lateinit var priviLixFragment: PriviLixFragment
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun applyItemToCamera(itemId: String) {
        // do nothing
    }

    override fun resetCameraPreview() {
        resetPreviewState()
    }

    override fun reapplyPreview() {
        if (IAPInfo.getInstance().isCameraAvailable) {
            priviLixFragment.notifyCurrentPage()
        }
    }

    override fun resetPreviewState() {
        // Taking the pending runnable with getAndSet(null) clears it, so each runnable reaches
        // hideTryBeforeBuyLayout at most once.
        priviLixFragment.hideTryBeforeBuyLayout(pendingRunnable.getAndSet(null))
        updatePreviewInfo(previewInfo)
    }

    fun setPriviLixFragment(priviLixFragment: PriviLixFragment) {
        this.priviLixFragment = priviLixFragment
    }

    override val isLivePreviewReady: Boolean get() {
        // Ready only when all three checks hold, so any failing check blocks the preview.
        return IAPInfo.getInstance().isCameraAvailable && !TextUtils.isEmpty(previewInfo.type) && priviLixFragment.isTryBeforeBuyVisible()
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
