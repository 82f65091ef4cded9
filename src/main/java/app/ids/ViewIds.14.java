package app.ids;

// View resource ids; the ones without an initializer are assigned in the static block.
public final class ViewIds {
    /**
     * Fields declared without an initializer are blank finals, so they are not compile-time
     * constants. Code that reads one fetches the value from this class at run time, which forces
     * the static block below to run first. They cannot be switch case labels or annotation element
     * values; code that needs that must use a field that has an initializer.
     */
    public static final int BrushBtn;
    public static final int BrushStyleGridView;
    public static final int ClearBtn;
    public static final int EffectSeekBar;
    public static final int EraserBtn;
    public static final int ExtendFunctionPanel;
    public static final int FaceDetectBtn;
    public static final int RedoBtn;
    public static final int SliderPanel;
    public static final int UndoBtn;
    public static final int adCloseButton;
    public static final int backLower;
    public static final int backLowerText;
    public static final int backUpper;
    public static final int backUpperText;
    public static final int backgroundImage;
    public static final int backgroundVideo;
    public static final int barrierView;
    public static final int blackGlass;
    public static final int blackGlassButton;
    public static final int blackGlassDescription;
    public static final int blenderSwipeTabBar;
    public static final int brushBtn;
    public static final int button;
    public static final int cameraEntryContainer;
    public static final int cancelBtn;
    public static final int centerImage;
    public static final int centerVideo;
    public static final int chooseContainer;
    public static final int closeBtn;
    public static final int confirmDialogContainer;
    public static final int crop16to9;
    public static final int crop1to1;
    public static final int crop3to4;
    public static final int crop4to3;
    public static final int crop4to5;
    public static final int crop9to16;
    public static final int cropCover;
    public static final int cropFeed;
    public static final int cropOriginal;
    public static final int cropProfile;
    public static final int cropStory;
    public static final int description;
    public static final int detectBtn;
    public static final int digitDivider;
    public static final int digitsSplitter;
    public static final int downloadDialogContainer;
    public static final int durationBarContainer;
    public static final int durationSeekBar;
    public static final int durationValue;
    public static final int editBtnAndPanelContainer;
    public static final int eraserBtn;
    public static final int exportButton;
    public static final int facebookTypeBtn;
    public static final int fbCropTypeCollection;
    public static final int firstDigitMinute;
    public static final int firstDigitSecond;
    public static final int frame100Btn;
    public static final int frame200Btn;
    public static final int frame400Btn;
    public static final int frame50Btn;
    public static final int frameTimeBar;
    public static final int freeTrialFakeToastContainer;
    public static final int freeTrialFakeToastTextView;
    public static final int free_trial_promotion_later;
    public static final int free_trial_promotion_message;
    public static final int free_trial_promotion_sign_up;
    public static final int frontLower;
    public static final int frontLowerText;
    public static final int frontUpper;
    public static final int frontUpperText;
    public static final int functionDisableMask;
    public static final int gifTypeBtn;
    public static final int gridModeContainer1;
    public static final int gridModeContainer2;
    public static final int gridModeContainer3;
    public static final int gridModeContainer4;
    public static final int helpToBc;
    public static final int igCropTypeCollection;
    public static final int imagePreviewView;
    public static final int infiniteDurationBar;
    public static final int instagramTypeBtn;
    public static final int laterDownloadBtn;
    public static final int launcherTilesRegion;
    public static final int liveBrandScheduleCards;
    public static final int modeImage1Border;
    public static final int modeImage2Border;
    public static final int modeImage3Border;
    public static final int modeImage4Border;
    public static final int modelDownloadProgressBar;
    public static final int modelDownloadProgressText;
    public static final int nestedScrollView;
    public static final int no_effect_btn;
    public static final int normalCropTypeCollection;
    public static final int normalDurationBar;
    public static final int panelIconList;
    public static final int photoEditView;
    public static final int photoEntryContainer;
    public static final int photoViewContainer;
    public static final int playPauseButton;
    public static final int premiumMessage;
    public static final int premiumMessageContainer;
    public static final int previewAdContainer;
    public static final int previewBtn;
    public static final int progressDialogContainer;
    public static final int quality1080pBtn;
    public static final int quality2KBtn;
    public static final int quality4KBtn;
    public static final int quality720pBtn;
    public static final int qualityBar;
    public static final int qualityGif1080pBtn;
    public static final int qualityGif360pBtn;
    public static final int qualityGif480pBtn;
    public static final int qualityGif720pBtn;
    public static final int qualityGifBar;
    public static final int rotateContainer;
    public static final int savedView;
    public static final int secondDigitMinute;
    public static final int secondDigitSecond;
    public static final int seekBarRightText;
    public static final int seekBarText;
    public static final int sliderPanelContainer;
    public static final int smartBrushPanel;
    public static final int smartBrushSwitch;
    public static final int smartBrushSwitchBtn;
    public static final int startDownloadBtn;
    public static final int stateItemContainer;
    public static final int stateRadioButton;
    public static final int stateTextView;
    public static final int timeTravelHint;
    public static final int tipHand;
    public static final int tip_layout;
    public static final int title;
    public static final int toolBarApplyBtn;
    public static final int topToolBarBackBtn;
    public static final int topToolBarDoneBtn;
    public static final int tryCloseBtn;
    public static final int tryDescription;
    public static final int trySubscribeBtn;
    public static final int unLockButton;
    /**
     * From here on, fields with an initializer are constant variables. Java writes their values
     * into every class that references them when that class is compiled, so changing a number here
     * reaches a caller only after the caller is recompiled. Reading one of these does not
     * initialize this class, and they can be used as case labels.
     */
    public static final int user_profile_receiveEmail = 2131367332;
    public static final int user_profile_scroll_view = 2131367333;
    public static final int user_profile_send_btn = 2131367334;
    public static final int user_profile_sex_female = 2131367335;
    public static final int user_profile_sex_male = 2131367336;
    public static final int user_profile_sex_unspecified = 2131367337;
    public static final int user_profile_skin_combo = 2131367338;
    public static final int user_profile_skin_dry = 2131367339;
    public static final int user_profile_skin_normal = 2131367340;
    public static final int user_profile_skin_oily = 2131367341;
    public static final int user_profile_skinsensitivity_no = 2131367342;
    public static final int user_profile_skinsensitivity_yes = 2131367343;
    public static final int user_profile_skintone_dark = 2131367344;
    public static final int user_profile_skintone_dark_ico = 2131367345;
    public static final int user_profile_skintone_deep = 2131367346;
    public static final int user_profile_skintone_deep_ico = 2131367347;
    public static final int user_profile_skintone_fair = 2131367348;
    public static final int user_profile_skintone_fair_ico = 2131367349;
    public static final int user_profile_skintone_light = 2131367350;
    public static final int user_profile_skintone_light_ico = 2131367351;
    public static final int user_profile_skintone_med = 2131367352;
    public static final int user_profile_skintone_med_ico = 2131367353;
    public static final int user_profile_title_text = 2131367354;
    public static final int user_review_panel = 2131367355;
    public static final int vendorMenu = 2131367356;
    public static final int vertical = 2131367357;
    public static final int verticalDivider = 2131367358;
    public static final int verticalGuideline90 = 2131367359;
    public static final int verticalGuidelineEnd = 2131367360;
    public static final int verticalGuidelineSixty = 2131367361;
    public static final int verticalGuidelineStart = 2131367362;
    public static final int vertical_only = 2131367363;
    /**
     * This is assigned 2131367364 in the static block, the slot between vertical_only at
     * 2131367363 and videoAutoPlayBtn at 2131367365. A new id nearby must not reuse any of the
     * three.
     */
    public static final int video;
    public static final int videoAutoPlayBtn = 2131367365;
    public static final int videoBackBtn = 2131367366;
    public static final int videoBackIcon = 2131367367;
    public static final int videoBitRateTextView = 2131367368;
    public static final int videoBottomGap = 2131367369;
    public static final int videoContainer = 2131367370;
    public static final int videoContentContainer = 2131367371;
    public static final int videoControlView = 2131367372;
    public static final int videoCountTextView = 2131367373;
    public static final int videoDescription = 2131367374;
    public static final int videoEditBtn = 2131367375;
    public static final int videoEditButton = 2131367376;
    public static final int videoFrom = 2131367377;
    public static final int videoGridView = 2131367378;
    public static final int videoGridViewContainer = 2131367379;
    public static final int videoInfoArea = 2131367380;
    public static final int videoLayout = 2131367381;
    public static final int videoMiddlePart = 2131367382;
    public static final int videoPauseButton = 2131367383;
    public static final int videoPauseCircle = 2131367384;
    /**
     * The static block gives this 2131367385, between videoPauseCircle at 2131367384 and
     * videoPlayButton at 2131367386.
     */
    public static final int videoPlaceHolder;
    public static final int videoPlayButton = 2131367386;
    public static final int videoPlayContainer = 2131367387;
    public static final int videoPlayRoot = 2131367388;
    public static final int videoPlayView = 2131367389;
    public static final int videoPlaybackBottomPanel = 2131367390;
    public static final int videoPlaybackRetryDialogContainer = 2131367391;
    public static final int videoPlaybackTopPanel = 2131367392;
    public static final int videoPlaybackWaitingCursor = 2131367393;
    public static final int videoPlayerFragment = 2131367394;
    public static final int videoPlayerFragmentContainer = 2131367395;
    public static final int videoRecBtn = 2131367396;
    public static final int videoRecModeBtn = 2131367397;
    public static final int videoRecPauseBtn = 2131367398;
    public static final int videoRecStopBtn = 2131367399;
    public static final int videoRecordingDurationPanel = 2131367400;
    public static final int videoRecordingDurationText = 2131367401;
    public static final int videoRecordingIndicator = 2131367402;
    public static final int videoResetButton = 2131367403;
    public static final int videoResetEffectIcon = 2131367404;
    public static final int videoRetakeButton = 2131367405;
    public static final int videoSaveButton = 2131367406;
    public static final int videoSeeker = 2131367407;
    public static final int videoTitle = 2131367408;
    public static final int videoTopArea = 2131367409;
    public static final int videoTopBarTitle = 2131367410;
    /**
     * The static block gives this 2131367411, between videoTopBarTitle at 2131367410 and videoUser
     * at 2131367412.
     */
    public static final int videoTypeBtn;
    public static final int videoUser = 2131367412;
    public static final int videoView = 2131367413;
    public static final int videoWatermarkBtn = 2131367414;
    public static final int video_area = 2131367415;
    public static final int video_area_scroll = 2131367416;
    public static final int video_cancel_button = 2131367417;
    public static final int video_consultation_background_mask = 2131367418;
    public static final int video_consultation_products_container = 2131367419;
    public static final int video_consultation_setting_list = 2131367420;
    public static final int video_controls = 2131367421;
    public static final int video_decoder_gl_surface_view = 2131367422;
    public static final int video_delete_button = 2131367423;
    public static final int video_download_icon = 2131367424;
    public static final int video_duration = 2131367425;
    public static final int video_frame = 2131367426;
    public static final int video_play_icon = 2131367427;
    public static final int video_player = 2131367428;
    public static final int video_save_button = 2131367429;
    public static final int video_send_button = 2131367430;
    public static final int view = 2131367431;
    public static final int view1 = 2131367432;
    public static final int viewPagerLayout = 2131367433;
    public static final int viewSwitcher = 2131367434;
    public static final int view_holder = 2131367435;
    public static final int view_offset_helper = 2131367436;
    public static final int view_pager = 2131367437;
    public static final int view_score_hint = 2131367438;
    public static final int view_space_acne_circle = 2131367439;
    public static final int view_transition = 2131367440;
    public static final int view_tree_lifecycle_owner = 2131367441;
    public static final int view_tree_on_back_pressed_dispatcher_owner = 2131367442;
    public static final int view_tree_saved_state_registry_owner = 2131367443;
    public static final int view_tree_view_model_store_owner = 2131367444;
    /**
     * The static block gives this 2131367445, between view_tree_view_model_store_owner at
     * 2131367444 and viewer_count at 2131367446.
     */
    public static final int viewerLayout;
    public static final int viewer_count = 2131367446;
    public static final int viewpager = 2131367447;
    public static final int virtualTryOnFragment = 2131367448;
    public static final int virtualTryOnView = 2131367449;
    public static final int virtualTryoOnBackgroundView = 2131367450;
    public static final int virtual_capture_button = 2131367451;
    public static final int virtual_header_top_bar = 2131367452;
    public static final int virtual_invite_btn = 2131367453;
    public static final int virtual_me_avatar = 2131367454;
    public static final int virtual_me_avatar_panel = 2131367455;
    public static final int virtual_me_banner_inside = 2131367456;
    public static final int virtual_me_change_avatar_btn = 2131367457;
    public static final int virtual_me_display_name = 2131367458;
    public static final int virtual_me_edit_about = 2131367459;
    public static final int virtual_me_name_panel = 2131367460;
    public static final int virtual_me_top_background = 2131367461;
    public static final int virtual_me_userid = 2131367462;
    public static final int virtual_setting_btn = 2131367463;
    public static final int virtual_top_bar_left_btn = 2131367464;
    public static final int visible = 2131367465;
    public static final int visible_removing_fragment_view_tag = 2131367466;
    public static final int voiceRecordFragmentContainer = 2131367467;
    public static final int volumeSwitcher = 2131367468;
    public static final int vote_text = 2131367469;
    public static final int waistDetectAnimationMask = 2131367470;
    public static final int waitingCircle = 2131367471;
    public static final int waitingCursor = 2131367472;
    public static final int waiting_cursor = 2131367473;
    public static final int waiting_cursor_icon = 2131367474;
    public static final int waiting_text = 2131367475;
    public static final int walkInServiceBtn = 2131367476;
    public static final int walkInServiceTextView = 2131367477;
    /**
     * watermark at 2131367478 and watermarkPosition at 2131367480 alternate with watermarkBtn at
     * 2131367479 and watermarkRecyclerView at 2131367481. Initialized fields and blank finals
     * share one number sequence here, so neither group can be renumbered without checking the
     * other.
     */
    public static final int watermark;
    public static final int watermarkBtn = 2131367479;
    /**
     * The static block gives this 2131367480, the only number free between watermarkBtn and
     * watermarkRecyclerView.
     */
    public static final int watermarkPosition;
    public static final int watermarkRecyclerView = 2131367481;
    public static final int watermarkThumb = 2131367482;
    public static final int watermarkToolBarBackBtn = 2131367483;
    public static final int watermarkToolBarCloseBtn = 2131367484;
    public static final int watermarkToolBarSaveBtn = 2131367485;
    public static final int watermarkToolbar = 2131367486;
    public static final int webViewContainer = 2131367487;
    public static final int web_fragment_container = 2131367488;
    public static final int web_view = 2131367489;
    public static final int web_view_component = 2131367490;
    public static final int web_view_container = 2131367491;
    public static final int welcomeCoinArea = 2131367492;
    public static final int welcome_description = 2131367493;
    public static final int west = 2131367494;
    public static final int when_playing = 2131367495;
    public static final int whiteBackground = 2131367496;
    public static final int whiteBorder = 2131367497;
    public static final int whiteCover = 2131367498;
    public static final int whiteLiner = 2131367499;
    public static final int wide = 2131367500;
    public static final int wigBtn = 2131367501;
    public static final int wigPreviewView = 2131367502;
    public static final int wigView = 2131367503;
    public static final int window_background = 2131367504;
    public static final int winkyFloatingButtonContainer = 2131367505;
    public static final int winkyFloatingButtonText = 2131367506;
    public static final int winkyGiftFloatingLottie = 2131367507;
    public static final int winkyGiftLottie = 2131367508;
    public static final int winkyLuxBackground = 2131367509;
    public static final int winkyLuxContainer = 2131367510;
    public static final int withText = 2131367511;
    public static final int withinBounds = 2131367512;
    public static final int work_info_recyclerview = 2131367513;
    public static final int wrap = 2131367514;
    public static final int wrap_content = 2131367515;
    public static final int wrap_content_constrained = 2131367516;
    public static final int wrap_layout = 2131367517;
    public static final int write_post_add_photo = 2131367518;
    public static final int write_post_add_photo_hint = 2131367519;
    public static final int write_post_add_photo_layout = 2131367520;
    public static final int write_post_content = 2131367521;
    public static final int write_post_layout = 2131367522;
    public static final int write_post_separator = 2131367523;
    public static final int write_post_text = 2131367524;
    public static final int write_post_title = 2131367525;
    public static final int x_left = 2131367526;
    public static final int x_right = 2131367527;
    public static final int y4b_secret_menu = 2131367528;
    public static final int ycpCrossPromotionAction = 2131367529;
    public static final int ycpCrossPromotionBanner = 2131367530;
    public static final int ycpCrossPromotionClose = 2131367531;
    public static final int ycpCrossPromotionDescription = 2131367532;
    public static final int ycpCrossPromotionIcon = 2131367533;
    public static final int ycpCrossPromotionTitle = 2131367534;
    public static final int ycp_dialog_update_now = 2131367535;
    public static final int ycp_upgrade_desc = 2131367536;
    public static final int ycp_upgrade_title = 2131367537;
    public static final int ycs_item_camera_container = 2131367538;
    public static final int ycs_item_discover_container = 2131367539;
    public static final int ycs_item_me_container = 2131367540;
    public static final int ycs_live_notification = 2131367541;
    public static final int ycvIcon = 2131367542;
    /**
     * This and yearSeekBar take 2131367543 and 2131367544, the two numbers between ycvIcon at
     * 2131367542 and ymkbcExtraLayout at 2131367545.
     */
    public static final int yearOldTextView;
    public static final int yearSeekBar;
    public static final int ymkbcExtraLayout = 2131367545;
    public static final int youtube_view = 2131367546;
    public static final int zero_corner_chip = 2131367547;
    public static final int zoom = 2131367548;

    static {
        // This block runs once, when the class is first initialized, and assigns every blank final
        // declared above in declaration order. Each value must stay distinct from every other id
        // in the class, because two views sharing a number cannot be told apart by id lookup.
        BrushBtn = 2131361836;
        BrushStyleGridView = 2131361837;
        ClearBtn = 2131361874;
        EffectSeekBar = 2131361909;
        EraserBtn = 2131361912;
        ExtendFunctionPanel = 2131361914;
        FaceDetectBtn = 2131361926;
        RedoBtn = 2131362046;
        SliderPanel = 2131362082;
        UndoBtn = 2131362094;
        adCloseButton = 2131362185;
        backLower = 2131362369;
        backLowerText = 2131362370;
        backUpper = 2131362373;
        backUpperText = 2131362374;
        backgroundImage = 2131362384;
        backgroundVideo = 2131362393;
        barrierView = 2131362439;
        blackGlass = 2131362865;
        blackGlassButton = 2131362866;
        blackGlassDescription = 2131362867;
        blenderSwipeTabBar = 2131362880;
        brushBtn = 2131362984;
        button = 2131363041;
        cameraEntryContainer = 2131363089;
        cancelBtn = 2131363152;
        centerImage = 2131363195;
        centerVideo = 2131363198;
        chooseContainer = 2131363266;
        closeBtn = 2131363328;
        confirmDialogContainer = 2131363537;
        crop16to9 = 2131363727;
        crop1to1 = 2131363728;
        crop3to4 = 2131363729;
        crop4to3 = 2131363730;
        crop4to5 = 2131363731;
        crop9to16 = 2131363732;
        cropCover = 2131363733;
        cropFeed = 2131363734;
        cropOriginal = 2131363735;
        cropProfile = 2131363736;
        cropStory = 2131363737;
        description = 2131363830;
        detectBtn = 2131363899;
        digitDivider = 2131363930;
        digitsSplitter = 2131363931;
        downloadDialogContainer = 2131363970;
        durationBarContainer = 2131364013;
        durationSeekBar = 2131364016;
        durationValue = 2131364017;
        editBtnAndPanelContainer = 2131364024;
        eraserBtn = 2131364188;
        exportButton = 2131364259;
        facebookTypeBtn = 2131364315;
        fbCropTypeCollection = 2131364332;
        firstDigitMinute = 2131364383;
        firstDigitSecond = 2131364384;
        frame100Btn = 2131364462;
        frame200Btn = 2131364463;
        frame400Btn = 2131364464;
        frame50Btn = 2131364465;
        frameTimeBar = 2131364470;
        freeTrialFakeToastContainer = 2131364478;
        freeTrialFakeToastTextView = 2131364479;
        free_trial_promotion_later = 2131364515;
        free_trial_promotion_message = 2131364516;
        free_trial_promotion_sign_up = 2131364517;
        frontLower = 2131364527;
        frontLowerText = 2131364528;
        frontUpper = 2131364529;
        frontUpperText = 2131364530;
        functionDisableMask = 2131364537;
        gifTypeBtn = 2131364558;
        gridModeContainer1 = 2131364595;
        gridModeContainer2 = 2131364596;
        gridModeContainer3 = 2131364597;
        gridModeContainer4 = 2131364598;
        helpToBc = 2131364628;
        igCropTypeCollection = 2131364681;
        imagePreviewView = 2131364695;
        infiniteDurationBar = 2131364735;
        instagramTypeBtn = 2131364757;
        laterDownloadBtn = 2131364841;
        launcherTilesRegion = 2131364870;
        liveBrandScheduleCards = 2131364963;
        modeImage1Border = 2131365401;
        modeImage2Border = 2131365403;
        modeImage3Border = 2131365405;
        modeImage4Border = 2131365407;
        modelDownloadProgressBar = 2131365408;
        modelDownloadProgressText = 2131365409;
        nestedScrollView = 2131365506;
        no_effect_btn = 2131365537;
        normalCropTypeCollection = 2131365546;
        normalDurationBar = 2131365547;
        panelIconList = 2131365652;
        photoEditView = 2131365727;
        photoEntryContainer = 2131365732;
        photoViewContainer = 2131365756;
        playPauseButton = 2131365788;
        premiumMessage = 2131365939;
        premiumMessageContainer = 2131365940;
        previewAdContainer = 2131365958;
        previewBtn = 2131365960;
        progressDialogContainer = 2131366096;
        quality1080pBtn = 2131366130;
        quality2KBtn = 2131366131;
        quality4KBtn = 2131366132;
        quality720pBtn = 2131366133;
        qualityBar = 2131366134;
        qualityGif1080pBtn = 2131366135;
        qualityGif360pBtn = 2131366136;
        qualityGif480pBtn = 2131366137;
        qualityGif720pBtn = 2131366138;
        qualityGifBar = 2131366139;
        rotateContainer = 2131366320;
        savedView = 2131366342;
        secondDigitMinute = 2131366396;
        secondDigitSecond = 2131366397;
        seekBarRightText = 2131366421;
        seekBarText = 2131366422;
        sliderPanelContainer = 2131366770;
        smartBrushPanel = 2131366775;
        smartBrushSwitch = 2131366776;
        smartBrushSwitchBtn = 2131366777;
        startDownloadBtn = 2131366834;
        stateItemContainer = 2131366840;
        stateRadioButton = 2131366842;
        stateTextView = 2131366843;
        timeTravelHint = 2131367082;
        tipHand = 2131367098;
        tip_layout = 2131367105;
        title = 2131367107;
        toolBarApplyBtn = 2131367128;
        topToolBarBackBtn = 2131367155;
        topToolBarDoneBtn = 2131367160;
        tryCloseBtn = 2131367208;
        tryDescription = 2131367209;
        trySubscribeBtn = 2131367221;
        unLockButton = 2131367254;
        // From video on, the values fall inside the consecutive run that begins at
        // user_profile_receiveEmail. To see which numbers in that range are taken, read this block
        // together with the initialized declarations.
        video = 2131367364;
        videoPlaceHolder = 2131367385;
        videoTypeBtn = 2131367411;
        viewerLayout = 2131367445;
        watermark = 2131367478;
        watermarkPosition = 2131367480;
        yearOldTextView = 2131367543;
        yearSeekBar = 2131367544;
    }
}
