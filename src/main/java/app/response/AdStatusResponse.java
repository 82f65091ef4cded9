/*
 * Holds a list of ad-unit on/off entries; the list starts empty, so getAds returns an empty list
 * rather than null when nothing fills it.
 */
package app.response;

import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

@Gsonlizable
public class AdStatusResponse extends GsonBaseResponse {
    private final List<AdStatus> result = Collections.emptyList();

    /**
     * Returns the held list itself, not a copy or read-only view.
     */
    public List<AdStatus> getAds() {
        return result;
    }

    @Gsonlizable
    public static final class AdStatus {
        private final String adUnitID;
        private final boolean on;

        public AdStatus() {
            adUnitID = "";
            on = false;
        }

        public boolean isOn() {
            return on;
        }
    }
}
