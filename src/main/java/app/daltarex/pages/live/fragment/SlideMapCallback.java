/*
 * Builds the fragment's slide list from the slide map reply. Each entry maps a slide index to a
 * file id, and that file's URL is looked up in the slide URL map, which LiveInfoResponseCallback
 * fills from the inline slides before starting this fetch.
 */
package app.daltarex.pages.live.fragment;

import android.text.TextUtils;

import com.renvivel.model.Model;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import java.util.Map;

import ycl.daltarex.model.Live;

public class SlideMapCallback extends PromisedTask.ResultTask<NetTask.HttpResponse> {
    public final LiveInfoResponseCallback callback;

    public SlideMapCallback(LiveInfoResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(NetTask.HttpResponse response) {
        // An empty body becomes a task error with the status code and message, and the slide list
        // is left unchanged.
        if (TextUtils.isEmpty(response.body)) {
            onError(new PromisedTask.TaskError()
                    .withCode(response.statusCode)
                    .withMessage(response.responseMessage));
            return;
        }

        ReplayFragment.setSlideMapResponse(callback.fragment, Model.parseFromJSON(Live.GetStaticLiveInfoResponse.SlideMap.class, response.body));

        if (ReplayFragment.getSlideMapResponse(callback.fragment) != null && ReplayFragment.getSlideMapResponse(callback.fragment).slides != null) {
            // Keys and values must be numeric strings, or valueOf throws NumberFormatException.
            // Example: entry "12"→"345" puts a Slide with fileId 345, and the URL stored for 345,
            // at index 12. The path is null when the URL map has no entry for that id.
            for (Map.Entry<String, String> entry : ReplayFragment.getSlideMapResponse(callback.fragment).slides.entrySet()) {
                Live.GetStaticLiveInfoResponse.Slide slide = new Live.GetStaticLiveInfoResponse.Slide();
                slide.fileId = Long.valueOf(entry.getValue());
                slide.path = ReplayFragment.getSlideUrlMap(callback.fragment).get(slide.fileId);
                ReplayFragment.getSlideList(callback.fragment).put(Integer.valueOf(entry.getKey()), slide);
            }
        }

    }
}
