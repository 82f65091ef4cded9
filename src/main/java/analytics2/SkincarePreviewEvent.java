/*
 * Logs skincare preview events under YMK_Skincare_Preview. A Builder, created through
 * builder(operation) or its constructor, always starts with operation and ver "7". Optional
 * setters add acne_cam_show, source, page and pic_num, and send passes the builder's map to a new
 * event.
 */
package analytics2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import java.util.HashMap;
import java.util.Map;

public class SkincarePreviewEvent extends FlurryEvent {

    public SkincarePreviewEvent(Map<String, String> params) {
        super("YMK_Skincare_Preview");
        // The given map is passed straight to mergeSessionParams; no base params are added here.
        mergeSessionParams(params);
    }

    public static class Builder {
        public final Map<String, String> params = new HashMap<>();

        public Builder(String operation) {
            params.put("operation", operation);
            params.put("ver", "7");
        }

        public Builder setAcneCamShow(boolean acneCamShow) {
            // The boolean is converted to its text by FlurryEvent.yesNo.
            params.put("acne_cam_show", FlurryEvent.yesNo(acneCamShow));
            return this;
        }

        public Builder source(String source) {
            params.put("source", source);
            return this;
        }

        /**
         * Alias of source.
         */
        public Builder withSource(String source) {
            return source(source);
        }

        public Builder setPage(String page) {
            params.put("page", page);
            return this;
        }

        /**
         * The long is sent as its decimal string, so 3 becomes "3".
         */
        public Builder setPicNum(long picNum) {
            params.put("pic_num", String.valueOf(picNum));
            return this;
        }

        public void send() {
            // The builder's own map object is handed to the event; this code makes no copy of it.
            SkincarePreviewEvent event = new SkincarePreviewEvent(params);
            event.logSync();
        }
    }

    public static Builder builder(String operation) {
        return new Builder(operation);
    }
}
