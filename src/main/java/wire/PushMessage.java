package wire;

import chat.message.Message2;

/** What the polling messenger hands over for the consultation channel. */
public final class PushMessage {
    private PushMessage() {
    }

    /** One pushed consultation message. */
    public static final class Payload implements Message2 {
        public static final String TYPE = WireMessage.TYPE;

        public WireMessage data;

        @Override
        public String toString() {
            return String.valueOf(data);
        }
    }
}
