/*
 * Callback with one notification for cancellation and one for completion.
 */
package app.livepreview;

public interface StateListener {
    void onCancelled();

    void onCompleted();
}
