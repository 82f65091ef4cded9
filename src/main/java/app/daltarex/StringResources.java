/*
 * Holds a flat table of named int constants, with no methods and no instance state. Across the
 * whole class the values rise strictly in declaration order, from 2131886111 to 2131889603, so no
 * two names share a value. Most fields have inline initializers and are therefore compile-time
 * constants, which the compiler copies into any class that reads them. A set of blank finals is
 * filled in by the static initializer at the end, so their readers get the value at run time,
 * after this class is initialized. The class only stores numbers; it does not look any of them up
 * or turn them into text.
 */
package app.daltarex;

/**
 * Declaring the class final stops subclassing, but with no constructor declared Java still
 * supplies a public no-argument one, so instances can be made; they hold nothing, since every
 * field is static.
 */
public final class StringResources {

    /**
     * Smallest value in the class; it is declared first, ahead of the lowercase names, and still
     * fits the ascending order because 2131886111 is below the 2131886172 that follows.
     */
    public static final int FN_STORE_NAME = 2131886111;

    /**
     * The abc_ names run from 2131886172 to 2131886198, each one above the one before, 27 names in
     * all; that step of 1 holds only inside this group.
     */
    public static final int abc_action_bar_home_description = 2131886172;
    public static final int abc_action_bar_up_description = 2131886173;
    public static final int abc_action_menu_overflow_description = 2131886174;
    public static final int abc_action_mode_done = 2131886175;
    public static final int abc_activity_chooser_view_see_all = 2131886176;
    public static final int abc_activitychooserview_choose_application = 2131886177;
    public static final int abc_capital_off = 2131886178;
    public static final int abc_capital_on = 2131886179;
    public static final int abc_menu_alt_shortcut_label = 2131886180;
    public static final int abc_menu_ctrl_shortcut_label = 2131886181;
    public static final int abc_menu_delete_shortcut_label = 2131886182;
    public static final int abc_menu_enter_shortcut_label = 2131886183;
    public static final int abc_menu_function_shortcut_label = 2131886184;
    public static final int abc_menu_meta_shortcut_label = 2131886185;
    public static final int abc_menu_shift_shortcut_label = 2131886186;
    public static final int abc_menu_space_shortcut_label = 2131886187;
    public static final int abc_menu_sym_shortcut_label = 2131886188;
    public static final int abc_prepend_shortcut_label = 2131886189;
    public static final int abc_search_hint = 2131886190;
    public static final int abc_searchview_description_clear = 2131886191;
    public static final int abc_searchview_description_query = 2131886192;
    public static final int abc_searchview_description_search = 2131886193;
    public static final int abc_searchview_description_submit = 2131886194;
    public static final int abc_searchview_description_voice = 2131886195;
    public static final int abc_shareactionprovider_share_with = 2131886196;
    public static final int abc_shareactionprovider_share_with_application = 2131886197;
    public static final int abc_toolbar_collapse_description = 2131886198;
    /**
     * Values between groups are not consecutive: androidx_startup follows 2131886198 with
     * 2131886385, and app_name follows with 2131886427, so no field's value can be computed from
     * its neighbour's.
     */
    public static final int androidx_startup = 2131886385;
    public static final int app_name = 2131886427;

    public static final int bc_discover_fragment_live_tag = 2131886733;
    /**
     * bc_gdpr_agree through bc_gdpr_reject are consecutive, 2131886874 to 2131886878, but the bc_
     * names as a whole are not; the bc_url_ pair that follows jumps to 2131887577.
     */
    public static final int bc_gdpr_agree = 2131886874;
    public static final int bc_gdpr_change_content = 2131886875;
    public static final int bc_gdpr_description = 2131886876;
    public static final int bc_gdpr_description_cn_build = 2131886877;
    public static final int bc_gdpr_reject = 2131886878;
    public static final int bc_url_privacy_policy = 2131887577;
    public static final int bc_url_terms_of_service = 2131887578;
    /**
     * These two are declared next to each other yet differ by 3, at 2131887647 and 2131887650.
     */
    public static final int bc_user_profile_privacy = 2131887647;
    public static final int bc_user_profile_terms = 2131887650;

    /**
     * The bipa_ group is seven consecutive values, 2131887815 to 2131887821, in name order with
     * bipa_dialog_title last.
     */
    public static final int bipa_agree = 2131887815;
    public static final int bipa_cancel = 2131887816;
    public static final int bipa_description_1 = 2131887817;
    public static final int bipa_description_2 = 2131887818;
    public static final int bipa_description_3 = 2131887819;
    public static final int bipa_description_more_info = 2131887820;
    public static final int bipa_dialog_title = 2131887821;

    /**
     * caption_loading, the Play services name and define_roundedimageview each stand apart, more
     * than 100 from the values on either side of them.
     */
    public static final int caption_loading = 2131887959;
    public static final int common_google_play_services_unknown_issue = 2131888086;
    public static final int define_roundedimageview = 2131888201;

    /**
     * Unlike the abc_ group, the exo_ values skip inside the group: fullscreen is 2131888330 and
     * next is 2131888334, so adjacency in the listing does not mean a difference of 1.
     */
    public static final int exo_controls_fastforward_description = 2131888329;
    public static final int exo_controls_fullscreen_description = 2131888330;
    public static final int exo_controls_next_description = 2131888334;
    public static final int exo_controls_pause_description = 2131888337;
    public static final int exo_controls_play_description = 2131888338;
    public static final int exo_controls_previous_description = 2131888341;
    public static final int exo_controls_repeat_all_description = 2131888342;
    public static final int exo_controls_repeat_off_description = 2131888343;
    public static final int exo_controls_repeat_one_description = 2131888344;
    public static final int exo_controls_rewind_description = 2131888345;
    public static final int exo_controls_shuffle_description = 2131888349;
    public static final int exo_controls_stop_description = 2131888352;
    /**
     * exo_download_completed through exo_track_resolution form one consecutive run, 2131888355 to
     * 2131888364.
     */
    public static final int exo_download_completed = 2131888355;
    public static final int exo_download_description = 2131888356;
    public static final int exo_download_downloading = 2131888357;
    public static final int exo_download_failed = 2131888358;
    public static final int exo_download_notification_channel_name = 2131888359;
    public static final int exo_download_removing = 2131888360;
    public static final int exo_item_list = 2131888361;
    public static final int exo_track_bitrate = 2131888362;
    public static final int exo_track_mono = 2131888363;
    public static final int exo_track_resolution = 2131888364;
    /**
     * The exo_track_selection_ names and the track names after them form another run, 2131888369
     * to 2131888378.
     */
    public static final int exo_track_selection_auto = 2131888369;
    public static final int exo_track_selection_none = 2131888370;
    public static final int exo_track_selection_title_audio = 2131888371;
    public static final int exo_track_selection_title_text = 2131888372;
    public static final int exo_track_selection_title_video = 2131888373;
    public static final int exo_track_stereo = 2131888374;
    public static final int exo_track_surround = 2131888375;
    public static final int exo_track_surround_5_point_1 = 2131888376;
    public static final int exo_track_surround_7_point_1 = 2131888377;
    public static final int exo_track_unknown = 2131888378;

    /**
     * The nine library_roundedimageview_ values are consecutive, 2131888720 to 2131888728, sorted
     * by name.
     */
    public static final int library_roundedimageview_author = 2131888720;
    public static final int library_roundedimageview_authorWebsite = 2131888721;
    public static final int library_roundedimageview_isOpenSource = 2131888722;
    public static final int library_roundedimageview_libraryDescription = 2131888723;
    public static final int library_roundedimageview_libraryName = 2131888724;
    public static final int library_roundedimageview_libraryVersion = 2131888725;
    public static final int library_roundedimageview_libraryWebsite = 2131888726;
    public static final int library_roundedimageview_licenseId = 2131888727;
    public static final int library_roundedimageview_repositoryLink = 2131888728;

    /**
     * The daltarex_ names cover 2131888754 through 2131888857 without a gap, 104 values in all,
     * some assigned inline and the rest in the static block below. A name moved between the two
     * styles keeps its value; only whether it is a compile-time constant changes.
     */
    public static final int daltarex_add_follow = 2131888754;
    /**
     * Each daltarex_ field's value is 2131888754 plus its position in this alphabetical listing,
     * counting daltarex_add_follow as 0; this name is position 1, hence 2131888755.
     */
    public static final int daltarex_alert_continue_to_take_the_quiz = 2131888755;
    /**
     * A blank final with no initializer here; Java requires it to be assigned exactly once in the
     * static initializer, so leaving it out of the static block or assigning it twice is a compile
     * error.
     */
    public static final int daltarex_alert_when_live_end;
    /**
     * Worked from the position rule: position 3 gives 2131888754 + 3 = 2131888757, the value the
     * static block assigns.
     */
    public static final int daltarex_alert_when_quiz_end;
    public static final int daltarex_audio = 2131888758;
    public static final int daltarex_banner_entry_message = 2131888759;
    public static final int daltarex_btn_take_survey = 2131888760;
    public static final int daltarex_buy_bullet_error_no_authority = 2131888761;
    public static final int daltarex_buy_bullet_error_not_enough_money = 2131888762;
    public static final int daltarex_buy_bullet_error_service_unavailable = 2131888763;
    public static final int daltarex_buying_this_item = 2131888764;
    /**
     * Position 11 in the run, so the static block gives it 2131888765; the inline
     * daltarex_buying_this_item just before it holds 2131888764.
     */
    public static final int daltarex_cancel;
    public static final int daltarex_caption = 2131888766;
    public static final int daltarex_caption_pause_message;
    public static final int daltarex_caster_leave;
    /**
     * Being a compile-time constant, this value can serve as a case label in a switch;
     * daltarex_cancel and the other blank finals cannot, since their values are set only at class
     * initialization.
     */
    public static final int daltarex_chat_double_colon = 2131888769;
    public static final int daltarex_chat_gift_unit = 2131888770;
    public static final int daltarex_chat_sent = 2131888771;
    public static final int daltarex_diamond_charge = 2131888772;
    public static final int daltarex_earn_more = 2131888773;
    public static final int daltarex_earn_points = 2131888774;
    public static final int daltarex_edit_message_text_hint;
    public static final int daltarex_edit_message_too_long = 2131888776;
    public static final int daltarex_enable_background_audio;
    public static final int daltarex_end_btn_take_survey = 2131888778;
    public static final int daltarex_epg_live = 2131888779;
    public static final int daltarex_epg_remind_me = 2131888780;
    public static final int daltarex_epg_reminded = 2131888781;
    public static final int daltarex_epg_watch = 2131888782;
    public static final int daltarex_error_drm_not_supported = 2131888783;
    public static final int daltarex_error_drm_unknown = 2131888784;
    public static final int daltarex_error_drm_unsupported_scheme = 2131888785;
    public static final int daltarex_error_instantiating_decoder = 2131888786;
    public static final int daltarex_error_insufficient_balance = 2131888787;
    public static final int daltarex_error_no_decoder = 2131888788;
    public static final int daltarex_error_no_secure_decoder = 2131888789;
    /**
     * Position 36 in the run, so its value is 2131888790, assigned in the static block.
     */
    public static final int daltarex_error_not_logeed_in;
    public static final int daltarex_error_querying_decoders = 2131888791;
    public static final int daltarex_free_gift_exceed_limit;
    public static final int daltarex_gift_balance = 2131888793;
    public static final int daltarex_gift_burst_sent = 2131888794;
    public static final int daltarex_gift_credit = 2131888795;
    public static final int daltarex_gift_experience = 2131888796;
    public static final int daltarex_gift_free;
    public static final int daltarex_gift_message = 2131888798;
    public static final int daltarex_gift_sent = 2131888799;
    public static final int daltarex_host_was_replay;
    public static final int daltarex_live = 2131888801;
    public static final int daltarex_live_today = 2131888802;
    public static final int daltarex_logging = 2131888803;
    public static final int daltarex_logging_normal = 2131888804;
    public static final int daltarex_logging_verbose = 2131888805;
    public static final int daltarex_look_collect = 2131888806;
    public static final int daltarex_look_not_collect = 2131888807;
    public static final int daltarex_look_uncollect = 2131888808;
    public static final int daltarex_media_control_description = 2131888809;
    public static final int daltarex_message_toggle = 2131888810;
    public static final int daltarex_msg_live_ended = 2131888811;
    /**
     * daltarex_msg_share through daltarex_no_network are six blank finals in a row, 2131888812 to
     * 2131888817, between the inline daltarex_msg_live_ended at 2131888811 and
     * daltarex_no_upcoming_live_videos at 2131888818.
     */
    public static final int daltarex_msg_share;
    public static final int daltarex_network_unstable;
    public static final int daltarex_new_poll;
    public static final int daltarex_new_quiz;
    public static final int daltarex_no_captions;
    public static final int daltarex_no_network;
    public static final int daltarex_no_upcoming_live_videos = 2131888818;
    public static final int daltarex_no_upcoming_training_videos = 2131888819;
    /**
     * daltarex_off, daltarex_ok and daltarex_okay take 2131888820, 2131888822 and 2131888823, with
     * the inline daltarex_offer_code at 2131888821 between them, because values follow the
     * alphabetical order of the names.
     */
    public static final int daltarex_off;
    public static final int daltarex_offer_code = 2131888821;
    public static final int daltarex_ok;
    public static final int daltarex_okay;
    public static final int daltarex_past_streaming = 2131888824;
    public static final int daltarex_popular_broadcasts_you_ve_missed = 2131888825;
    public static final int daltarex_processing = 2131888826;
    public static final int daltarex_promotion_code_copied = 2131888827;
    public static final int daltarex_promotion_code_sent = 2131888828;
    public static final int daltarex_quiz_taking_reminder = 2131888829;
    public static final int daltarex_retry = 2131888830;
    public static final int daltarex_see_all = 2131888831;
    public static final int daltarex_send_message = 2131888832;
    public static final int daltarex_share_now;
    public static final int daltarex_shop_now = 2131888834;
    /**
     * add_to_cart and buy_now take 2131888835 and 2131888836, between the inline daltarex_shop_now
     * and daltarex_shopping_list_check_out.
     */
    public static final int daltarex_shopping_list_add_to_cart;
    public static final int daltarex_shopping_list_buy_now;
    public static final int daltarex_shopping_list_check_out = 2131888837;
    public static final int daltarex_shopping_list_featured = 2131888838;
    public static final int daltarex_shopping_list_items = 2131888839;
    public static final int daltarex_system_message = 2131888840;
    public static final int daltarex_tab_see_schedule = 2131888841;
    public static final int daltarex_tab_to_watch = 2131888842;
    public static final int daltarex_tab_watch_now = 2131888843;
    public static final int daltarex_text = 2131888844;
    public static final int daltarex_train_slide_leave_message = 2131888845;
    public static final int daltarex_try_it = 2131888846;
    /**
     * daltarex_try_look and the two comment toggles fill 2131888847 to 2131888849, the last blank
     * finals of the daltarex_ run.
     */
    public static final int daltarex_try_look;
    public static final int daltarex_turn_off_comment;
    public static final int daltarex_turn_on_comment;
    public static final int daltarex_upcoming = 2131888850;
    public static final int daltarex_user_following = 2131888851;
    public static final int daltarex_user_profile = 2131888852;
    public static final int daltarex_video = 2131888853;
    public static final int daltarex_view_score = 2131888854;
    public static final int daltarex_voted = 2131888855;
    public static final int daltarex_was_replay = 2131888856;
    /**
     * Last value of the daltarex_ run; the next field in declaration order holds 2131888881, 24
     * higher.
     */
    public static final int daltarex_watch_now = 2131888857;

    /**
     * Spelled lviecore, not daltarex; its value 2131888881 lies outside the daltarex_ run, so it
     * does not fill any of the gaps in that run.
     */
    public static final int lviecore_webview_not_install;

    /**
     * The pfcommon_ values step by 1 up to 2131889136, then the ymk name takes 2131889138; the
     * pfexo_ names continue from 2131889139 to 2131889142.
     */
    public static final int pfcommon_notification_channel_name = 2131889132;
    public static final int pfcommon_showing_name_ycf = 2131889133;
    public static final int pfcommon_showing_name_ycn = 2131889134;
    public static final int pfcommon_showing_name_ycp = 2131889135;
    public static final int pfcommon_showing_name_ycv = 2131889136;
    public static final int pfcommon_showing_name_ymk = 2131889138;
    /**
     * These four names share suffixes with daltarex_error_instantiating_decoder, no_decoder,
     * no_secure_decoder and querying_decoders (2131888786, 2131888788, 2131888789, 2131888791) but
     * hold different values, so a comparison against one set never matches the other.
     */
    public static final int pfexo_error_instantiating_decoder = 2131889139;
    public static final int pfexo_error_no_decoder = 2131889140;
    public static final int pfexo_error_no_secure_decoder = 2131889141;
    public static final int pfexo_error_querying_decoders = 2131889142;

    public static final int search_menu_title = 2131889273;
    /**
     * see_original and see_translation are blank finals assigned 2131889277 and 2131889278 in the
     * static block, which keeps them above search_menu_title at 2131889273 and the declaration
     * order ascending.
     */
    public static final int see_original;
    public static final int see_translation;

    /**
     * Largest value in the class, below Integer.MAX_VALUE (2147483647), so every value here is a
     * positive int.
     */
    public static final int status_bar_notification_info_overflow = 2131889603;

    // Assigned at class initialization, so these are not compile-time constants
    static {
        // Java runs these assignments when the class is initialized, so the first read of a blank
        // final such as this one triggers that initialization, while reads of the inline constants
        // are copied into the reader at compile time and do not.
        daltarex_alert_when_live_end = 2131888756;
        daltarex_alert_when_quiz_end = 2131888757;
        daltarex_cancel = 2131888765;
        daltarex_caption_pause_message = 2131888767;
        daltarex_caster_leave = 2131888768;
        daltarex_edit_message_text_hint = 2131888775;
        daltarex_enable_background_audio = 2131888777;
        daltarex_error_not_logeed_in = 2131888790;
        daltarex_free_gift_exceed_limit = 2131888792;
        daltarex_gift_free = 2131888797;
        daltarex_host_was_replay = 2131888800;
        daltarex_msg_share = 2131888812;
        daltarex_network_unstable = 2131888813;
        daltarex_new_poll = 2131888814;
        daltarex_new_quiz = 2131888815;
        daltarex_no_captions = 2131888816;
        daltarex_no_network = 2131888817;
        daltarex_off = 2131888820;
        daltarex_ok = 2131888822;
        daltarex_okay = 2131888823;
        daltarex_share_now = 2131888833;
        daltarex_shopping_list_add_to_cart = 2131888835;
        daltarex_shopping_list_buy_now = 2131888836;
        daltarex_try_look = 2131888847;
        daltarex_turn_off_comment = 2131888848;
        daltarex_turn_on_comment = 2131888849;
        lviecore_webview_not_install = 2131888881;
        // If these assignments change, classes compiled against this one see the new values
        // without being recompiled, unlike the inline constants, whose old values stay copied into
        // each reader until it is rebuilt.
        see_original = 2131889277;
        see_translation = 2131889278;
    }
}
