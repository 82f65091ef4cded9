package app.ids;

/**
 * View ID constants: public static final int identifiers for UI elements.
 */
public final class ViewIds {
    /**
     * Values rise by exactly one per line in the order written. This entry is 0x7f0a0186 and the
     * last, bc_horo_sagittarius, is 0x7f0a0329, which is 0x186 + 0x1A3, or 390 + 419 = 809 in
     * decimal, across the 419 lines that follow. A new entry placed mid-list either shifts every
     * later value by one or reuses a neighbour's number. Both outcomes change what existing
     * readers receive.
     */
    public static final int activity_chooser_view_content = 0x7f0a0186;
    public static final int activity_label = 0x7f0a0187;
    public static final int adChoices_icon_img = 0x7f0a0188;
    /**
     * adCloseButton comes before adVideoViewArea and ad_close_btn because 'C' (0x43) < 'V' (0x56)
     * < '_' (0x5F). The numbering follows that same order: 0x7f0a0188 just above, then 0x7f0a018a
     * two lines down.
     */
    public static final int adCloseButton;
    public static final int adVideoViewArea = 0x7f0a018a;
    public static final int ad_close_btn = 0x7f0a018b;
    public static final int ad_container = 0x7f0a018c;
    public static final int ad_container_cancel_leave_activity = 0x7f0a018d;
    public static final int ad_container_leave_activity = 0x7f0a018e;
    public static final int ad_container_leave_option = 0x7f0a018f;
    public static final int ad_container_panel = 0x7f0a0190;
    public static final int ad_control_button = 0x7f0a0191;
    public static final int ad_controls_view = 0x7f0a0192;
    public static final int ad_info_panel = 0x7f0a0193;
    public static final int ad_media_container = 0x7f0a0194;
    public static final int ad_present_rl = 0x7f0a0195;
    public static final int ad_presenter_view = 0x7f0a0196;
    public static final int ad_view_container = 0x7f0a0197;
    public static final int ad_wrapper_container = 0x7f0a0198;
    /**
     * add comes after every ad_ entry because '_' (0x5F) sorts before 'd' (0x64). So the run moves
     * from 0x7f0a0198 to 0x7f0a0199 here, not back near the top of the ad block.
     */
    public static final int add = 0x7f0a0199;
    public static final int addFavoriteAnimationView = 0x7f0a019a;
    public static final int addFavoriteContainer = 0x7f0a019b;
    public static final int addFavoriteImage = 0x7f0a019c;
    public static final int addFavoriteText = 0x7f0a019d;
    public static final int addFavoriteTextView = 0x7f0a019e;
    public static final int addLayerBar = 0x7f0a019f;
    public static final int addLayerBarContainer = 0x7f0a01a0;
    public static final int addLayerBarHideBtn = 0x7f0a01a1;
    public static final int addPageContainer = 0x7f0a01a2;
    public static final int addPhotoButton = 0x7f0a01a3;
    public static final int add_circle_background = 0x7f0a01a4;
    public static final int add_circle_icon = 0x7f0a01a5;
    public static final int add_circle_text = 0x7f0a01a6;
    public static final int add_first_review = 0x7f0a01a7;
    public static final int add_first_review_panel = 0x7f0a01a8;
    public static final int add_tag_btn = 0x7f0a01a9;
    public static final int add_tag_hint = 0x7f0a01aa;
    public static final int add_to_cart_btn = 0x7f0a01ab;
    public static final int add_to_cart_button = 0x7f0a01ac;
    public static final int add_to_cart_text = 0x7f0a01ad;
    public static final int add_to_cart_toast = 0x7f0a01ae;
    public static final int adjacent = 0x7f0a01af;
    public static final int adjustPanelContainer = 0x7f0a01b0;
    public static final int adjust_height = 0x7f0a01b1;
    public static final int adjust_width = 0x7f0a01b2;
    public static final int advanceView = 0x7f0a01b3;
    public static final int advanced_tab = 0x7f0a01b4;
    public static final int advisorsContainer = 0x7f0a01b5;
    public static final int aec = 0x7f0a01b6;
    public static final int after = 0x7f0a01b7;
    public static final int ageHeader = 0x7f0a01b8;
    public static final int age_title = 0x7f0a01b9;
    public static final int agingImageView = 0x7f0a01ba;
    public static final int agingSeekBar = 0x7f0a01bb;
    public static final int agingSubTitle = 0x7f0a01bc;
    public static final int agingTitle = 0x7f0a01bd;
    public static final int aging_fragment_library_view_stub = 0x7f0a01be;
    public static final int agree_btn = 0x7f0a01bf;
    /**
     * The camel-case ai names sit ahead of the ai_cam_ names for the same reason, since 'B' and
     * 'R' are below '_'. The split is 0x7f0a01c0 to 0x7f0a01c7, then 0x7f0a01c8 onward.
     */
    public static final int aiBaTryLookBackgroundView = 0x7f0a01c0;
    public static final int aiBaTryLookFragment = 0x7f0a01c1;
    public static final int aiBaTryLookRecyclerView = 0x7f0a01c2;
    public static final int aiBaTryLookView = 0x7f0a01c3;
    public static final int aiRecommendShadowView = 0x7f0a01c4;
    public static final int aiRecommendShotButton = 0x7f0a01c5;
    public static final int aiRecommendSnapHintText = 0x7f0a01c6;
    public static final int aiRecommendTransferingText = 0x7f0a01c7;
    public static final int ai_cam_camera_view = 0x7f0a01c8;
    public static final int ai_cam_preview_text = 0x7f0a01c9;
    public static final int ai_cam_shadow_view = 0x7f0a01ca;
    public static final int ai_cam_shot_button = 0x7f0a01cb;
    public static final int ai_cam_snap_hint_text = 0x7f0a01cc;
    public static final int ai_cam_top_bar_title = 0x7f0a01cd;
    public static final int ai_cam_transfering_text = 0x7f0a01ce;
    public static final int albumDisplayName = 0x7f0a01cf;
    public static final int albumDisplayPhotoCount = 0x7f0a01d0;
    public static final int albumItemImage = 0x7f0a01d1;
    public static final int albumRecyclerView = 0x7f0a01d2;
    /**
     * The alertDialog_ entries come before alertTitle ('D' < 'T'), and alertTitle comes before
     * alert_dialog_input_edit_text ('T' < '_'). That gives 0x7f0a01d3 to 0x7f0a01dc, then
     * 0x7f0a01dd, then 0x7f0a01de.
     */
    public static final int alertDialog_buttonNegative = 0x7f0a01d3;
    public static final int alertDialog_buttonNeutral = 0x7f0a01d4;
    public static final int alertDialog_buttonPositive = 0x7f0a01d5;
    public static final int alertDialog_buttonsContainer = 0x7f0a01d6;
    public static final int alertDialog_checkbox = 0x7f0a01d7;
    public static final int alertDialog_checkbox_message = 0x7f0a01d8;
    public static final int alertDialog_image = 0x7f0a01d9;
    public static final int alertDialog_spinner = 0x7f0a01da;
    public static final int alertDialog_text = 0x7f0a01db;
    public static final int alertDialog_title = 0x7f0a01dc;
    public static final int alertTitle = 0x7f0a01dd;
    public static final int alert_dialog_input_edit_text = 0x7f0a01de;
    public static final int alignContainer = 0x7f0a01df;
    public static final int aligned = 0x7f0a01e0;
    public static final int all = 0x7f0a01e1;
    public static final int allStates = 0x7f0a01e2;
    public static final int always = 0x7f0a01e3;
    public static final int alwaysScroll = 0x7f0a01e4;
    public static final int amount = 0x7f0a01e5;
    public static final int analyzeEyeAnimation = 0x7f0a01e6;
    public static final int analyzeEyeAnimationContainer = 0x7f0a01e7;
    public static final int analyzeSkinBtn = 0x7f0a01e8;
    public static final int analyzeSkinText = 0x7f0a01e9;
    public static final int analyzingText = 0x7f0a01ea;
    public static final int analyzingView = 0x7f0a01eb;
    public static final int animSticker = 0x7f0a01ec;
    public static final int animateToEnd = 0x7f0a01ed;
    public static final int animateToStart = 0x7f0a01ee;
    public static final int animationEffectTab = 0x7f0a01ef;
    public static final int animationEffectTabUnderline = 0x7f0a01f0;
    public static final int animationFlashView = 0x7f0a01f1;
    public static final int animationImageRoundView = 0x7f0a01f2;
    public static final int animationOptionTabBar = 0x7f0a01f3;
    public static final int animationPlayContainer = 0x7f0a01f4;
    public static final int animationPreviewCloseBtn = 0x7f0a01f5;
    public static final int animationPreviewImage = 0x7f0a01f6;
    public static final int animationPreviewMask = 0x7f0a01f7;
    public static final int animationRoomLayout = 0x7f0a01f8;
    public static final int animationStickerTab = 0x7f0a01f9;
    public static final int animationStickerTabUnderline = 0x7f0a01fa;
    public static final int animationTakePhotoView = 0x7f0a01fb;
    public static final int animationView = 0x7f0a01fc;
    public static final int animpngSticker = 0x7f0a01fd;
    public static final int antiClockwise = 0x7f0a01fe;
    public static final int anticipate = 0x7f0a01ff;
    public static final int appVersionTextView = 0x7f0a0200;
    public static final int app_info = 0x7f0a0201;
    public static final int app_setting_btn = 0x7f0a0202;
    public static final int app_title = 0x7f0a0203;
    public static final int approved_button = 0x7f0a0204;
    public static final int arc = 0x7f0a0205;
    public static final int archSliderView = 0x7f0a0206;
    public static final int arch_intensity = 0x7f0a0207;
    public static final int arrowButton = 0x7f0a0208;
    public static final int arrowImage = 0x7f0a0209;
    public static final int arrow_down = 0x7f0a020a;
    public static final int asConfigured = 0x7f0a020b;
    public static final int askDownloadDescription = 0x7f0a020c;
    public static final int async = 0x7f0a020d;
    public static final int audience_profile_bottom_bar_root = 0x7f0a020e;
    public static final int audience_profile_btn_container = 0x7f0a020f;
    public static final int audience_profile_btn_profile = 0x7f0a0210;
    public static final int audience_profile_container = 0x7f0a0211;
    public static final int audience_profile_follow = 0x7f0a0212;
    public static final int audience_profile_following = 0x7f0a0213;
    public static final int audience_profile_image = 0x7f0a0214;
    public static final int audience_profile_popup_mask = 0x7f0a0215;
    public static final int audience_profile_user_name = 0x7f0a0216;
    public static final int audio_controls = 0x7f0a0217;
    public static final int auther = 0x7f0a0218;
    public static final int author_div = 0x7f0a0219;
    public static final int auto = 0x7f0a021a;
    public static final int autoComplete = 0x7f0a021b;
    public static final int autoCompleteToEnd = 0x7f0a021c;
    public static final int autoCompleteToStart = 0x7f0a021d;
    public static final int autoDetectFaceHint = 0x7f0a021e;
    public static final int autoFlipPhotoBtn = 0x7f0a021f;
    public static final int autoMosaicApply = 0x7f0a0220;
    public static final int autoPlay_setting_instructions = 0x7f0a0221;
    public static final int autoSaveBtn = 0x7f0a0222;
    public static final int auto_fit = 0x7f0a0223;
    public static final int auto_post_folder_path = 0x7f0a0224;
    public static final int auto_post_image = 0x7f0a0225;
    public static final int auto_post_progress = 0x7f0a0226;
    public static final int auto_post_start = 0x7f0a0227;
    public static final int auto_post_stop = 0x7f0a0228;
    public static final int automatic = 0x7f0a0229;
    public static final int avatar = 0x7f0a022a;
    public static final int avatarGuideline = 0x7f0a022b;
    public static final int avatarIcon = 0x7f0a022c;
    public static final int avatarLayout = 0x7f0a022d;
    public static final int avatarMask = 0x7f0a022e;
    public static final int avatar_crown = 0x7f0a022f;
    public static final int avatar_frame = 0x7f0a0230;
    public static final int avatar_image = 0x7f0a0231;
    public static final int avatar_panel = 0x7f0a0232;
    /**
     * The ba_ block starts at 0x7f0a0233 and runs for ten entries to 0x7f0a023c. back therefore
     * takes 0x7f0a023d.
     */
    public static final int ba_avatar = 0x7f0a0233;
    public static final int ba_brand_text = 0x7f0a0234;
    public static final int ba_calling_button = 0x7f0a0235;
    public static final int ba_calling_button_text = 0x7f0a0236;
    public static final int ba_divider = 0x7f0a0237;
    public static final int ba_info_text = 0x7f0a0238;
    public static final int ba_message_button = 0x7f0a0239;
    public static final int ba_message_button_text = 0x7f0a023a;
    public static final int ba_name_text = 0x7f0a023b;
    public static final int ba_online_status = 0x7f0a023c;
    /**
     * Within the back names, camel-case entries (backBtn, backLower, ...) precede back_button and
     * back_home, and background follows them all, since 'g' > '_'. back is 0x7f0a023d, back_button
     * is 0x7f0a0247, and background is 0x7f0a0249.
     */
    public static final int back = 0x7f0a023d;
    public static final int backBtn = 0x7f0a023e;
    public static final int backButton = 0x7f0a023f;
    public static final int backCollection = 0x7f0a0240;
    public static final int backLower;
    public static final int backLowerText;
    public static final int backMenu = 0x7f0a0243;
    public static final int backOnline = 0x7f0a0244;
    public static final int backUpper;
    public static final int backUpperText;
    public static final int back_button = 0x7f0a0247;
    public static final int back_home = 0x7f0a0248;
    public static final int background = 0x7f0a0249;
    public static final int backgroundBelow = 0x7f0a024a;
    public static final int backgroundBrush = 0x7f0a024b;
    public static final int backgroundCheck = 0x7f0a024c;
    public static final int backgroundColor = 0x7f0a024d;
    public static final int backgroundDownloadIcon = 0x7f0a024e;
    public static final int backgroundEraser = 0x7f0a024f;
    public static final int backgroundImage;
    public static final int backgroundItem = 0x7f0a0251;
    public static final int backgroundMaskView = 0x7f0a0252;
    public static final int backgroundNone = 0x7f0a0253;
    public static final int backgroundPhoto = 0x7f0a0254;
    public static final int backgroundRecyclerView = 0x7f0a0255;
    public static final int backgroundReset = 0x7f0a0256;
    public static final int backgroundText = 0x7f0a0257;
    public static final int backgroundToolBar = 0x7f0a0258;
    public static final int backgroundVideo;
    public static final int backgroundView = 0x7f0a025a;
    public static final int background_blur = 0x7f0a025b;
    public static final int background_fragment_library_view_stub = 0x7f0a025c;
    public static final int background_native_ad_container = 0x7f0a025d;
    public static final int backup_data_to_sd = 0x7f0a025e;
    public static final int badLightingToastContainer = 0x7f0a025f;
    public static final int badLightingToastText = 0x7f0a0260;
    public static final int badLightingView = 0x7f0a0261;
    public static final int bad_light_setting_list = 0x7f0a0262;
    public static final int badge = 0x7f0a0263;
    public static final int balance = 0x7f0a0264;
    public static final int balanceArea = 0x7f0a0265;
    public static final int balancePrompt = 0x7f0a0266;
    public static final int balanceSheet = 0x7f0a0267;
    public static final int bannerAppName = 0x7f0a0268;
    public static final int bannerArea = 0x7f0a0269;
    public static final int bannerCTAButton = 0x7f0a026a;
    public static final int bannerDecoration = 0x7f0a026b;
    public static final int bannerFirstCrown = 0x7f0a026c;
    public static final int bannerFirstLine = 0x7f0a026d;
    public static final int bannerHint = 0x7f0a026e;
    public static final int bannerPremium = 0x7f0a026f;
    public static final int bannerPrivacyPolicy = 0x7f0a0270;
    public static final int bannerSecondCrown = 0x7f0a0271;
    public static final int bannerSecondLine = 0x7f0a0272;
    public static final int bannerStartPadding = 0x7f0a0273;
    public static final int bannerTermsOfUse = 0x7f0a0274;
    public static final int bannerThirdCrown = 0x7f0a0275;
    public static final int bannerThirdLine = 0x7f0a0276;
    public static final int bannerTitle = 0x7f0a0277;
    public static final int banner_ad_view_container = 0x7f0a0278;
    public static final int banner_control_button = 0x7f0a0279;
    public static final int banner_control_view = 0x7f0a027a;
    public static final int banner_cover = 0x7f0a027b;
    public static final int banner_debug_message = 0x7f0a027c;
    public static final int banner_discover_beauty_lover = 0x7f0a027d;
    public static final int banner_image = 0x7f0a027e;
    public static final int banner_label = 0x7f0a027f;
    public static final int banner_static_image = 0x7f0a0280;
    public static final int barcodeHint = 0x7f0a0281;
    public static final int barcodeIcon = 0x7f0a0282;
    public static final int barcodeLoadingCircle = 0x7f0a0283;
    public static final int barcodeSearching = 0x7f0a0284;
    public static final int barcode_cam_camera_view = 0x7f0a0285;
    public static final int barrier = 0x7f0a0286;
    public static final int barrierView;
    public static final int barrierViewForPreselectedInfo = 0x7f0a0288;
    public static final int barrierViewForVendorMenu = 0x7f0a0289;
    public static final int barrier_view = 0x7f0a028a;
    public static final int baseline = 0x7f0a028b;
    public static final int basic_advanced_border = 0x7f0a028c;
    public static final int basic_tab = 0x7f0a028d;
    /**
     * The bcCard and bcRegister names are numbered before every bc_ name because 'C' and 'R' sort
     * below '_'. They take 0x7f0a028e to 0x7f0a0291, and bc_ad_panel follows at 0x7f0a0292.
     */
    public static final int bcCardFeatureRoom = 0x7f0a028e;
    public static final int bcCardTarget = 0x7f0a028f;
    public static final int bcCardTrending = 0x7f0a0290;
    public static final int bcRegisterBackBtn = 0x7f0a0291;
    public static final int bc_ad_panel = 0x7f0a0292;
    public static final int bc_advicors_container = 0x7f0a0293;
    public static final int bc_alert_advisors = 0x7f0a0294;
    public static final int bc_alert_coin_earned = 0x7f0a0295;
    public static final int bc_alert_coin_used = 0x7f0a0296;
    public static final int bc_alert_following = 0x7f0a0297;
    public static final int bc_alert_message = 0x7f0a0298;
    public static final int bc_alert_people = 0x7f0a0299;
    public static final int bc_alert_you = 0x7f0a029a;
    public static final int bc_arc_circleLayout = 0x7f0a029b;
    public static final int bc_arc_circle_it = 0x7f0a029c;
    public static final int bc_arc_edit = 0x7f0a029d;
    public static final int bc_arc_like = 0x7f0a029e;
    public static final int bc_arc_mainLayout = 0x7f0a029f;
    public static final int bc_arc_menu = 0x7f0a02a0;
    public static final int bc_arc_share = 0x7f0a02a1;
    public static final int bc_auto_backup_timing = 0x7f0a02a2;
    public static final int bc_auto_follow_after = 0x7f0a02a3;
    public static final int bc_auto_follow_before = 0x7f0a02a4;
    public static final int bc_auto_follow_btn = 0x7f0a02a5;
    public static final int bc_auto_follow_close = 0x7f0a02a6;
    public static final int bc_auto_follow_icon = 0x7f0a02a7;
    public static final int bc_auto_follow_text = 0x7f0a02a8;
    public static final int bc_auto_play_timing = 0x7f0a02a9;
    public static final int bc_backup_setting_instructions = 0x7f0a02aa;
    public static final int bc_beauty_option_full_image = 0x7f0a02ab;
    public static final int bc_beauty_option_image = 0x7f0a02ac;
    public static final int bc_beauty_option_panel = 0x7f0a02ad;
    public static final int bc_beauty_option_text = 0x7f0a02ae;
    public static final int bc_beauty_profile_eyecolor_panel = 0x7f0a02af;
    public static final int bc_beauty_profile_eyecolor_title_text = 0x7f0a02b0;
    public static final int bc_beauty_profile_haircolor_panel = 0x7f0a02b1;
    public static final int bc_beauty_profile_haircolor_title_text = 0x7f0a02b2;
    public static final int bc_beauty_profile_hairtexture_panel = 0x7f0a02b3;
    public static final int bc_beauty_profile_hairtexture_title_text = 0x7f0a02b4;
    public static final int bc_beauty_profile_hairtype_panel = 0x7f0a02b5;
    public static final int bc_beauty_profile_hairtype_title_text = 0x7f0a02b6;
    public static final int bc_beauty_profile_lashlength_panel = 0x7f0a02b7;
    public static final int bc_beauty_profile_lashlength_title_text = 0x7f0a02b8;
    public static final int bc_beauty_profile_skin_panel = 0x7f0a02b9;
    public static final int bc_beauty_profile_skin_title_text = 0x7f0a02ba;
    public static final int bc_beauty_profile_skinsensitivity_panel = 0x7f0a02bb;
    public static final int bc_beauty_profile_skinsensitivity_title_text = 0x7f0a02bc;
    public static final int bc_beauty_profile_skintone_panel = 0x7f0a02bd;
    public static final int bc_beauty_profile_skintone_title_text = 0x7f0a02be;
    public static final int bc_bottom_container = 0x7f0a02bf;
    public static final int bc_bottom_count_text = 0x7f0a02c0;
    public static final int bc_bottom_image_first = 0x7f0a02c1;
    public static final int bc_bottom_image_second = 0x7f0a02c2;
    public static final int bc_bottom_image_third = 0x7f0a02c3;
    public static final int bc_bottom_main_image = 0x7f0a02c4;
    public static final int bc_bottom_main_image_mask = 0x7f0a02c5;
    public static final int bc_bottom_main_image_square_mask = 0x7f0a02c6;
    public static final int bc_brand_name = 0x7f0a02c7;
    public static final int bc_buy_coin_btn = 0x7f0a02c8;
    public static final int bc_camera_preview_tile = 0x7f0a02c9;
    public static final int bc_camera_view = 0x7f0a02ca;
    public static final int bc_category_list = 0x7f0a02cb;
    public static final int bc_category_list_view = 0x7f0a02cc;
    public static final int bc_chat_hole = 0x7f0a02cd;
    public static final int bc_check_box = 0x7f0a02ce;
    public static final int bc_close_btn = 0x7f0a02cf;
    public static final int bc_coin_balance_header = 0x7f0a02d0;
    public static final int bc_coin_balance_title = 0x7f0a02d1;
    public static final int bc_coin_balance_total = 0x7f0a02d2;
    public static final int bc_coin_balance_total_coin_outter = 0x7f0a02d3;
    public static final int bc_coin_earned_btn = 0x7f0a02d4;
    public static final int bc_coin_earned_text = 0x7f0a02d5;
    public static final int bc_coin_history_btn = 0x7f0a02d6;
    public static final int bc_coin_switch_panel = 0x7f0a02d7;
    public static final int bc_coin_used_btn = 0x7f0a02d8;
    public static final int bc_coin_used_text = 0x7f0a02d9;
    public static final int bc_country_picker_scroll_content = 0x7f0a02da;
    public static final int bc_crop_image_view = 0x7f0a02db;
    public static final int bc_crop_top_panel = 0x7f0a02dc;
    public static final int bc_daily_horoscope = 0x7f0a02dd;
    public static final int bc_debug_panel = 0x7f0a02de;
    public static final int bc_delete_post_btn = 0x7f0a02df;
    public static final int bc_dialog_confirm_alert = 0x7f0a02e0;
    public static final int bc_dialog_confirm_desc = 0x7f0a02e1;
    public static final int bc_dialog_desc = 0x7f0a02e2;
    public static final int bc_dialog_display_name = 0x7f0a02e3;
    public static final int bc_dialog_negative = 0x7f0a02e4;
    public static final int bc_dialog_point_icon = 0x7f0a02e5;
    public static final int bc_dialog_point_message = 0x7f0a02e6;
    public static final int bc_dialog_positive = 0x7f0a02e7;
    public static final int bc_dialog_share_message = 0x7f0a02e8;
    public static final int bc_dialog_share_post = 0x7f0a02e9;
    public static final int bc_dialog_update_now = 0x7f0a02ea;
    public static final int bc_discover_ad_container = 0x7f0a02eb;
    public static final int bc_discover_ad_panel = 0x7f0a02ec;
    public static final int bc_discover_category_name = 0x7f0a02ed;
    public static final int bc_discover_category_view = 0x7f0a02ee;
    public static final int bc_discover_header_inner = 0x7f0a02ef;
    public static final int bc_discover_icon = 0x7f0a02f0;
    public static final int bc_discover_new_alert = 0x7f0a02f1;
    public static final int bc_discover_tab_panel = 0x7f0a02f2;
    public static final int bc_discover_top_bar = 0x7f0a02f3;
    public static final int bc_download_youcam_makeup = 0x7f0a02f4;
    public static final int bc_earn_coin_btn = 0x7f0a02f5;
    public static final int bc_edit_cancel = 0x7f0a02f6;
    public static final int bc_edit_update = 0x7f0a02f7;
    public static final int bc_email_login = 0x7f0a02f8;
    public static final int bc_empty_data_follow_recommendation_container = 0x7f0a02f9;
    public static final int bc_explore = 0x7f0a02fa;
    public static final int bc_fb_btn_text = 0x7f0a02fb;
    public static final int bc_fb_login = 0x7f0a02fc;
    public static final int bc_fb_login_panel = 0x7f0a02fd;
    public static final int bc_fb_more = 0x7f0a02fe;
    public static final int bc_feedback_appver = 0x7f0a02ff;
    public static final int bc_feedback_description = 0x7f0a0300;
    public static final int bc_feedback_devicemodel = 0x7f0a0301;
    public static final int bc_feedback_email = 0x7f0a0302;
    public static final int bc_feedback_image_panel = 0x7f0a0303;
    public static final int bc_feedback_osver = 0x7f0a0304;
    public static final int bc_feedback_time = 0x7f0a0305;
    public static final int bc_flexible_recyclerview = 0x7f0a0306;
    public static final int bc_flexible_swipe_refresh_layout = 0x7f0a0307;
    public static final int bc_footer_height_view = 0x7f0a0308;
    public static final int bc_footer_panel = 0x7f0a0309;
    public static final int bc_footer_waiting_cursor = 0x7f0a030a;
    public static final int bc_get_coin_btn = 0x7f0a030b;
    public static final int bc_get_coin_title = 0x7f0a030c;
    public static final int bc_goto_alert = 0x7f0a030d;
    public static final int bc_goto_image = 0x7f0a030e;
    public static final int bc_goto_left_text = 0x7f0a030f;
    public static final int bc_goto_right_text = 0x7f0a0310;
    public static final int bc_goto_right_text_hint = 0x7f0a0311;
    public static final int bc_have_an_account = 0x7f0a0312;
    public static final int bc_hint_bar = 0x7f0a0313;
    public static final int bc_hint_text = 0x7f0a0314;
    public static final int bc_home_following = 0x7f0a0315;
    public static final int bc_home_following_text = 0x7f0a0316;
    public static final int bc_home_message_btn = 0x7f0a0317;
    public static final int bc_home_search_btn = 0x7f0a0318;
    public static final int bc_home_trending = 0x7f0a0319;
    public static final int bc_home_trending_text = 0x7f0a031a;
    /**
     * The bc_horo_ sign names are not kept together. They interleave with bc_horo_fortune_text,
     * bc_horo_header_* and bc_horo_look_text by character order. bc_horo_gemini therefore sits at
     * 0x7f0a0320, after fortune_text at 0x7f0a031f.
     */
    public static final int bc_horo_aquarius = 0x7f0a031b;
    public static final int bc_horo_aries = 0x7f0a031c;
    public static final int bc_horo_cancer = 0x7f0a031d;
    public static final int bc_horo_capricorn = 0x7f0a031e;
    public static final int bc_horo_fortune_text = 0x7f0a031f;
    public static final int bc_horo_gemini = 0x7f0a0320;
    public static final int bc_horo_header_image = 0x7f0a0321;
    public static final int bc_horo_header_outer = 0x7f0a0322;
    public static final int bc_horo_header_view_pager = 0x7f0a0323;
    public static final int bc_horo_header_zoom = 0x7f0a0324;
    public static final int bc_horo_leo = 0x7f0a0325;
    public static final int bc_horo_libra = 0x7f0a0326;
    public static final int bc_horo_look_text = 0x7f0a0327;
    public static final int bc_horo_pisces = 0x7f0a0328;
    public static final int bc_horo_sagittarius = 0x7f0a0329;

}
