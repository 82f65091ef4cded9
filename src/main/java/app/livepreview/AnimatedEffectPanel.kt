/*
 * Serves the animated-effect preview by leaving the camera apply, reset and reapply hooks empty,
 * so only a state reset acts: it hides the attached AnimatedEffectFragment's try-before-buy view
 * and refreshes preview info. setAnimatedEffectFragment must run before resetPreviewState or
 * isLivePreviewReady, or the lateinit access throws.
 */
package app.livepreview

import android.text.TextUtils
import android.view.View
import app.ids.AnimatedEffectFragment
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo

class AnimatedEffectPanel : LivePreviewWebViewFragment2() {
    private lateinit var animatedEffectFragment: AnimatedEffectFragment
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun applyItemToCamera(itemId: String) {
        // do nothing
    }

    override fun resetCameraPreview() {
        // do nothing
    }

    override fun resetPreviewState() {
        // getAndSet(null) hands over the pending runnable and clears it in one step, so a second
        // reset cannot pass the same runnable again.
        animatedEffectFragment.hideTryBeforeBuy(pendingRunnable.getAndSet(null))
        updatePreviewInfo(previewInfo)
    }

    override fun reapplyPreview() {
        // do nothing
    }

    override val isLivePreviewReady: Boolean get() {
        return IAPInfo.getInstance().isCameraAvailable && !TextUtils.isEmpty(previewInfo.type) && animatedEffectFragment.isTryBeforeBuyVisible
    }

    fun setAnimatedEffectFragment(inputAnimatedEffectFragment: AnimatedEffectFragment) {
        animatedEffectFragment = inputAnimatedEffectFragment
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
