/*
 * Holds five fixed image limits (minimum and maximum width and height, plus quality) built through
 * a builder whose setters chain; a limit never set stays -1.
 */
package app.content;

public class GridConfig {
    /**
     * Built with no setters, so every limit is -1.
     */
    public static GridConfig DEFAULT = new GridConfigBuilder().build();

    public final int minWidth;
    public final int minHeight;
    public final int maxWidth;
    public final int maxHeight;
    public final int quality;

    /**
     * Copies the builder's values, so later setter calls on the same builder do not change this
     * instance.
     */
    public GridConfig(GridConfigBuilder builder) {
        minWidth = builder.minWidth;
        minHeight = builder.minHeight;
        maxWidth = builder.maxWidth;
        maxHeight = builder.maxHeight;
        quality = builder.quality;
    }

    public static class GridConfigBuilder {
        public int minWidth = -1;
        public int minHeight = -1;
        public int maxWidth = -1;
        public int maxHeight = -1;
        public int quality = -1;

        public GridConfigBuilder() { }

        public GridConfigBuilder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public GridConfigBuilder setMaxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public GridConfigBuilder setMinWidth(int minWidth) {
            this.minWidth = minWidth;
            return this;
        }

        public GridConfigBuilder setMinHeight(int minHeight) {
            this.minHeight = minHeight;
            return this;
        }

        public GridConfigBuilder setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        /**
         * Each call makes a new instance, so one builder can produce several configs.
         */
        public GridConfig build() {
            return new GridConfig(this);
        }
    }
}
