/*
 * Runs the hair-dye camera panel, where a colour comes either from single palette colours or from
 * two-colour SKU sets, each on its own tab page of a ViewFlipper. Palette items are fetched on a
 * worker scheduler and bound on the main thread. SKU sets load through the DalveTroHolder into
 * PeltaRelDalveTroAdapter, and only when the first SKU selection has states. Picking either kind
 * updates the shared skuUnit and calls applyFilterAsync. applyMakeupFilter runs on a worker thread
 * and builds a PeltaRel payload from the current set state, or else from the palette colour and
 * both seek bars. onPanelCreated must build the tabs and palette before any load, and each
 * loadPalettes call rebuilds the seek bars before items are bound.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import app.beauty.settings.BeautyEffectBuilder;
import app.beauty.settings.LiveBaseFragment;
import app.colorlist.ColorItemAdapter;
import app.colorlist.SelectableAdapter;
import app.editflow.ScrollHelper;
import app.editflow.Session;
import app.appinfo.PfCommons;
import app.content.DeviceTierHelper;
import app.network.request.TaggingRequest;
import app.response.SkuListResponse;
import app.sku2.SkuSelection;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import app.dalvetro.DalveTroSupportedPattern;
import app.threading.ThreadChecks;
import executor.AppSchedulers;
import app.util.CollectionUtils;
import app.util.ResourceUtils;
import peltarel.PeltaRelDalveTroAdapter;
import rx.CompletableObservers;
import rx.ErrorConsumers;
import analytics2.FeatureRoomPageViewEvent;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.BaseCameraPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKHairCamEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKTryoutEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.FeatureTabUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.DalveTroProductItemInfoUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.DalveTroHolder;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.peltarel.PeltaRelPanel;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SupportedMode;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.PeltaRel;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * Fixes the base panel's hooks to the HAIR_DYE mode and adds the two-colour SKU set path beside
 * the inherited palette path.
 */
public final class OneBrandPeltaRelPanel extends OneBrandBasePanel {
    /**
     * Holds one page per tab. The tab callbacks show the child whose index they receive, and
     * MenuUnit.reset returns it to child 0.
     */
    public ViewFlipper categoryFlipper;
    /**
     * Built in onActivityCreated from the device-tier background executor and handed to the set
     * adapter, so initDalveTroGrid depends on onActivityCreated having run.
     */
    public io.reactivex.Scheduler featureLoader;
    /**
     * Written by the two tab callbacks and read by getTagNames: false lists the tag group names,
     * true keeps only the product label.
     */
    public boolean fromTab;
    /**
     * Stays null until a set is applied through updateDalveTroProductInfo, so the show and hide
     * helpers check for null first.
     */
    public DalveTroProductItemInfoUnit productItemInfoUnit;
    public RecyclerView recyclerView;
    /**
     * Stays null until initDalveTroGrid runs, which loadDalveTroPanel does only when the first SKU
     * selection has set states. onCleanup and the palette branch of applyMakeupFilter check it for
     * null.
     */
    public PeltaRelDalveTroAdapter dalveTroAdapter;
    /**
     * Shown while the SKU bar is open and made INVISIBLE when it is closed, by onPositionChanged.
     */
    public View mainMenuView;
    /** The camera's top bar and shutter row: hidden while the SKU bar is open. */
    public View topControlView;
    /**
     * Hidden and restored by onPositionChanged together with topControlView.
     */
    public View bottomControlView;
    /**
     * Folds and opens categoryFlipper. It is created in initTabs, so onCleanup and
     * onPositionChanged require initTabs to have run.
     */
    public MenuUnit menuUnit;
    /**
     * Replaced by every initPalette call, so applyItems has to set the items and click listeners
     * on the new instance again.
     */
    public ColorItemAdapter<?, ?, ?> paletteAdapter;
    /**
     * Recreated by every loadPalettes call. Its progress becomes the colour intensity of a
     * single-colour effect.
     */
    public SeekBarUnit colorSeekBar;
    /**
     * Recreated alongside colorSeekBar. Its progress becomes the shine intensity of a
     * single-colour effect.
     */
    public SeekBarUnit shineSeekBar;
    /**
     * Grid of SKU sets, looked up only when initDalveTroGrid runs.
     */
    public RecyclerView multiColorGridView;
    /**
     * Created in initTabs. getPanelMargin checks it for null because the margin can be asked for
     * before initTabs runs.
     */
    public OneBrandPeltaRelPanel.PeltaRelTabUnit tabUnit;
    /**
     * Returned by getDefaultSkuState. Its only override sends a page-view event for the PeltaRel
     * feature.
     */
    public SkuPanel.SkuCallback skuPanelCallback = new OneBrandBasePanel.PanelReadyListener() {
        @Override
        public void logEvent() {
            (new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.PeltaRel)).send();
        }
    };

    public OneBrandPeltaRelPanel() {
    }

    @Override
    public BeautyMode getBeautyMode() {
        // This mode is what onActivityCreated and onDestroy switch in LiveSettings, and what keys
        // the effect configuration in applyMakeupFilter.
        return BeautyMode.HAIR_DYE;
    }

    @Override
    public YMKTryoutEvent.Page getTryoutPage() {
        return YMKTryoutEvent.Page.HAIR_CAM;
    }

    /**
     * Picks a dimension resource by case. With consultation on and selectedTab VISIBLE it uses
     * t103dp, and with the tab hidden it uses t80dp. With consultation off it uses t95dp whatever
     * the tab does. Before initTabs it falls back to the hidden-tab choice. selectFirstItem makes
     * the tab visible and then calls updateSliderValue, so the margin switches from t80dp to
     * t103dp once sets exist.
     */
    @Override
    public float getPanelMargin() {
        int dimenId;
        if (this.tabUnit != null && this.tabUnit.selectedTab != null) {
            if (QuickLaunchPreferenceHelper.ConsultationPrefs.isEnabled()) {
                if (this.tabUnit.selectedTab.getVisibility() == View.VISIBLE) {
                    dimenId = R.dimen.t103dp;
                } else {
                    dimenId = R.dimen.t80dp;
                }
            } else {
                dimenId = R.dimen.t95dp;
            }

            return (float) ResourceUtils.getDimensionPixelSize(dimenId);
        } else {
            dimenId = QuickLaunchPreferenceHelper.ConsultationPrefs.isEnabled() ? R.dimen.t80dp : R.dimen.t95dp;
            return (float) ResourceUtils.getDimensionPixelSize(dimenId);
        }
    }

    @Override
    public MakeupLookSettings.BaseSetting getEditSetting() {
        // Each call gets a new hair-dye setting from the builder.
        return BeautyEffectBuilder.createPeltaRelData();
    }

    @Override
    public RecyclerView getPatternRecyclerView() {
        // No pattern list is shown here, because the set grid handles patterns.
        return null;
    }

    @Override
    @Nullable
    public OneBrandPatternAdapter getPatternAdapter() {
        return null;
    }

    @Override
    public ColorItemAdapter<?, ?, ?> getPaletteAdapter() {
        return this.paletteAdapter;
    }

    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        return this.skuPanelCallback;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Wraps the tier-dependent background executor as an Rx scheduler for the set adapter's
        // loading work.
        this.featureLoader = io.reactivex.schedulers.Schedulers.from(DeviceTierHelper.getBackgroundExecutor(this.getChildFragmentManager()));
        // Low-tier devices never enable the live feature, and onDestroy checks the same condition
        // so that enable and disable stay paired.
        if (!DeviceTierHelper.isLowTier()) {
            LiveSettings.getInstance().enableFeature(this.getBeautyMode());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!DeviceTierHelper.isLowTier()) {
            LiveSettings.getInstance().disableFeature(this.getBeautyMode());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // Keeps the inflated layout in rootView as well as returning it. attachToRoot is false so
        // the container attaches it itself.
        return this.rootView = inflater.inflate(R.layout.panel_live_cam_base_onebrand_hair_dye, group, false);
    }

    public final DalveTroHolder createDalveTroHolder() {
        // Each call builds a new holder bound to the activity and the HAIR_DYE mode.
        return (new DalveTroHolder.Builder(this.getActivity(), BeautyMode.HAIR_DYE)).build();
    }

    @Override
    public SkuUnit2.Builder createSkuUnitBuilder() {
        // This panel lists SKU sets (hair dye series) through its own holder.
        return super.createSkuUnitBuilder().setDalveTroHolder(this.createDalveTroHolder());
    }

    @Override
    public void onPanelCreated() {
        // The base setup runs first. The views found next are the ones onPositionChanged toggles.
        super.onPanelCreated();
        this.mainMenuView = this.findView(R.id.live_makeup_main_menu);
        this.topControlView = this.findView(R.id.cameraTopBarContainer);
        this.bottomControlView = this.findView(R.id.cameraMediaButtonContainer);
        // Tabs are built before the palette. If selectTab calls back at once, paletteAdapter is
        // still null and hasSelectedColor returns false, so no SKU info is updated yet.
        this.initTabs();
        this.initPalette();
    }

    public final void initTabs() {
        this.categoryFlipper = (ViewFlipper) this.findView(R.id.categoryFlipper);
        this.menuUnit = new MenuUnit(this.categoryFlipper);
        // The callbacks reach the panel's fields lazily, so they see whatever adapter the latest
        // initPalette set.
        this.tabUnit = new OneBrandPeltaRelPanel.PeltaRelTabUnit(this.getView()) {
            @Override
            public void onSingleColorSelected(View view, int index, boolean animate) {
                // fromTab false makes getTagNames list the tag group names. On the two-color tab it is
                // true, and only the product label is kept.
                fromTab = false;
                OneBrandPeltaRelPanel.this.refreshSelections();
                // Shows the flipper page whose index is the selected tab's index.
                categoryFlipper.setDisplayedChild(index);
                OneBrandPeltaRelPanel.this.hideProductInfo();
                // SKU info is updated only when a real colour is chosen, not when nothing or the
                // none item is selected.
                if (hasSelectedColor()) {
                    OneBrandPeltaRelPanel.this.updateSkuInfo(((ColorItemAdapter.ColorItemWrapper) paletteAdapter.getSelectedItem()).getPaletteItem());
                }

            }

            @Override
            public void onTwoColorsSelected(View view, int index, boolean animate) {
                fromTab = true;
                OneBrandPeltaRelPanel.this.refreshSelections();
                categoryFlipper.setDisplayedChild(index);
                // Opening the two-colour tab shows the set's product info and unfolds the pages
                // even if the SKU bar had folded them.
                OneBrandPeltaRelPanel.this.showProductInfo();
                OneBrandPeltaRelPanel.this.menuUnit.expand();
            }

            public final boolean hasSelectedColor() {
                SelectableAdapter adapter = paletteAdapter;
                // A position of -1 means no selection. The cast requires paletteAdapter to be a
                // HeaderColorAdapter so that it can report the none item.
                return adapter != null && adapter.getSelectedPosition() != -1 && !((app.colorlist.HeaderColorAdapter<?, ?, ?>) adapter).isNoneItem(adapter.getSelectedPosition());
            }
        };
        this.tabUnit.setClickListeners();
        // The tab strip stays hidden until selectFirstItem finds sets. The panel starts on the
        // single-colour tab.
        this.tabUnit.setSelectedTabVisibility(View.GONE);
        this.tabUnit.selectTab(this.tabUnit.singleColorListener);
    }

    public final void initDalveTroGrid() {
        this.multiColorGridView = (RecyclerView) this.findView(R.id.multiColorGridView);
        // Uses two view factories: one for the none placeholder, which selectPendingDalveTro and
        // onCleanup treat as position 0, and one for two-colour set cells. featureLoader is passed
        // for the adapter's own background work.
        this.dalveTroAdapter = new PeltaRelDalveTroAdapter(this.getActivity(), new PeltaRelDalveTroAdapter.DalveTroViewHolderFactory.PlaceholderViewHolderFactory(R.layout.item_color_peltarel_sku_set_none_live_y4b), new PeltaRelDalveTroAdapter.DalveTroViewHolderFactory.TwoColorViewHolderFactory(R.layout.item_color_peltarel_sku_set_color_live_y4b), this.featureLoader);
        this.multiColorGridView.setAdapter(this.dalveTroAdapter);
        // Click actions are attached once the adapter exists, because setDalveTroClickListener
        // dereferences it.
        this.setDalveTroClickListener();
    }

    public final void initSeekBars() {
        (this.colorSeekBar = new SeekBarUnit.FirstSeekBarUnit(this.getView()) {
            @Override
            public void onProgressChanged(int progress, boolean fromUser, boolean isTracking) {
                if (fromUser) {
                    OneBrandPeltaRelPanel.this.applyFilterAsync();
                    if (!isTracking) {
                        new YMKHairCamEvent(YMKHairCamEvent.Operation.COLOR_INTENSITY).send();
                    }
                }
            }
        }).setProgress(50);
        this.colorSeekBar.setTitle(R.string.beautifier_color);
        (this.shineSeekBar = new SeekBarUnit.SecondSeekBarUnit(this.getView()) {
            @Override
            public void onProgressChanged(int progress, boolean fromUser, boolean isTracking) {
                if (fromUser) {
                    OneBrandPeltaRelPanel.this.applyFilterAsync();
                    if (!isTracking) {
                        new YMKHairCamEvent(YMKHairCamEvent.Operation.SHINE_INTENSITY).send();
                    }
                }
            }
        }).setProgress(50);
        this.shineSeekBar.setTitle(R.string.beautifier_hair_dye_shine);
        // Gives skuUnit the fresh pair so later intensity restores act on these instances rather
        // than on the ones from a previous load.
        this.skuUnit.setSeekBars(this.colorSeekBar, this.shineSeekBar);
    }

    /**
     * The seek bars are rebuilt on every load and handed to skuUnit before any palette item
     * is bound.
     */
    @Override
    public io.reactivex.Completable loadPalettes(final boolean isFromDownload) {
        this.initSeekBars();
        // Palette items finish loading first. onPalettesLoaded then runs on the main thread,
        // because loadPaletteItems switches there before applying items.
        return this.loadPaletteItems().andThen(io.reactivex.Completable.fromRunnable(() -> this.onPalettesLoaded(isFromDownload)));
    }

    /**
     * A selection already in the adapter is applied again. The effect is applied (applyFilterAsync) only for loads
     * that come from a download.
     */
    private void onPalettesLoaded(boolean isFromDownload) {
        this.refreshSelections();
        // Skipped when nothing is selected (-1), so the SKU info and the effect stay unchanged.
        if (this.paletteAdapter.getSelectedPosition() != -1) {
            this.updateSkuInfo(((ColorItemAdapter.ColorItemWrapper) this.paletteAdapter.getSelectedItem()).getPaletteItem());
            if (isFromDownload) {
                this.applyFilterAsync();
            }
        }
    }

    public final io.reactivex.Completable loadPaletteItems() {
        // Builds a new adapter and attaches it right away. This touches views while the
        // Completable is being assembled, so callers must be on the main thread.
        this.initPalette();
        this.recyclerView.setAdapter(this.paletteAdapter);
        // Fetches the list with loadPaletteItemList on WORKER, moves to the main thread, then
        // applyItems fills the adapter there.
        return io.reactivex.Single.fromCallable(this::loadPaletteItemList).subscribeOn(AppSchedulers.WORKER).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).flatMapCompletable(this::applyItemsAsync);
    }

    @Override
    public io.reactivex.Completable loadSelection(boolean isInBackground) {
        String pendingGuid = LiveSettings.getInstance().getItemGuid(this.getBeautyMode());
        // Returns at once when there is no pending guid and no initial SKU is still waiting.
        // Example: the initial SKU was already consumed and the guid is empty, so the result
        // completes immediately.
        if ((!this.skuUnit.hasInitialSku() || this.skuUnit.isInitialSkuConsumed()) && TextUtils.isEmpty(pendingGuid)) {
            return io.reactivex.Completable.complete();
        } else {
            // A pending guid takes priority and selects a set. Otherwise the palettes load and the
            // initial SKU is marked consumed. defer delays the set lookup until subscription.
            return !TextUtils.isEmpty(pendingGuid) ? io.reactivex.Completable.defer(() -> this.selectPendingDalveTro(pendingGuid)) : this.loadPalettes(isInBackground).andThen(io.reactivex.Completable.fromRunnable(this::onPalettesReady));
        }
    }

    private void onPalettesReady() {
        // After this, loadSelection with no pending guid completes without loading again.
        this.skuUnit.markInitialSkuConsumed();
    }

    /** "None" can be chosen unless the advisor locks the SKUs (a locked unit keeps a set on). */
    private boolean allowsNoneSelection() {
        return !this.isSkuLocked();
    }

    /** The tabs' colour and SKU set pages: open while the SKU bar is closed, folded while it is open. */
    public static final class MenuUnit {
        private final ViewFlipper pages;

        MenuUnit(ViewFlipper pages) {
            this.pages = pages;
        }

        public void expand() {
            pages.setVisibility(View.VISIBLE);
        }

        public void collapse() {
            pages.setVisibility(View.GONE);
        }

        /** Back to the first page, open. */
        public void reset() {
            pages.setDisplayedChild(0);
            expand();
        }
    }

    // Switches to the two-color tab and selects the sku set with the given guid
    private io.reactivex.CompletableSource selectPendingDalveTro(String dalveTroGuid) throws Exception {
        // Switches to the two-colour tab before the lookup so the grid page is showing when the
        // selection lands.
        this.tabUnit.selectTab(this.tabUnit.twoColorListener);
        DalveTroHolder.DalveTroState state = this.skuUnit.getDalveTroHolder().getDalveTroState(dalveTroGuid);
        int position = this.dalveTroAdapter.indexOfSkuItem(state);
        // A result of 0 or below means the placeholder or no match. When none cannot be chosen,
        // the first real set at 1 is selected instead. Example: a locked unit whose guid is
        // missing from the grid gets index 1.
        if (position <= 0 && !this.allowsNoneSelection()) {
            return this.selectDalveTroAsync(1);
        }
        return this.selectDalveTroAsync(position);
    }

    private io.reactivex.CompletableSource applyItemsAsync(List skuItemList) throws Exception {
        // The items are applied when subscribed, on the main thread that loadPaletteItems switched
        // to.
        return io.reactivex.Completable.fromRunnable(() -> {
            this.applyItems(skuItemList);
        });
    }

    private List loadPaletteItemList() throws Exception {
        // Runs on WORKER because loadPaletteItems subscribes this callable there.
        return this.skuUnit.getPaletteItems();
    }

    private void applyItems(List skuItemList) {
        (new SkuUnit(this.skuUnit.getSkuPanel())).bindItem(this.paletteAdapter);
        this.paletteAdapter.setItems(skuItemList);
        // Listeners go on after setItems, so they always target the adapter that initPalette just
        // created.
        this.setPaletteClickListeners();
    }

    public final io.reactivex.Single<List<SkuSelection>> loadSkuSelections() {
        return io.reactivex.Single.fromCallable(new Callable<List<SkuSelection>>() {
            @Override
            public List<SkuSelection> call() throws Exception {
                // Copies the vendor selections into a new list on WORKER, for the source that
                // skuUnit reports.
                return Lists.newArrayList(SkuManager2.getSkuDao().getSkuVendors(OneBrandPeltaRelPanel.this.skuUnit.getSkuListSource()));
            }
        }).subscribeOn(AppSchedulers.WORKER);
    }

    public static boolean isDalveTroAvailable(DalveTroHolder dalveTroHolder, List skuSelectionList) throws Exception {
        // An empty or null list disables sets. Otherwise only the first selection's name is
        // checked for states.
        if (CollectionUtils.isEmpty(skuSelectionList)) {
            return false;
        } else {
            List dalveTroList = dalveTroHolder.getDalveTroStates(((SkuSelection) skuSelectionList.get(0)).name);
            return !CollectionUtils.isEmpty(dalveTroList);
        }
    }

    private String selectFirstItem(List skuSelectionList) throws Exception {
        // Runs on the main thread. It shows the tab strip, recomputes the margin now that the tab
        // is visible, and builds the grid. It returns the first selection's name as the id to
        // load.
        this.tabUnit.setSelectedTabVisibility(View.VISIBLE);
        this.updateSliderValue();
        this.initDalveTroGrid();
        return ((SkuSelection) skuSelectionList.get(0)).name;
    }

    public final io.reactivex.Completable loadDalveTroPanel(DalveTroHolder dalveTroHolder) {
        // If no sets are available, filter leaves an empty Maybe, so the Completable finishes
        // without building the grid or loading states.
        return dalveTroHolder.getCompletable().andThen(this.loadSkuSelections()).filter(list -> isDalveTroAvailable(dalveTroHolder, list)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).map(this::selectFirstItem).flatMapCompletable(skuSelectionId -> this.loadDalveTroStates(dalveTroHolder, skuSelectionId));
    }

    public final io.reactivex.Completable loadDalveTroStates(DalveTroHolder dalveTroHolder, String skuSelectionId) {
        return io.reactivex.Single.fromCallable(() -> {
            // Lists the states on the subscribing thread, hands them to the adapter on io, then
            // loads the current state's patterns, which defer fetches at subscription.
            return loadSkuList(dalveTroHolder, skuSelectionId);
        }).observeOn(io.reactivex.schedulers.Schedulers.io()).flatMapCompletable(this::setDalveTroItems).observeOn(io.reactivex.schedulers.Schedulers.io()).andThen(io.reactivex.Completable.defer(this::fetchCurrentDalveTro));
    }

    private io.reactivex.CompletableSource setDalveTroItems(List dalveTroStates) throws Exception {
        // The adapter prepares its cells from the states, using the NetworkTaskHelper singleton
        // for any downloads.
        return this.dalveTroAdapter.prepareDalveTroData(dalveTroStates, NetworkTaskHelper.getInstance());
    }

    public static List loadSkuList(DalveTroHolder dalveTroHolder, String selectedSkuSelectionId) throws Exception {
        return dalveTroHolder.getDalveTroStates(selectedSkuSelectionId);
    }

    private io.reactivex.CompletableSource fetchCurrentDalveTro() throws Exception {
        // Reads the holder's current state when subscribed, so it uses whatever state the adapter
        // preparation left.
        return this.skuUnit.getDalveTroHolder().getCurrentState().loadPatterns();
    }

    public final void setDalveTroClickListener() {
        this.dalveTroAdapter.setClickActionForAll((holder) -> {
            // Each click opens a session that doFinally closes on success or error. The
            // subscription is kept with addDisposable, and errors go to the logger.
            Session session = this.openSession();
            this.addDisposable(this.selectDalveTroAsync(holder.getAdapterPosition()).doFinally(session::close).subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.errorLogger));
            return true;
        });
    }

    public final io.reactivex.Completable selectDalveTroAsync(int position) {
        // The position is looked up only when the Completable is subscribed.
        return io.reactivex.Completable.defer(() -> this.selectDalveTro(position));
    }

    private io.reactivex.CompletableSource selectDalveTro(int position) throws Exception {
        this.dalveTroAdapter.setSelectedPosition(position);
        PeltaRelDalveTroAdapter.DalveTroItem item = (PeltaRelDalveTroAdapter.DalveTroItem) this.dalveTroAdapter.getSelectedItem();
        // Enters set mode before the placeholder check, so even choosing none passes through it.
        this.skuUnit.enterDalveTroMode();
        // Position 0 holds the placeholder. Choosing it clears the panel through
        // onNoneDalveTroSelected instead of applying metadata.
        if (item == PeltaRelDalveTroAdapter.DalveTroItem.placeholder) {
            return io.reactivex.Completable.fromAction(this::onNoneDalveTroSelected);
        }
        Collection<DalveTroSupportedPattern> patterns = item.getSkuItem().getSupportedPatterns();
        io.reactivex.Completable complete = io.reactivex.Completable.complete();
        // Patterns are fetched first when the sku set has none yet
        io.reactivex.Completable fetch = CollectionUtils.isEmpty(patterns) ? item.getSkuItem().loadPatterns().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()) : complete;
        // Metadata must be saved before onDalveTroApplied, because the product info and the filter
        // both read the holder's state.
        return fetch.andThen(this.applySkuMetadata(item.getSkuItem())).andThen(io.reactivex.Completable.fromAction(this::onDalveTroApplied));
    }

    private void onNoneDalveTroSelected() throws Exception {
        // onCleanup puts both adapters back at position 0 and hides the seek bars. The product
        // info is then hidden as well.
        this.onCleanup();
        this.hideProductInfo();
    }

    private void onDalveTroApplied() throws Exception {
        // Product info is refreshed before the effect so that it matches the set just stored.
        this.updateDalveTroProductInfo(this.skuUnit.getDalveTroHolder());
        this.applyFilterAsync();
    }

    private Optional<SkuMetadata> findFirstSkuMetadata(DalveTroHolder.DalveTroState state) throws Exception {
        // An EMPTY state, or a vendor that has no metadata, resets the set state and yields
        // absent, and applySkuMetadata then does nothing.
        if (state == DalveTroHolder.DalveTroState.EMPTY) {
            this.skuUnit.resetDalveTroState();
            return Optional.absent();
        }
        List<SkuMetadata> metadataList = this.skuUnit.getDalveTroHolder().getMetadataList(state.getDalveTro().getVendor());
        if (CollectionUtils.isEmpty(metadataList)) {
            this.skuUnit.resetDalveTroState();
            return Optional.absent();
        }
        // Only the first metadata entry for the vendor is used.
        return Optional.of((SkuMetadata) metadataList.get(0));
    }

    public final io.reactivex.Completable applySkuMetadata(DalveTroHolder.DalveTroState state) {
        // The metadata is found on the subscribing thread. When one is present, SKU info and state
        // are stored before the selection is built and saved.
        return io.reactivex.Single.fromCallable(() -> this.findFirstSkuMetadata(state)).flatMapCompletable(new io.reactivex.functions.Function<Optional<SkuMetadata>, io.reactivex.CompletableSource>() {
            private io.reactivex.CompletableSource saveSelection(SkuUnit2.DalveTroSelection selection) throws Exception {
                OneBrandPeltaRelPanel.this.skuUnit.getDalveTroHolder().setPatternItem(selection.getPatternItem());
                return io.reactivex.Completable.complete();
            }

            @Override
            public io.reactivex.CompletableSource apply(Optional<SkuMetadata> optional) {
                if (!optional.isPresent()) {
                    return io.reactivex.Completable.complete();
                }
                // The SKU info is set before the state, and saveSelectionAsync reads that state
                // through createSelection.
                OneBrandPeltaRelPanel.this.skuUnit.setSkuInfo(DalveTroHolder.getSkuInfo(optional.get()));
                OneBrandPeltaRelPanel.this.skuUnit.getDalveTroHolder().setState(state);
                return saveSelectionAsync();
            }

            public io.reactivex.Single<SkuUnit2.DalveTroSelection> buildSelection() {
                // Reads the pattern guid when subscribed, builds the selection on WORKER, then
                // returns to the main thread to save it.
                return io.reactivex.Single.fromCallable(() -> getPatternGuid(state)).observeOn(AppSchedulers.WORKER).map(patternGuid -> createSelection(state, patternGuid)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
            }

            public io.reactivex.Completable saveSelectionAsync() {
                return buildSelection().flatMapCompletable(selection -> saveSelection(selection));
            }

            public static String getPatternGuid(DalveTroHolder.DalveTroState dalveTroState) throws Exception {
                // Returns an empty string when the state has no pattern, so createSelection always
                // gets a non-null guid.
                return dalveTroState.getPattern() == null ? "" : dalveTroState.getPattern().getPatternGuid();
            }

            private SkuUnit2.DalveTroSelection createSelection(DalveTroHolder.DalveTroState dalveTroState, String patternGuid) throws Exception {
                // The SKU info comes from the state's own metadata, which is the same entry
                // findFirstSkuMetadata took first.
                return new SkuUnit2.DalveTroSelection(DalveTroHolder.getSkuInfo(DalveTroHolder.getMetadata(dalveTroState)), patternGuid, OneBrandPeltaRelPanel.this.getBeautyMode());
            }
        });
    }

    /**
     * Intensities are restored last, and the effect is applied (applyFilterAsync) only once that restore completes.
     */
    public void selectColor(int position) {
        // The adapter's selection changes first, because every later step reads getSelectedItem.
        this.paletteAdapter.setSelectedPosition(position);
        // Scrolls the list so the chosen colour sits centred.
        ScrollHelper.scrollToCenterItem(this.recyclerView, position);
        SkuUnit2.PaletteItem paletteItem = ((ColorItemAdapter.ColorItemWrapper) this.paletteAdapter.getSelectedItem()).getPaletteItem();
        this.updateSkuInfo(paletteItem);
        this.layoutWatcher.showItemInfo();
        // Stores the palette item's SKU and selected palette in skuUnit, which restoreIntensity
        // then uses to set the seek bars.
        this.skuUnit.setSkuInfo(paletteItem.getSku());
        this.skuUnit.setSelectedPalette(((ColorItemAdapter.ColorItemWrapper) this.paletteAdapter.getSelectedItem()).getPaletteItem());
        PeltaRelPanel.restoreIntensity(this.skuUnit, this.colorSeekBar, this.shineSeekBar, NetworkTaskHelper.getInstance()).subscribe(CompletableObservers.forAction(this::applyFilterAsync));
    }

    @Override
    public void onCleanup() {
        super.onCleanup();
        // Puts the flipper back on its first page and opens it, puts the palette at position 0,
        // and resets the set state. The set grid is reset only if it was ever built.
        this.menuUnit.reset();
        this.setSeekBarVisibility(View.INVISIBLE);
        this.paletteAdapter.setSelectedPosition(0);
        this.skuUnit.resetDalveTroState();
        if (this.dalveTroAdapter != null) {
            this.dalveTroAdapter.setSelectedPosition(0);
        }

    }

    @Override
    public void updateSliderValue() {
        // Does nothing until cameraCtrl exists. Otherwise it passes the current panel margin.
        if (this.cameraCtrl != null) {
            this.cameraCtrl.onValueChanged(this.getPanelMargin());
        }

    }

    public void hideProductInfo() {
        DalveTroProductItemInfoUnit unit = this.productItemInfoUnit;
        if (unit != null) {
            unit.hide();
        }
    }

    public void showProductInfo() {
        DalveTroProductItemInfoUnit unit = this.productItemInfoUnit;
        if (unit != null) {
            unit.show();
        }
    }

    public void updateDalveTroProductInfo(DalveTroHolder dalveTroHolder) {
        DalveTroProductItemInfoUnit unit = this.productItemInfoUnit;
        // Builds a new info unit when there is none yet or the holder reports a different set.
        // Otherwise it reuses the old unit and just shows it.
        if (unit == null || unit.isDalveTroChanged(dalveTroHolder)) {
            this.productItemInfoUnit = new DalveTroProductItemInfoUnit(this.getActivity(), this.getBeautyMode(), this.getView(), dalveTroHolder, false);
        }
        this.productItemInfoUnit.show();
    }

    public final void setPaletteClickListeners() {
        // Click actions are keyed by view type. Colour cells select and apply, and the none cell
        // clears the panel. Both start the tryout without animation first.
        this.paletteAdapter.setClickAction(OneBrandPaletteAdapter.LivePaletteAdapter.ViewType.COLOR.ordinal(), (holder) -> {
            LiveBaseFragment.startTryoutWithoutAnimation();
            this.selectColor(holder.getAdapterPosition());
            return true;
        });
        this.paletteAdapter.setClickAction(OneBrandPaletteAdapter.LivePaletteAdapter.ViewType.NONE.ordinal(), (holder) -> {
            LiveBaseFragment.startTryoutWithoutAnimation();
            this.onCleanup();
            return true;
        });
    }

    public final void initPalette() {
        // Takes the base's palette list and makes a new hair palette adapter. Call sites must then
        // attach and fill the adapter.
        this.recyclerView = this.getPaletteRecyclerView();
        this.paletteAdapter = this.createPaletteAdapter();
    }

    @Override
    public ColorItemAdapter<?, ?, ?> createPaletteAdapter() {
        return new OneBrandPaletteAdapter.LiveHairPaletteAdapter(this.getActivity());
    }

    @Override
    public void onPatternClicked(int position) {
    }

    @Override
    public boolean isDalveTroSupported() {
        return true;
    }

    @Override
    public io.reactivex.Single<Boolean> createSingle(boolean isFromDownload) {
        // After the set panel loads, or after it is skipped, emits isFromDownload on the main
        // thread.
        return this.loadDalveTroPanel(this.skuUnit.getDalveTroHolder()).toSingleDefault(isFromDownload).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public final void setSeekBarVisibility(int visibility) {
        // Both bars are null until initSeekBars runs, and in that case this call does nothing.
        if (this.colorSeekBar != null && this.shineSeekBar != null) {
            this.colorSeekBar.setVisibility(visibility);
            this.shineSeekBar.setVisibility(visibility);
        }
    }

    /**
     * A SKU bar height (state) of 0 counts as closed; the base handles its menus first. While the panel is open the main menu shows and the top and
     * bottom controls are GONE. When it is closed the menu is INVISIBLE, so it keeps its space.
     */
    @Override
    public void onPositionChanged(SkuUnit2 skuUnit, int state) {
        super.onPositionChanged(skuUnit, state);
        // skuUnit is refreshed after the base handles the change and before this panel moves its
        // own views.
        this.skuUnit.refresh();
        if (state != 0) {
            this.mainMenuView.setVisibility(View.VISIBLE);
            this.menuUnit.collapse();
            this.topControlView.setVisibility(View.GONE);
            this.bottomControlView.setVisibility(View.GONE);
        } else {
            this.mainMenuView.setVisibility(View.INVISIBLE);
            this.menuUnit.expand();
            this.topControlView.setVisibility(View.VISIBLE);
            this.bottomControlView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public List<String> getTagNames(String skuType) {
        // Example: two tag groups A and B. With fromTab true the result is the product label only;
        // with fromTab false it is the label, A, B.
        List<String> tags = new ArrayList<>();
        List<SkuListResponse.TagGroup> tagGroups = TaggingRequest.getTagGroups(skuType, this.getItemSubType());
        if (!CollectionUtils.isEmpty(tagGroups)) {
            tags.add(ResourceUtils.getString(R.string.product));
        }

        if (this.fromTab) {
            return tags;
        } else {
            Iterator<SkuListResponse.TagGroup> iterator;
            for (iterator = tagGroups.iterator(); iterator.hasNext(); tags.add(iterator.next().getTagGroup())) {
            }

            return tags;
        }
    }

    @Override
    @WorkerThread
    public CLMakeupLiveFilter applyMakeupFilter() {
        // Must run on a worker thread, because it later blocks on applyEffect.
        ThreadChecks.assertWorkerThread();
        CLMakeupLiveFilter filter = this.cameraCtrl.getLiveCamCtrl().getFilterProvider().getFilter();
        // With no live filter it returns null before any state changes.
        if (filter == null) {
            return null;
        } else {
            List<YMKPrimitiveData.ColorData> colorData = new ArrayList<>();
            PeltaRel.PeltaRelBuilder peltaRelBuilder = new PeltaRel.PeltaRelBuilder();
            String patternGuid;
            String paletteGuid;
            DalveTroHolder.DalveTroState dalveTroState;
            String skuId;
            // This guid marks a SKU set selection. Any other guid takes the single-colour branch.
            if ("SKU_SET_SKU_ID".equals(this.skuUnit.getSkuInfo().getGuid())) {
                // A two-color sku set is selected
                PfCommons.runOnUiThread(() -> {
                    this.skuUnit.resetPaletteState();
                    this.paletteAdapter.clearSelection();
                });
                dalveTroState = this.skuUnit.getDalveTroHolder().getCurrentState();
                // The set's SKU guid becomes the label for every entry of the configuration.
                paletteGuid = DalveTroHolder.getMetadata(dalveTroState).getSkuGuid();
                List<String> patternIds = new ArrayList<>();
                // Starts at 0, and only a state with a pattern changes it, so EMPTY states and
                // states without a pattern keep offset and range at 0 and the guid empty.
                float ombreOffset = 0.0F;
                float ombreRange;
                YMKPrimitiveData.PatternData cosPattern;
                if (dalveTroState != DalveTroHolder.DalveTroState.EMPTY) {
                    DalveTroSupportedPattern pattern = dalveTroState.getPattern();
                    colorData.addAll(DalveTroHolder.getColorsFromPattern(pattern));
                    patternIds = DalveTroHolder.DalveTroState.getPaletteGuids(pattern);
                    if (pattern != null) {
                        patternGuid = pattern.getPatternGuid();
                        ombreRange = pattern.getDetails().ombreRange;
                        ombreOffset = pattern.getDetails().ombreLineOffset;
                        cosPattern = PanelDataCenter.getPattern(patternGuid);
                    } else {
                        cosPattern = null;
                        ombreRange = 0.0F;
                        patternGuid = "";
                    }
                } else {
                    cosPattern = null;
                    patternGuid = "";
                    ombreRange = 0.0F;
                }

                // The ombre line offset is passed as coverage intensity and the ombre range as
                // blend intensity.
                peltaRelBuilder.setColors(PeltaRel.createColors(patternIds, colorData)).setCoverageIntensity(ombreOffset).setBlendIntensity(ombreRange);
                // A pattern type is set only if the stored pattern exists and has one.
                if (cosPattern != null && cosPattern.getPeltaRelPatternType() != null) {
                    peltaRelBuilder.setPattern(cosPattern.getPeltaRelPatternType());
                }
                skuId = "";
            } else {
                // With no valid palette selection it returns null and applies nothing.
                if (!this.hasValidSelection()) {
                    return null;
                }

                // The set state and the set grid selection are cleared on the UI thread, to match
                // the single-colour choice.
                PfCommons.runOnUiThread(() -> {
                    this.skuUnit.resetDalveTroState();
                    SelectableAdapter adapter = this.dalveTroAdapter;
                    if (adapter != null) {
                        adapter.clearSelection();
                    }
                });
                if (this.paletteAdapter.getSelectedItem() != null) {
                    skuId = ((ColorItemAdapter.ColorItemWrapper) this.paletteAdapter.getSelectedItem()).getItemGuid();
                } else {
                    skuId = "";
                }

                // A null colour clears the current effect for this mode and returns null.
                YMKPrimitiveData.ColorData color = LiveBaseFragment.resolveBeautyData(this.skuUnit, this.getBeautyMode(), this.paletteAdapter);
                if (color == null) {
                    BaseCameraPanel.clearEffect(this.cameraCtrl, this.getBeautyMode());
                    return null;
                }

                // The seek bars' progress values become the colour's intensity and shine
                // intensity.
                color.setIntensity(this.colorSeekBar.getProgress());
                color.setShineIntensity(this.shineSeekBar.getProgress());
                colorData.add(color);
                // Keys the single colour by its item guid, or by an empty string when no item is
                // selected.
                peltaRelBuilder.setColors(PeltaRel.createColors(Collections.singletonList(skuId), colorData));
                dalveTroState = null;
                paletteGuid = "";
                patternGuid = "";
            }

            // Sets the palette guid to skuId, which is empty for sets, and the label to
            // paletteGuid, which is empty for single colours, so each branch fills only its own
            // identifiers.
            ApplyEffectCtrl.ConfigurationBuilder effectTrack = this.cameraCtrl.getApplyEffectCtrl().newConfiguration(this.getBeautyMode()).setPatternGuid(patternGuid).setPaletteGuid(skuId).setLabelForAll(paletteGuid).setColors(colorData).setPayloadForAll(peltaRelBuilder.build());
            // Only the sku-set branch leaves dalveTroState set, so the save that carries sku set
            // metadata happens just for sku sets.
            if (dalveTroState != null) {
                PanelDataCenter.applyEffectToMode(this.getBeautyMode(), effectTrack.getEntry(0));
            } else {
                PanelDataCenter.applyEffectToMode(this.getBeautyMode(), effectTrack.getEntry(0));
            }

            ApplyEffectCtrl.EffectFeature effectFeature = effectTrack.build();

            try {
                // Blocks until the effect is applied. On interrupt it restores the interrupt flag,
                // and every failure is logged and returns null.
                this.cameraCtrl.getLiveCamCtrl().applyEffect(effectFeature).get();
            } catch (InterruptedException interruptedException) {
                Thread.currentThread().interrupt();
                Log.errorThrowable("OneBrandPeltaRelPanel", "", interruptedException);
                return null;
            } catch (ExecutionException executionException) {
                Log.errorThrowable("OneBrandPeltaRelPanel", "", executionException);
                return null;
            }

            return filter;
        }
    }

    /**
     * Makes a two-tab strip whose tab items forward their selection to the two abstract callbacks
     * the panel implements.
     */
    public abstract static class PeltaRelTabUnit extends FeatureTabUnit {
        public final View selectedTab;
        public final OneBrandPeltaRelPanel.PeltaRelTabUnit.SingleColorTab singleColorListener = new SingleColorTab() {
            @Override
            public void onTabSelected(View target, int selectedIndex, boolean shouldDim) {
                PeltaRelTabUnit.this.onSingleColorSelected(target, selectedIndex, shouldDim);
            }
        };
        public final OneBrandPeltaRelPanel.PeltaRelTabUnit.TwoColorTab twoColorListener = new TwoColorTab() {
            @Override
            public void onTabSelected(View target, int tabIndex, boolean shouldDim) {
                PeltaRelTabUnit.this.onTwoColorsSelected(target, tabIndex, shouldDim);
            }
        };
        public final List<FeatureTabUnit.TabItem> tabs;

        public PeltaRelTabUnit(View root) {
            super(root);
            // selectedTab is looked up once from the given root, and getPanelMargin reads its
            // visibility.
            this.selectedTab = root.findViewById(R.id.selectedTab);
            // getTabs reports the tabs in a fixed order: single colour first, then two colours.
            this.tabs = Arrays.asList(this.singleColorListener, this.twoColorListener);
        }

        @Override
        public List<FeatureTabUnit.TabItem> getTabs() {
            return this.tabs;
        }

        public final void setSelectedTabVisibility(int visibility) {
            this.selectedTab.setVisibility(visibility);
        }

        public abstract void onSingleColorSelected(View view, int index, boolean animate);

        public abstract void onTwoColorsSelected(View view, int index, boolean animate);

        public abstract static class TwoColorTab extends FeatureTabUnit.TabItem {
            public TwoColorTab() {
                // Binds this tab to its view id and takes its label from string resources.
                super(R.id.room_tab_two_colors);
            }

            @Override
            public String getTabName() {
                return ResourceUtils.getString(R.string.hair_dye_multi_color_tab_two_colors);
            }
        }

        public abstract static class SingleColorTab extends FeatureTabUnit.TabItem {
            public SingleColorTab() {
                // Binds this tab to its view id and takes its label from string resources.
                super(R.id.room_tab_single_color);
            }

            @Override
            public String getTabName() {
                return ResourceUtils.getString(R.string.hair_dye_multi_color_tab_single_color);
            }
        }
    }
}
