package chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.InvalidObjectException;
import java.util.Map;

import chat.message.Message2;
import chat.message.MessageTypes;

/**
 * One message as a live's message file holds it: a JSON object whose one member is named by the
 * message's type (as MessageBase.toString writes it), e.g. {"host":{"action":"changeSku",...}}.
 */
public final class IncomingMessage {
    private final Message2 message;

    private IncomingMessage(Message2 message) {
        this.message = message;
    }

    public Message2 getMessage() {
        return message;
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
