/*
 * Collects video tryout parameters through a fluent Builder and sends the event only when
 * Builder.send runs. The private constructor just copies the builder's parameters over a base map.
 * Setters and addParams write to one map, so a later call with the same key replaces an earlier
 * value.
 */
package analytics;

import tracking.EventLogger;
import app.util.StringUtils2;

import java.util.HashMap;
import java.util.Map;

public class VideoTryoutEvent extends EventLogger {

    /**
     * Unlike the other events, this constructor does not call send itself. That happens only
     * through Builder.send.
     */
    private VideoTryoutEvent(Builder builder) {
        super("BC_Video_Tryout");

        Map<String, String> map = new HashMap<>();
        map.put("ver", "1");
        // The builder's entries are applied after ver, so a "ver" key added through the builder
        // overrides "1".
        map.putAll(builder.params);
        addParams(map);
    }

    public static final class Builder {

        /**
         * Accumulates parameters across chained calls until send. It is not cleared afterward, so
         * sending again reuses every earlier value.
         */
        private final Map<String, String> params = new HashMap<>();

        public void send() {
            VideoTryoutEvent event = new VideoTryoutEvent(this);
            event.send();
        }

        public Builder addParams(Map<String, String> param) {
            params.putAll(param);
            return this;
        }

        public Builder setLiveId(String liveId) {
            params.put("live_id", liveId);
            return this;
        }

        public Builder setLookGuid(String lookGuid) {
            // An empty GUID, as judged by StringUtils2.isEmpty, is recorded as "original".
            lookGuid = StringUtils2.isEmpty(lookGuid) ? "original" : lookGuid;
            params.put("look_guid", lookGuid);
            return this;
        }

        public Builder setType(String type) {
            params.put("type", type);
            return this;
        }
    }
}
