/*
 * Control message naming one guid. withErrorCode answers it with a new copy whose action is the
 * CONTROL ack, keeping the guid and setting the given code.
 */
package consultation;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.doserver.msg.MessageHelper;

public class GuidControlMessage extends ConsultationMessage {
    public String guid;

    @Override
    public ConsultationMessage withErrorCode(int code) {
        GuidControlMessage copy = new GuidControlMessage();
        copy.action = MessageHelper.Action.CONTROL.ack;
        copy.guid = guid;
        copy.errorCode = code;
        return copy;
    }
}
