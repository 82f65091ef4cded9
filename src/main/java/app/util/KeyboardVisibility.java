/*
 * Detects whether the soft keyboard is open by comparing the root view's height with the window's
 * visible frame on every global layout pass, and emits a change event through a PublishSubject.
 * observeKeyboardVisibility looks up the activity's content view and registers a LayoutListener on
 * it at once if the view is attached; otherwise an AttachListener registers it on attach.
 * Detaching removes the layout listener. The returned observable's doFinally runs a
 * ListenerCleaner, which removes both listeners through weak references. LayoutListener remembers
 * the last state, so events are emitted only when visibility flips.
 */
package app.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.View.OnAttachStateChangeListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import io.reactivex.subjects.PublishSubject;

import java.lang.ref.WeakReference;

/**
 * Observes keyboard visibility events from an activity
 */
public final class KeyboardVisibility {

    /**
     * @param activity the activity to observe keyboard visibility
     * @return an observable with emitted keyboard visibility events
     */
    public static io.reactivex.Observable<VisibilityListener> observeKeyboardVisibility(@NonNull Activity activity, int thresholdPixels, @NonNull VisibilitySource source) {
        View root = activity.findViewById(android.R.id.content);
        // A missing content view is reported as an error observable instead of a thrown exception,
        // so the caller sees it in onError.
        if (root == null) {
            return io.reactivex.Observable.error(new NullPointerException("root view not found, please call observeKeyboardVisibility after set activity layout"));
        }
        // layoutOnAttach is the inverse of this flag, so the layout listener is added exactly
        // once: here if already attached, otherwise by the AttachListener on attach.
        final boolean attached = root.isAttachedToWindow();
        final LayoutListener layoutListener = new LayoutListener(activity, thresholdPixels, source);
        if (attached) {
            root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
        AttachListener attachListener = new AttachListener(root, !attached, layoutListener);
        root.addOnAttachStateChangeListener(attachListener);

        final ListenerCleaner cleaner = new ListenerCleaner(activity, layoutListener, attachListener);
        // doFinally runs the cleanup when the subscriber disposes or the stream terminates, so
        // callers must dispose to unhook the listeners from the content view.
        return VisibilitySource.observableOf(source).doFinally(new io.reactivex.functions.Action() {
            @Override
            public void run() throws Exception {
                ListenerCleaner.runCleanUp(cleaner);
            }
        });
    }

    /**
     * Each call gets a fresh VisibilitySource, so separate calls never share events.
     */
    public static io.reactivex.Observable<VisibilityListener> observeKeyboardVisibilityDefault(@NonNull Activity activity, int thresholdPixels) {
        return observeKeyboardVisibility(activity, thresholdPixels, new VisibilitySource());

    }

    /**
     * Adds the layout listener when the root view attaches, if the layout listener wasn't added up
     * front. Removes it whenever the root view detaches.
     */
    public static final class AttachListener implements View.OnAttachStateChangeListener {

        @NonNull
        public final View rootView;
        public final boolean layoutOnAttach;

        @NonNull
        public final LayoutListener layoutListener;

        public AttachListener(@NonNull View rootView, boolean layoutOnAttach, @NonNull LayoutListener layoutListener) {
            this.rootView = rootView;
            this.layoutOnAttach = layoutOnAttach;
            this.layoutListener = layoutListener;
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            if (layoutOnAttach) {
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            removeLayoutListener(rootView, layoutListener);
        }
    }

    public static final class ListenerCleaner {

        /*
         * Held weakly so that the cleaner does not keep the activity or the listeners alive.
         */

        public final WeakReference<Activity> activityRef;
        public final WeakReference<LayoutListener> layoutListenerRef;
        public final WeakReference<OnAttachStateChangeListener> attachListenerRef;

        public ListenerCleaner(@NonNull Activity activity, @NonNull LayoutListener layoutListener, @NonNull OnAttachStateChangeListener attachListener) {
            this.activityRef = new WeakReference<>(activity);
            this.layoutListenerRef = new WeakReference<>(layoutListener);
            this.attachListenerRef = new WeakReference<>(attachListener);
        }

        public static void runCleanUp(ListenerCleaner cleaner) {
            cleaner.cleanUp();
        }

        @UiThread
        public final void cleanUp() {
            final Activity activity = this.activityRef.get();
            final LayoutListener layoutListener = this.layoutListenerRef.get();
            removeAttachListener(activity, this.attachListenerRef.get());
            removeLayoutListener(activity, layoutListener);
        }


        public static void removeAttachListener(@Nullable Activity activity, @Nullable OnAttachStateChangeListener listener) {
            if (activity != null && listener != null) {
                // Looks the content view up again instead of holding it, and calls
                // removeOnAttachStateChangeListener on it.
                activity.findViewById(android.R.id.content).removeOnAttachStateChangeListener(listener);
            }
        }

        public static void removeLayoutListener(@Nullable Activity activity, @Nullable OnGlobalLayoutListener listener) {
            if (activity != null && listener != null) {
                KeyboardVisibility.removeLayoutListener(activity.findViewById(android.R.id.content), listener);
            }
        }

    }

    public static void removeLayoutListener(View v, OnGlobalLayoutListener listener) {
        removeGlobalLayoutListener(v, listener);
    }

    public static final class LayoutListener implements OnGlobalLayoutListener {

        @NonNull
        public final Activity activity;
        public final int thresholdPx;
        public final VisibilitySource visibilitySource;
        /**
         * Starts false, so a first layout with the keyboard closed emits nothing, and the first
         * emitted event is always "visible".
         */
        public boolean keyboardOpen;

        public LayoutListener(@NonNull Activity activity, int thresholdPx, @NonNull VisibilitySource visibilitySource) {
            this.activity = activity;
            this.thresholdPx = thresholdPx;
            this.visibilitySource = visibilitySource;
        }

        @Override
        public void onGlobalLayout() {
            View root = this.activity.findViewById(android.R.id.content);

            final int visibleFrameHeight = getVisibleFrameHeight(root);
            final int screenHeight = root.getRootView().getHeight();
            // For example, a root height of 1920 and a visible frame of 1100 gives 820, above a
            // threshold of 200, so the keyboard counts as open. A frame of 1800 gives 120 and
            // counts as closed. The threshold therefore has to exceed whatever is hidden even
            // without the keyboard.
            final boolean visible = screenHeight - visibleFrameHeight > this.thresholdPx;

            if (visible && !this.keyboardOpen) {
                this.keyboardOpen = true;
                VisibilitySource.dispatchVisibility(this.visibilitySource, true);
            } else if (!visible && this.keyboardOpen) {
                this.keyboardOpen = false;
                VisibilitySource.dispatchVisibility(this.visibilitySource, false);
            }
        }

        public static int getVisibleFrameHeight(View root) {
            Rect r = new Rect();
            // Fills r with the part of the window not covered by system decorations or the
            // keyboard, so its height shrinks while the keyboard is shown.
            root.getWindowVisibleDisplayFrame(r);
            return r.height();
        }
    }

    /**
     * A keyboard visibility event.
     */
    public interface VisibilityListener {
        boolean isVisible();
    }

    /**
     * Because the subject is a PublishSubject, a subscriber receives only events emitted after it
     * subscribes. The current state is not replayed.
     */
    public static final class VisibilitySource {

        public final PublishSubject<VisibilityListener> subject = PublishSubject.create();

        public static void dispatchVisibility(VisibilitySource source, boolean visible) {
            source.emitVisibility(visible);
        }

        public static io.reactivex.Observable<VisibilityListener> observableOf(VisibilitySource source) {
            return source.getObservable();
        }

        public final io.reactivex.Observable<VisibilityListener> getObservable() {
            return subject;
        }

        public final void emitVisibility(boolean visible) {
            // Wraps each change in a new immutable VisibleState.
            subject.onNext(new VisibleState(visible));
        }

    }

    public static final class VisibleState implements VisibilityListener {

        public final boolean visible;

        public VisibleState(boolean visible) {
            this.visible = visible;
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

    }

    public static void removeGlobalLayoutListener(@NonNull View target, @NonNull OnGlobalLayoutListener listener) {
        target.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }


}
