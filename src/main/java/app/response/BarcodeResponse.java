package app.response;

import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

/**
 * The products the scanned barcodes belong to: per barcode, its SKU and SKU item.
 */
@Gsonlizable
public class BarcodeResponse extends GsonBaseResponse {
    private final List<Barcode> barcodes = Collections.emptyList();

    public List<Barcode> getBarcodes() {
        return barcodes;
    }

    @Gsonlizable
    public static final class Barcode {
        public String barcode = "";
        public String type = "";
        public String skuGUID = "";
        public String skuItemGUID = "";
    }
}
