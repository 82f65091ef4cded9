package com.torletro.youcammakeup.kernelctrl.sku;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;

import java.io.File;
import java.net.URI;

import app.ids.YmkDatabase;
import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;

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

    /** Unpacked, the content's template (its palettes and patterns, each naming the SKU) goes into the database. */
    @Override
    void install(File zip) {
        super.install(zip);
        if (new File(getFolder(), DownloadMakeupHelper.TEMPLATE_FILE).isFile()) {
            PanelDataCenter.addMakeupTemplate(YmkDatabase.getWritableDatabaseFor(folderType), getFolder().getAbsolutePath() + "/",
                    DownloadMakeupHelper.TEMPLATE_FILE, YMKPrimitiveData.SourceType.DOWNLOAD);
        }
    }
}
