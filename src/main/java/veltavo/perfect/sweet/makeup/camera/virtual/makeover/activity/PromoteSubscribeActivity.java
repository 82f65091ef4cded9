package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.os.Bundle;
import android.text.TextUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper;

/**
 * The subscription offer shown at start (from the splash or the home screen): the store's premium
 * page in the in-app store viewer. Leaving it goes on to the home screen.
 */
public class PromoteSubscribeActivity extends IAPWebViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (TextUtils.isEmpty(getIntent().getStringExtra("RedirectUrl"))) {
            getIntent().putExtra("RedirectUrl", IAPWebStoreHelper.buildPremiumPageUrl("promote_subscribe"))
                    .putExtra("HideTopBar", true);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getPageName() {
        return "PromoteSubscribeActivity";
    }
}
