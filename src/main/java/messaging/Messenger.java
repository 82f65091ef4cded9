package messaging;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import chat.message.Message2;

/**
 * Hands the messages of a live (or of a replay, or its captions) to the listeners registered for
 * their type, on the main thread.
 */
public abstract class Messenger {
    public interface Listener<T extends Message2> {
        void onMessage(Messenger sender, T message);
    }

    private static final class Registration {
        final Class<? extends Message2> type;
        final Listener<?> listener;

        Registration(Class<? extends Message2> type, Listener<?> listener) {
            this.type = type;
            this.listener = listener;
        }
    }

    private final List<Registration> registrations = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The listener hears every message of the type (or of a subtype) from now on. */
    public final <T extends Message2> void register(Class<T> type, Listener<? super T> listener) {
        synchronized (registrations) {
            registrations.add(new Registration(type, listener));
        }
    }

    public final void unregister(Listener<?> listener) {
        synchronized (registrations) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                if (registrations.get(i).listener == listener) {
                    registrations.remove(i);
                }
            }
        }
    }

    /** Posts the message to the main thread, to each listener registered for its type. */
    public final void dispatch(final Message2 message) {
        if (message == null) {
            return;
        }
        final List<Listener<Message2>> targets = new ArrayList<>();
        synchronized (registrations) {
            for (Registration r : registrations) {
                if (r.type.isInstance(message)) {
                    @SuppressWarnings("unchecked") final Listener<Message2> l = (Listener<Message2>) r.listener;
                    targets.add(l);
                }
            }
        }
        if (targets.isEmpty()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener<Message2> l : targets) {
                    l.onMessage(Messenger.this, message);
                }
            }
        });
    }

    /** Drops every listener and any message not yet handed over. */
    public void release() {
        synchronized (registrations) {
            registrations.clear();
        }
        mainHandler.removeCallbacksAndMessages(null);
    }
}
