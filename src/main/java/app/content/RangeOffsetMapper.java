/*
 * Converts between slider progress and signed values by the shared, mutable offset, which is 100
 * by default. The simple add and subtract pairs are exact inverses. removeOffset and applyOffset
 * instead use a dead band: with offset 100, progress 100 to 120 all give 0, and higher progress is
 * shifted down by 20.
 */
package app.content;

public class RangeOffsetMapper {
    public static int offset = 100;

    /**
     * For example, 50 gives -50, 110 gives 0 and 130 gives 10. applyOffset reverses this,
     * returning 50, 110 (the middle of the band) and 130.
     */
    public static int removeOffset(int value0_100) {
        if (value0_100<= 100) {
            return value0_100- offset;
        } else if (value0_100<= 120) {
            return 100 - offset;
        } else {
            return value0_100-20- offset;
        }
    }

    public static int applyOffset(int value0_100) {
        int r = value0_100+ offset;
        if (r< 100)
            return r;
        else if (r == 100)
            return 110;
        else
            return r+20;
    }

    public static int subtractOffset(int value0_100) {
        return value0_100- offset;
    }

    public static int addOffset(int value0_100) {
        return value0_100+ offset;
    }

    /** Eyebrow slider progress (0..200) to the model's value (-100..100). */
    public static int toModelValue(int progress) {
        return subtractOffset(progress);
    }

    public static int toParamValue(int progress) {
        return subtractOffset(progress);
    }

    /** The model's value (-100..100) to eyebrow slider progress (0..200). */
    public static int toSeekBarValue(int value) {
        return addOffset(value);
    }

    public static int toProgress(int value) {
        return addOffset(value);
    }
}
