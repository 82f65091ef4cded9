/*
 * Holds one float starting at 1 unless given, and copy returns a new instance with the current
 * value.
 */
package filter.params;

public class FloatParamUnit implements Copyable {
    public float value;

    public FloatParamUnit() {
        this.value = 1f;
    }

    public FloatParamUnit(final float value) {
        this.value = value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    @Override
    public Copyable copy() {
        return new FloatParamUnit(value);
    }
}
