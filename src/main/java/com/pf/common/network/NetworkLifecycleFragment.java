/*
 * Ties NetworkTask lifetimes to an Activity through a headless fragment, one per FragmentManager.
 * The fragment collects tasks and cancels them when it is destroyed. attachTaskAsync moves to the
 * UI thread, finds or adds the fragment and registers the task there. Each task removes itself
 * from the set when its future completes. FRAGMENTS_BY_MANAGER remembers a fragment between its
 * asynchronous add transaction and the moment it can be found by tag, and onDestroy drops that
 * entry.
 */
package com.pf.common.network;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import app.appinfo.PfCommons;

import checks.Preconditions2;

import app.collect.WeakIdentityMap;

import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

public final class NetworkLifecycleFragment extends Fragment {
    /**
     * Consulted only when the tag lookup fails, and written only by findOrCreate.
     */
    public final static Map<FragmentManager, NetworkLifecycleFragment> FRAGMENTS_BY_MANAGER = new WeakIdentityMap<>();

    public final Collection<NetworkTask<?>> tasks = new HashSet<>();
    /**
     * Set in onDestroy. Together with isRemoving, it makes addTask reject new tasks.
     */
    public boolean destroyed;

    @AnyThread
    public static void attachTaskAsync(@NonNull final NetworkTask<?> networkTask, @NonNull final Activity activity) {
        Preconditions2.checkNotNull(networkTask, "networkTask must not be null");
        Preconditions2.checkNotNull(activity, "activity must not be null");
        PfCommons.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A LifecycleException means the activity is finishing or destroyed, or the
                // fragment is going away, so the task is cancelled without interrupting. Any other
                // Throwable is swallowed, and the task then runs untracked.
                try {
                    addTaskTo(getFragment(activity), networkTask);
                } catch (LifecycleException ignored) {
                    networkTask.cancel(false);
                } catch (Throwable ignored) {

                }
            }
        });
    }

    public static void checkMainThread() {
        if (!PfCommons.isMainThread()) {
            throw new IllegalStateException("Must run on main thread");
        }
    }

    public static NetworkLifecycleFragment findOrCreate(@NonNull final Activity activity) {
        checkMainThread();

        // isAlive is false for a null, finishing or destroyed activity.
        if (!isAlive(activity)) {
            throw new LifecycleException("Activity has been destroyed");
        }

        final FragmentManager fragmentManager = activity.getFragmentManager();
        // The tag lookup succeeds only once the add transaction below has been executed.
        NetworkLifecycleFragment fragment = (NetworkLifecycleFragment) fragmentManager.findFragmentByTag("NetworkLifecycleFragment");
        if (fragment == null) {
            fragment = FRAGMENTS_BY_MANAGER.get(fragmentManager);
            if (fragment == null) {
                fragment = new NetworkLifecycleFragment();
                // commitAllowingStateLoss avoids an exception after onSaveInstanceState. The
                // commit executes later, so the map entry keeps further calls from adding a second
                // fragment meanwhile.
                fragmentManager.beginTransaction().add(fragment, "NetworkLifecycleFragment").commitAllowingStateLoss();
                FRAGMENTS_BY_MANAGER.put(fragmentManager, fragment);
            }
        }

        return fragment;
    }

    public static void unregister(final NetworkLifecycleFragment fragment) {
        FragmentManager manager = null;
        // Scans for the manager that maps to this exact fragment instance, then removes that
        // entry.
        for (final Map.Entry<FragmentManager, NetworkLifecycleFragment> entry : FRAGMENTS_BY_MANAGER.entrySet()) {
            if(entry.getValue() == fragment) {
                manager = entry.getKey();
                break;
            }
        }

        FRAGMENTS_BY_MANAGER.remove(manager);
    }

    public final void addTask(@NonNull final NetworkTask<?> task) {
        Preconditions2.checkNotNull(task, "networkTask must not be null");
        if (!isAttachable()) {
            throw new LifecycleException("Fragment has been destroyed");
        }

        // The cleanup callback fires however the future ends, which keeps tasks down to unfinished
        // work.
        FutureCallbacks.addCallback(task.getFuture(), new DefaultFutureCallback<Object>() {
            @Override
            public void cleanup() {
                getTasks().remove(task);
            }

            @Override
            public void onFailure(Throwable t) {

            }

            @Override
            public void onSuccess(Object result) {

            }
        });

        tasks.add(task);
    }

    public final void cancelTasks() {
        // The loop walks a copy because cancelling completes a future whose cleanup removes the
        // task from tasks, which would otherwise modify the set while it is iterated.
        for (final NetworkTask<?> task : new HashSet<NetworkTask<?>>(tasks)) {
            task.cancel(false);
        }

        // Clears any task whose cleanup has not removed it.
        tasks.clear();
    }

    @Override
    public void onDestroy() {
        // The flag is set first, so an addTask during the cancel loop is rejected.
        destroyed = true;
        cancelTasks();
        unregister(this);
        super.onDestroy();
    }

    private Collection getTasks() {
        return tasks;
    }

    private static NetworkLifecycleFragment getFragment(final Activity activity) {
        return findOrCreate(activity);
    }

    private static void addTaskTo(final NetworkLifecycleFragment fragment, final NetworkTask networkTask) {
        fragment.addTask(networkTask);
    }

    public static boolean isAlive(final Activity activity) {
        return null != activity && !activity.isFinishing() && !isActivityDestroyed(activity);
    }

    /**
     * Activity.isDestroyed exists only from API 17.
     */
    @TargetApi(17)
    public static boolean isActivityDestroyed(final Activity activity) {
        return activity.isDestroyed();
    }

    public final boolean isAttachable() {
        return !isRemoving() && !destroyed;
    }

    /**
     * It extends IllegalStateException yet is its own type, so attachTaskAsync can cancel the task
     * for this case alone.
     */
    public static class LifecycleException extends IllegalStateException {
        public LifecycleException(final String message) {
            super(message);
        }
    }
}
