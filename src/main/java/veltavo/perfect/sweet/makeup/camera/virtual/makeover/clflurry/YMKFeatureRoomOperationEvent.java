/*
 * Builds the "YMK_Featureroom_Operation" event for actions in the feature room. Feature name, tab
 * name and start time live in static fields, so every instance shares them. Callers set them ahead
 * of time with setFeatureName, setTab or operation, and markStartTime. An event reads the current
 * values when it is constructed. FeatureRoomBuilder sends one Operation. SimpleOperationEvent and
 * StayTimeEvent build on the no-argument constructor and add their extra keys through
 * addExtraParams.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import java.util.HashMap;
import java.util.Map;

public class YMKFeatureRoomOperationEvent extends FlurryEvent {
    /**
     * Flurry: YMK_Featureroom_Operation
     */

    private static String tabName;
    /**
     * This value comes from System.nanoTime, so it is meaningful only as the base of a difference
     * taken in the same process.
     */
    private static long startTime;
    private static String featureName;

    private YMKFeatureRoomOperationEvent() {
        super("YMK_Featureroom_Operation");
        final Map<String, String> params = new HashMap<>();
        // featurename is whatever setFeatureName last stored, which may be null if it was never
        // called.
        params.put("featurename", featureName);
        params.put("ver", "18");
        mergeSessionParams(params);
    }

    private YMKFeatureRoomOperationEvent(final FeatureRoomBuilder builder) {
        super("YMK_Featureroom_Operation");
        final Map<String, String> params = new HashMap<>();
        params.put("ver", "18");
        params.put("featurename", featureName);

        // The Operation adds its own keys; CHANGE_TAB also adds the current static tab name.
        builder.operation.putOperation(params);

        mergeSessionParams(params);
    }

    public static void markStartTime() {
        startTime = System.nanoTime();
    }

    public static void setFeature(final String featureName) {
        setFeatureName(featureName);
    }

    /** The feature room's stay time counts from now. */
    public static void resetFeatureRoomTime() {
        markStartTime();
    }

    public static void setFeatureName(final String featureName) {
        YMKFeatureRoomOperationEvent.featureName = featureName;
    }

    private static String getTabName() {
        return tabName;
    }

    private static long getStartTime() {
        return startTime;
    }

    public enum Operation {
        DOWNLOAD("download"), UNDO("undo"), REDO("redo"), FINETUNE("finetune"), COMPARE("compare"), INTENSITY("intensity"),
        /**
         * The tab value is read from the static tabName when the event is built, so setTab or
         * operation must come first.
         */
        CHANGE_TAB("change_tab") {
            @Override
            public void putOperation(final Map<String, String> params) {
                super.putOperation(params);
                params.put("tab", getTabName());
            }
        },
        FAVORITE("favorite"),
        UNFOLD("unfold"), TUTORIAL("tutorial"),
        PHOTO_ANIMATION_CAPTURE("photo_animation_capture");
        private final String name;

        Operation(final String name) {
            this.name = name;
        }

        public void putOperation(final Map<String, String> params) {
            params.put("operation", getName());
        }

        public String getName() {
            return name;
        }
    }

    public static class SimpleOperationEvent extends YMKFeatureRoomOperationEvent {

        public SimpleOperationEvent(final Operation operation) {
            super();
            HashMap<String, String> params = new HashMap<>();
            operation.putOperation(params);
            addExtraParams(params);
        }
    }

    public static class StayTimeEvent extends YMKFeatureRoomOperationEvent {
        public StayTimeEvent() {
            super();
            // Stay time is measured from the last markStartTime or resetFeatureRoomTime call. It
            // is added only when positive.
            long stayTime = System.nanoTime() - getStartTime();
            if (stayTime > 0) {
                HashMap<String, String> params = new HashMap<>();
                params.put("staytime", FlurryEvent.nanosToMillisString(stayTime));
                addExtraParams(params);
            }
        }
    }

    /**
     * Stores the tab name in shared static state for later CHANGE_TAB events, then returns it.
     */
    public static String operation(final String tabName) {
        YMKFeatureRoomOperationEvent.tabName = tabName;
        return tabName;
    }

    public static final class FeatureRoomBuilder {
        private final Operation operation;

        public FeatureRoomBuilder(final Operation operation) {
            this.operation = operation;
        }

        /**
         * Writes to the static tab name, so the setting affects every later CHANGE_TAB event, not
         * just this builder.
         */
        public FeatureRoomBuilder setTab(final String tabName) {
            operation(tabName);
            return this;
        }

        public void send() {
            new YMKFeatureRoomOperationEvent(this).logSync();
        }
    }
}
