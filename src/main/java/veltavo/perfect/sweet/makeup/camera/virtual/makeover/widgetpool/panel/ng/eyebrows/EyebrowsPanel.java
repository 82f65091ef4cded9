/*
 * Runs the eyebrow editing panel: it loads the current SKU's palette and pattern lists off the
 * main thread, shows them in two grids, and mirrors each selection into the adapters, the
 * SkuUnit2, the Stylist singleton and StatusManager. After a selection or a slider change,
 * applySaveAndSync rebuilds an EyebrowSetting from the selected items and the seek bars and stores
 * it in the look settings, and applyPreview then asks the beautifier to render it. Setup runs in a
 * fixed order: onActivityCreated runs initOnFlow, which builds views, seek bars, tabs and skuUnit,
 * then initialises the Stylist and patternParamsMap in the background, and finally initColorPicker
 * on the main thread. Templates enter through createTemplateObservable, and the palette list,
 * palette colors and pattern list then load one after another before onPatternsLoaded picks a tab.
 * Shared flags such as perfectSelectDefault, isApplyingTemplate, isSaving and currentTaskInfo
 * carry state between these asynchronous steps.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyebrows;

import app.colorlist.ColorItemAdapter;
import app.colorlist.SelectableAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.CameraActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKApplyBaseEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKSaveEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKTryoutEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.MakeupSetting;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.SkuTemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.FeatureTabUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.face.EyebrowDataSync;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.ColorPickerCallbacks;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.ColorPickerUnit;

import app.beauty.settings.BeautyEffectBuilder;

import app.futures.DefaultFutureCallback;

import checks.Preconditions2;

import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import app.util.ActivityUtils;
import app.util.CollectionUtils;
import app.util.ResourceUtils;

import executor.AppSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.colorpalette.ColorStore;
import app.colorpalette.PaletteHolder;

import app.beautifier.EditingSessionPanel;

import com.google.gson.JsonObject;

import makeup.pattern.PatternData;

import rx.CompletableObservers;
import rx.ErrorConsumers;

import app.content.ColorResources;
import app.content.RangeOffsetMapper;
import app.content.SkuDownloader;

import app.concurrent.MainThread;

import app.editflow.ScrollHelper;
import app.editflow.Session;
import app.editflow.UiActions;

import w.BarrierView;
import w.dialogs.BusyIndicatorDialog;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

/**
 * Inflates panel_eyebrows and registers most of its RxJava chains with addDisposable. Nearly every
 * method reads paletteAdapter, patternAdapter, skuUnit or the seek bars, so they need
 * initPanelViews and the first palette and pattern load to have run.
 */
public class EyebrowsPanel extends EditingSessionPanel {

    /**
     * Defaults for 2D patterns, read once from the ORIGINAL and ART_DESIGN eyebrow modes.
     * getIntensityDefault, getShapeDefault, initPatternDefaults and PatternApplyRequest use them
     * whenever no stored value applies.
     */
    public static final int ORIGINAL_DEFAULT_INTENSITY = YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultIntensity();
    public static final int ORIGINAL_DEFAULT_SHAPE = YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultShape();
    public static final int ART_DESIGN_DEFAULT_INTENSITY = YMKPrimitiveData.EyebrowMode.ART_DESIGN.getDefaultIntensity();
    public static final int ART_DESIGN_DEFAULT_SHAPE = YMKPrimitiveData.EyebrowMode.ART_DESIGN.getDefaultShape();
    /**
     * When a try-it template's SKU guid is in this set, onTemplateSkuLoaded sets preferPatternTab,
     * so the pattern tab opens instead of the color tab.
     */
    public static final Set<String> KAI_SKU_GUIDS = ImmutableSet.of(
            "KAIDEL_20151217_BR_01",
            "KAIDEL_20151217_BR_02",
            "KAIDEL_20151217_BR_03",
            "KAIDEL_20151217_BR_04");

    /**
     * Set while a template loads. onPatternsLoaded then opens the pattern tab, and the flag is
     * cleared after every successful render in applyPreview.
     */
    public boolean preferPatternTab;
    /**
     * True when the template payload is a SkuTryItUrl. It only matters for the KAI_SKU_GUIDS check
     * that sets preferPatternTab.
     */
    public boolean isTryItTemplate;
    /**
     * Taken from the template id through KaiPattern.fromGuid; stays NONE for other ids.
     * isKaiPatternActive compares it with the saved pattern guid to pick the busy message.
     */
    public KaiPattern kaiPattern;
    public ColorPickerUnit colorPickerUnit;
    public View tabContainerView;
    public RecyclerView tabRecyclerView;
    public EyeBrowsTabCategoryAdapter tabCategoryAdapter;
    public View toolView;
    public SeekBarUnit archSeekBar;
    public SeekBarUnit thicknessSeekBar;
    public SeekBarUnit.DualTitleSeekBarUnit leftRightSeekBar;
    public SeekBarUnit.DualTitleSeekBarUnit topBottomSeekBar;
    public View placementView;
    /**
     * Flip flags are written only by setBrowValues and read back when getEyebrowSettings builds a
     * 3D setting.
     */
    public boolean leftFlipped;
    public boolean rightFlipped;
    /**
     * Set by any seek bar while its save is in flight, which makes that bar report busy. It is
     * cleared on save error, in the render callback's cleanup, or when applyPreview throws.
     */
    public boolean isSaving;
    /**
     * Created in initSkuPanel. It holds the selected SKU, palette item and pattern item, which
     * most methods read as the source of truth.
     */
    public SkuUnit2 skuUnit;
    public SeekBarUnit intensitySeekBar;
    public SeekBarUnit shapeSeekBar;
    public FeatureTabUnit featureTabUnit;
    public ViewFlipper categoryFlipper;
    public RecyclerView paletteGridView; // color palette view
    public RecyclerView patternGridView; // pattern grid view
    public EyebrowsPaletteAdapter paletteAdapter;
    public EyebrowsPatternAdapter patternAdapter;
    /**
     * Wraps skuUnit's SKU panel. When its item list reloads successfully it selects pattern
     * position 1 and applies it through loadPatternAndState.
     */
    public SkuUnit skuItemUnit;
    /**
     * Makes the template flow select and render default items. initPattern, onPatternsLoaded and
     * the preview helpers clear it once the defaults have been applied.
     */
    public boolean perfectSelectDefault;
    /**
     * Set in onTemplateSkuLoaded and cleared in onPatternSizeLoaded. While true,
     * applyPreviousState reads the session's eyebrow setting, and a sku-checking
     * PatternApplyRequest skips applyRenderParams unless perfectSelectDefault is also set.
     */
    public boolean isApplyingTemplate;
    /**
     * The render task started by applyPreview. While it is non-null, loadPatternAndState ignores
     * new pattern taps; the task's success or failure callback clears it only if it is still this
     * same instance.
     */
    public BeautifierTaskInfo currentTaskInfo;
    /**
     * Color tab first, pattern tab second. switchTab indexes this list by TabCategory ordinal, so
     * the order must match COLOR and PATTERN.
     */
    public final List<FeatureTabUnit.TabItem> tabItems = new ArrayList<>();
    /**
     * Model-scale geometry set only by setBrowValues or on3dBrowValuesChanged. The start values -1
     * and -1000 are kept until one of those runs; -1000 is the same unset marker that
     * setBrowValues replaces with the default location.
     */
    public int oversizedRatio = -1;
    public int headLocation = -1000;
    public int tailLocation = -1000;
    /**
     * Returned from getSkuPanelState so the SKU panel can call back into this panel.
     */
    public final SkuPanel.SkuCallback skuPanelCallback = new EyebrowsPanelTarget(this);
    /**
     * Intensity and shape per pattern mode, filled for all five modes by initPatternDefaults.
     * putPatternParams only replaces existing keys, so nothing is stored before that first fill.
     */
    public final Map<PatternMode, PatternParams> patternParamsMap = new EnumMap<>(PatternMode.class);

    /**
     * Click action for the palette's NONE cell. An original-3D pattern in perfect mode selects the
     * cell like a color, any other perfect mode resets both grids to position 0, and outside
     * perfect mode it goes through the palette-click path that reloads patterns and saves. It
     * always reports the click as handled.
     */
    private boolean onPaletteNoneTap(SelectableAdapter.SelectableViewHolder holder) {
        if (isOriginalEyebrowMode2(skuUnit.getPatternItem().getData())) {
            onPaletteItemSelect(holder);
        } else if (isPerfectMode()) {
            onPaletteDefaultSelect();
        } else {
            onPaletteItemClick(holder);
        }
        return true;
    }

    /**
     * Runs on the io scheduler from initPatterns. With palette position 0 selected, it asks the
     * palette adapter for the SKU variants; otherwise it uses the SKU unit's full pattern list.
     */
    private List loadPatternItems() throws Exception {
        return paletteAdapter != null && isColorTabSelected()
                ? paletteAdapter.loadSkuVariants(skuUnit)
                : skuUnit.getPatternItems();
    }

    /**
     * Third step of initPatterns, after the pattern grid is filled. It picks the pattern to
     * select, writes it to StatusManager, skuUnit and the Stylist, optionally restores stored
     * slider values, and saves the pattern and palette guids.
     */
    private io.reactivex.CompletableSource initPattern(boolean applyStateBeforeLoadSku, boolean isPerfectSelectDefault, List list) throws Exception {
        // With applyStateBeforeLoadSku in perfect mode, the first pattern item is used unless
        // the brows carry an edit flag (EyebrowDataSync), which keeps the current one.
        selectPatternItem((applyStateBeforeLoadSku && isPerfectMode() && !EyebrowDataSync.isEyebrowFlagged(getLookSettings())
                ? patternAdapter.getItem(0).getPatternItem()
                : skuUnit.getPatternItem()).getData());
        // Without a selected grid item, the NONE placeholder is used so that the next check can
        // stop the step.
        SkuUnit2.PatternItem patternHolder;
        if (patternAdapter.hasSelection()) {
            patternHolder = patternAdapter.getSelectedItem().getPatternItem();
        } else {
            patternHolder = SkuUnit2.PatternItem.NONE;
        }
        // Completing here instead of failing lets the surrounding template chain go on to
        // onPatternsLoaded and refreshPanelState.
        if (patternHolder == SkuUnit2.PatternItem.NONE) {
            Log.errorThrowable("EyebrowsPanel", "[initPattern]", new Throwable(patternHolder + "patternHolder is null!"));
            return io.reactivex.Completable.complete();
        }
        // Same three-way update as applyPatternHolder: StatusManager guid, then skuUnit, then
        // Stylist.
        setPatternGuid(patternHolder.getGuid());
        skuUnit.setPatternItem(patternHolder);
        Stylist.getInstance().setPattern(patternHolder);
        // Stored slider values are reloaded only for a default selection or a template; a plain
        // reload keeps the current sliders.
        if (isPerfectSelectDefault || isApplyingTemplate) {
            applyPreviousState();
        }
        // The Boolean result of the save is dropped; a refused save (empty guid) still lets the
        // chain complete.
        return saveMakeupState(patternHolder.getGuid(), skuUnit.getPaletteItem().getGuid()).ignoreElement();
    }

    /**
     * 3D patterns take the 3D default of the ORIGINAL or ART_DESIGN mode; 2D patterns use the
     * cached constants. For example, is3D false with isOriginalMode true returns
     * ORIGINAL_DEFAULT_INTENSITY.
     */
    public static int getIntensityDefault(boolean is3D, boolean isOriginalMode) {
        if (is3D) {
            return (isOriginalMode ? YMKPrimitiveData.EyebrowMode.ORIGINAL
                    : YMKPrimitiveData.EyebrowMode.ART_DESIGN)
                    .getDefault3DIntensity();
        }
        return isOriginalMode ? ORIGINAL_DEFAULT_INTENSITY : ART_DESIGN_DEFAULT_INTENSITY;
    }

    /**
     * Last user-visible step of initPatterns. A default selection is logged and rendered with
     * history, and the color picker is refreshed from the sliders.
     */
    private void onPatternsLoaded(boolean isPerfectSelectDefault, boolean checkSkuState) {
        if (isPerfectSelectDefault) {
            logTryoutPattern(YMKTryoutEvent.EyeBrowPattern.EYEBROWS);
            applyPreview(true, true);
        }
        // Cleared here so that later selections are not treated as template defaults.
        perfectSelectDefault = false;
        updateColorPicker();
        // A state restore (checkSkuState true) keeps the current tab. Otherwise the pattern tab is
        // chosen when preferPatternTab is set or in perfect mode; for example, a plain SKU
        // template outside perfect mode opens COLOR.
        if (!checkSkuState) {
            switchTab(!preferPatternTab && !isPerfectMode() ? TabCategory.COLOR : TabCategory.PATTERN);
        }
    }

    /**
     * Mirror of getIntensityDefault for the shape slider: 3D default shape of the chosen mode, or
     * the cached 2D constants.
     */
    public static int getShapeDefault(boolean is3D, boolean isOriginalMode) {
        if (is3D) {
            return (isOriginalMode ? YMKPrimitiveData.EyebrowMode.ORIGINAL
                    : YMKPrimitiveData.EyebrowMode.ART_DESIGN)
                    .getDefault3DShape();
        }
        return isOriginalMode ? ORIGINAL_DEFAULT_SHAPE : ART_DESIGN_DEFAULT_SHAPE;
    }

    /**
     * Runs from doOnComplete in initPatterns, which also fires after onErrorComplete swallowed a
     * failure, so the tabs and sliders are always brought in line with the current pattern.
     */
    private void refreshPanelState() throws Exception {
        updateTabVisibility();
        updateSeekBarsOrTool();
    }

    /**
     * Click action for the pattern NONE cell. Perfect mode selects it as a pattern; otherwise it
     * uses the palette-click path with the same adapter position.
     */
    private boolean onPatternNoneTap(SelectableAdapter.SelectableViewHolder holder) {
        if (isPerfectMode()) {
            onPatternItemSelect(holder);
        } else {
            onPaletteItemClick(holder);
        }
        return true;
    }

    /**
     * Reads the palette guid of the current session's eyebrow setting, or returns an empty string
     * when the session has none. onPaletteColorsLoaded compares against it to skip re-applying the
     * same palette.
     */
    public static String getCurrentPaletteGuid() {
        MakeupLookSettings.EyebrowSetting thumbnail = StatusManager.getInstance().getCurrentSession().getCurrentSessionState().getDataEditCenter().getEyebrowSetting();
        return thumbnail != null ? thumbnail.getPaletteGuid() : "";
    }

    /**
     * Called by SkuUnit2 when another SKU is picked. It clears the Stylist, syncs the unit, reruns
     * the whole palette/pattern load with default selection unless one is already pending, and
     * tells the color picker about the new SKU.
     */
    private void onSkuSelected(SkuUnit2 source, SkuInfo info, boolean applyNow) {
        Stylist.getInstance().reset();
        updateSkuFromPanel(source);
        applyColorSettingsAndSaveFlow(!perfectSelectDefault, false, true).subscribe(CompletableObservers.empty());
        colorPickerUnit.onSkuChanged(info.getGuid());
    }

    /**
     * Runs after skuUnit.restoreState for an undo/redo-style image state change. stylableSkuLoaded
     * is always TRUE because the caller uses toSingleDefault. sameSku compares the restored SKU
     * with the one captured before the restore.
     */
    private io.reactivex.CompletableSource onStateLoaded(String oldSkuGuid, SessionState sessionState, Boolean stylableSkuLoaded) throws Exception {
        boolean sameSku = skuUnit.getSkuInfo().getGuid().equals(oldSkuGuid);
        boolean isStylableSku = skuUnit.getPatternItem().getData().getEyebrowMode().is3D();
        MakeupLookSettings settings = sessionState.getDataEditCenter();
        // With no eyebrow setting in the new state, the brows are reset. When no pattern is
        // selected and the SKU is the no-SKU entry, both grids go to position 0; otherwise the SKU
        // defaults are applied and the palette list is rebuilt only when the SKU changed.
        if (!isStateEditable(sessionState)) {
            resetSeekBars();
            if (skuUnit.getPatternItem() == SkuUnit2.PatternItem.NONE && SkuManager2.isNoSku(skuUnit.getSkuInfo().getMetadata())) {
                paletteAdapter.setSelectedPosition(0);
                skuUnit.setPaletteItem(paletteAdapter.getSelectedItem().getPaletteItem());
                patternAdapter.setSelectedPosition(0);
                SkuUnit2.PatternItem patternHolder = patternAdapter.getSelectedItem().getPatternItem();
                skuUnit.setPatternItem(patternHolder);
                updateTabVisibility();
            } else {
                resetSkuSeekBars(isStylableSku, !sameSku);
                updateTabVisibility();
            }
            return io.reactivex.Completable.complete();
        }
        // With a stored setting, the sliders are restored from it: 2D patterns directly, 3D
        // patterns either from the setting or by reloading the mask.
        MakeupLookSettings.EyebrowSetting general = settings.getEyebrowSetting();
        io.reactivex.Completable loadIntensityShape;
        // 2D case: stored intensity (a float, truncated) and definition are used, or the 2D
        // defaults when the setting is missing.
        if (!isStylableSku) {
            SkuUnit2.RenderParams renderParams = new SkuUnit2.RenderParams.RenderParamsBuilder()
                    .setIntensity((int) (general != null ? general.getIntensity() : getIntensityDefault(false, isOriginalEyebrowMode())))
                    .setShape(general != null ? general.getBrowDefinition() : getShapeDefault(false, isOriginalEyebrowMode()))
                    .build();
            intensitySeekBar.setProgressValue(renderParams.getIntensity());
            shapeSeekBar.setProgressValue(renderParams.getShape());
            loadIntensityShape = io.reactivex.Completable.complete();
        } else {
            // A stored 2D setting does not fit the original 3D pattern in perfect mode, so that
            // combination is treated as missing and the mask is loaded instead.
            boolean needReload = isOriginalEyebrowMode2(skuUnit.getPatternItem().getData())
                    && general != null && !general.is3D();
            if (general != null && !needReload) {
                // An intensity of -1.0F marks an unset value and falls back to the 3D default.
                intensitySeekBar.setProgressValue(general.getIntensity() != -1.0F
                        ? (int) general.getIntensity()
                        : getIntensityDefault(true, isOriginalEyebrowMode()));
                setBrowValues(general.getBrowDefinition(),
                        general.getBrowCurvature(),
                        general.getBrowThickness(),
                        general.getBrowPositionX(),
                        general.getBrowPositionY(),
                        general.getOversizedRatio(),
                        general.isLeftFlipped(),
                        general.isRightFlipped(),
                        general.getBrowHeadLocation(),
                        general.getBrowTailLocation());
                loadIntensityShape = io.reactivex.Completable.complete();
            } else {
                loadIntensityShape = loadPatternAndMask(false, false);
            }
        }
        io.reactivex.Completable loadPalette;
        // Same SKU: the selected palette and pattern are pushed back into the Stylist and the
        // grids and saved without reloading lists. A changed SKU reruns the palette flow with
        // checkSkuState true, so onPatternsLoaded leaves the tab alone.
        if (sameSku) {
            SkuUnit2.PaletteItem paletteHolder = skuUnit.getPaletteItem();
            Stylist.getInstance().setPalette(paletteHolder);
            selectPaletteItem(paletteHolder);
            List<YMKPrimitiveData.ColorData> colorSwatchList = PanelDataCenter.getColorList(paletteHolder.getData());
            // An empty color list keeps whatever colors the Stylist already holds.
            if (!CollectionUtils.isEmpty(colorSwatchList)) {
                Stylist.getInstance().setColors(colorSwatchList);
            }
            SkuUnit2.PatternItem patternHolder = skuUnit.getPatternItem();
            YMKPrimitiveData.PatternData primitiveItem = patternHolder.getData();
            Stylist.getInstance().setPattern(patternHolder);
            selectPatternItem(primitiveItem);
            loadPalette = saveMakeupState(patternHolder.getGuid(), paletteHolder.getGuid()).ignoreElement();
        } else {
            loadPalette = applyColorSettingsAndSaveFlow(false, true, false);
        }
        updateTabVisibility();
        // Slider values (and any mask load) finish before the palette step starts.
        return loadIntensityShape.andThen(loadPalette);
    }

    /**
     * Final step of a state restore. With palette position 0 the geometry sliders are zeroed and
     * intensity/shape hidden; otherwise the slider visibility follows the pattern and the unit is
     * synced.
     */
    private void onStateApplied() throws Exception {
        if (isColorTabSelected()) {
            resetSeekBarsAndPanel();
        } else {
            updateSeekBarsOrTool();
            updateSkuFromPanel(skuUnit);
        }
    }

    /**
     * Runs on the main thread after reloadPatterns has loaded the new pattern list. It selects
     * pattern position 0, ends any default selection, and scrolls both grids.
     */
    private void resetPatternAndScroll(int paletteIndex) throws Exception {
        patternAdapter.setSelectedPosition(0);
        perfectSelectDefault = false;
        ScrollHelper.postScrollIntoViewDefault(paletteGridView, paletteIndex);
        ScrollHelper.postScrollIntoViewDefault(patternGridView, 0);
    }

    /**
     * Appended to the template flow. It syncs the unit when the view exists and, with palette
     * position 0 and no original-3D pattern, reloads patterns for position 0 and saves.
     */
    private void refreshSelection() throws Exception {
        if (getView() != null) {
            updateSkuFromPanel(skuUnit);
        }
        if (isColorTabSelected() && !isOriginalEyebrowMode2(skuUnit.getPatternItem().getData())) {
            selectPaletteAndSave(0, perfectSelectDefault);
        }
    }

    /**
     * Template entry after the SKU lists load. isGetListSuccess (or perfect mode with no pattern
     * guid yet) turns on default selection, and the flags set here steer initPattern,
     * onPatternsLoaded and PatternApplyRequest further down the chain.
     */
    private io.reactivex.CompletableSource onTemplateSkuLoaded(MakeupSetting setting, Boolean isGetListSuccess) throws Exception {
        boolean booleanValue = isGetListSuccess;
        perfectSelectDefault = booleanValue || isPerfectMode() && TextUtils.isEmpty(skuUnit.getPatternItem().getGuid());
        isApplyingTemplate = true;
        // Only the payload type decides whether this is a try-it template.
        isTryItTemplate = setting.getPayload() instanceof SkuTemplateUtils.SkuTryItUrl;
        // A color-picker template starts from builder-default brow geometry in both the session
        // and the look settings.
        if (setting.getPayload() instanceof ColorPickerUnit.PickerParams) {
            syncSessionSettings();
        }
        // Perfect mode always prefers the pattern tab; otherwise only a try-it template on one of
        // KAI_SKU_GUIDS does.
        preferPatternTab = isPerfectMode() || isTryItTemplate && KAI_SKU_GUIDS.contains(skuUnit.getSkuInfo().getGuid());
        kaiPattern = KaiPattern.fromGuid(setting.getId());
        colorPickerUnit.onSkuChanged(skuUnit.getSkuInfo().getGuid());
        // Part of the panel's template flow (busy until it ends, dropped with the panel): the lists
        // load and the selection refreshes before the user can tap, and never after the panel is gone.
        return applyColorSettingsAndSaveFlow(perfectSelectDefault, false, false)
                .andThen(io.reactivex.Completable.fromAction(this::refreshSelection));
    }

    /**
     * Continues saveSelection. needApply true (a user palette click) clears the Stylist and
     * renders with history. In every case the geometry sliders are zeroed and intensity/shape
     * hidden afterwards.
     */
    private void onSelectionSaved(boolean needApply, Boolean saved) throws Exception {
        if (needApply) {
            Stylist.getInstance().reset();
            applyPreview(true, true);
        }
        resetSeekBarsAndPanel();
    }

    /**
     * Copies only curvature, thickness, definition, head and tail; colors, intensity, position and
     * flips are left as they are. A null destination is skipped; the source must not be null.
     */
    public static void copyEyebrowSettings(MakeupLookSettings.EyebrowSetting source,
                                           MakeupLookSettings.EyebrowSetting dest) {
        if (dest == null) {
            return;
        }
        dest.setBrowCurvature(source.getBrowCurvature());
        dest.setBrowThickness(source.getBrowThickness());
        dest.setBrowDefinition(source.getBrowDefinition());
        dest.setBrowHeadLocation(source.getBrowHeadLocation());
        dest.setBrowTailLocation(source.getBrowTailLocation());
    }

    /**
     * Scrolls only when the item is off-screen, so a visible selection does not make the grid
     * jump.
     */
    private void ensurePaletteScroll(int position) {
        if (!ScrollHelper.isItemShown(paletteGridView, position)) {
            ScrollHelper.postScrollIntoViewDefault(paletteGridView, position);
        }
    }

    private void ensurePatternScroll(int position) {
        if (!ScrollHelper.isItemShown(patternGridView, position)) {
            ScrollHelper.postScrollIntoViewDefault(patternGridView, position);
        }
    }

    /**
     * The guids go to StatusManager first, and applySaveAndSync then builds the eyebrow setting
     * from skuUnit and the sliders.
     */
    private io.reactivex.CompletableSource saveGuidsAndState(String patternGuid, String paletteGuid) throws Exception {
        StatusManager.getInstance().setPatternGuid(patternGuid);
        StatusManager.getInstance().setPaletteGuid(paletteGuid);
        return applySaveAndSync();
    }

    /**
     * Position 1 is the first entry after position 0, which the panel treats as the no-color
     * choice. The chosen item becomes the unit's and the Stylist's palette and is returned for
     * loadPaletteColors.
     */
    private SkuUnit2.PaletteItem selectDefaultPalette() throws Exception {
        paletteAdapter.setSelectedPosition(1);
        skuUnit.setPaletteItem(paletteAdapter.getSelectedItem().getPaletteItem());
        SkuUnit2.PaletteItem paletteHolder = skuUnit.getPaletteItem();
        Stylist.getInstance().setPalette(paletteHolder);
        return paletteHolder;
    }

    /**
     * An empty color list leaves the Stylist's colors unchanged instead of clearing them.
     */
    public static void applyColors(List list) throws Exception {
        if (!CollectionUtils.isEmpty(list)) {
            Stylist.getInstance().setColors(list);
        }
    }

    /**
     * Reads the palette's colors on the background scheduler and hands them to the Stylist on the
     * main thread.
     */
    public static io.reactivex.CompletableSource loadPaletteColors(SkuUnit2.PaletteItem paletteItem) throws Exception {
        return Single.fromCallable(() -> getPaletteColors(paletteItem))
                .subscribeOn(AppSchedulers.BACKGROUND)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSuccess(list -> applyColors(list))
                .ignoreElement();
    }

    /**
     * Second step of the palette flow, on the main thread. It builds a new palette adapter,
     * selects the unit's palette (position 0 when it is not listed), and continues with that
     * item's colors. An empty list ends the flow without loading patterns.
     */
    private io.reactivex.CompletableSource onPaletteItemsLoaded(boolean isPerfectSelectDefault, boolean checkSkuState,
                                        boolean applyStateBeforeLoadSku, List list) throws Exception {
        initPaletteAdapter(list);
        paletteGridView.setAdapter(paletteAdapter);
        selectPaletteItem(skuUnit.getPaletteItem());
        if (paletteAdapter.getItemCount() > 0) {
            return initPalette(paletteAdapter.getSelectedItem().getPaletteItem(), isPerfectSelectDefault,
                    checkSkuState, applyStateBeforeLoadSku);
        }
        return io.reactivex.Completable.complete();
    }

    /**
     * Fills the pattern grid for the current mode, then loads the pattern's slider values through
     * a PatternApplyRequest without forcing defaults.
     */
    private io.reactivex.CompletableSource onPatternItemsLoaded(List list) throws Exception {
        patternAdapter.loadItems(list, isPerfectMode());
        return createPatternApplierWithFlag(false);
    }

    /**
     * Runs when loadPatterns completes, so the grid and state match the unit's pattern.
     * loadPatternAndState does nothing while a render is still in flight.
     */
    private void syncPatternFromState() throws Exception {
        selectPatternItem(skuUnit.getPatternItem().getData());
        loadPatternAndState(skuUnit.getPatternItem(), false);
    }

    /**
     * Perfect mode applies the mask geometry directly; otherwise intensity and brow parameters for
     * this pattern/palette pair are loaded and merged with the mask.
     */
    private io.reactivex.CompletableSource applyMaskState(boolean reuse, String patternGuid, String paletteGuid,
                                  YMKPrimitiveData.Mask mask) throws Exception {
        if (isPerfectMode()) {
            return applyMaskDirect(reuse, mask);
        }
        return loadPatternFromServer(patternGuid, paletteGuid, mask);
    }

    /**
     * Only a reuse request changes the sliders. The shape always becomes the original 3D default,
     * and the other values come from the mask, with -1000 entries replaced by defaults in
     * setBrowValues.
     */
    private void applyOriginalMask(boolean reuse, YMKPrimitiveData.Mask mask) {
        if (reuse) {
            setBrowValues(YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefault3DShape(),
                    mask.getBrowCurvature(),
                    mask.getBrowThickness(),
                    mask.getBrowPositionX(),
                    mask.getBrowPositionY(),
                    mask.getOversizedRatio(),
                    mask.isLeftFlipped(),
                    mask.isRightFlipped(),
                    mask.getBrowHeadLocation(),
                    mask.getBrowTailLocation());
        }
    }

    /**
     * Only the first intensity of the loaded list is used, so the list must not be empty. The TRUE
     * result only feeds the next flatMap.
     */
    private SingleSource<Boolean> onIntensityLoaded(List list) throws Exception {
        intensitySeekBar.setProgressValue((Integer) list.get(0));
        return Single.just(Boolean.TRUE);
    }

    /**
     * Ends the perfect-mode palette chain: a fresh Stylist state, a render saved to history, and
     * no pending default selection. The saved flag is not used.
     */
    private void resetPreviewAndSave(Boolean saved) throws Exception {
        Stylist.getInstance().reset();
        applyPreview(true, true);
        perfectSelectDefault = false;
    }

    /**
     * The loaded parameters win field by field, and a marker falls back to the mask: -1 for
     * definition, -1000 for the rest. For example, config curvature -1000 with mask curvature 20
     * passes 20. Oversize ratio and flips always come from the mask.
     */
    private io.reactivex.CompletableSource applyCompareSettings(YMKPrimitiveData.Mask mask, PatternData.PatternParams config) throws Exception {
        setBrowValues(config.getBrowDefinition() != -1 ? config.getBrowDefinition() : mask.getBrowDefinition(),
                config.getBrowCurvature() != -1000 ? config.getBrowCurvature() : mask.getBrowCurvature(),
                config.getBrowThickness() != -1000 ? config.getBrowThickness() : mask.getBrowThickness(),
                config.getBrowPositionX() != -1000 ? config.getBrowPositionX() : mask.getBrowPositionX(),
                config.getBrowPositionY() != -1000 ? config.getBrowPositionY() : mask.getBrowPositionY(),
                mask.getOversizedRatio(),
                mask.isLeftFlipped(),
                mask.isRightFlipped(),
                config.getBrowHeadLocation() != -1000 ? config.getBrowHeadLocation() : mask.getBrowHeadLocation(),
                config.getBrowTailLocation() != -1000 ? config.getBrowTailLocation() : mask.getBrowTailLocation());
        return io.reactivex.Completable.complete();
    }

    /**
     * 2D patterns take intensity and shape straight from the request. For 3D, perfect-mode reuse
     * keeps the stored intensity, the original 3D pattern in perfect mode resets it to the 3D
     * default, and any other case leaves it; the geometry then comes from loadPatternAndMask.
     */
    private io.reactivex.CompletableSource onPatternSettingsLoaded(boolean isSkuPerfectHolder, boolean reuse,
                                           SkuUnit2.RenderParams patternSizeHolder) throws Exception {
        if (!isSkuPerfectHolder) {
            intensitySeekBar.setProgressValue(patternSizeHolder.getIntensity());
            shapeSeekBar.setProgressValue(patternSizeHolder.getShape());
            return io.reactivex.Completable.complete();
        }
        if (isPerfectMode() && reuse) {
            intensitySeekBar.setProgressValue(patternSizeHolder.getIntensity());
        } else if (isOriginalEyebrowMode2(skuUnit.getPatternItem().getData())) {
            intensitySeekBar.setProgressValue(YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefault3DIntensity());
        }
        return loadPatternAndMask(reuse, false);
    }

    /**
     * Runs on the main thread once the unit's default pattern is known. It stores that pattern and
     * the palette's colors, then reloads the pattern grid.
     */
    private void onDefaultPatternLoaded(SkuUnit2.PaletteItem paletteHolder, List list,
                                        SkuUnit2.PatternItem patternHolder) throws Exception {
        skuUnit.setPatternItem(patternHolder);
        Stylist.getInstance().setPalette(paletteHolder);
        Stylist.getInstance().setColors(list);
        loadPatterns();
    }

    /**
     * Reads the selected palette's colors and writes the current intensity slider value into the
     * first color only; an empty list comes back unchanged.
     */
    private List getAllColorsFromUnit() throws Exception {
        List<YMKPrimitiveData.ColorData> list = PanelDataCenter.getColorList(skuUnit.getPaletteItem().getData());
        if (!CollectionUtils.isEmpty(list)) {
            int intensity = intensitySeekBar.getProgress();
            list.get(0).setIntensity(intensity);
        }
        return list;
    }

    /**
     * Main-thread step after a palette's colors load. Except with the original 3D pattern in
     * perfect mode, an empty list or the palette already in the session ends it. Perfect mode
     * re-applies the pattern and saves; other modes fetch the default pattern and reload the grid.
     */
    private void onPaletteColorsLoaded(SkuUnit2.PaletteItem paletteHolder, List list) throws Exception {
        if (!isOriginalEyebrowMode2(skuUnit.getPatternItem().getData())) {
            if (CollectionUtils.isEmpty(list)) {
                return;
            }
            String currentPaletteGuid = getCurrentPaletteGuid();
            if (paletteHolder.getData().getGuid().equals(currentPaletteGuid)) {
                return;
            }
        }
        setPaletteGuid(paletteHolder.getGuid());
        skuUnit.setPaletteItem(paletteHolder);
        if (isPerfectMode()) {
            Stylist.getInstance().setPalette(paletteHolder);
            Stylist.getInstance().setColors(list);
            addDisposable(createPatternApplierWithFlag(false)
                    .andThen(saveMakeupState(null, paletteHolder.getGuid()))
                    .subscribe(this::resetPreviewAndSave, ErrorConsumers.errorLogger));
        } else {
            addDisposable(Single.fromCallable(this::getDefaultPatternItem)
                    .subscribeOn(AppSchedulers.BACKGROUND)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(patternHolder -> onDefaultPatternLoaded(paletteHolder, list, patternHolder),
                            ErrorConsumers.errorLogger));
        }
    }

    /**
     * Builds the setting that applySaveAndSync stores. 3D patterns get the full geometry, with the
     * seek-bar values converted to model values; 2D patterns get only intensity and shape. The
     * original 3D pattern in perfect mode is always built as a 3D ORIGINAL setting, with intensity
     * 0 when there are no colors.
     */
    private MakeupLookSettings.EyebrowSetting getEyebrowSettings(List list) throws Exception {
        boolean isGeneral = skuUnit.getPatternItem().getData().getEyebrowMode().is3D();
        YMKPrimitiveData.EyebrowMode mode = skuUnit.getPatternItem().getData().getEyebrowMode();
        int intensity = intensitySeekBar.getProgress();
        int shape = shapeSeekBar.getProgress();
        if (isOriginalEyebrowMode2(skuUnit.getPatternItem().getData())) {
            isGeneral = true;
            mode = YMKPrimitiveData.EyebrowMode.ORIGINAL;
            if (CollectionUtils.isEmpty(list)) {
                intensity = 0;
            }
        }
        return isGeneral
                ? new MakeupLookSettings.EyebrowSetting(
                        skuUnit.getPaletteItem().getSkuInfo().getMetadata(),
                        skuUnit.getPatternItem().getGuid(),
                        skuUnit.getPaletteItem().getGuid(),
                        list,
                        intensity,
                        RangeOffsetMapper.toModelValue(archSeekBar.getProgress()),
                        RangeOffsetMapper.toModelValue(thicknessSeekBar.getProgress()),
                        RangeOffsetMapper.toModelValue(leftRightSeekBar.getProgress()),
                        RangeOffsetMapper.toModelValue(topBottomSeekBar.getProgress()),
                        shape,
                        oversizedRatio,
                        headLocation,
                        tailLocation,
                        leftFlipped,
                        rightFlipped,
                        mode)
                : new MakeupLookSettings.EyebrowSetting(
                        skuUnit.getPaletteItem().getSkuInfo().getMetadata(),
                        skuUnit.getPatternItem().getGuid(),
                        skuUnit.getPaletteItem().getGuid(),
                        list,
                        intensity,
                        shape,
                        skuUnit.getPatternItem().getData().getEyebrowMode());
    }

    /**
     * Keeps StatusManager, skuUnit and the Stylist on the same pattern; called first in
     * loadPatternAndState.
     */
    private void applyPatternHolder(SkuUnit2.PatternItem itemWillBeSelected) {
        setPatternGuid(itemWillBeSelected.getGuid());
        skuUnit.setPatternItem(itemWillBeSelected);
        Stylist.getInstance().setPattern(itemWillBeSelected);
    }

    // With no palette selected outside perfect mode, an empty setting is saved.
    private MakeupLookSettings.EyebrowSetting mergeSessionSettings(MakeupLookSettings.EyebrowSetting setting)
            throws Exception {
        return isColorTabSelected() && !isPerfectMode()
                ? new MakeupLookSettings.EyebrowSetting(SkuManager2.NO_SKU_METADATA,
                        SkuUnit2.PatternItem.NONE.getGuid(),
                        SkuUnit2.PaletteItem.NONE.getGuid(),
                        Collections.emptyList(),
                        -1.0F,
                        -1,
                        YMKPrimitiveData.EyebrowMode.NONE)
                : setting;
    }

    /**
     * With palette position 0 and a pattern other than the original 3D one, a default palette is
     * selected and its colors loaded before the pattern is applied.
     */
    private io.reactivex.CompletableSource loadPatternIfNeeded(SkuUnit2.PatternItem patternHolder) throws Exception {
        if (isColorTabSelected() && !isOriginalEyebrowMode2(patternHolder.getData())) {
            return applyPaletteAndSave();
        }
        return io.reactivex.Completable.complete();
    }

    /**
     * Final step of loadPatternAndState: clears the Stylist, renders with history, and drops any
     * pending default selection.
     */
    private void resetPreview() throws Exception {
        Stylist.getInstance().reset();
        applyPreview(true, true);
        perfectSelectDefault = false;
    }

    /**
     * Blocking lookup that returns the first mask for the pattern guid, so the pattern must have
     * at least one mask. loadMask moves it to the background scheduler.
     */
    public static YMKPrimitiveData.Mask getMask(String patternGuid) throws Exception {
        return (YMKPrimitiveData.Mask) PanelDataCenter.getMasks(patternGuid).get(0);
    }

    /**
     * The order matters: views first, then the seek bars that initSkuPanel passes to the SkuUnit2
     * builder, and skuItemUnit last because it wraps the unit's SKU panel.
     */
    private void initPanelViews() {
        findViews();
        initSeekBars();
        initTabAdapter();
        initFeatureTabs();
        initSkuPanel();
        // After a successful list reload, pattern position 1 is selected and applied with slider
        // values kept (reuse false).
        skuItemUnit = new SkuUnit(skuUnit.getSkuPanel()) {
            @Override
            public void onItemsChanged(boolean isGetListSuccess, String retMessage) {
                if (isGetListSuccess) {
                    patternAdapter.setSelectedPosition(1);
                    loadPatternAndState(patternAdapter.getSelectedItem().getPatternItem(), false);
                }
            }
        };
    }

    /**
     * A negative adapter position (holder not bound) is treated as the first tab, and a missing
     * item falls back to COLOR.
     */
    private boolean onTabClick(SelectableAdapter.SelectableViewHolder holder) {
        int adapterPosition = holder.getAdapterPosition();
        EyeBrowsTabCategoryAdapter.TabCategoryItem item = tabCategoryAdapter.getItem(adapterPosition < 0 ? 0 : adapterPosition);
        switchTab(item != null ? item.getCategory() : TabCategory.COLOR);
        return true;
    }

    /**
     * The first pattern load after a template ends the template phase and sets the intensity
     * slider.
     */
    private void onPatternSizeLoaded(SkuUnit2.RenderParams patternSizeHolder) throws Exception {
        isApplyingTemplate = false;
        intensitySeekBar.setProgressValue(patternSizeHolder.getIntensity());
    }

    /**
     * Step of applyPreviousState. A 2D pattern only takes the shape; a 3D pattern takes the stored
     * geometry, or reloads the mask with newPlacement true when the setting is missing or is a 2D
     * setting on the original 3D pattern. The render params are passed on unchanged.
     */
    private SingleSource<SkuUnit2.RenderParams> onMaskLoaded(boolean isPerfectOrSku, YMKPrimitiveData.PatternData primitiveItem,
                             MakeupLookSettings.EyebrowSetting general,
                             SkuUnit2.RenderParams patternSizeHolder) throws Exception {
        io.reactivex.Completable completable;
        if (!isPerfectOrSku) {
            shapeSeekBar.setProgressValue(patternSizeHolder.getShape());
            completable = io.reactivex.Completable.complete();
        } else {
            boolean needReload = isOriginalEyebrowMode2(primitiveItem) && general != null && !general.is3D();
            if (general != null && !needReload) {
                setBrowValues(general.getBrowDefinition(),
                        general.getBrowCurvature(),
                        general.getBrowThickness(),
                        general.getBrowPositionX(),
                        general.getBrowPositionY(),
                        general.getOversizedRatio(),
                        general.isLeftFlipped(),
                        general.isRightFlipped(),
                        general.getBrowHeadLocation(),
                        general.getBrowTailLocation());
                completable = io.reactivex.Completable.complete();
            } else {
                completable = loadPatternAndMask(false, true);
            }
        }
        return completable.toSingleDefault(patternSizeHolder);
    }

    /**
     * Continues initPalette. Outside perfect mode, an empty color list is logged and patterns load
     * without default selection and without adopting this palette; otherwise the palette and its
     * colors become current before patterns load.
     */
    private io.reactivex.CompletableSource onPaletteColorListLoaded(SkuUnit2.PaletteItem paletteHolder, boolean checkSkuState,
                                            boolean applyStateBeforeLoadSku, boolean isPerfectSelectDefault,
                                            List list) throws Exception {
        if (CollectionUtils.isEmpty(list) && !skuUnit.isPerfectMode()) {
            Log.warn("EyebrowsPanel", "[initPalette]", new Throwable(paletteHolder + " color list is empty "));
            return initPatterns(false, checkSkuState, applyStateBeforeLoadSku);
        }
        setPaletteGuid(paletteHolder.getGuid());
        skuUnit.setPaletteItem(paletteHolder);
        Stylist.getInstance().setPalette(paletteHolder);
        Stylist.getInstance().setColors(list);
        return initPatterns(isPerfectSelectDefault, checkSkuState, applyStateBeforeLoadSku);
    }

    /**
     * Zeroes the four geometry bars on the model scale; intensity and shape are left alone.
     */
    public final void resetSeekBars() {
        archSeekBar.setProgressValue(RangeOffsetMapper.toSeekBarValue(0));
        thicknessSeekBar.setProgressValue(RangeOffsetMapper.toSeekBarValue(0));
        leftRightSeekBar.setProgressValue(RangeOffsetMapper.toSeekBarValue(0));
        topBottomSeekBar.setProgressValue(RangeOffsetMapper.toSeekBarValue(0));
    }

    /**
     * Only an actual change triggers a restore. The restore and the following onStateLoaded run as
     * one chain registered with the panel.
     */
    @Override
    public void onImageStateChanged(ImageStateChangedEvent event) {
        super.onImageStateChanged(event);
        SessionState sessionState = event.getNewState();
        if (!event.isChanged()) {
            return;
        }
        // Captured before restoreState replaces the SKU, so onStateLoaded can tell whether the SKU
        // changed.
        String oldSkuGuid = skuUnit.getSkuInfo().getGuid();
        addDisposable(skuUnit.restoreState(sessionState)
                .toSingleDefault(Boolean.TRUE)
                .flatMapCompletable(stylableSkuLoaded -> onStateLoaded(oldSkuGuid, sessionState, stylableSkuLoaded))
                .subscribe(this::onStateApplied, ErrorConsumers.errorLogger));
    }

    /**
     * Outside palette position 0, an empty palette guid, or an empty pattern guid outside perfect
     * mode, is refused with FALSE and nothing is stored. With position 0 the save always runs, and
     * mergeSessionSettings then writes an empty setting. defer keeps the guid writes until
     * subscription.
     */
    public final Single<Boolean> saveMakeupState(String patternGuid, String paletteGuid) {
        if (!isColorTabSelected()) {
            if (paletteGuid == null || paletteGuid.isEmpty()) {
                Log.warn("EyebrowsPanel", "[saveMakeupState]",
                        new Throwable("paletteGUID is null. paletteGUID: " + paletteGuid));
                return Single.just(Boolean.FALSE);
            }
            if (!isPerfectMode() && TextUtils.isEmpty(patternGuid)) {
                Log.warn("EyebrowsPanel", "[saveMakeupState]",
                        new Throwable("patternGUID is null. patternGUID: " + patternGuid));
                return Single.just(Boolean.FALSE);
            }
        }
        return io.reactivex.Completable.defer(() -> saveGuidsAndState(patternGuid, paletteGuid)).toSingleDefault(Boolean.TRUE);
    }

    /**
     * True only when the template set a KAI pattern and the saved eyebrow setting uses that same
     * pattern; a missing setting gives false.
     */
    public final boolean isKaiPatternActive() {
        MakeupLookSettings.EyebrowSetting setting = getLookSettings().getEyebrowSetting();
        if (setting == null) {
            return false;
        }
        KaiPattern pattern = KaiPattern.fromGuid(getLookSettings().getEyebrowSetting().getPatternGuid());
        return kaiPattern != KaiPattern.NONE && kaiPattern == pattern;
    }

    /**
     * Shared save step for all seek bars. It saves the unit's pattern and palette guids, and
     * completes quietly when the unit or either item is missing.
     */
    public final io.reactivex.Completable saveMakeupStateOnSeekBarChanged() {
        SkuUnit2 unit = skuUnit;
        if (unit == null) {
            Log.debug("EyebrowsPanel", "[saveMakeupStateOnSeekBarChanged] SkuUnit is null!");
            return io.reactivex.Completable.complete();
        }
        SkuUnit2.Selectable patternHolder = unit.getPatternItem();
        SkuUnit2.Selectable paletteHolder = skuUnit.getPaletteItem();
        if (patternHolder != null && paletteHolder != null) {
            return saveMakeupState(patternHolder.getGuid(), paletteHolder.getGuid()).ignoreElement();
        }
        Log.debug("EyebrowsPanel", "[saveMakeupStateOnSeekBarChanged] patternHolder: " + patternHolder);
        Log.debug("EyebrowsPanel", "[saveMakeupStateOnSeekBarChanged] paletteHolder: " + paletteHolder);
        return io.reactivex.Completable.complete();
    }

    /**
     * Loads the palette's colors in the background and continues in onPaletteColorsLoaded on the
     * main thread.
     */
    public final void onPaletteSelected(SkuUnit2.PaletteItem paletteHolder) {
        addDisposable(Single.fromCallable(() -> getColorsOfPalette(paletteHolder))
                .subscribeOn(AppSchedulers.BACKGROUND)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(list -> onPaletteColorsLoaded(paletteHolder, list), ErrorConsumers.errorLogger));
    }

    /**
     * The picker's 3D adjuster is enabled only for 3D patterns. These get arch, thickness and
     * shape as seek-bar values plus head and tail converted from model values; 2D patterns only
     * move the picker page to the shape value.
     */
    public final void updateColorPicker() {
        boolean is3D = skuUnit.getPatternItem().getData().getEyebrowMode().is3D();
        colorPickerUnit.setAdjusterEnabled(is3D);
        int shape = shapeSeekBar.getProgress();
        if (is3D) {
            int arch = archSeekBar.getProgress();
            int thickness = thicknessSeekBar.getProgress();
            colorPickerUnit.applyAdjustment(arch, thickness, shape, RangeOffsetMapper.toSeekBarValue(headLocation),
                    RangeOffsetMapper.toSeekBarValue(tailLocation));
        } else {
            colorPickerUnit.setPageIndex(shape);
        }
    }

    /**
     * Applies a tapped pattern: pattern trio, optional default palette, slider values (reuse =
     * isFromCategory), save, then a fresh render. It is ignored while a render is in flight or the
     * item has no data, and the finally block refreshes tabs and sliders even then.
     */
    public final void loadPatternAndState(SkuUnit2.PatternItem itemWillBeSelected, boolean isFromCategory) {
        try {
            if (currentTaskInfo != null || itemWillBeSelected.getData() == null) {
                return;
            }
            addDisposable(io.reactivex.Completable.fromRunnable(() -> applyPatternHolder(itemWillBeSelected))
                    .andThen(io.reactivex.Completable.defer(() -> loadPatternIfNeeded(itemWillBeSelected)))
                    .andThen(io.reactivex.Completable.defer(() -> createPatternApplierStub(isFromCategory)))
                    .andThen(io.reactivex.Completable.defer(() -> saveMakeupState(itemWillBeSelected.getGuid(), skuUnit.getPaletteItem().getGuid()).ignoreElement()))
                    .subscribe(this::resetPreview, ErrorConsumers.errorLogger));
        } finally {
            updateTabVisibility();
            updateSeekBarsOrTool();
        }
    }

    /**
     * A setting with colors loads them into the picker and enables its controls; without colors
     * the controls are disabled and the picker list stays unchanged.
     */
    public final void applyColorSettings(MakeupLookSettings.EyebrowSetting eyebrowSetting) {
        if (!CollectionUtils.isEmpty(eyebrowSetting.getColorList())) {
            colorPickerUnit.setColorList(eyebrowSetting.getColorList());
            colorPickerUnit.setControlsEnabled(true);
            updateColorPicker();
        } else {
            colorPickerUnit.setControlsEnabled(false);
        }
    }

    /**
     * Selects palette position 1 on subscription and loads its colors into the Stylist; it saves
     * nothing itself.
     */
    public final io.reactivex.Completable applyPaletteAndSave() {
        return Single.fromCallable(this::selectDefaultPalette).flatMapCompletable(paletteHolder -> loadPaletteColors(paletteHolder));
    }

    public final void logTryoutAction(YMKTryoutEvent.Action action) {
        YMKTryoutEvent.setAction(action);
        YMKSaveEvent.addAction(action);
    }

    /**
     * Unknown modes fall back to the PERFECT_DESIGN entry; before initPatternDefaults both lookups
     * return null, which PatternApplyRequest turns into defaults.
     */
    public final PatternParams getPatternParams(PatternMode mode) {
        if (patternParamsMap.containsKey(mode)) {
            return patternParamsMap.get(mode);
        }
        return patternParamsMap.get(PatternMode.PERFECT_DESIGN);
    }

    public final void logTryoutPattern(YMKTryoutEvent.EyeBrowPattern pattern) {
        YMKTryoutEvent.setEyebrowsPattern(pattern);
        YMKSaveEvent.setEyeBrowPattern(pattern);
    }

    /**
     * Stores slider values under the mode of the current pattern: THREE_D for 3D, the USER modes
     * for original 2D, the DESIGN modes otherwise, with PERFECT or SKU picked by perfect mode.
     * Floats are truncated to int.
     */
    public final void recordPatternParamsTryout(float intensity, float shape) {
        if (skuUnit.getPatternItem().getData().getEyebrowMode().is3D()) {
            putPatternParams(PatternMode.THREE_D, (int) intensity, (int) shape);
        } else if (isOriginalEyebrowMode()) {
            putPatternParams(isPerfectMode() ? PatternMode.PERFECT_USER : PatternMode.SKU_USER, (int) intensity, (int) shape);
        } else {
            putPatternParams(isPerfectMode() ? PatternMode.PERFECT_DESIGN : PatternMode.SKU_DESIGN, (int) intensity, (int) shape);
        }
        new ArrayList<Integer>().add((int) intensity);
    }

    /**
     * Runs the blocking getMask on the background scheduler; callers observe on the main thread.
     */
    public final Single<YMKPrimitiveData.Mask> loadMask(String patternGuid) {
        return Single.fromCallable(() -> getMask(patternGuid)).subscribeOn(AppSchedulers.BACKGROUND);
    }

    /**
     * Only replaces entries that initPatternDefaults created; an unknown mode is ignored.
     */
    public final void putPatternParams(PatternMode mode, int intensity, int shape) {
        if (patternParamsMap.containsKey(mode)) {
            patternParamsMap.put(mode, new PatternParams(intensity, shape));
        }
    }

    /**
     * A palette not in the grid selects position 0. The scroll is posted so that it runs after the
     * grid lays out.
     */
    public final void selectPaletteItem(SkuUnit2.PaletteItem paletteHolder) {
        int position = paletteAdapter.indexOfSku(paletteHolder);
        if (position == -1) {
            position = 0;
        }
        paletteAdapter.setSelectedPosition(position);
        scrollPaletteTo(position);
    }

    /**
     * The busy session is taken when this method is called, not at subscription, and closed when
     * the chain ends in any way. The list loads on the io scheduler and the rest of the flow
     * continues on the main thread.
     */
    public final io.reactivex.Completable loadPaletteItems(boolean isPerfectSelectDefault, boolean checkSkuState,
                                         boolean applyStateBeforeLoadSku) {
        Session busySession = acquireSession();
        return Single.fromCallable(this::getPaletteItems)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMapCompletable(list -> onPaletteItemsLoaded(isPerfectSelectDefault, checkSkuState, applyStateBeforeLoadSku, list))
                .doFinally(busySession::close);
    }

    /**
     * With palette position 0 the pattern grid always goes to position 0. An unknown guid falls
     * back to position 1 when the grid has more than one item and otherwise leaves the selection
     * as it is.
     */
    public final void selectPatternItem(YMKPrimitiveData.PatternData item) {
        if (isColorTabSelected()) {
            patternAdapter.setSelectedPosition(0);
            return;
        }
        String naturalKey = item.getGuid();
        int position = patternAdapter.indexOfGuid(naturalKey);
        if (position == -1) {
            if (patternAdapter.getItemCount() <= 1) {
                return;
            }
            position = 1;
        }
        patternAdapter.setSelectedPosition(position);
        scrollPatternTo(position);
    }

    /**
     * Reloads the whole pattern list in the background. The grid is filled and slider values
     * applied on the main thread, and the selection is then synced; errors are only logged.
     */
    public final void loadPatterns() {
        addDisposable(Single.fromCallable(this::getAllPatternItems)
                .subscribeOn(AppSchedulers.BACKGROUND)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMapCompletable(list -> onPatternItemsLoaded(list))
                .subscribe(this::syncPatternFromState, e -> logPatternError(e)));
    }

    /**
     * COLOR and PATTERN show the grids and tools; ARCH, THICKNESS and PLACEMENT each show only
     * their own control. Intensity and shape bars are not touched here.
     */
    public final void setTabVisibility(TabCategory tabCategory) {
        switch (tabCategory) {
            case COLOR:
            case PATTERN:
                toolView.setVisibility(View.VISIBLE);
                categoryFlipper.setVisibility(View.VISIBLE);
                archSeekBar.applyVisibility(View.GONE);
                thicknessSeekBar.applyVisibility(View.GONE);
                placementView.setVisibility(View.GONE);
                break;
            case ARCH:
                toolView.setVisibility(View.GONE);
                categoryFlipper.setVisibility(View.GONE);
                archSeekBar.applyVisibility(View.VISIBLE);
                thicknessSeekBar.applyVisibility(View.GONE);
                placementView.setVisibility(View.GONE);
                break;
            case THICKNESS:
                toolView.setVisibility(View.GONE);
                categoryFlipper.setVisibility(View.GONE);
                archSeekBar.applyVisibility(View.GONE);
                thicknessSeekBar.applyVisibility(View.VISIBLE);
                placementView.setVisibility(View.GONE);
                break;
            case PLACEMENT:
                toolView.setVisibility(View.GONE);
                categoryFlipper.setVisibility(View.GONE);
                archSeekBar.applyVisibility(View.GONE);
                thicknessSeekBar.applyVisibility(View.GONE);
                placementView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Used after saves and restores: geometry bars go to model zero, and intensity and shape are
     * hidden but keep their space.
     */
    public final void resetSeekBarsAndPanel() {
        resetSeekBars();
        hideSeekBars();
    }

    /**
     * 3D patterns show the five-tab strip. 2D patterns show the two-tab container and force any
     * geometry tab back to COLOR; for example, ARCH selected when a 2D pattern loads switches to
     * COLOR.
     */
    public final void updateTabVisibility() {
        if (isThreeDMode()) {
            tabContainerView.setVisibility(View.GONE);
            tabRecyclerView.setVisibility(View.VISIBLE);
        } else {
            tabContainerView.setVisibility(View.VISIBLE);
            tabRecyclerView.setVisibility(View.GONE);
            int index = tabCategoryAdapter.getSelectedPosition();
            if (tabCategoryAdapter.isValidPosition(index)) {
                TabCategory category = tabCategoryAdapter.getItem(index).getCategory();
                switchTab(category != TabCategory.COLOR && category != TabCategory.PATTERN ? TabCategory.COLOR : category);
            }
        }
    }

    public final void hideSeekBars() {
        intensitySeekBar.applyVisibility(View.INVISIBLE);
        shapeSeekBar.applyVisibility(View.INVISIBLE);
    }

    /**
     * Pushes brow values into the sliders and fields. Definition -1 and the other values -1000 are
     * replaced by ORIGINAL mode defaults. Curvature, thickness and position are converted to
     * seek-bar values, while oversize, flips, head and tail are stored as model values.
     */
    public final void setBrowValues(int definition, int curvature, int thickness, int positionX, int positionY,
                                    int oversized, boolean isLeftFlipped, boolean isRightFlipped,
                                    int head, int tail) {
        shapeSeekBar.setProgressValue(definition == -1 ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefault3DShape() : definition);
        archSeekBar.setProgressValue(RangeOffsetMapper.toSeekBarValue(curvature == -1000
                ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultCurvature() : curvature));
        thicknessSeekBar.setProgressValue(RangeOffsetMapper.toSeekBarValue(thickness == -1000
                ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultThickness() : thickness));
        leftRightSeekBar.setProgressValue(RangeOffsetMapper.toSeekBarValue(positionX == -1000
                ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultPositionX() : positionX));
        topBottomSeekBar.setProgressValue(RangeOffsetMapper.toSeekBarValue(positionY == -1000
                ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultPositionY() : positionY));
        oversizedRatio = oversized;
        leftFlipped = isLeftFlipped;
        rightFlipped = isRightFlipped;
        headLocation = head == -1000 ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultLocation() : head;
        tailLocation = tail == -1000 ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultLocation() : tail;
    }

    /**
     * initPanelViews runs on the subscribing thread (the main thread from onActivityCreated); the
     * Stylist and pattern defaults then run on the background scheduler.
     */
    public final io.reactivex.Completable initOnFlow() {
        return io.reactivex.Completable.fromRunnable(this::initPanelViews)
                .observeOn(AppSchedulers.BACKGROUND)
                .andThen(io.reactivex.Completable.fromRunnable(this::initStylistAndDefaults));
    }

    /**
     * No selected pattern hides intensity and shape; otherwise the unit decides which bars to
     * show.
     */
    public final void updateSeekBarsOrTool() {
        if (skuUnit.getPatternItem() == SkuUnit2.PatternItem.NONE) {
            hideSeekBars();
        } else {
            skuUnit.updateSeekBars();
        }
    }

    /**
     * The tab adapter is created at once, but it is attached to the strip only after the first
     * layout, once the tab widths have been measured.
     */
    public final void initTabAdapter() {
        (tabCategoryAdapter = new EyeBrowsTabCategoryAdapter(getActivity())).setClickActionForAll(this::onTabClick);
        tabRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                // Removed on first call, so the measuring runs only once.
                tabRecyclerView.removeOnLayoutChangeListener(this);
                tabRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                List<Integer> widthList = new ArrayList<>();
                int clipWidth = tabRecyclerView.getWidth();
                // Each tab is bound and measured off-screen with free width and at most the
                // strip's height, and its width is subtracted from the strip width.
                for (int i = 0; i < tabCategoryAdapter.getItemCount(); i++) {
                    EyeBrowsTabCategoryAdapter.TabCategoryViewHolder holder =
                            (EyeBrowsTabCategoryAdapter.TabCategoryViewHolder) tabCategoryAdapter.createViewHolder(
                                    tabRecyclerView, tabCategoryAdapter.getItemViewType(i));
                    tabCategoryAdapter.bindViewHolder(holder, i);
                    holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(tabRecyclerView.getHeight(), View.MeasureSpec.AT_MOST));
                    holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(), holder.itemView.getMeasuredHeight());
                    int itemWidth = holder.itemView.getWidth();
                    widthList.add(itemWidth);
                    clipWidth -= itemWidth;
                }
                // Spread the remaining width over the tabs; the last one also takes the rounding rest.
                int diffWidthPerItem = clipWidth / tabCategoryAdapter.getItemCount();
                // Spare width is shared out only when the tabs fit. For example, a strip of 1003
                // with five 150-wide tabs leaves 253: the first four get 50 more and the last gets
                // 53. If the tabs overflow, their natural widths are kept.
                if (clipWidth > 0) {
                    for (int i = 0; i < widthList.size(); i++) {
                        if (i == widthList.size() - 1) {
                            widthList.set(i, widthList.get(i) + clipWidth
                                    - (tabCategoryAdapter.getItemCount() - 1) * diffWidthPerItem);
                        } else {
                            widthList.set(i, widthList.get(i) + diffWidthPerItem);
                        }
                    }
                    tabCategoryAdapter.setItemWidths(widthList);
                }
                // Posted so that the adapter is set after this layout pass, with the widths
                // already stored.
                MainThread.post(this::attachAdapter);
            }

            private void attachAdapter() {
                tabRecyclerView.setAdapter(tabCategoryAdapter);
            }
        });
    }

    /**
     * True only for a 3D pattern that is not one of the Stylist's KAI patterns and is not the
     * original 3D pattern outside perfect mode.
     */
    public final boolean isThreeDMode() {
        YMKPrimitiveData.PatternData primitiveItem = skuUnit.getPatternItem().getData();
        boolean isGeneral = primitiveItem.getEyebrowMode().is3D();
        boolean isOriginal3DOutsidePerfect = TextUtils.equals(primitiveItem.getGuid(),
                "pattern_eyebrow_210722_original_eyebrow_3D") && !skuUnit.isPerfectMode();
        return isGeneral && !Stylist.getInstance().getKaiPatterns().contains(primitiveItem.getGuid())
                && !isOriginal3DOutsidePerfect;
    }

    /**
     * Builds the color picker with callbacks that save each change and restore backups, and
     * handles compare and camera actions. It runs on the main thread after initOnFlow, and any
     * existing eyebrow setting is loaded into the picker at the end.
     */
    public final void initColorPicker() {
        ColorPickerUnit.EditCompareHandler compareController = new ColorPickerUnit.EditCompareHandler(this);
        (colorPickerUnit = ColorPickerUnit.createForActivity(this, new ColorPickerCallbacks.ColorPickerCallbacksAdapter() {
            // Writes the brow parameters of the saved setting into the data center for its pattern
            // and palette.
            private io.reactivex.CompletableSource loadEffectSettingsFromState() throws Exception {
                MakeupLookSettings.EyebrowSetting currentSetting = EyebrowsPanel.this.getLookSettings().getEyebrowSetting();
                return PanelDataCenter.updatePatternParams(currentSetting.getPatternGuid(),
                        currentSetting.getPaletteGuid(), buildBrowConfigFrom(currentSetting));
            }

            // Same update as loadEffectSettingsFromState, used after a shape change.
            private io.reactivex.CompletableSource loadEffectSettingsAsync() throws Exception {
                MakeupLookSettings.EyebrowSetting currentSetting = EyebrowsPanel.this.getLookSettings().getEyebrowSetting();
                return PanelDataCenter.updatePatternParams(currentSetting.getPatternGuid(),
                        currentSetting.getPaletteGuid(), buildBrowConfigFrom(currentSetting));
            }

            // Puts the restored colors in the picker and drops the backup kept for this palette
            // and pattern pair.
            private void saveListAndPalette(List list, SkuUnit2.PaletteItem paletteItem,
                                            SkuUnit2.PatternItem patternItem) {
                colorPickerUnit.setColorList(list);
                PaletteHolder.getInstance().removePalette(paletteItem.getGuid(), patternItem.getGuid());
            }

            // Only with backed-up colors: geometry and picker are restored from the backup
            // setting, the colors are applied and saved, and the backup is removed on the main
            // thread. An empty list does nothing.
            private io.reactivex.CompletableSource applyColorSettingsAndSave(List list, MakeupLookSettings.EyebrowSetting seltingItem,
                                                     SkuUnit2.PaletteItem paletteItem,
                                                     SkuUnit2.PatternItem patternItem) throws Exception {
                if (!CollectionUtils.isEmpty(list)) {
                    setBrowValues(seltingItem.getBrowDefinition(), seltingItem.getBrowCurvature(),
                            seltingItem.getBrowThickness(), seltingItem.getBrowPositionX(),
                            seltingItem.getBrowPositionY(), seltingItem.getOversizedRatio(),
                            seltingItem.isLeftFlipped(), seltingItem.isRightFlipped(),
                            seltingItem.getBrowHeadLocation(), seltingItem.getBrowTailLocation());
                    applyColorSettings(seltingItem);
                    return applyCurrentColors()
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .andThen(io.reactivex.Completable.fromRunnable(() -> saveListAndPalette(list, paletteItem, patternItem)));
                }
                return io.reactivex.Completable.complete();
            }

            // Restores every backup whose major id is this palette's guid; each restore writes
            // copies of its colors back to the data center.
            private io.reactivex.CompletableSource restoreBackups(SkuUnit2.PaletteItem paletteItem) throws Exception {
                return Observable.fromIterable(PaletteHolder.getInstance().getPalettesOfMajor(paletteItem.getGuid()))
                        .flatMapCompletable(backup -> restoreBackup(backup));
            }

            // Writes the selected palette into the look for this mode and session on the database
            // query scheduler.
            private io.reactivex.CompletableSource loadCurrentEffectDetails() throws Exception {
                YMKPrimitiveData.PaletteData palette = paletteAdapter.getSelectedItem().getPaletteItem().getData();
                return io.reactivex.Completable.fromAction(() -> PanelDataCenter.applyPaletteToLook(EyebrowsPanel.this.getBeautyMode(),
                        EyebrowsPanel.this.getLookSettings().getSessionGuid(), palette)).subscribeOn(app.ids.YmkDatabase.queryScheduler);
            }

            // Returns a copy of the look settings with the backed-up colors, intensity and
            // geometry of the selected palette and pattern. Without a backup it returns empty look
            // settings, whose eyebrow setting the callers null-check; without backup colors the
            // copy keeps the live values.
            public MakeupLookSettings getCompareState() {
                YMKPrimitiveData.PaletteData palette = paletteAdapter.getSelectedItem().getPaletteItem().getData();
                YMKPrimitiveData.PatternData primitiveItem = patternAdapter.getSelectedItem().getPatternItem().getData();
                PaletteHolder.Palette backup = PaletteHolder.getInstance().getPalette(palette.getGuid(), primitiveItem.getGuid());
                if (backup == null) {
                    Log.error("EyebrowsPanel", "[getCompareState] backeup is null");
                    return new MakeupLookSettings();
                }
                MakeupLookSettings backupSetting = new MakeupLookSettings(EyebrowsPanel.this.getLookSettings());
                PatternData.PatternParams browConfig = backup.getCategory();
                List<YMKPrimitiveData.ColorData> backupList =
                        PaletteHolder.getInstance().getPaletteColors(palette.getGuid(), primitiveItem.getGuid());
                if (!CollectionUtils.isEmpty(backupList)) {
                    MakeupLookSettings.EyebrowSetting seltingItem = backupSetting.getEyebrowSetting();
                    seltingItem.setColorList(backupList);
                    // The intensity is taken from the first backed-up color, matching how
                    // getAllColorsFromUnit stores it.
                    seltingItem.setIntensity(backupList.get(0).getIntensity());
                    seltingItem.setBrowCurvature(browConfig.getBrowCurvature());
                    seltingItem.setBrowThickness(browConfig.getBrowThickness());
                    seltingItem.setBrowDefinition(browConfig.getBrowDefinition());
                    seltingItem.setBrowHeadLocation(browConfig.getBrowHeadLocation());
                    seltingItem.setBrowTailLocation(browConfig.getBrowTailLocation());
                    backupSetting.setEyebrowSetting(seltingItem);
                }
                return backupSetting;
            }

            // Sets intensity from the selected picker color. A custom palette stores the picker
            // colors in its grid item and redraws that cell. The setting is then saved and the
            // palette written to the look in the background.
            public io.reactivex.Completable applyCurrentColors() {
                intensitySeekBar.setProgressValue(((YMKPrimitiveData.ColorData) colorPickerUnit.getColors()
                        .get(colorPickerUnit.getSelectedIndex())).getIntensity());
                if (((ColorItemAdapter.ColorItemWrapper) paletteAdapter.getSelectedItem()).getPaletteItem().isCustom()) {
                    paletteAdapter.notifyItemChanged(paletteAdapter.getSelectedPosition());
                    ((ColorItemAdapter.ColorItemWrapper) paletteAdapter.getSelectedItem()).setSelectedColors(colorPickerUnit.getColors());
                    paletteAdapter.notifyItemChanged(paletteAdapter.getSelectedPosition());
                }
                return applySaveAndSync()
                        .observeOn(AppSchedulers.BACKGROUND)
                        .andThen(io.reactivex.Completable.defer(this::loadCurrentEffectDetails));
            }

            @Override
            public void onReset() {
                // Resetting reads the backup; without one the reset is skipped.
                MakeupLookSettings.EyebrowSetting seltingItem = getCompareState().getEyebrowSetting();
                if (seltingItem == null) {
                    Log.error("EyebrowsPanel", "[onReset] resetSetting is null");
                    return;
                }
                SkuUnit2.PaletteItem paletteItem = paletteAdapter.getSelectedItem().getPaletteItem();
                SkuUnit2.PatternItem patternItem = patternAdapter.getSelectedItem().getPatternItem();
                List backupList = seltingItem.getColorList();
                // The busy session is held until the chain ends. The stored color entry is removed
                // before the backup is restored and all backups for the palette are dropped.
                Session busySession = EyebrowsPanel.this.acquireSession();
                ColorStore.getInstance().removeEntry(paletteItem.getSkuItemGuid(), paletteItem.getGuid());
                EyebrowsPanel.this.addDisposable(io.reactivex.Completable.defer(() -> applyColorSettingsAndSave(backupList, seltingItem, paletteItem, patternItem))
                        .andThen(io.reactivex.Completable.defer(() -> restoreBackups(paletteItem)))
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doFinally(busySession::close)
                        .subscribe(() -> removeSkuPalette(paletteItem), ErrorConsumers.errorLogger));
            }

            // Moves the shape bar, then saves and writes the brow parameters; a missing eyebrow
            // setting is logged and nothing is saved.
            @Override
            public io.reactivex.Completable onBrowShapeChanged(int browShapeValue) {
                shapeSeekBar.setProgressValue(browShapeValue);
                if (EyebrowsPanel.this.getLookSettings().getEyebrowSetting() == null) {
                    Log.error("EyebrowsPanel", "[onBrowShapeValueUpdate] setting is null");
                    return io.reactivex.Completable.complete();
                }
                return applySaveAndSync().andThen(io.reactivex.Completable.defer(this::loadEffectSettingsAsync));
            }

            @Override
            public void onCompareReleased() {
                // Puts the live setting back into the picker after compare, then hides the compare
                // view.
                MakeupLookSettings.EyebrowSetting settings = EyebrowsPanel.this.getLookSettings().getEyebrowSetting();
                if (settings != null) {
                    // Settings store model values, but the picker works on the seek-bar scale, so
                    // curvature, thickness, head and tail are converted first.
                    colorPickerUnit.applyAdjustment(RangeOffsetMapper.toSeekBarValue(settings.getBrowCurvature()),
                            RangeOffsetMapper.toSeekBarValue(settings.getBrowThickness()),
                            settings.getBrowDefinition(), RangeOffsetMapper.toSeekBarValue(settings.getBrowHeadLocation()),
                            RangeOffsetMapper.toSeekBarValue(settings.getBrowTailLocation()));
                    colorPickerUnit.setPageIndex(settings.getBrowDefinition());
                }
                compareController.hideCompareView(colorPickerUnit);
            }

            // Arch, thickness and definition arrive as seek-bar values, while head and tail are
            // turned into model values for the fields. Without an eyebrow setting nothing is
            // saved.
            @Override
            public io.reactivex.Completable on3dBrowValuesChanged(int browCurvature, int thickness, int definition, int head, int tail) {
                shapeSeekBar.setProgressValue(definition);
                archSeekBar.setProgressValue(browCurvature);
                thicknessSeekBar.setProgressValue(thickness);
                headLocation = RangeOffsetMapper.toModelValue(head);
                tailLocation = RangeOffsetMapper.toModelValue(tail);
                if (EyebrowsPanel.this.getLookSettings().getEyebrowSetting() == null) {
                    Log.error("EyebrowsPanel", "[on3dBrowValuesUpdate] setting is null");
                    return io.reactivex.Completable.complete();
                }
                return applySaveAndSync().andThen(io.reactivex.Completable.defer(this::loadEffectSettingsFromState));
            }

            // Records the selected palette item in the color store, then applies and saves the
            // picker's colors.
            @Override
            public io.reactivex.Completable uploadDalveTro() {
                SkuUnit2.Selectable paletteItem = paletteAdapter.getSelectedItem().getPaletteItem();
                ColorStore.getInstance().addEntry(paletteItem.getSkuItemGuid(), paletteItem.getGuid());
                return applyCurrentColors();
            }

            // Opens the camera for the same SKU, palette and pattern, and only while the activity
            // is alive. The palette guid is sent as both SkuItemGuid and PaletteGuid.
            @Override
            public void onCameraClick() {
                FragmentActivity activity = EyebrowsPanel.this.getActivity();
                if (ActivityUtils.isAlive(activity)) {
                    YMKPrimitiveData.PaletteData palette = paletteAdapter.getSelectedItem().getPaletteItem().getData();
                    YMKPrimitiveData.PatternData primitiveItem = patternAdapter.getSelectedItem().getPatternItem().getData();
                    EyebrowsPanel.this.startActivity(new Intent(activity, CameraActivity.class)
                            .putExtra(EyebrowsPanel.this.getResources().getString(R.string.BACK_TARGET_FINISH), true)
                            .putExtra("SkuType", EyebrowsPanel.this.getBeautyMode().getFeatureType().toString())
                            .putExtra("SkuGuid", skuUnit.getSkuInfo().getGuid())
                            .putExtra("SkuItemGuid", palette.getGuid())
                            .putExtra("PatternGuid", primitiveItem.getGuid())
                            .putExtra("PaletteGuid", palette.getGuid())
                            .putExtra("SKIP_CLEAR_SESSION_AND_BUFFER", true));
                }
            }

            @Override
            public void onComparePressed() {
                // The backup state fills the picker for compare and is read again for the compare
                // view; without it only the view is shown.
                MakeupLookSettings.EyebrowSetting settings = getCompareState().getEyebrowSetting();
                if (settings != null) {
                    colorPickerUnit.applyAdjustment(RangeOffsetMapper.toSeekBarValue(settings.getBrowCurvature()),
                            RangeOffsetMapper.toSeekBarValue(settings.getBrowThickness()),
                            settings.getBrowDefinition(), RangeOffsetMapper.toSeekBarValue(settings.getBrowHeadLocation()),
                            RangeOffsetMapper.toSeekBarValue(settings.getBrowTailLocation()));
                    colorPickerUnit.setPageIndex(settings.getBrowDefinition());
                }
                compareController.showCompareView(colorPickerUnit, getCompareState());
            }

            // Runs from applyChanges. It stores a backup only when none exists for this palette
            // and pattern, so the first backup is kept. Its colors come from an earlier backup of
            // the same palette when the color count matches, otherwise from the setting.
            public void saveCustomPaletteIfChanged() {
                MakeupLookSettings.EyebrowSetting seltingItem = EyebrowsPanel.this.getLookSettings().getEyebrowSetting();
                if (seltingItem == null) {
                    return;
                }
                if (!PaletteHolder.getInstance().hasPalette(seltingItem.getPaletteGuid(), seltingItem.getPatternGuid())) {
                    PaletteHolder.Palette palette = PaletteHolder.getInstance().getFirstPaletteOfMajor(seltingItem.getPaletteGuid());
                    ImmutableList.Builder swatchListBuilder = ImmutableList.builder();
                    List<YMKPrimitiveData.ColorData> swatches;
                    if (palette != null && palette.getColors().size() == seltingItem.getColorList().size()) {
                        swatches = palette.getColors();
                    } else {
                        swatches = seltingItem.getColorList();
                    }
                    // Each swatch is copied, and every copy gets the setting's intensity truncated
                    // to int.
                    for (int i = 0; i < swatches.size(); i++) {
                        YMKPrimitiveData.ColorData swatch = new YMKPrimitiveData.ColorData(swatches.get(i));
                        swatch.setIntensity((int) seltingItem.getIntensity());
                        swatchListBuilder.add(swatch);
                    }
                    PaletteHolder.Palette savePalette = new PaletteHolder.Palette.PaletteBuilder()
                            .setMode(EyebrowsPanel.this.getBeautyMode())
                            .setMajorId(seltingItem.getPaletteGuid())
                            .setMinorId(seltingItem.getPatternGuid())
                            .setColors(swatchListBuilder.build())
                            .setCategory(buildBrowConfigFrom(seltingItem))
                            .build();
                    PaletteHolder.getInstance().savePalette(savePalette);
                }
            }

            // Packs the brow values as strings into a JSON object and wraps it as pattern params,
            // with false passed as the second argument.
            public final PatternData.PatternParams buildBrowConfig(int browCurvature, int thickness, int definition,
                                                                int x, int y, int oversized, int head, int tail) {
                JsonObject paramsBuilder = new JsonObject();
                paramsBuilder.addProperty("browcurvature", String.valueOf(browCurvature));
                paramsBuilder.addProperty("browthickness", String.valueOf(thickness));
                paramsBuilder.addProperty("browpositionx", String.valueOf(x));
                paramsBuilder.addProperty("browpositiony", String.valueOf(y));
                paramsBuilder.addProperty("browdefinition", String.valueOf(definition));
                paramsBuilder.addProperty("oversizedratio", String.valueOf(oversized));
                paramsBuilder.addProperty("browheadlocation", String.valueOf(head));
                paramsBuilder.addProperty("browtaillocation", String.valueOf(tail));
                return new PatternData.PatternParams(paramsBuilder, false);
            }

            public final PatternData.PatternParams buildBrowConfigFrom(MakeupLookSettings.EyebrowSetting seltingItem) {
                return buildBrowConfig(seltingItem.getBrowCurvature(), seltingItem.getBrowThickness(),
                        seltingItem.getBrowDefinition(), seltingItem.getBrowPositionX(),
                        seltingItem.getBrowPositionY(), seltingItem.getOversizedRatio(),
                        seltingItem.getBrowHeadLocation(), seltingItem.getBrowTailLocation());
            }

            // Writes copies of the backup colors back for its pattern (minor id) and palette
            // (major id).
            private io.reactivex.CompletableSource restoreBackup(PaletteHolder.Palette backup) throws Exception {
                return io.reactivex.Completable.fromAction(() -> PanelDataCenter.restorePalette(backup.getMinorId(), backup.getMajorId(),
                        PanelDataCenter.copyColors(backup.getColors())));
            }

            private void removeSkuPalette(SkuUnit2.PaletteItem paletteItem) throws Exception {
                PaletteHolder.getInstance().removePalettesOfMajor(paletteItem.getGuid());
            }

            @Override
            public void onColorsChanged(List<YMKPrimitiveData.ColorData> list) {
                applyPreview(true, true);
            }

            @Override
            public void onUploadConfirmed() {
                paletteAdapter.notifyDataSetChanged();
            }

            @Override
            public io.reactivex.Completable applyChanges() {
                return io.reactivex.Completable.fromRunnable(this::saveCustomPaletteIfChanged);
            }
        })).setSeekBars(shapeSeekBar, intensitySeekBar);
        // A look that already has an eyebrow setting loads its colors into the new picker at once.
        if (getLookSettings().getEyebrowSetting() != null) {
            applyColorSettings(getLookSettings().getEyebrowSetting());
        }
    }

    public final void showSeekBars() {
        intensitySeekBar.applyVisibility(View.VISIBLE);
        shapeSeekBar.applyVisibility(View.VISIBLE);
    }

    /**
     * Finds only the layout containers; grids and seek bars are looked up in their own init
     * methods.
     */
    public final void findViews() {
        tabContainerView = findViewByIdCompat(R.id.tabContainerView);
        tabRecyclerView = (RecyclerView) findViewByIdCompat(R.id.tabRecyclerView);
        toolView = findViewByIdCompat(R.id.toolView);
        categoryFlipper = (ViewFlipper) findViewByIdCompat(R.id.categoryFlipper);
        placementView = findViewByIdCompat(R.id.placementView);
    }

    /**
     * Loads slider values for the current pattern with sku-state checking on. During a template
     * the session's eyebrow setting supplies 3D geometry; otherwise null forces a mask reload for
     * 3D patterns. The result is recorded in patternParamsMap.
     */
    public final void applyPreviousState() {
        MakeupLookSettings.EyebrowSetting general = isApplyingTemplate
                ? StatusManager.getInstance().getCurrentSession().getCurrentSessionState().getDataEditCenter().getEyebrowSetting()
                : null;
        YMKPrimitiveData.PatternData primitiveItem = skuUnit.getPatternItem().getData();
        boolean isPerfectOrSku = primitiveItem.getEyebrowMode().is3D();
        addDisposable(new PatternApplyRequest(isPerfectOrSku, false, true, this).loadPattern()
                .doOnSuccess(this::onPatternSizeLoaded)
                .flatMap(patternSizeHolder -> onMaskLoaded(isPerfectOrSku, primitiveItem, general, patternSizeHolder))
                .subscribe(patternSizeHolder -> onPatternStateLoaded(patternSizeHolder), ErrorConsumers.errorLogger));
    }

    /**
     * Resets curvature, thickness, definition, head and tail to builder defaults in both the
     * session state and the panel's look settings; a missing setting on either side is skipped.
     */
    public final void syncSessionSettings() {
        MakeupLookSettings.EyebrowSetting defaultBrowSetting = BeautyEffectBuilder.createEyeBrowData();
        MakeupLookSettings.EyebrowSetting saveBrowSetting = StatusManager.getInstance().getCurrentSession().getCurrentSessionState()
                .getDataEditCenter().getEyebrowSetting();
        MakeupLookSettings.EyebrowSetting restoreBrowSetting = getLookSettings().getEyebrowSetting();
        copyEyebrowSettings(defaultBrowSetting, saveBrowSetting);
        copyEyebrowSettings(defaultBrowSetting, restoreBrowSetting);
    }

    /**
     * Seeds patternParamsMap. A saved setting on the "Eyebrow_general" pattern gives its values to
     * the USER modes and defaults to the DESIGN modes; any other pattern does the reverse. THREE_D
     * gets the stored values only for a 3D setting. Without a setting every mode gets defaults.
     */
    public final void initPatternDefaults() {
        if (getLookSettings().getEyebrowSetting() != null) {
            boolean isDefaultPattern = "Eyebrow_general".equals(getLookSettings().getEyebrowSetting().getPatternGuid());
            boolean is3D = getLookSettings().getEyebrowSetting().is3D();
            int intensity = (int) getLookSettings().getEyebrowSetting().getIntensity();
            MakeupLookSettings.EyebrowSetting seltingItem = getLookSettings().getEyebrowSetting();
            int shape;
            if (is3D) {
                shape = seltingItem.getBrowDefinition();
            } else {
                shape = seltingItem.getBrowDefinition();
            }
            // For example, a saved intensity of 40 on another pattern gives PERFECT_USER
            // ORIGINAL_DEFAULT_INTENSITY and PERFECT_DESIGN 40.
            PatternParams userPatternSize = new PatternParams(isDefaultPattern ? intensity : ORIGINAL_DEFAULT_INTENSITY,
                    isDefaultPattern ? shape : ORIGINAL_DEFAULT_SHAPE);
            PatternParams designerPatternSize = new PatternParams(isDefaultPattern ? ART_DESIGN_DEFAULT_INTENSITY : intensity,
                    isDefaultPattern ? ART_DESIGN_DEFAULT_SHAPE : shape);
            patternParamsMap.put(PatternMode.PERFECT_USER, userPatternSize);
            patternParamsMap.put(PatternMode.PERFECT_DESIGN, designerPatternSize);
            patternParamsMap.put(PatternMode.SKU_USER, userPatternSize);
            patternParamsMap.put(PatternMode.SKU_DESIGN, designerPatternSize);
            PatternParams threeDSize = new PatternParams(
                    !is3D ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefault3DIntensity() : intensity,
                    !is3D ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefault3DShape() : shape);
            patternParamsMap.put(PatternMode.THREE_D, threeDSize);
        } else {
            PatternParams userPatternSize = new PatternParams(ORIGINAL_DEFAULT_INTENSITY, ORIGINAL_DEFAULT_SHAPE);
            PatternParams designerPatternSize = new PatternParams(ART_DESIGN_DEFAULT_INTENSITY, ART_DESIGN_DEFAULT_SHAPE);
            patternParamsMap.put(PatternMode.PERFECT_USER, userPatternSize);
            patternParamsMap.put(PatternMode.PERFECT_DESIGN, designerPatternSize);
            patternParamsMap.put(PatternMode.SKU_USER, userPatternSize);
            patternParamsMap.put(PatternMode.SKU_DESIGN, designerPatternSize);
            PatternParams threeDSize = new PatternParams(
                    YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefault3DIntensity(),
                    YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefault3DShape());
            patternParamsMap.put(PatternMode.THREE_D, threeDSize);
        }
    }

    /**
     * The guids are read before the async mask load, so later selection changes do not alter them.
     * The original 3D pattern in perfect mode skips the mask and applies zero geometry only on
     * reuse or a new placement.
     */
    public final io.reactivex.Completable loadPatternAndMask(boolean reuse, boolean newPlacement) {
        String patternGuidWillBeSelected = skuUnit.getPatternItem().getGuid();
        String paletteGuidWillBeSelected = skuUnit.getPaletteItem().getGuid();
        if (isOriginalEyebrowMode2(skuUnit.getPatternItem().getData())) {
            if (reuse || newPlacement) {
                applyDefaultSettings();
            }
            return io.reactivex.Completable.complete();
        }
        return loadMask(patternGuidWillBeSelected)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMapCompletable(mask -> applyMaskState(reuse, patternGuidWillBeSelected, paletteGuidWillBeSelected, mask));
    }

    /**
     * Two feature tabs, whose listeners go straight to showTab; the color tab is selected at
     * start.
     */
    public final void initFeatureTabs() {
        FeatureTabUnit.ColorTab colorTab = new FeatureTabUnit.ColorTab() {
            @Override
            public void onTabSelected(View view, int tabIndex, boolean isSelected) {
                showTab(TabCategory.COLOR);
            }
        };
        FeatureTabUnit.PatternTab patternTab = new FeatureTabUnit.PatternTab() {
            @Override
            public void onTabSelected(View view, int tabIndex, boolean isSelected) {
                showTab(TabCategory.PATTERN);
            }
        };
        tabItems.add(colorTab);
        tabItems.add(patternTab);
        (featureTabUnit = new FeatureTabUnit(getView()) {
            @Override
            public List<FeatureTabUnit.TabItem> getTabs() {
                return tabItems;
            }
        }).setClickListeners();
        featureTabUnit.selectTab(tabItems.get(0));
    }

    /**
     * Deferred until subscription so it runs on the main thread after the mask load.
     */
    public final io.reactivex.Completable applyMaskDirect(boolean reuse, YMKPrimitiveData.Mask mask) {
        return io.reactivex.Completable.fromRunnable(() -> applyOriginalMask(reuse, mask));
    }

    /**
     * Loads the palette's colors on the io scheduler and continues in onPaletteColorListLoaded on
     * the main thread.
     */
    public final io.reactivex.CompletableSource initPalette(SkuUnit2.PaletteItem paletteHolder, boolean isPerfectSelectDefault,
                                    boolean checkSkuState, boolean applyStateBeforeLoadSku) {
        return Single.fromCallable(() -> loadPaletteColorList(paletteHolder))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMapCompletable(list -> onPaletteColorListLoaded(paletteHolder, checkSkuState, applyStateBeforeLoadSku,
                        isPerfectSelectDefault, list));
    }

    /**
     * Intensity is set on the main thread, brow parameters are read on the background scheduler,
     * and the merged geometry is applied on the main thread again.
     */
    public final io.reactivex.Completable loadPatternFromServer(String patternGuidWillBeSelected, String paletteGuidWillBeSelected,
                                              YMKPrimitiveData.Mask mask) {
        return PanelDataCenter.getIntensities(patternGuidWillBeSelected, paletteGuidWillBeSelected)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(list -> onIntensityLoaded(list))
                .observeOn(AppSchedulers.BACKGROUND)
                .flatMap(loaded -> loadBrowConfig(patternGuidWillBeSelected, paletteGuidWillBeSelected, loaded))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMapCompletable(browConfig -> applyCompareSettings(mask, browConfig));
    }

    /**
     * A new adapter per load, bound to skuItemUnit. NONE and COLOR cells get separate click
     * handlers.
     */
    public final void initPaletteAdapter(List<SkuUnit2.PaletteItem> list) {
        EyebrowsPaletteAdapter adapter = paletteAdapter = new EyebrowsPaletteAdapter(getActivity(), list);
        skuItemUnit.bindItem(adapter);
        paletteAdapter.setClickAction(EyebrowsPaletteAdapter.ViewType.NONE.ordinal(), this::onPaletteNoneTap);
        paletteAdapter.setClickAction(EyebrowsPaletteAdapter.ViewType.COLOR.ordinal(), this::onPaletteColorClick);
    }

    /**
     * Decides 2D versus 3D from the current pattern, loads slider values through a
     * PatternApplyRequest, and continues in onPatternSettingsLoaded.
     */
    public final io.reactivex.Completable createPatternApplierWithFlag(boolean reuse) {
        boolean isSkuPerfectHolder = skuUnit.getPatternItem().getData().getEyebrowMode().is3D();
        return new PatternApplyRequest(isSkuPerfectHolder, reuse, false, this).loadPattern()
                .flatMapCompletable(patternSizeHolder -> onPatternSettingsLoaded(isSkuPerfectHolder, reuse, patternSizeHolder));
    }

    /**
     * Entry of the palette/pattern load flow. The grid is looked up again on every call and its
     * item animations are turned off.
     */
    public final io.reactivex.Completable applyColorSettingsAndSaveFlow(boolean isPerfectSelectDefault, boolean checkSkuState,
                                                      boolean applyStateBeforeLoadSku) {
        (paletteGridView = (RecyclerView) findViewByIdCompat(R.id.colorGridView)).setItemAnimator(null);
        return loadPaletteItems(isPerfectSelectDefault, checkSkuState, applyStateBeforeLoadSku);
    }

    /**
     * The look settings are captured when this is called. Colors are read in the background; the
     * setting is built, replaced by an empty one when position 0 is selected outside perfect mode,
     * and stored on the main thread.
     */
    public final io.reactivex.Completable applySaveAndSync() {
        MakeupLookSettings lookSettings = getLookSettings();
        return Single.fromCallable(this::getAllColorsFromUnit)
                .subscribeOn(AppSchedulers.BACKGROUND)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(list -> getEyebrowSettings(list))
                .map(setting -> mergeSessionSettings(setting))
                .doOnSuccess(lookSettings::setEyebrowSetting)
                .ignoreElement();
    }

    /**
     * After fine-tuning closes, 2D patterns return to the color tab and the tab layout follows the
     * current pattern.
     */
    @Override
    public void onFineTuneClosed() {
        super.onFineTuneClosed();
        Log.debug("EyebrowsPanel", "onFineTunePageClosed");
        if (!isThreeDMode()) {
            switchTab(TabCategory.COLOR);
        }
        updateTabVisibility();
    }

    /**
     * The pattern grid is rebuilt first. The list loads and fills the adapter on the io scheduler;
     * failures are logged and turned into completion, so the caller's chain always goes on.
     */
    public final io.reactivex.CompletableSource initPatterns(boolean isPerfectSelectDefault, boolean checkSkuState,
                                     boolean applyStateBeforeLoadSku) {
        initPatternGrid();
        return Single.fromCallable(this::loadPatternItems)
                .flatMap(list -> loadPatternsIntoAdapter(list))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMapCompletable(list -> initPattern(applyStateBeforeLoadSku, isPerfectSelectDefault, list))
                .andThen(io.reactivex.Completable.fromRunnable(() -> onPatternsLoaded(isPerfectSelectDefault, checkSkuState)))
                .doOnError(e -> logPatternError(e))
                .onErrorComplete()
                .doOnComplete(this::refreshPanelState);
    }

    /**
     * COLOR and PATTERN go through the feature tab unit so that its listener shows them; the other
     * tabs are shown directly.
     */
    public final void switchTab(TabCategory category) {
        switch (category) {
            case COLOR:
            case PATTERN:
                featureTabUnit.selectTab(tabItems.get(category.ordinal()));
                break;
            default:
                showTab(category);
                break;
        }
    }

    /**
     * A new pattern adapter replaces the old one on each call. Its item panel hands editing
     * checks, hiding and barrier touches to the panel's barrier.
     */
    public final void initPatternGrid() {
        (patternGridView = (RecyclerView) findViewByIdCompat(R.id.patternGridView)).setItemAnimator(null);
        (patternAdapter = new EyebrowsPatternAdapter(this, patternGridView))
                .setClickAction(EyebrowsPatternAdapter.ViewType.NONE.ordinal(), this::onPatternNoneTap);
        patternAdapter.setClickAction(EyebrowsPatternAdapter.ViewType.ORIGINAL.ordinal(), this::onPatternOriginalTap);
        patternAdapter.setClickAction(EyebrowsPatternAdapter.ViewType.PATTERN.ordinal(), this::onPatternTypeTap);
        skuItemUnit.bindPanel(patternAdapter, new SkuUnit.ItemPanel() {
            @Override
            public boolean shouldKeepEditing() {
                return EyebrowsPanel.this.isBarrierShown();
            }

            @Override
            public void hide() {
                EyebrowsPanel.this.hideBarrier();
            }

            @Override
            public void setBarrierListener(BarrierView.OnBarrierTouchListener listener) {
                EyebrowsPanel.this.bindBarrierListener(patternGridView, listener);
            }
        });
        skuItemUnit.bindItem(patternAdapter);
        patternGridView.setAdapter(patternAdapter);
    }

    /**
     * Creates all six seek bars. The five interactive ones set isSaving and start a save when a
     * change should be kept, then re-render without a history entry when isNoneSelected is true
     * and with one otherwise.
     */
    public final void initSeekBars() {
        (intensitySeekBar = new SeekBarUnit.FirstSeekBarUnit(getView()) {
            private void onSaveError(Throwable e) throws Exception {
                isSaving = false;
                Log.errorThrowable("EyebrowsPanel", "Intensity SeekBarUnit saveMakeupStateOnSeekBarChanged error: ", e);
            }

            @Override
            public void onProgressApplied(int seekBarValue, boolean needSave, boolean isNoneSelected) {
                super.onProgressApplied(seekBarValue, needSave, isNoneSelected);
                // Intensity changes are remembered per pattern mode together with the current
                // shape.
                recordPatternParamsTryout(seekBarValue, shapeSeekBar.getProgress());
                if (needSave) {
                    isSaving = true;
                    YMKTryoutEvent.setAction(YMKTryoutEvent.Action.COLOR_INTENSITY);
                    resetApplyEvent();
                    EyebrowsPanel.this.addDisposable(saveMakeupStateOnSeekBarChanged()
                            .subscribe(() -> updateFlagAfter(isNoneSelected), e -> onSaveError(e)));
                }
            }

            private void updateFlagAfter(boolean isNoneSelected) throws Exception {
                updatePalette(!isNoneSelected);
            }

            @Override
            public boolean isBusy() {
                return super.isBusy() || isSaving;
            }
        }).setTitle(R.string.beautifier_color);
        // Each bar's callback shows the processing busy message through the edit activity.
        intensitySeekBar.setCallback(UiActions.forEditActivity(this).withMessage(BusyIndicatorDialog.Text.PROCESSING.stringResId).build());
        (shapeSeekBar = new SeekBarUnit.SecondSeekBarUnit(getView()) {
            private void onSaveError(Throwable e) throws Exception {
                isSaving = false;
                Log.errorThrowable("EyebrowsPanel", "Trim SeekBarUnit saveMakeupStateOnSeekBarChanged error: ", e);
            }

            @Override
            public void onProgressApplied(int seekBarValue, boolean needSave, boolean isNoneSelected) {
                super.onProgressApplied(seekBarValue, needSave, isNoneSelected);
                // Shape changes are remembered together with the current intensity.
                recordPatternParamsTryout(intensitySeekBar.getProgress(), seekBarValue);
                if (needSave) {
                    isSaving = true;
                    YMKTryoutEvent.setAction(YMKTryoutEvent.Action.SHAPE_INTENSITY);
                    resetApplyEvent();
                    EyebrowsPanel.this.addDisposable(saveMakeupStateOnSeekBarChanged()
                            .subscribe(() -> updateFlagAfter(isNoneSelected), e -> onSaveError(e)));
                }
            }

            private void updateFlagAfter(boolean isNoneSelected) throws Exception {
                updatePalette(!isNoneSelected);
            }

            @Override
            public boolean isBusy() {
                return super.isBusy() || isSaving;
            }
        }).setTitle(R.string.beautifier_shape);
        shapeSeekBar.setCallback(UiActions.forEditActivity(this).withMessage(BusyIndicatorDialog.Text.PROCESSING.stringResId).build());
        // In console download mode the intensity and shape bars start collapsed.
        if (SkuDownloader.ConsoleSkuDownloader.isConsoleEnabled()) {
            intensitySeekBar.collapse();
            shapeSeekBar.collapse();
        }
        (archSeekBar = new SeekBarUnit(Preconditions2.checkNotNull(getView()), R.id.archSliderView) {
            private void onSaveError(Throwable e) throws Exception {
                isSaving = false;
                Log.errorThrowable("EyebrowsPanel", "Arch SeekBarUnit saveMakeupStateOnSeekBarChanged error: ", e);
            }

            @Override
            public void onProgressApplied(int seekBarValue, boolean needSave, boolean isNoneSelected) {
                if (needSave) {
                    isSaving = true;
                    logTryoutAction(YMKTryoutEvent.Action.ARCH);
                    resetApplyEvent();
                    EyebrowsPanel.this.addDisposable(saveMakeupStateOnSeekBarChanged()
                            .subscribe(() -> updateFlagAfter(isNoneSelected), e -> onSaveError(e)));
                }
            }

            private void updateFlagAfter(boolean isNoneSelected) throws Exception {
                updatePalette(!isNoneSelected);
            }

            @Override
            public void updateProgressText(int progress) {
                // The bar stores seek-bar values but shows the model value as text.
                super.updateProgressText(RangeOffsetMapper.toModelValue(progress));
            }

            @Override
            public boolean isBusy() {
                return super.isBusy() || isSaving;
            }
        }).setColorMode(ColorResources.getColorCompat(R.color.seek_bar_progress_bg_feature_room));
        // The geometry bars run from 0 to 200 and start at the seek-bar value for model zero.
        archSeekBar.setMax(200);
        archSeekBar.setProgressValue(RangeOffsetMapper.toSeekBarValue(0));
        archSeekBar.setCallback(UiActions.forEditActivity(this).withMessage(BusyIndicatorDialog.Text.PROCESSING.stringResId).build());
        (thicknessSeekBar = new SeekBarUnit(getView(), R.id.thicknessSliderView) {
            private void onSaveError(Throwable e) throws Exception {
                isSaving = false;
                Log.errorThrowable("EyebrowsPanel", "Thick SeekBarUnit saveMakeupStateOnSeekBarChanged error: ", e);
            }

            @Override
            public void onProgressApplied(int seekBarValue, boolean needSave, boolean isNoneSelected) {
                if (needSave) {
                    isSaving = true;
                    logTryoutAction(YMKTryoutEvent.Action.THICKNESS);
                    resetApplyEvent();
                    EyebrowsPanel.this.addDisposable(saveMakeupStateOnSeekBarChanged()
                            .subscribe(() -> updateFlagAfter(isNoneSelected), e -> onSaveError(e)));
                }
            }

            private void updateFlagAfter(boolean isNoneSelected) throws Exception {
                updatePalette(!isNoneSelected);
            }

            @Override
            public void updateProgressText(int progress) {
                super.updateProgressText(RangeOffsetMapper.toModelValue(progress));
            }

            @Override
            public boolean isBusy() {
                return super.isBusy() || isSaving;
            }
        }).setColorMode(ColorResources.getColorCompat(R.color.seek_bar_progress_bg_feature_room));
        thicknessSeekBar.setMax(200);
        thicknessSeekBar.setProgressValue(RangeOffsetMapper.toSeekBarValue(0));
        thicknessSeekBar.setCallback(UiActions.forEditActivity(this).withMessage(BusyIndicatorDialog.Text.PROCESSING.stringResId).build());
        // Placement SeekBarUnit
        (leftRightSeekBar = new SeekBarUnit.DualTitleSeekBarUnit(getView(), R.id.seek_bar_unit_left_right, -16777216) {
            private void onSaveError(Throwable e) throws Exception {
                isSaving = false;
                Log.errorThrowable("EyebrowsPanel", "LeftRight SeekBarUnit saveMakeupStateOnSeekBarChanged error: ", e);
            }

            @Override
            public void onProgressApplied(int seekBarValue, boolean needSave, boolean isNoneSelected) {
                if (needSave) {
                    isSaving = true;
                    logTryoutAction(YMKTryoutEvent.Action.DISTANCE);
                    resetApplyEvent();
                    EyebrowsPanel.this.addDisposable(saveMakeupStateOnSeekBarChanged()
                            .subscribe(() -> updateFlagAfter(isNoneSelected), e -> onSaveError(e)));
                }
            }

            private void updateFlagAfter(boolean isNoneSelected) throws Exception {
                updatePalette(!isNoneSelected);
            }

            @Override
            public void updateProgressText(int progress) {
                super.updateProgressText(RangeOffsetMapper.toModelValue(progress));
            }

            @Override
            public boolean isBusy() {
                return super.isBusy() || isSaving;
            }
        }).setColorMode(ColorResources.getColorCompat(R.color.seek_bar_progress_bg_feature_room));
        leftRightSeekBar.setTitles(ResourceUtils.getString(R.string.seek_bar_left),
                ResourceUtils.getString(R.string.seek_bar_right));
        leftRightSeekBar.setMax(200);
        leftRightSeekBar.setProgressValue(RangeOffsetMapper.toSeekBarValue(0));
        leftRightSeekBar.setCallback(UiActions.forEditActivity(this).withMessage(BusyIndicatorDialog.Text.PROCESSING.stringResId).build());
        // Same save pattern as the other placement bar, logged as a height action.
        topBottomSeekBar = new SeekBarUnit.DualTitleSeekBarUnit(getView(), R.id.seek_bar_unit_top_bottom, -16777216) {
            private void onSaveError(Throwable e) throws Exception {
                isSaving = false;
                Log.errorThrowable("EyebrowsPanel", "TopBottom SeekBarUnit saveMakeupStateOnSeekBarChanged error: ", e);
            }

            @Override
            public void onProgressApplied(int seekBarValue, boolean needSave, boolean isNoneSelected) {
                if (needSave) {
                    isSaving = true;
                    logTryoutAction(YMKTryoutEvent.Action.HEIGHT);
                    resetApplyEvent();
                    EyebrowsPanel.this.addDisposable(saveMakeupStateOnSeekBarChanged()
                            .subscribe(() -> updateFlagAfter(isNoneSelected), e -> onSaveError(e)));
                }
            }

            private void updateFlagAfter(boolean isNoneSelected) throws Exception {
                updatePalette(!isNoneSelected);
            }

            @Override
            public void updateProgressText(int progress) {
                super.updateProgressText(RangeOffsetMapper.toModelValue(progress));
            }

            @Override
            public boolean isBusy() {
                return super.isBusy() || isSaving;
            }
        };
        String seekBarBottom = ResourceUtils.getString(R.string.seek_bar_bottom);
        String seekBarTop = ResourceUtils.getString(R.string.seek_bar_top);
        topBottomSeekBar.setTitles(seekBarBottom, seekBarTop);
        // Lower-cased titles serve as the accessibility descriptions of the two ends.
        topBottomSeekBar.setContentDescriptions(seekBarBottom.toLowerCase(), seekBarTop.toLowerCase());
        topBottomSeekBar.setColorMode(ColorResources.getColorCompat(R.color.seek_bar_progress_bg_feature_room));
        topBottomSeekBar.setMax(200);
        topBottomSeekBar.setProgressValue(RangeOffsetMapper.toSeekBarValue(0));
        topBottomSeekBar.setCallback(UiActions.forEditActivity(this).withMessage(BusyIndicatorDialog.Text.PROCESSING.stringResId).build());
    }

    /**
     * Slot 0 is intensity and slot 1 is shape, so the seek bars must exist before this runs.
     */
    public final void initSkuPanel() {
        skuUnit = new SkuUnit2.Builder(this)
                .setFeatureKey("Eyebrow_general")
                .setOnSkuSelectedListener(this::onSkuSelected)
                .setSeekBar(0, intensitySeekBar)
                .setSeekBar(1, shapeSeekBar)
                .useSeekBars()
                .build();
    }

    /**
     * Loads the template SKU's lists, then runs onTemplateSkuLoaded with the list result.
     */
    @Override
    public io.reactivex.Completable createTemplateObservable(MakeupSetting setting) {
        return createTemplateFlow(skuUnit).flatMapCompletable(isGetListSuccess -> onTemplateSkuLoaded(setting, isGetListSuccess));
    }

    /**
     * Runs on the background scheduler from initOnFlow; patternParamsMap has no entries before
     * this.
     */
    @WorkerThread
    public final void initStylistAndDefaults() {
        Stylist.getInstance().init();
        initPatternDefaults();
    }

    /**
     * Renders the current look. Unsaved picker colors are taken over; otherwise the picker is
     * refreshed from the saved setting. needSave adds a history entry and a thumbnail update, and
     * hasSeekBarChanged marks the task as coming from a slider.
     */
    public final void applyPreview(boolean hasSeekBarChanged, boolean needSave) {
        updateSkuFromPanel(skuUnit);
        if (colorPickerUnit.takeDirtyFlag()) {
            Stylist.getInstance().setColors(colorPickerUnit.getColors());
        } else {
            applyColorSettings(getLookSettings().getEyebrowSetting());
        }
        try {
            SessionState stateInfo = StatusManager.getInstance().getCurrentSession().getCurrentSessionState();
            BeautifierTaskInfo.TaskInfoBuilder infoBuilder;
            if (needSave) {
                infoBuilder = BeautifierTaskInfo.builder().saveHistory().applyMakeup().updateThumbnail().withImageUpdate();
            } else {
                infoBuilder = BeautifierTaskInfo.builder().applyMakeup().withImageUpdate();
            }
            MakeupLookSettings currentSetting = stateInfo.getDataEditCenter();
            // KAI patterns keep their own session guid.
            if (currentSetting != null && !TextUtils.isEmpty(currentSetting.getSessionGuid())
                    && !Stylist.getInstance().getKaiPatterns().contains(skuUnit.getPatternItem().getGuid())) {
                infoBuilder.setSessionGuid(currentSetting.getSessionGuid());
                EyebrowDataSync.clearLookFlag(currentSetting.getSessionGuid());
            }
            // Stored so loadPatternAndState can refuse new patterns until this task's success or
            // failure clears it.
            final BeautifierTaskInfo taskInfo = infoBuilder.build();
            currentTaskInfo = taskInfo;
            // The task gets a copy of the look settings, so later edits do not change a render
            // already queued.
            beautifyInternal(new Stylist.StyleTask.StyleTaskBuilder(new MakeupLookSettings(getLookSettings()), taskInfo)
                    .setHandler(Stylist.getInstance().defaultHandler)
                    .setFromSeekBar(hasSeekBarChanged)
                    .setBusyMessage((!isColorTabSelected() && isKaiPatternActive()
                            ? BusyIndicatorDialog.Text.KAI_EYEBROW
                            : BusyIndicatorDialog.Text.PROCESSING).stringResId)
                    .build(), new DefaultFutureCallback<BeautifierTaskInfo>() {
                @Override
                public void cleanup() {
                    // Runs after success or failure and releases the seek bars' busy state.
                    setStylistMode();
                    isSaving = false;
                }

                @Override
                public void onSuccess(BeautifierTaskInfo info) {
                    // Any successful render ends the preferred-pattern-tab state; only the newest
                    // task clears currentTaskInfo.
                    applyInfo(info);
                    preferPatternTab = false;
                    if (isCurrentTask(info)) {
                        currentTaskInfo = null;
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    Log.errorThrowable("EyebrowsPanel", "applyStyle failure", t);
                    if (isCurrentTask(taskInfo)) {
                        currentTaskInfo = null;
                    }
                }
            });
        } catch (Throwable t) {
            // A failure while building or starting the task still releases the seek bars.
            isSaving = false;
            Log.wtf("EyebrowsPanel", "updatePreview", t);
        }
    }

    /**
     * Selects the tab and scrolls to it; color and pattern tabs also flip the grid area and scroll
     * to their selection once the grid has an adapter. The tab's visibility is applied last.
     */
    public final void showTab(TabCategory category) {
        tabCategoryAdapter.setSelectedPosition(category.ordinal());
        ScrollHelper.postScrollIntoViewDefault(tabRecyclerView, tabCategoryAdapter.getSelectedPosition());
        switch (category) {
            case COLOR:
                categoryFlipper.setDisplayedChild(TabCategory.COLOR.ordinal());
                if (paletteGridView != null && paletteGridView.getAdapter() != null) {
                    ScrollHelper.postScrollIntoViewDefault(paletteGridView,
                            ((SelectableAdapter) paletteGridView.getAdapter()).getSelectedPosition());
                }
                break;
            case PATTERN:
                categoryFlipper.setDisplayedChild(TabCategory.PATTERN.ordinal());
                if (patternGridView != null && patternGridView.getAdapter() != null) {
                    ScrollHelper.postScrollIntoViewDefault(patternGridView,
                            ((SelectableAdapter) patternGridView.getAdapter()).getSelectedPosition());
                }
                break;
            default:
                break;
        }
        setTabVisibility(category);
    }

    /**
     * Setup runs after the host activity exists and is registered with the panel; initColorPicker
     * waits for the view and background steps.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        addDisposable(initOnFlow()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::initColorPicker, ErrorConsumers.errorLogger));
    }

    /**
     * Sets intensity and shape to the defaults for the pattern kind, rebuilds the palette grid
     * from the unit when asked, then reloads patterns for palette position 0 and saves without
     * re-rendering.
     */
    public final void resetSkuSeekBars(boolean isGeneral, boolean reloadPalette) {
        SkuUnit2.RenderParams renderParams = new SkuUnit2.RenderParams.RenderParamsBuilder()
                .setIntensity(getIntensityDefault(isGeneral, isOriginalEyebrowMode()))
                .setShape(getShapeDefault(isGeneral, isOriginalEyebrowMode()))
                .build();
        intensitySeekBar.setProgressValue(renderParams.getIntensity());
        shapeSeekBar.setProgressValue(renderParams.getShape());
        if (reloadPalette) {
            initPaletteAdapter(skuUnit.getPaletteItems());
            paletteGridView.setAdapter(paletteAdapter);
        }
        selectPaletteAndSave(0, false);
    }

    /**
     * Only a different position reacts. It reloads patterns for that palette, saves with a
     * re-render, and refreshes the tabs.
     */
    public final void onPaletteItemClick(SelectableAdapter.SelectableViewHolder holder) {
        if (paletteAdapter.getSelectedPosition() != holder.getAdapterPosition()) {
            resetApplyEvent();
            selectPaletteAndSave(holder.getAdapterPosition(), true);
            updateTabVisibility();
        }
    }

    /**
     * Selects the palette at once and rebuilds the pattern grid. Its variants then load in the
     * background, and resetPatternAndScroll runs on the main thread; this chain is not registered
     * with addDisposable.
     */
    public final void reloadPatterns(int position) {
        paletteAdapter.setSelectedPosition(position);
        initPatternGrid();
        Single.fromCallable(this::getPatternItemsForPalette)
                .subscribeOn(AppSchedulers.BACKGROUND)
                .flatMap(list -> loadPatternsForPalette(list))
                .ignoreElement()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(CompletableObservers.forAction(() -> resetPatternAndScroll(position)));
    }

    /**
     * saveSelection runs right away, before the pattern reload started here has finished.
     */
    public final void selectPaletteAndSave(int position, boolean isFromForceApply) {
        reloadPatterns(position);
        saveSelection(isFromForceApply);
    }

    /**
     * Only a new position reacts. It shows the sliders and loads the palette's colors; the save
     * happens later in onPaletteColorsLoaded.
     */
    public final void onPaletteItemSelect(SelectableAdapter.SelectableViewHolder holder) {
        if (paletteAdapter.getSelectedPosition() != holder.getAdapterPosition()) {
            resetApplyEvent();
            showSeekBars();
            paletteAdapter.setSelectedPosition(holder.getAdapterPosition());
            onPaletteSelected(paletteAdapter.getSelectedItem().getPaletteItem());
        }
    }

    /**
     * Only a new position reacts. It logs the pattern try-out, shows the sliders, and applies the
     * pattern with stored slider values reused.
     */
    public final void onPatternItemSelect(SelectableAdapter.SelectableViewHolder holder) {
        if (patternAdapter.getSelectedPosition() != holder.getAdapterPosition()) {
            logTryoutPattern(YMKTryoutEvent.EyeBrowPattern.EYEBROWS);
            resetApplyEvent();
            showSeekBars();
            patternAdapter.setSelectedPosition(holder.getAdapterPosition());
            loadPatternAndState(patternAdapter.getSelectedItem().getPatternItem(), true);
        }
    }

    /**
     * Puts both grids on position 0 and applies that pattern, as used by the NONE palette cell in
     * perfect mode.
     */
    public final void onPaletteDefaultSelect() {
        resetApplyEvent();
        paletteAdapter.setSelectedPosition(0);
        setPaletteGuid(paletteAdapter.getSelectedItem().getGuid());
        skuUnit.setPaletteItem(paletteAdapter.getSelectedItem().getPaletteItem());
        patternAdapter.setSelectedPosition(0);
        loadPatternAndState(patternAdapter.getSelectedItem().getPatternItem(), true);
        updateTabVisibility();
    }

    /**
     * Commits the unit's pending selection, gives it to the Stylist, and saves; onSelectionSaved
     * then re-renders or only resets the sliders.
     */
    public final void saveSelection(boolean isFromForceApply) {
        skuUnit.commitSelection();
        Stylist.getInstance().setPalette(skuUnit.getPaletteItem());
        Stylist.getInstance().setPattern(skuUnit.getPatternItem());
        addDisposable(saveMakeupState(skuUnit.getPatternItem().getGuid(), skuUnit.getPaletteItem().getGuid())
                .subscribe(saved -> onSelectionSaved(isFromForceApply, saved), ErrorConsumers.errorLogger));
    }

    private boolean onPaletteColorClick(SelectableAdapter.SelectableViewHolder holder) {
        onPaletteItemSelect(holder);
        return true;
    }

    private SingleSource<List<EyebrowsPatternAdapter.PatternItem>> loadPatternsIntoAdapter(List list) throws Exception {
        return patternAdapter.loadItems(list, isPerfectMode());
    }

    private boolean onPatternOriginalTap(SelectableAdapter.SelectableViewHolder holder) {
        onPatternItemSelect(holder);
        return true;
    }

    private boolean onPatternTypeTap(SelectableAdapter.SelectableViewHolder holder) {
        onPatternItemSelect(holder);
        return true;
    }

    /**
     * A state counts as editable only when it has look settings that contain an eyebrow setting.
     */
    public static boolean isStateEditable(SessionState sessionState) {
        return sessionState.getDataEditCenter() != null && sessionState.getDataEditCenter().getEyebrowSetting() != null;
    }

    private List getPatternItemsForPalette() throws Exception {
        return paletteAdapter.loadSkuVariants(skuUnit);
    }

    private SingleSource<List<EyebrowsPatternAdapter.PatternItem>> loadPatternsForPalette(List list) throws Exception {
        return patternAdapter.loadItems(list, isPerfectMode());
    }

    public static List getPaletteColors(SkuUnit2.PaletteItem paletteItem) throws Exception {
        return PanelDataCenter.getColorList(paletteItem.getData());
    }

    private List getPaletteItems() throws Exception {
        return skuUnit.getPaletteItems();
    }

    public static void setPaletteGuid(String paletteGuid) {
        StatusManager.getInstance().setPaletteGuid(paletteGuid);
    }

    private List getAllPatternItems() throws Exception {
        return skuUnit.getPatternItems();
    }

    public static void setPatternGuid(String patternGuid) {
        StatusManager.getInstance().setPatternGuid(patternGuid);
    }

    public static void logPatternError(Throwable e) throws Exception {
        Log.errorThrowable("EyebrowsPanel", "setPatternMenu exception", e);
    }

    public static List getColorsOfPalette(SkuUnit2.PaletteItem paletteItem) throws Exception {
        return PanelDataCenter.getColorList(paletteItem.getData());
    }

    /**
     * Reads the parameters synchronously on the thread that calls it; the Boolean only links it to
     * the intensity step.
     */
    public static SingleSource<PatternData.PatternParams> loadBrowConfig(String patternGuid, String paletteGuid, Boolean loaded) throws Exception {
        return Single.just(PanelDataCenter.getPatternParams(patternGuid, paletteGuid));
    }

    private SkuUnit2.PatternItem getDefaultPatternItem() throws Exception {
        return skuUnit.getDefaultPatternItem();
    }

    private io.reactivex.CompletableSource createPatternApplierStub(boolean reuse) throws Exception {
        return createPatternApplierWithFlag(reuse);
    }

    private void onPatternStateLoaded(SkuUnit2.RenderParams patternSizeHolder) throws Exception {
        recordPatternParamsTryout(patternSizeHolder.getIntensity(), patternSizeHolder.getShape());
    }

    public static List loadPaletteColorList(SkuUnit2.PaletteItem paletteItem) throws Exception {
        return PanelDataCenter.getColorList(paletteItem.getData());
    }

    @Override
    public SkuPanel.SkuCallback getSkuPanelState() {
        return skuPanelCallback;
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_BROW;
    }

    /**
     * Zero is not one of the markers, so every value, shape included, becomes 0 and both flips are
     * cleared.
     */
    public final void applyDefaultSettings() {
        setBrowValues(0, 0, 0, 0, 0, 0, false, false, 0, 0);
    }

    /**
     * True only for that exact pattern guid while the unit is in perfect mode.
     */
    public final boolean isOriginalEyebrowMode2(YMKPrimitiveData.PatternData item) {
        return TextUtils.equals(item.getGuid(), "pattern_eyebrow_210722_original_eyebrow_3D") && isPerfectMode();
    }

    /**
     * Re-renders after a slider save; needSave decides whether the render is stored in history.
     */
    public final void updatePalette(boolean needSave) {
        applyPreview(false, needSave);
    }

    /**
     * Compares by identity, so a task built later never matches an older info.
     */
    public boolean isCurrentTask(BeautifierTaskInfo info) {
        BeautifierTaskInfo taskInfo = currentTaskInfo;
        return taskInfo != null && taskInfo == info;
    }

    /**
     * True whenever palette position 0 is selected; the paletteAdapter must already exist.
     */
    public final boolean isColorTabSelected() {
        return paletteAdapter.getSelectedPosition() == 0;
    }

    /**
     * Compares mode ids instead of enum identity.
     */
    public final boolean isOriginalEyebrowMode() {
        return skuUnit.getPatternItem().getData().getEyebrowMode().getId() == YMKPrimitiveData.EyebrowMode.ORIGINAL.getId();
    }

    public final boolean isPerfectMode() {
        return skuUnit.isPerfectMode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.panel_eyebrows, container, false);
    }

    public final void resetApplyEvent() {
        YMKApplyBaseEvent.markSaveChanged();
    }

    public final void scrollPaletteTo(int position) {
        paletteGridView.post(() -> ensurePaletteScroll(position));
    }

    public final void scrollPatternTo(int position) {
        patternGridView.post(() -> ensurePatternScroll(position));
    }

    /**
     * Pair of intensity (first) and shape (second) stored per PatternMode.
     */
    public static class PatternParams extends Pair<Integer, Integer> {
        public PatternParams(Integer first, Integer second) {
            super(first, second);
        }
    }

    /**
     * Keys of patternParamsMap; PatternApplyRequest picks one from the pattern kind and perfect
     * mode.
     */
    public enum PatternMode {
        PERFECT_USER,
        PERFECT_DESIGN,
        SKU_USER,
        SKU_DESIGN,
        THREE_D
    }

    public enum KaiPattern {
        NONE("none"),
        YOUTHFUL_FEMALE("pattern_Eyebrow_KAI_DELUXE_151218_01"),
        TAKEN_FEMALE("pattern_Eyebrow_KAI_DELUXE_151218_02"),
        TOP_MODEL_FEMALE("pattern_Eyebrow_KAI_DELUXE_151218_03"),
        YOUTHFUL_MALE("pattern_eyebrow_KAI_DELUXE_golden_160203_01"),
        TAKEN_MALE("pattern_eyebrow_KAI_DELUXE_golden_160203_02"),
        TOP_MODEL_MALE("pattern_eyebrow_KAI_DELUXE_golden_160203_03");

        private final String mId;

        KaiPattern(String id) {
            mId = id;
        }

        /**
         * Matches ids without regard to case. NONE is never matched by its own id, so both a null
         * guid and an unknown guid return NONE.
         */
        public static KaiPattern fromGuid(String guid) {
            for (KaiPattern pattern : values()) {
                if (pattern != NONE && pattern.mId.equalsIgnoreCase(guid)) {
                    return pattern;
                }
            }
            return NONE;
        }
    }

    /**
     * Works out which PatternMode and defaults apply to a pattern load, then produces slider
     * values from patternParamsMap and writes them back there.
     */
    public static final class PatternApplyRequest {
        public final boolean forceReload;
        public final boolean checkSkuState;
        public final EyebrowsPanel panel;
        public final PatternMode mode;
        public final int defaultIntensity;
        public final int defaultShape;
        public final boolean isSkuMode;

        /**
         * 3D uses THREE_D with ORIGINAL 3D defaults and is never in sku mode. 2D picks a USER or
         * DESIGN mode by original pattern and perfect mode, and sku mode means outside perfect
         * mode.
         */
        public PatternApplyRequest(boolean is3D, boolean shouldReload, boolean enableSkuCheck, EyebrowsPanel panel) {
            this.forceReload = shouldReload;
            this.checkSkuState = enableSkuCheck;
            this.panel = panel;
            if (is3D) {
                mode = PatternMode.THREE_D;
                YMKPrimitiveData.EyebrowMode eyebrowMode = YMKPrimitiveData.EyebrowMode.ORIGINAL;
                defaultIntensity = eyebrowMode.getDefault3DIntensity();
                defaultShape = eyebrowMode.getDefault3DShape();
                isSkuMode = false;
            } else {
                boolean isPerfect = panel.isPerfectMode();
                if (panel.isOriginalEyebrowMode()) {
                    mode = isPerfect ? PatternMode.PERFECT_USER : PatternMode.SKU_USER;
                    defaultIntensity = ORIGINAL_DEFAULT_INTENSITY;
                    defaultShape = ORIGINAL_DEFAULT_SHAPE;
                } else {
                    mode = isPerfect ? PatternMode.PERFECT_DESIGN : PatternMode.SKU_DESIGN;
                    defaultIntensity = ART_DESIGN_DEFAULT_INTENSITY;
                    defaultShape = ART_DESIGN_DEFAULT_SHAPE;
                }
                isSkuMode = !isPerfect;
            }
        }

        /**
         * Stored values are used unless useDefault is set or nothing is stored. For example,
         * stored (40, 2) with useDefault false gives intensity 40 and shape 2.
         */
        private SkuUnit2.RenderParams buildSkuPatternSize(boolean useDefault, PatternParams patternParams)
                throws Exception {
            return new SkuUnit2.RenderParams.RenderParamsBuilder()
                    .setIntensity(!useDefault && patternParams != null ? patternParams.first.intValue() : defaultIntensity)
                    .setShape(!useDefault && patternParams != null ? patternParams.second.intValue() : defaultShape)
                    .build();
        }

        /**
         * With sku checking, a template still in progress without default selection keeps the
         * computed values; in any other case the unit applies them and returns the result.
         */
        private SkuUnit2.RenderParams selectSkuPattern(SkuUnit2 unit, SkuUnit2.RenderParams renderParams)
                throws Exception {
            if (checkSkuState) {
                return !panel.isApplyingTemplate || panel.perfectSelectDefault
                        ? unit.applyRenderParams(renderParams)
                        : renderParams;
            }
            return unit.applyRenderParams(renderParams);
        }

        /**
         * Sku mode goes through the unit in the background; other modes build the values directly,
         * with forceReload choosing defaults. Either way the result is stored under this mode.
         */
        public Single<SkuUnit2.RenderParams> loadPattern() {
            PatternParams patternParams = panel.getPatternParams(mode);
            Single<SkuUnit2.RenderParams> single = isSkuMode
                    ? loadFromSku(patternParams)
                    : loadPatternHolder(patternParams, forceReload);
            return single.doOnSuccess(this::applyPatternToState);
        }

        /**
         * Builds the values on the background scheduler and lets the unit adjust them, then
         * delivers the result on the main thread.
         */
        public final Single<SkuUnit2.RenderParams> loadFromSku(PatternParams patternParams) {
            SkuUnit2 unit = panel.skuUnit;
            return loadPatternHolder(patternParams, false)
                    .subscribeOn(AppSchedulers.BACKGROUND)
                    .map(renderParams -> selectSkuPattern(unit, renderParams))
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        }

        private void applyPatternToState(SkuUnit2.RenderParams patternSizeHolder) throws Exception {
            panel.putPatternParams(mode, patternSizeHolder.getIntensity(), patternSizeHolder.getShape());
        }

        /**
         * Deferred, so the values are built from patternParams at subscription.
         */
        public final Single<SkuUnit2.RenderParams> loadPatternHolder(PatternParams patternParams, boolean useDefault) {
            return Single.fromCallable(() -> buildSkuPatternSize(useDefault, patternParams));
        }
    }

    /**
     * Ordinals double as tab positions and as ViewFlipper child indexes for COLOR and PATTERN, so
     * the declaration order must stay as it is.
     */
    public enum TabCategory {
        COLOR(R.string.general_category_color),
        PATTERN(R.string.general_category_style),
        ARCH(R.string.eyebrow_category_arch),
        THICKNESS(R.string.eyebrow_category_thickness),
        PLACEMENT(R.string.eyebrow_category_placement);

        public final int textRes;

        TabCategory(int textRes) {
            this.textRes = textRes;
        }
    }
}
