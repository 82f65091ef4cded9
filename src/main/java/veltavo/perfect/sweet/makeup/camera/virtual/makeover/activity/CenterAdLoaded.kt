/*
 * Puts the ad view rendered by the ad controller into the launcher fragment's template container
 * and shows or hides the banner image to match. Each call to show reads fragment.binding again. It
 * then either hides an empty container or replaces the container's children with the new view, and
 * the container becomes visible on a later UI-thread pass.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.view.View
import android.widget.RelativeLayout
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdController2
import com.pf.common.android.PackageUtils
import com.lanroRel.PFAdViewResult

class CenterAdLoaded(
    private val fragment: LauncherFragment2,
    private val adController: AdController2
) {
    fun show() {
        val binding = fragment.binding
        val layout = binding.templateContainer
        val result = adController.renderAdView(layout, null)
        // With no rendered view, the container and banner are hidden only if the container holds
        // no earlier ad. An expired ad leads to another tryShowAd attempt.
        if (result.view == null) {
            if (layout.childCount <= 0) {
                layout.visibility = View.GONE

                val binding = fragment.binding
                binding.bannerImage.visibility = View.GONE
            }

            if (PFAdViewResult.ViewError.AD_EXPIRED == result.error)
                adController.tryShowAd()
        } else {
            layout.removeAllViews()
            layout.addView(result.view)
            // Visibility is changed through post, so it is applied after the current UI message,
            // once the new child has been added.
            layout.post { showLayout(layout) }

            if (!PackageUtils.isAltStoreBuild()) {
                val binding = fragment.binding
                binding.bannerImage.visibility = View.VISIBLE
            }
        }
    }

    @JvmName("showLayout")
    private fun showLayout(layout: RelativeLayout) {
        layout.visibility = View.VISIBLE
    }
}
