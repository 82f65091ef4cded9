package app.util;

import android.graphics.Color;

/**
 * Size and frame of a rounded bitmap made by {@link BitmapUtils#createRoundedBitmap}: the
 * output size, corner radius, white border width, and a shadow drawn with the given offsets.
 */
public final class EyebrowConfig {
    public final int width;
    public final int height;
    public final float cornerRadius;
    public final float borderWidth;
    public final float shadowOffsetX;
    public final float shadowOffsetY;
    public final int shadowColor;

    public EyebrowConfig(int width, int height, float cornerRadius, float borderWidth) {
        this(width, height, cornerRadius, borderWidth, 0f, 0f, Color.TRANSPARENT);
    }

    public EyebrowConfig(int width, int height, float cornerRadius, float borderWidth,
                         float shadowOffsetX, float shadowOffsetY, int shadowColor) {
        this.width = width;
        this.height = height;
        this.cornerRadius = cornerRadius;
        this.borderWidth = borderWidth;
        this.shadowOffsetX = shadowOffsetX;
        this.shadowOffsetY = shadowOffsetY;
        this.shadowColor = shadowColor;
    }
}
