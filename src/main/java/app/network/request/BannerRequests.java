/*
 * Builds banner requests for an ad unit type and parses the replies with Gson into ResultResponse.
 * buildBannerRequest adds client parameters, every ad unit id of the type, optional item and brand
 * filters, and version, user and region data. Launcher banner types also carry a sequence number
 * held in the static sequenceCounter and lastBannerRequestTime, which all launcher builds in the
 * process share. Every such build advances the counter. createBannerTask combines the provider and
 * the parser into a task builder through Factory.
 */
package app.network.request;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.BannerUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.network.RequestTask;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.Log;

import app.appinfo.PfCommons;

import metrics.analytics.UmaIdHelper;

import com.google.gson.reflect.TypeToken;

import app.content.LocaleHelper;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.response.ResultResponse;

public final class BannerRequests {
    public static final Gson gson = new GsonBuilder().create();
    /**
     * The next sequence value for launcher banner requests. It is read and advanced with
     * getAndIncrement and set back to 0 after a day without launcher requests.
     */
    public static AtomicInteger sequenceCounter = new AtomicInteger(0);
    public static long lastBannerRequestTime = 0L;           // For deciding if need to reset sequence value when requesting.
    /**
     * 24 hours, or 86,400,000 ms: the idle gap after which the launcher sequence restarts.
     */
    public static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);


    public static RequestTask.Builder<ResultResponse> createBannerTask(
            @NonNull final BannerUtils.BannerAdUnitType adUnitType) {
        // Passes empty category and brand values, so neither adUnitItemID nor brandId is added.
        return Factory.newTaskBuilder(createBannerRequest(adUnitType, "", ""), bannerParser());
    }

    public static RequestProvider createBannerRequest(@NonNull final BannerUtils.BannerAdUnitType adUnitType, final String contentSubCategory, final String brandID) {
        return new NetworkRequestProvider(() -> buildBannerRequest(adUnitType, contentSubCategory, brandID));
    }

    public static ApiRequest buildBannerRequest(BannerUtils.BannerAdUnitType adUnitType, String contentSubCategory, String brandID) {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getBannerUrl());

        YMKNetworkAPI.addClientParameters(request);

        // Adds one adUnitIDs entry, repeated under the same name, for each id the ad unit type
        // reports.
        for (String adUnitId : adUnitType.getAdUnitIds()) {
            request.addParameter("adUnitIDs", adUnitId);
        }

        // TextUtils.isEmpty also treats null as empty, so a null subcategory or brand simply omits
        // its parameter.
        if (!TextUtils.isEmpty(contentSubCategory)) {
            request.addParameter("adUnitItemID", contentSubCategory);
        }

        if (!TextUtils.isEmpty(brandID)) {
            request.addParameter("brandId", brandID);
        }

        request.addParameter("contentVer", "8.0");
        request.addParameter("appVersion", Value.getAppVersion());

        // For launcher banner, we need to add the sequence parameter, starting from 0.
        if (adUnitType == BannerUtils.BannerAdUnitType.GENERIC_LAUNCHER_BANNER ||
                adUnitType == BannerUtils.BannerAdUnitType.YMK_CHINA_LAUNCHER_BANNER) {
            // If we don't request banner in 24 hours, we need to reset the sequence to the beginning.
            if (lastBannerRequestTime != 0L && System.currentTimeMillis() - lastBannerRequestTime >= ONE_DAY_MILLIS) {
                // Example: the last launcher request was at time T and the counter stands at 3. A
                // build at T plus 25 hours lands here, so sequence 0 is sent and the counter is
                // left at 1. The non-zero check on the timestamp means the first launcher request
                // in the process never triggers a reset.
                sequenceCounter.set(0);
            }

            // Without a reset, values continue in order: a build at T plus 2 hours, with the
            // counter at 3, sends 3 and leaves 4.
            Integer sequenceNumber = sequenceCounter.getAndIncrement();
            Log.debug("GetBanner", "launcher banner, sequenceNumber:" + sequenceNumber);
            request.addParameter("sequence", sequenceNumber);
            // Recorded after the sequence is taken, so the idle gap is always measured from the
            // most recent launcher request.
            lastBannerRequestTime = System.currentTimeMillis();
        }

        request.addParameter("umaId", UmaIdHelper.getUmaId(PfCommons.getAppContext()));

        LocaleHelper.addRegionTo(request, "country");

        Log.debug("GetBanner", "GetBanner request url " + request.getUrl());

        return request;
    }

    public static ResponseConverter<ResultResponse> bannerParser() {
        // The anonymous TypeToken subclass keeps the ResultResponse type available to Gson at
        // runtime.
        return new ResponseConverter.GsonResponseConverter<>(gson, new TypeToken<ResultResponse>(){});
    }

}
