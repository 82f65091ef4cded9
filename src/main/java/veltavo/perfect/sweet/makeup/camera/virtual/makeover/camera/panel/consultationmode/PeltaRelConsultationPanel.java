/*
 * Hair dye consultation panel that lists palette SKUs with color and shine seek bars and renders
 * the selection as a live camera effect. createApplyObservable builds the seek bars, then
 * createLoadObservable queries palettes on YmkDatabase.queryScheduler, binds them on the main
 * thread and restores both intensities, after which the saved selection is restored and applied.
 * Color clicks restore intensities for the clicked SKU before reapplying; the none item resets the
 * panel. createFilter runs on a worker thread and blocks until the effect controller applies it.
 * Hair detection is enabled on creation and disabled on destroy, except on low-end devices.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import app.beauty.settings.BeautyEffectBuilder;
import app.beauty.settings.LiveBaseFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import app.colorlist.ColorItemAdapter;
import app.colorlist.SelectableAdapter;
import app.content.DeviceTierHelper;
import app.editflow.ScrollHelper;
import app.ids.YmkDatabase;
import rx.ErrorConsumers;
import app.threading.ThreadChecks;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.BaseCameraPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKHairCamEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKTryoutEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.peltarel.PeltaRelPanel;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SupportedMode;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.PeltaRel;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import analytics2.FeatureRoomPageViewEvent;

public final class PeltaRelConsultationPanel extends ConsultationPanelBase {
    /**
     * Set by initViews from the base panel's palette recycler; the adapter is attached to it after
     * each load.
     */
    public RecyclerView recyclerView;
    /**
     * Replaced by a new instance on every initViews call, so bindItemsToAdapter sets its items and
     * click actions again each time.
     */
    public ColorItemAdapter<?, ?, ?> adapter;
    /**
     * Both seek bars are created by initSeekBars and stay null until then, which
     * applySeekBarVisibility checks.
     */
    public SeekBarUnit colorUnit;
    public SeekBarUnit shineUnit;
    /**
     * Default SKU callback, built with this panel as its outer instance.
     */
    public SkuPanel.SkuCallback skuCallback = new ItemListener(this);

    /**
     * After binding, returns the completable from PeltaRelPanel.restoreIntensities for the two seek
     * bars. colorUnit and shineUnit must already exist.
     */
    private io.reactivex.CompletableSource bindItemsToAdapter(List list) throws Exception {
        new SkuUnit(skuUnit.getSkuPanel()).bindItem(adapter);
        adapter.setItems2(list);
        recyclerView.setAdapter(adapter);
        // Click actions are registered on the adapter instance that was just attached.
        bindPaletteClicks();

        // The restore Completable is returned unsubscribed; the defer in createSkuCompletable
        // subscribes it, so it runs after the list is bound.
        return PeltaRelPanel.restoreIntensities(skuUnit, colorUnit, shineUnit, NetworkTaskHelper.getExecutor());
    }

    /**
     * Runs once loading completes: restores the previous selection, and only when one exists
     * (position other than -1) updates the SKU info and reapplies the effect.
     */
    private void refreshSelectedItem() {
        restoreSelection();
        if (adapter.getFirstSelectedPosition() != -1) {
            final ColorItemAdapter.ColorItemWrapper itemWrapper = (ColorItemAdapter.ColorItemWrapper) adapter.getSelectedItem();
            updateSelectedSku(itemWrapper.getSkuItem());
            applyCurrentEffect();
        }
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.HAIR_DYE;
    }

    @Override
    public void resetPanel() {
        super.resetPanel();
        // Hides both seek bars after the base reset; nothing happens if initSeekBars has not run
        // yet.
        applySeekBarVisibility(View.INVISIBLE);
    }

    @Override
    public io.reactivex.Completable createApplyObservable() {
        // The seek bars must exist before loading because bindItemsToAdapter hands colorUnit and
        // shineUnit to restoreIntensities.
        initSeekBars();
        return createLoadObservable()
                .andThen(io.reactivex.Completable.fromRunnable(() -> refreshSelectedItem()));
    }

    public final io.reactivex.Completable createLoadObservable() {
        // Takes a fresh recycler reference and adapter on every call, before the query starts.
        initViews();
        // The query runs on the database scheduler; binding and the intensity restore run on the
        // main thread.
        return io.reactivex.Single.fromCallable(() -> loadSkuList())
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMapCompletable(list -> createSkuCompletable(list));

    }

    private List loadSkuList() throws Exception {
        // Blocks until the palette Single emits; it is called only from the fromCallable in
        // createLoadObservable, which runs on the query scheduler.
        final List skuMetadataList = skuUnit.loadPalettes().blockingGet();
        return skuMetadataList;
    }

    private io.reactivex.CompletableSource createSkuCompletable(List skuMetadataList) throws Exception {
        // defer delays bindItemsToAdapter until subscription, so its view work happens on the main
        // thread and anything it throws becomes an error of the chain.
        return io.reactivex.Completable.defer(() -> bindItemsToAdapter(skuMetadataList));
    }

    public final void initSeekBars() {
        // Both bars follow one pattern: programmatic changes are ignored, user changes reapply the
        // effect, and the analytics event is sent only for updates that are not the end of a
        // touch.
        colorUnit = new SeekBarUnit.SecondSeekBarUnit(getView()) {
            @Override
            public void onProgressApplied(int value, boolean isFromUser, boolean isTouchEnd) {
                if (!isFromUser) {
                    return;
                }
                PeltaRelConsultationPanel.this.applyCurrentEffect();

                if (isTouchEnd) {
                    return;
                }
                final YMKHairCamEvent e = new YMKHairCamEvent(YMKHairCamEvent.Operation.COLOR_INTENSITY);
                e.send();
            }
        };

        // Both bars start at 50; the load chain then passes them to restoreIntensities.
        colorUnit.setProgressValue(50);
        colorUnit.setTitle(R.string.beautifier_color);

        shineUnit = new SeekBarUnit.FirstSeekBarUnit(getView()) {
            @Override
            public void onProgressApplied(int value, boolean isFromUser, boolean isTouchEnd) {
                if (!isFromUser) {
                    return;
                }
                PeltaRelConsultationPanel.this.applyCurrentEffect();

                if (isTouchEnd) {
                    return;
                }
                final YMKHairCamEvent e = new YMKHairCamEvent(YMKHairCamEvent.Operation.SHINE_INTENSITY);
                e.send();
            }
        };

        shineUnit.setProgressValue(50);
        shineUnit.setTitle(R.string.beautifier_hair_dye_shine);

        // Registers the newly created bars with the SKU unit.
        skuUnit.setSeekBars(colorUnit, shineUnit);
    }

    @WorkerThread
    @Override
    public CLMakeupLiveFilter createFilter() {
        // Enforces the worker-thread contract, since the apply step below blocks on a future.
        ThreadChecks.assertWorkerThread();

        CLMakeupLiveFilter liveFilter = cameraCtrl.getEffectCtrl().getRenderer().getFilter();
        // Without a live filter, or when the panel cannot apply yet, null is returned and the
        // current effect is left untouched.
        if (liveFilter == null || !canApplyEffect()) {
            return null;
        }

        final List<YMKPrimitiveData.ColorData> allColorSwatchList = new ArrayList<>();

        final PeltaRel.PeltaRelBuilder builder = new PeltaRel.PeltaRelBuilder();
        // The cast assumes the selected item is a ColorItemWrapper; its palette id serves as both
        // the color key and the configuration's palette id.
        final String itemId = ((ColorItemAdapter.ColorItemWrapper) adapter.getSelectedItem()).getPaletteId();
        final YMKPrimitiveData.ColorData colorSwatch = LiveBaseFragment.resolveBeautyData(skuUnit, getBeautyMode(), adapter);
        // When no color resolves for the selection, the hair dye effect is cleared and null is
        // returned.
        if (colorSwatch == null) {
            BaseCameraPanel.clearEffect(cameraCtrl, getBeautyMode());
            return null;
        }
        // Seek bar progress goes straight into the swatch: a color bar at 70 and a shine bar at 30
        // give color intensity 70 and shine intensity 30.
        colorSwatch.setColorIntensity(colorUnit.getProgress());
        colorSwatch.setShineIntensity(shineUnit.getProgress());
        allColorSwatchList.add(colorSwatch);

        // Pairs the single palette id with the single swatch; both lists hold exactly one element
        // here.
        builder.setColors(PeltaRel.createColors(Collections.singletonList(itemId), allColorSwatchList));

        // The pattern id is left empty, matching a panel with no pattern adapter; the PeltaRel
        // colors are attached as extra data.
        final ApplyEffectCtrl.ConfigurationBuilder configurationBuilder =
                cameraCtrl.getApplyEffectCtrl().newConfiguration(getBeautyMode())
                        .setPatternId("")
                        .setPaletteId(itemId)
                        .setColorList(allColorSwatchList)
                        .setShineIntensity(shineUnit.getProgress())
                        .setExtraData(builder.build());

        // Stores the first setting for this beauty mode before the feature is built and applied.
        PanelDataCenter.applyEffectToMode(getBeautyMode(), configurationBuilder.getSetting(0));
        final ApplyEffectCtrl.EffectFeature feature = configurationBuilder.build();

        try {
            // Blocks until applied and returns the filter only on success; on failure the
            // interrupt flag is restored where needed, the error is logged, and null is returned
            // at the end.
            cameraCtrl.getEffectCtrl().applyEffect(feature).get();
            return liveFilter;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Log.errorThrowable("MultiBrandFoundationPanel", "", e);
        } catch (ExecutionException e) {
            Log.errorThrowable("MultiBrandFoundationPanel", "", e);
        }

        return null;
    }

    /**
     * Intentionally empty: this panel has no pattern list.
     */
    @Override
    public void onPatternSelected(int position) {

    }

    /**
     * Color-click path: selects and centers the item, records the SKU, restores both intensities
     * for it on the network task executor, and reapplies the effect once that completes; errors
     * are only logged.
     */
    public void onItemSelected(int position) {
        adapter.setSelectedPosition(position);
        ScrollHelper.scrollToCenterItem(recyclerView, position);
        updateSelectedSku(((ColorItemAdapter.ColorItemWrapper) adapter.getSelectedItem()).getSkuItem());
        skuUnit.setSelectedPalette(((ColorItemAdapter.ColorItemWrapper) adapter.getSelectedItem()).getSkuItem());
        PeltaRelPanel.restoreIntensities(skuUnit, colorUnit, shineUnit, NetworkTaskHelper.getExecutor())
                .subscribe(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        applyCurrentEffect();
                    }
                }, ErrorConsumers.errorLogger);
    }

    /**
     * Applies the same visibility to both bars, and does nothing if either is still null, which is
     * the case before initSeekBars.
     */
    public final void applySeekBarVisibility(int visibility) {
        if (colorUnit == null || shineUnit == null) {
            return;
        }

        colorUnit.applyVisibility(visibility);
        shineUnit.applyVisibility(visibility);
    }

    public final void bindPaletteClicks() {
        // Color items start a tryout without animation and go through onItemSelected.
        adapter.setClickAction(MultiBrandPaletteAdapter.LivePaletteAdapter.ViewType.COLOR.ordinal(), new SelectableAdapter.ClickPredicate() {
            @Override
            public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
                LiveBaseFragment.startTryoutWithoutAnimation();
                onItemSelected(holder.getAdapterPosition());
                return true;
            }
        });
        // The none item takes the selection but calls resetPanel instead of applying a color,
        // which also hides the seek bars.
        adapter.setClickAction(MultiBrandPaletteAdapter.LivePaletteAdapter.ViewType.NONE.ordinal(), new SelectableAdapter.ClickPredicate() {
            @Override
            public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
                LiveBaseFragment.startTryoutWithoutAnimation();
                adapter.setSelectedPosition(holder.getAdapterPosition());
                resetPanel();
                return true;
            }
        });
    }

    @Override
    public ColorItemAdapter<?, ?, ?> createPaletteAdapter() {
        return new MultiBrandPaletteAdapter.LiveHairPaletteAdapter(getActivity());
    }

    /**
     * Called from onPanelCreated and again on every load, so each load starts with a new adapter
     * instance.
     */
    public final void initViews() {
        recyclerView = getPaletteRecyclerView();
        adapter = createPaletteAdapter();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only devices not classed as low-end enable hair detection, and onDestroy uses the same
        // check, so enabling and disabling stay paired.
        if (!DeviceTierHelper.isLowEndDevice()) {
            cameraCtrl.getEffectCtrl().getRenderer().setHairDetectionEnabled(true);
        }
    }

    @Override
    public SkuUnit2.Builder createSkuBuilder() {
        // Restricts the base SKU builder to the LIVE_ONLY supported mode.
        return super.createSkuBuilder()
                .setSupportedMode(SupportedMode.LIVE_ONLY);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!DeviceTierHelper.isLowEndDevice()) {
            cameraCtrl.getEffectCtrl().getRenderer().setHairDetectionEnabled(false);
        }
    }

    @Override
    public void onPanelCreated() {
        super.onPanelCreated();
        initViews();
    }

    @Override
    public MakeupLookSettings.BaseSetting getDataEditCenter() {
        return BeautyEffectBuilder.createPeltaRelData();
    }

    /**
     * No pattern list; the panel is palette only, as isPaletteOnly reports.
     */
    @Override
    public RecyclerView getPatternRecyclerView() {
        return null;
    }

    @Override
    public ColorItemAdapter<?, ?, ?> getPaletteAdapter() {
        return adapter;
    }

    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        return skuCallback;
    }

    @Override
    public @Nullable
    MultiBrandPatternAdapter getPatternAdapter() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the hair dye layout without attaching it to the container and keeps it in
        // rootView as well as returning it.
        rootView = inflater.inflate(R.layout.panel_live_cam_base_hair_dye, container, false);
        return rootView;
    }

    @Override
    public boolean isPaletteOnly() {
        return true;
    }

    @Override
    public YMKTryoutEvent.Page getTryoutPage() {
        return YMKTryoutEvent.Page.HAIR_CAM;
    }

    /**
     * SKU callback for the hair dye panel. Its page views are sent under the PeltaRel feature.
     */
    public static class ItemListener extends ConsultationPanelBase.ConsultationItemListener {
        public final PeltaRelConsultationPanel panel;

        public ItemListener(PeltaRelConsultationPanel panel) {
            // Qualified superclass construction binds the inherited inner listener to the given
            // panel; the typed reference is kept alongside it.
            panel.super();
            this.panel = panel;
        }

        @Override
        public void sendPageView() {
            new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.PeltaRel).send();
        }
    }
}
