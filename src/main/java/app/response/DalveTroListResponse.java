package app.response;

import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

/**
 * The SKU sets (DalveTro) the store offers in this country, by id.
 */
@Gsonlizable
public class DalveTroListResponse extends GsonBaseResponse {
    private final List<DalveTroEntry> skuSets = Collections.emptyList();

    public List<DalveTroEntry> getSkuSets() {
        return skuSets;
    }

    @Gsonlizable
    public static final class DalveTroEntry {
        public String dalveTroId = "";
    }
}
