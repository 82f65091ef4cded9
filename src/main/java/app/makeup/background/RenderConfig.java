/*
 * Holds seven integers (input and output size, two offsets and stride) that cannot change once
 * built. RenderConfigBuilder collects them through chained with-methods, and build() copies the
 * builder's current values through its static getters into a new RenderConfig. A second set of
 * builder setters, named after eyebrow panels, writes each value into one of the same seven
 * fields, so a config can be filled in either vocabulary.
 */
package app.makeup.background;

public final class RenderConfig {
    public final int inputWidth, inputHeight;
    public final int stride, outputWidth, outputHeight;
    public final int offsetX, offsetY;

    /**
     * The values are copied, so changing the builder after build() leaves this config unchanged,
     * and one builder can produce several configs.
     */
    public RenderConfig(RenderConfigBuilder builder) {
        inputWidth = RenderConfigBuilder.getInputWidth(builder);
        inputHeight = RenderConfigBuilder.getInputHeight(builder);
        outputWidth = RenderConfigBuilder.getOutputWidth(builder);
        outputHeight = RenderConfigBuilder.getOutputHeight(builder);
        offsetX = RenderConfigBuilder.getOffsetX(builder);
        offsetY = RenderConfigBuilder.getOffsetY(builder);
        stride = RenderConfigBuilder.getStride(builder);
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getInputWidth() {
        return inputWidth;
    }

    public int getInputHeight() {
        return inputHeight;
    }

    public int getStride() {
        return stride;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    /**
     * Fields start at 0, so any value never set is built as 0.
     */
    public static class RenderConfigBuilder {
        public int inputWidth, inputHeight;
        public int stride, outputWidth, outputHeight;
        public int offsetX, offsetY;

        public static int getInputWidth(RenderConfigBuilder builder) {
            return builder.inputWidth;
        }

        public static int getInputHeight(RenderConfigBuilder builder) {
            return builder.inputHeight;
        }

        public static int getOutputWidth(RenderConfigBuilder builder) {
            return builder.outputWidth;
        }

        public static int getOutputHeight(RenderConfigBuilder builder) {
            return builder.outputHeight;
        }

        public static int getOffsetX(RenderConfigBuilder builder) {
            return builder.offsetX;
        }

        public static int getOffsetY(RenderConfigBuilder builder) {
            return builder.offsetY;
        }

        public static int getStride(RenderConfigBuilder builder) {
            return builder.stride;
        }

        // The eyebrow panels' names: the live eyebrow filter reads the brow geometry from these
        // slots (curvature, thickness, x, y, shape, head, tail in the engine's order).
        public RenderConfigBuilder withCurvature(int val) {
            // Curvature is stored in inputWidth; since the two setters share that field,
            // withCurvature(3).withInputWidth(5) leaves inputWidth at 5.
            return withInputWidth(val);
        }

        public RenderConfigBuilder withThickness(int val) {
            // Thickness goes to inputHeight, position X to outputWidth and position Y to
            // outputHeight, and each is read back through the matching getter.
            return withInputHeight(val);
        }

        public RenderConfigBuilder withPositionX(int val) {
            return withOutputWidth(val);
        }

        public RenderConfigBuilder withPositionY(int val) {
            return withOutputHeight(val);
        }

        public RenderConfigBuilder withShape(int val) {
            // Shape is kept in offsetX and head location in offsetY.
            return withOffsetX(val);
        }

        public RenderConfigBuilder withHeadLocation(int val) {
            return withOffsetY(val);
        }

        public RenderConfigBuilder withTailLocation(int val) {
            // Tail location ends up in stride, so getStride() is how it is read back.
            return withStride(val);
        }

        public RenderConfigBuilder withInputWidth(int val) {
            inputWidth = val;
            return this;
        }

        public RenderConfigBuilder withInputHeight(int val) {
            inputHeight = val;
            return this;
        }

        public RenderConfigBuilder withStride(int val) {
            stride = val;
            return this;
        }

        public RenderConfigBuilder withOutputWidth(int val) {
            outputWidth = val;
            return this;
        }

        public RenderConfigBuilder withOutputHeight(int val) {
            outputHeight = val;
            return this;
        }

        public RenderConfigBuilder withOffsetX(int val) {
            offsetX = val;
            return this;
        }

        public RenderConfigBuilder withOffsetY(int val) {
            offsetY = val;
            return this;
        }

        public RenderConfig build() {
            // Each call creates a new config from the builder's values at that moment.
            return new RenderConfig(this);
        }
    }
}
