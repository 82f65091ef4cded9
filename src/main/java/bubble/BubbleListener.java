package bubble;

/**
 * Told when a bubble view shows and when it is dismissed.
 */
public interface BubbleListener {
    void onShow();

    void onDismiss();
}
