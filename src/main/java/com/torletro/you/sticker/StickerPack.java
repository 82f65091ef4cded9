package com.torletro.you.sticker;

import java.util.Comparator;

/** A sticker pack the user owns, as the server's "user.pack.list" answer gives it (parsed by Gson): its id and whether it shows in the sticker panel. */
public class StickerPack {
    public long id;
    public boolean isShowed;

    public long getId() {
        return id;
    }

    public boolean isShowed() {
        return isShowed;
    }

    /** The user's packs in the order of their ids (the order they were got in). */
    public static class PackComparator implements Comparator<StickerPack> {
        @Override
        public int compare(StickerPack a, StickerPack b) {
            return Long.compare(a.id, b.id);
        }
    }
}
