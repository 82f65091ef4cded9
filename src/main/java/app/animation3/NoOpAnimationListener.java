package app.animation3;

/**
 * Default listener, so controllers can call onStart and onEnd without null checks.
 */
public class NoOpAnimationListener implements AnimationListener {
    public void onStart() {
        // do nothing
    }

    public void onEnd() {
        // do nothing
    }
}
