package app.toolbar

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.content.ClickHandler
import app.makeup.tools.Tool
import app.ui.binding.ToolbarToolItemBinding

/**
 * The tools of a panel's toolbar, one item_toolar_tool binding each (the "items" binding adapter
 * submits the list); a click on a tool goes to the presenter.
 */
class ToolBarAdapter(private val presenter: ClickHandler<Tool>?) :
    ListAdapter<Tool, ToolBarAdapter.ToolViewHolder>(Tool.getDiffCallback()) {

    class ToolViewHolder(val binding: ToolbarToolItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ToolViewHolder =
        ToolViewHolder(ToolbarToolItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ToolViewHolder, position: Int) {
        holder.binding.setModel(getItem(position))
        holder.binding.setPresenter(presenter)
        holder.binding.executePendingBindings()
    }
}
