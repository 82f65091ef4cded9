package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.google.gson.reflect.TypeToken;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.ApiRequest;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import app.appinfo.PfCommons;
import app.response.GsonBaseResponse;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.AccountHoldInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper;

/**
 * Asks the store server about the subscription that Google Play put on hold (the AccountHoldInfo
 * IAPPrefHelper keeps): the server answers with a status code, 200 while the payment is still on
 * hold, 300 once the hold is over (paid again or ended).
 */
public final class CheckAccountHoldTask {

    @Gsonlizable
    public static final class AccountHoldStatus {
        public int status;
    }

    private CheckAccountHoldTask() {
    }

    /**
     * The held subscription's id and purchase token; fails when none is stored.
     */
    public static ApiRequest buildRequest() {
        AccountHoldInfo info = IAPPrefHelper.getAccountHoldInfo();
        if (info == null) {
            throw new IllegalStateException("no account hold info");
        }
        ApiRequest request = new ApiRequest(YMKNetworkAPI.serviceUrl("checkAccountHold"));
        YMKNetworkAPI.addCommonParameters(request);
        request.addParameter("packageName", PfCommons.getAppContext().getPackageName());
        request.addParameter("subscriptionId", info.getPurchaseId());
        request.addParameter("token", info.getDecodedToken());
        return request;
    }

    public static RequestProvider createTask() {
        return new NetworkRequestProvider(CheckAccountHoldTask::buildRequest);
    }

    public static ResponseConverter<AccountHoldStatus> responseParser() {
        return new ResponseConverter.GsonResponseConverter<>(GsonBaseResponse.gson, new TypeToken<AccountHoldStatus>() {
        });
    }
}
