/*
 * Builds a live camera brand product click event, and hosts the vendor-customer formatter that the
 * hair camera and live camera list events also call. The builder's synchronized map starts with
 * the feature name, and chained setters add the summary, a two-colour flag and the SKU guid.
 * submit() passes the builder to the event constructor. That constructor copies the map over
 * newBaseParams() and merges session parameters, then submit() calls logSync().
 */
package analytics2;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import com.pf.ymk.model.YMKFeatures;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class LiveCamBrandProductClickEvent extends FlurryEvent
{
    public LiveCamBrandProductClickEvent(LiveCamBrandProductBuilder builder)
    {
        super("YMK_Click_LiveCam_Brand_Product", "1");

        Map<String, String> logParams = newBaseParams();
        logParams.putAll(LiveCamBrandProductBuilder.getParams(builder));

        mergeSessionParams(logParams);
    }

    public static final class LiveCamBrandProductBuilder
    {
        public final Map<String, String> params;
        /**
         * The name is kept so addTwoColors() can build its key from the name alone.
         */
        public final String featureName;

        public LiveCamBrandProductBuilder(@NonNull YMKFeatures.EventFeature feature)
        {
            params = Collections.synchronizedMap(new HashMap<String, String>());
            featureName = feature.getFeatureName();
            params.put("FeatureName", featureName);
        }

        public LiveCamBrandProductBuilder addVendorCustomer(
            Map<String, Integer> vendorCustomerCount, Map<String, String> labelNames
        )
        {
            String vendor = LiveCamBrandProductClickEvent.vendorCustomerString(
                    vendorCustomerCount, labelNames
            );

            // An empty summary is not stored, so an earlier vendor_customer value survives a later
            // call with null or empty maps.
            if (!vendor.isEmpty())
            {
                params.put("vendor_customer", vendor);
            }

            return this;
        }

        public static Map<String, String> getParams(LiveCamBrandProductBuilder builder)
        {
            return builder.params;
        }

        public LiveCamBrandProductBuilder addTwoColors()
        {
            // Feature name "X" gives the key and the value both as "X_twocolors".
            params.put(featureName + "_twocolors", featureName + "_twocolors");

            return this;
        }

        public LiveCamBrandProductBuilder setSkuGuid(String skuGuid)
        {
            // A repeated call replaces the earlier guid.
            params.put("sku_guid", skuGuid);
            return this;
        }

        public void submit()
        {
            new LiveCamBrandProductClickEvent(this).logSync();
        }
    }

    @NonNull
    public static String formatVendorCustomer(Map<String, Integer> vendorCustomerCount, Map<String, String> labelNames)
    {
        final StringBuilder vendorCustomerStr = new StringBuilder();
        // If either map is null the result is "", which addVendorCustomer and both list events
        // read as "leave the key out".
        if (vendorCustomerCount == null || labelNames == null)
        {
            return vendorCustomerStr.toString();
        }
        Set<Map.Entry<String, Integer>> entries = vendorCustomerCount.entrySet();

        for (Map.Entry<String, Integer> entry : entries)
        {
            String id = entry.getKey();
            Integer count = entry.getValue();

            if (vendorCustomerStr.length() > 0)
            {
                vendorCustomerStr.append(", ");
            }

            // Each entry renders as id^label:count, joined by ", ". For example, {v1=3, v2=1} with
            // labels {v1=A} gives "v1^A:3, v2^null:1" in the count map's iteration order. A
            // missing label prints as "null".
            String label = labelNames.get(id);
            vendorCustomerStr.append(id)
                .append("^")
                .append(label)
                .append(":")
                .append(count);
        }
        return vendorCustomerStr.toString();
    }

    @NonNull
    public static String vendorCustomerString(Map<String, Integer> vendorCustomerCount, Map<String, String> labelNames)
    {
        return formatVendorCustomer(vendorCustomerCount, labelNames);
    }
}
