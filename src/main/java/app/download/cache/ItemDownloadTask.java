/*
 * Download task for an item thumbnail. The URI comes from the download info, and the local path
 * comes from DownloadFolderHelper's item thumbnail path.
 */
package app.download.cache;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.pf.common.network.NetworkTaskManager;

import java.net.URI;

public class ItemDownloadTask extends DownloadTask {
    public final YMKNetworkAPI.DownloadInfo item;
    public NetworkTaskManager.TaskPriority lowPriority = NetworkTaskManager.TaskPriority.LOW;

    public ItemDownloadTask(@NonNull YMKNetworkAPI.DownloadInfo item) {
        // super(null) selects the marker constructor of DownloadTask.
        super(null);
        this.item = item;
    }

    @Override
    public String getLocalPath() {
        return DownloadFolderHelper.getItemThumbnailPath(item);
    }

    @Override
    public URI getUri() {
        return item.getUri();
    }
}
