/*
 * Gift event of type "gift" naming the sender, the gift id and the amount; the no-arg constructor
 * lets Gson start from empty strings and a zero amount.
 */
package chat.message;

public final class GiftMessage extends UserMessage {
    public static final String TYPE = "gift";
    //reserve for gson creation only
    private GiftMessage() {
        this("", "", "", "", 0);
    }

    public GiftMessage(final String userId, final String name, final String avname, final String giftId, final long amount) {
        super(userId, name, avname);
        this.giftId = giftId;
        this.amount = amount;
    }

    public final String giftId;
    public final long amount;
}
