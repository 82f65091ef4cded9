/*
 * Builds and logs an "All_App_Advertisement" analytics event from an AdEventData record, and send
 * chains construction with asynchronous logging. The constructor copies the two mandatory fields
 * and four optional strings into a string map, adds a fixed "ver" of "7", and passes the map to
 * mergeSessionParams.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import androidx.annotation.NonNull;

import checks.Preconditions2;

import java.util.HashMap;
import java.util.Map;

public final class AllAppAdvertisementEvent extends FlurryEvent {
    public static void send(AdEventData data){
        new AllAppAdvertisementEvent(data).logAsync();
    }

    public AllAppAdvertisementEvent(@NonNull AdEventData data){
        super("All_App_Advertisement");
        Map<String, String> params = new HashMap<>();
        data = Preconditions2.checkNotNull(data);
        // The enum's own constant name is the logged value, e.g. request_fill gives
        // "request_fill".
        params.put("operation", data.operation.toString());
        params.put("placementid", data.placementId);
        params.put("number_of_filled_ad", String.valueOf(data.filledAdCount));
        params.put("number_of_requested_ad", String.valueOf(data.requestedAdCount));
        params.put("error_code", data.errorCode);
        params.put("preload_time", data.preloadTime);
        params.put("ver","7");
        mergeSessionParams(params);
    }


    public enum Operation {
        show,
        click,
        request_fill,
        request
    }

    public static class AdEventData{
        //mandatory data
        public final Operation operation;
        public final String placementId;

        //optional  data
        public String filledAdCount, requestedAdCount, errorCode, preloadTime;
        /**
         * Only operation and placementId are set here; the four optional strings stay null until a
         * caller assigns them directly.
         */
        public AdEventData(Operation operation, String placementId) {
            this.operation = operation;
            this.placementId = placementId;
        }
    }
}
