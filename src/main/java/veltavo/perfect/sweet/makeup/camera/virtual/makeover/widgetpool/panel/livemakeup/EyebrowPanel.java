/*
 * Runs the live eyebrow panel: a color seek bar and a shape seek bar tune the chosen color and
 * pattern. loadPatternWorker sends these values to the camera renderer on a worker thread,
 * together with the eyebrow shape values. eyebrowParams starts from the original eyebrow mode and
 * is overwritten from the first mask of a chosen pattern, while patternStyles keeps the THREE_D
 * seek-bar pair so it can be restored. Choosing a pattern runs the parent's completable, then
 * applyEyebrowPattern, then the mask load, then shows the seek bars; the empty path restores
 * stored values and loads no masks. setupSeekBars runs in onActivityCreated, before any other
 * seek-bar code.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.livemakeup;

import app.beauty.settings.BeautyEffectBuilder;

import android.os.Bundle;
import android.util.Pair;

import android.view.View;
import androidx.annotation.WorkerThread;

import app.util.CollectionUtils;
import app.threading.ThreadChecks;
import app.futures.FutureCallbacks;
import app.makeup.background.RenderConfig;
import analytics2.FeatureRoomPageViewEvent;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyebrows.EyebrowsPanel;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.pf.common.concurrent.CallingThread;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import schedulers.SchedulerProvider;

public final class EyebrowPanel extends LivePatternColorPanel {
    /**
     * Shape values sent as the render payload in loadPatternWorker; they start from the original
     * eyebrow mode, and applyMakeupParams overwrites them field by field.
     */
    public final veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.EyebrowPanel.EyebrowParams eyebrowParams = new veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.EyebrowPanel.EyebrowParams(YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefinition(), YMKPrimitiveData.EyebrowMode.ORIGINAL.getCurvature(), YMKPrimitiveData.EyebrowMode.ORIGINAL.getThickness(), YMKPrimitiveData.EyebrowMode.ORIGINAL.getPositionX(), YMKPrimitiveData.EyebrowMode.ORIGINAL.getPositionY(), YMKPrimitiveData.EyebrowMode.ORIGINAL.getHeadLocation(), YMKPrimitiveData.EyebrowMode.ORIGINAL.getTailLocation());
    /**
     * Seek-bar pairs per pattern mode, filled with defaults in onActivityCreated; only the THREE_D
     * entry is read and written here, as (color, shape) progress.
     */
    public final Map<EyebrowsPanel.PatternMode, EyebrowsPanel.PatternParams> patternStyles = new EnumMap<>(EyebrowsPanel.PatternMode.class);
    public SeekBarUnit colorSeekBar;
    public SeekBarUnit shapeSeekBar;
    public SkuPanel.SkuListener skuListener;

    private CompletableSource createMaskTask(boolean scrollToTop) throws Exception {
        // With scrollToTop the selected pattern's masks load on the io scheduler and the first one
        // is applied on the main thread; otherwise the step completes at once.
        if (scrollToTop) {
            int itemId = this.patternAdapter.getSelectedPosition();
            LivePatternItemView.PatternItem item = this.patternAdapter.getItem(itemId);
            // With no selected pattern item, getMasks receives null.
            return Single.fromCallable(() -> PanelDataCenter.getMasks(item != null ? item.guid : null)).subscribeOn(SchedulerProvider.io()).observeOn(AndroidSchedulers.mainThread()).doOnSuccess(list -> EyebrowPanel.this.applyMasks(list)).ignoreElement();
        }
        return Completable.complete();
    }

    public EyebrowPanel() {
        this.skuListener = new SkuCallback() {
            @Override
            public void logPageView() {
                new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.Eyebrows).send();
            }
        };
    }

    @Override
    @WorkerThread
    public void loadPatternWorker() {
        // Enforces the worker-thread contract declared by the annotation before the adapters and
        // renderer are used.
        ThreadChecks.assertWorkerThread();
        int tabIndex = this.colorAdapter.getSelectedPosition();
        YMKPrimitiveData.ColorData colorData = this.colorAdapter.getItem(tabIndex);
        YMKPrimitiveData.ColorData firstEffectData = LiveSettings.getInstance().getFirstEffect(getBeautyMode());
        // A color equal to the applied one is swapped for the instance held by LiveSettings.
        if (firstEffectData != null && firstEffectData.equals(colorData)) {
            colorData = firstEffectData;
        }
        if (colorData == null) {
            // No selected color turns the eyebrow mode off instead of applying anything.
            deactivateCurrentMode();
            return;
        }
        // Intensity always comes from the color seek bar, so it also overwrites the intensity of
        // an instance reused from LiveSettings.
        colorData.setIntensity(this.colorSeekBar.getProgress());
        int itemId = this.patternAdapter.getSelectedPosition();
        LivePatternItemView.PatternItem skuData = this.patternAdapter.getItem(itemId);
        // The payload carries curvature as output height, thickness as output width, positionX and
        // positionY as input width and height, shape progress as offset X, headLocation as offset
        // Y and tailLocation as stride; definition is not passed.
        ApplyEffectCtrl.ConfigurationBuilder featureFactory = this.applyEffectCtrl.newConfiguration(getBeautyMode()).setPatternIdForAll(skuData != null ? skuData.guid : null).setPaletteIdForAll(this.colorAdapter.getKeyAt(tabIndex)).setColorsForAll(Collections.singletonList(colorData)).setPayloadForAll(new RenderConfig.RenderConfigBuilder().withOutputHeight(this.eyebrowParams.curvature).withOutputWidth(this.eyebrowParams.thickness).withInputWidth(this.eyebrowParams.positionX).withInputHeight(this.eyebrowParams.positionY).withOffsetX(this.shapeSeekBar.getProgress()).withOffsetY(this.eyebrowParams.headLocation).withStride(this.eyebrowParams.tailLocation).build());
        // The first setting is stored for the mode before the effect is rendered.
        PanelDataCenter.applyEffectToMode(getBeautyMode(), featureFactory.getSetting(0));
        ApplyEffectCtrl.EffectFeature outFeature = featureFactory.build();
        // applyCallback gets the render result on whatever thread completes it.
        FutureCallbacks.addCallbackOn(this.cameraCtrl.getRenderer().applyEffect(outFeature), this.applyCallback, CallingThread.ANY);
    }

    @Override
    public void onSelectedIndexChanged(int index) {
        // The first tab hides the seek bars (INVISIBLE), and any other tab shows them.
        setSeekBarsLevel(index > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    public final Completable createPatternChain(final boolean scrollToTop) {
        // defer delays createMaskTask until subscription, so the selected pattern is read after
        // applyEyebrowPattern has run, not when the chain is built.
        return Completable.fromAction(() -> EyebrowPanel.this.applyEyebrowPattern(scrollToTop)).andThen(Completable.defer(() -> EyebrowPanel.this.createMaskTask(scrollToTop)));
    }

    @Override
    public Completable emptyCompletable() {
        // false restores the stored THREE_D pair and skips the mask load.
        return createPatternChain(false);
    }

    @Override
    public Completable createPatternCompletable(final int position, final LivePatternItemView view) {
        // After the parent's step, true resets the seek bars to original values and loads masks,
        // and only then are the seek bars shown.
        return super.createPatternCompletable(position, view).andThen(createPatternChain(true)).andThen(Completable.fromAction(() -> EyebrowPanel.this.resetSeekBars()));
    }

    // -1 (definition) and -1000 (other values) mean "not set"; those fall back to the original eyebrow values.
    public final void applyMakeupParams(int definition, int curvature, int thickness, int positionX, int positionY, int headLocation, int tailLocation) {
        veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.EyebrowPanel.EyebrowParams eyebrowParams = this.eyebrowParams;
        if (definition == -1) {
            definition = YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefinition();
        }
        eyebrowParams.definition = definition;
        // Each step rereads the field, which is the same object, so every write lands on
        // this.eyebrowParams; e.g. curvature -1000 and thickness 30 give the original curvature
        // and thickness 30.
        eyebrowParams = this.eyebrowParams;
        if (curvature == -1000) {
            curvature = YMKPrimitiveData.EyebrowMode.ORIGINAL.getCurvature();
        }
        eyebrowParams.curvature = curvature;
        eyebrowParams = this.eyebrowParams;
        if (thickness == -1000) {
            thickness = YMKPrimitiveData.EyebrowMode.ORIGINAL.getThickness();
        }
        eyebrowParams.thickness = thickness;
        eyebrowParams = this.eyebrowParams;
        if (positionX == -1000) {
            positionX = YMKPrimitiveData.EyebrowMode.ORIGINAL.getPositionX();
        }
        eyebrowParams.positionX = positionX;
        eyebrowParams = this.eyebrowParams;
        if (positionY == -1000) {
            positionY = YMKPrimitiveData.EyebrowMode.ORIGINAL.getPositionY();
        }
        eyebrowParams.positionY = positionY;
        eyebrowParams = this.eyebrowParams;
        if (headLocation == -1000) {
            headLocation = YMKPrimitiveData.EyebrowMode.ORIGINAL.getHeadLocation();
        }
        eyebrowParams.headLocation = headLocation;
        eyebrowParams = this.eyebrowParams;
        if (tailLocation == -1000) {
            tailLocation = YMKPrimitiveData.EyebrowMode.ORIGINAL.getTailLocation();
        }
        eyebrowParams.tailLocation = tailLocation;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // setupSeekBars runs before fillDefaultPattern and before any chain that calls
        // setSeekBarsLevel or applyEyebrowPattern, which dereference both seek bars.
        super.onActivityCreated(savedInstanceState);
        setupSeekBars();
        veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.EyebrowPanel.fillDefaultPattern(this.patternStyles, this.eyebrowParams);
    }

    public final void setupSeekBars() {
        (this.colorSeekBar = new SeekBarUnit.FirstSeekBarUnit(getView()) {
            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean fromFinish) {
                // Changes not flagged as from the user neither update patternStyles nor schedule a
                // render.
                if (fromUser) {
                    // Stores the new color progress with the shape bar's current progress under
                    // THREE_D, then asks for a new render.
                    veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.EyebrowPanel.putPatternIfPresent(EyebrowPanel.this.patternStyles, EyebrowsPanel.PatternMode.THREE_D, progress, EyebrowPanel.this.shapeSeekBar.getProgress());
                    EyebrowPanel.this.scheduleWorkerTask();
                }
            }
        }).setTitle(R.string.beautifier_color);
        (this.shapeSeekBar = new SeekBarUnit.SecondSeekBarUnit(getView()) {
            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean fromFinish) {
                if (fromUser) {
                    // Mirror of the color bar: new shape progress is paired with the current color
                    // progress.
                    veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.EyebrowPanel.putPatternIfPresent(EyebrowPanel.this.patternStyles, EyebrowsPanel.PatternMode.THREE_D, EyebrowPanel.this.colorSeekBar.getProgress(), progress);
                    EyebrowPanel.this.scheduleWorkerTask();
                }
            }
        }).setTitle(R.string.beautifier_shape);
    }

    private void applyEyebrowPattern(boolean scrollToTop) throws Exception {
        Pair<Integer, Integer> pattern = veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.EyebrowPanel.getPatternOrDefault(this.patternStyles, EyebrowsPanel.PatternMode.THREE_D);
        // Without scrollToTop and with a stored pair, both bars return to it; otherwise they take
        // the original color intensity and definition, e.g. picking a new pattern always resets
        // them.
        SkuUnit2.RenderParams params = new SkuUnit2.RenderParams.RenderParamsBuilder().withFirst(!scrollToTop && pattern != null ? ((Integer) pattern.first).intValue() : YMKPrimitiveData.EyebrowMode.ORIGINAL.getColorIntensity()).withSecond(!scrollToTop && pattern != null ? ((Integer) pattern.second).intValue() : YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefinition()).build();
        // The chosen pair is written back before the bars are set, so patternStyles and the bars
        // agree.
        veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.EyebrowPanel.putPatternIfPresent(this.patternStyles, EyebrowsPanel.PatternMode.THREE_D, params.getColorIntensity(), params.getShapeIntensity());
        this.colorSeekBar.setProgressValue(params.getColorIntensity());
        this.shapeSeekBar.setProgressValue(params.getShapeIntensity());
    }

    private void resetSeekBars() throws Exception {
        setSeekBarsLevel(View.VISIBLE);
    }

    private void applyMasks(List<YMKPrimitiveData.Mask> masks) throws Exception {
        // A null or empty list leaves eyebrowParams unchanged; only the first mask is used.
        if (!CollectionUtils.isEmpty(masks)) {
            YMKPrimitiveData.Mask mask = (YMKPrimitiveData.Mask) masks.get(0);
            applyMakeupParams(mask.getDefinition(), mask.getCurvature(), mask.getThickness(), mask.getPositionX(), mask.getPositionY(), mask.getHeadLocation(), mask.getTailLocation());
        }
    }

    public final void setSeekBarsLevel(int visibility) {
        // Both bars always share one visibility.
        this.colorSeekBar.applyVisibility(visibility);
        this.shapeSeekBar.applyVisibility(visibility);
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_BROW;
    }

    @Override
    public MakeupLookSettings.BaseSetting getDataEditor() {
        return BeautyEffectBuilder.createEyeBrowData();
    }

    @Override
    public ColorItemAdapter createPatternAdapter() {
        return new LiveEyebrowPatternAdapter(getActivity());
    }

    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        return this.skuListener;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.panel_camera_livemakeup_eye_brow;
    }
}
