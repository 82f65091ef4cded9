package com.torletro.you.database;

/**
 * A sticker pack as the server's "pack.info" answer gives it (parsed by Gson) and as the sticker
 * store keeps it: id, name, whether its files are on the device, whether the user shows it, and
 * the metadata with the local thumbnail path ("_" until the thumbnail is found on disk).
 */
public class StickerPackObj {

    public static class Metadata {
        public String thumbnailPath = "_";
    }

    public long packId;
    public String packName;
    public boolean isDownloaded;
    public boolean isShowed;
    public Metadata metadata = new Metadata();

    public long getPackId() {
        return packId;
    }

    public String getName() {
        return packName;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public boolean isShowed() {
        return isShowed;
    }

    public void setShowed(boolean showed) {
        this.isShowed = showed;
    }

    public Metadata getMetadata() {
        if (metadata == null) {
            metadata = new Metadata();
        }
        return metadata;
    }
}
