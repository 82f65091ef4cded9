/*
 * Lists look categories as tabs whose layout depends on whether the screen is in edit or live
 * mode. The constructor stores the mode in a companion field that the TAB factory reads when it
 * inflates a row. It then wraps each category as a CategoryItem, and bind fills in the tab's name,
 * outline colour and red dot.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.adapter

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.colorlist.ItemListAdapter
import app.colorlist.SelectableAdapter
import app.colorlist.SelectableAdapter.ViewHolderFactory
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.lookcategory.LookCategoryUnit
import w.OutlineTextView

class LookCategoryAdapter(
    activity: Activity,
    categories: List<LookCategoryUnit.CategoryMetadata>,
    mode: Mode
) : ItemListAdapter<LookCategoryAdapter.CategoryItem, LookCategoryAdapter.CategoryViewHolder>(activity, listOf(*ViewType.values())) {

    enum class Mode {
        EDIT,
        LIVE;
    }

    init {
        // currentMode lives in the companion object, so every instance shares it: holders inflated
        // later use the mode of the most recently constructed adapter.
        currentMode = mode
        setItems(categories.map { CategoryItem(it) })
    }

    enum class ViewType : ViewHolderFactory<CategoryViewHolder> {
        TAB {
            override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): CategoryViewHolder {
                val view =
                    when (currentMode) {
                        // Any mode other than EDIT, which here means LIVE, gets the camera layout.
                        Mode.EDIT ->
                            LayoutInflater.from(parent.context).inflate(R.layout.unit_look_cateogry_item_edit, parent, false)
                        else ->
                            LayoutInflater.from(parent.context).inflate(R.layout.unit_look_cateogry_item_camera, parent, false)
                    }

                return CategoryViewHolder(view)
            }
        }
    }

    class CategoryViewHolder(itemView: View) : SelectableAdapter.SelectableViewHolder(itemView) {
        val tabText: TextView = itemView.findViewById(R.id.tabText)
        val redDot: View = itemView.findViewById(R.id.redDot)

        fun bind(tab: CategoryItem) {
            tabText.text = tab.category.name
            // The outline is white on an activated tab and black otherwise; a plain TextView gets
            // no outline.
            if (tabText is OutlineTextView) {
                tabText.setOutlineColor(if (tabText.isActivated) Color.WHITE else Color.BLACK)
            }
            // The red dot marks new categories, and category 7420151 while LookCategoryUnit.syncServer() holds
            redDot.visibility = if (tab.category.isNew || (tab.category.id == 7420151L && LookCategoryUnit.isHalloweenCategoryNew)) View.VISIBLE else View.INVISIBLE
        }
    }

    class CategoryItem(val category: LookCategoryUnit.CategoryMetadata) : ItemListAdapter.ListItem

    @Suppress("unused")
    fun indexOfCategory(categoryId: Long): Int {
        var index = -1
        for (item in items) {
            index++
            if (item.category.id == categoryId) {
                return index
            }
        }
        return -1
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.bind(getItem(position) as CategoryItem)
    }

    companion object {
        /**
         * Stays EDIT until an adapter is constructed.
         */
        private var currentMode: Mode = Mode.EDIT
    }
}
