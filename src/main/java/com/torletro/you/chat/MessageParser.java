package com.torletro.you.chat;

import android.util.Log;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smack.xml.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads chat messages kept or fetched as XML text (one or more &lt;message/&gt; stanzas one after
 * another) back into Smack messages; tag names the source in the log.
 */
public final class MessageParser {
    private static final String TAG = "MessageParser";

    private MessageParser() {
    }

    /** The messages of the text, in order; those that can't be read are left out. */
    public static List<Message> parseMessages(String xml, String tag) {
        List<Message> messages = new ArrayList<>();
        if (xml == null || xml.isEmpty()) {
            return messages;
        }
        try {
            XmlPullParser parser = PacketParserUtils.getParserFor("<messages>" + xml + "</messages>");
            for (XmlPullParser.Event event = parser.next(); event != XmlPullParser.Event.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.Event.START_ELEMENT && "message".equals(parser.getName())) {
                    int depth = parser.getDepth();
                    try {
                        messages.add(PacketParserUtils.parseMessage(parser));
                    } catch (Exception e) {
                        Log.w(TAG, tag + " message skipped: " + e);
                        for (XmlPullParser.Event skip = parser.getEventType();
                                skip != XmlPullParser.Event.END_DOCUMENT
                                        && !(skip == XmlPullParser.Event.END_ELEMENT && parser.getDepth() == depth);
                                skip = parser.next()) {
                            // move past the rest of the unreadable message
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, tag + " parse failed: " + e);
        }
        return messages;
    }
}
