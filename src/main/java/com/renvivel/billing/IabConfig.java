/*
 * Keeps a JSON cache of completed in-app purchases in a file under the app's external files
 * directory, and adds helpers for a billing test mode and a shared log. savePurchase appends a
 * purchase to the cache through loadPurchasedInfo and writeFile. restorePurchases copies cached
 * entries back into an Inventory that lacks them, and deleteCachedFile removes the file. All file
 * operations use the static cachePath, which is computed once when the class loads. Failures are
 * logged or swallowed rather than thrown.
 */
package com.renvivel.billing;

import android.media.MediaScannerConnection;

import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;
import com.renvivel.model.Model;
import com.pf.common.utility.Log;

import com.google.common.base.Charsets;

import app.appinfo.PfCommons;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;

import logging.NamedLogger;

import org.json.JSONObject;

public class IabConfig {
   public static boolean testMode = false;
   public static NamedLogger iapLogger;
   /**
    * Computed once at class load, and null if building it throws; the file helpers then fail on
    * it.
    */
   public static String cachePath = buildCachePath();

   public static String buildCachePath() {
      String developerPath;
      try {
         developerPath = PfCommons.getAppContext().getExternalFilesDir(null) + "/developer/"
               + "purchased.txt";
      } catch (Exception e) {
         developerPath = null;
      }
      return developerPath;
   }

   /**
    * Lazily creates one shared logger with double-checked locking on the NamedLogger class, so
    * concurrent first calls construct it once.
    */
   public static NamedLogger getIapLogger() {
      if (iapLogger == null) {
         synchronized (NamedLogger.class) {
            if (iapLogger == null) {
               iapLogger = new NamedLogger("IapLog");
            }
         }
      }
      return iapLogger;
   }

   /**
    * For each requested id that is missing from the inventory, builds placeholder details from
    * fixed JSON values. Ids that are already present are re-added with their existing details. Any
    * exception ends the loop silently and skips the remaining ids.
    */
   public static void addTestSkuDetails(ArrayList<String> productIdList, Inventory inventory) {
      try {

         for (String productId : productIdList) {
            SkuDetails skuDetails = inventory.getSkuDetails(productId);
            if (null == skuDetails) {
               JSONObject param = new JSONObject();
               param.putOpt("productId", productId);
               param.putOpt("type", "inapp");
               param.putOpt("price", "$999.00");
               param.putOpt("price_amount_micros", "999000000");
               param.putOpt("price_currency_code", "TWD");
               param.putOpt("title", "[TestMode] YouCam Perfect purchase title");
               param.putOpt("description", "[TestMode] YouCam Perfect purchase subscription");
               skuDetails = new SkuDetails("inapp", param.toString());
            }

            inventory.addSkuDetails(skuDetails);
         }

      } catch (Exception ignored) {
      }
   }

   /**
    * Records a purchase at most once per product id: if a cached entry already has this id, the
    * call does nothing. Otherwise it parses the purchase's original JSON into an Info, attaches
    * the item type and signature, and rewrites the whole cache. A null from loadPurchasedInfo also
    * makes the call do nothing.
    */
   public static void savePurchase(String productId, Purchase purchase) {
      PurchasedInfo purchasedInfo = IabConfig.loadPurchasedInfo();
      if (null != purchasedInfo) {
         boolean exist = false;
         for (Info info : purchasedInfo.infoList) {
            if (info.productId.equals(productId)) {
               exist = true;
               break;
            }
         }

         if(!exist){
            try {
               Info info = Model.parseFromJSON(Info.class, purchase.getOriginalJson());
               info.itemType = purchase.getItemType();
               info.signature = purchase.getSignature();
               purchasedInfo.infoList.add(info);
               writeFile(purchasedInfo.toString());
            } catch (Exception e) {
               Log.errorThrowable(" IabConfig", "setPurchased", e);
            }
         }
      }
   }

   /**
    * Adds a Purchase built from each cached Info, with the Info's string form as the purchase
    * data. It does so only where the inventory has none for that product id, so existing inventory
    * entries win. Any exception stops the loop silently.
    */
   public static void restorePurchases(Inventory inventory) {
      try {
         ArrayList<Info> infoList = loadPurchasedInfo().infoList;

         for (Info info : infoList) {
            if (null == inventory.getPurchase(info.productId)) {
               inventory.addPurchase(new Purchase(info.itemType, info.toString()
                     , info.signature));
            }
         }
      } catch (Exception ignored) {
      }
   }

   public static void deleteCachedFile(){
      try {
         // delete returns false when the file is absent, so a missing cache is also logged as a
         // failure.
         if(!new File(cachePath).delete()){
            Log.error(" IabConfig","deleteCachedFile fail");
         }
      } catch (Exception e) {
         Log.errorThrowable(" IabConfig","deleteCachedFile",e);
      }
   }

   /**
    * Parses the cache file into a PurchasedInfo. If reading or parsing throws, it returns an empty
    * one with a fresh list, so callers can append to it.
    */
   public static PurchasedInfo loadPurchasedInfo() {
      PurchasedInfo purchasedInfo = null;
      try {
         return Model.parseFromJSON(PurchasedInfo.class, readFile());
      } catch (Exception e) {
         purchasedInfo = new PurchasedInfo();
         purchasedInfo.infoList = new ArrayList<Info>();
         return purchasedInfo;
      } finally {
         if (null == purchasedInfo) {
            purchasedInfo = new PurchasedInfo();
         }
      }
   }


   public static String readFile() {
      String data = null;
      // Returns null when the file is absent or the read throws; otherwise it decodes the bytes as
      // UTF-8.
      if(new File(cachePath).exists()) {
         try (FileInputStream fileInputStream = new FileInputStream(cachePath)) {
            byte[] buffer = new byte[fileInputStream.available()];
            fileInputStream.read(buffer);
            data = new String(buffer, Charsets.UTF_8);
         } catch (Exception e) {
            Log.errorThrowable(" IabConfig", "readFile", e);
         }
      }
      return data;
   }

   public static void writeFile(String jsonString) {
      try {
         File file = new File(cachePath);
         // Creates the directory first, because FileWriter fails when the parent directory is
         // missing.
         if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
         }
         // Append is false, so each write replaces the whole cache with the full JSON.
         try (FileWriter writer = new FileWriter(file, false)) {
            writer.write(jsonString);
         }catch (Exception e){
            Log.errorThrowable(" IabConfig", "FileWriter exception", e);
         }
      } catch (Exception e) {
         Log.errorThrowable(" IabConfig", "writeFile", e);
      } finally {
         // Runs in finally, so the media scanner is asked to index the path even when writing
         // failed.
         MediaScannerConnection.scanFile(PfCommons.getAppContext(), new String[]{cachePath}, null, null);
      }
   }

   /**
    * Logs at error level with the status code in brackets in front. For example, code 7 with
    * message "x" in test mode gives "[7][Test Mode] x".
    */
   public static void logWithCode(int statusCode, String message) {
      if (testMode) {
         message = "[Test Mode] " + message;
      }

      getIapLogger().error("[" + statusCode + "]" + message);
   }

   public static void logInfo(String message) {
      if (testMode) {
         message = "[Test Mode] " + message;
      }

      getIapLogger().info(message);
   }

   /**
    * One cached purchase. In savePurchase, Model.parseFromJSON fills it from the purchase's
    * original JSON, and itemType and signature are then set from the Purchase itself.
    */
   public static class Info extends Model {
      public String productId;
      public String orderId;
      public String packageName;
      public long purchaseTime;
      public int purchaseState;
      public String token;
      public String itemType;
      public String signature;
   }

   /**
    * Root object of the cache file; the initializer makes the list empty by default.
    */
   public static class PurchasedInfo extends Model {
      public ArrayList<Info> infoList = new ArrayList<>();
   }
}
