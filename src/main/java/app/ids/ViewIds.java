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
// View resource ids; the ones without an initializer are assigned in the static block.
    /**
     * Fields declared without an initializer are blank finals, so they are not compile-time
     * constants. Code that reads one fetches the value from this class at run time, which forces
     * the static block below to run first. They cannot be switch case labels or annotation element
     * values; code that needs that must use a field that has an initializer.
     */
    public static final int adCloseButton;
    public static final int backLower;
    public static final int backLowerText;
    public static final int backUpper;
    public static final int backUpperText;
    public static final int backgroundImage;
    public static final int backgroundVideo;
    public static final int barrierView;
    public static final int blackGlass;
    public static final int blackGlassButton;
    public static final int blackGlassDescription;
    public static final int blenderSwipeTabBar;
    public static final int brushBtn;
    public static final int button;
    public static final int cameraEntryContainer;
    public static final int cancelBtn;
    public static final int centerImage;
    public static final int centerVideo;
    public static final int chooseContainer;
    public static final int closeBtn;
    public static final int confirmDialogContainer;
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
    public static final int description;
    public static final int detectBtn;
    public static final int digitDivider;
    public static final int digitsSplitter;
    public static final int downloadDialogContainer;
    public static final int durationBarContainer;
    public static final int durationSeekBar;
    public static final int durationValue;
    public static final int editBtnAndPanelContainer;
    public static final int eraserBtn;
    public static final int exportButton;
    public static final int facebookTypeBtn;
    public static final int fbCropTypeCollection;
    public static final int firstDigitMinute;
    public static final int firstDigitSecond;
    public static final int frame100Btn;
    public static final int frame200Btn;
    public static final int frame400Btn;
    public static final int frame50Btn;
    public static final int frameTimeBar;
    public static final int freeTrialFakeToastContainer;
    public static final int freeTrialFakeToastTextView;
    public static final int free_trial_promotion_later;
    public static final int free_trial_promotion_message;
    public static final int free_trial_promotion_sign_up;
    public static final int frontLower;
    public static final int frontLowerText;
    public static final int frontUpper;
    public static final int frontUpperText;
    public static final int functionDisableMask;
    public static final int gifTypeBtn;
    public static final int gridModeContainer1;
    public static final int gridModeContainer2;
    public static final int gridModeContainer3;
    public static final int gridModeContainer4;
    public static final int helpToBc;
    public static final int igCropTypeCollection;
    public static final int imagePreviewView;
    public static final int infiniteDurationBar;
    public static final int instagramTypeBtn;
    public static final int laterDownloadBtn;
    public static final int launcherTilesRegion;
    public static final int liveBrandScheduleCards;
    public static final int modeImage1Border;
    public static final int modeImage2Border;
    public static final int modeImage3Border;
    public static final int modeImage4Border;
    public static final int modelDownloadProgressBar;
    public static final int modelDownloadProgressText;
    public static final int nestedScrollView;
    public static final int no_effect_btn;
    public static final int normalCropTypeCollection;
    public static final int normalDurationBar;
    public static final int panelIconList;
    public static final int photoEditView;
    public static final int photoEntryContainer;
    public static final int photoViewContainer;
    public static final int playPauseButton;
    public static final int premiumMessage;
    public static final int premiumMessageContainer;
    public static final int previewAdContainer;
    public static final int previewBtn;
    public static final int progressDialogContainer;
    public static final int quality1080pBtn;
    public static final int quality2KBtn;
    public static final int quality4KBtn;
    public static final int quality720pBtn;
    public static final int qualityBar;
    public static final int qualityGif1080pBtn;
    public static final int qualityGif360pBtn;
    public static final int qualityGif480pBtn;
    public static final int qualityGif720pBtn;
    public static final int qualityGifBar;
    public static final int rotateContainer;
    public static final int savedView;
    public static final int secondDigitMinute;
    public static final int secondDigitSecond;
    public static final int seekBarRightText;
    public static final int seekBarText;
    public static final int sliderPanelContainer;
    public static final int smartBrushPanel;
    public static final int smartBrushSwitch;
    public static final int smartBrushSwitchBtn;
    public static final int startDownloadBtn;
    public static final int stateItemContainer;
    public static final int stateRadioButton;
    public static final int stateTextView;
    public static final int timeTravelHint;
    public static final int tipHand;
    public static final int tip_layout;
    public static final int title;
    public static final int toolBarApplyBtn;
    public static final int topToolBarBackBtn;
    public static final int topToolBarDoneBtn;
    public static final int tryCloseBtn;
    public static final int tryDescription;
    public static final int trySubscribeBtn;
    public static final int unLockButton;
    /**
     * From here on, fields with an initializer are constant variables. Java writes their values
     * into every class that references them when that class is compiled, so changing a number here
     * reaches a caller only after the caller is recompiled. Reading one of these does not
     * initialize this class, and they can be used as case labels.
     */
    public static final int user_profile_receiveEmail = 2131367332;
    public static final int user_profile_scroll_view = 2131367333;
    public static final int user_profile_send_btn = 2131367334;
    public static final int user_profile_sex_female = 2131367335;
    public static final int user_profile_sex_male = 2131367336;
    public static final int user_profile_sex_unspecified = 2131367337;
    public static final int user_profile_skin_combo = 2131367338;
    public static final int user_profile_skin_dry = 2131367339;
    public static final int user_profile_skin_normal = 2131367340;
    public static final int user_profile_skin_oily = 2131367341;
    public static final int user_profile_skinsensitivity_no = 2131367342;
    public static final int user_profile_skinsensitivity_yes = 2131367343;
    public static final int user_profile_skintone_dark = 2131367344;
    public static final int user_profile_skintone_dark_ico = 2131367345;
    public static final int user_profile_skintone_deep = 2131367346;
    public static final int user_profile_skintone_deep_ico = 2131367347;
    public static final int user_profile_skintone_fair = 2131367348;
    public static final int user_profile_skintone_fair_ico = 2131367349;
    public static final int user_profile_skintone_light = 2131367350;
    public static final int user_profile_skintone_light_ico = 2131367351;
    public static final int user_profile_skintone_med = 2131367352;
    public static final int user_profile_skintone_med_ico = 2131367353;
    public static final int user_profile_title_text = 2131367354;
    public static final int user_review_panel = 2131367355;
    public static final int vendorMenu = 2131367356;
    public static final int vertical = 2131367357;
    public static final int verticalDivider = 2131367358;
    public static final int verticalGuideline90 = 2131367359;
    public static final int verticalGuidelineEnd = 2131367360;
    public static final int verticalGuidelineSixty = 2131367361;
    public static final int verticalGuidelineStart = 2131367362;
    public static final int vertical_only = 2131367363;
    /**
     * This is assigned 2131367364 in the static block, the slot between vertical_only at
     * 2131367363 and videoAutoPlayBtn at 2131367365. A new id nearby must not reuse any of the
     * three.
     */
    public static final int video;
    public static final int videoAutoPlayBtn = 2131367365;
    public static final int videoBackBtn = 2131367366;
    public static final int videoBackIcon = 2131367367;
    public static final int videoBitRateTextView = 2131367368;
    public static final int videoBottomGap = 2131367369;
    public static final int videoContainer = 2131367370;
    public static final int videoContentContainer = 2131367371;
    public static final int videoControlView = 2131367372;
    public static final int videoCountTextView = 2131367373;
    public static final int videoDescription = 2131367374;
    public static final int videoEditBtn = 2131367375;
    public static final int videoEditButton = 2131367376;
    public static final int videoFrom = 2131367377;
    public static final int videoGridView = 2131367378;
    public static final int videoGridViewContainer = 2131367379;
    public static final int videoInfoArea = 2131367380;
    public static final int videoLayout = 2131367381;
    public static final int videoMiddlePart = 2131367382;
    public static final int videoPauseButton = 2131367383;
    public static final int videoPauseCircle = 2131367384;
    /**
     * The static block gives this 2131367385, between videoPauseCircle at 2131367384 and
     * videoPlayButton at 2131367386.
     */
    public static final int videoPlaceHolder;
    public static final int videoPlayButton = 2131367386;
    public static final int videoPlayContainer = 2131367387;
    public static final int videoPlayRoot = 2131367388;
    public static final int videoPlayView = 2131367389;
    public static final int videoPlaybackBottomPanel = 2131367390;
    public static final int videoPlaybackRetryDialogContainer = 2131367391;
    public static final int videoPlaybackTopPanel = 2131367392;
    public static final int videoPlaybackWaitingCursor = 2131367393;
    public static final int videoPlayerFragment = 2131367394;
    public static final int videoPlayerFragmentContainer = 2131367395;
    public static final int videoRecBtn = 2131367396;
    public static final int videoRecModeBtn = 2131367397;
    public static final int videoRecPauseBtn = 2131367398;
    public static final int videoRecStopBtn = 2131367399;
    public static final int videoRecordingDurationPanel = 2131367400;
    public static final int videoRecordingDurationText = 2131367401;
    public static final int videoRecordingIndicator = 2131367402;
    public static final int videoResetButton = 2131367403;
    public static final int videoResetEffectIcon = 2131367404;
    public static final int videoRetakeButton = 2131367405;
    public static final int videoSaveButton = 2131367406;
    public static final int videoSeeker = 2131367407;
    public static final int videoTitle = 2131367408;
    public static final int videoTopArea = 2131367409;
    public static final int videoTopBarTitle = 2131367410;
    /**
     * The static block gives this 2131367411, between videoTopBarTitle at 2131367410 and videoUser
     * at 2131367412.
     */
    public static final int videoTypeBtn;
    public static final int videoUser = 2131367412;
    public static final int videoView = 2131367413;
    public static final int videoWatermarkBtn = 2131367414;
    public static final int video_area = 2131367415;
    public static final int video_area_scroll = 2131367416;
    public static final int video_cancel_button = 2131367417;
    public static final int video_consultation_background_mask = 2131367418;
    public static final int video_consultation_products_container = 2131367419;
    public static final int video_consultation_setting_list = 2131367420;
    public static final int video_controls = 2131367421;
    public static final int video_decoder_gl_surface_view = 2131367422;
    public static final int video_delete_button = 2131367423;
    public static final int video_download_icon = 2131367424;
    public static final int video_duration = 2131367425;
    public static final int video_frame = 2131367426;
    public static final int video_play_icon = 2131367427;
    public static final int video_player = 2131367428;
    public static final int video_save_button = 2131367429;
    public static final int video_send_button = 2131367430;
    public static final int view = 2131367431;
    public static final int view1 = 2131367432;
    public static final int viewPagerLayout = 2131367433;
    public static final int viewSwitcher = 2131367434;
    public static final int view_holder = 2131367435;
    public static final int view_offset_helper = 2131367436;
    public static final int view_pager = 2131367437;
    public static final int view_score_hint = 2131367438;
    public static final int view_space_acne_circle = 2131367439;
    public static final int view_transition = 2131367440;
    public static final int view_tree_lifecycle_owner = 2131367441;
    public static final int view_tree_on_back_pressed_dispatcher_owner = 2131367442;
    public static final int view_tree_saved_state_registry_owner = 2131367443;
    public static final int view_tree_view_model_store_owner = 2131367444;
    /**
     * The static block gives this 2131367445, between view_tree_view_model_store_owner at
     * 2131367444 and viewer_count at 2131367446.
     */
    public static final int viewerLayout;
    public static final int viewer_count = 2131367446;
    public static final int viewpager = 2131367447;
    public static final int virtualTryOnFragment = 2131367448;
    public static final int virtualTryOnView = 2131367449;
    public static final int virtualTryoOnBackgroundView = 2131367450;
    public static final int virtual_capture_button = 2131367451;
    public static final int virtual_header_top_bar = 2131367452;
    public static final int virtual_invite_btn = 2131367453;
    public static final int virtual_me_avatar = 2131367454;
    public static final int virtual_me_avatar_panel = 2131367455;
    public static final int virtual_me_banner_inside = 2131367456;
    public static final int virtual_me_change_avatar_btn = 2131367457;
    public static final int virtual_me_display_name = 2131367458;
    public static final int virtual_me_edit_about = 2131367459;
    public static final int virtual_me_name_panel = 2131367460;
    public static final int virtual_me_top_background = 2131367461;
    public static final int virtual_me_userid = 2131367462;
    public static final int virtual_setting_btn = 2131367463;
    public static final int virtual_top_bar_left_btn = 2131367464;
    public static final int visible = 2131367465;
    public static final int visible_removing_fragment_view_tag = 2131367466;
    public static final int voiceRecordFragmentContainer = 2131367467;
    public static final int volumeSwitcher = 2131367468;
    public static final int vote_text = 2131367469;
    public static final int waistDetectAnimationMask = 2131367470;
    public static final int waitingCircle = 2131367471;
    public static final int waitingCursor = 2131367472;
    public static final int waiting_cursor = 2131367473;
    public static final int waiting_cursor_icon = 2131367474;
    public static final int waiting_text = 2131367475;
    public static final int walkInServiceBtn = 2131367476;
    public static final int walkInServiceTextView = 2131367477;
    /**
     * watermark at 2131367478 and watermarkPosition at 2131367480 alternate with watermarkBtn at
     * 2131367479 and watermarkRecyclerView at 2131367481. Initialized fields and blank finals
     * share one number sequence here, so neither group can be renumbered without checking the
     * other.
     */
    public static final int watermark;
    public static final int watermarkBtn = 2131367479;
    /**
     * The static block gives this 2131367480, the only number free between watermarkBtn and
     * watermarkRecyclerView.
     */
    public static final int watermarkPosition;
    public static final int watermarkRecyclerView = 2131367481;
    public static final int watermarkThumb = 2131367482;
    public static final int watermarkToolBarBackBtn = 2131367483;
    public static final int watermarkToolBarCloseBtn = 2131367484;
    public static final int watermarkToolBarSaveBtn = 2131367485;
    public static final int watermarkToolbar = 2131367486;
    public static final int webViewContainer = 2131367487;
    public static final int web_fragment_container = 2131367488;
    public static final int web_view = 2131367489;
    public static final int web_view_component = 2131367490;
    public static final int web_view_container = 2131367491;
    public static final int welcomeCoinArea = 2131367492;
    public static final int welcome_description = 2131367493;
    public static final int west = 2131367494;
    public static final int when_playing = 2131367495;
    public static final int whiteBackground = 2131367496;
    public static final int whiteBorder = 2131367497;
    public static final int whiteCover = 2131367498;
    public static final int whiteLiner = 2131367499;
    public static final int wide = 2131367500;
    public static final int wigBtn = 2131367501;
    public static final int wigPreviewView = 2131367502;
    public static final int wigView = 2131367503;
    public static final int window_background = 2131367504;
    public static final int winkyFloatingButtonContainer = 2131367505;
    public static final int winkyFloatingButtonText = 2131367506;
    public static final int winkyGiftFloatingLottie = 2131367507;
    public static final int winkyGiftLottie = 2131367508;
    public static final int winkyLuxBackground = 2131367509;
    public static final int winkyLuxContainer = 2131367510;
    public static final int withText = 2131367511;
    public static final int withinBounds = 2131367512;
    public static final int work_info_recyclerview = 2131367513;
    public static final int wrap = 2131367514;
    public static final int wrap_content = 2131367515;
    public static final int wrap_content_constrained = 2131367516;
    public static final int wrap_layout = 2131367517;
    public static final int write_post_add_photo = 2131367518;
    public static final int write_post_add_photo_hint = 2131367519;
    public static final int write_post_add_photo_layout = 2131367520;
    public static final int write_post_content = 2131367521;
    public static final int write_post_layout = 2131367522;
    public static final int write_post_separator = 2131367523;
    public static final int write_post_text = 2131367524;
    public static final int write_post_title = 2131367525;
    public static final int x_left = 2131367526;
    public static final int x_right = 2131367527;
    public static final int y4b_secret_menu = 2131367528;
    public static final int ycpCrossPromotionAction = 2131367529;
    public static final int ycpCrossPromotionBanner = 2131367530;
    public static final int ycpCrossPromotionClose = 2131367531;
    public static final int ycpCrossPromotionDescription = 2131367532;
    public static final int ycpCrossPromotionIcon = 2131367533;
    public static final int ycpCrossPromotionTitle = 2131367534;
    public static final int ycp_dialog_update_now = 2131367535;
    public static final int ycp_upgrade_desc = 2131367536;
    public static final int ycp_upgrade_title = 2131367537;
    public static final int ycs_item_camera_container = 2131367538;
    public static final int ycs_item_discover_container = 2131367539;
    public static final int ycs_item_me_container = 2131367540;
    public static final int ycs_live_notification = 2131367541;
    public static final int ycvIcon = 2131367542;
    /**
     * This and yearSeekBar take 2131367543 and 2131367544, the two numbers between ycvIcon at
     * 2131367542 and ymkbcExtraLayout at 2131367545.
     */
    public static final int yearOldTextView;
    public static final int yearSeekBar;
    public static final int ymkbcExtraLayout = 2131367545;
    public static final int youtube_view = 2131367546;
    public static final int zero_corner_chip = 2131367547;
    public static final int zoom = 2131367548;

    static {
        // This block runs once, when the class is first initialized, and assigns every blank final
        // declared above in declaration order. Each value must stay distinct from every other id
        // in the class, because two views sharing a number cannot be told apart by id lookup.
        BrushBtn = 2131361836;
        BrushStyleGridView = 2131361837;
        ClearBtn = 2131361874;
        EffectSeekBar = 2131361909;
        EraserBtn = 2131361912;
        ExtendFunctionPanel = 2131361914;
        FaceDetectBtn = 2131361926;
        RedoBtn = 2131362046;
        SliderPanel = 2131362082;
        UndoBtn = 2131362094;
        adCloseButton = 2131362185;
        backLower = 2131362369;
        backLowerText = 2131362370;
        backUpper = 2131362373;
        backUpperText = 2131362374;
        backgroundImage = 2131362384;
        backgroundVideo = 2131362393;
        barrierView = 2131362439;
        blackGlass = 2131362865;
        blackGlassButton = 2131362866;
        blackGlassDescription = 2131362867;
        blenderSwipeTabBar = 2131362880;
        brushBtn = 2131362984;
        button = 2131363041;
        cameraEntryContainer = 2131363089;
        cancelBtn = 2131363152;
        centerImage = 2131363195;
        centerVideo = 2131363198;
        chooseContainer = 2131363266;
        closeBtn = 2131363328;
        confirmDialogContainer = 2131363537;
        crop16to9 = 2131363727;
        crop1to1 = 2131363728;
        crop3to4 = 2131363729;
        crop4to3 = 2131363730;
        crop4to5 = 2131363731;
        crop9to16 = 2131363732;
        cropCover = 2131363733;
        cropFeed = 2131363734;
        cropOriginal = 2131363735;
        cropProfile = 2131363736;
        cropStory = 2131363737;
        description = 2131363830;
        detectBtn = 2131363899;
        digitDivider = 2131363930;
        digitsSplitter = 2131363931;
        downloadDialogContainer = 2131363970;
        durationBarContainer = 2131364013;
        durationSeekBar = 2131364016;
        durationValue = 2131364017;
        editBtnAndPanelContainer = 2131364024;
        eraserBtn = 2131364188;
        exportButton = 2131364259;
        facebookTypeBtn = 2131364315;
        fbCropTypeCollection = 2131364332;
        firstDigitMinute = 2131364383;
        firstDigitSecond = 2131364384;
        frame100Btn = 2131364462;
        frame200Btn = 2131364463;
        frame400Btn = 2131364464;
        frame50Btn = 2131364465;
        frameTimeBar = 2131364470;
        freeTrialFakeToastContainer = 2131364478;
        freeTrialFakeToastTextView = 2131364479;
        free_trial_promotion_later = 2131364515;
        free_trial_promotion_message = 2131364516;
        free_trial_promotion_sign_up = 2131364517;
        frontLower = 2131364527;
        frontLowerText = 2131364528;
        frontUpper = 2131364529;
        frontUpperText = 2131364530;
        functionDisableMask = 2131364537;
        gifTypeBtn = 2131364558;
        gridModeContainer1 = 2131364595;
        gridModeContainer2 = 2131364596;
        gridModeContainer3 = 2131364597;
        gridModeContainer4 = 2131364598;
        helpToBc = 2131364628;
        igCropTypeCollection = 2131364681;
        imagePreviewView = 2131364695;
        infiniteDurationBar = 2131364735;
        instagramTypeBtn = 2131364757;
        laterDownloadBtn = 2131364841;
        launcherTilesRegion = 2131364870;
        liveBrandScheduleCards = 2131364963;
        modeImage1Border = 2131365401;
        modeImage2Border = 2131365403;
        modeImage3Border = 2131365405;
        modeImage4Border = 2131365407;
        modelDownloadProgressBar = 2131365408;
        modelDownloadProgressText = 2131365409;
        nestedScrollView = 2131365506;
        no_effect_btn = 2131365537;
        normalCropTypeCollection = 2131365546;
        normalDurationBar = 2131365547;
        panelIconList = 2131365652;
        photoEditView = 2131365727;
        photoEntryContainer = 2131365732;
        photoViewContainer = 2131365756;
        playPauseButton = 2131365788;
        premiumMessage = 2131365939;
        premiumMessageContainer = 2131365940;
        previewAdContainer = 2131365958;
        previewBtn = 2131365960;
        progressDialogContainer = 2131366096;
        quality1080pBtn = 2131366130;
        quality2KBtn = 2131366131;
        quality4KBtn = 2131366132;
        quality720pBtn = 2131366133;
        qualityBar = 2131366134;
        qualityGif1080pBtn = 2131366135;
        qualityGif360pBtn = 2131366136;
        qualityGif480pBtn = 2131366137;
        qualityGif720pBtn = 2131366138;
        qualityGifBar = 2131366139;
        rotateContainer = 2131366320;
        savedView = 2131366342;
        secondDigitMinute = 2131366396;
        secondDigitSecond = 2131366397;
        seekBarRightText = 2131366421;
        seekBarText = 2131366422;
        sliderPanelContainer = 2131366770;
        smartBrushPanel = 2131366775;
        smartBrushSwitch = 2131366776;
        smartBrushSwitchBtn = 2131366777;
        startDownloadBtn = 2131366834;
        stateItemContainer = 2131366840;
        stateRadioButton = 2131366842;
        stateTextView = 2131366843;
        timeTravelHint = 2131367082;
        tipHand = 2131367098;
        tip_layout = 2131367105;
        title = 2131367107;
        toolBarApplyBtn = 2131367128;
        topToolBarBackBtn = 2131367155;
        topToolBarDoneBtn = 2131367160;
        tryCloseBtn = 2131367208;
        tryDescription = 2131367209;
        trySubscribeBtn = 2131367221;
        unLockButton = 2131367254;
        // From video on, the values fall inside the consecutive run that begins at
        // user_profile_receiveEmail. To see which numbers in that range are taken, read this block
        // together with the initialized declarations.
        video = 2131367364;
        videoPlaceHolder = 2131367385;
        videoTypeBtn = 2131367411;
        viewerLayout = 2131367445;
        watermark = 2131367478;
        watermarkPosition = 2131367480;
        yearOldTextView = 2131367543;
        yearSeekBar = 2131367544;
    }
/**
 * View ID constants: public static final int identifiers for UI elements.
 */
    /**
     * Values rise by exactly one per line in the order written. This entry is 0x7f0a0186 and the
     * last, bc_horo_sagittarius, is 0x7f0a0329, which is 0x186 + 0x1A3, or 390 + 419 = 809 in
     * decimal, across the 419 lines that follow. A new entry placed mid-list either shifts every
     * later value by one or reuses a neighbour's number. Both outcomes change what existing
     * readers receive.
     */
    public static final int activity_chooser_view_content = 0x7f0a0186;
    public static final int activity_label = 0x7f0a0187;
    public static final int adChoices_icon_img = 0x7f0a0188;
    /**
     * adCloseButton comes before adVideoViewArea and ad_close_btn because 'C' (0x43) < 'V' (0x56)
     * < '_' (0x5F). The numbering follows that same order: 0x7f0a0188 just above, then 0x7f0a018a
     * two lines down.
     */
    public static final int adVideoViewArea = 0x7f0a018a;
    public static final int ad_close_btn = 0x7f0a018b;
    public static final int ad_container = 0x7f0a018c;
    public static final int ad_container_cancel_leave_activity = 0x7f0a018d;
    public static final int ad_container_leave_activity = 0x7f0a018e;
    public static final int ad_container_leave_option = 0x7f0a018f;
    public static final int ad_container_panel = 0x7f0a0190;
    public static final int ad_control_button = 0x7f0a0191;
    public static final int ad_controls_view = 0x7f0a0192;
    public static final int ad_info_panel = 0x7f0a0193;
    public static final int ad_media_container = 0x7f0a0194;
    public static final int ad_present_rl = 0x7f0a0195;
    public static final int ad_presenter_view = 0x7f0a0196;
    public static final int ad_view_container = 0x7f0a0197;
    public static final int ad_wrapper_container = 0x7f0a0198;
    /**
     * add comes after every ad_ entry because '_' (0x5F) sorts before 'd' (0x64). So the run moves
     * from 0x7f0a0198 to 0x7f0a0199 here, not back near the top of the ad block.
     */
    public static final int add = 0x7f0a0199;
    public static final int addFavoriteAnimationView = 0x7f0a019a;
    public static final int addFavoriteContainer = 0x7f0a019b;
    public static final int addFavoriteImage = 0x7f0a019c;
    public static final int addFavoriteText = 0x7f0a019d;
    public static final int addFavoriteTextView = 0x7f0a019e;
    public static final int addLayerBar = 0x7f0a019f;
    public static final int addLayerBarContainer = 0x7f0a01a0;
    public static final int addLayerBarHideBtn = 0x7f0a01a1;
    public static final int addPageContainer = 0x7f0a01a2;
    public static final int addPhotoButton = 0x7f0a01a3;
    public static final int add_circle_background = 0x7f0a01a4;
    public static final int add_circle_icon = 0x7f0a01a5;
    public static final int add_circle_text = 0x7f0a01a6;
    public static final int add_first_review = 0x7f0a01a7;
    public static final int add_first_review_panel = 0x7f0a01a8;
    public static final int add_tag_btn = 0x7f0a01a9;
    public static final int add_tag_hint = 0x7f0a01aa;
    public static final int add_to_cart_btn = 0x7f0a01ab;
    public static final int add_to_cart_button = 0x7f0a01ac;
    public static final int add_to_cart_text = 0x7f0a01ad;
    public static final int add_to_cart_toast = 0x7f0a01ae;
    public static final int adjacent = 0x7f0a01af;
    public static final int adjustPanelContainer = 0x7f0a01b0;
    public static final int adjust_height = 0x7f0a01b1;
    public static final int adjust_width = 0x7f0a01b2;
    public static final int advanceView = 0x7f0a01b3;
    public static final int advanced_tab = 0x7f0a01b4;
    public static final int advisorsContainer = 0x7f0a01b5;
    public static final int aec = 0x7f0a01b6;
    public static final int after = 0x7f0a01b7;
    public static final int ageHeader = 0x7f0a01b8;
    public static final int age_title = 0x7f0a01b9;
    public static final int agingImageView = 0x7f0a01ba;
    public static final int agingSeekBar = 0x7f0a01bb;
    public static final int agingSubTitle = 0x7f0a01bc;
    public static final int agingTitle = 0x7f0a01bd;
    public static final int aging_fragment_library_view_stub = 0x7f0a01be;
    public static final int agree_btn = 0x7f0a01bf;
    /**
     * The camel-case ai names sit ahead of the ai_cam_ names for the same reason, since 'B' and
     * 'R' are below '_'. The split is 0x7f0a01c0 to 0x7f0a01c7, then 0x7f0a01c8 onward.
     */
    public static final int aiBaTryLookBackgroundView = 0x7f0a01c0;
    public static final int aiBaTryLookFragment = 0x7f0a01c1;
    public static final int aiBaTryLookRecyclerView = 0x7f0a01c2;
    public static final int aiBaTryLookView = 0x7f0a01c3;
    public static final int aiRecommendShadowView = 0x7f0a01c4;
    public static final int aiRecommendShotButton = 0x7f0a01c5;
    public static final int aiRecommendSnapHintText = 0x7f0a01c6;
    public static final int aiRecommendTransferingText = 0x7f0a01c7;
    public static final int ai_cam_camera_view = 0x7f0a01c8;
    public static final int ai_cam_preview_text = 0x7f0a01c9;
    public static final int ai_cam_shadow_view = 0x7f0a01ca;
    public static final int ai_cam_shot_button = 0x7f0a01cb;
    public static final int ai_cam_snap_hint_text = 0x7f0a01cc;
    public static final int ai_cam_top_bar_title = 0x7f0a01cd;
    public static final int ai_cam_transfering_text = 0x7f0a01ce;
    public static final int albumDisplayName = 0x7f0a01cf;
    public static final int albumDisplayPhotoCount = 0x7f0a01d0;
    public static final int albumItemImage = 0x7f0a01d1;
    public static final int albumRecyclerView = 0x7f0a01d2;
    /**
     * The alertDialog_ entries come before alertTitle ('D' < 'T'), and alertTitle comes before
     * alert_dialog_input_edit_text ('T' < '_'). That gives 0x7f0a01d3 to 0x7f0a01dc, then
     * 0x7f0a01dd, then 0x7f0a01de.
     */
    public static final int alertDialog_buttonNegative = 0x7f0a01d3;
    public static final int alertDialog_buttonNeutral = 0x7f0a01d4;
    public static final int alertDialog_buttonPositive = 0x7f0a01d5;
    public static final int alertDialog_buttonsContainer = 0x7f0a01d6;
    public static final int alertDialog_checkbox = 0x7f0a01d7;
    public static final int alertDialog_checkbox_message = 0x7f0a01d8;
    public static final int alertDialog_image = 0x7f0a01d9;
    public static final int alertDialog_spinner = 0x7f0a01da;
    public static final int alertDialog_text = 0x7f0a01db;
    public static final int alertDialog_title = 0x7f0a01dc;
    public static final int alertTitle = 0x7f0a01dd;
    public static final int alert_dialog_input_edit_text = 0x7f0a01de;
    public static final int alignContainer = 0x7f0a01df;
    public static final int aligned = 0x7f0a01e0;
    public static final int all = 0x7f0a01e1;
    public static final int allStates = 0x7f0a01e2;
    public static final int always = 0x7f0a01e3;
    public static final int alwaysScroll = 0x7f0a01e4;
    public static final int amount = 0x7f0a01e5;
    public static final int analyzeEyeAnimation = 0x7f0a01e6;
    public static final int analyzeEyeAnimationContainer = 0x7f0a01e7;
    public static final int analyzeSkinBtn = 0x7f0a01e8;
    public static final int analyzeSkinText = 0x7f0a01e9;
    public static final int analyzingText = 0x7f0a01ea;
    public static final int analyzingView = 0x7f0a01eb;
    public static final int animSticker = 0x7f0a01ec;
    public static final int animateToEnd = 0x7f0a01ed;
    public static final int animateToStart = 0x7f0a01ee;
    public static final int animationEffectTab = 0x7f0a01ef;
    public static final int animationEffectTabUnderline = 0x7f0a01f0;
    public static final int animationFlashView = 0x7f0a01f1;
    public static final int animationImageRoundView = 0x7f0a01f2;
    public static final int animationOptionTabBar = 0x7f0a01f3;
    public static final int animationPlayContainer = 0x7f0a01f4;
    public static final int animationPreviewCloseBtn = 0x7f0a01f5;
    public static final int animationPreviewImage = 0x7f0a01f6;
    public static final int animationPreviewMask = 0x7f0a01f7;
    public static final int animationRoomLayout = 0x7f0a01f8;
    public static final int animationStickerTab = 0x7f0a01f9;
    public static final int animationStickerTabUnderline = 0x7f0a01fa;
    public static final int animationTakePhotoView = 0x7f0a01fb;
    public static final int animationView = 0x7f0a01fc;
    public static final int animpngSticker = 0x7f0a01fd;
    public static final int antiClockwise = 0x7f0a01fe;
    public static final int anticipate = 0x7f0a01ff;
    public static final int appVersionTextView = 0x7f0a0200;
    public static final int app_info = 0x7f0a0201;
    public static final int app_setting_btn = 0x7f0a0202;
    public static final int app_title = 0x7f0a0203;
    public static final int approved_button = 0x7f0a0204;
    public static final int arc = 0x7f0a0205;
    public static final int archSliderView = 0x7f0a0206;
    public static final int arch_intensity = 0x7f0a0207;
    public static final int arrowButton = 0x7f0a0208;
    public static final int arrowImage = 0x7f0a0209;
    public static final int arrow_down = 0x7f0a020a;
    public static final int asConfigured = 0x7f0a020b;
    public static final int askDownloadDescription = 0x7f0a020c;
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
    public static final int auther = 0x7f0a0218;
    public static final int author_div = 0x7f0a0219;
    public static final int auto = 0x7f0a021a;
    public static final int autoComplete = 0x7f0a021b;
    public static final int autoCompleteToEnd = 0x7f0a021c;
    public static final int autoCompleteToStart = 0x7f0a021d;
    public static final int autoDetectFaceHint = 0x7f0a021e;
    public static final int autoFlipPhotoBtn = 0x7f0a021f;
    public static final int autoMosaicApply = 0x7f0a0220;
    public static final int autoPlay_setting_instructions = 0x7f0a0221;
    public static final int autoSaveBtn = 0x7f0a0222;
    public static final int auto_fit = 0x7f0a0223;
    public static final int auto_post_folder_path = 0x7f0a0224;
    public static final int auto_post_image = 0x7f0a0225;
    public static final int auto_post_progress = 0x7f0a0226;
    public static final int auto_post_start = 0x7f0a0227;
    public static final int auto_post_stop = 0x7f0a0228;
    public static final int automatic = 0x7f0a0229;
    public static final int avatar = 0x7f0a022a;
    public static final int avatarGuideline = 0x7f0a022b;
    public static final int avatarIcon = 0x7f0a022c;
    public static final int avatarLayout = 0x7f0a022d;
    public static final int avatarMask = 0x7f0a022e;
    public static final int avatar_crown = 0x7f0a022f;
    public static final int avatar_frame = 0x7f0a0230;
    public static final int avatar_image = 0x7f0a0231;
    public static final int avatar_panel = 0x7f0a0232;
    /**
     * The ba_ block starts at 0x7f0a0233 and runs for ten entries to 0x7f0a023c. back therefore
     * takes 0x7f0a023d.
     */
    public static final int ba_avatar = 0x7f0a0233;
    public static final int ba_brand_text = 0x7f0a0234;
    public static final int ba_calling_button = 0x7f0a0235;
    public static final int ba_calling_button_text = 0x7f0a0236;
    public static final int ba_divider = 0x7f0a0237;
    public static final int ba_info_text = 0x7f0a0238;
    public static final int ba_message_button = 0x7f0a0239;
    public static final int ba_message_button_text = 0x7f0a023a;
    public static final int ba_name_text = 0x7f0a023b;
    public static final int ba_online_status = 0x7f0a023c;
    /**
     * Within the back names, camel-case entries (backBtn, backLower, ...) precede back_button and
     * back_home, and background follows them all, since 'g' > '_'. back is 0x7f0a023d, back_button
     * is 0x7f0a0247, and background is 0x7f0a0249.
     */
    public static final int back = 0x7f0a023d;
    public static final int backBtn = 0x7f0a023e;
    public static final int backButton = 0x7f0a023f;
    public static final int backCollection = 0x7f0a0240;
    public static final int backMenu = 0x7f0a0243;
    public static final int backOnline = 0x7f0a0244;
    public static final int back_button = 0x7f0a0247;
    public static final int back_home = 0x7f0a0248;
    public static final int background = 0x7f0a0249;
    public static final int backgroundBelow = 0x7f0a024a;
    public static final int backgroundBrush = 0x7f0a024b;
    public static final int backgroundCheck = 0x7f0a024c;
    public static final int backgroundColor = 0x7f0a024d;
    public static final int backgroundDownloadIcon = 0x7f0a024e;
    public static final int backgroundEraser = 0x7f0a024f;
    public static final int backgroundItem = 0x7f0a0251;
    public static final int backgroundMaskView = 0x7f0a0252;
    public static final int backgroundNone = 0x7f0a0253;
    public static final int backgroundPhoto = 0x7f0a0254;
    public static final int backgroundRecyclerView = 0x7f0a0255;
    public static final int backgroundReset = 0x7f0a0256;
    public static final int backgroundText = 0x7f0a0257;
    public static final int backgroundToolBar = 0x7f0a0258;
    public static final int backgroundView = 0x7f0a025a;
    public static final int background_blur = 0x7f0a025b;
    public static final int background_fragment_library_view_stub = 0x7f0a025c;
    public static final int background_native_ad_container = 0x7f0a025d;
    public static final int backup_data_to_sd = 0x7f0a025e;
    public static final int badLightingToastContainer = 0x7f0a025f;
    public static final int badLightingToastText = 0x7f0a0260;
    public static final int badLightingView = 0x7f0a0261;
    public static final int bad_light_setting_list = 0x7f0a0262;
    public static final int badge = 0x7f0a0263;
    public static final int balance = 0x7f0a0264;
    public static final int balanceArea = 0x7f0a0265;
    public static final int balancePrompt = 0x7f0a0266;
    public static final int balanceSheet = 0x7f0a0267;
    public static final int bannerAppName = 0x7f0a0268;
    public static final int bannerArea = 0x7f0a0269;
    public static final int bannerCTAButton = 0x7f0a026a;
    public static final int bannerDecoration = 0x7f0a026b;
    public static final int bannerFirstCrown = 0x7f0a026c;
    public static final int bannerFirstLine = 0x7f0a026d;
    public static final int bannerHint = 0x7f0a026e;
    public static final int bannerPremium = 0x7f0a026f;
    public static final int bannerPrivacyPolicy = 0x7f0a0270;
    public static final int bannerSecondCrown = 0x7f0a0271;
    public static final int bannerSecondLine = 0x7f0a0272;
    public static final int bannerStartPadding = 0x7f0a0273;
    public static final int bannerTermsOfUse = 0x7f0a0274;
    public static final int bannerThirdCrown = 0x7f0a0275;
    public static final int bannerThirdLine = 0x7f0a0276;
    public static final int bannerTitle = 0x7f0a0277;
    public static final int banner_ad_view_container = 0x7f0a0278;
    public static final int banner_control_button = 0x7f0a0279;
    public static final int banner_control_view = 0x7f0a027a;
    public static final int banner_cover = 0x7f0a027b;
    public static final int banner_debug_message = 0x7f0a027c;
    public static final int banner_discover_beauty_lover = 0x7f0a027d;
    public static final int banner_image = 0x7f0a027e;
    public static final int banner_label = 0x7f0a027f;
    public static final int banner_static_image = 0x7f0a0280;
    public static final int barcodeHint = 0x7f0a0281;
    public static final int barcodeIcon = 0x7f0a0282;
    public static final int barcodeLoadingCircle = 0x7f0a0283;
    public static final int barcodeSearching = 0x7f0a0284;
    public static final int barcode_cam_camera_view = 0x7f0a0285;
    public static final int barrier = 0x7f0a0286;
    public static final int barrierViewForPreselectedInfo = 0x7f0a0288;
    public static final int barrierViewForVendorMenu = 0x7f0a0289;
    public static final int barrier_view = 0x7f0a028a;
    public static final int baseline = 0x7f0a028b;
    public static final int basic_advanced_border = 0x7f0a028c;
    public static final int basic_tab = 0x7f0a028d;
    /**
     * The bcCard and bcRegister names are numbered before every bc_ name because 'C' and 'R' sort
     * below '_'. They take 0x7f0a028e to 0x7f0a0291, and bc_ad_panel follows at 0x7f0a0292.
     */
    public static final int bcCardFeatureRoom = 0x7f0a028e;
    public static final int bcCardTarget = 0x7f0a028f;
    public static final int bcCardTrending = 0x7f0a0290;
    public static final int bcRegisterBackBtn = 0x7f0a0291;
    public static final int bc_ad_panel = 0x7f0a0292;
    public static final int bc_advicors_container = 0x7f0a0293;
    public static final int bc_alert_advisors = 0x7f0a0294;
    public static final int bc_alert_coin_earned = 0x7f0a0295;
    public static final int bc_alert_coin_used = 0x7f0a0296;
    public static final int bc_alert_following = 0x7f0a0297;
    public static final int bc_alert_message = 0x7f0a0298;
    public static final int bc_alert_people = 0x7f0a0299;
    public static final int bc_alert_you = 0x7f0a029a;
    public static final int bc_arc_circleLayout = 0x7f0a029b;
    public static final int bc_arc_circle_it = 0x7f0a029c;
    public static final int bc_arc_edit = 0x7f0a029d;
    public static final int bc_arc_like = 0x7f0a029e;
    public static final int bc_arc_mainLayout = 0x7f0a029f;
    public static final int bc_arc_menu = 0x7f0a02a0;
    public static final int bc_arc_share = 0x7f0a02a1;
    public static final int bc_auto_backup_timing = 0x7f0a02a2;
    public static final int bc_auto_follow_after = 0x7f0a02a3;
    public static final int bc_auto_follow_before = 0x7f0a02a4;
    public static final int bc_auto_follow_btn = 0x7f0a02a5;
    public static final int bc_auto_follow_close = 0x7f0a02a6;
    public static final int bc_auto_follow_icon = 0x7f0a02a7;
    public static final int bc_auto_follow_text = 0x7f0a02a8;
    public static final int bc_auto_play_timing = 0x7f0a02a9;
    public static final int bc_backup_setting_instructions = 0x7f0a02aa;
    public static final int bc_beauty_option_full_image = 0x7f0a02ab;
    public static final int bc_beauty_option_image = 0x7f0a02ac;
    public static final int bc_beauty_option_panel = 0x7f0a02ad;
    public static final int bc_beauty_option_text = 0x7f0a02ae;
    public static final int bc_beauty_profile_eyecolor_panel = 0x7f0a02af;
    public static final int bc_beauty_profile_eyecolor_title_text = 0x7f0a02b0;
    public static final int bc_beauty_profile_haircolor_panel = 0x7f0a02b1;
    public static final int bc_beauty_profile_haircolor_title_text = 0x7f0a02b2;
    public static final int bc_beauty_profile_hairtexture_panel = 0x7f0a02b3;
    public static final int bc_beauty_profile_hairtexture_title_text = 0x7f0a02b4;
    public static final int bc_beauty_profile_hairtype_panel = 0x7f0a02b5;
    public static final int bc_beauty_profile_hairtype_title_text = 0x7f0a02b6;
    public static final int bc_beauty_profile_lashlength_panel = 0x7f0a02b7;
    public static final int bc_beauty_profile_lashlength_title_text = 0x7f0a02b8;
    public static final int bc_beauty_profile_skin_panel = 0x7f0a02b9;
    public static final int bc_beauty_profile_skin_title_text = 0x7f0a02ba;
    public static final int bc_beauty_profile_skinsensitivity_panel = 0x7f0a02bb;
    public static final int bc_beauty_profile_skinsensitivity_title_text = 0x7f0a02bc;
    public static final int bc_beauty_profile_skintone_panel = 0x7f0a02bd;
    public static final int bc_beauty_profile_skintone_title_text = 0x7f0a02be;
    public static final int bc_bottom_container = 0x7f0a02bf;
    public static final int bc_bottom_count_text = 0x7f0a02c0;
    public static final int bc_bottom_image_first = 0x7f0a02c1;
    public static final int bc_bottom_image_second = 0x7f0a02c2;
    public static final int bc_bottom_image_third = 0x7f0a02c3;
    public static final int bc_bottom_main_image = 0x7f0a02c4;
    public static final int bc_bottom_main_image_mask = 0x7f0a02c5;
    public static final int bc_bottom_main_image_square_mask = 0x7f0a02c6;
    public static final int bc_brand_name = 0x7f0a02c7;
    public static final int bc_buy_coin_btn = 0x7f0a02c8;
    public static final int bc_camera_preview_tile = 0x7f0a02c9;
    public static final int bc_camera_view = 0x7f0a02ca;
    public static final int bc_category_list = 0x7f0a02cb;
    public static final int bc_category_list_view = 0x7f0a02cc;
    public static final int bc_chat_hole = 0x7f0a02cd;
    public static final int bc_check_box = 0x7f0a02ce;
    public static final int bc_close_btn = 0x7f0a02cf;
    public static final int bc_coin_balance_header = 0x7f0a02d0;
    public static final int bc_coin_balance_title = 0x7f0a02d1;
    public static final int bc_coin_balance_total = 0x7f0a02d2;
    public static final int bc_coin_balance_total_coin_outter = 0x7f0a02d3;
    public static final int bc_coin_earned_btn = 0x7f0a02d4;
    public static final int bc_coin_earned_text = 0x7f0a02d5;
    public static final int bc_coin_history_btn = 0x7f0a02d6;
    public static final int bc_coin_switch_panel = 0x7f0a02d7;
    public static final int bc_coin_used_btn = 0x7f0a02d8;
    public static final int bc_coin_used_text = 0x7f0a02d9;
    public static final int bc_country_picker_scroll_content = 0x7f0a02da;
    public static final int bc_crop_image_view = 0x7f0a02db;
    public static final int bc_crop_top_panel = 0x7f0a02dc;
    public static final int bc_daily_horoscope = 0x7f0a02dd;
    public static final int bc_debug_panel = 0x7f0a02de;
    public static final int bc_delete_post_btn = 0x7f0a02df;
    public static final int bc_dialog_confirm_alert = 0x7f0a02e0;
    public static final int bc_dialog_confirm_desc = 0x7f0a02e1;
    public static final int bc_dialog_desc = 0x7f0a02e2;
    public static final int bc_dialog_display_name = 0x7f0a02e3;
    public static final int bc_dialog_negative = 0x7f0a02e4;
    public static final int bc_dialog_point_icon = 0x7f0a02e5;
    public static final int bc_dialog_point_message = 0x7f0a02e6;
    public static final int bc_dialog_positive = 0x7f0a02e7;
    public static final int bc_dialog_share_message = 0x7f0a02e8;
    public static final int bc_dialog_share_post = 0x7f0a02e9;
    public static final int bc_dialog_update_now = 0x7f0a02ea;
    public static final int bc_discover_ad_container = 0x7f0a02eb;
    public static final int bc_discover_ad_panel = 0x7f0a02ec;
    public static final int bc_discover_category_name = 0x7f0a02ed;
    public static final int bc_discover_category_view = 0x7f0a02ee;
    public static final int bc_discover_header_inner = 0x7f0a02ef;
    public static final int bc_discover_icon = 0x7f0a02f0;
    public static final int bc_discover_new_alert = 0x7f0a02f1;
    public static final int bc_discover_tab_panel = 0x7f0a02f2;
    public static final int bc_discover_top_bar = 0x7f0a02f3;
    public static final int bc_download_youcam_makeup = 0x7f0a02f4;
    public static final int bc_earn_coin_btn = 0x7f0a02f5;
    public static final int bc_edit_cancel = 0x7f0a02f6;
    public static final int bc_edit_update = 0x7f0a02f7;
    public static final int bc_email_login = 0x7f0a02f8;
    public static final int bc_empty_data_follow_recommendation_container = 0x7f0a02f9;
    public static final int bc_explore = 0x7f0a02fa;
    public static final int bc_fb_btn_text = 0x7f0a02fb;
    public static final int bc_fb_login = 0x7f0a02fc;
    public static final int bc_fb_login_panel = 0x7f0a02fd;
    public static final int bc_fb_more = 0x7f0a02fe;
    public static final int bc_feedback_appver = 0x7f0a02ff;
    public static final int bc_feedback_description = 0x7f0a0300;
    public static final int bc_feedback_devicemodel = 0x7f0a0301;
    public static final int bc_feedback_email = 0x7f0a0302;
    public static final int bc_feedback_image_panel = 0x7f0a0303;
    public static final int bc_feedback_osver = 0x7f0a0304;
    public static final int bc_feedback_time = 0x7f0a0305;
    public static final int bc_flexible_recyclerview = 0x7f0a0306;
    public static final int bc_flexible_swipe_refresh_layout = 0x7f0a0307;
    public static final int bc_footer_height_view = 0x7f0a0308;
    public static final int bc_footer_panel = 0x7f0a0309;
    public static final int bc_footer_waiting_cursor = 0x7f0a030a;
    public static final int bc_get_coin_btn = 0x7f0a030b;
    public static final int bc_get_coin_title = 0x7f0a030c;
    public static final int bc_goto_alert = 0x7f0a030d;
    public static final int bc_goto_image = 0x7f0a030e;
    public static final int bc_goto_left_text = 0x7f0a030f;
    public static final int bc_goto_right_text = 0x7f0a0310;
    public static final int bc_goto_right_text_hint = 0x7f0a0311;
    public static final int bc_have_an_account = 0x7f0a0312;
    public static final int bc_hint_bar = 0x7f0a0313;
    public static final int bc_hint_text = 0x7f0a0314;
    public static final int bc_home_following = 0x7f0a0315;
    public static final int bc_home_following_text = 0x7f0a0316;
    public static final int bc_home_message_btn = 0x7f0a0317;
    public static final int bc_home_search_btn = 0x7f0a0318;
    public static final int bc_home_trending = 0x7f0a0319;
    public static final int bc_home_trending_text = 0x7f0a031a;
    /**
     * The bc_horo_ sign names are not kept together. They interleave with bc_horo_fortune_text,
     * bc_horo_header_* and bc_horo_look_text by character order. bc_horo_gemini therefore sits at
     * 0x7f0a0320, after fortune_text at 0x7f0a031f.
     */
    public static final int bc_horo_aquarius = 0x7f0a031b;
    public static final int bc_horo_aries = 0x7f0a031c;
    public static final int bc_horo_cancer = 0x7f0a031d;
    public static final int bc_horo_capricorn = 0x7f0a031e;
    public static final int bc_horo_fortune_text = 0x7f0a031f;
    public static final int bc_horo_gemini = 0x7f0a0320;
    public static final int bc_horo_header_image = 0x7f0a0321;
    public static final int bc_horo_header_outer = 0x7f0a0322;
    public static final int bc_horo_header_view_pager = 0x7f0a0323;
    public static final int bc_horo_header_zoom = 0x7f0a0324;
    public static final int bc_horo_leo = 0x7f0a0325;
    public static final int bc_horo_libra = 0x7f0a0326;
    public static final int bc_horo_look_text = 0x7f0a0327;
    public static final int bc_horo_pisces = 0x7f0a0328;
    public static final int bc_horo_sagittarius = 0x7f0a0329;
/**
 * 元件ID。
 */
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
/**
 * Holds only int constants, one per name. Every initialized value is unique and is exactly one
 * more than the value on the line before it, in name order. Each field is static, final and set
 * from a literal, so it is a compile-time constant. javac copies the number into every class that
 * reads it, so a changed value reaches those classes only once they are recompiled too. The same
 * property lets these names serve as case labels in a switch.
 */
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
	  public static final int centerImageGuideline=2131363196;
	  public static final int centerInside=2131363197;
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
/**
 * Holds integer ids under fixed names. Each field with a literal initializer is a compile-time
 * constant, so javac copies its number into every class that reads it. A changed number reaches
 * another class only once that class is recompiled as well. Until then it keeps using the old
 * value. Being constant expressions, these fields can also serve as switch case labels.
 */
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
/**
 * View resource ids.
 */
    /**
     * Each value is a compile-time constant, so the compiler copies it into every class that reads
     * it. After changing a value here, recompile every user of that constant, or those classes
     * will keep the old number.
     */
    public static final int detail_product_item_container = 2131363851;

    public static final int details_after_image = 2131363852;

    public static final int details_back_button = 2131363853;

    public static final int details_before_image = 2131363854;

    public static final int details_bottom_button = 2131363855;

    public static final int details_brand_image = 2131363856;

    public static final int details_brand_name = 2131363857;

    public static final int details_colors = 2131363858;

    public static final int details_colors_border = 2131363859;

    public static final int details_colors_container = 2131363860;

    public static final int details_divider = 2131363861;

    public static final int details_effect_name = 2131363862;

    public static final int details_feature_name = 2131363863;

    public static final int details_gradient_colors = 2131363864;

    public static final int details_home_btn = 2131363865;

    public static final int details_how_to_btn = 2131363866;

    public static final int details_intensity = 2131363867;

    public static final int details_intensity_place_holder = 2131363868;

    public static final int details_layout = 2131363869;

    public static final int details_makeup_cam_btn = 2131363870;

    public static final int details_more_info = 2131363871;

    public static final int details_pattern_image = 2131363872;

    /**
     * The numbered pattern images run 2131363873, 2131363874 and 2131363875 in a row. This holds
     * only because every suffix is a single digit; compare the emojicon ids further down.
     */
    public static final int details_pattern_image1 = 2131363873;

    public static final int details_pattern_image2 = 2131363874;

    public static final int details_pattern_image3 = 2131363875;

    public static final int details_pattern_text = 2131363876;

    public static final int details_product_container = 2131363877;

    public static final int details_product_divider = 2131363878;

    public static final int details_product_long_name = 2131363879;

    public static final int details_products_recycler_view = 2131363880;

    public static final int details_purchase = 2131363881;

    public static final int details_purchase_all_btn = 2131363882;

    public static final int details_reshape_recycler_view = 2131363883;

    public static final int details_section_title = 2131363884;

    public static final int details_shade_long_name = 2131363885;

    public static final int details_shade_long_name_top = 2131363886;

    public static final int details_shape_image = 2131363887;

    public static final int details_shape_intensity = 2131363888;

    public static final int details_share_btn = 2131363889;

    public static final int details_text = 2131363890;

    public static final int details_title = 2131363891;

    public static final int details_title_container = 2131363892;

    public static final int details_title_edit_baseline = 2131363893;

    public static final int details_title_edit_pen = 2131363894;

    public static final int details_top_bar = 2131363895;

    public static final int detectAcneBtn = 2131363896;

    public static final int detectAcneImg = 2131363897;

    public static final int detectAcneText = 2131363898;


    public static final int detectFace = 2131363900;

    public static final int detectFaceInCircle = 2131363901;

    public static final int detectFaceInCirclePanel = 2131363902;

    public static final int detectFacePanel = 2131363903;

    public static final int detectLighting = 2131363904;

    public static final int detectLightingPanel = 2131363905;

    public static final int developer_log = 2131363906;

    public static final int deviceEnableAITrackingTextView = 2131363907;

    public static final int deviceInfoBtn = 2131363908;

    /**
     * Several names here differ only in case or word split, for example "dialogContainer" and
     * "dialog_container", or "dialog" and "dialogBody". Each one has its own value, so they cannot
     * replace one another in a lookup.
     */
    public static final int dialog = 2131363909;

    public static final int dialogBody = 2131363910;

    public static final int dialogButtonClean = 2131363911;

    public static final int dialogButtonText1 = 2131363912;

    public static final int dialogButtonText2 = 2131363913;

    public static final int dialogContainer = 2131363914;

    public static final int dialogCustomTitle = 2131363915;

    public static final int dialogExContainer = 2131363916;

    public static final int dialogImage = 2131363917;

    public static final int dialogInner = 2131363918;

    public static final int dialogPhotoDescription = 2131363919;

    public static final int dialogTitle = 2131363920;

    public static final int dialogTitleTextView = 2131363921;

    public static final int dialogUnsutableTextView = 2131363922;

    public static final int dialogWaitingCursor = 2131363923;

    public static final int dialog_background = 2131363924;

    public static final int dialog_button = 2131363925;

    public static final int dialog_close = 2131363926;

    public static final int dialog_container = 2131363927;

    public static final int dialog_gdpr_style = 2131363928;

    public static final int dialog_outside = 2131363929;



    public static final int dim_layout = 2131363932;

    public static final int dimensions = 2131363933;

    public static final int direct = 2131363934;

    public static final int disableHome = 2131363935;

    public static final int disableIntraAutoTransition = 2131363936;

    public static final int disableLivePreviewButton = 2131363937;

    public static final int disablePostScroll = 2131363938;

    public static final int disableScroll = 2131363939;

    public static final int disable_function_mask = 2131363940;

    public static final int disable_function_mask_store = 2131363941;

    public static final int disabled = 2131363942;

    public static final int disclaimer = 2131363943;

    public static final int discover_auther_panel = 2131363944;

    public static final int discover_tab_new = 2131363945;

    public static final int discoveryPageContainer = 2131363946;

    public static final int discovery_features = 2131363947;

    public static final int disjoint = 2131363948;

    /**
     * "displayName" (2131363949) and "display_name" (2131363953) are separate ids with different
     * values. A lookup by one will never return a view tagged with the other.
     */
    public static final int displayName = 2131363949;

    public static final int display_always = 2131363950;

    public static final int display_description = 2131363951;

    public static final int display_image = 2131363952;

    public static final int display_name = 2131363953;

    public static final int distanceLabel = 2131363954;

    public static final int distanceTextView = 2131363955;

    public static final int distanceThresholdEditText = 2131363956;

    public static final int distanceThresholdInputLayout = 2131363957;

    public static final int divider = 2131363958;

    public static final int dividerForTitle = 2131363959;

    public static final int dividerForTopBar = 2131363960;

    public static final int dividerView = 2131363961;

    public static final int divider_for_follower_list = 2131363962;

    public static final int divider_h = 2131363963;

    public static final int done = 2131363964;

    public static final int doneButton = 2131363965;

    public static final int dontAskCheckBox = 2131363966;

    public static final int download = 2131363967;

    public static final int downloadBtn = 2131363968;

    public static final int downloadButton = 2131363969;


    public static final int downloadEnlargeThumbBtn = 2131363971;

    public static final int downloadIcon = 2131363972;

    public static final int downloadItemBottomSpace = 2131363973;

    public static final int downloadItemInfoContainer = 2131363974;

    public static final int downloadItemNewIcon = 2131363975;

    public static final int downloadItemProgress = 2131363976;

    public static final int downloadItemProgressContainer = 2131363977;

    public static final int downloadItemTopSpace = 2131363978;

    public static final int downloadLockIcon = 2131363979;

    public static final int downloadPackImageView = 2131363980;

    public static final int downloadPackNameView = 2131363981;

    public static final int downloadStickerProgress = 2131363982;

    public static final int downloadThumbnail = 2131363983;

    public static final int download_icon_img = 2131363984;

    public static final int download_item_progress = 2131363985;

    public static final int download_item_progress_container = 2131363986;

    public static final int download_logo = 2131363987;

    public static final int download_text = 2131363988;

    public static final int dragAnticlockwise = 2131363989;

    public static final int dragClockwise = 2131363990;

    public static final int dragDown = 2131363991;

    public static final int dragEnd = 2131363992;

    public static final int dragLeft = 2131363993;

    public static final int dragRight = 2131363994;

    public static final int dragStart = 2131363995;

    public static final int dragUp = 2131363996;

    public static final int drag_view = 2131363997;

    public static final int drag_view_on_top = 2131363998;

    public static final int draggable_live_view = 2131363999;

    public static final int draggable_panel_container = 2131364000;

    public static final int draggable_panel_container_top = 2131364001;

    public static final int draggable_view = 2131364002;

    /**
     * drawSize1 to drawSize5 are consecutive (2131364003 to 2131364007). With single-digit
     * suffixes, the sort order matches the numeric order.
     */
    public static final int drawSize1 = 2131364003;

    public static final int drawSize2 = 2131364004;

    public static final int drawSize3 = 2131364005;

    public static final int drawSize4 = 2131364006;

    public static final int drawSize5 = 2131364007;

    public static final int dropdown_editable = 2131364008;

    public static final int dropdown_menu = 2131364009;

    public static final int dropdown_noneditable = 2131364010;

    public static final int dummyView = 2131364011;

    public static final int duration = 2131364012;


    public static final int durationContainer = 2131364014;

    public static final int durationLabel = 2131364015;



    public static final int easeIn = 2131364018;

    public static final int easeInOut = 2131364019;

    public static final int easeOut = 2131364020;

    public static final int east = 2131364021;

    public static final int edit = 2131364022;

    public static final int editBottomToolBar = 2131364023;


    public static final int editLookMoreBtnRedIcon = 2131364025;

    public static final int editRecyclerVIew = 2131364026;

    public static final int editTwoColorView = 2131364027;

    public static final int editUserName = 2131364028;

    public static final int editViewBottomBarRegion = 2131364029;

    public static final int edit_about_text = 2131364030;

    public static final int edit_about_text_count = 2131364031;

    public static final int edit_about_text_title = 2131364032;

    public static final int edit_avatar = 2131364033;

    public static final int edit_birthday_text_title = 2131364034;

    public static final int edit_cancel = 2131364035;

    public static final int edit_comment_text = 2131364036;

    public static final int edit_displayname_clear_button = 2131364037;

    public static final int edit_displayname_outter = 2131364038;

    public static final int edit_displayname_text = 2131364039;

    public static final int edit_displayname_text_count = 2131364040;

    public static final int edit_displayname_title = 2131364041;

    public static final int edit_done = 2131364042;

    public static final int edit_feedback_back = 2131364043;

    public static final int edit_feedback_email = 2131364044;

    public static final int edit_feedback_image_btn = 2131364045;

    public static final int edit_feedback_image_panel = 2131364046;

    public static final int edit_feedback_next = 2131364047;

    public static final int edit_feedback_panel = 2131364048;

    public static final int edit_feedback_text = 2131364049;

    public static final int edit_feedback_title = 2131364050;

    public static final int edit_filter_clean = 2131364051;

    public static final int edit_filter_icon = 2131364052;

    public static final int edit_filter_text = 2131364053;

    public static final int edit_gender_text_title = 2131364054;

    public static final int edit_input_clear_button = 2131364055;

    public static final int edit_input_text = 2131364056;

    public static final int edit_looks_panel_stub = 2131364057;

    public static final int edit_query = 2131364058;

    public static final int edit_tag_area = 2131364059;

    public static final int edit_userid_clear_button = 2131364060;

    public static final int edit_userid_outter = 2131364061;

    public static final int edit_userid_text = 2131364062;

    public static final int edit_userid_text_hint = 2131364063;

    public static final int edit_userid_text_title = 2131364064;

    public static final int edit_website_text = 2131364065;

    public static final int edit_website_title = 2131364066;

    public static final int editingActionBarApplyButton = 2131364067;

    public static final int editingActionBarCloseButton = 2131364068;

    public static final int editingButtonArea = 2131364069;

    public static final int editingCategoryBar = 2131364070;

    public static final int editingColorPickerButton = 2131364071;

    public static final int editingColorPickerButtonStub = 2131364072;

    public static final int editingCompareButton = 2131364073;

    public static final int editingManualButton = 2131364074;

    public static final int editingNewColorPickerAdjustButton = 2131364075;

    public static final int editingNewColorPickerButtonContainer = 2131364076;

    public static final int editingNewColorPickerButtonContainerStub = 2131364077;

    public static final int editingNewColorPickerCloseButton = 2131364078;

    public static final int editingNewColorPickerUploadButton = 2131364079;

    public static final int editingResetButton = 2131364080;

    public static final int editlayout = 2131364081;

    public static final int editorChoiceItems = 2131364082;

    public static final int editorChoiceItemsHost = 2131364083;

    public static final int editor_pick_view = 2131364084;

    public static final int editor_picks_fragment = 2131364085;

    public static final int editor_picks_image = 2131364086;

    public static final int editor_picks_title = 2131364087;

    public static final int edittext_dropdown_editable = 2131364088;

    public static final int edittext_dropdown_noneditable = 2131364089;

    public static final int effectCategoryRecycleView = 2131364090;

    public static final int effectDeleteIcon = 2131364091;

    public static final int effectDivider = 2131364092;

    public static final int effectDownloadIcon = 2131364093;

    public static final int effectGridCheck = 2131364094;

    public static final int effectGridPhoto = 2131364095;

    public static final int effectItem = 2131364096;

    public static final int effectNewIcon = 2131364097;

    public static final int effectNone = 2131364098;

    public static final int effectRecyclerView = 2131364099;

    public static final int effectSelectRecycleView = 2131364100;

    public static final int effectThumbName = 2131364101;

    public static final int effect_category_color_bar = 2131364102;

    /**
     * "effect_delete_ico" (2131364103) and "effect_delete_icon" (2131364104) are separate ids,
     * even though the names are nearly the same. The same holds for "effect_hot_ico" and
     * "effect_hot_icon".
     */
    public static final int effect_delete_ico = 2131364103;

    public static final int effect_delete_icon = 2131364104;

    public static final int effect_download_button = 2131364105;

    public static final int effect_download_container = 2131364106;

    public static final int effect_download_item_progress = 2131364107;

    public static final int effect_download_item_progress_container = 2131364108;

    public static final int effect_favorite_ico = 2131364109;

    public static final int effect_hot_ico = 2131364110;

    public static final int effect_hot_icon = 2131364111;

    public static final int effect_icon = 2131364112;

    public static final int effect_new_ico = 2131364113;

    public static final int effect_panel_group_back_background_image = 2131364114;

    public static final int effect_panel_item_back = 2131364115;

    public static final int effect_panel_item_image = 2131364116;

    public static final int effect_panel_item_name = 2131364117;

    public static final int effect_progress = 2131364118;

    public static final int effect_select_item_view = 2131364119;

    public static final int effect_try_it = 2131364120;

    public static final int elastic = 2131364121;

    public static final int email = 2131364122;

    public static final int emailSubscriptions = 2131364123;

    public static final int email_btn = 2131364124;

    public static final int email_info_container = 2131364125;

    public static final int email_option = 2131364126;

    public static final int email_preference_subtitle = 2131364127;

    public static final int email_preference_title = 2131364128;

    public static final int email_subscriptions_description = 2131364129;

    public static final int email_subscriptions_list = 2131364130;

    public static final int email_subscriptions_title = 2131364131;

    public static final int email_text = 2131364132;

    public static final int email_title = 2131364133;

    public static final int emitter_bottom_c = 2131364134;

    public static final int emitter_bottom_l = 2131364135;

    public static final int emitter_bottom_r = 2131364136;

    public static final int emitter_parent = 2131364137;

    public static final int emitter_top_c = 2131364138;

    public static final int emitter_top_cl = 2131364139;

    public static final int emitter_top_cr = 2131364140;

    public static final int emitter_top_l = 2131364141;

    public static final int emitter_top_r = 2131364142;

    public static final int emojiLayout = 2131364143;

    public static final int emojiListGridView = 2131364144;

    public static final int emojiListLayout = 2131364145;

    public static final int emoji_category_background = 2131364146;

    public static final int emoji_category_image = 2131364147;

    /**
     * The emojicon ids follow character order, not numeric order. "emojiconView10" to
     * "emojiconView19" come between "emojiconView1" and "emojiconView2". So emojiconView1 is
     * 2131364149, emojiconView10 is 2131364150, and emojiconView2 is 2131364160. Adding an index
     * to emojiconView0 does not give the id of the view with that number.
     */
    public static final int emojiconView0 = 2131364148;

    public static final int emojiconView1 = 2131364149;

    public static final int emojiconView10 = 2131364150;

    public static final int emojiconView11 = 2131364151;

    public static final int emojiconView12 = 2131364152;

    public static final int emojiconView13 = 2131364153;

    public static final int emojiconView14 = 2131364154;

    public static final int emojiconView15 = 2131364155;

    public static final int emojiconView16 = 2131364156;

    public static final int emojiconView17 = 2131364157;

    public static final int emojiconView18 = 2131364158;

    public static final int emojiconView19 = 2131364159;

    /**
     * emojiconView2 (2131364160) comes after emojiconView19 and before emojiconView20.
     * emojiconView3 to emojiconView9 then continue from 2131364162 to 2131364168.
     */
    public static final int emojiconView2 = 2131364160;

    public static final int emojiconView20 = 2131364161;

    public static final int emojiconView3 = 2131364162;

    public static final int emojiconView4 = 2131364163;

    public static final int emojiconView5 = 2131364164;

    public static final int emojiconView6 = 2131364165;

    public static final int emojiconView7 = 2131364166;

    public static final int emojiconView8 = 2131364167;

    public static final int emojiconView9 = 2131364168;

    public static final int emptyView = 2131364169;

    public static final int empty_banner_space = 2131364170;

    public static final int empty_layout = 2131364171;

    public static final int empty_layout_messages = 2131364172;

    public static final int empty_message_text = 2131364173;

    public static final int empty_template_action = 2131364174;

    public static final int empty_template_action_layout = 2131364175;

    public static final int enableBackupBtn = 2131364176;

    public static final int enableBackupHintBtn = 2131364177;

    public static final int enableLivePreviewButton = 2131364178;

    public static final int end = 2131364179;

    public static final int endMarginGuideline = 2131364180;

    public static final int endToStart = 2131364181;

    public static final int end_padder = 2131364182;

    public static final int enterAlways = 2131364183;

    public static final int enterAlwaysCollapsed = 2131364184;

    public static final int enterPicker = 2131364185;

    public static final int enter_video_wall_large_item_count = 2131364186;

    public static final int enter_video_wall_test_case = 2131364187;


    public static final int errorText = 2131364189;

    public static final int error_icon = 2131364190;

    public static final int error_message_panel = 2131364191;

    public static final int error_message_text = 2131364192;

    public static final int estimatedFpsTextView = 2131364193;

    public static final int et_input_email = 2131364194;

    public static final int eventView = 2131364195;

    public static final int event_barrier = 2131364196;

    public static final int eventsAndVersionBtn = 2131364197;

    public static final int eventsQueueStatus = 2131364198;

    public static final int exclusiveModeCameraBackIcon = 2131364199;

    public static final int exclusive_mode_action_button_container = 2131364200;

    public static final int exclusive_mode_watermark = 2131364201;

    public static final int executeButton = 2131364202;

    public static final int exitUntilCollapsed = 2131364203;

    public static final int exo_ad_overlay = 2131364204;

    /**
     * The exo_ names are separate ids from one another and from similar names elsewhere in this
     * class. For example, "exo_subtitle" and "exo_subtitles" have different values (2131364247 and
     * 2131364248).
     */
    public static final int exo_artwork = 2131364205;

    public static final int exo_audio_track = 2131364206;

    public static final int exo_basic_controls = 2131364207;

    public static final int exo_bottom_bar = 2131364208;

    public static final int exo_buffering = 2131364209;

    public static final int exo_center_controls = 2131364210;

    public static final int exo_check = 2131364211;

    public static final int exo_content_frame = 2131364212;

    public static final int exo_controller = 2131364213;

    public static final int exo_controller_placeholder = 2131364214;

    public static final int exo_controls_background = 2131364215;

    public static final int exo_duration = 2131364216;

    public static final int exo_error_message = 2131364217;

    public static final int exo_extra_controls = 2131364218;

    public static final int exo_extra_controls_scroll_view = 2131364219;

    public static final int exo_ffwd = 2131364220;

    public static final int exo_ffwd_with_amount = 2131364221;

    public static final int exo_fullscreen = 2131364222;

    public static final int exo_icon = 2131364223;

    public static final int exo_main_text = 2131364224;

    public static final int exo_minimal_controls = 2131364225;

    public static final int exo_minimal_fullscreen = 2131364226;

    public static final int exo_next = 2131364227;

    public static final int exo_overflow_hide = 2131364228;

    public static final int exo_overflow_show = 2131364229;

    public static final int exo_overlay = 2131364230;

    public static final int exo_pause = 2131364231;

    public static final int exo_play = 2131364232;

    public static final int exo_play_pause = 2131364233;

    public static final int exo_playback_speed = 2131364234;

    public static final int exo_position = 2131364235;

    public static final int exo_prev = 2131364236;

    public static final int exo_progress = 2131364237;

    public static final int exo_progress_placeholder = 2131364238;

    public static final int exo_repeat_toggle = 2131364239;

    public static final int exo_rew = 2131364240;

    public static final int exo_rew_with_amount = 2131364241;

    public static final int exo_settings = 2131364242;

    public static final int exo_settings_listview = 2131364243;

    public static final int exo_shuffle = 2131364244;

    public static final int exo_shutter = 2131364245;

    public static final int exo_sub_text = 2131364246;

    public static final int exo_subtitle = 2131364247;

    public static final int exo_subtitles = 2131364248;

    public static final int exo_text = 2131364249;

    public static final int exo_time = 2131364250;

    public static final int exo_track_selection_view = 2131364251;

    public static final int exo_vr = 2131364252;

    public static final int expandBtn = 2131364253;

    public static final int expandBtnContainer = 2131364254;

    public static final int expand_activities_button = 2131364255;

    public static final int expanded_menu = 2131364256;

    public static final int expiration = 2131364257;

    public static final int explode = 2131364258;


    public static final int exportButtonContainer = 2131364260;

    public static final int exportDatabaseBtn = 2131364261;

    public static final int exportTypeCollection = 2131364262;

    public static final int extendLayout = 2131364263;

    public static final int extraDownloadBackBtn = 2131364264;

    public static final int extraDownloadCategoryCostumeBtn = 2131364265;

    public static final int extraDownloadCategoryNaturalBtn = 2131364266;

    public static final int extraDownloadCategoryTopBar = 2131364267;

    public static final int extraDownloadHomeBtn = 2131364268;

    public static final int extraDownloadTopBar = 2131364269;

    public static final int extraDownloadTopBarTitle = 2131364270;

    public static final int extraDownloadTopToolBarArea = 2131364271;

    public static final int extraExpandableGridView = 2131364272;

    public static final int extraGridView = 2131364273;

    public static final int extraLargeThumbCloseBtn = 2131364274;

    public static final int extraLargeThumbDialog = 2131364275;

    public static final int extraLargeThumbDownloadBtn = 2131364276;

    public static final int extraLargeThumbLayout = 2131364277;

    public static final int extraLargeThumbView = 2131364278;

    public static final int extraLargeThumbmDownloadLockIcon = 2131364279;

    public static final int extraNewBtn = 2131364280;

    public static final int extraTopBtn = 2131364281;

    public static final int extraTopTabContainer = 2131364282;

    public static final int extrasItemImage = 2131364283;

    public static final int extrasItemName = 2131364284;

    public static final int extrasItemNewIcon = 2131364285;

    public static final int extrasItemQuantity = 2131364286;

    public static final int almeZaContainer = 2131364287;

    public static final int eyeLinerContainer = 2131364288;

    public static final int eyeShadowContainer = 2131364289;

    public static final int eyeShadowShimmerSwitcherBtn = 2131364290;
// View id constants.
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
  public static final int frameButton = 2131364466;
  public static final int frameButtonImage = 2131364467;
  public static final int frameItemContentArea = 2131364468;
  public static final int frameLayout = 2131364469;
  public static final int frame_border_image_View = 2131364471;
  public static final int frame_item_download_button = 2131364472;
  public static final int frame_panel_empty_item_image = 2131364473;
  public static final int frame_panel_item_back = 2131364474;
  public static final int frame_panel_item_image = 2131364475;
  public static final int frame_panel_item_name = 2131364476;
  public static final int freePrompt = 2131364477;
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
  public static final int freesample_birthday_row = 2131364518;
  public static final int freesample_follow_btn = 2131364519;
  public static final int freesample_home_row = 2131364520;
  public static final int freesample_product_row = 2131364521;
  public static final int freesample_redeem_row = 2131364522;
  public static final int freesample_store_row = 2131364523;
  public static final int frontFace = 2131364524;
  public static final int frontFaceImage = 2131364525;
  public static final int frontFaceInfo = 2131364526;
  public static final int frontalFace = 2131364531;
  public static final int frost = 2131364532;
  public static final int fullPage = 2131364533;
  public static final int fullscreen = 2131364534;
  public static final int fullscreen_header = 2131364535;
  public static final int funStickerGuidTextView = 2131364536;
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
  public static final int infiniteDurationLabel = 2131364736;
  public static final int info = 2131364737;
  public static final int infoBottomGuideline = 2131364738;
  public static final int infoButton = 2131364739;
  public static final int infoTopGuideline = 2131364740;
  public static final int info_list = 2131364741;
// View resource ID constants.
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
/**
 * View ID constants.
 */
    public static final int live_video_wall_watch_icon=0x7f0a0d22,live_video_wall_watch_icon_shadow=0x7f0a0d23,live_vote_btn=0x7f0a0d24,
            live_vote_count=0x7f0a0d25,live_vote_img=0x7f0a0d26,live_watch_icon=0x7f0a0d27,live_watch_icon_shadow=0x7f0a0d28,
            daltarex_caption_debug_text=0x7f0a0d29,daltarex_caption_text=0x7f0a0d2a,daltarex_caption_text_background=0x7f0a0d2b,
            daltarex_embedded_info_container=0x7f0a0d2c,daltarex_layout_video_media_control=0x7f0a0d2d,daltarex_live_resume_oops=0x7f0a0d2e,
            daltarex_network_unstable=0x7f0a0d2f,daltarex_pop_up_text=0x7f0a0d30,daltarex_video_debug_text=0x7f0a0d31,
            daltarex_was_replay=0x7f0a0d32,loading=0x7f0a0d33,loadingCircle=0x7f0a0d34,loadingView=0x7f0a0d35,
            localRendererContainer=0x7f0a0d36,localRendererView=0x7f0a0d37,locationDialogNegative=0x7f0a0d38,locationDialogPositive=0x7f0a0d39,
            lockIcon=0x7f0a0d3a,lockLookNextTimeButton=0x7f0a0d3b,lock_icon=0x7f0a0d3c,logOutButton=0x7f0a0d3d,
            logging=0x7f0a0d3e,login=0x7f0a0d3f,loginFailed=0x7f0a0d40,login_other_container=0x7f0a0d41,
            logoImage=0x7f0a0d42,lookAndCategoryArea=0x7f0a0d43,lookCategoryContainer=0x7f0a0d44,lookCategoryRecyclerView=0x7f0a0d45,
            lookDialogBarrierView=0x7f0a0d46,lookFavoriteIcon=0x7f0a0d47,lookHotSaleIcon=0x7f0a0d48,renreTor=0x7f0a0d49,
            renreTorLayout=0x7f0a0d4a,lookItemContainer=0x7f0a0d4b,lookItemDownloadIcon=0x7f0a0d4c,lookItemDownloadProgress=0x7f0a0d4d,
            lookItemDownloadProgressContainer=0x7f0a0d4e,lookItemName=0x7f0a0d4f,lookItemNewIcon=0x7f0a0d50,lookMoreBtnContainer=0x7f0a0d51,
            lookNameTextView=0x7f0a0d52,lookNoneContainer=0x7f0a0d53,lookPhoto=0x7f0a0d54,lookStoreAdContainer=0x7f0a0d55,
            lookTypeSwitcher=0x7f0a0d56,lookTypeSwitcherCostumeButton=0x7f0a0d57,lookTypeSwitcherCostumeButtonText=0x7f0a0d58,lookTypeSwitcherMyLooksButton=0x7f0a0d59,
            lookTypeSwitcherMyLooksButtonImage=0x7f0a0d5a,lookTypeSwitcherMyLooksButtonRedDot=0x7f0a0d5b,lookTypeSwitcherNaturalButton=0x7f0a0d5c,lookTypeSwitcherPremiumButton=0x7f0a0d5d,
            lookTypeSwitcherPremiumButtonRedDot=0x7f0a0d5e,lookTypeSwitcherPremiumImage=0x7f0a0d5f,lookVendorName=0x7f0a0d60,look_category=0x7f0a0d61,
            look_details=0x7f0a0d62,look_details_button=0x7f0a0d63,look_item_name=0x7f0a0d64,look_original_price=0x7f0a0d65,
            look_selling_price=0x7f0a0d66,look_tags_area=0x7f0a0d67,look_thumbnail=0x7f0a0d68,lottie_layer_name=0x7f0a0d69,
            ltr=0x7f0a0d6a,luxury_ribbon=0x7f0a0d6b,mainArea=0x7f0a0d6c,mainAreaBackground=0x7f0a0d6d,
            mainBrandImage=0x7f0a0d6e,mainBrandName=0x7f0a0d6f,mainButtonContainer=0x7f0a0d70,mainButtonDivideLine=0x7f0a0d71,
            mainCallNow=0x7f0a0d72,mainDescriptionContainer=0x7f0a0d73,mainIcon=0x7f0a0d74,mainLiveChatLink=0x7f0a0d75,
            mainPage=0x7f0a0d76,mainPopupPromptBottom=0x7f0a0d77,mainPopupPromptTop=0x7f0a0d78,mainRemindMe=0x7f0a0d79,
            mainRemindMePopupPrompt=0x7f0a0d7a,mainServiceHours=0x7f0a0d7b,mainServicePromptMask=0x7f0a0d7c,mainViewFlipper=0x7f0a0d7d,
            main_back_preview_off_mask_container=0x7f0a0d7e,main_fore_preview_off_mask_container=0x7f0a0d7f,main_layout=0x7f0a0d80,main_observable_root_layout=0x7f0a0d81,
            main_preview_click_area=0x7f0a0d82,main_preview_container=0x7f0a0d83,main_preview_mask_text=0x7f0a0d84,main_preview_off_mask=0x7f0a0d85,
            main_view_pager=0x7f0a0d86,makeupAdViewContainer=0x7f0a0d87,makeupButton=0x7f0a0d88,makeupButtonImage=0x7f0a0d89,
            makeupCamContainer=0x7f0a0d8a,makeupCategoryBackBtn=0x7f0a0d8b,makeupCategoryCameraBtn=0x7f0a0d8c,makeupCategoryNoContentView=0x7f0a0d8d,
            makeupCategoryTopBarTitle=0x7f0a0d8e,makeupCategoryTopToolBar=0x7f0a0d8f,makeupLooksBottomToolbar=0x7f0a0d90,makeupLooksGridView=0x7f0a0d91,
            makeupLooksMoreItemContainer=0x7f0a0d92,makeupMenu=0x7f0a0d93,makeupMenuBottomToolbar=0x7f0a0d94,makeupResultImageView=0x7f0a0d95,
            makeup_collection_info_stub=0x7f0a0d96,makeup_color=0x7f0a0d97,makeup_color_intensity=0x7f0a0d98,makeup_colors=0x7f0a0d99,
            makeup_image=0x7f0a0d9a,makeup_layout=0x7f0a0d9b,makeup_looks_bottom_toolbar_stub=0x7f0a0d9c,makeup_menu_expandable_back_btn=0x7f0a0d9d,
            makeup_menu_expandable_image=0x7f0a0d9e,makeup_menu_expandable_indicator=0x7f0a0d9f,makeup_menu_expandable_red_dot=0x7f0a0da0,makeup_menu_expandable_title=0x7f0a0da1,
            makeup_menu_item_ad=0x7f0a0da2,makeup_menu_item_icon=0x7f0a0da3,makeup_menu_item_title=0x7f0a0da4,makeup_menu_layout=0x7f0a0da5,
            makeup_menu_red_dot=0x7f0a0da6,makeup_menu_sub_item_border_left_hider=0x7f0a0da7,makeup_menu_sub_item_border_right_hider=0x7f0a0da8,makeup_menu_try_icon=0x7f0a0da9,
            makeup_name=0x7f0a0daa,makeup_text=0x7f0a0dab,makeup_thumbnail=0x7f0a0dac,manualAdjustActionBar=0x7f0a0dad,
            manualAdjustTordeDex=0x7f0a0dae,manualAdjustTitle=0x7f0a0daf,manualAdjustTitleContainer=0x7f0a0db0,manualAdjustTopMargin=0x7f0a0db1,
            manualAdjustView=0x7f0a0db2,marquee_sign=0x7f0a0db3,mascaraContainer=0x7f0a0db4,mask=0x7f0a0db5,
            maskContainer=0x7f0a0db6,maskView=0x7f0a0db7,masked=0x7f0a0db8,match_constraint=0x7f0a0db9,
            match_global_nicknames=0x7f0a0dba,match_parent=0x7f0a0dbb,material_clock_display=0x7f0a0dbc,material_clock_face=0x7f0a0dbd,
            material_clock_hand=0x7f0a0dbe,material_clock_period_am_button=0x7f0a0dbf,material_clock_period_pm_button=0x7f0a0dc0,material_clock_period_toggle=0x7f0a0dc1,
            material_hour_text_input=0x7f0a0dc2,material_hour_tv=0x7f0a0dc3,material_label=0x7f0a0dc4,material_minute_text_input=0x7f0a0dc5,
            material_minute_tv=0x7f0a0dc6,material_textinput_timepicker=0x7f0a0dc7,material_timepicker_cancel_button=0x7f0a0dc8,material_timepicker_container=0x7f0a0dc9,
            material_timepicker_edit_text=0x7f0a0dca,material_timepicker_mode_button=0x7f0a0dcb,material_timepicker_ok_button=0x7f0a0dcc,material_timepicker_view=0x7f0a0dcd,
            material_value_index=0x7f0a0dce,matrix=0x7f0a0dcf,mePageContainer=0x7f0a0dd0,me_ad_view_indicator=0x7f0a0dd1,
            me_ad_view_pager=0x7f0a0dd2,me_avatar=0x7f0a0dd3,me_avatar_changphoto_btn=0x7f0a0dd4,me_avatar_edit_icon=0x7f0a0dd5,
            me_avatar_icon=0x7f0a0dd6,me_change_avatar_btn=0x7f0a0dd7,me_change_cover_btn=0x7f0a0dd8,me_coin_option=0x7f0a0dd9,
            me_create_btn_text=0x7f0a0dda,me_description=0x7f0a0ddb,me_display_name=0x7f0a0ddc,me_edit_about=0x7f0a0ddd,
            me_empty_message_text=0x7f0a0dde,me_empty_template_text=0x7f0a0ddf,me_level_option=0x7f0a0de0,me_look_makeup=0x7f0a0de1,
            me_look_mode_switcher=0x7f0a0de2,me_look_nails=0x7f0a0de3,me_name_panel=0x7f0a0de4,me_plus_about_outter=0x7f0a0de5,
            me_reward_bar=0x7f0a0de6,me_reward_bar_coin_option=0x7f0a0de7,me_reward_bar_four_items=0x7f0a0de8,me_reward_bar_level_option=0x7f0a0de9,
            me_reward_bar_orders_option=0x7f0a0dea,me_reward_bar_two_items=0x7f0a0deb,me_reward_bar_wishlist_option=0x7f0a0dec,me_reward_coin_value=0x7f0a0ded,
            me_reward_level_value=0x7f0a0dee,me_reward_orders_value=0x7f0a0def,me_reward_wishlist_value=0x7f0a0df0,me_right_arrow=0x7f0a0df1,
            me_tab_scroll_view=0x7f0a0df2,me_top_background=0x7f0a0df3,me_userType=0x7f0a0df4,me_userType_icon=0x7f0a0df5,
            me_userid=0x7f0a0df6,me_website=0x7f0a0df7,me_write_post_btn=0x7f0a0df8,mediaContent=0x7f0a0df9,
            media_actions=0x7f0a0dfa,media_controller_compat_view_tag=0x7f0a0dfb,mediacontroller_progress=0x7f0a0dfc,meetingContainer=0x7f0a0dfd,
            meetingScreenOff=0x7f0a0dfe,memberListView=0x7f0a0dff,menuButton=0x7f0a0e00,menuFragmentContainer=0x7f0a0e01,
            message=0x7f0a0e02,messageBackBtn=0x7f0a0e03,messageCreateBtn=0x7f0a0e04,messageInputContainer=0x7f0a0e05,
            messageInputLayout=0x7f0a0e06,messageListLayout=0x7f0a0e07,messageRequestFragmentContainer=0x7f0a0e08,messageRequestMoreBtn=0x7f0a0e09,
            messageRequestTitle=0x7f0a0e0a,messageTitle=0x7f0a0e0b,messageTitleBar=0x7f0a0e0c,message_bar_container=0x7f0a0e0d,
            message_bar_warning=0x7f0a0e0e,message_btn=0x7f0a0e0f,message_edit_text=0x7f0a0e10,message_note=0x7f0a0e11,
            message_type_btn=0x7f0a0e12,middle=0x7f0a0e13,middleLine=0x7f0a0e14,mini=0x7f0a0e15,
            mirror=0x7f0a0e16,miter=0x7f0a0e17,modeImage1=0x7f0a0e18,
            modeImage2=0x7f0a0e1a,modeImage3=0x7f0a0e1c,
            modeImage4=0x7f0a0e1e,
            moduleTitle=0x7f0a0e22,month_grid=0x7f0a0e23,month_navigation_bar=0x7f0a0e24,month_navigation_fragment_toggle=0x7f0a0e25,
            month_navigation_next=0x7f0a0e26,month_navigation_previous=0x7f0a0e27,month_title=0x7f0a0e28,more=0x7f0a0e29,
            moreBtn=0x7f0a0e2a,moreButton=0x7f0a0e2b,moreButtonContainer=0x7f0a0e2c,moreButtonView=0x7f0a0e2d,
            moreThumbnail=0x7f0a0e2e,moreThumbnailBorder=0x7f0a0e2f,more_button_container=0x7f0a0e30,more_comment_btn=0x7f0a0e31,
            more_info=0x7f0a0e32,more_like_list_btn=0x7f0a0e33,more_option=0x7f0a0e34,more_option_panel=0x7f0a0e35,
            motion_base=0x7f0a0e36,mrec_ad_view_container=0x7f0a0e37,mrec_control_button=0x7f0a0e38,mrec_control_view=0x7f0a0e39,
            mtrl_anchor_parent=0x7f0a0e3a,mtrl_calendar_day_selector_frame=0x7f0a0e3b,mtrl_calendar_days_of_week=0x7f0a0e3c,mtrl_calendar_frame=0x7f0a0e3d,
            mtrl_calendar_main_pane=0x7f0a0e3e,mtrl_calendar_months=0x7f0a0e3f,mtrl_calendar_selection_frame=0x7f0a0e40,mtrl_calendar_text_input_frame=0x7f0a0e41,
            mtrl_calendar_year_selector_frame=0x7f0a0e42,mtrl_card_checked_layer_id=0x7f0a0e43,mtrl_child_content_container=0x7f0a0e44,mtrl_internal_children_alpha_tag=0x7f0a0e45,
            mtrl_motion_snapshot_view=0x7f0a0e46,mtrl_picker_fullscreen=0x7f0a0e47,mtrl_picker_header=0x7f0a0e48,mtrl_picker_header_selection_text=0x7f0a0e49,
            mtrl_picker_header_title_and_selection=0x7f0a0e4a,mtrl_picker_header_toggle=0x7f0a0e4b,mtrl_picker_text_input_date=0x7f0a0e4c,mtrl_picker_text_input_range_end=0x7f0a0e4d,
            mtrl_picker_text_input_range_start=0x7f0a0e4e,mtrl_picker_title_text=0x7f0a0e4f,mtrl_view_tag_bottom_padding=0x7f0a0e50,multiColorGridView=0x7f0a0e51,
            multipleChoice=0x7f0a0e52,multipleFacesTextView=0x7f0a0e53,multiply=0x7f0a0e54,mute_button=0x7f0a0e55,
            myRoot=0x7f0a0e56,my_coupon_wallet_coupon_title=0x7f0a0e57,my_coupon_wallet_header_empty=0x7f0a0e58,my_coupon_wallet_header_nonempty=0x7f0a0e59,
            my_rating=0x7f0a0e5a,my_rating_first=0x7f0a0e5b,my_rating_outer=0x7f0a0e5c,my_rating_title=0x7f0a0e5d,
            name=0x7f0a0e5e,name_and_icons_container=0x7f0a0e5f,nativeAdView=0x7f0a0e60,native_ad_body=0x7f0a0e61,
            native_ad_call_to_action=0x7f0a0e62,native_ad_content_linear_layout=0x7f0a0e63,native_ad_icon=0x7f0a0e64,native_ad_image=0x7f0a0e65,
            native_ad_media=0x7f0a0e66,native_ad_media_container=0x7f0a0e67,native_ad_panel=0x7f0a0e68,native_ad_sponsor=0x7f0a0e69,
            native_ad_title=0x7f0a0e6a,native_ad_video=0x7f0a0e6b,native_ad_view_container=0x7f0a0e6c,native_advertiser_text_view=0x7f0a0e6d,
            native_body_text_view=0x7f0a0e6e,native_control_button=0x7f0a0e6f,native_control_view=0x7f0a0e70,native_crop_bottom=0x7f0a0e71,
            native_crop_top=0x7f0a0e72,native_cta_button=0x7f0a0e73,native_icon_and_text_layout=0x7f0a0e74,native_icon_image_view=0x7f0a0e75,
            native_icon_view=0x7f0a0e76,native_images_container=0x7f0a0e77,native_leader_icon_and_text_layout=0x7f0a0e78,native_media_content_view=0x7f0a0e79,
            native_title_text_view=0x7f0a0e7a,navigation_bar_item_active_indicator_view=0x7f0a0e7b,navigation_bar_item_icon_container=0x7f0a0e7c,navigation_bar_item_icon_view=0x7f0a0e7d,
            navigation_bar_item_labels_group=0x7f0a0e7e,navigation_bar_item_large_label_view=0x7f0a0e7f,navigation_bar_item_small_label_view=0x7f0a0e80,navigation_header_container=0x7f0a0e81,
            networkHistoryBtn=0x7f0a0e83,network_list=0x7f0a0e84,network_text=0x7f0a0e85,
            network_unstable_panel=0x7f0a0e86,never=0x7f0a0e87,neverCompleteToEnd=0x7f0a0e88,neverCompleteToStart=0x7f0a0e89,
            never_display=0x7f0a0e8a,newBalance=0x7f0a0e8b,newIcon=0x7f0a0e8c,newMessageText=0x7f0a0e8d,
            newPremiumMemberStatusContainer=0x7f0a0e8e,new_ico=0x7f0a0e8f,new_poll_hint=0x7f0a0e90,new_quiz_hint=0x7f0a0e91,
            new_title=0x7f0a0e92,newsletter_switch=0x7f0a0e93,next=0x7f0a0e94,nextTimeButton=0x7f0a0e95,
            noBAPrompt=0x7f0a0e96,noConnectionText=0x7f0a0e97,noGoodSampleImage1=0x7f0a0e98,noGoodSampleImage2=0x7f0a0e99,
            noGoodSampleImage3=0x7f0a0e9a,noScroll=0x7f0a0e9b,noState=0x7f0a0e9c,no_brand_page=0x7f0a0e9d,
            no_cam_button=0x7f0a0e9e,no_data_text=0x7f0a0e9f,no_data_text_acne=0x7f0a0ea0,
            no_image_loading_cursor=0x7f0a0ea2,no_resize=0x7f0a0ea3,no_thanks_button=0x7f0a0ea4,nonVideoLayout=0x7f0a0ea5,
            non_empty_panel=0x7f0a0ea6,none=0x7f0a0ea7,noneBidirectSeekBar=0x7f0a0ea8,normal=0x7f0a0ea9,
            normalTopToolBar=0x7f0a0eac,normal_layout=0x7f0a0ead,
            north=0x7f0a0eae,not_now_btn=0x7f0a0eaf,noticeBackBtn=0x7f0a0eb0,noticeExpandableListView=0x7f0a0eb1,
            noticeTopToolBar=0x7f0a0eb2,noticeWaitingCursorContainer=0x7f0a0eb3,notice_text=0x7f0a0eb4,notification_avatar=0x7f0a0eb5,
            notification_background=0x7f0a0eb6,notification_container=0x7f0a0eb7,notification_main_column=0x7f0a0eb8,notification_main_column_container=0x7f0a0eb9,
            notification_message_1st_line=0x7f0a0eba,notification_message_2nd_line=0x7f0a0ebb,notificationsPageContainer=0x7f0a0ebc,nullItemBackground=0x7f0a0ebd,
            numOnline=0x7f0a0ebe,off=0x7f0a0ebf,okButton=0x7f0a0ec0,ombreBottomPattern=0x7f0a0ec1,
            ombreTopPattern=0x7f0a0ec2,omnibox_title_section=0x7f0a0ec3,omnibox_url_section=0x7f0a0ec4,on=0x7f0a0ec5,
            onAttachStateChangeListener=0x7f0a0ec6,onDateChanged=0x7f0a0ec7,onInterceptTouchReturnSwipe=0x7f0a0ec8;
// View ID constants for the app's layout and widget resources.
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
    public static final int photoEntryButtonBackground = 2131365728;
    public static final int photoEntryButtonIcon = 2131365729;
    public static final int photoEntryButtonText = 2131365730;
    public static final int photoEntryClickRegion = 2131365731;
    /**
     * Uninitialized, with the same limits as panelIconList.
     */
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
    public static final int previewArea = 2131365959;
    /**
     * Uninitialized, with the same limits as panelIconList.
     */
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
/**
 * View resource id constants, mostly for product, profile, program, promotion, register,
 * reply, reshape, room tab and search screens.
 */
  /**
   * Every initialised value here is one more than the one before it, starting at 2131366019, and
   * names run in character-code order. For example, product_image follows product_icon as
   * 2131366020. Because of this, no two initialised names in this class share a value. Since each
   * field is a static final int set to a constant, javac copies the number into every class that
   * reads it. Changing a value here therefore reaches only classes that are compiled again.
   */
  public static final int product_icon = 2131366019;
  public static final int product_image = 2131366020;
  public static final int product_image_container = 2131366021;
  public static final int product_info = 2131366022;
  public static final int product_info_bar = 2131366023;
  public static final int product_info_btn = 2131366024;
  public static final int product_info_container = 2131366025;
  public static final int product_item_info = 2131366026;
  public static final int product_item_name = 2131366027;
  public static final int product_item_name_landscape_270 = 2131366028;
  public static final int product_item_name_landscape_90 = 2131366029;
  public static final int product_list_panel = 2131366030;
  public static final int product_logo = 2131366031;
  public static final int product_name = 2131366032;
  public static final int product_name_container = 2131366033;
  public static final int product_name_landscape_270 = 2131366034;
  public static final int product_name_landscape_90 = 2131366035;
  public static final int product_name_measured_view = 2131366036;
  public static final int product_name_measured_view_landscape_270 = 2131366037;
  public static final int product_name_measured_view_landscape_90 = 2131366038;
  public static final int product_original_price = 2131366039;
  public static final int product_other_review_right_panel = 2131366040;
  public static final int product_price = 2131366041;
  public static final int product_promotion_bottom_bar_container = 2131366042;
  public static final int product_promotion_bottom_bar_root = 2131366043;
  public static final int product_promotion_cabinet = 2131366044;
  public static final int product_promotion_cabinet_container = 2131366045;
  public static final int product_promotion_close = 2131366046;
  public static final int product_promotion_container = 2131366047;
  public static final int product_promotion_recyclerview = 2131366048;
  public static final int product_promotion_shop_now = 2131366049;
  public static final int product_promotion_try_it = 2131366050;
  public static final int product_promotion_view_flipper = 2131366051;
  public static final int product_purchase_container = 2131366052;
  public static final int product_rating = 2131366053;
  public static final int product_rating_only_panel = 2131366054;
  public static final int product_review_banner = 2131366055;
  public static final int product_review_info = 2131366056;
  public static final int product_review_sku_item_name = 2131366057;
  public static final int product_review_sku_name = 2131366058;
  public static final int product_selling_price = 2131366059;
  public static final int product_series_logo = 2131366060;
  public static final int product_text_info = 2131366061;
  public static final int product_text_info_landscape_270 = 2131366062;
  public static final int product_text_info_landscape_90 = 2131366063;
  public static final int product_thumb = 2131366064;
  public static final int product_thumbnail = 2131366065;
  public static final int product_title = 2131366066;
  public static final int product_try_it_outter = 2131366067;
  public static final int product_type_name = 2131366068;
  public static final int product_type_outter = 2131366069;
  /**
   * This name sorts after product_type_outter because the order is by character code, not by
   * case-insensitive spelling. The letter 's' comes after '_', so this entry follows the
   * underscore names, and its value 2131366070 continues the run from 2131366069.
   */
  public static final int productsRecyclerView = 2131366070;
  /**
   * profileAvatar (2131366071) and profile_avatar (2131366074) are different ids. They sort apart
   * because 'A' comes before '_' in character code. A lookup by one name will not find a view
   * tagged with the other.
   */
  public static final int profileAvatar = 2131366071;
  public static final int profile_about = 2131366072;
  public static final int profile_about_region = 2131366073;
  public static final int profile_avatar = 2131366074;
  public static final int profile_banner_inside = 2131366075;
  public static final int profile_detail_region = 2131366076;
  public static final int profile_developer = 2131366077;
  public static final int profile_developer_region = 2131366078;
  public static final int profile_general_region = 2131366079;
  public static final int profile_general_title = 2131366080;
  public static final int profile_username_item = 2131366081;
  public static final int progessDescription = 2131366082;
  public static final int program_guide_item_channel_container = 2131366083;
  public static final int program_guide_item_live_icon = 2131366084;
  public static final int program_guide_item_remind_me = 2131366085;
  public static final int program_guide_item_remind_me_check = 2131366086;
  public static final int program_guide_item_remind_me_text = 2131366087;
  public static final int program_guide_item_schedule = 2131366088;
  public static final int program_guide_item_thumb_play_icon = 2131366089;
  public static final int program_guide_vertical_separate = 2131366090;
  public static final int program_schedule = 2131366091;
  public static final int program_title = 2131366092;
  /**
   * progressBar, progress_bar and progressbarHorizontal are three separate values: 2131366093,
   * 2131366098 and 2131366103. Swapping one name for another in code changes which view is
   * matched, even though they read alike.
   */
  public static final int progressBar = 2131366093;
  public static final int progressBarContainer = 2131366094;
  public static final int progressDialog = 2131366095;
  public static final int progressTextView = 2131366097;
  public static final int progress_bar = 2131366098;
  public static final int progress_bar_fraction = 2131366099;
  public static final int progress_bar_percentage = 2131366100;
  public static final int progress_circular = 2131366101;
  public static final int progress_horizontal = 2131366102;
  public static final int progressbarHorizontal = 2131366103;
  public static final int promoteLooksBusyIndicator = 2131366104;
  public static final int promote_back_button = 2131366105;
  public static final int promote_background = 2131366106;
  public static final int promote_close_btn = 2131366107;
  public static final int promote_coin_icon_image = 2131366108;
  public static final int promote_coin_icon_value = 2131366109;
  public static final int promote_description = 2131366110;
  public static final int promote_icon = 2131366111;
  public static final int promote_title = 2131366112;
  public static final int promote_video = 2131366113;
  public static final int promotion_code_container = 2131366114;
  public static final int promotion_switch = 2131366115;
  public static final int prompt = 2131366116;
  public static final int promptAreaOne = 2131366117;
  public static final int publisherArea = 2131366118;
  public static final int publisherText = 2131366119;
  /**
   * pullToRefresh, pullToRefreshLayout and pull_to_refresh_layout are three distinct ids,
   * 2131366120 to 2131366122. Each one matches only the view declared with that exact name.
   */
  public static final int pullToRefresh = 2131366120;
  public static final int pullToRefreshLayout = 2131366121;
  public static final int pull_to_refresh_layout = 2131366122;
  public static final int purchaseLook = 2131366123;
  public static final int purchase_divider = 2131366124;
  public static final int pushNotificationsBtn = 2131366125;
  public static final int qos_info = 2131366126;
  public static final int qrcode_containter = 2131366127;
  public static final int qrcode_error_image = 2131366128;
  public static final int qrcode_image_container = 2131366129;
  /**
   * radio and radio_button are separate ids, as are radioGroup and radio_group. Their values run
   * 2131366140 to 2131366143, so each spelling matches only its own view.
   */
  public static final int radio = 2131366140;
  public static final int radioGroup = 2131366141;
  public static final int radio_button = 2131366142;
  public static final int radio_group = 2131366143;
  public static final int randomMakeupGuidance = 2131366144;
  public static final int rateUsBtn = 2131366145;
  public static final int ratingDialog = 2131366146;
  public static final int ratingScoreArea = 2131366147;
  public static final int ratingStar = 2131366148;
  public static final int rating_bar = 2131366149;
  public static final int rating_comment = 2131366150;
  public static final int rating_header = 2131366151;
  public static final int rating_icon = 2131366152;
  public static final int rating_prompt = 2131366153;
  public static final int rating_word = 2131366154;
  public static final int ratio = 2131366155;
  public static final int readMore = 2131366156;
  public static final int realtabcontent = 2131366157;
  public static final int receivePanelBackground = 2131366158;
  /**
   * recom_avatar1 to recom_avatar3 are consecutive, 2131366159 to 2131366161. That holds only
   * because nothing sorts between them; the code should not count on adding an offset to one to
   * get another.
   */
  public static final int recom_avatar1 = 2131366159;
  public static final int recom_avatar2 = 2131366160;
  public static final int recom_avatar3 = 2131366161;
  public static final int recommendationAdArea = 2131366162;
  public static final int recommendationBackBtn = 2131366163;
  public static final int recommendationDivider = 2131366164;
  public static final int recommendationTopBarTitle = 2131366165;
  public static final int recommendationTopToolBar = 2131366166;
  public static final int recommendation_ad_container = 2131366167;
  public static final int recommendation_description = 2131366168;
  public static final int recommendation_loading = 2131366169;
  public static final int recommendation_title = 2131366170;
  public static final int record_date = 2131366171;
  public static final int record_skin_age = 2131366172;
  public static final int recordingProgressView = 2131366173;
  public static final int rectangle = 2131366174;
  public static final int rectangles = 2131366175;
  /**
   * recyclerView is one shared name at 2131366176. Any screen that uses it gets the same number. A
   * lookup should therefore start from the right parent view, so that it finds that screen's list
   * and not another's.
   */
  public static final int recyclerView = 2131366176;
  public static final int redDot = 2131366177;
  public static final int redDotForPromoting = 2131366178;
  public static final int redownloadLayout = 2131366179;
  public static final int registerBenefits = 2131366180;
  public static final int registerExplanationContent = 2131366181;
  public static final int registerText = 2131366182;
  public static final int register_accept_btn = 2131366183;
  public static final int register_bc_panel = 2131366184;
  public static final int register_birthday = 2131366185;
  public static final int register_confirm_password = 2131366186;
  public static final int register_continue_btn = 2131366187;
  public static final int register_current_password = 2131366188;
  public static final int register_description_text = 2131366189;
  public static final int register_dialog = 2131366190;
  public static final int register_email_id = 2131366191;
  public static final int register_facebook = 2131366192;
  public static final int register_forgetpassword_description = 2131366193;
  public static final int register_id = 2131366194;
  public static final int register_info_panel = 2131366195;
  public static final int register_link_forget_password = 2131366196;
  public static final int register_link_new_account = 2131366197;
  public static final int register_link_sign_in = 2131366198;
  public static final int register_new_password = 2131366199;
  public static final int register_now_btn = 2131366200;
  public static final int register_panel = 2131366201;
  public static final int register_password = 2131366202;
  public static final int register_verified_description = 2131366203;
  public static final int register_wrong_info = 2131366204;
  public static final int reject_btn = 2131366205;
  public static final int relativeLayout = 2131366206;
  public static final int remindMeToCallLater = 2131366207;
  public static final int remind_me_ok_icon = 2131366208;
  public static final int remoteRendererView = 2131366209;
  /**
   * remoteViewPanel0 and remoteViewPanel1 happen to be adjacent, 2131366210 and 2131366211. This
   * follows only from the sorted order of the names, which is no promise that a third panel would
   * come next.
   */
  public static final int remoteViewPanel0 = 2131366210;
  public static final int remoteViewPanel1 = 2131366211;
  public static final int removalPanelBrushBtn = 2131366212;
  public static final int removalPanelEraseBtn = 2131366213;
  /**
   * removeBtn (2131366214) and removeButton (2131366215) differ by one and are not
   * interchangeable. A lookup with the wrong one returns no view.
   */
  public static final int removeBtn = 2131366214;
  public static final int removeButton = 2131366215;
  public static final int removeDescription = 2131366216;
  public static final int removeEyebrowPanel = 2131366217;
  public static final int removeFavoriteAnimationView = 2131366218;
  public static final int removeFavoriteContainer = 2131366219;
  public static final int removeFavoriteTextView = 2131366220;
  public static final int removeTitle = 2131366221;
  public static final int removeWatermarkBtn = 2131366222;
  public static final int rendererContainer = 2131366223;
  public static final int repeat = 2131366224;
  public static final int replay_container = 2131366225;
  public static final int replay_info_container = 2131366226;
  public static final int replay_info_item_like = 2131366227;
  public static final int replay_info_item_watch = 2131366228;
  public static final int replay_info_like_icon = 2131366229;
  public static final int replay_info_like_icon_shadow = 2131366230;
  public static final int replay_info_watch_icon = 2131366231;
  public static final int replay_info_watch_icon_shadow = 2131366232;
  public static final int replay_train_slide_fullscreen_btn = 2131366233;
  public static final int replay_train_slide_fullscreen_container = 2131366234;
  public static final int replay_view_icon = 2131366235;
  public static final int replyAvatar = 2131366236;
  public static final int replyAvatarMask = 2131366237;
  public static final int replyClose = 2131366238;
  public static final int replyMessage = 2131366239;
  public static final int replyPostThumb = 2131366240;
  public static final int replyText = 2131366241;
  public static final int reply_auther = 2131366242;
  public static final int reply_avatar = 2131366243;
  public static final int reply_count = 2131366244;
  public static final int replylayout = 2131366245;
  public static final int reportIssue = 2131366246;
  public static final int reportName = 2131366247;
  public static final int report_name = 2131366248;
  public static final int report_reason_selector = 2131366249;
  public static final int report_reason_text = 2131366250;
  public static final int report_title = 2131366251;
  public static final int reservedClickArea = 2131366252;
  /**
   * resetBtn and resetButton are distinct values, 2131366253 and 2131366254. Code must use the
   * same spelling as the layout that declares the view.
   */
  public static final int resetBtn = 2131366253;
  public static final int resetButton = 2131366254;
  public static final int resetEffectButton = 2131366255;
  public static final int reshapeItem = 2131366256;
  public static final int reshapeMultiIntensity = 2131366257;
  public static final int reshapeSeekBar = 2131366258;
  public static final int reshapeSeekBarCenterRegion = 2131366259;
  public static final int reshapeText = 2131366260;
  public static final int restart = 2131366261;
  public static final int restorePurchaseBtn = 2131366262;
  public static final int restore_data_from_sd = 2131366263;
  public static final int resultImage = 2131366264;
  public static final int resultLabel = 2131366265;
  public static final int resultTextView = 2131366266;
  public static final int resultVideo = 2131366267;
  public static final int retakeButtonImage = 2131366268;
  public static final int retouchDetailButtonsContainer = 2131366269;
  public static final int retouchImage = 2131366270;
  public static final int retouchItems = 2131366271;
  public static final int retouchItemsHost = 2131366272;
  public static final int retouchMenu = 2131366273;
  public static final int retouchName = 2131366274;
  public static final int reverse = 2131366275;
  public static final int reverseSawtooth = 2131366276;
  public static final int reviewers_icon = 2131366277;
  public static final int reviewers_number = 2131366278;
  public static final int reviewers_outer = 2131366279;
  public static final int reviewers_rating = 2131366280;
  public static final int rew = 2131366281;
  public static final int rewarded_control_button = 2131366282;
  public static final int rewarded_control_view = 2131366283;
  public static final int rewarded_interstitial_control_button = 2131366284;
  public static final int rewarded_interstitial_control_view = 2131366285;
  public static final int rfc822 = 2131366286;
  public static final int right = 2131366287;
  public static final int rightAnimation = 2131366288;
  public static final int rightButton = 2131366289;
  public static final int rightFace = 2131366290;
  public static final int rightFaceImage = 2131366291;
  public static final int rightFaceInfo = 2131366292;
  public static final int rightImg = 2131366293;
  public static final int rightProfile = 2131366294;
  public static final int rightToLeft = 2131366295;
  public static final int right_icon = 2131366296;
  public static final int right_icons = 2131366297;
  public static final int right_option_barrier = 2131366298;
  public static final int right_padding = 2131366299;
  public static final int right_separator = 2131366300;
  public static final int right_seperater = 2131366301;
  public static final int right_side = 2131366302;
  /**
   * The room_tab names keep their shared prefix together in the sorted run, from 2131366303 to
   * 2131366318. Each *_text entry directly follows its base name; for example, room_tab_arch_text
   * is room_tab_arch plus one.
   */
  public static final int room_tab_arch = 2131366303;
  public static final int room_tab_arch_text = 2131366304;
  public static final int room_tab_color = 2131366305;
  public static final int room_tab_color_text = 2131366306;
  public static final int room_tab_eyelashes = 2131366307;
  public static final int room_tab_mascara = 2131366308;
  public static final int room_tab_matched_color = 2131366309;
  public static final int room_tab_more_shades_color = 2131366310;
  public static final int room_tab_pattern = 2131366311;
  public static final int room_tab_placement = 2131366312;
  public static final int room_tab_placement_text = 2131366313;
  public static final int room_tab_single_color = 2131366314;
  public static final int room_tab_texture = 2131366315;
  public static final int room_tab_thick = 2131366316;
  public static final int room_tab_thick_text = 2131366317;
  public static final int room_tab_two_colors = 2131366318;
  /**
   * root is a short shared name at 2131366319. Any layout declaring a view with this name gets the
   * same number, so a lookup needs the right parent view to reach the intended one.
   */
  public static final int root = 2131366319;
  public static final int rotateControlText = 2131366321;
  public static final int rotateControlTextAlign = 2131366322;
  public static final int round = 2131366323;
  public static final int rounded = 2131366324;
  public static final int rowHeight = 2131366325;
  public static final int row_index_key = 2131366326;
  public static final int rtl = 2131366327;
  public static final int samplePhoto = 2131366328;
  /**
   * saveBtn, saveButton and saveButtonImage are three ids, 2131366329 to 2131366331. They are
   * distinct even though the names overlap.
   */
  public static final int saveBtn = 2131366329;
  public static final int saveButton = 2131366330;
  public static final int saveButtonImage = 2131366331;
  public static final int saveCustomLookButton = 2131366332;
  public static final int saveMyLookCollagePagerContainer = 2131366333;
  public static final int saveMyLookCollageViewPagerIndicator = 2131366334;
  public static final int savePathTextView = 2131366335;
  public static final int savePhotoButton = 2131366336;
  public static final int saveTodiary = 2131366337;
  public static final int save_non_transition_alpha = 2131366338;
  public static final int save_overlay_view = 2131366339;
  public static final int savedHintTextView = 2131366340;
  public static final int savedToTextView = 2131366341;
  public static final int saved_look_item_delete_btn = 2131366343;
  public static final int saved_look_item_name = 2131366344;
  public static final int saved_look_item_thumbnail = 2131366345;
  public static final int saved_looks_debug_text = 2131366346;
  public static final int saved_looks_progress_bar = 2131366347;
  public static final int saved_looks_recycler_view = 2131366348;
  public static final int savingHintTextView = 2131366349;
  public static final int sawtooth = 2131366350;
  public static final int scale = 2131366351;
  public static final int scanFaceAnimation = 2131366352;
  public static final int scanNewProductButton = 2131366353;
  public static final int scheduleSendMask = 2131366354;
  /**
   * scorePanel (2131366355) and score_panel (2131366357) are not neighbours. score_container sorts
   * between them because 'c' comes before 'p' after the underscore, and the 'P' of scorePanel
   * sorts before '_'.
   */
  public static final int scorePanel = 2131366355;
  public static final int score_container = 2131366356;
  public static final int score_panel = 2131366357;
  public static final int score_progress = 2131366358;
  public static final int score_text = 2131366359;
  public static final int score_value = 2131366360;
  public static final int screen = 2131366361;
  public static final int scroll = 2131366362;
  public static final int scrollBtn = 2131366363;
  public static final int scrollIndicatorDown = 2131366364;
  public static final int scrollIndicatorUp = 2131366365;
  public static final int scrollUpButton = 2131366366;
  public static final int scrollUpPanel = 2131366367;
  public static final int scrollView = 2131366368;
  public static final int scroll_to_bottom = 2131366369;
  public static final int scrollable = 2131366370;
  public static final int scroller = 2131366371;
  /**
   * searchEditText and the other camel-case search names come before search_badge and the
   * underscore names. Capital letters come before '_' in character-code order, which gives
   * 2131366372 to 2131366374 and then 2131366375 onward.
   */
  public static final int searchEditText = 2131366372;
  public static final int searchPageContainer = 2131366373;
  public static final int searchPeopleLayout = 2131366374;
  public static final int search_badge = 2131366375;
  public static final int search_bar = 2131366376;
  public static final int search_bar_container = 2131366377;
  public static final int search_button = 2131366378;
  public static final int search_category_img = 2131366379;
  public static final int search_close_btn = 2131366380;
  public static final int search_edit_frame = 2131366381;
  public static final int search_go_btn = 2131366382;
  public static final int search_icon = 2131366383;
  public static final int search_mag_icon = 2131366384;
  public static final int search_plate = 2131366385;
  public static final int search_src_text = 2131366386;
  public static final int search_suggestion_list = 2131366387;
  public static final int search_tab_circles = 2131366388;
  public static final int search_tab_indicator = 2131366389;
  public static final int search_tab_looks = 2131366390;
  public static final int search_tab_people = 2131366391;
  public static final int search_tab_posts = 2131366392;
  public static final int search_text = 2131366393;
  public static final int search_top_button = 2131366394;
  public static final int search_voice_btn = 2131366395;
  public static final int secondSubProduct = 2131366398;
  public static final int secondSubProductColorBall = 2131366399;
  public static final int secondTitle = 2131366400;
  public static final int second_view = 2131366401;
  public static final int second_view_on_top = 2131366402;
  public static final int secondaryBrandImage = 2131366403;
  public static final int secondaryBrandName = 2131366404;
  public static final int secondaryCallNow = 2131366405;
  public static final int secondaryDescriptionContainer = 2131366406;
  public static final int secondaryIcon = 2131366407;
  public static final int secondaryLiveChatLink = 2131366408;
  public static final int secondaryPopupPromptBottom = 2131366409;
  public static final int secondaryPopupPromptTop = 2131366410;
  public static final int secondaryRemindMe = 2131366411;
  public static final int secondaryRemindMePopupPrompt = 2131366412;
  public static final int secondaryServiceHours = 2131366413;
  public static final int secondaryServicePromptMask = 2131366414;
  public static final int seeMoreFilter = 2131366415;
  public static final int see_more_btn = 2131366416;
  public static final int see_more_btn_text = 2131366417;
  public static final int see_translation = 2131366418;
  public static final int seekBarBottomGuideline = 2131366419;
  public static final int seekBarContainer = 2131366420;
  public static final int seekBarTopGuideline = 2131366423;
  public static final int seekBarTryIcon = 2131366424;
  public static final int seekBarValue = 2131366425;
  public static final int seekBarValueText = 2131366426;
  /**
   * The seek_bar_unit names come after seekBarValueText and before seekbarProgressText. The order
   * is '_' after 'B' but before 'b', which gives 2131366427 to 2131366431 between 2131366426 and
   * 2131366432.
   */
  public static final int seek_bar_unit_1 = 2131366427;
  public static final int seek_bar_unit_2 = 2131366428;
  public static final int seek_bar_unit_left_right = 2131366429;
  public static final int seek_bar_unit_looks = 2131366430;
  public static final int seek_bar_unit_top_bottom = 2131366431;
  public static final int seekbarProgressText = 2131366432;
  public static final int seekbarTitleText = 2131366433;
  public static final int selectFollowerContainer = 2131366434;
  public static final int selectFollowersFragmentContainer = 2131366435;
  public static final int selectPhotoBtn = 2131366436;
  public static final int select_background = 2131366437;
  public static final int select_dialog_listview = 2131366438;
  public static final int select_item_view = 2131366439;
  public static final int selected = 2131366440;
  public static final int selectedButton = 2131366441;
  public static final int selectedOption = 2131366442;
  public static final int selectedPhotoRecyclerView = 2131366443;
  public static final int selectedTab = 2131366444;
  public static final int selectedTextView = 2131366445;
  public static final int selectedView = 2131366446;
  public static final int selection_type = 2131366447;
  public static final int selfieCamModeContainer = 2131366448;
  /**
   * sendBtn (2131366449) and send_btn (2131366453) are separate ids with other names sorted
   * between them. Each matches only the view declared under the same spelling.
   */
  public static final int sendBtn = 2131366449;
  public static final int sendFeedbackBtn = 2131366450;
  public static final int sendFeedbackButton = 2131366451;
  public static final int sendMailButton = 2131366452;
  public static final int send_btn = 2131366453;
  public static final int send_mail_information = 2131366454;
  public static final int send_message_btn = 2131366455;
  public static final int sendingProgressbar = 2131366456;
  public static final int sending_mail_text = 2131366457;
  /**
   * separater_line1 to separater_line3 take consecutive values, 2131366458 to 2131366460, because
   * their names differ only in the final digit.
   */
  public static final int separater_line1 = 2131366458;
  public static final int separater_line2 = 2131366459;
  public static final int separater_line3 = 2131366460;
  /**
   * separator, separatorLine and seperator are three distinct values, 2131366461 to 2131366463.
   * The spellings are kept as they stand, and a lookup must use the exact one the layout declares.
   */
  public static final int separator = 2131366461;
  public static final int separatorLine = 2131366462;
  public static final int seperator = 2131366463;
  public static final int series_for_unlock = 2131366464;
  /**
   * server_env_notice_text (2131366465) sorts before server_env_text (2131366466) because 'n'
   * comes before 't'. Inserting a name between them would shift every value after it.
   */
  public static final int server_env_notice_text = 2131366465;
  public static final int server_env_text = 2131366466;
  public static final int server_list = 2131366467;
  public static final int server_text = 2131366468;
  public static final int set_bitrate_info = 2131366469;
/**
 * View resource IDs.
 */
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
    public static final int slogan = 2131366771;
    public static final int small = 2131366772;
    public static final int smallEffectImage = 2131366773;
    public static final int small_view_play_icon = 2131366774;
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
    public static final int startHorizontal = 2131366835;
    public static final int startToEnd = 2131366836;
    public static final int startVertical = 2131366837;
    public static final int start_trial_button = 2131366838;
    public static final int stat_info = 2131366839;
    public static final int stateListRecyclerView = 2131366841;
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
// Resource ids for views.
    /**
     * Every value here shares the high half 0x7f0a, and the low half counts up by one from line to
     * line in the order the names are listed. For example, subTitleTextView is 0x7f0a0000 +
     * 0x13f1, which is 0x7f0a0000 + 5105. Each initialized field is a compile-time constant, so
     * Java copies its value into every class that reads it. Changing a value here has no effect on
     * those classes until they are recompiled.
     */
    public static final int subTitleTextView = 0x7f0a13f1;
    /**
     * The '_' in sub_preview_area sorts after the capital T in subTitleTextView but before the 'm'
     * in submenuarrow. That is why these ids fall between those two names.
     */
    public static final int sub_preview_area = 0x7f0a13f2;
    public static final int sub_preview_mute_icon = 0x7f0a13f3;
    public static final int sub_preview_mute_only_icon = 0x7f0a13f4;
    public static final int sub_preview_off_mask = 0x7f0a13f5;
    public static final int submenuarrow = 0x7f0a13f6;
    public static final int submission_description = 0x7f0a13f7;
    public static final int submission_gallery = 0x7f0a13f8;
    public static final int submit = 0x7f0a13f9;
    public static final int submit_area = 0x7f0a13fa;
    public static final int subscribe_btn = 0x7f0a13fb;
    public static final int subscription_churn_recovery_item_image = 0x7f0a13fc;
    public static final int subscription_churn_recovery_item_text = 0x7f0a13fd;
    public static final int subtitle = 0x7f0a13fe;
    public static final int suggestionTagsGridView = 0x7f0a13ff;
    /**
     * The count runs straight on from 0x13ff to 0x1400 with no skipped value. The high half 0x7f0a
     * does not change, so all of these ids stay within one 0x7f0a block.
     */
    public static final int suggestion_header = 0x7f0a1400;
    public static final int suggestion_header_clean = 0x7f0a1401;
    public static final int suggestion_header_clean_icon = 0x7f0a1402;
    public static final int suggestion_header_clear_text = 0x7f0a1403;
    public static final int suggestion_header_progress = 0x7f0a1404;
    public static final int suggestion_header_text = 0x7f0a1405;
    public static final int suggestion_layout = 0x7f0a1406;
    public static final int suggestion_list = 0x7f0a1407;
    public static final int suggestion_text = 0x7f0a1408;
    public static final int suggestion_title_text = 0x7f0a1409;
    public static final int supportScrollUp = 0x7f0a140a;
    public static final int surface_view = 0x7f0a140b;
    public static final int swipeRefreshLayout = 0x7f0a140c;
    public static final int swipeView = 0x7f0a140d;
    public static final int swipe_container = 0x7f0a140e;
    public static final int switchBtn = 0x7f0a140f;
    public static final int switchButtonBackground = 0x7f0a1410;
    public static final int switchButtonContainer = 0x7f0a1411;
    public static final int switchColorButton = 0x7f0a1412;
    public static final int switchNext = 0x7f0a1413;
    public static final int switchPrevious = 0x7f0a1414;
    public static final int switch_cam_button = 0x7f0a1415;
    public static final int switch_cam_button_area = 0x7f0a1416;
    public static final int switch_fullscreen_local = 0x7f0a1417;
    public static final int symbolleft = 0x7f0a1418;
    public static final int symbolright = 0x7f0a1419;
    public static final int system_info = 0x7f0a141a;
    /**
     * Within one prefix, capitals sort before '_', and '_' sorts before lowercase letters, in
     * ASCII order. So tabColorText through tabView (0x141b to 0x1422) come first. The tab_ names
     * follow (0x1423 to 0x142b), and tabcontent, tabhost, tabs and tabsNewIcon come last (0x142c
     * to 0x142f).
     */
    public static final int tabColorText = 0x7f0a141b;
    public static final int tabContainerView = 0x7f0a141c;
    public static final int tabLayout = 0x7f0a141d;
    public static final int tabMode = 0x7f0a141e;
    public static final int tabRecyclerView = 0x7f0a141f;
    public static final int tabText = 0x7f0a1420;
    public static final int tabTitle = 0x7f0a1421;
    public static final int tabView = 0x7f0a1422;
    public static final int tab_bar = 0x7f0a1423;
    public static final int tab_button = 0x7f0a1424;
    public static final int tab_container = 0x7f0a1425;
    public static final int tab_layout = 0x7f0a1426;
    public static final int tab_red_dot = 0x7f0a1427;
    public static final int tab_selector = 0x7f0a1428;
    public static final int tab_status_fieldname = 0x7f0a1429;
    public static final int tab_status_new = 0x7f0a142a;
    public static final int tab_status_number = 0x7f0a142b;
    public static final int tabcontent = 0x7f0a142c;
    public static final int tabhost = 0x7f0a142d;
    public static final int tabs = 0x7f0a142e;
    public static final int tabsNewIcon = 0x7f0a142f;
    public static final int tagEditBox = 0x7f0a1430;
    public static final int tag_accessibility_actions = 0x7f0a1431;
    public static final int tag_accessibility_clickable_spans = 0x7f0a1432;
    public static final int tag_accessibility_heading = 0x7f0a1433;
    public static final int tag_accessibility_pane_title = 0x7f0a1434;
    public static final int tag_campaign_group_name = 0x7f0a1435;
    public static final int tag_campaign_id = 0x7f0a1436;
    public static final int tag_icon = 0x7f0a1437;
    public static final int tag_imageID = 0x7f0a1438;
    public static final int tag_live_video_info = 0x7f0a1439;
    public static final int tag_mediaID = 0x7f0a143a;
    public static final int tag_on_apply_window_listener = 0x7f0a143b;
    public static final int tag_on_receive_content_listener = 0x7f0a143c;
    public static final int tag_on_receive_content_mime_types = 0x7f0a143d;
    public static final int tag_photo_panel = 0x7f0a143e;
    public static final int tag_points_by_author = 0x7f0a143f;
    public static final int tag_points_by_author_layout = 0x7f0a1440;
    public static final int tag_points_container = 0x7f0a1441;
    public static final int tag_points_layout = 0x7f0a1442;
    public static final int tag_points_live_replay_video_not_available = 0x7f0a1443;
    public static final int tag_points_photo = 0x7f0a1444;
    public static final int tag_screen_reader_focusable = 0x7f0a1445;
    public static final int tag_state_description = 0x7f0a1446;
    public static final int tag_transition_group = 0x7f0a1447;
    public static final int tag_unhandled_key_event_manager = 0x7f0a1448;
    public static final int tag_unhandled_key_listeners = 0x7f0a1449;
    public static final int tag_videoID = 0x7f0a144a;
    public static final int tag_window_insets_animation_callback = 0x7f0a144b;
    public static final int taggingItemTextView = 0x7f0a144c;
    public static final int taggingLinearLayout = 0x7f0a144d;
    public static final int taggingPanelContainer = 0x7f0a144e;
    public static final int taggingPanelRecyclerView = 0x7f0a144f;
    public static final int takePhotoAutoText = 0x7f0a1450;
    public static final int takePhotoBtn = 0x7f0a1451;
    public static final int takePhotoImageView = 0x7f0a1452;
    public static final int takePhotoText = 0x7f0a1453;
    public static final int takePhotoTextView = 0x7f0a1454;
    public static final int target_dot = 0x7f0a1455;
    public static final int target_dot_panel = 0x7f0a1456;
    public static final int teaching_mode_area = 0x7f0a1457;
    public static final int teaching_mode_message_text = 0x7f0a1458;
    public static final int teaching_mode_switch_button = 0x7f0a1459;
    public static final int template_empty_page = 0x7f0a145a;
    public static final int term = 0x7f0a145b;
    public static final int term_btns = 0x7f0a145c;
    public static final int termsAndPolicy = 0x7f0a145d;
    public static final int termsOfServiceBtn = 0x7f0a145e;
    public static final int terms_of_use_btn = 0x7f0a145f;
    public static final int testIdsTextView = 0x7f0a1460;
    public static final int testJsonUrlEditText = 0x7f0a1461;
    public static final int testSettingApplyBtn = 0x7f0a1462;
    public static final int testSettingTopToolBar = 0x7f0a1463;
    public static final int test_checkbox_android_button_tint = 0x7f0a1464;
    public static final int test_checkbox_app_button_tint = 0x7f0a1465;
    public static final int test_fullscreen = 0x7f0a1466;
    public static final int test_radiobutton_android_button_tint = 0x7f0a1467;
    public static final int test_radiobutton_app_button_tint = 0x7f0a1468;
    public static final int testing_feature_list = 0x7f0a1469;
    public static final int testing_feature_text = 0x7f0a146a;
    public static final int testing_function = 0x7f0a146b;
    /**
     * A name that is a prefix of others sorts before all of them. So text (0x146c) comes before
     * text1 (0x146d) and text2 (0x146e), and textView (0x1479) comes before textView1 (0x147a).
     */
    public static final int text = 0x7f0a146c;
    public static final int text1 = 0x7f0a146d;
    public static final int text2 = 0x7f0a146e;
    public static final int textCTAFirstLine = 0x7f0a146f;
    public static final int textCTASecondLine = 0x7f0a1470;
    public static final int textEnd = 0x7f0a1471;
    public static final int textIcon = 0x7f0a1472;
    public static final int textRedDot = 0x7f0a1473;
    public static final int textRemindMe = 0x7f0a1474;
    public static final int textSpacerNoButtons = 0x7f0a1475;
    public static final int textSpacerNoTitle = 0x7f0a1476;
    public static final int textStart = 0x7f0a1477;
    public static final int textTop = 0x7f0a1478;
    public static final int textView = 0x7f0a1479;
    public static final int textView1 = 0x7f0a147a;
    public static final int textViewEditorChoice = 0x7f0a147b;
    public static final int textViewEditorChoiceSeeAll = 0x7f0a147c;
    public static final int textViewFeatured = 0x7f0a147d;
    public static final int textViewHowTo = 0x7f0a147e;
    public static final int textViewHowToSeeAll = 0x7f0a147f;
    public static final int textViewLauncherLiveShowSeeAll = 0x7f0a1480;
    public static final int textViewLauncherLookSeeAll = 0x7f0a1481;
    public static final int textViewRetouch = 0x7f0a1482;
    public static final int textViewTitle = 0x7f0a1483;
    public static final int textViewYouCamSocialKit = 0x7f0a1484;
    public static final int textWatcher = 0x7f0a1485;
    public static final int text_burst_send = 0x7f0a1486;
    public static final int text_controls = 0x7f0a1487;
    public static final int text_count_down = 0x7f0a1488;
    public static final int text_input_end_icon = 0x7f0a1489;
    public static final int text_input_error_icon = 0x7f0a148a;
    public static final int text_input_start_icon = 0x7f0a148b;
    public static final int text_layout = 0x7f0a148c;
    public static final int text_value = 0x7f0a148d;
    public static final int textinput_counter = 0x7f0a148e;
    public static final int textinput_error = 0x7f0a148f;
    public static final int textinput_helper_text = 0x7f0a1490;
    public static final int textinput_placeholder = 0x7f0a1491;
    public static final int textinput_prefix_text = 0x7f0a1492;
    public static final int textinput_suffix_text = 0x7f0a1493;
    public static final int textureColorPicker = 0x7f0a1494;
    public static final int textureGeneralImageView = 0x7f0a1495;
    public static final int textureImageView = 0x7f0a1496;
    public static final int textureShimmerImageView = 0x7f0a1497;
    public static final int texture_view = 0x7f0a1498;
    public static final int textview_folder_name = 0x7f0a1499;
    public static final int textview_photo_num = 0x7f0a149a;
    public static final int textview_register_desc = 0x7f0a149b;
    public static final int textview_register_desc_callback = 0x7f0a149c;
    public static final int textview_register_desc_restore = 0x7f0a149d;
    public static final int textview_register_desc_save_product = 0x7f0a149e;
    public static final int theGridView = 0x7f0a149f;
    public static final int thick_intensity = 0x7f0a14a0;
    public static final int thicknessSliderView = 0x7f0a14a1;
    public static final int thing_proto = 0x7f0a14a2;
    public static final int thumbArea = 0x7f0a14a3;
    public static final int thumb_inner_circle = 0x7f0a14a4;
    public static final int thumbnail = 0x7f0a14a5;
    public static final int thumbnail_panel = 0x7f0a14a6;
    public static final int thumbsContainer = 0x7f0a14a7;
    public static final int time = 0x7f0a14a8;
    public static final int timeTravelCenterImage = 0x7f0a14a9;
    public static final int timeTravelTitle = 0x7f0a14ab;
    public static final int time_current = 0x7f0a14ac;
    /**
     * Names are ordered character by character rather than numerically. Because '1' sorts before
     * '3', timer10s (0x14ad) comes ahead of timer3s (0x14ae) and timer5s (0x14af). Inserting a
     * name out of this order breaks the rule that each id is one more than the id before it.
     */
    public static final int timer10s = 0x7f0a14ad;
    public static final int timer3s = 0x7f0a14ae;
    public static final int timer5s = 0x7f0a14af;
    public static final int timerDivider = 0x7f0a14b0;
    public static final int timerOff = 0x7f0a14b1;
    public static final int timerOptionContainer = 0x7f0a14b2;
    public static final int tipBackground = 0x7f0a14b3;
    public static final int tipBtn = 0x7f0a14b4;
    public static final int tipBubble = 0x7f0a14b5;
    public static final int tipBubbleBackground = 0x7f0a14b6;
    public static final int tipBubbleIndicator = 0x7f0a14b7;
    public static final int tipDescription = 0x7f0a14b8;
    public static final int tipDescriptionText = 0x7f0a14b9;
    public static final int tipScrollUp = 0x7f0a14bb;
    public static final int tipShortDescription = 0x7f0a14bc;
    public static final int tipShortDescriptionText = 0x7f0a14bd;
    public static final int tipText = 0x7f0a14be;
    public static final int tipTopView = 0x7f0a14bf;
    public static final int tip_icon = 0x7f0a14c0;
    public static final int tip_text = 0x7f0a14c2;
    public static final int titleBackground = 0x7f0a14c4;
    public static final int titleContainer = 0x7f0a14c5;
    public static final int titleDividerNoCustom = 0x7f0a14c6;
    public static final int titleIconAging = 0x7f0a14c7;
    public static final int titleTextView = 0x7f0a14c8;
    public static final int titleVerifyBtn = 0x7f0a14c9;
    public static final int titleVerifyEmail = 0x7f0a14ca;
    public static final int title_contact = 0x7f0a14cb;
    public static final int title_download_ymk = 0x7f0a14cc;
    public static final int title_enter = 0x7f0a14cd;
    public static final int title_or = 0x7f0a14ce;
    public static final int title_template = 0x7f0a14cf;
    public static final int toDetail = 0x7f0a14d0;
    public static final int to_top_btn = 0x7f0a14d1;
    public static final int toastBottomContainer = 0x7f0a14d2;
    public static final int toastText = 0x7f0a14d3;
    public static final int toast_text = 0x7f0a14d4;
    public static final int toggle = 0x7f0a14d5;
    public static final int token_complete = 0x7f0a14d6;
    public static final int toolBar = 0x7f0a14d7;
    public static final int toolBarCloseBtn = 0x7f0a14d9;
    public static final int toolColorViewImage = 0x7f0a14da;
    public static final int toolGroupLayout = 0x7f0a14db;
    public static final int toolProductContainerView = 0x7f0a14dc;
    public static final int toolProductRecyclerView = 0x7f0a14dd;
    public static final int toolView = 0x7f0a14de;
    public static final int toolViewImage = 0x7f0a14df;
    public static final int toolViewText = 0x7f0a14e0;
    public static final int toolViewThumbnailImage = 0x7f0a14e1;
    public static final int tool_product_info = 0x7f0a14e2;
    public static final int top = 0x7f0a14e3;
    public static final int topBarContainer = 0x7f0a14e4;
    public static final int topBarContainerDivideLine = 0x7f0a14e5;
    public static final int topBarGuideline = 0x7f0a14e6;
    public static final int topButtonContainer = 0x7f0a14e7;
    public static final int topLine = 0x7f0a14e8;
    public static final int topPadding = 0x7f0a14e9;
    public static final int topPanel = 0x7f0a14ea;
    public static final int topScore = 0x7f0a14eb;
    public static final int topShadow = 0x7f0a14ec;
    public static final int topSpace = 0x7f0a14ed;
    public static final int topSubTitle = 0x7f0a14ee;
    public static final int topTitle = 0x7f0a14ef;
    public static final int topToolBar = 0x7f0a14f0;
    public static final int topToolBarApplyBtnContainer = 0x7f0a14f1;
    public static final int topToolBarApplySeparator = 0x7f0a14f2;
    public static final int topToolBarBackBtnContainer = 0x7f0a14f4;
    public static final int topToolBarBackTextBtn = 0x7f0a14f5;
    public static final int topToolBarCameraBtn = 0x7f0a14f6;
    public static final int topToolBarDeleteBtn = 0x7f0a14f7;
    public static final int topToolBarExportBtn = 0x7f0a14f9;
    public static final int topToolBarRightCancelText = 0x7f0a14fa;
    public static final int top_bar_background = 0x7f0a14fb;
    public static final int top_bar_btn_add_post = 0x7f0a14fc;
    public static final int top_bar_btn_back = 0x7f0a14fd;
    public static final int top_bar_btn_close = 0x7f0a14fe;
    public static final int top_bar_edit_panel = 0x7f0a14ff;
    public static final int top_bar_left_panel = 0x7f0a1500;
    public static final int top_bar_right_icon = 0x7f0a1501;
    public static final int top_bar_right_icon_sub = 0x7f0a1502;
    public static final int top_bar_right_panel = 0x7f0a1503;
    public static final int top_bar_right_share_in_icon = 0x7f0a1504;
    public static final int top_bar_right_text = 0x7f0a1505;
    public static final int top_bar_right_text_btn = 0x7f0a1506;
    public static final int top_bar_right_text_desc = 0x7f0a1507;
    public static final int top_bar_title = 0x7f0a1508;
    public static final int top_bar_title_edit = 0x7f0a1509;
    public static final int top_bar_title_edit_clean = 0x7f0a150a;
    public static final int top_bar_title_edit_icon = 0x7f0a150b;
    public static final int top_bar_title_edit_left_padding = 0x7f0a150c;
    public static final int top_bar_title_layout = 0x7f0a150d;
    public static final int top_icon_align_space = 0x7f0a150e;
    public static final int top_others_name_align_space = 0x7f0a150f;
    public static final int topbarContainer = 0x7f0a1510;
    public static final int topbarTextView = 0x7f0a1511;
    public static final int totalScore = 0x7f0a1512;
    public static final int totalTimeText = 0x7f0a1513;
    public static final int touchEventReceiver = 0x7f0a1514;
    public static final int touchEventReceiver_video = 0x7f0a1515;
    public static final int touch_outside = 0x7f0a1516;
    public static final int trailMenuContainer = 0x7f0a1517;
    public static final int trainingSlide = 0x7f0a1518;
    public static final int transitionContainer = 0x7f0a1519;
    public static final int transitionToEnd = 0x7f0a151a;
    public static final int transitionToStart = 0x7f0a151b;
    public static final int transition_current_scene = 0x7f0a151c;
    public static final int transition_layout_save = 0x7f0a151d;
    public static final int transition_position = 0x7f0a151e;
    public static final int transition_scene_layoutid_cache = 0x7f0a151f;
    public static final int transition_transform = 0x7f0a1520;
    public static final int trashBtn = 0x7f0a1521;
    public static final int trending_tag_text = 0x7f0a1522;
    public static final int triangle = 0x7f0a1523;
    public static final int tried_count = 0x7f0a1524;
    public static final int tryBeforeBuyBackgroundView = 0x7f0a1525;
    public static final int tryBeforeBuyView = 0x7f0a1526;
    public static final int tryBeforeBuyWebFragment = 0x7f0a1527;
    public static final int tryFineTune = 0x7f0a152a;
    public static final int tryIcon = 0x7f0a152b;
    public static final int tryIt = 0x7f0a152c;
    public static final int tryItButton = 0x7f0a152d;
    public static final int tryItTopGuideline = 0x7f0a152e;
    public static final int tryLookMessage = 0x7f0a152f;
    public static final int tryLookName = 0x7f0a1530;
    public static final int tryNowBtn = 0x7f0a1531;
    public static final int tryNowIcon = 0x7f0a1532;
    public static final int tryNowText = 0x7f0a1533;
    public static final int tryPremiumFeatureTip = 0x7f0a1534;
    public static final int try_it_button_icon = 0x7f0a1536;
    public static final int try_it_button_text = 0x7f0a1537;
    public static final int try_it_icon = 0x7f0a1538;
    public static final int try_it_image_view = 0x7f0a1539;
    public static final int try_it_image_view_background = 0x7f0a153a;
    public static final int try_look_new_notice = 0x7f0a153b;
    public static final int try_on_makeup = 0x7f0a153c;
    public static final int try_on_makeup_align_view = 0x7f0a153d;
    public static final int try_on_makeup_indicator = 0x7f0a153e;
    public static final int ttl = 0x7f0a153f;
    public static final int turnLeftAnimation = 0x7f0a1540;
    public static final int turnLeftArrow = 0x7f0a1541;
    public static final int turnRightAnimation = 0x7f0a1542;
    public static final int turnRightArrow = 0x7f0a1543;
    public static final int tutorialBackButton = 0x7f0a1544;
    public static final int tutorialBtn = 0x7f0a1545;
    public static final int tutorialCancelBtn = 0x7f0a1546;
    public static final int tutorialGestureView = 0x7f0a1547;
    public static final int tutorialPager = 0x7f0a1548;
    public static final int tutorialSkipBtn = 0x7f0a1549;
    public static final int tutorial_login_panel = 0x7f0a154a;
    public static final int tv_gdpr_notice = 0x7f0a154b;
    public static final int twoColorView = 0x7f0a154c;
    public static final int twoProductsShoppingCartBottomBar = 0x7f0a154d;
    public static final int txtCategory = 0x7f0a154e;
    public static final int txt_name = 0x7f0a154f;
    public static final int txt_title = 0x7f0a1550;
    public static final int txt_token = 0x7f0a1551;
    public static final int typeText = 0x7f0a1552;
    /**
     * The u_ names come before unLockButton and the other un names, because '_' (0x5f) sorts below
     * every lowercase letter.
     */
    public static final int u_chat_list_fragment = 0x7f0a1553;
    public static final int u_delete_btn = 0x7f0a1554;
    public static final int u_linearlayout_create_group = 0x7f0a1555;
    public static final int unSelectedOption = 0x7f0a1557;
    public static final int unchecked = 0x7f0a1558;
    public static final int underage_page = 0x7f0a1559;
    public static final int underline = 0x7f0a155a;
    public static final int uniform = 0x7f0a155b;
    public static final int unitSeekBar = 0x7f0a155c;
    public static final int unit_flying_heart = 0x7f0a155d;
    public static final int unit_switch_button_container = 0x7f0a155e;
    public static final int unit_video_consultation_panel_button = 0x7f0a155f;
    public static final int unit_video_consultation_panel_button_container = 0x7f0a1560;
    public static final int unknown = 0x7f0a1561;
    public static final int unlabeled = 0x7f0a1562;
    public static final int unlockDescription = 0x7f0a1563;
    public static final int unlockNow = 0x7f0a1564;
    public static final int unlock_name = 0x7f0a1565;
    public static final int unsutableContainer = 0x7f0a1566;
    public static final int up = 0x7f0a1567;
    public static final int update_text = 0x7f0a1568;
    public static final int updatingDotText = 0x7f0a1569;
    public static final int updatingText = 0x7f0a156a;
    public static final int updatingTextContainer = 0x7f0a156b;
    public static final int updown_shadow_panel = 0x7f0a156c;
    public static final int url = 0x7f0a156d;
    public static final int useLogo = 0x7f0a156e;
    public static final int useTemplateMenu = 0x7f0a156f;
    public static final int userId = 0x7f0a1570;
    public static final int userItem = 0x7f0a1571;
    public static final int userNameItem = 0x7f0a1572;
    public static final int userPageViewPager = 0x7f0a1573;
    public static final int userPhoto = 0x7f0a1574;
    public static final int userRate = 0x7f0a1575;
    public static final int userSkinToneContainer = 0x7f0a1576;
    public static final int userSkinToneText = 0x7f0a1577;
    public static final int userSkinToneView = 0x7f0a1578;
    public static final int userTypeIcon = 0x7f0a1579;
    public static final int user_image = 0x7f0a157a;
    public static final int user_info = 0x7f0a157b;
    public static final int user_message = 0x7f0a157c;
    public static final int user_name = 0x7f0a157d;
    public static final int user_profile_address = 0x7f0a157e;
    public static final int user_profile_beauty_birthday = 0x7f0a157f;
    public static final int user_profile_birthday_outter = 0x7f0a1580;
    public static final int user_profile_eyecolor_black = 0x7f0a1581;
    public static final int user_profile_eyecolor_blue = 0x7f0a1582;
    public static final int user_profile_eyecolor_darkbrown = 0x7f0a1583;
    public static final int user_profile_eyecolor_gray = 0x7f0a1584;
    public static final int user_profile_eyecolor_green = 0x7f0a1585;
    public static final int user_profile_eyecolor_hazel = 0x7f0a1586;
    public static final int user_profile_gender_outter = 0x7f0a1587;
    /**
     * Each base name sorts just before its _ico variant, so the two ids sit next to each other.
     * For example, user_profile_haircolor_black is 0x1588 and user_profile_haircolor_black_ico is
     * 0x1589. Adding another variant of one colour shifts the ids of every later colour.
     */
    public static final int user_profile_haircolor_black = 0x7f0a1588;
    public static final int user_profile_haircolor_black_ico = 0x7f0a1589;
    public static final int user_profile_haircolor_blonde = 0x7f0a158a;
    public static final int user_profile_haircolor_blonde_ico = 0x7f0a158b;
    public static final int user_profile_haircolor_brown = 0x7f0a158c;
    public static final int user_profile_haircolor_brown_ico = 0x7f0a158d;
    public static final int user_profile_haircolor_darkbrown = 0x7f0a158e;
    public static final int user_profile_haircolor_darkbrown_ico = 0x7f0a158f;
    public static final int user_profile_haircolor_gray = 0x7f0a1590;
    public static final int user_profile_haircolor_gray_ico = 0x7f0a1591;
    public static final int user_profile_haircolor_red = 0x7f0a1592;
    public static final int user_profile_haircolor_red_ico = 0x7f0a1593;
    public static final int user_profile_hairtexture_coarse = 0x7f0a1594;
    public static final int user_profile_hairtexture_fine = 0x7f0a1595;
    public static final int user_profile_hairtexture_medium = 0x7f0a1596;
    public static final int user_profile_hairtexture_thick = 0x7f0a1597;
    public static final int user_profile_hairtype_coils = 0x7f0a1598;
    public static final int user_profile_hairtype_curly = 0x7f0a1599;
    public static final int user_profile_hairtype_straight = 0x7f0a159a;
    public static final int user_profile_hairtype_wavy = 0x7f0a159b;
    public static final int user_profile_hint = 0x7f0a159c;
    public static final int user_profile_lashlength_long = 0x7f0a159d;
    public static final int user_profile_lashlength_medium = 0x7f0a159e;
    public static final int user_profile_lashlength_short = 0x7f0a159f;
    public static final int user_profile_name = 0x7f0a15a0;
    public static final int user_profile_phone = 0x7f0a15a1;
    public static final int user_profile_private_info = 0x7f0a15a2;
    /**
     * This is the last id in the block, at 0x15a3. Counting from 0x13f1 on the first line, that is
     * 0x1b2, or 434, steps later.
     */
    public static final int user_profile_private_info_ex = 0x7f0a15a3;
}
