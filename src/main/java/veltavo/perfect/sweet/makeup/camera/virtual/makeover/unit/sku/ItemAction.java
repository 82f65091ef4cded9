/*
 * Declares the four button actions an SKU item can trigger (shopping cart, free sample, discover,
 * more info), each given the host activity and item.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku;

import android.app.Activity;

/**
 * Carry out IAP's actions
 */
public interface ItemAction {
    void openShoppingCart(Activity activity, SkuUnit2.SkuItem<?> skuItem);

    void openFreeSample(Activity activity, SkuUnit2.SkuItem<?> skuItem);

    void openDiscover(Activity activity, SkuUnit2.SkuItem<?> skuItem);

    void openMoreInfo(Activity activity, SkuUnit2.SkuItem<?> skuItem);
}
