/*
 * Holds one float starting at 0 unless given, and copy returns a new instance with the current
 * value.
 */
package filter.params;

public class FloatParamZero implements Copyable {
    public float value;

    public FloatParamZero() {
        this.value = 0f;
    }

    public FloatParamZero(final float value) {
        this.value = value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    @Override
    public Copyable copy() {
        return new FloatParamZero(value);
    }
}
