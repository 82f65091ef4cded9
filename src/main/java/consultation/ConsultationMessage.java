/*
 * Base for consultation messages: each has an action and an error code, prints itself as JSON, and
 * builds its own ack.
 */
package consultation;

import chat.message.MessageTypes;

import com.pf.common.gson.Gsonlizable;

@Gsonlizable
public abstract class ConsultationMessage {
    public String action;
    public int errorCode;

    @Override
    public final String toString() {
        return MessageTypes.GSON.toJson(this);
    }

    public abstract ConsultationMessage withErrorCode(int code);
}
