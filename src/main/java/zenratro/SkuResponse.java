/*
 * Turns a raw SKU API reply into SkuRecord objects, each paired with SkuMetadata built from that
 * SKU's own JSON and the preload name. The ApiResponse superclass parses rawData and sets status
 * and json before this constructor reads them.
 */
package zenratro;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.google.common.collect.Collections2;
import com.pf.common.utility.Log;

import app.response.ApiResponse;

import app.sku.SkuRecord;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkuResponse extends ApiResponse {
    public final Collection<SkuRecord> skuEntries;

    public SkuResponse(@NonNull final String rawData, String preloadName) throws IOException, JSONException {
        super(rawData);
        // Any status other than OK yields an empty collection without reading "skus".
        if (this.status != YMKNetworkAPI.ResponseStatus.OK) {
            skuEntries = Collections.emptyList();
        } else {
            // A missing or non-array "skus" key throws JSONException out of the constructor,
            // unlike the per-item errors below, which are caught.
            JSONArray skuJsonArray = json.getJSONArray("skus");
            int skuSize = skuJsonArray.length();
            skuEntries = new ArrayList<>(skuSize);
            for (int i = 0; i < skuSize; i++) {
                try {
                    JSONObject skuJson = skuJsonArray.getJSONObject(i);
                    SkuMetadata metadata = SkuMetadata.createWithName(skuJson.toString(), preloadName);
                    SkuRecord sku = new SkuRecord(skuJson, metadata);
                    skuEntries.add(sku);
                } catch (Throwable e) {
                    // A bad element is logged and skipped. So 5 SKUs with one malformed leave 4
                    // records, and the collection can be shorter than the array.
                    Log.wtf("GetSkusResponse", "", e);
                }
            }
        }
    }

    public Collection<SkuRecord> getSkuEntries() {
        return skuEntries;
    }

    public Collection<SkuMetadata> getSkuMetadata() {
        // A live Guava view that copies nothing. getMetadata runs on each element access.
        return Collections2.transform(skuEntries, SkuRecord::getMetadata);
    }
}
