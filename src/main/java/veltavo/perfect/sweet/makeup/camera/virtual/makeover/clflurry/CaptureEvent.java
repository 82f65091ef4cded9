/*
 * Builds the "YMK_Capture" analytics event from the current look, the consultation source,
 * favorites and an optional free-sample page. The constructor fills extraParams from EventHelper
 * and preferences. The static helpers add per-feature intensity or setting values to an event:
 * each one briefly sets the event's current feature, delegates to YMKApplyBaseEvent, and then
 * clears the feature. submit strips intensity keys before handing off to the base class.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import androidx.annotation.WorkerThread;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.datamodel.WinkyLuxHelper;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.google.common.collect.ImmutableList;
import com.pf.ymk.model.YMKFeatures;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Capture event with the applied look and effect.
 */
public class CaptureEvent extends YMKApplyBaseEvent {

    public CaptureEvent(boolean aiTransferApplied) {
        super("YMK_Capture");
        // Starts a fresh parameter map, so every later put in this constructor lands in it.
        extraParams = new HashMap<>();
        extraParams.put("look_guid", EventHelper.getLookName());
        extraParams.put("effect_guid", EventHelper.getLookId());
        if (aiTransferApplied) {
            // The key is only added when true; there is never an explicit "no".
            extraParams.put("ai_transfer", FlurryEvent.yesNo(true));
        }
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.isEnabled()) {
            // Under consultation mode, any source other than these three is reported as
            // CM_GENERIC. For example, a gallery source would become CM_GENERIC, while
            // BARCODE_SCAN is kept.
            if (!EnumSet.of(
                    Source.AI_TRANSFER, Source.BARCODE_SCAN, Source.SHADE_FINDER_CAM
                    ).contains(source)) {
                source = Source.CM_GENERIC;
            }
            source.applyTo(extraParams);
        }
        putFavoriteUse();

        extraParams.put("ver", "20");

        putWinkyLuxPage(extraParams);
    }

    /**
     * Static so other events can reuse it on any parameter map; it adds nothing while the
     * free-sample flag is off.
     */
    public static void putWinkyLuxPage(Map<String, String> parms) {
        if (WinkyLuxHelper.getWinkyEnabled()) {
            parms.put("page", "winkylux_free_sample");
        }
    }

    /**
     * ensureMap runs first so the put has a map even when extraParams is null.
     */
    public void addFaceAttribute() {
        ensureMap();
        extraParams.put("face_attribute", yesNo(true));
    }

    @Override
    public YMKApplyBaseEvent submit() {
        // Removal happens before the base submit, so the removed keys never reach the logged
        // event.
        removeIntensityKeys();
        return super.submit();
    }

    /*
     * The reshape features below use -1000 as their unset value; for all other
     * features any value of -1 or less means unset.
     */

    public static final List<YMKFeatures.EventFeature> faceFeatures = ImmutableList.of(
            YMKFeatures.EventFeature.FaceReshaper,
            YMKFeatures.EventFeature.FaceReshaperLeft,
            YMKFeatures.EventFeature.FaceReshaperRight,
            YMKFeatures.EventFeature.ChinReshaper,
            YMKFeatures.EventFeature.ChinReshaperLeft,
            YMKFeatures.EventFeature.ChinReshaperRight,
            YMKFeatures.EventFeature.FaceWidth,
            YMKFeatures.EventFeature.ChinLength,
            YMKFeatures.EventFeature.FaceForehead,
            YMKFeatures.EventFeature.NoseSize,
            YMKFeatures.EventFeature.NoseLength,
            YMKFeatures.EventFeature.NoseBridge,
            YMKFeatures.EventFeature.NoseTip,
            YMKFeatures.EventFeature.NoseWing,
            YMKFeatures.EventFeature.NoseWidth,
            YMKFeatures.EventFeature.EyeEnlarger,
            YMKFeatures.EventFeature.EyeLeft,
            YMKFeatures.EventFeature.EyeRight,
            YMKFeatures.EventFeature.EyeWidth,
            YMKFeatures.EventFeature.EyeHeight,
            YMKFeatures.EventFeature.EyeDistance,
            YMKFeatures.EventFeature.EyeAngle,
            YMKFeatures.EventFeature.LipReshape,
            YMKFeatures.EventFeature.LipWidth,
            YMKFeatures.EventFeature.LipHeight,
            YMKFeatures.EventFeature.LipHeightUpper,
            YMKFeatures.EventFeature.LipHeightLower,
            YMKFeatures.EventFeature.LipPeak);

    /**
     * Reshape features are skipped only when the value is exactly -1000, so -5 is still logged for
     * NoseSize. Any other feature is skipped at -1 or below, so -1 is dropped and 0 is logged.
     */
    public static void addIntensityValue(YMKFeatures.EventFeature eventFeature, int faceIntensity, YMKApplyBaseEvent event) {
        if(faceFeatures.contains(eventFeature)){
            if(faceIntensity == -1000){
                return;
            }
        }
        else if ( faceIntensity <= -1){
            return;
        }

        // The feature is set only for the duration of the base call and reset to null afterwards,
        // so a later call on the same event does not inherit it.
        event.setFeature(eventFeature);
        YMKApplyBaseEvent.addIntensityValue(eventFeature, faceIntensity, event);
        event.setFeature(null);
    }

    @WorkerThread
    public static void applyFeatureState(YMKFeatures.EventFeature feature, MakeupLookSettings.BaseSetting setting,
                                  CaptureEvent event) {
        // Sets and clears the current feature the same way as addIntensityValue, but never skips a
        // value.
        event.setFeature(feature);
        YMKApplyBaseEvent.applySingleItem(feature, setting, event);
        event.setFeature(null);
    }
}
