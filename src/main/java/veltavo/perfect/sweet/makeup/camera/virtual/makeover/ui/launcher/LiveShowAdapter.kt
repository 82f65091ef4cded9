/*
 * Shows launcher live-show items in a RecyclerView and hosts a banner video fragment in each
 * item's container. Binding sets the item, a click presenter and a fresh container id. Attaching
 * to the window builds a child fragment through BannerFragmentFactory and adds it with the host
 * fragment's child fragment manager; detaching removes it. Each fragment transaction runs only
 * while the host fragment is resumed.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.live.banner.BannerFragmentFactory
import com.pf.common.utility.Log
import app.ui.binding.LiveShowBinding
import app.launcher2.LauncherLiveShowItem
import app.content.ClickHandler
import ycl.daltarex.model.Live
import app.daltarex.pages.live.fragment.PromotionLiveBannerFragment

class LiveShowAdapter(
    private val clickListener: ClickHandler<LauncherLiveShowItem>,
    fragment: Fragment
) : ListAdapter<LauncherLiveShowItem, LiveShowAdapter.LiveShowViewHolder>(LauncherLiveShowItem.DIFF_CALLBACK) {
    private val fragment: Fragment
    /**
     * Two placeholder items returned by getItems; this list is separate from the one submitted to
     * the ListAdapter, which onBindViewHolder reads.
     */
    private val items: List<LauncherLiveShowItem> = mutableListOf(
        LauncherLiveShowItem(Live.GetLiveInfoResponse(), false),
        LauncherLiveShowItem(Live.GetLiveInfoResponse(), false)
    )
    /**
     * The holder whose layout position equals this value gets its banner fragment built as
     * selected.
     */
    var selectedPosition: Int = 0

    init {
        this.fragment = fragment
    }

    fun getItems(): List<LauncherLiveShowItem> =
        items

    override fun onViewAttachedToWindow(holder: LiveShowViewHolder) {
        super.onViewAttachedToWindow(holder)
        Log.debug("LiveShowAdapter", "onViewAttachedToWindow, holder.layoutPosition: " + holder.getLayoutPosition())
        // Holders thus carry a child fragment only while attached; this relies on onBindViewHolder
        // having run first, because mFragment is lateinit and the item is read with !!.
        holder.addLiveVideoFragment()
    }

    override fun onViewDetachedFromWindow(holder: LiveShowViewHolder) {
        super.onViewDetachedFromWindow(holder)
        Log.debug(
            "LiveShowAdapter",
            "onViewDetachedFromWindow, holder.layoutPosition: " + holder.getLayoutPosition()
        )
        holder.removeLiveVideoFragment()
    }

    override fun onBindViewHolder(holder: LiveShowViewHolder, position: Int) {
        holder.bind(getItem(position), clickListener, fragment)
    }

    /**
     * Every view type gets the same holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveShowViewHolder =
        LiveShowViewHolder.from(parent, this)

    class LiveShowViewHolder private constructor(
        binding: LiveShowBinding,
        private val adapter: LiveShowAdapter
    ) : RecyclerView.ViewHolder(binding.getRoot()) {
        // Set by addLiveVideoFragment and cleared by removeLiveVideoFragment.
        private var childFragment: Fragment? = null
        private lateinit var mFragment: Fragment
        private val binding: LiveShowBinding

        init {
            this.binding = binding
        }

        fun bind(item: LauncherLiveShowItem, clickListener: ClickHandler<LauncherLiveShowItem>, fragment: Fragment) {
            mFragment = fragment
            binding.setItem(item)
            // Wraps the caller's handler so that a promotion banner child reports playback before
            // the click is dispatched.
            binding.setPresenter(ClickHandler<LauncherLiveShowItem> { item ->
                if (childFragment is PromotionLiveBannerFragment) {
                    (childFragment as PromotionLiveBannerFragment).reportPlayback()
                }
                clickListener.dispatch(item)
            })
            // A new id on every bind keeps the containers of different holders distinct for the
            // child fragment manager; the id also serves as the fragment's tag.
            binding.fragmentContainer.setId(View.generateViewId())
            Log.debug("LiveShowViewHolder", "bind ContainerViewId: " + binding.fragmentContainer.getId())
        }

        fun setBannerMuted(muted: Boolean) {
            // Does nothing unless the host fragment is resumed and a child fragment exists.
            if (mFragment.isResumed()) {
                if (childFragment != null) {
                    (childFragment as PromotionLiveBannerFragment).setPlaying(muted)
                }
            }
        }

        fun addLiveVideoFragment() {
            if (mFragment.isResumed()) {
                // Removing first keeps at most one child fragment per holder when attach happens
                // again.
                removeLiveVideoFragment()
                val containerId = binding.fragmentContainer.getId()
                Log.debug(
                    "LiveShowViewHolder",
                    "addLiveVideoFragment ContainerViewId: " + containerId + ", layoutPosition: " + layoutPosition
                )
                val isSelected = layoutPosition == adapter.selectedPosition
                childFragment = BannerFragmentFactory.buildFragment(
                    null,
                    null,
                    false,
                    containerId,
                    true,
                    true,
                    isSelected,
                    binding.getItem()!!.liveRoomInfo
                )
                mFragment.getChildFragmentManager().beginTransaction().add(
                    containerId,
                    childFragment!!,
                    containerId.toString()
                ).commit()
            }
        }

        fun removeLiveVideoFragment() {
            // When the host is not resumed, nothing is removed and childFragment keeps its
            // reference.
            if (mFragment.isResumed()) {
                if (childFragment != null) {
                    Log.debug(
                        "LiveShowViewHolder",
                        "removeLiveVideoFragment, ContainerViewId: " + binding.fragmentContainer.getId() + ", layoutPosition: " + layoutPosition
                    )
                    mFragment.getChildFragmentManager().beginTransaction().remove(childFragment!!).commit()
                    childFragment = null
                }
            }
        }

        companion object {
            fun from(parent: ViewGroup, adapter: LiveShowAdapter): LiveShowViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                // attachToParent is false because RecyclerView adds the item view itself.
                val binding = LiveShowBinding.inflate(layoutInflater, parent, false)
                return LiveShowViewHolder(binding, adapter)
            }
        }
    }
}
