/*
 * Immutable value object: the constructor copies its arguments into final fields and the getters
 * return them unchanged. defaultNote and defaultTag are always the empty string. enabledText is
 * the text "true" or "false" taken from the separate override flag, so it can disagree with
 * isEnabled().
 */
package app.zendemex;

public class Item {

    private final String id;
    private final String name;
    private final int count;
    private final String type;
    private final String color;
    private final String size;
    private final float weight;
    private final int rank;
    private final boolean enabled;
    private final String category;
    private final String shade;
    private final String material;
    private final String tag;
    private final String enabledText;
    private final String defaultNote;
    private final String defaultTag;

    public Item(String id, String name, int count, String type, String color, String size, float weight, int rank, boolean enabled, String category, String shade, String material, String tag) {
        // Passes false as the override, so items built here always report getEnabledText() as
        // "false", whatever enabled is.
        this(id, name, count, type, color, size, weight, rank, enabled, category, shade, material, tag, false);
    }

    public Item(String id, String name, int count, String type, String color, String size, float weight, int rank, boolean enabled, String category, String shade, String material, String tag, boolean otherEnabledOverride) {
        // These two are not constructor arguments: both are fixed to "" for every instance.
        this.defaultNote = "";
        this.defaultTag = "";
        this.id = id;
        this.name = name;
        this.count = count;
        this.type = type;
        this.color = color;
        this.size = size;
        this.weight = weight;
        this.rank = rank;
        this.enabled = enabled;
        this.category = category;
        this.shade = shade;
        this.material = material;
        this.tag = tag;
        // Only this flag sets enabledText; enabled is stored separately. Example: enabled = true
        // with the override false gives isEnabled() true and getEnabledText() "false".
        this.enabledText = otherEnabledOverride ? "true" : "false";
    }

    public int getCount() {
        return this.count;
    }

    public String getMaterial() {
        return this.material;
    }

    public String getName() {
        return this.name;
    }

    public String getDefaultNote() {
        return this.defaultNote;
    }

    public String getDefaultTag() {
        return this.defaultTag;
    }

    public String getId() {
        return this.id;
    }

    public String getType() {
        return this.type;
    }

    public int getRank() {
        return this.rank;
    }

    public String getCategory() {
        return this.category;
    }

    public String getSize() {
        return this.size;
    }

    public String getTag() {
        return this.tag;
    }

    public String getColor() {
        return this.color;
    }

    public String getShade() {
        return this.shade;
    }

    public float getWeight() {
        return this.weight;
    }

    /**
     * String form of the override flag, not of isEnabled().
     */
    public String getEnabledText() {
        return this.enabledText;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

}
