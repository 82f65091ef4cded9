package app.response;

import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

/**
 * Item guids in the order the server lists them (a collection's items, the top makeup
 * collections).
 */
@Gsonlizable
public class ItemListResponse2 extends GsonBaseResponse {
    private final List<ItemEntry> items = Collections.emptyList();

    public List<ItemEntry> getItems() {
        return items;
    }

    @Gsonlizable
    public static final class ItemEntry {
        public String guid = "";
    }
}
