package heartbeat;

import androidx.annotation.NonNull;

import app.appinfo.PfCommons;

import app.util.StringUtils2;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import java.util.Map;

import io.reactivex.Single;

public final class HeartBeatFetcher {

    /**
     * Resolves at once with an empty string when the domain resource is empty; otherwise the
     * queries go to fetchString unchanged. A domain without a scheme is a path on the app's server.
     */
    public static Single<String> fetchHeartBeat(@NonNull Map<String, String> queries) {
        String domain = PfCommons.getAppContext().getString(ResourceIds.HEART_BEAT_DOMAIN);

        // Drop the fetching request if no heartbeat domain is set
        if(StringUtils2.isEmpty(domain)) {
            return Single.just("");
        }
        if (!domain.contains("://")) {
            domain = YMKNetworkAPI.getServerUrl() + "/" + domain;
        }

        return HeartBeatRequests.fetchString(domain, queries);
    }
}
