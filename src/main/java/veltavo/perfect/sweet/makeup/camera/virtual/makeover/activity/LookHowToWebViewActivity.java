/*
 * Loads a how-to page into the web view, adding a default scheme and deferring the load onto the
 * view's message queue.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.pf.common.utility.UriUtils;

public class LookHowToWebViewActivity extends WebViewerExActivity {
    @Override
    public void loadPage(String pageUrl) {
        if (!TextUtils.isEmpty(pageUrl)) {
            if (Uri.parse(pageUrl).getScheme() == null) {
                pageUrl = "http://" + pageUrl;
            }
            final String url = pageUrl;
            View view = this.webView;
            if (view != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // The field is read again because the view may be gone by the time the
                        // posted task runs; the debouncer still sees the URL either way.
                        if (LookHowToWebViewActivity.this.webView != null) {
                            LookHowToWebViewActivity.this.webView.loadUrl(url);
                            UriUtils.logUrl(url);
                        }
                        DeepLinkActivity.debouncer.isFreshUrl(url);
                    }
                });
            }
        }
    }
}
