/*
 * Defines integer view ids as public static final int fields of one final class, so other code can
 * name an id instead of writing its number. The fields come in two kinds. Some carry their value
 * in the declaration; those are constant variables, and javac copies the value into every caller.
 * The rest are blank finals that the single static initializer block assigns during class
 * initialization, so reading one of them runs that block first. Both kinds read the same way at a
 * call site, but only the first kind can be a switch case label. No field changes after
 * initialization ends.
 */
package app.resources;

/**
 * Declared final and with no constructor in its body, so Java supplies a public no-argument
 * constructor; an instance would hold no state, and callers read every id through the class name.
 * To add an id, add one field. With an initializer it becomes a compile-time constant. Without one
 * it must also get exactly one assignment in the static block, or the class does not compile.
 */
public final class ViewIds {
    /**
     * ADD is a constant variable (a static final int with a constant initializer), so javac copies
     * 2131361792 into each class that reads it, and it may be a switch case label. A changed value
     * reaches callers only after they are recompiled. Java names are case-sensitive: ADD and add
     * (2131362201) are separate fields with different values, and using the wrong spelling
     * compiles without complaint.
     */
    public static final int ADD = 2131361792;
    /**
     * Values are not contiguous. ADD is 2131361792 and AboutBackground is 2131361794, so
     * 2131361793 belongs to no field in this class. Always look an id up by field name; never
     * derive one from a neighbour by adding an offset.
     */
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
    /**
     * The About* fields from AboutDbLog (2131361795) to AboutXMPPLog (2131361820) happen to run
     * one apart. The next field, CLEAR, jumps to 2131361842, a gap of 22. A shared name prefix
     * therefore says nothing about where a value falls numerically.
     */
    public static final int AboutXMPPLog = 2131361820;
    public static final int CLEAR = 2131361842;
    /**
     * ChatAddMemberListView is 2131361846, four above CLEAR at 2131361842. Gaps like this occur
     * throughout the class, so a numeric range over these ids can include values that match no
     * field.
     */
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
    /**
     * ChatDialogheader, with a lowercase h, is its own field (2131361856). A lookup must use this
     * exact spelling, because Java does not match names case-insensitively.
     */
    public static final int ChatDialogheader = 2131361856;
    public static final int ChatMessageAdContentArea = 2131361857;
    public static final int ChatMessageAdImage = 2131361858;
    public static final int ChatMessageAdTitle = 2131361859;
    public static final int ChatMessageAvatar = 2131361860;
    public static final int ChatMessageContentArea = 2131361861;
    public static final int ChatMessageContentGifView = 2131361862;
    /**
     * ChatMessageContentLayout (2131361863) and ChatMessageContentLayout2 (2131361864) are
     * unrelated by value to contentLayout (2131363571), contentLayout2 (2131363572) and
     * contentlayout (2131363576). Names that differ only in case or prefix are distinct ids.
     */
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
    /**
     * DARKEN (2131361880) sits two above CropOverlayView (2131361878). It is a plain constant like
     * its neighbours; nothing in this class ties these names to the operations they spell.
     */
    public static final int DARKEN = 2131361880;
    /**
     * DST through DST_OVER take five consecutive values, 2131361881 to 2131361885. The numbers
     * follow the alphabetical order of the names, so DST_ATOP is DST + 1 only because "DST_ATOP"
     * sorts right after "DST".
     */
    public static final int DST = 2131361881;
    public static final int DST_ATOP = 2131361882;
    public static final int DST_IN = 2131361883;
    public static final int DST_OUT = 2131361884;
    public static final int DST_OVER = 2131361885;
    /**
     * DiscoverToolBarSelector has no initializer; the static block assigns it 2131361887. It is
     * therefore not a constant variable: "case DiscoverToolBarSelector:" does not compile, and
     * each read goes through the field at run time, first triggering class initialization if it
     * has not yet happened.
     */
    public static final int DiscoverToolBarSelector;
    public static final int EditTextGroupName = 2131361897;
    /**
     * GlideTagId (2131361930) and glide_custom_view_target_tag (2131364571) are different fields
     * with different values. Storing under one id and reading back under the other finds nothing.
     */
    public static final int GlideTagId = 2131361930;
    public static final int GroupCreateImageView0 = 2131361931;
    public static final int GroupCreateImageView1 = 2131361932;
    public static final int GroupCreateImageView2 = 2131361933;
    public static final int GroupCreateMemberCheckBox = 2131361934;
    public static final int GroupCreateMemberName = 2131361935;
    /**
     * HoroscopeToolBarSelector is also assigned in the static block, to 2131361938. That value
     * falls between GroupCreateMemberName (2131361935) and ImageView_image (2131361939), so blank
     * and initialized fields interleave within one numeric run.
     */
    public static final int HoroscopeToolBarSelector;
    public static final int ImageView_image = 2131361939;
    public static final int LIGHTEN = 2131361946;
    public static final int LinearLayoutFooter = 2131361947;
    public static final int LinearLayoutGroupName = 2131361948;
    public static final int LogBrowserBackBtn = 2131361951;
    public static final int LogBrowserFileListView = 2131361952;
    public static final int LogBrowserHeader = 2131361953;
    public static final int LogBrowserTopBarTitle = 2131361954;
    /**
     * MULTIPLY (2131361961) and multiply (2131365460) differ only in case, yet they are separate
     * fields about 3500 apart. Choose the spelling your caller actually needs.
     */
    public static final int MULTIPLY = 2131361961;
    public static final int MessageDialogBackground = 2131361962;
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
    /**
     * MessageDialogTitle gets 2131361973 from the static block. Its neighbours MessageDialogText3
     * (2131361972) and MessageDialogTitleText (2131361974) are set inline, so an edit to the value
     * must go to the static block, not to this line.
     */
    public static final int MessageDialogTitle;
    public static final int MessageDialogTitleText = 2131361974;
    /**
     * NO_DEBUG is 2131362005, 31 above MessageDialogTitleText (2131361974), another gap that no
     * field shown here fills.
     */
    public static final int NO_DEBUG = 2131362005;
    public static final int OVERLAY = 2131362024;
    public static final int OpenSourceLicenseContainer = 2131362027;
    public static final int ReplyMessageLayout = 2131362049;
    public static final int SCREEN = 2131362053;
    /**
     * SHOW_ALL, SHOW_PATH and SHOW_PROGRESS hold 2131362055 to 2131362057. They are ordinary int
     * constants and can serve as switch labels together.
     */
    public static final int SHOW_ALL = 2131362055;
    public static final int SHOW_PATH = 2131362056;
    public static final int SHOW_PROGRESS = 2131362057;
    /**
     * SRC through SRC_OVER are 2131362058 to 2131362062. The lowercase src_atop (2131366824),
     * src_in (2131366825) and src_over (2131366826) further down are separate fields, so SRC_ATOP
     * != src_atop.
     */
    public static final int SRC = 2131362058;
    public static final int SRC_ATOP = 2131362059;
    public static final int SRC_IN = 2131362060;
    public static final int SRC_OUT = 2131362061;
    public static final int SRC_OVER = 2131362062;
    /**
     * SalonToolBarSelector is assigned 2131362064 in the static block. That is two above SRC_OVER
     * (2131362062) and two below ScrollTextViewBackBtn (2131362066). Like the other blank finals,
     * it cannot be a case label.
     */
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
    /**
     * XOR is 2131362098, the last of the upper-case names. Fields from here on start with
     * lowercase letters and continue the upward run, starting with about_avatar at 2131362104.
     */
    public static final int XOR = 2131362098;
    /**
     * about_avatar, about_description, about_displayname and about_website are blank finals
     * assigned 2131362104 to 2131362107 in the static block. Because they are not constant
     * variables, the first read of any one of them runs the static initializer.
     */
    public static final int about_avatar;
    public static final int about_description;
    public static final int about_displayname;
    public static final int about_website;
    public static final int accelerate = 2131362108;
    public static final int acceptButton = 2131362109;
    /**
     * accessibility_action_clickable_span is 2131362111, and the first custom action id follows at
     * 2131362112. The two names share a prefix but belong to different runs.
     */
    public static final int accessibility_action_clickable_span = 2131362111;
    /**
     * The custom action ids 0 to 31 are numbered in string order, not numeric order: _0 =
     * 2131362112, _1 = 2131362113, _10 = 2131362114, and _2 = 2131362124. Computing _0 + n gives
     * the right id only for n = 0 and 1. To index these by number, list them explicitly in an
     * array.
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
    /**
     * Worked case: accessibility_custom_action_2 is 2131362124, not 2131362112 + 2 = 2131362114,
     * which is _10. Ten slots (_10 to _19) sort between _1 and _2.
     */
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
    /**
     * accessibility_custom_action_9 is 2131362143, the last of the 32. It sorts after _31
     * (2131362137) and the _4 to _8 entries, so the highest index, 31, does not hold the highest
     * value.
     */
    public static final int accessibility_custom_action_9 = 2131362143;
    /**
     * action0 (2131362155) is 12 above accessibility_custom_action_9 (2131362143). Do not assume
     * it continues the accessibility run.
     */
    public static final int action0 = 2131362155;
    /**
     * actionDown (2131362156) and actionDownUp (2131362157) are consecutive, but actionUp is
     * 2131362160; no field shown here holds 2131362158 or 2131362159.
     */
    public static final int actionDown = 2131362156;
    public static final int actionDownUp = 2131362157;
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
     * add is 2131362201, unrelated to ADD (2131361792). Both are compile-time constants, so a
     * switch can have both as separate cases without a duplicate-label error.
     */
    public static final int add = 2131362201;
    public static final int add_circle_background = 2131362212;
    public static final int add_circle_icon = 2131362213;
    public static final int add_circle_text = 2131362214;
    /**
     * add_first_review and the three fields after it are blank finals. The static block assigns
     * them 2131362215 to 2131362218, which sit between add_circle_text (2131362214) and
     * add_to_cart_btn (2131362219).
     */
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
    /**
     * arch_intensity is assigned 2131362311 in the static block, between approved_button
     * (2131362308) and arrowButton (2131362312).
     */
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
    /**
     * background is a blank final assigned 2131362377. backgroundView, on the next line, is an
     * inline constant at 2131362394. The similar names carry unrelated values, and only
     * backgroundView can be a switch label.
     */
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
    /**
     * Starting at bc_ad_panel (assigned 2131362450), most bc_* fields are blank finals. Their
     * values come from the static block, not from these lines.
     */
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
    /**
     * bc_auto_follow_icon is inline at 2131362471, one above bc_auto_follow_close (2131362470, set
     * in the static block). Adjacent values can use different styles, so the style says nothing
     * about the number.
     */
    public static final int bc_auto_follow_icon = 2131362471;
    public static final int bc_auto_follow_text = 2131362472;
    public static final int bc_auto_play_timing;
    public static final int bc_backup_setting_instructions;
    public static final int bc_beauty_option_full_image;
    public static final int bc_beauty_option_image;
    /**
     * bc_beauty_option_panel is inline at 2131362477, between bc_beauty_option_image (2131362476)
     * and bc_beauty_option_text (2131362478), both of which are set in the static block.
     */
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
    /**
     * bc_bottom_container is inline at 2131362495. It follows
     * bc_beauty_profile_skintone_title_text (2131362494, static block) and precedes
     * bc_bottom_count_text (2131362496, static block).
     */
    public static final int bc_bottom_container = 2131362495;
    public static final int bc_bottom_count_text;
    public static final int bc_bottom_image_first;
    public static final int bc_bottom_image_second;
    public static final int bc_bottom_image_third;
    public static final int bc_bottom_main_image;
    public static final int bc_bottom_main_image_mask;
    public static final int bc_bottom_main_image_square_mask;
    /**
     * bc_brand_name is inline at 2131362503, between bc_bottom_main_image_square_mask (2131362502)
     * and bc_buy_coin_btn (2131362504).
     */
    public static final int bc_brand_name = 2131362503;
    public static final int bc_buy_coin_btn;
    public static final int bc_camera_preview_tile;
    public static final int bc_camera_view;
    public static final int bc_category_list;
    public static final int bc_category_list_view;
    public static final int bc_chat_hole;
    /**
     * bc_check_box is inline at 2131362510, between bc_chat_hole (2131362509) and bc_close_btn
     * (2131362511), both assigned in the static block.
     */
    public static final int bc_check_box = 2131362510;
    public static final int bc_close_btn;
    public static final int bc_coin_balance_header = 2131362512;
    public static final int bc_coin_balance_title = 2131362513;
    public static final int bc_coin_balance_total;
    /**
     * bc_coin_balance_total_coin_outter is inline at 2131362515. bc_coin_balance_total, one line
     * up, gets 2131362514 from the static block.
     */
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
    /**
     * bc_dialog_point_icon is inline at 2131362533, between bc_dialog_negative (2131362532) and
     * bc_dialog_point_message (2131362534).
     */
    public static final int bc_dialog_point_icon = 2131362533;
    public static final int bc_dialog_point_message;
    public static final int bc_dialog_positive;
    public static final int bc_dialog_share_message;
    public static final int bc_dialog_share_post;
    /**
     * bc_dialog_update_now is inline at 2131362538. It is the only inline field among the
     * bc_dialog_* entries shown before the bc_discover_* fields.
     */
    public static final int bc_dialog_update_now = 2131362538;
    public static final int bc_discover_ad_container;
    public static final int bc_discover_ad_panel;
    public static final int bc_discover_category_name;
    public static final int bc_discover_category_view;
    public static final int bc_discover_header_inner;
    /**
     * bc_discover_icon is inline at 2131362544, between bc_discover_header_inner (2131362543) and
     * bc_discover_new_alert (2131362545).
     */
    public static final int bc_discover_icon = 2131362544;
    public static final int bc_discover_new_alert;
    public static final int bc_discover_tab_panel;
    public static final int bc_discover_top_bar;
    public static final int bc_download_youcam_makeup;
    public static final int bc_earn_coin_btn;
    public static final int bc_edit_cancel;
    public static final int bc_edit_update;
    public static final int bc_email_login;
    public static final int bc_empty_data_follow_recommendation_container;
    /**
     * bc_explore is inline at 2131362554, between bc_empty_data_follow_recommendation_container
     * (2131362553) and bc_fb_btn_text (2131362555).
     */
    public static final int bc_explore = 2131362554;
    public static final int bc_fb_btn_text;
    /**
     * bc_fb_login is the last field declared before the static block; the block gives it
     * 2131362556. The declarations resume after the block's closing brace with bc_fb_login_panel.
     */
    public static final int bc_fb_login;

    static {
        // The static initializer runs once, in textual order, when the JVM initializes this class.
        // By the end of the block, every blank final must be definitely assigned exactly once.
        // Leaving one out, or assigning a field that already has an initializer, is a compile
        // error. Reads of the inline constants elsewhere do not trigger this block, because javac
        // has already copied their values into the caller.
        DiscoverToolBarSelector = 2131361887;
        HoroscopeToolBarSelector = 2131361938;
        MessageDialogTitle = 2131361973;
        SalonToolBarSelector = 2131362064;
        // The four about_* fields receive consecutive values here, 2131362104 to 2131362107. Code
        // that reads them gets these values only after this block has run.
        about_avatar = 2131362104;
        about_description = 2131362105;
        about_displayname = 2131362106;
        about_website = 2131362107;
        // add_first_review through add_tag_hint are assigned 2131362215 to 2131362218. Their
        // declarations near the top of the class carry no value, so this is the place to change
        // them.
        add_first_review = 2131362215;
        add_first_review_panel = 2131362216;
        add_tag_btn = 2131362217;
        add_tag_hint = 2131362218;
        arch_intensity = 2131362311;
        author_div = 2131362329;
        auto_post_folder_path = 2131362340;
        auto_post_image = 2131362341;
        auto_post_progress = 2131362342;
        auto_post_start = 2131362343;
        auto_post_stop = 2131362344;
        avatar_crown = 2131362351;
        avatar_frame = 2131362352;
        avatar_image = 2131362353;
        avatar_panel = 2131362354;
        ba_avatar = 2131362355;
        ba_brand_text = 2131362356;
        ba_name_text = 2131362363;
        ba_online_status = 2131362364;
        // background is assigned 2131362377 here. This is the only place its value appears.
        background = 2131362377;
        bc_ad_panel = 2131362450;
        bc_advicors_container = 2131362451;
        bc_alert_advisors = 2131362452;
        bc_alert_coin_earned = 2131362453;
        bc_alert_coin_used = 2131362454;
        bc_alert_following = 2131362455;
        bc_alert_message = 2131362456;
        bc_alert_people = 2131362457;
        bc_alert_you = 2131362458;
        bc_arc_circleLayout = 2131362459;
        bc_arc_circle_it = 2131362460;
        bc_arc_edit = 2131362461;
        bc_arc_like = 2131362462;
        bc_arc_mainLayout = 2131362463;
        bc_arc_menu = 2131362464;
        bc_arc_share = 2131362465;
        bc_auto_backup_timing = 2131362466;
        bc_auto_follow_after = 2131362467;
        bc_auto_follow_before = 2131362468;
        bc_auto_follow_btn = 2131362469;
        bc_auto_follow_close = 2131362470;
        bc_auto_play_timing = 2131362473;
        bc_backup_setting_instructions = 2131362474;
        bc_beauty_option_full_image = 2131362475;
        bc_beauty_option_image = 2131362476;
        bc_beauty_option_text = 2131362478;
        bc_beauty_profile_eyecolor_panel = 2131362479;
        bc_beauty_profile_eyecolor_title_text = 2131362480;
        bc_beauty_profile_haircolor_panel = 2131362481;
        bc_beauty_profile_haircolor_title_text = 2131362482;
        bc_beauty_profile_hairtexture_panel = 2131362483;
        bc_beauty_profile_hairtexture_title_text = 2131362484;
        bc_beauty_profile_hairtype_panel = 2131362485;
        bc_beauty_profile_hairtype_title_text = 2131362486;
        bc_beauty_profile_lashlength_panel = 2131362487;
        bc_beauty_profile_lashlength_title_text = 2131362488;
        bc_beauty_profile_skin_panel = 2131362489;
        bc_beauty_profile_skin_title_text = 2131362490;
        bc_beauty_profile_skinsensitivity_panel = 2131362491;
        bc_beauty_profile_skinsensitivity_title_text = 2131362492;
        bc_beauty_profile_skintone_panel = 2131362493;
        bc_beauty_profile_skintone_title_text = 2131362494;
        bc_bottom_count_text = 2131362496;
        bc_bottom_image_first = 2131362497;
        bc_bottom_image_second = 2131362498;
        bc_bottom_image_third = 2131362499;
        bc_bottom_main_image = 2131362500;
        bc_bottom_main_image_mask = 2131362501;
        bc_bottom_main_image_square_mask = 2131362502;
        bc_buy_coin_btn = 2131362504;
        bc_camera_preview_tile = 2131362505;
        bc_camera_view = 2131362506;
        bc_category_list = 2131362507;
        bc_category_list_view = 2131362508;
        bc_chat_hole = 2131362509;
        bc_close_btn = 2131362511;
        bc_coin_balance_total = 2131362514;
        bc_coin_earned_btn = 2131362516;
        bc_coin_history_btn = 2131362518;
        bc_coin_used_btn = 2131362520;
        bc_country_picker_scroll_content = 2131362522;
        bc_crop_image_view = 2131362523;
        bc_daily_horoscope = 2131362525;
        bc_debug_panel = 2131362526;
        bc_delete_post_btn = 2131362527;
        bc_dialog_confirm_alert = 2131362528;
        bc_dialog_confirm_desc = 2131362529;
        bc_dialog_desc = 2131362530;
        bc_dialog_display_name = 2131362531;
        bc_dialog_negative = 2131362532;
        bc_dialog_point_message = 2131362534;
        bc_dialog_positive = 2131362535;
        bc_dialog_share_message = 2131362536;
        bc_dialog_share_post = 2131362537;
        bc_discover_ad_container = 2131362539;
        bc_discover_ad_panel = 2131362540;
        bc_discover_category_name = 2131362541;
        bc_discover_category_view = 2131362542;
        bc_discover_header_inner = 2131362543;
        bc_discover_new_alert = 2131362545;
        bc_discover_tab_panel = 2131362546;
        bc_discover_top_bar = 2131362547;
        bc_download_youcam_makeup = 2131362548;
        bc_earn_coin_btn = 2131362549;
        bc_edit_cancel = 2131362550;
        bc_edit_update = 2131362551;
        bc_email_login = 2131362552;
        bc_empty_data_follow_recommendation_container = 2131362553;
        bc_fb_btn_text = 2131362555;
        bc_fb_login = 2131362556;
        // bc_fb_login_panel is declared after this block, yet the block assigns it by simple name.
        // Java allows a forward reference when it is the left-hand side of an assignment. Reading
        // such a field inside the block before its declaration would need the qualified form
        // ViewIds.bc_fb_login_panel.
        bc_fb_login_panel = 2131362557;
        bc_fb_more = 2131362558;
        bc_feedback_appver = 2131362559;
        bc_feedback_description = 2131362560;
        bc_feedback_devicemodel = 2131362561;
        bc_feedback_email = 2131362562;
        bc_feedback_image_panel = 2131362563;
        bc_feedback_osver = 2131362564;
        bc_feedback_time = 2131362565;
        bc_flexible_recyclerview = 2131362566;
        bc_flexible_swipe_refresh_layout = 2131362567;
        bc_footer_panel = 2131362569;
        bc_footer_waiting_cursor = 2131362570;
        bc_get_coin_btn = 2131362571;
        bc_goto_image = 2131362574;
        bc_goto_left_text = 2131362575;
        bc_goto_right_text = 2131362576;
        bc_have_an_account = 2131362578;
        bc_hint_bar = 2131362579;
        bc_home_following = 2131362581;
        bc_home_following_text = 2131362582;
        bc_home_message_btn = 2131362583;
        bc_home_search_btn = 2131362584;
        bc_home_trending = 2131362585;
        bc_home_trending_text = 2131362586;
        // The bc_horo_* ids rise in alphabetical order of the suffix: aquarius 2131362587, aries
        // 2131362588, cancer 2131362589. bc_horo_fortune_text (2131362591) falls between capricorn
        // and gemini. Code that wants another ordering must list the fields in that order itself.
        bc_horo_aquarius = 2131362587;
        bc_horo_aries = 2131362588;
        bc_horo_cancer = 2131362589;
        bc_horo_capricorn = 2131362590;
        bc_horo_fortune_text = 2131362591;
        bc_horo_gemini = 2131362592;
        bc_horo_header_image = 2131362593;
        bc_horo_header_outer = 2131362594;
        bc_horo_header_view_pager = 2131362595;
        bc_horo_header_zoom = 2131362596;
        bc_horo_leo = 2131362597;
        bc_horo_libra = 2131362598;
        bc_horo_look_text = 2131362599;
        bc_horo_pisces = 2131362600;
        bc_horo_sagittarius = 2131362601;
        bc_horo_scorpio = 2131362602;
        bc_horo_taurus = 2131362603;
        bc_horo_virgo = 2131362604;
        bc_horoscope_item_count = 2131362605;
        bc_horoscope_item_image = 2131362606;
        bc_horoscope_item_title = 2131362607;
        bc_how_to_makeup_text = 2131362608;
        bc_how_to_photos_text = 2131362609;
        bc_how_to_tab_makeup = 2131362610;
        bc_how_to_tab_photos = 2131362611;
        bc_invite_contacts = 2131362613;
        bc_invite_more = 2131362614;
        bc_invite_panel_contacts = 2131362615;
        bc_invite_panel_more = 2131362616;
        bc_invite_panel_twitter = 2131362617;
        bc_invite_twitter = 2131362618;
        bc_invite_via_contacts = 2131362619;
        bc_invite_via_copy_link = 2131362620;
        bc_invite_via_email = 2131362621;
        bc_invite_via_line = 2131362622;
        bc_invite_via_twitter = 2131362623;
        bc_limited_time_coin_btn = 2131362624;
        bc_limited_time_value = 2131362625;
        bc_list_view = 2131362626;
        bc_log_browser_list_view = 2131362627;
        bc_log_out_btn = 2131362628;
        bc_long_press_tutorial_close = 2131362630;
        bc_long_press_tutorial_panel = 2131362631;
        bc_look_salon_ad_panel = 2131362633;
        bc_look_tab_makeup = 2131362634;
        bc_look_tab_nails = 2131362635;
        bc_looks_brands_header = 2131362636;
        bc_looks_brands_list = 2131362637;
        bc_looks_brands_outer = 2131362638;
        bc_looks_brands_see_all = 2131362639;
        bc_looks_makeup_text = 2131362640;
        bc_looks_nails_text = 2131362641;
        bc_master_author = 2131362643;
        bc_master_avatar = 2131362644;
        bc_master_cover = 2131362645;
        bc_master_desc = 2131362646;
        bc_master_name = 2131362648;
        bc_me_auto_follow_back_toast = 2131362649;
        bc_me_cloud_album_hint = 2131362651;
        bc_me_cloud_album_icon = 2131362652;
        bc_me_cloud_album_promote = 2131362653;
        bc_me_cloud_album_text = 2131362654;
        bc_me_following = 2131362655;
        bc_me_header = 2131362656;
        bc_me_new_alert = 2131362658;
        bc_me_product_ex = 2131362659;
        bc_me_topbar_option = 2131362660;
        bc_new_post = 2131362664;
        bc_new_post_outter = 2131362665;
        bc_nextTimeButton = 2131362666;
        bc_notification_advisors = 2131362667;
        bc_notification_advisors_div = 2131362668;
        bc_notification_avatar = 2131362670;
        bc_notification_bottom_image = 2131362672;
        bc_notification_comment_desc = 2131362674;
        bc_notification_divi = 2131362675;
        bc_notification_main_desc = 2131362680;
        bc_notification_main_time = 2131362681;
        bc_notification_new_alert = 2131362683;
        bc_notification_people = 2131362685;
        bc_notification_right_image = 2131362687;
        bc_notification_right_image_mask = 2131362688;
        bc_notification_right_image_square_mask = 2131362689;
        bc_notification_you = 2131362692;
        // bc_or_saperate is assigned 2131362695 here. Its declared neighbour bc_or is inline at
        // 2131362694, so the two values are consecutive but set in different places.
        bc_or_saperate = 2131362695;
        bc_pf_header_layout = 2131362697;
        bc_photo_selector = 2131362698;
        bc_photo_selector_count = 2131362699;
        bc_photo_selector_next_btn = 2131362700;
        bc_photo_selector_prev_btn = 2131362701;
        bc_photo_selector_up_padding = 2131362702;
        bc_popup_category = 2131362703;
        bc_product_header_div = 2131362706;
        // bc_promote_desc_2 is assigned 2131362711 here, while bc_promote_desc_1 (2131362710) and
        // bc_promote_desc_3 (2131362712) are inline. An array {desc_1, desc_2, desc_3} is fine at
        // run time but cannot serve as case labels, because desc_2 is not a constant. The icon and
        // title trios follow the same split.
        bc_promote_desc_2 = 2131362711;
        bc_promote_icon_2 = 2131362715;
        bc_promote_register_view = 2131362717;
        bc_promote_title_2 = 2131362719;
        bc_publications_follow = 2131362721;
        bc_publications_image = 2131362722;
        bc_publications_name = 2131362723;
        bc_pull_to_refresh_layout = 2131362724;
        bc_purchased_coin_btn = 2131362725;
        bc_purchased_coin_value = 2131362726;
        bc_register_desc = 2131362727;
        bc_register_padding = 2131362729;
        bc_register_promote_1_host = 2131362731;
        bc_register_promote_2_host = 2131362732;
        bc_register_promote_3_host = 2131362733;
        bc_register_title = 2131362734;
        bc_report_list_view = 2131362736;
        bc_search_trending_tag = 2131362738;
        bc_selector_left_text = 2131362740;
        bc_share_bcm_item = 2131362743;
        bc_share_dialog_more_panel = 2131362745;
        bc_share_dialog_title = 2131362746;
        bc_sharein_accept = 2131362747;
        bc_sharein_alert_repost = 2131362748;
        bc_sharein_background = 2131362749;
        bc_sharein_btn = 2131362750;
        bc_sharein_circle = 2131362751;
        bc_sharein_count_info = 2131362752;
        bc_sharein_cover_photo_pager = 2131362753;
        bc_sharein_dialog = 2131362754;
        bc_sharein_imageinfo = 2131362755;
        bc_sharein_left_photo = 2131362756;
        bc_sharein_main_page = 2131362757;
        bc_sharein_resolution = 2131362758;
        bc_sharein_right_photo = 2131362759;
        bc_sharein_selected_category_icon = 2131362760;
        bc_sharein_selected_category_icon_panel = 2131362761;
        bc_sharein_sub_page = 2131362763;
        bc_sharein_text_info = 2131362764;
        bc_sharein_tutorial_close = 2131362765;
        bc_sharein_tutorial_panel = 2131362766;
        bc_sign_in_view = 2131362768;
        bc_smart_tag = 2131362769;
        bc_status_bar_padding = 2131362770;
        bc_switch_tab_panel = 2131362771;
        bc_title_layout = 2131362773;
        bc_toast_left_image = 2131362775;
        bc_toast_main_desc = 2131362777;
        bc_toast_outter = 2131362778;
        bc_toast_sub_desc = 2131362779;
        bc_toast_view = 2131362780;
        bc_top_bar_btn_close = 2131362781;
        bc_top_bar_home = 2131362782;
        bc_top_bar_left_btn = 2131362783;
        bc_top_shadow_line = 2131362784;
        bc_trending_tag = 2131362785;
        bc_trending_tag_image = 2131362786;
        bc_trending_tag_panel = 2131362787;
        bc_trending_tag_text = 2131362788;
        // bc_unlock_daily_horoscope_title is assigned 2131362789 here. bc_unread_dot is declared
        // inline at 2131362790, one above.
        bc_unlock_daily_horoscope_title = 2131362789;
        bc_upload_dialog_cancel_btn = 2131362793;
        bc_upload_dialog_message = 2131362794;
        bc_upload_dialog_progress_message = 2131362795;
        bc_upload_dialog_progressbar = 2131362796;
        bc_user_grid_popup = 2131362797;
        bc_user_grid_view = 2131362798;
        bc_user_list_panel = 2131362799;
        bc_verify_btn = 2131362800;
        bc_view_enail_verify_hint_view = 2131362802;
        bc_view_hot_topic_header_outter = 2131362803;
        bc_view_indicator = 2131362804;
        bc_view_item_search_header_suggestion = 2131362805;
        bc_view_pager = 2131362806;
        bc_view_pager_container = 2131362807;
        bc_view_search_recommend_outter = 2131362808;
        bc_view_search_trending_tag_header_outter = 2131362809;
        bc_view_waiting_panel = 2131362810;
        bc_virtual_login_panel = 2131362812;
        bc_wechat_login = 2131362813;
        bc_wechat_login_panel = 2131362814;
        bc_wechat_more = 2131362815;
        bc_weibo_btn_text = 2131362817;
        bc_weibo_login = 2131362818;
        bc_weibo_login_panel = 2131362819;
        bc_weibo_more = 2131362820;
        bc_welcome_desc_text = 2131362822;
        bc_welcome_title_text = 2131362823;
        bc_write_post_option_background = 2131362824;
        bcr_post_image = 2131362827;
        bcr_posts = 2131362828;
        bcr_source = 2131362829;
        beauty_index_image = 2131362849;
        beauty_lover_banner = 2131362850;
        block_content_learn_more_text = 2131362883;
        block_content_title = 2131362884;
        block_let_us_know_text = 2131362887;
        block_ok = 2131362888;
        block_status_text = 2131362889;
        block_violation_text = 2131362890;
        bottom_bar_tab_add = 2131362920;
        bottom_bar_tab_discover = 2131362921;
        bottom_bar_tab_me = 2131362922;
        bottom_bar_tab_notifications = 2131362923;
        bottom_bar_tab_post_icon = 2131362924;
        bottom_bar_tab_search = 2131362925;
        bottom_bar_tab_shop = 2131362926;
        bottom_bar_tab_write_post = 2131362927;
        bottom_bar_tab_write_post_icon = 2131362928;
        bottom_tab_bar = 2131362938;
        brand_event_title = 2131362962;
        brand_event_title_row = 2131362963;
        brand_name = 2131362968;
        btnBrandCall = 2131362992;
        btn_agree_continue = 2131363014;
        btn_later = 2131363018;
        btn_see_coins = 2131363020;
        btn_yes = 2131363025;
        bubble_container = 2131363027;
        bubble_text = 2131363028;
        bufferingView = 2131363029;
        buy_post_view_pager = 2131363053;
        cache_info = 2131363063;
        celebrity_info = 2131363192;
        challenge_cancel = 2131363206;
        challenge_checkbox = 2131363207;
        challenge_checkbox_layout = 2131363208;
        challenge_edit = 2131363211;
        challenge_image = 2131363212;
        challenge_main_layout = 2131363213;
        challenge_selection = 2131363214;
        challenge_skip = 2131363215;
        challenge_submit = 2131363219;
        challenge_titile = 2131363220;
        challenge_video_place_holder = 2131363221;
        challenge_video_switch = 2131363222;
        challenge_video_view = 2131363223;
        checkmark = 2131363249;
        circle_add_panel = 2131363287;
        circle_category = 2131363288;
        circle_count = 2131363290;
        circle_delete = 2131363291;
        circle_description = 2131363292;
        circle_description_panel = 2131363293;
        circle_edit = 2131363294;
        circle_edit_description = 2131363295;
        circle_edit_description_icon = 2131363296;
        circle_image_one = 2131363297;
        circle_image_one_plus = 2131363299;
        circle_image_three = 2131363300;
        circle_image_two = 2131363302;
        circle_list = 2131363305;
        circle_lock = 2131363306;
        circle_name = 2131363307;
        circle_pager = 2131363308;
        circle_panel = 2131363309;
        circle_panel_edit = 2131363311;
        circle_panel_follower = 2131363312;
        circle_panel_secret = 2131363313;
        circle_secret_circle = 2131363314;
        circle_view = 2131363315;
        circles_label = 2131363316;
        // closeBtn (2131363328), closeButton (2131363329) and close_btn (2131363332) are three
        // separate fields, and close (declared inline) is 2131363327. The spelling used at a call
        // site decides which id it gets.
        closeBtn = 2131363328;
        closeButton = 2131363329;
        close_btn = 2131363332;
        cloud_album_action = 2131363339;
        cloud_album_detail_date = 2131363340;
        cloud_album_detail_delete = 2131363341;
        cloud_album_detail_edit = 2131363342;
        cloud_album_detail_items = 2131363343;
        cloud_album_detail_photo = 2131363344;
        cloud_album_detail_photo_waiting_cursor = 2131363345;
        cloud_album_detail_save = 2131363346;
        cloud_album_empty_message = 2131363347;
        cloud_album_empty_page = 2131363348;
        cloud_album_more_image = 2131363349;
        cloud_album_more_image_video_icon = 2131363350;
        cloud_album_no_image = 2131363351;
        cloud_album_one_image = 2131363352;
        cloud_album_one_image_video_icon = 2131363353;
        cloud_album_photo_outter = 2131363354;
        cloud_album_service_notification = 2131363355;
        cloud_album_thumb_photo = 2131363356;
        cloud_album_try_it_button = 2131363357;
        cloud_album_view = 2131363358;
        coin_count = 2131363363;
        coin_currency = 2131363364;
        coin_history_amount = 2131363367;
        coin_history_deal_time = 2131363368;
        coin_history_title = 2131363370;
        coin_history_valid_date = 2131363371;
        coin_no_transaction = 2131363372;
        // colorChooser1 to colorChooser5 receive consecutive values, 2131363403 to 2131363407.
        // Here colorChooser1 + (n - 1) equals colorChooserN, because single-digit suffixes sort in
        // numeric order, but relying on that arithmetic ties the caller to this exact numbering.
        colorChooser1 = 2131363403;
        colorChooser2 = 2131363404;
        colorChooser3 = 2131363405;
        colorChooser4 = 2131363406;
        colorChooser5 = 2131363407;
        // colorIntensity1 to colorIntensity5 are 2131363419 to 2131363423, 12 above colorChooser5
        // (2131363407). The two groups do not continue one another.
        colorIntensity1 = 2131363419;
        colorIntensity2 = 2131363420;
        colorIntensity3 = 2131363421;
        colorIntensity4 = 2131363422;
        colorIntensity5 = 2131363423;
        colorView = 2131363460;
        color_items = 2131363478;
        color_name = 2131363479;
        color_palette = 2131363481;
        comment_auther = 2131363511;
        comment_avatar = 2131363512;
        comment_layout = 2131363515;
        comment_layout_outter = 2131363516;
        comment_picture = 2131363517;
        comment_picture_delete = 2131363518;
        comment_picture_insert = 2131363519;
        comment_picture_layout = 2131363520;
        comment_reply = 2131363522;
        comment_text = 2131363523;
        comment_time = 2131363524;
        common_toast_dialog = 2131363525;
        confirmBottomPanel = 2131363533;
        confirmBtn = 2131363534;
        confirmDesc = 2131363536;
        connection_date = 2131363540;
        connection_duration = 2131363541;
        connection_info = 2131363542;
        connection_item = 2131363543;
        connection_leftpanel = 2131363544;
        connection_number = 2131363545;
        connection_path = 2131363546;
        connection_response = 2131363547;
        connection_time_stamp = 2131363548;
        connection_uri = 2131363549;
        content_list = 2131363575;
        contest_event_status = 2131363577;
        country_name = 2131363595;
        country_picker_listview = 2131363596;
        country_picker_search_bar = 2131363598;
        country_picker_search_bar_divider = 2131363599;
        coupon_background = 2131363600;
        coupon_code = 2131363601;
        coupon_discount = 2131363603;
        coupon_exchange_amount = 2131363604;
        coupon_exchange_bottom_text = 2131363607;
        coupon_exchange_header_banner = 2131363609;
        coupon_exchange_icon = 2131363610;
        coupon_valid_date = 2131363611;
        coverImage = 2131363613;
        create_circle_btn = 2131363722;
        create_post_btn = 2131363723;
        current_country_name = 2131363744;
        current_country_name_container = 2131363745;
        daily_horo_constellation_name = 2131363768;
        daily_horo_date = 2131363769;
        daily_horo_description = 2131363770;
        daily_horo_greeting = 2131363772;
        daily_horo_greeting_icon = 2131363773;
        daily_horo_greeting_text = 2131363774;
        daily_horo_imgs = 2131363775;
        daily_horo_overall = 2131363777;
        daily_horo_see_more_btn = 2131363778;
        daily_horo_title = 2131363779;
        daily_horo_title_image = 2131363780;
        daily_horo_unlock_post_image = 2131363783;
        daily_horo_unlock_post_try_it = 2131363784;
        daily_horo_viewpager = 2131363785;
        debug_tools = 2131363795;
        delete_image_btn = 2131363820;
        demo_server_btn = 2131363825;
        demo_server_notice = 2131363826;
        // description is assigned 2131363830 here. description1 (2131363831) and description2
        // (2131363832) are inline, so only those two can be case labels.
        description = 2131363830;
        detail_pattern_image = 2131363850;
        details_brand_image = 2131363856;
        details_brand_name = 2131363857;
        details_colors = 2131363858;
        details_colors_container = 2131363860;
        details_divider = 2131363861;
        details_effect_name = 2131363862;
        details_feature_name = 2131363863;
        details_gradient_colors = 2131363864;
        details_intensity = 2131363867;
        details_intensity_place_holder = 2131363868;
        details_more_info = 2131363871;
        details_pattern_image = 2131363872;
        details_pattern_image1 = 2131363873;
        details_pattern_image2 = 2131363874;
        details_pattern_image3 = 2131363875;
        details_pattern_text = 2131363876;
        details_product_divider = 2131363878;
        details_product_long_name = 2131363879;
        details_products_recycler_view = 2131363880;
        details_purchase = 2131363881;
        details_reshape_recycler_view = 2131363883;
        details_section_title = 2131363884;
        details_shade_long_name = 2131363885;
        details_shade_long_name_top = 2131363886;
        details_shape_image = 2131363887;
        details_shape_intensity = 2131363888;
        developer_log = 2131363906;
        dialog_close = 2131363926;
        dim_layout = 2131363932;
        discover_tab_new = 2131363945;
        display_description = 2131363951;
        display_name = 2131363953;
        divider_for_follower_list = 2131363962;
        download_icon_img = 2131363984;
        drag_view = 2131363997;
        draggable_live_view = 2131363999;
        draggable_panel_container = 2131364000;
        edit_about_text = 2131364030;
        edit_about_text_count = 2131364031;
        edit_about_text_title = 2131364032;
        edit_avatar = 2131364033;
        edit_birthday_text_title = 2131364034;
        edit_comment_text = 2131364036;
        edit_displayname_clear_button = 2131364037;
        edit_displayname_outter = 2131364038;
        edit_displayname_text = 2131364039;
        edit_displayname_text_count = 2131364040;
        edit_displayname_title = 2131364041;
        edit_feedback_back = 2131364043;
        edit_feedback_email = 2131364044;
        edit_feedback_image_btn = 2131364045;
        edit_feedback_image_panel = 2131364046;
        edit_feedback_next = 2131364047;
        edit_feedback_text = 2131364049;
        edit_feedback_title = 2131364050;
        edit_filter_clean = 2131364051;
        edit_filter_text = 2131364053;
        edit_gender_text_title = 2131364054;
        edit_userid_clear_button = 2131364060;
        edit_userid_outter = 2131364061;
        edit_userid_text = 2131364062;
        edit_userid_text_hint = 2131364063;
        edit_userid_text_title = 2131364064;
        edit_website_text = 2131364065;
        edit_website_title = 2131364066;
        editor_pick_view = 2131364084;
        editor_picks_image = 2131364086;
        editor_picks_title = 2131364087;
        email_btn = 2131364124;
        email_option = 2131364126;
        email_subscriptions_description = 2131364129;
        email_subscriptions_list = 2131364130;
        email_subscriptions_title = 2131364131;
        email_text = 2131364132;
        email_title = 2131364133;
        empty_banner_space = 2131364170;
        empty_layout = 2131364171;
        empty_message_text = 2131364173;
        empty_template_action = 2131364174;
        empty_template_action_layout = 2131364175;
        // enableBackupBtn (2131364176) and enableBackupHintBtn (2131364177) are consecutive but
        // both set in this block, so neither is a compile-time constant.
        enableBackupBtn = 2131364176;
        enableBackupHintBtn = 2131364177;
        enter_video_wall_large_item_count = 2131364186;
        enter_video_wall_test_case = 2131364187;
        error_icon = 2131364190;
        error_message_text = 2131364192;
        et_input_email = 2131364194;
        faq_banner = 2131364322;
        faq_btn = 2131364323;
        filterSpinner = 2131364362;
        filtered_list = 2131364363;
        filtered_title = 2131364364;
        fixed_list = 2131364397;
        fixed_title = 2131364398;
        flowLayout = 2131364405;
        folder_name = 2131364409;
        folder_stub = 2131364410;
        follow = 2131364411;
        followBtn = 2131364412;
        followSubtitle = 2131364413;
        followTitle = 2131364414;
        follow_bottom_padding = 2131364416;
        follow_cards = 2131364418;
        follow_count = 2131364419;
        follow_list_panel = 2131364420;
        follow_sub = 2131364421;
        follow_suggest_subtitle = 2131364422;
        follow_suggest_title = 2131364423;
        follow_text = 2131364424;
        follow_title = 2131364425;
        follow_top_padding = 2131364426;
        // following_circle1 and following_circle2 get 2131364427 and 2131364428.
        // following_circles, the next assignment, is 2131364429.
        following_circle1 = 2131364427;
        following_circle2 = 2131364428;
        following_circles = 2131364429;
        following_circles_title = 2131364431;
        following_people = 2131364433;
        following_post_container = 2131364436;
        // footer_1, footer_2 and footer_3 receive 2131364438 to 2131364440, so footer_n equals
        // footer_1 + (n - 1) for these three.
        footer_1 = 2131364438;
        footer_2 = 2131364439;
        footer_3 = 2131364440;
        footer_detail_text = 2131364441;
        fragment_bottombar_panel = 2131364452;
        fragment_bottombar_shadow = 2131364453;
        fragment_coin_balance = 2131364454;
        fragment_main_panel = 2131364459;
        fragment_topbar_panel = 2131364461;
        free_sample_avatar_image = 2131364488;
        free_sample_banner = 2131364489;
        free_sample_duration = 2131364490;
        free_sample_event_description = 2131364491;
        free_sample_image = 2131364492;
        free_sample_join_count = 2131364493;
        free_sample_quantity = 2131364494;
        free_sample_result_address = 2131364495;
        free_sample_result_birthday = 2131364496;
        free_sample_result_footer = 2131364497;
        free_sample_result_mail = 2131364498;
        free_sample_result_message = 2131364499;
        free_sample_result_name = 2131364500;
        free_sample_result_phone = 2131364501;
        free_sample_result_product = 2131364502;
        free_sample_result_redeem_alert = 2131364503;
        free_sample_result_redeem_btn = 2131364504;
        free_sample_result_store_address = 2131364505;
        free_sample_result_store_area = 2131364506;
        free_sample_result_store_name = 2131364507;
        free_sample_tag = 2131364508;
        free_sample_time_icon = 2131364509;
        freesample_birthday_row = 2131364518;
        freesample_follow_btn = 2131364519;
        freesample_home_row = 2131364520;
        freesample_product_row = 2131364521;
        freesample_redeem_row = 2131364522;
        freesample_store_row = 2131364523;
        gdpr_age_requirement = 2131364538;
        general_bottom_bar = 2131364539;
        general_bottombar_shadow = 2131364540;
        general_empty_page = 2131364541;
        general_navigation_bar = 2131364542;
        general_tab_add = 2131364543;
        general_tab_discover = 2131364544;
        general_tab_me = 2131364545;
        general_tab_notifications = 2131364546;
        general_tab_post = 2131364547;
        general_tab_search = 2131364548;
        general_tab_shop = 2131364549;
        google_ad_call_to_action = 2131364577;
        google_ad_cover_image = 2131364578;
        google_ad_description = 2131364579;
        google_ad_title = 2131364582;
        groupName = 2131364604;
        hair_color = 2131364618;
        hint_text = 2131364636;
        horoscope_date = 2131364651;
        horoscope_name = 2131364652;
        host_avatar = 2131364656;
        host_name = 2131364657;
        hot_list = 2131364662;
        iab_purchase_flow = 2131364667;
        icon_check = 2131364676;
        imageViewPhoto = 2131364705;
        image_container = 2131364707;
        image_count = 2131364708;
        image_loading_cursor = 2131364709;
        imageview_folder_img = 2131364711;
        imageview_folder_select = 2131364712;
        imageview_photo = 2131364713;
        include_topbar_panel = 2131364729;
        instagram_id = 2131364758;
        intensity_text_container = 2131364760;
        invite_btn = 2131364771;
        issue_bottom_option = 2131364773;
        issue_bottom_option_panel = 2131364774;
        issue_btn_circle_it = 2131364775;
        issue_btn_circle_it_icon = 2131364776;
        issue_btn_circle_it_text = 2131364777;
        issue_btn_comment = 2131364778;
        issue_btn_comment_text = 2131364779;
        issue_btn_like = 2131364780;
        issue_btn_view_count = 2131364781;
        itemAddLink = 2131364783;
        itemMore = 2131364791;
        itemPhotoLibrary = 2131364794;
        itemSendMessage = 2131364796;
        itemTakePhoto = 2131364797;
        itemWritePost = 2131364799;
        item_notify_linearLayout = 2131364816;
        launch_by_web = 2131364843;
        launcher_web_container = 2131364891;
        layout_preview_container = 2131364908;
        // left_seperater is assigned 2131364924, one above the inline left_separator (2131364923).
        // They are two separate fields; use whichever name the caller's view expects.
        left_seperater = 2131364924;
        like_ico = 2131364936;
        like_list_btn = 2131364937;
        like_list_layout = 2131364938;
        like_list_text = 2131364939;
        like_text = 2131364940;
        list_ad_info = 2131364953;
        list_device_info = 2131364955;
        list_server_info = 2131364958;
        list_user_info = 2131364961;
        listview_folder = 2131364962;
        live_banner_container = 2131365011;
        live_brand_schedule_image = 2131365015;
        live_coin_exchange_coupon_title = 2131365031;
        live_coin_feature_list = 2131365032;
        live_coin_feature_title = 2131365033;
        live_coin_footer_container = 2131365034;
        live_coin_footer_list = 2131365035;
        live_earn_coin_list = 2131365039;
        live_embedded_fragment_container = 2131365041;
        live_epg_banner_image = 2131365042;
        live_epg_recyclerview = 2131365043;
        live_epg_section_header_left_text = 2131365045;
        live_epg_section_header_right_text_area = 2131365047;
        live_epg_swipe_refresh_layout = 2131365048;
        live_epg_topbar = 2131365049;
        live_epg_topbar_back = 2131365050;
        live_message_log_switch = 2131365063;
        live_player_fragment = 2131365064;
        live_player_log_switch = 2131365065;
        live_point_swipe_refresh_layout = 2131365090;
        live_post_unit = 2131365092;
        live_preview_anim = 2131365094;
        live_promotion_banner_fragment_container = 2131365097;
        live_reward_amazon_gift_card_image = 2131365103;
        live_reward_claim = 2131365105;
        live_reward_claim_code = 2131365106;
        live_reward_coupon_code = 2131365107;
        live_reward_dollar_value = 2131365109;
        live_reward_gift_card_title = 2131365110;
        live_reward_instruction = 2131365111;
        live_reward_recyclerview = 2131365112;
        live_schedule_bg = 2131365113;
        live_schedule_tv = 2131365116;
        live_show_training_switch = 2131365123;
        live_status_view_switch = 2131365124;
        live_video_wall_back = 2131365134;
        live_video_wall_banner_image = 2131365135;
        live_video_wall_caster_name = 2131365136;
        live_video_wall_fragment_container = 2131365137;
        live_video_wall_hot_icon = 2131365138;
        live_video_wall_info_container = 2131365139;
        live_video_wall_info_live_container = 2131365140;
        live_video_wall_item_avatar = 2131365141;
        live_video_wall_item_like = 2131365142;
        live_video_wall_item_title = 2131365143;
        live_video_wall_item_watch = 2131365144;
        live_video_wall_live_icon = 2131365147;
        live_video_wall_live_item_like = 2131365148;
        live_video_wall_live_item_watch = 2131365149;
        // daltarex_network_unstable (2131365167) is assigned between
        // live_video_wall_live_item_watch (2131365149) and luxury_ribbon (2131365227). At this
        // point the block follows numeric value rather than alphabetical spelling.
        daltarex_network_unstable = 2131365167;
        luxury_ribbon = 2131365227;
        main_layout = 2131365248;
        main_observable_root_layout = 2131365249;
        main_view_pager = 2131365254;
        mask = 2131365301;
        me_ad_view_indicator = 2131365329;
        me_ad_view_pager = 2131365330;
        me_avatar = 2131365331;
        me_change_avatar_btn = 2131365335;
        me_change_cover_btn = 2131365336;
        me_create_btn_text = 2131365338;
        me_description = 2131365339;
        me_display_name = 2131365340;
        me_edit_about = 2131365341;
        me_empty_message_text = 2131365342;
        me_empty_template_text = 2131365343;
        me_look_makeup = 2131365345;
        me_look_mode_switcher = 2131365346;
        me_look_nails = 2131365347;
        me_reward_bar = 2131365350;
        me_reward_bar_four_items = 2131365352;
        me_reward_bar_two_items = 2131365355;
        me_right_arrow = 2131365361;
        me_tab_scroll_view = 2131365362;
        me_top_background = 2131365363;
        me_userType = 2131365364;
        me_userType_icon = 2131365365;
        me_userid = 2131365366;
        me_website = 2131365367;
        me_write_post_btn = 2131365368;
        message_btn = 2131365391;
        more_comment_btn = 2131365425;
        more_like_list_btn = 2131365427;
        more_option = 2131365428;
        more_option_panel = 2131365429;
        my_coupon_wallet_coupon_title = 2131365463;
        my_coupon_wallet_header_empty = 2131365464;
        my_coupon_wallet_header_nonempty = 2131365465;
        my_rating = 2131365466;
        my_rating_first = 2131365467;
        my_rating_outer = 2131365468;
        my_rating_title = 2131365469;
        // name is assigned 2131365470 here. As a non-constant field, it must be compared with
        // if/else or equals-style checks, not used as a switch case.
        name = 2131365470;
        nativeAdView = 2131365472;
        newsletter_switch = 2131365523;
        next = 2131365524;
        no_image_loading_cursor = 2131365538;
        nonVideoLayout = 2131365541;
        normal_layout = 2131365549;
        not_now_btn = 2131365551;
        notification_avatar = 2131365557;
        notification_container = 2131365559;
        notification_message_1st_line = 2131365562;
        notification_message_2nd_line = 2131365563;
        open_log = 2131365605;
        option_list = 2131365611;
        page_indicator = 2131365628;
        panel_container = 2131365661;
        past_streaming_no_upcoming_live = 2131365674;
        past_streaming_swipe_refresh_layout = 2131365675;
        past_streaming_vertical_recyclerview = 2131365676;
        photo_comment_count_outter = 2131365757;
        photo_num = 2131365760;
        photo_recycler_view = 2131365761;
        photo_text_background = 2131365763;
        photo_view_bottom_bar = 2131365764;
        photo_view_close = 2131365765;
        photo_view_pager = 2131365767;
        photo_view_photo = 2131365768;
        photo_view_text = 2131365769;
        photo_view_text_scroll = 2131365770;
        photo_view_top = 2131365771;
        playTimeText = 2131365789;
        post_act_btn_try_it_count_outter = 2131365815;
        post_action_buttons = 2131365816;
        post_action_buy = 2131365817;
        post_action_buy_img = 2131365818;
        post_action_buy_sold_out = 2131365819;
        post_action_buy_text = 2131365820;
        post_action_try = 2131365821;
        post_action_try_img = 2131365822;
        post_action_try_text = 2131365823;
        post_ago = 2131365824;
        post_article = 2131365825;
        post_article_latter = 2131365826;
        post_author = 2131365827;
        post_avatar = 2131365829;
        post_banner_mask = 2131365831;
        post_bottom_padding = 2131365832;
        post_box = 2131365833;
        post_btn = 2131365834;
        post_buyable = 2131365835;
        post_buyable_link = 2131365836;
        post_buyable_price = 2131365837;
        post_buyable_sold_out = 2131365838;
        post_buyable_text = 2131365839;
        post_comment_btn = 2131365841;
        post_comment_camera = 2131365842;
        post_comment_count = 2131365843;
        post_comment_icon = 2131365844;
        post_comment_text = 2131365845;
        post_cover = 2131365846;
        post_cover_adjusted_panel = 2131365847;
        post_cover_background = 2131365848;
        post_description = 2131365849;
        post_description_divider = 2131365850;
        post_description_more = 2131365851;
        post_download_count = 2131365852;
        post_download_icon = 2131365853;
        post_engagement_divider = 2131365854;
        post_engagement_text = 2131365855;
        post_horoscope_header = 2131365856;
        post_horoscope_header_index = 2131365857;
        post_horoscope_header_title = 2131365858;
        post_host = 2131365859;
        post_how_to_header_icon = 2131365860;
        post_how_to_header_index = 2131365861;
        post_how_to_header_subtitle = 2131365862;
        post_how_to_view = 2131365863;
        post_how_to_view_gap = 2131365864;
        post_img = 2131365865;
        post_img_local = 2131365866;
        post_index = 2131365867;
        post_item = 2131365868;
        post_layout = 2131365869;
        post_like_comment_outter = 2131365870;
        post_like_count = 2131365871;
        post_like_icon = 2131365872;
        post_like_panel = 2131365873;
        post_live_icon = 2131365874;
        // post_live_like (2131365875) and post_live_preview (2131365877) are set here. The inline
        // post_live_like_icon fills 2131365876 between them.
        post_live_like = 2131365875;
        post_live_preview = 2131365877;
        post_live_status = 2131365878;
        post_live_trailer_date = 2131365880;
        post_live_trailer_name = 2131365881;
        post_live_trailer_outter = 2131365882;
        post_live_watch = 2131365883;
        post_more_horoscope = 2131365885;
        post_more_horoscope_grid_stub = 2131365887;
        post_photo = 2131365889;
        post_play_icon = 2131365890;
        post_promotion = 2131365893;
        post_related_posts = 2131365894;
        post_remind_me_outter = 2131365895;
        post_repost_count = 2131365896;
        post_repost_icon = 2131365897;
        post_smart_tags = 2131365902;
        post_smart_tags_container = 2131365903;
        post_source_list_view = 2131365904;
        post_source_posts = 2131365905;
        post_steps = 2131365906;
        post_stitle_1 = 2131365907;
        post_stitle_2 = 2131365908;
        post_stitle_3 = 2131365909;
        post_tag = 2131365910;
        post_tags_area = 2131365911;
        post_tags_menu = 2131365912;
        post_time_ago = 2131365913;
        post_title = 2131365915;
        post_top_panel = 2131365916;
        post_trailer_info_outter = 2131365917;
        post_try_it = 2131365918;
        post_try_it_action = 2131365919;
        post_try_it_button = 2131365920;
        post_try_it_count_outter = 2131365921;
        post_try_it_outter = 2131365922;
        post_type_view_holder = 2131365923;
        post_unit_container = 2131365924;
        post_video_preview_play_icon = 2131365926;
        post_view = 2131365927;
        post_view_pager = 2131365928;
        post_webview_placeholder = 2131365930;
        preview_image = 2131365967;
        preview_image_mask = 2131365969;
        product_brand = 2131365996;
        product_btn_consultation = 2131366000;
        product_btn_locate_store = 2131366001;
        product_btn_more_info = 2131366002;
        product_btn_purchase = 2131366003;
        product_btn_review = 2131366004;
        product_btn_review_count = 2131366005;
        product_btn_try_it = 2131366006;
        product_btn_try_it_count = 2131366007;
        product_desc = 2131366010;
        product_desc_expend = 2131366011;
        product_description = 2131366012;
        product_full_review_btn = 2131366015;
        product_full_review_panel = 2131366016;
        product_image = 2131366020;
        product_info = 2131366022;
        product_info_bar = 2131366023;
        product_info_btn = 2131366024;
        product_name = 2131366032;
        product_promotion_bottom_bar_root = 2131366043;
        product_promotion_cabinet = 2131366044;
        product_rating = 2131366053;
        product_rating_only_panel = 2131366054;
        product_review_banner = 2131366055;
        product_review_sku_item_name = 2131366057;
        product_review_sku_name = 2131366058;
        product_thumb = 2131366064;
        product_title = 2131366066;
        product_try_it_outter = 2131366067;
        product_type_name = 2131366068;
        product_type_outter = 2131366069;
        profile_avatar = 2131366074;
        profile_banner_inside = 2131366075;
        profile_detail_region = 2131366076;
        profile_developer = 2131366077;
        profile_developer_region = 2131366078;
        profile_general_region = 2131366079;
        profile_username_item = 2131366081;
        program_guide_item_live_icon = 2131366084;
        program_guide_item_remind_me = 2131366085;
        program_guide_item_remind_me_check = 2131366086;
        program_guide_item_remind_me_text = 2131366087;
        program_guide_vertical_separate = 2131366090;
        program_schedule = 2131366091;
        program_title = 2131366092;
        // progressBar gets 2131366093 and progress_bar gets 2131366098. Two spellings, two
        // different ids.
        progressBar = 2131366093;
        progress_bar = 2131366098;
        promote_coin_icon_image = 2131366108;
        promote_coin_icon_value = 2131366109;
        promote_description = 2131366110;
        promote_icon = 2131366111;
        promote_title = 2131366112;
        promotion_switch = 2131366115;
        rating_icon = 2131366152;
        // recom_avatar1 to recom_avatar3 receive 2131366159 to 2131366161, consecutive in suffix
        // order.
        recom_avatar1 = 2131366159;
        recom_avatar2 = 2131366160;
        recom_avatar3 = 2131366161;
        register_accept_btn = 2131366183;
        register_birthday = 2131366185;
        register_confirm_password = 2131366186;
        register_continue_btn = 2131366187;
        register_current_password = 2131366188;
        register_description_text = 2131366189;
        register_email_id = 2131366191;
        register_facebook = 2131366192;
        register_id = 2131366194;
        register_info_panel = 2131366195;
        register_link_forget_password = 2131366196;
        register_link_new_account = 2131366197;
        register_link_sign_in = 2131366198;
        register_new_password = 2131366199;
        register_now_btn = 2131366200;
        register_password = 2131366202;
        register_wrong_info = 2131366204;
        remind_me_ok_icon = 2131366208;
        reply_auther = 2131366242;
        reply_avatar = 2131366243;
        reply_count = 2131366244;
        report_name = 2131366248;
        report_reason_selector = 2131366249;
        report_reason_text = 2131366250;
        reshapeMultiIntensity = 2131366257;
        reshapeText = 2131366260;
        reviewers_number = 2131366278;
        reviewers_outer = 2131366279;
        reviewers_rating = 2131366280;
        // right_separator is assigned 2131366300. The inline right_seperater is 2131366301, a
        // different field.
        right_separator = 2131366300;
        root = 2131366319;
        scroller = 2131366371;
        search_category_img = 2131366379;
        search_suggestion_list = 2131366387;
        search_tab_circles = 2131366388;
        search_tab_indicator = 2131366389;
        search_tab_people = 2131366391;
        search_tab_posts = 2131366392;
        search_top_button = 2131366394;
        second_view = 2131366401;
        see_more_btn = 2131366416;
        seekBarContainer = 2131366420;
        setting_btn = 2131366472;
        shape_intensity = 2131366481;
        shareItemIcon = 2131366502;
        shareItemName = 2131366504;
        shareItemRecyclerView = 2131366505;
        share_panel = 2131366594;
        share_to_background = 2131366596;
        sharein_category_icon = 2131366600;
        sharein_category_text = 2131366603;
        shopCartCount = 2131366611;
        shoppingCartContainer = 2131366633;
        sku_brand = 2131366753;
        sku_item_thumb = 2131366756;
        sku_name = 2131366758;
        sku_thumb = 2131366765;
        social_intro_link = 2131366793;
        social_name = 2131366794;
        sortSpinner = 2131366796;
        spinner = 2131366805;
        starDescText = 2131366828;
        starDisplayPanel = 2131366829;
        state_text = 2131366844;
        static_text_touch = 2131366850;
        status_panel = 2131366858;
        status_view = 2131366860;
        // step1 and step2 are 2131366861 and 2131366862. The next value, 2131366863, belongs to
        // stickerBtn, not to a third step.
        step1 = 2131366861;
        step2 = 2131366862;
        storelink_btn = 2131366892;
        strokeText = 2131366894;
        submission_description = 2131366903;
        submission_gallery = 2131366904;
        subscribe_btn = 2131366907;
        subtitle = 2131366910;
        suggestionTagsGridView = 2131366911;
        suggestion_header = 2131366912;
        suggestion_header_clean_icon = 2131366914;
        suggestion_header_clear_text = 2131366915;
        suggestion_header_progress = 2131366916;
        suggestion_header_text = 2131366917;
        suggestion_layout = 2131366918;
        suggestion_list = 2131366919;
        suggestion_text = 2131366920;
        suggestion_title_text = 2131366921;
        swipeRefreshLayout = 2131366924;
        system_info = 2131366938;
        tab_bar = 2131366947;
        tab_container = 2131366949;
        tab_layout = 2131366950;
        tab_selector = 2131366952;
        tab_status_fieldname = 2131366953;
        tab_status_new = 2131366954;
        tab_status_number = 2131366955;
        tagEditBox = 2131366960;
        // tag_campaign_group_name (2131366965) and tag_campaign_id (2131366966) are set here.
        // tag_icon at 2131366967 is inline.
        tag_campaign_group_name = 2131366965;
        tag_campaign_id = 2131366966;
        tag_live_video_info = 2131366969;
        tag_points_by_author = 2131366975;
        tag_points_by_author_layout = 2131366976;
        tag_points_container = 2131366977;
        tag_points_live_replay_video_not_available = 2131366979;
        tag_points_photo = 2131366980;
        template_empty_page = 2131367002;
        test_fullscreen = 2131367014;
        testing_function = 2131367019;
        textureImageView = 2131367062;
        textview_folder_name = 2131367065;
        textview_photo_num = 2131367066;
        thick_intensity = 2131367072;
        // title is assigned 2131367107. Other title-like names (txt_title, layout_title,
        // top_bar_title) each carry their own value.
        title = 2131367107;
        titleVerifyBtn = 2131367113;
        titleVerifyEmail = 2131367114;
        toast_text = 2131367124;
        top_bar_background = 2131367163;
        top_bar_btn_add_post = 2131367164;
        top_bar_btn_back = 2131367165;
        top_bar_edit_panel = 2131367167;
        top_bar_left_panel = 2131367168;
        top_bar_right_icon = 2131367169;
        top_bar_right_icon_sub = 2131367170;
        top_bar_right_panel = 2131367171;
        top_bar_right_share_in_icon = 2131367172;
        top_bar_right_text = 2131367173;
        top_bar_right_text_btn = 2131367174;
        top_bar_right_text_desc = 2131367175;
        top_bar_title = 2131367176;
        top_bar_title_edit = 2131367177;
        top_bar_title_edit_clean = 2131367178;
        top_bar_title_edit_icon = 2131367179;
        top_bar_title_edit_left_padding = 2131367180;
        top_bar_title_layout = 2131367181;
        totalTimeText = 2131367187;
        trending_tag_text = 2131367202;
        tried_count = 2131367204;
        try_it_button_icon = 2131367222;
        try_it_button_text = 2131367223;
        try_it_icon = 2131367224;
        tv_gdpr_notice = 2131367243;
        updown_shadow_panel = 2131367276;
        userItem = 2131367281;
        user_profile_address = 2131367294;
        user_profile_beauty_birthday = 2131367295;
        user_profile_birthday_outter = 2131367296;
        user_profile_eyecolor_black = 2131367297;
        user_profile_eyecolor_blue = 2131367298;
        user_profile_eyecolor_darkbrown = 2131367299;
        user_profile_eyecolor_gray = 2131367300;
        user_profile_eyecolor_green = 2131367301;
        user_profile_eyecolor_hazel = 2131367302;
        user_profile_gender_outter = 2131367303;
        user_profile_haircolor_black = 2131367304;
        user_profile_haircolor_black_ico = 2131367305;
        user_profile_haircolor_blonde = 2131367306;
        user_profile_haircolor_blonde_ico = 2131367307;
        user_profile_haircolor_brown = 2131367308;
        user_profile_haircolor_brown_ico = 2131367309;
        user_profile_haircolor_darkbrown = 2131367310;
        user_profile_haircolor_darkbrown_ico = 2131367311;
        user_profile_haircolor_gray = 2131367312;
        user_profile_haircolor_gray_ico = 2131367313;
        user_profile_haircolor_red = 2131367314;
        user_profile_haircolor_red_ico = 2131367315;
        user_profile_hairtexture_coarse = 2131367316;
        user_profile_hairtexture_fine = 2131367317;
        user_profile_hairtexture_medium = 2131367318;
        user_profile_hairtexture_thick = 2131367319;
        user_profile_hairtype_coils = 2131367320;
        user_profile_hairtype_curly = 2131367321;
        user_profile_hairtype_straight = 2131367322;
        // user_profile_hairtype_wavy gets 2131367323 and user_profile_lashlength_long gets
        // 2131367325. The inline user_profile_hint takes 2131367324 between them.
        user_profile_hairtype_wavy = 2131367323;
        user_profile_lashlength_long = 2131367325;
        user_profile_lashlength_medium = 2131367326;
        user_profile_lashlength_short = 2131367327;
        user_profile_name = 2131367328;
        user_profile_phone = 2131367329;
        user_profile_private_info = 2131367330;
        user_profile_private_info_ex = 2131367331;
        user_profile_receiveEmail = 2131367332;
        user_profile_scroll_view = 2131367333;
        user_profile_send_btn = 2131367334;
        user_profile_sex_female = 2131367335;
        user_profile_sex_male = 2131367336;
        user_profile_sex_unspecified = 2131367337;
        user_profile_skin_combo = 2131367338;
        user_profile_skin_dry = 2131367339;
        user_profile_skin_normal = 2131367340;
        user_profile_skin_oily = 2131367341;
        user_profile_skinsensitivity_no = 2131367342;
        user_profile_skinsensitivity_yes = 2131367343;
        user_profile_skintone_dark = 2131367344;
        user_profile_skintone_dark_ico = 2131367345;
        user_profile_skintone_deep = 2131367346;
        user_profile_skintone_deep_ico = 2131367347;
        user_profile_skintone_fair = 2131367348;
        user_profile_skintone_fair_ico = 2131367349;
        user_profile_skintone_light = 2131367350;
        user_profile_skintone_light_ico = 2131367351;
        user_profile_skintone_med = 2131367352;
        user_profile_skintone_med_ico = 2131367353;
        user_profile_title_text = 2131367354;
        user_review_panel = 2131367355;
        videoContentContainer = 2131367371;
        videoControlView = 2131367372;
        videoLayout = 2131367381;
        videoPlayContainer = 2131367387;
        videoPlayRoot = 2131367388;
        videoPlayerFragment = 2131367394;
        videoSeeker = 2131367407;
        video_download_icon = 2131367424;
        video_frame = 2131367426;
        video_play_icon = 2131367427;
        // view_pager is assigned 2131367437; the inline viewpager is 2131367447. The two are not
        // interchangeable.
        view_pager = 2131367437;
        virtual_me_top_background = 2131367461;
        virtual_me_userid = 2131367462;
        virtual_setting_btn = 2131367463;
        virtual_top_bar_left_btn = 2131367464;
        // waiting_cursor is 2131367473. The inline waitingCursor is 2131367472, and
        // waiting_cursor_icon is 2131367474.
        waiting_cursor = 2131367473;
        waiting_text = 2131367475;
        web_fragment_container = 2131367488;
        web_view = 2131367489;
        wrap_layout = 2131367517;
        write_post_add_photo = 2131367518;
        write_post_add_photo_layout = 2131367520;
        write_post_content = 2131367521;
        write_post_layout = 2131367522;
        write_post_separator = 2131367523;
        write_post_text = 2131367524;
        write_post_title = 2131367525;
        // youtube_view (2131367546) is the last assignment in the block. Once the block finishes,
        // every blank final holds its value and none can change again.
        youtube_view = 2131367546;
    }
// Integer constants that identify view resources, used for looking up widgets by id.
public static final int bc_fb_login_panel;
/**
 * From here on, blank finals are declared after the block that assigns them; bc_fb_more, for
 * example, gets 2131362558 at the static block's line for it. To find or change one of these
 * values, search the static block, not the declaration.
 */
public static final int bc_fb_more;
public static final int bc_feedback_appver;
public static final int bc_feedback_description;
public static final int bc_feedback_devicemodel;
public static final int bc_feedback_email;
public static final int bc_feedback_image_panel;
public static final int bc_feedback_osver;
public static final int bc_feedback_time;
public static final int bc_flexible_recyclerview;
public static final int bc_flexible_swipe_refresh_layout;
/**
 * bc_footer_height_view is inline at 2131362568, between bc_flexible_swipe_refresh_layout
 * (2131362567) and bc_footer_panel (2131362569), both set in the static block.
 */
public static final int bc_footer_height_view = 2131362568;
public static final int bc_footer_panel;
public static final int bc_footer_waiting_cursor;
public static final int bc_get_coin_btn;
public static final int bc_get_coin_title = 2131362572;
public static final int bc_goto_alert = 2131362573;
public static final int bc_goto_image;
public static final int bc_goto_left_text;
public static final int bc_goto_right_text;
public static final int bc_goto_right_text_hint = 2131362577;
public static final int bc_have_an_account;
public static final int bc_hint_bar;
public static final int bc_hint_text = 2131362580;
public static final int bc_home_following;
public static final int bc_home_following_text;
public static final int bc_home_message_btn;
public static final int bc_home_search_btn;
public static final int bc_home_trending;
public static final int bc_home_trending_text;
public static final int bc_horo_aquarius;
public static final int bc_horo_aries;
public static final int bc_horo_cancer;
public static final int bc_horo_capricorn;
public static final int bc_horo_fortune_text;
public static final int bc_horo_gemini;
public static final int bc_horo_header_image;
public static final int bc_horo_header_outer;
public static final int bc_horo_header_view_pager;
public static final int bc_horo_header_zoom;
public static final int bc_horo_leo;
public static final int bc_horo_libra;
public static final int bc_horo_look_text;
public static final int bc_horo_pisces;
public static final int bc_horo_sagittarius;
public static final int bc_horo_scorpio;
public static final int bc_horo_taurus;
public static final int bc_horo_virgo;
public static final int bc_horoscope_item_count;
public static final int bc_horoscope_item_image;
public static final int bc_horoscope_item_title;
public static final int bc_how_to_makeup_text;
public static final int bc_how_to_photos_text;
public static final int bc_how_to_tab_makeup;
public static final int bc_how_to_tab_photos;
/**
 * bc_icon_pick is inline at 2131362612. It sits between bc_how_to_tab_photos (2131362611) and
 * bc_invite_contacts (2131362613), both assigned in the block.
 */
public static final int bc_icon_pick = 2131362612;
public static final int bc_invite_contacts;
public static final int bc_invite_more;
public static final int bc_invite_panel_contacts;
public static final int bc_invite_panel_more;
public static final int bc_invite_panel_twitter;
public static final int bc_invite_twitter;
public static final int bc_invite_via_contacts;
public static final int bc_invite_via_copy_link;
public static final int bc_invite_via_email;
public static final int bc_invite_via_line;
public static final int bc_invite_via_twitter;
public static final int bc_limited_time_coin_btn;
public static final int bc_limited_time_value;
public static final int bc_list_view;
public static final int bc_log_browser_list_view;
public static final int bc_log_out_btn;
public static final int bc_login_panel = 2131362629;
public static final int bc_long_press_tutorial_close;
public static final int bc_long_press_tutorial_panel;
public static final int bc_look_salon_ad_container = 2131362632;
public static final int bc_look_salon_ad_panel;
public static final int bc_look_tab_makeup;
public static final int bc_look_tab_nails;
public static final int bc_looks_brands_header;
public static final int bc_looks_brands_list;
public static final int bc_looks_brands_outer;
public static final int bc_looks_brands_see_all;
public static final int bc_looks_makeup_text;
public static final int bc_looks_nails_text;
public static final int bc_main_layout = 2131362642;
public static final int bc_master_author;
public static final int bc_master_avatar;
public static final int bc_master_cover;
public static final int bc_master_desc;
public static final int bc_master_divider = 2131362647;
public static final int bc_master_name;
public static final int bc_me_auto_follow_back_toast;
public static final int bc_me_background_top = 2131362650;
public static final int bc_me_cloud_album_hint;
public static final int bc_me_cloud_album_icon;
public static final int bc_me_cloud_album_promote;
public static final int bc_me_cloud_album_text;
public static final int bc_me_following;
public static final int bc_me_header;
public static final int bc_me_icon = 2131362657;
public static final int bc_me_new_alert;
public static final int bc_me_product_ex;
public static final int bc_me_topbar_option;
public static final int bc_message_icon = 2131362661;
public static final int bc_new_icon = 2131362662;
public static final int bc_new_post;
public static final int bc_new_post_outter;
public static final int bc_nextTimeButton;
public static final int bc_notification_advisors;
public static final int bc_notification_advisors_div;
public static final int bc_notification_advisors_text = 2131362669;
public static final int bc_notification_avatar;
public static final int bc_notification_avatar_layout = 2131362671;
public static final int bc_notification_bottom_image;
public static final int bc_notification_chat_div = 2131362673;
public static final int bc_notification_comment_desc;
public static final int bc_notification_divi;
public static final int bc_notification_group_avatar_1 = 2131362676;
public static final int bc_notification_group_avatar_2 = 2131362677;
public static final int bc_notification_icon = 2131362678;
public static final int bc_notification_last_message_desc = 2131362679;
public static final int bc_notification_main_desc;
public static final int bc_notification_main_time;
public static final int bc_notification_member_number = 2131362682;
public static final int bc_notification_new_alert;
public static final int bc_notification_outter = 2131362684;
public static final int bc_notification_people;
public static final int bc_notification_people_text = 2131362686;
public static final int bc_notification_right_image;
public static final int bc_notification_right_image_mask;
public static final int bc_notification_right_image_square_mask;
public static final int bc_notification_right_layout = 2131362690;
public static final int bc_notification_right_panel = 2131362691;
public static final int bc_notification_you;
public static final int bc_notification_you_text = 2131362693;
/**
 * bc_or is inline at 2131362694; bc_or_saperate, the next blank final, gets 2131362695.
 */
public static final int bc_or = 2131362694;
public static final int bc_or_saperate;
public static final int bc_perfect_logotype = 2131362696;
public static final int bc_pf_header_layout;
public static final int bc_photo_selector;
public static final int bc_photo_selector_count;
public static final int bc_photo_selector_next_btn;
public static final int bc_photo_selector_prev_btn;
public static final int bc_photo_selector_up_padding;
public static final int bc_popup_category;
public static final int bc_product_filter_btn = 2131362704;
public static final int bc_product_filter_panel = 2131362705;
public static final int bc_product_header_div;
public static final int bc_product_name = 2131362707;
public static final int bc_product_review_desc = 2131362708;
public static final int bc_product_sort_btn = 2131362709;
/**
 * bc_promote_desc_1 (2131362710) and bc_promote_desc_3 (2131362712) are constants, but desc_2 in
 * between is a blank final. A switch over the three must handle desc_2 outside the switch.
 */
public static final int bc_promote_desc_1 = 2131362710;
public static final int bc_promote_desc_2;
public static final int bc_promote_desc_3 = 2131362712;
public static final int bc_promote_follow_panel = 2131362713;
public static final int bc_promote_icon_1 = 2131362714;
public static final int bc_promote_icon_2;
public static final int bc_promote_icon_3 = 2131362716;
public static final int bc_promote_register_view;
public static final int bc_promote_title_1 = 2131362718;
public static final int bc_promote_title_2;
public static final int bc_promote_title_3 = 2131362720;
public static final int bc_publications_follow;
public static final int bc_publications_image;
public static final int bc_publications_name;
public static final int bc_pull_to_refresh_layout;
public static final int bc_purchased_coin_btn;
public static final int bc_purchased_coin_value;
public static final int bc_register_desc;
public static final int bc_register_hint = 2131362728;
public static final int bc_register_padding;
public static final int bc_register_panel = 2131362730;
public static final int bc_register_promote_1_host;
public static final int bc_register_promote_2_host;
public static final int bc_register_promote_3_host;
public static final int bc_register_title;
public static final int bc_remind_me_text = 2131362735;
public static final int bc_report_list_view;
public static final int bc_search_header2 = 2131362737;
public static final int bc_search_trending_tag;
public static final int bc_selector_image = 2131362739;
public static final int bc_selector_left_text;
public static final int bc_share_bcm_desc = 2131362741;
public static final int bc_share_bcm_icon = 2131362742;
public static final int bc_share_bcm_item;
public static final int bc_share_bcm_title = 2131362744;
public static final int bc_share_dialog_more_panel;
public static final int bc_share_dialog_title;
public static final int bc_sharein_accept;
public static final int bc_sharein_alert_repost;
public static final int bc_sharein_background;
public static final int bc_sharein_btn;
public static final int bc_sharein_circle;
public static final int bc_sharein_count_info;
public static final int bc_sharein_cover_photo_pager;
public static final int bc_sharein_dialog;
public static final int bc_sharein_imageinfo;
public static final int bc_sharein_left_photo;
public static final int bc_sharein_main_page;
public static final int bc_sharein_resolution;
public static final int bc_sharein_right_photo;
public static final int bc_sharein_selected_category_icon;
public static final int bc_sharein_selected_category_icon_panel;
public static final int bc_sharein_selected_category_maskicon = 2131362762;
public static final int bc_sharein_sub_page;
public static final int bc_sharein_text_info;
public static final int bc_sharein_tutorial_close;
public static final int bc_sharein_tutorial_panel;
public static final int bc_sign_in_inner = 2131362767;
public static final int bc_sign_in_view;
public static final int bc_smart_tag;
public static final int bc_status_bar_padding;
public static final int bc_switch_tab_panel;
public static final int bc_tab_bar = 2131362772;
public static final int bc_title_layout;
public static final int bc_toast_desc_outter = 2131362774;
public static final int bc_toast_left_image;
public static final int bc_toast_left_outter = 2131362776;
public static final int bc_toast_main_desc;
public static final int bc_toast_outter;
public static final int bc_toast_sub_desc;
public static final int bc_toast_view;
public static final int bc_top_bar_btn_close;
public static final int bc_top_bar_home;
public static final int bc_top_bar_left_btn;
public static final int bc_top_shadow_line;
public static final int bc_trending_tag;
public static final int bc_trending_tag_image;
public static final int bc_trending_tag_panel;
public static final int bc_trending_tag_text;
public static final int bc_unlock_daily_horoscope_title;
/**
 * bc_unread_dot (2131362790) is inline. bc_upgrade_desc (2131362791) and bc_upgrade_title
 * (2131362792) follow consecutively.
 */
public static final int bc_unread_dot = 2131362790;
public static final int bc_upgrade_desc = 2131362791;
public static final int bc_upgrade_title = 2131362792;
public static final int bc_upload_dialog_cancel_btn;
public static final int bc_upload_dialog_message;
public static final int bc_upload_dialog_progress_message;
public static final int bc_upload_dialog_progressbar;
public static final int bc_user_grid_popup;
public static final int bc_user_grid_view;
public static final int bc_user_list_panel;
public static final int bc_verify_btn;
public static final int bc_verify_icon = 2131362801;
public static final int bc_view_enail_verify_hint_view;
public static final int bc_view_hot_topic_header_outter;
public static final int bc_view_indicator;
public static final int bc_view_item_search_header_suggestion;
public static final int bc_view_pager;
public static final int bc_view_pager_container;
public static final int bc_view_search_recommend_outter;
public static final int bc_view_search_trending_tag_header_outter;
public static final int bc_view_waiting_panel;
public static final int bc_virtual_login_container = 2131362811;
public static final int bc_virtual_login_panel;
public static final int bc_wechat_login;
public static final int bc_wechat_login_panel;
public static final int bc_wechat_more;
public static final int bc_weekly_stars_banner = 2131362816;
public static final int bc_weibo_btn_text;
public static final int bc_weibo_login;
public static final int bc_weibo_login_panel;
public static final int bc_weibo_more;
public static final int bc_welcome_desc_panel = 2131362821;
public static final int bc_welcome_desc_text;
public static final int bc_welcome_title_text;
public static final int bc_write_post_option_background;
public static final int bcr_post_image;
public static final int bcr_posts;
public static final int bcr_source;
public static final int beauty_index_image;
public static final int beauty_lover_banner;
/**
 * bestChoice is 2131362855. A gap separates it from beauty_lover_banner (2131362850, assigned in
 * the block).
 */
public static final int bestChoice = 2131362855;
public static final int bevel = 2131362861;
public static final int blockBtn = 2131362881;
public static final int block_content_learn_more_text;
public static final int block_content_title;
public static final int block_divider_line = 2131362885;
public static final int block_icon = 2131362886;
public static final int block_let_us_know_text;
public static final int block_ok;
public static final int block_status_text;
public static final int block_violation_text;
public static final int blocking = 2131362891;
public static final int bottom = 2131362896;
public static final int bottom_bar = 2131362919;
public static final int bottom_bar_tab_add;
public static final int bottom_bar_tab_discover;
public static final int bottom_bar_tab_me;
public static final int bottom_bar_tab_notifications;
public static final int bottom_bar_tab_post_icon;
public static final int bottom_bar_tab_search;
public static final int bottom_bar_tab_shop;
public static final int bottom_bar_tab_write_post;
public static final int bottom_bar_tab_write_post_icon;
public static final int bottom_div = 2131362934;
public static final int bottom_end_line = 2131362935;
public static final int bottom_tab_bar;
public static final int bounce = 2131362939;
public static final int box_count = 2131362943;
public static final int brand_cover = 2131362961;
public static final int brand_event_title;
public static final int brand_event_title_row;
public static final int brand_header_all = 2131362964;
public static final int brand_info = 2131362965;
public static final int brand_logo = 2131362966;
public static final int brand_logo_replay = 2131362967;
public static final int brand_name;
public static final int broadcast_title = 2131362971;
public static final int broadcaster_avatar = 2131362972;
public static final int broadcaster_info = 2131362973;
public static final int broadcaster_info_bar = 2131362974;
public static final int broadcaster_name = 2131362975;
public static final int broadcaster_title = 2131362976;
public static final int browser_actions_header_text = 2131362979;
public static final int browser_actions_menu_item_icon = 2131362980;
public static final int browser_actions_menu_item_text = 2131362981;
public static final int browser_actions_menu_items = 2131362982;
public static final int browser_actions_menu_view = 2131362983;
public static final int btnBottomDone = 2131362991;
public static final int btnBrandCall;
public static final int btnCancel = 2131362996;
public static final int btnDownload = 2131363002;
public static final int btn_agree_continue;
public static final int btn_later;
public static final int btn_see_coins;
public static final int btn_take_quiz = 2131363023;
public static final int btn_take_survey = 2131363024;
public static final int btn_yes;
public static final int bubble_container;
public static final int bubble_text;
public static final int bufferingView;
/**
 * bullet_message_1 to bullet_message_3 are 2131363031 to 2131363033, suffix and value in step.
 */
public static final int bullet_message_1 = 2131363031;
public static final int bullet_message_2 = 2131363032;
public static final int bullet_message_3 = 2131363033;
public static final int burst_send = 2131363034;
public static final int burst_send_container = 2131363035;
public static final int button = 2131363041;
public static final int buttonDisconnect = 2131363047;
public static final int buttonPanel = 2131363048;
public static final int buy_coin_button = 2131363052;
public static final int buy_post_view_pager;
public static final int cabinet_image_container = 2131363054;
public static final int cabinet_product = 2131363055;
public static final int cabinet_product_brand = 2131363056;
public static final int cabinet_product_container = 2131363057;
public static final int cabinet_product_description = 2131363058;
public static final int cabinet_product_no_crop = 2131363059;
public static final int cabinet_product_title = 2131363060;
public static final int cabinet_shop_list_entry_container = 2131363061;
public static final int cabinet_shop_list_item_count = 2131363062;
public static final int cache_info;
public static final int callMeasure = 2131363067;
public static final int cameraGestureHintTextView = 2131363097;
public static final int camera_button = 2131363136;
public static final int camera_tab_button = 2131363145;
public static final int cancel = 2131363151;
public static final int cancel_action = 2131363154;
public static final int cancel_btn = 2131363156;
public static final int cancel_button = 2131363157;
public static final int caption_close = 2131363158;
public static final int caption_fragment = 2131363159;
public static final int caption_list = 2131363160;
public static final int caption_title = 2131363161;
public static final int carryVelocity = 2131363170;
public static final int celebrity_info;
public static final int center = 2131363193;
public static final int chain = 2131363201;
public static final int chain2 = 2131363202;
public static final int challenge_after_text = 2131363204;
public static final int challenge_before_text = 2131363205;
public static final int challenge_cancel;
public static final int challenge_checkbox;
public static final int challenge_checkbox_layout;
public static final int challenge_description = 2131363209;
public static final int challenge_description_layout = 2131363210;
public static final int challenge_edit;
public static final int challenge_image;
public static final int challenge_main_layout;
public static final int challenge_selection;
public static final int challenge_skip;
public static final int challenge_sub1_description = 2131363216;
public static final int challenge_sub2_description = 2131363217;
public static final int challenge_sub_title = 2131363218;
public static final int challenge_submit;
public static final int challenge_titile;
public static final int challenge_video_place_holder;
public static final int challenge_video_switch;
public static final int challenge_video_view;
public static final int chatRoomBadge = 2131363229;
public static final int chat_album_fragment_item_background = 2131363230;
public static final int chat_album_fragment_item_text = 2131363231;
public static final int chat_album_fragment_item_text2 = 2131363232;
public static final int chat_container = 2131363233;
public static final int chat_message_bar = 2131363237;
public static final int chat_recycler_container = 2131363238;
public static final int chat_window = 2131363239;
public static final int chat_window_recycler = 2131363240;
/**
 * checkBox (2131363241) and checkbox (2131363246) differ only in case and are five apart in value.
 */
public static final int checkBox = 2131363241;
public static final int checkbox = 2131363246;
public static final int checked = 2131363248;
public static final int checkmark;
public static final int chronometer = 2131363269;
public static final int circleCnt = 2131363285;
public static final int circle_add_panel;
public static final int circle_category;
public static final int circle_count;
public static final int circle_delete;
public static final int circle_description;
public static final int circle_description_panel;
public static final int circle_edit;
public static final int circle_edit_description;
public static final int circle_edit_description_icon;
public static final int circle_image_one;
public static final int circle_image_one_mask = 2131363298;
public static final int circle_image_one_plus;
public static final int circle_image_three;
public static final int circle_image_three_mask = 2131363301;
public static final int circle_image_two;
public static final int circle_image_two_mask = 2131363303;
public static final int circle_it_ico = 2131363304;
public static final int circle_list;
public static final int circle_lock;
public static final int circle_name;
public static final int circle_pager;
public static final int circle_panel;
public static final int circle_panel_background = 2131363310;
public static final int circle_panel_edit;
public static final int circle_panel_follower;
public static final int circle_panel_secret;
public static final int circle_secret_circle;
public static final int circle_view;
public static final int circles_label;
public static final int circles_layout = 2131363317;
public static final int clamp = 2131363318;
public static final int clockwise = 2131363326;
/**
 * close is inline at 2131363327; closeBtn, closeButton and close_btn below it are blank finals set
 * in the static block.
 */
public static final int close = 2131363327;
public static final int closeBtn;
public static final int closeButton;
public static final int close_btn;
public static final int closest = 2131363337;
public static final int cloud_album_action;
public static final int cloud_album_detail_date;
public static final int cloud_album_detail_delete;
public static final int cloud_album_detail_edit;
public static final int cloud_album_detail_items;
public static final int cloud_album_detail_photo;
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
    public static final int coin_back = 2131363362;
    public static final int coin_count;
    public static final int coin_currency;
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
     * The com_facebook_* fields run from 2131363497 to 2131363506. They are plain constants here,
     * with no link in this class to any library code.
     */
    public static final int com_facebook_body_frame = 2131363497;
    public static final int com_facebook_button_xout = 2131363498;
    public static final int com_facebook_device_auth_instructions = 2131363499;
    public static final int com_facebook_fragment_container = 2131363500;
    public static final int com_facebook_login_fragment_progress_bar = 2131363501;
    public static final int com_facebook_smart_instructions_0 = 2131363502;
    public static final int com_facebook_smart_instructions_or = 2131363503;
    public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131363504;
    public static final int com_facebook_tooltip_bubble_view_text_body = 2131363505;
    public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131363506;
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
     * contentLayout (2131363571) and contentLayout2 (2131363572) are adjacent, while contentlayout
     * (2131363576) is four above; three spellings give three ids.
     */
    public static final int contentLayout = 2131363571;
    public static final int contentLayout2 = 2131363572;
    public static final int contentPanel = 2131363573;
    public static final int content_list;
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
    public static final int declineButton = 2131363801;
    public static final int decline_button = 2131363802;
    public static final int decor_content_parent = 2131363803;
    public static final int default_activity_button = 2131363807;
    public static final int delete_image_btn;
    public static final int deltaRelative = 2131363822;
    public static final int demo_server_btn;
    public static final int demo_server_notice;
    /**
     * description is a blank final (2131363830 via the static block); description1 and
     * description2 below are inline.
     */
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
    public static final int displayName = 2131363949;
    public static final int display_always = 2131363950;
    public static final int display_description;
    public static final int display_name;
    public static final int divider = 2131363958;
    public static final int divider_for_follower_list;
    public static final int divider_h = 2131363963;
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
     * emojiconView ids follow string order: 0 = 2131364148, 1 = 2131364149, 10 = 2131364150, 2 =
     * 2131364160, 20 = 2131364161. So emojiconView0 + 2 gives emojiconView10, not emojiconView2.
     * Index these through an explicit array.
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
     * Worked case: emojiconView2 is 2131364160, twelve above emojiconView0, because _10 to _19
     * sort between _1 and _2.
     */
    public static final int emojiconView2 = 2131364160;
    public static final int emojiconView20 = 2131364161;
    public static final int emojiconView3 = 2131364162;
    public static final int emojiconView4 = 2131364163;
    public static final int emojiconView5 = 2131364164;
    public static final int emojiconView6 = 2131364165;
    public static final int emojiconView7 = 2131364166;
    public static final int emojiconView8 = 2131364167;
    /**
     * emojiconView9 (2131364168) is the highest value of the 21, though index 20 is the highest
     * number.
     */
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
    public static final int exo_ad_overlay = 2131364204;
    /**
     * exo_artwork (2131364205) and pf_exo_artwork (2131365703) are separate fields. Each exo_*
     * name has its own value, distinct from the pf_exo_* one.
     */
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
    public static final int followBtn;
    public static final int followSubtitle;
    public static final int followTitle;
    public static final int follow_bottom_padding;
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
    public static final int forever = 2131364442;
    public static final int fragmentContainer = 2131364450;
    public static final int fragment_bottombar_panel;
    public static final int fragment_bottombar_shadow;
    public static final int fragment_coin_balance;
    public static final int fragment_container_view_tag = 2131364456;
    public static final int fragment_main_panel;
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
// Constant view identifiers.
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
  public static final int frost = 2131364532;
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
  /**
   * gift_message_1 and gift_message_2 are 2131364562 and 2131364563, consecutive.
   */
  public static final int gift_message_1 = 2131364562;
  public static final int gift_message_2 = 2131364563;
  public static final int gift_name = 2131364564;
  public static final int gift_pager = 2131364565;
  public static final int gift_point = 2131364566;
  public static final int gift_point_icon = 2131364567;
  public static final int gift_root_view = 2131364568;
  public static final int gift_total_text = 2131364569;
  /**
   * glide_custom_view_target_tag (2131364571) is not GlideTagId (2131361930), despite the similar
   * names.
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
  /**
   * icon, icon1 and icon2 are 2131364671 to 2131364673, so icon1 = icon + 1 here.
   */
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
  /**
   * left_separator is inline at 2131364923, while left_seperater (next line) is set to 2131364924
   * in the block.
   */
  public static final int left_separator = 2131364923;
  public static final int left_seperater;
  public static final int leftsideBtnLayout = 2131364925;
  public static final int light = 2131364930;
  public static final int likeCnt = 2131364932;
  public static final int like_btn = 2131364933;
  public static final int like_container = 2131364934;
  public static final int like_count = 2131364935;
  public static final int like_ico;
  public static final int like_list_btn;
  public static final int like_list_layout;
  public static final int like_list_text;
  public static final int like_text;
  /**
   * line1 is 2131364941 and line3 is 2131364942. No line2 is declared, so the suffix does not
   * match any offset.
   */
  public static final int line1 = 2131364941;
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
  /**
   * The daltarex_* fields, 2131365161 to 2131365170, sit between live_watch_icon_shadow
   * (2131365160) and loading (2131365171). They are placed by value, not by spelling.
   */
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
   * mirror (2131365398) and miter (2131365399) are consecutive; more then jumps to 2131365417.
   */
  public static final int mirror = 2131365398;
    public static final int miter = 2131365399;
    public static final int more = 2131365417;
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
    /**
     * multiply is 2131365460, separate from MULTIPLY (2131361961).
     */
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
    public static final int pf_dialog_body = 2131365702;
    /**
     * The pf_exo_* fields, 2131365703 to 2131365722, have their own values, separate from the
     * matching exo_* fields.
     */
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
    /**
     * post_live_like_icon is inline at 2131365876, between post_live_like (2131365875) and
     * post_live_preview (2131365877), both from the static block.
     */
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
     * progressBar and progress_bar are both blank finals (2131366093 and 2131366098), and neither
     * can be a case label.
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
     * right_separator is a blank final (2131366300); right_seperater is inline at 2131366301. The
     * two are distinct fields.
     */
    public static final int right_separator;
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
// View resource identifiers.
    public static final int search_tab_people;
    public static final int search_tab_posts;
    public static final int search_text = 2131366393;
    public static final int search_top_button;
    public static final int search_voice_btn = 2131366395;
    public static final int second_view;
    public static final int second_view_on_top = 2131366402;
    public static final int see_more_btn;
    public static final int see_more_btn_text = 2131366417;
    public static final int see_translation = 2131366418;
    public static final int seekBarContainer;
    public static final int selectFollowerContainer = 2131366434;
    public static final int selectFollowersFragmentContainer = 2131366435;
    public static final int select_background = 2131366437;
    public static final int select_dialog_listview = 2131366438;
    public static final int selected = 2131366440;
    public static final int sendBtn = 2131366449;
    public static final int send_btn = 2131366453;
    public static final int send_message_btn = 2131366455;
    public static final int sendingProgressbar = 2131366456;
    /**
     * separater_line1 to separater_line3 are 2131366458 to 2131366460. separatorLine (2131366462)
     * and seperator (2131366463) are further ids with their own values.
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
     * src_atop, src_in and src_over (2131366824 to 2131366826) are unrelated to SRC_ATOP, SRC_IN
     * and SRC_OVER (2131362059 to 2131362062).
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
     * stickerView0 to stickerView7 are 2131366872 to 2131366879. With only single-digit suffixes,
     * string order equals numeric order, so stickerView0 + 5 = 2131366877 = stickerView5. Adding a
     * stickerView10 would break that equality, as it does for emojiconView.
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
     * tag_accessibility_actions (2131366961) through tag_accessibility_pane_title (2131366964) are
     * inline. tag_campaign_group_name, next, is a blank final at 2131366965.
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
    /**
     * text is 2131367020 and text2 is 2131367022, two apart; text2 is not text + 1.
     */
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
    /**
     * title is a blank final set to 2131367107 in the static block.
     */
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
    /**
     * user_profile_hint is inline at 2131367324. Almost all the user_profile_* fields around it
     * are blank finals.
     */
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
    /**
     * view (2131367431) and view1 (2131367432) are consecutive; viewPagerLayout follows at
     * 2131367433.
     */
    public static final int view = 2131367431;
    public static final int view1 = 2131367432;
    public static final int viewPagerLayout = 2131367433;
    public static final int viewSwitcher = 2131367434;
    public static final int view_holder = 2131367435;
    public static final int view_offset_helper = 2131367436;
    /**
     * view_pager is a blank final at 2131367437; viewpager, further down, is inline at 2131367447.
     */
    public static final int view_pager;
    public static final int view_score_hint = 2131367438;
    public static final int view_transition = 2131367440;
    public static final int view_tree_lifecycle_owner = 2131367441;
    public static final int view_tree_on_back_pressed_dispatcher_owner = 2131367442;
    public static final int view_tree_saved_state_registry_owner = 2131367443;
    public static final int view_tree_view_model_store_owner = 2131367444;
    public static final int viewer_count = 2131367446;
    public static final int viewpager = 2131367447;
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
    /**
     * waitingCursor (2131367472) is inline; waiting_cursor (2131367473) is a blank final, though
     * the two values are adjacent.
     */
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
     * zoom, at 2131367548, is the highest value in the class. It is 16116099 below
     * Integer.MAX_VALUE (2147483647), so every id shown fits in a positive int.
     */
    public static final int zoom = 2131367548;
}
