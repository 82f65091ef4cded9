/*
 * A fragment that shows a horizontal list of animated stickers and downloads the missing sticker
 * archives when the user taps one. On every resume, prepareStickerList rebuilds the shared
 * stickerList on an IO thread from bundled defaults, pendingSet guids and template records in the
 * database. loadStickerList then attaches a new StickerSelectAdapter on the main thread. A tap
 * goes to onStickerItemClick2, which starts RxJava download Singles for the tapped item and its
 * next two neighbours, tracked in downloadingGuids and downloadDisposables. Progress comes back as
 * partial adapter updates, completion unzips the archive and marks the item downloaded, and
 * failures open a single retry dialog.
 */
package com.torletro.youperfect.widgetpool.textbubble.submenu

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quavirio.QuaviRioMetadataDao
import quavirio.TemplateRecordDao
import app.trial.AnimationTrialManager
import app.trial.FileCallback as PositionInfoCallback
import app.content.ZipUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.SubscriptionPanelEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CollageLayoutType
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CollageType
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.OrderType
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.unzipped.UnzippedAnimationMetadata
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper
import app.effect.slider.PositionCallback
import app.collage.key.CollageKey
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.AnimatedHelper
import com.torletro.youperfect.pfphotoedit.GLPhotoEditView
import com.torletro.youperfect.pfphotoedit.MaskedPhotoClip
import com.torletro.youperfect.utility.CommonUtils
import com.torletro.youperfect.widgetpool.panel.addphotopanel.AnimationMultiLayer
import com.torletro.youperfect.widgetpool.panel.addphotopanel.MultiLayerPanel
import com.pf.common.network.DownloadTask
import com.pf.common.network.DownloadUnits
import com.pf.common.network.NetworkTaskManager
import com.pf.common.network.TypedPair
import com.pf.common.utility.NetworkUtils
import app.common.DialogManager
import app.util.FileUtils2
import app.common.ImageUtils2
import app.ids.AnimatedEffectFragment as RootParentFragment
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import app.appinfo.PfCommons as ThreadUtils
import app.util.ClickThrottler
import app.util.HangupListeners
import w.dialogs.AlertDialog
import java.io.File
import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Sub menu that lists the animated stickers and downloads the in-place ones on demand.
 */
class StickerSubMenuFragment(
    private val photoEditView: GLPhotoEditView
) : Fragment() {

    /**
     * pendingSet lives in the companion, so every instance shares it. Its guids become in-place
     * items whose thumbnails come from the asset dir and whose images come from the local dir.
     */
    companion object {
        /**
         * Built-in stickers that addDefaultItemsIfEmpty puts first in an empty list. They use
         * asset paths and are created as downloaded and free try. addDefaultStickerItems skips
         * them and leaves them out of remainCount.
         */
        val defaultGuids = arrayListOf("4256e803-c62d-4fa4-902b-d0a8b80bef19", "bf2bfe9a-99c0-4e84-a598-02a37675215f")
        private val pendingSet = ArrayList<String>()
        private val TAG = "StickerSubMenuFragment"
    }

    /**
     * The same instance is handed to each new adapter, so any change here must be followed by a
     * notify call. Indices into it double as adapter positions.
     */
    private val stickerList = arrayListOf<StickerItem>()
    private lateinit var adapter: StickerSelectAdapter
    private lateinit var subMenuView: View
    private var recyclerView:RecyclerView? = null
    private lateinit var multiLayerPanel: MultiLayerPanel
    private lateinit var stickerChangeListener:PositionCallback
    private lateinit var animationStickClicker: PositionInfoCallback
    private var disposable: Disposable? = null
    private val downloadDisposables = CompositeDisposable()
    /**
     * Index last passed to scrollToSticker, set to the current photo sticker by loadStickerList;
     * -1 means none.
     */
    private var pendingScrollIndex = -1
    /**
     * Index of the tapped sticker whose download is pending. onStickerDownloaded only scrolls when
     * this still matches the finished index. scrollToSticker and resetClickedIndex reset it to -1,
     * so only the latest tap acts on completion.
     */
    private var clickedIndex = -1
    lateinit var rootParentFragment:RootParentFragment

    interface RemoveListener{
        fun onRemove(idx:Int)
    }

    /**
     * Lazy, so the database is first opened by whichever query runs first; during a list rebuild
     * that is on an IO thread.
     */
    private val writableDatabase: SQLiteDatabase by lazy { app.ids.YmkDatabase.getWritableDatabase() }

    /**
     * One key, used both to count and to query the animated sticker templates in download order.
     */
    private val animationQuery = CollageKey(
        OrderType.Download,
        CategoryType.ANIMATEDCONTENT,
        CollageType.NONE,
        CollageLayoutType.STICKER
    )
    /**
     * Maps a guid to an item that needs downloading. getDownloadSingle reads url and fileSize from
     * here and fails when the guid is absent. addDefaultStickerItems and onInPlaceQueryResult fill
     * it, and deletion removes entries.
     */
    private val inPlaceItemMap = hashMapOf<String, StickerItem>()

    /**
     * Set while the error dialog is up. The negative button, retry and dismiss each clear it.
     */
    private val errorDialogShowing = AtomicBoolean(false)

    /**
     * thumbPath can be a local file path or a remote thumbnail URL; ImageUtils2.loadInto receives
     * either. stickerPath points at the image.png of the sticker. isRemoval is true only through
     * InPlaceStickerItem, and it decides whether a delete icon can appear.
     */
    open class StickerItem(
        val guid: String,
        val thumbPath: String,
        val stickerPath: String,
        val isPromote: Boolean,
        val isFreeTry: Boolean,
        var isDownloaded: Boolean,
        var url: String = "",
        var fileSize: Int = 0,
        val isRemoval: Boolean = false
    ) {
        // Remote thumbnail address kept beside thumbPath. It is set to an empty string when the
        // metadata has no thumbnail URI.
        var thumbnailUrl: String? = null
    }

    /**
     * Adds download state on top of StickerItem. progress holds the value from the download unit,
     * and the adapter multiplies it by 100 for the bar, so 0.42 shows as 42.
     */
    class InPlaceStickerItem(
        guid: String,
        thumbPath: String,
        stickerPath: String,
        isPromote: Boolean,
        isFreeTry: Boolean,
        isDownloaded: Boolean,
        url: String = "",
        fileSize: Int = 0,
        var isDownloading: Boolean,
        var progress: Float
    ) : StickerItem(guid, thumbPath, stickerPath, isPromote, isFreeTry, isDownloaded,url,fileSize, true)

    /**
     * notSubscribed is stored but never read in this class. stickerChangeListener is lateinit and
     * must be set before the first bind, because every bind attaches click handlers that call it.
     */
    class StickerSelectAdapter(
        private val context: Context,
        private var stickerList: List<StickerItem>,
        private val notSubscribed: Boolean,
        private val removeListener: RemoveListener
    ) : RecyclerView.Adapter<StickerSelectAdapter.StickerViewHolder>() {

        /**
         * Read in every bind, which is why changing it triggers a full notifyDataSetChanged.
         */
        private var deleteEnabled: Boolean = false
        /**
         * Delete clicks go through throttleClick before they reach removeListener.
         */
        private val throttler: ClickThrottler = ClickThrottler()

        lateinit var  stickerChangeListener:PositionCallback

        fun setDeleteEnabled(deleteEnabled: Boolean) {
            this.deleteEnabled = deleteEnabled
            notifyDataSetChanged()
        }

        /**
         * Views are looked up once per holder and reused whenever the holder is recycled.
         */
        class StickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val stickerIcon: ImageView = itemView.findViewById(R.id.sticker_icon)
            val downloadContainer: View = itemView.findViewById(R.id.sticker_download_container)
            val progressBar: ProgressBar = itemView.findViewById(R.id.sticker_progress)
            val downloadButton: View = itemView.findViewById(R.id.sticker_download_button)
            val hotIcon: View = itemView.findViewById(R.id.sticker_hot_icon)
            val deleteIcon: View = itemView.findViewById(R.id.sticker_delete_icon)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
            val stickerItem = LayoutInflater.from(parent.context)
                .inflate(R.layout.animation_sticker_item, parent, false)
            return StickerViewHolder(stickerItem)

        }

        /**
         * Full bind: thumbnail, download state, hot icon, click handlers and delete icon. Every
         * view gets an explicit visibility because recycled holders keep state from their previous
         * item.
         */
        override fun onBindViewHolder(holder: StickerViewHolder, position: Int) {
            val itemInfo = stickerList[position]
            ImageUtils2.loadInto(itemInfo.thumbPath, holder.stickerIcon, R.drawable.img_preloading_animation, true)



            // In-place items show one of three states: downloaded (no overlay), downloading
            // (container with progress), or not started (download button). Other items never show
            // download views.
            if (itemInfo is InPlaceStickerItem) {
                if (itemInfo.isDownloaded) {
                    holder.downloadContainer.visibility = View.GONE
                    holder.downloadButton.visibility = View.GONE
                } else {
                    if (itemInfo.isDownloading) {
                        holder.downloadContainer.visibility = View.VISIBLE
                        holder.downloadButton.visibility = View.GONE
                        holder.progressBar.progress = (itemInfo.progress * 100).toInt()
                    } else {
                        holder.downloadContainer.visibility = View.GONE
                        holder.downloadButton.visibility = View.VISIBLE
                    }
                }
            } else {
                holder.downloadContainer.visibility = View.GONE
                holder.downloadButton.visibility = View.GONE
            }

            // The hot icon appears only on items that are not free try, and only while
            // AnimationTrialManager allows upsell.
            if (itemInfo.isFreeTry || !AnimationTrialManager.isUpsellAllowed()) {
                holder.hotIcon.visibility = View.GONE
            } else {
                holder.hotIcon.visibility = View.VISIBLE
            }

            // The lambdas capture the bind-time position. Tap calls canSelect and long press calls
            // onSelected on the listener set by loadStickerList.
            holder.itemView.setOnClickListener {
                stickerChangeListener.canSelect(position)
            }
            holder.itemView.setOnLongClickListener {
                stickerChangeListener.onSelected(position)
                true
            }

            // The delete icon needs all three of: a removable item, a downloaded item, and delete
            // mode enabled. For example, an in-place item that is still downloading never shows
            // it.
            if (itemInfo.isRemoval && itemInfo.isDownloaded && deleteEnabled){
                holder.deleteIcon.visibility = View.VISIBLE
                holder.deleteIcon.setOnClickListener(throttler.throttleClick {
                    removeListener.onRemove(position)
                })
            }else{
                holder.deleteIcon.visibility = View.GONE
            }
        }

        /**
         * Partial bind. updateDownloadProgress sends the payload "progressBar" only for
         * InPlaceStickerItem entries, so the cast holds there and the thumbnail is not reloaded.
         * An empty payload falls back to the full bind.
         */
        override fun onBindViewHolder(
            holder: StickerViewHolder,
            position: Int,
            payload: MutableList<Any>
        ) {
            if (payload.isEmpty()) {
                onBindViewHolder(holder, position)
                return
            }

            val item = stickerList[position] as InPlaceStickerItem
            if (item.isDownloaded) {
                holder.downloadContainer.visibility = View.GONE
                holder.downloadButton.visibility = View.GONE
            } else {
                if (item.isDownloading) {
                    holder.downloadContainer.visibility = View.VISIBLE
                    holder.downloadButton.visibility = View.GONE
                    holder.progressBar.progress = (stickerList[position] as InPlaceStickerItem).progress.times(100).toInt()
                } else {
                    holder.downloadContainer.visibility = View.GONE
                    holder.downloadButton.visibility = View.VISIBLE
                }
            }
        }

        override fun getItemCount(): Int {
            return stickerList.size
        }

    }

    /**
     * Returns the shared stickerList no matter what the flag is, so loadStickerList gets the same
     * instance the adapter will hold.
     */
    private fun getStickerListAfterDownload(it: Boolean): ArrayList<StickerItem> {
        return stickerList
    }

    /**
     * getAndSet guards the dialog, so a second error arriving while a dialog is up is dropped.
     */
    private fun showDownloadErrorDialog(idx: Int) {
        // Nothing is shown once the fragment or activity is no longer alive, so a late error after
        // leaving the screen is dropped. The message changes when NetworkUtils reports no network.
        if (HangupListeners.isFragmentAlive(this) && HangupListeners.isActivityAlive(
                activity
            ) && !errorDialogShowing.getAndSet(true)
        ) {
            AlertDialog.StyledBuilder(activity!!)
                .setNoTitle()
                .setNegativeButtonRes(R.string.dialog_Ok) { _, _ ->
                    errorDialogShowing.set(false)
                }
                .setPositiveButtonRes(R.string.more_retry) { dialog: DialogInterface, which: Int ->
                    onRetryClick(idx, dialog)
                }
                .setMessageRes(if (NetworkUtils.isNetworkAvailable()) R.string.library_picker_template_download_fail else R.string.network_not_available)
                .setOnDismissListener { errorDialogShowing.set(false) }
                .show()
        }
    }

    /**
     * The flag is cleared before the retry runs, so if the retry fails it can open a new dialog.
     */
    private fun onRetryClick(idx: Int, dialog: DialogInterface) {
        errorDialogShowing.set(false)
        onStickerItemClick2(idx)
    }

    private fun onStickerListError(e: Throwable) {
        Log.e(TAG, "sticker list error", e)
    }


    /**
     * Neighbour downloads report the tapped index here, so Retry restarts the sticker the user
     * tapped rather than the neighbour.
     */
    private fun onDownloadError(idx: Int, e: Throwable) {
        Log.e(TAG, "download error", e)
        showDownloadError(idx)
    }

    /**
     * Runs on the IO thread. Defaults and pending items go in first, and only into an empty list;
     * database records follow. It always returns true.
     */
    private fun prepareStickerList(): Boolean {
        addDefaultItemsIfEmpty()
        addDefaultStickerItems()
        return true
    }

    private fun onNearItemDownloadSuccess(b: Boolean) {

    }


    /**
     * Acts only if this index is still the latest tap and animationStickClicker reports the file
     * as ready; then it scrolls to the sticker and sends the use event.
     */
    private fun onStickerDownloaded(idx: Int, stickerItem: StickerItem, b: Boolean) {
        if (clickedIndex == idx){
            if (animationStickClicker.isFileReady(stickerItem.stickerPath, stickerItem.guid)) {
                scrollToSticker(idx)
                sendUseCountlyEvent(stickerItem.guid)
            }
        }
    }

    private fun onInPlaceDownloadError(idx: Int, e: Throwable) {
        Log.e(TAG, "download error", e)
        showDownloadError(idx)
    }

    /**
     * Used when an item has no url yet. It requests files for all pendingSet guids and moves to
     * the IO scheduler. onInPlaceQueryResult then fills the urls and returns the download for this
     * guid.
     */
    private fun fetchAnimatedFiles(guid: String): Single<TypedPair.FilePair> {
        return AnimatedHelper.getQuaviRioFiles(pendingSet.toList(), CategoryType.ANIMATEDCONTENT, "2.0")
            .observeOn(Schedulers.io())
            .flatMap {
                onInPlaceQueryResult(guid, it)
            }
    }

    private fun onInPlaceDownloaded(item: StickerItem) {
        resetDownloadState(item as InPlaceStickerItem)
    }

    /**
     * Called from doFinally on the main thread after success, error or dispose. Removing the guid
     * from downloadingGuids lets a later tap start a new download. The full item rebind then shows
     * either the finished state or the download button again.
     */
    private fun resetDownloadState(item: InPlaceStickerItem) {
        item.isDownloading = false
        val idx = getIndexOfStickerList2(item.guid)
        val stickerItem = stickerList[idx] as? InPlaceStickerItem
        if (stickerItem is InPlaceStickerItem) {
            adapter.notifyItemChanged(idx)
        }
        downloadingGuids.remove(item.guid)

    }

    /**
     * Unzips into the local animation dir under the guid. The zip is deleted and the item marked
     * downloaded only when unzip succeeds, and any exception is passed on to the caller.
     */
    private fun unzipSticker(stickerItem: StickerItem, input: TypedPair.FilePair): Boolean {
        // The dir string is joined directly to the guid, which matches how stickerPath values are
        // built elsewhere in this class.
        val animationDir = AnimationMultiLayer.getLocalAnimationDir()
        val unzipDir = File("$animationDir${stickerItem.guid}")
        return try {
            ZipUtils.unzip(unzipDir, input.file)
            if (input.file.exists()) {
                FileUtils2.delete(input.file)
            }
            // Runs on the IO thread before the result reaches the main thread. The next bind,
            // triggered by resetDownloadState, sees the item as downloaded.
            stickerItem.isDownloaded = true
            true
        } catch (e: Exception) {
            Log.e(TAG, "unzip error", e)
            throw e
        }
    }

    /**
     * If the template query returns anything, each pendingSet guid gets its list item registered
     * in inPlaceItemMap. Url and size come from metadata queried with tid 0. The download for guid
     * is then returned.
     */
    private fun onInPlaceQueryResult(guid: String, list: List<*>): Single<TypedPair.FilePair>{
        val record = TemplateRecordDao.queryByType(writableDatabase, animationQuery, pendingSet.size)
        if (!record.isNullOrEmpty()){
            pendingSet.forEach {
                inPlaceItemMap[it] = stickerList[getIndexOfStickerList2(it)]
                inPlaceItemMap[it]?.url = QuaviRioMetadataDao.queryMetadata(writableDatabase, 0, it).downloadUri.toString()
                inPlaceItemMap[it]?.fileSize = QuaviRioMetadataDao.queryMetadata(writableDatabase, 0, it).downloadFileSize
            }
        }

        return getDownloadSingle(guid)
    }

    /**
     * The archive is saved as <guid>.zip in the local animation dir; File(...).name keeps only the
     * final name part. The download key "animation_<guid>" is the same key the list builders pass
     * to DownloadUnits, so a rebuilt list picks up the progress of a running task.
     */
    private fun getDownloadSingle(guid: String): Single<TypedPair.FilePair>{
        return try{
            val item = inPlaceItemMap[guid] ?: throw RuntimeException("guid is not in list")
            val downloadDir = AnimationMultiLayer.getLocalAnimationDir()
            val zipFile = File(downloadDir + File("$guid.zip").name)
            val task = AnimatedHelper.createDownload(
                item.url,
                zipFile.name,
                zipFile.parent,
                CommonUtils.getDownloadKey("animation_$guid"),
                item.fileSize,
                NetworkTaskManager.TaskPriority.NORMAL
            )
            // Progress observation is attached before observeDefault returns the Single that
            // carries the outcome. Any exception, including a guid that is not in the map, becomes
            // Single.error and reaches the caller's error handler.
            observeDownload(task, item)
            task.observeDefault()
        }
        catch (e: Exception){
            Single.error(e)
        }
    }

    /**
     * Progress arrives on the main thread and feeds the adapter. Completion and errors of this
     * progress stream are ignored; the outcome comes from task.observeDefault().
     */
    @SuppressLint("CheckResult")
    private fun observeDownload(task: DownloadTask?, item: StickerItem) {
        // A null task attaches nothing.
        task?.also {
            val single = it.observeOn({ progress ->
                val percentage = progress.progress
                updateDownloadProgress(item.guid, percentage.toFloat())
            }, AndroidSchedulers.mainThread())
            single?.subscribe({

            }, {

            })
        }

    }

    /**
     * Items with an empty url take the metadata route first. subscribeOn(IO) keeps the query, the
     * download and the unzip off the main thread.
     */
    private fun loadDownloadSingle(stickerItem: StickerItem): Single<Boolean> {
        val single = if (stickerItem.url.isEmpty()) {
            fetchAnimatedFiles(stickerItem.guid)
        } else {
            getDownloadSingle(stickerItem.guid)
        }
        // Emits true once the files are in place; an unzip failure is passed on as an error.
        return single.map { input -> unzipSticker(stickerItem, input) }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Guids with a download in flight. Callers read and write it on the main thread: the click
     * path, downloadNeighbors, and the doFinally handlers after observeOn(main). It blocks a
     * second download for the same guid.
     */
    private val downloadingGuids = hashSetOf<String>()

    // Starts downloading the stickers that follow the given one.
    private fun downloadNeighbors(item: StickerItem, idx: Int) {
        val neighbors = findNeighbors(item)
        // Skips neighbours that are already downloaded or in flight. In this class, items that are
        // not in-place are always created with isDownloaded true, so the cast below holds for what
        // passes the filter.
        neighbors.filterNot { it.isDownloaded }.filterNot { downloadingGuids.contains(it.guid) }.forEach {
            val inPlaceItem = it as InPlaceStickerItem
            if (!inPlaceItem.isDownloading) {
                inPlaceItem.isDownloading = true
                downloadingGuids.add(it.guid)
                downloadDisposables.add(loadDownloadSingle(it)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally {
                        // Runs on success, error or dispose, so the item never stays stuck in the
                        // downloading state.
                        resetDownloadState(inPlaceItem)
                    }.subscribe({
                        onNearItemDownloadSuccess(
                            it
                        )
                    }, { th -> onDownloadError(idx, th) }))

            }
        }
    }

    /**
     * Returns up to two items directly after the given guid. For example, with 5 items and the
     * guid at index 3, only index 4 is added, because 5 is past the end.
     */
    private fun findNeighbors(item: StickerItem): MutableList<StickerItem>{
        val idx = stickerList.indexOfFirst { it.guid == item.guid }
        val result = arrayListOf<StickerItem>()
        idx.inc().also {
            if (it < stickerList.size) result.add(stickerList[it])
        }
        idx.inc().inc().also {
            if (it < stickerList.size) result.add(stickerList[it])
        }
        return result
    }

    @SuppressLint("CheckResult")
    fun onStickerItemClick2(index: Int) {
        if (index >= stickerList.size || index < 0) return
        val stickerItem = stickerList[index]
        Log.d(TAG, "onStickerItemClick(): sticker guid = ${stickerItem.guid}")
        if (!stickerItem.isDownloaded) {
            clickedIndex = index
            if (!downloadingGuids.contains(stickerItem.guid)) {
                // Same reasoning as in downloadNeighbors: only in-place items can be undownloaded,
                // so the cast holds.
                val inPlaceItem = stickerItem as InPlaceStickerItem
                if (!inPlaceItem.isDownloading) {
                    inPlaceItem.isDownloading = true
                    downloadingGuids.add(stickerItem.guid)
                    downloadDisposables.add(loadDownloadSingle(stickerItem)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally { onInPlaceDownloaded(stickerItem) }
                        .subscribe(
                            { c ->
                                onStickerDownloaded(
                                    index, stickerItem, c
                                )
                            },
                            { th -> onInPlaceDownloadError(index, th) }))
                }
            }
            // Neighbours are prefetched even when the tapped sticker is already downloading.
            downloadNeighbors(stickerItem, index)
        } else {
            downloadNeighbors(stickerItem, index)
            if (animationStickClicker.isFileReady(stickerItem.stickerPath, stickerItem.guid)) {
                scrollToSticker(index)
                sendUseCountlyEvent(stickerItem.guid)
            }
        }

    }
    /**
     * Walks the texture rectangles from index currentObjCount down to 0. It returns the list index
     * of the first visible masked clip found, or -1 when there is none. That index can also be -1
     * when the clip's guid is not in the list.
     */
    private fun findCurrentStickerIndex(): Int {
        for (i in photoEditView.currentObjCount downTo 0) {
            val rect = photoEditView.textureRectangleList[i]
            if (rect is MaskedPhotoClip && rect.isVisibleMask) {
                val index = getIndexOfStickerList2(rect.guid)
                return index
            }
        }
        return -1
    }


    /**
     * Runs on the main thread through observeOn in observeDownload. The "progressBar" payload
     * picks the partial bind, so only the download views refresh.
     */
    fun updateDownloadProgress(guid: String, percentage: Float) {
        val idx = getIndexOfStickerList2(guid)
        val item = stickerList[idx]
        if (item is InPlaceStickerItem) {
            item.progress = percentage
            adapter.notifyItemChanged(idx, "progressBar")
        }
    }

    @UiThread
    private fun loadStickerList(list: ArrayList<StickerItem>?) {
        if (list != null){
            adapter = StickerSelectAdapter(activity!!, stickerList, AnimationTrialManager.isUpsellAllowed(), removeListener)
            recyclerView?.also { recycler ->
                val context: Context = recycler.context
                val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                recycler.layoutManager = layoutManager
                recycler.adapter = adapter
                (recycler.adapter as StickerSelectAdapter).stickerChangeListener = stickerChangeListener
            }
        }


        pendingScrollIndex = findCurrentStickerIndex()
        if (pendingScrollIndex != -1) {
            scrollToSticker(pendingScrollIndex)
        }
    }

    /**
     * Returns the first index whose guid matches, or -1 when none does. A null guid matches
     * nothing, since every item guid is non-null.
     */
    private fun getIndexOfStickerList2(guid: String?): Int {
        val idx = stickerList.count {
            it.guid == guid
        }

        if (idx == 0) {
            return -1
        }

        return stickerList.indexOfFirst { it.guid == guid }
    }

    /**
     * Wraps the list build so that onResume can run it off the main thread.
     */
    private fun createStickerListSingle(): Single<Boolean> {
        return Single.fromCallable { prepareStickerList() }.subscribeOn(Schedulers.io())
    }

    @WorkerThread
    private fun addDefaultStickerItems() {
        val localAnimationDir =  AnimationMultiLayer.getLocalAnimationDir()
        val localFileList = File(localAnimationDir).listFiles()?.map { it.name } ?: listOf()
        val totalCount = TemplateRecordDao.countByType(writableDatabase, animationQuery)
        val remainCount = totalCount - (stickerList.size - defaultGuids.size)
        val addItems = linkedMapOf<String, StickerItem>()
        val records = TemplateRecordDao.queryByType(writableDatabase, animationQuery, remainCount)
        if (records.isNullOrEmpty()){
            return
        }

        for (i in remainCount.dec() downTo 0) {
            val record = records[i]
            // Guids already in inPlaceItemMap, among the defaults or already listed as ready
            // stickers are skipped, so rebuilding on resume does not add them twice.
            if (!inPlaceItemMap.containsKey(record.guid)
                && !defaultGuids.contains(record.guid)
                && stickerList.none { it !is InPlaceStickerItem && it.guid == record.guid }){

                record.metadata?.also {
                    val stickerDir = AnimationMultiLayer.getLocalAnimationDir() + record.guid + File.separator
                    val stickerData = "${stickerDir}image.png"
                    val metaData = it as UnzippedAnimationMetadata
                    val deco = metaData.getFile(UnzippedAnimationMetadata.FileType.IMAGE)
                    val thumbnail = metaData.getFile(UnzippedAnimationMetadata.FileType.THUMBNAIL)
                    val thumbil = QuaviRioMetadataDao.queryMetadata(writableDatabase, record.tid, record.guid)
                    var thumbnailUrl = thumbil?.thumbnailUri?.toString() ?: ""
                    // Thumbnail source: pendingSet guids use the asset dir, guids with a local
                    // folder use the local thumbnail, and anything else uses the remote URL.
                    val thumbnailPath = when {
                        pendingSet.contains(record.guid) -> "${AnimationMultiLayer.getAssetAnimationDir()}${record.guid}${File.separator}thumbnail.png"
                        localFileList.contains(record.guid) -> "${AnimationMultiLayer.getLocalAnimationDir()}${record.guid}${File.separator}thumbnail.png"
                        else -> thumbnailUrl
                    }
                    val promote = QuaviRioMetadataDao.queryMetadata(writableDatabase, record.tid, record.guid)

                    val isFreeTry = promote?.isFreeTry?:false
                    // Stickers that are not free try are left out entirely while premium content
                    // is disabled.
                    if (!isFreeTry && !CommonUtils.isPremiumContentEnabled()) {
                        return@also
                    }

                    val isInPromoteOrder = isInPromoteOrder(record.guid)

                    // A download unit that still exists under this guid's key marks the item as
                    // downloading and restores its progress after a rebuild.
                    val progress = DownloadUnits.getUnit(CommonUtils.getDownloadKey("animation_${record.guid}"))
                    var isDownloading = false
                    var percentage = 0f
                    if (progress != null) {
                        isDownloading = true
                        percentage = progress.progress.toFloat()
                    }
                    // An item becomes in-place when either its image or its thumbnail file is
                    // missing. isDownloaded is true when the local dir already has a folder for
                    // the guid.
                    val newItem: StickerItem = if (deco == null || !deco.exists() || thumbnail == null || !thumbnail.exists()) {
                        val inPlaceItem = InPlaceStickerItem(
                            record.guid, thumbnailPath, stickerData,
                            isInPromoteOrder, isFreeTry, localFileList.contains(record.guid),
                            isDownloading = isDownloading, progress = percentage
                        )
                        inPlaceItem.url = QuaviRioMetadataDao.queryMetadata(writableDatabase, record.tid, record.guid).downloadUri.toString()
                        inPlaceItem.fileSize = QuaviRioMetadataDao.queryMetadata(writableDatabase, record.tid, record.guid).downloadFileSize
                        inPlaceItemMap[record.guid] = inPlaceItem
                        inPlaceItem
                    } else {
                        StickerItem(record.guid, thumbnailPath, deco.path, isInPromoteOrder, isFreeTry, true)
                    }
                    newItem.thumbnailUrl = thumbnailUrl
                    addItems[record.guid] = newItem
                }
            }
        }
        // Guids in the promote sticker order are appended first, in that order, and taken out of
        // addItems. The rest follow in addItems order, except pendingSet guids.
        val promoteStickerOrder: ArrayList<String>? = IAPPrefHelper.getPromoteStickerOrder()?.list
        promoteStickerOrder?.forEach {
            val item = addItems[it] ?: return@forEach
            stickerList.add(item)
            addItems.remove(it)
        }
        addItems.forEach {
            if (!pendingSet.contains(it.key)) {
                stickerList.add(it.value)
            }
        }
    }

    /**
     * Adds the built-in and in-place stickers while the list is still empty.
     */
    private fun addDefaultItemsIfEmpty(){
        // The early return means defaults and pending items are added only once per list lifetime,
        // even though onResume rebuilds on every resume.
        if (stickerList.isNotEmpty()) return
        val localAnimationDir =  AnimationMultiLayer.getLocalAnimationDir()
        val localFileList = File(localAnimationDir).listFiles()?.map { it.name } ?: listOf()
        defaultGuids.forEach {
            val thumbnailPath = "${AnimationMultiLayer.getAssetAnimationDir()}${it}${File.separator}thumbnail.png"
            val stickerData = "${AnimationMultiLayer.getAssetAnimationDir()}${it}${File.separator}image.png"
            val newItem = StickerItem(it, thumbnailPath, stickerData, isPromote = false, isFreeTry = true, isDownloaded = true)
            stickerList.add(newItem)
        }
        val promoteStickerOrder: ArrayList<String>? = IAPPrefHelper.getPromoteStickerOrder()?.list
        // pendingSet guids that appear in the promote sticker order are skipped here. Their
        // thumbnail comes from the asset dir and their image from the local dir.
        pendingSet.forEach { guid ->
            if (promoteStickerOrder?.contains(guid) == true){
                return@forEach
            }
            val progress = DownloadUnits.getUnit(CommonUtils.getDownloadKey("animation_$guid"))
            var percentage = 0f
            var isDownloading = false
            if (progress != null) {
                isDownloading = true
                percentage = progress.progress.toFloat()
            }
            val thumbnailPath = "${AnimationMultiLayer.getAssetAnimationDir()}${guid}${File.separator}thumbnail.png"
            val stickerData = "${AnimationMultiLayer.getLocalAnimationDir()}${guid}${File.separator}image.png"
            val newItem = InPlaceStickerItem(guid, thumbnailPath, stickerData, isPromote = false, isFreeTry = true, isDownloaded = localFileList.contains(guid), isDownloading = isDownloading, progress = percentage)
            stickerList.add(newItem)
        }
    }

    /**
     * Checks the guid against the promote effect order list in IAPPrefHelper. With no list stored,
     * the answer is false.
     */
    private fun isInPromoteOrder(guid: String): Boolean{
        IAPPrefHelper.getPromoteEffectOrder()?.list?.also {
            it.forEach {
                if (it == guid){
                    return true
                }
            }
        }
        return false
    }

    /**
     * Only in-place items can be removed; anything else returns early. It reports the guid to
     * onStage, drops it from the map and the list, and notifies the removal. onStart runs once no
     * downloaded removable item remains.
     */
    private val removeListener = object : RemoveListener {
        override fun onRemove(idx: Int) {
            val record = stickerList[idx] as? InPlaceStickerItem ?: return
            animationStickClicker.onStage(record.guid)
            inPlaceItemMap.remove(record.guid)
            stickerList.removeAt(idx)
            adapter.notifyItemRemoved(idx)
            if (!hasDownloadedInPlaceItem()) {
                animationStickClicker.onStart()
            }
        }
    }

    /**
     * isRemoval is true only for in-place items, so this asks whether any in-place sticker is on
     * disk.
     */
    private fun hasDownloadedInPlaceItem(): Boolean{
        stickerList.forEach {
            if (it.isRemoval && it.isDownloaded){
                return true
            }
        }
        return false
    }


    /**
     * Posts through runOnUiThread so that callers on any thread can reach the dialog code.
     */
    fun showDownloadError(idx: Int) {
        ThreadUtils.runOnUiThread {
            showDownloadErrorDialog(idx)
        }
    }

    fun setMultiLayerPanel(panel: MultiLayerPanel) {
        multiLayerPanel = panel
    }

    fun setClickedIndex(index: Int){
        clickedIndex = index
    }

    /**
     * The adapter is lateinit and only exists after loadStickerList has run with a non-null list,
     * so calling this earlier throws.
     */
    fun setDeleteEnabled(deleteEnabled: Boolean){
        adapter.setDeleteEnabled(deleteEnabled)
    }

    fun setStickerChangeListener(stickerListShow: PositionCallback){
        stickerChangeListener = stickerListShow
    }

    fun setAnimationStickClicker(animationStickClicker: PositionInfoCallback){
        this.animationStickClicker = animationStickClicker
    }

    /**
     * The view exists by this point, so findRecyclerView can find the list. Until then
     * recyclerView stays null, and every use of it is null-safe.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        findRecyclerView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        subMenuView = inflater.inflate(R.layout.animation_submenu_sticker, container, false)
        return subMenuView
    }



    /**
     * Disposing the subscriptions fires their doFinally handlers, which reset download state.
     * clickedIndex is cleared so that no completion scrolls.
     */
    override fun onDestroy() {
        super.onDestroy()
        clickedIndex = -1
        disposable?.dispose()
        downloadDisposables.clear()
    }

    override fun onResume() {
        super.onResume()

        DialogManager.getInstance().showWithTimeout(activity, null, 500)

        // The list is rebuilt on every resume, off the main thread, so the recycler lets go of the
        // adapter that binds it until loadStickerList attaches a new one. The loading dialog is
        // hidden in doFinally whether the build succeeds or fails.
        recyclerView?.adapter = null
        disposable = createStickerListSingle()
            .subscribeOn(Schedulers.io())
            .map { getStickerListAfterDownload(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { DialogManager.getInstance().hideIfNotPaused(activity) }
            .subscribe(
                { loadStickerList(it) },
                { th -> onStickerListError(th) })
    }

    /**
     * Resetting clickedIndex stops a pending download completion from scrolling again later.
     */
    fun scrollToSticker(index: Int){
        pendingScrollIndex = index
        clickedIndex = -1
        recyclerView?.also {
            it.scrollToPosition(index)
        }
    }

    /**
     * Passes the list and the guids of visible photo stickers that are not free try to the preview
     * update, along with rootParentFragment, which must already be set.
     */
    fun addAnimatedContent(addedGuid: String) {
        AnimatedHelper.updateAnimationStickerPreviewInfo(stickerList, collectInPlaceGuidsInPhoto(), rootParentFragment, addedGuid)
    }

    /**
     * Keeps visible masked clips whose sticker is listed and not free try. LinkedHashSet keeps
     * their order and drops repeated guids.
     */
    private fun collectInPlaceGuidsInPhoto(): LinkedHashSet<String>{
        return photoEditView.textureRectangleList
            .filter {
                (it is MaskedPhotoClip) &&
                        it.isVisibleMask &&
                        isStickerNotFreeTry(it.guid)
            }
            .mapNotNullTo(LinkedHashSet()) { (it as MaskedPhotoClip).guid }
    }

    fun findRecyclerView(){
        recyclerView = view?.findViewById(R.id.stickerSelectRecycleView)
    }

    fun resetClickedIndex()
    {
        clickedIndex = -1
    }

    private fun sendUseCountlyEvent(guid:String){
        Log.d("XOXO", "sendUseCountlyEvent: ")
    }

    /**
     * Guids that are unknown or out of range count as free try, so they return false.
     */
    private fun isStickerNotFreeTry(guidInfo:String?): Boolean {
        val index = getIndexOfStickerList2(guidInfo)
        if ((index < 0) || (index >= stickerList.size) || stickerList[index].isFreeTry){
            return false
        }
        return true
    }

    /**
     * Shows the try-before-buy view with a close callback and sends a subscription panel event for
     * the animation page.
     */
    fun openAnimationPanel(activity: FragmentActivity?, guidInfo: String) {
        rootParentFragment.showTryBeforeBuy {
            closeAnimationPanel()
        }
        SubscriptionPanelEvent.Builder().withPage("photoedit_animation_panel").send()

    }

    /**
     * Passing null to hideTryBeforeBuy means no callback is attached to the hide.
     */
    private fun closeAnimationPanel() {
        rootParentFragment.hideTryBeforeBuy(null)
    }
}
