/*
 * Builds a fixed tab list: X_COLORS and TWO_COLORS unless hideTwoColor is set, then OMBRE and
 * ONE_COLOR. Each tab binds to a holder that shows the category's palette text, an outline colour
 * taken from resources, a try icon and a red dot. The layout choice and the red-dot rules read a
 * companion-level mode that every instance shares. The constructor sets this mode through
 * applyMode, and calling applyMode directly changes it for holders created or bound later. The
 * hideTryIcon flag is stored per adapter and passed into every bind.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.peltarel

import android.app.Activity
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
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.pf.common.android.PackageUtils
import app.content.SkuDownloader
import app.util.ResourceUtils
import w.OutlineTextView
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.peltarel.PeltaRelTabCategoryAdapter.PeltaRelCategoryItem
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.peltarel.PeltaRelTabCategoryAdapter.PeltaRelViewHolder

class PeltaRelTabCategoryAdapter(
    activity: Activity,
    mode: Mode,
    hideTryIcon: Boolean,
    hideTwoColor: Boolean
) : ItemListAdapter<PeltaRelCategoryItem, PeltaRelViewHolder>(
    activity, listOf(*ViewType.values())
) {
    /**
     * Widths are applied by position in onBindViewHolder. Positions at or past the end keep
     * whatever width the view already has.
     */
    private var itemWidths: List<Int> = emptyList()
    private var hideTryIcon = false

    enum class Mode {
        EDIT, LIVE, LIVE_16_9, VIDEO
    }

    enum class ViewType : ViewHolderFactory<PeltaRelViewHolder> {
        TAB {
            override fun createViewHolder(inflater: LayoutInflater?, parent: ViewGroup?): PeltaRelViewHolder {
                val layoutId: Int
                val context = parent?.context
                // LIVE and LIVE_16_9 share one layout, and VIDEO falls to else. The mode is read
                // when the holder is created, not when it is bound.
                layoutId = when (currentMode) {
                    Mode.EDIT -> R.layout.unit_feature_room_hair_dye_tab_item
                    Mode.LIVE, Mode.LIVE_16_9 -> R.layout.unit_live_hair_dye_tab_item
                    else -> R.layout.unit_live_video_hair_dye_tab_item
                }
                val itemView: View = LayoutInflater.from(context).inflate(layoutId, parent, false)
                return PeltaRelViewHolder(itemView)
            }
        };
    }

    class PeltaRelCategoryItem constructor(val tabCategory: PeltaRelPanel.TabCategory) :
        ListItem {
        val paletteCategoryId: Int

        init {
            // Resolved once here, then bind passes it to setText as a string resource.
            paletteCategoryId = tabCategory.paletteCategory.getTextRes()
        }
    }

    /**
     * Matches by identity and returns the first hit. Returns -1 if init did not add the category,
     * for example TWO_COLORS when hideTwoColor was true.
     */
    fun indexOfTabCategory(tabCategory: PeltaRelPanel.TabCategory): Int {
        for (item in items) {
            if (item.tabCategory === tabCategory) {
                return items.indexOf(item)
            }
        }
        return -1
    }

    override fun onBindViewHolder(holder: PeltaRelViewHolder, position: Int) {
        if (position < itemWidths.size) {
            holder.itemView.layoutParams.width = itemWidths.get(position)
        }
        super.onBindViewHolder(holder, position)
        // bind runs after the base binding, so the outline colour reflects the activated state as
        // the base binding leaves it.
        holder.bind(getItem(position), hideTryIcon)
    }

    class PeltaRelViewHolder constructor(itemView: View) :
        SelectableViewHolder(itemView) {
        private val tabText: TextView = findViewById(R.id.tabText)
        private val tryIcon: ImageView = findViewById(R.id.tryIcon)
        private val tabRedDot: View = findViewById(R.id.tab_red_dot)

        fun bind(item: PeltaRelCategoryItem, hideTryIcon: Boolean) {
            tabText.setText(item.paletteCategoryId)
            if (tabText is OutlineTextView) {
                val outlineColor =
                    if (tabText.isActivated) R.color.hair_dye_multi_color_tab_text_border_activated else R.color.hair_dye_multi_color_tab_text_border_normal
                tabText.setOutlineColor(ResourceUtils.getColor(outlineColor))
            }
            tryIcon.visibility =
                if (shouldHideTryIcon(item, hideTryIcon)) View.GONE else View.VISIBLE
            tabRedDot.visibility =
                if (shouldShowRedDot(item)) View.VISIBLE else View.GONE
        }

        /**
         * True if any one condition holds: the adapter flag is set, the category is X_COLORS,
         * TWO_COLORS, OMBRE or ONE_COLOR, checkPurchaseState() returns true, or a series is
         * active.
         */
        private fun shouldHideTryIcon(item: PeltaRelCategoryItem, hideTryIcon: Boolean): Boolean {
            return hideTryIcon || item.tabCategory === PeltaRelPanel.TabCategory.X_COLORS || item.tabCategory === PeltaRelPanel.TabCategory.TWO_COLORS || item.tabCategory === PeltaRelPanel.TabCategory.OMBRE || item.tabCategory === PeltaRelPanel.TabCategory.ONE_COLOR || IAPInfo.getInstance()
                .checkPurchaseState() || SkuDownloader.SeriesSkuDownloader.isSeriesActive()
        }

        /**
         * Only TWO_COLORS can show the dot, and only while its preference reports not shown,
         * isChina is false and isYmkPlatform() is true. EDIT checks the edit-page preference, both
         * live modes check the live one, and VIDEO always returns false.
         */
        private fun shouldShowRedDot(item: PeltaRelCategoryItem): Boolean {
            when (currentMode) {
                Mode.EDIT -> return (item.tabCategory === PeltaRelPanel.TabCategory.TWO_COLORS
                        && !PreferenceHelper.isEditPageTwoColorHairTabRedDotShown()
                        && !StoreProvider.CURRENT.isChina
                        && PackageUtils.isYmkPlatform())
                Mode.LIVE -> return (item.tabCategory === PeltaRelPanel.TabCategory.TWO_COLORS
                        && !PreferenceHelper.isLiveTwoColorHairTabRedDotShown()
                        && !StoreProvider.CURRENT.isChina
                        && PackageUtils.isYmkPlatform())
                Mode.LIVE_16_9 -> return (item.tabCategory === PeltaRelPanel.TabCategory.TWO_COLORS
                        && !PreferenceHelper.isLiveTwoColorHairTabRedDotShown()
                        && !StoreProvider.CURRENT.isChina
                        && PackageUtils.isYmkPlatform())
                else -> return false
            }
        }
    }

    fun selectTabCategory(category: PeltaRelPanel.TabCategory) {
        // There is no fallback here: an absent category passes -1 straight to setSelectedPosition.
        setSelectedPosition(indexOfTabCategory(category))
    }

    fun setItemWidths(itemWidths: List<Int>) {
        this.itemWidths = itemWidths
    }

    companion object PeltaRelAdapterCompanion {
        private var currentMode: Mode = Mode.EDIT

        /**
         * Changes the mode for every instance, not just one adapter.
         */
        @JvmStatic
        fun applyMode(currentMode: Mode) {
            this.currentMode = currentMode
        }
    }

    init {
        applyMode(mode)
        val items: MutableList<PeltaRelCategoryItem> = ArrayList<PeltaRelCategoryItem>()
        // Example: hideTwoColor true gives [OMBRE, ONE_COLOR], so OMBRE is position 0.
        // hideTwoColor false gives four tabs, with OMBRE at position 2.
        if (!hideTwoColor) {
            items.add(
                PeltaRelCategoryItem(
                    PeltaRelPanel.TabCategory.X_COLORS
                )
            )
            items.add(
                PeltaRelCategoryItem(
                    PeltaRelPanel.TabCategory.TWO_COLORS
                )
            )
        }
        items.add(PeltaRelCategoryItem(PeltaRelPanel.TabCategory.OMBRE))
        items.add(PeltaRelCategoryItem(PeltaRelPanel.TabCategory.ONE_COLOR))
        setItems(items)
        // Field initializers and init blocks run in declaration order, so this runs after the
        // field's false initializer. The constructor value is therefore the one every bind sees.
        this.hideTryIcon = hideTryIcon
    }
}
