package com.torletro.you.utility;

import java.io.File;

import app.appinfo.PfCommons;

/** Where the chat's sticker packs keep their files: one folder per pack under the app's files. */
public final class StickerFileUtils {
    private StickerFileUtils() {
    }

    /** The pack's folder, or null while the pack has none on the device. */
    public static String getPackFolder(long packId) {
        File folder = new File(new File(PfCommons.getAppContext().getFilesDir(), "sticker"), String.valueOf(packId));
        return folder.isDirectory() ? folder.getPath() : null;
    }

    /** The image of the sticker (a file named by its id in a pack's folder), or null when no pack holds it. */
    public static File getStickerFile(long stickerId) {
        File[] packs = new File(PfCommons.getAppContext().getFilesDir(), "sticker").listFiles();
        if (packs == null) {
            return null;
        }
        for (File pack : packs) {
            File[] files = pack.listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                if ((dot < 0 ? name : name.substring(0, dot)).equals(String.valueOf(stickerId))) {
                    return file;
                }
            }
        }
        return null;
    }
}
