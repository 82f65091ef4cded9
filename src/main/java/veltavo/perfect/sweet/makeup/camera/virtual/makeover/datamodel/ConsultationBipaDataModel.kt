package veltavo.perfect.sweet.makeup.camera.virtual.makeover.datamodel

import android.util.Pair
import androidx.annotation.WorkerThread
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper
import com.pf.common.downloader.UnzipHelper
import com.pf.common.network.DownloadKey
import com.pf.common.network.DownloadTask
import com.pf.common.network.DownloadTask2
import com.pf.common.network.DownloadUnits.DownloadUnitBuilder
import com.pf.common.network.NetworkTaskManager
import com.pf.common.network.TypedPair
import com.pf.common.utility.DatabaseSharedPreferences
import com.pf.common.utility.Log
import app.content.ZipUtils
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.net.URI
import network.NetworkTaskProvider
import network.RetryConfig
import app.response.PageMapResponse
import app.response.PrivacyConsent
import app.util.ObjUtils
import app.util.PreferencesWrapper
import app.util.StringUtils2

internal object ConsultationBipaDataModel {
    /**
     * Set only by markBipaPrepared and never reset here; it is not persisted, so after a process
     * restart it is false even though the stored paths remain.
     */
    var isPreparedBipaData: Boolean = false
    /**
     * Only stored and returned through setForceBipa and isForceBipa; nothing in this object acts
     * on it.
     */
    private var forceBipa: Boolean = false
    private const val TAG = "BipaDataModel"
    private const val KEY_IS_BIPA_ON = "is_bipa_on"
    private const val KEY_WEB_PAGE_PATH = "web_page_path"
    private const val KEY_PRIVACY_PAGE_PATH = "privacy_page_path"
    private const val KEY_SELECTED_STATE = "selected_state"
    private val ymkChannel: NetworkTaskHelper.NetworkTaskContext by lazy {
        NetworkTaskHelper.getYmkChannel()
    }
    /**
     * Preference store named after TAG that holds the four KEY_ values; opened on first use.
     */
    private val bipaPreference by lazy {
        PreferencesWrapper(DatabaseSharedPreferences.getInstance(TAG))
    }

    @JvmStatic
    fun setForceBipa(forceBipa: Boolean) {
        this.forceBipa = forceBipa
    }

    private fun getBipaInfoResponseSingle(country: String, state: String, brandId: String): Single<PrivacyConsent> {
        return Factory.getBIPAInfoTaskBuilder(ymkChannel, country, state, brandId)
    }

    @JvmStatic
    fun triggerPrepareBipaDialogData(country: String, state: String, brandId: String): Completable {
        Log.debug(TAG, "triggerPrepareBipaDialogData() isPreparedBipaData = $isPreparedBipaData")

        return if (isPreparedBipaData) {
            Completable.complete()
        } else {
            return prepareBipaDialogData(country, state, brandId).ignoreElement()
        }
    }

    @JvmStatic
    fun prepareBipaDialogData(country: String, state: String, brandId: String): Single<Boolean> {
        Log.debug(TAG, "country = $country, state = $state, brandId = $brandId")

        return getBipaInfoResponseSingle(country, state, brandId)
            .observeOn(Schedulers.io())
            .flatMap { onBipaInfoResponse(it) }
    }

    private fun onBipaInfoResponse(response: PrivacyConsent): SingleSource<Boolean> {
        Log.debug(TAG, "response.consentPGID = " + response.consentPGID + ", response.ppPGID = " + response.ppPGID + ", response.on = " + response.on)

        // The order is consent page first, then privacy page; mapPromotionPageIds emits pages in
        // this order.
        val pgidList = listOf(response.consentPGID, response.ppPGID)
        // Saved before the branch, so an off response makes isBipaOn false and getPagePaths
        // returns empty strings even if older paths are still stored.
        ConsultationBipaDataModel.saveBipaOn(response.on)

        return if (response.on && !StringUtils2.isEmpty(response.consentPGID) && !StringUtils2.isEmpty(response.ppPGID)) {
            // Download every page, then mark the dialog data as prepared
            Factory.PromotionPagesTask(pgidList)
                .build()
                .flatMapObservable { promotionPageItems -> mapPromotionPageIds(pgidList, promotionPageItems) }
                .flatMapCompletable { pageItem -> downloadPageItem(response, pageItem) }
                .andThen(Single.fromCallable { markBipaPrepared() })
        } else {
            // isPreparedBipaData stays false here, so a later triggerPrepareBipaDialogData asks
            // again.
            Single.just(false)
        }
    }

    private fun mapPromotionPageIds(pgidList: List<String>, promotionPageItems: PageMapResponse.PageMap): ObservableSource<PageMapResponse.Page> {
        // Emits one page per id in list order, each looked up in the same page map.
        return Observable.fromIterable(pgidList)
            .map { getPromotionPageItem(promotionPageItems, it) }
    }

    private fun getPromotionPageItem(promotionPageResponse: PageMapResponse.PageMap, pgid: String): PageMapResponse.Page {
        return promotionPageResponse.getPage(pgid)
    }

    private fun downloadPageItem(response: PrivacyConsent, pageItem: PageMapResponse.Page): CompletableSource {
        Log.debug(TAG, "pageItem.id = " + pageItem.id)

        val downloadUrl = ObjUtils.safe(pageItem.zipUrl)
        // The id prefix keeps two pages with the same zip name apart in the shared cache folder,
        // e.g. id "p1" and url ".../page.zip" give "p1_page.zip".
        val fileNameWithExtension = "${pageItem.id}_${File(pageItem.zipUrl).name}"
        val cacheFolder = getDownloadFolder()
        val downloadKey = DownloadKey.StringKey.of(ObjUtils.safe(pageItem.id))

        val downloadTask = createBipaDownloader(
            downloadUrl, fileNameWithExtension,
            cacheFolder, downloadKey, NetworkTaskManager.TaskPriority.HIGH)

        // The caller's flatMapCompletable may run both page downloads at once. Each completed
        // report is unzipped and its path saved, and ignoreElements turns the stream into a
        // completion signal.
        return downloadTask.observeDefault().toObservable()
            .observeOn(Schedulers.io())
            .map { toDownloadedFile(pageItem, it) }
            .map { onPageItemDownloaded(pageItem, response, it) }
            .ignoreElements()
    }

    private fun toDownloadedFile(pageItem: PageMapResponse.Page, completeReport: TypedPair.FilePair): File {
        Log.debug(TAG, "download completed! filePath = " + completeReport.getFile().path)

        return finishDownload(pageItem, completeReport)
    }

    private fun onPageItemDownloaded(pageItem: PageMapResponse.Page, response: PrivacyConsent, file: File) {
        Log.debug(TAG, "pageItemId = " + pageItem.id + ", prepareBipaDialogData() success! file path = " + file.path)

        // The id is compared with consentPGID first, so if both ids are equal only the web page
        // path is saved.
        when (pageItem.id) {
            response.consentPGID -> {
                ConsultationBipaDataModel.saveWebPagePath(file.absolutePath)
            }
            response.ppPGID -> {
                ConsultationBipaDataModel.savePrivacyPagePath(file.absolutePath)
            }
        }
    }

    /**
     * Reached only after every page download, unzip and path save has completed.
     */
    private fun markBipaPrepared(): Boolean {
        isPreparedBipaData = true
        return true
    }

    @WorkerThread
    private fun finishDownload(pageItem: PageMapResponse.Page, downloadReport: TypedPair.FilePair): File {
        val folder = unzipPageItem(pageItem, downloadReport.getFile())
        if (!downloadReport.getFile().delete()) {
            Log.error(TAG, "delete downloaded zip file fail")
        }
        return folder
    }

    private fun unzipPageItem(pageItem: PageMapResponse.Page, srcFile: File): File {
        // The destination is the download folder plus the page id, and the value UnzipHelper
        // returns becomes the stored page path.
        val dstFolder = File(getPageItemFolder(pageItem.id))
        dstFolder.mkdirs()
        ZipUtils.createNoMediaFile(dstFolder)
        return UnzipHelper.unzipToDirectory(dstFolder, srcFile)
    }

    @JvmStatic
    fun getPagePaths(): Single<Pair<String, String>> {
        // The stored paths are read on the io scheduler, since the getters are marked as
        // worker-thread methods.
        return Single.fromCallable { createPagePathPair() }
            .subscribeOn(Schedulers.io())
            .map { buildLocalPagePaths(it) }
    }

    private fun buildLocalPagePaths(pathPair: Pair<String, String>): Pair<String, String> {
        val webPagePath = pathPair.first
        val privacyPagePath = pathPair.second

        Log.debug(TAG, "web page folder path = $webPagePath, privacyPagePath = $privacyPagePath")

        val separator = File.separator
        // Needs the on flag and both stored paths; if any is missing, both URLs come back as empty
        // strings.
        return if (isBipaOn() && !StringUtils2.isEmpty(webPagePath) && !StringUtils2.isEmpty(privacyPagePath)) {
            val webPageUrl = "file://$webPagePath$separator" + "index.html?locale=" + QuickLaunchPreferenceHelper.ConsultationPrefs.getLanguage()
            val privacyPageUrl = "file://$privacyPagePath$separator" + "index.html?locale=" + QuickLaunchPreferenceHelper.ConsultationPrefs.getLanguage()

            Pair(webPageUrl, privacyPageUrl)
        } else {
            Pair("", "")
        }
    }

    private fun createCacheFile(fileNameWithExtension: String, cacheFolder: String): File {
        // Parent folders are created first so createNewFile has a directory to write into.
        val fileToDownload = File(cacheFolder, fileNameWithExtension)

        fileToDownload.parentFile?.mkdirs()

        try {
            // createNewFile returns false when the file already exists; that case and an
            // IOException are only logged and the same File is returned.
            if (fileToDownload.createNewFile()) {
                Log.debug(TAG, "Cache file created: " + fileToDownload.absolutePath)
            } else {
                Log.error(TAG, "Failed to create cache file: " + fileToDownload.absolutePath)
            }
        } catch (e: IOException) {
            Log.error(TAG, "Failed to create cache file: " + fileToDownload.absolutePath)
        }

        return fileToDownload
    }

    @JvmStatic
    @WorkerThread
    fun saveBipaOn(on: Boolean) {
        bipaPreference.setBoolean(KEY_IS_BIPA_ON, on)
    }

    @JvmStatic
    @WorkerThread
    fun saveSelectedState(state: String) {
        bipaPreference.setString(KEY_SELECTED_STATE, state)
    }

    @JvmStatic
    @WorkerThread
    fun savePrivacyPagePath(path: String) {
        bipaPreference.setString(KEY_PRIVACY_PAGE_PATH, path)
    }

    @JvmStatic
    @WorkerThread
    fun saveWebPagePath(path: String) {
        bipaPreference.setString(KEY_WEB_PAGE_PATH, path)
    }

    @JvmStatic
    fun isForceBipa(): Boolean {
        return forceBipa
    }

    /**
     * Ends with a separator, so getPageItemFolder can append the id directly, e.g.
     * ".../download/BIPA/p1".
     */
    private fun getDownloadFolder(): String = Globals.getInstance().filesDir.absolutePath + File.separator + "download" + File.separator + "BIPA" + File.separator

    private fun getPageItemFolder(pgid: String): String = getDownloadFolder() + pgid

    private fun createPagePathPair(): Pair<String, String> = Pair(getWebPagePath(), getPrivacyPagePath())

    @JvmStatic
    @WorkerThread
    fun getPrivacyPagePath(): String = bipaPreference.getString(KEY_PRIVACY_PAGE_PATH, "") ?: ""

    @JvmStatic
    @WorkerThread
    fun getSelectedState(): String = bipaPreference.getString(KEY_SELECTED_STATE, "") ?: ""

    @JvmStatic
    @WorkerThread
    fun getWebPagePath(): String = bipaPreference.getString(KEY_WEB_PAGE_PATH, "") ?: ""

    @JvmStatic
    @WorkerThread
    fun isBipaOn(): Boolean = bipaPreference.getBoolean(KEY_IS_BIPA_ON, false)

    @JvmStatic
    fun createBipaDownloader(downloadUrl: String, fileNameWithExtension: String, cacheFolder: String, downloadKey: DownloadTask2.DownloadTaskKey, taskPriority: NetworkTaskManager.TaskPriority): DownloadTask {
        return DownloadUnitBuilder()
            .setUri(URI.create(downloadUrl))
            .setFile(createCacheFile(fileNameWithExtension, cacheFolder))
            .setKey(downloadKey)
            .register()
            .setPriority(taskPriority)
            .setMaxParallel(RetryConfig.getRetryCount())
            .build(NetworkTaskProvider.getTaskManager())
    }
}
