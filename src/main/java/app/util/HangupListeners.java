/*
 * Wraps UI and async callbacks (dialog and view listeners, Rx Action and Consumer, Runnable, Guava
 * FutureCallback) so they only run while an ActivityHandle reports alive. Handles come from an
 * Activity or Fragment held through a WeakReference, so a wrapper never keeps the screen in
 * memory. A collected, finishing, destroyed or detached owner reads as not alive. Each wrapper
 * asks its handle at the moment the event fires, not when it is built, and a call made while not
 * alive is dropped without any error or substitute call. Handles can be combined with allOf, and
 * ALWAYS_ALIVE gives a wrapper that always forwards.
 */
package app.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.rx.hangup.Hangup;

import checks.Preconditions2;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import app.futures.CleanupFutureCallback;

import java.lang.ref.WeakReference;

public class HangupListeners {
    /**
     * Logical AND of the given handles, stopping at the first one not alive; an empty argument
     * list yields a handle that is always alive. The handles are copied once, so later changes to
     * the passed array have no effect.
     */
    public static ActivityHandle allOf(final ActivityHandle... ctxList) {
        final ImmutableList<ActivityHandle> handles = ImmutableList.copyOf(ctxList);
        return new ActivityHandle() {
            @Override
            public boolean isAlive() {
                for (ActivityHandle c: handles) {
                    if (!c.isAlive()) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    /**
     * A CleanupFutureCallback gets the subclass wrapper so its cleanup() is also gated; a plain
     * FutureCallback gets the basic wrapper.
     */
    public static <V> FutureCallback<V> filterFutureCallback(ActivityHandle handle, FutureCallback<V> callback) {
        return callback instanceof CleanupFutureCallback ? filterFutureAction(handle, (CleanupFutureCallback<V>) callback) : new FilteredFutureCallback<V>(handle, callback);
    }

    /**
     * Every call builds a new handle that holds the activity only weakly.
     */
    public static ActivityHandle activityAlive(Activity activity) {
        return new ActivityCondition(activity);
    }

    /** Whether the activity is still alive (neither finishing nor destroyed). */
    public static boolean isAlive(Activity activity) {
        return activityAlive(activity).isAlive();
    }

    /**
     * Same as activityAlive, as are of and checkerFor below.
     */
    public static ActivityHandle forActivity(Activity activity) {
        return activityAlive(activity);
    }

    public static ActivityHandle of(Activity activity) {
        return activityAlive(activity);
    }

    public static ActivityHandle checkerFor(Activity activity) {
        return activityAlive(activity);
    }

    /**
     * Checks only the fragment's own state, not its host activity.
     */
    public static ActivityHandle fragmentAlive(Fragment fragment) {
        return new FragmentCondition(fragment, false);
    }

    /**
     * Also requires the fragment's host activity to be non-null, not finishing and not destroyed.
     */
    public static ActivityHandle fragmentAndActivityAlive(Fragment fragment) {
        return new FragmentCondition(fragment, true);
    }

    public static ViewSet valueUnlessHungUp(Hangup.Condition condition, ViewSet v) {
        // When the condition is not alive the caller gets ViewSet.EMPTY in place of v.
        return !condition.isAlive() ? ViewSet.EMPTY : v;
    }

    public static boolean isActivityAlive(Activity activity) {
        // A null activity returns false without building a handle.
        return activity != null && activityAlive(activity).isAlive();
    }

    public static boolean isFragmentAlive(Fragment fragment) {
        return fragment != null && fragmentAlive(fragment).isAlive();
    }

    public static boolean isFragmentAndActivityAlive(Fragment fragment) {
        return fragment != null && fragmentAndActivityAlive(fragment).isAlive();
    }

    /**
     * Each of the following factories wraps one callback type with the given handle; none of them
     * copies or inspects the callback itself.
     */
    public static DialogInterface.OnClickListener filterDialogClick(ActivityHandle handle, DialogInterface.OnClickListener onClickListener) {
        return new FilteredDialogClickListener(handle, onClickListener);
    }

    public static DialogInterface.OnDismissListener filterDialogDismiss(ActivityHandle handle, DialogInterface.OnDismissListener onDismissListener) {
        return new FilteredDialogDismissListener(handle, onDismissListener);
    }

    public static View.OnClickListener filterViewClick(ActivityHandle handle, View.OnClickListener onClickListener) {
        return new FilteredViewClickListener(handle, onClickListener);
    }

    public static <V> FutureCallback<V> filterFutureAction(ActivityHandle handle, CleanupFutureCallback<V> cleanupFutureAction) {
        return new FilteredFutureAction<>(handle, cleanupFutureAction);
    }

    public static Action filterAction(ActivityHandle handle, Action action) {
        return new FilteredAction(handle, action);
    }

    public static <T> Consumer<T> filterConsumer(ActivityHandle handle, Consumer<T> consumer) {
        return new FilteredConsumer<>(handle, consumer);
    }

    public static Runnable filterRunnable(ActivityHandle handle, Runnable runnable) {
        return new FilteredRunnable(handle, runnable);
    }

    /**
     * Shared state of every wrapper: the handle is asked on each event, so a handle that dies
     * after wrapping still suppresses later calls.
     */
    public static class FilteredBase<T> {
        public final ActivityHandle filter;
        public final T callback;

        public FilteredBase(ActivityHandle filter, T callback) {
            this.filter = Preconditions2.checkNotNull(filter, "filter can't be null");
            this.callback = Preconditions2.checkNotNull(callback, "callback can't be null");
        }
    }

    public static final class FilteredConsumer<T> extends FilteredBase<Consumer<T>> implements Consumer<T> {
        public FilteredConsumer(ActivityHandle filter, Consumer<T> consumer) {
            super(filter, consumer);
        }

        @Override
        public void accept(T t) throws Exception {
            // When not alive the item is dropped and accept returns normally, so the Rx stream
            // sees no error.
            if (this.filter.isAlive()) {
                this.callback.accept(t);
            }
        }
    }

    public static final class FilteredAction extends FilteredBase<Action> implements Action {
        public FilteredAction(ActivityHandle filter, Action action) {
            super(filter, action);
        }

        @Override
        public void run() throws Exception {
            // A skipped run also completes normally.
            if (this.filter.isAlive()) {
                this.callback.run();
            }
        }
    }

    public static final class FilteredDialogDismissListener extends FilteredBase<DialogInterface.OnDismissListener> implements DialogInterface.OnDismissListener {
        public FilteredDialogDismissListener(ActivityHandle filter, DialogInterface.OnDismissListener onDismissListener) {
            super(filter, onDismissListener);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // A dismiss while not alive is ignored.
            if (this.filter.isAlive()) {
                this.callback.onDismiss(dialog);
            }
        }
    }

    public static final class FilteredDialogClickListener extends FilteredBase<DialogInterface.OnClickListener> implements DialogInterface.OnClickListener {
        public FilteredDialogClickListener(ActivityHandle filter, DialogInterface.OnClickListener onClickListener) {
            super(filter, onClickListener);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Both dialog and which are forwarded unchanged when alive.
            if (this.filter.isAlive()) {
                this.callback.onClick(dialog, which);
            }
        }
    }

    public static final class FilteredViewClickListener extends FilteredBase<View.OnClickListener> implements View.OnClickListener {
        public FilteredViewClickListener(ActivityHandle filter, View.OnClickListener onClickListener) {
            super(filter, onClickListener);
        }

        @Override
        public void onClick(View v) {
            // A click while not alive is ignored.
            if (this.filter.isAlive()) {
                this.callback.onClick(v);
            }
        }
    }

    public static final class FilteredRunnable extends FilteredBase<Runnable> implements Runnable {
        public FilteredRunnable(ActivityHandle filter, Runnable runnable) {
            super(filter, runnable);
        }

        @Override
        public void run() {
            // When not alive nothing runs.
            if (this.filter.isAlive()) {
                this.callback.run();
            }
        }
    }

    /**
     * Inherits the gated onSuccess and onFailure, and adds the same check for cleanup().
     */
    public static final class FilteredFutureAction<V> extends FilteredFutureCallback<V> implements CleanupFutureCallback<V> {
        public FilteredFutureAction(ActivityHandle filter, CleanupFutureCallback<V> callback) {
            super(filter, callback);
        }

        @Override
        public void cleanup() {
            // The cast holds because the constructor only accepts a CleanupFutureCallback.
            if (this.filter.isAlive()) {
                ((CleanupFutureCallback) this.callback).cleanup();
            }
        }
    }

    public static class FilteredFutureCallback<V> extends FilteredBase<FutureCallback<V>> implements FutureCallback<V> {
        public FilteredFutureCallback(ActivityHandle filter, FutureCallback<V> callback) {
            super(filter, callback);
        }

        @Override
        public void onFailure(@NonNull Throwable t) {
            // A failure that arrives after the owner died is swallowed, not rethrown.
            if (this.filter.isAlive()) {
                this.callback.onFailure(t);
            }
        }

        @Override
        public void onSuccess(V v) {
            if (this.filter.isAlive()) {
                this.callback.onSuccess(v);
            }
        }
    }

    /**
     * Alive only while the weakly held fragment is added and not being removed; with checkActivity
     * set, its host activity must pass ActivityCondition.isActivityReady as well.
     */
    public static final class FragmentCondition implements ActivityHandle {
        public final WeakReference<Fragment> fragmentRef;
        public final boolean checkActivity;

        public FragmentCondition(Fragment fragment, boolean checkActivity) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.checkActivity = checkActivity;
        }

        @Override // app.util.HangupListeners.ActivityHandle
        public final boolean isAlive() {
            Fragment fragment = this.fragmentRef.get();
            if (isFragmentReady(fragment)) {
                // getActivity() may be null for a detached fragment; isActivityReady then returns
                // false.
                return this.checkActivity ? ActivityCondition.isActivityReady(fragment.getActivity()) : true;
            }
            return false;
        }

        public static boolean isFragmentReady(Fragment fragment) {
            return fragment != null && fragment.isAdded() && !fragment.isRemoving();
        }
    }

    /**
     * Alive only while the weakly held activity still exists and is neither finishing nor
     * destroyed.
     */
    public static class ActivityCondition implements ActivityHandle {
        public final WeakReference<Activity> activityRef;

        public ActivityCondition(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final boolean isAlive() {
            Activity activity = this.activityRef.get();
            return activity != null && !activity.isFinishing() && !activity.isDestroyed();
        }

        /**
         * Same as isActivityRunning, which returns false for null.
         */
        public static boolean isActivityReady(Activity activity) {
            return isActivityRunning(activity);
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public static boolean isActivityDestroyed(Activity activity) {
            return activity.isDestroyed();
        }

        public static boolean isActivityRunning(Activity activity) {
            // The null test comes first so isActivityDestroyed, which dereferences the activity,
            // is never called with null.
            return (activity == null || activity.isFinishing() || isActivityDestroyed(activity)) ? false : true;
        }
    }

    /**
     * All default methods below are aliases of isAlive, so one handle can be passed wherever any
     * of these names is expected.
     */
    public interface ActivityHandle extends Hangup.Condition {

        default boolean isValid() {
            return isAlive();
        }

        /** The activity can show things now (the dialog manager's name for alive). */
        default boolean isReady() {
            return isAlive();
        }

        default boolean get() {
            return isAlive();
        }

        default boolean isTrue() {
            return isAlive();
        }

        default boolean check() {
            return isAlive();
        }

        /**
         * Wrappers built with this handle always forward their calls.
         */
        ActivityHandle ALWAYS_ALIVE = new ActivityHandle() {
            @Override
            public boolean isAlive() {
                return true;
            }
        };
    }
}
