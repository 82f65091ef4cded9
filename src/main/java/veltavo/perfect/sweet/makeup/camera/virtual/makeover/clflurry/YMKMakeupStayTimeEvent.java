package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import java.util.Map;

/**
 * How long the user stayed on the live makeup camera, reported when it is left by the named
 * button. The stay is counted from the camera's start time that YMKLiveCamEvent keeps.
 */
public final class YMKMakeupStayTimeEvent extends FlurryEvent {
    public enum Button {
        BACK("back"),
        HOME("home"),
        CAPTURE("capture");

        private final String name;

        Button(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public YMKMakeupStayTimeEvent(Button button) {
        super("YMK_Makeup_StayTime", "1");
        final Map<String, String> params = newBaseParams();
        params.put("button", button.getName());
        params.put("staytime", nanosToMillisString(System.nanoTime() - YMKLiveCamEvent.startTime));
        mergeSessionParams(params);
    }

    public void send() {
        logAsync();
    }
}
