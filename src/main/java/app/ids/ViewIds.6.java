package app.ids;

/**
 * View resource ids.
 */
public final class ViewIds {
    /**
     * Each value is a compile-time constant, so the compiler copies it into every class that reads
     * it. After changing a value here, recompile every user of that constant, or those classes
     * will keep the old number.
     */
    public static final int detail_product_item_container = 2131363851;

    public static final int details_after_image = 2131363852;

    public static final int details_back_button = 2131363853;

    public static final int details_before_image = 2131363854;

    public static final int details_bottom_button = 2131363855;

    public static final int details_brand_image = 2131363856;

    public static final int details_brand_name = 2131363857;

    public static final int details_colors = 2131363858;

    public static final int details_colors_border = 2131363859;

    public static final int details_colors_container = 2131363860;

    public static final int details_divider = 2131363861;

    public static final int details_effect_name = 2131363862;

    public static final int details_feature_name = 2131363863;

    public static final int details_gradient_colors = 2131363864;

    public static final int details_home_btn = 2131363865;

    public static final int details_how_to_btn = 2131363866;

    public static final int details_intensity = 2131363867;

    public static final int details_intensity_place_holder = 2131363868;

    public static final int details_layout = 2131363869;

    public static final int details_makeup_cam_btn = 2131363870;

    public static final int details_more_info = 2131363871;

    public static final int details_pattern_image = 2131363872;

    /**
     * The numbered pattern images run 2131363873, 2131363874 and 2131363875 in a row. This holds
     * only because every suffix is a single digit; compare the emojicon ids further down.
     */
    public static final int details_pattern_image1 = 2131363873;

    public static final int details_pattern_image2 = 2131363874;

    public static final int details_pattern_image3 = 2131363875;

    public static final int details_pattern_text = 2131363876;

    public static final int details_product_container = 2131363877;

    public static final int details_product_divider = 2131363878;

    public static final int details_product_long_name = 2131363879;

    public static final int details_products_recycler_view = 2131363880;

    public static final int details_purchase = 2131363881;

    public static final int details_purchase_all_btn = 2131363882;

    public static final int details_reshape_recycler_view = 2131363883;

    public static final int details_section_title = 2131363884;

    public static final int details_shade_long_name = 2131363885;

    public static final int details_shade_long_name_top = 2131363886;

    public static final int details_shape_image = 2131363887;

    public static final int details_shape_intensity = 2131363888;

    public static final int details_share_btn = 2131363889;

    public static final int details_text = 2131363890;

    public static final int details_title = 2131363891;

    public static final int details_title_container = 2131363892;

    public static final int details_title_edit_baseline = 2131363893;

    public static final int details_title_edit_pen = 2131363894;

    public static final int details_top_bar = 2131363895;

    public static final int detectAcneBtn = 2131363896;

    public static final int detectAcneImg = 2131363897;

    public static final int detectAcneText = 2131363898;

    public static final int detectBtn;

    public static final int detectFace = 2131363900;

    public static final int detectFaceInCircle = 2131363901;

    public static final int detectFaceInCirclePanel = 2131363902;

    public static final int detectFacePanel = 2131363903;

    public static final int detectLighting = 2131363904;

    public static final int detectLightingPanel = 2131363905;

    public static final int developer_log = 2131363906;

    public static final int deviceEnableAITrackingTextView = 2131363907;

    public static final int deviceInfoBtn = 2131363908;

    /**
     * Several names here differ only in case or word split, for example "dialogContainer" and
     * "dialog_container", or "dialog" and "dialogBody". Each one has its own value, so they cannot
     * replace one another in a lookup.
     */
    public static final int dialog = 2131363909;

    public static final int dialogBody = 2131363910;

    public static final int dialogButtonClean = 2131363911;

    public static final int dialogButtonText1 = 2131363912;

    public static final int dialogButtonText2 = 2131363913;

    public static final int dialogContainer = 2131363914;

    public static final int dialogCustomTitle = 2131363915;

    public static final int dialogExContainer = 2131363916;

    public static final int dialogImage = 2131363917;

    public static final int dialogInner = 2131363918;

    public static final int dialogPhotoDescription = 2131363919;

    public static final int dialogTitle = 2131363920;

    public static final int dialogTitleTextView = 2131363921;

    public static final int dialogUnsutableTextView = 2131363922;

    public static final int dialogWaitingCursor = 2131363923;

    public static final int dialog_background = 2131363924;

    public static final int dialog_button = 2131363925;

    public static final int dialog_close = 2131363926;

    public static final int dialog_container = 2131363927;

    public static final int dialog_gdpr_style = 2131363928;

    public static final int dialog_outside = 2131363929;

    public static final int digitDivider;

    public static final int digitsSplitter;

    public static final int dim_layout = 2131363932;

    public static final int dimensions = 2131363933;

    public static final int direct = 2131363934;

    public static final int disableHome = 2131363935;

    public static final int disableIntraAutoTransition = 2131363936;

    public static final int disableLivePreviewButton = 2131363937;

    public static final int disablePostScroll = 2131363938;

    public static final int disableScroll = 2131363939;

    public static final int disable_function_mask = 2131363940;

    public static final int disable_function_mask_store = 2131363941;

    public static final int disabled = 2131363942;

    public static final int disclaimer = 2131363943;

    public static final int discover_auther_panel = 2131363944;

    public static final int discover_tab_new = 2131363945;

    public static final int discoveryPageContainer = 2131363946;

    public static final int discovery_features = 2131363947;

    public static final int disjoint = 2131363948;

    /**
     * "displayName" (2131363949) and "display_name" (2131363953) are separate ids with different
     * values. A lookup by one will never return a view tagged with the other.
     */
    public static final int displayName = 2131363949;

    public static final int display_always = 2131363950;

    public static final int display_description = 2131363951;

    public static final int display_image = 2131363952;

    public static final int display_name = 2131363953;

    public static final int distanceLabel = 2131363954;

    public static final int distanceTextView = 2131363955;

    public static final int distanceThresholdEditText = 2131363956;

    public static final int distanceThresholdInputLayout = 2131363957;

    public static final int divider = 2131363958;

    public static final int dividerForTitle = 2131363959;

    public static final int dividerForTopBar = 2131363960;

    public static final int dividerView = 2131363961;

    public static final int divider_for_follower_list = 2131363962;

    public static final int divider_h = 2131363963;

    public static final int done = 2131363964;

    public static final int doneButton = 2131363965;

    public static final int dontAskCheckBox = 2131363966;

    public static final int download = 2131363967;

    public static final int downloadBtn = 2131363968;

    public static final int downloadButton = 2131363969;

    public static final int downloadDialogContainer;

    public static final int downloadEnlargeThumbBtn = 2131363971;

    public static final int downloadIcon = 2131363972;

    public static final int downloadItemBottomSpace = 2131363973;

    public static final int downloadItemInfoContainer = 2131363974;

    public static final int downloadItemNewIcon = 2131363975;

    public static final int downloadItemProgress = 2131363976;

    public static final int downloadItemProgressContainer = 2131363977;

    public static final int downloadItemTopSpace = 2131363978;

    public static final int downloadLockIcon = 2131363979;

    public static final int downloadPackImageView = 2131363980;

    public static final int downloadPackNameView = 2131363981;

    public static final int downloadStickerProgress = 2131363982;

    public static final int downloadThumbnail = 2131363983;

    public static final int download_icon_img = 2131363984;

    public static final int download_item_progress = 2131363985;

    public static final int download_item_progress_container = 2131363986;

    public static final int download_logo = 2131363987;

    public static final int download_text = 2131363988;

    public static final int dragAnticlockwise = 2131363989;

    public static final int dragClockwise = 2131363990;

    public static final int dragDown = 2131363991;

    public static final int dragEnd = 2131363992;

    public static final int dragLeft = 2131363993;

    public static final int dragRight = 2131363994;

    public static final int dragStart = 2131363995;

    public static final int dragUp = 2131363996;

    public static final int drag_view = 2131363997;

    public static final int drag_view_on_top = 2131363998;

    public static final int draggable_live_view = 2131363999;

    public static final int draggable_panel_container = 2131364000;

    public static final int draggable_panel_container_top = 2131364001;

    public static final int draggable_view = 2131364002;

    /**
     * drawSize1 to drawSize5 are consecutive (2131364003 to 2131364007). With single-digit
     * suffixes, the sort order matches the numeric order.
     */
    public static final int drawSize1 = 2131364003;

    public static final int drawSize2 = 2131364004;

    public static final int drawSize3 = 2131364005;

    public static final int drawSize4 = 2131364006;

    public static final int drawSize5 = 2131364007;

    public static final int dropdown_editable = 2131364008;

    public static final int dropdown_menu = 2131364009;

    public static final int dropdown_noneditable = 2131364010;

    public static final int dummyView = 2131364011;

    public static final int duration = 2131364012;

    public static final int durationBarContainer;

    public static final int durationContainer = 2131364014;

    public static final int durationLabel = 2131364015;

    public static final int durationSeekBar;

    public static final int durationValue;

    public static final int easeIn = 2131364018;

    public static final int easeInOut = 2131364019;

    public static final int easeOut = 2131364020;

    public static final int east = 2131364021;

    public static final int edit = 2131364022;

    public static final int editBottomToolBar = 2131364023;

    public static final int editBtnAndPanelContainer;

    public static final int editLookMoreBtnRedIcon = 2131364025;

    public static final int editRecyclerVIew = 2131364026;

    public static final int editTwoColorView = 2131364027;

    public static final int editUserName = 2131364028;

    public static final int editViewBottomBarRegion = 2131364029;

    public static final int edit_about_text = 2131364030;

    public static final int edit_about_text_count = 2131364031;

    public static final int edit_about_text_title = 2131364032;

    public static final int edit_avatar = 2131364033;

    public static final int edit_birthday_text_title = 2131364034;

    public static final int edit_cancel = 2131364035;

    public static final int edit_comment_text = 2131364036;

    public static final int edit_displayname_clear_button = 2131364037;

    public static final int edit_displayname_outter = 2131364038;

    public static final int edit_displayname_text = 2131364039;

    public static final int edit_displayname_text_count = 2131364040;

    public static final int edit_displayname_title = 2131364041;

    public static final int edit_done = 2131364042;

    public static final int edit_feedback_back = 2131364043;

    public static final int edit_feedback_email = 2131364044;

    public static final int edit_feedback_image_btn = 2131364045;

    public static final int edit_feedback_image_panel = 2131364046;

    public static final int edit_feedback_next = 2131364047;

    public static final int edit_feedback_panel = 2131364048;

    public static final int edit_feedback_text = 2131364049;

    public static final int edit_feedback_title = 2131364050;

    public static final int edit_filter_clean = 2131364051;

    public static final int edit_filter_icon = 2131364052;

    public static final int edit_filter_text = 2131364053;

    public static final int edit_gender_text_title = 2131364054;

    public static final int edit_input_clear_button = 2131364055;

    public static final int edit_input_text = 2131364056;

    public static final int edit_looks_panel_stub = 2131364057;

    public static final int edit_query = 2131364058;

    public static final int edit_tag_area = 2131364059;

    public static final int edit_userid_clear_button = 2131364060;

    public static final int edit_userid_outter = 2131364061;

    public static final int edit_userid_text = 2131364062;

    public static final int edit_userid_text_hint = 2131364063;

    public static final int edit_userid_text_title = 2131364064;

    public static final int edit_website_text = 2131364065;

    public static final int edit_website_title = 2131364066;

    public static final int editingActionBarApplyButton = 2131364067;

    public static final int editingActionBarCloseButton = 2131364068;

    public static final int editingButtonArea = 2131364069;

    public static final int editingCategoryBar = 2131364070;

    public static final int editingColorPickerButton = 2131364071;

    public static final int editingColorPickerButtonStub = 2131364072;

    public static final int editingCompareButton = 2131364073;

    public static final int editingManualButton = 2131364074;

    public static final int editingNewColorPickerAdjustButton = 2131364075;

    public static final int editingNewColorPickerButtonContainer = 2131364076;

    public static final int editingNewColorPickerButtonContainerStub = 2131364077;

    public static final int editingNewColorPickerCloseButton = 2131364078;

    public static final int editingNewColorPickerUploadButton = 2131364079;

    public static final int editingResetButton = 2131364080;

    public static final int editlayout = 2131364081;

    public static final int editorChoiceItems = 2131364082;

    public static final int editorChoiceItemsHost = 2131364083;

    public static final int editor_pick_view = 2131364084;

    public static final int editor_picks_fragment = 2131364085;

    public static final int editor_picks_image = 2131364086;

    public static final int editor_picks_title = 2131364087;

    public static final int edittext_dropdown_editable = 2131364088;

    public static final int edittext_dropdown_noneditable = 2131364089;

    public static final int effectCategoryRecycleView = 2131364090;

    public static final int effectDeleteIcon = 2131364091;

    public static final int effectDivider = 2131364092;

    public static final int effectDownloadIcon = 2131364093;

    public static final int effectGridCheck = 2131364094;

    public static final int effectGridPhoto = 2131364095;

    public static final int effectItem = 2131364096;

    public static final int effectNewIcon = 2131364097;

    public static final int effectNone = 2131364098;

    public static final int effectRecyclerView = 2131364099;

    public static final int effectSelectRecycleView = 2131364100;

    public static final int effectThumbName = 2131364101;

    public static final int effect_category_color_bar = 2131364102;

    /**
     * "effect_delete_ico" (2131364103) and "effect_delete_icon" (2131364104) are separate ids,
     * even though the names are nearly the same. The same holds for "effect_hot_ico" and
     * "effect_hot_icon".
     */
    public static final int effect_delete_ico = 2131364103;

    public static final int effect_delete_icon = 2131364104;

    public static final int effect_download_button = 2131364105;

    public static final int effect_download_container = 2131364106;

    public static final int effect_download_item_progress = 2131364107;

    public static final int effect_download_item_progress_container = 2131364108;

    public static final int effect_favorite_ico = 2131364109;

    public static final int effect_hot_ico = 2131364110;

    public static final int effect_hot_icon = 2131364111;

    public static final int effect_icon = 2131364112;

    public static final int effect_new_ico = 2131364113;

    public static final int effect_panel_group_back_background_image = 2131364114;

    public static final int effect_panel_item_back = 2131364115;

    public static final int effect_panel_item_image = 2131364116;

    public static final int effect_panel_item_name = 2131364117;

    public static final int effect_progress = 2131364118;

    public static final int effect_select_item_view = 2131364119;

    public static final int effect_try_it = 2131364120;

    public static final int elastic = 2131364121;

    public static final int email = 2131364122;

    public static final int emailSubscriptions = 2131364123;

    public static final int email_btn = 2131364124;

    public static final int email_info_container = 2131364125;

    public static final int email_option = 2131364126;

    public static final int email_preference_subtitle = 2131364127;

    public static final int email_preference_title = 2131364128;

    public static final int email_subscriptions_description = 2131364129;

    public static final int email_subscriptions_list = 2131364130;

    public static final int email_subscriptions_title = 2131364131;

    public static final int email_text = 2131364132;

    public static final int email_title = 2131364133;

    public static final int emitter_bottom_c = 2131364134;

    public static final int emitter_bottom_l = 2131364135;

    public static final int emitter_bottom_r = 2131364136;

    public static final int emitter_parent = 2131364137;

    public static final int emitter_top_c = 2131364138;

    public static final int emitter_top_cl = 2131364139;

    public static final int emitter_top_cr = 2131364140;

    public static final int emitter_top_l = 2131364141;

    public static final int emitter_top_r = 2131364142;

    public static final int emojiLayout = 2131364143;

    public static final int emojiListGridView = 2131364144;

    public static final int emojiListLayout = 2131364145;

    public static final int emoji_category_background = 2131364146;

    public static final int emoji_category_image = 2131364147;

    /**
     * The emojicon ids follow character order, not numeric order. "emojiconView10" to
     * "emojiconView19" come between "emojiconView1" and "emojiconView2". So emojiconView1 is
     * 2131364149, emojiconView10 is 2131364150, and emojiconView2 is 2131364160. Adding an index
     * to emojiconView0 does not give the id of the view with that number.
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
     * emojiconView2 (2131364160) comes after emojiconView19 and before emojiconView20.
     * emojiconView3 to emojiconView9 then continue from 2131364162 to 2131364168.
     */
    public static final int emojiconView2 = 2131364160;

    public static final int emojiconView20 = 2131364161;

    public static final int emojiconView3 = 2131364162;

    public static final int emojiconView4 = 2131364163;

    public static final int emojiconView5 = 2131364164;

    public static final int emojiconView6 = 2131364165;

    public static final int emojiconView7 = 2131364166;

    public static final int emojiconView8 = 2131364167;

    public static final int emojiconView9 = 2131364168;

    public static final int emptyView = 2131364169;

    public static final int empty_banner_space = 2131364170;

    public static final int empty_layout = 2131364171;

    public static final int empty_layout_messages = 2131364172;

    public static final int empty_message_text = 2131364173;

    public static final int empty_template_action = 2131364174;

    public static final int empty_template_action_layout = 2131364175;

    public static final int enableBackupBtn = 2131364176;

    public static final int enableBackupHintBtn = 2131364177;

    public static final int enableLivePreviewButton = 2131364178;

    public static final int end = 2131364179;

    public static final int endMarginGuideline = 2131364180;

    public static final int endToStart = 2131364181;

    public static final int end_padder = 2131364182;

    public static final int enterAlways = 2131364183;

    public static final int enterAlwaysCollapsed = 2131364184;

    public static final int enterPicker = 2131364185;

    public static final int enter_video_wall_large_item_count = 2131364186;

    public static final int enter_video_wall_test_case = 2131364187;

    public static final int eraserBtn;

    public static final int errorText = 2131364189;

    public static final int error_icon = 2131364190;

    public static final int error_message_panel = 2131364191;

    public static final int error_message_text = 2131364192;

    public static final int estimatedFpsTextView = 2131364193;

    public static final int et_input_email = 2131364194;

    public static final int eventView = 2131364195;

    public static final int event_barrier = 2131364196;

    public static final int eventsAndVersionBtn = 2131364197;

    public static final int eventsQueueStatus = 2131364198;

    public static final int exclusiveModeCameraBackIcon = 2131364199;

    public static final int exclusive_mode_action_button_container = 2131364200;

    public static final int exclusive_mode_watermark = 2131364201;

    public static final int executeButton = 2131364202;

    public static final int exitUntilCollapsed = 2131364203;

    public static final int exo_ad_overlay = 2131364204;

    /**
     * The exo_ names are separate ids from one another and from similar names elsewhere in this
     * class. For example, "exo_subtitle" and "exo_subtitles" have different values (2131364247 and
     * 2131364248).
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

    public static final int expandBtn = 2131364253;

    public static final int expandBtnContainer = 2131364254;

    public static final int expand_activities_button = 2131364255;

    public static final int expanded_menu = 2131364256;

    public static final int expiration = 2131364257;

    public static final int explode = 2131364258;

    public static final int exportButton;

    public static final int exportButtonContainer = 2131364260;

    public static final int exportDatabaseBtn = 2131364261;

    public static final int exportTypeCollection = 2131364262;

    public static final int extendLayout = 2131364263;

    public static final int extraDownloadBackBtn = 2131364264;

    public static final int extraDownloadCategoryCostumeBtn = 2131364265;

    public static final int extraDownloadCategoryNaturalBtn = 2131364266;

    public static final int extraDownloadCategoryTopBar = 2131364267;

    public static final int extraDownloadHomeBtn = 2131364268;

    public static final int extraDownloadTopBar = 2131364269;

    public static final int extraDownloadTopBarTitle = 2131364270;

    public static final int extraDownloadTopToolBarArea = 2131364271;

    public static final int extraExpandableGridView = 2131364272;

    public static final int extraGridView = 2131364273;

    public static final int extraLargeThumbCloseBtn = 2131364274;

    public static final int extraLargeThumbDialog = 2131364275;

    public static final int extraLargeThumbDownloadBtn = 2131364276;

    public static final int extraLargeThumbLayout = 2131364277;

    public static final int extraLargeThumbView = 2131364278;

    public static final int extraLargeThumbmDownloadLockIcon = 2131364279;

    public static final int extraNewBtn = 2131364280;

    public static final int extraTopBtn = 2131364281;

    public static final int extraTopTabContainer = 2131364282;

    public static final int extrasItemImage = 2131364283;

    public static final int extrasItemName = 2131364284;

    public static final int extrasItemNewIcon = 2131364285;

    public static final int extrasItemQuantity = 2131364286;

    public static final int almeZaContainer = 2131364287;

    public static final int eyeLinerContainer = 2131364288;

    public static final int eyeShadowContainer = 2131364289;

    public static final int eyeShadowShimmerSwitcherBtn = 2131364290;

}
