/*
 * Handles a tap on the shop promotion cabinet by preparing an external page and handing the first
 * shop entry's URL to the page launcher.
 */
package app.daltarex.pages.live.fragment;

import android.view.View;

import ycl.daltarex.model.Live.GetStaticLiveInfoResponse;

public class ShopInfoClickListener implements View.OnClickListener {
    public final LiveInfoResponseCallback callback;
    public final GetStaticLiveInfoResponse response;

    public ShopInfoClickListener(LiveInfoResponseCallback callback, GetStaticLiveInfoResponse response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void onClick(View v) {
        // Only null is checked here; showShopPromotion is reached only when shopInfo is non-empty,
        // so get(0) has an entry.
        if (response.shopInfo != null) {
            callback.fragment.prepareExternalPage();
            callback.fragment.pageLauncher.handleClick(v, response.shopInfo.get(0).url, "Broadcast_Room");
        }
    }
}
