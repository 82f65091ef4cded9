/*
 * Skin toner panel that lists palette SKUs for the skin tone feature and renders the selected one
 * as a live camera effect with no pattern. loadData fetches all palettes on
 * YmkDatabase.queryScheduler and binds them on the main thread; it then calls onCleanup and, if an
 * item is selected, updates the SKU info and can also apply the filter asynchronously. Color
 * clicks select, center and record the palette before reapplying, while the none item selects
 * itself and calls onPanelHidden. applyLiveFilter runs on a worker thread and blocks until the
 * effect controller applies the configuration.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import app.beauty.settings.BeautyEffectBuilder;
import app.beauty.settings.LiveBaseFragment;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import app.colorlist.ColorItemAdapter;
import app.colorlist.SelectableAdapter;
import app.editflow.ScrollHelper;
import app.ids.YmkDatabase;
import app.threading.ThreadChecks;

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
import com.pf.ymk.model.SkuBeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class SkinTonerConsultationPanel extends OneBrandBasePanel {

    /**
     * Assigned by initViews; null until onPanelCreated or a load has run.
     */
    public RecyclerView recyclerView;

    /**
     * A new instance on every initViews call; bindSkuList sets its items and click actions again
     * each time.
     */
    public ColorItemAdapter<?, ?, ?> adapter;

    /**
     * Default SKU callback, built with this panel and returned by getDefaultSkuState.
     */
    public SkuPanel.SkuCallback skuPanelListener = new FoundationEventAction(this);

    public io.reactivex.Completable loadPalettes() {
        // Rebuilds the adapter before the query, so the previous adapter is dropped once the new
        // list is bound.
        initViews();
        return io.reactivex.Single.fromCallable(this::fetchSkus)
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMapCompletable(this::createBindingTask);
    }

    private List fetchSkus() throws Exception {
        // Called only from the fromCallable in loadPalettes, so it runs on the query scheduler.
        return skuUnit.getAllPalettes();
    }

    private void bindSkuList(List skuList) {
        // Binds the palette adapter through a fresh SkuUnit of the current sku panel
        new SkuUnit(skuUnit.getSkuPanel()).bindItem(adapter);
        adapter.setItems2(skuList);
        recyclerView.setAdapter(adapter);
        setPaletteClickListeners();
    }

    private io.reactivex.CompletableSource createBindingTask(List skuList) throws Exception {
        // fromRunnable delays the binding until subscription, which happens on the main thread
        // after observeOn.
        return io.reactivex.Completable.fromRunnable(() -> bindSkuList(skuList));
    }

    private void applySelection(final boolean doUserVisibleEffectCallbacks) {
        // Runs after binding; onCleanup comes before the selection check, and a position of -1 (no
        // selection) ends the method there.
        onCleanup();
        if (adapter.getSelectedPosition() != -1) {
            updateSkuInfo(((ColorItemAdapter.ColorItemWrapper) adapter.getSelectedItem()).getPaletteItem());
            // Passing false updates the SKU info without rendering anything.
            if (doUserVisibleEffectCallbacks) {
                applyFilterAsync();
            }
        }
    }

    @Override
    public void onPanelCreated() {
        super.onPanelCreated();
        // reload only re-runs initViews; no palettes are loaded at this point.
        reload();
    }

    @Override
    public io.reactivex.Completable loadData(final boolean doUserVisibleEffectCallbacks) {
        return loadPalettes()
                .andThen(io.reactivex.Completable.fromRunnable(() -> applySelection(doUserVisibleEffectCallbacks)));
    }

    @Override
    @Nullable
    public OneBrandPatternAdapter getPatternAdapter() {
        return null;
    }

    @Override
    public RecyclerView getSubMenuRecycler() {
        return null;
    }

    public void initViews() {
        recyclerView = getPaletteRecyclerView();
        adapter = createPaletteAdapter();
    }

    @Override
    public ColorItemAdapter<?, ?, ?> getPaletteAdapter() {
        return adapter;
    }

    /**
     * Color-click path: selects and centers the item, updates the SKU info and item info view,
     * records the palette on the SKU unit, then applies the filter asynchronously.
     */
    public void onPaletteSelected(final int position) {
        adapter.setSelectedPosition(position);
        ScrollHelper.scrollToCenterItem(recyclerView, position);
        final SkuUnit2.PaletteItem item = ((ColorItemAdapter.ColorItemWrapper) adapter.getSelectedItem()).getPaletteItem();
        updateSkuInfo(item);
        layoutWatcher.showItemInfo();
        skuUnit.selectPalette(item);
        applyFilterAsync();
    }

    public void setPaletteClickListeners() {
        adapter.setClickAction(OneBrandPaletteAdapter.LivePaletteAdapter.ViewType.COLOR.ordinal(), new SelectableAdapter.ClickPredicate() {
            @Override
            public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
                LiveBaseFragment.startTryoutWithoutAnimation();
                onPaletteSelected(holder.getAdapterPosition());
                return true;
            }
        });

        // The none entry only takes the selection and calls onPanelHidden; no effect is applied
        // here.
        adapter.setClickAction(OneBrandPaletteAdapter.LivePaletteAdapter.ViewType.NONE.ordinal(), new SelectableAdapter.ClickPredicate() {
            @Override
            public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
                LiveBaseFragment.startTryoutWithoutAnimation();
                adapter.setSelectedPosition(holder.getAdapterPosition());
                onPanelHidden();
                return true;
            }
        });
    }

    @Override
    public ColorItemAdapter<?, ?, ?> createPaletteAdapter() {
        // The adapter is created for the SKIN_TONE feature mode.
        return new OneBrandPaletteAdapter.LivePaletteAdapter(getActivity(), SkuBeautyMode.FeatureMode.SKIN_TONE);
    }

    public void reload() {
        initViews();
    }

    @Override
    public boolean supportsPattern() {
        return true;
    }

    @Override
    public void onPatternSelected(int position) {
    }

    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        return skuPanelListener;
    }

    @Override
    public MakeupLookSettings.BaseSetting getDataEditor() {
        return BeautyEffectBuilder.createSkinTonerData();
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.SKIN_TONER;
    }

    @Override
    @WorkerThread
    public CLMakeupLiveFilter applyLiveFilter() {
        // Enforces the worker-thread contract, since the apply step below blocks on a future.
        ThreadChecks.checkWorkerThread();

        final CLMakeupLiveFilter filter = cameraCtrl.getEffectCtrl()
                .getLiveRenderer()
                .getFilter();

        // Without a live filter, or before the panel is ready, null is returned and the current
        // effect is left untouched.
        if (filter == null) {
            return null;
        } else if (!isReadyToApply()) {
            return null;
        }

        // The selected item's product id is used as the palette id, while the pattern id stays
        // empty.
        final String patternId = ((ColorItemAdapter.ColorItemWrapper) adapter.getSelectedItem()).getProductId();
        final YMKPrimitiveData.ColorData beautyData = LiveBaseFragment.resolveBeautyData(skuUnit, getBeautyMode(), adapter);

        // When no beauty data resolves for the selection, the skin toner effect is removed and
        // null is returned.
        if (beautyData == null) {
            BaseCameraPanel.removeEffect(cameraCtrl, getBeautyMode());
            return null;
        }

        // The configuration carries exactly one color, the resolved beauty data.
        final ApplyEffectCtrl.ConfigurationBuilder configurationBuilder = cameraCtrl.getEffectCtrl()
                .newConfiguration(getBeautyMode())
                .setPatternId("")
                .setPaletteId(patternId)
                .setColors(Collections.singletonList(beautyData));

        // Records the first effect parameter for this beauty mode before the feature is built and
        // applied.
        PanelDataCenter.applyEffectToMode(getBeautyMode(), configurationBuilder.getEffectParam(0));

        ApplyEffectCtrl.EffectFeature feature = configurationBuilder.build();

        try {
            // Blocks until the apply finishes; an interrupt restores the thread's interrupt flag,
            // and either failure is logged and yields null.
            cameraCtrl.getEffectCtrl().applyEffect(feature).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Log.errorThrowable("OneBrandFoundationPanel", "", e);
            return null;
        } catch (ExecutionException e) {
            Log.errorThrowable("OneBrandFoundationPanel", "", e);
            return null;
        }

        // Reached only after a successful apply; returns the filter fetched at the start.
        return filter;
    }

}
