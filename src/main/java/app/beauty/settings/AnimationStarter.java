/*
 * Action run when the fragment's hang-up signal completes: it inflates the slide-fade animator,
 * targets the view, attaches the end listener and starts the animator returned by
 * AnimationDisabler.
 */
package app.beauty.settings;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.view.View;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import app.ui.AnimationDisabler;

/**
 * 當介面大小改變，顯示效果切換動畫
 */
public class AnimationStarter implements io.reactivex.functions.Action {
    public final LayoutChangeListener listener;
    public final View view;

    public AnimationStarter(LayoutChangeListener listener, View view) {
        this.listener = listener;
        this.view = view;
    }

    @Override
    public void run() throws Exception {
        Animator animator = AnimatorInflater.loadAnimator(this.listener.fragment.getActivity(), R.animator.panel_slide_fade_in_top);
        animator.setTarget(this.view);
        animator.addListener(new AnimationEndListener(this));
        AnimationDisabler.disableAnimator(animator).start();
        // LayoutChangeListener made the view invisible, so it is shown again right after the
        // animator starts.
        this.view.setVisibility(View.VISIBLE);
    }
}
