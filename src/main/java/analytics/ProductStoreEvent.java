/*
 * Sends a product store event on construction carrying the operation, the source and a fixed ver
 * value.
 */
package analytics;

import java.util.HashMap;
import java.util.Map;

import tracking.EventLogger;

public class ProductStoreEvent extends EventLogger {
    public ProductStoreEvent(String operation, String source) {
        super("BC_Product_Store");

        Map<String, String> param = new HashMap<>();
        param.put("operation", operation);
        param.put("source", source);

        param.put("ver", "1");
        setParams(param);
        send();
    }
}
