/*
 * Logs a facial recognition result as event YMK_Facial_Recognition, version "1". The caller sets
 * the Builder's public string fields directly and then calls send. send first logs a
 * FacialSessionStartEvent for the same uniqueId. That start event also stores the session id and
 * start times in FacialSessionStartEvent's static fields. send then logs the recognition event.
 */
package analytics2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import location.LocationCallback;

import java.util.Map;

public class FacialRecognitionEvent extends FlurryEvent {

    public FacialRecognitionEvent() {
        super("YMK_Facial_Recognition", "1");
    }

    public static class Builder {
        public String uniqueId;
        public String gender;
        public String age;
        public String emotion;
        public String featureVector;
        public String featureType;
        public String featureSubType;

        public Builder bindSource(LocationCallback source) {
            // always fails with a NullPointerException
            throw null;
        }

        public void send() {
            // The session start is built and logged before the result, so the start times that
            // FacialSessionEndEvent later reads are stamped on this send.
            new FacialSessionStartEvent(uniqueId).logSync();

            FacialRecognitionEvent event = new FacialRecognitionEvent();
            Map<String, String> params = event.newBaseParams();
            params.put("unique_id", uniqueId);
            params.put("gender", gender);
            params.put("age", age);
            params.put("emotion", emotion);
            params.put("feature_vector", featureVector);
            params.put("feature_type", featureType);
            params.put("feature_sub_type", featureSubType);
            event.mergeSessionParams(params);
            event.logSync();
        }
    }
}
