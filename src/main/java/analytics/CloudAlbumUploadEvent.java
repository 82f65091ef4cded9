/*
 * Logs a cloud album upload action on construction, recording the operation and file type, with
 * the photo type added only for photos.
 */
package analytics;

import tracking.EventLogger;

import java.util.HashMap;
import java.util.Map;

public class CloudAlbumUploadEvent extends EventLogger {

    public CloudAlbumUploadEvent(String operation, String photo_type, String type) {
        super("BC_CloudAlbum_Upload");

        Map<String, String> map = new HashMap<>();
        map.put("operation", operation);

        // photo_type is written only when type equals "photo", even if the photo_type argument is
        // null, so any other file type never carries that key.
        if ("photo".equals(type)) {
            map.put("photo_type", photo_type);
        }
        map.put("ver", "2");
        map.put("file_type", type);
        addParams(map);
        send();
    }
}
