/*
 * Drives the blush editing panel: a palette grid whose first entry means "no color", a pattern
 * grid, an intensity seek bar and a color picker, all kept in step with the blush FeatureSetting
 * in the look settings. Palette, pattern, color and intensity reads run on background tasks or the
 * query scheduler. Their results come back on the main thread, where adapters are rebuilt and
 * selections restored. Clicks, seek-bar moves and picker edits write palette, pattern, color and
 * intensity into the blush setting and then call applyToSession to render through the stylist.
 * Most async steps hold a session from openSession that is closed when the callback or stream
 * ends.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.blush;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.colorlist.BasePatternAdapter;
import app.colorlist.ColorItemAdapter;
import app.colorlist.SelectableAdapter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.CameraActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKApplyBaseEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.MakeupSetting;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.FeatureTabUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ViewAnimationUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.ColorPickerCallbacks;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.ColorPickerUnit;

import app.beautifier.EditingSessionPanel;

import app.colorpalette.ColorStore;
import app.colorpalette.PaletteHolder;


import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;


import rx.ErrorConsumers;
import customcolor.CustomColorCache;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import app.cpu.DebugFlags;
import app.editflow.UiActions;
import rx.ListenableFutures;

import app.ids.YmkDatabase;

import app.editflow.Session;
import app.editflow.ScrollHelper;

import app.util.ActivityUtils;
import app.util.BackgroundTask;
import app.util.CollectionUtils;
import app.util.ViewSet;

import w.BarrierView;
import w.dialogs.BusyIndicatorDialog;

import io.reactivex.Observable;
import io.reactivex.Single;

public final class BlushPanel extends EditingSessionPanel {
    /**
     * Stored by savePaletteSelection whenever it is given an empty color list, as happens for the
     * "no color" entry in resetSelection.
     */
    public static final YMKPrimitiveData.ColorData DEFAULT_COLOR = new YMKPrimitiveData.ColorData(Color.parseColor("#fc288f"));
    public ViewFlipper categoryFlipper;
    public SeekBarUnit intensitySeekBar;
    public SkuUnit2 skuUnit;
    public ViewSet editingButton;
    public RecyclerView colorGridView;
    public RecyclerView patternGridView;
    public BlushPaletteAdapter paletteAdapter;
    public BlushPatternAdapter patternAdapter;
    public ColorPickerUnit colorPicker;
    /**
     * Binds both grid adapters to the sku panel; its onItemsChanged re-applies the selected
     * pattern.
     */
    public SkuUnit skuListener;
    /**
     * True while a user seek-bar change is being rendered. applyToSession's cleanup clears it, and
     * the seek bar's isBusy reports it.
     */
    public boolean seekBarBusy;
    public final SkuPanel.SkuCallback panelListener = new BlushSkuListener(this);

    /**
     * First main-thread step of applyColors. It selects the matched pattern, then queries
     * intensity starting from 35 for a reset on a builtin sku, or from the saved intensity
     * otherwise. The result moves back to the main thread for the next UI step.
     */
    private io.reactivex.SingleSource<Integer> selectPatternThenLoadIntensity(boolean resetIntensity, SkuUnit2.PatternItem pattern) throws Exception {
        skuUnit.selectPattern(pattern);
        return loadIntensity(resetIntensity && skuUnit.isBuiltin() ? 35 : getSavedIntensity()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Saves the progress read back from the seek bar rather than the raw value, so the stored
     * setting matches what the bar shows. It then loads patterns and delivers them on the main
     * thread.
     */
    private io.reactivex.SingleSource<List<SkuUnit2.PatternItem>> applyIntensityThenLoadPatterns(Integer intensity) throws Exception {
        setSeekBarProgress(intensity);
        saveIntensity(intensitySeekBar.getProgress());
        return ListenableFutures.fromListenableFuture(loadPatterns(), CallingThread.MAIN);
    }

    /**
     * Last step of applyColors. It binds the pattern adapter that loadPatterns just created and
     * reselects the unit's pattern. It stores pattern, then palette with a new list of the colors,
     * and renders at full quality with the busy indicator.
     */
    private void applyPaletteColors(SkuUnit2.PaletteItem palette, Collection<YMKPrimitiveData.ColorData> colors) {
        setupPatternAdapter();
        selectPatternItem(skuUnit.getCurrentPattern().getPatternData());
        savePatternSelection(skuUnit.getCurrentPattern());
        savePaletteSelection(palette, new ArrayList<>(colors));
        applyToSession(true, true);
    }

    /**
     * Only a change of selection counts as a user edit. It goes through selectPalette with apply
     * set, which resets the unit and renders. Returns true in every case.
     */
    private boolean onNoneClicked(SelectableAdapter.SelectableViewHolder holder) {
        if (paletteAdapter.getSelectedPosition() != holder.getAdapterPosition()) {
            onUserEdit();
            selectPalette(holder.getAdapterPosition(), true);
        }
        return true;
    }

    /**
     * When the position changes, marks an edit, shows the seek bar and applies the palette without
     * resetting intensity. Clicking the already selected entry does nothing.
     */
    private boolean onColorClicked(SelectableAdapter.SelectableViewHolder holder) {
        if (paletteAdapter.getSelectedPosition() != holder.getAdapterPosition()) {
            onUserEdit();
            showSeekBar();
            paletteAdapter.setSelectedPosition(holder.getAdapterPosition());
            applyPaletteItem(paletteAdapter.getSelectedItem(), false, BoolCallback.NO_OP);
        }
        return true;
    }

    /**
     * Returns a new setting bound to the given metadata that carries over palette, pattern, color
     * and intensity from the source. savePaletteSelection uses it to switch metadata without
     * losing the other fields.
     */
    public static MakeupLookSettings.FeatureSetting copyWithMetadata(MakeupLookSettings.FeatureSetting setting,
            SkuMetadata metadata) {
        MakeupLookSettings.FeatureSetting copy = new MakeupLookSettings.FeatureSetting(metadata);
        copy.setPaletteGuid(setting.getPaletteGuid());
        copy.setPatternGuid(setting.getPatternGuid());
        copy.setColor(setting.getColor());
        copy.setIntensity(setting.getIntensity());
        return copy;
    }

    /**
     * Reads a palette's colors on a background task and exposes them as a ListenableFuture. A task
     * error is logged and set on the future, so attached callbacks see the failure instead of
     * waiting.
     */
    public static ListenableFuture<List<YMKPrimitiveData.ColorData>> loadColors(YMKPrimitiveData.PaletteData paletteData) {
        SettableFuture<List<YMKPrimitiveData.ColorData>> future = SettableFuture.create();
        new BackgroundTask<Void, Void, List<YMKPrimitiveData.ColorData>>() {
            @Override
            public List<YMKPrimitiveData.ColorData> doWork(Void... params) {
                return PanelDataCenter.getColors(paletteData);
            }
        }.start(new BackgroundTask.NoOpCallback<List<YMKPrimitiveData.ColorData>>() {
            @Override
            public void onError(BackgroundTask<?, ?, List<YMKPrimitiveData.ColorData>> task, Throwable error) {
                Log.error("BlushPanel", "getColors", error);
                future.setException(error);
            }

            @Override
            public void onSuccess2(BackgroundTask<?, ?, List<YMKPrimitiveData.ColorData>> task,
                    List<YMKPrimitiveData.ColorData> list) {
                future.set(list);
            }
        }, new Void[0]);
        return future;
    }

    /**
     * Blocks on the unit's intensity query, so it must run off the main thread. loadIntensity
     * schedules it on the query scheduler.
     */
    private Integer queryIntensity(int defaultIntensity) throws Exception {
        SkuUnit2.RenderParams query = new SkuUnit2.RenderParams.Builder()
                .setIntensity(defaultIntensity).build();
        return skuUnit.queryIntensity(query).blockingGet().getIntensity();
    }

    /**
     * Selection changes mark an edit, show the seek bar and apply the clicked pattern. Clicking
     * the already selected pattern does nothing.
     */
    private boolean onPatternClicked(SelectableAdapter.SelectableViewHolder holder) {
        if (patternAdapter.getSelectedPosition() != holder.getAdapterPosition()) {
            onUserEdit();
            showSeekBar();
            patternAdapter.setSelectedPosition(holder.getAdapterPosition());
            applyPatternItem(patternAdapter.getSelectedItem());
        }
        return true;
    }

    /**
     * Called by the sku unit after a sku is applied. It syncs the panel into the sku, then reloads
     * palettes using the current selection with an intensity reset. Finally it gives the color
     * picker the new sku guid.
     */
    private void onSkuApplied(SkuUnit2 unit, SkuInfo info, boolean changed) {
        updateSkuFromPanel(unit);
        reloadPalettes();
        colorPicker.onSkuChanged(info.getGuid());
    }

    /**
     * Stores palette, pattern and seek-bar intensity in that order, then calls updateSkuFromPanel
     * so the sku sees the final setting.
     */
    private void onPalettesReloaded(List<YMKPrimitiveData.ColorData> colors) {
        savePaletteSelection(skuUnit.getCurrentPalette(), colors);
        savePatternSelection(skuUnit.getCurrentPattern());
        saveIntensity(intensitySeekBar.getProgress());
        updateSkuFromPanel(skuUnit);
    }

    /**
     * skuGuid is the sku that was current before loadFromSession, so sameSku tells whether the
     * session switched sku. With no blush in the session it selects the first palette, reloading
     * the list only when the sku changed. Otherwise it restores intensity. It then either
     * reselects palette and pattern directly (same sku) or reloads palettes and patterns before
     * saving.
     */
    private void onSessionStateChanged(String skuGuid, SessionState state, List<YMKPrimitiveData.ColorData> colors)
            throws Exception {
        boolean sameSku = skuUnit.getCurrentSku().getGuid().equals(skuGuid);
        if (!hasBlushInSession(state)) {
            resetPalettes(!sameSku);
            return;
        }
        restoreSavedIntensity();
        PanelAction action = () -> onPalettesReloaded(colors);
        if (sameSku) {
            selectPaletteItem(skuUnit.getCurrentPalette());
            selectPatternItem(skuUnit.getCurrentPattern().getPatternData());
            action.run();
        } else {
            reloadPalettesThen(false, false, action);
        }
    }

    /**
     * Last step of applyPatternItem. It applies the queried intensity, stores pattern, palette and
     * the palette's colors, then renders at full quality.
     */
    private void applySelection(SkuUnit2.PatternItem pattern, SkuUnit2.PaletteItem palette, BlushSelection selection)
            throws Exception {
        setSeekBarProgress(selection.intensity);
        saveIntensity(intensitySeekBar.getProgress());
        savePatternSelection(pattern);
        savePaletteSelection(palette, selection.colors);
        applyToSession(true, true);
    }

    /**
     * Runs when the template flow emits. It tells the picker the current sku, then builds the
     * grids and loads palettes, with reset passed on as useCurrent.
     */
    private io.reactivex.CompletableSource onInitialized(Boolean reset) throws Exception {
        colorPicker.onSkuChanged(skuUnit.getCurrentSku().getGuid());
        loadContent(reset);
        return io.reactivex.Completable.complete();
    }

    /**
     * Example: resetIntensity on a builtin sku starts from 35. Otherwise it starts from
     * getSavedIntensity, which is also 35 when nothing is stored.
     */
    private Single<Integer> loadStartIntensity(boolean resetIntensity) throws Exception {
        return loadIntensity(resetIntensity && skuUnit.isBuiltin() ? 35 : getSavedIntensity());
    }

    /**
     * Empty-colors branch of applyColors. It applies intensity and stores the palette, for which
     * savePaletteSelection falls back to DEFAULT_COLOR, and the current pattern. Once patterns
     * load it rebinds the grid and reselects the pattern.
     */
    private void applyIntensityAndColors(Integer intensity, SkuUnit2.PaletteItem palette,
            Collection<YMKPrimitiveData.ColorData> colors) {
        setSeekBarProgress(intensity);
        saveIntensity(intensitySeekBar.getProgress());
        savePaletteSelection(palette, new ArrayList<>(colors));
        savePatternSelection(skuUnit.getCurrentPattern());
        FutureCallbacks.addCallback(loadPatterns(), new CloseableCallback<List<SkuUnit2.PatternItem>>(openSession()) {
            @Override
            public void onSuccess(@Nullable List<SkuUnit2.PatternItem> list) {
                BlushPanel.this.setupPatternAdapter();
                BlushPanel.this.selectPatternItem(BlushPanel.this.skuUnit.getCurrentPattern().getPatternData());
            }
        });
    }

    private void logPaletteChange(SkuUnit2.PaletteItem palette) {
        Object beautyMode = getBeautyMode();
        Log.debug("BlushPanel",
                new StringBuilder().append("MultiColorToolPanelMenu changePalette, BeautyMode = ")
                .append(beautyMode == null ? "null" : beautyMode).append(" , palette = ")
                .append(palette.getGuid() != null ? palette.getGuid() : "null")
                .toString());
    }

    /**
     * Events that report no change are ignored after the superclass has handled them.
     */
    @Override
    public void onImageStateChanged(ImageStateChangedEvent event) {
        super.onImageStateChanged(event);
        SessionState state = event.getSessionState();
        if (!event.isChanged()) {
            return;
        }
        // Captured before loadFromSession replaces the current sku. Palette colors are then read
        // on the query scheduler and handled on the main thread.
        String skuGuid = skuUnit.getCurrentSku().getGuid();
        addDisposable(skuUnit.loadFromSession(state).observeOn(YmkDatabase.queryScheduler).toSingle(() -> loadCurrentPaletteColors())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(colors -> onSessionStateChanged(skuGuid, state, colors), ErrorConsumers.LOG));
    }

    /**
     * Selects the first, "no color" entry without rendering. With reload set, it first rebuilds
     * the palette adapter from freshly loaded palettes.
     */
    public final void resetPalettes(boolean reload) {
        if (reload) {
            FutureCallbacks.addCallback(loadPalettes(), new CloseableCallback<List<SkuUnit2.PaletteItem>>(openSession()) {
                @Override
                public void onSuccess(@Nullable List<SkuUnit2.PaletteItem> list) {
                    BlushPanel.this.setupPaletteAdapter(list);
                    BlushPanel.this.selectPalette(0, false);
                }
            });
        } else {
            selectPalette(0, false);
        }
    }

    /**
     * Selects and scrolls first, because loadPatterns reads isFirstPalette: position 0 yields the
     * sku variants list instead of the unit's patterns. After loading, the pattern selection is
     * cleared and the unit reset, and it renders only when apply is true.
     */
    public final void selectPalette(int position, boolean apply) {
        paletteAdapter.setSelectedPosition(position);
        ScrollHelper.postScrollIntoViewDefault(colorGridView, position);
        FutureCallbacks.addCallback(loadPatterns(), new CloseableCallback<List<SkuUnit2.PatternItem>>(openSession()) {
            @Override
            public void onSuccess(@Nullable List<SkuUnit2.PatternItem> list) {
                BlushPanel.this.setupPatternAdapter();
                BlushPanel.this.patternAdapter.clearSelection();
                BlushPanel.this.resetSelection(apply);
            }
        });
    }

    /**
     * Selects the palette in the unit, loads its colors, then runs applyColors under a second
     * session. callback gets true only when applyColors completes; on error it is logged and
     * callback is not called.
     */
    public final void applyPaletteItem(ColorItemAdapter.ColorItemWrapper item, boolean resetIntensity, BoolCallback callback) {
        skuUnit.selectPalette(item.getPalette());
        SkuUnit2.PaletteItem palette = item.getPalette();
        FutureCallbacks.addCallback(loadColors(palette.getPaletteData()),
                new CloseableCallback<List<YMKPrimitiveData.ColorData>>(openSession()) {
            @Override
            public void onSuccess(@Nullable List<YMKPrimitiveData.ColorData> list) {
                Session indicator = BlushPanel.this.openSession();
                BlushPanel.this.addDisposable(BlushPanel.this.applyColors(list, palette, resetIntensity)
                        .doFinally(indicator::close).subscribe(() -> callback.onResult(true), ErrorConsumers.LOG));
            }
        });
    }

    /**
     * Returns early when this pattern's guid is already the saved one, so the sku listener
     * re-applying the same pattern does nothing. Intensity is queried from the current seek-bar
     * value. toSelection reads the palette colors on the query scheduler, and the result is
     * applied on the main thread.
     */
    public final void applyPatternItem(BasePatternAdapter.PatternItem item) {
        SkuUnit2.PatternItem pattern = item.getPatternItem();
        if (pattern.getPatternData().getGuid().equals(getSavedPatternGuid())) {
            return;
        }
        skuUnit.selectPattern(pattern);
        // A pattern needs a color, so leave the "none" entry for the first color
        if (isFirstPalette()) {
            paletteAdapter.setSelectedPosition(1);
            skuUnit.selectPalette(paletteAdapter.getSelectedItem().getPalette());
        }
        SkuUnit2.PaletteItem palette = skuUnit.getCurrentPalette();
        Session indicator = openSession();
        addDisposable(loadIntensity(intensitySeekBar.getProgress()).map(intensity -> toSelection(palette, intensity))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doFinally(indicator::close)
                .subscribe(selection -> applySelection(pattern, palette, selection), ErrorConsumers.LOG));
    }

    /**
     * A negative stored value means unset and maps to 35. Example: stored -1 gives 35, stored 50
     * gives 50.
     */
    public final int getSavedIntensity() {
        int intensity = (int) copyBlushSetting().getIntensity();
        return intensity < 0 ? 35 : intensity;
    }

    /**
     * With no colors, it only applies the start intensity, palette and pattern. Otherwise it
     * completes at once if the palette is already saved. If not, it logs, finds the matched
     * pattern on the query scheduler, then on the main thread selects it, queries and saves
     * intensity, loads patterns, and finally applies the palette colors, each step waiting for the
     * previous one.
     */
    public final io.reactivex.Completable applyColors(Collection<YMKPrimitiveData.ColorData> colors, SkuUnit2.PaletteItem palette,
            boolean resetIntensity) {
        if (CollectionUtils.isEmpty(colors)) {
            return Single.defer(() -> loadStartIntensity(resetIntensity))
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .flatMapCompletable(intensity -> applyIntensityAndColorsLater(palette, colors, intensity));
        }
        // Checked after the empty case, so an empty color list is handled even when the palette is
        // already saved.
        if (palette.getGuid().equals(getSavedPaletteGuid())) {
            return io.reactivex.Completable.complete();
        }
        return io.reactivex.Completable.fromRunnable(() -> logPaletteChange(palette)).observeOn(YmkDatabase.queryScheduler).toSingle(() -> getMatchedPattern())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).flatMap(pattern -> selectPatternThenLoadIntensity(resetIntensity, pattern))
                .flatMap(intensity -> applyIntensityThenLoadPatterns(intensity))
                .flatMapCompletable(patterns -> applyPaletteColorsLater(palette, colors, patterns));
    }

    /**
     * Lazy: the blocking query runs on the query scheduler only when subscribed.
     */
    public final Single<Integer> loadIntensity(int defaultIntensity) {
        return Single.fromCallable(() -> queryIntensity(defaultIntensity)).subscribeOn(YmkDatabase.queryScheduler);
    }

    /**
     * applied is true after applyPaletteItem completed, or when useCurrent was set. When false,
     * patterns load and the unit's current pattern is saved and selected, then saved intensity is
     * restored before refreshSku.
     */
    public final void onPalettesLoaded(boolean applied) {
        if (!applied) {
            FutureCallbacks.addCallback(loadPatterns(), new CloseableCallback<List<SkuUnit2.PatternItem>>(openSession()) {
                @Override
                public void onSuccess(@Nullable List<SkuUnit2.PatternItem> list) {
                    BlushPanel.this.setupPatternAdapter();
                    YMKPrimitiveData.PatternData patternData = BlushPanel.this.skuUnit.getCurrentPattern().getPatternData();
                    BlushPanel.this.savePatternSelection(BlushPanel.this.skuUnit.getCurrentPattern());
                    BlushPanel.this.selectPatternItem(patternData);
                    BlushPanel.this.restoreSavedIntensity();
                    BlushPanel.this.refreshSku();
                }
            });
        } else {
            refreshSku();
        }
    }

    /**
     * Hides the seek bar while the first, "no color" entry is selected.
     */
    public final void refreshSku() {
        updateSkuFromPanel(skuUnit);
        if (isFirstPalette()) {
            hideSeekBar();
        }
    }

    /**
     * Same background-task-to-future pattern as loadColors, for the unit's palette list.
     */
    public final ListenableFuture<List<SkuUnit2.PaletteItem>> loadPalettes() {
        SettableFuture<List<SkuUnit2.PaletteItem>> future = SettableFuture.create();
        new BackgroundTask<Void, Void, List<SkuUnit2.PaletteItem>>() {
            @Override
            public List<SkuUnit2.PaletteItem> doWork(Void... params) {
                return BlushPanel.this.skuUnit.getPalettes();
            }
        }.start(new BackgroundTask.NoOpCallback<List<SkuUnit2.PaletteItem>>() {
            @Override
            public void onError(BackgroundTask<?, ?, List<SkuUnit2.PaletteItem>> task, Throwable error) {
                Log.error("BlushPanel", "getPalettes", error);
                future.setException(error);
            }

            @Override
            public void onSuccess2(BackgroundTask<?, ?, List<SkuUnit2.PaletteItem>> task, List<SkuUnit2.PaletteItem> list) {
                future.set(list);
            }
        }, new Void[0]);
        return future;
    }

    /**
     * Resets the unit, then stores its palette with an empty color list, so the stored color
     * becomes DEFAULT_COLOR, and its pattern. It renders only when apply is set, and always hides
     * the seek bar, which also calls closePanel.
     */
    public final void resetSelection(boolean apply) {
        skuUnit.reset();
        savePaletteSelection(skuUnit.getCurrentPalette(), Collections.emptyList());
        savePatternSelection(skuUnit.getCurrentPattern());
        if (apply) {
            applyToSession(true, true);
        }
        hideSeekBar();
    }

    /**
     * The new pattern adapter is assigned once the load succeeds, without click listeners.
     * Callers must run setupPatternAdapter after the future completes and before using the
     * adapter.
     */
    public final ListenableFuture<List<SkuUnit2.PatternItem>> loadPatterns() {
        SettableFuture<List<SkuUnit2.PatternItem>> future = SettableFuture.create();
        new BackgroundTask<Void, Void, List<SkuUnit2.PatternItem>>() {
            @Override
            public List<SkuUnit2.PatternItem> doWork(Void... params) {
                List<SkuUnit2.PatternItem> list;
                // paletteAdapter is null before the first palette load, in which case the unit's
                // patterns are used.
                if (BlushPanel.this.paletteAdapter != null && BlushPanel.this.isFirstPalette()) {
                    list = BlushPanel.this.paletteAdapter.loadSkuVariants(BlushPanel.this.skuUnit);
                } else {
                    list = BlushPanel.this.skuUnit.getPatterns();
                }
                return list;
            }
        }.start(new BackgroundTask.NoOpCallback<List<SkuUnit2.PatternItem>>() {
            @Override
            public void onError(BackgroundTask<?, ?, List<SkuUnit2.PatternItem>> task, Throwable error) {
                Log.error("BlushPanel", "getPatterns", error);
                future.setException(error);
            }

            @Override
            public void onSuccess2(BackgroundTask<?, ?, List<SkuUnit2.PatternItem>> task, List<SkuUnit2.PatternItem> list) {
                // Replaces the adapter only after a successful load; it stays unbound from the
                // grid until setupPatternAdapter runs.
                BlushPanel.this.patternAdapter = new BlushPatternAdapter(BlushPanel.this, BlushPanel.this.patternGridView, list);
                future.set(list);
            }
        }, new Void[0]);
        return future;
    }

    /**
     * Returns a new FeatureSetting built from the stored blush setting, or a default one when none
     * is stored. Each save method edits this object and writes it back with setBlushSetting; edits
     * take effect only on that write.
     */
    public final MakeupLookSettings.FeatureSetting copyBlushSetting() {
        MakeupLookSettings.BaseSetting setting = getLookSettings().getBlushSetting();
        return setting == null ? new MakeupLookSettings.FeatureSetting()
                : new MakeupLookSettings.FeatureSetting(setting);
    }

    /**
     * Read-modify-write of the stored blush setting, so palette, pattern and color stay as they
     * were.
     */
    public final void saveIntensity(int intensity) {
        MakeupLookSettings.FeatureSetting setting = copyBlushSetting();
        setting.setIntensity(intensity);
        getLookSettings().setBlushSetting(setting);
    }

    /**
     * A palette missing from the adapter falls back to position 0. With an empty adapter the
     * selection is left untouched and nothing scrolls.
     */
    public final void selectPaletteItem(SkuUnit2.PaletteItem palette) {
        int position = paletteAdapter.indexOfSku(palette);
        if (position == -1) {
            if (paletteAdapter.getItemCount() == 0) {
                return;
            }
            position = 0;
        }
        paletteAdapter.setSelectedPosition(position);
        ScrollHelper.postScrollIntoViewDefault(colorGridView, position);
    }

    /**
     * Reads isFirstPalette, so the adapter selection must already be set. With the "no color"
     * entry selected the setting gets NO_SKU_METADATA instead of the palette's metadata. Intensity
     * comes from the seek bar, not from the old setting.
     */
    public final void savePaletteSelection(SkuUnit2.PaletteItem palette, List<YMKPrimitiveData.ColorData> colors) {
        MakeupLookSettings.FeatureSetting setting = copyWithMetadata(copyBlushSetting(),
                !isFirstPalette() ? palette.getMetadata() : SkuManager2.NO_SKU_METADATA);
        setting.setPaletteGuid(palette.getGuid());
        // Only the first color is kept. Example: colors [a, b] store a, and an empty list stores
        // DEFAULT_COLOR.
        setting.setColor(!CollectionUtils.isEmpty(colors) ? colors.get(0) : DEFAULT_COLOR);
        setting.setIntensity(intensitySeekBar.getProgress());
        getLookSettings().setBlushSetting(setting);
    }

    public final void selectPatternItem(YMKPrimitiveData.PatternData patternData) {
        selectPatternByGuid(patternData.getGuid());
    }

    public final void savePatternSelection(SkuUnit2.PatternItem pattern) {
        MakeupLookSettings.FeatureSetting setting = copyBlushSetting();
        setting.setPatternGuid(pattern.getGuid());
        getLookSettings().setBlushSetting(setting);
    }

    /**
     * An unknown guid clears the pattern selection rather than leaving a stale one.
     */
    public final void selectPatternByGuid(String guid) {
        int position = patternAdapter.indexOfGuid(guid);
        if (position == -1) {
            patternAdapter.clearSelection();
            return;
        }
        patternAdapter.setSelectedPosition(position);
        ScrollHelper.postScrollIntoViewDefault(patternGridView, position);
    }

    /**
     * Unlike the other save methods, this takes intensity from the color itself, overwriting the
     * seek-bar value stored earlier.
     */
    @Deprecated
    public final void saveColor(YMKPrimitiveData.ColorData color) {
        MakeupLookSettings.FeatureSetting setting = copyBlushSetting();
        setting.setColor(color);
        setting.setIntensity(color.getIntensity());
        getLookSettings().setBlushSetting(setting);
    }

    /**
     * INVISIBLE keeps the bar's layout space, so the panel does not shift.
     */
    public final void hideSeekBar() {
        closePanel();
        intensitySeekBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Order matters: setupSkuUnit registers intensitySeekBar, and setupSkuListener reads skuUnit's
     * sku panel.
     */
    public final void initViews() {
        setupIntensitySeekBar();
        setupSkuUnit();
        setupSkuListener();
        setupFeatureTabs();
        editingButton = ViewSet.ofView(getView(), R.id.editingManualButton);
    }

    /**
     * The picker is enabled only for a non-empty color list on a palette other than NONE. Each
     * color first gets the setting's intensity.
     */
    public final void updateColorPicker(MakeupLookSettings.FeatureSetting setting) {
        List<YMKPrimitiveData.ColorData> colors = setting.getColors();
        if (!CollectionUtils.isEmpty(colors) && !SkuUnit2.PaletteItem.NONE.getGuid().equals(setting.getPaletteGuid())) {
            for (YMKPrimitiveData.ColorData color : colors) {
                color.setIntensity((int) setting.getIntensity());
            }
            colorPicker.setColorList(colors);
            colorPicker.setControlsEnabled(true);
        } else {
            colorPicker.setControlsEnabled(false);
        }
    }

    /**
     * Listeners are attached before skuListener.bindItem. The field and the grid then use the
     * adapter that bindItem returns.
     */
    public final void setupPaletteAdapter(List<SkuUnit2.PaletteItem> list) {
        paletteAdapter = new BlushPaletteAdapter(getActivity(), list);
        setupPaletteListeners();
        BlushPaletteAdapter adapter = paletteAdapter = skuListener.bindItem(paletteAdapter);
        colorGridView.setAdapter(adapter);
    }

    public final void setupPaletteListeners() {
        paletteAdapter.setClickAction(BlushPaletteAdapter.ViewType.NONE.ordinal(), holder -> onNoneClicked(holder));
        paletteAdapter.setClickAction(BlushPaletteAdapter.ViewType.COLOR.ordinal(), holder -> onColorClicked(holder));
    }

    /**
     * Needs the adapter that a successful loadPatterns assigned. Click actions go on every item.
     * bindPanel then wraps it with an ItemPanel that maps keep-editing, hide and barrier touches
     * onto this panel's barrier.
     */
    public final void setupPatternAdapter() {
        patternAdapter.setClickActionForAll(holder -> onPatternClicked(holder));
        BlushPatternAdapter adapter = patternAdapter = skuListener.bindPanel(patternAdapter,
                new SkuUnit.ItemPanel() {
            @Override
            public boolean shouldKeepEditing() {
                return BlushPanel.this.isBarrierShown();
            }

            @Override
            public void hide() {
                BlushPanel.this.hideBarrier();
            }

            @Override
            public void setBarrierListener(BarrierView.OnBarrierTouchListener request) {
                BlushPanel.this.bindBarrierListener(BlushPanel.this.patternGridView, request);
            }
        });
        patternGridView.setAdapter(adapter);
    }

    /**
     * Each tab flips the ViewFlipper to its index and, when its grid already has an adapter,
     * scrolls the selected item into view. The color tab starts selected.
     */
    public final void setupFeatureTabs() {
        (categoryFlipper = (ViewFlipper) findView(R.id.categoryFlipper))
                .setInAnimation(ViewAnimationUtils.defaultFadeIn());
        categoryFlipper.setOutAnimation(ViewAnimationUtils.defaultFadeOut());
        FeatureTabUnit.TabItem colorTab = new FeatureTabUnit.ColorTab() {
            @Override
            public void onTabSelected(View view, int index, boolean fromUser) {
                BlushPanel.this.categoryFlipper.setDisplayedChild(index);
                RecyclerView grid = BlushPanel.this.colorGridView;
                if (grid != null && grid.getAdapter() != null) {
                    ScrollHelper.postScrollIntoViewDefault(grid, ((SelectableAdapter) grid.getAdapter()).getSelectedPosition());
                }
            }
        };
        FeatureTabUnit.TabItem patternTab = new FeatureTabUnit.PatternTab() {
            @Override
            public void onTabSelected(View view, int index, boolean fromUser) {
                BlushPanel.this.categoryFlipper.setDisplayedChild(index);
                RecyclerView grid = BlushPanel.this.patternGridView;
                if (grid != null && grid.getAdapter() != null) {
                    ScrollHelper.postScrollIntoViewDefault(grid, ((SelectableAdapter) grid.getAdapter()).getSelectedPosition());
                }
            }
        };
        FeatureTabUnit unit = new FeatureTabUnit(getView()) {
            @Override
            public List<FeatureTabUnit.TabItem> getTabs() {
                return Arrays.asList(new FeatureTabUnit.TabItem[]{colorTab, patternTab});
            }
        };
        unit.setClickListeners();
        unit.selectTab(colorTab);
    }

    @Override
    public void onSkuPanelVisibilityChanged(SkuUnit2 unit, int position) {
        super.onSkuPanelVisibilityChanged(unit, position);
        // Sku panel position 0 hides the manual editing button.
        editingButton.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Needs intensitySeekBar, so onActivityCreated runs it after initViews. The callbacks read the
     * current palette and pattern selections, so both adapters must have a selection when the
     * picker fires them.
     */
    public final void setupColorPicker() {
        ColorPickerUnit.Launcher launcher = new ColorPickerUnit.Launcher(this);
        (colorPicker = ColorPickerUnit.createForActivity(this, new ColorPickerCallbacks.ColorPickerCallbacksAdapter() {
            // colors is non-empty here because saveColorsIfAny checks it first. The first color is
            // stored, the look is rendered, and the palette/pattern pair is marked applied in
            // CustomColorCache.
            private void applyFirstColor(List<YMKPrimitiveData.ColorData> colors, SkuUnit2.PaletteItem palette,
                    SkuUnit2.PatternItem pattern) {
                BlushPanel.this.saveColor(colors.get(0));
                onColorsChanged(colors);
                CustomColorCache.getInstance().markApplied(palette.getGuid(), pattern.getGuid(), palette.getSubGuid());
            }

            // An empty list completes without touching anything. Otherwise it updates the picker,
            // saves the custom color, then applies the first color on the main thread.
            private io.reactivex.CompletableSource saveColorsIfAny(List<YMKPrimitiveData.ColorData> colors,
                    MakeupLookSettings.FeatureSetting setting, SkuUnit2.PaletteItem palette, SkuUnit2.PatternItem pattern)
                    throws Exception {
                if (!CollectionUtils.isEmpty(colors)) {
                    BlushPanel.this.updateColorPicker(setting);
                    return saveCustomColor().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).andThen(io.reactivex.Completable.fromRunnable(() -> applyFirstColor(colors, palette, pattern)));
                }
                return io.reactivex.Completable.complete();
            }

            // Writes each cached record for this palette back with updateCustomPalette.
            // flatMapCompletable completes once every record's completable has completed.
            private io.reactivex.CompletableSource applyStoredColors(SkuUnit2.PaletteItem palette) throws Exception {
                return Observable.fromIterable(CustomColorCache.getInstance().getRecords(palette.getGuid(), palette.getSubGuid())).flatMapCompletable(entry -> applyStoredEntry(entry));
            }

            // The seek bar takes the intensity of the picker's selected color. An editable palette
            // entry is marked edited, given the picker colors and redrawn. The returned
            // completable saves model colors for the selected palette and pattern.
            public io.reactivex.Completable saveCustomColor() {
                ColorPickerUnit picker = BlushPanel.this.colorPicker;
                BlushPaletteAdapter adapter = BlushPanel.this.paletteAdapter;
                BlushPanel.this.setSeekBarProgress(
                        ((YMKPrimitiveData.ColorData) picker.getColors().get(picker.getSelectedIndex())).getIntensity());
                if (adapter.isEditable(adapter.getSelectedPosition())) {
                    adapter.markEdited(adapter.getSelectedPosition());
                    ((ColorItemAdapter.ColorItemWrapper) adapter.getSelectedItem()).setSelectedColors(picker.getColors());
                    adapter.notifyItemChanged(adapter.getSelectedPosition());
                }
                return PanelDataCenter.saveModelColors(adapter.getSelectedItem().getPalette().getPaletteData(),
                        BlushPanel.this.patternAdapter.getSelectedItem().getPatternItem().getPatternData(),
                        BlushPanel.this.getLookSettings().getEditingState(), BlushPanel.this.getBeautyMode());
            }

            // Records the palette in ColorStore. In order, it saves the picked colors, replays
            // cached records, and on success clears this palette's cache. The session closes
            // whether the chain succeeds or fails.
            public void onApply() {
                SkuUnit2.PaletteItem palette = BlushPanel.this.paletteAdapter.getSelectedItem().getPalette();
                SkuUnit2.PatternItem pattern = BlushPanel.this.patternAdapter.getSelectedItem().getPatternItem();
                MakeupLookSettings.FeatureSetting setting = new MakeupLookSettings.FeatureSetting(buildPreviewSettings().getBlushSetting());
                List<YMKPrimitiveData.ColorData> colors = setting.getColors();
                Session indicator = BlushPanel.this.openSession();
                ColorStore.getInstance().addEntry(palette.getSkuGuid(), palette.getGuid());
                BlushPanel.this.addDisposable(io.reactivex.Completable.defer(() -> saveColorsIfAny(colors, setting, palette, pattern))
                        .andThen(io.reactivex.Completable.defer(() -> applyStoredColors(palette))).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doFinally(indicator::close)
                        .subscribe(() -> clearStoredColors(palette), ErrorConsumers.LOG));
            }

            // Ensures the sku's key in ColorStore, then runs the same save as saveCustomColor.
            @Override
            public io.reactivex.Completable uploadDalveTro() {
                SkuUnit2.SkuItem item = BlushPanel.this.paletteAdapter.getSelectedItem().getPalette();
                ColorStore.getInstance().ensureKey(item.getSkuGuid());
                return saveCustomColor();
            }

            // Acts only while the activity is alive. The palette guid is sent as both SkuItemGuid
            // and PaletteGuid.
            @Override
            public void onCameraClick() {
                FragmentActivity activity = BlushPanel.this.getActivity();
                if (ActivityUtils.isActivityAlive(activity)) {
                    YMKPrimitiveData.PaletteData paletteData =
                            BlushPanel.this.paletteAdapter.getSelectedItem().getPalette().getPaletteData();
                    YMKPrimitiveData.PatternData patternData =
                            BlushPanel.this.patternAdapter.getSelectedItem().getPatternItem().getPatternData();
                    BlushPanel.this.startActivity(new Intent(activity, CameraActivity.class)
                            .putExtra(BlushPanel.this.getResources().getString(R.string.BACK_TARGET_FINISH), true)
                            .putExtra("SkuType", BlushPanel.this.getBeautyMode().getFeatureType().toString())
                            .putExtra("SkuGuid", BlushPanel.this.skuUnit.getCurrentSku().getGuid())
                            .putExtra("SkuItemGuid", paletteData.getGuid())
                            .putExtra("PatternGuid", patternData.getGuid()).putExtra("PaletteGuid", paletteData.getGuid())
                            .putExtra("SKIP_CLEAR_SESSION_AND_BUFFER", true));
                }
            }

            // Saves a PaletteHolder entry only when none exists for the saved palette/pattern
            // pair. The first stored palette under the same major id is reused only if its color
            // count matches the setting's. Example: stored 2 colors against a setting with 3 falls
            // back to the setting's 3. Each color goes in as a new ColorData carrying the
            // setting's intensity.
            public void storeCurrentColors() {
                MakeupLookSettings.BaseSetting setting = BlushPanel.this.getLookSettings().getBlushSetting();
                if (setting == null) {
                    return;
                }
                if (!PaletteHolder.getInstance().hasPalette(setting.getPaletteGuid(), setting.getPatternGuid())) {
                    PaletteHolder.Palette stored = PaletteHolder.getInstance().getFirstPaletteOfMajor(setting.getPaletteGuid());
                    ImmutableList.Builder<YMKPrimitiveData.ColorData> builder = ImmutableList.builder();
                    List<YMKPrimitiveData.ColorData> colors;
                    if (stored != null && stored.getColors().size() == setting.getColors().size()) {
                        colors = stored.getColors();
                    } else {
                        colors = setting.getColors();
                    }
                    for (int i = 0; i < colors.size(); i++) {
                        YMKPrimitiveData.ColorData color = new YMKPrimitiveData.ColorData(colors.get(i));
                        color.setIntensity((int) setting.getIntensity());
                        builder.add(color);
                    }
                    PaletteHolder.Palette entry = new PaletteHolder.Palette.PaletteBuilder().setMode(BlushPanel.this.getBeautyMode())
                            .setMajorId(setting.getPaletteGuid()).setMinorId(setting.getPatternGuid())
                            .setColors(builder.build()).build();
                    PaletteHolder.getInstance().savePalette(entry);
                }
            }

            // Starts from a new MakeupLookSettings built from the current ones. When PaletteHolder
            // has colors for the selected pair, they replace the blush colors, and intensity comes
            // from the first color.
            public MakeupLookSettings buildPreviewSettings() {
                YMKPrimitiveData.PaletteData paletteData =
                        BlushPanel.this.paletteAdapter.getSelectedItem().getPalette().getPaletteData();
                YMKPrimitiveData.PatternData patternData =
                        BlushPanel.this.patternAdapter.getSelectedItem().getPatternItem().getPatternData();
                MakeupLookSettings settings = new MakeupLookSettings(BlushPanel.this.getLookSettings());
                List<YMKPrimitiveData.ColorData> colors =
                        PaletteHolder.getInstance().getPaletteColors(paletteData.getGuid(), patternData.getGuid());
                if (!CollectionUtils.isEmpty(colors)) {
                    MakeupLookSettings.BaseSetting setting = settings.getBlushSetting();
                    setting.setColors(colors);
                    setting.setIntensity(colors.get(0).getIntensity());
                    settings.setBlushSetting(setting);
                }
                return settings;
            }

            private void clearStoredColors(SkuUnit2.PaletteItem palette) throws Exception {
                CustomColorCache.getInstance().removeRecords(palette.getGuid(), palette.getSubGuid());
            }

            // Pushes one cached record's colors into the custom palette for its palette and
            // pattern ids.
            private io.reactivex.CompletableSource applyStoredEntry(CustomColorCache.Record entry) throws Exception {
                return PanelDataCenter.updateCustomPalette(entry.getPaletteId(), entry.getPatternId(),
                        PanelDataCenter.toColorList(entry.getColors()));
            }

            @Override
            public void onColorsChanged(List<YMKPrimitiveData.ColorData> colors) {
                // Every picker color change renders at full quality with the busy indicator.
                BlushPanel.this.applyToSession(true, true);
            }

            @Override
            public void onComparePressed() {
                // While compare is held the launcher shows the palette; releasing returns to the
                // editor with preview settings.
                launcher.showPalette(BlushPanel.this.colorPicker);
            }

            @Override
            public void onUploadConfirmed() {
                BlushPanel.this.paletteAdapter.notifyDataSetChanged();
            }

            @Override
            public io.reactivex.Completable applyChanges() {
                // Deferred: storeCurrentColors runs only when the returned completable is
                // subscribed.
                return io.reactivex.Completable.fromRunnable(this::storeCurrentColors);
            }

            @Override
            public void onCompareReleased() {
                launcher.showEditor(BlushPanel.this.colorPicker, buildPreviewSettings());
            }
        })).setSeekBars(intensitySeekBar);
        updateColorPicker(copyBlushSetting());
    }

    /**
     * Syncs the sku and saves seek-bar intensity. When takeDirtyFlag returns true, saveColor
     * stores the picker's first color and overwrites that intensity with the color's own;
     * otherwise the picker is refreshed from the setting. fullQuality adds full quality, saving
     * and the stylist post task; without it, as while dragging, it only renders. Cleanup clears
     * seekBarBusy.
     */
    public final void applyToSession(boolean showBusy, boolean fullQuality) {
        updateSkuFromPanel(skuUnit);
        saveIntensity(intensitySeekBar.getProgress());
        if (colorPicker.takeDirtyFlag()) {
            saveColor((YMKPrimitiveData.ColorData) colorPicker.getColors().get(0));
        } else {
            updateColorPicker(copyBlushSetting());
        }
        BeautifierTaskInfo info = fullQuality
                ? BeautifierTaskInfo.builder().enableFullQuality().enableRendering().enableSaving().build()
                : BeautifierTaskInfo.builder().enableRendering().build();
        FutureCallbacks.addCallback(beautifyFromStylist(new Stylist.ApplyParams.Builder(new MakeupLookSettings(getLookSettings()), info)
                .setPostTask(fullQuality ? Stylist.getInstance().postTask : null).showBusyIndicator(showBusy)
                .busyText(BusyIndicatorDialog.Text.PROCESSING.stringResId).build()),
                new DefaultFutureCallback<BeautifierTaskInfo>() {
            @Override
            public void cleanup() {
                BlushPanel.this.seekBarBusy = false;
            }
        });
    }

    /**
     * Saves the value itself, so with nothing stored this persists 35.
     */
    public final void restoreSavedIntensity() {
        int intensity = getSavedIntensity();
        setSeekBarProgress(intensity);
        saveIntensity(intensity);
    }

    @Override
    public io.reactivex.Completable createTemplateObservable(MakeupSetting params) {
        return createTemplateFlow(skuUnit).flatMapCompletable(reset -> onInitialized(reset));
    }

    public final void setupColorGrid() {
        (colorGridView = (RecyclerView) findView(R.id.colorGridView)).setItemAnimator(null);
    }

    /**
     * Both grids must exist before palettes load: ApplyPanelCallback sets colorGridView's adapter,
     * and loadPatterns builds on patternGridView.
     */
    public final void loadContent(boolean reset) {
        setupColorGrid();
        setupPatternGrid();
        loadPalettesThen(reset, false, applied -> onPalettesLoaded(applied));
    }

    /**
     * The applied flag is ignored; patterns always load, then action runs.
     */
    public final void reloadPalettesThen(boolean useCurrent, boolean resetIntensity, PanelAction action) {
        loadPalettesThen(useCurrent, resetIntensity, applied -> onPalettesReloadedThen(action, applied));
    }

    public final void setupPatternGrid() {
        (patternGridView = (RecyclerView) findView(R.id.patternGridView)).setItemAnimator(null);
    }

    /**
     * Only user changes edit: they set seekBarBusy, save progress and render without the busy
     * indicator, at full quality once tracking ends. Changes made through setSeekBarProgress
     * return early, so they never render.
     */
    public final void setupIntensitySeekBar() {
        intensitySeekBar = new SeekBarUnit.FirstSeekBarUnit(getView()) {
            @Override
            public void onProgressChanged(int progress, boolean fromUser, boolean tracking) {
                Log.debug("BlushPanel", "fromUser: " + fromUser);
                if (!fromUser) {
                    return;
                }
                BlushPanel.this.seekBarBusy = true;
                BlushPanel.this.onUserEdit();
                BlushPanel.this.saveIntensity(progress);
                BlushPanel.this.applyToSession(false, !tracking);
            }

            @Override
            public boolean isBusy() {
                return super.isBusy() || BlushPanel.this.seekBarBusy;
            }
        };
        intensitySeekBar.setCallback(UiActions.forEditActivity(this).withMessage(BusyIndicatorDialog.Text.PROCESSING.stringResId).build());
        initIntensity();
        if (DebugFlags.isDebug()) {
            intensitySeekBar.setShowProgressText(true);
        }
    }

    /**
     * Shows 35 only when no blush setting is stored. A stored value is shown as is, without
     * getSavedIntensity's negative-to-35 mapping.
     */
    public final void initIntensity() {
        MakeupLookSettings.BaseSetting setting = getLookSettings().getBlushSetting();
        setSeekBarProgress(setting != null ? (int) setting.getIntensity() : 35);
    }

    /**
     * Needs intensitySeekBar already built. The unit auto-applies and calls onSkuApplied after
     * each sku apply.
     */
    public final void setupSkuUnit() {
        skuUnit = new SkuUnit2.Builder(this)
                .setOnApplyListener((unit, info, changed) -> onSkuApplied(unit, info, changed))
                .addSeekBar(0, intensitySeekBar).enableAutoApply().build();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // initViews must come first: setupColorPicker uses the seek bar that it creates.
        initViews();
        setupColorPicker();
    }

    private io.reactivex.CompletableSource applyPaletteColorsLater(SkuUnit2.PaletteItem palette, Collection<YMKPrimitiveData.ColorData> colors,
            List<SkuUnit2.PatternItem> patterns) throws Exception {
        return io.reactivex.Completable.fromRunnable(() -> applyPaletteColors(palette, colors));
    }

    /**
     * False when the session has no data edit center or no blush setting in it.
     */
    public static boolean hasBlushInSession(SessionState state) {
        return state.getDataEditCenter() != null && state.getDataEditCenter().getBlushSetting() != null;
    }

    private void onPalettesReloadedThen(PanelAction action, boolean applied) {
        loadPatternsThen(action);
    }

    /**
     * Blocking read; onImageStateChanged runs it on the query scheduler.
     */
    private List<YMKPrimitiveData.ColorData> loadCurrentPaletteColors() throws Exception {
        return PanelDataCenter.getColors(skuUnit.getCurrentPalette().getPaletteData());
    }

    /**
     * Blocking colors read, run on the query scheduler thread inside applyPatternItem.
     */
    public static BlushSelection toSelection(SkuUnit2.PaletteItem palette, Integer intensity) throws Exception {
        return new BlushSelection(intensity.intValue(), PanelDataCenter.getColors(palette.getPaletteData()));
    }

    private io.reactivex.CompletableSource applyIntensityAndColorsLater(SkuUnit2.PaletteItem palette, Collection<YMKPrimitiveData.ColorData> colors,
            Integer intensity) throws Exception {
        return io.reactivex.Completable.fromRunnable(() -> applyIntensityAndColors(intensity, palette, colors));
    }

    private SkuUnit2.PatternItem getMatchedPattern() throws Exception {
        return skuUnit.getMatchedPattern();
    }

    @Override
    public SkuPanel.SkuCallback getSkuPanelState() {
        return panelListener;
    }

    /**
     * A null guid becomes an empty string, so callers can compare with equals.
     */
    public final String getSavedPaletteGuid() {
        String guid = copyBlushSetting().getPaletteGuid();
        return guid == null ? "" : guid;
    }

    public final String getSavedPatternGuid() {
        String guid = copyBlushSetting().getPatternGuid();
        return guid == null ? "" : guid;
    }

    /**
     * Keeps the current selection and resets intensity, with no follow-up.
     */
    public final void reloadPalettes() {
        loadPalettesThen(true, true, BoolCallback.NO_OP);
    }

    public final void onUserEdit() {
        YMKApplyBaseEvent.markSaveChanged();
    }

    /**
     * Holds a session while palettes load. ApplyPanelCallback then either applies the selected
     * palette or only saves its colors, and reports to callback.
     */
    public final void loadPalettesThen(boolean useCurrent, boolean resetIntensity, BoolCallback callback) {
        FutureCallbacks.addCallback(loadPalettes(),
                new ApplyPanelCallback(this, openSession(), useCurrent, resetIntensity, callback));
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.BLUSH;
    }

    /**
     * Binds the new pattern adapter, saves and reselects the unit's current pattern, then runs
     * action.
     */
    public final void loadPatternsThen(PanelAction action) {
        FutureCallbacks.addCallback(loadPatterns(), new CloseableCallback<List<SkuUnit2.PatternItem>>(openSession()) {
            @Override
            public void onSuccess(@Nullable List<SkuUnit2.PatternItem> list) {
                BlushPanel.this.setupPatternAdapter();
                YMKPrimitiveData.PatternData patternData = BlushPanel.this.skuUnit.getCurrentPattern().getPatternData();
                BlushPanel.this.savePatternSelection(BlushPanel.this.skuUnit.getCurrentPattern());
                BlushPanel.this.selectPatternItem(patternData);
                action.run();
            }
        });
    }

    public final void showSeekBar() {
        intensitySeekBar.setVisibility(View.VISIBLE);
    }

    public final void setSeekBarProgress(int progress) {
        intensitySeekBar.setProgress(progress);
    }

    /**
     * After a successful items change, re-applies the selected pattern; applyPatternItem returns
     * early if it is already saved.
     */
    public final void setupSkuListener() {
        skuListener = new SkuUnit(skuUnit.getSkuPanel()) {
            @Override
            public void onItemsChanged(boolean success, String guid) {
                if (success) {
                    BlushPanel.this.applyPatternItem(BlushPanel.this.patternAdapter.getSelectedItem());
                }
            }
        };
    }

    // The first palette entry stands for "no color"
    public final boolean isFirstPalette() {
        // Reads paletteAdapter, so it needs an adapter; loadPatterns checks for null before
        // calling it.
        return paletteAdapter.getSelectedPosition() == 0;
    }

    @Override
    @androidx.annotation.Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        return inflater.inflate(R.layout.panel_blush, group, false);
    }

    /**
     * Base for future callbacks that hold a session; cleanup closes the session passed to the
     * constructor.
     */
    public abstract static class CloseableCallback<Result> extends DefaultFutureCallback<Result> {
        public final Session busyIndicator;

        public CloseableCallback(@NonNull Session busyIndicator) {
            this.busyIndicator = busyIndicator;
        }

        @Override
        public void cleanup() {
            busyIndicator.close();
        }
    }

    public interface PanelAction {
        void run();
    }

    public interface BoolCallback {
        /**
         * Shared callback that ignores the result, for callers with no follow-up.
         */
        BoolCallback NO_OP = result -> {
        };

        void onResult(boolean result);
    }

    /**
     * Intensity and palette colors gathered on the query scheduler by toSelection, then used by
     * applySelection.
     */
    public static final class BlushSelection {
        public final int intensity;
        public final List<YMKPrimitiveData.ColorData> colors;

        public BlushSelection(int intensity, List<YMKPrimitiveData.ColorData> colors) {
            this.intensity = intensity;
            this.colors = colors;
        }
    }
}
