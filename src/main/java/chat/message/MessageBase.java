/*
 * Base for messages whose toString gives the quoted type name, a colon, then the object's Gson
 * JSON.
 */
package chat.message;

public class MessageBase implements Message2 {
    @Override
    public final String toString() {
        return '"' + MessageTypes.getTypeName(getClass()) + "\":" + MessageTypes.GSON.toJson(this);
    }
}
