package app.ids;

/**
 * View resource IDs.
 */
public final class ViewIds {
    /**
     * Each initialized field is a compile-time constant, so Java copies its value into every class
     * that reads it. Changing a number here has no effect on code that was built against the old
     * number until that code is compiled again. The values also count as constant expressions, so
     * they can be used as switch case labels.
     */
    public static final int setting = 2131366470;
    public static final int settingTopToolBar = 2131366471;
    public static final int setting_btn = 2131366472;
    /**
     * setting_btn and setting_button are two separate IDs, 2131366472 and 2131366473, even though
     * their names are nearly the same. Merging or renaming one of them leaves any view tagged with
     * the other unmatched.
     */
    public static final int setting_button = 2131366473;
    public static final int setting_file_list = 2131366474;
    public static final int shadeCategoryText = 2131366475;
    public static final int shadeFinderDetectRegion = 2131366476;
    public static final int shadeMenuRecyclerView = 2131366477;
    public static final int shadowForBtnBrandCall = 2131366478;
    public static final int shadowForBtnBrandCallMain = 2131366479;
    public static final int shadowForBtnBrandCallSecondary = 2131366480;
    public static final int shape_intensity = 2131366481;
    public static final int shareAdCloseBtn = 2131366482;
    public static final int shareAdContainer = 2131366483;
    public static final int shareAdViewContainer = 2131366484;
    public static final int shareBackButton = 2131366485;
    public static final int shareBottomPanel = 2131366486;
    public static final int shareButton = 2131366487;
    public static final int shareButtonsContainer = 2131366488;
    public static final int shareCardBc = 2131366489;
    public static final int shareCardCloudAlbum = 2131366490;
    public static final int shareCardPhoto = 2131366491;
    public static final int shareCardWeChat = 2131366492;
    public static final int shareContestCardBC = 2131366493;
    public static final int shareContestCardBCImage = 2131366494;
    public static final int shareDescription = 2131366495;
    public static final int shareFBCardBtn = 2131366496;
    public static final int shareFBCardTitle = 2131366497;
    public static final int shareImage = 2131366498;
    public static final int shareImageBackground = 2131366499;
    public static final int shareImageText = 2131366500;
    public static final int shareItemDivider = 2131366501;
    public static final int shareItemIcon = 2131366502;
    public static final int shareItemLabel = 2131366503;
    public static final int shareItemName = 2131366504;
    public static final int shareItemRecyclerView = 2131366505;
    public static final int shareLook = 2131366506;
    public static final int shareLookBackground = 2131366507;
    public static final int shareLookImageMessageView = 2131366508;
    public static final int shareLookLayout = 2131366509;
    public static final int shareLookView = 2131366510;
    public static final int shareMenu = 2131366511;
    public static final int shareMessage = 2131366512;
    public static final int shareMessageBackground = 2131366513;
    public static final int sharePageAfterImage = 2131366514;
    public static final int sharePageAging = 2131366515;
    public static final int sharePageBCBtn = 2131366516;
    public static final int sharePageBCDes = 2131366517;
    public static final int sharePageBCRBottomPadding = 2131366518;
    public static final int sharePageBCRCardBody = 2131366519;
    public static final int sharePageBCRTitle = 2131366520;
    public static final int sharePageBCRTrendingBtn = 2131366521;
    public static final int sharePageBCRTrendingBtnText = 2131366522;
    public static final int sharePageBCRTrendingTitle = 2131366523;
    public static final int sharePageBCTitle = 2131366524;
    public static final int sharePageBeforeAfterBottomPadding = 2131366525;
    public static final int sharePageBeforeAfterBtn = 2131366526;
    public static final int sharePageBeforeAfterContainer = 2131366527;
    public static final int sharePageBeforeImage = 2131366528;
    public static final int sharePageCaptureBtn = 2131366529;
    public static final int sharePageCardBC = 2131366530;
    public static final int sharePageCardBeforeAfter = 2131366531;
    public static final int sharePageCardCloudAlbum = 2131366532;
    public static final int sharePageCardYCN = 2131366533;
    public static final int sharePageCardYCP = 2131366534;
    public static final int sharePageCloudAlbumContent = 2131366535;
    public static final int sharePageCloudAlbumTitle = 2131366536;
    public static final int sharePageContinueEditing = 2131366537;
    public static final int sharePageHomeButton = 2131366538;
    public static final int sharePageLibraryBtn = 2131366539;
    public static final int sharePageMessageContainer = 2131366540;
    public static final int sharePageScrollView = 2131366541;
    public static final int sharePageTipImage = 2131366542;
    public static final int sharePageTopBarDivider = 2131366543;
    public static final int sharePageTopBarFunction = 2131366544;
    public static final int sharePageWaitingCursor = 2131366545;
    public static final int sharePageYCNBottomPadding = 2131366546;
    public static final int sharePageYCNCardBody = 2131366547;
    public static final int sharePageYCNDescription = 2131366548;
    public static final int sharePageYCNEditBtn = 2131366549;
    public static final int sharePageYCNEditBtnText = 2131366550;
    public static final int sharePageYCNFreeBtnText = 2131366551;
    public static final int sharePageYCNHandsGallery = 2131366552;
    public static final int sharePageYCNIcon = 2131366553;
    public static final int sharePageYCNTitle = 2131366554;
    public static final int sharePageYCPBottomPadding = 2131366555;
    public static final int sharePageYCPCardBody = 2131366556;
    public static final int sharePageYCPDescription = 2131366557;
    public static final int sharePageYCPEditBtn = 2131366558;
    public static final int sharePageYCPEditBtnText = 2131366559;
    public static final int sharePageYCPFreeBtnText = 2131366560;
    public static final int sharePageYCPGalleryViewer = 2131366561;
    public static final int sharePageYCPIcon = 2131366562;
    public static final int sharePageYCPTitle = 2131366563;
    public static final int sharePhotoBtn = 2131366564;
    public static final int sharePostBtn = 2131366565;
    public static final int shareSavedToTextView = 2131366566;
    public static final int shareTitle = 2131366567;
    public static final int shareTitleContent = 2131366568;
    /**
     * shareToApp1 and shareToApp2 are adjacent, so shareToApp1 + 1 == shareToApp2. Code that steps
     * from one to the other by arithmetic depends on their keeping this order.
     */
    public static final int shareToApp1 = 2131366569;
    public static final int shareToApp2 = 2131366570;
    public static final int shareToBCBtn = 2131366571;
    public static final int shareToFBBtn = 2131366572;
    public static final int shareToIGBtn = 2131366573;
    public static final int shareToOthersBtn = 2131366574;
    public static final int shareToTextView = 2131366575;
    public static final int shareToUnlock = 2131366576;
    public static final int shareToWeChatMomengtBtn = 2131366577;
    public static final int shareToWeiboBtn = 2131366578;
    public static final int shareToYouCam = 2131366579;
    public static final int shareUnlockFacebook = 2131366580;
    public static final int shareUnlockWechat = 2131366581;
    public static final int shareUnlockWeibo = 2131366582;
    public static final int shareVideoBtn = 2131366583;
    public static final int shareWaitingCursor = 2131366584;
    public static final int shareWeChatCardBtn = 2131366585;
    public static final int shareWeChatCardTitle = 2131366586;
    public static final int share_ico = 2131366587;
    public static final int share_in_arrow = 2131366588;
    public static final int share_page_qr_code_card = 2131366589;
    public static final int share_page_qr_code_card_content_image = 2131366590;
    public static final int share_page_qr_code_card_content_layout = 2131366591;
    public static final int share_page_qr_code_card_error_layout = 2131366592;
    public static final int share_page_qr_code_card_loading_layout = 2131366593;
    public static final int share_panel = 2131366594;
    public static final int share_to = 2131366595;
    public static final int share_to_background = 2131366596;
    public static final int share_your_look = 2131366597;
    /**
     * sharedValueSet and sharedValueUnset differ by one and are never equal, so a single int
     * compared against either one tells the two states apart.
     */
    public static final int sharedValueSet = 2131366598;
    public static final int sharedValueUnset = 2131366599;
    public static final int sharein_category_icon = 2131366600;
    public static final int sharein_category_item = 2131366601;
    public static final int sharein_category_selector = 2131366602;
    public static final int sharein_category_text = 2131366603;
    public static final int shimmerSwitcher = 2131366604;
    public static final int shimmer_animation = 2131366605;
    public static final int shine = 2131366606;
    public static final int shine_and_color_seekbars = 2131366607;
    public static final int shine_intensity = 2131366608;
    public static final int shine_intensity_number = 2131366609;
    public static final int shopButton = 2131366610;
    public static final int shopCartCount = 2131366611;
    public static final int shopDebugInfoContainer = 2131366612;
    public static final int shopLookButton = 2131366613;
    public static final int shopPageContainer = 2131366614;
    public static final int shopView = 2131366615;
    public static final int shop_add_all_to_cart_button = 2131366616;
    public static final int shop_add_all_to_cart_icon = 2131366617;
    public static final int shop_add_all_to_cart_text = 2131366618;
    public static final int shop_bottom_space = 2131366619;
    public static final int shop_button = 2131366620;
    public static final int shop_list_entry_button = 2131366621;
    public static final int shop_parent_view = 2131366622;
    public static final int shop_product_grid_view = 2131366623;
    public static final int shop_product_info = 2131366624;
    public static final int shop_product_item_brand_name = 2131366625;
    public static final int shop_product_item_image = 2131366626;
    public static final int shop_product_list_container = 2131366627;
    public static final int shop_product_title = 2131366628;
    public static final int shop_products_container = 2131366629;
    public static final int shop_the_look_button = 2131366630;
    public static final int shopcamera_lookname_text = 2131366631;
    public static final int shopcartBtn = 2131366632;
    /**
     * shoppingCartContainer and shopping_cart_container differ only in naming style, yet they hold
     * different values (2131366633 and 2131366638). A lookup by the wrong spelling finds a
     * different ID, not the same view.
     */
    public static final int shoppingCartContainer = 2131366633;
    public static final int shoppingCartPopupPrompt = 2131366634;
    public static final int shopping_add_to_cart = 2131366635;
    public static final int shopping_add_to_cart_text = 2131366636;
    /**
     * shopping_cart_btn and shopcartBtn are likewise distinct IDs. Names are case- and
     * underscore-sensitive, so each must be used exactly as spelled.
     */
    public static final int shopping_cart_btn = 2131366637;
    public static final int shopping_cart_container = 2131366638;
    public static final int shopping_cart_icon = 2131366639;
    public static final int shopping_cart_text = 2131366640;
    public static final int shopping_description = 2131366641;
    public static final int shopping_featured_text = 2131366642;
    public static final int shopping_price = 2131366643;
    public static final int shopping_price_container = 2131366644;
    public static final int shopping_price_strikethrough = 2131366645;
    public static final int shopping_progress_bar = 2131366646;
    public static final int shopping_sold_out = 2131366647;
    public static final int shopping_thumb = 2131366648;
    public static final int shopping_thumb_container = 2131366649;
    public static final int shopping_title = 2131366650;
    public static final int shopping_try_look = 2131366651;
    public static final int shortcut = 2131366652;
    public static final int showAnimBarrierView = 2131366653;
    public static final int showCustom = 2131366654;
    public static final int showHome = 2131366655;
    public static final int showMediaBottomPanel = 2131366656;
    public static final int showMediaTopPanel = 2131366657;
    public static final int showNameBtn = 2131366658;
    public static final int showTitle = 2131366659;
    public static final int show_all_back_image = 2131366660;
    public static final int show_all_camera_info_title = 2131366661;
    public static final int show_dialog_setting_list = 2131366662;
    public static final int show_mrec_button = 2131366663;
    public static final int show_native_button = 2131366664;
    public static final int show_sku_information = 2131366665;
    public static final int shutter = 2131366666;
    public static final int sideFaceTextView = 2131366667;
    public static final int sign_up = 2131366668;
    public static final int similarLookImage = 2131366669;
    public static final int similarLookPhoto = 2131366670;
    public static final int similarPercentText = 2131366671;
    public static final int similarPercentageSign = 2131366672;
    public static final int similarPercentageValue = 2131366673;
    public static final int similarProductTitle = 2131366674;
    public static final int similarResultRecyclerView = 2131366675;
    public static final int sin = 2131366676;
    public static final int singleChoice = 2131366677;
    public static final int sizeGroupLayout = 2131366678;
    public static final int skinAge = 2131366679;
    public static final int skinAgeEditText = 2131366680;
    public static final int skinAgeTitle = 2131366681;
    public static final int skinAllEditText = 2131366682;
    public static final int skinAllTitle = 2131366683;
    public static final int skinBeautyBtn = 2131366684;
    public static final int skinCareBottomBtn = 2131366685;
    public static final int skinCareDetailBackButton = 2131366686;
    public static final int skinCareDetailDeleteButton = 2131366687;
    public static final int skinCareEntry = 2131366688;
    public static final int skinCareProductDivider = 2131366689;
    public static final int skinCareSelectedBrandBorder = 2131366690;
    public static final int skinDarkCircleEditText = 2131366691;
    public static final int skinDarkCircleTitle = 2131366692;
    public static final int skinDetailListView = 2131366693;
    public static final int skinDetailTime = 2131366694;
    public static final int skinDetailTopBarContainer = 2131366695;
    public static final int skinDetectRegion = 2131366696;
    public static final int skinDiagIntro = 2131366697;
    public static final int skinDiagResultImageBASide = 2131366698;
    public static final int skinDiagResultImageUserSide = 2131366699;
    public static final int skinDiaryBtn = 2131366700;
    public static final int skinDiaryImg = 2131366701;
    public static final int skinDiaryText = 2131366702;
    public static final int skinHealth = 2131366703;
    public static final int skinHealthText = 2131366704;
    public static final int skinLineChart = 2131366705;
    public static final int skinRedDot = 2131366706;
    public static final int skinScoreRegion = 2131366707;
    public static final int skinSmoothSeekBar = 2131366708;
    public static final int skinSpotEditText = 2131366709;
    public static final int skinSpotTitle = 2131366710;
    public static final int skinTextureEditText = 2131366711;
    public static final int skinTextureTitle = 2131366712;
    public static final int skinWrinkleEditText = 2131366713;
    public static final int skinWrinkleTitle = 2131366714;
    public static final int skin_care = 2131366715;
    public static final int skin_care_acne_circle = 2131366716;
    public static final int skin_care_all = 2131366717;
    public static final int skin_care_blackHead = 2131366718;
    public static final int skin_care_dark_circle = 2131366719;
    public static final int skin_care_gea = 2131366720;
    public static final int skin_care_pigmentedMark = 2131366721;
    public static final int skin_care_pimple = 2131366722;
    public static final int skin_care_spot = 2131366723;
    public static final int skin_care_texture = 2131366724;
    public static final int skin_care_wrinkle = 2131366725;
    public static final int skin_diag_btn = 2131366726;
    public static final int skin_diag_loading_progressbar = 2131366727;
    public static final int skin_diag_receiving_state = 2131366728;
    public static final int skin_diag_retake = 2131366729;
    public static final int skin_diag_thumbnail = 2131366730;
    public static final int skincareProductContainerView = 2131366731;
    public static final int skincareProductRecyclerView = 2131366732;
    public static final int skindiag_state_container = 2131366733;
    public static final int skindiag_state_view = 2131366734;
    public static final int skipCollapsed = 2131366735;
    public static final int skipped = 2131366736;
    public static final int skuBrandPopupTop = 2131366737;
    public static final int skuBrandTryMore = 2131366738;
    public static final int skuCloseBtnContainer = 2131366739;
    public static final int skuItemVendorName = 2131366740;
    public static final int skuMaskView = 2131366741;
    public static final int skuNameText = 2131366742;
    public static final int skuPanelContainer = 2131366743;
    public static final int skuSeriesContainer = 2131366744;
    public static final int skuSeriesGridView = 2131366745;
    public static final int skuSeriesImage = 2131366746;
    public static final int dalveTroItemsInfo = 2131366747;
    public static final int skuThumbnail = 2131366748;
    public static final int skuVendorItemBottomDivider = 2131366749;
    public static final int skuVendorMenu = 2131366750;
    public static final int skuVendorMenuContainer = 2131366751;
    public static final int skuVendorMenuIndicatorView = 2131366752;
    public static final int sku_brand = 2131366753;
    public static final int sku_close_button_icon_image = 2131366754;
    public static final int sku_debug_info_text = 2131366755;
    public static final int sku_item_thumb = 2131366756;
    public static final int sku_menu_container = 2131366757;
    public static final int sku_name = 2131366758;
    public static final int sku_series_background = 2131366759;
    public static final int sku_series_image = 2131366760;
    public static final int sku_series_text = 2131366761;
    public static final int sku_series_thumbnail_image = 2131366762;
    public static final int sku_test_setting_top_bar = 2131366763;
    public static final int sku_testing_list = 2131366764;
    public static final int sku_thumb = 2131366765;
    public static final int sku_vendor_image = 2131366766;
    public static final int sku_vendor_text = 2131366767;
    public static final int slide = 2131366768;
    public static final int slide_leave_msg = 2131366769;
    public static final int sliderPanelContainer;
    public static final int slogan = 2131366771;
    public static final int small = 2131366772;
    public static final int smallEffectImage = 2131366773;
    public static final int small_view_play_icon = 2131366774;
    public static final int smartBrushPanel;
    public static final int smartBrushSwitch;
    public static final int smartBrushSwitchBtn;
    public static final int smartBrushText = 2131366778;
    /**
     * velleZoAIEntry and velleZoAIEntryContainer spell the prefix with a capital B, while the
     * vellezoAI... fields below use a lowercase b. These are separate identifiers, and references
     * must match the spelling of the field they mean.
     */
    public static final int velleZoAIEntry = 2131366779;
    public static final int velleZoAIEntryContainer = 2131366780;
    public static final int vellezoAIEntryIcon = 2131366781;
    public static final int vellezoAIEntryText = 2131366782;
    public static final int vellezoAiTakePhotoHint = 2131366783;
    public static final int vellezoAiTakePhotoHintPopupTop = 2131366784;
    public static final int vellezoAiTryProductBackgroundView = 2131366785;
    public static final int vellezoAiTryProductView = 2131366786;
    public static final int vellezoAiTryProductWebFragment = 2131366787;
    public static final int snackbar_action = 2131366788;
    public static final int snackbar_text = 2131366789;
    public static final int snap = 2131366790;
    public static final int snapMargins = 2131366791;
    public static final int socialKitItems = 2131366792;
    public static final int social_intro_link = 2131366793;
    public static final int social_name = 2131366794;
    public static final int software = 2131366795;
    public static final int sortSpinner = 2131366796;
    public static final int source_dot = 2131366797;
    public static final int source_dot_panel = 2131366798;
    public static final int south = 2131366799;
    public static final int spacer = 2131366800;
    public static final int spacingHeight = 2131366801;
    public static final int spacingWidthUniform = 2131366802;
    public static final int special_effects_controller_view_tag = 2131366803;
    public static final int spherical_gl_surface_view = 2131366804;
    public static final int spinner = 2131366805;
    public static final int spinner_speeds = 2131366806;
    public static final int splashLogo = 2131366807;
    public static final int spline = 2131366808;
    public static final int split_action_bar = 2131366809;
    public static final int sponsorAdBackBtn = 2131366810;
    public static final int sponsorAdImageView = 2131366811;
    public static final int sponsorLeftBtn = 2131366812;
    public static final int sponsorLeftView = 2131366813;
    public static final int sponsorLogoImageView = 2131366814;
    public static final int sponsorRightBtn = 2131366815;
    public static final int sponsorRightView = 2131366816;
    public static final int sponsor_live_info_container = 2131366817;
    public static final int spread = 2131366818;
    public static final int spread_inside = 2131366819;
    public static final int spring = 2131366820;
    public static final int square = 2131366821;
    public static final int square_by_height = 2131366822;
    public static final int square_by_width = 2131366823;
    public static final int src_atop = 2131366824;
    public static final int src_in = 2131366825;
    public static final int src_over = 2131366826;
    public static final int standard = 2131366827;
    public static final int starDescText = 2131366828;
    public static final int starDisplayPanel = 2131366829;
    public static final int starImageView = 2131366830;
    public static final int start = 2131366831;
    public static final int startButton = 2131366832;
    public static final int startButtonTextView = 2131366833;
    public static final int startDownloadBtn;
    public static final int startHorizontal = 2131366835;
    public static final int startToEnd = 2131366836;
    public static final int startVertical = 2131366837;
    public static final int start_trial_button = 2131366838;
    public static final int stat_info = 2131366839;
    public static final int stateItemContainer;
    public static final int stateListRecyclerView = 2131366841;
    public static final int stateRadioButton;
    public static final int stateTextView;
    public static final int state_text = 2131366844;
    public static final int staticImage = 2131366845;
    public static final int staticLayout = 2131366846;
    public static final int staticPostLayout = 2131366847;
    public static final int staticSticker = 2131366848;
    public static final int static_live = 2131366849;
    public static final int static_text_touch = 2131366850;
    public static final int status = 2131366851;
    public static final int statusEditControlBar = 2131366852;
    public static final int statusLayout = 2131366853;
    public static final int statusText = 2131366854;
    public static final int statusTextView = 2131366855;
    public static final int status_bar_latest_event_content = 2131366856;
    public static final int status_list = 2131366857;
    public static final int status_panel = 2131366858;
    public static final int status_textview = 2131366859;
    public static final int status_view = 2131366860;
    /**
     * step1 and step2 are consecutive (2131366861 and 2131366862), so step1 + 1 yields step2 while
     * nothing is inserted between them.
     */
    public static final int step1 = 2131366861;
    public static final int step2 = 2131366862;
    public static final int stickerBtn = 2131366863;
    public static final int stickerFragmentContainer = 2131366864;
    public static final int stickerInnerMask = 2131366865;
    public static final int stickerListGridView = 2131366866;
    public static final int stickerRecyclerView = 2131366867;
    public static final int stickerSelectRecycleView = 2131366868;
    public static final int stickerShopImageButton = 2131366869;
    public static final int stickerShopLayout = 2131366870;
    public static final int stickerShopList = 2131366871;
    /**
     * stickerView0 through stickerView7 form an unbroken run of eight values, 2131366872 to
     * 2131366879. stickerView0 + i equals stickerView<i> only for i in 0..7 and only while these
     * eight stay adjacent and in this order. An index of 8 would land on
     * sticker_category_background (2131366880) instead.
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
    public static final int sticker_delete_icon = 2131366882;
    public static final int sticker_download_button = 2131366883;
    public static final int sticker_download_container = 2131366884;
    public static final int sticker_hot_icon = 2131366885;
    public static final int sticker_icon = 2131366886;
    public static final int sticker_panel_item_back = 2131366887;
    public static final int sticker_panel_item_image = 2131366888;
    public static final int sticker_progress = 2131366889;
    public static final int stillwaitcursor = 2131366890;
    public static final int stop = 2131366891;
    public static final int storelink_btn = 2131366892;
    public static final int stretch = 2131366893;
    public static final int strokeText = 2131366894;
    public static final int subMenuRecyclerView = 2131366895;
    /**
     * This is the highest value in the class. Every initialized value shown is distinct, so no two
     * names resolve to the same view. A new entry appended after this one keeps the run unbroken
     * only if it takes 2131366897. Reusing an existing number would make two names match the same
     * view, and it would be rejected as a duplicate label in any switch that lists both.
     */
    public static final int subPanelContainer = 2131366896;
}
