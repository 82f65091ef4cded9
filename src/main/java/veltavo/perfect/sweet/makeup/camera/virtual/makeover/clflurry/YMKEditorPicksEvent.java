/*
 * Builds the "YMK_Editor_Pick" event. It records either that the editor-pick list was shown or
 * which post was clicked.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import java.util.HashMap;
import java.util.Map;

public class YMKEditorPicksEvent extends FlurryEvent {

    public YMKEditorPicksEvent(final Operation op, final String post_id) {
        super("YMK_Editor_Pick", "1");
        Map<String, String> params = new HashMap<>();
        params.put("operation", Operation.getName(op));
        // post_id is attached only for CLICK_POST; for SHOW, the post_id argument is ignored.
        if (Operation.CLICK_POST == op) {
            params.put("post_id", post_id);
        }
        params.put("ver", "1");
        mergeSessionParams(params);
    }

    public static enum Operation {
        SHOW("show"), CLICK_POST("click_post");

        private final String name;

        Operation(final String name) {
            this.name = name;
        }

        public static String getName(final Operation op) {
            return op.name;
        }
    }
}
