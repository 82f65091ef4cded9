/*
 * Collects one-to-one product-list analytics fields on a mutable builder and logs them as a
 * version "2" event. Callers fill the builder's public fields directly or through configure, then
 * call send with an operation. send copies those fields into the builder's own params map and
 * hands that map to a new event, which merges it with the session parameters and logs it
 * synchronously.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import com.pf.common.utility.Log;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class YMKOneToOneProductList extends FlurryEvent {
   
    public static class ProductListBuilder {
        
        public final Map<String, String> params = new HashMap<>();
        public String productId;
        public String baId;
        public String brandId;
        public boolean fromBa;
        public String callerBcId;
        public String callingId;
        
        /**
         * Runs the callback on this builder. Any exception it throws is logged under the event
         * name and swallowed, so the builder is still returned and chaining goes on with whatever
         * fields were set before the failure.
         */
        public YMKOneToOneProductList.ProductListBuilder configure(Consumer<YMKOneToOneProductList.ProductListBuilder> configurator) {
            try {
                configurator.accept(this);
            } catch (Exception e) {
                Log.errorThrowable("YMK_1to1_product_list", "", e);
            }

            return this;
        }
        
        public void send(Operation operation) {
            this.params.put("ver", "2");
            this.params.put("operation", Operation.getName(operation));
            this.params.put("caller_bc_id", this.callerBcId);
            this.params.put("calling_id", this.callingId);
            this.params.put("ba_id", this.baId);
            this.params.put("brand_id", this.brandId);
            // applier is "ba" when fromBa is true and "user" otherwise.
            this.params.put("applier", this.fromBa ? "ba" : "user");
            // Only PRODUCT_SHOW and ADD_CART write product_id; SHOW goes straight to logging, so
            // send(SHOW) records operation "show" without this call adding product_id.
            switch(operation) {
                case PRODUCT_SHOW:
                case ADD_CART:
                   this.params.put("product_id", this.productId);

                // product operations fall through so every operation is logged
                default:
                   new YMKOneToOneProductList(this.params).logSync();
            }
        }
    }
    
    public enum Operation {
        SHOW("show"),
        PRODUCT_SHOW("product_show"),
        ADD_CART("add_cart");

      private final String name;

      public static String getName(Operation operation) {
         return operation.name;
      }

      private Operation(String name) {
         this.name = name;
      }
   }

   public YMKOneToOneProductList(Map<String, String> params) {
      super("YMK_1to1_product_list", "2");
      this.mergeSessionParams(params);
   }
}
