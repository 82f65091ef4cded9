package app.resources;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * Layout ids under the names the code reads them by; each is R.layout's.
 */
public final class LayoutRes2 {
    public static final int bc_view_item_coin_group = R.layout.bc_view_item_coin_group;
    public static final int bc_view_item_coupon_exchange = R.layout.bc_view_item_coupon_exchange;
    public static final int bc_fragment_pf_discover = R.layout.bc_fragment_pf_discover;
    public static final int bc_view_header_discover_tab = R.layout.bc_view_header_discover_tab;
    public static final int bc_item_daily_horscope_launcher = R.layout.bc_item_daily_horscope_launcher;
    public static final int bc_item_daily_horscope = R.layout.bc_item_daily_horscope;
    public static final int bc_item_daily_horoscope_unlock_post = R.layout.bc_item_daily_horoscope_unlock_post;
    public static final int bc_fragment_daily_horoscope = R.layout.bc_fragment_daily_horoscope;
    public static final int bc_fragment_pf_notifications = R.layout.bc_fragment_pf_notifications;
    public static final int bc_view_header_notification = R.layout.bc_view_header_notification;
    public static final int following_tab_follow_suggestion = R.layout.following_tab_follow_suggestion;
    public static final int bc_view_item_notification_list = R.layout.bc_view_item_notification_list;
    public static final int u_fragment_chat_list = R.layout.u_fragment_chat_list;
    public static final int u_view_item_pending_chat_list = R.layout.u_view_item_pending_chat_list;
    public static final int u_view_item_chat_list = R.layout.u_view_item_chat_list;
    public static final int bc_view_header_look_salon = R.layout.bc_view_header_look_salon;
    public static final int bc_view_item_publications = R.layout.bc_view_item_publications;
    public static final int bc_view_header_userlist = R.layout.bc_view_header_userlist;
    public static final int bc_fragment_pf_shop = R.layout.bc_fragment_pf_shop;
    public static final int bc_view_header_discover = R.layout.bc_view_header_discover;
    public static final int fragment_coupon_exchange = R.layout.fragment_coupon_exchange;
    public static final int bc_view_header_coupon_exchange = R.layout.bc_view_header_coupon_exchange;
    public static final int bc_view_footer_coupon_exchange = R.layout.bc_view_footer_coupon_exchange;
    public static final int bc_activity_connection_history = R.layout.bc_activity_connection_history;
    public static final int bc_view_item_connection = R.layout.bc_view_item_connection;
    public static final int bc_unit_post = R.layout.bc_unit_post;
    public static final int bc_view_item_horoscope = R.layout.bc_view_item_horoscope;
    public static final int bc_view_item_following_post = R.layout.bc_view_item_following_post;
    public static final int bc_fragment_pf_horoscope = R.layout.bc_fragment_pf_horoscope;
    public static final int bc_view_header_horoscope = R.layout.bc_view_header_horoscope;
    public static final int bc_activity_edit_feedback = R.layout.bc_activity_edit_feedback;
    public static final int daltarex_unit_coin_footer = R.layout.daltarex_unit_coin_footer;
    public static final int live_view_item_coin = R.layout.live_view_item_coin;
    public static final int bc_system_info_item = R.layout.bc_system_info_item;
    public static final int bc_activity_system_info = R.layout.bc_activity_system_info;
    public static final int fragment_live_coin_balance = R.layout.fragment_live_coin_balance;
    public static final int bc_view_header_coin_balance = R.layout.bc_view_header_coin_balance;
    public static final int daltarex_unit_coin_promote = R.layout.daltarex_unit_coin_promote;
    public static final int bc_view_item_trending_tag = R.layout.bc_view_item_trending_tag;
    public static final int bc_widget_discover_tab_srcoll_view = R.layout.bc_widget_discover_tab_srcoll_view;
    public static final int bc_fragment_flexible_recycler_view = R.layout.bc_fragment_flexible_recycler_view;
    public static final int bc_view_ad_google_item_launcher_post = R.layout.bc_view_ad_google_item_launcher_post;
    public static final int bc_view_ad_google_item_trending_post = R.layout.bc_view_ad_google_item_trending_post;
    public static final int bc_layout_unit_live_brand_schedule_card = R.layout.bc_layout_unit_live_brand_schedule_card;
    public static final int daltarex_fragment_coin_history = R.layout.daltarex_fragment_coin_history;
    public static final int bc_view_header_coin_history = R.layout.bc_view_header_coin_history;
    public static final int bc_dialog_get_point_hint_small = R.layout.bc_dialog_get_point_hint_small;
    public static final int bc_dialog_get_point_hint = R.layout.bc_dialog_get_point_hint;
    public static final int daltarex_fragment_earn_coin = R.layout.daltarex_fragment_earn_coin;
    public static final int pf_preference_long_view = R.layout.pf_preference_long_view;
    public static final int bc_info_list_activity = R.layout.bc_info_list_activity;
    public static final int u_view_item_recv_photo_msg = R.layout.u_view_item_recv_photo_msg;
    public static final int u_view_item_recv_video_msg = R.layout.u_view_item_recv_video_msg;
    public static final int u_view_item_recv_reply_text = R.layout.u_view_item_recv_reply_text;
    public static final int u_view_item_recv_reply_post = R.layout.u_view_item_recv_reply_post;
    public static final int u_view_item_recv_text_msg = R.layout.u_view_item_recv_text_msg;
    public static final int u_view_item_recv_announcement02 = R.layout.u_view_item_recv_announcement02;
    public static final int u_view_item_recv_announcement01 = R.layout.u_view_item_recv_announcement01;
    public static final int u_view_item_recv_sticker_msg = R.layout.u_view_item_recv_sticker_msg;
    public static final int u_view_item_recv_need_update_msg = R.layout.u_view_item_recv_need_update_msg;
    public static final int u_view_item_recv_anim_sticker_msg = R.layout.u_view_item_recv_anim_sticker_msg;
    public static final int u_view_item_recv_animpng_sticker_msg = R.layout.u_view_item_recv_animpng_sticker_msg;
    public static final int u_view_item_recv_bc_post = R.layout.u_view_item_recv_bc_post;
    public static final int u_view_item_send_text_msg = R.layout.u_view_item_send_text_msg;
    public static final int u_view_item_send_reply_text = R.layout.u_view_item_send_reply_text;
    public static final int u_view_item_send_reply_post = R.layout.u_view_item_send_reply_post;
    public static final int u_view_item_send_sticker_msg = R.layout.u_view_item_send_sticker_msg;
    public static final int u_view_item_send_bc_post = R.layout.u_view_item_send_bc_post;
    public static final int u_view_item_send_photo_msg = R.layout.u_view_item_send_photo_msg;
    public static final int u_view_item_send_video_msg = R.layout.u_view_item_send_video_msg;
    public static final int u_view_item_send_anim_sticker_msg = R.layout.u_view_item_send_anim_sticker_msg;
    public static final int u_view_item_send_animpng_sticker_msg = R.layout.u_view_item_send_animpng_sticker_msg;
    public static final int pf_preference_view = R.layout.pf_preference_view;
    public static final int normal_toast_layout = R.layout.normal_toast_layout;
    public static final int u_dialog_save_media = R.layout.u_dialog_save_media;
    public static final int u_simple_custom_toast = R.layout.u_simple_custom_toast;

    public static final int bc_camera_preview = R.layout.bc_camera_preview;
    public static final int bc_view_item_smart_tag = R.layout.bc_view_item_smart_tag;
    public static final int bc_dialog_limited_convert = R.layout.bc_dialog_limited_convert;
    public static final int item_folder_layout = R.layout.item_folder_layout;
    public static final int item_photo_layout = R.layout.item_photo_layout;
    public static final int item_camera_layout = R.layout.item_camera_layout;
    public static final int bc_item_country = R.layout.bc_item_country;
    public static final int bc_country_picker = R.layout.bc_country_picker;
    public static final int bc_fragment_pf_general = R.layout.bc_fragment_pf_general;
    public static final int bc_view_footer = R.layout.bc_view_footer;
    public static final int bc_view_pf_footer = R.layout.bc_view_pf_footer;
    public static final int bc_view_item_discover_list = R.layout.bc_view_item_discover_list;
    public static final int bc_view_item_post_tag = R.layout.bc_view_item_post_tag;
    public static final int bc_fragment_editor_picks = R.layout.bc_fragment_editor_picks;
    public static final int bc_item_editor_picks = R.layout.bc_item_editor_picks;
    public static final int bc_fragment_page_empty = R.layout.bc_fragment_page_empty;
    public static final int bc_fragment_page_invite_friend = R.layout.bc_fragment_page_invite_friend;
    public static final int bc_live_fragment_draggable_bottom = R.layout.bc_live_fragment_draggable_bottom;
    public static final int bc_view_item_suggestion_tag = R.layout.bc_view_item_suggestion_tag;
    public static final int daltarex_fragment_coin = R.layout.daltarex_fragment_coin;
    private LayoutRes2() {
    }
}
