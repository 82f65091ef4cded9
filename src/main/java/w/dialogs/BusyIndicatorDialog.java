/*
 * Shows a non-cancelable dialog with a loading animation. It appears after an optional delay and
 * stays up for an optional minimum time once the animation starts. Builder collects the activity
 * and both timings, and the constructor inflates the layout and adds a LoadingCircleView to the
 * built-in frame. onStart schedules showRunnable, which makes the content switcher visible and, if
 * the built-in child is displayed, starts the animation and records shownAtMillis; dismiss
 * compares that timestamp with minVisibleMillis and either closes at once or posts dismissRunnable
 * for the remainder. An instance can be started only once, and touches the barrier view blocks are
 * forwarded to touchEventCallback, the activity by default.
 */
package w.dialogs;

import android.app.Activity;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import androidx.annotation.LayoutRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import ad.dialog.BackPressListener;
import ad.dialog.BaseDialog;

import app.tracing.TraceSections;

import app.util.HangupListeners;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import checks.Preconditions2;

import w.BarrierView;
import w.LoadingCircleView;

/**
 * A busy indicator dialog with animation.
 * <p/>
 * It allows following features:
 * <ul>
 *     <li>Single instance only; the same instance can't be shown again.</li>
 *     <li>Show after an optional delay time.</li>
 *     <li>Full customizable layout</li>
 *     <li>Dismissal waits until the minimum visible time has elapsed.</li>
 * </ul>
 */
public class BusyIndicatorDialog extends BaseDialog {
    /**
     * Set from the builder; zero or below makes scheduleShow run showRunnable right away inside
     * onStart.
     */
    private final long showDelayMillis;
    /**
     * Zero or below turns off the minimum-visible wait in dismiss.
     */
    private final long minVisibleMillis;

    private final ViewSwitcher contentSwitcher;
    private final LoadingCircleView loadingCircleView;
    private final BarrierView barrierView;

    /**
     * Posted through Globals by scheduleShow; the animation starts only if the built-in child is
     * on display, so a custom view shown at this point leaves shownAtMillis at -1.
     */
    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            contentSwitcher.setVisibility(View.VISIBLE);
            if (isBuiltInShowing()) {
                startLoadingAnimation();
            }
        }
    };

    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            // The delayed close runs only while HangupListeners reports the activity alive;
            // otherwise the dialog is left as it is.
            if (HangupListeners.activityAlive(getActivity2()).isAlive()) {
                BusyIndicatorDialog.super.dismiss();
            }
        }
    };

    private BackPressListener backPressedListener;
    /**
     * Uptime at which the animation last started; -1 means no start is on record, and then dismiss
     * closes at once.
     */
    private long shownAtMillis = -1;
    /**
     * Cleared by the first onStart; any later onStart on the same instance throws.
     */
    private boolean firstStart = true;
    private Window.Callback touchEventCallback;

    /**
     * Each setup step is wrapped in its own TraceSections section and closed right after, so
     * construction time can be broken down step by step.
     */
    private BusyIndicatorDialog(@NonNull Builder builder) {
        super(builder.activity, R.layout.busy_indicator_dialog);
        TraceSections.Section constructorSection = TraceSections.begin("BusyIndicatorDialog", "BusyIndicatorDialog::constructor");

        this.showDelayMillis = builder.showDelayMillis;
        this.minVisibleMillis = builder.minVisibleMillis;

        TraceSections.Section animationSection = TraceSections.begin("BusyIndicatorDialog", "setWindowAnimations");
        Preconditions2.checkNotNull(getWindow()).setWindowAnimations(R.style.WindowFadeOutAnimationFast);
        animationSection.close();

        // Back presses cannot cancel the dialog; onBackPressed offers them to backPressedListener
        // first.
        setCancelable(false);

        TraceSections.Section switcherSection = TraceSections.begin("BusyIndicatorDialog", "findViewById(R.id.busy_indicator_switcher)");
        this.contentSwitcher = findViewById(R.id.busy_indicator_switcher);
        switcherSection.close();

        TraceSections.Section loadingSection = TraceSections.begin("BusyIndicatorDialog", "createLoadingCircleView");
        this.loadingCircleView = createLoadingCircleView();
        loadingSection.close();

        TraceSections.Section barrierSection = TraceSections.begin("BusyIndicatorDialog", "findViewById(R.id.barrier_view)");
        this.barrierView = findViewById(R.id.barrier_view);
        barrierSection.close();

        // Default target for blocked touches until setTouchEventCallback replaces it.
        this.touchEventCallback = getActivity2();
        constructorSection.close();
    }

    private LoadingCircleView createLoadingCircleView() {
        TraceSections.Section findSection = TraceSections.begin("BusyIndicatorDialog", "setWindowAnimations");
        final @NonNull FrameLayout builtIn = findViewById(R.id.builtIn);
        findSection.close();

        TraceSections.Section createSection = TraceSections.begin("BusyIndicatorDialog", "LoadingCircleView.create()");
        LoadingCircleView result = LoadingCircleView.create(getActivity2(), builtIn);
        createSection.close();

        TraceSections.Section addSection = TraceSections.begin("BusyIndicatorDialog", "builtIn.addView()");
        builtIn.addView(result);
        addSection.close();
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs again each time the dialog restarts, so reuse is rejected after the first
        // pass.
        if (!firstStart) throw new IllegalStateException("Can't show same instance again!!!");
        firstStart = false;
        scheduleShow();
    }

    @Override
    public void onStop() {
        // Drops a pending reveal so showRunnable cannot fire after the dialog has stopped.
        Globals.removeCallbacks(showRunnable);
        super.onStop();
    }

    private void startLoadingAnimation() {
        loadingCircleView.start();
        // Uptime, not wall-clock time, so the interval worked out in dismiss is not skewed by
        // clock changes.
        shownAtMillis = SystemClock.uptimeMillis();
    }

    private boolean isBuiltInShowing() {
        // Child 0 is the built-in loading content; setCustomView switches to child 1 for a custom
        // view.
        return contentSwitcher.getDisplayedChild() == 0;
    }

    private void scheduleShow() {
        // Removing first keeps at most one reveal queued.
        Globals.removeCallbacks(showRunnable);
        if (showDelayMillis > 0) {
            Globals.postDelayed(showRunnable, showDelayMillis);
        } else {
            showRunnable.run();
        }
    }

    @Override
    @MainThread
    public void dismiss() {
        // Calls on a dialog that is not showing are ignored, repeats after closing included.
        if (!isShowing()) {
            return;
        }

        // A later dismiss call cancels any queued close and works out the wait again from the
        // current time.
        Globals.removeCallbacks(dismissRunnable);
        long now = SystemClock.uptimeMillis();
        long visibleMillis = now - shownAtMillis;
        // Example: minVisibleMillis 500, animation started at uptime 1000 and dismiss at 1200 give
        // visibleMillis 200, so dismissRunnable is posted 300 ms later; a call at 1600 would close
        // at once.
        if (minVisibleMillis > 0 && shownAtMillis >= 0 && visibleMillis < minVisibleMillis) {
            long remain = minVisibleMillis - visibleMillis;
            Globals.postDelayed(dismissRunnable, remain);
        } else {
            super.dismiss();
        }
    }

    /**
     * Change the content view; null value will recover to the built-in content view.
     */
    public void setCustomView(@Nullable View view) {
        if (view != null) {
            contentSwitcher.setDisplayedChild(1);
            final @NonNull FrameLayout custom = findViewById(R.id.custom);
            custom.removeAllViews();
            custom.addView(view);
            // A custom view has no tracked start, so dismiss stops waiting for the minimum time.
            shownAtMillis = -1;
        } else {
            if (!isBuiltInShowing()) {
                contentSwitcher.setDisplayedChild(0);
                // The animation restarts only if the content is already revealed; otherwise
                // showRunnable starts it later.
                if (contentSwitcher.getVisibility() == View.VISIBLE) {
                    startLoadingAnimation();
                }
            }
        }
    }

    /**
     * Inflate the given layout and use it as the content view.
     */
    public void setCustomLayout(@LayoutRes int layoutResId) {
        // The parent is passed only for layout parameters; attachToRoot false leaves the view
        // detached until setCustomView adds it to the custom frame.
        View view = LayoutInflater.from(getContext()).inflate(layoutResId, findViewById(R.id.builtIn), false);
        setCustomView(view);
    }

    public void addCustomLayout(@LayoutRes int layoutResId) {
        setCustomLayout(layoutResId);
    }

    public void setOnBackPressedListener(BackPressListener listener) {
        this.backPressedListener = listener;
    }

    @Override
    public void onBackPressed() {
        // A listener that returns true consumes the press, and the default handling is skipped.
        if (backPressedListener != null) {
            if (backPressedListener.onBackPressed()) {
                return;
            }
        }

        super.onBackPressed();
    }

    /**
     * Register a series of views with the barrier view; touch events the barrier listener reports as blocked
     * are forwarded to the touch event callback.
     */
    public void setTouchableViews(Iterable<View> views) {
        barrierView.addBarrierViews(views);
        barrierView.setOnBarrierTouchListener(new BarrierView.OnBarrierTouchListener() {
            @Override
            public boolean onBarrierTouch(View view, MotionEvent event, boolean shouldBlock) {
                // forward the event to the touch event target
                if (shouldBlock) {
                    // Blocked events go to touchEventCallback, and the same flag is returned to
                    // the barrier view.
                    touchEventCallback.dispatchTouchEvent(event);
                }
                return shouldBlock;
            }
        });
    }

    /**
     * The target to dispatch forwarded touch events to
     */
    public void setTouchEventCallback(@NonNull Window.Callback target) {
        this.touchEventCallback = Preconditions2.checkNotNull(target, "touchEventDispatchingTarget can't be null");
    }

    @Deprecated
    public enum Text {
        LOOKS(R.string.waiting_cursor_apply_look_effect),
        PROCESSING(R.string.waiting_cursor_processing_effect),
        ACCESSORY(R.string.waiting_cursor_apply_accessory_effect),
        FACE_SCANNING(R.string.waiting_cursor_face_scanning),
        KAI_EYEBROW(R.string.kai_calculating),

        NO_CHANGE(-1000);

        public final @StringRes
        int stringResId;

        Text(int stringResId) {
            this.stringResId = stringResId;
        }
    }

    /**
     * Both timings default to 0, so a builder with no setters called builds a dialog that shows at
     * once and closes without waiting.
     */
    public static final class Builder {
        private final Activity activity;

        private long showDelayMillis;
        private long minVisibleMillis;

        public Builder(@NonNull Activity activity) {
            this.activity = activity;
        }

        /**
         * Show the dialog only when showDelayMillis elapsed
         */
        public Builder setShowDelayMillis(long showDelayMillis) {
            this.showDelayMillis = showDelayMillis;
            return this;
        }

        /**
         * Close the dialog only when minVisibleMillis elapsed since the loading animation started
         */
        public Builder setMinVisibleMillis(long minDisplayMillis) {
            this.minVisibleMillis = minDisplayMillis;
            return this;
        }

        public BusyIndicatorDialog build() {
            TraceSections.Section buildSection = TraceSections.begin("BusyIndicatorDialog", "BusyIndicatorDialog::Builder::build");
            BusyIndicatorDialog result = new BusyIndicatorDialog(this);
            buildSection.close();
            return result;
        }
    }
}
