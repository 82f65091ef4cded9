package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import app.response.ApiResponse;

import com.renvivel.model.Model;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad units the app shows and, for each, the ad sources to fill it from and how often.
 */
public class GetAdsResponse extends ApiResponse {
    public final Ads ads;

    public GetAdsResponse(String json) throws IOException, JSONException {
        super(json);
        ads = Model.parseFromJSON(Ads.class, json);
    }

    /**
     * The answer as it came, to be kept and read again.
     */
    public JSONObject toJson() {
        return json;
    }

    public static class Ads extends Model {
        public ArrayList<Result> result;

        public static class Result extends Model {
            public AdUnit adUnit;
            public ArrayList<AdUnitItem> adUnitItems;

            public static class AdUnit extends Model {
                public String adUnitID;
            }

            public static class AdUnitItem extends Model {
                public String adSource;
                public String adSourceId;
                public int showMaxTimesPerDay;
                public int showInTimes;
                public String showADOrder;
                public int showEveryNDay;
            }
        }
    }
}
