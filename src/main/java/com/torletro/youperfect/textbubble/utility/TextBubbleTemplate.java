package com.torletro.youperfect.textbubble.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

import app.appinfo.PfCommons;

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

    /** The bubble image, or null when there is none or it can't be read. */
    @Nullable
    public Bitmap getBubbleBitmap() {
        if (bubbleImagePath == null || bubbleImagePath.isEmpty()) {
            return null;
        }
        if (bubbleImagePath.startsWith(ASSET_PREFIX)) {
            try (InputStream in = PfCommons.getAppContext().getAssets().open(bubbleImagePath.substring(ASSET_PREFIX.length()))) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return null;
            }
        }
        return BitmapFactory.decodeFile(bubbleImagePath);
    }
}
