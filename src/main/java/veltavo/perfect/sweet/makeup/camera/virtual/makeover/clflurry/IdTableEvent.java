/*
 * Sends a "YMK_Id_Table" event that reports device identifiers, storage and memory sizes. IdStore
 * keeps four ids in preferences and loads them when it is constructed. Each setter turns null into
 * "", updates the field, and then calls saveIfChanged. saveIfChanged logs a new event
 * synchronously and persists the value when the value differs from the stored one or the 7-day
 * cache has expired. The static setters all go through the single shared idStore.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

import app.cache.PreferenceCache;

import checks.Preconditions2;

import com.pf.common.android.DeviceUtils;
import com.pf.common.utility.CapacityUnit;
import com.pf.common.utility.Log;

import app.editflow.SpaceLimit;

import app.util.Base64Encoder;
import app.util.PreferencesWrapper;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public final class IdTableEvent extends FlurryEvent {
    /**
     * The shared instance that the static setters update.
     */
    public static final IdStore idStore = new IdStore();

    public IdTableEvent(IdStore idStore) {
        super("YMK_Id_Table");
        extraParams = new HashMap<>();
        extraParams.put("ver", "6");
        // Always present, even if empty; the other id fields below are added only when non-empty.
        extraParams.put("uma_id", IdStore.getUmaId(idStore));
        String deviceID = Settings.Secure.getString(Globals.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        // The Android ID is sent Base64-encoded.
        extraParams.put("device_id", Base64Encoder.encode(deviceID));
        extraParams.put("flash_storage", String.valueOf(getFlashStorage()));
        extraParams.put("free_storage", String.valueOf(SpaceLimit.usableMb(Environment.getDataDirectory(), CapacityUnit.MBS)));

        // Added only when total memory is known, converted from KB to MB.
        if (DeviceUtils.getTotalMemoryKb() != null) {
            extraParams.put("ram_size", String.valueOf(CapacityUnit.KBS.toMegabytes(DeviceUtils.getTotalMemoryKb().intValue())));
        }

        if (!TextUtils.isEmpty(IdStore.getAdvertisingId(idStore))) {
            extraParams.put("advertising_id", Base64Encoder.encode(IdStore.getAdvertisingId(idStore)));
        }

        if (!TextUtils.isEmpty(IdStore.getFcmId(idStore))) {
            extraParams.put("fcm_id", Base64Encoder.encode(IdStore.getFcmId(idStore)));
        }

        // Unlike the advertising and FCM ids, the JPush id is sent without encoding.
        if (!TextUtils.isEmpty(IdStore.getJpushId(idStore))) {
            extraParams.put("jpush_id", IdStore.getJpushId(idStore));
        }
    }

    /**
     * Returns the external storage's total size in MB: block size times block count. It returns 0
     * when storage is not mounted or the query throws.
     */
    public static Long getFlashStorage() {
        long flashStorage = 0;
        try {
            if (IdTableEvent.isStorageMounted()) {
                StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                // The operands are widened to long before multiplying. For example, 4096 ×
                // 1,000,000 = 4,096,000,000 would overflow an int.
                flashStorage = (long)stat.getBlockSize() * (long)stat.getBlockCount();
            }
        } catch (Throwable ex) {
            Log.error("YMK_Id_Table", "File system access failed " + ex);
        }
        return CapacityUnit.BYTES.toMegabytes(flashStorage);
    }

    public static void setUmaId(String umaId) {
        idStore.setUmaId(umaId);
    }

    public static void setAdvertisingId(String advertisingId) {
        idStore.setAdvertisingId(advertisingId);
    }

    public static void setJpushId(String jpushId) {
        idStore.setJpushId(jpushId);
    }

    public static void setFcmId(String fcmId) {
        idStore.setFcmId(fcmId);
    }

    public static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static class IdStore {
        public static final PreferencesWrapper preferences = new PreferencesWrapper("YMK_Id_Table_Preference");
        /**
         * With a 7-day maximum age, the table is logged again on a setter call after a week even
         * when no value has changed.
         */
        public static final PreferenceCache cache = new PreferenceCache.Builder(preferences, "YMK_Id_Table")
                .withMaxAge(7L, TimeUnit.DAYS).build();

        public String umaId;
        public String advertisingId;
        public String jpushId;
        public String fcmId;

        /**
         * Missing preferences load as "", so no field starts as null.
         */
        public IdStore(){
            umaId = preferences.getString(Key.UMA_ID, "");
            advertisingId = preferences.getString(Key.ADVERTISING_ID, "");
            jpushId = preferences.getString(Key.JPUSH_ID, "");
            fcmId = preferences.getString(Key.FCM_ID, "");
        }

        public static String getUmaId(IdStore store) {
            return store.umaId;
        }

        public static String getAdvertisingId(IdStore store) {
            return store.advertisingId;
        }

        public static String getJpushId(IdStore store) {
            return store.jpushId;
        }

        public static String getFcmId(IdStore store) {
            return store.fcmId;
        }

        /**
         * Synchronized so the field update, the comparison and the persist happen together for
         * each store. The field is assigned before saveIfChanged, so the logged event already
         * carries the new id.
         */
        public synchronized void setUmaId(String id) {
            if (id == null) {
                id = "";
            }
            umaId = id;
            saveIfChanged(Key.UMA_ID, id);
        }

        public synchronized void setAdvertisingId(String id) {
            if (id == null) {
                id = "";
            }
            advertisingId = id;
            saveIfChanged(Key.ADVERTISING_ID, id);
        }

        public synchronized void setJpushId(String id) {
            if (id == null) {
                id = "";
            }
            jpushId = id;
            saveIfChanged(Key.JPUSH_ID, id);
        }

        public synchronized void setFcmId(String id) {
            if (id == null) {
                id = "";
            }
            fcmId = id;
            saveIfChanged(Key.FCM_ID, id);
        }

        // Logs the id table when a value changes or the cache has expired, then stores the value.
        public final void saveIfChanged(String key, String value) {
            // The comparison is against the persisted value, not the in-memory field, which has
            // already been overwritten.
            String cachedValue = preferences.getString(key, "");
            if (!Preconditions2.equal(cachedValue, value) || cache.needsRefresh()) {
                // The event is logged before the preference write, and the cache is marked
                // refreshed only after both steps.
                new IdTableEvent(this).logSync();
                preferences.setString(key, value);
                cache.markRefreshed();
            }
        }

        private static final class Key {
            private static final String UMA_ID = "UMA_ID";
            private static final String ADVERTISING_ID = "ADVERTISING_ID";
            private static final String JPUSH_ID = "JPUSH_ID";
            private static final String FCM_ID = "FCM_ID";
        }
    }
}
