/*
 * Holds five floats and an optional float array. setValues also spreads the array's leading
 * entries into second, third and fourth. The full constructor takes its own copy of a non-null
 * array, so copy gives the new instance separate storage, while setValues keeps the caller's
 * array.
 */
package filter.params;

public class SixParam implements Copyable {
    public float first;
    public float second;
    public float third;
    public float fourth;
    public float fifth;
    public float[] values;

    /**
     * The first value defaults to 0.375, the other floats to 0, and values stays null.
     */
    public SixParam() {
        this.first = 0.375f;
        this.second = 0f;
        this.third = 0f;
        this.fourth = 0f;
        this.fifth = 0f;
    }

    public void setValues(float[] values) {
        // A null array changes nothing, and entries past index 2 stay only in values. For example,
        // {0.2, 0.4, 0.6, 0.8} sets second to 0.2, third to 0.4 and fourth to 0.6. An empty array
        // only replaces values.
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (i == 0) {
                    this.second = values[i];
                } else if (i == 1) {
                    this.third = values[i];
                }else if (i == 2) {
                    this.fourth = values[i];
                }
            }
            this.values = values;
        }
    }

    public SixParam(final float first,
                    final float second,
                    final float third,
                    final float fourth,
                    final float fifth,
                    final float[] values) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        if (values != null) {
            this.values = new float[values.length];
            System.arraycopy(values, 0, this.values, 0, values.length);
        }
    }

    public void setFourth(float fourth) {
        this.fourth = fourth;
    }

    public void setFifth(float fifth) {
        this.fifth = fifth;
    }

    @Override
    public Copyable copy() {
        return new SixParam(first, second, third, fourth, fifth, values);
    }

    public void setThird(float third) {
        this.third = third;
    }

    public void setSecond(float second) {
        this.second = second;
    }

    public void setFirst(float first) {
        this.first = first;
    }
}
