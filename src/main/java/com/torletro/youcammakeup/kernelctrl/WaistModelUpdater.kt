/*
 * Downloads a model zip on demand and unpacks it into the model directory. startUpdate sets a
 * shared in-progress flag and runs checkUpdateNeeded. That asks the server for the file-list
 * entry; buildModelTask reads its URL and size and hands them to downloadModel. downloadModel
 * registers a download, and installModelSo unzips the finished file. Presence is judged two ways:
 * hasModelFiles looks for the detection and landmark files on disk, while isModelDownloaded looks
 * for a download unit registered under the model's key. Progress reporting and file clearing are
 * separate entry points for callers.
 */
package com.torletro.youcammakeup.kernelctrl

import android.annotation.SuppressLint
import app.response.FileListResponse
import app.util.FileUtils2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper
import com.torletro.youperfect.utility.CommonUtils
import com.pf.common.network.DownloadTask
import com.pf.common.network.DownloadTask2
import com.pf.common.network.DownloadUnits
import com.pf.common.network.TypedPair
import com.pf.common.utility.Log
import network.NetworkTaskProvider
import network.RetryConfig
import app.content.ZipUtils
import io.reactivex.Single
import io.reactivex.SingleSource
import java.io.File
import java.io.IOException
import java.net.URI

class WaistModelUpdater {
    companion object Loader {
        private const val TAG = "WaistSoLoadHelper"

        /**
         * Shared by all callers through the companion; startUpdate sets it and its doFinally
         * clears it.
         */
        private var updating: Boolean = false;

        fun isUpdating(): Boolean {
            return updating
        }

        fun setUpdating(_updating: Boolean) {
            updating = _updating
        }

        private fun buildModelTask(fileList: FileListResponse): SingleSource<Boolean> {
            // Both lookups use the same item name that checkUpdateNeeded requested, so they read
            // the entry that the file-list request asked for.
            val url = fileList.getURLbyName("body_tuner_model_2");
            val fileSize = fileList.getFileSize("body_tuner_model_2")
            return downloadModel(url, fileSize)
        }

        private fun installModelSo(completeReport: TypedPair.FilePair): Boolean {
            val modelDir = File(ModelHelper.priviLixModelDir)

            // A failed mkdirs is only logged; the unzip below is still attempted.
            if (!modelDir.exists()) {
                Log.info(TAG, modelDir.mkdirs().toString() + "; mkdirs: " + modelDir)
            }

            val soFile = ZipUtils.unzip(modelDir, completeReport.file)
            Log.verbose(TAG, "SO $modelDir ; " + completeReport.file.absolutePath)
            // Reports success only when ZipUtils.unzip returns a non-null file; this Boolean
            // becomes the value emitted by downloadModel.
            return soFile != null
        }

        private fun clearModelFiles() {
            val waistModelDir = File(ModelHelper.autoWaistModelDir)
            if (waistModelDir.exists()) {
                val files = waistModelDir.listFiles()
                if (files != null) {
                    // Only direct children are removed; File.delete fails on a non-empty
                    // subdirectory, and then the outer directory delete fails as well.
                    for (file in files) {
                        file.delete()
                    }
                }
                waistModelDir.delete()
            }
        }

        @SuppressLint("CheckResult")
        fun startUpdate() {
            // Returns at once while an update runs. doFinally clears the flag on success, error or
            // disposal, so a later call can start again.
            if (isUpdating()) return
            setUpdating(true)
            checkUpdateNeeded()
                .doFinally {
                    setUpdating(false)
                }
                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer())
                { throwable: Throwable ->
                    Log.infoWithCode(throwable)
                }
        }

        private fun createDownload(
            downloadURLValue: String, savePathValue: String,
            cacheRoot: String, downloadKey: DownloadTask2.DownloadTaskKey, size: Int
        ): DownloadTask {
            return DownloadUnits.DownloadUnitBuilder()
                .setUri(URI.create(downloadURLValue))
                .setFile(createCacheFile(savePathValue, cacheRoot))
                .setKey(downloadKey)
                .register()
                .setThreads(size)
                .setMaxParallel(RetryConfig.getRetryCount())
                .build(NetworkTaskProvider.getTaskManager())
        }

        fun checkUpdateNeeded(): Single<Boolean> {
            // The network is contacted only when neither the model files exist nor a download unit
            // is registered; otherwise it emits false without any request. The file-list work is
            // subscribed on the io scheduler.
            if (!hasModelFiles() && !isModelDownloaded()) {
                return Factory.GetDownloadItemTaskBuilder(listOf("body_tuner_model_2"))
                    .build()
                    .map(Factory.GetDownloadItemTaskBuilder.responseParser())
                    .flatMap<Boolean> { response: FileListResponse -> buildModelTask(response) }
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            }
            return Single.just(false)
        }

        private fun downloadModel(downloadUrl: String, fileSize: Int): Single<Boolean> {
            // Rechecked when the download is built: files already on disk give true, an
            // already-registered unit gives false, and only otherwise does a new download start.
            if (hasModelFiles()) {
                return Single.just(true)
            } else {
                if (isModelDownloaded()) {
                    return Single.just(false)
                }

                Log.verbose(TAG, "start download model: $downloadUrl")

                // The zip is saved as <model name>.zip inside the WaistModelFile cache folder
                // built by getModelCachePath.
                val zipName = ModelHelper.getPriviLixModelName() + ".zip"
                val modelPath = getModelCachePath(ModelHelper.getPriviLixModelName())
                val downloadKey = CommonUtils.getDownloadKey(ModelHelper.getPriviLixModelName())

                return createDownload(downloadUrl, zipName, modelPath, downloadKey, fileSize)
                    .observeDefault()
                    .map { fileListResponse: TypedPair.FilePair -> installModelSo(fileListResponse) }
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            }
        }

        private fun createCacheFile(fileNameWithExtension: String, cacheFolder: String): File {
            val tempFile = File(cacheFolder, fileNameWithExtension)

            val parentFile = tempFile.parentFile
            parentFile?.mkdirs()

            try {
                // Any existing file is deleted and a fresh empty one created. Failures are only
                // logged, and the File is returned either way.
                if (tempFile.exists()) {
                    FileUtils2.delete(tempFile)
                }

                if (tempFile.createNewFile()) {
                    Log.info(TAG, "Cache file created: " + tempFile.absolutePath)
                } else {
                    Log.error(TAG, "Failed to create cache file: " + tempFile.absolutePath)
                }
            } catch (e: IOException) {
                Log.error(TAG, "Failed to create cache file: " + tempFile.absolutePath)
            }

            return tempFile
        }

        fun getDownloadProgress(): Double {
            val bKey =
                DownloadUnits.getUnit(CommonUtils.getDownloadKey(ModelHelper.getPriviLixModelName()))
            val p = bKey?.progress

            // Progress is scaled to a percentage, and a unit without progress counts as 100.
            val p1 = if (p != null)
                (p * 100.0f).toDouble()
            else
                100.0

            Log.verbose(
                TAG, "p1: " + p1 + ", odel download : "
                        + (bKey == null)
            )
            // Returns -1.0 when no unit is registered, otherwise a fraction: progress 0.42 gives
            // 42.0 and then 0.42, and null progress gives 1.0.
            return if (bKey == null) -1.0 else p1 / 100.0f
        }

        fun hasModelFiles(): Boolean {
            val detectionModel = File(ModelHelper.getPoseDetectionModelPath())
            val landmarkModel = File(ModelHelper.getPoseLandmarkModelPath())

            // Both files must exist; one alone counts as missing, so checkUpdateNeeded may start a
            // download.
            return detectionModel.exists() && landmarkModel.exists()
        }

        private fun getModelCachePath(fileName: String): String {
            // Produces <download root>/download/WaistModelFile/<name>.
            return DownloadFolderHelper.getDownloadRoot() + File.separator + "download" +
                    File.separator + "WaistModelFile" + File.separator + fileName;
        }

        fun isModelDownloaded(): Boolean {
            val bKey =
                DownloadUnits.getUnit(CommonUtils.getDownloadKey(ModelHelper.getPriviLixModelName()))
            // True as soon as any unit is registered under the key, whether or not its download
            // has finished.
            return bKey != null;
        }

        fun clearModelFilesAsync() {
            // The deletion is handed to CommonUtils.runAsync instead of running in the caller.
            CommonUtils.runAsync { clearModelFiles() }
        }
    }
}
