/*
 * Camera panel for the SKIN_TONER beauty mode that keeps a palette list, a colour picker and an
 * intensity seek bar in step and pushes the chosen colour to the live camera. Picking a palette
 * item starts a chain: it marks the item, syncs the pattern on the database scheduler and loads
 * the saved intensity (default 30) into the seek bar. Then, on the main thread, it updates the
 * action button and pattern section and refreshes preview and product views. applyCurrentEffect
 * runs off the UI thread and applies the resolved colour with the seek bar's strength; its
 * main-thread callback resyncs the picker. initSeekBar must run before initColorPicker, because
 * the picker is handed the seek bar.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;

import rx.ErrorConsumers;
import app.beauty.settings.BeautyEffectBuilder;
import app.beauty.settings.LiveBaseFragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.colorlist.ColorItemAdapter;
import app.colorpalette.ColorStore;
import app.colorpalette.PaletteHolder;
import app.colorpalette.PaletteHolder.Palette;
import app.content.SkuDownloader;
import app.editflow.Session;
import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import app.ids.YmkDatabase;
import rx.CompletableObservers;
import app.threading.ThreadChecks;
import app.util.CollectionUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.ColorPickerCallbacks;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.ColorPickerUnit;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings.BaseSetting;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings.FoundationSetting;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.ApplyEffectCtrl.EffectFeature;
import com.pf.makeupcam.camera.ApplyEffectCtrl.ConfigurationBuilder;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.model.YMKPrimitiveData.ColorData;
import com.pf.ymk.model.YMKPrimitiveData.PaletteData;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Single;

public final class FoundationPanel extends CameraPatternPalettePanel {
    public // Initialized in initColorPicker method
            ColorPickerUnit colorPicker;
    public // Initialized in initSeekBar method
            SeekBarUnit seekBar;

    @Override
    public boolean areItemsReady() {
        // Items count as ready only once the palette adapter has a selection.
        return paletteAdapter.hasSelectedItem();
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.SKIN_TONER;
    }

    @Override
    public void selectColorItem(final int itemPos) {
        // The session stays open for the whole chain and is closed in doFinally, whether the chain
        // completes, fails or is disposed.
        final Session session = openSession();

        // Steps run strictly in order: the item is applied first, the pattern sync and intensity
        // read move to the query scheduler, and prepareApplyTask is deferred to the main thread so
        // it runs only after the seek bar holds the intensity. isNotLoading() is passed as the
        // fromCache flag, so the cache is used only while skuUnit is not loading.
        io.reactivex.Completable.fromRunnable(() -> applyEffectIndex(itemPos))
                .observeOn(YmkDatabase.queryScheduler)
                .andThen(syncCurrentPattern())
                .andThen(createPreApplyCompletable(isNotLoading()))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .andThen(io.reactivex.Completable.defer(this::prepareApplyTask))
                .doFinally(session::close)
                .subscribe(CompletableObservers.forAction(this::refreshAfterApply));
    }

    private Integer fetchSkinIntensity(boolean isCache) throws Exception {
        // 30 is the default intensity passed to loadSavedIntensity, the same value initSeekBar
        // starts the bar at; isCache is passed through unchanged.
        return loadSavedIntensity(30, isCache);
    }

    private void applyEffectIndex(int index) {
        onPaletteItemApplied(index);
    }

    private io.reactivex.CompletableSource prepareApplyTask() throws Exception {
        updateExclusiveActionBtn();
        return loadPatternSection();
    }

    private void refreshAfterApply() throws Exception {
        updatePreview();
        updateProductDisplay();

        if (shoppingEnabled || isSkipIntro) {
            updatePurchaseBottomBar();
        }
    }

    @Override
    public CameraPaletteAdapter createPaletteAdapter(boolean fromShortCut) {
        return new CameraPaletteAdapter.LivePaletteAdapter(getActivity(), fromShortCut, cameraMode);
    }

    @Override
    public void applyColors(List<YMKPrimitiveData.ColorData> swatches) {
        // Every swatch takes the first swatch's strength, so the picker shows one shared
        // intensity; e.g. strengths [40, 55] become [40, 40]. An empty list only disables the
        // picker controls and leaves its colours as they were.
        if (!CollectionUtils.isEmpty(swatches)) {
            int strength = swatches.get(0).getStrength();
            for (ColorData swatch : swatches) {
                swatch.setStrength(strength);
            }
            colorPicker.setColorList(swatches);
            colorPicker.setControlsEnabled(true);
        } else {
            colorPicker.setControlsEnabled(false);
        }
    }

    @Override
    public void disableColorPicker() {
        colorPicker.setControlsEnabled(false);
    }

    @Override
    public io.reactivex.Completable createPreApplyCompletable(boolean fromCache) {
        // Reads the saved intensity on the query scheduler, then sets it into the seek bar on the
        // main thread. The Completable completes only after the bar is updated, which the ordering
        // in selectColorItem relies on.
        return Single.fromCallable(() -> fetchSkinIntensity(fromCache))
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMapCompletable(strength -> {
                    seekBar.setProgressValue(strength);
                    return io.reactivex.Completable.complete();
                });
    }

    public void setSkuColor(SkuMetadata data) {
        // data must be non-null; only its SKU GUID reaches the picker.
        colorPicker.onSkuChanged(data.getSkuGuid());
    }

    public BaseSetting getMakeupColor() {
        return BeautyEffectBuilder.createSkinTonerData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The seek bar is built first because initColorPicker hands seekBar to the picker.
        initSeekBar();
        initColorPicker();
        // the built-in colours need no SKU download: the lists open with the panel, then the launch's SKU (a shop link's)
        addDisposable(onSkuReady(true).subscribe(this::onLaunchReady, ErrorConsumers.LOG));
    }

    public final void initColorPicker() {
        // The callbacks share foundationRef between compare press and release. A press stores
        // default skin-toner data and applies the saved palette setting, and the release takes the
        // stored value back out and applies it. Because release swaps in null, a release without a
        // matching press applies nothing.
        colorPicker = ColorPickerUnit.createForFragment(this, new ColorPickerCallbacks.ColorPickerCallbacksAdapter() {
            public AtomicReference<FoundationSetting> foundationRef = new AtomicReference<>();

            @Override
            public void onColorsChanged(List<ColorData> colorItemList) {
                updatePreview();
            }

            @Override
            public io.reactivex.Completable applyChanges() {
                SkuUnit2.SkuItem skuItem = getPaletteAdapter().getSelectedItem().getSkuItem();
                // The selected SKU/item pair is recorded in ColorStore before the effects are
                // rebuilt; onReset removes the same pair.
                ColorStore.getInstance().addEntry(skuItem.getSkuGuid(), skuItem.getItemGuid());
                return createEffectsCompletable();
            }

            @Override
            public void onComparePressed() {
                final BaseSetting setting = getPaletteSettings().getFoundationSetting();
                // With no saved foundation setting the press does nothing and foundationRef stays
                // empty, so the matching release is also a no-op.
                if (setting == null) {
                    return;
                }
                foundationRef.set(BeautyEffectBuilder.createSkinTonerData());
                trackApply(applyFoundationSetting(setting));
            }

            @Override
            public void onCompareReleased() {
                final BaseSetting setting = foundationRef.getAndSet(null);
                if (setting == null) {
                    return;
                }
                trackApply(applyFoundationSetting(setting));
            }

            @Override
            public void onUploadConfirmed() {
                paletteAdapter.notifyDataSetChanged();
            }

            @Override
            public void onVisibilityChange(int visibility) {
                if (visibility != android.view.View.VISIBLE) {
                    onColorPickerClosed();
                }
            }

            @Override
            public io.reactivex.Completable beginUpdate() {
                // Saving the default palette is deferred until the returned Completable is
                // subscribed.
                return io.reactivex.Completable.fromRunnable(this::saveDefaultPalette);
            }

            @Override
            public void onReset() {
                final SkuUnit2.SkuItem colorItem = getPaletteAdapter().getSelectedItem().getSkuItem();
                final BaseSetting foundationSetting = getPaletteSettings().getFoundationSetting();
                // Reset stops early, without touching ColorStore or the picker, when there is no
                // saved setting or it has no colours.
                if (foundationSetting == null) {
                    return;
                }
                final List<ColorData> colors = foundationSetting.getColors();
                if (CollectionUtils.isEmpty(colors)) {
                    return;
                }
                // The picker is refilled with the saved colours first, then the store entry is
                // removed and effects are rebuilt under a session closed in doFinally. On success
                // the colours are reported as applied on the main thread; errors are only logged.
                FoundationPanel.this.applyColors(colors);
                Session session = openSession();

                ColorStore.getInstance().removeEntry(colorItem.getSkuGuid(), colorItem.getItemGuid());
                addDisposable(createEffectsCompletable().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doFinally(session::close)
                        .subscribe(() -> this.notifyColorsApplied(colors), e -> logResetError(e)));
            }

            public void saveDefaultPalette() {
                final BaseSetting defaultFoundationData = BeautyEffectBuilder.createSkinTonerData();
                // Runs only when no palette is stored under the default palette id with the
                // PALETTE minor key, so a stored palette is not overwritten here.
                if (!PaletteHolder.getInstance().hasPalette(defaultFoundationData.getPaletteId(), YMKPrimitiveData.PatternData.PALETTE.getKey())) {
                    // Save default palette
                    Palette palette = PaletteHolder.getInstance().getFirstPaletteOfMajor(defaultFoundationData.getPaletteId());

                    final ImmutableList.Builder<ColorData> builder = ImmutableList.builder();
                    // The first stored palette of that major id is reused only if it has as many
                    // colours as the default data; e.g. 3 stored colours against 4 defaults falls
                    // back to the default colours.
                    final List<ColorData> paletteColors = (palette != null && palette.getColors().size() == defaultFoundationData.getColors().size()) ?
                            palette.getColors() :
                            defaultFoundationData.getColors();
                    for (int i = 0; i < paletteColors.size(); i++) {
                        // Each colour is copied and given the default data's strength cast to int,
                        // so the saved palette carries one uniform strength.
                        final ColorData swatch = new ColorData(paletteColors.get(i));
                        swatch.setStrength((int) defaultFoundationData.getStrength());
                        builder.add(swatch);
                    }
                    palette = new Palette.PaletteBuilder()
                            .setMode(getBeautyMode())
                            .setMajorId(defaultFoundationData.getPaletteId())
                            .setMinorId(YMKPrimitiveData.PatternData.PALETTE.getKey())
                            .setColors(builder.build())
                            .build();
                    PaletteHolder.getInstance().savePalette(palette);
                }
            }

            public final ListenableFuture<ApplyEffectCtrl.EffectFeature> applyFoundationSetting(@NonNull BaseSetting setting) {
                final List<ColorData> colors = setting.getColors();
                // A setting with no colour list fails the future at once after onApplyFailed,
                // without building a configuration.
                if (colors == null) {
                    onApplyFailed();
                    return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                }
                FoundationPanel.this.applyColors(colors);
                // The picker shows the colours before the effect task builds a configuration that
                // uses the setting's palette id and these colours for every slot.
                return applyEffectTask(() -> buildTrack(setting, colors));
            }

            public MakeupLookSettings getPaletteSettings() {
                final PaletteData group = getPaletteAdapter().getSelectedItem().getSkuItem().getPrimitiveGroup();
                final Palette singlePalette = PaletteHolder.getInstance().getFirstPaletteOfMajor(group.getGuid());
                // With no palette stored for the selected item's group, a fresh MakeupLookSettings
                // is returned instead of the defaults.
                if (singlePalette == null) {
                    // No palette saved for this group
                    return new MakeupLookSettings();
                }

                final MakeupLookSettings setting = BeautyEffectBuilder.buildDefaultEffectSettings();
                // Makes sure a SKIN_TONER setting exists, falling back to default skin-toner data,
                // so the getSetting below does not return null.
                setting.setSetting(BeautyMode.SKIN_TONER, setting.getSetting(BeautyMode.SKIN_TONER) != null
                        ? setting.getSetting(BeautyMode.SKIN_TONER)
                        : BeautyEffectBuilder.createSkinTonerData());

                final List<ColorData> swatches = singlePalette.getColors();
                // Stored colours replace the setting's colours, and the first colour's strength
                // becomes the setting strength; an empty stored list keeps the defaults.
                if (!CollectionUtils.isEmpty(swatches)) {
                    BaseSetting foundationSetting = setting.getSetting(BeautyMode.SKIN_TONER);
                    foundationSetting.setColors(swatches);
                    foundationSetting.setStrength(swatches.get(0).getStrength());

                    setting.setSetting(BeautyMode.SKIN_TONER, foundationSetting);
                }
                return setting;
            }

            private ConfigurationBuilder buildTrack(BaseSetting setting, List<ColorData> colors) throws Exception {
                return getCameraCtrl().getApplyEffectCtrl().newConfiguration(getBeautyMode())
                        .setPaletteIdForAll(setting.getPaletteId())
                        .setColorsForAll(colors);
            }

            public io.reactivex.Completable createEffectsCompletable() {
                // A selected item is reselected, given the picker's current colours and redrawn,
                // so the list shows the edited colours.
                if (paletteAdapter.hasSelectedItem()) {
                    paletteAdapter.selectPosition(paletteAdapter.getSelectedPosition());
                    ((ColorItemAdapter.ColorItemWrapper) paletteAdapter.getSelectedItem()).setColors(colorPicker.getColorList());
                    paletteAdapter.notifyItemChanged(paletteAdapter.getSelectedPosition());
                }

                // The seek bar follows the strength of the picker's selected colour; the picker
                // list must have an entry at its selected index.
                seekBar.setProgressValue(((ColorData) colorPicker.getColorList().get(colorPicker.getSelectedIndex())).getStrength());

                // Effects are rebuilt from the selected item's palette group, the current look
                // name and this panel's mode.
                return PanelDataCenter.getEffectsObservable(
                        getPaletteAdapter().getSelectedItem().getSkuItem().getPrimitiveGroup(),
                        LiveSettings.getInstance().getLookName(),
                        getBeautyMode()
                );
            }

            private void notifyColorsApplied(List<ColorData> colors) throws Exception {
                onColorsApplied(colors);
            }

            private void logResetError(Throwable e) throws Exception {
                Log.errorThrowable("CameraFoundationPanel", "[onReset] failed.", e);
            }
        });
        // Links the picker to seekBar, which initSeekBar must already have created.
        colorPicker.setSeekBars(seekBar);
        colorPicker.showPhotoButton();
    }

    public final void initSeekBar() {
        // Releasing the thumb reports a strength change to the default SKU callback. A forced
        // progress change runs applyCurrentEffect on the apply controller's executor, which keeps
        // it off the UI thread as that method asserts.
        seekBar = new SeekBarUnit.FirstSeekBarUnit(getView()) {
            @Override
            public void onTrackingStopped() {
                getDefaultSkuState().onStrengthChanged();
            }

            @Override
            public void onProgressApplied(int progress, boolean isForce, boolean finishStatus) {
                if (isForce) {
                    final ListenableFutureTask task =
                            ListenableFutureTask.create(this::applyMakeupTask);

                    getCameraCtrl().getApplyEffectCtrl().getExecutor().execute(task);
                }
            }

            private ListenableFuture applyMakeupTask() throws Exception {
                return applyCurrentEffect();
            }
        };

        // The bar starts at 30, the same default fetchSkinIntensity uses. It is collapsed when the
        // console downloader is on, and force-hidden in a meeting or when consultation is enabled.
        if (SkuDownloader.ConsoleSkuDownloader.isConsoleEnabled()) {
            seekBar.collapse();
        }
        seekBar.setProgressValue(30);
        if (VideoConsultationUtility.isInMeeting()
                || isConsultationEnabled()) {
            seekBar.addFlag(SeekBarUnit.Flag.MODE_FORCE_HIDE);
        }
    }

    @Override
    @WorkerThread
    public ListenableFuture<ApplyEffectCtrl.EffectFeature> applyCurrentEffect() {
        // Must run off the UI thread; the seek bar posts it to the apply controller's executor.
        ThreadChecks.assertNotUiThread();
        // The selected item's palette GUID becomes the palette id for every slot of the
        // configuration.
        final String lookName = paletteAdapter.getSelectedItem().getPaletteGuid();
        final ColorData swatch = LiveBaseFragment.resolveBeautyData(skuUnit, getBeautyMode(), paletteAdapter);
        // When no colour can be resolved, the future fails at once after onApplyFailed.
        if (swatch == null) {
            onApplyFailed();
            return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
        }

        // Seek bar progress overrides the swatch's own strength; e.g. progress 45 gives strength
        // 45.
        swatch.setStrength(seekBar.getProgress());

        final ConfigurationBuilder track = getCameraCtrl().getApplyEffectCtrl().newConfiguration(getBeautyMode())
                .setPaletteIdForAll(lookName)
                .setColorsForAll(Collections.singletonList(swatch));

        // The colours of the first slot become the live colour state of the mode before the feature is built and
        // applied.
        LiveSettings.getInstance().getEffectState().put(getBeautyMode(), new java.util.ArrayList<>(track.getSetting(0).colors));

        final EffectFeature feature = track.build();
        final ListenableFuture<EffectFeature> future = getCameraCtrl().getLiveCamCtrl().applyEffect(feature);
        FutureCallbacks.addCallbackOn(future, new DefaultFutureCallback<EffectFeature>() {
            @Override
            public void cleanup() {
                // Runs on the main thread after the apply finishes. When takeDirtyFlag returns
                // false, the picker is reset to the single applied colour; onApplyCompleted runs
                // in both cases.
                if (!colorPicker.takeDirtyFlag()) {
                    FoundationPanel.this.applyColors(Collections.singletonList(swatch));
                }
                onApplyCompleted();
            }
        }, CallingThread.MAIN);

        return future;
    }

    public final boolean isNotLoading() {
        // selectColorItem passes this as the fromCache flag for the intensity read.
        return !skuUnit.isLoading();
    }

    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        return skuPanelListener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After the superclass releases its views, seekBar is handed to skuUnit with no
        // second unit.
        skuUnit.setSeekBarUnits(seekBar, null);
    }

    /**
     * Created with this panel, so the panel's SKU events go through FoundationPanelAction.
     */
    public SkuPanel.SkuCallback skuPanelListener = new FoundationPanelAction(this);
}
