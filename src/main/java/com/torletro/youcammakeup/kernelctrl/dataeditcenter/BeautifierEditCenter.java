package com.torletro.youcammakeup.kernelctrl.dataeditcenter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData;
import com.torletro.youcammakeup.jniproxy.UIFaceRect;
import com.torletro.youcammakeup.jniproxy.UIIntVector;
import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;

import java.io.File;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

/**
 * Holds what the beautifier renders next: the engine setting (BeautifierSetting) and the makeup
 * settings it was made from. Tasks are handed to BeautifierManager with a copy of the setting, so
 * later edits never change a task already queued.
 */
public final class BeautifierEditCenter {
    private static final String TAG = "BeautifierEditCenter";
    private static final BeautifierEditCenter INSTANCE = new BeautifierEditCenter();

    private BeautifierSetting setting = new BeautifierSetting();
    private MakeupLookSettings lookSettings = new MakeupLookSettings();
    /** False while no face is known; tasks then render without face-bound makeup. */
    private boolean faceEnabled = true;
    private boolean ready = true;
    /** Attributes, head angles (pitch, yaw, roll) and outline (x, y pairs) of the face in use. */
    @Nullable private UIIntVector faceAttributes;
    @Nullable private float[] faceAngles;
    @Nullable private float[] faceContour;
    /** Switched off while another part (the aging tools) drives the engine directly. */
    public boolean enabled = true;

    public static BeautifierEditCenter getInstance() {
        return INSTANCE;
    }

    private BeautifierEditCenter() {
    }

    @NonNull
    public synchronized BeautifierSetting getBeautifierSetting() {
        return setting;
    }

    @NonNull
    public BeautifierSetting getCurrentSetting() {
        return getBeautifierSetting();
    }

    @NonNull
    public BeautifierSetting getSetting() {
        return getBeautifierSetting();
    }

    /**
     * A null setting starts over from an empty one. When asked, the makeup settings are cleared too.
     */
    public synchronized void setBeautifierSetting(@Nullable BeautifierSetting newSetting, boolean resetLook) {
        setting = newSetting == null ? new BeautifierSetting() : new BeautifierSetting(newSetting);
        if (resetLook) {
            lookSettings = new MakeupLookSettings();
        }
    }

    public void setBeautifierSettings(@Nullable BeautifierSetting newSetting) {
        setBeautifierSetting(newSetting, false);
    }

    @NonNull
    public synchronized MakeupLookSettings getLookSettings() {
        return lookSettings;
    }

    /**
     * The makeup settings to render: they are kept, and their slider intensities written into the
     * engine setting.
     */
    public synchronized void setLookSettings(@NonNull MakeupLookSettings settings) {
        lookSettings = new MakeupLookSettings(settings);
        applyIntensities(setting, settings);
    }

    public synchronized void setFaceEnabled(boolean enabled) {
        faceEnabled = enabled;
    }

    public synchronized boolean isFaceEnabled() {
        return faceEnabled;
    }

    public synchronized void setReady(boolean ready) {
        this.ready = ready;
    }

    public synchronized boolean isReady() {
        return ready;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The face the makeup is drawn on, in image pixels.
     */
    public synchronized void setFaceRect(int x, int y, int width, int height, float scale) {
        final UIFaceRect rect = new UIFaceRect();
        rect.setLeft(Math.round(x * scale));
        rect.setTop(Math.round(y * scale));
        rect.setRight(Math.round((x + width) * scale));
        rect.setBottom(Math.round((y + height) * scale));
        setting.configFaceData(rect, setting.getFaceAlignmentData(), null, null);
        faceEnabled = true;
    }

    /**
     * The face the makeup is drawn on, as detected: rect and alignment points go into the engine
     * setting (the brow edit points are kept from no earlier face); attributes, angles (null when
     * the face has no pose) and outline are kept beside it.
     */
    public synchronized void setFaceInfo(@Nullable UIFaceRect rect, @Nullable UIFaceAlignmentData alignment,
                                         @Nullable UIIntVector attributes, @Nullable float[] angles,
                                         @Nullable float[] contourPoints) {
        setting.configFaceData(rect != null ? rect : new UIFaceRect(),
                alignment != null ? alignment : new UIFaceAlignmentData(), null, null);
        faceAttributes = attributes;
        faceAngles = angles != null ? angles.clone() : null;
        faceContour = contourPoints != null ? contourPoints.clone() : null;
        faceEnabled = true;
    }

    /** The same for a face picked by hand: its bounds, landmarks and shape outline; rotation is its roll. */
    public synchronized void setFaceData(int faceId, float rotation, @Nullable UIFaceRect bounds,
                                         @Nullable UIFaceAlignmentData landmarks, @Nullable face.FaceData.Contour shape) {
        setFaceInfo(bounds, landmarks, null, new float[]{0f, 0f, rotation}, shape != null ? shape.getPoints() : null);
    }

    /**
     * Starts the task on a copy of the current setting. The task's own listeners learn when it
     * finishes; the future only hears of a failure to render.
     */
    public void submitTask(@NonNull BeautifierTaskInfo info, @NonNull final SettableFuture<BeautifierTaskInfo> future) {
        final BeautifierSetting copy;
        synchronized (this) {
            if (info.getMakeupState() != null) {
                lookSettings = new MakeupLookSettings(info.getMakeupState());
                applyIntensities(setting, lookSettings);
            }
            copy = new BeautifierSetting(setting);
            copy.setMakeupState(lookSettings);
        }
        BeautifierManager.getInstance().applySetting(copy, info).subscribe(
                progress -> { },
                error -> {
                    Log.errorThrowable(TAG, "beautifier task failed", error);
                    future.setException(error);
                });
    }

    public synchronized void reset() {
        setting = new BeautifierSetting();
        lookSettings = new MakeupLookSettings();
        faceAttributes = null;
        faceAngles = null;
        faceContour = null;
        faceEnabled = true;
        ready = true;
    }

    public void clear() {
        reset();
    }

    /**
     * Deletes what earlier runs left in the edit center's cache folder.
     */
    public void clearCacheFiles() {
        final File dir = new File(Globals.getInstance().getCacheDir(), "beautifier");
        final File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (!f.delete()) {
                    Log.warn(TAG, "cannot delete " + f);
                }
            }
        }
    }

    /**
     * Writes the slider features (skin, reshape) of settings into setting; unset ones are 0.
     */
    static void applyIntensities(BeautifierSetting setting, MakeupLookSettings settings) {
        setting.setSkinSmoothIntensity(value(settings, BeautyMode.SKIN_SMOOTHER));
        setting.setEyeBagRemovalIntensity(value(settings, BeautyMode.EYE_BAG_REMOVAL));
        setting.setDarkCircleRemovalIntensity(value(settings, BeautyMode.DARK_CIRCLE_REMOVAL));
        setting.setRednessRemovalIntensity(value(settings, BeautyMode.REDNESS_REMOVAL));
        setting.setPoreRemovalIntensity(value(settings, BeautyMode.PORE_REMOVAL));
        setting.setUnevenSkintoneIntensity(value(settings, BeautyMode.UNEVEN_SKINTONE));
        setting.setSparkleEyeIntensity(value(settings, BeautyMode.EYE_SPARKLE));
        setting.setSmileIntensity(value(settings, BeautyMode.SMILE));
        setting.setEyeWrinkleIntensity(value(settings, BeautyMode.EYE_WRINKLES));
        setting.setForeheadLinesIntensity(value(settings, BeautyMode.FOREHEAD_LINES));
        setting.setNasolabialIntensity(value(settings, BeautyMode.NASOLABIAL_FOLDS));
        setting.setLipWrinkleIntensity(value(settings, BeautyMode.LIP_WRINKLE));
        setting.setFaceReshapeIntensity(value(settings, BeautyMode.FACE_RESHAPE));
        setting.setFaceReshapeLeftIntensity(value(settings, BeautyMode.FACE_RESHAPE_LEFT));
        setting.setFaceReshapeRightIntensity(value(settings, BeautyMode.FACE_RESHAPE_RIGHT));
        setting.setFaceWidthIntensity(value(settings, BeautyMode.FACE_WIDTH));
        setting.setJawIntensity(value(settings, BeautyMode.FACE_JAW));
        setting.setCheekbonesIntensity(value(settings, BeautyMode.FACE_CHEEKBONE));
        setting.setForeheadIntensity(value(settings, BeautyMode.FACE_FOREHEAD));
        setting.setCheekIntensity(value(settings, BeautyMode.APPLE_CHEEK));
        setting.setChinReshapeIntensity(value(settings, BeautyMode.CHIN_RESHAPE));
        setting.setChinReshapeLeftIntensity(value(settings, BeautyMode.CHIN_RESHAPE_LEFT));
        setting.setChinReshapeRightIntensity(value(settings, BeautyMode.CHIN_RESHAPE_RIGHT));
        setting.setChinLengthIntensity(value(settings, BeautyMode.CHIN_LENGTH));
        setting.setEyeEnlargeIntensity(value(settings, BeautyMode.EYE_SIZE));
        setting.setEyeEnlargeLeftIntensity(value(settings, BeautyMode.EYE_SIZE_LEFT));
        setting.setEyeEnlargeRightIntensity(value(settings, BeautyMode.EYE_SIZE_RIGHT));
        setting.setEyeWidthIntensity(value(settings, BeautyMode.EYE_WIDTH));
        setting.setEyeHeightIntensity(value(settings, BeautyMode.EYE_HEIGHT));
        setting.setEyeDistanceIntensity(value(settings, BeautyMode.EYE_DISTANCE));
        setting.setEyeSlantIntensity(value(settings, BeautyMode.EYE_SLANT));
        setting.setNoseEnhancementIntensity(value(settings, BeautyMode.CONTOUR_NOSE));
        setting.setNoseSizeIntensity(value(settings, BeautyMode.NOSE_SIZE));
        setting.setNoseLengthIntensity(value(settings, BeautyMode.NOSE_LENGTH));
        setting.setNoseBridgeIntensity(value(settings, BeautyMode.NOSE_BRIDGE));
        setting.setNoseTipIntensity(value(settings, BeautyMode.NOSE_TIP));
        setting.setNoseWingIntensity(value(settings, BeautyMode.NOSE_WING));
        setting.setNoseTipWidthIntensity(value(settings, BeautyMode.NOSE_WIDTH));
        setting.setMouthSizeIntensity(value(settings, BeautyMode.LIP_SIZE));
        setting.setMouthWidthIntensity(value(settings, BeautyMode.LIP_WIDTH));
        setting.setMouthHeightIntensity(value(settings, BeautyMode.LIP_HEIGHT));
        setting.setMouthHeightUpperIntensity(value(settings, BeautyMode.LIP_HEIGHT_UPPER));
        setting.setMouthHeightLowerIntensity(value(settings, BeautyMode.LIP_HEIGHT_LOWER));
        setting.setLipPeakIntensity(value(settings, BeautyMode.LIP_PEAK));
    }

    private static int value(MakeupLookSettings settings, BeautyMode mode) {
        final int v = settings.getIntensity(mode);
        return MakeupLookSettings.isIntSet(v) ? v : 0;
    }
}
