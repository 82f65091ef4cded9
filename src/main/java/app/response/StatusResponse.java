package app.response;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.gson.Gsonlizable;

/**
 * An answer that carries only its status.
 */
@Gsonlizable
public class StatusResponse extends GsonBaseResponse {
    public final boolean isOk() {
        return getResponseStatus() == YMKNetworkAPI.ResponseStatus.OK;
    }
}
