/*
 * Holds one float starting at 0, and copy passes the current value to a new instance.
 */
package filter.params;

public class FloatParamLow implements Copyable {
    public float value;

    public FloatParamLow() {
        this.value = 0f;
    }

    public FloatParamLow(final float value) {
        this.value = value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    @Override
    public Copyable copy() {
        return new FloatParamLow(value);
    }
}
