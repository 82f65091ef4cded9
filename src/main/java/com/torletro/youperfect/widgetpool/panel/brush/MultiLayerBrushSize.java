/*
 * Defines five brush sizes, each with a fixed scale factor, from 0.6666667 for MINI up to 2.0 for
 * GIANT, returned through getUIScale.
 */
package com.torletro.youperfect.widgetpool.panel.brush;

import uiscale.UIScalable;

public enum MultiLayerBrushSize implements UIScalable {
    MINI(0.6666667f),
    NORMAL(0.9333334f),
    BIG(1.2f),
    HUGE(1.6f),
    GIANT(2.0f);

    public final float UIScale;

    MultiLayerBrushSize(float scale) {
        this.UIScale = scale;
    }

    @Override
    public float getUIScale() {
        return UIScale;
    }

}
