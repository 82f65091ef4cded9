/*
 * Zoomed photo page for the aging picker that supplies its own layout and reports the current
 * photo id to the host activity when done is clicked. The views map is emptied each time the view
 * is destroyed.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker.photozoompage

import android.view.View
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.AgingPickerActivity

class AgingPhotoZoomFragment : PhotoZoomFragment() {
    val views = mutableMapOf<Int, View>()

    override fun getLayoutResId(): Int {
        return R.layout.fragment_aging_photo_zoom
    }

    override fun getMakeupClickListener(): View.OnClickListener {
        return View.OnClickListener { v -> onDoneClicked(v) }
    }

    fun clearViews() {
        views.clear()
    }

    /**
     * The host activity must be an AgingPickerActivity. The clicked view argument is ignored.
     */
    fun onDoneClicked(view: View?) {
        (activity as AgingPickerActivity).onPhotoPicked(currentId)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
