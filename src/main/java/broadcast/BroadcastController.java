/*
 * Keeps one process-wide controller that owns at most one BroadcastManager and passes its events
 * on to registered listeners. start() builds the manager and gives it an adapter listener. Because
 * setListener also starts the manager, creating and starting happen under the same lock. When the
 * manager reports an error, the adapter drops it, so isStarted() turns false and the next start()
 * builds a fresh one. Listener registration, the started check and both notify methods all lock
 * the controller instance.
 */
package broadcast;

import com.torletro.you.database.Group;

import java.util.ArrayList;
import java.util.List;

public class BroadcastController {
    public interface ControllerListener {
        void onGroupChanged(Group group);
        void onError();
    }

    private BroadcastManager manager;
    private List<ControllerListener> listeners = new ArrayList<>();

    public void addListener(ControllerListener clistener) {
        synchronized (this) {
            // A repeated registration is ignored, so a listener added twice still gets each event
            // once and one removeListener call detaches it.
            if (listeners.contains(clistener)) {
                return;
            }
            listeners.add(clistener);
        }
    }

    public void removeListener(ControllerListener listener) {
        synchronized (this) {
            listeners.remove(listener);
        }
    }

    public boolean isStarted() {
        synchronized (this) {
            return manager != null;
        }
    }

    public synchronized void notifyGroupChanged(Group group) {
        for (ControllerListener listener : listeners) {
            listener.onGroupChanged(group);
        }
    }

    public synchronized void notifyError() {
        for (ControllerListener listener : listeners) {
            listener.onError();
        }
    }

    public void start() {
        synchronized (this) {
            // Calls made while a manager exists do nothing, so no second manager or request chain
            // is created.
            if (manager == null) {
                manager = new BroadcastManager();
                manager.setListener(new BroadcastManager.BroadcastListener() {
                    @Override
                    public void onError() {
                        // Here this is the anonymous listener, so the controller's monitor is
                        // named explicitly.
                        synchronized (BroadcastController.this) {
                            manager = null;
                        }
                        notifyError();
                    }

                    @Override
                    public void onGroupChanged(Group group) {
                        notifyGroupChanged(group);
                    }
                });
            }
        }
    }

    public static BroadcastController getInstance() {
        return ControllerHolder.getInstance();
    }

    /**
     * INSTANCE is built when getInstance first loads this nested class, and class initialization
     * guarantees it is created once even across threads.
     */
    private static class ControllerHolder {
        private static final BroadcastController INSTANCE = new BroadcastController();
        public static BroadcastController getInstance() {
            return INSTANCE;
        }
    }
}
