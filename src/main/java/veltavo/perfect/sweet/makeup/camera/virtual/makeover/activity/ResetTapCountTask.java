/*
 * Runnable that the tap listener posts after the first tap; when it runs, the tap window ends and
 * counting starts over.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

public class ResetTapCountTask implements Runnable {
    public final SecretTapListener listener;

    public ResetTapCountTask(SecretTapListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // too slow -> reset count
        listener.tapPending = false;
        listener.tapCount = 0;
    }
}
