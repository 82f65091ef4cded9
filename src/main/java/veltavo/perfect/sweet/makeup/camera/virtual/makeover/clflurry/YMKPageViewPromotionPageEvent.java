/*
 * Times a promotion-page view using process-wide static state. startTiming stamps the start,
 * markBackPressed flags a back navigation, and report measures the elapsed nanoseconds and builds
 * the page-view parameters.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import java.util.HashMap;
import java.util.Map;

public class YMKPageViewPromotionPageEvent extends FlurryEvent {
   
   /**
    * Shared by every instance; each later startTiming call overwrites it.
    */
   public static long startTime;
   public static boolean backPressed;

   public static void startTiming() {
      startTime = System.nanoTime();
   }

   public static void markBackPressed() {
      backPressed = true;
   }

   public YMKPageViewPromotionPageEvent report(String sourceType, String sourceId, String pageId, String skuGuid, String itemGuid) {
      Map<String, String> params = new HashMap<>();
      long duration = System.nanoTime() - startTime;
      // A non-positive duration returns the event without merging any parameters, and leaves
      // backPressed untouched.
      if (duration <= 0L) {
         return this;
      } else {
         params.put("duration", nanosToMillisString(duration));
         // The back flag is used up here. It forces source_type "back" for this report and is
         // cleared, so the next report uses the caller's value.
         if (backPressed) {
            backPressed = false;
            params.put("source_type", SourceType.BACK.getName());
         } else {
            params.put("source_type", sourceType);
         }

         params.put("source_id", sourceId);
         params.put("page_id", pageId);
         params.put("sku_guid", skuGuid);
         params.put("item_guid", itemGuid);
         this.mergeSessionParams(params);
         return this;
      }
   }

   public enum SourceType {
      BACK("back"),
      UNRESUME("unresume");

      private final String name;

      private SourceType(String name) {
         this.name = name;
      }

      public String getName() {
         return this.name;
      }
   }
   
   public YMKPageViewPromotionPageEvent() {
      super("YMK_PageView_PromotionPage");
   }
}
