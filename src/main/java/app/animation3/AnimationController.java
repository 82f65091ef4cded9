package app.animation3;

/**
 * Drives one animation and reports its start and end to a single listener.
 */
public interface AnimationController {
    void setListener(AnimationListener listener);

    // a negative duration falls back to 500 ms
    void start(long duration);
}
