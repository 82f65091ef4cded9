package org.jivesoftware.smack.packet;

/**
 * The app's own stream-management notice (not part of Smack): the server's answer about one sent
 * stanza, by its id: "ack" when it was taken, "nack" when it was not.
 */
public final class StreamMgmt {
    public static final String ACK = "ack";
    public static final String NACK = "nack";

    private final String id;
    private final String type;

    public StreamMgmt(String id, String type) {
        this.id = id;
        this.type = type;
    }

    /** The id of the stanza this notice is about. */
    public String getId() {
        return id;
    }

    /** ACK or NACK. */
    public String getType() {
        return type;
    }
}
