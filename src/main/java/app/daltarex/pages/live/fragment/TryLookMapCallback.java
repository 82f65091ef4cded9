/*
 * Turns the try-look map reply into the fragment's look SKU map, keyed by integer, with each
 * look's image URL resolved through findLookImageUrl. It then tells the fragment to apply the
 * looks.
 */
package app.daltarex.pages.live.fragment;

import android.text.TextUtils;

import com.renvivel.model.Model;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import java.util.Map;

import ycl.daltarex.model.Live.GetStaticLiveInfoResponse;

public class TryLookMapCallback extends PromisedTask.ResultTask<NetTask.HttpResponse> {
    public final LiveInfoResponseCallback callback;

    public TryLookMapCallback(LiveInfoResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(NetTask.HttpResponse response) {
        // An empty body is reported as a task error, and applyLookSkus is not called.
        if (TextUtils.isEmpty(response.body)) {
            onError(new PromisedTask.TaskError()
                    .withCode(response.statusCode)
                    .withMessage(response.responseMessage));
            return;
        }

        GetStaticLiveInfoResponse.TryLookMap tryLookMap =
                Model.parseFromJSON(GetStaticLiveInfoResponse.TryLookMap.class, response.body);
        // The map is cleared only when a parsed look map exists. Otherwise the old entries stay,
        // and applyLookSkus still runs below.
        if (tryLookMap != null && tryLookMap.lookGUIDs != null) {
            ReplayFragment.getLookSkuMap(callback.fragment).clear();
            for (Map.Entry<String, GetStaticLiveInfoResponse.LookInfo> entry : tryLookMap.lookGUIDs.entrySet()) {
                // The image URL is written into the parsed LookInfo before it is stored, so an
                // unmatched look gets "". Keys must be numeric strings for Integer.valueOf.
                entry.getValue().imageUrl = callback.findLookImageUrl(entry.getValue());
                ReplayFragment.getLookSkuMap(callback.fragment).put(Integer.valueOf(entry.getKey()), entry.getValue());
            }
        }
        callback.fragment.applyLookSkus();
    }

}
