/*
 * Sends one "BC_Review" event with ver "1", converting the page type, stay time, click counts and
 * post count to strings and slide to "Yes" or "No".
 */
package analytics;

import java.util.HashMap;
import java.util.Map;

import tracking.EventLogger;

public class ReviewEvent extends EventLogger {

    public ReviewEvent(String pageType, long staytime, long postclick, long categoryclick, long discovertile, boolean slide, long numberPosts) {
        super("BC_Review");
        Map<String, String> params = new HashMap<>();
        params.put("pagetype", pageType);
        params.put("staytime", Long.toString(staytime));
        params.put("postclick", Long.toString(postclick));
        params.put("categoryclick", Long.toString(categoryclick));
        params.put("discovertile", Long.toString(discovertile));
        if (slide) {
            params.put("slide", "Yes");
        }
        else {
            params.put("slide", "No");
        }
        params.put("number_post", Long.toString(numberPosts));
        params.put("ver", "1");

        setParams(params);
        send();
    }
}
