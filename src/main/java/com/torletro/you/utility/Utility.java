package com.torletro.you.utility;

import android.content.Context;

import androidx.annotation.Nullable;

import com.torletro.you.pages.photoimport.ImageItem;

import java.io.File;

/** The chat module's file helpers. */
public final class Utility {
    private Utility() {
    }

    /** The photo at this path as a picker item (it is its own thumbnail); null when there is no such file. */
    @Nullable
    public static ImageItem findImageItem(Context context, String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        return new ImageItem(file.lastModified(), file.getName(), file.getPath(), null, 1);
    }
}
