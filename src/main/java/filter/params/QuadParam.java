/*
 * Holds four floats that default to 0, 0.5, 0.5 and 0.5, each with its own setter. Copy passes all
 * four to the full constructor.
 */
package filter.params;

public class QuadParam implements Copyable {
    public float first;
    public float second;
    public float third;
    public float fourth;

    public QuadParam() {
        this.first = 0.0f;
        this.second = 0.5f;
        this.third = 0.5f;
        this.fourth = 0.5f;
    }

    public QuadParam(final float first,
                     final float second,
                     final float third,
                     final float fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    public void setFourth(float fourth) {
        this.fourth = fourth;
    }

    public void setThird(float third) {
        this.third = third;
    }

    public void setFirst(float first) {
        this.first = first;
    }

    @Override
    public Copyable copy() {
        // The arguments follow the constructor's first-to-fourth order, so reordering them would
        // swap values in every copy.
        return new QuadParam(first, second, third, fourth);
    }

    public void setSecond(float second) {
        this.second = second;
    }
}
