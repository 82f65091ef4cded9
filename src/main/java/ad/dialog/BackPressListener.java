/*
 * Single-method callback for back-button presses that reports its outcome as a boolean.
 */
package ad.dialog;

public interface BackPressListener {
    boolean onBackPressed();
}
