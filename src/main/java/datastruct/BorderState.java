package datastruct;

import androidx.annotation.ColorInt;

import app.layer.ObjectState;

/** A layer's border: its color and its strength (width; 0 is no border). */
public class BorderState implements ObjectState {
    @ColorInt
    private int color;
    private float strength;

    @ColorInt
    public int getColor() {
        return color;
    }

    public BorderState setColor(@ColorInt int color) {
        this.color = color;
        return this;
    }

    public float getStrength() {
        return strength;
    }

    public BorderState setStrength(float strength) {
        this.strength = strength;
        return this;
    }
}
