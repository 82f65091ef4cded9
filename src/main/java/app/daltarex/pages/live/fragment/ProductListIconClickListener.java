/*
 * Handles a tap on the cabinet's product-list entry icon. It first notifies the page launcher with
 * the tapped view, then opens the product detail for the response captured when the cabinet was
 * built.
 */
package app.daltarex.pages.live.fragment;

import android.view.View;

import ycl.daltarex.model.Live.GetStaticLiveInfoResponse;

public class ProductListIconClickListener implements View.OnClickListener {
    public final LiveInfoResponseCallback callback;
    public final GetStaticLiveInfoResponse response;

    public ProductListIconClickListener(LiveInfoResponseCallback callback, GetStaticLiveInfoResponse response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void onClick(View v) {
        callback.fragment.pageLauncher.onProductListIconClicked(v);
        ReplayFragment.showProductDetail(callback.fragment, response);
    }
}
