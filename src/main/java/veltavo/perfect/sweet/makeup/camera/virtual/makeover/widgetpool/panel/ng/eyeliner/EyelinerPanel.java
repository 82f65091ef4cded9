/*
 * Drives the eyeliner editing screen. It loads the current SKU's palettes and patterns on
 * background threads and fills two RecyclerView grids with them. It then writes the chosen
 * palette, pattern, colors and intensity into the shared Stylist singleton, StatusManager and the
 * edit data, and requests a preview render. Palette and pattern clicks, the intensity seek bar,
 * the color picker and image-state changes each start an RxJava chain or a Guava future callback:
 * database work runs on YmkDatabase.queryScheduler, results come back to the Android main thread,
 * and the opened Session is closed when the chain ends. Palettes must be loaded and their adapter
 * built before patterns, because pattern loading and applying read the palette selection. The
 * loader objects plug into loadPatternsAndApply to choose which pattern is shown and how the
 * intensity is set.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyeliner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.CameraActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKApplyBaseEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.MakeupSetting;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.FeatureTabUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.EventUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ViewAnimationUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.ColorPickerCallbacks;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.ColorPickerUnit;

import app.beautifier.EditingSessionPanel;

import checks.Preconditions2;

import app.colorlist.BasePatternAdapter;
import app.colorlist.ColorItemAdapter;
import app.colorlist.ColorItemAdapter;
import app.colorlist.SelectableAdapter;

import app.colorpalette.ColorStore;
import app.colorpalette.PaletteHolder;

import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import app.cpu.DebugFlags;

import app.ids.YmkDatabase;

import app.editflow.MoreButtonPanel;
import app.editflow.ScrollHelper;
import app.editflow.Session;
import app.editflow.UiActions;

import rx.ErrorConsumers;

import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Nullable;

import app.util.BackgroundTask;
import app.util.CollectionUtils;
import app.util.HangupListeners;
import app.util.ViewSet;

import w.BarrierView;
import w.dialogs.BusyIndicatorDialog;

import io.reactivex.Observable;
import io.reactivex.Single;

public class EyelinerPanel extends EditingSessionPanel
{
    /**
     * Holds the color page and the pattern page. The index handed to a tab's onTabSelected picks
     * the child that is shown. Assigned in initTabs.
     */
    public ViewFlipper categoryFlipper;
    /**
     * The seek bar's progress is the intensity that applyToStylist, saveSetting and restoreColors
     * write out. It is created in initSeekBar, which has to run before initSkuUnit because the SKU
     * builder registers this seek bar with addSeekBar.
     */
    public SeekBarUnit intensitySeekBar;
    /**
     * Holds the current SKU, palette and pattern that the grids and Stylist updates read from.
     * Built in initSkuUnit.
     */
    public SkuUnit2 skuManager;
    public RecyclerView colorGridView;
    public RecyclerView patternGridView;
    /**
     * Rebuilt on every palette load by setupPaletteAdapter. Position 0 is what isNoneSelected
     * tests, so it must exist before any click, save or apply step runs.
     */
    public EyelinerPaletteAdapter paletteAdapter;
    /**
     * Null until the first pattern load finishes and reassigned by every later one, which is why
     * highlightPattern and the pattern tab check it before use.
     */
    public EyelinerPatternAdapter patternAdapter;
    /**
     * The "more" button panel. Created in initMoreButton; its visibility is set in
     * setupPatternAdapter.
     */
    public MoreButtonPanel modeTabUnit;
    /**
     * Binds both adapters to their grids and opens the web store. Built in initSkuHelper from
     * skuManager's SKU panel, so skuManager must exist first.
     */
    public SkuUnit patternPickHelper;
    /**
     * Set when the more button opens the web store. onResume consumes it once to reload patterns,
     * and createTemplateObservable clears it.
     */
    public boolean needsRefresh;
    /**
     * True while a drag-triggered update or a preview render is in flight. It is cleared by
     * updatePreview's future cleanup or by a failure, and the seek bar's isBusy ORs it in.
     */
    public boolean previewBusy;
    public ColorPickerUnit colorPicker;
    /**
     * Passed to HangupListeners.filterFutureAction around every future callback in this panel,
     * tying those callbacks to this fragment.
     */
    public final HangupListeners.ActivityHandle rxHolder = HangupListeners.fragmentAlive(this);
    /**
     * Strategy objects for loadPatternsAndApply. The PaletteLoader pair chooses the shown pattern:
     * PaletteLoader keeps skuManager's pattern, while PatternLoader keeps the grid selection or
     * loads the default. The EmptyLoader group decides how the seek bar is set before the optional
     * apply step.
     */
    public final PaletteLoader paletteLoader = new PaletteLoader();
    public final PaletteLoader patternLoader = new PatternLoader();
    public final EmptyLoader emptyLoader = new EmptyLoader();
    public final EmptyLoader intensityLoader = new IntensityInitLoader();
    public final EmptyLoader intensityRefreshLoader = new IntensityRefreshLoader();
    public final EmptyLoader colorApplyLoader = new ColorApplyLoader();
    /**
     * Returned by getSkuPanelState; finishLoading calls onPanelReady on it.
     */
    public final SkuPanel.SkuCallback skuCallback = new EyelinerSkuListener(this);

    /**
     * With a preview, runs the full refreshSettings chain and then a full preview render through
     * onApplied. Without one, only applyColors runs: there is no default pattern pick, no
     * color-picker override and no render. Called lazily through Completable.defer in
     * applyPatternChange.
     */
    private io.reactivex.CompletableSource buildApplyChain(boolean withPreview) throws Exception
    {
        if (withPreview)
        {
            return refreshSettings().doOnComplete(() -> onApplied());
        }
        return applyColors();
    }

    /**
     * If the palette gives no colors and a real palette is selected, Stylist and the saved setting
     * stay as they were. Under the none entry the setting is written even with no colors. Stylist
     * is updated before saveSetting because, for a real palette, saveSetting copies
     * Stylist.getInstance().getSetting().
     */
    private void applyToStylist(List<YMKPrimitiveData.ColorData> colors)
    {
        SkuUnit2.PaletteItem palette = skuManager.getPalette();
        SkuUnit2.PatternItem pattern = skuManager.getPattern();
        YMKPrimitiveData.PaletteData palettePrimitive = palette.getPrimitive();
        YMKPrimitiveData.PatternData patternPrimitive = pattern.getPrimitive();
        if (CollectionUtils.isEmpty(colors) && !isNoneSelected())
        {
            return;
        }
        updateStatusGuids(palettePrimitive.getGuid(), patternPrimitive.getGuid());
        updateStylist(palette, pattern, intensitySeekBar.getProgress(), colors);
        saveSetting(colors);
    }

    /**
     * Pulls skuManager from the panel first, then reads the grid. With no grid selection, more
     * than one item and a real palette, it picks the item at position 1, skipping position 0. The
     * count check guarantees that index exists. For example, five items and no selection puts item
     * 1 on skuManager and highlights it.
     */
    private void ensurePatternSelected()
    {
        updateSkuFromPanel(skuManager);
        EyelinerPatternAdapter.PatternItem selected = hasSelection(patternAdapter)
                ? (EyelinerPatternAdapter.PatternItem) patternAdapter.getSelectedItem() : null;
        if (selected == null && patternAdapter.getItemCount() > 1 && !isNoneSelected())
        {
            SkuUnit2.PatternItem pattern = patternAdapter.getItem(1).getPatternItem();
            skuManager.setPattern(pattern);
            highlightPattern(pattern.getPrimitive());
        }
    }

    /**
     * Runs last in refreshSettings, so pending picker edits override the colors applyColors just
     * gave Stylist. The intensity list holds only the first picker color's intensity. With no
     * pending edits, the picker is re-synced from the saved eyeliner setting instead.
     */
    private void applyColorPickerColors()
    {
        if (colorPicker.takeDirtyFlag())
        {
            Stylist stylist = Stylist.getInstance();
            stylist.setColors(colorPicker.getColors());
            List<Integer> intensities = new ArrayList<>();
            intensities.add(((YMKPrimitiveData.ColorData) colorPicker.getColors().get(0)).getIntensity());
            stylist.setIntensities(intensities);
        }
        else
        {
            updateColorPicker(getEditData().getEyelinerSetting());
        }
    }

    /**
     * Publishes the chosen palette and pattern GUIDs to the StatusManager singleton.
     */
    public static void updateStatusGuids(String paletteGuid, String patternGuid)
    {
        StatusManager.getInstance().setPaletteGuid(paletteGuid);
        StatusManager.getInstance().setPatternGuid(patternGuid);
    }

    /**
     * Intensity goes to Stylist twice: as a scalar and as a one-element list. For example, 50
     * gives setIntensity(50) and setIntensities([50]).
     */
    public static void updateStylist(SkuUnit2.PaletteItem palette, SkuUnit2.PatternItem pattern, int intensity,
            List<YMKPrimitiveData.ColorData> colors)
    {
        Stylist stylist = Stylist.getInstance();
        stylist.setPattern(pattern);
        stylist.setPalette(palette);
        stylist.setColors(colors);
        stylist.setIntensity(intensity);
        List<Integer> intensities = new ArrayList<>();
        intensities.add(intensity);
        stylist.setIntensities(intensities);
    }

    /**
     * Blocks on skuManager.getIntensityResult, so it must run off the main thread. loadIntensity
     * subscribes it on the query scheduler. The result is the intensity skuManager resolves for
     * render params built from the given value.
     */
    private Integer queryIntensity(int intensity) throws Exception
    {
        SkuUnit2.RenderParams params = new SkuUnit2.RenderParams.Builder().setIntensity(intensity).build();
        return skuManager.getIntensityResult(params).blockingGet().getIntensity();
    }

    /**
     * Reads skuManager after restoreState has run. It runs on the query scheduler because
     * PanelDataCenter.getColors is called here.
     */
    private EyelinerState captureState() throws Exception
    {
        SkuUnit2.PatternItem pattern = skuManager.getPattern();
        SkuUnit2.PaletteItem palette = skuManager.getPalette();
        List<YMKPrimitiveData.ColorData> colors = PanelDataCenter.getColors(palette.getPrimitive());
        return new EyelinerState(pattern, palette, colors);
    }

    /**
     * skuGuid is the SKU from before the restore, so sameSku tells whether the restored state
     * switched SKU. Without an eyeliner setting, the palette grid selects position 0 and is
     * re-fetched only on a SKU change. Otherwise the seek bar takes the restored intensity. For
     * the same SKU the existing grids are reused; for a new SKU both grids are reloaded first.
     */
    private void restoreSession(String skuGuid, SessionState state, EyelinerState saved) throws Exception
    {
        boolean sameSku = skuManager.getCurrentSku().getGuid().equals(skuGuid);
        if (!hasSetting(state))
        {
            reloadPalettes(!sameSku);
            return;
        }
        updateIntensity(state.getDataEditCenter());
        SkuUnit2.SkuItem pattern = saved.pattern;
        SkuUnit2.PaletteItem palette = saved.palette;
        if (sameSku)
        {
            selectPalette(palette);
            highlightPattern((YMKPrimitiveData.PatternData) pattern.getPrimitive());
            restoreColors(saved.colors);
        }
        else
        {
            // isNeedApply is false, so nothing is re-applied. colorApplyLoader copies the edit
            // data's intensity to the seek bar after patterns load, and then the captured colors
            // are pushed to Stylist.
            loadPalettesAndPatterns(false, paletteLoader, colorApplyLoader, new VoidCallback()
            {
                @Override
                public void onDone()
                {
                    restoreColors(saved.colors);
                }
            });
        }
    }

    /**
     * changePalette does nothing unless colors is non-empty and the palette differs from the saved
     * one, but the pattern is set on skuManager either way.
     */
    private void applyState(EyelinerState state) throws Exception
    {
        skuManager.setPattern(state.pattern);
        changePalette(state.palette, state.colors);
    }

    /**
     * Choosing a pattern while the none entry is selected moves the palette selection to position
     * 1, so a real palette backs the pattern.
     */
    private void selectPattern(SkuUnit2.PatternItem pattern)
    {
        skuManager.setPattern(pattern);
        if (isNoneSelected())
        {
            paletteAdapter.setSelectedPosition(1);
            skuManager.setPalette(paletteAdapter.getSelectedItem().getPalette());
        }
    }

    /**
     * Sets the seek bar to the SKU-resolved intensity before refreshSettings, so applyToStylist
     * and saveSetting read that value.
     */
    private io.reactivex.CompletableSource onIntensityChanged(Integer intensity) throws Exception
    {
        setIntensity(intensity);
        return refreshSettings();
    }

    /**
     * Grids and the more button are set up again before reloading. The apply flag picks the
     * intensity source: true queries the SKU's intensity for the current progress and then
     * applies; false copies the edit data's intensity without applying. The returned Completable
     * is already complete, so the caller's chain ends before the grids finish loading.
     */
    private io.reactivex.CompletableSource onPickItem(Boolean isNeedApply) throws Exception
    {
        Log.d("EyelinerPanel", "onPickItem isNeedApply: " + isNeedApply);
        colorPicker.onSkuChanged(skuManager.getCurrentSku().getGuid());
        initMoreButton();
        initColorGrid();
        initPatternGrid();
        loadPalettesAndPatterns(isNeedApply, paletteLoader, !isNeedApply.booleanValue() ? colorApplyLoader : intensityLoader,
                new VoidCallback()
                {
                    @Override
                    public void onDone()
                    {
                        updateSkuFromPanel(skuManager);
                        // loadPatternsAndApply skips the apply step under the none palette
                        // (shouldApply), so the panel is marked ready here instead.
                        if (isNoneSelected())
                        {
                            finishLoading();
                        }
                    }
                });
        return io.reactivex.Completable.complete();
    }

    @Override
    public void onImageStateChanged(ImageStateChangedEvent event)
    {
        super.onImageStateChanged(event);
        SessionState state = event.getNewState();
        // Events that do not ask for a refresh leave the panel as it is, after the base class has
        // handled them.
        if (!event.shouldRefresh())
        {
            return;
        }
        // Captured before restoreState runs, so restoreSession can compare it with the SKU the
        // restore leaves behind.
        String skuGuid = skuManager.getCurrentSku().getGuid();
        addDisposable(skuManager.restoreState(state).observeOn(YmkDatabase.queryScheduler).toSingle(() -> captureState())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(saved -> restoreSession(skuGuid, state, saved), ErrorConsumers.errorLogger));
    }

    /**
     * With reload, palettes are fetched and the adapter rebuilt before selecting. Either way
     * position 0 is selected without a preview, which reloads patterns through selectPaletteAt.
     */
    public final void reloadPalettes(boolean reload)
    {
        if (reload)
        {
            FutureCallbacks.addCallback(loadPalettes(), HangupListeners.filterFutureAction(rxHolder,
                    new CloseableCallback<List<SkuUnit2.PaletteItem>>(openSession())
                    {
                        @Override
                        public void onSuccess(@Nullable List<SkuUnit2.PaletteItem> list)
                        {
                            setupPaletteAdapter(list);
                            selectPaletteAt(0, false);
                        }
                    }));
        }
        else
        {
            selectPaletteAt(0, false);
        }
    }

    /**
     * Every palette selection reloads patterns. loadPatterns replaces patternAdapter when it
     * finishes, so setupPatternAdapter must run in the callback before the selection is cleared.
     */
    public final void selectPaletteAt(int position, boolean withPreview)
    {
        paletteAdapter.setSelectedPosition(position);
        ScrollHelper.postScrollIntoViewDefault(colorGridView, position);
        FutureCallbacks.addCallback(loadPatterns(), HangupListeners.filterFutureAction(rxHolder,
                new CloseableCallback<List<SkuUnit2.PatternItem>>(openSession())
                {
                    @Override
                    public void onSuccess(@Nullable List<SkuUnit2.PatternItem> list)
                    {
                        setupPatternAdapter();
                        patternAdapter.clearSelection();
                        // Passes the preview flag through; applyPatternChange resets skuManager
                        // before applying.
                        applyPatternChange(withPreview);
                    }
                }));
    }

    /**
     * Tapping the palette that is already saved does nothing. Otherwise the palette is set on
     * skuManager on the subscribing thread, then the default pattern and that palette's colors are
     * loaded on the query scheduler. applyState runs on the main thread, and the session closes
     * when the chain ends.
     */
    public final void onPaletteClicked(ColorItemAdapter.ColorItemWrapper item)
    {
        SkuUnit2.PaletteItem palette = item.getPalette();
        if (palette.getGuid().equals(getPaletteGuid()))
        {
            return;
        }
        Session session = openSession();
        addDisposable(io.reactivex.Completable.fromRunnable(() -> setSkuPalette(palette)).observeOn(YmkDatabase.queryScheduler).toSingle(() -> loadDefaultPattern())
                .map(pattern -> createState(palette, pattern)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doFinally(session::close)
                .subscribe(state -> applyState(state), ErrorConsumers.errorLogger));
    }

    /**
     * A tap on the saved pattern is ignored unless the none palette is selected; in that case
     * selectPattern still has to move the palette selection. The chain selects the pattern,
     * resolves the SKU intensity for the current progress on the query scheduler, runs
     * refreshSettings, then renders a full preview.
     */
    public final void onPatternClicked(BasePatternAdapter.PatternItem item)
    {
        SkuUnit2.PatternItem pattern = item.getPatternItem();
        if (pattern.getPrimitive().getGuid().equals(getPatternGuid()) && !isNoneSelected())
        {
            return;
        }
        Session session = openSession();
        addDisposable(io.reactivex.Completable.fromRunnable(() -> selectPattern(pattern)).toSingle(() -> getIntensity())
                .flatMap(intensity -> loadIntensity((int) intensity)).doFinally(session::close)
                .flatMapCompletable(intensity -> onIntensityChanged(intensity)).subscribe(() -> onPatternApplied(), ErrorConsumers.errorLogger));
    }

    /**
     * Pushes colors with the current palette, pattern and seek bar value to Stylist. It neither
     * saves the setting nor renders.
     */
    public final void restoreColors(List<YMKPrimitiveData.ColorData> colors)
    {
        updateStylist(skuManager.getPalette(), skuManager.getPattern(), intensitySeekBar.getProgress(), colors);
        updateSkuFromPanel(skuManager);
    }

    /**
     * skuManager is reset before the chain is built. defer delays buildApplyChain until
     * subscription, and finishLoading runs only when the chain completes.
     */
    public final void applyPatternChange(boolean withPreview)
    {
        skuManager.reset();
        Session session = openSession();
        addDisposable(io.reactivex.Completable.defer(() -> buildApplyChain(withPreview)).doFinally(session::close)
                .subscribe(() -> finishLoading(), ErrorConsumers.errorLogger));
    }

    /**
     * Returns early on empty colors or when the palette GUID matches the saved one. Otherwise
     * patterns reload with patternLoader, which keeps the grid pick if still present or falls back
     * to the default. The SKU intensity is resolved and applied with a full preview.
     */
    public final void changePalette(SkuUnit2.PaletteItem palette, List<YMKPrimitiveData.ColorData> colors)
    {
        if (CollectionUtils.isEmpty(colors))
        {
            return;
        }
        String paletteGuid = getPaletteGuid();
        if (palette.getPrimitive().getGuid().equals(paletteGuid))
        {
            return;
        }
        Object mode = getBeautyMode();
        com.pf.common.utility.Log.info("EyelinerPanel",
                new StringBuilder().append("MultiColorToolPanelMenu changePalette, BeautyMode = ")
                        .append(mode == null ? "null" : mode).append(" , palette = ")
                        .append(palette.getGuid() != null ? palette.getGuid() : "null").toString());
        loadPatternsAndApply(true, patternLoader, intensityLoader, DoneCallback.NONE);
    }

    /**
     * With no colors, the picker keeps its previous list and only its controls are disabled.
     */
    public final void updateColorPicker(MakeupLookSettings.BaseSetting setting)
    {
        if (!CollectionUtils.isEmpty(setting.getColors()))
        {
            colorPicker.setColorList(setting.getColors());
            colorPicker.setControlsEnabled(true);
        }
        else
        {
            colorPicker.setControlsEnabled(false);
        }
    }

    /**
     * Only positions 1 to 3 trigger the scroll back to the start. For example, index 2 posts
     * smoothScrollToPosition(0), while -1, 0 or 4 do nothing. Posting queues it behind the
     * scroll-into-view that highlightPattern and the pattern tab post just before.
     */
    public final void scrollPatternsToStart(int position)
    {
        View view = patternGridView;
        if (view != null && position > 0 && position < 4)
        {
            view.post(new Runnable()
            {
                @Override
                public void run()
                {
                    patternGridView.smoothScrollToPosition(0);
                }
            });
        }
    }

    /**
     * Returns an empty string instead of reading a setting when no eyeliner setting exists.
     */
    public final String getPaletteGuid()
    {
        MakeupLookSettings.BaseSetting setting = getEditData().getEyelinerSetting();
        return setting != null ? setting.getPaletteGuid() : "";
    }

    public final String getPatternGuid()
    {
        MakeupLookSettings.BaseSetting setting = getEditData().getEyelinerSetting();
        return setting != null ? setting.getPatternGuid() : "";
    }

    /**
     * The none view type goes through selectPaletteAt with a preview, which reloads patterns.
     * Color items go through onPaletteClicked. Both ignore taps on the already selected position
     * and flag a user edit before acting.
     */
    public final void setPaletteClickListeners()
    {
        paletteAdapter.setClickAction(EyelinerPaletteAdapter.ViewType.NONE.ordinal(), new SelectableAdapter.ClickPredicate()
        {
            @Override
            public boolean accepts(SelectableAdapter.SelectableViewHolder holder)
            {
                if (paletteAdapter.getSelectedPosition() != holder.getAdapterPosition())
                {
                    onUserEdit();
                    selectPaletteAt(holder.getAdapterPosition(), true);
                }
                return true;
            }
        });
        paletteAdapter.setClickAction(EyelinerPaletteAdapter.ViewType.COLOR.ordinal(), new SelectableAdapter.ClickPredicate()
        {
            @Override
            public boolean accepts(SelectableAdapter.SelectableViewHolder holder)
            {
                if (paletteAdapter.getSelectedPosition() != holder.getAdapterPosition())
                {
                    onUserEdit();
                    paletteAdapter.setSelectedPosition(holder.getAdapterPosition());
                    onPaletteClicked(paletteAdapter.getSelectedItem());
                }
                return true;
            }
        });
    }

    /**
     * The query runs on the query scheduler and the resolved intensity is delivered on the main
     * thread.
     */
    public final Single<Integer> loadIntensity(int intensity)
    {
        return Single.fromCallable(() -> queryIntensity(intensity)).subscribeOn(YmkDatabase.queryScheduler).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Unlike getPatternGuid, this requires an eyeliner setting to exist.
     */
    public final String getCurrentPatternGuid()
    {
        return getEditData().getEyelinerSetting().getPatternGuid();
    }

    /**
     * Bridges a BackgroundTask to a ListenableFuture. The worker blocks on
     * skuManager.loadPalettes, and a failure is logged and set as the future's exception so
     * callers' callbacks see it.
     */
    public final ListenableFuture<List<SkuUnit2.PaletteItem>> loadPalettes()
    {
        SettableFuture<List<SkuUnit2.PaletteItem>> future = SettableFuture.create();
        new BackgroundTask<Void, Void, List<SkuUnit2.PaletteItem>>()
        {
            @Override
            public List<SkuUnit2.PaletteItem> doWork(Void... params) throws Throwable
            {
                return skuManager.loadPalettes().blockingGet();
            }
        }.start(new BackgroundTask.NoOpCallback<List<SkuUnit2.PaletteItem>>()
        {
            @Override
            public void onError(BackgroundTask<?, ?, List<SkuUnit2.PaletteItem>> task, Throwable e) throws Throwable
            {
                Log.e("EyelinerPanel", "getPalettes", e);
                future.setException(e);
            }

            @Override
            public void onSuccess2(BackgroundTask<?, ?, List<SkuUnit2.PaletteItem>> task, List<SkuUnit2.PaletteItem> list)
            {
                future.set(list);
            }
        }, new Void[0]);
        return future;
    }

    /**
     * Falls back to 50 when there is no eyeliner setting; the stored intensity is cast to int.
     */
    public final void updateIntensity(MakeupLookSettings settings)
    {
        MakeupLookSettings.BaseSetting setting = settings.getEyelinerSetting();
        setIntensity(setting != null ? (int) setting.getIntensity() : 50);
    }

    /**
     * Under the "none" palette, patterns come from the palette adapter rather than the SKU
     * manager. paletteAdapter is null-checked first because isNoneSelected dereferences it.
     * patternAdapter is replaced when the background task succeeds but attached to the grid only by
     * setupPatternAdapter.
     */
    public final ListenableFuture<List<SkuUnit2.PatternItem>> loadPatterns()
    {
        SettableFuture<List<SkuUnit2.PatternItem>> future = SettableFuture.create();
        new BackgroundTask<Void, Void, List<SkuUnit2.PatternItem>>()
        {
            @Override
            public List<SkuUnit2.PatternItem> doWork(Void... params) throws Throwable
            {
                List<SkuUnit2.PatternItem> list;
                if (paletteAdapter != null && isNoneSelected())
                {
                    list = paletteAdapter.loadSkuVariants(skuManager);
                }
                else
                {
                    list = skuManager.loadPatterns().blockingGet();
                }
                return list;
            }
        }.start(new BackgroundTask.NoOpCallback<List<SkuUnit2.PatternItem>>()
        {
            @Override
            public void onError(BackgroundTask<?, ?, List<SkuUnit2.PatternItem>> task, Throwable e) throws Throwable
            {
                Log.e("EyelinerPanel", "getPatterns", e);
                future.setException(e);
            }

            @Override
            public void onSuccess2(BackgroundTask<?, ?, List<SkuUnit2.PatternItem>> task, List<SkuUnit2.PatternItem> list)
            {
                // The new adapter is stored before the future is set, so callbacks on this future
                // see it. They still have to call setupPatternAdapter to attach it.
                patternAdapter = new EyelinerPatternAdapter(EyelinerPanel.this, patternGridView, list);
                future.set(list);
            }
        }, new Void[0]);
        return future;
    }

    /**
     * For a real palette, the setting comes from Stylist as filled by updateStylist. Under the
     * none entry, a fresh setting is built from skuManager's pattern and palette GUIDs, the given
     * colors and the seek bar's progress.
     */
    public final void saveSetting(List<YMKPrimitiveData.ColorData> colors)
    {
        MakeupLookSettings.BaseSetting setting = !isNoneSelected() ? Stylist.getInstance().getSetting()
                : new MakeupLookSettings.BaseSetting(SkuManager2.PERFECT_SKU_METADATA, skuManager.getPattern().getGuid(),
                        skuManager.getPalette().getGuid(), null, colors, intensitySeekBar.getProgress());
        getEditData().setEyelinerSetting(setting);
    }

    /**
     * A palette missing from the adapter falls back to position 0. An empty adapter leaves the
     * selection untouched, and so does a missing color grid.
     */
    public final void selectPalette(SkuUnit2.PaletteItem palette)
    {
        int position = paletteAdapter.indexOfSku(palette);
        if (position == -1)
        {
            if (paletteAdapter.getItemCount() == 0)
            {
                return;
            }
            position = 0;
        }
        if (colorGridView != null)
        {
            paletteAdapter.setSelectedPosition(position);
            ScrollHelper.postScrollIntoViewDefault(colorGridView, position);
        }
    }

    /**
     * Pending Stylist tasks are cleared first. A full update renders preview, masks and a full
     * refresh using Stylist's current task params. Otherwise a lighter preview-only task with no
     * params runs, which the seek bar uses while tracking. previewBusy is cleared when the future
     * finishes, or at once if building the task throws.
     */
    public final void updatePreview(boolean showBusy, boolean fullUpdate)
    {
        Stylist.getInstance().clearTasks();
        try
        {
            BeautifierTaskInfo info = fullUpdate
                    ? BeautifierTaskInfo.builder().withFullRefresh().withPreview().withMasks().build()
                    : BeautifierTaskInfo.builder().withPreview().build();
            FutureCallbacks.addCallback(beautifyFromStylist(new Stylist.StyleTask.Builder(new MakeupLookSettings(getEditData()), info)
                    .setParams(fullUpdate ? Stylist.getInstance().currentTaskParams : null).setShowBusy(showBusy)
                    .setBusyText(BusyIndicatorDialog.Text.PROCESSING.stringResId).build()),
                    new DefaultFutureCallback<BeautifierTaskInfo>()
                    {
                        @Override
                        public void cleanup()
                        {
                            previewBusy = false;
                        }
                    });
        }
        catch (Throwable e)
        {
            previewBusy = false;
            Log.wtf("EyelinerPanel", "updatePreview", e);
        }
    }

    public final void highlightPattern(YMKPrimitiveData.PatternData pattern)
    {
        if (patternGridView != null)
        {
            SelectableAdapter adapter = patternAdapter;
            if (adapter != null)
            {
                // The NONE pattern has no grid item, so the selection is cleared instead of
                // searched.
                if (pattern == YMKPrimitiveData.PatternData.NONE)
                {
                    adapter.clearSelection();
                    return;
                }
                String patternGuid = pattern.getGuid();
                Log.d("EyelinerPanel", "patternGUID: " + patternGuid);
                // ORIGINAL is looked up by the saved pattern GUID instead of its own.
                if (patternGuid.equals(YMKPrimitiveData.PatternData.ORIGINAL.getGuid()))
                {
                    Log.d("EyelinerPanel", "patternGUID equals Original");
                    patternGuid = getCurrentPatternGuid();
                }
                // A GUID that is not in the grid gives -1, which is passed on unchanged as the
                // selected position and scroll target.
                int index = patternAdapter.indexOfGuid(patternGuid);
                Log.d("EyelinerPanel", "patternIndex: " + index);
                if (patternGridView != null)
                {
                    patternAdapter.setSelectedPosition(index);
                    ScrollHelper.postScrollIntoViewDefault(patternGridView, index);
                    scrollPatternsToStart(index);
                }
            }
        }
    }

    public final io.reactivex.Completable applyColors()
    {
        // Colors are read on the query scheduler, and applyToStylist runs on the main thread.
        return Single.fromCallable(() -> loadPaletteColors()).subscribeOn(YmkDatabase.queryScheduler).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMapCompletable(colors -> toApplyTask(colors));
    }

    public final io.reactivex.Completable refreshSettings()
    {
        // The order matters: a default pattern is picked first, then palette colors are written to
        // Stylist and the setting, and pending picker colors override them last.
        return io.reactivex.Completable.fromRunnable(() -> ensurePatternSelected()).andThen(applyColors()).andThen(io.reactivex.Completable.fromRunnable(() -> applyColorPickerColors()));
    }

    public final void finishLoading()
    {
        // The SKU panel is told the panel is ready, and the seek bar is hidden with INVISIBLE,
        // which keeps its layout space.
        getSkuPanelState().onPanelReady();
        intensitySeekBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSkuPanelVisibilityChanged(SkuUnit2 unit, int tab)
    {
        super.onSkuPanelVisibilityChanged(unit, tab);
        // Tab 0 makes the manual button INVISIBLE; any other tab makes it VISIBLE.
        int visibility = tab == 0 ? View.INVISIBLE : View.VISIBLE;
        ViewSet.ofView(getView(), R.id.editingManualButton).setVisibility(visibility);
    }

    /**
     * The seek bar must exist before the SKU unit registers it, and the SKU unit before the helper
     * reads its SKU panel. onActivityCreated runs initColorPicker after this because the picker
     * also needs the seek bar.
     */
    public final void initViews()
    {
        initSeekBar();
        initSkuUnit();
        initSkuHelper();
        initTabs();
    }

    /**
     * A new adapter is created on every call, so its click listeners are attached again before it
     * is bound to the grid through patternPickHelper.
     */
    public final void setupPaletteAdapter(List<SkuUnit2.PaletteItem> palettes)
    {
        paletteAdapter = new EyelinerPaletteAdapter(getActivity(), palettes);
        setPaletteClickListeners();
        colorGridView.setAdapter(patternPickHelper.bindItem(paletteAdapter));
    }

    @Override
    public io.reactivex.Completable createTemplateObservable(MakeupSetting item)
    {
        // Clears needsRefresh so that a later onResume does not reload patterns on top of the
        // template load.
        needsRefresh = false;
        return createTemplateFlow(skuManager).flatMapCompletable(isNeedApply -> onPickItem(isNeedApply));
    }

    public final void setupPatternAdapter()
    {
        // The more button shows only when a SKU is present and the activity was not opened from an
        // event.
        modeTabUnit.setVisibility(skuManager.hasSku() && !EventUnit.isFromEvent(getActivity()) ? View.VISIBLE : View.GONE);
        setPatternClickListener();
        // The ItemPanel lets the helper query, hide and hook into this panel's touch barrier for
        // the pattern grid.
        patternGridView.setAdapter(patternPickHelper.bindPanel(patternAdapter, new SkuUnit.ItemPanel()
        {
            @Override
            public boolean shouldKeepEditing()
            {
                return EyelinerPanel.this.isBarrierShown();
            }

            @Override
            public void hide()
            {
                EyelinerPanel.this.hideBarrier();
            }

            @Override
            public void setBarrierListener(BarrierView.OnBarrierTouchListener listener)
            {
                EyelinerPanel.this.bindBarrierListener(patternGridView, listener);
            }
        }));
    }

    public final void initTabs()
    {
        (categoryFlipper = (ViewFlipper) findView(R.id.categoryFlipper)).setInAnimation(ViewAnimationUtils.defaultFadeIn());
        categoryFlipper.setOutAnimation(ViewAnimationUtils.defaultFadeOut());
        FeatureTabUnit.TabItem colorTab = new FeatureTabUnit.ColorTab()
        {
            @Override
            public void onTabSelected(View view, int index, boolean byUser)
            {
                categoryFlipper.setDisplayedChild(index);
                if (colorGridView != null)
                {
                    ScrollHelper.postScrollIntoViewDefault(colorGridView, paletteAdapter.getSelectedPosition());
                }
            }
        };
        FeatureTabUnit.TabItem patternTab = new FeatureTabUnit.PatternTab()
        {
            @Override
            public void onTabSelected(View view, int index, boolean byUser)
            {
                categoryFlipper.setDisplayedChild(index);
                if (patternGridView != null && patternAdapter != null)
                {
                    ScrollHelper.postScrollIntoViewDefault(patternGridView, patternAdapter.getSelectedPosition());
                    scrollPatternsToStart(patternAdapter.getSelectedPosition());
                }
            }
        };
        View tabContainer = findView(R.id.tabContainerView);
        // Defaults to the color tab. The pattern tab is chosen first only when the launching
        // intent has is_from_web_store set to true and the activity is alive.
        boolean fromWebStore = false;
        tabContainer.setVisibility(View.VISIBLE);
        FeatureTabUnit tabUnit = new FeatureTabUnit(getView())
        {
            @Override
            public List<FeatureTabUnit.TabItem> getTabs()
            {
                return Arrays.asList(colorTab, patternTab);
            }
        };
        Activity activity = getActivity();
        if (HangupListeners.isActivityAlive(activity))
        {
            Intent intent = activity.getIntent();
            if (intent != null)
            {
                fromWebStore = intent.getBooleanExtra("is_from_web_store", false);
            }
        }
        tabUnit.setClickListeners();
        tabUnit.selectTab(fromWebStore ? patternTab : colorTab);
    }

    public final void initColorPicker()
    {
        // Shows the palette or the editor for the compare-pressed and compare-released callbacks.
        ColorPickerUnit.Launcher compareHandler = new ColorPickerUnit.Launcher(this);
        (colorPicker = ColorPickerUnit.createForActivity(this, new ColorPickerCallbacks.ColorPickerCallbacksAdapter()
        {
            // Writes every held palette stored under this palette's GUID as a custom palette, one
            // Completable each, merged.
            public io.reactivex.CompletableSource saveStoredPalettes(SkuUnit2.PaletteItem palette) throws Exception
            {
                return Observable.fromIterable(PaletteHolder.getInstance().getPalettesOfMajor(palette.getGuid())).flatMapCompletable(stored -> savePalette(stored));
            }

            private void commitColors(List<YMKPrimitiveData.ColorData> colors, SkuUnit2.PaletteItem palette,
                    SkuUnit2.PatternItem pattern)
            {
                onColorsChanged(colors);
                PaletteHolder.getInstance().setSelectedPattern(palette.getGuid(), pattern.getGuid());
            }

            // With no colors, nothing is applied. Otherwise the picker is synced, model colors are
            // saved, and then, on the main thread, the colors are re-applied through
            // onColorsChanged and the pattern is remembered for the palette.
            private io.reactivex.CompletableSource applyIfChanged(List<YMKPrimitiveData.ColorData> colors, MakeupLookSettings.BaseSetting setting,
                    SkuUnit2.PaletteItem palette, SkuUnit2.PatternItem pattern) throws Exception
            {
                if (!CollectionUtils.isEmpty(colors))
                {
                    updateColorPicker(setting);
                    return applyPickedColors().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).andThen(io.reactivex.Completable.fromRunnable(() -> commitColors(colors, palette, pattern)));
                }
                return io.reactivex.Completable.complete();
            }

            // The seek bar takes the intensity of the picker's selected color, and the selected
            // palette item gets the picker's colors. The colors are then saved for the current
            // palette and pattern through PanelDataCenter.
            public io.reactivex.Completable applyPickedColors()
            {
                intensitySeekBar.setProgress(((YMKPrimitiveData.ColorData) colorPicker.getColors()
                        .get(colorPicker.getSelectedIndex())).getIntensity());
                if (paletteAdapter.hasSelectedNonHeader())
                {
                    paletteAdapter.notifyItemChanged(paletteAdapter.getSelectedPosition());
                    ((ColorItemAdapter.ColorItemWrapper) paletteAdapter.getSelectedItem()).setSelectedColors(colorPicker.getColors());
                    paletteAdapter.notifyItemChanged(paletteAdapter.getSelectedPosition());
                }
                return PanelDataCenter.saveModelColors(paletteAdapter.getSelectedItem().getPalette().getPrimitive(),
                        PanelDataCenter.getPattern(getCurrentPatternGuid()), EyelinerPanel.this.getEditData().getEditingState(),
                        EyelinerPanel.this.getBeautyMode());
            }

            // Rebuilds the setting from the held original colors, records the SKU in ColorStore
            // and re-applies those colors. It then writes the held palettes as custom palettes and
            // removes them from PaletteHolder once all of that completes.
            @Override
            public void onReset()
            {
                SkuUnit2.PaletteItem palette = paletteAdapter.getSelectedItem().getPalette();
                SkuUnit2.PatternItem pattern = patternAdapter.getSelectedItem().getPatternItem();
                MakeupLookSettings.BaseSetting setting = buildSettings().getEyelinerSetting();
                List<YMKPrimitiveData.ColorData> colors = setting.getColors();
                Session session = EyelinerPanel.this.openSession();
                ColorStore.getInstance().addEntry(palette.getSkuId(), palette.getGuid());
                EyelinerPanel.this.addDisposable(io.reactivex.Completable.defer(() -> applyIfChanged(colors, setting, palette, pattern))
                        .andThen(io.reactivex.Completable.defer(() -> saveStoredPalettes(palette))).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doFinally(session::close)
                        .subscribe(() -> clearPalette(palette), ErrorConsumers.errorLogger));
            }

            // Re-runs refreshSettings and then renders a full preview with the busy indicator.
            @Override
            public void onColorsChanged(List<YMKPrimitiveData.ColorData> colors)
            {
                Session session = EyelinerPanel.this.openSession();
                EyelinerPanel.this.addDisposable(refreshSettings().doFinally(session::close)
                        .subscribe(() -> onColorsApplied(), ErrorConsumers.errorLogger));
            }

            // Records the selected palette's SKU in ColorStore and then persists the picker's
            // colors through applyPickedColors.
            @Override
            public io.reactivex.Completable uploadDalveTro()
            {
                SkuUnit2.SkuItem item = paletteAdapter.getSelectedItem().getPalette();
                ColorStore.getInstance().addEntry(item.getSkuId(), item.getGuid());
                return applyPickedColors();
            }

            // The camera activity receives the SKU, palette and pattern GUIDs; SkuItemGuid and
            // PaletteGuid both carry the palette GUID.
            @Override
            public void onCameraClick()
            {
                FragmentActivity activity = EyelinerPanel.this.getActivity();
                if (HangupListeners.isActivityAlive(activity))
                {
                    YMKPrimitiveData.PaletteData palette = paletteAdapter.getSelectedItem().getPalette().getPrimitive();
                    YMKPrimitiveData.PatternData pattern = patternAdapter.getSelectedItem().getPatternItem().getPrimitive();
                    EyelinerPanel.this.startActivity(new Intent(activity, CameraActivity.class)
                            .putExtra(EyelinerPanel.this.getResources().getString(R.string.BACK_TARGET_FINISH), true)
                            .putExtra("SkuType", EyelinerPanel.this.getBeautyMode().getFeatureType().toString())
                            .putExtra("SkuGuid", skuManager.getCurrentSku().getGuid()).putExtra("SkuItemGuid", palette.getGuid())
                            .putExtra("PatternGuid", pattern.getGuid()).putExtra("PaletteGuid", palette.getGuid())
                            .putExtra("SKIP_CLEAR_SESSION_AND_BUFFER", true));
                }
            }

            // Keeps the untouched colors of the current palette so they can be restored later.
            public void saveOriginalPalette()
            {
                MakeupLookSettings.BaseSetting setting = EyelinerPanel.this.getEditData().getEyelinerSetting();
                if (setting == null)
                {
                    return;
                }
                // Saved once per palette and pattern pair. Stored colors of the same palette are
                // reused only when their count matches the setting's; for example, 2 stored
                // against 2 in the setting reuses them, while 3 stored falls back to the setting's
                // colors. Each color is copied with the setting's intensity.
                if (!PaletteHolder.getInstance().hasPalette(setting.getPaletteGuid(), setting.getPatternGuid()))
                {
                    PaletteHolder.Palette stored = PaletteHolder.getInstance().getFirstPaletteOfMajor(setting.getPaletteGuid());
                    ImmutableList.Builder<YMKPrimitiveData.ColorData> builder = ImmutableList.builder();
                    List<YMKPrimitiveData.ColorData> colors;
                    if (stored != null && stored.getColors().size() == setting.getColors().size())
                    {
                        colors = stored.getColors();
                    }
                    else
                    {
                        colors = setting.getColors();
                    }
                    for (int i = 0; i < colors.size(); i++)
                    {
                        YMKPrimitiveData.ColorData color = new YMKPrimitiveData.ColorData(colors.get(i));
                        color.setIntensity((int) setting.getIntensity());
                        builder.add(color);
                    }
                    PaletteHolder.Palette palette = new PaletteHolder.Palette.PaletteBuilder()
                            .setMode(EyelinerPanel.this.getBeautyMode()).setMajorId(setting.getPaletteGuid())
                            .setMinorId(setting.getPatternGuid()).setColors(builder.build()).build();
                    PaletteHolder.getInstance().savePalette(palette);
                }
            }

            // Works on a copy of the edit data. When held colors exist, they replace the setting's
            // colors, and the first color's intensity becomes the setting's intensity. With none
            // held, the copy is returned unchanged.
            public MakeupLookSettings buildSettings()
            {
                YMKPrimitiveData.PaletteData palette = paletteAdapter.getSelectedItem().getPalette().getPrimitive();
                YMKPrimitiveData.PatternData pattern = patternAdapter.getSelectedItem().getPatternItem().getPrimitive();
                MakeupLookSettings settings = new MakeupLookSettings(EyelinerPanel.this.getEditData());
                List<YMKPrimitiveData.ColorData> colors = PaletteHolder.getInstance().getPaletteColors(palette.getGuid(),
                        pattern.getGuid());
                if (!CollectionUtils.isEmpty(colors))
                {
                    MakeupLookSettings.BaseSetting setting = settings.getEyelinerSetting();
                    setting.setColors(colors);
                    setting.setIntensity(colors.get(0).getIntensity());
                    settings.setEyelinerSetting(setting);
                }
                return settings;
            }

            public io.reactivex.CompletableSource savePalette(PaletteHolder.Palette stored) throws Exception
            {
                return PanelDataCenter.updateCustomPalette(stored.getMajorId(), stored.getMinorId(),
                        PanelDataCenter.toColorList(stored.getColors()));
            }

            public void clearPalette(SkuUnit2.PaletteItem palette) throws Exception
            {
                PaletteHolder.getInstance().removePalettesOfMajor(palette.getGuid());
            }

            private void onColorsApplied() throws Exception
            {
                updatePreview(true, true);
            }

            @Override
            public void onComparePressed()
            {
                compareHandler.showPalette(colorPicker);
            }

            @Override
            public void onUploadConfirmed()
            {
                paletteAdapter.notifyDataSetChanged();
            }

            @Override
            public io.reactivex.Completable applyChanges()
            {
                return io.reactivex.Completable.fromRunnable(this::saveOriginalPalette);
            }

            @Override
            public void onCompareReleased()
            {
                compareHandler.showEditor(colorPicker, buildSettings());
            }
        })).setSeekBars(intensitySeekBar);
        // Syncs the picker with the saved setting only when one already exists.
        if (getEditData().getEyelinerSetting() != null)
        {
            updateColorPicker(getEditData().getEyelinerSetting());
        }
    }

    public final void initMoreButton()
    {
        (modeTabUnit = new MoreButtonPanel(Preconditions2.checkNotNull(getView()), BeautyMode.EYE_LINES))
                .setClickListener(getClickGuard().wrap(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        patternAdapter.disableEditing();
                        hideBarrier();
                        needsRefresh = true;
                        patternPickHelper.openIapWebStoreDefault(CategoryType.EYE_LINES,
                                getString(R.string.beautifier_eye_lines), "photoedit_eyeliner");
                    }
                }));
    }

    public final void initColorGrid()
    {
        (colorGridView = (RecyclerView) findView(R.id.colorGridView)).setItemAnimator(null);
    }

    public final void initPatternGrid()
    {
        (patternGridView = (RecyclerView) findView(R.id.patternGridView)).setItemAnimator(null);
    }

    public final void initSeekBar()
    {
        // Only user changes react. While tracking, the preview is the lighter preview-only render,
        // and on release it is a full update. previewBusy is set before the chain starts, so
        // isBusy reports true until the render or the failure handler clears it.
        intensitySeekBar = new SeekBarUnit.FirstSeekBarUnit(getView())
        {
            private void onUpdateFailed(Throwable e) throws Exception
            {
                previewBusy = false;
                Log.e("EyelinerPanel", "updateStatusAndSetting error: ", e);
            }

            @Override
            public void onProgressChanged(int progress, boolean fromUser, boolean isTracking)
            {
                if (!fromUser)
                {
                    return;
                }
                previewBusy = true;
                onUserEdit();
                Session session = EyelinerPanel.this.openSession();
                EyelinerPanel.this.addDisposable(refreshSettings().doFinally(session::close)
                        .subscribe(() -> onUpdated(isTracking), e -> onUpdateFailed(e)));
            }

            private void onUpdated(boolean isTracking) throws Exception
            {
                updatePreview(false, !isTracking);
            }

            @Override
            public boolean isBusy()
            {
                return super.isBusy() || previewBusy;
            }
        };
        intensitySeekBar.setCallback(UiActions.forEditActivity(this).withMessage(BusyIndicatorDialog.Text.PROCESSING.stringResId).build());
        if (DebugFlags.isDebug())
        {
            intensitySeekBar.setShowProgressText(true);
        }
        // 50 is the starting intensity until a setting or the SKU supplies one.
        setIntensity(50);
    }

    public final void initSkuUnit()
    {
        // A SKU change reloads both grids through reloadForSku and tells the color picker the new
        // SKU GUID.
        skuManager = new SkuUnit2.Builder(this).setListener(new SkuUnit2.SkuListener()
        {
            @Override
            public void onSkuChanged(SkuUnit2 unit, SkuInfo info, boolean changed)
            {
                updateSkuFromPanel(unit);
                reloadForSku();
                colorPicker.onSkuChanged(info.getGuid());
            }
        }).addSeekBar(0, intensitySeekBar).withDefaults().build();
    }

    @Override
    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        initViews();
        initColorPicker();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d("EyelinerPanel", "onResume: " + needsRefresh);
        // The flag is consumed even when the fragment is being removed. Patterns then reload with
        // skuManager's pattern, without changing the intensity or applying.
        if (needsRefresh)
        {
            needsRefresh = false;
            if (isRemoving())
            {
                return;
            }
            Log.d("EyelinerPanel", "setPatternMenu");
            loadPatternsAndApply(false, paletteLoader, emptyLoader, DoneCallback.NONE);
        }
    }

    private void onApplied() throws Exception
    {
        updatePreview(true, true);
    }

    private List<YMKPrimitiveData.ColorData> loadPaletteColors() throws Exception
    {
        return PanelDataCenter.getColors(skuManager.getPalette().getPrimitive());
    }

    private io.reactivex.CompletableSource toApplyTask(List<YMKPrimitiveData.ColorData> colors) throws Exception
    {
        return io.reactivex.Completable.fromRunnable(() -> applyToStylist(colors));
    }

    public static boolean hasSetting(SessionState state)
    {
        // Requires both the state's edit data and its eyeliner setting to be present.
        return state.getDataEditCenter() != null && state.getDataEditCenter().getEyelinerSetting() != null;
    }

    public static boolean hasSelection(SelectableAdapter adapter)
    {
        // -1 means no selection; a null adapter also counts as none.
        return adapter != null && adapter.getSelectedPosition() != -1;
    }

    private SkuUnit2.PatternItem loadDefaultPattern() throws Exception
    {
        return skuManager.loadDefaultPattern().blockingGet();
    }

    /**
     * Runs on the query scheduler in onPaletteClicked, because the palette's colors are read from
     * PanelDataCenter here.
     */
    public static EyelinerState createState(SkuUnit2.PaletteItem palette, SkuUnit2.PatternItem pattern) throws Exception
    {
        return new EyelinerState(pattern, palette, PanelDataCenter.getColors(palette.getPrimitive()));
    }

    private void setSkuPalette(SkuUnit2.PaletteItem palette)
    {
        skuManager.setPalette(palette);
    }

    private Integer getIntensity() throws Exception
    {
        return intensitySeekBar.getProgress();
    }

    private void onPatternApplied() throws Exception
    {
        updatePreview(true, true);
    }

    @Override
    public SkuPanel.SkuCallback getSkuPanelState()
    {
        return skuCallback;
    }

    /**
     * Reloads palettes, then patterns, and applies. The starting intensity comes from
     * intensityRefreshLoader.
     */
    public final void reloadForSku()
    {
        loadPalettesAndPatterns(true, paletteLoader, intensityRefreshLoader, VoidCallback.NONE);
    }

    /**
     * Called by the click and drag handlers before they change anything.
     */
    public final void onUserEdit()
    {
        YMKApplyBaseEvent.markSaveChanged();
    }

    /**
     * Palettes load first; the adapter is rebuilt and skuManager's palette is selected in it.
     * Patterns then load and are applied, and the callback runs only after the whole pattern chain
     * completes.
     */
    public final void loadPalettesAndPatterns(boolean isNeedApply, PaletteLoader patternSource, EmptyLoader intensitySource,
            VoidCallback callback)
    {
        FutureCallbacks.addCallback(loadPalettes(), HangupListeners.filterFutureAction(rxHolder,
                new CloseableCallback<List<SkuUnit2.PaletteItem>>(openSession())
                {
                    @Override
                    public void onSuccess(@Nullable List<SkuUnit2.PaletteItem> list)
                    {
                        setupPaletteAdapter(list);
                        SkuUnit2.PaletteItem palette = skuManager.getPalette();
                        Log.d("EyelinerPanel", "palette id: " + palette.getGuid());
                        selectPalette(palette);
                        loadPatternsAndApply(isNeedApply, patternSource, intensitySource, new DoneCallback()
                        {
                            @Override
                            public void onDone()
                            {
                                callback.onDone();
                            }
                        });
                    }
                }));
    }

    public final void loadPatternsAndApply(boolean isNeedApply, PaletteLoader patternSource, EmptyLoader intensitySource,
            DoneCallback callback)
    {
        FutureCallbacks.addCallback(loadPatterns(), HangupListeners.filterFutureAction(rxHolder,
                new CloseableCallback<List<SkuUnit2.PatternItem>>(openSession())
                {
                    private void showPattern(SkuUnit2.PatternItem pattern)
                    {
                        setupPatternAdapter();
                        skuManager.setPattern(pattern);
                        highlightPattern(pattern.getPrimitive());
                    }

                    // When apply is true, refreshSettings runs and then a full preview is rendered
                    // with the busy indicator.
                    private io.reactivex.CompletableSource applyIfNeeded(Boolean apply) throws Exception
                    {
                        if (!apply)
                        {
                            return io.reactivex.Completable.complete();
                        }
                        return refreshSettings().doOnComplete(() -> refreshPreview());
                    }

                    @Override
                    public void onSuccess(@Nullable List<SkuUnit2.PatternItem> list)
                    {
                        Session session = EyelinerPanel.this.openSession();
                        EyelinerPanel.this.addDisposable(patternSource.call().flatMapCompletable(pattern -> showPatternTask(pattern))
                                .andThen(intensitySource.call()).toSingle(() -> shouldApply(isNeedApply))
                                .flatMapCompletable(apply -> applyIfNeeded(apply)).doFinally(session::close)
                                .subscribe(callback::onDone, ErrorConsumers.errorLogger));
                    }

                    private io.reactivex.CompletableSource showPatternTask(SkuUnit2.PatternItem pattern) throws Exception
                    {
                        return io.reactivex.Completable.fromRunnable(() -> showPattern(pattern));
                    }

                    private Boolean shouldApply(boolean apply) throws Exception
                    {
                        // Under the none palette nothing is applied, even when asked.
                        return apply && !isNoneSelected();
                    }

                    private void refreshPreview() throws Exception
                    {
                        updatePreview(true, true);
                    }
                }));
    }

    public final void setPatternClickListener()
    {
        // Taps on the selected position are ignored. Otherwise the selection moves first, so
        // onPatternClicked gets the new item.
        patternAdapter.setClickActionForAll(new SelectableAdapter.ClickPredicate()
        {
            @Override
            public boolean accepts(SelectableAdapter.SelectableViewHolder holder)
            {
                if (patternAdapter.getSelectedPosition() != holder.getAdapterPosition())
                {
                    onUserEdit();
                    patternAdapter.setSelectedPosition(holder.getAdapterPosition());
                    BasePatternAdapter.PatternItem item = patternAdapter.getSelectedItem();
                    onPatternClicked(item);
                }
                return true;
            }
        });
    }

    public final void setIntensity(int intensity)
    {
        intensitySeekBar.setProgress(intensity);
    }

    @Override
    public BeautyMode getBeautyMode()
    {
        return BeautyMode.EYE_LINES;
    }

    public final void initSkuHelper()
    {
        patternPickHelper = new SkuUnit(skuManager.getSkuPanel())
        {
            @Override
            public void onItemsChanged(boolean changed, String guid)
            {
                // When the helper reports a change, the grid's current pattern is applied again.
                if (changed)
                {
                    onPatternClicked(patternAdapter.getSelectedItem());
                }
            }
        };
    }

    // The first palette entry is the "none" item.
    public final boolean isNoneSelected()
    {
        return paletteAdapter.getSelectedPosition() == 0;
    }

    @Override
    @androidx.annotation.Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        return inflater.inflate(R.layout.panel_eyeliner, container, false);
    }

    /**
     * The session is opened when the callback is created, before the future completes, and cleanup
     * closes it.
     */
    public abstract static class CloseableCallback<Result> extends DefaultFutureCallback<Result>
    {
        public final Session session;

        public CloseableCallback(@NonNull Session session)
        {
            this.session = session;
        }

        @Override
        public void cleanup()
        {
            session.close();
        }
    }

    /**
     * Carries a pattern, palette and colors together from the query scheduler to main-thread code.
     */
    public static final class EyelinerState
    {
        public final SkuUnit2.PatternItem pattern;
        public final SkuUnit2.PaletteItem palette;
        public final List<YMKPrimitiveData.ColorData> colors;

        public EyelinerState(SkuUnit2.PatternItem pattern, SkuUnit2.PaletteItem palette,
                List<YMKPrimitiveData.ColorData> colors)
        {
            this.pattern = pattern;
            this.palette = palette;
            this.colors = colors;
        }
    }

    public interface DoneCallback
    {
        DoneCallback NONE = new DoneCallback()
        {
            @Override
            public void onDone()
            {
            }
        };

        void onDone();
    }

    public interface VoidCallback
    {
        VoidCallback NONE = new VoidCallback()
        {
            @Override
            public void onDone()
            {
            }
        };

        void onDone();
    }

    /**
     * Copies the edit data's saved intensity to the seek bar (50 without a setting); it does not
     * query the SKU.
     */
    public final class ColorApplyLoader extends EmptyLoader
    {
        @Override
        public io.reactivex.Completable call()
        {
            return io.reactivex.Completable.fromRunnable(() -> applyIntensity());
        }

        private void applyIntensity()
        {
            updateIntensity(getEditData());
        }
    }

    public final class IntensityRefreshLoader extends EmptyLoader
    {
        @Override
        public io.reactivex.Completable call()
        {
            // With a SKU present the query starts from 50, otherwise from the seek bar's progress;
            // the SKU-resolved result then goes to the seek bar. For example, with a SKU and the
            // slider at 80, the query uses 50.
            Single<Integer> current = Single.fromCallable(() -> currentIntensity());
            return current.flatMap(intensity -> loadIntensity(intensity)).flatMapCompletable(intensity -> toIntensityTask(intensity));
        }

        private Integer currentIntensity() throws Exception
        {
            return skuManager.hasSku() ? 50 : intensitySeekBar.getProgress();
        }

        private void storeIntensity(Integer intensity)
        {
            setIntensity(intensity);
        }

        private io.reactivex.CompletableSource toIntensityTask(Integer intensity) throws Exception
        {
            return io.reactivex.Completable.fromRunnable(() -> storeIntensity(intensity));
        }
    }

    public final class IntensityInitLoader extends EmptyLoader
    {
        @Override
        public io.reactivex.Completable call()
        {
            // Asks the SKU to resolve the seek bar's current progress and stores the result back
            // on the seek bar.
            return loadIntensity(intensitySeekBar.getProgress()).flatMapCompletable(intensity -> toIntensityTask(intensity));
        }

        private void storeIntensity(Integer intensity)
        {
            setIntensity(intensity);
        }

        private io.reactivex.CompletableSource toIntensityTask(Integer intensity) throws Exception
        {
            return io.reactivex.Completable.fromRunnable(() -> storeIntensity(intensity));
        }
    }

    /**
     * Completes at once; used where the seek bar should keep its value.
     */
    public static class EmptyLoader implements Callable<io.reactivex.Completable>
    {
        public EmptyLoader()
        {
        }

        @Override
        public io.reactivex.Completable call()
        {
            return io.reactivex.Completable.complete();
        }
    }

    public final class PatternLoader extends PaletteLoader
    {
        @Override
        public Single<SkuUnit2.PatternItem> call()
        {
            String guid;
            // The selected grid pattern is kept only if its GUID is still in the adapter.
            // Otherwise the default pattern loads on the query scheduler and is set on skuManager
            // on the main thread.
            if (patternAdapter.getSelectedPosition() != -1)
            {
                guid = patternAdapter.getSelectedItem().getGuid();
            }
            else
            {
                guid = null;
            }
            if (guid != null && patternAdapter.indexOfGuid(guid) != -1)
            {
                return Single.just(patternAdapter.getSelectedItem().getPatternItem());
            }
            return Single.fromCallable(() -> loadDefault()).subscribeOn(YmkDatabase.queryScheduler).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .map(pattern -> selectLoaded(pattern));
        }

        private SkuUnit2.PatternItem loadDefault() throws Exception
        {
            return skuManager.loadDefaultPattern().blockingGet();
        }

        private SkuUnit2.PatternItem selectLoaded(SkuUnit2.PatternItem pattern) throws Exception
        {
            skuManager.setPattern(pattern);
            return pattern;
        }
    }

    public class PaletteLoader implements Callable<Single<SkuUnit2.PatternItem>>
    {
        public PaletteLoader()
        {
        }

        @Override
        public Single<SkuUnit2.PatternItem> call()
        {
            // Returns skuManager's current pattern without any lookup.
            return Single.just(skuManager.getPattern());
        }
    }
}
