/*
 * Callback pair an animator calls when its animation starts and ends.
 */
package app.animation3;

import java.util.EventListener;

public interface AnimationListener extends EventListener {
    void onStart();

    void onEnd();
}
