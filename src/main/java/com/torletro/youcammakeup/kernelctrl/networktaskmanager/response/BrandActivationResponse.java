package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import androidx.annotation.NonNull;

import app.appinfo.PfCommons;
import app.response.ApiResponse;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import org.json.JSONException;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * The server's answer to a brand activation: its status, the date the brand's licence expires
 * (epoch ms, 0 = none) and a message the server may add.
 */
public class BrandActivationResponse extends ApiResponse {
    public final long expiredDate;
    @NonNull
    public final String message;

    public BrandActivationResponse(String response) throws IOException, JSONException {
        super(response);
        expiredDate = json.optLong("expiredDate", 0L);
        message = json.optString("message", "");
    }

    public long getExpiredDate() {
        return expiredDate;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    /**
     * The text shown to the user for a status; empty when the activation went through.
     */
    @NonNull
    public static String getErrorMessage(YMKNetworkAPI.ResponseStatus status, long expiredDate, String message) {
        switch (status) {
            case OK:
                return "";
            case EXPIRED:
                return PfCommons.getAppContext().getString(R.string.consultation_expired,
                        DateFormat.getDateInstance().format(new Date(expiredDate)));
            case NOTFOUND:
                return PfCommons.getAppContext().getString(R.string.brand_id_not_found);
            case EXCEEDLIMITATION:
                return PfCommons.getAppContext().getString(R.string.brand_id_exceed_limitation);
            case NOTALLOWED:
                return message == null || message.isEmpty()
                        ? PfCommons.getAppContext().getString(R.string.brand_id_not_allowed) : message;
            default:
                return PfCommons.getAppContext().getString(R.string.network_unstable);
        }
    }
}
