package chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.io.InvalidObjectException;
import java.util.Map;

import chat.message.Message2;
import chat.message.MessageTypes;

/**
 * One message as a live's message file holds it: a JSON object whose one member is named by the
 * message's type (as MessageBase.toString writes it), e.g. {"host":{"action":"changeSku",...}}.
 */
public class IncomingMessage {
    private transient Message2 message;

    /** The sender's user id (a call's message pack names it; 0 in a live's message files). */
    @SerializedName("userId")
    public long userId;

    IncomingMessage() {
    }

    private IncomingMessage(Message2 message) {
        this.message = message;
    }

    public Message2 getMessage() {
        return message;
    }

    /**
     * One message of a call's message pack, as the sender posted it (DoNetworkCall.sendMessage):
     * the sender, the message's type name and its JSON. The message is read on first use; an
     * unknown type or a broken text gives null, which is not dispatched.
     */
    public static final class Envelope extends IncomingMessage {
        @SerializedName("type")
        String type;
        @SerializedName("message")
        String content;
        private transient boolean read;

        @Override
        public Message2 getMessage() {
            if (!read) {
                read = true;
                if (wire.PushMessage.Payload.TYPE.equals(type)) {
                    // a call's consultation message (a WireMessage) is handed over as its payload
                    try {
                        final wire.PushMessage.Payload payload = new wire.PushMessage.Payload();
                        payload.data = MessageTypes.GSON.fromJson(content, wire.WireMessage.class);
                        super.message = payload.data != null ? payload : null;
                    } catch (JsonSyntaxException e) {
                        super.message = null;
                    }
                    return super.message;
                }
                for (Class<? extends Message2> t : Message2.MESSAGE_TYPES) {
                    if (MessageTypes.getTypeName(t).equals(type)) {
                        try {
                            super.message = MessageTypes.GSON.fromJson(content, t);
                        } catch (JsonSyntaxException e) {
                            super.message = null;
                        }
                        break;
                    }
                }
            }
            return super.message;
        }
    }

    /** Reads the message; a text that is no such object, or names no known type, is refused. */
    public static IncomingMessage parse(String json) throws InvalidObjectException {
        final JsonObject root;
        try {
            final JsonElement element = json == null ? null : JsonParser.parseString(json);
            if (element == null || !element.isJsonObject()) {
                throw new InvalidObjectException("not a message object");
            }
            root = element.getAsJsonObject();
        } catch (JsonSyntaxException | IllegalStateException e) {
            throw new InvalidObjectException("invalid JSON");
        }
        for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
            for (Class<? extends Message2> type : Message2.MESSAGE_TYPES) {
                if (entry.getKey().equals(MessageTypes.getTypeName(type))) {
                    try {
                        return new IncomingMessage(MessageTypes.GSON.fromJson(entry.getValue(), type));
                    } catch (JsonSyntaxException e) {
                        throw new InvalidObjectException("invalid " + entry.getKey() + " message");
                    }
                }
            }
        }
        throw new InvalidObjectException("unknown message type " + root.keySet());
    }

    @Override
    public String toString() {
        return String.valueOf(message);
    }
}
