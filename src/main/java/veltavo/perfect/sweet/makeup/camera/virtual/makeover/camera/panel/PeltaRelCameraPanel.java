/*
 * Drives the live-camera hair dye panel. It lists colour palettes under tabs (one colour, ombre,
 * two colours, multi colours) or shows a grid of DalveTro product sets, and turns taps, flings and
 * slider moves into a PeltaRel setting that it hands to the camera's live effect pipeline. Loading
 * runs through loadPanel, loadWithDalveTroMode and loadPalettes: the palette list is read on a
 * worker, thumbnails are prepared, the adapter is filled, a pattern is chosen and the sliders are
 * bound. A palette tap passes through onPaletteItemClick, onPaletteItemSelected and
 * onPaletteItemApplied, then a pattern update and slider binding, and ends in
 * onPaletteClickApplied. Slider moves post applyCurrentEffect to the effect engine's executor.
 * State is shared through skuUnit, the two adapters, the swap flags and applied look in the
 * LiveSettings singleton, pendingLook and applyingEffectFlag, and most steps are RxJava chains
 * that hop between worker, io and main-thread schedulers.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;


import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import w.dialogs.AlertDialog;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.FlingGestureListener;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.SubscriptionPanelEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKTryoutEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelTemplate;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.SkuTemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.ExclusiveModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.DalveTroProductItemInfoUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.DalveTroHolder;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct.PayloadPreviewInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct.PreviewInfoItem;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.peltarel.ColoringSection;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.peltarel.PeltaRelPaletteAdapter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.peltarel.PeltaRelPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.peltarel.PeltaRelTabCategoryAdapter;

import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.torletro.youcammakeup.kernelctrl.sku.SupportedMode;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.Runnables;
import com.pf.common.android.PackageUtils;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.network.NetworkTask;
import com.pf.common.network.TypedPair;
import com.pf.common.utility.AssetUtils;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.PeltaRel;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;

import app.util.CollectionUtils;
import app.util.ActivityUtils;

import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;

import peltarel.PatternIdUtils;


import app.imagecache.PeltaRelCache;

import app.appinfo.PfCommons;

import app.colorlist.ColorItemAdapter;
import app.colorlist.ItemListAdapter;
import app.colorlist.SelectableAdapter;

import ui.BusyIndicator;
import app.editflow.ScrollHelper;
import app.editflow.TwoProductsShoppingCartBottomBar;

import makeup.pattern.PatternLookup;
import app.ids.YmkDatabase;

import rx.CompletableObservers;
import rx.ErrorConsumers;

import executor.AppSchedulers;

import app.dalvetro.DalveTroSupportedPattern;

import peltarel.PeltaRelDalveTroAdapter;
import peltarel.TwoColorDrawable;

import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import app.content.DeviceTierHelper;
import app.content.SkuDownloader;
import app.store.LipArtHelper;

import app.threading.ThreadChecks;

import app.tracing.TraceSections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Panel Ctrl for hair dye template from live mode
 */
public class PeltaRelCameraPanel extends CameraPatternPalettePanel {
    /**
     * Container of the colour and shine sliders. showColorSliders and hideColorSliders toggle the
     * whole pair through it, and hairShineSeekBar is built inside it.
     */
    public View shineColorContainer;
    /**
     * Slider titled as colour. Its progress becomes the colour intensity in the one-colour branch
     * of applyCurrentEffect. initSliders starts it at 50, and tabbed SKU changes put it back to
     * 50.
     */
    public SeekBarUnit shineSeekBar;
    /**
     * Shine slider paired with shineSeekBar. Its progress becomes the colour's shine in
     * applyCurrentEffect. It starts at 50 and is hidden when showSingleSlider is used for the
     * multi-colours tab.
     */
    public SeekBarUnit hairShineSeekBar;
    /**
     * Container of the coverage and blend sliders that ombre and two-colour palettes use.
     * showOmbreSliderContainer and hideOmbreSliders toggle it.
     */
    public View coverageBlendContainer;
    /**
     * Its progress goes through PatternIdUtils.toOmbreLineOffset and is applied as the coverage
     * intensity only when the result lies in the normalized range. It starts at 50.
     */
    public SeekBarUnit coverageSeekBar;
    /**
     * Its progress goes through PatternIdUtils.toOmbreRange and is applied as the blend intensity
     * unless the result is -1. It starts at 70, unlike the other three sliders.
     */
    public SeekBarUnit blendSeekBar;
    /**
     * Grid of product-set rows, found and given an adapter by initDalveTroGrid. It stays null
     * until that runs, which is why loadWithDalveTroMode creates it on demand and several methods
     * check it for null.
     */
    public RecyclerView multiColorGrid;
    /**
     * Rows of the product-set grid: a placeholder row first, then one row per product set (see
     * toDalveTroItems). Its selection drives selectDalveTroItem and fling navigation in
     * product-set mode.
     */
    public PeltaRelDalveTroAdapter multiColorAdapter;
    public boolean paletteReloading;
    /**
     * Button that toggles the selected palette's swap flag. It exists only when
     * initSwitchColorButton ran, that is, outside pattern-button mode and outside a meeting.
     */
    public View switchColorButton;
    /**
     * Holds the three pattern buttons. It is shown by updatePatternContainer and hidden by
     * hidePatternPanel, which acts only in pattern-button mode or during a meeting.
     */
    public View patternContainer;
    /**
     * Button that picks the plain one-colour look. selectPatternView keeps at most one of the
     * three pattern buttons activated, and isOneColorPatternSelected reads its activated state.
     */
    public View oneColorPattern;
    public View ombreTopPattern;
    public View ombreBottomPattern;
    /**
     * Set when the user starts dragging shineSeekBar. That slider's isBusy then reports not busy
     * once and clears the flag, so the first busy check after a touch starts never blocks the
     * drag.
     */
    public boolean applyingEffect;
    /**
     * Holds the worker scheduler from onActivityCreated. It is handed to the palette and
     * product-set adapters, so it is null for any adapter created before that point.
     */
    public Scheduler lifecycleSubscription;
    /**
     * Snapshot of the applied look, taken by savePendingLook before a tabbed reload.
     * applyCurrentEffect uses it once, when canRestorePendingLook agrees, and then sets it back to
     * null.
     */
    public PendingLook pendingLook;
    /**
     * Product-set info bar. updateDalveTroInfo creates it again whenever the holder it shows has
     * changed, so other code must not keep its own reference.
     */
    public DalveTroProductItemInfoUnit dalveTroInfoUnit;
    /**
     * Bottom bar for exclusive mode, created lazily by showExclusiveModeBar and shown only while
     * ExclusiveModeUnit reports enabled.
     */
    public TwoProductsShoppingCartBottomBar exclusiveModeHelper;
    public RecyclerView tabRecyclerView;
    /**
     * Tab list adapter. It is created by createTabAdapter only while the activity is alive;
     * getCurrentTab falls back to ONE_COLOR when it is null or has no selection.
     */
    public PeltaRelTabCategoryAdapter tabCategoryAdapter;
    /**
     * Raised on the main thread by every slider move before an apply is posted. It is lowered by
     * applyCurrentEffect's cleanup callback, or by applyEffectFromSlider when the apply throws or
     * fails. The sliders' isBusy reads it.
     */
    public final AtomicBoolean applyingEffectFlag = new AtomicBoolean(false);
    /** Pattern (one colour / ombre) buttons instead of the sliders; the camera panel uses the sliders. */
    public boolean patternButtonMode;
    /** An applied change marks the look as changed (refreshOnApply), or it is marked anyway (forceRefresh). */
    public boolean refreshOnApply = true;
    public boolean forceRefresh;
    /**
     * Returned by getDefaultSkuState. Each slider's onStartTracking reports the user interaction
     * through it.
     */
    public SkuPanel.SkuCallback skuPanelListener6 = new PeltaRelPanelAction(this);
    /**
     * Click handlers per palette row type, created in the constructor and registered by
     * setupPaletteClickListeners. Ombre and two-colour rows share one handler.
     */
    public final SelectableAdapter.ClickPredicate oneColorEventListener;
    public final SelectableAdapter.ClickPredicate ombreOrTwoColorsEventListener;
    public final SelectableAdapter.ClickPredicate fullColorEventListener;

    /**
     * The three final listeners must be assigned here because their lambdas call instance methods
     * that read panel fields only when a row is clicked.
     */
    public PeltaRelCameraPanel() {
        oneColorEventListener = holder -> onOneColorItemClick(holder);
        ombreOrTwoColorsEventListener = holder -> onOmbreOrTwoColorsItemClick(holder);
        fullColorEventListener = holder -> onFullColorItemClick(holder);
    }

    /** The product info follows the selected palette or pattern. */
    public void refreshSkuInfo() {
        updateProductDisplay();
    }

    /** The look on the face is no longer the applied look as it was. */
    public void notifyLookChanged() {
        LiveSettings.getInstance().setLookApplied(false);
    }

    /** The sliders got new values: the unit's render params follow them, and the preview the selection. */
    public void onSlidersUpdated() {
        skuUnit.refreshSliders();
        updatePreview();
    }

    /**
     * Last step after switchTabBySku reloads a non-two-colour tab: it brings back the palette list
     * that was made invisible and hides the product-set grid.
     */
    private void onTabLoaded() throws Exception {
        refreshSkuInfo();
        updateSaveState();
        if (refreshOnApply || forceRefresh) {
            notifyLookChanged();
        }
        multiColorGrid.setVisibility(View.GONE);
        mainRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs after a grid tap applied its product set. The exclusive-mode bar is shown only when
     * that mode is enabled, and the info bar is shown before the product display is refreshed.
     */
    private void onDalveTroItemApplied() throws Exception {
        dalveTroInfoUnit.show();
        if (ExclusiveModeUnit.isEnabled()) {
            exclusiveModeHelper.show();
        }
        refreshSkuInfo();
    }

    /**
     * Runs in the doFinally of reloadPaletteAndUpdate, so the sliders, product info and save state
     * are refreshed even when that chain fails.
     */
    private void onSwitchColorApplied() throws Exception {
        updateSliders();
        onSlidersUpdated();
        refreshSkuInfo();
        updateSaveState();
        if (refreshOnApply || forceRefresh) {
            notifyLookChanged();
        }
    }

    /**
     * True only when both lists are non-empty, have the same size, every current hex appears among
     * the applied hexes, and the first hexes match ignoring case. For example, applied [A, B] and
     * current [B, A] give false because the first entries differ, while applied [A, B] and current
     * [A, A] give true. containsAll compares case-sensitively.
     */
    public static boolean hasSameColors(List<YMKPrimitiveData.ColorData> current,
            List<YMKPrimitiveData.ColorData> applied) {
        boolean appliedEmpty = CollectionUtils.isEmpty(applied);
        boolean same = false;
        if (!appliedEmpty && !CollectionUtils.isEmpty(current) && applied.size() == current.size()) {
            List<String> appliedColors = Lists.transform(applied, YMKPrimitiveData.ColorData::getColorHex);
            List<String> currentColors = Lists.transform(current, YMKPrimitiveData.ColorData::getColorHex);
            if (appliedColors.containsAll(currentColors) && appliedColors.get(0).equalsIgnoreCase(currentColors.get(0))) {
                same = true;
            }
        }
        return same;
    }

    /**
     * Final step of a palette tap once the sliders and preview are done. The look is marked
     * changed only if refreshOnApply or forceRefresh is set.
     */
    private void onPaletteApplied() throws Exception {
        refreshSkuInfo();
        updateSaveState();
        if (refreshOnApply || forceRefresh) {
            notifyLookChanged();
        }
    }

    /**
     * Runs on the main thread in the doFinally of onPaletteItemSelected. With skipSliders no
     * sliders are bound again. A one-colour palette gets the colour and shine pair, and in
     * pattern-button mode or a meeting the one-colour button is activated. Any other palette gets
     * the coverage and blend pair when useOmbreSliders holds, or else the colour pair, followed in
     * both cases by a coloring-section sync. The tab's store preview is then loaded and
     * onPaletteApplied runs.
     */
    private void onPaletteClickApplied(boolean skipSliders) throws Exception {
        updateSliders();
        onSlidersUpdated();
        updatePatternButtons();
        Completable completable;
        if (skipSliders) {
            completable = Completable.complete();
        } else if (PatternIdUtils.isOneColor(skuUnit.getPalette().getData(), skuUnit.getPattern().getData())) {
            completable = bindUnitSliders(shineSeekBar, hairShineSeekBar);
            if (patternButtonMode || VideoConsultationUtility.isInMeeting()) {
                selectPatternView(oneColorPattern);
            }
        } else {
            completable = useOmbreSliders()
                    ? bindUnitSliders(coverageSeekBar, blendSeekBar).andThen(syncColoringSection())
                    : bindUnitSliders(shineSeekBar, hairShineSeekBar).andThen(syncColoringSection());
        }
        addDisposable(completable.andThen(Completable.defer(this::loadPreviewInfoForTab)).subscribe(() -> onPaletteApplied(), ErrorConsumers.LOG));
    }

    /**
     * Runs on the worker (see applyDownloadedPaletteAt). It reads the palette, pattern and colour
     * guids that PanelDataCenter holds for the row's guid, after its download.
     */
    private PaletteInfo loadPaletteInfo(int position) throws Exception {
        String guid = paletteAdapter.getItem(position).getPaletteItem().getGuid();
        YMKPrimitiveData.PaletteData palette = PanelDataCenter.getPaletteOf(guid);
        YMKPrimitiveData.PatternData pattern = PanelDataCenter.getPatternOf(guid);
        List<String> colorGuids = PanelDataCenter.getColorGuids(guid);
        return new PaletteInfo(palette, pattern, colorGuids);
    }

    /**
     * Acts only when the palette and pattern are not NONE and at least one colour guid exists;
     * otherwise it just completes. The row is replaced by an item with no SKU and the first colour
     * guid, and then clicked so that it is applied.
     */
    private CompletableSource applyDownloadedPalette(int position, PaletteInfo info) throws Exception {
        if (info.palette != YMKPrimitiveData.PaletteData.NONE && info.pattern != YMKPrimitiveData.PatternData.NONE
                && !CollectionUtils.isEmpty(info.colorGuids)) {
            SkuInfo sku = SkuManager2.NO_SKU_INFO;
            SkuUnit2.PaletteItem item = new SkuUnit2.PaletteItem(new SkuUnit2.PatternItem(sku, info.pattern.getGuid()), sku,
                    info.palette.getGuid(), info.colorGuids.get(0));
            paletteAdapter.replaceWithSku(item, position);
            onPaletteItemClick(position);
        }
        return Completable.complete();
    }

    /**
     * Runs on the worker scheduler (see applyDalveTroEntry). It makes the entry current in the
     * holder and sets its pattern item, with the SKU info taken from the entry's metadata.
     */
    private void selectDalveTroEntry(DalveTroHolder.DalveTroState entry) {
        skuUnit.getDalveTroHolder().setState(entry);
        // A null item gives an empty pattern guid. setDalveTroPattern uses the same rule.
        String guid = entry.getSelectedPattern() == null ? "" : entry.getSelectedPattern().getPatternGuid();
        skuUnit.getDalveTroHolder().setPatternItem(new SkuUnit2.PatternItem(DalveTroHolder.getSkuInfo(DalveTroHolder.getMetadata(entry)),
                guid, getBeautyMode()));
    }

    /**
     * A grid with no row at getDalveTroPosition, which is never below 1, yields Entry.NONE.
     * Otherwise the entry is read at that position.
     */
    private DalveTroHolder.DalveTroState getCurrentDalveTroEntry() throws Exception {
        int position = getDalveTroPosition();
        return multiColorAdapter.getItemCount() > position ? multiColorAdapter.getItem(position).getSkuItem()
                : DalveTroHolder.DalveTroState.EMPTY;
    }

    /**
     * The EMPTY entry only resets the product-set state, on the subscribing thread. Any other
     * entry is selected on the worker and the chain returns to the main thread for the steps after
     * it.
     */
    private CompletableSource applyDalveTroEntry(DalveTroHolder.DalveTroState entry) throws Exception {
        if (entry == DalveTroHolder.DalveTroState.EMPTY) {
            return Completable.fromRunnable(() -> clearDalveTroState());
        }
        return Completable.fromRunnable(() -> selectDalveTroEntry(entry)).subscribeOn(AppSchedulers.worker).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Reached after a download. In the one-colour tab nothing is applied; in other tabs the row
     * with that guid is clicked as if tapped.
     */
    private void onDownloadedItemSelected(String guid) {
        if (getCurrentTab() != PeltaRelPanel.TabCategory.ONE_COLOR) {
            onPaletteItemClick(paletteAdapter.indexOfGuid(guid));
        }
    }

    /**
     * Reports the current product set's SKU guid to onSkuIdChanged, which is an empty hook in this
     * class, and redraws the tabs.
     */
    private void onDalveTroApplied() {
        paletteReloading = true;
        onSkuIdChanged(DalveTroHolder.getMetadata(skuUnit.getDalveTroHolder().getCurrentState()).getSkuGuid());
        tabCategoryAdapter.notifyDataSetChanged();
    }

    /**
     * The download progress is a fraction scaled to the bar's percent. The cast truncates, so
     * 0.456 shows as 45.
     */
    public static void updateDownloadProgress(SelectableAdapter.SelectableViewHolder holder, TypedPair.ProgressPair progress)
            throws Exception {
        Log.debug("CameraHairPanel", "progress:" + progress.getProgress());
        ((ProgressBar) holder.itemView.findViewById(R.id.downloadItemProgress))
                .setProgress((int) (progress.getProgress() * 100.0));
    }

    /**
     * When skip is set the current grid entry is not applied again, and the panel keeps whatever
     * state the caller set.
     */
    private CompletableSource loadDalveTroEntryUnlessSkipped(boolean skip) throws Exception {
        if (skip) {
            return Completable.complete();
        }
        return applyCurrentDalveTroEntry();
    }

    /**
     * The grid starts fully transparent and is then animated back to opaque, so it fades in after
     * its rows are loaded.
     */
    private void fadeInDalveTroGrid() throws Exception {
        multiColorGrid.setAlpha(0.0F);
        multiColorGrid.setVisibility(View.VISIBLE);
        multiColorGrid.animate().alpha(1.0F);
    }

    /**
     * Retries only while the holder still shows the same position; a row recycled to another item
     * while the dialog was open is left alone.
     */
    private void onRetryDownload(int position, SelectableAdapter.SelectableViewHolder holder, DialogInterface dialog, int which) {
        if (position == holder.getAdapterPosition()) {
            downloadPaletteItem(holder, position);
        }
    }

    /**
     * Runs on the main thread after the grid has loaded. When the look is not kept and no item is
     * applied for hair dye, the info bar just shown is hidden again. The current entry is selected
     * and scrolled to, unless the load came from a product set while a palette is still selected.
     */
    private void onDalveTroGridReady(boolean keepLook, boolean fromDalveTro) throws Exception {
        updateDalveTroInfo(skuUnit.getDalveTroHolder());
        if (!keepLook && TextUtils.isEmpty(LiveSettings.getInstance().getItemGuid(getBeautyMode()))) {
            DalveTroProductItemInfoUnit unit = dalveTroInfoUnit;
            if (unit != null) {
                unit.hide();
            }
        }
        showExclusiveModeBar();
        if (keepLook) {
            refreshSkuInfo();
        } else {
            updateProductDisplay();
        }
        SkuUnit2.PaletteItem palette = skuUnit.getPalette();
        if (!fromDalveTro || palette == SkuUnit2.PaletteItem.NONE) {
            selectDalveTroEntryInGrid(true);
        }
    }

    /**
     * Runs only in the two-colors tab. Each item needs at least two colors. A thumbnail is
     * rendered only when PeltaRelCache has none for the (first hex, second hex) pair, and it is
     * saved under that pair. buildPreviewItem reads it back through twoColorPath using the same
     * pair.
     */
    private Object createTwoColorThumbnails(List list) throws Exception {
        if (isTwoColorsTab()) {
            // The colours already applied are handed to the renderer first, before any new
            // thumbnail is drawn.
            List<YMKPrimitiveData.ColorData> appliedColors = LiveSettings.getInstance().getColors(getBeautyMode());
            if (!CollectionUtils.isEmpty(appliedColors)) {
                VenusHelper.getInstance().prepareHairColors(appliedColors);
            }
            // Walks positions 6 down to 1. The list must therefore hold at least 7 items, and
            // position 0, the none entry, is not rendered.
            for (int i = 6; i > 0; i--) {
                SkuUnit2.PaletteItem item = (SkuUnit2.PaletteItem) list.get(i);
                List<YMKPrimitiveData.ColorData> colors = PanelDataCenter.getColors(item.getData(), itemScope);
                if (!PeltaRelCache.hasTwoColor(colors.get(0).getColorHex(), colors.get(1).getColorHex())) {
                    Bitmap first = PeltaRelCache.colorBitmap(colors.get(0).getColorHex());
                    Bitmap second = PeltaRelCache.colorBitmap(colors.get(1).getColorHex());
                    if (PatternIdUtils.isOmbreGuid(item.getPatternItem().getGuid())) {
                        // Ombre patterns hand the bitmaps to the two-colour drawable as (second, first); the
                        // plain two-color drawable below gets (first, second). The cache key keeps
                        // the (first, second) order in both cases.
                        TwoColorDrawable drawable = new TwoColorDrawable(second, first);
                        PeltaRelCache.saveTwoColor(colors.get(0).getColorHex(), colors.get(1).getColorHex(), drawable.toBitmap());
                    } else {
                        TwoColorDrawable drawable = new TwoColorDrawable(first, second);
                        PeltaRelCache.saveTwoColor(colors.get(0).getColorHex(), colors.get(1).getColorHex(), drawable.toBitmap());
                    }
                }
            }
        }
        return Completable.complete();
    }

    /**
     * Tapping the selected row or tapping while the panel is locked does nothing, but the click is
     * still consumed. Otherwise a pending apply is cancelled, the none row is selected, the
     * pattern and switch controls are hidden, the effect is cleared and the product info is
     * emptied.
     */
    private boolean onNoneItemClick(SelectableAdapter.SelectableViewHolder holder) {
        if (holder.getAdapterPosition() == paletteAdapter.getSelectedPosition()) {
            return true;
        }
        if (panelState.isLocked()) {
            return true;
        }
        cancelPendingEffect();
        selectPaletteItem(holder.getAdapterPosition());
        hidePatternPanel();
        setSwitchButtonVisibility(View.GONE);
        clearEffect(cameraCtrl, getBeautyMode());
        updateProductInfo("", "");
        return true;
    }

    /**
     * Runs on the worker. It looks up the one-colour ombre pattern row for the palette and reads
     * its coloring section; with no row it falls back to BOTTOM.
     */
    private String findColoringSection(String paletteGuid) throws Exception {
        makeup.pattern.PatternData row = PatternLookup.getPattern(YmkDatabase.getReadableDatabaseFor(itemScope), "peltarel_pattern_one_color_ombre", paletteGuid);
        return row != null ? row.getColoringSection() : ColoringSection.BOTTOM.getType();
    }

    @WorkerThread
    public static void fillOmbreSetting(PeltaRel.PeltaRelBuilder builder, List<YMKPrimitiveData.ColorData> list, String guid,
            YMKPrimitiveData.ColorData color, int blend, int coverage) {
        // The colour is changed in place: a negative shine or intensity becomes 50. It is then
        // appended to list, which applyCurrentEffect also passes on as the configuration's
        // colours.
        int shine = color.getShine() >= 0 ? color.getShine() : 50;
        color.setIntensity(color.getIntensity() >= 0 ? color.getIntensity() : 50);
        color.setShine(shine);
        list.add(color);
        builder.setColors(PeltaRel.createColors(Collections.singletonList(guid), list));
        builder.setPattern(YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE);
        float ombreRange = PatternIdUtils.toOmbreRange(blend);
        float lineOffset = PatternIdUtils.toOmbreLineOffset(coverage);
        // A range of -1 is not passed on, and a line offset is passed only if it lies in
        // TemplateConsts.NORMALIZED_RANGE. Otherwise the builder keeps its own values.
        if (-1.0F != ombreRange) {
            builder.setBlendIntensity(ombreRange);
        }
        if (TemplateConsts.NORMALIZED_RANGE.contains(lineOffset)) {
            builder.setCoverageIntensity(lineOffset);
        }
    }

    /**
     * The swap flag is set when the requested section differs from the palette's stored one. For
     * example, stored BOTTOM and a tap on TOP gives swapped true, while stored TOP and TOP gives
     * false. An empty guid changes nothing.
     */
    private void onColoringSectionLoaded(String guid, ColoringSection section, String current) throws Exception {
        if (!TextUtils.isEmpty(guid)) {
            LiveSettings.getInstance().setSwapped(guid, !TextUtils.equals(section.getType(), current));
            reloadPaletteAndUpdate();
        }
    }

    /**
     * Cases are tried in order: a given SKU's palettes, then in tabbed mode the full-colour list
     * for the multi-colours tab and the two-colour pigment list for the two-colours tab, and
     * otherwise the ombre or plain one-colour list depending on the ombre tab. Only the
     * two-colours case passes 2 as the first argument.
     */
    private List listPalettes(SkuMetadata metadata) throws Exception {
        return metadata != null ? skuUnit.listPalettesFor(metadata, 1)
                : skuUnit.isTabbedMode() && isMultiColorsTab() ? skuUnit.listPalettes(1, YMKPrimitiveData.PeltaRelPatternType.FULL_COLORS.getCode())
                : skuUnit.isTabbedMode() && isTwoColorsTab()
                ? skuUnit.listPalettes(2, YMKPrimitiveData.PeltaRelPatternType.TWO_COLOR_PIGMENT.getCode())
                : skuUnit.listPalettes(1,
                (isOmbreTab() ? YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE
                : YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR).getCode());
    }

    /**
     * Reads only the first colour's strength and shade, and turns negative values into 50. An
     * empty colour list gives the builder's default values.
     */
    public static SkuUnit2.SliderValues toColorSliderValues(PeltaRel peltaRel) throws Exception {
        List<PeltaRel.PeltaRelColor> list = peltaRel.getColors();
        if (CollectionUtils.isEmpty(list)) {
            return new SkuUnit2.SliderValues.Builder().build();
        }
        int intensity = list.get(0).getStrength();
        int shine = list.get(0).getShade();
        return new SkuUnit2.SliderValues.Builder().color(intensity < 0 ? 50 : intensity)
                .shine(shine < 0 ? 50 : shine).build();
    }

    /**
     * Logs the failure and returns a source that completes at once, so loadPaletteThumbnails still
     * fills the list after a thumbnail error.
     */
    public static CompletableSource onThumbnailError(Throwable error) throws Exception {
        Log.errorArgs("CameraHairPanel", "Something wrong when initPeltaRelColorThumbnails", error);
        return CompletableObserver::onComplete;
    }

    /**
     * The colour value goes to shineSeekBar, whose title is the colour, and the shine value goes
     * to hairShineSeekBar.
     */
    private void applyColorSliderValues(SkuUnit2.SliderValues values) throws Exception {
        shineSeekBar.setProgress(values.getColor());
        hairShineSeekBar.setProgress(values.getShine());
    }

    /**
     * Fills the palette adapter with the row view type of the current tab, then selects a row. In
     * tabbed mode without keepLook the default row is picked; with keepLook and the none palette
     * the pattern-aware row is picked; otherwise the unit's palette row is picked. It returns TRUE
     * only when, outside tabbed mode or with keepLook, a valid selection became the unit's
     * palette; withPattern then pairs that with the default pattern.
     */
    private Boolean onThumbnailsReady(List list, boolean keepLook, boolean restoring) throws Exception {
        Log.debug("CameraHairPanel", "CameraHairPanel - initPeltaRelColorThumbnails complete.");
        ((CameraPaletteAdapter.LiveHairPaletteAdapter) paletteAdapter).setItemsWithType(list, getPaletteViewType());
        setTabsVisible(hasTabs());
        getPaletteRecyclerView().setAdapter(paletteAdapter);
        if (skuUnit.isTabbedMode() && !keepLook) {
            selectDefaultPaletteItem();
        }
        setupPaletteClickListeners();
        if (keepLook && isNoneItem(skuUnit.getPalette().getGuid())) {
            selectPatternPaletteItem();
        } else {
            selectCurrentPaletteItem();
            // In the two-colours tab, when the selected row is the applied palette and this is not
            // a restore, the row takes the applied colours.
            if (isSameTwoColorPalette() && !restoring) {
                syncAppliedColors(LiveSettings.getInstance().getColors(getBeautyMode()),
                        ((ColorItemAdapter.ColorItemWrapper) paletteAdapter.getSelectedItem()).getColors());
            }
        }
        if (!skuUnit.isTabbedMode() || keepLook) {
            SelectableAdapter adapter = paletteAdapter;
            if (adapter.isValidPosition(adapter.getSelectedPosition())) {
                skuUnit.setPalette(paletteAdapter.getSelectedItem().getPaletteItem());
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Converts the stored coverage and blend intensities back to slider positions, with negatives
     * becoming 50. Unless keepSwap is set, the applied palette's swap flag in LiveSettings is
     * overwritten with the PeltaRel's own flag.
     */
    private SkuUnit2.SliderValues toOmbreSliderValues(PeltaRel peltaRel, boolean keepSwap) throws Exception {
        if (CollectionUtils.isEmpty(peltaRel.getColors())) {
            return new SkuUnit2.SliderValues.Builder().build();
        }
        int coverage = PatternIdUtils.toCoverage(peltaRel.coverageIntensity);
        int blend = PatternIdUtils.toBlend(peltaRel.blendIntensity);
        if (!keepSwap) {
            boolean swapped = peltaRel.isSwapped();
            LiveSettings.getInstance().setSwapped(LiveSettings.getInstance().getPaletteGuid(getBeautyMode()), swapped);
        }
        return new SkuUnit2.SliderValues.Builder().coverage(coverage < 0 ? 50 : coverage)
                .blend(blend < 0 ? 50 : blend).build();
    }

    /**
     * TRUE is paired with the unit's default pattern and FALSE with its current one.
     * applyPatternIfSelected applies the pattern only for TRUE, so FALSE leaves the unit
     * unchanged.
     */
    private Pair withPattern(Boolean selected) throws Exception {
        return Pair.create(selected, selected.booleanValue() ? skuUnit.getDefaultPattern() : skuUnit.getPattern());
    }

    private void applyOmbreSliderValues(SkuUnit2.SliderValues values) throws Exception {
        coverageSeekBar.setProgress(values.getCoverage());
        blendSeekBar.setProgress(values.getBlend());
    }

    private void applyPatternIfSelected(Pair pair) {
        boolean selected = (Boolean) pair.first;
        SkuUnit2.PatternItem pattern = (SkuUnit2.PatternItem) pair.second;
        if (selected) {
            skuUnit.setPattern(pattern);
        }
    }

    /**
     * Emits the grid index of the current product set, or -1 when the adapter does not list it.
     */
    private Observable observeDalveTroPosition() {
        DalveTroHolder.DalveTroState entry = skuUnit.getDalveTroHolder().getCurrentState();
        int position = multiColorAdapter.indexOfSkuItem(entry);
        PeltaRelDalveTroAdapter adapter = multiColorAdapter;
        return Observable.just(position);
    }

    /**
     * Both lists are hidden while the product-set grid loads; loadDalveTroGrid fades the grid in
     * once its rows exist.
     */
    private void showDalveTroGrid(boolean keepLook, boolean fromDalveTro, Runnable runnable) {
        skuUnit.enterDalveTroMode();
        multiColorGrid.setVisibility(View.GONE);
        mainRecyclerView.setVisibility(View.GONE);
        setSwitchButtonVisibility(View.GONE);
        loadDalveTroGrid(keepLook, fromDalveTro);
        runnable.run();
    }

    /**
     * Order of the load: preload the rows, draw the two-colour thumbnails (errors are logged and
     * skipped), fill the list on the main thread, pair and apply the pattern, load the store
     * preview, choose the pattern as a load, bind sliders for the unit's palette, and finally set
     * slider visibility.
     */
    private CompletableSource loadPaletteThumbnails(boolean keepLook, boolean restoring, List list) throws Exception {
        return PeltaRelPaletteAdapter.preloadSkuItemsWith(list, itemScope).andThen(createTwoColorThumbnailsAsync(list))
                .onErrorResumeNext(error -> onThumbnailError(error)).andThen(Single.fromCallable(() -> onThumbnailsReady(list, keepLook, restoring)))
                .observeOn(Schedulers.io()).map(selected -> withPattern(selected)).observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(pair -> applyPatternLater(pair)).andThen(Completable.defer(this::loadPreviewInfoForTab))
                .andThen(updatePatternSelection(keepLook, false, true)).andThen(Completable.defer(() -> bindSliders(skuUnit.getPalette())))
                .andThen(Completable.fromRunnable(() -> updateSliders()));
    }

    /**
     * Shows the palette list. A multi-product SKU still puts the unit into product-set mode, while
     * any other SKU puts it into palette mode.
     */
    private void showPaletteGrid(boolean keepLook, Runnable runnable) {
        onPaletteLoaded(keepLook);
        if (skuUnit.getSkuMetadata() != null && isMultiProduct(skuUnit.getSkuMetadata())) {
            skuUnit.enterDalveTroMode();
        } else {
            skuUnit.enterPaletteMode();
        }
        multiColorGrid.setVisibility(View.GONE);
        mainRecyclerView.setVisibility(View.VISIBLE);
        runnable.run();
    }

    /**
     * The top button is chosen when the section is TOP and the palette is not swapped, or when it
     * is not TOP and is swapped. For example, TOP with swapped true activates the bottom button.
     */
    private CompletableSource selectOmbreSectionButton(String section) throws Exception {
        boolean swapped = LiveSettings.getInstance().isSwapped(skuUnit.getPalette().getGuid());
        if (TextUtils.equals(section, ColoringSection.TOP.getType()) == !swapped) {
            selectPatternView(ombreTopPattern);
        } else {
            selectPatternView(ombreBottomPattern);
        }
        return Completable.complete();
    }

    /**
     * Ignored while locked. Otherwise the one-colour look is picked and the selected palette is
     * applied again.
     */
    private void onOneColorPatternClick(View view) {
        if (panelState.isLocked()) {
            return;
        }
        selectPatternView(oneColorPattern);
        reloadPaletteAndUpdate();
    }

    /**
     * The ombre buttons are shown only when the palette's pattern is ONE_COLOR_OMBRE, but which
     * button is active depends on the unit's current pattern. A non-ombre pattern activates the
     * one-colour button.
     */
    private CompletableSource updatePatternButtonsFor(YMKPrimitiveData.PatternData pattern) throws Exception {
        YMKPrimitiveData.PeltaRelPatternType type = pattern.getPatternType();
        YMKPrimitiveData.PeltaRelPatternType ombre = YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE;
        setPatternButtonsVisibility(type == ombre ? View.VISIBLE : View.GONE);
        if (skuUnit.getPattern().getData().getPatternType() != ombre) {
            selectPatternView(oneColorPattern);
            return Completable.complete();
        }
        return getColoringSection(skuUnit.getPalette().getGuid()).flatMapCompletable(section -> selectOmbreSectionButton(section));
    }

    /**
     * Works only with a selected palette and a top button that is not yet active; those other
     * cases go to the warning log. While locked the tap is dropped.
     */
    private void onOmbreTopPatternClick(View view) {
        SelectableAdapter adapter = paletteAdapter;
        if (adapter != null && adapter.getSelectedPosition() != -1 && !ombreTopPattern.isActivated()) {
            if (panelState.isLocked()) {
                return;
            }
            selectPatternView(ombreTopPattern);
            switchColoringSection(ColoringSection.TOP);
            return;
        }
        Log.warn("CameraHairPanel", "[switchColorButton onClick] - "
                + (paletteAdapter == null ? "palette adapter is null" : "palette adapter position is invalid (-1)"));
    }

    private void onOmbreBottomPatternClick(View view) {
        SelectableAdapter adapter = paletteAdapter;
        if (adapter != null && adapter.getSelectedPosition() != -1 && !ombreBottomPattern.isActivated()) {
            if (panelState.isLocked()) {
                return;
            }
            selectPatternView(ombreBottomPattern);
            switchColoringSection(ColoringSection.BOTTOM);
            return;
        }
        Log.warn("CameraHairPanel", "[switchColorButton onClick] - "
                + (paletteAdapter == null ? "palette adapter is null" : "palette adapter position is invalid (-1)"));
    }

    /**
     * An empty preview payload replaces a failed build, so the preview still opens.
     */
    public static SingleSource onPreviewInfoError(Throwable error) throws Exception {
        Log.errorArgs("CameraHairPanel", "getPreviewInfo error", error);
        return Single.just(new IAPStruct.PayloadPreviewInfo());
    }

    /**
     * Used as the completion runnable of loadWithDalveTroMode: the panel and product-set grid are
     * reset and rebuilt before the caller's own runnable runs.
     */
    private void onDalveTroModeReady(Runnable runnable) {
        resetPanel();
        initDalveTroGrid();
        runnable.run();
    }

    /**
     * Assumes cameraCtrl is a CameraCtrl, since it opens the store preview through that type.
     */
    private CompletableSource showPreviewInfo(IAPStruct.PayloadPreviewInfo info) throws Exception {
        ((CameraCtrl) cameraCtrl).openIapPreview(info);
        return Completable.complete();
    }

    /**
     * Colour sliders are used outside the ombre and two-colours tabs unless a multi-product SKU
     * has an ombre pattern. In that case the multi-colours tab binds shineSeekBar alone, with a
     * null second slider, and other tabs bind both colour sliders. Otherwise blend is bound first
     * and coverage second. Binding depends on canBindSliders, but the sliders are refreshed in
     * every case.
     */
    private CompletableSource bindSlidersFor(boolean multiProduct, YMKPrimitiveData.PatternData pattern) throws Exception {
        List<SeekBarUnit> list;
        if (!isOmbreOrTwoColorsTab()
                && (!multiProduct || pattern.getPatternType() != YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE)) {
            if (isMultiColorsTab()) {
                list = Collections.singletonList(shineSeekBar);
            } else {
                list = Arrays.asList(shineSeekBar, hairShineSeekBar);
            }
        } else {
            list = Arrays.asList(blendSeekBar, coverageSeekBar);
        }
        if (skuUnit.canBindSliders(list)) {
            if (list.size() == 1) {
                skuUnit.bindSliders(list.get(0), null);
            } else {
                skuUnit.bindSliders(list.get(0), list.get(1));
            }
        }
        skuUnit.refreshSliders();
        return Completable.complete();
    }

    /**
     * Sets only the holder's pattern item for the entry; unlike selectDalveTroEntry, the holder's
     * current state is left as it is.
     */
    private void setDalveTroPattern(DalveTroHolder.DalveTroState entry) throws Exception {
        String guid = entry.getSelectedPattern() == null ? "" : entry.getSelectedPattern().getPatternGuid();
        skuUnit.getDalveTroHolder().setPatternItem(new SkuUnit2.PatternItem(DalveTroHolder.getSkuInfo(DalveTroHolder.getMetadata(entry)),
                guid, getBeautyMode()));
    }

    /**
     * Callback from the product-set holder. The tabs are rebuilt for the SKU list and the panel is
     * reloaded keeping the look, with the busy indicator closed when the reload ends either way.
     */
    private void onDalveTroSelected(DalveTroHolder unit, SkuMetadata metadata, boolean selected) {
        initTabsForSku();
        BusyIndicator busyIndicator = showBusyIndicator();
        reloadPanel(true).doFinally(busyIndicator::close).subscribe(CompletableObservers.logging());
    }

    /**
     * Outside pattern-button mode and meetings, or when the call does not come from a switch: a
     * valid selection gets the ombre default pattern in the ombre tab, or the unit's default
     * elsewhere, and no selection gets NONE. From a switch in pattern mode, NONE is returned
     * unless an ombre button is active.
     */
    private SkuUnit2.PatternItem getPatternToApply(boolean fromSwitch) throws Exception {
        if (!patternButtonMode && !VideoConsultationUtility.isInMeeting() || !fromSwitch) {
            SelectableAdapter adapter = paletteAdapter;
            if (adapter.isValidPosition(adapter.getSelectedPosition())) {
                if (isOmbreTab()) {
                    return PatternIdUtils.defaultOmbrePattern(itemScope);
                }
                return skuUnit.getDefaultPattern();
            }
            return SkuUnit2.PatternItem.NONE;
        }
        return !ombreTopPattern.isActivated() && !ombreBottomPattern.isActivated()
                ? SkuUnit2.PatternItem.NONE : skuUnit.getDefaultPattern();
    }

    /**
     * Flips the selected palette's swap flag and applies the palette again. Rows with an empty
     * guid are ignored, and an invalid selection goes to the warning log.
     */
    private void onSwitchColorClick(View view) {
        SelectableAdapter adapter = paletteAdapter;
        if (adapter != null && adapter.getSelectedPosition() != -1) {
            String guid = paletteAdapter.getSelectedItem().getPaletteItem().getGuid();
            if (!TextUtils.isEmpty(guid)) {
                boolean swapped = !LiveSettings.getInstance().isSwapped(guid);
                LiveSettings.getInstance().setSwapped(guid, swapped);
                reloadPaletteAndUpdate();
            }
            return;
        }
        Log.warn("CameraHairPanel", "[switchColorButton onClick] - "
                + (paletteAdapter == null ? "palette adapter is null" : "palette adapter position is invalid (-1)"));
    }

    private CompletableSource applyPattern(SkuUnit2.PatternItem pattern) throws Exception {
        skuUnit.setPattern(pattern);
        return Completable.complete();
    }

    /**
     * Opening the two-colours tab records that its red dot was seen. Tapping the tab that is
     * already current does not reload anything.
     */
    private boolean onTabClick(SelectableAdapter.SelectableViewHolder holder) {
        int adapterPosition = holder.getAdapterPosition();
        PeltaRelPanel.TabCategory category = tabCategoryAdapter.getItem(adapterPosition).getTabCategory();
        if (category == PeltaRelPanel.TabCategory.TWO_COLORS) {
            PreferenceHelper.setLiveTwoColorHairTabRedDotShown(true);
        }
        if (getCurrentTab() != category) {
            switchTab(category);
        }
        return true;
    }

    /**
     * Outside pattern-button mode the section sets the swap flag, which becomes true when the
     * pattern row says TOP. In pattern mode the flag is left alone and only the matching ombre
     * button is activated, with top and bottom exchanged when the palette is swapped.
     */
    private CompletableSource applyColoringSection(Pair pair) throws Exception {
        if (!patternButtonMode && !VideoConsultationUtility.isInMeeting()) {
            LiveSettings.getInstance()
                    .setSwapped((String) pair.first, TextUtils.equals((CharSequence) pair.second, ColoringSection.TOP.getType()));
        } else {
            boolean swapped = LiveSettings.getInstance().isSwapped((String) pair.first);
            if (TextUtils.equals((CharSequence) pair.second, ColoringSection.TOP.getType())) {
                selectPatternView(swapped ? ombreBottomPattern : ombreTopPattern);
            } else if (TextUtils.equals((CharSequence) pair.second, ColoringSection.BOTTOM.getType())) {
                selectPatternView(swapped ? ombreTopPattern : ombreBottomPattern);
            }
        }
        return Completable.complete();
    }

    /**
     * Runs on io. It pairs the palette guid with its pattern row's coloring section, or with
     * BOTTOM when there is no row.
     */
    private Pair getPaletteColoringSection() throws Exception {
        SkuUnit2.PaletteItem palette = skuUnit.getPalette();
        makeup.pattern.PatternData row = PatternLookup.getPattern(YmkDatabase.getReadableDatabaseFor(itemScope), skuUnit.getPattern().getGuid(), palette.getGuid());
        return new Pair<>(palette.getGuid(), row != null ? row.getColoringSection() : ColoringSection.BOTTOM.getType());
    }

    /**
     * Out-of-range positions and a missing adapter only log. Tapping the selected row or tapping
     * while locked does nothing, and the click is still consumed.
     */
    private boolean onOneColorItemClick(SelectableAdapter.SelectableViewHolder holder) {
        int adapterPosition = holder.getAdapterPosition();
        ItemListAdapter adapter = paletteAdapter;
        if (adapter != null && adapterPosition < adapter.getItemCount()) {
            if (adapterPosition == paletteAdapter.getSelectedPosition()) {
                return true;
            }
            if (panelState.isLocked()) {
                return true;
            }
            if (paletteAdapter.isValidPosition(adapterPosition)) {
                cancelPendingEffect();
                onPaletteItemClick(adapterPosition);
            }
            return true;
        }
        Log.warn("CameraHairPanel", "[oneColorEventListener onTrigger] - "
                + (paletteAdapter == null ? "palette adapter is null"
                : "palette adapter position is: " + adapterPosition + ", bigger or equal than palette adapter size: "
                + paletteAdapter.getItemCount()));
        return true;
    }

    /**
     * Tapping the selected ombre or two-colour row again, without a subscription and outside video
     * mode, under the store-region and build checks, opens the store (when it may be shown) and
     * sends a subscription event instead of applying anything.
     */
    private boolean onOmbreOrTwoColorsItemClick(SelectableAdapter.SelectableViewHolder holder) {
        int adapterPosition = holder.getAdapterPosition();
        ItemListAdapter adapter = paletteAdapter;
        if (adapter != null && adapterPosition < adapter.getItemCount()) {
            if (adapterPosition == paletteAdapter.getSelectedPosition() && !IAPInfo.getInstance().isSubscribed()
                    && !cameraCtrl.isVideoMode() && !StoreProvider.CURRENT.isChina() && PackageUtils.isPlayStoreBuild()) {
                if (cameraCtrl instanceof CameraCtrl && ((CameraCtrl) cameraCtrl).canShowStore()) {
                    ((CameraCtrl) cameraCtrl).showStore(null);
                    new SubscriptionPanelEvent.Builder()
                            .withPage(isOmbreTab() ? " livecam_haircolor_ombre_panel" : " livecam_haircolor_two_panel").send();
                }
                return true;
            }
            if (panelState.isLocked()) {
                return true;
            }
            if (paletteAdapter.isValidPosition(adapterPosition)) {
                cancelPendingEffect();
                onPaletteItemClick(adapterPosition);
            }
            return true;
        }
        Log.warn("CameraHairPanel", "[ombreOrTwoColorsEventListener onTrigger] - "
                + (paletteAdapter == null ? "palette adapter is null"
                : "palette adapter position is: " + adapterPosition + ", bigger or equal than palette adapter size: "
                + paletteAdapter.getItemCount()));
        return true;
    }

    /**
     * Same store rule as the ombre handler. Rows whose pattern reports isInplace, which
     * buildPreviewItem marks as not downloaded, are downloaded before they can be applied.
     */
    private boolean onFullColorItemClick(SelectableAdapter.SelectableViewHolder holder) {
        int adapterPosition = holder.getAdapterPosition();
        ItemListAdapter adapter = paletteAdapter;
        if (adapter != null && adapterPosition < adapter.getItemCount()) {
            if (adapterPosition == paletteAdapter.getSelectedPosition() && !IAPInfo.getInstance().isSubscribed()
                    && !cameraCtrl.isVideoMode() && !StoreProvider.CURRENT.isChina() && PackageUtils.isPlayStoreBuild()) {
                if (cameraCtrl instanceof CameraCtrl && ((CameraCtrl) cameraCtrl).canShowStore()) {
                    ((CameraCtrl) cameraCtrl).showStore(null);
                    new SubscriptionPanelEvent.Builder().withPage(" livecam_haircolor_full_panel").send();
                }
                return true;
            }
            if (panelState.isLocked()) {
                return true;
            }
            if (paletteAdapter.isValidPosition(adapterPosition)) {
                if (paletteAdapter.getItem(adapterPosition).getPaletteItem().getPatternItem().getData().isInplace()) {
                    downloadPaletteItem(holder, adapterPosition);
                } else {
                    cancelPendingEffect();
                    onPaletteItemClick(adapterPosition);
                }
            }
            return true;
        }
        Log.warn("CameraHairPanel", "[oneColorEventListener onTrigger] - "
                + (paletteAdapter == null ? "palette adapter is null"
                : "palette adapter position is: " + adapterPosition + ", bigger or equal than palette adapter size: "
                + paletteAdapter.getItemCount()));
        return true;
    }

    /**
     * Completion runnable of switchTabInTabbedMode's palette load.
     */
    private void refreshViewsForTab() {
        updateSliders();
        onSlidersUpdated();
        updatePatternButtons();
    }

    /**
     * Final step of a tabbed tab switch: it shows the palette list again after it was made
     * invisible during the load.
     */
    private void onTabReloaded() throws Exception {
        refreshSkuInfo();
        updateSaveState();
        if (refreshOnApply || forceRefresh) {
            notifyLookChanged();
        }
        mainRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Completion runnable of switchTabBySku's palette load.
     */
    private void refreshViewsForSku() {
        updateSliders();
        onSlidersUpdated();
        updatePatternButtons();
    }

    public final void initSwitchColorButton() {
        (switchColorButton = findPanelView(R.id.switchColorButton))
                .setOnClickListener(view -> {
                    // Taps count only while the screen and the panel are alive.
                    if (ActivityUtils.isAlive(getActivity()) && isAdded()) {
                        onSwitchColorClick(view);
                    }
                });
    }

    /**
     * skipSliders is computed before the new palette is applied: it is true when a real palette
     * was already selected in tabbed mode, and onPaletteClickApplied then leaves the sliders
     * alone. The palette is applied first, then on io the pattern is chosen (not from a switch)
     * and the sliders are bound, and the main thread finishes in doFinally.
     */
    public final void onPaletteItemSelected(int position) {
        boolean skipSliders = !isNoneOrInvalid(skuUnit.getPalette().getGuid()) && skuUnit.isTabbedMode();
        addDisposable(Completable.fromRunnable(() -> applyPaletteInBackground(position)).observeOn(Schedulers.io())
                .andThen(applyPatternSelection(false)).andThen(Completable.defer(() -> bindCurrentSliders()))
                .observeOn(AndroidSchedulers.mainThread()).doFinally(() -> onPaletteClickApplied(skipSliders))
                .subscribe(() -> logPaletteClickSuccess(), ErrorConsumers.LOG));
    }

    /**
     * Tab widths need the measured list width, so the layout listener runs once and removes
     * itself. The adapter is attached in a posted task after the widths are set.
     */
    public final void initTabs(PeltaRelPanel.TabCategory category, boolean isChina, boolean hideTwoColors) {
        tabRecyclerView = (RecyclerView) findPanelView(R.id.tabRecyclerView);
        createTabAdapter(category, isChina, hideTwoColors);
        tabRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                tabRecyclerView.removeOnLayoutChangeListener(this);
                tabRecyclerView.setItemAnimator(null);
                tabRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                attachTabs(tabRecyclerView, tabCategoryAdapter);
                PfCommons.post(() -> attachAdapter());
            }

            private void attachAdapter() {
                tabRecyclerView.setAdapter(tabCategoryAdapter);
            }
        });
    }

    /**
     * The palette data is read on the worker and applied on the main thread.
     */
    public final Completable applyDownloadedPaletteAt(int position) {
        return Single.fromCallable(() -> loadPaletteInfo(position)).subscribeOn(AppSchedulers.worker).observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(info -> applyDownloadedPalette(position, info));
    }

    /**
     * When the activity is gone no adapter is created, and the previous one (possibly null) stays.
     */
    public final void createTabAdapter(PeltaRelPanel.TabCategory category, boolean isChina, boolean hideTwoColors) {
        if (ActivityUtils.isAlive(getActivity())) {
            (tabCategoryAdapter = new PeltaRelTabCategoryAdapter(getActivity(), getTabMode(), isChina, hideTwoColors))
                    .setClickActionForAll(holder -> onTabClick(holder));
            selectTab(category);
        }
    }

    /**
     * Reads the entry at getDalveTroPosition and applies it through applyEntry.
     */
    public final Completable applyCurrentDalveTroEntry() {
        return Single.fromCallable(() -> getCurrentDalveTroEntry()).flatMapCompletable(entry -> applyEntry(entry));
    }

    /**
     * True for the none palette, a null guid, no adapter, or an adapter without a valid selection.
     */
    public final boolean isNoneOrInvalid(CharSequence guid) {
        SelectableAdapter adapter = paletteAdapter;
        boolean valid = adapter != null && adapter.isValidPosition(adapter.getSelectedPosition());
        return isNoneItem(guid) || !valid;
    }

    /**
     * The rows come from the SKU's sub items. The selected product set's patterns load on io, the
     * grid fades in on the main thread, and the selected entry's pattern is set on the worker
     * before onDalveTroGridReady.
     */
    public final void loadDalveTroGrid(boolean keepLook, boolean fromDalveTro) {
        BusyIndicator busyIndicator = showBusyIndicator();
        // fromDalveTro skips reapplying the current entry. The busy indicator is closed before
        // onDalveTroGridReady runs.
        addDisposable(Single.fromCallable(() -> listDalveTroEntries()).flatMapCompletable(list -> loadDalveTroEntries(list))
                .andThen(Completable.defer(() -> loadDalveTroEntryUnlessSkipped(fromDalveTro))).observeOn(Schedulers.io())
                .andThen(Completable.defer(() -> prepareSelectedEntry())).observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> fadeInDalveTroGrid()).andThen(applySelectedDalveTroPattern()).doFinally(busyIndicator::close)
                .subscribe(() -> onDalveTroGridReady(keepLook, fromDalveTro), ErrorConsumers.LOG));
    }

    @Override
    public void onPageHidden() {
        // The switch button is hidden with the page; in pattern-button mode the pattern buttons
        // are hidden instead.
        super.onPageHidden();
        setSwitchButtonVisibility(View.GONE);
    }

    /**
     * Activates the view passed in and deactivates the other two. Any other view leaves all three
     * inactive.
     */
    public final void selectPatternView(View view) {
        View oneColor = oneColorPattern;
        oneColor.setActivated(view == oneColor);
        View ombreTop = ombreTopPattern;
        ombreTop.setActivated(view == ombreTop);
        View ombreBottom = ombreBottomPattern;
        ombreBottom.setActivated(view == ombreBottom);
    }

    /**
     * With a subscription only the tabs are redrawn. In the multi-colours tab a downloaded row
     * that still reports isInplace is filled from its downloaded data; every other case clicks the
     * row with that guid on the main thread.
     */
    public void onSkuDownloaded(String guid) {
        if (IAPInfo.getInstance().isSubscribed()) {
            tabCategoryAdapter.notifyDataSetChanged();
            return;
        }
        if (getCurrentTab() == PeltaRelPanel.TabCategory.X_COLORS) {
            int position = paletteAdapter.indexOfGuid(guid);
            if (paletteAdapter.getItem(position).getPaletteItem().getPatternItem().getData().isInplace()) {
                addDisposable(applyDownloadedPaletteAt(position).subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.LOG));
                return;
            }
        }
        addDisposable(Completable.fromRunnable(() -> onDownloadedItemSelected(guid)).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.LOG));
    }

    /**
     * The one-colour button is made visible when a row past the first is selected, but is not
     * hidden here. Both ombre buttons follow the visibility passed in.
     */
    public final void setPatternButtonsVisibility(int visibility) {
        SelectableAdapter adapter = paletteAdapter;
        if (adapter != null && adapter.getSelectedPosition() > 0) {
            oneColorPattern.setVisibility(View.VISIBLE);
        }
        View view = ombreTopPattern;
        if (view != null && ombreBottomPattern != null) {
            view.setVisibility(visibility);
            ombreBottomPattern.setVisibility(visibility);
        }
    }

    @Override
    public void onNoneSelected() {
        cancelPendingEffect();
        hidePatternPanel();
        setSwitchButtonVisibility(View.GONE);
        clearEffect(cameraCtrl, getBeautyMode());
        // A colour already being applied on the effect thread can't be cancelled: it comes off again after it.
        ApplyEffectCtrl effectCtrl = cameraCtrl != null ? cameraCtrl.getApplyEffectCtrl() : null;
        if (effectCtrl != null) {
            effectCtrl.getExecutor().execute(() -> clearEffect(cameraCtrl, getBeautyMode()));
        }
    }

    /**
     * The unit's palette is kept when its colour count fits the tab (2 in the two-colours tab,
     * else 1) and the list holds it. Otherwise the selection falls back to row 0 when nothing is
     * applied and a brand ID is set, or to the adapter's default row, and the unit takes that
     * palette. For example, a one-colour palette in the two-colours tab gives -1 and then the
     * fallback.
     */
    public final void selectDefaultPaletteItem() {
        int position = (isTwoColorsTab() ? 2 : 1) == skuUnit.getPalette().getData().getColorCount()
                ? paletteAdapter.indexOf(skuUnit.getPalette()) : -1;
        if (!paletteAdapter.isValidPosition(position)) {
            int fallback = TextUtils.isEmpty(LiveSettings.getInstance().getPaletteGuid(getBeautyMode()))
                    && QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() ? 0 : paletteAdapter.getDefaultPosition();
            paletteAdapter.select(fallback);
            skuUnit.setPalette(paletteAdapter.getSelectedItem().getPaletteItem());
        }
    }

    /**
     * Outside pattern-button mode and meetings the switch button is toggled. Otherwise the same
     * visibility goes to the pattern buttons.
     */
    public final void setSwitchButtonVisibility(int visibility) {
        if (!patternButtonMode && !VideoConsultationUtility.isInMeeting()) {
            View view = switchColorButton;
            if (view != null) {
                view.setVisibility(visibility);
            }
        } else {
            setPatternButtonsVisibility(visibility);
        }
    }

    /**
     * An advisor in a teaching consultation without a brand ID, with makeup already on, is asked
     * to confirm first. Cancelling leaves everything as it was, and only confirming goes on to
     * onPaletteItemSelected.
     */
    public void onPaletteItemClick(int position) {
        if (useTeachingModeDefaultItem() && !QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()
                && LiveSettings.getInstance().hasMakeup()) {
            if (ActivityUtils.isAlive(getActivity())) {
                new AlertDialog.Builder(getActivity()).withoutTitle()
                        .setMessage(R.string.skin_diag_remove_makeup)
                        .setPositiveButton(R.string.dialog_Ok,
                        (dialog, which) -> onRemoveMakeupConfirmed(position, dialog, which))
                        .setNegativeButton(R.string.confirm_reset_look_cancel, null)
                        .show();
            }
            return;
        }
        onPaletteItemSelected(position);
    }

    /**
     * For an advisor in a teaching consultation the applied palette guid is used, and with none
     * applied the NONE row. Otherwise it is the unit's palette; when that is not listed, row 1 is
     * used normally and row 0 in pattern-button mode or a meeting.
     */
    public int getInitialPosition() {
        CameraPaletteAdapter adapter = getPaletteAdapter();
        if (useTeachingModeDefaultItem()) {
            TraceSections.Section section = TraceSections.begin("CameraHairPanel", "indexOf::useTeachingModeBaDefaultItemRule()");
            String guid = LiveSettings.getInstance().getPaletteGuid(getBeautyMode());
            if (TextUtils.isEmpty(guid)) {
                section.close();
                return adapter.indexOf(SkuUnit2.PaletteItem.NONE);
            }
            int position = adapter.indexOfGuid(guid);
            section.close();
            return position;
        }
        TraceSections.Section section = TraceSections.begin("CameraHairPanel", "indexOf");
        int position = adapter.indexOf(skuUnit.getPalette());
        section.close();
        if (position == -1) {
            if (!patternButtonMode && !VideoConsultationUtility.isInMeeting()) {
                position = 1;
            } else {
                position = 0;
            }
        }
        return position;
    }

    /**
     * Only an unswapped palette can restore the snapshot, and only when the snapshot is complete
     * and the unit's palette is the applied one.
     */
    public boolean canRestorePendingLook(boolean swapped) {
        if (!swapped) {
            PendingLook look = pendingLook;
            if (look != null && look.isComplete()) {
                return skuUnit.getPalette().getGuid().equals(LiveSettings.getInstance().getPaletteGuid(getBeautyMode()));
            }
        }
        return false;
    }

    /**
     * Tabbed mode opens on the multi-colours tab; other SKUs get tabs only through initTabsForSku.
     * Tab visibility follows whether the SKU list holds the ombre SKU.
     */
    public final void initTabsForMode(boolean tabbedMode) {
        if (tabbedMode) {
            initTabs(PeltaRelPanel.TabCategory.X_COLORS, StoreProvider.CURRENT.isChina(), false);
        } else {
            initTabsForSku();
        }
        setTabsVisible(hasTabs());
    }

    /**
     * Assumes the grid uses a LinearLayoutManager. It scrolls only when the row lies outside the
     * visible range, and posts the scroll so that layout can finish first.
     */
    public final void scrollDalveTroGridTo(int position) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) multiColorGrid.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (position < first || position > last) {
            multiColorGrid.post(new Runnable() {
                @Override
                public void run() {
                    multiColorGrid.smoothScrollToPosition(position);
                }
            });
        }
    }

    /**
     * With the effect disabled the product info is hidden and false is returned. Otherwise the
     * second value names the active ombre section as "top" or "bottom", and "full" when neither
     * ombre button is active.
     */
    public boolean updateSaveState() {
        if (!panelState.isEffectEnabled()) {
            hideProductInfo();
            return false;
        }
        return updateProductInfo(paletteAdapter.hasValidSelection() ? paletteAdapter.getSelectedItem().getGuid() : "",
                ombreTopPattern.isActivated() ? "top" : ombreBottomPattern.isActivated() ? "bottom" : "full");
    }

    /**
     * Multi-colours layout: only the first slider is shown, without its title.
     */
    public final void showSingleSlider() {
        shineSeekBar.setVisibility(View.VISIBLE);
        shineSeekBar.setTitleVisibility(View.INVISIBLE);
        hairShineSeekBar.setVisibility(View.GONE);
        showColorSliders();
        hideOmbreSliders();
    }

    public final void showOmbreSliders() {
        showOmbreSliderContainer();
        hideColorSliders();
    }

    public final void showColorAndShineSliders() {
        shineSeekBar.setVisibility(View.VISIBLE);
        shineSeekBar.setTitleVisibility(View.VISIBLE);
        hairShineSeekBar.setVisibility(View.VISIBLE);
        showColorSliders();
        hideOmbreSliders();
    }

    /**
     * The product-set SKU hides the regular product info and shows the set's info bar, plus the
     * exclusive-mode bar when it exists and that mode is on.
     */
    public void onSkuChanged(@NonNull SkuUnit2 unit) {
        if (skuUnit.getSkuMetadata() != null && "SKU_SET_SKU_ID".equals(skuUnit.getSkuMetadata().getSkuGuid())) {
            hideProductInfo();
            DalveTroProductItemInfoUnit infoUnit = dalveTroInfoUnit;
            if (infoUnit != null) {
                infoUnit.show();
            }
            if (exclusiveModeHelper != null && ExclusiveModeUnit.isEnabled()) {
                exclusiveModeHelper.show();
            }
        } else {
            updateProductDisplay();
        }
    }

    /**
     * The stored section is read on the worker and compared on the main thread in
     * onColoringSectionLoaded.
     */
    public final void switchColoringSection(ColoringSection section) {
        String guid = paletteAdapter.getSelectedItem().getPaletteItem().getGuid();
        addDisposable(getColoringSection(guid).observeOn(AndroidSchedulers.mainThread())
                .subscribe(current -> onColoringSectionLoaded(guid, section, current), ErrorConsumers.LOG));
    }

    /**
     * Acts only when the SKU list holds the ombre SKU. The opening tab follows the current SKU:
     * the product-set SKU opens two colours, the ombre SKU opens ombre, and anything else one
     * colour. The two-colours tab is hidden when no product-set SKU is listed.
     */
    public final void initTabsForSku() {
        List<String> skuGuids = skuGuidsOf(skuUnit.getSkuList());
        if (skuGuids.contains("OMBRE_HAIR_DYE_SKU_ID")) {
            SkuMetadata metadata = skuUnit.getSkuMetadata();
            boolean hasDalveTro = skuGuids.contains("SKU_SET_SKU_ID");
            PeltaRelPanel.TabCategory category = PeltaRelPanel.TabCategory.ONE_COLOR;
            if ("SKU_SET_SKU_ID".equals(metadata.getSkuGuid())) {
                category = PeltaRelPanel.TabCategory.TWO_COLORS;
            } else if ("OMBRE_HAIR_DYE_SKU_ID".equals(metadata.getSkuGuid())) {
                category = PeltaRelPanel.TabCategory.OMBRE;
            }
            initTabs(category, true, !hasDalveTro);
        }
    }

    @Override
    public void setupPaletteClickListeners() {
        // Each row view type has its own click handler. The none row's handler is registered last,
        // as a lambda created on each call.
        paletteAdapter.setListener(CameraPaletteAdapter.LiveHairPaletteAdapter.ViewType.COLOR.ordinal(), oneColorEventListener);
        paletteAdapter.setListener(CameraPaletteAdapter.LiveHairPaletteAdapter.ViewType.OMBRE.ordinal(), ombreOrTwoColorsEventListener);
        paletteAdapter.setListener(CameraPaletteAdapter.LiveHairPaletteAdapter.ViewType.TWO_COLORS.ordinal(), ombreOrTwoColorsEventListener);
        paletteAdapter.setListener(CameraPaletteAdapter.LiveHairPaletteAdapter.ViewType.FULL_COLOR.ordinal(), fullColorEventListener);
        paletteAdapter.setListener(CameraPaletteAdapter.LiveHairPaletteAdapter.ViewType.NONE.ordinal(), holder -> onNoneItemClick(holder));
    }

    /**
     * The values are computed on io and set on the sliders on the main thread.
     */
    public final Completable restoreColorSliders(PeltaRel peltaRel) {
        return Single.fromCallable(() -> toColorSliderValues(peltaRel)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(values -> applyColorSliderValues(values)).ignoreElement();
    }

    public final Completable restoreOmbreSliders(PeltaRel peltaRel, boolean keepSwap) {
        return Single.fromCallable(() -> toOmbreSliderValues(peltaRel, keepSwap)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(values -> applyOmbreSliderValues(values)).ignoreElement();
    }

    /**
     * In tabbed mode with an applied item, the look is saved first so that applyCurrentEffect can
     * apply it again after the reload.
     */
    public Completable reloadPanel(boolean keepLook) {
        if (skuUnit.isTabbedMode() && !TextUtils.isEmpty(LiveSettings.getInstance().getItemGuid(getBeautyMode()))) {
            savePendingLook();
        }
        return loadPanel(keepLook, false, false, () -> updatePatternButtons(), null);
    }

    /**
     * Needs a live view and activity and exclusive mode enabled. The bar is built once and reused
     * on later calls.
     */
    public final void showExclusiveModeBar() {
        View view = getView();
        FragmentActivity activity = getActivity();
        if (view != null && ActivityUtils.isAlive(activity) && ExclusiveModeUnit.isEnabled()) {
            if (exclusiveModeHelper == null) {
                exclusiveModeHelper = new TwoProductsShoppingCartBottomBar.Builder(activity, view, skuUnit.getDalveTroHolder(), getBeautyMode())
                        .build();
            }
            exclusiveModeHelper.show();
        }
    }

    /**
     * The list is rebuilt and the adapter is told about video mode, then the tabs are laid out
     * again for the new mode and their widths recomputed from the current width.
     */
    public void onViewModeChanged() {
        addDisposable(initPaletteRecyclerView().subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.LOG));
        ((CameraPaletteAdapter.LiveHairPaletteAdapter) paletteAdapter).setLiveMode(cameraCtrl.isVideoMode());
        paletteAdapter.notifyDataSetChanged();
        PeltaRelTabCategoryAdapter.applyMode(getTabMode());
        tabRecyclerView.setItemAnimator(null);
        tabRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        attachTabs(tabRecyclerView, tabCategoryAdapter);
        PfCommons.post(() -> attachTabAdapter());
    }

    public final Completable loadPanel(boolean keepLook, boolean keepTab, boolean fromDalveTro, Runnable runnable,
            @Nullable SkuMetadata metadata) {
        // In tabbed mode the tab follows the palette's pattern when the look is kept, or when hair
        // dye is applied with a palette, unless keepTab is set; otherwise the multi-colours tab is
        // selected.
        if (skuUnit.isTabbedMode()) {
            if (!keepTab && (keepLook || LiveSettings.getInstance().isApplied(getBeautyMode())
                    && !TextUtils.isEmpty(LiveSettings.getInstance().getPaletteGuid(getBeautyMode())))) {
                selectTabForPattern();
            } else {
                selectTab(PeltaRelPanel.TabCategory.X_COLORS);
            }
        }
        // fromDalveTro goes in as loadPalettes' keepLook (a switch to the two-colors tab keeps the
        // look, as switchTabBySku's other tabs do) and keepLook as its restoring flag.
        if (skuUnit.getSkuMetadata() != null && "SKU_SET_SKU_ID".equals(skuUnit.getSkuMetadata().getSkuGuid())) {
            Completable completable = loadWithDalveTroMode(fromDalveTro, keepLook,
                    () -> showDalveTroGrid(keepLook, fromDalveTro, runnable), metadata);
            onSkuIdChanged(DalveTroHolder.getMetadata(skuUnit.getDalveTroHolder().getCurrentState()).getSkuGuid());
            return completable;
        }
        Completable completable = loadWithDalveTroMode(fromDalveTro, keepLook, () -> showPaletteGrid(keepLook, runnable), metadata);
        onSkuIdChanged(skuUnit.getSkuMetadata().getSkuGuid());
        return completable;
    }

    /**
     * A palette with an empty guid hides the pattern panel and its ombre buttons. Otherwise the
     * palette's pattern is read on the worker and the buttons are updated on the main thread.
     */
    public final void updatePatternContainer() {
        if (TextUtils.isEmpty(skuUnit.getPalette().getGuid())) {
            hidePatternPanel();
            setPatternButtonsVisibility(View.GONE);
            return;
        }
        patternContainer.setVisibility(View.VISIBLE);
        addDisposable(loadPatternForPalette(skuUnit.getPalette().getGuid()).observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(pattern -> updatePatternButtonsFor(pattern)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.LOG));
    }

    /**
     * Nothing is done while the preview is hidden or the user is subscribed. The payload is built
     * on io and opened on the main thread.
     */
    public final Completable loadPreviewInfo(String type) {
        if (((CameraCtrl) cameraCtrl).isPreviewHidden()) {
            return Completable.complete();
        }
        if (!IAPInfo.getInstance().isSubscribed()) {
            return Single.fromCallable(() -> createPreviewInfo(type)).onErrorResumeNext(error -> onPreviewInfoError(error)).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).flatMapCompletable(info -> showPreviewInfo((IAPStruct.PayloadPreviewInfo) info));
        }
        return Completable.complete();
    }

    @Override
    public void onFling(FlingGestureListener.Direction direction) {
        if (direction != FlingGestureListener.Direction.LEFT && direction != FlingGestureListener.Direction.RIGHT) {
            return;
        }
        SkuUnit2 unit = this.skuUnit;
        boolean dalveTroMode = unit != null && unit.getSkuMetadata() != null
                && "SKU_SET_SKU_ID".equals(this.skuUnit.getSkuMetadata().getSkuGuid());
        ItemListAdapter adapter;
        RecyclerView view;
        if (dalveTroMode) {
            adapter = multiColorAdapter;
            view = multiColorGrid;
        } else {
            adapter = getPaletteAdapter();
            view = getPaletteRecyclerView();
        }
        if (adapter != null && adapter.getItemCount() != 0 && !LiveMakeupCtrl.isApplying()) {
            int target = CameraPatternPalettePanel.nextWrappedIndex(direction, 1,
                    adapter.getItemCount(), adapter.hasSelection() ? adapter.getSelectedPositions() : Collections.singleton(Integer.valueOf(0)));
            if (target != -1) {
                ScrollHelper.postScrollIntoView(view, target, false);
                if (dalveTroMode) {
                    selectDalveTroItem(target);
                } else if (paletteAdapter.getItem(target).getPaletteItem().getPatternItem().getData().isInplace()) {
                    SelectableAdapter.SelectableViewHolder holder = (SelectableAdapter.SelectableViewHolder) mainRecyclerView.findViewHolderForAdapterPosition(target);
                    if (holder != null) {
                        downloadPaletteItem(holder, target);
                    }
                } else {
                    onPaletteItemClick(target);
                }
            }
        }
    }

    /**
     * Takes the applied pattern, item, colours and PeltaRel setting from LiveSettings;
     * canRestorePendingLook and applyCurrentEffect read this snapshot.
     */
    public final void savePendingLook() {
        pendingLook = new PendingLook.Builder().patternGuid(LiveSettings.getInstance().getPatternGuid(getBeautyMode()))
                .itemGuid(LiveSettings.getInstance().getItemGuid(getBeautyMode()))
                .colors(LiveSettings.getInstance().getColors(getBeautyMode()))
                .peltaRel((PeltaRel) LiveSettings.getInstance().getEffectSetting(getBeautyMode())).build();
    }

    /**
     * Only tabbed mode with a row past the first selected loads a preview, and only for the
     * two-colours, ombre and multi-colours tabs; the one-colour tab has none.
     */
    public Completable loadPreviewInfoForTab() {
        if (skuUnit.isTabbedMode() && paletteAdapter.getSelectedPosition() > 0) {
            switch (getCurrentTab()) {
                case TWO_COLORS:
                    return loadPreviewInfo("PeltaRel2Color_Ball");
                case OMBRE:
                    return loadPreviewInfo("PeltaRelOmbre");
                case X_COLORS:
                    return loadPreviewInfo("PeltaRelXColor");
                default:
                    break;
            }
        }
        return Completable.complete();
    }

    public final Completable applyEntry(DalveTroHolder.DalveTroState entry) {
        // Palette state is reset first. A NONE entry then only resets the sku set state; any other
        // entry is selected and given its pattern. onDalveTroApplied runs last.
        return Completable.fromRunnable(() -> clearPaletteState()).andThen(Completable.defer(() -> applyDalveTroEntry(entry)))
                .andThen(Completable.fromRunnable(() -> onDalveTroApplied()));
    }

    /**
     * In consultation mode, with a stored PeltaRel and no skip, the sliders are set from the saved
     * setting. Color sliders are used for exactly one non-ombre color setting, or when the
     * one-color button is active; ombre sliders otherwise. Outside that case, the sliders are
     * bound from skuUnit.
     */
    public final Completable restoreSliders(boolean skip, boolean keepSwap) {
        PeltaRel peltaRel = (PeltaRel) LiveSettings.getInstance().getEffectSetting(getBeautyMode());
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() && !skip && peltaRel != null) {
            boolean colorSliders = (peltaRel.getColors().size() == 1
                    && peltaRel.getPattern() != YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE)
                    || isOneColorPatternSelected();
            return colorSliders ? restoreColorSliders(peltaRel) : restoreOmbreSliders(peltaRel, keepSwap);
        }
        // Outside the restore case the unit drives the sliders: the coverage and blend pair plus a
        // section sync when useOmbreSliders holds, or else the colour pair.
        return useOmbreSliders() ? bindUnitSliders(coverageSeekBar, blendSeekBar).andThen(syncColoringSection())
                : bindUnitSliders(shineSeekBar, hairShineSeekBar);
    }

    /**
     * The pattern container is hidden only in pattern-button mode or during a meeting; in other
     * modes this returns without changes.
     */
    public void hidePatternPanel() {
        if (!patternButtonMode && !VideoConsultationUtility.isInMeeting()) {
            return;
        }
        patternContainer.setVisibility(View.GONE);
    }

    /**
     * In non-tabbed mode nothing happens, and the tab already shown is not reloaded.
     */
    public void switchTabIfNeeded(PeltaRelPanel.TabCategory category) {
        if (skuUnit.isTabbedMode() && getCurrentTab() != category) {
            switchTabInTabbedMode(category);
        }
    }

    /**
     * No valid palette hides every slider. The one-colour case comes from the visible tab, or,
     * when the tabs are hidden, from the palette and pattern. Order: one colour shows both colour
     * sliders, the multi-colours tab shows one, the ombre tab or an upper-lower pattern in the
     * two-colours tab shows the ombre pair, and anything else hides all.
     */
    public final void updateSliders() {
        SkuUnit2 unit = this.skuUnit;
        if (unit != null && isNoneOrInvalid(unit.getPalette().getGuid())) {
            hideAllSliders();
            return;
        }
        int visibility = tabRecyclerView.getVisibility();
        boolean oneColor = false;
        if (visibility == View.VISIBLE) {
            if (getCurrentTab() == PeltaRelPanel.TabCategory.ONE_COLOR) {
                oneColor = true;
            }
        } else {
            SkuUnit2 currentUnit = this.skuUnit;
            if (currentUnit != null) {
                oneColor = PatternIdUtils.isOneColor(currentUnit.getPalette().getData(), this.skuUnit.getPattern().getData());
            }
        }
        if (oneColor) {
            showColorAndShineSliders();
        } else if (isMultiColorsTab()) {
            showSingleSlider();
        } else if (!isOmbreTab() && (!isTwoColorsTab()
                || this.skuUnit.getPattern().getData().getPatternType() != YMKPrimitiveData.PeltaRelPatternType.UPPER_LOWER)) {
            hideAllSliders();
        } else {
            showOmbreSliders();
        }
    }

    @Override
    public void resetPanel() {
        super.resetPanel();
        SkuUnit2 unit = this.skuUnit;
        if (unit != null) {
            unit.resetDalveTroState();
        }
        SelectableAdapter adapter = multiColorAdapter;
        if (adapter != null) {
            adapter.setSelectedPosition(0);
        }
    }

    @Override
    public void hideProductInfo() {
        super.hideProductInfo();
        DalveTroProductItemInfoUnit unit = dalveTroInfoUnit;
        if (unit != null) {
            unit.hide();
        }
        TwoProductsShoppingCartBottomBar bottomBar = exclusiveModeHelper;
        if (bottomBar != null) {
            bottomBar.hide();
        }
    }

    @Override
    public void onPaletteItemApplied(int position) {
        skuUnit.resetDalveTroState();
        skuUnit.resetPaletteState();
        super.onPaletteItemApplied(position);
        if (isMultiProduct(skuUnit.getSkuMetadata())) {
            addDisposable(reloadWithDalveTro().subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.LOG));
        }
    }

    /**
     * Offline, a dialog offers a retry. Online, the progress container shows until the download
     * ends either way, while the download icon is hidden only on success, after the palette data
     * has been applied.
     */
    public final void downloadPaletteItem(SelectableAdapter.SelectableViewHolder holder, int position) {
        if (YMKNetworkAPI.isNetworkAvailable()) {
            View view = holder.itemView.findViewById(R.id.downloadItemProgressContainer);
            view.setVisibility(View.VISIBLE);
            // The palette's item is downloaded like the other store items (by its guid).
            addDisposable(LipArtHelper.INSTANCE.downloadItemByGuid(paletteAdapter.getItem(position).getPaletteItem().getGuid(),
                    progress -> updateDownloadProgress(holder, progress))
                    .flatMapCompletable(result -> onPaletteDownloaded(position, result)).doFinally(() -> hideView(view))
                    .subscribe(() -> hideDownloadIcon(holder), ErrorConsumers.LOG));
        } else {
            FragmentActivity activity = getActivity();
            Objects.requireNonNull(activity);
            new AlertDialog.Builder(activity).withoutTitle()
                    .setMessage(R.string.network_not_available)
                    .setPositiveButton(R.string.more_retry,
                    (dialog, which) -> onRetryDownload(position, holder, dialog, which))
                    .setNegativeButton(R.string.dialog_Cancel, null).show();
        }
    }

    /**
     * Reads the current product set, sets its pattern item on the worker, and finishes on the main
     * thread.
     */
    public final Completable applySelectedDalveTroPattern() {
        return Single.fromCallable(() -> getSelectedDalveTroEntry()).observeOn(AppSchedulers.worker).doOnSuccess(entry -> setDalveTroPattern(entry))
                .observeOn(AndroidSchedulers.mainThread()).ignoreElement();
    }

    @WorkerThread
    public final Completable createTwoColorThumbnailsAsync(List<SkuUnit2.PaletteItem> list) {
        return Completable.fromCallable(() -> createTwoColorThumbnails(list)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * When the two lists already match nothing changes. Otherwise, if colours are applied, the
     * selected row takes them and is redrawn.
     */
    public final void syncAppliedColors(List<YMKPrimitiveData.ColorData> current,
            List<YMKPrimitiveData.ColorData> applied) {
        if (hasSameColors(current, applied)) {
            return;
        }
        List<YMKPrimitiveData.ColorData> appliedColors = LiveSettings.getInstance().getColors(getBeautyMode());
        if (!CollectionUtils.isEmpty(appliedColors)) {
            CameraPaletteAdapter adapter = paletteAdapter;
            adapter.editingBinder.refresh(adapter.getSelectedPosition());
            ((ColorItemAdapter.ColorItemWrapper) paletteAdapter.getSelectedItem()).setColors(appliedColors);
            CameraPaletteAdapter changedAdapter = paletteAdapter;
            changedAdapter.notifyItemChanged(changedAdapter.getSelectedPosition());
        }
    }

    /**
     * The lookup runs on the worker scheduler; see findColoringSection for the BOTTOM fallback.
     */
    public final Single<String> getColoringSection(String paletteGuid) {
        return Single.fromCallable(() -> findColoringSection(paletteGuid)).subscribeOn(AppSchedulers.worker);
    }

    /**
     * Without a view nothing is shown. A missing unit, or one built for another holder, is
     * replaced before it is shown.
     */
    public void updateDalveTroInfo(DalveTroHolder dalveTroUnit) {
        if (getView() == null) {
            return;
        }
        DalveTroProductItemInfoUnit unit = dalveTroInfoUnit;
        if (unit == null || unit.isDalveTroChanged(dalveTroUnit)) {
            dalveTroInfoUnit = new DalveTroProductItemInfoUnit(getActivity(), getBeautyMode(), getView(), dalveTroUnit, true);
        }
        dalveTroInfoUnit.show();
    }

    /**
     * Video mode wins over the wide-screen check; everything else uses the plain live mode.
     */
    public final PeltaRelTabCategoryAdapter.Mode getTabMode() {
        if (cameraCtrl.isVideoMode()) {
            return PeltaRelTabCategoryAdapter.Mode.VIDEO;
        }
        if (cameraCtrl.isWideScreen()) {
            return PeltaRelTabCategoryAdapter.Mode.LIVE_16_9;
        }
        return PeltaRelTabCategoryAdapter.Mode.LIVE;
    }

    /**
     * Row 0 is the placeholder, so an unlisted entry (-1) or the placeholder itself maps to row 1,
     * the first product set.
     */
    public final int getDalveTroPosition() {
        DalveTroHolder.DalveTroState entry = skuUnit.getDalveTroHolder().getCurrentState();
        int position = multiColorAdapter.indexOfSkuItem(entry);
        if (position != -1 && position != 0) {
            return position;
        }
        return 1;
    }

    /**
     * Skipped when the look is kept, and during a load in pattern-button mode or a meeting.
     * Otherwise the pattern from getPatternToApply is set on the unit on the main thread.
     */
    public final Completable updatePatternSelection(boolean keepLook, boolean fromSwitch, boolean fromLoad) {
        if (!keepLook && (!patternButtonMode && !VideoConsultationUtility.isInMeeting() || !fromLoad)) {
            return Single.fromCallable(() -> getPatternToApply(fromSwitch)).observeOn(AndroidSchedulers.mainThread())
                    .flatMapCompletable(pattern -> applyPattern(pattern));
        }
        return Completable.complete();
    }

    /**
     * Checks run in order: two-colours tab, ombre selection, multi-colours tab, then the plain
     * colour row.
     */
    public final CameraPaletteAdapter.LiveHairPaletteAdapter.ViewType getPaletteViewType() {
        if (isTwoColorsTab()) {
            return CameraPaletteAdapter.LiveHairPaletteAdapter.ViewType.TWO_COLORS;
        }
        if (isOmbreSelected()) {
            return CameraPaletteAdapter.LiveHairPaletteAdapter.ViewType.OMBRE;
        }
        if (isMultiColorsTab()) {
            return CameraPaletteAdapter.LiveHairPaletteAdapter.ViewType.FULL_COLOR;
        }
        return CameraPaletteAdapter.LiveHairPaletteAdapter.ViewType.COLOR;
    }

    /**
     * Outside pattern-button mode and meetings, the switch button shows only for an upper-lower
     * pattern or in the ombre tab, and only with a valid palette. In pattern mode the pattern
     * container is updated instead.
     */
    public final void updatePatternButtons() {
        if (!patternButtonMode && !VideoConsultationUtility.isInMeeting()) {
            SkuUnit2 unit = this.skuUnit;
            boolean upperLower = unit != null
                    && unit.getPattern().getData().getPatternType() == YMKPrimitiveData.PeltaRelPatternType.UPPER_LOWER;
            setSwitchButtonVisibility((upperLower || isOmbreTab()) && !isNoneOrInvalid(this.skuUnit.getPalette().getGuid())
                    ? View.VISIBLE : View.GONE);
        } else {
            updatePatternContainer();
        }
    }

    public final Single<YMKPrimitiveData.PatternData> loadPatternForPalette(String paletteGuid) {
        return Single.fromCallable(() -> findPatternForPalette(paletteGuid)).subscribeOn(AppSchedulers.worker);
    }

    /**
     * Tabbed mode keeps its sections as they are. Otherwise the palette's section is read on io
     * and applied on the main thread.
     */
    public final Completable syncColoringSection() {
        if (skuUnit.isTabbedMode()) {
            return Completable.complete();
        }
        return Single.fromCallable(() -> getPaletteColoringSection()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(pair -> applyColoringSection(pair));
    }

    @WorkerThread
    public final IAPStruct.PayloadPreviewInfo buildPreviewInfo(String type) {
        IAPStruct.PayloadPreviewInfo info = new IAPStruct.PayloadPreviewInfo();
        List<IAPStruct.PreviewInfoItem> list = new ArrayList<>();
        info.type = type;
        info.backAction = "hide";
        info.selectedIndex = 0;
        list.add(buildPreviewItem(type, paletteAdapter.getSelectedItem()));
        int selected = paletteAdapter.getSelectedPosition();
        int end = 7;
        if (selected >= 7) {
            end = 6;
        }
        // The selected item comes first, followed by the leading palette items
        for (int i = 1; i < end; i++) {
            if (i != selected) {
                list.add(buildPreviewItem(type, paletteAdapter.getItem(i)));
            }
        }
        info.itemList = list;
        info.itemSize = list.size();
        switch (type) {
            case "PeltaRelXColor":
                info.sourceType = "livecam_haircolor_full_panel";
                break;
            case "PeltaRel2Color_Ball":
                info.sourceType = "livecam_haircolor_two_panel";
                break;
            case "PeltaRelOmbre":
                info.sourceType = "livecam_haircolor_ombre_panel";
                break;
            default:
                break;
        }
        return info;
    }

    @WorkerThread
    public final IAPStruct.PreviewInfoItem buildPreviewItem(String type, ColorItemAdapter.ColorItemWrapper paletteItem) {
        List<YMKPrimitiveData.ColorData> list = paletteItem.getColors();
        IAPStruct.PreviewInfoItem item = new IAPStruct.PreviewInfoItem();
        item.guid = paletteItem.getPaletteItem().getGuid();
        item.type = type;
        if (TextUtils.equals(type, "PeltaRelXColor")) {
            item.thumbnail = IAPWebStoreHelper.toPreviewUrl(AssetUtils.toAndroidAssetUri(
                    paletteItem.getPaletteItem().getPatternItem().getData().getThumbnailPath()));
        } else {
            item.thumbnail = IAPWebStoreHelper.toPreviewUrl(list.size() == 2
                    ? PeltaRelCache.twoColorPath(list.get(0).getColorHex(), list.get(1).getColorHex())
                    : PeltaRelCache.colorPath(list.get(0).getColorHex()));
        }
        item.download = paletteItem.getPaletteItem().getPatternItem().getData().isInplace()
                ? "not" : "downloaded";
        return item;
    }

    @Override
    public Completable onSkuReady(boolean keepLook) {
        if (hasTabs() && !skuUnit.isTabbedMode()) {
            initTabsForSku();
        }
        return super.onSkuReady(keepLook);
    }

    /**
     * An unlisted entry falls back to row 0 unless the grid is empty. Nothing is selected before
     * the grid view exists.
     */
    public final void selectDalveTroEntryInGrid(boolean scroll) {
        DalveTroHolder.DalveTroState entry = skuUnit.getDalveTroHolder().getCurrentState();
        int position = multiColorAdapter.indexOfSkuItem(entry);
        if (position == -1) {
            if (multiColorAdapter.getItemCount() == 0) {
                return;
            }
            position = 0;
        }
        if (multiColorGrid != null) {
            multiColorAdapter.setSelectedPosition(position);
            if (scroll) {
                scrollDalveTroGridTo(position);
            }
        }
    }

    public final void hideAllSliders() {
        hideColorSliders();
        hideOmbreSliders();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        boolean autoApply;
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() && LiveSettings.getInstance().isApplied(BeautyMode.HAIR_DYE)
                || CameraCtrl.isLaunchedWithLook(getActivity().getIntent())
                || VideoConsultationUtility.isInMeeting()) {
            autoApply = false;
        } else {
            autoApply = true;
        }
        skuAutoApply = autoApply;
        super.onActivityCreated(bundle);
        // lifecycleSubscription exists only after super.onActivityCreated; createPaletteAdapter
        // and initDalveTroGrid pass it on to their adapters.
        lifecycleSubscription = AppSchedulers.worker;
        // Outside consultations and meetings the live settings switch to hair dye here, and
        // onDestroy sets UNDEFINED under the same condition.
        if (!QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() && !VideoConsultationUtility.isInMeeting()) {
            LiveSettings.getInstance().setCurrentMode(getBeautyMode());
        }
        initTabs(PeltaRelPanel.TabCategory.X_COLORS, StoreProvider.CURRENT.isChina(), false);
        // the built-in colours need no SKU download: the unit is ready, the lists open with the panel
        addDisposable(onSkuReady(!skuAutoApply).subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.LOG));
        initSliders();
        if (!patternButtonMode && !VideoConsultationUtility.isInMeeting()) {
            initSwitchColorButton();
        } else {
            initPatternButtons();
        }
    }

    @Override
    public void onDestroy() {
        // Mirrors onActivityCreated: the current mode is cleared only when it was set there.
        super.onDestroy();
        if (!QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() && !VideoConsultationUtility.isInMeeting()) {
            LiveSettings.getInstance().setCurrentMode(BeautyMode.UNDEFINED);
        }
    }

    @Override
    public SkuUnit2.Builder createSkuUnitBuilder(PanelTemplate template) {
        SkuUnit2.Builder config = super.createSkuUnitBuilder(template)
                .setSkuListener(new SkuUnit2.SkuListener() {
            @Override
            public void onSkuSelected(SkuUnit2 unit, SkuInfo info, boolean changed) {
                PeltaRelCameraPanel.this.onSkuChanged(unit);
                resetSliders(unit);
                PeltaRelCameraPanel.this.initTabsForMode(unit.isTabbedMode());
                PeltaRelCameraPanel panel = PeltaRelCameraPanel.this;
                panel.loadPanel(!panel.panelState.isEffectEnabled(), true, false, PeltaRelCameraPanel.this::onSkuUnitReady, null)
                        .subscribe(CompletableObservers.logging());
            }

            public final void resetSliders(SkuUnit2 unit) {
                if (unit.isTabbedMode()) {
                    PeltaRelCameraPanel.this.shineSeekBar.setProgress(50);
                    PeltaRelCameraPanel.this.hairShineSeekBar.setProgress(50);
                }
            }
        }).setDalveTroHolder(initDalveTroHolder());
        if (skuAutoApply) {
            config.enableDefaultSelection().enableAutoApply();
        }
        // During video consultation an exclusive sku is locked and the SKU bar is hidden.
        if (VideoConsultationUtility.isInMeeting()) {
            if (ExclusiveModeUnit.isEnabled()) {
                config.lockSku();
            }
            config.hideSkuBar();
        }
        return config;
    }

    public final void initDalveTroGrid() {
        // The placeholder row uses a different layout in exclusive mode. The click listener is set
        // after the adapter because it is registered on that adapter.
        multiColorGrid = (RecyclerView) findPanelView(R.id.multiColorGridView);
        PeltaRelDalveTroAdapter adapter = multiColorAdapter = new PeltaRelDalveTroAdapter(getActivity(),
                new PeltaRelDalveTroAdapter.DalveTroViewHolderFactory.PlaceholderViewHolderFactory(ExclusiveModeUnit.isEnabled()
                ? R.layout.item_color_none_hair_dye_camera
                : R.layout.item_color_peltarel_sku_set_none_live_generic),
                new PeltaRelDalveTroAdapter.DalveTroViewHolderFactory.TwoColorViewHolderFactory(R.layout.item_color_peltarel_sku_set_color_live_generic),
                lifecycleSubscription);
        multiColorGrid.setAdapter(adapter);
        setDalveTroClickListener();
    }

    /**
     * The initial row is dropped (the selection is cleared) when the unit's real palette does not
     * fit the current tab. In the ombre, one-colour and multi-colours tabs it is also dropped
     * while a product set is chosen. For example, a non-ombre pattern in the ombre tab clears the
     * selection. The scroll is animated only while the panel is shown.
     */
    public final void selectPatternPaletteItem() {
        int position = getInitialPosition();
        switch (getCurrentTab()) {
            case TWO_COLORS:
                if (!isNoneItem(skuUnit.getPalette().getGuid())
                        && !PatternIdUtils.isTwoColorPalette(skuUnit.getPalette().getData())) {
                    position = -1;
                }
                break;
            case OMBRE:
                if (!isNoneItem(skuUnit.getPalette().getGuid())
                        && !PatternIdUtils.isOmbrePattern(skuUnit.getPattern().getData())
                        || skuUnit.getDalveTroHolder().getCurrentState() != DalveTroHolder.DalveTroState.EMPTY) {
                    position = -1;
                }
                break;
            case ONE_COLOR:
                if (!isNoneItem(skuUnit.getPalette().getGuid())
                        && !PatternIdUtils.isOneColor(skuUnit.getPalette().getData(), skuUnit.getPattern().getData())
                        || skuUnit.getDalveTroHolder().getCurrentState() != DalveTroHolder.DalveTroState.EMPTY) {
                    position = -1;
                }
                break;
            case X_COLORS:
                if (!isNoneItem(skuUnit.getPalette().getGuid())
                        && !PatternIdUtils.isMultiColorPattern(skuUnit.getPattern().getData())
                        || skuUnit.getDalveTroHolder().getCurrentState() != DalveTroHolder.DalveTroState.EMPTY) {
                    position = -1;
                }
                break;
            default:
                break;
        }
        if (position > -1) {
            getPaletteAdapter().select(position);
        } else {
            getPaletteAdapter().clearSelection();
        }
        if (animateScroll && panelState.isShown()) {
            ScrollHelper.postScrollIntoView(getPaletteRecyclerView(), position, true);
        } else {
            ScrollHelper.postScrollIntoView(getPaletteRecyclerView(), position, false);
        }
    }

    @Override
    @WorkerThread
    public ListenableFuture<ApplyEffectCtrl.EffectFeature> applyCurrentEffect() {
        // Must run off the main thread; the sliders reach it through the effect engine's executor.
        // The PeltaRel comes from one of two sources: the selected sku set entry, or the selected
        // palette combined with the slider positions.
        ThreadChecks.assertWorkerThread();
        List list = new ArrayList<>();
        PeltaRel.PeltaRelBuilder builder = new PeltaRel.PeltaRelBuilder();
        // Assumes the SKU metadata is set; the product-set SKU decides which source builds the
        // setting.
        boolean dalveTroMode = "SKU_SET_SKU_ID".equals(skuUnit.getSkuMetadata().getSkuGuid());
        String paletteGuid = "";
        String itemGuid;
        String patternGuid;
        if (dalveTroMode) {
            DalveTroHolder.DalveTroState entry = skuUnit.getDalveTroHolder().getCurrentState();
            itemGuid = DalveTroHolder.getMetadata(entry).getSkuGuid();
            List<String> colorGuids = new ArrayList<>();
            YMKPrimitiveData.PatternData pattern = null;
            DalveTroHolder.DalveTroState none = DalveTroHolder.DalveTroState.EMPTY;
            float lineOffset = 0.0F;
            float ombreRange;
            // The EMPTY entry, or a set without a selected pattern, gives an empty pattern guid
            // and a blend of 0.
            if (entry != none) {
                DalveTroSupportedPattern item = entry.getSelectedPattern();
                list.addAll(DalveTroHolder.getColorsFromPattern(item));
                colorGuids = DalveTroHolder.DalveTroState.getColorReferences(item);
                if (item != null) {
                    patternGuid = item.getPatternGuid();
                    ombreRange = item.getDetails().ombreRange;
                    lineOffset = item.getDetails().ombreLineOffset;
                    pattern = PanelDataCenter.getPatternByGuid(patternGuid, itemScope);
                } else {
                    ombreRange = 0.0F;
                    patternGuid = "";
                }
            } else {
                ombreRange = 0.0F;
                patternGuid = "";
            }
            // In product-set mode coverage and blend come straight from the pattern's details, not
            // from the sliders.
            builder.setColors(PeltaRel.createColors(colorGuids, list)).setCoverageIntensity(lineOffset).setBlendIntensity(ombreRange);
            if (pattern != null && pattern.getPatternType() != null) {
                builder.setPattern(pattern.getPatternType());
            }
        } else {
            SelectableAdapter adapter = paletteAdapter;
            // With no selected palette the effect is cleared and a failed future is returned, so
            // the apply callbacks see a failure.
            if (adapter == null || adapter.getSelectedPosition() == -1) {
                Log.warn("CameraHairPanel", "[applyEffect] - "
                        + (paletteAdapter == null ? "palette adapter is null" : "palette adapter position is invalid (-1)"));
                clearEffect(cameraCtrl, getBeautyMode());
                return Futures.immediateFailedFuture(new IllegalArgumentException("invalid activated position"));
            }
            paletteGuid = paletteAdapter.getSelectedItem().getGuid();
            SkuUnit2.PaletteItem paletteItem = paletteAdapter.getSelectedItem().getPaletteItem();
            boolean swapped = LiveSettings.getInstance().isSwapped(paletteGuid);
            // A matching snapshot is applied exactly as it was saved, including its swap flag, and
            // is then dropped so that it is used only once.
            if (canRestorePendingLook(swapped)) {
                PendingLook look = pendingLook;
                patternGuid = look.patternGuid;
                itemGuid = look.itemGuid;
                list.addAll(Lists.newArrayList(look.colors));
                builder.setColors(pendingLook.peltaRel.getColors()).setCoverageIntensity(pendingLook.peltaRel.coverageIntensity)
                        .setBlendIntensity(pendingLook.peltaRel.blendIntensity).setPattern(pendingLook.peltaRel.getPattern())
                        .setSwapped(pendingLook.peltaRel.isSwapped());
                pendingLook = null;
            } else if (paletteItem.getData().getColorCount() == 2) {
                list.addAll(paletteItem.getColors());
                YMKPrimitiveData.PatternData pattern = PanelDataCenter.getPatternForPalette(paletteGuid, itemScope);
                List<Integer> colorIndices = PanelDataCenter.getColorIndices(pattern.getGuid(), paletteItem.getGuid(),
                        guidsOf(paletteItem.getColors()), itemScope);
                makeup.pattern.PatternData row = PatternLookup.getPattern(YmkDatabase.getReadableDatabaseFor(itemScope), pattern.getGuid(), paletteItem.getGuid());
                List<Integer> sectionValues = new ArrayList<>();
                String[] parts = row.getColorIntensities().split(",");
                for (String part : parts) {
                    sectionValues.add(Integer.valueOf(Integer.parseInt(part.trim())));
                }
                float ombreRange = PatternIdUtils.toOmbreRange(blendSeekBar.getProgress());
                float lineOffset = PatternIdUtils.toOmbreLineOffset(coverageSeekBar.getProgress());
                if (-1.0F != ombreRange) {
                    builder.setBlendIntensity(ombreRange);
                }
                if (TemplateConsts.NORMALIZED_RANGE.contains(lineOffset)) {
                    builder.setCoverageIntensity(lineOffset);
                }
                builder.setPattern(pattern.getPatternType());
                builder.setColors(PeltaRel.createColorsWithValues(Collections.singletonList(paletteGuid), colorIndices, sectionValues));
                builder.setSwapped(swapped);
                patternGuid = pattern.getGuid();
                itemGuid = "";
            } else if (isOmbreTab()) {
                YMKPrimitiveData.ColorData color = getSelectedColor();
                if (color == null) {
                    clearEffect(cameraCtrl, getBeautyMode());
                    return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                }
                YMKPrimitiveData.PatternData pattern = PanelDataCenter.getPatternByGuid("peltarel_pattern_one_color_ombre", itemScope);
                patternGuid = (pattern == null ? YMKPrimitiveData.PatternData.NONE : pattern).getGuid();
                fillOmbreSetting(builder, list, paletteGuid, color, blendSeekBar.getProgress(), coverageSeekBar.getProgress());
                builder.setSwapped(swapped);
                itemGuid = "";
            } else {
                YMKPrimitiveData.ColorData color = getSelectedColor();
                if (color == null) {
                    clearEffect(cameraCtrl, getBeautyMode());
                    return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                }
                // A multi-product SKU whose palette has an ombre pattern still uses the ombre
                // setting. Every other palette takes its intensity from shineSeekBar and its shine
                // from hairShineSeekBar.
                boolean multiProduct = isMultiProduct(skuUnit.getSkuInfo().getMetadata());
                YMKPrimitiveData.PatternData pattern = PanelDataCenter.getPatternForPalette(paletteGuid, itemScope);
                if (multiProduct && pattern != null && pattern.getPatternType() == YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE) {
                    patternGuid = pattern.getGuid();
                    fillOmbreSetting(builder, list, paletteGuid, color, blendSeekBar.getProgress(), coverageSeekBar.getProgress());
                    itemGuid = "";
                } else {
                    color.setIntensity(shineSeekBar.getProgress());
                    color.setShine(hairShineSeekBar.getProgress());
                    list.add(color);
                    builder.setColors(PeltaRel.createColors(Collections.singletonList(paletteGuid), list));
                    patternGuid = "";
                    itemGuid = "";
                }
            }
        }
        // The hair dye rides on the configuration as its payload.
        ApplyEffectCtrl.ConfigurationBuilder settingBuilder = cameraCtrl.getApplyEffectCtrl().newConfiguration(getBeautyMode())
                .setPaletteIdForAll(paletteGuid).setPatternIdForAll(patternGuid).setColorsForAll(list)
                .setPayloadForAll(builder.build());
        // The setting is saved through slot 0 before it is built and before the engine apply
        // starts.
        PanelDataCenter.applyEffectToMode(getBeautyMode(), settingBuilder.getSetting(0));
        // The callback's cleanup runs on the main thread: it lowers the busy flag and lets the
        // base panel react to the apply.
        ApplyEffectCtrl.EffectFeature setting = settingBuilder.build();
        ListenableFuture<ApplyEffectCtrl.EffectFeature> future = cameraCtrl.getLiveCamCtrl().applyEffect(setting);
        FutureCallbacks.addCallback(future, new DefaultFutureCallback<ApplyEffectCtrl.EffectFeature>() {
            @Override
            public void cleanup() {
                PeltaRelCameraPanel.this.applyingEffectFlag.set(false);
                PeltaRelCameraPanel.this.onEffectApplied();
            }
        }, CallingThread.MAIN);
        return future;
    }

    /**
     * In tabbed mode the tab follows the palette's pattern. The sliders are then bound for the
     * unit's palette, and success or failure is only logged.
     */
    public void onSkuUnitReady() {
        if (skuUnit.isTabbedMode()) {
            selectTabForPattern();
        }
        updatePatternButtons();
        addDisposable(bindSliders(skuUnit.getPalette()).subscribe(() -> logSliderInitSuccess(), error -> logSliderInitError(error)));
    }

    /**
     * True only in the two-colours tab, with a valid selection whose guid matches the applied
     * palette guid, ignoring case; empty guids never match.
     */
    public final boolean isSameTwoColorPalette() {
        boolean twoColors = isTwoColorsTab();
        boolean same = false;
        if (twoColors && paletteAdapter.hasValidSelection()) {
            String appliedGuid = LiveSettings.getInstance().getPaletteGuid(getBeautyMode());
            String selectedGuid = paletteAdapter.getSelectedItem().getPaletteItem().getGuid();
            if (!TextUtils.isEmpty(appliedGuid) && !TextUtils.isEmpty(selectedGuid)
                    && selectedGuid.equalsIgnoreCase(appliedGuid)) {
                same = true;
            }
        }
        return same;
    }

    /**
     * The selection is cleared before the list loads. The palettes are listed on the worker and
     * the thumbnail chain follows. Sliders are restored from the saved setting unless keepLook is
     * set, and the runnable runs last.
     */
    public final Completable loadPalettes(boolean keepLook, boolean restoring, Runnable runnable,
            @Nullable SkuMetadata metadata) {
        paletteReloading = true;
        paletteAdapter.clearSelection();
        return Single.fromCallable(() -> listPalettes(metadata)).subscribeOn(AppSchedulers.worker)
                .flatMapCompletable(list -> loadPaletteThumbnails(keepLook, restoring, list)).observeOn(Schedulers.io())
                .andThen(Completable.defer(() -> restoreSlidersUnlessSkipped(keepLook))).andThen(Completable.fromRunnable(runnable))
                .doOnComplete(() -> logPaletteInitComplete());
    }

    /**
     * Tabbed mode reloads the palettes for the tab itself, while other modes switch to the tab's
     * SKU.
     */
    public final void switchTab(PeltaRelPanel.TabCategory category) {
        if (skuUnit.isTabbedMode()) {
            switchTabInTabbedMode(category);
        } else {
            switchTabBySku(category);
        }
    }

    /** The pattern views are read in either mode (updateSaveState, the ombre buttons' state); only pattern-button mode wires them. */
    @Override
    public void bindViews() {
        super.bindViews();
        patternContainer = findPanelView(R.id.patternContainer);
        oneColorPattern = findPanelView(R.id.oneColorPattern);
        ombreTopPattern = findPanelView(R.id.ombreTopPattern);
        ombreBottomPattern = findPanelView(R.id.ombreBottomPattern);
    }

    /**
     * Finds the same views as bindViews again and wires their taps and press effects; this runs
     * only in pattern-button mode or a meeting.
     */
    public final void initPatternButtons() {
        patternContainer = findPanelView(R.id.patternContainer);
        oneColorPattern = findPanelView(R.id.oneColorPattern);
        ombreTopPattern = findPanelView(R.id.ombreTopPattern);
        ombreBottomPattern = findPanelView(R.id.ombreBottomPattern);
        oneColorPattern.setOnClickListener(view -> onOneColorPatternClick(view));
        oneColorPattern.setOnTouchListener(pressEffectTouchListener);
        ombreTopPattern.setOnClickListener(view -> onOmbreTopPatternClick(view));
        ombreTopPattern.setOnTouchListener(pressEffectTouchListener);
        ombreBottomPattern.setOnClickListener(view -> onOmbreBottomPatternClick(view));
        ombreBottomPattern.setOnTouchListener(pressEffectTouchListener);
    }

    /**
     * The SKU is cleared so that the tab lists all palettes of its kind. The list stays invisible
     * until onTabReloaded shows it.
     */
    public final void switchTabInTabbedMode(PeltaRelPanel.TabCategory category) {
        selectTab(category);
        skuUnit.setSku(SkuManager2.NO_SKU_INFO);
        mainRecyclerView.setVisibility(View.INVISIBLE);
        addDisposable(loadPalettes(true, false, () -> refreshViewsForTab(), null)
                .andThen(Completable.defer(this::loadPreviewInfoForTab)).subscribe(() -> onTabReloaded(), ErrorConsumers.LOG));
    }

    /**
     * Creates the product-set grid first when it is missing, because onDalveTroModeReady and later
     * steps use it.
     */
    public final Completable loadWithDalveTroMode(boolean keepLook, boolean restoring, Runnable runnable,
            @Nullable SkuMetadata metadata) {
        if (multiColorGrid == null) {
            initDalveTroGrid();
        }
        return loadPalettes(keepLook, restoring, () -> onDalveTroModeReady(runnable), metadata);
    }

    /**
     * The two-colours tab reloads the whole panel with fromDalveTro set. The other tabs reset the
     * palette state and load the palettes of the tab's SKU, passing its metadata only for the
     * one-colour tab.
     */
    public final void switchTabBySku(PeltaRelPanel.TabCategory category) {
        selectTab(category);
        SkuInfo info = skuFor(category);
        skuUnit.setSku(info);
        if (PeltaRelPanel.TabCategory.TWO_COLORS == category) {
            BusyIndicator busyIndicator = showBusyIndicator();
            loadPanel(false, false, true, () -> updatePatternButtons(), null).doFinally(busyIndicator::close)
                    .subscribe(CompletableObservers.logging());
        } else {
            skuUnit.resetPaletteState();
            BusyIndicator busyIndicator = showBusyIndicator();
            SkuMetadata metadata = PeltaRelPanel.TabCategory.ONE_COLOR == category ? info.getMetadata() : null;
            multiColorGrid.setVisibility(View.INVISIBLE);
            mainRecyclerView.setVisibility(View.INVISIBLE);
            addDisposable(loadPalettes(true, false, () -> refreshViewsForSku(), metadata)
                    .andThen(Completable.defer(this::loadPreviewInfoForTab)).doFinally(busyIndicator::close)
                    .subscribe(() -> onTabLoaded(), ErrorConsumers.LOG));
        }
    }

    /**
     * Every slider's user move raises applyingEffectFlag and posts an apply to the effect engine's
     * executor, so the move is rendered off the main thread. The start values are 50, 50, 50 and
     * 70. Low-tier devices get lite sliders, and pattern-button mode, meetings and consultations
     * force all four hidden.
     */
    public final void initSliders() {
        View view = shineColorContainer = findPanelView(R.id.shine_and_color_seekbars);
        (shineSeekBar = new SeekBarUnit.FirstSeekBarUnit(view) {
            @Override
            public boolean isBusy() {
                // After a drag starts, the first busy check reports not busy and clears the flag;
                // later checks follow applyingEffectFlag.
                if (!PeltaRelCameraPanel.this.applyingEffect) {
                    return PeltaRelCameraPanel.this.applyingEffectFlag.get();
                }
                PeltaRelCameraPanel.this.applyingEffect = false;
                return false;
            }

            @Override
            public void onStartTracking() {
                PeltaRelCameraPanel.this.applyingEffect = true;
                PeltaRelCameraPanel.this.getDefaultSkuState().onUserInteraction();
            }

            @Override
            public void onProgressChanged(int progress, boolean fromUser, boolean tracking) {
                if (fromUser) {
                    PeltaRelCameraPanel.this.applyingEffectFlag.set(true);
                    ListenableFutureTask task = ListenableFutureTask.create(() -> applyEffectTask());
                    PeltaRelCameraPanel.this.getCameraCtrl().getEffectEngine().getExecutor().execute(task);
                }
            }

            private ListenableFuture applyEffectTask() throws Exception {
                return PeltaRelCameraPanel.this.applyEffectFromSlider();
            }
        }).setProgress(50);
        shineSeekBar.setTitle(R.string.beautifier_color);
        (hairShineSeekBar = new SeekBarUnit.SecondSeekBarUnit(shineColorContainer) {
            @Override
            public void onProgressChanged(int progress, boolean fromUser, boolean tracking) {
                if (fromUser) {
                    PeltaRelCameraPanel.this.applyingEffectFlag.set(true);
                    ListenableFutureTask task = ListenableFutureTask.create(() -> applyEffectTask());
                    PeltaRelCameraPanel.this.getCameraCtrl().getEffectEngine().getExecutor().execute(task);
                }
            }

            private ListenableFuture applyEffectTask() throws Exception {
                return PeltaRelCameraPanel.this.applyEffectFromSlider();
            }

            @Override
            public boolean isBusy() {
                return PeltaRelCameraPanel.this.applyingEffectFlag.get();
            }

            @Override
            public void onStartTracking() {
                PeltaRelCameraPanel.this.getDefaultSkuState().onUserInteraction();
            }
        }).setProgress(50);
        hairShineSeekBar.setTitle(R.string.beautifier_hair_dye_shine);
        View ombreView = coverageBlendContainer = findPanelView(R.id.coverage_and_blend_seekbars);
        (coverageSeekBar = new SeekBarUnit.SecondSeekBarUnit(ombreView) {
            @Override
            public void onProgressChanged(int progress, boolean fromUser, boolean tracking) {
                if (fromUser) {
                    PeltaRelCameraPanel.this.applyingEffectFlag.set(true);
                    ListenableFutureTask task = ListenableFutureTask.create(() -> applyEffectTask());
                    PeltaRelCameraPanel.this.getCameraCtrl().getEffectEngine().getExecutor().execute(task);
                }
            }

            private ListenableFuture applyEffectTask() throws Exception {
                return PeltaRelCameraPanel.this.applyEffectFromSlider();
            }

            @Override
            public boolean isBusy() {
                return PeltaRelCameraPanel.this.applyingEffectFlag.get();
            }

            @Override
            public void onStartTracking() {
                PeltaRelCameraPanel.this.getDefaultSkuState().onUserInteraction();
            }
        }).setProgress(50);
        coverageSeekBar.setTitle(R.string.hair_dye_multi_color_seek_bar_coverage);
        (blendSeekBar = new SeekBarUnit.FirstSeekBarUnit(coverageBlendContainer) {
            @Override
            public void onProgressChanged(int progress, boolean fromUser, boolean tracking) {
                if (fromUser) {
                    PeltaRelCameraPanel.this.applyingEffectFlag.set(true);
                    ListenableFutureTask task = ListenableFutureTask.create(() -> applyEffectTask());
                    PeltaRelCameraPanel.this.getCameraCtrl().getEffectEngine().getExecutor().execute(task);
                }
            }

            private ListenableFuture applyEffectTask() throws Exception {
                return PeltaRelCameraPanel.this.applyEffectFromSlider();
            }

            @Override
            public boolean isBusy() {
                return PeltaRelCameraPanel.this.applyingEffectFlag.get();
            }

            @Override
            public void onStartTracking() {
                PeltaRelCameraPanel.this.getDefaultSkuState().onUserInteraction();
            }
        }).setProgress(70);
        blendSeekBar.setTitle(R.string.hair_dye_multi_color_seek_bar_blend);
        if (DeviceTierHelper.Performance.isLow()) {
            shineSeekBar.useLiteMode();
            hairShineSeekBar.useLiteMode();
            coverageSeekBar.useLiteMode();
            blendSeekBar.useLiteMode();
        }
        if (patternButtonMode || VideoConsultationUtility.isInMeeting() || isConsultationEnabled()) {
            SeekBarUnit unit = shineSeekBar;
            SeekBarUnit.Flag flag = SeekBarUnit.Flag.MODE_FORCE_HIDE;
            unit.addFlag(flag);
            hairShineSeekBar.addFlag(flag);
            coverageSeekBar.addFlag(flag);
            blendSeekBar.addFlag(flag);
        }
    }

    /**
     * The grid row is selected at once, and its product set is then applied through applyEntry.
     */
    public final void selectDalveTroItem(int position) {
        multiColorAdapter.setSelectedPosition(position);
        addDisposable(Single.fromCallable(() -> getSelectedDalveTroItem()).flatMapCompletable(item -> applyDalveTroItem(item))
                .subscribe(() -> onDalveTroItemApplied(), ErrorConsumers.LOG));
    }

    /**
     * The multi-product check is made when the chain is built, not when it runs. The pattern is
     * read on the worker and the sliders are bound on the main thread.
     */
    public final Completable bindSliders(SkuUnit2.PaletteItem paletteItem) {
        boolean multiProduct = isMultiProduct(skuUnit.getSkuInfo().getMetadata());
        return Single.fromCallable(() -> findPatternForItem(paletteItem)).subscribeOn(AppSchedulers.worker).observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(pattern -> bindSlidersFor(multiProduct, pattern));
    }

    /**
     * The busy indicator stays until the holder's own loading completes, whether it succeeds or
     * fails.
     */
    public final DalveTroHolder initDalveTroHolder() {
        Log.debug("CameraHairPanel", "initDalveTroHolder");
        BusyIndicator busyIndicator = showBusyIndicator();
        DalveTroHolder dalveTroUnit = new DalveTroHolder.Builder(getActivity(),
                BeautyMode.HAIR_DYE).setCallback((unit, metadata, selected) -> onDalveTroSelected(unit, metadata, selected)).build();
        dalveTroUnit.getCompletable().observeOn(AndroidSchedulers.mainThread()).doFinally(busyIndicator::close).subscribe(CompletableObservers.logging());
        return dalveTroUnit;
    }

    public final void reloadPaletteAndUpdate() {
        // Applies the selected palette again, with the pattern chosen as from a switch, and binds
        // its sliders. During a meeting the sliders are then restored from the saved setting while
        // keeping the swap flag just set. The final refresh runs on the main thread.
        addDisposable(Completable.fromRunnable(() -> applySelectedPalette()).observeOn(Schedulers.io()).andThen(applyPatternSelection(true))
                .andThen(bindSliders(skuUnit.getPalette()))
                .andThen(VideoConsultationUtility.isInMeeting() ? restoreSliders(false, true) : Completable.complete())
                .observeOn(AndroidSchedulers.mainThread()).doFinally(() -> onSwitchColorApplied())
                .subscribe(() -> logSwitchColorSuccess(), ErrorConsumers.LOG));
    }

    /** A slider's apply; the busy flag is lowered again when the apply throws or fails. */
    private ListenableFuture<ApplyEffectCtrl.EffectFeature> applyEffectFromSlider() {
        try {
            ListenableFuture<ApplyEffectCtrl.EffectFeature> future = applyCurrentEffect();
            Futures.addCallback(future, new FutureCallback<ApplyEffectCtrl.EffectFeature>() {
                @Override
                public void onSuccess(ApplyEffectCtrl.EffectFeature result) {
                }

                @Override
                public void onFailure(Throwable t) {
                    applyingEffectFlag.set(false);
                }
            }, MoreExecutors.directExecutor());
            return future;
        } catch (RuntimeException | Error e) {
            applyingEffectFlag.set(false);
            throw e;
        }
    }

    private PeltaRelDalveTroAdapter.DalveTroItem getSelectedDalveTroItem() throws Exception {
        return multiColorAdapter.getSelectedItem();
    }

    private CompletableSource applyDalveTroItem(PeltaRelDalveTroAdapter.DalveTroItem item) throws Exception {
        return applyEntry(item.getSkuItem());
    }

    private void onRemoveMakeupConfirmed(int position, DialogInterface dialog, int which) {
        onPaletteItemSelected(position);
    }

    private void applySelectedPalette() {
        onPaletteItemApplied(paletteAdapter.getSelectedPosition());
    }

    public static void logSwitchColorSuccess() throws Exception {
        Log.debug("CameraHairPanel", "onSwitchColorButtonClick updateSkuUnitPattern success.");
    }

    private void applyPaletteInBackground(int position) {
        onPaletteItemApplied(position);
    }

    private CompletableSource bindCurrentSliders() throws Exception {
        return bindSliders(skuUnit.getPalette());
    }

    public static void logPaletteClickSuccess() throws Exception {
        Log.debug("CameraHairPanel", "onPaletteClick updateSkuUnitPattern success.");
    }

    private void clearPaletteState() {
        skuUnit.resetPaletteState();
    }

    /** The SKU's sub items that are product sets the holder knows, in the SKU's order. */
    private List<DalveTroHolder.DalveTroState> listDalveTroStates(List<SkuMetadata.SubItem2> subItems) {
        final List<DalveTroHolder.DalveTroState> states = new ArrayList<>();
        final DalveTroHolder holder = skuUnit.getDalveTroHolder();
        for (SkuMetadata.SubItem2 subItem : subItems) {
            final DalveTroHolder.DalveTroState state = holder.getDalveTroState(subItem.getSubItemGuid());
            // Sub items the holder does not know, or that map to EMPTY, are left out.
            if (state != null && state != DalveTroHolder.DalveTroState.EMPTY) {
                states.add(state);
            }
        }
        return states;
    }

    /** The grid's rows: the none row, then one row a product set. */
    private static List<PeltaRelDalveTroAdapter.DalveTroItem> toDalveTroItems(List<?> states) {
        final List<PeltaRelDalveTroAdapter.DalveTroItem> items = new ArrayList<>();
        items.add(PeltaRelDalveTroAdapter.DalveTroItem.placeholder);
        for (Object state : states) {
            items.add(new PeltaRelDalveTroAdapter.DalveTroItem((DalveTroHolder.DalveTroState) state));
        }
        return items;
    }

    /** The unit drives the two sliders; done on the main thread. */
    private Completable bindUnitSliders(SeekBarUnit first, SeekBarUnit second) {
        return Completable.fromRunnable(() -> skuUnit.bindSliders(first, second))
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    /** The none palette (no hair dye): the empty guid the palette list's NONE row carries. */
    private static boolean isNoneItem(CharSequence paletteGuid) {
        // A null guid counts as the none palette as well.
        return paletteGuid == null || TextUtils.equals(paletteGuid, YMKPrimitiveData.PaletteData.NONE.getGuid());
    }

    /** The SKU that lists product sets (DalveTro) instead of palettes. */
    private static boolean isMultiProduct(@Nullable SkuMetadata metadata) {
        return metadata != null && "SKU_SET_SKU_ID".equals(metadata.getSkuGuid());
    }

    /** The SKU unit selects and applies its default item once loaded (set when the panel is created). */
    private boolean skuAutoApply;
    /** Palette scrolls are animated while the panel is on screen. */
    private boolean animateScroll = true;
    /** The pattern buttons dim while pressed. */
    private final View.OnTouchListener pressEffectTouchListener = (view, event) -> {
        switch (event.getActionMasked()) {
            case android.view.MotionEvent.ACTION_DOWN:
                view.setAlpha(0.6F);
                break;
            case android.view.MotionEvent.ACTION_UP:
            case android.view.MotionEvent.ACTION_CANCEL:
                view.setAlpha(1F);
                break;
            default:
                break;
        }
        return false;
    };

    /** The list selects the palette the SKU unit holds (none when it is not listed). */
    private void selectCurrentPaletteItem() {
        // When the unit's palette is not in the list, indexOfGuid's result is passed to the
        // adapter as it stands.
        paletteAdapter.setSelectedPosition(paletteAdapter.indexOfGuid(skuUnit.getPalette().getGuid()));
    }

    /** The product info bar shows the pattern and palette picked ("" hides it). */
    private boolean updateProductInfo(String paletteGuid, String patternGuid) {
        // The three-argument overload takes the pattern value first and the palette guid second,
        // so the two are passed in that order.
        return updateProductInfo(patternGuid, paletteGuid, "");
    }

    /** The advisor of a teaching consultation starts from the palette the live settings hold. */
    private boolean useTeachingModeDefaultItem() {
        // Both conditions come from panelButtons: being in a consultation and being the advisor.
        return panelButtons.isInConsultation() && panelButtons.isAdvisor();
    }

    private static List<String> skuGuidsOf(List<SkuInfo> skus) {
        final List<String> guids = new ArrayList<>();
        for (SkuInfo sku : skus) {
            guids.add(sku.getGuid());
        }
        return guids;
    }

    /** The SKU list offers the hair dye tabs (it holds the ombre SKU). */
    private boolean hasTabs() {
        return skuGuidsOf(skuUnit.getSkuList()).contains("OMBRE_HAIR_DYE_SKU_ID");
    }

    /** The tab's SKU: the product sets for two colours, the ombre SKU for ombre, else the first other SKU. */
    private SkuInfo skuFor(PeltaRelPanel.TabCategory category) {
        // Falls back to the unit's current SKU when no listed SKU matches. For example, the
        // one-colour tab takes the first SKU that is neither the product-set nor the ombre SKU.
        final String wanted = category == PeltaRelPanel.TabCategory.TWO_COLORS ? "SKU_SET_SKU_ID"
                : category == PeltaRelPanel.TabCategory.OMBRE ? "OMBRE_HAIR_DYE_SKU_ID" : null;
        for (SkuInfo sku : skuUnit.getSkuList()) {
            final boolean special = "SKU_SET_SKU_ID".equals(sku.getGuid()) || "OMBRE_HAIR_DYE_SKU_ID".equals(sku.getGuid());
            if (wanted != null ? wanted.equals(sku.getGuid()) : !special) {
                return sku;
            }
        }
        return skuUnit.getSkuInfo();
    }

    /** The tab a palette and pattern belong on: ombre and full-colour patterns, two-colour palettes, else one colour. */
    private static PeltaRelPanel.TabCategory categoryOf(SkuUnit2.PaletteItem palette, SkuUnit2.PatternItem pattern) {
        // Pattern checks come before the palette check, so an ombre pattern wins even over a
        // two-colour palette. A null pattern passes null data to the checks.
        final YMKPrimitiveData.PatternData data = pattern == null ? null : pattern.getData();
        if (PatternIdUtils.isOmbrePattern(data)) {
            return PeltaRelPanel.TabCategory.OMBRE;
        }
        if (PatternIdUtils.isMultiColorPattern(data)) {
            return PeltaRelPanel.TabCategory.X_COLORS;
        }
        return palette != null && PatternIdUtils.isTwoColorPalette(palette.getData())
                ? PeltaRelPanel.TabCategory.TWO_COLORS : PeltaRelPanel.TabCategory.ONE_COLOR;
    }

    /** The selected palette's first colour (the one-colour palettes have just one), or null. */
    @Nullable
    private YMKPrimitiveData.ColorData getSelectedColor() {
        // Null without an adapter, without a selected palette, or when the selected palette has no
        // colours.
        if (paletteAdapter == null || !paletteAdapter.hasSelectedPalette()) {
            return null;
        }
        final List<YMKPrimitiveData.ColorData> colors = paletteAdapter.getSelectedItem().getPaletteItem().getColors();
        return CollectionUtils.isEmpty(colors) ? null : colors.get(0);
    }

    private static List<String> guidsOf(List<YMKPrimitiveData.ColorData> colors) {
        final List<String> guids = new ArrayList<>();
        for (YMKPrimitiveData.ColorData color : colors) {
            guids.add(color.getGuid());
        }
        return guids;
    }

    /** The palette list shows in place of the product-set grid. */
    private void onPaletteLoaded(boolean keepLook) {
        getPaletteRecyclerView().setVisibility(View.VISIBLE);
        if (multiColorGrid != null && !keepLook) {
            multiColorGrid.setVisibility(View.GONE);
        }
    }

    /** The tabs share the list's width, the last one taking what the division leaves over. */
    private static void attachTabs(RecyclerView recyclerView, PeltaRelTabCategoryAdapter adapter) {
        // Nothing happens before layout (zero width) or with no tabs. For example, 1000 px and 3
        // tabs give 333, 333 and 334, the last tab taking the remainder.
        int count = adapter.getItemCount();
        int width = recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight();
        if (count == 0 || width <= 0) {
            return;
        }
        List<Integer> widths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            widths.add(i < count - 1 ? width / count : width - width / count * (count - 1));
        }
        adapter.setItemWidths(widths);
    }

    private void clearDalveTroState() {
        skuUnit.resetDalveTroState();
    }

    private List listDalveTroEntries() throws Exception {
        // Assumes the SKU metadata is set; its sub items give the product sets in their listed
        // order.
        return listDalveTroStates(skuUnit.getSkuMetadata().getSubItems());
    }

    private CompletableSource loadDalveTroEntries(List list) throws Exception {
        // The adapter's rows are replaced only when the returned source is subscribed.
        return Completable.fromRunnable(() -> multiColorAdapter.setItems(toDalveTroItems(list)));
    }

    private CompletableSource onPaletteDownloaded(int position, TypedPair.FilePair result) throws Exception {
        return applyDownloadedPaletteAt(position);
    }

    public static void hideView(View view) throws Exception {
        view.setVisibility(View.GONE);
    }

    private CompletableSource prepareSelectedEntry() throws Exception {
        // Loads the current product set's patterns before its pattern item is set by
        // applySelectedDalveTroPattern.
        return skuUnit.getDalveTroHolder().getCurrentState().loadPatterns();
    }

    public static void hideDownloadIcon(SelectableAdapter.SelectableViewHolder holder) throws Exception {
        holder.itemView.findViewById(R.id.downloadIcon).setVisibility(View.GONE);
    }

    private boolean onDalveTroItemClick(SelectableAdapter.SelectableViewHolder holder) {
        selectDalveTroItem(holder.getAdapterPosition());
        return true;
    }

    private YMKPrimitiveData.PatternData findPatternForPalette(String paletteGuid) throws Exception {
        return PanelDataCenter.getPatternForPalette(paletteGuid, itemScope);
    }

    private CompletableSource applyPatternLater(Pair pair) throws Exception {
        return Completable.fromRunnable(() -> applyPatternIfSelected(pair));
    }

    private CompletableSource restoreSlidersUnlessSkipped(boolean skip) throws Exception {
        return restoreSliders(skip, false);
    }

    private void attachTabAdapter() {
        tabRecyclerView.setAdapter(tabCategoryAdapter);
    }

    public static void logPaletteInitComplete() throws Exception {
        Log.debug("CameraHairPanel", "CameraHairPanel - initPaletteRecyclerView complete.");
    }

    private IAPStruct.PayloadPreviewInfo createPreviewInfo(String type) throws Exception {
        return buildPreviewInfo(type);
    }

    private YMKPrimitiveData.PatternData findPatternForItem(SkuUnit2.PaletteItem paletteItem) throws Exception {
        return PanelDataCenter.getPatternForPalette(paletteItem.getGuid(), itemScope);
    }

    private DalveTroHolder.DalveTroState getSelectedDalveTroEntry() throws Exception {
        return skuUnit.getDalveTroHolder().getCurrentState();
    }

    public static void logSliderInitSuccess() throws Exception {
        Log.debug("CameraHairPanel", "initUIAfterSkuUnitReady - initSkuSeekBarVisibility succeed.");
    }

    public static void logSliderInitError(Throwable error) throws Exception {
        Log.errorArgs("CameraHairPanel", "initUIAfterSkuUnitReady - initSkuSeekBarVisibility error: ", error);
    }

    @Override
    public CameraPaletteAdapter createPaletteAdapter(boolean videoMode) {
        return new CameraPaletteAdapter.LiveHairPaletteAdapter(getActivity(), videoMode, lifecycleSubscription);
    }

    public final void selectTabForPattern() {
        // The tab is derived from the unit's palette and pattern through categoryOf.
        selectTab(categoryOf(skuUnit.getPalette(), skuUnit.getPattern()));
    }

    public boolean isOmbreSelected() {
        // True in the ombre tab, or, in pattern-button mode or a meeting, when the ombre buttons
        // are visible and one of them is active.
        return skuUnit != null && getCurrentTab() == PeltaRelPanel.TabCategory.OMBRE
                || (patternButtonMode || VideoConsultationUtility.isInMeeting())
                && ombreTopPattern.getVisibility() == View.VISIBLE
                && (ombreTopPattern.isActivated() || ombreBottomPattern.isActivated());
    }

    public final boolean isOneColorPatternSelected() {
        View view = oneColorPattern;
        return view != null && view.isActivated();
    }

    /**
     * Only tabbed mode has real tabs, so outside it this is false even if the tab adapter has a
     * selection.
     */
    public boolean isMultiColorsTab() {
        SkuUnit2 unit = this.skuUnit;
        return unit != null && unit.isTabbedMode() && getCurrentTab() == PeltaRelPanel.TabCategory.X_COLORS;
    }

    public boolean isOmbreTab() {
        SkuUnit2 unit = this.skuUnit;
        return unit != null && unit.isTabbedMode() && getCurrentTab() == PeltaRelPanel.TabCategory.OMBRE;
    }

    public final boolean isOmbreOrTwoColorsTab() {
        return isTwoColorsTab() || isOmbreTab();
    }

    public final boolean isTwoColorsTab() {
        SkuUnit2 unit = this.skuUnit;
        return unit != null && unit.isTabbedMode() && getCurrentTab() == PeltaRelPanel.TabCategory.TWO_COLORS;
    }

    public final void setTabsVisible(boolean visible) {
        tabRecyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setDalveTroClickListener() {
        multiColorAdapter.setClickActionForAll(holder -> onDalveTroItemClick(holder));
    }

    public final void showOmbreSliderContainer() {
        coverageBlendContainer.setVisibility(View.VISIBLE);
    }

    public float getIntensityScale() {
        return 0.0F;
    }

    @Override
    public int getLayoutId() {
        return R.layout.panel_unit_live_2gridview_camera_hair;
    }

    public final void showColorSliders() {
        shineColorContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        return skuPanelListener6;
    }

    public boolean hasSelectedPaletteItem() {
        return paletteAdapter.hasValidSelection();
    }

    /**
     * Ombre sliders are used in the ombre and two-colours tabs and whenever an ombre selection is
     * active.
     */
    public final boolean useOmbreSliders() {
        return isOmbreOrTwoColorsTab() || isOmbreSelected();
    }

    public YMKTryoutEvent.Page getTryoutPage() {
        return YMKTryoutEvent.Page.HAIR_CAM;
    }

    public Completable reloadPaletteList() {
        return reloadPalettes(Runnables.doNothing());
    }

    public final Completable applyPatternSelection(boolean fromSwitch) {
        return updatePatternSelection(false, fromSwitch, false);
    }

    public Completable reloadWithDalveTro() {
        return loadWithDalveTroMode(false, false, Runnables.doNothing(), null);
    }

    public final void selectTab(PeltaRelPanel.TabCategory category) {
        tabCategoryAdapter.selectTabCategory(category);
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.HAIR_DYE;
    }

    /**
     * Falls back to ONE_COLOR when no tab adapter exists or nothing is selected.
     */
    public final PeltaRelPanel.TabCategory getCurrentTab() {
        SelectableAdapter adapter = this.tabCategoryAdapter;
        return adapter != null && adapter.hasSelection() ? this.tabCategoryAdapter.getSelectedItem().getTabCategory()
                : PeltaRelPanel.TabCategory.ONE_COLOR;
    }

    public final void hideOmbreSliders() {
        coverageBlendContainer.setVisibility(View.GONE);
    }

    public final void hideColorSliders() {
        shineColorContainer.setVisibility(View.GONE);
    }

    public final Completable reloadPalettes(Runnable runnable) {
        return loadPalettes(false, false, runnable, null);
    }

    /**
     * Empty hook, called with the current SKU guid by loadPanel and onDalveTroApplied.
     */
    public void onSkuIdChanged(String skuGuid) {}

    /**
     * A snapshot of the applied hair dye look taken before a reload. The lists and PeltaRel are
     * held by reference.
     */
    public static class PendingLook {
        public String patternGuid;
        public String itemGuid;
        public List<YMKPrimitiveData.ColorData> colors;
        public PeltaRel peltaRel;

        public PendingLook(Builder builder) {
            patternGuid = builder.patternGuid;
            itemGuid = builder.itemGuid;
            colors = builder.colors;
            peltaRel = builder.peltaRel;
        }

        /**
         * Complete means a non-empty pattern guid, a non-empty item guid, at least one color, and
         * a PeltaRel.
         */
        public final boolean isComplete() {
            return !TextUtils.isEmpty(patternGuid) && !TextUtils.isEmpty(itemGuid) && !CollectionUtils.isEmpty(colors)
                    && peltaRel != null;
        }

        public static final class Builder {
            public String patternGuid;
            public String itemGuid;
            public List<YMKPrimitiveData.ColorData> colors;
            public PeltaRel peltaRel;

            public PendingLook build() {
                return new PendingLook(this);
            }

            public Builder colors(List<YMKPrimitiveData.ColorData> colors) {
                this.colors = colors;
                return this;
            }

            public Builder patternGuid(String patternGuid) {
                this.patternGuid = patternGuid;
                return this;
            }

            public Builder peltaRel(PeltaRel peltaRel) {
                this.peltaRel = peltaRel;
                return this;
            }

            public Builder itemGuid(String itemGuid) {
                this.itemGuid = itemGuid;
                return this;
            }
        }
    }

    /**
     * Palette, pattern and colour guids read for one downloaded row; applyDownloadedPalette
     * applies it only when none of them is NONE or empty.
     */
    public static class PaletteInfo {
        public final YMKPrimitiveData.PaletteData palette;
        public final YMKPrimitiveData.PatternData pattern;
        public final List<String> colorGuids;

        public PaletteInfo(YMKPrimitiveData.PaletteData palette, YMKPrimitiveData.PatternData pattern, List<String> colorGuids) {
            this.palette = palette;
            this.pattern = pattern;
            this.colorGuids = colorGuids;
        }
    }
}
