/*
 * Builds the stay-time event for the editor. The button that ended the stay becomes part of the
 * event name, and the stay time is passed through unchanged as "StayTime".
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import java.util.HashMap;
import java.util.Map;

public class YMKEditStayTimeEvent extends FlurryEvent {

    public YMKEditStayTimeEvent(final Button button, final String staytime) {
        // The event name depends on the button; for example, BACK gives "YMK_EditStayTime_Back".
        super("YMK_EditStayTime_" + button.getLabel());
        Map<String, String> params = new HashMap<>();
        params.put("StayTime", staytime);
        mergeSessionParams(params);
    }

    /**
     * Each constant overrides getLabel to supply the suffix for the event name.
     */
    public enum Button {
        BACK {
            @Override
            public String getLabel() {
                return "Back";
            }
        },

        SAVE {
            @Override
            public String getLabel() {
                return "Save";
            }
        };

        public abstract String getLabel();
    }
}
