/*
 * Downloads makeup looks, templates and SKUs by guid as one RxJava chain and reports what was
 * fetched. download() fetches look and template metadata in batches and starts one queued download
 * per item, or reuses one already registered under that guid. When both finish, it runs
 * post-download steps and fetches the SKUs. It then clears the deleted marks and wraps the items
 * in a DownloadResult. The cancelled flag and the handle collections are shared between download()
 * and cancel(), which both guard them with the instance lock.
 */
package app.download.cache

import androidx.core.util.Pair
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKDownloadLookEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.ShareLookTemplates
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.QueuedDownloadHelper
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2
import com.torletro.youcammakeup.kernelctrl.sku.TaskOptions
import com.google.common.collect.Lists
import com.pf.common.network.DownloadKey
import com.pf.common.network.DownloadTask
import com.pf.common.network.DownloadUnits
import com.pf.common.network.NetworkTaskManager.TaskPriority
import com.pf.common.network.TypedPair
import com.pf.ymk.model.YMKPrimitiveData
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils.LookInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils.PaletteInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils.PatternInfo
import rx.ListenableFutures
import look.download.LookDownloadTracker
import app.util.CollectionUtils
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArraySet

class LookDownloader(builder: Builder) {
    /**
     * Holds only the tasks this instance started itself, not reused ones; download() calls
     * runPostDownload on each once both guid lists finish.
     */
    private val downloadHandles = Lists.newArrayList<QueuedDownloadHelper.QueuedDownloadTask>()
    /**
     * Holds every task the downloads wait on, both new and reused, so cancel() can stop all of
     * them; the copy-on-write set lets cancel() iterate while tasks are added.
     */
    private val activeHandles = CopyOnWriteArraySet<DownloadTask>()
    private var cancelled = false
    /**
     * These are the builder's own list objects, not copies, so later additions through the builder
     * are visible here.
     */
    private val templateGuids: List<String> = builder.getTemplateGuids()
    private val lookGuids: List<String> = builder.getLookGuids()
    private val skuGuids: List<String> = builder.getSkuGuids()
    private val taskPriority: TaskPriority = builder.getTaskPriority()
    private val skipCache: Boolean = builder.isSkipCache()
    private val source: YMKDownloadLookEvent.Source = builder.getSource()

    fun cancel(): Boolean {
        synchronized(this) {
            // cancelled turns true even with no task started yet, so the download stops at its
            // next check.
            cancelled = true
            // cancel() is called on every registered handle
            for (task in activeHandles) {
                task.cancel()
            }
        }
        // Always returns true, because the flag was just set.
        return cancelled
    }

    /**
     * With no SKU guids this yields an empty list at once; otherwise it starts one download per
     * SKU and joins them in a single list through successfulAsList.
     */
    private fun fetchSkuGuids(): Single<List<String>> {
        if (CollectionUtils.isEmpty(skuGuids)) return Single.just(emptyList())
        val downloadSkus = mutableListOf<Single<String>>()
        for (skuGuid in skuGuids) {
            downloadSkus.add(downloadSku(skuGuid))
        }
        return ListenableFutures.successfulAsList(downloadSkus)
    }

    private fun downloadSku(skuGuid: String): Single<String> {
        // Downloads the SKU silently, cancelably and remotely at high priority, and maps the
        // result to the guid taken from its SkuMetadata.
        return SkuManager2.getInstance().downloadSkus(
                TaskOptions.Builder()
                        .setPriority(TaskPriority.HIGH)
                        .setSilent(true)
                        .setCancelable(true)
                        .setRemote(true)
                        .setSourceType("MAKEUP_COLLECTION")
                        .build(),
                skuGuid)
                .map { result ->
                    val metadata: SkuMetadata = result.getValue() as SkuMetadata
                    metadata.getSkuGuid()
                }
                .singleOrError()
                .observeOn(Schedulers.computation())
    }

    // Collects the downloaded guids by kind and unmarks them as deleted, together with the SKU guids
    private fun unmarkDeleted2(resultsAndSkuGuids: Pair<List<DownloadItemInfo>?, List<String>>): Single<List<DownloadItemInfo>> {
        val downloadedItemInfos = resultsAndSkuGuids.first
        val skuIds = resultsAndSkuGuids.second
        val lookIds: MutableList<String> = ArrayList()
        val paletteIds: MutableList<String> = ArrayList()
        val patternIds: MutableList<String> = ArrayList()
        if (downloadedItemInfos != null) {
            for (itemInfo in downloadedItemInfos) {
                val guid = itemInfo.getGuid()
                val processResults = itemInfo.processResult
                // A guid is added once for each process result whose look, palette or pattern info
                // matches it ignoring case, so it can appear more than once. For example, item
                // guid "ABC" with a look info "abc" goes into lookIds.
                for (processResult in processResults) {
                    val lookInfos = processResult.lookInfos
                    if (lookInfos.any { m: LookInfo ->
                                guid.equals(m.guid, ignoreCase = true)
                            }) {
                        lookIds.add(guid)
                    }
                    val paletteInfos = processResult.paletteInfos
                    if (paletteInfos.any { info: PaletteInfo ->
                                guid.equals(info.guid, ignoreCase = true)
                            }) {
                        paletteIds.add(guid)
                    }
                    val patternInfos = processResult.patternInfos
                    if (patternInfos.any { info: PatternInfo ->
                                guid.equals(info.guid, ignoreCase = true)
                            }) {
                        patternIds.add(guid)
                    }
                }
            }
        }
        // The unmark work runs on the network task scheduler, and the same item list is passed on
        // once it completes.
        return PanelDataCenter.unmarkDeleted(lookIds, paletteIds, patternIds, skuIds, NetworkTaskHelper.INSTANCE.getScheduler())
                .toSingleDefault(downloadedItemInfos)
    }

    fun download(progressConsumer: Consumer<TypedPair.ProgressPair>?, progressScheduler: Scheduler?): Single<DownloadResult> {
        // At least one of the three guid lists must be non-empty, otherwise the result is an
        // immediate IllegalArgumentException.
        if (CollectionUtils.isEmpty(lookGuids) && CollectionUtils.isEmpty(templateGuids) && CollectionUtils.isEmpty(skuGuids)) {
            return Single.error(IllegalArgumentException("guid is empty"))
        }
        // download look with look guid
        val downloadLooks = downloadGuids(lookGuids, true, progressConsumer, progressScheduler)
        // download templates with template guid
        val downloadTemplates = downloadGuids(templateGuids, false, progressConsumer, progressScheduler)

        // zip waits for both the look and the template downloads. Each later stage checks
        // cancelled again, so a cancel between stages ends the chain with a CancellationException.
        return Single
                .zip(downloadLooks, downloadTemplates) { lookItemInfos, templateItemInfos ->
                    if (cancelled) throw CancellationException()
                    downloadHandles.forEach {
                        it.runPostDownload()
                    }
                    val downloadedItemInfos: MutableList<DownloadItemInfo> = Lists.newArrayList<DownloadItemInfo>(lookItemInfos)
                    downloadedItemInfos.addAll(templateItemInfos)
                    for (itemInfo in downloadedItemInfos) {
                        val itemGuid = itemInfo.getGuid()
                        // Items whose look type is USERMADE are saved as custom looks before the
                        // SKUs are fetched.
                        if (PanelDataCenter.getLookType2(itemGuid) == PanelDataCenter.LookType.USERMADE) {
                            ShareLookTemplates.saveAsCustomLook(itemGuid)
                        }
                    }
                    downloadedItemInfos
                }
                .flatMap { downloadedItemInfos ->
                    if (cancelled) throw CancellationException()
                    // SKUs are fetched only after all looks and templates have finished, not
                    // alongside them.
                    fetchSkuGuids().flatMap { guids -> combineWithSkus(downloadedItemInfos, guids) }
                }
                .flatMap { resultsAndSkuGuids ->
                    if (cancelled) throw CancellationException()
                    unmarkDeleted2(resultsAndSkuGuids)
                            .map { itemInfos ->
                                wrapResult(itemInfos)
                            }
                }
    }

    private fun downloadGuids(guids: List<String>, isLook: Boolean, progressConsumer: Consumer<TypedPair.ProgressPair>?, progressScheduler: Scheduler?): Single<List<DownloadItemInfo>> {
        return if (CollectionUtils.isEmpty(guids)) {
            Single.just(emptyList())
        } else Observable.fromIterable(Lists.partition(guids, 30))
                .flatMapSingle { guidList ->
                    Factory.GetMakeupItemsByGuids(guidList, false, true)
                            .setPriority(taskPriority)
                            .build()
                }
                .flatMapIterable { it }
                .toList()
                .observeOn(Schedulers.computation())
                .map { metadatas ->
                    if (metadatas.size <= 0) throw YMKNetworkAPI.TemplateNotFoundException("downloadGuids response size is zero")
                    for (metadata in metadatas) {
                        if (metadata.getStatus() == 2) throw YMKNetworkAPI.TemplateVersionTooLowException()
                    }
                    metadatas
                }
                .map { makeupItemMetadatas ->
                    val downloadHandles = mutableListOf<Single<DownloadItemInfo>>()
                    for (metadata: MakeupItemMetadata in makeupItemMetadatas) {
                        val downloadHandle: DownloadTask
                        // The cancelled check and the handle registration happen under the same
                        // lock as cancel(). So a task added after cancel() has run cannot slip
                        // through: cancel() has either already cancelled it, or this check throws.
                        synchronized(this) {
                            if (cancelled) throw CancellationException()
                            // A download already registered under this guid key is reused rather
                            // than started twice.
                            var handle = DownloadUnits.getUnit(DownloadKey.StringKey.of(metadata.getGuid()))
                            if (handle == null) {
                                val task = QueuedDownloadHelper.MakeupDownloadBuilder.create(metadata)
                                        .withPriority(this@LookDownloader.taskPriority)
                                        .withKey(DownloadKey.StringKey.of(metadata.getGuid()))
                                        .withUnitRegistration()
                                        .withFlagValue(isLook)
                                        .withTag(metadata.getGuid())
                                        .withFlagEnabled(skipCache)
                                        .withFlag(false)
                                        .withSourceType(YMKPrimitiveData.SourceType.MAKEUP_COLLECTION)
                                        .withListener(LookDownloadTracker.forLook(source, metadata.getName(), metadata.getSize()))
                                        .start()
                                // this@LookDownloader is needed because the local list of the same
                                // name shadows the field.
                                this@LookDownloader.downloadHandles.add(task as QueuedDownloadHelper.QueuedDownloadTask)
                                handle = task
                            }
                            downloadHandle = handle
                            this@LookDownloader.activeHandles.add(downloadHandle)
                        }
                        // Progress goes to the caller's consumer on its scheduler before the rest
                        // of the work moves to the computation scheduler.
                        downloadHandles.add(downloadHandle
                                .observeOn(progressConsumer, progressScheduler)
                                .observeOn(Schedulers.computation())
                                .map { completeReport: TypedPair.FilePair ->
                                    val handle = (downloadHandle as QueuedDownloadHelper.QueuedDownloadTask).resultOrNull
                                    val key = completeReport.getKey() as DownloadKey.StringKey
                                    val guid = key.value

                                    DownloadItemInfo(guid, (handle as DownloadMakeupHelper.MakeupDownloadTask).processResults, completeReport)
                                })
                    }
                    downloadHandles
                }
                .flatMap { singles -> ListenableFutures.successfulAsList(singles) }
    }

    /**
     * Pairs the item list with the SKU guids so that both reach unmarkDeleted2 as one value.
     */
    private fun combineWithSkus(downloadedItemInfos: List<DownloadItemInfo>, guids: List<String>): Single<Pair<List<DownloadItemInfo>?, List<String>>> {
        return Single.just(Pair.create(downloadedItemInfos, guids))
    }

    /**
     * The success flag is always true here, because failures end the chain as errors instead of
     * producing a result.
     */
    private fun wrapResult(downloadedItemInfos: List<DownloadItemInfo>): DownloadResult {
        return DownloadResult(downloadedItemInfos, true)
    }

    /**
     * Collects the guid lists and options for a LookDownloader. The priority defaults to NORMAL,
     * skipCache to false and the source to UNKNOWN.
     */
    class Builder {
        private val lookGuids: MutableList<String> = ArrayList()
        private val templateGuids: MutableList<String> = ArrayList()
        private val skuGuids: MutableList<String> = ArrayList()
        private var taskPriority = TaskPriority.NORMAL
        private var skipCache = false
        private var source = YMKDownloadLookEvent.Source.UNKNOWN

        fun build(): LookDownloader {
            return LookDownloader(this)
        }

        fun getLookGuids(): List<String> {
            return lookGuids
        }

        fun getTemplateGuids(): List<String> {
            return templateGuids
        }

        fun getTaskPriority(): TaskPriority {
            return taskPriority
        }

        fun getSkuGuids(): List<String> {
            return skuGuids
        }

        fun getSource(): YMKDownloadLookEvent.Source {
            return source
        }

        fun isSkipCache(): Boolean {
            return skipCache
        }

        fun setSource(source: YMKDownloadLookEvent.Source): Builder {
            this.source = source
            return this
        }

        /**
         * Appends to the existing list, so repeated calls add up and duplicate guids are kept.
         */
        fun addLookGuids(guids: List<String>): Builder {
            lookGuids.addAll(guids)
            return this
        }

        fun addTemplateGuids(templateGuids: List<String>): Builder {
            this.templateGuids.addAll(templateGuids)
            return this
        }

        fun addSkuGuids(guids: List<String>): Builder {
            skuGuids.addAll(guids)
            return this
        }

    }

    /**
     * Holds the downloaded items together with a success flag.
     */
    class DownloadResult(private val items: List<DownloadItemInfo>, private val success: Boolean) {

        fun getItems(): List<DownloadItemInfo> {
            return items
        }

        fun isSuccess(): Boolean {
            return success
        }

    }

    /**
     * Holds one downloaded item: its guid, the process results of its download task, and the
     * completion report of that download.
     */
    class DownloadItemInfo(private val guid: String, private val processResults: List<TemplateUtils.ProcessResult>, private val completeReport: TypedPair.FilePair) {

        fun getCompleteReport(): TypedPair.FilePair {
            return completeReport
        }

        fun getGuid(): String {
            return guid
        }

        val processResult: List<TemplateUtils.ProcessResult>
            get() = processResults

    }
}
