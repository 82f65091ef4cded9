/*
 * Drives the consultation-mode eyebrow try-on panel. Palette and pattern grids pick a product, and
 * the color, shape, arch, thickness and placement sliders tune it before applyEyebrowFilter
 * renders it on the live camera. Picking a pattern starts an RxJava chain that reads mask data on
 * the database scheduler, resolves pattern overrides in the background, and writes the result into
 * eyebrowParams and patternModeMap on the main thread. Those two stores feed both the sliders
 * through updateSeekBars and the render configuration, and slider callbacks write user changes
 * back into them. loadEyebrowData must build the sliders before anything reads them.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import app.appinfo.PfCommons;
import app.beauty.settings.LiveBaseFragment;
import app.beauty.settings.BeautyEffectBuilder;
import app.colorlist.ColorItemAdapter;
import app.colorlist.SelectableAdapter;
import app.content.AccessibilityUtils;
import app.content.ColorResources;
import app.content.RangeOffsetMapper;
import app.editflow.ScrollHelper;
import executor.AppSchedulers;
import app.makeup.background.RenderConfig;
import app.threading.ThreadChecks;
import app.util.CollectionUtils;
import app.util.HangupListeners;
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
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.AccessibilitySeekBar;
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
import java.util.concurrent.ExecutionException;

import makeup.pattern.PatternData;

import rx.ErrorConsumers;

/**
 * Two shared stores hold the panel's state: eyebrowParams holds the eyebrow geometry, and
 * patternModeMap holds the color/shape pair. The Rx chains write to them on the main thread.
 * applyEyebrowFilter reads them on a worker thread.
 */
public final class MultiBrandEyebrowPanel
        extends LiveGridPanel {

    /**
     * Holds a color intensity and a shape per pattern mode. Every call in this class uses the
     * THREE_D key. Writes go through EyebrowPanel.putPatternIfPresent and reads go through
     * getPatternOrDefault.
     */
    public final Map<EyebrowsPanel.PatternMode, EyebrowsPanel.PatternParams> patternModeMap = new EnumMap<>(EyebrowsPanel.PatternMode.class);
    /**
     * getDefaultSkuState hands this callback to the SKU panel.
     */
    public SkuPanel.SkuCallback skuPanelListener;
    public SeekBarUnit shapeSeekBar;
    public SeekBarUnit colorSeekBar;

    /**
     * Current eyebrow geometry. It starts at the ORIGINAL mode values. Mask loading,
     * applyMaskParams and the arch, thickness and placement sliders update it, and
     * applyEyebrowFilter builds its RenderConfig from it.
     */
    public final EyebrowPanel.EyebrowParams eyebrowParams;

    public SeekBarUnit.DualTitleSeekBarUnit topBottomSeekBar;
    public SeekBarUnit.DualTitleSeekBarUnit leftRightSeekBar;
    public SeekBarUnit archSeekBar;
    public SeekBarUnit thicknessSeekBar;

    public View advanceView;
    public View tabContainer;
    public View mainMenuView, archView, thicknessView, placementView;
    public FeatureTabUnit.TabItem placementTab, archTab, colorTab, thicknessTab;
    public TextView colorTabText, archTabText, thicknessTabText, placementTabText;
    /**
     * False when the current brand hides beautify settings. In that case setTabVisibility keeps
     * the tab bar gone whatever visibility is requested.
     */
    public boolean tabVisible;

    /**
     * Seeds every geometry field from the ORIGINAL eyebrow mode, so rendering has complete values
     * before any mask has loaded.
     */
    public MultiBrandEyebrowPanel() {
        eyebrowParams = new EyebrowPanel.EyebrowParams(
                YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefinition(),
                YMKPrimitiveData.EyebrowMode.ORIGINAL.getCurvature(),
                YMKPrimitiveData.EyebrowMode.ORIGINAL.getThickness(),
                YMKPrimitiveData.EyebrowMode.ORIGINAL.getPositionX(),
                YMKPrimitiveData.EyebrowMode.ORIGINAL.getPositionY(),
                YMKPrimitiveData.EyebrowMode.ORIGINAL.getHeadLocation(),
                YMKPrimitiveData.EyebrowMode.ORIGINAL.getTailLocation()
        );
        // EyebrowFeatureAction is bound to this panel as an inner-class instance, so it can only
        // be built once the panel exists.
        skuPanelListener = new EyebrowFeatureAction(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The superclass call creates rootView, which every findView below searches, so it has to
        // run first.
        super.onCreateView(inflater, container, savedInstanceState);
        tabVisible = !ConsultationModeUnit.getCurrentBrandSetting().isHideBeautifySetting();
        tabContainer = findView(R.id.liveMakeupTab);
        mainMenuView = findView(R.id.live_makeup_main_menu);
        archView = findView(R.id.archSliderView);
        thicknessView = findView(R.id.thicknessSliderView);
        placementView = findView(R.id.placementView);
        advanceView = findView(R.id.advanceView);
        // createTabs reads tabContainer, advanceView and the content views, so it runs only after
        // all the lookups above.
        createTabs();

        return rootView;
    }

    @NonNull
    public static io.reactivex.SingleSource<PatternData.PatternParams> mapPanelData(String src, String dst, Boolean isLoadColor) throws Exception {
        return io.reactivex.Single.just(PanelDataCenter.getPaletteExtra(src, dst, com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper.defaultContext()));
    }

    @NonNull
    public final io.reactivex.Completable loadPatternData(boolean isColorLoaded) {
        if (!isColorLoaded) {
            return io.reactivex.Completable.complete();
        }

        // The GUIDs are read once, before subscription, so every later step uses the pattern and
        // palette that were current at call time, even if the selection changes while the chain
        // runs.
        final String eyeShadowNormalCloudSrcId = skuUnit.getCurrentPattern().getGuid();
        final String eyeShadowNormalCloudDstId = skuUnit.getCurrentPalette().getGuid();

        return io.reactivex.Single.fromCallable(() -> (List<YMKPrimitiveData.Mask>) PanelDataCenter.loadMasks(eyeShadowNormalCloudSrcId)).subscribeOn(app.ids.YmkDatabase.queryScheduler)
                .map(MultiBrandEyebrowPanel::toOptionalMask)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMapCompletable(maskOpt -> loadMaskAndApply(eyeShadowNormalCloudSrcId, eyeShadowNormalCloudDstId, maskOpt))
                ;
    }

    @NonNull
    public static Optional<YMKPrimitiveData.Mask> toOptionalMask(@Nullable List<YMKPrimitiveData.Mask> maskList) throws Exception {
        if (CollectionUtils.isEmpty(maskList)) {
            return Optional.absent();
        }
        return Optional.of(maskList.get(0));
    }

    @NonNull
    private io.reactivex.CompletableSource loadMaskAndApply(String eyeShadowNormalCloudSrcId, String eyeShadowNormalCloudDstId, Optional<YMKPrimitiveData.Mask> maskOpt) throws Exception {
        if (!maskOpt.isPresent()) {
            return io.reactivex.Completable.complete();
        }

        final YMKPrimitiveData.Mask mask = maskOpt.get();
        // Built-in SKUs skip the id lookup and palette-extra load entirely and use only the mask
        // values.
        if (skuUnit.isBuiltin()) {
            applyMaskParams(
                    mask.getDefinition(),
                    mask.getCurvature(),
                    mask.getThickness(),
                    mask.getPositionX(),
                    mask.getPositionY(),
                    mask.getHeadLocation(),
                    mask.getTailLocation()
            );
            return io.reactivex.Completable.complete();
        }

        // The thread changes at each step. Ids are queried on the database scheduler.
        // patternModeMap is written on the main thread. getPaletteExtra runs in the background.
        // The chain returns to the main thread before eyebrowParams is written.
        return io.reactivex.Single.fromCallable(() -> PanelDataCenter.getIntegerIds(eyeShadowNormalCloudSrcId, eyeShadowNormalCloudDstId)).subscribeOn(app.ids.YmkDatabase.queryScheduler)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(this::applyPatternIndex)
                .observeOn(AppSchedulers.background)
                .flatMap(isOriginalMakeup -> mapPanelData(eyeShadowNormalCloudSrcId, eyeShadowNormalCloudDstId, isOriginalMakeup))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMapCompletable(patternParams -> applyMaskValues(mask, patternParams))
                ;
    }

    @NonNull
    private io.reactivex.CompletableSource applyMaskValues(YMKPrimitiveData.Mask mask, PatternData.PatternParams patternParams) throws Exception {
        int definition = patternParams.getDefinition() != -1 ? patternParams.getDefinition() : mask.getDefinition();
        int curvature = patternParams.getCurvature() != -1000 ? patternParams.getCurvature() : mask.getCurvature();
        int thickness = patternParams.getThickness() != -1000 ? patternParams.getThickness() : mask.getThickness();
        int positionX = patternParams.getPositionX() != -1000 ? patternParams.getPositionX() : mask.getPositionX();
        int positionY = patternParams.getPositionY() != -1000 ? patternParams.getPositionY() : mask.getPositionY();
        int headLocation = patternParams.getHeadLocation() != -1000 ? patternParams.getHeadLocation() : mask.getHeadLocation();
        int tailLocation = patternParams.getTailLocation() != -1000 ? patternParams.getTailLocation() : mask.getTailLocation();

        applyMaskParams(definition, curvature, thickness, positionX, positionY, headLocation, tailLocation);
        return io.reactivex.Completable.complete();
    }

    @NonNull
    private io.reactivex.SingleSource<Boolean> applyPatternIndex(List<Integer> patternParams) throws Exception {
        final int patternIndex = patternParams.get(0);

        EyebrowPanel.putPatternIfPresent(patternModeMap, EyebrowsPanel.PatternMode.THREE_D, patternIndex, eyebrowParams.definition);
        return io.reactivex.Single.just(true);
    }

    /**
     * Overwrites all seven geometry fields. For example, thickness -1000 becomes the ORIGINAL
     * thickness, while a real 0 is kept as 0. Definition is checked only against -1, so a
     * definition of -1000 would be stored as it is.
     */
    public final void applyMaskParams(int definition, int curvature, int thickness, int positionX, int positionY, int headLocation, int tailLocation) {
        // -1 and -1000 mark unset values, which fall back to the original eyebrow
        eyebrowParams.definition = definition == -1 ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefinition() : definition;
        eyebrowParams.curvature = curvature == -1000 ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getCurvature() : curvature;
        eyebrowParams.thickness = thickness == -1000 ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getThickness() : thickness;
        eyebrowParams.positionX = positionX == -1000 ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getPositionX() : positionX;
        eyebrowParams.positionY = positionY == -1000 ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getPositionY() : positionY;
        eyebrowParams.headLocation = headLocation == -1000 ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getHeadLocation() : headLocation;
        eyebrowParams.tailLocation = tailLocation == -1000 ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getTailLocation() : tailLocation;
    }

    /**
     * Runs after a palette change completes. The sliders keep the stored color and shape, and then
     * the effect is rendered again with them.
     */
    private void applyCurrentSettings() throws Exception {
        updateSeekBars(false);
        applyCurrentEffect();
    }

    /**
     * Takes color and shape from the THREE_D entry. When resetToOriginal is set or there is no
     * entry, it uses ORIGINAL's color intensity and definition instead. It writes the chosen pair
     * back so the map and the sliders agree. It then moves the four geometry sliders to
     * eyebrowParams. createSeekBars must have run first, or the slider fields are still null.
     */
    public final void updateSeekBars(boolean resetToOriginal){
        Pair<Integer, Integer> colorAndShapeOptional = EyebrowPanel.getPatternOrDefault(patternModeMap, EyebrowsPanel.PatternMode.THREE_D);
        SkuUnit2.RenderParams currentParams = new SkuUnit2.RenderParams.RenderParamsBuilder()
                .setColor(!resetToOriginal && colorAndShapeOptional != null ? colorAndShapeOptional.first : YMKPrimitiveData.EyebrowMode.ORIGINAL.getColorIntensity())
                .setShape(!resetToOriginal && colorAndShapeOptional != null ? colorAndShapeOptional.second : YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefinition())
                .build();
        // Writing the pair back means a later read sees exactly what the sliders show, including
        // after a reset.
        EyebrowPanel.putPatternIfPresent(patternModeMap, EyebrowsPanel.PatternMode.THREE_D, currentParams.getColor(), currentParams.getShape());

        colorSeekBar.setProgressValue(currentParams.getColor());
        shapeSeekBar.setProgressValue(currentParams.getShape());
        // The geometry sliders hold shifted values. addOffset here is undone by subtractOffset in
        // their callbacks and labels, so eyebrowParams always holds the unshifted value.
        archSeekBar.setProgressValue(RangeOffsetMapper.addOffset(eyebrowParams.curvature));
        thicknessSeekBar.setProgressValue(RangeOffsetMapper.addOffset(eyebrowParams.thickness));
        leftRightSeekBar.setProgressValue(RangeOffsetMapper.addOffset(eyebrowParams.positionX));
        topBottomSeekBar.setProgressValue(RangeOffsetMapper.addOffset(eyebrowParams.positionY));
    }

    /**
     * Runs after a pattern is picked. Color and shape return to ORIGINAL values, while the sliders
     * show the geometry just loaded from the mask.
     */
    private void resetToDefaults() throws Exception {
        updateSeekBars(true);
        applyCurrentEffect();
    }

    /**
     * Syncs the sliders with the stored values and then continues with the superclass
     * loadEyebrowData, not this class's override. Because of that, createSeekBars is not run a
     * second time.
     */
    private io.reactivex.CompletableSource applyDefaultEyebrow() throws Exception {
        updateSeekBars(false);
        return super.loadEyebrowData();
    }

    public final void setTabVisibility(int visibility) {
        // Only a VISIBLE request while tabVisible is true shows the bar. Any other request,
        // including INVISIBLE, hides it with GONE.
        tabContainer.setVisibility(visibility == View.VISIBLE && tabVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the four tabs. Each tab shows its own content view and highlights its own label. Then
     * selection is wired up through FeatureTabUnit, and when isOptionW() is true, accessibility
     * backgrounds and text colors are applied.
     */
    public final void createTabs() {
        setTabVisibility(View.VISIBLE);
        // create tab menu items
        colorTabText = (TextView) findView(R.id.room_tab_color_text);
        colorTab = new FeatureTabUnit.TabItem(R.id.room_tab_color) {
            @Override
            public void onTabSelected(View tab, int index, boolean isUserClick) {
                showTabContent(mainMenuView);
                highlightTab(colorTabText);
            }

            @Override
            public String getTabName() {
                return null;
            }
        };

        archTabText = (TextView) findView(R.id.room_tab_arch_text);
        archTab = new FeatureTabUnit.TabItem(R.id.room_tab_arch) {
            @Override
            public void onTabSelected(View tab, int index, boolean isUserClick) {
                showTabContent(archView);
                highlightTab(archTabText);
            }

            @Override
            public String getTabName() {
                return null;
            }
        };

        thicknessTabText = (TextView) findView(R.id.room_tab_thick_text);
        thicknessTab = new FeatureTabUnit.TabItem(R.id.room_tab_thick) {
            @Override
            public void onTabSelected(View tab, int index, boolean isUserClick) {
                showTabContent(thicknessView);
                highlightTab(thicknessTabText);
            }

            @Override
            public String getTabName() {
                return null;
            }
        };

        placementTabText = (TextView) findView(R.id.room_tab_placement_text);
        placementTab = new FeatureTabUnit.TabItem(R.id.room_tab_placement) {
            @Override
            public void onTabSelected(View tab, int index, boolean isUserClick) {
                showTabContent(placementView);
                highlightTab(placementTabText);
            }

            @Override
            public String getTabName() {
                return null;
            }
        };

        // The list returned here gives FeatureTabUnit its tabs in color, arch, thickness,
        // placement order.
        final FeatureTabUnit mainTabMenu = new FeatureTabUnit(tabContainer) {
            @Override
            public List<FeatureTabUnit.TabItem> getTabs() {
                return Arrays.asList(colorTab, archTab, thicknessTab, placementTab);
            }
        };

        mainTabMenu.setClickListeners();
        mainTabMenu.selectTab(colorTab);

        // When isOptionW() is true, the color and placement tabs get left-edge and right-edge
        // backgrounds and the middle tabs get a plain one. Views that are not found come back null
        // and are skipped.
        if (ConsultationModeUnit.isOptionW()) {
            advanceView.setBackgroundResource(R.color.accessibility_panel_background);

            for (View tab : ViewSet.ofView(
                    rootView,
                    R.id.room_tab_color,
                    R.id.room_tab_arch,
                    R.id.room_tab_thick,
                    R.id.room_tab_placement
            )) {
                if (tab != null) {
                    if (tab.getId() == R.id.room_tab_color) {
                        tab.setBackgroundResource(R.drawable.color_room_consultation_accessibility_tab_bg_left);
                    } else if (tab.getId() == R.id.room_tab_placement) {
                        tab.setBackgroundResource(R.drawable.color_room_consultation_accessibility_tab_bg_right);
                    } else {
                        tab.setBackgroundResource(R.drawable.color_room_consultation_accessibility_tab_bg);
                    }
                }
            }

            for (View tab : ViewSet.ofViews(colorTabText, archTabText, thicknessTabText, placementTabText)) {
                // The instanceof test also filters out null entries.
                if (tab instanceof TextView) {
                    ((TextView) tab).setTextColor(getResources().getColorStateList(R.color.eyebrow_tab_accessibility_text_color));
                }
            }
        }
    }


    /**
     * Hides all four content views and then shows the chosen one. advanceView is hidden only for
     * the color main menu and shown for the arch, thickness and placement tabs. getBottomOffset
     * reads advanceView's position.
     */
    public final void showTabContent(View tabContent) {
        ViewSet.ofViews(mainMenuView, archView, thicknessView, placementView).makeInvisible();
        tabContent.setVisibility(View.VISIBLE);
        if (tabContent.equals(mainMenuView)) {
            advanceView.setVisibility(View.INVISIBLE);
        } else {
            advanceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bold marks the selected label, and only when isOptionW() is true. Otherwise the typefaces
     * are left unchanged.
     */
    public final void highlightTab(View selectedView) {
        if (ConsultationModeUnit.isOptionW()) {
            for (View tab : ViewSet.ofViews(colorTabText, archTabText, thicknessTabText, placementTabText)) {
                if (tab instanceof TextView) {
                    ((TextView) tab).setTypeface(null, selectedView == tab ? Typeface.BOLD : Typeface.NORMAL);
                }
            }
        }
    }

    /**
     * Creates every slider field. updateSeekBars and applyEyebrowFilter dereference these fields,
     * so this must run first. loadEyebrowData calls it before anything else.
     */
    public final void createSeekBars() {
        final View colorSeekBarView = findView(R.id.seekBarContainer);
        (colorSeekBar = new SeekBarUnit.FirstSeekBarUnit(colorSeekBarView) {
            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean fakeProgress) {
                // Only changes from the user are stored and rendered. A callback with fromUser
                // false leaves patternModeMap alone.
                if (fromUser) {
                    // Pairs the new color with the shape slider's current value, so the THREE_D
                    // entry always holds both parts.
                    EyebrowPanel.putPatternIfPresent(patternModeMap, EyebrowsPanel.PatternMode.THREE_D, progress, shapeSeekBar.getProgress());
                    applyLiveEffect();
                }
            }
        }).setTitle(R.string.beautifier_color);

        (shapeSeekBar = new SeekBarUnit.SecondSeekBarUnit(colorSeekBarView) {
            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean fakeProgress) {
                if (fromUser) {
                    EyebrowPanel.putPatternIfPresent(patternModeMap, EyebrowsPanel.PatternMode.THREE_D, colorSeekBar.getProgress(), progress);
                    applyLiveEffect();
                }
            }
        }).setTitle(R.string.beautifier_shape);

        // When isOptionW() is true, the color/shape sliders are hidden and never handed to the SKU
        // unit. They still exist, because updateSeekBars and applyEyebrowFilter read them.
        if (ConsultationModeUnit.isOptionW()) {
            colorSeekBarView.setVisibility(View.INVISIBLE);
        } else {
            skuUnit.setSeekBars(colorSeekBar, shapeSeekBar);
        }

        // Slider labels are white when isOptionW() is true and use the feature-room color
        // otherwise.
        final int seekbarLabelColor = ConsultationModeUnit.isOptionW() ? R.color.white : R.color.seek_bar_progress_bg_feature_room;
        // The arch slider runs from 0 to 200 in shifted units. Its callback stores
        // subtractOffset(progress) as the curvature, and its label shows that same unshifted
        // number.
        archSeekBar = new SeekBarUnit(rootView, R.id.archSliderView) {
            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean fakeProgress) {
                if (fromUser) {
                    eyebrowParams.curvature = RangeOffsetMapper.subtractOffset(progress);
                    applyLiveEffect();
                }
            }

            @Override
            public void updateProgressText(int progress) {
                super.updateProgressText(RangeOffsetMapper.subtractOffset(progress));
            }
        };
        archSeekBar.setColorMode(ColorResources.getColorCompat(seekbarLabelColor));
        archSeekBar.setMax(200);
        // The slider starts at the shifted position of a zero value. updateSeekBars later moves it
        // to the real curvature.
        archSeekBar.setProgressValue(RangeOffsetMapper.addOffset(0));
        setAccessibilityLabel(findView(R.id.archSliderView), PfCommons.getContext().getString(R.string.accessibility_arch));

        // Same pattern as the arch slider, but for thickness. The progress is unshifted before it
        // is stored in eyebrowParams.thickness.
        thicknessSeekBar = new SeekBarUnit(rootView, R.id.thicknessSliderView) {
            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean fakeProgress) {
                if (fromUser) {
                    eyebrowParams.thickness = RangeOffsetMapper.subtractOffset(progress);
                    applyLiveEffect();
                }
            }

            @Override
            public void updateProgressText(int progress) {
                super.updateProgressText(RangeOffsetMapper.subtractOffset(progress));
            }
        };

        thicknessSeekBar.setColorMode(ColorResources.getColorCompat(seekbarLabelColor));
        thicknessSeekBar.setMax(200);
        thicknessSeekBar.setProgressValue(RangeOffsetMapper.addOffset(0));
        setAccessibilityLabel(findView(R.id.thicknessSliderView), PfCommons.getContext().getString(R.string.accessibility_thickness));

        // Horizontal placement: the unshifted progress becomes positionX. The titles mark the left
        // and right ends.
        leftRightSeekBar = new SeekBarUnit.DualTitleSeekBarUnit(rootView, R.id.seek_bar_unit_left_right, -1) {
            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean fakeProgress) {
                if (fromUser) {
                    eyebrowParams.positionX = RangeOffsetMapper.subtractOffset(progress);
                    applyLiveEffect();
                }
            }

            @Override
            public void updateProgressText(int progress) {
                super.updateProgressText(RangeOffsetMapper.subtractOffset(progress));
            }
        };
        leftRightSeekBar.setColorMode(ColorResources.getColorCompat(seekbarLabelColor));
        leftRightSeekBar.setTitles(ResourceUtils.getString(R.string.seek_bar_left), ResourceUtils.getString(R.string.seek_bar_right));
        leftRightSeekBar.setMax(200);
        leftRightSeekBar.setProgressValue(RangeOffsetMapper.addOffset(0));
        setAccessibilityLabel(findView(R.id.seek_bar_unit_left_right), PfCommons.getContext().getString(R.string.accessibility_position_together_apart));

        // Vertical placement: the unshifted progress becomes positionY. The bottom and top titles
        // are reused as lowercase content descriptions.
        topBottomSeekBar = new SeekBarUnit.DualTitleSeekBarUnit(rootView, R.id.seek_bar_unit_top_bottom, -1) {
            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean fakeProgress) {
                if (fromUser) {
                    eyebrowParams.positionY = RangeOffsetMapper.subtractOffset(progress);
                    applyLiveEffect();
                }
            }

            @Override
            public void updateProgressText(int progress) {
                super.updateProgressText(RangeOffsetMapper.subtractOffset(progress));
            }
        };
        final String bottomTitle = ResourceUtils.getString(R.string.seek_bar_bottom);
        final String topTitle = ResourceUtils.getString(R.string.seek_bar_top);
        topBottomSeekBar.setTitles(bottomTitle, topTitle);
        topBottomSeekBar.setContentDescriptions(bottomTitle.toLowerCase(), topTitle.toLowerCase());
        topBottomSeekBar.setColorMode(ColorResources.getColorCompat(seekbarLabelColor));
        topBottomSeekBar.setMax(200);
        topBottomSeekBar.setProgressValue(RangeOffsetMapper.addOffset(0));
        setAccessibilityLabel(findView(R.id.seek_bar_unit_top_bottom), PfCommons.getContext().getString(R.string.accessibility_position_down_up));

        // When isOptionW() is true, the zero-position text is white so it stays readable on the
        // accessibility background.
        if (ConsultationModeUnit.isOptionW()) {
            archSeekBar.setZeroTextColor(Color.WHITE);
            thicknessSeekBar.setZeroTextColor(Color.WHITE);
            leftRightSeekBar.setZeroTextColor(Color.WHITE);
            topBottomSeekBar.setZeroTextColor(Color.WHITE);
        }
    }

    /**
     * Skips a null container, and also skips an inner seek bar that is not an
     * AccessibilitySeekBar. The converter passes subtractOffset to the accessibility seek bar, so
     * it maps progress the same way the visible labels do.
     */
    public final void setAccessibilityLabel(View seekBarView, String label) {
        if (seekBarView != null) {
            final View innerSeekBarView = seekBarView.findViewById(R.id.unitSeekBar);
            if (innerSeekBarView instanceof AccessibilitySeekBar) {
                innerSeekBarView.setContentDescription(label);
                ((AccessibilitySeekBar) innerSeekBarView).setConverter(RangeOffsetMapper::subtractOffset);
            }
        }
    }

    @Override
    public void bindPatternClick() {
        patternAdapter.setClickAction(MultiBrandPatternAdapter.LiveEyebrowPatternAdapter.ViewType.ORIGINAL.ordinal(), new SelectableAdapter.ClickPredicate() {
            @Override
            public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
                LiveBaseFragment.startTryoutWithoutAnimation();
                onPatternSelected(holder.getAdapterPosition());
                return true;
            }
        });

        patternAdapter.setClickAction(MultiBrandPatternAdapter.LiveEyebrowPatternAdapter.ViewType.PATTERN.ordinal(), new SelectableAdapter.ClickPredicate() {
            @Override
            public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
                LiveBaseFragment.startTryoutWithoutAnimation();
                onPatternSelected(holder.getAdapterPosition());
                return true;
            }
        });

    }

    @Override
    public void setupPaletteListeners() {
        paletteAdapter.setClickAction(MultiBrandPaletteAdapter.LivePaletteAdapter.ViewType.COLOR.ordinal(), new SelectableAdapter.ClickPredicate() {
            @Override
            public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
                LiveBaseFragment.startTryoutWithoutAnimation();
                setTabVisibility(View.VISIBLE);
                selectPaletteItem(holder.getAdapterPosition());
                return true;
            }
        });

        paletteAdapter.setClickAction(MultiBrandPaletteAdapter.LivePaletteAdapter.ViewType.NONE.ordinal(), new SelectableAdapter.ClickPredicate() {
            @Override
            public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
                LiveBaseFragment.startTryoutWithoutAnimation();
                setTabVisibility(View.GONE);
                paletteAdapter.setSelectedPosition(holder.getAdapterPosition());
                // The effect is removed directly here, because applyEyebrowFilter is not reached
                // when no color is chosen.
                BaseCameraPanel.removeEffect(cameraCtrl, getBeautyMode());
                subMenuRecycler.setVisibility(View.GONE);
                hidePatternPanel();
                patternAdapter.clearSelection();
                return true;
            }
        });
    }

    @Override
    public io.reactivex.Completable loadEyebrowData() {
        createSeekBars();

        EyebrowPanel.fillDefaultPattern(patternModeMap, eyebrowParams);

        return loadPatternData(false)
                .andThen(io.reactivex.Completable.defer(this::applyDefaultEyebrow));
    }

    @Override
    public boolean hasUnselectedItem() {
        SelectableAdapter adapter = this.paletteAdapter;
        return adapter != null && !((MultiBrandPaletteAdapter.LivePaletteAdapter) adapter).isNoneItem(adapter.getFirstSelectedPosition());
    }

    @Override
    public void warnAccessibilityOrder(final Activity activity) {
        if (!HangupListeners.activityAlive(activity).isAlive()) {
            return;
        }

        final View topContainer = findView(R.id.cameraTopBarContainer);
        final View companySlogan = activity.findViewById(R.id.brand_watermark_container);
        final View brandIntro = activity.findViewById(R.id.consultation_mode_preview_text);
        final View paletteView = activity.findViewById(R.id.liveMakeupTab);
        final View mainMenuBar = activity.findViewById(R.id.live_makeup_main_menu);
        final View controlPad = activity.findViewById(R.id.liveCameraCategoryContainer);
        final View captureButton = activity.findViewById(R.id.cameraMediaButtonContainer);
        final View patternBackButton = activity.findViewById(R.id.liveCamShowPatternButton);
        final View tryOnTryOff = activity.findViewById(R.id.livePanelSubMenuRecyclerView);

        AccessibilityUtils.setTraversalBefore(topContainer, R.id.consultation_mode_preview_text);
        AccessibilityUtils.setTraversalBefore(brandIntro, R.id.brand_watermark_container);

        if (paletteView.getVisibility() == View.VISIBLE) {
            // When a valid brand exists, the slogan leads to the product brand name. Otherwise it
            // leads to the palette tab.
            AccessibilityUtils.setTraversalBefore(companySlogan, hasValidBrand() ? R.id.product_brand_name : R.id.liveMakeupTab);
            AccessibilityUtils.setTraversalBefore(paletteView, R.id.onebrand_back_button);
            AccessibilityUtils.setTraversalBefore(patternBackButton, R.id.livePanelSubMenuRecyclerView);
            AccessibilityUtils.setTraversalBefore(tryOnTryOff, R.id.liveMakeupTab);
        } else {
            AccessibilityUtils.setTraversalBefore(companySlogan, R.id.onebrand_back_button);
            AccessibilityUtils.setTraversalBefore(patternBackButton, R.id.livePanelSubMenuRecyclerView);
            AccessibilityUtils.setTraversalBefore(tryOnTryOff, R.id.onebrand_back_button);
        }

        AccessibilityUtils.setTraversalBefore(mainMenuBar, R.id.liveCameraCategoryContainer);
        AccessibilityUtils.setTraversalBefore(controlPad, R.id.cameraMediaButtonContainer);
        AccessibilityUtils.setTraversalBefore(captureButton, R.id.cameraModeContainer);
    }

    @WorkerThread
    @Override
    public CLMakeupLiveFilter applyEyebrowFilter() {
        ThreadChecks.assertWorkerThread();

        CLMakeupLiveFilter eyebrowFilter = cameraCtrl.getEffectCtrl().getFilterProvider().getFilter();
        if (eyebrowFilter == null) {
            return null;
        }

        // -1 means nothing is selected in the pattern list. In that case the effect is disabled
        // rather than rendered with a stale pattern.
        int patternIndex = patternAdapter.getFirstSelectedPosition();
        if(patternIndex == -1){
            Log.error("MultiBrandEyebrowPanel", "can't find valid eyebrow pattern in the list");
            BaseCameraPanel.disableEffect(cameraCtrl, getBeautyMode());
            return null;
        }

        String des = ((ColorItemAdapter.ColorItemWrapper) paletteAdapter.getSelectedItem()).getGuid();
        String src = patternAdapter.getSelectedItem().getGuid();
        YMKPrimitiveData.ColorData colorData = LiveBaseFragment.resolveBeautyData(skuUnit, getBeautyMode(), paletteAdapter);

        if (colorData == null ||
                skuUnit.getCurrentPattern() == SkuUnit2.PatternItem.EMPTY ||
                skuUnit.getCurrentPalette() == SkuUnit2.PaletteItem.EMPTY) {
            BaseCameraPanel.disableEffect(cameraCtrl, getBeautyMode());
            return null;
        }

        // The color slider sets the intensity, and the shape slider sets the RenderConfig shape.
        // The rest of the geometry comes from eyebrowParams.
        colorData.setIntensity(colorSeekBar.getProgress());

        RenderConfig renderConfig = new RenderConfig.RenderConfigBuilder()
                .withCurvature(eyebrowParams.curvature)
                .withThickness(eyebrowParams.thickness)
                .withPositionX(eyebrowParams.positionX)
                .withPositionY(eyebrowParams.positionY)
                .withShape(shapeSeekBar.getProgress())
                .withHeadLocation(eyebrowParams.headLocation)
                .withTailLocation(eyebrowParams.tailLocation)
                .build();

        ApplyEffectCtrl.ConfigurationBuilder configBuilder =
                cameraCtrl.getEffectCtrl().configurationFactory().newConfiguration(getBeautyMode())
                        .setPatternGuid(src)
                        .setPaletteGuid(des)
                        .setColors(Collections.singletonList(colorData))
                        .setPayloadForAll(renderConfig);

        // Index 0 is set on the builder before it is passed to PanelDataCenter, and build()
        // happens afterwards.
        PanelDataCenter.applyEffectToMode(getBeautyMode(), configBuilder.withIndex(0));
        ApplyEffectCtrl.EffectFeature feature = configBuilder.build();
        try {
            // get() blocks this worker until the effect is applied or fails. A failure returns
            // null instead of the filter.
            cameraCtrl.getEffectCtrl().applyEffect(feature).get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that get() cleared, so code further up the worker's
            // stack can still see the interruption.
            Thread.currentThread().interrupt();
            Log.errorThrowable("MultiBrandEyebrowPanel", "", e);
            return null;
        } catch (ExecutionException e) {
            Log.errorThrowable("MultiBrandEyebrowPanel", "", e);
            return null;
        }
        return eyebrowFilter;
    }

    @Override
    public void selectPaletteItem(int colorIndex) {
        paletteAdapter.setSelectedPosition(colorIndex);
        paletteAdapter.setPendingPosition(colorIndex);
        ScrollHelper.scrollToCenterItem(recyclerView, colorIndex);
        updateSelectedSku(((ColorItemAdapter.ColorItemWrapper) paletteAdapter.getSelectedItem()).getSkuItem());
        warnAccessibilityOrder(getActivity());
        addDisposable(createPatternLoadChain().andThen(loadPatternData(false))
                .subscribe(this::applyCurrentSettings, ErrorConsumers.errorLogger));
    }

    @Override
    public void onPatternSelected(int patternIndex) {
        patternAdapter.setSelectedPosition(patternIndex);
        patternAdapter.setPendingPosition(patternIndex);
        // force reselect color if not selected
        if(paletteAdapter.getFirstSelectedPosition() == -1){
            paletteAdapter.setSelectedPosition(0);
        }
        skuUnit.setCurrentPattern(patternAdapter.getSelectedItem().getPatternItem());
        ScrollHelper.scrollToCenterItem(subMenuRecycler, patternIndex);
        addDisposable(loadPatternData(true)
                .subscribe(this::resetToDefaults, ErrorConsumers.errorLogger));
    }

    @NonNull
    @Override
    public MultiBrandPatternAdapter createPatternAdapter(RecyclerView view) {
        return new MultiBrandPatternAdapter.LiveEyebrowPatternAdapter(this, view);
    }

    @NonNull
    @Override
    public ColorItemAdapter<?, ?, ?> createPaletteAdapter() {
        return new MultiBrandPaletteAdapter.LivePaletteAdapter(getActivity(), SkuBeautyMode.FeatureMode.EYE_BROW);
    }

    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        return skuPanelListener;
    }

    @Override
    public SkuUnit2.Builder createSkuBuilder() {
        return super.createSkuBuilder()
                .setSupportedMode(SupportedMode.LIVE_ONLY);
    }

    @Override
    public float getBottomOffset() {
        return advanceView.getY();
    }

    @Override
    public MakeupLookSettings.BaseSetting getDataEditCenter() {
        return BeautyEffectBuilder.createEyeBrowData();
    }

    @NonNull
    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_BROW;
    }

    @LayoutRes
    @Override
    public int getLayoutId() {
        return R.layout.panel_unit_live_2gridview_multibrand_eyebrow;
    }
}
