/*
 * Chat message of type "message" with sender, text and msgtype, plus source language and English
 * translation fields that Gson can fill. Both constructors pass an empty avname.
 */
package chat.message;

import com.pf.common.gson.Gsonlizable;

public final class ChatMessage extends TextMessage {
    public static final String TYPE = "message";

    //reserve for gson creation only
    private ChatMessage() {
        this("", "", null);
    }

    public ChatMessage(final String userId, final String name, final String text) {
        super(userId, name, "", text);
        // The three-argument form always stores an empty msgtype.
        this.msgtype = "";
    }

    public final String msgtype;
    public String src_lang;
    public Translation dst_lang;

    @Gsonlizable
    public static class Translation {
        public String en;
    }

    public ChatMessage(String userId, String name, String text, String msgType) {
        super(userId, name, "", text);
        this.msgtype = msgType;
    }
}
