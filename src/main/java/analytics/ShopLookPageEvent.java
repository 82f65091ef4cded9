/*
 * Logs Shop the Look page events in three constructor forms. The forms differ by whether they
 * carry a sold-out status with a post id or a staytime. Each form passes its map through
 * addShopLookSource, which appends the static source type and id before addParams and send. Those
 * statics are shared by every instance, so setShopLookSource must run before an event is
 * constructed for the event to carry the current source. Until then both values are null.
 */
package analytics;

import tracking.EventLogger;

import java.util.HashMap;
import java.util.Map;

public class ShopLookPageEvent extends EventLogger {
    /**
     * Static and shared, starting as null by Java default. It is written only through
     * setShopLookSource or direct assignment.
     */
    public static String shopLookSourceType;
    public static String shopLookSourceId;

    public ShopLookPageEvent(String operation, String source, String brandEventId, String locale) {
        super("BC_Shop_Look_Page");
        Map<String, String> map = new HashMap<>();
        map.put("operation", operation);
        map.put("source", source);
        map.put("event_id", brandEventId);
        map.put("event_locale", locale);
        map.put("ver", "3");
        addParams(addShopLookSource(map));
        send();
    }

    /**
     * Mutates the given map in place and returns that same map, so it can be nested directly
     * inside addParams. It overwrites any existing shop_look_source keys.
     */
    public static Map<String, String> addShopLookSource(Map<String, String> map) {
        map.put("shop_look_source_type", shopLookSourceType);
        map.put("shop_look_source_id", shopLookSourceId);
        return map;
    }

    /**
     * Sets both source fields together. The values persist for all later Shop the Look events
     * until they are changed.
     */
    public static void setShopLookSource(String sourceType, String sourceId) {
        shopLookSourceType = sourceType;
        shopLookSourceId = sourceId;
    }

    public ShopLookPageEvent(String operation, String source, boolean isSoldOut, String postId, String brandEventId, String locale) {
        super("BC_Shop_Look_Page");
        // The sold-out flag is recorded as text: true gives "soldout", false gives "normal".
        String status = isSoldOut ? "soldout" : "normal";
        Map<String, String> map = new HashMap<>();
        map.put("operation", operation);
        map.put("source", source);
        map.put("look_status", status);
        map.put("post_id", postId);
        map.put("event_id", brandEventId);
        map.put("event_locale", locale);
        map.put("ver", "3");
        addParams(addShopLookSource(map));
        send();
    }

    public ShopLookPageEvent(String operation, String source, long staytime, String brandEventId, String locale) {
        super("BC_Shop_Look_Page");
        Map<String, String> map = new HashMap<>();
        map.put("operation", operation);
        map.put("source", source);
        // Staytime is always written, including zero or negative values, because there is no
        // sentinel check here.
        map.put("staytime", Long.toString(staytime));
        map.put("event_id", brandEventId);
        map.put("event_locale", locale);
        map.put("ver", "3");
        addParams(addShopLookSource(map));
        send();
    }
}
