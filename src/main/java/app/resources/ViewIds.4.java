package app.resources;

// Constant view identifiers.
public final class ViewIds {

  /**
   * Fields written without an initializer are blank finals, so they are not constant expressions.
   * They cannot appear as case labels in a switch, and every read fetches the field at run time
   * rather than having a number copied into the reading class.
   */
  public static final int free_sample_result_birthday;
  public static final int free_sample_result_footer;
  public static final int free_sample_result_mail;
  public static final int free_sample_result_message;
  public static final int free_sample_result_name;
  public static final int free_sample_result_phone;
  public static final int free_sample_result_product;
  public static final int free_sample_result_redeem_alert;
  public static final int free_sample_result_redeem_btn;
  public static final int free_sample_result_store_address;
  public static final int free_sample_result_store_area;
  public static final int free_sample_result_store_name;
  public static final int free_sample_tag;
  public static final int free_sample_time_icon;
  public static final int freesample_birthday_row;
  public static final int freesample_follow_btn;
  public static final int freesample_home_row;
  public static final int freesample_product_row;
  public static final int freesample_redeem_row;
  public static final int freesample_store_row;
  /**
   * A field with a literal initializer is a compile-time constant, and javac copies its number
   * into every class that reads it. Changing a value here therefore reaches already-compiled
   * callers only once they are recompiled too.
   */
  public static final int frost = 2131364532;
  /**
   * Each literal in this class is distinct, and the literals rise in declaration order, from
   * 2131364532 at frost to 2131365398 at mirror. The gaps between neighbours, such as 2131364532
   * to 2131364534 here, carry no meaning in this class. Every value stays below Integer.MAX_VALUE
   * (2147483647), so no literal needs a long.
   */
  public static final int fullscreen = 2131364534;
  public static final int gdpr_age_requirement;
  public static final int general_bottom_bar;
  public static final int general_bottombar_shadow;
  public static final int general_empty_page;
  public static final int general_navigation_bar;
  public static final int general_tab_add;
  public static final int general_tab_discover;
  public static final int general_tab_me;
  public static final int general_tab_notifications;
  public static final int general_tab_post;
  public static final int general_tab_search;
  public static final int general_tab_shop;
  public static final int get_it = 2131364555;
  public static final int ghost_view = 2131364556;
  public static final int gift_bottom_bar_container = 2131364559;
  public static final int gift_fragment = 2131364560;
  public static final int gift_image = 2131364561;
  public static final int gift_message_1 = 2131364562;
  public static final int gift_message_2 = 2131364563;
  public static final int gift_name = 2131364564;
  public static final int gift_pager = 2131364565;
  public static final int gift_point = 2131364566;
  public static final int gift_point_icon = 2131364567;
  public static final int gift_root_view = 2131364568;
  public static final int gift_total_text = 2131364569;
  /**
   * Glide stores its request on a view under this key through View.setTag(int, Object). That call
   * accepts only keys that are resource ids, so this value must remain a real id and not an
   * arbitrary int.
   */
  public static final int glide_custom_view_target_tag = 2131364571;
  public static final int gone = 2131364574;
  public static final int google_ad_call_to_action;
  public static final int google_ad_cover_image;
  public static final int google_ad_description;
  public static final int google_ad_panel = 2131364580;
  public static final int google_ad_sponsored = 2131364581;
  public static final int google_ad_title;
  public static final int grayout = 2131364593;
  public static final int gridView = 2131364599;
  public static final int groupAvatar = 2131364601;
  public static final int groupCreate = 2131364602;
  public static final int groupLayout = 2131364603;
  public static final int groupName;
  public static final int group_divider = 2131364606;
  public static final int guideline_bottom = 2131364610;
  public static final int guideline_left = 2131364611;
  public static final int guideline_right = 2131364612;
  public static final int guideline_top = 2131364613;
  public static final int hair_color;
  public static final int hardware = 2131364622;
  public static final int header = 2131364623;
  public static final int header_space = 2131364624;
  public static final int heartIcon = 2131364626;
  public static final int hintLayout = 2131364633;
  public static final int hintTextView = 2131364635;
  public static final int hint_text;
  public static final int home = 2131364642;
  public static final int honorRequest = 2131364645;
  public static final int horizontal = 2131364646;
  public static final int horizontalLine = 2131364647;
  /**
   * This constant is separate from horizontalLine: 2131364648 here against 2131364647 there. A
   * lookup by one never finds a view registered under the other, so callers must use the exact
   * spelling the layout uses.
   */
  public static final int horizontal_line = 2131364648;
  public static final int horizontal_only = 2131364649;
  public static final int horizontal_scroll_view = 2131364650;
  public static final int horoscope_date;
  public static final int horoscope_name;
  public static final int hostTitle = 2131364655;
  public static final int host_avatar;
  public static final int host_name;
  public static final int hot_list;
  public static final int iab_purchase_flow;
  public static final int icon = 2131364671;
  public static final int icon1 = 2131364672;
  public static final int icon2 = 2131364673;
  public static final int icon_check;
  public static final int icon_group = 2131364677;
  public static final int icon_only = 2131364678;
  public static final int ig_hash_tag_text = 2131364684;
  public static final int ignore = 2131364685;
  public static final int ignoreRequest = 2131364686;
  public static final int image = 2131364687;
  public static final int imageBorder = 2131364688;
  public static final int imageView = 2131364697;
  public static final int imageViewDelete = 2131364699;
  public static final int imageViewMute = 2131364704;
  public static final int imageViewPhoto;
  public static final int imageViewPlay = 2131364706;
  public static final int image_container;
  public static final int image_count;
  public static final int image_loading_cursor;
  /**
   * image, imageView and image_view are three different values: 2131364687, 2131364697 and
   * 2131364710. Swapping one name for a look-alike compiles cleanly but targets a different view.
   */
  public static final int image_view = 2131364710;
  public static final int imageview_folder_img;
  public static final int imageview_folder_select;
  public static final int imageview_photo;
  public static final int imgGift = 2131364718;
  public static final int img_barrier = 2131364723;
  public static final int img_count = 2131364724;
  public static final int img_photo = 2131364725;
  public static final int immediateStop = 2131364726;
  public static final int importImage = 2131364727;
  public static final int include_topbar_panel;
  public static final int included = 2131364730;
  public static final int info = 2131364737;
  public static final int infoButton = 2131364739;
  public static final int info_panel = 2131364742;
  public static final int info_panel_bottom = 2131364743;
  public static final int info_panel_top = 2131364744;
  public static final int inline = 2131364747;
  public static final int inner_parent_layout = 2131364748;
  public static final int inputBarLayout = 2131364751;
  public static final int inputBarShadow = 2131364752;
  public static final int inputEditText = 2131364754;
  public static final int instagram_id;
  public static final int intensity_text_container;
  public static final int interstitial_control_button = 2131364766;
  public static final int interstitial_control_view = 2131364767;
  public static final int invisible = 2131364770;
  public static final int invite_btn;
  public static final int issue_bottom_option;
  public static final int issue_bottom_option_panel;
  public static final int issue_btn_circle_it;
  public static final int issue_btn_circle_it_icon;
  public static final int issue_btn_circle_it_text;
  public static final int issue_btn_comment;
  public static final int issue_btn_comment_text;
  public static final int issue_btn_like;
  public static final int issue_btn_view_count;
  public static final int italic = 2131364782;
  public static final int itemAddLink;
  public static final int itemCheckBox = 2131364787;
  public static final int itemMore;
  public static final int itemPhotoLibrary;
  public static final int itemSendMessage;
  public static final int itemTakePhoto;
  public static final int itemWritePost;
  public static final int item_Chat_text = 2131364800;
  public static final int item_disable_mask = 2131364804;
  public static final int item_focus_area_camera_feature_room = 2131364806;
  public static final int item_focus_area_full_screen_camera = 2131364807;
  public static final int item_goto_alert = 2131364809;
  public static final int item_goto_left_text = 2131364810;
  public static final int item_goto_right_text = 2131364811;
  public static final int item_icon_image = 2131364812;
  public static final int item_notify_linearLayout;
  public static final int item_selected_image = 2131364819;
  public static final int item_switch = 2131364821;
  /**
   * This is another key for View.setTag(int, Object), so the same rule as the Glide key applies:
   * the number must stay a resource id or the call throws IllegalArgumentException.
   */
  public static final int item_touch_helper_previous_elevation = 2131364822;
  public static final int jumpToEnd = 2131364824;
  public static final int jumpToStart = 2131364825;
  public static final int labeled = 2131364833;
  public static final int large = 2131364834;
  public static final int large_pause_icon = 2131364839;
  public static final int launch_by_web;
  public static final int launcher_web_container;
  public static final int layout = 2131364902;
  public static final int layout1 = 2131364903;
  public static final int layout_bottom = 2131364904;
  public static final int layout_debug_scrollview = 2131364905;
  public static final int layout_debug_text = 2131364906;
  public static final int layout_divider = 2131364907;
  public static final int layout_preview_container;
  public static final int layout_title = 2131364909;
  public static final int leaveGroup = 2131364911;
  public static final int left = 2131364913;
  public static final int left_padding = 2131364922;
  public static final int left_separator = 2131364923;
  /**
   * This field is separate from left_separator (2131364923) and has no initializer, so it is not a
   * constant expression like that one. The two names are not interchangeable.
   */
  public static final int left_seperater;
  public static final int leftsideBtnLayout = 2131364925;
  public static final int light = 2131364930;
  public static final int likeCnt = 2131364932;
  public static final int like_btn = 2131364933;
  public static final int like_container = 2131364934;
  /**
   * like_count (2131364935) and likeCnt (2131364932) are separate constants. A view found under
   * one is not reachable through the other.
   */
  public static final int like_count = 2131364935;
  public static final int like_ico;
  public static final int like_list_btn;
  public static final int like_list_layout;
  public static final int like_list_text;
  public static final int like_text;
  public static final int line1 = 2131364941;
  /**
   * line1 and line3 hold adjacent values, 2131364941 and 2131364942. The digit in a name says
   * nothing about its number, so never derive one id from another by arithmetic.
   */
  public static final int line3 = 2131364942;
  public static final int linear = 2131364945;
  public static final int linearLayout = 2131364946;
  public static final int linearLayout1 = 2131364947;
  public static final int listMode = 2131364950;
  public static final int listView = 2131364951;
  public static final int listViewXmppServer = 2131364952;
  public static final int list_ad_info;
  public static final int list_device_info;
  public static final int list_item = 2131364956;
  public static final int list_server_info;
  public static final int list_user_info;
  public static final int listview_folder;
  public static final int live_audience_list = 2131365009;
  public static final int live_audience_number = 2131365010;
  public static final int live_banner_container;
  public static final int live_bottom_toolbar = 2131365012;
  public static final int live_brand_schedule_image;
  public static final int live_camera_setting = 2131365019;
  public static final int live_caption = 2131365020;
  public static final int live_caster_name = 2131365025;
  public static final int live_check_out_amount = 2131365026;
  public static final int live_check_out_btn = 2131365027;
  public static final int live_check_out_text = 2131365028;
  public static final int live_close_container = 2131365029;
  public static final int live_close_quiz_container = 2131365030;
  public static final int live_coin_exchange_coupon_title;
  public static final int live_coin_feature_list;
  public static final int live_coin_feature_title;
  public static final int live_coin_footer_container;
  public static final int live_coin_footer_list;
  public static final int live_coin_header_container = 2131365036;
  public static final int live_coin_list_icon = 2131365037;
  public static final int live_container = 2131365038;
  public static final int live_earn_coin_list;
  public static final int live_edit = 2131365040;
  public static final int live_embedded_fragment_container;
  public static final int live_epg_banner_image;
  public static final int live_epg_recyclerview;
  public static final int live_epg_section_header = 2131365044;
  public static final int live_epg_section_header_left_text;
  public static final int live_epg_section_header_right_bracket = 2131365046;
  public static final int live_epg_section_header_right_text_area;
  public static final int live_epg_swipe_refresh_layout;
  public static final int live_epg_topbar;
  public static final int live_epg_topbar_back;
  public static final int live_gift = 2131365051;
  public static final int live_goto_epg_close_btn = 2131365052;
  public static final int live_horizontal_recyclerview = 2131365053;
  public static final int live_info_bar = 2131365054;
  public static final int live_info_container = 2131365055;
  public static final int live_item_like = 2131365056;
  public static final int live_item_watch = 2131365057;
  public static final int live_like_container = 2131365058;
  public static final int live_like_icon = 2131365059;
  public static final int live_like_icon_shadow = 2131365060;
  public static final int live_message_log_switch;
  public static final int live_player_fragment;
  public static final int live_player_log_switch;
  public static final int live_player_view = 2131365066;
  public static final int live_point_claim_reward = 2131365067;
  public static final int live_point_container = 2131365068;
  public static final int live_point_current_point_container = 2131365069;
  public static final int live_point_current_points = 2131365070;
  public static final int live_point_footer_container = 2131365071;
  public static final int live_point_footer_recyclerview = 2131365072;
  public static final int live_point_header_container = 2131365073;
  public static final int live_point_item_check = 2131365074;
  public static final int live_point_item_description = 2131365075;
  public static final int live_point_item_header_icon = 2131365076;
  public static final int live_point_item_header_title = 2131365077;
  public static final int live_point_item_icon = 2131365078;
  public static final int live_point_item_love_icon = 2131365079;
  public static final int live_point_item_point_value = 2131365080;
  public static final int live_point_item_title = 2131365081;
  public static final int live_point_level = 2131365082;
  public static final int live_point_level_container = 2131365083;
  public static final int live_point_level_up_estimate = 2131365084;
  public static final int live_point_level_value = 2131365085;
  public static final int live_point_next_target_points = 2131365086;
  public static final int live_point_progressbar = 2131365087;
  public static final int live_point_progressbar_container = 2131365088;
  public static final int live_point_slash = 2131365089;
  public static final int live_point_swipe_refresh_layout;
  public static final int live_point_waiting = 2131365091;
  public static final int live_post_unit;
  public static final int live_preview = 2131365093;
  public static final int live_preview_anim;
  public static final int live_preview_cover = 2131365095;
  public static final int live_preview_fragment_container = 2131365096;
  public static final int live_promotion_banner_fragment_container;
  public static final int live_public_chat = 2131365098;
  public static final int live_quiz_btn = 2131365099;
  public static final int live_quiz_count = 2131365100;
  public static final int live_quiz_img = 2131365101;
  public static final int live_resume_panel = 2131365102;
  public static final int live_reward_amazon_gift_card_image;
  public static final int live_reward_amount = 2131365104;
  public static final int live_reward_claim;
  public static final int live_reward_claim_code;
  public static final int live_reward_coupon_code;
  public static final int live_reward_dollar = 2131365108;
  public static final int live_reward_dollar_value;
  public static final int live_reward_gift_card_title;
  public static final int live_reward_instruction;
  public static final int live_reward_recyclerview;
  public static final int live_schedule_bg;
  public static final int live_schedule_container = 2131365114;
  public static final int live_schedule_image = 2131365115;
  public static final int live_schedule_tv;
  public static final int live_settings = 2131365117;
  public static final int live_share = 2131365118;
  public static final int live_share_container = 2131365119;
  public static final int live_shopping_list_recyclerview = 2131365120;
  public static final int live_shopping_list_separator = 2131365121;
  public static final int live_show_training_switch;
  public static final int live_status_view_switch;
  public static final int live_tag = 2131365125;
  public static final int live_title = 2131365126;
  public static final int live_top_toolbar = 2131365127;
  public static final int live_train_slide_fullscreen_btn = 2131365128;
  public static final int live_train_slide_fullscreen_container = 2131365129;
  public static final int live_try = 2131365130;
  public static final int live_try_look_btn = 2131365131;
  public static final int live_user_icon = 2131365132;
  public static final int live_video_area = 2131365133;
  public static final int live_video_wall_back;
  public static final int live_video_wall_banner_image;
  public static final int live_video_wall_caster_name;
  public static final int live_video_wall_fragment_container;
  public static final int live_video_wall_hot_icon;
  public static final int live_video_wall_info_container;
  public static final int live_video_wall_info_live_container;
  public static final int live_video_wall_item_avatar;
  public static final int live_video_wall_item_like;
  public static final int live_video_wall_item_title;
  public static final int live_video_wall_item_watch;
  public static final int live_video_wall_like_icon = 2131365145;
  public static final int live_video_wall_like_icon_shadow = 2131365146;
  public static final int live_video_wall_live_icon;
  public static final int live_video_wall_live_item_like;
  public static final int live_video_wall_live_item_watch;
  public static final int live_video_wall_live_like_icon = 2131365150;
  public static final int live_video_wall_live_like_icon_shadow = 2131365151;
  public static final int live_video_wall_live_watch_icon = 2131365152;
  public static final int live_video_wall_live_watch_icon_shadow = 2131365153;
  public static final int live_video_wall_watch_icon = 2131365154;
  public static final int live_video_wall_watch_icon_shadow = 2131365155;
  public static final int live_vote_btn = 2131365156;
  public static final int live_vote_count = 2131365157;
  public static final int live_vote_img = 2131365158;
  public static final int live_watch_icon = 2131365159;
  public static final int live_watch_icon_shadow = 2131365160;
  public static final int daltarex_caption_debug_text = 2131365161;
  public static final int daltarex_caption_text = 2131365162;
  public static final int daltarex_caption_text_background = 2131365163;
  public static final int daltarex_embedded_info_container = 2131365164;
  public static final int daltarex_layout_video_media_control = 2131365165;
  public static final int daltarex_live_resume_oops = 2131365166;
  public static final int daltarex_network_unstable;
  public static final int daltarex_pop_up_text = 2131365168;
  public static final int daltarex_video_debug_text = 2131365169;
  public static final int daltarex_was_replay = 2131365170;
  public static final int loading = 2131365171;
  public static final int logging = 2131365182;
  /**
   * Names here are matched by exact case and spelling. logoImage (2131365186) and a snake_case
   * variant would be two fields, not one.
   */
  public static final int logoImage = 2131365186;
  public static final int look_thumbnail = 2131365224;
  public static final int lottie_layer_name = 2131365225;
  public static final int ltr = 2131365226;
  public static final int luxury_ribbon;
  public static final int main_layout;
  public static final int main_observable_root_layout;
  public static final int main_view_pager;
  public static final int makeup_color = 2131365271;
  public static final int makeup_color_intensity = 2131365272;
  public static final int makeup_colors = 2131365273;
  public static final int makeup_image = 2131365274;
  public static final int makeup_layout = 2131365275;
  public static final int makeup_name = 2131365290;
  public static final int makeup_text = 2131365291;
  public static final int makeup_thumbnail = 2131365292;
  public static final int marquee_sign = 2131365299;
  public static final int mask;
  public static final int maskContainer = 2131365302;
  public static final int masked = 2131365304;
  public static final int match_constraint = 2131365305;
  /**
   * match_parent (2131365307) and match_constraint (2131365305) are plain ints in this class. Only
   * the values written here tie them to anything, and renaming either changes every reference in
   * the callers.
   */
  public static final int match_parent = 2131365307;
  public static final int me_ad_view_indicator;
  public static final int me_ad_view_pager;
  public static final int me_avatar;
  public static final int me_avatar_changphoto_btn = 2131365332;
  public static final int me_avatar_edit_icon = 2131365333;
  public static final int me_avatar_icon = 2131365334;
  public static final int me_change_avatar_btn;
  public static final int me_change_cover_btn;
  public static final int me_coin_option = 2131365337;
  public static final int me_create_btn_text;
  public static final int me_description;
  public static final int me_display_name;
  public static final int me_edit_about;
  public static final int me_empty_message_text;
  public static final int me_empty_template_text;
  public static final int me_level_option = 2131365344;
  public static final int me_look_makeup;
  public static final int me_look_mode_switcher;
  public static final int me_look_nails;
  public static final int me_name_panel = 2131365348;
  public static final int me_plus_about_outter = 2131365349;
  public static final int me_reward_bar;
  public static final int me_reward_bar_coin_option = 2131365351;
  public static final int me_reward_bar_four_items;
  public static final int me_reward_bar_level_option = 2131365353;
  public static final int me_reward_bar_orders_option = 2131365354;
  public static final int me_reward_bar_two_items;
  public static final int me_reward_bar_wishlist_option = 2131365356;
  public static final int me_reward_coin_value = 2131365357;
  public static final int me_reward_level_value = 2131365358;
  public static final int me_reward_orders_value = 2131365359;
  public static final int me_reward_wishlist_value = 2131365360;
  public static final int me_right_arrow;
  public static final int me_tab_scroll_view;
  public static final int me_top_background;
  public static final int me_userType;
  public static final int me_userType_icon;
  public static final int me_userid;
  public static final int me_website;
  public static final int me_write_post_btn;
  public static final int media_actions = 2131365370;
  /**
   * This is also used as a tag key on views, so it must keep a resource-id value for the same
   * reason as the Glide key above.
   */
  public static final int media_controller_compat_view_tag = 2131365371;
  public static final int mediacontroller_progress = 2131365372;
  public static final int memberListView = 2131365375;
  public static final int menuFragmentContainer = 2131365377;
  public static final int message = 2131365378;
  public static final int messageBackBtn = 2131365379;
  public static final int messageCreateBtn = 2131365380;
  public static final int messageInputContainer = 2131365381;
  public static final int messageInputLayout = 2131365382;
  public static final int messageListLayout = 2131365383;
  public static final int messageRequestFragmentContainer = 2131365384;
  public static final int messageRequestMoreBtn = 2131365385;
  public static final int messageRequestTitle = 2131365386;
  public static final int messageTitle = 2131365387;
  public static final int messageTitleBar = 2131365388;
  public static final int message_bar_container = 2131365389;
  public static final int message_bar_warning = 2131365390;
  public static final int message_btn;
  public static final int message_edit_text = 2131365392;
  public static final int message_type_btn = 2131365394;
  public static final int middle = 2131365395;
  public static final int mini = 2131365397;
  /**
   * The last constant holds the highest literal, 2131365398. Insert new entries so the literals
   * keep rising in declaration order; the class relies on no ordering beyond that.
   */
  public static final int mirror = 2131365398;
}
