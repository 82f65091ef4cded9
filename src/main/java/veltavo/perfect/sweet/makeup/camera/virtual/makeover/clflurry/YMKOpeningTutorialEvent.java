/*
 * Records opening-tutorial interactions as "YMK_Opening_Tutorial" events with ver "4". A builder
 * is created with an operation and takes optional banner, upgrade, network-check, stay-time and
 * IAP-preload values through chained setters. send builds the event, whose constructor reads these
 * back through the static getters and turns them into a string map before merging the session
 * parameters and logging synchronously.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import com.pf.common.utility.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class YMKOpeningTutorialEvent extends FlurryEvent {
   
   public static final class OpeningTutorialBuilder {
      public Operation operation;
      public String bannerId;
      public boolean upgrade;
      public boolean networkCheck;
      public String staytime;
      public String preloadIapTime;

      /**
       * The operation must be non-null, because the event constructor calls getName on it.
       */
      public OpeningTutorialBuilder(Operation operator) {
         this.operation = operator;
      }

      public static Operation getOperation(OpeningTutorialBuilder builder) {
         return builder.operation;
      }

      public static String getBannerId(OpeningTutorialBuilder builder) {
         return builder.bannerId;
      }

      public static boolean isUpgrade(OpeningTutorialBuilder builder) {
         return builder.upgrade;
      }

      public static boolean isNetworkCheck(OpeningTutorialBuilder builder) {
         return builder.networkCheck;
      }

      public static String getPreloadIapTime(OpeningTutorialBuilder builder) {
         return builder.preloadIapTime;
      }

      public static String getStaytime(OpeningTutorialBuilder builder) {
         return builder.staytime;
      }

      public OpeningTutorialBuilder setBannerId(String bannerId) {
         this.bannerId = bannerId;
         return this;
      }

      public OpeningTutorialBuilder setNetworkCheck(boolean networkCheck) {
         this.networkCheck = networkCheck;
         return this;
      }

      public OpeningTutorialBuilder setUpgrade(boolean upgrade) {
         this.upgrade = upgrade;
         return this;
      }

      /**
       * Alias for setUpgrade; both set the flag that picks the "type" value.
       */
      public OpeningTutorialBuilder setUpgradeUser(boolean upgrade) {
         return setUpgrade(upgrade);
      }

      public OpeningTutorialBuilder setPreloadIapTime(String preloadIapTime) {
         this.preloadIapTime = preloadIapTime;
         return this;
      }

      public void send() {
         new YMKOpeningTutorialEvent(this).logSync();
      }

      public OpeningTutorialBuilder setStaytime(String staytime) {
         this.staytime = staytime;
         return this;
      }
   }

   public enum Operation {
      SHOW("show"),
      LEAVE("leave"),
      SKIP("skip"),
      TRY_NOW("try_now"),
      GET_STARTED("get_started");

      public final String name;

      private Operation(String name) {
         this.name = name;
      }

      public String getName() {
         return this.name;
      }
   }

   public enum Type {
      NEW("new"),
      UPGRADE("upgrade");

      public final String name;

      private Type(String name) {
         this.name = name;
      }

      public String getName() {
         return this.name;
      }
   }

   public YMKOpeningTutorialEvent(OpeningTutorialBuilder builder) {
      super("YMK_Opening_Tutorial");
      Map<String, String> params = new HashMap<>();
      params.put("operation", OpeningTutorialBuilder.getOperation(builder).getName());
      params.put("ver", "4");
      // banner_id is written even when no banner was set, so the key can map to null.
      params.put("banner_id", OpeningTutorialBuilder.getBannerId(builder));
      // Two-way choice: an upgrade flag of true gives "upgrade", and false gives "new".
      params.put("type", (OpeningTutorialBuilder.isUpgrade(builder) ? Type.UPGRADE : Type.NEW).getName());
      // Connectivity is checked only when the flag is set, and at construction time, giving "yes"
      // or "no"; without the flag the network key is absent.
      if (OpeningTutorialBuilder.isNetworkCheck(builder)) {
         params.put("network", NetworkUtils.isConnected() ? "yes" : "no");
      }

      // Optional timings are added only when non-null, so unset values leave their keys out rather
      // than storing null.
      if (OpeningTutorialBuilder.getPreloadIapTime(builder) != null) {
         params.put("preload_iap_time", OpeningTutorialBuilder.getPreloadIapTime(builder));
      }

      if (OpeningTutorialBuilder.getStaytime(builder) != null) {
         params.put("staytime", OpeningTutorialBuilder.getStaytime(builder));
      }

      this.mergeSessionParams(params);
   }
}
