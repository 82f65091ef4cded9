/*
 * Base for Gson-mapped replies. It holds one Gson instance shared by subclasses and maps the
 * "status" string field to a ResponseStatus.
 */
package app.response;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.utility.Log;

import java.util.Locale;

@Gsonlizable
public class GsonBaseResponse {
    /**
     * Shared by all subclasses and their nested types, for example by CollageTemplate.toJson.
     */
    public static final Gson gson = new GsonBuilder().create();
    /**
     * Starts as OK's name, so a reply without a status key reads as OK.
     */
    private final String status = YMKNetworkAPI.ResponseStatus.OK.name();

    public GsonBaseResponse() {

    }

    /**
     * An empty status yields ERROR. Otherwise the Locale.US upper-cased name is looked up, and a
     * name with no matching constant is logged and yields UNKNOWN_STATUS instead of throwing.
     */
    public final YMKNetworkAPI.ResponseStatus getResponseStatus() {
        if (TextUtils.isEmpty(status)) {
            return YMKNetworkAPI.ResponseStatus.ERROR;
        } else {
            String statusString = status.toUpperCase(Locale.US);

            try {
                return YMKNetworkAPI.ResponseStatus.valueOf(statusString);
            } catch (Throwable th) {
                Log.errorThrowable("GsonBaseResponse", "get enum for status: " + this.status + " error: ", th);
            }

            return YMKNetworkAPI.ResponseStatus.UNKNOWN_STATUS;
        }
    }
}
