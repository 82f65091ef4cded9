/*
 * Holds one float that defaults to 1, and copy carries the current value into a new instance.
 */
package filter.params;

public class FloatParamOne implements Copyable {
    public float value;

    public FloatParamOne() {
        this.value = 1f;
    }

    public FloatParamOne(final float value) {
        this.value = value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    @Override
    public Copyable copy() {
        return new FloatParamOne(value);
    }
}
