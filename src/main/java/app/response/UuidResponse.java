/*
 * Holds a single UUID string, which stays empty until something sets it.
 */
package app.response;

import com.pf.common.gson.Gsonlizable;

@Gsonlizable
public class UuidResponse extends GsonBaseResponse {
    private final String uuid;

    public UuidResponse() {
        uuid = "";
    }

    public String getUuid() {
        return uuid;
    }
}
