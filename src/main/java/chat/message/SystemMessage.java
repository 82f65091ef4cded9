/*
 * System message of type "system". Action, text and buy count are fixed at construction, while
 * newStatus and pollId stay mutable. Gson's constructor starts from null strings and a zero count.
 */
package chat.message;

public final class SystemMessage extends MessageBase {
    public static final String TYPE = "system";
    //reserve for gson creation only
    private SystemMessage() {
        this(null, null, 0);
    }

    public final String text;
    public final String action;
    public final int userBuyCount;
    public String newStatus;
    public Long pollId;

    public SystemMessage(final String action, final String text, final int userBuyCount) {
        this.text = text;
        this.action = action;
        this.userBuyCount = userBuyCount;
    }
}
