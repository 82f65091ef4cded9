/*
 * Abstract user message that adds a final text body to the sender fields.
 */
package chat.message;

public abstract class TextMessage extends UserMessage {
    public TextMessage(final String userId, final String name, final String avname, final String text) {
        super(userId, name, avname);
        this.text = text;
    }

    public final String text;
}
