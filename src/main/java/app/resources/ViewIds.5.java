package app.resources;

/**
 * Holds integer view ids, one field per name. Fields with an initializer are compile-time
 * constants, so javac copies the number into every class that reads them. After a number here
 * changes, those classes keep the old value until they are recompiled as well.
 */
public final class ViewIds {
    /**
     * Across the whole class the initialized values rise strictly in the same order as the field
     * names, from 2131365399 here to 2131366390 at search_tab_looks, and no number appears twice.
     * A changed value has to stay between its neighbours and stay unused, or the ordering breaks
     * or two names end up with the same id.
     */
    public static final int miter = 2131365399;
    public static final int more = 2131365417;
    /**
     * Fields with no initializer, like this one, are not compile-time constants. They cannot serve
     * as switch case labels or annotation values. Readers get their value at class initialization
     * instead of having it copied in at compile time, so they cannot be treated the same way as
     * the numbered fields.
     */
    public static final int more_comment_btn;
    public static final int more_info = 2131365426;
    public static final int more_like_list_btn;
    public static final int more_option;
    public static final int more_option_panel;
    public static final int motion_base = 2131365430;
    public static final int mrec_ad_view_container = 2131365431;
    public static final int mrec_control_button = 2131365432;
    public static final int mrec_control_view = 2131365433;
    public static final int mtrl_child_content_container = 2131365444;
    public static final int mtrl_internal_children_alpha_tag = 2131365445;
    public static final int multipleChoice = 2131365458;
    public static final int multiply = 2131365460;
    public static final int my_coupon_wallet_coupon_title;
    public static final int my_coupon_wallet_header_empty;
    public static final int my_coupon_wallet_header_nonempty;
    public static final int my_rating;
    public static final int my_rating_first;
    public static final int my_rating_outer;
    public static final int my_rating_title;
    public static final int name;
    public static final int nativeAdView;
    public static final int native_ad_call_to_action = 2131365474;
    public static final int native_ad_content_linear_layout = 2131365475;
    public static final int native_ad_panel = 2131365480;
    public static final int native_ad_view_container = 2131365484;
    public static final int native_advertiser_text_view = 2131365485;
    public static final int native_body_text_view = 2131365486;
    public static final int native_control_button = 2131365487;
    public static final int native_control_view = 2131365488;
    public static final int native_cta_button = 2131365491;
    public static final int native_icon_and_text_layout = 2131365492;
    public static final int native_icon_image_view = 2131365493;
    public static final int native_icon_view = 2131365494;
    public static final int native_leader_icon_and_text_layout = 2131365496;
    public static final int native_media_content_view = 2131365497;
    public static final int native_title_text_view = 2131365498;
    public static final int navigation_header_container = 2131365505;
    public static final int network_unstable_panel = 2131365510;
    public static final int never = 2131365511;
    public static final int neverCompleteToEnd = 2131365512;
    public static final int neverCompleteToStart = 2131365513;
    public static final int never_display = 2131365514;
    public static final int newIcon = 2131365516;
    public static final int newMessageText = 2131365517;
    public static final int new_poll_hint = 2131365520;
    public static final int new_quiz_hint = 2131365521;
    public static final int new_title = 2131365522;
    public static final int newsletter_switch;
    public static final int next;
    public static final int noConnectionText = 2131365527;
    public static final int noState = 2131365532;
    public static final int no_image_loading_cursor;
    public static final int no_resize = 2131365539;
    public static final int nonVideoLayout;
    public static final int non_empty_panel = 2131365542;
    public static final int none = 2131365543;
    public static final int normal = 2131365545;
    public static final int normal_layout;
    public static final int north = 2131365550;
    public static final int not_now_btn;
    public static final int notification_avatar;
    public static final int notification_background = 2131365558;
    public static final int notification_container;
    public static final int notification_main_column = 2131365560;
    public static final int notification_main_column_container = 2131365561;
    public static final int notification_message_1st_line;
    public static final int notification_message_2nd_line;
    public static final int off = 2131365567;
    public static final int on = 2131365573;
    public static final int onTouch = 2131365577;
    public static final int open_graph = 2131365604;
    public static final int open_log;
    public static final int option_list;
    public static final int options_view = 2131365612;
    public static final int outline = 2131365620;
    public static final int oval = 2131365622;
    public static final int overshoot = 2131365624;
    public static final int packed = 2131365625;
    public static final int page = 2131365626;
    public static final int pageIndexContainer = 2131365627;
    public static final int page_indicator;
    public static final int page_me = 2131365629;
    public static final int page_notification = 2131365630;
    public static final int paid_text_container = 2131365631;
    public static final int panel_container;
    public static final int parallax = 2131365663;
    public static final int parent = 2131365665;
    public static final int parentPanel = 2131365666;
    public static final int parentRelative = 2131365667;
    public static final int parent_matrix = 2131365668;
    public static final int past_streaming_item_btn_watch = 2131365670;
    public static final int past_streaming_item_channel_container = 2131365671;
    public static final int past_streaming_item_thumb_container = 2131365672;
    public static final int past_streaming_item_thumb_play_icon = 2131365673;
    public static final int past_streaming_no_upcoming_live;
    public static final int past_streaming_swipe_refresh_layout;
    public static final int past_streaming_vertical_recyclerview;
    public static final int path = 2131365677;
    public static final int pathRelative = 2131365678;
    public static final int pause = 2131365683;
    public static final int pause_icon = 2131365685;
    public static final int pendingGroupListView = 2131365687;
    public static final int percent = 2131365688;
    public static final int permissionPhoto = 2131365699;
    public static final int permission_background = 2131365701;
    /**
     * The pf_exo block runs without gaps. Its 21 names take 2131365702 through 2131365722, since
     * 2131365722 - 2131365702 + 1 = 21. The next name, photoLibraryImageView, is at 2131365737. A
     * name added inside this range has no free number unless the others move.
     */
    public static final int pf_dialog_body = 2131365702;
    public static final int pf_exo_artwork = 2131365703;
    public static final int pf_exo_buffering = 2131365704;
    public static final int pf_exo_content_frame = 2131365705;
    public static final int pf_exo_controller_placeholder = 2131365706;
    public static final int pf_exo_duration = 2131365707;
    public static final int pf_exo_error_message = 2131365708;
    public static final int pf_exo_ffwd = 2131365709;
    public static final int pf_exo_next = 2131365710;
    public static final int pf_exo_overlay = 2131365711;
    public static final int pf_exo_pause = 2131365712;
    public static final int pf_exo_play = 2131365713;
    public static final int pf_exo_position = 2131365714;
    public static final int pf_exo_prev = 2131365715;
    public static final int pf_exo_progress = 2131365716;
    public static final int pf_exo_repeat_toggle = 2131365717;
    public static final int pf_exo_rew = 2131365718;
    public static final int pf_exo_shuffle = 2131365719;
    public static final int pf_exo_shutter = 2131365720;
    public static final int pf_exo_subtitles = 2131365721;
    public static final int pf_exo_track_selection_view = 2131365722;
    public static final int photoLibraryImageView = 2131365737;
    public static final int photoLibraryTextView = 2131365738;
    public static final int photo_comment_count_outter;
    public static final int photo_div = 2131365758;
    public static final int photo_num;
    public static final int photo_recycler_view;
    public static final int photo_text_background;
    public static final int photo_view_bottom_bar;
    public static final int photo_view_close;
    public static final int photo_view_div = 2131365766;
    public static final int photo_view_pager;
    public static final int photo_view_photo;
    public static final int photo_view_text;
    public static final int photo_view_text_scroll;
    public static final int photo_view_top;
    public static final int pin = 2131365782;
    public static final int pip_camera_reference_view = 2131365783;
    public static final int playTimeText;
    public static final int playbtn = 2131365794;
    public static final int player_state_view = 2131365795;
    public static final int poll_content = 2131365796;
    public static final int poll_new_icon = 2131365797;
    public static final int pollingList = 2131365798;
    public static final int position = 2131365807;
    public static final int postArea = 2131365811;
    public static final int postCircle = 2131365812;
    /**
     * postLayout and post_layout further down are two separate fields, and only postLayout has a
     * number here (2131365813). Code that uses one name is not affected by the other, so they must
     * not be swapped when editing callers.
     */
    public static final int postLayout = 2131365813;
    public static final int post_act_btn_try_it_count_outter;
    public static final int post_action_buttons;
    public static final int post_action_buy;
    public static final int post_action_buy_img;
    public static final int post_action_buy_sold_out;
    public static final int post_action_buy_text;
    public static final int post_action_try;
    public static final int post_action_try_img;
    public static final int post_action_try_text;
    public static final int post_ago;
    public static final int post_article;
    public static final int post_article_latter;
    public static final int post_author;
    public static final int post_avatar;
    public static final int post_banner_mask;
    public static final int post_bottom_padding;
    public static final int post_box;
    public static final int post_btn;
    public static final int post_buyable;
    public static final int post_buyable_link;
    public static final int post_buyable_price;
    public static final int post_buyable_sold_out;
    public static final int post_buyable_text;
    /**
     * post_comment_bar is one of the few post_ fields that carries a number. Most of its
     * neighbours have no initializer, so a switch over post_ ids can only use the numbered ones as
     * case labels.
     */
    public static final int post_comment_bar = 2131365840;
    public static final int post_comment_btn;
    public static final int post_comment_camera;
    public static final int post_comment_count;
    public static final int post_comment_icon;
    public static final int post_comment_text;
    public static final int post_cover;
    public static final int post_cover_adjusted_panel;
    public static final int post_cover_background;
    public static final int post_description;
    public static final int post_description_divider;
    public static final int post_description_more;
    public static final int post_download_count;
    public static final int post_download_icon;
    public static final int post_engagement_divider;
    public static final int post_engagement_text;
    public static final int post_horoscope_header;
    public static final int post_horoscope_header_index;
    public static final int post_horoscope_header_title;
    public static final int post_host;
    public static final int post_how_to_header_icon;
    public static final int post_how_to_header_index;
    public static final int post_how_to_header_subtitle;
    public static final int post_how_to_view;
    public static final int post_how_to_view_gap;
    public static final int post_img;
    public static final int post_img_local;
    public static final int post_index;
    public static final int post_item;
    public static final int post_layout;
    public static final int post_like_comment_outter;
    public static final int post_like_count;
    public static final int post_like_icon;
    public static final int post_like_panel;
    public static final int post_live_icon;
    public static final int post_live_like;
    public static final int post_live_like_icon = 2131365876;
    public static final int post_live_preview;
    public static final int post_live_status;
    public static final int post_live_tag = 2131365879;
    public static final int post_live_trailer_date;
    public static final int post_live_trailer_name;
    public static final int post_live_trailer_outter;
    public static final int post_live_watch;
    public static final int post_live_watch_icon = 2131365884;
    public static final int post_more_horoscope;
    public static final int post_more_horoscope_grid = 2131365886;
    public static final int post_more_horoscope_grid_stub;
    public static final int post_more_product_review_outter = 2131365888;
    public static final int post_photo;
    public static final int post_play_icon;
    public static final int post_products_in_look_panel = 2131365891;
    public static final int post_products_in_this_look_container = 2131365892;
    public static final int post_promotion;
    public static final int post_related_posts;
    public static final int post_remind_me_outter;
    public static final int post_repost_count;
    public static final int post_repost_icon;
    public static final int post_review_rating_container = 2131365898;
    public static final int post_review_rating_text = 2131365899;
    public static final int post_review_rating_view = 2131365900;
    public static final int post_separator_text = 2131365901;
    public static final int post_smart_tags;
    public static final int post_smart_tags_container;
    public static final int post_source_list_view;
    public static final int post_source_posts;
    public static final int post_steps;
    public static final int post_stitle_1;
    public static final int post_stitle_2;
    public static final int post_stitle_3;
    public static final int post_tag;
    public static final int post_tags_area;
    public static final int post_tags_menu;
    public static final int post_time_ago;
    public static final int post_time_icon = 2131365914;
    public static final int post_title;
    public static final int post_top_panel;
    public static final int post_trailer_info_outter;
    public static final int post_try_it;
    public static final int post_try_it_action;
    public static final int post_try_it_button;
    public static final int post_try_it_count_outter;
    public static final int post_try_it_outter;
    public static final int post_type_view_holder;
    public static final int post_unit_container;
    public static final int post_used_in_this_look = 2131365925;
    public static final int post_video_preview_play_icon;
    public static final int post_view;
    public static final int post_view_pager;
    public static final int post_webview = 2131365929;
    public static final int post_webview_placeholder;
    public static final int prev = 2131365956;
    public static final int preview = 2131365957;
    public static final int preview_frame = 2131365966;
    public static final int preview_image;
    public static final int preview_image_mask;
    public static final int privacy_policy_btn = 2131365975;
    public static final int privacy_term_title = 2131365976;
    public static final int product_avatar_one = 2131365993;
    public static final int product_avatar_three = 2131365994;
    public static final int product_avatar_two = 2131365995;
    public static final int product_brand;
    public static final int product_btn_consultation;
    public static final int product_btn_locate_store;
    public static final int product_btn_more_info;
    public static final int product_btn_purchase;
    public static final int product_btn_review;
    public static final int product_btn_review_count;
    public static final int product_btn_try_it;
    public static final int product_btn_try_it_count;
    public static final int product_color = 2131366008;
    public static final int product_color_panel = 2131366009;
    public static final int product_desc;
    public static final int product_desc_expend;
    public static final int product_description;
    public static final int product_full_review_btn;
    public static final int product_full_review_panel;
    public static final int product_header_brand = 2131366017;
    public static final int product_header_sort = 2131366018;
    public static final int product_icon = 2131366019;
    public static final int product_image;
    public static final int product_info;
    public static final int product_info_bar;
    public static final int product_info_btn;
    public static final int product_info_container = 2131366025;
    public static final int product_list_panel = 2131366030;
    public static final int product_name;
    public static final int product_other_review_right_panel = 2131366040;
    public static final int product_price = 2131366041;
    public static final int product_promotion_bottom_bar_container = 2131366042;
    public static final int product_promotion_bottom_bar_root;
    public static final int product_promotion_cabinet;
    public static final int product_promotion_cabinet_container = 2131366045;
    public static final int product_promotion_close = 2131366046;
    public static final int product_promotion_container = 2131366047;
    public static final int product_promotion_recyclerview = 2131366048;
    public static final int product_promotion_shop_now = 2131366049;
    public static final int product_promotion_try_it = 2131366050;
    public static final int product_promotion_view_flipper = 2131366051;
    public static final int product_rating;
    public static final int product_rating_only_panel;
    public static final int product_review_banner;
    public static final int product_review_info = 2131366056;
    public static final int product_review_sku_item_name;
    public static final int product_review_sku_name;
    public static final int product_thumb;
    public static final int product_thumbnail = 2131366065;
    public static final int product_title;
    public static final int product_try_it_outter;
    public static final int product_type_name;
    public static final int product_type_outter;
    public static final int profile_about = 2131366072;
    public static final int profile_about_region = 2131366073;
    public static final int profile_avatar;
    public static final int profile_banner_inside;
    public static final int profile_detail_region;
    public static final int profile_developer;
    public static final int profile_developer_region;
    public static final int profile_general_region;
    public static final int profile_general_title = 2131366080;
    public static final int profile_username_item;
    public static final int program_guide_item_channel_container = 2131366083;
    public static final int program_guide_item_live_icon;
    public static final int program_guide_item_remind_me;
    public static final int program_guide_item_remind_me_check;
    public static final int program_guide_item_remind_me_text;
    public static final int program_guide_item_schedule = 2131366088;
    public static final int program_guide_item_thumb_play_icon = 2131366089;
    public static final int program_guide_vertical_separate;
    public static final int program_schedule;
    public static final int program_title;
    /**
     * progressBar, progress_bar, progress_horizontal and progressbarHorizontal are four distinct
     * names. Only progress_horizontal (2131366102) and progressbarHorizontal (2131366103) carry
     * numbers, and they differ by 1. A reference to one never reaches another.
     */
    public static final int progressBar;
    public static final int progress_bar;
    public static final int progress_circular = 2131366101;
    public static final int progress_horizontal = 2131366102;
    public static final int progressbarHorizontal = 2131366103;
    public static final int promote_coin_icon_image;
    public static final int promote_coin_icon_value;
    public static final int promote_description;
    public static final int promote_icon;
    public static final int promote_title;
    public static final int promotion_code_container = 2131366114;
    public static final int promotion_switch;
    public static final int publisherArea = 2131366118;
    public static final int publisherText = 2131366119;
    public static final int radio = 2131366140;
    public static final int radio_button = 2131366142;
    public static final int radio_group = 2131366143;
    public static final int rating_icon;
    public static final int realtabcontent = 2131366157;
    public static final int recom_avatar1;
    public static final int recom_avatar2;
    public static final int recom_avatar3;
    public static final int rectangle = 2131366174;
    public static final int rectangles = 2131366175;
    public static final int redownloadLayout = 2131366179;
    public static final int register_accept_btn;
    public static final int register_birthday;
    public static final int register_confirm_password;
    public static final int register_continue_btn;
    public static final int register_current_password;
    public static final int register_description_text;
    public static final int register_dialog = 2131366190;
    public static final int register_email_id;
    public static final int register_facebook;
    public static final int register_forgetpassword_description = 2131366193;
    public static final int register_id;
    public static final int register_info_panel;
    public static final int register_link_forget_password;
    public static final int register_link_new_account;
    public static final int register_link_sign_in;
    public static final int register_new_password;
    public static final int register_now_btn;
    public static final int register_password;
    public static final int register_verified_description = 2131366203;
    public static final int register_wrong_info;
    public static final int reject_btn = 2131366205;
    public static final int relativeLayout = 2131366206;
    public static final int remind_me_ok_icon;
    public static final int repeat = 2131366224;
    /**
     * The replay and reply fields from here through replyText form one unbroken run of numbers,
     * 2131366225 through 2131366241. That is 17 names for 17 values, so there is no spare number
     * inside the run.
     */
    public static final int replay_container = 2131366225;
    public static final int replay_info_container = 2131366226;
    public static final int replay_info_item_like = 2131366227;
    public static final int replay_info_item_watch = 2131366228;
    public static final int replay_info_like_icon = 2131366229;
    public static final int replay_info_like_icon_shadow = 2131366230;
    public static final int replay_info_watch_icon = 2131366231;
    public static final int replay_info_watch_icon_shadow = 2131366232;
    public static final int replay_train_slide_fullscreen_btn = 2131366233;
    public static final int replay_train_slide_fullscreen_container = 2131366234;
    public static final int replay_view_icon = 2131366235;
    public static final int replyAvatar = 2131366236;
    public static final int replyAvatarMask = 2131366237;
    public static final int replyClose = 2131366238;
    public static final int replyMessage = 2131366239;
    public static final int replyPostThumb = 2131366240;
    public static final int replyText = 2131366241;
    public static final int reply_auther;
    public static final int reply_avatar;
    public static final int reply_count;
    public static final int replylayout = 2131366245;
    public static final int report_name;
    public static final int report_reason_selector;
    public static final int report_reason_text;
    public static final int report_title = 2131366251;
    public static final int reshapeMultiIntensity;
    public static final int reshapeText;
    public static final int restart = 2131366261;
    public static final int reverse = 2131366275;
    public static final int reverseSawtooth = 2131366276;
    public static final int reviewers_icon = 2131366277;
    public static final int reviewers_number;
    public static final int reviewers_outer;
    public static final int reviewers_rating;
    public static final int rew = 2131366281;
    /**
     * These four rewarded fields take the consecutive values 2131366282 to 2131366285. right, at
     * 2131366287, follows after a gap of one.
     */
    public static final int rewarded_control_button = 2131366282;
    public static final int rewarded_control_view = 2131366283;
    public static final int rewarded_interstitial_control_button = 2131366284;
    public static final int rewarded_interstitial_control_view = 2131366285;
    public static final int right = 2131366287;
    public static final int right_icon = 2131366296;
    public static final int right_icons = 2131366297;
    public static final int right_option_barrier = 2131366298;
    public static final int right_padding = 2131366299;
    /**
     * right_separator and right_seperater are separate fields and are kept as spelled. Only
     * right_seperater has a value, 2131366301. Respelling or merging either one changes what every
     * caller of that name refers to.
     */
    public static final int right_separator;
    /**
     * Its value sits two above right_padding (2131366299) and one below right_side (2131366302).
     * This keeps the ascending order while right_separator lies between them in name order.
     */
    public static final int right_seperater = 2131366301;
    public static final int right_side = 2131366302;
    public static final int root;
    public static final int round = 2131366323;
    public static final int rowHeight = 2131366325;
    public static final int rtl = 2131366327;
    public static final int save_non_transition_alpha = 2131366338;
    public static final int savedHintTextView = 2131366340;
    public static final int savingHintTextView = 2131366349;
    public static final int sawtooth = 2131366350;
    public static final int scheduleSendMask = 2131366354;
    public static final int screen = 2131366361;
    public static final int scrollIndicatorDown = 2131366364;
    public static final int scrollIndicatorUp = 2131366365;
    public static final int scrollView = 2131366368;
    public static final int scroll_to_bottom = 2131366369;
    public static final int scrollable = 2131366370;
    public static final int scroller;
    public static final int searchPeopleLayout = 2131366374;
    public static final int search_badge = 2131366375;
    public static final int search_bar = 2131366376;
    public static final int search_bar_container = 2131366377;
    public static final int search_button = 2131366378;
    public static final int search_category_img;
    public static final int search_close_btn = 2131366380;
    public static final int search_edit_frame = 2131366381;
    public static final int search_go_btn = 2131366382;
    public static final int search_icon = 2131366383;
    public static final int search_mag_icon = 2131366384;
    public static final int search_plate = 2131366385;
    public static final int search_src_text = 2131366386;
    public static final int search_suggestion_list;
    public static final int search_tab_circles;
    public static final int search_tab_indicator;
    public static final int search_tab_looks = 2131366390;
}
