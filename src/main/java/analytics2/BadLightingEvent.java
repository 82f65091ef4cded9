/*
 * Builds a bad-lighting event whose only own parameter is a duration, gathered through a one-field
 * builder. The builder fills its map at construction, and build() passes the builder to the event
 * constructor. That constructor copies the map over newBaseParams() and then hands the result to
 * mergeSessionParams.
 */
package analytics2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Event Name: YMK_Bad_Lighting
 */
public class BadLightingEvent extends FlurryEvent
{
    public BadLightingEvent(BadLightingEventBuilder builder)
    {
        super("YMK_Bad_Lighting", "1");

        Map<String, String> logParams = newBaseParams();
        logParams.putAll(BadLightingEventBuilder.getParams(builder));

        mergeSessionParams(logParams);
    }

    public static final class BadLightingEventBuilder
    {
        public final Map<String, String> params;

        public BadLightingEventBuilder(long duration)
        {
            params = new HashMap<>();
            // The duration is stored as a plain decimal string, so 1500 becomes "1500".
            params.put("duration", Long.toString(duration));
        }

        public static Map<String, String> getParams(BadLightingEventBuilder builder)
        {
            return builder.params;
        }

        public BadLightingEvent build()
        {
            return new BadLightingEvent(this);
        }
    }
}
