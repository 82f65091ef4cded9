/*
 * Builds and sends a home feed event from a set of constructors that all end in addParams followed
 * by send. The first three constructors only fill in defaults and chain down to the full
 * ten-argument form. That form picks which keys to include by operation ("click", "show" or other)
 * and by sentinel values. The last two constructors build a separate "show_of_scroll" form for
 * single-post impressions.
 */
package analytics;

import com.pf.common.utility.NetworkUtils;

import tracking.EventLogger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HomePageEvent extends EventLogger {

    public HomePageEvent(String operation, String pageType, String buttonType, boolean fromClick, long numberPost) {
        // The defaults are: staytime 0 and firstVisibleIndex -1, which drop those keys, and hasAd
        // null, which drops has_ad.
        this(operation, pageType, buttonType, fromClick, numberPost, 0, -1, null);
    }

    public HomePageEvent(String operation, String pageType, String buttonType, boolean fromClick, long numberPost, long staytime, int firstVisibleIndex, Boolean hasAd) {
        // Passing a null viaSourceType omits via_source_type.
        this(operation, pageType, buttonType, fromClick, numberPost, staytime, firstVisibleIndex, hasAd, null);
    }

    public HomePageEvent(String operation, String pageType, String buttonType, boolean fromClick, long numberPost, long staytime, int firstVisibleIndex, Boolean hasAd, String viaSourceType) {
        // A null postId here means post_id is left out.
        this(operation, pageType, buttonType, fromClick, numberPost, staytime, firstVisibleIndex, hasAd, viaSourceType, null);
    }

    public HomePageEvent(String operation, String pageType, String buttonType, boolean fromClick, long numberPost, long staytime, int firstVisibleIndex, Boolean hasAd, String viaSourceType, String postId) {
        super("BC_B_Home");
        Map<String, String> map = new HashMap<>();
        map.put("operation", operation);
        map.put("page_type", pageType);
        // button_type is sent only for clicks. For other operations the buttonType argument is
        // used only to derive search_btn on "show".
        if ("click".equals(operation)) {
            map.put("button_type", buttonType);
        }
        // "show" reports from_click and never number_post. Every other operation reports
        // number_post instead, and only when the count is positive.
        if ("show".equals(operation)) {
            map.put("from_click", Boolean.toString(fromClick).toLowerCase(Locale.US));
        } else {
            if (numberPost > 0) {
                map.put("number_post", Long.toString(numberPost));
            }
        }
        if ("show".equals(operation)) {
            // Derived flag: a "show" with buttonType "search_btn" gives search_btn "1", and any
            // other buttonType gives "0".
            map.put("search_btn", "search_btn".equals(buttonType) ? "1" : "0");
        }
        if (staytime > 0) {
            map.put("staytime", Long.toString(staytime));
        }
        // Zero is a valid index, so only the -1 default (or any negative value) omits
        // 1st_visibleindex.
        if (firstVisibleIndex >= 0) {
            map.put("1st_visibleindex", Integer.toString(firstVisibleIndex));
        }
        if ("show".equals(operation)) {
            // Connectivity is sampled through NetworkUtils.isConnected when the event is built,
            // and only for "show".
            map.put("network", NetworkUtils.isConnected() ? "1" : "0");
        }
        if (hasAd != null) {
            // A non-null Boolean maps TRUE to "1" and FALSE to "0". Null skips the key.
            map.put("has_ad", !Boolean.TRUE.equals(hasAd) ? "0" : "1");
        }
        if (viaSourceType != null) {
            map.put("via_source_type", viaSourceType);
        }
        if (postId != null) {
            map.put("post_id", postId);
        }
        map.put("ver", "12");
        addParams(map);
        send();
    }

    /**
     * Scroll form for a feed's impressions: post postId was shown count times on pageType.
     */
    public HomePageEvent(String pageType, String postId, int count) {
        super("BC_B_Home");
        Map<String, String> m = new HashMap<>();
        m.put("operation", "show_of_scroll");
        m.put("page_type", pageType);
        m.put("post_id", postId);
        m.put("number_post", Integer.toString(count));
        m.put("ver", "12");
        addParams(m);
        send();
    }

    /**
     * Same "show_of_scroll" form without a count. The via source is added only when non-null.
     */
    public HomePageEvent(String pageType, String postId, String via_source) {
        super("BC_B_Home");
        Map<String, String> m = new HashMap<>();
        m.put("operation", "show_of_scroll");
        m.put("page_type", pageType);
        m.put("post_id", postId);
        if (via_source != null) {
            m.put("via_source_type", via_source);
        }
        m.put("ver", "12");
        addParams(m);
        send();
    }
}
