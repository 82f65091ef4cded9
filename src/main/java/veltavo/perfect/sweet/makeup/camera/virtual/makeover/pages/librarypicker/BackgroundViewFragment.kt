/*
 * Photo-only library picker page that opens on the album list whatever the reload flag says, and
 * steps back one level at a time. Back from a zoomed photo sends an album event and returns to the
 * photo grid at the selected position. Back from the grid pauses it, queues a switch to the album
 * list and re-enables pop-back. Back from any other view finishes the activity, and the view cache
 * is cleared on view destruction.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker

import android.view.View
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LibraryPickerActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLivePhotoEvent
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import app.util.HangupListeners

class BackgroundViewFragment : LibraryViewFragment() {

    @JvmField
    val cachedViews: MutableMap<Int, View> = LinkedHashMap()

    override fun onBackPressed() {
        val activity = activity as LibraryPickerActivity?

        if (!HangupListeners.isActivityAlive(activity)) {
            return
        }

        if (status.viewType === LibraryViewFragment.ViewType.PHOTO_ZOOM_VIEW) {
            YMKLivePhotoEvent(YMKLivePhotoEvent.Operation.Album).send()
            showPhotoView(StatusManager.getDefault().activeSessionId, photoView.selectedItemPosition, true)
        } else if (status.viewType === LibraryViewFragment.ViewType.PHOTO_VIEW) {
            // Pauses the grid first, so the album switch posted next runs on a paused view.
            photoView.onPause()
            // Return to the album list once the photo view has been reset
            photoView.post { showAlbumView(true) }
            activity!!.setPopBackEnabled(true)
        } else {
            activity!!.finish()
        }
    }

    /**
     * Left empty so album id updates from the base class have no effect on this page.
     */
    override fun setGlobalAlbumId(albumId: Long) {}

    override fun initQueryType() {
        queryType = LibraryPickerActivity.QueryType.PHOTO
    }

    override fun show(mustReload: Boolean) {
        showAlbumView(false)
    }

    fun clearViewCache() {
        cachedViews.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun getLayoutId(): Int
        = R.layout.background_fragment_library_view
}
