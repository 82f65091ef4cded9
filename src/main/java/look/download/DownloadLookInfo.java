/*
 * Read-only accessors describing a downloadable look by URI, guid, size and name.
 */
package look.download;

import java.net.URI;

public interface DownloadLookInfo {
    URI getUri();

    String getGuid();

    long getSize();

    String getName();
}
