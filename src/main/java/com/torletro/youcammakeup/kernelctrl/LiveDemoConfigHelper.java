package com.torletro.youcammakeup.kernelctrl;

import androidx.annotation.NonNull;

/**
 * The in-store live demo settings, read from live_demo.config in the app's data folder (put
 * there by whoever sets up a demo device): demo mode, the landscape camera, continuous focus, the
 * FPS overlay, the camera zoom, and the live filter's strength and configuration (JSON text handed
 * to the filter as it is). With no file every key reads as its default: no demo.
 */
public final class LiveDemoConfigHelper extends BaseConfigHelper<LiveDemoConfigHelper.Config> {

    public enum Config {
        DemoMode(Boolean.toString(false)),
        LandscapeMode(Boolean.toString(false)),
        ContinuousFocus(Boolean.toString(false)),
        FpsLog(Boolean.toString(false)),
        ZoomLevel("0"),
        Strength(null),
        FilterConfig(null),
        FaceTrackingConfig(null),
        ;
        public final String defaultValue;

        Config(String defaultValue) {
            this.defaultValue = defaultValue;
        }
    }

    private static final class InstanceHolder {
        static final LiveDemoConfigHelper INSTANCE = new LiveDemoConfigHelper();
    }

    private LiveDemoConfigHelper() {
    }

    public static LiveDemoConfigHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public Class<Config> getConfigClass() {
        return Config.class;
    }

    @Override
    public String getDefaultValue(Config key) {
        return key.defaultValue;
    }

    @NonNull
    @Override
    public String getConfigFileName() {
        return "live_demo.config";
    }

    private String get(Config key) {
        return readString(key, key.defaultValue);
    }

    private boolean getBoolean(Config key) {
        return Boolean.parseBoolean(get(key));
    }

    public boolean isDemoMode() {
        return getBoolean(Config.DemoMode);
    }

    /** The landscape camera is only used in demo mode. */
    public boolean isLandscapeMode() {
        return isDemoMode() && getBoolean(Config.LandscapeMode);
    }

    public boolean isContinuousFocusEnabled() {
        return getBoolean(Config.ContinuousFocus);
    }

    public boolean isAutoFocusEnabled() {
        return isContinuousFocusEnabled();
    }

    public boolean isFocusModeEnabled() {
        return isContinuousFocusEnabled();
    }

    public boolean isFocusConfigEnabled() {
        return isContinuousFocusEnabled();
    }

    public boolean isFpsLogEnabled() {
        return getBoolean(Config.FpsLog);
    }

    public boolean isFpsMonitorEnabled() {
        return isFpsLogEnabled();
    }

    public boolean isZoomDebug() {
        return isFpsLogEnabled();
    }

    public int getZoomLevel() {
        return readInt(Config.ZoomLevel, 0);
    }

    public boolean hasCustomStrength() {
        return get(Config.Strength) != null;
    }

    public boolean hasFilterStrength() {
        return hasCustomStrength();
    }

    /** The filter strength set for the demo; 0 when none or not a number. */
    public int getCustomStrength() {
        return readInt(Config.Strength, 0);
    }

    public int getFilterStrength() {
        return getCustomStrength();
    }

    public boolean hasDemoConfig() {
        return get(Config.FilterConfig) != null;
    }

    public boolean hasDemoParameter() {
        return hasDemoConfig();
    }

    public boolean hasFilterParams() {
        return hasDemoConfig();
    }

    public String getFilterConfig() {
        return get(Config.FilterConfig);
    }

    public String getDemoConfig() {
        return getFilterConfig();
    }

    public String getDemoParameter() {
        return getFilterConfig();
    }

    public String getFilterParams() {
        return getFilterConfig();
    }

    public boolean isFaceTrackingConfigEnabled() {
        return get(Config.FaceTrackingConfig) != null;
    }

    public String getFaceTrackingConfig() {
        return get(Config.FaceTrackingConfig);
    }
}
