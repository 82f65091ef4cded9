/*
 * Gathers 664 named int constants in one final class, so other code can refer to each value by
 * name instead of by a bare literal. There are no methods and no instance state: callers read the
 * static fields directly, and no order of calls applies. Each field is static final with a
 * constant initializer, which makes it a compile-time constant. javac copies its value into every
 * class that reads it, and it can serve as a switch case label. Values rise strictly from one
 * declaration to the next, so no two constants share a value.
 */
package app.daltarex;

/**
 * Declared final, so the class cannot be subclassed. With no constructor written it still gets the
 * implicit public no-argument constructor, but an instance adds nothing because every member is
 * static. Each literal begins with 0x7f0a, and the largest, 0x7f0a167c, is below Integer.MAX_VALUE
 * (0x7fffffff), so each value is a positive int and comparisons or sorting need no unsigned
 * handling. Because values are inlined into readers at compile time, a class compiled against an
 * older value keeps that old number until it is recompiled.
 */
public final class ViewIds {
    /**
     * ADD and the later add are different identifiers, because Java names are case-sensitive, and
     * they hold different values: ADD is 0x7f0a0000 while add is 0x7f0a0199. The same split holds
     * for MULTIPLY and multiply, SCREEN and screen, and SRC_ATOP, SRC_IN and SRC_OVER against
     * their lower-case forms. A one-letter case slip in calling code still compiles and quietly
     * yields the other number.
     */
    public static final int ADD = 0x7f0a0000;
    public static final int CLEAR = 0x7f0a0032;
    public static final int CropOverlayView = 0x7f0a0056;
    public static final int DARKEN = 0x7f0a0058;
    /**
     * The five DST names run on consecutive values from 0x7f0a0059 (DST) to 0x7f0a005d (DST_OVER),
     * straight after DARKEN at 0x7f0a0058. A range test such as DST <= v && v <= DST_OVER matches
     * exactly these five today. That holds only while no constant is given a value between them,
     * since nothing in the class reserves the span.
     */
    public static final int DST = 0x7f0a0059;
    public static final int DST_ATOP = 0x7f0a005a;
    public static final int DST_IN = 0x7f0a005b;
    public static final int DST_OUT = 0x7f0a005c;
    public static final int DST_OVER = 0x7f0a005d;
    /**
     * GlideTagId at 0x7f0a008a is a separate value from glide_custom_view_target_tag at 0x7f0a0adb
     * further down. Similar-looking names in this table do not imply related numbers.
     */
    public static final int GlideTagId = 0x7f0a008a;
    public static final int ImageView_image = 0x7f0a0093;
    public static final int LIGHTEN = 0x7f0a009a;
    public static final int MULTIPLY = 0x7f0a00a9;
    /**
     * MessageDialogButton1, 2 and 3 take 0x7f0a00ab, 0x7f0a00ac and 0x7f0a00ad, so with the
     * current values Button2 equals Button1 + 1. The digit suffix lives only in the name, and
     * nothing in the class ties that arithmetic to it.
     */
    public static final int MessageDialogButton1 = 0x7f0a00ab;
    public static final int MessageDialogButton2 = 0x7f0a00ac;
    public static final int MessageDialogButton3 = 0x7f0a00ad;
    public static final int MessageDialogEditText = 0x7f0a00ae;
    public static final int MessageDialogMessageBody = 0x7f0a00af;
    public static final int MessageDialogMessageText = 0x7f0a00b0;
    /**
     * MessageDialogText1 is 0x7f0a00b2, two past MessageDialogMessageText at 0x7f0a00b0, and no
     * constant here takes 0x7f0a00b1. A span from MessageDialogButton1 to MessageDialogText3
     * (0x7f0a00ab to 0x7f0a00b4) therefore also covers EditText, MessageBody and MessageText, plus
     * that unnamed value.
     */
    public static final int MessageDialogText1 = 0x7f0a00b2;
    public static final int MessageDialogText2 = 0x7f0a00b3;
    public static final int MessageDialogText3 = 0x7f0a00b4;
    /**
     * MessageDialogTitleText sits at 0x7f0a00b6, again one past a value no constant names
     * (0x7f0a00b5). The MessageDialog constants therefore form short runs with holes rather than
     * one unbroken block.
     */
    public static final int MessageDialogTitleText = 0x7f0a00b6;
    public static final int NO_DEBUG = 0x7f0a00d5;
    public static final int OVERLAY = 0x7f0a00e8;
    public static final int SCREEN = 0x7f0a0105;
    /**
     * SHOW_ALL, SHOW_PATH and SHOW_PROGRESS take 0x7f0a0107 to 0x7f0a0109, and SRC through
     * SRC_OVER follow at 0x7f0a010a to 0x7f0a010e. The upper-case names from SHOW_ALL to SRC_OVER
     * thus form one run of eight consecutive values, although the names belong to two groups.
     */
    public static final int SHOW_ALL = 0x7f0a0107;
    public static final int SHOW_PATH = 0x7f0a0108;
    public static final int SHOW_PROGRESS = 0x7f0a0109;
    /**
     * The upper-case SRC group sits near the start of the table, while src_atop, src_in and
     * src_over appear much later at 0x7f0a13a8 to 0x7f0a13aa. For example, SRC_IN is 0x7f0a010c
     * and src_in is 0x7f0a13a9, so the two spellings are never interchangeable.
     */
    public static final int SRC = 0x7f0a010a;
    public static final int SRC_ATOP = 0x7f0a010b;
    public static final int SRC_IN = 0x7f0a010c;
    public static final int SRC_OUT = 0x7f0a010d;
    public static final int SRC_OVER = 0x7f0a010e;
    /**
     * XOR at 0x7f0a0132 is the last upper-case-initial name. The next declaration, accelerate at
     * 0x7f0a013c, starts the lower-case names because ASCII places every capital letter before
     * every small letter, and the rising values follow that same order.
     */
    public static final int XOR = 0x7f0a0132;
    public static final int accelerate = 0x7f0a013c;
    public static final int accessibility_action_clickable_span = 0x7f0a013f;
    /**
     * The accessibility_custom_action names are ordered as strings, not as numbers, so _1 is
     * followed by _10 through _19 and only then by _2. Values follow declaration order: _0 is
     * 0x7f0a0140, _1 is 0x7f0a0141 and _10 is 0x7f0a0142. Computing the constant for index n as _0
     * + n gives the wrong one for n = 2, because 0x7f0a0142 is _10.
     */
    public static final int accessibility_custom_action_0 = 0x7f0a0140;
    public static final int accessibility_custom_action_1 = 0x7f0a0141;
    public static final int accessibility_custom_action_10 = 0x7f0a0142;
    public static final int accessibility_custom_action_11 = 0x7f0a0143;
    public static final int accessibility_custom_action_12 = 0x7f0a0144;
    public static final int accessibility_custom_action_13 = 0x7f0a0145;
    public static final int accessibility_custom_action_14 = 0x7f0a0146;
    public static final int accessibility_custom_action_15 = 0x7f0a0147;
    public static final int accessibility_custom_action_16 = 0x7f0a0148;
    public static final int accessibility_custom_action_17 = 0x7f0a0149;
    public static final int accessibility_custom_action_18 = 0x7f0a014a;
    public static final int accessibility_custom_action_19 = 0x7f0a014b;
    /**
     * _2 is 0x7f0a014c, twelve past _0 (0x14c - 0x140 = 12). That distance equals the number of
     * names that sort before "_2": _0, _1 and _10 to _19.
     */
    public static final int accessibility_custom_action_2 = 0x7f0a014c;
    public static final int accessibility_custom_action_20 = 0x7f0a014d;
    public static final int accessibility_custom_action_21 = 0x7f0a014e;
    public static final int accessibility_custom_action_22 = 0x7f0a014f;
    public static final int accessibility_custom_action_23 = 0x7f0a0150;
    public static final int accessibility_custom_action_24 = 0x7f0a0151;
    public static final int accessibility_custom_action_25 = 0x7f0a0152;
    public static final int accessibility_custom_action_26 = 0x7f0a0153;
    public static final int accessibility_custom_action_27 = 0x7f0a0154;
    public static final int accessibility_custom_action_28 = 0x7f0a0155;
    public static final int accessibility_custom_action_29 = 0x7f0a0156;
    public static final int accessibility_custom_action_3 = 0x7f0a0157;
    public static final int accessibility_custom_action_30 = 0x7f0a0158;
    public static final int accessibility_custom_action_31 = 0x7f0a0159;
    public static final int accessibility_custom_action_4 = 0x7f0a015a;
    public static final int accessibility_custom_action_5 = 0x7f0a015b;
    public static final int accessibility_custom_action_6 = 0x7f0a015c;
    public static final int accessibility_custom_action_7 = 0x7f0a015d;
    public static final int accessibility_custom_action_8 = 0x7f0a015e;
    /**
     * _9 at 0x7f0a015f is the highest of the accessibility_custom_action values. Together they
     * fill 0x7f0a0140 to 0x7f0a015f with no gap: 0x15f - 0x140 + 1 = 32, matching the 32 names _0
     * to _31.
     */
    public static final int accessibility_custom_action_9 = 0x7f0a015f;
    /**
     * action0 sorts before actionDown because the digit '0' precedes 'D' in ASCII. actionUp at
     * 0x7f0a0170 is three past actionDownUp at 0x7f0a016d, leaving 0x7f0a016e and 0x7f0a016f
     * unnamed here.
     */
    public static final int action0 = 0x7f0a016b;
    public static final int actionDown = 0x7f0a016c;
    public static final int actionDownUp = 0x7f0a016d;
    public static final int actionUp = 0x7f0a0170;
    /**
     * action_bar follows actionUp because '_' (95) sorts after every capital but before every
     * small letter. For the same reason, every action_ name precedes actions at 0x7f0a0185.
     */
    public static final int action_bar = 0x7f0a0171;
    public static final int action_bar_activity_content = 0x7f0a0172;
    public static final int action_bar_container = 0x7f0a0173;
    public static final int action_bar_root = 0x7f0a0174;
    public static final int action_bar_spinner = 0x7f0a0175;
    public static final int action_bar_subtitle = 0x7f0a0176;
    public static final int action_bar_title = 0x7f0a0177;
    public static final int action_container = 0x7f0a0178;
    public static final int action_context_bar = 0x7f0a0179;
    public static final int action_divider = 0x7f0a017a;
    public static final int action_image = 0x7f0a017b;
    public static final int action_menu_divider = 0x7f0a017c;
    public static final int action_menu_presenter = 0x7f0a017d;
    public static final int action_mode_bar = 0x7f0a017e;
    public static final int action_mode_bar_stub = 0x7f0a017f;
    public static final int action_mode_close_button = 0x7f0a0180;
    public static final int action_text = 0x7f0a0182;
    public static final int action_try_img = 0x7f0a0183;
    public static final int action_try_text = 0x7f0a0184;
    public static final int actions = 0x7f0a0185;
    public static final int activity_chooser_view_content = 0x7f0a0186;
    public static final int add = 0x7f0a0199;
    public static final int add_to_cart_btn = 0x7f0a01ab;
    public static final int adjacent = 0x7f0a01af;
    public static final int agree_btn = 0x7f0a01bf;
    /**
     * The alertDialog_ names run 0x7f0a01d3 to 0x7f0a01d8, skip 0x7f0a01d9, then resume with
     * alertDialog_spinner at 0x7f0a01da. alertTitle at 0x7f0a01dd follows because 'T' sorts before
     * '_'.
     */
    public static final int alertDialog_buttonNegative = 0x7f0a01d3;
    public static final int alertDialog_buttonNeutral = 0x7f0a01d4;
    public static final int alertDialog_buttonPositive = 0x7f0a01d5;
    public static final int alertDialog_buttonsContainer = 0x7f0a01d6;
    public static final int alertDialog_checkbox = 0x7f0a01d7;
    public static final int alertDialog_checkbox_message = 0x7f0a01d8;
    public static final int alertDialog_spinner = 0x7f0a01da;
    public static final int alertDialog_text = 0x7f0a01db;
    public static final int alertDialog_title = 0x7f0a01dc;
    public static final int alertTitle = 0x7f0a01dd;
    public static final int alert_dialog_input_edit_text = 0x7f0a01de;
    public static final int aligned = 0x7f0a01e0;
    public static final int allStates = 0x7f0a01e2;
    public static final int alwaysScroll = 0x7f0a01e4;
    public static final int animateToEnd = 0x7f0a01ed;
    public static final int animateToStart = 0x7f0a01ee;
    public static final int antiClockwise = 0x7f0a01fe;
    public static final int anticipate = 0x7f0a01ff;
    public static final int asConfigured = 0x7f0a020b;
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
    public static final int auto = 0x7f0a021a;
    public static final int autoComplete = 0x7f0a021b;
    public static final int autoCompleteToEnd = 0x7f0a021c;
    public static final int autoCompleteToStart = 0x7f0a021d;
    public static final int auto_fit = 0x7f0a0223;
    public static final int automatic = 0x7f0a0229;
    public static final int avatar = 0x7f0a022a;
    public static final int backgroundView = 0x7f0a025a;
    public static final int background_blur = 0x7f0a025b;
    public static final int banner_cover = 0x7f0a027b;
    public static final int baseline = 0x7f0a028b;
    /**
     * Gaps between neighbours vary widely. baseline is 0x7f0a028b and bc_goto_right_text_hint is
     * 0x7f0a0311, 134 apart (0x311 - 0x28b = 0x86). The numeric distance between two constants
     * therefore says nothing about how many are declared between them.
     */
    public static final int bc_goto_right_text_hint = 0x7f0a0311;
    public static final int bc_pull_to_refresh_layout = 0x7f0a03a4;
    public static final int bestChoice = 0x7f0a0427;
    public static final int bevel = 0x7f0a042d;
    public static final int blocking = 0x7f0a044b;
    public static final int bottom = 0x7f0a0450;
    public static final int bounce = 0x7f0a047b;
    public static final int brand_cover = 0x7f0a0491;
    public static final int brand_info = 0x7f0a0495;
    public static final int brand_logo = 0x7f0a0496;
    public static final int brand_logo_replay = 0x7f0a0497;
    public static final int broadcast_title = 0x7f0a049b;
    public static final int broadcaster_avatar = 0x7f0a049c;
    public static final int broadcaster_info = 0x7f0a049d;
    public static final int broadcaster_info_bar = 0x7f0a049e;
    public static final int broadcaster_name = 0x7f0a049f;
    public static final int broadcaster_title = 0x7f0a04a0;
    public static final int btn_take_quiz = 0x7f0a04cf;
    public static final int btn_take_survey = 0x7f0a04d0;
    /**
     * bullet_message_1 to 3 take the consecutive values 0x7f0a04d7 to 0x7f0a04d9, and burst_send
     * and burst_send_container continue at 0x7f0a04da and 0x7f0a04db.
     */
    public static final int bullet_message_1 = 0x7f0a04d7;
    public static final int bullet_message_2 = 0x7f0a04d8;
    public static final int bullet_message_3 = 0x7f0a04d9;
    public static final int burst_send = 0x7f0a04da;
    public static final int burst_send_container = 0x7f0a04db;
    public static final int buttonPanel = 0x7f0a04e8;
    public static final int buy_coin_button = 0x7f0a04ec;
    public static final int cabinet_image_container = 0x7f0a04ee;
    public static final int cabinet_product = 0x7f0a04ef;
    public static final int cabinet_product_brand = 0x7f0a04f0;
    public static final int cabinet_product_container = 0x7f0a04f1;
    public static final int cabinet_product_description = 0x7f0a04f2;
    public static final int cabinet_product_no_crop = 0x7f0a04f3;
    public static final int cabinet_product_title = 0x7f0a04f4;
    public static final int cabinet_shop_list_entry_container = 0x7f0a04f5;
    public static final int cabinet_shop_list_item_count = 0x7f0a04f6;
    public static final int callMeasure = 0x7f0a04fb;
    public static final int cameraGestureHintTextView = 0x7f0a0519;
    public static final int cancel_action = 0x7f0a0552;
    public static final int cancel_btn = 0x7f0a0554;
    public static final int caption_close = 0x7f0a0556;
    public static final int caption_fragment = 0x7f0a0557;
    public static final int caption_list = 0x7f0a0558;
    public static final int caption_title = 0x7f0a0559;
    public static final int carryVelocity = 0x7f0a0562;
    public static final int center = 0x7f0a0579;
    /**
     * chain is 0x7f0a0581 and chain2 is 0x7f0a0582. There is no chain1 between them, and the
     * suffix 2 does not mean the value is chain + 2.
     */
    public static final int chain = 0x7f0a0581;
    public static final int chain2 = 0x7f0a0582;
    public static final int chat_container = 0x7f0a05a1;
    public static final int chat_message_bar = 0x7f0a05a5;
    public static final int chat_recycler_container = 0x7f0a05a6;
    public static final int chat_window = 0x7f0a05a7;
    public static final int chat_window_recycler = 0x7f0a05a8;
    public static final int checkbox = 0x7f0a05ae;
    public static final int checked = 0x7f0a05b0;
    public static final int chronometer = 0x7f0a05c5;
    public static final int clamp = 0x7f0a05f6;
    public static final int clockwise = 0x7f0a05fe;
    public static final int closest = 0x7f0a0609;
    public static final int coin_back = 0x7f0a0622;
    public static final int coin_count = 0x7f0a0623;
    public static final int coin_currency = 0x7f0a0624;
    public static final int coin_currency_container = 0x7f0a0625;
    public static final int coin_fragment = 0x7f0a0626;
    public static final int constraint = 0x7f0a06de;
    public static final int content = 0x7f0a06f1;
    public static final int contentPanel = 0x7f0a06f5;
    public static final int continuousVelocity = 0x7f0a06fc;
    public static final int controls = 0x7f0a06fd;
    public static final int controls_root = 0x7f0a06fe;
    public static final int core_player_live_tag = 0x7f0a0701;
    public static final int core_player_replay_tag = 0x7f0a0702;
    public static final int cos = 0x7f0a0703;
    public static final int currentState = 0x7f0a079e;
    public static final int custom = 0x7f0a07a2;
    public static final int customPanel = 0x7f0a07a4;
    public static final int custom_toast_container = 0x7f0a07a8;
    public static final int debug_text_view = 0x7f0a07d2;
    public static final int decelerate = 0x7f0a07d4;
    public static final int decelerateAndComplete = 0x7f0a07d5;
    public static final int decor_content_parent = 0x7f0a07db;
    public static final int default_activity_button = 0x7f0a07df;
    public static final int deltaRelative = 0x7f0a07ee;
    /**
     * description1 and description2 are the adjacent values 0x7f0a07f7 and 0x7f0a07f8.
     */
    public static final int description1 = 0x7f0a07f7;
    public static final int description2 = 0x7f0a07f8;
    public static final int detail_container = 0x7f0a0808;
    public static final int dialog_button = 0x7f0a0855;
    public static final int disabled = 0x7f0a0866;
    public static final int dragAnticlockwise = 0x7f0a0895;
    public static final int dragClockwise = 0x7f0a0896;
    public static final int dragDown = 0x7f0a0897;
    public static final int dragEnd = 0x7f0a0898;
    public static final int dragLeft = 0x7f0a0899;
    public static final int dragRight = 0x7f0a089a;
    public static final int dragStart = 0x7f0a089b;
    public static final int dragUp = 0x7f0a089c;
    public static final int easeIn = 0x7f0a08b2;
    public static final int easeInOut = 0x7f0a08b3;
    public static final int easeOut = 0x7f0a08b4;
    public static final int east = 0x7f0a08b5;
    public static final int edit_query = 0x7f0a08da;
    public static final int end = 0x7f0a0953;
    public static final int end_padder = 0x7f0a0956;
    public static final int error_icon = 0x7f0a095e;
    public static final int error_message_panel = 0x7f0a095f;
    public static final int error_message_text = 0x7f0a0960;
    /**
     * exo_controller at 0x7f0a0975 stands apart from the pf_exo_ names, which sit far later at
     * 0x7f0a0f47 and up.
     */
    public static final int exo_controller = 0x7f0a0975;
    public static final int expand_activities_button = 0x7f0a099f;
    public static final int expanded_menu = 0x7f0a09a0;
    public static final int fast_scroller_bar = 0x7f0a09e4;
    public static final int fast_scroller_bubble = 0x7f0a09e5;
    public static final int fast_scroller_handle = 0x7f0a09e6;
    /**
     * ffwd is 0x7f0a09fb while pf_exo_ffwd is 0x7f0a0f4d. The same split holds for next, pause,
     * prev and rew against their pf_exo_ forms, so the prefix changes the value.
     */
    public static final int ffwd = 0x7f0a09fb;
    /**
     * fill and fill_height_auto_width take 0x7f0a09fc and 0x7f0a09fd, then fill_width_align_top
     * jumps to 0x7f0a0a00, leaving two values unnamed inside this small group.
     */
    public static final int fill = 0x7f0a09fc;
    public static final int fill_height_auto_width = 0x7f0a09fd;
    public static final int fill_width_align_top = 0x7f0a0a00;
    public static final int fill_width_and_crop = 0x7f0a0a01;
    public static final int fill_width_auto_height = 0x7f0a0a02;
    public static final int fit = 0x7f0a0a24;
    public static final int fit_center_rotate = 0x7f0a0a2a;
    public static final int fixed_height = 0x7f0a0a2c;
    public static final int fixed_width = 0x7f0a0a2f;
    public static final int flip = 0x7f0a0a32;
    public static final int follow_btn = 0x7f0a0a41;
    public static final int following_text = 0x7f0a0a55;
    public static final int forever = 0x7f0a0a5a;
    public static final int fragment_container_view_tag = 0x7f0a0a68;
    public static final int frost = 0x7f0a0ab4;
    public static final int gift_bottom_bar_container = 0x7f0a0acf;
    public static final int gift_fragment = 0x7f0a0ad0;
    public static final int gift_image = 0x7f0a0ad1;
    public static final int gift_message_1 = 0x7f0a0ad2;
    public static final int gift_message_2 = 0x7f0a0ad3;
    public static final int gift_name = 0x7f0a0ad4;
    public static final int gift_pager = 0x7f0a0ad5;
    public static final int gift_point = 0x7f0a0ad6;
    public static final int gift_point_icon = 0x7f0a0ad7;
    public static final int gift_root_view = 0x7f0a0ad8;
    public static final int gift_total_text = 0x7f0a0ad9;
    public static final int glide_custom_view_target_tag = 0x7f0a0adb;
    public static final int gone = 0x7f0a0ade;
    public static final int gridView = 0x7f0a0af7;
    public static final int group_divider = 0x7f0a0afe;
    public static final int hardware = 0x7f0a0b0e;
    public static final int home = 0x7f0a0b22;
    public static final int honorRequest = 0x7f0a0b25;
    public static final int horizontal = 0x7f0a0b26;
    public static final int horizontal_only = 0x7f0a0b29;
    public static final int hostTitle = 0x7f0a0b2f;
    /**
     * icon, icon1 and icon2 take 0x7f0a0b3f, 0x7f0a0b40 and 0x7f0a0b41. The plain name sorts first
     * because a shorter string that is a prefix of a longer one orders before it.
     */
    public static final int icon = 0x7f0a0b3f;
    public static final int icon1 = 0x7f0a0b40;
    public static final int icon2 = 0x7f0a0b41;
    public static final int icon_group = 0x7f0a0b45;
    public static final int ig_hash_tag_text = 0x7f0a0b4c;
    /**
     * ig_hash_tag_text (0x7f0a0b4c) comes before ignore (0x7f0a0b4d) because '_' sorts before 'n'.
     * ignoreRequest then follows at 0x7f0a0b4e.
     */
    public static final int ignore = 0x7f0a0b4d;
    public static final int ignoreRequest = 0x7f0a0b4e;
    public static final int image = 0x7f0a0b4f;
    public static final int immediateStop = 0x7f0a0b76;
    public static final int included = 0x7f0a0b7a;
    public static final int info = 0x7f0a0b81;
    public static final int info_panel = 0x7f0a0b86;
    public static final int info_panel_bottom = 0x7f0a0b87;
    public static final int info_panel_top = 0x7f0a0b88;
    public static final int inputEditText = 0x7f0a0b92;
    public static final int invisible = 0x7f0a0ba2;
    public static final int italic = 0x7f0a0bae;
    /**
     * item_Chat_text is the only item_ name with a capital after the prefix. It therefore sorts,
     * and takes its value, ahead of item_disable_mask, at 0x7f0a0bc0 versus 0x7f0a0bc4.
     */
    public static final int item_Chat_text = 0x7f0a0bc0;
    public static final int item_disable_mask = 0x7f0a0bc4;
    public static final int item_goto_alert = 0x7f0a0bc9;
    public static final int item_goto_left_text = 0x7f0a0bca;
    public static final int item_goto_right_text = 0x7f0a0bcb;
    public static final int item_icon_image = 0x7f0a0bcc;
    public static final int item_selected_image = 0x7f0a0bd3;
    public static final int item_switch = 0x7f0a0bd5;
    public static final int item_touch_helper_previous_elevation = 0x7f0a0bd6;
    public static final int jumpToEnd = 0x7f0a0bd8;
    public static final int jumpToStart = 0x7f0a0bd9;
    public static final int layout = 0x7f0a0c26;
    public static final int layout_debug_scrollview = 0x7f0a0c29;
    public static final int layout_debug_text = 0x7f0a0c2a;
    public static final int left = 0x7f0a0c31;
    public static final int left_padding = 0x7f0a0c3a;
    public static final int like_btn = 0x7f0a0c45;
    public static final int like_container = 0x7f0a0c46;
    public static final int like_count = 0x7f0a0c47;
    /**
     * line1 is 0x7f0a0c4d and line3 is 0x7f0a0c4e, consecutive values. The digits in these names
     * cannot be used to compute one constant from the other.
     */
    public static final int line1 = 0x7f0a0c4d;
    public static final int line3 = 0x7f0a0c4e;
    public static final int linear = 0x7f0a0c51;
    public static final int listMode = 0x7f0a0c56;
    public static final int list_item = 0x7f0a0c5c;
    public static final int live_audience_list = 0x7f0a0c91;
    public static final int live_audience_number = 0x7f0a0c92;
    public static final int live_bottom_toolbar = 0x7f0a0c94;
    public static final int live_camera_setting = 0x7f0a0c9b;
    public static final int live_caption = 0x7f0a0c9c;
    public static final int live_caster_name = 0x7f0a0ca1;
    public static final int live_check_out_amount = 0x7f0a0ca2;
    public static final int live_check_out_btn = 0x7f0a0ca3;
    public static final int live_check_out_text = 0x7f0a0ca4;
    public static final int live_close_container = 0x7f0a0ca5;
    public static final int live_close_quiz_container = 0x7f0a0ca6;
    public static final int live_container = 0x7f0a0cae;
    public static final int live_edit = 0x7f0a0cb0;
    public static final int live_embedded_fragment_container = 0x7f0a0cb1;
    public static final int live_gift = 0x7f0a0cbb;
    public static final int live_info_bar = 0x7f0a0cbe;
    public static final int live_info_container = 0x7f0a0cbf;
    public static final int live_item_like = 0x7f0a0cc0;
    public static final int live_item_watch = 0x7f0a0cc1;
    public static final int live_like_container = 0x7f0a0cc2;
    public static final int live_like_icon = 0x7f0a0cc3;
    public static final int live_like_icon_shadow = 0x7f0a0cc4;
    public static final int live_player_view = 0x7f0a0cca;
    public static final int live_preview = 0x7f0a0ce5;
    public static final int live_preview_cover = 0x7f0a0ce7;
    public static final int live_preview_fragment_container = 0x7f0a0ce8;
    public static final int live_promotion_banner_fragment_container = 0x7f0a0ce9;
    public static final int live_public_chat = 0x7f0a0cea;
    public static final int live_quiz_btn = 0x7f0a0ceb;
    public static final int live_quiz_count = 0x7f0a0cec;
    public static final int live_quiz_img = 0x7f0a0ced;
    public static final int live_resume_panel = 0x7f0a0cee;
    public static final int live_schedule_container = 0x7f0a0cfa;
    public static final int live_share = 0x7f0a0cfe;
    public static final int live_share_container = 0x7f0a0cff;
    public static final int live_shopping_list_recyclerview = 0x7f0a0d00;
    public static final int live_shopping_list_separator = 0x7f0a0d01;
    public static final int live_tag = 0x7f0a0d05;
    public static final int live_title = 0x7f0a0d06;
    public static final int live_top_toolbar = 0x7f0a0d07;
    public static final int live_train_slide_fullscreen_btn = 0x7f0a0d08;
    public static final int live_train_slide_fullscreen_container = 0x7f0a0d09;
    public static final int live_try = 0x7f0a0d0a;
    public static final int live_try_look_btn = 0x7f0a0d0b;
    public static final int live_user_icon = 0x7f0a0d0c;
    public static final int live_video_area = 0x7f0a0d0d;
    public static final int live_vote_btn = 0x7f0a0d24;
    public static final int live_vote_count = 0x7f0a0d25;
    public static final int live_vote_img = 0x7f0a0d26;
    public static final int live_watch_icon = 0x7f0a0d27;
    public static final int live_watch_icon_shadow = 0x7f0a0d28;
    /**
     * The daltarex_ names break the ASCII name order that holds elsewhere in the class: they sit
     * among the live_ names instead of before them. Their values, 0x7f0a0d29 to 0x7f0a0d32,
     * continue directly from live_watch_icon_shadow at 0x7f0a0d28, so here declaration order
     * tracks the values rather than the names.
     */
    public static final int daltarex_caption_debug_text = 0x7f0a0d29;
    public static final int daltarex_caption_text = 0x7f0a0d2a;
    public static final int daltarex_caption_text_background = 0x7f0a0d2b;
    public static final int daltarex_embedded_info_container = 0x7f0a0d2c;
    public static final int daltarex_layout_video_media_control = 0x7f0a0d2d;
    public static final int daltarex_live_resume_oops = 0x7f0a0d2e;
    public static final int daltarex_network_unstable = 0x7f0a0d2f;
    public static final int daltarex_pop_up_text = 0x7f0a0d30;
    public static final int daltarex_video_debug_text = 0x7f0a0d31;
    /**
     * daltarex_was_replay at 0x7f0a0d32 closes that group. Name order resumes with logging at
     * 0x7f0a0d3e, leaving the values between them unnamed here.
     */
    public static final int daltarex_was_replay = 0x7f0a0d32;
    public static final int logging = 0x7f0a0d3e;
    public static final int lottie_layer_name = 0x7f0a0d69;
    public static final int makeup_image = 0x7f0a0d9a;
    public static final int makeup_text = 0x7f0a0dab;
    public static final int marquee_sign = 0x7f0a0db3;
    public static final int match_constraint = 0x7f0a0db9;
    public static final int match_parent = 0x7f0a0dbb;
    public static final int media_actions = 0x7f0a0dfa;
    public static final int mediacontroller_progress = 0x7f0a0dfc;
    public static final int message = 0x7f0a0e02;
    public static final int message_bar_container = 0x7f0a0e0d;
    public static final int message_bar_warning = 0x7f0a0e0e;
    public static final int message_edit_text = 0x7f0a0e10;
    public static final int message_type_btn = 0x7f0a0e12;
    public static final int middle = 0x7f0a0e13;
    public static final int mirror = 0x7f0a0e16;
    public static final int miter = 0x7f0a0e17;
    public static final int more_info = 0x7f0a0e32;
    public static final int motion_base = 0x7f0a0e36;
    public static final int multipleChoice = 0x7f0a0e52;
    /**
     * multiply is 0x7f0a0e54, far from MULTIPLY at 0x7f0a00a9, and multipleChoice at 0x7f0a0e52
     * sorts just before it.
     */
    public static final int multiply = 0x7f0a0e54;
    public static final int network_unstable_panel = 0x7f0a0e86;
    public static final int neverCompleteToEnd = 0x7f0a0e88;
    public static final int neverCompleteToStart = 0x7f0a0e89;
    public static final int new_poll_hint = 0x7f0a0e90;
    public static final int new_quiz_hint = 0x7f0a0e91;
    public static final int next = 0x7f0a0e94;
    public static final int noState = 0x7f0a0e9c;
    public static final int no_resize = 0x7f0a0ea3;
    public static final int nonVideoLayout = 0x7f0a0ea5;
    public static final int none = 0x7f0a0ea7;
    public static final int normal = 0x7f0a0ea9;
    public static final int north = 0x7f0a0eae;
    public static final int notification_background = 0x7f0a0eb6;
    public static final int notification_main_column = 0x7f0a0eb8;
    public static final int notification_main_column_container = 0x7f0a0eb9;
    public static final int off = 0x7f0a0ebf;
    public static final int on = 0x7f0a0ec5;
    public static final int onTouch = 0x7f0a0ec9;
    public static final int oval = 0x7f0a0ef6;
    public static final int overshoot = 0x7f0a0ef8;
    public static final int packed = 0x7f0a0ef9;
    public static final int paid_text_container = 0x7f0a0eff;
    public static final int parent = 0x7f0a0f21;
    public static final int parentPanel = 0x7f0a0f22;
    public static final int parentRelative = 0x7f0a0f23;
    public static final int path = 0x7f0a0f2d;
    public static final int pathRelative = 0x7f0a0f2e;
    public static final int pause = 0x7f0a0f33;
    public static final int pause_icon = 0x7f0a0f35;
    public static final int percent = 0x7f0a0f38;
    /**
     * pf_dialog_body and the twenty pf_exo_ names fill 0x7f0a0f46 to 0x7f0a0f5a without a gap:
     * 0xf5a - 0xf46 + 1 = 21, one value per name. A range test over that span matches exactly
     * these 21 constants as declared.
     */
    public static final int pf_dialog_body = 0x7f0a0f46;
    public static final int pf_exo_artwork = 0x7f0a0f47;
    public static final int pf_exo_buffering = 0x7f0a0f48;
    public static final int pf_exo_content_frame = 0x7f0a0f49;
    public static final int pf_exo_controller_placeholder = 0x7f0a0f4a;
    public static final int pf_exo_duration = 0x7f0a0f4b;
    public static final int pf_exo_error_message = 0x7f0a0f4c;
    public static final int pf_exo_ffwd = 0x7f0a0f4d;
    public static final int pf_exo_next = 0x7f0a0f4e;
    public static final int pf_exo_overlay = 0x7f0a0f4f;
    public static final int pf_exo_pause = 0x7f0a0f50;
    public static final int pf_exo_play = 0x7f0a0f51;
    public static final int pf_exo_position = 0x7f0a0f52;
    public static final int pf_exo_prev = 0x7f0a0f53;
    public static final int pf_exo_progress = 0x7f0a0f54;
    public static final int pf_exo_repeat_toggle = 0x7f0a0f55;
    public static final int pf_exo_rew = 0x7f0a0f56;
    public static final int pf_exo_shuffle = 0x7f0a0f57;
    public static final int pf_exo_shutter = 0x7f0a0f58;
    public static final int pf_exo_subtitles = 0x7f0a0f59;
    public static final int pf_exo_track_selection_view = 0x7f0a0f5a;
    /**
     * player_state_view at 0x7f0a0fa3 is followed by poll_content, poll_new_icon and pollingList
     * at 0x7f0a0fa4 to 0x7f0a0fa6. poll_ sorts before pollingList because '_' precedes 'i'.
     */
    public static final int player_state_view = 0x7f0a0fa3;
    public static final int poll_content = 0x7f0a0fa4;
    public static final int poll_new_icon = 0x7f0a0fa5;
    public static final int pollingList = 0x7f0a0fa6;
    public static final int position = 0x7f0a0faf;
    public static final int postLayout = 0x7f0a0fb5;
    public static final int prev = 0x7f0a1044;
    public static final int preview_frame = 0x7f0a104e;
    public static final int privacy_policy_btn = 0x7f0a1057;
    public static final int privacy_term_title = 0x7f0a1058;
    public static final int product_list_panel = 0x7f0a108e;
    public static final int product_promotion_bottom_bar_container = 0x7f0a109a;
    public static final int product_promotion_bottom_bar_root = 0x7f0a109b;
    public static final int product_promotion_cabinet = 0x7f0a109c;
    public static final int product_promotion_cabinet_container = 0x7f0a109d;
    public static final int product_promotion_close = 0x7f0a109e;
    public static final int product_promotion_container = 0x7f0a109f;
    public static final int product_promotion_recyclerview = 0x7f0a10a0;
    public static final int product_promotion_shop_now = 0x7f0a10a1;
    public static final int product_promotion_try_it = 0x7f0a10a2;
    public static final int product_promotion_view_flipper = 0x7f0a10a3;
    public static final int product_thumbnail = 0x7f0a10b1;
    public static final int progress_circular = 0x7f0a10d5;
    public static final int progress_horizontal = 0x7f0a10d6;
    public static final int promotion_code_container = 0x7f0a10e2;
    public static final int radio = 0x7f0a10fc;
    public static final int radio_button = 0x7f0a10fe;
    public static final int radio_group = 0x7f0a10ff;
    public static final int rectangle = 0x7f0a111e;
    public static final int rectangles = 0x7f0a111f;
    public static final int reject_btn = 0x7f0a113d;
    public static final int relativeLayout = 0x7f0a113e;
    /**
     * repeat at 0x7f0a1150 is directly followed by the eleven replay names at 0x7f0a1151 to
     * 0x7f0a115b (0x15b - 0x151 + 1 = 11).
     */
    public static final int repeat = 0x7f0a1150;
    public static final int replay_container = 0x7f0a1151;
    public static final int replay_info_container = 0x7f0a1152;
    public static final int replay_info_item_like = 0x7f0a1153;
    public static final int replay_info_item_watch = 0x7f0a1154;
    public static final int replay_info_like_icon = 0x7f0a1155;
    public static final int replay_info_like_icon_shadow = 0x7f0a1156;
    public static final int replay_info_watch_icon = 0x7f0a1157;
    public static final int replay_info_watch_icon_shadow = 0x7f0a1158;
    public static final int replay_train_slide_fullscreen_btn = 0x7f0a1159;
    public static final int replay_train_slide_fullscreen_container = 0x7f0a115a;
    public static final int replay_view_icon = 0x7f0a115b;
    public static final int restart = 0x7f0a1175;
    public static final int reverse = 0x7f0a1183;
    public static final int reverseSawtooth = 0x7f0a1184;
    public static final int rew = 0x7f0a1189;
    public static final int right = 0x7f0a118f;
    public static final int right_icon = 0x7f0a1198;
    public static final int right_icons = 0x7f0a1199;
    public static final int right_padding = 0x7f0a119b;
    public static final int right_side = 0x7f0a119e;
    public static final int round = 0x7f0a11b3;
    public static final int rowHeight = 0x7f0a11b5;
    public static final int sawtooth = 0x7f0a11ce;
    /**
     * screen is 0x7f0a11d9, distinct from SCREEN at 0x7f0a0105 near the top.
     */
    public static final int screen = 0x7f0a11d9;
    public static final int scrollIndicatorDown = 0x7f0a11dc;
    public static final int scrollIndicatorUp = 0x7f0a11dd;
    public static final int scrollView = 0x7f0a11e0;
    public static final int scroll_to_bottom = 0x7f0a11e1;
    public static final int search_badge = 0x7f0a11e7;
    public static final int search_bar = 0x7f0a11e8;
    public static final int search_button = 0x7f0a11ea;
    public static final int search_close_btn = 0x7f0a11ec;
    public static final int search_edit_frame = 0x7f0a11ed;
    public static final int search_go_btn = 0x7f0a11ee;
    public static final int search_mag_icon = 0x7f0a11f0;
    public static final int search_plate = 0x7f0a11f1;
    public static final int search_src_text = 0x7f0a11f2;
    public static final int search_voice_btn = 0x7f0a11fb;
    public static final int see_translation = 0x7f0a1212;
    public static final int select_dialog_listview = 0x7f0a1226;
    public static final int send_btn = 0x7f0a1235;
    public static final int send_message_btn = 0x7f0a1237;
    /**
     * separater_line1 to 3 take the consecutive values 0x7f0a123a to 0x7f0a123c. The next
     * constant, sharedValueSet, jumps to 0x7f0a12c6.
     */
    public static final int separater_line1 = 0x7f0a123a;
    public static final int separater_line2 = 0x7f0a123b;
    public static final int separater_line3 = 0x7f0a123c;
    public static final int sharedValueSet = 0x7f0a12c6;
    public static final int sharedValueUnset = 0x7f0a12c7;
    public static final int shop_list_entry_button = 0x7f0a12dd;
    public static final int shopping_cart_container = 0x7f0a12ee;
    public static final int shopping_cart_icon = 0x7f0a12ef;
    public static final int shopping_description = 0x7f0a12f1;
    public static final int shopping_featured_text = 0x7f0a12f2;
    public static final int shopping_price = 0x7f0a12f3;
    public static final int shopping_price_container = 0x7f0a12f4;
    public static final int shopping_price_strikethrough = 0x7f0a12f5;
    public static final int shopping_thumb = 0x7f0a12f8;
    public static final int shopping_thumb_container = 0x7f0a12f9;
    public static final int shopping_title = 0x7f0a12fa;
    public static final int shopping_try_look = 0x7f0a12fb;
    public static final int shortcut = 0x7f0a12fc;
    public static final int shutter = 0x7f0a130a;
    public static final int sin = 0x7f0a1314;
    public static final int singleChoice = 0x7f0a1315;
    public static final int skipped = 0x7f0a1350;
    public static final int skuPanelContainer = 0x7f0a1357;
    public static final int skuThumbnail = 0x7f0a135c;
    public static final int slide = 0x7f0a1370;
    public static final int slide_leave_msg = 0x7f0a1371;
    public static final int small_view_play_icon = 0x7f0a1376;
    public static final int software = 0x7f0a138b;
    public static final int south = 0x7f0a138f;
    public static final int spacer = 0x7f0a1390;
    public static final int spacingHeight = 0x7f0a1391;
    public static final int spacingWidthUniform = 0x7f0a1392;
    public static final int special_effects_controller_view_tag = 0x7f0a1393;
    public static final int spinner = 0x7f0a1395;
    public static final int spinner_speeds = 0x7f0a1396;
    public static final int spline = 0x7f0a1398;
    public static final int split_action_bar = 0x7f0a1399;
    public static final int spread = 0x7f0a13a2;
    public static final int spread_inside = 0x7f0a13a3;
    public static final int spring = 0x7f0a13a4;
    public static final int square = 0x7f0a13a5;
    public static final int square_by_height = 0x7f0a13a6;
    public static final int square_by_width = 0x7f0a13a7;
    /**
     * src_atop, src_in and src_over are consecutive at 0x7f0a13a8 to 0x7f0a13aa, right after
     * square_by_width at 0x7f0a13a7. Each differs from its upper-case SRC_ counterpart.
     */
    public static final int src_atop = 0x7f0a13a8;
    public static final int src_in = 0x7f0a13a9;
    public static final int src_over = 0x7f0a13aa;
    public static final int standard = 0x7f0a13ab;
    public static final int start = 0x7f0a13af;
    public static final int startHorizontal = 0x7f0a13b3;
    public static final int startVertical = 0x7f0a13b5;
    public static final int staticLayout = 0x7f0a13be;
    public static final int staticPostLayout = 0x7f0a13bf;
    public static final int static_live = 0x7f0a13c1;
    public static final int status_bar_latest_event_content = 0x7f0a13c8;
    public static final int status_view = 0x7f0a13cc;
    public static final int stop = 0x7f0a13eb;
    public static final int submenuarrow = 0x7f0a13f6;
    public static final int submit_area = 0x7f0a13fa;
    public static final int subtitle = 0x7f0a13fe;
    public static final int surface_view = 0x7f0a140b;
    public static final int tabMode = 0x7f0a141e;
    /**
     * The tag_ names do not form one block. They take 0x7f0a1431 to 0x7f0a1434, then 0x7f0a143b to
     * 0x7f0a143d, then 0x7f0a1445 to 0x7f0a1449, then 0x7f0a144b. A range from
     * tag_accessibility_actions to tag_window_insets_animation_callback therefore covers 27 values
     * but only 13 of these names.
     */
    public static final int tag_accessibility_actions = 0x7f0a1431;
    public static final int tag_accessibility_clickable_spans = 0x7f0a1432;
    public static final int tag_accessibility_heading = 0x7f0a1433;
    public static final int tag_accessibility_pane_title = 0x7f0a1434;
    public static final int tag_on_apply_window_listener = 0x7f0a143b;
    public static final int tag_on_receive_content_listener = 0x7f0a143c;
    public static final int tag_on_receive_content_mime_types = 0x7f0a143d;
    public static final int tag_screen_reader_focusable = 0x7f0a1445;
    public static final int tag_state_description = 0x7f0a1446;
    public static final int tag_transition_group = 0x7f0a1447;
    public static final int tag_unhandled_key_event_manager = 0x7f0a1448;
    public static final int tag_unhandled_key_listeners = 0x7f0a1449;
    public static final int tag_window_insets_animation_callback = 0x7f0a144b;
    public static final int terms_of_use_btn = 0x7f0a145f;
    /**
     * text is 0x7f0a146c and text2 is 0x7f0a146e, with 0x7f0a146d unnamed between them.
     */
    public static final int text = 0x7f0a146c;
    public static final int text2 = 0x7f0a146e;
    public static final int textSpacerNoButtons = 0x7f0a1475;
    public static final int textSpacerNoTitle = 0x7f0a1476;
    public static final int text_burst_send = 0x7f0a1486;
    public static final int text_controls = 0x7f0a1487;
    public static final int text_count_down = 0x7f0a1488;
    public static final int texture_view = 0x7f0a1498;
    public static final int time = 0x7f0a14a8;
    public static final int time_current = 0x7f0a14ac;
    public static final int title = 0x7f0a14c3;
    public static final int titleDividerNoCustom = 0x7f0a14c6;
    public static final int title_template = 0x7f0a14cf;
    public static final int toastText = 0x7f0a14d3;
    public static final int top = 0x7f0a14e3;
    public static final int topPanel = 0x7f0a14ea;
    public static final int trainingSlide = 0x7f0a1518;
    public static final int triangle = 0x7f0a1523;
    public static final int try_look_new_notice = 0x7f0a153b;
    public static final int unchecked = 0x7f0a1558;
    public static final int uniform = 0x7f0a155b;
    public static final int unit_flying_heart = 0x7f0a155d;
    public static final int up = 0x7f0a1567;
    public static final int user_image = 0x7f0a157a;
    public static final int user_message = 0x7f0a157c;
    public static final int user_name = 0x7f0a157d;
    /**
     * vertical at 0x7f0a15bd and vertical_only at 0x7f0a15c3 are six apart even though they are
     * adjacent declarations.
     */
    public static final int vertical = 0x7f0a15bd;
    public static final int vertical_only = 0x7f0a15c3;
    public static final int video_area = 0x7f0a15f7;
    public static final int video_area_scroll = 0x7f0a15f8;
    public static final int video_controls = 0x7f0a15fd;
    public static final int video_frame = 0x7f0a1602;
    public static final int view_score_hint = 0x7f0a160e;
    public static final int view_transition = 0x7f0a1610;
    public static final int view_tree_lifecycle_owner = 0x7f0a1611;
    public static final int view_tree_on_back_pressed_dispatcher_owner = 0x7f0a1612;
    public static final int view_tree_saved_state_registry_owner = 0x7f0a1613;
    public static final int view_tree_view_model_store_owner = 0x7f0a1614;
    public static final int viewer_count = 0x7f0a1616;
    public static final int visible = 0x7f0a1629;
    public static final int visible_removing_fragment_view_tag = 0x7f0a162a;
    public static final int vote_text = 0x7f0a162d;
    public static final int waitingCircle = 0x7f0a162f;
    public static final int waiting_cursor_icon = 0x7f0a1632;
    public static final int waiting_text = 0x7f0a1633;
    public static final int west = 0x7f0a1646;
    public static final int window_background = 0x7f0a1650;
    public static final int wrap = 0x7f0a165a;
    public static final int wrap_content = 0x7f0a165b;
    public static final int wrap_content_constrained = 0x7f0a165c;
    public static final int x_left = 0x7f0a1666;
    public static final int x_right = 0x7f0a1667;
    /**
     * zoom is the last declaration and the largest value. The 664 constants use only part of the
     * 5757 values from 0x7f0a0000 to 0x7f0a167c (0x167c = 5756, plus one), so a range test over
     * this table admits many numbers that no constant here names.
     */
    public static final int zoom = 0x7f0a167c;
}
