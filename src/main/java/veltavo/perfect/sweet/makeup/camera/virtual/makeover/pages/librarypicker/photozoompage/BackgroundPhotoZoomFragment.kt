/*
 * Zoomed photo page for picking a background image. Bucket changes are ignored, and clicking done
 * returns the current photo id to the calling activity as its result and then closes it.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker.photozoompage

import android.content.Intent
import android.view.View

class BackgroundPhotoZoomFragment : PhotoZoomFragment() {
    val views = mutableMapOf<Int, View>()

    override fun setCurrentBucket(bucketId: Long) {
        // Do nothing
    }

    override fun getMakeupClickListener(): View.OnClickListener {
        return View.OnClickListener { v -> onDoneClicked(v) }
    }

    fun clearViews() {
        views.clear()
    }

    fun onDoneClicked(view: View?) {
        val intent = Intent()
        intent.putExtra("CUSTOM_IMAGE_ID", currentId)
        // The caller reads the id from the CUSTOM_IMAGE_ID extra under this result code. If the
        // fragment is detached, both calls are skipped.
        activity?.setResult(543, intent)
        activity?.finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
