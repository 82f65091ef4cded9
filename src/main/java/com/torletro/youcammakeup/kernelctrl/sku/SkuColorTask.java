/*
 * Points the shared SKU part download at the DFP zip. The base class handles the folder, key,
 * download and unpacking; this subclass supplies only the download type and the metadata's DFP zip
 * URI.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;

import java.net.URI;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;

/**
 * A SKU's DFP images (the shades' colour pictures), downloaded from its dfp_zip link.
 */
public class SkuColorTask extends SkuPartTask {

    /**
     * A non-null tempFolder is added to the part's key after a slash and also picks the folder, so
     * one SKU can be loaded into separate folders.
     */
    public SkuColorTask(@NonNull SkuMetadata metadata, @Nullable String tempFolder, @NonNull NetworkTaskHelper.NetworkTaskContext folderType) {
        super(metadata, tempFolder, folderType, SkuDownloader.DownloadType.DFP_ZIP);
    }

    @Nullable
    @Override
    URI getUri() {
        // A null URI, or one without a host, makes isEnabled false, which also keeps isVisible
        // false.
        return metadata.getSkuImagesDfpZipUri();
    }
}
