/*
 * Sends one "BC_Looks_Tryit" event with ver "9". The waterfall, look_type, postID and post_index
 * keys are added only when their values are present. contestID falls back to "unknown". For
 * shop-look sources, the map is passed through PostEvent.addShopLookSource and its result is used.
 */
package analytics;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import tracking.EventLogger;

public class LooksTryitEvent extends EventLogger {

    public LooksTryitEvent(String operation, String pageType, String lookType,
                           String waterfallId, Long postId, Long contestId,
                           boolean isShopLooksSource, String entranceOfPost,
                           Integer postIndex) {
        super("BC_Looks_Tryit");
        Map<String, String> params = new HashMap<>();

        params.put("operation", operation);
        params.put("page_type", pageType);
        // pageType must be non-null; waterfall is sent only for the "waterfall" page type with a
        // non-empty id.
        if (pageType.equals("waterfall") && !TextUtils.isEmpty(waterfallId)) {
            params.put("waterfall", waterfallId);
        }
        if (lookType != null) {
            params.put("look_type", lookType);
        }
        if (postId != null) {
            params.put("postID", Long.toString(postId));
        }
        if (contestId != null) {
            params.put("contestID", Long.toString(contestId));
        }
        else {
            params.put("contestID", "unknown");
        }
        if (postIndex != null) {
            params.put("post_index", Integer.toString(postIndex));
        }
        // Put unconditionally, so a null entranceOfPost becomes a null value in the map.
        params.put("entrance_of_post", entranceOfPost);

        params.put("ver", "9");

        if (isShopLooksSource) {
            setParams(PostEvent.addShopLookSource(params));
        }
        else {
            setParams(params);
        }

        send();
    }
}
