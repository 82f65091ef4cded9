/*
 * Sends network benchmark events on construction: one form reports a request's domain, trimmed
 * path, response code and time, and the other reports only a static timing label set through
 * setTimingLabel.
 */
package analytics;

import app.util.BooleanUtils;

import java.util.HashMap;
import java.util.Map;

import tracking.EventLogger;

public class NetworkBenchmarkEvent extends EventLogger {

    public NetworkBenchmarkEvent(String domain, String url, String responseCode, String responseTime) {
        super("Benchmark_Network");

        Map<String, String> param = new HashMap<>();
        param.put("domain", domain);
        // The api key is added only for a url longer than the domain; domain must be non-null.
        if (url != null && url.length() > domain.length()) {
            // Keep the path after the domain and its slash, with slashes turned into underscores
            int leastLength = domain.length() + "/".length();
            int index;
            // Example: a 4-character domain found at offset 8 gives an index of 13, so a path
            // after it such as v1/post/list becomes v1_post_list; a url that ends with the domain
            // gives an index past its length, and url becomes null.
            if ((index = url.indexOf(domain) + leastLength) <= url.length()) {
                url = url.substring(index).replace("/", "_");
            } else {
                url = null;
            }
            param.put("api", BooleanUtils.normalize(url));
        }
        param.put("responseCode", responseCode);
        param.put("responseTime", responseTime);
        setParams(param);
        send();
    }

    public static String timingLabel = "global";

    public static void setTimingLabel(String label) {
        timingLabel = label;
    }

    public NetworkBenchmarkEvent() {
        super("Benchmark_Network");

        Map<String, String> param = new HashMap<>();
        param.put("timing", timingLabel);
        setParams(param);
        send();
    }
}
