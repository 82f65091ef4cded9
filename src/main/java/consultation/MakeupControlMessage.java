/*
 * Control message carrying a makeup selection: a current type plus a list of items. Each item
 * names a feature type, subtype, SKU, SKU item, pattern and palette values. Its CONTROL ack keeps
 * the same info.
 */
package consultation;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.doserver.msg.MessageHelper;

import com.pf.common.gson.Gsonlizable;

import java.util.List;

public class MakeupControlMessage extends ConsultationMessage {
    public MakeupInfo info;

    @Override
    public ConsultationMessage withErrorCode(int code) {
        MakeupControlMessage copy = new MakeupControlMessage();
        copy.action = MessageHelper.Action.CONTROL.ack;
        // Shares the MakeupInfo reference rather than copying it, so later edits to either message
        // show in both.
        copy.info = info;
        copy.errorCode = code;
        return copy;
    }

    @Gsonlizable
    public static class MakeupInfo {
        public String currentType;
        public List<MakeupItem> makeups;
    }

    @Gsonlizable
    public static class MakeupItem {
        public String type;
        public String subtype;
        public String skuGuid;
        public String skuItemGuid;
        public String patternGuid;
        public String subPalette;
        public String peltaRelPattern;
    }
}
