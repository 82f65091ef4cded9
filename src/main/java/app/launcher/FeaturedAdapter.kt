/*
 * Shows featured ad units in a RecyclerView, and each row pairs an image with a video player.
 * Every view holder creates one PlayerHolder. On each bind it fills that holder with the item's
 * 16:9 video URI, its views and the adapter position, then registers it with the shared
 * PlayerController. onViewRecycled unregisters it again, so each registration lasts from bind
 * until recycle. Premium badges appear only for premium items and only when canPlayVideo holds.
 */
package app.launcher

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.content.ClickHandler
import app.launcher2.LauncherADUnitItem
import app.ui.binding.FeaturedBinding
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.domain.launcher.LauncherViewItem
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LowMemoryRestriction
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import com.pf.common.android.PackageUtils

class FeaturedAdapter(private val clickListener: ClickHandler<LauncherADUnitItem>, private val playerController: PlayerController) :
        ListAdapter<LauncherADUnitItem, FeaturedAdapter.FeaturedViewHolder>(LauncherADUnitItem.diffCallback) {
    /**
     * Unregisters this row's player when RecyclerView recycles the view, which balances the
     * addHolder call made in bind.
     */
    override fun onViewRecycled(holder: FeaturedViewHolder) {
        super.onViewRecycled(holder)
        holder.release()
    }

    override fun onBindViewHolder(holder: FeaturedViewHolder, position: Int) {
        holder.bind(position, getItem(position), clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeaturedViewHolder {
        return FeaturedViewHolder.create(parent, playerController)
    }

    class FeaturedViewHolder private constructor(private val binding: FeaturedBinding, private val playerController: PlayerController)
        : RecyclerView.ViewHolder(binding.root) {
        /**
         * Built once per holder, so the low-memory playback restriction is read at creation time
         * and reused across rebinds.
         */
        private val videoPlayer = PlayerHolder(LauncherViewItem.FEATURE, binding.root, LowMemoryRestriction.isFeaturedVideoPlaybackRestricted(), playerController)

        fun bind(position: Int, item: LauncherADUnitItem, clickListener: ClickHandler<LauncherADUnitItem>) {
            binding.apply {
                setItem(item)
                setPresenter(clickListener)
                // The badge needs both a premium item and canPlayVideo; for example, a premium
                // item stays hidden for a user whose purchase check returns true.
                premiumIcon.visibility = if (item.isPremium && canPlayVideo()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                // Applies the new item to the views at once instead of on the next frame, so a
                // recycled row does not briefly show the previous item.
                executePendingBindings()

                // The player gets the adapter position through visibilityState, and all its fields
                // are set before addHolder hands it to the controller.
                videoPlayer.visibilityState = position
                videoPlayer.mediaUri = Uri.parse(item.bannerImages.video16to9)
                videoPlayer.playerView = videoView
                videoPlayer.staticImage = imageView
                playerController.addHolder(videoPlayer)
            }
        }

        private fun canPlayVideo(): Boolean {
            // True only when checkPurchaseState() is false, isYmkPlatform() is true and the store
            // is not China.
            return !IAPInfo.getInstance().checkPurchaseState() && PackageUtils.isYmkPlatform() && !StoreProvider.CURRENT.isChina
        }

        fun release() {
            playerController.removeHolder(videoPlayer)
        }

        companion object {
            fun create(parent: ViewGroup, playerController: PlayerController): FeaturedViewHolder {
                val inflater = LayoutInflater.from(parent.context)
                return FeaturedViewHolder(FeaturedBinding.inflate(inflater, parent, false), playerController)
            }
        }
    }
}
