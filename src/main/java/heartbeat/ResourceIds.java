/*
 * Integer constants naming Android resources; HEART_BEAT_DOMAIN and HEART_BEAT_CN_DOMAIN come from
 * the generated R class, while the others are fixed literal ids.
 */
package heartbeat;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

public final class ResourceIds {
    public static final int status_bar_notification_info_overflow = 2131889603;

    public static final int pfcommon_notification_channel_name = 2131889132;

    public static final int pfcommon_showing_name_ymk = 2131889138;
    public static final int pfcommon_showing_name_ycf = 2131889133;
    public static final int pfcommon_showing_name_ycv = 2131889136;
    public static final int pfcommon_showing_name_ycn = 2131889134;
    public static final int pfcommon_showing_name_ycp = 2131889135;

    /**
     * Read by HeartBeatFetcher as the heartbeat endpoint; an empty string there makes it skip the
     * request.
     */
    public static final int HEART_BEAT_DOMAIN = R.string.heart_beat_domain;
    public static final int HEART_BEAT_CN_DOMAIN = R.string.heart_beat_cn_domain;

    public static final int FN_STORE_NAME = 2131886111;

    public static final int common_google_play_services_unknown_issue = 2131888086;

    public static final int androidx_startup = 2131886385;
}
