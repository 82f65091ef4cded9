/*
 * Handles the replay message-offset reply by parsing it into the fragment's message offset. It
 * then either fetches the caption replay map or starts the replay messenger directly, so
 * initReplayMessenger runs only after the offsets are stored.
 */
package app.daltarex.pages.live.fragment;

import android.text.TextUtils;

import com.renvivel.model.Model;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import app.daltarex.DaltaRexPrefs;

import ycl.daltarex.model.Live;

public class ReplayMessageOffsetCallback extends PromisedTask.ResultTask<NetTask.HttpResponse> {
    public final LiveInfoResponseCallback callback;

    public ReplayMessageOffsetCallback(LiveInfoResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(NetTask.HttpResponse response) {
        // An empty body becomes a task error with the response's status code and message; no
        // offset is stored and the messenger is not started.
        if (TextUtils.isEmpty(response.body)) {
            onError(new PromisedTask.TaskError()
                    .withCode(response.statusCode)
                    .withMessage(response.responseMessage));
            return;
        }

        ReplayFragment.setMessageOffset(callback.fragment, Model.parseMap(Live.MessageOffset.class, response.body));
        // The caption fetch runs only when captions are enabled and the static info has a caption
        // with a replay map. ReplayCaptionCallback then starts the messenger once it has stored
        // the caption offset.
        if (DaltaRexPrefs.isCaptionEnabled()
                && ReplayFragment.getStaticInfo(callback.fragment).speechCaption != null
                && ReplayFragment.getStaticInfo(callback.fragment).speechCaption.replayMap != null) {
            NetTask.getNoRetry().execute2(new ApiRequest(ReplayFragment.getStaticInfo(callback.fragment).speechCaption.replayMap.toString()))
                    .chainTo(new ReplayCaptionCallback(this));
        } else {
            callback.fragment.initReplayMessenger();
        }
    }
}
