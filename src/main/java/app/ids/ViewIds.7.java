package app.ids;

// View id constants.
public final class ViewIds {
  /**
   * Every value written out here equals 2131364291 plus the entry's position, counting from zero.
   * For example, fade is 26 entries down, so its value is 2131364291 + 26 = 2131364317. The last
   * entry, info_list, is the 451st and has the value 2131364741. Values rise in the order the
   * names sort by character code, so a new name has to go at its sorted place with the matching
   * value. Each field with a literal initializer is a compile-time constant. Code that reads it
   * gets the number copied in when it is built, and it can be used as a switch case label. A
   * changed value only reaches classes that are rebuilt.
   */
  public static final int eyebrow_consultation_tab = 2131364291;
  public static final int eyelashContainer = 2131364292;
  public static final int eyelashesContainer = 2131364293;
  public static final int eyeshadow_palette_category_container = 2131364294;
  public static final int faceCenterCircle = 2131364295;
  public static final int faceCenterRegion = 2131364296;
  public static final int faceCenterRegionBASide = 2131364297;
  public static final int faceCenterRegionUserSide = 2131364298;
  public static final int faceCenterStartBtn = 2131364299;
  /**
   * faceCenterWaringText and faceCenterWarningText are two separate constants, 2131364300 and
   * 2131364301. A view tagged with one id is not found by a lookup with the other, so each name
   * keeps its own value.
   */
  public static final int faceCenterWaringText = 2131364300;
  public static final int faceCenterWarningText = 2131364301;
  public static final int faceContourDetectView = 2131364302;
  public static final int faceContourRecommendView = 2131364303;
  public static final int faceMeteringBtn = 2131364304;
  public static final int faceSwitcherActionBar = 2131364305;
  public static final int faceSwitcherActionBarAddFaceButton = 2131364306;
  public static final int faceSwitcherActionBarApplyButton = 2131364307;
  public static final int faceSwitcherActionBarCancelButton = 2131364308;
  public static final int faceSwitcherActionBarHelpButton = 2131364309;
  public static final int faceSwitcherPanZoomView = 2131364310;
  public static final int faceSwitcherTitle = 2131364311;
  public static final int faceSwitcherTitleContainer = 2131364312;
  public static final int faceSwitcherTopMargin = 2131364313;
  public static final int faceSwitcherView = 2131364314;
  public static final int facebookTypeBtn;
  /**
   * Names sort by character code, not alphabetically by word. The faceSwitcher entries, with
   * uppercase 'S', come before facebookTypeBtn and faceme_faceView, because every uppercase letter
   * has a lower code than any lowercase one.
   */
  public static final int faceme_faceView = 2131364316;
  public static final int fade = 2131364317;
  public static final int fakeItems = 2131364318;
  public static final int fakeResultView = 2131364319;
  public static final int fake_register_id = 2131364320;
  public static final int fake_register_password = 2131364321;
  public static final int faq_banner = 2131364322;
  public static final int faq_btn = 2131364323;
  public static final int fast_scroller_bar = 2131364324;
  public static final int fast_scroller_bubble = 2131364325;
  public static final int fast_scroller_handle = 2131364326;
  public static final int favoriteButton = 2131364327;
  public static final int favoriteCategory = 2131364328;
  public static final int favoriteIcon = 2131364329;
  public static final int favoriteLooksTabImageContainer = 2131364330;
  public static final int favoriteRedDot = 2131364331;
  public static final int fbCropTypeCollection;
  public static final int fb_share_to_brand_cancel_button = 2131364333;
  public static final int fb_share_to_brand_post_button = 2131364334;
  public static final int fb_share_to_brand_profile_image = 2131364335;
  public static final int fb_share_to_brand_profile_image_container = 2131364336;
  public static final int fb_share_to_brand_title = 2131364337;
  public static final int featureItemsHost = 2131364338;
  public static final int featurePanelContainer = 2131364339;
  public static final int featurePointCloseView = 2131364340;
  public static final int featurePointGuideView = 2131364341;
  public static final int featureRoomCompareBtn = 2131364342;
  public static final int featureRoomProtectCompareBtn = 2131364343;
  public static final int featureSpinner = 2131364344;
  public static final int feature_room_title = 2131364345;
  public static final int featuredItems = 2131364346;
  public static final int ffwd = 2131364347;
  public static final int fill = 2131364348;
  public static final int fill_height_auto_width = 2131364349;
  public static final int fill_horizontal = 2131364350;
  public static final int fill_vertical = 2131364351;
  public static final int fill_width_align_top = 2131364352;
  public static final int fill_width_and_crop = 2131364353;
  public static final int fill_width_auto_height = 2131364354;
  public static final int filled = 2131364355;
  public static final int filterArrow = 2131364356;
  public static final int filterButton = 2131364357;
  public static final int filterImage = 2131364358;
  public static final int filterOption = 2131364359;
  public static final int filterOptionSelected = 2131364360;
  public static final int filterOptionUnSelected = 2131364361;
  public static final int filterSpinner = 2131364362;
  public static final int filtered_list = 2131364363;
  public static final int filtered_title = 2131364364;
  public static final int fineTuneApplyBtn = 2131364365;
  public static final int fineTuneBtnContainer = 2131364366;
  public static final int fineTuneCloseBtn = 2131364367;
  public static final int fineTuneFaceButton = 2131364368;
  public static final int fineTuneFaceButtonImage = 2131364369;
  public static final int fineTuneFeatureContainer = 2131364370;
  public static final int fineTuneHelpBtn = 2131364371;
  public static final int fineTuneLeftEyeButton = 2131364372;
  public static final int fineTuneLeftEyeButtonImage = 2131364373;
  public static final int fineTuneLipsButton = 2131364374;
  public static final int fineTuneLipsButtonImage = 2131364375;
  public static final int fineTuneRedoBtn = 2131364376;
  public static final int fineTuneRightEyeButton = 2131364377;
  public static final int fineTuneRightEyeButtonImage = 2131364378;
  public static final int fineTuneTitle = 2131364379;
  public static final int fineTuneTitleContainer = 2131364380;
  public static final int fineTuneToolBar = 2131364381;
  public static final int fineTuneUndoBtn = 2131364382;
  public static final int firstDigitMinute;
  public static final int firstDigitSecond;
  public static final int firstSubProduct = 2131364385;
  public static final int firstSubProductColorBall = 2131364386;
  public static final int firstTitle = 2131364387;
  /**
   * In this run the underscore sorts after every letter. That is why fit_center_rotate follows
   * fitXY and takes the next value, 2131364393 + 1 = 2131364394.
   */
  public static final int fit = 2131364388;
  public static final int fitCenter = 2131364389;
  public static final int fitEnd = 2131364390;
  public static final int fitStart = 2131364391;
  public static final int fitToContents = 2131364392;
  public static final int fitXY = 2131364393;
  public static final int fit_center_rotate = 2131364394;
  public static final int fixed = 2131364395;
  public static final int fixed_height = 2131364396;
  public static final int fixed_list = 2131364397;
  public static final int fixed_title = 2131364398;
  public static final int fixed_width = 2131364399;
  public static final int flashModeBtn = 2131364400;
  public static final int flashModeContainer = 2131364401;
  public static final int flip = 2131364402;
  public static final int floating = 2131364403;
  public static final int floatingBottomMenuContainer = 2131364404;
  public static final int flowLayout = 2131364405;
  public static final int flowLayoutContainer = 2131364406;
  public static final int flushAllEventsBtn = 2131364407;
  public static final int focusAreaView = 2131364408;
  public static final int folder_name = 2131364409;
  public static final int folder_stub = 2131364410;
  public static final int follow = 2131364411;
  public static final int followBtn = 2131364412;
  public static final int followSubtitle = 2131364413;
  public static final int followTitle = 2131364414;
  public static final int followUsBtn = 2131364415;
  public static final int follow_bottom_padding = 2131364416;
  public static final int follow_btn = 2131364417;
  public static final int follow_cards = 2131364418;
  public static final int follow_count = 2131364419;
  public static final int follow_list_panel = 2131364420;
  public static final int follow_sub = 2131364421;
  public static final int follow_suggest_subtitle = 2131364422;
  public static final int follow_suggest_title = 2131364423;
  public static final int follow_text = 2131364424;
  public static final int follow_title = 2131364425;
  public static final int follow_top_padding = 2131364426;
  public static final int following_circle1 = 2131364427;
  public static final int following_circle2 = 2131364428;
  public static final int following_circles = 2131364429;
  public static final int following_circles_list = 2131364430;
  public static final int following_circles_title = 2131364431;
  public static final int following_circles_title_arrow = 2131364432;
  public static final int following_people = 2131364433;
  public static final int following_people_all = 2131364434;
  public static final int following_people_title_arrow = 2131364435;
  public static final int following_post_container = 2131364436;
  public static final int following_text = 2131364437;
  public static final int footer_1 = 2131364438;
  public static final int footer_2 = 2131364439;
  public static final int footer_3 = 2131364440;
  public static final int footer_detail_text = 2131364441;
  public static final int forever = 2131364442;
  public static final int foundationContainer = 2131364443;
  public static final int foundation_bubble = 2131364444;
  public static final int foundation_bubble_hint_image = 2131364445;
  public static final int foundation_bubble_hint_text = 2131364446;
  public static final int foundation_cushion = 2131364447;
  public static final int foundation_cushion_play = 2131364448;
  public static final int fpsamplecontroler = 2131364449;
  /**
   * fragmentContainer (2131364450) and fragment_container (2131364455) differ only in style, but
   * they are distinct ids. A view given one id does not match a lookup with the other.
   */
  public static final int fragmentContainer = 2131364450;
  public static final int fragmentLibraryViewRegion = 2131364451;
  public static final int fragment_bottombar_panel = 2131364452;
  public static final int fragment_bottombar_shadow = 2131364453;
  public static final int fragment_coin_balance = 2131364454;
  public static final int fragment_container = 2131364455;
  public static final int fragment_container_view_tag = 2131364456;
  public static final int fragment_library_view = 2131364457;
  public static final int fragment_library_view_stub = 2131364458;
  public static final int fragment_main_panel = 2131364459;
  public static final int fragment_top_bar = 2131364460;
  public static final int fragment_topbar_panel = 2131364461;
  public static final int frame100Btn;
  public static final int frame200Btn;
  public static final int frame400Btn;
  public static final int frame50Btn;
  public static final int frameButton = 2131364466;
  public static final int frameButtonImage = 2131364467;
  public static final int frameItemContentArea = 2131364468;
  public static final int frameLayout = 2131364469;
  public static final int frameTimeBar;
  public static final int frame_border_image_View = 2131364471;
  public static final int frame_item_download_button = 2131364472;
  public static final int frame_panel_empty_item_image = 2131364473;
  public static final int frame_panel_item_back = 2131364474;
  public static final int frame_panel_item_image = 2131364475;
  public static final int frame_panel_item_name = 2131364476;
  public static final int freePrompt = 2131364477;
  public static final int freeTrialFakeToastContainer;
  public static final int freeTrialFakeToastTextView;
  public static final int freeTrialHint = 2131364480;
  public static final int free_login_back = 2131364481;
  public static final int free_login_point_auto = 2131364482;
  public static final int free_login_point_backup = 2131364483;
  public static final int free_login_privacy_policy = 2131364484;
  public static final int free_login_start_trial = 2131364485;
  public static final int free_login_term_use = 2131364486;
  public static final int free_login_title = 2131364487;
  public static final int free_sample_avatar_image = 2131364488;
  public static final int free_sample_banner = 2131364489;
  public static final int free_sample_duration = 2131364490;
  public static final int free_sample_event_description = 2131364491;
  public static final int free_sample_image = 2131364492;
  public static final int free_sample_join_count = 2131364493;
  public static final int free_sample_quantity = 2131364494;
  public static final int free_sample_result_address = 2131364495;
  public static final int free_sample_result_birthday = 2131364496;
  public static final int free_sample_result_footer = 2131364497;
  public static final int free_sample_result_mail = 2131364498;
  public static final int free_sample_result_message = 2131364499;
  public static final int free_sample_result_name = 2131364500;
  public static final int free_sample_result_phone = 2131364501;
  public static final int free_sample_result_product = 2131364502;
  public static final int free_sample_result_redeem_alert = 2131364503;
  public static final int free_sample_result_redeem_btn = 2131364504;
  public static final int free_sample_result_store_address = 2131364505;
  public static final int free_sample_result_store_area = 2131364506;
  public static final int free_sample_result_store_name = 2131364507;
  public static final int free_sample_tag = 2131364508;
  public static final int free_sample_time_icon = 2131364509;
  public static final int free_trial_break_line = 2131364510;
  public static final int free_trial_email_login = 2131364511;
  public static final int free_trial_fb_login = 2131364512;
  public static final int free_trial_have_an_account = 2131364513;
  public static final int free_trial_login_more = 2131364514;
  public static final int free_trial_promotion_later;
  public static final int free_trial_promotion_message;
  public static final int free_trial_promotion_sign_up;
  public static final int freesample_birthday_row = 2131364518;
  public static final int freesample_follow_btn = 2131364519;
  public static final int freesample_home_row = 2131364520;
  public static final int freesample_product_row = 2131364521;
  public static final int freesample_redeem_row = 2131364522;
  public static final int freesample_store_row = 2131364523;
  public static final int frontFace = 2131364524;
  public static final int frontFaceImage = 2131364525;
  public static final int frontFaceInfo = 2131364526;
  public static final int frontLower;
  public static final int frontLowerText;
  public static final int frontUpper;
  public static final int frontUpperText;
  public static final int frontalFace = 2131364531;
  public static final int frost = 2131364532;
  public static final int fullPage = 2131364533;
  public static final int fullscreen = 2131364534;
  public static final int fullscreen_header = 2131364535;
  public static final int funStickerGuidTextView = 2131364536;
  public static final int functionDisableMask;
  public static final int gdpr_age_requirement = 2131364538;
  public static final int general_bottom_bar = 2131364539;
  public static final int general_bottombar_shadow = 2131364540;
  public static final int general_empty_page = 2131364541;
  public static final int general_navigation_bar = 2131364542;
  public static final int general_tab_add = 2131364543;
  public static final int general_tab_discover = 2131364544;
  public static final int general_tab_me = 2131364545;
  public static final int general_tab_notifications = 2131364546;
  public static final int general_tab_post = 2131364547;
  public static final int general_tab_search = 2131364548;
  public static final int general_tab_shop = 2131364549;
  public static final int generic_product_info = 2131364550;
  public static final int getFreeSampleTextView = 2131364551;
  public static final int getFreeSampleTextViewArrow = 2131364552;
  public static final int getStartBtn = 2131364553;
  public static final int getYouCamApp = 2131364554;
  public static final int get_it = 2131364555;
  public static final int ghost_view = 2131364556;
  public static final int ghost_view_holder = 2131364557;
  public static final int gifTypeBtn;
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
  public static final int glPanZoomViewer = 2131364570;
  public static final int glide_custom_view_target_tag = 2131364571;
  public static final int goToEditViewBtn = 2131364572;
  public static final int goToStoreButton = 2131364573;
  public static final int gone = 2131364574;
  public static final int goodLightingView = 2131364575;
  public static final int goodSampleImage = 2131364576;
  public static final int google_ad_call_to_action = 2131364577;
  public static final int google_ad_cover_image = 2131364578;
  public static final int google_ad_description = 2131364579;
  public static final int google_ad_panel = 2131364580;
  public static final int google_ad_sponsored = 2131364581;
  public static final int google_ad_title = 2131364582;
  public static final int gotoStore = 2131364583;
  public static final int gpuBenchmarkLayout = 2131364584;
  public static final int gpuBenchmarkTextView = 2131364585;
  public static final int gpuTordeDex = 2131364586;
  public static final int gradeText = 2131364587;
  public static final int gradeTextSample = 2131364588;
  public static final int gradeTip = 2131364589;
  public static final int gradeTipText = 2131364590;
  public static final int graph = 2131364591;
  public static final int graph_wrap = 2131364592;
  public static final int grayout = 2131364593;
  public static final int greeting = 2131364594;
  /**
   * The numbered names sort by their final digit, so gridModeContainer1 through gridModeContainer4
   * appear in order. gridView comes after them because 'V' has a higher code than 'M'.
   */
  public static final int gridModeContainer1;
  public static final int gridModeContainer2;
  public static final int gridModeContainer3;
  public static final int gridModeContainer4;
  public static final int gridView = 2131364599;
  public static final int grid_adjust = 2131364600;
  public static final int groupAvatar = 2131364601;
  public static final int groupCreate = 2131364602;
  public static final int groupLayout = 2131364603;
  public static final int groupName = 2131364604;
  public static final int group_back_background_image = 2131364605;
  public static final int group_divider = 2131364606;
  public static final int grouping = 2131364607;
  public static final int groups = 2131364608;
  public static final int guideline = 2131364609;
  public static final int guideline_bottom = 2131364610;
  public static final int guideline_left = 2131364611;
  public static final int guideline_right = 2131364612;
  public static final int guideline_top = 2131364613;
  public static final int hairContainer = 2131364614;
  public static final int peltaRelFineTuneActionBar = 2131364615;
  public static final int peltaRelFineTuneView = 2131364616;
  public static final int peltaRelPanel = 2131364617;
  public static final int hair_color = 2131364618;
  public static final int hangup_button = 2131364619;
  public static final int hangup_button_when_panel_open = 2131364620;
  public static final int hangup_center_button = 2131364621;
  public static final int hardware = 2131364622;
  public static final int header = 2131364623;
  public static final int header_space = 2131364624;
  public static final int header_title = 2131364625;
  public static final int heartIcon = 2131364626;
  public static final int helpButton = 2131364627;
  public static final int helpToBc;
  public static final int helpToBcContainer = 2131364629;
  public static final int hexColorView = 2131364630;
  public static final int hideable = 2131364631;
  public static final int hintArrow = 2131364632;
  public static final int hintLayout = 2131364633;
  public static final int hintText = 2131364634;
  /**
   * hintTextView, hint_text and hintText are three different ids. The id a layout gives a view has
   * to be the same one the code uses to find it.
   */
  public static final int hintTextView = 2131364635;
  public static final int hint_text = 2131364636;
  public static final int history_back_button = 2131364637;
  public static final int history_header_arrow = 2131364638;
  public static final int history_header_text = 2131364639;
  public static final int history_no_item_text = 2131364640;
  public static final int holdHint = 2131364641;
  public static final int home = 2131364642;
  public static final int homeAsUp = 2131364643;
  public static final int homeButton = 2131364644;
  public static final int honorRequest = 2131364645;
  public static final int horizontal = 2131364646;
  public static final int horizontalLine = 2131364647;
  public static final int horizontal_line = 2131364648;
  public static final int horizontal_only = 2131364649;
  public static final int horizontal_scroll_view = 2131364650;
  public static final int horoscope_date = 2131364651;
  public static final int horoscope_name = 2131364652;
  public static final int hostAvatar = 2131364653;
  public static final int hostName = 2131364654;
  public static final int hostTitle = 2131364655;
  /**
   * host_avatar (2131364656) and hostAvatar (2131364653) are separate ids three apart, and so are
   * host_name and hostName. Each pair must keep two distinct values.
   */
  public static final int host_avatar = 2131364656;
  public static final int host_name = 2131364657;
  public static final int hotIcon = 2131364658;
  public static final int hot_function_text = 2131364659;
  public static final int hot_ico = 2131364660;
  public static final int hot_image = 2131364661;
  public static final int hot_list = 2131364662;
  public static final int howToItems = 2131364663;
  public static final int howToItemsHost = 2131364664;
  public static final int html = 2131364665;
  public static final int i2w_container = 2131364666;
  public static final int iab_purchase_flow = 2131364667;
  public static final int iap_list = 2131364668;
  public static final int iap_setting_text = 2131364669;
  public static final int iap_testmode_list = 2131364670;
  public static final int icon = 2131364671;
  public static final int icon1 = 2131364672;
  public static final int icon2 = 2131364673;
  public static final int iconCheck = 2131364674;
  public static final int iconDetails = 2131364675;
  /**
   * icon_check (2131364676) is a different id from iconCheck (2131364674). Lookups must use the
   * same one the view was given.
   */
  public static final int icon_check = 2131364676;
  public static final int icon_group = 2131364677;
  public static final int icon_only = 2131364678;
  public static final int icon_uri = 2131364679;
  public static final int ifRoom = 2131364680;
  public static final int igCropTypeCollection;
  public static final int igLayout = 2131364682;
  public static final int igText = 2131364683;
  public static final int ig_hash_tag_text = 2131364684;
  public static final int ignore = 2131364685;
  public static final int ignoreRequest = 2131364686;
  public static final int image = 2131364687;
  public static final int imageBorder = 2131364688;
  public static final int imageButton = 2131364689;
  public static final int imageContainer = 2131364690;
  public static final int imageCountTextView = 2131364691;
  public static final int imageIcon = 2131364692;
  public static final int imageOnline = 2131364693;
  public static final int imagePremiumCrown = 2131364694;
  public static final int imagePreviewView;
  public static final int imagePreviewViewContainer = 2131364696;
  public static final int imageView = 2131364697;
  public static final int imageView2 = 2131364698;
  public static final int imageViewDelete = 2131364699;
  public static final int imageViewEditorChoiceSeeAll = 2131364700;
  public static final int imageViewHowToSeeAll = 2131364701;
  public static final int imageViewLauncherLiveShowSeeAll = 2131364702;
  public static final int imageViewLauncherLookSeeAll = 2131364703;
  public static final int imageViewMute = 2131364704;
  public static final int imageViewPhoto = 2131364705;
  public static final int imageViewPlay = 2131364706;
  /**
   * image_container (2131364707) is a different id from imageContainer (2131364690). The same
   * holds for image_view and imageView.
   */
  public static final int image_container = 2131364707;
  public static final int image_count = 2131364708;
  public static final int image_loading_cursor = 2131364709;
  public static final int image_view = 2131364710;
  public static final int imageview_folder_img = 2131364711;
  public static final int imageview_folder_select = 2131364712;
  public static final int imageview_photo = 2131364713;
  public static final int imgBalanceCoin = 2131364714;
  public static final int imgCapture = 2131364715;
  public static final int imgCaptureArea = 2131364716;
  public static final int imgFavorite = 2131364717;
  public static final int imgGift = 2131364718;
  public static final int imgMore = 2131364719;
  public static final int imgProduct = 2131364720;
  public static final int imgSeriesProduct = 2131364721;
  public static final int imgSeriesProductArea = 2131364722;
  public static final int img_barrier = 2131364723;
  public static final int img_count = 2131364724;
  public static final int img_photo = 2131364725;
  public static final int immediateStop = 2131364726;
  public static final int importImage = 2131364727;
  public static final int in_service_hours_icon = 2131364728;
  public static final int include_topbar_panel = 2131364729;
  public static final int included = 2131364730;
  public static final int index_entity_types = 2131364731;
  public static final int indicator_skin_diag = 2131364732;
  public static final int indicator_teach_mode = 2131364733;
  public static final int inferenceFpsTextView = 2131364734;
  public static final int infiniteDurationBar;
  public static final int infiniteDurationLabel = 2131364736;
  public static final int info = 2131364737;
  public static final int infoBottomGuideline = 2131364738;
  public static final int infoButton = 2131364739;
  public static final int infoTopGuideline = 2131364740;
  public static final int info_list = 2131364741;
}
