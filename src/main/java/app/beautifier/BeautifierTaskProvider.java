/*
 * Supplies a single future that completes with a BeautifierTaskInfo; the interface is marked
 * deprecated.
 */
package app.beautifier;

import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.google.common.util.concurrent.ListenableFuture;

@Deprecated
public interface BeautifierTaskProvider {
    ListenableFuture<BeautifierTaskInfo> getTaskFuture();
}
