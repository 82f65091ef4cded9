/*
 * Drives the live-camera lip panel, which switches between lipstick colours (one colour, two
 * colours and ombre tabs) and lip art, and keeps a tab row, a palette list, a pattern list, an
 * intensity seek bar and a colour picker in step with the camera effect. Database reads run on
 * YmkDatabase.queryScheduler and their results come back on the main thread. Effects are built in
 * applyCurrentEffect on the apply-effect executor, and its callback refreshes the picker and panel
 * on the main thread. Atomic flags keep each loader to one run at a time, and colorUpdating marks
 * the seek bar busy while an apply is in flight. onActivityCreated must create the seek bar before
 * the colour picker, because the picker binds to it.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;

import app.beauty.settings.BeautyEffectBuilder;
import app.beauty.settings.LiveBaseFragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.FlingGestureListener;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCameraHost;
import ycl.daltarex.clflurry.CLFlurryAgentHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.EventHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.PostfixKey;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.SubscriptionPanelEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMK1To1TryoutEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKApplyBaseEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKTryoutEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelTemplate;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.SkuTemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.EventUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudExportHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.ColorPickerAdjuster;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.ColorPickerCallbacks;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.ColorPickerUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.lipstick.LipstickPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.lipstick.LipstickTabCategoryAdapter;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.android.PackageUtils;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.network.TypedPair;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupItemType;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import app.editflow.MoreButtonPanel;
import app.editflow.ScrollHelper;
import app.editflow.Session;

import app.ids.YmkDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.util.ActivityUtils;
import app.util.CollectionUtils;
import app.util.ResourceUtils;
import app.util.StringUtils2;

import app.colorlist.ColorItemAdapter;
import app.colorlist.SelectableAdapter;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

import app.content.SkuDownloader;

import app.store.LipArtHelper;
import app.store.LipArtInplaceHelper;
import app.store.LipArtStoreHelper;

import w.BarrierView;

import checks.Preconditions2;
import app.threading.ThreadChecks;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKAllFeaturesClicksEvent;
import cache.CacheInitializer;
import app.colorpalette.ColorStore;
import app.colorpalette.PaletteHolder;
import makeup.pattern.PatternLookup;
import makeup.pattern.PatternData;
import rx.CompletableObservers;
import rx.ErrorConsumers;
import rx.SingleObservers;
import app.appinfo.PfCommons;
import app.tracing.TraceSections;

import io.reactivex.Single;
import io.reactivex.SingleSource;

/**
 * Two mode readings coexist: getBeautyMode follows the selected tab, while getBeautyMode2 prefers
 * the mode of the selected palette item; most apply and visibility decisions use the second.
 */
public final class CameraLipstickPanel extends CameraPatternPalettePanel {
    private static final String TAG = "CameraLipstickPanel";

    /**
     * Set by onStartTracking; the next isBusy call clears it and reports not busy, so the first
     * busy check after a drag starts gets through even while colorUpdating is still set.
     */
    public boolean sliderBusy;
    /**
     * Created in initSeekBar; initColorPicker passes it to the colour picker, so it must exist
     * before that call.
     */
    public SeekBarUnit seekBarUnit;
    public ColorPickerUnit colorPickerUnit;
    /**
     * Stays null until createTabAdapter runs, and getTabCategory falls back on LiveSettings while
     * it is null; selectTab dereferences it without a check.
     */
    public LipstickTabCategoryAdapter tabAdapter;
    /**
     * Assigned inside createPaletteAdapter, and setupRestrictedItems may replace it with the
     * adapter that bindPanel returns.
     */
    public CameraPaletteAdapter.LiveLipstickAdapter paletteAdapter2;
    public View patternMenuContainer;
    public RecyclerView tabRecyclerView;

    public final YMKPrimitiveData.LipstickType defaultLipstickType = YMKPrimitiveData.LipstickType.GLOSS;
    /**
     * Recomputed by updateLipstickType and reset by resetSelection; loadCurrentItem and
     * onPatternsLoaded select the pattern whose guid equals this type's guid.
     */
    public YMKPrimitiveData.LipstickType lipstickType = defaultLipstickType;
    /**
     * Set true when a slider drag ends and the apply task is queued, and set false in the success
     * callback of applyCurrentEffect; while true, the seek bar's isBusy reports busy.
     */
    public final AtomicBoolean colorUpdating = new AtomicBoolean(false);

    // Lip Art
    public final AtomicBoolean lipArtLoading = new AtomicBoolean(false);
    /**
     * Each flag is claimed with getAndSet(true), so a second call made while its loader runs is
     * dropped, and doFinally clears it: lipArtLoading for the metadata load, patternLoading for
     * the store sync, categoryLoading for applyEnabledState2.
     */
    public final AtomicBoolean patternLoading = new AtomicBoolean(false);
    public final AtomicBoolean categoryLoading = new AtomicBoolean(false);

    /**
     * Returned by getSkuListener; the seek bar calls its onSliderStart when tracking begins, and
     * its onFeatureUsed sends the lip colour feature event.
     */
    public SkuPanel.SkuListener skuListener = new LipColorPanelListener();

    @Override
    public BeautyMode getBeautyMode() {
        // Derived from the tab only; before the tab adapter exists, getTabCategory answers from
        // whether lip art is applied in LiveSettings.
        return (getTabCategory() == LipstickPanel.TabCategory.LIP_ART) ? BeautyMode.LIP_ART : BeautyMode.LIP_STICK;
    }

    @Override
    @LayoutRes
    public int getLayoutId() {
        // The video layout is chosen both in video mode and during a consultation meeting, so a
        // meeting on the photo camera also gets it.
        return (cameraCtrl.isVideoMode() || VideoConsultationUtility.isInMeeting()) ? R.layout.panel_unit_live_2gridview_video_lipstick : R.layout.panel_unit_live_2gridview_camera_lipstick;
    }

    @Override
    public float getPanelHeight() {
        // Adds 1 to the sum of the five listed dimension resources; the panel height changes
        // whenever any of them does.
        return 1.f + ResourceUtils.sumDimensions(R.dimen.t32dp,
                R.dimen.t77dp, R.dimen.t45dp, R.dimen.t13dp, R.dimen.t23dp);
    }

    @Override
    public void createSkuPanelHelper() {
        // The helper's onItemsChanged removes a deleted lip art pattern from the store download
        // list and the database, then reapplies or resets the selection when asked to.
        skuPanelHelper = new SkuUnit(skuUnit.getSkuPanel(), doServerMessage.getItemAction()) {

            // Runs once the database deletion emits; it re-queries the premium items and logs the
            // first pattern's guid with the Boolean that the deletion chain emitted.
            private void logPatternDeleted(List patterns, Boolean isUsedByLook) throws Exception {
                LipArtHelper.INSTANCE.queryPremiumItems();
                Log.d(TAG, "deleteFromDb " + ((YMKPrimitiveData.PatternData) patterns.get(0)).getGuid() + ". isPatternBeingUsedByLook : " + isUsedByLook);
            }

            // Only the first pattern returned for the guid is used; an empty or null list does
            // nothing, and otherwise the store entry is removed before the look-usage query and
            // deletion chain starts.
            private void deletePattern(String guid) {
                final List patterns = PanelDataCenter.getPatterns(guid, CameraLipstickPanel.this.taskContext);
                if (!CollectionUtils.isEmpty(patterns)) {
                    // remove from download
                    LipArtStoreHelper.INSTANCE.removeItem(((YMKPrimitiveData.PatternData) patterns.get(0)).getGuid());
                    // remove from db
                    CameraLipstickPanel.this.addDisposable(PanelDataCenter.isPatternUsedByLook(true, ((YMKPrimitiveData.PatternData) patterns.get(0)).getGuid(), CameraLipstickPanel.this.taskContext)
                            .flatMap(isUsedByLook -> deleteFromDb(patterns, isUsedByLook))
                            .subscribe(isUsedByLook -> logPatternDeleted(patterns, isUsedByLook), ErrorConsumers.LOG));
                }
            }

            @Override
            public void onItemsChanged(final boolean needApply, final String guid) {
                // The deletion runs on the query scheduler and is not awaited, so the reapply
                // below starts on the calling thread without waiting for it.
                CameraLipstickPanel.this.addDisposable(io.reactivex.Completable.fromRunnable(() -> deletePattern(guid))
                        .subscribeOn(YmkDatabase.queryScheduler)
                        .subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.LOG));

                if (needApply) {
                    // If the selected palette item is lip art, clicking its position again
                    // reapplies it with the now-current pattern data.
                    if (paletteAdapter2.getSelectedItem().getBeautyMode() == BeautyMode.LIP_ART) {
                        CameraLipstickPanel.this.onPaletteClick(paletteAdapter2.getSelectedPosition());
                    } else {
                        // Otherwise position 0, the reset item, is selected, and lip art is
                        // re-applied only if LiveSettings still marks it as applied.
                        CameraLipstickPanel.this.selectResetItem(0);
                        if (LiveSettings.getInstance().isApplied(BeautyMode.LIP_ART)) {
                            CameraLipstickPanel.applyArtMakeup(cameraCtrl);
                        }
                    }
                }
            }

            // The Boolean from the usage query is not passed on; the deletion's own emitted value
            // is what logPatternDeleted receives.
            private io.reactivex.ObservableSource<Boolean> deleteFromDb(List patterns, Boolean isUsedByLook) throws Exception {
                return PanelDataCenter.deletePattern(((YMKPrimitiveData.PatternData) patterns.get(0)).getGuid(), CameraLipstickPanel.this.taskContext);
            }

            public boolean isEditable() {
                return false;
            }
        };
    }

    public void initMoreButton() {
        // getView must be non-null here, because Preconditions2.checkNotNull guards it; each call
        // to initPaletteRecyclerView builds a new MoreButtonPanel.
        moreButtonPanel = new MoreButtonPanel(Preconditions2.checkNotNull(getView()), BeautyMode.LIP_ART);
        // The more button always opens the store on the lip art category with the
        // "livecam_lipstick" source, even on a lipstick tab.
        moreButtonPanel.setOnMoreClickListener(v -> skuPanelHelper.openStore(CategoryType.LIP_ART, CategoryType.LIP_ART.categoryName, "livecam_lipstick", true));
    }

    public boolean isLipArtMode() {
        // True when either the palette-derived mode or the selected pattern's data is lip art, so
        // a lip art pattern left selected under a lipstick palette still counts.
        return getBeautyMode2() == BeautyMode.LIP_ART || skuUnit.getSelectedPattern().getPatternData().getBeautyMode() == BeautyMode.LIP_ART;
    }

    @WorkerThread
    public static void applyArtMakeup(LiveCameraHost cameraCtrl) {
        LiveSettings.getInstance().setCurrentMode(BeautyMode.LIP_ART);
        BaseCameraPanel.applyArtEffect(cameraCtrl, BeautyMode.LIP_ART);

        if (!CollectionUtils.isEmpty(LiveSettings.getInstance().getPatternGuids(BeautyMode.FACE_ART))
                && LiveSettings.getInstance().isApplied(BeautyMode.FACE_ART)) {
            final ApplyEffectCtrl.EffectFeature effectFeature =
                    cameraCtrl.getLiveCamCtrl().getApplyEffectCtrl().newConfiguration(BeautyMode.FACE_ART)
                            .setItemIdsForAll(LiveSettings.getInstance().getPatternGuids(BeautyMode.FACE_ART))
                            .build();

            cameraCtrl.getLiveCamCtrl().applyEffect(effectFeature);
        }
    }

    @WorkerThread
    public static void applyLipStickMakeup(LiveCameraHost cameraCtrl) {
        LiveSettings.getInstance().setCurrentMode(BeautyMode.LIP_STICK);
        BaseCameraPanel.applyColorEffect(cameraCtrl, BeautyMode.LIP_STICK, false);
    }

    /**
     * Subscribers jump to the Lip Art tab; others load the palette guids of this pattern on the
     * query scheduler, and onPatternListLoaded then selects the first palette and the pattern.
     */
    public void applyPatternByGuid(final String guid) {
        // subscribers get the Lip Art tab
        if (IAPInfo.getInstance().isSubscribed()) {
            switchTabCategory(LipstickPanel.TabCategory.LIP_ART);
        } else {
            addDisposable(Single.fromCallable(() -> loadPatternsBy(guid))
                    .subscribeOn(YmkDatabase.queryScheduler)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(patterns -> onPatternListLoaded(guid, patterns), ErrorConsumers.LOG));
        }
    }

    /**
     * Runs on the query scheduler, reading the tab selected at that moment; getPaletteItems may
     * hit the database for each palette.
     */
    private List loadPalettes3() throws Exception {

        final TraceSections.Section section = TraceSections.begin(TAG, "getPalettes");
        final List<SkuUnit2.PaletteItem> paletteItems = getPaletteItems(getTabCategory());
        section.close();

        return paletteItems;
    }

    @Override
    public io.reactivex.Completable initPaletteRecyclerView() {
        final TraceSections.Section section = TraceSections.begin(TAG, "initPaletteRecyclerView");

        updateBeautyMode();
        if (paletteAdapter2 == null) {
            // setupRecyclerViews is expected to set paletteAdapter2 through createPaletteAdapter;
            // the lines below dereference it without a check.
            setupRecyclerViews();
        }
        initMoreButton();
        paletteAdapter2.clearSelection();

        // The trace section begun above is closed inside applyPalettes, so it spans the load as
        // well as the install.
        return Single.fromCallable(this::loadPalettes3)
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSuccess(paletteItems -> applyPalettes(section, paletteItems))
                .ignoreElement();
    }

    @WorkerThread
    public final List<SkuUnit2.PaletteItem> getPaletteItems(final LipstickPanel.TabCategory tabCategory) {
        if (tabCategory == LipstickPanel.TabCategory.LIP_ART) {
            return LipstickPanel.filterLipArtPalettes(skuUnit.getAllPalettes(), cameraCtrl.isVideoMode());
        } else {
            return palettesOfTab(skuUnit.getPalettes(), tabCategory);
        }
    }

    @WorkerThread
    public final PatternData.PatternParams getPaletteQuery() {
        return createPatternFilter(skuUnit.getSelectedPattern().getGuid(), skuUnit.getSelectedPalette().getGuid(), taskContext);
    }

    /**
     * The order matters: items are set before the adapter is attached, click listeners are
     * installed on the attached adapter, and onPaletteAdapterReady comes last; the outer section
     * from initPaletteRecyclerView is closed at the end.
     */
    private void applyPalettes(final TraceSections.Section section, final List<SkuUnit2.PaletteItem> paletteItems) throws Exception {

        final TraceSections.Section section1 = TraceSections.begin(TAG, "setPalettes");
        updateMoreButtonVisibility();
        setupVideoConsultation();
        paletteAdapter2.setItems2(paletteItems);
        section1.close();

        getRecyclerView().setAdapter(paletteAdapter2);

        setupPaletteClickListeners();
        onPaletteAdapterReady();
        section.close();
    }

    /**
     * A picked SKU always lands on the One Color tab first; applyEnabledState then moves the tab
     * to the one that matches the selected palette, and refreshHsv rebinds the seek bar once that
     * completes.
     */
    private void onSkuSelected(final SkuUnit2 skuUnit, final SkuInfo skuInfo, final boolean isDefaultItem) {
        this.selectTab(LipstickPanel.TabCategory.ONE_COLOR);
        this.tabAdapter.notifyDataSetChanged();

        updateBeautyMode();
        // Enables the colour adjuster only when SkuManager2 reports a perfect SKU.
        updateMenuSkuName(skuInfo.getMetadata());
        setSelectedSku(skuInfo);

        // The session stays open until the category update finishes or fails, because doFinally
        // closes it.
        final Session session = openSession();
        applyEnabledState(!panelButtons.isPreviewPaused())
                .doOnComplete(this::refreshHsv)
                .doFinally(session::close)
                .subscribe(CompletableObservers.empty());
    }

    public final LipstickTabCategoryAdapter.Mode createTabMode() {
        // Video mode takes precedence over a wide ratio, so video on a 16:9 screen still uses the
        // VIDEO mode.
        if (cameraCtrl.isVideoMode()) {
            return LipstickTabCategoryAdapter.Mode.VIDEO;
        } else if (cameraCtrl.isWideRatio()) {
            return LipstickTabCategoryAdapter.Mode.LIVE_16_9;
        } else {
            return LipstickTabCategoryAdapter.Mode.LIVE;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // the tabs first (getTabCategory reads them), then the palette and pattern lists
        addDisposable(initTabs(getInitialTabCategory()).andThen(io.reactivex.Completable.defer(() -> updateMenu(false))).subscribe(() -> {
            restoreCurrentSku();
            onLaunchReady();
        }, ErrorConsumers.LOG));

        // The seek bar is created before the colour picker, which calls setSeekBars(seekBarUnit)
        // at the end of initColorPicker.
        initSeekBar();
        initColorPicker();

        // updatePatternVisibility reads this container, so it has to be found here before any
        // later palette click or launch step.
        patternMenuContainer = findPanelView(R.id.camera_pattern_menu_container);
    }

    @Override
    public void onResume() {
        // Any of the three adapters may still be null if the asynchronous setup has not reached it
        // yet, hence each check.
        super.onResume();

        if (tabAdapter != null) {
            tabAdapter.notifyDataSetChanged();
        }
        if (paletteAdapter2 != null) {
            paletteAdapter2.notifyDataSetChanged();
        }
        if (patternAdapter != null) {
            patternAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The layout manager and adapter are attached on the first layout pass only, after which the
     * listener removes itself; the adapter is set one main-loop turn later through PfCommons.post.
     */
    private io.reactivex.CompletableSource initTabRecyclerView() throws Exception {
        tabRecyclerView = (RecyclerView) findPanelView(R.id.tabRecyclerView);
        // Item animations are turned off so that tab selection changes redraw in place.
        tabRecyclerView.setItemAnimator(null);
        tabRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                tabRecyclerView.removeOnLayoutChangeListener(this);
                tabRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
                LipstickPanel.setupTabRecyclerView(tabRecyclerView, tabAdapter);
                PfCommons.post(this::setAdapterLater);
            }

            private void setAdapterLater() {
                tabRecyclerView.setAdapter(tabAdapter);
            }
        });
        return io.reactivex.Completable.complete();
    }

    /**
     * The tab row is only shown when the SKU unit has items; a null SKU unit leaves the row as it
     * is.
     */
    private void restoreCurrentSku() throws Exception {
        if (this.skuUnit != null) {
            setTabRecyclerVisible(this.skuUnit.hasSkuItems());
        }
    }

    @Override
    public void resetSelection() {
        super.resetSelection();
        lipstickType = defaultLipstickType;
        updateLipstickType();
    }

    /**
     * On the query scheduler, hasStoredPattern decides between syncing the stored pattern (true)
     * and picking the pattern that matches lipstickType (false); the choice runs on the main
     * thread.
     */
    public io.reactivex.Completable loadCurrentPattern() {
        return Single.fromCallable(this::getSelectedPaletteItem)
                .map(this::hasStoredPattern)
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMapCompletable(this::loadCurrentItem);
    }

    @Override
    public void selectColorItem(int position) {
        // A lip art item force-hides the seek bar; any other item unhides it only outside
        // meetings, consultations and shop launches, where the forced hide stays.
        if (paletteAdapter2 != null && paletteAdapter2.getItem(position) != null && paletteAdapter2.getItem(position).getBeautyMode() == BeautyMode.LIP_ART) {
            if (!seekBarUnit.hasFlag(SeekBarUnit.Flag.MODE_FORCE_HIDE)) {
                seekBarUnit.addFlag(SeekBarUnit.Flag.MODE_FORCE_HIDE);
            }
        } else if (!(VideoConsultationUtility.isInMeeting() || isConsultationEnabled() || isLaunchedFromShop)) {
            seekBarUnit.removeFlag(SeekBarUnit.Flag.MODE_FORCE_HIDE);
        }
        super.selectColorItem(position);
    }

    private io.reactivex.CompletableSource loadCurrentItem(Boolean isSameTab) throws Exception {
        // The Boolean here is hasStoredPattern's result, not a tab comparison.
        if (isSameTab) {
            return super.syncCurrentPattern();
        } else {
            final int index = patternAdapter.indexOfGuid(lipstickType.getGuid());
            // When no pattern matches the current lipstick type, the selected pattern stays as it
            // was.
            if (index != -1) {
                skuUnit.setSelectedPattern(patternAdapter.getItem(index).getPatternItem());
            }
            return io.reactivex.Completable.complete();
        }
    }

    public final void initColorPicker() {
        // The callbacks tie the colour picker to the selected palette and pattern: edits are saved
        // as model colours, a reset restores them from PaletteHolder, and compare shows the saved
        // model until release.
        this.colorPickerUnit = ColorPickerUnit.createForFragment(this, new ColorPickerCallbacks.ColorPickerCallbacksAdapter() {
            // Holds the live lipstick data while compare is pressed; release takes it back with
            // getAndSet(null), so a release without a press applies nothing.
            public AtomicReference<MakeupLookSettings.LipColorSetting> editedSetting = new AtomicReference<>();

            // Builds one configuration for the tab's beauty mode with the setting's pattern,
            // palette and the given colours for every part.
            private ApplyEffectCtrl.ConfigurationBuilder buildFeature(MakeupLookSettings.BaseSetting setting, List colors) throws Exception {
                return cameraCtrl.getApplyEffectCtrl().newConfiguration(CameraLipstickPanel.this.getBeautyMode())
                        .setPatternIdForAll(setting.getPatternGuid())
                        .setPaletteIdForAll(setting.getPaletteGuid())
                        .setColorsForAll(colors);
            }

            // Only the holographic lipstick type updates the palette item's holographic palette;
            // every other type leaves it alone.
            private void updateHolographic(MakeupLookSettings.LipColorSetting sourceSetting) {
                if (YMKPrimitiveData.LipstickType.fromGuid(sourceSetting.getPatternGuid()) == YMKPrimitiveData.LipstickType.HOLOGRAPHIC) {
                    paletteAdapter2.setHolographicPalette(sourceSetting.getPaletteGuid());
                }
            }

            // Called after the texture pattern list is reloaded; an index outside the adapter
            // leaves the selected pattern unchanged.
            private io.reactivex.CompletableSource selectPattern(String patternGuid, List colorDataList) throws Exception {
                // update display texture of the original pattern in Tab
                int patternIndex = patternAdapter.indexOfGuid(patternGuid);
                if (patternAdapter.isValidPosition(patternIndex)) {
                    SkuUnit2.PatternItem patternItem = patternAdapter.getItem(patternIndex).getPatternItem();
                    skuUnit.setSelectedPattern(patternItem);
                }
                return io.reactivex.Completable.complete();
            }

            // Copies the picker colours into the selected palette item and redraws it, moves the
            // seek bar to the intensity of the picker's selected colour, then saves the colours
            // for the selected palette and pattern.
            public io.reactivex.Completable updateSelectedPaletteColors() {
                if (paletteAdapter2.hasSelectedPalette()) {
                    paletteAdapter2.resetItem(paletteAdapter2.getSelectedPosition());
                    paletteAdapter2.getSelectedItem().setColors(colorPickerUnit.getColors());
                    paletteAdapter2.notifyItemChanged(paletteAdapter2.getSelectedPosition());
                }
                seekBarUnit.setProgress(((YMKPrimitiveData.ColorData) colorPickerUnit.getColors().get(colorPickerUnit.getSelectedIndex())).getIntensity());
                return PanelDataCenter.saveModelColors(CameraLipstickPanel.this.getPaletteAdapter().getSelectedItem().getPaletteItem().getPaletteData(),
                        CameraLipstickPanel.this.getPatternAdapter().getSelectedItem().getPatternItem().getPatternData(),
                        LiveSettings.getInstance().getColorSetting(), CameraLipstickPanel.this.getBeautyMode());
            }

            // Needs both a pattern and a palette guid in the current lipstick data; it creates the
            // texture pattern, reloads the pattern list, and then selects the texture's guid on
            // the main thread.
            public final io.reactivex.Completable applyTexture(String textureGuid) {
                final MakeupLookSettings.BaseSetting setting = BeautyEffectBuilder.createLipstickData();
                if (!TextUtils.isEmpty(setting.getPatternGuid()) && !TextUtils.isEmpty(setting.getPaletteGuid())) {
                    return PanelDataCenter.createTexturePattern(setting.getPatternGuid(), setting.getPaletteGuid(), textureGuid)
                            .andThen(Single.fromCallable(this::loadPatternItems)
                                    .flatMap(this::updatePatternItems))
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .flatMapCompletable(colorDataList -> selectPattern(textureGuid, colorDataList));
                }
                return io.reactivex.Completable.complete();
            }

            @Override
            public void onReset() {
                final SkuUnit2.SkuItem paletteItem = CameraLipstickPanel.this.getPaletteAdapter().getSelectedItem().getPaletteItem();
                final SkuUnit2.SkuItem patternItem = CameraLipstickPanel.this.getPatternAdapter().getSelectedItem().getPatternItem();
                // getModelSettings returns an empty MakeupLookSettings when PaletteHolder has no
                // palette for the selected palette guid.
                MakeupLookSettings.LipColorSetting setting = getModelSettings().getLipColorSetting();
                if (setting != null && !CollectionUtils.isEmpty(setting.getColors())) {
                    final List colors = setting.getColors();
                    PatternData.PatternParams params = CameraLipstickPanel.this.getPaletteQuery();
                    CameraLipstickPanel.this.setColorPickerColors(colors);
                    final Session session = CameraLipstickPanel.this.openSession();
                    ColorStore.getInstance().removeEntry(paletteItem.getSkuGuid(), paletteItem.getGuid());
                    CameraLipstickPanel.this.addDisposable(updateSelectedPaletteColors()
                            .andThen(PanelDataCenter.updatePatternParams(patternItem.getGuid(), paletteItem.getGuid(), params))
                            .andThen(applyTexture(setting.getPatternGuid()))
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .doFinally(session::close)
                            .subscribe(() -> onResetDone(colors), error -> logResetError(error)));
                }
            }

            @Override
            public void onCompareReleased() {
                // Reapplies the live data saved on press; doing nothing when the press stored
                // nothing keeps a stray release from changing the effect.
                MakeupLookSettings.LipColorSetting setting = editedSetting.getAndSet(null);
                if (setting != null) CameraLipstickPanel.this.awaitEffect(applySetting(setting));
            }

            @Override
            public io.reactivex.Completable applyChanges() {
                final SkuUnit2.SkuItem paletteItem = CameraLipstickPanel.this.getPaletteAdapter().getSelectedItem().getPaletteItem();
                ColorStore.getInstance().addEntry(paletteItem.getSkuGuid(), paletteItem.getGuid());
                return updateSelectedPaletteColors();
            }

            @Override
            public void onComparePressed() {
                MakeupLookSettings.LipColorSetting setting = getModelSettings().getLipColorSetting();
                if (setting == null) return;
                editedSetting.set(BeautyEffectBuilder.createLipstickData());
                CameraLipstickPanel.this.awaitEffect(applySetting(setting));
            }

            @Override
            public io.reactivex.Completable onShimmerValuesChanged(int intensity, int tone, int shineSize, int edge, int duration, int delay, int shineType) {
                final MakeupLookSettings.LipColorSetting setting = BeautyEffectBuilder.createLipstickData();
                if (TextUtils.isEmpty(setting.getPatternGuid()) || TextUtils.isEmpty(setting.getPaletteGuid())) {
                    return io.reactivex.Completable.complete();
                }

                final PatternData.PatternParams patternParams = createPatternParams(intensity, tone, shineSize, edge, duration, delay, shineType);

                return PanelDataCenter.updatePatternParams(
                        setting.getPatternGuid(),
                        setting.getPaletteGuid(),
                        patternParams)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .andThen(io.reactivex.Completable.fromRunnable(() -> updateHolographic(setting)));
            }

            // Runs once per palette and pattern pair: when PaletteHolder lacks it, every colour
            // takes the setting's intensity and the palette is saved keyed by the palette guid and
            // the empty pattern item's guid.
            public void savePalette() {
                final MakeupLookSettings.BaseSetting setting = BeautyEffectBuilder.createLipstickData();
                if (!PaletteHolder.getInstance().hasPalette(setting.getPaletteGuid(), setting.getPatternGuid())) {
                    final List<YMKPrimitiveData.ColorData> newDataList = setting.getColors();
                    for (YMKPrimitiveData.ColorData data : newDataList) {
                        data.setIntensity((int) setting.getIntensity());
                    }
                    PaletteHolder.Palette newPalette = new PaletteHolder.Palette.PaletteBuilder()
                            .setMode(CameraLipstickPanel.this.getBeautyMode())
                            .setMajorId(setting.getPaletteGuid())
                            .setMinorId(setting.getPatternGuid())
                            .setColors(newDataList)
                            .setCategory(CameraLipstickPanel.this.getPaletteQuery())
                            .build();
                    PaletteHolder.getInstance().savePalette(setting.getPaletteGuid(), SkuUnit2.PatternItem.EMPTY.getGuid(), newPalette);
                }
            }

            // A null colour list calls onApplyFailed and returns a failed future; otherwise the
            // picker is updated on this thread and the feature is built on the effect thread.
            public final ListenableFuture<ApplyEffectCtrl.EffectFeature> applySetting(@NonNull MakeupLookSettings.BaseSetting setting) {
                final List makeupColor = setting.getColors();

                if (makeupColor == null) {
                    CameraLipstickPanel.this.onApplyFailed();
                    return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                }

                PatternData.PatternParams patternParams = createPatternFilter(setting.getPatternGuid(), setting.getPaletteGuid(), taskContext);
                CameraLipstickPanel.this.applyPaletteColors(setting.getPatternGuid(), makeupColor, patternParams);

                return CameraLipstickPanel.this.runOnEffectThread(() -> buildFeature(setting, makeupColor));
            }

            // Starts from the default effect settings, makes sure a lip colour setting exists, and
            // fills it from the first stored palette of the selected palette guid.
            public MakeupLookSettings getModelSettings() {
                // if palette does not exists in model
                YMKPrimitiveData.PaletteData lipPaletteData = CameraLipstickPanel.this.getPaletteAdapter().getSelectedItem().getPaletteItem().getPaletteData();

                PaletteHolder.Palette lipPalette = PaletteHolder.getInstance().getFirstPaletteOfMajor(lipPaletteData.getGuid());
                if (lipPalette == null) return new MakeupLookSettings();
                // get the color data from model
                final MakeupLookSettings setting = BeautyEffectBuilder.buildDefaultEffectSettings();
                setting.setLipColorSetting(setting.getLipColorSetting() != null ? setting.getLipColorSetting() : BeautyEffectBuilder.createLipstickData());
                List<YMKPrimitiveData.ColorData> colorDataList = lipPalette.getColors();

                // Intensity comes from the first colour, and texture and shimmer from the pattern
                // parameters stored as the palette's category; an empty colour list keeps the
                // defaults.
                if (!CollectionUtils.isEmpty(colorDataList)) {
                    PatternData.PatternParams patternParams = lipPalette.getCategory();
                    MakeupLookSettings.LipColorSetting lipColorSetting = setting.getLipColorSetting();
                    lipColorSetting.setColors(colorDataList);
                    lipColorSetting.setIntensity(colorDataList.get(0).getIntensity());
                    lipColorSetting.setTexture(patternParams.getLipstickPattern());
                    lipColorSetting.setShimmer(new MakeupLookSettings.ShimmerSetting(patternParams.getShimmerIntensity(),
                            patternParams.getShimmerGranularity(), patternParams.getShimmerDensity(), patternParams.getShimmerGlow()));
                    setting.setLipColorSetting(lipColorSetting);
                }
                return setting;
            }

            private void onResetDone(List colorDataList) throws Exception {
                CameraLipstickPanel.this.onColorsChanged(colorDataList);
            }

            private void logResetError(Throwable error) throws Exception {
                Log.e(TAG, "[onReset] failed.", error);
            }

            private List loadPatternItems() throws Exception {
                return CameraLipstickPanel.this.getPatternItems();
            }

            private SingleSource<List<app.colorlist.BasePatternAdapter.PatternItem>> updatePatternItems(List patternItems) throws Exception {
                return patternAdapter.loadItems(patternItems);
            }

            // Only the tab row is redrawn; the colours themselves were already applied.
            @Override
            public void onColorsChanged(List<YMKPrimitiveData.ColorData> colors) {
                CameraLipstickPanel.this.refreshPaletteTabs();
            }

            @Override
            public void onUploadConfirmed() {
                paletteAdapter2.notifyDataSetChanged();
            }

            @Override
            public io.reactivex.Completable onPatternChanged(ColorPickerAdjuster.Pattern2 pattern) {
                return applyTexture(pattern.name);
            }

            @Override
            public io.reactivex.Completable beginUpdate() {
                return io.reactivex.Completable.fromRunnable(this::savePalette)
                        .subscribeOn(YmkDatabase.queryScheduler);
            }

            @Override
            public void onVisibilityChange(int visibility) {
                // Any visibility other than VISIBLE counts as closed.
                if (visibility != View.VISIBLE) CameraLipstickPanel.this.onColorPickerClosed();
            }

            public final PatternData.PatternParams createPatternParams(int intensity, int tone, int shineSize, int edge, int duration, int delay, int shineType) {
                // The arguments go to shimmerParams by position: intensity, tone and shineSize
                // become hue, saturation and brightness, and edge, duration, delay and shineType
                // become intensity, contrast, reflection and contour.
                return CameraLipstickPanel.shimmerParams(intensity, tone, shineSize, edge, duration, delay, shineType);
            }
        });
        colorPickerUnit.setSeekBars(seekBarUnit);
        // Shows the picker's photo button.
        colorPickerUnit.showPhotoButton();
    }

    /**
     * True when the SKU unit has no items and the database lists patterns for the palette, or when
     * the palette is lip art; loadCurrentItem syncs the stored pattern on true.
     */
    private Boolean hasStoredPattern(SkuUnit2.PaletteItem currentPaletteItem) throws Exception {
        return (!skuUnit.hasSkuItems() &&
                !CollectionUtils.isEmpty(PatternLookup.getPatternGuids(
                        YmkDatabase.getReadableDatabaseFor(taskContext),
                        currentPaletteItem.getPaletteData().getGuid(), null)))
                ||
                currentPaletteItem.getPaletteData().getBeautyMode() == BeautyMode.LIP_ART;
    }

    /**
     * Uses the selected palette item's mode unless it is UNDEFINED, and falls back to the
     * tab-derived mode when nothing is selected.
     */
    public final BeautyMode getBeautyMode2() {
        if (paletteAdapter2.hasSelection()) {
            ColorItemAdapter.ColorItemWrapper paletteItem = (ColorItemAdapter.ColorItemWrapper) paletteAdapter2.getSelectedItem();
            return (paletteItem.getBeautyMode() != BeautyMode.UNDEFINED) ? paletteItem.getBeautyMode() : getBeautyMode();
        } else {
            return getBeautyMode();
        }
    }

    private SkuUnit2.PaletteItem getSelectedPaletteItem() throws Exception {
        return skuUnit.getSelectedPalette();
    }

    /**
     * Runs on the main thread after the category is resolved, then closes the trace section begun
     * in setCategoryByPalette.
     */
    private void updateTabCategory(LipstickPanel.TabCategory tabCategory, TraceSections.Section section) {
        // update tab category by palette
        this.selectTab(tabCategory);
        updateBeautyMode();
        section.close();
    }

    private LipstickPanel.TabCategory resolveCurrentTabCategory() throws Exception {
        return resolveTabCategory(skuUnit.getSelectedPalette(), taskContext);
    }

    private void resetPatternLoading() throws Exception {
        patternLoading.set(false);
    }

    /**
     * 50 is the intensity used when nothing is saved; the Boolean selects how loadSavedIntensity
     * looks it up.
     */
    private Integer queryIntensity(final boolean isSameTab) throws Exception {
        return loadSavedIntensity(50, isSameTab);
    }

    /**
     * Sets the picker colours first, then the texture list, then the pattern parameters.
     */
    public final void applyPaletteColors(String patternGuid,
                                         List<YMKPrimitiveData.ColorData> makeupColor,
                                         PatternData.PatternParams patternParams) {
        setColorPickerColors(makeupColor);
        updateTexturePatterns(patternGuid);
        applyColorData(patternParams);
    }

    /**
     * Only toggles the colour adjuster: it is enabled for a perfect SKU and disabled for any
     * other.
     */
    public void updateMenuSkuName(final SkuMetadata skuMetadata) {
        colorPickerUnit.setAdjusterEnabled(SkuManager2.isPerfectSku(skuMetadata));
    }

    /**
     * Rewrites the given list in place: every colour takes the first colour's intensity, so
     * intensities 30 and 70 both become 30; an empty or null list disables the picker controls.
     */
    public void setColorPickerColors(List<YMKPrimitiveData.ColorData> colorDataList) {
        if (!CollectionUtils.isEmpty(colorDataList)) {
            final int intensity = colorDataList.get(0).getIntensity();
            for (YMKPrimitiveData.ColorData colorData : colorDataList) {
                colorData.setIntensity(intensity);
            }
            colorPickerUnit.setColorList(colorDataList);
            colorPickerUnit.setControlsEnabled(true);
        } else {
            colorPickerUnit.setControlsEnabled(false);
        }
    }

    /**
     * Applies the parameters to the picker controls only; the camera effect is not changed here.
     */
    public final void applyColorData(PatternData.PatternParams patternParams) {
        colorPickerUnit.applyColor(patternParams);
    }

    public void hideColorPicker() {
        colorPickerUnit.setControlsEnabled(false);
    }

    public final void initSeekBar() {
        // The slider only triggers an apply when a touch ends, and applyCurrentEffect reads the
        // progress back from this unit.
        this.seekBarUnit = new SeekBarUnit.FirstSeekBarUnit(getView()) {
            @Override
            public boolean isBusy() {
                // The one-shot pass described at sliderBusy: the flag is cleared and this check
                // returns not busy.
                if (sliderBusy) {
                    sliderBusy = false;
                    return false;
                }
                return colorUpdating.get();
            }

            @Override
            public void onProgressChanged(int progress, boolean isEndTouch, boolean fromUser) {
                if (isEndTouch) {
                    // colorUpdating is raised before queuing, so the slider reads as busy until
                    // the apply's success callback clears it.
                    colorUpdating.set(true);
                    ListenableFutureTask<ListenableFuture<ApplyEffectCtrl.EffectFeature>> task =
                            ListenableFutureTask.create(this::runApplyEffect);
                    // The task runs on the apply-effect executor, which is the worker thread that
                    // applyCurrentEffect asserts.
                    CameraLipstickPanel.this.getCameraCtrl().getApplyEffectCtrl().getExecutor().execute(task);
                }
            }

            private ListenableFuture<ApplyEffectCtrl.EffectFeature> runApplyEffect() throws Exception {
                return CameraLipstickPanel.this.applyCurrentEffect();
            }

            @Override
            public void onStartTracking() {
                sliderBusy = true;
                CameraLipstickPanel.this.getSkuListener().onSliderStart();
            }
        };

        // 50 is the starting intensity until updateIntensity loads a saved one.
        seekBarUnit.setProgress(50);

        // The slider starts force-hidden in a meeting, in a consultation, or when the panel opens
        // on the Lip Art tab.
        if (VideoConsultationUtility.isInMeeting() || isConsultationEnabled() || getTabCategory() == LipstickPanel.TabCategory.LIP_ART) {
            seekBarUnit.addFlag(SeekBarUnit.Flag.MODE_FORCE_HIDE);
        }
    }

    @WorkerThread
    public static LipstickPanel.TabCategory resolveTabCategory(@NonNull SkuUnit2.PaletteItem paletteItem, NetworkTaskHelper.NetworkTaskContext taskContext) {
        if (paletteItem.getPaletteData().getBeautyMode() == BeautyMode.LIP_ART) {
            return LipstickPanel.TabCategory.LIP_ART;
        } else if (paletteItem.getPaletteData().getColorCount() <= 1) {
            return LipstickPanel.TabCategory.ONE_COLOR;
        } else {
            final YMKPrimitiveData.LipstickStyle lipstickStyle =
                    PanelDataCenter.getLipstickStyle(paletteItem.getGuid(), taskContext);
            return (lipstickStyle != null && lipstickStyle.getColorMode().isTwoColors()) ?
                    LipstickPanel.TabCategory.TWO_COLORS : LipstickPanel.TabCategory.OMBRE;
        }
    }

    /**
     * Selects the tab, tells the SKU unit the new mode, makes any missing adapters, then reloads
     * only the palette list.
     */
    public final void switchTabCategory(final LipstickPanel.TabCategory tabCategory) {
        selectTab(tabCategory);
        skuUnit.setBeautyMode(getBeautyMode());
        if (paletteAdapter2 == null || patternAdapter == null) {
            setupRecyclerViews();
        }
        applyEnabledState2(true);
    }

    /**
     * Without an adapter the answer comes from LiveSettings; with one but no selection it is
     * ONE_COLOR.
     */
    public final LipstickPanel.TabCategory getTabCategory() {
        if (tabAdapter == null) {
            return LiveSettings.getInstance().isApplied(BeautyMode.LIP_ART) ? LipstickPanel.TabCategory.LIP_ART : LipstickPanel.TabCategory.ONE_COLOR;
        }

        return tabAdapter.hasSelection() ?
                tabAdapter.getSelectedItem().getTabCategory() : LipstickPanel.TabCategory.ONE_COLOR;
    }

    /**
     * Does nothing when lip art is IAP-restricted in this camera mode; otherwise the metadata load
     * and the store sync run independently, each guarded by its own flag.
     */
    public final void loadPaletteData(final LipstickPanel.TabCategory tabCategory, View patternMenu) {
        if (LipArtHelper.INSTANCE.isIapRestricted(cameraCtrl.isVideoMode())) {
            return;
        }

        if (!lipArtLoading.getAndSet(true)) {
            // After the metadata load, createTabLoader decides whether the palette list needs a
            // reload.
            addDisposable(LipArtInplaceHelper.INSTANCE.loadMetadataForType(MakeupItemType.LIP_ART.getTypeName())
                    .andThen(createTabLoader(tabCategory == LipstickPanel.TabCategory.LIP_ART,
                            tabCategory))
                    .subscribeOn(YmkDatabase.queryScheduler)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doFinally(this::resetLipArtLoading)
                    .subscribe(this::onLipArtStateLoaded, ErrorConsumers.LOG));
        }

        if (!patternLoading.getAndSet(true)) {

            // A failure here shows a network error and restores the pattern menu, but only when a
            // menu view was passed.
            addDisposable(LipArtStoreHelper.INSTANCE.syncStoreItems(MakeupItemType.LIP_ART.getTypeName())
                    .andThen(createTabLoader(tabCategory == LipstickPanel.TabCategory.LIP_ART,
                            tabCategory))
                    .subscribeOn(YmkDatabase.queryScheduler)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doFinally(this::resetPatternLoading)
                    .subscribe(this::onLipArtDownloadLoaded, e -> onQueryError(patternMenu, e)));
        }
    }

    /**
     * Emits false for another tab; for the same tab it counts that tab's palettes and emits true
     * when the count differs from the adapter count less one extra item.
     */
    public final Single<Boolean> createTabLoader(final boolean isSameTab, LipstickPanel.TabCategory tabCategory) {
        if (!isSameTab) {
            return Single.just(Boolean.FALSE);
        }

        return Single.fromCallable(() -> countPaletteItems(tabCategory))
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(this::isItemCountChanged);
    }

    private Integer countPaletteItems(LipstickPanel.TabCategory tabCategory) throws Exception {
        return getPaletteItems(tabCategory).size();
    }

    private Boolean isItemCountChanged(final Integer itemCount) throws Exception {
        // For example, 12 palettes against 13 adapter items gives false and no reload, while 13
        // against 13 gives true.
        return itemCount != paletteAdapter2.getItemCount() - 1;
    }

    /**
     * Only the pattern guid is used: it reads that pattern's palette guids from the database once
     * the download finishes.
     */
    private SingleSource<List<String>> loadPalettesOf(String patternGuid, TypedPair.FilePair result) throws Exception {
        return Single.just(PanelDataCenter.getPaletteGuids(patternGuid, taskContext));
    }

    private io.reactivex.CompletableSource updateTabCategoryLater(final TraceSections.Section section, LipstickPanel.TabCategory category)
            throws Exception {
        // Deferred into a Completable so the tab update runs on the main thread after the category
        // query.
        return io.reactivex.Completable.fromRunnable(() -> updateTabCategory(category, section));
    }

    /**
     * Runs after a pattern click once the intensity is loaded; product display is refreshed only
     * in video mode or when the intro is skipped.
     */
    private void refreshAfterPattern() throws Exception {
        refreshPanelState();
        refreshPaletteTabs();
        refreshPalette();

        if (cameraCtrl.isVideoMode() || isSkipIntro) {
            updateProductDisplay();
        }
        updateLipstickType();
    }

    public final io.reactivex.Completable setCategoryByPalette() {
        // Skipped for lip art and for a panel with no SKU items, where the tab stays as chosen.
        if (skuUnit.hasSkuItems() && getBeautyMode() != BeautyMode.LIP_ART) {
            final TraceSections.Section section = TraceSections.begin(TAG, "setCategoryByPalette");
            return Single.fromCallable(this::resolveCurrentTabCategory)
                    .subscribeOn(YmkDatabase.queryScheduler)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .flatMapCompletable(category -> updateTabCategoryLater(section, category));
        }

        return io.reactivex.Completable.complete();
    }

    /**
     * Selects the first palette guid under the perfect SKU info together with the pattern, then
     * reloads palettes and the pattern section; an empty list still triggers the reload.
     */
    private void onPatternListLoaded(String patternGuid, List patterns) throws Exception {
        if (!CollectionUtils.isEmpty(patterns)) {
            skuUnit.setSelectedPalette(new SkuUnit2.PaletteItem(
                    SkuManager2.PERFECT_SKU_INFO, (String) patterns.get(0), taskContext));
            skuUnit.setSelectedPattern(new SkuUnit2.PatternItem(
                    SkuManager2.PERFECT_SKU_INFO, patternGuid, taskContext));
        }
        applyEnabledState2(false);

        tabAdapter.notifyDataSetChanged();
    }

    /**
     * Final step of a palette click: updates the lip art preview for the selected pattern, redraws
     * the tabs and palettes, and recomputes the lipstick type.
     */
    private void onPaletteLoaded() throws Exception {
        updateLipArtInfo(skuUnit.getSelectedPattern().getGuid());

        refreshPaletteTabs();
        refreshPalette();

        updateLipstickType();

        if (cameraCtrl.isVideoMode() || isSkipIntro) {
            updateProductDisplay();
        }
    }

    /**
     * A null pattern menu means the call came from a tab click, so the error is only logged.
     */
    private void onQueryError(View patternMenu, Throwable throwable)
            throws Exception {
        Log.e(TAG, "queryPremiumMakeupItem error.", throwable);
        if (patternMenu != null) {
            showNetworkError(getActivity());
            setDownloading(patternMenu, false);
        }
    }

    /**
     * Refreshes the panel state before deciding whether patterns need a reload.
     */
    private io.reactivex.CompletableSource reloadLipstickPanel()
            throws Exception {
        refreshPanelState();
        return refreshPatterns();
    }

    /**
     * True comes only from the same tab with a changed item count; it then reloads the palette
     * list without the pattern section.
     */
    private void onLipArtStateLoaded(final Boolean b) throws Exception {
        if (b) {
            applyEnabledState2(true);
        }
    }

    private void onLipArtDownloadLoaded(final Boolean b) throws Exception {
        if (b) {
            applyEnabledState2(true);
        }
    }

    /**
     * Drops the palette selection when it no longer matches the palette guid LiveSettings holds
     * for the current mode, then updates type, bottom controls and patterns.
     */
    private void onPaletteReset() throws Exception {
        if (paletteAdapter2.hasSelectedPalette() &&
                !Objects.equals(paletteAdapter2.getSelectedItem().getGuid(),
                LiveSettings.getInstance().getPaletteGuid(getBeautyMode2()))) {
            paletteAdapter2.setSelectedPosition(-1);
        }
        updateLipstickType();
        updateBottomControls();
        updatePatternVisibility();
    }

    /**
     * Reads the saved intensity on the query scheduler and moves the seek bar on the main thread.
     */
    public io.reactivex.Completable updateIntensity(boolean isSameTab) {
        return Single.fromCallable(() -> queryIntensity(isSameTab))
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMapCompletable(this::setSeekBarProgress);
    }

    private io.reactivex.CompletableSource setSeekBarProgress(Integer progress)
            throws Exception {
        seekBarUnit.setProgress(progress);
        return io.reactivex.Completable.complete();
    }

    private void onPatternsLoaded() throws Exception {
        // Selects the pattern matching lipstickType when present, then reports the pattern adapter
        // ready either way.
        final int index = patternAdapter.indexOfGuid(lipstickType.getGuid());
        if (index != -1) {
            skuUnit.setSelectedPattern(patternAdapter.getItem(index).getPatternItem());
        }
        onPatternAdapterReady();
    }

    @Override
    public void updatePatternVisibility() {
        // Patterns are hidden for lip art, whether it comes from the selected palette or is
        // applied in LiveSettings; the tab row needs only SKU items.
        final boolean isLipArt = getBeautyMode2() == BeautyMode.LIP_ART || LiveSettings.getInstance().isApplied(BeautyMode.LIP_ART);
        setPatternContainerVisible(skuUnit.hasSkuItems() && !isLipArt);
        patternMenuContainer.setVisibility((skuUnit.hasSkuItems() && !isLipArt) ? View.VISIBLE : View.GONE);
        setTabRecyclerVisible(skuUnit.hasSkuItems());
    }

    private void resetLipArtLoading() throws Exception {
        lipArtLoading.set(false);
    }

    private void resetCategoryLoading() throws Exception {
        categoryLoading.set(false);
    }

    /**
     * The tab view setup is deferred so it runs after the adapter exists.
     */
    public final io.reactivex.Completable initTabs(LipstickPanel.TabCategory tabCategory) {
        return loadTabAdapter(tabCategory)
                .andThen(io.reactivex.Completable.defer(this::initTabRecyclerView));
    }

    public final io.reactivex.Completable loadTabAdapter(LipstickPanel.TabCategory tabCategory) {
        // With the activity gone nothing is built, and tabAdapter stays null.
        if (!ActivityUtils.isAlive(getActivity())) {
            return io.reactivex.Completable.complete();
        }

        return LipArtHelper.INSTANCE.queryHasPremiumLipArt()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMapCompletable(show -> createTabAdapter(tabCategory, show));
    }

    /**
     * The Lip Art tab is chosen when lip art is applied or the launching intent's SKU type maps to
     * lip art; with no activity the launch info gets a null intent.
     */
    public final LipstickPanel.TabCategory getInitialTabCategory() {
        return (LiveSettings.getInstance().isApplied(BeautyMode.LIP_ART) || BeautyMode.valueOfSkuType(new BaseCameraPanel.LaunchInfo(getActivity() != null ? getActivity().getIntent() : null, getBeautyMode()).getSkuType()) == BeautyMode.LIP_ART) ?
                LipstickPanel.TabCategory.LIP_ART : LipstickPanel.TabCategory.ONE_COLOR;
    }

    private io.reactivex.CompletableSource createTabAdapter(LipstickPanel.TabCategory tabCategory,
                                    final Boolean show)
            throws Exception {
        // When this is true the tab list includes LIP_ART, which happens when lip art is not
        // IAP-restricted or premium lip art exists.
        final boolean hide = !LipArtHelper.INSTANCE.isIapRestricted(cameraCtrl.isVideoMode()) || show;

        this.tabAdapter = new LipstickTabCategoryAdapter(getActivity(), createTabMode(),
                tabCategories(hide));

        this.tabAdapter.setClickActionForAll(this::onTabClick);
        this.selectTab(tabCategory);

        return io.reactivex.Completable.complete();
    }

    /**
     * A tap on the selected tab does nothing; any other switches the tab and starts the lip art
     * loaders without a pattern menu, so their errors are only logged.
     */
    private boolean onTabClick(SelectableAdapter.SelectableViewHolder holder) {

        final int position = holder.getAdapterPosition();
        // the tab is same as before
        if (position == tabAdapter.getSelectedPosition()) {
            return true;
        }

        // for switching tab logic
        switchTabCategory(tabAdapter.getItem(position).getTabCategory());
        loadPaletteData(getTabCategory(), null);
        return true;
    }

    public final void setTabRecyclerVisible(final boolean show) {
        this.tabRecyclerView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Selects the reset item and clears every selection, resets the UI for no effect, hides the
     * picker controls, then reloads the pattern list on the query scheduler and updates visibility
     * once it is loaded.
     */
    public void selectResetItem(final int position) {
        paletteAdapter2.setSelectedPosition(position);

        patternAdapter.clearSelection();
        refreshPanelState();
        resetUiForNoEffect();

        skuUnit.clearSelection();
        if (cameraCtrl.isVideoMode() || isSkipIntro) {
            updateProductDisplay();
        }

        hideColorPicker();
        addDisposable(Single.fromCallable(this::getPatternItems)
                .subscribeOn(YmkDatabase.queryScheduler)
                .flatMap(this::refreshPatternAdapter)
                .subscribe(this::onPatternAdapterRefreshed, ErrorConsumers.LOG));
    }

    private SingleSource<List<app.colorlist.BasePatternAdapter.PatternItem>> refreshPatternAdapter(List<SkuUnit2.PatternItem> items)
            throws Exception {
        return patternAdapter.loadItems(items);
    }

    private void onPatternAdapterRefreshed(List items) throws Exception {
        updatePatternVisibility();
    }

    private void notifyPaletteSelected(int position) {
        selectColorItem(position);
    }

    /**
     * Lists every lipstick type except NONE in enum order and selects the one matching the pattern
     * guid; when none matches, an "undefined" entry is appended and selected, so with N listed
     * types its position is N.
     */
    private void updateTexturePatterns(String patternGuid) {
        final List<ColorPickerAdjuster.Pattern2> patterns = new LinkedList<>();
        int currentPosition = -1;
        for (YMKPrimitiveData.LipstickType type : YMKPrimitiveData.LipstickType.values()) {
            if (YMKPrimitiveData.LipstickType.NONE != type) {
                if (type.getGuid().equals(patternGuid)) {
                    currentPosition = patterns.size();
                }

                patterns.add(new ColorPickerAdjuster.Pattern2(type.getGuid(), type.getDisplayName(), type.hasShimmer(), type.isPaid()));
            }
        }

        if (currentPosition == -1) {
            currentPosition = patterns.size();
            patterns.add(new ColorPickerAdjuster.Pattern2("undefined", "undefined", false, false));
        }
        colorPickerUnit.setPatterns(patterns, currentPosition);
    }

    private void onDownloadError(Throwable throwable) throws Exception {
        LipArtHelper.INSTANCE.showError(throwable, getActivity());
    }

    /**
     * Selects and scrolls to the pattern, picks a default lipstick palette if none is selected,
     * and hands the selected palette to the SKU unit; intensity loads before the panel refresh.
     */
    public void onPatternClick(final int position) {
        logPanelEvent("onPatternClick position: " + position);

        patternAdapter.setSelectedPosition(position);
        ScrollHelper.postScrollIntoView(getPatternRecyclerView(), position, false);
        skuUnit.setSelectedPattern(patternAdapter.getSelectedItem().getPatternItem());

        selectDefaultPalette();

        if (paletteAdapter2.hasSelectedPalette()) {
            final SkuUnit2.PaletteItem paletteItem = paletteAdapter2.getSelectedItem().getPaletteItem();
            updateProductDisplay();
            skuUnit.setSelectedPalette(paletteItem);
        }

        showLipColorPreview(CloudExportHelper.getLipColorExportValue());

        // The Boolean is true when the SKU unit has no items, and it selects how the saved
        // intensity is looked up.
        addDisposable(updateIntensity(!skuUnit.hasSkuItems())
                .subscribe(this::refreshAfterPattern, ErrorConsumers.LOG));
    }

    public MakeupLookSettings.BaseSetting getCurrentSetting() {
        // Lip art data is reported when the selected palette item is lip art, lipstick data
        // otherwise.
        return getBeautyMode2() == BeautyMode.LIP_ART ? BeautyEffectBuilder.createLipArtData() : BeautyEffectBuilder.createLipstickData();
    }

    /**
     * selectColorItem runs on the subscribing thread, the pattern and intensity loads follow on
     * the query scheduler, and the panel reload is deferred onto the main thread so it sees their
     * results; the session closes at the end either way.
     */
    public void onPaletteClick(final int position) {

        logPanelEvent("onPaletteClick position: " + position);

        final Session session = openSession();
        io.reactivex.Completable.fromRunnable(() -> notifyPaletteSelected(position))
                .observeOn(YmkDatabase.queryScheduler)
                .andThen(loadCurrentPattern())
                .andThen(updateIntensity(!skuUnit.hasSkuItems()))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .andThen(io.reactivex.Completable.defer(this::reloadLipstickPanel))
                .doFinally(session::close)
                .subscribe(this::onPaletteLoaded, ErrorConsumers.LOG);
    }

    /**
     * An advisor in a consultation gets the index of the LiveSettings palette; otherwise the index
     * of the selected palette is returned.
     */
    public int getSelectedPaletteIndex() {

        final CameraPaletteAdapter adapter = getPaletteAdapter();

        if (useTeachingModeBaDefaultItemRule()) {
            final TraceSections.Section section = TraceSections.begin(TAG,
                    "indexOf::useTeachingModeBaDefaultItemRule()");

            final int index = adapter.indexOfGuid(LiveSettings.getInstance().getPaletteGuid(getBeautyMode()));

            section.close();
            return index;
        }

        final TraceSections.Section section = TraceSections.begin(TAG, "indexOf");
        int index = adapter.indexOf(skuUnit.getSelectedPalette());
        section.close();

        // fall back to the first palette when the selected one is not in the list
        if (index == -1 && skuUnit.getSelectedSku() != null) {
            index = 1;
            skuUnit.setSelectedPalette(adapter.getItem(1).getPaletteItem());
        }

        return index;
    }

    @Override
    public void logTryoutEvent(YMK1To1TryoutEvent.Operation operation) {
        // In a meeting, a tryout is not logged when exactly one of a look and a SKU is applied;
        // every other case is built and sent on the event scheduler.
        if (VideoConsultationUtility.isInMeeting() && YMK1To1TryoutEvent.Operation.TRYOUT == operation
                && (panelButtons.hasLookApplied() && !panelButtons.hasSkuApplied() || !panelButtons.hasLookApplied() && panelButtons.hasSkuApplied())) {
            return;
        }
        Single.fromCallable(() -> createTryoutEvent(operation)).subscribeOn(CLFlurryAgentHelper.EVENT_SCHEDULER).subscribe(SingleObservers.ignore());
    }

    private YMKTryoutEvent createTryoutEvent(YMK1To1TryoutEvent.Operation operation) throws Exception {
        // Both calls read the palette-derived mode, so lip art and lipstick tryouts are reported
        // under different features.
        YMKTryoutEvent event = EventHelper.createTryoutEvent(getBeautyMode2().getEventFeature(), YMKTryoutEvent.Page.LIVE_CAM, panelButtons, operation);
        // The event carries the applied setting's items and intensity.
        YMKTryoutEvent.applyFeatureToEvent(getBeautyMode2().getEventFeature(), getCurrentSetting(), event);
        event.send();
        return event;
    }

    public void updateMoreButtonVisibility() {
        if (moreButtonPanel == null) {
            return;
        }

        final boolean isLaunchByEvent = ActivityUtils.isAlive(getActivity()) && EventUnit.isLaunchedByEvent(getActivity().getIntent());
        // Hidden with no SKU items, in the China store, without IAP support, in video mode without
        // a subscription, when shopping is hidden, or when the launch came from an event.
        boolean hide = !skuUnit.hasSkuItems() || StoreProvider.CURRENT.isChina() || !PackageUtils.isIapSupported()
                || (cameraCtrl.isVideoMode() && !IAPInfo.getInstance().isSubscribed())
                || cameraCtrl.isShoppingHidden()
                || isLaunchByEvent;

        moreButtonPanel.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onLaunchReady() {

        if (ActivityUtils.isAlive(getActivity())) {
            final boolean launchedWithLook = LiveSettings.getInstance().isLookApplied();
            final BaseCameraPanel.LaunchInfo launch = new BaseCameraPanel.LaunchInfo(getActivity().getIntent(), getBeautyMode());
            final boolean isLipArtLaunch = launch.hasSku() &&
                    BeautyMode.valueOfSkuType(launch.getSkuType()) == BeautyMode.LIP_ART;

            // A look or a lip art SKU at launch moves the panel to the Lip Art tab, unless it is
            // already there or the tab adapter does not exist yet.
            if ((launchedWithLook || isLipArtLaunch) && getBeautyMode() != BeautyMode.LIP_ART && tabAdapter != null) {
                selectTab(LipstickPanel.TabCategory.LIP_ART);
                skuUnit.setBeautyMode(getBeautyMode());
                applyEnabledState2(false);
            }
        }

        // The base class's launch handling runs after any tab change made above.
        super.onLaunchReady();
    }

    @Override
    public void setupPaletteClickListeners() {
        paletteAdapter2.setClickAction(CameraPaletteAdapter.LivePaletteAdapter.ViewType.COLOR.ordinal(),
                new SelectableAdapter.ClickPredicate() {
                    @Override
                    public boolean accepts(
                            SelectableAdapter.SelectableViewHolder holder) {
                        final int position = holder.getAdapterPosition();
                        // A second tap on the selected colour, with the cache enabled, a pattern
                        // selected and not in video mode, opens the IAP preview for a premium
                        // pattern on SKU items.
                        if (position == paletteAdapter2.getSelectedPosition() &&
                                CacheInitializer.isEnabled() && patternAdapter.hasPatternSelected() && !cameraCtrl.isVideoMode()) {
                            final YMKPrimitiveData.PatternData patternData = patternAdapter.getSelectedItem().getPatternItem().getPatternData();
                            if (cameraCtrl instanceof CameraCtrl && ((CameraCtrl) cameraCtrl).canShowIapPreview() &&
                                    patternData.isPremium() && skuUnit.hasSkuItems()) {
                                // The preview is shown with a limit of 0 times before the IAP
                                // preview opens.
                                CameraLipstickPanel.this.showLipColorPreview(0);
                                ((CameraCtrl) cameraCtrl).openIapPreview(null);

                                // report IAP preview impression
                                new SubscriptionPanelEvent.Builder()
                                        .withPage("livecam_lipcolor_panel")
                                        .send();
                            }
                            return true;
                        }

                        // Same palette
                        if (position == paletteAdapter2.getSelectedPosition()) {
                            return true;
                        }

                        // One at a time!
                        if (panelButtons.isApplying()) {
                            return true;
                        }

                        // A tap is acted on only when it picks a new item and no apply is running.
                        LiveBaseFragment.startTryoutWithoutAnimation();

                        CameraLipstickPanel.this.onPaletteClick(holder.getAdapterPosition());
                        return true;
                    }
                });

        paletteAdapter2.setClickAction(CameraPaletteAdapter.LivePaletteAdapter.ViewType.NONE.ordinal(),
                new SelectableAdapter.ClickPredicate() {
                    @Override
                    public boolean accepts(
                            SelectableAdapter.SelectableViewHolder holder) {

                        // Same palette
                        if (holder.getAdapterPosition() == paletteAdapter2.getSelectedPosition()) {
                            return true;
                        }

                        // One at a time!
                        if (panelButtons.isApplying()) {
                            return true;
                        }

                        LiveBaseFragment.startTryoutWithoutAnimation();

                        // Resets to no effect and clears the guids, which switches the feature off
                        // in LiveSettings.
                        CameraLipstickPanel.this.selectResetItem(holder.getAdapterPosition());
                        CameraLipstickPanel.this.onApplyFailed();
                        CameraLipstickPanel.this.updateSelectedGuids("", "", "");
                        return true;
                    }
                });

        // replaces the listener registered just above for the same view type
        paletteAdapter2.setClickAction(CameraPaletteAdapter.LivePaletteAdapter.ViewType.NONE.ordinal(), this::onLipArtClick);

        // The three lip art view types each get their own handler below.
        paletteAdapter2.setClickAction(CameraPaletteAdapter.LivePaletteExAdapter.ViewType.LIP_ART.ordinal(), this::onLipArtItemClick);

        paletteAdapter2.setClickAction(CameraPaletteAdapter.LivePaletteExAdapter.ViewType.INPLACE_LIP_ART.ordinal(), this::onInPlaceLipArtClick);

        paletteAdapter2.setClickAction(CameraPaletteAdapter.LivePaletteExAdapter.ViewType.DEFAULT_LIP_ART.ordinal(), this::onDefaultLipArtClick);
    }

    /**
     * Selects the reset item; with no lip art palette stored it falls back to the lipstick tryout,
     * otherwise lip art is reapplied, and the stored guids are then cleared.
     */
    private boolean onLipArtClick(SelectableAdapter.SelectableViewHolder holder) {
        if (holder.getAdapterPosition() == paletteAdapter2.getSelectedPosition()) {
            return true;
        }

        // One at a time!
        if (panelButtons.isApplying()) {
            return true;
        }

        LiveBaseFragment.startTryoutWithoutAnimation();

        selectResetItem(holder.getAdapterPosition());

        if (StringUtils2.isEmpty(LiveSettings.getInstance().getPaletteGuid(BeautyMode.LIP_ART))) {
            applyLipStickTryout();
        } else {
            applyArtMakeup(cameraCtrl);
        }
        updateSelectedGuids("", "", "");

        return true;
    }

    private boolean onLipArtItemClick(SelectableAdapter.SelectableViewHolder holder) {
        // A second tap on the selected lip art item opens the IAP preview for a non-subscriber
        // when the selected pattern is paid, outside video mode; other taps apply the item unless
        // an apply is running.
        if (holder.getAdapterPosition() == paletteAdapter2.getSelectedPosition() &&
                !IAPInfo.getInstance().isSubscribed() && patternAdapter.hasPatternSelected() && !cameraCtrl.isVideoMode()) {
            final YMKPrimitiveData.PatternData patternData = patternAdapter.getSelectedItem().getPatternItem().getPatternData();
            if (cameraCtrl instanceof CameraCtrl && ((CameraCtrl) cameraCtrl).canShowIapPreview() &&
                    patternData.isPaid()) {
                ((CameraCtrl) cameraCtrl).openIapPreview(null);

                // report IAP preview impression
                new SubscriptionPanelEvent.Builder()
                        .withPage("livecam_lipart_panel")
                        .send();
            }
            return true;
        }

        if (panelButtons.isApplying()) {
            return true;
        }

        LiveBaseFragment.startTryoutWithoutAnimation();

        onPaletteClick(holder.getAdapterPosition());
        return true;
    }

    private boolean onInPlaceLipArtClick(SelectableAdapter.SelectableViewHolder holder) {
        final int position = holder.getAdapterPosition();
        ColorItemAdapter.ColorItemWrapper colorItem = (ColorItemAdapter.ColorItemWrapper) paletteAdapter2.getItem(position);
        // show the download progress of the clicked in-place item
        final View downloadContainer = holder.itemView.findViewById(R.id.downloadItemProgressContainer);
        downloadContainer.setVisibility(View.VISIBLE);
        final String pattern = colorItem.getPaletteItem().getGuid();
        // Download progress is a fraction scaled to a percentage, so 0.426 shows as 42; after the
        // download, the palette guids are read on the query scheduler.
        addDisposable(LipArtHelper.INSTANCE.downloadItemByGuid(pattern,
                progress -> ((ProgressBar) holder.itemView.findViewById(
                        R.id.downloadItemProgress)).setProgress((int) (progress.getProgress() * 100.0)))
                .observeOn(YmkDatabase.queryScheduler)
                .flatMap(result -> loadPalettesOf(pattern, result))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnError(e -> onDownloadError(e))
                .doFinally(() -> hideView(downloadContainer))
                .subscribe(list -> applyPatternResult(position, list), ErrorConsumers.LOG));
        return true;
    }

    private void applyPatternResult(int position, List list)
            throws Exception {
        // The first palette guid replaces the in-place item at the clicked position, which is then
        // selected and clicked; an empty list changes nothing.
        if (!CollectionUtils.isEmpty(list)) {
            paletteAdapter2.replaceWithSku(
                    new SkuUnit2.PaletteItem(
                            SkuManager2.PERFECT_SKU_INFO, (String) list.get(0), taskContext),
                    position);
            paletteAdapter2.setSelectedPosition(position);
            onPaletteClick(position);
        }
    }

    /**
     * Only a tap on an unselected item acts: with a network it starts the lip art loaders and dims
     * the item, and without one it shows the error.
     */
    private boolean onDefaultLipArtClick(SelectableAdapter.SelectableViewHolder holder) {
        if (paletteAdapter2.getSelectedPosition() != holder.getAdapterPosition()) {
            if (YMKNetworkAPI.isNetworkAvailable()) {
                loadPaletteData(LipstickPanel.TabCategory.LIP_ART, holder.itemView);
                setDownloading(holder.itemView, true);
            } else {
                LipArtHelper.INSTANCE.showError(null, getActivity());
            }
        }

        return true;
    }

    public static void hideView(View view) throws Exception {
        view.setVisibility(View.GONE);
    }

    private List loadPatternsBy(String patternGuid)
            throws Exception {
        return PanelDataCenter.getPaletteGuids(patternGuid, taskContext);
    }

    public final void applyEnabledState2(boolean effectOnly) {
        // effectOnly true reloads only the palette list; false also reloads the pattern section,
        // and calls made while a reload runs are dropped.
        if (!categoryLoading.getAndSet(true)) {
            final io.reactivex.Completable refresh = effectOnly ?
                    io.reactivex.Completable.complete() : loadPatternSection();

            addDisposable(initPaletteRecyclerView()
                    .andThen(refresh)
                    .doFinally(this::resetCategoryLoading)
                    .subscribe(this::onPaletteReset, ErrorConsumers.LOG));
        }
    }

    public final void updateBottomControls() {
        // The seek bar shows only on a lipstick tab when a palette past the reset item at position
        // 0 is selected.
        if (getTabCategory() != LipstickPanel.TabCategory.LIP_ART &&
                (paletteAdapter2.getSelectedPosition() > 0)) {
            skuUnit.showSeekBar();
        } else {
            seekBarUnit.setVisibility(View.GONE);
        }
    }

    public void restorePaletteSelection() {
        // A palette that is no longer in the adapter gives -1, which clears the selection.
        int ipos = paletteAdapter2.indexOf(skuUnit.getSelectedPalette());
        paletteAdapter2.setSelectedPosition(ipos);
    }

    public final void updateBeautyMode() {
        // The tab's mode is copied to the SKU unit, with every tab other than Lip Art counting as
        // lipstick.
        final BeautyMode beautyMode = getBeautyMode();
        if (beautyMode == BeautyMode.LIP_ART) {
            skuUnit.setBeautyMode(BeautyMode.LIP_ART);
        } else {
            skuUnit.setBeautyMode(BeautyMode.LIP_STICK);
        }
    }

    public final void updateLipArtInfo(String patternGuid) {
        // Lipstick shows the lip colour preview; lip art fetches preview info only for
        // non-subscribers on CameraCtrl.
        if (getBeautyMode2() == BeautyMode.LIP_STICK) {
            showLipColorPreview(CloudExportHelper.getLipColorExportValue());
        } else if (!IAPInfo.getInstance().isSubscribed() && cameraCtrl instanceof CameraCtrl) {
            addDisposable(LipArtHelper.INSTANCE.getPreviewInfo(patternGuid)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(this::launchPayloadPreview, CameraLipstickPanel::onPreviewInfoError));
        }
    }

    public void showLipColorPreview(int limitTimes) {
        // Nothing happens without a selected pattern or outside CameraCtrl, and none for
        // subscribers, without IAP, in the China store or for a non-premium pattern.
        if (patternAdapter == null || !patternAdapter.hasPatternSelected() ||
                !(cameraCtrl instanceof CameraCtrl)) {
            return;
        }

        final YMKPrimitiveData.PatternData patternData = patternAdapter.getSelectedItem().getPatternItem().getPatternData();
        if (IAPInfo.getInstance().isSubscribed() || !PackageUtils.isIapSupported()
                || StoreProvider.CURRENT.isChina() ||
                !patternData.isPremium()) {
            return;
        }

        final IAPStruct.PayloadPreviewInfo previewInfo = new IAPStruct.PayloadPreviewInfo();
        previewInfo.type = "LipColor";
        previewInfo.sourceType = "livecam_lipcolor_panel";
        previewInfo.backAction = "hide";
        previewInfo.limit_times = limitTimes;
        ((CameraCtrl) cameraCtrl).showPayloadPreview(previewInfo);
    }

    public static void onPreviewInfoError(Throwable throwable) throws Exception {
        Log.e(TAG, "get preview info data fail", throwable);
    }

    private void launchPayloadPreview(IAPStruct.PayloadPreviewInfo pi) throws Exception {
        // The fetched info is shown with its source rewritten to the lip art panel.
        pi.sourceType = "livecam_lipart_panel";
        ((CameraCtrl) cameraCtrl).showPayloadPreview(pi);
    }

    @WorkerThread
    public static PatternData.PatternParams createPatternFilter(String patternGuid, String paletteGuid,
                                                         NetworkTaskHelper.NetworkTaskContext taskContext) {
        // Reads the stored parameters of the pattern and palette pair from the readable database
        // for this task context.
        return PatternLookup.getPatternParams(YmkDatabase.getReadableDatabaseFor(taskContext), patternGuid, paletteGuid);
    }

    public final void updateLipstickType() {
        // Applies only to lipstick with SKU items; lip art leaves lipstickType and the palette
        // textures unchanged.
        final boolean isLipArt = getBeautyMode2() == BeautyMode.LIP_ART;
        if (skuUnit.hasSkuItems() && !isLipArt) {
            YMKPrimitiveData.LipstickType type;
            // An empty pattern, or a guid that maps to NONE, falls back to GLOSS.
            if (skuUnit.getSelectedPattern() != SkuUnit2.PatternItem.EMPTY) {
                type = YMKPrimitiveData.LipstickType.fromGuid(skuUnit.getSelectedPattern().getGuid());
            } else {
                type = defaultLipstickType;
            }
            if (type == YMKPrimitiveData.LipstickType.NONE) {
                type = defaultLipstickType;
            }
            boolean supportLipArt = skuUnit.getSelectedPattern().getPatternData().getBeautyMode() == BeautyMode.LIP_ART;
            // A selected pattern in the adapter overrides the type unless the SKU's pattern is lip
            // art, and it also supplies the texture id; otherwise an empty id is used.
            if (patternAdapter.hasSelection() && !supportLipArt) {
                type = YMKPrimitiveData.LipstickType.fromGuid(patternAdapter.getSelectedItem().getGuid());
            }
            lipstickType = type;
            final String textureId = patternAdapter.hasSelection() && !supportLipArt ? patternAdapter.getSelectedItem().getGuid() : "";
            paletteAdapter2.setLipstickTexture(type.getTextureName(), textureId);
        }
    }

    public void updatePaletteTexture(final boolean isPaletteReset) {

        final TraceSections.Section section = TraceSections.begin(TAG, "updatePaletteTexture");
        updateLipstickType();
        section.close();

        // The lip art preview info is refreshed only on the Lip Art tab with a pattern selected.
        if (patternAdapter.hasPatternSelected() && getTabCategory() == LipstickPanel.TabCategory.LIP_ART) {
            updateLipArtInfo(patternAdapter.getSelectedItem().getGuid());
        }
    }

    public boolean hasSelectedItem() {
        // With the cache enabled a palette alone counts as a selection; otherwise a pattern must
        // be selected too.
        if (CacheInitializer.isEnabled()) {
            return paletteAdapter2.hasSelectedPalette();
        } else {
            return paletteAdapter2.hasSelectedPalette() && patternAdapter.hasPatternSelected();
        }
    }

    /** The lipstick list binds its SKU buttons through setupRestrictedItems. */
    @Override
    public void openSkuPanel() {
        setupRestrictedItems();
    }

    public void setupRestrictedItems() {
        // A subscriber on the Lip Art tab gets the editable item panel and paletteAdapter2 is
        // replaced by what bindPanel returns; every other case binds by panel type.
        if (IAPInfo.getInstance().isSubscribed() && getTabCategory() == LipstickPanel.TabCategory.LIP_ART) {
            paletteAdapter2 = skuPanelHelper.bindPanel(paletteAdapter2, new SkuUnit.ItemPanel() {
                @Override
                public boolean shouldKeepEditing() {
                    return cameraCtrl.isShoppingHidden();
                }

                @Override
                public void hide() {
                    paletteAdapter2.setEditing(false);
                }

                @Override
                public void setBarrierListener(BarrierView.OnBarrierTouchListener listener) {
                    cameraCtrl.setBarrierListener(getView(), listener);
                }
            });
        } else {
            skuPanelHelper.bindItemWithType(paletteAdapter2, getPanelType());
        }
    }

    public io.reactivex.Completable applyEnabledState(boolean enabled) {
        // Resolves the tab from the palette, then updates the seek bar visibility on the thread
        // that finishes it.
        return setCategoryByPalette().andThen(io.reactivex.Completable.fromRunnable(this::updateBottomControls));
    }

    public void selectDefaultPalette() {
        // When nothing is selected, it picks the first lipstick palette among positions where
        // isNonHeaderAt is false; none qualifying leaves the selection empty.
        if (!paletteAdapter2.hasSelectedPalette()) {
            for (int i = 0; i < paletteAdapter2.getItemCount(); i++) {
                if (!paletteAdapter2.isNonHeaderAt(i) && paletteAdapter2.getItem(i).getPaletteItem().getPaletteData().getBeautyMode() == BeautyMode.LIP_STICK) {
                    paletteAdapter2.setSelectedPosition(i);
                    return;
                }
            }
        }
    }

    public io.reactivex.Completable refreshPatterns() {
        // Lipstick with SKU items keeps its pattern list; other cases reload the pattern section
        // and then select the lipstick-type pattern on the main thread.
        if (skuUnit.hasSkuItems() && !isLipArtMode()) {
            onPatternAdapterReady();
            return io.reactivex.Completable.complete();
        }
        return loadPatternSection().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnComplete(this::onPatternsLoaded);
    }

    @Override
    public void onFling(FlingGestureListener.Direction direction) {
        if (direction != FlingGestureListener.Direction.LEFT && direction != FlingGestureListener.Direction.RIGHT) {
            return;
        }
        final CameraPaletteAdapter adapter = getPaletteAdapter();
        // Flings are ignored with an empty adapter or while recording; outside lipstick mode one
        // position from 1 on must be other than an in-place lip art item.
        if (adapter != null && adapter.getItemCount() != 0 && !LiveMakeupCtrl.isRecording()) {
            // outside lipstick mode, fling only when some item is not an in-place Lip Art item
            boolean canFling = true;
            if (getBeautyMode() != BeautyMode.LIP_STICK) {
                canFling = false;
                for (int i = 1; i < adapter.getItemCount(); i++) {
                    if (adapter.getItemViewType(i)
                            != CameraPaletteAdapter.LivePaletteExAdapter.ViewType.INPLACE_LIP_ART.ordinal()) {
                        canFling = true;
                        break;
                    }
                }
            }
            if (!canFling) {
                return;
            }
            // The search starts after position 1, past the reset item, and treats position 0 as
            // selected when nothing is.
            final int next = findNextPosition(direction, 1, adapter.getItemCount(),
                    adapter.hasSelection() ? adapter.getSelectedPositions() : Collections.singleton(Integer.valueOf(0)));
            if (next != -1) {
                ScrollHelper.postScrollIntoView(getRecyclerView(), next, true);
                onPaletteClick(next);
            }
        }
    }

    /**
     * Moves one step per loop, LEFT to higher positions and RIGHT to lower ones, wrapping from
     * below first to count-1 and from count back to first, until the view type is neither a
     * divider nor in-place lip art.
     */
    public final int findNextPosition(FlingGestureListener.Direction direction, int first, int count, Collection<Integer> selected) {
        try {
            int position = Collections.max(selected).intValue();
            final int min = Collections.min(selected).intValue();
            // A selection of one or two neighbours moves from its lower end unless the fling is
            // LEFT: selected {4,5} flung RIGHT goes to 3, and flung LEFT goes to 6.
            if (position - min <= 1 && direction != FlingGestureListener.Direction.LEFT) {
                position = min;
            }
            // skip dividers and in-place Lip Art items, wrapping around at both ends
            do {
                position += direction == FlingGestureListener.Direction.LEFT ? 1 : -1;
                if (position < first) {
                    position = count - 1;
                }
                if (position >= count) {
                    position = first < count ? first : -1;
                }
            } while (paletteAdapter2.getItemViewType(position)
                    == CameraPaletteAdapter.LivePaletteExAdapter.ViewType.DIVIDER.ordinal()
                    || paletteAdapter2.getItemViewType(position)
                    == CameraPaletteAdapter.LivePaletteExAdapter.ViewType.INPLACE_LIP_ART.ordinal());
            return position;
        } catch (Throwable e) {
            // Any throw returns first; an empty selection, for instance, makes Collections.max
            // throw NoSuchElementException.
            return first;
        }
    }

    public List<SkuUnit2.PatternItem> getPatternItems() {
        // Must run on a worker thread; lip art offers only the default pattern.
        ThreadChecks.assertWorkerThread();
        if (getBeautyMode2() == BeautyMode.LIP_ART) {
            return Collections.singletonList(skuUnit.getDefaultPattern());
        }
        // With no palette selected and no SKU items, the variants are loaded from the palette
        // adapter; otherwise the SKU unit's patterns are used.
        return !paletteAdapter2.hasSelectedPalette() && !skuUnit.hasSkuItems() ? paletteAdapter2.loadSkuVariants(skuUnit) : skuUnit.getPatterns();
    }

    @Override
    public SkuUnit2.Builder createSkuUnitBuilder(PanelTemplate template) {
        SkuUnit2.Builder builder = new SkuUnit2.Builder(this, taskContext)
                .setVideoMode(cameraCtrl.isVideoMode())
                .enableCategories()
                .setSkipIntro(isSkipIntro)
                .setShowHeader(!VideoConsultationUtility.isInMeeting())
                .setOnSkuSelectedListener(this::onSkuSelected);
        // The category filter uses the tab selected when the builder is made.
        builder.setCategoryFilter(getTabCategory());
        boolean isBrandSku = QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId();
        // In a meeting the SKU bar is always hidden, and a brand SKU also switches the builder to
        // brand mode.
        if (VideoConsultationUtility.isInMeeting()) {
            if (isBrandSku) {
                builder.setBrandMode().enableCategories();
            }
            builder.hideSkuBar();
        }
        return builder;
    }

    @Override
    @WorkerThread
    public ListenableFuture<ApplyEffectCtrl.EffectFeature> applyCurrentEffect() {
        ThreadChecks.assertWorkerThread();
        final BeautyMode mode = getBeautyMode2();
        // When the mode being applied differs from the one applied, the other feature is applied
        // first so that LiveSettings' current mode follows.
        if (mode == BeautyMode.LIP_ART && LiveSettings.getInstance().isApplied(BeautyMode.LIP_STICK)) {
            applyLipStickTryout();
        } else if (mode == BeautyMode.LIP_STICK && LiveSettings.getInstance().isApplied(BeautyMode.LIP_ART)) {
            applyArtMakeup(cameraCtrl);
        }
        final ColorItemAdapter.ColorItemWrapper paletteEntry = paletteAdapter2.getSelectedItem();
        final String paletteGuid = paletteEntry.getGuid();
        String patternGuid;
        if (patternAdapter != null && patternAdapter.hasPatternSelected()) {
            patternGuid = patternAdapter.getSelectedItem().getGuid();
        } else {
            // A missing pattern is logged with a stack trace, and an empty guid is applied in its
            // place.
            Log.i(TAG, "pattern is null", new Throwable("pattern is null!"));
            patternGuid = "";
        }
        List<YMKPrimitiveData.ColorData> colors;
        // Lip art colours are read from the database; lipstick colours come from the palette
        // item's own list, put into a new ArrayList.
        if (mode == BeautyMode.LIP_ART) {
            colors = PanelDataCenter.getColors(paletteEntry.getPaletteItem().getPaletteData(), taskContext);
        } else {
            colors = new ArrayList<>(paletteEntry.getPaletteItem().getColors());
        }
        // No colours fails the apply and returns a failed future, so colorUpdating is not cleared
        // on this path.
        if (CollectionUtils.isEmpty(colors)) {
            onApplyFailed();
            return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
        }
        if (mode == BeautyMode.LIP_ART) {
            LipArtHelper.INSTANCE.applyColorIntensities(paletteGuid, colors);
        } else {
            // Every lipstick colour takes the slider value, so progress 65 gives each colour
            // intensity 65.
            for (YMKPrimitiveData.ColorData color : colors) {
                color.setIntensity(seekBarUnit.getProgress());
            }
        }
        ApplyEffectCtrl.ConfigurationBuilder builder = cameraCtrl.getApplyEffectCtrl().newConfiguration(mode)
                .setPatternIdForAll(patternGuid)
                .setPaletteIdForAll(paletteGuid)
                .setColorsForAll(colors)
                .setPayloadForAll(PanelDataCenter.getEffectHandler(new ApplyEffectCtrl.EffectConfig.EffectConfigBuilder()
                        .setMode(mode).setName(paletteGuid).setCategory(patternGuid).build()));
        if (mode == BeautyMode.LIP_ART) {
            // When face art is applied with guids, the item ids become the lip art pattern
            // followed by every face art guid, keeping both on the face.
            if (LiveSettings.getInstance().isApplied(BeautyMode.FACE_ART)) {
                List<String> faceArtGuids = LiveSettings.getInstance().getPatternGuids(BeautyMode.FACE_ART);
                List<String> patternGuids = new ArrayList<>();
                if (!CollectionUtils.isEmpty(faceArtGuids)) {
                    patternGuids.add(patternGuid);
                    patternGuids.addAll(faceArtGuids);
                    builder.setItemIdsForAll(patternGuids);
                }
            }
        }
        // The texture is prepared from the first colour of the first setting, which the empty
        // check above guarantees exists.
        PanelDataCenter.prepareTexture(mode, builder.getSetting(0).colors.get(0), taskContext);
        ApplyEffectCtrl.EffectFeature feature = builder.build();
        ListenableFuture<ApplyEffectCtrl.EffectFeature> future = cameraCtrl.getLiveCamCtrl().applyEffect(feature);
        final String pattern = patternGuid;
        final List<YMKPrimitiveData.ColorData> colorList = colors;
        // The parameters are read on the thread that completes the apply, and the callback runs on
        // the main thread through PfCommons.post.
        Futures.addCallback(Futures.transform(future, new Function<ApplyEffectCtrl.EffectFeature, PatternData.PatternParams>() {
            @Override
            @NullableDecl
            public PatternData.PatternParams apply(@NullableDecl ApplyEffectCtrl.EffectFeature appliedFeature) {
                return createPatternFilter(pattern, paletteGuid, taskContext);
            }
        }, com.google.common.util.concurrent.MoreExecutors.directExecutor()), new com.google.common.util.concurrent.FutureCallback<PatternData.PatternParams>() {
            @Override
            public void onFailure(@NonNull Throwable t) {
                Log.w(TAG, "apply", t);
            }

            @Override
            public void onSuccess(PatternData.PatternParams patternParams) {
                // The picker is left alone while the user is touching it, but colorUpdating is
                // cleared either way.
                if (!colorPickerUnit.isTouchPressed()) {
                    CameraLipstickPanel.this.applyPaletteColors(pattern, colorList, patternParams);
                }
                colorUpdating.set(false);
                CameraLipstickPanel.this.updatePatternVisibility();
                CameraLipstickPanel.this.onEffectApplied();
            }
        }, PfCommons::post);
        return future;
    }

    @WorkerThread
    public final void applyLipStickTryout() {
        LiveSettings.getInstance().setCurrentMode(BeautyMode.LIP_STICK);
        panelButtons.setLook("", null);
        BaseCameraPanel.applyColorEffect(cameraCtrl, BeautyMode.LIP_STICK, panelButtons.isPreviewPaused());
    }

    public void refreshHsv() {
        // Binds the seek bar to the SKU unit's selection, with null as the second argument.
        skuUnit.bindSeekBar(seekBarUnit, null);
    }

    public void setPatternContainerVisible(boolean visible) {
        getPatternContainer().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public SkuPanel.SkuListener getSkuListener() {
        return skuListener;
    }

    @Override
    public CameraPaletteAdapter createPaletteAdapter(boolean noInitSeek) {
        // The field is set as the adapter is returned, so later code can use paletteAdapter2
        // directly.
        return paletteAdapter2 = new CameraPaletteAdapter.LiveLipstickAdapter(getActivity(), noInitSeek, taskContext);
    }

    @Override
    public CameraPatternAdapter createPatternAdapter(RecyclerView recyclerView, boolean noInitSeek) {
        return new CameraPatternAdapter.LipstickPatternAdapter(this, recyclerView, noInitSeek);
    }

    /** The tab list selects the category's tab. */
    private void selectTab(LipstickPanel.TabCategory category) {
        tabAdapter.setSelectedPosition(tabAdapter.indexOfTabCategory(category));
    }

    /** The lipstick tabs, Lip Art among them only when it is offered. */
    private static List<LipstickPanel.TabCategory> tabCategories(boolean withLipArt) {
        // Keeps the enum order and drops only LIP_ART when it is not wanted.
        final List<LipstickPanel.TabCategory> categories = new ArrayList<>();
        for (LipstickPanel.TabCategory category : LipstickPanel.TabCategory.values()) {
            if (withLipArt || category != LipstickPanel.TabCategory.LIP_ART) {
                categories.add(category);
            }
        }
        return categories;
    }

    /** The palettes that belong on the tab (as resolveTabCategory sorts them). */
    @WorkerThread
    private List<SkuUnit2.PaletteItem> palettesOfTab(List<SkuUnit2.PaletteItem> palettes, LipstickPanel.TabCategory tabCategory) {
        final List<SkuUnit2.PaletteItem> result = new ArrayList<>();
        for (SkuUnit2.PaletteItem palette : palettes) {
            // Palettes without data are skipped; the rest are sorted by resolveTabCategory, which
            // may query the database for each multi-colour palette.
            if (palette.getPaletteData() != null && resolveTabCategory(palette, taskContext) == tabCategory) {
                result.add(palette);
            }
        }
        return result;
    }

    private static void showNetworkError(android.app.Activity activity) {
        // The toast is skipped when the activity is gone.
        if (ActivityUtils.isAlive(activity)) {
            android.widget.Toast.makeText(activity, R.string.check_connection_prompt, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /** The pattern menu is dimmed and takes no taps while its items download. */
    private static void setDownloading(View patternMenu, boolean downloading) {
        // Half alpha marks the menu as busy while taps are blocked.
        patternMenu.setEnabled(!downloading);
        patternMenu.setAlpha(downloading ? 0.5F : 1F);
    }

    /** The tab list shows the selected tab again (the palette list behind it changed). */
    private void refreshPaletteTabs() {
        if (tabAdapter != null) {
            tabAdapter.notifyDataSetChanged();
        }
    }

    /** The advisor of a consultation starts from the item the live settings hold, not the SKU's. */
    private boolean useTeachingModeBaDefaultItemRule() {
        return panelButtons.isInConsultation() && panelButtons.isAdvisor();
    }

    /** The live settings take the picked pattern and palette; none at all switches the mode off. */
    private void updateSelectedGuids(String patternGuid, String paletteGuid, String colorGuid) {
        final LiveSettings settings = LiveSettings.getInstance();
        settings.setPatternGuid(getBeautyMode(), patternGuid);
        settings.setPaletteGuid(getBeautyMode(), paletteGuid);
        // The feature is disabled only when all three guids are empty; the colour guid is not
        // stored.
        if (TextUtils.isEmpty(patternGuid) && TextUtils.isEmpty(paletteGuid) && TextUtils.isEmpty(colorGuid)) {
            settings.disableFeature(getBeautyMode());
        }
    }

    /**
     * The pattern parameters the colour picker's shimmer controls stand for: the shimmer colour
     * from hue, saturation and brightness (0..100), its intensity, density (contrast), gloss
     * (reflection) and glow (contour).
     */
    static PatternData.PatternParams shimmerParams(int hue, int saturation, int brightness, int intensity,
                                                   int contrast, int reflectionIntensity, int contourIntensity) {
        // Saturation and brightness are scaled from 0..100 to 0..1, and the alpha byte is masked
        // off, so hue 0 at 100/100 gives the colour 0xFFFF0000 and the string "FF0000".
        final com.google.gson.JsonObject config = new com.google.gson.JsonObject();
        final int color = android.graphics.Color.HSVToColor(new float[]{hue, saturation / 100F, brightness / 100F});
        config.addProperty("shimmer_color", String.format("%06X", color & 0xFFFFFF));
        config.addProperty("shimmer_intensity", intensity);
        config.addProperty("shimmer_density", contrast);
        config.addProperty("gloss", reflectionIntensity);
        config.addProperty("shimmer_glow", contourIntensity);
        // The JSON config is wrapped as pattern parameters with false as the second argument.
        return new PatternData.PatternParams(config, false);
    }

    public class LipColorPanelListener extends BaseCameraPanel.PanelListener {
        @Override
        public void onFeatureUsed() {
            YMKAllFeaturesClicksEvent.Builder event = new YMKAllFeaturesClicksEvent.Builder(null);
            event.eventFeature = YMKFeatures.EventFeature.LipColor;
            event.send();
        }
    }
}
