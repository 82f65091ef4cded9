/*
 * Drives the live lip color panel: a LipstickAdapter of colors, built off the main thread, sits
 * beside a pattern adapter whose selection picks the lipstick pattern. When the effect must be
 * reapplied, loadPatternWorker reads both selections on a worker thread, records the setting with
 * PanelDataCenter and sends the built effect to the camera renderer. Deep-link and default indices
 * are resolved against the first effect that LiveSettings holds for LIP_STICK.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.livemakeup;

import app.beauty.settings.BeautyEffectBuilder;
import app.beauty.settings.LipstickAdapter;
import app.beauty.settings.BeautyToolPanelAdapter;
import executor.AppSchedulers;
import app.futures.FutureCallbacks;
import app.threading.ThreadChecks;

import androidx.annotation.WorkerThread;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.FlingGestureListener;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.pf.common.concurrent.CallingThread;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;

import io.reactivex.Single;
import io.reactivex.SingleSource;

public final class LipColorEffectPanel
        extends LivePatternColorPanel {

    /**
     * Bound to this panel instance and handed out by getDefaultSkuState.
     */
    public SkuPanel.SkuCallback skuCallback = new LipColorFeatureCallback(this);

    @Override
    public Single<? extends BeautyToolPanelAdapter> createColorAdapterSingle() {
        // The adapter is constructed on the background scheduler and delivered on the Android main
        // thread.
        return Single.fromCallable(this::createAdapter)
                .subscribeOn(AppSchedulers.BACKGROUND)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * type is an index into LipstickType; both the type and its style go to the adapter before it
     * redraws.
     */
    @Override
    public void onSelectedIndexChanged(int type) {
        ((LipstickAdapter) colorAdapter).setLipstickType(YMKPrimitiveData.LipstickType.fromIndex(type));
        ((LipstickAdapter) colorAdapter).setStyle(YMKPrimitiveData.LipstickType.fromIndex(type).getStyle());
        colorAdapter.notifyDataSetChanged();
    }

    @Override
    @WorkerThread
    public void loadPatternWorker() {
        ThreadChecks.assertWorkerThread();
        int index = colorAdapter.getSelectedPosition();
        YMKPrimitiveData.ColorData colorData = colorAdapter.getItem(index);
        YMKPrimitiveData.ColorData firstEffect = LiveSettings.getInstance().getFirstEffect(getBeautyMode());

        // When the selected color equals the stored first effect, the stored instance is used, so
        // its own settings reach the renderer instead of the adapter's copy.
        if (firstEffect != null && firstEffect.equals(colorData)) {
            colorData = firstEffect;
        }

        // With no selected color the lip effect is switched off instead of applied.
        if (colorData == null) {
            deactivateCurrentMode();
            return;
        }

        int typeIndex = patternAdapter.getSelectedPosition();
        LivePatternItemView.PatternItem data = patternAdapter.getItem(typeIndex);
        // An intensity of zero or below counts as unset and is replaced by the LIP_STICK default.
        colorData.setIntensity(colorData.getIntensity() > 0 ? colorData.getIntensity() : (int) LiveSettings.defaultIntensity(BeautyMode.LIP_STICK));

        // The selected pattern's guid becomes the category; with no pattern selected it is null.
        String category = data != null ? data.guid : null;
        String guid = colorAdapter.getKeyAt(index);
        // This config only serves to look up the effect handler used as payload.
        ApplyEffectCtrl.EffectConfig config = new ApplyEffectCtrl.EffectConfig.EffectConfigBuilder()
                .setMode(getBeautyMode())
                .setName(guid)
                .setCategory(category)
                .build();

        final ApplyEffectCtrl.ConfigurationBuilder builder = applyEffectCtrl.newConfiguration(getBeautyMode())
                .setPatternIdForAll(category)
                .setPaletteIdForAll(guid)
                .setColorsForAll(Collections.singletonList(colorData))
                .setPayloadForAll(PanelDataCenter.getEffectHandler(config));

        // The first setting is stored with PanelDataCenter before the feature is built; the
        // renderer's result then goes to applyCallback on whichever thread completes it.
        PanelDataCenter.applyEffectToMode(getBeautyMode(), builder.getSetting(0));

        ApplyEffectCtrl.EffectFeature setting = builder.build();
        FutureCallbacks.addCallbackOn(cameraCtrl.getRenderer().applyEffect(setting), applyCallback, CallingThread.ANY);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.panel_camera_livemakeup_lip_color;
    }

    @Override
    public void onPageHidden() {

    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.LIP_STICK;
    }

    @Override
    public MakeupLookSettings.BaseSetting getDataEditor() {
        return BeautyEffectBuilder.createLipstickData();
    }

    @Override
    public void onFlingDirection(FlingGestureListener.Direction direction) {

    }

    @Override
    public Single<Integer> getDeepLinkIndex() {
        // defer runs the lookup at subscription time, so it sees the adapter and settings as they
        // are then.
        return Single.defer(this::resolveSelectedItem);
    }

    @Override
    public int getDefaultPatternIndex() {
        // With no stored first effect and the first color selected, the GLOSS ordinal is returned
        // directly.
        if (LiveSettings.getInstance().getFirstEffect(getBeautyMode()) == null &&
                colorAdapter.getSelectedPosition() == 0) {
            return YMKPrimitiveData.LipstickType.GLOSS.ordinal();
        }

        String primaryColor = LiveSettings.getInstance().getPrimaryColor(getBeautyMode());

        // A missing primary color falls back to a fixed lipstick pattern guid.
        if (primaryColor == null) {
            primaryColor = "patten_lipstick_03";
        }

        // The first pattern whose guid matches wins; with no match, super decides.
        for (int i = 0; i < patternAdapter.getCount(); i++) {
            if (patternAdapter.getItem(i) != null && patternAdapter.getItem(i).guid.equals(primaryColor)) {
                return i;
            }
        }
        return super.getDefaultPatternIndex();
    }

    /**
     * Yields the index of the first color equal to the stored first effect; with no first effect
     * or no match, super's deep-link index is used.
     */
    private SingleSource<Integer> resolveSelectedItem() throws Exception {
        YMKPrimitiveData.ColorData firstEffect = LiveSettings.getInstance().getFirstEffect(getBeautyMode());
        if (firstEffect == null) {
            return super.getDeepLinkIndex();
        }

        for (int i = 0; i < colorAdapter.getCount(); i++) {
            if (colorAdapter.getItem(i) != null && colorAdapter.getItem(i).equals(firstEffect)) {
                return Single.just(i);
            }
        }

        return super.getDeepLinkIndex();
    }

    private LipstickAdapter createAdapter() throws Exception {
        return new LipstickAdapter(getActivity(), getBeautyMode());
    }

    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        return this.skuCallback;
    }
}
