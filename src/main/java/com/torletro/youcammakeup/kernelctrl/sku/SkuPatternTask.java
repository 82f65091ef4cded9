/*
 * Points the shared SKU part download at the image zip. The base class handles the folder, key,
 * download and unpacking; this subclass supplies only the download type and the metadata's image
 * zip URI.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;

import java.net.URI;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;

/**
 * A SKU's images (the patterns' pictures), downloaded from its image_zip link.
 */
public class SkuPatternTask extends SkuPartTask {

    /**
     * A non-null tempFolder is added to the part's key after a slash and also picks the folder, so
     * one SKU can be loaded into separate folders.
     */
    public SkuPatternTask(@NonNull SkuMetadata metadata, @Nullable String tempFolder, @NonNull NetworkTaskHelper.NetworkTaskContext folderType) {
        super(metadata, tempFolder, folderType, SkuDownloader.DownloadType.IMAGE_ZIP);
    }

    @Nullable
    @Override
    URI getUri() {
        // A null URI, or one without a host, makes isEnabled false, which also keeps isVisible
        // false.
        return metadata.getSkuImagesRoomZipUri();
    }
}
