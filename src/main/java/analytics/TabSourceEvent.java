/*
 * Holds a static page tag, me until setPageTag replaces it; construction passes a null event name.
 */
package analytics;

import tracking.EventLogger;

public class TabSourceEvent extends EventLogger {
    public static String pageTag;

    static {
        pageTag = "me";
    }

    public static void setPageTag(String tag) {
        pageTag = tag;
    }

    protected TabSourceEvent() {
        super(null);
    }
}
