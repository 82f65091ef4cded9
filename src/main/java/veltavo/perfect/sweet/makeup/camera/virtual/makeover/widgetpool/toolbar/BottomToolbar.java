package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar;

import android.animation.Animator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;

import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;

import app.editflow.Session;
import ui.BusyIndicator;

/**
 * A toolbar at the bottom of the editor (looks, menu...): a panel of the editor with its own
 * layout that slides in and out, and can drop the changes it made.
 */
public abstract class BottomToolbar extends EditViewActivity.EditActivityHost {

    /** Told when an asynchronous step of the toolbar is over. */
    public interface Callback {
        void onDone();
    }

    @LayoutRes
    public abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * Edit (delete) mode of the toolbar's list: the barrier over the photo hands its touches to the
     * listener until the mode ends.
     */
    public void enterEditMode(androidx.recyclerview.widget.RecyclerView list, w.BarrierView.OnBarrierTouchListener listener) {
        bindBarrierListener(list, listener);
    }

    /** Ends edit mode: the barrier over the photo goes. */
    public void exitEditMode() {
        hideBarrier();
    }

    /**
     * Drops what the toolbar changed; the callback runs once that is done. A toolbar that keeps
     * nothing of its own has nothing to drop.
     */
    public void discardChanges(@Nullable Callback callback) {
        if (callback != null) {
            callback.onDone();
        }
    }

    /** The image of the editor was (re)loaded; loaded is false when that failed. */
    public void onImageStateLoaded(ImageStateInfo info, boolean loaded) {
    }

    public BusyIndicator showBusyIndicator() {
        return showDelayedBusyIndicator(0L, 0);
    }

    public BusyIndicator showBusyIndicatorWithText(@StringRes int textRes) {
        return showDelayedBusyIndicator(0L, textRes);
    }

    /** Shows the editor's busy indicator (with the text, if any) after delayMillis, until closed. */
    public BusyIndicator showDelayedBusyIndicator(long delayMillis, @StringRes int textRes) {
        final Session session = createPendingTask(delayMillis, textRes);
        return session::close;
    }

    @Nullable
    public TopToolBar getTopToolBar() {
        final EditViewActivity activity = getEditViewActivity();
        return activity == null ? null : activity.getTopToolBar();
    }

    /** Slides the toolbar up into view. */
    public void showWithAnimation(@Nullable Animator.AnimatorListener listener) {
        final View view = getView();
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setTranslationY(view.getHeight());
        final android.view.ViewPropertyAnimator animator = view.animate().translationY(0f).setDuration(ANIMATION_MILLIS);
        animator.setListener(listener);
        animator.start();
    }

    /** Slides the toolbar down out of view, then hides it. */
    public void hideWithAnimation(@Nullable final Animator.AnimatorListener listener) {
        final View view = getView();
        if (view == null) {
            return;
        }
        view.animate().translationY(view.getHeight()).setDuration(ANIMATION_MILLIS)
                .setListener(new android.animation.AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (listener != null) {
                            listener.onAnimationStart(animation);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.GONE);
                        if (listener != null) {
                            listener.onAnimationEnd(animation);
                        }
                    }
                }).start();
    }

    private static final long ANIMATION_MILLIS = 300L;
}
