/*
 * Runs the eyebrow try-on panel in consultation mode. The user picks a pattern and a palette, sets
 * 3D color and shape, and adjusts arch, thickness, left-right and up-down sliders; the live camera
 * filter then renders the result. Two objects hold the shared state: eyebrowParams holds the brow
 * geometry, and patternParamsMap holds the THREE_D (color, shape) pair. Slider callbacks write to
 * them, mask loading merges into them, and createLiveFilter reads them on a worker thread.
 * loadData must run initSeekBars before anything calls applyPatternSettings, because that method
 * pushes state back into all six sliders. Pattern and palette changes load masks on the database
 * scheduler and apply them on the main thread.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import app.appinfo.PfCommons;
import app.beauty.settings.BeautyEffectBuilder;
import app.beauty.settings.LiveBaseFragment;
import app.colorlist.ColorItemAdapter;
import app.colorlist.SelectableAdapter;
import app.content.ColorResources;
import app.content.RangeOffsetMapper;
import app.ids.YmkDatabase;
import app.editflow.ScrollHelper;
import makeup.pattern.PatternData;
import app.makeup.background.RenderConfig;
import rx.ErrorConsumers;
import app.threading.ThreadChecks;
import app.util.CollectionUtils;
import app.util.ResourceUtils;
import app.util.ViewSet;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.BaseCameraPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.EyebrowPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.FeatureTabUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyebrows.EyebrowsPanel;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.sku.SupportedMode;
import com.google.common.base.Optional;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.SkuBeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

/**
 * The slider fields stay null until initSeekBars runs from loadData, so applyPatternSettings and
 * createLiveFilter depend on loadData having run first.
 */
public final class EyeBrowConsultationPanel extends ConsultationPanelBase2
{

    /**
     * Mutable brow geometry, seeded from the ORIGINAL eyebrow mode. Slider callbacks and
     * setEyebrowParams change it in place, and createLiveFilter copies it into the render config.
     */
    public final EyebrowPanel.EyebrowParams eyebrowParams;
    public View advanceView;
    public View thicknessSliderView;
    public View placementView;
    public FeatureTabUnit.TabItem colorTab;
    public FeatureTabUnit.TabItem archTab;
    public FeatureTabUnit.TabItem thicknessTab;
    public FeatureTabUnit.TabItem placementTab;
    /**
     * Set in onCreateView from the brand's hide-beautify setting; setLiveMakeupVisible reads it.
     */
    public boolean liveMakeupEnabled;
    public View liveMakeupTab;
    public View mainMenuView;
    public View archSliderView;
    public SeekBarUnit archSlider;
    public SeekBarUnit thicknessSlider;
    public SeekBarUnit.DualTitleSeekBarUnit placementSlider;
    public SeekBarUnit.DualTitleSeekBarUnit verticalSlider;
    /**
     * Only the THREE_D key is used here; its pair is (color slider value, shape slider value), and
     * applyPatternSettings rewrites it on each refresh.
     */
    public final Map<EyebrowsPanel.PatternMode, EyebrowsPanel.PatternParams> patternParamsMap = new EnumMap<>(EyebrowsPanel.PatternMode.class);
    public SeekBarUnit colorSlider;
    public SeekBarUnit shapeSlider;
    public TextView colorTabText;
    public TextView archTabText;
    public TextView thicknessTabText;
    public TextView placementTabText;
    /**
     * Created in the constructor and handed out by getDefaultSkuState.
     */
    public SkuPanel.SkuCallback skuCallback;

    @Override
    public void onPositionChanged(SkuUnit2 unit, int position) {
        super.onPositionChanged(unit, position);
        // Redraws the SKU selection after the base class has handled the position change.
        skuUnit.updateSelectionUI();
    }

    public EyeBrowConsultationPanel() {
        // Every geometry field starts at the ORIGINAL eyebrow mode values, so a render before any
        // mask loads uses the unmodified brow shape.
        eyebrowParams = new EyebrowPanel.EyebrowParams(
        YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefinition(),
        YMKPrimitiveData.EyebrowMode.ORIGINAL.getCurvature(),
        YMKPrimitiveData.EyebrowMode.ORIGINAL.getThickness(),
        YMKPrimitiveData.EyebrowMode.ORIGINAL.getPositionX(),
        YMKPrimitiveData.EyebrowMode.ORIGINAL.getPositionY(),
        YMKPrimitiveData.EyebrowMode.ORIGINAL.getHeadLocation(),
        YMKPrimitiveData.EyebrowMode.ORIGINAL.getTailLocation());
        this.skuCallback = new EyebrowFeatureTask(this);
    }

    /**
     * Only the first mask is used; any later masks in the list are ignored and an empty list
     * yields absent.
     */
    public static Optional<YMKPrimitiveData.Mask> firstMaskOrAbsent(List<YMKPrimitiveData.Mask> maskList) throws Exception {
        return CollectionUtils.isEmpty(maskList)
                ? Optional.absent()
                : Optional.of(maskList.get(0));
    }

    /**
     * Expects at least one id, because get(0) on an empty list throws and fails the chain. The
     * first id becomes the THREE_D first value, paired with the current definition. The returned
     * TRUE only keeps the Single chain going.
     */
    private SingleSource<Boolean> applyThreeDPattern(List<Integer> threeDPattern) throws Exception {
        EyebrowPanel.putPatternIfPresent(patternParamsMap, EyebrowsPanel.PatternMode.THREE_D, threeDPattern.get(0), eyebrowParams.definition);
        return Single.just(Boolean.TRUE);
    }

    /**
     * Each field takes the pattern's value unless it is the "unset" marker (-1 for definition,
     * -1000 for the rest), in which case the mask's value is used. For example, a pattern
     * curvature of -1000 with a mask curvature of 20 gives 20. setEyebrowParams then falls back to
     * ORIGINAL if the mask value is also a marker.
     */
    private CompletableSource applyMaskPattern(YMKPrimitiveData.Mask mask, PatternData.PatternParams patternParams) throws Exception {
        int definition = patternParams.getDefinition() != -1
                ? patternParams.getDefinition()
                : mask.getDefinition();
        int curvature = patternParams.getCurvature() != -1000
                ? patternParams.getCurvature()
                : mask.getCurvature();
        int thickness = patternParams.getThickness() != -1000
                ? patternParams.getThickness()
                : mask.getThickness();
        int positionX = patternParams.getPositionX() != -1000
                ? patternParams.getPositionX()
                : mask.getPositionX();
        int positionY = patternParams.getPositionY() != -1000
                ? patternParams.getPositionY()
                : mask.getPositionY();
        int headLocation = patternParams.getHeadLocation() != -1000
                ? patternParams.getHeadLocation()
                : mask.getHeadLocation();
        int tailLocation = patternParams.getTailLocation() != -1000
                ? patternParams.getTailLocation()
                : mask.getTailLocation();
        setEyebrowParams(definition, curvature, thickness, positionX, positionY, headLocation, tailLocation);
        return Completable.complete();
    }

    /**
     * An absent mask leaves eyebrowParams untouched. A built-in SKU takes the mask geometry
     * directly, with no database lookups.
     */
    private CompletableSource loadMaskSettings(String itemId, String patternId, Optional<YMKPrimitiveData.Mask> presentMask) throws Exception {
        if (!presentMask.isPresent()) {
            return Completable.complete();
        }
        YMKPrimitiveData.Mask currentMask = presentMask.get();
        if (skuUnit.isBuiltin()) {
            setEyebrowParams(
                    currentMask.getDefinition(),
                    currentMask.getCurvature(),
                    currentMask.getThickness(),
                    currentMask.getPositionX(),
                    currentMask.getPositionY(),
                    currentMask.getHeadLocation(),
                    currentMask.getTailLocation());
            return Completable.complete();
        }

        // The chain hops threads so that the id and palette-extra lookups run on the query
        // scheduler. patternParamsMap and eyebrowParams are written only on the main thread, in
        // applyThreeDPattern and applyMaskPattern.
        return Single.fromCallable(() -> PanelDataCenter.getIntegerIds(itemId, patternId)).subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(this::applyThreeDPattern)
                .observeOn(YmkDatabase.queryScheduler)
                .flatMap(unused->fetchPatternParams(itemId, patternId, unused))
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(data -> applyMaskPattern(currentMask, data));
    }

    /**
     * Pushes the current state into the sliders, then redraws the selections; the same order is
     * used in refreshAfterSkuChange.
     */
    private void applyAndRefresh(boolean isSameItemId) throws Exception {
        applyPatternSettings(isSameItemId);
        refreshSelections();
    }

    /**
     * Selects the palette's default pattern and compares its id with the id held before the
     * palette change. The palette and its colors are applied before the render chain runs.
     */
    private CompletableSource applySkuSelection(String originalItemId, SkuUnit2.PaletteItem palette, SkuUnit2.PatternItem defaultPattern) throws Exception {
        skuUnit.selectPattern(defaultPattern);
        String itemId = skuUnit.getCurrentPattern().getId();
        // When the item changed, masks are reloaded, and applyPatternSettings(true) resets color
        // and shape to the ORIGINAL intensity and definition. When the item is the same, the
        // stored color and shape are kept.
        boolean isSameItemId = Objects.equals(itemId, originalItemId);
        applyPalette(palette);
        applyPaletteColors(palette.getColors());
        // The mask is reloaded only when the item id changed, because
        // prepareEyebrowData(false) completes at once. Slider values are refreshed only after the
        // apply chain finishes.
        return createApplyChain()
                .andThen(prepareEyebrowData(!isSameItemId))
                .doOnComplete(()->applyAndRefresh(!isSameItemId));
    }

    /**
     * After a pattern tap, color and shape go back to the ORIGINAL intensity and definition, while
     * the geometry sliders show the freshly loaded mask values.
     */
    private void refreshAfterSkuChange() throws Exception {
        applyPatternSettings(true);
        refreshSelections();
    }

    /**
     * Syncs the sliders with the stored THREE_D pair and eyebrowParams before handing off to the
     * base class load.
     */
    private CompletableSource loadBaseData(boolean preserveState) throws Exception {
        applyPatternSettings(false);
        return super.loadData(preserveState);
    }

    @Override
    public SkuUnit2.Builder createSkuUnitBuilder() {
        // Limits the SKU unit to items that support live mode.
        return super.createSkuUnitBuilder().setSupportedMode(SupportedMode.LIVE_ONLY);
    }

    /**
     * false completes at once with no lookup. true loads the masks of the current pattern on the
     * query scheduler. Both ids are read on the calling thread before the hop, so a later
     * selection change does not alter this load.
     */
    public final Completable prepareEyebrowData(boolean preserveState) {
       if (!preserveState) {
           return Completable.complete();
       }
        String itemId = skuUnit.getCurrentPattern().getId();
        String patternId = skuUnit.getCurrentPalette().getId();
        return Single.fromCallable(() -> (List<YMKPrimitiveData.Mask>) PanelDataCenter.loadMasks(itemId)).subscribeOn(YmkDatabase.queryScheduler)
                .map(EyeBrowConsultationPanel::firstMaskOrAbsent)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(presentMask -> loadMaskSettings(itemId, patternId, presentMask));
    }

    /**
     * Builds all six sliders. Color and shape live in seekBarContainer, and the four geometry
     * sliders span 0 to 200. Each call replaces the slider fields with new units.
     */
    public final void initSeekBars() {
        View seekBarContainer = findView(R.id.seekBarContainer);
        (colorSlider = new SeekBarUnit.FirstSeekBarUnit(seekBarContainer) {
            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean isPreview) {
                // Only user drags write back and re-render; programmatic setProgressValue calls
                // from applyPatternSettings do not trigger a render loop.
                if (fromUser) {
                    EyebrowPanel.putPatternIfPresent(
                            patternParamsMap,
                            EyebrowsPanel.PatternMode.THREE_D,
                            progress, shapeSlider.getProgress());
                    applyFilterAsync();
                }
            }
        }).setTitle(R.string.beautifier_color);

        (shapeSlider = new SeekBarUnit.SecondSeekBarUnit(seekBarContainer) {
            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean isPreview) {
                if (fromUser) {
                    EyebrowPanel.putPatternIfPresent(
                            patternParamsMap,
                            EyebrowsPanel.PatternMode.THREE_D,
                            colorSlider.getProgress(), progress);
                    applyFilterAsync();
                }
            }
        }).setTitle(R.string.beautifier_shape);

        // In option W the 3D sliders are hidden but still created, because createLiveFilter still
        // reads their progress; otherwise the SKU unit drives them.
        if (ConsultationModeUnit.isOptionW()) {
            seekBarContainer.setVisibility(View.INVISIBLE);
        } else {
            skuUnit.attachSeekBars(colorSlider, shapeSlider);
        }

        boolean isW = ConsultationModeUnit.isOptionW();
        int progressColor = isW
                ? R.color.white
                : R.color.seek_bar_progress_bg_feature_room;

        (archSlider = new SeekBarUnit(rootView, R.id.archSliderView){
            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean isPreview) {
                if (fromUser) {
                    // Progress in 0..200 is mapped through subtractOffset to the signed curvature
                    // that is stored. updateProgressText applies the same mapping, so the label
                    // shows the stored value, not the raw progress.
                    int curvature = RangeOffsetMapper.subtractOffset(progress);
                    eyebrowParams.curvature = curvature;
                    applyFilterAsync();
                }
            }
            @Override
            public void updateProgressText(int progress) {
                super.updateProgressText(RangeOffsetMapper.subtractOffset(progress));
            }
        }).setColorMode(ColorResources.getColorCompat(progressColor));
        // Starts at addOffset(0), the progress that maps back to a zero curvature.
        archSlider.setMax(200);
        archSlider.setProgressValue(RangeOffsetMapper.addOffset(0));
        setSeekBarDescription(findView(R.id.archSliderView), PfCommons.getApplicationContext().getString(R.string.accessibility_arch));

        (thicknessSlider = new SeekBarUnit(rootView, R.id.thicknessSliderView) {
            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean isPreview) {
                if (fromUser) {
                    int thickness = RangeOffsetMapper.subtractOffset(progress);
                    eyebrowParams.thickness = thickness;
                    applyFilterAsync();
                }
            }
            @Override
            public void updateProgressText(int progress) {
                super.updateProgressText(RangeOffsetMapper.subtractOffset(progress));
            }
        }).setColorMode(ColorResources.getColorCompat(progressColor));
        thicknessSlider.setMax(200);
        thicknessSlider.setProgressValue(RangeOffsetMapper.addOffset(0));
        setSeekBarDescription(findView(R.id.thicknessSliderView), PfCommons.getApplicationContext().getString(R.string.accessibility_thickness));

        (placementSlider = new SeekBarUnit.DualTitleSeekBarUnit(rootView, R.id.seek_bar_unit_left_right, -1) {
            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean isPreview) {
                if (fromUser) {
                    int positionX = RangeOffsetMapper.subtractOffset(progress);
                    eyebrowParams.positionX = positionX;
                    applyFilterAsync();
                }
            }
            @Override
            public void updateProgressText(int progress) {
                super.updateProgressText(RangeOffsetMapper.subtractOffset(progress));
            }
        }).setColorMode(ColorResources.getColorCompat(progressColor));
        placementSlider.setTitles(
                ResourceUtils.getString(R.string.seek_bar_left),
                ResourceUtils.getString(R.string.seek_bar_right));
        placementSlider.setMax(200);
        placementSlider.setProgressValue(RangeOffsetMapper.addOffset(0));
        setSeekBarDescription(findView(R.id.seek_bar_unit_left_right), PfCommons.getApplicationContext().getString(R.string.accessibility_position_together_apart));

        // Writes positionY the same way. Unlike the other three, it is not chained, so each setter
        // is called separately below.
        verticalSlider = new SeekBarUnit.DualTitleSeekBarUnit(rootView, R.id.seek_bar_unit_top_bottom, -1) {
            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean isPreview) {
                if (fromUser) {
                    int positionY = RangeOffsetMapper.subtractOffset(progress);
                    eyebrowParams.positionY = positionY;
                    applyFilterAsync();
                }
            }
            @Override
            public void updateProgressText(int progress) {
                super.updateProgressText(RangeOffsetMapper.subtractOffset(progress));
            }
        };
        String bottom = ResourceUtils.getString(R.string.seek_bar_bottom);
        String top = ResourceUtils.getString(R.string.seek_bar_top);
        verticalSlider.setTitles(bottom, top);
        // Lower-cased titles are used as the accessibility descriptions for the two ends.
        verticalSlider.setContentDescriptions(bottom.toLowerCase(), top.toLowerCase());
        verticalSlider.setColorMode(ColorResources.getColorCompat(progressColor));
        verticalSlider.setMax(200);
        verticalSlider.setProgressValue(RangeOffsetMapper.addOffset(0));
        setSeekBarDescription(findView(R.id.seek_bar_unit_top_bottom), PfCommons.getApplicationContext().getString(R.string.accessibility_position_down_up));
        // In option W the zero-point label turns white to match the white progress color chosen
        // above.
        if (isW) {
            archSlider.setZeroTextColor(Color.WHITE);
            thicknessSlider.setZeroTextColor(Color.WHITE);
            placementSlider.setZeroTextColor(Color.WHITE);
            verticalSlider.setZeroTextColor(Color.WHITE);
        }
    }

    /**
     * The tab is visible only for tab index 0 with live makeup enabled. Any other index hides it:
     * View.GONE is 8, not 0, so passing it hides the tab.
     */
    public final void setLiveMakeupVisible(int currentTab) {
        liveMakeupTab.setVisibility((currentTab == 0) && liveMakeupEnabled
                ? View.VISIBLE
                : View.GONE);
    }

    /**
     * Needs the views found in onCreateView. Each tab shows one panel section and, in option W,
     * bolds its own label. The tab name is null for all four tabs.
     */
    public final void initFeatureTabs() {
        setLiveMakeupVisible(0);
        colorTabText = (TextView)findView(R.id.room_tab_color_text);
        colorTab = new FeatureTabUnit.TabItem(R.id.room_tab_color) {
            @Override
            public void onTabSelected(View selectedView, int position, boolean isColorTabSelected) {
                showPanelSection(mainMenuView);
                updateTabTypeface(colorTabText);
            }

            @Override
            public String getTabName() {
                return null;
            }
        };
        archTabText = (TextView)findView(R.id.room_tab_arch_text);
        archTab = new FeatureTabUnit.TabItem(R.id.room_tab_arch) {
            @Override
            public void onTabSelected(View selectedView, int position, boolean isColorTabSelected) {
                showPanelSection(archSliderView);
                updateTabTypeface(archTabText);
            }

            @Override
            public String getTabName() {
                return null;
            }
        };
        thicknessTabText = (TextView)findView(R.id.room_tab_thick_text);
        thicknessTab = new FeatureTabUnit.TabItem(R.id.room_tab_thick) {
            @Override
            public void onTabSelected(View selectedView, int position, boolean isColorTabSelected) {
                showPanelSection(thicknessSliderView);
                updateTabTypeface(thicknessTabText);
            }

            @Override
            public String getTabName() {
                return null;
            }
        };
        placementTabText = (TextView)findView(R.id.room_tab_placement_text);
        placementTab = new FeatureTabUnit.TabItem(R.id.room_tab_placement) {
            @Override
            public void onTabSelected(View selectedView, int position, boolean isColorTabSelected) {
                showPanelSection(placementView);
                updateTabTypeface(placementTabText);
            }

            @Override
            public String getTabName() {
                return null;
            }
        };

        FeatureTabUnit tabUnit = new FeatureTabUnit(liveMakeupTab) {
            @Override
            public List<FeatureTabUnit.TabItem> getTabs() {
                return Arrays.asList(colorTab, archTab, thicknessTab, placementTab);
            }
        };
        tabUnit.setClickListeners();
        // Starting on the color tab shows the main menu and hides advanceView.
        tabUnit.selectTab(colorTab);

        // In option W the first tab gets a left-edge background, the placement tab a right-edge
        // one, and the middle tabs a shared one; any view not found is skipped.
        if (ConsultationModeUnit.isOptionW()) {
            advanceView.setBackgroundResource(R.color.accessibility_panel_background);
            for (View tabView : ViewSet.ofView(rootView,
                    R.id.room_tab_color,
                    R.id.room_tab_arch,
                    R.id.room_tab_thick,
                    R.id.room_tab_placement)) {
                if (tabView != null) {
                    int bgResId = 0;
                    switch (tabView.getId()) {
                        case R.id.room_tab_color:
                            bgResId = R.drawable.color_room_consultation_accessibility_tab_bg_left;
                            break;
                        case R.id.room_tab_placement:
                            bgResId = R.drawable.color_room_consultation_accessibility_tab_bg_right;
                            break;
                        default:
                            bgResId = R.drawable.color_room_consultation_accessibility_tab_bg;
                            break;
                    }
                    tabView.setBackgroundResource(bgResId);
                }
            }

            for (View tab : ViewSet.ofViews(colorTabText, archTabText, thicknessTabText, placementTabText)) {
                if (tab instanceof TextView) {
                    ((TextView)tab).setTextColor(getResources().getColorStateList(R.color.eyebrow_tab_accessibility_text_color));
                }
            }
        }
    }

    /**
     * If no palette is selected (-1), the first one is selected, so a later render has a color to
     * use. The mask data is then reloaded before the sliders are refreshed.
     */
    @Override
    public void onPatternSelected(int position) {
        patternAdapter.setSelectedPosition(position);
        if (paletteAdapter.getFirstSelectedPosition() == -1) {
            paletteAdapter.setSelectedPosition(0);
        }
        ScrollHelper.scrollToCenterItem(subMenuRecycler, position);
        SkuUnit2.PatternItem patternItem = patternAdapter.getSelectedItem().getPatternItem();
        skuUnit.selectPattern(patternItem);

        addDisposable(prepareEyebrowData(true)
                .subscribe(this::refreshAfterSkuChange, ErrorConsumers.errorLogger));
    }

    @Override
    public void applyPaletteSelection(int position) {
        paletteAdapter.setSelectedPosition(position);
        ScrollHelper.scrollToCenterItem(paletteRecycler, position);
        SkuUnit2.PaletteItem palette = ((ColorItemAdapter.ColorItemWrapper)paletteAdapter.getSelectedItem()).getPaletteItem();
        skuUnit.selectPalette(palette);
        String originalItemId = skuUnit.getCurrentPattern().getId();

        // The default pattern is looked up on the query scheduler, and the rest of the selection
        // continues on the main thread.
        addDisposable(Single.fromCallable(this::getDefaultPattern)
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(defaultPattern->applySkuSelection(originalItemId, palette, defaultPattern))
                .subscribe(Functions.EMPTY_ACTION, ErrorConsumers.errorLogger));
    }

    private SkuUnit2.PatternItem getDefaultPattern() throws Exception {
        return skuUnit.getDefaultPattern();
    }

    /**
     * Markers are replaced with ORIGINAL values: -1 for definition, -1000 for the others. For
     * example, (-1, 15, -1000, …) gives the ORIGINAL definition, curvature 15 and the ORIGINAL
     * thickness.
     */
    public final void setEyebrowParams(int definition, int curvature, int thickness, int positionX, int positionY, int headLocation, int tailLocation) {
        eyebrowParams.definition = definition == -1
                ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefinition()
                : definition;
        eyebrowParams.curvature = curvature == -1000
                ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getCurvature()
                : curvature;
        eyebrowParams.thickness = thickness == -1000
                ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getThickness()
                : thickness;
        eyebrowParams.positionX = positionX == -1000
                ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getPositionX()
                : positionX;
        eyebrowParams.positionY = positionY == -1000
                ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getPositionY()
                : positionY;
        eyebrowParams.headLocation = headLocation == -1000
                ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getHeadLocation()
                : headLocation;
        eyebrowParams.tailLocation = tailLocation == -1000
                ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getTailLocation()
                : tailLocation;
    }

    /**
     * Puts the description on the inner seek bar, not the wrapper; a missing view or child is
     * ignored.
     */
    public final void setSeekBarDescription(View seekBarView, String description) {
        if (seekBarView != null) {
            View child = seekBarView.findViewById(R.id.unitSeekBar);
            if (child != null) {
                child.setContentDescription(description);
            }
        }
    }

    /**
     * A color item applies the palette and shows the live makeup tab. The none item only marks the
     * selection, re-renders and hides the tab. Both accept the click by returning true.
     */
    @Override
    public void bindPaletteListeners() {

        paletteAdapter.setClickAction(OneBrandPaletteAdapter.LivePaletteAdapter.ViewType.COLOR.ordinal(),
            new SelectableAdapter.ClickPredicate() {
                @Override
                public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
                    LiveBaseFragment.startTryoutWithoutAnimation();
                    applyPaletteSelection(holder.getAdapterPosition());
                    setLiveMakeupVisible(0);
                    return true;
                }
            }
        );
        paletteAdapter.setClickAction(OneBrandPaletteAdapter.LivePaletteAdapter.ViewType.NONE.ordinal(),
            new SelectableAdapter.ClickPredicate() {
                @Override
                public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
                    LiveBaseFragment.startTryoutWithoutAnimation();
                    paletteAdapter.setSelectedPosition(holder.getAdapterPosition());
                    applyFilterAsync();
                    setLiveMakeupVisible(View.GONE);
                    return true;
                }
            }
        );
    }

    /**
     * The original item and pattern items share one path, so both reload the mask data through
     * onPatternSelected.
     */
    @Override
    public void bindPatternListeners() {
        patternAdapter.setClickAction(OneBrandPatternAdapter.LiveEyebrowPatternAdapter.ViewType.ORIGINAL.ordinal(),
            new SelectableAdapter.ClickPredicate() {
                @Override
                public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
                    LiveBaseFragment.startTryoutWithoutAnimation();
                    onPatternSelected(holder.getAdapterPosition());
                    return true;
                }
            }
        );
        patternAdapter.setClickAction(OneBrandPatternAdapter.LiveEyebrowPatternAdapter.ViewType.PATTERN.ordinal(),
            new SelectableAdapter.ClickPredicate() {
                @Override
                public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
                    LiveBaseFragment.startTryoutWithoutAnimation();
                    onPatternSelected(holder.getAdapterPosition());
                    return true;
                }
            }
        );
    }

    /**
     * Takes effect only in option W. The label that is the same object as currentTab turns bold,
     * and the others turn normal.
     */
    public final void updateTabTypeface(View currentTab) {
        if (ConsultationModeUnit.isOptionW()) {
            for (View tab : ViewSet.ofViews(colorTabText, archTabText, thicknessTabText, placementTabText)) {
                if (tab instanceof TextView) {
                    ((TextView)tab).setTypeface(null, tab == currentTab ? Typeface.BOLD:Typeface.NORMAL);
                }
            }
        }
    }

    /**
     * Hides all four sections and then shows the requested one; panelView must not be null.
     * advanceView is hidden only for the main menu.
     */
    public final void showPanelSection(View panelView) {
        ViewSet.ofViews(mainMenuView, archSliderView, thicknessSliderView, placementView)
                .makeInvisible();
        panelView.setVisibility(View.VISIBLE);
        if (panelView.equals(mainMenuView)) {
            advanceView.setVisibility(View.INVISIBLE);
        } else {
            advanceView.setVisibility(View.VISIBLE);
        }
    }

    // Stored 3D pattern values are used unless defaults are requested or none exist
    public final void applyPatternSettings(boolean useDefaults) {
        // The pair may be null, which also selects the ORIGINAL values. For example, with
        // useDefaults false and a stored pair of (40, 60), color shows 40 and shape shows 60.
        Pair<Integer, Integer> patternPair = EyebrowPanel.getPatternOrDefault(patternParamsMap, EyebrowsPanel.PatternMode.THREE_D);
        SkuUnit2.RenderParams renderParams = new SkuUnit2.RenderParams.RenderParamsBuilder().withFirst(!useDefaults&&patternPair!=null?patternPair.first:YMKPrimitiveData.EyebrowMode.ORIGINAL.getIntensity()).withSecond(!useDefaults&&patternPair!=null?patternPair.second:YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefinition()).build();
        // The chosen pair is written back, so slider callbacks and createLiveFilter see the same
        // values that the sliders show.
        EyebrowPanel.putPatternIfPresent(patternParamsMap, EyebrowsPanel.PatternMode.THREE_D, renderParams.getFirst(), renderParams.getSecond());
        colorSlider.setProgressValue(renderParams.getFirst());
        shapeSlider.setProgressValue(renderParams.getSecond());
        // The geometry sliders always reflect eyebrowParams, converted back to progress with
        // addOffset.
        archSlider.setProgressValue(RangeOffsetMapper.addOffset(eyebrowParams.curvature));
        thicknessSlider.setProgressValue(RangeOffsetMapper.addOffset(eyebrowParams.thickness));
        placementSlider.setProgressValue(RangeOffsetMapper.addOffset(eyebrowParams.positionX));
        verticalSlider.setProgressValue(RangeOffsetMapper.addOffset(eyebrowParams.positionY));
    }

    @Override
    public Completable loadData(boolean preserveState) {
        // The sliders must exist before the deferred loadBaseData calls applyPatternSettings. The
        // default pattern is seeded so that the stored THREE_D pair starts filled.
        initSeekBars();
        EyebrowPanel.fillDefaultPattern(patternParamsMap, eyebrowParams);
        // prepareEyebrowData(false) completes at once. The defer means loadBaseData runs only when
        // the returned Completable is subscribed, not when loadData is called.
        return prepareEyebrowData(false).andThen(Completable.defer(()->loadBaseData(preserveState)));
    }

    /**
     * Returns null, and so renders nothing, when no filter exists, when no pattern is selected,
     * when color data cannot be resolved, or when the submit fails or is interrupted.
     */
    @Override
    @WorkerThread
    public CLMakeupLiveFilter createLiveFilter() {
        ThreadChecks.assertWorkerThread();
        CLMakeupLiveFilter filter = cameraCtrl.getCameraEngine().getRenderer().getFilter();
        if (filter == null) {
            return null;
        }
        if (patternAdapter.getFirstSelectedPosition() == -1) {
            Log.error("OneBrandEyebrowPanel", "can't find valid eyebrow pattern in the list");
            BaseCameraPanel.showPanelError(camera, getBeautyMode());
            return null;
        }
        String colorId = ((ColorItemAdapter.ColorItemWrapper)paletteAdapter.getSelectedItem()).getId();
        String patternId = patternAdapter.getSelectedItem().getId();
        YMKPrimitiveData.ColorData colorData = LiveBaseFragment.resolveBeautyData(skuUnit, getBeautyMode(), paletteAdapter);
        if (colorData == null) {
            BaseCameraPanel.showPanelError(camera, getBeautyMode());
            return null;
        }
        // The color slider sets the intensity, and the shape slider is passed as the shape. Every
        // other geometry value comes from eyebrowParams.
        colorData.setIntensity(colorSlider.getProgress());
        RenderConfig renderConfig = new RenderConfig.RenderConfigBuilder()
                .withCurvature(eyebrowParams.curvature)
                .withThickness(eyebrowParams.thickness)
                .withPositionX(eyebrowParams.positionX)
                .withPositionY(eyebrowParams.positionY)
                .withShape(shapeSlider.getProgress())
                .withHeadLocation(eyebrowParams.headLocation)
                .withTailLocation(eyebrowParams.tailLocation)
                .build();
        ApplyEffectCtrl.ConfigurationBuilder configurationBuilder = cameraCtrl.getCameraEngine()
                .getApplyEffectCtrl()
                .newConfiguration(getBeautyMode())
                .withPatternId(patternId)
                .withColorId(colorId)
                .withColors(Collections.singletonList(colorData))
                .setPayloadForAll(renderConfig);
        // The first configuration is recorded for this beauty mode before the effect feature is
        // built.
        PanelDataCenter.applyEffectToMode(getBeautyMode(), configurationBuilder.getConfiguration(0));
        ApplyEffectCtrl.EffectFeature effectFeature = configurationBuilder.build();
        try {
            // Blocks this worker thread until the engine finishes the submit. On interruption the
            // interrupt flag is restored before logging.
            cameraCtrl.getCameraEngine().submit(effectFeature).get();
            return filter;
        } catch(InterruptedException e) {
            Thread.currentThread().interrupt();
            Log.errorThrowable("OneBrandEyebrowPanel", "", e);
        } catch (ExecutionException e) {
            Log.errorThrowable("OneBrandEyebrowPanel", "", e);
        }
        return null;
    }

    /**
     * The Boolean is ignored and only links this step to the previous one. The palette-extra
     * lookup runs synchronously on whatever thread subscribes, which is the query scheduler in
     * loadMaskSettings.
     */
    public static SingleSource<PatternData.PatternParams> fetchPatternParams(String itemId, String patternId, Boolean unused) throws Exception {
        return Single.just(PanelDataCenter.getPaletteExtra(itemId, patternId, com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper.defaultContext()));
    }

    @Override
    @LayoutRes
    public int getLayoutResId() {
        return R.layout.panel_unit_live_2gridview_onebrand_eyebrow;
    }

    @Override
    public boolean isPaletteEnabled() {
        // The palette counts as enabled only if the adapter exists and its selected position is
        // not the none item.
        return paletteAdapter != null && !((OneBrandPaletteAdapter.LivePaletteAdapter) paletteAdapter).isNoneItem(paletteAdapter.getFirstSelectedPosition());
    }

    @Override
    public ColorItemAdapter<?, ?, ?> createPaletteAdapter() {
        return new OneBrandPaletteAdapter.LivePaletteAdapter(getActivity(), SkuBeautyMode.FeatureMode.EYE_BROW);
    }

    @Override
    public OneBrandPatternAdapter createPatternAdapter(RecyclerView subMenuRecycler) {
        return new OneBrandPatternAdapter.LiveEyebrowPatternAdapter(
                this,
                subMenuRecycler);
    }

    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        return skuCallback;
    }

    @Override
    public float getPreviewOffset() {
        // The preview offset follows the top of advanceView.
        return advanceView.getY();
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_BROW;
    }

    @Override
    public MakeupLookSettings.BaseSetting getDefaultSetting() {
        return BeautyEffectBuilder.createEyeBrowData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Must be set before initFeatureTabs, because setLiveMakeupVisible(0) reads it there.
        liveMakeupEnabled = !ConsultationModeUnit.getCurrentBrandSetting().isHideBeautifySetting();
        liveMakeupTab = findView(R.id.liveMakeupTab);
        advanceView = findView(R.id.advanceView);
        mainMenuView = findView(R.id.live_makeup_main_menu);
        archSliderView = findView(R.id.archSliderView);
        thicknessSliderView = findView(R.id.thicknessSliderView);
        placementView = findView(R.id.placementView);
        // Runs after the view lookups above, because the tab setup uses liveMakeupTab, advanceView
        // and the section views.
        initFeatureTabs();
        return rootView;
    }
}
