/*
 * Heart event of type "heart" that carries only the sender id; its name and avname are empty.
 */
package chat.message;

public final class HeartMessage extends UserMessage {
    public static final String TYPE = "heart";
    //reserve for gson creation only
    private HeartMessage() {
        this("");
    }

    public HeartMessage(final String userId) {
        super(userId, "", "");
    }

}
