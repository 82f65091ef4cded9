package com.torletro.beautycircle.controller.activity;

import android.os.Bundle;

/**
 * A brand's shop page opened from the shop camera ("ShopCameraMode"): going back returns to the
 * camera the shopper came from.
 */
public class DiscoverWebShopActivity extends BaseWebShopActivity {
    public boolean shopCameraMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shopCameraMode = getIntent().getBooleanExtra("ShopCameraMode", false);
    }

    @Override
    public boolean handleBack() {
        if (shopCameraMode) {
            finish();
            return true;
        }
        return super.handleBack();
    }

    @Override
    public String getPageName() {
        return "DiscoverWebShopActivity";
    }
}
