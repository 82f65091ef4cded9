package analytics;

import java.util.HashMap;
import java.util.Map;

import event.LiveConfig;
import ycl.daltarex.clflurry.YMKLiveBufferingEndEvent$Operation;
import ycl.daltarex.clflurry.YMKLiveBufferingEndEvent$Source;

/**
 * "YMK_Live_Buffering_End": a live show stopped buffering; how long the viewer waited in total
 * (ms), the show and the stream quality. build() gives the event for CLFlurryAgentHelper.
 */
public class LiveBufferingEndEvent {
    public static final String NAME = "YMK_Live_Buffering_End";

    private final Map<String, String> params = new HashMap<>();

    public LiveBufferingEndEvent(YMKLiveBufferingEndEvent$Operation operation) {
        params.put(YMKLiveBufferingEndEvent$Operation.getFieldName(), operation.getValue());
    }

    public LiveBufferingEndEvent setDuration(String durationMs) {
        params.put("duration", durationMs);
        return this;
    }

    public LiveBufferingEndEvent setLiveId(String liveId) {
        params.put("live_id", liveId);
        return this;
    }

    public LiveBufferingEndEvent setSource(YMKLiveBufferingEndEvent$Source source) {
        params.put(YMKLiveBufferingEndEvent$Source.getFieldName(), source.getValue());
        return this;
    }

    public LiveConfig build() {
        return new LiveConfig(NAME, new HashMap<>(params), 1);
    }
}
