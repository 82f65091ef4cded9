/*
 * Decides, for analytics, whether the current makeup settings differ from the look that was
 * applied. getModes picks which beauty modes to inspect from the look source EventHelper reports:
 * the edit-tracked modes in the edit flow, and the live trackable modes in every other case.
 * hasChangedFromLook compares each chosen mode against the stored look, and falls back to
 * containsAnyMode when there is no look to compare against.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.BeautyMode;

import app.threading.ThreadChecks;

public class BeautyModeSource {
    public static final Iterable<BeautyMode> EDIT_MODES = MakeupLookSettings.TRACKED_MODES;
    public static final Iterable<BeautyMode> LOOK_MODES;
    static {
        // FluentIterable.filter returns a lazy view, so both filters run again on every iteration
        // of LOOK_MODES. The result is the trackable modes, minus the untracked ones, minus
        // FACE_ART_LAYER_2.
        LOOK_MODES = FluentIterable.from(ApplyEffectCtrl.TRACKABLE_MODES)
                .filter(Predicates.not(Predicates.in(ApplyEffectCtrl.UNTRACKED_MODES)))
                .filter(Predicates.not(Predicates.in(ImmutableList.of(BeautyMode.FACE_ART_LAYER_2))));
    }

    /**
     * All four conditions must hold: reshaping is present, the source is MAKEUP_CAM, the look id
     * is non-empty, and the id is not "default_original_looks". For example, hasReshaping=false
     * always gives false.
     */
    public static boolean isMakeupCamLook(boolean hasReshaping) {
        return hasReshaping && EventHelper.getLookSource() == EventHelper.LookSource.MAKEUP_CAM &&
                !TextUtils.isEmpty(EventHelper.getLookId()) &&
                !"default_original_looks".equals(EventHelper.getLookId());
    }
    @WorkerThread
    public static boolean hasChangedFromLook(MakeupLookSettings source, boolean hasReshaping) {
        // Must run off the main thread, because loading look settings below may be slow; the
        // assertion fails fast on a wrong thread.
        ThreadChecks.assertWorkerThread();

        // Without a look to compare against, any tracked mode counts as a change
        if (TextUtils.isEmpty(EventHelper.getLookName()) ||
            "original".equals(EventHelper.getLookName()) ||
            isMakeupCamLook(hasReshaping)) {
            return BeautyModeSource.containsAnyMode(source);
        }
        // The look name, not the look id, is the key used to load the baseline settings.
        MakeupLookSettings lookSettings = MakeupLookSettings.fromLookId(EventHelper.getLookName());
        // Only modes the look itself sets are checked, so a mode the user added that the look
        // lacks does not count here.
        for (BeautyMode mode : getModes()) {
            if (lookSettings.hasSetting(mode)) {
                if (!source.hasSetting(mode)) {
                    return true; // a mode of the look was removed
                }
                MakeupLookSettings.BaseSetting sourceSetting = source.getSettingFor(mode);
                MakeupLookSettings.BaseSetting lookSetting = lookSettings.getSettingFor(mode);
                // A null look setting is treated as matching, so that mode cannot report a change.
                if (lookSetting != null && !lookSetting.isSameAs(sourceSetting)) {
                    return true; // a mode's value differs from the look
                }
            }
        }
        return false;
    }

    /**
     * @return true if source contains any mode
     * */
    public static boolean containsAnyMode(MakeupLookSettings source) {
        for (BeautyMode mode : getModes()) {
            if (source.hasSetting(mode)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Both hasChangedFromLook and containsAnyMode use this, so the set of modes depends on the
     * look source at call time.
     */
    public static Iterable<BeautyMode> getModes() {
        return EventHelper.getLookSource() == EventHelper.LookSource.EDIT ? EDIT_MODES : LOOK_MODES;
    }
}
