/*
 * Download task keyed by thumbnail info. The key supplies the URI and, through
 * DownloadFolderHelper, the local path.
 */
package app.download.cache;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;

import checks.Preconditions2;

import java.net.URI;

final public class KeyedDownloadTask extends DownloadTask {
    public final YMKNetworkAPI.ThumbnailInfo key;

    public KeyedDownloadTask(@NonNull YMKNetworkAPI.ThumbnailInfo key) {
        super(null);
        // The key is checked for null at construction, so later path and URI lookups can rely on
        // it.
        this.key = Preconditions2.checkNotNull(key);
    }

    @Override
    public String getLocalPath() {
        return DownloadFolderHelper.getThumbnailPathFor(key);
    }

    @Override
    public URI getUri() {
        return key.getUri();
    }
}
