package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.os.Bundle;
import android.text.TextUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper;

/**
 * "More makeup" from the home screen where the web store entry is off: the looks store in the
 * in-app store viewer.
 */
public class MoreMakeupActivity extends IAPWebViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (TextUtils.isEmpty(getIntent().getStringExtra("RedirectUrl"))) {
            getIntent().putExtra("RedirectUrl", IAPWebStoreHelper.buildLooksStoreUrl("launcher"));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getPageName() {
        return "MoreMakeupActivity";
    }
}
