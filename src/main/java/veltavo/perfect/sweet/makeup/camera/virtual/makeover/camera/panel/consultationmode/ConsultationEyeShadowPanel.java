/*
 * Drives the consultation-mode eye shadow grid. Palettes load off the main thread through skuUnit
 * and have their images fetched, then are bound to the palette adapter on the main thread, where
 * palette and sub-palette color rows get click handling. selectPaletteItem, createLoadTask and
 * applyLiveEffect each call selectNextPalette, which selects the clicked row together with a
 * partner row. The partner is the row indexOfSku returns for the item's SKU, or the row just after
 * an isolated item. applyLiveEffect runs on a worker thread, derives the colors and intensities
 * from the selected palette and pattern, and blocks until the camera control has applied the
 * effect.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import app.beauty.settings.BeautyEffectBuilder;
import app.beauty.settings.LiveBaseFragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.WorkerThread;

import app.editflow.ScrollHelper;
import executor.AppSchedulers;
import app.threading.ThreadChecks;
import app.appinfo.PfCommons;
import app.colorlist.BasePatternAdapter;
import app.colorlist.ColorItemAdapter;
import app.colorlist.SelectableAdapter;
import app.colorlist.SkuItemAdapter;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.CameraEyeShadowPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyeshadow.EyeShadowPaletteAdapter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyeshadow.EyeShadowPanel;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;

import checks.Preconditions2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public final class ConsultationEyeShadowPanel extends LiveGridPanel {

    /**
     * getDefaultSkuState returns this listener, which is bound to this panel.
     */
    public SkuPanel.SkuCallback skuListener = new EyeShadowFeatureListener(this);

    /**
     * Builds a new local SkuUnit over the field's SKU panel and binds it to paletteAdapter, then
     * sets the items, attaches the adapter and installs the click actions. It runs on the main
     * thread as the last task of createPaletteLoader.
     */
    private void loadPalettes(List palettes) {
        SkuUnit skuUnit = new SkuUnit(this.skuUnit.getSkuPanel());
        skuUnit.bindItem(paletteAdapter);
        paletteAdapter.setItems(palettes);
        recyclerView.setAdapter(paletteAdapter);
        setupPaletteListeners();
    }

    /**
     * A PALETTE row the adapter reports as isolated is ignored, while every other row starts the
     * tryout and is selected. For example, a SUB_PALETTE_COLOR_2 row gives isColorItem false, so
     * it is always selectable. The method always returns true.
     */
    private boolean onPaletteClicked(final SelectableAdapter.SelectableViewHolder holder) {
        final int position = holder.getAdapterPosition();
        final boolean isColorItem = holder.getItemViewType() == LiveEyeShadowPaletteAdapter.ViewType.PALETTE.ordinal();
        final boolean selectable = !isColorItem || !(((LiveEyeShadowPaletteAdapter) paletteAdapter).isIsolatedItem(position));

        if (selectable) {
            LiveBaseFragment.startTryoutWithoutAnimation();
            selectPaletteItem(holder.getAdapterPosition());
        }
        return true;
    }

    @Override
    public void selectPaletteItem(final int position) {
        super.selectPaletteItem(position);

        // After the base selection, the selection is widened to the pair of rows computed by
        // selectNextPalette.
        selectNextPalette();
    }

    @Override
    public void setupPaletteListeners() {
        super.setupPaletteListeners();

        // One predicate serves the palette row and every sub-palette view type, so all of them go
        // through onPaletteClicked.
        final SelectableAdapter.ClickPredicate clickPredicate = this::onPaletteClicked;
        paletteAdapter.setClickAction(LiveEyeShadowPaletteAdapter.ViewType.PALETTE.ordinal(), clickPredicate);
        paletteAdapter.setClickAction(LiveEyeShadowPaletteAdapter.ViewType.SUB_PALETTE_COLOR_1.ordinal(), clickPredicate);
        paletteAdapter.setClickAction(LiveEyeShadowPaletteAdapter.ViewType.SUB_PALETTE_COLOR_2.ordinal(), clickPredicate);
        paletteAdapter.setClickAction(LiveEyeShadowPaletteAdapter.ViewType.SUB_PALETTE_COLOR_3.ordinal(), clickPredicate);
        paletteAdapter.setClickAction(LiveEyeShadowPaletteAdapter.ViewType.SUB_PALETTE_COLOR_4.ordinal(), clickPredicate);
        paletteAdapter.setClickAction(LiveEyeShadowPaletteAdapter.ViewType.SUB_PALETTE_COLOR_5.ordinal(), clickPredicate);
        paletteAdapter.setClickAction(LiveEyeShadowPaletteAdapter.ViewType.SUB_PALETTE_COLOR_PICTURE.ordinal(), clickPredicate);
    }

    @Override
    public io.reactivex.Completable createLoadTask() {
        // The pairing runs only after the base load completes, because it reads the adapter's
        // selected position.
        return super.createLoadTask().andThen(io.reactivex.Completable.fromRunnable(this::selectNextPalette));
    }

    @Override
    @WorkerThread
    public CLMakeupLiveFilter applyLiveEffect() {
        // The method must stay off the main thread because it waits on the applyEffect future
        // below.
        ThreadChecks.assertNotMainThread();
        CLMakeupLiveFilter liveFilter = cameraCtrl.getMakeupCamCtrl().getRenderer().getFilter();
        // With no renderer filter yet, or when the base class refuses, nothing is applied and null
        // is returned.
        if (liveFilter == null || !canApplyEffect()) {
            return null;
        }

        final ColorItemAdapter.ColorItemWrapper paletteWrapper = (ColorItemAdapter.ColorItemWrapper) paletteAdapter.getSelectedItem();
        final BasePatternAdapter.PatternItem pattern = (BasePatternAdapter.PatternItem) patternAdapter.getSelectedItem();
        Preconditions2.checkNotNull(paletteWrapper);
        Preconditions2.checkNotNull(pattern);

        final String paletteGuid = paletteWrapper.getGuid();
        final String patternGuid = pattern.getGuid();
        final List<YMKPrimitiveData.ColorData> colorValues = paletteWrapper.getColors();
        final List<YMKPrimitiveData.ColorData> appliedColors;

        // a sub-palette applies only the colors at its indices, with its own intensities
        if (!TextUtils.isEmpty(paletteWrapper.getPalette().getSubPaletteId())) {
            // Intensities for the sub-palette are looked up by pattern GUID, palette GUID and
            // sub-palette id, one per entry of colorIndices.
            List<Integer> palColorValues = PanelDataCenter.getIntegerIdsWith(patternGuid, paletteGuid, paletteWrapper.getPalette().getSubPaletteId());

            // Writes intensity i onto the color at colorIndices[i], skipping entries past either
            // list. For example, indices [2,0] with intensities [40] and three colors set color 2
            // to 40 and leave color 0 unchanged. The write changes colorValues in place.
            for (int i = 0; i < paletteWrapper.getPalette().getColorIndices().size(); i++) {
                if (i < palColorValues.size() && (Integer) paletteWrapper.getPalette().getColorIndices().get(i) < colorValues.size()) {
                    colorValues.get((Integer) paletteWrapper.getPalette().getColorIndices().get(i)).setIntensity(palColorValues.get(i));
                }
            }

            // Collects the indexed colors in index order, so indices [2,0] yield [color 2, color
            // 0]; an index past the color list is dropped.
            List<YMKPrimitiveData.ColorData> palColorValues2 = new ArrayList<>();
            for (int i = 0; i < paletteWrapper.getPalette().getColorIndices().size(); i++) {
                if ((Integer) paletteWrapper.getPalette().getColorIndices().get(i) < colorValues.size()) {
                    palColorValues2.add(colorValues.get((Integer) paletteWrapper.getPalette().getColorIndices().get(i)));
                }
            }
            appliedColors = palColorValues2;
        } else {
            // Without a sub-palette, every color is applied, with the defaults for this pattern
            // and palette pair filled in by fillValues.
            final List<Integer> paletteDefaults = PanelDataCenter.getIntegerIds(patternGuid, paletteGuid);
            TemplateConsts.PrimitiveDefaults.fillValues(colorValues, paletteDefaults, 0);
            appliedColors = colorValues;
        }

        {
            // selectNextPalette changes the adapter selection and scrolls the list, so it is
            // posted to the UI thread instead of running on this worker.
            PfCommons.runOnUiThread(this::selectNextPalette);
        }

        // apply
        final ApplyEffectCtrl.ConfigurationBuilder cfgBuilder = cameraCtrl.getMakeupCamCtrl().getApplyEffectCtrl().newConfiguration(getBeautyMode())
                .setPatternGuid(patternGuid)
                .setPaletteGuid(paletteGuid)
                .setColors(appliedColors);
        // The mode's stored configuration is updated from configuration 0 before the feature is
        // built.
        PanelDataCenter.applyEffectToMode(getBeautyMode(), cfgBuilder.getConfiguration(0));
        // The payload is built from the full colorValues list, which already holds any sub-palette
        // intensities, and from the palette's color indices, not from appliedColors.
        ApplyEffectCtrl.EffectFeature effectFeature = cfgBuilder.setPayloadForAll(CameraEyeShadowPanel.buildMakeup(patternGuid, paletteGuid, colorValues, paletteWrapper.getPalette().getColorIndices(), NetworkTaskHelper.getDefault())).build();
        try {
            // Blocks until the effect is applied. An interrupt restores the thread's interrupt
            // flag; either failure is logged and returns null.
            cameraCtrl.getMakeupCamCtrl().applyEffect(effectFeature).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Log.errorThrowable("MultiBrandEyeShadowPanel", "", e);
            return null;
        } catch (ExecutionException e) {
            Log.errorThrowable("MultiBrandEyeShadowPanel", "", e);
            return null;
        }
        return liveFilter;
    }

    /**
     * Acts only when the first selected position is above 0, so row 0 or no selection (-1) changes
     * nothing. If indexOfSku points back at the row itself, an isolated item adds the following
     * row; otherwise the method returns with the selection unchanged. For example, with row 3
     * selected and its SKU found at row 1, rows {3,1} become selected.
     */
    public final void selectNextPalette() {
        int firstSelectedPosition = paletteAdapter.getFirstSelectedPosition();
        if (firstSelectedPosition > 0) {
            List<Integer> selected = new ArrayList<>();
            selected.add(firstSelectedPosition);
            final ColorItemAdapter.ColorItemWrapper item = (ColorItemAdapter.ColorItemWrapper) paletteAdapter.getItem(firstSelectedPosition);
            int next = ((LiveEyeShadowPaletteAdapter) paletteAdapter).indexOfSku(item.getPaletteItem().getSkuId());
            if (next == firstSelectedPosition) {
                if (((LiveEyeShadowPaletteAdapter) paletteAdapter).isIsolatedItem(next)) {
                    selected.add(firstSelectedPosition + 1);
                } else {
                    //no isolated item, only one level
                    return;
                }
            } else {
                selected.add(next);
            }

            paletteAdapter.setSelectedPositions(selected);
            // Scrolls to the larger of the two positions; in the example above that is row 3.
            next = Math.max(selected.get(0), selected.get(1));
            ScrollHelper.postScrollIntoViewDefault(getPaletteRecyclerView(), next);
        }
    }

    /**
     * The selection is cleared at once on the calling thread. Palette data and images then load on
     * the background scheduler, and binding the adapter and removing the item animator happen on
     * the main thread.
     */
    @Override
    public io.reactivex.Completable createPaletteLoader() {
        paletteAdapter.clearSelection();
        return io.reactivex.Single.fromCallable(this::loadPaletteData)
                .flatMap(EyeShadowPanel::fetchPaletteImages)
                .subscribeOn(AppSchedulers.background)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMapCompletable(this::buildPaletteTask)
                .andThen(io.reactivex.Completable.fromRunnable(this::clearItemAnimator));
    }

    private List<veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2.PaletteItem> loadPaletteData() throws Exception {
        // blockingGet is acceptable here because createPaletteLoader subscribes this call on the
        // background scheduler.
        return skuUnit.loadPalettes().blockingGet();
    }

    private io.reactivex.CompletableSource buildPaletteTask(List repoCallResultWithParsedData) throws Exception {
        return io.reactivex.Completable.fromRunnable(() -> loadPalettes(repoCallResultWithParsedData));
    }

    private void clearItemAnimator() {
        // A null item animator turns off RecyclerView item change animations for this list.
        recyclerView.setItemAnimator(null);
    }

    @Override
    public boolean isEffectSelected() {
        if (paletteAdapter != null) {
            // True unless the first selected row is the blank item; false while the adapter does
            // not exist yet.
            return !((LiveEyeShadowPaletteAdapter) paletteAdapter).isBlankItem(paletteAdapter.getFirstSelectedPosition());
        } else {
            return false;
        }
    }

    @Override
    public ColorItemAdapter<?, ?, ?> createPaletteAdapter() {
        // The anonymous subclass makes every bound row show its item name.
        return new LiveEyeShadowPaletteAdapter(getActivity()) {
            @Override
            public void onBindViewHolder(EyeShadowPaletteAdapter.ItemViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                holder.setItemNameVisibility(View.VISIBLE);
            }
        };
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_SHADOW;
    }

    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        return skuListener;
    }

    @Override
    public MakeupLookSettings.BaseSetting getDefaultSetting() {
        return BeautyEffectBuilder.createEyeShadowData();
    }

    
    public boolean hasCustomLayout() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; rootView keeps the inflated view.
        rootView = inflater.inflate(R.layout.panel_unit_live_2gridview_eyeshadow, container, false);
        return rootView;
    }
}
