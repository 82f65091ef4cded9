/*
 * Logs an action on a cloud album detail page on construction. Which optional keys appear depends
 * on the file type and on which arguments are non-null. The file type itself is always recorded.
 */
package analytics;

import tracking.EventLogger;

import java.util.HashMap;
import java.util.Map;

public class CloudAlbumDetailEvent extends EventLogger {

    public CloudAlbumDetailEvent(String operation, String pageType, String itemGuid, String type) {
        super("BC_CloudAlbum_Detail");

        Map<String, String> map = new HashMap<>();
        map.put("operation", operation);
        // page_type is kept only for photos and only when given. For a "video" type, or a null
        // pageType, the key is left out entirely.
        if ("photo".equals(type) && pageType != null) {
            map.put("page_type", pageType);
        }
        // A null item GUID omits the key rather than storing a null value.
        if (itemGuid != null) {
            map.put("item_guid", itemGuid);
        }
        map.put("ver", "2");
        map.put("file_type", type);
        addParams(map);
        send();
    }
}
