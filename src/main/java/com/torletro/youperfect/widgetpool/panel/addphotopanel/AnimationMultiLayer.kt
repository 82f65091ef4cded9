package com.torletro.youperfect.widgetpool.panel.addphotopanel

import app.appinfo.PfCommons
import java.io.File

/**
 * The animation layer of the multi-layer photo editor: where its effects and stickers live. The
 * bundled ones are app assets under animation/, the downloaded ones are unzipped into the app's
 * files, one folder per item guid.
 */
class AnimationMultiLayer {
    companion object {
        /** The bundled items, as a file URI under the asset root (22 characters of scheme and root). */
        @JvmStatic
        @get:JvmName("assetAnimationDirPath")
        val assetAnimationDir: String
            get() = "file:///android_asset/animation/"

        /** The downloaded items. */
        @JvmStatic
        @get:JvmName("localAnimationDirPath")
        val localAnimationDir: String
            get() = PfCommons.getAppContext().filesDir.absolutePath + File.separator + "animation" + File.separator

        @JvmStatic
        fun getAssetAnimationDir(): String = assetAnimationDir

        @JvmStatic
        fun getLocalAnimationDir(): String = localAnimationDir
    }
}
