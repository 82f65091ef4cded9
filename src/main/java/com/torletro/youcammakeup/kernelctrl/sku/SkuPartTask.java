package com.torletro.youcammakeup.kernelctrl.sku;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.sku.LoadableItem;
import app.util.FileUtils2;

import com.pf.common.downloader.UnzipHelper;
import com.pf.common.utility.Log;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;

import java.io.File;
import java.net.URI;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;

/**
 * One downloadable part of a SKU (its content, images or DFP zip): loaded when the part's folder
 * holds the unpacked zip. Loading downloads the zip (checked against the MD5 the metadata lists)
 * and unpacks it into that folder; a refresh unpacks the zip the SKU's download left, or loads again.
 */
abstract class SkuPartTask implements LoadableItem {
    protected final SkuMetadata metadata;
    @Nullable
    protected final String tempFolder;
    protected final NetworkTaskHelper.NetworkTaskContext folderType;
    protected final SkuDownloader.DownloadType type;

    SkuPartTask(@NonNull SkuMetadata metadata, @Nullable String tempFolder,
                @NonNull NetworkTaskHelper.NetworkTaskContext folderType, @NonNull SkuDownloader.DownloadType type) {
        this.metadata = metadata;
        this.tempFolder = tempFolder;
        this.folderType = folderType;
        this.type = type;
    }

    @Nullable
    abstract URI getUri();

    public File getFolder() {
        return new File(SkuDownloader.getTypeFolder(metadata, type, tempFolder, folderType));
    }

    @Override
    public String getKey() {
        return metadata.getSkuGuid() + "_" + type + (tempFolder == null ? "" : "/" + tempFolder);
    }

    /** The SKU has this part. */
    @Override
    public boolean isEnabled() {
        URI uri = getUri();
        return uri != null && uri.getHost() != null;
    }

    /** There is something to download for the user. */
    @Override
    public boolean isVisible() {
        return isEnabled() && !isLoaded();
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    /** The part's zip where the SKU's download (SkuDownloader) leaves it. */
    public File getDownloadedZip() {
        return new File(SkuDownloader.getCachePath(downloader().request, folderType));
    }

    private SkuDownloader.Downloader downloader() {
        return new SkuDownloader(metadata, tempFolder == null ? "" : tempFolder,
                new TaskOptions.Builder().setTaskType(folderType).build()).downloaders.get(type);
    }

    /** Downloaded: its zip is in place or unpacked in its folder. */
    @Override
    public boolean isLoaded() {
        String[] files = getFolder().list();
        return files != null && files.length > 0 || getDownloadedZip().isFile();
    }

    /** Unpacks the zip into the part's folder (the zip may lie in that folder: moved out first). */
    void install(File zip) {
        File folder = getFolder();
        File unpacking = new File(folder.getPath() + ".zip");
        zip.renameTo(unpacking);
        FileUtils2.resetFolder(folder);
        UnzipHelper.unzipFile(unpacking, folder);
        unpacking.delete();
    }

    /** Downloads the part and unpacks it into its folder. */
    public Completable load() {
        return downloader().downloadWithRetry()
                .doOnSuccess(this::install)
                .ignoreElement();
    }

    @Override
    public void loadAsync() {
        Disposable ignored = load().subscribe(() -> Log.debug("SkuPartTask", "loaded " + getKey()),
                e -> Log.warnThrowable("SkuPartTask", "load " + getKey(), e));
    }

    /** Installs the zip the SKU's download left (SkuTaskBatch, after the download), else loads the part again. */
    @Override
    public void refresh() {
        if (getDownloadedZip().isFile()) {
            install(getDownloadedZip());
        } else {
            loadAsync();
        }
    }
}
