/*
 * Makes sure the face-shape native library and the eyelid model are on disk, downloading and
 * unpacking them when missing. ensureFaceShapeAiReady asks the file-list service for the URL, size
 * and MD5 of both items. It then runs downloadSoLib and downloadModel and combines their results
 * with a logical AND. Each download writes a zip into a cache folder, unzips it into the versioned
 * target folder, deletes sibling folders of other versions and checks the zip's MD5. Presence is
 * judged from files on disk and a running download from a registered download unit, so the only
 * state kept here is the loaded flag.
 */
package app.imagecache

import android.annotation.SuppressLint
import android.text.TextUtils
import app.imagecodec.ArchitectureInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper
import com.google.common.hash.Hashing
import com.google.common.io.Files
import com.pf.common.downloader.UnzipHelper
import com.pf.common.network.DownloadTask2
import com.pf.common.network.DownloadKey
import com.pf.common.network.TypedPair
import com.pf.common.network.DownloadTask
import com.pf.common.network.DownloadUnits
import com.pf.common.utility.Log
import network.RetryConfig
import network.NetworkTaskProvider
import app.response.FileListResponse
import app.util.CollectionUtils
import app.util.Exceptions
import app.util.FileUtils2
import io.reactivex.Single
import io.reactivex.SingleSource
import java.io.File
import java.net.URI

object FaceShapeAiSoLoadHelper {

    /**
     * Read and written from any thread. Nothing in this object changes it except setSoLoaded, so a
     * successful loadSoFile leaves it unchanged until the setter is called.
     */
    @Volatile
    private var soLoaded = false

    val isSoLoaded: Boolean get() = soLoaded
    fun setSoLoaded(soLoaded: Boolean) {
        this.soLoaded = soLoaded
    }

    val soFolder: File get() = File(soFolderPath)
    /**
     * Path of the exact file that loadSoFile loads, inside the versioned folder for this device's
     * ABI.
     */
    val soFile: File get() = File(soFolderPath + File.separator + "libfaceshape.so")

    /**
     * The folder depends on the device ABI, so 64-bit and 32-bit devices keep their libraries in
     * separate folders under the same version name.
     */
    val soFolderPath: String
        get() = DownloadFolderHelper.getFaceShapeNativeFolder(isArm64Device, "20220310")

    val eyelidModelFolder: File get() = File(eyelidModelFolderPath)
    val eyelidModelFolderPath: String
        get() = DownloadFolderHelper.getFaceShapeFolder("20210127")
    val eyelidModelFilePath: String
        get() = eyelidModelFolderPath + File.separator + "[QUANT]eyelid_20210127[tf112].tflite"

    /**
     * Returns false when the folder is missing, since listFiles then yields null. Any entry whose
     * name merely contains the library name counts, so a differently named copy passes this check
     * even though loadSoFile would skip it.
     */
    fun hasLocalSoFile(): Boolean {
        val files = soFolder.listFiles()
        return files?.any {
            it.name.contains("libfaceshape")
        } == true
    }

    fun hasModelFile(): Boolean {
        return File(eyelidModelFilePath).exists()
    }

    /**
     * Only the exact library file name is loaded. Failures such as a wrong ABI are logged and
     * swallowed, so the method returns normally even when nothing was loaded.
     */
    @SuppressLint("UnsafeDynamicallyLoadedCode")
    fun loadSoFile() {
        for (file in soFolder.listFiles() ?: emptyArray()) {
            try {
                if (file.name == "libfaceshape.so") {
                    System.load(file.absolutePath)
                }
            } catch (tr: Throwable) {
                Log.errorThrowable(TAG, "loadSoFile fail!", tr)
            }
        }
    }

    /**
     * Emits true at once when both files exist, and false without starting anything when either
     * download is already under way. Otherwise the request and both downloads run on the IO
     * scheduler. An empty file list or a failed query ends the Single with an error instead of
     * false.
     */
    @SuppressLint("CheckResult")
    fun ensureFaceShapeAiReady(): Single<Boolean> {
        if (hasLocalSoFile() && hasModelFile()) {
            return Single.just(true)
        } else if (isSoDownloaded || isModelDownloaded) {
            return Single.just(false)
        }

        // The 64-bit or 32-bit library entry is requested, matching the ABI used by soFolderPath.
        val arch = if(isArm64Device) "ymk_face_shape_ai_20220310_lib_64" else "ymk_face_shape_ai_20220310_lib_32";
        val modelId = eyelidModelId

        return Factory.FileListRequest(listOf(modelId, arch)).query()
                .map(Factory.FileListRequest.responseParser())
                .map(::validateResponse)
                .flatMap(object: io.reactivex.functions.Function<FileListResponse, SingleSource<Boolean>> {
                    override fun apply(response: FileListResponse): SingleSource<Boolean> {
                        // Each download method re-checks its own item. If only the library is
                        // missing, the model branch emits true at once and the result depends on
                        // the library download alone.
                        val url = response.getUrl(arch)
                        val fileSize = response.getFileSize(arch)
                        val md5 = response.getMd5(arch)
                        val soDownload = downloadSoLib(url, fileSize, md5)

                        val modelUrl = response.getUrl(modelId)
                        val modelSize = response.getFileSize(modelId)
                        val modelMd5 = response.getMd5(modelId)
                        val modelDownload = downloadModel(modelUrl, modelSize, modelMd5)

                        // True only when both report true; an error in either download fails the
                        // zipped Single.
                        return Single.zip(soDownload, modelDownload) { s, m -> s && m }
                    }

                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
    }

    /**
     * An empty file list makes the chain fail here rather than looking up URLs for ids that are
     * absent.
     */
    private fun validateResponse(result: FileListResponse): FileListResponse {
        if (CollectionUtils.isEmpty(result.files)) {
            throw IllegalArgumentException("download items are empty")
        }
        return result
    }

    /**
     * Returns false, not an error, when a download with the model key is already registered, so a
     * second caller does not start a duplicate.
     */
    fun downloadModel(downloadUrl: String, fileSize: Int, md5: String): Single<Boolean> {
        if (hasModelFile()) {
            return Single.just(true)
        } else if (isModelDownloaded) {
            return Single.just(false)
        }

        Log.debug(TAG, "start download model: $downloadUrl")

        // The model name serves as cache folder, zip name and download key, and isModelDownloaded
        // looks up the same key, so these must stay identical.
        val modelName = eyelidModelName

        return createDownloader(downloadUrl, "$modelName.zip", getDownloadPath(modelName), downloadKeyOf(modelName), fileSize)
            .observeDefault()
            .map(object : io.reactivex.functions.Function<TypedPair.FilePair, Boolean> {
                override fun apply(completeReport: TypedPair.FilePair): Boolean {
                    val outDir = File(eyelidModelFolderPath)
                    if (!outDir.exists()) {
                        Log.info(TAG, "${outDir.mkdirs()}; mkdirs: $outDir")
                    }
                    // A null result from the unzip marks failure. The method then returns false
                    // and skips the cleanup of other versions.
                    val parentDir = UnzipHelper.unzipToDirectory(outDir, completeReport.file)
                    Log.debug(TAG, "SO $outDir; ${completeReport.file.absolutePath}")

                    // Remove model folders of other versions
                    if (parentDir != null) {
                        // Every entry in the default face-shape folder whose name is not the
                        // current version is deleted, so older model folders do not pile up.
                        File(DownloadFolderHelper.getDefaultFaceShapeFolder()).listFiles()?.let {
                            it.forEach {
                                if (!TextUtils.equals(FileUtils2.getName(it), "20210127")) {
                                    FileUtils2.delete(it)
                                }
                            }
                        }
                    }

                    // The MD5 is taken from the downloaded zip, not the unpacked files, and only
                    // after unzipping and cleanup. On a mismatch the unpacked folder is deleted,
                    // so hasModelFile reports false again and a later call downloads anew.
                    try {
                        verifyFileMd5(md5, completeReport.file)
                    } catch (tr: Throwable) {
                        Log.errorThrowable(TAG, "Model MD5 checking failed", tr)
                        FileUtils2.delete(outDir)
                        return false
                    }

                    return parentDir != null
                }
            })
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
    }

    /**
     * Same flow as downloadModel, but for the native library, which is unpacked into soFolder.
     */
    fun downloadSoLib(downloadUrl: String, fileSize: Int, md5: String): Single<Boolean> {
        if (hasLocalSoFile()) {
            return Single.just(true)
        } else if (isSoDownloaded) {
            return Single.just(false)
        }

        Log.debug(TAG, "start download: $downloadUrl")

        val fileName = "libfaceshape"
        // The download key differs from the zip name. isSoDownloaded reads the same key, so
        // changing one needs the other changed too.
        return createDownloader(downloadUrl, "$fileName.zip", getDownloadPath(fileName), downloadKeyOf("libfaceshape1"), fileSize)
            .observeDefault()
            .map(object : io.reactivex.functions.Function<TypedPair.FilePair, Boolean> {
                override fun apply(completeReport: TypedPair.FilePair): Boolean {
                    val outDir = soFolder
                    if (!outDir.exists()) {
                        Log.info(TAG, "${outDir.mkdirs()}; mkdirs: $outDir")
                    }
                    val parentDir = UnzipHelper.unzipToDirectory(outDir, completeReport.file)
                    Log.debug(TAG, "SO $outDir; ${completeReport.file.absolutePath}")

                    // Remove library folders of other versions
                    if (parentDir != null) {
                        // Old native folders are pruned only under the folder for this device's
                        // ABI.
                        File(DownloadFolderHelper.getDefaultFaceShapeNativeFolder(isArm64Device)).listFiles()?.let {
                            it.forEach {
                                if (!TextUtils.equals(FileUtils2.getName(it), "20220310")) {
                                    FileUtils2.delete(it)
                                }
                            }
                        }
                    }

                    // On a mismatch the whole soFolder is removed, which also makes hasLocalSoFile
                    // false for the next attempt.
                    try {
                        verifyFileMd5(md5, completeReport.file)
                    } catch (tr: Throwable) {
                        Log.errorThrowable(TAG, "SO MD5 checking failed", tr)
                        FileUtils2.delete(outDir)
                        return false
                    }

                    return parentDir != null
                }
            })
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
    }

    /**
     * Example: a file name of libfaceshape gives a cache zip at <AI model
     * folder>/libfaceshape/libfaceshape.zip once createCacheFile adds the zip name.
     */
    private fun getDownloadPath(fileName: String) =
        DownloadFolderHelper.getFaceShapeAiModelFolder() + File.separator + fileName

    private fun downloadKeyOf(id: String): DownloadTask2.DownloadTaskKey = DownloadKey.StringKey.of(id)

    private fun createDownloader(
        downloadUrl: String,
        fileNameWithExtension: String,
        cacheFolder: String,
        downloadKey: DownloadTask2.DownloadTaskKey,
        fileSize: Int
    ): DownloadTask {
        // The cache file is created before the task is built, so on a first run the download
        // targets an existing empty file.
        return DownloadUnits.DownloadUnitBuilder()
                .setUri(URI.create(downloadUrl))
                .setFile(createCacheFile(fileNameWithExtension, cacheFolder))
                .setKey(downloadKey)
                .register()
                .setThreads(fileSize)
                .setMaxParallel(RetryConfig.getRetryCount())
                .build(NetworkTaskProvider.getTaskManager())
    }

    /**
     * Chooses both the library id that is requested and the native folder that is used.
     */
    private val isArm64Device: Boolean
        get() = ArchitectureInfo.isArm64()

    private val eyelidModelId: String
        get() = "ymk_face_shape_model_eyelid_20210127"

    private val eyelidModelName: String
        get() = "[QUANT]eyelid_20210127[tf112]"

    // A download unit for the key exists while the download is in progress
    private val isSoDownloaded: Boolean
        get() = DownloadUnits.getUnit(downloadKeyOf("libfaceshape1")) != null

    private val isModelDownloaded: Boolean
        get() = DownloadUnits.getUnit(downloadKeyOf(eyelidModelName)) != null

    /**
     * A null or empty expected MD5 skips the check entirely. The comparison is case-sensitive
     * against the lowercase hex that Guava produces, so the metadata value must be lowercase to
     * match. Every failure, including a read error, is rethrown through Exceptions.of.
     */
    private fun verifyFileMd5(md5: String?, file: File) {
        try {
            val fileMd5 = getFileMd5(file)
            Log.debug(TAG, "Metadata MD5: $md5, file MD5: $fileMd5")

            if (!TextUtils.isEmpty(md5) && !TextUtils.equals(md5, fileMd5)) {
                throw RuntimeException("MD5 check failed")
            }
        } catch (tr: Throwable) {
            throw Exceptions.of(tr)
        }
    }

    /**
     * Hashes the whole file as a byte stream. A read failure is logged and rethrown, which
     * verifyFileMd5 turns into a failed check.
     */
    private fun getFileMd5(file: File): String {
        try {
            val byteSource = Files.asByteSource(file)
            return byteSource.hash(Hashing.md5()).toString()
        } catch (tr: Throwable) {
            Log.errorThrowable(TAG, "Get file MD5 String failed", tr)
            throw Exceptions.of(tr)
        }
    }

    /**
     * Returns the file whether or not it could be created. When it already exists, createNewFile
     * returns false and only an error is logged; an exception is swallowed. Either way the
     * downloader receives a path.
     */
    private fun createCacheFile(name: String, cacheFolder: String): File {
        val file = File(cacheFolder, name)

        file.parentFile?.mkdirs()

        try {
            val succ = file.createNewFile()
            if (succ) {
                Log.info(TAG, "Cache file created: ${file.absolutePath}")
            } else {
                Log.error(TAG, "Failed to create cache file: ${file.absolutePath}")
            }
        } catch (tr: Throwable) {
            Log.errorThrowable(TAG, "Failed to create cache file: ${file.absolutePath}", tr)
        }

        return file
    }

    private const val TAG = "FaceShapeAISoLoadHelper"
}
