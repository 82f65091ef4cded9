/*
 * Builds and runs the live camera's category strip: it decides which makeup categories or
 * top-level tabs are listed, turns taps on them into selections, and creates the panel fragment
 * that each category opens. The constructor creates a cached Completable that fills the category
 * list on an io thread and then, on the main thread, runs initFromIntent. initFromIntent sets up
 * one of three layouts (the consultation list, the video-meeting list with a pop-up menu, or the
 * plain tab strip) and preselects a row from the launching intent. Every selection goes through
 * selectItem, which applies the meeting checks and then reports to the CategoryListener. Panels
 * come from loadPanel, which runs resolveState's SKU database queries off the main thread and
 * builds the fragment in createPanelFor on the main thread, while the static beautyAdvisor and
 * videoMode flags are shared with the item and holder classes that pick row layouts and colors.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera;

import app.colorlist.ItemListAdapter;
import app.colorlist.SelectableAdapter;

import app.ai.panel.AIPatternPanel;
import app.ai.panel.AIProductFragment;
import app.ai.panel.AIProductPanel;
import app.ai.panel.AiBlushFragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import app.appinfo.PfCommons;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.CameraActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCategoryCtrl.CategoryViewHolder.AccessibilityItem;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCategoryCtrl.CategoryViewHolder.CategoryItem;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCategoryCtrl.CategoryViewHolder.CategoryItemBase;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.BlushPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.CameraEyeColorPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.CameraEyeShadowPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.CameraLipstickPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.CameraPanelHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.ConsultationLooksPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.EyebrowPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.EyelashesPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.EyelinerPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.FoundationPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.PeltaRelCameraPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.HairPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.HighlightPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.LiveRetouchPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.LookEffectPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.RetouchHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.BlushConsultationPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.ContourBrandWallPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.ContourPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.MultiBrandEyebrowPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.EyeBrowConsultationPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.EyeColorBrandWallPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.EyeColorConsultationPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.ConsultationEyeShadowPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.EyeShadowConsultationPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.ConsultationEyelashesPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.EyelashesConsultationPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.ConsultationEyelinerPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.EyelinerConsultationPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.OneBrandPeltaRelPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.PeltaRelConsultationPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.HighlightBrandWallPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.HighlightConsultationPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.LipstickBrandWallPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.LipstickConsultationPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.MultiBrandMascaraPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.MascaraConsultationPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.OneBrandShadeFinderPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.SkinTonerBrandWallPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.SkinTonerConsultationPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.OneBrandBasePanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.EffectsPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.PagingPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLiveCamEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.lookcategory.LookCategoryUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DownloadUseUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.NftUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ShadeFinderUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc.VideoConsultationCameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.doserver.msg.MessageBridge;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.livemakeup.LiveBlushPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.livemakeup.ContourEffectPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.livemakeup.AlmeZaPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.livemakeup.EyeShadowEffectPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.livemakeup.EyelashPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.livemakeup.EyeLinerPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.livemakeup.PeltaRelEffectPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.livemakeup.LipColorEffectPanel;

import com.torletro.youcammakeup.kernelctrl.LiveDemoConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.QueuedDownloadHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.torletro.youcammakeup.kernelctrl.sku.SupportedMode;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetworkUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ViewAnimationUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.SkuBeautyMode;

import app.content.IntentExtras;

import rx.ErrorConsumers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import app.ids.ActivityHost;
import app.ids.DisposableListener;

import app.beauty.settings.HighlightMakeupPanel;
import app.beauty.settings.LiveBaseFragment;

import app.livepreview.FavoriteLookEffectPanel;
import app.livepreview.SkinCarePanel;
import app.livepreview.SkinCarePreviewPanel;
import app.livepreview.StateListener;
import app.livepreview.ToolPanel;
import app.livepreview.ToolPreviewPanel;

import app.camera.looks.CameraLookPanel;
import app.camera.looks.NftLooksFragment;

import app.editflow.ScrollHelper;

import app.beauty2.ItemTagRegistry;

import app.response.ProductResponse2;

import app.sku.SkuFilterSetting;

import app.threading.ThreadChecks;

import app.util.CollectionUtils;
import app.util.HangupListeners;
import app.util.LocaleUtils2;
import app.util.ResourceUtils;
import app.util.StringUtils2;
import app.util.ViewThrottler;

import w.TintableImageView;
import w.dialogs.AlertDialog;

/**
 * Holds the camera controller only weakly and reuses one fragment each for the looks, effects,
 * hair, eye shadow, NFT and skincare panels. The tab-mode click handler casts the controller to
 * CameraCtrl and the activity to BaseFragmentActivity, so tab mode needs both of those types.
 */
public class LiveCategoryCtrl {

    private static final String TAG = "LiveCategoryCtrl";

    /**
     * Set in the meeting branch of initFromIntent from the MessageBridge and read through
     * isVideoConsultation. It selects the advisor-side behavior in selectItem, the BA_FLATTEN row
     * layout and the skincare and tool panels. Because it is static, the last value written stays
     * visible to every instance and to the item classes.
     */
    public static boolean beautyAdvisor;
    /**
     * Flipped by switchToPhotoMode and switchToVideoMode and read through isPanelExpanded when
     * CategoryItem picks a photo or video row layout. It is also copied into a new
     * LiveMakeupMenuFragment and into every new LiveRetouchPanel.
     */
    public static boolean videoMode;
    /**
     * Immutable list of ten categories in a fixed order; the strip itself is built from the
     * categories field or from tabs, not from this list.
     */
    public static final List<LiveCategory> LIVE_CATEGORIES = ImmutableList.of(
        LiveCategory.SKINCARE,
        LiveCategory.LOOKS,
        LiveCategory.LIP_COLOR,
        LiveCategory.BLUSH,
        LiveCategory.FOUNDATION,
        LiveCategory.EYE_LINER,
        LiveCategory.EYELASHES,
        LiveCategory.EYE_SHADOW,
        LiveCategory.EYE_BROW,
        LiveCategory.HAIR
    );

    /**
     * Intent tabs that initFromIntent treats specially when it preselects a row; any other tab
     * name goes through the fallback branch instead.
     */
    public static final List<TabCategory> TOP_TABS = ImmutableList.of(
        TabCategory.LOOKS,
        TabCategory.MAKEUP,
        TabCategory.PREMIUM
    );
    /**
     * Read once when the class loads. When true, createPanel always yields AIPatternPanel, and
     * BLUSH, LIP_COLOR and ALL get AI fragments in createPanelFor. applyAiRecommend then also
     * drops the categories the AI recommender does not support.
     */
    public static final boolean AI_MODE = ConsultationModeUnit.getInstance().isAiRecommendMode();

    /**
     * Created lazily by getCameraPanelInstance and returned for LiveCategory.NONE;
     * setPanelVideoMode and the switch methods update it only once it exists.
     */
    public LiveMakeupMenuFragment cameraPanel;
    /**
     * Receives category and tab picks from selectItem and from the meeting menu. It may be null,
     * in which case a selection only moves the highlight.
     */
    public CategoryListener listener;
    /**
     * Strip of category or tab rows. It is set by initRecyclerView and stays null until
     * initFromIntent has run, so several methods return early while it is null.
     */
    public RecyclerView categoryRecyclerView;
    public CategoryAdapter categoryAdapter;
    /**
     * Pop-up category menu, created only by initMenu during a meeting. Its row order matches the
     * strip's because both adapters are built from the same categories list.
     */
    public RecyclerView vendorRecyclerView;
    public CategoryMenuAdapter menuAdapter;
    /**
     * Toggle for the meeting menu; onMenuButtonClick treats its activated state as the menu's open
     * flag.
     */
    public View menuButton;
    /**
     * The panels below are created once in createPanelFor and reused on later calls, so their
     * state survives category switches; getPanels exposes the looks and effects ones.
     */
    public ConsultationLooksPanel looksPanel;
    public LookEffectPanel looksDefaultPanel;
    public PagingPanel pagingLooksPanel;
    public PagingPanel nftPanel;
    public FavoriteLookEffectPanel favoriteLooksPanel;
    public EffectsPanel effectsPanel;
    public LiveBaseFragment eyeShadowPanel;
    public HairPanel hairPanel;
    public SkinCarePanel videoSkincarePanel;
    public SkinCarePreviewPanel skincarePanel;
    /**
     * Filled on an io thread by buildCategories and filtered in place by applyAiRecommend before
     * initFromIntent reads it on the main thread. updateCategories swaps in a fresh LinkedList
     * instead of editing this one.
     */
    public List<LiveCategory> categories = new LinkedList<>();
    /**
     * Final and rebuilt in place by initTabs; updateTabs derives the visible rows from it.
     */
    public final List<TabCategory> tabs = new LinkedList<>();
    /**
     * Adapter position of the last row whose selection reached the listener, or -1 before any.
     * selectItem compares a new position against it to treat a tap on the current row as a
     * reselect.
     */
    public int selectedPosition = -1;
    /**
     * Starts as MessageBridge.NOP rather than null, so getMessageView can be called without a
     * null check on the bridge. Only the meeting path in initFromIntent swaps in the camera
     * controller.
     */
    public MessageBridge consultationSession = MessageBridge.NOP;
    /**
     * Shared with every OneBrandBasePanel that createPanelFor hands out, so clearPendingTasks
     * clears the tags registered by any of them.
     */
    public final ItemTagRegistry pendingTasks = new ItemTagRegistry();
    /**
     * Weak, so this controller does not keep the camera controller alive; each panel receives
     * whatever referent is current when the panel is created.
     */
    public final WeakReference<MakeupCamBaseCtrl> cameraCtrlRef;
    /**
     * Throttles bottom-tab clicks. It is taken from the activity when the activity offers one, so
     * both share it; otherwise a private instance is used.
     */
    public final ViewThrottler lifecycleHost;
    public final BottomTabsCtrl bottomTabs;
    /**
     * Looked up on the activity and possibly null. During a meeting, selectItem hides it and fades
     * it back in around each category change.
     */
    public View panelContainer;
    /**
     * Collects the subscriptions made here so the host can dispose of them.
     */
    public final ActivityHost compositeDisposable;
    /**
     * Cached one-shot setup built by createInitTask; doOnInitialized and getInitTask let callers
     * wait for that same single run.
     */
    @NonNull
    public final io.reactivex.Completable initTask;

    /**
     * Field order matters here. bottomTabs needs lifecycleHost, and initTask is subscribed last so
     * that initFromIntent finds bottomTabs and panelContainer already set. The favorite-looks
     * check behind the red dot already starts inside the BottomTabsCtrl constructor.
     */
    public LiveCategoryCtrl(View root, MakeupCamBaseCtrl cameraCtrl, Activity activity, ActivityHost host) {
        this.cameraCtrlRef = new WeakReference<>(cameraCtrl);
        if (activity instanceof ViewThrottler.ThrottleHost) {
            lifecycleHost = ((ViewThrottler.ThrottleHost) activity).getThrottler();
        } else {
            lifecycleHost = new ViewThrottler();
        }
        // In demo mode the menu root is kept invisible, but it is still laid out and initialized.
        if (LiveDemoConfigHelper.getInstance().isDemoMode()) {
            root.setVisibility(View.INVISIBLE);
        }
        this.bottomTabs = new BottomTabsCtrl(lifecycleHost, root.findViewById(R.id.liveCameraMenuBottomTabs),
                new BottomTabsCtrl.TabSelectListener() {
                    // BottomTabsCtrl calls this only for FAVORITE_LOOKS, when no favorites exist
                    // or the check failed, so it always ends in the explanatory dialog.
                    @Override
                    public void onTabSelected(TabCategory tab) {
                        if (tab == TabCategory.FAVORITE_LOOKS) {
                            showNoFavoriteAlert();
                        }
                    }

                    // Forwards each effective tab change to the listener without args;
                    // BottomTabsCtrl does not call this when the tab was already selected.
                    @Override
                    public void onTabChanged(TabCategory tab, boolean fromUserClick) {
                        if (listener != null) {
                            listener.onTabSelected(tab, null);
                        }
                    }

                    private void showNoFavoriteAlert() {
                        // The favorites check finishes asynchronously, so the activity may already
                        // be finishing by the time the dialog would be shown.
                        if (HangupListeners.activityAlive(activity).isAlive()) {
                            new AlertDialog.StyledBuilder(activity)
                                    .setNoTitle()
                                    .setPositiveButtonRes(R.string.dialog_Ok, null)
                                    .setMessageRes(R.string.preset_no_favorite_looks_message)
                                    .show10();
                        }
                    }
                },
                (onResult, onError) -> checkFavoriteLooks(onResult, onError));
        // Found on the activity rather than under root; every later use checks it for null.
        panelContainer = activity.findViewById(R.id.cameraPanelContainer);
        compositeDisposable = host;
        // Subscribing starts the cached work. Errors are only logged, so if building the list
        // fails, initFromIntent never runs and the adapters stay null.
        initTask = createInitTask(activity);
        host.addDisposable(initTask.subscribe(() -> initFromIntent(activity, root, cameraCtrl), ErrorConsumers.errorLogger));
    }

    /**
     * Builds a SKU filter from the mode's feature type, the given subtypes, the supported modes
     * and the current whitelist settings. It reports whether the filtered vendor query finds
     * nothing. The DAO call is why ThreadChecks pins this to a worker thread.
     */
    @WorkerThread
    public static boolean hasNoSkuVendor(BeautyMode beautyMode, Set<SupportedMode> supportedModes, ItemSubType... itemSubTypes) {
        ThreadChecks.assertWorkerThread();

        final SkuFilterSetting setting = new SkuFilterSetting.SkuFilterSettingBuilder()
                .setType(beautyMode.getFeatureType().toString())
                .setSubtypes(Arrays.asList(itemSubTypes))
                .setSkuSupportedMode(supportedModes)
                .setWhiteList(SkuUnit2.getSkuIdWhiteList())
                .setUseOnlyWhiteListSkus(SkuUnit2.isFilteredMode())
                .build();

        boolean noSkus = SkuManager2.getSkuDao().getSkuVendorsWithFilter(setting).isEmpty();
        ConsultationModeUnit.debugLog(TAG, "[isShowOldSchoolPanel] Consultation enabled and hasNoSkuVendor " + noSkus + " for BeautyMode " + beautyMode + " and for ItemSubType " + Lists.newArrayList(itemSubTypes) + " and for supportedModes " + supportedModes);
        return noSkus;
    }

    /**
     * Uses the same filter as hasNoSkuVendor but counts vendors through getSkuVendors, and is true
     * only for exactly one vendor; zero vendors and two vendors both give false.
     */
    @WorkerThread
    public static boolean hasOnlyOneSkuVendor(BeautyMode beautyMode, Set<SupportedMode> supportedModes, ItemSubType... itemSubTypes) {
        ThreadChecks.assertWorkerThread();

        final SkuFilterSetting setting = new SkuFilterSetting.SkuFilterSettingBuilder()
                .setType(beautyMode.getFeatureType().toString())
                .setSubtypes(Arrays.asList(itemSubTypes))
                .setSkuSupportedMode(supportedModes)
                .setWhiteList(SkuUnit2.getSkuIdWhiteList())
                .setUseOnlyWhiteListSkus(SkuUnit2.isFilteredMode())
                .build();

        boolean oneSkus = (SkuManager2.getSkuDao().getSkuVendors(setting).size() == 1);
        ConsultationModeUnit.debugLog(TAG, "[isShowOneBrandConsultationUI] Consultation enabled and hasOnlyOneSkuVendor " + oneSkus + " for BeautyMode " + beautyMode + " and for ItemSubType " + Lists.newArrayList(itemSubTypes) + " and for supportedModes " + supportedModes);
        return oneSkus;
    }

    /**
     * True when SKU metadata exists for the mode's feature type and the given subtypes, whatever
     * the vendor or supported mode.
     */
    @WorkerThread
    public static boolean isShowOneBrandPanelReady(BeautyMode beautyMode, ItemSubType... itemSubTypes) {
        ThreadChecks.assertWorkerThread();
        boolean hasReadySku = !SkuManager2.getSkuDao().getSkuMetadataByType(beautyMode.getFeatureType().toString(), itemSubTypes).isEmpty();
        ConsultationModeUnit.debugLog(TAG, "Consultation enabled and hasReadySku " + hasReadySku + " for BeautyMode " + beautyMode + " and for ItemSubType " + Lists.newArrayList(itemSubTypes));
        return hasReadySku;
    }

    /**
     * Edits the given list in place. It first filters the list by the stored AI recommend items, a
     * step skipped when that string is empty, and then in AI_MODE drops the unsupported
     * categories. Both filters can apply in one call.
     */
    @WorkerThread
    public static void applyAiRecommend(@NonNull final List<LiveCategory> categories) {

        ThreadChecks.assertWorkerThread();

        final String items = QuickLaunchPreferenceHelper.ConsultationPrefs.getAiRecommendItems();
        if (!TextUtils.isEmpty(items)) {
            ConsultationModeUnit.AiRecommendHelper.filterCategories(categories, items);
        }

        if (AI_MODE) {
            ConsultationModeUnit.AiRecommendHelper.filterSupportedCategories(categories);
        }
    }

    /**
     * Needs consultation mode plus ready SKU metadata; outside consultation mode this is always
     * false.
     */
    @WorkerThread
    public static boolean isQuickLaunchReady(BeautyMode beautyMode, ItemSubType... itemSubTypes) {
        ThreadChecks.assertWorkerThread();
        return QuickLaunchPreferenceHelper.ConsultationPrefs.isConsultationMode() && isShowOneBrandPanelReady(beautyMode, itemSubTypes);
    }

    /**
     * Needs consultation mode and no vendor passing the filter. resolveState uses it as the
     * liveMakeup flag for eyebrow, hair color, highlight and contour.
     */
    @WorkerThread
    public static boolean isShowOldSchoolPanel(BeautyMode beautyMode, Set<SupportedMode> supportedModes, ItemSubType... itemSubTypes) {
        ThreadChecks.assertWorkerThread();
        boolean consultationMode = QuickLaunchPreferenceHelper.ConsultationPrefs.isConsultationMode();
        ConsultationModeUnit.debugLog(TAG, "[isShowOldSchoolPanel] SkuUnit.getSkuWhiteList() " + SkuUnit2.getSkuIdWhiteList() + " SkuUnit.useOnlyWhiteListSkus() " + SkuUnit2.isFilteredMode());
        return consultationMode && hasNoSkuVendor(beautyMode, supportedModes, itemSubTypes);
    }

    /**
     * For the same arguments, this and isQuickLaunchReady never both hold. In consultation mode
     * exactly one of them does; outside it neither does.
     */
    @WorkerThread
    public static boolean isQuickLaunchNoSku(BeautyMode beautyMode, ItemSubType... itemSubTypes) {
        ThreadChecks.assertWorkerThread();
        return QuickLaunchPreferenceHelper.ConsultationPrefs.isConsultationMode() && !isShowOneBrandPanelReady(beautyMode, itemSubTypes);
    }

    /**
     * Needs consultation mode, the always-show-brand-wall option off, and exactly one vendor. If
     * any of these fails, createPanelFor picks a brand-wall or multi-brand panel instead.
     */
    @WorkerThread
    public static boolean isShowOneBrandConsultationUI(BeautyMode beautyMode, Set<SupportedMode> supportedModes, ItemSubType... itemSubTypes) {
        ThreadChecks.assertWorkerThread();
        boolean consultationMode = QuickLaunchPreferenceHelper.ConsultationPrefs.isConsultationMode();
        boolean alwaysShowBrandWall = ConsultationModeUnit.isAlwaysShowBrandWall();
        ConsultationModeUnit.debugLog(TAG, "[isShowOneBrandConsultationUI] SkuUnit.getSkuWhiteList() " + SkuUnit2.getSkuIdWhiteList() + " SkuUnit.useOnlyWhiteListSkus() " + SkuUnit2.isFilteredMode() + " isAlwaysShowBrandWall " + alwaysShowBrandWall);
        return consultationMode && !alwaysShowBrandWall && hasOnlyOneSkuVendor(beautyMode, supportedModes, itemSubTypes);
    }

    /**
     * Runs the single-vendor check across SupportedMode.ALL_MODES. Eyebrow, hair color, highlight
     * and contour call isShowOneBrandConsultationUI with LIVE_MODES instead.
     */
    @WorkerThread
    public static boolean isShowOneBrandPanel(BeautyMode beautyMode, ItemSubType... itemSubTypes) {
        ThreadChecks.assertWorkerThread();
        return isShowOneBrandConsultationUI(beautyMode, SupportedMode.ALL_MODES, itemSubTypes);
    }

    /**
     * Delivers the favorite-looks answer on the main thread. The subscription is not stored here,
     * so these callbacks cannot be cancelled through this controller.
     */
    public static void checkFavoriteLooks(io.reactivex.functions.Consumer<? super Boolean> onResult, io.reactivex.functions.Consumer<? super Throwable> onError) {
        PanelDataCenter.hasFavoriteLook().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(onResult, onError);
    }

    /**
     * Records a newly available category once and rebinds its row, so CategoryHolder can recolor
     * it from the meeting's live category set. It returns quietly when the strip does not exist
     * yet, when the category has no row or its row is NONE, and on repeats, so each category
     * triggers at most one rebind per subscription.
     */
    private void addDownloadedCategory(Collection<LiveCategory> downloadedLiveCategories, LiveCategory category) throws Exception {
        if (categoryAdapter == null || categoryRecyclerView == null) {
            Log.debug(TAG, "categoryAdapter == null || categoryRecyclerView == null");
            return;
        }
        int position = categoryAdapter.indexOfCategory(category);
        if (position < 0 || categoryAdapter.getItem(position).category == LiveCategory.NONE) {
            Log.debug(TAG, "position < 0 || (categoryAdapter.getItem(position).category == LiveCategory.NONE)");
            return;
        }
        if (downloadedLiveCategories.contains(category)) {
            Log.debug(TAG, "This category is already added");
            return;
        }
        downloadedLiveCategories.add(category);
        Log.debug(TAG, "This category " + category + " add into downloadedLiveCategories");
        categoryAdapter.notifyItemChanged(position);
    }

    /**
     * Turns a category into the three flags that createPanelFor branches on, using only SKU
     * database checks, hence the worker thread. Categories without a case, such as LOOKS, EFFECTS
     * or HAIR, get all three flags false. Example: LIP_COLOR in consultation mode, with ready
     * lipstick metadata, one vendor and no forced brand wall, gives (true, true, false), which
     * becomes LipstickConsultationPanel. Outside consultation mode the flags are (false, false,
     * false), which gives CameraLipstickPanel.
     */
    @WorkerThread
    public static PanelState resolveState(LiveCategory category) {

        ThreadChecks.assertWorkerThread();

        boolean consultation = false;
        boolean oneBrand = false;
        boolean liveMakeup = false;

        switch (category) {
            case FOUNDATION:
                consultation = isQuickLaunchReady(BeautyMode.SKIN_TONER);
                oneBrand = isShowOneBrandPanel(BeautyMode.SKIN_TONER);
                liveMakeup = isQuickLaunchNoSku(BeautyMode.SKIN_TONER);
                break;
            case LIP_COLOR:
                consultation = isQuickLaunchReady(BeautyMode.LIP_STICK);
                oneBrand = isShowOneBrandPanel(BeautyMode.LIP_STICK);
                liveMakeup = isQuickLaunchNoSku(BeautyMode.LIP_STICK);
                break;
            case BLUSH:
                consultation = isQuickLaunchReady(BeautyMode.BLUSH);
                oneBrand = isShowOneBrandPanel(BeautyMode.BLUSH);
                liveMakeup = isQuickLaunchNoSku(BeautyMode.BLUSH);
                break;
            case EYE_SHADOW:
                consultation = isQuickLaunchReady(BeautyMode.EYE_SHADOW);
                oneBrand = isShowOneBrandPanel(BeautyMode.EYE_SHADOW);
                liveMakeup = isQuickLaunchNoSku(BeautyMode.EYE_SHADOW);
                break;
            case EYE_LINER:
                consultation = isQuickLaunchReady(BeautyMode.EYE_LINES);
                oneBrand = isShowOneBrandPanel(BeautyMode.EYE_LINES);
                liveMakeup = isQuickLaunchNoSku(BeautyMode.EYE_LINES);
                break;
            // Eyelash SKUs are tried before mascara SKUs, and the first ready subtype decides
            // oneBrand. Only when neither subtype is ready does the no-SKU check decide whether
            // the live-makeup panel is used.
            case EYELASHES:
                consultation = isQuickLaunchReady(BeautyMode.EYE_LASHES, ItemSubType.EYELASHES);
                if (consultation) {
                    oneBrand = isShowOneBrandPanel(BeautyMode.EYE_LASHES, ItemSubType.EYELASHES);
                    liveMakeup = false;
                    break;
                }

                consultation = isQuickLaunchReady(BeautyMode.EYE_LASHES, ItemSubType.MASCARA);
                if (consultation) {
                    oneBrand = isShowOneBrandPanel(BeautyMode.EYE_LASHES, ItemSubType.MASCARA);
                    liveMakeup = false;
                    break;
                }

                consultation = false;
                liveMakeup = isQuickLaunchNoSku(BeautyMode.EYE_LASHES);
                break;
            // consultation stays false here, and the MASCARA case in createPanelFor looks only at
            // oneBrand.
            case MASCARA:
                oneBrand = isShowOneBrandPanel(BeautyMode.EYE_LASHES, ItemSubType.MASCARA);
                liveMakeup = false;
                break;
            // For this category liveMakeup comes from the vendor-based isShowOldSchoolPanel over
            // live modes. consultation and liveMakeup can therefore both be true when metadata
            // exists but no vendor passes the filter. To cover that case, createPanelFor tests
            // consultation && !liveMakeup for eyebrow, hair color, highlight and contour.
            case EYE_BROW:
                consultation = isQuickLaunchReady(BeautyMode.EYE_BROW);
                oneBrand = isShowOneBrandConsultationUI(BeautyMode.EYE_BROW, SupportedMode.LIVE_MODES);
                liveMakeup = isShowOldSchoolPanel(BeautyMode.EYE_BROW, SupportedMode.LIVE_MODES);
                break;
            case EYE_CONTACT:
                consultation = isQuickLaunchReady(BeautyMode.EYE_CONTACT);
                oneBrand = isShowOneBrandPanel(BeautyMode.EYE_CONTACT);
                liveMakeup = isQuickLaunchNoSku(BeautyMode.EYE_CONTACT);
                break;
            case HAIR_COLOR:
                consultation = isQuickLaunchReady(BeautyMode.HAIR_DYE);
                oneBrand = isShowOneBrandConsultationUI(BeautyMode.HAIR_DYE, SupportedMode.LIVE_MODES);
                liveMakeup = isShowOldSchoolPanel(BeautyMode.HAIR_DYE, SupportedMode.LIVE_MODES);
                break;
            case HIGHLIGHT:
                consultation = isQuickLaunchReady(BeautyMode.FACE_CONTOUR);
                oneBrand = isShowOneBrandConsultationUI(BeautyMode.FACE_CONTOUR, SupportedMode.LIVE_MODES);
                liveMakeup = isShowOldSchoolPanel(BeautyMode.FACE_CONTOUR, SupportedMode.LIVE_MODES);
                break;
            // Unlike HIGHLIGHT, the one-brand check is narrowed to the CONTOUR and
            // HIGHLIGHT_CONTOUR subtypes, while the other two checks use the whole face-contour
            // type.
            case CONTOUR:
                consultation = isQuickLaunchReady(BeautyMode.FACE_CONTOUR);
                oneBrand = isShowOneBrandConsultationUI(BeautyMode.FACE_CONTOUR, SupportedMode.LIVE_MODES, ItemSubType.CONTOUR, ItemSubType.HIGHLIGHT_CONTOUR);
                liveMakeup = isShowOldSchoolPanel(BeautyMode.FACE_CONTOUR, SupportedMode.LIVE_MODES);
                break;
        }

        return new PanelState(consultation, oneBrand, liveMakeup);
    }

    /**
     * Builds only the eye-shadow panel. AI_MODE wins over the state; otherwise consultation
     * chooses between the one-brand and multi-brand panels, and liveMakeup chooses the live effect
     * panel over the camera panel.
     */
    public static LiveBaseFragment createPanel(PanelState state) {
        if (AI_MODE) {
            return new AIPatternPanel();
        }

        if (state.consultation) {
            return state.oneBrand ? new EyeShadowConsultationPanel() : new ConsultationEyeShadowPanel();
        }

        return state.liveMakeup ? new EyeShadowEffectPanel() : new CameraEyeShadowPanel();
    }

    /**
     * False only when mascara SKUs are ready and eyelash SKUs are not, so a mascara-only setup
     * shows MASCARA without EYELASHES. Outside consultation mode both checks are false and this
     * returns true.
     */
    @WorkerThread
    public static boolean shouldShowEyelashes() {
        ThreadChecks.assertWorkerThread();
        return !isQuickLaunchReady(BeautyMode.EYE_LASHES, ItemSubType.MASCARA) || isQuickLaunchReady(BeautyMode.EYE_LASHES, ItemSubType.EYELASHES);
    }

    /**
     * Reselects the row for the category's tab and then the row for the category itself. A lookup
     * that fails returns -1, which selectItem ignores. Either way the category is saved as the
     * mirror's last live category.
     */
    public void clearSelection(LiveCategory category) {
        if (categoryAdapter != null) {
            selectIndex(categoryAdapter.indexOfTab(category.getTabCategory()), false);
            selectIndex(categoryAdapter.indexOfCategory(category), false);
        }

        PreferenceHelper.setMakeupMirrorLiveCategory(category);
    }

    /**
     * Moves the highlight and selectedPosition to the tab row without calling the listener, so a
     * later tap on that row counts as a reselect.
     */
    public void highlightTab(TabCategory selected) {
        if (categoryAdapter != null) {
            final int position = categoryAdapter.indexOfTab(selected);
            categoryAdapter.selectPosition(position);
            selectedPosition = position;
        }
    }

    /**
     * The holder is fetched before scrolling and is null when the row is not laid out. In that
     * case the row is still scrolled to the middle, but no focus event is sent.
     */
    @MainThread
    public void focusSelectedItem() {
        if (categoryRecyclerView != null && categoryAdapter != null) {
            final int position = categoryAdapter.getFirstSelectedPosition();
            RecyclerView.ViewHolder viewHolder = categoryRecyclerView.findViewHolderForAdapterPosition(position);

            ScrollHelper.scrollToCenterItem(categoryRecyclerView, position);
            if (viewHolder != null) {
                viewHolder.itemView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        }
    }

    /**
     * Rebuilds the tab rows from tabs, dropping NFT when hideNft is set unless showAllTabs
     * overrides it, and reports whether the row count changed. Example: with six tabs including
     * NFT and six rows showing, hideNft true and showAllTabs false yield five rows and true; a
     * second call with the same flags yields false. Working on a copy keeps the tabs field intact.
     */
    public boolean updateTabs(boolean hideNft, boolean showAllTabs) {
        boolean changed = false;
        if (categoryAdapter != null) {
            int itemCount = categoryAdapter.getItemCount();
            List<TabCategory> visibleTabs = new ArrayList<>(tabs);
            if (hideNft) {
                visibleTabs.remove(TabCategory.NFT);
            }
            categoryAdapter.setItems(CategoryAdapter.fromTabs(showAllTabs ? tabs : visibleTabs));
            categoryAdapter.notifyDataSetChanged();
            if (itemCount != categoryAdapter.getItemCount()) {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Only the advisor side listens. Each call starts from a new empty set, so categories recorded
     * by an earlier subscription are not carried over. The subject is subscribed on io and results
     * are handled on the main thread, where the adapter is changed.
     */
    public final void observeDownloadedCategories() {
        Collection<LiveCategory> downloadedLiveCategories = EnumSet.noneOf(LiveCategory.class);
        if (beautyAdvisor) {
            compositeDisposable.addDisposable(VideoConsultationUtility.getCurrentInstance().categorySubject
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(category -> addDownloadedCategory(downloadedLiveCategories, category), ErrorConsumers.errorLogger));
        }
    }

    public Set<LiveBaseFragment> getPanels() {
        // Null panels are filtered out, so the set is empty before any looks or effects panel has
        // been created.
        return FluentIterable.of(looksPanel, new LiveBaseFragment[]{looksDefaultPanel, effectsPanel}).filter(Predicates.notNull()).toSet();
    }

    /**
     * Runs only during a meeting; outside one, menuButton, menuAdapter and vendorRecyclerView stay
     * null. setMenuVisible uses all three, so it belongs to meeting mode.
     */
    public final void initMenu(final Activity activity, final List<LiveCategory> categories) {

        if (VideoConsultationUtility.isInMeeting()) {
            menuButton = activity.findViewById(R.id.categoryMenuButton);
            menuButton.setOnClickListener((View view) -> onMenuButtonClick(view));

            menuAdapter = new CategoryMenuAdapter(activity, CategoryMenuAdapter.fromCategories(categories));
            menuAdapter.setClickActionForAll(
                    new SelectableAdapter.ClickPredicate() {
                        @Override
                        public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {

                            // A menu pick selects the same position in the strip, which relies on
                            // both adapters sharing the categories order. The listener is then
                            // called directly rather than through selectItem, and the menu closes.
                            // A row whose category is NONE only moves the menu highlight.
                            final int position = holder.getAdapterPosition();

                            menuAdapter.selectPosition(position);
                            ScrollHelper.scrollIntoViewIfHidden(categoryRecyclerView, position, true);

                            CategoryItemBase item = categoryAdapter.getItem(position);

                            if (listener != null && item != null && item.category != LiveCategory.NONE) {
                                selectedPosition = position;
                                categoryAdapter.selectPosition(position);
                                listener.onCategorySelected(item.category, item.subtitle, null);
                                vendorRecyclerView.setVisibility(View.GONE);
                                menuButton.setActivated(false);
                            }
                            return true;
                        }
                    }
            );
            vendorRecyclerView = (RecyclerView) activity.findViewById(R.id.categoryVendor);
            vendorRecyclerView.setAdapter(menuAdapter);
            // With no item animator, rebinds after a selection or notify call redraw at once,
            // without change animations.
            vendorRecyclerView.setItemAnimator(null);
        }
    }

    /**
     * The option flag passed in picks the accessibility adapter with its own row layout. During a
     * meeting, a customer who taps a category gets a hint to ask the advisor instead of a
     * selection. Everywhere else the tap selects the row as a user click.
     */
    public final void setCategoryAdapterFromList(Activity activity, List<LiveCategory> categories) {
        categoryAdapter = CategoryAdapterFactory.createAdapter(activity, categories, ConsultationModeUnit.isOptionW());
        categoryAdapter.setClickActionForAll(
                new SelectableAdapter.ClickPredicate() {
                    @Override
                    public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
                        if (VideoConsultationUtility.isInMeeting() && !LiveCategoryCtrl.isVideoConsultation()) {
                            if (consultationSession.getListener() != null) {
                                consultationSession.getListener().showMessage(R.string.ask_your_beauty_advisor_for_help);
                            }
                        } else {
                            selectIndex(holder.getAdapterPosition(), true);
                        }
                        return true;
                    }
                }
        );
    }

    /**
     * Appends in display order without clearing, which works because the cached initTask runs it
     * once per instance. A hair-color-only intent yields the single HAIR_COLOR row. Otherwise the
     * eye rows come first, the meeting-only SKINCARE and HAIR rows follow the eyebrow row, and
     * HAIR_COLOR is added only in consultation mode. In consultation mode the configured removed
     * categories are stripped last.
     */
    @WorkerThread
    public final void buildCategories(Activity activity) {
        ThreadChecks.assertWorkerThread();
        if (CameraCtrl.isHairColorOnly(activity.getIntent())) {
            categories.add(LiveCategory.HAIR_COLOR);
        } else {
            if (shouldShowEyelashes()) {
                if (QuickLaunchPreferenceHelper.ConsultationPrefs.isConsultationMode()) {
                    // In consultation mode, EYELASHES is listed when its SKUs are ready or when
                    // eyelashes is not among the consultation categories at all.
                    if (isQuickLaunchReady(BeautyMode.EYE_LASHES, ItemSubType.EYELASHES)
                            || !ConsultationModeUnit.getInstance().getConsultationCategories().contains(LiveCategory.EYELASHES)) {
                        categories.add(LiveCategory.EYELASHES);
                    }
                } else {
                    categories.add(LiveCategory.EYELASHES);
                }
            }
            if (isQuickLaunchReady(BeautyMode.EYE_LASHES, ItemSubType.MASCARA)) {
                categories.add(LiveCategory.MASCARA);
            }
            categories.add(LiveCategory.EYE_SHADOW);
            categories.add(LiveCategory.EYE_BROW);
            if (VideoConsultationUtility.isInMeeting()) {
                categories.add(LiveCategory.SKINCARE);
                categories.add(LiveCategory.HAIR);
            }
            categories.add(LiveCategory.EYE_LINER);
            categories.add(LiveCategory.LOOKS);
            categories.add(LiveCategory.LIP_COLOR);
            categories.add(LiveCategory.FOUNDATION);
            categories.add(LiveCategory.BLUSH);
            categories.add(LiveCategory.EYE_CONTACT);
            categories.add(LiveCategory.CONTOUR);
            categories.add(LiveCategory.HIGHLIGHT);
            if (QuickLaunchPreferenceHelper.ConsultationPrefs.isConsultationMode()) {
                categories.add(LiveCategory.HAIR_COLOR);
            }
        }
        if (shouldRemoveCategories()) {
            categories.removeAll(ConsultationModeUnit.getInstance().getRemovedCategories());
        }
    }

    /**
     * Both steps run in order on an io thread, and completion is observed on the main thread.
     * cache() runs the chain at most once and replays its completion or error to every later
     * subscriber, so doOnInitialized works whether it is called before or after setup finishes.
     */
    public final io.reactivex.Completable createInitTask(Activity activity) {
        return io.reactivex.Completable.fromRunnable(() -> loadCategories(activity))
                   .andThen(io.reactivex.Completable.fromRunnable(() -> applyCategories()))
                   .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                   .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                   .cache();
    }

    /**
     * Attaches whatever categoryAdapter holds at this moment, so callers create the adapter first;
     * a later replacement of the adapter is not passed on to the view.
     */
    public final void initRecyclerView(View view) {
        categoryRecyclerView = (RecyclerView) view.findViewById(R.id.categoryRecyclerView);

        if (categoryRecyclerView != null) {
            categoryRecyclerView.setItemAnimator(null);
            categoryRecyclerView.setAdapter(categoryAdapter);
        }
    }

    /**
     * Tab-strip adapter. A tap is first offered to the camera controller, which may take it over
     * and later call onTabClick. Next, the premium gate may defer it to dispatchSelection.
     * Otherwise the download queue source is reset and dispatchTab runs.
     */
    public final void setCategoryAdapterFromTab(final Activity activity, List<TabCategory> tabs) {
        categoryAdapter = CategoryAdapterFactory.createTabAdapter(activity, tabs);
        categoryAdapter.setClickActionForAll(
                new SelectableAdapter.ClickPredicate() {
                    // Selects the favorite-looks row only when favorites exist; when there are
                    // none, as when the check fails, the user only sees the dialog.
                    private void onFavoriteChecked(SelectableAdapter.SelectableViewHolder holder, Boolean hasFavorite) throws Exception {
                        if (hasFavorite) {
                            selectIndex(holder.getAdapterPosition(), true);
                        } else {
                            showFavoriteAlert();
                        }
                    }

                    private void onFavoriteError(Throwable throwable) throws Exception {
                        Log.errorArgs(TAG, "mTabFavoriteLooks onClick error: ", throwable);
                        showFavoriteAlert();
                    }

                    // An empty NFT list while offline stops with a network dialog. While online,
                    // it starts a background sync and still opens the tab. Both continuing paths
                    // mark the NFT tab as clicked, which hides its red dot on the next bind.
                    private void onNftLooks(DisposableListener disposables, SelectableAdapter.SelectableViewHolder holder, List<?> nftLooks) throws Exception {
                        if (CollectionUtils.isEmpty(nftLooks)) {
                            if (!NetworkUtils.isNetworkAvailable()) {
                                showNetworkAlert();
                                return;
                            }
                            disposables.addDisposable(LookCategoryUnit.syncNftServer().subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.errorLogger));
                        }
                        QueuedDownloadHelper.setQueueSource(QueuedDownloadHelper.QueueSourceCategory.LIVE_NFT);
                        PreferenceHelper.setNftTabClicked(true);
                        selectIndex(holder.getAdapterPosition(), true);
                    }

                    // Runs when the controller lets an intercepted tab change go ahead: it records
                    // the new tab on the controller and then dispatches it.
                    private void onTabClick(CameraCtrl cameraCtrl, CategoryItemBase item, SelectableAdapter.SelectableViewHolder holder) {
                        cameraCtrl.setTabCategory(item.tabCategory);
                        dispatchTab(holder, item);
                    }

                    // Always returns true; any later completion of the tap comes through
                    // onTabClick or dispatchSelection.
                    @Override
                    public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
                        final CameraCtrl cameraCtrl = (CameraCtrl) cameraCtrlRef.get();
                        YMKLiveCamEvent.setFeatureFlag(true);
                        final CategoryItemBase item = categoryAdapter.getItem(holder.getAdapterPosition());

                        if (cameraCtrl.interceptTabChange(false, () -> onTabClick(cameraCtrl, item, holder))) {
                            return true;
                        }

                        // The premium gate is keyed on the tab of the category the camera
                        // currently shows, not on the tapped row.
                        final TabCategory cameraMode = cameraCtrl.getCurrentCategory().getTabCategory();
                        final String effectType = CameraCtrl.getEffectType(cameraMode);
                        final String subType = CameraCtrl.getSubType(cameraMode);
                        if (cameraCtrl.interceptPremium(() -> dispatchSelection(holder, item), effectType, subType)) {
                            return true;
                        }
                        QueuedDownloadHelper.resetQueueSource();
                        dispatchTab(holder, item);
                        return true;
                    }

                    // Sets the download queue source and the clicked flags for each tab before
                    // selecting it. Favorite looks and NFT first wait for an async check and
                    // select the row from its callback. Their subscriptions go to the activity's
                    // disposables, so the activity has to be a BaseFragmentActivity.
                    public final void dispatchTab(SelectableAdapter.SelectableViewHolder holder, CategoryItemBase item) {
                        DisposableListener disposables = (BaseFragmentActivity) activity;
                        switch (item.tabCategory) {
                            case FAVORITE_LOOKS:
                                disposables.addDisposable(
                                    PanelDataCenter.hasFavoriteLook()
                                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                        .subscribe(hasFavorite -> onFavoriteChecked(holder, hasFavorite), throwable -> onFavoriteError(throwable))
                                );
                                break;
                            case EFFECTS:
                                QueuedDownloadHelper.setQueueSource(QueuedDownloadHelper.QueueSourceCategory.LIVE_EFFECTS);
                                selectIndex(holder.getAdapterPosition(), true);
                                break;
                            case RETOUCH:
                                QueuedDownloadHelper.setQueueSource(QueuedDownloadHelper.QueueSourceCategory.LIVE_RETOUCH);
                                PreferenceHelper.setRetouchTabClicked(true);
                                selectIndex(holder.getAdapterPosition(), true);
                                break;
                            case HAIR:
                                QueuedDownloadHelper.setQueueSource(QueuedDownloadHelper.QueueSourceCategory.LIVE_HAIR);
                                PreferenceHelper.setHairTabClicked(true);
                                selectIndex(holder.getAdapterPosition(), true);
                                break;
                            case LOOKS:
                                QueuedDownloadHelper.setQueueSource(QueuedDownloadHelper.QueueSourceCategory.LIVE_LOOKS);
                                selectIndex(holder.getAdapterPosition(), true);
                                break;
                            case NFT:
                                disposables.addDisposable(
                                    LookCategoryUnit
                                        .getNftLookIds(ImmutableList.of(PanelDataCenter.SupportMode.ALL, PanelDataCenter.SupportMode.LIVE))
                                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                        .subscribe(nftLooks -> onNftLooks(disposables, holder, nftLooks), ErrorConsumers.errorLogger)
                                );
                                break;
                            case MAKEUP:
                                QueuedDownloadHelper.setQueueSource(QueuedDownloadHelper.QueueSourceCategory.LIVE_MAKEUP);
                                selectIndex(holder.getAdapterPosition(), true);
                                break;
                            default:
                                selectIndex(holder.getAdapterPosition(), true);
                                break;
                        }
                    }

                    // Both alerts check that the activity is still alive, because they can be
                    // reached from async callbacks.
                    public final void showFavoriteAlert() {
                        if (HangupListeners.activityAlive(activity).isAlive()) {
                            new AlertDialog.StyledBuilder(activity)
                                    .setNoTitle()
                                    .setPositiveButtonRes(R.string.dialog_Ok, null)
                                    .setMessageRes(R.string.preset_no_favorite_looks_message)
                                    .show10();
                        }
                    }

                    public final void showNetworkAlert() {
                        if (HangupListeners.activityAlive(activity).isAlive()) {
                            new AlertDialog.StyledBuilder(activity)
                                    .setNoTitle()
                                    .setPositiveButtonRes(R.string.dialog_Ok, null)
                                    .setMessageRes(R.string.network_not_available)
                                    .show10();
                        }
                    }

                    // Deferred target handed to interceptPremium. Unlike the direct path in
                    // accepts, it does not reset the queue source before dispatching.
                    private void dispatchSelection(SelectableAdapter.SelectableViewHolder holder, CategoryItemBase item) {
                        dispatchTab(holder, item);
                    }
                }
        );
    }

    /**
     * Builds the tabs in the fixed order EFFECTS, HAIR, LOOKS, MAKEUP, then RETOUCH when
     * shouldShowRetouch allows it, then NFT when allowed. Clearing first keeps repeated calls from
     * duplicating tabs. When RETOUCH is present, fromTabs marks every row for larger padding. The
     * bottom tabs are hidden because this strip takes their place.
     */
    public void initTabs(final Activity activity, final View root) {
        tabs.clear();
        tabs.add(TabCategory.EFFECTS);
        tabs.add(TabCategory.HAIR);
        tabs.add(TabCategory.LOOKS);
        tabs.add(TabCategory.MAKEUP);

        if (shouldShowRetouch()) {
            tabs.add(TabCategory.RETOUCH);
        }
        // NFT needs the platform and store-build checks in PackageUtils to pass and NftUtils to
        // allow the entry.
        if (PackageUtils.isYmkPlatform() && !PackageUtils.isAltStoreBuild() && NftUtils.INSTANCE.canShowNftEntry()) {
            tabs.add(TabCategory.NFT);
        }

        setCategoryAdapterFromTab(activity, tabs);
        initRecyclerView(root);
        setRecyclerVisibility(View.VISIBLE);
        bottomTabs.setRootVisibility(View.GONE);
    }

    /**
     * Has to run on the main thread after the category list is built; initTask guarantees both.
     */
    @UiThread
    public final void initFromIntent(final Activity activity, final View root, MakeupCamBaseCtrl cameraCtrl) {

        ThreadChecks.assertMainThread();

        final Bundle bundle = activity.getIntent().getExtras();
        BeautyMode beautyMode = BeautyMode.UNDEFINED;
        // Deep-link precedence: first a web-store template with a defined mode, then a non-empty
        // TRY_EFFECT_PACK extra meaning a color effect, then the SkuType extra. With no extras the
        // mode stays UNDEFINED.
        if (bundle != null) {
            DownloadUseUtils.UseTemplate deepLinkUseTemplate = DownloadUseUtils.getUseTemplate(activity);
            String colorDeepLink = activity.getIntent().getStringExtra("TRY_EFFECT_PACK");

            if (bundle.getBoolean("is_from_web_store", false) && deepLinkUseTemplate != null && deepLinkUseTemplate.beautyMode != beautyMode) {
                beautyMode = deepLinkUseTemplate.beautyMode;
            } else if (!TextUtils.isEmpty(colorDeepLink)) {
                beautyMode = BeautyMode.COLOR_EFFECT;
            } else {
                beautyMode = BeautyMode.valueOfDeepLinkType(bundle.getString("SkuType", ""));
            }
        }

        // Exactly one of three setups runs: the consultation list, the meeting list with its menu
        // and download tracking, or the tab strip. Each creates the adapter before attaching it
        // and hides the bottom tabs.
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.isConsultationMode()) {
            setCategoryAdapterFromList(activity, categories);
            initRecyclerView(root);

            if (CameraCtrl.isHairColorOnly(activity.getIntent())) {
                // A hair-color-only launch leaves at most the HAIR_COLOR row. If category removal
                // emptied the list, the strip stays invisible and nothing is preselected. Position
                // 0 is highlighted without notifying the listener.
                setRecyclerVisibility(categories.size() == 1 ? View.VISIBLE : View.INVISIBLE);
                bottomTabs.setRootVisibility(View.GONE);
                if (categories.size() == 1) {
                    categoryAdapter.selectPosition(0);
                }
            } else {
                setRecyclerVisibility(View.VISIBLE);
                bottomTabs.setRootVisibility(View.GONE);
            }
        } else if (VideoConsultationUtility.isInMeeting()) {
            // beautyAdvisor is read from the session before the adapter is built, because row
            // layouts and click handling depend on it.
            consultationSession = ((cameraCtrl instanceof MessageBridge) ? (MessageBridge) cameraCtrl : MessageBridge.NOP);
            beautyAdvisor = consultationSession.isBeautyAdvisor();
            setCategoryAdapterFromList(activity, categories);
            initRecyclerView(root);
            initMenu(activity, categories);
            setRecyclerVisibility(View.VISIBLE);
            bottomTabs.setRootVisibility(View.GONE);
            observeDownloadedCategories();
        } else {
            initTabs(activity, root);
        }

        // Picks the initial row. A tab named in TOP_TABS wins; otherwise another named tab is
        // used, and with no tab the target category's tab. Example: an intent that resolves to
        // BeautyMode.LIP_STICK with no category extra gives LIP_COLOR, so the MAKEUP row is
        // chosen. In the list layouts every row's tab is NONE, so these lookups return -1 and
        // nothing is preselected.
        TabCategory category = TabCategory.fromEventName(activity.getIntent().getStringExtra("category"));
        LiveCategory targetCategory = LiveCategory.fromIntent(beautyMode, activity.getIntent(), IntentExtras.getStringExtra(activity, "subType", ""));
        if (categoryAdapter != null) {
            if (TOP_TABS.contains(category)) {
                // PREMIUM is shown as LOOKS and keeps its intent extra
                TabCategory defaultTopTabLookMakeup = category == TabCategory.PREMIUM ? TabCategory.LOOKS : category;
                // Other top tabs have their extra removed, so later reads of the intent no longer
                // see it.
                if (category != TabCategory.PREMIUM) {
                    activity.getIntent().removeExtra("category");
                }
                selectIndex(categoryAdapter.indexOfTab(defaultTopTabLookMakeup), false);
            } else {
                // No intent tab, show target category
                selectIndex(categoryAdapter.indexOfTab(category == TabCategory.NONE ? targetCategory.getTabCategory() : category), false);
            }
        }
    }

    /**
     * Runs onSuccess on the main thread once setup completes, or right away if it already has. If
     * setup failed, onSuccess is never run and the error is only logged.
     */
    public void doOnInitialized(@NonNull Runnable onSuccess) {
        compositeDisposable.addDisposable(
            initTask.subscribe(() -> onSuccess.run(), ErrorConsumers.errorLogger)
        );
    }

    /**
     * Args travel unchanged to the listener callbacks in selectItem, and the pick is reported as
     * not from a user click.
     */
    public void selectTabWithArgs(TabCategory tab, @Nullable Bundle args) {

        if (categoryAdapter != null) {
            selectItem(categoryAdapter.indexOfTab(tab), false, args);
        }
    }

    /**
     * Opening syncs the menu highlight with the strip's selection, scrolls that row into view and
     * tells the camera controller, which has to be a VideoConsultationCameraCtrl here. Closing
     * only hides the menu and deactivates the button.
     */
    public void setMenuVisible(boolean visible) {
        if (!visible) {
            vendorRecyclerView.setVisibility(View.GONE);
            menuButton.setActivated(false);
        } else {
            int position = categoryAdapter.getFirstSelectedPosition();
            menuAdapter.selectPosition(position);
            ScrollHelper.scrollIntoViewIfHidden(vendorRecyclerView, position, true);
            vendorRecyclerView.setVisibility(View.VISIBLE);
            menuButton.setActivated(true);
            VideoConsultationCameraCtrl cameraCtrl = (VideoConsultationCameraCtrl) cameraCtrlRef.get();
            if (cameraCtrl != null) {
                cameraCtrl.onMenuShown();
            }
        }
    }

    /**
     * In the tab strip this switches tabs only when the target's tab differs from the highlighted
     * row's tab. A highlighted position that is not positive counts as NONE, which never equals a
     * category's tab, so selectIndex runs; that call returns early if the row is already current.
     * In the list layouts it needs the exact row for both category and subtitle.
     */
    public void selectCategoryWithSubtitle(LiveCategory category, String subtitle) {

        if (!QuickLaunchPreferenceHelper.ConsultationPrefs.isConsultationMode() && !VideoConsultationUtility.isInMeeting()) {
            int selected = categoryAdapter.getFirstSelectedPosition();
            // Check if currently selected is sub category of target.
            TabCategory selectedTab = (selected > 0) ? categoryAdapter.getItem(selected).tabCategory : TabCategory.NONE;
            if (category.getTabCategory() != selectedTab) {
                selectIndex(categoryAdapter.indexOfTab(category.getTabCategory()), false);
            }
        } else {
            selectIndex(categoryAdapter.indexOfCategoryWithSubtitle(category, subtitle), false);
        }

        PreferenceHelper.setMakeupMirrorLiveCategory(category);
    }

    /**
     * Ignores a null or empty list. Otherwise it copies the list into a new LinkedList and
     * rebuilds the strip and, during a meeting, the menu. A non-empty subtitles list has to hold
     * at least one entry per category, matched by index.
     */
    public void updateCategories(List<LiveCategory> categories, List<String> subtitles) {

        if (CollectionUtils.isEmpty(categories)) {
            return;
        }

        this.categories = new LinkedList<>();
        this.categories.addAll(categories);

        if (categoryAdapter != null) {
            if (CollectionUtils.isEmpty(subtitles)) {
                categoryAdapter.setItems(CategoryAdapter.fromCategories(categories));
            } else {
                categoryAdapter.setItems(CategoryAdapter.fromCategoriesWithSubtitles(categories, subtitles));
            }
            categoryAdapter.notifyDataSetChanged();
        }

        if (menuAdapter != null && VideoConsultationUtility.isInMeeting()) {
            if (CollectionUtils.isEmpty(subtitles)) {
                menuAdapter.setItems(CategoryMenuAdapter.fromCategories(categories));
            } else {
                menuAdapter.setItems(CategoryMenuAdapter.fromCategoriesWithSubtitles(categories, subtitles));
            }
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing until both the strip and its adapter exist, for example before initFromIntent
     * has run.
     */
    public void setRecyclerVisibility(int visibility) {
        if (categoryRecyclerView != null && categoryAdapter != null) {
            categoryRecyclerView.setVisibility(visibility);
        }
    }

    /**
     * Central selection path. It rejects invalid or placeholder rows, applies the advisor's
     * download check and the customer-support check, and handles a tap on the current row as a
     * reselect. Only then does it highlight, log, notify the listener and record the position.
     */
    public final void selectItem(int position, boolean fromUserClick, @Nullable Bundle args) {

        // Rows whose category and tab are both NONE are placeholders and cannot be selected.
        if (position < 0 || categoryRecyclerView == null || categoryAdapter == null || (categoryAdapter.getItem(position).category == LiveCategory.NONE && categoryAdapter.getItem(position).tabCategory == TabCategory.NONE)) {
            return;
        }

        // On the advisor side a category becomes selectable only once it is in the meeting's live
        // category set; until then a wait message is shown.
        if (VideoConsultationUtility.isInMeeting() && beautyAdvisor && !VideoConsultationUtility.getCurrentInstance().getLiveCategorySet().contains(categoryAdapter.getItem(position).category)) {
            if (consultationSession.getListener() != null) {
                consultationSession.getListener().showMessage(R.string.more_downloading_wait);
            }
            return;
        }
        // TOOL rows have no AR feature type, so they are checked as "non_ar".
        String effectType = categoryAdapter.getItem(position).category != LiveCategory.TOOL ? categoryAdapter.getItem(position).category.getFeatureType().toString() : "non_ar";
        // Outside preview mode, the advisor cannot pick an effect type that the customer side does
        // not allow.
        if (VideoConsultationUtility.isInMeeting() && !VideoConsultationUtility.getCurrentInstance().isPreviewMode() && beautyAdvisor && !StringUtils2.isEmpty(effectType) && !VideoConsultationUtility.getCurrentInstance().isCategoryAllowed(effectType)) {
            new AlertDialog.StyledBuilder(categoryAdapter.getActivity())
                .setNoTitle()
                .setMessageRes(R.string.the_feature_not_support_in_user_side)
                .setPositiveButtonRes(R.string.dialog_Ok, null)
                .show10();
            return;
        }
        // A reselect makes no listener call. During a meeting the advisor gets a faded-out panel
        // back and the customer gets the row recentred, and the highlight is restored if something
        // had cleared it.
        if (position == selectedPosition) {
            if (VideoConsultationUtility.isInMeeting()) {
                if (beautyAdvisor) {
                    if (panelContainer != null && panelContainer.getAlpha() <= 0.0f) {
                        panelContainer.clearAnimation();
                        ViewAnimationUtils.fadeIn(panelContainer, 200);
                    }
                } else {
                    ScrollHelper.scrollToCenterItem(categoryRecyclerView, position);
                }
            }

            if (categoryAdapter.getFirstSelectedPosition() < 0) {
                categoryAdapter.selectPosition(position);
            }

            return;
        }

        categoryAdapter.selectPosition(position);

        // During a meeting the panel container is hidden at once, so the outgoing panel is not
        // shown while the listener swaps it; the fade-in at the end brings it back.
        if (VideoConsultationUtility.isInMeeting() && panelContainer != null) {
            panelContainer.clearAnimation();
            panelContainer.setAlpha(0.0f);
        }

        // Closes the tool panel on every real category change when the controller is a
        // VideoConsultationCameraCtrl.
        if (VideoConsultationUtility.isInMeeting() && cameraCtrlRef.get() instanceof VideoConsultationCameraCtrl) {
            ((VideoConsultationCameraCtrl) cameraCtrlRef.get()).setToolPanelVisible(false);
        }

        ScrollHelper.scrollToCenterItem(categoryRecyclerView, position);

        final LiveCategory category = categoryAdapter.getItem(position).category;
        final String subTitle = categoryAdapter.getItem(position).subtitle;
        // Analytics are sent only in consultation mode: a tap logs FEATURE_CLICK and a
        // programmatic selection logs FEATURE_SLIP.
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.isConsultationMode()) {
            YMKLiveCamEvent.setFeature(category.eventName);
            YMKLiveCamEvent liveCamEvent = new YMKLiveCamEvent((fromUserClick ? YMKLiveCamEvent.Operation.FEATURE_CLICK : YMKLiveCamEvent.Operation.FEATURE_SLIP), cameraCtrlRef.get().getLiveCamMode(), cameraCtrlRef.get().getTabCategory());
            liveCamEvent.send();
            YMKLiveCamEvent.setChangeFeatureEnabled(true);
        }

        TabCategory tab = categoryAdapter.getItem(position).tabCategory;
        // The field is read once, so both callbacks go to the same listener even if one of them
        // replaces it.
        final CategoryListener listener = this.listener;

        // List rows fire only onCategorySelected and tab rows only onTabSelected. A row with both
        // set would fire the category callback first and then the tab callback, with the same
        // args.
        if (listener != null) {
            if (category != LiveCategory.NONE) {
                listener.onCategorySelected(category, subTitle, args);
            }
            if (tab != TabCategory.NONE) {
                listener.onTabSelected(tab, args);
            }
        }

        // Updated only after a real change reaches the listener; every early return above leaves
        // it untouched.
        selectedPosition = position;

        if (VideoConsultationUtility.isInMeeting() && (panelContainer != null)) {
            Animation fadeIn = ViewAnimationUtils.defaultFadeIn();
            // A view Animation does not change the view's alpha property, so the end listener sets
            // alpha to 1; otherwise the container would stay at the 0 set earlier.
            fadeIn.setAnimationListener(new ViewAnimationUtils.AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    panelContainer.setAlpha(1.0f);
                }
            });

            panelContainer.startAnimation(fadeIn);
        }
    }

    /**
     * Created once and then reused. The video flag is copied only at creation; later changes go
     * through setPanelVideoMode or the switch methods.
     */
    public LiveMakeupMenuFragment getCameraPanelInstance() {
        if (cameraPanel == null) {
            cameraPanel = new LiveMakeupMenuFragment();
            cameraPanel.setCameraCtrl(cameraCtrlRef.get());
            cameraPanel.setVideoMode(videoMode);
        }
        return cameraPanel;
    }

    public void setPanelVideoMode(boolean isVideoMode) {
        if (cameraPanel != null) {
            cameraPanel.setVideoMode(isVideoMode);
        }
    }

    /**
     * Returns a cached instance for EYE_SHADOW, LOOKS, FAVORITE_LOOKS, EFFECTS, HAIR, NFT, NONE
     * and meeting SKINCARE, and a new fragment for every other category. New fragments get the tag
     * registry when they are one-brand panels, plus the current camera controller. A case that
     * leaves the panel null (SKINCARE or TOOL outside a meeting, ALL without AI_MODE) makes
     * requireNonNull throw, which loadPanel reports as an error.
     */
    @UiThread
    public final LiveBaseFragment createPanelFor(LiveCategory category, boolean retouch, PanelState state) {

        ThreadChecks.assertMainThread();

        LiveBaseFragment panel;

        switch (category) {
            case BLUSH:
                // AI_MODE is checked first. Then consultation picks a one-brand or brand-wall
                // panel, and otherwise liveMakeup picks the live effect panel over the camera
                // panel. Example: (false, false, true) gives LiveBlushPanel.
                panel = AI_MODE ? new AiBlushFragment() :
                state.consultation
                        ? state.oneBrand ? new veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.BlushPanel() : new BlushConsultationPanel()
                        : state.liveMakeup ? new LiveBlushPanel() : new BlushPanel();
                break;
            case EYELASHES:
                panel = state.consultation
                        ? state.oneBrand ? new EyelashesConsultationPanel() : new ConsultationEyelashesPanel()
                        : state.liveMakeup ? new EyelashPanel() : new EyelashesPanel();
                break;
            case MASCARA:
                // Mascara ignores consultation and liveMakeup, matching resolveState, which fills
                // only oneBrand for it.
                panel = state.oneBrand ? new MascaraConsultationPanel() : new MultiBrandMascaraPanel();
                break;
            case EYE_LINER:
                panel = state.consultation
                        ? state.oneBrand ? new EyelinerConsultationPanel() : new ConsultationEyelinerPanel()
                        : state.liveMakeup ? new EyeLinerPanel() : new EyelinerPanel();
                break;
            case EYE_SHADOW:
                // The state matters only the first time. Later calls return the existing panel
                // even if the SKU state has since changed, though the tag registry is set again on
                // each call.
                if (eyeShadowPanel == null) {
                    eyeShadowPanel = createPanel(state);
                    eyeShadowPanel.setCameraCtrl(cameraCtrlRef.get());
                }
                if (eyeShadowPanel instanceof OneBrandBasePanel) {
                    ((OneBrandBasePanel) eyeShadowPanel).setTagRegistry(pendingTasks);
                }
                return eyeShadowPanel;
            case LIP_COLOR:
                panel = AI_MODE ? new AIProductPanel() :
                state.consultation
                        ? state.oneBrand ? new LipstickConsultationPanel() : new LipstickBrandWallPanel()
                        : state.liveMakeup ? new LipColorEffectPanel() : new CameraLipstickPanel();
                break;
            case EYE_BROW:
                // Because of consultation && !liveMakeup, the live panel is used even in
                // consultation mode when resolveState found metadata but no live-mode vendor.
                panel = state.consultation && !state.liveMakeup
                        ? state.oneBrand ? new EyeBrowConsultationPanel() : new MultiBrandEyebrowPanel()
                        : state.liveMakeup ? new veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.livemakeup.EyebrowPanel() : new EyebrowPanel();
                break;
            case EYE_CONTACT:
                panel = state.consultation
                        ? state.oneBrand ? new EyeColorConsultationPanel() : new EyeColorBrandWallPanel()
                        : state.liveMakeup ? new AlmeZaPanel() : new CameraEyeColorPanel();
                break;
            case FOUNDATION:
                // In consultation mode without shade finder, the skin-toner panels are used. With
                // shade finder, only ShadeFinderUtils support plus a single vendor gives
                // OneBrandShadeFinderPanel; every other consultation case falls through to the
                // foundation panels below. Example: shade finder on but unsupported, with state
                // (true, true, false), ends with the camera FoundationPanel.
                if (state.consultation) {
                    if (!ConsultationModeUnit.isShadeFinderMode()) {
                        panel = state.oneBrand ? new SkinTonerConsultationPanel() : new SkinTonerBrandWallPanel();
                        break;
                    }
                    if (isShadeFinderEnabled() && state.oneBrand) {
                        panel = new OneBrandShadeFinderPanel();
                        break;
                    }
                }
                panel = state.liveMakeup ? new veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.livemakeup.FoundationPanel() : new FoundationPanel();
                break;
            case HAIR_COLOR:
                panel = state.consultation && !state.liveMakeup
                        ? state.oneBrand ? new OneBrandPeltaRelPanel() : new PeltaRelConsultationPanel()
                        : state.liveMakeup ? new PeltaRelEffectPanel() : new PeltaRelCameraPanel();
                break;
            case HIGHLIGHT:
                panel = state.consultation && !state.liveMakeup
                        ? state.oneBrand ? new HighlightConsultationPanel() : new HighlightBrandWallPanel()
                        : state.liveMakeup ? new HighlightMakeupPanel() : new HighlightPanel();
                break;
            case CONTOUR:
                panel = state.consultation && !state.liveMakeup
                        ? state.oneBrand ? new ContourPanel() : new ContourBrandWallPanel()
                        : state.liveMakeup ? new ContourEffectPanel() : new CameraPanelHelper();
                break;
            case LOOKS:
                // Three reused looks panels: the consultation one, a paging panel when the retouch
                // argument is set (loadPanel passes its video-mode flag here), and the default
                // looks panel otherwise.
                if (QuickLaunchPreferenceHelper.ConsultationPrefs.isConsultationMode()) {
                    if (looksPanel == null) {
                        looksPanel = new ConsultationLooksPanel();
                        looksPanel.setCameraCtrl(cameraCtrlRef.get());
                    }
                    return looksPanel;
                }
                if (retouch) {
                    if (pagingLooksPanel == null) {
                        // CameraLookPanel is used when the camera activity uses the category
                        // layout; either way the panel is held as a PagingPanel.
                        PagingPanel pagingPanel = CameraActivity.shouldUseCategoryLayout() ? new CameraLookPanel() : new PagingPanel();
                        pagingLooksPanel = pagingPanel;
                        pagingPanel.setCameraCtrl(cameraCtrlRef.get());
                    }
                    return pagingLooksPanel;
                }
                if (looksDefaultPanel == null) {
                    looksDefaultPanel = new LookEffectPanel();
                    looksDefaultPanel.setCameraCtrl(cameraCtrlRef.get());
                }
                return looksDefaultPanel;
            case FAVORITE_LOOKS:
                if (favoriteLooksPanel == null) {
                    favoriteLooksPanel = new FavoriteLookEffectPanel();
                    favoriteLooksPanel.setCameraCtrl(cameraCtrlRef.get());
                }
                return favoriteLooksPanel;
            case EFFECTS:
                if (effectsPanel == null) {
                    effectsPanel = new EffectsPanel();
                    effectsPanel.setCameraCtrl(cameraCtrlRef.get());
                }
                return effectsPanel;
            case HAIR:
                if (hairPanel == null) {
                    Log.debug(TAG, "create new cameraHairCategoryPanel");
                    hairPanel = new HairPanel();
                    hairPanel.setCameraCtrl(cameraCtrlRef.get());
                }
                Log.debug(TAG, "return cameraHairCategoryPanel");
                return hairPanel;
            case RETOUCH:
                // Builds a new retouch panel each time, configured with the static videoMode
                // rather than the retouch argument.
                panel = new LiveRetouchPanel(videoMode);
                break;
            case SKINCARE:
                // During a meeting the advisor gets the editable skincare panel and the customer
                // gets the preview panel; outside a meeting no skincare panel is created.
                if (VideoConsultationUtility.isInMeeting()) {
                    if (beautyAdvisor) {
                        if (videoSkincarePanel == null) {
                            videoSkincarePanel = new SkinCarePanel();
                            videoSkincarePanel.setCameraCtrl(cameraCtrlRef.get());
                        }
                        return videoSkincarePanel;
                    }
                    if (skincarePanel == null) {
                        skincarePanel = new SkinCarePreviewPanel();
                        skincarePanel.setCameraCtrl(cameraCtrlRef.get());
                    }
                    return skincarePanel;
                }
                panel = null;
                break;
            case ALL:
                panel = AI_MODE ? new AIProductFragment() : null;
                break;
            case TOOL:
                if (VideoConsultationUtility.isInMeeting()) {
                    // During a meeting the advisor gets the tool panel and the customer gets its
                    // preview.
                    panel = beautyAdvisor ? new ToolPanel() : new ToolPreviewPanel();
                    break;
                }
                panel = null;
                break;
            case NFT:
                if (nftPanel == null) {
                    nftPanel = new NftLooksFragment();
                    nftPanel.setCameraCtrl(cameraCtrlRef.get());
                }
                return nftPanel;
            case NONE:
                return getCameraPanelInstance();
            default:
                panel = null;
                break;
        }

        if (panel instanceof OneBrandBasePanel) {
            ((OneBrandBasePanel) panel).setTagRegistry(pendingTasks);
        }

        Objects.requireNonNull(panel);
        panel.setCameraCtrl(cameraCtrlRef.get());
        ConsultationModeUnit.debugLog(TAG, "camera panel fragment is " + panel);
        return panel;
    }

    /**
     * Row layouts depend on videoMode through CategoryItem.getViewType, so the whole adapter is
     * refreshed to re-create the rows with photo layouts, and the bottom tabs swap to their photo
     * labels.
     */
    public void switchToPhotoMode() {
        videoMode = false;
        if (cameraPanel != null) {
            cameraPanel.setVideoMode(false);
        }
        bottomTabs.showPhotoTabs();
        if (categoryRecyclerView != null) {
            if (categoryAdapter != null) {
                categoryAdapter.notifyDataSetChanged();
            }
            categoryRecyclerView.requestLayout();
        }
    }

    /**
     * The SKU checks run on an io thread, and the fragment is built on the main thread, which
     * createPanelFor asserts. isVideoMode reaches createPanelFor as its retouch argument.
     */
    public io.reactivex.Single<LiveBaseFragment> loadPanel(final LiveCategory category, final boolean isVideoMode) {
        return io.reactivex.Single.fromCallable(() -> resolvePanelState(category)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).map(state -> createPanelWith(category, isVideoMode, state));
    }

    /**
     * Mirror of switchToPhotoMode, using the video layouts and labels.
     */
    public void switchToVideoMode() {
        videoMode = true;
        if (cameraPanel != null) {
            cameraPanel.setVideoMode(true);
        }
        bottomTabs.showVideoTabs();
        if (categoryRecyclerView != null) {
            if (categoryAdapter != null) {
                categoryAdapter.notifyDataSetChanged();
            }
            categoryRecyclerView.requestLayout();
        }
    }

    /**
     * Needs both the consultation shade-finder option and ShadeFinderUtils support.
     */
    public static boolean isShadeFinderEnabled() {
        return ConsultationModeUnit.isShadeFinderMode() && ShadeFinderUtils.isSupported();
    }

    public static PanelState resolvePanelState(LiveCategory category) throws Exception {
        return resolveState(category);
    }

    private LiveBaseFragment createPanelWith(LiveCategory category, boolean retouch, PanelState state) throws Exception {
        return createPanelFor(category, retouch, state);
    }

    /**
     * Toggles the menu: an activated button means the menu is open, so the click closes it.
     */
    private void onMenuButtonClick(View view) {
        setMenuVisible(!menuButton.isActivated());
    }

    /**
     * These two helpers are the steps of initTask: first build the list, then apply the AI filter
     * to that same list.
     */
    private void loadCategories(Activity activity) {
        buildCategories(activity);
    }

    private void applyCategories() {
        applyAiRecommend(categories);
    }

    /**
     * True on the advisor side of a meeting, as last set by initFromIntent.
     */
    public static boolean isVideoConsultation() {
        return beautyAdvisor;
    }

    /**
     * Retouch is offered only when neither consultation mode nor the platform check in
     * PackageUtils rules it out.
     */
    public static boolean shouldShowRetouch() {
        return !QuickLaunchPreferenceHelper.ConsultationPrefs.isConsultationMode() && !PackageUtils.isYmk4bPlatform();
    }

    /**
     * Returns the static videoMode flag, which selects the video row layouts.
     */
    public static boolean isPanelExpanded() {
        return videoMode;
    }

    /**
     * Returns the field itself, not a copy; updateCategories may later replace it with another
     * list.
     */
    public List<LiveCategory> getCategories() {
        return categories;
    }

    @Nullable
    public LiveBaseFragment getEyeShadowPanel() {
        return eyeShadowPanel;
    }

    public io.reactivex.Completable getInitTask() {
        return initTask;
    }

    public void onPanelCollapsed() {
        bottomTabs.hideRedDot();
    }

    /**
     * Removal applies only in consultation mode, and only when category filtering is on or a list
     * of removed categories is configured.
     */
    public final boolean shouldRemoveCategories() {
        return QuickLaunchPreferenceHelper.ConsultationPrefs.isConsultationMode() &&
                (ConsultationModeUnit.getInstance().isCategoryFilterEnabled() || !CollectionUtils.isEmpty(ConsultationModeUnit.getInstance().getRemovedCategories()));
    }

    /**
     * Section ids 1 and 3 hide the strip; every other id shows it.
     */
    public void updateRecyclerVisibility(int sectionId) {
        setRecyclerVisibility(sectionId == 1 || sectionId == 3 ? View.GONE : View.VISIBLE);
    }

    public void clearPendingTasks() {
        pendingTasks.clearAll();
    }

    public void selectTab(TabCategory tab) {
        selectTabWithArgs(tab, null);
    }

    public void selectCategory(LiveCategory category) {
        selectCategoryWithSubtitle(category, "");
    }

    public void setListener(CategoryListener listener) {
        this.listener = listener;
    }

    /**
     * Turns the menu button and the visible category items to a display rotation (1 is 90 degrees,
     * 3 is 270, anything else upright) while the camera UI stays in portrait.
     */
    public void setRotation(int rotation) {
        final float degrees = rotation == 1 ? 90.0F : rotation == 3 ? 270.0F : 0.0F;
        if (menuButton != null) {
            menuButton.setRotation(degrees);
        }
        if (categoryRecyclerView != null) {
            for (int i = 0; i < categoryRecyclerView.getChildCount(); ++i) {
                categoryRecyclerView.getChildAt(i).setRotation(degrees);
            }
        }
    }

    /**
     * Shorthand for selectItem without args.
     */
    public final void selectIndex(int index, boolean fromUserClick) {
        selectItem(index, fromUserClick, null);
    }

    public void notifyPanelHidden() {
        bottomTabs.showRedDot();
    }

    /**
     * Row holder of the meeting menu. A row with a subtitle shows the uppercased product name from
     * the meeting's product map, and leaves the label unchanged when no product is found. A row
     * without a subtitle shows the category's text, uppercased.
     */
    public static class LabelHolder extends CategoryViewHolder {
        public final TextView labelView;

        public LabelHolder(View view) {
            super(view);
            labelView = (TextView) view.findViewById(R.id.category);
        }

        @Override
        public void bindItem(CategoryItemBase item) {
            if (labelView != null && item.category != LiveCategory.NONE) {
                if (!TextUtils.isEmpty(item.subtitle)) {
                    ProductResponse2.ProductEntry productEntry = VideoConsultationUtility.getCurrentInstance().formProductById.get(item.subtitle);
                    if (productEntry != null) {
                        labelView.setText(productEntry.getPayload().getName().toUpperCase(LocaleUtils2.getLocale()));
                    }
                } else {
                    labelView.setText(Globals.getInstance().getString(item.category.getTextId()).toUpperCase(LocaleUtils2.getLocale()));
                }
            }
        }
    }

    /**
     * Adapter for the meeting pop-up menu; every row uses the single CATEGORY layout.
     */
    public static class CategoryMenuAdapter extends ItemListAdapter<CategoryItemBase, CategoryViewHolder> {
        public CategoryMenuAdapter(Activity activity, List<CategoryItemBase> categories) {
            this(activity, categories, Arrays.asList(ViewType.values()));
        }

        public static List<CategoryItemBase> fromCategories(List<LiveCategory> categories) {

            List<CategoryItemBase> items = new ArrayList<>();

            for (int i = 0; i < categories.size(); ++i) {
                items.add(new CategoryItem(categories.get(i)));
            }
            return items;
        }

        /**
         * Subtitles are matched to categories by index, so a shorter subtitles list makes get(i)
         * throw.
         */
        public static List<CategoryItemBase> fromCategoriesWithSubtitles(List<LiveCategory> categories, List<String> subtitles) {

            List<CategoryItemBase> items = new ArrayList<>();

            for (int i = 0; i < categories.size(); ++i) {
                items.add(new CategoryItem(categories.get(i), subtitles.get(i)));
            }
            return items;
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.bindItem(getItem(position));
        }

        public CategoryMenuAdapter(Activity activity, List<CategoryItemBase> categories, @NonNull List<? extends SelectableAdapter.ViewHolderFactory<CategoryViewHolder>> viewTypes) {
            super(activity, viewTypes);
            setItems(categories);
        }

        /**
         * Always CATEGORY's ordinal, which is its index in the default view type list passed by
         * the short constructor.
         */
        @Override
        public int getItemViewType(final int position) {
            return ViewType.CATEGORY.ordinal();
        }

        public enum ViewType implements SelectableAdapter.ViewHolderFactory<CategoryViewHolder> {

            CATEGORY() {
                @Override
                public CategoryViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    // Inflates from the parent's context; the inflater argument is not used.
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_makeup_category_1on1, parent, false);
                    return new LabelHolder(view);
                }
            };
        }
    }

    /**
     * Bottom tab bar with two label sets, photo and video, of which showPhotoTabs or showVideoTabs
     * keeps one visible. Selection state is written to both sets, so switching sets keeps the
     * highlight.
     */
    public static class BottomTabsCtrl {
        public final ViewThrottler host;
        public final View root;
        public final View effectsTab;
        public final View hairTab;
        public final View favoriteLooksTab;
        public final View looksTab;
        public final View makeupTab;
        public final View retouchTab;
        public final TextView effectsLabel;
        public final TextView hairLabel;
        public final TintableImageView favoriteLooksIcon;
        public final TextView looksLabel;
        public final TextView makeupLabel;
        public final TextView retouchLabel;
        public final View effectsLabelVideo;
        public final View hairLabelVideo;
        public final View favoriteLooksIconVideo;
        public final View favoriteLooksRedDot;
        public final View looksLabelVideo;
        public final View makeupLabelVideo;
        public final View retouchLabelVideo;
        public final TabSelectListener tabListener;
        public final FavoriteChecker favoriteChecker;

        /**
         * The effects tab is hidden in consultation mode. refreshRedDot starts an asynchronous
         * favorites check and bindClicks wires throttled listeners. Every id is used without null
         * checks, so each has to exist under root.
         */
        public BottomTabsCtrl(ViewThrottler host, View root, TabSelectListener tabListener, FavoriteChecker favoriteChecker) {

            this.host = host;
            this.root = root;
            effectsTab = root.findViewById(R.id.liveCameraMenuBottomTabEffects);
            hairTab = root.findViewById(R.id.liveCameraMenuBottomTabHair);
            favoriteLooksTab = root.findViewById(R.id.liveCameraMenuBottomTabFavoriteLooks);
            looksTab = root.findViewById(R.id.liveCameraMenuBottomTabLooks);
            makeupTab = root.findViewById(R.id.liveCameraMenuBottomTabMakeup);
            retouchTab = root.findViewById(R.id.liveCameraMenuBottomTabRetouch);

            effectsLabel = root.findViewById(R.id.liveCameraMenuBottomTabEffectsText);
            hairLabel = root.findViewById(R.id.liveCameraMenuBottomTabHairText);
            favoriteLooksIcon = root.findViewById(R.id.liveCameraMenuBottomTabFavoriteLooksImage);
            looksLabel = root.findViewById(R.id.liveCameraMenuBottomTabLooksText);
            makeupLabel = root.findViewById(R.id.liveCameraMenuBottomTabMakeupText);
            retouchLabel = root.findViewById(R.id.liveCameraMenuBottomTabRetouchText);
            effectsLabelVideo = root.findViewById(R.id.liveCameraMenuBottomTabEffectsText_video);
            hairLabelVideo = root.findViewById(R.id.liveCameraMenuBottomTabHairText_video);
            favoriteLooksIconVideo = root.findViewById(R.id.liveCameraMenuBottomTabFavoriteLooksImage_video);
            favoriteLooksRedDot = root.findViewById(R.id.liveCameraMenuBottomTabFavoriteLooksRedDot);
            looksLabelVideo = root.findViewById(R.id.liveCameraMenuBottomTabLooksText_video);
            makeupLabelVideo = root.findViewById(R.id.liveCameraMenuBottomTabMakeupText_video);
            retouchLabelVideo = root.findViewById(R.id.liveCameraMenuBottomTabRetouchText_video);

            this.tabListener = tabListener;
            this.favoriteChecker = favoriteChecker;

            effectsTab.setVisibility(QuickLaunchPreferenceHelper.ConsultationPrefs.isConsultationMode() ? View.GONE : View.VISIBLE);
            hairTab.setVisibility(View.VISIBLE);

            refreshRedDot();
            bindClicks();
        }

        /**
         * With favorites the tab is selected; without them the outer listener shows the dialog.
         */
        private void onFavoriteChecked(Boolean hasFavoriteLooks) throws Exception {

            Log.debug(TAG, "mTabFavoriteLooks onClick hasFavorite: " + hasFavoriteLooks);
            if (hasFavoriteLooks) {
                selectTabView(TabCategory.FAVORITE_LOOKS, true);
            } else {
                tabListener.onTabSelected(TabCategory.FAVORITE_LOOKS);
            }
        }

        private void onFavoriteError(Throwable ex) throws Exception {

            Log.errorArgs(TAG, "mTabFavoriteLooks onClick error: ", ex);
            tabListener.onTabSelected(TabCategory.FAVORITE_LOOKS);
        }

        /**
         * The dot appears only when favorites exist and the preference still asks for it;
         * otherwise its visibility is left as it is.
         */
        private void onRedDotChecked(Boolean hasFavoriteLooks) throws Exception {
            Log.debug(TAG, "initFavoriteLooksRedDot hasFavorite: " + hasFavoriteLooks);
            if (hasFavoriteLooks && PreferenceHelper.shouldShowMakeupCamFavoriteRedDot()) {
                showRedDot();
            }
        }

        /**
         * Every tab's listener goes through the shared throttler; the favorite-looks tab first
         * waits for the favorites check.
         */
        public final void bindClicks() {
            effectsTab.setOnClickListener(
                host.throttleClick(
                    (View view) -> selectTabView(TabCategory.EFFECTS, true)
                )
            );

            hairTab.setOnClickListener(
                host.throttleClick(
                    (View view) -> selectTabView(TabCategory.HAIR, true)
                )
            );

            favoriteLooksTab.setOnClickListener(
                host.throttleClick(
                    (View view) -> onFavoriteClick(view)
                )
            );

            looksTab.setOnClickListener(
                host.throttleClick(
                    (View view) -> selectTabView(TabCategory.LOOKS, true)
                )
            );

            makeupTab.setOnClickListener(
                host.throttleClick(
                    (View view) -> selectTabView(TabCategory.MAKEUP, true)
                )
            );

            retouchTab.setOnClickListener(
                host.throttleClick(
                    (View view) -> onRetouchClick(view)
                )
            );
        }

        /**
         * Reads the current state from whichever label of the pair is visible. If the tab is
         * already selected nothing changes and onTabChanged is not fired, so repeat taps are
         * ignored. Otherwise the labels of every tab in both sets are updated, with bold type on
         * the chosen photo label. Tabs without a label here, such as NFT, count as unselected and
         * clear every highlight.
         */
        public final void selectTabView(TabCategory tab, boolean fromUserClick) {
            boolean selected;
            switch (tab) {
                case FAVORITE_LOOKS:
                    selected = (favoriteLooksIcon.getVisibility() == View.VISIBLE ? favoriteLooksIcon : favoriteLooksIconVideo).isSelected();
                    break;
                case EFFECTS:
                    selected = (effectsLabel.getVisibility() == View.VISIBLE ? effectsLabel : effectsLabelVideo).isSelected();
                    break;
                case RETOUCH:
                    selected = (retouchLabel.getVisibility() == View.VISIBLE ? retouchLabel : retouchLabelVideo).isSelected();
                    break;
                case HAIR:
                    selected = (hairLabel.getVisibility() == View.VISIBLE ? hairLabel : hairLabelVideo).isSelected();
                    break;
                case LOOKS:
                    selected = (looksLabel.getVisibility() == View.VISIBLE ? looksLabel : looksLabelVideo).isSelected();
                    break;
                case MAKEUP:
                    selected = (makeupLabel.getVisibility() == View.VISIBLE ? makeupLabel : makeupLabelVideo).isSelected();
                    break;
                default:
                    selected = false;
                    break;
            }

            if (selected) {
                return;
            }

            effectsLabel.setSelected(tab == TabCategory.EFFECTS);
            effectsLabel.setTypeface(null, (tab == TabCategory.EFFECTS) ? Typeface.BOLD : Typeface.NORMAL);
            hairLabel.setSelected(tab == TabCategory.HAIR);
            hairLabel.setTypeface(null, (tab == TabCategory.HAIR) ? Typeface.BOLD : Typeface.NORMAL);
            favoriteLooksIcon.setSelected(tab == TabCategory.FAVORITE_LOOKS);
            // The favorites icon is tinted with the highlight color while selected and untinted
            // otherwise.
            favoriteLooksIcon.setColorFilter((tab == TabCategory.FAVORITE_LOOKS) ? androidx.core.content.ContextCompat.getColorStateList(PfCommons.getContext(), R.color.live_cam_menu_tab_text_highlight) : null);
            // Opening favorites while the dot shows hides the dot and stores that neither the dot
            // nor the favorites-updated flag is pending.
            if (tab == TabCategory.FAVORITE_LOOKS && favoriteLooksRedDot.getVisibility() == View.VISIBLE) {
                hideRedDot();
                PreferenceHelper.setShowMakeupCamFavoriteRedDot(false);
                PreferenceHelper.setFavoriteLooksUpdated(false);
            }
            looksLabel.setSelected(tab == TabCategory.LOOKS);
            looksLabel.setTypeface(null, (tab == TabCategory.LOOKS) ? Typeface.BOLD : Typeface.NORMAL);
            makeupLabel.setSelected(tab == TabCategory.MAKEUP);
            makeupLabel.setTypeface(null, (tab == TabCategory.MAKEUP) ? Typeface.BOLD : Typeface.NORMAL);
            retouchLabel.setSelected(tab == TabCategory.RETOUCH);
            retouchLabel.setTypeface(null, (tab == TabCategory.RETOUCH) ? Typeface.BOLD : Typeface.NORMAL);

            effectsLabelVideo.setSelected(tab == TabCategory.EFFECTS);
            hairLabelVideo.setSelected(tab == TabCategory.HAIR);
            favoriteLooksIconVideo.setSelected(tab == TabCategory.FAVORITE_LOOKS);
            looksLabelVideo.setSelected(tab == TabCategory.LOOKS);
            makeupLabelVideo.setSelected(tab == TabCategory.MAKEUP);
            retouchLabelVideo.setSelected(tab == TabCategory.RETOUCH);

            tabListener.onTabChanged(tab, fromUserClick);
        }

        public void showPhotoTabs() {
            effectsLabel.setVisibility(View.VISIBLE);
            hairLabel.setVisibility(View.VISIBLE);
            favoriteLooksIcon.setVisibility(View.VISIBLE);
            looksLabel.setVisibility(View.VISIBLE);
            makeupLabel.setVisibility(View.VISIBLE);
            retouchLabel.setVisibility(View.VISIBLE);

            effectsLabelVideo.setVisibility(View.GONE);
            hairLabelVideo.setVisibility(View.GONE);
            favoriteLooksIconVideo.setVisibility(View.GONE);
            looksLabelVideo.setVisibility(View.GONE);
            makeupLabelVideo.setVisibility(View.GONE);
            retouchLabelVideo.setVisibility(View.GONE);
        }

        public void showVideoTabs() {
            effectsLabel.setVisibility(View.GONE);
            hairLabel.setVisibility(View.GONE);
            favoriteLooksIcon.setVisibility(View.GONE);
            looksLabel.setVisibility(View.GONE);
            makeupLabel.setVisibility(View.GONE);
            retouchLabel.setVisibility(View.GONE);

            effectsLabelVideo.setVisibility(View.VISIBLE);
            hairLabelVideo.setVisibility(View.VISIBLE);
            favoriteLooksIconVideo.setVisibility(View.VISIBLE);
            looksLabelVideo.setVisibility(View.VISIBLE);
            makeupLabelVideo.setVisibility(View.VISIBLE);
            retouchLabelVideo.setVisibility(View.VISIBLE);
        }

        private void onFavoriteClick(View view) {
            favoriteChecker.check(hasFavoriteLooks -> onFavoriteChecked(hasFavoriteLooks), ex -> onFavoriteError(ex));
        }

        private void onRetouchClick(View view) {
            selectTabView(TabCategory.RETOUCH, true);
        }

        public static void logRedDotError(Throwable ex) throws Exception {
            Log.errorArgs(TAG, "initFavoriteLooksRedDot error: ", ex);
        }

        /**
         * INVISIBLE keeps the dot's space, so the tab layout does not shift.
         */
        public void hideRedDot() {
            favoriteLooksRedDot.setVisibility(View.INVISIBLE);
        }

        public void refreshRedDot() {
            favoriteChecker.check(hasFavoriteLooks -> onRedDotChecked(hasFavoriteLooks), ex -> logRedDotError(ex));
        }

        public void setRootVisibility(int visibility) {
            root.setVisibility(visibility);
        }

        public void showRedDot() {
            favoriteLooksRedDot.setVisibility(View.VISIBLE);
        }

        /**
         * Supplies the favorites check; the outer class passes checkFavoriteLooks, so results
         * arrive on the main thread.
         */
        public interface FavoriteChecker {
            void check(io.reactivex.functions.Consumer<? super Boolean> onResult, io.reactivex.functions.Consumer<? super Throwable> onError);
        }

        /**
         * onTabSelected is called only when the favorites tab cannot be opened; onTabChanged is
         * called for every effective change.
         */
        public interface TabSelectListener {
            void onTabSelected(TabCategory tab);

            void onTabChanged(TabCategory tab, boolean fromUserClick);
        }
    }

    /**
     * Receives category rows and tab rows through separate callbacks; args is null for user
     * clicks.
     */
    public interface CategoryListener {
        void onCategorySelected(LiveCategory category, @Nullable String subTitle, Bundle args);

        void onTabSelected(TabCategory tab, @Nullable Bundle args);
    }

    /**
     * Flags computed by resolveState on a worker thread and passed to createPanelFor on the main
     * thread; the fields are final, so the object can cross threads as it is.
     */
    public static final class PanelState {
        public final boolean consultation;
        public final boolean oneBrand;
        public final boolean liveMakeup;

        public PanelState(boolean consultation, boolean oneBrand, boolean liveMakeup) {
            this.consultation = consultation;
            this.oneBrand = oneBrand;
            this.liveMakeup = liveMakeup;
        }
    }

    /**
     * Category adapter for the accessibility option, with its own row layout and a padding view
     * type.
     */
    public static class AccessibilityCategoryAdapter extends CategoryAdapter {

        /**
         * Wraps each category in an AccessibilityItem, whose view type is an ordinal of this
         * adapter's own ViewType list.
         */
        public static List<CategoryItemBase> fromCategories2(List<LiveCategory> categories) {

            List<CategoryItemBase> items = new ArrayList<>();

            for (LiveCategory category : categories) {
                items.add(new AccessibilityItem(category));
            }

            return items;
        }

        public AccessibilityCategoryAdapter(Activity activity, List<CategoryItemBase> items) {
            // Passes this class's ViewType values, which are the ones AccessibilityItem's ordinals
            // refer to.
            super(activity, items, Arrays.asList(AccessibilityCategoryAdapter.ViewType.values()));
        }

        public enum ViewType implements SelectableAdapter.ViewHolderFactory<CategoryViewHolder> {

            DEFAULT() {
                @Override
                public CategoryViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_makeup_category_accessibility, parent, false);
                    return new AccessibilityCategoryHolder(view);
                }
            },

            PADDING() {
                @Override
                public CategoryViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    View view = new View(parent.getContext());
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewType.computePaddingWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
                    // The spacer is marked unimportant for accessibility, so accessibility
                    // services skip it.
                    view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    return new PaddingHolder(view);
                }
            };

            /**
             * Half of the screen width left after subtracting the t100dp dimension, rounded.
             * Example: a 1080 px screen with that dimension at 280 px gives round(400.0) = 400 px.
             */
            public static int computePaddingWidth() {
                return Math.round((Globals.getInstance().getResources().getDisplayMetrics().widthPixels - ResourceUtils.getDimensionPixelSize(R.dimen.t100dp)) * 0.5f);
            }
        }
    }

    /**
     * Adapter for the main strip, used for both category rows and tab rows; each row picks its own
     * layout through getViewType.
     */
    public static class CategoryAdapter extends ItemListAdapter<CategoryItemBase, CategoryViewHolder> {

        public CategoryAdapter(Activity activity, List<CategoryItemBase> categories) {
            this(activity, categories, Arrays.asList(ViewType.values()));
        }

        public static List<CategoryItemBase> fromCategories(List<LiveCategory> categories) {

            List<CategoryItemBase> items = new ArrayList<>();

            for (LiveCategory category : categories) {
                items.add(new CategoryItem(category));
            }
            return items;
        }

        public static List<CategoryItemBase> fromCategoriesWithSubtitles(List<LiveCategory> categories, List<String> subtitles) {

            List<CategoryItemBase> items = new ArrayList<>();

            for (int i = 0; i < categories.size(); ++i) {
                items.add(new CategoryItem(categories.get(i), subtitles.get(i)));
            }
            return items;
        }

        /**
         * Every row gets larger padding when RETOUCH is among the tabs; six tabs including RETOUCH
         * give six rows, all flagged.
         */
        public static List<CategoryItemBase> fromTabs(List<TabCategory> tabs) {

            List<CategoryItemBase> items = new ArrayList<>();

            boolean hasRetouch = tabs.contains(TabCategory.RETOUCH);
            for (TabCategory tab : tabs) {
                items.add(new CategoryItem(tab, hasRetouch));
            }
            return items;
        }

        /**
         * Returns the first row whose category matches and whose subtitle equals the given one, or
         * -1. TextUtils.equals also accepts null subtitles.
         */
        public int indexOfCategoryWithSubtitle(LiveCategory category, String subtitle) {

            if (getItemCount() <= 0) {
                return -1;
            }

            for (int index = 0; index < getItemCount(); ++index) {
                CategoryItemBase item = getItem(index);
                if (item.category == category && TextUtils.equals(subtitle, item.subtitle)) {
                    return index;
                }
            }

            return -1;
        }

        /**
         * Returns the first row carrying that tab, or -1.
         */
        public int indexOfTab(TabCategory tab) {

            if (getItemCount() <= 0) {
                return -1;
            }

            for (int index = 0; index < getItemCount(); ++index) {
                if (getItem(index).tabCategory == tab) {
                    return index;
                }
            }

            return -1;
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.bindItem(getItem(position));
        }

        public CategoryAdapter(Activity activity, List<CategoryItemBase> categories, @NonNull List<? extends SelectableAdapter.ViewHolderFactory<CategoryViewHolder>> viewTypes) {
            super(activity, viewTypes);
            setItems(categories);
        }

        /**
         * Matches only rows built without a subtitle, since those constructors store an empty
         * subtitle.
         */
        public int indexOfCategory(LiveCategory category) {
            return indexOfCategoryWithSubtitle(category, "");
        }

        /**
         * The item decides the layout, so layouts follow videoMode and the meeting flags at bind
         * time.
         */
        @Override
        public int getItemViewType(final int position) {
            return getItem(position).getViewType();
        }

        /**
         * Each constant inflates its layoutId into a CategoryHolder, and getViewType returns these
         * ordinals; PADDING has no layout and builds a blank spacer instead.
         */
        public enum ViewType implements SelectableAdapter.ViewHolderFactory<CategoryViewHolder> {

            DEFAULT(R.layout.item_makeup_category) {
                @Override
                public CategoryViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                    return new CategoryHolder(view);
                }
            },
            PHOTO_MODE(R.layout.item_makeup_category_photo) {
                @Override
                public CategoryViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                    return new CategoryHolder(view);
                }
            },
            VIDEO_MODE(R.layout.item_makeup_category_video) {
                @Override
                public CategoryViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                    return new CategoryHolder(view);
                }
            },
            PHOTO_MODE_NEW(R.layout.item_makeup_category_photo_new) {
                @Override
                public CategoryViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                    return new CategoryHolder(view);
                }
            },
            VIDEO_MODE_NEW(R.layout.item_makeup_category_video_new) {
                @Override
                public CategoryViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                    return new CategoryHolder(view);
                }
            },
            LARGER_PADDING_PHOTO_MODE_NEW(R.layout.item_makeup_category_photo_new_larger_padding) {
                @Override
                public CategoryViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                    return new CategoryHolder(view);
                }
            },
            LARGER_PADDING_VIDEO_MODE_NEW(R.layout.item_makeup_category_video_new_larger_padding) {
                @Override
                public CategoryViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                    return new CategoryHolder(view);
                }
            },
            BA_FLATTEN(R.layout.unit_live_makeup_menu_flatten_item_ba) {
                @Override
                public CategoryViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                    return new CategoryHolder(view);
                }
            },
            USER_FLATTEN(R.layout.unit_live_makeup_menu_flatten_item) {
                @Override
                public CategoryViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                    return new CategoryHolder(view);
                }
            },
            /**
             * -1 marks that no layout is inflated for the spacer.
             */
            PADDING(-1) {
                @Override
                public CategoryViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    View view = new View(parent.getContext());
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewType.computePaddingWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
                    return new PaddingHolder(view);
                }
            };

            @LayoutRes
            public final int layoutId;

            public static int computePaddingWidth() {
                return Math.round((Globals.getInstance().getResources().getDisplayMetrics().widthPixels - ResourceUtils.getDimensionPixelSize(R.dimen.t100dp)) * 0.5f);
            }

            ViewType(int layoutId) {
                this.layoutId = layoutId;
            }
        }
    }

    /**
     * The boolean chooses the accessibility adapter for category lists; tab strips always use the
     * plain adapter.
     */
    public static class CategoryAdapterFactory {
        public static CategoryAdapter createAdapter(final Activity activity, final List<LiveCategory> categories, final boolean eyeliner) {
            return eyeliner ? new AccessibilityCategoryAdapter(activity, AccessibilityCategoryAdapter.fromCategories2(categories))
                    : new CategoryAdapter(activity, CategoryAdapter.fromCategories(categories));
        }

        public static CategoryAdapter createTabAdapter(final Activity activity, final List<TabCategory> tabs) {
            return new CategoryAdapter(activity, CategoryAdapter.fromTabs(tabs));
        }
    }

    /**
     * Bold while the row is activated. The content description adds the accessibility button text
     * to the category name.
     */
    public static class AccessibilityCategoryHolder extends CategoryHolder {
        @Override
        public void bindItem(CategoryItemBase item) {
            TextView label = labelView;
            if (label != null) {
                label.setTypeface(label.isActivated() ? Typeface.DEFAULT_BOLD : Typeface.SANS_SERIF);
                labelView.setText(Globals.getInstance().getString(item.category.getTextId()).toUpperCase(LocaleUtils2.getLocale()));
                labelView.setContentDescription(Globals.getInstance().getString(item.category.getTextId())
                        + Globals.getInstance().getString(R.string.accessibility_button));
            }
        }

        public AccessibilityCategoryHolder(View view) {
            super(view);
        }
    }

    public static class CategoryHolder extends CategoryViewHolder {
        public final TextView labelView;
        public final ImageView imageView;
        public final View textRedDot;
        public final View redDot;

        /**
         * Layouts differ, so the label, image and red-dot views may each be missing from a given
         * row.
         */
        public CategoryHolder(View view) {
            super(view);

            labelView = (TextView) view.findViewById(R.id.category);
            if (labelView != null) {
                labelView.setTypeface(Typeface.SANS_SERIF);
            }
            imageView = (ImageView) view.findViewById(R.id.categoryImage);
            textRedDot = view.findViewById(R.id.textRedDot);
            redDot = view.findViewById(R.id.redDot);
        }

        /**
         * Category rows: TOOL with a subtitle shows the product name as given, and other
         * categories show their uppercased text. Advisor BA_FLATTEN rows are colored by whether
         * the category is already live. Tab rows show uppercased text, except favorite looks,
         * which shows its icon.
         */
        @Override
        public void bindItem(CategoryItemBase item) {
            if (labelView != null) {
                labelView.setTypeface(labelView.isActivated() ? Typeface.DEFAULT_BOLD : Typeface.SANS_SERIF);
                // Not supposed to bind item which doesn't exist
                if (item.category != LiveCategory.NONE) {
                    if (item.category == LiveCategory.TOOL && !StringUtils2.isEmpty(item.subtitle)) {
                        ProductResponse2.ProductEntry productEntry = VideoConsultationUtility.getCurrentInstance().formProductById.get(item.subtitle);
                        if (productEntry != null) {
                            labelView.setText(productEntry.getPayload().getName());
                        }
                    } else {
                        labelView.setText(Globals.getInstance().getString(item.category.getTextId()).toUpperCase(LocaleUtils2.getLocale()));
                    }

                    if (VideoConsultationUtility.isInMeeting() && LiveCategoryCtrl.isVideoConsultation()
                            && item.getViewType() == CategoryAdapter.ViewType.BA_FLATTEN.ordinal()) {
                        if (VideoConsultationUtility.getCurrentInstance().getLiveCategorySet().contains(item.category)) {
                            // Falls back to plain white if the color state list cannot be loaded.
                            try {
                                labelView.setTextColor(androidx.core.content.ContextCompat.getColorStateList(PfCommons.getContext(), R.color.color_selector_live_cam_menu_tab_text_video_consultation_ba));
                            } catch (Throwable throwable) {
                                Log.errorArgs(TAG, "getColorStateList fail", throwable);
                                labelView.setTextColor(ResourceUtils.getColor(R.color.white));
                            }
                        } else {
                            // Categories not yet in the live set use text_highlight_alpha.
                            labelView.setTextColor(ResourceUtils.getColor(R.color.text_highlight_alpha));
                        }
                    }
                } else if (item.tabCategory != TabCategory.NONE) {
                    // Tab item
                    if (item.tabCategory != TabCategory.FAVORITE_LOOKS) {
                        labelView.setText(Globals.getInstance().getString(item.tabCategory.getTextId()).toUpperCase(LocaleUtils2.getLocale()));
                        labelView.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.GONE);
                    } else {
                        labelView.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The red dot marks an unclicked RETOUCH or NFT tab: a RETOUCH row shows it until the
            // retouch flag is set, and likewise for NFT. All other tab rows keep it invisible.
            if (textRedDot != null && item.tabCategory != TabCategory.NONE) {
                textRedDot.setVisibility(
                        ((item.tabCategory != TabCategory.RETOUCH || PreferenceHelper.isRetouchTabClicked()) &&
                                (item.tabCategory != TabCategory.NFT || PreferenceHelper.isNftTabClicked())) ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    // This ViewHolder is for unselectable item.
    public static class PaddingHolder extends CategoryViewHolder {
        public PaddingHolder(View view) {
            super(view);
        }

        @Override
        public void bindItem(CategoryItemBase item) {
        }
    }

    /**
     * Base for all strip and menu holders; the adapters call bindItem after the selectable binding
     * in onBindViewHolder.
     */
    public abstract static class CategoryViewHolder extends SelectableAdapter.SelectableViewHolder {
        public CategoryViewHolder(View view) {
            super(view);
        }

        public abstract void bindItem(CategoryItemBase item);

        /**
         * Row of the accessibility adapter; its view type is an ordinal of
         * AccessibilityCategoryAdapter.ViewType, not of CategoryAdapter's.
         */
        public static class AccessibilityItem extends CategoryItemBase {
            public AccessibilityItem(LiveCategory category) {
                super(category);
            }

            @Override
            public int getViewType() {
                return AccessibilityCategoryAdapter.ViewType.DEFAULT.ordinal();
            }
        }

        public static class CategoryItem extends CategoryItemBase {
            /**
             * Set only for tab rows, by fromTabs.
             */
            public boolean largerPadding;

            public CategoryItem(LiveCategory category) {
                super(category);
            }

            /**
             * Recomputed at each bind. Meeting rows use the flatten layouts, advisor or customer;
             * consultation rows use DEFAULT; tab rows with largerPadding use the new layouts; all
             * others use the photo or video layouts. With largerPadding, a language containing ko,
             * zh or fa selects the larger-padding variants. Example: in video mode "en" gives
             * VIDEO_MODE_NEW, while "ko" gives LARGER_PADDING_VIDEO_MODE_NEW.
             */
            @Override
            public int getViewType() {
                if (VideoConsultationUtility.isInMeeting()) {
                    return (LiveCategoryCtrl.isVideoConsultation() ? CategoryAdapter.ViewType.BA_FLATTEN : CategoryAdapter.ViewType.USER_FLATTEN).ordinal();
                }
                if (QuickLaunchPreferenceHelper.ConsultationPrefs.isConsultationMode()) {
                    return CategoryAdapter.ViewType.DEFAULT.ordinal();
                }
                if (largerPadding) {
                    String language = Value.getLanguage();
                    if (!language.contains("ko") && !language.contains("zh") && !language.contains("fa")) {
                        return (LiveCategoryCtrl.isPanelExpanded() ? CategoryAdapter.ViewType.VIDEO_MODE_NEW : CategoryAdapter.ViewType.PHOTO_MODE_NEW).ordinal();
                    }
                    return (LiveCategoryCtrl.isPanelExpanded() ? CategoryAdapter.ViewType.LARGER_PADDING_VIDEO_MODE_NEW : CategoryAdapter.ViewType.LARGER_PADDING_PHOTO_MODE_NEW).ordinal();
                }
                return (LiveCategoryCtrl.isPanelExpanded() ? CategoryAdapter.ViewType.VIDEO_MODE : CategoryAdapter.ViewType.PHOTO_MODE).ordinal();
            }

            public CategoryItem(LiveCategory category, String subtitle) {
                super(category, subtitle);
            }

            public CategoryItem(TabCategory tab, boolean largerPadding) {
                super(tab);
                this.largerPadding = largerPadding;
            }
        }

        /**
         * A row is either a category row, with tabCategory NONE, or a tab row, with category NONE;
         * subtitle defaults to the empty string.
         */
        public abstract static class CategoryItemBase implements ItemListAdapter.ListItem {
            public LiveCategory category = LiveCategory.NONE;
            public TabCategory tabCategory;
            public String subtitle;

            public CategoryItemBase(LiveCategory category) {
                this.tabCategory = TabCategory.NONE;
                this.subtitle = "";
                this.category = category;
            }

            public CategoryItemBase(LiveCategory category, String subtitle) {
                this.tabCategory = TabCategory.NONE;
                this.category = category;
                this.subtitle = subtitle;
            }

            public CategoryItemBase(TabCategory tabCategory) {
                this.subtitle = "";
                this.tabCategory = tabCategory;
            }

            public abstract int getViewType();
        }
    }

    /**
     * Each constant carries its label resource, analytics event name, display name returned by
     * toString, owning tab and SKU feature type. HAIR and HAIR_COLOR share the event name and the
     * toString value but belong to different tabs, and NONE is filed under MAKEUP.
     */
    public enum LiveCategory {
        EFFECTS(R.string.bottomToolBarTab_EFFECTS, "filters", "EFFECTS", TabCategory.EFFECTS,
                SkuBeautyMode.FeatureType.EFFECTS),
        FAVORITE_LOOKS(0, "", "FAVORITE_LOOKS", TabCategory.FAVORITE_LOOKS, SkuBeautyMode.FeatureType.UNDEFINED),
        LOOKS(R.string.makeup_mode_looks, "looks", "LOOKS", TabCategory.LOOKS, SkuBeautyMode.FeatureType.UNDEFINED),
        HAIR(R.string.makeup_mode_hair, "haircolor", "HAIR_COLOR", TabCategory.HAIR, SkuBeautyMode.FeatureType.HAIR_DYE),
        EYE_LINER(R.string.beautifier_eye_lines, "eyeliner", "EYE_LINER", TabCategory.MAKEUP,
                SkuBeautyMode.FeatureType.EYE_LINE),
        EYELASHES(R.string.beautifier_eye_lashes, "eyelashes", "EYELASHES", TabCategory.MAKEUP,
                SkuBeautyMode.FeatureType.EYE_LASH),
        MASCARA(R.string.eyelashes_category_mascara, "mascara", "MASCARA", TabCategory.MAKEUP,
                SkuBeautyMode.FeatureType.EYE_LASH),
        EYE_SHADOW(R.string.beautifier_eye_shadow, "eyeshadow", "EYE_SHADOW", TabCategory.MAKEUP,
                SkuBeautyMode.FeatureType.EYE_SHADOW),
        LIP_COLOR(R.string.beautifier_lip_stick, "lipcolor", "LIP_COLOR", TabCategory.MAKEUP,
                SkuBeautyMode.FeatureType.LIPSTICK),
        BLUSH(R.string.beautifier_complexion, "blush", "BLUSH", TabCategory.MAKEUP, SkuBeautyMode.FeatureType.BLUSH),
        EYE_BROW(R.string.beautifier_eye_brow, "eyebrows", "EYE_BROW", TabCategory.MAKEUP,
                SkuBeautyMode.FeatureType.EYE_BROW),
        EYE_CONTACT(R.string.beautifier_eye_contact, "eyecolor", "EYE_CONTACT", TabCategory.MAKEUP,
                SkuBeautyMode.FeatureType.EYE_CONTACT),
        FOUNDATION(R.string.beautifier_skin_whiten, "foundation", "FOUNDATION", TabCategory.MAKEUP,
                SkuBeautyMode.FeatureType.SKIN_TONE),
        HAIR_COLOR(R.string.makeup_mode_hair, "haircolor", "HAIR_COLOR", TabCategory.MAKEUP,
                SkuBeautyMode.FeatureType.HAIR_DYE),
        HIGHLIGHT(R.string.beautifier_face_highlight, "highlight", "HIGHLIGHT", TabCategory.MAKEUP,
                SkuBeautyMode.FeatureType.FACE_CONTOUR_PATTERN),
        CONTOUR(R.string.beautifier_face_contour, "contour", "CONTOUR", TabCategory.MAKEUP,
                SkuBeautyMode.FeatureType.FACE_CONTOUR_PATTERN),
        SKINCARE(R.string.beautifier_skincare, "skincare", "SKINCARE", TabCategory.SKINCARE,
                SkuBeautyMode.FeatureType.SKIN_CARE),
        RETOUCH(R.string.bottomToolBarTab_RETOUCH, "retouch", "RETOUCH", TabCategory.RETOUCH,
                SkuBeautyMode.FeatureType.UNDEFINED),
        ALL(R.string.beautifier_all, "all", "ALL", TabCategory.ALL, SkuBeautyMode.FeatureType.UNDEFINED),
        TOOL(R.string.beautifier_all, "tool", "TOOL", TabCategory.TOOL, SkuBeautyMode.FeatureType.TOOL),
        NFT(R.string.bottomToolBarTab_NFT, "nft", "NFT", TabCategory.NFT, SkuBeautyMode.FeatureType.UNDEFINED),
        NONE(0, "", "", TabCategory.MAKEUP, SkuBeautyMode.FeatureType.UNDEFINED);

        /**
         * Fallback used by fromBeautyMode for unmapped modes.
         */
        public static final LiveCategory DEFAULT = LiveCategory.LOOKS;
        private final int textId;
        private final String eventName;
        private final String enumName;
        private final TabCategory tabCategory;
        private final SkuBeautyMode.FeatureType featureType;

        LiveCategory(int textId, String eventName, String enumName, TabCategory tabCategory,
                SkuBeautyMode.FeatureType featureType) {
            this.textId = textId;
            this.eventName = eventName;
            this.enumName = enumName;
            this.tabCategory = tabCategory;
            this.featureType = featureType;
        }

        /**
         * Parsed as (intent present and shop flag set) or always-enabled option or mode !=
         * HAIR_DYE. Only HAIR_DYE can therefore be dropped, and only when neither flag holds.
         */
        public static boolean shouldKeepBeautyMode(BeautyMode mode, Intent intent) {
            return intent != null && intent.getBooleanExtra("ShopCameraMode", false) || ConsultationModeUnit.isPeltaRelAlwaysEnabled()
                    || mode != BeautyMode.HAIR_DYE;
        }

        /**
         * NFT intents are checked first. HAIR is returned for a hair-category intent, or for
         * HAIR_DYE when isPeltaRelIntent holds or a meeting is running. Anything else maps through
         * fromSubType, where a dropped HAIR_DYE becomes UNDEFINED and so resolves to LOOKS.
         */
        public static LiveCategory fromIntent(BeautyMode mode, Intent intent, String subType) {
            if (CameraCtrl.isNftIntent(intent)) {
                return NFT;
            }
            if (!CameraCtrl.isHairCategoryIntent(intent)
                    && (!CameraCtrl.isPeltaRelIntent(intent) && !VideoConsultationUtility.isInMeeting() || mode != BeautyMode.HAIR_DYE)) {
                return fromSubType(!shouldKeepBeautyMode(mode, intent) ? BeautyMode.UNDEFINED : mode, subType);
            }
            return HAIR;
        }

        /**
         * The subtype matters only for eyelashes in consultation mode and for face contour, where
         * anything but HIGHLIGHT maps to CONTOUR. Retouch modes map to RETOUCH and unlisted modes
         * map to DEFAULT.
         */
        public static LiveCategory fromBeautyMode(BeautyMode mode, ItemSubType type) {
            switch (mode) {
                case EYE_LINES:
                    return EYE_LINER;
                case EYE_LASHES:
                    if (!QuickLaunchPreferenceHelper.ConsultationPrefs.isConsultationMode()) {
                        return EYELASHES;
                    }
                    switch (type) {
                        case EYELASHES:
                            return EYELASHES;
                        case MASCARA:
                            return MASCARA;
                        default:
                            return EYELASHES;
                    }
                case EYE_SHADOW:
                    return EYE_SHADOW;
                case EYE_BROW:
                    return EYE_BROW;
                case EYE_CONTACT:
                    return EYE_CONTACT;
                case BLUSH:
                    return BLUSH;
                case LIP_STICK:
                case LIP_ART:
                    return LIP_COLOR;
                case SKIN_TONER:
                    return FOUNDATION;
                case HAIR_DYE:
                    return HAIR_COLOR;
                case FACE_CONTOUR:
                    switch (type) {
                        case HIGHLIGHT:
                            return HIGHLIGHT;
                        case CONTOUR:
                            return CONTOUR;
                        default:
                            return CONTOUR;
                    }
                case COLOR_EFFECT:
                    return EFFECTS;
                case FACE_RESHAPE:
                case SKIN_SMOOTHER:
                case EYE_SIZE:
                    return RETOUCH;
                default:
                    return DEFAULT;
            }
        }

        /**
         * An empty subtype becomes ItemSubType.NONE; otherwise the subtype is looked up by name
         * within the mode.
         */
        public static LiveCategory fromSubType(BeautyMode mode, String subType) {
            ItemSubType type = ItemSubType.NONE;
            return fromBeautyMode(mode, !TextUtils.isEmpty(subType) ? ItemSubType.fromName(mode, subType) : type);
        }

        /**
         * Checks the multicolor hair string first, then the retouch deep-link types, then feature
         * types in declaration order. Shared feature types therefore resolve to the earlier
         * constant: EYE_LASH gives EYELASHES rather than MASCARA, FACE_CONTOUR_PATTERN gives
         * HIGHLIGHT and HAIR_DYE gives HAIR. Unknown strings give NONE.
         */
        public static LiveCategory fromEffectType(@NonNull String effectType) {
            if ("hair_dye_multicolor".equals(effectType)) {
                return HAIR;
            }
            for (BeautyMode mode : RetouchHelper.getRetouchModeList()) {
                if (mode.getDeepLinkType().equals(effectType)) {
                    return RETOUCH;
                }
            }
            for (LiveCategory category : values()) {
                if (category.getFeatureType().toString().equals(effectType)) {
                    return category;
                }
            }
            return NONE;
        }

        public SkuBeautyMode.FeatureType getFeatureType() {
            return featureType;
        }

        public TabCategory getTabCategory() {
            return tabCategory;
        }

        public int getTextId() {
            return textId;
        }

        /**
         * Returns the display name rather than name(); for HAIR this is HAIR_COLOR.
         */
        @Override
        public String toString() {
            return enumName;
        }
    }

    /**
     * Tab identifiers, each with the event name that fromEventName matches against the intent's
     * category extra, and a label resource.
     */
    public enum TabCategory {
        EFFECTS("effects", R.string.bottomToolBarTab_EFFECTS),
        HAIR("hair", R.string.bottomToolBarTab_HAIR),
        FAVORITE_LOOKS("my_favorite", 0),
        LOOKS("looks", R.string.bottomToolBarTab_LOOKS),
        MAKEUP("makeup", R.string.bottomToolBarTab_MAKEUP),
        RETOUCH("retouch", R.string.bottomToolBarTab_RETOUCH),
        SKINCARE("skincare", R.string.beautifier_skincare),
        PREMIUM("premium", 0),
        ALL("all", R.string.beautifier_all),
        TOOL("tool", 0),
        NFT("nft", R.string.bottomToolBarTab_NFT),
        NONE("", 0);

        private final String eventName;
        private final int textId;

        TabCategory(String eventName, int textId) {
            this.eventName = eventName;
            this.textId = textId;
        }

        /**
         * Exact, case-sensitive match; unknown or missing names give NONE.
         */
        public static TabCategory fromEventName(@NonNull String eventName) {
            for (TabCategory category : values()) {
                if (category.getEventName().equals(eventName)) {
                    return category;
                }
            }
            return NONE;
        }

        public final String getEventName() {
            return eventName;
        }

        public final int getTextId() {
            return textId;
        }
    }
}
