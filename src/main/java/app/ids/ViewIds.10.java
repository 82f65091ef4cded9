package app.ids;

// View ID constants for the app's layout and widget resources.
public final class ViewIds {
    /**
     * Each initialized constant here is a compile-time constant, so the compiler copies its value
     * into every class that reads it. After changing a value, recompile those readers too, or they
     * keep the old number. Initialized values rise by exactly one per declaration, in the same
     * order as the names' ASCII sort. Because they only ever increase, no two of them are equal.
     */
    public static final int onTouch = 2131365577;
    public static final int one = 2131365578;
    public static final int oneColorPattern = 2131365579;
    public static final int oneOnOne = 2131365580;
    public static final int oneOnOneAD = 2131365581;
    public static final int oneOnOneADAvatar = 2131365582;
    public static final int oneOnOneADContainer = 2131365583;
    public static final int oneOnOneADText = 2131365584;
    /**
     * oneOnOneBa and one_on_one_ba hold different values (2131365585 and 2131365593), as do
     * oneOnOne and one_on_one. A lookup with one name will not match a view tagged with the other.
     */
    public static final int oneOnOneBa = 2131365585;
    public static final int oneOnOneNewIcon = 2131365586;
    public static final int oneOnOnePreviewButton = 2131365587;
    public static final int oneOnOneTileBackground = 2131365588;
    public static final int oneOnOneTileImageView = 2131365589;
    public static final int oneOnOneTileTitle = 2131365590;
    public static final int one_brand_back_button_icon = 2131365591;
    public static final int one_on_one = 2131365592;
    public static final int one_on_one_ba = 2131365593;
    public static final int one_to_one_debug_info_container = 2131365594;
    public static final int one_to_one_new_icon = 2131365595;
    public static final int one_to_one_tile_background = 2131365596;
    public static final int one_to_one_tile_image_view = 2131365597;
    public static final int one_to_one_tile_title = 2131365598;
    public static final int onebrand_back_button = 2131365599;
    public static final int onlineStatus = 2131365600;
    public static final int onlineStatusBar = 2131365601;
    public static final int openImageBtn = 2131365602;
    public static final int openPaletteBrowserBtn = 2131365603;
    public static final int open_graph = 2131365604;
    public static final int open_log = 2131365605;
    public static final int opening_tutorial_background = 2131365606;
    public static final int opening_tutorial_description = 2131365607;
    public static final int opening_tutorial_media_container = 2131365608;
    public static final int opening_tutorial_title = 2131365609;
    public static final int opening_tutorial_video = 2131365610;
    public static final int option_list = 2131365611;
    public static final int options_view = 2131365612;
    public static final int otherButtonsContainer = 2131365613;
    public static final int otherTab = 2131365614;
    public static final int other_setting_list = 2131365615;
    public static final int other_setting_text = 2131365616;
    /**
     * othersName and others_name are separate IDs, 2131365618 and 2131365619, not aliases of each
     * other.
     */
    public static final int othersAvatar = 2131365617;
    public static final int othersName = 2131365618;
    public static final int others_name = 2131365619;
    public static final int outline = 2131365620;
    public static final int outward = 2131365621;
    public static final int oval = 2131365622;
    public static final int overallButton = 2131365623;
    public static final int overshoot = 2131365624;
    public static final int packed = 2131365625;
    public static final int page = 2131365626;
    public static final int pageIndexContainer = 2131365627;
    public static final int page_indicator = 2131365628;
    public static final int page_me = 2131365629;
    public static final int page_notification = 2131365630;
    public static final int paid_text_container = 2131365631;
    public static final int paletteBrowser = 2131365632;
    public static final int paletteBrowserContainer = 2131365633;
    public static final int paletteColorView = 2131365634;
    public static final int paletteHexTextView = 2131365635;
    public static final int paletteIdLabel = 2131365636;
    public static final int paletteIdTextView = 2131365637;
    public static final int paletteImage = 2131365638;
    public static final int paletteMultiColor = 2131365639;
    public static final int paletteRecyclerView = 2131365640;
    /**
     * palette_image and paletteImage are distinct values, so they are not interchangeable.
     */
    public static final int palette_image = 2131365641;
    public static final int palette_item_image = 2131365642;
    public static final int palette_text = 2131365643;
    public static final int panZoomViewer = 2131365644;
    public static final int panelContainer = 2131365645;
    /**
     * Btn1 through Btn5 run consecutively from 2131365646 to 2131365650, so Btn1 + (n - 1) gives
     * the nth button for n from 1 to 5. That arithmetic holds only while no other name sorts
     * between them.
     */
    public static final int panelPeltaRelBrushSizeBtn1 = 2131365646;
    public static final int panelPeltaRelBrushSizeBtn2 = 2131365647;
    public static final int panelPeltaRelBrushSizeBtn3 = 2131365648;
    public static final int panelPeltaRelBrushSizeBtn4 = 2131365649;
    public static final int panelPeltaRelBrushSizeBtn5 = 2131365650;
    public static final int panelPeltaRelBrushSizeGroup = 2131365651;
    /**
     * This field and the other uninitialized ones below have no constant initializer, so they are
     * not compile-time constants. Readers fetch the value at run time instead of inlining it, and
     * it cannot appear as a switch case label. The initialized neighbours skip one number around
     * it.
     */
    public static final int panelIconList;
    public static final int panelTopView = 2131365653;
    public static final int panel_beautify_template_button_image = 2131365654;
    public static final int panel_beautify_template_button_room_action = 2131365655;
    public static final int panel_beautify_template_close_icon = 2131365656;
    public static final int panel_beautify_template_item_name = 2131365657;
    public static final int panel_beautify_template_name = 2131365658;
    public static final int panel_beautify_template_new_icon = 2131365659;
    public static final int panel_bottom_area = 2131365660;
    public static final int panel_container = 2131365661;
    public static final int panel_main_area = 2131365662;
    public static final int parallax = 2131365663;
    public static final int parallaxContent = 2131365664;
    public static final int parent = 2131365665;
    public static final int parentPanel = 2131365666;
    public static final int parentRelative = 2131365667;
    public static final int parent_matrix = 2131365668;
    public static final int password_toggle = 2131365669;
    public static final int past_streaming_item_btn_watch = 2131365670;
    public static final int past_streaming_item_channel_container = 2131365671;
    public static final int past_streaming_item_thumb_container = 2131365672;
    public static final int past_streaming_item_thumb_play_icon = 2131365673;
    public static final int past_streaming_no_upcoming_live = 2131365674;
    public static final int past_streaming_swipe_refresh_layout = 2131365675;
    public static final int past_streaming_vertical_recyclerview = 2131365676;
    public static final int path = 2131365677;
    public static final int pathRelative = 2131365678;
    public static final int patternBorder = 2131365679;
    public static final int patternContainer = 2131365680;
    public static final int patternGridView = 2131365681;
    public static final int patternRecyclerView = 2131365682;
    public static final int pause = 2131365683;
    public static final int pauseButton = 2131365684;
    public static final int pause_icon = 2131365685;
    public static final int peekHeight = 2131365686;
    public static final int pendingGroupListView = 2131365687;
    public static final int percent = 2131365688;
    public static final int percentageEndGuideline = 2131365689;
    public static final int percentageStartGuideline = 2131365690;
    public static final int perfectBrandPalette = 2131365691;
    public static final int perfectBrandPaletteWithSku = 2131365692;
    public static final int perfectColorThumbnail = 2131365693;
    public static final int perfectColorView = 2131365694;
    public static final int perfectStyleWidgets = 2131365695;
    public static final int permissionCamera = 2131365696;
    public static final int permissionLocation = 2131365697;
    public static final int permissionMicrophone = 2131365698;
    public static final int permissionPhoto = 2131365699;
    public static final int permissionReadPhoneState = 2131365700;
    public static final int permission_background = 2131365701;
    public static final int pf_dialog_body = 2131365702;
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
    public static final int pf_work_test_top_bar = 2131365723;
    public static final int photo = 2131365724;
    public static final int photoChooserContainer = 2131365725;
    public static final int photoDeleteBtn = 2131365726;
    /**
     * Uninitialized like panelIconList, so the same run-time read and switch-label limits apply.
     * The neighbours skip one number here as well.
     */
    public static final int photoEditView;
    public static final int photoEntryButtonBackground = 2131365728;
    public static final int photoEntryButtonIcon = 2131365729;
    public static final int photoEntryButtonText = 2131365730;
    public static final int photoEntryClickRegion = 2131365731;
    /**
     * Uninitialized, with the same limits as panelIconList.
     */
    public static final int photoEntryContainer;
    public static final int photoImageView = 2131365733;
    public static final int photoItemImage = 2131365734;
    public static final int photoItemSelectIcon = 2131365735;
    public static final int photoItemZoomBtn = 2131365736;
    public static final int photoLibraryImageView = 2131365737;
    public static final int photoLibraryTextView = 2131365738;
    public static final int photoList = 2131365739;
    public static final int photoMakeupBtn = 2131365740;
    public static final int photoMakeupImage = 2131365741;
    public static final int photoMakeupTextView = 2131365742;
    public static final int photoPickIcon = 2131365743;
    public static final int photoQRCodeBackBtn = 2131365744;
    public static final int photoQRCodeContentImage = 2131365745;
    public static final int photoQRCodeContentLayout = 2131365746;
    public static final int photoQRCodeErrorLayout = 2131365747;
    public static final int photoQRCodeImage = 2131365748;
    public static final int photoQRCodeLoadingLayout = 2131365749;
    public static final int photoQualityRowBtn = 2131365750;
    public static final int photoQualityTopBarDivider = 2131365751;
    public static final int photoQualityTopToolBar = 2131365752;
    public static final int photoRecyclerView = 2131365753;
    public static final int photoSavePathBtn = 2131365754;
    public static final int photoShareBtn = 2131365755;
    /**
     * Uninitialized, with the same limits as panelIconList.
     */
    public static final int photoViewContainer;
    public static final int photo_comment_count_outter = 2131365757;
    public static final int photo_div = 2131365758;
    public static final int photo_library_cardView = 2131365759;
    public static final int photo_num = 2131365760;
    public static final int photo_recycler_view = 2131365761;
    public static final int photo_result_page_native_ad_container = 2131365762;
    public static final int photo_text_background = 2131365763;
    public static final int photo_view_bottom_bar = 2131365764;
    public static final int photo_view_close = 2131365765;
    public static final int photo_view_div = 2131365766;
    public static final int photo_view_pager = 2131365767;
    public static final int photo_view_photo = 2131365768;
    public static final int photo_view_text = 2131365769;
    public static final int photo_view_text_scroll = 2131365770;
    public static final int photo_view_top = 2131365771;
    public static final int photosDisplayRecyclerView = 2131365772;
    public static final int pic = 2131365773;
    public static final int pickerTopBar = 2131365774;
    public static final int picker_camera_btn = 2131365775;
    public static final int picker_close_btn = 2131365776;
    public static final int picker_compare_btn = 2131365777;
    public static final int picker_photo_btn = 2131365778;
    public static final int picker_reset_btn = 2131365779;
    public static final int picker_switch = 2131365780;
    public static final int picker_top_buttons = 2131365781;
    public static final int pin = 2131365782;
    public static final int pip_camera_reference_view = 2131365783;
    public static final int placementView = 2131365784;
    public static final int plain = 2131365785;
    public static final int playButton = 2131365786;
    public static final int playCursor = 2131365787;
    /**
     * Uninitialized, with the same limits as panelIconList, so a switch over button IDs cannot use
     * it as a case label.
     */
    public static final int playPauseButton;
    public static final int playTimeText = 2131365789;
    public static final int playback_info_area = 2131365790;
    public static final int playback_thumbnail = 2131365791;
    public static final int playback_view = 2131365792;
    public static final int playback_view_area = 2131365793;
    public static final int playbtn = 2131365794;
    public static final int player_state_view = 2131365795;
    public static final int poll_content = 2131365796;
    public static final int poll_new_icon = 2131365797;
    public static final int pollingList = 2131365798;
    public static final int popupArrowTop = 2131365799;
    public static final int popupBackgroundView = 2131365800;
    public static final int popupHint = 2131365801;
    public static final int popupPromptBottom = 2131365802;
    public static final int popupPromptBottomSpace = 2131365803;
    public static final int popupPromptTop = 2131365804;
    public static final int popupTop = 2131365805;
    public static final int popup_container_message = 2131365806;
    public static final int position = 2131365807;
    /**
     * post1 to post3 are consecutive, 2131365808 to 2131365810, so the numeral order in the names
     * matches the value order.
     */
    public static final int post1 = 2131365808;
    public static final int post2 = 2131365809;
    public static final int post3 = 2131365810;
    public static final int postArea = 2131365811;
    public static final int postCircle = 2131365812;
    public static final int postLayout = 2131365813;
    public static final int postOutterPanel = 2131365814;
    public static final int post_act_btn_try_it_count_outter = 2131365815;
    public static final int post_action_buttons = 2131365816;
    public static final int post_action_buy = 2131365817;
    public static final int post_action_buy_img = 2131365818;
    public static final int post_action_buy_sold_out = 2131365819;
    public static final int post_action_buy_text = 2131365820;
    public static final int post_action_try = 2131365821;
    public static final int post_action_try_img = 2131365822;
    public static final int post_action_try_text = 2131365823;
    public static final int post_ago = 2131365824;
    public static final int post_article = 2131365825;
    public static final int post_article_latter = 2131365826;
    public static final int post_author = 2131365827;
    public static final int post_author_outter = 2131365828;
    public static final int post_avatar = 2131365829;
    public static final int post_avatar_bg = 2131365830;
    public static final int post_banner_mask = 2131365831;
    public static final int post_bottom_padding = 2131365832;
    public static final int post_box = 2131365833;
    public static final int post_btn = 2131365834;
    public static final int post_buyable = 2131365835;
    public static final int post_buyable_link = 2131365836;
    public static final int post_buyable_price = 2131365837;
    public static final int post_buyable_sold_out = 2131365838;
    public static final int post_buyable_text = 2131365839;
    public static final int post_comment_bar = 2131365840;
    public static final int post_comment_btn = 2131365841;
    public static final int post_comment_camera = 2131365842;
    public static final int post_comment_count = 2131365843;
    public static final int post_comment_icon = 2131365844;
    public static final int post_comment_text = 2131365845;
    public static final int post_cover = 2131365846;
    public static final int post_cover_adjusted_panel = 2131365847;
    public static final int post_cover_background = 2131365848;
    public static final int post_description = 2131365849;
    public static final int post_description_divider = 2131365850;
    public static final int post_description_more = 2131365851;
    public static final int post_download_count = 2131365852;
    public static final int post_download_icon = 2131365853;
    public static final int post_engagement_divider = 2131365854;
    public static final int post_engagement_text = 2131365855;
    public static final int post_horoscope_header = 2131365856;
    public static final int post_horoscope_header_index = 2131365857;
    public static final int post_horoscope_header_title = 2131365858;
    public static final int post_host = 2131365859;
    public static final int post_how_to_header_icon = 2131365860;
    public static final int post_how_to_header_index = 2131365861;
    public static final int post_how_to_header_subtitle = 2131365862;
    public static final int post_how_to_view = 2131365863;
    public static final int post_how_to_view_gap = 2131365864;
    public static final int post_img = 2131365865;
    public static final int post_img_local = 2131365866;
    public static final int post_index = 2131365867;
    public static final int post_item = 2131365868;
    public static final int post_layout = 2131365869;
    public static final int post_like_comment_outter = 2131365870;
    public static final int post_like_count = 2131365871;
    public static final int post_like_icon = 2131365872;
    public static final int post_like_panel = 2131365873;
    public static final int post_live_icon = 2131365874;
    public static final int post_live_like = 2131365875;
    public static final int post_live_like_icon = 2131365876;
    public static final int post_live_preview = 2131365877;
    public static final int post_live_status = 2131365878;
    public static final int post_live_tag = 2131365879;
    public static final int post_live_trailer_date = 2131365880;
    public static final int post_live_trailer_name = 2131365881;
    public static final int post_live_trailer_outter = 2131365882;
    public static final int post_live_watch = 2131365883;
    public static final int post_live_watch_icon = 2131365884;
    public static final int post_more_horoscope = 2131365885;
    public static final int post_more_horoscope_grid = 2131365886;
    public static final int post_more_horoscope_grid_stub = 2131365887;
    public static final int post_more_product_review_outter = 2131365888;
    public static final int post_photo = 2131365889;
    public static final int post_play_icon = 2131365890;
    public static final int post_products_in_look_panel = 2131365891;
    public static final int post_products_in_this_look_container = 2131365892;
    public static final int post_promotion = 2131365893;
    public static final int post_related_posts = 2131365894;
    public static final int post_remind_me_outter = 2131365895;
    public static final int post_repost_count = 2131365896;
    public static final int post_repost_icon = 2131365897;
    public static final int post_review_rating_container = 2131365898;
    public static final int post_review_rating_text = 2131365899;
    public static final int post_review_rating_view = 2131365900;
    public static final int post_separator_text = 2131365901;
    public static final int post_smart_tags = 2131365902;
    public static final int post_smart_tags_container = 2131365903;
    public static final int post_source_list_view = 2131365904;
    public static final int post_source_posts = 2131365905;
    public static final int post_steps = 2131365906;
    /**
     * post_stitle_1 to post_stitle_3 are consecutive, 2131365907 to 2131365909, in numeral order.
     */
    public static final int post_stitle_1 = 2131365907;
    public static final int post_stitle_2 = 2131365908;
    public static final int post_stitle_3 = 2131365909;
    public static final int post_tag = 2131365910;
    public static final int post_tags_area = 2131365911;
    public static final int post_tags_menu = 2131365912;
    public static final int post_time_ago = 2131365913;
    public static final int post_time_icon = 2131365914;
    public static final int post_title = 2131365915;
    public static final int post_top_panel = 2131365916;
    public static final int post_trailer_info_outter = 2131365917;
    public static final int post_try_it = 2131365918;
    public static final int post_try_it_action = 2131365919;
    public static final int post_try_it_button = 2131365920;
    public static final int post_try_it_count_outter = 2131365921;
    public static final int post_try_it_outter = 2131365922;
    public static final int post_type_view_holder = 2131365923;
    public static final int post_unit_container = 2131365924;
    public static final int post_used_in_this_look = 2131365925;
    public static final int post_video_preview_play_icon = 2131365926;
    public static final int post_view = 2131365927;
    public static final int post_view_pager = 2131365928;
    public static final int post_webview = 2131365929;
    public static final int post_webview_placeholder = 2131365930;
    public static final int premiumButtonContainer = 2131365931;
    public static final int premiumCategory = 2131365932;
    public static final int premiumCollectionsBanner = 2131365933;
    public static final int premiumCurrentPlan = 2131365934;
    public static final int premiumIcon = 2131365935;
    public static final int premiumIconContainer = 2131365936;
    public static final int premiumMemberStatusBtn = 2131365937;
    public static final int premiumMemberStatusContainer = 2131365938;
    /**
     * premiumMessage and premiumMessageContainer are both uninitialized, with the same limits as
     * panelIconList. The initialized values skip two numbers across this pair.
     */
    public static final int premiumMessage;
    public static final int premiumMessageContainer;
    public static final int premiumRedDot = 2131365941;
    public static final int premiumShine = 2131365942;
    public static final int premiumStatusInfo = 2131365943;
    public static final int premiumUpgradeBanner = 2131365944;
    public static final int premiumUpgradeDiscountHint = 2131365945;
    public static final int premium_button = 2131365946;
    public static final int preselectedInfo = 2131365947;
    public static final int preselectedInfoArea = 2131365948;
    public static final int preselectedInfoNoDescription = 2131365949;
    public static final int presetActionsContainer = 2131365950;
    public static final int presetArcAdd = 2131365951;
    public static final int presetArcCircleLayout = 2131365952;
    public static final int presetArcDelete = 2131365953;
    public static final int presetArcMainLayout = 2131365954;
    public static final int presetMenu = 2131365955;
    public static final int prev = 2131365956;
    public static final int preview = 2131365957;
    /**
     * Uninitialized, with the same limits as panelIconList.
     */
    public static final int previewAdContainer;
    public static final int previewArea = 2131365959;
    /**
     * Uninitialized, with the same limits as panelIconList.
     */
    public static final int previewBtn;
    public static final int previewCallbackFpsTextView = 2131365961;
    public static final int previewEffect = 2131365962;
    public static final int previewImage = 2131365963;
    public static final int previewOriginal = 2131365964;
    public static final int previewSizeTextView = 2131365965;
    public static final int preview_frame = 2131365966;
    /**
     * preview_image and previewImage are distinct values and do not refer to the same view.
     */
    public static final int preview_image = 2131365967;
    public static final int preview_image_container = 2131365968;
    public static final int preview_image_mask = 2131365969;
    public static final int preview_mode_text = 2131365970;
    public static final int previousTotal = 2131365971;
    public static final int price = 2131365972;
    public static final int privacy = 2131365973;
    public static final int privacyPolicyBtn = 2131365974;
    /**
     * privacy_policy_btn and privacyPolicyBtn are separate IDs, 2131365975 and 2131365974.
     */
    public static final int privacy_policy_btn = 2131365975;
    public static final int privacy_term_title = 2131365976;
    public static final int product = 2131365977;
    public static final int productBrandName = 2131365978;
    public static final int productDescription = 2131365979;
    public static final int productGridView = 2131365980;
    public static final int productIcon = 2131365981;
    public static final int productImage = 2131365982;
    public static final int productImageContainer = 2131365983;
    public static final int productItem = 2131365984;
    public static final int productItemName = 2131365985;
    public static final int productItemsInfo = 2131365986;
    public static final int productMenuRecyclerView = 2131365987;
    public static final int productName = 2131365988;
    public static final int productOriginalPrice = 2131365989;
    public static final int productPanel = 2131365990;
    public static final int productSellingPrice = 2131365991;
    public static final int productTitle = 2131365992;
    /**
     * The avatars sort alphabetically, not by their numerals: one is 2131365993, three is
     * 2131365994 and two is 2131365995. Indexing from product_avatar_one by position would
     * therefore reach three before two.
     */
    public static final int product_avatar_one = 2131365993;
    public static final int product_avatar_three = 2131365994;
    public static final int product_avatar_two = 2131365995;
    public static final int product_brand = 2131365996;
    public static final int product_brand_name = 2131365997;
    /**
     * The 270 variant sorts before the 90 variant because '2' precedes '9', so it takes the lower
     * value, 2131365998 against 2131365999.
     */
    public static final int product_brand_name_landscape_270 = 2131365998;
    public static final int product_brand_name_landscape_90 = 2131365999;
    public static final int product_btn_consultation = 2131366000;
    public static final int product_btn_locate_store = 2131366001;
    public static final int product_btn_more_info = 2131366002;
    public static final int product_btn_purchase = 2131366003;
    public static final int product_btn_review = 2131366004;
    public static final int product_btn_review_count = 2131366005;
    public static final int product_btn_try_it = 2131366006;
    public static final int product_btn_try_it_count = 2131366007;
    public static final int product_color = 2131366008;
    public static final int product_color_panel = 2131366009;
    public static final int product_desc = 2131366010;
    public static final int product_desc_expend = 2131366011;
    public static final int product_description = 2131366012;
    public static final int product_detail = 2131366013;
    public static final int product_detail_title = 2131366014;
    public static final int product_full_review_btn = 2131366015;
    public static final int product_full_review_panel = 2131366016;
    public static final int product_header_brand = 2131366017;
    /**
     * This is the last value in the run. 2131366018 minus 2131365577 is 441, so the declarations
     * from onTouch to here span 442 consecutive numbers.
     */
    public static final int product_header_sort = 2131366018;
}
