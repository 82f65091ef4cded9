/*
 * Final step of the replay message setup when captions apply: parses the caption offset reply,
 * stores it on the fragment, then starts the replay messenger.
 */
package app.daltarex.pages.live.fragment;

import android.text.TextUtils;

import com.renvivel.model.Model;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import ycl.daltarex.model.Live;

public class ReplayCaptionCallback extends PromisedTask.ResultTask<NetTask.HttpResponse> {
    public final ReplayMessageOffsetCallback offsetCallback;

    public ReplayCaptionCallback(ReplayMessageOffsetCallback replayMessageOffsetCallback) {
        this.offsetCallback = replayMessageOffsetCallback;
    }

    @Override
    public void onResult(NetTask.HttpResponse response) {
        // An empty body becomes a task error carrying the HTTP status code and message; no offset
        // is stored and the messenger is not started.
        if (TextUtils.isEmpty(response.body)) {
            onError(new PromisedTask.TaskError()
                    .withCode(response.statusCode)
                    .withMessage(response.responseMessage));
            return;
        }

        ReplayFragment.setCaptionOffset(offsetCallback.callback.fragment, Model.parseMap(Live.ReplayCaptionOffset.class, response.body));
        offsetCallback.callback.fragment.initReplayMessenger();
    }
}
