/*
 * Callback for the end of a panel's slide-in animation; it notifies the fragment that the
 * transition has finished.
 */
package app.beauty.settings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * 動畫結束事件監視器
 */
public class AnimationEndListener extends AnimatorListenerAdapter {
    public final AnimationStarter starter;

    public AnimationEndListener(AnimationStarter starter) {
        this.starter = starter;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Skipped once the fragment's hang-up handle no longer reports alive.
        if (this.starter.listener.hangUpHandle.isAlive()) {
            this.starter.listener.fragment.onFinishTransition();
        }
    }
}
