/*
 * Holds three floats that all default to 1, each with a setter. Copy rebuilds the object from the
 * current first, second and third values.
 */
package filter.params;

public class TripleParam implements Copyable {
    public float first;
    public float second;
    public float third;

    public TripleParam() {
        this.first = 1f;
        this.second = 1f;
        this.third = 1f;
    }

    public TripleParam(final float first,
                       final float second,
                       final float third) {
        this.first = first;
        this.second = second;
        this.third = third;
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

    @Override
    public Copyable copy() {
        // The values pass in declaration order, matching the constructor, so a copy equals the
        // source field by field.
        return new TripleParam(first, second, third);
    }
}
