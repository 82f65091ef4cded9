package com.torletro.you;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Events the chat/community module sends to the page on screen (a share finished, a live show
 * started, a login is needed), and who sent the notification that opened the app.
 */
public final class UModuleEventManager {
    private static final UModuleEventManager INSTANCE = new UModuleEventManager();

    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private volatile String senderType;
    private volatile String messageId;

    public static UModuleEventManager getInstance() {
        return INSTANCE;
    }

    public enum EventType {
        BROADCAST, ACCOUNT, SHARE, LIVE
    }

    public static class Event {
        public final EventType type;
        public final Object data;

        public Event(EventType type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    /** A share's result; data is the message extras as a JSON-like map. */
    public static class ShareEvent extends Event {
        public ShareEvent(EventType type, Map<String, String> extras) {
            super(type, new org.json.JSONObject(extras));
        }
    }

    public interface Listener {
        void onEvent(Event event);
    }

    public interface EventListener extends Listener {
    }

    /** Delivers event to every listener, on the calling thread. */
    public void post(Event event) {
        for (Listener listener : listeners) {
            listener.onEvent(event);
        }
    }

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void registerListener(Listener listener) {
        addListener(listener);
    }

    public void unregisterListener(Listener listener) {
        removeListener(listener);
    }

    /** "official" for a notification from the app's account, "user" for one from a user. */
    public void setSenderType(String senderType) {
        this.senderType = senderType;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /** The sender type of the notification that opened the app; null when none did. */
    public String getAccountType() {
        return senderType;
    }
}
