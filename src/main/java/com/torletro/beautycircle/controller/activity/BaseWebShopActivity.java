package com.torletro.beautycircle.controller.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.common.utility.Log;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * A brand's or the store's web shop: the page named by "RedirectUrl" (with its "SourceType"),
 * whose app links the shop handles itself (handleDeepLink) before the viewer's own handling.
 * Subclasses add their views and controllers (initViews, initControllers) and the top and bottom
 * areas around the page.
 */
public class BaseWebShopActivity extends WebViewerActivity {

    /** A view laid over the shop (a live show's floating panel); dismiss hides it. */
    public static class OverlayHelper {
        @Nullable
        private View overlay;

        public void show(@NonNull View view) {
            overlay = view;
            view.setVisibility(View.VISIBLE);
        }

        public void dismiss() {
            if (overlay != null) {
                overlay.setVisibility(View.GONE);
                overlay = null;
            }
        }

        public boolean isShowing() {
            return overlay != null;
        }
    }

    private final OverlayHelper overlayHelper = new OverlayHelper();
    @Nullable
    public String sourceId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourceId = getIntent().getStringExtra("SourceType");
        initViews();
        initControllers();
    }

    /** The web viewer's page under the shop's camera panel (DraggableLivePanel) and its reference view. */
    @Override
    public int getContentLayoutId() {
        return R.layout.activity_web_shop;
    }

    public void initViews() {
    }

    public void initControllers() {
    }

    public OverlayHelper getOverlayHelper() {
        return overlayHelper;
    }

    public void refreshTopArea() {
        setHeaderHidden(shouldHideTopBar());
    }

    public void refreshBottomArea() {
    }

    /** The floating live panel was tapped: it no longer covers the shop. */
    public void onLivePanelTapped() {
        overlayHelper.dismiss();
    }

    /** The page asked to close a part of the shop (state: which). */
    public void onClose(String state) {
    }

    /** Whether the shop keeps this link from the viewer when handleDeepLink did not open it. */
    public boolean canHandleUri(Uri uri) {
        return false;
    }

    /** Opens an app link the page followed; false leaves it to the viewer. */
    public boolean handleDeepLink(Uri uri) {
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (handleDeepLink(uri) || canHandleUri(uri)) {
                return true;
            }
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    /** A new intent for the shop: its "RedirectUrl" replaces the page. */
    public void handleRedirectIntent(Intent intent) {
        if (intent != null) {
            loadRedirectUrl(intent.getStringExtra("RedirectUrl"), intent.getStringExtra("SourceType"));
        }
    }

    public void loadRedirectUrl(@Nullable String url, @Nullable String sourceId) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        this.sourceId = sourceId;
        Log.debug("BaseWebShopActivity", "loadRedirectUrl " + url + " source " + sourceId);
        loadPage(url);
    }

    public void showNetworkError(boolean show) {
        hideProgress();
        showError(show);
    }

    /** Opens a beauty-circle post (postGuid: its id) the page links to. */
    public void openPost(String postGuid, String sourceType) {
        try {
            com.torletro.beautycircle.Intents.openPostDetail(this, Long.valueOf(postGuid), true, 0, sourceType, null, null);
        } catch (NumberFormatException e) {
            Log.warnThrowable("BaseWebShopActivity", "openPost " + postGuid, e);
        }
    }

    @Override
    public String getPageName() {
        return "BaseWebShopActivity";
    }
}
