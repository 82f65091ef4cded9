/*
 * Logs result-page events, version "26", using static state shared across instances: the current
 * source, a start time for the stay time, and whether an ad was shown. Callers set these statics
 * before constructing events, and each constructor reads them at that moment. Operation constants
 * can add extra keys through addTo, which does nothing except for SHOW and LEAVE. The three
 * constructors shape the map differently: one takes an operation, one a card, and one a card plus
 * an operation and a post id.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import com.torletro.beautycircle.utility.AccountManager;

import java.util.Map;

public class YMKResultPageEvent extends FlurryEvent {
   
   /**
    * Starts as EDIT_PHOTO and stays until setSource changes it; setting it to null makes every
    * constructor leave out the source key.
    */
   public static Source source = Source.EDIT_PHOTO;
   public static long startTime = 0L;
   public static boolean hasAd = false;

   public static void setSource(Source newSource) {
      source = newSource;
   }

   public static Source getSource() {
      return source;
   }

   public static void setHasAd(boolean newHasAd) {
      hasAd = newHasAd;
   }

   public static boolean isHasAd() {
      return hasAd;
   }
   
   public enum Operation {
      SHOW("show") {
         @Override
         public void addTo(Map<String, String> params) {
            FlurryEvent.putNetworkYesNo(params);
         }
      },
      HOME("home"),
      SHARE("share"),
      CAMERA("camera"),
      YCP_USE("ycp_use"),
      YCP_INSTALL("ycp_install"),
      B_A_CARD("b_a_card"),
      YCN_USE("ycn_use"),
      YCN_INSTALL("ycn_install"),
      SHARE_TO_BC("share_to_bc"),
      QR_CODE("qr_code"),
      APP_WALL("app_wall"),
      CONTINUE_EDITING_WORD("continue_editing_word"),
      DETAIL_PHOTO("detail_photo"),
      SHARE_TO_SOCIAL("share_to_social"),
      NATIVE_AD_PROMOTION("native_ad_promotion"),
      BC_TARGET_ACTION("bc_target_action"),
      BC_FEATURE_ACTION_1("bc_feature_action_1"),
      BC_FEATURE_ACTION_2("bc_feature_action_2"),
      BC_TRENDING("bc_trending"),
      POST_SHOW("post_show"),
      POST_CLICK("post_click"),
      CLOUD_ALBUM("cloud_album"),
      LEAVE("leave") {
         @Override
         public void addTo(Map<String, String> params) {
            // The stay time is measured from the static startTime to now, so startTime has to be
            // stamped when the page opens for the value to reflect time spent on the page.
            long elapsed = System.nanoTime() - startTime;
            params.put("staytime", nanosToMillisString(elapsed));
            // Reads hasAd at the moment LEAVE is logged, so setHasAd must run before that.
            params.put("has_ad", yesNo(YMKResultPageEvent.hasAd));
         }
      },
      SHARE_BC_ICON("share_bc_icon"),
      YCV_EDIT("ycv_edit"),
      BANNER_SHOW("banner_show"),
      BANNER_CLICK("banner_click"),
      AGING_CARD("aging_card");

      public final String name;

      private Operation(String name) {
         this.name = name;
      }

      public void addTo(Map<String, String> params) {
      }

      public String getName() {
         return this.name;
      }
   }
   
   public enum Source {
      EDIT_PHOTO("edit_photo"),
      LIVE_CAM("livecam"),
      SELFIE_CAM("selfie_cam"),
      VIDEO("video"),
      RE_EDIT_PHOTO("re_edit_photo"),
      RE_LIVE_CAM("re_livecam"),
      DEEP_LINK("deeplink"),
      RE_DEEP_LINK("re_deeplink"),
      HAIR_CAM("hair_cam");

      private final String name;

      private Source(String name) {
         this.name = name;
      }

      public String getName() {
         return this.name;
      }
   }
   
   public YMKResultPageEvent(Operation operation, boolean create) {
      super("YMK_Result_Page", "26");
      Map<String, String> params = newBaseParams();
      params.put("operation", operation.getName());
      // Runs after the operation key is stored, so extras such as SHOW's network value, or LEAVE's
      // staytime and has_ad, go into the same map.
      operation.addTo(params);
      if (source != null) {
         params.put("source", source.getName());
      }

      // create is recorded only as "yes"; false leaves the key out.
      if (create) {
         params.put("create", "yes");
      }

      // log_in is "yes" when AccountManager returns user info and "no" otherwise.
      params.put("log_in", yesNo(AccountManager.getUserInfo() != null));
      mergeSessionParams(params);
   }

   /**
    * This form stores the constant under "card" with no operation key and does not call addTo, so
    * passing SHOW or LEAVE adds none of their extras.
    */
   public YMKResultPageEvent(Operation card) {
      super("YMK_Result_Page", "26");
      Map<String, String> params = newBaseParams();
      if (source != null) {
         params.put("source", source.getName());
      }

      params.put("card", card.getName());
      params.put("log_in", yesNo(AccountManager.getUserInfo() != null));
      mergeSessionParams(params);
   }

   /**
    * Unlike the other two forms, this one records no log_in value. The card goes under "bc_card",
    * and postId is written as its decimal string.
    */
   public YMKResultPageEvent(Operation card, YMKResultPageEvent.Operation operation, long postId) {
      super("YMK_Result_Page", "26");
      Map<String, String> params = newBaseParams();
      if (source != null) {
         params.put("source", source.getName());
      }

      params.put("bc_card", card.getName());
      params.put("operation", operation.getName());
      operation.addTo(params);
      params.put("post_id", String.valueOf(postId));
      mergeSessionParams(params);
   }
}
