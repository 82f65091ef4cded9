/*
 * Records the user's choice on a location-settings tutorial popup as YMK_Location_Tutorial. The
 * builder fixes the operation and the page it appeared on, starts its map with ver "1", and can
 * add popup_times. send builds the event, which writes operation and page into that same map and
 * passes it to addExtraParams before logging synchronously. Like the promote event, it skips the
 * initial-source step.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import java.util.HashMap;
import java.util.Map;

public final class YMKLocationTutorialEvent extends FlurryEvent {

    public enum Operation {
        NOT_NOW("not_now"),
        GO_SETTING("go_setting"),
        SHOW("show");

        public void putOperation(Map<String, String> params) {
            params.put("operation", name);
        }

        private final String name;

        Operation(String name) {
            this.name = name;
        }
    }

    /**
     * Names the screen that showed the tutorial. The event writes it under the "page" key.
     */
    public enum Page {
        PHOTO_PICKER("photo_picker"),
        LIVECAM_PREVIEW("livecam_preview");

        public void putPage(Map<String, String> params) {
            params.put("page", name);
        }

        private final String name;

        Page(String name) {
            this.name = name;
        }
    }

    /**
     * Returning true opts this event out of the initial-source handling in FlurryEvent.
     */
    @Override
    public boolean skipsInitialSource() {
        return true;
    }

    public final static class TutorialEventBuilder {
        public final Operation operation;
        public final Page page;
        public final Map<String, String> params = new HashMap<String, String>();

        /**
         * Both operation and page are required here. The event constructor calls methods on each,
         * so neither may be null.
         */
        public TutorialEventBuilder(Operation operation, Page page) {
            this.operation = operation;
            this.page = page;
            params.put("ver", "1");
        }

        public TutorialEventBuilder setPopupTimes(long popupTimes) {
            params.put("popup_times", String.valueOf(popupTimes));
            return this;
        }

        public void send() {
            new YMKLocationTutorialEvent(this).logSync();
        }
    }

    public YMKLocationTutorialEvent(TutorialEventBuilder builder) {
        super("YMK_Location_Tutorial");
        // Works on the builder's map directly, so the operation and page keys remain in that map
        // after sending.
        Map<String, String> options = builder.params;
        builder.operation.putOperation(options);
        builder.page.putPage(options);
        addExtraParams(options);
    }
}
