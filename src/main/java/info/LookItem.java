package info;

/**
 * A look's item as its palette rows are written: the item's guid, the feature tag its palettes
 * are filed under, and one palette of it (guid and intensity).
 */
public final class LookItem {
    private final String guid;
    private final String tagName;

    public LookItem(String guid, String tagName) {
        this.guid = guid;
        this.tagName = tagName;
    }

    public String getGuid() {
        return guid;
    }

    public String getTagName() {
        return tagName;
    }

    /** A palette of the item: its guid and the intensity stored with it. */
    public static final class Palette {
        private final String guid;
        private final float intensity;

        public Palette(String guid, float intensity) {
            this.guid = guid;
            this.intensity = intensity;
        }

        public String getGuid() {
            return guid;
        }

        public float getIntensity() {
            return intensity;
        }
    }
}
