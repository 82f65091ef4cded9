/*
 * Holds one palette color candidate with its SKU, palette, color index and color. All four are
 * @Transient, so Gson, which skips transient fields, serializes only order and distance, and those
 * two are @Volatile so writes show up across threads.
 */
package app.shade.palette

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata
import com.google.common.base.MoreObjects
import com.pf.common.gson.Gsonlizable
import com.pf.ymk.model.YMKPrimitiveData

@Gsonlizable
class PaletteData(@Transient val skuMetadata: SkuMetadata, @Transient val palette: YMKPrimitiveData.PaletteData, @Transient val index: Int, @Transient val color: Int) {
    @Volatile
    var order: Int = 0
        private set
    @Volatile
    var distance: Float = 0.0f
    override fun toString(): String {
        return MoreObjects.toStringHelper("PaletteData").add("palette", palette.guid).add("index", index).add("color", color).add("order", order).add("distance", distance).toString()
    }
}
