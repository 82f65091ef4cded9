package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.net.Uri
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.LookDownloads
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuDao
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2
import com.pf.ymk.model.YMKPrimitiveData
import database.YMKDatabase
import app.imagecache.ClairLibLoader
import makeup.MakeupItemDao
import app.sku.Result2
import app.threading.PfThreadPoolExecutor

class ApplyEffectTestActivity : BaseFragmentActivity() {
    var currentPanel: PfThreadPoolExecutor? = null

    companion object

    /**
     * Holds no state; every call reads the database afresh.
     */
    object EffectPreparer {
        /**
         * Downloads the metadata of the makeup items whose metadata is not
         * stored in the database yet.
         *
         * @return A `Completable` that completes once the downloads are done.
         */
        fun downloadMakeupMetadata(guids: Collection<String>): io.reactivex.Completable {
            val missingGuids = guids.filter { guid ->
                !MakeupItemDao.hasMetadata(YMKDatabase.getReadableDatabase(), guid)
            }
            // When every guid already has metadata, no request is made.
            if (missingGuids.isEmpty()) {
                return io.reactivex.Completable.complete()
            }
            return Factory.MakeupItemMetadataRequest(missingGuids, NetworkTaskHelper.defaultRequestOptions()).fetch()
                .L(Factory.MakeupItemMetadataRequest.metadataListMapper())
                .F(io.reactivex.internal.functions.Functions.identity())
                .d0 { metadata: MakeupItemMetadata ->
                    LookDownloads.createDownloadTask(metadata, YMKPrimitiveData.SourceType.DOWNLOAD).download()
                }
                .n0()
        }

        /**
         * Starts the template download of every given look effect, including
         * its background and effects pack where supported.
         *
         * @return A completed `Completable`.
         */
        fun applyLookEffects(lookEffects: Collection<EffectApplier.EffectItem2>): io.reactivex.Completable {
            for (lookEffect in lookEffects) {
                // A null download URL or look guid becomes an empty string rather than stopping
                // the loop; percent-escapes in the URL are decoded first.
                val downloadUrl = Uri.decode(lookEffect.downloadUrl ?: "")
                val builder = DownloadMakeupHelper.TemplateDownloaderBuilder.create(
                    downloadUrl, lookEffect.lookGuid ?: ""
                )
                    .setContentVersion(lookEffect.contentVersion?.toFloat() ?: 0F)
                    .setOverwrite(true)
                if (EffectApplier.EffectItem2.isBackgroundSupported(lookEffect)) {
                    ClairLibLoader.prepareAsync().f()
                    builder.setBackgroundGuid(lookEffect.bgGuid)
                }
                if (EffectApplier.EffectItem2.isEffectsPackSupported(lookEffect)) {
                    builder.setEffectPackGuid(lookEffect.effectPackGuid)
                }
                // Each download is only started here, not awaited, so the returned value is the
                // same whatever the downloads do.
                builder.build().setAutoApply(true).start()
            }
            return io.reactivex.Completable.complete()
        }

        /**
         * Downloads the SKUs that are not stored in the database yet.
         *
         * @return A `Completable` that completes once the downloads are done.
         */
        fun downloadMissingSkus(guids: Collection<String>): io.reactivex.Completable {
            val skus = SkuDao.get(YMKDatabase.getReadableDatabase(), guids.toList())
            val cachedSku = skus.map { sku -> sku.guid }
            // Example: for guids [a, b, c] with only a stored, guidNotIn is [b, c]; duplicates in
            // guids are kept.
            val guidNotIn = guids.filter { guid -> !cachedSku.contains(guid) }

            // When every SKU is already stored, nothing is downloaded.
            if (guidNotIn.isEmpty()) {
                return io.reactivex.Completable.complete()
            }
            // Each downloaded result is unwrapped with get().
            return SkuManager2.getInstance().downloadSkusHigh(guidNotIn)
                .v0 { result: Result2<SkuMetadata> -> result.get() }
                .n0()
        }
    }
}
