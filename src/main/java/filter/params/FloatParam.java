/*
 * Holds one float that defaults to 0, and copy carries the current value into a new instance.
 */
package filter.params;

public class FloatParam implements Copyable {
    public float value;

    public FloatParam() {
        this.value = 0f;
    }

    public FloatParam(final float value) {
        this.value = value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    @Override
    public Copyable copy() {
        return new FloatParam(value);
    }
}
