package core;

import com.torletro.you.chat.ChatManager;

/** The chat connection's state, as the chat list tells the user while it is not connected. */
public final class ConnectionState {
    private static final ConnectionState INSTANCE = new ConnectionState();

    private ConnectionState() {
    }

    public static ConnectionState getInstance() {
        return INSTANCE;
    }

    public String getDescription() {
        ChatManager chat = ChatManager.getInstance();
        if (!chat.isXmppEnabled()) {
            return "disabled";
        }
        return chat.isConnected() ? "connected" : "connecting";
    }
}
