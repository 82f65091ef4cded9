/*
 * Decides, once the fullscreen task's static live info arrives, whether to show the product panel
 * or go straight to fullscreen. It reads the response captured at construction and ignores the
 * future's own result.
 */
package app.daltarex.pages.live.fragment;

import com.google.common.util.concurrent.FutureCallback;

import app.util.CollectionUtils;

import ycl.daltarex.model.Live;

public class FullscreenCallback implements FutureCallback<Object> {
    public final FullscreenTask task;
    public final Live.GetStaticLiveInfoResponse response;

    public FullscreenCallback(FullscreenTask task, Live.GetStaticLiveInfoResponse response) {
        this.task = task;
        this.response = response;
    }

    @Override
    public void onSuccess(Object result) {
        // A response with product IDs or SKU items opens the panel; for example, no productIds but
        // two skuItems still opens it, while a null response or both lists empty falls through to
        // fullscreen.
        if (response != null && (!CollectionUtils.isEmpty(response.productIds) || !CollectionUtils.isEmpty(response.skuItems))) {
            task.liveFragment.showProductPanel(response);
        } else {
            FullscreenTask.enterFullscreenNow(task);
        }
    }

    @Override
    public void onFailure(Throwable t) {
        // Failure takes the same path as a response with no products.
        FullscreenTask.enterFullscreenNow(task);
    }
}
