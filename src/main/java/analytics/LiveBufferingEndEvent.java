package analytics;

import java.util.HashMap;
import java.util.Map;

import event.LiveConfig;
import ycl.daltarex.clflurry.LiveBufferingEndOperation;
import ycl.daltarex.clflurry.LiveBufferingEndSource;

/**
 * "YMK_Live_Buffering_End": a live show stopped buffering; how long the viewer waited in total
 * (ms), the show and the stream quality. build() gives the event for CLFlurryAgentHelper.
 */
public class LiveBufferingEndEvent {
    public static final String NAME = "YMK_Live_Buffering_End";

    private final Map<String, String> params = new HashMap<>();

    public LiveBufferingEndEvent(LiveBufferingEndOperation operation) {
        params.put(LiveBufferingEndOperation.getFieldName(), operation.getValue());
    }

    public LiveBufferingEndEvent setDuration(String durationMs) {
        params.put("duration", durationMs);
        return this;
    }

    public LiveBufferingEndEvent setLiveId(String liveId) {
        params.put("live_id", liveId);
        return this;
    }

    public LiveBufferingEndEvent setSource(LiveBufferingEndSource source) {
        params.put(LiveBufferingEndSource.getFieldName(), source.getValue());
        return this;
    }

    public LiveConfig build() {
        return new LiveConfig(NAME, new HashMap<>(params), 1);
    }
}
