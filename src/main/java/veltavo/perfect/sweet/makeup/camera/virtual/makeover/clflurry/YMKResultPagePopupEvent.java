/*
 * Logs a result-page popup event. The builder's map starts with the operation, and optional
 * setters add card and event ids. send passes the builder to the event constructor, which stamps
 * ver "5" and merges the map into the session parameters.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class YMKResultPagePopupEvent extends FlurryEvent {
   
   public static class ResultPagePopupBuilder {
      public Map<String, String> params;

      public ResultPagePopupBuilder(@NonNull Operation operation) {
         this.params = new HashMap<>();
         operation.addTo(this.params);
      }

      public void send() {
         new YMKResultPagePopupEvent(this).logSync();
      }

      public YMKResultPagePopupEvent.ResultPagePopupBuilder setCardUsed(String cardUsed) {
         this.params.put("card_used", cardUsed);
         return this;
      }

      public YMKResultPagePopupEvent.ResultPagePopupBuilder setEventId(String eventId) {
         this.params.put("event_id", eventId);
         return this;
      }
   }

   public static enum Operation {
      SHOW("show"),
      CANCEL("cancel"),
      SHARE("share");

      public final String name;

      private Operation(String name) {
         this.name = name;
      }

      public void addTo(Map<String, String> params) {
         params.put("operation", this.name);
      }
   }

   public YMKResultPagePopupEvent(@NonNull YMKResultPagePopupEvent.ResultPagePopupBuilder builder) {
      super("YMK_Resultpage_Popup");
      // ver is written into the builder's own map, not a copy, so the builder still holds this key
      // after sending.
      builder.params.put("ver", "5");
      this.mergeSessionParams(builder.params);
   }
}
