package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.UUID;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper;

/**
 * The extras download page of one category (eye shadows, lashes, wigs, accessories...; the
 * KEY_EXTRA_DOWNLOAD_CATEGORY_* extras and the deep link as data): the category's store page in the
 * in-app store viewer. Its own editing session is reset (SESSION_ID) before it opens.
 */
public class ExtraDownloadActivity extends IAPWebViewActivity {
    public static final UUID SESSION_ID = UUID.randomUUID();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (TextUtils.isEmpty(getIntent().getStringExtra("RedirectUrl"))) {
            Uri link = getIntent().getData();
            getIntent().putExtra("RedirectUrl", link != null
                    ? ActionUrlHelper.buildCategoryStoreUrl(link.toString())
                    : IAPWebStoreHelper.buildLooksStoreUrl("extra_download"));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getPageName() {
        return "ExtraDownloadActivity";
    }
}
