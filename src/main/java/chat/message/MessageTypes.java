/*
 * Helpers around the message registry. validateType rejects any class outside MESSAGE_TYPES.
 * getTypeName reads the static TYPE field reflectively and rethrows any failure through
 * Exceptions.propagate; for example, GiftMessage.class yields "gift". GSON is one shared default
 * instance.
 */
package chat.message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import app.util.Exceptions;

public final class MessageTypes {
    public static void validateType(final Class<? extends Message2> type) {
        if (!Message2.MESSAGE_TYPES.contains(type)) {
            throw new IllegalArgumentException(type + " is invalid message type. Must be one of " + Message2.MESSAGE_TYPES);
        }
    }

    public static String getTypeName(final Class<? extends Message2> type) {
        try {
            return (String) type.getDeclaredField("TYPE").get(null);
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        }
    }

    public static final Gson GSON = new GsonBuilder().create();


}
