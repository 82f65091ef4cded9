/*
 * Pairs an SKU with one of its palettes and a shade-finder category. requireNonNull rejects nulls
 * passed from Java at construction, though the var fields can later be reassigned without that
 * check. skuGuid and paletteGuid read the current fields on every access, and toString labels the
 * palette GUID as SkuItemGuid.
 */
package app.shade.palette

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ShadeFinderUtils
import com.google.common.base.MoreObjects
import com.pf.ymk.model.YMKPrimitiveData
import java.util.Objects.requireNonNull

class ShadeFinderProduct(skuMetadata: SkuMetadata, palette: YMKPrimitiveData.PaletteData, type: ShadeFinderUtils.ShadeFinderCategory) {
    @JvmField
    var skuMetadata: SkuMetadata = requireNonNull<SkuMetadata>(skuMetadata)
    @JvmField
    var palette: YMKPrimitiveData.PaletteData = requireNonNull<YMKPrimitiveData.PaletteData>(palette)
    var category: ShadeFinderUtils.ShadeFinderCategory = requireNonNull<ShadeFinderUtils.ShadeFinderCategory>(type)
    val skuGuid: String
        get() {
            return skuMetadata.skuGuid
        }
    val paletteGuid: String
        get() {
            return palette.guid
        }

    override fun toString(): String {
        return MoreObjects.toStringHelper("ShadeFinderProduct").add("SkuGuid", skuGuid).add("SkuItemGuid", paletteGuid).add("Type", category).toString()
    }
}
