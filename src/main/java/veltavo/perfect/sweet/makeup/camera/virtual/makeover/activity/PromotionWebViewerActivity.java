package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * A promotion page (a campaign, an AI recommendation, a brand's content) in the app's web
 * viewer, with the promotion it shows: its page id, its source and the SKU and item it promotes.
 * "PULL_TO_REFRESH" turns the page's pull-to-refresh on or off; an AI-recommendation page opened
 * with "AI_RECOMMEND_RETURN_TO_QR_CODE" goes back to its QR code page.
 */
public class PromotionWebViewerActivity extends WebViewerExActivity {
    public String promotionPageId;
    public String sourceType;
    public String sourceId;
    public String skuGuid;
    public String skuItemGuid;
    public boolean returnToQrCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        promotionPageId = intent.getStringExtra("PromotionPageID");
        sourceType = intent.getStringExtra("SourceType");
        sourceId = intent.getStringExtra("SourceId");
        skuGuid = intent.getStringExtra("SkuGuid");
        skuItemGuid = intent.getStringExtra("SkuItemGuid");
        returnToQrCode = intent.getBooleanExtra("AI_RECOMMEND_RETURN_TO_QR_CODE", false);
        if (refreshLayout != null) {
            refreshLayout.setEnabled(intent.getBooleanExtra("PULL_TO_REFRESH", true));
        }
    }

    /** Leaves the page (the in-store consultation closes it when its brand changes). */
    public void closeWebView() {
        if (webView != null) {
            webView.stopLoading();
        }
        finish();
    }

    @Override
    public String getPageName() {
        return "PromotionWebViewerActivity";
    }
}
