package com.torletro.you.sticker;

/** One sticker of a pack, as the sticker store keeps it; the recent-sticker list records it by id. */
public class StickerObj {
    public long id;

    public long getId() {
        return id;
    }
}
