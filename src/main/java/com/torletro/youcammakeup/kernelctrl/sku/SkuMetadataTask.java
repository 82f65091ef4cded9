package com.torletro.youcammakeup.kernelctrl.sku;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;

import java.net.URI;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;

/**
 * A SKU's content (the SKU's items and their settings), downloaded from its content_zip link.
 */
public class SkuMetadataTask extends SkuPartTask {

    public SkuMetadataTask(@NonNull SkuMetadata metadata, @NonNull NetworkTaskHelper.NetworkTaskContext folderType) {
        super(metadata, null, folderType, SkuDownloader.DownloadType.CONTENT_ZIP);
    }

    @Nullable
    @Override
    URI getUri() {
        return metadata.getContentZipUri();
    }
}
