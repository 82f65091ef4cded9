/*
 * Web preview fragment that the removal panel embeds for its try-before-buy flow. It reports back
 * through the panel given to setRemovalPanel, hiding the premium button once a purchase is seen
 * and closing the try-before-buy layout on reset. setRemovalPanel must run before any override, or
 * the lateinit access throws.
 */
package app.removal

import android.text.TextUtils
import app.livepreview.LivePreviewWebViewFragment2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo

/**
 * Try before buying removal path
 */
internal class TryBeforeBuyFragment : LivePreviewWebViewFragment2() {

  private lateinit var removalPanel: RemovalPanelFragment

  override fun reapplyPreview() {
    if (IAPInfo.getInstance().checkPurchaseState()) {
      removalPanel.hidePremiumButton()
    }
  }

  override fun resetPreviewState() {
    // getAndSet(null) takes the pending action out, so it runs at most once.
    removalPanel.hideTryBeforeBuyLayout(getPendingRunnable().getAndSet(null))
    updatePreviewInfo(getPreviewInfo())
  }

  fun setRemovalPanel(removalPanel: RemovalPanelFragment) {
    this.removalPanel = removalPanel
  }

  override val isLivePreviewReady: Boolean get() {
    // Ready only when purchased, the preview type is non-empty and the panel's try-before-buy
    // layout is visible.
    return IAPInfo.getInstance().checkPurchaseState() &&
        !TextUtils.isEmpty(getPreviewInfo()?.type) && removalPanel.isTryBeforeBuyVisible()
  }

  override fun applyItemToCamera(itemId: String) {
  }

  override fun resetCameraPreview() {
    resetPreviewState()
  }
}
