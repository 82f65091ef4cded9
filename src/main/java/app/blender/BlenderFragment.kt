/*
 * Shows a swipe tab bar for picking a blend mode and keeps it in step with the blendMode LiveData
 * of a PhotoStatusViewModel scoped to an owner fragment. Callers set the owner, the tab listener
 * and the starting mode before the activity is created. onActivityCreated then wires the tab bar,
 * selects the stored mode, pushes it into the view model and observes it, so later changes
 * reselect the tab. Tab changes go out through the external listener. Views are looked up through
 * a per-id cache that is emptied when the view is destroyed.
 */
package app.blender

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.ids.ViewIds
import app.base.BaseFragment
import app.photostatus.PhotoStatusViewModel
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import com.torletro.youperfect.widgetpool.common.SwipeTabBar
import java.lang.ref.WeakReference

class BlenderFragment : Fragment(), SwipeTabBar.OnTabChangeListener {
    private var blendMode: Int = 0
    /**
     * Held weakly, so the owner can be collected; if it is gone or was never set, the view-model
     * sync in onActivityCreated is skipped.
     */
    private var ownerRef: WeakReference<BaseFragment>? = null
    private var viewCache = mutableMapOf<Int, View>()
    /**
     * setTabChangeListener must be called before the first tab change reaches onTabChanged, or
     * reading this lateinit field throws.
     */
    private lateinit var blenderTabChangeListener: TabChangeListener

    interface TabChangeListener {
        fun onTabChanged(tabTag: View?, currentPosition: Int, tabData: Any?, isTransitionAnimated: Boolean)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.blender_swipe_bar, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (getCachedView(ViewIds.blenderSwipeTabBar) as SwipeTabBar).setOnTabChangeListener(this)
        (getCachedView(ViewIds.blenderSwipeTabBar) as SwipeTabBar).selectTab(blendMode, false, false, null)
        ownerRef?.get()?.let { owner ->
            ViewModelProvider(owner).get(PhotoStatusViewModel::class.java).let {
                // The value is set before observing, so the observer receives it as soon as it
                // becomes active and selects the same tab again.
                it.blendMode.setValue(blendMode)
                // Bound to this fragment's view lifecycle.
                it.blendMode.observe(viewLifecycleOwner) {
                    onBlendModeChanged(it)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private fun onBlendModeChanged(blendModeChange: Int) {
        this.blendMode = blendModeChange
        (getCachedView(ViewIds.blenderSwipeTabBar) as SwipeTabBar?)?.selectTab(blendMode, false, false, null)
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    fun getCachedView(id: Int): View? {
        // The non-local return skips getOrPut's insert when there is no view or no match, so null
        // is never cached and a later call looks again.
        return viewCache.getOrPut(id) { view?.findViewById(id) ?: return null }
    }

    override fun onTabChanged(tabTag: View?, currentPosition: Int, tabData: Any?, isTransitionAnimated: Boolean) {
        blenderTabChangeListener.onTabChanged(tabTag, currentPosition, tabData, isTransitionAnimated)
    }

    fun setTabChangeListener(blenderTabChangeListener: TabChangeListener) {
        this.blenderTabChangeListener = blenderTabChangeListener
    }

    fun setOwner(owner: BaseFragment) {
        this.ownerRef = WeakReference(owner)
    }

    fun setBlendMode(blendMode: Int) {
        this.blendMode = blendMode
    }
}
