/*
 * Builds and logs the "YMK_Select_Photo" event. A SelectPhotoBuilder collects an operation, a page
 * and optional extra params, and send() builds the event. The constructor lets the operation and
 * page write their keys into the builder's own map, adds "ver" 6 and merges the map as session
 * params. SHOW and LEAVE share the static showTimeNanos: SHOW stamps the current
 * System.nanoTime(), and a later LEAVE reports the time since then as "staytime".
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class YMKSelectPhotoEvent extends FlurryEvent {

    public enum Operation {
        SHOW ("show") {
            @Override
            public void addTo(@NonNull Map<String, String> data) {
                super.addTo(data);
                // The stamp is taken after "operation" is written, and it stays in place until the
                // next SHOW or setShowTimeNanos call. Several LEAVEs after one SHOW therefore all
                // measure from that same SHOW.
                setShowTimeNanos(System.nanoTime());
            }
        },
        LEAVE ("leave") {
            @Override
            public void addTo(@NonNull Map<String, String> data) {
                super.addTo(data);

                // Example: SHOW stamps 1_000_000_000 and LEAVE runs at 3_500_000_000, so delta is
                // 2_500_000_000 ns, which nanosToMillisString turns into the "staytime" value.
                long delta = System.nanoTime() - getShowTimeNanos();
                // A zero stamp means no SHOW has been recorded, and a delta of zero or less is not
                // a usable duration. In both cases "staytime" is left out.
                if (getShowTimeNanos() != 0 && delta > 0) {
                    data.put("staytime", nanosToMillisString(delta));
                }
            }
        },
        LIVE_CAM ("livecam"),
        DELETE ("delete"),
        LOCATION_BANNER ("location_banner"),
        CLOUD_ALBUM_BANNER ("cloud_album_banner"),
        AD_BANNER ("ad_banner"),
        AD_TILE ("ad_tile"),
        AD_SHOW ("ad_show"),
        ;

        private final String name;

        Operation(final String name) {
            this.name = name;
        }

        public void addTo(@NonNull Map<String, String> data) {
            data.put("operation", name);
        }
    }

    public enum Page {
        SELECT_PHOTO ("select_photo"),
        ALBUM ("album"),
        /**
         * NONE overrides addTo to write nothing, so its event has no "page" key at all rather than
         * an empty one.
         */
        NONE ("") {
            @Override
            public void addTo(@NonNull Map<String, String> data) {
            }
        },
        ;

        private final String name;

        Page(final String name) {
            this.name = name;
        }

        public void addTo(@NonNull Map<String, String> data) {
            data.put("page", name);
        }
    }

    /**
     * Shared by every SHOW and LEAVE in the process, not kept per event or per builder.
     */
    public static long showTimeNanos = 0;

    public static final class SelectPhotoBuilder {
        public final Operation operation;
        public final Page page;
        public Map<String, String> params = new HashMap<>();

        public SelectPhotoBuilder(final Operation operation, final Page page) {
            this.operation = operation;
            this.page = page;
        }

        public SelectPhotoBuilder withAdType(@NonNull final String adType) {
            params.put("ad_type", adType);
            return this;
        }

        public void send() {
            new YMKSelectPhotoEvent(this).logSync();
        }
    }

    public YMKSelectPhotoEvent(@NonNull final SelectPhotoBuilder builder) {
        super("YMK_Select_Photo");

        // The constructor fills the builder's own params map in place, so a builder that is sent
        // twice reuses the map that was already filled.
        final Map<String, String> data = builder.params;
        builder.operation.addTo(data);
        builder.page.addTo(data);
        data.put("ver", "6");

        mergeSessionParams(data);
    }

    public static long getShowTimeNanos() {
        return showTimeNanos;
    }

    public static long setShowTimeNanos(final long newValue) {
        showTimeNanos = newValue;
        return newValue;
    }
}
