package app.response;

import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

/**
 * The product vendors (brands) in the order the store shows them, each marked when it is a luxury
 * brand.
 */
@Gsonlizable
public class VendorListResponse extends GsonBaseResponse {
    private List<Vendor> vendors = Collections.emptyList();

    public VendorListResponse() {
    }

    public VendorListResponse(String json) {
        VendorListResponse parsed = gson.fromJson(json, VendorListResponse.class);
        if (parsed == null) {
            throw new IllegalArgumentException("no vendor list in " + json);
        }
        vendors = parsed.vendors;
    }

    public List<Vendor> getVendors() {
        return vendors;
    }

    @Gsonlizable
    public static final class Vendor {
        private String brand = "";
        private boolean luxury;

        public String getBrand() {
            return brand;
        }

        public boolean isLuxury() {
            return luxury;
        }
    }
}
