package app.response;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;

/**
 * The answer to a barcode lookup: the products (SKU and SKU item) each barcode stands for. A
 * barcode the store does not know is not in the list.
 */
public class BarcodeResponse extends GsonBaseResponse {

    public static class Barcode {
        public String barcode;
        public String type;
        public String skuGUID;
        public String skuItemGUID;

        @Override
        public String toString() {
            return barcode + " -> " + skuGUID + "/" + skuItemGUID;
        }
    }

    private List<Barcode> barcodes;

    @NonNull
    public List<Barcode> getBarcodes() {
        return barcodes != null ? barcodes : Collections.<Barcode>emptyList();
    }
}
