/*
 * Builds a share-this-look panel event through ShareThisLookBuilder, which collects the operation
 * and source and sends the event from its send method; constructing the event alone does not send
 * it. Bundle helpers let one screen pass a send flag and a source to another, which reads them
 * back with shouldSendEvent and getSource.
 */
package analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import tracking.EventLogger;

public final class ShareThisLookEvent extends EventLogger {

    public ShareThisLookEvent(@NonNull ShareThisLookBuilder builder) {
        super("YMK_Also_Share_This_Look_panel");

        HashMap<String, String> param = new HashMap<>();
        param.put("ver", "1");
        // Put after ver, so a ver entry placed in the builder's public map would replace the fixed
        // one.
        param.putAll(builder.params);

        setParams(param);
    }

    /*--------------------------------*
     |  Builder
     *--------------------------------*/

    @NonNull
    public static ShareThisLookBuilder newBuilder() {
        return new ShareThisLookBuilder();
    }

    public static final class ShareThisLookBuilder {

        @NonNull
        public final Map<String, String> params = new HashMap<>();

        @NonNull
        public ShareThisLookBuilder setClickOperation() {
            params.put("operation", "click");
            return this;
        }

        @NonNull
        public ShareThisLookBuilder setShowOperation() {
            params.put("operation", "show");
            return this;
        }

        @NonNull
        public ShareThisLookBuilder setSource(@NonNull final String source) {
            params.put("source", source);
            return this;
        }

        public void send() {
            // Each call builds and sends a fresh event, so calling it twice sends two events.
            new ShareThisLookEvent(this).send();
        }
    }

    /*--------------------------------*
     |  Source
     *--------------------------------*/

    @NonNull
    public static Bundle bundleForEditPhoto() {
        Bundle params = new Bundle();
        params.putBoolean("YMKAlsoShareThisLookPanelEvent_SendEvent", true);
        params.putString("YMKAlsoShareThisLookPanelEvent_Source", "edit_photo");
        return params;
    }

    @NonNull
    public static Bundle bundleForLivecam() {
        Bundle params = new Bundle();
        params.putBoolean("YMKAlsoShareThisLookPanelEvent_SendEvent", true);
        params.putString("YMKAlsoShareThisLookPanelEvent_Source", "livecam");
        return params;
    }

    @NonNull
    public static String getSource(Bundle params) {
        // Returns an empty string for a null bundle or one without a source.
        return (params != null) ? params.getString("YMKAlsoShareThisLookPanelEvent_Source", "") : "";
    }

    public static boolean shouldSendEvent(Bundle params) {
        // False for a null bundle or one without the flag.
        return (params != null) && params.getBoolean("YMKAlsoShareThisLookPanelEvent_SendEvent", false);
    }
}
