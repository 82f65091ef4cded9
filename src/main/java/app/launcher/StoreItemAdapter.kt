/*
 * Shows LauncherADUnitItem rows in a RecyclerView and diffs list updates with
 * LauncherADUnitItem.diffCallback. ItemViewHolder.create inflates each row as a RetouchBinding.
 * bind gives the item and the click handler to the binding, then shows the premium badge icon only
 * for premium items when shouldShowBadge holds.
 */
package app.launcher

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.content.ClickHandler
import app.launcher2.LauncherADUnitItem
import app.ui.binding.RetouchBinding
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import com.pf.common.android.PackageUtils

class StoreItemAdapter(private val clickListener: ClickHandler<LauncherADUnitItem>) :
    ListAdapter<LauncherADUnitItem, StoreItemAdapter.ItemViewHolder>(
        LauncherADUnitItem.diffCallback
    ) {

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(getItem(position), clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder.create(parent)
    }

    /**
     * The private constructor means rows are built only through create.
     */
    class ItemViewHolder private constructor(private val binding: RetouchBinding) :
        RecyclerView.ViewHolder(
            binding.root
        ) {

        fun bind(
            item: LauncherADUnitItem,
            clickListener: ClickHandler<LauncherADUnitItem>
        ) {
            binding.setItem(item)
            binding.setPresenter(clickListener)
            // Visibility is set on every bind because view holders are reused; otherwise a row
            // could keep a badge from an earlier item.
            binding.iconView.visibility =
                if (item.isPremium && shouldShowBadge()) View.VISIBLE else View.GONE
        }

        private fun shouldShowBadge(): Boolean {
            // All three must hold: checkPurchaseState returns false, isYmkPlatform is true, and
            // the current store is not China.
            return !IAPInfo.getInstance().checkPurchaseState() && PackageUtils.isYmkPlatform() && !StoreProvider.CURRENT.isChina()
        }

        companion object {
            fun create(parent: ViewGroup): ItemViewHolder {
                // The parent is passed for layout params with attachToRoot false, because the
                // RecyclerView adds the row itself.
                val binding = RetouchBinding.inflate(
                    LayoutInflater.from(parent.context), parent,
                    false
                )
                return ItemViewHolder(binding)
            }
        }
    }
}
