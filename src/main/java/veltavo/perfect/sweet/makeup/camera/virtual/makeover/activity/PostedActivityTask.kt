/*
 * Video-consultation module-install callback. After the base success handling, it opens the
 * one-to-one flow on the fragment, using the action URI of the tile listener it was created with.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import androidx.fragment.app.FragmentActivity
import app.appinfo.PfCommons
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.VideoConsultationComponents

class PostedActivityTask(
    private val fragment: LauncherFragment2,
    private val tileClickListener: LauncherFragment2.TileClickListener,
    activity: FragmentActivity
) : VideoConsultationComponents.ModuleInstallCallback(activity) {

    override fun onSucceed() {
        super.onSucceed()
        // The fragment call is sent to the UI thread, so it runs there whichever thread delivers
        // onSucceed.
        PfCommons.runOnUiThread { refreshAfterAd(fragment, tileClickListener) }
    }

    companion object {
        private fun refreshAfterAd(
            fragment: LauncherFragment2,
            tileClickListener: LauncherFragment2.TileClickListener
        ) {
            fragment.onOneToOneClick(tileClickListener.actionUri)

        }
    }

}
