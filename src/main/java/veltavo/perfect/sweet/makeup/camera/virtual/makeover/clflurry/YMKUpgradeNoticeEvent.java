/*
 * Logs the "YMK_Upgrade_Notice" event at version 1, with a page of home or others, an operation of
 * show, upgrade or cancel, and a times string from the caller, all merged as session params. The
 * Page and Operation enums supply both the map keys "page" and "operation" and their values.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class YMKUpgradeNoticeEvent extends FlurryEvent {

    public enum Page {
        home("home"),
        others("others");

        private final String value;

        Page(@NonNull final String value) {
            this.value = value;
        }

        public static final String getPageKey() {
            return "page";
        }

        public static String getValue(Page page){
            return page.value;
        }
    }

    public enum Operation {
        show("show"),
        upgrade("upgrade"),
        cancel("cancel"),
        ;

        private final String value;

        Operation(@NonNull final String value) {
            this.value = value;
        }

        public static final String getOperationKey() {
            return "operation";
        }

        public String getValue() {
            return value;
        }
    }

    public YMKUpgradeNoticeEvent(@NonNull final Page page, @NonNull final Operation operation, @NonNull final String times) {
        super("YMK_Upgrade_Notice");

        Map<String, String> map = new HashMap<>();
        map.put("ver", "1");
        map.put(Page.getPageKey(), Page.getValue(page));
        map.put(Operation.getOperationKey(), operation.getValue());
        // times is stored exactly as the caller passed it, e.g. "2" stays "2".
        map.put("times",times);

        mergeSessionParams(map);
    }

}
