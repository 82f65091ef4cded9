/*
 * Fetches a zip archive from a URL into the app's files directory and waits for it synchronously.
 * It then unpacks it into a folder named folderName beside the archive and deletes the archive
 * before returning that folder.
 */
package app.download

import app.appinfo.PfCommons
import app.util.FileUtils2
import com.google.common.util.concurrent.Uninterruptibles
import com.pf.common.downloader.UnzipHelper
import com.pf.common.network.DownloadKey
import com.pf.common.network.DownloadTask2
import com.pf.common.utility.Log
import network.NetworkTaskProvider
import java.io.File
import java.net.URI
import java.util.concurrent.ExecutionException

object ZipDownloader {
    @Throws(ExecutionException::class)
    fun downloadVideoZip2(
            downloadUrl: String,
            folderName: String
    ): File {
        Log.verbose("BaseRemoteDataHelper", "downloadVideoZip(): download start, downloadUrl = $downloadUrl")

        val uri = URI.create(downloadUrl)
        val targetZipFile = File(PfCommons.getAppContext().filesDir, "$folderName.zip")

        // Removes any zip left at this fixed path by an earlier call with the same folderName
        // before downloading.
        targetZipFile.delete()

        val task = DownloadTask2.DownloadTaskBuilder(uri, targetZipFile)
                .setKey(DownloadKey.StringKey.of(downloadUrl))
                .build()

        // Blocks the caller, ignoring interrupts, until the task ends; a failed download is
        // rethrown as ExecutionException.
        val downloadedZipFile =
                Uninterruptibles.getUninterruptibly(NetworkTaskProvider.getTaskManager().enqueue(task))

        val finalTargetFolder = File(PfCommons.getAppContext().filesDir, folderName)

        FileUtils2.resetFolder(finalTargetFolder)

        UnzipHelper.unzipFile(downloadedZipFile, finalTargetFolder)

        // NOTE: Delete downloaded zip file
        downloadedZipFile.delete()

        return finalTargetFolder
    }
}
