/*
 * Turns the itemList array of an OK response into ShopItem objects through ShopItem.Builder; a
 * non-OK status leaves the item list empty. The static parseItems can also be called on any JSON
 * object.
 */
package app.response;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.shop.ShopItem;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopItemListResponse extends ApiResponse {

    public final List<ShopItem> items = new LinkedList<>();

    public ShopItemListResponse(final String response) throws IOException, JSONException {
        super(response);

        if (status != YMKNetworkAPI.ResponseStatus.OK) {
            return;
        }

        items.addAll(parseItems(json));
    }

    /**
     * Never returns null and does not let JSONException escape: a null json gives an empty list,
     * and on a JSONException the error is logged and the items built before it are kept, so three
     * entries whose second is not an object return one item.
     */
    public static List<ShopItem> parseItems(final JSONObject json) {
        final List<ShopItem> items = new ArrayList<>();

        if (json == null) {
            return items;
        }

        try {
            final JSONArray itemList = json.getJSONArray("itemList");

            for (int i = 0; i < itemList.length(); i++) {
                final JSONObject o = itemList.getJSONObject(i);

                final ShopItem item = new ShopItem.Builder(o.optString("guid"))
                        .actionImageUrl(o.optString("actionImageURL"))
                        .thumbnailUrl(o.optString("thumbnailURL"))
                        .actionLink(o.optString("actionLink"))
                        .promotionPlace(o.optString("promotionPlace", ShopItem.PromotionPlace.PROMOTE_NATURAL.getValue()))
                        .inPlace(o.optBoolean("inplace"))
                        .notInPlaceActionImageUrl(o.optString("notInplaceActionImageURL"))
                        .notInPlaceActionLink(o.optString("notInplaceActionLink"))
                        .build();
                items.add(item);
            }
        } catch (JSONException e) {
            Log.errorThrowable("GetShopTheLookResponse", "parseItemList exception", e);
        }

        return items;
    }

    /**
     * Returns the mutable list itself.
     */
    public List<ShopItem> getItems() {
        return items;
    }
}
