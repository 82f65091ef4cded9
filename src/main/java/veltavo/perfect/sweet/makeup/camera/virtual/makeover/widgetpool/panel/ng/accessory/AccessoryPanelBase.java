/*
 * Lists accessory pattern SKUs and their colour masks in two RecyclerViews, stores the chosen
 * pattern and mask in the shared Stylist, and renders the result through beautify tasks. Rx chains
 * such as createLoadFlow and loadPatternFor read patterns, colour lists and SKU metadata on io or
 * database-query schedulers, then bind adapters on the main thread. Subclasses supply the
 * beautifier feature, look setting, current mask and pattern name, the load and apply
 * completables, and the download intent. A pattern click loads its colour list and sets a mask,
 * and applyAndRefresh then re-runs a preview beautify. Confirming goes through getTaskFuture,
 * which waits for the subclass load completable, runs a final beautify and saves history. Pending
 * Rx work is held in the panel's disposables so the confirm can dispose it.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.accessory;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKApplyBaseEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.MakeupSetting;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.FeatureTabUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.EventUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DownloadUseUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.accessorypreviewview.AccessoryDrawingCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.accessorypreviewview.AccessoryView;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.TopToolBar;

import com.torletro.youcammakeup.jniproxy.UITransform;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLImageView;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.google.common.base.Function;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.rx.hangup.RxHangUpCompletable;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import prefetch.PatternPrefetchPanel;

import app.sku.SkuFilterSetting;

import app.editflow.BeautyModeSkuHelper;
import app.editflow.MoreButtonPanel;
import app.editflow.ScrollHelper;
import app.editflow.Session;

import app.ids.YmkDatabase;

import app.util.HangupListeners;

import app.colorlist.BasePatternAdapter;
import app.colorlist.SelectableAdapter;

import app.beautifier.BeautifierTaskFutures;
import app.beautifier.EditingSessionPanel;
import app.beautifier.Initializable;

import app.futures.ChainedFuture;
import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;

import rx.CompletableObservers;
import rx.ErrorConsumers;
import rx.SingleObservers;

import checks.Preconditions2;

import makeup.state.BeautifierStateHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.face.FaceDataUnit;

import io.reactivex.CompletableSource;
import io.reactivex.Single;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

import w.BarrierView;
import w.dialogs.BusyIndicatorDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CancellationException;

/**
 * Acts as the pattern adapter's download host, so a finished download selects its position.
 * notInitialized stays true until the first SKU load ends, and needsReload decides whether
 * applyDefaultStyle marks its task changed.
 */
public abstract class AccessoryPanelBase extends EditingSessionPanel implements BeautifierTaskFutures, Initializable, BasePatternAdapter.DownloadHost {
   public RecyclerView patternRecyclerView;
   public AccessoryPatternAdapter patternAdapter;
   public RecyclerView colorRecyclerView;
   public AccessoryColorAdapter colorAdapter;
   public MoreButtonPanel moreButtonHelper;
   public ViewFlipper categoryFlipper;
   public SkuUnit2 skuUnit;
   public FeatureTabUnit featureTabUnit;
   public FeatureTabUnit.PatternTab tabListener;
   /**
    * Cleared by each colour pick, pattern pick and drag end, and set again by applyDefaultStyle.
    * onLoadingFlag sets it to the inverse of the loading flag, so a loading template keeps it
    * true.
    */
   public boolean needsReload;
   public final Stylist stylist = Stylist.getInstance();
   /**
    * While true, loadSkuFlow runs the full SKU load (loadSkusFlow); skipFirstLoad clears it, after
    * which load flows only reselect the current pattern.
    */
   public boolean notInitialized = true;
   public final SkuPanel.SkuCallback skuPanelListener = new SkuPanelListener();

   /**
    * Confirm chain: a changed, final beautify of the current edit data, then applyPreview to save
    * history, then the image state is mapped back to the same task info. The weak reference lets
    * cleanup remove the registered future from the activity only while the activity is alive; the
    * Void parameter exists only to fit transformAsync.
    */
   private ListenableFuture<BeautifierTaskInfo> buildApplyFuture(
      final WeakReference<EditViewActivity> activityRef, final SettableFuture<BeautifierTaskInfo> future, Void v
   ) throws Exception {
      final BeautifierTaskInfo info = createTaskInfoBuilder().markChanged().markFinal().build();
      return ChainedFuture.wrap(
            this.beautifyInternal(new Stylist.StyleTask.StyleTaskBuilder(new MakeupLookSettings(this.getEditData()), info).build(), new DefaultFutureCallback<>())
         )
         .transformAsync(taskInfo -> this.applyPreview(taskInfo))
         .addCallback(new DefaultFutureCallback<ImageStateInfo>() {
            @Override
            public void cleanup() {
               EditViewActivity activity = activityRef.get();
               if (HangupListeners.isActivityAlive(activity)) {
                  activity.removeTask(future);
               }

               AccessoryPanelBase.super.getTaskFuture();
            }
         })
         .transform(new Function<ImageStateInfo, BeautifierTaskInfo>() {
            @Override
            @NullableDecl
            public BeautifierTaskInfo apply(@NullableDecl ImageStateInfo input) {
               return info;
            }
         });
   }

   /**
    * Runs after the SKU unit restores a session state: updates accessory state and schedules the
    * panel-data check, then rebuilds the pattern list without resetting the category flipper.
    */
   private void refreshPreview() throws Exception {
      this.refreshPreviewState();
      this.applyInitialState();
   }

   /**
    * Second half of a pattern click, run once the pattern's colour list is bound. If the stylist
    * already holds a mask for this pattern, the selected colour index is reapplied; otherwise mask
    * 0 of the new list is stored, drawings are refreshed, and the subclass apply completable runs
    * before applyAndRefresh.
    */
   private void selectPattern(TopToolBar toolBar, String patternName) throws Exception {
      // Releases the busy state set in selectPatternItem before the liveness check, so the toolbar
      // is freed even when the panel has gone away.
      toolBar.setBusy(false);
      if (this.isPanelAvailable()) {
         this.syncSelectionTo(patternName);
         if (this.stylist.getMask(patternName) != null) {
            this.selectPatternIndex(this.colorAdapter.getFirstSelectedPosition());
         } else {
            this.applyPatternFrom(patternName, this.colorAdapter.getPanelData(), 0);
            this.setBarVisible(true);
            this.clearAccessoryDrawing();
            this.addDisposable(
               this.applyPatternCompletable(patternName)
                  .subscribe(() -> this.applyAndRefresh(), ErrorConsumers.errorLogger)
            );
         }
      }
   }

   /**
    * A true flag (loading) builds a load flow that resets the flipper and keeps needsReload false;
    * a false flag does neither reset and sets needsReload true.
    */
   private CompletableSource onLoadingFlag(Boolean loading) throws Exception {
      this.needsReload = !loading;
      return this.createLoadFlow(loading, false);
   }

   /**
    * Run when the template flow completes: the more button's visibility is recomputed before the
    * SKU panel is refreshed.
    */
   private void refreshPanelState() throws Exception {
      this.resetSkuState();
      this.refreshSkuPanel();
   }

   /**
    * Returning false for the already selected colour means the click changes nothing; any other
    * colour resets the apply event and applies that mask index.
    */
   private boolean onColorItemClick(SelectableAdapter.SelectableViewHolder holder) {
      if (holder.getAdapterPosition() == this.colorAdapter.getFirstSelectedPosition()) {
         return false;
      } else {
         resetApplyEvent();
         this.selectPatternIndex(holder.getAdapterPosition());
         return true;
      }
   }

   /**
    * Receives the colour list and whether the selected SKU item has panel data. Each call replaces
    * the colour adapter with a new one and shows or hides the tab bar from that pair. With a dead
    * activity the binding is skipped but the completable still completes, so the chain does not
    * error.
    */
   private CompletableSource onColorsLoaded(Pair<PanelDataCenter.ColoredMaskList, Boolean> pair) throws Exception {
      final PanelDataCenter.ColoredMaskList patternData = pair.first;
      final boolean hasSelectedData = pair.second;
      FragmentActivity activity = this.getActivity();
      if (HangupListeners.activityAlive(activity).isAlive()) {
         this.colorAdapter = new AccessoryColorAdapter(activity, patternData);
         this.colorAdapter.setClickAction(AccessoryColorAdapter.ViewType.COLOR.ordinal(), holder -> this.onColorItemClick(holder));
         this.colorRecyclerView.setAdapter(this.colorAdapter);
         this.updateTabContainer(this.colorAdapter.getPanelData(), hasSelectedData);
      }

      return io.reactivex.Completable.complete();
   }

   /**
    * The none item resets the pattern only when it is not already selected; the click counts as
    * handled either way.
    */
   private boolean onNoneClick(SelectableAdapter.SelectableViewHolder holder) {
      if (holder.getAdapterPosition() != this.patternAdapter.getFirstSelectedPosition()) {
         resetApplyEvent();
         this.resetPattern();
      }

      return true;
   }

   /**
    * Panels that also implement PatternPrefetchPanel ask the adapter to prefetch downloads around
    * the clicked holder, with 2 as the count argument.
    */
   private boolean onPatternClick(SelectableAdapter.SelectableViewHolder holder) {
      resetApplyEvent();
      this.selectPatternItem(holder.getAdapterPosition());
      if (this instanceof PatternPrefetchPanel && holder instanceof BasePatternAdapter.PatternViewHolder) {
         this.patternAdapter.prefetchDownloads((BasePatternAdapter.PatternViewHolder)holder, 2);
      }

      return true;
   }

   /**
    * Wires click actions for the none and pattern view types, then binds a local SkuUnit over the
    * same SKU panel so its barrier and hide callbacks reach this panel. When the visible items
    * change, the adapter's selected pattern is reselected with loading on. The adapter is set on
    * the RecyclerView last, after all wiring; the returned value is ignored by
    * Completable.fromCallable.
    */
   private Object setupPatternAdapter() throws Exception {
      this.patternAdapter.setClickAction(AccessoryPatternAdapter.ViewType.NONE.ordinal(), holder -> this.onNoneClick(holder));
      this.patternAdapter
         .setClickAction(AccessoryPatternAdapter.ViewType.PATTERN.ordinal(), holder -> this.onPatternClick(holder));
      SkuUnit skuUnit = new SkuUnit(this.skuUnit.getSkuPanel()) {
         @Override
         public void onItemsChanged(boolean visibleItemsChanged, String categoryGuid) {
            if (visibleItemsChanged) {
               AccessoryPanelBase.this.selectPatternByName(AccessoryPanelBase.this.patternAdapter.getSelectedItem().getPatternGuid(), true);
            }
         }
      };
      skuUnit.bindPanel(this.patternAdapter, new SkuUnit.ItemPanel() {
         @Override
         public boolean shouldKeepEditing() {
            return AccessoryPanelBase.this.isBarrierShown();
         }

         @Override
         public void hide() {
            AccessoryPanelBase.this.hideBarrier();
         }

         @Override
         public void setBarrierListener(BarrierView.OnBarrierTouchListener barrierTouchListener) {
            AccessoryPanelBase.this.bindBarrierListener(AccessoryPanelBase.this.patternRecyclerView, barrierTouchListener);
         }
      });
      skuUnit.bindItem(this.patternAdapter);
      this.patternRecyclerView.setAdapter(this.patternAdapter);
      return io.reactivex.Completable.complete();
   }

   /**
    * For the one vendor tested here the list is merged by BeautyModeSkuHelper.mergeWigSkus for the
    * current beauty mode; other vendors get a plain copy. With startLoad the existing adapter
    * reloads the items, otherwise a new adapter is built and wired.
    */
   private CompletableSource buildPatternItems(boolean startLoad, List<SkuUnit2.PatternItem> patternList) throws Exception {
      List<SkuUnit2.PatternItem> filteredPatternList;
      if ("Perfect".equals(this.skuUnit.getSkuMetadata().getVendor())) {
         filteredPatternList = BeautyModeSkuHelper.mergeWigSkus(this.getBeautyMode(), patternList);
      } else {
         filteredPatternList = new ArrayList<>(patternList);
      }

      return startLoad
         ? this.patternAdapter.loadItems(filteredPatternList).ignoreElement()
         : this.buildPatternAdapter(filteredPatternList);
   }

   /**
    * Decides the branch at subscription time: before the first load the full SKU flow runs,
    * afterwards only the current pattern is reselected.
    */
   private CompletableSource loadSkuFlow(boolean reset, Collection<SkuMetadata> skuMetadataList) throws Exception {
      return this.notInitialized ? this.loadSkusFlow(reset, skuMetadataList) : this.resetPatternSelection(reset);
   }

   /**
    * Any Throwable from reading the selected face is logged and swallowed, and -1 is returned, so
    * task builders always receive a value.
    */
   public static int getFaceIndex() {
      int index = -1;

      try {
         index = FaceDataUnit.getSelectedFaceIndex();
      } catch (Throwable e) {
         Log.error("AccessoryPanel", "faceIndex exception: " + e);
      }

      return index;
   }

   /**
    * First step of applyAndRefresh: marks the toolbar busy, which updatePreview's cleanup later
    * releases, and syncs the SKU panel with the selection.
    */
   private void finishBarUpdate(TopToolBar toolBar) {
      toolBar.setBusy(true);
      this.refreshSkuPanel();
   }

   /**
    * Runs a blocking preview beautify of the edit data for the subclass feature, with the
    * accessory busy text, after Stylist.prepare. The toolbar is released in the callback's
    * cleanup, or at once when building or starting the task throws.
    */
   private void updatePreview(final TopToolBar toolBar) throws Exception {
      this.getEditActivity().setBusy(true);

      try {
         BeautifierTaskInfo info = createTaskInfoBuilder().markChanged().markPreview().build();
         this.stylist.prepare();
         FutureCallbacks.addCallback(
            this.beautifyAsync(
               new Stylist.StyleTask.StyleTaskBuilder(new MakeupLookSettings(this.getEditData()), info)
                  .setFeature(this.getBeautifierFeature())
                  .setBlocking(true)
                  .setBusyText(BusyIndicatorDialog.Text.ACCESSORY.stringResId)
                  .build()
            ),
            new DefaultFutureCallback<BeautifierTaskInfo>() {
               @Override
               public void cleanup() {
                  toolBar.setBusy(false);
               }
            }
         );
      } catch (Throwable e) {
         Log.wtf("AccessoryPanel", "updatePreview", e);
         toolBar.setBusy(false);
      }
   }

   /**
    * Clears the activity's busy state only when the activity is still alive.
    */
   public static void hidePreviewIfAlive(EditViewActivity activity) {
      if (HangupListeners.activityAlive(activity).isAlive()) {
         activity.setBusy(false);
      }
   }

   /**
    * Runs after the load completable finishes. The task is marked changed only while needsReload
    * is false, which is then set to true. Example: a colour click clears the flag, the next call
    * builds a changed task, and a call after that with no user change builds an unmarked one. The
    * beautify result is applied with applyWithDefaults and the chain yields the built info.
    */
   private ListenableFuture<BeautifierTaskInfo> applyDefaultStyle(Void v) throws Exception {
      BeautifierTaskInfo.TaskInfoBuilder builder = createTaskInfoBuilder();
      if (!this.needsReload) {
         builder.markChanged();
      }

      this.needsReload = true;
      final BeautifierTaskInfo info = builder.build();
      return ChainedFuture.wrap(this.beautifyInternal(new Stylist.StyleTask.StyleTaskBuilder(new MakeupLookSettings(this.getEditData()), info).build(), new DefaultFutureCallback<>()))
         .transformAsync(taskInfo -> this.startFromInfo(taskInfo))
         .transform(stateInfo -> info);
   }

   /**
    * Ends the primary task: clears the activity's busy state and refreshes each accessory drawing
    * before passing the info on unchanged.
    */
   private BeautifierTaskInfo onPreviewApplied(BeautifierTaskInfo info) {
      this.getEditActivity().setBusy(false);
      this.clearAccessoryDrawing();
      return info;
   }

   /**
    * Filters SKU metadata by the beauty mode's feature type string; getSkuMetadataSource runs it
    * on the database query scheduler.
    */
   private Collection<SkuMetadata> loadSkuMetadata() throws Exception {
      return SkuManager2.getSkuDao()
         .getSkuMetadataWithFilter(new SkuFilterSetting.SkuFilterSettingBuilder().setType(this.getBeautyMode().getFeatureType().toString()).build());
   }

   /**
    * Final step of applyInitialState: reloads the colour list for the selected SKU item, selects
    * the colour matching the subclass's current mask when one exists, then syncs the SKU panel.
    */
   private void onLoadFinished() throws Exception {
      this.loadPatternFor(this.skuUnit.getSelectedItem().getName());
      if (this.getMaskOrNull() != null) {
         this.restoreFromMask(this.getMaskOrNull());
      }

      this.refreshSkuPanel();
   }

   /**
    * With no current mask but a pattern name, mask 0 of the loaded colour list is stored;
    * otherwise the current mask, possibly null, is stored for the name. Colour selection is then
    * synced, and the panel-data check starts the restyle.
    */
   private void applySelectedLook(String patternName, boolean resetStyle) throws Exception {
      YMKPrimitiveData.Mask mask = this.getMaskOrNull();
      if (mask == null && patternName != null) {
         this.applyPatternFrom(patternName, this.colorAdapter.getPanelData(), 0);
      } else {
         this.stylist.setMask(patternName, mask);
      }

      this.syncSelectionTo(patternName);
      this.loadPanelDataAsync(resetStyle);
   }

   /**
    * Order matters: editing is disabled and the panel closed before the SKU callback is told about
    * the download and the download activity starts.
    */
   private void onMoreButtonClick(View view) {
      this.patternAdapter.disableEditing();
      this.closePanel();
      this.skuPanelListener.onOpenDownload();
      this.launchDownloadActivity();
   }

   /**
    * When the selected item has no panel data, all accessory drawing state is reset first. A
    * blocking final reset beautify of the subclass's current look runs; applyResult runs only on
    * success with a live panel, and failures are dropped.
    */
   private void applyStyleAsync(final boolean fromMask, Boolean isSelected) throws Exception {
      if (!isSelected) {
         AccessoryDrawingCtrl.resetAll();
      }

      this.clearAccessoryDrawing();
      BeautifierTaskInfo info = createTaskInfoBuilder().markFinal().markReset().build();
      this.beautifyWithCallback(
         new Stylist.StyleTask.StyleTaskBuilder(this.getCurrentLookSettings(), info).setBlocking(true).build(),
         new DefaultFutureCallback<BeautifierTaskInfo>() {
            // Reselects the current pattern without loading and gives the stylist the selected SKU
            // item. With no look setting, the Venus state for this mode is reset, the session
            // state reapplied and the accessory view wired, and nothing else runs. Otherwise a
            // second blocking beautify of the edit data runs, marked changed and preview only when
            // the flag is true.
            public final void applyResult(boolean resetStyle, BeautifierTaskInfo result) {
               AccessoryPanelBase.this.selectPatternByName(AccessoryPanelBase.this.getCurrentPatternName(), false);
               Stylist.getInstance().setSkuItem(AccessoryPanelBase.this.skuUnit.getSelectedItem());
               if (AccessoryPanelBase.this.getLookSetting() == null) {
                  AccessoryPanelBase.this.resetVenusFeature();
                  AccessoryPanelBase.this.applyHistoryState(AccessoryPanelBase.this.getCurrentSessionState(), false);
                  AccessoryPanelBase.this.setupAccessoryView();
                  return;
               }

               BeautifierTaskInfo.TaskInfoBuilder builder = createTaskInfoBuilder();
               if (resetStyle) {
                  builder.markChanged().markPreview();
               }

               BeautifierTaskInfo task = builder.build();
               AccessoryPanelBase.this.stylist.prepare();
               AccessoryPanelBase.this.getEditActivity().setBusy(true);
               Stylist.StyleTask beautifierTask = new Stylist.StyleTask.StyleTaskBuilder(
                     new MakeupLookSettings(AccessoryPanelBase.this.getEditData()), task
                  )
                  .setFeature(AccessoryPanelBase.this.getBeautifierFeature())
                  .setBlocking(true)
                  .build();
               AccessoryPanelBase.this.beautifyInternal(beautifierTask, new DefaultFutureCallback<BeautifierTaskInfo>() {
                  @Override
                  public void cleanup() {
                     // Runs whether the second beautify succeeds or fails, so the stylist mode and
                     // the accessory view are set up in both cases.
                     AccessoryPanelBase.this.setStylistMode();
                     AccessoryPanelBase.this.setupAccessoryView();
                  }

                  @Override
                  public void onSuccess(BeautifierTaskInfo taskResult) {
                     AccessoryPanelBase.this.applyInfo(taskResult);
                  }

                  @Override
                  public void onFailure(Throwable ex) {
                     Log.errorThrowable("AccessoryPanel", "applyStyle failed", ex);
                  }
               });
            }

            @Override
            public void onSuccess(BeautifierTaskInfo result) {
               if (AccessoryPanelBase.this.isPanelAvailable()) {
                  this.applyResult(fromMask, result);
               }
            }

            @Override
            public void onFailure(Throwable ex) {
            }
         }
      );
   }

   private void onSkuMetadataLoaded(Collection<SkuMetadata> skuMetadataList) {
      this.stylist.setPreviewEnabled(false);
      this.setSkuMetadata(skuMetadataList);
   }

   /**
    * Clears pending stylist work and accessories and refreshes the drawings. With no look setting,
    * every accessory type of this mode is hidden. When resetPattern is true and the selected SKU
    * item's name is in the adapter, the stylist gets that item and the subclass load completable
    * is returned; otherwise the flow completes at once.
    */
   private CompletableSource loadStyleFlow(boolean resetPattern) throws Exception {
      this.stylist.clearPending();
      this.stylist.resetAccessories();
      this.clearAccessoryDrawing();
      if (this.getLookSetting() == null) {
         for (AccessoryDrawingCtrl.AccessoryType type : AccessoryDrawingCtrl.getTypes(this.getBeautyMode())) {
            AccessoryDrawingCtrl.getInstance(type).setVisible(false);
         }
      }

      this.setBarVisible(true);
      this.getEditActivity().setBusy(true);
      if (resetPattern) {
         String patternName = this.skuUnit.getSelectedItem().getName();
         int selectedPosition = this.patternAdapter.indexOfGuid(patternName);
         if (selectedPosition != -1) {
            Stylist.getInstance().setSkuItem(this.patternAdapter.getItem(selectedPosition).getSkuItem());
            return this.getLoadCompletable();
         }
      }

      return io.reactivex.Completable.complete();
   }

   /**
    * Starts the panel load and then clears notInitialized, so later load flows take the reselect
    * branch.
    */
   private void skipFirstLoad(boolean reset) {
      this.startPanelLoad(reset);
      this.notInitialized = false;
   }

   /**
    * Reloads the list, resetting the flipper when the changed unit's selected name differs from
    * the current pattern. Example: current pattern A and new selection B give reset true; the same
    * name gives false.
    */
   private void onSkuItemChanged(SkuUnit2 changedSkuUnit, SkuInfo skuInfo, boolean isSelected) {
      this.updateSkuFromPanel(changedSkuUnit);
      this.resetSkuState();
      this.createLoadFlow(!this.isSkuMatchingPattern(changedSkuUnit), false).subscribe(CompletableObservers.logErrors());
   }

   /**
    * Stores a mask only when the list is non-null and non-empty and its first mask is non-null;
    * maskIndex must lie within the list.
    */
   public final void applyPatternFrom(String name, PanelDataCenter.ColoredMaskList colorMaskList, int maskIndex) {
      if (colorMaskList != null && colorMaskList.size() > 0 && colorMaskList.getMask(0) != null) {
         this.stylist.setMask(name, colorMaskList.getMask(maskIndex));
      }
   }

   /**
    * Only events flagged for refresh restore the SKU unit from their session state, and
    * refreshPreview runs after the restore.
    */
   @Override
   public void onImageStateChanged(ImageStateChangedEvent imageStateChangedEvent) {
      super.onImageStateChanged(imageStateChangedEvent);
      SessionState sessionState = imageStateChangedEvent.getSessionState();
      if (imageStateChangedEvent.shouldRefresh()) {
         this.addDisposable(this.skuUnit.restoreState(sessionState).subscribe(() -> this.refreshPreview(), ErrorConsumers.errorLogger));
      }
   }

   /**
    * Main load pipeline. The pattern list is read on the io scheduler and turned into adapter
    * items, then SKU metadata is read on the database query scheduler. The rest runs on the main
    * thread: the pattern tab is selected, and loadSkuFlow either runs the first full SKU load or
    * reselects the current pattern. With reset, the flipper goes to child 0 while the flow is
    * built.
    */
   public final io.reactivex.Completable createLoadFlow(boolean reset, boolean startLoad) {
      if (reset) {
         this.categoryFlipper.setDisplayedChild(0);
      }

      // The session is taken when the flow is built and closed by doFinally on completion, error
      // or dispose.
      Session session = this.acquireSession();
      return Single.fromCallable(() -> this.getPatternList())
         .subscribeOn(io.reactivex.schedulers.Schedulers.io())
         .flatMapCompletable(list -> this.buildPatternItems(startLoad, list))
         .andThen(this.getSkuMetadataSource())
         .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
         .doOnSuccess(skuMetadataList -> this.selectPatternTab(skuMetadataList))
         .flatMapCompletable(skuMetadataList -> this.loadSkuFlow(reset, skuMetadataList))
         .doFinally(session::close);
   }

   /**
    * Marks the toolbar busy and syncs the SKU panel on the subscribing thread, waits for the
    * subclass load completable on the query scheduler, then runs updatePreview on the main thread.
    * The chain is held in disposables so a confirm can dispose it.
    */
   public final void applyAndRefresh() {
      TopToolBar toolBar = this.getEditActivity().getTopToolBar();
      this.addDisposable(
         io.reactivex.Completable.fromRunnable(() -> this.finishBarUpdate(toolBar))
            .observeOn(YmkDatabase.queryScheduler)
            .andThen(this.getLoadCompletable())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(() -> this.updatePreview(toolBar), ErrorConsumers.errorLogger)
      );
   }

   /**
    * With no selection (-1) or the default item, the panel gets the metadata guid and an empty
    * item name; any other selection lets the SKU unit update the panel.
    */
   public final void refreshSkuPanel() {
      int selected = this.patternAdapter.getFirstSelectedPosition();
      if (selected == -1 || this.patternAdapter.isDefaultPosition(selected)) {
         this.updateSkuPanel(this.skuUnit.getSkuMetadata().getGuid(), "");
      } else {
         this.updateSkuFromPanel(this.skuUnit);
      }
   }

   /**
    * Runs only while activity and fragment are both alive. It saves history and applies the task
    * with a bar buffer built from the task's setting, then clears busy state and marks the edit
    * data modified. Otherwise it returns a cancelled future, which stops dependent chains.
    */
   public final ListenableFuture<ImageStateInfo> applyPreview(BeautifierTaskInfo info) {
      EditViewActivity activity = this.getEditActivity();
      if (HangupListeners.allOf(HangupListeners.activityAlive(activity), HangupListeners.fragmentAlive(this)).isAlive()) {
         return ChainedFuture.wrap(
               this.saveHistoryAndApply(
                  info, null, activity.createBufferWithBars(info.getSetting(), false), false
               )
            )
            .transform(new Function<ImageStateInfo, ImageStateInfo>() {
               @Override
               @NullableDecl
               public ImageStateInfo apply(@NullableDecl ImageStateInfo stateInfo) {
                  hidePreviewIfAlive(activity);
                  BeautifierStateHelper.statusManager.getDataEditCenter().setModified(true);
                  return stateInfo;
               }
            });
      }

      return Futures.immediateCancelledFuture();
   }

   /**
    * With a look setting the activity goes busy; without one the subclass selects the current SKU
    * metadata. A disabled look setting clears busy again and hides this mode's accessories. The
    * returned future comes from getQuaternaryTask, which also schedules the panel-data check.
    */
   public final ListenableFuture<BeautifierTaskInfo> refreshPreviewState() {
      if (this.getLookSetting() != null) {
         this.getEditActivity().setBusy(true);
      } else {
         this.selectSkuMetadata(this.skuUnit.getSkuMetadata());
      }

      if (this.getLookSetting() != null && !this.getLookSetting().isEnabled()) {
         this.getEditActivity().setBusy(false);
         this.hideUnavailableAccessories();
      }

      this.updateAccessoryState();
      return this.getQuaternaryTask();
   }

   /**
    * Fails at once when activity or fragment is gone; otherwise it waits for the load completable
    * and then applies the default style.
    */
   public final ListenableFuture<BeautifierTaskInfo> fetchPreviewTask() {
      SettableFuture<BeautifierTaskInfo> future = SettableFuture.create();
      if (!this.isPanelAvailable()) {
         future.setException(new Throwable("activity or panel is not available."));
         return future;
      } else {
         return ChainedFuture.wrap(this.awaitStyleReady()).transformAsync(v -> this.applyDefaultStyle(v));
      }
   }

   /**
    * Returns to the default item: selects it, hides the tab bar, resets drawing state and sets the
    * SKU item to NONE, then re-runs the preview.
    */
   public final void resetPattern() {
      this.selectFirstDownloadedItem();
      this.updateTabContainer(null, false);
      AccessoryDrawingCtrl.resetAll();
      this.resetSkuToDefault();
      this.applyAndRefresh();
   }

   public final void hideUnavailableAccessories() {
      for (AccessoryDrawingCtrl.AccessoryType type : AccessoryDrawingCtrl.getTypes(this.getBeautyMode())) {
         AccessoryDrawingCtrl.getInstance(type).hide();
      }
   }

   /**
    * Selects and scrolls to the first position the adapter reports as default; when none is found
    * the selection stays as it was.
    */
   public final void selectFirstDownloadedItem() {
      for (int i = 0; i < this.patternAdapter.getItemCount(); i++) {
         if (this.patternAdapter.isDefaultPosition(i)) {
            this.patternAdapter.setSelectedPosition(i);
            ScrollHelper.postScrollIntoView(this.patternRecyclerView, i, true);
            return;
         }
      }
   }

   /**
    * Resets the item on the database query scheduler; errors are only logged and the subscription
    * is not kept in disposables.
    */
   public final void runOnBackground(AccessoryPatternAdapter.PatternItem item) {
      io.reactivex.Completable.fromRunnable(item::reset).subscribeOn(YmkDatabase.queryScheduler).subscribe(CompletableObservers.logErrors());
   }

   /**
    * Deferred: the query runs on the database query scheduler at subscription, not when this is
    * called.
    */
   public final Single<Collection<SkuMetadata>> getSkuMetadataSource() {
      return Single.fromCallable(() -> this.loadSkuMetadata()).subscribeOn(YmkDatabase.queryScheduler);
   }

   /**
    * Applies colour patternIndex to the pattern selected in the pattern adapter, so a pattern must
    * be selected. It stores that mask for the pattern guid, refreshes drawings and, after the
    * subclass apply completable, re-runs the preview.
    */
   public final void selectPatternIndex(int patternIndex) {
      this.colorAdapter.setSelectedPosition(patternIndex);
      this.needsReload = false;
      AccessoryPatternAdapter adapter = this.patternAdapter;
      String patternName = ((BasePatternAdapter.PatternItem)adapter.getItem(adapter.getFirstSelectedPosition())).getPatternGuid();
      this.applyPatternFrom(patternName, this.colorAdapter.getPanelData(), patternIndex);
      this.setBarVisible(true);
      this.clearAccessoryDrawing();
      this.addDisposable(this.applyPatternCompletable(patternName).subscribe(() -> this.applyAndRefresh(), ErrorConsumers.errorLogger));
   }

   /**
    * Detaches the accessory view from AccessoryDrawingCtrl and clears the stylist's accessories
    * before the base class finishes the apply.
    */
   @Override
   public void onApplyComplete() {
      ((AccessoryView)this.findViewByIdCompat(R.id.accessoryView)).clear();
      AccessoryDrawingCtrl.setAccessoryView(null);
      this.clearAccessoryDrawing();
      this.setBarVisible(true);
      this.stylist.clearAccessories();
      super.onApplyComplete();
   }

   /**
    * Starts only while fragment and activity are alive, after the subclass adds its extras and the
    * intent is marked as coming from a panel that does not return to main.
    */
   public final void launchDownloadActivity() {
      if (HangupListeners.isFragmentAndActivityAlive(this)) {
         Intent intent = this.createDownloadIntent();
         this.addDownloadExtras(intent);
         intent.putExtra("KEY_EXTRA_DOWNLOAD_BACK_TO_MAIN", false);
         DownloadUseUtils.setFromPanel(intent, true);
         this.startActivity(intent);
      }
   }

   /**
    * A change in SKU panel visibility resets all accessory drawing state and hides the manual
    * editing button.
    */
   @Override
   public void onSkuPanelVisibilityChanged(SkuUnit2 changedSkuUnit, int visibility) {
      super.onSkuPanelVisibilityChanged(changedSkuUnit, visibility);
      AccessoryDrawingCtrl.resetAll();
      this.findViewByIdCompat(R.id.editingManualButton).setVisibility(View.GONE);
   }

   /**
    * Wires the on-image accessory view: its delete button resets the pattern, it receives the
    * activity's GL pan-zoom viewer, it becomes the shared view for AccessoryDrawingCtrl, and drag
    * ends save transforms. applyStyleAsync calls it again after each restyle.
    */
   public final void setupAccessoryView() {
      AccessoryView accessoryView = (AccessoryView)this.findViewByIdCompat(R.id.accessoryPreviewView).findViewById(R.id.accessoryView);
      accessoryView.setOnDeleteClickListener(new AccessoryView.OnDeleteClickListener() {
         @Override
         public void onDeleteClick() {
            AccessoryPanelBase.resetApplyEvent();
            AccessoryPanelBase.this.getClickGuard().reset();
            // Deleting returns the flipper to the pattern page if the colour page is showing.
            if (AccessoryPanelBase.this.categoryFlipper.getDisplayedChild() != 0) {
               AccessoryPanelBase.this.categoryFlipper.setDisplayedChild(0);
            }

            // resetPattern touches views and adapters, so it is posted to the main thread.
            Globals.runOnMainThread(() -> this.resetSelectedPattern());
         }

         private void resetSelectedPattern() {
            AccessoryPanelBase.this.resetPattern();
         }

         @Override
         public boolean canDelete() {
            return AccessoryPanelBase.this.getClickGuard().isAvailable();
         }
      });
      // checkNotNull fails when the fragment has no activity, before the view is registered.
      accessoryView.setGLImageView((GLImageView)Preconditions2.checkNotNull(this.getActivity()).findViewById(R.id.glPanZoomViewer));
      AccessoryDrawingCtrl.setAccessoryView(accessoryView);
      accessoryView.setAccessoryOnTouchListener(new AccessoryView.OnAccessoryTouchListener() {
         private void clearDrawingStatesIfSelected(Boolean isSelected) throws Exception {
            if (AccessoryPanelBase.this.isPanelAvailable() && isSelected) {
               AccessoryPanelBase.this.clearDrawingStates();
            }
         }

         // Reads the panel-data flag on the query scheduler and, back on the main thread, runs a
         // changed beautify only if the panel is alive and the selected item has panel data.
         public final void checkSelectedPanelData() {
            AccessoryPanelBase.this.addDisposable(
               Single.fromCallable(() -> this.isPanelDataSelected())
                  .subscribeOn(YmkDatabase.queryScheduler)
                  .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                  .subscribe(isSelected -> this.clearDrawingStatesIfSelected(isSelected), ErrorConsumers.errorLogger)
            );
         }

         // Stores the transform of every shown accessory once the drag ends.
         public final void saveAccessoryTransforms() {
            for (AccessoryDrawingCtrl.AccessoryType accessoryType : AccessoryDrawingCtrl.getTypes(AccessoryPanelBase.this.getBeautyMode())) {
               if (VenusHelper.getInstance().hasAccessory(accessoryType)) {
                  AccessoryDrawingCtrl accessoryDrawingCtrl = AccessoryDrawingCtrl.getInstance(accessoryType);
                  UITransform matrix = accessoryDrawingCtrl.getTransform();
                  AccessoryDrawingCtrl.saveTransform(accessoryType, matrix);
                  accessoryDrawingCtrl.setVisible(false);
                  accessoryDrawingCtrl.refresh();
                  Stylist.getInstance().setAccessoryTransform(accessoryType, matrix);
               }
            }
         }

         // On ACTION_UP transforms are saved first; then needsReload is
         // cleared and beautify re-runs if a pattern with panel data is selected. Every event is
         // consumed.
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
               this.saveAccessoryTransforms();
               AccessoryPanelBase.this.needsReload = false;
               this.checkSelectedPanelData();
            }

            return true;
         }

         private Boolean isPanelDataSelected() throws Exception {
            return AccessoryPanelBase.this.hasSelectedPanelData();
         }
      });
   }

   /**
    * Ignores a dead panel or a click on the current position. It marks the toolbar busy, selects
    * the item and resets it in the background, and updates the SKU unit, status name and stylist
    * item. It then loads the colour list, and selectPattern finishes and releases the toolbar.
    */
   public final void selectPatternItem(int position) {
      if (this.isPanelAvailable() && position != this.patternAdapter.getFirstSelectedPosition()) {
         this.needsReload = false;
         TopToolBar toolBar = this.getEditActivity().getTopToolBar();
         toolBar.setBusy(true);
         this.patternAdapter.setSelectedPosition(position);
         AccessoryPatternAdapter.PatternItem item = this.patternAdapter.getItem(position);
         this.runOnBackground(item);
         this.skuUnit.setSelectedItem(item.getSkuItem());
         String patternName = item.getPatternGuid();
         StatusManager.getDefault().setName(patternName);
         Stylist.getInstance().setSkuItem(this.skuUnit.getSelectedItem());
         this.addDisposable(this.loadPatternFor(patternName).subscribe(() -> this.selectPattern(toolBar, patternName), ErrorConsumers.errorLogger));
      }
   }

   /**
    * Builds two tabs, pattern first and colour second; each switches the flipper to its position
    * and scrolls its list to the selected row when an adapter is set. The pattern tab is kept in
    * tabListener so load flows can select it.
    */
   public final void setupTabs() {
      this.categoryFlipper = (ViewFlipper)this.findViewByIdCompat(R.id.categoryFlipper);
      final FeatureTabUnit.TabItem tabColor = new FeatureTabUnit.ColorTab() {
         @Override
         public void onTabSelected(View tabView, int position, boolean isSelected) {
            AccessoryPanelBase.this.categoryFlipper.setDisplayedChild(position);
            if (AccessoryPanelBase.this.colorRecyclerView != null && AccessoryPanelBase.this.colorRecyclerView.getAdapter() != null) {
               ScrollHelper.postScrollIntoViewDefault(
                  AccessoryPanelBase.this.colorRecyclerView,
                  ((SelectableAdapter)AccessoryPanelBase.this.colorRecyclerView.getAdapter()).getFirstSelectedPosition()
               );
            }
         }
      };
      this.tabListener = new FeatureTabUnit.PatternTab() {
         @Override
         public void onTabSelected(View tabView, int position, boolean isSelected) {
            AccessoryPanelBase.this.categoryFlipper.setDisplayedChild(position);
            if (AccessoryPanelBase.this.patternRecyclerView != null && AccessoryPanelBase.this.patternRecyclerView.getAdapter() != null) {
               ScrollHelper.postScrollIntoViewDefault(
                  AccessoryPanelBase.this.patternRecyclerView,
                  ((SelectableAdapter)AccessoryPanelBase.this.patternRecyclerView.getAdapter()).getFirstSelectedPosition()
               );
            }
         }
      };
      this.featureTabUnit = new FeatureTabUnit(this.getView()) {
         @Override
         public List<FeatureTabUnit.TabItem> getTabs() {
            return Arrays.asList(new FeatureTabUnit.TabItem[]{AccessoryPanelBase.this.tabListener, tabColor});
         }
      };
      this.featureTabUnit.setClickListeners();
   }

   /**
    * Each loading flag from the template flow sets needsReload and runs a load flow; when all of
    * them complete, the more button and SKU panel are refreshed.
    */
   @Override
   public io.reactivex.Completable createTemplateObservable(MakeupSetting setting) {
      return this.createTemplateFlow(this.skuUnit).flatMapCompletable(loading -> this.onLoadingFlag(loading)).doOnComplete(() -> this.refreshPanelState());
   }

   /**
    * When the subclass has a current pattern name, that pattern is selected without loading and
    * given to the status and stylist; otherwise the SKU unit's selected item is selected. The
    * selected item's colour list is then loaded and applySelectedLook runs.
    */
   public final void startPanelLoad(boolean resetStyle) {
      if (!TextUtils.isEmpty(this.getCurrentPatternName())) {
         StatusManager.getDefault().setName(this.getCurrentPatternName());
         this.selectPatternByName(this.getCurrentPatternName(), false);
         Stylist.getInstance().setSkuItem(this.skuUnit.getSelectedItem());
      } else {
         this.selectPatternByName(this.skuUnit.getSelectedItem().getName(), false);
      }

      String patternName = this.skuUnit.getSelectedItem().getName();
      this.addDisposable(this.loadPatternFor(patternName).subscribe(() -> this.applySelectedLook(patternName, resetStyle), ErrorConsumers.errorLogger));
   }

   /**
    * Refreshes every accessory controller for this beauty mode, so drawings match the stylist's
    * current state.
    */
   public final void clearAccessoryDrawing() {
      for (AccessoryDrawingCtrl.AccessoryType type : AccessoryDrawingCtrl.getTypes(this.getBeautyMode())) {
         AccessoryDrawingCtrl.getInstance(type).refresh();
      }
   }

   /**
    * The activity is held weakly so the pending chain does not keep it alive. The settable future
    * is registered with the activity and removed in cleanup. A destroyed activity gives an
    * immediately failed future. The panel's picks and loads still under way end first: their late
    * steps would cancel the confirm's task, have it render the look with the item cleared (the
    * load's getCurrentLookSettings), or copy the stylist's item, which the confirm resets, into
    * the edit data.
    */
   @Override
   public ListenableFuture<BeautifierTaskInfo> getTaskFuture() {
      EditViewActivity activity = this.getEditActivity();
      if (HangupListeners.isActivityAlive(activity)) {
         this.disposables.clear();
         WeakReference<EditViewActivity> activityRef = new WeakReference<>(activity);
         SettableFuture<BeautifierTaskInfo> future = SettableFuture.create();
         ListenableFuture<BeautifierTaskInfo> taskFuture = ChainedFuture.wrap(this.awaitStyleReady())
            .transformAsync(v -> this.buildApplyFuture(activityRef, future, v));
         // The registered future follows taskFuture, so the activity's tracked task completes,
         // fails or cancels with it.
         future.setFuture(taskFuture);
         activity.addTask(future);
         return taskFuture;
      } else {
         return Futures.immediateFailedFuture(new IllegalStateException("EditViewActivity already been destroyed"));
      }
   }

   public final void setupMoreButton() {
      this.moreButtonHelper = new MoreButtonPanel(this.findViewByIdCompat(R.id.moreButtonView), this.getBeautyMode());
      // Clicks pass through the click guard, which setupAccessoryView's delete button also uses.
      this.moreButtonHelper.setClickListener(this.getClickGuard().wrap(v -> this.onMoreButtonClick(v)));
   }

   /**
    * Earrings reset both sides; modes not listed reset nothing.
    */
   public final void resetVenusFeature() {
      switch (this.getBeautyMode()) {
         case EYE_WEAR:
            VenusHelper.getInstance().resetEyeWear();
            break;
         case HAIR_BAND:
            VenusHelper.getInstance().resetVelleZo();
            break;
         case NECKLACE:
            VenusHelper.getInstance().resetNecklace();
            break;
         case EARRINGS:
            VenusHelper.getInstance().resetLeftEarring();
            VenusHelper.getInstance().resetRightEarring();
            break;
         case HAT:
            VenusHelper.getInstance().resetHat();
            break;
         default:
            break;
      }
   }

   /**
    * Reads the panel-data flag on the query scheduler, then on the main thread calls
    * applyStyleAsync with resetStyle first and the flag second.
    */
   public final void loadPanelDataAsync(boolean resetStyle) {
      this.addDisposable(Single.fromCallable(() -> this.hasSelectedPanelData())
         .subscribeOn(YmkDatabase.queryScheduler)
         .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
         .doOnSuccess(selected -> this.applyStyleAsync(resetStyle, selected))
         .subscribeWith(SingleObservers.empty()));
   }

   /**
    * Stores the metadata on the database query scheduler, then on the main thread builds
    * loadStyleFlow through defer, so its side effects run only after storage finishes.
    */
   public final io.reactivex.Completable createSkuLoadFlow(boolean resetPattern, @NonNull Collection<SkuMetadata> skuMetadataList) {
      return io.reactivex.Completable.fromRunnable(() -> this.onSkuMetadataLoaded(skuMetadataList))
         .subscribeOn(YmkDatabase.queryScheduler)
         .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
         .andThen(io.reactivex.Completable.defer(() -> this.loadStyleFlow(resetPattern)));
   }

   /**
    * skipFirstLoad runs only after the SKU load flow completes, so notInitialized stays true if
    * that flow fails.
    */
   public final io.reactivex.Completable loadSkusFlow(boolean reset, Collection<SkuMetadata> skuMetadataList) {
      return this.createSkuLoadFlow(reset, skuMetadataList).andThen(io.reactivex.Completable.fromRunnable(() -> this.skipFirstLoad(reset)));
   }

   /**
    * Selects the colour matching the mask, or clears the colour selection when the list does not
    * contain it.
    */
   public final void restoreFromMask(@NonNull YMKPrimitiveData.Mask mask) {
      int maskIndex = this.colorAdapter.indexOfMask(mask);
      if (maskIndex == -1) {
         this.colorAdapter.clearSelection();
      } else {
         this.colorAdapter.setSelectedPosition(maskIndex);
      }
   }

   /**
    * Reselects the pattern named by the new edit data without loading; an empty name also sets the
    * stylist's item to NONE.
    */
   @Override
   public void onDataEditChanged(MakeupLookSettings settings) {
      super.onDataEditChanged(settings);
      String patternName = this.getCurrentPatternName();
      this.selectPatternByName(patternName, false);
      if (TextUtils.isEmpty(patternName)) {
         Stylist.getInstance().setSkuItem(SkuUnit2.PatternItem.NONE);
      }
   }

   public final void setupSkuUnit() {
      this.skuUnit = new SkuUnit2.Builder(this)
         .setOnSkuChangedListener((changedSkuUnit, item, selected) -> this.onSkuItemChanged(changedSkuUnit, item, selected))
         .withDefaults()
         .build();
   }

   /**
    * Selects and scrolls to the colour matching the stylist's stored mask for the pattern,
    * defaulting to 0. Example: a stored mask at index 2 gives 2, and a missing or unlisted mask
    * gives 0.
    */
   public final void syncSelectionTo(String patternName) {
      YMKPrimitiveData.Mask mask = this.stylist.getMask(patternName);
      int selectedPanelDataIndex = 0;
      if (mask != null) {
         int indexOfMask = this.colorAdapter.indexOfMask(mask);
         if (indexOfMask != -1) {
            selectedPanelDataIndex = indexOfMask;
         }
      }

      this.colorAdapter.setSelectedPosition(selectedPanelDataIndex);
      this.colorRecyclerView.smoothScrollToPosition(selectedPanelDataIndex);
   }

   /**
    * Called from onActivityCreated. The recycler views are found before the tabs and SKU unit are
    * built, because their callbacks read those fields.
    */
   public final void initViews() {
      this.findViewByIdCompat(R.id.editingManualButton).setVisibility(View.GONE);
      this.patternRecyclerView = (RecyclerView)this.findViewByIdCompat(R.id.patternRecyclerView);
      // Removes item animations from the pattern list.
      this.patternRecyclerView.setItemAnimator(null);
      this.colorRecyclerView = (RecyclerView)this.findViewByIdCompat(R.id.colorRecyclerView);
      this.setupMoreButton();
      this.setupTabs();
      this.setupSkuUnit();
   }

   /**
    * A null or empty name searches for an empty guid. The selection is cleared first, so a miss
    * without fallback leaves nothing selected. A miss with items present, download support and
    * startLoading falls back to position 1; startLoading then loads the item, otherwise it is only
    * marked selected.
    */
   public final void selectPatternByName(String patternName, boolean startLoading) {
      int foundPosition = this.patternAdapter.indexOfGuid(TextUtils.isEmpty(patternName) ? "" : patternName);
      this.patternAdapter.clearSelection();
      if (foundPosition == -1) {
         if (this.patternAdapter.getItemCount() <= 0 || !this.skuUnit.supportsDownload() || !startLoading) {
            return;
         }

         foundPosition = 1;
      }

      ScrollHelper.postScrollIntoViewDefault(this.patternRecyclerView, foundPosition);
      if (startLoading) {
         this.selectPatternItem(foundPosition);
      } else {
         this.patternAdapter.setSelectedPosition(foundPosition);
      }
   }

   /**
    * Reads the colour list and the panel-data flag on the query scheduler and binds them on the
    * main thread. RxHangUpCompletable.hangUp is applied with fragment and activity liveness
    * combined.
    */
   public final io.reactivex.Completable loadPatternFor(String patternName) {
      return Single.fromCallable(() -> loadPanelData(patternName))
         .map(patternData -> Pair.create(patternData, this.hasSelectedPanelData()))
         .subscribeOn(YmkDatabase.queryScheduler)
         .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
         .flatMapCompletable(pair -> this.onColorsLoaded(pair))
         .compose(RxHangUpCompletable.hangUp(HangupListeners.allOf(HangupListeners.fragmentAlive(this), HangupListeners.activityAlive(this.getActivity()))));
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      this.initViews();
   }

   @Override
   public void onResume() {
      super.onResume();
      // patternAdapter is null until the first load builds it; otherwise rows are rebound on
      // resume.
      RecyclerView.Adapter adapter = this.patternAdapter;
      if (adapter != null) {
         adapter.notifyDataSetChanged();
      }
   }

   /**
    * Keeps the SKU unit and stylist on the same NONE item.
    */
   public final void resetSkuToDefault() {
      SkuUnit2 unit = this.skuUnit;
      SkuUnit2.PatternItem item = SkuUnit2.PatternItem.NONE;
      unit.setSelectedItem(item);
      Stylist.getInstance().setSkuItem(item);
   }

   /**
    * The field points at the new adapter before its items finish loading. Wiring and setAdapter
    * run on the main thread after the load completes.
    */
   public final io.reactivex.Completable buildPatternAdapter(List<SkuUnit2.PatternItem> patternList) {
      this.patternAdapter = new AccessoryPatternAdapter(this, this.patternRecyclerView);
      return this.patternAdapter.loadItems(patternList).ignoreElement().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).andThen(io.reactivex.Completable.fromCallable(() -> this.setupPatternAdapter()));
   }

   /**
    * Starts the async panel-data check and returns at once with a plain task info carrying only
    * the face index.
    */
   @Override
   public ListenableFuture<BeautifierTaskInfo> getQuaternaryTask() {
      this.loadPanelDataAsync(false);
      return Futures.immediateFuture(createTaskInfoBuilder().build());
   }

   /**
    * Bridges the subclass load completable to a ListenableFuture: completion sets null, an error
    * sets the exception, and disposing the subscription while it is pending fails the future with
    * CancellationException, so waiting chains end.
    */
   public final ListenableFuture<Void> awaitStyleReady() {
      SettableFuture<Void> future = SettableFuture.create();
      this.addDisposable(
         this.getLoadCompletable()
            .doOnDispose(() -> future.setException(new CancellationException()))
            .subscribe(() -> future.set(null), future::setException)
      );
      return future;
   }

   /**
    * Scrolls to the downloaded row and selects it, which loads and applies the pattern.
    */
   @Override
   public void notifyPositionDownloaded(int position) {
      this.patternRecyclerView.smoothScrollToPosition(position);
      this.selectPatternItem(position);
   }

   public final void updateTabContainer(PanelDataCenter.ColoredMaskList data, boolean isSelected) {
      // The tab bar is shown only for a selected pattern with more than one colour. For example,
      // size 1 gives GONE and size 3 gives VISIBLE.
      int exists = !isSelected || data == null || data.size() <= 1 ? 0 : 1;
      this.findViewByIdCompat(R.id.tabContainerView).setVisibility(exists == 0 ? View.GONE : View.VISIBLE);
   }

   private static PanelDataCenter.ColoredMaskList loadPanelData(String patternName) throws Exception {
      return PanelDataCenter.getColoredMaskList(patternName);
   }

   private void selectCurrentPattern(boolean startLoading) {
      this.selectPatternByName(this.skuUnit.getSelectedItem().getName(), startLoading);
   }

   private List<SkuUnit2.PatternItem> getPatternList() throws Exception {
      return this.skuUnit.getPatternItems();
   }

   /**
    * The metadata is ignored; the pattern tab is selected whenever metadata arrives in the load
    * flow.
    */
   private void selectPatternTab(Collection<SkuMetadata> skuMetadataList) throws Exception {
      this.featureTabUnit.selectTab(this.tabListener);
   }

   /**
    * Each task built here carries the selected face index, -1 when it cannot be read.
    */
   public static BeautifierTaskInfo.TaskInfoBuilder createTaskInfoBuilder() {
      return BeautifierTaskInfo.builder().setFaceIndex(getFaceIndex());
   }

   public static void resetApplyEvent() {
      YMKApplyBaseEvent.reset();
   }

   /**
    * Applies the task with default settings and no extra argument (null), as the last step before
    * applyDefaultStyle maps the result back to its info.
    */
   private ListenableFuture<ImageStateInfo> startFromInfo(BeautifierTaskInfo info) throws Exception {
      return this.applyWithDefaults(info, null, false);
   }

   /**
    * Downloads are allowed only with a live panel and an unlocked top toolbar.
    */
   @Override
   public boolean isDownloadEnabled() {
      return this.isPanelAvailable() && !this.getEditActivity().getTopToolBar().isLocked();
   }

   @Override
   public SkuPanel.SkuCallback getSkuPanelState() {
      return this.skuPanelListener;
   }

   @Override
   public ListenableFuture<BeautifierTaskInfo> getPrimaryTask() {
      // The primary task adds busy clearing and a drawing refresh on top of the preview task used
      // by the secondary and tertiary tasks.
      return Futures.transform(this.fetchPreviewTask(), info -> this.onPreviewApplied(info), CallingThread.ANY);
   }

   public abstract Stylist.BeautifierFeature getBeautifierFeature();

   public abstract MakeupLookSettings.FeatureSetting getLookSetting();

   /**
    * May return null; each caller here checks for null before using it.
    */
   public abstract YMKPrimitiveData.Mask getMaskOrNull();

   public abstract String getCurrentPatternName();

   public abstract Intent createDownloadIntent();

   public final void applyInitialState() {
      // Runs a non-reset load and finishes with onLoadFinished.
      this.createLoadFlow(false, false).subscribe(CompletableObservers.forAction(() -> this.onLoadFinished()));
   }

   @Override
   public ListenableFuture<BeautifierTaskInfo> getSecondaryTask() {
      return this.fetchPreviewTask();
   }

   public final boolean isPanelAvailable() {
      // True only while both the activity and this fragment are alive; most UI steps check it
      // first.
      return HangupListeners.allOf(HangupListeners.activityAlive(this.getActivity()), HangupListeners.fragmentAlive(this))
         .isAlive();
   }

   /**
    * Called on the database query scheduler from onSkuMetadataLoaded.
    */
   @WorkerThread
   public abstract void setSkuMetadata(Collection<SkuMetadata> skuMetadataList);

   @Override
   public io.reactivex.Completable reloadPatternList() {
      // This panel reloads through createLoadFlow and onStyleChanged, so this override does
      // nothing.
      return io.reactivex.Completable.complete();
   }

   @Override
   public void onStyleChanged() {
      // Reloads items into the existing adapter without resetting the flipper; errors are only
      // logged.
      this.createLoadFlow(false, true).subscribe(CompletableObservers.logErrors());
   }

   public final void clearDrawingStates() {
      // Runs a changed beautify after a drag so the saved transforms are rendered.
      this.applyWithFuture(createTaskInfoBuilder().markChanged().build());
   }

   public abstract void handleSkuEvent();

   @Override
   public boolean isInitialized() {
      return !this.notInitialized;
   }

   @WorkerThread
   public final boolean hasSelectedPanelData() {
      return !TextUtils.isEmpty(this.skuUnit.getSelectedItem().getName())
         && PanelDataCenter.hasPanelData(this.skuUnit.getSelectedItem().getName());
   }

   @Override
   public ListenableFuture<BeautifierTaskInfo> getTertiaryTask() {
      return this.fetchPreviewTask();
   }

   public final boolean isSkuMatchingPattern(SkuUnit2 changedSkuUnit) {
      // Null-tolerant name comparison; onSkuItemChanged resets the list when this is false.
      return Preconditions2.equal(this.getCurrentPatternName(), changedSkuUnit.getSelectedItem().getName());
   }

   public abstract void setBarVisible(boolean visible);

   public final void resetSkuState() {
      // Recomputed from isMoreButtonVisible whenever the template load or a SKU change finishes.
      this.moreButtonHelper.setVisibility(this.isMoreButtonVisible() ? View.VISIBLE : View.GONE);
   }

   public abstract void selectSkuMetadata(SkuMetadata skuMetadata);

   @Override
   @Nullable
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.panel_accessory, container, false);
   }

   public abstract void addDownloadExtras(Intent intent);

   public abstract io.reactivex.Completable getLoadCompletable();

   public abstract io.reactivex.Completable applyPatternCompletable(String patternName);

   public abstract MakeupLookSettings getCurrentLookSettings();

   public final boolean isMoreButtonVisible() {
      // Hidden when downloads are unsupported, in hat mode or in event mode.
      return this.skuUnit.supportsDownload() && this.getBeautyMode() != BeautyMode.HAT && !EventUnit.isEventMode(this.getActivity());
   }

   public abstract void updateAccessoryState();

   public final io.reactivex.Completable resetPatternSelection(boolean startLoading) {
      // Reselection is deferred until subscription, so it runs in order inside the load flow.
      return io.reactivex.Completable.fromRunnable(() -> this.selectCurrentPattern(startLoading));
   }

   // Forwards SKU panel events to this panel and exposes its SKU unit.
   public class SkuPanelListener extends EditingSessionPanel.SkuPanelCallbacks {
      @Override
      public void onPageView() {
         // Page-view events from the SKU panel go to the subclass handler.
         AccessoryPanelBase.this.handleSkuEvent();
      }

      @Override
      public SkuUnit2 getPrimaryPanel() {
         return AccessoryPanelBase.this.skuUnit;
      }
   }
}
