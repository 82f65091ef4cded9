/*
 * Holds one float, 0 unless set, and copy returns a new instance with the current value.
 */
package filter.params;

public class FloatParamAlt implements Copyable {
    public float value;

    public FloatParamAlt() {
        this.value = 0f;
    }

    public FloatParamAlt(final float value) {
        this.value = value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    @Override
    public Copyable copy() {
        return new FloatParamAlt(value);
    }
}
