/*
 * Holds seven floats, each set through its own setter. Copy hands all seven to the full
 * constructor in declaration order. Because the fields are primitives, a copy starts with the same
 * values, and later changes to either instance do not affect the other.
 */
package filter.params;

public class SevenFloatParam implements Copyable {
    public float first;
    public float second;
    public float third;
    public float fourth;
    public float fifth;
    public float sixth;
    public float seventh;

    /**
     * The first value defaults to 1 and the other six to 0.5.
     */
    public SevenFloatParam() {
        this.first = 1f;
        this.second = 0.5f;
        this.third = 0.5f;
        this.fourth = 0.5f;
        this.fifth = 0.5f;
        this.sixth = 0.5f;
        this.seventh = 0.5f;
    }

    public SevenFloatParam(final float first,
                           final float second,
                           final float third,
                           final float fourth,
                           final float fifth,
                           final float sixth,
                           final float seventh) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
        this.seventh = seventh;
    }

    public void setFirst(float first) {
        this.first = first;
    }

    public void setFourth(float fourth) {
        this.fourth = fourth;
    }

    public void setThird(float third) {
        this.third = third;
    }

    @Override
    public Copyable copy() {
        // The arguments follow the constructor's first-to-seventh order, so reordering them would
        // silently swap values in every copy.
        return new SevenFloatParam(first, second, third, fourth, fifth, sixth, seventh);
    }

    public void setSecond(float second) {
        this.second = second;
    }

    public void setSeventh(float seventh) {
        this.seventh = seventh;
    }

    public void setSixth(float sixth) {
        this.sixth = sixth;
    }

    public void setFifth(float fifth) {
        this.fifth = fifth;
    }
}
