/*
 * Runs the HAIR_DYE live panel, whose colors come from palettes of one or two colors picked by two
 * tabs. A tab change requests the palettes' thumbnails, builds a new LivePeltaRelAdapter in the
 * background, swaps it into colorGrid on the main thread and restores the selection. Color and
 * shine seek bars and a switch button for a per-palette gradient flag each schedule the worker
 * task, whose loadPatternWorker turns the selection into a PeltaRel payload applied through the
 * renderer. Setup order matters: onCreateView finds the tab view, onActivityCreated makes the
 * scheduler, seek bars and switch button, and onGridsReady builds the tabs.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.livemakeup;

import app.beauty.settings.BeautyEffectBuilder;
import app.beauty.settings.BeautyToolPanelAdapter;
import app.beauty.settings.LivePeltaRelAdapter;
import app.content.DeviceTierHelper;
import app.editflow.Session;
import executor.AppSchedulers;
import app.futures.FutureCallbacks;
import app.threading.ThreadChecks;
import app.util.HangupListeners;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.WorkerThread;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKHairCamEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKTryoutEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.FeatureTabUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;

import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.google.common.collect.Lists;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.PeltaRel;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import makeup.pattern.PatternData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rx.ErrorConsumers;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;

public final class PeltaRelEffectPanel
        extends LivePatternColorPanel {

    /**
     * Scheduler over a single-thread executor from ApplyEffectCtrl, created in onActivityCreated
     * and passed to each LivePeltaRelAdapter; an adapter built before then would receive null.
     */
    public Scheduler fragmentHelper;
    /**
     * Set in onCreateView; initFeatureTabs wraps it in a FeatureTabUnit, so it must already be set
     * when onGridsReady runs.
     */
    public View categoryTabView;

    public FeatureTabUnit.TabItem singleColorTab;
    public FeatureTabUnit.TabItem twoColorsTab;
    public SeekBarUnit colorIntensityBar;
    public SeekBarUnit shineIntensityBar;
    public View switchColorButton;
    /**
     * Bound to this panel instance and handed out by getDefaultSkuState.
     */
    public SkuPanel.SkuCallback skuCallback = new PeltaRelFeatureCallback(this);

    public final void initFeatureTabs() {
        // Each tab reloads the grid with palettes of its color count: 1 for this tab, 2 for the
        // next.
        singleColorTab = new FeatureTabUnit.TabItem(R.id.room_tab_single_color) {
            @Override
            public void onTabSelected(View view, int id, boolean animate) {
                loadColorPage(1);
            }

            @Override
            public String getTabName() {
                return null;
            }
        };

        twoColorsTab = new FeatureTabUnit.TabItem(R.id.room_tab_two_colors) {
            @Override
            public void onTabSelected(View view, int id, boolean animate) {
                loadColorPage(2);
            }

            @Override
            public String getTabName() {
                return null;
            }
        };

        FeatureTabUnit tabUnit = new FeatureTabUnit(categoryTabView) {
            @Override
            public List<FeatureTabUnit.TabItem> getTabs() {
                return Arrays.asList(singleColorTab, twoColorsTab);
            }
        };

        tabUnit.setClickListeners();
        // Setup finishes with the two-color tab selected.
        tabUnit.selectTab(twoColorsTab);
    }

    /**
     * colorCount is the number of colors per palette (1 or 2). The palettes with that count have
     * their thumbnails requested, then a new LivePeltaRelAdapter replaces colorAdapter.
     */
    public final void loadColorPage(final int colorCount) {
        // The session is closed in doFinally, so it ends whether the chain succeeds or fails.
        final Session session = getDialogController();
        Single<List<String>> colorIds = Single.fromCallable(() -> loadColorIds(colorCount));

        // Palette ids are read and the adapter built on the background scheduler; the swap happens
        // on the main thread only after the thumbnail request emits, and any error is only logged.
        addDisposable(colorIds
                .subscribeOn(AppSchedulers.BACKGROUND)
                .flatMap(PeltaRelEffectPanel::requestColorThumbnails)
                .observeOn(AppSchedulers.BACKGROUND)
                .map(thumbnailsReady -> createAdapterForTab(colorCount, thumbnailsReady))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(session::close)
                .subscribe(this::updateColorAdapter, ErrorConsumers.errorLogger));
    }

    /**
     * Runs on the main thread, as it replaces the adapter on colorGrid.
     */
    private void updateColorAdapter(BeautyToolPanelAdapter adapter) throws Exception {
        Log.debug("PeltaRelEffectPanel", "updateColorAdapter updateColorAdapter onSuccess.");
        BeautyToolPanelAdapter oldAdapter = this.colorAdapter;
        this.colorAdapter = adapter;

        colorAdapter.notifyDataSetChanged();
        colorGrid.setAdapter(colorAdapter);
        // The old adapter is disposed only after the grid holds the new one, and not when the same
        // instance comes back.
        if (oldAdapter != null && oldAdapter != adapter) {
            ((LivePeltaRelAdapter) oldAdapter).dispose();
        }
        // Selection is restored against the new adapter, since its indices need not match the old
        // one.
        refreshSelection();
        Log.debug("PeltaRelEffectPanel", "updateColorAdapter initPeltaRelColorThumbnails succeed.");
    }

    @Override
    public Single<? extends BeautyToolPanelAdapter> createColorAdapterSingle() {
        // The first adapter always lists one-color palettes, whatever tab is chosen later.
        return Single.fromCallable(this::createAdapter)
                .subscribeOn(AppSchedulers.BACKGROUND)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    @Override
    @WorkerThread
    public void loadPatternWorker() {
        ThreadChecks.assertWorkerThread();
        LivePeltaRelAdapter adapter = (LivePeltaRelAdapter) colorAdapter;
        // The selected palette picks the path: two colors use the palette's pattern data, anything
        // else uses the single selected color with the seek bar values.
        YMKPrimitiveData.PaletteData selectedData = adapter.getSelectedData();
        String guid = selectedData.getGuid();

        PeltaRel.PeltaRelBuilder peltaRelBuilder = new PeltaRel.PeltaRelBuilder();
        List<YMKPrimitiveData.ColorData> appliedItems = new ArrayList<>();
        String category = "";

        if (selectedData.getColorCount() == 2) {
            appliedItems.addAll(adapter.loadColorsOf(selectedData));

            // These futures are awaited on the worker thread, so applying the effect waits for the
            // PanelDataCenter lookups.
            YMKPrimitiveData.PatternData patternData =
                    FutureCallbacks.getUninterruptiblyOrThrow(PanelDataCenter.getPatternOfPalette(guid).toFuture());

            List<String> colorIds = FutureCallbacks.getUninterruptiblyOrThrow(
                    PanelDataCenter.getColorIdsOfPalette(guid).toFuture());

            // Intensities are read for the palette's first color id, so colorIds must not be
            // empty.
            List<Integer> colorIntensity =
                    PanelDataCenter.getColorIntensities(patternData.getGuid(), guid, colorIds.get(0));

            PatternData patternParams = PanelDataCenter.getPatternEntry(patternData.getGuid(), guid);

            List<Integer> colorMap = new ArrayList<>();
            // The pattern entry stores palette color indices as comma-separated text: "0, 1"
            // becomes [0, 1], and a non-numeric entry throws NumberFormatException.
            for (String index: patternParams.getPaletteColorIndex().split(",")) {
                colorMap.add(Integer.parseInt(index.trim()));
            }

            float brightness = patternData.getDefaultShine();
            float shine = patternData.getDefaultIntensity();
            // -1.0 marks an unset default, leaving the builder's own value in place.
            if (-1.0F != brightness) {
                peltaRelBuilder.setBrightness(brightness);
            }
            if (-1.0F != shine) {
                peltaRelBuilder.setShine(shine);
            }
            peltaRelBuilder.setPattern(patternData.getPatternType());
            peltaRelBuilder.setColors(PeltaRel.createColorsWithValues(Collections.singletonList(guid), colorIntensity, colorMap));
            // The gradient flag is stored per palette guid and flipped by the switch button.
            peltaRelBuilder.setGradient(LiveSettings.getInstance().isFlagSet(guid));
            category = patternData.getGuid();
        } else {
            int selectedIndex = colorAdapter.getSelectedPosition();
            YMKPrimitiveData.ColorData colorData = colorAdapter.getItem(selectedIndex);
            YMKPrimitiveData.ColorData firstEffect = LiveSettings.getInstance().getFirstEffect(getBeautyMode());

            // As in the lip panel, a selection equal to the stored first effect is replaced by
            // that stored instance.
            if (firstEffect != null && firstEffect.equals(colorData)) {
                colorData = firstEffect;
            }

            if (colorData == null) {
                deactivateCurrentMode();
                return;
            }

            // Seek bar values are written into the chosen ColorData itself, so the adapter's item
            // or the stored first effect keeps them afterwards.
            colorData.setIntensity(colorIntensityBar.getProgress());
            colorData.setShineIntensity(shineIntensityBar.getProgress());
            appliedItems.add(colorData);
            peltaRelBuilder.setColors(PeltaRel.createColors(Collections.singletonList(guid), appliedItems));
        }

        // In the one-color path category stays empty; in the two-color path it holds the pattern
        // guid.
        ApplyEffectCtrl.ConfigurationBuilder builder = applyEffectCtrl
                .newConfiguration(getBeautyMode())
                .setPaletteIdForAll(guid)
                .setPatternIdForAll(category)
                .setColorsForAll(appliedItems)
                .setPayloadForAll(peltaRelBuilder.build());

        PanelDataCenter.applyEffectToMode(getBeautyMode(), builder.getSetting(0));

        ApplyEffectCtrl.EffectFeature setting = builder.build();
        FutureCallbacks.addCallbackOn(cameraCtrl.getRenderer().applyEffect(setting), applyCallback, CallingThread.ANY);
    }

    public final void refreshSelection() {
        int index;
        // An active mode reselects its stored palette, otherwise the default index is used; a deep
        // link overrides both.
        if (isModeActive()) {
            index = ((LivePeltaRelAdapter) colorAdapter).indexOfKey(LiveSettings.getInstance().getPaletteGuid(getBeautyMode()));
        } else {
            index = getDefaultPatternIndex();
        }
        if (isDeepLinkIntent()) {
            index = getPaletteIndexFromIntent();
        }
        // The panel, adapter and grid all take the same index, and the grid also scrolls to it.
        setColorSelection(index);
        colorAdapter.setSelectedPosition(index);
        colorGrid.setSelection(index);
        colorGrid.smoothScrollToItem(index, true);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.panel_camera_livemakeup_hair_dye;
    }

    public final void initSeekBars() {
        // Color uses the second seek bar unit and shine the first; both start at 50 until
        // syncSeekBarsWithItem changes them.
        colorIntensityBar = new SeekBarUnit.SecondSeekBarUnit(getView()) {
            @Override
            public void onProgressApplied(int progress, boolean valueChanged, boolean seeking) {
                // Any changed value reruns the worker task, while the analytics event is sent only
                // when seeking is false.
                if (valueChanged) {
                    PeltaRelEffectPanel.this.scheduleWorkerTask();
                    if (!seeking) {
                        new YMKHairCamEvent(YMKHairCamEvent.Operation.COLOR_INTENSITY).send();
                    }
                }
            }
        };
        colorIntensityBar.setProgressValue(50);
        colorIntensityBar.setTitle(R.string.beautifier_color);

        shineIntensityBar = new SeekBarUnit.FirstSeekBarUnit(getView()) {
            @Override
            public void onProgressApplied(int progress, boolean valueChanged, boolean seeking) {
                if (valueChanged) {
                    PeltaRelEffectPanel.this.scheduleWorkerTask();
                    if (!seeking) {
                        new YMKHairCamEvent(YMKHairCamEvent.Operation.SHINE_INTENSITY).send();
                    }
                }
            }
        };
        shineIntensityBar.setProgressValue(50);
        shineIntensityBar.setTitle(R.string.beautifier_hair_dye_shine);
    }

    @Override
    public void setColorSelection(int index) {
        super.setColorSelection(index);
        syncSeekBarsWithItem();
        // An index of 0 or below hides both controls; above it, seek bars show in one-color mode
        // and the switch button in two-color mode. Example: index 3 with two-color palettes shows
        // only the switch button.
        setSeekBarsVisibility(index <= 0 || isTwoColorMode() ? View.INVISIBLE : View.VISIBLE);
        setSwitchButtonVisibility(index <= 0 || !isTwoColorMode() ? View.INVISIBLE : View.VISIBLE);
    }

    public final void initSwitchButton() {
        switchColorButton = rootView.findViewById(R.id.switchColorButton);
        // Clicks are dropped unless both the activity and this fragment are still alive.
        switchColorButton.setOnClickListener(
                HangupListeners.filterViewClick(
                        HangupListeners.allOf(
                                HangupListeners.activityAlive(getActivity()),
                                HangupListeners.fragmentAlive(PeltaRelEffectPanel.this)
                        ),
                        this::onSwitchColorClicked
                )
        );
    }

    private void onSwitchColorClicked(View view) {
        int index = colorAdapter.getSelectedPosition();
        String guid = colorAdapter.getKeyAt(index);

        // Flips the gradient flag for the selected palette and reapplies the effect; an empty guid
        // does nothing.
        if (!TextUtils.isEmpty(guid)) {
            boolean isGradient = !LiveSettings.getInstance().isFlagSet(guid);
            LiveSettings.getInstance().putFlag(guid, isGradient);
            scheduleWorkerTask();
        }
    }

    public final void setSeekBarsVisibility(int visibility) {
        colorIntensityBar.applyVisibility(visibility);
        shineIntensityBar.applyVisibility(visibility);
    }

    public final void setSwitchButtonVisibility(int visibility) {
        // The button is null until initSwitchButton has run.
        if (switchColorButton != null) {
            switchColorButton.setVisibility(visibility);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // fragmentHelper must be set here, before any adapter is created, since every
        // LivePeltaRelAdapter is given it.
        fragmentHelper = io.reactivex.schedulers.Schedulers.from(ApplyEffectCtrl.createSingleThreadExecutor(getChildFragmentManager()));
        // Lower-tier devices run hair cam mode while this panel exists; onDestroy turns it off
        // under the same check.
        if (!DeviceTierHelper.isHighTier()) {
            cameraCtrl.getEngine().getCameraSettings().setHairCamMode(true);
        }

        // The seek bars must exist before any setColorSelection call, which reads and hides them
        // without a null check.
        initSeekBars();

        initSwitchButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        categoryTabView = rootView.findViewById(R.id.categoryTab);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!DeviceTierHelper.isHighTier()) {
            cameraCtrl.getEngine().getCameraSettings().setHairCamMode(false);
        }
        // Every adapter this panel sets is a LivePeltaRelAdapter, and the current one is released
        // with the panel.
        if (colorAdapter != null) {
            ((LivePeltaRelAdapter) colorAdapter).dispose();
        }
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.HAIR_DYE;
    }

    @Override
    public MakeupLookSettings.BaseSetting getDataEditor() {
        return BeautyEffectBuilder.createSkinTonerData();
    }

    @Override
    public void onGridsReady() {
        initFeatureTabs();
    }

    @Override
    public YMKTryoutEvent.Page getTryoutPage() {
        return YMKTryoutEvent.Page.HAIR_CAM;
    }

    public final void syncSeekBarsWithItem() {
        int index = colorAdapter.getSelectedPosition();
        YMKPrimitiveData.ColorData item = colorAdapter.getItem(index);
        if (item == null) {
            return;
        }
        // Values of zero or below count as unset and show 50; an intensity of 70 shows 70.
        colorIntensityBar.setProgressValue(item.getIntensity() > 0 ? item.getIntensity() : 50);
        shineIntensityBar.setProgressValue(item.getShineIntensity() > 0 ? item.getShineIntensity() : 50);
    }

    /**
     * Assumes colorAdapter is a LivePeltaRelAdapter; any other type throws ClassCastException.
     */
    public final boolean isTwoColorMode() {
        return ((LivePeltaRelAdapter) colorAdapter).getColorCount() == 2;
    }

    private LivePeltaRelAdapter createAdapter() throws Exception {
        return new LivePeltaRelAdapter(getActivity(), getBeautyMode(), 1, fragmentHelper);
    }

    private List<String> loadColorIds(int colorCount) throws Exception {
        // Lists.transform gives a lazy view that maps each palette to its guid when read.
        return Lists.transform(
                PanelDataCenter.getPalettesByColorCount(getBeautyMode(), colorCount),
                YMKPrimitiveData.PaletteData::getGuid);
    }

    /**
     * Emits the Boolean from the thumbnail request; the chain in loadColorPage waits for it before
     * building the adapter.
     */
    public static SingleSource<Boolean> requestColorThumbnails(final List<String> paletteIds) throws Exception {
        return VenusHelper.getInstance().requestThumbnails(paletteIds, NetworkTaskHelper.defaultPriority());
    }

    private BeautyToolPanelAdapter createAdapterForTab(int colorNumber, Boolean thumbnailsReady) throws Exception {
        // colorNumber sets which palettes the new adapter lists, 1 or 2.
        return new LivePeltaRelAdapter(getActivity(), getBeautyMode(), colorNumber, fragmentHelper);
    }

    @Override
    public void onSelectedIndexChanged(int index) { }

    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        return this.skuCallback;
    }
}
