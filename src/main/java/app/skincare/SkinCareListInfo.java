/*
 * Gson model holding only the skincare list's last-modified time, which stays 0 when the JSON
 * omits it.
 */
package app.skincare;

import com.pf.common.gson.Gsonlizable;

import app.response.GsonBaseResponse;

/**
 * For SKIN CARE list api
 */
@Gsonlizable
public final class SkinCareListInfo extends GsonBaseResponse {

    public SkinCareListInfo() {
        skincareListLastModified = 0;
    }

    public long getSkincareListLastModified() {
        return skincareListLastModified;
    }

    private final long skincareListLastModified;
}
