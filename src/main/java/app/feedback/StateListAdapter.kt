/*
 * Shows names in one-line rows; submitList clears and refills the list given to the constructor,
 * so the caller's list changes too, then redraws every row. Tapping a row passes its name to the
 * listener.
 */
package app.feedback

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The list of state names to pick from; submitList replaces the names shown (a search result),
 * a tap tells the listener the name.
 */
class StateListAdapter(private val states: MutableList<String>, private val listener: StateSelectListener) :
    RecyclerView.Adapter<StateListAdapter.StateViewHolder>() {

    class StateViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * text1 is the text view inside simple_list_item_1, the layout onCreateViewHolder
         * inflates.
         */
        val name: TextView = view.findViewById(android.R.id.text1)
    }

    fun submitList(list: List<String>) {
        states.clear()
        states.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StateViewHolder =
        StateViewHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false))

    override fun onBindViewHolder(holder: StateViewHolder, position: Int) {
        val state = states[position]
        holder.name.text = state
        // Set on each bind, so a recycled row reports the name it shows now.
        holder.itemView.setOnClickListener { listener.onStateSelected(state) }
    }

    override fun getItemCount(): Int = states.size
}
