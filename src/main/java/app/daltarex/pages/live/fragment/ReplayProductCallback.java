/*
 * Parses the replay product map reply, stores it on the fragment and has the fragment apply it.
 */
package app.daltarex.pages.live.fragment;

import android.text.TextUtils;

import com.renvivel.model.Model;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import ycl.daltarex.model.Live;

public class ReplayProductCallback extends PromisedTask.ResultTask<NetTask.HttpResponse> {
    public final LiveInfoResponseCallback callback;

    public ReplayProductCallback(LiveInfoResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(NetTask.HttpResponse response) {
        // An empty body is reported as a task error with the HTTP status code and message, and the
        // setter below is not reached.
        if (TextUtils.isEmpty(response.body)) {
            onError(new PromisedTask.TaskError()
                    .withCode(response.statusCode)
                    .withMessage(response.responseMessage));
            return;
        }

        ReplayFragment.setReplayProductMap(callback.fragment, Model.parseFromJSON(Live.GetStaticLiveInfoResponse.ReplayProductMap.class, response.body));
        // The setter is called even when parsing yields null, but applyProductMap runs only when a
        // map was produced.
        if (ReplayFragment.getReplayProductMap(callback.fragment) != null) {
            callback.fragment.applyProductMap();
        }
    }
}
