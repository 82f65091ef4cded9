/*
 * Carries a list of brand records whose fields default to empty strings, an empty list and false,
 * so none of them is null unless something overwrites it.
 */
package app.response;

import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

@Gsonlizable
public final class BrandListResponse extends GsonBaseResponse {

    private final List<Brand> result = Collections.emptyList();

    public List<Brand> getBrands() {
        // Wrapped read-only, so callers cannot add or remove brands through this view.
        return Collections.unmodifiableList(result);
    }

    @Gsonlizable
    public static class Brand {
        public final String brandId;
        public final String brandName;
        public final List<String> seevice;
        public final String description;
        public final boolean testbed;
        public final boolean production;

        public Brand() {
            brandId = "";
            brandName = "";
            seevice = Collections.emptyList();
            description = "";
            testbed = false;
            production = false;
        }
    }
}
