package ycl.socket.msg;

import java.util.ArrayList;

import chat.message.MessageBase;

/**
 * What the show's host changes while on air: the product or SKU shown, the look worn (with its
 * makeups), the slide, whether the audience may chat, a short leave. action names the change
 * (MessageDispatcher.HostMessageAction), info carries it.
 */
public final class HostMessage extends MessageBase {
    public static final String TYPE = "host";

    public String action;
    public Info info;

    public static class Info {
        public String productId;
        public String skuGUID;
        public String skuItemGuid;
        public String lookGUID;
        public Long fileId;
        public boolean enableChat;
        public boolean isLeave;
        public ArrayList<Makeup> makeups;
    }

    /** One makeup of the host's look: the effect type and the SKU, palette and pattern it uses. */
    public static class Makeup {
        public String type;
        public String skuGuid;
        public String skuItemGuid;
        public String paletteGuid;
        public String patternGuid;
    }
}
