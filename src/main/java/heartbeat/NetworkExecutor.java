/*
 * Holds one lazily created NetworkTaskManager that every heartbeat request shares, configured with
 * second-based timing and a key resolver that returns an already completed empty-string future
 * whatever it is given.
 */
package heartbeat;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.network.KeyResolver;

import java.util.concurrent.TimeUnit;

public final class NetworkExecutor {
    public static final TimeUnit timeUnit = TimeUnit.SECONDS;
    public static final KeyResolver taskCallback = NetworkExecutor::emptyFuture;

    public static TimeUnit getTimeUnit() {
        return timeUnit;
    }

    public static KeyResolver getTaskCallback() {
        return taskCallback;
    }

    public static NetworkTaskManager getTaskManager() {
        return ManagerHolder.manager;
    }

    /**
     * The manager is built on first access to this holder, normally through getTaskManager, by
     * Java's class initialization rules.
     */
    public static final class ManagerHolder {
        public static final NetworkTaskManager manager =
            new NetworkTaskManager(
                1, 1,
                30, NetworkExecutor.getTimeUnit(),
                NetworkExecutor.getTaskCallback(), 0);
    }

    public static ListenableFuture emptyFuture(NetworkTaskManager.TaskSubmitter p) {
        return Futures.immediateFuture("");
    }
}
