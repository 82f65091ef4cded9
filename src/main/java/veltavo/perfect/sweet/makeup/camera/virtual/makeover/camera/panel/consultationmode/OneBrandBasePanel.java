/*
 * Hosts one consultation-mode makeup panel: it inflates a shared layout, builds a SkuUnit2, fills
 * a tag list from the cached TaggingRequest response and applies live makeup filters through
 * LiveSettings. Set-up runs through initPanel: initMainMenu, then initMenuRecycler (which builds
 * the tag adapter), then initSkuUnit, whose Single applies a matching deep-link bundle on a
 * background scheduler before loading the unit, then createSingle and resolveCompletable. Many
 * public methods are one-line chains ending in a fixed default (null, false, true or an empty
 * Completable), so a subclass overrides any one link to change the result. skuUnit, tagNames,
 * taggingAdapter and deepLinkPending are written during set-up and read later by tag clicks,
 * flings and position changes. Filters are built off the main thread by loadFilterAsync, and
 * applyCallback then updates the camera state.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import app.beauty.settings.BeautyEffectBuilder;
import app.beauty.settings.LiveBaseFragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import app.beauty2.ItemTagRegistry;
import app.colorlist.ColorItemAdapter;
import app.colorlist.SelectableAdapter;
import app.content.AccessibilityUtils;
import app.editflow.ScrollHelper;
import app.editflow.Session;
import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import app.network.request.TaggingRequest;
import app.response.SkuListResponse;
import app.share.CameraEventListener;
import app.share.SliderListener;
import executor.AppSchedulers;
import app.util.CollectionUtils;
import app.util.HangupListeners;
import app.util.ResourceUtils;
import app.util.StringUtils2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.FlingGestureListener;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.BaseCameraPanel;
import ycl.daltarex.clflurry.CLFlurryAgentHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKApplyBaseEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKTryoutEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.MakeupSetting;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.SkuTemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

import rx.CompletableObservers;
import rx.SingleObservers;

public abstract class OneBrandBasePanel extends LiveBaseFragment implements SkuUnit2.PositionListener {
    /**
     * Default for absent keys when applyDeepLinkSettings reads the deep-link bundle.
     */
    private static final String INVALID_STRING_VALUE = "";

    /**
     * Replaced by a new unit each time initSkuUnit runs; most methods below dereference it without
     * a null check, so they need set-up to have run.
     */
    public SkuUnit2 skuUnit;
    public View rootView;
    public RecyclerView mainMenuRecycler;
    public View taggingPanelContainer;
    public RecyclerView taggingRecycler;
    public TaggingAdapter taggingAdapter;
    /**
     * Left as it was unless initTaggingPanel finds tag groups for the mode; getDalveTroIndex looks
     * the unit's id up in this list.
     */
    public List<String> tagNames;
    public ItemTagRegistry tagRegistry;
    /**
     * Set true by initSkuUnit when it schedules deep-link settings; initPanel passes it to
     * resolveCompletable as the def flag.
     */
    public boolean deepLinkPending;

    /**
     * onPanelReady logs a tryout event asynchronously; onPageView goes through execute to
     * logEvent, which is empty here, so a subclass overrides logEvent to send its page view.
     */
    public class PanelReadyListener extends SkuPanel.SkuPanelListener {

        @Override
        public void onPanelReady() {
            OneBrandBasePanel.triggerTryoutLog(OneBrandBasePanel.this);
        }

        // The panels' listeners send their feature page view under these names.
        @Override
        public void onPageView() {
            execute();
        }

        public void execute() {
            logEvent();
        }

        public void logEvent() {
        }
    }



    /**
     * Runs on each tag click: it selects the clicked row, then looks up a tag group by the mode's
     * feature type, the row title and the sub type.
     */
    public final SelectableAdapter.ClickPredicate tagClickPredicate = new SelectableAdapter.ClickPredicate() {
        @Override
        public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
            taggingAdapter.setSelectedPosition(holder.getAdapterPosition());
            String tagName = taggingAdapter.getSelectedItem().getTitle();
            final SkuListResponse.TagGroup tagGroup = TaggingRequest.findTagGroup(getBeautyMode().getFeatureType().toString(), tagName, getItemSubType());
            // A matching group makes the unit filter by that group's name and drops the current
            // SKU; a title with no matching group clears the unit's last selection instead.
            if (tagGroup != null) {
                skuUnit.setDalveTroName(tagGroup.getTagGroup());
                skuUnit.setSkuInfo(SkuManager2.noSkuInfo);

            } else {
                skuUnit.clearLastSelection();
            }

            // Waits for the SKU panel's scheduler only to log completion; returning true lets the
            // adapter accept the click.
            skuUnit.getSkuPanel().getPanelScheduler()
                    .subscribe(CompletableObservers.forAction(this::onInitComplete));

            return true;
        }

        private void onInitComplete() throws Exception {
            Log.debug("OneBrandBasePanel", "initUI complete");
        }
    };

    /**
     * Completes loadFilterAsync; the mode is checked again because it can be deactivated (for
     * example by resetEffects) while the filter is still being built off the main thread.
     */
    public final FutureCallback<CLMakeupLiveFilter> applyCallback = new DefaultFutureCallback<CLMakeupLiveFilter>() {
        @Override
        public void onSuccess(CLMakeupLiveFilter result) {
            if (LiveSettings.getInstance().isModeActive(getBeautyMode())) {
                updateCameraState(true);
                getDefaultSkuState().refresh();
            } else {
                Log.warnThrowable("OneBrandBasePanel", "applyFutureCallback", new IllegalArgumentException("CLMakeupLiveFilter is disabled!"));
                updateCameraState(false);
            }
        }
    };

    /**
     * Copies deep-link extras into LiveSettings for one mode; createDeepLinkCompletable runs it on
     * a background scheduler. The two template names come from SkuType, SkuItemGuid and
     * SkuSubitemGuid; the name from toTemplateName goes to the secondary colour and the one from
     * toSubTemplateName to the primary colour.
     */
    public static void applyDeepLinkSettings(Bundle bundle, BeautyMode beautyMode) {
        String skuType = bundle.getString("SkuType", INVALID_STRING_VALUE);
        String skuGuid = bundle.getString("SkuGuid", INVALID_STRING_VALUE);
        String skuItemGuid = bundle.getString("SkuItemGuid", INVALID_STRING_VALUE);
        String skuSubItemGuid = bundle.getString("SkuSubitemGuid", INVALID_STRING_VALUE);
        String secondaryColor = SkuTemplateUtils.toTemplateName(skuType, skuItemGuid, skuSubItemGuid);
        String primaryColor = SkuTemplateUtils.toSubTemplateName(skuType, skuItemGuid, skuSubItemGuid);
        // Stored whatever the other keys hold; if this leaves a non-null default SKU, later
        // initSkuUnit calls for the same mode skip the deep link, because they require
        // getDefaultSku to be null.
        BeautyEffectBuilder.putDefaultSku(beautyMode,
                SkuUnit2.findSkuMetadata(skuGuid));
        List<String> guids = bundle.getStringArrayList("DalveTroGuids");
        String focusDalveTroId = bundle.getString("focusDalveTroGuid", INVALID_STRING_VALUE);

        if (!TextUtils.isEmpty(secondaryColor)) {
            LiveSettings.getInstance().putSecondaryColor(beautyMode, secondaryColor);
        }

        if (!TextUtils.isEmpty(primaryColor)) {
            LiveSettings.getInstance().putPrimaryColor(beautyMode, primaryColor);
        }

        // focusDalveTroGuid takes precedence. Without it, the first entry of DalveTroGuids is used.
        if (!TextUtils.isEmpty(focusDalveTroId)) {
            LiveSettings.getInstance().putTertiaryColor(beautyMode, focusDalveTroId);
        } else if (!CollectionUtils.isEmpty(guids)) {
            LiveSettings.getInstance().putTertiaryColor(beautyMode, guids.get(0));
        }

        // The mode is activated when any one of the six values is present. For example, a bundle
        // with only DalveTroGuids ["a", "b"] sets tertiary colour "a" and activates the mode.
        if (!TextUtils.isEmpty(skuItemGuid) || !TextUtils.isEmpty(skuSubItemGuid)
                || !TextUtils.isEmpty(secondaryColor) || !TextUtils.isEmpty(primaryColor)
                || !TextUtils.isEmpty(focusDalveTroId) || !CollectionUtils.isEmpty(guids)) {
            LiveSettings.getInstance().activateMode(beautyMode);
        }
    }

    /**
     * After a pick, the product info is refreshed first, then the createCompletable chain runs
     * with def always true; the dialog session closes whether the chain completes, fails or is
     * disposed, and errors go to logInitError.
     */
    private void onSkuSelected(SkuUnit2 unit, SkuInfo skuInfo, boolean def) {
        updateSkuInfo(unit.getCurrentPalette());

        final Session session = getDialogController();
        addDisposable(
                createCompletable(true)
                    .doFinally(session::close)
                    .subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, OneBrandBasePanel::logInitError));
    }

    /**
     * Runs on CLFlurryAgentHelper.logConsumer through logTryoutAsync; the event is filled from
     * getLookSettings and sent before it is returned.
     */
    private YMKTryoutEvent createTryoutEvent() throws Exception {
        final YMKTryoutEvent event = new YMKTryoutEvent(getBeautyMode().getEventFeature(), getTryoutPage());
        YMKApplyBaseEvent.applySingleItem(getBeautyMode().getEventFeature(), getLookSettings(), event);
        event.submit().send();
        return event;
    }

    // The panels name the base's hooks differently; each overrides one name of a chain below.
    public io.reactivex.Completable createCompletable(boolean def) { return refreshIfReady(def); }
    public io.reactivex.Completable refreshIfReady(boolean def) { return loadData(def); }
    public io.reactivex.Completable loadData(boolean def) { return loadSelection(def); }
    public io.reactivex.Completable loadSelection(boolean def) { return loadPalettes(def); }
    /**
     * With no link overridden, the selection chain completes at once and does nothing.
     */
    public io.reactivex.Completable loadPalettes(boolean def) { return io.reactivex.Completable.complete(); }

    /**
     * Eye lash panels report their sub type's deep link type, so such a subclass must return a
     * non-null getItemSubType; other modes use the mode's own type. updateCameraState checks this
     * value against the brand's supported list.
     */
    @Override
    public String getDeepLinkType2() {
        if (getBeautyMode() == BeautyMode.EYE_LASHES) {
            return getItemSubType().getDeepLinkType();
        }

        return getBeautyMode().getDeepLinkType();
    }

    @Override
    public String getPageName() {
        return null;
    }

    
    public boolean isCloseable() {
        return true;
    }

    /**
     * Changes no visibility: while the activity is alive it only orders talkback traversal, each
     * call asking that the first view be visited before the view with the given id. This gives top
     * bar, preview text, brand watermark, product info, and separately main menu, category
     * container, media buttons, mode container.
     */
    public static void hideConsultationViews(Activity activity) {
        if (HangupListeners.activityAlive(activity).isAlive()) {
            View consultationPanel = activity.findViewById(R.id.cameraTopBarContainer);
            View brandContainer = activity.findViewById(R.id.brand_watermark_container);
            View previewText = activity.findViewById(R.id.consultation_mode_preview_text);
            View mainMenu = activity.findViewById(R.id.live_makeup_main_menu);
            View categoryContainer = activity.findViewById(R.id.liveCameraCategoryContainer);
            View snapmojiButton = activity.findViewById(R.id.cameraMediaButtonContainer);

            // set the talkback traversal order of the camera views
            AccessibilityUtils.setTraversalBefore(consultationPanel, R.id.consultation_mode_preview_text);
            AccessibilityUtils.setTraversalBefore(previewText, R.id.brand_watermark_container);
            AccessibilityUtils.setTraversalBefore(brandContainer, R.id.product_item_info);
            AccessibilityUtils.setTraversalBefore(mainMenu, R.id.liveCameraCategoryContainer);
            AccessibilityUtils.setTraversalBefore(categoryContainer, R.id.cameraMediaButtonContainer);
            AccessibilityUtils.setTraversalBefore(snapmojiButton, R.id.cameraModeContainer);
        }
    }

    /**
     * Same traversal order as hideConsultationViews for the top three views, but the brand
     * watermark leads to skuSeriesGridView instead of the product info.
     */
    public static void hideConsultationViewsLite(Activity activity) {
        if (HangupListeners.activityAlive(activity).isAlive()) {
            View consultationPanel = activity.findViewById(R.id.cameraTopBarContainer);
            View brandContainer = activity.findViewById(R.id.brand_watermark_container);
            View previewText = activity.findViewById(R.id.consultation_mode_preview_text);

            AccessibilityUtils.setTraversalBefore(consultationPanel, R.id.consultation_mode_preview_text);
            AccessibilityUtils.setTraversalBefore(previewText, R.id.brand_watermark_container);
            AccessibilityUtils.setTraversalBefore(brandContainer, R.id.skuSeriesGridView);
        }
    }

    @Override
    public View getContentView() {
        // updateCameraState reads this view's visibility to tell the camera whether the panel is
        // on screen.
        return findView(R.id.container_for_transition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findView and every set-up step read rootView, so none of them may run before this.
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        rootView = inflater.inflate(R.layout.panel_live_cam_base_onebrand, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The hook runs before initPanel, so a subclass can prepare fields that set-up reads, such
        // as the tag registry.
        onPanelCreated();
        initPanel();
    }

    /** Runs once the fragment's views exist, before the panel is first set up. */
    public void onPanelCreated() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the default SKU state refresh itself whenever the fragment returns to the
        // foreground.
        getDefaultSkuState().onResume();
    }

    
    /**
     * Repeats the whole set-up each time the panel is shown.
     */
    public void onPanelShown() {
        initPanel();
    }

    /**
     * Must run after initMenuRecycler, because restoreTagSelection and getDalveTroIndex read
     * tagNames and taggingAdapter. The deep-link bundle comes from the hosting activity's intent
     * extras.
     */
    public final io.reactivex.Single<Boolean> initSkuUnit() {
        skuUnit = createSkuUnitBuilder().build();
        Bundle deepLinkBundle = Objects.requireNonNull(getActivity()).getIntent().getExtras();
        BeautyMode deepLinkMode = BeautyMode.UNDEFINED;
        if (deepLinkBundle != null) {
            deepLinkMode = BeautyMode.valueOfDeepLinkType(deepLinkBundle.getString("SkuType"));
        }

        io.reactivex.Completable deepLinkCompletable = io.reactivex.Completable.complete();
        // Deep-link settings apply only when the bundle's SkuType maps to this panel's own mode
        // and no default SKU is recorded for it yet.
        if (deepLinkBundle != null && deepLinkMode == getBeautyMode() && BeautyEffectBuilder.getDefaultSku(getBeautyMode()) == null) {
            deepLinkPending = true;
            deepLinkCompletable = createDeepLinkCompletable(deepLinkBundle, deepLinkMode);
        }

        findView(R.id.onebrand_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pending selection is cancelled before the subclass's back handling, which is
                // empty by default.
                skuUnit.cancelSelection();
                onBackClicked();
            }
        });

        // Needs the unit built above, since it may set the unit's DalveTro name.
        restoreTagSelection();
        // The arguments, including the MakeupSetting taken from LiveSettings, are evaluated here
        // as the chain is built; andThen only delays subscribing to the load until the deep-link
        // work completes. A successful load refreshes the product info.
        return deepLinkCompletable.andThen(skuUnit.loadWithSetting(MakeupSetting.fromLiveCamera(LiveSettings.getInstance(), getBeautyMode(), getItemSubType(), panelButtons.isActive() && panelButtons.isEnabledForCall())).doOnSuccess(this::onDalveTroLoaded));
    }

    /**
     * Face contour panels also request HIGHLIGHT_CONTOUR items; with no sub type no item sub type
     * is set; without a brand id the builder is put in built-in mode.
     */
    public SkuUnit2.Builder createSkuUnitBuilder() {
        final SkuUnit2.Builder builder =
                new SkuUnit2.Builder(this, tagRegistry)
                    .setOnSkuSelectedListener((unit, skuInfo, def) -> onSkuSelected(unit, skuInfo, def))
                    .withDefaults();

        if (getItemSubType() != null) {
            if (getBeautyMode() == BeautyMode.FACE_CONTOUR){
                builder.setItemSubTypes(getItemSubType(), ItemSubType.HIGHLIGHT_CONTOUR);
            } else {
                builder.setItemSubTypes(getItemSubType());
            }
        }

        if (isBuiltinMode()) {
            builder.setBuiltinMode();
        }

        return builder;
    }

    /**
     * Reapplies the tag group saved in the registry for this mode and sub type (NONE when the
     * panel has none). Does nothing without a registry or a saved name.
     */
    public final void restoreTagSelection() {
        if (tagRegistry == null) {
            return;
        }
        ItemSubType subType = ItemSubType.NONE;

        if (getItemSubType() != null) {
            subType = getItemSubType();
        }

        String tagName = tagRegistry.getTagGroup(getBeautyMode(), subType);
        if (StringUtils2.isEmpty(tagName)) {
            return;
        }

        // When the hook reports a pending DalveTro, every saved tag in the registry is cleared
        // rather than only this mode's entry.
        if (isDalveTroPending(subType, tagName)) {
            tagRegistry.clearAll();
        } else {
            skuUnit.setDalveTroName(tagName);
            if (taggingAdapter != null) {
                taggingAdapter.setSelectedPosition(getDalveTroIndex());
            }
        }
    }

    /**
     * Hook; the base always answers false, so restoreTagSelection keeps the saved tag.
     */
    public boolean isDalveTroPending(ItemSubType subType, String tagName) {
        return false;
    }

    /**
     * Item animations are turned off for the tag list. The adapter is only built when the cached
     * response has a SKU type for this feature with tag groups.
     */
    public void initTaggingPanel() {
        taggingPanelContainer = findView(R.id.taggingPanelContainer);
        taggingRecycler = findView(R.id.taggingPanelRecyclerView);
        taggingRecycler.setItemAnimator(null);
        SkuListResponse.SkuTypeInfo skuTypeInfo = findSkuTypeInfo(getBeautyMode().getFeatureType().toString());
        if (skuTypeInfo != null) {
            tagNames = getTagNames(skuTypeInfo.getSkuType());
            taggingAdapter = new TaggingAdapter(Objects.requireNonNull((Activity) getActivity()), tagNames);
            taggingAdapter.setClickActionForAll(tagClickPredicate);
            taggingRecycler.setAdapter(taggingAdapter);
            // On the first set-up skuUnit is still null, so getDalveTroIndex gives 0; on later
            // runs it reads the unit built by the previous set-up.
            taggingAdapter.setSelectedPosition(getDalveTroIndex());
        }

    }

    /**
     * A null adapter disables fling navigation and the pattern part of refreshSelections.
     */
    @Nullable
    public abstract OneBrandPatternAdapter getPatternAdapter();

    /**
     * The colour list chain ends in null; getSelectedIndex, computeSkuIndex and refreshSelections
     * treat null as having no colour list.
     */
    public ColorItemAdapter<?, ?, ?> getColorAdapter() { return getPaletteAdapter(); }
    public ColorItemAdapter<?, ?, ?> getPaletteAdapter() { return getAdapter(); }
    public ColorItemAdapter<?, ?, ?> getAdapter() { return null; }
    public ColorItemAdapter<?, ?, ?> createPaletteAdapter() { return createAdapter(); }
    public ColorItemAdapter<?, ?, ?> createAdapter() { return null; }

    public ColorItemAdapter<?, ?, ?> getSecondaryColorAdapter() { return null; }

    /**
     * This chain ends in null too, which makes hasSubMenu false unless a subclass supplies a list.
     */
    public RecyclerView getTagRecycler() { return getSubMenuRecycler(); }
    public RecyclerView getSubMenuRecycler() { return getSubMenuRecyclerView(); }
    public RecyclerView getSubMenuRecyclerView() { return getPatternRecyclerView(); }
    public RecyclerView getPatternRecyclerView() { return null; }
    public boolean hasSubMenu() { return getTagRecycler() != null; }
    /**
     * This chain ends in true, so isReadyToApply and canApplyEffect are true unless a link is
     * overridden.
     */
    public boolean isApplyEnabled() { return hasValidSelection(); }
    public boolean canApplyEffect() { return isApplyEnabled(); }
    public boolean hasValidSelection() { return hasValidSelection2(); }
    public boolean hasValidSelection2() { return isPaletteSelected(); }
    public boolean isPaletteSelected() { return hasSelectedPalette(); }
    protected boolean hasSelectedPalette() { return isPaletteEnabled(); }
    public boolean isPaletteEnabled() { return true; }

    /**
     * This chain ends in false, so initMainMenu hides live_brand unless a link is overridden.
     */
    public boolean hasLiveBrandView() { return isBrandEnabled(); }
    public boolean isBrandEnabled() { return supportsPattern(); }
    public boolean supportsPattern() { return isDalveTroSupported(); }
    public boolean isDalveTroSupported() { return isFeatureEnabled(); }
    public boolean isFeatureEnabled() { return false; }

    /**
     * In option W mode the pattern button icon and the main menu background are swapped. The
     * slider is then given the panel margin.
     */
    public void initMainMenu() {
        if (!hasLiveBrandView()) {
            setViewsVisibility(View.GONE, R.id.live_brand);
        }

        if (ConsultationModeUnit.isOptionW()) {
            final View pattern = findView(R.id.liveCamShowPatternButton);
            if (pattern instanceof ImageView) {
                ((ImageView)pattern).setImageResource(R.drawable.btn_show_pattern);
            }
            final View mainMenu = findView(R.id.live_makeup_main_menu);
            if (mainMenu != null) {
                mainMenu.setBackgroundResource(R.color.accessibility_panel_background);
            }
        }

        updateSliderValue();
    }

    /**
     * The order matters here. initMenuRecycler fills tagNames and taggingAdapter through
     * initTaggingPanel, and restoreTagSelection and getDalveTroIndex in initSkuUnit read them. Both
     * onActivityCreated and onPanelShown call this, so it can run more than once, and each run
     * builds a new SkuUnit2.
     */
    public final void initPanel() {
        initMainMenu();
        initMenuRecycler();

        if (getBeautyMode() == BeautyMode.SKIN_TONER && ConsultationModeUnit.isShadeFinderMode()) {
            // the shade finder flow needs no extra handling here
        }

        // The activity's session stays open until the whole set-up chain below finishes.
        final Session session = ((BaseFragmentActivity)Objects.requireNonNull(getActivity())).getSession();
        // Chain order: load the unit, pass its result through createSingle (which by default only
        // re-emits it), then continueAfterLoad, which ignores that result and uses
        // deepLinkPending; doFinally closes the session on success, error or dispose.
        addDisposable(
                initSkuUnit()
                    .flatMap(this::createSingle)
                    .flatMapCompletable(this::continueAfterLoad)
                    .doFinally(session::close)
                    .subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, OneBrandBasePanel::logInitError)
        );
    }

    /**
     * The boolean from the load is not used; only the unit's current palette is read.
     */
    private void onDalveTroLoaded(Boolean applied) throws Exception {
        updateSkuInfo(skuUnit.getCurrentPalette());
    }

    public io.reactivex.Single<Boolean> createSingle(boolean def) {
        return io.reactivex.Single.just(def);
    }

    private io.reactivex.CompletableSource continueAfterLoad(Boolean applied) throws Exception {
        return resolveCompletable(deepLinkPending);
    }

    /**
     * Runs the selection chain only when the unit has a pending DalveTro and is not built-in. It
     * clears the unit's pending flag first, then runs the same createCompletable chain as a SKU
     * pick, with def taken from deepLinkPending.
     */
    public io.reactivex.Completable resolveCompletable(boolean def) {
        if (!skuUnit.hasPendingDalveTro() || skuUnit.isBuiltin()) {
            return io.reactivex.Completable.complete();
        } else {
            skuUnit.clearPending();
            return createCompletable(def);
        }
    }

    /**
     * Shared error sink for initPanel and onSkuSelected; it only logs, so a failed chain leaves
     * the panel as far as it got.
     */
    public static void logInitError(Throwable error) throws Exception {
        Log.errorThrowable("OneBrandBasePanel", "initValue()", error);
    }

    /**
     * The look settings chain ends in null; createTryoutEvent passes the result to
     * applySingleItem.
     */
    public MakeupLookSettings.BaseSetting getLookSettings() { return getDataEditor(); }
    public MakeupLookSettings.BaseSetting getDataEditor() { return getEditSetting(); }
    public MakeupLookSettings.BaseSetting getEditSetting() { return getDefaultSetting(); }
    public MakeupLookSettings.BaseSetting getDefaultSetting() { return null; }

    /**
     * The result is cast to whatever type the caller expects, so a wrong id and type pairing fails
     * with ClassCastException at the call site. Returns null for ids not in rootView.
     */
    public final <V extends View> V findView(@IdRes int viewId) {
        return rootView.findViewById(viewId);
    }

    /**
     * Overrides must call this. It deactivates the mode and reloads effects before emptying the
     * unit's palette and pattern and resetting its selection, then tells the camera it is ready
     * and clears the camera state.
     */
    @CallSuper
    public void onCleanup() {
        resetEffects();
        startEffectLoading();
        layoutWatcher.clearTexts();

        skuUnit.setPaletteItem(SkuUnit2.PaletteItem.EMPTY);
        skuUnit.setPatternItem(SkuUnit2.PatternItem.EMPTY);
        skuUnit.resetSelection();
        if (cameraCtrl instanceof CameraEventListener) {
            ((CameraEventListener)cameraCtrl).onReady();
        }
        updateCameraState(false);
    }

    /**
     * Builds and sends the event on the log consumer scheduler, so the caller's thread does not
     * wait.
     */
    public final void logTryoutAsync() {
        io.reactivex.Single.fromCallable(this::createTryoutEvent)
                .subscribeOn(CLFlurryAgentHelper.logConsumer)
                .subscribe(SingleObservers.empty());
    }

    public static void triggerTryoutLog(OneBrandBasePanel panel) {
        panel.logTryoutAsync();
    }

    /**
     * cameraCtrl is used as a SliderListener; it receives 80dp when a consultation brand id is
     * stored and 95dp otherwise.
     */
    public void updateSliderValue() {
        SliderListener sliderListener = cameraCtrl;
        if (sliderListener != null) {
            sliderListener.onValueChanged(getPanelMargin());
        }
    }

    /**
     * Ids missing from the layout are skipped.
     */
    public final void setViewsVisibility(int visibility, @IdRes @NonNull int... ids) {
        for (int id : ids) {
            View view = findView(id);
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * The layout watcher gets the current selection id, the palette label, whether a DalveTro is
     * set and whether the SKU has a thumbnail, then redraws.
     */
    public void updateSkuInfo(@NonNull SkuUnit2.PaletteItem item) {
        final SkuInfo skuInfo = item.getSkuInfo();

        layoutWatcher.loadProduct(skuUnit.getCurrentSelection().getId(), item.getLabel(),
                skuUnit.getDalveTro() != null, skuInfo.hasThumbnail(), NetworkTaskHelper.getInstance(), null);
        layoutWatcher.refresh();
    }

    /** Without a consultation brand (the default brand has no id) the unit lists the built-in palettes. */
    public boolean isBuiltinMode() {
        return TextUtils.isEmpty(ConsultationModeUnit.getCurrentBrandSetting().brandId);
    }

    /** The main menu row takes touches only while the SKU bar is open (position 0 = collapsed). */
    public void applyEnabledState(boolean enabled) {
        // Disabled rows are drawn at half opacity; nothing happens before initMenuRecycler sets
        // the field or when the layout lacks that list.
        if (mainMenuRecycler != null) {
            mainMenuRecycler.setEnabled(enabled);
            mainMenuRecycler.setAlpha(enabled ? 1f : 0.5f);
        }
    }

    @Override
    public void onPageHidden() {
        // The fragment's own page-hidden handling runs before the panel disables its menu.
        super.onPageHidden();
        onPanelHidden();
    }

    /** The panel's page was hidden: the live brand views go. */
    public void onPanelHidden() {
        onPanelDeactivated();
    }

    /** The panel stops taking input (hidden or another tab chosen). */
    public void onPanelDeactivated() {
        applyEnabledState(false);
    }

    /** Opens the activity's editing session (closed by the caller when its work is done). */
    public Session openSession() {
        return ((BaseFragmentActivity) requireActivity()).getSession();
    }

    /** In a video consultation only the advisor picks SKUs: the other side's unit is locked. */
    public boolean isSkuLocked() {
        return panelButtons.isLocked();
    }

    /** The live colours of the panel's mode become the palette's. */
    public void applyPaletteColors(List<YMKPrimitiveData.ColorData> colors) {
        // A copy of the list is stored, so later changes to the caller's list do not reach the
        // effect state.
        LiveSettings.getInstance().getEffectState().put(getBeautyMode(), new ArrayList<>(colors));
    }

    public boolean isReadyToApply() {
        return canApplyEffect();
    }

    /**
     * Passed to the camera as the preview offset in updateCameraState.
     */
    public float getPreviewOffset() {
        return 0.F;
    }

    /**
     * Does nothing when the current brand has no item guids. Otherwise the first flag is true only
     * when a filter is applied and the brand supports this deep link type, and the last flag
     * reports whether the content view is visible.
     */
    public void updateCameraState(boolean filterApplied) {
        if (CollectionUtils.isEmpty(ConsultationModeUnit.getCurrentBrandSetting().getAllItemGuids())) {
            return;
        }

        if (cameraCtrl instanceof CameraEventListener) {
            ((CameraEventListener)cameraCtrl).onZoomChanged(filterApplied && ConsultationModeUnit.isBrandInSupportedList(getDeepLinkType2()), getPreviewOffset(),
                    getContentView() != null && getContentView().getVisibility() == View.VISIBLE);
        }
    }

    /**
     * Called from loadFilterAsync's worker; the chain ends in null, so with no override
     * applyCallback receives a null filter.
     */
    @WorkerThread
    public CLMakeupLiveFilter createFilter() { return applyLiveFilter(); }
    public CLMakeupLiveFilter applyLiveFilter() { return createLiveFilter(); }
    public CLMakeupLiveFilter createLiveFilter() { return applyMakeupFilter(); }
    public CLMakeupLiveFilter applyMakeupFilter() { return buildLiveFilter(); }
    public CLMakeupLiveFilter buildLiveFilter() { return null; }

    public final void applyFilterAsync() {
        // The callback may run on whichever thread completes the future, not necessarily the main
        // thread.
        FutureCallbacks.addCallback(loadFilterAsync(), applyCallback, CallingThread.ANY);
    }

    public void onBackClicked() {}

    public final void resetEffects() {
        // A filter still being built when this runs reaches applyCallback's disabled branch.
        LiveSettings.getInstance().deactivateMode(getBeautyMode());
    }

    public ListenableFuture<CLMakeupLiveFilter> loadFilterAsync() {
        // The task is queued with AsyncTask.execute, which uses AsyncTask's default serial
        // executor, so it waits behind other AsyncTask work; the returned future completes when
        // createFilter returns or throws.
        final ListenableFutureTask<CLMakeupLiveFilter> filterFuture = ListenableFutureTask.create(new Callable<CLMakeupLiveFilter>() {
            @Override
            public CLMakeupLiveFilter call() throws Exception {
                return createFilter();
            }
        });
        AsyncTask.execute(filterFuture);
        return filterFuture;
    }

    /**
     * Only left and right flings move the pattern, and only when there are at least two patterns
     * and no live makeup processing is in progress.
     */
    @Override
    public void onFlingDirection(FlingGestureListener.Direction direction) {
        if (!isFlingEnabled()) {
            return;
        }

        if (direction != FlingGestureListener.Direction.LEFT && direction != FlingGestureListener.Direction.RIGHT) {
            return;
        }

        final OneBrandPatternAdapter adapter = getPatternAdapter();
        if (adapter == null || adapter.getItemCount() <= 1) {
            return;
        }

        if (LiveMakeupCtrl.isProcessing()) {
            return;
        }

        // getSelectedPositions must not be empty here, since computeWrappedIndex takes its max and
        // min.
        int lastIndex = computeWrappedIndex(direction, adapter.getItemCount(), adapter.getSelectedPositions());

        selectPatternAt(lastIndex);
        // The hint shows the new position counted from 1.
        final String label = String.format(Globals.getAppContext().getString(R.string.camera_live_preview_hint_pattern), (lastIndex + 1));
        cameraCtrl.showMessage(label);
    }

    public boolean isFlingEnabled() {
        return true;
    }

    public void selectPatternAt(int index) { onPatternSelected(index); }
    public void onPatternSelected(int index) { onPatternClicked(index); }
    public void onPatternClicked(int index) { onItemChanged(index); }
    public void onItemChanged(int index) { }

    @Override
    public void onPositionChanged(SkuUnit2 unit, int position) {
        // Position 0 shows the tag list and hides the menu container; any other position does the
        // reverse and refreshes the product info from the current palette.
        findView(R.id.liveCamMenuContainer).setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        taggingRecycler.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        taggingPanelContainer.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        applyEnabledState(position != 0);
        if (position == 0) {
            layoutWatcher.showItemInfo();
        } else {
            updateSkuInfo(skuUnit.getCurrentPalette());
        }
    }

    /**
     * maxIndex is the item count. A left fling steps forward from the highest selected position;
     * any other direction steps back from the lowest, unless the selection spans more than one
     * gap, when it also starts from the highest. An empty collection makes Collections.max throw
     * NoSuchElementException.
     */
    public static int computeWrappedIndex(FlingGestureListener.Direction direction, int maxIndex, Collection<Integer> positions) {
        int max = Collections.max(positions);
        int min = Collections.min(positions);

        if(max - min > 1 || direction == FlingGestureListener.Direction.LEFT) {
            min = max;
        }

        min += (direction != FlingGestureListener.Direction.LEFT) ? -1 : 1;

        // wrap around at both ends
        int lastIndex = min;
        // Example with 5 items: {4} flung left gives 5, which wraps to 0; {0} flung right gives
        // -1, which wraps to 4; {1, 2} flung right starts from 1 and gives 0; {1, 3} flung right
        // starts from 3 and gives 2.
        if (lastIndex < 0) {
            lastIndex = maxIndex - 1;
        } else if (lastIndex >= maxIndex) {
            lastIndex = 0;
        }
        return lastIndex;
    }

    /**
     * Null by default, meaning the panel has no item sub type.
     */
    public ItemSubType getItemSubType() {
        return null;
    }

    /**
     * The product label is added first, and only when tag groups exist, so every group title sits
     * one position after its group index. For example, groups A and B give [product, A, B].
     */
    public List<String> getTagNames(String type) {
        List<String> tagNames = new ArrayList<>();
        List<SkuListResponse.TagGroup> tagGroupsForType = TaggingRequest.getTagGroups(type, getItemSubType());

        if (!CollectionUtils.isEmpty(tagGroupsForType)) {
            tagNames.add(ResourceUtils.getString(R.string.product));
        }

        for (SkuListResponse.TagGroup group : tagGroupsForType) {
            tagNames.add(group.getTagGroup());
        }
        return tagNames;
    }

    public float getPanelMargin() {
        // The two dimensions depend on whether a consultation brand id is stored in preferences.
        return QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() ? ResourceUtils.getDimension(R.dimen.t80dp) : ResourceUtils.getDimension(R.dimen.t95dp);
    }

    /**
     * Returns the first cached SKU type whose name equals type and that has tag groups. Returns
     * null when there is no cached response, no SKU types or no match; type must be non-null.
     */
    public static SkuListResponse.SkuTypeInfo findSkuTypeInfo(String type) {
        SkuListResponse response = TaggingRequest.INSTANCE.getCachedResponse();
        if (response == null || response.getResult().getSkuTypes().isEmpty()) {
            return null;
        }

        for (SkuListResponse.SkuTypeInfo info : response.getResult().getSkuTypes()) {
            if (type.equals(info.getSkuType()) && !CollectionUtils.isEmpty(info.getTagGroups())) {
                return info;
            }
        }

        return null;
    }

    /** The palette (main menu) list of the panel layouts, as CameraPatternPalettePanel. */
    public RecyclerView getPaletteRecyclerView() {
        return rootView.findViewById(R.id.livePanelMainMenuRecyclerView);
    }

    public RecyclerView getRecyclerView() {
        return getPaletteRecyclerView();
    }

    public final void initMenuRecycler() {
        // Looks up the same list as getPaletteRecyclerView. initTaggingPanel must run afterwards
        // because initSkuUnit reads what it fills.
        RecyclerView recyclerView = rootView.findViewById(R.id.livePanelMainMenuRecyclerView);
        mainMenuRecycler = recyclerView;
        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
        }
        initTaggingPanel();
    }

    public final ListenableFuture<ApplyEffectCtrl.EffectFeature> startEffectLoading() {
        // The panel label is cleared before the camera reloads the mode's effects with no extra
        // argument.
        panelButtons.setLabel("");
        return BaseCameraPanel.loadEffects(cameraCtrl, getBeautyMode(), null);
    }

    public int computeSkuIndex() {
        return getSelectedIndex();
    }

    /** The colour list position of the current palette (what computeSkuIndex reports). */
    public int getSelectedIndex() {
        if (getColorAdapter() == null) {
            return -1;
        }

        // When a DalveTro is set and the palette sits at position 0 or is missing (-1) in a list
        // of more than one item, 1 is reported instead. For example, a palette missing from a
        // 4-item list gives 1 rather than -1.
        if (skuUnit.getDalveTro() != null && getColorAdapter().getItemPosition(skuUnit.getCurrentPalette()) <= 0
                && getColorAdapter().getItemCount() > 1) {
            return 1;
        }

        return getColorAdapter().getItemPosition(skuUnit.getCurrentPalette());
    }

    /**
     * A pattern position is reported only while the colour list has a selection. If a pattern
     * adapter exists, getColorAdapter must be non-null here.
     */
    public int computePatternIndex() {
        if (getPatternAdapter() == null) {
            return -1;
        }

        if (getColorAdapter().getFirstSelectedPosition() != -1) {
            return getPatternAdapter().getItemPosition(skuUnit.getCurrentPattern());
        }

        return -1;
    }

    /**
     * Returns 0, the first tag row, when there is no unit or the unit's id is not in tagNames. For
     * example, with [product, A, B], id "B" gives 2 and "C" gives 0. tagNames must be set once a
     * unit exists.
     */
    public final int getDalveTroIndex() {
        if (skuUnit == null) {
            return 0;
        }
        int index =  tagNames.indexOf(skuUnit.getDalveTroId());
        if (index <= -1) {
            return 0;
        }

        return index;
    }

    public boolean hasValidColorSelection() {
        // True only when a colour list exists and its first selected position is valid in it.
        return getColorAdapter() != null && getColorAdapter().isValidPosition(getColorAdapter().getFirstSelectedPosition());
    }

    /**
     * Only takes effect for units built afterwards, since createSkuUnitBuilder and
     * restoreTagSelection read the registry during initSkuUnit.
     */
    public void setTagRegistry(ItemTagRegistry tagRegistry) {
        this.tagRegistry = tagRegistry;
    }

    public void applySkuMetadata(SkuMetadata data) {
        // Needs a unit, so it must follow initSkuUnit.
        skuUnit.setSkuMetadata(data);
    }

    public RecyclerView getMainMenuRecycler() {
        return mainMenuRecycler;
    }

    public final void refreshSelections() {
        final ColorItemAdapter<?, ?, ?> adapter = getColorAdapter();
        if (adapter == null) {
            return;
        }
        // The colour selection is set before the pattern index is computed, because
        // computePatternIndex reads the colour list's first selected position.
        final int index = computeSkuIndex();
        if (index > -1) {
            adapter.setSelectedPosition(index);
        }
        else {
            adapter.clearSelection();
        }
        ScrollHelper.postScrollIntoViewDefault(getMainMenuRecycler(), index);

        // update pattern
        final OneBrandPatternAdapter patternAdapter = getPatternAdapter();
        if (patternAdapter == null) {
            return;
        }

        final int patternIndex = computePatternIndex();
        if (patternIndex > -1) {
            patternAdapter.setSelectedPosition(patternIndex);
        } else {
            patternAdapter.clearSelection();
        }

        // The pattern index is scrolled in the list given by the getTagRecycler chain, which is
        // null unless a subclass supplies one.
        ScrollHelper.postScrollIntoViewDefault(getTagRecycler(), patternIndex);
    }

    public YMKTryoutEvent.Page getTryoutPage() {
        // Pages other than the live camera override this for their tryout events.
        return YMKTryoutEvent.Page.LIVE_CAM;
    }

    public static io.reactivex.Completable createDeepLinkCompletable(Bundle data, BeautyMode beautyMode) {
        // The settings are written on the background scheduler and completion is delivered on the
        // main thread, so the SKU unit load chained after it by andThen is subscribed on the main
        // thread.
        return io.reactivex.Completable.fromRunnable(() -> applyDeepLinkSettings(data, beautyMode)).subscribeOn(AppSchedulers.BACKGROUND).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }
}
