/*
 * Shows LauncherSocialKitItem rows in a RecyclerView. onCreateViewHolder inflates a
 * LauncherSocialKitItemBinding row through ThemeViewHolder.create. onBindViewHolder passes the
 * item at that position and the shared click handler into the binding.
 */
package app.launcher

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.content.ClickHandler
import app.launcher2.LauncherSocialKitItem
import app.ui.binding.LauncherSocialKitItemBinding

/**
 * List updates are diffed with LauncherSocialKitItem.DIFF_CALLBACK, so only changed rows are rebound.
 */
class ThemeAdapter(private val clickListener: ClickHandler<LauncherSocialKitItem>) :
    ListAdapter<LauncherSocialKitItem, ThemeAdapter.ThemeViewHolder>(
        LauncherSocialKitItem.DIFF_CALLBACK
    ) {

    override fun onBindViewHolder(holder: ThemeViewHolder, position: Int) {
        holder.bind(getItem(position), clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemeViewHolder {
        return ThemeViewHolder.create(parent)
    }

    /**
     * The private constructor means rows are built only through create.
     */
    class ThemeViewHolder private constructor(private val binding: LauncherSocialKitItemBinding) :
        RecyclerView.ViewHolder(
            binding.root
        ) {

        fun bind(
            item: LauncherSocialKitItem,
            clickListener: ClickHandler<LauncherSocialKitItem>
        ) {
            // Only the binding variables are set here; no views are changed directly, so what a
            // row shows and how it handles clicks depends on the binding's layout.
            binding.setModel(item)
            binding.setPresenter(clickListener)
        }

        companion object {
            fun create(parent: ViewGroup): ThemeViewHolder {
                // The parent is passed for layout params with attachToRoot false, because the
                // RecyclerView attaches the row itself.
                val binding = LauncherSocialKitItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent,
                    false
                )
                return ThemeViewHolder(binding)
            }
        }

    }
}
