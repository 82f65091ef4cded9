package heartbeat;

/**
 * Android resource ids. Each value must match the id generated for the app's resources, or lookups
 * return another resource or fail.
 */
public final class ResourceIds {
    public static final int status_bar_notification_info_overflow = 2131889603;

    public static final int pfcommon_notification_channel_name = 2131889132;

    public static final int pfcommon_showing_name_ymk = 2131889138;
    public static final int pfcommon_showing_name_ycf = 2131889133;
    public static final int pfcommon_showing_name_ycv = 2131889136;
    public static final int pfcommon_showing_name_ycn = 2131889134;
    public static final int pfcommon_showing_name_ycp = 2131889135;

    /**
     * Read by HeartBeatFetcher; an empty string here turns heartbeat fetching off.
     */
    public static final int HEART_BEAT_DOMAIN = 2131886113;
    public static final int HEART_BEAT_CN_DOMAIN = 2131886112;

    public static final int FN_STORE_NAME = 2131886111;

    public static final int common_google_play_services_unknown_issue = 2131888086;

    public static final int androidx_startup = 2131886385;
}
