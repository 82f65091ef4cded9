package download;

import java.io.File;
import java.net.URI;

/**
 * One file to fetch: where from, where to, and the connect and read timeouts in ms
 * (NetworkManager.download).
 */
public final class DownloadRequest {
    public final URI uri;
    public final File file;
    public final int connectTimeoutMs;
    public final int readTimeoutMs;

    public DownloadRequest(URI uri, File file, int connectTimeoutMs, int readTimeoutMs) {
        this.uri = uri;
        this.file = file;
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
    }

    @Override
    public String toString() {
        return uri + " -> " + file;
    }
}
