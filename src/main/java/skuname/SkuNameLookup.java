package skuname;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.Sku2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuDao;

import java.util.List;

/**
 * The name of a SKU stored in the Sku table (SkuDao) for an item that names it: by the SKU's guid,
 * or by the item's own name. A SKU is stored once a language; the row whose long name is the
 * item's subtitle is taken, else the first. "" when no SKU is stored.
 */
public final class SkuNameLookup {

    private SkuNameLookup() {
    }

    @WorkerThread
    public static String lookupSkuName(SQLiteDatabase db, String skuGuid, @Nullable String subtitle) {
        if (TextUtils.isEmpty(skuGuid)) {
            return "";
        }
        return nameOf(SkuDao.query(db, "skuGuid=? AND isDeleted=0", new String[]{skuGuid}, null), subtitle);
    }

    @WorkerThread
    public static String lookupSkuNameFallback(SQLiteDatabase db, String itemName, @Nullable String subtitle) {
        if (TextUtils.isEmpty(itemName)) {
            return "";
        }
        return nameOf(SkuDao.query(db, "name=? AND isDeleted=0", new String[]{itemName}, null), subtitle);
    }

    private static String nameOf(List<Sku2> skus, @Nullable String subtitle) {
        if (skus.isEmpty()) {
            return "";
        }
        Sku2 chosen = skus.get(0);
        for (Sku2 sku : skus) {
            if (!TextUtils.isEmpty(subtitle) && TextUtils.equals(subtitle, sku.longName)) {
                chosen = sku;
                break;
            }
        }
        return chosen.name != null ? chosen.name : "";
    }
}
