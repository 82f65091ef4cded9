/*
 * Shows launcher items in a RecyclerView. Video cards register a player presenter with the shared
 * PlayerController when bound and unregister it when recycled. The bind/recycle pairing is what
 * keeps the controller's set of presenters matched to the cards attached to the list. Image cards
 * are plain data-binding views.
 */
package app.launcher

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.content.ClickHandler
import app.launcher2.LauncherBCItem
import app.ui.binding.ItemLauncherBcPortraitBinding
import app.ui.binding.ItemLauncherBcSquareBinding
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.domain.launcher.LauncherViewItem
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LowMemoryRestriction
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout

class LauncherAdapter(
        private val clickListener: ClickHandler<LauncherBCItem>,
        private val playerController: PlayerController
) : ListAdapter<BCItem, RecyclerView.ViewHolder>(BCItem.DIFF_CALLBACK) {

    /**
     * Unregisters the presenter so the controller stops driving a recycled card.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is VideoViewHolder) {
            holder.unbind()
        }
    }

    /**
     * The when compiles without else, so ItemWithId is the only BCItem subtype, and each one maps
     * to type 0.
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is BCItem.ItemWithId -> 0
    }

    /**
     * Any other type number throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        0 -> VideoViewHolder.create(parent, playerController)
        1 -> ImageViewHolder.create(parent)
        else -> throw ClassCastException("Unknown viewType $viewType")
    }

    /**
     * The video holder also receives the adapter position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        if (holder is VideoViewHolder) {
            holder.bind(i, getItem(i).launcherItem, clickListener)
        } else if (holder is ImageViewHolder) {
            holder.bind(getItem(i).launcherItem, clickListener)
        }
    }

    class ImageViewHolder(
            private val binding: ItemLauncherBcPortraitBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: LauncherBCItem, clickListener: ClickHandler<LauncherBCItem>) {
            binding.setItem(item)
            binding.setListener(clickListener)
            // Applies the binding now rather than on the next frame, so the card shows this item
            // straight away.
            binding.executePendingBindings()
        }

        companion object {
            fun create(parent: ViewGroup): ImageViewHolder {
                val binding = ItemLauncherBcPortraitBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return ImageViewHolder(binding)
            }
        }
    }

    class VideoViewHolder(
            private val binding: ItemLauncherBcSquareBinding,
            private val playerController: PlayerController
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Created once per holder and reused on every bind. The playback restriction flag is read
         * at creation.
         */
        private val presenter = PlayerHolder(
                LauncherViewItem.HOW_TO,
                binding.root,
                LowMemoryRestriction.isHowToVideoPlaybackRestricted(),
                playerController)

        fun bind(i: Int, item: LauncherBCItem, clickListener: ClickHandler<LauncherBCItem>) {
            binding.setItem(item)
            binding.setListener(clickListener)
            binding.executePendingBindings()

            // The adapter position is stored as the presenter's visibilityState.
            presenter.visibilityState = i
            presenter.mediaUri = Uri.parse(item.videoUri)
            presenter.playerView = binding.playerView
            presenter.staticImage = binding.imageView
            // Zoom fills the view and crops the video.
            binding.playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            // The fields above are set first so the controller receives a fully set-up presenter.
            playerController.addHolder(presenter)
        }

        /**
         * Pairs with addHolder in bind.
         */
        fun unbind() {
            playerController.removeHolder(presenter)
        }

        companion object {
            fun create(parent: ViewGroup, playerController: PlayerController): VideoViewHolder {
                val binding = ItemLauncherBcSquareBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return VideoViewHolder(binding, playerController)
            }
        }
    }
}
