/*
 * Builds a feature room brand product click event. FeatureRoomBrandProductBuilder holds a
 * synchronized map seeded with the feature name. Its chained setters add the vendor-customer
 * summary, a two-colour flag and the SKU guid. submit() passes the builder to the event
 * constructor, which copies the map over newBaseParams() and merges session parameters, then calls
 * logSync(). formatVendorCustomer turns two id-keyed maps into one summary string.
 */
package analytics2;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import com.pf.ymk.model.YMKFeatures;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class FeatureRoomBrandProductClickEvent extends FlurryEvent
{
    public FeatureRoomBrandProductClickEvent(FeatureRoomBrandProductBuilder builder)
    {
        super("YMK_Click_FeatureRoom_Brand_Product", "1");

        Map<String, String> logParams = newBaseParams();
        logParams.putAll(FeatureRoomBrandProductBuilder.getParams(builder));

        mergeSessionParams(logParams);
    }

    public static final class FeatureRoomBrandProductBuilder
    {
        public final Map<String, String> params;
        /**
         * The name is cached at construction so addTwoColors() can derive its key without the
         * feature object.
         */
        public final String featureName;

        public FeatureRoomBrandProductBuilder(@NonNull YMKFeatures.EventFeature feature)
        {
            params = Collections.synchronizedMap(new HashMap<String, String>());

            featureName = feature.getFeatureName();

            params.put("FeatureName", featureName);
        }

        public FeatureRoomBrandProductBuilder addVendorCustomer(
            Map<String, Integer> vendorCustomerCount, Map<String, String> labelNames
        )
        {
            String vendor = FeatureRoomBrandProductClickEvent.vendorCustomerString(
                    vendorCustomerCount, labelNames
            );

            // An empty summary, from null inputs or an empty count map, leaves any earlier
            // vendor_customer value untouched.
            if (!vendor.isEmpty())
            {
                params.put("vendor_customer", vendor);
            }

            return this;
        }

        public static Map<String, String> getParams(FeatureRoomBrandProductBuilder builder)
        {
            return builder.params;
        }

        public FeatureRoomBrandProductBuilder addTwoColors()
        {
            // Key and value are the same text, so feature name "X" yields the entry
            // X_twocolors=X_twocolors.
            params.put(featureName + "_twocolors", featureName + "_twocolors");

            return this;
        }

        public FeatureRoomBrandProductBuilder setSkuGuid(String skuGuid)
        {
            params.put("sku_guid", skuGuid);
            return this;
        }

        public void submit()
        {
            new FeatureRoomBrandProductClickEvent(this).logSync();
        }
    }

    @NonNull
    public static String formatVendorCustomer(Map<String, Integer> vendorCustomerCount, Map<String, String> labelNames)
    {
        final StringBuilder vendorCustomerStr = new StringBuilder();
        // If either map is null the result is "", which addVendorCustomer treats as nothing to
        // store.
        if (vendorCustomerCount == null || labelNames == null)
        {
            return vendorCustomerStr.toString();
        }
        Set<Map.Entry<String, Integer>> entries = vendorCustomerCount.entrySet();

        for (Map.Entry<String, Integer> entry : entries)
        {
            String id = entry.getKey();
            Integer count = entry.getValue();

            // The separator goes before every entry except the first, and entries follow the count
            // map's iteration order.
            if (vendorCustomerStr.length() > 0)
            {
                vendorCustomerStr.append(", ");
            }

            // For example, counts {v1=3, v2=1} with labels {v1=A} give "v1^A:3, v2^null:1", in map
            // order. A missing label or count prints as "null".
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
