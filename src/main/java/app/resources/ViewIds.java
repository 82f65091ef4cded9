package app.resources;

/**
 * Every field given a constant initializer here is a Java constant variable (static final int set
 * to a constant expression). javac copies the number into each class that reads it, so a changed
 * value reaches a reader only once that class is recompiled. Classes compiled earlier keep the old
 * number. Such fields can also serve as switch case labels.
 */
public final class ViewIds {
    /**
     * Assigned values rise strictly in the order the names appear, and the names are sorted by
     * character code. So every name starting with an upper-case letter comes before every
     * lower-case one: ADD (2131361792) precedes AboutBackground (2131361794) because 'D' sorts
     * before 'b'. The numbers are not contiguous, as the step of 2 between these first two shows.
     * No id can be derived from a neighbour's value, and a new entry keeps the table ordered only
     * if it goes in its sorted position.
     */
    public static final int ADD = 2131361792;
    public static final int AboutBackground = 2131361794;
    public static final int AboutDbLog = 2131361795;
    public static final int AboutDebugModeSelectXmppServer = 2131361796;
    public static final int AboutDebugModeSendData = 2131361797;
    public static final int AboutExportDB = 2131361798;
    public static final int AboutExportSharedPrefs = 2131361799;
    public static final int AboutGcmLog = 2131361800;
    public static final int AboutHeartbeatLog = 2131361801;
    public static final int AboutImportDB = 2131361802;
    public static final int AboutLogcat = 2131361803;
    public static final int AboutNotificationLog = 2131361804;
    public static final int AboutPageBackBtn = 2131361805;
    public static final int AboutPageCloseBtn = 2131361806;
    public static final int AboutPageHeader = 2131361807;
    public static final int AboutPageLegalNoticesArea = 2131361808;
    public static final int AboutPageVersionArea = 2131361809;
    public static final int AboutPageVersionTextView = 2131361810;
    public static final int AboutPingLog = 2131361811;
    public static final int AboutRevision = 2131361812;
    public static final int AboutRevisionTextView = 2131361813;
    public static final int AboutSendPhotoLog = 2131361814;
    public static final int AboutUmoduleLog = 2131361815;
    public static final int AboutUnreadCntLog = 2131361816;
    public static final int AboutUserId = 2131361817;
    public static final int AboutUserIdTextView = 2131361818;
    public static final int AboutVoiceCallLog = 2131361819;
    public static final int AboutXMPPLog = 2131361820;
    /**
     * CLEAR precedes ChatAddMemberListView for the same reason, since 'L' sorts before 'h'.
     */
    public static final int CLEAR = 2131361842;
    public static final int ChatAddMemberListView = 2131361846;
    public static final int ChatAddMemberRelativeLayout1 = 2131361847;
    public static final int ChatDialogBackBtn = 2131361848;
    public static final int ChatDialogEditConfirmArea = 2131361849;
    public static final int ChatDialogFragmentArea = 2131361850;
    public static final int ChatDialogListView = 2131361851;
    public static final int ChatDialogMoreBtn = 2131361852;
    public static final int ChatDialogTopBarTitle = 2131361853;
    public static final int ChatDialogTopBarTitleArea = 2131361854;
    public static final int ChatDialogTopBarTitleCount = 2131361855;
    public static final int ChatDialogheader = 2131361856;
    public static final int ChatMessageAdContentArea = 2131361857;
    public static final int ChatMessageAdImage = 2131361858;
    public static final int ChatMessageAdTitle = 2131361859;
    public static final int ChatMessageAvatar = 2131361860;
    public static final int ChatMessageContentArea = 2131361861;
    public static final int ChatMessageContentGifView = 2131361862;
    public static final int ChatMessageContentLayout = 2131361863;
    public static final int ChatMessageContentLayout2 = 2131361864;
    public static final int ChatMessageContentPhotoView = 2131361865;
    public static final int ChatMessageContentStickerView = 2131361866;
    public static final int ChatMessageContentTextView = 2131361867;
    public static final int ChatMessageNameTextView = 2131361868;
    public static final int ChatMessageReadCountTextView = 2131361869;
    public static final int ChatMessageSendFail = 2131361870;
    public static final int ChatMessageTimeTextView = 2131361871;
    public static final int ChatMessageUserArea = 2131361872;
    public static final int ChatPhotoCommentCntView = 2131361873;
    public static final int CropOverlayView = 2131361878;
    public static final int DARKEN = 2131361880;
    public static final int DST = 2131361881;
    public static final int DST_ATOP = 2131361882;
    public static final int DST_IN = 2131361883;
    public static final int DST_OUT = 2131361884;
    public static final int DST_OVER = 2131361885;
    public static final int DiscoverToolBarSelector;
    public static final int EditTextGroupName = 2131361897;
    public static final int GlideTagId = 2131361930;
    /**
     * GroupCreateImageView0 to 2 hold consecutive values, 2131361931 to 2131361933. Here the first
     * value plus an index gives the right id for indexes 0 to 2. That holds only while the
     * suffixes stay single digits, as the accessibility_custom_action block shows.
     */
    public static final int GroupCreateImageView0 = 2131361931;
    public static final int GroupCreateImageView1 = 2131361932;
    public static final int GroupCreateImageView2 = 2131361933;
    public static final int GroupCreateMemberCheckBox = 2131361934;
    public static final int GroupCreateMemberName = 2131361935;
    public static final int HoroscopeToolBarSelector;
    public static final int ImageView_image = 2131361939;
    public static final int LIGHTEN = 2131361946;
    public static final int LinearLayoutFooter = 2131361947;
    public static final int LinearLayoutGroupName = 2131361948;
    public static final int LogBrowserBackBtn = 2131361951;
    public static final int LogBrowserFileListView = 2131361952;
    public static final int LogBrowserHeader = 2131361953;
    public static final int LogBrowserTopBarTitle = 2131361954;
    public static final int MULTIPLY = 2131361961;
    public static final int MessageDialogBackground = 2131361962;
    /**
     * MessageDialogButton1 to 3 (2131361963 to 2131361965) are one apart, as are
     * MessageDialogText1 to 3 further down (2131361970 to 2131361972). Numbering starts at suffix
     * 1, so index n maps to the first value plus n minus 1.
     */
    public static final int MessageDialogButton1 = 2131361963;
    public static final int MessageDialogButton2 = 2131361964;
    public static final int MessageDialogButton3 = 2131361965;
    public static final int MessageDialogEditText = 2131361966;
    public static final int MessageDialogMessageBody = 2131361967;
    public static final int MessageDialogMessageText = 2131361968;
    public static final int MessageDialogText = 2131361969;
    public static final int MessageDialogText1 = 2131361970;
    public static final int MessageDialogText2 = 2131361971;
    public static final int MessageDialogText3 = 2131361972;
    public static final int MessageDialogTitle;
    public static final int MessageDialogTitleText = 2131361974;
    public static final int NO_DEBUG = 2131362005;
    public static final int OVERLAY = 2131362024;
    public static final int OpenSourceLicenseContainer = 2131362027;
    public static final int ReplyMessageLayout = 2131362049;
    public static final int SCREEN = 2131362053;
    public static final int SHOW_ALL = 2131362055;
    public static final int SHOW_PATH = 2131362056;
    public static final int SHOW_PROGRESS = 2131362057;
    public static final int SRC = 2131362058;
    public static final int SRC_ATOP = 2131362059;
    public static final int SRC_IN = 2131362060;
    public static final int SRC_OUT = 2131362061;
    public static final int SRC_OVER = 2131362062;
    public static final int SalonToolBarSelector;
    public static final int ScrollTextViewBackBtn = 2131362066;
    public static final int ScrollTextViewHeader = 2131362067;
    public static final int ScrollTextViewOpenBtn = 2131362068;
    public static final int ScrollTextViewPingBtn = 2131362069;
    public static final int ScrollTextViewScrollView = 2131362070;
    public static final int ScrollTextViewText = 2131362071;
    public static final int ScrollTextViewTopBarTitle = 2131362072;
    public static final int SearchEditText = 2131362073;
    public static final int SearchEditXImage = 2131362074;
    public static final int SearchIconImageView = 2131362075;
    public static final int SelectXmppServerText = 2131362076;
    public static final int SendDataText = 2131362077;
    public static final int ShowTextInfoTextArea = 2131362078;
    public static final int TextContentArea = 2131362088;
    public static final int TextGroupMemberCount = 2131362089;
    public static final int TextViewGroupName = 2131362092;
    public static final int VideoPlaybackBackBtn = 2131362096;
    public static final int VideoPlaybackMoreBtn = 2131362097;
    public static final int XOR = 2131362098;
    public static final int about_avatar;
    public static final int about_description;
    public static final int about_displayname;
    public static final int about_website;
    public static final int accelerate = 2131362108;
    public static final int acceptButton = 2131362109;
    public static final int accessibility_action_clickable_span = 2131362111;
    /**
     * The 32 ids accessibility_custom_action_0 through _31 fill the consecutive range 2131362112
     * to 2131362143, but in string order, not numeric order: _1 is followed by _10 to _19, then
     * _2. The first value plus an index is therefore right only for 0 and 1. Index 2 lives at
     * 2131362124 (first value plus 12), while the first value plus 2 is 2131362114, which is _10.
     * Any index-to-id mapping for this block has to go through the names or a table listing them.
     */
    public static final int accessibility_custom_action_0 = 2131362112;
    public static final int accessibility_custom_action_1 = 2131362113;
    public static final int accessibility_custom_action_10 = 2131362114;
    public static final int accessibility_custom_action_11 = 2131362115;
    public static final int accessibility_custom_action_12 = 2131362116;
    public static final int accessibility_custom_action_13 = 2131362117;
    public static final int accessibility_custom_action_14 = 2131362118;
    public static final int accessibility_custom_action_15 = 2131362119;
    public static final int accessibility_custom_action_16 = 2131362120;
    public static final int accessibility_custom_action_17 = 2131362121;
    public static final int accessibility_custom_action_18 = 2131362122;
    public static final int accessibility_custom_action_19 = 2131362123;
    public static final int accessibility_custom_action_2 = 2131362124;
    public static final int accessibility_custom_action_20 = 2131362125;
    public static final int accessibility_custom_action_21 = 2131362126;
    public static final int accessibility_custom_action_22 = 2131362127;
    public static final int accessibility_custom_action_23 = 2131362128;
    public static final int accessibility_custom_action_24 = 2131362129;
    public static final int accessibility_custom_action_25 = 2131362130;
    public static final int accessibility_custom_action_26 = 2131362131;
    public static final int accessibility_custom_action_27 = 2131362132;
    public static final int accessibility_custom_action_28 = 2131362133;
    public static final int accessibility_custom_action_29 = 2131362134;
    public static final int accessibility_custom_action_3 = 2131362135;
    public static final int accessibility_custom_action_30 = 2131362136;
    public static final int accessibility_custom_action_31 = 2131362137;
    public static final int accessibility_custom_action_4 = 2131362138;
    public static final int accessibility_custom_action_5 = 2131362139;
    public static final int accessibility_custom_action_6 = 2131362140;
    public static final int accessibility_custom_action_7 = 2131362141;
    public static final int accessibility_custom_action_8 = 2131362142;
    public static final int accessibility_custom_action_9 = 2131362143;
    /**
     * A digit sorts before any letter, so action0 comes ahead of actionDown.
     */
    public static final int action0 = 2131362155;
    public static final int actionDown = 2131362156;
    public static final int actionDownUp = 2131362157;
    /**
     * The underscore sorts after upper-case letters and before lower-case ones. That is why
     * actionUp precedes action_bar, and action_try_text precedes actions further down.
     */
    public static final int actionUp = 2131362160;
    public static final int action_bar = 2131362161;
    public static final int action_bar_activity_content = 2131362162;
    public static final int action_bar_container = 2131362163;
    public static final int action_bar_root = 2131362164;
    public static final int action_bar_spinner = 2131362165;
    public static final int action_bar_subtitle = 2131362166;
    public static final int action_bar_title = 2131362167;
    public static final int action_container = 2131362168;
    public static final int action_context_bar = 2131362169;
    public static final int action_divider = 2131362170;
    public static final int action_image = 2131362171;
    public static final int action_menu_divider = 2131362172;
    public static final int action_menu_presenter = 2131362173;
    public static final int action_mode_bar = 2131362174;
    public static final int action_mode_bar_stub = 2131362175;
    public static final int action_mode_close_button = 2131362176;
    public static final int action_share = 2131362177;
    public static final int action_text = 2131362178;
    public static final int action_try_img = 2131362179;
    public static final int action_try_text = 2131362180;
    public static final int actions = 2131362181;
    public static final int activity_chooser_view_content = 2131362182;
    public static final int activity_label = 2131362183;
    public static final int ad_control_button = 2131362193;
    public static final int ad_controls_view = 2131362194;
    public static final int ad_info_panel = 2131362195;
    public static final int ad_presenter_view = 2131362198;
    public static final int ad_view_container = 2131362199;
    /**
     * Java names are case-sensitive, so add (2131362201) is a constant separate from ADD
     * (2131361792), with its own number. Renaming either to match the other's spelling would
     * clash.
     */
    public static final int add = 2131362201;
    public static final int add_circle_background = 2131362212;
    public static final int add_circle_icon = 2131362213;
    public static final int add_circle_text = 2131362214;
    public static final int add_first_review;
    public static final int add_first_review_panel;
    public static final int add_tag_btn;
    public static final int add_tag_hint;
    public static final int add_to_cart_btn = 2131362219;
    public static final int add_to_cart_toast = 2131362222;
    public static final int adjacent = 2131362223;
    public static final int adjust_height = 2131362225;
    public static final int adjust_width = 2131362226;
    public static final int agree_btn = 2131362239;
    public static final int alertDialog_buttonNegative = 2131362259;
    public static final int alertDialog_buttonNeutral = 2131362260;
    public static final int alertDialog_buttonPositive = 2131362261;
    public static final int alertDialog_buttonsContainer = 2131362262;
    public static final int alertDialog_checkbox = 2131362263;
    public static final int alertDialog_checkbox_message = 2131362264;
    public static final int alertDialog_spinner = 2131362266;
    public static final int alertDialog_text = 2131362267;
    public static final int alertDialog_title = 2131362268;
    public static final int alertTitle = 2131362269;
    public static final int alert_dialog_input_edit_text = 2131362270;
    public static final int aligned = 2131362272;
    public static final int allStates = 2131362274;
    public static final int always = 2131362275;
    public static final int alwaysScroll = 2131362276;
    public static final int animSticker = 2131362284;
    public static final int animateToEnd = 2131362285;
    public static final int animateToStart = 2131362286;
    public static final int animationView = 2131362300;
    public static final int animpngSticker = 2131362301;
    public static final int antiClockwise = 2131362302;
    public static final int anticipate = 2131362303;
    public static final int app_setting_btn = 2131362306;
    public static final int approved_button = 2131362308;
    public static final int arch_intensity;
    public static final int arrowButton = 2131362312;
    public static final int asConfigured = 2131362315;
    public static final int async = 2131362317;
    public static final int audience_profile_bottom_bar_root = 2131362318;
    public static final int audience_profile_btn_container = 2131362319;
    public static final int audience_profile_btn_profile = 2131362320;
    public static final int audience_profile_container = 2131362321;
    public static final int audience_profile_follow = 2131362322;
    public static final int audience_profile_following = 2131362323;
    public static final int audience_profile_image = 2131362324;
    public static final int audience_profile_popup_mask = 2131362325;
    public static final int audience_profile_user_name = 2131362326;
    public static final int audio_controls = 2131362327;
    public static final int auther = 2131362328;
    public static final int author_div;
    public static final int auto = 2131362330;
    public static final int autoComplete = 2131362331;
    public static final int autoCompleteToEnd = 2131362332;
    public static final int autoCompleteToStart = 2131362333;
    public static final int autoPlay_setting_instructions = 2131362337;
    public static final int auto_fit = 2131362339;
    public static final int auto_post_folder_path;
    public static final int auto_post_image;
    public static final int auto_post_progress;
    public static final int auto_post_start;
    public static final int auto_post_stop;
    public static final int automatic = 2131362345;
    public static final int avatar = 2131362346;
    public static final int avatarLayout = 2131362349;
    public static final int avatarMask = 2131362350;
    public static final int avatar_crown;
    public static final int avatar_frame;
    public static final int avatar_image;
    public static final int avatar_panel;
    public static final int ba_avatar;
    public static final int ba_brand_text;
    public static final int ba_divider = 2131362359;
    public static final int ba_name_text;
    public static final int ba_online_status;
    public static final int back = 2131362365;
    public static final int background;
    public static final int backgroundView = 2131362394;
    public static final int background_blur = 2131362395;
    public static final int banner_ad_view_container = 2131362424;
    public static final int banner_control_button = 2131362425;
    public static final int banner_control_view = 2131362426;
    public static final int banner_cover = 2131362427;
    public static final int banner_discover_beauty_lover = 2131362429;
    public static final int banner_label = 2131362431;
    public static final int baseline = 2131362443;
    public static final int bc_ad_panel;
    public static final int bc_advicors_container;
    public static final int bc_alert_advisors;
    public static final int bc_alert_coin_earned;
    public static final int bc_alert_coin_used;
    public static final int bc_alert_following;
    public static final int bc_alert_message;
    public static final int bc_alert_people;
    public static final int bc_alert_you;
    public static final int bc_arc_circleLayout;
    public static final int bc_arc_circle_it;
    public static final int bc_arc_edit;
    public static final int bc_arc_like;
    public static final int bc_arc_mainLayout;
    public static final int bc_arc_menu;
    public static final int bc_arc_share;
    public static final int bc_auto_backup_timing;
    public static final int bc_auto_follow_after;
    public static final int bc_auto_follow_before;
    public static final int bc_auto_follow_btn;
    public static final int bc_auto_follow_close;
    public static final int bc_auto_follow_icon = 2131362471;
    public static final int bc_auto_follow_text = 2131362472;
    public static final int bc_auto_play_timing;
    public static final int bc_backup_setting_instructions;
    public static final int bc_beauty_option_full_image;
    public static final int bc_beauty_option_image;
    public static final int bc_beauty_option_panel = 2131362477;
    public static final int bc_beauty_option_text;
    public static final int bc_beauty_profile_eyecolor_panel;
    public static final int bc_beauty_profile_eyecolor_title_text;
    public static final int bc_beauty_profile_haircolor_panel;
    public static final int bc_beauty_profile_haircolor_title_text;
    public static final int bc_beauty_profile_hairtexture_panel;
    public static final int bc_beauty_profile_hairtexture_title_text;
    public static final int bc_beauty_profile_hairtype_panel;
    public static final int bc_beauty_profile_hairtype_title_text;
    public static final int bc_beauty_profile_lashlength_panel;
    public static final int bc_beauty_profile_lashlength_title_text;
    public static final int bc_beauty_profile_skin_panel;
    public static final int bc_beauty_profile_skin_title_text;
    public static final int bc_beauty_profile_skinsensitivity_panel;
    public static final int bc_beauty_profile_skinsensitivity_title_text;
    public static final int bc_beauty_profile_skintone_panel;
    public static final int bc_beauty_profile_skintone_title_text;
    public static final int bc_bottom_container = 2131362495;
    public static final int bc_bottom_count_text;
    public static final int bc_bottom_image_first;
    public static final int bc_bottom_image_second;
    public static final int bc_bottom_image_third;
    public static final int bc_bottom_main_image;
    public static final int bc_bottom_main_image_mask;
    public static final int bc_bottom_main_image_square_mask;
    public static final int bc_brand_name = 2131362503;
    public static final int bc_buy_coin_btn;
    public static final int bc_camera_preview_tile;
    public static final int bc_camera_view;
    public static final int bc_category_list;
    public static final int bc_category_list_view;
    public static final int bc_chat_hole;
    public static final int bc_check_box = 2131362510;
    public static final int bc_close_btn;
    public static final int bc_coin_balance_header = 2131362512;
    public static final int bc_coin_balance_title = 2131362513;
    public static final int bc_coin_balance_total;
    public static final int bc_coin_balance_total_coin_outter = 2131362515;
    public static final int bc_coin_earned_btn;
    public static final int bc_coin_earned_text = 2131362517;
    public static final int bc_coin_history_btn;
    public static final int bc_coin_switch_panel = 2131362519;
    public static final int bc_coin_used_btn;
    public static final int bc_coin_used_text = 2131362521;
    public static final int bc_country_picker_scroll_content;
    public static final int bc_crop_image_view;
    public static final int bc_crop_top_panel = 2131362524;
    public static final int bc_daily_horoscope;
    public static final int bc_debug_panel;
    public static final int bc_delete_post_btn;
    public static final int bc_dialog_confirm_alert;
    public static final int bc_dialog_confirm_desc;
    public static final int bc_dialog_desc;
    public static final int bc_dialog_display_name;
    public static final int bc_dialog_negative;
    public static final int bc_dialog_point_icon = 2131362533;
    public static final int bc_dialog_point_message;
    public static final int bc_dialog_positive;
    public static final int bc_dialog_share_message;
    public static final int bc_dialog_share_post;
    public static final int bc_dialog_update_now = 2131362538;
    public static final int bc_discover_ad_container;
    public static final int bc_discover_ad_panel;
    public static final int bc_discover_category_name;
    public static final int bc_discover_category_view;
    public static final int bc_discover_header_inner;
    public static final int bc_discover_icon = 2131362544;
    public static final int bc_discover_new_alert;
    public static final int bc_discover_tab_panel;
    public static final int bc_discover_top_bar;
    public static final int bc_download_youcam_makeup;
    public static final int bc_earn_coin_btn;
    public static final int bc_edit_cancel;
    public static final int bc_edit_update;
    public static final int bc_email_login;
    /**
     * The shown values top out at 2131362554, about 16 million below Integer.MAX_VALUE
     * (2147483647). Offsets added to these ids in int arithmetic must stay under that limit or
     * they wrap to negative numbers.
     */
    public static final int bc_empty_data_follow_recommendation_container;
    public static final int bc_explore = 2131362554;
    public static final int bc_fb_btn_text;
}
