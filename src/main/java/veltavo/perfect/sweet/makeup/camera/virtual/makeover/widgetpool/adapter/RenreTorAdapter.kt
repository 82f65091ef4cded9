/*
 * Shows a list of text rows, each titled from a string resource and optionally drawn in red. The
 * constructor hands the items to the base adapter, and the single INFORMATION factory inflates
 * each row. onBindViewHolder then passes the item at that position to the holder's bind.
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
import app.renretor.RenreTorFragment
import app.util.ResourceUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R

class RenreTorAdapter(activity: Activity,
                             items: List<RenreTorItem>)
    : ItemListAdapter<RenreTorAdapter.RenreTorItem, RenreTorAdapter.InformationViewHolder>(activity, listOf(*ViewType.values())) {

    enum class ViewType : SelectableAdapter.ViewHolderFactory<InformationViewHolder> {
        INFORMATION {
            override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): InformationViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.information_item, parent, false)
                return InformationViewHolder(view)
            }
        }
    }

    init {
        setItems(items)
    }

    class InformationViewHolder(itemView: View) : SelectableAdapter.SelectableViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        fun bind(item: RenreTorItem) {
            title.text = ResourceUtils.getString(item.stringRes)
            // Flagged items get a red title; every other title uses dark grey #333333.
            title.setTextColor(if (item.redText) Color.RED else Color.parseColor("#333333"))
        }
    }

    /**
     * Carries the title's string resource id, an action held with the item, and whether to draw
     * the title in red, which defaults to false.
     */
    class RenreTorItem(val stringRes: Int,
                              val onItemClickListener: RenreTorFragment.ItemAction,
                              val redText: Boolean = false
    ) : ItemListAdapter.ListItem

    override fun onBindViewHolder(holder: InformationViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.bind(getItem(position) as RenreTorItem)
    }
}
