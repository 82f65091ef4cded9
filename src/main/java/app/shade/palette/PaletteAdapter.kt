/*
 * Shows shade-finder palette matches as RecyclerView rows. Each PaletteItem names a palette, an
 * index into that palette's color effects and a distance, and onBindViewHolder renders them as the
 * GUID, a swatch, an RGB label, the index and a one-decimal distance. The factory inflates each
 * row, each holder looks up its five views once, and DividerDecoration draws thin bands between
 * rows.
 */
package app.shade.palette

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.colorlist.ItemListAdapter
import app.colorlist.SelectableAdapter
import app.util.ResourceUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import com.pf.ymk.model.YMKPrimitiveData
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Arrays
import java.util.Locale
import w.RoundedColorView

class PaletteAdapter(activity: Activity, items: List<PaletteAdapter.PaletteItem>) : ItemListAdapter<PaletteAdapter.PaletteItem, PaletteAdapter.PaletteViewHolder>(activity, listOf(PaletteAdapter.PaletteViewHolderFactory()), items) {
    override fun onBindViewHolder(holder: PaletteViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val item = getItem(position)
        holder.paletteIdText.text = item.palette.guid
        // The effect at colorIndex is cast to ColorData, so the item's index must point at a color
        // entry of that palette; any other entry type fails the cast.
        val color = (PanelDataCenter.getEffectsForGroup(item.palette).get(item.colorIndex) as YMKPrimitiveData.ColorData).color
        holder.colorView.setColor(-16777216 or color)
        val hexText = holder.hexText
        // Only the red, green and blue channels are printed, first as hex and then as width-3
        // decimals through the %1$, %2$ and %3$ positional indices; for red 255, green 128 and
        // blue 0 the label reads "#FF8000 (255,128,  0)".
        hexText.text = String.format("#%02X%02X%02X (%1\$3d,%2\$3d,%3\$3d)", *Arrays.copyOf(arrayOf<Any>(Integer.valueOf(Color.red(color)), Integer.valueOf(Color.green(color)), Integer.valueOf(Color.blue(color))), 3))
        holder.colorIndexText.text = item.colorIndex.toString()
        // The shared format rounds to one decimal with a dot separator whatever the device locale,
        // so a distance of 12.36 shows as "12.4".
        holder.distanceText.text = PaletteViewHolder.decimalFormat.format(item.distance)
        // Tapping a row copies the palette GUID to the clipboard.
        holder.itemView.setOnClickListener { _ ->
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The listener captures this bind's item and is replaced on every bind, so a recycled
            // row copies the GUID of the row it currently shows; the GUID serves as both the clip
            // label and the clip text.
            val id = item.palette.guid
            clipboard.setPrimaryClip(ClipData.newPlainText(id, id))
        }
    }

    class PaletteItem constructor(val palette: YMKPrimitiveData.PaletteData, val colorIndex: Int, val distance: Float) : ItemListAdapter.ListItem
    class PaletteViewHolderFactory : SelectableAdapter.ViewHolderFactory<PaletteViewHolder> {
        override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): PaletteViewHolder {
            // The passed inflater is not used; inflating from the parent's context with
            // attachToRoot false leaves attaching the row to the RecyclerView.
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_shade_group_finder_palette, parent, false)
            return PaletteViewHolder(itemView)
        }
    }

    class PaletteViewHolder constructor(itemView: View) : SelectableAdapter.SelectableViewHolder(itemView) {
        val colorIndexText: TextView
        val colorView: RoundedColorView
        val distanceText: TextView
        val hexText: TextView
        val paletteIdText: TextView

        companion object {
            val decimalFormat: DecimalFormat

            init {
                decimalFormat = DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US))
            }
        }

        /**
         * Each lookup is cast to a non-null type, so the row layout must contain all five IDs with
         * these view types or construction fails.
         */
        init {
            this.paletteIdText = itemView.findViewById(R.id.paletteIdTextView) as TextView
            this.colorView = itemView.findViewById(R.id.paletteColorView) as RoundedColorView
            this.hexText = itemView.findViewById(R.id.paletteHexTextView) as TextView
            this.colorIndexText = itemView.findViewById(R.id.colorIndexTextView) as TextView
            this.distanceText = itemView.findViewById(R.id.distanceTextView) as TextView
        }
    }

    /**
     * Dividers use half of dividerHeight, computed with integer division, so a height of 3 px
     * gives 1 px bands: one under every attached child and one above the first.
     */
    class DividerDecoration : RecyclerView.ItemDecoration() {
        private val dividerHeight = ResourceUtils.getDimensionPixelSize(R.dimen.t1dp)
        private val dividerPaint = Paint()
        init {
            this.dividerPaint.color = ResourceUtils.getColor(R.color.main_top_divider_line_color)
        }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.bottom = this.dividerHeight / 2
        }

        override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            val childCount = parent.childCount
            val padding = parent.paddingLeft
            val width = parent.width - parent.paddingRight
            var index = 0
            // At most the first child also gets a divider at its top edge.
            val size = Math.min(childCount, 1)
            while (index < size) {
                // getChildAt(0) is the first attached view, not necessarily adapter position 0, so
                // after scrolling the top band follows whichever row is topmost.
                val top: View = parent.getChildAt(index)
                canvas.drawRect(padding.toFloat(), (top.top - (this.dividerHeight / 2)).toFloat(), width.toFloat(), top.top.toFloat(), this.dividerPaint)
                index++
            }
            index = 0
            while (index < childCount) {
                val bottom: View = parent.getChildAt(index)
                canvas.drawRect(padding.toFloat(), bottom.bottom.toFloat(), width.toFloat(), (bottom.bottom + (this.dividerHeight / 2)).toFloat(), this.dividerPaint)
                index++
            }
        }
    }
}
