/*
 * Turns SKU metadata into SkuInfo objects and back into per-item records. createSkuInfo parses the
 * room file on a worker thread, and also parses the dfp file unless the EMPTY_FILE sentinel is
 * passed. createEmptySkuInfo uses defaults instead of reading anything. toMetadataList spreads a
 * SkuInfo into Landmark records, and wrapSkuInfo hands a SkuInfo to Sku2.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.Sku2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.Landmark;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.util.CollectionUtils;
import app.threading.ThreadChecks;

public final class SkuInfoFactory {
    /**
     * Sentinel meaning there is no dfp file. createSkuInfo compares against it by reference, so
     * only this exact instance counts. A separately built new File("") is parsed like any other
     * path.
     */
    public static final File EMPTY_FILE = new File("");

    @WorkerThread
    public static SkuInfo createSkuInfo(@NonNull final SkuMetadata metadata, @NonNull final File roomInfoPath, @NonNull final File dfpPath, @NonNull final String guid) {
        ThreadChecks.assertWorkerThread();
        SkuInfo.SkuData   skuData = SkuInfoParser.parseRoom(metadata, roomInfoPath);
        SkuInfo.SkuUiInfo uiInfo  = dfpPath != EMPTY_FILE ? SkuInfoParser.parseDfp(metadata, dfpPath) : SkuInfo.SkuUiInfo.DEFAULT;
        return new SkuInfo(metadata, skuData, uiInfo, guid);
    }

    /**
     * Pairs each metadata item with the SubItemInfo stored under the same key, in the item map's
     * iteration order. An empty map returns an immutable empty list rather than the fresh one.
     */
    public static List<Landmark> toMetadataList(@NonNull SkuInfo info) {
        final List<Landmark> newList = new ArrayList<>();
        final SkuMetadata m = info.getMetadata();
        final Map<String, SkuMetadata.SkuItem> metaItems = m.getItemMap();
        if (CollectionUtils.isEmpty(metaItems)) {
            return Collections.emptyList();
        }
        for (Map.Entry<String, SkuMetadata.SkuItem> entry : metaItems.entrySet()) {
            SkuMetadata.SkuItem skuItem = entry.getValue();
            SkuInfo.SubItemInfo locale = info.getSubItem(entry.getKey());
            newList.add(new Landmark(m, skuItem, locale, info.getSkuId()));
        }
        return newList;
    }

    /**
     * Uses an empty GUID with default data and UI info, so nothing is read from disk.
     */
    public static SkuInfo createEmptySkuInfo(@NonNull SkuMetadata metadata) {
        return new SkuInfo(
            metadata,
            SkuInfo.SkuData.DEFAULT,
            SkuInfo.SkuUiInfo.DEFAULT,
            "");
    }

    public static Sku2 wrapSkuInfo(@NonNull SkuInfo info) {
        return new Sku2(info);
    }
}
