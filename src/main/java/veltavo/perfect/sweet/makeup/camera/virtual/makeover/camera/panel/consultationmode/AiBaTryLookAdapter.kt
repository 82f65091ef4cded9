/*
 * Shows suggested looks as a list of thumbnails with a similarity percentage, and downloads and
 * applies the chosen look on the live camera. useLook resolves a look id through AiBaUtils and
 * downloads its package only when the local copy is a default one. While it downloads,
 * DownloadProgressConsumer posts progress to a DownloadProgressListener on the UI thread, and
 * WeakProgressListener draws it on the matching row. TemplateLookCallback records which template
 * look id the package maps to, and applyLook later reads that mapping through
 * AiBaUtils.getLookIdForResponse. So for a look that isn't yet local, useLook must finish before
 * applyLook can find it; applyLook then downloads effects, decodes them and submits them to the
 * camera.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.MainThread
import androidx.recyclerview.widget.RecyclerView
import app.colorlist.ItemListAdapter
import app.colorlist.SelectableAdapter
import app.content.AiBaUtils
import app.futures.ChainedFuture
import rx.ErrorConsumers
import app.share.FullCameraCtrl
import app.util.CollectionUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.LookEffectPanel
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import com.bumptech.glide.Glide
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper
import com.google.common.util.concurrent.AsyncFunction
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.pf.common.network.NetworkTaskManager
import com.pf.common.network.TypedPair
import com.pf.common.utility.Log
import com.pf.makeupcam.camera.ApplyEffectCtrl
import com.pf.ymk.model.YMKPrimitiveData
import java.lang.ref.WeakReference

open class AiBaTryLookAdapter(activity: Activity, items: List<AiBaTryLookAdapter.LookItem>) :
    ItemListAdapter<AiBaTryLookAdapter.LookItem, AiBaTryLookAdapter.LookViewHolder>(activity, AiBaTryLookAdapter.ViewType.values().toList()) {

    /**
     * getItemViewType always returns LOOK.ordinal, so every row is built by this one factory.
     */
    enum class ViewType : SelectableAdapter.ViewHolderFactory<LookViewHolder> {
        LOOK {
            override fun createViewHolder(inflater: LayoutInflater?, parent: ViewGroup?): LookViewHolder {
                // The inflater argument is not used; the layout is inflated from the parent's
                // context and is not attached, so RecyclerView can add it itself.
                val view = LayoutInflater.from(parent?.context).inflate(
                    R.layout.item_ai_ba_try_look,
                    parent,
                    false
                )
                return LookViewHolder(view)
            }
        }
    }

    init {
        // The list is fixed at construction; indexOfLook and the selection checks work on these
        // items.
        setItems(items)
    }

    class LookViewHolder(itemView: View) : SelectableAdapter.SelectableViewHolder(itemView) {
        val thumbnail: ImageView = itemView.findViewById(R.id.similarLookImage)
        val percentText: TextView = itemView.findViewById(R.id.similarPercentText)
        val progressContainer = itemView.findViewById<View>(R.id.progressBarContainer)
        val progressBar = itemView.findViewById<ProgressBar>(R.id.progressBar)

        @SuppressLint("SetTextI18n")
        fun bind(item: LookItem) {
            // Holders are recycled, so the progress overlay is cleared first; otherwise a bar left
            // from another look's download would show on this row.
            resetProgress()
            Glide.with(thumbnail)
                .load(item.imageUrl)
                .apply(com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.store_natural_default))
                .into(thumbnail)
            // A similarity of 87 shows as "87%".
            percentText.text = item.similarPercentage.toString() + "%"
        }

        fun resetProgress() {
            setProgressVisible(false)
            progressBar.progress = 0
        }

        fun setProgress(percent: Int) {
            // Values outside 0..100 are ignored and the bar keeps its last value; for example 150
            // changes nothing.
            if (percent < 0 || percent > 100) {
                return
            }
            val visible = progressContainer.visibility == View.VISIBLE
            // The overlay is shown on the first valid progress value, so a row only shows a bar
            // once a download reports.
            if (!visible) {
                setProgressVisible(true)
            }
            progressBar.progress = percent
        }

        override fun bindClickListeners(position: Int) {
            itemView.setOnClickListener {
                // adapterPosition is negative while the holder is not bound to an item, so taps
                // during removal or rebinding do nothing; the position argument is not used.
                if (adapterPosition < 0) return@setOnClickListener
                runClickAction()
            }
        }

        fun setProgressVisible(visible: Boolean) {
            progressContainer.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    class LookItem(
        val lookId: String = "",
        val imageUrl: String = "",
        val similarPercentage: Int = 0,
        val zipUrl: String = ""
    ) : ItemListAdapter.ListItem

    override fun getItemViewType(position: Int): Int {
        return ViewType.LOOK.ordinal
    }

    override fun onBindViewHolder(holder: LookViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Both activated and selected follow the selection, so the row's state drawables can react
        // to either state.
        holder.itemView.isActivated = isSelectedPosition(position)
        holder.itemView.isSelected = isSelectedPosition(position)
        holder.bind(getItem(position) as LookItem)
    }

    fun useLook(activity: Activity, lookId: String, zipUrl: String, downloadProgressListener: DownloadProgressListener) : io.reactivex.Single<String> {
        return if (activity is BaseFragmentActivity) {
            // The requested id is first mapped through AiBaUtils. firstOrError takes only the
            // first emitted look and fails if none is emitted. doFinally calls onCompleted after
            // success, error or disposal. For any other activity type, the error Single is
            // returned without notifying the listener.
            PanelDataCenter.getLookAsync(AiBaUtils.getLookIdForResponse(lookId))
                .flatMapSingle(LookFetchFunction(lookId, this, activity, zipUrl, downloadProgressListener))
                .firstOrError()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(CompleteRunnable(downloadProgressListener))
        } else io.reactivex.Single.error(Throwable("activity isn't BaseFragmentActivity"))
    }

    // Downloads the look package only when the local look is missing or still the default one.
    class LookFetchFunction(val lookId: String, private val outer: AiBaTryLookAdapter,
                            private val activity: Activity,
                            val zipUrl: String,
                            val downloadProgressListener: DownloadProgressListener) : io.reactivex.functions.Function<YMKPrimitiveData.LookData, io.reactivex.SingleSource<String>> {
        override fun apply(look: YMKPrimitiveData.LookData): io.reactivex.SingleSource<String> {
            // A stored look that isn't a default one is used as it is, and the requested id passes
            // straight through.
            return if (PanelDataCenter.isDefaultSource(look) || PanelDataCenter.isDefaultOriginalLook(look.id)) {
                outer.downloadLook(activity, lookId, zipUrl, downloadProgressListener)
            } else io.reactivex.Single.just(lookId)
        }
    }

    class CompleteRunnable(private val downloadProgressListener: DownloadProgressListener): io.reactivex.functions.Action {
        override fun run() {
            downloadProgressListener.onCompleted()
        }
    }

    fun downloadLook(activity: Activity, lookId: String, zipUrl: String, downloadProgressListener: DownloadProgressListener) : io.reactivex.Single<String> {
        // The progress consumer and the template callback are attached before build(). The
        // download runs at high network priority.
        return DownloadMakeupHelper.TemplateDownloaderBuilder.create(zipUrl, lookId)
            .setProgressListener(DownloadProgressConsumer(activity, downloadProgressListener))
            .setTemplateCallback(TemplateLookCallback(lookId))
            .setPriority(NetworkTaskManager.TaskPriority.HIGH)
            .build()
            .download(true)
            // The requested id, as for a stored look: applyLook maps it to the template's own.
            .map { lookId }
    }

    // Remembers which template look id the downloaded package maps to.
    class TemplateLookCallback(private val lookId: String) :
        DownloadMakeupHelper.TemplateCallback {
        override fun onTemplate(templateResult: TemplateUtils.TemplateResult?) {
            // With no result or no look guids, no mapping is stored for this id.
            if (templateResult == null || CollectionUtils.isEmpty(templateResult.lookGuids)) {
                return
            }
            // The template's first look guid is the look the downloaded package holds.
            val fav = templateResult.lookGuids[0]
            val newLookId = fav
            // The mapping is keyed by the requested id, which applyLook later passes to
            // getLookIdForResponse.
            AiBaUtils.putLookId(lookId, newLookId)
        }
    }

    class DownloadProgressConsumer(
        private val activity: Activity,
        private val downloadProgressListener: DownloadProgressListener
    ) : io.reactivex.functions.Consumer<TypedPair.ProgressPair> {
        override fun accept(progressPair: TypedPair.ProgressPair?) {
            // Null progress pairs are dropped. Each value is posted to the UI thread, because the
            // listener (see WeakProgressListener) touches views.
            if (progressPair == null) return
            val currentProgress = progressPair.progress
            activity.runOnUiThread {
                downloadProgressListener.onProgress(currentProgress) }
        }
    }

    interface DownloadProgressListener {
        fun onProgress(percent: Double)
        fun onCompleted()
    }

    class ApplyLookConsumer(private val cameraCtrl: FullCameraCtrl, private val adapter: AiBaTryLookAdapter, private val lookId: String)
        : io.reactivex.functions.Consumer<YMKPrimitiveData.LookData?> {
        override fun accept(look: YMKPrimitiveData.LookData?) {
            // The steps run in order: download the look's effects, decode them, submit them to the
            // camera if still selected, then record or log the outcome.
            ChainedFuture.wrap(DownloadMakeupHelper.downloadEffects(look))
                .transformAsync(DecodeLookFunction(cameraCtrl, look))
                .transformAsync(ConfigureLookFunction(adapter, lookId, cameraCtrl))
                .addCallback(ApplyLookCallback(lookId, cameraCtrl))
        }

        class DecodeLookFunction(private val cameraCtrl: FullCameraCtrl, private val look: YMKPrimitiveData.LookData?) :
            AsyncFunction<YMKPrimitiveData.LookData, ApplyEffectCtrl.EffectFeature?> {
            @Throws(Exception::class)
            override fun apply(input: YMKPrimitiveData.LookData?) : ListenableFuture<ApplyEffectCtrl.EffectFeature?> {
                // This decodes the look captured when the consumer was built; the input passed
                // along the chain is ignored. Decoding uses the network helper's serial executor
                // and the live camera's executor.
                return LookEffectPanel.decodeLook(
                    cameraCtrl.liveCamCtrl.filterCtrl,
                    look,
                    NetworkTaskHelper.instance.serialExecutor(),
                    cameraCtrl.liveCamCtrl.executor
                )
            }
        }

        // Applies the decoded look only if it is still the selected one.
        class ConfigureLookFunction(
            private val adapter: AiBaTryLookAdapter,
            private val lookId: String,
            private val cameraCtrl: FullCameraCtrl
        ) : AsyncFunction<ApplyEffectCtrl.EffectFeature?, ApplyEffectCtrl.EffectFeature?> {
            @Throws(Exception::class)
            override fun apply(effectFeature: ApplyEffectCtrl.EffectFeature?): ListenableFuture<ApplyEffectCtrl.EffectFeature?> {
                // If the user picked another look meanwhile, a cancelled future is returned and
                // nothing is submitted. The !! throws if decoding produced no feature, so that
                // case also ends in the callback's failure path.
                return (
                    if ((adapter.selectedItem as LookItem).lookId == lookId)
                        ChainedFuture.wrap(cameraCtrl.liveCamCtrl.submit(effectFeature!!))
                    else Futures.immediateCancelledFuture()
                )
            }
        }

        class ApplyLookCallback(private val lookId: String, private val cameraCtrl: FullCameraCtrl) :
            FutureCallback<ApplyEffectCtrl.EffectFeature?> {
            override fun onSuccess(result: ApplyEffectCtrl.EffectFeature?) {
                // The look id is stored as the applied one only when the camera returned a
                // feature.
                if (result != null) {
                    AiBaUtils.setLookId(lookId)
                    // An empty message is shown when the effect or its name is null.
                    cameraCtrl.showMessage(result.effect?.name ?: "")
                }
            }

            override fun onFailure(t: Throwable) {
                Log.errorThrowable("AiBaTryLookAdapter", "apply look failed", t)
            }
        }
    }

    fun applyLook(activity: Activity, aiBaTryLookCameraCtrl: FullCameraCtrl, lookId: String) {
        // Uses the template id recorded by TemplateLookCallback for downloaded looks.
        val downloadedLookId = AiBaUtils.getLookIdForResponse(lookId)
        Log.debug("AiBaTryLookAdapter", "apply look with downloadedLookId: $downloadedLookId")
        if (activity is BaseFragmentActivity) {
            // The activity's session is closed in doFinally, whether the lookup succeeds or fails.
            val session = activity.session
            activity.addDisposable(
                io.reactivex.Single.fromObservable(PanelDataCenter.getLookAsync(downloadedLookId))
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .doFinally { session.close() }
                    .subscribe(ApplyLookConsumer(aiBaTryLookCameraCtrl, this, lookId), ErrorConsumers.errorLogger))
        }
    }

    fun indexOfLook(lookId: String): Int {
        // Returns -1 when no item matches; with duplicate ids, the first match wins.
        return (0 until itemCount).indexOfFirst { i -> getItem(i).lookId.equals(lookId) }
    }

    // Forwards download progress to the view holder currently showing the look, if any.
    inner class WeakProgressListener(val recyclerViewRef: WeakReference<RecyclerView?>, val lookId: String): DownloadProgressListener {

        val currentHolder: LookViewHolder?
            get() = recyclerViewRef.get()?.findViewHolderForAdapterPosition(indexOfLook(lookId)) as LookViewHolder?

        @MainThread
        override fun onProgress(percent: Double) {
            // A value of 0.42 becomes 42. Values above 1.0 give more than 100, which setProgress
            // ignores.
            currentHolder?.setProgress((percent * 100).toInt())
        }

        @MainThread
        override fun onCompleted() {
            // This only hides the overlay. The bar's value is reset when the row is next bound.
            currentHolder?.setProgressVisible(false)
        }
    }

    companion object
}
