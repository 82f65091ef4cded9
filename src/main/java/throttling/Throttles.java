package throttling;

/**
 * Throttles for repeated debug work.
 */
public final class Throttles {
    private Throttles() {
    }

    /**
     * A named throttle with the limits it was made with (two rates, and the largest frame size it
     * covers).
     */
    public static final class Throttle {
        public final String name;
        public final float rate;
        public final float burst;
        public final int maxWidth;
        public final int maxHeight;

        public Throttle(String name, float rate, float burst, int maxWidth, int maxHeight) {
            this.name = name;
            this.rate = rate;
            this.burst = burst;
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
        }
    }
}
