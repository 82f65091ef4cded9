/*
 * Drives the eyeshadow editing panel: a palette list, a pattern list, a colour-count category
 * strip, a sliding palette browser and a colour picker, all writing into the EyeShadowSetting held
 * in the shared edit data. A load runs as a chain: loadPalettes queries palettes on the thread
 * pool, PaletteFetchCallback fills their thumbnails, initPaletteSelection picks a palette,
 * loadPatterns builds the pattern rows, and PatternFetchCallback selects a pattern and may call
 * applyPaletteOrPatternChange, which saves palette, pattern and colours and re-runs the
 * beautifier. Loads are serialised through loadPending and pendingAction, so a request made
 * mid-load waits for onLoadingFinished. Reactive chains read the database on
 * YmkDatabase.queryScheduler and touch views and edit data on the main thread. Each user-started
 * chain opens a Session and closes it in doFinally.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyeshadow;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.CameraActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKApplyBaseEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKFeatureRoomOperationEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.SkuTemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.MakeupSetting;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.FeatureTabUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2.PaletteItem;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2.PatternItem;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2.SkuItem;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ViewAnimationUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.ColorPickerCallbacks;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.ColorPickerUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyeshadow.StyleManager.StyleState;

import checks.Preconditions2;

import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings.EyeShadowSetting;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.Runnables;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;

import app.colorlist.SelectableAdapter;
import app.colorlist.SkuItemAdapter;
import app.colorlist.HeaderColorAdapter;
import app.colorlist.ColorItemAdapter;

import app.ids.YmkDatabase;

import app.dialogs.SavePaletteDialog;

import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;

import app.beautifier.EditingSessionPanel;

import rx.CompletableObservers;
import rx.ErrorConsumers;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.face.FaceDataUnit;

import share.ShareUnit;

import app.colorpalette.ColorStore;
import app.colorpalette.PaletteHolder;

import app.threading.ThreadChecks;

import app.editflow.ScrollHelper;
import app.editflow.Session;

import app.util.CollectionUtils;
import app.util.HangupListeners;
import app.util.ViewSet;

import w.dialogs.AlertDialog;

import io.reactivex.Observable;
import io.reactivex.SingleSource;

/**
 * Most view and unit fields start null and are filled by the init methods that onActivityCreated
 * calls, so the other members assume that setup has already run.
 */
public final class EyeShadowPanel extends EditingSessionPanel {
    /** Writes a template's values (colour intensities, as the pattern rows store them) onto the given colours, pairwise in order (the shorter list decides). */
    public static void applyTemplateColors(List<YMKPrimitiveData.ColorData> colors, List<Integer> templateColors) {
        // A null list on either side leaves the colours untouched.
        if (colors == null || templateColors == null) {
            return;
        }
        // With five colours and three template values, only the first three colours change and the
        // last two keep their intensities.
        int count = Math.min(colors.size(), templateColors.size());
        for (int i = 0; i < count; i++) {
            Integer intensity = templateColors.get(i);
            // A null entry in the template list skips that colour instead of failing on unboxing.
            if (intensity != null) {
                colors.get(i).setIntensity(intensity);
            }
        }
    }

    private static final String TAG = "EyeShadowPanel";

    /**
     * Full-screen overlay behind the palette browser; a tap on it closes the browser, and it is
     * clickable only while the browser is shown.
     */
    public View paletteBrowserContainer;
    public ColorPickerUnit colorPickerUnit;
    public SkuUnit skuUnit;
    public ShareUnit shareUnit;
    /** Manual edit button together with the color widgets. */
    public ViewSet manualEditButtonWithWidgets;
    /** Manual edit button alone. */
    public ViewSet manualEditButton;
    /**
     * Set by markLoading when loadPalettes starts and cleared by onLoadingFinished;
     * requestLoadPalettes reads it through isLoading to decide whether to defer.
     */
    public boolean loadPending;
    public ViewFlipper categoryFlipper;
    public EyeShadowTabUnit featureTabUnit;
    public SkuUnit2 skuUnit2;
    /**
     * Metadata of the SKU the palette adapter was last built for; loadPalettes compares it with
     * the current one to skip rebuilding the list.
     */
    public SkuMetadata skuMetadata;
    public View categoryContainer;
    /**
     * Either a PerfectStylePaletteAdapter made by the StyleManager or a plain
     * EyeShadowPaletteAdapter, depending on whether the SKU is the perfect-style one. It is
     * replaced on each rebuild, which is why many methods check its type with instanceof before
     * casting.
     */
    public HeaderColorAdapter<? extends ColorItemAdapter.ColorItemWrapper, ?, ?> paletteAdapter;
    public EyeShadowPatternAdapter patternAdapter;
    public EyeShadowPaletteCategoryAdapter categoryAdapter;
    public RecyclerView paletteRecycler;
    public RecyclerView patternRecycler;
    public RecyclerView categoryRecycler;
    /**
     * Style manager for perfect-style palettes: it holds the current StyleState, the colour and
     * size widgets and the favourite toggle.
     */
    public StyleManager eyeShadowUnit;
    public PaletteBrowser paletteBrowser;
    /**
     * Stays alive only while the fragment is; loadPalettes, loadPatterns, applyBeautifier and
     * onFavoriteClicked check it before acting.
     */
    public final HangupListeners.ActivityHandle lifecycleProvider = HangupListeners.fragmentAlive(this);
    /** Runs once the current palette loading has finished. */
    public Runnable pendingAction = Runnables.doNothing();
    /**
     * Returned by getSkuPanelState so that the SKU panel's actions route back to this panel.
     */
    public final SkuPanel.SkuActionCallback skuActionHandler = new EyeShadowActionHandler(this);
    /**
     * A single instance serves both the colour picker and the style manager's value callbacks.
     */
    public final EyeShadowColorListener colorListener = new EyeShadowColorListener();

    /**
     * Runs on the main thread between two database hops in saveCustomPalette. It returns false if
     * the activity is gone; otherwise it passes canAdd through unchanged, showing the
     * maximum-reached dialog when it is false.
     */
    private Boolean checkCustomPaletteLimit(Boolean canAdd) throws Exception {
        if (!HangupListeners.isActivityAlive(getActivity())) {
            return Boolean.FALSE;
        }
        if (!canAdd) {
            new AlertDialog.StyledBuilder(getActivity()).setNoTitle()
                    .setMessageRes(R.string.beautifier_my_palette_reach_maximum)
                    .setPositiveButtonRes(R.string.dialog_Ok, null).show();
        }
        return canAdd;
    }

    /**
     * Runs on the query scheduler. An empty id signals that nothing was saved, and
     * onCustomPaletteSaved treats it as an error. The stored palette combines the item's palette
     * data and sub-palette id, the currently selected pattern's data and the edited style colours.
     */
    private String createCustomPaletteId(PerfectStylePaletteAdapter.PaletteItem item, Boolean canAdd) throws Exception {
        return canAdd.booleanValue()
                ? PanelDataCenter.saveCustomPalette(item.getPalette().getData(), item.getPalette().getSubPaletteId(),
                        skuUnit2.getSelectedPattern().getData(), item.copyStyle().getColors())
                : "";
    }

    /**
     * The style manager is updated in all cases, but the saved palette becomes the current
     * palette, with the full save and reload, only when the setting was already pointing at the
     * edited item.
     */
    private io.reactivex.CompletableSource applySavedPalette(PerfectStylePaletteAdapter.PaletteItem item, boolean selected, PaletteItem palette)
            throws Exception {
        eyeShadowUnit.applySku(palette, item);
        if (selected) {
            return applyCustomPalette(palette);
        }
        return io.reactivex.Completable.complete();
    }

    /**
     * An empty id clears the favourite mark and shows a save-error dialog. Otherwise the new
     * PaletteItem is built on the database thread, applied on the main thread, and the
     * confirmation dialog follows once that completes.
     */
    private io.reactivex.CompletableSource onCustomPaletteSaved(PerfectStylePaletteAdapter.PaletteItem item, String paletteId) throws Exception {
        if (TextUtils.isEmpty(paletteId)) {
            if (!HangupListeners.isActivityAlive(getActivity())) {
                return io.reactivex.Completable.complete();
            }
            eyeShadowUnit.clearFavorite();
            FragmentActivity activity = getActivity();
            Objects.requireNonNull(activity);
            new AlertDialog.StyledBuilder(activity).setNoTitle()
                    .setMessageRes(R.string.CAF_Message_Info_Save_Error)
                    .setPositiveButtonRes(R.string.dialog_Ok, null).show();
            return io.reactivex.Completable.complete();
        }
        String currentId = getEyeShadowSetting().getPaletteId();
        String itemId = item.getId();
        String sourceId = item.copyStyle().getPaletteItem().getGuid();
        // The setting may hold either the adapter item's id or the guid of the palette the style
        // was copied from, so both count as the item being current.
        boolean selected = TextUtils.equals(currentId, itemId) || TextUtils.equals(currentId, sourceId);
        return io.reactivex.Single.fromCallable(() -> createCustomPaletteItem(paletteId, item)).subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).flatMapCompletable(palette -> applySavedPalette(item, selected, palette))
                .andThen(io.reactivex.Completable.fromRunnable(this::showSavePaletteDialog));
    }

    /**
     * Static so it can run on the query scheduler without panel state. Stored intensity i goes to
     * colors[colorIndexes[i]]. For example, with indexes [2,4], intensities [60,40] and five
     * colours, colours 2 and 4 get 60 and 40. Indexes past the colour list are skipped in both
     * passes. Each resulting unit gets its position i as the layer and shares the same mutated
     * colour list.
     */
    public static List<EyeShadowSetting.ColorUnit> buildSubPaletteColorUnits(String patternId, String paletteId,
            PaletteItem palette, List<YMKPrimitiveData.ColorData> colors) throws Exception {
        List<Integer> intensities = PanelDataCenter.getSubPaletteIntensities(patternId, paletteId,
                palette.getSubPaletteId());
        for (int i = 0; i < palette.getColorIndexes().size(); i++) {
            // Guards both lists: a sub-palette with more indexes than stored intensities leaves
            // the extra colours unchanged.
            if (i < intensities.size() && palette.getColorIndexes().get(i) < colors.size()) {
                colors.get(palette.getColorIndexes().get(i)).setIntensity(intensities.get(i));
            }
        }
        List<EyeShadowSetting.ColorUnit> units = new ArrayList<>();
        for (int i = 0; i < palette.getColorIndexes().size(); i++) {
            if (palette.getColorIndexes().get(i) < colors.size()) {
                units.add(new EyeShadowSetting.ColorUnit(patternId, paletteId, palette.getColorIndexes().get(i), i,
                        colors));
            }
        }
        return units;
    }

    /**
     * Runs inside selectPalette's deferred chain; the palette that is applied is read back from
     * the adapter after the selection change.
     */
    private io.reactivex.CompletableSource setPaletteSelection(int position) throws Exception {
        paletteAdapter.setSelectedPosition(position);
        return applyPaletteToSku(paletteAdapter.getSelectedItem().getPalette());
    }

    /**
     * A sub-palette is saved as per-index colour units, and a whole palette as a flat colour list
     * with template intensities. Either way, the database read happens on the query scheduler and
     * the save runs on the main thread, because it writes to the edit data.
     */
    private SingleSource<SavingResult> saveColorSettings(PatternItem pattern, PaletteItem palette,
            List<YMKPrimitiveData.ColorData> colors) throws Exception {
        String patternId = pattern.getGuid();
        String paletteId = palette.getGuid();
        if (!TextUtils.isEmpty(palette.getSubPaletteId())) {
            return io.reactivex.Single.fromCallable(() -> buildSubPaletteColorUnits(patternId, paletteId, palette, colors))
                    .subscribeOn(YmkDatabase.queryScheduler).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).map(units -> saveColorUnits(units));
        }
        return io.reactivex.Single.fromCallable(() -> applyTemplateIntensities(colors, patternId, paletteId))
                .subscribeOn(YmkDatabase.queryScheduler).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).map(list -> saveColors(list));
    }

    /**
     * Moves the adapter selection first, so the returned pattern is whatever the adapter holds at
     * that position.
     */
    private PatternItem selectPatternAt(int position) throws Exception {
        patternAdapter.setSelectedPosition(position);
        return patternAdapter.getSelectedItem().getPatternItem();
    }

    /**
     * Only the perfect-style path reloads the style manager's pattern colours; null intensities
     * let it use its own defaults.
     */
    private io.reactivex.CompletableSource applyPattern(PatternItem pattern) throws Exception {
        skuUnit2.setSelectedPattern(pattern);
        if (skuUnit2.isPerfectStyle()) {
            return eyeShadowUnit.loadPatternColors(pattern, null);
        }
        return io.reactivex.Completable.complete();
    }

    /**
     * Opens the pattern detail as though the pattern tab were shown, then saves and applies the
     * new palette and pattern pair.
     */
    private io.reactivex.CompletableSource refreshAfterPatternChange() throws Exception {
        onPatternTabShown(true);
        return applyPaletteOrPatternChange();
    }

    /**
     * Runs after the colour save in applyPaletteAndPattern. The result is true if the palette,
     * pattern or colour save changed the setting.
     */
    public static Boolean mergeSavingResult(boolean changed, SavingResult result) throws Exception {
        boolean merged = changed | result.isModified();
        Log.debug(TAG, "applyWhenPaletteOrPatternChanged::ConfigErrorCode(colors)=" + result.name());
        return merged;
    }

    /**
     * Always updates the browser highlight. Only in modes flagged SETUP_PERFECT_STYLE_BY_SETTING
     * does it load the saved colours into the style and reload the pattern colours using the
     * intensities of the style just restored.
     */
    private io.reactivex.CompletableSource setupPerfectStyle(PaletteItem palette, InitMode mode) throws Exception {
        paletteBrowser.applyProductSelection(palette);
        if (mode.setupPerfectStyleBySetting()) {
            EyeShadowSetting setting = getEyeShadowSetting();
            eyeShadowUnit.replaceColors(palette, setting.getColors());
            return eyeShadowUnit.loadPatternColors(skuUnit2.getSelectedPattern(),
                    eyeShadowUnit.currentStyle().intensities());
        }
        return io.reactivex.Completable.complete();
    }

    /**
     * Saves in a fixed order: palette, then pattern (NONE if no row is selected), then colours.
     * The colour step is asynchronous, so the combined flag reaches the caller through the Single.
     * A true result triggers a committed full beautifier run.
     */
    private SingleSource<Boolean> applyPaletteAndPattern() throws Exception {
        PaletteItem palette = getSelectedPalette();
        SavingResult paletteResult = savePalette(palette);
        boolean modified = paletteResult.isModified();
        Log.debug(TAG, "applyWhenPaletteOrPatternChanged::ConfigErrorCode(palette)=" + paletteResult.name());
        PatternItem pattern;
        if (patternAdapter.hasSelection()) {
            pattern = patternAdapter.getSelectedItem().getPatternItem();
        } else {
            pattern = PatternItem.NONE;
        }
        SavingResult patternResult = savePattern(pattern);
        boolean changed = modified | patternResult.isModified();
        Log.debug(TAG, "applyWhenPaletteOrPatternChanged::ConfigErrorCode(pattern)=" + patternResult.name());
        return saveColorsFor(palette, pattern).map(result -> mergeSavingResult(changed, result));
    }

    /**
     * A change commits a full render (preview, makeup and history); an unchanged setting skips
     * rendering.
     */
    private void applyIfChanged(Boolean changed) {
        if (changed) {
            applyBeautifier(true, true);
        }
    }

    /**
     * pair.first tells whether the style colours differ from the stored ones, and pair.second
     * whether the root palette is a saved custom one. Visibility 0 is VISIBLE and 8 is GONE. The
     * save button shows for a custom palette when it is unmodified or when the current palette is
     * not the root itself.
     */
    private void updateEditControls(StyleState state, Pair<Boolean, Boolean> pair) throws Exception {
        boolean modified = pair.first;
        boolean saved = pair.second;
        int visibility = modified ? 0 : 8;
        boolean showSave = saved && (!modified || !state.getRootItem().getGuid().equals(state.getPaletteItem().getGuid()));
        eyeShadowUnit.updateSizeAndFavorite(visibility, showSave);
        scrollToSelected(paletteRecycler);
    }

    /**
     * Called after a custom palette is deleted. If the list still has a product with that id, it
     * becomes the saved palette and is applied to the style and browser; the browser is then
     * pointed at the id by name.
     */
    private void onFavoriteRemoved(String paletteId) {
        int position = paletteAdapter.indexOfProduct(paletteId);
        if (position >= 0) {
            PerfectStylePaletteAdapter.PaletteItem item = (PerfectStylePaletteAdapter.PaletteItem) paletteAdapter.getItem(position);
            PaletteItem palette = item.getPalette();
            savePalette(palette);
            eyeShadowUnit.applySku(palette, item);
            paletteBrowser.applyProductSelection(palette);
        }
        paletteBrowser.selectPaletteByName(paletteId);
    }

    /**
     * Only a perfect-style list holds custom palettes. The removal task deletes the row and
     * reselects a neighbour through selectPalette; the deletion result passes through unchanged.
     */
    private Boolean removeFromPerfectStyleList(String paletteId, Boolean result) throws Exception {
        HeaderColorAdapter<? extends ColorItemAdapter.ColorItemWrapper, ?, ?> adapter = paletteAdapter;
        if (adapter instanceof PerfectStylePaletteAdapter) {
            PerfectStylePaletteAdapter perfectStyleAdapter = (PerfectStylePaletteAdapter) adapter;
            int position = perfectStyleAdapter.findPosition(paletteId);
            if (position >= 0) {
                new PaletteSelectionTask(perfectStyleAdapter, position) {
                    @Override
                    public void onSelect(int selectedPosition) {
                        EyeShadowPanel.this.selectPalette(selectedPosition);
                    }
                }.run();
            }
        }
        return result;
    }

    /**
     * For a non-perfect SKU this completes at once. Otherwise the browser highlights the root
     * palette only when the style colours still match the stored ones, and shows no selection when
     * they were edited.
     */
    private io.reactivex.CompletableSource updateBrowserSelection(Boolean perfectStyle) throws Exception {
        if (!perfectStyle) {
            return io.reactivex.Completable.complete();
        }
        StyleState state = eyeShadowUnit.currentStyle();
        return checkColorModified(state).flatMapCompletable(modified -> updateBrowserPaletteLater(state, modified));
    }

    /**
     * Order matters: the same units in a different order count as different.
     */
    public static boolean sameColorUnits(List<EyeShadowSetting.ColorUnit> units, List<EyeShadowSetting.ColorUnit> others) {
        if (units.size() != others.size()) {
            return false;
        }
        for (int i = 0; i < units.size(); i++) {
            if (!units.get(i).equals(others.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs once per palette on the query scheduler. The thumbnail comes from the pattern that the
     * palette's colour reference points to. An empty reference id or a missing pattern gives an
     * empty URL. The palette is changed in place and returned so the stream can collect it.
     */
    public static PaletteItem fetchPaletteImage(NetworkTaskHelper.NetworkTaskContext channel, PaletteItem palette) throws Exception {
        Log.debug(TAG,
                "fetchAndInsertPaletteImages(): channelId = " + channel.getChannelId() + "id = " + palette.getGuid()
                + ", getPaletteColorIndex = " + palette.getSubPaletteId());
        String colorReferenceId = PanelDataCenter.getColorReferenceId(palette.getGuid(), palette.getSubPaletteId(),
                channel);
        Log.debug(TAG, "fetchAndInsertPaletteImages(): colorReferenceId = " + colorReferenceId);
        YMKPrimitiveData.PatternData reference = TextUtils.isEmpty(colorReferenceId) ? null : PanelDataCenter.getPattern(colorReferenceId, channel);
        String url = reference == null ? "" : reference.getThumbnailUrl();
        Log.debug(TAG, "fetchAndInsertPaletteImages(): url = " + url);
        palette.setImageUrl(url);
        return palette;
    }

    /**
     * The save result is ignored; the following apply step runs regardless.
     */
    private io.reactivex.CompletableSource savePaletteAndApply(PaletteItem palette) throws Exception {
        savePalette(palette);
        return applyPaletteToSku(palette);
    }

    /**
     * Besides equals, it compares shimmer, intensity and gloss explicitly, so a change in any of
     * these three marks the lists as different. Lists of different length are never equal.
     */
    public static boolean sameColors(List<YMKPrimitiveData.ColorData> colors,
            List<YMKPrimitiveData.ColorData> others) {
        if (colors.size() != others.size()) {
            return false;
        }
        for (int i = 0; i < colors.size(); i++) {
            YMKPrimitiveData.ColorData color = colors.get(i);
            YMKPrimitiveData.ColorData other = others.get(i);
            if (!color.equals(other) || color.getShimmer() != other.getShimmer()
                    || color.getIntensity() != other.getIntensity() || color.getGloss() != other.getGloss()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs on the thread pool from loadPatterns. When the "none" row is selected, the patterns
     * come from the adapter's SKU variants; otherwise from the SKU's own patterns. Lists.transform
     * returns a lazy view, so each adapter item is built when the list is read.
     */
    private List<EyeShadowPatternAdapter.PatternItem> buildPatternItems() throws Exception {
        return Lists.transform(paletteAdapter.isNoneItem(paletteAdapter.getSelectedPosition())
                ? paletteAdapter.loadSkuVariants(skuUnit2)
                : skuUnit2.getPatterns(), EyeShadowPatternAdapter.PatternItem::new);
    }

    /**
     * After a saved custom palette is applied, its colours are stored, a history snapshot is
     * pushed, and the list reloads in SAVE_CUSTOM_PALETTE mode. That mode has no pattern fetch, so
     * the load ends right after the palette selection.
     */
    private void onCustomPaletteApplied() throws Exception {
        saveColors(eyeShadowUnit.currentStyle().copyColorList());
        updateSessionState();
        loadPalettes(InitMode.SAVE_CUSTOM_PALETTE);
    }

    /**
     * The header row defines the default. For a perfect-style list, its palette comes from the
     * copied style; with no header, the result is NONE.
     */
    private PaletteItem getDefaultPalette() throws Exception {
        int position = paletteAdapter.findHeaderIndex();
        if (position >= 0) {
            if (paletteAdapter instanceof PerfectStylePaletteAdapter) {
                return ((PerfectStylePaletteAdapter) paletteAdapter).getItem(position).copyStyle()
                        .getPaletteItem();
            }
            return paletteAdapter.getItem(position).getPalette();
        }
        return PaletteItem.NONE;
    }

    /**
     * indexOfProduct may return a negative value when the palette is not listed, which the adapter
     * then gets as the selected position.
     */
    private SingleSource<PaletteItem> selectAndApplyPalette(PaletteItem palette) throws Exception {
        paletteAdapter.setSelectedPosition(paletteAdapter.indexOfProduct(palette.getGuid()));
        return applyPaletteToSku(palette).toSingleDefault(palette);
    }

    /**
     * Null view or adapter is ignored. The adapter must be a SelectableAdapter, because it is cast
     * unchecked.
     */
    public static void scrollToSelected(RecyclerView view) {
        if (view != null && view.getAdapter() != null) {
            ScrollHelper.postScrollIntoViewDefault(view, ((SelectableAdapter) view.getAdapter()).getSelectedPosition());
        }
    }

    /**
     * If the palette is listed, it is selected, scrolled to and expanded; a perfect-style series
     * change with a NONE palette uses the default instead. If it is unlisted: a perfect-style
     * series change picks the default, history modes clear the selection and keep the SKU's
     * palette, and every other mode applies NONE.
     */
    private SingleSource<PaletteItem> selectPaletteOrDefault(InitMode mode, PaletteItem palette, Integer position)
            throws Exception {
        if (position.intValue() >= 0) {
            if (skuUnit2.isPerfectStyle() && mode == InitMode.SERIES_CHANGE && palette == PaletteItem.NONE) {
                return selectDefaultPalette();
            }
            paletteAdapter.setSelectedPosition(position);
            scrollToSelected(paletteRecycler);
            expandSelectedPalette();
            return io.reactivex.Single.just(palette);
        }
        if (skuUnit2.isPerfectStyle() && mode == InitMode.SERIES_CHANGE) {
            return selectDefaultPalette();
        }
        if (mode.onHistoryChange()) {
            paletteAdapter.clearSelection();
            return io.reactivex.Single.just(palette);
        }
        PaletteItem none = PaletteItem.NONE;
        return applyPaletteToSku(none).toSingleDefault(none);
    }

    /**
     * Palettes are fetched one after another on the subscribing thread, and the list keeps the
     * input order.
     */
    public static io.reactivex.Single<List<PaletteItem>> fetchPaletteImagesForChannel(Iterable<PaletteItem> palettes,
            NetworkTaskHelper.NetworkTaskContext channel) {
        return Observable.fromIterable(palettes).map(palette -> fetchPaletteImage(channel, palette)).toList();
    }

    /**
     * A tap on the already selected "none" row does nothing, so the reset is not repeated.
     */
    private io.reactivex.CompletableSource selectNonePalette(int position) throws Exception {
        if (position != paletteAdapter.getSelectedPosition()) {
            paletteAdapter.setSelectedPosition(position);
            resetApplyEvent();
            return applyNoneSelection();
        }
        return io.reactivex.Completable.complete();
    }

    /**
     * Returning true consumes the click. The expand step runs only after the none selection has
     * been applied.
     */
    private boolean onNoneItemClicked(SelectableAdapter.SelectableViewHolder holder) {
        int position = holder.getAdapterPosition();
        Session session = openSession();
        addDisposable(io.reactivex.Completable.defer(() -> selectNonePalette(position)).doFinally(session::close)
                .subscribe(this::expandSelectedPalette, ErrorConsumers.DEFAULT));
        return true;
    }

    /**
     * Reselecting the current row skips the reload but still expands it. The browser is asked for
     * the product palette after selectPalette has started its own chain.
     */
    private boolean onPaletteItemClicked(SelectableAdapter.SelectableViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (position != paletteAdapter.getSelectedPosition()) {
            resetApplyEvent();
            selectPalette(position);
            Session session = openSession();
            addDisposable(paletteBrowser.getProductPalette(paletteAdapter.getItem(position).getPalette())
                    .doFinally(session::close).subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.DEFAULT));
        }
        expandSelectedPalette();
        return true;
    }

    /**
     * The view's activated state has already flipped when this runs: activated means save as
     * favourite and log the event, otherwise delete the palette the setting points to.
     */
    private io.reactivex.CompletableSource toggleFavorite(View view, PerfectStylePaletteAdapter.PaletteItem item) throws Exception {
        if (view.isActivated()) {
            return saveCustomPalette(item).doOnComplete(EyeShadowPanel::logFavoriteEvent);
        }
        return removeFavorite();
    }

    /**
     * Ignored once the fragment is gone, so no dialog or database work starts after teardown.
     */
    private void onFavoriteClicked(View view, PerfectStylePaletteAdapter.PaletteItem item) {
        if (!lifecycleProvider.isAlive()) {
            return;
        }
        Session session = openSession();
        addDisposable(io.reactivex.Completable.defer(() -> toggleFavorite(view, item)).doFinally(session::close)
                .subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.DEFAULT));
    }

    /**
     * Runs on the query scheduler through checkColorModified. It builds the colours the palette
     * shows (all of them, or the indexed subset for a sub-palette), overlays the stored
     * intensities for the selected pattern, and returns true when the result differs from the
     * style's colours.
     */
    private Boolean applyBrowserColors(StyleState state) throws Exception {
        List<YMKPrimitiveData.ColorData> stateColors = state.copyColorList();
        PaletteItem palette = state.getPaletteItem();
        List<YMKPrimitiveData.ColorData> paletteColors = palette.getColors();
        List<YMKPrimitiveData.ColorData> visibleColors = new ArrayList<>();
        if (TextUtils.isEmpty(palette.getSubPaletteId())) {
            visibleColors.addAll(palette.getColors());
        } else {
            for (Integer index : palette.getColorIndexes()) {
                int value = index;
                // Indexes past the palette's colour list are dropped rather than failing.
                if (value < paletteColors.size()) {
                    visibleColors.add(paletteColors.get(value));
                }
            }
        }
        applyIntensities(visibleColors,
                !TextUtils.isEmpty(palette.getSubPaletteId())
                ? PanelDataCenter.getSubPaletteIntensities(skuUnit2.getSelectedPattern().getGuid(), palette.getGuid(),
                        palette.getSubPaletteId())
                : PanelDataCenter.getPaletteIntensities(skuUnit2.getSelectedPattern().getGuid(), palette.getGuid()));
        return !sameColors(visibleColors, stateColors);
    }

    /**
     * Returns "" when the state, its edit centre or its eyeshadow setting is missing, so callers
     * can use TextUtils.isEmpty on it.
     */
    public static String getSessionPaletteId(SessionState state) {
        if (state != null && state.getDataEditCenter() != null && state.getDataEditCenter().getEyeShadowSetting() != null) {
            return state.getDataEditCenter().getEyeShadowSetting().getPaletteId();
        }
        return "";
    }

    /**
     * pair.first tells whether favourites exist, and pair.second whether the palette list no
     * longer matches the restored state. A state without an eyeshadow setting is tagged with the
     * perfect SKU metadata first. A perfect-style category change or a list mismatch forces a
     * palette refetch through HISTORY_CHANGE_FOR_PERFECT_STYLE.
     */
    private void onHistoryChanged(SessionState state, Pair<Boolean, Boolean> pair) throws Exception {
        if (state.getDataEditCenter() != null && state.getDataEditCenter().getEyeShadowSetting() == null) {
            saveSkuMetadata(SkuManager2.PERFECT_SKU_METADATA);
        }
        boolean categoryChanged = updateCategories(pair.first);
        boolean paletteListChanged = pair.second;
        loadPalettes(skuUnit2.isPerfectStyle() && categoryChanged || paletteListChanged
                ? InitMode.HISTORY_CHANGE_FOR_PERFECT_STYLE : InitMode.HISTORY_CHANGE);
        updateSkuFromPanel(skuUnit2);
    }

    /**
     * Non-perfect SKUs have no style manager state to reset.
     */
    private io.reactivex.CompletableSource resetPerfectStyle(PaletteItem palette, PatternItem pattern) throws Exception {
        if (skuUnit2.isPerfectStyle()) {
            return eyeShadowUnit.selectPaletteAsync(palette).andThen(eyeShadowUnit.loadPatternColors(pattern, null));
        }
        return io.reactivex.Completable.complete();
    }

    /**
     * Clears the pattern selection, stores the NONE pair in both the SKU unit and the setting,
     * empties the colours, reloads patterns without changing tab, then renders and closes the
     * detail panel.
     */
    private void applyNonePalette(PaletteItem palette, PatternItem pattern) {
        patternAdapter.clearSelection();
        skuUnit2.setSelectedPalette(palette);
        savePalette(palette);
        skuUnit2.setSelectedPattern(pattern);
        savePattern(pattern);
        saveSkuMetadata(SkuManager2.PERFECT_SKU_METADATA);
        saveColors(Collections.emptyList());
        loadPatterns(InitMode.UPDATE_ITEMS);
        applyBeautifier(true, true);
        cleanupDetailPanel();
    }

    /**
     * Falls back to the default category, then to the first row, so the result is never negative.
     */
    public static int findCategoryPosition(EyeShadowPaletteCategoryAdapter adapter, PaletteCategory category) {
        int position = adapter.indexOfCategory(category);
        if (position < 0) {
            position = findDefaultCategoryPosition(adapter);
        }
        return position < 0 ? 0 : position;
    }

    /**
     * buildImage true gives BUILD_IMAGE, or SERIES_CHANGE when a perfect-style category changed;
     * false gives REENTER_PANEL. The load is deferred when another one is running.
     */
    private io.reactivex.CompletableSource reloadPanel(Boolean buildImage, Boolean hasFavorites) throws Exception {
        boolean categoryChanged = updateCategories(hasFavorites);
        requestLoadPalettes(buildImage.booleanValue()
                ? skuUnit2.isPerfectStyle() && categoryChanged ? InitMode.SERIES_CHANGE : InitMode.BUILD_IMAGE
                : InitMode.REENTER_PANEL);
        closePaletteBrowser();
        return io.reactivex.Completable.complete();
    }

    /**
     * Queries on the database scheduler and delivers on the main thread, so subscribers may touch
     * views.
     */
    public static io.reactivex.Single<Boolean> hasCustomPalettes() {
        return io.reactivex.Single.fromCallable(EyeShadowPanel::queryHasCustomPalette).subscribeOn(YmkDatabase.queryScheduler).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Called once the template has loaded. It tells the picker and the setting about the SKU,
     * reselects the perfect-style palette, and rebuilds the categories before reloading palettes.
     */
    private io.reactivex.CompletableSource onPanelReady(Boolean buildImage) throws Exception {
        colorPickerUnit.onSkuChanged(skuUnit2.getSkuMetadata().getGuid());
        saveSkuMetadata(skuUnit2.getSkuMetadata());
        selectCurrentPerfectStylePalette();
        return hasCustomPalettes().flatMapCompletable(hasFavorites -> reloadPanel(buildImage, hasFavorites));
    }

    /**
     * Unlike updateBrowserSelection, this reloads the browser's category, and highlights the root
     * palette only when the style colours were edited.
     */
    private io.reactivex.CompletableSource refreshBrowserSelection() throws Exception {
        StyleState state = eyeShadowUnit.currentStyle();
        PaletteItem palette = state.getRootItem();
        return checkColorModified(state).flatMapCompletable(modified -> selectInBrowserLater(palette, modified));
    }

    /**
     * The SKU detail is updated for all modes. For perfect style, modes flagged
     * RESET_PERFECT_STYLE_UNIT rebuild the style manager and then refresh the browser; otherwise
     * modes flagged FETCH_PALETTE reload the browser category and then sync its selection.
     */
    private io.reactivex.CompletableSource onPaletteSelected(InitMode mode, PaletteItem palette) throws Exception {
        updateSkuSelection(palette);
        if (skuUnit2.isPerfectStyle()) {
            eyeShadowUnit.closePalette();
            if (mode.resetPerfectStyleUnit()) {
                eyeShadowUnit.refresh();
                return setupStyleManager(palette, mode).andThen(io.reactivex.Completable.defer(() -> refreshBrowserSelection()));
            }
            if (mode.fetchPalette()) {
                // The callback is filtered by fragment liveness, so a late browser load does not
                // open sessions on a dead panel. Failures are ignored.
                FutureCallbacks.addCallback(refreshPaletteBrowser(null),
                        HangupListeners.filterFutureCallback(HangupListeners.fragmentAlive(this), new DefaultFutureCallback<Boolean>() {
                    @Override
                    public void onSuccess(@Nullable Boolean result) {
                        Session session = EyeShadowPanel.this.openSession();
                        EyeShadowPanel.this.addDisposable(syncBrowserSelection(skuUnit2.getSkuMetadata())
                                .doFinally(session::close).subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.DEFAULT));
                    }

                    @Override
                    public void onFailure(Throwable error) {}
                }));
            }
        }
        return io.reactivex.Completable.complete();
    }

    /**
     * Continues the load chain into loadPatterns, or ends it here when the mode fetches no
     * patterns.
     */
    private void onPalettesLoaded(InitMode mode) throws Exception {
        if (mode.fetchPattern()) {
            loadPatterns(mode);
        } else {
            onLoadingFinished();
        }
    }

    /**
     * The style manager takes the palette in both cases. The result becomes NONE when the list has
     * no selection.
     */
    private PaletteItem preparePaletteFromBrowser(PaletteItem palette) throws Exception {
        eyeShadowUnit.selectSkuItem(palette);
        return !paletteAdapter.hasSelection() ? PaletteItem.NONE : palette;
    }

    /**
     * Share colours are synced before the list selection moves, and then the list scrolls to the
     * selected row.
     */
    private PaletteItem selectPaletteInList(PaletteItem palette) throws Exception {
        syncShareColors();
        int position = paletteAdapter.indexOfProduct(palette.getGuid());
        paletteAdapter.setSelectedPosition(position);
        scrollToSelected(paletteRecycler);
        return palette;
    }

    /**
     * Replaces categoryAdapter every call, so any selection is lost. Callers must read
     * getSelectedCategory() first. A category tap resets to the default SKU, which reloads palettes
     * in SERIES_CHANGE mode; the list stays shown (hidden, it came back only when the SKU changed).
     */
    public final void initCategoryAdapter(boolean hasFavorites) {
        (categoryAdapter = new EyeShadowPaletteCategoryAdapter(getActivity(), hasFavorites))
                .setClickAction(EyeShadowPaletteCategoryAdapter.ViewType.CATEGORY.ordinal(),
                        new SelectableAdapter.ClickPredicate() {
            @Override
            public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
                // Logs the category switch before the selection changes, reading the tapped row.
                new YMKFeatureRoomOperationEvent.FeatureRoomBuilder(YMKFeatureRoomOperationEvent.Operation.CHANGE_TAB).setTab(((EyeShadowPaletteCategoryAdapter.CategoryItem) categoryAdapter
                        .getItem(holder.getAdapterPosition())).category.eventName).send();
                categoryAdapter.setSelectedPosition(holder.getAdapterPosition());
                // A category tap resets to the default perfect SKU, which reloads palettes for the
                // new category.
                changeSku(SkuManager2.PERFECT_SKU_INFO);
                skuUnit2.refresh();
                return true;
            }
        });
        categoryRecycler.setAdapter(categoryAdapter);
    }

    /**
     * Only while the style widgets are visible; otherwise the share unit keeps its colours.
     */
    public final void syncShareColors() {
        if (eyeShadowUnit.isVisible()) {
            shareUnit.updateColors(eyeShadowUnit.currentStyle().copyColorList());
        }
    }

    /**
     * Intermediate events are ignored. The SKU unit restores itself from the new state before the
     * list comparison runs on the query scheduler, and the UI update runs on the main thread.
     * Errors are swallowed.
     */
    @Override
    public void onImageStateChanged(ImageStateChangedEvent event) {
        super.onImageStateChanged(event);
        SessionState state = event.getNewState();
        if (!event.isFinished()) {
            return;
        }
        addDisposable(hasCustomPalettes().flatMap(hasFavorites -> restoreSkuState(state, hasFavorites))
                .observeOn(YmkDatabase.queryScheduler).map(hasFavorites -> pairWithPaletteChange(event, hasFavorites))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(pair -> onHistoryChanged(state, pair), io.reactivex.internal.functions.Functions.emptyConsumer()));
    }

    /**
     * The category RecyclerView lives inside the container, which is kept separately so its
     * visibility can be switched.
     */
    public final void initCategoryContainer() {
        categoryRecycler = (RecyclerView) (categoryContainer = findViewByIdCompat(R.id.eyeshadow_palette_category_container))
                .findViewById(R.id.theGridView);
    }

    /**
     * When the fragment is gone, it only clears the busy flag that onStyleChanged set. A full
     * update also refreshes the preview and records history; a partial one renders only the
     * makeup. Busy is cleared in the callback's cleanup once the render finishes.
     */
    public final void applyBeautifier(boolean commit, boolean fullUpdate) {
        if (!lifecycleProvider.isAlive()) {
            eyeShadowUnit.setBusy(false);
            return;
        }
        // Keeps the SKU detail in step with the palette before rendering.
        if (paletteAdapter.hasSelection()) {
            updateSkuSelection(getSelectedPalette());
        }
        updateColorPicker(getEyeShadowSetting());
        BeautifierTaskInfo info = fullUpdate
                ? BeautifierTaskInfo.builder().withPreview().withMakeup().withHistory().build()
                : BeautifierTaskInfo.builder().withMakeup().build();
        FutureCallbacks.addCallback(beautifyFromStylist(new Stylist.TaskRequest.Builder(new MakeupLookSettings(getEditData()), info)
                .setCallback(Stylist.getInstance().eyeShadowCallback).setCommit(commit).build()),
                new DefaultFutureCallback<BeautifierTaskInfo>() {
            @Override
            public void cleanup() {
                eyeShadowUnit.setBusy(false);
            }
        });
    }

    /**
     * The item animator is removed so row refreshes from notifyItemChanged redraw in place.
     */
    public final void initPaletteRecycler() {
        (paletteRecycler = (RecyclerView) findViewByIdCompat(R.id.paletteRecyclerView)).setAdapter(paletteAdapter);
        paletteRecycler.setItemAnimator(null);
    }

    /**
     * NONE closes the detail panel; any other palette refreshes it from the SKU unit.
     */
    public final void updateSkuSelection(PaletteItem palette) {
        if (palette == PaletteItem.NONE) {
            cleanupDetailPanel();
        } else {
            updateSkuFromPanel(skuUnit2);
        }
    }

    /**
     * Returns early if the fragment is gone. Pattern-fetching modes close the style widgets and
     * switch to the palette tab unless the mode forbids it. If the SKU is unchanged and the mode
     * does not refetch palettes, it goes straight to selection; otherwise it rebuilds the adapter
     * and queries on the thread pool.
     */
    public final void loadPalettes(InitMode mode) {
        if (!lifecycleProvider.isAlive()) {
            return;
        }
        // Marked before any branch, so both paths must end in onLoadingFinished to release
        // deferred requests.
        markLoading();
        if (mode.fetchPattern()) {
            eyeShadowUnit.closePalette();
            if (!mode.doNotChangeTab()) {
                EyeShadowTabUnit tabUnit = featureTabUnit;
                tabUnit.selectTab(tabUnit.paletteTab);
            }
        }
        SkuMetadata metadata = skuUnit2.getSkuMetadata();
        if (SkuMetadata.isSame(skuMetadata, metadata) && !mode.fetchPalette()) {
            initPaletteSelection(mode);
        } else {
            skuMetadata = metadata;
            initPaletteAdapter();
            initPaletteRecycler();
            ListenableFutureTask<List<PaletteItem>> task = ListenableFutureTask.create(new Callable<List<PaletteItem>>() {
                @Override
                public List<PaletteItem> call() {
                    List<PaletteItem> list = queryPalettes();
                    // Touches each palette's colors on the worker thread.
                    for (PaletteItem palette : list) {
                        palette.getColors();
                    }
                    return list;
                }

                // A non-perfect SKU lists its own palettes. A perfect-style SKU lists the custom
                // palettes for the favourite category and, for any other category, the palettes
                // with that category's colour count.
                public final List<PaletteItem> queryPalettes() {
                    if (!skuUnit2.isPerfectStyle()) {
                        return skuUnit2.getPalettes();
                    }
                    if (categoryAdapter.isFavoriteAt(categoryAdapter.getSelectedPosition())) {
                        return skuUnit2.getCustomPalettes();
                    }
                    return skuUnit2.getPalettesByColorCount(getSelectedCategory().colorCount);
                }
            });
            // The callback runs on the main thread, is dropped when the fragment is gone, and
            // closes its pending session in cleanup.
            FutureCallbacks.addCallbackOn(task, HangupListeners.filterFutureCallback(HangupListeners.fragmentAlive(this),
                    new PaletteFetchCallback(mode, createPendingTask(1500L, 0))), CallingThread.MAIN);
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        }
    }

    /**
     * Deferred so the save and apply start at subscription; the follow-up save and reload run only
     * if the apply completes.
     */
    public final io.reactivex.Completable applyCustomPalette(PaletteItem palette) {
        return io.reactivex.Completable.defer(() -> savePaletteAndApply(palette)).doOnComplete(this::onCustomPaletteApplied);
    }

    /**
     * A pattern tap with no palette, or the "none" row selected, first selects and expands the
     * header palette so the pattern has a palette to apply to. Taps on the current pattern are
     * ignored. Long clicks and every other row type are no-ops.
     */
    public final void initPatternAdapter() {
        EyeShadowPatternAdapter adapter = patternAdapter = new EyeShadowPatternAdapter(this, patternRecycler);
        EyeShadowPatternAdapter.ViewType type = EyeShadowPatternAdapter.ViewType.PATTERN;
        adapter.setClickAction(type.ordinal(), new SelectableAdapter.ClickPredicate() {
            @Override
            public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
                int selection = paletteAdapter.getSelectedPosition();
                if (selection == -1 || paletteAdapter.isNoneItem(selection)) {
                    paletteAdapter.setSelectedPosition(paletteAdapter.findHeaderIndex());
                    expandSelectedPalette();
                }
                int position = holder.getAdapterPosition();
                if (position != patternAdapter.getSelectedPosition()) {
                    resetApplyEvent();
                    selectPattern(position);
                }
                return true;
            }
        });
        SelectableAdapter selectableAdapter = patternAdapter;
        int ordinal = type.ordinal();
        SelectableAdapter.ClickPredicate noOp = SelectableAdapter.ClickPredicate.NONE;
        selectableAdapter.setLongClickAction(ordinal, noOp);
        for (EyeShadowPatternAdapter.ViewType other : EyeShadowPatternAdapter.ViewType.values()) {
            if (other != type) {
                patternAdapter.setClickAction(other.ordinal(), noOp);
            }
        }
    }

    /**
     * Setting the adapter here attaches whichever adapter initPatternAdapter made last.
     */
    public final void initPatternRecycler() {
        (patternRecycler = (RecyclerView) findViewByIdCompat(R.id.patternRecyclerView)).setAdapter(patternAdapter);
        patternRecycler.setItemAnimator(null);
    }

    /**
     * While the style's colour widgets show, the tab container is INVISIBLE (4); otherwise VISIBLE.
     * One listener serves both style changes and saves.
     */
    public final void initStyleManager() {
        (eyeShadowUnit = new StyleManager(this, Preconditions2.checkNotNull(getView())))
                .setVisibilityListener(new StyleManager.VisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                // The two views swap: visible colour widgets hide the tabs, and any other
                // visibility shows them.
                featureTabUnit.setTabContainerVisibility(visibility == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            }
        });
        // The same listener instance handles live style changes and the final save.
        PaletteChangeListener listener = new PaletteChangeListener();
        eyeShadowUnit.setStyleChangeListener(listener);
        eyeShadowUnit.setSaveListener(listener);
        eyeShadowUnit.setItemClickListener((view, item) -> onFavoriteClicked(view, item));
        eyeShadowUnit.setValueListener(colorListener);
    }

    public final void initSkuPanel() {
        skuUnit2 = new SkuUnit2.Builder(this).setSkuChangeListener(new SkuUnit2.SkuChangeListener() {
            @Override
            public void onSkuChanged(SkuUnit2 unit, SkuInfo info, boolean changed) {
                if (categoryAdapter == null) { // the template load's SKU: onPanelReady loads once the categories are built
                    return;
                }
                updateSkuFromPanel(unit);
                changeSku(info);
                colorPickerUnit.onSkuChanged(info.getGuid());
            }
        }).setMetadataChangeListener(new SkuUnit2.MetadataChangeListener() {
            @Override
            public void onMetadataChanged(SkuUnit2 unit, SkuMetadata metadata) {
                // The category strip is shown only for the perfect-style SKU and is GONE for the
                // others.
                categoryContainer.setVisibility(SkuManager2.isPerfectSku(metadata) ? View.VISIBLE : View.GONE);
            }
        }).withPerfectStyle().build();
    }

    /**
     * The comparison runs on the query scheduler and the result arrives on the main thread.
     */
    public final io.reactivex.Single<Boolean> checkColorModified(StyleState state) {
        return io.reactivex.Single.fromCallable(() -> applyBrowserColors(state)).subscribeOn(YmkDatabase.queryScheduler).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Session-wrapped; the pattern list is rebuilt only after the palette apply completes.
     */
    public final void selectPalette(int position) {
        Session session = openSession();
        addDisposable(io.reactivex.Completable.defer(() -> setPaletteSelection(position)).doFinally(session::close)
                .subscribe(this::reloadPatterns, ErrorConsumers.DEFAULT));
    }

    /**
     * Steps in order: move the adapter selection, store the pattern (and load style colours for
     * perfect style), show the pattern detail, then save and render if anything changed.
     */
    public final void selectPattern(int position) {
        Session session = openSession();
        addDisposable(io.reactivex.Single.fromCallable(() -> selectPatternAt(position)).flatMapCompletable(pattern -> applyPattern(pattern))
                .andThen(io.reactivex.Completable.defer(() -> refreshAfterPatternChange())).doFinally(session::close)
                .subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.DEFAULT));
    }

    /**
     * Deferred, so the saves read the adapters' state at subscription time, not when the chain is
     * built.
     */
    public final io.reactivex.Completable applyPaletteOrPatternChange() {
        return io.reactivex.Single.defer(() -> applyPaletteAndPattern()).flatMapCompletable(changed -> applyIfChangedLater(changed));
    }

    /**
     * The palette id is read from the setting when the Completable is created, so a later setting
     * change does not affect which palette is deleted.
     */
    public final io.reactivex.Completable removeFavorite() {
        String paletteId = getEyeShadowSetting().getPaletteId();
        return PanelDataCenter.deleteCustomPalette(paletteId, true).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).ignoreElements()
                .andThen(io.reactivex.Completable.fromRunnable(() -> onFavoriteRemoved(paletteId)));
    }

    /**
     * Reads the none row's palette and closes the style widgets immediately, before subscription.
     * The perfect-style reset finishes before the setting is cleared.
     */
    public final io.reactivex.Completable applyNoneSelection() {
        PaletteItem palette = paletteAdapter.getSelectedItem().getPalette();
        PatternItem pattern = PatternItem.NONE;
        eyeShadowUnit.closePalette();
        return io.reactivex.Completable.defer(() -> resetPerfectStyle(palette, pattern)).andThen(io.reactivex.Completable.fromRunnable(() -> applyNonePalette(palette, pattern)));
    }

    /**
     * Emits the deletion result after the list row has been removed and a neighbour reselected.
     */
    public final Observable<Boolean> removeFavoriteFromList(String paletteId) {
        return PanelDataCenter.deleteCustomPalette(paletteId, true).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(result -> removeFromPerfectStyleList(paletteId, result));
    }

    /**
     * SERIES_CHANGE refetches palettes and patterns and applies the result.
     */
    public final void changeSku(SkuInfo info) {
        skuUnit2.setSkuInfo(info);
        saveSkuMetadata(info.getMetadata());
        loadPalettes(InitMode.SERIES_CHANGE);
    }

    /**
     * Starts from the SKU unit's current palette. Whatever palette is finally chosen goes to
     * onPaletteSelected, and the load chain continues in onPalettesLoaded.
     */
    public final void initPaletteSelection(InitMode mode) {
        Session session = openSession();
        addDisposable(findAndSelectPalette(mode, skuUnit2.getSelectedPalette())
                .flatMapCompletable(palette -> onPaletteSelected(mode, palette)).doFinally(session::close)
                .subscribe(() -> onPalettesLoaded(mode), ErrorConsumers.DEFAULT));
    }

    /**
     * Both fields are set in onActivityCreated, so the browser is closed only if that setup has
     * run.
     */
    @Override
    public void onDestroyCleanup() {
        if (paletteBrowser != null && paletteBrowserContainer != null) {
            closePaletteBrowser();
        }
        super.onDestroyCleanup();
    }

    /**
     * Restores the previous category after the adapter is rebuilt, falling back to the default.
     * Unlike updateCategories, it does not look at the selected palette.
     */
    public final void refreshCategories(boolean hasFavorites) {
        PaletteCategory category = getSelectedCategory();
        initCategoryAdapter(hasFavorites);
        int position = findCategoryPosition(categoryAdapter, category);
        categoryAdapter.setSelectedPosition(position);
        ScrollHelper.postScrollIntoView(categoryRecycler, position, true);
    }

    /**
     * Showing the SKU panel refreshes the style manager, hides the manual button with its widgets
     * and rebuilds the categories; hiding it shows the manual button alone.
     */
    @Override
    public void onSkuPanelVisibilityChanged(SkuUnit2 unit, int visibility) {
        super.onSkuPanelVisibilityChanged(unit, visibility);
        if (visibility == View.VISIBLE) {
            eyeShadowUnit.refresh();
            showManualButtonWithWidgets();
            Session session = openSession();
            addDisposable(hasCustomPalettes().doFinally(session::close)
                    .subscribe(hasFavorites -> refreshCategories(hasFavorites), ErrorConsumers.DEFAULT));
        } else {
            showManualButton();
        }
        // 8 is View.GONE: a non-perfect SKU keeps the strip hidden, and a perfect one follows the
        // panel's visibility.
        categoryContainer.setVisibility(!unit.isPerfectStyle() ? 8 : visibility);
    }

    /**
     * The pattern rows are built on the thread pool, and the callback finishes the load chain on
     * the main thread.
     */
    public final void loadPatterns(InitMode mode) {
        if (!lifecycleProvider.isAlive()) {
            return;
        }
        ListenableFutureTask<List<EyeShadowPatternAdapter.PatternItem>> task = ListenableFutureTask.create(this::buildPatternItems);
        FutureCallbacks.addCallbackOn(task, HangupListeners.filterFutureCallback(HangupListeners.fragmentAlive(this),
                new PatternFetchCallback(mode, createPendingTask(1500L, 0))), CallingThread.MAIN);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
    }

    /**
     * Loads the browser for the selected category and, if a palette is given, highlights it once
     * loading succeeds. Failures are ignored. The returned future lets callers chain further work.
     */
    public final ListenableFuture<Boolean> refreshPaletteBrowser(@Nullable PaletteItem palette) {
        return FutureCallbacks.addCallback(paletteBrowser.loadCategory(getSelectedCategory()),
                HangupListeners.filterFutureCallback(HangupListeners.fragmentAlive(this), new DefaultFutureCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (palette != null) {
                    paletteBrowser.applyProductSelection(palette);
                }
            }

            @Override
            public void onFailure(Throwable error) {}
        }));
    }

    /**
     * The flag is cleared before the deferred action runs, so a deferred loadPalettes can mark
     * loading again. The action is then reset so it cannot run twice.
     */
    public final void onLoadingFinished() {
        loadPending = false;
        pendingAction.run();
        pendingAction = Runnables.doNothing();
    }

    /**
     * Only a perfect-style list that contains the SKU's palette reselects it through the browser
     * path.
     */
    public final void selectCurrentPerfectStylePalette() {
        HeaderColorAdapter<? extends ColorItemAdapter.ColorItemWrapper, ?, ?> adapter = paletteAdapter;
        if (adapter instanceof PerfectStylePaletteAdapter
                && ((PerfectStylePaletteAdapter) adapter).findPosition(skuUnit2.getSelectedPalette().getGuid()) >= 0) {
            Session session = openSession();
            addDisposable(selectPaletteFromBrowser(skuUnit2.getSelectedPalette()).doFinally(session::close)
                    .subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.DEFAULT));
        }
    }

    @Override
    public io.reactivex.Completable createTemplateObservable(MakeupSetting context) {
        // buildImage from the template load decides which InitMode onPanelReady uses.
        return skuUnit2.loadTemplate(context).flatMapCompletable(buildImage -> onPanelReady(buildImage));
    }

    /**
     * Order: the style manager takes the palette, the SKU stores it and its default pattern, the
     * list selects it and syncs share colours, and finally the row is highlighted again on the
     * main thread.
     */
    public final io.reactivex.Completable selectPaletteFromBrowser(PaletteItem palette) {
        return io.reactivex.Single.fromCallable(() -> preparePaletteFromBrowser(palette)).flatMap(item -> applyPaletteAndReturn(item))
                .map(item -> selectPaletteInList(item)).flatMapCompletable(item -> highlightPaletteLater(item));
    }

    /**
     * Whatever is chosen goes through the same apply path as a tapped palette.
     */
    public final io.reactivex.Single<PaletteItem> selectDefaultPalette() {
        return io.reactivex.Single.fromCallable(() -> getDefaultPalette()).flatMap(palette -> selectAndApplyPalette(palette));
    }

    /**
     * Hops between threads: limit check on the database thread, dialog on the main thread, palette
     * insert on the database thread, then item creation and apply. The 100-palette limit comes
     * from canAddCustomPalette.
     */
    public final io.reactivex.Completable saveCustomPalette(PerfectStylePaletteAdapter.PaletteItem item) {
        if (!HangupListeners.isActivityAlive(getActivity())) {
            return io.reactivex.Completable.complete();
        }
        io.reactivex.Single<Boolean> canAdd = io.reactivex.Single.fromCallable(() -> canAddCustomPalette());
        io.reactivex.Scheduler scheduler = YmkDatabase.queryScheduler;
        return canAdd.subscribeOn(scheduler).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).map(allowed -> checkCustomPaletteLimit(allowed)).observeOn(scheduler)
                .map(allowed -> createCustomPaletteId(item, allowed)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMapCompletable(paletteId -> onCustomPaletteSaved(item, paletteId));
    }

    @Override
    public void onSkuChanged() {
        // The favourite category lists custom palettes, which a SKU change does not affect, so no
        // reload happens there.
        if (getSelectedCategory() != PaletteCategory.FAVORITE) {
            requestLoadPalettes(InitMode.UPDATE_ITEMS);
        }
    }

    /**
     * The position lookup is deferred into the Single so it reads the adapter when subscribed.
     */
    public final io.reactivex.Single<PaletteItem> findAndSelectPalette(InitMode mode, PaletteItem palette) {
        return io.reactivex.Single.fromCallable(() -> getPalettePosition(palette)).flatMap(position -> selectPaletteOrDefault(mode, palette, position));
    }

    /**
     * A different SKU replaces the whole setting object, keeping only its colour units. Any
     * reference held to the old setting is stale afterwards, which is why the save methods fetch
     * the setting again when this reports MODIFIED.
     */
    public final SavingResult saveSkuMetadata(SkuMetadata metadata) {
        EyeShadowSetting setting = getEyeShadowSetting();
        if (TextUtils.equals(setting.getSkuMetadata().getGuid(), metadata.getGuid())) {
            return SavingResult.UNCHANGED;
        }
        EyeShadowSetting newSetting = new EyeShadowSetting(metadata, setting.getColorUnits());
        getEditData().setEyeShadowSetting(newSetting);
        return SavingResult.MODIFIED;
    }

    /**
     * Must run off the main thread. The result is true when the restored palette is not in the
     * current list, or when the previous non-custom palette is still listed but the state moved to
     * a different palette. Either case means the list must be refetched.
     */
    @WorkerThread
    public final boolean isPaletteListChanged(@NonNull ImageStateChangedEvent event) {
        ThreadChecks.ensureBackgroundThread();
        String newPaletteId = getSessionPaletteId(event.getNewState());
        String oldPaletteId = getSessionPaletteId(event.getOldState());
        boolean newMissing = !TextUtils.isEmpty(newPaletteId) && paletteAdapter.indexOfProduct(newPaletteId) < 0;
        boolean oldListed = !TextUtils.isEmpty(oldPaletteId) && !PanelDataCenter.isCustomPalette(oldPaletteId)
                && !TextUtils.equals(newPaletteId, oldPaletteId) && paletteAdapter.indexOfProduct(oldPaletteId) >= 0;
        return newMissing || oldListed;
    }

    /**
     * Two empty ids normalise the stored id to "", for example when null is replaced. An equal id
     * changes nothing. Otherwise the SKU metadata is saved first, and the id goes into whichever
     * setting object is current after that.
     */
    public final SavingResult savePalette(PaletteItem palette) {
        EyeShadowSetting setting = getEyeShadowSetting();
        String savedId = setting.getPaletteId();
        String paletteId = palette.getGuid();
        if (TextUtils.isEmpty(savedId) && TextUtils.isEmpty(paletteId)) {
            setting.setPaletteGuid("");
            return SavingResult.UNCHANGED;
        }
        if (TextUtils.equals(savedId, paletteId)) {
            return SavingResult.UNCHANGED;
        }
        (saveSkuMetadata(skuUnit2.getSkuMetadata()).isModified() ? getEyeShadowSetting() : setting)
                .setPaletteGuid(palette.getGuid());
        return SavingResult.MODIFIED;
    }

    /**
     * Same rules as savePalette, applied to the pattern id.
     */
    public final SavingResult savePattern(PatternItem pattern) {
        EyeShadowSetting setting = getEyeShadowSetting();
        String savedId = setting.getPatternId();
        String patternId = pattern.getGuid();
        if (TextUtils.isEmpty(savedId) && TextUtils.isEmpty(patternId)) {
            setting.setPatternId("");
            return SavingResult.UNCHANGED;
        }
        if (TextUtils.equals(savedId, patternId)) {
            return SavingResult.UNCHANGED;
        }
        (saveSkuMetadata(skuUnit2.getSkuMetadata()).isModified() ? getEyeShadowSetting() : setting)
                .setPatternId(pattern.getGuid());
        return SavingResult.MODIFIED;
    }

    /**
     * A perfect-style list matches by product id first and then by item id. Other lists match the
     * SKU item itself.
     */
    public final int findPalettePosition(PaletteItem palette) {
        HeaderColorAdapter<? extends ColorItemAdapter.ColorItemWrapper, ?, ?> adapter = paletteAdapter;
        if (adapter instanceof PerfectStylePaletteAdapter) {
            int position = adapter.indexOfProduct(palette.getGuid());
            return position < 0 ? ((PerfectStylePaletteAdapter) paletteAdapter).findPosition(palette.getGuid())
                    : position;
        }
        return adapter.indexOfSku(palette);
    }

    /**
     * Skipped when sameColors finds no difference, including shimmer, intensity and gloss.
     */
    public final SavingResult saveColors(List<YMKPrimitiveData.ColorData> colors) {
        EyeShadowSetting setting = getEyeShadowSetting();
        if (sameColors(setting.getColors(), colors)) {
            return SavingResult.UNCHANGED;
        }
        (saveSkuMetadata(skuUnit2.getSkuMetadata()).isModified() ? getEyeShadowSetting() : setting).setColors(colors);
        return SavingResult.MODIFIED;
    }

    /**
     * With NONE on either side there are no colours to store, so it reports UNCHANGED without
     * touching the database.
     */
    public final io.reactivex.Single<SavingResult> saveColorsFor(PaletteItem palette, PatternItem pattern) {
        if (palette != PaletteItem.NONE && pattern != PatternItem.NONE) {
            return io.reactivex.Single.fromCallable(() -> getColorsForSaving(palette)).flatMap(colors -> saveColorSettings(pattern, palette, colors));
        }
        return io.reactivex.Single.just(SavingResult.UNCHANGED);
    }

    /**
     * UNDEFINED is returned both before the adapter exists and when nothing is selected.
     */
    public final PaletteCategory getSelectedCategory() {
        SelectableAdapter adapter = categoryAdapter;
        return adapter != null && adapter.hasSelection()
                ? ((EyeShadowPaletteCategoryAdapter.CategoryItem) categoryAdapter.getSelectedItem()).category
                : PaletteCategory.UNDEFINED;
    }

    /**
     * Compared unit by unit in order, so a reordering is saved as a change.
     */
    public final SavingResult saveColorUnits(List<EyeShadowSetting.ColorUnit> units) {
        EyeShadowSetting setting = getEyeShadowSetting();
        if (sameColorUnits(setting.getColorUnits(), units)) {
            return SavingResult.UNCHANGED;
        }
        (saveSkuMetadata(skuUnit2.getSkuMetadata()).isModified() ? getEyeShadowSetting() : setting).setColorUnits(units);
        return SavingResult.MODIFIED;
    }

    /**
     * Creates an empty setting on demand, so callers never get null. ensureEyeShadowSetting does
     * the same without returning it.
     */
    public final EyeShadowSetting getEyeShadowSetting() {
        MakeupLookSettings session = getEditData();
        EyeShadowSetting setting = session.getEyeShadowSetting();
        if (setting == null) {
            setting = new EyeShadowSetting(SkuManager2.NO_SKU_METADATA, null);
            session.setEyeShadowSetting(setting);
        }
        return setting;
    }

    /**
     * Only applies to a plain palette list and a selection past row 0. If the selected row is a
     * palette itself, it refreshes it and the next row, unless it is last or the next row is
     * another palette (nothing to expand). If a sub-row is selected, it refreshes it and its
     * palette row. For example, a palette at 3 with sub-rows from 4 refreshes 3 and 4, then
     * scrolls to 4.
     */
    public final void expandSelectedPalette() {
        int selection = paletteAdapter.getSelectedPosition();
        if (selection > 0 && paletteAdapter.getItemCount() > selection && paletteAdapter instanceof EyeShadowPaletteAdapter) {
            List<Integer> positions = new ArrayList<>();
            positions.add(Integer.valueOf(selection));
            SkuItemAdapter.EditingItem item = paletteAdapter.getItem(selection);
            int palettePosition = ((EyeShadowPaletteAdapter) paletteAdapter).indexOfProduct(item.getProductId());
            if (palettePosition == selection) {
                boolean isLast = selection == paletteAdapter.getItemCount() - 1;
                boolean nextIsPalette = selection < paletteAdapter.getItemCount() - 1
                        && paletteAdapter.getItemViewType(selection + 1) == EyeShadowPaletteAdapter.ViewType.PALETTE.ordinal();
                if (isLast || nextIsPalette) {
                    return;
                }
                positions.add(Integer.valueOf(selection + 1));
            } else {
                positions.add(Integer.valueOf(palettePosition));
            }
            for (Integer changed : positions) paletteAdapter.notifyItemChanged(changed);
            int max = Math.max(positions.get(0).intValue(), positions.get(1).intValue());
            ScrollHelper.postScrollIntoViewDefault(paletteRecycler, max);
        }
    }

    /**
     * For a perfect-style list the palette comes from the row's copied style, not the row's own
     * palette.
     */
    public final PaletteItem getSelectedPalette() {
        if (!paletteAdapter.hasSelection()) {
            return PaletteItem.NONE;
        }
        HeaderColorAdapter<? extends ColorItemAdapter.ColorItemWrapper, ?, ?> adapter = paletteAdapter;
        if (adapter instanceof PerfectStylePaletteAdapter) {
            return ((PerfectStylePaletteAdapter) adapter).getSelectedItem().copyStyle().getPaletteItem();
        }
        return adapter.getSelectedItem().getPalette();
    }

    /**
     * With no colours, the picker keeps its last list but its controls are disabled.
     */
    public final void updateColorPicker(EyeShadowSetting setting) {
        if (!CollectionUtils.isEmpty(setting.getColors())) {
            colorPickerUnit.setColorList(setting.getColors());
            colorPickerUnit.setControlsEnabled(true);
        } else {
            colorPickerUnit.setControlsEnabled(false);
        }
    }

    /**
     * An unknown guid leaves the current pattern selection as it is.
     */
    public final void selectPatternItem(PatternItem pattern) {
        int position = patternAdapter.indexOfGuid(pattern.getGuid());
        if (position >= 0) {
            patternAdapter.setSelectedPosition(position);
        }
    }

    /**
     * The palette is stored on the subscribing thread, the default pattern is read on the query
     * scheduler, and it is stored on the main thread. The pattern is reset to the palette's
     * default, not kept.
     */
    public final io.reactivex.Completable applyPaletteToSku(PaletteItem palette) {
        return io.reactivex.Completable.fromRunnable(() -> storeSelectedPalette(palette)).observeOn(YmkDatabase.queryScheduler)
                .toSingle(() -> loadSelectedPattern()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).flatMapCompletable(pattern -> restorePattern(pattern));
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        // The order matters: the SKU unit needs skuUnit2's panel, the palette adapter needs the
        // style manager and skuUnit, the browser needs both SKU units, and the colour picker needs
        // the style manager's seek bars and the setting ensured just before.
        super.onActivityCreated(bundle);
        initFeatureTabs();
        initSkuPanel();
        initSkuUnit();
        initStyleManager();
        initPaletteAdapter();
        initPaletteRecycler();
        initPatternAdapter();
        initPatternRecycler();
        initCategoryContainer();
        initPaletteBrowser();
        initShareUnit();
        ensureEyeShadowSetting();
        initColorPicker();
    }

    /**
     * The button and colour widgets become INVISIBLE, so they keep their layout space.
     */
    public final void showManualButtonWithWidgets() {
        if (manualEditButtonWithWidgets == null) {
            manualEditButtonWithWidgets = ViewSet.ofView(getView(), R.id.editingManualButton, R.id.colorWidgets);
        }
        manualEditButtonWithWidgets.setVisibility(View.INVISIBLE);
    }

    /**
     * The style selects the palette before the setting-based colours are loaded on top.
     */
    public final io.reactivex.Completable setupStyleManager(PaletteItem palette, InitMode mode) {
        return eyeShadowUnit.selectPaletteAsync(palette).andThen(io.reactivex.Completable.defer(() -> setupPerfectStyle(palette, mode)));
    }

    /**
     * The overlay stops catching taps once the browser is hidden.
     */
    public final void closePaletteBrowser() {
        paletteBrowser.hide();
        paletteBrowserContainer.setClickable(false);
    }

    public final void showManualButton() {
        if (manualEditButton == null) {
            manualEditButton = ViewSet.ofView(getView(), R.id.editingManualButton);
        }
        manualEditButton.setVisibility(View.VISIBLE);
    }

    /**
     * Used when the list lost its header, for example after a favourite was removed. It selects
     * the 5-colour category and reloads through a series change.
     */
    public final void switchToFiveColors() {
        EyeShadowPaletteCategoryAdapter adapter = categoryAdapter;
        adapter.setSelectedPosition(adapter.indexOfCategory(PaletteCategory.COLOR_5));
        changeSku(SkuManager2.PERFECT_SKU_INFO);
    }

    public final void initFeatureTabs() {
        (categoryFlipper = (ViewFlipper) findViewByIdCompat(R.id.categoryFlipper))
                .setInAnimation(ViewAnimationUtils.defaultFadeIn());
        categoryFlipper.setOutAnimation(ViewAnimationUtils.defaultFadeOut());
        (featureTabUnit = new EyeShadowTabUnit(getView()) {
            // Shows the browser only after its selection has been synced, then logs the unfold.
            private void onBrowserShown() throws Exception {
                paletteBrowser.show();
                new YMKFeatureRoomOperationEvent.SimpleOperationEvent(YMKFeatureRoomOperationEvent.Operation.UNFOLD).send();
            }

            @Override
            public void onPaletteTabSelected(View view, int index, boolean selected) {
                // With the style widgets open, only a real selection hides them and the SKU
                // detail; otherwise the detail is hidden directly.
                if (eyeShadowUnit.isVisible()) {
                    if (selected) {
                        eyeShadowUnit.hidePanel();
                        skuUnit2.hideSkuDetail();
                    }
                } else {
                    skuUnit2.hideSkuDetail();
                }
                // Only the perfect-style SKU has a browser button, and it is clickable only on the
                // palette tab.
                setBrowserVisible(skuUnit2.isPerfectStyle());
                setBrowserClickable(true);
                categoryFlipper.setDisplayedChild(index);
                scrollToSelected(paletteRecycler);
            }

            @Override
            public void onBrowserOpened(View view) {
                Session session = EyeShadowPanel.this.openSession();
                EyeShadowPanel.this.addDisposable(syncBrowserSelection(skuUnit2.getSkuMetadata()).doFinally(session::close)
                        .subscribe(() -> onBrowserShown(), ErrorConsumers.DEFAULT));
            }

            @Override
            public void onPatternTabSelected(View view, int index, boolean selected) {
                categoryFlipper.setDisplayedChild(index);
                onPatternTabShown(selected);
                setBrowserVisible(skuUnit2.isPerfectStyle());
                setBrowserClickable(false);
                scrollToSelected(patternRecycler);
            }
        }).setClickListeners();
    }

    /**
     * Does nothing while the first flipper child is displayed. For perfect style, a selection
     * opens the style widgets and updates the SKU detail; other SKUs show the SKU detail and
     * refresh the share unit.
     */
    public final void onPatternTabShown(boolean selected) {
        if (categoryFlipper.getDisplayedChild() == 0) {
            return;
        }
        if (skuUnit2.isPerfectStyle()) {
            if (selected) {
                eyeShadowUnit.showPanel();
                updateSkuTabState();
            }
        } else {
            skuUnit2.showSkuDetail();
            shareUnit.update(skuUnit2);
        }
    }

    public final void initColorPicker() {
        (colorPickerUnit = ColorPickerUnit.createForActivity(this, colorListener)).setSeekBars(eyeShadowUnit.getSeekBarUnit());
        updateColorPicker(getEyeShadowSetting());
    }

    public final void updateSkuTabState() {
        HeaderColorAdapter<? extends ColorItemAdapter.ColorItemWrapper, ?, ?> adapter = paletteAdapter;
        // The detail is shown only for a real palette selection, not for the "none" row or an
        // empty selection.
        if (!adapter.isNoneItem(adapter.getSelectedPosition()) && paletteAdapter.hasSelection()) {
            skuUnit2.showSkuDetail();
            syncShareColors();
        } else {
            skuUnit2.hideSkuDetail();
        }
    }

    /**
     * The colour-diff check and the custom-palette lookup run in parallel on the query scheduler.
     * The pair (modified, saved) reaches updateEditControls on the main thread.
     */
    public final void refreshEditControls(StyleState state) {
        addDisposable(checkColorModified(state)
                .zipWith(io.reactivex.Single.fromCallable(() -> isSavedPalette(state)).subscribeOn(YmkDatabase.queryScheduler), Pair::new)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(pair -> updateEditControls(state, pair), ErrorConsumers.DEFAULT));
    }

    public final void ensureEyeShadowSetting() {
        MakeupLookSettings session = getEditData();
        if (session.getEyeShadowSetting() == null) {
            session.setEyeShadowSetting(new EyeShadowSetting(SkuManager2.NO_SKU_METADATA, null));
        }
    }

    /**
     * Pushes a copy of the edit data with the current face list into history. Without a current
     * state or history, nothing is recorded.
     */
    public final void updateSessionState() {
        SessionManager manager = StatusManager.getInstance().getSessionManager();
        if (manager.getCurrentState() != null && manager.getCurrentState().getHistory() != null) {
            MakeupLookSettings session = new MakeupLookSettings(getEditData());
            manager.getCurrentState().setFaceList(FaceDataUnit.getFaceDataList(), FaceDataUnit.getSelectedFaceIndex());
            manager.getCurrentState().getHistory().add(session);
        }
    }

    /**
     * NONE rows get their own handler. Palette rows and every sub-palette colour row share one
     * listener, so a tap on any of them selects that row's palette.
     */
    public final void initPaletteAdapter() {
        HeaderColorAdapter adapter;
        if (skuUnit2.isPerfectStyle()) {
            adapter = eyeShadowUnit.createPaletteAdapter(getActivity(), getSelectedCategory());
        } else {
            adapter = new EyeShadowPaletteAdapter(getActivity());
        }
        paletteAdapter = adapter;
        skuUnit.bindItem(adapter);
        paletteAdapter.setClickAction(EyeShadowPaletteAdapter.ViewType.NONE.ordinal(),
                holder -> onNoneItemClicked(holder));
        SelectableAdapter.ClickPredicate listener = holder -> onPaletteItemClicked(holder);
        paletteAdapter.setClickAction(EyeShadowPaletteAdapter.ViewType.PALETTE.ordinal(), listener);
        paletteAdapter.setClickAction(EyeShadowPaletteAdapter.ViewType.SUB_PALETTE_COLOR_1.ordinal(), listener);
        paletteAdapter.setClickAction(EyeShadowPaletteAdapter.ViewType.SUB_PALETTE_COLOR_2.ordinal(), listener);
        paletteAdapter.setClickAction(EyeShadowPaletteAdapter.ViewType.SUB_PALETTE_COLOR_3.ordinal(), listener);
        paletteAdapter.setClickAction(EyeShadowPaletteAdapter.ViewType.SUB_PALETTE_COLOR_4.ordinal(), listener);
        paletteAdapter.setClickAction(EyeShadowPaletteAdapter.ViewType.SUB_PALETTE_COLOR_5.ordinal(), listener);
        paletteAdapter.setClickAction(EyeShadowPaletteAdapter.ViewType.SUB_PALETTE_COLOR_PICTURE.ordinal(),
                listener);
    }

    /**
     * Perfect-style status is taken from the given metadata, not from skuUnit2.
     */
    public final io.reactivex.Completable syncBrowserSelection(SkuMetadata metadata) {
        return io.reactivex.Single.just(SkuManager2.isPerfectSku(metadata)).flatMapCompletable(perfectStyle -> updateBrowserSelection(perfectStyle));
    }

    /**
     * Guarded taps on the overlay close the browser. Clicks are off until the browser reports it
     * is visible.
     */
    public final View initPaletteBrowserContainer() {
        (paletteBrowserContainer = findViewByIdCompat(R.id.paletteBrowserContainer))
                .setOnClickListener(getClickGuard().wrap(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePaletteBrowser();
            }
        }));
        paletteBrowserContainer.setClickable(false);
        return paletteBrowserContainer;
    }

    /**
     * For perfect style, the category is derived from the selected palette. A custom palette goes
     * to FAVORITE when that category exists. A real palette goes to its colour count: the index
     * count for a sub-palette, otherwise the data's count, so three indexes give COLOR_3. With no
     * palette, the previous category is kept. The result is true only when a defined previous
     * category changed.
     */
    public final boolean updateCategories(boolean hasFavorites) {
        PaletteCategory category = getSelectedCategory();
        initCategoryAdapter(hasFavorites);
        int position = findDefaultCategoryPosition(categoryAdapter);
        if (skuUnit2.isPerfectStyle()) {
            PaletteCategory target;
            if (skuUnit2.getSelectedPalette().getData().getSourceType() == YMKPrimitiveData.SourceType.CUSTOM
                    && categoryAdapter.indexOfCategory(PaletteCategory.FAVORITE) >= 0) {
                target = PaletteCategory.FAVORITE;
            } else if (skuUnit2.getSelectedPalette() != PaletteItem.NONE) {
                target = PaletteCategory.fromColorCount(CollectionUtils.isEmpty(skuUnit2.getSelectedPalette().getColorIndexes())
                        ? skuUnit2.getSelectedPalette().getData().getColorCount()
                        : skuUnit2.getSelectedPalette().getColorIndexes().size());
            } else {
                target = category;
            }
            position = findCategoryPosition(categoryAdapter, target);
        }
        categoryAdapter.setSelectedPosition(position);
        ScrollHelper.postScrollIntoView(categoryRecycler, position, true);
        return ((EyeShadowPaletteCategoryAdapter.CategoryItem) categoryAdapter.getSelectedItem()).category != category
                && category != PaletteCategory.UNDEFINED;
    }

    /**
     * The browser starts hidden. Its overlay becomes clickable once it is visible and stops being
     * clickable during a transition.
     */
    public final void initPaletteBrowser() {
        (paletteBrowser = new PaletteBrowser.Builder().setFragment(this)
                .setRoot(findViewByIdCompat(R.id.paletteBrowser)).setProduct(skuUnit2).setGestureHandler(skuUnit).build())
                .hide();
        View container = initPaletteBrowserContainer();
        paletteBrowser.setVisibilityListener(new PaletteBrowser.OnVisibilityChangeListener() {
            @Override
            public void onVisibilityChanged(boolean animated) {
                container.setClickable(true);
            }

            @Override
            public void onTransitionChanged(boolean animated) {
                container.setClickable(false);
            }
        });
        paletteBrowser.setSelectionListener(new PaletteBrowser.OnProductSelectedListener() {
            @Override
            public void onProductSelected(PaletteItem palette, boolean removed) {
                // A removal that leaves the list without a header falls back to the 5-colour
                // category instead of selecting the removed item.
                if (removed && paletteAdapter.noHeaderPresent()) {
                    switchToFiveColors();
                    return;
                }
                resetApplyEvent();
                Session session = EyeShadowPanel.this.openSession();
                EyeShadowPanel.this.addDisposable(selectPaletteFromBrowser(palette).doFinally(session::close)
                        .subscribe(() -> reloadAfterSelection(), ErrorConsumers.DEFAULT));
            }

            private void reloadAfterSelection() throws Exception {
                loadPatterns(InitMode.BUILD_IMAGE);
            }
        });
        paletteBrowser.setMoreClickListener(getClickGuard().wrap(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the eyeshadow store from the browser's "more" button.
                skuUnit.openStore(CategoryType.EYE_SHADOWS, getString(R.string.beautifier_eye_shadow),
                        "photoedit_eyeshadow", false);
            }
        }));
    }

    /**
     * While a load is running, only the latest deferred mode is kept; an earlier deferred request
     * is overwritten.
     */
    public final void requestLoadPalettes(InitMode mode) {
        if (!isLoading()) {
            loadPalettes(mode);
        } else {
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    loadPalettes(mode);
                }
            };
        }
    }

    /**
     * The new item has no pattern, belongs to the perfect SKU and keeps the source row's
     * sub-palette id.
     */
    public static PaletteItem createCustomPaletteItem(String paletteId, PerfectStylePaletteAdapter.PaletteItem item)
            throws Exception {
        return new PaletteItem(PatternItem.NONE, SkuManager2.PERFECT_SKU_INFO, paletteId,
                item.getPalette().getSubPaletteId());
    }

    private void showSavePaletteDialog() {
        new SavePaletteDialog(getActivity()).show();
    }

    /**
     * An edited palette saves the style's working colours; an unedited one saves its stored
     * colours.
     */
    private List<YMKPrimitiveData.ColorData> getColorsForSaving(PaletteItem palette) throws Exception {
        return palette.isEdited() ? eyeShadowUnit.currentStyle().getColors() : palette.getColors();
    }

    /**
     * Returns the same list after changing it, so it can be used as a map step.
     */
    public static List<YMKPrimitiveData.ColorData> applyTemplateIntensities(List<YMKPrimitiveData.ColorData> colors,
            String patternId, String paletteId) throws Exception {
        applyIntensities(colors, PanelDataCenter.getPaletteIntensities(patternId, paletteId));
        return colors;
    }

    private void reloadPatterns() throws Exception {
        loadPatterns(InitMode.BUILD_IMAGE);
    }

    private void storeSelectedPalette(PaletteItem palette) {
        skuUnit2.setSelectedPalette(palette);
    }

    /**
     * Reads the palette's default pattern, which applyPaletteToSku uses to reset the pattern.
     */
    private PatternItem loadSelectedPattern() throws Exception {
        return skuUnit2.getDefaultPattern();
    }

    private void storeSelectedPattern(PatternItem pattern) {
        skuUnit2.setSelectedPattern(pattern);
    }

    private io.reactivex.CompletableSource restorePattern(PatternItem pattern) throws Exception {
        return io.reactivex.Completable.fromRunnable(() -> storeSelectedPattern(pattern));
    }

    /**
     * Called on the query scheduler from refreshEditControls.
     */
    public static Boolean isSavedPalette(StyleState state) throws Exception {
        return PanelDataCenter.isCustomPalette(state.getRootItem().getGuid());
    }

    private io.reactivex.CompletableSource applyIfChangedLater(Boolean changed) throws Exception {
        return io.reactivex.Completable.fromRunnable(() -> applyIfChanged(changed));
    }

    /**
     * Edited colours no longer match any product, so the browser shows no selection.
     */
    private void updateBrowserPalette(Boolean modified, StyleState state) {
        paletteBrowser.applyProductSelection(modified.booleanValue() ? PaletteItem.NONE : state.getRootItem());
    }

    private io.reactivex.CompletableSource updateBrowserPaletteLater(StyleState state, Boolean modified) throws Exception {
        return io.reactivex.Completable.fromRunnable(() -> updateBrowserPalette(modified, state));
    }

    private Integer getPalettePosition(PaletteItem palette) throws Exception {
        return findPalettePosition(palette);
    }

    /**
     * Uses the default network channel for all lookups.
     */
    public static io.reactivex.Single<List<PaletteItem>> fetchPaletteImages(Iterable<PaletteItem> palettes) {
        return fetchPaletteImagesForChannel(palettes, NetworkTaskHelper.getDefaultChannel());
    }

    public static Boolean queryHasCustomPalette() throws Exception {
        return PanelDataCenter.hasPalettes(BeautyMode.EYE_SHADOW, YMKPrimitiveData.SourceType.CUSTOM);
    }

    public static void logFavoriteEvent() throws Exception {
        new YMKFeatureRoomOperationEvent.SimpleOperationEvent(YMKFeatureRoomOperationEvent.Operation.FAVORITE).send();
    }

    public static int findDefaultCategoryPosition(EyeShadowPaletteCategoryAdapter adapter) {
        return adapter.indexOfCategory(PaletteCategory.DEFAULT);
    }

    private SingleSource<Boolean> restoreSkuState(SessionState state, Boolean hasFavorites) throws Exception {
        return skuUnit2.restoreFromState(state).toSingleDefault(hasFavorites);
    }

    /**
     * Runs on the query scheduler in onImageStateChanged, which isPaletteListChanged's thread
     * check requires.
     */
    private Pair<Boolean, Boolean> pairWithPaletteChange(ImageStateChangedEvent event, Boolean hasFavorites)
            throws Exception {
        return Pair.create(hasFavorites, isPaletteListChanged(event));
    }

    /**
     * An unedited style reloads the browser without a highlight; an edited one reloads it and
     * highlights the palette.
     */
    private void selectInBrowser(Boolean modified, PaletteItem palette) {
        refreshPaletteBrowser(!modified.booleanValue() ? null : palette);
    }

    private io.reactivex.CompletableSource selectInBrowserLater(PaletteItem palette, Boolean modified) throws Exception {
        return io.reactivex.Completable.fromRunnable(() -> selectInBrowser(modified, palette));
    }

    private SingleSource<PaletteItem> applyPaletteAndReturn(PaletteItem palette) throws Exception {
        return applyPaletteToSku(palette).toSingleDefault(palette);
    }

    public static void applyIntensities(List<YMKPrimitiveData.ColorData> colors, List<Integer> intensities) {
        TemplateConsts.PrimitiveDefaults.fillValues(colors, intensities, 0);
    }

    private void highlightPalette(PaletteItem palette) {
        paletteAdapter.setSelectedPosition(paletteAdapter.indexOfProduct(palette.getGuid()));
    }

    private io.reactivex.CompletableSource highlightPaletteLater(PaletteItem palette) throws Exception {
        return io.reactivex.Completable.fromRunnable(() -> highlightPalette(palette));
    }

    /**
     * The limit is fewer than 100 custom palettes; the 100th and later saves are refused.
     */
    private Boolean canAddCustomPalette() throws Exception {
        return skuUnit2.getCustomPalettes().size() < 100;
    }

    @Override
    public SkuPanel.SkuActionCallback getSkuPanelState() {
        return skuActionHandler;
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_SHADOW;
    }

    /**
     * Marks the apply event as changed, so the next save reports a new change.
     */
    public final void resetApplyEvent() {
        YMKApplyBaseEvent.markSaveChanged();
    }

    public final void markLoading() {
        loadPending = true;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        return inflater.inflate(R.layout.panel_eye_shadow, group, false);
    }

    public final boolean isLoading() {
        return loadPending;
    }

    public final void initShareUnit() {
        shareUnit = new ShareUnit(this);
    }

    /**
     * After a favourite is deleted and the list updated: a deletion from the browser refreshes the
     * browser, and one from the list switches to the 5-colour category when the list has lost its
     * header.
     */
    public final void initSkuUnit() {
        skuUnit = new SkuUnit(skuUnit2.getSkuPanel()) {
            private void afterFavoriteRemoved(boolean fromBrowser) throws Exception {
                if (fromBrowser) {
                    paletteBrowser.refresh();
                } else if (paletteAdapter.noHeaderPresent()) {
                    switchToFiveColors();
                }
            }

            @Override
            public void onItemsChanged(boolean fromBrowser, String paletteId) {
                Session session = EyeShadowPanel.this.openSession();
                EyeShadowPanel.this.removeFavoriteFromList(paletteId).doFinally(session::close)
                        .ignoreElements().subscribe(CompletableObservers.forAction(() -> afterFavoriteRemoved(fromBrowser)));
            }

            // The store entry is hidden for this panel's SKU unit.
            public boolean isStoreVisible() {
                return false;
            }
        };
    }

    /**
     * Bridges colour picker and style manager callbacks to the SKU's palette data, the edit data,
     * the ColorStore and the PaletteHolder snapshots.
     */
    public final class EyeShadowColorListener extends ColorPickerCallbacks.ColorPickerCallbacksAdapter
            implements StyleManager.ValueListener {
        public ColorPickerUnit.EditCompareHandler editHelper = new ColorPickerUnit.EditCompareHandler(EyeShadowPanel.this);

        public EyeShadowColorListener() {}

        /**
         * After saving, the held snapshot for this palette, pattern and sub-palette is dropped.
         */
        private void onColorsSaved(List<YMKPrimitiveData.ColorData> colors, PaletteItem palette, PatternItem pattern) {
            onColorsChanged(colors);
            PaletteHolder.getInstance().removePaletteWithKey(palette.getGuid(), pattern.getGuid(), palette.getSubPaletteId());
        }

        /**
         * With no colours there is nothing to apply, so the picker and palette data stay
         * untouched.
         */
        private io.reactivex.CompletableSource saveColorsIfNeeded(List<YMKPrimitiveData.ColorData> colors, EyeShadowSetting setting,
                PaletteItem palette, PatternItem pattern) throws Exception {
            if (!CollectionUtils.isEmpty(colors)) {
                updateColorPicker(setting);
                return applyPickerColors().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).andThen(io.reactivex.Completable.fromRunnable(() -> onColorsSaved(colors, palette, pattern)));
            }
            return io.reactivex.Completable.complete();
        }

        /**
         * Each held snapshot for the palette and sub-palette is written to the database in turn.
         */
        private io.reactivex.CompletableSource syncStoredPalettes(PaletteItem palette) throws Exception {
            return Observable.fromIterable(PaletteHolder.getInstance().getPalettes(palette.getGuid(), palette.getSubPaletteId()))
                    .flatMapCompletable(entry -> saveStoredPalette(entry));
        }

        /**
         * When the style widgets are open, the picker's colours are copied into the style first. A
         * sub-palette writes picker colour i into palette colour indexes[i]: indexes [1,3] and
         * picker colours [a,b] set slots 1 and 3. A whole palette replaces all colours.
         * Intensities follow the picker's colour order, and the effect details are then applied
         * for this look.
         */
        public io.reactivex.Completable applyPickerColors() {
            if (eyeShadowUnit.isVisible()) {
                List<YMKPrimitiveData.ColorData> editedColors = colorPickerUnit.getColors();
                eyeShadowUnit.applyColorSelection(colorPickerUnit.getSelectedIndex(), true);
                eyeShadowUnit.updateSelectedColors(editedColors);
            }
            List<YMKPrimitiveData.ColorData> colors = colorPickerUnit.getColors();
            YMKPrimitiveData.PaletteData paletteData = skuUnit2.getSelectedPalette().getData();
            YMKPrimitiveData.PatternData patternData = skuUnit2.getSelectedPattern().getData();
            List<YMKPrimitiveData.ColorData> paletteColors = PanelDataCenter.copyColors(paletteData);
            skuUnit2.setSelectedPalette(getSelectedPalette());
            if (!TextUtils.isEmpty(skuUnit2.getSelectedPalette().getSubPaletteId())) {
                List<Integer> indexes = skuUnit2.getSelectedPalette().getColorIndexes();
                for (int i = 0; i < colors.size(); i++) {
                    if (i < indexes.size()) {
                        paletteColors.set(indexes.get(i).intValue(), colors.get(i));
                    }
                }
                paletteData.setColorIndexes(indexes);
            } else {
                paletteColors = colors;
            }
            paletteData.setColors(paletteColors);
            // Only a plain palette list with a valid selection redraws its swatches from the new
            // colours.
            if (paletteAdapter.isValidPosition(paletteAdapter.getSelectedPosition())
                    && paletteAdapter instanceof EyeShadowPaletteAdapter) {
                ((EyeShadowPaletteAdapter) paletteAdapter).updateColors(paletteColors, paletteData.getGuid());
            }
            List<Integer> intensities = new ArrayList<>();
            for (YMKPrimitiveData.ColorData color : colors) {
                intensities.add(Integer.valueOf(color.getIntensity()));
            }
            paletteData.setIntensities(intensities);
            return PanelDataCenter.applyEffectDetailsAsync(skuUnit2.getSelectedPalette().getData(), patternData,
                    EyeShadowPanel.this.getEditData().getLookGuid(), EyeShadowPanel.this.getBeautyMode());
        }

        @Override
        public void onValueChanged(int index) {
            // Ignoring the already selected index stops the picker and the style manager from
            // calling each other back in a loop.
            if (colorPickerUnit.getSelectedIndex() == index) {
                return;
            }
            colorPickerUnit.onColorSelected(index);
        }

        /**
         * Colours from the held snapshot are recorded in the ColorStore, mapped through
         * colorIndexes for a sub-palette. Then the colours are applied and saved, the held
         * palettes are written to the database, and the holder entries for this palette are
         * cleared.
         */
        @Override
        public void onReset() {
            PaletteItem palette = skuUnit2.getSelectedPalette();
            PatternItem pattern = skuUnit2.getSelectedPattern();
            EyeShadowSetting setting = buildEditedSession().getEyeShadowSetting();
            List<YMKPrimitiveData.ColorData> colors = setting.getColors();
            Session session = EyeShadowPanel.this.openSession();
            for (int i = 0; i < colors.size(); i++) {
                int index = !TextUtils.isEmpty(palette.getSubPaletteId()) ? palette.getColorIndexes().get(i).intValue() : i;
                ColorStore.getInstance().addColor(palette.getSkuGuid(), palette.getGuid(), index, colors.get(i));
            }
            EyeShadowPanel.this.addDisposable(io.reactivex.Completable.defer(() -> saveColorsIfNeeded(colors, setting, palette, pattern))
                    .andThen(io.reactivex.Completable.defer(() -> syncStoredPalettes(palette))).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doFinally(session::close)
                    .subscribe(() -> clearEditedPalette(palette), ErrorConsumers.DEFAULT));
        }

        @Override
        public void onColorsChanged(List<YMKPrimitiveData.ColorData> colors) {
            // Typed as SkuItem because only its guid is needed.
            SkuItem pattern = skuUnit2.getSelectedPattern();
            PaletteItem palette = skuUnit2.getSelectedPalette();
            // A sub-palette rebuilds its colour units from the palette's stored intensities,
            // mapped through colorIndexes as in buildSubPaletteColorUnits. The colors argument is
            // used only in the whole-palette branch.
            if (!CollectionUtils.isEmpty(palette.getColorIndexes())) {
                List<YMKPrimitiveData.ColorData> paletteColors = PanelDataCenter.copyColors(palette.getData());
                List<Integer> intensities = palette.getData().getIntensities();
                for (int i = 0; i < intensities.size(); i++) {
                    if (i < palette.getColorIndexes().size() && palette.getColorIndexes().get(i) < paletteColors.size()) {
                        paletteColors.get(palette.getColorIndexes().get(i)).setIntensity(intensities.get(i));
                    }
                }
                List<EyeShadowSetting.ColorUnit> units = new ArrayList<>();
                for (int i = 0; i < palette.getColorIndexes().size(); i++) {
                    if (palette.getColorIndexes().get(i) < paletteColors.size()) {
                        units.add(new EyeShadowSetting.ColorUnit(pattern.getGuid(), palette.getGuid(),
                                palette.getColorIndexes().get(i), i, paletteColors));
                    }
                }
                saveColorUnits(units);
            } else {
                saveColors(colors);
            }
            applyBeautifier(true, true);
        }

        /**
         * Records the picked unit's colour under its palette colour index, so onReset and
         * saveEditedColors can find it, then applies the picker colours. The picker's selected
         * index must be a valid unit position.
         */
        @Override
        public io.reactivex.Completable applyChanges() {
            SkuItem palette = skuUnit2.getSelectedPalette();
            EyeShadowSetting.ColorUnit unit = getEyeShadowSetting().getColorUnits()
                    .get(colorPickerUnit.getSelectedIndex());
            ColorStore.getInstance().addColor(palette.getSkuGuid(), palette.getGuid(), unit.colorIndex,
                    unit.getColor());
            return applyPickerColors();
        }

        /**
         * Opens the camera try-on for the current SKU, palette, pattern and sub-palette, flagged
         * to finish on return. Nothing happens if the activity is gone.
         */
        @Override
        public void onCameraClick() {
            FragmentActivity activity = EyeShadowPanel.this.getActivity();
            if (HangupListeners.isActivityAlive(activity)) {
                YMKPrimitiveData.PaletteData paletteData = skuUnit2.getSelectedPalette().getData();
                YMKPrimitiveData.PatternData patternData = skuUnit2.getSelectedPattern().getData();
                EyeShadowPanel.this.startActivity(new Intent(activity, CameraActivity.class)
                        .putExtra(EyeShadowPanel.this.getResources().getString(R.string.BACK_TARGET_FINISH), true)
                        .putExtra("SkuType", EyeShadowPanel.this.getBeautyMode().getFeatureType().toString())
                        .putExtra("SkuGuid", skuUnit2.getSkuMetadata().getGuid())
                        .putExtra("SkuItemGuid", paletteData.getGuid()).putExtra("PatternGuid", patternData.getGuid())
                        .putExtra("PaletteGuid", paletteData.getGuid())
                        .putExtra("subPalette", skuUnit2.getSelectedPalette().getSubPaletteId()));
            }
        }

        /**
         * Called from beginUpdate before an edit. If no snapshot exists yet for this palette,
         * pattern and sub-palette, it makes one. It copies the first held snapshot of the palette
         * with the current intensities, or else builds one from the setting's colours, preferring
         * ColorStore colours at each unit's index while keeping the unit's intensity.
         */
        public void saveEditedColors() {
            EyeShadowSetting setting = EyeShadowPanel.this.getEditData().getEyeShadowSetting();
            if (setting == null) {
                return;
            }
            if (!PaletteHolder.getInstance().hasPaletteWithKey(setting.getPaletteId(), setting.getPatternId(),
                    skuUnit2.getSelectedPalette().getSubPaletteId())) {
                PaletteHolder.Palette entry = PaletteHolder.getInstance().getFirstPalette(setting.getPaletteId(),
                        skuUnit2.getSelectedPalette().getSubPaletteId());
                ImmutableList.Builder<YMKPrimitiveData.ColorData> builder = ImmutableList.builder();
                if (entry != null) {
                    // Assumes the setting has at least as many colours as the copied snapshot.
                    for (int i = 0; i < entry.getColors().size(); i++) {
                        YMKPrimitiveData.ColorData color = new YMKPrimitiveData.ColorData(
                                (YMKPrimitiveData.ColorData) entry.getColors().get(i));
                        color.setIntensity(setting.getColors()
                                .get(i).getIntensity());
                        builder.add(color);
                    }
                } else {
                    List<YMKPrimitiveData.ColorData> colors = new ArrayList<>(
                            setting.getColors());
                    for (EyeShadowSetting.ColorUnit unit : setting.getColorUnits()) {
                        YMKPrimitiveData.ColorData original = unit.getColor();
                        if (ColorStore.getInstance().hasColor(skuUnit2.getSelectedPalette().getSkuGuid(),
                                skuUnit2.getSelectedPalette().getGuid(), unit.colorIndex)) {
                            YMKPrimitiveData.ColorData stored = ColorStore.getInstance().getColor(
                                    skuUnit2.getSelectedPalette().getSkuGuid(), skuUnit2.getSelectedPalette().getGuid(),
                                    unit.colorIndex);
                            if (stored != null) {
                                YMKPrimitiveData.ColorData copy = new YMKPrimitiveData.ColorData(stored);
                                copy.setIntensity(original.getIntensity());
                                colors.set(unit.colorIndex, copy);
                                continue;
                            }
                        }
                        colors.set(unit.colorIndex, original);
                    }
                    builder.addAll(colors);
                }
                PaletteHolder.Palette newEntry = new PaletteHolder.Palette.PaletteBuilder()
                        .setMode(EyeShadowPanel.this.getBeautyMode()).setMajorId(setting.getPaletteId())
                        .setMinorId(setting.getPatternId()).setSubKey(skuUnit2.getSelectedPalette().getSubPaletteId())
                        .setColors(builder.build()).build();
                PaletteHolder.getInstance().savePalette(newEntry);
            }
        }

        /**
         * Works on a copy, so the live edit data is untouched. When a held snapshot exists, each
         * colour unit is rebuilt to point at the snapshot's colours, giving the pre-edit look used
         * for compare and reset.
         */
        public MakeupLookSettings buildEditedSession() {
            YMKPrimitiveData.PaletteData paletteData = skuUnit2.getSelectedPalette().getData();
            YMKPrimitiveData.PatternData patternData = skuUnit2.getSelectedPattern().getData();
            MakeupLookSettings session = new MakeupLookSettings(EyeShadowPanel.this.getEditData());
            List<YMKPrimitiveData.ColorData> colors = PaletteHolder.getInstance().getPaletteColorsWithKey(paletteData.getGuid(),
                    patternData.getGuid(), skuUnit2.getSelectedPalette().getSubPaletteId());
            if (!CollectionUtils.isEmpty(colors)) {
                EyeShadowSetting setting = session.getEyeShadowSetting();
                List<EyeShadowSetting.ColorUnit> units = new ArrayList<>();
                for (EyeShadowSetting.ColorUnit unit : setting.getColorUnits()) {
                    units.add(new EyeShadowSetting.ColorUnit(unit.patternGuid, unit.paletteGuid,
                            unit.colorIndex, unit.layer, colors));
                }
                setting.setColorUnits(units);
                session.setEyeShadowSetting(setting);
            }
            return session;
        }

        /**
         * Clears every held snapshot for the palette and sub-palette, across all patterns.
         */
        private void clearEditedPalette(PaletteItem palette) throws Exception {
            PaletteHolder.getInstance().removePalettes(palette.getGuid(), palette.getSubPaletteId());
        }

        /**
         * The pattern is the minor id and the palette the major id, matching how saveEditedColors
         * builds the entries.
         */
        private io.reactivex.CompletableSource saveStoredPalette(PaletteHolder.Palette entry) throws Exception {
            return io.reactivex.Completable.fromAction(() -> PanelDataCenter.savePaletteColors(entry.getMinorId(), entry.getMajorId(),
                    PanelDataCenter.toColorList(entry.getColors())));
        }

        @Override
        public void onCompareReleased() {
            editHelper.hideCompareView(colorPickerUnit);
        }

        @Override
        public void onUploadConfirmed() {
            paletteAdapter.notifyDataSetChanged();
        }

        /**
         * Deferred as a Completable so the snapshot is taken only when the update chain is
         * subscribed.
         */
        @Override
        public io.reactivex.Completable beginUpdate() {
            return io.reactivex.Completable.fromRunnable(this::saveEditedColors);
        }

        @Override
        public void onComparePressed() {
            // Shows the held, pre-edit version of the look while compare is pressed.
            editHelper.showCompareView(colorPickerUnit, buildEditedSession());
        }
    }

    /**
     * Each mode is a set of flags that steer the load chain: FETCH_PALETTE refetches the list,
     * FETCH_PATTERN continues into loadPatterns, DO_APPLY saves and renders at the end,
     * RESET_PERFECT_STYLE_UNIT and SETUP_PERFECT_STYLE_BY_SETTING rebuild the style, and
     * ON_HISTORY_CHANGE keeps an unlisted palette instead of applying NONE.
     */
    public enum InitMode {
        BUILD_IMAGE(Flag.FETCH_PATTERN, Flag.DO_APPLY, Flag.RESET_PERFECT_STYLE_UNIT),
        /**
         * Without FETCH_PATTERN or FETCH_PALETTE, an unchanged SKU goes straight to selection and
         * the load ends there.
         */
        SAVE_CUSTOM_PALETTE(Flag.SETUP_PERFECT_STYLE_BY_SETTING, Flag.RESET_PERFECT_STYLE_UNIT),
        REENTER_PANEL(Flag.FETCH_PATTERN, Flag.SETUP_PERFECT_STYLE_BY_SETTING, Flag.RESET_PERFECT_STYLE_UNIT,
                Flag.ON_HISTORY_CHANGE),
        HISTORY_CHANGE(Flag.FETCH_PATTERN, Flag.SETUP_PERFECT_STYLE_BY_SETTING, Flag.RESET_PERFECT_STYLE_UNIT,
                Flag.DO_NOT_CHANGE_TAB, Flag.ON_HISTORY_CHANGE),
        HISTORY_CHANGE_FOR_PERFECT_STYLE(Flag.FETCH_PALETTE, Flag.FETCH_PATTERN, Flag.SETUP_PERFECT_STYLE_BY_SETTING,
                Flag.RESET_PERFECT_STYLE_UNIT, Flag.DO_NOT_CHANGE_TAB, Flag.ON_HISTORY_CHANGE),
        UPDATE_ITEMS(Flag.FETCH_PALETTE, Flag.FETCH_PATTERN, Flag.DO_NOT_CHANGE_TAB),
        SERIES_CHANGE(Flag.FETCH_PALETTE, Flag.FETCH_PATTERN, Flag.DO_APPLY, Flag.RESET_PERFECT_STYLE_UNIT);

        private final Set<Flag> flags;

        /**
         * The first parameter ensures every mode has at least one flag, which EnumSet.of needs.
         */
        InitMode(Flag flag, Flag... flags) {
            this.flags = EnumSet.of(flag, flags);
        }

        public final boolean doApply() {
            return flags.contains(Flag.DO_APPLY);
        }

        public final boolean doNotChangeTab() {
            return flags.contains(Flag.DO_NOT_CHANGE_TAB);
        }

        public final boolean fetchPalette() {
            return flags.contains(Flag.FETCH_PALETTE);
        }

        public final boolean fetchPattern() {
            return flags.contains(Flag.FETCH_PATTERN);
        }

        public final boolean onHistoryChange() {
            return flags.contains(Flag.ON_HISTORY_CHANGE);
        }

        public final boolean resetPerfectStyleUnit() {
            return flags.contains(Flag.RESET_PERFECT_STYLE_UNIT);
        }

        public final boolean setupPerfectStyleBySetting() {
            return flags.contains(Flag.SETUP_PERFECT_STYLE_BY_SETTING);
        }

        public enum Flag {
            FETCH_PALETTE,
            FETCH_PATTERN,
            DO_APPLY,
            SETUP_PERFECT_STYLE_BY_SETTING,
            RESET_PERFECT_STYLE_UNIT,
            DO_NOT_CHANGE_TAB,
            ON_HISTORY_CHANGE
        }
    }

    /**
     * Removes a palette from the list and then selects the palette that takes its place.
     */
    public abstract static class PaletteSelectionTask implements Runnable {
        /**
         * Id of the row to select once the removed row was the selected one; null when none was
         * found.
         */
        public String nextPaletteId;
        /**
         * Id of a selection below the removed row, whose position shifts up by one after removal.
         */
        public String previousPaletteId;
        public final PerfectStylePaletteAdapter adapter;
        public final int position;

        public PaletteSelectionTask(PerfectStylePaletteAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        /**
         * Looks positions up by id after the removal, so shifted rows are found correctly. A next
         * id triggers the full onSelect; a previous id only moves the adapter selection.
         */
        public final void restoreSelection() {
            String nextId = nextPaletteId;
            if (nextId != null) {
                onSelect(adapter.findPosition(nextId));
            } else if (!TextUtils.isEmpty(previousPaletteId)) {
                int previousPosition = adapter.findPosition(previousPaletteId);
                adapter.setSelectedPosition(previousPosition);
            }
        }

        /**
         * A selection above the removed row needs nothing. For example, removing row 2 while row 5
         * is selected keeps row 5's id, which sits at position 4 afterwards.
         */
        public final void rememberSelection() {
            if (adapter.hasSelection()) {
                int selection = adapter.getSelectedPosition();
                if (position == selection) {
                    findNextSelection();
                } else if (position < selection) {
                    previousPaletteId = adapter.getSelectedItem().getId();
                }
            }
        }

        /**
         * Prefers the row after the removed one, then the row before it unless that is the "none"
         * row, then the default row if that is not the one being removed.
         */
        public final void findNextSelection() {
            if (position + 1 < adapter.getItemCount()) {
                nextPaletteId = adapter.getItem(position + 1).getId();
            } else {
                if (position - 1 >= 0 && !adapter.isNoneItem(position - 1)) {
                    nextPaletteId = adapter.getItem(position - 1).getId();
                    return;
                }
                if (!adapter.hasNoPalettes() && adapter.getDefaultPosition() != position) {
                    nextPaletteId = adapter.getItem(adapter.getDefaultPosition()).getId();
                }
            }
        }

        /**
         * The selection must be remembered before removeAt shifts positions.
         */
        @Override
        public final void run() {
            rememberSelection();
            adapter.removeAt(position);
            restoreSelection();
        }

        public abstract void onSelect(int position);
    }

    /**
     * Two tabs, palette then pattern, plus a button that opens the palette browser.
     */
    public abstract static class EyeShadowTabUnit extends FeatureTabUnit {
        public View.OnClickListener browserClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EyeShadowTabUnit.this.onBrowserOpened(view);
            }
        };
        public final View tabContainer;
        public final FeatureTabUnit.ColorTab paletteTab;
        public final FeatureTabUnit.PatternTab patternTab;
        public final List<FeatureTabUnit.TabItem> tabs;
        public final View openBrowserButton;

        public EyeShadowTabUnit(View view) {
            super(view);
            tabContainer = view.findViewById(R.id.tabContainerView);
            paletteTab = new FeatureTabUnit.ColorTab() {
                @Override
                public void onTabSelected(View tabView, int index, boolean selected) {
                    EyeShadowTabUnit.this.onPaletteTabSelected(tabView, index, selected);
                }

                @Override
                public String getTabName() {
                    return FeatureTabUnit.FeatureTab.PALETTE.getValue();
                }
            };
            patternTab = new FeatureTabUnit.PatternTab() {
                @Override
                public void onTabSelected(View tabView, int index, boolean selected) {
                    EyeShadowTabUnit.this.onPatternTabSelected(tabView, index, selected);
                }
            };
            // This order gives the tab indices passed to the callbacks, which the panel uses as
            // flipper child indices.
            tabs = Arrays.asList(new FeatureTabUnit.TabItem[]{paletteTab, patternTab});
            openBrowserButton = view.findViewById(R.id.openPaletteBrowserBtn);
            openBrowserButton.setOnClickListener(browserClickListener);
        }

        @Override
        public List<FeatureTabUnit.TabItem> getTabs() {
            return tabs;
        }

        public abstract void onPaletteTabSelected(View view, int index, boolean selected);

        public abstract void onBrowserOpened(View view);

        public abstract void onPatternTabSelected(View view, int index, boolean selected);

        public void setBrowserClickable(boolean clickable) {
            openBrowserButton.setClickable(clickable);
        }

        public final void setTabContainerVisibility(int visibility) {
            tabContainer.setVisibility(visibility);
        }

        public void setBrowserVisible(boolean visible) {
            // GONE rather than INVISIBLE, so non-perfect SKUs do not reserve space for the button.
            openBrowserButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public final class PatternFetchCallback extends InitModeCallback<List<EyeShadowPatternAdapter.PatternItem>> {
        public PatternFetchCallback(@NonNull InitMode mode, Session session) {
            super(mode, session);
        }

        /**
         * A new adapter is made for each result. The pattern to select is the SKU unit's pattern
         * when the mode applies, otherwise the one in the setting. It is selected only if it is
         * listed and a non-header palette is selected; otherwise NONE is stored. Perfect style
         * then reloads style colours and syncs the browser. An empty list ends loading here.
         */
        private io.reactivex.CompletableSource applyPatterns(List<EyeShadowPatternAdapter.PatternItem> items) throws Exception {
            recreatePatternList();
            if (items != null && !items.isEmpty()) {
                patternAdapter.setItems(items);
                String patternId = mode.doApply() ? skuUnit2.getSelectedPattern().getGuid()
                        : getEyeShadowSetting().getPatternId();
                int position = patternAdapter.indexOfGuid(patternId);
                PatternItem pattern;
                if (position >= 0 && paletteAdapter.hasSelectedNonHeader()) {
                    patternAdapter.setSelectedPosition(position);
                    pattern = patternAdapter.getSelectedItem().getPatternItem();
                    scrollToSelected(patternRecycler);
                } else {
                    pattern = PatternItem.NONE;
                    skuUnit2.setSelectedPattern(pattern);
                    patternAdapter.clearSelection();
                }
                if (skuUnit2.isPerfectStyle()) {
                    // Modes that rebuild from the setting keep the restored intensities; others
                    // let the style manager choose them.
                    List patternColors = mode.setupPerfectStyleBySetting()
                            ? eyeShadowUnit.currentStyle().intensities() : null;
                    io.reactivex.Completable applyPattern = eyeShadowUnit.loadPatternColors(pattern, patternColors);
                    return applyPattern.andThen(syncBrowserSelection(skuUnit2.getSkuMetadata()))
                            .doOnComplete(() -> refreshStateControls());
                }
                return io.reactivex.Completable.complete();
            }
            onLoadingFinished();
            return io.reactivex.Completable.complete();
        }

        /**
         * Shows the pattern detail, then saves and renders only in modes flagged DO_APPLY.
         */
        private io.reactivex.CompletableSource applyAfterPatterns() throws Exception {
            onPatternTabShown(true);
            if (mode.doApply()) {
                return applyPaletteOrPatternChange();
            }
            return io.reactivex.Completable.complete();
        }

        /**
         * The apply chain gets its own session. onLoadingFinished runs only if the chain
         * completes; on error only the session closes.
         */
        @Override
        public void onSuccess(@Nullable List<EyeShadowPatternAdapter.PatternItem> items) {
            Session session = EyeShadowPanel.this.openSession();
            io.reactivex.Completable completable = io.reactivex.Completable.defer(() -> applyPatterns(items)).andThen(io.reactivex.Completable.defer(() -> applyAfterPatterns()))
                    .doFinally(session::close);
            EyeShadowPanel.this.addDisposable(completable.subscribe(() -> onLoadingFinished(), ErrorConsumers.DEFAULT));
        }

        public final void recreatePatternList() {
            initPatternAdapter();
            initPatternRecycler();
        }

        private void refreshStateControls() throws Exception {
            refreshEditControls(eyeShadowUnit.currentStyle());
        }

        /**
         * A failed pattern build is only logged; loading stays marked.
         */
        @Override
        public void onFailure(Throwable error) {
            Log.errorThrowable(TAG, "PatternFetchCallback", error);
        }
    }

    public final class PaletteFetchCallback extends InitModeCallback<List<PaletteItem>> {
        public PaletteFetchCallback(@NonNull InitMode mode, Session session) {
            super(mode, session);
        }

        /**
         * The list is refreshed with the palettes whose thumbnails are now filled in, then
         * selection runs in the same mode.
         */
        private void applyFetchedPalettes(List<PaletteItem> palettes) throws Exception {
            paletteAdapter.refreshItems(palettes);
            initPaletteSelection(mode);
        }

        @Override
        public void onSuccess(@Nullable List<PaletteItem> palettes) {
            // With no palettes, loading ends at once. A thumbnail fetch error also ends loading,
            // so deferred requests are released.
            if (palettes != null && !palettes.isEmpty()) {
                io.reactivex.disposables.Disposable disposable = fetchPaletteImages(palettes).subscribeOn(YmkDatabase.queryScheduler).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(result -> applyFetchedPalettes(result), error -> {
                            logFetchError(error);
                            onLoadingFinished();
                        });
                EyeShadowPanel.this.addDisposable(disposable);
                return;
            }
            onLoadingFinished();
        }

        private void logFetchError(Throwable error) throws Exception {
            Log.debugThrowable(TAG, "PaletteFetchCallback(): error!", error);
        }

        @Override
        public void onFailure(Throwable error) {
            Log.errorThrowable(TAG, "PaletteFetchCallback", error);
        }
    }

    /**
     * Carries the load's mode and the pending session from createPendingTask; cleanup closes that
     * session for both success and failure.
     */
    public abstract static class InitModeCallback<Result> extends DefaultFutureCallback<Result> {
        public final InitMode mode;
        public final Session session;

        public InitModeCallback(@NonNull InitMode mode, @NonNull Session session) {
            this.mode = mode;
            this.session = session;
        }

        @Override
        public void cleanup() {
            session.close();
        }
    }

    /**
     * Writes style manager changes into the setting and triggers renders.
     */
    public final class PaletteChangeListener
            implements StyleManager.StyleChangeListener, StyleManager.SaveListener {
        public PaletteChangeListener() {}

        /**
         * Until the change is finished, the update is neither committed nor a full one. The commit
         * comes later through onSave.
         */
        @Override
        public void onStyleChanged(StyleState state, boolean fromUser, boolean finished) {
            // Only user changes render; programmatic ones are ignored.
            if (fromUser) {
                eyeShadowUnit.setBusy(true);
                applyState(state);
                applyBeautifier(false, finished);
            }
        }

        @Override
        public void onSave(StyleState state) {
            applyState(state);
            applyBeautifier(true, true);
        }

        /**
         * Resets the apply event, reselects the SKU's pattern row, stores the colours and palette,
         * and re-syncs the selected list row and its edit controls. The selected item must be a
         * perfect-style row, because it is cast unchecked.
         */
        public final void applyState(StyleState state) {
            resetApplyEvent();
            selectPatternItem(skuUnit2.getSelectedPattern());
            saveColors(state.copyColorList());
            savePalette(state.getPaletteItem());
            if (paletteAdapter.hasSelection()) {
                PerfectStylePaletteAdapter.PaletteItem item = (PerfectStylePaletteAdapter.PaletteItem) paletteAdapter.getSelectedItem();
                eyeShadowUnit.applySku(item.getPalette(), item);
                refreshEditControls(item.copyStyle());
            }
        }
    }

    /**
     * colorCount is the palette size for each category; FAVORITE uses 0 and UNDEFINED uses -1, so
     * neither collides with a real count in fromColorCount.
     */
    public enum PaletteCategory {
        UNDEFINED(-1, "", 0, ""),
        FAVORITE(0, SkuTemplateUtils.getImagePath("img_favorite_color.png"), R.string.eye_shadow_category_favorite,
                "Eyeshadow_favorite_color"),
        COLOR_5(5, SkuTemplateUtils.getImagePath("img_5color.png"), R.string.eye_shadow_category_5_colors,
                "Eyeshadow_5color"),
        COLOR_4(4, SkuTemplateUtils.getImagePath("img_4color.png"), R.string.eye_shadow_category_4_colors,
                "Eyeshadow_4color"),
        COLOR_3(3, SkuTemplateUtils.getImagePath("img_3color.png"), R.string.eye_shadow_category_3_colors,
                "Eyeshadow_3color"),
        COLOR_2(2, SkuTemplateUtils.getImagePath("img_2color.png"), R.string.eye_shadow_category_2_colors,
                "Eyeshadow_2color"),
        COLOR_1(1, SkuTemplateUtils.getImagePath("img_1color.png"), R.string.eye_shadow_category_1_colors,
                "Eyeshadow_1color");

        /**
         * Declared after the constants, so values() is filled when findDefault runs; it resolves
         * to the 3-colour category.
         */
        public static final PaletteCategory DEFAULT = findDefault();
        public final int colorCount;
        public final String imagePath;
        public final int textRes;
        public final String eventName;

        PaletteCategory(int colorCount, String imagePath, int textRes, String eventName) {
            this.colorCount = colorCount;
            this.imagePath = imagePath;
            this.textRes = textRes;
            this.eventName = eventName;
        }

        /**
         * The AssertionError is reached only if no category has 3 colours.
         */
        public static PaletteCategory findDefault() {
            for (PaletteCategory category : values()) {
                if (category.colorCount == 3) {
                    return category;
                }
            }
            throw new AssertionError();
        }

        /**
         * Unknown counts give UNDEFINED, which findCategoryPosition maps to the default category.
         */
        public static PaletteCategory fromColorCount(int colorCount) {
            for (PaletteCategory category : values()) {
                if (category.colorCount == colorCount) {
                    return category;
                }
            }
            return UNDEFINED;
        }
    }

    /**
     * The save methods return MODIFIED only when they changed the setting.
     */
    public enum SavingResult {
        UNCHANGED(false),
        MODIFIED(true);

        private final boolean isSuccess;

        SavingResult(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }

        /**
         * True for MODIFIED, false for UNCHANGED.
         */
        public boolean isModified() {
            return isSuccess;
        }
    }
}
