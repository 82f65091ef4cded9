/*
 * Lets the user pick a library photo and prepares it for the aging screen. The photo is copied
 * into an ARGB bitmap. If the network is up, an Rx chain saves the bitmap through AiAgingUtils,
 * skin-smooths the saved file into a second JPEG, and launches the aging time-travel screen with
 * both paths. The isProcessing flag is set when a photo is picked and cleared in doFinally or on
 * any early exit, so a second pick cannot start an overlapping run.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.ViewStub
import app.appinfo.PfCommons
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.AiAgingUtils
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.pf.common.utility.Bitmaps
import com.pf.common.utility.Log
import com.pf.common.utility.NetworkUtils
import app.util.BitmapUtils
import intents.ActivityLauncher
import w.dialogs.AlertDialog
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File

class AgingPickerActivity : LibraryPickerActivity() {
    private var isProcessing = false

    override fun configureLibraryView(enabled: Boolean) {
        // Zoom and tile ads stay off in this picker.
        libraryView.setZoomEnabled(false)
        libraryView.setTileAdEnabled(false)
    }

    override fun onPhotoPicked(id: Long) {
        Log.debug("AgingPickerActivity", "finish() id = $id")
        // A tap that arrives while a run is in flight is dropped.
        if (isProcessing) return
        isProcessing = true

        val imageBufferWrapper = ViewEngine.getInstance().getImageBuffer(id, 1.0, null)
        if (imageBufferWrapper != null) {
            val rawBitmap = Bitmaps.createBitmap(
                imageBufferWrapper.getWidth().toInt(),
                imageBufferWrapper.getHeight().toInt(),
                Bitmap.Config.ARGB_8888
            )
            // Copies the pixels into a bitmap with the buffer's own width and height.
            imageBufferWrapper.copyToBitmap(rawBitmap)
            processBitmap(rawBitmap)
        } else {
            // With no buffer, the flag is cleared so another photo can be picked.
            isProcessing = false
        }
    }

    override fun inflateLibraryStub() {
        (findViewById<ViewStub>(R.id.aging_fragment_library_view_stub))?.inflate()
    }

    private fun processBitmap(rawBitmap: Bitmap) {
        if (!NetworkUtils.isNetworkAvailable()) {
            showNetworkErrorDialog(Runnable {
                // Retry restarts only if no other run began while the dialog was open, and it sets
                // the flag again first.
                if (!isProcessing) {
                    isProcessing = true
                    processBitmap(rawBitmap)
                }
            })
            // Cleared right away so the user can pick again while the dialog is up.
            isProcessing = false
            return
        }

        val progress = showProgress(0L, 0)

        val disposable = AiAgingUtils.saveAgingBitmap(rawBitmap)
            .flatMap { prepareAgingUpload(it) }
            .doFinally {
                progress.close()
                isProcessing = false
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onAgingProcessed, this::onAgingProcessError)

        addDisposable(disposable)
    }

    /**
     * Skin-smooths the photo at [uploadPhoto] and saves the result as a JPEG;
     * emits the pair (upload photo path, skin-smooth photo path).
     */
    private fun prepareAgingUpload(uploadPhoto: String): SingleSource<Pair<String, String>> {
        val file = File(uploadPhoto)

        val srcBitmap = BitmapFactory.decodeFile(file.canonicalPath)

        return Single.just(AiAgingUtils.applySkinSmooth(srcBitmap)).map { imageBufferWrapper ->
            val skinSmoothBitmap = Bitmap.createBitmap(imageBufferWrapper.getWidth().toInt(), imageBufferWrapper.getHeight().toInt(), Bitmap.Config.ARGB_8888)
            imageBufferWrapper.copyToBitmap(skinSmoothBitmap)

            // The nanoTime prefix gives each run a distinct file name in the aging folder.
            val savePath = DownloadFolderHelper.getAiAgingFolder() + "/" + System.nanoTime() + "_skinsmooth.jpg"
            BitmapUtils.dumpBitmap(skinSmoothBitmap, Bitmap.CompressFormat.JPEG, savePath)

            Pair(uploadPhoto, savePath)
        }
    }

    private fun onAgingProcessed(err: Pair<String, String>){
        Log.debug("AgingPickerActivity", "finish() processAgingUploadPhoto path = $err")
        // The first element is the saved upload path and the second is the skin-smooth JPEG path.
        onAgingPhotoReady(err.first, err.second)
    }

    private fun onAgingProcessError(err: Throwable) {
        Log.errorThrowable("AgingPickerActivity", "finish() processAgingUploadPhoto error", err)
        // An AgingUploadException shows its own message; any other failure shows the generic
        // network-unstable text.
        if (err is AiAgingUtils.AgingUploadException) {
            showErrorDialog(err.message)
        } else {
            showErrorDialog(PfCommons.getAppContext().getString(R.string.network_unstable))
        }
    }

    private fun onAgingPhotoReady(cropPath: String, skinSmoothPath: String) {
        if (!NetworkUtils.isNetworkAvailable()) {
            // Retry calls this method again, so the network is checked once more before launching.
            showNetworkErrorDialog(Runnable { onAgingPhotoReady(cropPath, skinSmoothPath) })
            return
        }
        startActivity(ActivityLauncher.createAgingTimeTravelIntent(this, this.intent, cropPath, skinSmoothPath, false))
    }

    private fun showNetworkErrorDialog(action: Runnable) {
        AlertDialog.StyledBuilder(this)
            .setNoTitle()
            .setMessageRes(R.string.network_not_available)
            .setPositiveButtonRes(R.string.dialog_Ok) { _, _ -> }
            .setNegativeButtonRes(R.string.more_retry) { _, _ -> action.run() }
            .show()
    }

    private fun showErrorDialog(msg: String?) {
        AlertDialog.StyledBuilder(this)
            .setNoTitle()
            .setMessage(msg ?: "")
            .setPositiveButtonRes(R.string.dialog_Ok) { _, _ -> }
            .show()
    }

    companion object
}
