/*
 * Sends a "BC_PageView_Beautyist" event with no parameters.
 */
package analytics;

import tracking.EventLogger;

public class PageViewBeautyistEvent extends EventLogger {

    public PageViewBeautyistEvent() {
        super("BC_PageView_Beautyist");

        send();
    }
}
