/*
 * Builds the app init request against a caller-supplied base URL and parses the reply into an
 * InitResponse. The task context is chosen once per createInitTask call. Each call to get then
 * adds device, locale and app parameters, logs the URL, and marks the request NEW, SAME or UPDATE
 * against the URL stored on the previous call. The comparison and the store happen inside get, so
 * calling get changes stored preferences whether or not the request is sent.
 */
package app.network.request;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.response.InitResponse;
import app.util.Exceptions;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Key;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.Log;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import metrics.analytics.UmaIdHelper;

public final class InitRequest {
    public static RequestProvider createInitTask(@NonNull String baseServiceUrl) {
        // The context is chosen once, when the task is created. The same context fills the request
        // parameters and is given to NetworkRequestProvider.
        NetworkTaskHelper.NetworkTaskContext taskContext = PackageUtils.isAlternateBuild()
                ? NetworkTaskHelper.getAlternateTaskContext()
                : YMKNetworkAPI.getDefaultTaskContext();

        return new NetworkRequestProvider(new RequestProvider() {
            @Override
            public ApiRequest get() {
                // The base URL is concatenated with the path directly. A base ending in "/" would
                // therefore produce a double slash.
                ApiRequest request = new ApiRequest(baseServiceUrl + "/service/V2/init");
                // Task parameters come from the context chosen at creation, so they are the same
                // across every get call on this provider.
                YMKNetworkAPI.addTaskParameters(request, taskContext);
                request.addParameter("phoneid", Value.getPhoneId());
                request.addParameter("timezone", Value.getTimeZone());
                // Globals.getContext() is read on each build for the screen resolution,
                // resolution, hardware id and umaId values.
                request.addParameter("sr", Value.getScreenResolution(Globals.getContext()));
                request.addParameter("lang", Value.getLanguage());
                request.addParameter("model", Value.MODEL);
                request.addParameter("vendor", Value.VENDOR);
                request.addParameter("resolution", Value.getResolution(Globals.getContext()));
                request.addParameter("hwid", Value.getHardwareId(Globals.getContext()));
                request.addParameter("appversion", Value.getAppVersion());
                request.addParameter("umaId", UmaIdHelper.getUmaId(Globals.getContext()));
                // The logged URL has no status parameter, because status is added afterward.
                Log.debug("Init", "init request url " + request.getUrl());
                // This step must run last among the parameters. It compares the URL built so far,
                // so a parameter added after it would not count toward NEW, SAME or UPDATE.
                handleInitStatus(request);
                return request;
            }

            // Compares the request URL with the stored one to report NEW, SAME or UPDATE, then stores it.
            public final void handleInitStatus(ApiRequest request) {
                // When nothing is stored yet, as on a first run, the value is empty and the status
                // stays NEW.
                String previousInitParameters = QuickLaunchPreferenceHelper.getInitParameters();
                String initParameters = request.getUrl();
                Key.Init.Parameter.Status initStatus = Key.Init.Parameter.Status.NEW;
                if (!TextUtils.isEmpty(previousInitParameters)) {
                    // For example, if the stored URL equals the current one, the status is SAME.
                    // If the language changed, the lang value differs, the URLs differ, and the
                    // status is UPDATE.
                    initStatus = previousInitParameters.equals(initParameters) ? Key.Init.Parameter.Status.SAME : Key.Init.Parameter.Status.UPDATE;
                }
                // The URL is stored before status is added, so the next comparison is between two
                // URLs that both lack status. Calling get twice with nothing changed reports SAME
                // the second time.
                QuickLaunchPreferenceHelper.setInitParameters(initParameters);
                request.addParameter("status", initStatus.toString());
            }
        }, taskContext);
    }

    public static ResponseConverter<InitResponse> initResponseParser() {
        return new ResponseConverter<InitResponse>() {
            @Override
            public InitResponse convert(String response) {
                try {
                    return new InitResponse(response);
                } catch (Throwable e) {
                    // Failures from InitResponse are rethrown through Exceptions.propagate.
                    throw Exceptions.propagate(e);
                }
            }
        };
    }
}
