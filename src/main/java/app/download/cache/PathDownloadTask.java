/*
 * Download task whose source URI and destination come from a path spec. The local path joins the
 * folder and the file name with a slash, so folder /bg and file a.zip give /bg/a.zip.
 */
package app.download.cache;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.network.NetworkTaskManager;

import java.net.URI;

public class PathDownloadTask extends DownloadTask {
    public final YMKNetworkAPI.PathInfo spec;
    public NetworkTaskManager.TaskPriority normalPriority = NetworkTaskManager.TaskPriority.NORMAL;

    public PathDownloadTask(@NonNull YMKNetworkAPI.PathInfo spec) {
        super(null);
        this.spec = spec;
    }

    @Override
    public String getLocalPath() {
        return spec.getFolder() + "/" + spec.getFileName();
    }

    @Override
    public URI getUri() {
        return spec.getUri();
    }
}
