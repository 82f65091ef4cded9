/*
 * Keeps one shared set of face, eye, nose, mouth and lip reshape strengths as plain ints. It fills
 * that set from a BeautifierSetting and can copy any such set into a UIVenusPipelineSettings.
 * loadFromEditCenter writes every field of the shared defaultIntensity through the static setters
 * and then logs the result. apply reads each field back through the static getters and passes it
 * to the matching pipeline setter. copyDefault takes a snapshot of the shared object, and
 * resetDefault zeroes it in place. The shared instance is changed in place and never replaced, so
 * every holder of its reference sees each load and reset.
 */
package reshape;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierSetting;
import com.pf.common.utility.Log;

/**
 * Has only static members plus the nested Intensity holder, so all state lives in the single
 * defaultIntensity object and in whatever copies callers make of it.
 */
public final class ReshapeIntensities {
    /**
     * The reference is final but the object is mutable: loadFromEditCenter and resetDefault change
     * its fields in place. Before the first load, every field is 0 because the no-argument
     * constructor sets nothing and Java int fields start at 0.
     */
    public static final Intensity defaultIntensity = new ReshapeIntensities.Intensity();

    /**
     * Overwrites all 34 fields of the shared object, one setter per BeautifierSetting getter, with
     * no range check or clamping, so whatever the setting returns is stored as is. The order of
     * the setter calls differs from the field order; it has no effect because each field is
     * written on its own. The calls are not synchronized, so a thread reading the shared object
     * during a load may see some new values and some old ones.
     */
    public static final void loadFromEditCenter(@NonNull BeautifierSetting setting) {
        // Only an alias of the shared object, not a copy, so every setter below writes straight
        // into defaultIntensity.
        ReshapeIntensities.Intensity unit = defaultIntensity;
        ReshapeIntensities.Intensity.setEyeEnlarge(unit, setting.getEyeEnlargeIntensity());
        ReshapeIntensities.Intensity.setEyeEnlargeLeft(unit, setting.getEyeEnlargeLeftIntensity());
        ReshapeIntensities.Intensity.setEyeEnlargeRight(unit, setting.getEyeEnlargeRightIntensity());
        ReshapeIntensities.Intensity.setFaceReshape(unit, setting.getFaceReshapeIntensity());
        ReshapeIntensities.Intensity.setFaceReshapeLeft(unit, setting.getFaceReshapeLeftIntensity());
        ReshapeIntensities.Intensity.setFaceReshapeRight(unit, setting.getFaceReshapeRightIntensity());
        ReshapeIntensities.Intensity.setSmile(unit, setting.getSmileIntensity());
        ReshapeIntensities.Intensity.setChinReshape(unit, setting.getChinReshapeIntensity());
        ReshapeIntensities.Intensity.setChinReshapeLeft(unit, setting.getChinReshapeLeftIntensity());
        ReshapeIntensities.Intensity.setChinReshapeRight(unit, setting.getChinReshapeRightIntensity());
        ReshapeIntensities.Intensity.setFaceWidth(unit, setting.getFaceWidthIntensity());
        ReshapeIntensities.Intensity.setAppleCheek(unit, setting.getAppleCheekIntensity());
        ReshapeIntensities.Intensity.setChinLength(unit, setting.getChinLengthIntensity());
        ReshapeIntensities.Intensity.setCheekbones(unit, setting.getCheekbonesIntensity());
        ReshapeIntensities.Intensity.setJaw(unit, setting.getJawIntensity());
        ReshapeIntensities.Intensity.setForehead(unit, setting.getForeheadIntensity());
        ReshapeIntensities.Intensity.setNoseSize(unit, setting.getNoseSizeIntensity());
        ReshapeIntensities.Intensity.setNoseLength(unit, setting.getNoseLengthIntensity());
        ReshapeIntensities.Intensity.setNoseBridge(unit, setting.getNoseBridgeIntensity());
        ReshapeIntensities.Intensity.setNoseTip(unit, setting.getNoseTipIntensity());
        ReshapeIntensities.Intensity.setNoseWing(unit, setting.getNoseWingIntensity());
        ReshapeIntensities.Intensity.setNoseWidth(unit, setting.getNoseWidthIntensity());
        ReshapeIntensities.Intensity.setEyeWidth(unit, setting.getEyeWidthIntensity());
        ReshapeIntensities.Intensity.setEyeHeight(unit, setting.getEyeHeightIntensity());
        ReshapeIntensities.Intensity.setEyeDistance(unit, setting.getEyeDistanceIntensity());
        ReshapeIntensities.Intensity.setEyeSlant(unit, setting.getEyeSlantIntensity());
        ReshapeIntensities.Intensity.setMouthSize(unit, setting.getMouthSizeIntensity());
        ReshapeIntensities.Intensity.setMouthWidth(unit, setting.getMouthWidthIntensity());
        ReshapeIntensities.Intensity.setMouthHeight(unit, setting.getMouthHeightIntensity());
        ReshapeIntensities.Intensity.setMouthHeightUpper(unit, setting.getMouthHeightUpperIntensity());
        ReshapeIntensities.Intensity.setMouthHeightLower(unit, setting.getMouthHeightLowerIntensity());
        ReshapeIntensities.Intensity.setLipPeak(unit, setting.getLipPeakIntensity());
        ReshapeIntensities.Intensity.setLipPlumperFullness(unit, setting.getLipPlumperFullnessIntensity());
        ReshapeIntensities.Intensity.setLipPlumperWrinkless(unit, setting.getLipPlumperWrinklessIntensity());
        // Runs after every field is written, so the logged string shows the complete state that
        // was just loaded. It is built by Intensity.toString.
        Log.debug("ReshapeIntensityUnit", "ReshapeIntensityUnit.set : " + unit.toString());
    }

    /**
     * Copies each of the 34 values from settings into the pipeline object, one by one, through the
     * static getters; settings itself is left unchanged. Passing the shared defaultIntensity reads
     * live values, which a concurrent load may be changing. Passing a copyDefault result gives a
     * fixed snapshot instead. Both arguments are used without a null check, so null fails with a
     * NullPointerException on the first call.
     */
    public static final void apply(@NonNull UIVenusPipelineSettings outVenusSetting, @NonNull ReshapeIntensities.Intensity settings) {
        outVenusSetting.setEyeEnlargeIntensity(ReshapeIntensities.Intensity.getEyeEnlarge(settings));
        outVenusSetting.setEyeEnlargeLeftIntensity(ReshapeIntensities.Intensity.getEyeEnlargeLeft(settings));
        outVenusSetting.setEyeEnlargeRightIntensity(ReshapeIntensities.Intensity.getEyeEnlargeRight(settings));
        outVenusSetting.setFaceReshapeIntensity(ReshapeIntensities.Intensity.getFaceReshape(settings));
        outVenusSetting.setFaceReshapeLeftIntensity(ReshapeIntensities.Intensity.getFaceReshapeLeft(settings));
        outVenusSetting.setFaceReshapeRightIntensity(ReshapeIntensities.Intensity.getFaceReshapeRight(settings));
        outVenusSetting.setSmileIntensity(ReshapeIntensities.Intensity.getSmile(settings));
        outVenusSetting.setChinReshapeIntensity(ReshapeIntensities.Intensity.getChinReshape(settings));
        outVenusSetting.setChinReshapeLeftIntensity(ReshapeIntensities.Intensity.getChinReshapeLeft(settings));
        outVenusSetting.setChinReshapeRightIntensity(ReshapeIntensities.Intensity.getChinReshapeRight(settings));
        outVenusSetting.setFaceWidthIntensity(ReshapeIntensities.Intensity.getFaceWidth(settings));
        outVenusSetting.setAppleCheekIntensity(ReshapeIntensities.Intensity.getAppleCheek(settings));
        outVenusSetting.setChinLengthIntensity(ReshapeIntensities.Intensity.getChinLength(settings));
        outVenusSetting.setCheekbonesIntensity(ReshapeIntensities.Intensity.getCheekbones(settings));
        outVenusSetting.setJawIntensity(ReshapeIntensities.Intensity.getJaw(settings));
        outVenusSetting.setForeheadIntensity(ReshapeIntensities.Intensity.getForehead(settings));
        outVenusSetting.setNoseSizeIntensity(ReshapeIntensities.Intensity.getNoseSize(settings));
        outVenusSetting.setNoseLengthIntensity(ReshapeIntensities.Intensity.getNoseLength(settings));
        outVenusSetting.setNoseBridgeIntensity(ReshapeIntensities.Intensity.getNoseBridge(settings));
        outVenusSetting.setNoseTipIntensity(ReshapeIntensities.Intensity.getNoseTip(settings));
        outVenusSetting.setNoseWingIntensity(ReshapeIntensities.Intensity.getNoseWing(settings));
        outVenusSetting.setNoseWidthIntensity(ReshapeIntensities.Intensity.getNoseWidth(settings));
        outVenusSetting.setEyeWidthIntensity(ReshapeIntensities.Intensity.getEyeWidth(settings));
        outVenusSetting.setEyeHeightIntensity(ReshapeIntensities.Intensity.getEyeHeight(settings));
        outVenusSetting.setEyeDistanceIntensity(ReshapeIntensities.Intensity.getEyeDistance(settings));
        outVenusSetting.setEyeSlantIntensity(ReshapeIntensities.Intensity.getEyeSlant(settings));
        outVenusSetting.setMouthSizeIntensity(ReshapeIntensities.Intensity.getMouthSize(settings));
        outVenusSetting.setMouthWidthIntensity(ReshapeIntensities.Intensity.getMouthWidth(settings));
        outVenusSetting.setMouthHeightIntensity(ReshapeIntensities.Intensity.getMouthHeight(settings));
        outVenusSetting.setMouthHeightUpperIntensity(ReshapeIntensities.Intensity.getMouthHeightUpper(settings));
        outVenusSetting.setMouthHeightLowerIntensity(ReshapeIntensities.Intensity.getMouthHeightLower(settings));
        outVenusSetting.setLipPeakIntensity(ReshapeIntensities.Intensity.getLipPeak(settings));
        outVenusSetting.setLipPlumperFullnessIntensity(ReshapeIntensities.Intensity.getLipPlumperFullness(settings));
        outVenusSetting.setLipPlumperWrinklessIntensity(ReshapeIntensities.Intensity.getLipPlumperWrinkless(settings));
    }

    /**
     * Builds a new, independent Intensity with the copy constructor. For example, if a load set
     * noseSize to 40, the copy holds 40. A later resetDefault sets the shared object's noseSize to
     * 0, but the copy still holds 40.
     */
    public static final ReshapeIntensities.Intensity copyDefault() {
        return new ReshapeIntensities.Intensity(defaultIntensity);
    }

    /**
     * Zeroes the shared object in place, so every holder of the defaultIntensity reference sees
     * all 0. Copies already made by copyDefault keep their values.
     */
    public static final void resetDefault() {
        defaultIntensity.reset();
    }

    /**
     * A mutable holder of one int per reshape control, with no validation of any kind. The 0 state
     * comes from both the no-argument constructor and reset. A new field has to be added to the
     * copy constructor, reset, toString, the static accessors, loadFromEditCenter and apply, or it
     * will be left out of that step.
     */
    public static final class Intensity {
        /**
         * Every field is volatile, so a single read on any thread sees the latest single write.
         * Groups of fields are not updated atomically.
         */
        public volatile int faceReshape;
        public volatile int faceReshapeLeft;
        public volatile int faceReshapeRight;
        public volatile int eyeEnlarge;
        public volatile int eyeEnlargeLeft;
        public volatile int eyeEnlargeRight;
        public volatile int smile;
        public volatile int chinReshape;
        public volatile int chinReshapeLeft;
        public volatile int chinReshapeRight;
        public volatile int faceWidth;
        public volatile int appleCheek;
        public volatile int chinLength;
        public volatile int cheekbones;
        public volatile int jaw;
        public volatile int forehead;
        public volatile int noseSize;
        public volatile int noseLength;
        public volatile int noseBridge;
        public volatile int noseTip;
        public volatile int noseWing;
        public volatile int noseWidth;
        public volatile int eyeWidth;
        public volatile int eyeHeight;
        public volatile int eyeDistance;
        public volatile int eyeSlant;
        public volatile int mouthSize;
        public volatile int mouthWidth;
        public volatile int mouthHeight;
        public volatile int mouthHeightUpper;
        public volatile int mouthHeightLower;
        public volatile int lipPeak;
        public volatile int lipPlumperFullness;
        public volatile int lipPlumperWrinkless;

        /**
         * Leaves every field at the Java default of 0, the same state that reset produces.
         */
        public Intensity() {
        }

        /**
         * Copies the fields one at a time. If another thread changes source during the copy, the
         * result can mix old and new values. A null source throws a NullPointerException on the
         * first read.
         */
        public Intensity(ReshapeIntensities.Intensity source) {
            this.faceReshape = source.faceReshape;
            this.faceReshapeLeft = source.faceReshapeLeft;
            this.faceReshapeRight = source.faceReshapeRight;
            this.eyeEnlarge = source.eyeEnlarge;
            this.eyeEnlargeLeft = source.eyeEnlargeLeft;
            this.eyeEnlargeRight = source.eyeEnlargeRight;
            this.smile = source.smile;
            this.chinReshape = source.chinReshape;
            this.chinReshapeLeft = source.chinReshapeLeft;
            this.chinReshapeRight = source.chinReshapeRight;
            this.faceWidth = source.faceWidth;
            this.appleCheek = source.appleCheek;
            this.chinLength = source.chinLength;
            this.cheekbones = source.cheekbones;
            this.jaw = source.jaw;
            this.forehead = source.forehead;
            this.noseSize = source.noseSize;
            this.noseLength = source.noseLength;
            this.noseBridge = source.noseBridge;
            this.noseTip = source.noseTip;
            this.noseWing = source.noseWing;
            this.noseWidth = source.noseWidth;
            this.eyeWidth = source.eyeWidth;
            this.eyeHeight = source.eyeHeight;
            this.eyeDistance = source.eyeDistance;
            this.eyeSlant = source.eyeSlant;
            this.mouthSize = source.mouthSize;
            this.mouthWidth = source.mouthWidth;
            this.mouthHeight = source.mouthHeight;
            this.mouthHeightUpper = source.mouthHeightUpper;
            this.mouthHeightLower = source.mouthHeightLower;
            this.lipPeak = source.lipPeak;
            this.lipPlumperFullness = source.lipPlumperFullness;
            this.lipPlumperWrinkless = source.lipPlumperWrinkless;
        }

        /**
         * Sets all 34 fields to 0 one after another, with no lock. A reader running at the same
         * time may see a partly reset object.
         */
        public void reset() {
            this.faceReshape = 0;
            this.faceReshapeLeft = 0;
            this.faceReshapeRight = 0;
            this.eyeEnlarge = 0;
            this.eyeEnlargeLeft = 0;
            this.eyeEnlargeRight = 0;
            this.smile = 0;
            this.chinReshape = 0;
            this.chinReshapeLeft = 0;
            this.chinReshapeRight = 0;
            this.faceWidth = 0;
            this.appleCheek = 0;
            this.chinLength = 0;
            this.cheekbones = 0;
            this.jaw = 0;
            this.forehead = 0;
            this.noseSize = 0;
            this.noseLength = 0;
            this.noseBridge = 0;
            this.noseTip = 0;
            this.noseWing = 0;
            this.noseWidth = 0;
            this.eyeWidth = 0;
            this.eyeHeight = 0;
            this.eyeDistance = 0;
            this.eyeSlant = 0;
            this.mouthSize = 0;
            this.mouthWidth = 0;
            this.mouthHeight = 0;
            this.mouthHeightUpper = 0;
            this.mouthHeightLower = 0;
            this.lipPeak = 0;
            this.lipPlumperFullness = 0;
            this.lipPlumperWrinkless = 0;
        }

        /**
         * Lists every field as name=value in field order, wrapped in Intensity{...};
         * loadFromEditCenter uses this text for its debug log.
         */
        @Override
        public String toString() {
            return "Intensity{faceReshape=" + this.faceReshape + ", faceReshapeLeft=" + this.faceReshapeLeft + ", faceReshapeRight=" + this.faceReshapeRight + ", eyeEnlarge=" + this.eyeEnlarge + ", eyeEnlargeLeft=" + this.eyeEnlargeLeft + ", eyeEnlargeRight=" + this.eyeEnlargeRight + ", smile=" + this.smile + ", chinReshape=" + this.chinReshape + ", chinReshapeLeft=" + this.chinReshapeLeft + ", chinReshapeRight=" + this.chinReshapeRight + ", faceWidth=" + this.faceWidth + ", appleCheek=" + this.appleCheek + ", chinLength=" + this.chinLength + ", cheekbones=" + this.cheekbones + ", jaw=" + this.jaw + ", forehead=" + this.forehead + ", noseSize=" + this.noseSize + ", noseLength=" + this.noseLength + ", noseBridge=" + this.noseBridge + ", noseTip=" + this.noseTip + ", noseWing=" + this.noseWing + ", noseWidth=" + this.noseWidth + ", eyeWidth=" + this.eyeWidth + ", eyeHeight=" + this.eyeHeight + ", eyeDistance=" + this.eyeDistance + ", eyeSlant=" + this.eyeSlant + ", mouthSize=" + this.mouthSize + ", mouthWidth=" + this.mouthWidth + ", mouthHeight=" + this.mouthHeight + ", mouthHeightUpper=" + this.mouthHeightUpper + ", mouthHeightLower=" + this.mouthHeightLower + ", lipPeak=" + this.lipPeak + ", lipPlumperFullness=" + this.lipPlumperFullness + ", lipPlumperWrinkless=" + this.lipPlumperWrinkless + '}';
        }

        /**
         * The accessors are static and take the target object explicitly. Each getter returns one
         * field as it is, and a null target throws a NullPointerException.
         */
        public static int getFaceReshape(ReshapeIntensities.Intensity target) {
            return target.faceReshape;
        }

        /**
         * Returns the value of the assignment expression, which is the value just stored. For
         * example, setFaceReshape(u, 30) stores 30 in u.faceReshape and returns 30.
         */
        public static int setFaceReshape(ReshapeIntensities.Intensity target, int value) {
            return target.faceReshape = value;
        }

        /**
         * The Left and Right accessors for face reshape, eye enlarge and chin reshape are separate
         * fields from the combined value. Setting one side changes nothing in the combined field
         * or the other side.
         */
        public static int getFaceReshapeLeft(ReshapeIntensities.Intensity target) {
            return target.faceReshapeLeft;
        }

        public static int setFaceReshapeLeft(ReshapeIntensities.Intensity target, int value) {
            return target.faceReshapeLeft = value;
        }

        public static int getFaceReshapeRight(ReshapeIntensities.Intensity target) {
            return target.faceReshapeRight;
        }

        public static int setFaceReshapeRight(ReshapeIntensities.Intensity target, int value) {
            return target.faceReshapeRight = value;
        }

        public static int getEyeEnlarge(ReshapeIntensities.Intensity target) {
            return target.eyeEnlarge;
        }

        /**
         * loadFromEditCenter calls this setter first, but its return value is ignored there, as it
         * is for every setter in that method.
         */
        public static int setEyeEnlarge(ReshapeIntensities.Intensity target, int value) {
            return target.eyeEnlarge = value;
        }

        public static int getEyeEnlargeLeft(ReshapeIntensities.Intensity target) {
            return target.eyeEnlargeLeft;
        }

        public static int setEyeEnlargeLeft(ReshapeIntensities.Intensity target, int value) {
            return target.eyeEnlargeLeft = value;
        }

        public static int getEyeEnlargeRight(ReshapeIntensities.Intensity target) {
            return target.eyeEnlargeRight;
        }

        public static int setEyeEnlargeRight(ReshapeIntensities.Intensity target, int value) {
            return target.eyeEnlargeRight = value;
        }

        public static int getSmile(ReshapeIntensities.Intensity target) {
            return target.smile;
        }

        public static int setSmile(ReshapeIntensities.Intensity target, int value) {
            return target.smile = value;
        }

        /**
         * The chin reshape group has a combined value plus Left and Right values, three
         * independent fields. loadFromEditCenter and apply move all three.
         */
        public static int getChinReshape(ReshapeIntensities.Intensity target) {
            return target.chinReshape;
        }

        public static int setChinReshape(ReshapeIntensities.Intensity target, int value) {
            return target.chinReshape = value;
        }

        public static int getChinReshapeLeft(ReshapeIntensities.Intensity target) {
            return target.chinReshapeLeft;
        }

        public static int setChinReshapeLeft(ReshapeIntensities.Intensity target, int value) {
            return target.chinReshapeLeft = value;
        }

        public static int getChinReshapeRight(ReshapeIntensities.Intensity target) {
            return target.chinReshapeRight;
        }

        public static int setChinReshapeRight(ReshapeIntensities.Intensity target, int value) {
            return target.chinReshapeRight = value;
        }

        public static int getFaceWidth(ReshapeIntensities.Intensity target) {
            return target.faceWidth;
        }

        public static int setFaceWidth(ReshapeIntensities.Intensity target, int value) {
            return target.faceWidth = value;
        }

        public static int getAppleCheek(ReshapeIntensities.Intensity target) {
            return target.appleCheek;
        }

        public static int setAppleCheek(ReshapeIntensities.Intensity target, int value) {
            return target.appleCheek = value;
        }

        public static int getChinLength(ReshapeIntensities.Intensity target) {
            return target.chinLength;
        }

        public static int setChinLength(ReshapeIntensities.Intensity target, int value) {
            return target.chinLength = value;
        }

        public static int getCheekbones(ReshapeIntensities.Intensity target) {
            return target.cheekbones;
        }

        public static int setCheekbones(ReshapeIntensities.Intensity target, int value) {
            return target.cheekbones = value;
        }

        /**
         * Like the other accessors, stores or returns the raw int with no sign or range check.
         * Negative values pass through unchanged to the pipeline settings in apply.
         */
        public static int getJaw(ReshapeIntensities.Intensity target) {
            return target.jaw;
        }

        public static int setJaw(ReshapeIntensities.Intensity target, int value) {
            return target.jaw = value;
        }

        public static int getForehead(ReshapeIntensities.Intensity target) {
            return target.forehead;
        }

        public static int setForehead(ReshapeIntensities.Intensity target, int value) {
            return target.forehead = value;
        }

        /**
         * The six nose accessors, noseSize through noseWidth, each map to one field that
         * loadFromEditCenter fills and apply forwards under the matching pipeline setter name.
         */
        public static int getNoseSize(ReshapeIntensities.Intensity target) {
            return target.noseSize;
        }

        public static int setNoseSize(ReshapeIntensities.Intensity target, int value) {
            return target.noseSize = value;
        }

        public static int getNoseLength(ReshapeIntensities.Intensity target) {
            return target.noseLength;
        }

        public static int setNoseLength(ReshapeIntensities.Intensity target, int value) {
            return target.noseLength = value;
        }

        public static int getNoseBridge(ReshapeIntensities.Intensity target) {
            return target.noseBridge;
        }

        public static int setNoseBridge(ReshapeIntensities.Intensity target, int value) {
            return target.noseBridge = value;
        }

        public static int getNoseTip(ReshapeIntensities.Intensity target) {
            return target.noseTip;
        }

        public static int setNoseTip(ReshapeIntensities.Intensity target, int value) {
            return target.noseTip = value;
        }

        public static int getNoseWing(ReshapeIntensities.Intensity target) {
            return target.noseWing;
        }

        public static int setNoseWing(ReshapeIntensities.Intensity target, int value) {
            return target.noseWing = value;
        }

        public static int getNoseWidth(ReshapeIntensities.Intensity target) {
            return target.noseWidth;
        }

        public static int setNoseWidth(ReshapeIntensities.Intensity target, int value) {
            return target.noseWidth = value;
        }

        /**
         * The four eye-shape fields, eyeWidth, eyeHeight, eyeDistance and eyeSlant, are separate
         * from the eyeEnlarge group, and each is copied on its own.
         */
        public static int getEyeWidth(ReshapeIntensities.Intensity target) {
            return target.eyeWidth;
        }

        public static int setEyeWidth(ReshapeIntensities.Intensity target, int value) {
            return target.eyeWidth = value;
        }

        public static int getEyeHeight(ReshapeIntensities.Intensity target) {
            return target.eyeHeight;
        }

        public static int setEyeHeight(ReshapeIntensities.Intensity target, int value) {
            return target.eyeHeight = value;
        }

        public static int getEyeDistance(ReshapeIntensities.Intensity target) {
            return target.eyeDistance;
        }

        public static int setEyeDistance(ReshapeIntensities.Intensity target, int value) {
            return target.eyeDistance = value;
        }

        public static int getEyeSlant(ReshapeIntensities.Intensity target) {
            return target.eyeSlant;
        }

        public static int setEyeSlant(ReshapeIntensities.Intensity target, int value) {
            return target.eyeSlant = value;
        }

        public static int getMouthSize(ReshapeIntensities.Intensity target) {
            return target.mouthSize;
        }

        public static int setMouthSize(ReshapeIntensities.Intensity target, int value) {
            return target.mouthSize = value;
        }

        public static int getMouthWidth(ReshapeIntensities.Intensity target) {
            return target.mouthWidth;
        }

        public static int setMouthWidth(ReshapeIntensities.Intensity target, int value) {
            return target.mouthWidth = value;
        }

        /**
         * mouthHeight, mouthHeightUpper and mouthHeightLower are three independent fields. No code
         * here derives one from the others, so each must be set on its own.
         */
        public static int getMouthHeight(ReshapeIntensities.Intensity target) {
            return target.mouthHeight;
        }

        public static int setMouthHeight(ReshapeIntensities.Intensity target, int value) {
            return target.mouthHeight = value;
        }

        public static int getMouthHeightUpper(ReshapeIntensities.Intensity target) {
            return target.mouthHeightUpper;
        }

        public static int setMouthHeightUpper(ReshapeIntensities.Intensity target, int value) {
            return target.mouthHeightUpper = value;
        }

        public static int getMouthHeightLower(ReshapeIntensities.Intensity target) {
            return target.mouthHeightLower;
        }

        public static int setMouthHeightLower(ReshapeIntensities.Intensity target, int value) {
            return target.mouthHeightLower = value;
        }

        /**
         * The three lip accessors are the last fields in the class. They are read and written the
         * same way as the others: assignment for setters, direct field read for getters.
         */
        public static int getLipPeak(ReshapeIntensities.Intensity target) {
            return target.lipPeak;
        }

        public static int setLipPeak(ReshapeIntensities.Intensity target, int value) {
            return target.lipPeak = value;
        }

        public static int getLipPlumperFullness(ReshapeIntensities.Intensity target) {
            return target.lipPlumperFullness;
        }

        public static int setLipPlumperFullness(ReshapeIntensities.Intensity target, int value) {
            return target.lipPlumperFullness = value;
        }

        public static int getLipPlumperWrinkless(ReshapeIntensities.Intensity target) {
            return target.lipPlumperWrinkless;
        }

        /**
         * Final accessor in the set. Like every setter here, it writes only this one field and
         * returns the stored value.
         */
        public static int setLipPlumperWrinkless(ReshapeIntensities.Intensity target, int value) {
            return target.lipPlumperWrinkless = value;
        }
    }
}
