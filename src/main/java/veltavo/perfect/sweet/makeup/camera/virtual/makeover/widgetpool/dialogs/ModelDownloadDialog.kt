/*
 * Asks the user to download the model for the chosen ModelType, shows download progress until the
 * model is ready, and reports true or false once through ResultCallback. The start button checks
 * readiness and starts a background download, guarded by a per-type busy flag that isDownloading
 * reads back. startProgress first animates the bar up to the current progress, then
 * pollDownloadStatus rechecks every 200 ms on the UI handler. Polling stops on dismiss or pause
 * and restarts on resume. Failures, or no network, hide the panel and open an alert offering OK,
 * which gives up, or Retry.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.dialogs

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import app.imagecache.ClairLibLoader
import com.torletro.youcammakeup.kernelctrl.PriviLixModel
import com.torletro.youperfect.kernelctrl.ContentAwareFill
import com.pf.common.utility.Log
import com.pf.common.utility.NetworkUtils
import app.appinfo.PfCommons as UiHandler
import app.ids.ViewIds
import app.ui.ToastHelper
import app.util.HangupListeners
import w.dialogs.AlertDialog
import java.util.Locale

/**
 * A dialog that manage model download flow.
 */
class ModelDownloadDialog(
    private val modelType: ModelType = ModelType.Clair,
    @StringRes private val descriptionResId: Int? = null
) : DialogFragment() {
    /**
     * Animated step value and its target for progressTask, both on the 0..1000 scale of
     * getDownloadProgress.
     */
    private var progress: Int = 0
    private var maxProgress: Int = 0
    private var resultCallback: ResultCallback? = null
    private var alertDialog: AlertDialog? = null
    /**
     * Filled lazily by findViewCached and cleared in onDestroyView, so views from a destroyed
     * layout are not returned.
     */
    private var viewCache = mutableMapOf<Int, View>()
    /**
     * Set in onPause so that onResume restarts the progress display only after a pause, not on the
     * first resume.
     */
    private var pendingResume = false

    constructor(modelType: ModelType) : this(modelType, null)

    enum class ModelType {
        Clair, PriviLix, AiRemoval
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_model_download, container)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so the view exists and the !! lookups in bindButtons find their
        // buttons.
        bindButtons()
        // change download description if provide
        descriptionResId?.let {
            requireView().findViewById<TextView>(R.id.askDownloadDescription).setText(descriptionResId)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Stops polling so checkTask no longer touches this dialog once it closes; an open error
        // alert is closed as well.
        UiHandler.removeCallbacks(checkTask)
        alertDialog?.apply {
            if (isShowing) {
                dismiss()
            }
        }
        super.onDismiss(dialog)
    }

    override fun onPause() {
        UiHandler.removeCallbacks(checkTask)
        pendingResume = true
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (pendingResume) {
            startProgress()
        }
        pendingResume = false
    }

    fun setCallback(callback: ResultCallback) {
        resultCallback = callback
    }

    private fun bindButtons() {
        val dialog = this
        findViewCached<TextView>(ViewIds.startDownloadBtn)!!.setOnClickListener { onStartDownloadClick(dialog, it) }
        findViewCached<TextView>(ViewIds.laterDownloadBtn)!!.setOnClickListener { onLaterClick(dialog, it) }
        findViewCached<TextView>(ViewIds.cancelBtn)!!.setOnClickListener { onCancelClick(dialog, it) }
    }

    /**
     * For Clair, a pending task counts as ready just as present files do, and both the library and
     * the model must qualify. Returns true when ready or when a download was just started. Returns
     * false only after showing the error alert, which happens when the network is down or
     * downloading is not allowed. Polling passes false, so a finished but still missing model
     * becomes a failure instead of a new download.
     */
    private fun ensureModelReady(isAllowDownload: Boolean): Boolean {
        val isModelReady = when (modelType) {
            ModelType.Clair -> {
                val modelReady = ClairLibLoader.isModelPresent() || ClairLibLoader.hasModelTask()
                val libReady = ClairLibLoader.isLibPresent() || ClairLibLoader.hasSoTask()
                libReady && modelReady
            }
            ModelType.PriviLix -> PriviLixModel.hasModelFiles() || PriviLixModel.isModelDownloaded
            ModelType.AiRemoval -> ContentAwareFill.getInstance().isModelAvailable
        }
        if (!isModelReady) {
            if (!NetworkUtils.isNetworkAvailable() || !isAllowDownload) {
                showNetworkErrorDialog(!NetworkUtils.isNetworkAvailable())
                return false
            }
            startDownloadTask()
        }
        return true
    }

    private fun showNetworkErrorDialog(isNetworkUnavailable: Boolean) {
        // INVISIBLE keeps the panel's space in the layout behind the alert.
        setDownloadContainerVisible(false)
        // Only one alert is shown at a time, and none once the activity or fragment is no longer
        // alive.
        if (alertDialog?.isShowing == true ||
            (!HangupListeners.activityAlive(activity).isAlive() ||
                    !HangupListeners.fragmentAlive(this).isAlive())
        ) {
            return
        }
        val resId: Int = if (isNetworkUnavailable) { //no network
            R.string.network_not_available
        } else { //server not available
            R.string.network_server_not_available
        }
        val dialog = this
        alertDialog = AlertDialog.StyledBuilder(activity as Activity)
            .setNoTitle()
            .setNegativeButtonRes(R.string.dialog_Ok) { d, which -> onDialogOkClick(dialog, d, which) }
            .setPositiveButtonRes(R.string.more_retry) { d, which -> onDialogRetryClick(dialog, d, which) }
            .setMessageRes(resId)
            .create()
        alertDialog?.setOnKeyListener { d, code, e -> onDialogKeyDown(dialog, d, code, e) }
        alertDialog?.show()
    }

    private fun showConfirmView(show: Boolean) {
        findViewCached<RelativeLayout>(ViewIds.confirmDialogContainer)?.visibility = if (show) View.VISIBLE else View.GONE
        findViewCached<RelativeLayout>(ViewIds.progressDialogContainer)?.visibility = if (show) View.GONE else View.VISIBLE
    }

    private fun setDownloadContainerVisible(show: Boolean) {
        findViewCached<RelativeLayout>(ViewIds.downloadDialogContainer)?.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    @SuppressLint("CheckResult")
    private fun startDownloadTask() {
        when (modelType) {
            ModelType.Clair -> {
                // The loader's ready flag doubles as the busy flag: it is set before the request
                // and cleared in doFinally, so a second call while downloading only logs.
                if (ClairLibLoader.isReady()) {
                    Log.errorArgs("Already Download task execute")
                    return
                }
                ClairLibLoader.setReady(true)
                val dialog = this
                // The success handler does nothing. Completion is noticed by pollDownloadStatus
                // once doFinally has cleared the busy flag.
                ClairLibLoader.prepareAsync()
                    .doFinally { stopClairDownload() }
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe({ onClairDownloadSuccess(it) }, { onClairDownloadError(dialog, it) })
            }
            ModelType.PriviLix -> {
                if (PriviLixModel.isUpdating) {
                    Log.errorArgs("Waist model download task executing")
                    return
                }
                PriviLixModel.isUpdating = true
                val dialog = this
                PriviLixModel.checkUpdateNeeded()
                    .doFinally { stopPriviLixDownload() }
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe({ onPriviLixDownloadSuccess(it) }, { onPriviLixDownloadError(dialog, it) })
            }
            ModelType.AiRemoval -> {
                if (ContentAwareFill.getInstance().isRunning) {
                    Log.errorArgs("AI model download task executing")
                    return
                }
                ContentAwareFill.getInstance().isRunning = true
                val dialog = this
                // Unlike the other types, the final step here also sets the bar to full if the
                // model arrived, clears the running flag and schedules a status check 100 ms
                // later.
                ContentAwareFill.getInstance().loadModelObservable()
                    .doFinally { runAiRemovalDownload(dialog) }
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe({ onAiRemovalDownloadSuccess(it) }, { onAiRemovalDownloadError(dialog, it) })
            }
        }
    }

    private fun runAiRemovalDownload(dialog: ModelDownloadDialog) {
        UiHandler.removeCallbacks(dialog.checkTask)
        if (ContentAwareFill.getInstance().isModelDownloaded) {
            dialog.updateProgress(1000)
        }
        ContentAwareFill.getInstance().isRunning = false
        UiHandler.postDelayed(dialog.checkTask, 100)
    }

    /**
     * The callback is cleared after use so a second finish reports nothing.
     * dismissAllowingStateLoss lets this run even after the host has saved its state.
     */
    private fun finishWithResult(result: Boolean) {
        resultCallback?.onResult(result)
        resultCallback = null
        dismissAllowingStateLoss()
    }

    /**
     * If the download has already progressed, the bar climbs from 0 to that value in steps of 10
     * before real polling begins; otherwise polling starts directly.
     */
    private fun startProgress() {
        val progress = getDownloadProgress()
        if (progress > 0) {
            this.progress = 0
            maxProgress = progress
            continueProgress()
        } else {
            pollDownloadStatus()
        }
    }

    /**
     * Loader progress is a fraction scaled to 0..1000; for example, 0.42 becomes 420, shown as
     * "42%".
     */
    private fun getDownloadProgress(): Int {
        return (when (modelType) {
            ModelType.Clair -> ClairLibLoader.getDownloadProgress()
            ModelType.PriviLix -> PriviLixModel.downloadProgress
            ModelType.AiRemoval -> ContentAwareFill.getInstance().downloadProgress
        } * 1000).toInt()
    }

    private fun updateProgress(progressValue: Int) {
        findViewCached<ProgressBar>(ViewIds.modelDownloadProgressBar)?.progress = progressValue
        findViewCached<TextView>(ViewIds.modelDownloadProgressText)?.apply {
            // Integer division drops the last digit: 999 shows "99%", and only 1000 shows "100%".
            val text = String.format(Locale.ENGLISH, "%d%%", progressValue / 10)
            setText(text)
        }
    }

    private fun continueProgress() {
        if (progress < maxProgress) {
            UiHandler.post(progressTask)
        } else {
            pollDownloadStatus()
        }
    }

    /**
     * Each run draws the current step and advances by 10. With maxProgress 300 it draws 0, 10, ...
     * 290 over 30 posts, then hands over to pollDownloadStatus.
     */
    private val progressTask = Runnable {
        updateProgress(progress)
        progress += 10
        continueProgress()
    }

    private val checkTask = Runnable {
        pollDownloadStatus()
    }

    private fun pollDownloadStatus() {
        val p = getDownloadProgress()
        // Values 0..999 mean the download is still in progress. For 1000 or above, or a negative
        // value, polling goes on while the busy flag is set. Once the flag is cleared, readiness
        // is checked without starting a new download, and the dialog either finishes with true or
        // returns to the confirm view.
        if (p in 0..999) {
            updateProgress(p)
        } else if (!isDownloading()) {
            if (!ensureModelReady(false)) {
                showConfirmView(true)
            } else {
                finishWithResult(true)
            }
            return
        }
        UiHandler.postDelayed(checkTask, 200)
    }

    /**
     * Reads the same busy flags that startDownloadTask sets, so polling ends when the download's
     * final step clears them.
     */
    private fun isDownloading(): Boolean {
        return when (modelType) {
            ModelType.Clair -> ClairLibLoader.isReady()
            ModelType.PriviLix -> PriviLixModel.isUpdating
            ModelType.AiRemoval -> ContentAwareFill.getInstance().isRunning
        }
    }

    private fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Only non-null lookups are cached. Before the view exists, or after onDestroyView, this
     * returns null.
     */
    private fun <T : View?> findViewCached(id: Int): T? {
        @Suppress("UNCHECKED_CAST")
        var result: T? = viewCache[id] as? T
        if (result == null) {
            result = view?.findViewById(id)
            result?.apply {
                viewCache[id] = this
            }
        }
        return result
    }

    fun interface ResultCallback {
        /**
         * Callback on download successfully, otherwise user has cancelled download.
         */
        fun onResult(result: Boolean)
    }

    companion object {

        /**
         * Progress is reset to 0 first. If readiness fails, the error alert is already up and the
         * confirm view stays.
         */
        private fun onStartDownloadClick(dialog: ModelDownloadDialog, view: View) {
            dialog.updateProgress(0)
            if (!dialog.ensureModelReady(true)) {
                return
            }
            dialog.showConfirmView(false)
            dialog.startProgress()
        }

        private fun onLaterClick(dialog: ModelDownloadDialog, view: View) {
            dialog.finishWithResult(false)
        }

        private fun onCancelClick(dialog: ModelDownloadDialog, view: View) {
            dialog.finishWithResult(false)
        }

        private fun onDialogOkClick(dialog: ModelDownloadDialog, d: DialogInterface, i: Int) {
            dialog.alertDialog?.dismiss()
            dialog.finishWithResult(false)
        }

        /**
         * With no network, the alert is rebuilt only if the old one is no longer showing.
         * Otherwise a fresh download starts and the progress panel reappears from 0 with polling.
         */
        private fun onDialogRetryClick(dialog: ModelDownloadDialog, d: DialogInterface, which: Int) {
            if (!NetworkUtils.isNetworkAvailable()) {
                dialog.showNetworkErrorDialog(true)
            } else {
                dialog.startDownloadTask()
                dialog.setDownloadContainerVisible(true)
                dialog.updateProgress(0)
                dialog.showConfirmView(false)
                dialog.pollDownloadStatus()
            }
        }

        /**
         * Back dismisses and finishes with false. Returning true consumes every key, back or not.
         */
        private fun onDialogKeyDown(dialog: ModelDownloadDialog, d: DialogInterface, keyCode: Int, event: KeyEvent?): Boolean {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.alertDialog?.dismiss()
                dialog.finishWithResult(false)
            }
            return true
        }

        private fun stopClairDownload() {
            ClairLibLoader.setReady(false)
        }

        private fun stopPriviLixDownload() {
            PriviLixModel.isUpdating = false
        }

        private fun onClairDownloadSuccess(b: Boolean?) {

        }

        private fun onPriviLixDownloadSuccess(b: Boolean?) {

        }

        private fun onAiRemovalDownloadSuccess(b: Boolean?) {

        }

        /**
         * The toast shows the current network state. The alert then tells no network from a server
         * failure by checking the network again.
         */
        private fun onClairDownloadError(dialog: ModelDownloadDialog, e: Throwable) {
            Log.errorArgs(e)
            ToastHelper.show("Network connect : " + NetworkUtils.isNetworkAvailable())
            dialog.showNetworkErrorDialog(!NetworkUtils.isNetworkAvailable())
        }

        private fun onPriviLixDownloadError(dialog: ModelDownloadDialog, e: Throwable) {
            Log.errorArgs(e)
            ToastHelper.show("Network connect : " + NetworkUtils.isNetworkAvailable())
            dialog.showNetworkErrorDialog(!NetworkUtils.isNetworkAvailable())
        }

        private fun onAiRemovalDownloadError(dialog: ModelDownloadDialog, e: Throwable) {
            Log.errorArgs(e)
            ToastHelper.show("Network connect : " + NetworkUtils.isNetworkAvailable())
            dialog.showNetworkErrorDialog(!NetworkUtils.isNetworkAvailable())
        }
    }
}
