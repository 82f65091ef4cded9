/*
 * Holds two store settings, filter GUID lists and hidden SKU entries, each in its own nested
 * holder with a private constructor and empty-list defaults. The outer getters reach the lists
 * through static accessors on the holders, so a response with no data returns empty lists rather
 * than null.
 */
package app.response;

import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

@Gsonlizable
public class StoreSettingResponse extends GsonBaseResponse{
    /**
     * The filter setting lives in the field named result and the hide-SKU setting in storeSetting;
     * the getters below depend on this pairing.
     */
    private final FilterSetting result = new FilterSetting();
    private final HideSkuSetting storeSetting = new HideSkuSetting();

    public List<String> getFilterGuids() {
        return FilterSetting.getFilterGuids(result);
    }

    public List<HideSku> getHideSkus() {
        return HideSkuSetting.getHideSkus(storeSetting);
    }

    public List<String> getFilterHighResolutionGuids() {
        return FilterSetting.getFilterHighResolutionGuids(result);
    }


    @Gsonlizable
    public static final class HideSkuSetting {
        private final List<HideSku> hideSkus = Collections.emptyList();

        private HideSkuSetting() {}

        public static List getHideSkus(HideSkuSetting setting) {
            return setting.hideSkus;
        }
    }

    @Gsonlizable
    public static final class HideSku {
        public final String skuGUID;
        public final List<String> items;

        private HideSku() {
            skuGUID = "";
            items = Collections.emptyList();
        }
    }

    @Gsonlizable
    public static final class FilterSetting {

        private final List<String> filterGuids = Collections.emptyList();
        private final List<String> filterHighResolutionGuids = Collections.emptyList();

        private FilterSetting() {}

        /**
         * Returns the raw List held by the setting, not a copy.
         */
        public static List getFilterGuids(FilterSetting setting) {
            return setting.filterGuids;
        }

        public static List getFilterHighResolutionGuids(FilterSetting setting) {
            return setting.filterHighResolutionGuids;
        }
    }
}
