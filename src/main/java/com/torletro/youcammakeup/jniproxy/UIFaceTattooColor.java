/*
 * Holds the colour settings of one face art layer as plain int fields that a caller fills through
 * the setters or directly, then passes on alone or in a UIFaceTattooColorVector. Getters and
 * setters read and write the fields with no range checks, except that the colour-adjustable setter
 * turns a boolean into 1 or 0.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * Colour adjustment of a face art or tattoo layer.
 */
public class UIFaceTattooColor {
    /**
     * These fields start at 0 and take any int; nothing in this class clamps them.
     */
    public int bRatio;
    public int brightness;
    public int contrastFirstNewy;
    public int contrastFirstOldy;
    public int contrastSecondNewy;
    public int contrastSecondOldy;
    public int gRatio;
    public int luminanceParameter;
    public int rRatio;

    public UIFaceTattooColor() {
    }

    /**
     * Copies every field; nested structs are copied too, so the copy shares nothing with other.
     */
    public UIFaceTattooColor(UIFaceTattooColor other) {
        bRatio = other.bRatio;
        brightness = other.brightness;
        contrastFirstNewy = other.contrastFirstNewy;
        contrastFirstOldy = other.contrastFirstOldy;
        contrastSecondNewy = other.contrastSecondNewy;
        contrastSecondOldy = other.contrastSecondOldy;
        gRatio = other.gRatio;
        luminanceParameter = other.luminanceParameter;
        rRatio = other.rRatio;
        // colorAdjustable is declared further down, but the constructor can still use it; without
        // this line the copy's flag would be 0.
        colorAdjustable = other.colorAdjustable;
    }

    /**
     * Returns 0 for null, otherwise the instance's identity hash code, which is tied to the object
     * and not to its field values, so two objects with equal fields need not give the same number.
     */
    public static long getNativePointer(UIFaceTattooColor obj) {
        return obj == null ? 0 : System.identityHashCode(obj);
    }

    public int getBRatio() {
        return bRatio;
    }

    public void setBRatio(int value) {
        bRatio = value;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int value) {
        brightness = value;
    }

    public int getContrastFirstNewy() {
        return contrastFirstNewy;
    }

    public void setContrastFirstNewy(int value) {
        contrastFirstNewy = value;
    }

    public int getContrastFirstOldy() {
        return contrastFirstOldy;
    }

    public void setContrastFirstOldy(int value) {
        contrastFirstOldy = value;
    }

    public int getContrastSecondNewy() {
        return contrastSecondNewy;
    }

    public void setContrastSecondNewy(int value) {
        contrastSecondNewy = value;
    }

    public int getContrastSecondOldy() {
        return contrastSecondOldy;
    }

    public void setContrastSecondOldy(int value) {
        contrastSecondOldy = value;
    }

    public int getGRatio() {
        return gRatio;
    }

    public void setGRatio(int value) {
        gRatio = value;
    }

    public int getLuminanceParameter() {
        return luminanceParameter;
    }

    public void setLuminanceParameter(int value) {
        luminanceParameter = value;
    }

    public int getRRatio() {
        return rRatio;
    }

    public void setRRatio(int value) {
        rRatio = value;
    }

    public int colorAdjustable;

    /**
     * 1 when the colour of the layer may be adjusted, else 0.
     */
    public int isColorAdjustable() {
        return colorAdjustable;
    }

    /**
     * Stores 1 for true and 0 for false, so isColorAdjustable() then returns 1 or 0; the public
     * field can still be assigned any int directly.
     */
    public void setColorAdjustable(boolean value) {
        colorAdjustable = value ? 1 : 0;
    }

    public void delete() {
    }
}
