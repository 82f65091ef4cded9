/*
 * Immutable record of values copied in by the constructor, plus five legacy fields fixed at "" or
 * 0. Besides the plain getters, a second set of accessors reads the same fields under other names:
 * getTagName returns name, getSkuGuid returns group and getVersion returns weight. A few accessors
 * derive values: isDeletable tests color and isHot parses category as JSON. enabledText is "true"
 * or "false" from textFlag, independent of enabled.
 */
package app.zendemex;

public class ItemDetails {
    private final String id;
    private final String name;
    private final String brand;
    /**
     * Read by getSku(), getThumbnail() and getThumbnailPath() alike.
     */
    private final String sku;
    /**
     * Also read by getSourceType() and isDeletable(), so its value decides whether the item can be
     * deleted.
     */
    private final String color;
    private final String size;
    private final float weight;
    private final boolean enabled;
    private final String group;
    /**
     * Also returned by getExtraInfo() and parsed as JSON by isHot().
     */
    private final String category;
    private final String subtitle;
    private final String tagline;
    private final String description;
    private final String imageUrl;
    private final String enabledText;
    private final int priority;
    private final boolean flagA;
    private final boolean flagB;
    @Deprecated
    private final String legacyId;
    @Deprecated
    private final String legacyName;
    private final int legacyRank;
    private final int legacyLevel;
    private final int legacyScore;

    public ItemDetails(String id, String name, String brand, String sku, String color, String size, float weight, boolean enabled, String group, String category, String subtitle, String tagline, String description, String imageUrl, int priority, boolean flagA, boolean flagB) {
        // Passes false for textFlag, so getEnabledText() is always "false" for objects built here.
        this(id, name, brand, sku, color, size, weight, enabled, group, category, subtitle, tagline, description, imageUrl, false, priority, flagA, flagB);
    }

    public ItemDetails(String id, String name, String brand, String sku, String color, String size, float weight, boolean enabled, String group, String category, String subtitle, String tagline, String description, String imageUrl, boolean textFlag, int priority, boolean flagA, boolean flagB) {
        // Legacy values are constants, not arguments: the string ones are always "" and the int
        // ones always 0.
        this.legacyId = "";
        this.legacyName = "";
        this.legacyRank = 0;
        this.legacyLevel = 0;
        this.legacyScore = 0;
        this.id = id;
        this.name = name;
        this.brand = brand;
        this.sku = sku;
        this.color = color;
        this.size = size;
        this.weight = weight;
        this.enabled = enabled;
        this.group = group;
        this.category = category;
        this.subtitle = subtitle;
        this.tagline = tagline;
        this.description = description;
        this.imageUrl = imageUrl;
        // The only source of enabledText; it does not look at enabled.
        this.enabledText = textFlag ? "true" : "false";
        this.priority = priority;
        this.flagA = flagA;
        this.flagB = flagB;
    }

    public String getLegacyId() {
        return this.legacyId;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getTagline() {
        return this.tagline;
    }

    public int getLegacyRank() {
        return this.legacyRank;
    }

    public int getLegacyLevel() {
        return this.legacyLevel;
    }

    public int getLegacyScore() {
        return this.legacyScore;
    }

    public String getCategory() {
        return this.category;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getId() {
        return this.id;
    }

    public String getEnabledText() {
        return this.enabledText;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public String getBrand() {
        return this.brand;
    }

    public int getPriority() {
        return this.priority;
    }

    public String getGroup() {
        return this.group;
    }

    public String getColor() {
        return this.color;
    }

    public String getSize() {
        return this.size;
    }

    public String getDescription() {
        return this.description;
    }

    public String getSku() {
        return this.sku;
    }

    // A PatternInfo row read through PatternRepository, under the pattern's own names (the
    // column of each is in PatternRepository's javadoc).

    public String getTagName() {
        return this.name;
    }

    public String getLocalizedName() {
        return this.brand;
    }

    public String getThumbnail() {
        return this.sku;
    }

    public String getSourceType() {
        return this.color;
    }

    public String getSupportMode() {
        return this.size;
    }

    /**
     * Returns the weight field, so it always equals getWeight().
     */
    public float getVersion() {
        return this.weight;
    }

    public boolean isNew() {
        // The same boolean as isEnabled().
        return this.enabled;
    }

    public String getSkuGuid() {
        return this.group;
    }

    public String getExtraInfo() {
        return this.category;
    }

    public String getPreview() {
        return this.subtitle;
    }

    public String getTextureSupportedMode() {
        return this.description;
    }

    public String getHiddenInRoom() {
        return this.imageUrl;
    }

    /** Patterns installed with the app (source DEFAULT) can't be deleted. */
    public boolean isDeletable() {
        // The match is case-sensitive: a null color or "default" in lower case both count as
        // deletable, and only exactly "DEFAULT" blocks deletion.
        return !"DEFAULT".equals(this.color);
    }

    /** The "is_hot" flag of the pattern's extra data; false when absent or unreadable. */
    public boolean isHot() {
        try {
            // Null or "" short-circuits to false before any parsing. Example: {"is_hot":true}
            // gives true, {} gives false, and text that is not a JSON object throws JSONException,
            // which is caught below.
            return this.category != null && !this.category.isEmpty() && new org.json.JSONObject(this.category).optBoolean("is_hot");
        } catch (org.json.JSONException e) {
            return false;
        }
    }

    /** A pattern's thumbnail (ThumbPath), which PatternRepository keeps in sku. */
    public String getThumbnailPath() {
        // The same value as getThumbnail().
        return this.sku;
    }

    public String getLegacyName() {
        return this.legacyName;
    }

    public String getName() {
        return this.name;
    }

    public float getWeight() {
        return this.weight;
    }

    /**
     * The same value as isNft(); isFlagA() likewise equals isPremium().
     */
    public boolean isFlagB() {
        return this.flagB;
    }

    public boolean isFlagA() {
        return this.flagA;
    }

    /** flagA: the item is premium (PatternInfo.is_premium). */
    public boolean isPremium() {
        return this.flagA;
    }

    /** flagB: the item is an NFT (PatternInfo.is_nft). */
    public boolean isNft() {
        return this.flagB;
    }
}
