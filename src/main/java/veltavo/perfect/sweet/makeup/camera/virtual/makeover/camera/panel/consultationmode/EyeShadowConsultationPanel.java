/*
 * Runs the eye shadow panel in consultation mode: it loads palette SKUs into a palette list,
 * reacts to taps on palette and sub-palette colour rows, and applies the chosen palette and
 * pattern to the live camera filter. createPaletteLoadChain empties the list, reads palettes and
 * their images on the database query scheduler, then binds the items and click actions on the main
 * thread. applyMakeupFilter runs on a worker thread, builds the colour data (with stored
 * intensities for sub-palettes) and blocks until the effect controller has applied it.
 * refreshSelectedPalettes keeps two related rows selected together after loads, taps and effect
 * application.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import app.beauty.settings.BeautyEffectBuilder;
import app.beauty.settings.LiveBaseFragment;

import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import app.appinfo.PfCommons;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.CameraEyeShadowPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyeshadow.EyeShadowPanel;

import checks.Preconditions2;

import app.colorlist.SkuItemAdapter;
import app.colorlist.ColorItemAdapter;
import app.colorlist.BasePatternAdapter;
import app.colorlist.SelectableAdapter;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;

import app.ids.YmkDatabase;

import app.editflow.ScrollHelper;

import app.threading.ThreadChecks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

public final class EyeShadowConsultationPanel extends ConsultationPanelBase2
{
    /**
     * Default SKU callback returned by getDefaultSkuState; it sends the eye shadow page-view
     * event.
     */
    public SkuPanel.SkuCallback skuPanelListener = new EyeShadowEventListener(this);

    /**
     * Runs on the main thread at the end of the load chain. A new SkuUnit that shares this panel's
     * SkuPanel is bound to the adapter before the items are set. The adapter is then set on the
     * recycler again and the click actions are reattached.
     */
    private void setupPalettes(final List items) {
        final SkuUnit skuUnit = new SkuUnit(this.skuUnit.getSkuPanel());
        skuUnit.bindItem(this.paletteAdapter);
        this.paletteAdapter.setItems2(items);
        this.paletteRecycler.setAdapter(this.paletteAdapter);
        this.bindPaletteListeners();
    }

    /**
     * Returns true in both branches, so the tap counts as handled even when it is skipped. Any
     * other view type, or a palette row that is not isolated, starts tryout and applies the tapped
     * position.
     */
    private boolean onPaletteClicked(final SelectableAdapter.SelectableViewHolder holder) {
        final int adapterPosition = holder.getAdapterPosition();
        // An isolated palette header is not applied on click.
        if (!(holder.getItemViewType() == LiveEyeShadowPaletteAdapter.ViewType.PALETTE.ordinal()) || !((LiveEyeShadowPaletteAdapter) this.paletteAdapter).isIsolatedItem(adapterPosition)) {
            LiveBaseFragment.startTryoutWithoutAnimation();
            this.applyPaletteSelection(holder.getAdapterPosition());
            return true;
        }
        return true;
    }

    @Override
    public io.reactivex.Completable createPaletteLoadChain() {
        // The old selection and items are dropped and the empty adapter is bound before the async
        // load starts, so old palettes are not shown while new ones load.
        this.paletteAdapter.clearSelection();
        this.paletteAdapter.setItems2(Collections.emptyList());
        this.paletteRecycler.setAdapter(this.paletteAdapter);
        // fetchSkuItems blocks on loadPalettes; this is allowed because the callable is subscribed
        // on the query scheduler. Binding and the item-animator change then happen on the main
        // thread, in that order. Any error ends the returned Completable.
        return io.reactivex.Single.fromCallable(() -> this.fetchSkuItems())
                .flatMap(EyeShadowPanel::fetchPaletteImages)
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMapCompletable(list -> this.createPaletteApplyTask(list))
                .andThen(io.reactivex.Completable.fromRunnable(() -> this.disableItemAnimator()));
    }

    @Override
    public void applyPaletteSelection(final int position) {
        // The base selection runs first, so the paired highlight is computed from the new first
        // selected position.
        super.applyPaletteSelection(position);
        this.refreshSelectedPalettes();
    }

    @Override
    public void bindPaletteListeners() {
        super.bindPaletteListeners();
        // A single predicate serves the palette view type and every sub-palette view type: five
        // colour cells and the picture cell.
        final SelectableAdapter.ClickPredicate listener = holder -> this.onPaletteClicked(holder);
        this.paletteAdapter.setClickAction(LiveEyeShadowPaletteAdapter.ViewType.PALETTE.ordinal(), listener);
        this.paletteAdapter.setClickAction(LiveEyeShadowPaletteAdapter.ViewType.SUB_PALETTE_COLOR_1.ordinal(), listener);
        this.paletteAdapter.setClickAction(LiveEyeShadowPaletteAdapter.ViewType.SUB_PALETTE_COLOR_2.ordinal(), listener);
        this.paletteAdapter.setClickAction(LiveEyeShadowPaletteAdapter.ViewType.SUB_PALETTE_COLOR_3.ordinal(), listener);
        this.paletteAdapter.setClickAction(LiveEyeShadowPaletteAdapter.ViewType.SUB_PALETTE_COLOR_4.ordinal(), listener);
        this.paletteAdapter.setClickAction(LiveEyeShadowPaletteAdapter.ViewType.SUB_PALETTE_COLOR_5.ordinal(), listener);
        this.paletteAdapter.setClickAction(LiveEyeShadowPaletteAdapter.ViewType.SUB_PALETTE_COLOR_PICTURE.ordinal(), listener);
    }

    @Override
    public io.reactivex.Completable loadData(final boolean b) {
        // The refresh runs only after the base load completes, so a restored selection also gets
        // its paired row selected.
        return super.loadData(b).andThen(io.reactivex.Completable.fromRunnable(() -> this.refreshSelectedPalettes()));
    }

    @Override
    @WorkerThread
    public CLMakeupLiveFilter applyMakeupFilter() {
        // applyEffect(...).get() below blocks until the effect is applied, so this method must not
        // run on the main thread.
        ThreadChecks.assertWorkerThread();
        final CLMakeupLiveFilter filter = this.cameraCtrl.getEffectCtrl().getFilterProvider().getFilter();
        // Returns null, and applies nothing, when there is no filter or no valid selection.
        if (filter == null || !this.hasValidSelection()) {
            return null;
        }
        // Both casts assume the selected items have these types. checkNotNull fails at once if
        // either adapter has nothing selected.
        final ColorItemAdapter.ColorItemWrapper skuItem = (ColorItemAdapter.ColorItemWrapper) this.paletteAdapter.getSelectedItem();
        final BasePatternAdapter.PatternItem patternItem = (BasePatternAdapter.PatternItem) this.patternAdapter.getSelectedItem();
        Preconditions2.checkNotNull(skuItem);
        Preconditions2.checkNotNull(patternItem);
        final String paletteGuid = skuItem.getGuid();
        final String patternGuid = patternItem.getGuid();
        final List<YMKPrimitiveData.ColorData> colors = skuItem.getColors();
        final List<YMKPrimitiveData.ColorData> appliedColors;
        // Sub-palette example: colorIndices [2, 0], stored intensities [40, 70] and three colours
        // give colours[2] intensity 40 and colours[0] intensity 70. The applied list is then
        // [colours[2], colours[0]]. Indices at or past colors.size() are skipped, and indices with
        // no matching intensity keep their current intensity.
        if (!TextUtils.isEmpty(skuItem.getSku().getSubPaletteId())) {
            // Apply the stored intensities to the colors of the sub-palette and keep only those colors.
            final List<Integer> intensities = PanelDataCenter.getIntegerIdsWith(patternGuid, paletteGuid, skuItem.getSku().getSubPaletteId());
            for (int i = 0; i < skuItem.getSku().getColorIndices().size(); ++i) {
                if (i < intensities.size() && skuItem.getSku().getColorIndices().get(i) < colors.size()) {
                    // The ColorData objects are changed in place, so the full colors list passed
                    // to buildMakeup below carries the same intensities.
                    colors.get((int) skuItem.getSku().getColorIndices().get(i)).setIntensity(intensities.get(i));
                }
            }
            // The order follows colorIndices, not the palette's colour order. A repeated index
            // adds the same colour twice.
            appliedColors = new ArrayList<YMKPrimitiveData.ColorData>();
            for (int j = 0; j < skuItem.getSku().getColorIndices().size(); ++j) {
                if (skuItem.getSku().getColorIndices().get(j) < colors.size()) {
                    appliedColors.add(colors.get((int) skuItem.getSku().getColorIndices().get(j)));
                }
            }
        }
        else {
            // Without a sub-palette, the palette's colours are filled from the values stored for
            // this pattern and palette, and the whole list is applied.
            TemplateConsts.PrimitiveDefaults.fillValues(colors, PanelDataCenter.getIntegerIds(patternGuid, paletteGuid), 0);
            appliedColors = colors;
        }
        // This method runs on a worker thread, and the refresh changes adapter selection and
        // scrolls the list, so it is posted to the UI thread.
        PfCommons.runOnUiThread(() -> this.refreshSelectedPalettes());
        final ApplyEffectCtrl.ConfigurationBuilder configuration = this.cameraCtrl.getEffectCtrl().getConfigurationFactory().newConfiguration(this.getBeautyMode()).setPatternGuid(patternGuid).setPaletteGuid(paletteGuid).setColors(appliedColors);
        // The mode's effect (its first setting, with the intensity) is recorded for the beauty mode.
        PanelDataCenter.applyEffectToMode(this.getBeautyMode(), configuration.getSetting(0));
        // setColors above got only the applied colours. The payload for all settings is built from
        // the full colors list together with the SKU's colour indices and the current setting.
        final ApplyEffectCtrl.EffectFeature effect = configuration.setPayloadForAll(CameraEyeShadowPanel.buildMakeup(patternGuid, paletteGuid, colors, skuItem.getSku().getColorIndices(), NetworkTaskHelper.getCurrentSetting())).build();
        try {
            // Blocks until the effect has been applied. The filter is returned only on success.
            this.cameraCtrl.getEffectCtrl().applyEffect(effect).get();
            return filter;
        }
        catch (InterruptedException ex) {
            // Sets the interrupt flag again so that code later on this worker thread can still see
            // the interrupt.
            Thread.currentThread().interrupt();
            Log.errorThrowable("OneBrandEyeShadowPanel", "", ex);
            return null;
        }
        catch (ExecutionException ex2) {
            Log.errorThrowable("OneBrandEyeShadowPanel", "", ex2);
            return null;
        }
    }

    /**
     * Example: the first selected row is 5 and its SKU's row is 3, so rows [5, 3] are selected and
     * the list scrolls to 5. If the SKU's row is 5 itself and that row is isolated, rows [5, 6]
     * are selected and the list scrolls to 6. If row 5 is not isolated, the selection is left
     * unchanged.
     */
    public final void refreshSelectedPalettes() {
        final int firstSelectedPosition = this.paletteAdapter.getFirstSelectedPosition();
        // A first selected position of 0 or below is skipped, including position 0 itself.
        if (firstSelectedPosition <= 0) {
            return;
        }
        final List<Integer> list = new ArrayList<Integer>();
        list.add(firstSelectedPosition);
        final ColorItemAdapter.ColorItemWrapper item = (ColorItemAdapter.ColorItemWrapper) this.paletteAdapter.getItem(firstSelectedPosition);
        final int indexOfSku = ((LiveEyeShadowPaletteAdapter) this.paletteAdapter).indexOfSku(item.getPaletteItem().getSkuId());
        if (indexOfSku == firstSelectedPosition) {
            if (!((LiveEyeShadowPaletteAdapter) this.paletteAdapter).isIsolatedItem(indexOfSku)) {
                return;
            }
            list.add(firstSelectedPosition + 1);
        }
        else {
            list.add(indexOfSku);
        }
        this.paletteAdapter.setSelectedPositions(list);
        // Scrolling to the larger of the two positions brings the lower row of the pair into view.
        ScrollHelper.postScrollIntoViewDefault(this.getRecyclerView(), Math.max(list.get(0), list.get(1)));
    }

    private List<veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2.PaletteItem> fetchSkuItems() throws Exception {
        return this.skuUnit.loadPalettes().blockingGet();
    }

    private io.reactivex.CompletableSource createPaletteApplyTask(final List list) throws Exception {
        return io.reactivex.Completable.fromRunnable(() -> this.setupPalettes(list));
    }

    private void disableItemAnimator() {
        // Passing null removes item change animations from the palette list once loading has
        // finished.
        this.paletteRecycler.setItemAnimator(null);
    }

    @Override
    public boolean hasValidSelection2() {
        // False when there is no adapter, or when the first selected position holds the
        // placeholder item.
        return this.paletteAdapter != null && !((LiveEyeShadowPaletteAdapter) this.paletteAdapter).isPlaceholderItem(this.paletteAdapter.getFirstSelectedPosition());
    }

    @Override
    public ColorItemAdapter<?, ?, ?> createAdapter() {
        return new LiveEyeShadowPaletteAdapter(this.getActivity());
    }

    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        return this.skuPanelListener;
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_SHADOW;
    }

    @Override
    public MakeupLookSettings.BaseSetting getDataEditor() {
        return BeautyEffectBuilder.createEyeShadowData();
    }

    @Override
    public boolean isFeatureEnabled() {
        return false;
    }
}
