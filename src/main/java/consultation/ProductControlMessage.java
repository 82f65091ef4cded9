/*
 * Control message naming one product id, answered by a CONTROL ack that keeps the id and sets the
 * given code. ProductInfo pairs a brand id with a product id and serves as the skin-care entry of
 * session-enter messages.
 */
package consultation;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.doserver.msg.MessageHelper;

import com.pf.common.gson.Gsonlizable;

public class ProductControlMessage extends ConsultationMessage {

    public String prodId;

    @Override
    public ConsultationMessage withErrorCode(int code) {
        ProductControlMessage copy = new ProductControlMessage();
        copy.action = MessageHelper.Action.CONTROL.ack;
        copy.prodId = prodId;
        copy.errorCode = code;
        return copy;
    }

    @Gsonlizable
    public static class ProductInfo {
        public String brandId;
        public String prodId;
    }
}
