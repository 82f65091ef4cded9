/*
 * Decides, after the immediate future completes, whether the replay shows product UI or goes
 * fullscreen. Products are shown when the response is non-null and has product IDs or SKU items. A
 * null or empty response, and any failure, both fall back to LiveInfoLoadTask.showFullscreen.
 */
package app.daltarex.pages.live.fragment;

import com.google.common.util.concurrent.FutureCallback;

import app.util.CollectionUtils;

import ycl.daltarex.model.Live.GetStaticLiveInfoResponse;

public class ProductCheckCallback implements FutureCallback<Object>
{
    public final LiveInfoLoadTask loadTask;
    public final GetStaticLiveInfoResponse response;

    public ProductCheckCallback(LiveInfoLoadTask loadTask, GetStaticLiveInfoResponse response) {
        this.loadTask = loadTask;
        this.response = response;
    }

    @Override
    public void onSuccess(Object unused) {
        if (response != null
                && (!CollectionUtils.isEmpty(response.productIds)
                || !CollectionUtils.isEmpty(response.skuItems))) {
            ReplayFragment.showProducts(loadTask.fragment, response);
        } else {
            loadTask.showFullscreen();
        }
    }

    @Override
    public void onFailure(Throwable e) {
        loadTask.showFullscreen();
    }
}
