package app.resources;

/**
 * Constants holding view ids, one per name. Names are sorted by case-sensitive character order,
 * with upper case before '_' and '_' before lower case, and the assigned numbers rise in that same
 * order. Fields with a literal value are compile-time constants, so javac copies the number into
 * every class that uses them and they can serve as switch case labels. Changing a number here has
 * no effect on a caller until that caller is recompiled.
 */
public final class ViewIds {
    public static final int cloud_album_detail_photo_waiting_cursor;
    public static final int cloud_album_detail_save;
    public static final int cloud_album_empty_message;
    public static final int cloud_album_empty_page;
    public static final int cloud_album_more_image;
    public static final int cloud_album_more_image_video_icon;
    public static final int cloud_album_no_image;
    public static final int cloud_album_one_image;
    public static final int cloud_album_one_image_video_icon;
    public static final int cloud_album_photo_outter;
    public static final int cloud_album_service_notification;
    public static final int cloud_album_thumb_photo;
    public static final int cloud_album_try_it_button;
    public static final int cloud_album_view;
    /**
     * The lowest value in this class, 2131363362. Every later literal is larger, up to
     * free_sample_result_address's neighbour frameLayout at 2131364469.
     */
    public static final int coin_back = 2131363362;
    public static final int coin_count;
    public static final int coin_currency;
    /**
     * Values are not consecutive: coin_back is 2131363362 but coin_currency_container is
     * 2131363365. An id therefore cannot be worked out by adding an offset to another id.
     */
    public static final int coin_currency_container = 2131363365;
    public static final int coin_fragment = 2131363366;
    public static final int coin_history_amount;
    public static final int coin_history_deal_time;
    public static final int coin_history_icon = 2131363369;
    public static final int coin_history_title;
    public static final int coin_history_valid_date;
    public static final int coin_no_transaction;
    public static final int collapse = 2131363389;
    public static final int colorChooser1;
    public static final int colorChooser2;
    public static final int colorChooser3;
    public static final int colorChooser4;
    public static final int colorChooser5;
    public static final int colorGlossMask = 2131363415;
    public static final int colorIntensity1;
    public static final int colorIntensity2;
    public static final int colorIntensity3;
    public static final int colorIntensity4;
    public static final int colorIntensity5;
    public static final int colorItemMask = 2131363428;
    public static final int colorView;
    public static final int color_items;
    public static final int color_name;
    public static final int color_palette;
    /**
     * The com_facebook_ ids run without a gap from 2131363497 to 2131363506. They still follow
     * name order, so a new name sorting inside this run would not fit the current numbering.
     */
    public static final int com_facebook_body_frame = 2131363497;
    public static final int com_facebook_button_xout = 2131363498;
    public static final int com_facebook_device_auth_instructions = 2131363499;
    public static final int com_facebook_fragment_container = 2131363500;
    public static final int com_facebook_login_fragment_progress_bar = 2131363501;
    /**
     * Name order places the "_0" entry before the "_or" entry, giving 2131363502 and 2131363503.
     */
    public static final int com_facebook_smart_instructions_0 = 2131363502;
    public static final int com_facebook_smart_instructions_or = 2131363503;
    public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131363504;
    public static final int com_facebook_tooltip_bubble_view_text_body = 2131363505;
    public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131363506;
    /**
     * This name is spelled "coment", and it sorts before commentCnt because 'e' comes before 'm'.
     * Its value, 2131363507, differs from every "comment" id.
     */
    public static final int comentFragmentContainer = 2131363507;
    public static final int commentCnt = 2131363508;
    public static final int commentImage = 2131363509;
    public static final int commentStringText = 2131363510;
    public static final int comment_auther;
    public static final int comment_avatar;
    public static final int comment_ico = 2131363513;
    public static final int comment_latest_cmt = 2131363514;
    public static final int comment_layout;
    public static final int comment_layout_outter;
    public static final int comment_picture;
    public static final int comment_picture_delete;
    public static final int comment_picture_insert;
    public static final int comment_picture_layout;
    public static final int comment_picture_line = 2131363521;
    public static final int comment_reply;
    public static final int comment_text;
    public static final int comment_time;
    public static final int common_toast_dialog;
    public static final int confirmBottomPanel;
    public static final int confirmBtn;
    public static final int confirmDesc;
    public static final int confirmation_code = 2131363539;
    public static final int connection_date;
    public static final int connection_duration;
    public static final int connection_info;
    public static final int connection_item;
    public static final int connection_leftpanel;
    public static final int connection_number;
    public static final int connection_path;
    public static final int connection_response;
    public static final int connection_time_stamp;
    public static final int connection_uri;
    public static final int constraint = 2131363550;
    public static final int container = 2131363567;
    public static final int content = 2131363569;
    public static final int contentArea = 2131363570;
    /**
     * contentLayout, contentLayout2 and contentlayout differ only in case or suffix, yet they are
     * three separate ids: 2131363571, 2131363572 and 2131363576. A lookup using the wrong spelling
     * finds a different view or none.
     */
    public static final int contentLayout = 2131363571;
    public static final int contentLayout2 = 2131363572;
    public static final int contentPanel = 2131363573;
    public static final int content_list;
    /**
     * Lower-case 'l' sorts after '_', so this id comes after content_list rather than next to
     * contentLayout.
     */
    public static final int contentlayout = 2131363576;
    public static final int contest_event_status;
    public static final int continuousVelocity = 2131363580;
    public static final int controls = 2131363581;
    public static final int controls_root = 2131363582;
    public static final int conversationTitle = 2131363583;
    public static final int coordinator = 2131363584;
    public static final int core_player_live_tag = 2131363585;
    public static final int core_player_replay_tag = 2131363586;
    public static final int cos = 2131363587;
    public static final int country_name;
    public static final int country_picker_listview;
    public static final int country_picker_search_bar;
    public static final int country_picker_search_bar_divider;
    public static final int coupon_background;
    public static final int coupon_code;
    public static final int coupon_code_copy_code = 2131363602;
    public static final int coupon_discount;
    public static final int coupon_exchange_amount;
    public static final int coupon_exchange_amount_icon = 2131363605;
    public static final int coupon_exchange_amount_off = 2131363606;
    public static final int coupon_exchange_bottom_text;
    public static final int coupon_exchange_exchange = 2131363608;
    public static final int coupon_exchange_header_banner;
    public static final int coupon_exchange_icon;
    public static final int coupon_valid_date;
    public static final int cover = 2131363612;
    public static final int coverImage;
    public static final int create_circle_btn;
    public static final int create_post_btn;
    public static final int creatorAvatar = 2131363724;
    public static final int creatorName = 2131363725;
    public static final int cross_app_bar = 2131363739;
    public static final int cross_app_bar_close = 2131363740;
    public static final int cross_app_bar_go = 2131363741;
    public static final int currentState = 2131363742;
    public static final int current_country_name;
    public static final int current_country_name_container;
    public static final int custom = 2131363746;
    public static final int customPanel = 2131363748;
    public static final int custom_toast_container = 2131363752;
    public static final int daily_horo_constellation_name;
    public static final int daily_horo_date;
    public static final int daily_horo_description;
    public static final int daily_horo_greeting;
    public static final int daily_horo_greeting_icon;
    public static final int daily_horo_greeting_text;
    public static final int daily_horo_imgs;
    public static final int daily_horo_lock_area = 2131363776;
    public static final int daily_horo_overall;
    public static final int daily_horo_see_more_btn;
    public static final int daily_horo_title;
    public static final int daily_horo_title_image;
    public static final int daily_horo_unlock_desc = 2131363781;
    public static final int daily_horo_unlock_post_area = 2131363782;
    public static final int daily_horo_unlock_post_image;
    public static final int daily_horo_unlock_post_try_it;
    public static final int daily_horo_viewpager;
    public static final int dark = 2131363786;
    public static final int dateView = 2131363789;
    public static final int debug_text_view = 2131363794;
    public static final int debug_tools;
    public static final int decelerate = 2131363796;
    public static final int decelerateAndComplete = 2131363797;
    public static final int decline = 2131363798;
    public static final int declineAll = 2131363799;
    public static final int declineAndBlock = 2131363800;
    /**
     * declineButton (2131363801) and decline_button (2131363802) are separate ids. Code must use
     * the exact name that the layout declares.
     */
    public static final int declineButton = 2131363801;
    public static final int decline_button = 2131363802;
    public static final int decor_content_parent = 2131363803;
    public static final int default_activity_button = 2131363807;
    public static final int delete_image_btn;
    public static final int deltaRelative = 2131363822;
    public static final int demo_server_btn;
    public static final int demo_server_notice;
    public static final int description;
    public static final int description1 = 2131363831;
    public static final int description2 = 2131363832;
    public static final int design_bottom_sheet = 2131363836;
    public static final int design_menu_item_action_area = 2131363837;
    public static final int design_menu_item_action_area_stub = 2131363838;
    public static final int design_menu_item_text = 2131363839;
    public static final int design_navigation_view = 2131363840;
    public static final int detailImageView = 2131363846;
    public static final int detail_container = 2131363848;
    public static final int detail_pattern_image;
    public static final int detail_product_item_container = 2131363851;
    public static final int details_brand_image;
    public static final int details_brand_name;
    public static final int details_colors;
    public static final int details_colors_border = 2131363859;
    public static final int details_colors_container;
    public static final int details_divider;
    public static final int details_effect_name;
    public static final int details_feature_name;
    public static final int details_gradient_colors;
    public static final int details_intensity;
    public static final int details_intensity_place_holder;
    public static final int details_more_info;
    public static final int details_pattern_image;
    public static final int details_pattern_image1;
    public static final int details_pattern_image2;
    public static final int details_pattern_image3;
    public static final int details_pattern_text;
    public static final int details_product_container = 2131363877;
    public static final int details_product_divider;
    public static final int details_product_long_name;
    public static final int details_products_recycler_view;
    public static final int details_purchase;
    public static final int details_reshape_recycler_view;
    public static final int details_section_title;
    public static final int details_shade_long_name;
    public static final int details_shade_long_name_top;
    public static final int details_shape_image;
    public static final int details_shape_intensity;
    public static final int developer_log;
    public static final int dialogBody = 2131363910;
    public static final int dialogContainer = 2131363914;
    public static final int dialogCustomTitle = 2131363915;
    public static final int dialogExContainer = 2131363916;
    public static final int dialog_background = 2131363924;
    public static final int dialog_button = 2131363925;
    public static final int dialog_close;
    public static final int dim_layout;
    public static final int disabled = 2131363942;
    public static final int discover_auther_panel = 2131363944;
    public static final int discover_tab_new;
    public static final int discovery_features = 2131363947;
    /**
     * displayName (2131363949) and display_name are separate entries. Either one can be used
     * without colliding with the other.
     */
    public static final int displayName = 2131363949;
    public static final int display_always = 2131363950;
    public static final int display_description;
    public static final int display_name;
    public static final int divider = 2131363958;
    public static final int divider_for_follower_list;
    public static final int divider_h = 2131363963;
    /**
     * The names done, download and downloadIcon have ids 2131363964, 2131363967 and 2131363972.
     * The gaps show that ids here are not adjacent even when the names are.
     */
    public static final int done = 2131363964;
    public static final int download = 2131363967;
    public static final int downloadIcon = 2131363972;
    public static final int downloadPackImageView = 2131363980;
    public static final int downloadPackNameView = 2131363981;
    public static final int downloadStickerProgress = 2131363982;
    public static final int download_icon_img;
    public static final int dragAnticlockwise = 2131363989;
    public static final int dragClockwise = 2131363990;
    public static final int dragDown = 2131363991;
    public static final int dragEnd = 2131363992;
    public static final int dragLeft = 2131363993;
    public static final int dragRight = 2131363994;
    public static final int dragStart = 2131363995;
    public static final int dragUp = 2131363996;
    public static final int drag_view;
    public static final int drag_view_on_top = 2131363998;
    public static final int draggable_live_view;
    public static final int draggable_panel_container;
    public static final int draggable_view = 2131364002;
    public static final int duration = 2131364012;
    public static final int easeIn = 2131364018;
    public static final int easeInOut = 2131364019;
    public static final int easeOut = 2131364020;
    public static final int east = 2131364021;
    public static final int edit = 2131364022;
    public static final int edit_about_text;
    public static final int edit_about_text_count;
    public static final int edit_about_text_title;
    public static final int edit_avatar;
    public static final int edit_birthday_text_title;
    public static final int edit_cancel = 2131364035;
    public static final int edit_comment_text;
    public static final int edit_displayname_clear_button;
    public static final int edit_displayname_outter;
    public static final int edit_displayname_text;
    public static final int edit_displayname_text_count;
    public static final int edit_displayname_title;
    public static final int edit_done = 2131364042;
    public static final int edit_feedback_back;
    public static final int edit_feedback_email;
    public static final int edit_feedback_image_btn;
    public static final int edit_feedback_image_panel;
    public static final int edit_feedback_next;
    public static final int edit_feedback_panel = 2131364048;
    public static final int edit_feedback_text;
    public static final int edit_feedback_title;
    public static final int edit_filter_clean;
    public static final int edit_filter_icon = 2131364052;
    public static final int edit_filter_text;
    public static final int edit_gender_text_title;
    public static final int edit_input_clear_button = 2131364055;
    public static final int edit_input_text = 2131364056;
    public static final int edit_query = 2131364058;
    public static final int edit_tag_area = 2131364059;
    public static final int edit_userid_clear_button;
    public static final int edit_userid_outter;
    public static final int edit_userid_text;
    public static final int edit_userid_text_hint;
    public static final int edit_userid_text_title;
    public static final int edit_website_text;
    public static final int edit_website_title;
    public static final int editlayout = 2131364081;
    public static final int editor_pick_view;
    public static final int editor_picks_image;
    public static final int editor_picks_title;
    public static final int email_btn;
    public static final int email_option;
    public static final int email_preference_subtitle = 2131364127;
    public static final int email_preference_title = 2131364128;
    public static final int email_subscriptions_description;
    public static final int email_subscriptions_list;
    public static final int email_subscriptions_title;
    public static final int email_text;
    public static final int email_title;
    public static final int emojiLayout = 2131364143;
    public static final int emojiListGridView = 2131364144;
    public static final int emojiListLayout = 2131364145;
    public static final int emoji_category_background = 2131364146;
    public static final int emoji_category_image = 2131364147;
    /**
     * The emojiconView numbers follow string order, not the numeric suffix. emojiconView0 is
     * 2131364148, emojiconView1 is 2131364149 and emojiconView10 is 2131364150. emojiconView2 is
     * 2131364160, right after emojiconView19 at 2131364159. Code that indexes these views must map
     * each index to a name. Computing 2131364148 + n gives the wrong view for every n from 2 to
     * 20.
     */
    public static final int emojiconView0 = 2131364148;
    public static final int emojiconView1 = 2131364149;
    public static final int emojiconView10 = 2131364150;
    public static final int emojiconView11 = 2131364151;
    public static final int emojiconView12 = 2131364152;
    public static final int emojiconView13 = 2131364153;
    public static final int emojiconView14 = 2131364154;
    public static final int emojiconView15 = 2131364155;
    public static final int emojiconView16 = 2131364156;
    public static final int emojiconView17 = 2131364157;
    public static final int emojiconView18 = 2131364158;
    public static final int emojiconView19 = 2131364159;
    /**
     * This is 12 above emojiconView0, even though its suffix is 2.
     */
    public static final int emojiconView2 = 2131364160;
    /**
     * This is 13 above emojiconView0, and it sorts between emojiconView2 and emojiconView3.
     */
    public static final int emojiconView20 = 2131364161;
    public static final int emojiconView3 = 2131364162;
    public static final int emojiconView4 = 2131364163;
    public static final int emojiconView5 = 2131364164;
    public static final int emojiconView6 = 2131364165;
    public static final int emojiconView7 = 2131364166;
    public static final int emojiconView8 = 2131364167;
    public static final int emojiconView9 = 2131364168;
    public static final int empty_banner_space;
    public static final int empty_layout;
    public static final int empty_layout_messages = 2131364172;
    public static final int empty_message_text;
    public static final int empty_template_action;
    public static final int empty_template_action_layout;
    public static final int enableBackupBtn;
    public static final int enableBackupHintBtn;
    public static final int end = 2131364179;
    public static final int end_padder = 2131364182;
    public static final int enter_video_wall_large_item_count;
    public static final int enter_video_wall_test_case;
    public static final int errorText = 2131364189;
    public static final int error_icon;
    public static final int error_message_panel = 2131364191;
    public static final int error_message_text;
    public static final int et_input_email;
    public static final int eventView = 2131364195;
    /**
     * The exo_ ids run without a gap from 2131364204 to 2131364252, one per name in sorted order.
     * An id picked from the middle of this range belongs to the name in that sorted position.
     */
    public static final int exo_ad_overlay = 2131364204;
    public static final int exo_artwork = 2131364205;
    public static final int exo_audio_track = 2131364206;
    public static final int exo_basic_controls = 2131364207;
    public static final int exo_bottom_bar = 2131364208;
    public static final int exo_buffering = 2131364209;
    public static final int exo_center_controls = 2131364210;
    public static final int exo_check = 2131364211;
    public static final int exo_content_frame = 2131364212;
    public static final int exo_controller = 2131364213;
    public static final int exo_controller_placeholder = 2131364214;
    public static final int exo_controls_background = 2131364215;
    public static final int exo_duration = 2131364216;
    public static final int exo_error_message = 2131364217;
    public static final int exo_extra_controls = 2131364218;
    public static final int exo_extra_controls_scroll_view = 2131364219;
    public static final int exo_ffwd = 2131364220;
    public static final int exo_ffwd_with_amount = 2131364221;
    public static final int exo_fullscreen = 2131364222;
    public static final int exo_icon = 2131364223;
    public static final int exo_main_text = 2131364224;
    public static final int exo_minimal_controls = 2131364225;
    public static final int exo_minimal_fullscreen = 2131364226;
    public static final int exo_next = 2131364227;
    public static final int exo_overflow_hide = 2131364228;
    public static final int exo_overflow_show = 2131364229;
    public static final int exo_overlay = 2131364230;
    public static final int exo_pause = 2131364231;
    public static final int exo_play = 2131364232;
    public static final int exo_play_pause = 2131364233;
    public static final int exo_playback_speed = 2131364234;
    public static final int exo_position = 2131364235;
    public static final int exo_prev = 2131364236;
    public static final int exo_progress = 2131364237;
    public static final int exo_progress_placeholder = 2131364238;
    public static final int exo_repeat_toggle = 2131364239;
    public static final int exo_rew = 2131364240;
    public static final int exo_rew_with_amount = 2131364241;
    public static final int exo_settings = 2131364242;
    public static final int exo_settings_listview = 2131364243;
    public static final int exo_shuffle = 2131364244;
    public static final int exo_shutter = 2131364245;
    public static final int exo_sub_text = 2131364246;
    public static final int exo_subtitle = 2131364247;
    public static final int exo_subtitles = 2131364248;
    public static final int exo_text = 2131364249;
    public static final int exo_time = 2131364250;
    public static final int exo_track_selection_view = 2131364251;
    public static final int exo_vr = 2131364252;
    public static final int expand_activities_button = 2131364255;
    public static final int expanded_menu = 2131364256;
    public static final int expiration = 2131364257;
    public static final int explode = 2131364258;
    public static final int faq_banner;
    public static final int faq_btn;
    public static final int fast_scroller_bar = 2131364324;
    public static final int fast_scroller_bubble = 2131364325;
    public static final int fast_scroller_handle = 2131364326;
    public static final int ffwd = 2131364347;
    /**
     * The fill and fill_* names are separate ids. fill is 2131364348 and fill_height_auto_width is
     * 2131364349, but fill_width_align_top jumps to 2131364352.
     */
    public static final int fill = 2131364348;
    public static final int fill_height_auto_width = 2131364349;
    public static final int fill_width_align_top = 2131364352;
    public static final int fill_width_and_crop = 2131364353;
    public static final int fill_width_auto_height = 2131364354;
    public static final int filled = 2131364355;
    public static final int filterSpinner;
    public static final int filtered_list;
    public static final int filtered_title;
    public static final int fit = 2131364388;
    public static final int fit_center_rotate = 2131364394;
    public static final int fixed = 2131364395;
    public static final int fixed_height = 2131364396;
    public static final int fixed_list;
    public static final int fixed_title;
    public static final int fixed_width = 2131364399;
    public static final int flip = 2131364402;
    public static final int flowLayout;
    public static final int flowLayoutContainer = 2131364406;
    public static final int folder_name;
    public static final int folder_stub;
    public static final int follow;
    /**
     * followBtn and follow_btn (2131364417) are different ids. A view declared under one name is
     * not found by looking up the other.
     */
    public static final int followBtn;
    public static final int followSubtitle;
    public static final int followTitle;
    public static final int follow_bottom_padding;
    /**
     * Uppercase 'B' sorts before '_', which is why followBtn appears above follow_bottom_padding
     * even though this entry comes later.
     */
    public static final int follow_btn = 2131364417;
    public static final int follow_cards;
    public static final int follow_count;
    public static final int follow_list_panel;
    public static final int follow_sub;
    public static final int follow_suggest_subtitle;
    public static final int follow_suggest_title;
    public static final int follow_text;
    public static final int follow_title;
    public static final int follow_top_padding;
    public static final int following_circle1;
    public static final int following_circle2;
    public static final int following_circles;
    public static final int following_circles_list = 2131364430;
    public static final int following_circles_title;
    public static final int following_circles_title_arrow = 2131364432;
    public static final int following_people;
    public static final int following_people_all = 2131364434;
    public static final int following_people_title_arrow = 2131364435;
    public static final int following_post_container;
    public static final int following_text = 2131364437;
    public static final int footer_1;
    public static final int footer_2;
    public static final int footer_3;
    public static final int footer_detail_text;
    /**
     * forever (2131364442) and fragmentContainer (2131364450) are eight apart with no names
     * between them. Distance between values says nothing about how many declared names lie
     * between.
     */
    public static final int forever = 2131364442;
    public static final int fragmentContainer = 2131364450;
    public static final int fragment_bottombar_panel;
    public static final int fragment_bottombar_shadow;
    public static final int fragment_coin_balance;
    public static final int fragment_container_view_tag = 2131364456;
    public static final int fragment_main_panel;
    /**
     * The largest literal here, 2131364469, is below Integer.MAX_VALUE (2147483647) by about
     * sixteen million. All values are positive as ints, so they can be compared and sorted as
     * plain signed ints.
     */
    public static final int fragment_topbar_panel;
    public static final int frameLayout = 2131364469;
    public static final int free_sample_avatar_image;
    public static final int free_sample_banner;
    public static final int free_sample_duration;
    public static final int free_sample_event_description;
    public static final int free_sample_image;
    public static final int free_sample_join_count;
    public static final int free_sample_quantity;
    public static final int free_sample_result_address;
} // class:ViewIds
