/*
 * Plain data holder for one ad event in a conversion tracking reply, with public snake_case fields
 * and a constructor and getter that only touch the campaign name.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.data.appconversiontracking;

import com.renvivel.model.Model;

public class AdEvent extends Model {

    public String ad_event_id;
    public String ad_group_id;
    /**
     * Boxed Long and Double fields stay null when not set, unlike primitive zero.
     */
    public Long external_customer_id;
    public String ad_type;
    public Double timestamp;
    public String campaign_name;
    public String interaction_type;
    public String conversion_metric;
    public Long location;
    public String keyword;
    public String match_type;
    public String network_type;
    public String network_subtype;
    public String campaign_type;
    public String placement;
    public String creative_id;
    public String video_id;

    public AdEvent() {

    }

    /**
     * Sets only campaign_name; every other field stays null.
     */
    public AdEvent(String campaignName) {
        this.campaign_name = campaignName;
    }

    public String getCampaignName() {
        return campaign_name;
    }
}
