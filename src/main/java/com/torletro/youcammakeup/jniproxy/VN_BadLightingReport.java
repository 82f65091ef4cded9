package com.torletro.youcammakeup.jniproxy;

/**
 * The lighting check of the last camera frame: how strong each kind of bad lighting is, 0 to 1.
 */
public class VN_BadLightingReport {
    public boolean valid;
    public float backLight;
    public float overExposure;
    public float underExposure;
    public float uneven;

    public VN_BadLightingReport() {
    }

    /**
     * Copies every field; nested structs are copied too, so the copy shares nothing with other.
     */
    public VN_BadLightingReport(VN_BadLightingReport other) {
        valid = other.valid;
        backLight = other.backLight;
        overExposure = other.overExposure;
        underExposure = other.underExposure;
        uneven = other.uneven;
    }

    public static long getNativePointer(VN_BadLightingReport obj) {
        return obj == null ? 0 : System.identityHashCode(obj);
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean value) {
        valid = value;
    }

    public float getBackLight() {
        return backLight;
    }

    public void setBackLight(float value) {
        backLight = value;
    }

    public float getOverExposure() {
        return overExposure;
    }

    public void setOverExposure(float value) {
        overExposure = value;
    }

    public float getUnderExposure() {
        return underExposure;
    }

    public void setUnderExposure(float value) {
        underExposure = value;
    }

    public float getUneven() {
        return uneven;
    }

    public void setUneven(float value) {
        uneven = value;
    }

    public void delete() {
    }
}
