/*
 * Consultation panel for mascara (eyelashes with the MASCARA subtype), which has a palette list
 * and no pattern list. Its views and palette adapter are bound when the panel is created and again
 * before each load. Palettes are loaded on the database scheduler and bound on the main thread.
 * Tapping a colour selects its palette, fetches the default pattern off the main thread and then
 * applies the selection. The effect is built on the background filter thread from the pattern
 * guid, palette guid and one colour, and that thread waits for the camera to apply it.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import app.beauty.settings.BeautyEffectBuilder;
import app.beauty.settings.LiveBaseFragment;
import app.colorlist.ColorItemAdapter;
import app.colorlist.SelectableAdapter;
import app.editflow.ScrollHelper;
import app.ids.YmkDatabase;
import rx.ErrorConsumers;
import app.threading.ThreadChecks;

import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.FeatureRoomPageViewEvent;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.BaseCameraPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.SkuBeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

public final class MascaraConsultationPanel extends OneBrandBasePanel {
    /**
     * Taken from the base palette list (livePanelMainMenuRecyclerView) in bindViews.
     */
    public RecyclerView recyclerView;
    /**
     * Returned as the default SKU state, so base pause, resume and filterCallback.onApply reach
     * this listener.
     */
    public SkuPanel.SkuCallback skuCallback = new MascaraPanelListener();
    /**
     * Replaced on every bindViews; getAdapter returns it, so the base selection helpers act on it.
     */
    public OneBrandPaletteAdapter.LivePaletteAdapter paletteAdapter;

    @Override
    public void onPanelCreated() {
        super.onPanelCreated();
        this.bindViews();
    }

    /**
     * The pattern is set first because createLiveFilter reads the unit's current pattern when the
     * filter is built.
     */
    private void applySelection(SkuUnit2.PaletteItem item, SkuUnit2.PatternItem pattern) throws Exception {
        this.skuUnit.setSelectedPattern(pattern);
        this.updateSkuInfo(item);
        this.applyPaletteColors(item.getColors());
        this.applyFilterAsync();
    }

    /**
     * COLOR taps go through onPaletteItemClick, which fetches the default pattern. NONE taps only
     * move the selection and rebuild the filter.
     */
    private void bindPalette(List<SkuUnit2.PaletteItem> paletteItems) {
        (new SkuUnit(this.skuUnit.getSkuPanel())).bindItem(this.paletteAdapter);
        this.paletteAdapter.setItems2(paletteItems);
        this.paletteAdapter.setClickAction(OneBrandPaletteAdapter.LivePaletteAdapter.ViewType.COLOR.ordinal(), new SelectableAdapter.ClickPredicate() {
            @Override
            public boolean accepts(SelectableAdapter.SelectableViewHolder vh) {
                MascaraConsultationPanel.this.onPaletteItemClick(vh.getAdapterPosition());
                return true;
            }
        });
        this.paletteAdapter.setClickAction(OneBrandPaletteAdapter.LivePaletteAdapter.ViewType.NONE.ordinal(), new SelectableAdapter.ClickPredicate() {
            @Override
            public boolean accepts(SelectableAdapter.SelectableViewHolder vh) {
                MascaraConsultationPanel.getPaletteAdapter(MascaraConsultationPanel.this).setSelectedPosition(vh.getAdapterPosition());
                MascaraConsultationPanel.this.applyFilterAsync();
                return true;
            }
        });
        this.recyclerView.setAdapter(this.paletteAdapter);
    }

    @Override
    public Completable loadSelection(boolean needRefresh) {
        return this.loadAndBind().andThen(Completable.fromAction(() -> {
            this.refreshAfterLoad(needRefresh);
        }));
    }

    @Override
    @WorkerThread
    public CLMakeupLiveFilter createLiveFilter() {
        ThreadChecks.assertNotMainThread();
        CLMakeupLiveFilter filter = this.cameraCtrl.getLiveCamCtrl().getMakeupCtrl().getFilter();
        if (filter == null) {
            return null;
        } else if (!this.canApplyEffect()) {
            return null;
        } else {
            String guid = this.paletteAdapter.getSelectedItem().getGuid();
            SkuUnit2.SkuItem item = this.skuUnit.getCurrentPattern();
            YMKPrimitiveData.ColorData data = LiveBaseFragment.resolveBeautyData(this.skuUnit, this.getBeautyMode(), this.paletteAdapter);
            if (data == null) {
                BaseCameraPanel.showEmptyState(this.cameraCtrl, this.getBeautyMode());
                return null;
            } else {
                ApplyEffectCtrl.ConfigurationBuilder configBuilder = this.cameraCtrl.getLiveCamCtrl().getEffectCtrl().newConfiguration(this.getBeautyMode()).withPattern(item.getGuid()).withPalette(guid).withColors(Collections.singletonList(data));
                PanelDataCenter.applyEffectToMode(this.getBeautyMode(), configBuilder.getEffect(0));
                ApplyEffectCtrl.EffectFeature effect = configBuilder.build();

                try {
                    this.cameraCtrl.getLiveCamCtrl().applyFeature(effect).get();
                    return filter;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    Log.errorThrowable("OneBrandMascaraPanel", "", e);
                } catch (ExecutionException e) {
                    Log.errorThrowable("OneBrandMascaraPanel", "", e);
                }

                return null;
            }
        }
    }

    /**
     * Rebinds views, which creates a new adapter, before palettes are loaded on the query
     * scheduler and bound on the main thread.
     */
    public final Completable loadAndBind() {
        this.bindViews();
        return Single.fromCallable(this::loadSkuList).subscribeOn(YmkDatabase.queryScheduler).observeOn(AndroidSchedulers.mainThread()).flatMapCompletable(this::bindPaletteCompletable);
    }

    /**
     * Blocking is acceptable because it runs on the query scheduler thread.
     */
    private List<SkuUnit2.PaletteItem> loadSkuList() throws Exception {
        return this.skuUnit.loadPalettes().blockingGet();
    }

    private CompletableSource bindPaletteCompletable(List<SkuUnit2.PaletteItem> paletteItems) throws Exception {
        return Completable.fromAction(() -> {
            this.bindPalette(paletteItems);
        });
    }

    /**
     * Called on the query scheduler from onPaletteItemClick.
     */
    private SkuUnit2.PatternItem getDefaultPattern() throws Exception {
        return this.skuUnit.getDefaultPattern();
    }

    @Override
    public ColorItemAdapter<?, ?, ?> createAdapter() {
        return new OneBrandPaletteAdapter.LivePaletteAdapter(this.getActivity(), SkuBeautyMode.FeatureMode.MASCARA);
    }

    @Override
    public void onItemChanged(int position) {
    }

    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        return this.skuCallback;
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_LASHES;
    }

    @Override
    public MakeupLookSettings.BaseSetting getLookSettings() {
        return BeautyEffectBuilder.createEyeLashesData();
    }

    @Override
    public ItemSubType getItemSubType() {
        return ItemSubType.MASCARA;
    }

    @Override
    public ColorItemAdapter<?, ?, ?> getAdapter() {
        return this.paletteAdapter;
    }

    @Override
    public OneBrandPatternAdapter getPatternAdapter() {
        //pattern is not supported
        return null;
    }

    @Override
    public RecyclerView getPatternRecyclerView() {
        //pattern is not supported
        return null;
    }

    public void onPaletteItemClick(int position) {
        // Selects and centres the tapped item and stores its palette in the SKU unit. The default
        // pattern is fetched off the main thread and the selection applied on the main thread. The
        // subscription is kept for disposal and errors are logged.
        this.paletteAdapter.setSelectedPosition(position);
        ScrollHelper.scrollToCenterItem(this.recyclerView, position);
        final SkuUnit2.PaletteItem paletteItem = this.paletteAdapter.getSelectedItem().getPaletteItem();
        this.skuUnit.setSelectedPalette(paletteItem);
        this.addDisposable(Single.fromCallable(this::getDefaultPattern).subscribeOn(YmkDatabase.queryScheduler).observeOn(AndroidSchedulers.mainThread()).subscribe((pattern) -> {
            this.applySelection(paletteItem, pattern);
        }, ErrorConsumers.errorLogger));
    }

    @Override
    public boolean isBrandEnabled() {
        return true;
    }

    public final void bindViews() {
        this.recyclerView = this.getRecyclerView();
        this.paletteAdapter = (OneBrandPaletteAdapter.LivePaletteAdapter)this.createAdapter();
    }

    private void refreshAfterLoad(boolean needRefresh) {
        // initSkuUnit replaces skuUnit with a freshly built unit before the selected palette's
        // product is shown. The filter is rebuilt only when needRefresh is true.
        this.initSkuUnit();
        final SkuUnit2.PaletteItem item = this.paletteAdapter.getSelectedItem().getPaletteItem();
        this.updateSkuInfo(item);
        if (needRefresh) {
            this.applyFilterAsync();
        }
    }

    /**
     * Static accessor used by the NONE click action in bindPalette.
     */
    public static OneBrandPaletteAdapter.LivePaletteAdapter getPaletteAdapter(MascaraConsultationPanel mascaraOneBrandPanel) {
        return mascaraOneBrandPanel.paletteAdapter;
    }

    //------------------Log Event -------------------------
    public class MascaraPanelListener extends PanelReadyListener {
        /**
         * Sends the feature-room page view for the Eyelashes feature.
         */
        @Override
        public void logEvent() {
            (new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.Eyelashes)).send();
        }
    }
}
