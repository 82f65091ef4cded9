/*
 * Sends a product review submission event on construction carrying only the operation and a fixed
 * ver value.
 */
package analytics;

import java.util.HashMap;
import java.util.Map;

import tracking.EventLogger;

public class ProductReviewsEvent extends EventLogger {
    public ProductReviewsEvent(String operation) {
        super("BC_Product_Submit_Reviews");

        Map<String, String> param = new HashMap<>();
        param.put("operation", operation);
        param.put("ver", "1");
        setParams(param);
        send();
    }
}
