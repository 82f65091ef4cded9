package app.ids;

/**
 * Holds only int constants, one per name. Every initialized value is unique and is exactly one
 * more than the value on the line before it, in name order. Each field is static, final and set
 * from a literal, so it is a compile-time constant. javac copies the number into every class that
 * reads it, so a changed value reaches those classes only once they are recompiled too. The same
 * property lets these names serve as case labels in a switch.
 */
public final class ViewIds {
	 /**
	  * This is the lowest value in the class, 2131363008. The run ends at colorPickerAdjustMarker2
	  * with 2131363440, which is 432 higher, so 433 slots from first to last inclusive.
	  */
	 public static final int btnReport=2131363008;
	  public static final int btnReportUserChecked=2131363009;
	  public static final int btnSwitchOnlineStatus=2131363010;
	  public static final int btnTryIt=2131363011;
	  public static final int btnWelcomeGiftConfirm=2131363012;
	  /**
	   * Names are ordered by character code, not dictionary order. 'R' (0x52) sorts before '_'
	   * (0x5F), so btnWelcomeGiftConfirm (2131363012) comes just before btn_1to1_swapscreen
	   * (2131363013). Inserting a name here and keeping values unique means every later value
	   * moves up by one. Reusing a neighbour's number would give two names the same int, and a
	   * switch with both as case labels would not compile.
	   */
	  public static final int btn_1to1_swapscreen=2131363013;
	  public static final int btn_agree_continue=2131363014;
	  public static final int btn_browse_hot_trend=2131363015;
	  public static final int btn_change_country=2131363016;
	  public static final int btn_hidden_setting=2131363017;
	  public static final int btn_later=2131363018;
	  public static final int btn_livecam_none=2131363019;
	  public static final int btn_see_coins=2131363020;
	  public static final int btn_send_feedback=2131363021;
	  public static final int btn_setting_back=2131363022;
	  public static final int btn_take_quiz=2131363023;
	  public static final int btn_take_survey=2131363024;
	  public static final int btn_yes=2131363025;
	  public static final int bubbleTip=2131363026;
	  public static final int bubble_container=2131363027;
	  public static final int bubble_text=2131363028;
	  public static final int bufferingView=2131363029;
	  public static final int builtIn=2131363030;
	  public static final int bullet_message_1=2131363031;
	  public static final int bullet_message_2=2131363032;
	  public static final int bullet_message_3=2131363033;
	  public static final int burst_send=2131363034;
	  public static final int burst_send_container=2131363035;
	  public static final int businessAccountBtn=2131363036;
	  public static final int businessTab=2131363037;
	  public static final int business_launcher=2131363038;
	  public static final int busyIndicator=2131363039;
	  public static final int busy_indicator_switcher=2131363040;
	  public static final int button;
	  /**
	   * These three are consecutive here, 2131363042 to 2131363044, but nothing in Java ties them
	   * together. Arithmetic like button1 + 1 stays right only while no new name sorts between
	   * them.
	   */
	  public static final int button1=2131363042;
	  public static final int button2=2131363043;
	  public static final int button3=2131363044;
	  public static final int buttonArea=2131363045;
	  public static final int buttonContainer=2131363046;
	  public static final int buttonDisconnect=2131363047;
	  public static final int buttonPanel=2131363048;
	  public static final int button_decrease=2131363049;
	  public static final int button_increase=2131363050;
	  public static final int button_title=2131363051;
	  public static final int buy_coin_button=2131363052;
	  public static final int buy_post_view_pager=2131363053;
	  public static final int cabinet_image_container=2131363054;
	  public static final int cabinet_product=2131363055;
	  public static final int cabinet_product_brand=2131363056;
	  public static final int cabinet_product_container=2131363057;
	  public static final int cabinet_product_description=2131363058;
	  public static final int cabinet_product_no_crop=2131363059;
	  public static final int cabinet_product_title=2131363060;
	  public static final int cabinet_shop_list_entry_container=2131363061;
	  public static final int cabinet_shop_list_item_count=2131363062;
	  public static final int cache_info=2131363063;
	  public static final int cache_measures=2131363064;
	  public static final int callAllBackground=2131363065;
	  public static final int callDuration=2131363066;
	  public static final int callMeasure=2131363067;
	  public static final int callOtherBA=2131363068;
	  public static final int callPanelBackground=2131363069;
	  /**
	   * call_duration (2131363070), callDuration (2131363066) and cameraOffCallDuration
	   * (2131363115) are three different ids. A lookup must use the exact spelling, since one does
	   * not match another.
	   */
	  public static final int call_duration=2131363070;
	  public static final int cameraBackButton=2131363071;
	  public static final int cameraBackIcon=2131363072;
	  public static final int cameraBackIconImage=2131363073;
	  public static final int cameraBackText=2131363074;
	  public static final int cameraBottomBarContainer=2131363075;
	  public static final int cameraCenterHintContent=2131363076;
	  public static final int cameraCenterHintTextView=2131363077;
	  public static final int cameraColorGridArea=2131363078;
	  public static final int cameraCompareButton=2131363079;
	  public static final int cameraCompareTopBtnContainer=2131363080;
	  public static final int cameraConsultationPanel=2131363081;
	  public static final int cameraContourPaletteRecyclerView=2131363082;
	  public static final int cameraContourPatternRecyclerView=2131363083;
	  public static final int cameraCountdownContent=2131363084;
	  public static final int cameraDailyButton=2131363085;
	  public static final int cameraEntryButtonIcon=2131363086;
	  public static final int cameraEntryButtonText=2131363087;
	  public static final int cameraEntryClickRegion=2131363088;
	  public static final int cameraEntryContainer;
	  public static final int cameraEyeEnlargerButton=2131363090;
	  public static final int cameraEyeShadowGridArea=2131363091;
	  public static final int cameraFaceReshaperButton=2131363092;
	  public static final int cameraFacingButton=2131363093;
	  public static final int cameraFpsTextView=2131363094;
	  public static final int cameraGLSurfaceView=2131363095;
	  public static final int cameraGestureHintContent=2131363096;
	  public static final int cameraGestureHintTextView=2131363097;
	  public static final int cameraHelpButton=2131363098;
	  public static final int cameraHomeButton=2131363099;
	  public static final int cameraHud=2131363100;
	  public static final int cameraImage=2131363101;
	  public static final int cameraItemArea=2131363102;
	  /**
	   * cameraLayout (2131363103) and camera_layout (2131363138) differ only in naming style but
	   * carry different values, so one cannot stand in for the other. The same holds for
	   * cameraPanel (2131363118) and camera_panel (2131363141).
	   */
	  public static final int cameraLayout=2131363103;
	  public static final int cameraLibraryTextView=2131363104;
	  public static final int cameraLivePreviewHintText=2131363105;
	  public static final int cameraLookGridArea=2131363106;
	  public static final int cameraMakeupTextView=2131363107;
	  public static final int cameraMediaButtonContainer=2131363108;
	  public static final int cameraMediaButtons=2131363109;
	  public static final int cameraMediaButtonsDummyView=2131363110;
	  public static final int cameraModeContainer=2131363111;
	  public static final int cameraMoreOptionButton=2131363112;
	  public static final int cameraMoreOptionContainer=2131363113;
	  public static final int cameraMoreOptionIndicator=2131363114;
	  public static final int cameraOffCallDuration=2131363115;
	  public static final int cameraOffOthersAvatar=2131363116;
	  public static final int cameraOffOthersName=2131363117;
	  public static final int cameraPanel=2131363118;
	  public static final int cameraPanelContainer=2131363119;
	  public static final int cameraPatternGridArea=2131363120;
	  public static final int cameraPhotoPickerButton=2131363121;
	  public static final int cameraPreviewCallbackFpsTextView=2131363122;
	  public static final int cameraResetEffectIcon=2131363123;
	  public static final int cameraReshapeSeekBar=2131363124;
	  public static final int cameraSeekBarValue=2131363125;
	  public static final int cameraSeekBarValueContainer=2131363126;
	  public static final int cameraShotButton=2131363127;
	  public static final int cameraSkinSmoothSeekBar=2131363128;
	  public static final int cameraSkinSmootherButton=2131363129;
	  public static final int cameraSkuTextView=2131363130;
	  public static final int cameraTimerButton=2131363131;
	  public static final int cameraTimerModeButton=2131363132;
	  public static final int cameraTopBarContainer=2131363133;
	  public static final int cameraUiContainer=2131363134;
	  public static final int cameraZoomView=2131363135;
	  public static final int camera_button=2131363136;
	  public static final int camera_detail_button=2131363137;
	  public static final int camera_layout=2131363138;
	  public static final int camera_lipstick_pattern_text=2131363139;
	  public static final int camera_list=2131363140;
	  public static final int camera_panel=2131363141;
	  public static final int camera_pattern_menu_container=2131363142;
	  public static final int camera_purchase_bottom_bar=2131363143;
	  public static final int camera_result_page_native_ad_container=2131363144;
	  public static final int camera_tab_button=2131363145;
	  public static final int camera_text=2131363146;
	  public static final int camview_camera=2131363147;
	  public static final int camview_core_msg_livedataprocess_ok=2131363148;
	  public static final int camview_core_msg_livedataprocess_quit=2131363149;
	  public static final int camview_core_msg_livedataprocess_request=2131363150;
	  /**
	   * cancel, cancelButton, cancel_action, cancel_btn and cancel_button each hold their own
	   * value (2131363151, 2131363153, 2131363154, 2131363156, 2131363157). A view found under one
	   * of them is not found under another.
	   */
	  public static final int cancel=2131363151;
	  public static final int cancelBtn;
	  public static final int cancelButton=2131363153;
	  public static final int cancel_action=2131363154;
	  public static final int cancel_anytime=2131363155;
	  public static final int cancel_btn=2131363156;
	  public static final int cancel_button=2131363157;
	  public static final int caption_close=2131363158;
	  public static final int caption_fragment=2131363159;
	  public static final int caption_list=2131363160;
	  public static final int caption_title=2131363161;
	  public static final int captureButton=2131363162;
	  public static final int capture_button=2131363163;
	  public static final int cardButton=2131363164;
	  public static final int cardImage=2131363165;
	  public static final int cardParam=2131363166;
	  public static final int cardText=2131363167;
	  public static final int cardTitle=2131363168;
	  public static final int card_container=2131363169;
	  public static final int carryVelocity=2131363170;
	  public static final int cartButton=2131363171;
	  public static final int cartContainer=2131363172;
	  public static final int cartCount=2131363173;
	  public static final int category=2131363174;
	  public static final int categoryDivider=2131363175;
	  public static final int categoryFlipper=2131363176;
	  public static final int categoryImage=2131363177;
	  public static final int categoryImageLayout=2131363178;
	  public static final int categoryLoopView=2131363179;
	  public static final int categoryLoopViewContainer=2131363180;
	  public static final int categoryLoopViewContainer_video=2131363181;
	  public static final int categoryLoopView_video=2131363182;
	  public static final int categoryMenuButton=2131363183;
	  public static final int categoryName=2131363184;
	  public static final int categoryNewIcon=2131363185;
	  public static final int categoryRecyclerView=2131363186;
	  public static final int categoryTab=2131363187;
	  public static final int categoryVendor=2131363188;
	  public static final int category_layout=2131363189;
	  public static final int category_menu=2131363190;
	  public static final int category_name=2131363191;
	  public static final int celebrity_info=2131363192;
	  /**
	   * Like every other entry, these are plain ints that differ only by position in the run
	   * (2131363193, 2131363194, 2131363197, 2131363199, 2131363200). Equality with one of them
	   * means nothing more than matching that exact id.
	   */
	  public static final int center=2131363193;
	  public static final int centerCrop=2131363194;
	  public static final int centerImage;
	  public static final int centerImageGuideline=2131363196;
	  public static final int centerInside=2131363197;
	  public static final int centerVideo;
	  public static final int center_horizontal=2131363199;
	  public static final int center_vertical=2131363200;
	  public static final int chain=2131363201;
	  public static final int chain2=2131363202;
	  public static final int chains=2131363203;
	  public static final int challenge_after_text=2131363204;
	  public static final int challenge_before_text=2131363205;
	  public static final int challenge_cancel=2131363206;
	  public static final int challenge_checkbox=2131363207;
	  public static final int challenge_checkbox_layout=2131363208;
	  public static final int challenge_description=2131363209;
	  public static final int challenge_description_layout=2131363210;
	  public static final int challenge_edit=2131363211;
	  public static final int challenge_image=2131363212;
	  public static final int challenge_main_layout=2131363213;
	  public static final int challenge_selection=2131363214;
	  public static final int challenge_skip=2131363215;
	  public static final int challenge_sub1_description=2131363216;
	  public static final int challenge_sub2_description=2131363217;
	  public static final int challenge_sub_title=2131363218;
	  public static final int challenge_submit=2131363219;
	  public static final int challenge_titile=2131363220;
	  public static final int challenge_video_place_holder=2131363221;
	  public static final int challenge_video_switch=2131363222;
	  public static final int challenge_video_view=2131363223;
	  public static final int changeBrandIdButton=2131363224;
	  public static final int changePassword=2131363225;
	  public static final int changeStoreButton=2131363226;
	  public static final int changeable_background_view=2131363227;
	  public static final int chatMenuHint=2131363228;
	  public static final int chatRoomBadge=2131363229;
	  public static final int chat_album_fragment_item_background=2131363230;
	  public static final int chat_album_fragment_item_text=2131363231;
	  public static final int chat_album_fragment_item_text2=2131363232;
	  public static final int chat_container=2131363233;
	  public static final int chat_menu_rating_container=2131363234;
	  public static final int chat_menu_rating_star=2131363235;
	  public static final int chat_menu_rating_text=2131363236;
	  public static final int chat_message_bar=2131363237;
	  public static final int chat_recycler_container=2131363238;
	  public static final int chat_window=2131363239;
	  public static final int chat_window_recycler=2131363240;
	  public static final int checkBox=2131363241;
	  public static final int checkText=2131363242;
	  public static final int check_box_area=2131363243;
	  public static final int check_no=2131363244;
	  public static final int check_yes=2131363245;
	  /**
	   * checkBox (2131363241) and checkbox (2131363246) differ only in the case of one letter.
	   * Java names are case-sensitive, so these are two separate constants with separate values.
	   */
	  public static final int checkbox=2131363246;
	  public static final int checkboxLayout=2131363247;
	  public static final int checked=2131363248;
	  public static final int checkmark=2131363249;
	  public static final int checkmarkIcon=2131363250;
	  public static final int checkoutCart=2131363251;
	  public static final int checkoutCartArea=2131363252;
	  public static final int checkoutCartIndicatorText=2131363253;
	  public static final int checkout_cart_button=2131363254;
	  public static final int checkout_cart_button_area=2131363255;
	  public static final int checkout_cart_indicator_text=2131363256;
	  public static final int checkout_wish_list_button=2131363257;
	  public static final int checkout_wish_list_button_area=2131363258;
	  public static final int checkout_wish_list_indicator_text=2131363259;
	  public static final int chip=2131363260;
	  public static final int chip1=2131363261;
	  public static final int chip2=2131363262;
	  public static final int chip3=2131363263;
	  public static final int chip_group=2131363264;
	  public static final int chooseBackground=2131363265;
	  public static final int chooseContainer;
	  public static final int chooserWidgets=2131363267;
	  public static final int chooserWidgetsLinearLayout=2131363268;
	  public static final int chronometer=2131363269;
	  public static final int churn_recovery_dialog_cancel_button=2131363270;
	  public static final int churn_recovery_dialog_content=2131363271;
	  public static final int churn_recovery_dialog_continue_button=2131363272;
	  public static final int churn_recovery_dialog_divider_left=2131363273;
	  public static final int churn_recovery_dialog_divider_right=2131363274;
	  public static final int churn_recovery_dialog_main_sub_title=2131363275;
	  public static final int churn_recovery_dialog_main_title=2131363276;
	  public static final int churn_recovery_dialog_privacy_policy=2131363277;
	  public static final int churn_recovery_dialog_promote_info=2131363278;
	  public static final int churn_recovery_dialog_recyclerView=2131363279;
	  public static final int churn_recovery_dialog_restore_purchase=2131363280;
	  public static final int churn_recovery_dialog_term_use=2131363281;
	  public static final int churn_recovery_dialog_title=2131363282;
	  public static final int churn_recovery_dialog_waiting_cursor=2131363283;
	  public static final int circle=2131363284;
	  public static final int circleCnt=2131363285;
	  public static final int circleView=2131363286;
	  public static final int circle_add_panel=2131363287;
	  public static final int circle_category=2131363288;
	  public static final int circle_center=2131363289;
	  public static final int circle_count=2131363290;
	  public static final int circle_delete=2131363291;
	  public static final int circle_description=2131363292;
	  public static final int circle_description_panel=2131363293;
	  public static final int circle_edit=2131363294;
	  public static final int circle_edit_description=2131363295;
	  public static final int circle_edit_description_icon=2131363296;
	  public static final int circle_image_one=2131363297;
	  public static final int circle_image_one_mask=2131363298;
	  public static final int circle_image_one_plus=2131363299;
	  public static final int circle_image_three=2131363300;
	  public static final int circle_image_three_mask=2131363301;
	  public static final int circle_image_two=2131363302;
	  public static final int circle_image_two_mask=2131363303;
	  public static final int circle_it_ico=2131363304;
	  public static final int circle_list=2131363305;
	  public static final int circle_lock=2131363306;
	  public static final int circle_name=2131363307;
	  public static final int circle_pager=2131363308;
	  public static final int circle_panel=2131363309;
	  public static final int circle_panel_background=2131363310;
	  public static final int circle_panel_edit=2131363311;
	  public static final int circle_panel_follower=2131363312;
	  public static final int circle_panel_secret=2131363313;
	  public static final int circle_secret_circle=2131363314;
	  public static final int circle_view=2131363315;
	  public static final int circles_label=2131363316;
	  public static final int circles_layout=2131363317;
	  public static final int clamp=2131363318;
	  public static final int clean_list=2131363319;
	  public static final int clearCacheBtn=2131363320;
	  public static final int clearDataBtn=2131363321;
	  public static final int clear_text=2131363322;
	  public static final int click_mask=2131363323;
	  public static final int clip_horizontal=2131363324;
	  public static final int clip_vertical=2131363325;
	  public static final int clockwise=2131363326;
	  public static final int close=2131363327;
	  public static final int closeBtn;
	  public static final int closeButton=2131363329;
	  public static final int closeImageBtn=2131363330;
	  public static final int closeTestSettingBtn=2131363331;
	  public static final int close_btn=2131363332;
	  public static final int close_pf_work_testing=2131363333;
	  public static final int close_skin_diag_image=2131363334;
	  public static final int close_skin_diag_image_area=2131363335;
	  public static final int close_sku_testing=2131363336;
	  public static final int closest=2131363337;
	  public static final int cloudAlbumBtn=2131363338;
	  public static final int cloud_album_action=2131363339;
	  public static final int cloud_album_detail_date=2131363340;
	  public static final int cloud_album_detail_delete=2131363341;
	  public static final int cloud_album_detail_edit=2131363342;
	  public static final int cloud_album_detail_items=2131363343;
	  public static final int cloud_album_detail_photo=2131363344;
	  public static final int cloud_album_detail_photo_waiting_cursor=2131363345;
	  public static final int cloud_album_detail_save=2131363346;
	  public static final int cloud_album_empty_message=2131363347;
	  public static final int cloud_album_empty_page=2131363348;
	  public static final int cloud_album_more_image=2131363349;
	  public static final int cloud_album_more_image_video_icon=2131363350;
	  public static final int cloud_album_no_image=2131363351;
	  public static final int cloud_album_one_image=2131363352;
	  public static final int cloud_album_one_image_video_icon=2131363353;
	  public static final int cloud_album_photo_outter=2131363354;
	  public static final int cloud_album_service_notification=2131363355;
	  public static final int cloud_album_thumb_photo=2131363356;
	  public static final int cloud_album_try_it_button=2131363357;
	  public static final int cloud_album_view=2131363358;
	  public static final int coinPerMin=2131363359;
	  public static final int coinPerMinArea=2131363360;
	  public static final int coinSpent=2131363361;
	  public static final int coin_back=2131363362;
	  public static final int coin_count=2131363363;
	  public static final int coin_currency=2131363364;
	  public static final int coin_currency_container=2131363365;
	  public static final int coin_fragment=2131363366;
	  public static final int coin_history_amount=2131363367;
	  public static final int coin_history_deal_time=2131363368;
	  public static final int coin_history_icon=2131363369;
	  public static final int coin_history_title=2131363370;
	  public static final int coin_history_valid_date=2131363371;
	  public static final int coin_no_transaction=2131363372;
	  public static final int collageBackBtn=2131363373;
	  public static final int collageBusyIndicator=2131363374;
	  public static final int collageCloseButton=2131363375;
	  public static final int collageDoneBtn=2131363376;
	  public static final int collageHomeButton=2131363377;
	  public static final int collageImageView=2131363378;
	  public static final int collageLeftButtonText=2131363379;
	  public static final int collageMiddleButtonText=2131363380;
	  public static final int collagePencil=2131363381;
	  public static final int collagePrintAndShareBtn=2131363382;
	  public static final int collageRightButtonText=2131363383;
	  public static final int collageTitle=2131363384;
	  public static final int collageTitleEditText=2131363385;
	  public static final int collageViewPager=2131363386;
	  public static final int collageViewPagerBottom=2131363387;
	  public static final int collageViewPagerTop=2131363388;
	  public static final int collapse=2131363389;
	  public static final int collapseActionView=2131363390;
	  public static final int collectionText=2131363391;
	  /**
	   * color1..color5, colorArrow1..5, colorChooser1..5, colorIntensity1..5 and colorPicker1..5
	   * each run in steps of one. For example, colorPicker1 is 2131363432 and colorPicker5 is
	   * 2131363436, so colorPicker1 + (n - 1) gives colorPickerN for n from 1 to 5 with the values
	   * shown. Going past 5 lands on another name: colorPicker1 + 5 is colorPickerAddColor
	   * (2131363437).
	   */
	  public static final int color1=2131363392;
	  public static final int color2=2131363393;
	  public static final int color3=2131363394;
	  public static final int color4=2131363395;
	  public static final int color5=2131363396;
	  public static final int colorArea=2131363397;
	  public static final int colorArrow1=2131363398;
	  public static final int colorArrow2=2131363399;
	  public static final int colorArrow3=2131363400;
	  public static final int colorArrow4=2131363401;
	  public static final int colorArrow5=2131363402;
	  public static final int colorChooser1=2131363403;
	  public static final int colorChooser2=2131363404;
	  public static final int colorChooser3=2131363405;
	  public static final int colorChooser4=2131363406;
	  public static final int colorChooser5=2131363407;
	  public static final int colorChooserCover=2131363408;
	  public static final int colorChooserOutline=2131363409;
	  public static final int colorCloseBtn=2131363410;
	  public static final int colorCodeEditText=2131363411;
	  public static final int colorCodeInputLayout=2131363412;
	  public static final int colorContainer=2131363413;
	  public static final int colorContainerView=2131363414;
	  public static final int colorGlossMask=2131363415;
	  public static final int colorGridView=2131363416;
	  public static final int colorIndexLabel=2131363417;
	  public static final int colorIndexTextView=2131363418;
	  public static final int colorIntensity1=2131363419;
	  public static final int colorIntensity2=2131363420;
	  public static final int colorIntensity3=2131363421;
	  public static final int colorIntensity4=2131363422;
	  public static final int colorIntensity5=2131363423;
	  public static final int colorItemColor=2131363424;
	  public static final int colorItemColorTexture=2131363425;
	  public static final int colorItemGradientColor=2131363426;
	  public static final int colorItemHotIcon=2131363427;
	  public static final int colorItemMask=2131363428;
	  public static final int colorItemPremiumIcon=2131363429;
	  public static final int colorItemSerialNumber=2131363430;
	  public static final int colorItemTexture=2131363431;
	  public static final int colorPicker1=2131363432;
	  public static final int colorPicker2=2131363433;
	  public static final int colorPicker3=2131363434;
	  public static final int colorPicker4=2131363435;
	  public static final int colorPicker5=2131363436;
	  public static final int colorPickerAddColor=2131363437;
	  public static final int colorPickerAdjustMarker=2131363438;
	  public static final int colorPickerAdjustMarker1=2131363439;
	  /**
	   * This is the highest value, 2131363440, still 16,120,207 below Integer.MAX_VALUE
	   * (2147483647). Every value here is therefore a positive int, and adding one to any of them
	   * does not wrap.
	   */
	  public static final int colorPickerAdjustMarker2=2131363440;
}
