/*
 * Adapter that shows each given string as one selectable text row. It has a single view type: the
 * ViewType enum inflates item_tagging for every row, and onBindViewHolder sets the title after the
 * base adapter's binding.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.colorlist.ItemListAdapter
import app.colorlist.ItemListAdapter.ListItem
import app.colorlist.SelectableAdapter.SelectableViewHolder
import app.colorlist.SelectableAdapter.ViewHolderFactory
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import java.util.Arrays

/**
 * All ViewType values are passed as view holder factories, and getItemViewType returns an ordinal
 * that selects one of them.
 */
class TaggingAdapter(activity: Activity, tagGroups: List<String>) : ItemListAdapter<TaggingAdapter.TagItem, TaggingAdapter.TagViewHolder>(activity, Arrays.asList(*TaggingAdapter.ViewType.values())) {

    enum class ViewType : ViewHolderFactory<TagViewHolder> {
        TAGGING {
            override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): TagViewHolder {
                val view = inflater.inflate(R.layout.item_tagging, parent, false)
                return TagViewHolder(view)
            }
        };
    }

    class TagViewHolder(itemView: View) : SelectableViewHolder(itemView) {
        val tagTextView: TextView

        init {
            tagTextView = itemView.findViewById(R.id.taggingItemTextView)
        }
    }

    class TagItem(val title: String) : ListItem

    init {
        // Items keep the input order, duplicates included, and an empty list gives no rows.
        val items: MutableList<TagItem> = ArrayList<TagItem>()
        for (group in tagGroups) {
            items.add(TagItem(group))
        }
        setItems(items)
    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.tagTextView.text = getItem(position).title
    }

    override fun getItemViewType(position: Int): Int {
        // This is always 0 here, the ordinal of TAGGING, the only factory.
        return ViewType.TAGGING.ordinal
    }
}
