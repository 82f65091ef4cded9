package com.torletro.youcammakeup.kernelctrl

/**
 * Whether the body tuner's pose models can be used: both model files are installed and no update
 * is replacing them.
 */
object BodyModelLoader {
    @JvmStatic
    fun isReady(): Boolean = WaistModelUpdater.hasModelFiles() && !WaistModelUpdater.isUpdating()
}
