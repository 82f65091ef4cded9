package com.torletro.youcammakeup.kernelctrl;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

/**
 * What the extras download pages (the category store pages) need before they open.
 */
public final class ExtraDownloadHelper {
    private ExtraDownloadHelper() {
    }

    /**
     * Sets up the network tasks' shared HTTP cache and asks for init when it has not answered yet:
     * the store page's address and its requests use the domain init gives. Both are done once;
     * later calls return at once.
     */
    public static void prepare() {
        NetworkTaskHelper.init();
        YMKNetworkAPI.getReady();
    }
}
