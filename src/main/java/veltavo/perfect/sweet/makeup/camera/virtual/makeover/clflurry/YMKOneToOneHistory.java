/*
 * Reports actions on the one-to-one history page and records which page opened it. Unlike the
 * other events, the Builder holds plain fields that send writes into params together with a fixed
 * "ver" and the operation. The constructor passes that map straight to mergeSessionParams without
 * newBaseParams. YMKOneToOneCallingEvent reads the static previousPage.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import com.pf.common.utility.Log;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.functions.Consumer;

public class YMKOneToOneHistory extends FlurryEvent {
    public static String previousPage;

	public enum Operation {
		SHOW("show"),
		BA_PROFILE("ba_profile"),
		MESSAGE("message"),
		CALL("call"),
		ADD_TO_CART("add_to_cart"),
		TRY_IT("try_it"),
		CART("cart");

		private final String name;

		Operation(String name) {
			this.name = name;
		}

		public static String nameOf(Operation operation) {
			return operation.name;
		}
	}

    public static class Builder {
        public final Map<String, String> params = new HashMap<>();
        public String callerBcId;
        public String baId;
        public String brandId;
        public String productId;
        public String page;
        public boolean applier;

        /**
         * Every field is written even if unset, so unset strings appear as null entries; reusing
         * the builder overwrites the same keys.
         */
        public void send(Operation operation) {
            params.put("ver", "4");
            params.put("operation", Operation.nameOf(operation));
            params.put("caller_bc_id", callerBcId);
            params.put("ba_id", baId);
            params.put("brand_id", brandId);
            params.put("page", page);
            params.put("product_id", productId);
            params.put("applier", applier ? "ba" : "user");
            new YMKOneToOneHistory(params).logSync();
        }

        /**
         * Any exception from the configurer is logged and swallowed, and fields it set before
         * throwing stay set, so chaining continues.
         */
        public Builder configure(Consumer<Builder> configurer) {
            try {
                configurer.accept(this);
            } catch (Exception e) {
                Log.debugThrowable("YMK_1to1_history", "", e);
            }
            return this;
        }
    }

    public static void setPreviousPage(String previousPage) {
        YMKOneToOneHistory.previousPage = previousPage;
    }

    public YMKOneToOneHistory(Map<String, String> map) {
        super("YMK_1to1_history", "4");
        mergeSessionParams(map);
    }
}
