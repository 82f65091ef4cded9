/*
 * Turns the timeouts recorded for each part of a multi-part download into analytics events, one
 * event per part, with each connection and read timeout value keyed by a 1-based index.
 * TimeoutReporter walks the parts of a download result, creates an event only when a part has
 * start or end values, and logs it through logDelayed.
 */
package analytics2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;
import com.pf.common.downloader.MultiPartTaskManager;
import app.util.CollectionUtils;

import java.util.HashMap;
import java.util.Map;

public class PartTimeoutConfig extends FlurryEvent {

    public static final class TimeoutReporter {
        public final MultiPartTaskManager.DownloadResult manager;

        public TimeoutReporter(MultiPartTaskManager.DownloadResult manager) {
            this.manager = manager;
        }

        public void reportAll () {
            for (MultiPartTaskManager.PartSnapshot part : manager.parts) {
                // Parts without any recorded timeouts are skipped
                if (!CollectionUtils.isEmpty(part.startEvents) || !CollectionUtils.isEmpty(part.endEvents)) {
                    new PartTimeoutConfig(part).logDelayed();
                }
            }
        }
    }

    public PartTimeoutConfig (MultiPartTaskManager.PartSnapshot partSnapshot) {
        super("YMK_download_part_timeout");

        Map<String, String> params = new HashMap<String, String>();
        params.put("ver", "1");
        // For example, start values 3 and 7 give connection_timeout_1=3 and
        // connection_timeout_2=7, and the read_timeout keys below restart at index 1.
        for (int i = 0; i < partSnapshot.startEvents.size(); i++) {
            params.put("connection_timeout_"+ (i + 1), Integer.toString(partSnapshot.startEvents.get(i)));
        }
        for (int i = 0; i < partSnapshot.endEvents.size(); i++) {
            params.put("read_timeout_"+ (i + 1), Integer.toString(partSnapshot.endEvents.get(i)));
        }

        mergeSessionParams(params);
    }

}
