package com.torletro.beautycircle.controller.activity;

/**
 * The app's own web shop: a product's page (its "RedirectUrl") where it can be bought, opened from
 * a SKU's purchase button, the skin care results and the shop links.
 */
public class PfWebShopActivity extends BaseWebShopActivity {

    @Override
    public String getPageName() {
        return "PfWebShopActivity";
    }
}
