/*
 * Runs the eyelashes panel in consultation mode with one palette list and no pattern list. Loading
 * reads palette SKUs on the database query scheduler, then binds them on the main thread together
 * with colour and "none" click actions. Each tap or fling selects a row and stores its SKU, then
 * reads the pattern back before updating SKU info and selections. applyMakeupFilter, on a worker
 * thread, resolves one colour from the selection and blocks until the effect controller applies
 * it; when no colour resolves, it resets the effect instead. initViews sets the recycler view and
 * adapter; onPanelCreated and createLoadObservable both call it.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import app.beauty.settings.BeautyEffectBuilder;
import app.beauty.settings.LiveBaseFragment;

import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.FlingGestureListener;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.BaseCameraPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.CameraPatternPalettePanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;

import app.colorlist.ColorItemAdapter;
import app.colorlist.SelectableAdapter;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;

import app.ids.YmkDatabase;

import app.editflow.ScrollHelper;

import rx.ErrorConsumers;

import app.threading.ThreadChecks;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

public final class EyelashesConsultationPanel extends OneBrandBasePanel {
   /**
    * Set from getRecyclerView in initViews and again in reloadSkuData.
    */
   public RecyclerView recyclerView;
   /**
    * Each initViews call replaces the adapter with a new one, so each load binds its items to a
    * fresh adapter.
    */
   public OneBrandLiveEyelashesPaletteAdapter adapter;
   /**
    * A tap on a colour row takes the same path as a fling: selectEyelashPalette.
    */
   public final SelectableAdapter.ClickPredicate colorClickListener = new SelectableAdapter.ClickPredicate() {
      @Override
      public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
         LiveBaseFragment.startTryoutWithoutAnimation();
         EyelashesConsultationPanel.this.selectEyelashPalette(holder.getAdapterPosition());
         return true;
      }
   };
   /**
    * The none row becomes selected before the filter is reapplied, so the current effect is
    * cleared.
    */
   public final SelectableAdapter.ClickPredicate noneClickListener = new SelectableAdapter.ClickPredicate() {
      @Override
      public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
         LiveBaseFragment.startTryoutWithoutAnimation();
         EyelashesConsultationPanel.getAdapterOf(EyelashesConsultationPanel.this).selectPosition(holder.getAdapterPosition());
         EyelashesConsultationPanel.this.applyFilterAsync();
         return true;
      }
   };
   /**
    * Default SKU callback returned by getDefaultSkuState; it sends the fake eyelashes page-view
    * event.
    */
   public SkuPanel.SkuCallback skuPanelListener = new EyelashesEventListener(this);

   @Override
   public boolean isFeatureEnabled() {
      return false;
   }

   @Override
   public BeautyMode getBeautyMode() {
      return BeautyMode.EYE_LASHES;
   }

   @Override
   public ItemSubType getItemSubType() {
      return ItemSubType.EYELASHES;
   }

   @Override
   public SkuPanel.SkuCallback getDefaultSkuState() {
      return this.skuPanelListener;
   }

   @Override
   public MakeupLookSettings.BaseSetting getDataEditor() {
      return BeautyEffectBuilder.createEyeLashesData();
   }

   /**
    * Binds a new SkuUnit that shares this panel's SkuPanel, sets the items and the click actions
    * for each view type, and only then sets the adapter on the recycler.
    */
   private void setupEyelashes(List items) {
      (new SkuUnit(this.skuUnit.getSkuPanel())).bindItem(this.adapter);
      this.adapter.setItems2(items);
      this.adapter.setClickAction(OneBrandLiveEyelashesPaletteAdapter.ViewType.COLOR.ordinal(), this.colorClickListener);
      this.adapter.setClickAction(OneBrandLiveEyelashesPaletteAdapter.ViewType.NONE.ordinal(), this.noneClickListener);
      this.recyclerView.setAdapter(this.adapter);
   }

   /**
    * Runs on the main thread once the pattern has been read back. The pattern is stored first,
    * then SKU info is updated from the chosen SKU, its colours are applied, and the selections are
    * refreshed.
    */
   private void applyEyelashSku(SkuUnit2.PaletteItem sku, SkuUnit2.PatternItem details) throws Exception {
      this.skuUnit.setSelectedPattern(details);
      this.updateSkuInfo(sku);
      this.applyPaletteColors(sku.getColors());
      this.refreshSelections();
   }

   /**
    * When an adapter exists, SKU info is updated from its selected item. bindItems also controls
    * whether selections are refreshed.
    */
   private void reloadSkuData(boolean bindItems) {
      this.recyclerView = this.getRecyclerView();
      if (this.adapter != null) {
         this.updateSkuInfo(this.adapter.getSelectedItem().getSku());
      }

      if (bindItems) {
         this.refreshSelections();
      }

   }

   @Override
   public void onPanelCreated() {
      super.onPanelCreated();
      this.initViews();
   }

   @Override
   public io.reactivex.Completable loadData(boolean bindItems) {
      // SKU data is reloaded only after the items have been fetched and bound.
      return this.createLoadObservable().andThen(io.reactivex.Completable.fromRunnable(() -> {
         this.reloadSkuData(bindItems);
      }));
   }

   @Override
   public void onItemChanged(int position) {
   }

   @Override
   public void onFlingDirection(FlingGestureListener.Direction direction) {
      ColorItemAdapter<?, ?, ?> items = this.getAdapter();
      // Flings are ignored when there is no adapter, when the list is empty, or while an effect is
      // being applied.
      if (items != null && items.getItemCount() != 0) {
         if (!LiveMakeupCtrl.isApplyingEffect()) {
            // The target is computed from the fling direction, the item count and the currently
            // selected positions.
            int target = CameraPatternPalettePanel.nextWrappedIndex(direction, 1, items.getItemCount(), items.getSelectedPositions());
            // -1 means there is no index to move to.
            if (target != -1) {
               // The target row is scrolled into view first and then selected, which saves its SKU
               // and applies it.
               ScrollHelper.postScrollIntoViewDefault(this.getRecyclerView(), target);
               this.selectEyelashPalette(target);
            }
         }
      }
   }

   @Override
   @WorkerThread
   public CLMakeupLiveFilter applyMakeupFilter() {
      // applyEffect(...).get() blocks, so this method must run off the main thread.
      ThreadChecks.assertWorkerThread();
      CLMakeupLiveFilter filter = this.cameraCtrl.getEffectCtrl().getFilterProvider().getFilter();
      if (filter != null && this.hasValidSelection()) {
         String paletteGuid = this.adapter.getSelectedItem().getGuid();
         SkuUnit2.PatternItem pattern = this.skuUnit.getSelectedPattern();
         // Resolves the single colour for this mode from the SKU unit and the adapter. A null
         // result resets the mode's effect on the camera and returns null.
         YMKPrimitiveData.ColorData color = LiveBaseFragment.resolveBeautyData(this.skuUnit, this.getBeautyMode(), this.adapter);
         if (color == null) {
            BaseCameraPanel.resetEffect(this.cameraCtrl, this.getBeautyMode());
            return null;
         } else {
            ApplyEffectCtrl.ConfigurationBuilder configuration = this.cameraCtrl.getEffectCtrl().getConfigurationFactory().newConfiguration(this.getBeautyMode()).setPatternGuid(pattern.getGuid()).setPaletteGuid(paletteGuid).setColors(Collections.singletonList(color));
            // Records the mode's first setting before the effect is built.
            PanelDataCenter.applyEffectToMode(this.getBeautyMode(), configuration.getSetting(0));
            ApplyEffectCtrl.EffectFeature effect = configuration.build();
            try {
               this.cameraCtrl.getEffectCtrl().applyEffect(effect).get();
               return filter;
            } catch (InterruptedException ex) {
               // Sets the interrupt flag again. Both kinds of failure are logged and fall through
               // to return null.
               Thread.currentThread().interrupt();
               Log.errorThrowable("OneBrandEyelashesPanel", "", ex);
            } catch (ExecutionException ex2) {
               Log.errorThrowable("OneBrandEyelashesPanel", "", ex2);
            }

            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * initViews runs first so that a fresh adapter and recycler view exist before setupEyelashes
    * binds the fetched items on the main thread.
    */
   public final io.reactivex.Completable createLoadObservable() {
      this.initViews();
      return io.reactivex.Single.fromCallable(() -> {
         return this.fetchEyelashSkus();
      }).subscribeOn(YmkDatabase.queryScheduler).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).flatMapCompletable((items) -> {
         return this.buildSkuLoad(items);
      });
   }

   public void selectEyelashPalette(int position) {
      this.adapter.selectPosition(position);
      ScrollHelper.scrollToCenterItem(this.recyclerView, position);
      // The SKU is captured before the async chain starts, so later selection changes do not alter
      // which SKU this chain saves and applies.
      SkuUnit2.PaletteItem sku = this.adapter.getSelectedItem().getSku();
      // The SKU is saved at once on the calling thread (so taps keep their order), and its details
      // are read back on the query scheduler before being applied; errors are only logged.
      this.addDisposable(io.reactivex.Completable.fromRunnable(() -> {
         this.saveSelectedSku(sku);
      }).observeOn(YmkDatabase.queryScheduler).andThen(io.reactivex.Single.fromCallable(() -> {
         return this.fetchSelectedSku();
      })).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((details) -> {
         this.applyEyelashSku(sku, details);
      }, ErrorConsumers.errorLogger));
   }

   public final void initViews() {
      this.recyclerView = this.getRecyclerView();
      this.adapter = (OneBrandLiveEyelashesPaletteAdapter)this.createAdapter();
   }

   /**
    * The blocking call is acceptable because it runs inside the fromCallable subscribed on the
    * query scheduler.
    */
   private List fetchEyelashSkus() throws Exception {
      return this.skuUnit.loadPalettes().blockingGet();
   }

   private io.reactivex.CompletableSource buildSkuLoad(List items) throws Exception {
      return io.reactivex.Completable.fromRunnable(() -> {
         this.setupEyelashes(items);
      });
   }

   private void saveSelectedSku(SkuUnit2.PaletteItem sku) {
      this.skuUnit.setSelectedPalette(sku);
   }

   /**
    * Reads the pattern from the SKU unit after the palette has been saved; this runs on the query
    * scheduler.
    */
   private SkuUnit2.PatternItem fetchSelectedSku() throws Exception {
      return this.skuUnit.getSelectedPattern();
   }

   @Override
   public ColorItemAdapter<?, ?, ?> createAdapter() {
      return new OneBrandLiveEyelashesPaletteAdapter(this.getActivity());
   }

   @Override
   public ColorItemAdapter<?, ?, ?> getAdapter() {
      return this.adapter;
   }

   /**
    * This panel has no pattern list; applyMakeupFilter takes the pattern from the SKU unit
    * instead.
    */
   @Override
   public OneBrandPatternAdapter getPatternAdapter() {
      return null;
   }

   @Override
   public RecyclerView getPatternRecyclerView() {
      return null;
   }

   /**
    * Static accessor that noneClickListener uses to reach the adapter field.
    */
   public static OneBrandLiveEyelashesPaletteAdapter getAdapterOf(final EyelashesConsultationPanel eyelashesConsultationPanel) {
      return eyelashesConsultationPanel.adapter;
   }
}
