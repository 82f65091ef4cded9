/*
 * Logs a root menu click on construction, recording the clicked item and the tab that was open
 * before it.
 */
package analytics;

import tracking.EventLogger;

import java.util.HashMap;
import java.util.Map;

public class ClickRootMenuEvent extends EventLogger {
    public ClickRootMenuEvent(String item, String previous_tab) {
        super("BC_Click_RootMenu");
        Map<String, String> map = new HashMap<>();
        // Operation is fixed to "click" here, so callers supply only the item and previous tab.
        map.put("operation", "click");
        map.put("item", item);
        map.put("previous_tab", previous_tab);
        map.put("ver", "3");
        addParams(map);
        send();
    }
}
