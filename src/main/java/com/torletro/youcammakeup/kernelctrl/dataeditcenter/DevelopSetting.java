package com.torletro.youcammakeup.kernelctrl.dataeditcenter;

import java.io.File;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

/**
 * How a photo is developed before editing (tone and colour corrections). A photo without one of
 * its own uses the default, which leaves the pixels as they are.
 */
public class DevelopSetting {
    private static final DevelopSetting INSTANCE = new DevelopSetting();

    public static DevelopSetting getInstance() {
        return INSTANCE;
    }

    public static DevelopSetting getDefault() {
        return new DevelopSetting();
    }

    /**
     * The folder the develop settings of the photos are kept in.
     */
    public String getPath() {
        return new File(Globals.getInstance().getFilesDir(), "develop").getPath();
    }
}
