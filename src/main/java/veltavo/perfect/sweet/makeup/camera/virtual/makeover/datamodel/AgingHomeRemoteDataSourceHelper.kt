/*
 * Downloads a zipped video into the app's files directory, unzips it into a folder of the given
 * name, deletes the zip and returns the last .mp4 entry found. It also supplies the request that
 * AgingHomeRemoteDataSource blocks on for the home JSON.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.datamodel

import app.appinfo.PfCommons
import app.util.FileUtils2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import com.google.common.util.concurrent.Uninterruptibles
import com.pf.common.downloader.UnzipHelper
import com.pf.common.network.DownloadKey
import com.pf.common.network.DownloadTask2
import com.pf.common.utility.Log
import network.NetworkTaskProvider
import io.reactivex.Single
import java.io.File
import java.net.URI

object AgingHomeRemoteDataSourceHelper {
    private const val TAG = "AgingHomeRemoteDataModel"
    val ymkChannel by lazy {  NetworkTaskHelper.getDefaultContext() }

    fun downloadVideo(downloadUrl: String, folderName: String): File? {
        Log.verbose(TAG, "downloadVideoZip(): download start, downloadUrl = $downloadUrl")

        val uri = URI.create(downloadUrl)

        val destFile = File(PfCommons.getAppContext().filesDir, "$folderName.zip")
        // Removes any zip left from an earlier run before the download writes to the same path.
        destFile.delete()

        val downloadTask = DownloadTask2.DownloadTaskBuilder(uri, destFile)
            .setKey(DownloadKey.StringKey.of(downloadUrl))
            .build()

        // Blocks until the task manager finishes the download and yields the zip file.
        val videoZip = Uninterruptibles.getUninterruptibly(NetworkTaskProvider.getTaskManager().enqueue(downloadTask))

        val videoFolder = File(PfCommons.getAppContext().filesDir, folderName)
        // Clearing the folder first keeps files from an earlier unzip from being picked as the
        // video.
        FileUtils2.delete(videoFolder)
        UnzipHelper.unzipFile(videoZip, videoFolder)

        videoZip.delete()
        return findVideoFile(videoFolder)
    }

    // Returns the last entry whose name contains ".mp4", or null if there is none
    fun findVideoFile(videoFolder: File): File? {
        var videoIndex = -1
        var index = 0

        // The index counts entries of list() and is then used on listFiles(), so both listings
        // must return entries in the same order.
        videoFolder.list().forEach {
            if (it.contains(".mp4")) {
                videoIndex = index
            }
            index += 1
        }

        val fileArray = videoFolder.listFiles()
        return if (videoIndex >= 0) fileArray[videoIndex] else null
    }

    fun getAgingHomeTaskBuilder(): Single<String> =
        Factory.getAgingHomeTaskBuilder(ymkChannel, "AI_Aging", "2.0")
}
