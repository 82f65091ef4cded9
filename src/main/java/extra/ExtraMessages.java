package extra;

import chat.message.MessageBase;

/**
 * Message types a live carries beyond the core ones (chat.message): kept so a live's message files
 * that hold them parse, though no screen shows them.
 */
public final class ExtraMessages {
    private ExtraMessages() {
    }

    public static final class ExtraMessage extends MessageBase {
        public static final String TYPE = "extra";
    }
}
