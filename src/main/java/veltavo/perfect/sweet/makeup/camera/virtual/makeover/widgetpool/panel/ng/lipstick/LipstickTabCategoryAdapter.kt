/*
 * Builds a tab strip from the given lipstick categories, wrapping each in a LipstickCategoryItem
 * in list order. The constructor also stores its mode in a companion field that every instance
 * shares. Each bind applies any width set through setItemWidths, then runs the base binding, then
 * sets the holder's text, outline and try icon. selectTabCategory turns a category into a position
 * before selecting it.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.lipstick

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import app.colorlist.ItemListAdapter
import app.colorlist.ItemListAdapter.ListItem
import app.colorlist.SelectableAdapter.SelectableViewHolder
import app.colorlist.SelectableAdapter.ViewHolderFactory
import w.OutlineTextView

class LipstickTabCategoryAdapter(
    activity: Activity,
    mode: Mode,
    tabCategories: List<LipstickPanel.TabCategory>
) : ItemListAdapter<LipstickTabCategoryAdapter.LipstickCategoryItem, LipstickTabCategoryAdapter.LipstickViewHolder>(
    activity, listOf(*ViewType.values())
) {
    /**
     * Widths are applied to item layout params by position. Positions at or past the end of this
     * list keep whatever width the view already has.
     */
    private var itemWidths: List<Int> = emptyList()

    enum class Mode {
        EDIT, LIVE, LIVE_16_9, VIDEO
    }

    enum class ViewType : ViewHolderFactory<LipstickViewHolder> {
        TAB {
            override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): LipstickViewHolder {
                val layoutId: Int
                val context = parent.context
                // The mode is read when the holder is created, so the layout follows the mode
                // stored most recently, not necessarily this adapter's own. VIDEO falls to the
                // else branch.
                layoutId = when (currentMode) {
                    Mode.EDIT -> R.layout.unit_feature_room_lipstick_tab_item
                    Mode.LIVE -> R.layout.unit_live_tab_item
                    Mode.LIVE_16_9 -> R.layout.unit_live_16_9_tab_item
                    else -> R.layout.unit_live_video_tab_item
                }
                val itemView: View = LayoutInflater.from(context).inflate(layoutId, parent, false)
                return LipstickViewHolder(itemView)
            }
        };
    }

    class LipstickCategoryItem constructor(val tabCategory: LipstickPanel.TabCategory) :
        ListItem {
        val textRes: Int = tabCategory.textRes

    }

    /**
     * Compares by identity and returns the first match, or -1 when the category was not in the
     * constructor's list.
     */
    fun indexOfTabCategory(tabCategory: LipstickPanel.TabCategory): Int {
        for (item in items) {
            if (item.tabCategory === tabCategory) {
                return items.indexOf(item)
            }
        }
        return -1
    }

    override fun onBindViewHolder(holder: LipstickViewHolder, position: Int) {
        if (position < itemWidths.size) {
            holder.itemView.layoutParams.width = itemWidths.get(position)
        }
        // bind runs after the base binding, so the outline colour reflects the activated state as
        // the base binding leaves it.
        super.onBindViewHolder(holder, position)
        holder.bind(getItem(position))
    }

    class LipstickViewHolder constructor(itemView: View) : SelectableViewHolder(itemView) {
        private val tabText: TextView = findViewById(R.id.tabText)
        private val tryIcon: ImageView = findViewById(R.id.tryIcon)

        fun bind(item: LipstickCategoryItem) {
            tabText.setText(item.textRes)
            if (tabText is OutlineTextView) {
                tabText.setOutlineColor(if (tabText.isActivated) Color.WHITE else Color.BLACK)
            }
            val isVideoMode = currentMode == Mode.VIDEO
            // Example: mode LIVE, checkPurchaseState() false, category LIP_ART and isChina false
            // gives VISIBLE. Changing any one of these gives GONE.
            tryIcon.visibility = if (!isVideoMode && !IAPInfo.getInstance()
                    .checkPurchaseState() && item.tabCategory === LipstickPanel.TabCategory.LIP_ART && !StoreProvider.CURRENT.isChina
            ) View.VISIBLE else View.GONE
        }
    }

    fun selectTabCategory(category: LipstickPanel.TabCategory) {
        var index = indexOfTabCategory(category)
        // If ONE_COLOR is absent too, -1 is passed on to setSelectedPosition.
        if (index == -1) {
            // Fall back to ONE_COLOR when the category is not listed.
            index = indexOfTabCategory(LipstickPanel.TabCategory.ONE_COLOR)
        }
        setSelectedPosition(index)
    }

    fun setItemWidths(itemWidths: List<Int>) {
        this.itemWidths = itemWidths
    }

    companion object LipstickAdapterCompanion {
        /**
         * Shared by all instances, and the init block overwrites it on every construction.
         */
        private var currentMode: Mode = Mode.EDIT

    }

    init {
        currentMode = mode
        val items = ArrayList<LipstickCategoryItem>()
        for (category in tabCategories) {
            items.add(LipstickCategoryItem(category))
        }
        setItems(items)
    }
}
