/*
 * Sends a product info event on construction with the operation, former page, source, SKU and
 * ranking values; the one-argument form sends only the operation and passes null for the rest.
 */
package analytics;

import java.util.HashMap;
import java.util.Map;

import tracking.EventLogger;

public class ProductInfoEvent extends EventLogger {
    public ProductInfoEvent(String operation, String formerPage, String sourceType, String sourceId, String skuId, String avgRanking) {
        super("BC_Product_Info");

        Map<String, String> param = new HashMap<>();
        param.put("operation", operation);
        param.put("former_page", formerPage);
        param.put("source_type", sourceType);
        param.put("source_id", sourceId);
        param.put("sku_id", skuId);
        param.put("avg_ranking", avgRanking);
        param.put("ver", "4");
        setParams(param);
        send();
    }

    public ProductInfoEvent(String operation) {
        // The other keys are still put, each holding a null value.
        this(operation, null, null, null, null, null);
    }
}
