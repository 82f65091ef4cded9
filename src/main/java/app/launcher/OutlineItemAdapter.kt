/*
 * RecyclerView adapter for editor-choice items, using a single data-bound layout and a shared
 * click handler. ListAdapter diffs submitted lists through the item's DIFF_CALLBACK.
 */
package app.launcher

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.content.ClickHandler
import app.launcher2.LauncherEditorChoiceItem
import app.ui.binding.EditorChoiceBinding

class OutlineItemAdapter(
        private val clickListener: ClickHandler<LauncherEditorChoiceItem>
) : ListAdapter<LauncherEditorChoiceItem, OutlineItemAdapter.ItemViewHolder>(LauncherEditorChoiceItem.DIFF_CALLBACK) {

    override fun onBindViewHolder(holder: ItemViewHolder, i: Int) {
        holder.bind(getItem(i), clickListener)
    }

    /**
     * There is only one layout, so viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder.create(parent)
    }

    class ItemViewHolder(
            private val binding: EditorChoiceBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: LauncherEditorChoiceItem, clickListener: ClickHandler<LauncherEditorChoiceItem>) {
            binding.setItem(item)
            // Clips the image to the view's outline, such as a rounded background.
            binding.imageView.clipToOutline = true
            // Without executePendingBindings, the binding is applied on the next frame.
            binding.setPresenter(clickListener)
        }

        companion object {
            fun create(parent: ViewGroup): ItemViewHolder {
                val binding = EditorChoiceBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return ItemViewHolder(binding)
            }
        }
    }
}
