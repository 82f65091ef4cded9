/*
 * A list adapter that shows pattern thumbnails with a single row layout. The adapter sets each
 * row's selection state, then the view holder hides the row's extra icons and loads the pattern's
 * thumbnail with Glide, either from an asset URI or from a file on disk.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode

import app.colorlist.ItemListAdapter
import app.colorlist.SelectableAdapter
import android.app.Activity
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.pf.common.utility.AssetUtils
import com.pf.ymk.model.YMKPrimitiveData
import app.util.ViewSet
import java.io.File

class AIPatternAdapter(activity: Activity, items: List<AIPatternAdapter.PatternItem>)
    : ItemListAdapter<AIPatternAdapter.PatternItem, AIPatternAdapter.PatternViewHolder>(activity, listOf(*AIPatternAdapter.ViewType.values())) {
    init {
        setItems(items)
    }

    override fun onBindViewHolder(holder: PatternViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        // The row's activated and selected flags both come from the same selection check, so a
        // drawable keyed on either state shows the row as chosen.
        val isSelected = isSelectedPosition(position)
        holder.itemView.isActivated = isSelected
        holder.itemView.isSelected = isSelected

        val item = getItem(position)
        holder.bindItem(item)
    }

    override fun getItemViewType(position: Int): Int {
        return AIPatternAdapter.ViewType.PATTERN.ordinal
    }

    internal enum class ViewType : SelectableAdapter.ViewHolderFactory<PatternViewHolder> {
        PATTERN {
            override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): PatternViewHolder {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_pattern, parent, false)
                return PatternViewHolder(itemView)
            }
        }
    }

    class PatternItem(val pattern: YMKPrimitiveData.PatternData) : ItemListAdapter.ListItem

    class PatternViewHolder(itemView: View) : SelectableAdapter.SelectableViewHolder(itemView) {
        internal val buttonImage : ImageView = itemView.findViewById(R.id.panel_beautify_template_button_image)
        internal val newIcon: ImageView = itemView.findViewById(R.id.panel_beautify_template_new_icon)
        internal val closeIcon: ImageView = itemView.findViewById(R.id.panel_beautify_template_close_icon)
        private val buttonContainer: View = itemView.findViewById(R.id.item_button_container)

        internal fun bindItem(item: PatternItem) {
            // Reused holders may still show icons from an earlier bind. Hiding them on every bind
            // keeps pattern rows free of the new, close and button extras.
            ViewSet.ofViews(newIcon, closeIcon, buttonContainer).setVisibility(View.GONE)
            val path = item.pattern.thumbnailPath
            Glide.with(itemView).let {
                // Asset paths are turned into Android asset URIs. For a disk file, the
                // last-modified time becomes the cache signature, so a file rewritten at the same
                // path is loaded again instead of being served from Glide's cache.
                if (AssetUtils.isAssetUri(path)) {
                    it.load(Uri.parse(AssetUtils.toAndroidAssetUri(path)))
                } else {
                    val file = File(path)
                    it.load(file).signature(ObjectKey(file.lastModified()))
                }
            }.into(buttonImage)
        }
    }
}
