/*
 * Holds a scale and an offset that default to 1 and 0, and copy builds a new instance from both
 * current values.
 */
package filter.params;

public class ScaleOffsetParam implements Copyable {
    public float scale;
    public float offset;

    public ScaleOffsetParam() {
        this.scale = 1f;
        this.offset = 0f;
    }

    public ScaleOffsetParam(final float scale, final float offset) {
        this.scale = scale;
        this.offset = offset;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    @Override
    public Copyable copy() {
        // Scale is passed before offset, matching the constructor.
        return new ScaleOffsetParam(scale, offset);
    }
}
