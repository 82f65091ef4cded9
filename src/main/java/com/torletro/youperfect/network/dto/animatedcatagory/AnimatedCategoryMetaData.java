package com.torletro.youperfect.network.dto.animatedcatagory;

import com.renvivel.model.Model;

/**
 * The JSON metadata of an animated-content category (AnimatedCategoryInfo.jsonString): its id, the
 * name shown on the category chip and the chip colour ("#AARRGGBB"; may be empty).
 */
public class AnimatedCategoryMetaData extends Model {
    public String categoryId;
    public String name;
    public String color;
}
