/*
 * Finishes ShopInfoTask's work once the point availability future resolves: it refreshes the
 * fragment's static info, brand logo and gift button, then builds a product cabinet or a shop
 * cabinet from the response. A failed future reports an error code on the task and logs the
 * throwable.
 */
package app.daltarex.pages.live.fragment;

import androidx.annotation.Nullable;

import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.utility.Log;

import app.util.CollectionUtils;

import ycl.daltarex.model.Live;

public class ProductsCallback implements FutureCallback<Boolean> {
    public final ShopInfoTask task;
    public final Live.GetStaticLiveInfoResponse response;

    public ProductsCallback(ShopInfoTask task, Live.GetStaticLiveInfoResponse response) {
        this.task = task;
        this.response = response;
    }

    @Override
    public void onSuccess(@Nullable Boolean has3DSku) {
        task.liveFragment.updateStaticLiveInfo(response);
        task.liveFragment.setBrandLogo(response);
        task.liveFragment.updateGiftButton(response, has3DSku);
        // Products take priority: a response with both SKU items and shop info gets the product
        // cabinet, and one with neither gets no cabinet.
        if (!CollectionUtils.isEmpty(response.productIds) || !CollectionUtils.isEmpty(response.skuItems)) {
            ShopInfoTask.showProducts(task, response);
        } else if (!CollectionUtils.isEmpty(response.shopInfo)) {
            ShopInfoTask.showShops(task, response);
        }
    }

    @Override
    public void onFailure(Throwable t) {
        ShopInfoTask.handleError(task, -Integer.MAX_VALUE);
        Log.warnThrowable("LiveInteractiveFragment", "", t);
    }
}
