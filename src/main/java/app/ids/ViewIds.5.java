package app.ids;

/**
 * Holds integer ids under fixed names. Each field with a literal initializer is a compile-time
 * constant, so javac copies its number into every class that reads it. A changed number reaches
 * another class only once that class is recompiled as well. Until then it keeps using the old
 * value. Being constant expressions, these fields can also serve as switch case labels.
 */
public final class ViewIds {
    /**
     * From one initialized entry to the next the number rises by exactly one, for example
     * 2131363441 here and 2131363442 below. Entries are sorted by name in character-code order,
     * with upper case before underscore and underscore before lower case. A new name therefore
     * belongs at its sorted place, and its number must not repeat one already used. Two fields
     * with the same number would make a lookup by id match either name. A switch using both as
     * case labels would not compile.
     */
    public static final int colorPickerAdjustMarker3 = 2131363441;
    public static final int colorPickerAdjustMarker4 = 2131363442;
    public static final int colorPickerAdjustMarker5 = 2131363443;
    /**
     * The Index entries sort after Marker5, so their numbers 2131363444 and 2131363445 follow
     * Marker5's 2131363443 and do not form a run of their own.
     */
    public static final int colorPickerAdjustMarkerIndex1 = 2131363444;
    public static final int colorPickerAdjustMarkerIndex2 = 2131363445;
    public static final int colorPickerAdjuster = 2131363446;
    public static final int colorPickerBlockViewFlipper = 2131363447;
    public static final int colorPickerDropper = 2131363448;
    public static final int colorPickerLayout = 2131363449;
    public static final int colorPickerShowingView = 2131363450;
    public static final int colorPickerShowingViewLayout = 2131363451;
    public static final int colorPickerTab = 2131363452;
    public static final int colorPickerView = 2131363453;
    public static final int colorPreviewerPaletteName = 2131363454;
    public static final int colorRecyclerView = 2131363455;
    public static final int colorSelectArea = 2131363456;
    public static final int colorSelectBorderGridView = 2131363457;
    public static final int colorSelectGridView = 2131363458;
    public static final int colorSwitchButton = 2131363459;
    /**
     * colorView (2131363460) and color_view (2131363496) are separate ids. Code that asks for one
     * will never get a view registered under the other.
     */
    public static final int colorView = 2131363460;
    public static final int colorWidgets = 2131363461;
    public static final int colorWidgetsCloseBtn = 2131363462;
    public static final int colorWidgetsDivider = 2131363463;
    public static final int color_area = 2131363464;
    public static final int color_blend_coverage_ratio = 2131363465;
    public static final int color_blend_coverage_ratio_color1 = 2131363466;
    public static final int color_blend_coverage_ratio_color2 = 2131363467;
    public static final int color_blend_coverage_ratio_seek_bar = 2131363468;
    public static final int color_blend_seek_bar_guide = 2131363469;
    public static final int color_blend_strength = 2131363470;
    public static final int color_blend_strength_seek_bar = 2131363471;
    public static final int color_blend_strength_text = 2131363472;
    public static final int color_container = 2131363473;
    public static final int color_gap = 2131363474;
    public static final int color_highlight = 2131363475;
    public static final int color_intensity = 2131363476;
    public static final int color_intensity_number = 2131363477;
    public static final int color_items = 2131363478;
    public static final int color_name = 2131363479;
    public static final int color_outline = 2131363480;
    public static final int color_palette = 2131363481;
    public static final int color_picker = 2131363482;
    public static final int color_picker_adjustment_color_tab = 2131363483;
    public static final int color_picker_adjustment_texture_tab = 2131363484;
    public static final int color_picker_advanced_panel = 2131363485;
    public static final int color_picker_basic_panel = 2131363486;
    public static final int color_picker_block = 2131363487;
    public static final int color_picker_camera_back = 2131363488;
    public static final int color_picker_color_blend = 2131363489;
    public static final int color_picker_colors = 2131363490;
    public static final int color_picker_multi_color_blender = 2131363491;
    public static final int color_picker_multi_colors = 2131363492;
    public static final int color_picker_unit = 2131363493;
    public static final int color_series_image = 2131363494;
    public static final int color_text = 2131363495;
    /**
     * Kept apart from colorView because underscore sorts after every upper-case letter. Its number
     * is 36 higher.
     */
    public static final int color_view = 2131363496;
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
    /**
     * Names are used exactly as spelled. Renaming a field breaks every reference to it by name,
     * even when the number stays the same.
     */
    public static final int comentFragmentContainer = 2131363507;
    public static final int commentCnt = 2131363508;
    public static final int commentImage = 2131363509;
    public static final int commentStringText = 2131363510;
    public static final int comment_auther = 2131363511;
    public static final int comment_avatar = 2131363512;
    public static final int comment_ico = 2131363513;
    public static final int comment_latest_cmt = 2131363514;
    public static final int comment_layout = 2131363515;
    public static final int comment_layout_outter = 2131363516;
    public static final int comment_picture = 2131363517;
    public static final int comment_picture_delete = 2131363518;
    public static final int comment_picture_insert = 2131363519;
    public static final int comment_picture_layout = 2131363520;
    public static final int comment_picture_line = 2131363521;
    public static final int comment_reply = 2131363522;
    public static final int comment_text = 2131363523;
    public static final int comment_time = 2131363524;
    public static final int common_toast_dialog = 2131363525;
    /**
     * compareBtn (2131363526) and compareButton (2131363527) differ by one, and neither stands in
     * for the other.
     */
    public static final int compareBtn = 2131363526;
    public static final int compareButton = 2131363527;
    public static final int compareDisclaimerText = 2131363528;
    public static final int compareLineView = 2131363529;
    public static final int compareView = 2131363530;
    public static final int compress = 2131363531;
    public static final int concealerView = 2131363532;
    public static final int confirmBottomPanel = 2131363533;
    /**
     * confirmBtn, confirmButton and confirm_button carry three different numbers. A view tagged
     * with one of them is found only through that same constant.
     */
    public static final int confirmBtn = 2131363534;
    public static final int confirmButton = 2131363535;
    public static final int confirmDesc = 2131363536;
    public static final int confirmDialogContainer;
    public static final int confirm_button = 2131363538;
    public static final int confirmation_code = 2131363539;
    public static final int connection_date = 2131363540;
    public static final int connection_duration = 2131363541;
    public static final int connection_info = 2131363542;
    public static final int connection_item = 2131363543;
    public static final int connection_leftpanel = 2131363544;
    public static final int connection_number = 2131363545;
    public static final int connection_path = 2131363546;
    public static final int connection_response = 2131363547;
    public static final int connection_time_stamp = 2131363548;
    public static final int connection_uri = 2131363549;
    public static final int constraint = 2131363550;
    public static final int consultationBrandID = 2131363551;
    public static final int consultationCameraButton = 2131363552;
    public static final int consultationCameraButtonContainer = 2131363553;
    public static final int consultationDeviceID = 2131363554;
    public static final int consultationEnableBtn = 2131363555;
    public static final int consultationExpiredDate = 2131363556;
    public static final int consultationExpiredDateContainer = 2131363557;
    public static final int consultationInfo = 2131363558;
    public static final int consultationLookPromotionButton = 2131363559;
    public static final int consultationSecretButton = 2131363560;
    public static final int consultationStoreID = 2131363561;
    public static final int consultationWatermarkContainer = 2131363562;
    public static final int consultation_mode_preview_text = 2131363563;
    public static final int consultation_watermark = 2131363564;
    public static final int consultation_watermark_with_brand = 2131363565;
    public static final int contact = 2131363566;
    public static final int container = 2131363567;
    public static final int container_for_transition = 2131363568;
    public static final int content = 2131363569;
    public static final int contentArea = 2131363570;
    /**
     * contentLayout (2131363571) and contentlayout (2131363576) differ only in letter case. Java
     * names are case-sensitive, so these are two unrelated ids.
     */
    public static final int contentLayout = 2131363571;
    public static final int contentLayout2 = 2131363572;
    public static final int contentPanel = 2131363573;
    public static final int content_container = 2131363574;
    public static final int content_list = 2131363575;
    /**
     * Sorts after content_list because underscore comes before lower-case letters in character
     * order.
     */
    public static final int contentlayout = 2131363576;
    public static final int contest_event_status = 2131363577;
    public static final int contiguous = 2131363578;
    public static final int continueEditing = 2131363579;
    public static final int continuousVelocity = 2131363580;
    public static final int controls = 2131363581;
    public static final int controls_root = 2131363582;
    public static final int conversationTitle = 2131363583;
    public static final int coordinator = 2131363584;
    public static final int core_player_live_tag = 2131363585;
    public static final int core_player_replay_tag = 2131363586;
    public static final int cos = 2131363587;
    public static final int costumeTabRedIcon = 2131363588;
    public static final int countdownImageView = 2131363589;
    public static final int countdownSoundBtn = 2131363590;
    public static final int countdownTextView = 2131363591;
    public static final int counterclockwise = 2131363592;
    public static final int countryBtn = 2131363593;
    public static final int countryPickerBackBtn = 2131363594;
    public static final int country_name = 2131363595;
    public static final int country_picker_listview = 2131363596;
    public static final int country_picker_scroll_content = 2131363597;
    public static final int country_picker_search_bar = 2131363598;
    public static final int country_picker_search_bar_divider = 2131363599;
    public static final int coupon_background = 2131363600;
    public static final int coupon_code = 2131363601;
    public static final int coupon_code_copy_code = 2131363602;
    public static final int coupon_discount = 2131363603;
    public static final int coupon_exchange_amount = 2131363604;
    public static final int coupon_exchange_amount_icon = 2131363605;
    public static final int coupon_exchange_amount_off = 2131363606;
    public static final int coupon_exchange_bottom_text = 2131363607;
    public static final int coupon_exchange_exchange = 2131363608;
    public static final int coupon_exchange_header_banner = 2131363609;
    public static final int coupon_exchange_icon = 2131363610;
    public static final int coupon_valid_date = 2131363611;
    public static final int cover = 2131363612;
    public static final int coverImage = 2131363613;
    public static final int coverageText = 2131363614;
    public static final int coverage_and_blend_seekbars = 2131363615;
    public static final int coverage_color1 = 2131363616;
    public static final int coverage_color2 = 2131363617;
    /**
     * The cp, cpta and cpu prefixes sort by their third letter ('A', 'B', 'S' before 'T' before
     * 'a' before 'u'). All cp entries therefore come before every cpta entry, and
     * cpuBenchmarkTextView comes last.
     */
    public static final int cpAdjusterViewFlipper = 2131363618;
    public static final int cpAdvancedBlackSeekBar = 2131363619;
    public static final int cpAdvancedBlackValueText = 2131363620;
    public static final int cpAdvancedBrowHeadLocation = 2131363621;
    public static final int cpAdvancedBrowHeadLocationSeekBar = 2131363622;
    public static final int cpAdvancedBrowHeadLocationValueText = 2131363623;
    public static final int cpAdvancedBrowTailLocation = 2131363624;
    public static final int cpAdvancedBrowTailLocationSeekBar = 2131363625;
    public static final int cpAdvancedBrowTailLocationValueText = 2131363626;
    public static final int cpAdvancedCyanSeekBar = 2131363627;
    public static final int cpAdvancedCyanValueText = 2131363628;
    public static final int cpAdvancedHueSeekBar = 2131363629;
    public static final int cpAdvancedHueValueText = 2131363630;
    public static final int cpAdvancedMagentaSeekBar = 2131363631;
    public static final int cpAdvancedMagentaValueText = 2131363632;
    public static final int cpAdvancedSaturationSeekBar = 2131363633;
    public static final int cpAdvancedSaturationValueText = 2131363634;
    public static final int cpAdvancedSeekbars = 2131363635;
    public static final int cpAdvancedTextBrowHeadLocation = 2131363636;
    public static final int cpAdvancedTextBrowTailLocation = 2131363637;
    public static final int cpAdvancedTextSaturation = 2131363638;
    public static final int cpAdvancedTextValue = 2131363639;
    public static final int cpAdvancedValueSeekBar = 2131363640;
    public static final int cpAdvancedValueValueText = 2131363641;
    public static final int cpAdvancedYellowSeekBar = 2131363642;
    public static final int cpAdvancedYellowValueText = 2131363643;
    public static final int cpBasicBrowArch = 2131363644;
    public static final int cpBasicBrowArchValue = 2131363645;
    public static final int cpBasicBrowDefinition = 2131363646;
    public static final int cpBasicBrowDefinitionValue = 2131363647;
    public static final int cpBasicBrowShapeContainer = 2131363648;
    public static final int cpBasicBrowShapeValue = 2131363649;
    public static final int cpBasicBrowThickness = 2131363650;
    public static final int cpBasicBrowThicknessValue = 2131363651;
    public static final int cpBasicCategoryTab = 2131363652;
    public static final int cpBasicCategoryTabFlipper = 2131363653;
    public static final int cpBasicColorBlueContainer = 2131363654;
    public static final int cpBasicColorGreenContainer = 2131363655;
    public static final int cpBasicColorHexContainer = 2131363656;
    public static final int cpBasicColorHexText = 2131363657;
    public static final int cpBasicColorHexValue = 2131363658;
    public static final int cpBasicColorPickerView = 2131363659;
    public static final int cpBasicColorPickerViewFlipper = 2131363660;
    public static final int cpBasicColorRedContainer = 2131363661;
    public static final int cpBasicColorTabFirstColumnGuideline = 2131363662;
    public static final int cpBasicColorTabSecondColumnGuideline = 2131363663;
    public static final int cpBasicColorTabTopGuideline = 2131363664;
    public static final int cpBasicGlossContainer = 2131363665;
    public static final int cpBasicGlossGuideline = 2131363666;
    public static final int cpBasicIntensityContainer = 2131363667;
    public static final int cpBasicIntensityGuideline = 2131363668;
    public static final int cpBasicNumberPickerBlueValue = 2131363669;
    public static final int cpBasicNumberPickerGlossValue = 2131363670;
    public static final int cpBasicNumberPickerGreenValue = 2131363671;
    public static final int cpBasicNumberPickerIntensityValue = 2131363672;
    public static final int cpBasicNumberPickerRedValue = 2131363673;
    public static final int cpBasicNumberPickerShimmerValue = 2131363674;
    public static final int cpBasicPatternGuideline = 2131363675;
    public static final int cpBasicPatternSpinner = 2131363676;
    public static final int cpBasicPatternSpinnerIcon = 2131363677;
    public static final int cpBasicShimmerContainer = 2131363678;
    public static final int cpBasicTextBlue = 2131363679;
    public static final int cpBasicTextBrowArch = 2131363680;
    public static final int cpBasicTextBrowDefinition = 2131363681;
    public static final int cpBasicTextBrowShape = 2131363682;
    public static final int cpBasicTextBrowThickness = 2131363683;
    public static final int cpBasicTextGloss = 2131363684;
    public static final int cpBasicTextGreen = 2131363685;
    public static final int cpBasicTextIntensity = 2131363686;
    public static final int cpBasicTextPattern = 2131363687;
    public static final int cpBasicTextRed = 2131363688;
    public static final int cpBasicTextShimmer = 2131363689;
    public static final int cpBasicTextureTabFirstColumnGuideline = 2131363690;
    public static final int cpBasicTextureTabSecondColumnGuideline = 2131363691;
    public static final int cpBasicTextureTabTopGuideline = 2131363692;
    public static final int cpSwitchButton = 2131363693;
    public static final int cpTest3dBrow = 2131363694;
    public static final int cpTestBasicButtons = 2131363695;
    public static final int cpTestButtons = 2131363696;
    public static final int cpTestShimmers = 2131363697;
    public static final int cpTestSwitch = 2131363698;
    public static final int cptaColorPickerView = 2131363699;
    public static final int cptaGlossIntensityContainer = 2131363700;
    public static final int cptaGlossIntensityText = 2131363701;
    public static final int cptaGlossIntensityValue = 2131363702;
    public static final int cptaShimmerBContainer = 2131363703;
    public static final int cptaShimmerBValue = 2131363704;
    public static final int cptaShimmerColorHexContainer = 2131363705;
    public static final int cptaShimmerColorHexText = 2131363706;
    public static final int cptaShimmerColorHexValue = 2131363707;
    public static final int cptaShimmerDensityContainer = 2131363708;
    public static final int cptaShimmerDensityText = 2131363709;
    public static final int cptaShimmerDensityValue = 2131363710;
    public static final int cptaShimmerGContainer = 2131363711;
    public static final int cptaShimmerGValue = 2131363712;
    public static final int cptaShimmerGranularityContainer = 2131363713;
    public static final int cptaShimmerGranularityText = 2131363714;
    public static final int cptaShimmerGranularityValue = 2131363715;
    public static final int cptaShimmerIntensityContainer = 2131363716;
    public static final int cptaShimmerIntensityText = 2131363717;
    public static final int cptaShimmerIntensityValue = 2131363718;
    public static final int cptaShimmerRContainer = 2131363719;
    public static final int cptaShimmerRValue = 2131363720;
    public static final int cpuBenchmarkTextView = 2131363721;
    public static final int create_circle_btn = 2131363722;
    public static final int create_post_btn = 2131363723;
    public static final int creatorAvatar = 2131363724;
    public static final int creatorName = 2131363725;
    public static final int creatorProfileView = 2131363726;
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
    public static final int cropTypeCollection = 2131363738;
    public static final int cross_app_bar = 2131363739;
    public static final int cross_app_bar_close = 2131363740;
    public static final int cross_app_bar_go = 2131363741;
    public static final int currentState = 2131363742;
    public static final int currentVersionBtn = 2131363743;
    public static final int current_country_name = 2131363744;
    public static final int current_country_name_container = 2131363745;
    public static final int custom = 2131363746;
    public static final int customCursorView = 2131363747;
    public static final int customPanel = 2131363748;
    public static final int customToast = 2131363749;
    public static final int customToolView = 2131363750;
    public static final int custom_fragment_panel = 2131363751;
    public static final int custom_toast_container = 2131363752;
    public static final int customerReview = 2131363753;
    public static final int customerReviewTitle = 2131363754;
    public static final int customer_avatar = 2131363755;
    public static final int customer_divider = 2131363756;
    public static final int customer_name_text = 2131363757;
    public static final int cut = 2131363758;
    /**
     * Sorted by character, the suffixes run 1D, 1M, 1W, 3M, 6M. The shorter name always comes
     * before its _acne partner, which is one higher, for example 2131363759 and 2131363760.
     */
    public static final int daily_1D = 2131363759;
    public static final int daily_1D_acne = 2131363760;
    public static final int daily_1M = 2131363761;
    public static final int daily_1M_acne = 2131363762;
    public static final int daily_1W = 2131363763;
    public static final int daily_1W_acne = 2131363764;
    public static final int daily_3M = 2131363765;
    public static final int daily_3M_acne = 2131363766;
    public static final int daily_6M = 2131363767;
    /**
     * Every daily_horo_ entry follows the daily_1D to daily_6M run, because '_' (and the 'h' after
     * it) sorts after every digit.
     */
    public static final int daily_horo_constellation_name = 2131363768;
    public static final int daily_horo_date = 2131363769;
    public static final int daily_horo_description = 2131363770;
    public static final int daily_horo_fragment = 2131363771;
    public static final int daily_horo_greeting = 2131363772;
    public static final int daily_horo_greeting_icon = 2131363773;
    public static final int daily_horo_greeting_text = 2131363774;
    public static final int daily_horo_imgs = 2131363775;
    public static final int daily_horo_lock_area = 2131363776;
    public static final int daily_horo_overall = 2131363777;
    public static final int daily_horo_see_more_btn = 2131363778;
    public static final int daily_horo_title = 2131363779;
    public static final int daily_horo_title_image = 2131363780;
    public static final int daily_horo_unlock_desc = 2131363781;
    public static final int daily_horo_unlock_post_area = 2131363782;
    public static final int daily_horo_unlock_post_image = 2131363783;
    public static final int daily_horo_unlock_post_try_it = 2131363784;
    public static final int daily_horo_viewpager = 2131363785;
    public static final int dark = 2131363786;
    public static final int dataBinding = 2131363787;
    public static final int date = 2131363788;
    public static final int dateView = 2131363789;
    public static final int date_picker_actions = 2131363790;
    public static final int debugInfoContainer = 2131363791;
    /**
     * debugMessage (2131363792) and debug_message (2131363793) are distinct ids next to each
     * other. Swapping one for the other compiles but matches a different view.
     */
    public static final int debugMessage = 2131363792;
    public static final int debug_message = 2131363793;
    public static final int debug_text_view = 2131363794;
    public static final int debug_tools = 2131363795;
    public static final int decelerate = 2131363796;
    public static final int decelerateAndComplete = 2131363797;
    /**
     * decline, declineAll, declineAndBlock, declineButton and decline_button are five separate
     * numbers, 2131363798 to 2131363802 in that order.
     */
    public static final int decline = 2131363798;
    public static final int declineAll = 2131363799;
    public static final int declineAndBlock = 2131363800;
    public static final int declineButton = 2131363801;
    public static final int decline_button = 2131363802;
    public static final int decor_content_parent = 2131363803;
    public static final int dectecAcneBtn = 2131363804;
    public static final int defaultLookPromotionButton = 2131363805;
    public static final int defaultSeekBar = 2131363806;
    public static final int default_activity_button = 2131363807;
    public static final int default_ba_name = 2131363808;
    public static final int default_watermark_container = 2131363809;
    /**
     * The delete entries with upper-case letters after "delete" come before delete_ico and
     * delete_image_btn. In character order 'A', 'B', 'F' and 'W' all sort before '_'.
     */
    public static final int deleteAccount = 2131363810;
    public static final int deleteActionBar = 2131363811;
    public static final int deleteActionBarDeleteButton = 2131363812;
    public static final int deleteBtn = 2131363813;
    public static final int deleteFavoriteAnimationView = 2131363814;
    public static final int deleteFavoriteContainer = 2131363815;
    public static final int deleteFavoriteTextView = 2131363816;
    public static final int deleteFileBtn = 2131363817;
    public static final int deleteWriteBtnContainer = 2131363818;
    public static final int delete_ico = 2131363819;
    public static final int delete_image_btn = 2131363820;
    public static final int deletionButton = 2131363821;
    public static final int deltaRelative = 2131363822;
    public static final int demoBottomBarThumbnail = 2131363823;
    public static final int demoIndicatorView = 2131363824;
    public static final int demo_server_btn = 2131363825;
    public static final int demo_server_notice = 2131363826;
    public static final int demote_common_words = 2131363827;
    public static final int demote_rfc822_hostnames = 2131363828;
    public static final int dependency_ordering = 2131363829;
    public static final int description;
    /**
     * description1 to description4 run from 2131363831 to 2131363834, in step with their trailing
     * digit.
     */
    public static final int description1 = 2131363831;
    public static final int description2 = 2131363832;
    public static final int description3 = 2131363833;
    public static final int description4 = 2131363834;
    public static final int descriptionText = 2131363835;
    public static final int design_bottom_sheet = 2131363836;
    public static final int design_menu_item_action_area = 2131363837;
    public static final int design_menu_item_action_area_stub = 2131363838;
    public static final int design_menu_item_text = 2131363839;
    public static final int design_navigation_view = 2131363840;
    /**
     * detailAdjustCenterButton, detailAdjustLeftButton and detailAdjustRightButton sort as Center,
     * Left, Right, which sets their numbers 2131363841 to 2131363843.
     */
    public static final int detailAdjustCenterButton = 2131363841;
    public static final int detailAdjustLeftButton = 2131363842;
    public static final int detailAdjustRightButton = 2131363843;
    public static final int detailBtn = 2131363844;
    public static final int detailButtonBackground = 2131363845;
    public static final int detailImageView = 2131363846;
    public static final int detailSelectedButton = 2131363847;
    public static final int detail_container = 2131363848;
    public static final int detail_image = 2131363849;
    public static final int detail_pattern_image = 2131363850;
}
