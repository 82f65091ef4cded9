package ycl.daltarex.pages.live;

import com.renvivel.model.Model;

import java.util.ArrayList;

/**
 * What the content server says about a live's SKU items under a condition (stock, price in the
 * viewer's country): LiveApiEndpoints.fetchConditionInfo.
 */
public class LiveConditionInfo {
    public static class GetConditionResponse extends Model {
        public ArrayList<Result> results = new ArrayList<>();
    }

    /** One SKU item's state. */
    public static class Result extends Model {
        public String skuGuid;
        public String itemGuid;
        public boolean isSoldOut;
        public String sellingPrice;
        public String originalPrice;
    }
}
