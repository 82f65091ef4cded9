/*
 * Supplies the temp folder path, root + "/temp", under which DownloadFolderHelper creates scratch
 * download files; the root comes from Globals, and the alternate root is picked only when
 * useAlternateStorage returns true.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

public enum TempFolderHelper {
    ;

    public static String getStorageRoot() {
        return useAlternateStorage()
                ? Globals.getAlternateRootFolder()
                : Globals.getRootFolder();
    }

    public static String getTempFolder() {
        return getStorageRoot() + "/temp";
    }

    // The alternate storage root is currently never used.
    public static boolean useAlternateStorage() {
        return false;
    }
}
