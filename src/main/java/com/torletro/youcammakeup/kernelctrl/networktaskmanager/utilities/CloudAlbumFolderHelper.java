/*
 * Builds the cloud album folder path by appending "/cloud_album" to the root folder that Globals
 * supplies; it only joins strings and creates nothing on disk.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

public enum CloudAlbumFolderHelper {
    ;

    public static String getRootFolder() {
        return Globals.getRootFolder();
    }

    public static String getCloudAlbumFolder() {
        return getRootFolder() + "/cloud_album";
    }
}
