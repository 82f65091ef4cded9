/*
 * Forwards the app's memory callbacks to one listener held weakly, registering with the
 * application context when constructed. Trim levels go to every listener; low-memory events only
 * reach listeners that also implement LowMemoryCallback. Any incoming event, configuration changes
 * included, first checks whether the listener was collected and unregisters in that case.
 * trimSizeForLevel is an independent helper for shrinking caches by level.
 */
package app.util;

import android.content.ComponentCallbacks;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import app.appinfo.PfCommons;

import java.lang.ref.WeakReference;

public final class MemoryPressureMonitor {
    /**
     * The inner class refers back to this monitor, so the registration keeps the monitor reachable
     * while the listener itself stays collectable.
     */
    public final ComponentCallbacksListener callbacks = new ComponentCallbacksListener();
    public final WeakReference<TrimMemoryCallback> listenerRef;

    /**
     * Optional extension; listeners without it never receive onLowMemory.
     */
    public interface LowMemoryCallback extends TrimMemoryCallback {
        void onLowMemory();
    }

    public interface TrimMemoryCallback {
        void onTrimMemory(int i);
    }

    public class ComponentCallbacksListener implements ComponentCallbacks, ComponentCallbacks2 {
        public ComponentCallbacksListener() {
        }

        // Unregisters itself once the listener has been garbage collected.
        public final TrimMemoryCallback getCallbackTarget() {
            TrimMemoryCallback callbackTarget = MemoryPressureMonitor.this.listenerRef.get();
            if (callbackTarget == null) {
                MemoryPressureMonitor.this.unregisterCallbacks();
            }
            return callbackTarget;
        }

        @Override // android.content.ComponentCallbacks
        public void onLowMemory() {
            TrimMemoryCallback trimMemoryCallback = getCallbackTarget();
            if (trimMemoryCallback == null) {
                return;
            }
            // A listener that only implements TrimMemoryCallback ignores low-memory events.
            if (trimMemoryCallback instanceof LowMemoryCallback) {
                ((LowMemoryCallback) trimMemoryCallback).onLowMemory();
            }
        }

        @Override // android.content.ComponentCallbacks2
        public void onTrimMemory(int level) {
            TrimMemoryCallback callbackTarget = getCallbackTarget();
            if (callbackTarget != null) {
                callbackTarget.onTrimMemory(level);
            }
        }

        @Override // android.content.ComponentCallbacks
        public void onConfigurationChanged(Configuration configuration) {
            // Configuration changes are not forwarded; the call only triggers the
            // collected-listener check and unregistration.
            getCallbackTarget();
        }
    }

    /**
     * Each instance registers its own callbacks right away; call unregisterCallbacks to stop
     * earlier than the listener's collection.
     */
    public MemoryPressureMonitor(TrimMemoryCallback listener) {
        this.listenerRef = new WeakReference<>(listener);
        PfCommons.getAppContext().registerComponentCallbacks(this.callbacks);
    }

    // Scales a size down according to the trim level; -1 at the highest levels.
    public static int trimSizeForLevel(int originalSize, int level) {
        int targetSize;
        // Integer division rounds down; with originalSize 100, level 80 gives -1, level 40 gives
        // 25, level 20 gives 50 and level 10 gives 75.
        if (level >= 80) {
            targetSize = -1;
        } else if (level >= 40) {
            targetSize = originalSize / 4;
        } else if (level >= 20) {
            targetSize = originalSize / 2;
        } else {
            targetSize = (originalSize * 3) / 4;
        }
        return targetSize;
    }

    public void unregisterCallbacks() {
        PfCommons.getAppContext().unregisterComponentCallbacks(this.callbacks);
    }
}
