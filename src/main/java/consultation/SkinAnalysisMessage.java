/*
 * Skin-analysis message reporting a status, a download URL, per-area scores and a result string.
 * Its ack copies all four along with the given code.
 */
package consultation;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.doserver.msg.MessageHelper;

import com.pf.common.gson.Gsonlizable;

public class SkinAnalysisMessage extends ConsultationMessage {
    public String status;

    public String download_url;

    public SkinScore score;

    public String result;

    @Override
    public ConsultationMessage withErrorCode(int code) {
        // The ack action comes from this message's own action rather than CONTROL, so each
        // analysis action gets its matching ack.
        MessageHelper.Action action = MessageHelper.Action.fromValue(this.action);
        SkinAnalysisMessage copy = new SkinAnalysisMessage();
        copy.action =  action.ack;
        copy.errorCode = code;
        copy.status = status;
        copy.download_url = download_url;
        copy.score = score;
        copy.result = result;
        return copy;
    }

    @Gsonlizable
    public static class SkinScore {
        /**
         * Overall score, kept next to the four area scores below.
         */
        public int all;
        public int dark_circles;
        public int spots;
        public int texture;
        public int wrinkles;
    }
}
