package com.torletro.you.chat;

import org.jivesoftware.smack.packet.StreamMgmt;

/**
 * Who waits for the server's acks of sent messages (ChatManager.addAckListener).
 */
public final class StreamMgmtHandler {
    /** Gets each ack or nack; true when it was one this listener waited for. */
    public interface StreamMgmtListener {
        boolean handle(StreamMgmt sm);
    }

    private StreamMgmtHandler() {
    }
}
