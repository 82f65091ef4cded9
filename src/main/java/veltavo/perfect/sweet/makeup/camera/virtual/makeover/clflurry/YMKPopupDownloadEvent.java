/*
 * Logs one popup-download event per construction, built from version "2" and the chosen
 * operation's string, such as "login" for LOG_IN, then merged into the session parameters.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import java.util.Map;

public class YMKPopupDownloadEvent extends FlurryEvent {
   
   public enum Operation {
      SHOW("show"),
      CONNECT_WITH_SOCIAL("connect_with_social"),
      SIGN_UP("sign_up"),
      CANCEL("cancel"),
      LOG_IN("login"),
      OTHERS("others");

      private final String name;

      private Operation(String name) {
         this.name = name;
      }

      public String getName() {
         return this.name;
      }
   }
   
   public YMKPopupDownloadEvent(Operation operation) {
      super("YMK_Popup_Download");
      Map<String, String> params = buildVersionMap("2", operation.getName());
      mergeSessionParams(params);
   }
}
