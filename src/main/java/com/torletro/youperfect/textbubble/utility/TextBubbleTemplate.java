package com.torletro.youperfect.textbubble.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

import app.appinfo.PfCommons;
import app.common.FloatSize;
import app.typeset.TypefaceLoader;

/**
 * A text bubble style: its sample text and the bubble image drawn behind the text, with the
 * bubble's aspect ratio and the angle its tail points at. Bundled ones come from the assets,
 * downloaded ones from their unzipped folder.
 */
public class TextBubbleTemplate {

    private static final String ASSET_PREFIX = "file:///android_asset/";

    /** Where the template came from. */
    public enum SourceType {
        DEFAULT, ASSET, DOWNLOAD
    }

    public String guid;
    public SourceType sourceType = SourceType.DEFAULT;
    /** The text the bubble starts with. */
    public String text;
    /** The bubble image (an asset URI or a file path); empty for a bubble-less text. */
    public String bubbleImagePath;
    /** Width over height of the bubble; 1.0 for a square one. */
    public double ratio = 1.0;
    /** The angle of the bubble's tail, in degrees. */
    public float bubbleRotation;

    /** The font the text is set in (a TypefaceLoader name); null for the default font. */
    public String fontName;
    /** The frame drawn behind the text and the text's mask (asset URIs or file paths); empty for none. */
    public String frameImagePath;
    public String maskImagePath;
    /** Where the text goes in the template's frame, and the transform applied to it there. */
    public RectF textRect = new RectF(10f, 10f, 490f, 255f);
    public Matrix textMatrix = new Matrix();
    /** The template's size; null takes the frame's size. */
    @Nullable
    public FloatSize size;
    public boolean hasShadow;
    /** An ordinal of Layout.Alignment (2: centred). */
    public int textAlignment = 2;
    public int fillColor = Color.WHITE;
    public int fillAlpha = 255;
    /** 0 draws no outline. */
    public int strokeColor;
    public int strokeAlpha = 255;

    /** The bubble image, or null when there is none or it can't be read. */
    @Nullable
    public Bitmap getBubbleBitmap() {
        return decode(bubbleImagePath);
    }

    @Nullable
    public Bitmap getFrameBitmap() {
        return decode(frameImagePath);
    }

    @Nullable
    public Bitmap getMaskBitmap() {
        return decode(maskImagePath);
    }

    /** A copy: the model shrinks its text box in place. */
    public RectF getTextRect() {
        return new RectF(textRect);
    }

    public Matrix getTextMatrix() {
        return new Matrix(textMatrix);
    }

    public Typeface getTypeface() {
        return fontName == null ? Typeface.DEFAULT : TypefaceLoader.getFont(null, fontName);
    }

    @Nullable
    private static Bitmap decode(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        if (path.startsWith(ASSET_PREFIX)) {
            try (InputStream in = PfCommons.getAppContext().getAssets().open(path.substring(ASSET_PREFIX.length()))) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return null;
            }
        }
        return BitmapFactory.decodeFile(path);
    }
}
