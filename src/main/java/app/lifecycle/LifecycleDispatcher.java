/*
 * Relays Glide lifecycle callbacks to every registered target. The targets set is backed by a
 * WeakHashMap, so a target that nothing else references can drop out without removeTarget being
 * called. Each callback, and getTargets, works on a Util.getSnapshot copy, so a target may add or
 * remove targets while it is being notified.
 */
package app.lifecycle;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.util.Util;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public final class LifecycleDispatcher implements LifecycleListener {
    /**
     * Weak keys mean a target's size can fall between calls. Iterate only over a snapshot, never
     * over the live set.
     */
    public final Set<Target<?>> targets = Collections.newSetFromMap(new WeakHashMap());

    @Override
    public void onDestroy() {
        for (Target target : Util.getSnapshot(this.targets)) {
            target.onDestroy();
        }
    }

    @Override
    public void onStart() {
        for (Target target : Util.getSnapshot(this.targets)) {
            target.onStart();
        }
    }

    @Override
    public void onStop() {
        for (Target target : Util.getSnapshot(this.targets)) {
            target.onStop();
        }
    }

    public void clearTargets() {
        this.targets.clear();
    }

    @NonNull
    public List<Target<?>> getTargets() {
        return Util.getSnapshot(this.targets);
    }

    public void addTarget(@NonNull Target<?> target) {
        this.targets.add(target);
    }

    public void removeTarget(@NonNull Target<?> target) {
        this.targets.remove(target);
    }
}
