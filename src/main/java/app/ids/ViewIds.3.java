package app.ids;

/**
 * 元件ID。
 */
public final class ViewIds {
    /**
     * Each field is a constant expression, so the Java compiler copies its value into every class
     * that reads it. Changing a number here changes nothing in classes that were already compiled
     * until they are compiled again.
     */
    public static final int bc_horo_scorpio = 2131362602;
    public static final int bc_horo_taurus = 2131362603;
    public static final int bc_horo_virgo = 2131362604;
    /**
     * Names are ordered by character code, and an underscore sorts before any lowercase letter.
     * That is why bc_horo_virgo comes before bc_horoscope_item_count.
     */
    public static final int bc_horoscope_item_count = 2131362605;
    public static final int bc_horoscope_item_image = 2131362606;
    public static final int bc_horoscope_item_title = 2131362607;
    public static final int bc_how_to_makeup_text = 2131362608;
    public static final int bc_how_to_photos_text = 2131362609;
    public static final int bc_how_to_tab_makeup = 2131362610;
    public static final int bc_how_to_tab_photos = 2131362611;
    public static final int bc_icon_pick = 2131362612;
    public static final int bc_invite_contacts = 2131362613;
    public static final int bc_invite_more = 2131362614;
    public static final int bc_invite_panel_contacts = 2131362615;
    public static final int bc_invite_panel_more = 2131362616;
    public static final int bc_invite_panel_twitter = 2131362617;
    public static final int bc_invite_twitter = 2131362618;
    public static final int bc_invite_via_contacts = 2131362619;
    public static final int bc_invite_via_copy_link = 2131362620;
    public static final int bc_invite_via_email = 2131362621;
    public static final int bc_invite_via_line = 2131362622;
    public static final int bc_invite_via_twitter = 2131362623;
    public static final int bc_limited_time_coin_btn = 2131362624;
    public static final int bc_limited_time_value = 2131362625;
    public static final int bc_list_view = 2131362626;
    public static final int bc_log_browser_list_view = 2131362627;
    public static final int bc_log_out_btn = 2131362628;
    public static final int bc_login_panel = 2131362629;
    public static final int bc_long_press_tutorial_close = 2131362630;
    public static final int bc_long_press_tutorial_panel = 2131362631;
    public static final int bc_look_salon_ad_container = 2131362632;
    public static final int bc_look_salon_ad_panel = 2131362633;
    public static final int bc_look_tab_makeup = 2131362634;
    public static final int bc_look_tab_nails = 2131362635;
    public static final int bc_looks_brands_header = 2131362636;
    public static final int bc_looks_brands_list = 2131362637;
    public static final int bc_looks_brands_outer = 2131362638;
    public static final int bc_looks_brands_see_all = 2131362639;
    public static final int bc_looks_makeup_text = 2131362640;
    public static final int bc_looks_nails_text = 2131362641;
    public static final int bc_main_layout = 2131362642;
    public static final int bc_master_author = 2131362643;
    public static final int bc_master_avatar = 2131362644;
    public static final int bc_master_cover = 2131362645;
    public static final int bc_master_desc = 2131362646;
    public static final int bc_master_divider = 2131362647;
    public static final int bc_master_name = 2131362648;
    public static final int bc_me_auto_follow_back_toast = 2131362649;
    public static final int bc_me_background_top = 2131362650;
    public static final int bc_me_cloud_album_hint = 2131362651;
    public static final int bc_me_cloud_album_icon = 2131362652;
    public static final int bc_me_cloud_album_promote = 2131362653;
    public static final int bc_me_cloud_album_text = 2131362654;
    public static final int bc_me_following = 2131362655;
    public static final int bc_me_header = 2131362656;
    public static final int bc_me_icon = 2131362657;
    public static final int bc_me_new_alert = 2131362658;
    public static final int bc_me_product_ex = 2131362659;
    public static final int bc_me_topbar_option = 2131362660;
    public static final int bc_message_icon = 2131362661;
    public static final int bc_new_icon = 2131362662;
    public static final int bc_new_image = 2131362663;
    public static final int bc_new_post = 2131362664;
    public static final int bc_new_post_outter = 2131362665;
    /**
     * This name mixes an underscore prefix with a capitalised tail. It is still placed by plain
     * character order: "bc_ne" is followed by 'w' in bc_new_post_outter and by 'x' here.
     */
    public static final int bc_nextTimeButton = 2131362666;
    public static final int bc_notification_advisors = 2131362667;
    public static final int bc_notification_advisors_div = 2131362668;
    public static final int bc_notification_advisors_text = 2131362669;
    public static final int bc_notification_avatar = 2131362670;
    public static final int bc_notification_avatar_layout = 2131362671;
    public static final int bc_notification_bottom_image = 2131362672;
    public static final int bc_notification_chat_div = 2131362673;
    public static final int bc_notification_comment_desc = 2131362674;
    public static final int bc_notification_divi = 2131362675;
    public static final int bc_notification_group_avatar_1 = 2131362676;
    public static final int bc_notification_group_avatar_2 = 2131362677;
    public static final int bc_notification_icon = 2131362678;
    public static final int bc_notification_last_message_desc = 2131362679;
    public static final int bc_notification_main_desc = 2131362680;
    public static final int bc_notification_main_time = 2131362681;
    public static final int bc_notification_member_number = 2131362682;
    public static final int bc_notification_new_alert = 2131362683;
    public static final int bc_notification_outter = 2131362684;
    public static final int bc_notification_people = 2131362685;
    public static final int bc_notification_people_text = 2131362686;
    public static final int bc_notification_right_image = 2131362687;
    public static final int bc_notification_right_image_mask = 2131362688;
    public static final int bc_notification_right_image_square_mask = 2131362689;
    public static final int bc_notification_right_layout = 2131362690;
    public static final int bc_notification_right_panel = 2131362691;
    public static final int bc_notification_you = 2131362692;
    public static final int bc_notification_you_text = 2131362693;
    public static final int bc_or = 2131362694;
    public static final int bc_or_saperate = 2131362695;
    public static final int bc_perfect_logotype = 2131362696;
    public static final int bc_pf_header_layout = 2131362697;
    public static final int bc_photo_selector = 2131362698;
    public static final int bc_photo_selector_count = 2131362699;
    public static final int bc_photo_selector_next_btn = 2131362700;
    public static final int bc_photo_selector_prev_btn = 2131362701;
    public static final int bc_photo_selector_up_padding = 2131362702;
    public static final int bc_popup_category = 2131362703;
    public static final int bc_product_filter_btn = 2131362704;
    public static final int bc_product_filter_panel = 2131362705;
    public static final int bc_product_header_div = 2131362706;
    public static final int bc_product_name = 2131362707;
    public static final int bc_product_review_desc = 2131362708;
    public static final int bc_product_sort_btn = 2131362709;
    public static final int bc_promote_desc_1 = 2131362710;
    public static final int bc_promote_desc_2 = 2131362711;
    public static final int bc_promote_desc_3 = 2131362712;
    public static final int bc_promote_follow_panel = 2131362713;
    public static final int bc_promote_icon_1 = 2131362714;
    public static final int bc_promote_icon_2 = 2131362715;
    public static final int bc_promote_icon_3 = 2131362716;
    public static final int bc_promote_register_view = 2131362717;
    public static final int bc_promote_title_1 = 2131362718;
    public static final int bc_promote_title_2 = 2131362719;
    public static final int bc_promote_title_3 = 2131362720;
    public static final int bc_publications_follow = 2131362721;
    public static final int bc_publications_image = 2131362722;
    public static final int bc_publications_name = 2131362723;
    public static final int bc_pull_to_refresh_layout = 2131362724;
    public static final int bc_purchased_coin_btn = 2131362725;
    public static final int bc_purchased_coin_value = 2131362726;
    public static final int bc_register_desc = 2131362727;
    public static final int bc_register_hint = 2131362728;
    public static final int bc_register_padding = 2131362729;
    public static final int bc_register_panel = 2131362730;
    public static final int bc_register_promote_1_host = 2131362731;
    public static final int bc_register_promote_2_host = 2131362732;
    public static final int bc_register_promote_3_host = 2131362733;
    public static final int bc_register_title = 2131362734;
    public static final int bc_remind_me_text = 2131362735;
    public static final int bc_report_list_view = 2131362736;
    /**
     * The trailing digit is part of the name. Callers must use the name exactly as spelled.
     */
    public static final int bc_search_header2 = 2131362737;
    public static final int bc_search_trending_tag = 2131362738;
    public static final int bc_selector_image = 2131362739;
    public static final int bc_selector_left_text = 2131362740;
    public static final int bc_share_bcm_desc = 2131362741;
    public static final int bc_share_bcm_icon = 2131362742;
    public static final int bc_share_bcm_item = 2131362743;
    public static final int bc_share_bcm_title = 2131362744;
    public static final int bc_share_dialog_more_panel = 2131362745;
    public static final int bc_share_dialog_title = 2131362746;
    public static final int bc_sharein_accept = 2131362747;
    public static final int bc_sharein_alert_repost = 2131362748;
    public static final int bc_sharein_background = 2131362749;
    public static final int bc_sharein_btn = 2131362750;
    public static final int bc_sharein_circle = 2131362751;
    public static final int bc_sharein_count_info = 2131362752;
    public static final int bc_sharein_cover_photo_pager = 2131362753;
    public static final int bc_sharein_dialog = 2131362754;
    public static final int bc_sharein_imageinfo = 2131362755;
    public static final int bc_sharein_left_photo = 2131362756;
    public static final int bc_sharein_main_page = 2131362757;
    public static final int bc_sharein_resolution = 2131362758;
    public static final int bc_sharein_right_photo = 2131362759;
    public static final int bc_sharein_selected_category_icon = 2131362760;
    public static final int bc_sharein_selected_category_icon_panel = 2131362761;
    public static final int bc_sharein_selected_category_maskicon = 2131362762;
    public static final int bc_sharein_sub_page = 2131362763;
    public static final int bc_sharein_text_info = 2131362764;
    public static final int bc_sharein_tutorial_close = 2131362765;
    public static final int bc_sharein_tutorial_panel = 2131362766;
    public static final int bc_sign_in_inner = 2131362767;
    public static final int bc_sign_in_view = 2131362768;
    public static final int bc_smart_tag = 2131362769;
    public static final int bc_status_bar_padding = 2131362770;
    public static final int bc_switch_tab_panel = 2131362771;
    public static final int bc_tab_bar = 2131362772;
    public static final int bc_title_layout = 2131362773;
    public static final int bc_toast_desc_outter = 2131362774;
    public static final int bc_toast_left_image = 2131362775;
    public static final int bc_toast_left_outter = 2131362776;
    public static final int bc_toast_main_desc = 2131362777;
    public static final int bc_toast_outter = 2131362778;
    public static final int bc_toast_sub_desc = 2131362779;
    public static final int bc_toast_view = 2131362780;
    public static final int bc_top_bar_btn_close = 2131362781;
    public static final int bc_top_bar_home = 2131362782;
    public static final int bc_top_bar_left_btn = 2131362783;
    public static final int bc_top_shadow_line = 2131362784;
    public static final int bc_trending_tag = 2131362785;
    public static final int bc_trending_tag_image = 2131362786;
    public static final int bc_trending_tag_panel = 2131362787;
    public static final int bc_trending_tag_text = 2131362788;
    public static final int bc_unlock_daily_horoscope_title = 2131362789;
    public static final int bc_unread_dot = 2131362790;
    public static final int bc_upgrade_desc = 2131362791;
    public static final int bc_upgrade_title = 2131362792;
    public static final int bc_upload_dialog_cancel_btn = 2131362793;
    public static final int bc_upload_dialog_message = 2131362794;
    public static final int bc_upload_dialog_progress_message = 2131362795;
    public static final int bc_upload_dialog_progressbar = 2131362796;
    public static final int bc_user_grid_popup = 2131362797;
    public static final int bc_user_grid_view = 2131362798;
    public static final int bc_user_list_panel = 2131362799;
    public static final int bc_verify_btn = 2131362800;
    public static final int bc_verify_icon = 2131362801;
    public static final int bc_view_enail_verify_hint_view = 2131362802;
    public static final int bc_view_hot_topic_header_outter = 2131362803;
    public static final int bc_view_indicator = 2131362804;
    public static final int bc_view_item_search_header_suggestion = 2131362805;
    public static final int bc_view_pager = 2131362806;
    public static final int bc_view_pager_container = 2131362807;
    public static final int bc_view_search_recommend_outter = 2131362808;
    public static final int bc_view_search_trending_tag_header_outter = 2131362809;
    public static final int bc_view_waiting_panel = 2131362810;
    public static final int bc_virtual_login_container = 2131362811;
    public static final int bc_virtual_login_panel = 2131362812;
    public static final int bc_wechat_login = 2131362813;
    public static final int bc_wechat_login_panel = 2131362814;
    public static final int bc_wechat_more = 2131362815;
    public static final int bc_weekly_stars_banner = 2131362816;
    public static final int bc_weibo_btn_text = 2131362817;
    public static final int bc_weibo_login = 2131362818;
    public static final int bc_weibo_login_panel = 2131362819;
    public static final int bc_weibo_more = 2131362820;
    public static final int bc_welcome_desc_panel = 2131362821;
    public static final int bc_welcome_desc_text = 2131362822;
    public static final int bc_welcome_title_text = 2131362823;
    public static final int bc_write_post_option_background = 2131362824;
    /**
     * Uppercase letters sort before the underscore in character order. So bcrPostImage and
     * bcrPostTitle come before bcr_post_image, even though the words match.
     */
    public static final int bcrPostImage = 2131362825;
    public static final int bcrPostTitle = 2131362826;
    /**
     * This is a separate constant from bcrPostImage, with its own value (2131362827 against
     * 2131362825). The two are not interchangeable, and a reference to one never finds a view
     * tagged with the other.
     */
    public static final int bcr_post_image = 2131362827;
    public static final int bcr_posts = 2131362828;
    public static final int bcr_source = 2131362829;
    /**
     * Once the "bcr" names end, the order continues with "beauty", since 'e' follows 'c'. The
     * value sequence runs on without a break: bcr_source is 2131362829 and this field is
     * 2131362830.
     */
    public static final int beautyCategoryBackBtn = 2131362830;
    public static final int beautyCategoryBackBtnContainer = 2131362831;
    public static final int beautyCategoryContainer = 2131362832;
    public static final int beautyCategoryImage = 2131362833;
    public static final int beautyCategoryName = 2131362834;
    public static final int beautyCategoryNewIcon = 2131362835;
    public static final int beautyCategoryTopToolBar = 2131362836;
    public static final int beautyCategoryWaitingCursor = 2131362837;
    public static final int beautyFilmBackBtn = 2131362838;
    public static final int beautyFilmBackBtnContainer = 2131362839;
    public static final int beautyFilmGridView = 2131362840;
    public static final int beautyFilmTopBarTitle = 2131362841;
    public static final int beautyFilmTopToolBar = 2131362842;
    public static final int raltaVioMainArea = 2131362843;
    public static final int beautyProfile = 2131362844;
    public static final int galtaRaGridItemDescription = 2131362845;
    public static final int galtaRaGridItemNewIcon = 2131362846;
    public static final int galtaRaGridItemThumbnail = 2131362847;
    public static final int galtaRaGridItemThumbnailError = 2131362848;
    /**
     * This snake_case name follows the whole galtaRa group because '_' (95) sorts after 'T'
     * (84). Searching for related names by eye can miss it for that reason.
     */
    public static final int beauty_index_image = 2131362849;
    public static final int beauty_lover_banner = 2131362850;
    public static final int before = 2131362851;
    public static final int before_after_image = 2131362852;
    public static final int beginOnFirstDraw = 2131362853;
    public static final int beginning = 2131362854;
    public static final int bestChoice = 2131362855;
    public static final int bestFaceItemImage = 2131362856;
    public static final int bestFaceItemName = 2131362857;
    public static final int bestItemContainer = 2131362858;
    public static final int bestItemDivider = 2131362859;
    public static final int bestSelectedView = 2131362860;
    public static final int bevel = 2131362861;
    public static final int bidirectionalZeroText = 2131362862;
    public static final int bigBangViewFlipper = 2131362863;
    public static final int tordeDex = 2131362864;
    public static final int blackGlass;
    public static final int blackGlassButton;
    public static final int blackGlassDescription;
    public static final int blackGlassTitle = 2131362868;
    public static final int blackGlassView = 2131362869;
    public static final int blenderContainer = 2131362870;
    public static final int blenderHardLight = 2131362871;
    public static final int blenderImageView = 2131362872;
    public static final int blenderMultiply = 2131362873;
    public static final int blenderNewICon = 2131362874;
    public static final int blenderNormal = 2131362875;
    public static final int blenderOverlay = 2131362876;
    public static final int blenderRedDot = 2131362877;
    public static final int blenderScreen = 2131362878;
    public static final int blenderSoftLight = 2131362879;
    public static final int blenderSwipeTabBar;
    public static final int blockBtn = 2131362881;
    public static final int blockUserPrompt = 2131362882;
    public static final int block_content_learn_more_text = 2131362883;
    public static final int block_content_title = 2131362884;
    public static final int block_divider_line = 2131362885;
    public static final int block_icon = 2131362886;
    public static final int block_let_us_know_text = 2131362887;
    public static final int block_ok = 2131362888;
    public static final int block_status_text = 2131362889;
    public static final int block_violation_text = 2131362890;
    public static final int blocking = 2131362891;
    public static final int blurryTextView = 2131362892;
    public static final int blushContainer = 2131362893;
    public static final int border = 2131362894;
    public static final int bothCameraOffView = 2131362895;
    /**
     * Short, general names such as this one share the class with longer, more specific ones. Only
     * the full field name tells them apart.
     */
    public static final int bottom = 2131362896;
    public static final int bottomAreaContainer = 2131362897;
    public static final int bottomBarShadow = 2131362898;
    public static final int bottomBarTextSample = 2131362899;
    public static final int bottomContainer = 2131362900;
    public static final int bottomExport = 2131362901;
    public static final int bottomLeftContainer = 2131362902;
    public static final int bottomLine = 2131362903;
    public static final int bottomPanel = 2131362904;
    public static final int bottomPanelRegion = 2131362905;
    public static final int bottomShadow = 2131362906;
    public static final int bottomSpace = 2131362907;
    public static final int bottomToolBar = 2131362908;
    public static final int bottomToolBarAutoBtn = 2131362909;
    public static final int bottomToolBarAutoText = 2131362910;
    public static final int bottomToolBarBeautifyBtn = 2131362911;
    public static final int bottomToolBarBeautifyText = 2131362912;
    public static final int bottomToolBarEditBtn = 2131362913;
    public static final int bottomToolBarEditText = 2131362914;
    public static final int bottomToolBarManualBtn = 2131362915;
    public static final int bottomToolBarManualText = 2131362916;
    public static final int bottomToolBarNewIcon = 2131362917;
    public static final int bottomToolBarSelector = 2131362918;
    /**
     * As with beauty_index_image, the snake_case "bottom_" names come after every camelCase
     * "bottom" name, since '_' sorts after 'T'. bottomToolBarSelector is 2131362918 and this field
     * is 2131362919.
     */
    public static final int bottom_bar = 2131362919;
    public static final int bottom_bar_tab_add = 2131362920;
    public static final int bottom_bar_tab_discover = 2131362921;
    public static final int bottom_bar_tab_me = 2131362922;
    public static final int bottom_bar_tab_notifications = 2131362923;
    public static final int bottom_bar_tab_post_icon = 2131362924;
    public static final int bottom_bar_tab_search = 2131362925;
    public static final int bottom_bar_tab_shop = 2131362926;
    public static final int bottom_bar_tab_write_post = 2131362927;
    public static final int bottom_bar_tab_write_post_icon = 2131362928;
    public static final int bottom_button_guideline = 2131362929;
    public static final int bottom_container = 2131362930;
    public static final int bottom_container_natural = 2131362931;
    public static final int bottom_container_negative = 2131362932;
    public static final int bottom_container_positive = 2131362933;
    public static final int bottom_div = 2131362934;
    public static final int bottom_end_line = 2131362935;
    public static final int bottom_panel_container = 2131362936;
    public static final int bottom_space = 2131362937;
    public static final int bottom_tab_bar = 2131362938;
    /**
     * The four bounce fields hold consecutive values, 2131362939 through 2131362942. A switch over
     * them needs all four labels, because no field stands for a range.
     */
    public static final int bounce = 2131362939;
    public static final int bounceBoth = 2131362940;
    public static final int bounceEnd = 2131362941;
    public static final int bounceStart = 2131362942;
    /**
     * "box" sorts after every "bounce" name because 'x' follows 'u'. Its value continues the run
     * at 2131362943.
     */
    public static final int box_count = 2131362943;
    public static final int brandBackground = 2131362944;
    public static final int brandBorder = 2131362945;
    public static final int brandIcon = 2131362946;
    public static final int brandImageView = 2131362947;
    public static final int brandIndicator = 2131362948;
    public static final int brandMaskView = 2131362949;
    public static final int brandMenu = 2131362950;
    public static final int brandName = 2131362951;
    public static final int brandNameTextView = 2131362952;
    public static final int brandNumberIndicator = 2131362953;
    public static final int brandNumberIndicatorText = 2131362954;
    public static final int brandPaletteName = 2131362955;
    public static final int brandText = 2131362956;
    public static final int brandView = 2131362957;
    public static final int brandViewArea = 2131362958;
    public static final int brandWall = 2131362959;
    /**
     * "brand_" names follow brandWall because '_' (95) sorts after 'W' (87). Any new camelCase
     * "brand" name would be placed above this block by the same rule.
     */
    public static final int brand_ba_name = 2131362960;
    public static final int brand_cover = 2131362961;
    public static final int brand_event_title = 2131362962;
    public static final int brand_event_title_row = 2131362963;
    public static final int brand_header_all = 2131362964;
    public static final int brand_info = 2131362965;
    public static final int brand_logo = 2131362966;
    public static final int brand_logo_replay = 2131362967;
    public static final int brand_name = 2131362968;
    public static final int brand_watermark_container = 2131362969;
    /**
     * brandsRecyclerView comes after every "brand_" name, since lowercase 's' (115) sorts after
     * '_' (95). Its value, 2131362970, is one above brand_watermark_container.
     */
    public static final int brandsRecyclerView = 2131362970;
    public static final int broadcast_title = 2131362971;
    public static final int broadcaster_avatar = 2131362972;
    public static final int broadcaster_info = 2131362973;
    public static final int broadcaster_info_bar = 2131362974;
    public static final int broadcaster_name = 2131362975;
    public static final int broadcaster_title = 2131362976;
    /**
     * The "browser" names are split into a camelCase block and a snake_case block. They follow the
     * same ordering rule as the "bottom" and "brand" names above.
     */
    public static final int browserCloseButton = 2131362977;
    public static final int browserRecyclerView = 2131362978;
    public static final int browser_actions_header_text = 2131362979;
    public static final int browser_actions_menu_item_icon = 2131362980;
    public static final int browser_actions_menu_item_text = 2131362981;
    public static final int browser_actions_menu_items = 2131362982;
    public static final int browser_actions_menu_view = 2131362983;
    public static final int brushBtn;
    public static final int brushFineTuneSizeArea = 2131362985;
    public static final int brushFineTuneTopBarArea = 2131362986;
    public static final int brush_style_icon = 2131362987;
    public static final int brush_style_text = 2131362988;
    public static final int btnBack = 2131362989;
    public static final int btnBackground = 2131362990;
    public static final int btnBottomDone = 2131362991;
    public static final int btnBrandCall = 2131362992;
    public static final int btnBrandCallMain = 2131362993;
    public static final int btnBrandCallSecondary = 2131362994;
    public static final int btnCall = 2131362995;
    public static final int btnCancel = 2131362996;
    public static final int btnChatMenuBack = 2131362997;
    public static final int btnClose = 2131362998;
    public static final int btnConfirm = 2131362999;
    /**
     * Worked check of the one-per-field rule: this field sits 398 places after bc_horo_scorpio,
     * and 2131362602 + 398 = 2131363000.
     */
    public static final int btnCustomerList = 2131363000;
    public static final int btnDismiss = 2131363001;
    public static final int btnDownload = 2131363002;
    public static final int btnInfo = 2131363003;
    public static final int btnMute = 2131363004;
    public static final int btnPlay = 2131363005;
    public static final int btnReceive = 2131363006;
    /**
     * Last field in the class. Running from 2131362602 to 2131363007 gives 406 values, one per
     * field position.
     */
    public static final int btnRemindMe = 2131363007;
}
