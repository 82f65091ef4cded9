/*
 * Holds a look's attribute data as public final string fields and untyped lists. The no-arg
 * constructor fills every string with an empty string and every list with an immutable empty list,
 * and EMPTY is one shared instance built that way.
 */
package app.look.meta;

import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

@Gsonlizable
public class LookAttributes {
    /**
     * Shared default instance. Its lists are immutable, so callers cannot change it through them.
     */
    public static final LookAttributes EMPTY = new LookAttributes();

    public final List<Object> patterns;
    public final List<Object> colors;
    public final List<Object> shimmer_intensities;
    public final List<Object> color_is_shimmers;
    public final List<Object> styles;
    public final List<Object> supported_patterns;
    public final List<Object> textures;

    public final String attr_sku_guid;
    public final String attr_guid;
    public final String attr_item_thumbnail;
    public final String attr_item_thumbnail_indexed;
    public final String attr_item_palette_thumbnail;
    public final String attr_color_number;
    public final String attr_color_intensities;
    public final String attr_shine_intensities;
    public final String attr_hair_dye_mode;

    public LookAttributes() {
        attr_sku_guid = "";
        attr_guid = "";
        attr_item_thumbnail = "";
        attr_item_thumbnail_indexed = "";
        attr_item_palette_thumbnail = "";
        attr_color_number = "";
        attr_color_intensities = "";
        attr_shine_intensities = "";
        attr_hair_dye_mode = "";

        // Collections.emptyList() rejects add and set, so these defaults can be read but not
        // filled in place.
        patterns = Collections.emptyList();
        colors = Collections.emptyList();
        shimmer_intensities = Collections.emptyList();
        color_is_shimmers = Collections.emptyList();
        styles = Collections.emptyList();
        supported_patterns = Collections.emptyList();
        textures = Collections.emptyList();
    }
}
