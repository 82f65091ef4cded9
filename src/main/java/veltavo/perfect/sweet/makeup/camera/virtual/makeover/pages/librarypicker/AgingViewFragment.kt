/*
 * Library picker page limited to photo queries, with its own layout and a view cache that is
 * emptied when the view is destroyed.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker

import android.view.View
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LibraryPickerActivity

class AgingViewFragment : LibraryViewFragment() {

    @JvmField
    val cachedViews: MutableMap<Int, View> = LinkedHashMap()

    override fun initQueryType() {
        queryType = LibraryPickerActivity.QueryType.PHOTO
    }

    fun clearViewCache() {
        cachedViews.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the base teardown so the map holds no View references once the view hierarchy
        // is gone.
        clearViewCache()
    }

    override fun getLayoutId(): Int =
        R.layout.aging_fragment_library_view
}
