package wire;

import chat.message.Message2;

/**
 * A consultation message as it travels between the two sides of a call: type names the message
 * class (MessageHelper.Type's value) and data holds that message as JSON.
 */
public final class WireMessage implements Message2 {
    public static final String TYPE = "consultation";

    public String type;
    public String data;

    @Override
    public String toString() {
        return "WireMessage{type=" + type + ", data=" + data + "}";
    }
}
