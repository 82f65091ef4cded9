/*
 * Describes one selectable tool for a list: its id, string and drawable resources, selection state
 * and slider range. A DiffUtil callback treats items as the same when toolId matches.
 */
package app.makeup.tools

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.DiffUtil

data class Tool(
    val toolId: Long,
    @StringRes val name: Int,
    @DrawableRes val imageResource: Int,
    var selected: Boolean = false,
    val seekBarProgressMin: Int = 0,
    val seekBarProgressMax: Int = 100,
) {
    companion object {
        /**
         * Contents are compared with data-class equals, which covers only constructor properties.
         * Changes to seekBarProgress, flagged or extraParams alone therefore count as unchanged
         * contents.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Tool>() {
            override fun areContentsTheSame(oldItem: Tool, newItem: Tool): Boolean {
                return oldItem == newItem
            }

            override fun areItemsTheSame(oldItem: Tool, newItem: Tool): Boolean {
                return (oldItem.toolId == newItem.toolId)
            }
        }

        fun getDiffCallback(): DiffUtil.ItemCallback<Tool> {
            return DIFF_CALLBACK
        }
    }

    var seekBarProgress = 0

    var flagged = false

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var extraParams: Any

    /** The names the toolbar binding and the body tuner arguments read. */
    val id: Long get() = toolId

    fun isSelected(): Boolean = selected

    fun isFlagged(): Boolean = flagged

    fun getImageResId(): Int = imageResource

    fun getNameResId(): Int = name
}
