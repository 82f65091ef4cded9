package com.torletro.youcammakeup.kernelctrl

import io.reactivex.Single

/**
 * The body tuner (PriviLix) model as the download dialog sees it: whether it is installed or
 * being fetched, and the fetch itself. The work is WaistModelUpdater's.
 */
object PriviLixModel {
    var isUpdating: Boolean
        get() = WaistModelUpdater.isUpdating()
        set(value) = WaistModelUpdater.setUpdating(value)

    val isModelDownloaded: Boolean
        get() = WaistModelUpdater.isModelDownloaded()

    /** 0..1 while a download runs, -1 when none is registered. */
    val downloadProgress: Double
        get() = WaistModelUpdater.getDownloadProgress()

    fun hasModelFiles(): Boolean = WaistModelUpdater.hasModelFiles()

    fun checkUpdateNeeded(): Single<Boolean> = WaistModelUpdater.checkUpdateNeeded()
}
