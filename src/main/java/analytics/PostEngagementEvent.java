/*
 * Sends a post engagement event on construction with like, comment, circle and share counts,
 * adding a landing page source held in a static field shared across events.
 */
package analytics;

import java.util.HashMap;
import java.util.Map;

import tracking.EventLogger;

public class PostEngagementEvent extends EventLogger {
    public PostEngagementEvent(int postView, int like, int comment, int circleIt, int share, Long postId, String pageType, String trendingGroup) {
        super("BC_Post_Engagement");

        Map<String, String> param = new HashMap<>();
        // post_view is reported only when pageType is postview.
        if ("postview".equals(pageType)) {
            param.put("post_view", Integer.toString(postView));
        }
        param.put("like", Integer.toString(like));
        param.put("comment", Integer.toString(comment));
        param.put("circle_it", Integer.toString(circleIt));
        param.put("share", Integer.toString(share));
        // A null postId omits the key rather than failing.
        if (postId != null) {
            param.put("post_id", Long.toString(postId));
        }
        param.put("page_type", pageType);
        param.put("trending_group", trendingGroup);
        param.put("source_landing_page", sourceLandingPage);
        param.put("ver", "3");
        setParams(param);
        send();
    }

    /**
     * Set through setSourceLandingPage and read on each construction; it is null until first set.
     */
    public static String sourceLandingPage;

    public static String getSourceLandingPage() {
        return sourceLandingPage;
    }

    public static void setSourceLandingPage(String sourceLandingPage) {
        PostEngagementEvent.sourceLandingPage = sourceLandingPage;
    }
}
