package com.torletro.youcammakeup.jniproxy;

/**
 * An RGB colour, 0 to 255 per channel, as the makeup engine takes it.
 */
public class UIColor {
    public int red;
    public int green;
    public int blue;

    public UIColor() {
    }

    /**
     * Copies every field; nested structs are copied too, so the copy shares nothing with other.
     */
    public UIColor(UIColor other) {
        red = other.red;
        green = other.green;
        blue = other.blue;
    }

    public static long getNativePointer(UIColor obj) {
        return obj == null ? 0 : System.identityHashCode(obj);
    }

    public int getRed() {
        return red;
    }

    public void setRed(int value) {
        red = value;
    }

    public int getGreen() {
        return green;
    }

    public void setGreen(int value) {
        green = value;
    }

    public int getBlue() {
        return blue;
    }

    public void setBlue(int value) {
        blue = value;
    }

    public UIColor(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public void delete() {
    }
}
