package com.torletro.beautycircle.model;

import android.net.Uri;

import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;
import com.renvivel.model.Model;
import com.torletro.beautycircle.model.network.CampaignGroupLoader;

import java.util.ArrayList;

import app.network.response.BaseResponse;

/**
 * A named group of campaigns (the banners a page shows in its slide show). The groups come from the
 * server's campaign list (CampaignGroupLoader); fetch/query/fetchGroup find one by id or name and
 * fail with emptyResponse when the list has none.
 */
public class CampaignGroup extends Model {

    /** One banner: its picture and where a tap leads. */
    public static class Campaign extends Model {
        public Long id;
        public String name;
        public Uri imgUrl;
        public String link;
        public Long duration;
    }

    public Long id;
    public String name;
    public ArrayList<Campaign> campaigns;

    /** The group with this id or name. */
    public static PromisedTask<?, ?, CampaignGroup> fetch(final String idOrName) {
        return CampaignGroupLoader.loadCampaignGroups(0, 100)
                .setNext(new PromisedTask<BaseResponse<CampaignGroup>, Void, CampaignGroup>() {
                    @Override
                    public CampaignGroup doWork(BaseResponse<CampaignGroup> response) throws TaskError {
                        if (response != null && response.results != null) {
                            for (CampaignGroup group : response.results) {
                                if (idOrName != null && (idOrName.equals(group.name)
                                        || (group.id != null && idOrName.equals(String.valueOf(group.id))))) {
                                    return group;
                                }
                            }
                        }
                        throw new PromisedTask.TaskError().withCode(NetTask.ErrorCode.emptyResponse.getCode());
                    }
                });
    }

    public static PromisedTask<?, ?, CampaignGroup> query(String name) {
        return fetch(name);
    }

    public static PromisedTask<?, ?, CampaignGroup> fetchGroup(String name) {
        return fetch(name);
    }
}
