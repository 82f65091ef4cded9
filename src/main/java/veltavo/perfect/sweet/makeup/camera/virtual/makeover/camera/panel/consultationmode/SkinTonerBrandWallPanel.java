/*
 * Runs the multi-brand skin toner wall, a palette-only panel with no pattern list. initViews sets
 * its own adapter and list view when the panel is created and again at each load. Loading queries
 * the SKU list on the database scheduler and binds it on the main thread; createApplyObservable
 * follows the load by restoring the selection and applying it. A colour tap selects the item,
 * centres it, records the SKU, applies the effect and reorders accessibility traversal, while the
 * none item resets the panel. createFilter applies one resolved colour with an empty pattern id on
 * a worker thread.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import com.pf.ymk.model.YMKFeatures;
import analytics2.FeatureRoomPageViewEvent;
import app.beauty.settings.BeautyEffectBuilder;
import app.beauty.settings.LiveBaseFragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import app.colorlist.ColorItemAdapter;
import app.colorlist.SelectableAdapter;
import app.content.AccessibilityUtils;
import app.editflow.ScrollHelper;
import app.ids.YmkDatabase;
import app.threading.ThreadChecks;
import app.util.HangupListeners;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.BaseCameraPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;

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

public final class SkinTonerBrandWallPanel extends ConsultationPanelBase {
    /**
     * initViews replaces both fields at panel creation and again at every load, so each reload
     * starts with a new adapter.
     */
    public RecyclerView recyclerView;
    public ColorItemAdapter<?, ?, ?> adapter;
    public SkuPanel.SkuCallback skuCallback = new ItemListener(this);

    /**
     * Runs on the main thread after the query. The adapter is bound to a fresh SkuUnit over the
     * unit's SKU panel, filled and attached to the list view, and only then given its click
     * actions.
     */
    private void bindItemsToAdapter(List list) {
        new SkuUnit(skuUnit.getSkuPanel()).bindItem(adapter);
        adapter.setItems2(list);
        recyclerView.setAdapter(adapter);
        bindPaletteClicks();
    }

    /**
     * Runs after a reload. restoreSelection picks the selection on the new adapter, and the SKU is
     * recorded and the effect applied only when a position is selected (not -1).
     */
    private void refreshSelectedItem() {
        restoreSelection();
        if (adapter.getFirstSelectedPosition() != -1) {
            final ColorItemAdapter.ColorItemWrapper itemWrapper = (ColorItemAdapter.ColorItemWrapper) adapter.getSelectedItem();
            updateSelectedSku(itemWrapper.getPaletteItem());
            applyCurrentEffect();
        }
    }

    @Override
    public void warnAccessibilityOrder(Activity activity) {
        // Does nothing once the activity is no longer alive, so views are looked up only on a live
        // activity.
        if (HangupListeners.activityAlive(activity).isAlive()) {
            View topBar = activity.findViewById(R.id.cameraTopBarContainer);
            View brandWaterMark = activity.findViewById(R.id.brand_watermark_container);
            View consultationMode = activity.findViewById(R.id.consultation_mode_preview_text);
            View menuPanel = activity.findViewById(R.id.live_makeup_main_menu);
            View brandList = activity.findViewById(R.id.liveCameraCategoryContainer);
            View photoButtons = activity.findViewById(R.id.cameraMediaButtonContainer);
            View shopGallery = activity.findViewById(R.id.liveCamShowPatternButton);

            // Each call places the first view before the view with the given id in accessibility
            // traversal. This chains the top bar, consultation text and watermark; then the menu,
            // brand list, photo buttons and camera mode; and the shop gallery button before the
            // sub menu list.
            AccessibilityUtils.setTraversalBefore(topBar, R.id.consultation_mode_preview_text);
            AccessibilityUtils.setTraversalBefore(consultationMode, R.id.brand_watermark_container);
            // The watermark is followed by the product brand name when isNonPerfectBrand holds,
            // and otherwise by the one-brand back button.
            AccessibilityUtils.setTraversalBefore(brandWaterMark, isNonPerfectBrand() ? R.id.product_brand_name : R.id.onebrand_back_button);
            AccessibilityUtils.setTraversalBefore(menuPanel, R.id.liveCameraCategoryContainer);
            AccessibilityUtils.setTraversalBefore(brandList, R.id.cameraMediaButtonContainer);
            AccessibilityUtils.setTraversalBefore(photoButtons, R.id.cameraModeContainer);
            AccessibilityUtils.setTraversalBefore(shopGallery, R.id.livePanelSubMenuRecyclerView);
        }
    }

    /**
     * Returns false with no adapter or no selected position. Otherwise it returns true only when
     * the unit's brand is non-empty and differs from the literal below, and the selected item's
     * product name is non-empty. For example, an empty product name gives false.
     */
    public boolean isNonPerfectBrand() {
        final int position = adapter != null ? adapter.getFirstSelectedPosition() : -1;
        if (adapter == null || position == -1) {
            return false;
        }
        final String brand = skuUnit.getSkuInfo().getBrand();
        final String product = ((ColorItemAdapter.ColorItemWrapper) adapter.getSelectedItem()).getPaletteItem().skuInfo.getProductName();
        return !("Perfect".equals(brand) || TextUtils.isEmpty(brand) || TextUtils.isEmpty(product));
    }

    /**
     * initViews runs first, on the caller's thread, so the items loaded here are bound to a new
     * adapter.
     */
    public final io.reactivex.Completable createLoadObservable() {
        initViews();
        return io.reactivex.Single.fromCallable(() -> loadSkuList())
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMapCompletable(list -> createApplyCompletable(list));

    }

    private List loadSkuList() throws Exception {
        final List skuMetadataList = com.torletro.youcammakeup.kernelctrl.sku.SkuManager2.getSkuDao().getSkuInfoWithFilter(skuUnit.getSkuSource());
        return skuMetadataList;
    }

    private io.reactivex.CompletableSource createApplyCompletable(List skuMetadataList) throws Exception {
        return io.reactivex.Completable.fromRunnable(() -> {
            bindItemsToAdapter(skuMetadataList);
        });
    }

    @WorkerThread
    @Override
    public CLMakeupLiveFilter createFilter() {
        ThreadChecks.assertWorkerThread();

        CLMakeupLiveFilter filter = cameraCtrl.getEffectCtrl().getRenderer().getFilter();
        // With no filter, or when canApplyEffect refuses, the effect is left untouched and null is
        // returned.
        if (filter != null && canApplyEffect()) {
            String itemId = ((ColorItemAdapter.ColorItemWrapper) adapter.getSelectedItem()).getGuid();

            // Resolves a single colour rather than a list; a null result clears the skin toner
            // effect and returns null.
            YMKPrimitiveData.ColorData colorSwatch = LiveBaseFragment.resolveBeautyData(skuUnit, getBeautyMode(), adapter);
            if (colorSwatch == null) {
                BaseCameraPanel.clearEffect(cameraCtrl, getBeautyMode());
                return null;
            }

            // Unlike the lipstick and eye colour walls, this configuration has an empty pattern id
            // and no extra data. Its colour list holds just the resolved colour.
            final ApplyEffectCtrl.ConfigurationBuilder builder = cameraCtrl.getApplyEffectCtrl().newConfiguration(getBeautyMode())
                    .setPatternId("")
                    .setPaletteId(itemId)
                    .setColorList(Collections.singletonList(colorSwatch));

            PanelDataCenter.applyEffectToMode(getBeautyMode(), builder.getSetting(0));
            final ApplyEffectCtrl.EffectFeature feature = builder.build();

            try {
                // Blocks until the apply finishes and then returns the filter. An interrupt
                // restores the interrupt flag, and either failure is logged and ends in null.
                cameraCtrl.getEffectCtrl().applyEffect(feature).get();
                return filter;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                Log.errorThrowable("MultiBrandFoundationPanel", "", e);
            } catch (ExecutionException e) {
                Log.errorThrowable("MultiBrandFoundationPanel", "", e);
            }
        }

        return null;
    }

    @Override
    public io.reactivex.Completable createApplyObservable() {
        // The refresh runs only after binding completes, on the main thread where the load
        // finished, so restoreSelection sees the new items.
        return createLoadObservable()
                .andThen(io.reactivex.Completable.fromRunnable(() -> refreshSelectedItem()));
    }

    /**
     * The selection and the pending position both take the tapped position. The accessibility
     * order is set again because the watermark's traversal target depends on the selected item.
     */
    public void onPositionSelected(int position) {
        adapter.setSelectedPosition(position);
        adapter.setPendingPosition(position);
        ScrollHelper.scrollToCenterItem(recyclerView, position);
        final ColorItemAdapter.ColorItemWrapper itemWrapper = (ColorItemAdapter.ColorItemWrapper) adapter.getSelectedItem();
        updateSelectedSku(itemWrapper.getPaletteItem());
        applyCurrentEffect();
        warnAccessibilityOrder(getActivity());
    }

    public final void bindPaletteClicks() {
        // Click actions are keyed by the ordinal of a LivePaletteAdapter view type, which matches
        // the adapter that createPaletteAdapter builds.
        adapter.setClickAction(MultiBrandPaletteAdapter.LivePaletteAdapter.ViewType.COLOR.ordinal(), new SelectableAdapter.ClickPredicate() {
            @Override
            public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
                LiveBaseFragment.startTryoutWithoutAnimation();
                onPositionSelected(holder.getAdapterPosition());
                return true;
            }
        });
        adapter.setClickAction(MultiBrandPaletteAdapter.LivePaletteAdapter.ViewType.NONE.ordinal(), new SelectableAdapter.ClickPredicate() {
            @Override
            public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
                LiveBaseFragment.startTryoutWithoutAnimation();
                // The pending position copies the adapter's first selected position, and then
                // resetPanel runs instead of an effect being applied.
                adapter.setSelectedPosition(holder.getAdapterPosition());
                adapter.setPendingPosition(adapter.getFirstSelectedPosition());
                resetPanel();
                return true;
            }
        });
    }

    /**
     * Empty, because this wall has no pattern list.
     */
    @Override
    public void onPatternSelected(int position) {

    }

    @Override
    public ColorItemAdapter<?, ?, ?> createPaletteAdapter() {
        return new MultiBrandPaletteAdapter.LivePaletteAdapter(getActivity(), SkuBeautyMode.FeatureMode.SKIN_TONE);
    }

    @Override
    public RecyclerView getPatternRecyclerView() {
        return null;
    }

    @Override
    public ColorItemAdapter<?, ?, ?> getPaletteAdapter() {
        return adapter;
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.SKIN_TONER;
    }

    @Override
    public @Nullable MultiBrandPatternAdapter getPatternAdapter() {
        return null;
    }


    public final void initViews() {
        recyclerView = getPaletteRecyclerView();
        adapter = createPaletteAdapter();
    }

    @Override
    public void onPanelCreated() {
        // The base creation runs first; initViews then fetches the palette list view and a first
        // adapter.
        super.onPanelCreated();
        initViews();
    }

    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        return skuCallback;
    }

    @Override
    public boolean isPaletteOnly() {
        return true;
    }

    @Override
    public MakeupLookSettings.BaseSetting getDataEditCenter() {
        return BeautyEffectBuilder.createSkinTonerData();
    }

    public static class ItemListener extends ConsultationPanelBase.ConsultationItemListener {
        public final SkinTonerBrandWallPanel panel;

        public ItemListener(SkinTonerBrandWallPanel panel) {
            panel.super();
            this.panel = panel;
        }

        @Override
        public void sendPageView() {
            new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.Foundation).send();
        }
    }
}
