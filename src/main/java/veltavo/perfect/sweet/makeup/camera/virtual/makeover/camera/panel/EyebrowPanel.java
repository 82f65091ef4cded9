/*
 * Drives the live-camera eyebrow makeup panel, made of a palette list, a pattern list, a colour
 * (intensity) seek bar, a shape (definition) seek bar and a colour picker with 3D brow adjusters.
 * List clicks, seek-bar drags and picker callbacks all write to shared panel state: the bars'
 * progress, the brow geometry in params and the THREE_D entry of patternMap. applyCurrentEffect
 * reads that state on the effect executor and sends a render configuration to the live camera. The
 * picker callbacks read and write saved colours and geometry for each palette/pattern pair through
 * PaletteHolder and PanelDataCenter. onActivityCreated must create the seek bars before it binds
 * them to the SKU unit and before it builds the picker, which takes both bars; async work runs as
 * Rx chains that hop between worker and main threads.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;

import app.beauty.settings.BeautyEffectBuilder;
import app.beauty.settings.LiveBaseFragment;
import app.colorlist.ColorItemAdapter;
import app.colorlist.SelectableAdapter;
import app.colorpalette.ColorStore;
import app.colorpalette.PaletteHolder;
import app.cpu.DebugFlags;
import app.content.RangeOffsetMapper;
import executor.AppSchedulers;
import uistate.PatternSelection;
import app.editflow.Session;
import app.util.CollectionUtils;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelTemplate;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.ColorPickerCallbacks;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.ColorPickerUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyebrows.EyebrowsPanel;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.sku.SupportedMode;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.concurrent.CallingThread;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import makeup.pattern.PatternData;


import app.threading.ThreadChecks;
import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import app.makeup.background.RenderConfig;

import rx.ErrorConsumers;
import rx.ErrorConsumers;
import rx.SingleObservers;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class EyebrowPanel extends CameraPatternPalettePanel {

    /**
     * Seven brow geometry values. Curvature, thickness, position and head/tail location are kept
     * in parameter units, while definition is the shape seek bar's own progress value;
     * RangeOffsetMapper.toParamValue converts picker progress in and toProgress converts back out.
     * The panel mostly swaps in a new instance, but fillDefaultPattern writes the fields of the
     * existing one.
     */
    public static class EyebrowParams {
        public int definition;
        public int curvature;
        public int thickness;
        public int positionX;
        public int positionY;
        public int headLocation;
        public int tailLocation;

        public EyebrowParams(final int definition, final int curvature, final int thickness, final int positionX, final int positionY, final int headLocation, final int tailLocation) {
            this.definition = definition;
            this.curvature = curvature;
            this.thickness = thickness;
            this.positionX = positionX;
            this.positionY = positionY;
            this.headLocation = headLocation;
            this.tailLocation = tailLocation;
        }
    }

    /**
     * Created in initColorPicker and null until onActivityCreated has run, so the methods that
     * touch it must not run earlier.
     */
    public ColorPickerUnit colorPicker;
    /**
     * Colour intensity bar; its progress becomes the intensity of the colour that
     * applyCurrentEffect renders.
     */
    public SeekBarUnit colorSeekBar;
    /**
     * Shape bar; its progress is the brow definition, rendered as the shape value and fed to the
     * picker either as the third adjuster value or as its page index.
     */
    public SeekBarUnit shapeSeekBar;

    /**
     * Starts at the ORIGINAL eyebrow mode's values, so a render before any pattern or mask has
     * been applied uses the original brow geometry.
     */
    public EyebrowParams params = new EyebrowParams(YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefinition(), YMKPrimitiveData.EyebrowMode.ORIGINAL.getCurvature(),
            YMKPrimitiveData.EyebrowMode.ORIGINAL.getThickness(), YMKPrimitiveData.EyebrowMode.ORIGINAL.getPositionX(), YMKPrimitiveData.EyebrowMode.ORIGINAL.getPositionY(),
            YMKPrimitiveData.EyebrowMode.ORIGINAL.getHeadLocation(), YMKPrimitiveData.EyebrowMode.ORIGINAL.getTailLocation());

    /**
     * Returned by getDefaultSkuState; both seek bars call onValueChanged on it when a drag ends.
     */
    public SkuPanel.SkuCallback skuPanelState = new EyebrowFeatureLauncher(this);

    /**
     * Intensity and shape remembered per pattern mode. The code here writes only the THREE_D key:
     * fillDefaultPattern always puts it and putPatternIfPresent only replaces it, so seek-bar
     * drags record nothing until fillDefaultPattern has put the key (updateMenu does this).
     */
    public final Map<EyebrowsPanel.PatternMode, EyebrowsPanel.PatternParams> patternMap = new EnumMap<>(EyebrowsPanel.PatternMode.class);

    /**
     * Returns the entry for mode and falls back to the THREE_D entry; when neither key is present
     * EnumMap.get yields null, which prepareEffect treats as "use the original values".
     */
    public static EyebrowsPanel.PatternParams getPatternOrDefault(final Map<EyebrowsPanel.PatternMode,
            EyebrowsPanel.PatternParams> map, final EyebrowsPanel.PatternMode mode) {
        if (map.containsKey(mode)) {
            return map.get(mode);
        } else {
            return map.get(EyebrowsPanel.PatternMode.THREE_D);
        }
    }

    /**
     * Seeds THREE_D from the live eyebrow setting. A disabled or pattern-less setting gets the
     * original intensity and definition. A customised setting gets its own intensity (the int cast
     * truncates, e.g. 49.7 becomes 49) and definition, and its seven geometry values are written
     * into params in place. An enabled but uncustomised setting gets the original values, and
     * params is left as it was.
     */
    public static void fillDefaultPattern(final Map<EyebrowsPanel.PatternMode, EyebrowsPanel.PatternParams> map, final EyebrowParams params) {
        final MakeupLookSettings.EyebrowSetting defaultSettings = BeautyEffectBuilder.createEyeBrowData();
        if (!defaultSettings.isEnabled() || !defaultSettings.hasPattern()) {
            EyebrowsPanel.PatternParams originalPattern = new EyebrowsPanel.PatternParams(YMKPrimitiveData.EyebrowMode.ORIGINAL.getIntensity(), YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefinition());
            map.put(EyebrowsPanel.PatternMode.THREE_D, originalPattern);
        } else {
            final boolean hasCustomData = defaultSettings.isCustomized();
            final int intensity = (int) defaultSettings.getIntensity();
            final int definition = hasCustomData ? defaultSettings.getDefinition() : YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefinition();
            EyebrowsPanel.PatternParams threeDPattern = new EyebrowsPanel.PatternParams(
                    hasCustomData ? intensity : YMKPrimitiveData.EyebrowMode.ORIGINAL.getIntensity(),
                    hasCustomData ? definition : YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefinition());
            map.put(EyebrowsPanel.PatternMode.THREE_D, threeDPattern);
            if (hasCustomData) {
                params.definition = defaultSettings.getDefinition();
                params.curvature = defaultSettings.getCurvature();
                params.thickness = defaultSettings.getThickness();
                params.positionX = defaultSettings.getPositionX();
                params.positionY = defaultSettings.getPositionY();
                params.headLocation = defaultSettings.getHeadLocation();
                params.tailLocation = defaultSettings.getTailLocation();
            }
        }
    }

    /**
     * Replaces the (intensity, shape) pair only for a mode already in the map; for an absent mode
     * it does nothing, so it never adds keys.
     */
    public static void putPatternIfPresent(final Map<EyebrowsPanel.PatternMode, EyebrowsPanel.PatternParams> map, final EyebrowsPanel.PatternMode mode,
            final int intensity, final int shape) {
        if (map.containsKey(mode)) {
            map.put(mode, new EyebrowsPanel.PatternParams(intensity, shape));
        }
    }

    /**
     * Needs shapeSeekBar and colorSeekBar to exist, because the callbacks move the shape bar and
     * setSeekBars hands both bars to the picker before init is called.
     */
    public final void initColorPicker() {
        colorPicker = ColorPickerUnit.createForFragment(this, new ColorPickerCallbacks.ColorPickerCallbacksAdapter() {

            // Snapshot of the live setting, taken when compare is pressed and reapplied when it is
            // released; it stays null until the first press that finds saved settings.
            @Nullable
            public MakeupLookSettings.EyebrowSetting setting;

            // Without both a pattern guid and a palette guid in the live setting, it completes at
            // once and changes nothing. Otherwise it moves the shape bar to the new shape, stores
            // that as the setting's definition and returns the save of the full pattern params
            // under the pattern/palette guid pair; params itself is not updated here.
            @Override
            public Completable onBrowShapeChanged(final int shape) {
                final MakeupLookSettings.EyebrowSetting setting = BeautyEffectBuilder.createEyeBrowData();
                if (TextUtils.isEmpty(setting.getPatternGuid()) || TextUtils.isEmpty(setting.getPaletteGuid())) {
                    return Completable.complete();
                }

                EyebrowPanel.this.shapeSeekBar.setProgress(shape);
                setting.setDefinition(shape);
                return PanelDataCenter.saveColorSetBindingAsync(setting.getPatternGuid(), setting.getPaletteGuid(), toPatternParams(setting));
            }

            // Curvature, thickness, head and tail arrive as picker progress and are converted to
            // parameter units; definition is taken as is, and position X/Y are carried over from
            // the current params. The new params replace the old object, their values are set on
            // the live setting, and the save under the pattern/palette guid pair is returned.
            // Missing guids end it early with nothing changed.
            @Override
            public Completable on3dBrowValuesChanged(final int curvature, final int thickness, final int definition, final int headLocation, final int tailLocation) {
                final MakeupLookSettings.EyebrowSetting setting = BeautyEffectBuilder.createEyeBrowData();
                if (TextUtils.isEmpty(setting.getPatternGuid()) || TextUtils.isEmpty(setting.getPaletteGuid())) {
                    return Completable.complete();
                }
                EyebrowPanel.this.shapeSeekBar.setProgress(definition);

                EyebrowPanel.this.params = new EyebrowParams(definition, RangeOffsetMapper.toParamValue(curvature), RangeOffsetMapper.toParamValue(thickness),
                        EyebrowPanel.this.params.positionX, EyebrowPanel.this.params.positionY,
                        RangeOffsetMapper.toParamValue(headLocation), RangeOffsetMapper.toParamValue(tailLocation));

                setting.setDefinition(EyebrowPanel.this.params.definition);
                setting.setCurvature(EyebrowPanel.this.params.curvature);
                setting.setThickness(EyebrowPanel.this.params.thickness);
                setting.setHeadLocation(EyebrowPanel.this.params.headLocation);
                setting.setTailLocation(EyebrowPanel.this.params.tailLocation);

                return PanelDataCenter.saveColorSetBindingAsync(setting.getPatternGuid(), setting.getPaletteGuid(), toPatternParams(setting));
            }

            // The passed list is not used: the picker is refilled from the selected palette item's
            // colours, or disabled when nothing is selected.
            @Override
            public void onColorsChanged(final List<YMKPrimitiveData.ColorData> makeupColors) {
                EyebrowPanel.this.syncColorState();
            }

            // While compare is held, the saved look for the selected palette/pattern pair is
            // shown. With no saved look it returns before taking a snapshot; otherwise it first
            // snapshots the live setting into the field, so that onCompareReleased can put it
            // back.
            @Override
            public void onComparePressed() {
                MakeupLookSettings.EyebrowSetting defaultSetting = loadSavedSettings();
                if (defaultSetting == null) {
                    return;
                }

                setting = BeautyEffectBuilder.createEyeBrowData();

                EyebrowPanel.this.submitEffectFuture(applySetting(defaultSetting));
            }

            @Override
            public void onReset() {
                // Restores the saved colours for the selected palette/pattern pair, returning
                // early when there is no saved look or it has no colours. Both adapters must have
                // a selected item here.
                MakeupLookSettings.EyebrowSetting firstDataSetting = loadSavedSettings();
                if (firstDataSetting == null || CollectionUtils.isEmpty(firstDataSetting.getColors())) {
                    return;
                }

                final SkuUnit2.PaletteItem colorPaletteItem = EyebrowPanel.this.paletteAdapter.getSelectedItem().getPaletteItem();
                final SkuUnit2.PatternItem patternPaletteItem = EyebrowPanel.this.patternAdapter.getSelectedItem().getPatternItem();

                final List<YMKPrimitiveData.ColorData> swatches = firstDataSetting.getColors();
                final Session session = EyebrowPanel.this.createSession();

                // The palette is registered in ColorStore before the chain starts; beginUpdate
                // removes the same entry.
                ColorStore.getInstance().addEntry(colorPaletteItem.getSkuGuid(), colorPaletteItem.getGuid());

                // The chain runs saveColors, then re-saves the binding of the first stored palette
                // for this palette guid, then on the main thread calls removePalettesOfMajor for
                // that guid. The defers make both steps read their state at subscription time, and
                // doFinally closes the session after success or error alike.
                EyebrowPanel.this.addDisposable(
                        Completable.defer(() -> saveColors(swatches, firstDataSetting, colorPaletteItem, patternPaletteItem))
                                .andThen(Completable.defer(() -> Observable.just(PaletteHolder.getInstance().getFirstPaletteOfMajor(colorPaletteItem.getGuid()))
                                        .flatMapCompletable(palette -> PanelDataCenter.saveColorSetBindingAsync(palette.getMinorId(), palette.getMajorId(),
                                                palette.getCategory()))))
                                .observeOn(AndroidSchedulers.mainThread())
                                .doFinally(session::close)
                                .subscribe(() -> PaletteHolder.getInstance().removePalettesOfMajor(colorPaletteItem.getGuid()), ErrorConsumers.DEFAULT)
                );
            }

            @Override
            public void onUploadConfirmed() {
                // Redraws every palette row once an upload is confirmed.
                EyebrowPanel.this.paletteAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCompareReleased() {
                // Reapplies the snapshot taken by onComparePressed; if no snapshot was ever taken,
                // it does nothing.
                if (setting == null) {
                    return;
                }
                EyebrowPanel.this.submitEffectFuture(applySetting(setting));
            }

            @Override
            public Completable beginUpdate() {
                // Removes the selected palette's ColorStore entry, then resets. resetToDefault
                // updates the seek bar and swatch immediately; only the returned reset of the
                // stored palette waits for subscription.
                SkuUnit2.SkuItem item = EyebrowPanel.this.paletteAdapter.getSelectedItem().getPaletteItem();
                ColorStore.getInstance().removeEntry(item.getSkuGuid(), item.getGuid());
                return resetToDefault();
            }

            @Override
            public Completable applyChanges() {
                // savePalette runs when the Completable is subscribed, not when applyChanges is
                // called.
                return Completable.fromAction(this::savePalette);
            }

            @Override
            public void onVisibilityChange(int visibility) {
                // Any state other than VISIBLE counts as the picker closing, INVISIBLE and GONE
                // alike.
                if (visibility != android.view.View.VISIBLE) EyebrowPanel.this.onColorPickerClosed();
            }

            // Null colours clear the eyebrow effect and yield a failed future. Otherwise the
            // picker and its adjusters are synced from the setting first, and then the render
            // configuration built from the setting, including its position X/Y, is submitted;
            // callers pass the future on to submitEffectFuture.
            public final ListenableFuture<ApplyEffectCtrl.EffectFeature> applySetting(@NonNull final MakeupLookSettings.EyebrowSetting singleSetting) {
                List<YMKPrimitiveData.ColorData> makeupColor = singleSetting.getColors();
                if (makeupColor == null) {
                    clearEffect(EyebrowPanel.this.cameraCtrl, EyebrowPanel.this.getBeautyMode());
                    return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                } else {
                    EyebrowPanel.this.syncParamsFromData(singleSetting);
                    return EyebrowPanel.this.submitEffect(() -> {
                        return buildEffect(singleSetting, makeupColor);
                    });
                }
            }

            // Packs the eight values into a JSON object as strings under fixed keys, so curvature
            // 12 becomes "browcurvature": "12", and wraps it with the flag false.
            public final PatternData.PatternParams createPatternParams(final int curvature, final int thickness, final int definition, final int positionX,
                    final int positionY, final int oversizedRatio, final int headLocation, final int tailLocation) {
                final com.google.gson.JsonObject builder = new com.google.gson.JsonObject();
                builder.addProperty("browcurvature", String.valueOf(curvature));
                builder.addProperty("browthickness", String.valueOf(thickness));
                builder.addProperty("browpositionx", String.valueOf(positionX));
                builder.addProperty("browpositiony", String.valueOf(positionY));
                builder.addProperty("browdefinition", String.valueOf(definition));
                builder.addProperty("oversizedratio", String.valueOf(oversizedRatio));
                builder.addProperty("browheadlocation", String.valueOf(headLocation));
                builder.addProperty("browtaillocation", String.valueOf(tailLocation));
                return new PatternData.PatternParams(builder, false);
            }

            // The oversized ratio is cast to int, which truncates any fraction.
            public final PatternData.PatternParams toPatternParams(final MakeupLookSettings.EyebrowSetting singleSetting) {
                return createPatternParams(singleSetting.getCurvature(), singleSetting.getThickness(), singleSetting.getDefinition(), singleSetting.getPositionX(),
                        singleSetting.getPositionY(), (int) singleSetting.getOversizedRatio(), singleSetting.getHeadLocation(), singleSetting.getTailLocation());
            }

            // Requires a selected palette and pattern item. With no saved palette (or no saved
            // colours) for the pair it returns null. Saved colors override the live eyebrow
            // setting's, and the intensity comes from the first swatch. Position X/Y are not copied.
            public MakeupLookSettings.EyebrowSetting loadSavedSettings() {
                final YMKPrimitiveData.PaletteData palette = EyebrowPanel.this.paletteAdapter.getSelectedItem().getPaletteItem().getData();
                final YMKPrimitiveData.PatternData pattern = EyebrowPanel.this.patternAdapter.getSelectedItem().getPatternItem().getPatternData();
                PaletteHolder.Palette savedPalette = PaletteHolder.getInstance().getPalette(palette.getGuid(), pattern.getGuid());
                if (savedPalette == null) {
                    return null;
                }

                // The saved palette's category holds the geometry stored with it.
                final PatternData.PatternParams patternParams = savedPalette.getCategory();

                final MakeupLookSettings.EyebrowSetting setting;

                List<YMKPrimitiveData.ColorData> updateSwatches = PaletteHolder.getInstance().getPaletteColors(palette.getGuid(), pattern.getGuid());
                if (!CollectionUtils.isEmpty(updateSwatches)) {
                    setting = BeautyEffectBuilder.createEyeBrowData();
                    setting.setColors(updateSwatches);
                    setting.setIntensity(updateSwatches.get(0).getIntensity());
                    //copy all data from PatternParams
                    setting.setCurvature(patternParams.getBrowCurvature());
                    setting.setThickness(patternParams.getBrowThickness());
                    setting.setPatternDefinition(patternParams.getBrowDefinition());
                    setting.setHeadLocation(patternParams.getBrowHeadLocation());
                    setting.setTailLocation(patternParams.getBrowTailLocation());
                    return setting;
                }
                return null;
            }

            // Runs eagerly: the colour bar and the selected swatch change as soon as this is
            // called, while the returned Completable resets the stored palette only when
            // subscribed. The bar takes the intensity of the picker's selected colour, so the
            // picker must have a valid selected index. The swatch is updated only when a palette
            // is selected, but the reset itself reads the selected items of both adapters.
            public Completable resetToDefault() {
                EyebrowPanel.this.colorSeekBar.setProgress(((YMKPrimitiveData.ColorData) EyebrowPanel.this.colorPicker.getColorList()
                        .get(EyebrowPanel.this.colorPicker.getSelectedIndex())).getIntensity());
                if (EyebrowPanel.this.paletteAdapter.hasSelection()) {
                    EyebrowPanel.this.paletteAdapter.notifyItemChanged(EyebrowPanel.this.paletteAdapter.getSelectedPosition());
                    ((ColorItemAdapter.ColorItemWrapper) EyebrowPanel.this.paletteAdapter.getSelectedItem()).setColors(EyebrowPanel.this.colorPicker.getColorList());
                    EyebrowPanel.this.paletteAdapter.notifyItemChanged(EyebrowPanel.this.paletteAdapter.getSelectedPosition());
                }
                return PanelDataCenter.resetPalette(EyebrowPanel.this.paletteAdapter.getSelectedItem().getPaletteItem().getPalette(),
                        EyebrowPanel.this.patternAdapter.getSelectedItem().getPatternItem().getPattern(),
                        LiveSettings.getInstance().getEffectState(), EyebrowPanel.this.getBeautyMode());
            }

            // Stores the live look only when the palette/pattern pair has no stored palette yet.
            // The swatches come from the first stored palette for the same palette guid when its
            // colour count matches the live setting's, and from the live colours otherwise; each
            // swatch is rebuilt and stamped with the live intensity. Example: a live setting with
            // 2 colours at intensity 60 and a stored palette of 2 colours gives those 2 colours at
            // 60, while a stored palette of 3 colours falls back to the live 2.
            public void savePalette() {
                final MakeupLookSettings.EyebrowSetting currentSetting = BeautyEffectBuilder.createEyeBrowData();
                if (!PaletteHolder.getInstance().hasPalette(currentSetting.getPaletteGuid(), currentSetting.getPatternGuid())) {
                    PaletteHolder.Palette optPaletteToSave = PaletteHolder.getInstance().getFirstPaletteOfMajor(currentSetting.getPaletteGuid());
                    final ImmutableList.Builder<YMKPrimitiveData.ColorData> newColors = ImmutableList.builder();
                    final List<YMKPrimitiveData.ColorData> updateSwatches;
                    if (optPaletteToSave != null && optPaletteToSave.getColors().size() == currentSetting.getColors().size()) {
                        updateSwatches = optPaletteToSave.getColors();
                    } else {
                        updateSwatches = currentSetting.getColors();
                    }

                    for (int i = 0; i < updateSwatches.size(); ++i) {
                        YMKPrimitiveData.ColorData swatch = new YMKPrimitiveData.ColorData(updateSwatches.get(i));
                        swatch.setIntensity((int) currentSetting.getIntensity());
                        newColors.add(swatch);
                    }

                    // The major id is the palette guid and the minor id the pattern guid, the same
                    // pair that hasPalette checks; the geometry goes in as the category.
                    PaletteHolder.Palette updatePalette = new PaletteHolder.Palette.PaletteBuilder()
                            .setMode(EyebrowPanel.this.getBeautyMode())
                            .setMajorId(currentSetting.getPaletteGuid())
                            .setMinorId(currentSetting.getPatternGuid())
                            .setColors(newColors.build())
                            .setCategory(toPatternParams(currentSetting))
                            .build();
                    PaletteHolder.getInstance().savePalette(updatePalette);
                }
            }

            // All seven geometry values of the setting, including position X/Y, form one payload
            // that is attached to every entry of the configuration.
            private ApplyEffectCtrl.ConfigurationBuilder buildEffect(final MakeupLookSettings.EyebrowSetting singleSetting, final List<YMKPrimitiveData.ColorData> makeupColor)
                    throws Exception {
                RenderConfig eyebrowSetting = new RenderConfig.RenderConfigBuilder()
                        .withCurvature(singleSetting.getCurvature())
                        .withShape(singleSetting.getDefinition())
                        .withThickness(singleSetting.getThickness())
                        .withPositionX(singleSetting.getPositionX())
                        .withPositionY(singleSetting.getPositionY())
                        .withHeadLocation(singleSetting.getHeadLocation())
                        .withTailLocation(singleSetting.getTailLocation())
                        .build();
                return EyebrowPanel.this.cameraCtrl.getApplyEffectCtrl().newConfiguration(EyebrowPanel.this.getBeautyMode())
                        .setPatternGuid(singleSetting.getPatternGuid())
                        .setPaletteGuid(singleSetting.getPaletteGuid())
                        .setColors(makeupColor)
                        .setPayloadForAll(eyebrowSetting);
            }

            // Refreshes the picker from the selected palette and, in PaletteHolder, marks this
            // pattern as the selected one for the palette.
            private void onColorsSaved(final List<YMKPrimitiveData.ColorData> swatches, final SkuUnit2.PaletteItem paletteItem, final SkuUnit2.PatternItem patternItem) {
                onColorsChanged(swatches);
                PaletteHolder.getInstance().setSelectedPattern(paletteItem.getGuid(), patternItem.getGuid());
            }

            // Empty swatches complete at once with nothing changed. Otherwise the shape bar,
            // params (new definition, curvature and thickness, with position, head and tail kept
            // from the current params) and the picker colours are updated when this runs, then
            // resetToDefault runs, followed by onColorsSaved on the main thread.
            private CompletableSource saveColors(final List<YMKPrimitiveData.ColorData> swatches, final MakeupLookSettings.EyebrowSetting itemSetting,
                    final SkuUnit2.PaletteItem paletteItem, final SkuUnit2.PatternItem patternItem) throws Exception {
                if (!CollectionUtils.isEmpty(swatches)) {
                    EyebrowPanel.this.shapeSeekBar.setProgress(itemSetting.getDefinition());
                    EyebrowPanel.this.params = new EyebrowParams(itemSetting.getDefinition(), itemSetting.getCurvature(), itemSetting.getThickness(),
                            EyebrowPanel.this.params.positionX, EyebrowPanel.this.params.positionY,
                            EyebrowPanel.this.params.headLocation, EyebrowPanel.this.params.tailLocation);
                    EyebrowPanel.this.applyColors(itemSetting.getColors());
                    return resetToDefault().observeOn(AndroidSchedulers.mainThread())
                            .andThen(Completable.fromAction(() -> onColorsSaved(swatches, paletteItem, patternItem)));
                }
                return Completable.complete();
            }

        });
        colorPicker.setSeekBars(shapeSeekBar, colorSeekBar);

        colorPicker.init();
    }

    /**
     * Needs the fragment view, so it is called from onActivityCreated. Both bars render only on
     * user drags (fromUser), so the many programmatic setProgress calls in this class never
     * trigger a render from here.
     */
    public final void initSeekBars() {
        (colorSeekBar = new SeekBarUnit.FirstSeekBarUnit(getView()) {
            @Override
            public void onProgressChanged(final int progress, final boolean fromUser, final boolean persist) {
                if (fromUser) {
                    // Records the new intensity together with the current shape under THREE_D, but
                    // only if that key already exists. Example: dragging to 65 with the shape bar
                    // at 40 stores (65, 40).
                    putPatternIfPresent(EyebrowPanel.this.patternMap, EyebrowsPanel.PatternMode.THREE_D, progress, EyebrowPanel.this.shapeSeekBar.getProgress());
                    // Runs on the effect executor because applyCurrentEffect asserts a worker thread;
                    // calling it from the UI thread would fail that check. Nothing observes the
                    // returned inner future.
                    final ListenableFutureTask<ListenableFuture<ApplyEffectCtrl.EffectFeature>> task = ListenableFutureTask.create(this::applyCurrentEffect);
                    EyebrowPanel.this.getCameraCtrl().getApplyEffectCtrl().getExecutor().execute(task);
                }
            }

            private ListenableFuture<ApplyEffectCtrl.EffectFeature> applyCurrentEffect() {
                return EyebrowPanel.this.applyCurrentEffect();
            }

            @Override
            public void onStopTracking() {
                EyebrowPanel.this.getDefaultSkuState().onValueChanged();
            }
        }).setTitle(R.string.beautifier_color);


        (shapeSeekBar = new SeekBarUnit.SecondSeekBarUnit(getView()) {
            @Override
            public void onProgressChanged(final int progress, final boolean fromUser, final boolean persist) {
                if (fromUser) {
                    // Mirrors the colour bar: it records the current intensity with the new shape
                    // and queues the render on the effect executor, for the same worker-thread
                    // reason.
                    putPatternIfPresent(EyebrowPanel.this.patternMap, EyebrowsPanel.PatternMode.THREE_D, EyebrowPanel.this.colorSeekBar.getProgress(), progress);
                    final ListenableFutureTask<ListenableFuture<ApplyEffectCtrl.EffectFeature>> task = ListenableFutureTask.create(this::applyCurrentEffect);
                    EyebrowPanel.this.getCameraCtrl().getApplyEffectCtrl().getExecutor().execute(task);
                }
            }

            private ListenableFuture<ApplyEffectCtrl.EffectFeature> applyCurrentEffect() {
                return EyebrowPanel.this.applyCurrentEffect();
            }

            @Override
            public void onStopTracking() {
                EyebrowPanel.this.getDefaultSkuState().onValueChanged();
            }
        }).setTitle(R.string.beautifier_shape);

        // With DebugFlags enabled, both bars show their numeric progress.
        if (DebugFlags.isEnabled()) {
            colorSeekBar.setProgressTextVisibility(android.view.View.VISIBLE);
            shapeSeekBar.setProgressTextVisibility(android.view.View.VISIBLE);
        }

        // In a consultation, or when the page is a consultation type, both bars are forced hidden.
        if (VideoConsultationUtility.isInMeeting() || isConsultationEnabled()) {
            colorSeekBar.addFlag(SeekBarUnit.Flag.MODE_FORCE_HIDE);
            shapeSeekBar.addFlag(SeekBarUnit.Flag.MODE_FORCE_HIDE);
        }
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_BROW;
    }

    @Override
    public CameraPaletteAdapter createPaletteAdapter(final boolean showSkuBtn) {
        return new CameraPaletteAdapter.LivePaletteAdapter(getActivity(), showSkuBtn, dataCallback);
    }

    @Override
    public CameraPatternAdapter createPatternAdapter(final RecyclerView mPatternRecyclerView, final boolean showSkuBtn) {
        // The pattern adapter has NONE, ORIGINAL and PATTERN row types, and
        // registerPatternClickListener gives each its own click handler.
        return new CameraPatternAdapter.LiveEyebrowPatternAdapter(this, mPatternRecyclerView, showSkuBtn);
    }

    @Override
    public void disableColorPicker() {
        // Only the controls are disabled; the picker keeps its colour list.
        colorPicker.setControlsEnabled(false);
    }

    public MakeupLookSettings.EyebrowSetting getCurrentSetting() {
        // Builds the setting from the live state on each call, as the picker callbacks do.
        return BeautyEffectBuilder.createEyeBrowData();
    }

    @Override
    public int getLayoutId() {
        return cameraCtrl.isVideoMode() ? R.layout.panel_unit_live_2gridview_video_seekbar : R.layout.panel_unit_live_2gridview_camera_seekbar;
    }

    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        return skuPanelState;
    }

    @Override
    public void setupPaletteClickListeners() {
        // Every path returns true. Tapping the row that is already selected, or any row while live
        // makeup is busy, changes nothing; otherwise the tryout starts and the palette at that row
        // is selected.
        paletteAdapter.setClickActionForAll(new SelectableAdapter.ClickPredicate() {
            @Override
            public boolean accepts(final SelectableAdapter.SelectableViewHolder viewHolder) {
                if (viewHolder.getAdapterPosition() == EyebrowPanel.this.paletteAdapter.getSelectedPosition()) {
                    return true;
                } else if (com.pf.makeupcam.camera.LiveMakeupCtrl.isBusy()) {
                    return true;
                } else {
                    LiveBaseFragment.startTryoutWithoutAnimation();
                    EyebrowPanel.this.selectColorItem(viewHolder.getAdapterPosition());
                    return true;
                }
            }
        });
    }

    @Override
    public void registerPatternClickListener() {
        // Each pattern row type gets the same guard as the palette rows. A NONE tap selects that
        // row and clears the palette selection, the eyebrow effect and the product info; ORIGINAL
        // and PATTERN taps both go through selectPatternItem.
        patternAdapter.setItemClickListener(CameraPatternAdapter.LiveEyebrowPatternAdapter.ViewType.NONE.ordinal(), new SelectableAdapter.ClickPredicate() {
            @Override
            public boolean accepts(final SelectableAdapter.SelectableViewHolder viewHolder) {
                if (viewHolder.getAdapterPosition() == EyebrowPanel.this.patternAdapter.getSelectedPosition()) {
                    return true;
                } else if (com.pf.makeupcam.camera.LiveMakeupCtrl.isBusy()) {
                    return true;
                } else {
                    LiveBaseFragment.startTryoutWithoutAnimation();
                    EyebrowPanel.this.selectNonePattern(viewHolder.getAdapterPosition());
                    clearEffect(EyebrowPanel.this.cameraCtrl, EyebrowPanel.this.getBeautyMode());
                    EyebrowPanel.this.updateProductInfo("", "", "");
                    return true;
                }
            }
        });
        patternAdapter.setItemClickListener(CameraPatternAdapter.LiveEyebrowPatternAdapter.ViewType.ORIGINAL.ordinal(), new SelectableAdapter.ClickPredicate() {
            @Override
            public boolean accepts(final SelectableAdapter.SelectableViewHolder viewHolder) {
                if (viewHolder.getAdapterPosition() == EyebrowPanel.this.patternAdapter.getSelectedPosition()) {
                    return true;
                } else if (com.pf.makeupcam.camera.LiveMakeupCtrl.isBusy()) {
                    return true;
                } else {
                    LiveBaseFragment.startTryoutWithoutAnimation();
                    EyebrowPanel.this.selectPatternItem(viewHolder.getAdapterPosition());
                    return true;
                }
            }
        });
        patternAdapter.setItemClickListener(CameraPatternAdapter.LiveEyebrowPatternAdapter.ViewType.PATTERN.ordinal(), new SelectableAdapter.ClickPredicate() {
            @Override
            public boolean accepts(final SelectableAdapter.SelectableViewHolder viewHolder) {
                if (viewHolder.getAdapterPosition() == EyebrowPanel.this.patternAdapter.getSelectedPosition()) {
                    return true;
                } else if (com.pf.makeupcam.camera.LiveMakeupCtrl.isBusy()) {
                    return true;
                } else {
                    LiveBaseFragment.startTryoutWithoutAnimation();
                    EyebrowPanel.this.selectPatternItem(viewHolder.getAdapterPosition());
                    return true;
                }
            }
        });
    }

    @Override
    public void applyColors(List<YMKPrimitiveData.ColorData> makeupColors) {
        // A non-empty list fills and enables the picker and refreshes its adjusters from params;
        // null or empty only disables the controls and leaves the old colours in the picker.
        if (!CollectionUtils.isEmpty(makeupColors)) {
            colorPicker.setColorList(makeupColors);
            colorPicker.setControlsEnabled(true);
            updateColorPickerParams();
        } else {
            colorPicker.setControlsEnabled(false);
        }
    }

    @Override
    public void selectColorItem(int position) {
        final Session session = createSession();
        // selectPalette runs on the subscribing thread, the pattern section loads on the worker,
        // reloadEffect and refreshPaletteMenu run on the main thread, and the session closes after
        // success or error.
        addDisposable(Completable.fromAction(() -> selectPalette(position))
                .observeOn(AppSchedulers.WORKER)
                .andThen(loadPatternSection())
                .observeOn(AndroidSchedulers.mainThread())
                .andThen(Completable.defer(this::reloadEffect))
                .doFinally(session::close)
                .subscribe(this::refreshPaletteMenu, ErrorConsumers.DEFAULT)
        );
    }

    /**
     * Saves the position to PatternSelection, where the meeting path of selectNonePattern reads it
     * back, and hands the SKU unit the pattern and, if a palette is selected, the palette too. It
     * then runs prepareEffect(true, false), so a 3D pattern starts at the original intensity and
     * definition and has its masks applied before the panel is refreshed.
     */
    @Override
    public void selectPatternItem(int position) {
        patternAdapter.select(position);
        PatternSelection.setPosition(getPanelState(), position);
        skuUnit.setPatternItem(patternAdapter.getSelectedItem().getPatternItem());
        updatePatternVisibility();
        if (paletteAdapter.hasSelection()) {
            SkuUnit2.PaletteItem paletteItem = paletteAdapter.getSelectedItem().getPaletteItem();
            setSelectedSku(paletteItem.getSkuInfo());
            skuUnit.setPaletteItem(paletteItem);
        }
        addDisposable(prepareEffect(true, false)
                .subscribe(this::refreshPanelFully, ErrorConsumers.DEFAULT)
        );
    }

    @Override
    public Completable updateMenu(final boolean silent) {
        // The base update always runs non-silent; then THREE_D is refilled from the live setting,
        // and prepareEffect gets the inverse of silent. Trace: updateMenu(false) calls
        // prepareEffect(true, true), which only moves the bars to the values just put in
        // patternMap, while updateMenu(true) calls prepareEffect(true, false), which resets to the
        // original intensity and definition and fetches masks. onMenuUpdated then gets the
        // caller's own flag.
        return super.updateMenu(false).andThen(
                Completable.fromAction(this::resetPatternToDefault)
        ).andThen(
                Completable.defer(() -> applyWithSkipFlag(silent))
        ).doOnComplete(() -> applyEditableState(silent));
    }

    @Override
    public void resetPanel() {
        super.resetPanel();
        clearEffect(cameraCtrl, getBeautyMode());
    }

    public void onSeekBarsCreated() {
        // Runs after initSeekBars has created the bars, so the session binds non-null bars.
        skuUnit.bindSeekBars(colorSeekBar, shapeSeekBar);
    }

    public void onSkuMetadataLoaded(SkuMetadata metadata) {
        colorPicker.onSkuChanged(metadata.getGuid());
    }

    @Override
    public SkuUnit2.Builder createSkuUnitBuilder(PanelTemplate template) {
        return super.createSkuUnitBuilder(template).setFeatureKey("3D_Eyebrow_12");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: the bars must exist before onSeekBarsCreated binds them and before
        // initColorPicker passes them to the picker.
        initSeekBars();
        onSeekBarsCreated();
        initColorPicker();
        // the built-in colours need no SKU download: the lists open with the panel
        addDisposable(onSkuReady(true).subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.LOG));
    }

    public final boolean isCustomPatternEnabled() {
        return skuUnit.isCustomPattern();
    }

    @Override
    @WorkerThread
    public ListenableFuture<ApplyEffectCtrl.EffectFeature> applyCurrentEffect() {
        // Throws when called off a worker thread; the seek bars queue this on the effect executor
        // to satisfy the check.
        ThreadChecks.checkWorkerThread();
        // With no pattern selected (-1), it clears the effect and returns a failed future instead
        // of rendering.
        if (patternAdapter.getSelectedPosition() == -1) {
            clearEffect(cameraCtrl, getBeautyMode());
            return Futures.immediateFailedFuture(new IllegalArgumentException("can't find valid pattern in the pattern list"));
        }
        String skuItemGuid = paletteAdapter.getSelectedItem().getGuid();
        String effectItemGuid = patternAdapter.getSelectedItem().getGuid();
        // A null colour likewise clears the effect and fails. Otherwise the colour bar's progress
        // is written onto that colour object itself, so a bar at 70 gives intensity 70.
        YMKPrimitiveData.ColorData makeupColor = LiveBaseFragment.resolveBeautyData(skuUnit, getBeautyMode(), paletteAdapter);
        if (makeupColor == null) {
            clearEffect(cameraCtrl, getBeautyMode());
            return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
        } else {
            makeupColor.setIntensity(colorSeekBar.getProgress());
        }
        // The geometry comes from params, but the shape comes from the shape bar rather than
        // params.definition, so a shape drag renders without touching params.
        RenderConfig patternMeta = new RenderConfig.RenderConfigBuilder()
                .withCurvature(params.curvature)
                .withThickness(params.thickness)
                .withPositionX(params.positionX)
                .withPositionY(params.positionY)
                .withShape(shapeSeekBar.getProgress())
                .withHeadLocation(params.headLocation)
                .withTailLocation(params.tailLocation)
                .build();

        ApplyEffectCtrl.ConfigurationBuilder builder = cameraCtrl.getApplyEffectCtrl().newConfiguration(getBeautyMode())
                .setPatternGuid(effectItemGuid)
                .setPaletteGuid(skuItemGuid)
                .setColors(Collections.singletonList(makeupColor))
                .setPayloadForAll(patternMeta);

        // The first entry is recorded for the eyebrow mode before the configuration is built and
        // sent to the live camera.
        PanelDataCenter.applyEffectToMode(getBeautyMode(), builder.getEntry(0));
        ApplyEffectCtrl.EffectFeature feature = builder.build();
        ListenableFuture<ApplyEffectCtrl.EffectFeature> future = cameraCtrl.getLiveCamCtrl().applyEffect(feature);

        // While the picker is being touched, no callback is attached; otherwise the callback's
        // cleanup hook refills the picker with the rendered colour and calls onEffectApplied on
        // the main thread.
        if (!colorPicker.isTouchPressed()) {
            FutureCallbacks.addCallback(future, new DefaultFutureCallback<ApplyEffectCtrl.EffectFeature>() {
                @Override
                public void cleanup() {
                    EyebrowPanel.this.applyColors(Collections.singletonList(makeupColor));
                    EyebrowPanel.this.onEffectApplied();
                }
            }, CallingThread.MAIN);
        }

        return future;
    }

    public final Completable prepareEffect(final boolean initPattern, final boolean silent) {
        // Only a 3D pattern is prepared; any other pattern completes at once. The SKU unit must
        // hold a pattern item and, when this is not silent, a palette item too.
        if (!skuUnit.getPatternItem().getPattern().getData().getEyebrowMode().is3D()) {
            return Completable.complete();
        } else {
            // When initPattern is set without silent, or when no pair is stored, the original
            // intensity and definition are used; otherwise the stored pair is used, with first as
            // intensity and second as shape. Example: a stored (65, 40) with initPattern true and
            // silent true gives 65 and 40.
            Pair<Integer, Integer> pattern = getPatternOrDefault(patternMap, EyebrowsPanel.PatternMode.THREE_D);
            final SkuUnit2.RenderParams initRenderParams = new SkuUnit2.RenderParams.RenderParamsBuilder()
                    .setIntensity(
                            (initPattern && !silent) || pattern == null ?
                                    YMKPrimitiveData.EyebrowMode.ORIGINAL.getIntensity() :
                                    pattern.first)
                    .setShape((initPattern && !silent) || pattern == null ?
                            YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefinition() :
                            pattern.second)
                    .build();

            // The chosen pair is written back under THREE_D if that key exists, so the next
            // prepareEffect reads it.
            putPatternIfPresent(patternMap, EyebrowsPanel.PatternMode.THREE_D, initRenderParams.getIntensity(), initRenderParams.getShape());

            // Silent mode only moves the bars and fetches nothing. Otherwise the masks for the
            // pattern item's guid load on the worker and the first one is applied; both guids are
            // captured into locals now.
            if (silent) {
                colorSeekBar.setProgress(initRenderParams.getIntensity());
                shapeSeekBar.setProgress(initRenderParams.getShape());
            } else {
                final String skuGuid = skuUnit.getPatternItem().getGuid();
                final String effectGuid = skuUnit.getPaletteItem().getGuid();

                return Single.fromCallable(() -> fetchMasks(skuGuid))
                        .subscribeOn(AppSchedulers.WORKER)
                        .flatMapCompletable(maskList -> applyFirstMask(initRenderParams, skuGuid, effectGuid, maskList));
            }
            return Completable.complete();
        }
    }

    public final Completable applyMask(final YMKPrimitiveData.Mask mask, final SkuUnit2.RenderParams renderParams) {
        // subscribeOn(main) makes the seek-bar updates in applyMaskValues run on the main thread.
        return Completable.fromAction(() -> applyMaskValues(renderParams, mask)).subscribeOn(AndroidSchedulers.mainThread());
    }

    public final Completable loadAndApplyPattern(final YMKPrimitiveData.Mask mask, final String skuGuid, final String effectGuid) {
        // Stored values for the guid pair override the mask. The integer ids are queried on the
        // database scheduler, and the first one, if any, sets the colour bar on the main thread;
        // the stored pattern params are then read on the worker and merged with the mask on the
        // main thread. The Boolean passed between the steps is not used.
        return Single.fromCallable(() -> PanelDataCenter.getIntegerIds(skuGuid, effectGuid)).subscribeOn(app.ids.YmkDatabase.queryScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(intensities -> applyIntensities(intensities))
                .observeOn(AppSchedulers.WORKER)
                .flatMap(saved -> fetchPatternParams(skuGuid, effectGuid, saved))
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(patternParams -> applyPatternParams(mask, patternParams));
    }

    /**
     * Selects the NONE row: it clears the palette selection and the SKU pattern, reloads the
     * pattern section if the panel is shown and disables the picker. In a meeting, the positions
     * saved by selectPatternItem are read on the worker and set back on the pattern adapter on the
     * main thread.
     */
    public final void selectNonePattern(int position) {
        patternAdapter.select(position);
        paletteAdapter.clearSelection();
        syncPaletteState();
        refreshPalette();
        skuUnit.clearPattern();
        if (panelState.isShown()) {
            addDisposable(loadPatternSection().subscribe(() -> { }, ErrorConsumers.DEFAULT));
        }
        disableColorPicker();
        if (VideoConsultationUtility.isInMeeting()) {
            Single.fromCallable(this::getPatternIndexes)
                    .subscribeOn(AppSchedulers.WORKER)
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(indexes -> restorePatternSelection(indexes))
                    .subscribe(SingleObservers.create());
        }
    }

    public final void updateColorPickerParams() {
        // Adjusters are enabled only for a 3D pattern, which gets params in progress units plus
        // the shape bar's value; any other pattern instead turns the picker to the page at index
        // shape.
        boolean adjustable = skuUnit.getPatternItem().getPattern().getData().getEyebrowMode().is3D();
        colorPicker.setAdjusterEnabled(adjustable);
        int shape = shapeSeekBar.getProgress();
        if (adjustable) {
            colorPicker.applyAdjustment(RangeOffsetMapper.toProgress(params.curvature),
                    RangeOffsetMapper.toProgress(params.thickness),
                    shape,
                    RangeOffsetMapper.toProgress(params.headLocation),
                    RangeOffsetMapper.toProgress(params.tailLocation));
        } else {
            colorPicker.setPageIndex(shape);
        }
    }

    // -1 (definition) and -1000 (other values) mark an unset value, which falls back to the original eyebrow
    public final void applyEyebrowParams(int definition, int curvature, int thickness, int positionX, int positionY, int headLocation, int tailLocation) {
        // Example: (-1, 12, -1000, 0, 0, 5, 5) gives the original definition and thickness,
        // curvature 12, position 0 and 0, and head and tail 5.
        params = new EyebrowPanel.EyebrowParams(
                definition != -1 ? definition : YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefinition(),
                curvature == -1000 ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getCurvature() : curvature,
                thickness == -1000 ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getThickness() : thickness,
                positionX == -1000 ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getPositionX() : positionX,
                positionY == -1000 ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getPositionY() : positionY,
                headLocation == -1000 ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getHeadLocation() : headLocation,
                tailLocation == -1000 ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getTailLocation() : tailLocation
        );
        // The shape bar gets the same definition that params now holds.
        shapeSeekBar.setProgress(definition == -1 ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefinition() : definition);
    }

    public final void syncParamsFromData(final MakeupLookSettings.EyebrowSetting data) {
        // Unlike updateColorPickerParams, it sets both the adjusters and the page index whatever
        // the pattern type, and it takes definition straight from the setting rather than from the
        // shape bar; params is not changed.
        applyColors(data.getColors());
        colorPicker.applyAdjustment(RangeOffsetMapper.toProgress(data.getCurvature()),
                RangeOffsetMapper.toProgress(data.getThickness()),
                data.getDefinition(),
                RangeOffsetMapper.toProgress(data.getHeadLocation()),
                RangeOffsetMapper.toProgress(data.getTailLocation())
        );
        colorPicker.setPageIndex(data.getDefinition());
    }

    private CompletableSource reloadEffect() throws Exception {
        syncPaletteState();
        // initPattern is true when the selected pattern differs from the one applied for EYE_BROW.
        // Switching pattern therefore starts from the original values, while reselecting the same
        // pattern keeps the stored THREE_D pair.
        return prepareEffect(!skuUnit.getPatternItem().getGuid().equals(LiveSettings.getInstance().getAppliedPatternGuid(getBeautyMode())), false);
    }

    /** The picker shows the selected palette's colours (hidden without a palette). */
    public final void syncColorState() {
        applyColors(paletteAdapter != null && paletteAdapter.hasSelection() ? paletteAdapter.getSelectedItem().getColors() : null);
    }

    /** The SKU unit's pattern follows the pattern list's selection. */
    public final void syncPatternState() {
        if (patternAdapter != null && patternAdapter.hasSelection()) {
            skuUnit.setSelectedPattern(patternAdapter.getSelectedItem().getPatternItem());
        }
    }

    /**
     * Same as refreshPanelFully but without the palette sync; the panel and preview are redrawn
     * only when the panel is shown or a preview is pending.
     */
    private void syncStates() {
        syncColorState();
        syncPatternState();
        if (panelState.isShown() || previewState == PreviewState.PENDING) {
            refreshPanel();
            updatePreview();
        }
    }

    /**
     * Syncs palette, colours and pattern, then redraws only if the panel is shown or a preview is
     * pending.
     */
    private void refreshPanelFully() throws Exception {
        syncPaletteState();
        syncColorState();
        syncPatternState();
        if (panelState.isShown() || previewState == PreviewState.PENDING) {
            refreshPanel();
            updatePreview();
        }
    }

    private CompletableSource applyFirstMask(final SkuUnit2.RenderParams renderParams, final String skuGuid, final String effectGuid, final List maskList)
            throws Exception {
        // Only the first mask is used, and an empty list completes with nothing changed. A custom
        // pattern takes the mask's values directly; any other pattern has its stored values merged
        // over the mask.
        if (!CollectionUtils.isEmpty(maskList)) {
            YMKPrimitiveData.Mask mask = (YMKPrimitiveData.Mask) maskList.get(0);
            if (isCustomPatternEnabled()) {
                return applyMask(mask, renderParams);
            }
            return loadAndApplyPattern(mask, skuGuid, effectGuid);
        }
        return Completable.complete();
    }

    private void applyMaskValues(final SkuUnit2.RenderParams renderParams, final YMKPrimitiveData.Mask mask) {
        colorSeekBar.setProgress(renderParams.getIntensity());
        // For the pattern item whose guid equals this literal, the mask's own definition is used;
        // for other patterns the shape chosen by prepareEffect is used. The remaining geometry
        // comes from the mask, and applyEyebrowParams maps sentinel values to the original brow.
        applyEyebrowParams(TextUtils.equals(skuUnit.getPatternItem().getGuid(), "pattern_eyebrow_210722_original_eyebrow_3D") ? mask.getDefinition() : renderParams.getShape(),
                mask.getCurvature(), mask.getThickness(), mask.getPositionX(), mask.getPositionY(), mask.getHeadLocation(), mask.getTailLocation());
    }

    private SingleSource<Boolean> applyIntensities(final List intensities) throws Exception {
        // The first id, if any, becomes the colour bar's intensity; TRUE is always emitted, only
        // so the chain can continue.
        if (!CollectionUtils.isEmpty(intensities)) {
            colorSeekBar.setProgress((Integer) intensities.get(0));
        }
        return Single.just(Boolean.TRUE);
    }

    private CompletableSource applyPatternParams(final YMKPrimitiveData.Mask mask, final PatternData.PatternParams patternParams) throws Exception {
        // For each field, the stored value wins unless it is the sentinel (-1 for definition,
        // -1000 otherwise), in which case the mask's value is used; applyEyebrowParams then maps a
        // sentinel mask value to the original brow. Example: a stored curvature of -1000 with a
        // mask curvature of 12 gives 12.
        applyEyebrowParams(patternParams.getBrowDefinition() != -1 ? patternParams.getBrowDefinition() : mask.getDefinition(),
                patternParams.getBrowCurvature() != -1000 ? patternParams.getBrowCurvature() : mask.getCurvature(),
                patternParams.getBrowThickness() != -1000 ? patternParams.getBrowThickness() : mask.getThickness(),
                patternParams.getBrowPositionX() != -1000 ? patternParams.getBrowPositionX() : mask.getPositionX(),
                patternParams.getBrowPositionY() != -1000 ? patternParams.getBrowPositionY() : mask.getPositionY(),
                patternParams.getBrowHeadLocation() != -1000 ? patternParams.getBrowHeadLocation() : mask.getHeadLocation(),
                patternParams.getBrowTailLocation() != -1000 ? patternParams.getBrowTailLocation() : mask.getTailLocation());
        return Completable.complete();
    }

    private void refreshPaletteMenu() throws Exception {
        syncPaletteState();
        // syncStates is posted to the main handler, so it runs after the current main-thread work
        // has finished.
        getMainHandler().post(this::syncStates);
    }

    private SingleSource restorePatternSelection(final List indexes) throws Exception {
        // Re-emits the same list so the chain can continue.
        patternAdapter.setSelectedPositions(indexes); return Single.just(indexes);
    }

    private void selectPalette(final int position) {
        onPaletteItemApplied(position);
    }

    private List fetchMasks(final String skuGuid) throws Exception {
        // Runs on whatever thread the caller schedules; prepareEffect subscribes it on the worker.
        return PanelDataCenter.loadMasks(skuGuid);
    }

    private SingleSource<PatternData.PatternParams> fetchPatternParams(final String skuGuid, final String effectGuid, final Boolean saved) throws Exception {
        // The saved flag is ignored; the stored pattern params for the guid pair are read
        // synchronously on the current thread, which is the worker in loadAndApplyPattern.
        return Single.just(PanelDataCenter.getPaletteExtra(skuGuid, effectGuid, dataCallback));
    }

    private void resetPatternToDefault() {
        // Reseeds THREE_D, and for a customised setting params too, from the live eyebrow setting.
        fillDefaultPattern(patternMap, params);
    }

    private CompletableSource applyWithSkipFlag(final boolean silent) throws Exception {
        // Passes the inverse of silent as prepareEffect's silent flag, with initPattern always
        // true.
        return prepareEffect(true, !silent);
    }

    private void applyEditableState(final boolean silent) throws Exception {
        onMenuUpdated(silent);
    }

    /** After a menu update the picker and the SKU unit follow the lists; a silent update leaves the panel as drawn. */
    private void onMenuUpdated(final boolean silent) {
        syncColorState();
        syncPatternState();
        if (!silent) {
            refreshPanel();
        }
    }

    /** The pattern positions selectPatternItem saved, which a meeting puts back after a "none" click. */
    private List<Integer> getPatternIndexes() {
        return PatternSelection.getPositions(getPanelState());
    }

}
