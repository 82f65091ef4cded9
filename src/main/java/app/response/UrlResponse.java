package app.response;

import com.pf.common.gson.Gsonlizable;

/**
 * An answer that carries one URL, such as where an uploaded file can be fetched.
 */
@Gsonlizable
public class UrlResponse extends GsonBaseResponse {
    private String url = "";

    public String getUrl() {
        return url;
    }
}
