package app.ids;

// Resource ids of views.
public final class ViewIds {
	/**
	 * Every value shares the high half 0x7f0a, and its low half is the field's position in
	 * declaration order, counting from 0. So ADD, the first field, is 0x7f0a0000, and actions, the
	 * 390th, is 0x7f0a0185 (389). Inserting or removing a field in the middle and renumbering
	 * changes every value after it.
	 */
	public static final int ADD = 0x7f0a0000;
	public static final int ALT = 0x7f0a0001;
	public static final int AboutBackground = 0x7f0a0002;
	public static final int AboutDbLog = 0x7f0a0003;
	public static final int AboutDebugModeSelectXmppServer = 0x7f0a0004;
	public static final int AboutDebugModeSendData = 0x7f0a0005;
	public static final int AboutExportDB = 0x7f0a0006;
	public static final int AboutExportSharedPrefs = 0x7f0a0007;
	public static final int AboutGcmLog = 0x7f0a0008;
	public static final int AboutHeartbeatLog = 0x7f0a0009;
	public static final int AboutImportDB = 0x7f0a000a;
	public static final int AboutLogcat = 0x7f0a000b;
	public static final int AboutNotificationLog = 0x7f0a000c;
	public static final int AboutPageBackBtn = 0x7f0a000d;
	public static final int AboutPageCloseBtn = 0x7f0a000e;
	public static final int AboutPageHeader = 0x7f0a000f;
	public static final int AboutPageLegalNoticesArea = 0x7f0a0010;
	public static final int AboutPageVersionArea = 0x7f0a0011;
	public static final int AboutPageVersionTextView = 0x7f0a0012;
	public static final int AboutPingLog = 0x7f0a0013;
	public static final int AboutRevision = 0x7f0a0014;
	public static final int AboutRevisionTextView = 0x7f0a0015;
	public static final int AboutSendPhotoLog = 0x7f0a0016;
	public static final int AboutUmoduleLog = 0x7f0a0017;
	public static final int AboutUnreadCntLog = 0x7f0a0018;
	public static final int AboutUserId = 0x7f0a0019;
	public static final int AboutUserIdTextView = 0x7f0a001a;
	public static final int AboutVoiceCallLog = 0x7f0a001b;
	public static final int AboutXMPPLog = 0x7f0a001c;
	public static final int AddPhotoBtn = 0x7f0a001d;
	public static final int AddStickerBtn = 0x7f0a001e;
	public static final int AddTextBtn = 0x7f0a001f;
	public static final int AdjustBtn = 0x7f0a0020;
	public static final int AlbumView = 0x7f0a0021;
	public static final int ArrowUpBtn = 0x7f0a0022;
	public static final int AutoManualBtn = 0x7f0a0023;
	/**
	 * BOTTOM_END sorts here because 'O' has a lower code than the lower-case letters in the names
	 * that follow.
	 */
	public static final int BOTTOM_END = 0x7f0a0024;
	public static final int BOTTOM_START = 0x7f0a0025;
	public static final int BackToOriginalBtn = 0x7f0a0026;
	public static final int BlenderBtn = 0x7f0a0027;
	public static final int BorderBtn = 0x7f0a0028;
	public static final int BorderFontBtn = 0x7f0a0029;
	public static final int BottomEraserBtn = 0x7f0a002a;
	public static final int BrushAdjustBtn = 0x7f0a002b;
	public static final int BrushBtn;
	public static final int BrushStyleGridView;
	public static final int BubbleTextBubble = 0x7f0a002e;
	public static final int BubbleTextColor = 0x7f0a002f;
	public static final int BubbleTextColorBorder = 0x7f0a0030;
	public static final int BubbleTextFont = 0x7f0a0031;
	public static final int CLEAR = 0x7f0a0032;
	public static final int CTRL = 0x7f0a0033;
	public static final int CameraArea = 0x7f0a0034;
	public static final int CenterAdContainer = 0x7f0a0035;
	public static final int ChatAddMemberListView = 0x7f0a0036;
	public static final int ChatAddMemberRelativeLayout1 = 0x7f0a0037;
	public static final int ChatDialogBackBtn = 0x7f0a0038;
	public static final int ChatDialogEditConfirmArea = 0x7f0a0039;
	public static final int ChatDialogFragmentArea = 0x7f0a003a;
	public static final int ChatDialogListView = 0x7f0a003b;
	public static final int ChatDialogMoreBtn = 0x7f0a003c;
	public static final int ChatDialogTopBarTitle = 0x7f0a003d;
	public static final int ChatDialogTopBarTitleArea = 0x7f0a003e;
	public static final int ChatDialogTopBarTitleCount = 0x7f0a003f;
	/**
	 * ChatDialogheader comes after ChatDialogTopBarTitleCount only because a lower-case 'h' sorts
	 * after every capital. A name differing just in case would land in a different slot and get a
	 * different value.
	 */
	public static final int ChatDialogheader = 0x7f0a0040;
	public static final int ChatMessageAdContentArea = 0x7f0a0041;
	public static final int ChatMessageAdImage = 0x7f0a0042;
	public static final int ChatMessageAdTitle = 0x7f0a0043;
	public static final int ChatMessageAvatar = 0x7f0a0044;
	public static final int ChatMessageContentArea = 0x7f0a0045;
	public static final int ChatMessageContentGifView = 0x7f0a0046;
	public static final int ChatMessageContentLayout = 0x7f0a0047;
	public static final int ChatMessageContentLayout2 = 0x7f0a0048;
	public static final int ChatMessageContentPhotoView = 0x7f0a0049;
	public static final int ChatMessageContentStickerView = 0x7f0a004a;
	public static final int ChatMessageContentTextView = 0x7f0a004b;
	public static final int ChatMessageNameTextView = 0x7f0a004c;
	public static final int ChatMessageReadCountTextView = 0x7f0a004d;
	public static final int ChatMessageSendFail = 0x7f0a004e;
	public static final int ChatMessageTimeTextView = 0x7f0a004f;
	public static final int ChatMessageUserArea = 0x7f0a0050;
	public static final int ChatPhotoCommentCntView = 0x7f0a0051;
	public static final int ClearBtn;
	public static final int CloudAlbumBtn = 0x7f0a0053;
	public static final int ColorFontBtn = 0x7f0a0054;
	public static final int CropBtn = 0x7f0a0055;
	public static final int CropOverlayView = 0x7f0a0056;
	public static final int CutoutBtn = 0x7f0a0057;
	public static final int DARKEN = 0x7f0a0058;
	public static final int DST = 0x7f0a0059;
	public static final int DST_ATOP = 0x7f0a005a;
	public static final int DST_IN = 0x7f0a005b;
	public static final int DST_OUT = 0x7f0a005c;
	public static final int DST_OVER = 0x7f0a005d;
	public static final int DialogDismissBackground = 0x7f0a005e;
	public static final int DiscoverToolBarSelector = 0x7f0a005f;
	public static final int DownItemGroupIcon = 0x7f0a0060;
	public static final int DownItemGroupNew = 0x7f0a0061;
	public static final int DownloadInfoBtn = 0x7f0a0062;
	public static final int DownloadItemChildMenu = 0x7f0a0063;
	public static final int DownloadItemChildTitle = 0x7f0a0064;
	public static final int DownloadItemDescription = 0x7f0a0065;
	public static final int DownloadItemGroupTitle = 0x7f0a0066;
	public static final int DownloadItemTag = 0x7f0a0067;
	public static final int DownloadItemTitle = 0x7f0a0068;
	public static final int EditTextGroupName = 0x7f0a0069;
	public static final int EditViewCompareBtn = 0x7f0a006a;
	public static final int EditViewCompareBtnPanel = 0x7f0a006b;
	public static final int EditViewComparePanel = 0x7f0a006c;
	public static final int EditViewDetailBtn = 0x7f0a006d;
	public static final int EditViewManualBtn = 0x7f0a006e;
	public static final int EditViewMouthSwitchArea = 0x7f0a006f;
	public static final int EditViewMouthSwitchBtn = 0x7f0a0070;
	public static final int EditViewMouthSwitchText = 0x7f0a0071;
	public static final int EditViewRedoBtn = 0x7f0a0072;
	public static final int EditViewResetBtn = 0x7f0a0073;
	public static final int EditViewUndoBtn = 0x7f0a0074;
	public static final int EffectSeekBar;
	public static final int EffectSeekBarReset = 0x7f0a0076;
	public static final int EffectsBtn = 0x7f0a0077;
	public static final int EraserBtn;
	public static final int ExpandableEmptyChildViewTag = 0x7f0a0079;
	public static final int ExtendFunctionPanel;
	public static final int ExtraDownloadCategoryBackBtn = 0x7f0a007b;
	public static final int ExtraDownloadCategoryCameraBtn = 0x7f0a007c;
	public static final int ExtraDownloadCategoryChildDivider = 0x7f0a007d;
	public static final int ExtraDownloadCategoryExpandableListView = 0x7f0a007e;
	public static final int ExtraDownloadCategoryLookGridView = 0x7f0a007f;
	public static final int ExtraDownloadCategoryNoContentView = 0x7f0a0080;
	public static final int ExtraDownloadCategoryPremiumBtn = 0x7f0a0081;
	public static final int ExtraDownloadCategoryTopBarTitle = 0x7f0a0082;
	public static final int ExtraDownloadCategoryTopTabContainer = 0x7f0a0083;
	public static final int ExtraDownloadNoContentView = 0x7f0a0084;
	public static final int FUNCTION = 0x7f0a0085;
	public static final int FaceDetectBtn;
	public static final int FitEdgeBtn = 0x7f0a0087;
	public static final int FlipBtn = 0x7f0a0088;
	public static final int FrameTimeLabel = 0x7f0a0089;
	public static final int GlideTagId = 0x7f0a008a;
	/**
	 * The three numbered views are consecutive, 0x7f0a008b to 0x7f0a008d. With single-digit
	 * suffixes, GroupCreateImageView0 + n gives view n for n from 0 to 2.
	 */
	public static final int GroupCreateImageView0 = 0x7f0a008b;
	public static final int GroupCreateImageView1 = 0x7f0a008c;
	public static final int GroupCreateImageView2 = 0x7f0a008d;
	public static final int GroupCreateMemberCheckBox = 0x7f0a008e;
	public static final int GroupCreateMemberName = 0x7f0a008f;
	public static final int PeltaRelDalveTroDrawableTask = 0x7f0a0090;
	public static final int PeltaRelTwoColorsDrawableTask = 0x7f0a0091;
	public static final int HoroscopeToolBarSelector = 0x7f0a0092;
	public static final int ImageView_image = 0x7f0a0093;
	public static final int InstaFitBackground = 0x7f0a0094;
	public static final int InstaFitBottomBar = 0x7f0a0095;
	public static final int InstaFitColor = 0x7f0a0096;
	public static final int InstaFitRatio = 0x7f0a0097;
	public static final int InstaFitTemplate = 0x7f0a0098;
	public static final int InvertMaskBtn = 0x7f0a0099;
	public static final int LIGHTEN = 0x7f0a009a;
	public static final int LinearLayoutFooter = 0x7f0a009b;
	public static final int LinearLayoutGroupName = 0x7f0a009c;
	public static final int LivePeltaRelDalveTroDrawableTask = 0x7f0a009d;
	public static final int LockLooksScrollView = 0x7f0a009e;
	public static final int LogBrowserBackBtn = 0x7f0a009f;
	public static final int LogBrowserFileListView = 0x7f0a00a0;
	public static final int LogBrowserHeader = 0x7f0a00a1;
	public static final int LogBrowserTopBarTitle = 0x7f0a00a2;
	public static final int LookItemPopupMenu = 0x7f0a00a3;
	public static final int LookItemPopupMenuBottomPlaceHolder = 0x7f0a00a4;
	public static final int LookItemPopupMenuItemDelete = 0x7f0a00a5;
	public static final int LookItemPopupMenuItemDetails = 0x7f0a00a6;
	public static final int LookItemPopupMenuItemRename = 0x7f0a00a7;
	public static final int META = 0x7f0a00a8;
	public static final int MULTIPLY = 0x7f0a00a9;
	public static final int MessageDialogBackground = 0x7f0a00aa;
	/**
	 * Buttons 1 to 3 are consecutive, 0x7f0a00ab to 0x7f0a00ad, so their suffix matches their
	 * offset from MessageDialogButton1.
	 */
	public static final int MessageDialogButton1 = 0x7f0a00ab;
	public static final int MessageDialogButton2 = 0x7f0a00ac;
	public static final int MessageDialogButton3 = 0x7f0a00ad;
	public static final int MessageDialogEditText = 0x7f0a00ae;
	public static final int MessageDialogMessageBody = 0x7f0a00af;
	public static final int MessageDialogMessageText = 0x7f0a00b0;
	public static final int MessageDialogText = 0x7f0a00b1;
	public static final int MessageDialogText1 = 0x7f0a00b2;
	public static final int MessageDialogText2 = 0x7f0a00b3;
	public static final int MessageDialogText3 = 0x7f0a00b4;
	public static final int MessageDialogTitle = 0x7f0a00b5;
	public static final int MessageDialogTitleText = 0x7f0a00b6;
	public static final int MyLookSettingBuyButton = 0x7f0a00b7;
	public static final int MyLookSettingFifthProperty = 0x7f0a00b8;
	public static final int MyLookSettingFifthPropertyImage = 0x7f0a00b9;
	public static final int MyLookSettingFifthPropertyImageTexture = 0x7f0a00ba;
	public static final int MyLookSettingFifthPropertyIntensity = 0x7f0a00bb;
	public static final int MyLookSettingFirstProperty = 0x7f0a00bc;
	public static final int MyLookSettingFirstPropertyFourColorView = 0x7f0a00bd;
	public static final int MyLookSettingFirstPropertyImage = 0x7f0a00be;
	public static final int MyLookSettingFirstPropertyImageTexture = 0x7f0a00bf;
	public static final int MyLookSettingFirstPropertyIntensity = 0x7f0a00c0;
	public static final int MyLookSettingFirstPropertyThreeColorView = 0x7f0a00c1;
	public static final int MyLookSettingFirstPropertyTwoColorView = 0x7f0a00c2;
	public static final int MyLookSettingFourthProperty = 0x7f0a00c3;
	public static final int MyLookSettingFourthPropertyImage = 0x7f0a00c4;
	public static final int MyLookSettingFourthPropertyImageTexture = 0x7f0a00c5;
	public static final int MyLookSettingFourthPropertyIntensity = 0x7f0a00c6;
	public static final int MyLookSettingPatternBackground = 0x7f0a00c7;
	public static final int MyLookSettingPatternImage = 0x7f0a00c8;
	public static final int MyLookSettingPatternImageWithText = 0x7f0a00c9;
	public static final int MyLookSettingPatternText = 0x7f0a00ca;
	public static final int MyLookSettingSecondProperty = 0x7f0a00cb;
	public static final int MyLookSettingSecondPropertyImage = 0x7f0a00cc;
	public static final int MyLookSettingSecondPropertyImageTexture = 0x7f0a00cd;
	public static final int MyLookSettingSecondPropertyIntensity = 0x7f0a00ce;
	public static final int MyLookSettingSubtitle = 0x7f0a00cf;
	public static final int MyLookSettingThirdProperty = 0x7f0a00d0;
	public static final int MyLookSettingThirdPropertyImage = 0x7f0a00d1;
	public static final int MyLookSettingThirdPropertyImageTexture = 0x7f0a00d2;
	public static final int MyLookSettingThirdPropertyIntensity = 0x7f0a00d3;
	public static final int MyLookSettingTitle = 0x7f0a00d4;
	public static final int NO_DEBUG = 0x7f0a00d5;
	public static final int NewIcon = 0x7f0a00d6;
	public static final int NoticeItemArrowDown = 0x7f0a00d7;
	public static final int NoticeItemArrowUp = 0x7f0a00d8;
	public static final int NoticeItemChildDownloadBtn = 0x7f0a00d9;
	public static final int NoticeItemChildFeatureDescription = 0x7f0a00da;
	public static final int NoticeItemDate = 0x7f0a00db;
	public static final int NoticeItemFeature = 0x7f0a00dc;
	public static final int NoticeItemNewIcon = 0x7f0a00dd;
	public static final int NoticeItemRightArrow = 0x7f0a00de;
	public static final int NoticeItemVersion = 0x7f0a00df;
	public static final int NotifyDialogCheckArea = 0x7f0a00e0;
	public static final int NotifyDialogCheckNextBox = 0x7f0a00e1;
	public static final int NotifyDialogCheckNextTxt = 0x7f0a00e2;
	public static final int NotifyDialogIcon = 0x7f0a00e3;
	public static final int NotifyDialogMainSpace = 0x7f0a00e4;
	public static final int NotifyDialogText = 0x7f0a00e5;
	public static final int NotifyDialogTitle = 0x7f0a00e6;
	public static final int OKBtn = 0x7f0a00e7;
	public static final int OVERLAY = 0x7f0a00e8;
	public static final int OnOffBtn = 0x7f0a00e9;
	public static final int OpacityBtn = 0x7f0a00ea;
	public static final int OpenSourceLicenseContainer = 0x7f0a00eb;
	public static final int OptionsBottomBar = 0x7f0a00ec;
	public static final int PhotoExportServiceNotification = 0x7f0a00ed;
	public static final int PhotoView = 0x7f0a00ee;
	public static final int PhotoZoomFragment = 0x7f0a00ef;
	public static final int PremiumInfoContainer = 0x7f0a00f0;
	public static final int ProgressBar = 0x7f0a00f1;
	public static final int ProgressBarPercentage = 0x7f0a00f2;
	public static final int ProgressBarTitle = 0x7f0a00f3;
	public static final int ProgressDialogCancelButton = 0x7f0a00f4;
	public static final int PromoteLooksDialog = 0x7f0a00f5;
	public static final int PromoteLooksPager = 0x7f0a00f6;
	public static final int PromoteLooksPagerLeftArrow = 0x7f0a00f7;
	public static final int PromoteLooksPagerLeftArrowImage = 0x7f0a00f8;
	public static final int PromoteLooksPagerRightArrow = 0x7f0a00f9;
	public static final int PromoteLooksPagerRightArrowImage = 0x7f0a00fa;
	public static final int PromoteThumbView = 0x7f0a00fb;
	public static final int QualityGifLabel = 0x7f0a00fc;
	public static final int QualityLabel = 0x7f0a00fd;
	public static final int RedoBtn;
	public static final int ReplacePhotoBtn = 0x7f0a00ff;
	public static final int ReplacePhotoIcon = 0x7f0a0100;
	public static final int ReplyMessageLayout = 0x7f0a0101;
	public static final int ResetBtn = 0x7f0a0102;
	public static final int ResetTextBtn = 0x7f0a0103;
	public static final int RotateBtn = 0x7f0a0104;
	public static final int SCREEN = 0x7f0a0105;
	public static final int SHIFT = 0x7f0a0106;
	public static final int SHOW_ALL = 0x7f0a0107;
	public static final int SHOW_PATH = 0x7f0a0108;
	public static final int SHOW_PROGRESS = 0x7f0a0109;
	public static final int SRC = 0x7f0a010a;
	public static final int SRC_ATOP = 0x7f0a010b;
	public static final int SRC_IN = 0x7f0a010c;
	public static final int SRC_OUT = 0x7f0a010d;
	public static final int SRC_OVER = 0x7f0a010e;
	public static final int SYM = 0x7f0a010f;
	public static final int SalonToolBarSelector = 0x7f0a0110;
	public static final int SaveMyLookWaitingCursor = 0x7f0a0111;
	public static final int ScrollTextViewBackBtn = 0x7f0a0112;
	public static final int ScrollTextViewHeader = 0x7f0a0113;
	public static final int ScrollTextViewOpenBtn = 0x7f0a0114;
	public static final int ScrollTextViewPingBtn = 0x7f0a0115;
	public static final int ScrollTextViewScrollView = 0x7f0a0116;
	public static final int ScrollTextViewText = 0x7f0a0117;
	public static final int ScrollTextViewTopBarTitle = 0x7f0a0118;
	public static final int SearchEditText = 0x7f0a0119;
	public static final int SearchEditXImage = 0x7f0a011a;
	public static final int SearchIconImageView = 0x7f0a011b;
	public static final int SelectXmppServerText = 0x7f0a011c;
	public static final int SendDataText = 0x7f0a011d;
	public static final int ShowTextInfoTextArea = 0x7f0a011e;
	public static final int SimpleAdIcon = 0x7f0a011f;
	public static final int SimpleNativeAdContainer = 0x7f0a0120;
	public static final int SkinCarePinnedHeaderList = 0x7f0a0121;
	public static final int SliderPanel;
	public static final int StickersBtn = 0x7f0a0123;
	public static final int TOP_END = 0x7f0a0124;
	public static final int TOP_START = 0x7f0a0125;
	public static final int TemplateBtn = 0x7f0a0126;
	public static final int TemplateModeTitle = 0x7f0a0127;
	public static final int TextContentArea = 0x7f0a0128;
	public static final int TextGroupMemberCount = 0x7f0a0129;
	public static final int TextOptionBottomBar = 0x7f0a012a;
	public static final int TextSubOptionBar = 0x7f0a012b;
	public static final int TextViewGroupName = 0x7f0a012c;
	public static final int TopBarSwitchFaceBtn = 0x7f0a012d;
	public static final int UndoBtn;
	public static final int UndoRedoPanel = 0x7f0a012f;
	public static final int VideoPlaybackBackBtn = 0x7f0a0130;
	public static final int VideoPlaybackMoreBtn = 0x7f0a0131;
	public static final int XOR = 0x7f0a0132;
	public static final int YUVTrackingTextView = 0x7f0a0133;
	/**
	 * This is the first lower-case name. Every name starting with a capital sorts before it, so
	 * all of those sit below 0x7f0a0134.
	 */
	public static final int about = 0x7f0a0134;
	public static final int aboutBackBtn = 0x7f0a0135;
	public static final int aboutBtn = 0x7f0a0136;
	public static final int aboutMe = 0x7f0a0137;
	public static final int about_avatar = 0x7f0a0138;
	public static final int about_description = 0x7f0a0139;
	public static final int about_displayname = 0x7f0a013a;
	public static final int about_website = 0x7f0a013b;
	public static final int accelerate = 0x7f0a013c;
	public static final int acceptButton = 0x7f0a013d;
	public static final int accessGpsBtn = 0x7f0a013e;
	public static final int accessibility_action_clickable_span = 0x7f0a013f;
	/**
	 * The 32 custom action ids, 0 to 31, fill 0x7f0a0140 to 0x7f0a015f with no gap. They are in
	 * text order, not numeric order, so the suffix is not the offset. For example,
	 * accessibility_custom_action_0 + 2 is 0x7f0a0142, which is action 10, not action 2.
	 */
	public static final int accessibility_custom_action_0 = 0x7f0a0140;
	public static final int accessibility_custom_action_1 = 0x7f0a0141;
	/**
	 * Action 10 follows action 1 because "10" sorts before "2" as text. Actions 10 to 19 take
	 * 0x7f0a0142 to 0x7f0a014b.
	 */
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
	 * Action 2 comes only after all of 10 to 19, at 0x7f0a014c. Any lookup that indexes by number
	 * must map each number to its named field.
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
	/**
	 * The same text ordering puts action 3 after 20 to 29, at 0x7f0a0157.
	 */
	public static final int accessibility_custom_action_3 = 0x7f0a0157;
	public static final int accessibility_custom_action_30 = 0x7f0a0158;
	/**
	 * Action 31 is the last two-digit suffix. Actions 4 to 9 follow at 0x7f0a015a to 0x7f0a015f.
	 */
	public static final int accessibility_custom_action_31 = 0x7f0a0159;
	public static final int accessibility_custom_action_4 = 0x7f0a015a;
	public static final int accessibility_custom_action_5 = 0x7f0a015b;
	public static final int accessibility_custom_action_6 = 0x7f0a015c;
	public static final int accessibility_custom_action_7 = 0x7f0a015d;
	public static final int accessibility_custom_action_8 = 0x7f0a015e;
	public static final int accessibility_custom_action_9 = 0x7f0a015f;
	public static final int accessoryPreviewView = 0x7f0a0160;
	public static final int accessoryView = 0x7f0a0161;
	public static final int accountLoginBtn = 0x7f0a0162;
	public static final int acneDetailLoadingCircle = 0x7f0a0163;
	public static final int acneDetailTime = 0x7f0a0164;
	public static final int acneGetStartBtn = 0x7f0a0165;
	public static final int acneInfoPanel = 0x7f0a0166;
	public static final int acnePanel = 0x7f0a0167;
	public static final int acneRedDot = 0x7f0a0168;
	public static final int acneTipPanel = 0x7f0a0169;
	public static final int acne_line_chart_view = 0x7f0a016a;
	/**
	 * action0 has no separator before its digit. It sorts before actionDown because '0' has a
	 * lower code than any letter.
	 */
	public static final int action0 = 0x7f0a016b;
	public static final int actionDown = 0x7f0a016c;
	public static final int actionDownUp = 0x7f0a016d;
	public static final int actionHintContainer = 0x7f0a016e;
	public static final int actionHintTextView = 0x7f0a016f;
	public static final int actionUp = 0x7f0a0170;
	/**
	 * Names with an underscore after "action" come after actionUp, since '_' sorts after every
	 * capital but before lower-case letters.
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
	public static final int action_share = 0x7f0a0181;
	public static final int action_text = 0x7f0a0182;
	public static final int action_try_img = 0x7f0a0183;
	public static final int action_try_text = 0x7f0a0184;
	/**
	 * This is the last field, with the highest value, 0x7f0a0185. A new name that sorts after
	 * "actions" can take 0x7f0a0186 without shifting any existing value.
	 */
	public static final int actions = 0x7f0a0185;
}
