/*
 * Logs the "YMK_Setting" event. A SettingBuilder holds an operation and a free params map, and
 * send() builds the event. Its data starts from buildVersionMap with version "3" and the
 * operation's name, then takes the builder's params and is merged as session params.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class YMKSettingEvent extends FlurryEvent {

    public enum Operation {
        SHOW("show"),
        TUTORIAL("tutorial"),
        PREMIUM_MEMBER_STATUS("premium_member_status"),
        ;
        private final String name;

        Operation(final String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static final class SettingBuilder {
        public Map<String, String> params = new HashMap<>();
        public final Operation operation;

        public SettingBuilder(final Operation operation) {
            this.operation = operation;
        }

        public void send() {
            new YMKSettingEvent(this).logSync();
        }
    }

    public YMKSettingEvent(@NonNull final SettingBuilder builder) {
        super("YMK_Setting");

        final Map<String, String> data = buildVersionMap("3", builder.operation.getName());

        // The builder's params are copied after the version map, so a params entry with the same
        // key as a version-map entry replaces it.
        data.putAll(builder.params);

        mergeSessionParams(data);
    }
}
