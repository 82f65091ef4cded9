/*
 * Syncs look trees through LookTreeSyncer using the background network task helper.
 */
package app.lantetor

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper

object LookCategoryNetworkHelper :
    LookTreeSyncer("LookCategoryNetworkHelper",
        NetworkTaskHelper.getBackgroundHelper()
    ) {
}
