/*
 * Handles a tap on the cabinet's product list entry: the page launcher is told of the tap first,
 * then the fragment handles the product bar with the response captured when the cabinet was built.
 */
package app.daltarex.pages.live.fragment;

import android.view.View;

import ycl.daltarex.model.Live;

public class ProductListClickListener implements View.OnClickListener {
    public final ShopInfoTask task;
    public final Live.GetStaticLiveInfoResponse response;

    public ProductListClickListener(ShopInfoTask task, Live.GetStaticLiveInfoResponse response) {
        this.task = task;
        this.response = response;
    }

    @Override
    public void onClick(View v) {
        task.liveFragment.pageLauncher.onProductListIconClicked(v);
        task.liveFragment.handleProductBar(response);
    }
}
