/*
 * Keeps one NetworkTaskManager, built with a YMKInitDomainHandler, and three static accessors that
 * all return that same object.
 */
package network;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKInitDomainHandler;
import com.pf.common.network.NetworkTaskManager;

/**
 * The task manager holder of YMK application.
 */
public final class NetworkTaskProvider {

    /**
     * Class initialization creates the manager once, on first use.
     */
    public static final class TaskManagerHolder {
        public static final NetworkTaskManager INSTANCE = new NetworkTaskManager(new YMKInitDomainHandler());
    }

    /**
     * Gets task manager of YMK application.
     */
    public static NetworkTaskManager getTaskManager() {
        return TaskManagerHolder.INSTANCE;
    }

    public static NetworkTaskManager getInstance() {
        return getTaskManager();
    }

    public static NetworkTaskManager get() {
        return getTaskManager();
    }
}
