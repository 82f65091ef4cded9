package com.torletro.beautycircle.controller.activity;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.BrandWallActivity;

/**
 * The app's own web shop: a product's page (its "RedirectUrl") where it can be bought, opened from
 * a SKU's purchase button, the skin care results, the shop links and the brand wall tile. It is the
 * brand wall (BrandWallActivity): the page opened on the intent's RedirectUrl and SourceType, its
 * links handled, with the camera panel.
 */
public class PfWebShopActivity extends BrandWallActivity {

    @Override
    public String getPageName() {
        return "PfWebShopActivity";
    }
}
