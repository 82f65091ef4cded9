/*
 * Callback contract for reporting the selected item's layout position, scroll deltas and
 * scroll-state changes of a RecyclerView.
 */
package app.makeup.upgrade

import androidx.recyclerview.widget.RecyclerView

interface RecyclerScrollListener {
    fun onItemSelected(recyclerView: RecyclerView, layoutPosition: Int)
    fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int)
    fun onScrollStateChanged(newState: Int)
}
