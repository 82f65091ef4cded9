/*
 * Turns a list of ReshapeItem entries into list rows: an item whose subType is NONE becomes a
 * divider row, and every other item becomes a tab row with a name, an image and a try icon.
 * getItemViewType picks a ViewType by its ordinal, and that enum entry inflates the row layout.
 * onBindViewHolder then sets a width for each position, hands over to ItemListAdapter, binds the
 * item and marks the first selected position. Widths passed to setItemWidths are read only at bind
 * time, so they take effect on rows bound after the call. The constructor also writes its mode
 * into a companion field that every instance shares.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength.ReshapeSubItemAdapter.ReshapeItem
import app.colorlist.ItemListAdapter
import app.colorlist.SelectableAdapter.SelectableViewHolder
import app.colorlist.SelectableAdapter.ViewHolderFactory
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import com.pf.common.android.PackageUtils
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.ItemSubType

class ReshapeSubItemAdapter(activity: Activity, items: List<ReshapeItem>, mode: BeautyMode)
    : ItemListAdapter<ReshapeItem, ReshapeSubItemAdapter.ViewHolder>(activity, listOf<ViewHolderFactory<ViewHolder>>(*ViewType.values())) {

    /**
     * Widths indexed by adapter position. The list is empty until setItemWidths is called, and any
     * position past its end falls back to the holder's layoutWidth.
     */
    private var itemWidths: List<Int> = emptyList()

    init {
        // Writes to the companion field, so the mode of the most recently built adapter replaces
        // the mode of any earlier one.
        currentMode = mode
        setItems(items)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Divider rows skip the width override, the base binding and the selection flags.
        if (getItemViewType(position) == ViewType.DIVIDE_LINE.ordinal) {
            return
        }
        // For example, with three widths set, positions 0 to 2 use them and position 4 gets
        // holder.layoutWidth.
        if (position < itemWidths.size) {
            holder.itemView.layoutParams.width = itemWidths[position]
        } else {
            holder.itemView.layoutParams.width = holder.layoutWidth
        }
        super.onBindViewHolder(holder, position)

        val item = getItem(position)
        holder.bind(item)
        // Only the row at the first selected position ends up selected and activated. Every other
        // bound row has both flags cleared, which also resets recycled views.
        holder.itemView.isSelected = getFirstSelectedPosition() == position
        holder.itemView.isActivated = getFirstSelectedPosition() == position
    }

    override fun getItemViewType(position: Int): Int {
        // A NONE subType marks a divider, so the item's subType alone decides which layout the row
        // uses.
        return if (getItem(position).subType == ItemSubType.NONE) {
            ViewType.DIVIDE_LINE.ordinal
        } else {
            ViewType.TAB.ordinal
        }
    }

    fun setItemWidths(itemWidths: List<Int>) {
        this.itemWidths = itemWidths
    }

    enum class ViewType : ViewHolderFactory<ViewHolder> {
        TAB {
            override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
                val view  = LayoutInflater.from(parent.context).inflate(R.layout.unit_reshape_sub_item, parent, false)
                return ViewHolder(view)
            }
        },
        DIVIDE_LINE {
            override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
                val view  = LayoutInflater.from(parent.context).inflate(R.layout.unit_reshape_sub_item_divide_line, parent, false)
                return ViewHolder(view)
            }
        }
    }

    class ViewHolder(itemView: View) : SelectableViewHolder(itemView) {
        /**
         * Captured once, when the holder is built and before onBindViewHolder changes the width,
         * so the holder keeps the layout's own width as the fallback.
         */
        internal val layoutWidth: Int = itemView.layoutParams.width
        val nameView: TextView = findViewById(R.id.itemName) as TextView
        val imageView: ImageView = findViewById(R.id.itemImage) as ImageView
        val tryIconView: View = findViewById(R.id.itemTryIcon)

        fun bind(item: ReshapeItem) {
            nameView.setText(item.nameRes)
            imageView.setImageResource(item.imageRes)

            // The icon can show only for users without a purchase on the YMK platform outside the
            // China store; even then, the subtypes listed below hide it.
            val showTryIcon: Boolean = !IAPInfo.getInstance().checkPurchaseState() &&
                    PackageUtils.isYmkPlatform() &&
                    !StoreProvider.CURRENT.isChina
            // The try icon is never shown for these sub types.
            tryIconView.visibility = if (!showTryIcon
                    || item.subType == ItemSubType.NOSE_ENHANCE
                    || item.subType == ItemSubType.LIP_WIDTH
                    || item.subType == ItemSubType.FACE_RESHAPE
                    || item.subType == ItemSubType.FACE_JAW
                    || item.subType == ItemSubType.NOSE_WIDTH
                    || item.subType == ItemSubType.EYE_SIZE
                    || item.subType == ItemSubType.EYE_HEIGHT
                    || item.subType == ItemSubType.LIP_PLUMPER
                    || item.subType == ItemSubType.LIP_WRINKLE
                    || item.subType == ItemSubType.FOREHEAD_LINES
                    || item.subType == ItemSubType.EYE_WRINKLE
                    || item.subType == ItemSubType.NASOLABIAL_FOLDS
                    || item.subType == ItemSubType.ALL_WRINKLE
                    || item.subType == ItemSubType.BROW_HEIGHT) {
                View.GONE} else {View.VISIBLE}
        }
    }

    /**
     * A string resource, a drawable resource and a subType. A subType of NONE makes the item a
     * divider row.
     */
    class ReshapeItem (val nameRes: Int, val imageRes: Int, val subType: ItemSubType): ItemListAdapter.ListItem

    companion object {
        /**
         * Starts as UNDEFINED and holds one value for all adapters in the process.
         */
        var currentMode: BeautyMode = BeautyMode.UNDEFINED
    }
}
