/*
 * Opens the first shop's URL when the shop cabinet is tapped, after preparing the fragment for an
 * external page.
 */
package app.daltarex.pages.live.fragment;

import android.view.View;

import java.util.List;

import ycl.daltarex.model.Live;

public class ShopClickListener implements View.OnClickListener {
    public final ShopInfoTask task;
    public final Live.GetStaticLiveInfoResponse response;

    public ShopClickListener(ShopInfoTask task, Live.GetStaticLiveInfoResponse response) {
        this.task = task;
        this.response = response;
    }

    @Override
    public void onClick(View v) {
        // Preparation runs even when shopInfo is null and nothing is launched.
        task.liveFragment.prepareExternalPage();
        List<Live.ShopInfo> shopInfo = response.shopInfo;
        // Only the first entry of the list is used.
        if (shopInfo != null) {
            task.liveFragment.pageLauncher.handleClick(v, shopInfo.get(0).url, "Broadcast_Room");
        }
    }
}
