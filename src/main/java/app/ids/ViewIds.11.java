package app.ids;

/**
 * View resource id constants, mostly for product, profile, program, promotion, register,
 * reply, reshape, room tab and search screens.
 */
public final class ViewIds {
  /**
   * Every initialised value here is one more than the one before it, starting at 2131366019, and
   * names run in character-code order. For example, product_image follows product_icon as
   * 2131366020. Because of this, no two initialised names in this class share a value. Since each
   * field is a static final int set to a constant, javac copies the number into every class that
   * reads it. Changing a value here therefore reaches only classes that are compiled again.
   */
  public static final int product_icon = 2131366019;
  public static final int product_image = 2131366020;
  public static final int product_image_container = 2131366021;
  public static final int product_info = 2131366022;
  public static final int product_info_bar = 2131366023;
  public static final int product_info_btn = 2131366024;
  public static final int product_info_container = 2131366025;
  public static final int product_item_info = 2131366026;
  public static final int product_item_name = 2131366027;
  public static final int product_item_name_landscape_270 = 2131366028;
  public static final int product_item_name_landscape_90 = 2131366029;
  public static final int product_list_panel = 2131366030;
  public static final int product_logo = 2131366031;
  public static final int product_name = 2131366032;
  public static final int product_name_container = 2131366033;
  public static final int product_name_landscape_270 = 2131366034;
  public static final int product_name_landscape_90 = 2131366035;
  public static final int product_name_measured_view = 2131366036;
  public static final int product_name_measured_view_landscape_270 = 2131366037;
  public static final int product_name_measured_view_landscape_90 = 2131366038;
  public static final int product_original_price = 2131366039;
  public static final int product_other_review_right_panel = 2131366040;
  public static final int product_price = 2131366041;
  public static final int product_promotion_bottom_bar_container = 2131366042;
  public static final int product_promotion_bottom_bar_root = 2131366043;
  public static final int product_promotion_cabinet = 2131366044;
  public static final int product_promotion_cabinet_container = 2131366045;
  public static final int product_promotion_close = 2131366046;
  public static final int product_promotion_container = 2131366047;
  public static final int product_promotion_recyclerview = 2131366048;
  public static final int product_promotion_shop_now = 2131366049;
  public static final int product_promotion_try_it = 2131366050;
  public static final int product_promotion_view_flipper = 2131366051;
  public static final int product_purchase_container = 2131366052;
  public static final int product_rating = 2131366053;
  public static final int product_rating_only_panel = 2131366054;
  public static final int product_review_banner = 2131366055;
  public static final int product_review_info = 2131366056;
  public static final int product_review_sku_item_name = 2131366057;
  public static final int product_review_sku_name = 2131366058;
  public static final int product_selling_price = 2131366059;
  public static final int product_series_logo = 2131366060;
  public static final int product_text_info = 2131366061;
  public static final int product_text_info_landscape_270 = 2131366062;
  public static final int product_text_info_landscape_90 = 2131366063;
  public static final int product_thumb = 2131366064;
  public static final int product_thumbnail = 2131366065;
  public static final int product_title = 2131366066;
  public static final int product_try_it_outter = 2131366067;
  public static final int product_type_name = 2131366068;
  public static final int product_type_outter = 2131366069;
  /**
   * This name sorts after product_type_outter because the order is by character code, not by
   * case-insensitive spelling. The letter 's' comes after '_', so this entry follows the
   * underscore names, and its value 2131366070 continues the run from 2131366069.
   */
  public static final int productsRecyclerView = 2131366070;
  /**
   * profileAvatar (2131366071) and profile_avatar (2131366074) are different ids. They sort apart
   * because 'A' comes before '_' in character code. A lookup by one name will not find a view
   * tagged with the other.
   */
  public static final int profileAvatar = 2131366071;
  public static final int profile_about = 2131366072;
  public static final int profile_about_region = 2131366073;
  public static final int profile_avatar = 2131366074;
  public static final int profile_banner_inside = 2131366075;
  public static final int profile_detail_region = 2131366076;
  public static final int profile_developer = 2131366077;
  public static final int profile_developer_region = 2131366078;
  public static final int profile_general_region = 2131366079;
  public static final int profile_general_title = 2131366080;
  public static final int profile_username_item = 2131366081;
  public static final int progessDescription = 2131366082;
  public static final int program_guide_item_channel_container = 2131366083;
  public static final int program_guide_item_live_icon = 2131366084;
  public static final int program_guide_item_remind_me = 2131366085;
  public static final int program_guide_item_remind_me_check = 2131366086;
  public static final int program_guide_item_remind_me_text = 2131366087;
  public static final int program_guide_item_schedule = 2131366088;
  public static final int program_guide_item_thumb_play_icon = 2131366089;
  public static final int program_guide_vertical_separate = 2131366090;
  public static final int program_schedule = 2131366091;
  public static final int program_title = 2131366092;
  /**
   * progressBar, progress_bar and progressbarHorizontal are three separate values: 2131366093,
   * 2131366098 and 2131366103. Swapping one name for another in code changes which view is
   * matched, even though they read alike.
   */
  public static final int progressBar = 2131366093;
  public static final int progressBarContainer = 2131366094;
  public static final int progressDialog = 2131366095;
  public static final int progressDialogContainer;
  public static final int progressTextView = 2131366097;
  public static final int progress_bar = 2131366098;
  public static final int progress_bar_fraction = 2131366099;
  public static final int progress_bar_percentage = 2131366100;
  public static final int progress_circular = 2131366101;
  public static final int progress_horizontal = 2131366102;
  public static final int progressbarHorizontal = 2131366103;
  public static final int promoteLooksBusyIndicator = 2131366104;
  public static final int promote_back_button = 2131366105;
  public static final int promote_background = 2131366106;
  public static final int promote_close_btn = 2131366107;
  public static final int promote_coin_icon_image = 2131366108;
  public static final int promote_coin_icon_value = 2131366109;
  public static final int promote_description = 2131366110;
  public static final int promote_icon = 2131366111;
  public static final int promote_title = 2131366112;
  public static final int promote_video = 2131366113;
  public static final int promotion_code_container = 2131366114;
  public static final int promotion_switch = 2131366115;
  public static final int prompt = 2131366116;
  public static final int promptAreaOne = 2131366117;
  public static final int publisherArea = 2131366118;
  public static final int publisherText = 2131366119;
  /**
   * pullToRefresh, pullToRefreshLayout and pull_to_refresh_layout are three distinct ids,
   * 2131366120 to 2131366122. Each one matches only the view declared with that exact name.
   */
  public static final int pullToRefresh = 2131366120;
  public static final int pullToRefreshLayout = 2131366121;
  public static final int pull_to_refresh_layout = 2131366122;
  public static final int purchaseLook = 2131366123;
  public static final int purchase_divider = 2131366124;
  public static final int pushNotificationsBtn = 2131366125;
  public static final int qos_info = 2131366126;
  public static final int qrcode_containter = 2131366127;
  public static final int qrcode_error_image = 2131366128;
  public static final int qrcode_image_container = 2131366129;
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
  /**
   * radio and radio_button are separate ids, as are radioGroup and radio_group. Their values run
   * 2131366140 to 2131366143, so each spelling matches only its own view.
   */
  public static final int radio = 2131366140;
  public static final int radioGroup = 2131366141;
  public static final int radio_button = 2131366142;
  public static final int radio_group = 2131366143;
  public static final int randomMakeupGuidance = 2131366144;
  public static final int rateUsBtn = 2131366145;
  public static final int ratingDialog = 2131366146;
  public static final int ratingScoreArea = 2131366147;
  public static final int ratingStar = 2131366148;
  public static final int rating_bar = 2131366149;
  public static final int rating_comment = 2131366150;
  public static final int rating_header = 2131366151;
  public static final int rating_icon = 2131366152;
  public static final int rating_prompt = 2131366153;
  public static final int rating_word = 2131366154;
  public static final int ratio = 2131366155;
  public static final int readMore = 2131366156;
  public static final int realtabcontent = 2131366157;
  public static final int receivePanelBackground = 2131366158;
  /**
   * recom_avatar1 to recom_avatar3 are consecutive, 2131366159 to 2131366161. That holds only
   * because nothing sorts between them; the code should not count on adding an offset to one to
   * get another.
   */
  public static final int recom_avatar1 = 2131366159;
  public static final int recom_avatar2 = 2131366160;
  public static final int recom_avatar3 = 2131366161;
  public static final int recommendationAdArea = 2131366162;
  public static final int recommendationBackBtn = 2131366163;
  public static final int recommendationDivider = 2131366164;
  public static final int recommendationTopBarTitle = 2131366165;
  public static final int recommendationTopToolBar = 2131366166;
  public static final int recommendation_ad_container = 2131366167;
  public static final int recommendation_description = 2131366168;
  public static final int recommendation_loading = 2131366169;
  public static final int recommendation_title = 2131366170;
  public static final int record_date = 2131366171;
  public static final int record_skin_age = 2131366172;
  public static final int recordingProgressView = 2131366173;
  public static final int rectangle = 2131366174;
  public static final int rectangles = 2131366175;
  /**
   * recyclerView is one shared name at 2131366176. Any screen that uses it gets the same number. A
   * lookup should therefore start from the right parent view, so that it finds that screen's list
   * and not another's.
   */
  public static final int recyclerView = 2131366176;
  public static final int redDot = 2131366177;
  public static final int redDotForPromoting = 2131366178;
  public static final int redownloadLayout = 2131366179;
  public static final int registerBenefits = 2131366180;
  public static final int registerExplanationContent = 2131366181;
  public static final int registerText = 2131366182;
  public static final int register_accept_btn = 2131366183;
  public static final int register_bc_panel = 2131366184;
  public static final int register_birthday = 2131366185;
  public static final int register_confirm_password = 2131366186;
  public static final int register_continue_btn = 2131366187;
  public static final int register_current_password = 2131366188;
  public static final int register_description_text = 2131366189;
  public static final int register_dialog = 2131366190;
  public static final int register_email_id = 2131366191;
  public static final int register_facebook = 2131366192;
  public static final int register_forgetpassword_description = 2131366193;
  public static final int register_id = 2131366194;
  public static final int register_info_panel = 2131366195;
  public static final int register_link_forget_password = 2131366196;
  public static final int register_link_new_account = 2131366197;
  public static final int register_link_sign_in = 2131366198;
  public static final int register_new_password = 2131366199;
  public static final int register_now_btn = 2131366200;
  public static final int register_panel = 2131366201;
  public static final int register_password = 2131366202;
  public static final int register_verified_description = 2131366203;
  public static final int register_wrong_info = 2131366204;
  public static final int reject_btn = 2131366205;
  public static final int relativeLayout = 2131366206;
  public static final int remindMeToCallLater = 2131366207;
  public static final int remind_me_ok_icon = 2131366208;
  public static final int remoteRendererView = 2131366209;
  /**
   * remoteViewPanel0 and remoteViewPanel1 happen to be adjacent, 2131366210 and 2131366211. This
   * follows only from the sorted order of the names, which is no promise that a third panel would
   * come next.
   */
  public static final int remoteViewPanel0 = 2131366210;
  public static final int remoteViewPanel1 = 2131366211;
  public static final int removalPanelBrushBtn = 2131366212;
  public static final int removalPanelEraseBtn = 2131366213;
  /**
   * removeBtn (2131366214) and removeButton (2131366215) differ by one and are not
   * interchangeable. A lookup with the wrong one returns no view.
   */
  public static final int removeBtn = 2131366214;
  public static final int removeButton = 2131366215;
  public static final int removeDescription = 2131366216;
  public static final int removeEyebrowPanel = 2131366217;
  public static final int removeFavoriteAnimationView = 2131366218;
  public static final int removeFavoriteContainer = 2131366219;
  public static final int removeFavoriteTextView = 2131366220;
  public static final int removeTitle = 2131366221;
  public static final int removeWatermarkBtn = 2131366222;
  public static final int rendererContainer = 2131366223;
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
  public static final int reply_auther = 2131366242;
  public static final int reply_avatar = 2131366243;
  public static final int reply_count = 2131366244;
  public static final int replylayout = 2131366245;
  public static final int reportIssue = 2131366246;
  public static final int reportName = 2131366247;
  public static final int report_name = 2131366248;
  public static final int report_reason_selector = 2131366249;
  public static final int report_reason_text = 2131366250;
  public static final int report_title = 2131366251;
  public static final int reservedClickArea = 2131366252;
  /**
   * resetBtn and resetButton are distinct values, 2131366253 and 2131366254. Code must use the
   * same spelling as the layout that declares the view.
   */
  public static final int resetBtn = 2131366253;
  public static final int resetButton = 2131366254;
  public static final int resetEffectButton = 2131366255;
  public static final int reshapeItem = 2131366256;
  public static final int reshapeMultiIntensity = 2131366257;
  public static final int reshapeSeekBar = 2131366258;
  public static final int reshapeSeekBarCenterRegion = 2131366259;
  public static final int reshapeText = 2131366260;
  public static final int restart = 2131366261;
  public static final int restorePurchaseBtn = 2131366262;
  public static final int restore_data_from_sd = 2131366263;
  public static final int resultImage = 2131366264;
  public static final int resultLabel = 2131366265;
  public static final int resultTextView = 2131366266;
  public static final int resultVideo = 2131366267;
  public static final int retakeButtonImage = 2131366268;
  public static final int retouchDetailButtonsContainer = 2131366269;
  public static final int retouchImage = 2131366270;
  public static final int retouchItems = 2131366271;
  public static final int retouchItemsHost = 2131366272;
  public static final int retouchMenu = 2131366273;
  public static final int retouchName = 2131366274;
  public static final int reverse = 2131366275;
  public static final int reverseSawtooth = 2131366276;
  public static final int reviewers_icon = 2131366277;
  public static final int reviewers_number = 2131366278;
  public static final int reviewers_outer = 2131366279;
  public static final int reviewers_rating = 2131366280;
  public static final int rew = 2131366281;
  public static final int rewarded_control_button = 2131366282;
  public static final int rewarded_control_view = 2131366283;
  public static final int rewarded_interstitial_control_button = 2131366284;
  public static final int rewarded_interstitial_control_view = 2131366285;
  public static final int rfc822 = 2131366286;
  public static final int right = 2131366287;
  public static final int rightAnimation = 2131366288;
  public static final int rightButton = 2131366289;
  public static final int rightFace = 2131366290;
  public static final int rightFaceImage = 2131366291;
  public static final int rightFaceInfo = 2131366292;
  public static final int rightImg = 2131366293;
  public static final int rightProfile = 2131366294;
  public static final int rightToLeft = 2131366295;
  public static final int right_icon = 2131366296;
  public static final int right_icons = 2131366297;
  public static final int right_option_barrier = 2131366298;
  public static final int right_padding = 2131366299;
  public static final int right_separator = 2131366300;
  public static final int right_seperater = 2131366301;
  public static final int right_side = 2131366302;
  /**
   * The room_tab names keep their shared prefix together in the sorted run, from 2131366303 to
   * 2131366318. Each *_text entry directly follows its base name; for example, room_tab_arch_text
   * is room_tab_arch plus one.
   */
  public static final int room_tab_arch = 2131366303;
  public static final int room_tab_arch_text = 2131366304;
  public static final int room_tab_color = 2131366305;
  public static final int room_tab_color_text = 2131366306;
  public static final int room_tab_eyelashes = 2131366307;
  public static final int room_tab_mascara = 2131366308;
  public static final int room_tab_matched_color = 2131366309;
  public static final int room_tab_more_shades_color = 2131366310;
  public static final int room_tab_pattern = 2131366311;
  public static final int room_tab_placement = 2131366312;
  public static final int room_tab_placement_text = 2131366313;
  public static final int room_tab_single_color = 2131366314;
  public static final int room_tab_texture = 2131366315;
  public static final int room_tab_thick = 2131366316;
  public static final int room_tab_thick_text = 2131366317;
  public static final int room_tab_two_colors = 2131366318;
  /**
   * root is a short shared name at 2131366319. Any layout declaring a view with this name gets the
   * same number, so a lookup needs the right parent view to reach the intended one.
   */
  public static final int root = 2131366319;
  public static final int rotateContainer;
  public static final int rotateControlText = 2131366321;
  public static final int rotateControlTextAlign = 2131366322;
  public static final int round = 2131366323;
  public static final int rounded = 2131366324;
  public static final int rowHeight = 2131366325;
  public static final int row_index_key = 2131366326;
  public static final int rtl = 2131366327;
  public static final int samplePhoto = 2131366328;
  /**
   * saveBtn, saveButton and saveButtonImage are three ids, 2131366329 to 2131366331. They are
   * distinct even though the names overlap.
   */
  public static final int saveBtn = 2131366329;
  public static final int saveButton = 2131366330;
  public static final int saveButtonImage = 2131366331;
  public static final int saveCustomLookButton = 2131366332;
  public static final int saveMyLookCollagePagerContainer = 2131366333;
  public static final int saveMyLookCollageViewPagerIndicator = 2131366334;
  public static final int savePathTextView = 2131366335;
  public static final int savePhotoButton = 2131366336;
  public static final int saveTodiary = 2131366337;
  public static final int save_non_transition_alpha = 2131366338;
  public static final int save_overlay_view = 2131366339;
  public static final int savedHintTextView = 2131366340;
  public static final int savedToTextView = 2131366341;
  public static final int savedView;
  public static final int saved_look_item_delete_btn = 2131366343;
  public static final int saved_look_item_name = 2131366344;
  public static final int saved_look_item_thumbnail = 2131366345;
  public static final int saved_looks_debug_text = 2131366346;
  public static final int saved_looks_progress_bar = 2131366347;
  public static final int saved_looks_recycler_view = 2131366348;
  public static final int savingHintTextView = 2131366349;
  public static final int sawtooth = 2131366350;
  public static final int scale = 2131366351;
  public static final int scanFaceAnimation = 2131366352;
  public static final int scanNewProductButton = 2131366353;
  public static final int scheduleSendMask = 2131366354;
  /**
   * scorePanel (2131366355) and score_panel (2131366357) are not neighbours. score_container sorts
   * between them because 'c' comes before 'p' after the underscore, and the 'P' of scorePanel
   * sorts before '_'.
   */
  public static final int scorePanel = 2131366355;
  public static final int score_container = 2131366356;
  public static final int score_panel = 2131366357;
  public static final int score_progress = 2131366358;
  public static final int score_text = 2131366359;
  public static final int score_value = 2131366360;
  public static final int screen = 2131366361;
  public static final int scroll = 2131366362;
  public static final int scrollBtn = 2131366363;
  public static final int scrollIndicatorDown = 2131366364;
  public static final int scrollIndicatorUp = 2131366365;
  public static final int scrollUpButton = 2131366366;
  public static final int scrollUpPanel = 2131366367;
  public static final int scrollView = 2131366368;
  public static final int scroll_to_bottom = 2131366369;
  public static final int scrollable = 2131366370;
  public static final int scroller = 2131366371;
  /**
   * searchEditText and the other camel-case search names come before search_badge and the
   * underscore names. Capital letters come before '_' in character-code order, which gives
   * 2131366372 to 2131366374 and then 2131366375 onward.
   */
  public static final int searchEditText = 2131366372;
  public static final int searchPageContainer = 2131366373;
  public static final int searchPeopleLayout = 2131366374;
  public static final int search_badge = 2131366375;
  public static final int search_bar = 2131366376;
  public static final int search_bar_container = 2131366377;
  public static final int search_button = 2131366378;
  public static final int search_category_img = 2131366379;
  public static final int search_close_btn = 2131366380;
  public static final int search_edit_frame = 2131366381;
  public static final int search_go_btn = 2131366382;
  public static final int search_icon = 2131366383;
  public static final int search_mag_icon = 2131366384;
  public static final int search_plate = 2131366385;
  public static final int search_src_text = 2131366386;
  public static final int search_suggestion_list = 2131366387;
  public static final int search_tab_circles = 2131366388;
  public static final int search_tab_indicator = 2131366389;
  public static final int search_tab_looks = 2131366390;
  public static final int search_tab_people = 2131366391;
  public static final int search_tab_posts = 2131366392;
  public static final int search_text = 2131366393;
  public static final int search_top_button = 2131366394;
  public static final int search_voice_btn = 2131366395;
  public static final int secondDigitMinute;
  public static final int secondDigitSecond;
  public static final int secondSubProduct = 2131366398;
  public static final int secondSubProductColorBall = 2131366399;
  public static final int secondTitle = 2131366400;
  public static final int second_view = 2131366401;
  public static final int second_view_on_top = 2131366402;
  public static final int secondaryBrandImage = 2131366403;
  public static final int secondaryBrandName = 2131366404;
  public static final int secondaryCallNow = 2131366405;
  public static final int secondaryDescriptionContainer = 2131366406;
  public static final int secondaryIcon = 2131366407;
  public static final int secondaryLiveChatLink = 2131366408;
  public static final int secondaryPopupPromptBottom = 2131366409;
  public static final int secondaryPopupPromptTop = 2131366410;
  public static final int secondaryRemindMe = 2131366411;
  public static final int secondaryRemindMePopupPrompt = 2131366412;
  public static final int secondaryServiceHours = 2131366413;
  public static final int secondaryServicePromptMask = 2131366414;
  public static final int seeMoreFilter = 2131366415;
  public static final int see_more_btn = 2131366416;
  public static final int see_more_btn_text = 2131366417;
  public static final int see_translation = 2131366418;
  public static final int seekBarBottomGuideline = 2131366419;
  public static final int seekBarContainer = 2131366420;
  public static final int seekBarRightText;
  public static final int seekBarText;
  public static final int seekBarTopGuideline = 2131366423;
  public static final int seekBarTryIcon = 2131366424;
  public static final int seekBarValue = 2131366425;
  public static final int seekBarValueText = 2131366426;
  /**
   * The seek_bar_unit names come after seekBarValueText and before seekbarProgressText. The order
   * is '_' after 'B' but before 'b', which gives 2131366427 to 2131366431 between 2131366426 and
   * 2131366432.
   */
  public static final int seek_bar_unit_1 = 2131366427;
  public static final int seek_bar_unit_2 = 2131366428;
  public static final int seek_bar_unit_left_right = 2131366429;
  public static final int seek_bar_unit_looks = 2131366430;
  public static final int seek_bar_unit_top_bottom = 2131366431;
  public static final int seekbarProgressText = 2131366432;
  public static final int seekbarTitleText = 2131366433;
  public static final int selectFollowerContainer = 2131366434;
  public static final int selectFollowersFragmentContainer = 2131366435;
  public static final int selectPhotoBtn = 2131366436;
  public static final int select_background = 2131366437;
  public static final int select_dialog_listview = 2131366438;
  public static final int select_item_view = 2131366439;
  public static final int selected = 2131366440;
  public static final int selectedButton = 2131366441;
  public static final int selectedOption = 2131366442;
  public static final int selectedPhotoRecyclerView = 2131366443;
  public static final int selectedTab = 2131366444;
  public static final int selectedTextView = 2131366445;
  public static final int selectedView = 2131366446;
  public static final int selection_type = 2131366447;
  public static final int selfieCamModeContainer = 2131366448;
  /**
   * sendBtn (2131366449) and send_btn (2131366453) are separate ids with other names sorted
   * between them. Each matches only the view declared under the same spelling.
   */
  public static final int sendBtn = 2131366449;
  public static final int sendFeedbackBtn = 2131366450;
  public static final int sendFeedbackButton = 2131366451;
  public static final int sendMailButton = 2131366452;
  public static final int send_btn = 2131366453;
  public static final int send_mail_information = 2131366454;
  public static final int send_message_btn = 2131366455;
  public static final int sendingProgressbar = 2131366456;
  public static final int sending_mail_text = 2131366457;
  /**
   * separater_line1 to separater_line3 take consecutive values, 2131366458 to 2131366460, because
   * their names differ only in the final digit.
   */
  public static final int separater_line1 = 2131366458;
  public static final int separater_line2 = 2131366459;
  public static final int separater_line3 = 2131366460;
  /**
   * separator, separatorLine and seperator are three distinct values, 2131366461 to 2131366463.
   * The spellings are kept as they stand, and a lookup must use the exact one the layout declares.
   */
  public static final int separator = 2131366461;
  public static final int separatorLine = 2131366462;
  public static final int seperator = 2131366463;
  public static final int series_for_unlock = 2131366464;
  /**
   * server_env_notice_text (2131366465) sorts before server_env_text (2131366466) because 'n'
   * comes before 't'. Inserting a name between them would shift every value after it.
   */
  public static final int server_env_notice_text = 2131366465;
  public static final int server_env_text = 2131366466;
  public static final int server_list = 2131366467;
  public static final int server_text = 2131366468;
  public static final int set_bitrate_info = 2131366469;
}
