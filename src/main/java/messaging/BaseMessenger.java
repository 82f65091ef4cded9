package messaging;

import chat.IncomingMessage;

/**
 * A messenger fed by a transport (the live's message files): what arrives is published to the
 * listeners, and close() ends the transport.
 */
public abstract class BaseMessenger extends Messenger {
    protected final void publish(IncomingMessage message) {
        dispatch(message.getMessage());
    }

    public void close() {
        release();
    }
}
