/*
 * Integer range and index-check helpers.
 */
package app.util;

public class IntRanges {

    /**
     * Both ends are inclusive, and the range descends when to < from: rangeOf(3, 1) gives [3, 2,
     * 1] and rangeOf(2, 2) gives [2].
     */
    public static int[] rangeOf(int from, int to) {
        int count = Math.abs(to-from) + 1;
        int[] result = new int[count];
        if (to < from) {
            for (int i = 0; i < count; ++i)
                result[i] = from - i;
        } else {
            for (int i = 0; i < count; ++i)
                result[i] = from + i;
        }
        return result;
    }

    public static void checkIndex(int index, int size) {
        if (index < 0 || index >= size)
            throw new IndexOutOfBoundsException("Invalid index " + index + ", size is " + size);
    }
}
