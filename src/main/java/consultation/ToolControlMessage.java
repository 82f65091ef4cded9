/*
 * Control message naming a tool by category id and guid. It is answered by a CONTROL ack that
 * keeps both values and sets the given code. ToolInfo holds the same pair as the tool entry of
 * session-enter messages.
 */
package consultation;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.doserver.msg.MessageHelper;

import com.pf.common.gson.Gsonlizable;

public class ToolControlMessage extends ConsultationMessage {

    public String categoryId;
    public String guid;

    @Override
    public ConsultationMessage withErrorCode(int code) {
        ToolControlMessage copy = new ToolControlMessage();
        copy.action = MessageHelper.Action.CONTROL.ack;
        copy.categoryId = categoryId;
        copy.guid = guid;
        copy.errorCode = code;
        return copy;
    }

    @Gsonlizable
    public static class ToolInfo {
        public String categoryId;
        public String guid;
    }

}
