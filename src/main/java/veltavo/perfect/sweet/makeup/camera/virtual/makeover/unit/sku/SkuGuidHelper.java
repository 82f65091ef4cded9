package veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;

import java.util.List;

/**
 * SKUs a deep link names: each is added to SkuManager2's pending ids, which the next SKU request
 * sends along (as secret ids), so the linked SKU is fetched even when the catalogue hides it.
 */
public final class SkuGuidHelper {
    private SkuGuidHelper() {
    }

    public static void markSkuGuid(@Nullable String skuGuid) {
        if (TextUtils.isEmpty(skuGuid)) {
            return;
        }
        final List<String> pending = SkuManager2.getInstance().pendingSkuIds;
        synchronized (pending) {
            if (!pending.contains(skuGuid)) {
                pending.add(skuGuid);
            }
        }
    }
}
