/*
 * Shows a bundled license HTML page in a dialog. The WebView is built in code, loads the asset
 * page, and is added to the layout's container. The back button dismisses the dialog.
 */
package app.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import checks.Preconditions2;
import app.ids.BaseDialogFragment;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

public class LicenseFragment extends BaseDialogFragment {

    private void onBackClicked(View v) {
        this.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied to the root
        // view.
        return inflater.inflate(R.layout.fragment_license, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By this point onCreateView has returned the inflated layout, so getView is expected to
        // be non-null.
        final View root = Preconditions2.requireNonNull(getView());
        root.findViewById(R.id.legalBackBtn).setOnClickListener(v -> onBackClicked(v));

        WebView webView = new WebView(root.getContext());
        webView.setHorizontalScrollBarEnabled(false);
        webView.loadUrl("file:///android_asset/license/Licenses.html");

        ViewGroup container = root.findViewById(R.id.webViewContainer);
        container.addView(webView);
    }
}
