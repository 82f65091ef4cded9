package com.torletro.youperfect.pfphotoedit;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.Nullable;

import com.pf.common.utility.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.appinfo.PfCommons;

/**
 * The brush mask kept on disk between sessions (a file in the app's cache folder: width and height,
 * then the stroke data as RGBA bytes), and the copy of stroke data into a mask bitmap.
 */
public final class StrokeMaskCacheUtil {
    private static final String TAG = "StrokeMaskCacheUtil";
    private static final String FILE_NAME = "stroke_mask_cache.bin";

    @Nullable
    private byte[] strokeData;
    @Nullable
    private Bitmap strokeMask;

    private static File cacheFile() {
        return new File(PfCommons.getAppContext().getCacheDir(), FILE_NAME);
    }

    public boolean hasCache() {
        return cacheFile().isFile();
    }

    public void clearCache() {
        File file = cacheFile();
        if (file.exists() && !file.delete()) {
            Log.warn(TAG, "can't delete " + file);
        }
    }

    /**
     * Reads the kept mask for an image of width x height; a missing, unreadable or differently sized
     * cache gives an empty (unmarked) mask.
     */
    public void loadCache(int width, int height) {
        byte[] data = new byte[width * height * 4];
        try (InputStream in = new FileInputStream(cacheFile()); DataInputStream din = new DataInputStream(in)) {
            int w = din.readInt();
            int h = din.readInt();
            if (w == width && h == height) {
                din.readFully(data);
            } else {
                data = new byte[width * height * 4];
            }
        } catch (IOException e) {
            Log.warnThrowable(TAG, "loadCache", e);
            data = new byte[width * height * 4];
        }
        strokeData = data;
        strokeMask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        strokeMask.eraseColor(Color.BLACK);
        writeToMask(strokeData, strokeMask);
    }

    @Nullable
    public byte[] getStrokeData() {
        return strokeData;
    }

    @Nullable
    public Bitmap getStrokeMask() {
        return strokeMask;
    }

    /** Copies stroke data (RGBA bytes, one pixel per 4) into the mask; nothing when the sizes differ. */
    public void writeToMask(@Nullable byte[] data, @Nullable Bitmap mask) {
        if (data == null || mask == null || mask.isRecycled()) {
            return;
        }
        int count = mask.getWidth() * mask.getHeight();
        if (data.length < count * 4) {
            return;
        }
        int[] pixels = new int[count];
        for (int i = 0; i < count; i++) {
            pixels[i] = Color.argb(data[i * 4 + 3] & 0xFF, data[i * 4] & 0xFF, data[i * 4 + 1] & 0xFF, data[i * 4 + 2] & 0xFF);
        }
        mask.setPixels(pixels, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());
    }
}
