/*
 * Builds a ring-wait popup event. The builder's synchronized map starts with the operation name
 * and can take a brand id. send constructs an event that layers those values over the base
 * parameters, merges in the session parameters and logs synchronously.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class YMKOneToOneRingWaitPopupEvent extends FlurryEvent {
   
   public static final class RingWaitPopupBuilder {
      public final Map<String, String> params = Collections.synchronizedMap(new HashMap<String, String>());

      public RingWaitPopupBuilder(@NonNull Operation operation) {
         this.params.put("operation", operation.name);
      }

      /**
       * Returns the builder's live map itself, so the event reads exactly what the constructor and
       * setters stored.
       */
      public static Map getParams(RingWaitPopupBuilder builder) {
         return builder.params;
      }

      public void send() {
         new YMKOneToOneRingWaitPopupEvent(this).logSync();
      }

      public RingWaitPopupBuilder setBrandId(String brandId) {
         this.params.put("brand_id", brandId);
         return this;
      }
   }
   
   public static enum Operation {
      SHOW("show"),
      HANG_UP("hang_up"),
      WAIT("wait");

      public final String name;

      private Operation(String name) {
         this.name = name;
      }
   }

   public YMKOneToOneRingWaitPopupEvent(RingWaitPopupBuilder builder) {
      super("YMK_1to1_ring_wait_popup", "1");
      Map<String, String> params = this.newBaseParams();
      // putAll runs after newBaseParams, so a builder key that matches a base key replaces the
      // base value.
      params.putAll(RingWaitPopupBuilder.getParams(builder));
      this.mergeSessionParams(params);
   }
}
