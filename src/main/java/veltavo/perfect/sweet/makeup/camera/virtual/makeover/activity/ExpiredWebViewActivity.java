package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.pf.common.utility.UriUtils;

import app.util.IdleHelper;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationWebPages;

/**
 * WebViewer activity for showing the expired brand page
 */
public class ExpiredWebViewActivity extends WebViewerExActivity{

    @Override
    public void loadPage(final @Nullable String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        String preloadUrl = url;
        final Uri uri = Uri.parse(url);
        if (uri.getScheme() == null) {
            preloadUrl = "http://" + url;
        }

        View v = webView;
        if (v != null) {
            final String finalUrl = preloadUrl;
            // The load is posted, and webView is read again inside the runnable because the view
            // may be gone by the time it runs.
            v.post(new Runnable() {
                @Override
                public void run() {
                    WebView w = webView;
                    if (w != null) {
                        w.loadUrl(finalUrl);
                        UriUtils.recordUrl(finalUrl);
                    }

                    // Runs even when the view is null, and its return value is ignored.
                    DeepLinkActivity.debouncer.isFreshUrl(finalUrl);
                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (matchesExpiredUrl()) {
            IdleHelper.setForeground(this, false);
        }
    }

    @Override
    public boolean handleBack() {
        if (matchesExpiredUrl()) {
            // Returning true marks back as handled, so back cannot leave the expired page.
            return true;
        }
        return super.handleBack();
    }

    public final boolean matchesExpiredUrl() {
        final String expiredBrandPageUrl = ConsultationWebPages.getExpiredBrandPageUrl();
        // An empty configured URL never matches.
        return !TextUtils.isEmpty(expiredBrandPageUrl) && pageUrl.equals(expiredBrandPageUrl);
    }
}
