package com.torletro.you.database;

/** One chat message kept on the device: its stanza text. */
public class MessageObj {
    private final String content;

    public MessageObj(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
