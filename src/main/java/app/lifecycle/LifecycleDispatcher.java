package app.lifecycle;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public final class LifecycleDispatcher implements d4.i_2 {
    /**
     * Backed by a WeakHashMap, so a target stays registered only while something else holds a
     * strong reference to it. The set is not synchronized.
     */
    public final Set<h4.k_2<?>> targets = Collections.newSetFromMap(new WeakHashMap());

    @Override
    public void onDestroy() {
        for (h4.k_2 target : k4.k_2.j(this.targets)) {
            target.onDestroy();
        }
    }

    @Override
    public void onStart() {
        for (h4.k_2 target : k4.k_2.j(this.targets)) {
            target.onStart();
        }
    }

    @Override
    public void onStop() {
        for (h4.k_2 target : k4.k_2.j(this.targets)) {
            target.onStop();
        }
    }

    /**
     * Drops every registered target at once. Targets are never removed automatically except by
     * garbage collection.
     */
    public void clearTargets() {
        this.targets.clear();
    }

    @NonNull
    public List<h4.k_2<?>> getTargets() {
        return k4.k_2.j(this.targets);
    }

    public void addTarget(@NonNull h4.k_2<?> target) {
        this.targets.add(target);
    }

    public void removeTarget(@NonNull h4.k_2<?> target) {
        this.targets.remove(target);
    }
}
