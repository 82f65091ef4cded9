/*
 * Abstract base holding the sender's id, name and avname, each set once in the constructor;
 * getUserId returns the id.
 */
package chat.message;

public abstract class UserMessage extends MessageBase {
    public UserMessage(final String userId, final String name, final String avname) {
        this.userId = userId;
        this.name = name;
        this.avname = avname;
    }

    public final String getUserId() {
        return userId;
    }

    public final String userId;
    public final String avname;
    public final String name;
}
