package com.torletro.you.sticker;

/** A sticker pack the user owns, as the server's "user.pack.list" answer gives it (parsed by Gson): its id. */
public class StickerPack {
    public long id;

    public long getId() {
        return id;
    }
}
