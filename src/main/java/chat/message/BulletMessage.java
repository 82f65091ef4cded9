/*
 * Chat message of type "bullet" that carries the sender id, name, avname and text; Gson's private
 * constructor starts from empty strings and null text.
 */
package chat.message;

public final class BulletMessage extends TextMessage {
    public static final String TYPE = "bullet";
    //reserve for gson creation only
    private BulletMessage() {
        this("", "", "", null);
    }

    public BulletMessage(final String userId, final String name, final String avname, final String text) {
        super(userId, name, avname, text);
    }
}
