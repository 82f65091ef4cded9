/*
 * Hands the static info's history messages to the fragment once StaticInfoTask's already-completed
 * future fires; the future's own value is ignored. On failure it reports an error code to the task
 * and logs the throwable.
 */
package app.daltarex.pages.live.fragment;

import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.utility.Log;

import ycl.daltarex.model.Live;

public class StaticInfoCallback implements FutureCallback<Object> {
    public final StaticInfoTask task;
    public final Live.GetStaticLiveInfoResponse response;

    public StaticInfoCallback(StaticInfoTask task, Live.GetStaticLiveInfoResponse response) {
        this.task = task;
        this.response = response;
    }

    @Override
    public void onSuccess(Object result) {
        // A null response skips history handling.
        if (response != null) {
            task.liveFragment.handleHistoryMessages(response.historyMsg);
        }
    }

    @Override
    public void onFailure(Throwable t) {
        StaticInfoTask.handleError(task, -Integer.MAX_VALUE);
        Log.warnThrowable("LiveInteractiveFragment", "", t);
    }
}
