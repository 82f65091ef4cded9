/*
 * Sends look-salon page view events on construction in three forms: a detailed one with subpage,
 * counts and flags, one carrying a banner link, and one with only the operation and source.
 */
package analytics;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import tracking.EventLogger;

public class PageviewEvent extends EventLogger {
    public PageviewEvent(String operation, String subpageCode, long numberPost, boolean mkd, long brandId) {
        super("BC_Pageview_Looksalon");

        Map<String, String> param = new HashMap<>();
        param.put("operation", operation);
        // subpageCode must be non-null; YCN maps to nail, and any other code maps to makeup.
        if (subpageCode.equals("YCN")) {
            param.put("subpage", "nail");
        } else {
            param.put("subpage", "makeup");
        }
        // Post counts and brand ids of zero or less are left out, as is mkd when it is false.
        if (numberPost > 0) {
            param.put("number_post", Long.toString(numberPost));
        }
        if (brandId > 0) {
            param.put("brand_id", Long.toString(brandId));
        }
        if (mkd) {
            param.put("mkd", "1");
        }
        param.put("source", RegisterEvent.getSource());
        param.put("ver", "5");
        setParams(param);
        send();
    }

    public PageviewEvent(String operation, Uri bannerLink) {
        super("BC_Pageview_Looksalon");

        Map<String, String> param = new HashMap<>();
        param.put("operation", operation);
        // bannerLink must be non-null, since its string form is sent.
        param.put("banner_link", bannerLink.toString());
        param.put("ver", "5");
        setParams(param);
        send();
    }

    public PageviewEvent(String operation) {
        super("BC_Pageview_Looksalon");

        Map<String, String> param = new HashMap<>();
        param.put("source", RegisterEvent.getSource());
        param.put("operation", operation);
        param.put("ver", "5");
        setParams(param);
        send();
    }
}
