/*
 * Holds a float array. The array constructor gives the parameter its own array, so copy yields
 * separate storage, while setValues keeps the caller's array itself.
 */
package filter.params;

public class FloatArrayParam implements Copyable {
    public float[] values;

    public FloatArrayParam() {
    }

    public FloatArrayParam(final float[] values) {
        this.values = new float[values.length];
        System.arraycopy(values, 0, this.values, 0, values.length);
    }

    public void setValues(float[] values) {
        this.values = values;
    }

    @Override
    public Copyable copy() {
        // A null array goes to the empty constructor, because the array constructor reads
        // values.length.
        return values == null ? new FloatArrayParam() : new FloatArrayParam(values);
    }
}
