package app.resources;

// View resource identifiers.
public final class ViewIds {
    public static final int search_tab_people;
    public static final int search_tab_posts;
    public static final int search_text = 2131366393;
    public static final int search_top_button;
    public static final int search_voice_btn = 2131366395;
    public static final int second_view;
    /**
     * second_view_on_top (2131366402) is an id of its own and is not derived from any other field.
     */
    public static final int second_view_on_top = 2131366402;
    public static final int see_more_btn;
    public static final int see_more_btn_text = 2131366417;
    public static final int see_translation = 2131366418;
    public static final int seekBarContainer;
    /**
     * The initialized values rise with the field names in ASCII order. Upper-case letters sort
     * before the underscore, so selectFollowersFragmentContainer (2131366435) comes before
     * select_background (2131366437). Insert a new name at its sorted spot, or the ascending run
     * breaks.
     */
    public static final int selectFollowerContainer = 2131366434;
    public static final int selectFollowersFragmentContainer = 2131366435;
    public static final int select_background = 2131366437;
    public static final int select_dialog_listview = 2131366438;
    public static final int selected = 2131366440;
    /**
     * The values leave gaps between neighbours. For example, sendBtn is 2131366449 and send_btn is
     * 2131366453. Never work out one id from another by adding or subtracting. sendBtn, send_btn
     * and send_message_btn are three separate ids that happen to have similar names. Swapping one
     * for another addresses a different view.
     */
    public static final int sendBtn = 2131366449;
    public static final int send_btn = 2131366453;
    public static final int send_message_btn = 2131366455;
    public static final int sendingProgressbar = 2131366456;
    /**
     * separater_line1, separater_line2 and separater_line3 are consecutive: 2131366458, 2131366459
     * and 2131366460. separatorLine (2131366462) and seperator (2131366463) are separate ids, not
     * part of this series, despite the similar spelling.
     */
    public static final int separater_line1 = 2131366458;
    public static final int separater_line2 = 2131366459;
    public static final int separater_line3 = 2131366460;
    public static final int separatorLine = 2131366462;
    public static final int seperator = 2131366463;
    public static final int setting = 2131366470;
    public static final int setting_btn;
    public static final int shape_intensity;
    public static final int shareItemIcon;
    public static final int shareItemName;
    public static final int shareItemRecyclerView;
    public static final int sharePhotoBtn = 2131366564;
    public static final int sharePostBtn = 2131366565;
    public static final int shareVideoBtn = 2131366583;
    public static final int share_ico = 2131366587;
    public static final int share_in_arrow = 2131366588;
    public static final int share_panel;
    public static final int share_to_background;
    /**
     * sharedValueSet and sharedValueUnset are adjacent (2131366598 and 2131366599) but separate
     * values. A test against one never matches the other.
     */
    public static final int sharedValueSet = 2131366598;
    public static final int sharedValueUnset = 2131366599;
    public static final int sharein_category_icon;
    public static final int sharein_category_item = 2131366601;
    public static final int sharein_category_selector = 2131366602;
    public static final int sharein_category_text;
    public static final int shopCartCount;
    public static final int shop_list_entry_button = 2131366621;
    public static final int shoppingCartContainer;
    public static final int shopping_cart_btn = 2131366637;
    public static final int shopping_cart_container = 2131366638;
    public static final int shopping_cart_icon = 2131366639;
    public static final int shopping_description = 2131366641;
    public static final int shopping_featured_text = 2131366642;
    public static final int shopping_price = 2131366643;
    public static final int shopping_price_container = 2131366644;
    public static final int shopping_price_strikethrough = 2131366645;
    public static final int shopping_thumb = 2131366648;
    public static final int shopping_thumb_container = 2131366649;
    public static final int shopping_title = 2131366650;
    public static final int shopping_try_look = 2131366651;
    public static final int shortcut = 2131366652;
    public static final int showMediaBottomPanel = 2131366656;
    public static final int showMediaTopPanel = 2131366657;
    public static final int show_mrec_button = 2131366663;
    public static final int show_native_button = 2131366664;
    public static final int shutter = 2131366666;
    public static final int sin = 2131366676;
    public static final int singleChoice = 2131366677;
    public static final int skin_care = 2131366715;
    public static final int skipped = 2131366736;
    public static final int skuPanelContainer = 2131366743;
    public static final int skuThumbnail = 2131366748;
    public static final int sku_brand;
    public static final int sku_item_thumb;
    public static final int sku_name;
    public static final int sku_thumb;
    public static final int slide = 2131366768;
    public static final int slide_leave_msg = 2131366769;
    public static final int small = 2131366772;
    public static final int small_view_play_icon = 2131366774;
    public static final int snackbar_action = 2131366788;
    public static final int snackbar_text = 2131366789;
    public static final int social_intro_link;
    public static final int social_name;
    public static final int software = 2131366795;
    public static final int sortSpinner;
    public static final int south = 2131366799;
    public static final int spacer = 2131366800;
    public static final int spacingHeight = 2131366801;
    public static final int spacingWidthUniform = 2131366802;
    public static final int special_effects_controller_view_tag = 2131366803;
    public static final int spherical_gl_surface_view = 2131366804;
    public static final int spinner;
    /**
     * spinner_speeds is 2131366806. That is an exact value, not an offset from another field, and
     * it is distinct from every other initialized constant.
     */
    public static final int spinner_speeds = 2131366806;
    public static final int spline = 2131366808;
    public static final int split_action_bar = 2131366809;
    public static final int spread = 2131366818;
    public static final int spread_inside = 2131366819;
    public static final int spring = 2131366820;
    public static final int square = 2131366821;
    public static final int square_by_height = 2131366822;
    public static final int square_by_width = 2131366823;
    /**
     * src_atop, src_in and src_over run consecutively from 2131366824 to 2131366826. Each is a
     * separate id even though the names share a prefix.
     */
    public static final int src_atop = 2131366824;
    public static final int src_in = 2131366825;
    public static final int src_over = 2131366826;
    public static final int standard = 2131366827;
    public static final int starDescText;
    public static final int starDisplayPanel;
    public static final int start = 2131366831;
    public static final int startHorizontal = 2131366835;
    public static final int startVertical = 2131366837;
    public static final int state_text;
    public static final int staticLayout = 2131366846;
    public static final int staticPostLayout = 2131366847;
    public static final int staticSticker = 2131366848;
    public static final int static_live = 2131366849;
    public static final int static_text_touch;
    public static final int statusLayout = 2131366853;
    public static final int status_bar_latest_event_content = 2131366856;
    public static final int status_panel;
    public static final int status_textview = 2131366859;
    public static final int status_view;
    public static final int step1;
    public static final int step2;
    public static final int stickerBtn = 2131366863;
    public static final int stickerFragmentContainer = 2131366864;
    public static final int stickerInnerMask = 2131366865;
    public static final int stickerListGridView = 2131366866;
    public static final int stickerShopImageButton = 2131366869;
    public static final int stickerShopLayout = 2131366870;
    public static final int stickerShopList = 2131366871;
    /**
     * stickerView0 through stickerView7 run without a gap, from 2131366872 to 2131366879. So
     * stickerView0 + 5 equals stickerView5 (2131366877). Code that picks an entry by adding an
     * index to stickerView0 depends on this run staying unbroken and on the index staying within 0
     * to 7. An index of 8 gives 2131366880, which is sticker_category_background, not another
     * sticker view.
     */
    public static final int stickerView0 = 2131366872;
    public static final int stickerView1 = 2131366873;
    public static final int stickerView2 = 2131366874;
    public static final int stickerView3 = 2131366875;
    public static final int stickerView4 = 2131366876;
    public static final int stickerView5 = 2131366877;
    public static final int stickerView6 = 2131366878;
    public static final int stickerView7 = 2131366879;
    public static final int sticker_category_background = 2131366880;
    public static final int sticker_category_image = 2131366881;
    public static final int stop = 2131366891;
    public static final int storelink_btn;
    public static final int stretch = 2131366893;
    public static final int strokeText;
    public static final int submenuarrow = 2131366902;
    public static final int submission_description;
    public static final int submission_gallery;
    public static final int submit_area = 2131366906;
    public static final int subscribe_btn;
    public static final int subtitle;
    public static final int suggestionTagsGridView;
    public static final int suggestion_header;
    public static final int suggestion_header_clean = 2131366913;
    public static final int suggestion_header_clean_icon;
    public static final int suggestion_header_clear_text;
    public static final int suggestion_header_progress;
    public static final int suggestion_header_text;
    public static final int suggestion_layout;
    public static final int suggestion_list;
    public static final int suggestion_text;
    public static final int suggestion_title_text;
    public static final int surface_view = 2131366923;
    public static final int swipeRefreshLayout;
    public static final int swipe_container = 2131366926;
    public static final int symbolleft = 2131366936;
    public static final int symbolright = 2131366937;
    public static final int system_info;
    public static final int tabMode = 2131366942;
    public static final int tab_bar;
    public static final int tab_button = 2131366948;
    public static final int tab_container;
    public static final int tab_layout;
    public static final int tab_selector;
    public static final int tab_status_fieldname;
    public static final int tab_status_new;
    public static final int tab_status_number;
    public static final int tabcontent = 2131366956;
    public static final int tabhost = 2131366957;
    public static final int tabs = 2131366958;
    public static final int tabsNewIcon = 2131366959;
    public static final int tagEditBox;
    /**
     * The tag_accessibility_* constants are consecutive, from 2131366961 to 2131366964. Like every
     * entry, each is a plain int that a caller passes where an id is expected. The prefix in the
     * name adds no grouping that the code enforces.
     */
    public static final int tag_accessibility_actions = 2131366961;
    public static final int tag_accessibility_clickable_spans = 2131366962;
    public static final int tag_accessibility_heading = 2131366963;
    public static final int tag_accessibility_pane_title = 2131366964;
    public static final int tag_campaign_group_name;
    public static final int tag_campaign_id;
    public static final int tag_icon = 2131366967;
    public static final int tag_imageID = 2131366968;
    public static final int tag_live_video_info;
    public static final int tag_mediaID = 2131366970;
    public static final int tag_on_apply_window_listener = 2131366971;
    public static final int tag_on_receive_content_listener = 2131366972;
    public static final int tag_on_receive_content_mime_types = 2131366973;
    public static final int tag_photo_panel = 2131366974;
    public static final int tag_points_by_author;
    public static final int tag_points_by_author_layout;
    public static final int tag_points_container;
    public static final int tag_points_layout = 2131366978;
    public static final int tag_points_live_replay_video_not_available;
    public static final int tag_points_photo;
    public static final int tag_screen_reader_focusable = 2131366981;
    public static final int tag_state_description = 2131366982;
    public static final int tag_transition_group = 2131366983;
    public static final int tag_unhandled_key_event_manager = 2131366984;
    public static final int tag_unhandled_key_listeners = 2131366985;
    public static final int tag_videoID = 2131366986;
    public static final int tag_window_insets_animation_callback = 2131366987;
    public static final int takePhotoImageView = 2131366994;
    public static final int takePhotoTextView = 2131366996;
    public static final int template_empty_page;
    public static final int terms_of_use_btn = 2131367007;
    public static final int test_fullscreen;
    public static final int testing_function;
    public static final int text = 2131367020;
    public static final int text2 = 2131367022;
    public static final int textIcon = 2131367026;
    public static final int textSpacerNoButtons = 2131367029;
    public static final int textSpacerNoTitle = 2131367030;
    public static final int textView1 = 2131367034;
    public static final int text_burst_send = 2131367046;
    public static final int text_controls = 2131367047;
    public static final int text_count_down = 2131367048;
    public static final int textinput_counter = 2131367054;
    public static final int textinput_error = 2131367055;
    public static final int textinput_helper_text = 2131367056;
    public static final int textureImageView;
    public static final int texture_view = 2131367064;
    public static final int textview_folder_name;
    public static final int textview_photo_num;
    public static final int thick_intensity;
    public static final int thumbnail = 2131367077;
    public static final int thumbnail_panel = 2131367078;
    public static final int time = 2131367080;
    public static final int time_current = 2131367084;
    public static final int title;
    public static final int titleDividerNoCustom = 2131367110;
    public static final int titleVerifyBtn;
    public static final int titleVerifyEmail;
    public static final int title_template = 2131367119;
    public static final int toDetail = 2131367120;
    public static final int to_top_btn = 2131367121;
    public static final int toastText = 2131367123;
    public static final int toast_text;
    public static final int token_complete = 2131367126;
    public static final int top = 2131367139;
    public static final int topPanel = 2131367146;
    public static final int top_bar_background;
    public static final int top_bar_btn_add_post;
    public static final int top_bar_btn_back;
    public static final int top_bar_btn_close = 2131367166;
    public static final int top_bar_edit_panel;
    public static final int top_bar_left_panel;
    public static final int top_bar_right_icon;
    public static final int top_bar_right_icon_sub;
    public static final int top_bar_right_panel;
    public static final int top_bar_right_share_in_icon;
    public static final int top_bar_right_text;
    public static final int top_bar_right_text_btn;
    public static final int top_bar_right_text_desc;
    public static final int top_bar_title;
    public static final int top_bar_title_edit;
    public static final int top_bar_title_edit_clean;
    public static final int top_bar_title_edit_icon;
    public static final int top_bar_title_edit_left_padding;
    public static final int top_bar_title_layout;
    public static final int totalTimeText;
    public static final int touch_outside = 2131367190;
    public static final int trainingSlide = 2131367192;
    public static final int transition_current_scene = 2131367196;
    public static final int transition_layout_save = 2131367197;
    public static final int transition_position = 2131367198;
    public static final int transition_scene_layoutid_cache = 2131367199;
    public static final int transition_transform = 2131367200;
    public static final int trending_tag_text;
    public static final int triangle = 2131367203;
    public static final int tried_count;
    public static final int try_it_button_icon;
    public static final int try_it_button_text;
    public static final int try_it_icon;
    public static final int try_look_new_notice = 2131367227;
    public static final int ttl = 2131367231;
    public static final int tv_gdpr_notice;
    public static final int twoColorView = 2131367244;
    public static final int txt_name = 2131367247;
    public static final int txt_title = 2131367248;
    public static final int txt_token = 2131367249;
    public static final int u_chat_list_fragment = 2131367251;
    public static final int u_delete_btn = 2131367252;
    public static final int u_linearlayout_create_group = 2131367253;
    public static final int unchecked = 2131367256;
    public static final int uniform = 2131367259;
    public static final int unit_flying_heart = 2131367261;
    public static final int unknown = 2131367265;
    public static final int unlabeled = 2131367266;
    public static final int up = 2131367271;
    public static final int update_text = 2131367272;
    public static final int updown_shadow_panel;
    public static final int userItem;
    public static final int user_image = 2131367290;
    public static final int user_info = 2131367291;
    public static final int user_message = 2131367292;
    public static final int user_name = 2131367293;
    public static final int user_profile_address;
    public static final int user_profile_beauty_birthday;
    public static final int user_profile_birthday_outter;
    public static final int user_profile_eyecolor_black;
    public static final int user_profile_eyecolor_blue;
    public static final int user_profile_eyecolor_darkbrown;
    public static final int user_profile_eyecolor_gray;
    public static final int user_profile_eyecolor_green;
    public static final int user_profile_eyecolor_hazel;
    public static final int user_profile_gender_outter;
    public static final int user_profile_haircolor_black;
    public static final int user_profile_haircolor_black_ico;
    public static final int user_profile_haircolor_blonde;
    public static final int user_profile_haircolor_blonde_ico;
    public static final int user_profile_haircolor_brown;
    public static final int user_profile_haircolor_brown_ico;
    public static final int user_profile_haircolor_darkbrown;
    public static final int user_profile_haircolor_darkbrown_ico;
    public static final int user_profile_haircolor_gray;
    public static final int user_profile_haircolor_gray_ico;
    public static final int user_profile_haircolor_red;
    public static final int user_profile_haircolor_red_ico;
    public static final int user_profile_hairtexture_coarse;
    public static final int user_profile_hairtexture_fine;
    public static final int user_profile_hairtexture_medium;
    public static final int user_profile_hairtexture_thick;
    public static final int user_profile_hairtype_coils;
    public static final int user_profile_hairtype_curly;
    public static final int user_profile_hairtype_straight;
    public static final int user_profile_hairtype_wavy;
    public static final int user_profile_hint = 2131367324;
    public static final int user_profile_lashlength_long;
    public static final int user_profile_lashlength_medium;
    public static final int user_profile_lashlength_short;
    public static final int user_profile_name;
    public static final int user_profile_phone;
    public static final int user_profile_private_info;
    public static final int user_profile_private_info_ex;
    public static final int user_profile_receiveEmail;
    public static final int user_profile_scroll_view;
    public static final int user_profile_send_btn;
    public static final int user_profile_sex_female;
    public static final int user_profile_sex_male;
    public static final int user_profile_sex_unspecified;
    public static final int user_profile_skin_combo;
    public static final int user_profile_skin_dry;
    public static final int user_profile_skin_normal;
    public static final int user_profile_skin_oily;
    public static final int user_profile_skinsensitivity_no;
    public static final int user_profile_skinsensitivity_yes;
    public static final int user_profile_skintone_dark;
    public static final int user_profile_skintone_dark_ico;
    public static final int user_profile_skintone_deep;
    public static final int user_profile_skintone_deep_ico;
    public static final int user_profile_skintone_fair;
    public static final int user_profile_skintone_fair_ico;
    public static final int user_profile_skintone_light;
    public static final int user_profile_skintone_light_ico;
    public static final int user_profile_skintone_med;
    public static final int user_profile_skintone_med_ico;
    public static final int user_profile_title_text;
    public static final int user_review_panel;
    public static final int vertical = 2131367357;
    public static final int vertical_only = 2131367363;
    public static final int videoContentContainer;
    public static final int videoControlView;
    public static final int videoLayout;
    public static final int videoPauseButton = 2131367383;
    public static final int videoPlayButton = 2131367386;
    public static final int videoPlayContainer;
    public static final int videoPlayRoot;
    public static final int videoPlaybackBottomPanel = 2131367390;
    public static final int videoPlaybackTopPanel = 2131367392;
    public static final int videoPlayerFragment;
    public static final int videoPlayerFragmentContainer = 2131367395;
    public static final int videoSeeker;
    public static final int videoView = 2131367413;
    public static final int video_area = 2131367415;
    public static final int video_area_scroll = 2131367416;
    public static final int video_cancel_button = 2131367417;
    public static final int video_controls = 2131367421;
    public static final int video_decoder_gl_surface_view = 2131367422;
    public static final int video_delete_button = 2131367423;
    public static final int video_download_icon;
    public static final int video_duration = 2131367425;
    public static final int video_frame;
    public static final int video_play_icon;
    public static final int video_player = 2131367428;
    public static final int video_save_button = 2131367429;
    public static final int video_send_button = 2131367430;
    public static final int view = 2131367431;
    public static final int view1 = 2131367432;
    public static final int viewPagerLayout = 2131367433;
    public static final int viewSwitcher = 2131367434;
    public static final int view_holder = 2131367435;
    public static final int view_offset_helper = 2131367436;
    public static final int view_pager;
    public static final int view_score_hint = 2131367438;
    public static final int view_transition = 2131367440;
    /**
     * The four view_tree_* constants run from 2131367441 to 2131367444. Each is unique within this
     * class, so using one as a lookup key never overlaps another.
     */
    public static final int view_tree_lifecycle_owner = 2131367441;
    public static final int view_tree_on_back_pressed_dispatcher_owner = 2131367442;
    public static final int view_tree_saved_state_registry_owner = 2131367443;
    public static final int view_tree_view_model_store_owner = 2131367444;
    public static final int viewer_count = 2131367446;
    public static final int viewpager = 2131367447;
    /**
     * The virtual_* ids with values form an unbroken run from 2131367452 (virtual_header_top_bar)
     * to 2131367460 (virtual_me_name_panel), following the name order.
     */
    public static final int virtual_header_top_bar = 2131367452;
    public static final int virtual_invite_btn = 2131367453;
    public static final int virtual_me_avatar = 2131367454;
    public static final int virtual_me_avatar_panel = 2131367455;
    public static final int virtual_me_banner_inside = 2131367456;
    public static final int virtual_me_change_avatar_btn = 2131367457;
    public static final int virtual_me_display_name = 2131367458;
    public static final int virtual_me_edit_about = 2131367459;
    public static final int virtual_me_name_panel = 2131367460;
    public static final int virtual_me_top_background;
    public static final int virtual_me_userid;
    public static final int virtual_setting_btn;
    public static final int virtual_top_bar_left_btn;
    public static final int visible = 2131367465;
    public static final int visible_removing_fragment_view_tag = 2131367466;
    public static final int voiceRecordFragmentContainer = 2131367467;
    public static final int vote_text = 2131367469;
    public static final int waitingCircle = 2131367471;
    public static final int waitingCursor = 2131367472;
    public static final int waiting_cursor;
    public static final int waiting_cursor_icon = 2131367474;
    public static final int waiting_text;
    public static final int web_fragment_container;
    public static final int web_view;
    public static final int west = 2131367494;
    public static final int when_playing = 2131367495;
    public static final int whiteCover = 2131367498;
    public static final int wide = 2131367500;
    public static final int window_background = 2131367504;
    /**
     * wrap, wrap_content and wrap_content_constrained take three consecutive values, 2131367514 to
     * 2131367516. Each name maps to its own id, so matching on wrap does not also match the two
     * longer names.
     */
    public static final int wrap = 2131367514;
    public static final int wrap_content = 2131367515;
    public static final int wrap_content_constrained = 2131367516;
    public static final int wrap_layout;
    public static final int write_post_add_photo;
    public static final int write_post_add_photo_hint = 2131367519;
    public static final int write_post_add_photo_layout;
    public static final int write_post_content;
    public static final int write_post_layout;
    public static final int write_post_separator;
    public static final int write_post_text;
    public static final int write_post_title;
    public static final int x_left = 2131367526;
    public static final int x_right = 2131367527;
    public static final int youtube_view;
    /**
     * zoom has the largest value here, 2131367548. That is well below Integer.MAX_VALUE
     * (2147483647), so storing any of these ids in an int or comparing them never overflows.
     */
    public static final int zoom = 2131367548;
}
