package app.ids;

// View resource ID constants.
public final class ViewIds {
    /**
     * Each field is a compile-time constant, so every class that reads it gets the number copied
     * in when it is compiled. A changed value reaches such a class only after that class is
     * recompiled.
     */
    public static final int info_panel = 2131364742;
    /**
     * Values rise by exactly one in name order: info_panel is 2131364742, info_panel_bottom is
     * 2131364743 and info_panel_top is 2131364744. Because the list only ever increases, no two
     * initialized fields here share an ID.
     */
    public static final int info_panel_bottom = 2131364743;
    public static final int info_panel_top = 2131364744;
    public static final int info_text = 2131364745;
    public static final int informationRecyclerView = 2131364746;
    public static final int inline = 2131364747;
    public static final int inner_parent_layout = 2131364748;
    public static final int inplace_download_progress = 2131364749;
    public static final int inplace_download_progress_container = 2131364750;
    public static final int inputBarLayout = 2131364751;
    public static final int inputBarShadow = 2131364752;
    public static final int inputContainer = 2131364753;
    /**
     * inputEditText (2131364754) and input_edit_text (2131364755) are separate IDs. A lookup by
     * one never finds a view tagged with the other, so the two names cannot be merged or swapped.
     */
    public static final int inputEditText = 2131364754;
    public static final int input_edit_text = 2131364755;
    public static final int instagramIcon = 2131364756;
    public static final int instagramTypeBtn;
    public static final int instagram_id = 2131364758;
    public static final int instant_message = 2131364759;
    public static final int intensity_text_container = 2131364760;
    public static final int intent_action = 2131364761;
    public static final int intent_activity = 2131364762;
    public static final int intent_data = 2131364763;
    public static final int intent_data_id = 2131364764;
    public static final int intent_extra_data = 2131364765;
    public static final int interstitial_control_button = 2131364766;
    public static final int interstitial_control_view = 2131364767;
    public static final int introVideoPlayIcon = 2131364768;
    public static final int introVideoPreview = 2131364769;
    public static final int invisible = 2131364770;
    public static final int invite_btn = 2131364771;
    public static final int inward = 2131364772;
    public static final int issue_bottom_option = 2131364773;
    public static final int issue_bottom_option_panel = 2131364774;
    public static final int issue_btn_circle_it = 2131364775;
    public static final int issue_btn_circle_it_icon = 2131364776;
    public static final int issue_btn_circle_it_text = 2131364777;
    public static final int issue_btn_comment = 2131364778;
    public static final int issue_btn_comment_text = 2131364779;
    public static final int issue_btn_like = 2131364780;
    public static final int issue_btn_view_count = 2131364781;
    public static final int italic = 2131364782;
    public static final int itemAddLink = 2131364783;
    /**
     * itemBorder (2131364785) and item_border (2131364801) are distinct IDs despite naming the
     * same idea. Code must use whichever one its layout assigns.
     */
    public static final int itemBackground = 2131364784;
    public static final int itemBorder = 2131364785;
    public static final int itemBottomDivider = 2131364786;
    public static final int itemCheckBox = 2131364787;
    public static final int itemContainer = 2131364788;
    public static final int itemGridView = 2131364789;
    public static final int itemImage = 2131364790;
    public static final int itemMore = 2131364791;
    public static final int itemName = 2131364792;
    public static final int itemOutside = 2131364793;
    public static final int itemPhotoLibrary = 2131364794;
    public static final int itemPreselectedButton = 2131364795;
    public static final int itemSendMessage = 2131364796;
    public static final int itemTakePhoto = 2131364797;
    public static final int itemTryIcon = 2131364798;
    public static final int itemWritePost = 2131364799;
    /**
     * item_Chat_text follows itemWritePost because names sort by character code. '_' comes after
     * every uppercase letter and before every lowercase one, so it lands between itemWritePost
     * (2131364799) and item_border (2131364801).
     */
    public static final int item_Chat_text = 2131364800;
    public static final int item_border = 2131364801;
    public static final int item_button_container = 2131364802;
    public static final int item_color_content = 2131364803;
    public static final int item_disable_mask = 2131364804;
    public static final int item_focus_area = 2131364805;
    public static final int item_focus_area_camera_feature_room = 2131364806;
    public static final int item_focus_area_full_screen_camera = 2131364807;
    public static final int item_free_sample_button = 2131364808;
    public static final int item_goto_alert = 2131364809;
    public static final int item_goto_left_text = 2131364810;
    public static final int item_goto_right_text = 2131364811;
    public static final int item_icon_image = 2131364812;
    public static final int item_inplace_download_button = 2131364813;
    public static final int item_location_button = 2131364814;
    public static final int item_more_info_button = 2131364815;
    public static final int item_notify_linearLayout = 2131364816;
    public static final int item_product_preview_button = 2131364817;
    public static final int item_scan_new_product_button = 2131364818;
    public static final int item_selected_image = 2131364819;
    public static final int item_shopping_cart_button = 2131364820;
    public static final int item_switch = 2131364821;
    public static final int item_touch_helper_previous_elevation = 2131364822;
    public static final int item_wrap_photo = 2131364823;
    public static final int jumpToEnd = 2131364824;
    public static final int jumpToStart = 2131364825;
    public static final int keyLookView = 2131364826;
    public static final int kissAndTryAnimation = 2131364827;
    public static final int kissAndTryBackground = 2131364828;
    public static final int kissAndTryOkButton = 2131364829;
    public static final int kissAndTryPromoteAnimation = 2131364830;
    public static final int kissAndTrySubtitle = 2131364831;
    public static final int kissAndTryTitle = 2131364832;
    public static final int labeled = 2131364833;
    public static final int large = 2131364834;
    public static final int largeLook = 2131364835;
    public static final int largeLookContainer = 2131364836;
    public static final int largeLookImage = 2131364837;
    public static final int large_icon_uri = 2131364838;
    public static final int large_pause_icon = 2131364839;
    public static final int later = 2131364840;
    public static final int laterDownloadBtn;
    public static final int latestVersionBtn = 2131364842;
    public static final int launch_by_web = 2131364843;
    public static final int launcherAgingTile = 2131364844;
    /**
     * launcherBannerTile (2131364845) and launcher_banner_tile (2131364878) are two IDs, 33 apart
     * in the sequence. Finding a view with one will not return a view tagged with the other.
     */
    public static final int launcherBannerTile = 2131364845;
    public static final int launcherBrandWallBtn = 2131364846;
    public static final int launcherButtonsContainer = 2131364847;
    /**
     * launcherDfpParent (2131364848) and launcher_dfp_parent (2131364885) likewise differ.
     * Swapping them in a lookup finds nothing, or a different view.
     */
    public static final int launcherDfpParent = 2131364848;
    public static final int launcherExtra = 2131364849;
    public static final int launcherExtraNewIcon = 2131364850;
    public static final int launcherIapDiscountToast = 2131364851;
    public static final int launcherInstagramEntry = 2131364852;
    public static final int launcherLiveShow = 2131364853;
    public static final int launcherLogo = 2131364854;
    public static final int launcherLookItems = 2131364855;
    public static final int launcherLookItemsHost = 2131364856;
    public static final int launcherLookPremiumIcon = 2131364857;
    public static final int launcherLookTitle = 2131364858;
    public static final int launcherMakeupCamBtn = 2131364859;
    /**
     * launcherNativeADTile (2131364860) and launcher_native_ad_tile (2131364888) are separate IDs.
     * The capitalised AD does not make them equal.
     */
    public static final int launcherNativeADTile = 2131364860;
    public static final int launcherNaturalMakeupBtn = 2131364861;
    public static final int launcherNoticeNewIcon = 2131364862;
    public static final int launcherPromoteTile1 = 2131364863;
    public static final int launcherPromoteTile2 = 2131364864;
    public static final int launcherSettingButton = 2131364865;
    public static final int launcherSkinCareCamBtn = 2131364866;
    public static final int launcherSkinCareTile = 2131364867;
    public static final int launcherSubscriptionEntryButton = 2131364868;
    public static final int launcherTestSettingBtn = 2131364869;
    public static final int launcherTilesRegion;
    public static final int launcherTilesScrollView = 2131364871;
    public static final int launcherVideo = 2131364872;
    public static final int launcher_ad_close_btn = 2131364873;
    public static final int launcher_banner_debug_area = 2131364874;
    public static final int launcher_banner_debug_enddate = 2131364875;
    public static final int launcher_banner_debug_id = 2131364876;
    public static final int launcher_banner_debug_is_video = 2131364877;
    public static final int launcher_banner_tile = 2131364878;
    public static final int launcher_banner_viewpager = 2131364879;
    public static final int launcher_banner_viewpager_indicator = 2131364880;
    public static final int launcher_bottom_bar = 2131364881;
    public static final int launcher_card_editor_picks = 2131364882;
    public static final int launcher_card_horoscope = 2131364883;
    public static final int launcher_cards_area = 2131364884;
    public static final int launcher_dfp_parent = 2131364885;
    public static final int launcher_horoscope_no_network = 2131364886;
    public static final int launcher_main_area = 2131364887;
    public static final int launcher_native_ad_tile = 2131364888;
    public static final int launcher_panel_recyclerview = 2131364889;
    public static final int launcher_tile_image_resource = 2131364890;
    public static final int launcher_web_container = 2131364891;
    public static final int launcher_ycf_tile = 2131364892;
    public static final int launcher_ycn_tile = 2131364893;
    public static final int launcher_ycp_tile = 2131364894;
    public static final int launcher_ycs_tile = 2131364895;
    public static final int launcher_ycv_tile = 2131364896;
    public static final int launcher_ycvb_tile = 2131364897;
    public static final int layerDownBtn = 2131364898;
    public static final int layerDuplicateBtn = 2131364899;
    public static final int layerPlusBtn = 2131364900;
    public static final int layerUpBtn = 2131364901;
    /**
     * layout (2131364902) and layout1 (2131364903) are unrelated IDs. The digit is part of the
     * name, and nothing is derived from it.
     */
    public static final int layout = 2131364902;
    public static final int layout1 = 2131364903;
    public static final int layout_bottom = 2131364904;
    public static final int layout_debug_scrollview = 2131364905;
    public static final int layout_debug_text = 2131364906;
    public static final int layout_divider = 2131364907;
    public static final int layout_preview_container = 2131364908;
    public static final int layout_title = 2131364909;
    public static final int learnNft = 2131364910;
    public static final int leaveGroup = 2131364911;
    public static final int leave_skin_diag_btn = 2131364912;
    public static final int left = 2131364913;
    public static final int leftAnimation = 2131364914;
    public static final int leftButton = 2131364915;
    public static final int leftFace = 2131364916;
    public static final int leftFaceImage = 2131364917;
    public static final int leftFaceInfo = 2131364918;
    public static final int leftImg = 2131364919;
    public static final int leftProfile = 2131364920;
    public static final int leftToRight = 2131364921;
    public static final int left_padding = 2131364922;
    /**
     * left_separator (2131364923) and left_seperater (2131364924) differ only in spelling but are
     * two IDs. Correcting one spelling to the other changes which view a lookup reaches.
     */
    public static final int left_separator = 2131364923;
    public static final int left_seperater = 2131364924;
    public static final int leftsideBtnLayout = 2131364925;
    public static final int legacy = 2131364926;
    public static final int legalBackBtn = 2131364927;
    public static final int legalInfoBtn = 2131364928;
    public static final int library_photo_ad_container = 2131364929;
    public static final int light = 2131364930;
    public static final int lighting = 2131364931;
    public static final int likeCnt = 2131364932;
    public static final int like_btn = 2131364933;
    public static final int like_container = 2131364934;
    public static final int like_count = 2131364935;
    public static final int like_ico = 2131364936;
    public static final int like_list_btn = 2131364937;
    public static final int like_list_layout = 2131364938;
    public static final int like_list_text = 2131364939;
    public static final int like_text = 2131364940;
    public static final int line1 = 2131364941;
    public static final int line3 = 2131364942;
    public static final int line_chart_view = 2131364943;
    public static final int line_chart_view_upper_line = 2131364944;
    public static final int linear = 2131364945;
    /**
     * linearLayout (2131364946) and linearLayout1 (2131364947) are independent. The trailing 1
     * only keeps the two names apart.
     */
    public static final int linearLayout = 2131364946;
    public static final int linearLayout1 = 2131364947;
    public static final int lipColorContainer = 2131364948;
    public static final int listItemContainer = 2131364949;
    public static final int listMode = 2131364950;
    public static final int listView = 2131364951;
    public static final int listViewXmppServer = 2131364952;
    public static final int list_ad_info = 2131364953;
    public static final int list_content_version_info = 2131364954;
    public static final int list_device_info = 2131364955;
    public static final int list_item = 2131364956;
    public static final int list_output_size_info = 2131364957;
    public static final int list_server_info = 2131364958;
    public static final int list_server_setting = 2131364959;
    public static final int list_show_all_camera_info = 2131364960;
    public static final int list_user_info = 2131364961;
    public static final int listview_folder = 2131364962;
    public static final int liveBrandScheduleCards;
    public static final int liveCamMenuContainer = 2131364964;
    public static final int liveCamShowPatternButton = 2131364965;
    public static final int liveCameraCategoryContainer = 2131364966;
    /**
     * The _video variant has its own ID, 2131364967, one above liveCameraCategoryContainer at
     * 2131364966. Code working with the video form has to use the suffixed field. The same pairing
     * holds for every *_video name below.
     */
    public static final int liveCameraCategoryContainer_video = 2131364967;
    public static final int liveCameraCategoryTopDivider = 2131364968;
    public static final int liveCameraCategoryTopDivider_video = 2131364969;
    public static final int liveCameraMenuBottomTabEffects = 2131364970;
    public static final int liveCameraMenuBottomTabEffectsText = 2131364971;
    /**
     * Each bottom-tab text has a plain and a _video form with different IDs. For example,
     * liveCameraMenuBottomTabEffectsText is 2131364971 and
     * liveCameraMenuBottomTabEffectsText_video is 2131364972.
     */
    public static final int liveCameraMenuBottomTabEffectsText_video = 2131364972;
    public static final int liveCameraMenuBottomTabFavoriteLooks = 2131364973;
    public static final int liveCameraMenuBottomTabFavoriteLooksImage = 2131364974;
    public static final int liveCameraMenuBottomTabFavoriteLooksImage_video = 2131364975;
    public static final int liveCameraMenuBottomTabFavoriteLooksRedDot = 2131364976;
    public static final int liveCameraMenuBottomTabHair = 2131364977;
    public static final int liveCameraMenuBottomTabHairText = 2131364978;
    public static final int liveCameraMenuBottomTabHairText_video = 2131364979;
    public static final int liveCameraMenuBottomTabLooks = 2131364980;
    public static final int liveCameraMenuBottomTabLooksText = 2131364981;
    public static final int liveCameraMenuBottomTabLooksText_video = 2131364982;
    public static final int liveCameraMenuBottomTabMakeup = 2131364983;
    public static final int liveCameraMenuBottomTabMakeupContainer = 2131364984;
    public static final int liveCameraMenuBottomTabMakeupText = 2131364985;
    public static final int liveCameraMenuBottomTabMakeupText_video = 2131364986;
    public static final int liveCameraMenuBottomTabRetouch = 2131364987;
    public static final int liveCameraMenuBottomTabRetouchText = 2131364988;
    public static final int liveCameraMenuBottomTabRetouchText_video = 2131364989;
    public static final int liveCameraMenuBottomTabs = 2131364990;
    public static final int liveChatWithBA = 2131364991;
    public static final int liveColorContainerView = 2131364992;
    public static final int liveColorContainerViewTopSpace = 2131364993;
    public static final int liveColorGridView = 2131364994;
    public static final int liveLookMoreBtnRedIcon = 2131364995;
    public static final int liveMakeupImage = 2131364996;
    public static final int liveMakeupName = 2131364997;
    public static final int liveMakeupTab = 2131364998;
    public static final int liveOverlayPager = 2131364999;
    /**
     * The count runs straight from 2131364999 at liveOverlayPager to 2131365000 here. No field
     * depends on the digit rollover.
     */
    public static final int livePanelCloseBtnContainer = 2131365000;
    public static final int livePanelMainMenuRecyclerView = 2131365001;
    public static final int livePanelMiddleContainer = 2131365002;
    public static final int livePanelSubMenuRecyclerView = 2131365003;
    public static final int livePreviewBackgroundView = 2131365004;
    public static final int livePreviewConfirmButton = 2131365005;
    public static final int livePreviewView = 2131365006;
    public static final int livePreviewWebFragment = 2131365007;
    public static final int liveShowItems = 2131365008;
    public static final int live_audience_list = 2131365009;
    public static final int live_audience_number = 2131365010;
    public static final int live_banner_container = 2131365011;
    public static final int live_bottom_toolbar = 2131365012;
    public static final int live_brand = 2131365013;
    /**
     * live_brand_schedule_cards is its own field, separate from liveBrandScheduleCards. The
     * camel-case and underscore forms are never the same constant.
     */
    public static final int live_brand_schedule_cards = 2131365014;
    public static final int live_brand_schedule_image = 2131365015;
    public static final int live_cam_checkout_btn = 2131365016;
    public static final int live_cam_checkout_cart_indicator = 2131365017;
    public static final int live_cam_close_button_icon_image = 2131365018;
    public static final int live_camera_setting = 2131365019;
    public static final int live_caption = 2131365020;
    public static final int live_card_daily_horo_date = 2131365021;
    public static final int live_card_daily_horo_greeting = 2131365022;
    public static final int live_card_daily_horo_greeting_icon = 2131365023;
    public static final int live_card_daily_horo_greeting_text = 2131365024;
    public static final int live_caster_name = 2131365025;
    public static final int live_check_out_amount = 2131365026;
    public static final int live_check_out_btn = 2131365027;
    public static final int live_check_out_text = 2131365028;
    public static final int live_close_container = 2131365029;
    public static final int live_close_quiz_container = 2131365030;
    public static final int live_coin_exchange_coupon_title = 2131365031;
    public static final int live_coin_feature_list = 2131365032;
    public static final int live_coin_feature_title = 2131365033;
    public static final int live_coin_footer_container = 2131365034;
    public static final int live_coin_footer_list = 2131365035;
    public static final int live_coin_header_container = 2131365036;
    public static final int live_coin_list_icon = 2131365037;
    public static final int live_container = 2131365038;
    public static final int live_earn_coin_list = 2131365039;
    public static final int live_edit = 2131365040;
    public static final int live_embedded_fragment_container = 2131365041;
    public static final int live_epg_banner_image = 2131365042;
    public static final int live_epg_recyclerview = 2131365043;
    public static final int live_epg_section_header = 2131365044;
    public static final int live_epg_section_header_left_text = 2131365045;
    public static final int live_epg_section_header_right_bracket = 2131365046;
    public static final int live_epg_section_header_right_text_area = 2131365047;
    public static final int live_epg_swipe_refresh_layout = 2131365048;
    public static final int live_epg_topbar = 2131365049;
    public static final int live_epg_topbar_back = 2131365050;
    public static final int live_gift = 2131365051;
    public static final int live_goto_epg_close_btn = 2131365052;
    public static final int live_horizontal_recyclerview = 2131365053;
    public static final int live_info_bar = 2131365054;
    public static final int live_info_container = 2131365055;
    public static final int live_item_like = 2131365056;
    public static final int live_item_watch = 2131365057;
    public static final int live_like_container = 2131365058;
    /**
     * live_like_icon (2131365059) and live_like_icon_shadow (2131365060) are separate IDs. Shadow
     * and icon are addressed independently.
     */
    public static final int live_like_icon = 2131365059;
    public static final int live_like_icon_shadow = 2131365060;
    public static final int live_makeup_main_menu = 2131365061;
    public static final int live_makeup_menu_recycler_view = 2131365062;
    public static final int live_message_log_switch = 2131365063;
    public static final int live_player_fragment = 2131365064;
    public static final int live_player_log_switch = 2131365065;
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
    public static final int live_point_swipe_refresh_layout = 2131365090;
    public static final int live_point_waiting = 2131365091;
    public static final int live_post_unit = 2131365092;
    public static final int live_preview = 2131365093;
    public static final int live_preview_anim = 2131365094;
    public static final int live_preview_cover = 2131365095;
    public static final int live_preview_fragment_container = 2131365096;
    public static final int live_promotion_banner_fragment_container = 2131365097;
    public static final int live_public_chat = 2131365098;
    public static final int live_quiz_btn = 2131365099;
    public static final int live_quiz_count = 2131365100;
    public static final int live_quiz_img = 2131365101;
    public static final int live_resume_panel = 2131365102;
    public static final int live_reward_amazon_gift_card_image = 2131365103;
    public static final int live_reward_amount = 2131365104;
    public static final int live_reward_claim = 2131365105;
    public static final int live_reward_claim_code = 2131365106;
    public static final int live_reward_coupon_code = 2131365107;
    public static final int live_reward_dollar = 2131365108;
    public static final int live_reward_dollar_value = 2131365109;
    public static final int live_reward_gift_card_title = 2131365110;
    public static final int live_reward_instruction = 2131365111;
    public static final int live_reward_recyclerview = 2131365112;
    public static final int live_schedule_bg = 2131365113;
    public static final int live_schedule_container = 2131365114;
    public static final int live_schedule_image = 2131365115;
    public static final int live_schedule_tv = 2131365116;
    public static final int live_settings = 2131365117;
    public static final int live_share = 2131365118;
    public static final int live_share_container = 2131365119;
    public static final int live_shopping_list_recyclerview = 2131365120;
    public static final int live_shopping_list_separator = 2131365121;
    public static final int live_show_click_view = 2131365122;
    public static final int live_show_training_switch = 2131365123;
    public static final int live_status_view_switch = 2131365124;
    public static final int live_tag = 2131365125;
    public static final int live_title = 2131365126;
    public static final int live_top_toolbar = 2131365127;
    public static final int live_train_slide_fullscreen_btn = 2131365128;
    public static final int live_train_slide_fullscreen_container = 2131365129;
    public static final int live_try = 2131365130;
    public static final int live_try_look_btn = 2131365131;
    public static final int live_user_icon = 2131365132;
    public static final int live_video_area = 2131365133;
    public static final int live_video_wall_back = 2131365134;
    public static final int live_video_wall_banner_image = 2131365135;
    public static final int live_video_wall_caster_name = 2131365136;
    public static final int live_video_wall_fragment_container = 2131365137;
    public static final int live_video_wall_hot_icon = 2131365138;
    public static final int live_video_wall_info_container = 2131365139;
    public static final int live_video_wall_info_live_container = 2131365140;
    public static final int live_video_wall_item_avatar = 2131365141;
    public static final int live_video_wall_item_like = 2131365142;
    public static final int live_video_wall_item_title = 2131365143;
    public static final int live_video_wall_item_watch = 2131365144;
    /**
     * The plain and live_ video-wall names are separate IDs. live_video_wall_like_icon is
     * 2131365145 while live_video_wall_live_like_icon is 2131365150. A lookup must use the one
     * that matches its layout.
     */
    public static final int live_video_wall_like_icon = 2131365145;
    public static final int live_video_wall_like_icon_shadow = 2131365146;
    public static final int live_video_wall_live_icon = 2131365147;
    public static final int live_video_wall_live_item_like = 2131365148;
    public static final int live_video_wall_live_item_watch = 2131365149;
    public static final int live_video_wall_live_like_icon = 2131365150;
    public static final int live_video_wall_live_like_icon_shadow = 2131365151;
    public static final int live_video_wall_live_watch_icon = 2131365152;
    /**
     * This is the highest value in the class, 2131365153. It is 411 above the first field,
     * info_panel at 2131364742, and well below Integer.MAX_VALUE (2147483647), so every constant
     * fits in an int without wrapping.
     */
    public static final int live_video_wall_live_watch_icon_shadow = 2131365153;
}
