/*
 * Drives the live-camera blush panel by keeping a seek bar, a colour picker and the palette and
 * pattern adapters in step with the blush effect on the camera. applyCurrentEffect runs on a
 * worker thread. It builds a configuration from the selected palette and pattern GUIDs and one
 * colour whose intensity is the seek bar progress, records those colours in LiveSettings, applies
 * the effect, then updates the picker on the main thread. Colour-picker callbacks handle compare
 * press and release, saving, applying edits and reset. onActivityCreated must build the seek bar
 * before the colour picker, because the picker is linked to the seek bar.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;

import app.beauty.settings.LiveBaseFragment;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.MakeupCamBaseCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.ColorPickerCallbacks;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.ColorPickerUnit;

import app.beauty.settings.BeautyEffectBuilder;

import app.colorlist.ColorItemAdapter;
import app.colorpalette.ColorStore;
import app.colorpalette.PaletteHolder;
import app.content.SkuDownloader;
import app.editflow.Session;
import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import rx.ErrorConsumers;
import app.threading.ThreadChecks;
import app.util.CollectionUtils;
import app.ids.YmkDatabase;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.concurrent.CallingThread;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Single;

public final class BlushPanel extends CameraPatternPalettePanel {
    /**
     * Created in initSeekBar and null until onActivityCreated has run.
     */
    public SeekBarUnit seekBarUnit;
    public ColorPickerUnit colorPickerUnit;

    /**
     * Returned by getDefaultSkuState; releasing the seek bar calls onSeekBarReleased on it.
     */
    public SkuPanel.SkuCallback skuPanelListener2 = new BlushPanelEvent(this);

    @Override
    public void applyColors(final List<YMKPrimitiveData.ColorData> list) {
        setMakeupColors(list);
    }

    /**
     * A null or empty list only disables the picker controls and leaves its colours as they were.
     * Otherwise every colour object in the caller's list is changed in place to the first colour's
     * intensity; for example intensities 40, 70, 20 all become 40.
     */
    public void setMakeupColors(final List<YMKPrimitiveData.ColorData> list) {
        if (CollectionUtils.isEmpty(list)) {
            colorPickerUnit.setControlsEnabled(false);
        } else {
            // all colors take the intensity of the first one
            int groupIntensity = list.get(0).getIntensity();
            for (YMKPrimitiveData.ColorData color : list) {
                color.setIntensity(groupIntensity);
            }
            colorPickerUnit.setColorList(list);
            colorPickerUnit.setControlsEnabled(true);
        }
    }

    @Override
    public io.reactivex.Completable createPreApplyCompletable(boolean firstTimeShow) {
        // Reads the starting value on the database query scheduler, then sets the seek bar on the
        // main thread, so the view is never touched off the UI thread.
        return Single.fromCallable(() -> loadBlushValue(firstTimeShow))
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMapCompletable(this::applySeekBarValue);
    }

    private Integer loadBlushValue(boolean firstTimeShow) throws Exception {
        // 35 matches the initial progress set in initSeekBar.
        return resolveSeekBarValue(35, firstTimeShow);
    }

    private io.reactivex.CompletableSource applySeekBarValue(Integer value) throws Exception {
        seekBarUnit.setProgressValue(value);
        return io.reactivex.Completable.complete();
    }

    /**
     * Relies on seekBarUnit already existing, since it is handed to the picker at the end.
     */
    private void initColorPicker() {
        colorPickerUnit = ColorPickerUnit.createForFragment(this, new ColorPickerCallbacks.ColorPickerCallbacksAdapter() {
            // Holds the setting to restore when the compare button is released; it is empty when
            // no press is pending.
            public AtomicReference<MakeupLookSettings.BaseSetting> pendingSetting = new AtomicReference<>();

            @Override
            public io.reactivex.Completable beginUpdate() {
                // Nothing is saved until the returned Completable is subscribed.
                return io.reactivex.Completable.fromRunnable(this::savePaletteFromSetting);
            }

            @Override
            public void onVisibilityChange(int visibility) {
                if (visibility != android.view.View.VISIBLE) {
                    BlushPanel.this.onColorPickerClosed();
                }
            }

            @Override
            public void onComparePressed() {
                // Shows the palette and pattern's stored colours while pressed and keeps the
                // current blush data to put back on release.
                MakeupLookSettings.BaseSetting setting = buildLookSettings().getSetting(BeautyMode.BLUSH);
                if (setting != null) {
                    // keep the current setting so that it can be restored on cancel
                    pendingSetting.set(BeautyEffectBuilder.createBlushData());
                    BlushPanel.this.trackApply(applySettingAsync(setting));
                }
            }

            @Override
            public void onCompareReleased() {
                // getAndSet(null) makes a release without a matching press, or a second release,
                // apply nothing.
                MakeupLookSettings.BaseSetting setting = pendingSetting.getAndSet(null);
                if (setting != null) {
                    BlushPanel.this.trackApply(applySettingAsync(setting));
                }
            }

            // Starts from the default effect settings and makes sure a BLUSH setting exists. When
            // colours are stored for the selected palette and pattern pair, it puts them in that
            // setting with strength equal to the first colour's intensity. If none are stored, the
            // setting is left as it is.
            public MakeupLookSettings buildLookSettings() {
                YMKPrimitiveData.PaletteData paletteData = BlushPanel.this.paletteAdapter.getSelectedItem().getPaletteItem().getPaletteData();
                YMKPrimitiveData.PatternData patternData = BlushPanel.this.patternAdapter.getSelectedItem().getPatternItem().getPatternData();

                MakeupLookSettings bundle = BeautyEffectBuilder.buildDefaultEffectSettings();
                // Falls back to BeautyEffectBuilder.createBlushData() when the look bundle holds no
                // setting.
                bundle.setSetting(BeautyMode.BLUSH, bundle.getSetting(BeautyMode.BLUSH) != null ? bundle.getSetting(BeautyMode.BLUSH) : BeautyEffectBuilder.createBlushData());
                List<YMKPrimitiveData.ColorData> colors = PaletteHolder.getInstance().getPaletteColors(paletteData.getGuid(), patternData.getGuid());
                if (!CollectionUtils.isEmpty(colors)) {
                    MakeupLookSettings.BaseSetting lipColor = bundle.getSetting(BeautyMode.BLUSH);
                    lipColor.setColors(colors);
                    lipColor.setStrength(colors.get(0).getIntensity());
                    bundle.setSetting(BeautyMode.BLUSH, lipColor);
                }
                return bundle;
            }

            @Override
            public void onColorsChanged(List<YMKPrimitiveData.ColorData> list) {
                BlushPanel.this.onColorsChanged();
            }

            @Override
            public void onUploadConfirmed() {
                BlushPanel.this.paletteAdapter.notifyDataSetChanged();
            }

            @Override
            public io.reactivex.Completable applyChanges() {
                SkuUnit2.SkuItem item = BlushPanel.this.getPaletteAdapter().getSelectedItem().getPaletteItem();
                // Records the selected SKU and palette pair in ColorStore before refreshing the
                // effect details.
                ColorStore.getInstance().addEntry(item.getSkuGuid(), item.getGuid());
                return prepareEffectDetails();
            }

            // Copies the picker's colours into the selected palette item and refreshes that row.
            // It then sets the seek bar to the intensity of the picker's selected colour, whether
            // or not a palette was selected, and returns the effects Completable for the selected
            // palette and the current look.
            public io.reactivex.Completable prepareEffectDetails() {
                if (BlushPanel.this.paletteAdapter.hasSelectedPalette()) {
                    CameraPaletteAdapter adapter = BlushPanel.this.paletteAdapter;
                    adapter.selectItem(adapter.getSelectedPosition());
                    ColorItemAdapter.ColorItemWrapper wrapper = (ColorItemAdapter.ColorItemWrapper) BlushPanel.this.paletteAdapter.getSelectedItem();
                    wrapper.setColors(getColorPickerUnit(BlushPanel.this).getColors());
                    CameraPaletteAdapter adapter1 = BlushPanel.this.paletteAdapter;
                    adapter1.notifyItemChanged(adapter1.getSelectedPosition());
                }
                getSeekBarUnit(BlushPanel.this).setProgressValue(((YMKPrimitiveData.ColorData) getColorPickerUnit(BlushPanel.this).getColors()
                        .get(getColorPickerUnit(BlushPanel.this).getSelectedIndex())).getIntensity());

                YMKPrimitiveData.PaletteData paletteData = BlushPanel.this.getPaletteAdapter().getSelectedItem().getPaletteItem().getPaletteData();
                YMKPrimitiveData.PatternData patternData = BlushPanel.this.getPatternAdapter().getSelectedItem().getPatternItem().getPatternData();
                return PanelDataCenter.getEffectsObservable(paletteData, LiveSettings.getInstance().getLookName(),
                        BlushPanel.this.getBeautyMode());
            }

            // Takes the palette and pattern IDs from the setting but the colours from the separate
            // list, so the caller decides which colours are applied.
            private ApplyEffectCtrl.ConfigurationBuilder buildConfiguration(MakeupLookSettings.BaseSetting setting,
                    List<YMKPrimitiveData.ColorData> makeupColors) throws Exception {
                return getCamera(BlushPanel.this).getApplyEffectCtrl().newConfiguration(BlushPanel.this.getBeautyMode())
                        .setPatternIdForAll(setting.getPatternId())
                        .setPaletteIdForAll(setting.getPaletteId())
                        .setColorsForAll(makeupColors);
            }

            // Removes every palette stored under the item's GUID; onReset calls it only after the
            // reset chain completes.
            public static void clearMajorPalettes(final SkuUnit2.PaletteItem item) throws Exception {
                PaletteHolder.getInstance().removePalettesOfMajor(item.getGuid());
            }

            private io.reactivex.CompletableSource savePaletteCompletable(PaletteHolder.Palette palette) throws Exception {
                return PanelDataCenter.saveColorSetBindingAsync(palette.getMinorId(), palette.getMajorId(),
                        palette.getCategory());
            }

            // Does nothing when a palette already exists for the current blush palette and pattern
            // pair. Otherwise it takes the colours of the first stored palette with the same major
            // ID if the colour count matches, and the setting's own colours if not. It copies each
            // one with intensity set to the setting's strength; a strength of 42.7 becomes 42
            // because the cast truncates. The result is saved as a new palette.
            public void savePaletteFromSetting() {
                MakeupLookSettings.BaseSetting makeupSetting = BeautyEffectBuilder.createBlushData();
                if (!PaletteHolder.getInstance().hasPalette(makeupSetting.getPaletteId(), makeupSetting.getPatternId())) {
                    PaletteHolder.Palette tempPalette = PaletteHolder.getInstance().getFirstPaletteOfMajor(makeupSetting.getPaletteId());
                    ImmutableList.Builder<YMKPrimitiveData.ColorData> builder = ImmutableList.builder();
                    final List<YMKPrimitiveData.ColorData> colors;
                    if (tempPalette != null && tempPalette.getColors().size() == makeupSetting.getColors().size()) {
                        colors = tempPalette.getColors();
                    } else {
                        colors = makeupSetting.getColors();
                    }
                    for (int index = 0; index < colors.size(); index++) {
                        // Copying keeps the source palette's and setting's colour objects
                        // unchanged when the intensity is overwritten.
                        YMKPrimitiveData.ColorData color = new YMKPrimitiveData.ColorData(colors.get(index));
                        color.setIntensity((int) makeupSetting.getStrength());
                        builder.add(color);
                    }
                    PaletteHolder.Palette newPalette = new PaletteHolder.Palette.PaletteBuilder()
                            .setMode(BlushPanel.this.getBeautyMode())
                            .setMajorId(makeupSetting.getPaletteId())
                            .setMinorId(makeupSetting.getPatternId())
                            .setColors(builder.build())
                            .build();
                    PaletteHolder.getInstance().savePalette(newPalette);
                }
            }

            // A null colour list reports failure and returns an already failed future. Otherwise
            // setMakeupColors first gives every colour the first one's intensity, so the
            // configuration built later by applyEffectTask uses those levelled intensities.
            public final ListenableFuture<ApplyEffectCtrl.EffectFeature> applySettingAsync(@NonNull MakeupLookSettings.BaseSetting setting) {
                final List<YMKPrimitiveData.ColorData> makeupColors = setting.getColors();
                if (makeupColors == null) {
                    BlushPanel.this.onApplyFailed();
                    return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                } else {
                    BlushPanel.this.setMakeupColors(makeupColors);
                    return BlushPanel.this.applyEffectTask(() -> buildConfiguration(setting, makeupColors));
                }
            }

            private void persistSelection(List<YMKPrimitiveData.ColorData> list, final SkuUnit2.PaletteItem paletteItem,
                    final SkuUnit2.PatternItem patternItem) {
                // Calls this callback's own onColorsChanged, which forwards to the panel.
                onColorsChanged(list);
                // the edited pair stays the SKU unit's selection
                BlushPanel.this.skuUnit.setSelectedPalette(paletteItem);
                BlushPanel.this.skuUnit.setSelectedPattern(patternItem);
            }

            @Override
            public void onReset() {
                // Captures the selection and the stored colours before anything asynchronous runs,
                // so later changes to the selection do not affect the reset.
                SkuUnit2.PaletteItem paletteItem = BlushPanel.this.getPaletteAdapter().getSelectedItem().getPaletteItem();
                SkuUnit2.PatternItem patternItem = BlushPanel.this.getPatternAdapter().getSelectedItem().getPatternItem();
                List<YMKPrimitiveData.ColorData> list = buildLookSettings().getSetting(BeautyMode.BLUSH).getColors();
                Session session = BlushPanel.this.getDialogController();

                // remove store data
                ColorStore.getInstance().removeEntry(paletteItem.getSkuGuid(), paletteItem.getGuid());

                // The steps run in this order: apply the colours, save a binding for each palette
                // of the major, then on the main thread clear the major's palettes. defer delays
                // each step until the one before it completes. The session is closed in every
                // case, and errors are only logged.
                BlushPanel.this.addDisposable(
                        io.reactivex.Completable.defer(() -> applyColorsAsync(list, paletteItem, patternItem))
                                .andThen(io.reactivex.Completable.defer(() -> loadPaletteCompletable(paletteItem)))
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .doFinally(session::close)
                                .subscribe(() -> clearMajorPalettes(paletteItem), ErrorConsumers.errorLogger)
                );
            }

            // An empty or null list completes immediately and leaves the picker and the selection
            // unchanged.
            private io.reactivex.CompletableSource applyColorsAsync(List<YMKPrimitiveData.ColorData> list, final SkuUnit2.PaletteItem paletteItem,
                    final SkuUnit2.PatternItem patternItem) throws Exception {
                if (!CollectionUtils.isEmpty(list)) {
                    BlushPanel.this.setMakeupColors(list);
                    return prepareEffectDetails()
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .andThen(io.reactivex.Completable.fromRunnable(() -> persistSelection(list, paletteItem, patternItem)));
                }

                return io.reactivex.Completable.complete();
            }

            private io.reactivex.CompletableSource loadPaletteCompletable(SkuUnit2.PaletteItem paletteItem) throws Exception {
                // Saves a colour-set binding for each palette stored under the item's GUID and
                // completes once every save has completed.
                return io.reactivex.Observable.fromIterable(PaletteHolder.getInstance().getPalettesOfMajor(paletteItem.getGuid()))
                        .flatMapCompletable(this::savePaletteCompletable);
            }
        });

        colorPickerUnit.setSeekBars(seekBarUnit);
        colorPickerUnit.showPhotoButton();
    }

    private void initSeekBar() {
        // Uses getView(), so it must run after the fragment's view exists.
        seekBarUnit = new SeekBarUnit.FirstSeekBarUnit(getView()) {
            @Override
            public void onProgressApplied(int progress, boolean showHint, boolean transform) {
                // An apply is queued only when showHint is true, and it runs on the
                // ApplyEffectCtrl executor because applyCurrentEffect asserts that it is on a
                // worker thread.
                if (showHint) {
                    ListenableFutureTask<ListenableFuture> task = ListenableFutureTask.create(this::loadBlushValueAsync);
                    BlushPanel.this.getCameraCtrl().getApplyEffectCtrl().getExecutor().execute(task);
                }
            }

            private ListenableFuture loadBlushValueAsync() throws Exception {
                return BlushPanel.this.applyCurrentEffect();
            }

            @Override
            public void onTrackingStopped() {
                BlushPanel.this.getDefaultSkuState().onSeekBarReleased();
            }
        };

        // Starts collapsed when the console SKU downloader is enabled.
        if (SkuDownloader.ConsoleSkuDownloader.isConsoleEnabled()) {
            seekBarUnit.collapse();
        }
        seekBarUnit.setProgressValue(35);
        // the seek bar stays hidden in meeting mode or when hiding is forced
        if (VideoConsultationUtility.isInMeeting() || isConsultationEnabled()) {
            seekBarUnit.addFlag(SeekBarUnit.Flag.MODE_FORCE_HIDE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initSeekBar();
        initColorPicker();
        // the built-in colours need no SKU download: the lists open with the panel
        addDisposable(onSkuReady(true).subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.LOG));
    }

    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        return skuPanelListener2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hands the seek bar to the SKU unit with no second unit.
        skuUnit.setSeekBarUnits(seekBarUnit, null);
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.BLUSH;
    }

    @WorkerThread
    @Override
    public ListenableFuture<ApplyEffectCtrl.EffectFeature> applyCurrentEffect() {
        // Called from the seek bar through the effect executor; calling it on the main thread
        // fails this check.
        ThreadChecks.assertWorkerThread();

        String paletteGUID = paletteAdapter.getSelectedItem().getGuid();
        String patternGUID = patternAdapter.getSelectedItem().getGuid();
        // A null colour from resolveBeautyData makes the apply fail right away.
        YMKPrimitiveData.ColorData color = LiveBaseFragment.resolveBeautyData(skuUnit, getBeautyMode(), paletteAdapter);

        if (color == null) {
            onApplyFailed();
            return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
        } else {
            // the seek bar value becomes the color intensity
            color.setIntensity(seekBarUnit.getProgress());

            ApplyEffectCtrl.ConfigurationBuilder builder = cameraCtrl.getApplyEffectCtrl().newConfiguration(getBeautyMode())
                    .setPatternIdForAll(patternGUID)
                    .setPaletteIdForAll(paletteGUID)
                    .setColorsForAll(Collections.singletonList(color));

            // A copy of the first setting's colours is stored under BLUSH before build(), so later
            // changes to the builder's list do not show in the stored state.
            LiveSettings.getInstance().getEffectState().put(getBeautyMode(), new java.util.ArrayList<>(builder.getSetting(0).colors));
            ApplyEffectCtrl.EffectFeature effect = builder.build();

            ListenableFuture<ApplyEffectCtrl.EffectFeature> future = cameraCtrl.getLiveCamCtrl().applyEffect(effect);
            // Runs on the main thread when the apply completes. The applied colour is shown in the
            // picker unless takeDirtyFlag returns true, and onEffectApplied is called in either
            // case.
            FutureCallbacks.addCallbackOn(future, new DefaultFutureCallback<ApplyEffectCtrl.EffectFeature>() {
                @Override
                public void cleanup() {
                    if (!getColorPickerUnit(BlushPanel.this).takeDirtyFlag()) {
                        BlushPanel.this.setMakeupColors(Collections.singletonList(color));
                    }
                    BlushPanel.this.onEffectApplied();
                }
            }, CallingThread.MAIN);
            return future;
        }
    }

    @Override
    public void disableColorPicker() {
        colorPickerUnit.setControlsEnabled(false);
    }

    public void onSkuMetadataChanged(SkuMetadata metadata) {
        // Passes the new SKU GUID on to the colour picker.
        colorPickerUnit.onSkuChanged(metadata.getSkuGuid());
    }

    public MakeupLookSettings.BaseSetting getMakeupSetting() {
        return BeautyEffectBuilder.createBlushData();
    }

    @Override
    public CameraPatternAdapter createPatternAdapter(RecyclerView patternRecyclerView, boolean patternDownloadMode) {
        return new CameraPatternAdapter.LivePatternExAdapter(this, patternRecyclerView, patternDownloadMode);
    }

    @Override
    public CameraPaletteAdapter createPaletteAdapter(boolean paletteDownloadMode) {
        return new CameraPaletteAdapter.LivePaletteExAdapter(this.getActivity(), paletteDownloadMode, panelSource);
    }

    /**
     * Static accessors that the anonymous callback classes use to reach the panel's fields.
     */
    public static MakeupCamBaseCtrl getCamera(final BlushPanel blushPanel) {
        return blushPanel.cameraCtrl;
    }

    public static ColorPickerUnit getColorPickerUnit(final BlushPanel blushPanel) {
        return blushPanel.colorPickerUnit;
    }

    public static SeekBarUnit getSeekBarUnit(final BlushPanel blushPanel) {
        return blushPanel.seekBarUnit;
    }
}
