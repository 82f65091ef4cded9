/*
 * Accumulates analytics parameters for one event feature into a string map, where each key is the
 * feature's name with a PostfixKey postfix appended. The postfix keys given at construction act as
 * a whitelist: putParam, which every value setter ends in, drops keys outside it and drops null or
 * empty values. The five list setters use their list key when the event accepts it. Otherwise they
 * pass the same string to the matching single-value setter, which is filtered again. Callers read
 * the result from params.
 */
package analytics2

import app.util.StringUtils2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.PostfixKey
import com.pf.ymk.model.YMKFeatures
import java.util.HashMap

/**
 * Collects event parameters keyed by the event feature name followed by a [PostfixKey] postfix.
 */
class EventBuilder internal constructor(eventFeatureName: YMKFeatures.EventFeature, postfixKeys: List<PostfixKey>) {
    /**
     * Prefix for keys written by later putParam calls; changing it through setEventFeature leaves
     * entries already in params under the old prefix.
     */
    private var eventFeature: YMKFeatures.EventFeature
    /**
     * Fixed at construction and never changed; every put is checked against it.
     */
    private val postfixKeys: List<PostfixKey>
    /**
     * Keys are feature name plus postfix, so setting the same postfix twice replaces the earlier
     * value.
     */
    val params: MutableMap<String, String> = HashMap()

    fun setColorCodeList(colorCodeList: String) {
        val key: PostfixKey = PostfixKey.PALETTE_COLOR_LIST
        if (postfixKeys.contains(key)) {
            putParam(key, colorCodeList)
        } else {
            // Fallback stores the whole list string under COLOR_CODE, but only if the event
            // accepts that key; if it accepts neither key, nothing is stored.
            setColorCode(colorCodeList)
        }
    }

    fun setPaletteGuidList(paletteGUIDList: String) {
        val key: PostfixKey = PostfixKey.PALETTE_GUID_LIST
        if (postfixKeys.contains(key)) {
            putParam(key, paletteGUIDList)
        } else {
            // Same fallback pattern: the list string goes under PALETTE_GUID when the list key is
            // not part of this event.
            setPaletteGuid(paletteGUIDList)
        }
    }

    fun setPatternGuidList(patternGUIDList: String) {
        val key: PostfixKey = PostfixKey.PATTERN_GUID_LIST
        if (postfixKeys.contains(key)) {
            putParam(key, patternGUIDList)
        } else {
            setPatternGuid(patternGUIDList)
        }
    }

    fun setSkuGuidList(skuGUIDList: String) {
        val key: PostfixKey = PostfixKey.SKU_GUID_LIST
        if (postfixKeys.contains(key)) {
            putParam(key, skuGUIDList)
        } else {
            setSkuGuid(skuGUIDList)
        }
    }

    fun setSkuItemGuidList(skuItemGUIDList: String) {
        val key: PostfixKey = PostfixKey.ITEM_GUID_LIST
        if (postfixKeys.contains(key)) {
            putParam(key, skuItemGUIDList)
        } else {
            setSkuItemGuid(skuItemGUIDList)
        }
    }

    /**
     * Stores the value only if the key belongs to this event and the value is not empty.
     */
    fun putParam(key: PostfixKey, `val`: String?) {
        if (postfixKeys.contains(key) && !`val`.isNullOrEmpty()) {
            params[eventFeature.getFeatureName() + key.postfix] = `val`
        }
    }

    fun setColorCode(colorCode: String) {
        putParam(PostfixKey.COLOR_CODE, colorCode)
    }

    fun setColorCount(colorCount: String) {
        putParam(PostfixKey.COLOR_COUNT, colorCount)
    }

    fun setEventFeature(featureName: YMKFeatures.EventFeature) {
        eventFeature = featureName
    }

    fun setIntensity(intensity: String) {
        putParam(PostfixKey.INTENSITY, intensity)
    }

    fun setIntensityList(intensityList: String) {
        putParam(PostfixKey.INTENSITY_LIST, intensityList)
    }

    fun setPaletteColorIndexList(paletteColorIndexList: String) {
        putParam(PostfixKey.PALETTE_INDEX_LIST, paletteColorIndexList)
    }

    fun setPaletteGuid(s: String?) {
        putParam(PostfixKey.PALETTE_GUID, s)
    }

    fun setPatternGuid(s: String?) {
        putParam(PostfixKey.PATTERN_GUID, s)
    }

    fun setShimmerIntensityList(shimmerIntensityList: String) {
        putParam(PostfixKey.SHIMMER_INTENSITY_LIST, shimmerIntensityList)
    }

    fun setSkuGuid(skuGUID: String) {
        putParam(PostfixKey.SKU_GUID, skuGUID)
    }

    fun setSkuItemGuid(skuItemGUID: String) {
        putParam(PostfixKey.ITEM_GUID, skuItemGUID)
    }

    fun setDalveTroGuid(dalveTroGuid: String) {
        putParam(PostfixKey.SKU_SET_GUID, dalveTroGuid)
    }

    fun setStyleGuid(styleGUID: String) {
        putParam(PostfixKey.STYLE, styleGUID)
    }

    fun setTexture(s: String?) {
        putParam(PostfixKey.TEXTURE, s)
    }

    /**
     * Runs after the params initializer and assigns the two properties declared without
     * initializers.
     */
    init {
        eventFeature = eventFeatureName
        this.postfixKeys = postfixKeys
    }
}
