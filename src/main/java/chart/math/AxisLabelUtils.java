package chart.math;

public class AxisLabelUtils  {
    public static final int[] powersOfTen = new int[] { 1, 10, 100, 1000, 10000, 100000, 1000000 };

    /**
     * Computes the axis values between min and max for the given label count
     * and fills them into the buffer.
     */
    public static void computeAxisValues(float min, float max, int labelCount, AxisLabelBuffer out) {

        double range = max - min;

        // Zero labels or a non-positive range give an empty result, and decimals keeps its
        // previous value.
        if (labelCount == 0 || range <= 0) {
            out.entries = new float[] {};
            out.count = 0;
            return;
        }


        // Find out how much spacing (in y value space) between axis values
        double rawInterval = range / (double) labelCount;
        // Example: min 0, max 97, labelCount 6. The raw interval 16.17 rounds to 20, giving ticks
        // 0, 20, 40, 60, 80 (count 5, decimals 0).
        double interval = roundToPrecision(rawInterval);

        // Normalize interval
        double intervalMagnitude = Math.pow(10, (int) Math.log10(interval));
        int intervalSigDigit = (int) (interval / intervalMagnitude);
        // An interval of 70, for example, becomes 100.
        if (intervalSigDigit > 5) {
            // Use one order of magnitude higher, to avoid intervals like 0.9 or
            // 90
            interval = Math.floor(10 * intervalMagnitude);
        }

        double first = Math.ceil(min / interval) * interval;

        // Nudged up by one ulp so a tick equal to the floored max still passes f <= last despite
        // rounding in f += interval.
        double last = nextUp(Math.floor(max / interval) * interval);

        double f;
        int i;
        int n = 0;

        for (f = first; f <= last; f += interval) {
            ++n;
        }

        out.count = n;

        // The array is reused across calls and only ever grown, never shrunk.
        if (out.entries.length < n) {
            // Ensure stops contains at least numStops elements.
            out.entries = new float[n];
        }

        for (f = first, i = 0; i < n; f += interval, ++i) {
            out.entries[i] = (float) f;
        }

        // set decimals
        if (interval < 1) {
            // Example: interval 0.05 gives -log10 = 1.30, so 2 decimals.
            out.decimals = (int) Math.ceil(-Math.log10(interval));
        } else {
            out.decimals = 0;
        }
    }

    /**
     * Returns the next double above d. For negative d, stepping the raw bits down moves toward
     * zero. Adding 0.0 turns -0.0 into +0.0, so zero steps to the smallest positive value.
     */
    public static double nextUp(double d) {
        if (Double.isNaN(d) || d == Double.POSITIVE_INFINITY) {
            return d;
        } else {
            d += 0.0;
            return Double.longBitsToDouble(Double.doubleToRawLongBits(d) + ((d >= 0.0) ? +1 : -1));
        }
    }
    /**
     * Rounds the given number to the next significant number.
     *
     * @param number The number to round
     * @return The rounded number
     */
    public static float roundToPrecision(double number) {

        float d = (float) Math.ceil((float)Math.log10(number < 0 ? -number : number));
        int pw = 1 - (int) d;
        float magnitude = (float) Math.pow(10, pw);
        float shifted = Math.round(number*magnitude);
        return shifted/magnitude;
    }

    /**
     * Writes right-aligned, ending at buffer[digitCount - 1], and returns the character count.
     * Example: 3.25 with zeroCount 2 gives "3.25", 4 chars.
     */
    public static int formatFloat(char[] buffer, float v, int digitCount, int zeroCount, char decimalSeparator) {

        if (zeroCount >= powersOfTen.length) {
            buffer[digitCount - 1] = '.';
            return 1;
        }

        if (v == 0.0f) {
            buffer[digitCount - 1] = '0';
            return 1;
        }

        int digitsPrinted = 0;
        boolean negative = false;

        // avoid adding the (v > -1 && v < 1)) test by avoiding negative numbers
        if (v < 0) {
            v = -v;
            negative = true;
        }

        long value = Math.round(v * powersOfTen[zeroCount]);
        int index = digitCount - 1;
        while ((value != 0) || (digitsPrinted < (zeroCount + 1))) {
            long newValue = value / 10;
            int digit = (int) (value % 10); // shorter way to do "value - (newValue * 10)"
            value = newValue;
            buffer[index--] = (char)(digit + '0'); // fill digit in "buffer", decrease "index" after we did it

            ++digitsPrinted;

            if (digitsPrinted == zeroCount) {
                buffer[index--] = decimalSeparator;
                ++digitsPrinted;
            }
        }

        // Example: 0.5 with zeroCount 1 ends with the separator in front, so a leading '0' is
        // added to give "0.5".
        char ch = buffer[index + 1];

        if (ch == decimalSeparator) {
            buffer[index--] = '0'; // separator at the zero position, adding another zero
            ++digitsPrinted;
        }

        if (negative) {
            buffer[index] = '-';
            digitsPrinted++;
        }

        return digitsPrinted;
    }
}
