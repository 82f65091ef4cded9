/*
 * Runs the wig editing panel, with a style (pattern) grid, a color (palette) grid, an inverted
 * intensity seek bar and a touchable wig preview view, and feeds each selection into the Stylist
 * and StatusManager singletons before starting beautifier tasks. List loads run in
 * Single.fromCallable on the IO scheduler, and their results are bound to adapters on the UI
 * scheduler. Each selection handler updates skuState, currentSkuId and currentSkuKey, and Stylist.
 * syncSessionState then copies Stylist's wig setting into the edit data, and updatePreview or
 * applyWigTask renders it. On creation the views are built first and the Stylist is initialized on
 * the query scheduler. The template flow then builds the pattern grid, loads the palette, builds
 * the color grid and restores the saved session. Image-state events restore the panel after undo
 * or redo.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.wig;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import app.colorlist.BasePatternAdapter;
import app.colorlist.ColorItemAdapter;
import app.colorlist.SelectableAdapter;
import checks.Preconditions2;
import app.ids.YmkDatabase;
import io.reactivex.internal.functions.Functions;
import app.futures.ChainedFuture;
import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import app.editflow.BeautyModeSkuHelper;
import app.editflow.MoreButtonPanel;
import app.editflow.ScrollHelper;
import app.imagecache.ActivityImageLoader;
import app.beautifier.BeautifierTaskFutures;
import app.beautifier.EditingSessionPanel;
import preview.EditPreviewController;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import rx.CompletableObservers;
import rx.ErrorConsumers;
import schedulers.IoScheduler;
import makeup.state.BeautifierStateHelper;
import app.threading.ThreadChecks;
import schedulers.SchedulerProvider;
import app.util.HangupListeners;
import app.util.ViewSet;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKApplyBaseEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.MakeupSetting;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.FeatureTabUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.EventUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.wigpreviewview.WigView;

import com.torletro.youcammakeup.jniproxy.UITransform;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLPanZoomView;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.ImageLoader;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.google.common.base.Function;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

import w.BarrierView;
import w.dialogs.BusyIndicatorDialog;

/**
 * Also acts as the source of the edit task futures, as the wig warp listener (registered in
 * initStylist and removed in onDestroyView) and as the download host for the pattern grid.
 */
public class WigPanel extends EditingSessionPanel implements BeautifierTaskFutures, StatusManager.WigWarpListener, BasePatternAdapter.DownloadHost
{
  public SkuUnit skuAdapter;
  public MoreButtonPanel modeButton;
  /**
   * Holds the last template-flow result. When true, initPatternList ignores the saved wig setting
   * and the wig init runs with display.
   */
  public boolean pendingReset;
  /**
   * Set when the hairstyle store is opened from the mode button. onResume rebuilds the pattern
   * grid once and then clears this flag, but leaves it set when returning from the web store.
   */
  public boolean resumeRefresh;
  /**
   * Read only by applyStyleForOverlay: when false, the apply task also displays, and that method
   * then sets it true so later calls apply without display until a user action clears it.
   */
  public boolean previewBusy;
  /**
   * True only while a user seek-bar change is being handled, so the seek bar's isBusy reports busy
   * for that span.
   */
  public boolean warpActive;
  public ViewFlipper categoryFlipper;
  public ToolButton templateHolder;
  public FeatureTabUnit featureTabUnit;
  public FeatureTabUnit.PatternTab styleTab;
  public FeatureTabUnit.ColorTab colorTab;
  public SeekBarUnit intensitySeekBar;
  public SkuUnit2 skuState;
  public RecyclerView colorGrid;
  public WigPaletteAdapter colorAdapter;
  public RecyclerView patternGrid;
  public WigPatternAdapter patternAdapter;
  /**
   * Read once from Stylist when the panel is constructed. It is used on reset to None and whenever
   * no saved wig setting is restored.
   */
  public final int defaultIntensity = Stylist.getInstance().getDefaultIntensity();
  /**
   * Item id of the selected pattern. syncSessionState publishes it to StatusManager as the pattern
   * guid.
   */
  public String currentSkuId = "";
  /**
   * Item id of the selected palette. syncSessionState publishes it as the palette guid, and
   * initWigButNoDisplay looks it up to decide whether a display pass is needed.
   */
  public String currentSkuKey = "";
  /**
   * Cleared by clearFirstLaunch, so the preview controller's stopPreview runs at most once per
   * panel instance.
   */
  public boolean firstLaunch = true;
  public final SkuPanel.SkuCallback skuListener = new WigPanelCallback(this);

  /**
   * Clears the style selection and sets resumeRefresh, so coming back from the store opened here
   * rebuilds the pattern grid in onResume.
   */
  private void openHairstyle(final View view) {
    this.patternAdapter.clearSelection();
    this.hideBarrier();
    this.resumeRefresh = true;
    this.skuAdapter.openIapWebStoreDefault(CategoryType.WIGS, this.getString(R.string.makeup_mode_hair), "photoedit_hairstyle");
  }

  /**
   * Moves the color selection to the clicked cell, then applies that palette and re-emits the
   * incoming changed flag unchanged for onColorApplied.
   */
  private SingleSource<Boolean> selectColorAndApply(final SelectableAdapter.SelectableViewHolder holder, final Boolean changed) throws Exception {
    this.colorAdapter.setSelectedPosition(holder.getAdapterPosition());
    resetApplyEvent();
    return this.applySelectedColor().toSingleDefault(changed);
  }

  /**
   * changed is true only when prepareSelectedPattern loaded a real pattern. The preview is redrawn
   * only then, and only if syncSessionState confirms the panel is still alive.
   */
  private void onColorApplied(final Boolean changed) throws Exception {
    final ColorItemAdapter.ColorItemWrapper entry = this.colorAdapter.getSelectedItem();
    this.skuState.setCurrentPalette(entry.getPalette());
    Stylist.getInstance().setPaletteItem(entry.getPalette());
    if (changed && this.syncSessionState()) {
      this.updatePreview();
    }
  }

  /**
   * The chain runs in this order: load the selected style (which resets the palette to the
   * default), select and apply the clicked color, then re-render. The subscription is registered
   * through addDisposable, and returning true marks the click as handled.
   */
  private boolean onColorClick(final SelectableAdapter.SelectableViewHolder holder) {
    this.addDisposable(this.prepareSelectedPattern()
        .flatMap(changed -> this.selectColorAndApply(holder, changed))
        .subscribe(changed -> this.onColorApplied(changed), ErrorConsumers.errorLogger));
    return true;
  }

  /**
   * Runs when the INIT load chain completes. With saved history and a color selected (-1 means
   * none), the selected color's palette is kept; otherwise the sku's default palette is used.
   */
  private void restoreSession(final boolean historyAvailable, final MakeupLookSettings editData) throws Exception {
    final int position = this.colorAdapter.getSelectedPosition();
    SkuUnit2.PaletteItem palette;
    if (historyAvailable && position != -1) {
      palette = this.colorAdapter.getItem(position).getPalette();
    }
    else {
      palette = this.skuState.getDefaultPalette();
    }
    this.skuState.setCurrentPalette(palette);
    // The assignment inside the call updates currentSkuKey before the grid selection and the
    // StatusManager publish below read it.
    this.selectColorByName(this.currentSkuKey = palette.getItemId());
    StatusManager.getInstance().setPaletteGuid(this.currentSkuKey);
    Stylist.getInstance().setPaletteItem(palette);
    int progressValue;
    // Saved intensity is cast to int, so 62.7 becomes 62. Without history, intensity is derived
    // from the inverted seek bar: progress 30 gives 70.
    if (historyAvailable) {
      progressValue = (int)editData.getWigSetting().getIntensity();
      final boolean warp = editData.getWigSetting().isManuallyPlaced();
      // Restores the style names, the manual-placement flag and the smooth flag that the saved wig
      // setting carried.
      Stylist.getInstance().setStyleNames(this.currentSkuId, this.currentSkuKey);
      Stylist.getInstance().setStyleFlag(this.currentSkuId, warp);
      Stylist.getInstance().setFlag(editData.getWigSetting().isSmooth());
    }
    else {
      Stylist.getInstance().setFlag(false);
      progressValue = 100 - this.intensitySeekBar.getProgress();
    }
    final List<YMKPrimitiveData.ColorData> list = PanelDataCenter.getColors(palette.getPrimitive());
    Stylist.getInstance().setColorList(list);
    // setIntensity writes the value back to the seek bar as 100 minus intensity, keeping both
    // views consistent.
    this.setIntensity(progressValue);
    this.syncSessionState();
  }

  /**
   * Called by the SkuUnit2 change listener. If the pattern id still equals currentSkuId, the grid
   * is rebuilt in UPDATE_UI mode, which keeps the palette; otherwise it is rebuilt in CHANGE_SKU
   * mode, which loads the default palette.
   */
  private void onSkuPicked(final SkuUnit2 unit, final SkuInfo info, final boolean isLast) {
    this.updateSkuFromPanel(unit);
    this.featureTabUnit.selectTab(this.styleTab);
    this.updateColorTabVisibility();
    this.refreshPatterns(this.isSameSku(unit) ? PatternMenuInitType.UPDATE_UI : PatternMenuInitType.CHANGE_SKU, !this.isSameSku(unit)).subscribe(CompletableObservers.empty());
  }

  /**
   * On finger lift, clears previewBusy and re-renders if a displayable wig is selected. Returning
   * true consumes every touch event on the wig view.
   */
  private boolean onWigViewTouch(final View view, final MotionEvent event) {
    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
      this.setPreviewBusy(false);
      this.refreshIfNeeded();
    }
    return true;
  }

  /**
   * Called after skuState.restoreState for an undo or redo. prevSkuId was captured before the
   * restore, so comparing it with the restored sku guid tells whether the sku itself changed.
   */
  private CompletableSource onSessionStateLoaded(final SessionState session, final String prevSkuId, final Boolean loaded) throws Exception {
    final String skuId = this.skuState.getSkuMetadata().getSkuGuid();
    Stylist.getInstance().setEditContext(this.getEditData(), this.getFaceIndex());
    // Makes sure the edit data holds a wig setting and starts an apply-only wig init through
    // getQuaternaryTask. The returned future is not awaited here.
    this.refreshSkuSelection();
    // Takes the restore path only when the restored edit data has a wig setting and both the
    // pattern and the palette are real items, not NONE.
    if (session.getDataEditCenter() != null && session.getDataEditCenter().getWigSetting() != null
        && this.skuState.getCurrentPattern() != SkuUnit2.PatternItem.NONE
        && this.skuState.getCurrentPalette() != SkuUnit2.PaletteItem.NONE) {
      this.updateIntensitySeekBar();
      final SkuUnit2.PatternItem pattern = this.skuState.getCurrentPattern();
      this.currentSkuId = pattern.getItemId();
      this.currentSkuKey = this.skuState.getCurrentPalette().getItemId();
      Stylist.getInstance().setPatternItem(pattern);
      this.updateSeekBarVisibility();
      Completable patternLoadChain = Completable.complete();
      // Same sku: the existing grid is reused. An empty pattern id means no style, so the color
      // selection is cleared instead of reloaded. A different sku rebuilds the style grid before
      // reloading colors.
      if (skuId.equals(prevSkuId)) {
        this.selectPatternByName(pattern.getItemId());
        if (TextUtils.isEmpty(pattern.getItemId())) {
          this.colorAdapter.clearSelection();
        } else {
          patternLoadChain = this.loadColors(PatternMenuInitType.UNDO_REDO);
        }
      } else {
        this.patternAdapter.clearSelection();
        patternLoadChain = this.refreshPatterns(PatternMenuInitType.UPDATE_UI, false).andThen(this.loadColors(PatternMenuInitType.UNDO_REDO));
      }
      return patternLoadChain;
    }
    // Fallback when nothing is restored: the grids, ids and Stylist are set to the NONE items with
    // the default intensity.
    final SkuUnit2.PatternItem defaultPattern = SkuUnit2.PatternItem.NONE;
    this.selectPatternByName(defaultPattern.getItemId());
    final SkuUnit2.SkuItem defaultPalette = SkuUnit2.PaletteItem.NONE;
    this.selectColorByName(defaultPalette.getItemId());
    this.currentSkuId = defaultPattern.getItemId();
    this.currentSkuKey = defaultPalette.getItemId();
    this.updateSeekBarVisibility();
    Stylist.getInstance().setPatternItem(defaultPattern);
    this.setIntensity(this.defaultIntensity);
    // This palette reload is subscribed on its own and is not part of the returned Completable, so
    // the caller's refreshAfterApply can run before it finishes; refreshAfterApply runs again when
    // the reload completes.
    this.loadSkuChain().subscribe(CompletableObservers.forAction(() -> this.refreshAfterApply()));
    return Completable.complete();
  }

  /**
   * Turns the activity busy indicator on before the selected color's palette is applied, and
   * clears previewBusy so the next overlay apply also displays.
   */
  private ColorItemAdapter.ColorItemWrapper prepareSelectedColor() throws Exception {
    this.setPreviewBusy(false);
    this.getEditActivity().setBusy(true);
    return this.colorAdapter.getSelectedItem();
  }

  /**
   * Runs after a color is applied. It refreshes the tool button and then asks Stylist for a warp
   * with changed=true, running the display task only if Stylist agrees.
   */
  private void refreshOnResume() {
    this.templateHolder.refresh();
    if (this.syncSessionState()) {
      this.applyWigIfChanged(true);
    }
  }

  /**
   * UPDATE_UI and UNDO_REDO keep the current palette untouched. Every other mode runs
   * createPatternLoadTask, which resets the Stylist session and reloads palette colors.
   */
  private CompletableSource loadPaletteForPattern(final PatternMenuInitType mode, final SkuUnit2.PatternItem pattern) throws Exception {
    switch (mode) {
      case UPDATE_UI:
      case UNDO_REDO:
        return Completable.complete();
      default:
        return this.createPatternLoadTask(mode, pattern.getItemId());
    }
  }

  /**
   * Runs after the INIT pattern-grid build completes. It shows the style tab, applies the
   * colored-model tab rule and pushes skuState to the sku panel.
   */
  private void finishInit() throws Exception {
    this.featureTabUnit.selectTab(this.styleTab);
    this.updateColorTabVisibility();
    this.updateSkuFromPanel(this.skuState);
  }

  /**
   * The template-flow result is stored in pendingReset, and previewBusy becomes its negation: a
   * true result leaves previewBusy false, so the next overlay apply displays. The grid build is
   * subscribed separately, so the returned Completable completes at once.
   */
  private CompletableSource onTemplateLoaded(final Boolean loaded) throws Exception {
    this.setPreviewBusy(!(this.pendingReset = loaded));
    this.refreshPatterns(PatternMenuInitType.INIT, this.pendingReset).doOnComplete(() -> this.finishInit()).subscribe(CompletableObservers.empty());
    return Completable.complete();
  }

  private void applyIfSelected() {
    if (this.syncSessionState()) {
      this.updatePreview();
    }
  }

  /**
   * Binds the loaded palette items to the color grid, then reacts by mode. CHANGE_SKU and
   * APPLY_INPLACE_DOWNLOAD reselect, apply the palette and re-render. UPDATE_UI applies and only
   * syncs state. UNDO_REDO and INIT_AND_USE_MAKEUP_SETTING apply without syncing. INIT does
   * nothing here, because restoreSession handles it.
   */
  private CompletableSource onPaletteListLoaded(final PatternMenuInitType mode, final List list) throws Exception {
    this.colorAdapter.setItems2(list);
    switch (mode) {
      case CHANGE_SKU:
      case APPLY_INPLACE_DOWNLOAD:
        return this.createInitTask(mode).andThen(Completable.fromAction(() -> this.applyIfSelected()));
      case UPDATE_UI:
        return this.createInitTask(mode).andThen(Completable.fromAction(() -> this.syncSessionState()));
      case UNDO_REDO:
      case INIT_AND_USE_MAKEUP_SETTING:
        return this.createInitTask(mode);
      default:
        return Completable.complete();
    }
  }

  /**
   * Runs on the IO scheduler. For the sku whose guid is "Perfect", the patterns are merged with
   * the wig-mode sku list by BeautyModeSkuHelper; otherwise a copy of the sku's pattern list is
   * used. The adapter then builds its items from the result.
   */
  private List loadStyleItems() throws Exception {
    final List patterns = this.skuState.getPatterns();
    final List items = "Perfect".equals(this.skuState.getSkuMetadata().getSkuGuid()) ? BeautyModeSkuHelper.mergeWigSkus(this.getBeautyMode(), patterns) : new ArrayList<>(patterns);
    return this.patternAdapter.buildItems(items);
  }

  /**
   * Runs on the UI scheduler with the loaded style items. APPLY_INPLACE_DOWNLOAD keeps the adapter
   * already bound to the grid and only replaces its items. Other modes bind the fresh adapter
   * through skuAdapter, rebuild the mode button and install the click actions.
   */
  private CompletableSource buildSkuGrid(final PatternMenuInitType type, final boolean forReset, final List items) throws Exception {
    this.patternAdapter.setItems(items);
    if (type != PatternMenuInitType.APPLY_INPLACE_DOWNLOAD) {
      this.patternGrid.setAdapter(this.skuAdapter.bindPanel(this.patternAdapter, new SkuUnit.ItemPanel() {
        @Override
        public boolean shouldKeepEditing() {
          return WigPanel.this.isBarrierShown();
        }

        @Override
        public void hide() {
          WigPanel.this.hideBarrier();
        }

        @Override
        public void setBarrierListener(final BarrierView.OnBarrierTouchListener listener) {
          WigPanel.this.bindBarrierListener(WigPanel.this.patternGrid, listener);
        }
      }));
      this.initToolButton();
      // The mode button is shown only for a built-in sku and only when no event is active for the
      // activity.
      this.modeButton.setVisibility(this.skuState.isBuiltin() && !EventUnit.isEventActive(this.getActivity()) ? View.VISIBLE : View.GONE);
      this.initPatternClickActions();
      this.skuAdapter.bindItem(this.patternAdapter);
    }
    // An empty style list stops here, which is why initPatternList and hasValidPattern can assume
    // at least one item.
    if (this.patternAdapter.getItemCount() == 0) {
      return Completable.complete();
    }
    switch (type) {
      case CHANGE_SKU:
      case APPLY_INPLACE_DOWNLOAD:
        this.setPreviewBusy(false);
        return this.createLoadChain(type, false);
      case INIT_AND_USE_MAKEUP_SETTING:
      case INIT:
        // The INIT modes restore or choose a pattern through initPatternList and then start the
        // wig init; forReset decides whether that init also displays.
        return this.initPatternList().doOnComplete(() -> this.onPatternListInitialized(forReset));
      default:
        return this.createLoadChain(type, false);
    }
  }

  /**
   * Keeps the three holders of the palette in step: currentSkuKey, skuState and Stylist.
   */
  private void setPalette(final SkuUnit2.PaletteItem palette) {
    this.currentSkuKey = palette.getItemId();
    this.skuState.setCurrentPalette(palette);
    Stylist.getInstance().setPaletteItem(palette);
  }

  /**
   * Reapplies the intensity from the inverted seek bar after the colors change: progress 40 gives
   * an intensity of 60.
   */
  private void applyColorList(final List list) throws Exception {
    Stylist.getInstance().setColorList(list);
    this.setIntensity(100 - this.intensitySeekBar.getProgress());
  }

  /**
   * Used after the reset to None. It binds the palette list with no cell selected.
   */
  private CompletableSource setPaletteItems(final List list) throws Exception {
    this.colorAdapter.setItems2(list);
    this.colorAdapter.clearSelection();
    return Completable.complete();
  }

  /**
   * Runs on the subscribing thread, before createPatternLoadTask switches to the query scheduler.
   * The INIT modes keep skuState's current palette. Every other mode enables overlay mode, clears
   * and resets the preview engine and falls back to the sku's default palette.
   */
  private SkuUnit2.PaletteItem prepareSku(final String patternId, final PatternMenuInitType mode) throws Exception {
    this.currentSkuId = patternId;
    Stylist.getInstance().clearSession();
    SkuUnit2.PaletteItem item;
    switch (mode) {
      case INIT_AND_USE_MAKEUP_SETTING:
      case INIT:
        item = this.skuState.getCurrentPalette();
        break;
      default:
        Stylist.getInstance().setOverlayMode(true);
        // The task check and the preview-target assignment happen under VenusHelper's lock object.
        // The preview view becomes the target only while a Venus task exists; otherwise the target
        // is null.
        synchronized (VenusHelper.getInstance().lock) {
          Stylist.getInstance().setPreviewTarget(VenusHelper.getInstance().getCurrentTask() == null ? null : EditPreviewController.getInstance().getPreviewView());
        }
        EditPreviewController.getInstance().clear();
        VenusHelper.getInstance().reset();
        item = this.skuState.getDefaultPalette();
        this.skuState.setCurrentPalette(item);
        break;
    }
    // An empty pattern id, as for NONE, also clears the shown preview.
    if (TextUtils.isEmpty(patternId)) {
      EditPreviewController.getInstance().clearPreview();
    }
    this.currentSkuKey = item.getItemId();
    return item;
  }

  /**
   * Runs on the UI scheduler after the colors were fetched on the query scheduler. Intensity is
   * recomputed from the inverted seek bar.
   */
  private void applyPaletteColors(final List list) throws Exception {
    Stylist.getInstance().setColorList(list);
    this.setIntensity(100 - this.intensitySeekBar.getProgress());
  }

  /**
   * Selects the None cell and resets the panel to no wig through resetToNone.
   */
  private boolean onNoneClick(final SelectableAdapter.SelectableViewHolder holder) {
    this.patternAdapter.setSelectedPosition(holder.getAdapterPosition());
    resetApplyEvent();
    this.resetToNone().subscribe(CompletableObservers.empty());
    return true;
  }

  /**
   * A tap on the already selected style does nothing. Otherwise the style is loaded in CHANGE_SKU
   * mode and the adapter is asked to prefetch downloads around the tapped cell.
   */
  private boolean onPatternClick(final SelectableAdapter.SelectableViewHolder holder) {
    if (this.patternAdapter.getSelectedPosition() == holder.getAdapterPosition()) {
      return true;
    }
    this.patternAdapter.setSelectedPosition(holder.getAdapterPosition());
    this.setPreviewBusy(false);
    resetApplyEvent();
    this.createLoadChain(PatternMenuInitType.CHANGE_SKU, false).subscribe(CompletableObservers.empty());
    if (holder instanceof BasePatternAdapter.PatternViewHolder) {
      this.patternAdapter.prefetchDownloads((BasePatternAdapter.PatternViewHolder)holder, 2);
    }
    return true;
  }

  /**
   * Selects the current pattern in the grid. INIT, CHANGE_SKU and APPLY_INPLACE_DOWNLOAD then
   * reset the palette to the default; the other three modes keep the palette that was restored.
   * The chosen palette is then selected in the color grid.
   */
  private void onLoadComplete(final PatternMenuInitType mode) {
    this.selectPatternByName(this.skuState.getCurrentPattern().getItemId());
    if (mode != PatternMenuInitType.UPDATE_UI && mode != PatternMenuInitType.UNDO_REDO
        && mode != PatternMenuInitType.INIT_AND_USE_MAKEUP_SETTING) {
      final SkuUnit2 unit = this.skuState;
      unit.setCurrentPalette(unit.getDefaultPalette());
    }
    this.selectColorByName(this.skuState.getCurrentPalette().getItemId());
  }

  /**
   * Builds the same merged or copied style list as loadStyleItems, for reloadPatternList.
   */
  private List buildStyleList() throws Exception {
    final List patterns = this.skuState.getPatterns();
    final List items = "Perfect".equals(this.skuState.getSkuMetadata().getSkuGuid()) ? BeautyModeSkuHelper.mergeWigSkus(this.getBeautyMode(), patterns) : new ArrayList<>(patterns);
    return this.patternAdapter.buildItems(items);
  }

  private CompletableSource applyPatternsFromList(final List list) throws Exception {
    this.patternAdapter.setItems(list);
    return Completable.complete();
  }

  /**
   * Passed to startTask as its completion hook. It clears the busy indicator only while the
   * activity is still alive.
   */
  public static void setEditBusy(final EditViewActivity activity) {
    if (HangupListeners.forActivity(activity).isAlive()) {
      activity.setBusy(false);
    }
  }

  /**
   * Builds a placeholder wig setting for the sku: empty ids, an empty color list, zero intensity,
   * a new UITransform and both flags false.
   */
  public static MakeupLookSettings.WigSetting createWigSetting(final SkuMetadata metadata) {
    final List<YMKPrimitiveData.ColorData> colors = Collections.emptyList();
    final UITransform transform = new UITransform();
    return new MakeupLookSettings.WigSetting(metadata, "", "", colors, 0.0F, "",
        transform, false, false);
  }

  /**
   * Final step of getPrimaryTask: clears the busy indicator and the preview controller, and passes
   * the task info through unchanged.
   */
  private BeautifierTaskInfo finishPreview(final BeautifierTaskInfo info) {
    this.getEditActivity().setBusy(false);
    EditPreviewController.getInstance().clear();
    return info;
  }

  /**
   * Fetches the palette items on the IO scheduler and binds them on the UI scheduler with no
   * selection.
   */
  public final Completable loadSkuChain() {
    return Single
        .fromCallable(() -> this.loadSkuPaletteItems())
        .subscribeOn(IoScheduler.io())
        .observeOn(SchedulerProvider.ui())
        .flatMapCompletable(list -> this.setPaletteItems(list));
  }

  @Override
  public void onImageStateChanged(final ImageStateChangedEvent event) {
    super.onImageStateChanged(event);
    final SessionState session = event.getSessionState();
    // Only finished state changes are handled.
    if (!event.isFinished()) {
      return;
    }
    // Captured before restoreState replaces the sku metadata, so onSessionStateLoaded can detect a
    // sku change.
    final String prevSkuId = this.skuState.getSkuMetadata().getSkuGuid();
    this.addDisposable(this.skuState
        .restoreState(session)
        .toSingleDefault(Boolean.TRUE)
        .flatMapCompletable(loaded -> this.onSessionStateLoaded(session, prevSkuId, loaded))
        .subscribe(() -> this.refreshAfterApply(), ErrorConsumers.errorLogger));
  }

  /**
   * Prepares the sku on the subscribing thread, fetches the palette colors on the query scheduler
   * and applies them on the UI scheduler. Only completion is reported.
   */
  public final Completable createPatternLoadTask(final PatternMenuInitType initType, final String patternId) {
    return Single.fromCallable(() -> this.prepareSku(patternId, initType))
        .observeOn(YmkDatabase.queryScheduler)
        .map(palette -> colorsForPalette(palette))
        .observeOn(SchedulerProvider.ui())
        .doOnSuccess(list -> this.applyPaletteColors(list))
        .ignoreElement();
  }

  /**
   * Click actions are keyed by view-type ordinal: the None cell resets to no wig, and pattern
   * cells load a style.
   */
  public final void initPatternClickActions() {
    this.patternAdapter.setClickAction(WigPatternAdapter.ViewType.NONE.ordinal(), holder -> this.onNoneClick(holder));
    this.patternAdapter.setClickAction(WigPatternAdapter.ViewType.PATTERN.ordinal(), holder -> this.onPatternClick(holder));
  }

  /**
   * Grid selection is fixed by onLoadComplete first, then the palette is applied and intensity
   * reapplied.
   */
  public final Completable createInitTask(final PatternMenuInitType initType) {
    return Completable.fromAction(() -> this.onLoadComplete(initType)).andThen(this.applyPalette(this.skuState.getCurrentPalette()));
  }

  /**
   * Preview stopping happens once, after the first successful display.
   */
  public final void clearFirstLaunch() {
    if (this.firstLaunch) {
      this.firstLaunch = false;
      EditPreviewController.getInstance().stopPreview();
    }
  }

  /**
   * requestWarp is called in both cases; the display task runs only when it returns true and
   * changed is true.
   */
  public final void applyWigIfChanged(final boolean changed) {
    if (Stylist.getInstance().requestWarp(changed) && changed) {
      this.applyWigTask();
    }
  }

  @Override
  public void onWigWarpStateChanged(final StatusManager.WigWarpState state) {
    // At the end of a warp, the overlay is enabled with an index one past the current warp state's
    // index, so index 0 gives 1.
    if (state == StatusManager.WigWarpState.END) {
      final int warpIndex = Stylist.getInstance().getWarpState().getIndex() + 1;
      Stylist.getInstance().setWigOverlay(true, warpIndex);
    }
  }

  /**
   * Pushes skuState to the sku panel, then runs a display-and-save beautify with Stylist's current
   * style over a copy of the edit data. A successful run clears the first-launch state; any throw
   * while building or starting the task is only logged.
   */
  public final void updatePreview() {
    Log.debug("WigPanel", "updatePreview start");
    this.updateSkuFromPanel(this.skuState);
    try {
      final BeautifierTaskInfo displayInfo = this.createTaskBuilder().forDisplay().forSave().build();
      Stylist.getInstance().clearSession();
      FutureCallbacks.addCallback(this.beautifyFromStylist(new Stylist.StyleTask.StyleTaskBuilder(new MakeupLookSettings(this.getEditData()), displayInfo)
          .withStyle(Stylist.getInstance().currentStyle).withApply(true).withTitle(BusyIndicatorDialog.Text.ACCESSORY.stringResId).build()),
          new DefaultFutureCallback<BeautifierTaskInfo>() {
            @Override
            public void onSuccess(final BeautifierTaskInfo result) {
              WigPanel.this.clearFirstLaunch();
            }
          });
    }
    catch (Throwable t) {
      Log.warnThrowable("WigPanel", "updatePreview", t);
    }
  }

  /**
   * Maps intensity to the inverted seek bar, truncating: an intensity of 70.0 gives a progress of
   * 30.
   */
  public final void updateIntensitySeekBar() {
    if (this.getEditData().getWigSetting() != null) {
      this.intensitySeekBar.setProgressValue((int)(100.0f - this.getEditData().getWigSetting().getIntensity()));
    }
  }

  /**
   * The seek bar is shown only when both the current palette and the current pattern are
   * displayable. INVISIBLE keeps its layout space.
   */
  public final void updateSeekBarVisibility() {
    if (this.hasDisplayableSku()) {
      this.intensitySeekBar.applyVisibility(View.VISIBLE);
    }
    else {
      this.intensitySeekBar.applyVisibility(View.INVISIBLE);
    }
  }

  /**
   * For a COLORED wig model, both tab views are hidden and the style tab is forced, so no color
   * tab can be selected.
   */
  public final void updateColorTabVisibility() {
    final boolean isColored = this.skuState.getCurrentPattern().getPrimitive().getWigModelMode() == YMKPrimitiveData.WigModelMode.COLORED;
    this.featureTabUnit.getTabView(this.colorTab).setVisibility(isColored ? View.INVISIBLE : View.VISIBLE);
    this.featureTabUnit.getTabView(this.styleTab).setVisibility(isColored ? View.INVISIBLE : View.VISIBLE);
    if (isColored) {
      this.featureTabUnit.selectTab(this.styleTab);
    }
  }

  /**
   * Ignores an empty name. Otherwise it expects the edit data to already hold a wig setting,
   * stores the color name there and pushes the edit data to the status manager.
   */
  public final void setSessionName(final String name) {
    if (name.isEmpty()) {
      return;
    }
    this.getEditData().getWigSetting().setColorName(name);
    BeautifierStateHelper.statusManager.setDataEditCenter(this.getEditData());
  }

  /**
   * If the current pattern is missing from the grid, it switches skuState to the grid's first item
   * and returns false. Its caller is reached only with a non-empty grid, so item 0 exists.
   */
  public final boolean hasValidPattern() {
    if (this.patternAdapter.findPositionOf(this.skuState.getCurrentPattern().getItemId()) < 0) {
      this.skuState.setCurrentPattern(this.patternAdapter.getItem(0).getPatternItem());
      return false;
    }
    return true;
  }

  /**
   * Runs only while both the activity and this fragment are alive; otherwise it returns an already
   * cancelled future. The task's result buffer is saved to history and applied, and auto-apply is
   * then turned on.
   */
  public final ListenableFuture<ImageStateInfo> applyWigImage(final BeautifierTaskInfo beautifyInfo) {
    final EditViewActivity activity = this.getEditActivity();
    if (HangupListeners.allOf(HangupListeners.forActivity(activity), HangupListeners.fragmentAlive(this)).isAlive()) {
      return ChainedFuture.wrap(this.saveHistoryAndApply(beautifyInfo, null, Futures.transform(activity.startTask(beautifyInfo.getSetting(), false, true, () -> setEditBusy(activity)), BeautifierTaskInfo::getResultBuffer, com.google.common.util.concurrent.MoreExecutors.directExecutor()), false))
          .transform(new Function<ImageStateInfo, ImageStateInfo>() {
            @Override
            @NullableDecl
            public ImageStateInfo apply(@NullableDecl final ImageStateInfo info) {
              BeautifierStateHelper.statusManager.setAutoApply(true);
              return info;
            }
          });
    }
    return Futures.immediateCancelledFuture();
  }

  /**
   * Detaches the wig view's listeners, releases it and clears the preview controller's view
   * reference before the superclass cleanup.
   */
  @Override
  public void onDestroyCleanup() {
    final WigView wigView = (WigView)this.findViewByIdCompat(R.id.wigView);
    wigView.setWigViewOnTouchListener(null);
    wigView.setOnDeleteClickListener(null);
    wigView.release();
    EditPreviewController.getInstance().setPreviewView(null);
    EditPreviewController.getInstance().clear();
    super.onDestroyCleanup();
  }

  public final void refreshAfterApply() {
    this.updateColorTabVisibility();
    this.updateSkuFromPanel(this.skuState);
    this.templateHolder.refresh();
  }

  /**
   * Every visibility change also hides the manual-edit button and clears the preview.
   */
  @Override
  public void onSkuPanelVisibilityChanged(final SkuUnit2 unit, final int visibility) {
    super.onSkuPanelVisibilityChanged(unit, visibility);
    ViewSet.ofView(this.getView(), R.id.editingManualButton).setVisibility(View.GONE);
    EditPreviewController.getInstance().clearPreview();
  }

  /**
   * An existing wig setting is marked displayed; a missing one is replaced by an empty
   * placeholder, so the following check never sees null.
   */
  public final ListenableFuture<BeautifierTaskInfo> refreshSkuSelection() {
    if (this.getEditData().getWigSetting() != null) {
      this.getEditData().getWigSetting().setDisplayed(true);
    }
    else {
      this.getEditData().setWigSetting(createWigSetting(this.skuState.getSkuMetadata()));
    }
    // When the wig is not visible, the busy indicator is cleared and the preview controller is
    // prepared before the init task starts.
    if (!this.getEditData().getWigSetting().isWigVisible()) {
      this.getEditActivity().setBusy(false);
      EditPreviewController.getInstance().prepare();
    }
    return this.getQuaternaryTask();
  }

  /**
   * Shared by the primary, secondary and tertiary tasks. It syncs and resets Stylist, copies the
   * session name into the wig setting and applies a copy of the edit data. The result passes
   * through keepTaskInfo, so callers get the task info that was built, not the image state.
   */
  public final ListenableFuture<BeautifierTaskInfo> applyStyleForOverlay() {
    this.syncSessionState();
    Stylist.getInstance().reset();
    this.setSessionName(Stylist.getInstance().getSessionName());
    Stylist.getInstance().setBusy(true);
    final BeautifierTaskInfo.TaskInfoBuilder builder = this.createTaskBuilder().forApply();
    // Display is added only when previewBusy was false, and previewBusy is then set so that
    // repeated calls apply without display.
    if (!this.previewBusy) {
      builder.forDisplay();
    }
    this.previewBusy = true;
    final BeautifierTaskInfo applyDisplayInfo = builder.build();
    final Stylist.StyleTask styleApplyAndDisplayTask = new Stylist.StyleTask.StyleTaskBuilder(new MakeupLookSettings(this.getEditData()),
        applyDisplayInfo).build();
    EditPreviewController.getInstance().clear();
    Log.infoThrowable("WigPanel", "applyStyleForOverlayPanel start", new NotAnError("triggers applyAndSaveSession"));
    return ChainedFuture.wrap(this.beautifyAsync(styleApplyAndDisplayTask)).transformAsync(info -> this.applyBeautifyResult(info)).transform(imageInfo -> keepTaskInfo(applyDisplayInfo, imageInfo));
  }

  @Override
  public Completable createTemplateObservable(final MakeupSetting setting) {
    // The template flow's Boolean result drives onTemplateLoaded, which starts the pattern-grid
    // build.
    return this.createTemplateFlow(this.skuState).flatMapCompletable(loaded -> this.onTemplateLoaded(loaded));
  }

  /**
   * Reads the face index of the last commit and returns -2 instead of throwing if that lookup
   * fails.
   */
  public final int getFaceIndex() {
    try {
      return BeautifierStateHelper.getLastCommit().faceIndex;
    } catch (Throwable ex) {
      Log.errorThrowable("WigPanel", "faceIndex exception", ex);
      return -2;
    }
  }

  /**
   * Emits FALSE without doing anything when the selected cell has the adapter's default view type.
   * Otherwise it loads the selected style in UPDATE_UI mode; prepareSku treats that mode like a
   * change, so the palette is reset to the default before the clicked color is applied.
   */
  public final Single<Boolean> prepareSelectedPattern() {
    if (this.patternAdapter.hasSelection()
        && this.patternAdapter.getItemViewType(this.patternAdapter.getSelectedPosition()) == this.patternAdapter.indexOfDefaultViewType()) {
      return Single.just(Boolean.FALSE);
    }
    this.getEditActivity().setBusy(true);
    final SkuUnit2.PatternItem pattern = this.patternAdapter.getSelectedItem().getPatternItem();
    this.selectPatternByName(pattern.getItemId());
    this.skuState.setCurrentPattern(pattern);
    Stylist.getInstance().setPatternItem(pattern);
    return this.createPatternLoadTask(PatternMenuInitType.UPDATE_UI, pattern.getItemId()).andThen(Completable.fromAction(() -> publishSelectedPattern(pattern))).toSingleDefault(Boolean.TRUE);
  }

  /**
   * Runs a combined display-and-apply task, then saves and applies the image through
   * applyWigImage. The returned future is set to the built task info from the callback's cleanup
   * hook, after the superclass's getTaskFuture is called.
   */
  @Override
  public ListenableFuture<BeautifierTaskInfo> getTaskFuture() {
    this.setPreviewBusy(true);
    this.syncSessionState();
    Stylist.getInstance().reset();
    this.setSessionName(Stylist.getInstance().getSessionName());
    Stylist.getInstance().setBusy(true);
    final BeautifierTaskInfo applyDisplayInfo = this.createTaskBuilder().forDisplay().forApply().build();
    final Stylist.StyleTask styleApplyAndDisplayTask = new Stylist.StyleTask.StyleTaskBuilder(new MakeupLookSettings(this.getEditData()), applyDisplayInfo)
        .build();
    final SettableFuture<BeautifierTaskInfo> future = SettableFuture.create();
    final EditViewActivity activity = this.getEditActivity();
    if (HangupListeners.isActivityAlive(activity)) {
      // A weak reference avoids leaking the activity until the task completes.
      final WeakReference<EditViewActivity> activityRef = new WeakReference<>(activity);
      final ListenableFuture<BeautifierTaskInfo> beautifyFuture = this.beautifyAsync(styleApplyAndDisplayTask);
      final ChainedFuture<ImageStateInfo> applyFuture = ChainedFuture.wrap(beautifyFuture).transformAsync(info -> this.applyWigImage(info));
      activity.track(beautifyFuture);
      FutureCallbacks.addCallback(applyFuture, new DefaultFutureCallback<ImageStateInfo>() {
        @Override
        public void cleanup() {
          final EditViewActivity trackedActivity = activityRef.get();
          if (HangupListeners.isActivityAlive(trackedActivity)) {
            trackedActivity.untrack(beautifyFuture);
          }
          WigPanel.super.getTaskFuture();
          future.set(applyDisplayInfo);
        }
      });
      return future;
    }
    // A dead activity fails the future at once, without touching Stylist tasks.
    return Futures.immediateFailedFuture(new IllegalStateException("EditViewActivity already been destroyed"));
  }

  @Override
  public Completable reloadPatternList() {
    // Reloads the style list on the IO scheduler and rebinds the adapter's items on the UI
    // scheduler, leaving the grid binding as it is.
    return Single
        .fromCallable(() -> this.buildStyleList())
        .subscribeOn(IoScheduler.io())
        .observeOn(SchedulerProvider.ui())
        .flatMapCompletable(list -> this.applyPatternsFromList(list));
  }

  /**
   * Re-renders only when the panel is alive and both pattern and palette are displayable.
   */
  public final void refreshIfNeeded() {
    if (this.isPanelAlive() && this.hasDisplayableSku()) {
      this.applyWigTask();
    }
  }

  public final void initViews() {
    // Order matters here. The seek bar must exist before initSkuPanel registers it with the
    // SkuUnit2 builder, and skuAdapter needs the sku panel that initSkuPanel creates.
    this.createSeekBar();
    this.initSkuPanel();
    this.getEditActivity().setBusy(true);
    this.initWigView();
    this.initTabs();
    this.skuAdapter = new SkuUnit(this.skuState.getSkuPanel()) {
      @Override
      public void onItemsChanged(final boolean success, final String message) {
        // A successful sku item change reloads the selected style in CHANGE_SKU mode with preview
        // display re-enabled.
        if (success) {
          WigPanel.this.setPreviewBusy(false);
          WigPanel.this.createLoadChain(PatternMenuInitType.CHANGE_SKU, false).subscribe(CompletableObservers.empty());
        }
      }
    };
  }

  /**
   * Builds the two tabs whose indexes select the flipper child: style first, color second, in the
   * order getTabs returns. Each tab scrolls its grid to the current selection when the grid and
   * adapter already exist.
   */
  public final void initTabs() {
    this.categoryFlipper = (ViewFlipper)this.findViewByIdCompat(R.id.categoryFlipper);
    this.templateHolder = new ToolButton();
    this.colorTab = new FeatureTabUnit.ColorTab() {
      @Override
      public void onTabSelected(final View tab, final int index, final boolean fromUser) {
        WigPanel.this.categoryFlipper.setDisplayedChild(index);
        if (WigPanel.this.colorGrid != null && WigPanel.this.colorGrid.getAdapter() != null) {
          ScrollHelper.postScrollIntoViewDefault(WigPanel.this.colorGrid, ((SelectableAdapter)WigPanel.this.colorGrid.getAdapter()).getSelectedPosition());
        }
        WigPanel.this.skuState.onColorTabSelected();
        WigPanel.this.templateHolder.refresh();
      }
    };
    this.styleTab = new FeatureTabUnit.PatternTab() {
      @Override
      public void onTabSelected(final View tab, final int index, final boolean fromUser) {
        WigPanel.this.categoryFlipper.setDisplayedChild(index);
        if (WigPanel.this.patternGrid != null && WigPanel.this.patternGrid.getAdapter() != null) {
          ScrollHelper.postScrollIntoViewDefault(WigPanel.this.patternGrid, ((SelectableAdapter)WigPanel.this.patternGrid.getAdapter()).getSelectedPosition());
        }
        WigPanel.this.skuState.onStyleTabSelected();
      }

      @Override
      public String getTabName() {
        return FeatureTabUnit.FeatureTab.STYLE.getValue();
      }
    };
    this.findViewByIdCompat(R.id.tabContainerView).setVisibility(View.VISIBLE);
    (this.featureTabUnit = new FeatureTabUnit(this.getView()) {
      @Override
      public List<FeatureTabUnit.TabItem> getTabs() {
        return Arrays.asList(new FeatureTabUnit.TabItem[]{WigPanel.this.styleTab, WigPanel.this.colorTab});
      }
    }).setClickListeners();
  }

  /**
   * Puts Stylist's current wig setting into the memento before the superclass handles it.
   */
  @Override
  public void onDataEditChanged(final MakeupLookSettings memento) {
    memento.setWigSetting(Stylist.getInstance().getWigSetting());
    super.onDataEditChanged(memento);
  }

  @WorkerThread
  public final void initStylist() {
    // Must run off the UI thread; onActivityCreated schedules it on the query scheduler. The
    // Stylist pipeline, models and session are set up in order, then warmed up and the session is
    // cleared.
    ThreadChecks.assertWorkerThread();
    final Stylist instance = Stylist.getInstance();
    instance.initPipeline();
    instance.initModels();
    instance.initSession(this.getEditData(), this.getFaceIndex());
    instance.loadModels();
    instance.warmUp();
    instance.clearSession();
    EditPreviewController.getInstance().clear();
    EditPreviewController.getInstance().setFlag(false);
    VenusHelper.getInstance().reset();
    instance.setOverlayMode(true);
    instance.setBusy(false);
    // Registered here and removed in onDestroyView, so warp end events reach
    // onWigWarpStateChanged.
    StatusManager.getInstance().addWigWarpListener(this);
  }

  public final void initToolButton() {
    (this.modeButton = new MoreButtonPanel(Preconditions2.checkNotNull(this.getView()), BeautyMode.WIG)).setClickListener(view -> this.openHairstyle(view));
  }

  /**
   * Runs an apply-only task on a copy of the edit data with the style id blanked. On success, with
   * the panel alive, applyWig runs. If the current palette id maps to the NONE palette, only the
   * result is applied; otherwise a second beautify runs with Stylist's current style, adding
   * display and save when withDisplay is true.
   */
  public final void initWigButNoDisplay(final boolean withDisplay) {
    final Stylist stylist = Stylist.getInstance();
    EditPreviewController.getInstance().clear();
    stylist.setBusy(false);
    final BeautifierTaskInfo applyInfo = this.createTaskBuilder().forApply().build();
    final MakeupLookSettings settings = new MakeupLookSettings(this.getEditData());
    if (settings.getWigSetting() != null) {
      settings.getWigSetting().setStyleId("");
    }
    this.beautifyWithCallback(new Stylist.StyleTask.StyleTaskBuilder(settings, applyInfo).withApply(true).build(), new DefaultFutureCallback<BeautifierTaskInfo>() {
      public final void applyWig(final boolean display, final BeautifierTaskInfo result) {
        if (PanelDataCenter.getPaletteById(WigPanel.this.currentSkuKey) == YMKPrimitiveData.PaletteData.NONE) {
          WigPanel.this.applyInfo(result);
          return;
        }
        WigPanel.this.getEditActivity().setBusy(true);
        final BeautifierTaskInfo.TaskInfoBuilder builder = WigPanel.this.createTaskBuilder();
        if (display) {
          builder.forDisplay().forSave();
        }
        final BeautifierTaskInfo displayInfo = builder.build();
        final Stylist.StyleTask displayTask = new Stylist.StyleTask.StyleTaskBuilder(new MakeupLookSettings(WigPanel.this.getEditData()),
            displayInfo).withStyle(Stylist.getInstance().currentStyle).withApply(true).build();
        Log.debug("WigPanel", "initWigButNoDisplay start");
        FutureCallbacks.addCallback(WigPanel.this.beautifyFromStylist(displayTask), new DefaultFutureCallback<BeautifierTaskInfo>() {
          @Override
          public void onSuccess(final BeautifierTaskInfo info) {
            if (WigPanel.this.isPanelAlive()) {
              WigPanel.this.clearFirstLaunch();
            }
          }
        });
      }

      @Override
      public void onSuccess(final BeautifierTaskInfo result) {
        if (WigPanel.this.isPanelAlive()) {
          WigPanel.this.resetBusy();
          this.applyWig(withDisplay, result);
        }
      }

      @Override
      public void onFailure(final Throwable t) {
        WigPanel.this.resetBusy();
      }
    });
  }

  /**
   * Reads the selected color on the subscribing thread, applies its palette and then refreshes and
   * re-renders through refreshOnResume.
   */
  public final Completable applySelectedColor() {
    return Single.fromCallable(() -> this.prepareSelectedColor()).flatMapCompletable(item -> this.applyColorItem(item)).andThen(Completable.fromAction(() -> this.refreshOnResume()));
  }

  /**
   * A dead panel completes without touching views. Otherwise a new color adapter is created and
   * bound on each call, and the palette items are loaded for the given mode.
   */
  public final Completable initColorList(final PatternMenuInitType mode) {
    if (!this.isPanelAlive()) {
      return Completable.complete();
    }
    (this.colorGrid = (RecyclerView)this.findViewByIdCompat(R.id.colorGridView))
        .setItemAnimator(null);
    (this.colorAdapter = new WigPaletteAdapter(this.getActivity())).setClickAction(WigPaletteAdapter.ViewType.COLOR.ordinal(), holder -> this.onColorClick(holder));
    this.colorGrid.setAdapter(this.colorAdapter);
    return this.loadColors(mode);
  }

  /**
   * Sets busy at call time, not at subscription time. The pattern is chosen in this order: NONE
   * when forReset, then the grid selection if any, then skuState's current pattern.
   */
  public final Completable createLoadChain(final PatternMenuInitType type, final boolean forReset) {
    this.getEditActivity().setBusy(true);
    SkuUnit2.PatternItem patternId;
    if (forReset) {
      patternId = SkuUnit2.PatternItem.NONE;
      this.selectPatternByName(patternId.getItemId());
    }
    else if (this.patternAdapter.getSelectedPosition() > -1) {
      patternId = this.patternAdapter.getSelectedItem().getPatternItem();
    }
    else {
      patternId = this.skuState.getCurrentPattern();
    }
    this.skuState.setCurrentPattern(patternId);
    Stylist.getInstance().setPatternItem(patternId);
    this.updateColorTabVisibility();
    final SkuUnit2.PatternItem selectedPattern = patternId;
    // defer postpones the palette preparation until subscription. The pattern guid is published
    // before the color grid is built.
    return Completable.defer(() -> this.loadPaletteForPattern(type, selectedPattern))
        .andThen(Completable.fromAction(() -> publishPattern(selectedPattern)))
        .andThen(this.initColorList(type));
  }

  public final void createSeekBar() {
    // Only user changes are handled. Intermediate changes re-render through
    // applyWigIfChanged(true); the final change passes false, so requestWarp is still called but
    // no display task starts.
    this.intensitySeekBar = new SeekBarUnit.FirstSeekBarUnit(this.getView()) {
      @Override
      public void onProgressChanged(final int progress, final boolean fromUser, final boolean lastOne) {
        super.onProgressChanged(progress, fromUser, lastOne);
        if (fromUser) {
          WigPanel.this.warpActive = true;
          WigPanel.this.setPreviewBusy(false);
          resetApplyEvent();
          // The seek bar shows 100 minus the intensity.
          WigPanel.this.setIntensity(100 - progress);
          if (WigPanel.this.syncSessionState()) {
            WigPanel.this.applyWigIfChanged(!lastOne);
          }
          WigPanel.this.warpActive = false;
        }
      }

      @Override
      public boolean isBusy() {
        // Reports busy while the preview engine runs or while a user change is being processed.
        return VenusHelper.getInstance().isRunning() || WigPanel.this.warpActive;
      }
    };
    this.setIntensity(this.defaultIntensity);
  }

  /**
   * Clears the wig overlay and preview, turns off the Stylist flag and restores the default
   * intensity. It then loads the NONE pattern in CHANGE_SKU mode.
   */
  public final Completable resetToNone() {
    this.resetWigState();
    Stylist.getInstance().setFlag(false);
    this.setIntensity(this.defaultIntensity);
    this.setPreviewBusy(false);
    return this.createLoadChain(PatternMenuInitType.CHANGE_SKU, true);
  }

  /**
   * Saved history is used only if there is no pending reset, the edit data has a wig setting with
   * a pattern id and at least one color, and the current pattern is in the grid. hasValidPattern
   * is checked last, so its reset to item 0 happens only when the other checks pass.
   */
  public final Completable initPatternList() {
    final MakeupLookSettings editData = this.getEditData();
    final boolean historyAvailable = !this.pendingReset && editData != null && editData.getWigSetting() != null && editData.getWigSetting().getPatternId() != null && !editData.getWigSetting().getColors().isEmpty() && this.hasValidPattern();
    final SkuUnit2.PatternItem currentPattern = this.skuState.getCurrentPattern();
    this.selectPatternByName(this.currentSkuId = currentPattern.getItemId());
    Stylist.getInstance().setPatternItem(currentPattern);
    final PatternMenuInitType initType = historyAvailable ? PatternMenuInitType.INIT_AND_USE_MAKEUP_SETTING : PatternMenuInitType.INIT;
    // restoreSession runs after the load chain completes, with the history decision and the edit
    // data captured here.
    return this.createLoadChain(initType, false).doOnComplete(() -> this.restoreSession(historyAvailable, editData));
  }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    this.initViews();
    // Views are built on the UI thread first; the Stylist init then runs on the query scheduler,
    // and its errors are only logged.
    this.addDisposable(Completable.fromAction(() -> this.initStylist()).subscribeOn(YmkDatabase.queryScheduler).observeOn(SchedulerProvider.ui()).subscribe(Functions.EMPTY_ACTION, ErrorConsumers.errorLogger));
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    StatusManager.getInstance().removeWigWarpListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Returning from the web store keeps resumeRefresh set and skips the rebuild.
    if (this.resumeRefresh) {
      if (this.isFromWebStore()) {
        return;
      }
      this.refreshPatterns(PatternMenuInitType.UPDATE_UI, false).subscribe(CompletableObservers.empty());
    }
    this.resumeRefresh = false;
  }

  public final void initSkuPanel() {
    // The Stylist intensity seek bar is attached at index 0, and sku changes route to onSkuPicked.
    this.skuState = new SkuUnit2.Builder(this)
        .setOnSkuChangedListener((unit, info, isLast) -> this.onSkuPicked(unit, info, isLast))
        .addSeekBarUnit(0, this.intensitySeekBar).withDefaults().build();
  }

  public final void initWigView() {
    final WigView wigView = (WigView)this.findViewByIdCompat(R.id.wigView);
    // Delete is offered only while the sku panel is shown. It hides that panel and resets to no
    // wig.
    wigView.setOnDeleteClickListener(new WigView.DeleteClickListener() {
      @Override
      public void onDeleteClick() {
        resetApplyEvent();
        WigPanel.this.skuState.getSkuPanel().hide();
        WigPanel.this.resetToNone().subscribe(CompletableObservers.empty());
      }

      @Override
      public boolean canDelete() {
        return WigPanel.this.skuState.getSkuPanel().isShown();
      }
    });
    wigView.setGlPanZoomView((GLPanZoomView)this.getActivity()
        .findViewById(R.id.glPanZoomViewer));
    EditPreviewController.getInstance().setPreviewView(wigView);
    wigView.setWigViewOnTouchListener((view, event) -> this.onWigViewTouch(view, event));
  }

  /**
   * Clears the preview and the wig overlay, and switches the activity back to the current-view
   * buffer.
   */
  public final void resetWigState() {
    VenusHelper.getInstance().resetPreview();
    Stylist.getInstance().setWigOverlay(false, 0);
    this.getEditActivity().setBuffer(ImageLoader.BufferName.curView);
  }

  /**
   * Null, NONE and EMPTY palettes count as not displayable.
   */
  public final boolean isWigPaletteVisible(final SkuUnit2.PaletteItem palette) {
    return palette != null && YMKPrimitiveData.PaletteData.NONE != palette.getPrimitive() && YMKPrimitiveData.PaletteData.EMPTY != palette.getPrimitive();
  }

  /**
   * Starts the apply-only wig init and returns a completed future with a fresh task info; the init
   * itself is not awaited.
   */
  @Override
  public ListenableFuture<BeautifierTaskInfo> getQuaternaryTask() {
    this.initWigButNoDisplay(false);
    return Futures.immediateFuture(this.createTaskBuilder().build());
  }

  /**
   * Null, NONE, PLACEHOLDER and EMPTY patterns count as not displayable.
   */
  public final boolean isPatternVisible(final SkuUnit2.PatternItem pattern) {
    return pattern != null && YMKPrimitiveData.PatternData.NONE != pattern.getPrimitive() && YMKPrimitiveData.PatternData.PLACEHOLDER != pattern.getPrimitive()
        && YMKPrimitiveData.PatternData.EMPTY != pattern.getPrimitive();
  }

  /**
   * Returns false when the panel is gone, so callers skip rendering. Otherwise it publishes both
   * ids and copies Stylist's wig setting into the edit data.
   */
  public final boolean syncSessionState() {
    if (!this.isPanelAlive()) {
      return false;
    }
    StatusManager.getInstance().setPatternGuid(this.currentSkuId);
    StatusManager.getInstance().setPaletteGuid(this.currentSkuKey);
    this.getEditData().setWigSetting(Stylist.getInstance().getWigSetting());
    return true;
  }

  public final void selectColorByName(final String skuId) {
    // When the id is not found, the match is retried by palette against skuState's current
    // palette. With an empty grid, -1 is passed on unchanged.
    int position = this.colorAdapter.findPositionOf(skuId);
    if (position == -1 && this.colorAdapter.getItemCount() > 0) {
      final List<SkuUnit2.PaletteItem> items = new LinkedList<>();
      for (int i = 0; i < this.colorAdapter.getItemCount(); i++) {
        items.add(this.colorAdapter.getItem(i).getPalette());
      }
      position = SkuUnit2.indexOfPalette(items, this.skuState.getCurrentPalette());
    }
    this.colorAdapter.setSelectedPosition(position);
    ScrollHelper.postScrollIntoViewDefault(this.colorGrid, position);
  }

  public final void selectPatternByName(final String patternName) {
    // An unknown name selects cell 0 and marks the current pattern as NONE, so a lookup result of
    // -1 becomes position 0.
    int selectPosition = this.patternAdapter.findPositionOf(patternName);
    if (selectPosition <= -1) {
      selectPosition = 0;
      this.skuState.setCurrentPattern(SkuUnit2.PatternItem.NONE);
    }
    this.patternAdapter.setSelectedPosition(selectPosition);
    ScrollHelper.postScrollIntoViewDefault(this.patternGrid, selectPosition);
  }

  @Override
  @SuppressLint("CheckResult")
  public void notifyPositionDownloaded(final int position) {
    // Selects the downloaded cell, then rebuilds in APPLY_INPLACE_DOWNLOAD mode, which reuses the
    // bound adapter, and scrolls to the cell after loading.
    this.patternAdapter.setSelectedPosition(position);
    this.refreshPatterns(PatternMenuInitType.APPLY_INPLACE_DOWNLOAD, false).subscribe(CompletableObservers.forAction(() -> this.scrollPatternTo(position)));
  }

  public final Completable loadColors(final PatternMenuInitType mode) {
    // Fetches the palette items on the IO scheduler and hands them to onPaletteListLoaded on the
    // UI scheduler.
    return Single
        .fromCallable(() -> this.loadColorList())
        .subscribeOn(IoScheduler.io())
        .observeOn(SchedulerProvider.ui())
        .flatMapCompletable(list -> this.onPaletteListLoaded(mode, list));
  }

  public final Completable refreshPatterns(final PatternMenuInitType mode, final boolean forReset) {
    // Always switches to the style tab. Every mode except the in-place download replaces the
    // grid's adapter with a new one before loading.
    this.featureTabUnit.selectTab(this.styleTab);
    if (mode != PatternMenuInitType.APPLY_INPLACE_DOWNLOAD) {
      this.patternGrid = (RecyclerView)this.findViewByIdCompat(R.id.patternGridView);
      this.patternAdapter = new WigPatternAdapter(this, this.patternGrid);
      this.patternGrid.setItemAnimator(null);
    }
    return Single
        .fromCallable(() -> this.loadStyleItems())
        .subscribeOn(IoScheduler.io())
        .observeOn(SchedulerProvider.ui())
        .flatMapCompletable(list -> this.buildSkuGrid(mode, forReset, list));
  }

  /**
   * Stylist receives a one-element intensity list. The seek bar is inverted, so an intensity of 80
   * shows a progress of 20.
   */
  public final void setIntensity(final int intensity) {
    final List<Integer> levels = new ArrayList<>();
    levels.add(Integer.valueOf(intensity));
    Stylist.getInstance().setIntensityList(levels);
    this.intensitySeekBar.setProgressValue(100 - intensity);
  }

  /**
   * Sets the palette on the subscribing thread, fetches its colors on the query scheduler and
   * reapplies colors and intensity on the UI scheduler.
   */
  public final Completable applyPalette(final SkuUnit2.PaletteItem palette) {
    return Completable.fromAction(() -> this.setPalette(palette))
        .observeOn(YmkDatabase.queryScheduler)
        .andThen(Single.fromCallable(() -> colorsOf(palette)))
        .observeOn(SchedulerProvider.ui())
        .doOnSuccess(list -> this.applyColorList(list))
        .ignoreElement();
  }

  private CompletableSource applyColorItem(final ColorItemAdapter.ColorItemWrapper item) throws Exception {
    return this.applyPalette(item.getPalette());
  }

  public static void publishPattern(final SkuUnit2.PatternItem pattern) {
    StatusManager.getInstance().setPatternGuid(pattern.getItemId());
  }

  private List loadColorList() throws Exception {
    return this.skuState.getPaletteItems();
  }

  private void onPatternListInitialized(final boolean forReset) throws Exception {
    this.startWigInit(forReset);
  }

  public static List colorsOf(final SkuUnit2.PaletteItem palette) throws Exception {
    return PanelDataCenter.getColors(palette.getPrimitive());
  }

  private List loadSkuPaletteItems() throws Exception {
    return this.skuState.getPaletteItems();
  }

  public static List colorsForPalette(final SkuUnit2.PaletteItem palette) throws Exception {
    return PanelDataCenter.getColors(palette.getPrimitive());
  }

  /**
   * Called before each user-driven change.
   */
  public static void resetApplyEvent() {
    YMKApplyBaseEvent.reset();
  }

  private ListenableFuture<ImageStateInfo> applyBeautifyResult(final BeautifierTaskInfo info) throws Exception {
    return this.applyInfoWithGroup(info, null);
  }

  public static BeautifierTaskInfo keepTaskInfo(final BeautifierTaskInfo info, final ImageStateInfo imageInfo) {
    return info;
  }

  private void scrollPatternTo(final int position) throws Exception {
    this.patternGrid.smoothScrollToPosition(position);
  }

  public static void publishSelectedPattern(final SkuUnit2.PatternItem pattern) {
    StatusManager.getInstance().setPatternGuid(pattern.getItemId());
  }

  /**
   * Downloads are allowed only while the panel is alive and no detail panel is showing.
   */
  @Override
  public boolean isDownloadEnabled() {
    return this.isPanelAlive() && !(this.detailPanel != null && this.detailPanel.isShowing());
  }

  @Override
  public SkuPanel.SkuCallback getSkuPanelState() {
    return this.skuListener;
  }

  @Override
  public ListenableFuture<BeautifierTaskInfo> getPrimaryTask() {
    // The overlay apply's info is passed through finishPreview on whichever thread completes it.
    return Futures.transform(this.applyStyleForOverlay(), info -> this.finishPreview(info), CallingThread.ANY);
  }

  @Override
  public BeautyMode getBeautyMode() {
    return BeautyMode.WIG;
  }

  @Override
  public ListenableFuture<BeautifierTaskInfo> getSecondaryTask() {
    return this.applyStyleForOverlay();
  }

  public final void startWigInit(final boolean forReset) {
    this.initWigButNoDisplay(forReset);
  }

  public final BeautifierTaskInfo.TaskInfoBuilder createTaskBuilder() {
    // Every task starts from the last commit's face index.
    return BeautifierTaskInfo.builder().setFaceIndex(this.getFaceIndex()).copy().asBuilder();
  }

  @Override
  public ListenableFuture<BeautifierTaskInfo> getTertiaryTask() {
    return this.applyStyleForOverlay();
  }

  @Override
  @Nullable
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    return inflater.inflate(R.layout.panel_wig, container, false);
  }

  public final boolean isPanelAlive() {
    return HangupListeners.allOf(HangupListeners.forActivity(this.getActivity()), HangupListeners.fragmentAlive(this)).isAlive();
  }

  /**
   * Starts a display-only task.
   */
  public final void applyWigTask() {
    this.applyWithFuture(this.createTaskBuilder().forDisplay().build());
  }

  public final boolean hasDisplayableSku() {
    return this.isWigPaletteVisible(this.skuState.getCurrentPalette()) && this.isPatternVisible(this.skuState.getCurrentPattern());
  }

  public final boolean isSameSku(final SkuUnit2 unit) {
    // Compares currentSkuId with the unit's current pattern id through Preconditions2.equalsSafe.
    return Preconditions2.equalsSafe(this.currentSkuId, unit.getCurrentPattern().getItemId());
  }

  public final void setPreviewBusy(final boolean previewBusy) {
    this.previewBusy = previewBusy;
  }

  /**
   * Shows the thumbnail and name of the current style on the panel's tool view.
   */
  public final class ToolButton
  {
    public final ActivityImageLoader templateBinder = ActivityImageLoader.getForActivity(Preconditions2.checkNotNull(WigPanel.this.getActivity()));
    public final ImageView buttonImage;
    public final TextView nameText;

    public ToolButton() {
      final View view = WigPanel.this.findViewByIdCompat(R.id.toolView);
      this.buttonImage = (ImageView)view.findViewById(R.id.panel_beautify_template_button_image);
      this.nameText = (TextView)view.findViewById(R.id.panel_beautify_template_item_name);
    }

    public final CharSequence getTemplateName(final YMKPrimitiveData.PatternData pattern) {
      // SKU patterns take their display name from BeautyModeSkuHelper, and other patterns their
      // own name. A missing sku or any other exception gives an empty name, which setNameView
      // hides.
      try {
        String name;
        if (pattern.isSku()) {
          final BeautyModeSkuHelper.SkuItem sku = BeautyModeSkuHelper.findSku(pattern.getSkuGuid(), WigPanel.this.getBeautyMode());
          Objects.requireNonNull(sku);
          name = sku.getDisplayName();
        } else {
          name = pattern.getName();
        }
        return name;
      }
      catch (Exception e) {
        return "";
      }
    }

    public final void setNameView(final TextView nameView, final CharSequence name) {
      // INVISIBLE, not GONE, so an empty name keeps the layout space.
      nameView.setVisibility(!TextUtils.isEmpty(name) ? View.VISIBLE : View.INVISIBLE);
      nameView.setText(name);
    }

    public final void refresh() {
      YMKPrimitiveData.PatternData type = WigPanel.this.skuState.getCurrentPattern().getPrimitive();
      // A PLACEHOLDER pattern is replaced by the grid's selected item. Before the grid exists, the
      // refresh is skipped.
      if (type == YMKPrimitiveData.PatternData.PLACEHOLDER) {
        if (WigPanel.this.patternAdapter == null) {
          return;
        }
        type = WigPanel.this.patternAdapter.getSelectedItem().getPatternItem().getPrimitive();
      }
      final String imageId = type.getThumbnail();
      final CharSequence name = this.getTemplateName(type);
      this.templateBinder.loadImage(imageId, this.buttonImage);
      this.setNameView(this.nameText, name);
    }
  }
}
