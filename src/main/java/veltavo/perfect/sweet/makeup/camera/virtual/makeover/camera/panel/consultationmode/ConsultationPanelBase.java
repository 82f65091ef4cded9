/*
 * Abstract base for the consultation-mode live-camera makeup panels, built as a fragment over the
 * shared panel_live_cam_base layout. After the activity is created it runs the onPanelCreated hook
 * and then initPanel. initPanel builds a SkuUnit2, applies any deep-link SKU extras for this
 * beauty mode on the database scheduler, loads the template and then runs the load task, closing
 * the session when that work ends. An effect is applied by building a CLMakeupLiveFilter on a
 * background future and handing it to filterCallback on the main thread. Many hooks are chains of
 * same-typed methods ending in a null, false or empty default, so a subclass may override any one
 * link of a chain.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import app.beauty.settings.BeautyEffectBuilder;
import app.beauty.settings.LiveBaseFragment;
import app.colorlist.ColorItemAdapter;
import app.content.AccessibilityUtils;
import app.editflow.ScrollHelper;
import app.editflow.Session;
import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import app.ids.YmkDatabase;
import app.share.CameraEventListener;
import app.util.CollectionUtils;
import app.util.HangupListeners;
import app.util.ResourceUtils;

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
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.FlingGestureListener;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.MakeupCamBaseCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.BaseCameraPanel;
import ycl.daltarex.clflurry.CLFlurryAgentHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKApplyBaseEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKTryoutEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.MakeupSetting;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.SkuTemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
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
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

import java.util.Objects;
import java.util.concurrent.Callable;

import rx.CompletableObservers;
import rx.SingleObservers;

public abstract class ConsultationPanelBase extends LiveBaseFragment implements SkuUnit2.PositionListener {

    /**
     * Built in initSkuUnit, so it is null until initPanel has run; resetPanel, applySkuInfo and
     * the back button dereference it.
     */
    public SkuUnit2 skuUnit;
    /**
     * Set in onCreateView; findView and initMainMenu read it, so they work only after the view is
     * inflated.
     */
    public View rootView;
    /**
     * Filled by initMainMenu from livePanelMainMenuRecyclerView; setBottomMenuVisible tolerates it
     * being null.
     */
    public RecyclerView mainMenuRecyclerView;
    /**
     * Delivered on the main thread by applyFilterAsync. It checks whether LiveSettings still has
     * this panel's mode active, not the filter it receives, so a null filter from the default
     * createLiveFilter chain still counts as applied. If the mode is active it turns the filter
     * state on and calls the default SKU state's onApply, which in ConsultationItemListener logs a
     * tryout. Otherwise it logs a warning and turns the filter state off.
     */
    public final FutureCallback<CLMakeupLiveFilter> filterCallback = new DefaultFutureCallback<CLMakeupLiveFilter>() {
        @Override
        public void onSuccess(CLMakeupLiveFilter filter) {
            if (LiveSettings.getInstance().isModeActive(ConsultationPanelBase.this.getBeautyMode())) {
                ConsultationPanelBase.this.updateFilterState(true);
                ConsultationPanelBase.this.getDefaultSkuState().onApply();
            } else {
                Log.warnThrowable("MultiBrandBasePanel", "applyFutureCallback", new IllegalArgumentException("CLMakeupLiveFilter is disabled!"));
                ConsultationPanelBase.this.updateFilterState(false);
            }

        }
    };

    /**
     * Each of the four extras defaults to "", so a missing key reads as empty. The default SKU is
     * always stored, looked up from SkuGuid. The secondary colour comes from the template name and
     * the primary colour from the sub-template name, and each is written only when non-empty. Only
     * SkuItemGuid, SkuSubitemGuid and the two derived names decide activation; a bundle whose item
     * and sub-item guids are empty and whose two derived names are empty stores a default SKU but
     * leaves the mode inactive.
     */
    public static void applyBundleSkuSettings(Bundle bundle, BeautyMode beautyMode) {
        String skuType = bundle.getString("SkuType", "");
        String categoryGuid = bundle.getString("SkuGuid", "");
        String colorCategoryGuid = bundle.getString("SkuItemGuid", "");
        String selectedColorGuid = bundle.getString("SkuSubitemGuid", "");
        String productGuid = SkuTemplateUtils.toTemplateName(skuType, colorCategoryGuid, selectedColorGuid);
        String colorCategoryName = SkuTemplateUtils.toSubTemplateName(skuType, colorCategoryGuid, selectedColorGuid);
        BeautyEffectBuilder.putDefaultSku(beautyMode, SkuUnit2.findSkuMetadata(categoryGuid));
        if (!TextUtils.isEmpty(productGuid)) {
            LiveSettings.getInstance().putSecondaryColor(beautyMode, productGuid);
        }

        if (!TextUtils.isEmpty(colorCategoryName)) {
            LiveSettings.getInstance().putPrimaryColor(beautyMode, colorCategoryName);
        }

        boolean collectionHasData = !TextUtils.isEmpty(colorCategoryGuid) || !TextUtils.isEmpty(selectedColorGuid) || !TextUtils.isEmpty(productGuid) || !TextUtils.isEmpty(colorCategoryName);
        if (collectionHasData) {
            LiveSettings.getInstance().activateMode(beautyMode);
        }

    }
    /**
     * SkuUnit2 calls this when a SKU is picked (it is registered in createSkuBuilder). It shows
     * the current palette's product, then runs the createLoadTask chain. doFinally closes the
     * dialog session whether the load completes or fails.
     */
    private void handleSkuChange(SkuUnit2 unit, SkuInfo info, boolean reset) {
        this.applySkuInfo(unit.getCurrentPalette());
        Session session = this.getDialogController();
        this.createLoadTask().doFinally(session::close).subscribe(CompletableObservers.empty());
    }
    /**
     * Runs on the Flurry scheduler through launchTryout, because submit().logSync() sends the
     * event synchronously. The event is filled from getLookSettings, whose default chain returns
     * null.
     */
    private YMKTryoutEvent buildTryoutEvent() throws Exception {
        YMKTryoutEvent event = new YMKTryoutEvent(this.getBeautyMode().getEventFeature(), this.getTryoutPage());
        YMKApplyBaseEvent.applySingleItem(this.getBeautyMode().getEventFeature(), this.getLookSettings(), event);
        event.submit().logSync();
        return event;
    }

    /**
     * Static helper a panel can call from warnAccessibilityOrder. It runs only while the activity
     * is alive. It chains the accessibility reading order: top bar, then the preview text, then
     * the brand watermark, then the SKU vendor menu.
     */
    public static void applyConsultationLayout(Activity activity) {
        if (HangupListeners.activityAlive(activity).isAlive()) {
            View topBar = activity.findViewById(R.id.cameraTopBarContainer);
            View watermark = activity.findViewById(R.id.brand_watermark_container);
            View watermarkText = activity.findViewById(R.id.consultation_mode_preview_text);
            AccessibilityUtils.setTraversalBefore(topBar, R.id.consultation_mode_preview_text);
            AccessibilityUtils.setTraversalBefore(watermarkText, R.id.brand_watermark_container);
            AccessibilityUtils.setTraversalBefore(watermark, R.id.skuVendorMenu);
        }
    }

    /**
     * Nothing runs until the Completable is subscribed. The settings are written on the database
     * query scheduler and completion is observed on the main thread.
     */
    public static Completable createBundleTask(Bundle bundle, BeautyMode beautyMode) {
        return Completable.fromAction(() -> {
            applyBundleSkuSettings(bundle, beautyMode);
        }).subscribeOn(YmkDatabase.queryScheduler).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The order matters: the mode is deactivated in LiveSettings before the effect is re-applied
     * with no configuration. Palette and pattern are cleared before the camera is told it is ready
     * and the filter state is switched off. Overrides must call super.
     */
    @CallSuper
    public void resetPanel() {
        this.deactivateCurrentMode();
        this.prepareLiveFilter();
        this.skuUnit.setSelectedPalette(SkuUnit2.PaletteItem.NONE);
        this.skuUnit.setSelectedPattern(SkuUnit2.PatternItem.NONE);
        this.layoutWatcher.hideItemInfo();
        if (this.cameraCtrl instanceof CameraEventListener) {
            ((CameraEventListener)this.cameraCtrl).onReady();
        }

        this.updateFilterState(false);
        this.warnAccessibilityOrder(this.getActivity());
    }

    public final void launchTryout() {
        Single.fromCallable(this::buildTryoutEvent)
                .subscribeOn(CLFlurryAgentHelper.SCHEDULER)
                .subscribe(SingleObservers.empty());
    }

    /**
     * Pushes the default bottom margin to the camera controller; does nothing while there is no
     * controller.
     */
    public void updateSliderValue() {
        if (this.cameraCtrl != null) {
            this.cameraCtrl.onValueChanged(this.getBottomMargin());
        }
    }

    /**
     * Ids that are not found in the root view are skipped.
     */
    public final void setChildrenVisibility(int visibility, @IdRes @NonNull int... childIdArray) {
        for (int childId : childIdArray) {
            View child = this.findView(childId);
            if (child != null) {
                child.setVisibility(visibility);
            }
        }
    }

    /**
     * Shows the default product for the sku unit's DalveTro guid and the palette's SKU item guid,
     * then hides the text info.
     */
    public void applySkuInfo(@NonNull SkuUnit2.PaletteItem item) {
        this.layoutWatcher.loadProductDefault(this.skuUnit.getDalveTro().getGuid(), item.getSkuItemGuid());
        this.layoutWatcher.hideTextInfo();
    }

    /**
     * Acts only when the current brand setting has brand-wall guids and the controller is a
     * CameraEventListener. The zoom flag is true only if useFilter is true and the brand of this
     * panel's deep-link type is supported. For example, updateFilterState(true) with an
     * unsupported type still passes false. The bottom offset and whether the content view is
     * visible are passed along with the flag.
     */
    public void updateFilterState(boolean useFilter) {
        if (!CollectionUtils.isEmpty(ConsultationModeUnit.getCurrentBrandSetting().brandWallGuids)) {
            if (this.cameraCtrl instanceof CameraEventListener) {
                ((CameraEventListener)this.cameraCtrl).onZoomChanged(useFilter && ConsultationModeUnit.isBrandInSupportedList(this.getDeepLinkType2()), this.getBottomOffset(), this.getContentView() != null && this.getContentView().getVisibility() == View.VISIBLE);
            }
        }
    }

    /**
     * AsyncTask.execute(Runnable) uses AsyncTask's default serial executor, so filter builds run
     * one at a time in submission order. The returned task completes with createLiveFilter's
     * result or its exception.
     */
    public ListenableFuture<CLMakeupLiveFilter> createFilterFuture() {
        ListenableFutureTask<CLMakeupLiveFilter> task = ListenableFutureTask.create(new Callable<CLMakeupLiveFilter>() {
            @Override
            public CLMakeupLiveFilter call() throws Exception {
                return ConsultationPanelBase.this.createLiveFilter();
            }
        });
        AsyncTask.execute(task);
        return task;
    }

    @Override
    public void onFlingDirection(FlingGestureListener.Direction direction) {
        if (this.isInteractive()) {
            MultiBrandPatternAdapter adapter = this.getPatternAdapter();
            if (adapter != null && adapter.getItemCount() > 1) {
                if (!LiveMakeupCtrl.isBusy()) {
                    int nextIndex = OneBrandBasePanel.computeWrappedIndex(direction, adapter.getItemCount(), adapter.getSelectedPositions());
                    this.onItemSelected(nextIndex);
                    String message = String.format(Globals.getInstance().getString(R.string.camera_live_preview_hint_pattern), nextIndex + 1);
                    this.cameraCtrl.showMessage(message);
                }
            }
        }
    }

    /** Shows or hides the panel's main menu row (hidden keeps its space). */
    public void setBottomMenuVisible(boolean visible) {
        if (this.mainMenuRecyclerView != null) {
            this.mainMenuRecyclerView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** Puts the selected palette and pattern on the preview. */
    public void refreshPanel() {
        applyCurrentEffect();
    }

    /** Shows or hides the panel's content (hidden keeps its space). */
    public void setPanelVisible(boolean visible) {
        View content = getContentView();
        if (content != null) {
            content.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** Shows the chosen palette's product under the panel. */
    public void updateSelectedSku(@NonNull SkuUnit2.PaletteItem item) {
        applySkuInfo(item);
    }

    /**
     * Default gate for fling handling; always true here.
     */
    public boolean isInteractive() {
        return true;
    }

    /**
     * Clears the panel button label and asks BaseCameraPanel to apply this mode's effect with a
     * null effect argument; resetPanel calls it right after deactivating the mode.
     */
    public final ListenableFuture<ApplyEffectCtrl.EffectFeature> prepareLiveFilter() {
        this.panelButtons.setLabel("");
        return BaseCameraPanel.applyEffectAsync(this.cameraCtrl, this.getBeautyMode(), null);
    }

    /**
     * -1 when there is no palette adapter; otherwise the adapter's position for the unit's current
     * palette.
     */
    public int getSelectedIndex() {
        return this.getAdapter() == null ? -1 : this.getAdapter().getItemPosition(this.skuUnit.getCurrentPalette());
    }

    /**
     * Gives -1 unless a pattern adapter exists and the palette adapter has a selection, so with no
     * palette selected restoreSelection clears the pattern selection. This reads getAdapter()
     * without a null check, so a panel with a pattern adapter needs a palette adapter too.
     */
    public int getPatternSelectedIndex() {
        return this.getPatternAdapter() != null && this.getAdapter().getFirstSelectedPosition() != -1 ? this.getPatternAdapter().getItemPosition(this.skuUnit.getCurrentPattern()) : -1;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        this.warnAccessibilityOrder(this.getActivity());
        this.onPanelCreated();
        this.initPanel();
    }

    /** Runs once the fragment's views exist, before the panel is first set up. */
    public void onPanelCreated() {
        onViewCreated();
    }

    /** The panel's views exist (the grid panels bind theirs here). */
    public void onViewCreated() {
    }

    @Override
    public void onPageHidden() {
        super.onPageHidden();
        onPanelClosed();
    }

    /** The panel's page was hidden (closed). */
    public void onPanelClosed() {
    }

    @Override
    public boolean canShowLivePanel() {
        return canShowPanel();
    }

    /** Whether the live panel may show; the grid panels also need a selected pattern. */
    public boolean canShowPanel() {
        return super.canShowLivePanel();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.getDefaultSkuState().onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.getDefaultSkuState().onResume();
    }

    @Override
    public void onPositionChanged(SkuUnit2 unit, int height) {
        this.findView(R.id.liveCamMenuContainer).setVisibility(height == 0 ? View.INVISIBLE : View.VISIBLE);
        this.setBottomMenuVisible(height != 0);
        MakeupCamBaseCtrl baseCtrl = this.cameraCtrl;
        if (baseCtrl != null && baseCtrl instanceof CameraCtrl) {
            CameraCtrl ctrl = (CameraCtrl) baseCtrl;
            if (height == 0) {
                float offset = unit.getSkuPanel().getPanelTop() - ctrl.getPreviewTop();
                ctrl.onValueChanged((int) (unit.getSkuPanel().getPanelBottom() - offset));
            } else {
                ctrl.onValueChanged(this.getBottomMargin());
            }
        }
    }

    // Selects and scrolls to the current palette and pattern, or clears the selection.
    public void restoreSelection() {
        if (this.getAdapter() == null) {
            return;
        }
        int selectedIndex = this.getSelectedIndex();
        if (selectedIndex > -1) {
            this.getAdapter().setSelectedPosition(selectedIndex);
        } else {
            this.getAdapter().clearSelection();
        }
        ScrollHelper.scrollToCenterItem(this.getMainMenuRecyclerView(), selectedIndex);
        // Panels without a pattern list, such as the mascara panel, stop here after restoring the
        // palette selection.
        if (this.getPatternAdapter() == null) {
            return;
        }
        int patternIndex = this.getPatternSelectedIndex();
        if (patternIndex > -1) {
            this.getPatternAdapter().setSelectedPosition(patternIndex);
        } else {
            this.getPatternAdapter().clearSelection();
        }
        ScrollHelper.scrollToCenterItem(this.getPatternRecyclerView(), patternIndex);
    }

    // The panels name the base's hooks differently; each overrides one name of a chain below.
    public ColorItemAdapter<?, ?, ?> createAdapter() { return createPaletteAdapter(); }
    public ColorItemAdapter<?, ?, ?> createPaletteAdapter() { return null; }

    public void onItemSelected(int index) { onPatternSelected(index); }
    public void onPatternSelected(int index) { onSubItemSelected(index); }
    public void onSubItemSelected(int index) { }

    /**
     * Head of the load chain used by handleSkuChange and getLoadCompletable; by default it
     * completes at once.
     */
    public Completable createLoadTask() { return createLoadCompletable(); }
    public Completable createLoadCompletable() { return createPaletteLoader(); }
    public Completable createPaletteLoader() { return createPaletteLoadObservable(); }
    public Completable createPaletteLoadObservable() { return createApplyObservable(); }
    public Completable createApplyObservable() { return loadEyebrowData(); }
    public Completable loadEyebrowData() { return Completable.complete(); }

    /**
     * The default only logs an error; it runs on activity creation and in resetPanel. Panels
     * override it, for example by calling applyConsultationLayout.
     */
    public void warnAccessibilityOrder(Activity activity) {
        Log.error("MultiBrandBasePanel", "Please override this function or accessibility reading order will be wrong!");
    }

    /**
     * filterCallback is posted to the main thread once the future completes.
     */
    public final void applyFilterAsync() {
        FutureCallbacks.addCallbackOn(this.createFilterFuture(), this.filterCallback, CallingThread.MAIN);
    }

    /** The panels' name for applyFilterAsync (the selection's effect onto the preview). */
    public final void applyCurrentEffect() {
        applyFilterAsync();
    }
    /**
     * Runs on the AsyncTask thread started by createFilterFuture; the chain's default result is
     * null.
     */
    @WorkerThread
    public CLMakeupLiveFilter createLiveFilter() { return createFilter(); }
    public CLMakeupLiveFilter createFilter() { return applyLiveEffect(); }
    public CLMakeupLiveFilter applyLiveEffect() { return applyEyebrowFilter(); }
    public CLMakeupLiveFilter applyEyebrowFilter() { return buildLiveFilter(); }
    public CLMakeupLiveFilter buildLiveFilter() { return applyBlushFilter(); }
    public CLMakeupLiveFilter applyBlushFilter() { return null; }
    /**
     * Hook run by the back button after the SKU state has been reset.
     */
    public void onBackClicked() {
    }

    public final void deactivateCurrentMode() {
        LiveSettings.getInstance().deactivateMode(this.getBeautyMode());
    }

    /**
     * Generic so that callers get the view type they assign to without a cast; it returns null
     * when the id is absent and needs rootView to be set.
     */
    public final <V extends View> V findView(@IdRes int id) {
        return this.rootView.findViewById(id);
    }

    /**
     * Read by buildTryoutEvent; the default chain ends in null.
     */
    public MakeupLookSettings.BaseSetting getLookSettings() { return getDataEditCenter(); }
    public MakeupLookSettings.BaseSetting getDataEditCenter() { return getDefaultSetting(); }
    public MakeupLookSettings.BaseSetting getDefaultSetting() { return getSettings(); }
    public MakeupLookSettings.BaseSetting getSettings() { return getDataEditor(); }
    public MakeupLookSettings.BaseSetting getDataEditor() { return null; }

    /**
     * getDeepLinkType2 dereferences this for EYE_LASHES, so eyelash panels must return a non-null
     * subtype. createSkuBuilder also passes it to the builder when it is non-null.
     */
    public ItemSubType getItemSubType() {
        return null;
    }

    /**
     * Uses R.dimen.t80dp when a consultation brand id is stored, otherwise R.dimen.t95dp.
     */
    public float getBottomMargin() {
        return ResourceUtils.getDimen(QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() ? R.dimen.t80dp : R.dimen.t95dp);
    }

    /**
     * Passed to onZoomChanged by updateFilterState; 0 by default.
     */
    public float getBottomOffset() {
        return 0.0F;
    }

    /**
     * Default chain ends in null; the selection helpers treat a null adapter as having no
     * selection.
     */
    public ColorItemAdapter<?, ?, ?> getAdapter() { return getPaletteAdapter(); }
    public ColorItemAdapter<?, ?, ?> getPaletteAdapter() { return getColorAdapter(); }
    public ColorItemAdapter<?, ?, ?> getColorAdapter() { return null; }

    public RecyclerView getMainMenuRecyclerView() {
        return this.mainMenuRecyclerView;
    }

    @Override
    public String getDeepLinkType2() {
        return this.getBeautyMode() == BeautyMode.EYE_LASHES ? this.getItemSubType().getDeepLinkType() : this.getBeautyMode().getDeepLinkType();
    }

    /**
     * Null means the panel has no pattern list; fling handling and restoreSelection then skip
     * pattern work.
     */
    @Nullable
    public abstract MultiBrandPatternAdapter getPatternAdapter();

    /** The palette (main menu) list of the panel layouts, as CameraPatternPalettePanel. */
    public RecyclerView getPaletteRecyclerView() {
        return (RecyclerView) this.findView(R.id.livePanelMainMenuRecyclerView);
    }

    /**
     * Used by the mascara panel to find its palette list.
     */
    public RecyclerView getRecyclerView() {
        return getPaletteRecyclerView();
    }

    /** The pattern (sub menu) list of the panel layouts; panels with another list override it. */
    public RecyclerView getPatternRecyclerView() {
        return getSubMenuRecycler();
    }

    /**
     * Looks up livePanelSubMenuRecyclerView in the inflated layout.
     */
    public RecyclerView getSubMenuRecycler() {
        return (RecyclerView) this.findView(R.id.livePanelSubMenuRecyclerView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.panel_live_cam_base, container, false);
        return this.rootView;
    }

    /**
     * Page used for tryout events; the live camera by default.
     */
    public YMKTryoutEvent.Page getTryoutPage() {
        return YMKTryoutEvent.Page.LIVE_CAM;
    }

    /**
     * The default chain ends in false, so setupConsultationUi hides live_brand unless a link is
     * overridden.
     */
    public boolean isBrandEnabled() { return isEffectSelected(); }
    public boolean isEffectSelected() { return isValidSelection(); }
    public boolean isValidSelection() { return isPaletteOnly(); }
    public boolean isPaletteOnly() { return hasUnselectedItem(); }
    public boolean hasUnselectedItem() { return false; }

    
    /**
     * Default: back is always allowed.
     */
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public String getPageName() {
        return null;
    }

    /**
     * Runs from onActivityCreated and again from onRefresh. Each run rebuilds the SKU unit,
     * replacing skuUnit, and re-installs the back button listener. The template load is followed
     * by the load task. The session is closed on completion or error, errors go to logInitError,
     * and the subscription is kept for disposal.
     */
    public final void initPanel() {
        this.setupConsultationUi();
        this.initMainMenu();
        FragmentActivity activity = this.getActivity();
        Objects.requireNonNull(activity);
        Session session = ((BaseFragmentActivity)activity).getSession();
        this.addDisposable(this.initSkuUnit().flatMapCompletable(this::loadSkuSource).doFinally(session::close).subscribe(Functions.EMPTY_ACTION, ConsultationPanelBase::logInitError));
    }

    public void setupConsultationUi() {
        // Option W switches the pattern button image and the main menu background; the slider is
        // updated in every case.
        if (!this.isBrandEnabled()) {
            this.setChildrenVisibility(View.GONE, R.id.live_brand);
        }

        if (ConsultationModeUnit.isOptionW()) {
            View pattern = this.findView(R.id.liveCamShowPatternButton);
            if (pattern instanceof ImageView) {
                ((ImageView)pattern).setImageResource(R.drawable.btn_show_pattern);
            }

            View mainMenu = this.findView(R.id.live_makeup_main_menu);
            if (mainMenu != null) {
                mainMenu.setBackgroundResource(R.color.accessibility_panel_background);
            }
        }

        this.updateSliderValue();
    }

    /**
     * Caches the palette list from the inflated root; the layout must be inflated first.
     */
    public final void initMainMenu() {
        this.mainMenuRecyclerView = (RecyclerView)this.rootView.findViewById(R.id.livePanelMainMenuRecyclerView);
    }

    
    /**
     * Re-runs the whole initPanel sequence.
     */
    public void onRefresh() {
        this.initPanel();
    }

    /**
     * False without an adapter; otherwise true when the adapter judges its first selected position
     * valid.
     */
    public boolean hasValidSelection() {
        return this.getAdapter() != null && this.getAdapter().isValidPosition(this.getAdapter().getFirstSelectedPosition());
    }

    /** Whether the live filter may take this panel's effect now: an item is selected. */
    public boolean canApplyEffect() {
        return hasValidSelection();
    }

    /**
     * The default is the same check as canApplyEffect.
     */
    public boolean isReadyToApply() {
        return canApplyEffect();
    }

    /**
     * Routes each SKU selection to handleSkuChange. Face contour also gets HIGHLIGHT_CONTOUR as a
     * second subtype; any other non-null subtype is passed on its own. Live mode is set when the
     * fragment has live enabled.
     */
    public SkuUnit2.Builder createSkuBuilder() {
        SkuUnit2.Builder builder = (new SkuUnit2.Builder(this)).setOnSkuSelected(this::handleSkuChange);
        if (this.getItemSubType() != null) {
            if (this.getBeautyMode() == BeautyMode.FACE_CONTOUR) {
                builder.setSubType(this.getItemSubType(), ItemSubType.HIGHLIGHT_CONTOUR);
            } else {
                builder.setSubType(this.getItemSubType());
            }
        }

        if (this.isLiveEnabled()) {
            builder.setLiveMode();
        }

        return builder;
    }

    @Override
    public View getContentView() {
        View sku = this.findView(R.id.skuVendorMenu);
        return sku != null && sku.isShown() ? this.rootView : this.findView(R.id.container_for_transition);
    }

    /**
     * Runs after the template loads, so the product shown matches the restored palette.
     */
    private void onSkuLoaded(Boolean aBoolean) throws Exception {
        this.applySkuInfo(this.skuUnit.getCurrentPalette());
    }

    /**
     * If the SKU unit is not ready, loading is skipped and the chain completes at once.
     */
    public final Completable getLoadCompletable() {
        return !this.skuUnit.isReady() ? Completable.complete() : this.createLoadTask();
    }

    /**
     * Reads SkuType from the launch intent's extras. The deep-link settings are applied only when
     * that type maps to this panel's mode and no default SKU is stored yet for the mode. Once a
     * default SKU is registered, later calls skip the bundle task. A missing bundle leaves the
     * type UNDEFINED.
     */
    public final Single<Boolean> initSkuUnit() {
        this.skuUnit = this.createSkuBuilder().build();
        Activity activity = this.getActivity();
        Objects.requireNonNull(activity);
        Bundle bundle = activity.getIntent().getExtras();
        BeautyMode skuType = BeautyMode.UNDEFINED;
        if (bundle != null) {
            skuType = BeautyMode.valueOfDeepLinkType(bundle.getString("SkuType"));
        }
        Completable bundleTask = Completable.complete();
        if (bundle != null && skuType == this.getBeautyMode() && BeautyEffectBuilder.getDefaultSku(this.getBeautyMode()) == null) {
            bundleTask = createBundleTask(bundle, skuType);
        }

        this.findView(R.id.onebrand_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SKU state is reset before the subclass hook runs.
                ConsultationPanelBase.this.skuUnit.resetSkuState();
                ConsultationPanelBase.this.onBackClicked();
            }
        });
        // The template load waits for the bundle task. The MakeupSetting argument is also
        // read from LiveSettings only after the bundle task completes.
        return bundleTask.andThen(Single.defer(() -> this.skuUnit.loadTemplate(MakeupSetting.fromLiveCamera(LiveSettings.getInstance(), this.getBeautyMode(), this.getItemSubType(), this.panelButtons.isButtonVisible() && this.panelButtons.isEnabledForCall())).doOnSuccess(this::onSkuLoaded)));
    }

    /**
     * The loaded flag is ignored; only the unit's readiness decides what getLoadCompletable
     * returns.
     */
    private CompletableSource loadSkuSource(Boolean valueOfAwait) throws Exception {
        return this.getLoadCompletable();
    }

    /**
     * Error sink for the initPanel subscription.
     */
    public static void logInitError(Throwable throwable) throws Exception {
        Log.errorThrowable("MultiBrandBasePanel", "initValue()", throwable);
    }

    /**
     * Static bridge used by ConsultationItemListener.onApply.
     */
    public static void triggerTryout(ConsultationPanelBase panel) {
        panel.launchTryout();
    }

    //-----------------Log Event--------------------------
    public class ConsultationItemListener extends SkuPanel.SimpleCallback {
        // The panels' listeners send their feature page view under these names.
        public void sendPageView() {
            sendPageViewEvent();
        }

        public void sendPageViewEvent() {
            onEyebrowsTriggered();
        }

        public void onEyebrowsTriggered() {
            logBlushFeature();
        }

        public void logBlushFeature() {
            onFeatureOpened();
        }

        public void onFeatureOpened() {
        }

        @Override
        public void onPageView() {
            sendPageView();
        }

        @Override
        public void onPause() {
            // When this listener is the default SKU state, pausing the fragment clears the unit's
            // selection.
            ConsultationPanelBase.this.skuUnit.resetSelection();
        }

        @Override
        public void onApply() {
            // filterCallback calls this after an effect applies while the mode is active, so each
            // successful apply logs a tryout.
            ConsultationPanelBase.triggerTryout(ConsultationPanelBase.this);
        }
    }
}
