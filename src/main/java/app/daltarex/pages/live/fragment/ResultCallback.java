/*
 * Turns the preview load future into updateCoverState: success passes the loaded Boolean, and any
 * failure passes false.
 */
package app.daltarex.pages.live.fragment;

import com.google.common.util.concurrent.FutureCallback;

public class ResultCallback implements FutureCallback<Boolean> {
    public final LiveBannerTask task;

    public ResultCallback(LiveBannerTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(Boolean result) {
        task.updateCoverState(result);
    }

    @Override
    public void onFailure(Throwable t) {
        task.updateCoverState(false);
    }
}
