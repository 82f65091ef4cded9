/*
 * Lists launcher looks, using one LookViewHolder layout for every item. getItemViewType sorts
 * items into type 0 for "Look" and type 1 for everything else. This keeps their recycled views in
 * separate pools even though onCreateViewHolder ignores the type. Each bind sets the item and the
 * click presenter on the binding and shows a premium marker only for MakeupCollection items when
 * canShowPremium holds.
 */
package app.launcher

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.content.ClickHandler
import app.launcher2.LauncherLookItem
import app.ui.binding.LookBinding
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import com.pf.common.android.PackageUtils

class LauncherLookAdapter(private val clickListener: ClickHandler<LauncherLookItem>) : ListAdapter<LauncherLookItem, RecyclerView.ViewHolder>(LauncherLookItem.DIFF_CALLBACK) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as LookViewHolder).bind(getItem(position), clickListener)
    }

    override fun getItemViewType(position: Int): Int {
        // Any type other than exactly "Look", including an unknown one, gets view type 1.
        return if (getItem(position).type == "Look") {
            0
        } else {
            1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is not consulted, so both types inflate the same LookBinding.
        return LookViewHolder.create(parent)
    }

    class LookViewHolder private constructor(private val binding: LookBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: LauncherLookItem, clickListener: ClickHandler<LauncherLookItem>) {
            binding.run {
                setItem(item)
                setPresenter(clickListener)
                // The marker appears only for MakeupCollection items; in the China store
                // canShowPremium is false, and setLauncherLooks also filters these items out
                // there.
                imageView.visibility = if (item.type == "MakeupCollection" && canShowPremium()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                executePendingBindings()
            }
        }

        private fun canShowPremium(): Boolean {
            // Same rule as FeaturedAdapter's canPlayVideo: not purchased, isYmkPlatform() true,
            // and not the China store.
            return !IAPInfo.getInstance().checkPurchaseState() && PackageUtils.isYmkPlatform() && !StoreProvider.CURRENT.isChina
        }

        companion object {
            fun create(parent: ViewGroup): LookViewHolder {
                val inflater = LayoutInflater.from(parent.context)
                return LookViewHolder(LookBinding.inflate(inflater, parent, false))
            }
        }
    }
}
