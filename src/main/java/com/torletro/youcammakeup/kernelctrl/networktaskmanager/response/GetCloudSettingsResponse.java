package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import com.renvivel.model.Model;

import java.util.ArrayList;

/**
 * The app's cloud settings: one result per setting id asked for, each with its payload (a JSON
 * string the app parses into the setting's own class below).
 */
public class GetCloudSettingsResponse extends Model {
    public String status;
    public ArrayList<Result> result;

    public static class Result extends Model {
        public String id;
        public String payload;
    }

    /**
     * Ads show only from this many versions after an upgrade and this many days after the first
     * launch.
     */
    public static class AdShowCondition extends Model {
        public int version;
        public int day;
    }

    public static class ObjectRemoval extends Model {
        public int daily_export = 1;
    }

    public static class PromoteSubscribeDuration extends Model {
        public int promote_subscribe_duration = 30;
    }

    /**
     * The launcher's subscription promotion: shown between start_date and end_date (epoch ms),
     * once every popup_duration days, on the first launcher_pageview launcher views.
     */
    public static class PromoteIapPopupConfig extends Model {
        public long start_date;
        public long end_date;
        public int popup_duration;
        public int launcher_pageview;
        public Translation text;
    }

    /**
     * One text in each language the app shows, def when none matches.
     */
    public static class Translation extends Model {
        public String def;
        public String enu;
        public String cht;
        public String chs;
        public String jpn;
        public String kor;
        public String deu;
        public String fra;
        public String ita;
        public String esp;
        public String ptb;
        public String rus;
        public String ara;
        public String tur;
        public String nld;
        public String tha;
        public String idn;
        public String mys;
    }
}
