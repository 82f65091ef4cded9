/*
 * Declares four accessors, each returning a ListenableFuture that completes with a
 * BeautifierTaskInfo, so callers can add listeners or wait on each task.
 */
package app.beautifier;

import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.google.common.util.concurrent.ListenableFuture;

public interface BeautifierTaskFutures {

    ListenableFuture<BeautifierTaskInfo> getPrimaryTask();

    ListenableFuture<BeautifierTaskInfo> getSecondaryTask();

    ListenableFuture<BeautifierTaskInfo> getTertiaryTask();

    ListenableFuture<BeautifierTaskInfo> getQuaternaryTask();
}
