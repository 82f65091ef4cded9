package ycl.socket.msg;

import com.renvivel.model.Model;

import chat.message.MessageBase;
import chat.message.MessageTypes;

/**
 * A caption line of the show: its text and the second of the video it goes with.
 */
public final class CaptionMessage extends MessageBase {
    public static final String TYPE = "caption";

    public Integer videoTime;
    public String text;

    /** The caption the JSON describes, or null for none or bad JSON. */
    public static CaptionMessage parse(String json) {
        try {
            return MessageTypes.GSON.fromJson(json, CaptionMessage.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A caption line as the caption files hold it, before it is timed against the video. */
    public static class CaptionTransformer extends Model {
        public Integer videoTime;
        public String text;
    }
}
