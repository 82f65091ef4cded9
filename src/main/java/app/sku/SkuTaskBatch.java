/*
 * Refreshes the metadata, pattern and color tasks for one SkuMetadata and guid, with one callback
 * context shared by all three tasks.
 */
package app.sku;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuColorTask;
import com.torletro.youcammakeup.kernelctrl.sku.SkuMetadataTask;
import com.torletro.youcammakeup.kernelctrl.sku.SkuPatternTask;
import com.google.common.collect.ImmutableList;

public class SkuTaskBatch extends SkuMetadataHolder {
    public final String guid;
    public final NetworkTaskHelper.NetworkTaskContext callback;

    public SkuTaskBatch(SkuMetadata meta, String guid, NetworkTaskHelper.NetworkTaskContext callback) {
        super(meta);
        this.guid = guid;
        this.callback = callback;
    }

    public void execute() {
        // New task objects are made on each call. All three get the same metadata and callback,
        // and the pattern and color tasks also get the guid.
        ImmutableList<LoadableItem> tasks = ImmutableList.of(
                new SkuMetadataTask(getMetadata(), callback),
                new SkuPatternTask(getMetadata(), guid, callback),
                new SkuColorTask(getMetadata(), guid, callback)
        );
        for (LoadableItem task : tasks) {
            // Only tasks that are already loaded are refreshed, and this method leaves unloaded
            // ones as they are.
            if (task.isLoaded()) {
                task.refresh();
            }
        }
    }
}
