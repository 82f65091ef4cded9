package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A text the server fills into posts at show time: a post's text names it by key. */
public class DynamicTextTag extends Model {
    public String key;
    public String text;

    /** The tags as key to text; a later tag with the same key wins. */
    public static Map<String, String> toTextMap(List<DynamicTextTag> tags) {
        final Map<String, String> map = new HashMap<>();
        for (DynamicTextTag tag : tags) {
            if (tag != null && tag.key != null) {
                map.put(tag.key, tag.text);
            }
        }
        return map;
    }
}
