/*
 * Drives the live-camera eye shadow panel. A background load fetches the palette list and its
 * images, and the main thread then fills the palette adapter and reselects the remembered palette
 * held in currentPalette. Color picker callbacks let the user preview, edit, save and reset
 * palette colors, keeping the edits in CustomColorCache and CustomColorStore and pushing them
 * through PanelDataCenter. The shimmer switch sets two flags, applyActive and shimmerOn.
 * applyShimmerToAll, getShimmerIntensity and applyCurrentEffect read these flags when they rewrite
 * colors. applyCurrentEffect runs on a worker thread and builds the engine payload with the static
 * buildMakeup.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;

import app.beauty.settings.LiveBaseFragment;
import app.beauty.settings.BeautyEffectBuilder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.colorlist.BasePatternAdapter;
import app.colorlist.ColorItemAdapter;
import app.colorlist.SelectableAdapter;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMK1To1TryoutEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.ColorPickerCallbacks;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.ColorPickerUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyeshadow.EyeShadowPanel;

import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;

import checks.Preconditions2;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.sku.PaletteSource;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.concurrent.CallingThread;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.ItemSettings;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;

import customcolor.CustomColorCache;
import customcolor.CustomColorStore;

import app.appinfo.PfCommons;
import app.concurrent.MainThread;

import rx.ErrorConsumers;

import executor.AppSchedulers;

import app.threading.ThreadChecks;

import app.tracing.TraceSections;

import analytics2.FeatureRoomPageViewEvent;

import app.util.CollectionUtils;
import app.util.ViewSet;

import ui.BusyIndicator;
import app.editflow.MoreButtonPanel;
import app.editflow.ScrollHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

import io.reactivex.Single;
import io.reactivex.SingleSource;

public final class CameraEyeShadowPanel extends CameraPatternPalettePanel {

    /**
     * The panel's default SKU callback, returned by getDefaultSkuState; its only override sends a
     * feature page view event when the panel is shown.
     */
    public SkuPanel.SkuCallback skuCallback = new FeatureClickListener();
    /**
     * While true, the shimmer toggle overrides the colors' own shimmer. getShimmerIntensity then
     * answers 100 or 0 from the switch, applyCurrentEffect rewrites shimmer on the selected item,
     * updateShimmerButton mirrors shimmerOn, and pre-apply reapplies shimmer to every item. It is
     * set by a switch click or afterInitRecyclerView and cleared only by resetShimmerState.
     */
    public boolean applyActive;
    /**
     * The shimmer flag written into every color while applyActive is true; shouldToggleShimmer
     * compares it with the live makeup to decide whether to flip it.
     */
    public boolean shimmerOn;

    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        return skuCallback;
    }

    /**
     * Its activated state is the shown shimmer state, and getShimmerIntensity reads it back as the
     * source of 100 or 0 while applyActive is set.
     */
    public View shimmerSwitcherButton;
    /**
     * Groups the pattern menu container, the shimmer switch and the divider, so that
     * afterInitRecyclerView can show or hide them together.
     */
    public ViewSet eyeShadowViewSet;
    public View patternMenuContainer;
    public ColorPickerUnit colorPickerUnit;

    /**
     * The palette to reselect after the list is rebuilt. It is captured before a reload, and
     * restoreCurrentPalette always resets it to NONE when it finishes, so each capture is restored
     * at most once.
     */
    public SkuUnit2.PaletteItem currentPalette
            = SkuUnit2.PaletteItem.NONE;

    public boolean isMultiColorPanel() {
        return true;
    }

    @Override
    public void syncPaletteSelection() {
        restoreCurrentPalette();
    }

    @Override
    public io.reactivex.Completable initPaletteRecyclerView() {
        final TraceSections.Section section = TraceSections.begin("CameraEyeShadowPanel", "initPaletteRecyclerView");
        return Single.fromCallable(this::loadPalettes)
                .flatMap(this::loadPaletteResources)
                .subscribeOn(AppSchedulers.BACKGROUND)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSuccess(list -> setPalettes(section, list))
                .ignoreElement()
                .andThen(io.reactivex.Completable.fromRunnable(this::disableItemAnimator));
    }

    /**
     * currentPalette is captured before clearSelection so that the final restoreCurrentPalette can
     * reselect it in the newly set list. The outer trace section opened by initPaletteRecyclerView
     * is closed last, so it spans the whole load.
     */
    private void setPalettes(TraceSections.Section section, List list) throws Exception {
        currentPalette = skuUnit.getSelectedPalette();
        paletteAdapter.clearSelection();
        final TraceSections.Section setPalettesSection = TraceSections.begin("CameraEyeShadowPanel", "setPalettes");
        paletteAdapter.setItems2(list);
        setPalettesSection.close();
        mainRecyclerView.setAdapter(paletteAdapter);
        setupPaletteClickListeners();
        refreshPanel();
        restoreCurrentPalette();
        section.close();
    }

    /**
     * This runs on the BACKGROUND scheduler because of the subscribeOn in initPaletteRecyclerView.
     */
    private List<SkuUnit2.PaletteItem> loadPalettes() throws Exception {
        final TraceSections.Section section = TraceSections.begin("CameraEyeShadowPanel", "getPalettes");
        final List<SkuUnit2.PaletteItem> palettes = skuUnit.getPalettes();
        section.close();
        return palettes;
    }

    /**
     * The palette images are fetched through EyeShadowPanel with this panel's taskGroup, and the
     * resulting SingleSource emits the list that setPalettes receives.
     */
    private SingleSource<List<SkuUnit2.PaletteItem>> loadPaletteResources(List<SkuUnit2.PaletteItem> list) throws Exception {
        return EyeShadowPanel.fetchPaletteImagesForChannel(list, taskGroup);
    }

    private void disableItemAnimator() {
        // A null animator stops the RecyclerView from animating item changes; applyShimmerToAll
        // and applyShimmer notify many rows at once.
        mainRecyclerView.setItemAnimator(null);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // The color picker must exist before the launch subscription runs, since later callbacks
        // such as applyColors and onSkuMetadataLoaded use colorPickerUnit.
        super.onActivityCreated(savedInstanceState);

        initColorPicker();
        initMoreButton();
        // the built-in colours need no SKU download: the lists open with the panel, then the launch's SKU (a shop link's)
        addDisposable(onSkuReady(true).subscribe(this::onLaunchReady, ErrorConsumers.LOG));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // This wires the shimmer switch and builds eyeShadowViewSet. Both must exist before
        // afterInitRecyclerView, which sets their state and visibility.
        super.onViewCreated(view, savedInstanceState);

        shimmerSwitcherButton = findPanelView(R.id.eyeShadowShimmerSwitcherBtn);
        shimmerSwitcherButton.setOnClickListener(this::onShimmerSwitcherClick);

        patternMenuContainer = findPanelView(R.id.camera_pattern_menu_container);

        eyeShadowViewSet = ViewSet.ofView(view, patternMenuContainer, shimmerSwitcherButton, R.id.divider);
    }

    @Override
    public CameraPaletteAdapter createPaletteAdapter(boolean enabled) {
        // PERFECT-source palettes get the perfect adapter, whose refresh listener reapplies
        // shimmer. Every other source gets the SKU adapter, which has no such listener.
        if (skuUnit.getPaletteSource() == PaletteSource.PERFECT) {
            final CameraPaletteAdapter adapter = new CameraPaletteAdapter.EyeShadowPerfectPaletteAdapter(getActivity(), enabled, taskGroup);
            adapter.setRefreshListener(this::reapplyShimmer);
            return adapter;
        }
        return new CameraPaletteAdapter.EyeShadowSkuPaletteAdapter(getActivity(), enabled, taskGroup);
    }

    private void reapplyShimmer() {
        // Only while the toggle is active: after the adapter refreshes, the forced shimmer is
        // written back into every item so refreshed colors keep the switch's state.
        if (applyActive) {
            addDisposable(applyShimmerToAll().subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.LOGGER));
        }
    }

    public void initMoreButton() {
        (moreButtonPanel = new MoreButtonPanel(Preconditions2.checkNotNull(getView()), getBeautyMode()))
                .setOnMoreClickListener(this::onMoreClick);
    }

    private void onMoreClick(View view) {
        // Opens the store on the eye shadows category, passing the category's name and the source
        // tag "livecam_eyeshadow".
        final SkuUnit launcher = this.skuPanelHelper;
        final CategoryType type = CategoryType.EYE_SHADOWS;
        launcher.openStore(type, type.categoryName, "livecam_eyeshadow", true);
    }

    public final void initColorPicker() {

        // colorPickerUnit is assigned before init() runs, because the callbacks below read
        // colorPickerUnit, for example its selected index and color list.
        colorPickerUnit = ColorPickerUnit.createForFragment(this, new ColorPickerCallbacks.ColorPickerCallbacksAdapter() {
            // Holds the live eye shadow payload captured when compare is pressed. Release takes it
            // with getAndSet(null), so it is restored once, and a release without a prior press
            // does nothing.
            public AtomicReference<ItemSettings> lastBeforeDownloadValueRef = new AtomicReference<>();

            @Override
            public void onVisibilityChange(int visibility) {
                // Both INVISIBLE and GONE count as closed.
                if (visibility != android.view.View.VISIBLE) onColorPickerClosed();
            }

            @Override
            public void onComparePressed() {
                // The customized makeup may be built on BACKGROUND, so the preview is moved to the
                // main thread; failures are only logged.
                addDisposable(loadCustomizedMakeup()
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(this::previewMakeup, ErrorConsumers.LOGGER)
                );
            }

            @Override
            public void onCompareReleased() {
                // The makeup captured at press time is re-applied, undoing the preview.
                final ItemSettings lastBeforeDownload = lastBeforeDownloadValueRef.getAndSet(null);
                if (null != lastBeforeDownload) {
                    submitEffect(applyMakeup(lastBeforeDownload));
                }
            }

            @Override
            public io.reactivex.Completable applyChanges() {
                // The edited slot is the setting at the picker's selected index, and its original
                // color is that setting's color at the setting's own index. It is stored under the
                // palette's SKU guid, palette guid and that index.
                final SkuUnit2.SkuItem palette = getPaletteAdapter().getSelectedItem().getPalette();
                final ItemSettings.ItemSetting makeup = (ItemSettings.ItemSetting) ((ItemSettings) LiveSettings.getInstance()
                        .getPayload(BeautyMode.EYE_SHADOW)).getSettings().get(colorPickerUnit.getSelectedIndex());
                // keep the original color before it is edited
                CustomColorStore.getInstance().putOriginal(palette.getSkuGuid(), palette.getGuid(), makeup.getIndex(),
                        (YMKPrimitiveData.ColorData) makeup.getColors().get(makeup.getIndex()));

                return savePaletteState();
            }

            /**
             * Remembers the current makeup and previews the given one.
             */
            private void previewMakeup(ItemSettings makeup) throws Exception {
                // The live payload is captured before submitEffect replaces it, so
                // onCompareReleased can restore what was showing before the preview.
                lastBeforeDownloadValueRef.set((ItemSettings) LiveSettings.getInstance().getPayload(BeautyMode.EYE_SHADOW));
                submitEffect(applyMakeup(makeup));
            }

            @Override
            public void onReset() {
                // The palette and pattern are read on the main thread before the chain starts, so
                // later selection changes do not alter what is reset.
                final SkuUnit2.PaletteItem palette = getPaletteAdapter().getSelectedItem().getPalette();
                final SkuUnit2.PatternItem pattern = getPatternAdapter().getSelectedItem().getPattern();

                final BusyIndicator session = showBusyIndicator();

                // Order matters: colors go into CustomColorStore, then they are applied and saved
                // on the main thread, then every cached record of the palette is pushed to
                // PanelDataCenter. The busy indicator closes on success or error. The cache
                // records are removed only after all of these succeed.
                addDisposable(loadCustomizedMakeup()
                        .map(makeup -> toSettingEntries(makeup))
                        .map(entries -> createSetting(entries))
                        .map(setting -> storeColors(palette, setting))
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .flatMapCompletable(list -> deferApplyCustomColors(palette, pattern, list))
                        .andThen(io.reactivex.Completable.defer(() -> updateCachedPalettes(palette)))
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doFinally(session::close)
                        .subscribe(() -> clearCache(palette), ErrorConsumers.LOGGER
                        )
                );
            }

            private ItemSettings createCustomMakeup(MakeupLookSettings setting, List<YMKPrimitiveData.ColorData> newCurColors) throws Exception {
                // The pattern id goes into buildMakeup's first parameter and the palette id into
                // its second. The positions come from the currently selected palette. This runs on
                // BACKGROUND, which buildMakeup's worker-thread assertion requires.
                return (ItemSettings) buildMakeup(
                        setting.getEyeShadowSetting().getPatternId(),
                        setting.getEyeShadowSetting().getPaletteId(),
                        newCurColors,
                        paletteAdapter.getSelectedItem().getPalette().getColorPositions(),
                        taskGroup);
            }

            private void clearCache(SkuUnit2.PaletteItem palette) throws Exception {
                CustomColorCache colorfeature = CustomColorCache.getInstance();

                // Removes every cached record for this palette guid and sub-guid, whatever the
                // pattern.
                colorfeature.removeRecords(palette.getGuid(), palette.getSubGuid());
            }

            @Override
            public void onUploadConfirmed() {
                // Redraws every palette row.
                paletteAdapter.notifyDataSetChanged();
            }

            @Override
            public void onColorsChanged(List<YMKPrimitiveData.ColorData> list) {
                // For SKU adapters, the selected palette's palette-data colors are also handed to
                // the SKU adapter under that palette's id, so its rows show the new colors.
                refreshPalette();
                if (paletteAdapter.isSkuPalette()) {
                    final YMKPrimitiveData.PaletteData paletteData = getPaletteAdapter().getSelectedItem().getPalette().getPaletteData();
                    ((CameraPaletteAdapter.EyeShadowSkuPaletteAdapter) paletteAdapter).applyColorsForSku(paletteData.getColors(), paletteData.getPaletteId());
                }
            }

            public final ListenableFuture<ApplyEffectCtrl.EffectFeature> applyMakeup(@NonNull ItemSettings input) {
                // With no settings there is nothing to draw, so the effect is removed and the
                // returned future fails instead of applying.
                if (CollectionUtils.isEmpty(input.getSettings())) {
                    removeEffect(cameraCtrl, getBeautyMode());
                    return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                }

                // Lists.transform gives a lazy view, so each color is looked up when read. Each
                // entry yields its own color at its own index; for example, index 2 over colors
                // [a, b, c] gives c.
                final List<YMKPrimitiveData.ColorData> effectColors = Lists.transform(input.getSettings(), new Function<ItemSettings.ItemSetting, YMKPrimitiveData.ColorData>() {
                    @Override
                    @NullableDecl
                    public YMKPrimitiveData.ColorData apply(@NullableDecl ItemSettings.ItemSetting item) {
                        Objects.requireNonNull(item);
                        return (YMKPrimitiveData.ColorData) item.getColors().get(item.getIndex());
                    }
                });

                applyColors(effectColors);

                // The picker is updated before the effect is submitted, so it shows the previewed
                // colors.
                return applyEffect(buildEffect(input, effectColors));
            }

            private ApplyEffectCtrl.ConfigurationBuilder buildEffect(ItemSettings input, List effectColors) {
                // Every layer takes its pattern id and palette id from the first setting's name
                // and path, so the payload's first entry decides both ids for all layers.
                return CameraEyeShadowPanel.this.cameraCtrl.getApplyEffectCtrl().newConfiguration(getBeautyMode())
                        .setPatternIdForAll(((ItemSettings.ItemSetting) input.getSettings().get(0)).getName())
                        .setPaletteIdForAll(((ItemSettings.ItemSetting) input.getSettings().get(0)).getPath())
                        .setColorsForAll(effectColors)
                        .setPayloadForAll(input);
            }

            /**
             * Stores the changed colors of the current palette and pattern in the custom color cache.
             */
            public void cacheCustomization() {
                final MakeupLookSettings.EyeShadowSetting setting = BeautyEffectBuilder.createEyeShadowData();
                // With no live eye shadow data there is nothing to cache.
                if (setting == null) {
                    return;
                }
                // An existing record for this exact palette, pattern and sub-guid is left
                // untouched, so the first cached version of the customization wins.
                if (!CustomColorCache.getInstance().contains(setting.getPaletteId(), setting.getPatternId(), skuUnit.getSelectedPalette().getSubGuid())) {
                    final CustomColorCache.Record cachedRecord = CustomColorCache.getInstance().getRecord(setting.getPaletteId(), skuUnit.getSelectedPalette().getSubGuid());
                    final ImmutableList.Builder<YMKPrimitiveData.ColorData> builder = ImmutableList.builder();
                    // A record for the palette and sub-guid with another pattern supplies the
                    // hues, and intensities come from the first color unit at the same slot. For
                    // example, cached colors [X, Y] with current intensities [40, 70] become X at
                    // 40 and Y at 70.
                    if (cachedRecord != null) {
                        for (int i = 0; i < cachedRecord.getColors().size(); i++) {
                            final YMKPrimitiveData.ColorData cloneCachedColor = new YMKPrimitiveData.ColorData((YMKPrimitiveData.ColorData) cachedRecord.getColors().get(i));
                            final MakeupLookSettings.EyeShadowSetting.ColorUnit item = (MakeupLookSettings.EyeShadowSetting.ColorUnit) setting.getColorUnits().get(0);
                            cloneCachedColor.setIntensity(((YMKPrimitiveData.ColorData) item.getColors().get(i)).getIntensity());
                            builder.add(cloneCachedColor);
                        }
                    } else {
                        // With no record, the first unit's colors are the base. Each unit's own
                        // slot is then overwritten by its stored custom color, keeping the unit's
                        // intensity, or else by the unit's own color.
                        final List<YMKPrimitiveData.ColorData> midColorList = new ArrayList<>(((MakeupLookSettings.EyeShadowSetting.ColorUnit) setting.getColorUnits().get(0)).getColors());
                        for (MakeupLookSettings.EyeShadowSetting.ColorUnit item : setting.getColorUnits()) {
                            if (CustomColorStore.getInstance().contains(skuUnit.getSelectedPalette().getSkuGuid(), skuUnit.getSelectedPalette().getGuid(), item.getIndex())) {
                                final YMKPrimitiveData.ColorData stored = CustomColorStore.getInstance()
                                        .get(skuUnit.getSelectedPalette().getSkuGuid(), skuUnit.getSelectedPalette().getGuid(), item.getIndex());

                                if (stored != null) {
                                    YMKPrimitiveData.ColorData fetchedColor = new YMKPrimitiveData.ColorData(stored);
                                    fetchedColor.setIntensity(((YMKPrimitiveData.ColorData) item.getColors().get(item.getIndex())).getIntensity());
                                    midColorList.set(item.getIndex(), fetchedColor);
                                } else {
                                    midColorList.set(item.getIndex(), (YMKPrimitiveData.ColorData) item.getColors().get(item.getIndex()));
                                }
                            } else {
                                midColorList.set(item.getIndex(), (YMKPrimitiveData.ColorData) item.getColors().get(item.getIndex()));
                            }
                        }

                        builder.addAll(midColorList);
                    }

                    // The new record is keyed by beauty mode, palette id, pattern id and sub-guid,
                    // so cacheCustomization's contains check finds it next time.
                    final CustomColorCache.Record cachedRecord2 = new CustomColorCache.Record.Builder()
                            .setBeautyMode(getBeautyMode())
                            .setPaletteId(setting.getPaletteId())
                            .setPatternId(setting.getPatternId())
                            .setSubGuid(skuUnit.getSelectedPalette().getSubGuid())
                            .setColors(builder.build())
                            .build();

                    final CustomColorCache colorfeature = CustomColorCache.getInstance();
                    colorfeature.put(cachedRecord2);
                }
            }

            private io.reactivex.CompletableSource updateCachedPalettes(final SkuUnit2.PaletteItem palette) throws Exception {
                CustomColorCache colorfeature = CustomColorCache.getInstance();

                // One PanelDataCenter update per cached record of the palette, merged, so the
                // result completes when all of them finish and completes at once when there are no
                // records.
                return io.reactivex.Observable.fromIterable(colorfeature.getRecords(palette.getGuid(), palette.getSubGuid())).flatMapCompletable(this::updateCachedPalette);
            }

            private io.reactivex.CompletableSource deferApplyCustomColors(final SkuUnit2.PaletteItem palette, final SkuUnit2.PatternItem pattern, final List<YMKPrimitiveData.ColorData> setting) throws Exception {
                // The defer makes applyCustomColors run at subscription, which is on the main
                // thread because of the preceding observeOn.
                return io.reactivex.Completable.defer(() -> applyCustomColors(setting, palette, pattern));
            }

            private io.reactivex.CompletableSource applyCustomColors(final List<YMKPrimitiveData.ColorData> setting, final SkuUnit2.PaletteItem palette, final SkuUnit2.PatternItem pattern) throws Exception {
                // An empty color list completes without touching the picker, the saved palette or
                // the cache's applied mark.
                if (!CollectionUtils.isEmpty(setting)) {
                    applyColors(setting);
                    // The save runs first; only after it completes, back on the main thread, are
                    // the colors reported as applied and the cache entry marked.
                    return savePaletteState().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).andThen(io.reactivex.Completable.fromRunnable(() -> onCustomizationSaved(setting, palette, pattern)));
                } else {
                    return io.reactivex.Completable.complete();
                }
            }

            private void onCustomizationSaved(final List<YMKPrimitiveData.ColorData> setting, final SkuUnit2.PaletteItem palette, final SkuUnit2.PatternItem pattern) {
                onColorsApplied(setting);
                // Marks the cache entry for this palette, pattern and sub-guid as applied.
                CustomColorCache.getInstance().markApplied(palette.getGuid(), pattern.getGuid(), palette.getSubGuid());
            }

            private List<YMKPrimitiveData.ColorData> storeColors(SkuUnit2.PaletteItem palette, MakeupLookSettings.EyeShadowSetting setting) throws Exception {
                final List<YMKPrimitiveData.ColorData> colorList = setting.getColors();
                for (int i = 0; i < colorList.size(); i++) {
                    // Sub-palettes store each color at the palette position it maps to, and other
                    // palettes store it at its list index. For example, with a sub-guid, positions
                    // [3, 5] and colors [c0, c1], the colors are stored at slots 3 and 5.
                    final int posIndex = !TextUtils.isEmpty(palette.getSubGuid()) ? ((Integer) palette.getColorPositions().get(i)).intValue() : i;
                    CustomColorStore.getInstance().put(palette.getSkuGuid(), palette.getGuid(), posIndex, colorList.get(i));
                }
                return colorList;
            }

            private MakeupLookSettings.EyeShadowSetting createSetting(List entries) throws Exception {
                // Pairs the default eye shadow SKU with the converted color units.
                return new MakeupLookSettings.EyeShadowSetting(BeautyEffectBuilder.getDefaultSku(BeautyMode.EYE_SHADOW), entries);
            }

            private List toSettingEntries(ItemSettings makeup) throws Exception {
                // Lists.transform returns a lazy view, so each read builds a fresh ColorUnit from
                // the current setting.
                return Lists.transform(makeup.getSettings(), entry -> toSettingEntry(entry));
            }

            private MakeupLookSettings.EyeShadowSetting.ColorUnit toSettingEntry(ItemSettings.ItemSetting source) {
                // The unit copies name, path, index, type and colors one to one from the item
                // setting.
                Objects.requireNonNull(source);

                return new MakeupLookSettings.EyeShadowSetting.ColorUnit(
                        source.getName(),
                        source.getPath(),
                        source.getIndex(),
                        source.getType(),
                        source.getColors()
                );
            }

            private io.reactivex.CompletableSource updateCachedPalette(final CustomColorCache.Record cachedRecord) throws Exception {
                // Each record's colors are passed through PanelDataCenter.copyColors before the
                // custom palette for its palette id and pattern id is updated.
                return PanelDataCenter.updateCustomPalette(cachedRecord.getPaletteId(), cachedRecord.getPatternId(), PanelDataCenter.copyColors(cachedRecord.getColors()));
            }

            /**
             * Builds the makeup from the cached custom colors of the current palette and pattern.
             */
            public Single<ItemSettings> loadCustomizedMakeup() {
                final YMKPrimitiveData.PaletteData paletteData = paletteAdapter.getSelectedItem().getPalette().getPaletteData();
                final YMKPrimitiveData.PatternData patternData = patternAdapter.getSelectedItem().getPattern().getPatternData();
                // Falls back to the live payload unchanged, without leaving the calling thread,
                // when the cache holds nothing for this palette, pattern and sub-guid.
                final MakeupLookSettings setting = BeautyEffectBuilder.buildDefaultEffectSettings();
                // Falls back to the live eye shadow (BeautyEffectBuilder) when the makeup settings hold no eye shadow
                // setting.
                setting.setEyeShadowSetting(setting.getEyeShadowSetting() != null
                        ? setting.getEyeShadowSetting()
                        : BeautyEffectBuilder.createEyeShadowData());
                final List<YMKPrimitiveData.ColorData> customColors = CustomColorCache.getInstance()
                        .getColors(paletteData.getPaletteId(), patternData.getPatternId(), paletteAdapter.getSelectedItem().getPalette().getSubGuid());
                if (CollectionUtils.isEmpty(customColors)) {
                    return Single.just((ItemSettings) LiveSettings.getInstance().getPayload(BeautyMode.EYE_SHADOW));
                }
                final MakeupLookSettings.EyeShadowSetting cached = setting.getEyeShadowSetting();

                List<MakeupLookSettings.EyeShadowSetting.ColorUnit> positionList = new ArrayList<>();
                // Each unit keeps its name, item guid, palette color index and pattern mask index
                // but receives the full custom color list.
                for (MakeupLookSettings.EyeShadowSetting.ColorUnit originalPos : cached.getColorUnits()) {
                    positionList.add(new MakeupLookSettings.EyeShadowSetting.ColorUnit(
                            originalPos.getName(),
                            originalPos.getItemGuid(),
                            originalPos.getPaletteColorIndex(),
                            originalPos.getPatternMaskIndex(),
                            customColors)
                    );
                }
                cached.setColorUnits(positionList);
                setting.setEyeShadowSetting(cached);
                // createCustomMakeup calls buildMakeup, which asserts a worker thread, so it is
                // deferred onto BACKGROUND.
                return Single.fromCallable(() -> createCustomMakeup(setting, customColors)).subscribeOn(AppSchedulers.BACKGROUND);
            }

            /**
             * Create palette data and pattern data from current active UI.
             *
             * @return Task
             */
            public io.reactivex.Completable savePaletteState() {
                final List<YMKPrimitiveData.ColorData> curColors = colorPickerUnit.getColorList();
                final List<Integer> curAffectedPositions = getPaletteAdapter().getSelectedItem().getPalette().getColorPositions();
                final YMKPrimitiveData.PaletteData curPaletteData = getPaletteAdapter().getSelectedItem().getPalette().getPaletteData();
                final YMKPrimitiveData.PatternData curPatternData = getPatternAdapter().getSelectedItem().getPattern().getPatternData();
                final List<YMKPrimitiveData.ColorData> inMemoryColors = PanelDataCenter.getPaletteColors(curPaletteData);
                final List<YMKPrimitiveData.ColorData> affectedColors;
                // For a sub-palette, picker colors are written into the palette's full color list
                // at the affected positions, and extra picker colors are skipped. For example,
                // positions [1, 4] and picker [p, q] turn [a, b, c, d, e] into [a, p, c, d, q].
                if (!TextUtils.isEmpty(skuUnit.getSelectedPalette().getSubGuid())) {
                    for (int i = 0; i < curColors.size(); i++) {
                        if (i < curAffectedPositions.size()) {
                            final int targetIndex = curAffectedPositions.get(i);
                            inMemoryColors.set(targetIndex, curColors.get(i));
                        }
                    }
                    // Non-sub palettes use the picker colors directly.
                    curPaletteData.setPositions(curAffectedPositions);
                    affectedColors = inMemoryColors;
                } else {
                    affectedColors = curColors;
                }

                // Only the SKU adapter subclass can receive the colors; the PERFECT adapter is
                // left alone here.
                if (paletteAdapter.isSkuPalette()) {
                    final CameraPaletteAdapter cameraPaletteAdapter = paletteAdapter;
                    if (cameraPaletteAdapter instanceof CameraPaletteAdapter.EyeShadowSkuPaletteAdapter) {
                        CameraPaletteAdapter.EyeShadowSkuPaletteAdapter adapter = (CameraPaletteAdapter.EyeShadowSkuPaletteAdapter) cameraPaletteAdapter;
                        adapter.applyColorsForSku(affectedColors, curPaletteData.getPaletteId());
                    }
                }

                // One intensity per picker color, in picker order, replaces the palette data's
                // intensities.
                final List<Integer> newResIndices = new ArrayList<>();
                for (YMKPrimitiveData.ColorData data : curColors) {
                    newResIndices.add(data.getIntensity());
                }

                curPaletteData.setIntensities(newResIndices);

                // The palette and data changes above happen when this method is called; only the
                // PanelDataCenter apply, under the live look name, is returned as a task.
                final io.reactivex.Completable task = PanelDataCenter.applyEffectDetailsAsync(
                        curPaletteData, curPatternData,
                        LiveSettings.getInstance().getLookName(),
                        CameraEyeShadowPanel.this.getBeautyMode());
                return task;
            }

            @Override
            public io.reactivex.Completable beginUpdate() {
                // Defers cacheCustomization until the returned Completable is subscribed.
                return io.reactivex.Completable.fromRunnable(this::cacheCustomization);
            }

        });

        colorPickerUnit.init();
    }

    /**
     * Returns true only if all colors share the same shimmer state and it is on.
     */
    public static boolean isAllShimmer(final Iterable<YMKPrimitiveData.ColorData> colors) {
        // A set keeps only distinct shimmer states. For example, [true, true] gives {true} and
        // therefore true, [true, false] gives two entries and false, and an empty input gives
        // false.
        final Collection<Boolean> containedStatus = new HashSet<>();
        for (YMKPrimitiveData.ColorData data : colors) {
            containedStatus.add(data.isShimmer());
        }
        final boolean result;
        if (containedStatus.size() == 1) {
            result = containedStatus.iterator().next();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * This will update UI state only.
     *
     * @param positionIndex Target item position
     */
    public final void updateShimmerButton(final int positionIndex) {
        // While the toggle is active, the switch just mirrors shimmerOn and no colors are loaded.
        if (applyActive) {
            shimmerSwitcherButton.setActivated(shimmerOn);
            return;
        }

        final CameraPaletteAdapter adapter = getPaletteAdapter();
        // With no adapter or a position outside the list, the switch is left as it is.
        if (adapter == null || positionIndex < 0 || positionIndex >= adapter.getItemCount()) {
            return;
        }

        final ColorItemAdapter.ColorItemWrapper item = (ColorItemAdapter.ColorItemWrapper) adapter.getItem(positionIndex);
        // The item's colors load on BACKGROUND, and the switch is updated on the main thread.
        addDisposable(ColorItemAdapter.loadColorsObservable(item)
                .subscribeOn(AppSchedulers.BACKGROUND)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::setShimmerButtonState, ErrorConsumers.LOGGER)
        );
    }

    /**
     * This method is used to update ShimmerButton's state after selecting palette.
     *
     * @param colors Selected colors
     * @throws Exception
     */
    private void setShimmerButtonState(List<YMKPrimitiveData.ColorData> colors) throws Exception {
        // The switch turns on only if every loaded color has shimmer on.
        shimmerSwitcherButton.setActivated(isAllShimmer(colors));
    }

    @WorkerThread
    public static ItemSettings buildMakeup(
            final String artistId, final String categoryId, final List<YMKPrimitiveData.ColorData> targetColors, final List<Integer> targetPositions, final NetworkTaskHelper.NetworkTaskContext syncer) {
        // The check throws if this is called on a main thread; callers run it on BACKGROUND or the
        // apply executor.
        ThreadChecks.assertWorkerThread();
        final List<ItemSettings.ItemSetting> applyEntries = new ArrayList<>();
        // One entry per target position, or one per color when there are no positions.
        final int size = !CollectionUtils.isEmpty(targetPositions) ? targetPositions.size() : targetColors.size();
        for (int i = 0; i < size; ++i) {
            // Every entry gets the full color list, and the fourth argument is the loop counter.
            // The third argument is the target position when it fits the color list, otherwise the
            // counter. For example, positions [2, 7] with five colors give 2, then 1.
            final ItemSettings.ItemSetting item = new ItemSettings.ItemSetting(
                    artistId,
                    categoryId,
                    i < targetPositions.size() && targetPositions.get(i) < targetColors.size() ? targetPositions.get(i) : i,
                    i,
                    targetColors
            );
            applyEntries.add(item);
        }
        // The eye shadow payload the live engine draws: one layer per colour slot (ApplyEffectCtrl's
        // EyeShadowFeature loads each layer's mask from the pattern by its type).
        return new ItemSettings(applyEntries);
    }

    public void resetShimmerState() {
        // Clearing both flags makes getShimmerIntensity and applyCurrentEffect keep each color's
        // own shimmer again.
        applyActive = false;
        shimmerOn = false;
    }

    @Override
    public void afterInitRecyclerView(boolean forBack) {
        final TraceSections.Section section = TraceSections.begin("CameraEyeShadowPanel", "afterInitRecyclerView");
        super.afterInitRecyclerView(forBack);
        io.reactivex.Completable task = io.reactivex.Completable.complete();

        // Only a fresh entry, not a return, may flip the shimmer. applyActive follows the new
        // shimmerOn, so turning it on forces shimmer and turning it off stops forcing it.
        if (!forBack) {
            if (shouldToggleShimmer()) {
                shimmerOn = !shimmerOn;
                applyActive = shimmerOn;
                task = applyShimmerToAll();
            }
        }
        // restoreSelectedColors runs in doFinally, after the shimmer task succeeds or fails, so
        // the selected row ends with the live colors.
        addDisposable(task.doFinally(() -> restoreSelectedColors(forBack))
                .subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.LOGGER));

        // This runs right away, before the shimmer task completes; while applyActive it mirrors
        // shimmerOn directly.
        updateShimmerButton(getPaletteAdapter().getSelectedPosition());

        // The shimmer switch, pattern menu container and divider show only when custom patterns
        // are enabled. The container also follows the pattern menu's own visibility.
        eyeShadowViewSet.setVisibility(skuUnit.isCustomPatternEnabled() ? View.VISIBLE : View.GONE);
        patternMenuContainer.setVisibility(getPatternMenu().getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        section.close();
    }

    /**
     * Registers the click handlers of the palette items.
     */
    @Override
    public void setupPaletteClickListeners() {

        // Every palette and sub-palette color view type shares one handler. The ordinals come from
        // the SKU adapter's view types whichever adapter is set.
        final SelectableAdapter.ClickPredicate palFunc = this::onPaletteClick;
        paletteAdapter.setOnItemClickListener(CameraPaletteAdapter.EyeShadowSkuPaletteAdapter.ViewType.PALETTE.ordinal(), palFunc);
        paletteAdapter.setOnItemClickListener(CameraPaletteAdapter.EyeShadowSkuPaletteAdapter.ViewType.SUB_PALETTE_COLOR_1.ordinal(), palFunc);
        paletteAdapter.setOnItemClickListener(CameraPaletteAdapter.EyeShadowSkuPaletteAdapter.ViewType.SUB_PALETTE_COLOR_2.ordinal(), palFunc);
        paletteAdapter.setOnItemClickListener(CameraPaletteAdapter.EyeShadowSkuPaletteAdapter.ViewType.SUB_PALETTE_COLOR_3.ordinal(), palFunc);
        paletteAdapter.setOnItemClickListener(CameraPaletteAdapter.EyeShadowSkuPaletteAdapter.ViewType.SUB_PALETTE_COLOR_4.ordinal(), palFunc);
        paletteAdapter.setOnItemClickListener(CameraPaletteAdapter.EyeShadowSkuPaletteAdapter.ViewType.SUB_PALETTE_COLOR_5.ordinal(), palFunc);
        paletteAdapter.setOnItemClickListener(CameraPaletteAdapter.EyeShadowSkuPaletteAdapter.ViewType.SUB_PALETTE_COLOR_PICTURE.ordinal(), palFunc);

        final SelectableAdapter.ClickPredicate noneFunc = this::onNoneClick;
        // The NONE row gets its own handler, which clears the effect instead of applying one.
        paletteAdapter.setOnItemClickListener(CameraPaletteAdapter.EyeShadowSkuPaletteAdapter.ViewType.NONE.ordinal(), noneFunc);
    }

    private void restoreSelectedColors(final boolean forBack) throws Exception {
        // Skipped on a return or when nothing is selected. Otherwise the selected row is
        // reselected and its colors replaced by the live eye shadow effects.
        if (getPaletteAdapter().hasSelectedItem() && !forBack) {
            final int newPalleature = getPaletteAdapter().getSelectedPosition();
            getPaletteAdapter().selectPosition(newPalleature);
            final ColorItemAdapter.ColorItemWrapper palAdapter = (ColorItemAdapter.ColorItemWrapper) getPaletteAdapter().getSelectedItem();
            palAdapter.setColors(LiveSettings.getInstance().getEffects(CameraEyeShadowPanel.this.getBeautyMode()));
            getPaletteAdapter().notifyItemChanged(newPalleature);
        }
    }

    private boolean onPaletteClick(final SelectableAdapter.SelectableViewHolder holder) {
        // Always returns true. A click on the current row, or while LiveMakeupCtrl is busy, is
        // ignored.
        if (holder.getAdapterPosition() == paletteAdapter.getSelectedPosition()) {
            return true;
        }
        if (com.pf.makeupcam.camera.LiveMakeupCtrl.isBusy()) {
            return true;
        }
        LiveBaseFragment.startTryoutWithoutAnimation();
        selectColorItem(holder.getAdapterPosition());
        return true;
    }

    private boolean onNoneClick(SelectableAdapter.SelectableViewHolder holder) {
        if (holder.getAdapterPosition() == paletteAdapter.getSelectedPosition()) {
            return true;
        }
        if (com.pf.makeupcam.camera.LiveMakeupCtrl.isBusy()) {
            return true;
        }
        LiveBaseFragment.startTryoutWithoutAnimation();
        // Palettes are reloaded only outside video mode and meetings; reloadPalettes first
        // remembers the selected palette.
        if (!cameraCtrl.isVideoMode() && !VideoConsultationUtility.isInMeeting()) {
            reloadPalettes();
        }
        selectPaletteItem(holder.getAdapterPosition());

        // Removing the effect after selecting NONE leaves no eye shadow drawn.
        removeEffect(cameraCtrl, getBeautyMode());

        // Empty ids hide the product info together with the cleared makeup.
        updateProductInfo("", "", "");
        return true;
    }

    @Override
    public void selectColorItem(int i) {

        // The shimmer switch is updated from the clicked row before the inherited selection runs,
        // and the highlight is refreshed after it.
        updateShimmerButton(i);

        super.selectColorItem(i);

        updatePaletteSelection();
    }

    /**
     * Update palette - highlight correct position on palette and scroll to current position
     */
    public final void updatePaletteSelection() {
        if (null == paletteAdapter) {
            return;
        }
        final int pivotIndex;
        pivotIndex = paletteAdapter.getSelectedPosition();

        // Position 0 or lower, or a non-SKU adapter, needs no extra highlight.
        if (pivotIndex <= 0
                || !(paletteAdapter instanceof CameraPaletteAdapter.EyeShadowSkuPaletteAdapter)) {
            return;
        }

        List<Integer> itemsToUpdate = new ArrayList<>();
        itemsToUpdate.add(pivotIndex);

        final ColorItemAdapter.ColorItemWrapper selectedItem = (ColorItemAdapter.ColorItemWrapper) paletteAdapter.getItem(pivotIndex);
        final CameraPaletteAdapter.EyeShadowSkuPaletteAdapter adapter = (CameraPaletteAdapter.EyeShadowSkuPaletteAdapter) paletteAdapter;

        // The row of the selected item's SKU. When it equals the selected row, the selection is
        // that SKU row itself.
        final int index_updated = adapter.indexOfSku(selectedItem.getItemGuid());

        if (index_updated == pivotIndex) {

            // In that case only a palette end also redraws the next row; otherwise nothing
            // changes.
            if (!adapter.isPaletteEnd(pivotIndex)) {
                return;
            }
            itemsToUpdate.add(pivotIndex + 1);
        } else {
            // Otherwise the SKU row is redrawn with the selected row. For example, selected row 5
            // and SKU row 3 redraw 5 and 3 and scroll to 5.
            itemsToUpdate.add(index_updated);
        }
        for (final int row : itemsToUpdate) {
            paletteAdapter.notifyItemChanged(row);
        }
        final int maxAffectedRow = Math.max(itemsToUpdate.get(0), itemsToUpdate.get(1));
        // scroll to active palette row.
        ScrollHelper.postScrollIntoView(getPaletteListView(), maxAffectedRow, false);
    }

    /**
     * Applies the current effect on the camera's executor.
     */
    private void applyCurrentEffectAsync() throws Exception {
        // applyCurrentEffect asserts a worker thread, so it is wrapped in a task run on the
        // apply-effect executor. The tryout event is logged right away, not when the effect
        // finishes.
        final ListenableFutureTask<ListenableFuture<ApplyEffectCtrl.EffectFeature>> task = ListenableFutureTask.create(this::applyCurrentEffect);
        getCameraCtrl().getApplyEffectCtrl().getExecutor().execute(task);
        logTryoutEvent(YMK1To1TryoutEvent.Operation.TRYOUT);
    }

    private void onShimmerSwitcherClick(final View view) {
        // Set the status as apply and activated.
        applyActive = true;
        // The new state is the opposite of what the switch shows; applyShimmerToAll then sets the
        // switch to it.
        shimmerOn = !shimmerSwitcherButton.isActivated();
        addDisposable(applyShimmerToAll()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(this::applyCurrentEffectAsync)
                .subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.LOGGER)
        );
    }

    public final io.reactivex.Completable applyShimmerToAll() {
        // The switch is set first, because getShimmerIntensity reads its activated state for each
        // color.
        shimmerSwitcherButton.setActivated(shimmerOn);

        List applyTasks = new ArrayList<>();
        for (int i = 0; i < paletteAdapter.getItemCount(); ++i) {
            final ColorItemAdapter.ColorItemWrapper item = (ColorItemAdapter.ColorItemWrapper) paletteAdapter.getItem(i);
            // The NONE row has no colors to change.
            if (item.getPalette() == SkuUnit2.PaletteItem.NONE) {
                continue;
            }
            final int position = i;
            // Each item's colors load on BACKGROUND and change on the main thread; the merge
            // completes when all items finish, or at once when there are none.
            applyTasks.add(ColorItemAdapter.loadColorsObservable(item)
                    .subscribeOn(AppSchedulers.BACKGROUND)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .flatMap(list -> applyShimmer(position, list)).ignoreElement());
        }
        return io.reactivex.Completable.merge(applyTasks);
    }

    private SingleSource applyShimmer(final int i, final List<YMKPrimitiveData.ColorData> list) throws Exception {
        // Each color takes shimmerOn and, through getShimmerIntensity, 100 or 0 while applyActive.
        // The row is selected, given the list and redrawn, so the selection moves with each
        // completed item.
        final ColorItemAdapter.ColorItemWrapper item = (ColorItemAdapter.ColorItemWrapper) paletteAdapter.getItem(i);
        for (YMKPrimitiveData.ColorData data : list) {
            data.setShimmer(shimmerOn);
            data.setShimmerIntensity(getShimmerIntensity(data));
        }
        paletteAdapter.selectPosition(i);
        item.setColors(list);
        paletteAdapter.notifyItemChanged(i);
        return Single.just(list);
    }

    public final int getShimmerIntensity(final YMKPrimitiveData.ColorData data) {
        // Example: while applyActive, an activated switch gives 100 and a cleared one gives 0;
        // otherwise the color keeps its own intensity.
        if (!applyActive) {
            return data.getShimmerIntensity();
        } else {
            return shimmerSwitcherButton.isActivated() ? 100 : 0;
        }
    }

    /**
     * Returns the patterns to show for the selected palette.
     */
    @Override
    public List<SkuUnit2.PatternItem> loadPatternItems() {
        // Asserts a worker thread, since the pattern lookups below may load data.
        ThreadChecks.assertWorkerThread();

        // With custom patterns off, or for a sub-palette, SKU palettes use the SKU patterns and
        // others the adapter's SKU variants.
        if (!skuUnit.isCustomPatternEnabled() || !TextUtils.isEmpty(skuUnit.getSelectedPalette().getSubGuid())) {
            return paletteAdapter.isSkuPalette() ? skuUnit.getSkuPatterns() : paletteAdapter.loadSkuVariants(skuUnit);
        } else {
            final List<SkuUnit2.PatternItem> patterns = new ArrayList<>();
            // Otherwise one pattern item is built per name PanelDataCenter lists for the palette
            // guid, and an empty result falls back to the SKU variants.
            for (final String patternId : PanelDataCenter.getNamesForItemWith(skuUnit.getSelectedPalette().getGuid(), taskGroup)) {
                patterns.add(new SkuUnit2.PatternItem(skuUnit.getSkuInfo(), patternId, getBeautyMode()));
            }
            return patterns.isEmpty() ? paletteAdapter.loadSkuVariants(skuUnit) : patterns;
        }
    }

    @Override
    public io.reactivex.Completable createPreApplyCompletable(final boolean forPromote) {
        // While the toggle is active, shimmer is reapplied to every item under a busy indicator
        // before the inherited pre-apply. The indicator closes on success or error.
        if (applyActive) {
            final BusyIndicator session = showBusyIndicator();
            return applyShimmerToAll().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .andThen(super.createPreApplyCompletable(forPromote))
                    .doFinally(session::close);
        } else {
            return super.createPreApplyCompletable(forPromote);
        }
    }

    @Override
    @WorkerThread
    public ListenableFuture<ApplyEffectCtrl.EffectFeature> applyCurrentEffect() {
        // Asserts a worker thread; applyCurrentEffectAsync runs this on the apply-effect executor.
        ThreadChecks.assertWorkerThread();
        try {
            final ColorItemAdapter.ColorItemWrapper paletteItem = paletteAdapter.getSelectedItem();
            final BasePatternAdapter.PatternItem patternItem = (BasePatternAdapter.PatternItem) patternAdapter.getSelectedItem();
            Preconditions2.checkNotNull(paletteItem);
            Preconditions2.checkNotNull(patternItem);
            final String paletteId = paletteItem.getGuid();
            final String patternId = patternItem.getPatternGuid();
            final List<YMKPrimitiveData.ColorData> colors = paletteItem.getColorList();
            List<YMKPrimitiveData.ColorData> appliedColors;
            // For a sub-palette, each mapped position gets the intensity at the same index, and
            // positions beyond the color list are skipped. For example, positions [0, 3], three
            // colors and intensities [50, 80] set color 0 to 50 and ignore 3.
            if (!TextUtils.isEmpty(paletteItem.getPalette().getSubGuid())) {
                final List<Integer> intensities = PanelDataCenter.getSubPaletteIntensities(patternId, paletteId, paletteItem.getPalette().getSubGuid(), taskGroup);
                for (int i = 0; i < paletteItem.getPalette().getColorPositions().size(); i++) {
                    if (i < intensities.size() && ((Integer) paletteItem.getPalette().getColorPositions().get(i)).intValue() < colors.size()) {
                        colors.get((Integer) paletteItem.getPalette().getColorPositions().get(i)).setIntensity(intensities.get(i).intValue());
                    }
                }
                // Only in-range mapped colors are applied, with shimmer forced while applyActive.
                // The item then holds just that subset, so the example above applies [color 0].
                appliedColors = new ArrayList<>();
                for (int i = 0; i < paletteItem.getPalette().getColorPositions().size(); i++) {
                    if (((Integer) paletteItem.getPalette().getColorPositions().get(i)).intValue() < colors.size()) {
                        final YMKPrimitiveData.ColorData color = colors.get((Integer) paletteItem.getPalette().getColorPositions().get(i));
                        if (applyActive && paletteItem.getPalette() != SkuUnit2.PaletteItem.NONE) {
                            color.setShimmer(shimmerOn);
                            color.setShimmerIntensity(getShimmerIntensity(color));
                        }
                        appliedColors.add(color);
                    }
                }
                paletteItem.setColors(appliedColors);
            } else {
                final List<Integer> intensities = PanelDataCenter.getPaletteIntensities(patternId, paletteId, taskGroup);
                // For a whole palette, forced shimmer is written into every color before the
                // intensities are filled in.
                if (applyActive && paletteItem.getPalette() != SkuUnit2.PaletteItem.NONE) {
                    for (YMKPrimitiveData.ColorData color : colors) {
                        color.setShimmer(shimmerOn);
                        color.setShimmerIntensity(getShimmerIntensity(color));
                    }
                    paletteItem.setColors(colors);
                }
                TemplateConsts.PrimitiveDefaults.fillValues(colors, intensities, 0);
                appliedColors = colors;
            }
            // Posted rather than called, since this method runs off the main thread.
            PfCommons.post(this::updatePaletteSelection);
            final ApplyEffectCtrl.ConfigurationBuilder builder = cameraCtrl.getApplyEffectCtrl().newConfiguration(getBeautyMode())
                    .setPatternIdForAll(patternId)
                    .setPaletteIdForAll(paletteId)
                    .setColorsForAll(appliedColors);
            // The effect is preloaded using the first layer's setting before the configuration is
            // built.
            PanelDataCenter.preloadEffect(getBeautyMode(), builder.getSetting(0), taskGroup);
            final ApplyEffectCtrl.EffectFeature params = builder.setPayloadForAll(
                    buildMakeup(patternId, paletteId, colors, paletteItem.getPalette().getColorPositions(), taskGroup)).build();
            final ListenableFuture<ApplyEffectCtrl.EffectFeature> future = cameraCtrl.getLiveCamCtrl().applyEffect(params);
            final List<YMKPrimitiveData.ColorData> finalColors = appliedColors;
            FutureCallbacks.addCallback(future, new DefaultFutureCallback<ApplyEffectCtrl.EffectFeature>() {
                @Override
                public void cleanup() {
                    // cleanup runs on the main thread when the future settles. The picker is
                    // updated unless the user is touching it, so a drag is not overwritten.
                    updatePaletteSelection();
                    if (!colorPickerUnit.isTouchPressed()) {
                        applyColors(finalColors);
                    }
                    onApplyFinished();
                }
            }, CallingThread.MAIN);
            return future;
        } catch (Throwable e) {
            // Any error while building or applying removes the eye shadow effect and returns that
            // result.
            return removeEffect(cameraCtrl, getBeautyMode());
        }
    }

    @Override
    public void reloadPalettes() {
        // The selection is remembered before the inherited reload so that restoreCurrentPalette
        // can reselect it afterwards.
        currentPalette = skuUnit.getSelectedPalette();
        super.reloadPalettes();
    }

    /**
     * Selects the remembered palette again, then forgets it.
     */
    public final void restoreCurrentPalette() {
        try {
            // Every return below still runs the finally block, which clears currentPalette and,
            // for non-SKU adapters, syncs the inherited selection.
            if (currentPalette == SkuUnit2.PaletteItem.NONE) {
                return;
            }
            if (paletteAdapter.isSkuPalette()) {
                return;
            }
            String newPaletteGuid = currentPalette.getGuid();
            if (TextUtils.isEmpty(newPaletteGuid)) {
                return;
            }
            int deactivateAffectedItemPos = 0;
            while (deactivateAffectedItemPos < paletteAdapter.getItemCount()) {

                final SkuUnit2.PaletteItem item = paletteAdapter.getItem(deactivateAffectedItemPos).getPalette();
                // Rows flagged by isNonHeaderAt are skipped; a match needs both the guid and the
                // sub-guid to be equal.
                if (paletteAdapter.isNonHeaderAt(deactivateAffectedItemPos)) {
                    deactivateAffectedItemPos++;
                    continue;
                }
                boolean samePalette = TextUtils.equals(newPaletteGuid, item.getGuid())
                        && currentPalette.getSubGuid().equals(item.getSubGuid());
                if (samePalette) {
                    // The first matching row is selected and scrolled into view, then the scan
                    // stops.
                    paletteAdapter.setSelection(deactivateAffectedItemPos);
                    ScrollHelper.postScrollIntoView(getPaletteListView(), deactivateAffectedItemPos, false);
                    break;
                }
                deactivateAffectedItemPos++;
            }

        } finally {
            currentPalette = SkuUnit2.PaletteItem.NONE;
            if (!paletteAdapter.isSkuPalette()) {
                super.syncPaletteSelection();
            }
        }
    }

    public void onSkuMetadataLoaded(final SkuMetadata itemProperty) {
        // Passes the loaded SKU's guid to the color picker.
        colorPickerUnit.onSkuChanged(itemProperty.getGuid());
    }

    public MakeupLookSettings.BaseSetting getCurrentSetting() {
        // The current setting is the live eye shadow data built by BeautyEffectBuilder.
        return BeautyEffectBuilder.createEyeShadowData();
    }

    @Override
    @LayoutRes
    public int getLayoutId() {
        // Video mode and meetings use the video layout; the camera layout is used otherwise.
        return cameraCtrl.isVideoMode() || VideoConsultationUtility.isInMeeting()
                ? R.layout.panel_unit_live_2gridview_video_eye_shadow
                : R.layout.panel_unit_live_2gridview_camera_eye_shadow;
    }

    @Override
    public void disableColorPicker() {
        // Only the picker's controls are disabled; its colors stay as they are.
        colorPickerUnit.setControlsEnabled(false);
    }

    /**
     * Shows the color picker with the given colors, or hides it when there are none.
     *
     * @param colors New colors
     */
    @Override
    public void applyColors(final List<YMKPrimitiveData.ColorData> colors) {
        // An empty list leaves the picker's previous colors in place and only disables its
        // controls.
        if (!CollectionUtils.isEmpty(colors)) {
            colorPickerUnit.setColorList(colors);
            colorPickerUnit.setControlsEnabled(true);
        } else {
            colorPickerUnit.setControlsEnabled(false);
        }
    }

    @Override
    public io.reactivex.Completable updateMenu(boolean needToApply) {
        // The palette highlight is refreshed only after the inherited menu update completes.
        return super.updateMenu(needToApply).doOnComplete(this::updatePaletteSelection);
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_SHADOW;
    }

    public class FeatureClickListener extends BaseCameraPanel.DefaultSkuCallback {
        @Override
        public void onPanelShown() {
            // A new page view event is sent each time the panel is shown.
            new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.EyeShadow)
                    .send();
        }
    }

    public static boolean isShimmerEntry(final ItemSettings.ItemSetting item) {
        // False for empty colors or an index outside the list, such as -1 or one equal to the
        // size. Otherwise it returns the shimmer of the color at the entry's own index.
        return !CollectionUtils.isEmpty(item.getColors())
                && item.getIndex() > -1 && item.getIndex() < item.getColors().size()
                && ((YMKPrimitiveData.ColorData) item.getColors().get(item.getIndex())).isShimmer();
    }

    public final boolean shouldToggleShimmer() {
        // With no live payload or settings, the shimmer is never toggled.
        final ItemSettings activeMakeup = (ItemSettings) LiveSettings.getInstance().getPayload(BeautyMode.EYE_SHADOW);
        if (activeMakeup == null || activeMakeup.getSettings() == null) {
            return false;
        }

        boolean hasOriginalMode = false;
        // Set when any entry is not shimmering; an empty list leaves it false.
        for (final ItemSettings.ItemSetting item : activeMakeup.getSettings()) {
            if (!isShimmerEntry(item)) {
                hasOriginalMode = true;
                break;
            }
        }
        // True when the live makeup disagrees with shimmerOn. For example, shimmerOn false with
        // all entries shimmering toggles it on, and shimmerOn true with one plain entry toggles it
        // off. Custom patterns must also be enabled.
        final boolean allDifferent =
                hasOriginalMode == shimmerOn;
        return allDifferent
                && skuUnit.isCustomPatternEnabled();
    }
}
